/*
 * Renders each selected country as a row showing its localized name and an image from
 * Globals.getDrawable looked up by the country's code. The superclass gets an array copy of the
 * CountrySelectionList, which fixes the item count, while getView reads the live list by position.
 * The two agree only until the list changes, which is why callers rebuild the adapter after each
 * edit.
 */
package az.myapps.monde.login;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.dict.Country;
import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

public class CountryListAdapter extends ArrayAdapter<Country>{
	private final Activity context;
	private final CountrySelectionList list;
	public CountryListAdapter(Activity context, CountrySelectionList list, AssetManager assets) {
		super(context, R.layout.news_row, list.toArr());
		this.context = context;
		this.list = list;
	}
	
	static class ViewHolder {
		private TextView txtCountry;
		private ImageView imageView;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent)
	{
		// A new row is inflated on every call and the recycled rowView is ignored; the holder is
		// only attached as the view's tag.
		ViewHolder mViewHolder =new ViewHolder();
		LayoutInflater inflater = context.getLayoutInflater();
		
		View view = inflater.inflate(R.layout.country_list_row, parent, false);
		mViewHolder.txtCountry =  (TextView) view.findViewById(R.id.country_name);
		mViewHolder.txtCountry.setText(list.get(position).getNameLang());
		mViewHolder.imageView = (ImageView) view.findViewById(R.id.img_country_from);
		mViewHolder.imageView.setImageDrawable(Globals.getDrawable(list.get(position).code, context));
		view.setTag(mViewHolder);
		return view;
	}
}
