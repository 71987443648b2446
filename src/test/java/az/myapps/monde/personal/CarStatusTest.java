/*
 * Robolectric tests for scheduling car statuses. The add form is reached from the cabinet and from
 * a car's status list. Saving is checked for the order in which missing fields are reported, and
 * for what the server stores on success. The status list shows current and future statuses with
 * per-status backgrounds, refuses edits to work statuses and lets other rows be added or edited.
 * Server-side overlap errors keep the form open, and every failure path closes the shared progress
 * dialog.
 */
package az.myapps.monde.personal;

import static az.myapps.monde.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarStatusTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** The status form, once its own car list has come (another screen's reply may close the shared progress first). */
	private static AddCarStatusActivity form(Activity from) throws Exception {
		CarsList before = Globals.carsList;
		AddCarStatusActivity a = next(from, AddCarStatusActivity.class).get();
		// Compared by reference because the form replaces Globals.carsList with a new object when
		// its own list arrives, while the progress may already have been closed by another screen.
		waitFor(() -> Globals.carsList != before && !Globals.progress.isShowing());
		return a;
	}

	private static void saveSays(AddCarStatusActivity a, int message) {
		// Validation runs synchronously, so the dialog can be checked immediately after onSave.
		a.onSave(null);
		assertTrue(dialog().contains(a.getString(message)));
	}

	@Test
	public void scheduleCarFromTheCabinet() throws Exception {
		CarierActivity cab = cabinet("cs_add", 2);
		int user = Globals.muser_id;
		int car = car(user, "MAN", 1);
		cab.findViewById(R.id.scheCar).performClick();
		AddCarStatusActivity a = form(cab);
		// Missing input is reported in a fixed order: car, status, start date, an end before the
		// start, then the start city.
		saveSays(a, R.string.select_car);
		a.findViewById(R.id.car).performClick();
		choose(0);
		saveSays(a, R.string.select_status);
		a.findViewById(R.id.status).performClick();
		// The third status choice is shown as "Busy" and stored on the server with status_id 4.
		choose(2);
		saveSays(a, R.string.select_from_date);
		a.findViewById(R.id.tv_from_date).performClick();
		// The picked day is compared below with day(3), so pickDate takes an offset in days from
		// today.
		pickDate(3);
		a.findViewById(R.id.tv_to_date).performClick();
		pickDate(2);
		saveSays(a, R.string.select_dates_backwards);
		a.findViewById(R.id.tv_to_date).performClick();
		pickDate(5);
		saveSays(a, R.string.select_from_city);
		a.findViewById(R.id.from_city).performClick();
		// With no country set, the first tap picks the country (Turkey) and the second picks its
		// city (Ankara), which the server stores as city_id 3.
		choose(1);
		a.findViewById(R.id.from_city).performClick();
		choose(0);
		assertTrue(texts(a.findViewById(android.R.id.content)).contains("MAN\nBusy\nTurkey\nAnkara\n"));
		a.onSave(null);
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.status_add_ok), ShadowToast.getTextOfLatestToast());
		Map<String, Object> s = server.carStatuses.stream().filter(r -> r.get("car_id").equals(car)).findFirst().get();
		assertEquals(4, s.get("status_id"));
		assertEquals(3, s.get("city_id"));
		assertEquals(day(3), s.get("date_from"));
		assertEquals(day(5), s.get("date_to"));
		// Saving a status leaves the signed-in user unchanged.
		assertEquals(user, Globals.muser_id);
	}

	@Test
	public void scheduleWithoutCarsAsksForOne() throws Exception {
		CarierActivity cab = cabinet("cs_none", 2);
		cab.onScheCar(null);
		AddCarStatusActivity a = next(cab, AddCarStatusActivity.class).get();
		// With no cars, the form raises the add_car_first toast and closes the progress. A tap on
		// the car field then only shows the select_car dialog.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.add_car_first), ShadowToast.getTextOfLatestToast());
		assertFalse(Globals.progress.isShowing());
		a.findViewById(R.id.car).performClick();
		assertTrue(dialog().contains(a.getString(R.string.select_car)));
	}

	@Test
	public void failuresCloseTheProgress() throws Exception {
		// Opening the form with no signed-in user shows login_error and closes the progress.
		AddCarStatusActivity none = Robolectric.buildActivity(AddCarStatusActivity.class).setup().get();
		assertTrue(closed());
		assertEquals(none.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		cabinet("cs_fail", 2);
		int car = car(Globals.muser_id, "Kia", 1);
		// These extras open the form in edit mode with the car, status, city and dates filled in.
		Intent edit = new Intent().putExtra("muser_id", Globals.muser_id).putExtra("car_id", car).putExtra("car_name", "Kia")
				.putExtra("status", 1).putExtra("fromCity", 1).putExtra("fromDate", day(1)).putExtra("toDate", day(2));
		ActivityController<AddCarStatusActivity> form = Robolectric.buildActivity(AddCarStatusActivity.class, edit);
		failing("", form::setup);
		failing("down/", () -> form.get().onSave(null), () -> Robolectric.buildActivity(AddCarStatusActivity.class).setup(),
				() -> Robolectric.buildActivity(CarStatusListActivity.class, edit).setup());
		// A string where a numeric status id is expected gives the list screen a record it cannot
		// use, which must still close the progress.
		status(car, 1, 1, 0, 0, 1).put("status_id", "x");
		failing("", () -> Robolectric.buildActivity(CarStatusListActivity.class, edit).setup());
	}

	@Test
	public void statusListOffersAddAndEditAndRefusesWork() throws Exception {
		CarierActivity cab = cabinet("cs_list", 2);
		int car = car(Globals.muser_id, "DAF", 1);
		// Judged by the assertions below, the status arguments are: car, status, from city, to
		// city (0 for none), and first and last day as offsets from today. The first status ends
		// yesterday, so only the other three are listed.
		status(car, 1, 1, 0, -5, -1);
		status(car, 1, 1, 0, 0, 1);
		status(car, 2, 2, 3, 2, 3);
		status(car, 3, 3, 0, 4, 4);
		cab.onManageCars(null);
		ManageCarsActivity mc = next(cab, ManageCarsActivity.class).get();
		waitFor(() -> ((ListView) mc.findViewById(R.id.list)).getCount() == 1);
		((ListView) mc.findViewById(R.id.list)).performItemClick(null, 0, 0);
		EditCarActivity edit = next(mc, EditCarActivity.class).get();
		edit.onScheCar(null);
		ActivityController<CarStatusListActivity> slc = next(edit, CarStatusListActivity.class);
		CarStatusListActivity sl = slc.get();
		ListView list = (ListView) sl.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("DAF", ((TextView) sl.findViewById(R.id.header)).getText().toString());
		String today = Globals.getFormatedDate(day(0)), plus1 = Globals.getFormatedDate(day(1));
		// Each row shows start date, end date, status name and city, with both dates passed
		// through Globals.getFormatedDate.
		assertEquals(today + "\n" + plus1 + "\nFree\nBaku\n", texts(list.getChildAt(0)));
		assertTrue(texts(list.getChildAt(1)).endsWith("In work\nSumqayit\nAnkara\n"));
		assertTrue(texts(list.getChildAt(2)).endsWith("Repair\nAnkara\n"));
		int[] colours = {R.drawable.status_list_free_button, R.drawable.status_list_work_button, R.drawable.status_list_repair_button};
		for (int i = 0; i < 3; i++)
			assertEquals(colours[i], shadowOf(list.getChildAt(i).findViewById(R.id.row).getBackground()).getCreatedFromResId());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// The row dialog is titled with the status's start day and city. Its second choice, edit,
		// is refused for an in-work status with a toast, and no screen is started.
		assertTrue(dialog().contains(day(2) + " - Sumqayit"));
		choose(1);
		assertEquals(sl.getString(R.string.cant_change_work), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(sl).getNextStartedActivity());

		list.performItemClick(list.getChildAt(2), 2, 2);
		choose(1);
		AddCarStatusActivity form = form(sl);
		String four = Globals.getFormatedDate(day(4));
		assertTrue(texts(form.findViewById(android.R.id.content)).contains("DAF\nRepair\nTurkey\nAnkara\n" + four + "\n" + four + "\n"));
		form.findViewById(R.id.tv_from_date).performClick();
		// Moving the start to day 3 overlaps the in-work status on days 2 to 3, so the server
		// refuses the save and the form stays open.
		pickDate(3);
		form.onSave(null);
		String work = form.getString(R.string.there_is_work_error);
		waitFor(() -> work.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(work, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// On the free row, the first choice opens a new status form with the list's car already
		// chosen.
		choose(0);
		AddCarStatusActivity add = form(sl);
		assertEquals("DAF", ((TextView) add.findViewById(R.id.car)).getText().toString());

		// Edited with its shown dates (OK without a tapped day keeps them), the status replaces the old one.
		list.performItemClick(list.getChildAt(2), 2, 2);
		choose(1);
		AddCarStatusActivity again = form(sl);
		again.findViewById(R.id.tv_to_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bOK).performClick();
		assertEquals(four, ((TextView) again.findViewById(R.id.tv_to_date)).getText().toString());
		again.findViewById(R.id.status).performClick();
		choose(2);
		again.onSave(null);
		waitFor(again::isFinishing);
		assertTrue(again.isFinishing());
		// Sorted as date plus status id, the day-4 entry now carries status 4 and the count stays
		// four, so the edit replaced the repair status instead of adding one.
		assertEquals(List.of(day(-5) + " 1", day(0) + " 1", day(2) + " 2", day(4) + " 4"), server.carStatuses.stream()
				.filter(r -> r.get("car_id").equals(car)).map(r -> r.get("date_from") + " " + r.get("status_id")).sorted()
				.collect(Collectors.toList()));

		server.carStatuses.removeIf(r -> r.get("car_id").equals(car));
		// Once the server has no statuses, the pause and resume reload gets an empty reply and
		// drops the adapter. A direct updateView keeps it null.
		slc.pause().resume();
		waitFor(() -> ((ListView) sl.findViewById(R.id.list)).getAdapter() == null);
		sl.updateView();
		assertNull(((ListView) sl.findViewById(R.id.list)).getAdapter());
	}
}
