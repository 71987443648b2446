/*
 * Holds one set of contact details and derives phone, the two numbers joined by a newline; for
 * example "A" and "B" give "A\nB". Instances come from explicit strings (resources or a database
 * row), from string resources alone, or from the first element of a server JSON array. The JSON
 * paths also write to Globals.infoTable, which must already be set.
 */
package az.myapps.monde.info;

import android.content.Context;

import az.myapps.monde.R;
import az.myapps.monde.utils.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoData {
	public String phone1;
	public String phone2;	
	public String phone;	
	public String web;
	public String mail;
	public String address;
	public String lat;
	public String lon;

	public InfoData(String phone1, String phone2, String web, String email,
			String address, String lat, String lon) {
		this.phone1 = phone1;
		this.phone2 = phone2;
		this.phone = phone1 + "\n" + this.phone2;
		this.web = web;
		this.mail = email;
		this.address = address;
		this.lat = lat;
		this.lon = lon;
	}



	/**
	 * Leaves lat and lon null, so concatenating them into a map URI would produce the text "null".
	 */
	public InfoData(Context context) {
		this.phone1 = context.getResources().getString(R.string.info_phone_1);
		this.phone2 = context.getResources().getString(R.string.info_phone_2);
		this.phone = this.phone1+"\n"+this.phone2;
		this.web = context.getResources().getString(R.string.web_url);
		this.mail = context.getResources().getString(R.string.email_val);
		this.address = context.getResources().getString(R.string.address_val);
		
	}
	
	public InfoData(Context context, JSONArray response) throws JSONException {
		// Only the first element is read. An empty array throws JSONException, which is why
		// callers check the length first, and getString throws the same exception when a key is
		// absent.
		JSONObject oneObject = response.getJSONObject(0);
        this.phone1 = oneObject.getString("tel");
        this.phone2 = oneObject.getString("tel2");
        this.phone = this.phone1+"\n"+this.phone2;
        this.web = oneObject.getString("web");
        this.mail = oneObject.getString("mail");
        this.address = oneObject.getString("address");
        this.lat = oneObject.getString("lat");
        this.lon = oneObject.getString("lon");
        //save into DB
		Globals.infoTable.add(this);
		
	}
	
	/**
	 * Overwrites fields one by one. If a key is absent, getString throws partway through, leaving
	 * the earlier fields changed and the database untouched.
	 */
	public void update(JSONArray response) throws JSONException {
		JSONObject oneObject = response.getJSONObject(0);
        this.phone1 = oneObject.getString("tel");
        this.phone2 = oneObject.getString("tel2");
        this.phone = this.phone1+"\n"+this.phone2;
        this.web = oneObject.getString("web");
        this.mail = oneObject.getString("mail");
        this.address = oneObject.getString("address");
        this.lat = oneObject.getString("lat");
        this.lon = oneObject.getString("lon");
        //update DB
        Globals.infoTable.updateInfo(this);
		
	}

}
