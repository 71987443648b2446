package az.myapps.monde.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application; gives code without a screen at hand the app's context.
 */
public class BaseApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
