/*
 * Lets the user filter car listings by origin country and city, destination country, date range
 * and car type, then fetches matches from the server and shows them in a list where tapping a row
 * can send an order request. Picker handlers store positions into the dictionary's country and car
 * type arrays in the selected* fields, with -1 or null meaning unset. loadListFromWeb turns those
 * fields into query parameters, onRequestOK parses the reply into the shared
 * Globals.carsSearchList, and drawList binds it to the ListView. Ordering a car stores the tapped
 * row in clicked_pos, logs in from saved preferences if needed, then sends a text built by getMsg
 * to the feedback endpoint. A progress indicator is shown before each request, and each response
 * path dismisses it.
 */
package az.myapps.monde.search;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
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

public class CarSearchActivity extends BaseActivity {
	AlertDialog ad;
	/**
	 * Country names from the dictionary, indexed the same way as selectedFromCountry and
	 * selectedToCountry.
	 */
	String[] countries;
	/**
	 * City names for whichever country the last city picker opened; the origin and destination
	 * pickers share it and read it again inside their click callbacks.
	 */
	String[] cities;

	/**
	 * These are positions into the dictionary lists, not server ids, and -1 means the filter is
	 * unset and is left out of the query; the two dates below use null for unset.
	 */
	int selectedFromCountry = -1;
	int selectedFromCity = -1;
	int selectedToCountry = -1;
	int selectedToCity = -1;
	int selectedCarType = -1;
	Date selectedFromDate = null;
	Date selectedToDate = null;

