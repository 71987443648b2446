/*
 * Password recovery screen that asks the server to restore a password given a login, an e-mail or
 * both. It closes itself after the user confirms the success dialog. Button presses are debounced,
 * empty input is rejected locally, and the server's error messages are mapped to specific toasts.
 */
package az.myapps.monde.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRecoveryActivity extends BaseActivity {
	/**
	 * Time in milliseconds of the last recover press; -1 means none yet.
	 */
	long lastPressed = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recovery);
	}
	public void onRecover(View view)
	{
		// Ignore presses within 3 seconds of the previous one
		if(lastPressed > 0 && System.currentTimeMillis() - lastPressed < 3000){
			// Ignored presses still reset the timer, so rapid tapping stays ignored until 3
			// seconds pass without a press. E.g. taps at 0 s, 2 s and 4 s: only the first sends a
			// request, since 4 s is within 3 s of the 2 s tap.
			lastPressed = System.currentTimeMillis();
			return;
		}
		lastPressed = System.currentTimeMillis();
		EditText mEdit   = (EditText)findViewById(R.id.login);
		final String login = mEdit.getText().toString();
		mEdit   = (EditText)findViewById(R.id.email);
		final String email = mEdit.getText().toString();
		
		// Either field alone is enough; the request is skipped, with a notification, only when
		// both are empty.
		if(login.isEmpty() && email.isEmpty()){
			Globals.showNotification(getResources().getString(R.string.login_mail_missing_error), this);
			return;
		}
		
		RequestParams params = new RequestParams();
		// Only non-empty fields are sent, so the server receives exactly the identifiers the user
		// typed.
		if(!login.isEmpty())
			params.put("login", login);
		if(!email.isEmpty())
			params.put("email", email);
		
		AppHttpClient.get(this,"mobuser/pass-restore", params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only status "error" is a failure here; any other status, including none, is
					// treated as success.
					String status = "";
					if(!response.isNull("status"))
						status = response.getString("status");
					
					if(status.equals("error")){
						// msg is read with getString, so an error reply without msg raises
						// JSONException and shows the network-error toast.
						if("login not found".equals(response.getString("msg")))
							Toast.makeText(PasswordRecoveryActivity.this, PasswordRecoveryActivity.this.getResources().getString(R.string.login_not_found), Toast.LENGTH_SHORT).show();
			            else if("email not found".equals(response.getString("msg")))
		            		Toast.makeText(PasswordRecoveryActivity.this, PasswordRecoveryActivity.this.getResources().getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
			            else
		            		Toast.makeText(PasswordRecoveryActivity.this, PasswordRecoveryActivity.this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
					} 
					else {
						CustomDialog.showButtons(6, 
								"", 
								PasswordRecoveryActivity.this.getResources().getString(R.string.recovery_ok), 
								new String[] {PasswordRecoveryActivity.this.getResources().getString(R.string.ok)},
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parentView, View itemView, int which, long rowId) {
									    // The screen closes only after the user taps OK on the
									    // success dialog.
									    PasswordRecoveryActivity.this.finish();
									}
								}, 
								PasswordRecoveryActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PasswordRecoveryActivity.this, PasswordRecoveryActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			
			}
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
				Toast.makeText(PasswordRecoveryActivity.this, PasswordRecoveryActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	        }
			@Override
	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(PasswordRecoveryActivity.this, PasswordRecoveryActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
	        }
			
		});
	}
	
	public void onBack(View v){
		finish();
	}
	@Override
	public void updateView() {
		setContentView(R.layout.activity_password_recovery);
	}
}
