/*
 * Shows the signed-in user's chat rooms. On each resume it requests the first page of rooms,
 * parses the JSON object reply into Globals.chatRoomList and binds a ChatRoomAdapter to the list
 * view, with a progress dialog covering the request. A failure, an "error" status or an array
 * reply shows a network error toast instead. Tapping a row opens ChatActivity for that room, and
 * the remaining public methods are button handlers that open other screens with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package az.myapps.monde.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import az.myapps.monde.AboutActivity;
import az.myapps.monde.MondeActivity;
import az.myapps.monde.OtherActivity;
import az.myapps.monde.R;
import az.myapps.monde.info.InfoActivity;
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

public class ChatRoomsActivity extends BaseActivity {
	ListView list;
	boolean isOpened;
	boolean isPrivate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_rooms);
		
		list = (ListView)findViewById(R.id.list);
		
	}
	@Override
	protected void onResume() {
		// This runs on every resume, so the list is fetched again each time the screen returns to
		// the front.
		loadListFromWeb();
		super.onResume();
	}
	
	private void loadListFromWeb(){
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		// Only page 1 is requested; no later pages are fetched here.
		params.put("page", "1");
		AppHttpClient.get(this, "chat.service.example/api/rooms", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A JSON object reply is the normal result; an array reply goes to the
						// other overload.
						onRequestOK(response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						onRequestOK(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure overloads show the same toast and dismiss the progress
						// dialog before the library's default handling runs.
						onRequestFail(responseString);
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onRequestFail("");
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});		

	}
	
	
	private void onRequestOK(JSONObject response){

		try {
			String status = "";
			// A missing or null status counts as success, and the reply is then parsed as a room
			// list.
			if (!response.isNull("status")) {
				status = response.getString("status");
			}
			if (status.equals("error")) {
				Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				Globals.dismisProgress();
				return;
			}
			// The parsed list replaces the global one before drawList reads it, so the adapter and
			// click handler use this reply's rooms.
			Globals.chatRoomList = new ChatRoomList(this, response);
			drawList();
			Globals.progress.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.network_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
			Globals.dismisProgress();
		}
	}
	
	private void onRequestOK(JSONArray response){
		// Shows the generic network error.
		onRequestFail("");
	}
	
	private void onRequestFail(String responseString){
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		Globals.dismisProgress();
	}
	
	private void drawList(){
		// The adapter is stored on the list itself, so code holding Globals.chatRoomList can
		// refresh it.
		Globals.chatRoomList.adapter = new ChatRoomAdapter(this, Globals.chatRoomList, getAssets());
		list.setAdapter(Globals.chatRoomList.adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				Intent myIntent = new Intent(getBaseContext(), ChatActivity.class);
				// Position indexes the global list directly, which matches the rows because the
				// adapter was built from that list. The room id and its "name (login)" title go to
				// the chat screen.
				myIntent.putExtra("room_id", Globals.chatRoomList.get(position).id);
				myIntent.putExtra("room_title", Globals.chatRoomList.get(position).muser_login);
				startActivity(myIntent);
			}
		});
		Globals.chatRoomList.adapter.notifyDataSetChanged();
	}
	
	@Override
	public void updateView() {
	}
	public void onInfo(View view) {
		Intent myIntent = new Intent(this, InfoActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	public void onMonde(View view) {
		Intent myIntent = new Intent(this, MondeActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	public void onHelp(View view) {
		Intent myIntent = new Intent(this, AboutActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	public void onOther(View view) {
		Intent myIntent = new Intent(this, OtherActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	public void onProfile(View view) {
		Globals.gotoCabinet(this);
	}

	public void onGoods(View view) {
		Intent myIntent = new Intent(this, GoodsSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	public void onCars(View view) {
		Intent myIntent = new Intent(this, CarSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(myIntent);
	}
	/**
	 * Without a user id, logs in from saved prefs first.
	 */
	public void onChat(View view) {
		// A negative user id means there is no session yet. Login then runs with the saved
		// credentials, and its callback opens the chat only for user type 3.
		if (Globals.muser_id < 0) {
			String login = Globals.getPrefString(this, "login");
			String pass = Globals.getPrefString(this, "pass");
			LoginRequests.login(this, login, pass, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Globals.muser_type==3){
						openChat();
					}
				}
			});
		}
		else{
				openChat();
		}
	}	
	private void openChat(){
		// The room list opens only when Globals.muser_type is 3; otherwise nothing happens.
		if (Globals.muser_type == 3){
			Intent myIntent = new Intent(this, ChatRoomsActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
	}
	
}
