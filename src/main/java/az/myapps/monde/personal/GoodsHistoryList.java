/*
 * Parses a JSON array of goods-history objects into GoodsHistoryItem entries in array order, and
 * keeps the adapter that displays them.
 */
package az.myapps.monde.personal;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsHistoryList extends ArrayList<GoodsHistoryItem>{	
	private static final long serialVersionUID = 1L;
	Context context;
	GoodsHistoryAdapter adapter;
	/**
	 * Each element must carry id, city_from_id, city_to_id, goods_status_id, date_from, date_to
	 * and name; a missing or non-convertible value throws JSONException, and no list is produced.
	 */
	public GoodsHistoryList(Context context, JSONArray response) throws JSONException{
		this.context = context;
		for(int i = 0; i<response.length(); i++){
			JSONObject oneObject = response.getJSONObject(i);
			int id = oneObject.getInt("id");
			int city_id = oneObject.getInt("city_from_id");
			int city_to_id = oneObject.getInt("city_to_id");
			int goods_status_id = oneObject.getInt("goods_status_id");
			String date_from = oneObject.getString("date_from");
			String date_to = oneObject.getString("date_to");
			String name = oneObject.getString("name");
			
			GoodsHistoryItem historyItem = new GoodsHistoryItem(id, city_id, city_to_id, goods_status_id, date_from, date_to, name);
			this.add(historyItem);			
		}
	}
	/**
	 * Copies the entries in list order into a new array for the ArrayAdapter superclass; an empty
	 * list gives an empty array.
	 */
	public GoodsHistoryItem[] toArr(){
		GoodsHistoryItem[] result = new GoodsHistoryItem[this.size()];
		int i=0;
		for(GoodsHistoryItem oneItem : this){
			result[i] = oneItem;
			i++;
		}
		return result;
	}
}
