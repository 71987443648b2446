package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (not on Maven Central): the services
 * are reported available, so no error dialog is ever needed.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Activity activity) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always false, unlike the library for resolvable codes.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new Dialog(activity);
	}
}
