/*
 * Lets the user view and change one car: it shows the car's name and type, picks a new type from a
 * dialog, opens detail, status-add and status-list screens, and deletes the car through a GET to
 * "cars/del-car". The state car_id, car_name and selectedCarType arrives in the launching intent's
 * extras. It survives recreation through onSaveInstanceState and onRestoreInstanceState, and is
 * replaced by the result of the details screen (request code 1). Deleting runs a confirm dialog,
 * then loadDeleteCarWeb, which shows the shared progress dialog that onRequestOK or onRequestFail
 * then dismisses.
 */
package az.myapps.monde.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCarActivity extends BaseActivity {
	/**
	 * Set from Globals.muser_id in onCreate rather than from the extras, but taken from the bundle
	 * when state is restored.
	 */
	int muser_id;
	/**
	 * Index into the dictionary's carTypeList; -1 means no type chosen, and every lookup here
	 * except the one in onActivityResult checks for >= 0 first.
	 */
	int selectedCarType = -1;
	int car_id = -1;
	String car_name = "";
	AlertDialog ad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_edit_car);
        Bundle extras = getIntent().getExtras();
		if(extras != null){
			muser_id = Globals.muser_id;
			car_id = extras.getInt("car_id");
			car_name = extras.getString("car_name");
			// Bundle.getInt returns 0 when the key is absent, so a missing type_pos selects the
			// first car type rather than -1.
			selectedCarType = extras.getInt("type_pos");
		}
		else{
			// Without extras the screen closes; the fields keep their defaults (car_id -1, empty
			// name).
			Toast.makeText(this, this.getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			this.finish();
		}
    }
    @Override
    protected void onResume(){    	
    	super.onResume();
    	// Refills the labels on every resume, so values restored in onRestoreInstanceState, which
    	// runs before onResume, also reach the name view.
    	TextView eCarName = (TextView)findViewById(R.id.car_name);
    	eCarName.setText(car_name);
    	if(selectedCarType >= 0){
	    	TextView carType = (TextView)findViewById(R.id.car_type);
	    	carType.setText(Globals.getDict(this).carTypeList.get(selectedCarType).getNameLang(this));
    	}
    }
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The "saved_state" marker written by onSaveInstanceState gates the restore; without it
		// the fields keep what onCreate read from the extras.
		String	stateSaved = savedInstanceState.getString("saved_state");
		if(stateSaved != null){
			selectedCarType = savedInstanceState.getInt("selectedCarType");			
			if(selectedCarType >= 0){
				TextView carType = (TextView)findViewById(R.id.car_type);
		    	carType.setText(Globals.getDict(this).carTypeList.get(selectedCarType).getNameLang(this));
			}
			muser_id = savedInstanceState.getInt("muser_id");
			car_id = savedInstanceState.getInt("car_id");
			car_name = savedInstanceState.getString("car_name");
		}
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("saved_state", "ok");
    	outState.putInt("selectedCarType", selectedCarType);
    	outState.putInt("muser_id", muser_id);
    	outState.putInt("car_id", car_id);
    	outState.putString("car_name", car_name);
    }
    public void onCarDetails(View view){
    	Intent myIntent = new Intent(this, CarDetailsActivity.class);
        	// Request code 1 ties this launch to onActivityResult, which takes the edited name and
        	// type back.
        	myIntent.putExtra("muser_id", muser_id);
    		myIntent.putExtra("car_id", car_id);
    		myIntent.putExtra("car_name", car_name);
    		myIntent.putExtra("type_pos", selectedCarType);
    		startActivityForResult(myIntent, 1);
    }
    public void onDelCar(View view){
    	// "Yes" is item 0 and starts the delete; any other choice does nothing here.
    	CustomDialog.showButtons(0, this.getResources().getString(R.string.delete_car_dots)+" "+car_name+"?", 
    			new String[]{this.getResources().getString(R.string.yes), this.getResources().getString(R.string.no)},
    			new AdapterView.OnItemClickListener() {
					@Override
			        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3){
			    		if(pos == 0)
			    			loadDeleteCarWeb(car_id);
			        }
    			},
    			this);
		
    }
    private void loadDeleteCarWeb(int car_id){
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("car_id", car_id);
		// Only a JSON object counts as a real answer; a JSON array and both failure kinds end in
		// the network-error toast.
		AppHttpClient.get(this, "cars/del-car", params, new JsonHttpResponseHandler() {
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
			}
		);
	}
    public void onAddStatus(View view){
    	Intent myIntent = new Intent(this, AddCarStatusActivity.class);
		myIntent.putExtra("car_id", car_id);
		myIntent.putExtra("car_name", car_name);
		startActivity(myIntent);
    }
    /**
     * Dismisses the progress dialog first, then reads status: a missing or null status counts as
     * success and closes the screen. Status "error" keeps the screen open with a toast,
     * car_del_in_work when msg is "23000" and car_error otherwise; a missing msg throws
     * JSONException, which shows car_error followed by the exception text.
     */
    private void onRequestOK(JSONObject response) {
    	try {
    		Globals.progress.dismiss();
    		String status = "";
    		if(!response.isNull("status"))
    			status = response.getString("status");
    		if(status.equals("error")){
    			if(response.getString("msg").equals("23000"))
    				Toast.makeText(this, this.getResources().getString(R.string.car_del_in_work), Toast.LENGTH_SHORT).show();
    			else
    				Toast.makeText(this, this.getResources().getString(R.string.car_error), Toast.LENGTH_SHORT).show();
    		}
    		else{
    			this.finish();
    		}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, this.getResources().getString(R.string.car_error)+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void onRequestOK(JSONArray response) {
    	onRequestFail(response.toString());
	}
    private void onRequestFail(String responseString) {
    	Toast.makeText(this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    	Globals.dismisProgress();
	}
    public void onScheCar(View view){
    	Intent myIntent = new Intent(this, CarStatusListActivity.class);
		myIntent.putExtra("muser_id", muser_id);
		myIntent.putExtra("car_id", car_id);
		myIntent.putExtra("car_name", car_name);
		myIntent.putExtra("type_pos", selectedCarType);
		startActivity(myIntent);
    }
    /**
     * Builds a single-choice list of type names with nothing preselected (-1). Tapping, say, the
     * third entry (which = 2) writes its text into the tapped view, stores 2 in selectedCarType
     * and dismisses through the field ad, which is assigned by create() before the dialog is
     * shown.
     */
    public void onCarType(View view){
    	final String[] carTypes = Globals.getDict(this).carTypeList.getCarTypeAr();
    	final TextView tvCarType = (TextView)view;
    	ad = new AlertDialog.Builder(this)
        .setSingleChoiceItems(carTypes, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  tvCarType.setText(carTypes[which]);
        	  selectedCarType = which;
        	  ad.dismiss();
          }
        }).
        setTitle(R.string.select_month).create();
        ad.show();
        // Looks up the platform "topPanel" id by name after show(), once the dialog's layout is in
        // place, and gives that header a custom background.
        int topPanelId = ad.getContext().getResources().getIdentifier("android:id/topPanel", null, null);
        ad.findViewById(topPanelId).setBackgroundResource(R.drawable.headershape);    
    }
    /**
     * Only request code 1 with RESULT_OK is handled: the returned car_name and type_pos (0 if
     * absent) replace the fields and labels; any other result leaves everything unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 1) {
	         if(resultCode == RESULT_OK){
	             TextView eCarName = (TextView)findViewById(R.id.car_name);
		         car_name = data.getStringExtra("car_name");
		         eCarName.setText(car_name);
		         TextView carType = (TextView)findViewById(R.id.car_type);
		         selectedCarType = data.getIntExtra("type_pos",0);
		         carType.setText(Globals.getDict(this).carTypeList.get(selectedCarType).getNameLang(this));
	         }
	    }
	}
    public void onBack(View v){
		this.finish();
	}
    public void updateView(){
    	// Re-inflating discards the old views, so the labels are refilled here, but only when
    	// car_id is set (>= 0).
    	setContentView(R.layout.activity_edit_car);
     	if(car_id >= 0){
	    	TextView eCarName = (TextView)findViewById(R.id.car_name);
	    	eCarName.setText(car_name);
	    	if(selectedCarType >= 0){
		    	TextView carType = (TextView)findViewById(R.id.car_type);
		    	carType.setText(Globals.getDict(this).carTypeList.get(selectedCarType).getNameLang(this));
	    	}
     	}
    }
}
