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
	public static final String BASE_URL = System.getProperty("monde.server", "http://127.0.0.1:8095/");

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setCookieStore(new org.apache.http.impl.client.BasicCookieStore());
	}

	public static void get(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, BASE_URL + path, params, handler);
	}

	public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(BASE_URL + path, params, handler);
	}

	public static void post(int timeout, String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.setTimeout(timeout);
		post(path, params, handler);
	}
}
