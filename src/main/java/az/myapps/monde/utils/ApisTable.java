/*
 * Stores a last-update time for each name, or for each name and language pair, in one SQLite
 * table. onCreate and onUpgrade are static hooks run by the database helper, and onUpgrade drops
 * the table along with its rows. getApi reads the stored time as epoch milliseconds. It returns
 * null when no row matches or when any error occurs, including a missing shared helper in Globals,
 * which the constructor fills in when it is empty. setApi asks getApi whether a row exists, then
 * inserts or updates it.
 */
package az.myapps.monde.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

public class ApisTable {
	public static final String TABLE_APIS = "apis";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LANG = "lang";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	/**
	 * The column is declared as datetime with a timestamp default, but setApi always writes
	 * date.getTime() as a long, and getApi reads it back with getLong.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_APIS
			+ "("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_NAME
			+ " text not null, "
			+ COLUMN_LANG
			+ " text not null, "
			+ COLUMN_UPDATED_AT
			+ " datetime not null default current_timestamp"
			+ ")";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(ApisTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APIS);
		onCreate(db);
	}

	/**
	 * Installs the shared helper only when Globals has none, so repeated construction keeps the
	 * first one.
	 */
	public ApisTable(Context ctx){	
		if(Globals.getCacheDB()==null){
			Globals.setCacheDB(new DatabaseHelper(ctx));
		}
	}
	/**
	 * Matches on name alone, so rows of any language count. When several rows match, the first row
	 * in query order wins.
	 */
	public static Date getApi(String api_name){
		Date result=null;
		try{
			SQLiteDatabase db= Globals.getCacheDB().getWritableDatabase();
			Cursor cursor=db.query(ApisTable.TABLE_APIS, new String[]{ApisTable.COLUMN_UPDATED_AT},
					ApisTable.COLUMN_NAME+"=?", new String[]{api_name}, null, null, null, null);
			// moveToFirst is false on an empty result, and the getCount check keeps the read from
			// running in that case.
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				long milisec=cursor.getLong(0);
				result=new Date(milisec);
			}
			cursor.close();
		}
		catch(Exception e){
		}
		return result;
	}
	public static Date getApi(String api_name,String lang){
		Date result=null;
		try{
			SQLiteDatabase db= Globals.getCacheDB().getWritableDatabase();
			Cursor cursor=db.query(ApisTable.TABLE_APIS, new String[]{ApisTable.COLUMN_UPDATED_AT},
					ApisTable.COLUMN_NAME+"=? and "+ApisTable.COLUMN_LANG+"=?", new String[]{api_name, lang}, null, null, null, null);
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				long milisec=cursor.getLong(0);
				result=new Date(milisec);
			}
			cursor.close();
		}
		catch(Exception e){
		}
		return result;
	}
	/**
	 * Throws IllegalArgumentException when no writable database is returned, unlike the language
	 * overload, which has no such check.
	 */
	public static void setApiNow(String api_name, Context con){
		SQLiteDatabase db= Globals.getCacheDB(con).getWritableDatabase();
		if(db!=null){
			setApi(api_name, new Date(), db);
		}
		else{
			throw new IllegalArgumentException("Globals.cacheDB is null");
		}
	}
	public static void setApiNow(String api_name, String lang, Context con) {
		SQLiteDatabase db= Globals.getCacheDB(con).getWritableDatabase();
		setApi(api_name, new Date(), db,lang);
	}
	/**
	 * New rows get the language "no". The update filters on name only, so it overwrites every row
	 * with that name, including per-language rows, and resets their language to "no". The
	 * existence check goes through the global helper rather than the db passed in. Any exception
	 * is swallowed.
	 */
	public static void setApi(String api_name, Date date, SQLiteDatabase db){
		try{
			if(getApi(api_name)==null){
				ContentValues values=new ContentValues();
				values.put(ApisTable.COLUMN_NAME, api_name);
				values.put(ApisTable.COLUMN_UPDATED_AT, date.getTime());
				values.put(ApisTable.COLUMN_LANG, "no");
				db.insert(ApisTable.TABLE_APIS, null, values);
			}
			else{
				String strFilter = ApisTable.COLUMN_NAME+"=?";
				ContentValues args = new ContentValues();
				args.put(ApisTable.COLUMN_UPDATED_AT, date.getTime());
				args.put(ApisTable.COLUMN_LANG, "no");
				db.update(ApisTable.TABLE_APIS, args, strFilter, new String[]{api_name});
			}
		}
		catch(Exception e){
		}
	}
	/**
	 * The existence check and the update both key on the exact name and language pair, so other
	 * languages of the same name are left as they are.
	 */
	public static void setApi(String api_name, Date date, SQLiteDatabase db, String lang){
		try{
			if(getApi(api_name, lang)==null){
				ContentValues values=new ContentValues();
				values.put(ApisTable.COLUMN_NAME, api_name);
				values.put(ApisTable.COLUMN_LANG, lang);
				values.put(ApisTable.COLUMN_UPDATED_AT, date.getTime());
				db.insert(ApisTable.TABLE_APIS, null, values);
			}
			else{
				String strFilter = ApisTable.COLUMN_NAME+"=?" + " and " +
						ApisTable.COLUMN_LANG+"=?";
				ContentValues args = new ContentValues();
				args.put(ApisTable.COLUMN_UPDATED_AT, date.getTime());
				db.update(ApisTable.TABLE_APIS, args, strFilter, new String[]{api_name, lang});
			}
		}
		catch(Exception e){
		}
	}
}
