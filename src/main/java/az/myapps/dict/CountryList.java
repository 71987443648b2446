/*
 * Stores countries, each carrying its own city list, and answers lookups by id or by position for
 * country and city pickers. Name arrays come out in list order, so a selected index maps back
 * through getCountryByPos and getCityByPos, and ids map to indices through the position methods,
 * which return -1 when nothing matches. addCountry must run before addCity for the same country,
 * since a city whose country is absent is dropped. Most lookups scan every country and city
 * linearly.
 */
package az.myapps.dict;

import android.annotation.SuppressLint;
import android.content.Context;

import az.myapps.monde.utils.Globals;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class CountryList extends ArrayList<Country> {

	private static final long serialVersionUID = 1L;
	Context context;

	public CountryList(Context context) {
		this.context = context;
	}

	public String[] getCountryAr() {
		String[] result = new String[this.size()];

		for (int i = 0; i < this.size(); i++) {

			// The language is read once per element here, while the Context overload reads it once
			// before the loop.
			String lang = Globals.getLang(context);
			if (lang.equals("az")) {
				result[i] = this.get(i).name_az;
			} else if (lang.equals("ru")) {
				result[i] = this.get(i).name_ru;
			} else if (lang.equals("en")) {
				result[i] = this.get(i).name_en;
			} else if (lang.equals("tr")) {
				result[i] = this.get(i).name_tr;
			}
		}
		return result;
	}

	/**
	 * Same mapping as getCountryAr(), but the language comes from the given Context instead of the
	 * stored one.
	 */
	public String[] getCountryAr(Context _context) {
		String[] result = new String[this.size()];
		String lang = Globals.getLang(_context);
		for (int i = 0; i < this.size(); i++) {
			if (lang.equals("az")) {
				result[i] = this.get(i).name_az;
			} else if (lang.equals("ru")) {
				result[i] = this.get(i).name_ru;
			} else if (lang.equals("en")) {
				result[i] = this.get(i).name_en;
			} else if (lang.equals("tr")) {
				result[i] = this.get(i).name_tr;
			}
		}
		return result;
	}

	public String[] getCityAr(int pos) {
		String[] result;
		// A negative position, such as -1 from getCountryPosById, gives an empty array, so a
		// picker with no selected country shows no cities.
		if (pos < 0) {
			result = new String[0];
		} else {
			result = new String[this.get(pos).cityList.size()];
			for (int j = 0; j < this.get(pos).cityList.size(); j++) {
				String lang = Globals.getLang(context);
				if (lang.equals("az")) {
					result[j] = this.get(pos).cityList.get(j).name_az;
				} else if (lang.equals("ru")) {
					result[j] = this.get(pos).cityList.get(j).name_ru;
				} else if (lang.equals("en")) {
					result[j] = this.get(pos).cityList.get(j).name_en;
				} else if (lang.equals("tr")) {
					result[j] = this.get(pos).cityList.get(j).name_tr;
				}
			}
		}
		return result;
	}

	/**
	 * The scan does not stop at a match; with ids kept unique by addCountry, at most one entry can
	 * match.
	 */
	public Country getCountryById(int id) {
		Country result = null;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).id == id) {
				result = this.get(i);
			}
		}
		return result;
	}

	public Country getCountryByPos(int pos) {
		return this.get(pos);
	}

	public City getCityByPos(int countryPos, int pos) {

		return this.get(countryPos).cityList.get(pos);
	}

	public City getCityByID(int cityId) {
		City result = null;

		for (int i = 0; i < this.size(); i++) {
			for (int j = 0; j < this.get(i).cityList.size(); j++) {
				if (this.get(i).cityList.get(j).id == cityId) {
					result = this.get(i).cityList.get(j);
				}
			}
		}
		return result;
	}

	public Country getCountryByCityId(int cityId) {
		Country result = null;
		for (int i = 0; i < this.size(); i++) {
			for (int j = 0; j < this.get(i).cityList.size(); j++) {
				if (this.get(i).cityList.get(j).id == cityId) {
					result = this.get(i);
				}
			}
		}
		return result;
	}

	public int getCountryPosById(int id) {
		int result = -1;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).id == id) {
				result = i;
			}
		}

		return result;
	}

	public int getCountryPosByCityId(int cityId) {
		int result = -1;
		for (int i = 0; i < this.size(); i++) {
			for (int j = 0; j < this.get(i).cityList.size(); j++) {
				if (this.get(i).cityList.get(j).id == cityId) {
					result = i;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the index inside the owning country's cityList, not a global index: a city at index
	 * 4 of the country at index 2 gives 4, and getCityByPos(2, 4) returns it again.
	 */
	public int getCityPosById(int cityId) {
		int result = -1;
		for (int i = 0; i < this.size(); i++) {
			for (int j = 0; j < this.get(i).cityList.size(); j++) {
				if (this.get(i).cityList.get(j).id == cityId) {
					result = j;
				}
			}
		}
		return result;
	}

	/**
	 * On a matching id the new object takes over the old cityList, so cities survive a country
	 * refresh; a new country starts with an empty list, which keeps cityList non-null for the city
	 * lookups.
	 */
	public void addCountry(Country country) {
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).id == country.id) {
				country.cityList = this.get(i).cityList;
				this.set(i, country);
				return;
			}
		}
		country.cityList = new ArrayList<City>();
		this.add(country);
	}

	/**
	 * A city with an existing id replaces it in place; one whose country_id matches no country is
	 * not stored.
	 */
	public void addCity(City city) {
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).id == city.country_id) {
				boolean found = false;
				for (int j = 0; j < this.get(i).cityList.size(); j++) {
					if (this.get(i).cityList.get(j).id == city.id) {
						this.get(i).cityList.set(j, city);
						found = true;
					}
				}
				if (!found) {
					this.get(i).cityList.add(city);
				}
				return;
			}
		}
	}
}
