/*
 * Decodes the image behind a content uri at a power-of-two reduced size in two passes. The first
 * pass reads only the dimensions, and the second decodes the pixels with the sample size chosen
 * from them.
 */
package az.myapps.monde;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A small preview of a photo: the image at the uri decoded at a reduced size.
 */
public class GetImageThumbnail {
	static final int THUMBNAIL_SIZE = 200;

	public Bitmap getThumbnail(Uri uri, Context context) throws FileNotFoundException, IOException {
		InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, bounds);
		input.close();
		int scale = 1;
		// Doubles scale while halving once more would still leave the longer side at least
		// THUMBNAIL_SIZE. For a 1000x800 image, 500 and 250 pass and 125 fails, so scale 4 gives
		// about 250x200.
		while (Math.max(bounds.outWidth, bounds.outHeight) / scale / 2 >= THUMBNAIL_SIZE)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		// The bounds pass used up the first stream, so a fresh one is opened for the real decode.
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}
}
