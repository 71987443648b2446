/*
 * Static help menu whose click handlers open other screens. onCarTypes and onHelp push
 * CarTypesActivity and InstructionActivity without flags, so back returns here. The tab-style
 * handlers use FLAG_ACTIVITY_CLEAR_TOP to unwind to an existing instance instead. onChat shares
 * the login-then-open flow of AboutActivity, MondeActivity and OtherActivity, and openChat chooses
 * the chat screen by user type.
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

public class HelpActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		setContentView(R.layout.activity_help);
		
	}
	
	
	public void onCarTypes(View view){
		
		Intent myIntent= new Intent(HelpActivity.this, CarTypesActivity.class);		    
	    startActivity(myIntent);
		
	}
	
	public void onHelp(View view){
		
		// Opens InstructionActivity, pushed without flags so that back returns to this menu.
		Intent myIntent= new Intent(HelpActivity.this, InstructionActivity.class);		    
	    startActivity(myIntent);
		
	}
	
	public void onInfo(View view){
	
		Intent myIntent= new Intent(HelpActivity.this, InfoActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onMonde(View view){
	
		Intent myIntent= new Intent(HelpActivity.this, MondeActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onOther(View view){
	
		Intent myIntent= new Intent(HelpActivity.this, OtherActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onProfile(View view){
		
	
		Globals.gotoCabinet(this);
		
	}
	
	public void onGoods(View view){
	
		Intent myIntent= new Intent(HelpActivity.this, GoodsSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onCars(View view){
	
		Intent myIntent= new Intent(HelpActivity.this, CarSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onChat(View view){
	 

	       // When muser_id is negative, credentials are read from the login and pass preferences,
	       // and openChat runs only from the listener handed to LoginRequests.login. Otherwise the
	       // chat opens at once.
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
	    
	    // Type 3 goes to ChatRoomsActivity and any other value to ChatActivity, both with
	    // CLEAR_TOP.
	    if(Globals.muser_type == 3){
	        
	        
	        Intent myIntent = new Intent(HelpActivity.this,ChatRoomsActivity.class);
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
	    }else{
	        Intent myIntent = new Intent(HelpActivity.this,ChatActivity.class);
	        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
	        
	    }
	    
	}
	
	
	public void onBack(View v){
		
		finish();		
		
	}
	

	/**
	 * Re-inflates the layout; this screen fills in no content from code, so nothing else is
	 * rebound.
	 */
	public void updateView(){
		 setContentView(R.layout.activity_help);
	}

}
