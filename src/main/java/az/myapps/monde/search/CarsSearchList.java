/*
 * Parses the "search" array of a server reply into CarsSearchItem entries in server order, and
 * also holds the adapter that drawList attaches. A missing array or a missing id field throws
 * JSONException to the caller.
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

public class CarsSearchList extends ArrayList<CarsSearchItem> {

	private static final long serialVersionUID = 1L;
	CarsSearchAdapter adapter;
	Context context;
	
    public CarsSearchList(Context context, JSONObject jo) throws JSONException {
    	this.context = context;
		JSONArray results = jo.getJSONArray("search");
		for (int i = 0; i < results.length(); i++) {
  			JSONObject oneObject = results.getJSONObject(i);
  			int car_id = oneObject.getInt("car_id");
  			int type_id =  oneObject.getInt("type_id"); 
  			int city_id =  oneObject.getInt("city_id");
  			float distance = -1;
  			// Distance is optional, and -1 marks that the server sent none.
  			if(!oneObject.isNull("distance")) distance = (float) oneObject.getDouble("distance");
  			SimpleDateFormat format_from = new SimpleDateFormat("yyyy-MM-dd"); 
			SimpleDateFormat format_to = new SimpleDateFormat("yyyy-MM-dd");
			Date date_from = null;
			Date date_to = null;
			// A date that does not parse as yyyy-MM-dd is logged and left null; if the start date
			// fails, the end date is not attempted, so both stay null.
			try {
				date_from = format_from.parse(oneObject.getString("date_from"));
				date_to = format_to.parse(oneObject.getString("date_to"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        CarsSearchItem searchItem = new CarsSearchItem(car_id, type_id, city_id, date_from, date_to, distance);
	        this.add(searchItem);
		}
    }
    
    /**
     * Copies the entries in iteration order, because ArrayAdapter's constructor takes an array.
     */
    public CarsSearchItem[] toArr() {
    	CarsSearchItem[] result = new CarsSearchItem[this.size()];
    	int i = 0;
    	for(CarsSearchItem oneCarsSearch : this) {
    		result[i] = oneCarsSearch;
    		i++;
    	}
    	return result;
    }
   
}
