/*
 * Start screen that restores the UI language, shows a matching flag, and passes a chat payload
 * from its launch intent to a dialog. onCreate picks the language from the saved lang preference
 * or from Globals, draws the flag, then checks Google Play services and the network before reading
 * intent extras. Choosing a language from the dialog runs setMainLang, which updates Globals, the
 * resource locale, the layout, the saved preference and the options menu, in that order. The other
 * handlers open further screens.
 */
package az.myapps.monde;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import az.myapps.monde.gallery.list.GalleryActivity;
import az.myapps.monde.info.InfoActivity;
import az.myapps.monde.news.NewsActivity;
import az.myapps.monde.search.CarSearchActivity;
import az.myapps.monde.search.GoodsSearchActivity;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.ChatDialogActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

public class MainActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		
		
		setContentView(R.layout.activity_main);
		     
	
		String lang = Globals.getPrefString(this, "lang");
	       
	       // Only a two-character saved code is used, such as az as written by setMainLang; null
	       // or any other length falls back to Globals.getLang(this).
	       if(lang != null && lang.length() == 2){
	    	   setLang(lang);
	    	   
	    }else{
	        setLang(Globals.getLang(this));
	    }
		      
	    updateFlag();
	    // The && short-circuits: if checkPlayService returns false, the network is not checked and
	    // no chat dialog is shown.
	    if(checkPlayService() && Globals.isNetworkConnected(this)){       
	        checkNotification();
	    }
		
	}
	
	void checkNotification(){
        
        
        Bundle extras = getIntent().getExtras();
        // Extras are null when the intent carries none, so that case maps to a null json instead
        // of being dereferenced.
        String json=(( extras == null) ?null : extras.getString("chat_json"));
        
        // A null or empty chat_json means there is nothing to show.
        if(json != null&& json.length() != 0){
           ChatDialogActivity.showDialog(json, this);
            
        }
        
    }
    
    
    boolean checkPlayService(){
        
        boolean ret = false;
        int resultCode =GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // There are three outcomes. Success returns true. A user-recoverable error shows the Play
        // services error dialog with request code 0 and returns false. Any other error finishes
        // the activity and also returns false, though the rest of onCreate still runs after
        // finish().
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog( resultCode,this,0).show();
                
            } else {
                finish();
            }
        } else {
            ret = true;
        }
        return  ret;
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
	
		
		
	}
	
	public void onTest(View view){
		
	}
	
	public void onNews(View view){
		
		Intent myIntent= new Intent(MainActivity.this, NewsActivity.class);		    
	    startActivity(myIntent);
		
	 }
	
	public void onGallery(View view){
		
		Intent myIntent= new Intent(MainActivity.this, GalleryActivity.class);		    
	    startActivity(myIntent);
        
	}
	
	public void onInfo(View view){
		Intent myIntent= new Intent(MainActivity.this, InfoActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}	
	
	
	public void onCarSearch(View view){
		
		Intent myIntent= new Intent(MainActivity.this, CarSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onGoodsSearch(View view){
		
		Intent myIntent= new Intent(MainActivity.this, GoodsSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	
	public void onLogin(View view){
		
		Globals.gotoCabinet(this);
		
	}
	
	
	
	public void onSelectLang(View view){
		
		
		
		CustomDialog.show(1,R.string.choose_lang, R.array.languages, new  AdapterView.OnItemClickListener() {


		        @Override
		        public void onItemClick(AdapterView<?> parent, View wiew, int position, long id) {
			           
		        	
		        	// The row id, not the position, is mapped to a code: 0 az, 1 en, 2 ru, 3 tr;
		        	// any other id does nothing. For example, the row with id 2 calls
		        	// setMainLang("ru").
		        	if(id == 0){
		        		setMainLang("az");
		        	}
		        	
		        	if(id == 1){
		        		setMainLang("en");
		        	}
		        	
		        	if(id == 2){
		        		setMainLang("ru");
		        	}
		        	
		        	if(id == 3){
		        		setMainLang("tr");
		        	}
		        }
			}, this);
		
		
		
	}
	
	private void updateFlag(){
		
		ImageView flag = (ImageView)findViewById(R.id.flag);
		
		// Each check is independent, so a language outside these four codes leaves whatever image
		// the layout set.
		if(Globals.getLang().equals("az")){
    		
			flag.setImageResource(R.drawable.flag_az);
		}
		
		if(Globals.getLang().equals("en")){
			flag.setImageResource(R.drawable.flag_en);
		}
		
		if(Globals.getLang().equals("ru")){
    		
			flag.setImageResource(R.drawable.flag_ru);
		}
		
		if(Globals.getLang().equals("tr")){
			flag.setImageResource(R.drawable.flag_tr);
		}
	}
	
	private void setMainLang(String lang){
		
		Globals.setLang(lang);
		
		Resources res = getResources();
	    // Change locale settings in the app.
	    DisplayMetrics dm = res.getDisplayMetrics();
	    android.content.res.Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(lang);
	    // The configuration is updated before setContentView, so the freshly inflated views pick
	    // up strings for the new locale.
	    res.updateConfiguration(conf, dm);		    
    	
	    setContentView(R.layout.activity_main);
	    updateFlag();
	    
	    // Saved as a two-letter code, which onCreate accepts on the next launch.
	    Globals.savePrefString(this, "lang", lang);
	    
	    // mOptionsMenu is inherited and may be null, so the menu is rebuilt only when one is held.
	    if (mOptionsMenu != null) {
	        onCreateOptionsMenu(mOptionsMenu);
	    }
	    
	    
	}



	@Override
	public void updateView() {
		setContentView(R.layout.activity_main);
		updateFlag();
	}


}
