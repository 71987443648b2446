/*
 * Mirrors the car search tests for goods. It reuses open and done from CarSearchTest through a
 * static import and defines its own good and rowOf over Globals.goodsSearchList. Goods are seeded
 * straight into the server's goods list. The tests then check row text and country flags, the
 * palette, car type, date and city filters, and clearing after a backward-date error. They also
 * cover ordering before and after a saved login, and failure handling for search and order.
 */
package az.myapps.monde.search;

import static az.myapps.monde.TestSupport.failing;
import static az.myapps.monde.search.CarSearchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.login.LoginActivity;
import az.myapps.monde.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsSearchTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	static int good(int status, String palett, int from, int to, String dfrom, String dto) {
		Map<String, Object> g = new HashMap<>();
		// The new id is one more than the largest good id, or 1 when there are none.
		int id = TestSupport.server.goods.stream().mapToInt(r -> (Integer) r.get("id")).max().orElse(0) + 1;
		// Every seeded good has muser_id 0 and car type 1, with sizes and mass stored as strings.
		g.put("id", id); g.put("muser_id", 0); g.put("name", "Boxes"); g.put("goods_status_id", status); g.put("palett", palett);
		g.put("city_from_id", from); g.put("city_to_id", to); g.put("car_type_id", 1); g.put("length", "2"); g.put("height", "1");
		g.put("width", "1"); g.put("volumn", "2"); g.put("mass", "500"); g.put("date_from", dfrom); g.put("date_to", dto);
		TestSupport.server.goods.add(g);
		return id;
	}

	/**
	 * Declared in this class, so it takes precedence over the rowOf that the wildcard static
	 * import brings in from CarSearchTest.
	 */
	static int rowOf(int id) {
		for (int i = 0; i < Globals.goodsSearchList.size(); i++)
			if (Globals.goodsSearchList.get(i).good_id == id) return i;
		return -1;
	}

	@Test
	public void searchShowsFreeGoodsAndAppliesPicks() throws Exception {
		// pal goes from city 1 to 3 on pallets and loose from 1 to 4 without them; busy matches
		// pal but has status 2.
		int pal = good(1, "Y", 1, 3, "2030-08-10", "2030-08-15"), loose = good(1, "N", 1, 4, "2030-08-10", "2030-08-15");
		int busy = good(2, "Y", 1, 3, "2030-08-10", "2030-08-15");
		GoodsSearchActivity a = open(GoodsSearchActivity.class);
		assertTrue(rowOf(pal) >= 0 && rowOf(loose) >= 0);
		// The status 2 good is expected to be left out of the results.
		assertEquals(-1, rowOf(busy));
		ListView list = (ListView) a.findViewById(R.id.list);
		View row = list.getAdapter().getView(rowOf(pal), null, list);
		// Cities 1 and 3 show as Baku and Ankara, and car type 1 as Tent truck.
		assertEquals("Baku\nAnkara\n10-08-2030 - 15-08-2030\nTent truck\nL:2 H:1 W:1 Vol:2\nPallet:Y Weight:500 kg \n",
				TestSupport.texts(row));
		assertEquals(R.drawable.az, shadowOf(((ImageView) row.findViewById(R.id.img_country_from)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tr, shadowOf(((ImageView) row.findViewById(R.id.img_country_to)).getDrawable()).getCreatedFromResId());

		a.onDetail(null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.palette).getVisibility());
		// The palette filter, the Tent truck type and a from date of 12 August inside the 10 to 15
		// August window are applied together.
		a.findViewById(R.id.cbPalette).performClick();
		a.findViewById(R.id.car_type).performClick();
		TestSupport.choose("Tent truck");
		a.findViewById(R.id.tv_from_date).performClick();
		TestSupport.pickDay(2030, 8, 12);
		a.onSearch(null);
		done();
		assertTrue(rowOf(pal) >= 0);
		// The unpalleted good drops out, so the palette filter is applied.
		assertEquals(-1, rowOf(loose));
		for (GoodsSearchItem i : Globals.goodsSearchList) assertTrue(i.palette.equals("Y") && i.car_type_id == 1);
		// The first from-city tap asks for a country, the second for a city; a start in Ankara
		// excludes pal, which starts in Baku.
		a.findViewById(R.id.from_city).performClick();
		TestSupport.choose("Turkey");
		a.findViewById(R.id.from_city).performClick();
		TestSupport.choose("Ankara");
		a.onSearch(null);
		done();
		assertEquals(-1, rowOf(pal));
	}

	@Test
	public void clearAndBackwardDates() throws Exception {
		int loose = good(1, "N", 1, 4, "2030-09-10", "2030-09-15");
		GoodsSearchActivity a = open(GoodsSearchActivity.class);
		a.onDetail(null);
		a.findViewById(R.id.to_country).performClick();
		TestSupport.choose("Turkey");
		a.findViewById(R.id.to_city).performClick();
		TestSupport.choose("Ankara");
		a.findViewById(R.id.cbPalette).performClick();
		a.findViewById(R.id.tv_to_date).performClick();
		TestSupport.pickDay(2030, 9, 10);
		a.findViewById(R.id.tv_from_date).performClick();
		TestSupport.pickDay(2030, 9, 12);
		a.onSearch(null);
		TestSupport.settle();
		// A from date of 12 September after a to date of 10 September is rejected without leaving
		// progress showing.
		assertTrue(TestSupport.dialog().contains(a.getString(R.string.select_dates_backwards)));
		assertFalse(Globals.progress.isShowing());
		a.onClear(null);
		assertFalse(((CheckBox) a.findViewById(R.id.cbPalette)).isChecked());
		assertEquals("", ((TextView) a.findViewById(R.id.to_city)).getText().toString());
		// After clear, the palette and city filters no longer exclude the unpalleted good bound
		// for city 4.
		a.onSearch(null);
		done();
		assertTrue(rowOf(loose) >= 0);
	}

	@Test
	public void orderAsksToRegisterThenLogsInWithSavedLogin() throws Exception {
		int pal = good(1, "Y", 2, 3, "2030-10-10", "2030-10-15");
		int uid = TestSupport.user("goodsorder1", 2);
		GoodsSearchActivity a = open(GoodsSearchActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		int before = TestSupport.server.orders.size();
		list.performItemClick(null, rowOf(pal), 0);
		assertTrue(TestSupport.dialog().contains(a.getString(R.string.order_good)));
		// Yes while logged out shows the register prompt, and OK there opens LoginActivity.
		TestSupport.press(R.string.yes);
		TestSupport.press(R.string.ok);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		TestSupport.settle();
		// Nothing was ordered while logged out.
		assertEquals(before, TestSupport.server.orders.size());

		Globals.savePrefString(a, "login", "goodsorder1");
		Globals.savePrefString(a, "pass", "secret1");
		// Two orders in a row each add exactly one server order, so a repeated order is not
		// blocked.
		for (int n = 1; n <= 2; n++) {
			list.performItemClick(null, rowOf(pal), 0);
			TestSupport.press(R.string.yes);
			int want = before + n;
			// Waits both for the new order and for progress to close before checking the
			// confirmation dialog.
			TestSupport.waitFor(() -> TestSupport.server.orders.size() == want && !Globals.progress.isShowing());
			assertTrue(TestSupport.dialog().contains(a.getString(R.string.request_sent)));
			Map<String, Object> o = TestSupport.server.orders.get(want - 1);
			assertEquals(3, o.get("type"));
			// The text begins with 2 for a goods order, then the user id, email, phone and the
			// good id.
			assertTrue(((String) o.get("text")).startsWith("2;" + uid + ";goodsorder1@mail.example;+994 50 000 00 00;" + pal + ";"));
		}
	}

	@Test
	public void failedSearchAndOrderCloseProgress() throws Exception {
		int pal = good(1, "Y", 2, 3, "2030-12-10", "2030-12-15");
		TestSupport.user("goodsfail", 1);
		GoodsSearchActivity a = open(GoodsSearchActivity.class);
		TestSupport.login(a, "goodsfail");
		int row = rowOf(pal);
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
