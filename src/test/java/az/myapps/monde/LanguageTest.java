/*
 * Checks with Robolectric that choosing a language redraws the main screen and is remembered
 * across a fresh start. It also checks that the choice reaches screens that were stopped while
 * another screen changed it. TestSupport.choose picks a dialog row, in the order az, en, ru, tr.
 */
package az.myapps.monde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import az.myapps.monde.personal.CarierActivity;
import az.myapps.monde.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Checks a visible text and the flag, compared by the drawable resource it was created from.
	 */
	private void assertMain(MainActivity a, String news, int flag) {
		String texts = TestSupport.texts(a.getWindow().getDecorView());
		assertTrue(texts, texts.contains(news));
		ImageView f = (ImageView) a.findViewById(R.id.flag);
		assertEquals(flag, shadowOf(f.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void mainButtonSwitchesAndKeepsLanguage() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] codes = {"az", "en", "ru", "tr"};
		String[] news = {"Xəbərlər", "News", "Новости", "Haberler"};
		int[] flags = {R.drawable.flag_az, R.drawable.flag_en, R.drawable.flag_ru, R.drawable.flag_tr};
		// Row i of the language dialog matches codes[i], news[i] and flags[i].
		for (int i = 0; i < 4; i++) {
			a.onSelectLang(a.findViewById(R.id.flag));
			TestSupport.choose(i);
			assertMain(a, news[i], flags[i]);
			assertEquals(codes[i], Globals.getLang());
		}
		// After reset a new main screen must show Turkish, the last choice, so the choice has to
		// come from the saved setting.
		TestSupport.reset();
		assertMain(Robolectric.buildActivity(MainActivity.class).setup().get(), "Haberler", R.drawable.flag_tr);
	}

	@Test
	public void cabinetButtonSwitchesLanguageOfOpenScreens() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.user("lang1", 2);
		TestSupport.login(main.get(), "lang1");
		main.get().onLogin(null);
		CarierActivity c = Robolectric.buildActivity(CarierActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// Stopping main first makes its redraw depend on onResume noticing the new language.
		main.pause().stop();
		c.onClickLang(null);
		TestSupport.choose(2);
		String texts = TestSupport.texts(c.getWindow().getDecorView());
		// The cabinet is redrawn at once in Russian.
		assertTrue(texts, texts.contains("Выберите язык"));
		// On resume, main must switch to Russian too.
		main.restart().start().resume();
		assertMain(main.get(), "Новости", R.drawable.flag_ru);
	}

	@Test
	public void pagesOpenDuringSwitchAreRedrawn() throws Exception {
		TestSupport.user("lang2", 2);
		CarierActivity c = Robolectric.buildActivity(CarierActivity.class).create().get();
		TestSupport.login(c, "lang2");
		Class<?>[] pages = {AirActivity.class, SeaActivity.class, RailActivity.class, InstructionActivity.class};
		String[] headers = {"Hava daşımaları", "Морские перевозки", "Demiryolu taşımacılığı", "Instruction"};
		// Dialog rows az, ru, tr and en, matching headers.
		int[] langs = {0, 2, 3, 1};
		for (int i = 0; i < 4; i++) {
			ActivityController<? extends Activity> page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class)).setup();
			// Each page is stopped during the change and must reload its WebView in the new
			// language when resumed.
			page.pause().stop();
			c.onClickLang(null);
			TestSupport.choose(langs[i]);
			page.restart().start().resume();
			String data = shadowOf((WebView) page.get().findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
			assertTrue(data, data.contains(headers[i]));
		}
	}
}
