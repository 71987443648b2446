/*
 * Builds the chat room list from a server JSON object by reading its "messages" array, turning
 * each entry into a ChatRoomItem and dropping some operator rooms. The list also holds the adapter
 * that displays it, which ChatRoomsActivity sets after parsing.
 */
package az.myapps.monde.chat;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomList extends ArrayList<ChatRoomItem>{
	private static final long serialVersionUID = 1L;
	Context context;
	int room_id = -1;
	int totalPages;
	ChatRoomAdapter adapter;
	public ChatRoomList(Context context, JSONObject json_root) throws JSONException{
		super();
		this.context = context;
		
		// A missing key or wrong type in any entry throws JSONException out of the constructor, so
		// one bad entry discards the whole list.
		JSONArray list = json_root.getJSONArray("messages");
		for(int i=0; i < list.length(); i++){
			JSONObject oneObject = list.getJSONObject(i);
			int muser_id = oneObject.getInt("muser_id");
			Date last_message_date = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				// An unparseable date is only logged, and the room is still added with a null
				// date.
				last_message_date = sdf.parse(oneObject.getString("last_message_date"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int opened = oneObject.getInt("opened");
			
			int id = oneObject.getInt("id");
			
			// This is the title shown in rows and passed to the chat screen; for example, name "A"
			// and login "b" give "A (b)".
			String muser_login = oneObject.getString("name")+" ("+oneObject.getString("login")+")";
			int user_type = oneObject.getInt("user_type");
			String last_message_text = oneObject.getString("last_message");
			int unread = oneObject.getInt("unread_count");
			
			// operator rooms are skipped, except room 77
			if ((user_type == 3) && (id != 77)){
			
			} else {
				ChatRoomItem item = new ChatRoomItem(
						id,
						muser_id,
						opened,
						muser_login,
						last_message_date,
						user_type,
						last_message_text,
						unread);
				this.add(item);
			}
		}

	}
	
	public ChatRoomItem[] toArr(){
		// Elements are copied in list order, and an empty list yields a zero-length array.
		ChatRoomItem[] arr = new ChatRoomItem[this.size()];
		int i=0;
		for (ChatRoomItem item : this) {
			arr[i] = item;
			i++;
		}
		return arr;
	}

	
}
