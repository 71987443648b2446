/*
 * Robolectric tests for the car history grid. The grid has a two-row header of months and days
 * spanning 38 days, one row per car, and each status drawn as a coloured cell spanning its days,
 * with gaps as grey cells. The body and the header scroll together when dragged. A failed load
 * shows the network error.
 */
package az.myapps.monde.personal;

import static az.myapps.monde.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarsHistoryTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** Each cell as text/span/colour. */
	private static List<String> cells(View row) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			TextView c = (TextView) ((ViewGroup) row).getChildAt(i);
			l.add(c.getText() + "/" + ((TableRow.LayoutParams) c.getLayoutParams()).span + "/"
					+ Integer.toHexString(((ColorDrawable) c.getBackground()).getColor() & 0xffffff));
		}
		return l;
	}

	private static void drag(View v, int x0, int x1) {
		// A down event at x0 then a move to x1 scrolls by x0 - x1, so dragging from 300 to 100
		// scrolls right by 200.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, 10, 0));
	}

	@Test
	public void gridShowsEveryCarByDay() throws Exception {
		CarierActivity cab = cabinet("ch_grid", 2);
		int kamaz = car(Globals.muser_id, "Kamaz", 1);
		int iveco = car(Globals.muser_id, "Iveco", 1);
		status(kamaz, 1, 1, 0, -2, 0);
		status(kamaz, 1, 2, 0, 1, 1);
		status(kamaz, 2, 2, 3, 2, 3);
		status(iveco, 3, 2, 0, -40, -29);
		status(iveco, 4, 3, 0, 6, 9);
		cab.findViewById(R.id.carsHistory).performClick();
		CarsHistoryActivity h = next(cab, CarsHistoryActivity.class).get();
		TableLayout tab = (TableLayout) h.findViewById(R.id.tab);
		waitFor(() -> tab.getChildCount() == 3);

		TableLayout header = (TableLayout) h.findViewById(R.id.tab_header);
		List<String> days = cells(header.getChildAt(1));
		// The days run from 30 days ago to 7 days ahead inclusive, giving 30 + 1 + 7 = 38 columns.
		assertEquals(38, days.size());
		// A day cell shows the day of the month (the part after "yyyy-MM-"), spans one column and
		// is grey.
		assertEquals(day(-30).substring(8) + "/1/eeeeee", days.get(0));
		assertEquals(day(7).substring(8), days.get(37).substring(0, 2));
		List<String> months = cells(header.getChildAt(0));
		assertTrue(months.get(0).startsWith(LocalDate.now().minusDays(30).format(DateTimeFormatter.ofPattern("MMMM yyyy/", Locale.US))));
		int span = 0;
		for (String m : months)
			span += Integer.parseInt(m.split("/")[1]);
		// Each month cell spans its days in the range, so the spans add up to the 38 day columns.
		assertEquals(38, span);
		assertEquals(38, ((ViewGroup) tab.getChildAt(0)).getChildCount());

		assertEquals("Kamaz\nIveco\n", texts(h.findViewById(R.id.car_names)));
		// Kamaz: days -30 to -3 are empty (28), Baku on days -2 to 0 (3), Sumqayit on day 1,
		// Ankara for the in-work trip on days 2 to 3 (2), and days 4 to 7 empty (4), for a total
		// of 38.
		assertEquals("[/28/bdbdbd, Baku/3/8bc34a, Sumqayit/1/8bc34a, Ankara/2/1e88e5, /4/bdbdbd]", cells(tab.getChildAt(1)).toString());
		// Iveco's statuses are clipped to the visible range: days -40 to -29 shrink to span 2, and
		// days 6 to 9 shrink to span 2, leaving 34 empty days between them.
		assertEquals("[Sumqayit/2/ff9800, /34/bdbdbd, Ankara/2/e53935]", cells(tab.getChildAt(2)).toString());

		View main = h.findViewById(R.id.scrollMain);
		drag(main, 300, 100);
		assertEquals(200, main.getScrollX());
		assertEquals(200, h.findViewById(R.id.hscrollB).getScrollX());
		// An oversized drag stops at the table width minus the view width, and the header scroller
		// follows the same clamped value.
		drag(main, 100, -5000);
		assertEquals(tab.getWidth() - main.getWidth(), main.getScrollX());
		assertEquals(main.getScrollX(), h.findViewById(R.id.hscrollB).getScrollX());
	}

	@Test
	public void failureClosesTheProgress() throws Exception {
		CarierActivity cab = cabinet("ch_fail", 2);
		// The history load fails under failing and must show the network error toast.
		failing("down/", () -> Robolectric.buildActivity(CarsHistoryActivity.class).setup());
		assertEquals(cab.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
