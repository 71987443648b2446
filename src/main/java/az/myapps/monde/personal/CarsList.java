/*
 * Builds a list of CarsItem from a JSON array of objects with id, type_id and name, and turns it
 * into arrays for adapters. A missing key or non-object entry makes the constructor throw
 * JSONException, so no partly filled list is returned. toArr and toStringArr copy items and names
 * in list order.
 */
package az.myapps.monde.personal;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsList extends ArrayList<CarsItem> {

	private static final long serialVersionUID = 1L;
	
	CarsAdapter adapter;
	Context context;

	public CarsList(Context context, JSONArray response) throws JSONException {
		super();
		this.context = context;
		for(int i = 0; i < response.length(); i++){
			JSONObject oneObject = response.getJSONObject(i);
			
			int car_id = oneObject.getInt("id");
			int type_id = oneObject.getInt("type_id");
			String name = oneObject.getString("name");
			
			CarsItem carItem = new CarsItem(car_id, name, type_id);
			add(carItem);
		}
	}

	public CarsItem[] toArr(){
		CarsItem[] result = new CarsItem[size()];
		{
			int i=0;
			for(CarsItem oneCar : this){
				result[i] = oneCar;
				++i;
			}
		}
		return result;
	}

	
	public String[] toStringArr(){
		String[] result = new String[size()];
		{
			int i=0;
			for(CarsItem oneCar : this){
				result[i] = oneCar.name;
				++i;
			}
		}
		return result;
	}

}
