/*
 * Holds process-wide state in static fields: the logged-in user, lists loaded by screens, the
 * cache database and its tables, the dictionary and the chosen language. The database and
 * dictionary are created lazily on first use with a Context, and getDict calls initDB itself, so
 * any screen or the application can come first. The language is cached in memory after its first
 * read and changed through setLang. The other methods are stateless helpers for preferences, one
 * shared progress dialog, date formats, opening the cabinet, flags, network checks and device
 * details.
 */
package az.myapps.monde.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import az.myapps.dict.Country;
import az.myapps.dict.Dict;
import az.myapps.dict.DictTable;
import az.myapps.monde.R;
import az.myapps.monde.chat.ChatList;
import az.myapps.monde.chat.ChatRoomList;
import az.myapps.monde.gallery.list.GalleryList;
import az.myapps.monde.gallery.list.GalleryTable;
import az.myapps.monde.info.InfoData;
import az.myapps.monde.info.InfoTable;
import az.myapps.monde.login.CountrySelectionList;
import az.myapps.monde.login.LoginActivity;
import az.myapps.monde.login.LoginRequests;
import az.myapps.monde.news.NewsList;
import az.myapps.monde.news.NewsTable;
import az.myapps.monde.personal.CarStatusList;
import az.myapps.monde.personal.CarierActivity;
import az.myapps.monde.personal.CarsList;
import az.myapps.monde.personal.GoodsHistoryList;
import az.myapps.monde.personal.GoodsList;
import az.myapps.monde.search.CarsSearchList;
import az.myapps.monde.search.GoodsSearchList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared state: the logged-in user, the loaded lists, the cache tables, the language and
 * small helpers used by every screen.
 */
public class Globals {
	/** Path of the order-request call. */
	public static final String FEEDBACK = "mobuser/feedback";

	/**
	 * -1 means nobody is logged in; gotoCabinet treats any value of 0 or above as a session.
	 */
	public static int muser_id = -1;
	public static int muser_type = 0;
	public static String muser_name = "";
	public static String muser_surname = "";
	public static String muser_phone = "";
	public static String muser_login = "";
	public static String muser_email = "";
	public static String muser_pass = "";
	public static int chat_room = -1;

	/**
	 * Null until some screen assigns them.
	 */
	public static NewsList newsList;
	public static GalleryList galList;
	public static CountrySelectionList countryList;
	public static CarsList carsList;
	public static CarStatusList carStatusList;
	public static GoodsList goodsList;
	public static ChatList chatList;
	public static ChatRoomList chatRoomList;
	public static CarsSearchList carsSearchList;
	public static GoodsSearchList goodsSearchList;
	public static GoodsHistoryList goodsHistoryList;
	public static InfoData info;

	/**
	 * Set by getCacheDB(Context), initDB or setCacheDB; the no-argument getter returns null before
	 * any of these.
	 */
	public static DatabaseHelper cacheDB;
	public static ApisTable apisTable;
	public static NewsTable newsTable;
	public static GalleryTable galsTable;
	public static InfoTable infoTable;
	public static DictTable dictTable;

	public static Bitmap bitmapLoading;
	public static ProgressDialog progress;

	/**
	 * Built once by getDict and then shared.
	 */
	private static Dict dict;
	/**
	 * Null until first read or setLang; once set, the saved preference is not read again.
	 */
	private static String lang;

	public static DatabaseHelper getCacheDB() {
		return cacheDB;
	}

	public static DatabaseHelper getCacheDB(Context context) {
		// Created on the first call only; contexts passed later are ignored.
		if (cacheDB == null)
			cacheDB = new DatabaseHelper(context);
		return cacheDB;
	}

	public static void setCacheDB(DatabaseHelper db) {
		cacheDB = db;
	}

	public static void initDB(Context context) {
		getCacheDB(context);
		// Each table is created only when missing, so repeated calls keep the existing objects.
		if (apisTable == null) apisTable = new ApisTable(context);
		if (newsTable == null) newsTable = new NewsTable(context);
		if (galsTable == null) galsTable = new GalleryTable(context);
		if (infoTable == null) infoTable = new InfoTable(context);
		if (dictTable == null) dictTable = new DictTable(context);
	}

	/**
	 * Built once from the cache; only the server has car types, so it is then refreshed from there.
	 */
	public static Dict getDict(Context context) {
		if (dict == null) {
			// The tables must exist before the cached lists can be loaded from them.
			initDB(context);
			dict = new Dict(dictTable.loadCountryList(context), dictTable.loadCarTypeList(context),
					context.getApplicationContext());
			// The dictionary is returned at once with the cached lists. DictTest finds the
			// server's car types only after waiting past this return.
			dict.update();
		}
		return dict;
	}

	public static String getLang() {
		// Without a cached value this uses the application context, so BaseApplication.onCreate
		// must already have run.
		return (lang == null) ? getLang(BaseApplication.getAppContext()) : lang;
	}

