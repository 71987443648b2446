/*
 * showDialog starts this activity with a JSON string in the "message" extra. onCreate parses that
 * string into a chat message and shows its text. It shows the sender's name and login only when
 * the stored type_id is 3. onShow opens the chat screen and passes the room id only for that same
 * type.
 */
package az.myapps.monde.utils;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatDialogMessage;

public class ChatDialogActivity extends Activity{
	ChatDialogMessage message;
	String json;
	public static void showDialog(String message, Context ctx) {
		// An IntentService context is swapped for the application context. FLAG_ACTIVITY_NEW_TASK
		// is added because the launch may come from outside any activity.
		if (ctx instanceof IntentService) {
			ctx = ctx.getApplicationContext();
		}
		Intent intent = new Intent(ctx, ChatDialogActivity.class);
		intent.putExtra("message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat_dialog);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			json=b.getString("message");
		}
		// When there are no extras, json stays null and is passed to the parser unchanged.
		this.message=new ChatDialogMessage(json);
		TextView text=(TextView)findViewById(R.id.msg);
		text.setText(message.message);
		text=(TextView)findViewById(R.id.from);
		if(Globals.getPrefInt(this, "type_id")==3){
			text.setText(message.from_name+"("+message.from_login+")");
		}
		else{
			text.setText("");
		}
	}
	public void onShow(View v){
		Intent intent=new Intent(getBaseContext(), ChatActivity.class);
		if(Globals.getPrefInt(this, "type_id")==3){
			intent.putExtra("room_id", message.room_id);
		}
		startActivity(intent);
	}
}