	private ListView list;
	/**
	 * Row index of the last tapped result, read later by getMsg, which may run only after an
	 * asynchronous login completes.
	 */
	private int clicked_pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_search);

		final Dict dict = Globals.getDict(this);
		countries = dict.countryList.getCountryAr(this);

		// Every filter is still unset here, so the first load sends an unfiltered search.
		loadListFromWeb();
	}

	public void onFromCountry(View v) {
		final TextView tvCountry = (TextView) v;
		CustomDialog.show(2, getResources().getString(
				R.string.selectCountry), countries,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long position) {
						tvCountry.setText(countries[(int) position]);
						// Choosing a country invalidates any city picked for the previous one, so
						// the city index and its label are cleared together.
						selectedFromCountry = (int) position;
						selectedFromCity = -1;
						TextView tvCity = (TextView) findViewById(R.id.from_city);
						tvCity.setText("");
					}
				}, this);
	}

	public void onFromCity(View v) {
		// Without an origin country there is no city list to show, so the country picker opens
		// instead.
		if (selectedFromCountry < 0) {
			onFromCountry(findViewById(R.id.from_country));
		} else {
			final Dict dict = Globals.getDict(this);
			cities = dict.countryList.getCityAr(selectedFromCountry);
			// The previous choice is cleared before the dialog opens, so closing it without a pick
			// leaves no city selected.
			selectedFromCity = -1;
			final TextView tvCity = (TextView) v;
			CustomDialog.show(2,
					getResources().getString(R.string.select_city), cities,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long position) {
							tvCity.setText(cities[(int) position]);
							selectedFromCity = (int) position;
						}
					}, this);
		}
	}

	public void onToCountry(View v) {
		final TextView tvCountry = (TextView) v;
		CustomDialog.show(2, getResources().getString(
				R.string.selectCountry), countries,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long position) {
						tvCountry.setText(countries[(int) position]);
						selectedToCountry = (int) position;
						selectedToCity = -1;
						TextView tvCity = (TextView) findViewById(R.id.to_city);
						tvCity.setText("");
					}
				}, this);
	}

	/**
	 * Mirrors onFromCity for the destination, falling back to the destination country picker when
	 * no destination country is set.
	 */
	public void onToCity(View v) {
		if (selectedToCountry < 0) {
			onToCountry(findViewById(R.id.to_country));
		} else {
			final Dict dict = Globals.getDict(this);
			cities = dict.countryList.getCityAr(selectedToCountry);
			selectedToCity = -1;
			final TextView tvCity = (TextView) v;
			CustomDialog.show(2,
					getResources().getString(R.string.select_city), cities,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long position) {
							tvCity.setText(cities[(int) position]);
							selectedToCity = (int) position;
						}
					}, this);
		}
	}

	public void onFromDate(View v) {
		CustomDialog.showCalendar(getResources().getString(R.string.select_date),"", selectedFromDate,
		new CalendarView.OnDateChangeListener() {
			@Override
			public  void onSelectedDayChange(CalendarView view, int y, int m, int d) {
					TextView tv = (TextView) findViewById(R.id.tv_from_date);
					// The Date constructor takes the year minus 1900, so a picked year of 2020 is
					// passed as 120.
					selectedFromDate = new Date(y-1900, m-1, d);
					tv.setText(Globals.getFormatedDate(selectedFromDate));
					// An unset end date is filled with the start date, so picking only a start
					// gives a one-day range; a different end date can still be chosen afterwards.
					if(selectedToDate == null) {
						selectedToDate = selectedFromDate;
						tv = (TextView) findViewById(R.id.tv_to_date);
						tv.setText(Globals.getFormatedDate(selectedToDate));
					}
			}
		}, this);
	}

	public void onToDate(View v) {
		CustomDialog.showCalendar(getResources().getString(R.string.select_date),"", selectedToDate,
		new CalendarView.OnDateChangeListener() {
			@Override
			public  void onSelectedDayChange(CalendarView view, int y, int m, int d) {
					TextView tv = (TextView) findViewById(R.id.tv_to_date);
					selectedToDate = new Date(y-1900, m-1, d);
					tv.setText(Globals.getFormatedDate(selectedToDate));
					// Same mirroring in reverse: an unset start date takes the chosen end date.
					if(selectedFromDate == null) {
						selectedFromDate = selectedToDate;
						tv = (TextView) findViewById(R.id.tv_from_date);
						tv.setText(Globals.getFormatedDate(selectedFromDate));
					}
			}
		}, this);
	}

	public void onCarType(View v) {
		final Dict dict = Globals.getDict(this);
		final String[] carTypes = dict.carTypeList.getCarTypeAr();
		final TextView  tvCarType= (TextView) v;
		CustomDialog.show(3,  
				getResources().getString(R.string.select_car_type), carTypes,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long position) {
						tvCarType.setText(carTypes[(int) position]);
						// Stored as a position into getCarTypeAr; loadListFromWeb passes it to
						// carTypeList.get to read the type id.
						selectedCarType = (int) position;
					}
				}, this);
	}

	/**
	 * Shows or hides the date and car type rows together, using the start date row's visibility as
	 * the current state, and swaps the arrow icon to match.
	 */
	public void onDetail(View v) {
		View from_date = findViewById(R.id.from_date);
		View to_date = findViewById(R.id.to_date);
		View car_type = findViewById(R.id.car_type_row);
		ImageView details = (ImageView) findViewById(R.id.details_img);
		if(from_date.getVisibility() == View.VISIBLE) {
			from_date.setVisibility(View.GONE);
			to_date.setVisibility(View.GONE);
			car_type.setVisibility(View.GONE);
			details.setImageResource(R.drawable.details);
		} else {
			from_date.setVisibility(View.VISIBLE);
			to_date.setVisibility(View.VISIBLE);
			car_type.setVisibility(View.VISIBLE);
			details.setImageResource(R.drawable.details_up);
		}
	}

	/**
	 * Resets every filter to unset and blanks its label; the result list stays as it is until the
	 * next search.
	 */
	public void onClear(View v) {
		selectedCarType = -1;
		selectedFromCountry = -1;
		selectedFromCity = -1;
		selectedToCountry = -1;
		selectedToCity = -1;
		selectedFromDate = null;
		selectedToDate = null;
		TextView tv = (TextView) findViewById(R.id.from_country);
		tv.setText("");
		tv = (TextView) findViewById(R.id.from_city);
		tv.setText("");
		tv = (TextView) findViewById(R.id.to_country);
		tv.setText("");
		tv = (TextView) findViewById(R.id.to_city);
		tv.setText("");
		tv = (TextView) findViewById(R.id.car_type);
		tv.setText("");
		tv = (TextView) findViewById(R.id.tv_from_date);
		tv.setText("");
		tv = (TextView) findViewById(R.id.tv_to_date);
		tv.setText("");
	}

	/**
	 * Returns the start date in Globals.getUnFormatedDate's query form, or null so the parameter
	 * is omitted.
	 */
	private String getFromDate() {
		return (selectedFromDate != null)?Globals.getUnFormatedDate(selectedFromDate):null;
	}

	private String getToDate() {
		return (selectedToDate != null)?Globals.getUnFormatedDate(selectedToDate):null;
	}

	public void onSearch(View v) {
		loadListFromWeb();
	}

	/**
	 * Builds the query from whatever is set, leaving out unset filters, then calls the server. The
	 * progress indicator is shown first and dismissed when the reply or failure is handled.
	 */
	private void loadListFromWeb() {
		Globals.showProgress(this);
		final RequestParams params = new RequestParams();

		if(selectedFromCountry >= 0) {
			// Ids sent to the server come from the dictionary entries at the stored positions.
			params.put("country_from_id", Globals.getDict(this).countryList.get(selectedFromCountry).id);
		}
		if(selectedFromCity >= 0) {
			// The city is looked up inside the origin country's city list, which relies on the
			// country pickers resetting the city index whenever the country changes.
			params.put("city_from_id", Globals.getDict(this).countryList.get(selectedFromCountry).cityList.get(selectedFromCity).id);
		}
		// A range that ends before it starts is rejected before any request is sent.
		if((selectedToDate != null) && (selectedFromDate != null) && ((selectedToDate.getTime() - selectedFromDate.getTime()) < 0)) {
			// The indicator shown above is dismissed here because no response handler will run;
			// for example, a start on the 10th and an end on the 5th gives a negative difference
			// and stops here.
			Globals.dismisProgress();
			CustomDialog.show(R.string.error, R.string.select_dates_backwards, this);
			return;
		}
		// Only the destination country becomes a parameter; the destination city is used by
		// drawList.
		if(selectedToCountry >= 0) {
			params.put("country_to_id", Globals.getDict(this).countryList.get(selectedToCountry).id);
		}
		if(selectedCarType >= 0) {
			params.put("type_id", Globals.getDict(this).carTypeList.get(selectedCarType).id);
		}
		String date = getFromDate();
		if(date != null) {
			params.put("date_from", date);
		}
		date = getToDate();
		if(date != null) {
			params.put("date_till", date);
		}
		// Routes an object reply to onRequestOK and an array reply to its array overload, and
		// sends both failure forms to onRequestFail before the library's default handling.
		AppHttpClient.get(this, "cars/search", params, new JsonHttpResponseHandler() {      
            @Override    
            public void onSuccess(int statusCode, Header[] hs, JSONObject jo) { 
            	onRequestOK(jo);
            }
            @Override
            public void onSuccess(int statusCode, Header[] hs, JSONArray ja) { 
            	onRequestOK(ja);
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
        });
	}

	private void onRequestOK(JSONObject jo) {
		try {
			String status="";
			// A missing or null status counts as success, so only an explicit "error" value is
			// rejected.
			if(!jo.isNull("status")) status = jo.getString("status");
			if(status.equals("error")) {
				Globals.dismisProgress();
				Toast.makeText(this, getResources().getString(R.string.search_load_error),
						Toast.LENGTH_SHORT).show();
			} else { 
				// The parsed list replaces the shared global, which updateView reuses when the
				// layout is rebuilt.
				Globals.carsSearchList = new CarsSearchList(this, jo);
				drawList();
				// Dismissed after drawList so the indicator stays up until the list is bound.
				Globals.progress.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Globals.dismisProgress();
			Toast.makeText(
					this,
					getResources().getString(R.string.search_load_error)
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		} 
	}

	/**
	 * The search code only parses an object reply, so an array reply is reported as a network
	 * error.
	 */
	private void onRequestOK(JSONArray ja) { 
		onRequestFail("");
	}

	/**
	 * The response text is ignored, so every failure shows the same network error toast.
	 */
	private void onRequestFail(String responseString) {
		Globals.dismisProgress();
		Toast.makeText(this, getResources().getString(R.string.network_error),
				Toast.LENGTH_SHORT).show();
	}

	private void drawList() {
		String cityTo="", countryTo = "";
		// The destination name and country code are looked up only when a destination city is
		// chosen; otherwise the adapter receives empty strings.
		if(selectedToCity >= 0) { 
			cityTo = Globals.getDict(this).countryList.getCityByPos(selectedToCountry, selectedToCity).getNameLang();
			countryTo = Globals.getDict(this).countryList.getCountryByPos(selectedToCountry).code;
		}
		Globals.carsSearchList.adapter = new CarsSearchAdapter(this, Globals.carsSearchList, getAssets(), cityTo, countryTo);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(Globals.carsSearchList.adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Remembered for getMsg, because the order dialog's own callback receives only the
				// button position.
				clicked_pos = position;
				CustomDialog.showButtons(0, getResources().getString(R.string.car_request), getResources().getString(R.string.order_car), 
						new String[]{getResources().getString(R.string.yes), getResources().getString(R.string.no)}, 
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							// Position 0 is the first button, the yes label; any other position
							// does nothing here.
							if(position == 0) {
								// A negative muser_id means no logged-in user: if credentials are
								// saved, a login runs and then sends the order; otherwise the user
								// is sent to the cabinet to register.
								if(Globals.muser_id < 0) {
									if(Globals.getPrefString(CarSearchActivity.this, "login").length() > 0) {
										Login();
									} else {
										CustomDialog.showButtons(0, 
											getResources().getString(R.string.sould_register),
											new String[]{getResources().getString(R.string.ok)},
											new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
													Globals.gotoCabinet(CarSearchActivity.this);
												}
											}, CarSearchActivity.this);
									}
								} else {
									sendFeedback(getMsg());
								}
							}
						}
				}, CarSearchActivity.this);
			}
		});
		Globals.carsSearchList.adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a semicolon-separated header of the marker 1, user id, email, phone and car id,
	 * followed by readable lines naming the user. For example, user 42 with an empty phone
	 * ordering car 7 gives "1;42;", the email, then ";<Not specified>;7;". The car comes from
	 * clicked_pos, so a row tap must set it first.
	 */
	private String getMsg() {
		return "1;"+
				Globals.muser_id+";"+
				Globals.muser_email+";"+
				((Globals.muser_phone.length() == 0)?"<Not specified>":Globals.muser_phone)+";"+
				Globals.carsSearchList.get(clicked_pos).car_id+";"+
				getResources().getString(R.string.user)+" "+
				Globals.muser_name+" "+
				Globals.muser_surname+"\n "+
				getResources().getString(R.string.login)+" "+
				Globals.muser_login+"\n "+
				getResources().getString(R.string.email)+" "+
				Globals.muser_email+"\n "+
				getResources().getString(R.string.orders_car);
	}

	/**
	 * Logs in with the credentials saved in preferences and sends the order once the login
	 * callback runs.
	 */
	private void Login() {				
		String login = Globals.getPrefString(this, "login");
		String pass = Globals.getPrefString(this, "pass");
		LoginRequests.login(this, login, pass, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback(getMsg());
			}
		});
	}

	/**
	 * Sends the order text as feedback of type 3 under the current user id; the success, array and
	 * failure paths all dismiss the indicator shown here.
	 */
	private void sendFeedback(String text) {    
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("muser_id", Globals.muser_id);
		params.put("type", 3);
		params.put("text", text);
		AppHttpClient.get(this, Globals.FEEDBACK,  params, 
			new JsonHttpResponseHandler() {      
	        @Override    
	        public void onSuccess(int statusCode, Header[] hs, JSONObject jo) { 
	        	onFeedbackRequestOK(jo);
	        } 
	        
	        @Override
	        public void onSuccess(int statusCode, Header[] hs, JSONArray ja) { 
	        	// Reuses the search handler's array overload, which reports a network error.
	        	onRequestOK(ja);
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
	    });
	}

	/**
	 * Only an "error" value of "ok" shows the confirmation; any other value just ends with the
	 * indicator dismissed, and a missing key throws into the toast below.
	 */
	private void onFeedbackRequestOK(JSONObject jo) {
		Globals.dismisProgress();
		try {
			String error = jo.getString("error");
			if(error.equals("ok")) {
				CustomDialog.show(6, 
						getResources().getString(R.string.request_sent), this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
    		Toast.makeText(this, getResources().getString(R.string.car_error)+ e.getMessage(), 
    				Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * Each navigation target is started with CLEAR_TOP, so an existing instance in the back stack
	 * is brought forward and the activities above it are finished.
	 */
	public void onInfo(View v) {
		Intent myIntent = new Intent(this, InfoActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
	
	public void onMonde(View v) { 
		Intent myIntent = new Intent(this, MondeActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

	public void onHelp(View v) {
		Intent myIntent = new Intent(this, AboutActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
    
	public void onOther(View v) {
		Intent myIntent = new Intent(this, OtherActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
    
	public void onProfile(View v) { 
		Globals.gotoCabinet(this);
	}
	
	public void onGoods(View v) {
		Intent myIntent = new Intent(this, GoodsSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

    /**
     * Without a logged-in user, this first logs in from the saved credentials and opens the chat
     * from the login callback.
     */
    public void onChat(View v) {
		if (Globals.muser_id < 0) {
			String login = Globals.getPrefString(this, "login");
			String pass = Globals.getPrefString(this, "pass");
			LoginRequests.login(this, login, pass, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        openChat();
				}
			});
		} else {
	        openChat();
		}
    }
    
	private void openChat() {
		// User type 3 gets the list of chat rooms; every other type goes straight to a single
		// chat.
		if(Globals.muser_type == 3) {
	    	Intent myIntent = new Intent(this, ChatRoomsActivity.class);
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
		} else {
			Intent myIntent = new Intent(this, ChatActivity.class);
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
		}
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Rebuilds the layout, which resets every label, then redraws the cached global results if
	 * there are any or fetches them again; the selected* fields are kept, so a refetch uses the
	 * same filters.
	 */
	@Override
	public void updateView() {
		setContentView(R.layout.activity_car_search);
		if(Globals.carsSearchList != null) drawList(); 
		else loadListFromWeb();
	}
}
