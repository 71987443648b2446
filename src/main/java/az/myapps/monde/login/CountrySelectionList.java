/*
 * An ArrayList of Country objects that holds the user's country selection. It can be filled from a
 * server JSON reply and turned into a display string or a bracketed id list. It also carries the
 * adapter that currently shows it.
 */
package az.myapps.monde.login;

import android.content.Context;

import az.myapps.dict.Country;
import az.myapps.monde.utils.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectionList extends ArrayList<Country> {
	private static final long serialVersionUID = 1L;
	public CountryListAdapter adapter = null;
	public Context context;
	
	public CountrySelectionList(Context ctx){
		context = ctx;
	}
	
	public CountrySelectionList(Context ctx, JSONObject json) throws JSONException{
		this.context = ctx;
		// Each element of the "news" array adds one entry, resolved by its country_id through the
		// dictionary; repeated ids are not filtered here.
		JSONArray news = json.getJSONArray("news");
		for(int i = 0; i < news.length(); i++){
			JSONObject item = news.getJSONObject(i);
			int country_id = item.getInt("country_id");
			Country country = Globals.getDict(ctx).countryList.getCountryById(country_id);
			this.add(country);
		}
	}
	
	public Country[] toArr(){
		Country[] result = new Country[this.size()];
		int i=0;
		for(Country item: this){
			result[i] = item;
			i++;
		}
		return result;
	}
	
	/**
	 * Joins localized names with ", ", e.g. two countries give "A, B"; an empty list yields "".
	 */
	public String toString(){
		String result = "";
		for(Country item: this){
			if(result.length()==0)
				result = item.getNameLang();
			else
				result += ", " + item.getNameLang();
		}
		return result;
	}
	
	/**
	 * Builds a JSON-style id array: ids 3 and 17 give "[3,17]" and an empty list gives "[]".
	 */
	public String toIDString(){
		String result = "";
		for(Country item: this){
			if(result.length()==0)
				result = Integer.toString(item.id);
			else
				result += "," + Integer.toString(item.id);
		}
		return "["+result+"]";
	}
}
