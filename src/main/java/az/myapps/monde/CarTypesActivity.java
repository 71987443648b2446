/*
 * Shows a static layout with no handlers; updateView re-inflates it, replacing every view, just as
 * onCreate does.
 */
package az.myapps.monde;

import android.os.Bundle;

import az.myapps.monde.utils.LangBaseActivity;

public class CarTypesActivity extends LangBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						
		setContentView(R.layout.activity_car_types);
		
	}		
	

	@Override
	public void updateView() {
		setContentView(R.layout.activity_car_types);
	}

}
