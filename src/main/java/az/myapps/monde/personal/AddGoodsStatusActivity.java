/*
 * Screen for entering a goods record and posting it to the server, either as a new record or as an
 * edit of an entry in Globals.goodsList. Route and car type are picked in list dialogs and kept as
 * dictionary positions, with -1 meaning unset. Dates are picked in a calendar dialog; the other
 * fields are text views and a checkbox. onSave checks the selections, then calls saveEditWeb when
 * good_pos points at an existing entry and saveStatusFromWeb otherwise. Both turn positions into
 * dictionary IDs and post the form, and the reply handlers close the screen only on a status of
 * "ok"; the in_progress flag blocks a second save until a check fails or a reply arrives.
 */
package az.myapps.monde.personal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.dict.CarTypeList;
import az.myapps.dict.CountryList;
import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsStatusActivity extends BaseActivity {
	AlertDialog ad;

	/**
	 * Display names of all dictionary countries in dictionary order; a picker's item id is used
	 * directly as an index into this array and as the stored country position.
	 */
	String[] countries;
	/**
	 * Cities of whichever country a city picker was last opened for; the from and to pickers share
	 * it, and each refills it just before showing its dialog, so a click always indexes the array
	 * that dialog was built from.
	 */
	String[] cities;
	/**
	 * Selections are positions in the dictionary lists, not IDs, and -1 means nothing is chosen; a
	 * city position means something only together with the country position of the same side,
	 * since getCityByPos takes both.
	 */
	int selectedFromCountry = -1;
	int selectedFromCity = -1;
	int selectedToCountry = -1;
	int selectedToCity = -1;
	int selectedCarType = -1;

	/**
	 * Copied from Globals at creation and kept in the instance state; it is sent only when a new
	 * record is created, not with an edit.
	 */
	int muser_id;
	/**
	 * Null until picked or loaded from an edited record; onSave rejects the form while either date
	 * is null.
	 */
	Date selectedFromDate = null;
	Date selectedToDate = null;
	/**
	 * Set when onSave starts and cleared on every way out: each failed check, each reply handler
	 * and onBack, so taps while a request is pending are ignored.
	 */
	boolean in_progress = false;
	/**
	 * -1 in add mode; otherwise the index in Globals.goodsList of the record being edited, which
	 * picks the update endpoint and supplies the good_id sent.
	 */
	int good_pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_goods_status);
		in_progress = false;

		muser_id = Globals.muser_id;
		good_pos = -1;
		// Edit mode needs an is_edit extra greater than zero; good_pos is read only then, so a
		// missing or zero is_edit keeps the screen in add mode even when good_pos is present.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("is_edit")
				&& extras.getInt("is_edit") > 0) {
			good_pos = extras.getInt("good_pos");
			// The layout is already set, so setEditFields can fill its views; if Globals.goodsList
			// is null it finishes the activity instead.
			setEditFields();
		}
		countries = Globals.getDict(this).countryList.getCountryAr();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore runs after onCreate, so in edit mode these saved values replace what
		// setEditFields loaded, keeping the user's unsaved changes on screen.
		muser_id = savedInstanceState.getInt("muser_id");

		if (countries == null){
			countries = Globals.getDict(this).countryList.getCountryAr();
		}
		String stateSaved = savedInstanceState.getString("saved_state");
		// Only a Bundle carrying the marker from onSaveInstanceState is restored; without it every
		// field keeps its current value.
		if (stateSaved != null) {

			// The country is restored before its city because getCityByPos needs both positions;
			// labels are set only for non-negative positions, so unset fields stay blank.
			selectedFromCountry = savedInstanceState
					.getInt("selectedFromCountry");
			if (selectedFromCountry >= 0) {
				TextView tv = (TextView) findViewById(R.id.from_country);
				tv.setText(Globals.getDict(this).countryList
						.getCountryByPos(selectedFromCountry).getNameLang());
			}
			selectedFromCity = savedInstanceState.getInt("selectedFromCity");
			if (selectedFromCity >= 0) {
				TextView tv = (TextView) findViewById(R.id.from_city);
				tv.setText(Globals.getDict(this).countryList.getCityByPos(
						selectedFromCountry, selectedFromCity).getNameLang());
			}
			selectedToCountry = savedInstanceState.getInt("selectedToCountry");
			if (selectedToCountry >= 0) {
				TextView tv = (TextView) findViewById(R.id.to_country);
				tv.setText(Globals.getDict(this).countryList.getCountryByPos(
						selectedToCountry).getNameLang());
			}
			selectedToCity = savedInstanceState.getInt("selectedToCity");
			if (selectedToCity >= 0) {
				TextView tv = (TextView) findViewById(R.id.to_city);
				tv.setText(Globals.getDict(this).countryList.getCityByPos(
						selectedToCountry, selectedToCity).getNameLang());
			}
			selectedCarType = savedInstanceState.getInt("selectedCarType");
			if (selectedCarType >= 0) {
				TextView tv = (TextView) findViewById(R.id.car_type);
				tv.setText(Globals.getDict(this).carTypeList.getCarTypeByPos(
						selectedCarType).getNameLang(this));
			}
			// Dates are saved only when set, and getLong returns 0 for a missing key, so 0 is read
			// as not set: a null end date writes no key, reads back as 0, and selectedToDate stays
			// null.
			long t;
			t = savedInstanceState.getLong("selectedFromDate");
			if (t != 0) {
				selectedFromDate = new Date(t);
				TextView tv = (TextView) findViewById(R.id.tv_from_date);
				tv.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US)
						.format(selectedFromDate));
			}
			t = savedInstanceState.getLong("selectedToDate");
			if (t != 0) {
				selectedToDate = new Date(t);
				TextView tv = (TextView) findViewById(R.id.tv_to_date);
				tv.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US)
						.format(selectedToDate));
			}

			// Text fields and the checkbox come back as the exact strings and flag saved under the
			// same keys.
			TextView tv;
			tv = (TextView) findViewById(R.id.name);
			tv.setText(savedInstanceState.getString("name"));
			tv = (TextView) findViewById(R.id.length);
			tv.setText(savedInstanceState.getString("length"));
			tv = (TextView) findViewById(R.id.width);
			tv.setText(savedInstanceState.getString("width"));
			tv = (TextView) findViewById(R.id.height);
			tv.setText(savedInstanceState.getString("height"));
			tv = (TextView) findViewById(R.id.weight);
			tv.setText(savedInstanceState.getString("weight"));
			tv = (TextView) findViewById(R.id.volumn);
			tv.setText(savedInstanceState.getString("volumn"));
			tv = (TextView) findViewById(R.id.address);
			tv.setText(savedInstanceState.getString("address"));
			tv = (TextView) findViewById(R.id.comment);
			tv.setText(savedInstanceState.getString("comment"));

			CheckBox cv = (CheckBox) findViewById(R.id.palette);
			cv.setChecked(savedInstanceState.getBoolean("palette"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the Bundle as written here so onRestoreInstanceState knows the keys below are
		// present.
		outState.putString("saved_state", "ok");
		outState.putInt("muser_id", muser_id);
		outState.putInt("selectedFromCountry", selectedFromCountry);
		outState.putInt("selectedFromCity", selectedFromCity);
		outState.putInt("selectedToCountry", selectedToCountry);
		outState.putInt("selectedToCity", selectedToCity);
		outState.putInt("selectedCarType", selectedCarType);
		// A null date writes no key, which the restore side reads back as 0.
		if (selectedFromDate != null)
			outState.putLong("selectedFromDate", selectedFromDate.getTime());
		if (selectedToDate != null)
			outState.putLong("selectedToDate", selectedToDate.getTime());

		outState.putString("name",
				((TextView) findViewById(R.id.name)).getText().toString());
		outState.putString("length",
				((TextView) findViewById(R.id.length)).getText().toString());
		outState.putString("width",
				((TextView) findViewById(R.id.width)).getText().toString());
		outState.putString("height",
				((TextView) findViewById(R.id.height)).getText().toString());
		outState.putString("weight",
				((TextView) findViewById(R.id.weight)).getText().toString());
		outState.putString("volumn",
				((TextView) findViewById(R.id.volumn)).getText().toString());
		outState.putString("address",
				((TextView) findViewById(R.id.address)).getText().toString());
		outState.putString("comment",
				((TextView) findViewById(R.id.comment)).getText().toString());

		outState.putBoolean("palette",
				((CheckBox) findViewById(R.id.palette)).isChecked());

	}

	/**
	 * Copies the record at good_pos into the views and selection fields, deriving positions from
	 * the stored city and car type IDs, so an untouched form sends the same IDs back.
	 */
	private void setEditFields() {
		if (Globals.goodsList == null) {
			finish();
		} else {
			GoodsItem good = Globals.goodsList.get(good_pos);

			TextView tv = (TextView) findViewById(R.id.from_country);
			CountryList countryList = Globals.getDict(this).countryList;
			// The country label and the country position are both derived from the city ID alone.
			tv.setText(countryList.getCountryByCityId(good.city_from_id)
					.getNameLang());
			selectedFromCountry = countryList.getCountryPosByCityId(good.city_from_id);

			tv = (TextView) findViewById(R.id.from_city);
			tv.setText(countryList.getCityByID(good.city_from_id).getNameLang());
			selectedFromCity = countryList.getCityPosById(good.city_from_id);

			tv = (TextView) findViewById(R.id.to_country);
			tv.setText(countryList.getCountryByCityId(good.city_to_id)
					.getNameLang());
			selectedToCountry = countryList.getCountryPosByCityId(good.city_to_id);

			tv = (TextView) findViewById(R.id.to_city);
			tv.setText(countryList.getCityByID(good.city_to_id).getNameLang());
			selectedToCity = countryList.getCityPosById(good.city_to_id);

			tv = (TextView) findViewById(R.id.tv_from_date);
			// The record's Date objects become the selections, so onSave compares them as they
			// are.
			tv.setText(Globals.getFormatedDate(good.date_from));
			selectedFromDate = good.date_from;

			tv = (TextView) findViewById(R.id.tv_to_date);
			tv.setText(Globals.getFormatedDate(good.date_to));
			selectedToDate = good.date_to;

			tv = (TextView) findViewById(R.id.car_type);
			CarTypeList carTypeList = Globals.getDict(this).carTypeList;
			tv.setText(carTypeList.getCarTypeByID(good.car_type_id).getNameLang(this));
			selectedCarType = carTypeList.getPosById(good.car_type_id);

			tv = (TextView) findViewById(R.id.name);
			tv.setText(good.name);
			tv = (TextView) findViewById(R.id.length);
			tv.setText(good.length);
			tv = (TextView) findViewById(R.id.height);
			tv.setText(good.height);
			tv = (TextView) findViewById(R.id.width);
			tv.setText(good.width);
			tv = (TextView) findViewById(R.id.weight);
			// The weight view is filled from the record's mass field.
			tv.setText(good.mass);
			tv = (TextView) findViewById(R.id.volumn);
			tv.setText(good.volumn);
			tv = (TextView) findViewById(R.id.address);
			tv.setText(good.address);
			tv = (TextView) findViewById(R.id.comment);
			tv.setText(good.comments);

			CheckBox cv = (CheckBox) findViewById(R.id.palette);
			// The checkbox is ticked only for the exact string "Y".
			cv.setChecked(good.palett.equals("Y"));

			// Relabels the header so the screen reads as an edit.
			tv = (TextView) findViewById(R.id.header);
			tv.setText(getResources().getString(R.string.edit_good));
		}
	}

	public void onFromCountry(View view) {
		// The tapped view is the country label that receives the chosen name.
		final TextView tvCountry = (TextView) view;
		CustomDialog.show(2,
				getResources().getString(R.string.selectCountry), countries,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int cpos, long id) {
						// The item id becomes the country position; a new country drops this
						// side's city and blanks its label, since the old city position would
						// index another country's city list.
						tvCountry.setText(countries[(int) id]);
						selectedFromCountry = (int) id;
						selectedFromCity = -1;
						TextView tv = (TextView) findViewById(R.id.from_city);
						tv.setText("");
					}
				}, this);
	}

	public void onFromCity(View view) {
		// Without a country there is no city list, so the tap opens the country picker instead,
		// and the city field has to be tapped again afterwards.
		if (selectedFromCountry < 0) {
			onFromCountry(findViewById(R.id.from_country));
		} else {
			cities = Globals.getDict(this).countryList
					.getCityAr(selectedFromCountry);
			// The city is cleared as soon as the picker opens, so it counts as chosen only after a
			// pick in this dialog.
			selectedFromCity = -1;
			final TextView tvCity = (TextView) view;
			CustomDialog.show(2,
					getResources().getString(R.string.select_city), cities,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int cpos, long id) {
							tvCity.setText(cities[(int) id]);
							selectedFromCity = (int) id;
						}
					}, this);
		}
	}

	/**
	 * Destination-side twin of onFromCountry; the to city is reset for the same reason.
	 */
	public void onToCountry(View view) {
		final TextView tvCountry = (TextView) view;
		CustomDialog.show(2,
				getResources().getString(R.string.selectCountry), countries,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int cpos, long id) {
						tvCountry.setText(countries[(int) id]);
						selectedToCountry = (int) id;
						selectedToCity = -1;
						TextView tv = (TextView) findViewById(R.id.to_city);
						tv.setText("");
					}
				}, this);
	}

	/**
	 * Same flow as onFromCity using the destination country; it overwrites the shared cities
	 * array.
	 */
	public void onToCity(View view) {
		if (selectedToCountry < 0) {
			onToCountry(findViewById(R.id.to_country));
		} else {
			cities = Globals.getDict(this).countryList
					.getCityAr(selectedToCountry);
			selectedToCity = -1;
			final TextView tvCity = (TextView) view;
			CustomDialog.show(2,
					getResources().getString(R.string.select_city), cities,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int cpos, long id) {
							tvCity.setText(cities[(int) id]);
							selectedToCity = (int) id;
						}
					}, this);
		}
	}

	/**
	 * The calendar opens preset to the current start date, or with none while it is unset.
	 */
	public void onFromDate(View view) {
		CustomDialog.showCalendar("Select date", "", selectedFromDate,
				new CalendarView.OnDateChangeListener() {
					@Override
					public void onSelectedDayChange(CalendarView view,
							int year, int month, int dayOfMonth) {
						TextView tvDate = (TextView) findViewById(R.id.tv_from_date);
						Calendar c = Calendar.getInstance();
						// clear() zeroes every field, time of day included, so the stored date
						// falls at midnight and two picks of the same day compare equal.
						c.clear();
						c.set(year, month - 1, dayOfMonth);
						selectedFromDate = c.getTime();
						tvDate.setText(Globals
								.getFormatedDate(selectedFromDate));
						// an unset end date follows the start date
						if (selectedToDate == null) {
							selectedToDate = c.getTime();
							tvDate = (TextView) findViewById(R.id.tv_to_date);
							tvDate.setText(Globals
									.getFormatedDate(selectedToDate));
						}
					}
				}, this);
	}

	/**
	 * End-date twin of onFromDate; picking it first also fills an empty start date.
	 */
	public void onToDate(View view) {
		CustomDialog.showCalendar("Select date", "", selectedToDate,
				new CalendarView.OnDateChangeListener() {
					@Override
					public void onSelectedDayChange(CalendarView view,
							int year, int month, int dayOfMonth) {
						TextView tvDate = (TextView) findViewById(R.id.tv_to_date);
						Calendar c = Calendar.getInstance();
						c.clear();
						c.set(year, month - 1, dayOfMonth);
						selectedToDate = c.getTime();
						tvDate.setText(Globals
								.getFormatedDate(selectedToDate));
						// an unset start date follows the end date
						if (selectedFromDate == null) {
							selectedFromDate = c.getTime();
							tvDate = (TextView) findViewById(R.id.tv_from_date);
							tvDate.setText(Globals
									.getFormatedDate(selectedFromDate));
						}

					}
				}, this);
	}

	/**
	 * Car type names are read from the dictionary on every tap, and the item id becomes the stored
	 * car type position.
	 */
	public void onCarType(View view) {
		final String[] carTypes = Globals.getDict(this).carTypeList
				.getCarTypeAr();

		final TextView tvCarType = (TextView) view;
		CustomDialog.show(3,
				getResources().getString(R.string.select_car_type), carTypes,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int cpos, long id) {
						tvCarType.setText(carTypes[(int) id]);
						selectedCarType = (int) id;
					}
				}, this);

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows one error dialog and
	 * unlocks in_progress; only when every check passes does the flag stay set through the network
	 * request.
	 */
	public void onSave(View view) {
		Log.d("Monde", "onSave");
		if (in_progress) {
			Log.d("Monde", "return");
			return;
		}

		in_progress = true;
		if (selectedFromDate == null) {
			CustomDialog.show(R.string.error, R.string.select_from_date, this);
			in_progress = false;
		} else if (selectedToDate == null) {
			CustomDialog.show(R.string.error, R.string.select_to_date, this);
			in_progress = false;
		} else if (selectedToDate != null && selectedFromDate != null
				&& selectedToDate.getTime() - selectedFromDate.getTime() < 0) {
			// Reached when the end precedes the start in milliseconds: a start of 10 May and an
			// end of 9 May give a negative difference and land here, while equal days give 0 and
			// pass.
			CustomDialog.show(R.string.error,
					R.string.select_dates_backwards, this);
			in_progress = false;
		} else if (selectedFromCity < 0) {
			CustomDialog.show(R.string.error, R.string.select_from_city, this);
			in_progress = false;
		} else if (selectedToCity < 0) {
			CustomDialog.show(R.string.error, R.string.select_to_city, this);
			in_progress = false;
		} else if (selectedCarType < 0) {
			CustomDialog
					.show(7,
							getResources().getString(R.string.error),
							getResources().getString(R.string.no_car_type),
							this);
			in_progress = false;
		} else if (good_pos >= 0) {
			saveEditWeb();
		} else {
			saveStatusFromWeb();
		}
	}

	/**
	 * Repeats most of onSave's checks and, when one fails, shows its dialog and sends nothing;
	 * otherwise it posts the form to goods/update with the record's id as good_id.
	 */
	private void saveEditWeb() {
		if (selectedFromDate == null) {
			CustomDialog.show(R.string.error, R.string.select_from_date, this);
		} else if (selectedToDate == null) {
			CustomDialog.show(R.string.error, R.string.select_to_date, this);
		} else if (selectedToDate != null && selectedFromDate != null
				&& selectedToDate.getTime() - selectedFromDate.getTime() < 0) {
			CustomDialog.show(R.string.error,
					R.string.select_dates_backwards, this);
		} else if (selectedFromCity < 0) {
			CustomDialog.show(R.string.error, R.string.select_from_city, this);
		} else if (selectedCarType < 0) {
			CustomDialog
					.show(7,
							getResources().getString(R.string.error),
							getResources().getString(R.string.no_car_type),
							this);
		} else {
			// Progress is shown before the request and hidden by whichever reply handler runs.
			Globals.showProgress(this);
			RequestParams params = new RequestParams();
			params.put("good_id", Globals.goodsList.get(good_pos).id);
			// Stored positions become dictionary IDs here; the server receives IDs, not positions.
			params.put("city_id", Globals.getDict(this).countryList
					.getCityByPos(selectedFromCountry, selectedFromCity).id);
			params.put("city_to_id", Globals.getDict(this).countryList
					.getCityByPos(selectedToCountry, selectedToCity).id);
			params.put("car_type_id", Globals.getDict(this).carTypeList
					.getCarTypeByPos(selectedCarType).id);
			params.put("name", ((TextView) findViewById(R.id.name)).getText());
			params.put("length",
					((TextView) findViewById(R.id.length)).getText());
			params.put("height",
					((TextView) findViewById(R.id.height)).getText());
			params.put("width", ((TextView) findViewById(R.id.width)).getText());
			params.put("volumn",
					((TextView) findViewById(R.id.volumn)).getText());
			// The weight text is sent under the key "weigth", the same key saveStatusFromWeb uses.
			params.put("weigth",
					((TextView) findViewById(R.id.weight)).getText());
			params.put("palette",
					((CheckBox) findViewById(R.id.palette)).isChecked());
			params.put("address",
					((TextView) findViewById(R.id.address)).getText());
			params.put("comments",
					((TextView) findViewById(R.id.comment)).getText());
			// Dates are sent through Globals.getUnFormatedDate, not in the display format used for
			// the labels.
			params.put("date_from", Globals.getUnFormatedDate(selectedFromDate));
			params.put("date_till", Globals.getUnFormatedDate(selectedToDate));
			AppHttpClient.post("goods/update", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// An object reply goes to the edit handler, which reads its status
							// field.
							onSaveEditRequestOK(response);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							// An array reply goes to the array handler, which treats it as a
							// failure.
							onSaveRequestOK(response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Both failure variants show the network error and unlock the form
							// before the library's own handling runs.
							onRequestFail(responseString);
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// String.valueOf turns a null error body into the text "null" instead
							// of throwing.
							onRequestFail(String.valueOf(errorResponse));
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

					});
		}
	}

	/**
	 * Hides the progress and unlocks the form before reading the status, so both happen even if
	 * parsing throws; a missing, null or non-"ok" status keeps the screen open with an error
	 * toast, and "ok" closes it.
	 */
	private void onSaveEditRequestOK(JSONObject response) {
		try {
			Globals.dismisProgress();
			in_progress = false;
			if (response.isNull("status")) {
				Toast.makeText(this,
						getResources().getString(R.string.status_edit_error),
						Toast.LENGTH_SHORT).show();
			} else if (!response.getString("status").equals("ok")) {
				Toast.makeText(this,
						getResources().getString(R.string.status_edit_error),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.status_edit_ok),
						Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (JSONException e) {
			// A JSONException shows the error text with the exception message appended, and the
			// screen stays open.
			e.printStackTrace();
			Toast.makeText(
					this,
					getResources().getString(R.string.status_add_error)
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Posts a new record to goods/new-status with the user id in place of a good id; it expects
	 * onSave to have checked that every position it reads is set, as getCityByPos and
	 * getCarTypeByPos are called without checks.
	 */
	private void saveStatusFromWeb() {
		Globals.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("muser_id", muser_id);
		params.put("city_id", Globals.getDict(this).countryList.getCityByPos(
				selectedFromCountry, selectedFromCity).id);
		params.put("city_to_id",
				Globals.getDict(this).countryList.getCityByPos(
						selectedToCountry, selectedToCity).id);
		params.put("car_type_id", Globals.getDict(this).carTypeList
				.getCarTypeByPos(selectedCarType).id);
		params.put("name", ((TextView) findViewById(R.id.name)).getText());
		params.put("length", ((TextView) findViewById(R.id.length)).getText());
		params.put("height", ((TextView) findViewById(R.id.height)).getText());
		params.put("width", ((TextView) findViewById(R.id.width)).getText());
		params.put("volumn", ((TextView) findViewById(R.id.volumn)).getText());
		params.put("weigth", ((TextView) findViewById(R.id.weight)).getText());
		params.put("palette",
				((CheckBox) findViewById(R.id.palette)).isChecked());
		params.put("address", ((TextView) findViewById(R.id.address)).getText());
		params.put("comments", ((TextView) findViewById(R.id.comment)).getText());
		params.put("date_from", Globals.getUnFormatedDate(selectedFromDate));
		params.put("date_till", Globals.getUnFormatedDate(selectedToDate));

		Log.d("Monde", "add called");
		AppHttpClient.post("goods/new-status", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						onSaveRequestOK(response);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						onSaveRequestOK(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onRequestFail(responseString);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onRequestFail(String.valueOf(errorResponse));
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Same status handling as onSaveEditRequestOK but with the add texts; the screen closes only
	 * on a status of "ok".
	 */
	private void onSaveRequestOK(JSONObject response) {
		try {
			Globals.dismisProgress();
			in_progress = false;
			if (response.isNull("status")) {
				Toast.makeText(this,
						getResources().getString(R.string.status_add_error),
						Toast.LENGTH_SHORT).show();
			} else if (!response.getString("status").equals("ok")) {
				Toast.makeText(this,
						getResources().getString(R.string.status_add_error),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.good_add_ok),
						Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					getResources().getString(R.string.status_add_error)
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// an array reply is not expected and is handled as a failure
	private void onSaveRequestOK(JSONArray response) {
		in_progress = false;
		// onRequestFail also hides the progress dialog, which this path needs as well.
		onRequestFail(response.toString());
	}

	/**
	 * Shared failure path: the user sees a generic network error rather than the reply text, and
	 * the form is unlocked and the progress hidden so saving can be tried again.
	 */
	private void onRequestFail(String responseString) {
		Toast.makeText(this, getResources().getString(R.string.network_error),
				Toast.LENGTH_SHORT).show();
		in_progress = false;
		Globals.dismisProgress();
	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void onBack(View v) {
		in_progress = false;
		finish();
	}
	
	/**
	 * Re-inflates the layout, which gives fresh views; in edit mode setEditFields fills them again
	 * from the record, while in add mode the selection fields keep their values and the views
	 * start from the layout's defaults.
	 */
	@Override
    public void updateView(){

            setContentView(R.layout.activity_add_goods_status);

            if (good_pos >= 0){
                    setEditFields();
            }
    }	
}
