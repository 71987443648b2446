/*
 * Shows one car's name, number and type, fetches the rest from the server and, when opened for
 * editing, sends the edited values back to the caller. onCreate fills the form from intent extras
 * and starts the details request. A JSON array reply fills the fields and selectedCarType, which
 * the type picker dialog also sets. onSave checks the type and name, then editRequest sends them.
 * A reply without an error status returns the new name and type position as the activity result.
 * Each request shows the global progress indicator, and the reply handlers dismiss it.
 */
package az.myapps.monde.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class CarDetailsActivity extends BaseActivity{

	/**
	 * Position in the dictionary's carTypeList, not a server type id; -1 means no type is chosen,
	 * and onSave refuses to save in that case.
	 */
	int selectedCarType = -1;
	/**
	 * Server id of the car, sent with both requests; it stays -1 when no extras arrive, and
	 * updateView only refills the form when it is 0 or more.
	 */
	int car_id = -1;
	/**
	 * Sent as muser_id with the edit request; it is read from the extras only in edit mode.
	 */
	int muser_id;
	String car_name = ""; 
	/**
	 * Number text; a server value that reads as the string "null" is stored as empty.
	 */
	String number = ""; 
	String image_1 = "";
	String image_2 = "";
	String image_3 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_details);
		Bundle extras = getIntent().getExtras();
		// The presence of car_name decides the mode: with it the screen is editable and the save
		// button shows, without it only car_id is taken and the button is hidden.
		if (extras!=null){
			car_id = extras.getInt("car_id");
			if (extras.containsKey("car_name")){
				muser_id = extras.getInt("muser_id");
				car_name = extras.getString("car_name");
				selectedCarType = extras.getInt("type_pos");
				findViewById(R.id.save_but).setVisibility(View.VISIBLE);
			}else 	findViewById(R.id.save_but).setVisibility(View.GONE);
		} else{
			// Without extras the user is warned but the screen stays open, and the details request
			// below still goes out with car_id -1.
			Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			muser_id = 2;
		}


		// Pre-fills from the extras so the caller's values show before the details reply arrives;
		// parseResponce then overwrites them.
		EditText eCarName = (EditText)findViewById(R.id.car_name);
		eCarName.setText(car_name);
		if (selectedCarType >= 0){
			TextView carType = (TextView)findViewById(R.id.car_type);
			carType.setText(Globals.getDict(this).carTypeList.get(selectedCarType).getNameLang(this));
		}

		loadListFromWeb();
	}
	
	/**
	 * Requests cars/details for car_id. The library picks the onSuccess overload by whether the
	 * body parses as a JSON object or an array, and both failure overloads end in the network
	 * error toast.
	 */
	private void loadListFromWeb() {
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("car_id",car_id);
		AppHttpClient.get(this, "cars/details", params, new JsonHttpResponseHandler() {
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
	 * A single object instead of an array is treated as a failed load.
	 */
	private void onRequestOK(JSONObject response){
		onRequestFail(response.toString());
	}

	/**
	 * An empty array is shown as a load error, otherwise parseResponce fills the form; the
	 * progress indicator is dismissed on all three paths, including a JSON parse error.
	 */
	private void onRequestOK(JSONArray response){
		try {
			if (response.length()==0){
				Toast.makeText(this,getResources().getString(R.string.cars_load_error), Toast.LENGTH_SHORT).show();
				Globals.dismisProgress();
			}else{
				parseResponce(response);
				Globals.dismisProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.cars_load_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
			Globals.dismisProgress();
		}
	}
	/**
	 * The response text is ignored, so the same network error toast appears whatever the cause.
	 */
	private void onRequestFail(String responseString){
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		Globals.dismisProgress();
	}
	/**
	 * Each element overwrites the same fields and views, so with several elements the last one
	 * wins; a missing key throws JSONException back to onRequestOK.
	 */
	private void parseResponce(JSONArray response) throws JSONException{
		for(int i = 0; i < response.length(); i++)
		{
			JSONObject oneObject = response.getJSONObject(i);
			// Pulling items from the array
			number = oneObject.getString("nomer");
			// getString returns a JSON null as the text "null", which is why it is compared as a
			// string here.
			if (number.equals("null"))
				number = "";
			image_1 = oneObject.getString("image_1");
			image_2 = oneObject.getString("image_2");
			image_3 = oneObject.getString("image_3");
			
			TextView tv=(TextView)findViewById(R.id.number);
			tv.setText(number);
			
						// CAR TYPE
			int type_id = oneObject.getInt("type_id");
			// Converts the server type id to a list position so onSave and updateView can index
			// carTypeList directly.
			selectedCarType = Globals.getDict(this).carTypeList.getPosById(type_id);
			
						// CAR NAME
			car_name = oneObject.getString("name");
			EditText eCarName = (EditText)findViewById(R.id.car_name);
			eCarName.setText(car_name);
			
						// CAR TYPE
			TextView carType = (TextView)findViewById(R.id.car_type);
			carType.setText(Globals.getDict(this).carTypeList.getCarTypeByID(type_id).getNameLang(this));
		}
	}

	/**
	 * Opens a list dialog of type names in carTypeList order, so the picked index is also the
	 * position stored in selectedCarType; the clicked view is cast to the type TextView and shows
	 * the chosen name.
	 */
	public void onCarType(View view){
		final String[] carTypes = Globals.getDict(this).carTypeList.getCarTypeAr();
		final TextView tvCarType = (TextView)view;
		CustomDialog.show(3, 
				getResources().getString(R.string.select_car_type), 
				carTypes,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
						tvCarType.setText(carTypes[(int)position]);
						selectedCarType = (int)position;
					}
				}, this);
	}
	
	/**
	 * Checks in order that a type is chosen and that the name is not empty; only then is the
	 * number read and the edit request sent.
	 */
	public void onSave(View view){
		if (selectedCarType < 0){
			CustomDialog.show(7, 
					getResources().getString(R.string.error), 
					getResources().getString(R.string.no_car_type), this);
		}else{
			EditText eCarName = (EditText)findViewById(R.id.car_name);
			car_name = eCarName.getText().toString();
			if (car_name.length()==0){
				CustomDialog.show(7, 
						getResources().getString(R.string.error), 
						getResources().getString(R.string.no_car_name), 
						this);
			}else{
				EditText eNumber = (EditText)findViewById(R.id.number);
				number = eNumber.getText().toString();
				editRequest();
			}
		}
	}

	/**
	 * Sends the user, name, car id, number and server type id to cars/edit-car as a GET. A JSON
	 * object reply is checked for an error status, while a JSON array reply goes through the
	 * details handler and refills the form.
	 */
	private void editRequest(){
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("muser_id", muser_id);
		params.put("name",car_name);
		params.put("car_id",car_id);
		params.put("nomer", number);
		// Turns the selected position back into the server type id, the reverse of the lookup in
		// parseResponce.
		params.put("type_id", Globals.getDict(this).carTypeList.get(selectedCarType).id);
		AppHttpClient.get(this, "cars/edit-car", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				onEditRequestOK(response);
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
	 * Any object whose status is not "error", including one with no status at all, counts as
	 * success: the name and type position go back with RESULT_OK and the screen closes.
	 */
	private void onEditRequestOK(JSONObject response) {
		try {
			if (!response.isNull("status") && response.getString("status").equals("error")){
				Toast.makeText(this,getResources().getString(R.string.car_error), Toast.LENGTH_SHORT).show();
				Globals.dismisProgress();
			}else{
				Globals.dismisProgress();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("car_name",car_name);
				// The caller receives a position in carTypeList, not the server type id.
				returnIntent.putExtra("type_pos",selectedCarType);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.car_error)+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateView() {
		// Re-inflating gives empty views, so the name and type are copied back from the fields
		// when a car id is set.
		setContentView(R.layout.activity_car_details);
		if (car_id >= 0){
			EditText eCarName = (EditText)findViewById(R.id.car_name);
			eCarName.setText(car_name);

			if (selectedCarType >= 0){
				TextView carType = (TextView)findViewById(R.id.car_type);
				carType.setText(Globals.getDict(this).carTypeList.get(selectedCarType).getNameLang(this));
			}
		}
		
	}
}
