/*
 * Shows a timeline of every car's status over a fixed window of days, laid out as tables. On each
 * resume, loadListFromWeb (after logging in again if needed) requests cars/all-history for the
 * window. A JSON array reply goes to parse, which clears and redraws the month and day header
 * rows, a name column and one body row per car. Runs of days with the same status and city become
 * one spanning cell, styled by drawCell. The main scroll view moves the header and name scroll
 * views through onScrollChanged, and those two ignore touches.
 */
package az.myapps.monde.personal;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.Globals;
import az.myapps.monde.utils.LangBaseActivity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsHistoryActivity extends LangBaseActivity implements ScrollViewListener {  
	
	/**
	 * The window runs from 30 days before creation time to 7 days after it, 38 columns. It
	 * is fixed for the lifetime of the activity.
	 */
	Calendar rep_from_date = getFirstDay();
	Calendar rep_to_date = getLastDay();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);  
    	Log.d("Monde", "Create");
    	updateView();
    }
	
	
	@Override
	public void setLang(String lang){
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(lang);
		res.updateConfiguration(conf, dm);
		Globals.savePrefString(this, "lang", lang);
	}
	
	@Override
	protected void onResume() {
		Log.d("Monde", "Resume");
		// The list is fetched again on every resume, so coming back from another screen redraws
		// the table from the server.
		loadListFromWeb();
		super.onResume();
	}

	public CarsHistoryActivity() {
		super();
	}
	
	private BiDirectionScrollView scrollMain = null;
	private ScrollView vScrollViewB = null;
	private HorizontalScrollView hScrollViewB = null;
	
	@Override
	public void updateView(){
		setContentView(R.layout.activity_cars_history);

		
		scrollMain = (BiDirectionScrollView) findViewById(R.id.scrollMain);
		scrollMain.setScrollViewListener(this);
		
        // The side scroll views ignore touches and only follow scrollMain
        vScrollViewB = (ScrollView) findViewById(R.id.vscrollB);
        vScrollViewB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        hScrollViewB = (HorizontalScrollView) findViewById(R.id.hscrollB);
        hScrollViewB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
	}
	
	private void loadListFromWeb(){
	   	// The login is asynchronous and its callback calls this method again.
	   	if(Globals.muser_id < 0){
    		String login = Globals.getPrefString(this, "login");
    		String pass = Globals.getPrefString(this, "pass");
    		
    		LoginRequests.login(this, login, pass, new View.OnClickListener(){
    			@Override
     			public void onClick(View item) {
    				loadListFromWeb();
    			}
    		});
    		return;
    	}
		// The progress indicator shown here is dismissed on every reply path below: success, empty
		// array, parse error and both failure variants.
		Globals.showProgress(this);
		
		RequestParams params = new RequestParams();

		params.put("muser_id", Globals.muser_id);
		{
			// parse places each car's days left to right, starting under the first date column.
			// The cells line up with the dates only when the reply starts at date_from and has one
			// entry per day.
			params.put("date_from", Globals.getUnFormatedDate(rep_from_date.getTime()));
			params.put("date_till", Globals.getUnFormatedDate(rep_to_date.getTime()));
		}
		Log.d("Monde", "get cars/all-history?" + params);
	    AppHttpClient.get(this, "cars/all-history", params, new JsonHttpResponseHandler() {
	    	
		      @Override
			  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    		  CarsHistoryActivity.this.onRequestOK(response);
			  }
		      
		      @Override
			  public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
	    		  CarsHistoryActivity.this.onRequestOK(response);
			  }
		      
		      @Override
			  public void onFailure(int statusCode,Header[] headers, String responseString, Throwable throwable) {
	    		  CarsHistoryActivity.this.onRequestFail(responseString);
		          super.onFailure(statusCode, headers, responseString, throwable);
			  }
		      
		      @Override
			  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    		  CarsHistoryActivity.this.onRequestFail(null);
			  }
		    });

	}
	
	private void onRequestOK(JSONObject response){
		// A JSON object reply instead of an array is handled like a failure: the network error
		// toast is shown and the progress indicator dismissed.
		onRequestFail(response.toString());
	}
	
	private void onRequestOK(JSONArray response){
			try{
				Log.d("Monde", "responce length=" + response.length());
				// An empty array only dismisses the progress indicator, and any table drawn by an
				// earlier reply stays on screen.
				if(response.length() == 0){
					Globals.dismisProgress();
		    	}else{
		    		Log.d("Monde", "parse");
		    		parse(response);
					Globals.dismisProgress();
		    	}
				
	    	}catch(JSONException e){
		    	e.printStackTrace();
	    		// A malformed entry stops parsing midway, so rows drawn before it stay visible
	    		// along with the toast.
	    		Toast.makeText(this, getResources().getString(R.string.cars_load_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
	    		Globals.dismisProgress();
	    	}
	}
	private void onRequestFail(String responseString){
    	Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    	Globals.dismisProgress();
	}

	@Override
	public void onScrollChanged(BiDirectionScrollView scrollView, int x, int y, int oldx, int oldy) {
		// The same offsets go to both follower views, keeping them aligned with the status cells
		// in scrollMain.
		vScrollViewB.scrollTo(x, y);
	    hScrollViewB.scrollTo(x, y);
	}
	

private Calendar getFirstDay()
{
	Calendar result = Calendar.getInstance();
    // Both bounds keep the current time of day, since they start from Calendar.getInstance().
    result.add(Calendar.DATE, -30);
    return result;
}

private Calendar getLastDay()
{
	Calendar result = Calendar.getInstance();
    result.add(Calendar.DATE, 7);
    return result;
}


// Estimates the day count from milliseconds, then steps day by day until the end instant is reached exactly
public static long daysBetween(Calendar startDate, Calendar endDate) {
    int MILLIS_IN_DAY = 86400000;
    long endInstant = endDate.getTimeInMillis();
    // Example: 10 days across a daylight-saving change where the span is an hour short gives
    // (864000000 - 3600000) / 86400000 = 9 presumed days. Nine calendar days from the start still
    // falls before endInstant, so the loop steps forward once and returns 10.
    int presumedDays = (int) ((endInstant - startDate.getTimeInMillis()) / MILLIS_IN_DAY);
    Calendar cursor = (Calendar) startDate.clone();
    cursor.add(Calendar.DAY_OF_YEAR, presumedDays);
    long instant = cursor.getTimeInMillis();
    long daysBetween;
    if (instant == endInstant) {
        daysBetween = presumedDays;
    } else {
        int step;
        if (instant < endInstant) {
            step = 1;
        } else {
            step = -1;
        }
        do {
            cursor.add(Calendar.DATE, step);
            presumedDays += step;
        } while (cursor.getTimeInMillis() != endInstant);
        daysBetween = presumedDays;
    }
    return daysBetween;
}

private void drawMonthCell(TableRow tb_row, Calendar coursor, int days_cnt)
{
	TextView cell = (TextView)LayoutInflater.from(this)
			.inflate(R.layout.tv_header, tb_row, false);
	// The label shows the month of the first date in the run, in US English whatever the app
	// language is.
	cell.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(coursor.getTime()));
	// A count of 1 keeps the layout's own parameters; a larger count stretches the cell over that
	// many date columns.
	if (days_cnt > 1)
	{
	    TableRow.LayoutParams lp = new TableRow.LayoutParams(cell.getLayoutParams());
	    lp.span = days_cnt;
	    cell.setLayoutParams (lp);
	}
	
    tb_row.addView(cell);
}

private void drawDateCell(TableRow tb_row, Calendar coursor, TableRow tb_row_place)
{
	TextView cell;
	// Sundays get their own header style.
	if (coursor.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
	    cell = (TextView)LayoutInflater.from(this)
		    .inflate(R.layout.tv_header_sun, tb_row, false);
	else
		cell = (TextView)LayoutInflater.from(this)
			.inflate(R.layout.tv_header, tb_row, false);
	cell.setText(new SimpleDateFormat("dd", Locale.US).format(coursor.getTime()));
    tb_row.addView(cell);
    
    // Each date also adds a place cell to the first body row, so the body table gets one column
    // per date, like the header.
    cell = (TextView)LayoutInflater.from(this)
			.inflate(R.layout.tv_header_place, tb_row_place, false);
	tb_row_place.addView(cell);
}

private void drawHeader() {
	// Makes two passes over the same inclusive range: the first builds the month row, the second
	// the day-number row.
	Calendar coursor = (Calendar)rep_from_date.clone();
	TableLayout tab = (TableLayout) findViewById(R.id.tab);
	TableLayout tab_header = (TableLayout) findViewById(R.id.tab_header);

	int days_cnt = 0;
	
	Calendar lastDate = (Calendar)rep_from_date.clone();
	
	TableRow tb_row = new TableRow(this); 
	tab_header.addView(tb_row);

	// The end date is included. Each new month flushes the cell for the month before, and the
	// final month is flushed after the loop.
	while (coursor.compareTo(rep_to_date) < 1)
	{
		// Example: a window starting on the 20th of a 31-day month draws a month cell spanning 12
		// columns when the cursor first reaches the 1st of the next month.
		if (coursor.get(Calendar.MONTH) != lastDate.get(Calendar.MONTH))
		{
	    	drawMonthCell(tb_row, lastDate, days_cnt);
			lastDate = (Calendar)coursor.clone();
			days_cnt = 0;
	    }
		
	    ++days_cnt;
	    coursor.add(Calendar.DAY_OF_YEAR, 1);
	}
	// Draws the last month, since no later month change comes to trigger it.
	drawMonthCell(tb_row, lastDate, days_cnt);
	
	
	TableRow tb_row_place = new TableRow(this); 
	tab.addView(tb_row_place);
	
	tb_row = new TableRow(this); 
	tab_header.addView(tb_row);
	coursor = (Calendar)rep_from_date.clone();
	while (coursor.compareTo(rep_to_date) < 1)
	{
		drawDateCell(tb_row, coursor, tb_row_place);
	    coursor.add(Calendar.DAY_OF_YEAR, 1);
	}
}

private void drawCell(int status_id, String text, String text2, ViewGroup parent, int span)
{
	TextView cell = null;
	String to_add = text;
	// A status of 0 or below gets the not-available style with no text. Status 2 shows the
	// destination (text2), and statuses 1, 3 and 4 show the current city (text).
	if (status_id <= 0)
	{
	    cell = (TextView)LayoutInflater.from(this)
		    .inflate(R.layout.tv_na, parent, false);
	    to_add = "";
	}
	else if (status_id == 1)
	{
	    cell = (TextView)LayoutInflater.from(this)
		    .inflate(R.layout.tv_free, parent, false);
	}
	else if (status_id == 2)
	{
	    cell = (TextView)LayoutInflater.from(this)
		    .inflate(R.layout.tv_work, parent, false);
		to_add = text2;
	}
	else if (status_id == 3)
	{
	    cell = (TextView)LayoutInflater.from(this)
		    .inflate(R.layout.tv_repair, parent, false);
	}
	else if (status_id == 4)
	{
	    cell = (TextView)LayoutInflater.from(this)
		    .inflate(R.layout.tv_busy, parent, false);
	}
	
	cell.setText(to_add);	
	
	if (span > 1)
	{
	    TableRow.LayoutParams lp = new TableRow.LayoutParams(cell.getLayoutParams());
	    lp.span = span;
	    cell.setLayoutParams (lp);
	}

    parent.addView(cell);
}


/**
 * Adds the car's body row to the table and its name to the separate name column in the same order,
 * so the n-th name lines up with the n-th row.
 */
private TableRow newRow(String car_name)
{
	TableLayout tab = (TableLayout) findViewById(R.id.tab);
	LinearLayout car_names = (LinearLayout) findViewById(R.id.car_names);
	TableRow tb_row = new TableRow(this); 
	tab.addView(tb_row);
	TextView cell = (TextView)LayoutInflater.from(this)
			.inflate(R.layout.tv_name, car_names, false);
	cell.setText(car_name);
	car_names.addView(cell);
	
	return tb_row;
}

private void parse(JSONArray response) throws JSONException {
	
	TableLayout tab = (TableLayout) findViewById(R.id.tab);
	// All three containers are cleared first, so a repeated load replaces the table instead of
	// appending to it. The header is then drawn before any car row.
	tab.removeAllViews();

	TableLayout tab_header = (TableLayout) findViewById(R.id.tab_header);
	tab_header.removeAllViews();
	
	LinearLayout car_names = (LinearLayout) findViewById(R.id.car_names);
	car_names.removeAllViews();
	
	drawHeader();
	
	for(int i = 0; i < response.length(); i++){
		JSONObject oneObject = response.getJSONObject(i);
		
		String car_name = oneObject.getString("n");
		JSONArray days = oneObject.getJSONArray("ds");
		
		
	    TableRow tb_row = newRow(car_name);
	    
		// -1 marks that no run has started yet, so the first day only opens a run and draws
		// nothing.
		int last_status_id = -1;
		int last_city_id = -1;
		int last_city_to_id = -1;
		
		int day_cnt = 0;
		
		String city = "";
		String city_to = "";
		
		// Consecutive days with the same status and city are merged into one spanning cell
		for (int di = 0; di < days.length(); ++di)
		{
			JSONObject day = days.getJSONObject(di);
		
			int status_id = day.getInt("sid");
			int city_id = day.getInt("c");
			day.getInt("cto");
			
			// A run breaks only on a change of status or origin city; a change of destination
			// alone does not split it. Example: sids 1,1,2,2,2 in one city give a free cell
			// spanning 2 and a work cell spanning 3.
			if ((last_status_id != status_id) || (city_id != last_city_id))
			{
				if (last_status_id >= 0)
				{
					// Ids of 0 or below skip the dictionary lookup, leaving the name set earlier
					// for this car in city or city_to.
					if (last_city_id > 0)
						city = Globals.getDict(this).countryList.getCityByID(last_city_id).getNameLang();
					if (last_city_to_id > 0)
						city_to = Globals.getDict(this).countryList.getCityByID(last_city_to_id).getNameLang();
	                drawCell(last_status_id, city, city_to, tb_row, day_cnt);
					
					day_cnt = 0;
				}
				last_status_id = status_id;
				last_city_id = day.getInt("c");
				last_city_to_id = day.getInt("cto");
			}
		    ++day_cnt;
		}
		
		// The final run has no later change to draw it, so it is drawn here. With an empty ds
		// array this draws one blank not-available cell with span 0.
		if(last_city_id > 0)
			city = Globals.getDict(this).countryList.getCityByID(last_city_id).getNameLang();
		if(last_city_to_id > 0)
			city_to = Globals.getDict(this).countryList.getCityByID(last_city_to_id).getNameLang();
	    
		drawCell(last_status_id, city, city_to, tb_row, day_cnt);
			
	}
}	
	
}
