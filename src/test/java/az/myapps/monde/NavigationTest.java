/*
 * Drives the app's screens under Robolectric and checks which screen each button starts by reading
 * the next started intent. It also checks the markup of the HTML pages, and that the video address
 * points at the test server and serves bytes. Further checks cover the eight-button bottom bar on
 * every one of the SCREENS, and that chat first logs in with saved credentials. The user type then
 * decides which chat screen opens.
 */
package az.myapps.monde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatRoomsActivity;
import az.myapps.monde.gallery.list.GalleryActivity;
import az.myapps.monde.info.InfoActivity;
import az.myapps.monde.login.LoginActivity;
import az.myapps.monde.news.NewsActivity;
import az.myapps.monde.search.CarSearchActivity;
import az.myapps.monde.search.GoodsSearchActivity;
import az.myapps.monde.utils.Globals;
import az.myapps.monde.video.VideoActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Screens with the bottom bar. Their order lines up with help in bottomBarOpensScreens and
	 * with s == 0 in the chat test.
	 */
	private static final Class<?>[] SCREENS = {MondeActivity.class, OtherActivity.class, HelpActivity.class,
			AboutActivity.class, InfoActivity.class};

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private static Activity start(Class<?> c, Intent i) {
		// Runs create, start and resume, passing the intent the previous screen started when one
		// is given.
		return Robolectric.buildActivity(c.asSubclass(Activity.class), i).setup().get();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Takes the intent off the queue, so each button's check sees only its own start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** What the page's WebView shows: data loaded without a base address is read as a URL, cut at its first '#'. */
	private static String shown(Activity a) {
		ShadowWebView w = shadowOf((WebView) a.findViewById(R.id.web));
		return w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data : w.getLastLoadData().data.split("#")[0];
	}

	private static void page(Activity a, int header) {
		String data = shown(a);
		assertTrue(data, data.contains(a.getString(header)));
	}

	@Test
	public void pagesShowTheirWholeMarkup() {
		for (Class<?> c : new Class<?>[] {AboutActivity.class, InstructionActivity.class, AirActivity.class, SeaActivity.class, RailActivity.class}) {
			String data = shown(start(c, null));
			// Each page must carry its black text style and end with the closing tags, so none of
			// the markup is cut off.
			assertTrue(data, data.contains("color:#000000") && data.endsWith("</body></html>"));
		}
	}

	@Test
	public void hubPagesOpen() throws Exception {
		MondeActivity monde = (MondeActivity) start(MondeActivity.class, null);
		monde.onNews(null);
		next(monde, NewsActivity.class);
		monde.onGallery(null);
		next(monde, GalleryActivity.class);
		monde.onVideo(null);
		Activity video = start(VideoActivity.class, next(monde, VideoActivity.class));
		String url = shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString();
		// The base address is the test server, so the URL is that base plus the video path.
		assertEquals("http://127.0.0.1:" + TestSupport.server.port + "/video/monde.mp4", url);
		// Opening the URL proves the server really serves the file.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		monde.onActivityCarTypes(null);
		Activity types = start(CarTypesActivity.class, next(monde, CarTypesActivity.class));
		assertTrue(TestSupport.texts(types.findViewById(android.R.id.content)).contains(types.getString(R.string.car_types_text)));
		// Back finishes the hub screen.
		monde.onBack(null);
		assertTrue(monde.isFinishing());
		OtherActivity other = (OtherActivity) start(OtherActivity.class, null);
		other.onAir(null);
		page(start(AirActivity.class, next(other, AirActivity.class)), R.string.air_page_header);
		other.onSea(null);
		page(start(SeaActivity.class, next(other, SeaActivity.class)), R.string.sea_page_header);
		other.onRail(null);
		page(start(RailActivity.class, next(other, RailActivity.class)), R.string.rail_page_header);
		HelpActivity help = (HelpActivity) start(HelpActivity.class, null);
		help.onCarTypes(null);
		next(help, CarTypesActivity.class);
		help.onHelp(null);
		page(start(InstructionActivity.class, next(help, InstructionActivity.class)), R.string.instruction);
		page(start(AboutActivity.class, null), R.string.about);
	}

	@Test
	public void bottomBarOpensScreens() throws Exception {
		// The third bar button's target for each screen: About from Monde, Help from Other,
		// Instruction from Help, and About from About and from Info.
		Class<?>[] help = {AboutActivity.class, HelpActivity.class, InstructionActivity.class, AboutActivity.class, AboutActivity.class};
		for (int s = 0; s < SCREENS.length; s++) {
			Activity a = start(SCREENS[s], null);
			ViewGroup bar = (ViewGroup) a.findViewById(R.id.menu);
			// Buttons 4 and 7 are both expected to open the login screen here.
			Class<?>[] targets = {InfoActivity.class, MondeActivity.class, help[s], OtherActivity.class, LoginActivity.class,
					GoodsSearchActivity.class, CarSearchActivity.class, LoginActivity.class};
			for (int b = 0; b < targets.length; b++) {
				bar.getChildAt(b).performClick();
				next(a, targets[b]);
			}
		}
	}

	@Test
	public void chatLogsInWithSavedCredentialsFirst() throws Exception {
		TestSupport.user("nav1", 2);
		TestSupport.user("nav2", 3);
		for (int s = 0; s < SCREENS.length; s++) {
			Activity a = start(SCREENS[s], null);
			// Logged out on every screen, so the saved login is used each time.
			Globals.muser_id = -1;
			// Monde uses the type 3 user, expected in the room list; the other screens use the
			// type 2 user, expected in a chat.
			Globals.savePrefString(a, "login", s == 0 ? "nav2" : "nav1");
			Globals.savePrefString(a, "pass", "secret1");
			((ViewGroup) a.findViewById(R.id.menu)).getChildAt(7).performClick();
			// The login is a server call, so the test waits for the start.
			TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			next(a, s == 0 ? ChatRoomsActivity.class : ChatActivity.class);
			// The user type set by the login decides the screen.
			assertEquals(s == 0 ? 3 : 2, Globals.muser_type);
		}
	}
}
