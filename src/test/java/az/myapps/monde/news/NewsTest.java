/*
 * Robolectric tests for the news list, its cache and the detail page. The first fetch fills
 * Globals.newsTable. A later open, after the server gains a newer item and an edited one, shows
 * the new item first and refreshes the cached title. Tapping a row opens a detail web page whose
 * image URL points at the server, and the row bitmap is then loaded to replace the loading
 * placeholder. Other tests show that a failed first fetch is retried by the next screen, and that
 * an update request sends the cached timestamp as updated_at.
 */
package az.myapps.monde.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import az.myapps.monde.MainActivity;
import az.myapps.monde.MondeActivity;
import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.Globals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Waits until the list has an adapter with rows, since the fetch completes off the main flow.
	 */
	private NewsActivity open(Intent intent) throws Exception {
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		return a;
	}

	@Test
	public void listIsCachedThenUpdatedAndRowOpensDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onNews(null);
		NewsActivity a = open(shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		String texts = TestSupport.texts(list);
		assertTrue(texts, texts.contains("Customs") && texts.contains("New route"));
		// The two server items shown are also written to the local news table.
		assertEquals(2, Globals.newsTable.load(a).size());

		Map<String, Object> n = TestSupport.server.news.get(3);
		n.put("title", "Customs today");
		// A far-future updated_at makes this item newer than any cached time, so the next fetch
		// must return it as changed. The finally block restores the original values.
		n.put("updated_at", "2099-01-01 00:00:00");
		Map<String, Object> added = new HashMap<>(Map.of("id", 9, "lang", "en", "title", "Road works", "content", "Detour.",
				"image", "n1.png", "color", "2E86C1", "updated_at", "2099-01-01 00:00:00"));
		TestSupport.server.news.add(added);
		try {
			MondeActivity monde = Robolectric.buildActivity(MondeActivity.class).setup().get();
			monde.onNews(null);
			NewsActivity b = open(shadowOf(monde).getNextStartedActivity());
			ListView list2 = (ListView) b.findViewById(R.id.list);
			TestSupport.waitFor(() -> TestSupport.texts(list2).contains("Customs today"));
			// The newly added item comes first, followed by the edited one, and the total count
			// becomes 3.
			assertTrue(TestSupport.texts(list2).startsWith("Road works\nDetour.\nCustoms today\n"));
			assertEquals(3, list2.getCount());
			assertEquals("Customs today", Globals.newsTable.load(b).get(0).title);
			// Position 1 is the edited item, whose id is expected as the NEWS_ID extra.
			list2.performItemClick(list2.getChildAt(1), 1, 1);
			Intent i = shadowOf(b).getNextStartedActivity();
			assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(1, i.getIntExtra("NEWS_ID", -1));
			NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
			// The detail page is loaded as HTML data, so its text is read back from the WebView
			// shadow rather than from a URL.
			String page = shadowOf((WebView) d.findViewById(R.id.newsDetailWebView)).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains("Customs today</h2>"));
			assertTrue(page, page.contains("src='http://127.0.0.1:" + TestSupport.server.port + "/img/news/big/n2.png'"));
			// The row image starts as the shared Globals.bitmapLoading placeholder and is swapped
			// when the download finishes. The width 64 comes from the test image.
			TestSupport.waitFor(() -> Globals.newsList.get(1).imgBitmap != Globals.bitmapLoading);
			assertEquals(64, Globals.newsList.get(1).imgBitmap.getWidth());
		} finally {
			n.put("title", "Customs");
			n.put("updated_at", "2024-01-01 00:00:00");
			TestSupport.server.news.remove(added);
		}
	}

	@Test
	public void failedFirstFetchClosesProgressAndIsAskedAgain() throws Exception {
		// The first screen's fetch fails under failing, and a second screen built afterwards must
		// still fetch and show both items.
		TestSupport.failing("down/", () -> Robolectric.buildActivity(NewsActivity.class).setup());
		assertEquals(2, ((ListView) open(null).findViewById(R.id.list)).getCount());
	}

	@Test
	public void updateAsksSinceCachedTimeAfterMidnight() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		Context ctx = RuntimeEnvironment.getApplication();
		// Stores a last-update time of 00:30 today for the news API, so the next fetch is an
		// update request from that moment.
		ApisTable.setApi("news/list", c.getTime(), Globals.getCacheDB(ctx).getWritableDatabase(), Globals.getLang(ctx));
		String[] query = {null};
		// A throwaway server on a free local port records the decoded query of the first request.
		// It answers with the 11-byte body {"total":0}, so the screen gets an empty update.
		HttpServer spy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		spy.createContext("/", ex -> {
			query[0] = URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
			ex.sendResponseHeaders(200, 11);
			ex.getResponseBody().write("{\"total\":0}".getBytes());
			ex.close();
		});
		spy.start();
		// The server address is swapped only for this fetch and restored in finally, so later
		// tests reach the usual test server.
		String up = System.getProperty("monde.server");
		System.setProperty("monde.server", "http://127.0.0.1:" + spy.getAddress().getPort() + "/");
		try {
			Robolectric.buildActivity(NewsActivity.class).setup();
			TestSupport.waitFor(() -> query[0] != null);
		} finally {
			System.setProperty("monde.server", up);
			spy.stop(0);
		}
		// The query must carry the stored time as updated_at, formatted as today's date followed
		// by 00:30:00.
		assertTrue(query[0], query[0].contains("updated_at=" + TestSupport.day(0) + " 00:30:00"));
	}
}
