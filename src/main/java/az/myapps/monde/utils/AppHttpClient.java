package az.myapps.monde.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared client for every server call, so the session cookie of a login is kept; each path is
 * resolved against one base address, the setting "monde.server".
 */
public class AppHttpClient {
	/** The base address, read when it is used, so that a setting made after the start counts. */
	public static String baseUrl() {
		// Used only when the setting is missing; the path is joined by plain concatenation, so the
		// base ends in "/".
		return System.getProperty("monde.server", "http://127.0.0.1:8095/");
	}

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// The cookie store is kept in memory only, so a login's session lasts as long as the
		// process.
		client.setCookieStore(new org.apache.http.impl.client.BasicCookieStore());
	}

	public static void get(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, baseUrl() + path, params, handler);
	}

	public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(baseUrl() + path, params, handler);
	}

	public static void post(int timeout, String path, RequestParams params, AsyncHttpResponseHandler handler) {
		// The timeout is set on the shared client, so it also applies to every later call, gets
		// included.
		client.setTimeout(timeout);
		post(path, params, handler);
	}
}
