package az.myapps.monde.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application; gives code without a screen at hand the app's context, and starts the
 * dictionary's refresh so that screens opened later read the full dictionary.
 */
public class BaseApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the dictionary starts, since getLang() without a context reads it.
		context = getApplicationContext();
		Globals.getDict(this);
	}

	public static Context getAppContext() {
		// Null until onCreate has run.
		return context;
	}
}
