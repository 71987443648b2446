/*
 * Holds one city of the dictionary: its owning country id, coordinates as strings and four
 * localized names, with a name lookup that follows the current app language and falls back to the
 * Azerbaijani name.
 */
package az.myapps.dict;

import az.myapps.monde.utils.Globals;

import java.util.Date;

public class City {
	public int id;
	/**
	 * CountryList.addCity uses this to attach the city to its country.
	 */
	public int country_id;
	public String lat;
	public String lon;
	public String name_az;
	public String name_ru;
	public String name_en;
	public String name_tr;
	public Date updated_at;

	public City(int id, int country_id, String lat, String lon,
			String name_az, String name_ru, String name_en, String name_tr, Date updated_at) {

		this.id = id;
		this.country_id = country_id;
		this.lat = lat;
		this.lon = lon;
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
