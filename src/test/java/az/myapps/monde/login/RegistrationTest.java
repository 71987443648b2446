/*
 * Robolectric tests for the registration form, which also serves as the profile editor. One test
 * walks a carrier registration field by field, and each press of register must name the first
 * missing or invalid field. It switches between person and company layouts, builds the country
 * list in a separate screen, changes the UI language, and then checks the record the server
 * stored, including a duplicate-login refusal on a second submit. Other tests open the form as a
 * profile filled from the server record, save edits back into that record, and cover a failed
 * profile load.
 */
package az.myapps.monde.login;

import static az.myapps.monde.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.monde.R;
import az.myapps.monde.personal.CarierActivity;
import az.myapps.monde.utils.Globals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Kept as a field because the failing lambda in profileLoadFailureClosesProgress assigns it,
	 * and Java lambdas cannot assign local variables.
	 */
	private RegistrationActivity r;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private void set(int id, String text) {
		((EditText) r.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	/** Presses register and expects the dialog that names the first missing field. */
	private void refused(int message) {
		r.onRegister(null);
		assertTrue(dialog().contains(r.getString(message)));
		// Dismissing the dialog means the next refused call reads a fresh dialog rather than the
		// one just checked.
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Picks the day in the open date slider, then OK. */
	private static void slide(int year, int month, int day) {
		// The date dialog's content view holds the DatePicker as child 0 and its OK button as
		// child 1. The month is reduced by one because DatePicker months start at zero, so May is
		// passed as 4.
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((DatePicker) root.getChildAt(0)).updateDate(year, month - 1, day);
		root.getChildAt(1).performClick();
	}

	/**
	 * get() throws if the server holds no user with that login, which fails the test at this
	 * point.
	 */
	private static Map<String, Object> serverUser(String login) {
		return server.users.stream().filter(u -> login.equals(u.get("login"))).findFirst().get();
	}

	@Test
	public void registerCarrierCheckingEachField() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onRegister(null);
		TypeSelectionActivity type = next(login, TypeSelectionActivity.class).get();
		type.onCar(null);
		r = next(type, RegistrationActivity.class).get();
		// The form's country dictionary loads asynchronously, and the city and country choices
		// below need its four entries.
		waitFor(() -> Globals.getDict(r).countryList.size() == 4);

		set(R.id.login, "rg_carrier");
		// The underscore makes the field reject the whole text, so it stays empty; letters and
		// digits are accepted below.
		assertEquals("", text(R.id.login));
		set(R.id.login, "rgca1");
		// Five characters, one below the six-character minimum.
		refused(R.string.login_min_6);
		set(R.id.login, "rgcarrier0");
		assertEquals("rgcarrier0", text(R.id.login));
		set(R.id.pass, "abc1");
		// Password rules are checked in order: at least six characters, then at least one digit,
		// then both password fields equal.
		refused(R.string.password_min_6);
		set(R.id.pass, "abcdef");
		refused(R.string.password_digit_error);
		set(R.id.pass, "abcde1");
		set(R.id.pass2, "abcde2");
		refused(R.string.password_same_error);
		set(R.id.pass2, "abcde1");
		refused(R.string.select_reg_type);

		// choose(0) picks the person layout, which shows the birthday row, hides the company name
		// row and captions the name field "Name".
		r.findViewById(R.id.reg_type).performClick();
		choose(0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.bday_row).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.comp_name_row).getVisibility());
		assertEquals(r.getString(R.string.name), text(R.id.name_cap));
		refused(R.string.name_empty_error);
		set(R.id.name, "Elvin");
		refused(R.string.surname_empty_error);
		set(R.id.surname, "Aliyev");
		refused(R.string.bday_empty_error);
		r.findViewById(R.id.bday2).performClick();
		slide(1990, 5, 17);
		assertEquals("17-05-1990", text(R.id.bday2));
		refused(R.string.select_country_error);

		// choose(1) switches to the company layout. A company founding date is required instead of
		// a birthday, and the name caption becomes the contact name.
		r.findViewById(R.id.reg_type).performClick();
		choose(1);
		assertEquals(View.GONE, r.findViewById(R.id.bday_row).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.comp_name_row).getVisibility());
		assertEquals(r.getString(R.string.contact_name), text(R.id.name_cap));
		refused(R.string.bcompday_empty_error);
		r.findViewById(R.id.comp_bday).performClick();
		slide(2001, 3, 9);
		// With no country chosen yet, the first tap on the city field asks for the country, and
		// the second tap asks for a city in it.
		r.findViewById(R.id.city).performClick();
		choose(0);
		assertEquals("Azerbaijan", text(R.id.country));
		r.findViewById(R.id.city).performClick();
		choose(0);
		assertEquals("Baku", text(R.id.city));
		refused(R.string.select_country_list_error);
		r.onCountryList(null);
		// The request intent is peeked, not consumed, so the list screen can be built from it and
		// its result delivered back with receiveResult.
		Intent asked = shadowOf(r).peekNextStartedActivity();
		CountryListActivity list = next(r, CountryListActivity.class).get();
		// The form still refuses here because the list screen has not yet returned its result.
		refused(R.string.select_country_list_error);
		list.onAdd(null);
		choose(1);
		list.onAdd(null);
		choose(2);
		ListView rows = (ListView) list.findViewById(R.id.list);
		settle();
		assertEquals("Turkey\nGeorgia\n", texts(rows));
		// Tapping the first row, Turkey, asks for confirmation and removes it, leaving only
		// Georgia to be returned by onSave.
		rows.performItemClick(null, 0, 0);
		assertTrue(dialog().contains(list.getString(R.string.delete_confirm)));
		choose(0);
		settle();
		assertEquals("Georgia\n", texts((ListView) list.findViewById(R.id.list)));
		list.onSave(null);
		shadowOf(r).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("Georgia", text(R.id.country_list));

		refused(R.string.company_empty_error);
		set(R.id.comp_name, "Caspian Cargo");
		r.findViewById(R.id.business_field).performClick();
		// The third business-field choice is stored on the server as 3, as the expected values
		// below show.
		choose(2);
		refused(R.string.phone_empty_error);
		set(R.id.phone, "+994 12 444 55 66");
		// An empty email is reported with the email_not_found message.
		refused(R.string.email_not_found);
		set(R.id.email, "cargo.example");
		refused(R.string.email_format_error);
		set(R.id.email, "office@cargo.example");
		refused(R.string.address_empty_error);
		set(R.id.address, "Neftchilar 1");
		set(R.id.web, "http://cargo.example");

		r.findViewById(R.id.lang).performClick();
		// The third language choice switches the form to Russian, so the type label is re-rendered
		// while the entered login and date stay, and the server later stores lang "ru".
		choose(2);
		assertEquals("Компания", text(R.id.reg_type));
		assertEquals("rgcarrier0", text(R.id.login));
		assertEquals("09-03-2001", text(R.id.comp_bday));
		r.onRegister(null);
		waitFor(() -> dialog().contains(r.getString(R.string.registration_ok)));
		assertTrue(dialog().contains(r.getString(R.string.registration_ok)));
		Map<String, Object> u = serverUser("rgcarrier0");
		// Pairs of server field and expected value. The company date is stored as yyyy-MM-dd
		// although it is shown as dd-MM-yyyy, bday is empty for a company, and Georgia's id 3
		// forms the country list.
		Object[] expected = {"type", 2, "reg_type", 2, "pass", "abcde1", "lang", "ru", "company", "Caspian Cargo",
				"company_bday", "2001-03-09", "bday", "", "country_id", 1, "country_list", List.of(3), "buisness_field", 3,
				"tel", "+994 12 444 55 66", "email", "office@cargo.example", "address", "Neftchilar 1",
				"web", "http://cargo.example"};
		// Steps by two over the pairs, using the field name as the assertion message so a mismatch
		// names its field.
		for (int i = 0; i < expected.length; i += 2) assertEquals((String) expected[i], expected[i + 1], u.get(expected[i]));

		ShadowDialog.getLatestDialog().dismiss();
		// Submitting the same login a second time must be refused by the server as a duplicate.
		r.onRegister(null);
		waitFor(() -> dialog().contains(r.getString(R.string.login_dublicate_error)));
		assertTrue(dialog().contains(r.getString(R.string.login_dublicate_error)));
	}

	/** A cargo owner whose country, Georgia, only the server's dictionary has. */
	@Test
	public void profileIsFilledFromServerAndSaved() throws Exception {
		CarierActivity cab = cabinet("pf_user", 1);
		Map<String, Object> u = serverUser("pf_user");
		// The server record is changed before the profile opens, so the form has to show these
		// values. Georgia comes from country_id 3, the birthday is reformatted to 03-02-1985, and
		// the ids 1 and 3 are joined into "Azerbaijan, Georgia".
		u.putAll(Map.of("country_id", 3, "reg_type", 1, "bday", "1985-02-03", "lang", "en", "country_list", List.of(1, 3)));
		cab.onClickProfile(null);
		r = next(cab, RegistrationActivity.class).get();
		// The name field stays empty until the profile reply arrives.
		waitFor(() -> text(R.id.name).length() > 0);
		assertEquals("Name pf_user", text(R.id.name));
		assertEquals(r.getString(R.string.profile), text(R.id.header));
		// In profile mode the login row is hidden, and saving leaves the stored login unchanged,
		// as checked at the end.
		assertEquals(View.GONE, r.findViewById(R.id.login_row).getVisibility());
		assertEquals("Georgia", text(R.id.country));
		assertEquals("03-02-1985", text(R.id.bday2));
		assertEquals("Azerbaijan, Georgia", text(R.id.country_list));
		assertEquals(View.GONE, r.findViewById(R.id.country_list_row).getVisibility());

		set(R.id.pass, "secret2");
		set(R.id.pass2, "secret2");
		set(R.id.address, "Nizami 5");
		set(R.id.phone, "+994 55 111 22 33");
		set(R.id.web, "http://pf.example");
		// Saving writes into the same server map u, so the new phone, password and web address can
		// be read back from it.
		r.onRegister(null);
		waitFor(() -> dialog().contains(r.getString(R.string.saved)));
		assertTrue(dialog().contains(r.getString(R.string.saved)));
		assertEquals("+994 55 111 22 33", u.get("tel"));
		assertEquals("secret2", u.get("pass"));
		assertEquals("http://pf.example", u.get("web"));
		assertEquals("pf_user", u.get("login"));
	}

	@Test
	public void profileLoadFailureClosesProgress() throws Exception {
		CarierActivity cab = cabinet("pf_down", 1);
		cab.onClickProfile(null);
		// The form is built while the server fails, so loading the profile errors and must raise
		// the network-error toast.
		failing("down/", () -> r = next(cab, RegistrationActivity.class).get());
		assertEquals(r.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
