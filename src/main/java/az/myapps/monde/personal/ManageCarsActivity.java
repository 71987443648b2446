/*
 * Shows the signed-in user's cars, fetched from the server, and opens an edit screen for a tapped
 * car. Each resume triggers loadListFromWeb, which either signs in first with saved credentials or
 * requests cars/list for Globals.muser_id. A JSON array reply replaces Globals.carsList and, when
 * it is non-empty, drawList builds a CarsAdapter over it. A single object or any failure only
 * shows a network error toast. Each result handler dismisses the progress indicator shown at the
 * start of the load.
 */
package az.myapps.monde.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageCarsActivity extends BaseActivity {
	private ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_cars);		
		// A missing login only produces a toast; the activity stays open, and loadListFromWeb
		// attempts a sign-in on resume.
		if(Globals.muser_id<0)
		{		 
			Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			
		}

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from the add or edit screens refetches the list.
		loadListFromWeb();
		super.onResume();
	}
	
	@Override
	public void updateView() {
		setContentView(R.layout.activity_manage_cars);			
	}
	
	public void onAddCar(View view)
	{
		Intent myIntent = new Intent(ManageCarsActivity.this, AddCarActivity.class);
		ManageCarsActivity.this.startActivity(myIntent);
	}
	
	
	
	private void loadListFromWeb() {
		Globals.showProgress(this);
		if(Globals.muser_id<0)
		{
			// not logged in yet: log in with the saved credentials, then reload
			if(Globals.getPrefString(this, "login").length()>0)
			{
				String login=Globals.getPrefString(this, "login");
				String pass=Globals.getPrefString(this, "pass");
				// The listener is the continuation after sign-in. It calls loadListFromWeb again,
				// which shows progress once more.
				LoginRequests.login(ManageCarsActivity.this,login,pass,new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						loadListFromWeb();
					}
				}); 		
			}							
			else
				Globals.dismisProgress();
		}
		else
		{	
			RequestParams params = new RequestParams();		
			params.put("muser_id", Globals.muser_id);					

			// The params carry only muser_id. JSON arrays go to the list handler, and JSON objects
			// go to the error path.
			AppHttpClient.get(this,"cars/list",params, new JsonHttpResponseHandler() {
					   @Override
					   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {   			
						   onRequestOK(response);
					   }

					   @Override
					   public void onSuccess(int statusCode, Header[] headers, JSONArray  response) {
						   onRequestOK(response);
					   }
							   
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {			
						onRequestFail(responseString);
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onRequestFail(null);
					}
					});
		}
		
	}

	
	
	// a single object instead of a list is treated as an error
	private void onRequestOK(JSONObject response)
	{
		onRequestFail(response.toString());
	}
	
	private void onRequestOK(JSONArray  response)
	{
		try {				
			// An empty array clears the adapter and stores an empty CarsList without calling
			// drawList, so stale rows disappear.
			if(response.length()==0)
			{
				((ListView) findViewById(R.id.list)).setAdapter(null);
				Globals.carsList=new CarsList(this, response);
				Globals.dismisProgress();	
			}
			else
			{
				Globals.carsList=new CarsList(this, response);
				drawList();
				Globals.dismisProgress();	
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this,getResources().getString(R.string.cars_load_error)+ e.getMessage(), Toast.LENGTH_SHORT).show();
			Globals.dismisProgress();
		}
	}
	
	private void onRequestFail(String responseString)
	{
		
		Toast.makeText(this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		Globals.dismisProgress();
	}

	
	
	private void drawList() {
				
		Globals.carsList.adapter = new CarsAdapter(this, Globals.carsList,
				getAssets());
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(Globals.carsList.adapter);
				
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent myIntent = new Intent(ManageCarsActivity.this.getBaseContext(), EditCarActivity.class);
				// The tapped position indexes Globals.carsList, the list the adapter was built
				// from. type_pos turns the car's type_id into a position within the dictionary's
				// car type list.
				myIntent.putExtra("car_id", Globals.carsList.get(position).id);
				myIntent.putExtra("car_name", Globals.carsList.get(position).name);		
				myIntent.putExtra("type_pos", Globals.getDict(ManageCarsActivity.this).carTypeList.getPosById(Globals.carsList.get(position).type_id));
				ManageCarsActivity.this.startActivity(myIntent);	
			}
		});
		Globals.carsList.adapter.notifyDataSetChanged();
	}
	
	 
	 public void onBack(View v) 
	 {
		 finish();
	 } 
	
}
