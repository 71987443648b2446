package az.myapps.monde;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.monde.login.LoginActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.personal.CarierActivity;
import az.myapps.monde.utils.Globals;
import az.myapps.stub.StubServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stand-in server, a clean app state, logins and looper idling. */
public final class TestSupport {
	/**
	 * Port 0 lets the system pick a free port. The real one is read back from server.port.
	 */
	public static final StubServer server = StubServer.start(0);

	static {
		// This is set once when the class loads. failing() appends a path to this value for a
		// while and then restores it.
		System.setProperty("monde.server", "http://127.0.0.1:" + server.port + "/");
	}

	/** A new start of the app: a clean app state (see clear), then the Application's own start. */
	public static void reset() throws Exception {
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Forgets the logged-in user, the loaded lists and the cache tables of an earlier test. */
	public static void clear() {
		try {
			for (Field f : Globals.class.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only mutable statics are reset. Final fields are constants and cannot be set
				// this way.
				if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
				f.setAccessible(true);
				// muser_type goes to 0 and every other int to -1, so a later "muser_id >= 0" means
				// a login has happened since. muser_ strings become "", and everything else
				// becomes null, including the lists, the caches and the progress dialog.
				if (f.getType() == int.class) f.setInt(null, f.getName().equals("muser_type") ? 0 : -1);
				else f.set(null, f.getType() == String.class && f.getName().startsWith("muser_") ? "" : null);
			}
		} catch (IllegalAccessException e) {
			// Reflection errors are rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until the condition holds (server replies arrive on it), 10 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms cap the wait at 10 s. A timeout does not fail here, so callers must
		// assert the outcome themselves.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs whatever was posted after the condition last became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the calls under way finish. */
	public static void settle() throws InterruptedException {
		// This waits a fixed 15 × 20 ms, about 300 ms, with no condition. It is for cases where
		// nothing observable changes.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A call that failing runs. */
	public interface Step {
		void run() throws Exception;
	}

	/** Whether the shared progress dialog is closed or was never opened. */
	public static boolean closed() {
		return Globals.progress == null || !Globals.progress.isShowing();
	}

	/** Runs each step with the server address ending in path ("down/": every call fails), then checks that the progress closed. */
	public static void failing(String path, Step... steps) throws Exception {
		// The old address is restored in finally, so the changed path never leaks into later
		// tests, even when a step throws.
		String up = System.getProperty("monde.server");
		System.setProperty("monde.server", up + path);
		try {
			for (Step s : steps) {
				s.run();
				// waitFor never fails on its own, so the assert below is what reports a progress
				// dialog still showing.
				waitFor(TestSupport::closed);
				Assert.assertTrue(closed());
			}
		} finally {
			System.setProperty("monde.server", up);
		}
	}

	/** A user of the server with that login, password "secret1" and type; returns its id. */
	public static synchronized int user(String login, int type) {
		Map<String, Object> u = new HashMap<>();
		int id = server.users.size() + 100;
		u.put("id", id);
		u.put("login", login);
		u.put("pass", "secret1");
		u.put("type", type);
		u.put("active", 1);
		u.put("name", "Name " + login);
		u.put("surname", "Surname");
		u.put("email", login + "@mail.example");
		u.put("tel", "+994 50 000 00 00");
		server.users.add(u);
		return id;
	}

	/** A goods row of that user on the server: Baku to Ankara by tent truck, 2031-05-01 to 2031-05-03; returns its id. */
	public static synchronized int good(int muserId, String name, int status) {
		// The next id is the highest id plus 1, or 1 on an empty list. Every id must be an Integer
		// for the cast.
		int id = server.goods.stream().mapToInt(g -> (Integer) g.get("id")).max().orElse(0) + 1;
		// Keys and values alternate in this array, so its length must stay even.
		Object[] kv = {"id", id, "muser_id", muserId, "name", name, "goods_status_id", status, "city_from_id", 1, "city_to_id", 3,
				"car_type_id", 1, "length", "4", "height", "2", "width", "3", "volumn", "24", "mass", "700", "palett", "Y",
				"date_from", "2031-05-01", "date_to", "2031-05-03", "address", "Port 7", "comments", "Dry"};
		Map<String, Object> g = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) g.put((String) kv[i], kv[i + 1]);
		server.goods.add(g);
		return id;
	}

	/** Logs in through the app's own login call, as a screen does. */
	public static void login(Activity activity, String login) throws InterruptedException {
		// The listener does nothing. Success is seen through Globals.muser_id, which clear()
		// leaves at -1.
		LoginRequests.login(activity, login, "secret1", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		waitFor(() -> Globals.muser_id >= 0);
	}

	/** Every text the view tree shows, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// An invisible or gone view yields nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/** Logs a new user of that type in through the login screen and opens the cabinet it starts. */
	public static CarierActivity cabinet(String login, int type) throws InterruptedException {
		user(login, type);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login)).setText(login);
		((EditText) a.findViewById(R.id.pass)).setText("secret1");
		a.onLogin(null);
		waitFor(() -> Globals.muser_id >= 0);
		// Asserts inside next() that the login screen went on to CarierActivity.
		return next(a, CarierActivity.class).get();
	}

	/** Starts the screen that the activity asked for last. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// Robolectric takes the intent off the started-activity queue, so each call returns the
		// one after.
		Intent i = shadowOf(from).getNextStartedActivity();
		Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Every text the latest dialog shows, "" before any. */
	public static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	/** Taps a row of the latest list dialog, or else its button of that index. */
	public static void choose(int i) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.list);
		if (lv != null) lv.performItemClick(null, i, i);
		else ((ViewGroup) d.findViewById(R.id.root)).getChildAt(2 + i).performClick();
	}

