/*
 * Chat screen. It makes sure the user is logged in, then fetches pages of messages into the shared
 * Globals.chatList, binds them to the ListView through ChatAdapter, and posts new messages. The
 * static obj points at the activity only between onResume and onPause, so newMessage, which parses
 * the static json field, redraws only while the screen is visible. Globals.chat_room selects the
 * room; operators (type_id 3) send it with requests and get the private/public toggle.
 * is_processing blocks a second send until the first request answers.
 */
package az.myapps.monde.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {
	
	/**
	 * Set in onResume and cleared in onPause; newMessage does nothing while this is null.
	 */
	static ChatActivity obj = null;
	ListView list;
	/**
	 * Raw JSON of a pushed message; newMessage parses whatever this holds when its runnable runs
	 * on the UI thread.
	 */
	public static String json = "";
	EditText edit;	
	/**
	 * page is the 1-based page to request next; allPages stays -1 until ChatList.parse stores the
	 * response's totalPages here.
	 */
	public int page = 1;
	public int allPages = -1;
	/**
	 * Becomes true the first time the keyboard is detected, so the list is auto-scrolled only on
	 * that first opening.
	 */
	boolean isOpened;
	boolean isPrivate;
	boolean isOper;
	private boolean is_processing = false;

	/**
	 * The message is built on the UI thread, and a message whose room_id differs from
	 * Globals.chat_room is dropped. The new item has id -1 and read 0 and is appended at the end
	 * without re-sorting, then the whole list is redrawn.
	 */
	public static void newMessage() {
		if(obj!=null){
			obj.runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
			 		ChatDialogMessage chatMsg = new ChatDialogMessage(json);
			 		if(chatMsg.room_id==Globals.chat_room){
						ChatItem ci = new ChatItem(-1, chatMsg.from_muser_id, -1, chatMsg.message, chatMsg.send_date, 0, chatMsg.room_id, chatMsg.is_private, chatMsg.from_name, chatMsg.from_login, false, chatMsg.user_type);
						Globals.chatList.add(ci);
						drawList(obj);
					}
			     }
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		
		list = (ListView)findViewById(R.id.list);
		
		edit = (EditText)findViewById(R.id.edit);
		isOper = false;
		
		// get intent data
	    Bundle extras = getIntent().getExtras();
	     
		// Get data via the key
     	if (extras != null){
     		// Bundle.getInt returns 0 when the key is absent, so extras without room_id select
     		// room 0.
     		Globals.chat_room = extras.getInt("room_id");
     		if(extras.containsKey("room_title")){
     			TextView header_text = (TextView)findViewById(R.id.header_text);
	     		header_text.setText(extras.getString("room_title"));
     		}
		}
	    
     	page = 1;

		// Only type_id 3 shows the toggle button and marks this user as an operator, which makes
		// requests carry room_id.
		if(Globals.getPrefInt(this, "type_id")!=3){
			findViewById(R.id.top_button).setVisibility(View.GONE);//GONE
			isOper = false;
		}else{
			findViewById(R.id.top_button).setVisibility(View.VISIBLE);
			isOper = true;
		}
		// Loading waits for login when no user id is known yet (muser_id below 0), because
		// ChatAdapter places rows by comparing senders with Globals.muser_id.
		Login();
		
		setListenerToRootView();
	}
	
	/**
	 * Resetting is_processing here releases the send guard if a send request was still pending
	 * when the screen was left.
	 */
	protected void onResume() {
		obj = this;
		is_processing = false;
		
		super.onResume();
	}
	
	protected void onPause() {
		obj = null;
		
		super.onPause();
	}
	
	private void Login(){
		if(Globals.muser_id<0){
			String login = Globals.getPrefString(this, "login");
			String pass = Globals.getPrefString(this, "pass");
			
			LoginRequests.login(this, login, pass, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadListFromWeb();
					}
			});
		}else{
			loadListFromWeb();
		}
	}
	
	public void setListenerToRootView(){
		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().
		addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout(){
				LinearLayout menu = (LinearLayout)findViewById(R.id.menu);

				// Root height minus content height grows when the soft keyboard takes space, and
				// more than 100 px counts as open. For example, a root of 1920 and content of 1100
				// give 820, so the bottom menu hides.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100) {
					if(!isOpened){
						scrollMyListViewToBottom();
					    isOpened = true;
					}
					menu.setVisibility(View.GONE);
				} else {
					menu.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void loadListFromWeb(){
     	Globals.showProgress(this);
    	
     	RequestParams params = new RequestParams();
     	// room_id is added only for operators who have a room chosen (chat_room 0 or above).
     	if(isOper && Globals.chat_room>=0)params.put("room_id", Globals.chat_room);
     	params.put("page", page);
     	// A JSON object reply goes to onRequestOK. A JSON array reply or either kind of failure
     	// ends in the network error toast and closes the progress dialog.
     	AppHttpClient.get(this, "chat.app-host.example/api/messages", params, new JsonHttpResponseHandler() {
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
	 * A status of "error" shows the toast. Otherwise page 1, or a missing list, builds a fresh
	 * ChatList, and later pages are merged into the existing list by parse, which re-sorts by
	 * date. A JSONException shows the toast with its message appended.
	 */
	private void onRequestOK(JSONObject response){
    	try {
    		String status = "";
			if(!response.isNull("status")) status = response.getString("status");

			if(status.equals("error")){
				Toast toast = Toast.makeText(ChatActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				toast.show();
				Globals.dismisProgress();
			}else{
				if(page==1 || Globals.chatList==null){
					Globals.chatList = new ChatList(this, response);
				}else{
					Globals.chatList.parse(response);
				}
				drawList(ChatActivity.this);
				Globals.progress.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			Toast toast = Toast.makeText(ChatActivity.this, getResources().getString(R.string.network_error)+e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
			Globals.dismisProgress();
		}
	}
	
	/**
	 * An array reply holds no messages object, so it is handled exactly like a failure.
	 */
	private void onRequestOK(JSONArray response){
		onRequestFail("");
	}
	
	private void onRequestFail(String responseString){
		Toast toast = Toast.makeText(ChatActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
		toast.show();
		Globals.dismisProgress();
	}
	
	/**
	 * Static so that newMessage can call it with obj. Each call builds a new adapter over a fresh
	 * array snapshot of the list, then scrolls to the last row.
	 */
	private static void drawList(ChatActivity obj){
		Globals.chatList.adapter = new ChatAdapter(obj, Globals.chatList, obj.getAssets());
    	obj.list.setAdapter(Globals.chatList.adapter);
    	Globals.chatList.adapter.notifyDataSetChanged();
    	obj.scrollMyListViewToBottom();
	}
	
	private void scrollMyListViewToBottom() {
	    // Posting delays the selection until the list has laid out the new adapter's rows, so
	    // getCount includes them.
	    list.post(new Runnable() {
	        @Override
	        public void run() {
	            // Select the last row so it will scroll into view...
	        	list.setSelection(list.getCount() - 1);
	        }
	    });
	}
	
	/**
	 * page is raised before the check, so at the last page the counter still moves past it and
	 * nothing loads. For example, with allPages 3 and page 3, page becomes 4 and no request is
	 * sent.
	 */
	public void onPrev(View view){
		page++;
		if(page<=allPages) loadListFromWeb();
	}
	
	/**
	 * Flips isPrivate and restyles the toggle and the input bubble to match. The button shows the
	 * mode it would switch to, and private mode uses the red bubble with white text.
	 */
	public void onSetPrivate(View view){
		if(isPrivate){
			isPrivate = false;
			findViewById(R.id.top_button).setBackgroundResource(R.drawable.chat_public_button);
			TextView topButtonText = (TextView)findViewById(R.id.top_button_text);
			topButtonText.setText(R.string.to_private);
			topButtonText.setTextColor(getResources().getColor(R.color.white));
			((ImageView)findViewById(R.id.top_button_img)).setImageResource(R.drawable.chat_to_public);
			edit.setBackgroundResource(R.drawable.bubble_right);
			edit.setTextColor(getResources().getColor(R.color.monde_blue));
		}else{
			isPrivate = true;
			findViewById(R.id.top_button).setBackgroundResource(R.drawable.chat_private_button);
			TextView topButtonText = (TextView)findViewById(R.id.top_button_text);
			topButtonText.setText(R.string.to_public);
			topButtonText.setTextColor(getResources().getColor(R.color.monde_blue));
			((ImageView)findViewById(R.id.top_button_img)).setImageResource(R.drawable.chat_to_private);
			edit.setBackgroundResource(R.drawable.bubble_red_right);
			edit.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	public void onSendMessage(View view){
		// Empty input and a send already in flight are ignored, and every callback below clears
		// is_processing again.
		if(edit.getText().length()==0) return;
		if(is_processing) return;
		is_processing = true;
		
		Globals.showProgress(this);
		
 	   	RequestParams params = new RequestParams();
 	   	params.put("message", edit.getText());
 	   	// The server receives the private flag as 1 or 0.
 	   	params.put("private", isPrivate?1:0);
 	   	if(isOper && Globals.chat_room>=0)params.put("room_id", Globals.chat_room);
 	    
 	   	AppHttpClient.post(3000, "chat.app-host.example/api/messages", params, new JsonHttpResponseHandler() {
 		    @Override
 		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
 	     	    Globals.dismisProgress();
 	     	    if(response.optString("status").equals("error")){
 	     	    	onRequestFail("");
 	     	    	is_processing = false;
 	     	    	return;
 	     	    }
 		    	
 	     	    // On success the message is added locally with read 0, user type 1 and the list's
 	     	    // room_id instead of reloading from the server, and the input is cleared only
 	     	    // after the reply arrives.
 	     	    ChatItem ci = new ChatItem(-1, Globals.muser_id, -1, edit.getText().toString(), new Date(), 0, Globals.chatList.room_id, (isPrivate?1:0), "", "", false, 1);
 	     	    Globals.chatList.add(ci);
 	     	    drawList(ChatActivity.this);
				edit.setText("");
				
				is_processing = false;
 		    }

 			@Override
 			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
 				onRequestOK(response);
 				is_processing = false;
 			}
 		    @Override
 		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
 		    	onRequestFail(responseString);
 		    	super.onFailure(statusCode, headers, responseString, throwable);
 		    	is_processing = false;
 		    }
 		    @Override
 		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
 		    	onRequestFail("");
 		    	super.onFailure(statusCode, headers, throwable, errorResponse);
 		    	is_processing = false;
 		    }
 		});
	}
	
	/**
	 * Each menu handler starts its screen with CLEAR_TOP, so an instance already in the back stack
	 * is brought forward and the activities above it are finished.
	 */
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
	 * Logs in first when no user id is known yet, then opens the chat that fits the user type.
	 */
	public void onChat(View view) {
		if(Globals.muser_id<0){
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
	
	/**
	 * Left empty; this screen rebuilds its list through drawList instead.
	 */
	@Override
	public void updateView() {
	}
	
	private void openChat(){
		// Operators (muser_type 3) go to the room list first, and other users open this chat
		// screen directly.
		if(Globals.muser_type==3){
			Intent myIntent = new Intent(this, ChatRoomsActivity.class);
				
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}else{
			Intent myIntent = new Intent(this, ChatActivity.class);
				
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
	}
}
