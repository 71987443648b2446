/*
 * Lets the user filter goods offers by origin and destination country and city, car type, date
 * range and a palette checkbox, then fetches matches from the goods/search endpoint and shows them
 * in a list. Each picker handler stores a chosen position in a field, and loadListFromWeb turns
 * those positions into dictionary ids only when the request is built. Tapping a result asks for
 * confirmation and, once a user id is known, sends an order message through the feedback endpoint.
 * The last result set is kept in Globals.goodsSearchList, so updateView can redraw it without a
 * new request.
 */
package az.myapps.monde.search;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.dict.Dict;
import az.myapps.monde.AboutActivity;
import az.myapps.monde.MondeActivity;
import az.myapps.monde.OtherActivity;
import az.myapps.monde.R;
import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatRoomsActivity;
import az.myapps.monde.info.InfoActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSearchActivity extends BaseActivity {

	/**
	 * Country names from the dictionary; a position picked here is reused as an index into
	 * countryList, so the code relies on both having the same order.
	 */
	String countries[];
	/**
	 * Cities of whichever country was last opened in a city picker; shared by the from and to
	 * pickers and rebuilt each time one of them opens.
	 */
	String cities[];
	
	/**
	 * Positions chosen in the pickers, with -1 meaning unset. A city position only has meaning
	 * next to its country position, which is why changing a country resets its city to -1.
	 */
	int selectedFromCountry = -1, selectedFromCity = -1, selectedToCountry = -1, selectedToCity = -1, selectedCarType = -1;
	/**
	 * Null until picked; picking one date while the other is still null fills both.
	 */
	Date selectedFromDate = null, selectedToDate = null;
	
	AlertDialog ad;
	
	private ListView list;
	
	/**
	 * Result row last tapped; getMsg reads it after the confirmation dialog, when the order
	 * message is built.
	 */
	private int clicked_pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search);
		
		Dict dict = Globals.getDict(this);
		countries = dict.countryList.getCountryAr();

		// Every selection is still unset here, so the first request carries no location, car type
		// or date filter.
		loadListFromWeb();
	}
	
	public void onFromCountry(View view){
		final TextView tvCountry = (TextView) view;
		CustomDialog.show(2, getResources().getString(R.string.selectCountry), countries, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The clicked row's id is used directly as the index into countries.
				tvCountry.setText(countries[(int)l]);
				selectedFromCountry = (int) l;
				// The old city position belonged to the previous country, so both the index and
				// its text are cleared.
				selectedFromCity = -1;
				((TextView)findViewById(R.id.from_city)).setText("");
			}
		}, this); 
	}
	
	public void onFromCity(View view){
		// Without a country there is no city list to show, so the country picker opens instead,
		// bound to the from_country view.
		if(selectedFromCountry < 0) 
			onFromCountry(GoodsSearchActivity.this.findViewById(R.id.from_country));
		else { 
			Dict dict = Globals.getDict(this);
			cities = dict.countryList.getCityAr(selectedFromCountry);
			// Cleared before the dialog opens, so closing it without a pick leaves no from-city
			// filter.
			selectedFromCity = -1;
			final TextView tvCity = (TextView) view;
			CustomDialog.show(2, getResources().getString(R.string.select_city), cities, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					tvCity.setText(cities[(int)l]);
					selectedFromCity = (int) l;
				}
			}, this);
		}
	}
	
	public void onToCountry(View view){
		final TextView tvCountry = (TextView) view;
		CustomDialog.show(2, getResources().getString(R.string.selectCountry), countries, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				tvCountry.setText(countries[(int)l]);
				selectedToCountry = (int) l;
				selectedToCity = -1;
				((TextView)findViewById(R.id.to_city)).setText("");
			}
		}, this); 
	}
	
	public void onToCity(View view){
		// Same flow as onFromCity, for the destination side.
		if(selectedToCountry < 0) 
			onToCountry(GoodsSearchActivity.this.findViewById(R.id.to_country));
		else{
			Dict dict = Globals.getDict(this);
			cities = dict.countryList.getCityAr(selectedToCountry);
			selectedToCity = -1;
			final TextView tvCity = (TextView) view;
			CustomDialog.show(2, getResources().getString(R.string.select_city), cities, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					tvCity.setText(cities[(int)l]);
					selectedToCity = (int) l;
				}
			}, this);
		}
	}
	
	public void onFromDate(View view){
		CustomDialog.showCalendar(getResources().getString(R.string.select_date),"", selectedFromDate, new CalendarView.OnDateChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSelectedDayChange(CalendarView view, int year,
					int month, int dayOfMonth) {
				TextView tvDate = (TextView) findViewById(R.id.tv_from_date);
				selectedFromDate = new Date(year - 1900, month - 1, dayOfMonth);
				tvDate.setText(Globals.getFormatedDate(selectedFromDate));
				// With no end date yet, the end is set to the same day, so one pick gives a
				// one-day range; e.g. picking the 5th with no end date sets both ends to the 5th.
				if(selectedToDate == null){
					selectedToDate = selectedFromDate;
					TextView tvDate1 = (TextView) findViewById(R.id.tv_to_date);
					tvDate1.setText(Globals.getFormatedDate(selectedToDate));
				}
			}
		}, this);
	}
	
	public void onToDate(View view){
		CustomDialog.showCalendar(getResources().getString(R.string.select_date), "", selectedToDate, new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year,
					int month, int dayOfMonth) {
				TextView tvDate = (TextView) findViewById(R.id.tv_to_date);
				selectedToDate = new Date(year - 1900, month - 1, dayOfMonth);
				tvDate.setText(Globals.getFormatedDate(selectedToDate));
				// Mirror of onFromDate: an empty start date takes the end date's value.
				if(selectedFromDate == null){
					selectedFromDate = selectedToDate;
					TextView tvDate1 = (TextView) findViewById(R.id.tv_from_date);
					tvDate1.setText(Globals.getFormatedDate(selectedFromDate));
				}
			}
		}, this);
	}
	
	public void onCarType(View view){
		final String[] carTypes = Globals.getDict(this).carTypeList.getCarTypeAr();
		final TextView tvCarType = (TextView) view;
		CustomDialog.show(3, getResources().getString(R.string.select_car_type), carTypes, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// As with the country pickers, the row id indexes into carTypes here and later
				// into carTypeList in loadListFromWeb.
				tvCarType.setText(carTypes[(int)l]);
				selectedCarType = (int) l;
			}
		}, this);
	}
	
	public void onDetail(View view){
		View from_date = findViewById(R.id.from_date);
		View to_date = findViewById(R.id.to_date);
		ImageView details = (ImageView) findViewById(R.id.details_img);
		View palette = findViewById(R.id.palette);
		// The from-date row's visibility decides the state; both date rows and the palette row are
		// shown or hidden together, and the arrow icon swaps to match.
		if(from_date.getVisibility() == View.VISIBLE){
			from_date.setVisibility(View.GONE);
			to_date.setVisibility(View.GONE);
			palette.setVisibility(View.GONE);
			details.setImageResource(R.drawable.details);
		}
		else{
			from_date.setVisibility(View.VISIBLE);
			to_date.setVisibility(View.VISIBLE);
			palette.setVisibility(View.VISIBLE);
			details.setImageResource(R.drawable.details_up);
		}
	}
	
	/**
	 * Resets every filter field and its text and unchecks palette; the list keeps its current
	 * results until the next search.
	 */
	public void onClear(View view){
		selectedCarType = -1;
		selectedFromCountry = -1;
		selectedFromCity = -1;
		selectedToCountry = -1;
		selectedToCity = -1;
		selectedFromDate = null;
		selectedToDate = null;
		
		((TextView)findViewById(R.id.from_country)).setText("");
		((TextView)findViewById(R.id.from_city)).setText("");
		((TextView)findViewById(R.id.to_country)).setText("");
		((TextView)findViewById(R.id.to_city)).setText("");
		((TextView)findViewById(R.id.car_type)).setText("");
		((TextView)findViewById(R.id.tv_from_date)).setText("");
		((TextView)findViewById(R.id.tv_to_date)).setText("");
		((CheckBox)findViewById(R.id.cbPalette)).setChecked(false);
	}
	
	private String getFromDate(){
		// Null when no date is picked, which tells loadListFromWeb to leave date_from out.
		return (selectedFromDate != null ? Globals.getUnFormatedDate(selectedFromDate) : null); 
	}
	
	private String getToDate(){
		return (selectedToDate != null ? Globals.getUnFormatedDate(selectedToDate) : null);
	}
	
	public void onSearch(View view){
		loadListFromWeb();
	}
	
	/**
	 * Builds the query from whatever filters are set, leaving out each unset one, then requests
	 * goods/search. A JSONObject reply goes to onRequestOK; an array reply or any failure ends in
	 * the network error toast.
	 */
	private void loadListFromWeb(){
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		// A city position of 0 or more implies its country position is set, because the city
		// pickers open only once a country is chosen; the city id is taken from that country's
		// cityList.
		if(selectedFromCity >= 0)
			params.put("city_from_id", Globals.getDict(this).countryList.get(selectedFromCountry).cityList.get(selectedFromCity).id);
		if(selectedToCity >= 0)
			params.put("city_to_id", Globals.getDict(this).countryList.get(selectedToCountry).cityList.get(selectedToCity).id);
		if(selectedFromCountry >= 0)
			params.put("country_from_id", Globals.getDict(this).countryList.get(selectedFromCountry).id);
		if(selectedToCountry >= 0)
			params.put("country_to_id", Globals.getDict(this).countryList.get(selectedToCountry).id);
		if(selectedCarType >= 0)params.put("type_id", Globals.getDict(this).carTypeList.get(selectedCarType).id);
		// Palette is sent only when checked, as the value 1; an unchecked box adds nothing.
		if(((CheckBox)findViewById(R.id.cbPalette)).isChecked())params.put("palette", "1");
		String fromDate = getFromDate();
		if(fromDate != null)params.put("date_from", fromDate);
		String toDate = getToDate();
		if(toDate != null)params.put("date_till", toDate);
		// Order is checked only when both ends are set; e.g. from the 10th to the 5th gives a
		// negative millisecond difference, so the progress is dismissed and an error dialog is
		// shown instead of a request.
		if(selectedToDate != null && selectedFromDate != null){
			if(selectedToDate.getTime() - selectedFromDate.getTime() < 0) {
				Globals.dismisProgress();
				CustomDialog.show(R.string.error, R.string.select_dates_backwards, this);
			} else
				AppHttpClient.get(this, "goods/search", params, new JsonHttpResponseHandler() {
					@Override
			        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						GoodsSearchActivity.this.onRequestOK(response);
			        }
					
					@Override
			        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						GoodsSearchActivity.this.onRequestOK(response);
			        }

					@Override
					public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
						GoodsSearchActivity.this.onRequestFail(responseString);
						// The library's own failure handling still runs after the toast.
						super.onFailure(statusCode, headers,responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						GoodsSearchActivity.this.onRequestFail(String.valueOf(errorResponse));
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
		}
		else
			AppHttpClient.get(this, "goods/search", params, new JsonHttpResponseHandler() {
				@Override
		        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					GoodsSearchActivity.this.onRequestOK(response);
		        }
				
				@Override
		        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					GoodsSearchActivity.this.onRequestOK(response);
		        }

				@Override
				public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
					GoodsSearchActivity.this.onRequestFail(responseString);
					super.onFailure(statusCode, headers,responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					GoodsSearchActivity.this.onRequestFail(String.valueOf(errorResponse));
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
	}
	
	/**
	 * A "status" of "error" shows a toast. Any other value, or none, is parsed as a results list.
	 */
	private void onRequestOK(JSONObject response){
		try {
			String status = "";
			// A missing or JSON-null status stays the empty string, so it counts as success.
			if(!response.isNull("status"))status = response.getString("status");
			if(status.equals("error")){
				Globals.dismisProgress();
				Toast.makeText(this, getResources().getString(R.string.search_load_error), Toast.LENGTH_SHORT).show();
			}
			else{
				// Stored in the shared Globals field that drawList and updateView read.
				Globals.goodsSearchList = new GoodsSearchList(this, response);
				drawList();
				Globals.progress.dismiss();
			}
		} catch (JSONException e) {
			// A malformed body dismisses the progress and appends the parse message to the
			// load-error text.
			e.printStackTrace();
			Globals.dismisProgress();
			Toast.makeText(this, getResources().getString(R.string.search_load_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onRequestOK(JSONArray response){
		// An array body is not taken as a result list here; it is reported as a network error.
		this.onRequestFail("");
	}

	private void onRequestFail(String responseString) {
		Globals.dismisProgress();
		// The response text passed in is not shown; the user always sees the same network error
		// toast.
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	}
	
	private void drawList(){
		// A new adapter is built on every draw and stored on the shared list, so the
		// notifyDataSetChanged call at the end reaches the adapter just attached.
		Globals.goodsSearchList.adapter = new GoodsSearchAdapter(this, Globals.goodsSearchList, getAssets());
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(Globals.goodsSearchList.adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		            long id) {
		    	clicked_pos = position;
		    	CustomDialog.showButtons(0,  getResources().getString(R.string.good_request), 
		    		getResources().getString(R.string.order_good), 
		    		new String[]{getResources().getString(R.string.yes), getResources().getString(R.string.no)}, 
		    		new AdapterView.OnItemClickListener(){
		    		@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int pos, long l) {
		    			// Position 0 is the first button, labelled yes; the no button does
		    			// nothing.
		    			if(pos == 0){
		    				// A negative muser_id means no user is logged in. With a saved login
		    				// the app logs in and then sends; with none the user is told to
		    				// register, and OK opens the cabinet.
		    				if(Globals.muser_id < 0)
		    				{
		    					if(Globals.getPrefString(GoodsSearchActivity.this, "login").length() > 0)
		    						Login();
		    					else
		    						CustomDialog.showButtons(0, getResources().getString(R.string.sould_register), 
											new String[]{getResources().getString(R.string.ok)}, new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> adapterView,
														View view, int arg2, long arg3) {
													Globals.gotoCabinet(GoodsSearchActivity.this);
												}
											}, GoodsSearchActivity.this);
		    				}
		    				else
		    				{
		    					sendFeedback(getMsg());
		    				}
		    			}
		    		}
		    		}, GoodsSearchActivity.this);
		    }
		});
		Globals.goodsSearchList.adapter.notifyDataSetChanged();
	}
	
	private String getMsg(){
		// Builds a semicolon-separated header (a leading 2, user id, email, phone, good id)
		// followed by readable lines naming the user, login and email. An empty phone becomes <Not
		// specified>; e.g. id 7 with no phone gives a header starting 2;7;email;<Not specified>;.
		return "2;"+Globals.muser_id+";"+Globals.muser_email+";"+(Globals.muser_phone.length() == 0 ? "<Not specified>" : Globals.muser_phone)+";"
				+Globals.goodsSearchList.get(clicked_pos).good_id+";"+getResources().getString(R.string.user)+" "+Globals.muser_name+" "+Globals.muser_surname+"\n"+
				" "+getResources().getString(R.string.login)+" "+Globals.muser_login+"\n"+
				" "+getResources().getString(R.string.email)+" "+Globals.muser_email+"\n"+
				" "+getResources().getString(R.string.orders_good);
	}
	
	private void Login(){

		// Uses the credentials saved in preferences; LoginRequests decides when the listener runs,
		// and the listener sends the order for the row in clicked_pos.
		String login = Globals.getPrefString(this, "login");
		String pass = Globals.getPrefString(this, "pass");
		
		LoginRequests.login(this, login, pass, new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				sendFeedback(getMsg());
			}
        	
        });
	}
	
	private void sendFeedback(String msg){
		// Sends the message with the user id and a type of 3. A JSONObject reply goes to
		// onFeedbackRequestOK; an array reply or a failure shows the network error toast.
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("muser_id", Globals.muser_id);
		params.put("type", 3);
		params.put("text", msg);
		AppHttpClient.get(this, Globals.FEEDBACK, params, new JsonHttpResponseHandler() {
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				GoodsSearchActivity.this.onFeedbackRequestOK(response);
	        }
			
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				GoodsSearchActivity.this.onRequestOK(response);
	        }

			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
				GoodsSearchActivity.this.onRequestFail(responseString);
				super.onFailure(statusCode, headers,responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				GoodsSearchActivity.this.onRequestFail(String.valueOf(errorResponse));
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	private void onFeedbackRequestOK(JSONObject response){
		Globals.dismisProgress();
		try {
			// Success is read as the error key equal to ok; any other value only dismisses the
			// progress, and a missing key throws and shows the car_error text with the exception
			// message.
			if(response.getString("error").equals("ok"))
				CustomDialog.show(6,getResources().getString(R.string.request_sent), this);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.car_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onInfo(View v){
		Intent myIntent = new Intent(this, InfoActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing instance of the target in
		// the task rather than stacking another copy; the other navigation handlers below do the
		// same.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	
	public void onMonde(View v){
		Intent myIntent = new Intent(this, MondeActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	
	public void onHelp(View v){
		Intent myIntent = new Intent(this, AboutActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	
	public void onOther(View v){
		Intent myIntent = new Intent(this, OtherActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	
	public void onProfile(View v){
		Globals.gotoCabinet(this);
	}
	
	public void onCars(View v){
		Intent myIntent = new Intent(this, CarSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	} 
	
	public void onChat(View v){
		// With no user id, logs in from the saved credentials first and opens chat from the login
		// listener.
		if(Globals.muser_id < 0)
		{
			String login = Globals.getPrefString(this, "login");
			String pass = Globals.getPrefString(this, "pass");
			
			LoginRequests.login(this, login, pass, new View.OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
					openChat();
				}
	        	
	        });
		}
		else
			openChat();
	}
	
	private void openChat(){
		// A muser_type of 3 opens the chat rooms list; every other type opens the single chat
		// screen.
		if(Globals.muser_type == 3){
			Intent myIntent = new Intent(this, ChatRoomsActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
		else{
			Intent myIntent = new Intent(this, ChatActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
	}
	
	public void onBack(View v){
		finish();
	}
	
	@Override
	public void updateView() {
		// Re-inflates the layout, then redraws from the cached result when one exists and requests
		// only when none does.
		setContentView(R.layout.activity_goods_search);
		if(Globals.goodsSearchList != null)
			drawList();
		else
			loadListFromWeb();
	}
}
