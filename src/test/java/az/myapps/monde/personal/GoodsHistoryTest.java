/*
 * Drives the goods-history screens under Robolectric against the shared test server, which
 * TestSupport resets before each test. One test seeds goods for two users and logs in through the
 * cabinet. It then follows the intent the cabinet starts into GoodsHistoryActivity and compares
 * the text of every rendered row. Another test stores a login and password in preferences and
 * expects the history list to load without a cabinet login, and the last runs both history screens
 * through failing with several base strings.
 */
package az.myapps.monde.personal;

import static az.myapps.monde.TestSupport.failing;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsHistoryTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void historyListsAllGoodsWithStatus() throws Exception {
		int id = TestSupport.user("hist_owner", 1);
		// A good owned by a second user; its name must not appear among the owner's rows.
		TestSupport.good(TestSupport.user("hist_other", 1), "Foreign", 1);
		// Statuses 1 to 5 give one good per status, and the expected text below shows a status
		// label for the first four and none for the fifth.
		for (int s = 1; s <= 5; s++) TestSupport.good(id, "Good" + s, s);
		// Built without setup only so it can be passed to login; a fresh cabinet is set up once
		// the login is done.
		CarierActivity cab = Robolectric.buildActivity(CarierActivity.class).get();
		TestSupport.login(cab, "hist_owner");
		cab = Robolectric.buildActivity(CarierActivity.class).setup().get();
		cab.onGoodsHistory(null);
		Intent i = shadowOf(cab).getNextStartedActivity();
		GoodsHistoryActivity h = Robolectric.buildActivity(GoodsHistoryActivity.class, i).setup().get();
		ListView list = (ListView) h.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getCount() > 0);
		String shown = "";
		// Asks the adapter for each position's view directly, so every row's text is collected,
		// not just the rows laid out on screen.
		for (int p = 0; p < list.getCount(); p++) shown += TestSupport.texts(list.getAdapter().getView(p, null, list));
		String row = "Baku\nAnkara\n01-05-2031\n03-05-2031\n";
		// Goods appear in status order with the shared route and date lines, and Foreign is
		// absent.
		assertEquals("Good1\nFree\n" + row + "Good2\nIn process\n" + row + "Good3\nCancelled\n" + row + "Good4\nDone\n" + row + "Good5\n" + row, shown);
	}

	@Test
	public void loggedOutHistoryLogsInWithSavedLogin() throws Exception {
		TestSupport.good(TestSupport.user("hist_saved", 1), "Saved", 1);
		// Built only to give savePrefString a context; the screen under test is the separate
		// activity set up after the preferences are written.
		GoodsHistoryActivity h = Robolectric.buildActivity(GoodsHistoryActivity.class).get();
		Globals.savePrefString(h, "login", "hist_saved");
		Globals.savePrefString(h, "pass", "secret1");
		Robolectric.buildActivity(GoodsHistoryActivity.class).setup();
		// The history is read from Globals.goodsHistoryList, which stays null until the load
		// completes.
		TestSupport.waitFor(() -> Globals.goodsHistoryList != null);
		assertEquals("Saved", Globals.goodsHistoryList.get(0).good_name);
	}

	@Test
	public void failuresCloseProgress() throws Exception {
		int id = TestSupport.user("hist_fail", 1);
		TestSupport.login(Robolectric.buildActivity(CarierActivity.class).get(), "hist_fail");
		Intent i = new Intent().putExtra("car_id", TestSupport.car(id, "Idle", 1)).putExtra("car_name", "Idle");
		// The list screen gets an empty base first, then both screens get each base in the loop.
		failing("", () -> Robolectric.buildActivity(GoodsHistoryListActivity.class, i).setup());
		for (String base : new String[] {"down/", "goods/update?good_id=0&x="}) {
			failing(base, () -> Robolectric.buildActivity(GoodsHistoryActivity.class).setup());
			failing(base, () -> Robolectric.buildActivity(GoodsHistoryListActivity.class, i).setup());
		}
	}
}
