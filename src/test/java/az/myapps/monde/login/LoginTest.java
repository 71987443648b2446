/*
 * Robolectric tests for signing in and for the personal cabinet. Login is checked against an
 * unknown user, a wrong password, a network failure and finally a success with "remember me",
 * which stores the login so a fresh LoginActivity signs in by itself. Further tests cover password
 * recovery messages and how a list dialog shows its message. The cabinet tests cover which buttons
 * each user type sees, where each button leads, and how logout clears the stored login only when
 * confirmed.
 */
package az.myapps.monde.login;

import static az.myapps.monde.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import az.myapps.monde.MainActivity;
import az.myapps.monde.R;
import az.myapps.monde.personal.*;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * Clears earlier toasts first, so the wait ends only on a toast raised by this action and not
	 * on one left over from a previous step.
	 */
	private static String toastAfter(Runnable action) throws InterruptedException {
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginChecksPasswordAndRemembersIt() throws Exception {
		// The test below signs this account in successfully only with "secret1", so "secret2"
		// serves as the wrong password.
		user("lg_user", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onLogin(null);
		LoginActivity a = next(main, LoginActivity.class).get();
		EditText login = (EditText) a.findViewById(R.id.login), pass = (EditText) a.findViewById(R.id.pass);
		login.setText("lg_nobody");
		pass.setText("secret1");
		assertEquals(a.getString(R.string.wrong_login_error), toastAfter(() -> a.onLogin(null)));
		login.setText("lg_user");
		pass.setText("secret2");
		assertEquals(a.getString(R.string.wrong_password_error), toastAfter(() -> a.onLogin(null)));
		// A refused login leaves muser_id at -1, the not-signed-in value that logout also restores
		// below.
		assertEquals(-1, Globals.muser_id);
		// The same valid-looking attempt, made while the server is put into failure by failing,
		// must yield the network error instead of a login error.
		failing("down/", () -> assertEquals(a.getString(R.string.network_error), toastAfter(() -> a.onLogin(null))));

		pass.setText("secret1");
		((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(true);
		a.onLogin(null);
		waitFor(() -> Globals.muser_id >= 0);
		next(a, CarierActivity.class);
		assertEquals("lg_user", Globals.getPrefString(a, LoginRequests.PREF_LOGIN));

		// After reset, a LoginActivity built directly with no button press still reaches muser_id
		// >= 0 and opens the cabinet, using the login saved above.
		reset();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> Globals.muser_id >= 0);
		assertEquals("lg_user", Globals.muser_login);
		next(again, CarierActivity.class);
	}

	@Test
	public void listDialogShowsItsMessage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A dialog built with a string-array list must still show its message text alongside the
		// list.
		CustomDialog.show(0, R.string.warning, R.string.not_active, R.array.languages, null, main);
		assertTrue(dialog().contains(main.getString(R.string.not_active)));
	}

	@Test
	public void passwordRecovery() throws Exception {
		user("rc_user", 2);
		// Each pair of login and email is checked against the message at the same index: both
		// empty, an unknown login, and an unknown email.
		String[][] cases = {{"", ""}, {"rc_nobody", ""}, {"", "nobody@mail.example"}};
		int[] messages = {R.string.login_mail_missing_error, R.string.login_not_found, R.string.email_not_found};
		for (int i = 0; i < cases.length; i++) {
			PasswordRecoveryActivity a = Robolectric.buildActivity(PasswordRecoveryActivity.class).setup().get();
			((EditText) a.findViewById(R.id.login)).setText(cases[i][0]);
			((EditText) a.findViewById(R.id.email)).setText(cases[i][1]);
			assertEquals(a.getString(messages[i]), toastAfter(() -> a.onRecover(null)));
		}
		// A known email alone is enough. Confirming the success dialog with choose(0) finishes the
		// recovery screen.
		PasswordRecoveryActivity a = Robolectric.buildActivity(PasswordRecoveryActivity.class).setup().get();
		((EditText) a.findViewById(R.id.email)).setText("rc_user@mail.example");
		a.onRecover(null);
		waitFor(() -> dialog().contains(a.getString(R.string.recovery_ok)));
		assertTrue(dialog().contains(a.getString(R.string.recovery_ok)));
		choose(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cabinetButtonsByUserTypeAndLogout() throws Exception {
		// A type 1 account gets the three car buttons hidden, and a type 2 account, checked after
		// reset, gets them shown.
		CarierActivity owner = cabinet("cb_owner", 1);
		for (int id : new int[] {R.id.scheCar, R.id.manageCars, R.id.carsHistory})
			assertEquals(View.GONE, owner.findViewById(id).getVisibility());
		reset();
		CarierActivity c = cabinet("cb_carrier", 2);
		for (int id : new int[] {R.id.scheCar, R.id.manageCars, R.id.carsHistory})
			assertEquals(View.VISIBLE, c.findViewById(id).getVisibility());
		// The order matches the children of the container holding scheCar, so child i must start
		// screens[i]. A reordered layout would break this mapping.
		Class<?>[] screens = {AddCarStatusActivity.class, ManageCarsActivity.class, CarsHistoryActivity.class,
				AddGoodsStatusActivity.class, ManageGoodsActivity.class, GoodsHistoryActivity.class, RegistrationActivity.class};
		ViewGroup buttons = (ViewGroup) c.findViewById(R.id.scheCar).getParent();
		for (int i = 0; i < screens.length; i++) {
			buttons.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		}

		// Stores a login so the two logout paths below can show whether it survives.
		Globals.savePrefString(c, LoginRequests.PREF_LOGIN, "cb_carrier");
		c.onLogout(null);
		assertTrue(dialog().contains(c.getString(R.string.logout_confirm)));
		// Declining with choose(1) keeps the stored login and the session.
		choose(1);
		assertEquals("cb_carrier", Globals.getPrefString(c, LoginRequests.PREF_LOGIN));
		c.onLogout(null);
		// Confirming clears the stored login to an empty string, resets muser_id to -1 and returns
		// to the login screen.
		choose(0);
		assertEquals("", Globals.getPrefString(c, LoginRequests.PREF_LOGIN));
		assertEquals(-1, Globals.muser_id);
		next(c, LoginActivity.class);
	}
}
