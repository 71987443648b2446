package az.myapps.monde.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import az.myapps.monde.MainActivity;
import az.myapps.monde.MondeActivity;
import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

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
		assertEquals(2, Globals.newsTable.load(a).size());

		Map<String, Object> n = TestSupport.server.news.get(3);
		n.put("title", "Customs today");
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
			assertTrue(TestSupport.texts(list2).startsWith("Road works\nDetour.\nCustoms today\n"));
			assertEquals(3, list2.getCount());
			assertEquals("Customs today", Globals.newsTable.load(b).get(0).title);
			list2.performItemClick(list2.getChildAt(1), 1, 1);
			Intent i = shadowOf(b).getNextStartedActivity();
			assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(1, i.getIntExtra("NEWS_ID", -1));
			NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
			String page = shadowOf((WebView) d.findViewById(R.id.newsDetailWebView)).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains("Customs today</h2>"));
			assertTrue(page, page.contains("src='http://127.0.0.1:" + TestSupport.server.port + "/img/news/big/n2.png'"));
			TestSupport.waitFor(() -> Globals.newsList.get(1).imgBitmap != Globals.bitmapLoading);
			assertEquals(64, Globals.newsList.get(1).imgBitmap.getWidth());
		} finally {
			n.put("title", "Customs");
			n.put("updated_at", "2024-01-01 00:00:00");
			TestSupport.server.news.remove(added);
		}
	}
}
