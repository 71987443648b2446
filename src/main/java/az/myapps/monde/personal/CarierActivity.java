/*
 * Serves as the personal cabinet menu for a logged-in user. Creation requires a user id in Globals
 * and copies it into muser_id, which the menu handlers pass on to the history, management,
 * schedule and profile screens. The car entries are shown or hidden by Globals.muser_type on every
 * resume and view rebuild. Bottom navigation opens top-level screens with FLAG_ACTIVITY_CLEAR_TOP.
 * Chat logs in again with the stored credentials when no user id is set, and logout clears the
 * stored login before going to the cabinet.
 */
package az.myapps.monde.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import az.myapps.monde.AboutActivity;
import az.myapps.monde.MondeActivity;
import az.myapps.monde.OtherActivity;
import az.myapps.monde.R;
import az.myapps.monde.chat.ChatActivity;
import az.myapps.monde.chat.ChatRoomsActivity;
import az.myapps.monde.info.InfoActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.login.RegistrationActivity;
import az.myapps.monde.search.CarSearchActivity;
import az.myapps.monde.search.GoodsSearchActivity;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

public class CarierActivity extends BaseActivity {

	/**
	 * Copy of Globals.muser_id taken in onCreate. At -1 most handlers leave the extra out, but
	 * onScheCar and onScheGood send it regardless.
	 */
	int muser_id = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_carier);
        // A negative global id means nobody is logged in, so the user is told and the activity is
        // closed.
        if(Globals.muser_id < 0){
        	Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
        	finish();
        }
        muser_id = Globals.muser_id;
    }
	
	@Override
	public void updateView(){
		// Re-inflating the layout resets the views, so the visibility settings must be applied
		// again right after.
		setContentView(R.layout.activity_carier);
		updateFieldList();
	}
	
	
	private void updateFieldList(){
	   // User type 1 sees no car entries: scheduling, managing and history of cars are hidden.
	   // Every other type sees all three.
	   if(Globals.muser_type == 1){
		   findViewById(R.id.scheCar).setVisibility(View.GONE);
		   findViewById(R.id.manageCars).setVisibility(View.GONE);
		   findViewById(R.id.carsHistory).setVisibility(View.GONE);
				   
	   }else{
		   findViewById(R.id.scheCar).setVisibility(View.VISIBLE);
		   findViewById(R.id.manageCars).setVisibility(View.VISIBLE);
		   findViewById(R.id.carsHistory).setVisibility(View.VISIBLE);
	   }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen if the global id was cleared while it was in the background, then
		// recomputes visibility from the current user type.
		if(Globals.muser_id < 0)finish();
		updateFieldList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public CarierActivity() {
		super();
	}
	
	public void onCarsHistory(View v){
		Intent myIntent = new Intent(this, CarsHistoryActivity.class);
		// The extra is only attached for a known user, so the receiving screen gets no muser_id
		// when the field is still -1.
		if(muser_id >= 0)myIntent.putExtra("muser_id", muser_id);
		startActivity(myIntent);
	}
	public void onGoodsHistory(View v){
		Intent myIntent = new Intent(this, GoodsHistoryActivity.class);
		if(muser_id >= 0)myIntent.putExtra("muser_id", muser_id);
		startActivity(myIntent);
	}
	
	public void onManageCars(View v){
		Intent myIntent = new Intent(this, ManageCarsActivity.class);
		if(muser_id >= 0)myIntent.putExtra("muser_id", muser_id);
		startActivity(myIntent);
	}
	public void onManageGoods(View v){
		Intent myIntent = new Intent(this, ManageGoodsActivity.class);
		if(muser_id >= 0)myIntent.putExtra("muser_id", muser_id);
		startActivity(myIntent);
	}
	
	public void onScheCar(View v){
		Intent myIntent = new Intent(this, AddCarStatusActivity.class);
		myIntent.putExtra("muser_id", muser_id);
		startActivity(myIntent);
	}
	public void onScheGood(View v){
		Intent myIntent = new Intent(this, AddGoodsStatusActivity.class);
		myIntent.putExtra("muser_id", muser_id);
		startActivity(myIntent);
	}
	public void onClickProfile(View v){
		Intent myIntent = new Intent(CarierActivity.this, RegistrationActivity.class);
		if(muser_id >= 0)myIntent.putExtra("muser_id", muser_id);
		CarierActivity.this.startActivity(myIntent);
	}
	
	public void onLogout(View v){
		CustomDialog.showButtons(0, getResources().getString(R.string.logout_confirm),  new String[]{
	    	getResources().getString(R.string.yes),
    		getResources().getString(R.string.no)
    	}, new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View item, int pos, long id) {
	    	
	    	// Position 0 is the first button, yes. The stored login, the stored id and the global
	    	// id are all reset before the cabinet opens, so this activity's onResume check then
	    	// sees no user.
	    	if(pos == 0){
	    		Globals.savePrefString(CarierActivity.this,"login", "");
	    		Globals.savePrefInt(CarierActivity.this,"muser_id", -1);
	    		Globals.muser_id = -1;
				Globals.gotoCabinet(CarierActivity.this);
	    	}
		}
		
		}, this);
	}
	
	public void onClickLang(View v){
		
		onSelectBaseLang(v);
		
	}
    public void onInfo(View v){
    	Intent myIntent = new Intent(this, InfoActivity.class);
    	// With CLEAR_TOP, an instance of the target already in the task is brought forward and the
    	// screens above it are closed, so switching between top-level screens does not stack
    	// copies.
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(myIntent);
    }
    public void onMonde(View v){
    	Intent myIntent = new Intent(this, MondeActivity.class);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(myIntent);
    }
    public void onHelp(View v){
    	Intent myIntent = new Intent(this, AboutActivity.class);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(myIntent);
    }
    public void onOther(View v){
    	Intent myIntent = new Intent(this, OtherActivity.class);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(myIntent);
    }
    public void onProfile(View v){
    	// Reopens this same screen. An instance already in the task is reused, and whatever sits
    	// above it is closed.
    	Intent myIntent = new Intent(this, CarierActivity.class);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(myIntent);
    }
    
    public void onGoods(View v){
    	Intent myIntent = new Intent(this, GoodsSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		
    }
    public void onCars(View v){
    	Intent myIntent = new Intent(this, CarSearchActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
    	
    }
    
    public void onChat(View v){

    	// Without a user id, logs in again with the credentials kept in preferences. The chat then
    	// opens from the login callback instead of right away.
    	if(Globals.muser_id < 0){
    		String login = Globals.getPrefString(this, "login");
    		String pass = Globals.getPrefString(this, "pass");
    		
    		LoginRequests.login(this, login, pass, new View.OnClickListener(){
    			@Override
     			public void onClick(View item) {
    				openChat();
    			}
    		});
    		
    	}else openChat();
    	
    	
    }
    private void openChat(){
    	// User type 3 gets the list of chat rooms; all other types go straight to a single chat
    	// screen.
    	if(Globals.muser_type == 3){
	    	Intent myIntent = new Intent(this, ChatRoomsActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
    	}else{
	    	Intent myIntent = new Intent(this, ChatActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
    	}
    
    }
    
    public void onBack(View v){
    	finish();
    }
	
}
