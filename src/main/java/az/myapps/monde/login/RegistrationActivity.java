/*
 * Registration and profile-editing screen: a new user fills in personal or company details and
 * posts them to "mobuser/register", while a known user (Globals.muser_id >= 0) first has the form
 * filled from "mobuser/details" and then posts it to "mobuser/update". Picker dialogs store the
 * chosen item's index in the selected* fields, and onRegister validates the form and converts
 * those indexes into server values: a language code for the language, and index + 1 for business
 * field and registration type. updateFieldList switches rows between the personal and company
 * layouts, and updateView rebuilds the layout by saving the form into a Bundle, re-inflating it
 * and restoring the values in that order. Camera captures go to fixed file names on external
 * storage and are shown as thumbnails.
 */
package az.myapps.monde.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.dict.Country;
import az.myapps.monde.GetImageThumbnail;
import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that drives both first-time registration and later profile editing, depending on
 * whether a user id is already known.
 */
@SuppressLint("SimpleDateFormat")
public class RegistrationActivity extends BaseActivity {
	/**
	 * Request code for the licence photo; onActivityResult switches on it together with
	 * CAMERA_INSURANCE and COUNTRY_LIST.
	 */
	private static final int CAMERA_LICENSE = 1;
	private static final int CAMERA_INSURANCE = 2;
	/**
	 * Package-visible request code used when CountryListActivity is started for a result.
	 */
	static final int COUNTRY_LIST = 3;

	/**
	 * Set as a side effect of getImageUri to external storage plus "/monde".
	 */
	private static String root = null;
	private static String imageFolderPath = null;
	/**
	 * Both URIs are read while still null, so captureImage and showImg fall back to getImageUri
	 * and the photos are found by their fixed names "license" and "insurance".
	 */
	private static Uri licenseUri = null;
	private static Uri insuranceUri = null;
	/**
	 * Last file name built by getImageUri, the given name plus ".png".
	 */
	private String imageName = null;
	
