/*
 * Turns goods search results into list rows. Each row shows origin and destination city names and
 * flags looked up in the shared dictionary by id, the date range, car type, dimensions, palette
 * and mass, with labels from string resources. The parent adapter gets the array from
 * list.toArr(), but getView reads row data from the list itself, so both must keep the same order.
 */
package az.myapps.monde.search;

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

import java.text.SimpleDateFormat;

public class GoodsSearchAdapter extends ArrayAdapter<GoodsSearchItem> {
	private final Activity context;
	private final GoodsSearchList list;
	
	SimpleDateFormat format;
	
	/**
	 * Holds the row's views and is attached as the row's tag; getView fills a fresh one for every
	 * row.
	 */
	static class ViewHolder {
      private TextView  city_name, city_to_name, dates, sizes, other, car_type;
      private ImageView fromCountry, toCountry;
	}
	
	public GoodsSearchAdapter(Activity context, GoodsSearchList list, AssetManager assetManager) {
		super(context, R.layout.goods_search_row, list.toArr());
		this.context = context;
		this.list = list;
	}

    @Override
    public View getView(int position, View rowView, ViewGroup parent){
    	// rowView is not reused: each call inflates a new goods_search_row and fills it from
    	// scratch.
    	ViewHolder mViewHolder = new ViewHolder();
    	LayoutInflater inflater = context.getLayoutInflater();
    	View view = inflater.inflate(R.layout.goods_search_row, parent, false);
    	
    	mViewHolder.city_name = (TextView) view.findViewById(R.id.city_name);
    	mViewHolder.city_name.setText(Globals.getDict(context).countryList.getCityByID(list.get(position).city_id).getNameLang());
    	mViewHolder.city_to_name = (TextView) view.findViewById(R.id.city_to_name);
    	mViewHolder.city_to_name.setText(Globals.getDict(context).countryList.getCityByID(list.get(position).city_to_id).getNameLang());
    	mViewHolder.dates = (TextView) view.findViewById(R.id.dates);
    	mViewHolder.dates.setText(Globals.getFormatedDate(list.get(position).date_from) +" - "+Globals.getFormatedDate(list.get(position).date_to));
    	mViewHolder.car_type = (TextView) view.findViewById(R.id.car_type);
    	// A negative car type id means none, shown as empty text with no dictionary lookup.
    	if(list.get(position).car_type_id >= 0)
    		mViewHolder.car_type.setText(Globals.getDict(context).carTypeList.getCarTypeByID(list.get(position).car_type_id).getNameLang(context));
		else
			mViewHolder.car_type.setText("");
    	mViewHolder.sizes = (TextView) view.findViewById(R.id.sizes);
    	// Values appear exactly as the strings were received; e.g. a length of 2.5 shows as the
    	// short length label, a colon and 2.5, with no conversion.
    	mViewHolder.sizes.setText(context.getResources().getString(R.string.short_length)+":"+list.get(position).length+" "+
    			  				  context.getResources().getString(R.string.short_height)+":"+list.get(position).height+" "+
    			  				  context.getResources().getString(R.string.short_width) +":"+list.get(position).width+" "+
    			  				  context.getResources().getString(R.string.short_volumn)+":"+list.get(position).volumn);
    	mViewHolder.other = (TextView) view.findViewById(R.id.other_txt);
    	mViewHolder.other.setText(context.getResources().getString(R.string.short_palette)+":"+list.get(position).palette
    			+" "+context.getResources().getString(R.string.short_mass)+":"+list.get(position).mass
    			+" "+context.getResources().getString(R.string.mass_unit)+" ");
    	mViewHolder.fromCountry = (ImageView) view.findViewById(R.id.img_country_from);
       	// Flags are set from city ids rather than country ids; Globals.setFlag does the lookup.
       	Globals.setFlag(mViewHolder.fromCountry, list.get(position).city_id, context);
       	mViewHolder.toCountry = (ImageView) view.findViewById(R.id.img_country_to);
  	   	Globals.setFlag(mViewHolder.toCountry, list.get(position).city_to_id, context);
    	view.setTag(mViewHolder);
        return view;
    }
}
