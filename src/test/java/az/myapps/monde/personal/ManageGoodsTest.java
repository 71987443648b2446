/*
 * Exercises goods scheduling and management: adding a good through AddGoodsStatusActivity, then
 * listing, editing and deleting it from ManageGoodsActivity. It also checks the order of the save
 * checks and that saves can be retried after server-side failures. The helpers next and open
 * follow a started intent to the expected screen and wait until the car type dictionary has
 * entries, because the pickers used later choose car types by name. Tests change
 * TestSupport.server's goods and users lists between saves to force error toasts. They then
 * restore those lists to show that the same screen can still save.
 */
package az.myapps.monde.personal;

import static az.myapps.monde.TestSupport.failing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.utils.Globals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageGoodsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Asserts the next started intent targets cls before building it, so wrong navigation fails
	 * here rather than at a later lookup.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return open(cls, i);
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent i) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		// Returns only after at least one car type is loaded, so name-based car type picks have
		// something to match.
		TestSupport.waitFor(() -> Globals.getDict(c.get()).carTypeList.size() > 0);
		return c;
	}

	private static void shows(String text) {
		assertTrue(TestSupport.dialog().contains(text));
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	@Test
	public void addGood() throws Exception {
		CarierActivity cab = TestSupport.cabinet("goods_add", 1);
		cab.onScheGood(null);
		AddGoodsStatusActivity a = next(cab, AddGoodsStatusActivity.class).get();
		text(a, R.id.name, "Apples");
		// Each city picker is opened after its country was chosen, and every choice is made by its
		// visible name.
		a.onFromCountry(a.findViewById(R.id.from_country));
		TestSupport.choose("Azerbaijan");
		a.onFromCity(a.findViewById(R.id.from_city));
		TestSupport.choose("Ganja");
		a.onToCountry(a.findViewById(R.id.to_country));
		TestSupport.choose("Turkey");
		a.onToCity(a.findViewById(R.id.to_city));
		TestSupport.choose("Izmir");
		a.onFromDate(a.findViewById(R.id.tv_from_date));
		// These picks come back as date_from 2031-03-05 and date_to 2031-03-09 in the assertion
		// below, so the month argument is used as written, not zero-based.
		TestSupport.pickDay(2031, 3, 5);
		a.onToDate(a.findViewById(R.id.tv_to_date));
		TestSupport.pickDay(2031, 3, 9);
		a.onCarType(a.findViewById(R.id.car_type));
		TestSupport.choose("Refrigerator");
		text(a, R.id.length, "4");
		text(a, R.id.width, "2");
		text(a, R.id.height, "1.5");
		text(a, R.id.weight, "900");
		text(a, R.id.volumn, "12");
		((CheckBox) a.findViewById(R.id.palette)).setChecked(true);
		text(a, R.id.address, "Main st 1");
		text(a, R.id.comment, "Fragile");
		a.onSave(null);
		TestSupport.waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.good_add_ok), ShadowToast.getTextOfLatestToast());
		Map<String, Object> g = TestSupport.server.goods.get(TestSupport.server.goods.size() - 1);
		assertEquals("Apples", g.get("name"));
		assertEquals(Globals.muser_id, g.get("muser_id"));
		// The fields are checked in order: from city, to city, car type, dates, length, width,
		// height, mass, volume, palette, address, comment. Ganja arrives as 5, Izmir as 6 and
		// Refrigerator as 2.
		assertEquals("[5, 6, 2, 2031-03-05, 2031-03-09, 4, 2, 1.5, 900, 12, Y, Main st 1, Fragile]",
				java.util.Arrays.asList(g.get("city_from_id"), g.get("city_to_id"), g.get("car_type_id"), g.get("date_from"), g.get("date_to"),
						g.get("length"), g.get("width"), g.get("height"), g.get("mass"), g.get("volumn"), g.get("palett"), g.get("address"),
						g.get("comments")).toString());
	}

	@Test
	public void listEditAndDelete() throws Exception {
		CarierActivity cab = TestSupport.cabinet("goods_list", 1);
		int id = TestSupport.good(Globals.muser_id, "Bricks", 1);
		// A status 3 good for the same user; the count of 1 below shows the list leaves it out.
		TestSupport.good(Globals.muser_id, "Old", 3);
		cab.onManageGoods(null);
		ActivityController<ManageGoodsActivity> mc = next(cab, ManageGoodsActivity.class);
		ManageGoodsActivity m = mc.get();
		ListView list = (ListView) m.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getCount() > 0);
		// Lets any late updates land before the count is checked, so an extra row would be caught.
		TestSupport.settle();
		assertEquals(1, list.getCount());
		String shown = TestSupport.texts(list);
		// The row prints H:2 before W:3, while the edit form below lists the same good as 4, 3, 2
		// in its field order.
		assertEquals("Baku\nAnkara\n01-05-2031 - 03-05-2031\nTent truck\nL:4 H:2 W:3 Vol:24\nPallet:Y Weight:700 kg \n", shown);

		list.performItemClick(null, 0, 0);
		// Clicking a row opens a menu whose Edit entry starts the add screen in edit mode.
		TestSupport.press(R.string.edit);
		AddGoodsStatusActivity a = next(m, AddGoodsStatusActivity.class).get();
		assertEquals(m.getString(R.string.edit_good), ((TextView) a.findViewById(R.id.header)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.palette)).isChecked());
		assertEquals("Bricks\nAzerbaijan\nBaku\nTurkey\nAnkara\n01-05-2031\n03-05-2031\nTent truck\n4\n3\n2\n700\n24\n",
				TestSupport.texts(a.findViewById(R.id.name).getRootView()).split("Pallet")[0].split("\n", 2)[1]);
		text(a, R.id.name, "Tiles");
		a.onToCity(a.findViewById(R.id.to_city));
		TestSupport.choose("Istanbul");
		a.onSave(null);
		TestSupport.waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.status_edit_ok), ShadowToast.getTextOfLatestToast());
		Map<String, Object> g = TestSupport.server.goods.stream().filter(r -> r.get("id").equals(id)).findFirst().get();
		assertEquals("Tiles", g.get("name"));
		// Istanbul arrives as city 4; the address was not edited, so the value the seeded good
		// already had is expected to be sent back unchanged.
		assertEquals(4, g.get("city_to_id"));
		assertEquals("Port 7", g.get("address"));
		mc.pause().resume();
		TestSupport.waitFor(() -> TestSupport.texts(list).contains("Istanbul"));
		// The refreshed row must show Baku then the new city Istanbul.
		assertTrue(TestSupport.texts(list).startsWith("Baku\nIstanbul\n"));

		list.performItemClick(null, 0, 0);
		TestSupport.press(R.string.delete);
		// The confirm title joins delete_good and the name with no space between them.
		assertEquals(m.getString(R.string.delete_good) + "Tiles?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		TestSupport.press(R.string.yes);
		TestSupport.waitFor(() -> list.getCount() == 0);
		assertEquals(0, list.getCount());
		// The server row g is still present and now carries status 3, the status the Old good had
		// and the list leaves out.
		assertEquals(3, g.get("goods_status_id"));
	}

	@Test
	public void saveChecksInOrder() throws Exception {
		// Opened straight with a null intent, with no cabinet and no login.
		AddGoodsStatusActivity a = open(AddGoodsStatusActivity.class, null).get();
		int before = TestSupport.server.goods.size();
		// The checks fire in a fixed order: from date, to date, dates backwards, from city, to
		// city, car type; each step supplies only what the previous message asked for.
		a.onSave(null);
		shows(a.getString(R.string.select_from_date));
		a.onFromDate(null);
		TestSupport.pickDay(2031, 6, 10);
		// Picking only the from date also fills the to date with the same day, so selectedToDate
		// is cleared by hand to reach the to-date check.
		assertEquals("10-06-2031", ((TextView) a.findViewById(R.id.tv_to_date)).getText().toString());
		a.selectedToDate = null;
		a.onSave(null);
		shows(a.getString(R.string.select_to_date));
		a.onToDate(null);
		TestSupport.pickDay(2031, 6, 9);
		a.onSave(null);
		// A to date of 9 June before the from date of 10 June is rejected as backwards.
		shows(a.getString(R.string.select_dates_backwards));
		a.onToDate(null);
		TestSupport.pickDay(2031, 6, 10);
		a.onSave(null);
		shows(a.getString(R.string.select_from_city));
		// With no country picked yet, the first from-city call takes a country and the second
		// takes the city.
		a.onFromCity(a.findViewById(R.id.from_city));
		TestSupport.choose("Turkey");
		a.onFromCity(a.findViewById(R.id.from_city));
		TestSupport.choose("Ankara");
		a.onSave(null);
		shows(a.getString(R.string.select_to_city));
		a.onToCountry(a.findViewById(R.id.to_country));
		TestSupport.choose("Turkey");
		a.onToCity(a.findViewById(R.id.to_city));
		TestSupport.choose("Izmir");
		a.onSave(null);
		shows(a.getString(R.string.no_car_type));
		// None of the failed saves added a good, and the screen stays open.
		assertEquals(before, TestSupport.server.goods.size());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void failedSavesCanBeRetried() throws Exception {
		CarierActivity cab = TestSupport.cabinet("goods_retry", 1);
		// The last server user is taken as the one the cabinet created, so it can be removed and
		// put back.
		Map<String, Object> user = TestSupport.server.users.get(TestSupport.server.users.size() - 1);
		cab.onScheGood(null);
		AddGoodsStatusActivity a = next(cab, AddGoodsStatusActivity.class).get();
		// Only a to date is picked, yet the later save passes the date checks.
		a.onToDate(null);
		TestSupport.pickDay(2031, 7, 1);
		a.onFromCity(a.findViewById(R.id.from_city));
		TestSupport.choose("Azerbaijan");
		a.onFromCity(a.findViewById(R.id.from_city));
		TestSupport.choose("Baku");
		a.onToCity(a.findViewById(R.id.to_city));
		TestSupport.choose("Turkey");
		a.onToCity(a.findViewById(R.id.to_city));
		TestSupport.choose("Istanbul");
		a.onCarType(a.findViewById(R.id.car_type));
		TestSupport.choose("Isotherm");
		// Without the user row the save gives status_add_error; after the row is restored and a
		// save fails under down/, a plain save still succeeds.
		TestSupport.server.users.remove(user);
		a.onSave(null);
		TestSupport.waitFor(() -> a.getString(R.string.status_add_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.status_add_error), ShadowToast.getTextOfLatestToast());
		TestSupport.server.users.add(user);
		failing("down/", () -> a.onSave(null));
		a.onSave(null);
		TestSupport.waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.good_add_ok), ShadowToast.getTextOfLatestToast());

		cab.onManageGoods(null);
		ActivityController<ManageGoodsActivity> mc = next(cab, ManageGoodsActivity.class);
		TestSupport.waitFor(() -> Globals.goodsList != null);
		// The good just added is the last server row and is the one edited and deleted below.
		Map<String, Object> g = TestSupport.server.goods.get(TestSupport.server.goods.size() - 1);
		ListView list = (ListView) mc.get().findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		TestSupport.press(R.string.edit);
		AddGoodsStatusActivity e = next(mc.get(), AddGoodsStatusActivity.class).get();
		// Removing the good from the server makes the edit fail with status_edit_error; after it
		// is restored and a save fails under down/, the edit saves normally.
		TestSupport.server.goods.remove(g);
		e.onSave(null);
		TestSupport.waitFor(() -> a.getString(R.string.status_edit_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.status_edit_error), ShadowToast.getTextOfLatestToast());
		TestSupport.server.goods.add(g);
		failing("down/", () -> e.onSave(null));
		e.onSave(null);
		TestSupport.waitFor(e::isFinishing);
		assertEquals(a.getString(R.string.status_edit_ok), ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 0, 0);
		TestSupport.press(R.string.delete);
		TestSupport.server.goods.remove(g);
		// Confirming a delete of a good missing from the server gives good_delete_error.
		failing("", () -> TestSupport.press(R.string.yes));
		assertEquals(a.getString(R.string.good_delete_error), ShadowToast.getTextOfLatestToast());
		TestSupport.server.goods.add(g);
		// Refreshing the list by pause and resume is also run under each failing base before the
		// final delete attempt.
		for (String base : new String[] {"down/", "goods/update?good_id=0&x="})
			failing(base, () -> mc.pause().resume());
		list.performItemClick(null, 0, 0);
		TestSupport.press(R.string.delete);
		failing("down/", () -> TestSupport.press(R.string.yes));
	}
}
