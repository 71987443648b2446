/*
 * Runs the language base setup and then locks the screen orientation with the "vert" mode.
 */
package az.myapps.monde.utils;

import android.os.Bundle;

public abstract class BaseActivity extends LangBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Globals.lock_orient("vert", this);
	}
	
}
