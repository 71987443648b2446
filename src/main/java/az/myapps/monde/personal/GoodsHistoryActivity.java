/*
 * Shows the current user's goods history: it fetches "goods/history" for Globals.muser_id, parses
 * a JSON array into a GoodsHistoryList kept in Globals.goodsHistoryList, and binds it to the list
 * view through a GoodsHistoryAdapter. When no user id is set (< 0), it first logs in with the
 * stored login and pass, and the load runs only from that login's callback.
 */
package az.myapps.monde.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.Globals;
import az.myapps.monde.utils.LangBaseActivity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsHistoryActivity extends LangBaseActivity {
    private ListView list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_history);
        loadList();
    }
    
    
    private void loadList(){
    	if(Globals.muser_id < 0){
			// With no stored login nothing is requested, and the list stays empty without any
			// message.
			if(Globals.getPrefString(this, "login").length() > 0){
				String login = Globals.getPrefString(this, "login");
				String pass = Globals.getPrefString(this, "pass");
				LoginRequests.login(this, login, pass, 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadListFromWeb();
						}
					}
				);
				
			}
    	}
    	else
    		loadListFromWeb();
    }
    @Override
    protected void onResume(){
    	super.onResume();
    	Globals.setCurrentLang(this);
    }        
    private void loadListFromWeb(){
    	Globals.showProgress(this);
    	RequestParams params = new RequestParams();
		params.put("muser_id", Globals.muser_id);
		AppHttpClient.get(this, "goods/history", params, new JsonHttpResponseHandler() {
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
		    	 // errorResponse may be null; String.valueOf turns it into the text "null" instead
		    	 // of throwing.
		    	 onRequestFail(String.valueOf(errorResponse));
		         super.onFailure(statusCode, headers, throwable, errorResponse);
		     }			     
			}
		);
    }
    
    /**
     * A JSON object is not the expected array, so it ends in the network-error toast.
     */
    private void onRequestOK(JSONObject response) {
    	onRequestFail(response.toString());
	}
	private void onRequestOK(JSONArray response) {
    	try {
    		// An empty array only closes the progress dialog; the list is not drawn and no message
    		// is shown.
    		if (response.length() == 0) {
    			Globals.dismisProgress();
            } else {
           		// The constructor throws JSONException on a malformed element before the
           		// assignment, so the previous Globals.goodsHistoryList is kept in that case.
           		Globals.goodsHistoryList = new GoodsHistoryList(this, response);
				drawList();
                Globals.dismisProgress();
           	}
		} catch (JSONException e) {
			e.printStackTrace();
			Globals.dismisProgress();
			Toast.makeText(this, this.getResources().getString(R.string.goods_history_load_error)+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void onRequestFail(String responseString) {
		Globals.dismisProgress();
    	Toast.makeText(this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	}
    private void drawList(){
		list = (ListView)findViewById(R.id.list);
		// The adapter is stored on the shared list object itself, so the list and the adapter
		// showing it are reached together.
		Globals.goodsHistoryList.adapter = new GoodsHistoryAdapter(this, Globals.goodsHistoryList, getAssets());
        list.setAdapter(Globals.goodsHistoryList.adapter);
		Globals.goodsHistoryList.adapter.notifyDataSetChanged();
    }
    public void onBack(View v){
		this.finish();
	}
    public void updateView(){    	
    	// Re-inflating leaves the new list view without an adapter, so the history is loaded
    	// again.
    	setContentView(R.layout.activity_goods_history);
    	loadList();
    }
}
