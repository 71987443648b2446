/*
 * Downloads the country, city and car type dictionary from the server and merges it into the two
 * given lists and into Globals.dictTable. update reads the stored time for the "dict/update" call
 * and starts an asynchronous GET. The response handler routes a JSON object to the parser, and
 * routes an array response and the overridden failure callbacks to a network-error toast. The
 * parser handles countries first, then cities, then car types, so each city finds its country
 * already in the list, and only a fully parsed response records a new update time.
 */
package az.myapps.dict;

import android.content.Context;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseApplication;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dict {

	Context context;
	public CountryList countryList;
	public CarTypeList carTypeList;

	public Dict(CountryList countryList, CarTypeList carTypeList,
			Context context) {
		this.countryList = countryList;
		this.carTypeList = carTypeList;
		this.context = context;
	}

	public void update() {
		Date updated_at = ApisTable.getApi("dict/update");
		this.updateFromWeb(updated_at);

	}

	private void updateFromWeb(Date updated_at) {

		// The full dictionary is always requested; updated_at is not sent.
		RequestParams params = new RequestParams();
		params.put("last_update_dt", "2015-01-01 00:00:00");

		// The client gets a null context; the callbacks below run when the request completes,
		// after update has already returned.
		AppHttpClient.get(null, "dict/update", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						onUpdateRequestOK(response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						onRequestOK(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onRequestFail(responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// String.valueOf turns a null error body into "null" rather than throwing.
						onRequestFail(String.valueOf(errorResponse));
					}
				});

	}

	/**
	 * Each entity goes into the in-memory list and into Globals.dictTable. A missing key or a bad
	 * date throws and stops the loop, and entries merged before the error stay in both stores.
	 */
	private void onUpdateRequestOK(JSONObject response) {
		try {
			JSONArray countries = response.getJSONArray("countries");
			for (int i = 0; i < countries.length(); i++) {
				JSONObject oneObject = countries.getJSONObject(i);
				int id = oneObject.getInt("id");
				String code = oneObject.getString("code");
				String name_az = oneObject.getString("name_az");
				String name_ru = oneObject.getString("name_ru");
				String name_en = oneObject.getString("name_en");
				String name_tr = oneObject.getString("name_tr");
				// The yyyy-MM-dd HH:mm:ss pattern is parsed in the device's default time zone;
				// text that does not match raises the ParseException caught below.
				Date updated_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(oneObject.getString("updated_at"));
				Country oneCounty = new Country(id, code, name_az, name_ru,
						name_en, name_tr, updated_at);
				countryList.addCountry(oneCounty);
				Globals.dictTable.addCountry(oneCounty);

			}

			JSONArray cities = response.getJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				JSONObject oneObject = cities.getJSONObject(i);
				int id = oneObject.getInt("id");
				int country_id = oneObject.getInt("country_id");
				String lat = oneObject.getString("lat");
				String lon = oneObject.getString("lon");
				String name_az = oneObject.getString("name_az");
				String name_ru = oneObject.getString("name_ru");
				String name_en = oneObject.getString("name_en");
				String name_tr = oneObject.getString("name_tr");
				Date updated_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(oneObject.getString("updated_at"));

				City oneCity = new City(id, country_id, lat, lon, name_az,
						name_ru, name_en, name_tr, updated_at);
				// Relies on the country loop above, because addCity drops cities whose country was
				// not added yet.
				countryList.addCity(oneCity);
				Globals.dictTable.addCity(oneCity);
			}

			JSONArray car_types = response.getJSONArray("car_types");
			for (int i = 0; i < car_types.length(); i++) {
				JSONObject oneObject = car_types.getJSONObject(i);
				int id = oneObject.getInt("id");
				String name_az = oneObject.getString("name_az");
				String name_ru = oneObject.getString("name_ru");
				String name_en = oneObject.getString("name_en");
				String name_tr = oneObject.getString("name_tr");
				String code = oneObject.getString("code");
				String length = oneObject.getString("length");
				String height = oneObject.getString("height");
				String width = oneObject.getString("width");
				String volume = oneObject.getString("volume");
				Date updated_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(oneObject.getString("updated_at"));

				
				CarType oneCarType = new CarType(id, name_az, name_ru,
						name_en, name_tr, code, 
						length, height, width, volume,
						updated_at);
				carTypeList.addCarType(oneCarType);
				Globals.dictTable.addCarType(oneCarType);
			}
			// This is reached only after all three arrays have parsed, so a failed parse leaves
			// the previous update time in place.
			ApisTable.setApiNow("dict/update", BaseApplication.getAppContext());

		} catch (JSONException e) {
			e.printStackTrace();
			// The toast appends the exception message to the localized load-error text.
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.dict_load_error)
							+ " " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} catch (ParseException e) {
			e.printStackTrace();
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.dict_load_error)
							+ " " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	// An array response is not expected here and is reported as a failure.
	private void onRequestOK(JSONArray response) {
		onRequestFail("");
	}

	/**
	 * Every failure path shows the same short network-error toast.
	 */
	private void onRequestFail(String responseString) {
		Toast.makeText(
				context,
				context.getResources().getString(R.string.network_error),
				Toast.LENGTH_SHORT).show();

	}

}
