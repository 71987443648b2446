/*
 * Lets a new user choose an account type and opens RegistrationActivity with it in the "type"
 * extra: onCar sends 2 and onGood sends 1.
 */
package az.myapps.monde.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import az.myapps.monde.R;
import az.myapps.monde.utils.BaseActivity;

public class TypeSelectionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_selection);
	}
	
	public void onCar(View view)
	{
		Intent myIntent = new Intent(this, RegistrationActivity.class);
		myIntent.putExtra("type", 2);
		startActivity(myIntent);
	}
	
	public void onGood(View view)
	{
		Intent myIntent = new Intent(this, RegistrationActivity.class);
		myIntent.putExtra("type", 1);
		startActivity(myIntent); 
	}
	@Override
	public void updateView() {
		// Reloading the layout is all this screen needs, since it keeps no state of its own.
		setContentView(R.layout.activity_type_selection);
	}
}
