/*
 * Turns GoodsHistoryList entries into goods_history_row rows: goods name, departure and
 * destination city names looked up by id in the dictionary's countryList, formatted dates, and a
 * status label with a matching background. The item count comes from the array built by toArr()
 * and passed to the superclass, while getView reads list.get(position). The two hold the same
 * items only while the list is left unchanged after the adapter is built.
 */
package az.myapps.monde.personal;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import java.text.SimpleDateFormat;

public class GoodsHistoryAdapter extends ArrayAdapter<GoodsHistoryItem> {
    private final Activity context;
    private final GoodsHistoryList list;
    SimpleDateFormat format;
    public GoodsHistoryAdapter(Activity context, GoodsHistoryList list, AssetManager assets) {
        super(context, R.layout.goods_history_row, list.toArr());
        this.context = context;
        this.list = list;
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {   	
    	// A fresh row is inflated on each call; the passed rowView is not reused.
    	ViewHolder mViewHolder = new ViewHolder();
    	  LayoutInflater inflater = context.getLayoutInflater();
          View view = inflater.inflate(R.layout.goods_history_row, parent, false);
          
  		mViewHolder.goods_name = (TextView)view.findViewById(R.id.good_name);
  		mViewHolder.goods_name.setText(list.get(position).good_name);
  		
  		mViewHolder.city_from_name = (TextView)view.findViewById(R.id.city_from);
  		mViewHolder.city_from_name.setText(Globals.getDict(context).countryList.getCityByID(list.get(position).city_id).getNameLang());
  		
  		mViewHolder.city_to_name = (TextView)view.findViewById(R.id.city_to);
  		mViewHolder.city_to_name.setText(Globals.getDict(context).countryList.getCityByID(list.get(position).city_to_id).getNameLang());
  		        
  		mViewHolder.date_from = (TextView)view.findViewById(R.id.date_from);
  		// Dates are kept as server strings in GoodsHistoryItem and are only formatted here for
  		// display.
  		mViewHolder.date_from.setText(Globals.getFormatedDate(list.get(position).date_from));
        
  		mViewHolder.date_to = (TextView)view.findViewById(R.id.date_to);
  		mViewHolder.date_to.setText(Globals.getFormatedDate(list.get(position).date_to));
        
  		mViewHolder.status = (TextView)view.findViewById(R.id.status);
  		String status_val = "";
  		int status_id = list.get(position).status_id;
  		// Status ids 1 to 4 pick label and border: 1 free with the free border, 2 processing with
  		// the work border, 3 cancel with the repair border, 4 done with the na border. Any other
  		// id keeps the default free border and an empty label; for example, status 3 shows the
  		// cancel text on history_border_repair.
  		Drawable bg = context.getResources().getDrawable(R.drawable.history_border_free);
  		if(status_id == 1){
  			status_val = context.getResources().getString(R.string.free);
  			bg = context.getResources().getDrawable(R.drawable.history_border_free);
  		}
  		if(status_id == 2){
  			status_val = context.getResources().getString(R.string.processing);
  			bg = context.getResources().getDrawable(R.drawable.history_border_work);
  		}
  		if(status_id == 3){
  			status_val = context.getResources().getString(R.string.cancel);
  			bg = context.getResources().getDrawable(R.drawable.history_border_repair);
  		}
  		if(status_id == 4){
  			status_val = context.getResources().getString(R.string.done);
  			bg = context.getResources().getDrawable(R.drawable.history_border_na);
  		}
  		mViewHolder.status.setText(status_val);
  		
  		LinearLayout row = (LinearLayout) view.findViewById(R.id.row);
  		row.setBackgroundDrawable(bg);
   		
  		view.setTag(mViewHolder);	
        return view;
    }
    private void setFlag(ImageView iv, int city_id){
    	String countryCode = Globals.getDict(context).countryList.getCountryByCityId(city_id).code.toLowerCase();
    	if(countryCode.equals("az")) 
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.az));
		if(countryCode.equals("en"))
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.en));
		if(countryCode.equals("ru"))
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ru));
		if(countryCode.equals("tr"))
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.tr));
	}
    static class ViewHolder {
		private TextView goods_name;
		private TextView city_from_name;
		private TextView city_to_name;
		private TextView date_from;
		private TextView date_to;
		private TextView status;
	}
}
