/*
 * Login screen that submits the entered credentials through LoginRequests.login. On success it
 * optionally stores them in preferences and opens CarierActivity. When a login is already stored,
 * onCreate fills both fields, ticks the save box and logs in at once, so a remembered user skips
 * typing. Registration and password recovery are separate screens started from here.
 */
package az.myapps.monde.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import az.myapps.monde.R;
import az.myapps.monde.personal.CarierActivity;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.Globals;

public class LoginActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		String login = Globals.getPrefString(this, LoginRequests.PREF_LOGIN);
		// An empty stored login means nothing was saved, so the form is left blank and no
		// automatic login happens.
		if(login.length()!=0){
			EditText mEdit = (EditText)findViewById(R.id.login);
			mEdit.setText(login);
			mEdit = (EditText)findViewById(R.id.pass);
			mEdit.setText(Globals.getPrefString(this, LoginRequests.PREF_PASS));
			CheckBox cb = (CheckBox)findViewById(R.id.checkBox1);
			cb.setChecked(true);
			// Passing null works because onLogin never reads its View argument.
			onLogin(null);
		}
	}
	
	public void onLogin(View view)
	{
		EditText mEdit = (EditText)findViewById(R.id.login);
		final String login = mEdit.getText().toString();
		
		mEdit = (EditText)findViewById(R.id.pass);
		final String pass = mEdit.getText().toString();
		
		// This callback runs only after the server accepts the login, so the save box is read at
		// that moment, not when the button was pressed.
		LoginRequests.login(this, login, pass, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)findViewById(R.id.checkBox1);
				boolean isSave = cb.isChecked();
				if(isSave){
					Globals.savePrefString(LoginActivity.this,LoginRequests.PREF_LOGIN, login);
					Globals.savePrefString(LoginActivity.this,LoginRequests.PREF_PASS, pass);
				}
				Intent myIntent = new Intent(LoginActivity.this, CarierActivity.class);
				LoginActivity.this.startActivity(myIntent);
			}
		});
	}
	
	public void onRegister(View view)
	{
		Intent myIntent = new Intent(this, TypeSelectionActivity.class);
		startActivity(myIntent);
	}
	
	public void onForgotPass(View view)
	{
		Intent myIntent = new Intent(this, PasswordRecoveryActivity.class);
		startActivity(myIntent); 
	}

	public void onBack(View v){
		finish();
	}
	
	@Override
	public void updateView() {
		setContentView(R.layout.activity_login);
	}
}
