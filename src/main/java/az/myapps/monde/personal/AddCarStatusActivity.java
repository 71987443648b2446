/*
 * Screen for adding a status to one of the user's cars: the user picks a car, a status, a starting
 * country and city, and a date range, and the choice is posted to the server. onCreate reads the
 * intent extras, where muser_id also brings values to prefill through setUpdate, and then loads
 * the user's car list. Each picker opens a CustomDialog list and stores the chosen position in a
 * selected* field, where -1 means nothing is chosen yet. onSave checks these fields in a fixed
 * order and throttles taps, then saveStatusFromWeb turns the positions back into server ids.
 * updateView re-inflates the layout and refills it from the same fields.
 */
package az.myapps.monde.personal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCarStatusActivity extends BaseActivity {

	/**
	 * Country names, loaded once in onCreate; list positions in it are the values stored in
	 * selectedFromCountry and selectedToCountry.
	 */
	String[] countries;
	/**
	 * City names of whichever country's city picker was opened last; the from and to pickers share
	 * and overwrite it.
	 */
	String[] cities;

	/**
	 * Positions in the picker lists, not server ids; -1 means not chosen. A city position only has
	 * meaning together with the country position it was picked under.
	 */
	int selectedFromCountry = -1;
	int selectedFromCity = -1;
	int selectedToCountry = -1;
	int selectedToCity = -1;
	int selectedStatus = -1;
	int selectedCarName = -1;
	/**
	 * Read from the extras in setUpdate; Bundle.getInt gives 0 when the key is absent.
	 */
	int car_id;

	/**
	 * Both dates hold midnight of the chosen day, so onSave compares whole days.
	 */
	Date selectedFromDate = null;
	Date selectedToDate = null;

	/**
	 * Name passed in by the caller; onRequestOK(JSONArray) uses it to preselect the matching car
	 * once the list arrives.
	 */
	String car_name = "";

	AlertDialog ad;
	
	/**
	 * Time of the last accepted save tap in milliseconds; the starting value of -1 lets the first
	 * tap through.
	 */
	long lastAdding = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car_status);
		Bundle params = getIntent().getExtras();
		if (params != null) {

			// The car name is shown straight away, before the car list is loaded, so the user sees
			// the preselection during the request.
			if (params.containsKey("car_name")) {
				TextView tvName = (TextView) findViewById(R.id.car);
				car_name = params.getString("car_name");
				tvName.setText(car_name);

			}
			if (params.containsKey("muser_id")) {
				setUpdate(params);
			}
		}
		// Runs before the countries are loaded because it reads the country dictionary from
		// Globals directly.
		updateFields();

		countries = Globals.getDict(this).countryList.getCountryAr();
		loadCarListFromWeb();

	}

	/**
	 * Each group of views is filled only when its fields are complete: status when a position is
	 * set, the from place only when both country and city are set, and the dates only when both
	 * are set. The car name is always written, even when empty.
	 */
	private void updateFields() {

		if (selectedStatus >= 0) {
			TextView tvStatus = (TextView) findViewById(R.id.status);
			String[] statuses = getResources().getStringArray(R.array.statuses);
			tvStatus.setText(statuses[selectedStatus]);
		}
		if (selectedFromCountry >= 0 && selectedFromCity >= 0) {
			TextView tvCountry = (TextView) findViewById(R.id.from_country);
			tvCountry.setText(Globals.getDict(this).countryList
					.getCountryAr()[selectedFromCountry]);
			TextView tvCity = (TextView) findViewById(R.id.from_city);
			tvCity.setText(Globals.getDict(this).countryList
					.getCityAr(selectedFromCountry)[selectedFromCity]);
		}
		if (selectedFromDate != null && selectedToDate != null) {
			TextView tvFromDate = (TextView) findViewById(R.id.tv_from_date);
			tvFromDate.setText(Globals.getFormatedDate(selectedFromDate));
			TextView tvToDate = (TextView) findViewById(R.id.tv_to_date);
			tvToDate.setText(Globals.getFormatedDate(selectedToDate));
		}
		TextView tvName = (TextView) findViewById(R.id.car);
		tvName.setText(car_name);

	}

	/**
	 * Converts server values from the extras into picker positions. Status ids map as 1→0, 3→1 and
	 * 4→2, the inverse of the mapping in saveStatusFromWeb. The city id is resolved to both its
	 * country position and its city position.
	 */
	private void setUpdate(Bundle params) {
		car_id = params.getInt("car_id");
		if (params.containsKey("status")) {
			int status_id = params.getInt("status");
			if (status_id < 2)
				selectedStatus = status_id - 1;
			else
				selectedStatus = status_id - 2;
		}
		if (params.containsKey("fromCity")) {
			int city_id = params.getInt("fromCity");
			selectedFromCountry = Globals.getDict(this).countryList
					.getCountryPosByCityId(city_id);
			selectedFromCity = Globals.getDict(this).countryList
					.getCityPosById(city_id);
		}
		if (params.containsKey("fromDate") && params.containsKey("toDate")) {
			// If the from date parses but the to date does not, only selectedFromDate stays set,
			// so updateFields shows neither date.
			try {
				selectedFromDate = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US).parse(params.getString("fromDate"));
				selectedToDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
						.parse(params.getString("toDate"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (params.containsKey("car_name"))
			car_name = params.getString("car_name");
	}

	/**
	 * Only runs with a known muser_id. Otherwise it logs in with the stored login and pass and
	 * calls itself again from the login callback. With no stored login it shows the login error and
	 * makes no request.
	 */
	private void loadCarListFromWeb() {
		// Shown on each call, including the repeat call from the login callback; every branch
		// below ends with dismisProgress.
		Globals.showProgress(this);
		if (Globals.muser_id < 0) {
			if (Globals.getPrefString(this, "login").length() > 0) {
				String login = Globals.getPrefString(this, "login");
				String pass = Globals.getPrefString(this, "pass");
				LoginRequests.login(this, login, pass, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadCarListFromWeb();

					}
				});
			} else {
				Toast.makeText(this, this.getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
				Globals.dismisProgress();
			}
		} else {
			RequestParams params = new RequestParams();
			params.put("muser_id", Globals.muser_id);
			// The car list is expected as a JSON array. A JSON object body goes to
			// onRequestOK(JSONObject), which treats it as a failure.
			AppHttpClient.get(this, "cars/list", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							onRequestOK(response);
						}

						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							onRequestOK(response);

						}

						public void onFailure(int statusCode, Header[] headers,
								String res, Throwable t) {
							onRequestFail(res);
							super.onFailure(statusCode, headers, res, t);
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable t, JSONObject res) {
							onRequestFail(null);
						}
					});
		}
	}

	/**
	 * A JSON object here is not a car list, so the user sees the network error toast.
	 */
	private void onRequestOK(JSONObject response) {
		onRequestFail(response.toString());
	}

	/**
	 * An empty array means the user has no cars yet. The list replaces Globals.carsList and the
	 * preselected car_name is matched by name. If names repeat, the last match wins.
	 */
	private void onRequestOK(JSONArray response) {
		try {
			if (response.length() == 0) {
				Toast.makeText(this,
						this.getResources().getString(R.string.add_car_first),
						Toast.LENGTH_SHORT).show();
				Globals.carsList = new CarsList(this, response);
				Globals.dismisProgress();
			} else {
				// Globals.carsList is also read by onCarName and saveStatusFromWeb, so it must be
				// set before the user can pick or save.
				Globals.carsList = new CarsList(this, response);
				if (car_name.length() > 0) {
					for (int i = 0; i < Globals.carsList.size(); i++) {
						if (car_name.equals(Globals.carsList.get(i).name)) {
							selectedCarName = i;
							TextView tvName = (TextView) findViewById(R.id.car);
							tvName.setText(car_name);
						}

					}
				}
				Globals.dismisProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					this.getResources().getString(R.string.cars_load_error)
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
			Globals.dismisProgress();
		}
	}

	/**
	 * Shared failure path for HTTP errors and unexpected response shapes in both requests. It
	 * always shows the same network error and hides the progress dialog.
	 */
	private void onRequestFail(String msg) {
		Toast.makeText(this,
				this.getResources().getString(R.string.network_error),
				Toast.LENGTH_SHORT).show();
		Globals.dismisProgress();
	}

	public void onFromCountry(View v) {
		final TextView tvCountry = (TextView) v;
		CustomDialog.show(2,
				this.getResources().getString(R.string.selectCountry),
				countries, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int index, long position) {
						// Choosing a country clears the city, because a city position is only
						// valid within the country it was picked under.
						tvCountry.setText(countries[(int) position]);
						selectedFromCountry = (int) position;
						selectedFromCity = -1;
						TextView tvCity = (TextView) findViewById(R.id.from_city);
						tvCity.setText("");

					}

				}, this);
	}

	public void onFromCity(View v) {
		// Without a country there is no city list, so the tap opens the country picker instead.
		if (selectedFromCountry < 0) {
			onFromCountry(findViewById(R.id.from_country));
		} else {
			cities = Globals.getDict(this).countryList
					.getCityAr(selectedFromCountry);
			// Cleared before the dialog opens, so the field only holds a value once an item in the
			// new list is tapped.
			selectedFromCity = -1;
			final TextView tvCity = (TextView) v;
			CustomDialog.show(2,
					this.getResources().getString(R.string.select_city),
					cities, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int index, long position) {
							tvCity.setText(cities[(int) position]);
							selectedFromCity = (int) position;
						}

					}, this);
		}
	}

	public void onToCountry(View v) {
		final TextView tvCountry = (TextView) v;
		CustomDialog.show(2,
				this.getResources().getString(R.string.selectCountry),
				countries, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int index, long position) {
						tvCountry.setText(countries[(int) position]);
						selectedToCountry = (int) position;
						selectedToCity = -1;
						TextView tvCity = (TextView) findViewById(R.id.to_city);
						tvCity.setText("");

					}

				}, this);
	}

	public void onToCity(View v) {
		// As in onFromCity, a missing country sends the user to the country picker first.
		if (selectedToCountry < 0) {
			onToCountry(findViewById(R.id.to_country));
		} else {
			cities = Globals.getDict(this).countryList
					.getCityAr(selectedToCountry);
			selectedToCity = -1;
			final TextView tvCity = (TextView) v;
			CustomDialog.show(2,
					this.getResources().getString(R.string.select_city),
					cities, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int index, long position) {
							tvCity.setText(cities[(int) position]);
							selectedToCity = (int) position;

						}

					}, this);
		}
	}

	/**
	 * Picking the first date fills the empty other date with the same day. This sets both fields,
	 * which updateFields needs before it shows either date.
	 */
	public void onFromDate(View v) {
		CustomDialog.showCalendar(
				this.getResources().getString(R.string.select_date), "",
				selectedFromDate, new CalendarView.OnDateChangeListener() {
					@Override
					public void onSelectedDayChange(CalendarView calendarView,
							int year, int month, int day) {
						TextView tvDate = (TextView) findViewById(R.id.tv_from_date);
						Calendar c = Calendar.getInstance();
						// clear() zeroes the time fields, so the stored date is midnight of the
						// chosen day.
						c.clear();
						// Calendar.set takes a zero-based month, so the listener's month is
						// treated as one-based here.
						c.set(year, month - 1, day);
						selectedFromDate = c.getTime();
						tvDate.setText(Globals.getFormatedDate(selectedFromDate));
						if(selectedToDate == null)
						{
							selectedToDate = c.getTime();
							tvDate = (TextView) findViewById(R.id.tv_to_date);
							tvDate.setText(Globals.getFormatedDate(selectedToDate));
						}
					}
				}, this);
	}

	/**
	 * Mirror of onFromDate for the end date. An empty start date gets the same day.
	 */
	public void onToDate(View v) {
		CustomDialog.showCalendar(
				this.getResources().getString(R.string.select_date), "",
				selectedToDate, new CalendarView.OnDateChangeListener() {
					@Override
					public void onSelectedDayChange(CalendarView calendarView,
							int year, int month, int day) {
						TextView tvDate = (TextView) findViewById(R.id.tv_to_date);
						Calendar c = Calendar.getInstance();
						c.clear();
						c.set(year, month - 1, day);
						selectedToDate = c.getTime();
						tvDate.setText(Globals.getFormatedDate(selectedToDate));
						if(selectedFromDate == null)
						{
							selectedFromDate = c.getTime();
							tvDate = (TextView) findViewById(R.id.tv_from_date);
							tvDate.setText(Globals.getFormatedDate(selectedFromDate));
						}
					}
				}, this);
	}

	/**
	 * selectedStatus stores the list position in R.array.statuses; saveStatusFromWeb converts it
	 * to the server status id.
	 */
	public void onStatus(View v) {
		final String[] statuses = getResources().getStringArray(
				R.array.statuses);
		final TextView tvStatus = (TextView) v;
		CustomDialog.show(4,
				this.getResources().getString(R.string.select_status),
				statuses, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int index, long position) {
						tvStatus.setText(statuses[(int) position]);
						selectedStatus = (int) position;

					}

				}, this);
	}

	public void onCarName(View v) {
		// Relies on Globals.carsList being filled by the car list request; positions in carNames
		// match positions in carsList.
		final String[] carNames = Globals.carsList.toStringArr();
		final TextView tvCarName = (TextView) v;
		CustomDialog.show(3,
				this.getResources().getString(R.string.select_car), carNames,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int index, long position) {
						tvCarName.setText(carNames[(int) position]);
						selectedCarName = (int) position;

					}

				}, this);
	}

	/**
	 * The checks run in this order and stop at the first problem: car, status, from date, to date,
	 * date order, then from city. Equal dates pass the order check because their difference is 0.
	 */
	public void onSave(View v) {
		if (selectedCarName < 0) {
			CustomDialog.show(R.string.error, R.string.select_car, this);
		} else if (selectedStatus < 0) {
			CustomDialog.show(R.string.error, R.string.select_status, this);
		} else if (selectedFromDate == null) {
			CustomDialog.show(R.string.error, R.string.select_from_date, this);
		} else if (selectedToDate == null) {
			CustomDialog.show(R.string.error, R.string.select_to_date, this);
		} else if (selectedToDate != null
				&& selectedFromDate != null
				&& selectedToDate.getTime() - selectedFromDate.getTime() < 0) {
			CustomDialog.show(R.string.error, R.string.select_dates_backwards,
					this);
		} else if (selectedFromCity < 0) {
			CustomDialog.show(R.string.error, R.string.select_from_city, this);
		} else {
			long ticks = (new Date()).getTime();
			// ignore repeated taps within one second
			if(ticks - lastAdding > 1000)
			{
				lastAdding = ticks;
				saveStatusFromWeb();
			}
		}
	}

	/**
	 * Positions become server values here. Status position p gives p+1, and anything above 1 is
	 * raised once more, so 0→1, 1→3 and 2→4. The car id comes from carsList at selectedCarName,
	 * and the city id from the dictionary entry at the chosen country and city positions.
	 */
	private void saveStatusFromWeb() {
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("car_id", Globals.carsList.get(selectedCarName).id);
		int status = selectedStatus + 1;
		if (status > 1)
			status++;
		params.put("status_id", status);
		params.put(
				"city_id",
				Globals.getDict(this)
						.countryList
						.getCityByPos(selectedFromCountry, selectedFromCity).id);
		params.put("date_from", Globals.getUnFormatedDate(selectedFromDate));
		params.put("date_till", Globals.getUnFormatedDate(selectedToDate));
		AppHttpClient.post("cars/new-status", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						onSaveRequestOK(response);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						onSaveRequestOK(response);

					}

					public void onFailure(int statusCode, Header[] headers,
							String res, Throwable t) {
						onRequestFail(res);
						super.onFailure(statusCode, headers, res, t);
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable t, JSONObject res) {
						onRequestFail(null);
					}
				});
	}

	/**
	 * The progress dialog is hidden first so every branch below leaves it closed. Only status "ok"
	 * closes the screen. The message "there is work" gets its own toast, and any other failure or
	 * a missing status gets the generic error. A non-ok reply without msg throws inside getString
	 * and ends in the catch with the error text.
	 */
	private void onSaveRequestOK(JSONObject response) {
		try {
			Globals.dismisProgress();
			if (!response.isNull("status")) {
				if (!response.getString("status").equals("ok")) {
					if (response.getString("msg").equals("there is work")) {
						Toast.makeText(
								this,
								this.getResources().getString(
										R.string.there_is_work_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								this,
								this.getResources().getString(
										R.string.status_add_error),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this,
							this.getResources()
									.getString(R.string.status_add_ok),
							Toast.LENGTH_SHORT).show();
					this.finish();

				}
			} else {
				Toast.makeText(this,
						this.getResources().getString(R.string.status_add_error),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					this.getResources().getString(R.string.status_add_error)
							+ e.getMessage(), Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * A JSON array is not the expected reply to a save, so it is reported as a network error.
	 */
	private void onSaveRequestOK(JSONArray response) {
		onRequestFail(response.toString());
		
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Re-inflating the layout resets every view, so updateFields rewrites them from the stored
	 * selections.
	 */
	@Override
	public void updateView() {
		setContentView(R.layout.activity_add_car_status);
		updateFields();
	}

}
