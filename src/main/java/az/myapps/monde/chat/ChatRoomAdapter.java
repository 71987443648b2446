/*
 * Renders one chat room per list row. getView inflates chat_room_row, fills in the name, last
 * message, formatted date and unread badge from the ChatRoomList entry at that position, and picks
 * an icon from the room's user type. The row count comes from the array snapshot passed to the
 * ArrayAdapter at construction, but row contents are read from the live list, so the two must stay
 * in step.
 */
package az.myapps.monde.chat;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import java.text.SimpleDateFormat;

public class ChatRoomAdapter extends ArrayAdapter<ChatRoomItem> {
	private final Activity context;
	private final ChatRoomList list;
	static class ViewHolder {
		private TextView name;
		private TextView msg;
		private TextView date;
		private TextView unread;
		private ImageView img;
	}
	
	SimpleDateFormat format;
	
	public ChatRoomAdapter(Activity context, ChatRoomList list, AssetManager assets) {
		// toArr copies the list into a new array, so the adapter only counts the rooms present
		// when it was built.
		super(context, R.layout.chat_room_row, list.toArr());
		this.context = context;
		this.list = list;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// A new holder and row are built on every call, so nothing from an earlier row carries
		// over; the holder is only stored as the row's tag.
		final ViewHolder mViewHolder = new ViewHolder();
		View view =	context.getLayoutInflater().inflate(R.layout.chat_room_row, parent, false);
		
		mViewHolder.name = (TextView) view.findViewById(R.id.name);
		mViewHolder.name.setText(list.get(position).muser_login);
		
		mViewHolder.msg = (TextView) view.findViewById(R.id.msg);
		mViewHolder.msg.setText(list.get(position).last_message_text);

		mViewHolder.date = (TextView) view.findViewById(R.id.date);
		mViewHolder.date.setText(Globals.dateToChat(list.get(position).last_message_date));
		
		mViewHolder.unread = (TextView) view.findViewById(R.id.unread);
		mViewHolder.unread.setText(Integer.toString(list.get(position).unread));
		// A count of zero or less hides the badge, and GONE also frees its space in the row.
		if (list.get(position).unread <=0){
			mViewHolder.unread.setVisibility(View.GONE);
		} else {
			mViewHolder.unread.setVisibility(View.VISIBLE);
		}
		mViewHolder.img = (ImageView) view.findViewById(R.id.img);
		// Types 1 and 2 get their own icons; any other value, including 3, shows the operator
		// icon.
		if (list.get(position).user_type == 1){
			mViewHolder.img.setImageResource(R.drawable.chat_icon_goods_owner);
		} else if (list.get(position).user_type == 2){
			mViewHolder.img.setImageResource(R.drawable.chat_icon_carier);
		} else{
			mViewHolder.img.setImageResource(R.drawable.chat_icon_oper);
		}
		view.setTag(mViewHolder);
		return view;
	}
}
