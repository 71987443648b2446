/*
 * Adapts a GoodsList to list rows, filling each row with route cities, date range, vehicle type,
 * dimensions, pallet count, mass and two flags. The base ArrayAdapter receives a snapshot array
 * from toArr(), which fixes the row count. getView reads item data from the kept GoodsList
 * reference at the same position, so the two must keep the same length and order. City and
 * car-type names are resolved by id through the dictionary in Globals.
 */
package az.myapps.monde.personal;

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

public class GoodsListAdapter extends ArrayAdapter<GoodsItem> {
private final Activity context;
private final GoodsList list;
SimpleDateFormat format;

/**
 * assets is accepted but not stored.
 */
public GoodsListAdapter(Activity context, GoodsList list,AssetManager assets) {
	super(context, R.layout.goods_search_row, list.toArr());
	this.context=context;
	this.list=list;

}




	/**
	 * Holds the row's views. It is attached as the row tag, but every getView call builds a new
	 * one.
	 */
	static class ViewHolder {
		
		private TextView city_name;
		private TextView city_to_name;
		private TextView dates;
		private TextView car_type;
		private TextView sizes;
		private TextView other;
		private ImageView fromCountry;
		private ImageView toCountry;
		
		
				
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) 
	{
		
			ViewHolder mViewHolder;
			mViewHolder = new ViewHolder();
			// A fresh row is inflated from manage_goods_row on each call; the recycled rowView
			// passed in is overwritten, not reused.
			rowView=context.getLayoutInflater().inflate(R.layout.manage_goods_row, parent, false);
			mViewHolder.city_name=(TextView) rowView.findViewById(R.id.city_name);
			mViewHolder.city_name.setText(Globals.getDict(context).countryList.getCityByID(list.get(position).city_from_id).getNameLang());
			mViewHolder.city_to_name=(TextView) rowView.findViewById(R.id.city_to_name);
			mViewHolder.city_to_name.setText(Globals.getDict(context).countryList.getCityByID(list.get(position).city_to_id).getNameLang());
			mViewHolder.dates=(TextView) rowView.findViewById(R.id.dates);
			mViewHolder.dates.setText(Globals.getFormatedDate(list.get(position).date_from)+" - "+Globals.getFormatedDate(list.get(position).date_to));
			mViewHolder.car_type=(TextView) rowView.findViewById(R.id.car_type);
			mViewHolder.car_type.setText(Globals.getDict(context).carTypeList.getCarTypeByID((list.get(position).car_type_id)).getNameLang(context));
			mViewHolder.sizes=(TextView) rowView.findViewById(R.id.sizes);
			// Joins four label:value pairs with spaces. For length 2, height 1, width 1 and volumn
			// 3 the text reads length-label:2 height-label:1 width-label:1 volume-label:3.
			mViewHolder.sizes.setText(context.getResources().getString(R.string.short_length)	+":"+list.get(position).length+" "+
					context.getResources().getString(R.string.short_height)+":"+list.get(position).height+" "+
					context.getResources().getString(R.string.short_width)+":"+list.get(position).width+" "+
					context.getResources().getString(R.string.short_volumn)+":"+list.get(position).volumn);
			
			mViewHolder.other=(TextView) rowView.findViewById(R.id.other);
			mViewHolder.other.setText(context.getResources().getString(R.string.short_palette)+":"+list.get(position).palett+" "+
					context.getResources().getString(R.string.short_mass)+":"+list.get(position).mass+" "+context.getResources().getString(R.string.mass_unit)+" ");
			mViewHolder.fromCountry=(ImageView)  rowView.findViewById(R.id.img_country_from);
			// Globals.setFlag is given the city id of each end of the route.
			Globals.setFlag(mViewHolder.fromCountry,list.get(position).city_from_id, context);	
			mViewHolder.toCountry=(ImageView)  rowView.findViewById(R.id.img_country_to);
			Globals.setFlag(mViewHolder.toCountry,list.get(position).city_to_id, context);	
			
			rowView.setTag(mViewHolder);
			

		return rowView;
	}
}
