/*
 * Shows the pictures of one gallery from Globals.galList as a three-column grid of thumbnails. The
 * gallery index comes from the launching intent. A gallery loaded earlier is drawn at once;
 * otherwise the grid is drawn with placeholders, the image list is fetched and parsed into the
 * gallery, and its images are downloaded. When allImagiesLoaded fires, the gallery is marked
 * loaded and the grid is redrawn with a new adapter.
 */
package az.myapps.monde.gallery.detail;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AllImagiesLoaded;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDetailActivity extends BaseActivity implements AllImagiesLoaded {
	/**
	 * Stays -1 without extras; the get below then throws, which closes the screen.
	 */
	private int gallery_pos = -1;
	// Grid view
	private GridView gridView;

	// Gridview image padding
	private static final int GRID_PADDING = 5;

	private static final int NUM_OF_COLUMNS = 3;

	// Gridview column width
	private int columnWidth;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_detail);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// When extras exist but lack the key, getInt returns 0.
				gallery_pos = extras.getInt("GALLERY_POS");
			}
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/normal.ttf");
			TextView myTextView = (TextView)findViewById(R.id.gal_header);
			myTextView.setTypeface(myTypeface);
			// An invalid index throws here and is handled by the catch below.
			myTextView.setText(Globals.galList.get(gallery_pos).title);
			loadGallery(gallery_pos);
		} catch (Exception e) {
			// Any failure, including a bad index or missing font, is logged and closes the screen.
			Log.d("Monde", e.getMessage());
			finish();
		}
	}

	private void loadGallery(final int gallery_pos) {
		// A gallery that is already loaded skips the request, so reopening it makes no network
		// call.
		if (Globals.galList.get(gallery_pos).is_loaded) {
			drawGallery();
			Globals.progress.dismiss();
		} else {
			
			// Drawing first fills the grid with the images the gallery already holds, each shown
			// as the loading placeholder until its file arrives.
			drawGallery();
			RequestParams params = new RequestParams();
			int id = Globals.galList.get(gallery_pos).id;
			params.put("gallery_id", id);
			params.put("lang", "az");

			AppHttpClient.get(this, "gallery/image-list", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							try {
								// An empty array means the gallery has no images, so the toast is
								// shown and nothing is parsed.
								if (response.length() == 0) {
									Toast.makeText(
											GalleryDetailActivity.this,
											getResources().getString(R.string.gallery_load_error), 
											Toast.LENGTH_SHORT).show();
								} else {
									Globals.galList.parseGallery(gallery_pos,
											response);
									// This activity is passed as the AllImagiesLoaded callback, so
									// allImagiesLoaded runs when the downloads finish.
									Globals.galList.loadBigImages(gallery_pos, GalleryDetailActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(
										GalleryDetailActivity.this,
										getResources().getString(R.string.gallery_load_error) + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// An object reply is not an image list and is reported as a network
							// error.
							Toast.makeText(
									GalleryDetailActivity.this,
									getResources().getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Toast.makeText(
									GalleryDetailActivity.this,
									getResources().getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}
					});
		}
	}

	private void InitilizeGridLayout() {

		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING,
				getResources().getDisplayMetrics());
		int dWidth = Globals.getDisplaySize(this).x;
		// The screen width minus four paddings (both edges plus two gaps) is split three ways. For
		// example, a 1080 px screen at density 3 gives 15 px padding and (1080 - 60) / 3 = 340 px
		// columns.
		columnWidth = (int) ((dWidth - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);
		gridView.setNumColumns(NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps the computed width, so the square cells stay at columnWidth.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}

	@Override
	public void allImagiesLoaded() {
		// Marking the gallery loaded here makes the next opening skip the request.
		Globals.galList.get(gallery_pos).is_loaded = true;
		drawGallery();
	}


	private void drawGallery(){
		// The grid is looked up and laid out again on every draw, because drawGallery can run
		// before gridView has been set.
		gridView = (GridView) findViewById(R.id.grid_view);

		InitilizeGridLayout();
		// The adapter is stored on the gallery so GalleryImage can notify it as each thumbnail
		// arrives.
		Globals.galList.get(gallery_pos).adapter = new GridViewImageAdapter(GalleryDetailActivity.this,
				columnWidth, gallery_pos);

		// setting grid view adapter
		gridView.setAdapter(Globals.galList.get(gallery_pos).adapter);
	}
	public void onBack(View v) {
		finish();
	}

	@Override
	public void updateView() {
		
	}
}
