/*
 * Shows a CarsList in a list view, one row per car, with the car's name in the title view. The
 * base ArrayAdapter is given a snapshot array from toArr(), but getView reads names from the list
 * itself, so both must keep the same order and size while the adapter is in use.
 */
package az.myapps.monde.personal;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import az.myapps.monde.R;

import java.text.SimpleDateFormat;

public class CarsAdapter extends ArrayAdapter<CarsItem> {

    private final Activity context;
    private final CarsList list;
	
	SimpleDateFormat format;

	public CarsAdapter(Activity context, CarsList list, AssetManager assets) {
		super(context, R.layout.cars_row, list.toArr());

        this.context = context;
        this.list = list;
	}

	static class ViewHolder {
		private TextView name;		
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder mViewHolder = new ViewHolder();
		
		View view = context.getLayoutInflater().inflate(R.layout.cars_row, parent, false);
	    mViewHolder.name = (TextView) view.findViewById(R.id.title);
	    mViewHolder.name.setText(list.get(position).name);
	    
	    view.setTag(mViewHolder);

	    return view;		
	}

}
