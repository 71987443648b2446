/*
 * Turns each car status entry into a list row showing the date range, the from and to city names,
 * the localized status name, the address and a background chosen by status. getView reads each row
 * from the CarStatusList given to the constructor, using the same position the ArrayAdapter uses
 * for its array copy. City names are looked up in the global dictionary's country list.
 */
package az.myapps.monde.personal;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import java.text.SimpleDateFormat;

public class CarStatusAdapter extends ArrayAdapter<CarStatusItem>{
	private final Activity context;
	private final CarStatusList list;
	SimpleDateFormat format;

	/**
	 * ArrayAdapter gets an array snapshot of the list for its row count, while getView reads rows
	 * from the list itself, so both must keep the same size and order.
	 */
	public CarStatusAdapter(Activity context, CarStatusList list, AssetManager assets) {
		super(context, R.layout.car_status_row, list.toArr());
		this.context = context;
		this.list = list;
	}
	@Override
	public View getView(int position, View rowView, ViewGroup parent){
		final ViewHolder mViewHolder = new ViewHolder();
		LayoutInflater inflater = context.getLayoutInflater();
		rowView = inflater.inflate(R.layout.car_status_row, parent, false);

		mViewHolder.date_from= (TextView) rowView.findViewById(R.id.date_from);
		mViewHolder.date_from.setText(Globals.getFormatedDate(list.get(position).date_from));
		
		mViewHolder.date_to= (TextView) rowView.findViewById(R.id.date_to);
		mViewHolder.date_to.setText(Globals.getFormatedDate(list.get(position).date_to));
		
		mViewHolder.city_from= (TextView) rowView.findViewById(R.id.city_from);
		mViewHolder.city_from.setText(Globals.getDict(context).countryList.getCityByID(
				list.get(position).city_id).getNameLang());
		
		// A city_to_id below zero is the no-destination marker set by CarStatusList, shown as an
		// empty field.
		if (list.get(position).city_to_id >= 0){
			mViewHolder.city_to= (TextView) rowView.findViewById(R.id.city_to);
			mViewHolder.city_to.setText(Globals.getDict(context).countryList.getCityByID(
					list.get(position).city_to_id).getNameLang());
		}else{
			mViewHolder.city_to= (TextView) rowView.findViewById(R.id.city_to);
			mViewHolder.city_to.setText("");	
		}
		
		// status ids start at 1, the status array at 0
		int status_pos = list.get(position).status_id-1;
		mViewHolder.status= (TextView) rowView.findViewById(R.id.status);
		mViewHolder.status.setText(context.getResources().getStringArray(R.array.all_statuses)[status_pos]);
		
		mViewHolder.address= (TextView) rowView.findViewById(R.id.address);
		if (list.get(position).address != null)
			mViewHolder.address.setText(list.get(position).address);
		else
			mViewHolder.address.setText("");
		
		// The background defaults to the not-available drawable and is replaced for status
		// positions 0 to 3, that is status ids 1 to 4; for example status_id 3 gives position 2
		// and the repair background.
		Drawable bg = context.getResources().getDrawable(R.drawable.status_list_na_button); 
		if (status_pos==0)
			bg = context.getResources().getDrawable(R.drawable.status_list_free_button);
		else if (status_pos==1)
			bg = context.getResources().getDrawable(R.drawable.status_list_work_button);
		else if (status_pos==2)
			bg = context.getResources().getDrawable(R.drawable.status_list_repair_button);
		else if (status_pos==3)
			bg = context.getResources().getDrawable(R.drawable.status_list_busy_button);

		
		LinearLayout row = (LinearLayout)rowView.findViewById(R.id.row);
		row.setBackgroundDrawable(bg); 
		rowView.setTag(mViewHolder);
		return rowView;
	}
	/**
	 * Holds the row's text views; it is filled on each getView call and stored as the row's tag.
	 */
	static class ViewHolder
	{
		private TextView date_from;
		private TextView date_to;
		private TextView city_from;
		private TextView city_to;
		private TextView status;
		private TextView address;
	}

}
