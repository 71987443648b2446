/*
 * Turns a JSON response into a list of search result items. The constructor walks the "search"
 * array, reads each object's fields, parses its two dates with the pattern yyyy-MM-dd, and appends
 * one item per element in array order. A missing or mistyped required key makes the constructor
 * throw JSONException partway through. toArr copies the list into an array in the same order.
 */
package az.myapps.monde.search;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSearchList extends ArrayList<GoodsSearchItem>{

	private static final long serialVersionUID = 1L;
	GoodsSearchAdapter adapter;
	Context context;
	
	public GoodsSearchList(Context context, JSONObject json) throws JSONException{
		super();
		this.context=context;
		JSONArray results=json.getJSONArray("search");
		for(int i=0;i<results.length();i++){
			JSONObject oneObject = results.getJSONObject(i);
			int id=oneObject.getInt("id");
			String palette=oneObject.getString("palett");
			int city_id=oneObject.getInt("city_from_id");
			int city_to_id=oneObject.getInt("city_to_id");
			int car_type_id=oneObject.getInt("car_type_id");
			String length=oneObject.getString("length");
			String height=oneObject.getString("height");
			String width=oneObject.getString("width");
			String volumn=oneObject.getString("volumn");
			String mass=oneObject.getString("mass");
			// -1 stands for a distance that is absent or JSON null, because isNull is true in both
			// cases.
			float distance=-1f;
			if(!oneObject.isNull("distance"))
				distance=(float)oneObject.getDouble("distance");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd");
			Date date_from = null;
			Date date_to=null;
			// If date_from fails to parse, date_to is never tried, so both stay null. The item is
			// still added with the null dates.
			try {
				date_from = df.parse(oneObject.getString("date_from"));
				date_to=tf.parse(oneObject.getString("date_to"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			GoodsSearchItem searchItem=new GoodsSearchItem(id,
															city_id, city_to_id, car_type_id,
															date_from, date_to, distance,
															length, height, width, volumn,
															palette, mass);
			this.add(searchItem);
		}
	}
	/**
	 * Builds an array sized to the current list and fills it in iteration order. An empty list
	 * yields an empty array.
	 */
	public GoodsSearchItem[] toArr() {
		GoodsSearchItem[] result=new GoodsSearchItem[this.size()];
		int i=0;
		for (GoodsSearchItem oneGoodsSearch : this) {
			result[i]=oneGoodsSearch;
			i++;
		}
		return result;
	}

}
