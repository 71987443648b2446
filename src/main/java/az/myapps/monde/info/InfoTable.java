/*
 * Caches contact details in an SQLite table "info" with one row per language, the language code
 * being the primary key. onCreate creates the table and seeds a row for the current language. add,
 * load and updateInfo read or write only the row matching Globals.getLang(). Instances share the
 * database opened through the DatabaseHelper kept in Globals, creating that helper on first use.
 */
package az.myapps.monde.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.DatabaseHelper;
import az.myapps.monde.utils.Globals;

public class InfoTable {
    
    // Info table name
    public static final String TABLE_INFO = "info";

	// Column names
	public static final String COLUMN_LANG = "lang";
    public static final String COLUMN_PHONE1 = "phone1";
    public static final String COLUMN_PHONE2 = "phone2";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_MAIL = "mail";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    
    // Info table create statement
    private static final String INFO_CREATE =
        "create table " + TABLE_INFO
        + "(" 
        + COLUMN_LANG + " text primary key, "
        + COLUMN_PHONE1 + " text not null, "
        + COLUMN_PHONE2 + " text not null, "
        + COLUMN_WEB + " text not null, "
        + COLUMN_MAIL + " text not null, "
        + COLUMN_ADDRESS + " text not null, "
        + COLUMN_LAT + " text not null, "
        + COLUMN_LON + " text not null, "
        + COLUMN_UPDATED_AT + " datetime not null default current_timestamp"
        + ")";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(INFO_CREATE);
    	ContentValues args = new ContentValues();
    	// Seeds a row for the language active at creation, so load finds data before any web
    	// reply; other languages have no row until a web load inserts one.
    	args.put(COLUMN_LANG, Globals.getLang());
    	args.put(COLUMN_PHONE1, "555 010 00 01");
    	args.put(COLUMN_PHONE2, "555 010 00 02");
    	args.put(COLUMN_WEB, "http://www.company.example");
    	args.put(COLUMN_MAIL, "info@company.example");
    	args.put(COLUMN_ADDRESS, "1 Sample Street, Sample City, Sample Country");
    	args.put(COLUMN_LAT, "10.000000");
    	args.put(COLUMN_LON, "20.000000");
    	args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
    	database.insert(TABLE_INFO, null, args);
    }

    /**
     * Dropping and rebuilding the table replaces any cached details with the seed row.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
        int newVersion) {
      Log.w(ApisTable.class.getName(), "Upgrading database from version "
          + oldVersion + " to " + newVersion
          + ", which will destroy all old data");
      database.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);
      onCreate(database);
    }

    /**
     * Writable handle from the shared helper; load fetches it again if it is null.
     */
    SQLiteDatabase db;
	
	public InfoTable(Context context) {
		// The helper is created once and stored in Globals, so later instances reuse the same
		// database.
		if (Globals.getCacheDB() == null)
			Globals.setCacheDB(new DatabaseHelper(context));
		db = Globals.getCacheDB().getWritableDatabase();
	}

	/**
	 * Upsert keyed by the current language: update when a row exists, insert otherwise. A lookup
	 * error counts as no row, so an insert is tried.
	 */
	public void add(InfoData info) {
		boolean idExists = findByLang(Globals.getLang());
	    if(idExists)
	    	updateInfo(info);
	    else insertInfo(info);
	}
	
	private int insertInfo(InfoData info) {
		ContentValues args = new ContentValues();
    	args.put(COLUMN_LANG, Globals.getLang());
    	args.put(COLUMN_PHONE1, info.phone1);
    	args.put(COLUMN_PHONE2, info.phone2);
    	args.put(COLUMN_WEB, info.web);
    	args.put(COLUMN_MAIL, info.mail);
    	args.put(COLUMN_ADDRESS, info.address);
    	args.put(COLUMN_LAT, info.lat);
    	args.put(COLUMN_LON, info.lon);
    	args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
		// SQLiteDatabase.insert returns -1 on failure, for example on a duplicate lang key; the
		// row id is narrowed to int.
		return (int) db.insert(TABLE_INFO, null, args);
	}

	/**
	 * No existence check here: when the current language has no row, the update matches zero rows
	 * and nothing is stored. add covers that case by inserting.
	 */
	public void updateInfo(InfoData info) {
		ContentValues args = new ContentValues();
		String strFilter = COLUMN_LANG + "=?";
    	args.put(COLUMN_PHONE1, info.phone1);
    	args.put(COLUMN_PHONE2, info.phone2);
    	args.put(COLUMN_WEB, info.web);
    	args.put(COLUMN_MAIL, info.mail);
    	args.put(COLUMN_ADDRESS, info.address);
    	args.put(COLUMN_LAT, info.lat);
    	args.put(COLUMN_LON, info.lon);
    	args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
    	db.update(TABLE_INFO, args, strFilter, new String[] { String.valueOf(Globals.getLang()) });
	}


	public InfoData load(Context context) {
		InfoData res = null;
		if (db == null)
			db = Globals.getCacheDB().getWritableDatabase();
	    Cursor cursor = db
		        .rawQuery("select * from " + TABLE_INFO + " where lang = ?", new String[] {
		            String.valueOf(Globals.getLang()) });
		    cursor.moveToFirst();
		    // The loop keeps the last row read, but the primary key allows at most one. With none,
		    // res stays null, which loadInfo treats as a database miss.
		    while (!cursor.isAfterLast()) {
		    	res = new InfoData(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE1)), cursor.getString(cursor.getColumnIndex(COLUMN_PHONE2)),
		    			cursor.getString(cursor.getColumnIndex(COLUMN_WEB)),cursor.getString(cursor.getColumnIndex(COLUMN_MAIL)),
		    			cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)),cursor.getString(cursor.getColumnIndex(COLUMN_LAT)),
		    			cursor.getString(cursor.getColumnIndex(COLUMN_LON)));
		        cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		return res;
	}
	
	/**
	 * Fetches only the lang column because only the row count matters; any exception gives false.
	 */
	public boolean findByLang(String lang){
		boolean res = false;
        try{
            Cursor cursor = db.query(InfoTable.TABLE_INFO, new String[] { InfoTable.COLUMN_LANG },
            		InfoTable.COLUMN_LANG + "=?", new String[] { String.valueOf(lang) }, null, null, null, null);
            
            cursor.moveToFirst();
            if (cursor.getCount()>0) {
            	cursor.close();
            	res = true;
            } else {
            	cursor.close();
            	res = false;
            }
        }
        catch(Exception e){
        	res = false;
        }
        return res;
  }

}
