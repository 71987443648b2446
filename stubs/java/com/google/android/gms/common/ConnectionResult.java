package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (not on Maven Central): only the code the
 * app reads.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
