package az.myapps.monde.utils;

import az.myapps.monde.TestSupport;

/**
 * The app's Application as Robolectric starts it for each test (it takes the "Test" class of the
 * manifest's application when there is one): the app state of an earlier test is cleared and the
 * stand-in server runs before the app's own start.
 */
public class TestBaseApplication extends BaseApplication {
	@Override
	public void onCreate() {
		// Runs before super.onCreate() so the app starts with no state left by an earlier test.
		TestSupport.clear();
		super.onCreate();
	}
}
