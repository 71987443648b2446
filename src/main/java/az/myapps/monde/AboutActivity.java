/*
 * Shows an about page as HTML in a WebView and also serves as a navigation hub. onCreate and
 * updateView both inflate the layout and then call reloadView, which builds the page from string
 * resources. The public on* handlers take a View, the signature Android requires for XML onClick
 * handlers. Most of them start another screen with FLAG_ACTIVITY_CLEAR_TOP. onChat may first log
 * in with stored credentials, then opens one of two chat screens depending on the user type.
 */
package az.myapps.monde;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatRoomsActivity;
import az.myapps.monde.info.InfoActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.search.CarSearchActivity;
import az.myapps.monde.search.GoodsSearchActivity;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

public class AboutActivity extends BaseActivity {	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.activity_about);
        reloadView();
        
	}	

	/**
	 * Must run after setContentView, because it looks up the web view in the current layout;
	 * before that, findViewById would return null.
	 */
	private void reloadView(){
		 WebView webView = (WebView) findViewById(R.id.web);
			
		
	        // Alpha 0 makes the WebView background transparent, so the layout behind it shows
	        // through the page.
	        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        
	        
	        
	        // The four about_N strings are concatenated into the markup unescaped, so any HTML
	        // inside a resource is rendered as markup rather than shown as text.
	        String myData = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"text-align:justify;color:#000000;padding:20px;\">"
	        		+"<h1 style='color:#000000;'>"+getResources().getString(R.string.about)+"</h1>"
	        		+"<p>"+getResources().getString(R.string.about_1)+"</p>"
	        		+"<p>"+getResources().getString(R.string.about_2)+"</p>"
	        		+"<p>"+getResources().getString(R.string.about_3)+"</p>"
	        		+"<p>"+getResources().getString(R.string.about_4)+"</p>"
	        		+"</body></html>";
	        // The charset is given both in the meta tag and the encoding so non-ASCII resource
	        // text is decoded as UTF-8.
	        webView.loadDataWithBaseURL(null, myData, "text/html", "utf-8", null);
	}
	
	
	public void onBack(View v){
		
		finish();
		
		
	}

	/**
	 * Re-inflating replaces every view, so reloadView has to follow to fill the new WebView.
	 */
	public void updateView(){
		 setContentView(R.layout.activity_about);
		 reloadView();
	}

	
	public void onInfo(View view){
		Intent myIntent= new Intent(AboutActivity.this, InfoActivity.class);
	    // With CLEAR_TOP, if an InfoActivity is already in the task, the screens above it are
	    // finished instead of a second copy being stacked.
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onMonde(View view){
		
		Intent myIntent= new Intent(AboutActivity.this, MondeActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onHelp(View view){
		
		// Targets this same class, so CLEAR_TOP unwinds the task to the existing about screen
		// instead of stacking a duplicate.
		Intent myIntent= new Intent(AboutActivity.this, AboutActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onOther(View view){
		
		Intent myIntent= new Intent(AboutActivity.this, OtherActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onProfile(View view){
		
		
		Globals.gotoCabinet(this);
		
	}
	
	public void onGoods(View view){
		
		Intent myIntent= new Intent(AboutActivity.this, GoodsSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onCars(View view){
		
		Intent myIntent= new Intent(AboutActivity.this, CarSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);		
	}
	
	public void onChat(View view){


	       // A negative muser_id is treated as not logged in. The saved login and pass preferences
	       // are sent through LoginRequests.login, and openChat is deferred into the listener it
	       // receives, so no chat screen opens here unless that listener fires.
	       if (Globals.muser_id < 0){
	        
	            String login = Globals.getPrefString(this, "login");
	            String pass = Globals.getPrefString(this,"pass");
	        
	        LoginRequests.login(this, login,pass, new View.OnClickListener() {
	                @Override
	                public void onClick(View views) {
	                    openChat();
	                }
	            });

	        }else{
	            openChat();
	        }
	}
	
	private void openChat(){
		
		// User type 3 is routed to the room list; every other type goes to a single chat screen.
		if(Globals.muser_type == 3){
			
			
		    Intent myIntent = new Intent(AboutActivity.this,ChatRoomsActivity.class);
		    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
		    
		}else{
			Intent myIntent = new Intent(AboutActivity.this,ChatActivity.class);
		    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
		    
		}
		
	}
	
}
