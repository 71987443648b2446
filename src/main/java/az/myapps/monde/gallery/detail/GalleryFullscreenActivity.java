/*
 * Shows the large images of one gallery from Globals.galList in a flipper, with previous, next and
 * back buttons. updateView rebuilds the layout and keeps the page that was on display.
 */
package az.myapps.monde.gallery.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterViewFlipper;

import az.myapps.monde.R;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

/**
 * The big images of the gallery at extra "gallery_pos", shown one at a time from the one-based
 * extra "position".
 */
public class GalleryFullscreenActivity extends BaseActivity {
	int gallery_pos;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gallery_pos = getIntent().getIntExtra("gallery_pos", 0);
		// Turned zero-based for setDisplayedChild; a missing extra gives page 0.
		position = getIntent().getIntExtra("position", 1) - 1;
		updateView();
	}

	private AdapterViewFlipper pager() {
		return (AdapterViewFlipper) findViewById(R.id.pager);
	}

	public void onPrev(View view) {
		pager().showPrevious();
	}

	public void onNext(View view) {
		pager().showNext();
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void updateView() {
		// On the first call no layout is set yet, so the pager is null and the position from the
		// intent is kept. On later calls the current page is read before setContentView replaces
		// the pager.
		if (pager() != null)
			position = pager().getDisplayedChild();
		setContentView(R.layout.activity_gallery_fullscreen);
		pager().setAdapter(new GalleryFullscreenImageAdapter(this, Globals.galList.get(gallery_pos).images));
		pager().setDisplayedChild(position);
	}
}
