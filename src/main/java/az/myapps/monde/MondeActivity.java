/*
 * Hub screen that links to the news, gallery, video and car-type pages and to the shared tab
 * destinations. The first four handlers push their screen without flags, so back returns here,
 * while the tab handlers use FLAG_ACTIVITY_CLEAR_TOP. When muser_id is negative, onChat logs in
 * from stored preferences and defers openChat to the login listener; otherwise it opens the chat
 * directly, picking the screen by muser_type.
 */
package az.myapps.monde;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatRoomsActivity;
import az.myapps.monde.gallery.list.GalleryActivity;
import az.myapps.monde.info.InfoActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.news.NewsActivity;
import az.myapps.monde.search.CarSearchActivity;
import az.myapps.monde.search.GoodsSearchActivity;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;
import az.myapps.monde.video.VideoActivity;

public class MondeActivity extends BaseActivity {	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.activity_monde);
        
	}	

    public void onNews(View view){
    	
    	// No flags, so the news screen stacks on top and back returns to this hub.
    	Intent myIntent= new Intent(MondeActivity.this, NewsActivity.class);		    
	    startActivity(myIntent);
    	
    }
    
    public void onGallery(View view){
    	
    	Intent myIntent= new Intent(MondeActivity.this, GalleryActivity.class);		    
	    startActivity(myIntent);
    	
    }
    
    public void onVideo(View view){
    
    	Intent myIntent= new Intent(MondeActivity.this, VideoActivity.class);		    
	    startActivity(myIntent);
    
    
    }
    
    public void onActivityCarTypes(View view){
    	
    	Intent myIntent= new Intent(MondeActivity.this, CarTypesActivity.class);		    
	    startActivity(myIntent);
    	
    }
    
    public void onInfo(View view){
		Intent myIntent= new Intent(MondeActivity.this, InfoActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	}
	
	public void onMonde(View view){
		
		// Reopening this class with CLEAR_TOP unwinds any screens above the existing hub instead
		// of stacking a second one.
		Intent myIntent= new Intent(MondeActivity.this, MondeActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onHelp(View view){
		
		// Here the help handler opens AboutActivity.
		Intent myIntent= new Intent(MondeActivity.this, AboutActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onOther(View view){
		
		Intent myIntent= new Intent(MondeActivity.this, OtherActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onProfile(View view){
		
		
		Globals.gotoCabinet(this);
		
	}
	
	public void onGoods(View view){
		
		Intent myIntent= new Intent(MondeActivity.this, GoodsSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
		
	}
	
	public void onCars(View view){
		
		Intent myIntent= new Intent(MondeActivity.this, CarSearchActivity.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);		
	}
	
	public void onChat(View view){


	       // Credentials come from the login and pass preferences. In this branch openChat is not
	       // called directly, only through the listener passed to LoginRequests.login.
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
	    	
	    	// Type 3 opens the room list and any other type the single chat. Both clear the stack
	    	// above an existing instance.
	    	if(Globals.muser_type == 3){
	    		
		    	
		    	Intent myIntent = new Intent(MondeActivity.this,ChatRoomsActivity.class);
		    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(myIntent);
			    
	    	}else{
	    		 Intent myIntent = new Intent(MondeActivity.this,ChatActivity.class);
				 myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(myIntent);
				    
	    		
	    	}
	    	
	    }
	
	
	public void onBack(View v){
		finish();
	}
	

	/**
	 * Only re-inflates the layout, as onCreate does; no data is rebound afterwards.
	 */
	public void updateView(){

		 setContentView(R.layout.activity_monde);
	}

}
