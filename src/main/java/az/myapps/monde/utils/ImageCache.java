package az.myapps.monde.utils;

import android.content.Context;
import android.graphics.Bitmap;

import az.myapps.monde.gallery.detail.GridViewImageAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

/**
 * Server images kept as files in the app's cache folder, fetched once.
 */
public class ImageCache {

	private static File file(String folder, String name, Context context) {
		return new File(new File(context.getCacheDir(), folder), name);
	}

	/**
	 * Fetches path from the server unless the file is cached, then reports type with error 0, or 1
	 * when it could not be had.
	 */
	public void saveImage(String folder, String name, String path, Context context, final OneImageLoaded listener, final int type) {
		final File f = file(folder, name, context);
		// Any existing file counts as cached and is never fetched again.
		if (f.exists()) {
			// Here the listener is called at once, otherwise later from the reply, so callers must
			// handle both.
			listener.oneImageLoaded(type, 0);
			return;
		}
		AppHttpClient.get(context, path, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					// The folder may not exist yet. If it cannot be made, opening the file fails
					// and error 1 is reported.
					f.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(f);
					out.write(body);
					out.close();
					listener.oneImageLoaded(type, 0);
				} catch (Exception e) {
					// Any failure while writing reports error 1 with the same type.
					listener.oneImageLoaded(type, 1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				listener.oneImageLoaded(type, 1);
			}
		});
	}

	public static Bitmap getImage(String folder, String name, Context context, int w, int h) {
		return GridViewImageAdapter.decodeFile(file(folder, name, context).getPath(), w, h);
	}
}
