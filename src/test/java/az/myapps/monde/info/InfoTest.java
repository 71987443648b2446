/*
 * Robolectric tests for the info screen, which is opened from the main screen and filled with
 * contact data fetched from the test server. The data is also cached in Globals.infoTable. Taps on
 * the phone, email, web and map fields turn into the matching outgoing intents. When the server's
 * info list is empty, the screen shows an error toast and keeps the layout's default address text.
 */
package az.myapps.monde.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import az.myapps.monde.MainActivity;
import az.myapps.monde.R;
import az.myapps.monde.TestSupport;
import az.myapps.monde.utils.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Opens the info screen through MainActivity.onInfo and feeds the started intent to a fresh
	 * InfoActivity, then lets pending work settle so the fetch can begin.
	 */
	private InfoActivity open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onInfo(null);
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.settle();
		return a;
	}

	private String text(InfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsServerInfoAndStartsIntents() throws Exception {
		InfoActivity a = open();
		// The server reply arrives asynchronously, so the test waits until the address field shows
		// it before asserting.
		TestSupport.waitFor(() -> text(a, R.id.map).equals("1 Nizami str., Baku"));
		assertEquals("1 Nizami str., Baku", text(a, R.id.map));
		assertEquals("+994 12 555 00 00\n+994 50 555 00 00", text(a, R.id.phone));
		assertEquals("info@app-host.example", text(a, R.id.email));
		assertEquals("1 Nizami str., Baku", Globals.infoTable.load(a).address);

		a.findViewById(R.id.phone).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 picks the second of the two numbers, so the call intent below must carry the
		// mobile number rather than the first line.
		d.getListView().performItemClick(null, 1, 1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:+994 50 555 00 00", i.getData().toString());
		a.findViewById(R.id.email).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		// The '@' is percent-encoded in the mailto URI, and a query part follows, so only the
		// prefix is compared.
		assertTrue(i.getData().toString().startsWith("mailto:info%40app-host.example?"));
		a.findViewById(R.id.web).performClick();
		assertEquals("http://www.app-host.example", shadowOf(a).getNextStartedActivity().getData().toString());
		a.findViewById(R.id.map).performClick();
		assertEquals("geo:0,0?q=40.377, 49.848(Monde)", shadowOf(a).getNextStartedActivity().getData().toString());
	}

	@Test
	public void emptyReplyKeepsShownInfo() throws Exception {
		// Copies the server's info rows so the finally block can put them back for later tests
		// after the list is emptied here.
		List<Map<String, Object>> saved = new ArrayList<>(TestSupport.server.info);
		TestSupport.server.info.clear();
		try {
			InfoActivity a = open();
			TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(a.getString(R.string.info_load_error), ShadowToast.getTextOfLatestToast());
			// The address still equals the layout's default string, so a failed load never blanks
			// what is already shown.
			assertEquals(a.getString(R.string.address_val), text(a, R.id.map));
		} finally {
			TestSupport.server.info.addAll(saved);
		}
	}
}
