/*
 * Tests car search. Cars, each with one status, are seeded straight into the test server,
 * CarSearchActivity is opened through MainActivity, and results are checked in
 * Globals.carsSearchList. The tests cover row rendering, country, city, type and date filters, the
 * rules of the city and date pickers, clearing, and ordering a car. The static helpers open, done
 * and rowOf are also imported by GoodsSearchTest. The done helper waits until the global progress
 * dialog is hidden, which is taken as the end of a search or order.
 */
package az.myapps.monde.search;

import static az.myapps.monde.TestSupport.failing;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.monde.MainActivity;
import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.login.LoginActivity;
import az.myapps.monde.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarSearchTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** A car of that type with one status; returns the car id. */
	static int car(int type, int status, int city, String from, String to) {
		Map<String, Object> c = new HashMap<>(), s = new HashMap<>();
		// The new id is one more than the largest car id on the server, or 1 when there are none;
		// the status row reuses the same id.
		int id = TestSupport.server.cars.stream().mapToInt(r -> (Integer) r.get("id")).max().orElse(0) + 1;
		// muser_id 0 means the car is not owned by any user the tests create.
		c.put("id", id); c.put("muser_id", 0); c.put("name", "Truck " + id); c.put("type_id", type);
		s.put("id", id); s.put("car_id", id); s.put("status_id", status); s.put("city_id", city); s.put("city_to_id", null);
		s.put("date_from", from); s.put("date_to", to);
		TestSupport.server.cars.add(c);
		TestSupport.server.carStatuses.add(s);
		return id;
	}

	/** The search screen as the main screen opens it, after its first search. */
	static <T extends Activity> T open(Class<T> c) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Any class other than CarSearchActivity is opened through onGoodsSearch, which is how
		// GoodsSearchTest gets its screen.
		if (c == CarSearchActivity.class) main.onCarSearch(null); else main.onGoodsSearch(null);
		T a = Robolectric.buildActivity(c, shadowOf(main).getNextStartedActivity()).setup().get();
		// The screen starts a search as it opens, so this waits for it before returning.
		done();
		return a;
	}

	static void done() throws Exception {
		TestSupport.waitFor(() -> !Globals.progress.isShowing());
	}

	/**
	 * Index of the car in the latest results, or -1 if absent; matching on car_id keeps it correct
	 * whatever order the rows come in.
	 */
	static int rowOf(int carId) {
		for (int i = 0; i < Globals.carsSearchList.size(); i++)
			if (Globals.carsSearchList.get(i).car_id == carId) return i;
		return -1;
	}

	@Test
	public void searchShowsFreeCarsAndAppliesPicks() throws Exception {
		// ref is type 2 in city 3 and tent is type 1 in city 1, both with status 1; busy matches
		// ref except for status 4.
		int ref = car(2, 1, 3, "2030-05-10", "2030-05-20"), tent = car(1, 1, 1, "2030-05-10", "2030-05-20");
		int busy = car(2, 4, 3, "2030-05-10", "2030-05-20");
		CarSearchActivity a = open(CarSearchActivity.class);
		assertTrue(rowOf(ref) >= 0 && rowOf(tent) >= 0);
		// The car with status 4 is expected to be left out of the results.
		assertEquals(-1, rowOf(busy));
		ListView list = (ListView) a.findViewById(R.id.list);
		View row = list.getAdapter().getView(rowOf(ref), null, list);
		// City 3 shows as Ankara, the yyyy-MM-dd dates show as dd-MM-yyyy, and type 2 shows as
		// Refrigerator.
		assertEquals("Ankara\n10-05-2030 - 20-05-2030\nRefrigerator\n", TestSupport.texts(row));
		ImageView flag = (ImageView) row.findViewById(R.id.img_country_from);
		assertEquals(R.drawable.tr, shadowOf(flag.getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.from_country).performClick();
		TestSupport.choose("Turkey");
		a.findViewById(R.id.from_city).performClick();
		TestSupport.choose("Ankara");
		a.findViewById(R.id.details_img).performClick();
		// The details button is expected to make the car type row visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.car_type_row).getVisibility());
		a.findViewById(R.id.car_type).performClick();
		TestSupport.choose("Refrigerator");
		a.findViewById(R.id.tv_from_date).performClick();
		TestSupport.pickDay(2030, 5, 12);
		// Picking only the from date copies the same day into the to date.
		assertEquals("12-05-2030", ((TextView) a.findViewById(R.id.tv_to_date)).getText().toString());
		a.onSearch(null);
		done();
		assertTrue(rowOf(ref) >= 0);
		// Every result must be in city 3 with type 2, which are the Ankara and Refrigerator picks.
		for (CarsSearchItem i : Globals.carsSearchList) assertTrue(i.city_id == 3 && i.type_id == 2);
		a.findViewById(R.id.tv_from_date).performClick();
		// 21 to 25 May starts after ref's window of 10 to 20 May, so ref drops out of the next
		// search.
		TestSupport.pickDay(2030, 5, 21);
		a.findViewById(R.id.tv_to_date).performClick();
		TestSupport.pickDay(2030, 5, 25);
		a.onSearch(null);
		done();
		assertEquals(-1, rowOf(ref));
	}

	@Test
	public void pickerRulesClearAndBackwardDates() throws Exception {
		CarSearchActivity a = open(CarSearchActivity.class);
		a.findViewById(R.id.to_city).performClick();
		// Tapping the city before any country asks for a country first, and that choice fills the
		// country field.
		assertTrue(TestSupport.dialog().contains(a.getString(R.string.selectCountry)));
		TestSupport.choose("Azerbaijan");
		assertEquals("Azerbaijan", ((TextView) a.findViewById(R.id.to_country)).getText().toString());
		a.findViewById(R.id.to_city).performClick();
		TestSupport.choose("Baku");
		a.findViewById(R.id.to_country).performClick();
		TestSupport.choose("Turkey");
		// Changing the country clears the city already picked.
		assertEquals("", ((TextView) a.findViewById(R.id.to_city)).getText().toString());
		a.onDetail(null);
		a.findViewById(R.id.tv_to_date).performClick();
		TestSupport.pickDay(2030, 5, 10);
		// Picking only the to date also fills the from date with the same day.
		assertEquals("10-05-2030", ((TextView) a.findViewById(R.id.tv_from_date)).getText().toString());
		a.findViewById(R.id.tv_from_date).performClick();
		TestSupport.pickDay(2030, 5, 11);
		a.onSearch(null);
		TestSupport.settle();
		// A from date of 11 May after a to date of 10 May shows the backwards message and leaves
		// no progress dialog showing.
		assertTrue(TestSupport.dialog().contains(a.getString(R.string.select_dates_backwards)));
		assertFalse(Globals.progress.isShowing());
		a.onClear(null);
		a.onDetail(null);
		// After clear, one onDetail call is expected to leave the from_date row hidden and every
		// listed field empty.
		assertEquals(View.GONE, a.findViewById(R.id.from_date).getVisibility());
		for (int id : new int[] {R.id.from_country, R.id.to_country, R.id.car_type, R.id.tv_from_date, R.id.tv_to_date})
			assertEquals("", ((TextView) a.findViewById(id)).getText().toString());
	}

	@Test
	public void orderLoggedInSendsRequest() throws Exception {
		int ref = car(2, 1, 3, "2030-06-10", "2030-06-20");
		int uid = TestSupport.user("carorder1", 1);
		CarSearchActivity a = open(CarSearchActivity.class);
		TestSupport.login(a, "carorder1");
		// Orders are located by index: the new one is the first row added after this count.
		int before = TestSupport.server.orders.size();
		ListView list = (ListView) a.findViewById(R.id.list);
		list.performItemClick(null, rowOf(ref), 0);
		assertTrue(TestSupport.dialog().contains(a.getString(R.string.order_car)));
		TestSupport.press(R.string.yes);
		TestSupport.waitFor(() -> TestSupport.dialog().contains(a.getString(R.string.request_sent)));
		Map<String, Object> o = TestSupport.server.orders.get(before);
		assertEquals(uid, o.get("muser_id"));
		assertEquals(3, o.get("type"));
		// The text begins with 1, the user id, email and phone, then the car id; the goods search
		// test expects 2 in the first field.
		assertTrue((String) o.get("text"), ((String) o.get("text")).startsWith("1;" + uid + ";carorder1@mail.example;+994 50 000 00 00;" + ref + ";"));
	}

	@Test
	public void orderLoggedOutLogsInFirstOrAsksToRegister() throws Exception {
		int ref = car(2, 1, 3, "2030-07-10", "2030-07-20");
		int uid = TestSupport.user("carorder2", 2);
		CarSearchActivity a = open(CarSearchActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		int before = TestSupport.server.orders.size();
		list.performItemClick(null, rowOf(ref), 0);
		// Answering No sends nothing; the second attempt, confirmed with Yes, hits the register
		// prompt because nobody is logged in and no login is saved.
		TestSupport.press(R.string.no);
		list.performItemClick(null, rowOf(ref), 0);
		TestSupport.press(R.string.yes);
		assertTrue(TestSupport.dialog().contains(a.getString(R.string.sould_register)));
		TestSupport.press(R.string.ok);
		// OK on the register prompt starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		TestSupport.settle();
		// Nothing was ordered while logged out.
		assertEquals(before, TestSupport.server.orders.size());

		// With a login and password saved in preferences, the same order logs in as that user and
		// is sent under its id.
		Globals.savePrefString(a, "login", "carorder2");
		Globals.savePrefString(a, "pass", "secret1");
		list.performItemClick(null, rowOf(ref), 0);
		TestSupport.press(R.string.yes);
		TestSupport.waitFor(() -> TestSupport.dialog().contains(a.getString(R.string.request_sent)));
		assertEquals(uid, Globals.muser_id);
		assertEquals(uid, TestSupport.server.orders.get(before).get("muser_id"));
	}

	@Test
	public void failedSearchAndOrderCloseProgress() throws Exception {
		int ref = car(2, 1, 3, "2030-11-10", "2030-11-20");
		TestSupport.user("carfail", 1);
		CarSearchActivity a = open(CarSearchActivity.class);
		int row = rowOf(ref);
		TestSupport.login(a, "carfail");
		ListView list = (ListView) a.findViewById(R.id.list);
		// Each base is applied both to a plain search and to a confirmed order on the same row.
		for (String base : new String[] {"down/", "goods/history?x=", "goods/update?good_id=0&x=", "news/list?x="}) {
			failing(base, () -> a.onSearch(null));
			failing(base, () -> {
				list.performItemClick(null, row, 0);
				TestSupport.press(R.string.yes);
			});
		}
	}
}
