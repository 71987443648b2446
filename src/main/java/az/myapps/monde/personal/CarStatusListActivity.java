/*
 * Lists a car's status periods from today on and lets the user add a new status or edit an
 * existing one. The car id, car name and user id come from the intent, and every onResume reloads
 * cars/history. The parsed list lives in Globals.carStatusList, which drawList, the row click
 * handler and updateView all read, so each new reply replaces what the rows refer to. Tapping a
 * row opens a two-button dialog, and the choice decides which extras are passed to
 * AddCarStatusActivity.
 */
package az.myapps.monde.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;
import az.myapps.monde.utils.LangBaseActivity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarStatusListActivity extends LangBaseActivity{

	int muser_id;
	int car_id;
	int selectedCarType = -1;
	String car_name = ""; 
 	private ListView list;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_status_list);
		Bundle extras = getIntent().getExtras();
		// Missing extras show a login error and close the screen.
		if (extras!=null){
			muser_id = extras.getInt("muser_id");
			car_id = extras.getInt("car_id");
			car_name = extras.getString("car_name");
			
			TextView tv=(TextView)findViewById(R.id.header);
			tv.setText(car_name);
			
			selectedCarType = extras.getInt("type_pos");
		} else{
			Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			finish();
		}
 	}
	
	@Override
	protected void onResume() {
		setLang(Globals.getLang(this));
		// Reloading on each resume refreshes the list after returning from AddCarStatusActivity.
		loadListFromWeb();
		super.onResume();
	}
	
	private void loadListFromWeb() {
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("car_id",car_id);
		Date currentDate = new Date();
		// Asks only for entries from the current date on, in the format that
		// Globals.getUnFormatedDate produces.
		params.put("date_from",Globals.getUnFormatedDate(currentDate));
		AppHttpClient.get(this, "cars/history", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				onRequestOK(response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				onRequestOK(response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onRequestFail(responseString);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onRequestFail(null);
			}
		});
	}
	/**
	 * A single object counts as a failure, the same as on the car details screen.
	 */
	private void onRequestOK(JSONObject response){
		onRequestFail(response.toString());
	}
	private void onRequestOK(JSONArray response){
		try {
			// An empty reply clears the list and the data that updateView would redraw.
			if (response.length()==0){
				list = (ListView)findViewById(R.id.list); 
				list.setAdapter(null);
				Globals.carStatusList = null;
				Globals.dismisProgress();
			}else{
				// The global list is replaced before drawList because drawList and the click
				// handler read Globals.carStatusList, not a local copy.
				Globals.carStatusList = new CarStatusList(this, response);
				drawList();
				Globals.dismisProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error the previous global list and its adapter stay in place.
			Toast.makeText(this, getResources().getString(R.string.cars_load_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
			Globals.dismisProgress();
		}
	}
	/**
	 * The response text is ignored, so every failure shows the same network error toast.
	 */
	private void onRequestFail(String responseString){
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		Globals.dismisProgress();
	}

	/**
	 * Builds a new adapter over the global list, stores it on that list and attaches it together
	 * with the row click handler; Globals.carStatusList must not be null when this runs.
	 */
	private void drawList(){
		list = (ListView)findViewById(R.id.list);
		Globals.carStatusList.adapter = new CarStatusAdapter(this, Globals.carStatusList, getAssets());
		list.setAdapter(Globals.carStatusList.adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The item is read from the global list by row position, which matches the row
        		// only while that list is the one the adapter was built on.
        		final CarStatusItem item = Globals.carStatusList.get(position);
        		CustomDialog.showButtons(0, 
        				item.date_from + " - " + Globals.getDict(CarStatusListActivity.this).countryList.getCityByID(item.city_id).getNameLang(),
        				new int[]{R.string.add_car_status, R.string.edit} ,
        				new AdapterView.OnItemClickListener() {
        					@Override
        					public void onItemClick(AdapterView<?> adapterView, View  v, int pos, long rowId) {
        						// Choice 0 adds a status and passes only the user and car name,
        						// with no car id or dates.
        						if (pos == 0){								
        							Intent myIntent = new Intent(CarStatusListActivity.this, AddCarStatusActivity.class); 
        							myIntent.putExtra("muser_id", muser_id);
        							myIntent.putExtra("car_name", item.car_name);
        							CarStatusListActivity.this.startActivity(myIntent);
        						}
        						if (pos == 1){								
        							// a status that is in work cannot be edited
        							if (item.status_id == 2){
        								Toast.makeText(CarStatusListActivity.this, R.string.cant_change_work, Toast.LENGTH_SHORT).show();
        							}
        							else{
        							// Editing passes the row's city, status, car and date range so
        							// the next screen starts from the existing entry.
        							Intent myIntent = new Intent(CarStatusListActivity.this, AddCarStatusActivity.class); 
        							myIntent.putExtra("muser_id", muser_id);
        							myIntent.putExtra("fromCity", item.city_id);
        							myIntent.putExtra("status", item.status_id);
        							myIntent.putExtra("car_id", item.car_id);
        							myIntent.putExtra("car_name", item.car_name);
        							myIntent.putExtra("fromDate", item.date_from);
        							myIntent.putExtra("toDate", item.date_to);
        							CarStatusListActivity.this.startActivity(myIntent);
        							}
        						}
        					}
        		}, CarStatusListActivity.this);
        	}
        });
		
		Globals.carStatusList.adapter.notifyDataSetChanged();
	}

	
	public void onBack(View v){
		finish();	
	}

	@Override
	public void updateView() {
		// Re-inflating drops the old list view, so the global list is redrawn if one is cached;
		// otherwise it is fetched again.
		setContentView(R.layout.activity_car_status_list);
		((TextView)findViewById(R.id.header)).setText(car_name);
		
		if (Globals.carStatusList != null){
			drawList();
		}else{
			loadListFromWeb();
		}
		
	}
}
