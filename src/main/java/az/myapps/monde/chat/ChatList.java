/*
 * Parses the messages array of a chat API reply into ChatItems, keeps them sorted by send date and
 * puts a button item first. ChatActivity builds a list from page 1 and calls parse again for
 * earlier pages. Each call appends items, re-sorts, and writes totalPages into the activity's
 * allPages.
 */
package az.myapps.monde.chat;

import az.myapps.monde.utils.Globals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatList extends ArrayList<ChatItem> {
	private static final long serialVersionUID = 1L;
	ChatAdapter adapter;
	int room_id = -1;
	ChatActivity activity;
	int totalPages;

	public ChatList(ChatActivity activity, JSONObject response) throws JSONException {
		this.activity = activity;
		
		parse(response);
	}

	public void parse(JSONObject response) throws JSONException {
    	JSONArray list = response.getJSONArray("messages");
    	
		for (int i=0; i < list.length(); i++) {
			JSONObject oneObject = list.getJSONObject(i);

			int id = oneObject.getInt("id");
			int from = oneObject.getInt("from");
			int to = -1;
			// A JSON null comes back from getString as the text "null", which leaves to at -1.
			if(!oneObject.getString("to").equals("null")) to = oneObject.getInt("to");
			// Each message overwrites the global chat_room, so after parsing it holds the room of
			// the last message read.
			Globals.chat_room = oneObject.getInt("room_id");
			String message = oneObject.getString("message");
			Date send_date = null;
			SimpleDateFormat format_from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				send_date = format_from.parse(oneObject.getString("send_date"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
			int read = oneObject.getInt("read");
			int is_private = oneObject.getInt("private");
			String from_name = oneObject.getString("from_name");
			String login = oneObject.getString("login");
			int user_type = oneObject.getInt("user_type");
			
			ChatItem ci = new ChatItem(id, from, to, message, send_date, read, Globals.chat_room, is_private, from_name, login, false, user_type);
			// Private messages are kept only for users whose stored type_id is 3.
			if(is_private==0 || Globals.getPrefInt(activity, "type_id")==3) add(ci);
		}
		
		activity.allPages = response.getInt("totalPages");
		
		// After sorting, a button item is added at index 0 unless index 0 already holds one. An
		// empty list gets no button.
		Collections.sort(this, new CustomComparator());
		
		if(size()>0 && !get(0).is_button){
			ChatItem ci = new ChatItem(0, 0, 0, "", null, 0, 0, 0, "", "", true, 0);
			add(0, ci);
		}
	}
	
	public class CustomComparator implements Comparator<ChatItem> {
	    @Override
	    public int compare(ChatItem o1, ChatItem o2) {
	    	// An item with a null date, such as the button item, compares as equal to any other
	    	// item.
	    	if(o1.send_date!=null && o2.send_date!=null){
	    		return o1.send_date.compareTo(o2.send_date);
	    	}else return 0;
	    }
	}
	
	public ChatItem[] toArr(){
		ChatItem[] result = new ChatItem[this.size()];
		
		int i = 0;
		for(ChatItem t:this){
			result[i] = t;
			i++;
		}
		
		return result;
	}
}
