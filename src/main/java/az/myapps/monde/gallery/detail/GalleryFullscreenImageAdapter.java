/*
 * Serves the images of one gallery to an AdapterViewFlipper, each as a new ImageView scaled to fit
 * inside the page.
 */
package az.myapps.monde.gallery.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The big images of one gallery, one full-screen page each.
 */
public class GalleryFullscreenImageAdapter extends BaseAdapter {
	private final Activity activity;
	private final GalleryImage[] images;

	public GalleryFullscreenImageAdapter(Activity activity, GalleryImage[] images) {
		this.activity = activity;
		this.images = images;
		// Each image keeps a reference to this adapter, and a later adapter built over the same
		// images takes that reference over.
		for (GalleryImage image : images)
			image.fullscreenAdapter = this;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Nothing is reused, so the big image is fetched again on every call.
		imageView.setImageBitmap(images[position].getBigImage());
		return imageView;
	}
}
