/*
 * Shows the news list and picks its source in this order: the list already in memory for the same
 * language, then the SQLite cache followed by an incremental "news/update" request, then a full
 * "news/list" request when ApisTable has no timestamp for this language. Each source ends in
 * drawList, which rebuilds the adapter from Globals.newsList. Most paths then call loadImages,
 * whose completion callback allImagiesLoaded redraws the rows with their fetched bitmaps.
 * Globals.newsList and Globals.progress are shared with the detail screen and the list model, so
 * loadNews must show the progress dialog before any path dismisses it.
 */
package az.myapps.monde.news;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AllImagiesLoaded;
import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity  extends BaseActivity implements AllImagiesLoaded {
	ListView list;
	/**
	 * Language the in-memory list was built for. It starts null, so a fresh activity never takes
	 * the in-memory branch; only a later updateView can reuse the list.
	 */
	String list_lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		loadNews();
	}
	private void loadNews() {	
		Globals.showProgress(this);
		// The placeholder must exist before any OneNews is built, because each new item takes it
		// as its starting image.
		if(Globals.bitmapLoading == null){
			Globals.bitmapLoading = BitmapFactory.decodeResource(getResources(), R.drawable.image_loading);
		}
		// list_lang is null in a new instance, so this branch is taken only when updateView calls
		// loadNews again on the same activity and the language is unchanged.
		if(Globals.newsList != null && Globals.newsList.size() > 0 && Globals.getLang(this).equals(list_lang)){
			drawList();
			Globals.progress.dismiss();
		}
		else{
			// A non-null date means a full list for this language was fetched before and its rows
			// are in the cache.
			Date updated_at = ApisTable.getApi("news/list", Globals.getLang(this));
			if(updated_at != null){
				if(Globals.newsTable == null){
					Log.d("Monde", "Globals.newsTable is null");
				}
				if(Globals.newsTable == null){
					Globals.newsTable = new NewsTable(this);
				}
				// The cached list is drawn at once and then refreshed by updateListFromWeb, so the
				// user sees the old items while changes are fetched.
				Globals.newsList = Globals.newsTable.load(this);
				Globals.newsList.style = "1";
				Globals.newsList.context = this;
				drawList();
				Globals.progress.dismiss();
				// Images are requested only when online; offline, items keep the loading
				// placeholder.
				if(Globals.isNetworkConnected(this)){
					Globals.newsList.loadImages(this);
				}
				updateListFromWeb(updated_at);
			}
			else{
				loadListFromWeb();
			}
			// Recorded even though the web requests may still be pending, so the next loadNews
			// compares against this language.
			list_lang = Globals.getLang(this);
		}
	}
	private void updateListFromWeb(Date updated_at) {
		RequestParams params = new RequestParams();
    	params.put("style", "1");
    	params.put("offset", "0");
    	params.put("limit", "15");
    	params.put("lang", Globals.getLang(this));
    	// Locale.US keeps the digits ASCII whatever the device locale, so the server always gets
    	// the fixed "yyyy-MM-dd HH:mm:ss" form.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    	params.put("updated_at", dateFormat.format(updated_at));
		// Object replies carry the changed items; an array reply goes to onRequestOK(JSONArray),
		// which reports it as a network error.
		AppHttpClient.get(this, "news/update", params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        onUpdateRequestOK(response);
		    }
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		        onRequestOK(response);
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onRequestFail(responseString);
		        super.onFailure(statusCode, headers, responseString, throwable);
		    }
		});
	}
	/**
	 * A missing "status" counts as success. A "total" of 0 means nothing changed since updated_at,
	 * so the cached list drawn earlier stays; otherwise the changes are merged, the list is
	 * redrawn and images are fetched again. A missing "total" throws JSONException, which shows
	 * the error toast with the parser's message.
	 */
	private void onUpdateRequestOK(JSONObject response) {
    	try {
    		String status = "";
    		if(!response.isNull("status")){
    			status = response.getString("status");
    		}
    		if(status.equals("error")){
    			Toast.makeText(this, getResources().getString(R.string.news_load_error), Toast.LENGTH_SHORT).show();
			}
			else {
				int total = response.getInt("total");
				if(total != 0 ){
					Globals.newsList.update(response);
					drawList();
					Globals.progress.dismiss();
					Globals.newsList.loadImages(this);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, 
					getResources().getString(R.string.news_load_error) + 
					e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fetches the first 15 items from offset 0. Unlike the update request, it also handles the
	 * library's JSON failure with an error object, and both failures end in onRequestFail.
	 */
	private void loadListFromWeb() {
		RequestParams params = new RequestParams();
    	params.put("style", "1");
    	params.put("offset", "0");
    	params.put("limit", "15");
    	params.put("lang", Globals.getLang(this));
		AppHttpClient.get(this, "news/list", params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        onRequestOK(response);
		    }
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		        onRequestOK(response);
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onRequestFail(responseString);
		        super.onFailure(statusCode, headers, responseString, throwable);
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onRequestFail("");
		        super.onFailure(statusCode, headers, throwable, errorResponse);
		    }


		});       
	}
	
	/**
	 * Replaces Globals.newsList with the parsed reply; the NewsList constructor also writes each
	 * item to the cache.
	 */
	private void onRequestOK(JSONObject response) {
    	try {
    		String status = "";
    		if(!response.isNull("status")){
    			status = response.getString("status");
    		}
    		if(status.equals("error")){
    			Toast.makeText(this, getResources().getString(R.string.news_load_error), Toast.LENGTH_SHORT).show();
    			Globals.dismisProgress();
			}
			else {
				Globals.newsList = new NewsList(this, response);
				// The "news/list" time is recorded only once the full list has come, so a failed
				// fetch is asked for again on the next start.
				ApisTable.setApiNow("news/list", Globals.getLang(this), this);
				drawList();
				Globals.progress.dismiss();
				Globals.newsList.loadImages(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, 
					getResources().getString(R.string.news_load_error) + 
					e.getMessage(), Toast.LENGTH_SHORT).show();
			Globals.dismisProgress();
		}
	}
	
    /**
     * An array is never a valid reply here, so it is handled as a failure.
     */
    private void onRequestOK(JSONArray response) {
		onRequestFail("");
	}	
	/**
	 * responseString is not shown; every failure gives the same network error toast and closes the
	 * progress dialog.
	 */
	private void onRequestFail(String responseString) {
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		Globals.progress.dismiss();
	}
	
	/**
	 * A new adapter is built on each call because the ArrayAdapter keeps the array it was given at
	 * construction, so items added by update appear only after this rebuild.
	 */
	private void drawList(){
		Globals.newsList.adapter = new NewsAdapter(this, Globals.newsList, getAssets());
    	list = (ListView) findViewById(R.id.list);
		list.setAdapter( Globals.newsList.adapter );

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				   Intent intent = new Intent(getBaseContext(), NewsDetailActivity.class);
				   // Passes the list position, not the news id. NewsDetailActivity indexes
				   // Globals.newsList with it, so it points at the right item only while the list
				   // keeps the same order.
				   intent.putExtra("NEWS_ID", position);
				   startActivity(intent);
			   }
		});

		Globals.newsList.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Called by NewsList.done once every item's image request has ended; the redraw makes the rows
	 * pick up the new bitmaps.
	 */
	@Override
	public void allImagiesLoaded() {
		drawList();
		Globals.progress.dismiss();
	}
	
	public void onBack(View v) {
		finish();
    }

	/**
	 * Rebuilds the screen and reruns loadNews. list_lang is now set, so if the language is
	 * unchanged the in-memory list is reused.
	 */
	@Override
	public void updateView() {
		setContentView(R.layout.activity_news);
		loadNews();
	}

}
