/*
 * Holds one country of the dictionary with four localized names and the list of its cities, and
 * picks the name for the current app language, defaulting to Azerbaijani.
 */
package az.myapps.dict;

import az.myapps.monde.utils.Globals;

import java.util.Date;
import java.util.List;

public class Country {

	public int id;
	public String code;
	public String name_az;
	public String name_ru;
	public String name_en;
	public String name_tr;
	public Date updated_at;
	/**
	 * The constructor leaves this null; CountryList.addCountry sets it, either to a new list or to
	 * the replaced entry's cities.
	 */
	public List<City> cityList;

	public Country(int id, String code, String name_az, String name_ru,
			String name_en, String name_tr, Date updated_at) {
		this.id = id;
		this.code = code;
		this.name_az = name_az;
		this.name_ru = name_ru;
		this.name_en = name_en;
		this.name_tr = name_tr;
		this.updated_at = updated_at;
	}

	public String getNameLang() {
		return Globals.getLang().equals("az") ? this.name_az
				: Globals.getLang().equals("ru") ? this.name_ru
						: Globals.getLang().equals("en") ? this.name_en
								: Globals.getLang().equals("tr") ? this.name_tr
										: this.name_az;
	}



}