	/**
	 * The saved language, else the device language when it is one of az, en, ru, tr, else en.
	 */
	public static String getLang(Context context) {
		if (lang == null) {
			String saved = getPrefString(context, "lang");
			String device = Locale.getDefault().getLanguage();
			// Only a two-letter saved value counts; the empty default falls through.
			if (saved.length() == 2) lang = saved;
			else if ("az en ru tr".contains(device) && device.length() == 2) lang = device;
			else lang = "en";
		}
		return lang;
	}

	public static void setLang(String l) {
		// Changes memory only; LangBaseActivity.setLang also applies the language and saves it.
		lang = l;
	}

	/** Applies the current language to the context's resources. */
	public static void setCurrentLang(Context context) {
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(getLang(context));
		// Strings loaded from these resources afterwards use the new language; views already built
		// keep their text until redrawn.
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPrefString(Context context, String key) {
		// A missing key reads as "", while getPrefInt gives -1.
		return prefs(context).getString(key, "");
	}

	public static int getPrefInt(Context context, String key) {
		return prefs(context).getInt(key, -1);
	}

	public static void savePrefString(Context context, String key, String value) {
		// commit writes synchronously before returning.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void savePrefInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void showProgress(Context context) {
		// Any dialog still showing is closed first, so a single dismisProgress closes what is on
		// screen.
		dismisProgress();
		progress = new ProgressDialog(context);
		progress.setMessage(context.getString(R.string.loading));
		progress.show();
	}

	public static void dismisProgress() {
		if (progress != null && progress.isShowing()) {
			// A failing dismiss is ignored, and progress keeps its reference.
			try {
				progress.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/** dd-MM-yyyy for display. */
	public static String getFormatedDate(Date date) {
		return (date == null) ? "" : new SimpleDateFormat("dd-MM-yyyy").format(date);
	}

	/** A server date yyyy-MM-dd shown as dd-MM-yyyy; unreadable text is shown as it came. */
	public static String getFormatedDate(String date) {
		try {
			// Null or unparsable text throws inside parse and lands in the catch: null gives "",
			// and other text such as "abc" comes back unchanged.
			return getFormatedDate(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (Exception e) {
			return (date == null) ? "" : date;
		}
	}

	/** yyyy-MM-dd for the server. */
	public static String getUnFormatedDate(Date date) {
		// Unlike the display formatter, this needs a non-null date.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String dateToChat(Date date) {
		return (date == null) ? "" : new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
	}

	/**
	 * The cabinet when logged in; else a login with the saved credentials opens it, or the login
	 * screen when none are saved.
	 */
	public static void gotoCabinet(final Activity activity) {
		if (muser_id >= 0) {
			Intent intent = new Intent(activity, CarierActivity.class);
			// CLEAR_TOP closes the screens above a cabinet already in the task instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} else if (getPrefString(activity, LoginRequests.PREF_LOGIN).length() > 0) {
			// The login's callback calls gotoCabinet again, which opens the cabinet once the login
			// has set muser_id.
			LoginRequests.login(activity, getPrefString(activity, LoginRequests.PREF_LOGIN),
					getPrefString(activity, LoginRequests.PREF_PASS), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoCabinet(activity);
				}
			});
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/** The flag of the country the city lies in. */
	public static void setFlag(ImageView iv, int cityId, Context context) {
		// When no country holds the city, the image is left as it was.
		Country country = getDict(context).countryList.getCountryByCityId(cityId);
		if (country != null)
			iv.setImageDrawable(getDrawable(country.code, context));
	}

	public static Drawable getDrawable(String countryCode, Context context) {
		// Looks the drawable up by the lower-cased country code; 0 means there is none, so no_img
		// is shown.
		int id = context.getResources().getIdentifier(countryCode.toLowerCase(), "drawable", context.getPackageName());
		return context.getResources().getDrawable(id == 0 ? R.drawable.no_img : id);
	}

	public static boolean isNetworkConnectedSilent(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network counts as not connected.
		return ni != null && ni.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		boolean connected = isNetworkConnectedSilent(context);
		// Same check, but tells the user with a toast when offline.
		if (!connected)
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		return connected;
	}

	public static Point getDisplaySize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	public static void showNotification(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static boolean isValidMail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getVersion(Context context) {
		try {
			// Any failure gives an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The first account that looks like an e-mail address, or "" when there is none. */
	public static String getEmail(Context context) {
		try {
			// Any exception, such as a refused accounts permission, ends the search with "".
			for (Account account : AccountManager.get(context).getAccounts()) {
				if (isValidMail(account.name))
					return account.name;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static void lock_orient(String orient, Activity activity) {
		// Anything other than "vert", null included, locks the screen to landscape.
		if ("vert".equals(orient))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
