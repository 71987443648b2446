/*
 * Shows a list of photo galleries, fetched from the web API and kept in the shared Globals.galList
 * so that later visits reuse it. onCreate either closes the screen when offline, starts a fetch
 * through loadGallery, or redraws the existing list. A successful fetch builds a GalleryList,
 * draws it with drawList, dismisses the shared progress dialog and then starts image loading with
 * this activity as the callback. GalleryList reports back through allImagiesLoaded, which redraws
 * the rows. Tapping a row opens the detail screen with that row's position.
 */
package az.myapps.monde.gallery.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.gallery.detail.GalleryDetailActivity;
import az.myapps.monde.utils.AllImagiesLoaded;
import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class GalleryActivity extends BaseActivity implements AllImagiesLoaded{
	ListView list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gallery);
		// Without a connection the screen closes at once, so nothing below runs offline.
		if (!Globals.isNetworkConnected(this)){
			this.finish();
		} else if (Globals.galList == null || Globals.galList.size() == 0) {
			// Reached only when galList is null or empty; a list kept from an earlier visit goes
			// to allImagiesLoaded instead, which redraws it without a new request.
			this.loadGallery();
		} else {this.allImagiesLoaded();}
	}

	private void loadGallery() {
		Globals.showProgress(this);
		// The loading bitmap is decoded once and kept in Globals for every later use.
		if (Globals.bitmapLoading == null)
			Globals.bitmapLoading = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_loading);
		Date updated_at = null;
		// With a known update time, the list loaded from galsTable is shown at once and only
		// galleries changed since that time are requested; otherwise the full list is fetched.
		if (updated_at != null) {
			Globals.galList = Globals.galsTable.load(this, this);
			this.drawList();
			Globals.progress.dismiss();
			if (Globals.isNetworkConnected(this)) {
				Globals.galList.loadImages(this);
			}
			this.updateGalsFromWeb(updated_at);
		} else { //load from web
			this.loadGalsFromWeb();
			ApisTable.setApiNow("gallery/list", this);
		}
	}

	private void loadGalsFromWeb() {
		// Requests the first page of 15 galleries, starting at offset 0, for language "az".
		RequestParams params = new RequestParams();
		params.put("offset", "0");
		params.put("limit", "15");
		params.put("lang", "az");
		AppHttpClient.get(this, "gallery/list", params, new JsonHttpResponseHandler() {

			// A JSON object instead of an array goes to the object overload of onRequestOK, which
			// reports a network error.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				GalleryActivity.this.onRequestOK(response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				GalleryActivity.this.onRequestOK(response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		        // Each failure path shows the network-error toast and hides the progress dialog
		        // before the library's default handling runs.
		        GalleryActivity.this.onRequestFail(responseString);
		    	super.onFailure(statusCode, headers, responseString, throwable);
		    }
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		        GalleryActivity.this.onRequestFail("");
		    	super.onFailure(statusCode, headers, throwable, errorResponse);
		    }



	    });

	}


    private void updateGalsFromWeb(Date updated_at) {
    	RequestParams params = new RequestParams();
		params.put("offset", "0");
		params.put("limit", "15");
		params.put("lang", "az");
		// The cut-off is sent as year-month-day with 24-hour time, formatted in the device's
		// default time zone.
		params.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(updated_at));
		AppHttpClient.get(this, "gallery/update", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				GalleryActivity.this.onRequestOK(response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				// Only an array response is merged into the list; an object goes to onRequestOK
				// and shows the network error.
				GalleryActivity.this.onUpdateRequestOK(response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		        GalleryActivity.this.onRequestFail(responseString);
		    	super.onFailure(statusCode, headers, responseString, throwable);
		    }



	    });

	}

	private void onRequestOK(JSONObject response) {
		// An object body is not a gallery list, so it is handled as a failed request.
		this.onRequestFail("");
	}

	private void onRequestOK(JSONArray response) {
		try {
			// An empty array counts as a load error: a toast is shown and the dialog closes
			// without building a list.
			if (response.length()==0){
				Toast.makeText(this, "Gallery list load error.", Toast.LENGTH_SHORT).show();
				Globals.dismisProgress();
			} else{
				// The new list replaces the shared one and is drawn before its images start
				// loading; GalleryList.done then refreshes the adapter as each image finishes.
				Globals.galList = new GalleryList(this,response);
				this.drawList();
				Globals.progress.dismiss();
				Globals.galList.loadImages(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, this.getResources().getString(R.string.gallery_load_error)+ e.getMessage(), Toast.LENGTH_SHORT).show();
			Globals.dismisProgress();
		}
	}

	private void onUpdateRequestOK(JSONArray response) {
		try {
			// An empty update means nothing changed, so the list stays as drawn.
			if (response.length()!=0){
				Globals.galList.parseUpdate(response);
				this.drawList();
				Globals.progress.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, this.getResources().getString(R.string.gallery_load_error)+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void onRequestFail(String responseString) {
    	Toast.makeText(this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    	Globals.dismisProgress();
	}

	private void drawList() {
		// Each call rebuilds the adapter from the current list, because the adapter's row count is
		// fixed when it is created; storing it on galList lets GalleryList.done notify it.
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/normal.ttf");
		Globals.galList.adapter = new GalleryAdapter(this, Globals.galList, myTypeface);
		this.list = (ListView) findViewById(R.id.gallery);
		list.setAdapter(Globals.galList.adapter);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getBaseContext(),GalleryDetailActivity.class);
				// The position indexes Globals.galList, since the adapter holds the same galleries
				// in the same order.
				intent.putExtra("GALLERY_POS", position);
				startActivity(intent);
			}
		});
		Globals.galList.adapter.notifyDataSetChanged();
	}

	@Override
	public void updateView() {

	}

	@Override
	public void allImagiesLoaded() {
		this.drawList();
		Globals.progress.dismiss();
	}


	public void onBack(View v){
		this.finish();
	}

}
