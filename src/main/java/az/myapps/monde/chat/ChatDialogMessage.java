/*
 * Parses one pushed chat message from a JSON string into public fields as soon as the object is
 * built. A missing key or a value of the wrong type stops parsing at that point and leaves the
 * remaining fields at their defaults, null or 0. A bad send_date only leaves send_date null.
 */
package az.myapps.monde.chat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDialogMessage {
	public String message;
	public int from_muser_id;
	public Date send_date;
	public String from_name;
	public String from_login;
	public int is_private;
	public int room_id;
	public int user_type;
	String json;

	public ChatDialogMessage(String json) {
		this.json = json;
		
		parseJson();
	}
	
	void parseJson(){
		try {
			JSONObject oneObject = new JSONObject(json);
			message = oneObject.getString("message");
			room_id = oneObject.getInt("room_id");
			from_muser_id = oneObject.getInt("from");
			// The pattern carries no zone, so dates are read in the device's default time zone.
			SimpleDateFormat format_from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				send_date = format_from.parse(oneObject.getString("send_date"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			from_name = oneObject.getString("from_name");
			from_login = oneObject.getString("login");
			is_private = oneObject.getInt("private");
			user_type = oneObject.getInt("user_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
