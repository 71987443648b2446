/*
 * Starts the main screen under Robolectric and checks that it shows the news label and, with no
 * language chosen, the English flag.
 */
package az.myapps.monde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void startShowsButtonsAndLanguageFlag() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String texts = TestSupport.texts(activity.getWindow().getDecorView());
		assertTrue(texts, texts.contains(activity.getString(R.string.news_label)));
		ImageView flag = (ImageView) activity.findViewById(R.id.flag);
		// With nothing saved, getLang falls back to the device language or to en, so flag_en is
		// expected here.
		assertEquals(R.drawable.flag_en, shadowOf(flag.getDrawable()).getCreatedFromResId());
	}
}
