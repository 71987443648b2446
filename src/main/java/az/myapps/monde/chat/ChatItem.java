/*
 * Holds one chat row as package-visible fields that ChatAdapter and ChatList read. is_private and
 * read are 0/1 flags, user_type picks the sender icon, and is_button marks the placeholder row
 * that ChatList puts at the top of the list.
 */
package az.myapps.monde.chat;

import java.util.Date;

public class ChatItem {
	int id;
	int from;
	int to;
	String message;
	Date send_date;
	int read;
	int room_id;
	int is_private;
	String from_name;
	String login;
	int user_type;
	boolean is_button;

	public ChatItem(int id, int from, int to, String message, Date send_date, int read, int room_id, int is_private, String from_name, String login, boolean is_button, int user_type) {
		this.id = id;
		this.from = from;
		this.to = to;
		this.message = message;
		this.send_date = send_date;
		this.read = read;
		this.room_id = room_id;
		this.is_private = is_private;
		this.from_name = from_name;
		this.login = login;
		this.is_button = is_button;
		this.user_type = user_type;
	}
}