	/** Taps the row with that text in the open list dialog. */
	public static void choose(String item) {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Items must be strings to compare equal. Every matching row gets tapped.
		for (int i = 0; i < lv.getCount(); i++)
			if (item.equals(lv.getItemAtPosition(i))) lv.performItemClick(null, i, i);
	}

	/** Taps the button with that caption in the open button dialog. */
	public static void press(int caption) {
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) d.findViewById(R.id.root);
		for (int i = 0; i < root.getChildCount(); i++)
			if (((TextView) root.getChildAt(i)).getText().toString().equals(d.getContext().getString(caption)))
				root.getChildAt(i).performClick();
	}

	/** Taps a day (month 1-12) in the open calendar dialog, then OK. */
	public static void pickDay(int y, int m, int d) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		CalendarView cal = (CalendarView) dialog.findViewById(R.id.cal);
		// A day tap cannot be driven through the view here. The listener is read from the private
		// delegate fields, so these names follow the platform's CalendarView internals.
		CalendarView.OnDateChangeListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(cal, "mDelegate"), "mOnDateChangeListener");
		// CalendarView months run 0-11, so May (5) is passed as 4.
		l.onSelectedDayChange(cal, y, m - 1, d);
		dialog.findViewById(R.id.bOK).performClick();
	}

	/** Picks the day so many days from today in the open calendar dialog, then OK. */
	public static void pickDate(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year: 30 December plus 5 days is 4 January.
		c.add(Calendar.DATE, days);
		// MONTH is 0-based, and the +1 turns it into the 1-12 that pickDay expects.
		pickDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** A car of the user on the server; returns its id. */
	public static int car(int muser_id, String name, int type_id) {
		synchronized (server) {
			int id = server.cars.stream().mapToInt(c -> (Integer) c.get("id")).max().orElse(0) + 1;
			// Map.of is immutable, so the row is copied into a HashMap to stay changeable on the
			// server.
			server.cars.add(new HashMap<>(Map.of("id", id, "muser_id", muser_id, "name", name, "type_id", type_id)));
			return id;
		}
	}

	/** A status of the car on the server, its dates in days from today; city_to_id 0 is none. */
	public static Map<String, Object> status(int car_id, int status_id, int city_id, int city_to_id, int from, int till) {
		Map<String, Object> s = new HashMap<>(Map.of("car_id", car_id, "status_id", status_id, "city_id", city_id,
				"date_from", day(from), "date_to", day(till)));
		// With no destination the key is left out rather than stored as 0.
		if (city_to_id > 0) s.put("city_to_id", city_to_id);
		synchronized (server) {
			server.carStatuses.add(s);
		}
		return s;
	}

	/** The day so many days from today as yyyy-MM-dd. */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return Globals.getUnFormatedDate(c.getTime());
	}
}
