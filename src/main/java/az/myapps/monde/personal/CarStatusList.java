/*
 * Parses a server JSON array of car status records into CarStatusItem objects, kept in reply
 * order. It also carries the adapter that displays them. The list is filled once in the
 * constructor, and toArr gives the array form that the adapter's superclass needs.
 */
package az.myapps.monde.personal;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarStatusList extends ArrayList<CarStatusItem>{
	private static final long serialVersionUID = 1L;
	
	Context context;
	/**
	 * Set by CarStatusListActivity.drawList, so the shared list and its adapter are stored
	 * together in Globals.
	 */
	CarStatusAdapter adapter;
	
	/**
	 * A missing key or a non-numeric id throws JSONException out of the constructor, so the caller
	 * never receives a partly built list.
	 */
	public CarStatusList(Context c, JSONArray response) throws JSONException {
		super();
		context = c;
		for(int i = 0; i < response.length(); i++){
			JSONObject oneObject = response.getJSONObject(i);
			
			int status_id = oneObject.getInt("status_id");
			int city_id = oneObject.getInt("city_id");
			int city_to_id;
			
			// the server sends a missing target city as the string "null"
			if (oneObject.getString("city_to_id").equals("null")){
				city_to_id = -1;
			}else
				city_to_id = oneObject.getInt("city_to_id");
			
			int car_id = oneObject.getInt("car_id");
			String date_from = oneObject.getString("date_from");
			String date_to = oneObject.getString("date_to");
			
			String address = "";
			// A JSON null address becomes an empty string rather than the text "null".
			if (!oneObject.getString("address").equals("null"))
				address = oneObject.getString("address");
			String car_name = oneObject.getString("name");

			CarStatusItem statusItem = new CarStatusItem(status_id, city_id, city_to_id, date_from, date_to, address, car_id, car_name);
			this.add(statusItem);
		}
	}

	/**
	 * Copies the elements into a new array of the same size, in iteration order; an empty list
	 * gives a zero-length array.
	 */
	public CarStatusItem[] toArr() {
		CarStatusItem[] result = new CarStatusItem[size()];
		int i = 0;
		for (CarStatusItem oneStatus:this){
			result[i] = oneStatus;
			i++;
		}
		return result;
	}
}
