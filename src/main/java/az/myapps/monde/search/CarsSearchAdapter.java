/*
 * Turns a CarsSearchList into rows that show the origin city, date range, car type and origin
 * flag. The constructor gives the ArrayAdapter a copied array from toArr, which sets the row
 * count. getView reads each field from the list itself by position and resolves ids to names
 * through the shared dictionary.
 */
package az.myapps.monde.search;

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

public class CarsSearchAdapter extends ArrayAdapter<CarsSearchItem> {
	private final Activity context;
	private final CarsSearchList list;
	SimpleDateFormat format;
	private final String cityTo;
	private final String countryTo;

 
	static class ViewHolder { 
		private TextView city_name;
		private TextView dates;
		private TextView car_type;
		private ImageView ivCountryTo;
		private TextView cityToName;
		private ImageView imageView;
	}

	/**
	 * cityTo and countryTo are the destination labels from drawList, and are empty strings when no
	 * destination city was chosen.
	 */
	public CarsSearchAdapter(Activity context, CarsSearchList list, AssetManager assets, String cityTo, String countryTo) {
		super(context, R.layout.cars_search_row, list.toArr());
		this.context = context;
		this.list = list;
		this.cityTo = cityTo;
		this.countryTo = countryTo;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) { 
		ViewHolder mViewHolder = new ViewHolder();
		View view = context.getLayoutInflater().inflate(R.layout.cars_search_row, parent, false);

		mViewHolder.city_name = (TextView) view.findViewById(R.id.city_name);
		// The city id from the server is looked up in the dictionary to show its localized name.
		mViewHolder.city_name.setText(Globals.getDict(context).countryList.getCityByID(list.get(position).city_id).getNameLang());

		mViewHolder.dates = (TextView) view.findViewById(R.id.dates);
		mViewHolder.dates.setText(Globals.getFormatedDate(list.get(position).date_from) + " - " + 
								Globals.getFormatedDate(list.get(position).date_to));

		mViewHolder.car_type = (TextView) view.findViewById(R.id.car_type);
		mViewHolder.car_type.setText(Globals.getDict(context).carTypeList.getCarTypeByID(list.get(position).type_id).getNameLang(context));
 
		mViewHolder.imageView = (ImageView) view.findViewById(R.id.img_country_from);
		// The flag is chosen from the row's city id.
		Globals.setFlag(mViewHolder.imageView, list.get(position).city_id, context);

		view.setTag(mViewHolder);
		return view; 
	}
}
