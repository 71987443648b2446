package az.myapps.monde.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import az.myapps.monde.R;

/**
 * Base of every screen: draws it in the chosen language and redraws it through updateView when the
 * language changes.
 */
public abstract class LangBaseActivity extends Activity {
	protected Menu mOptionsMenu;
	/** The language the screen was last drawn in. */
	private String drawnLang;

	public abstract void updateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before a subclass builds its layout, so the first drawing uses the chosen language.
		Globals.setCurrentLang(this);
		drawnLang = Globals.getLang(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen changed the language while this one was hidden, so it is redrawn on
		// return.
		if (!Globals.getLang(this).equals(drawnLang))
			setLang(Globals.getLang(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	public void setLang(String lang) {
		// Memory, resources and the saved value are updated before updateView, so the redraw reads
		// the new strings.
		Globals.setLang(lang);
		Globals.setCurrentLang(this);
		Globals.savePrefString(this, "lang", lang);
		drawnLang = lang;
		updateView();
	}

	public void onSelectBaseLang(View view) {
		CustomDialog.show(1, R.string.choose_lang, R.array.languages, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position i in R.array.languages picks the i-th code here; both lists must keep
				// the same order.
				setLang(new String[]{"az", "en", "ru", "tr"}[position]);
			}
		}, this);
	}
}
