/*
 * Screen showing contact details: phone, website, email and address. Taps can call a number, send
 * an email, open the site or a map location, and other buttons move to other screens or to chat.
 * onResume seeds Globals.info from string resources and then loadInfo draws it; when a network is
 * available, the current language is sent to "info/get". A JSON array reply is merged into
 * Globals.info on refresh, or replaces it on a full load, and the screen is redrawn. An object
 * reply or a failure shows the network-error toast. The chosen language is saved in and restored
 * from instance state under "lang".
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

import az.myapps.monde.AboutActivity;
import az.myapps.monde.MondeActivity;
import az.myapps.monde.OtherActivity;
import az.myapps.monde.R;
import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatRoomsActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.search.CarSearchActivity;
import az.myapps.monde.search.GoodsSearchActivity;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	}

	@Override
	protected void onResume() {
		// Globals.info is reset to the resource defaults on each resume before loadInfo runs, so
		// on this path loadInfo finds it non-null and takes its first branch.
		Globals.info = new InfoData(getString(R.string.info_phone_1), getString(R.string.info_phone_2)
				, getString(R.string.web_url), getString(R.string.email_val)
				, getString(R.string.address_val), getString(R.string.lat), getString(R.string.lon));
		super.onResume();
		Globals.initDB(this);
		loadInfo();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Brings back the language stored by onSaveInstanceState under the same "lang" key.
		if(savedInstanceState != null)
			Globals.setLang(savedInstanceState.getString("lang"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("lang", Globals.getLang(this));
		super.onSaveInstanceState(outState);
	}


	private void loadInfo(){

		// There are three cases: info already in memory is drawn and then refreshed if online;
		// otherwise the local info table is tried; if that yields nothing, a full web load runs
		// behind a progress indicator.
		if(Globals.info != null){
			drawInfo();
			if (Globals.isNetworkConnectedSilent(this)) {
				updateInfoFromWeb();
			}					
		}else {
			Globals.initDB(this);
			Globals.info = Globals.infoTable.load(this);
			if (Globals.info != null) {
				drawInfo();
				if (Globals.isNetworkConnectedSilent(this)) {
					updateInfoFromWeb();
				}					
			} else {
				// The progress indicator is dismissed in onRequestOK when the web reply is a
				// non-empty array.
				Globals.showProgress(this);
				loadInfoFromWeb();
			}
		}
	}
	
	private void updateInfoFromWeb(){
		RequestParams params = new RequestParams();
		params.put("lang", Globals.getLang(this));

		// JsonHttpResponseHandler calls the onSuccess overload that matches whether the body
		// parses as a JSON object or a JSON array.
		AppHttpClient.get(this, "info/get", params, new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				onRequestOK(response);
		    }
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				onUpdateRequestOK(response);
		    }

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onRequestFail(responseString);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	/**
	 * Merges the reply into the existing Globals.info instead of replacing it. An empty array
	 * shows the load-error toast and leaves the shown data unchanged.
	 */
	private void onUpdateRequestOK(JSONArray response) {
		try {
			if(response.length() == 0){
				Toast.makeText(this, getResources().getString(R.string.info_load_error), Toast.LENGTH_SHORT).show();
			}else{
				Globals.info.update(response);
				drawInfo();
				Globals.dismisProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_load_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	private void loadInfoFromWeb(){
		RequestParams params = new RequestParams();
		params.put("lang", Globals.getLang(this));

		AppHttpClient.get(this, "info/get", params, new JsonHttpResponseHandler() {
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
		});
	}


	/**
	 * A JSON object reply is handled like a failure and shows the network-error toast.
	 */
	private void onRequestOK(JSONObject response) {
		onRequestFail("");
	}

	private void onRequestOK(JSONArray response) {
		try {
			if(response.length() == 0){
				Toast.makeText(this, getResources().getString(R.string.info_load_error), Toast.LENGTH_SHORT).show();
			}else{
				// On a full load, the whole InfoData is built from the array, replacing whatever
				// Globals.info held.
				Globals.info = new InfoData(this, response);
				drawInfo();
				Globals.dismisProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_load_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	private void onRequestFail(String responseString) {
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		
	}
	
	
	private void drawInfo(){
		TextView temp;
		
		temp = (TextView) findViewById(R.id.phone); 
		temp.setText(Globals.info.phone);

		temp = (TextView) findViewById(R.id.web); 
		temp.setText(Globals.info.web);

		temp = (TextView) findViewById(R.id.email); 
		temp.setText(Globals.info.mail);

		temp = (TextView) findViewById(R.id.map); 
		temp.setText(Globals.info.address);
	}
	
	public void phone_click(View v){
		// The dialog lists both numbers with the first one preselected. OK reads the checked
		// position from the dialog's list view and starts a call; on Android, ACTION_CALL needs
		// the CALL_PHONE permission.
		final String [] phones = {Globals.info.phone1, Globals.info.phone2};
		
		new AlertDialog.Builder(this)
            .setSingleChoiceItems(phones, 0, null)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					dialog.dismiss();
					
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					
					String uri = "tel:" + phones[selectedPosition].trim();
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);					
				}
			})
            .show();
		
	}

	
	public void email_click(View v){

		Intent send = new Intent(Intent.ACTION_SENDTO);
	    // Builds a mailto URI with the address, a fixed subject and an empty body, each
	    // URI-encoded so special characters survive parsing.
	    String uriText = "mailto:" + Uri.encode(Globals.info.mail) + 
	    		"?subject=" + Uri.encode("From Monde App") + 
	    		"&body=" + Uri.encode("");
	    Uri uri = Uri.parse(uriText);

	    send.setData(uri);
	    startActivity(send);

	}

	
	public void link_click(View v){

		String url = Globals.info.web;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);

	}

	
	public void map_click(View v){
		
		// The geo URI queries the stored latitude and longitude, with "Monde" in parentheses as
		// the label for the pin in map apps.
		String url = "geo:0,0?q=" + Globals.info.lat + ", " + Globals.info.lon + "(Monde)";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}
	
	
	public void onInfo(View view){
		Intent myIntent = new Intent(this, InfoActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and clears the activities
		// above it, so repeated navigation does not stack copies.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        startActivity(myIntent);
	}
	public void onMonde(View view){
		Intent myIntent = new Intent(this, MondeActivity.class);        
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        startActivity(myIntent);
	}
	
	public void onHelp(View view){
		Intent myIntent = new Intent(this, AboutActivity.class);        
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        startActivity(myIntent);
	}

	public void onOther(View view){
		Intent myIntent = new Intent(this, OtherActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        startActivity(myIntent);
	}
	
	public void onProfile(View view){
		Globals.gotoCabinet(this);
	}
	
	public void onGoods(View view){
		Intent myIntent = new Intent(this, GoodsSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        startActivity(myIntent);
	}

	public void onCars(View view){
		Intent myIntent = new Intent(this, CarSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        startActivity(myIntent);
	}
	public void onChat(View view){
		// A negative muser_id means no logged-in user. In that case a login is made with the saved
		// credentials, and chat opens from the login callback.
		if(Globals.muser_id < 0){
			String login = Globals.getPrefString(this, "login");
	    	String pass = Globals.getPrefString(this, "pass");
	    	
			LoginRequests.login(this, login, pass, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openChat();
				}
			});
		}else{
			openChat();
		}
	}

	private void openChat(){
		// Users with muser_type 3 get the room list; all other users go straight to ChatActivity.
		if(Globals.muser_type == 3){
			Intent myIntent = new Intent(this, ChatRoomsActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
	        startActivity(myIntent);
		}else{
			Intent myIntent = new Intent(this, ChatActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
	        startActivity(myIntent);
		}		
	}


	public void onBack(View v){
		finish();
	}

	
	@Override
	public void updateView(){
		// Re-inflating the layout replaces the views, so the fields show the layout's defaults
		// until drawInfo runs again.
		setContentView(R.layout.activity_info);
	}
	
}
