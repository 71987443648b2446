/*
 * Lists the user's goods from today onward and lets the user edit or delete each one through
 * dialogs. The user id arrives as an intent extra. Each resume calls loadListFromWeb, which
 * requests goods/list and, on a JSON array, replaces Globals.goodsList and rebuilds the adapter in
 * drawList. Tapping a row opens an edit/delete chooser. Delete asks for confirmation, calls
 * goods/del-good and on success reloads the whole list, while edit passes the row position to
 * AddGoodsStatusActivity. Single-object list replies, array delete replies and transport failures
 * all end in onRequestFail, which hides progress and shows a network error.
 */
package az.myapps.monde.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageGoodsActivity extends BaseActivity {
	private ListView list;
	int muser_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_goods);		
		// The result is discarded; the call is made before any row reads the dictionary.
		Globals.getDict(this);
		Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	// getInt yields 0 when extras exist but hold no muser_id, and that 0 would then be
        	// sent as the user id.
        	muser_id = extras.getInt("muser_id");            
        }
		else
		{
			Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
			// Calling finish() inside onCreate makes Android skip onStart and onResume, so no list
			// request is made without a user id.
			finish();
		}
		
	}

	@Override
	protected void onResume() {
		loadListFromWeb();
		super.onResume();
	}
	
	@Override
	public void updateView() {
		setContentView(R.layout.activity_manage_goods);			
	}

	private void loadListFromWeb() {
			Globals.showProgress(this);	
			RequestParams params = new RequestParams();		
			params.put("muser_id", muser_id);
			// Only goods from today on are requested. The current date is formatted as yyyy-MM-dd,
			// with Locale.US keeping the digits ASCII.
			params.put("date_from", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			AppHttpClient.get(this,"goods/list",params, new JsonHttpResponseHandler() {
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
						onRequestFail(String.valueOf(errorResponse));
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
					
					@Override
				    public void onRetry(int retryNo) {
				        // Shows the retry number to the user each time the HTTP client retries.
				        Toast.makeText(ManageGoodsActivity.this, "retries " + retryNo, Toast.LENGTH_SHORT).show();
				    }
					});
		
		
	}

	
	
	// a single object instead of a list is treated as an error
	private void onRequestOK(JSONObject response)
	{
		onRequestFail(response.toString());
	}
	
	private void onRequestOK(JSONArray  response)
	{
		
		try {
			// On malformed data the constructor throws before Globals.goodsList is reassigned, so
			// the previous list stays in place.
			Globals.goodsList=new GoodsList(this, response);
			drawList();
			Globals.dismisProgress();
		} catch (JSONException e) {
			e.printStackTrace();
			Globals.dismisProgress();
			Toast.makeText(this,getResources().getString(R.string.goods_load_error)+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onRequestFail(String responseString)
	{
		Globals.dismisProgress();
		Toast.makeText(this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	}

	
	
	private void drawList() {
				
		Globals.goodsList.adapter = new GoodsListAdapter(this, Globals.goodsList,
				getAssets());
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(Globals.goodsList.adapter);
				
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
			
				// position is captured as final so the nested dialog callback still refers to the
				// row that was tapped.
				CustomDialog.showButtons(0,Globals.goodsList.get(position).name, new String[]{getResources().getString(R.string.edit),getResources().getString(R.string.delete)}, new AdapterView.OnItemClickListener() {

				  		 @Override
				  		 public void onItemClick(AdapterView<?> arg0,
				          final View arg1, final int pos, long arg3) {				  			 
				  			  
				  			   	// Button order matches the labels array: index 1 deletes, and any
				  			   	// other index edits.
				  			   	if(pos==1)
				  			   		onDelete(position);
				  			   	else 
				  			   	onEdit(position);
					        			  
				        }
				      }, ManageGoodsActivity.this);
			}
		});
		Globals.goodsList.adapter.notifyDataSetChanged();
	}
	
	private void onDelete(final int position) {
		CustomDialog.showButtons(0,getResources().getString(R.string.delete_good)+Globals.goodsList.get(position).name+"?", new String[]{getResources().getString(R.string.yes),getResources().getString(R.string.no)}, new AdapterView.OnItemClickListener() {

	  		 @Override
	  		 public void onItemClick(AdapterView<?> arg0,
	          final View arg1, final int pos, long arg3) {				  			 
	  			  
	  			   	// Index 0 is the yes button. The id is read from Globals.goodsList when the
	  			   	// user confirms, not when the dialog opened.
	  			   	if(pos==0)
	  			   		loadDeleteGoodWeb(Globals.goodsList.get(position).id);
        			  
        }
      }, this);
	}
	
	private void loadDeleteGoodWeb(int good_id) {
		
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("good_id", good_id);					

		AppHttpClient.get(this,"goods/del-good",params, new JsonHttpResponseHandler() {
				   @Override
				   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {   			
					   onDeleteRequestOK(response);
				   }

				   @Override
				   public void onSuccess(int statusCode, Header[] headers, JSONArray  response) {
					   onDeleteRequestOK(response);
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
					onRequestFail(String.valueOf(errorResponse));
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				
				});	
	}
	
	private void onDeleteRequestOK(JSONObject response)
	{
		try {
			String status="";
			if(!response.isNull("status"))
				status=response.getString("status");			

			// A missing or null status counts as success, as does any value other than error; only
			// the literal error leaves the list as it is.
			if(status.equals("error"))
			 {
				 Globals.dismisProgress();
				 Toast.makeText(this,getResources().getString(R.string.good_delete_error), Toast.LENGTH_SHORT).show();
			 }
			 else
			 {
				 // Reloading shows progress again and its handlers dismiss it, so this branch does
				 // not dismiss progress itself.
				 loadListFromWeb();
				
			 }
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this,getResources().getString(R.string.good_delete_error)+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void onDeleteRequestOK(JSONArray  response)
	{
		onRequestFail(response.toString());
	}
	
	public void onAddGood(View view)
	{
		Intent myIntent = new Intent(ManageGoodsActivity.this, AddGoodsStatusActivity.class);
		ManageGoodsActivity.this.startActivity(myIntent);
	}
	
	
	private void onEdit(int position)
	{
		

		Intent myIntent = new Intent(ManageGoodsActivity.this, AddGoodsStatusActivity.class);
		// good_pos is an index into Globals.goodsList, not an id, so it identifies the good only
		// while that list is unchanged. is_edit 1 marks edit mode, while onAddGood sends no
		// extras.
		myIntent.putExtra("good_pos", position);	
		myIntent.putExtra("is_edit", 1);
		ManageGoodsActivity.this.startActivity(myIntent);
		
		
	}
	
	
	public void onBack(View v) 
	 {
		 this.finish();
	 }
}
