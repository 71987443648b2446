/*
 * Plain data record for one chat room row: ids, opened flag, display title, last message text and
 * time, unread count, and a user type coded as noted on its field.
 */
package az.myapps.monde.chat;

import java.util.Date;

public class ChatRoomItem {
	int id;
	int muser_id;
	int opened;
	String muser_login;
	Date last_message_date;
	int user_type; // 3-operator, 2-carrier, 1-good&service
	String last_message_text;
	int unread;
	
	public ChatRoomItem(int id, int muser_id, int opened,
			String muser_login, Date last_message_date, int user_type,
			String last_message_text, int unread) {
		super();
		this.id = id;
		this.muser_id = muser_id;
		this.opened = opened;
		this.muser_login = muser_login;
		this.last_message_date = last_message_date;
		this.user_type = user_type;
		this.unread = unread;
		this.last_message_text = last_message_text;
	}
	
}
