/*
 * Collects a car's name, number and type, then sends them with the user id to the server's
 * cars/add-car call. The type is picked from a dialog over the dictionary's car types and kept as
 * a list position. That position becomes the server type id only when saving, and a reply with
 * status ok closes the screen.
 */
package az.myapps.monde.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.monde.R;
import az.myapps.monde.utils.AppHttpClient;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Adds a car of the logged-in user: name, number and car type, checked as in CarDetailsActivity.
 */
public class AddCarActivity extends BaseActivity {

	/** Position in carTypeList; -1 means none chosen. */
	int selectedCarType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
	}

	public void onCarType(View view) {
		// Read on each tap, so types the dictionary received after the screen opened are offered
		// too.
		final String[] carTypes = Globals.getDict(this).carTypeList.getCarTypeAr();
		final TextView tvCarType = (TextView) view;
		CustomDialog.show(3, getResources().getString(R.string.select_car_type), carTypes,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
						tvCarType.setText(carTypes[(int) position]);
						// Kept as an index into carTypeList, the same list the names came from, so
						// onSave can look up the id.
						selectedCarType = (int) position;
					}
				}, this);
	}

	public void onSave(View view) {
		String name = ((EditText) findViewById(R.id.car_name)).getText().toString();
		// The type is checked before the name, so with both missing only the type error shows. The
		// number is sent as typed, even when empty.
		if (selectedCarType < 0) {
			CustomDialog.show(7, getResources().getString(R.string.error), getResources().getString(R.string.no_car_type), this);
		} else if (name.length() == 0) {
			CustomDialog.show(7, getResources().getString(R.string.error), getResources().getString(R.string.no_car_name), this);
		} else {
			// Closed again in both callbacks, whatever the outcome.
			Globals.showProgress(this);
			RequestParams params = new RequestParams();
			params.put("muser_id", Globals.muser_id);
			params.put("name", name);
			params.put("nomer", ((EditText) findViewById(R.id.number)).getText().toString());
			// Turns the position into the server id. Choosing the second entry sends that entry's
			// own id, which need not equal its position.
			params.put("type_id", Globals.getDict(this).carTypeList.get(selectedCarType).id);
			AppHttpClient.get(this, "cars/add-car", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Globals.dismisProgress();
					// Any other status, including none, keeps the screen and its input open for
					// another try.
					if ("ok".equals(response.optString("status"))) {
						finish();
					} else {
						Toast.makeText(AddCarActivity.this, getResources().getString(R.string.car_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Globals.dismisProgress();
					Toast.makeText(AddCarActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void updateView() {
		// The new layout shows an empty type field, so the old choice is dropped; otherwise it
		// would be sent without being shown.
		setContentView(R.layout.activity_add_car);
		selectedCarType = -1;
	}
}
