/*
 * Shows contact details (two phones, website, email, address) on the info screen and turns taps
 * into call, email, browser and map intents. The details live in the shared Globals.info object.
 * onResume refills that object from string resources, while loadInfo fills it from memory, then
 * the local database, then an "info/get" request carrying the current language. Web replies arrive
 * as JSON arrays: a first load builds a new InfoData, which saves itself, and a refresh updates
 * the existing one in place. drawInfo copies Globals.info into the layout's TextViews, so it needs
 * Globals.info set and the layout inflated.
 */
package az.myapps.monde.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info2);
	}
	
	@Override
	protected void onResume() {
		
		// Rebuilt from string resources on every resume, so cached or downloaded details in
		// Globals.info are replaced before the screen becomes active; lat and lon also come from
		// resources here, and map_click later reads them.
		Globals.info = new InfoData(getString(R.string.info_phone_1), getString(R.string.info_phone_2), getString(R.string.web_url), getString(R.string.email_val),getString(R.string.address_val),getString(R.string.lat),getString(R.string.lon));
		
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if(savedInstanceState != null){
	    	// The language goes back into Globals before super restores view state, so code
	    	// reading Globals.getLang afterwards sees the saved value.
	    	Globals.setLang(savedInstanceState.getString("lang"));
	    }

	    super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Stored under the same "lang" key that onRestoreInstanceState reads back.
	    outState.putString("lang", Globals.getLang(this));
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Picks the fastest source. With data in memory or in the database it draws at once and
	 * refreshes from the web only when a network is reported. With neither, it shows a progress
	 * indicator and draws only after the first web load succeeds.
	 */
	private void loadInfo() {
		if(Globals.info != null){//RAM cache
			drawInfo();
			if(Globals.isNetworkConnectedSilent(this)){
				updateInfoFromWeb();
			}
		}
		else {
			Globals.initDB(this);
			Globals.info = Globals.infoTable.load(this);
			if(Globals.info != null){//DB cache
				drawInfo();
				if(Globals.isNetworkConnectedSilent(this)){
					updateInfoFromWeb();
				}
			}
			else {//Web
				Globals.showProgress(this);
				loadInfoFromWeb();
			}
		}
	}


	/**
	 * Refresh path: an array reply goes to onUpdateRequestOK, which changes the existing
	 * Globals.info, so this must run only once Globals.info is non-null, as loadInfo ensures.
	 */
	private void updateInfoFromWeb() {
		RequestParams params = new RequestParams();
		params.put("lang", Globals.getLang(this));
		AppHttpClient.get(this,"info/get", params, new JsonHttpResponseHandler() {
	    	@Override  
	        public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {  
	        	// A single JSON object is not a usable reply; onRequestOK(JSONObject) reports it
	        	// as a network error.
	        	onRequestOK(response);
	        }

	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers,
	    			JSONArray response) {
	    		onUpdateRequestOK(response);
	    	}
	    	
	    	@Override  
	        public void onFailure(int statusCode, Header[] headers, String responseString,
	    			Throwable throwable) { 
	    		onRequestFail(responseString);
	            super.onFailure(statusCode, headers, responseString, throwable);
	        }  
	    });
	}


	private void onUpdateRequestOK(JSONArray response) {
		try {
			// Checked first because getJSONObject(0) would throw on an empty array; in that case a
			// toast is shown and Globals.info keeps its old values.
			if(response.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.info_load_error), Toast.LENGTH_SHORT).show();
            }
			else {
				// update also writes the new values to the database row of the current language.
				Globals.info.update(response);
				drawInfo();
				Globals.dismisProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_load_error)+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * First-load path: same request as the refresh, but an array reply builds a fresh InfoData
	 * through onRequestOK instead of changing an existing one.
	 */
	private void loadInfoFromWeb() {
		RequestParams params = new RequestParams();
		params.put("lang", Globals.getLang(this));
		AppHttpClient.get(this,"info/get", params, new JsonHttpResponseHandler() {
	    	@Override  
	        public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {  
	        	onRequestOK(response);
	        }

	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers,
	    			JSONArray response) {
	    		onRequestOK(response);
	    	}
	    	
	    	@Override  
	        public void onFailure(int statusCode, Header[] headers, String responseString,
	    			Throwable throwable) { 
	    		onRequestFail(responseString);
	            super.onFailure(statusCode, headers, responseString, throwable);
	        }  
	    });
	}


	private void onRequestOK(org.json.JSONObject response) {
		// The object form carries no details, so it is reported as a failure with an empty
		// response string.
		onRequestFail("");
	}

	private void onRequestOK(JSONArray response) {
		try {
			if(response.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.info_load_error), Toast.LENGTH_SHORT).show();
            }
			else {
				// This constructor also saves the row through Globals.infoTable.add, inserting or
				// updating the current language's row.
				Globals.info = new InfoData(this,response);
				drawInfo();
				Globals.dismisProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_load_error)+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every failure gives the same generic network-error toast, whatever the status or body.
	 */
	private void onRequestFail(String responseString) {
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	}
	
	private void drawInfo() {
		TextView temp = (TextView)findViewById(R.id.phone);
		// phone holds both numbers joined by a newline, so this view shows two lines.
		temp.setText(Globals.info.phone);
		temp = (TextView)findViewById(R.id.web);
		temp.setText(Globals.info.web);
		temp = (TextView)findViewById(R.id.email);
		temp.setText(Globals.info.mail);
		temp = (TextView)findViewById(R.id.map);
		temp.setText(Globals.info.address);
	}


	public void phone_click(View v){
		// The dialog's checked position indexes straight into this array, and the first number is
		// preselected.
		final String[] phones = {Globals.info.phone1, Globals.info.phone2};
        

        new AlertDialog.Builder(this)
            .setSingleChoiceItems(phones, 0, null)
            .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Read from the list view because no item listener was passed above; with item
                    // 0 preselected, pressing OK without touching the list calls phone1.
                    int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                    String uri = "tel:" + phones[selectedPosition].trim() ;
                    // ACTION_CALL starts the call directly instead of opening the dialer with the
                    // number filled in.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                    
                }
            })
            .show();
	}
	
	public void email_click(View v){
		
		Intent send = new Intent(Intent.ACTION_SENDTO);
		// Each part is URI-encoded so spaces and symbols survive; for example the subject becomes
		// "From%20Monde%20App".
		String uriText = "mailto:" + Uri.encode(Globals.info.mail) + 
		          "?subject=" + Uri.encode("From Monde App") + 
		          "&body=" + Uri.encode("");

		Uri uri = Uri.parse(uriText);

		send.setData(uri);
		startActivity(Intent.createChooser(send, getResources().getString(R.string.send_mail)));
	}
	
	public void link_click(View v){
		String url = Globals.info.web;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(Intent.createChooser(i, getResources().getString(R.string.send_mail)));
	}
	
	public void map_click(View v){
		// geo URI with a labelled marker at the stored coordinates
		String url = "geo:0,0?q="+Globals.info.lat + ", " + Globals.info.lon+"(Monde)";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}
	
	public void onBack(View v){ finish(); }
	
	@Override
	public void updateView() {
		// Re-inflating replaces every view, dropping the text that drawInfo set.
		setContentView(R.layout.activity_info2);
	}
}
