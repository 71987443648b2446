/*
 * Lets the user edit the shared country selection kept in Globals.countryList. The list is created
 * on first entry and shown through a CountryListAdapter. Entries are added from the dictionary's
 * country list through a selection dialog and removed after a yes/no confirmation. Each change
 * calls createList again, because the adapter takes its row count from an array copied when it is
 * built.
 */
package az.myapps.monde.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import az.myapps.dict.Country;
import az.myapps.monde.R;
import az.myapps.monde.utils.BaseActivity;
import az.myapps.monde.utils.CustomDialog;
import az.myapps.monde.utils.Globals;

public class CountryListActivity extends BaseActivity{
	private ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list);
		// The selection outlives this activity, so an existing one is reused and only a missing
		// one is created.
		if(Globals.countryList == null)
			Globals.countryList = new CountrySelectionList(this);
		createList();
	}
	
	private void createList(){
		// A fresh adapter is built on every call so its copied array matches the list's current
		// size; the adapter is also stored on the selection itself.
		Globals.countryList.adapter = new CountryListAdapter(this, Globals.countryList, getAssets());
		
		list = (ListView)findViewById(R.id.list);
		list.setAdapter(Globals.countryList.adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
				CustomDialog.showButtons(0, 
						getResources().getString(R.string.delete_confirm), 
						new String[] {getResources().getString(R.string.yes),getResources().getString(R.string.no)}, 
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parentView, View itemView, int pos, long rowId) {
							    // Button 0 is the first label, "yes"; any other choice leaves the
							    // list unchanged. position is the tapped row captured from the
							    // outer click.
							    if(pos == 0){
							    	Globals.countryList.remove(position);
							    	createList();
							    }
							    
							}
						},
						CountryListActivity.this);
			}
		});
		
		((CountryListAdapter)list.getAdapter()).notifyDataSetChanged();
	}
	
	public void onAdd(View view){
		list.setAdapter(Globals.countryList.adapter);
		// The dictionary is refreshed when it has no country list or its first country has an
		// empty localized name, before its names are offered.
		if(Globals.getDict(CountryListActivity.this).countryList == null || Globals.getDict(CountryListActivity.this).countryList.get(0).getNameLang().isEmpty()){
			Globals.getDict(CountryListActivity.this).update();
		}
		final String countries [] = Globals.getDict(CountryListActivity.this).countryList.getCountryAr();
		
		CustomDialog.show(2, getResources().getString(R.string.selectCountry), countries, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Country country = Globals.getDict(CountryListActivity.this).countryList.get(position);
				// Replace an already selected entry for the same country
				for(int i=0; i<Globals.countryList.size(); i++){
					// Any entry with the same id is removed before appending, so a country picked
					// again moves to the end instead of appearing twice.
					if(Globals.countryList.get(i).id==country.id)
						Globals.countryList.remove(i);
				}
				Globals.countryList.add(country);
				createList();
			}
		}, this);
		
	}
	
	/**
	 * Only RESULT_OK with an empty intent is returned; the chosen countries are not put in the
	 * intent and remain in Globals.countryList.
	 */
	public void onSave(View view){
		Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
	}

	@Override
	public void updateView() {
		// Reinflating the layout replaces the old ListView, so the list field, adapter and click
		// listener must all be bound again by createList.
		setContentView(R.layout.activity_country_list);
		createList();
	}
}
