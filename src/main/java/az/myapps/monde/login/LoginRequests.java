/*
 * Sends the login request and turns the server reply into app state. login posts the credentials
 * with device details to "mobuser/login". On an accepted reply it saves the user id and type to
 * preferences, fills the Globals.muser_* fields and then calls the listener; every other outcome
 * shows a message and leaves the listener uncalled. A progress indicator is shown before the
 * request and dismissed in each overridden handler.
 */
package az.myapps.monde.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequests {
	/**
	 * Preference keys: login stores PREF_ID and PREF_TYPE_ID, and LoginActivity uses PREF_LOGIN
	 * and PREF_PASS to remember credentials.
	 */
	public final static String PREF_ID = "muser_id";
	public static final String PREF_TYPE_ID = "type_id";
	public static final String PREF_LOGIN = "login";
	public static final String PREF_PASS = "pass";
	
	public static void login(final Activity context, final String login, final String pass, final View.OnClickListener listener){
		// An empty login is never sent. The login screen is brought forward instead, with
		// FLAG_ACTIVITY_CLEAR_TOP removing activities above an existing instance, and the listener
		// is not called.
		if(login.length()==0){
			Intent myIntent = new Intent(context, LoginActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(myIntent);
			return;
		}

		Globals.showProgress(context);
		String regid = Globals.getPrefString(context, "reg_id");
		
		// ANDROID_ID is sent as "uuid" to identify the device.
		String uuid =Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
		RequestParams params = new RequestParams();
		params.put("app_id", "YOUR_APP_ID");
		params.put("login", login);
		params.put("pass", pass);
		params.put("reg_id", regid);
		params.put("email", Globals.getEmail(context));
		params.put("platform", "android");
		params.put("model", Globals.getDeviceName());
		params.put("ver", Globals.getVersion(context));
		params.put("uuid", uuid);
		AppHttpClient.post("mobuser/login", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A reply without a status field counts as success, so only an explicit status
					// other than "ok" is a refusal.
					String status = "ok";
					if(!response.isNull("status"))
						status = response.getString("status");
					
					if(status.equals("ok")){
						Globals.dismisProgress();
						// Every field read below is required: a missing one jumps to the
						// JSONException branch, which reports a network error without calling the
						// listener, while values saved before it stay saved.
						int id = response.getInt("id");
						Globals.savePrefInt(context, LoginRequests.PREF_ID, id);
						Globals.savePrefInt(context, LoginRequests.PREF_TYPE_ID, response.getInt("type"));
						Globals.muser_id = id;
						Globals.muser_type = response.getInt("type");
						Globals.muser_name = response.getString("name");
						Globals.muser_surname = response.getString("surname");
						Globals.muser_phone = response.getString("tel");
						Globals.muser_login = response.getString("login");
						Globals.muser_email = response.getString("email");
						Globals.muser_pass = response.getString("pass");
						listener.onClick(null);
					} else {
						// The msg text picks the message: timeout, unknown login, or inactive
						// account (shown as a dialog). Anything else, including a missing msg, is
						// reported as a wrong password.
						if(!response.isNull("msg") &&  "timeout".equals(response.getString("msg"))){
			                Toast.makeText(context, context.getResources().getString(R.string.timeout_error), Toast.LENGTH_SHORT).show();
			            }
						else if(!response.isNull("msg") && "login not found in db".equals(response.getString("msg"))){
			            	Toast.makeText(context, context.getResources().getString(R.string.wrong_login_error), Toast.LENGTH_SHORT).show();
			            } else if(!response.isNull("msg") && "not active".equals(response.getString("msg"))){
			            	CustomDialog.show(0, context.getResources().getString(R.string.warning), context.getResources().getString(R.string.not_active), context);
			            } else {
			            	Toast.makeText(context, context.getResources().getString(R.string.wrong_password_error), Toast.LENGTH_SHORT).show();
			            }
						Globals.dismisProgress();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.dismisProgress();
					Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
				
			}
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
				Globals.dismisProgress();
				Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	        }
			@Override
	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Globals.dismisProgress();
				Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
	        }
			@Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Globals.dismisProgress();
				Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	        }
		});
	}
}
