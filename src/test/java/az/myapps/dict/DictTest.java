/*
 * Checks with Robolectric and a test server that the dictionary starts from its cache and is then
 * refreshed from the server. It also checks that the server's countries and car types are written
 * back to the cache table, with each car type keeping its server id.
 */
package az.myapps.dict;

import static az.myapps.monde.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import az.myapps.monde.utils.Globals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void serverDictionaryIsCachedForTheNextStart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Dict dict = Globals.getDict(app);
		// Before the refresh the cached data is in use: English spellings and no car types.
		assertEquals("Azerbaijan", dict.countryList.getCountryById(1).name_az);
		assertEquals(0, dict.carTypeList.size());
		// The server supplies 4 countries and 5 car types.
		waitFor(() -> dict.countryList.size() == 4 && dict.carTypeList.size() == 5);
		assertEquals("Azərbaycan", dict.countryList.getCountryById(1).name_az);

		// With the globals cleared, the tables are read directly to prove the refresh was stored.
		reset();
		Globals.initDB(app);
		CountryList countries = Globals.dictTable.loadCountryList(app);
		assertEquals(4, countries.size());
		assertEquals("Azərbaycan", countries.getCountryById(1).name_az);
		assertEquals("Тбилиси", countries.getCityByID(7).name_ru);
		assertEquals("Georgia", countries.getCountryByCityId(8).name_en);
		CarTypeList types = Globals.dictTable.loadCarTypeList(app);
		assertEquals(5, types.size());
		assertEquals("Refrigerator", types.get(1).name_en);
		assertEquals(2, types.get(1).id);
	}

	@Test
	public void carTypeKeepsServerIdAcrossUpdates() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A copy of an existing entry, so every other field is valid; only the id and the name
		// change.
		Map<String, Object> tipper = new LinkedHashMap<>(server.carTypes.get(4));
		tipper.put("id", 9);
		tipper.put("name_en", "Tipper");
		server.carTypes.add(tipper);
		try {
			Dict dict = Globals.getDict(app);
			waitFor(() -> dict.carTypeList.getCarTypeByID(9) != null);
			tipper.put("name_en", "Tipper truck");
			// A second refresh must update the entry with id 9 in place.
			dict.update();
			waitFor(() -> "Tipper truck".equals(dict.carTypeList.getCarTypeByID(9).name_en));
		} finally {
			// Restores the shared server fixture even when waiting fails.
			server.carTypes.remove(tipper);
		}
		CarTypeList types = Globals.dictTable.loadCarTypeList(app);
		// Five server types plus the added one, so the second update left no duplicate.
		assertEquals(6, types.size());
		assertEquals("Tipper truck", types.getCarTypeByID(9).name_en);
	}
}
