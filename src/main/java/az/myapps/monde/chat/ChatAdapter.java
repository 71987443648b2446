/*
 * Turns each ChatItem of a ChatList into a chat bubble row. The base ArrayAdapter receives an
 * array snapshot of the list for its count, while getView reads items from the ChatList itself, so
 * the two must have the same length. Rows are inflated fresh on every call rather than recycled.
 * The holder is set as the row's tag but is not read back in this adapter.
 */
package az.myapps.monde.chat;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

public class ChatAdapter extends ArrayAdapter<ChatItem> {
	private final Activity context;
	private final ChatList list;
	/**
	 * Holds the row's views; only the fields that the chosen layout needs are filled.
	 */
	static class ViewHolder {
		private ImageView img;
		private TextView message;
		private TextView user_name;
		private TextView date_time;
		private ImageView gush;
	}

	public ChatAdapter(Activity context, ChatList list, AssetManager am) {
		super(context, R.layout.chat_left_row, list.toArr());

		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder mViewHolder = new ViewHolder();
		LayoutInflater inflater = context.getLayoutInflater();
		
		ChatItem ci = list.get(position);

		// A button item, which ChatList puts at index 0, uses its own layout and gets none of the
		// fields below.
		if(ci.is_button){
			rowView = inflater.inflate(R.layout.chat_button_row, parent, false);
		}else{
			// The user's own messages use the right-hand layouts with a person icon and no sender
			// name. Private messages use the private layouts with white text, and public ones use
			// blue text.
			if(ci.from==Globals.muser_id){
				if(ci.is_private==1){
					rowView = inflater.inflate(R.layout.chat_private_right_row, parent, false);
					mViewHolder.message = (TextView) rowView.findViewById(R.id.chat_message);
					mViewHolder.message.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					rowView = inflater.inflate(R.layout.chat_right_row, parent, false);
					mViewHolder.message = (TextView) rowView.findViewById(R.id.chat_message);
					mViewHolder.message.setTextColor(context.getResources().getColor(R.color.monde_blue));
				}
				
				
				mViewHolder.img = (ImageView) rowView.findViewById(R.id.img);
				mViewHolder.img.setImageResource(R.drawable.chat_small_icon_person);
			}else{
				if(ci.is_private==1){
					rowView = inflater.inflate(R.layout.chat_private_left_row, parent, false);
					mViewHolder.message = (TextView) rowView.findViewById(R.id.chat_message);
					mViewHolder.message.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					rowView = inflater.inflate(R.layout.chat_left_row, parent, false);
					mViewHolder.message = (TextView) rowView.findViewById(R.id.chat_message);
					mViewHolder.message.setTextColor(context.getResources().getColor(R.color.monde_blue));
				}
				mViewHolder.img = (ImageView) rowView.findViewById(R.id.img);
				mViewHolder.img.setImageResource(R.drawable.chat_small_icon_person);
				// Sender type picks the icon: 1 and 2 have their own, and any other value gets the
				// operator icon, replacing the person icon set just above.
				if(ci.user_type==1){
					mViewHolder.img.setImageResource(R.drawable.chat_small_icon_goods_owner);
				}else if(ci.user_type==2){
					mViewHolder.img.setImageResource(R.drawable.chat_small_icon_carrier);
				}else{
					mViewHolder.img.setImageResource(R.drawable.chat_small_icon_oper);
				}
				mViewHolder.user_name = (TextView) rowView.findViewById(R.id.user_name);
				
				// Operators (type 3) see the sender's name and login; users see the operator label.
				if(Globals.muser_type==3){
					// Operators see each sender's name and login, while other users see every
					// incoming message labelled with the operator string.
					mViewHolder.user_name.setText(ci.from_name + " ("+ci.login+")");
				}else{
					mViewHolder.user_name.setText(context.getResources().getString(R.string.operator));
				}
			}
			mViewHolder.gush = (ImageView) rowView.findViewById(R.id.gush);
			// read 1 shows the read mark, and any other value, including the 0 given to locally
			// added items, shows unread.
			if(ci.read==1){
				mViewHolder.gush.setImageResource(R.drawable.chat_read);
			}else{
				mViewHolder.gush.setImageResource(R.drawable.chat_unread);
			}
			
			mViewHolder.date_time = (TextView) rowView.findViewById(R.id.date_time);
			mViewHolder.date_time.setText(Globals.dateToChat(ci.send_date));
			mViewHolder.message.setText(ci.message);
		}

		rowView.setTag(mViewHolder);
		return rowView;
	}
}