	/**
	 * Display labels for the pickers; the matching selected* field holds an index into the array,
	 * not the label itself.
	 */
	String[] countries;
	String[] cities;
	String[] langs;
	String[] bFields;
	String[] regTypes;
	/**
	 * -1 means nothing chosen yet; onRegister refuses to submit while the registration type,
	 * language or country is still -1.
	 */
	int selectedCountry = -1;
	int selectedCity = -1;
	int selectedLang = -1;
	int selectedBField = -1;
	int selectedRegType = -1;
	/**
	 * Taken from the intent extra "type" or from the server profile; 1 hides the country-list row,
	 * and 2 makes a non-empty Globals.countryList mandatory on submit.
	 */
	int userType = -1;
	/**
	 * A value of 0 or more switches the screen into edit mode: the login row is hidden, the
	 * profile is loaded, and submission goes to the update endpoint with this id.
	 */
	int muser_id = -1;
	/**
	 * Person's birth date and company founding date; set from the calendar pickers or parsed from
	 * the server, and formatted as yyyy-MM-dd on submit.
	 */
	Date bday;
	Date compBday;
	AlertDialog ad;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);	

		// Copying the global id here is what later makes checkEdit and onRegister treat the screen
		// as an edit.
		if(Globals.muser_id >= 0) {
			muser_id = Globals.muser_id;
		}
		
		// updateFieldList runs only when extras exist; selectedRegType is still -1 at that point,
		// so the else branch shows the company layout until a type is picked.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			userType = extras.getInt("type");
			updateFieldList();
		}

		// rejects any input that contains characters other than Latin letters and digits
		InputFilter filter = new InputFilter() { 
			// Rejects the whole inserted chunk if any one character is not an ASCII letter or
			// digit: returning "" inserts nothing, and returning null keeps the input as typed.
			// For example, pasting "ab_c" inserts nothing at all.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
				for (int i = start; i < end; i++) {
					String checkMe = String.valueOf(source.charAt(i));
					// Matches exactly one character, so each character of the inserted range is
					// tested on its own.
					Pattern pattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789]");
					Matcher matcher = pattern.matcher(checkMe);
					boolean valid = matcher.matches();
					
					if(!valid) {
						return "";
					}
				}
				return null;
			}
		};

		// Only the login field gets the filter; the other inputs accept any characters.
		EditText tempEdit = (EditText) findViewById(R.id.login);
		tempEdit.setFilters(new InputFilter[]{ filter });

		// Shows the saved photos, or a placeholder when a file does not exist.
		showLicenseImg();
		showInsuranceImg();
		
		// Must run after muser_id is set, because that id decides between the new-user and edit
		// headers.
		checkEdit();
	}

	/**
	 * Snapshot passed from onMySaveInstanceState to onMyRestoreInstanceState; it is separate from
	 * the framework's saved-state bundle.
	 */
	Bundle outState;
	
	/**
	 * The argument is replaced by outState, so this only works after onMySaveInstanceState has
	 * filled it, as updateView does. The label arrays are read again from resources so that labels
	 * follow any language change.
	 */
	protected void onMyRestoreInstanceState(Bundle savedInstanceState) {
		savedInstanceState = outState;
		
		// The "saved_state" marker tells a real snapshot apart from an empty bundle.
		String stateSaved = savedInstanceState.getString("saved_state");
		
		if(stateSaved != null) {		
			
			regTypes = getResources().getStringArray(R.array.reg_types);
			if(Globals.getDict(this).countryList != null) 
				countries = Globals.getDict(this).countryList.getCountryAr();
			langs = getResources().getStringArray(R.array.languages);
			bFields = getResources().getStringArray(R.array.business_fields);
			selectedRegType = savedInstanceState.getInt("selectedRegType");
			if(selectedRegType >= 0) {
				((TextView)findViewById(R.id.reg_type)).setText(regTypes[selectedRegType]);
			}
			// Runs after selectedRegType is restored, so the visible rows match the restored type.
			updateFieldList();
			
			((TextView)findViewById(R.id.login)).setText(savedInstanceState.getString("login"));
			((TextView)findViewById(R.id.pass)).setText(savedInstanceState.getString("pass"));
			((TextView)findViewById(R.id.pass2)).setText(savedInstanceState.getString("pass2"));
			
			// The language index comes from the current Globals language, not from the saved
			// "selectedLang". The order az=0, en=1, ru=2, tr=3 matches onLanguage and onRegister.
			if(Globals.getLang().equals("az")) selectedLang = 0;
			if(Globals.getLang().equals("en")) selectedLang = 1;
			if(Globals.getLang().equals("ru")) selectedLang = 2;
			if(Globals.getLang().equals("tr")) selectedLang = 3;
			
			((TextView)findViewById(R.id.lang)).setText(langs[selectedLang]);
			
			((TextView)findViewById(R.id.name)).setText(savedInstanceState.getString("name"));
			((TextView)findViewById(R.id.surname)).setText(savedInstanceState.getString("surname"));
			// getLong returns 0 for a missing key, and 0 is treated as "no date saved".
			long t = savedInstanceState.getLong("bday");
			if(t != 0) {
				bday.setTime(t);
				((TextView)findViewById(R.id.bday2)).setText(new SimpleDateFormat("dd-MM-yyyy").format(bday));
			}
			// The city index only has meaning inside the selected country, so it is resolved
			// together with selectedCountry.
			selectedCountry = savedInstanceState.getInt("selectedCountry");
			if(selectedCountry >= 0) {
				((TextView)findViewById(R.id.country)).setText(Globals.getDict(this).countryList.getCountryByPos(selectedCountry).getNameLang());
			}
			selectedCity = savedInstanceState.getInt("selectedCity");
			if(selectedCity >= 0) {
				((TextView)findViewById(R.id.city)).setText(Globals.getDict(this).countryList.getCityByPos(selectedCountry, selectedCity).getNameLang());
			}
			
			// The multi-country selection is kept in Globals, not in the bundle, and is simply
			// shown again.
			if(Globals.countryList != null) {
				((TextView)findViewById(R.id.country_list)).setText(Globals.countryList.toString());
			}
			
			((TextView)findViewById(R.id.comp_name)).setText(savedInstanceState.getString("comp_name"));
			// The same zero-means-absent rule applies to the company date.
			t = savedInstanceState.getLong("comp_bday");
			if(t != 0) {
				compBday.setTime(t);
				((TextView)findViewById(R.id.comp_bday)).setText(new SimpleDateFormat("dd-MM-yyyy").format(compBday));
			}
			selectedBField = savedInstanceState.getInt("selectedBField");
			if(selectedBField >= 0) {
				((TextView)findViewById(R.id.business_field)).setText(bFields[selectedBField]);
			}

			((TextView)findViewById(R.id.phone)).setText(savedInstanceState.getString("phone"));
			((TextView)findViewById(R.id.fax)).setText(savedInstanceState.getString("fax"));
			((TextView)findViewById(R.id.contact_phone)).setText(savedInstanceState.getString("contact_phone"));
			((TextView)findViewById(R.id.gsm)).setText(savedInstanceState.getString("gsm"));
			((TextView)findViewById(R.id.email)).setText(savedInstanceState.getString("email"));
			((TextView)findViewById(R.id.web)).setText(savedInstanceState.getString("web"));
			((TextView)findViewById(R.id.address)).setText(savedInstanceState.getString("address"));
		}
	}
	
	/**
	 * The argument is ignored; a new Bundle is built in the outState field. The dates are stored
	 * only when set, so a restore reads 0 for unset dates.
	 */
	protected void onMySaveInstanceState(Bundle savedInstanceState) {
		outState = new Bundle();
		outState.putString("saved_state", "ok");
		
		outState.putInt("selectedRegType", selectedRegType);
		outState.putString("login", ((TextView)findViewById(R.id.login)).getText().toString());
		outState.putString("pass", ((TextView)findViewById(R.id.pass)).getText().toString());
		outState.putString("pass2", ((TextView)findViewById(R.id.pass2)).getText().toString());
		outState.putInt("selectedLang", selectedLang);
		
		outState.putString("name", ((TextView)findViewById(R.id.name)).getText().toString());
		outState.putString("surname", ((TextView)findViewById(R.id.surname)).getText().toString());
		if(bday != null) {
			outState.putLong("bday", bday.getTime());
		}
		outState.putInt("selectedCountry", selectedCountry);
		outState.putInt("selectedCity", selectedCity);
		outState.putString("comp_name", ((TextView)findViewById(R.id.comp_name)).getText().toString());
		if(compBday != null) {
			outState.putLong("comp_bday", compBday.getTime());
		}
		outState.putInt("selectedBField", selectedBField);
		outState.putString("phone", ((TextView)findViewById(R.id.phone)).getText().toString());
		outState.putString("fax", ((TextView)findViewById(R.id.fax)).getText().toString());
		outState.putString("contact_phone", ((TextView)findViewById(R.id.contact_phone)).getText().toString());
		outState.putString("gsm", ((TextView)findViewById(R.id.gsm)).getText().toString());
		outState.putString("email", ((TextView)findViewById(R.id.email)).getText().toString());
		outState.putString("web", ((TextView)findViewById(R.id.web)).getText().toString());
		outState.putString("address", ((TextView)findViewById(R.id.address)).getText().toString());
		
		
		
	}	
	
	/**
	 * In edit mode, hides the login row and starts the profile download; otherwise shows the login
	 * row and the new-account header.
	 */
	private void checkEdit() {
		if(muser_id >= 0) {
			((TextView)findViewById(R.id.header)).setText(R.string.profile);
			findViewById(R.id.login_row).setVisibility(View.GONE);
			loadListFromWeb();
		} else {
			TextView header = (TextView)findViewById(R.id.header);
			findViewById(R.id.login_row).setVisibility(View.VISIBLE);
			header.setText(R.string.cabinet_header);
		}
	}
	
	/**
	 * selectedRegType 0 selects the personal layout with a birth date; any other value, including
	 * -1, selects the company layout with contact captions. The country-list row depends only on
	 * userType, and the licence and insurance rows are always hidden.
	 */
	private void updateFieldList() {
		if(selectedRegType == 0) {
			if(userType == 1)
				findViewById(R.id.country_list_row).setVisibility(View.GONE);
			else
				findViewById(R.id.country_list_row).setVisibility(View.VISIBLE);
			findViewById(R.id.comp_name_row).setVisibility(View.GONE);
			findViewById(R.id.comp_bday_row).setVisibility(View.GONE);
			findViewById(R.id.b_field_row).setVisibility(View.GONE);
			findViewById(R.id.contact_phone_row).setVisibility(View.GONE);
			findViewById(R.id.fax_row).setVisibility(View.GONE);
			findViewById(R.id.gsm_row).setVisibility(View.GONE);
			findViewById(R.id.bday_row).setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.name_cap);
			tv.setText(getResources().getString(R.string.name));
			TextView tv1 = (TextView)findViewById(R.id.surname_cap);
			tv1.setText(getResources().getString(R.string.surname));
		} else {
			if(userType == 1)
				findViewById(R.id.country_list_row).setVisibility(View.GONE);
			else
				findViewById(R.id.country_list_row).setVisibility(View.VISIBLE);
			findViewById(R.id.b_field_row).setVisibility(View.VISIBLE);
			findViewById(R.id.contact_phone_row).setVisibility(View.VISIBLE);
			findViewById(R.id.comp_name_row).setVisibility(View.VISIBLE);
			findViewById(R.id.comp_bday_row).setVisibility(View.VISIBLE);
			findViewById(R.id.fax_row).setVisibility(View.VISIBLE);
			findViewById(R.id.gsm_row).setVisibility(View.VISIBLE);
			findViewById(R.id.bday_row).setVisibility(View.GONE);
			TextView tv = (TextView)findViewById(R.id.name_cap);
			tv.setText(getResources().getString(R.string.contact_name));
			TextView tv1 = (TextView)findViewById(R.id.surname_cap);
			tv1.setText(getResources().getString(R.string.contact_surname));
		}
		// Login is set only at registration, so the row is hidden whenever an id is known.
		if(muser_id >= 0) {
			findViewById(R.id.login_row).setVisibility(View.GONE);
		} else {
			findViewById(R.id.login_row).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.license_row).setVisibility(View.GONE);
		findViewById(R.id.insurance_row).setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Requests the profile of Globals.muser_id with a progress indicator; the handled callbacks
	 * all go through onProfileRequestOK or onRequestFail, which dismiss it.
	 */
	private void loadListFromWeb() {
		Globals.showProgress(this);

		RequestParams params = new RequestParams();
		params.put("muser_id", Globals.muser_id);

		AppHttpClient.get(this, "mobuser/details", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {				
				onProfileRequestOK(response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {	
				// A JSON array is not an expected profile shape and ends up reported as a network
				// error.
				onProfileRequestOK(timeline);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {				
				onRequestFail(responseString);			    
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onRequestFail(String.valueOf(errorResponse));
			}
		});
	}
	
	/**
	 * A missing or null "status" counts as "ok". Any other status only closes the progress with no
	 * message, and "ok" fills the form. A JSONException thrown while parsing also closes the
	 * progress and shows a toast.
	 */
	public void onProfileRequestOK(JSONObject response) {
		try {
			String status = "ok";
			if(!response.isNull("status"))
				status = response.getString("status");

			if(!status.equals("ok")) {
				Globals.dismisProgress();
				return;
			} else{
				parseResponce(response);
				Globals.dismisProgress();
			}			
		} catch(JSONException e) {
			e.printStackTrace();
			Globals.dismisProgress();
			Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Treats an array response as a failed request.
	 */
	private void onProfileRequestOK(JSONArray response) {			
		onRequestFail(response.toString());
	}
	
	private void onRequestFail(String responseString) {
		Globals.dismisProgress();
		Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	}
	     	
	/**
	 * Rebuilds Globals.countryList from "muser_country" by looking up each country_id in the
	 * dictionary. It then copies the "muser" fields into the form and converts server values into
	 * picker indexes.
	 */
	private void parseResponce(JSONObject response) throws JSONException {
		JSONArray countryList =  response.getJSONArray("muser_country");
		
		// The shared selection is reused when it exists, so it is cleared first so that old
		// entries do not mix with the downloaded ones.
		if(Globals.countryList == null) {
			Globals.countryList = new  CountrySelectionList(this);
		} else {
			Globals.countryList.clear();
		}
			
		for(int i = 0; i < countryList.length(); i++) {
			JSONObject oneCountry = countryList.getJSONObject(i);
			Country c = Globals.getDict(this).countryList.getCountryById(oneCountry.getInt("country_id"));
			Globals.countryList.add(c);
		}
		TextView tv = (TextView) findViewById(R.id.country_list);
		tv.setText(Globals.countryList.toString());
		
		
		JSONObject oneObject = response.getJSONObject("muser");
		
		int country_id = oneObject.getInt("country_id");
		
		// org.json returns the text "null" for a JSON null through getString, so that text is
		// checked before getInt and the value stays -1.
		int buisness_field = -1;
		if(!oneObject.getString("buisness_field").equals("null"))
			buisness_field = oneObject.getInt("buisness_field");
		
		int regType = -1;
		if(!oneObject.getString("reg_type").equals("null"))
			regType = oneObject.getInt("reg_type");
		
		// userType from the server replaces the intent value and affects updateFieldList and
		// validation.
		userType = oneObject.getInt("type");
		
		String login = oneObject.getString("login");
		String lang = oneObject.getString("lang");
		String name = oneObject.getString("name");
		String surname = oneObject.getString("surname");
		String company = oneObject.getString("company");
		String l_company_bday = oneObject.getString("company_bday");
		String l_bday = oneObject.getString("bday");
		String tel = oneObject.getString("tel");
		String fax = oneObject.getString("fax");
		String contact_tel = oneObject.getString("contact_tel");
		String gsm = oneObject.getString("gsm");
		String email = oneObject.getString("email");
		String web = oneObject.getString("web");
		String address = oneObject.getString("address");
		
		TextView tv1 = (TextView) findViewById(R.id.login);
		tv1.setText(login);
		TextView tv2 = (TextView) findViewById(R.id.name);
		tv2.setText(name);
		TextView tv3 = (TextView) findViewById(R.id.surname);
		tv3.setText(surname);
		// "0000-00-00" means no date. Otherwise the date is shown through Globals.getFormatedDate
		// and parsed into bday; if parsing fails, the field keeps its previous value.
		if(!l_bday.equals("0000-00-00")) {
			TextView tv4 = (TextView) findViewById(R.id.bday2);
			tv4.setText(Globals.getFormatedDate(l_bday));
			try {
				bday = new SimpleDateFormat("yyyy-MM-dd").parse(l_bday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(!l_company_bday.equals("0000-00-00")) {
			TextView tv4 = (TextView) findViewById(R.id.comp_bday);
			tv4.setText(Globals.getFormatedDate(l_company_bday));
			try {
				compBday = new SimpleDateFormat("yyyy-MM-dd").parse(l_company_bday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		TextView tv4 = (TextView) findViewById(R.id.comp_name);
		tv4.setText(company);
		TextView tv5 = (TextView) findViewById(R.id.phone);
		tv5.setText(tel);
		TextView tv6 = (TextView) findViewById(R.id.fax);
		tv6.setText(fax);
		TextView tv7 = (TextView) findViewById(R.id.contact_phone);
		tv7.setText(contact_tel);
		TextView tv8 = (TextView) findViewById(R.id.gsm);
		tv8.setText(gsm);
		TextView tv9 = (TextView) findViewById(R.id.email);
		tv9.setText(email);
		TextView tv10 = (TextView) findViewById(R.id.web);
		tv10.setText(web);
		TextView tv11 = (TextView) findViewById(R.id.address);
		tv11.setText(address);

		
		TextView tv12 = (TextView) findViewById(R.id.country);
		tv12.setText(Globals.getDict(this).countryList.getCountryById(country_id).getNameLang());
		// Stores the list position of the country so that onCity and onRegister can index the
		// dictionary by it.
		selectedCountry = Globals.getDict(this).countryList.getCountryPosById(country_id);
		
		TextView tv13 = (TextView) findViewById(R.id.business_field);
		// Server codes are 1-based. For example, buisness_field 3 shows bFields[2] and sets
		// selectedBField to 2; onRegister adds the 1 back. A value of 0 or -1 leaves the selection
		// unchanged.
		if(buisness_field > 0) {
			if(bFields == null) bFields = getResources().getStringArray(R.array.business_fields); 
			tv13.setText(bFields[buisness_field-1]);
			selectedBField = buisness_field - 1;
		}
		
		TextView tv14 = (TextView) findViewById(R.id.reg_type);
		// Likewise, reg_type 2 becomes selectedRegType 1, which selects the company layout.
		if(regType > 0) {
			if(regTypes == null) regTypes = getResources().getStringArray(R.array.reg_types); 
			tv14.setText(regTypes[regType-1]);
			selectedRegType = regType - 1;
		}
		
		// An unrecognised code leaves selectedLang at its earlier value, and the label is set only
		// when an index is known.
		langs = getResources().getStringArray(R.array.languages);
		if(lang != null) {
			if(lang.equals("az")) selectedLang = 0; else
			if(lang.equals("en")) selectedLang = 1; else
			if(lang.equals("ru")) selectedLang = 2; else
			if(lang.equals("tr")) selectedLang = 3;
		}
		TextView tvLang = (TextView) findViewById(R.id.lang);
		if(selectedLang >= 0) {
			tvLang.setText(langs[selectedLang]);
		}
		// Runs last, because it depends on the userType and selectedRegType that were just set.
		updateFieldList();

	}
	
	@Override
	protected void onResume() {
		// Refreshes the dictionary when it is missing or its first country has an empty name, then
		// takes the country labels from it.
		if(Globals.getDict(this).countryList == null || Globals.getDict(this).countryList.get(0).getNameLang().isEmpty()) {
			Globals.getDict(this).update();
		}
		countries = Globals.getDict(this).countryList.getCountryAr();
		langs = getResources().getStringArray(R.array.languages);
		// The language picker starts at the app's current language, using the same four-code order
		// as elsewhere.
		String lang = Globals.getLang(this);
		if(lang != null) {
			if(lang.equals("az")) selectedLang = 0; else
			if(lang.equals("en")) selectedLang = 1; else
			if(lang.equals("ru")) selectedLang = 2; else
			if(lang.equals("tr")) selectedLang = 3;
		}
		TextView tvLang = (TextView) findViewById(R.id.lang);
		if(selectedLang >= 0) {
			tvLang.setText(langs[selectedLang]);
		}
		// Label arrays are reloaded on every resume so that the pickers use the current locale's
		// strings.
		bFields = getResources().getStringArray(R.array.business_fields);
		regTypes = getResources().getStringArray(R.array.reg_types);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onLicense(View view) {
		captureImage(licenseUri, "license", CAMERA_LICENSE);
	}

	public void onInsurance(View view) {
		captureImage(insuranceUri, "insurance", CAMERA_INSURANCE);
	}
		
	/**
	 * A null uri is replaced with the fixed file for name; the camera writes the full-size photo
	 * there, and cbResult comes back as the requestCode in onActivityResult.
	 */
	public void captureImage(Uri uri, String name, int cbResult) {
		if(uri == null)  uri = getImageUri(name);

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(takePictureIntent, cbResult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; a cancelled camera or list screen changes nothing.
		if(resultCode == RESULT_OK) { 
			switch (requestCode) {
			// Both camera codes refresh both thumbnails, so the order of the photos does not
			// matter.
			case CAMERA_LICENSE:
				showLicenseImg();
				showInsuranceImg();
				break;

			case CAMERA_INSURANCE:
				showLicenseImg();
				showInsuranceImg();
				break;
				
			// The country list screen is expected to have updated the shared Globals.countryList,
			// which is simply shown here.
			case COUNTRY_LIST:
				TextView tv = (TextView) findViewById(R.id.country_list);
				tv.setText(Globals.countryList.toString());
				
				break;

			default:
				Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Decodes twice. The first pass reads only the dimensions, and the second decodes with
	 * inSampleSize set to the smaller integer ratio. For example, a 4000x3000 photo with targets
	 * 1000x1000 gives min(4, 3) = 3. The result then overwrites the same file as a JPEG at quality
	 * 80. A target of 0 keeps the factor at 1.
	 */
	public void resizeBitmap(File file, int targetW, int targetH) {		
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file.getPath(), bmOptions);	

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		int scaleFactor = 1;
		if(targetW > 0 && targetH > 0) {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap b = BitmapFactory.decodeFile(file.getPath(), bmOptions);

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);	
			b.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the folder <external storage>/monde/saved_images when needed and returns a file URI
	 * for name + ".png". It also sets the static root and imageFolderPath and the imageName field.
	 */
	private Uri getImageUri(String file_name) {
		root = Environment.getExternalStorageDirectory().toString() + "/monde";		
		imageFolderPath = root + "/saved_images";
		File imagesFolder = new File(imageFolderPath);
		imagesFolder.mkdirs();
		imageName = file_name + ".png";
		return Uri.fromFile(new File(imageFolderPath, imageName));
	}

	/**
	 * Uses the placeholder drawable when the file is missing, then asks GetImageThumbnail for a
	 * thumbnail. If that call throws, the bitmap set before it is the one displayed.
	 */
	private void showImg(Uri uri, String name, int idView) 	{
		if(uri == null) uri = getImageUri(name);

		Bitmap bitmap = null;

		File file = new File(uri.getPath());
		if(!file.exists()) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_img);
		}

		try {
			GetImageThumbnail getImageThumbnail = new GetImageThumbnail();
			bitmap = getImageThumbnail.getThumbnail(uri, this);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		ImageView imageView = (ImageView) findViewById(idView);		
		imageView.setImageBitmap(bitmap);
	}
	
	private void showLicenseImg() {
		showImg(licenseUri, "license", R.id.license);
	}

	private void showInsuranceImg() {
		showImg(insuranceUri, "insurance", R.id.insurance);
	}

	/**
	 * Uses the listener's long argument as the index into countries. Picking a country clears the
	 * city, because city indexes only make sense inside one country.
	 */
	public void onCountry(View view) {
		final TextView tvCountry = (TextView) view;
		CustomDialog.show(2, getResources().getString(R.string.selectCountry), countries, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
				tvCountry.setText(countries[(int) position]);
				selectedCountry = (int) position;
				selectedCity = -1;
				((TextView)findViewById(R.id.city)).setText("");
			}			
		}, this);
	}

	/**
	 * With no country chosen, opens the country picker instead. The city list is read for the
	 * current country each time, and the previous city is cleared before the dialog opens.
	 */
	public void onCity(View view) {
		if(selectedCountry < 0) {
			onCountry(findViewById(R.id.country));
		} else {
			cities = Globals.getDict(this).countryList.getCityAr(selectedCountry);
			selectedCity = -1;

			final TextView tvCity = (TextView) view;
			CustomDialog.show(2, getResources().getString(R.string.select_city), cities, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
					tvCity.setText(cities[(int) position]);
					selectedCity = (int) position;
				}			
			}, this);
		}
	}

	/**
	 * Maps the position to a language code in the same order used elsewhere and calls setLang
	 * before the arrays are reloaded, so that every label, including the business field and
	 * registration type already chosen, is shown again in the new language by its kept index.
	 */
	public void onLanguage(View view)	{
		final TextView tvLang = (TextView) view;
		CustomDialog.show(1, R.string.choose_lang, R.array.languages, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
				tvLang.setText(langs[(int) position]);
				selectedLang = (int) position;
				String lang = "az";
				if(position == 1) lang = "en";
				if(position == 2) lang = "ru";
				if(position == 3) lang = "tr";
				setLang(lang);
				if(Globals.getDict(RegistrationActivity.this).countryList != null) 
					countries = Globals.getDict(RegistrationActivity.this).countryList.getCountryAr();
				langs = getResources().getStringArray(R.array.languages);
				tvLang.setText(langs[selectedLang]);

				bFields = getResources().getStringArray(R.array.business_fields);
				if(selectedBField >= 0) {
					((TextView)findViewById(R.id.business_field)).setText(bFields[selectedBField]);
				}
				regTypes = getResources().getStringArray(R.array.reg_types);
				if(selectedRegType >= 0) {
					((TextView)findViewById(R.id.reg_type)).setText(regTypes[selectedRegType]);
				}
			}			
		}, this);
	}

	/**
	 * Stores only the index; onRegister sends selectedBField + 1.
	 */
	public void onBField(View view) {
		final TextView bField = (TextView) view;
		CustomDialog.show(0, getResources().getString(R.string.select_bfield), bFields, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
				bField.setText(bFields[(int) position]);
				selectedBField = (int) position;
			}			
		}, this);
	}
	
	/**
	 * Changing the type immediately switches between the personal and company rows.
	 */
	public void onRegType(View view) {
		final TextView tvRegType = (TextView) view;
		CustomDialog.show(0, getResources().getString(R.string.select_reg_type), regTypes, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
				tvRegType.setText(regTypes[(int) position]);
				selectedRegType = (int) position;
				updateFieldList();
			}			
		}, this);
	}
	
	/**
	 * The result comes back as COUNTRY_LIST in onActivityResult.
	 */
	public void onCountryList(View view) {
		Intent i = new Intent(this, CountryListActivity.class);
		startActivityForResult(i, COUNTRY_LIST);
	}

	/**
	 * clear() zeroes all time fields, so the stored date is at midnight. The listener's month is
	 * reduced by one before Calendar.set; for example, month 5 and day 10 become Calendar month
	 * index 4.
	 */
	public void onBDay(View view) 	{
		CustomDialog.showCalendar2(getResources().getString(R.string.select_birthday), new CalendarView.OnDateChangeListener() {

			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year, month - 1, day);

				bday = c.getTime();	
				TextView tvBDay = (TextView) findViewById(R.id.bday2);
				tvBDay.setText(new SimpleDateFormat("dd-MM-yyyy").format(bday));
			}
		}, this);
	}
	
	/**
	 * Same date construction as onBDay, stored in compBday for company registrations.
	 */
	public void onCompBDay(View view) {
		CustomDialog.showCalendar2(getResources().getString(R.string.select_company_birthday), new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
				TextView tvDate = (TextView) findViewById(R.id.comp_bday);
				
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year, month - 1, day);

				compBday = c.getTime();
				
				tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(compBday));
			}
		}, this);
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a type-7 dialog. Then
	 * it builds the request and posts it to the register or update endpoint depending on muser_id.
	 */
	public void onRegister(View view) {
		String login = "";
		// A login of at least 6 characters is required only for new accounts; in edit mode the
		// login stays empty and is not sent.
		if(muser_id < 0) {
			login = ((EditText)findViewById(R.id.login)).getText().toString();
			if(login.length() < 6) {
				CustomDialog.show(7, getResources().getString(R.string.login_min_6), this);
				return;
			}
		}
		String pass = ((EditText)findViewById(R.id.pass)).getText().toString();
		String pass2 = ((EditText)findViewById(R.id.pass2)).getText().toString();

		// The password needs at least 6 characters and at least one digit: "abcdef" is rejected
		// and "abcde1" passes.
		if(pass.length() < 6) {
			CustomDialog.show(7, getResources().getString(R.string.password_min_6), this);
			return;
		} else {
			Pattern pattern = Pattern.compile("[0-9]");
			Matcher matcher = pattern.matcher(pass);
			boolean match = matcher.find();
			if(!match) {
				CustomDialog.show(7, getResources().getString(R.string.password_digit_error), this);
				return;
			}
		}

		if(!pass.equals(pass2)) {
			CustomDialog.show(7, getResources().getString(R.string.password_same_error), this);
			return;
		}
		
		if(selectedRegType < 0) {
			CustomDialog.show(7, getResources().getString(R.string.select_reg_type), this);
			return;
		}

		if(selectedLang < 0) {
			CustomDialog.show(7, getResources().getString(R.string.select_lang_error), this);
			return;
		}

		String l = langs[selectedLang];
		String lang = "";
		// Converts the language index to its code; any index outside 0 to 3 is rejected like a
		// missing choice.
		if(selectedLang == 0) lang = "az"; else if(selectedLang == 1) lang = "en";
		else if(selectedLang == 2) lang = "ru"; else if(selectedLang == 3) lang = "tr";
		else {
			CustomDialog.show(7, getResources().getString(R.string.select_lang_error), this);
			return;
		}

		if(userType < 0) {
			CustomDialog.show(7, getResources().getString(R.string.select_user_type), this);
			return;
		}
		
		String name = ((EditText)findViewById(R.id.name)).getText().toString();
		if(name.length() < 1) {
			CustomDialog.show(7, getResources().getString(R.string.name_empty_error), this);
			return;
		}
		
		String surname = ((EditText)findViewById(R.id.surname)).getText().toString();
		if(surname.length() < 1) {
			CustomDialog.show(7, getResources().getString(R.string.surname_empty_error), this);
			return;
		}
		
		// Personal registrations need a birth date and company ones a founding date, matching the
		// rows updateFieldList shows.
		if(selectedRegType == 0) {
			if(bday == null) {
				CustomDialog.show(7, getResources().getString(R.string.bday_empty_error), this);
				return;
			}
		} else {
			if(compBday == null) {
				CustomDialog.show(7, getResources().getString(R.string.bcompday_empty_error), this);
				return;
			}
		}
		if(selectedCountry < 0) {
			CustomDialog.show(7, getResources().getString(R.string.select_country_error), this);
			return;
		}
		// Type-2 users must have picked at least one country in the country list screen.
		if(userType == 2) {
			if(Globals.countryList == null || Globals.countryList.size() < 1) {
				CustomDialog.show(7, getResources().getString(R.string.select_country_list_error), this);
				return;
			}
		}
		
		String company = ((EditText)findViewById(R.id.comp_name)).getText().toString();
		if(selectedRegType == 1) {
			if(company.length() < 1) {
				CustomDialog.show(7, getResources().getString(R.string.company_empty_error), this);
				return;
			}
		}
				
		// Only the date for the current type is formatted, and the other is sent as an empty
		// string. The local bday hides the field, so the field is read as this.bday.
		String sCompBday = "";
		String bday = "";
		if(selectedRegType == 1) {
			sCompBday = new SimpleDateFormat("yyyy-MM-dd").format(this.compBday);
		} else {
			bday = new SimpleDateFormat("yyyy-MM-dd").format(this.bday);
		}
		
		String phone = ((EditText)findViewById(R.id.phone)).getText().toString();
		if(phone.isEmpty()) {
			CustomDialog.show(7, getResources().getString(R.string.phone_empty_error), this);
			return;
		}		
		
		String fax = ((EditText)findViewById(R.id.fax)).getText().toString();
		String contact_phone = ((EditText)findViewById(R.id.contact_phone)).getText().toString();
		String gsm = ((EditText)findViewById(R.id.gsm)).getText().toString();		
		String email = ((EditText)findViewById(R.id.email)).getText().toString();
		// An empty email stops the form here, so the format check below only sees non-empty text.
		if(email.length() < 1) {
			CustomDialog.show(7, getResources().getString(R.string.email_not_found), this);
			return;
		}
		
		if(!Globals.isValidMail(email) && email.length() > 0) {
			CustomDialog.show(7, getResources().getString(R.string.email_format_error), this);
			return;
		}
		
		String address = ((EditText)findViewById(R.id.address)).getText().toString();
		if(address.isEmpty()) {
			CustomDialog.show(7, getResources().getString(R.string.address_empty_error), this);
			return;
		}
		RequestParams params = new RequestParams();
		// Edit requests identify the user by id; new accounts send the login and the user type.
		if(muser_id >= 0) {
			params.put("id", muser_id);
		} else {
			params.put("login", login);
			if(userType >= 0) params.put("type", userType);
		}
		
		params.put("pass", pass);
		params.put("lang", lang);
		params.put("name", name);
		params.put("surname", surname);
		params.put("bday", bday);
		// Sends the dictionary id of the country at the chosen position, not the position itself.
		if(selectedCountry >= 0) params.put("country_id", Globals.getDict(this).countryList.get(selectedCountry).id);
		if(Globals.countryList != null) params.put("country_list", Globals.countryList.toIDString()); 
		params.put("company", company);
		params.put("company_bday", sCompBday);
		
		// Converts the 0-based indexes back to the server's 1-based codes, the inverse of
		// parseResponce.
		if(selectedBField >= 0) params.put("buisness_field", selectedBField + 1);
		params.put("email", email);
		params.put("tel", phone);
		params.put("fax", fax);
		params.put("contact_tel", contact_phone);
		params.put("gsm", gsm);
		params.put("web", ((EditText)findViewById(R.id.web)).getText().toString());
		params.put("address", address);
		if(selectedRegType >= 0) params.put("reg_type", selectedRegType + 1);
		
		String link = "mobuser/register";
		if(muser_id >= 0) link = "mobuser/update";
				
		AppHttpClient.post(25000, link, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A missing status counts as failure here, unlike in onProfileRequestOK. The
				// "login exists" message is checked first, so a duplicate login gets its own
				// dialog instead of the general error toast.
				try {
					String status = "";
					if(!response.isNull("status"))
						status = response.getString("status");
					
					if(!response.isNull("msg")) {
						if(response.getString("msg").equals("login exists")) {
							CustomDialog.show(7, getResources().getString(R.string.login_dublicate_error), RegistrationActivity.this);
							return;
						}
					}
					
					if(!status.equals("ok")) {
						Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.registration_error), Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Success shows a type-6 dialog, with "registration ok" for new accounts
						// and "saved" for edits.
						if(muser_id < 0)
							CustomDialog.show(6, getResources().getString(R.string.registration_ok), RegistrationActivity.this);
						else
							CustomDialog.show(6, getResources().getString(R.string.saved), RegistrationActivity.this);
					}			
				} catch(JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
				Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();			
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();			
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();			
				super.onSuccess(statusCode, headers, responseString);
			}			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();			
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	/**
	 * Splits s into pieces of size characters, with a shorter last piece; the count rounds up. For
	 * example, "abcdefg" with size 3 gives 2 + 1 = 3 pieces: "abc", "def", "g". A null s or a size
	 * of 0 or less returns null, and "" returns an empty array.
	 */
	public String[] splitByNumber(String s, int size) {
		String[] arr = null;

		if(s != null && size > 0) {
			int chunks = s.length() / size + ((s.length() % size > 0) ? 1 : 0); // determine number of chunks
			arr = new String[chunks];

			for(int i = 0, j = 0, l = s.length(); i < l; i += size, j++) {
				arr[j] = s.substring(i, Math.min(l, i + size));
			}
		}

		return arr;
	}
	
	public void onBack(View v) {
		finish();
	}

	/**
	 * Rebuilds the screen in the current language. The form is saved into outState first, because
	 * setContentView replaces every view, and the restore then reads that snapshot back.
	 */
	@Override
	public void updateView() {
		onMySaveInstanceState(null);
		setContentView(R.layout.activity_registration);
		onMyRestoreInstanceState(null);		
	}


}
