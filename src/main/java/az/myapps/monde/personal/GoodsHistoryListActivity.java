/*
 * Shows the history of one car in the activity_car_status_list layout, with the car's name as the
 * header. It takes car_id and car_name from the intent extras, fetches "cars/history" starting
 * from today, parses the JSON array into a CarStatusList kept in Globals.carStatusList, and binds
 * it through a CarStatusAdapter. Tapping a row opens a button dialog titled with that entry's
 * start date and city. Without extras the screen closes at once.
 */
package az.myapps.monde.personal;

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

public class GoodsHistoryListActivity extends LangBaseActivity {
	private ListView list;
	int muser_id;
	int car_id;
	int selectedCarType = -1;
	String car_name = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_car_status_list);        
        Bundle extras = getIntent().getExtras();
		if(extras != null){
			muser_id = extras.getInt("muser_id");
			car_id = extras.getInt("car_id");
			car_name = extras.getString("car_name");
			TextView tv = (TextView)findViewById(R.id.header);
			tv.setText(car_name);
			selectedCarType = extras.getInt("type_pos");
			// Loading starts only when extras are present, so car_id is set before the request is
			// built.
			loadListFromWeb();
		}
		else{
			Toast.makeText(this, this.getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			this.finish();
		}
    }
    private void loadListFromWeb(){
    	Globals.showProgress(this);
    	RequestParams params = new RequestParams();
		params.put("car_id", car_id);
		// The start date is the current date, formatted by Globals.getUnFormatedDate.
		params.put("date_from", Globals.getUnFormatedDate(new Date()));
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
		    	 onRequestFail(String.valueOf(errorResponse));
		         super.onFailure(statusCode, headers, throwable, errorResponse);
		     }			     
			}
		);
    }
    
    /**
     * A JSON object is not the expected array, so it is handled as a failure.
     */
    private void onRequestOK(JSONObject response) {
    	onRequestFail(response.toString());
	}
	private void onRequestOK(JSONArray response) {
    	try {
    		// An empty result shows an error toast and closes the progress dialog.
    		if (response.length() == 0) {
    			Globals.dismisProgress();
                Toast.makeText(this, this.getResources().getString(R.string.cars_load_error), Toast.LENGTH_SHORT).show();
            } else {
           		// Globals.carStatusList is replaced only after parsing succeeds; a JSONException
           		// leaves the previous list in place and shows cars_load_error with the exception
           		// text.
           		Globals.carStatusList = new CarStatusList(this, response);
				drawList();
                Globals.dismisProgress();
           	}
		} catch (JSONException e) {
			e.printStackTrace();
			Globals.dismisProgress();
			Toast.makeText(this, this.getResources().getString(R.string.cars_load_error)+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void onRequestFail(String responseString) {
		Globals.dismisProgress();
    	Toast.makeText(this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();		
	}
    private void drawList(){
		list = (ListView)findViewById(R.id.list);
		Globals.carStatusList.adapter = new CarStatusAdapter(this, Globals.carStatusList, getAssets());
        list.setAdapter(Globals.carStatusList.adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
				// The item is read from the shared Globals.carStatusList, the same list the
				// adapter was built from, so positions match while it is unchanged.
				final CarStatusItem item = Globals.carStatusList.get(position);
				// The dialog title joins the entry's date_from and its city name as "date - city",
				// and the dialog offers the add_car_status and edit buttons.
				CustomDialog.showButtons(5, 
						item.date_from+" - "+Globals.getDict(GoodsHistoryListActivity.this).countryList.getCityByID(item.city_id).getNameLang(), 
						new int[]{R.string.add_car_status, R.string.edit},
						new AdapterView.OnItemClickListener() {
							@Override
					        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3){
								Toast.makeText(GoodsHistoryListActivity.this, "But "+pos, Toast.LENGTH_SHORT).show();
					        }
		    			},
		    			GoodsHistoryListActivity.this);
	        }
	     });
		Globals.carStatusList.adapter.notifyDataSetChanged();
    }
    
    public void onBack(View v){
		this.finish();
	}
    public void updateView(){    	
    	// Only re-inflates the layout; the list is not reloaded and the header text is not set
    	// again.
    	setContentView(R.layout.activity_car_status_list);
    }
}
