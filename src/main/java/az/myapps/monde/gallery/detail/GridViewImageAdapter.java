/*
 * Feeds the thumbnail grid of one gallery in Globals.galList, looking the gallery up by index on
 * every call, so a reparsed image array appears on the next refresh. Each cell is a square
 * ImageView sized to the width the activity computed, showing the small image or the loading
 * placeholder. Tapping a cell opens the fullscreen viewer for that picture. decodeFile is a
 * standalone helper that decodes a file downscaled by a power of two.
 */
package az.myapps.monde.gallery.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import az.myapps.monde.utils.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GridViewImageAdapter extends BaseAdapter {
	private Activity _activity;
	private int imageWidth;
	private int gallery_pos;

	public GridViewImageAdapter(Activity activity, int imageWidth,
			int gallery_pos) {
		this._activity = activity;
		this.imageWidth = imageWidth;
		this.gallery_pos = gallery_pos;

	}

	@Override
	public int getCount() {
		return Globals.galList.get(gallery_pos).images.length;
	}

	@Override
	public Object getItem(int position) {
		return Globals.galList.get(gallery_pos).images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(_activity);
		Bitmap mImage = Globals.galList.get(gallery_pos).images[position].getSmallImage();
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth,
				imageWidth));
			imageView.setImageBitmap(mImage);
		// image view click listener
		imageView.setOnClickListener(new OnImageClickListener(position));

		return imageView;
	}

	class OnImageClickListener implements View.OnClickListener {

		private int _postion;

		// constructor
		public OnImageClickListener(int position) {
			this._postion = position;
		}

		@Override
		public void onClick(View v) {
			// getBigImage returns the loading placeholder until the big file arrives, so this
			// check passes whenever that bitmap or the decoded file is non-null.
			if (Globals.galList.get(gallery_pos).images[_postion].getBigImage() != null) {
				Intent i = new Intent(_activity, GalleryFullscreenActivity.class);
				// The position is sent one higher than the grid index, together with the gallery
				// index.
				i.putExtra("position", _postion + 1);
				i.putExtra("gallery_pos", gallery_pos);
				_activity.startActivity(i);
			}
			
		}

	}

	/*
	 * Resizing image size
	 */
	public static Bitmap decodeFile(String filePath, int WIDTH, int HIGHT) {
		try {

			File f = new File(filePath);

			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image dimensions, with no pixels.
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			final int REQUIRED_WIDTH = WIDTH;
			final int REQUIRED_HIGHT = HIGHT;
			int scale = 1;
			// The sample size doubles while halving again still meets both targets. For example, a
			// 1600x1200 file with 300x300 required stops at scale 4, giving 400x300.
			while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
					&& o.outHeight / scale / 2 >= REQUIRED_HIGHT)
				scale *= 2;

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			try (FileInputStream in = new FileInputStream(f)) {
				return BitmapFactory.decodeStream(in, null, o2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null only when the file is missing or unreadable.
		return null;
	}

}
