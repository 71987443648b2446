/*
 * Holds one vehicle type from the dictionary: four localized names, a code, and dimension and
 * volume values kept as strings, with a lookup that picks the name for the current app language.
 */
package az.myapps.dict;

import android.content.Context;

import az.myapps.monde.utils.Globals;

import java.util.Date;

public class CarType {
	public int id;
	public String name_az;
	public String name_ru;
	public String name_en;
	public String name_tr;
	public String code;
	public String length;
	public String height;
	public String width;
	/**
	 * Filled from the "volume" key of the dictionary response.
	 */
	public String volumn;
	public Date updated_at;

	public CarType(int id, String name_az, String name_ru, String name_en,
			String name_tr, String code, String length, String height,
			String width, String volumn, Date updated_at) {

		this.id = id;
		this.name_az = name_az;
		this.name_ru = name_ru;
		this.name_en = name_en;
		this.name_tr = name_tr;
		this.code = code;
		this.length = length;
		this.height = height;
		this.width = width;
		this.volumn = volumn;
		this.updated_at = updated_at;
	}

	/**
	 * Codes other than az, ru, en and tr fall back to the Azerbaijani name, so a language of "de"
	 * returns name_az.
	 */
	public String getNameLang(Context context) {
		String lang = Globals.getLang(context);

		return lang.equals("az") ? this.name_az : lang.equals("ru") ? this.name_ru
				: lang.equals("en") ? this.name_en : lang.equals("tr") ? this.name_tr
						: this.name_az;
	}
}
