/*
 * Tests the car-management flow that starts in the carrier cabinet: listing cars, adding one
 * through AddCarActivity, editing it through EditCarActivity and CarDetailsActivity, and deleting
 * it. Each test checks both the screens and the shared test server's cars and carStatuses rows.
 * Screens are reached by following the intent the previous one started, using next from
 * TestSupport. Validation dialogs are checked before valid input is entered, and the failure test
 * reads the latest toast after each round of failing actions.
 */
package az.myapps.monde.personal;

import static az.myapps.monde.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import az.myapps.dict.CarTypeList;
import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageCarsTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * First server car whose name equals the argument, or null if none matches; the delete test
	 * relies on the null to confirm the row is gone.
	 */
	private static Map<String, Object> serverCar(String name) {
		return server.cars.stream().filter(c -> name.equals(c.get("name"))).findFirst().orElse(null);
	}

	@Test
	public void failuresCloseTheProgress() throws Exception {
		// Opened with nobody logged in, and closed() is expected to hold right away.
		Robolectric.buildActivity(ManageCarsActivity.class).setup();
		assertTrue(closed());
		CarierActivity cab = cabinet("mc_fail", 2);
		int id = car(Globals.muser_id, "Ford", 1);
		cab.onManageCars(null);
		ActivityController<ManageCarsActivity> mc = next(cab, ManageCarsActivity.class);
		ListView list = (ListView) mc.get().findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		EditCarActivity edit = next(mc.get(), EditCarActivity.class).get();
		edit.onCarDetails(null);
		ActivityController<CarDetailsActivity> d = Robolectric.buildActivity(CarDetailsActivity.class, shadowOf(edit).getNextStartedActivity());
		// Four actions run under failing with the down/ base: refreshing the list by pause and
		// resume, setting up the details screen, saving, and confirming a delete with choice 0.
		failing("down/", () -> mc.pause().resume(), d::setup, () -> d.get().onSave(null), () -> {
			edit.onDelCar(null);
			choose(0);
		});
		// After those failures the latest toast carries the network error text.
		assertEquals(edit.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// With the car removed from the server, saving again gives the car error toast instead of
		// the network one.
		server.cars.removeIf(c -> c.get("id").equals(id));
		failing("", () -> d.get().onSave(null));
		assertEquals(edit.getString(R.string.car_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addCarFromTheCabinet() throws Exception {
		CarierActivity cab = cabinet("mc_add", 2);
		cab.findViewById(R.id.manageCars).performClick();
		ActivityController<ManageCarsActivity> mc = next(cab, ManageCarsActivity.class);
		mc.get().onAddCar(null);
		AddCarActivity add = next(mc.get(), AddCarActivity.class).get();
		CarTypeList types = Globals.getDict(add).carTypeList;
		// The car type dictionary loads asynchronously; index 1 is picked below, so at least two
		// entries are needed.
		waitFor(() -> types.size() > 1);
		// An empty save reports the missing car type; once a type is chosen the missing name is
		// reported, so the type is checked before the name.
		add.onSave(null);
		assertTrue(dialog().contains(add.getString(R.string.no_car_type)));
		add.findViewById(R.id.car_type).performClick();
		choose(1);
		add.onSave(null);
		assertTrue(dialog().contains(add.getString(R.string.no_car_name)));
		((EditText) add.findViewById(R.id.car_name)).setText("Volvo FH");
		((EditText) add.findViewById(R.id.number)).setText("10-AA-100");
		add.onSave(null);
		waitFor(add::isFinishing);
		Map<String, Object> car = serverCar("Volvo FH");
		assertEquals(Globals.muser_id, car.get("muser_id"));
		// The entry at index 1 of the type dialog must reach the server as that entry's id.
		assertEquals(types.get(1).id, car.get("type_id"));
		assertEquals("10-AA-100", car.get("nomer"));
		// Pause and resume are expected to reload the list, as the wait below requires.
		mc.pause().resume();
		waitFor(() -> texts(mc.get().findViewById(R.id.list)).contains("Volvo FH"));
		assertEquals("Volvo FH\n", texts(mc.get().findViewById(R.id.list)));
	}

	@Test
	public void editAndDeleteCar() throws Exception {
		CarierActivity cab = cabinet("mc_edit", 2);
		CarTypeList types = Globals.getDict(cab).carTypeList;
		// Indices 0 and 2 are used later, so at least three types must be loaded.
		waitFor(() -> types.size() > 2);
		int id = car(Globals.muser_id, "Scania", types.get(0).id);
		cab.onManageCars(null);
		ActivityController<ManageCarsActivity> mc = next(cab, ManageCarsActivity.class);
		ListView list = (ListView) mc.get().findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		EditCarActivity edit = next(mc.get(), EditCarActivity.class).get();
		assertTrue(texts(edit.findViewById(android.R.id.content)).contains("Scania\n" + types.get(0).getNameLang(edit)));

		edit.onCarDetails(null);
		// Peeked rather than taken, so next can still open the details screen and the same intent
		// can be passed to receiveResult later.
		Intent asked = shadowOf(edit).peekNextStartedActivity();
		// The server number changes after details were requested but before that screen is set up,
		// so the number shown proves the screen reads the server when it opens.
		serverCar("Scania").put("nomer", "77-BB-777");
		CarDetailsActivity details = next(edit, CarDetailsActivity.class).get();
		EditText number = (EditText) details.findViewById(R.id.number);
		waitFor(() -> number.getText().length() > 0);
		assertEquals("77-BB-777", number.getText().toString());
		EditText name = (EditText) details.findViewById(R.id.car_name);
		// An empty name must be rejected before anything is sent.
		name.setText("");
		details.onSave(null);
		assertTrue(dialog().contains(details.getString(R.string.no_car_name)));
		name.setText("Scania R");
		details.findViewById(R.id.car_type).performClick();
		choose(2);
		details.onSave(null);
		waitFor(details::isFinishing);
		Map<String, Object> car = serverCar("Scania R");
		assertEquals(types.get(2).id, car.get("type_id"));
		// Hands the details screen's result code and intent to the edit screen so its summary
		// shows the new name and type.
		shadowOf(edit).receiveResult(asked, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertTrue(texts(edit.findViewById(android.R.id.content)).contains("Scania R\n" + types.get(2).getNameLang(edit)));

		// Adds a status row for this car; while it exists, the delete is refused with
		// car_del_in_work and the edit screen stays open.
		Map<String, Object> work = status(id, 2, 1, 3, 0, 2);
		edit.onDelCar(null);
		assertTrue(dialog().contains(edit.getString(R.string.delete_car_dots) + " Scania R?"));
		choose(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(edit.getString(R.string.car_del_in_work), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// Removing that status row lets the second delete go through.
		server.carStatuses.remove(work);
		edit.onDelCar(null);
		choose(0);
		waitFor(edit::isFinishing);
		assertEquals(null, serverCar("Scania R"));
		mc.pause().resume();
		waitFor(() -> list.getCount() == 0);
		assertEquals(0, list.getCount());
		// Globals.carsList is expected to be emptied by the refresh as well as the list view.
		assertEquals(0, Globals.carsList.size());
	}
}
