/*
 * Menu screen for other transport options, plus a set of tab-style navigation handlers. onAir,
 * onSea and onRail push their information screens without flags, so back returns here. The tab
 * handlers start their targets with FLAG_ACTIVITY_CLEAR_TOP, and onOther targets this same class.
 * onChat follows the same login-then-open sequence as the other hubs, with openChat choosing
 * between the room list and a single chat by user type.
 */
package az.myapps.monde;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatRoomsActivity;
import az.myapps.monde.info.InfoActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.search.CarSearchActivity;
import az.myapps.monde.search.GoodsSearchActivity;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

public class OtherActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		setContentView(R.layout.activity_other);
		
	}
	
	
	public void onAir(View view){
		
		// Pushed without flags, like onSea and onRail, so finishing AirActivity returns to this
		// menu.
		Intent myIntent= new Intent(OtherActivity.this, AirActivity.class);		    
	    startActivity(myIntent);
		
	}
	
	public void onSea(View view){
		
		Intent myIntent= new Intent(OtherActivity.this, SeaActivity.class);		    
	    startActivity(myIntent);
		
	}
	
	public void onRail(View view){
		
		Intent myIntent= new Intent(OtherActivity.this, RailActivity.class);		    
	    startActivity(myIntent);
		
	}
	
	public void onInfo(View view){
	
		Intent myIntent= new Intent(OtherActivity.this, InfoActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onMonde(View view){
	
		Intent myIntent= new Intent(OtherActivity.this, MondeActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onHelp(View view){
	
		// Here the help handler opens HelpActivity, whereas the same handler in MondeActivity and
		// AboutActivity opens AboutActivity.
		Intent myIntent= new Intent(OtherActivity.this, HelpActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onOther(View view){
	
		// Targeting this class with CLEAR_TOP finishes anything above the existing instance
		// instead of adding a duplicate.
		Intent myIntent= new Intent(OtherActivity.this, OtherActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onProfile(View view){
		
	
		Globals.gotoCabinet(this);
		
	}
	
	public void onGoods(View view){
	
		Intent myIntent= new Intent(OtherActivity.this, GoodsSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onCars(View view){
	
		Intent myIntent= new Intent(OtherActivity.this, CarSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onChat(View view){
	 

	       // A negative muser_id triggers a login with the saved login and pass preferences.
	       // openChat then runs only from inside the listener given to LoginRequests.login.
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
	    
	    // Type 3 goes to ChatRoomsActivity and any other type to ChatActivity.
	    if(Globals.muser_type == 3){
	        
	        
	        Intent myIntent = new Intent(OtherActivity.this,ChatRoomsActivity.class);
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
	    }else{
	        Intent myIntent = new Intent(OtherActivity.this,ChatActivity.class);
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
	        
	    }
	    
	}
	
	
	public void onBack(View v){
		
		finish();
		
		
	}
	
	/**
	 * Re-inflates the same layout as onCreate, replacing every view.
	 */
	public void updateView(){
		 setContentView(R.layout.activity_other);
		
		
	}

}
