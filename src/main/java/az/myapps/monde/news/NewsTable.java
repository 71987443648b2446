/*
 * Caches news in SQLite in two tables: "news", keyed by the server id and holding the image name,
 * and "news_translations", holding title and content per news id and language. add writes both
 * rows for the current Globals language, updating or inserting as needed, and load joins them back
 * into a NewsList for that language. The database comes from the shared helper in Globals, which
 * the first NewsTable creates if it is missing. onCreate and onUpgrade are static schema steps
 * that create both tables, or drop and recreate them and lose all cached rows.
 */
package az.myapps.monde.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.DatabaseHelper;
import az.myapps.monde.utils.Globals;

public class NewsTable {

	public static final String TABLE_NEWS = "news";
	public static final String TABLE_NEWS_TRANSLATIONS = "news_translations";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	public static final String COLUMN_NEWS_ID = "news_id";
	public static final String COLUMN_LANG = "lang";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	// Database creation sql statement
	private static final String NEWS_CREATE = "create table "
		      + TABLE_NEWS + 
		      "(" + 
		      COLUMN_ID + " integer primary key autoincrement, " +
		      COLUMN_IMAGE + " text , " +
		      COLUMN_UPDATED_AT + " datetime not null " +
		      "default current_timestamp" + 
		      ")";
	/**
	 * Each translation row points at news._id through news_id. There is no unique constraint, so
	 * one row per news id and language depends on add checking findTranslation first.
	 */
	private static final String NEWS_TRANSLATIONS_CREATE = "create table "
		      + TABLE_NEWS_TRANSLATIONS + 
		      "(" + 
		      COLUMN_ID + " integer primary key autoincrement, " +
		      COLUMN_NEWS_ID + " integer not null, " +
		      COLUMN_LANG + " text not null, " +
		      COLUMN_TITLE + " text not null, " +
		      COLUMN_CONTENT + " text not null, " +
		      COLUMN_UPDATED_AT + " datetime not null " +
		      "default current_timestamp" + 
		      ")";
	/**
	 * Writable handle from the Globals helper, opened in the constructor and used by every query
	 * here.
	 */
	SQLiteDatabase db;
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(NEWS_CREATE);
		database.execSQL(NEWS_TRANSLATIONS_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(ApisTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS_TRANSLATIONS);
		onCreate(database);
	}
	
	public NewsTable(Context context) {
		if(Globals.getCacheDB() == null){
			Globals.setCacheDB(new DatabaseHelper(context));
		}
		db = Globals.getCacheDB().getWritableDatabase();
	}
	/**
	 * For an existing news id, it refreshes the news row and then updates this language's
	 * translation, or inserts one if the language is new. An unknown id gets both rows inserted.
	 * Example: an item cached in one language and later fetched in another updates its news row
	 * and gains a second translation.
	 */
	public void add(OneNews oneNews) {
		boolean newsExists = findById(oneNews.id);
		if(newsExists){
			updateNews(oneNews);
			int transId = findTranslation(oneNews.id);
			// findTranslation returns -1 when there is no row or on error, and autoincrement ids
			// start at 1, so a value above 0 means a row exists.
			if(transId > 0){
				updateTranslation(transId, oneNews);
			}
			else{
				insertTranslation(oneNews);
			}
		}
		else{
			insertNews(oneNews);
			insertTranslation(oneNews);
		}
			
		
	}
	private int insertNews(OneNews oneNews) {
		ContentValues args = new ContentValues();
		// The server id is written as the primary key, so findById and the join in load match on
		// it.
		args.put(COLUMN_ID, 		oneNews.id);
		args.put(COLUMN_IMAGE,  	oneNews.image);
		// updated_at holds epoch milliseconds here instead of the column's default timestamp text.
		args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
		return (int) db.insert(TABLE_NEWS, null, args);
	}
	private int insertTranslation(OneNews oneNews) {
		ContentValues args = new ContentValues();
		args.put(COLUMN_NEWS_ID, 		oneNews.id);
		// Uses the no-argument Globals.getLang(), the same call that findTranslation and load
		// filter on.
		args.put(COLUMN_LANG,  			Globals.getLang());
		args.put(COLUMN_TITLE,  		oneNews.title);
		args.put(COLUMN_CONTENT,  		oneNews.content);
		args.put(COLUMN_UPDATED_AT, 	System.currentTimeMillis());
		return (int) db.insert(TABLE_NEWS_TRANSLATIONS, null, args);
	}
	private void updateNews(OneNews oneNews) {
		 String strFilter = COLUMN_ID + "=" + oneNews.id;
	     ContentValues args = new ContentValues();
	     args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
	     args.put(COLUMN_IMAGE, oneNews.image);
	     db.update(TABLE_NEWS, args, strFilter, null);

	}
	private void updateTranslation(int transId, OneNews oneNews) {
		String strFilter = COLUMN_ID + "=" + transId;
	    ContentValues args = new ContentValues();
	    args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
	    args.put(COLUMN_TITLE, oneNews.title);
	    args.put(COLUMN_CONTENT, oneNews.content);
	    db.update(TABLE_NEWS_TRANSLATIONS, args, strFilter, null);

	}
	/**
	 * Returns every cached item for the current language in the order SQLite yields them, since
	 * the query has no order by; an empty cache gives an empty list.
	 */
	public NewsList load(Context context) {
		NewsList result;
		result = new NewsList(context, "1");

		Cursor cursor = db.rawQuery("select n." + COLUMN_ID + ", " +
		                                 "t." + COLUMN_TITLE + ", " +
		                                 "t." + COLUMN_CONTENT + ", " +
		                                 "n." + COLUMN_IMAGE +
		                " from " + TABLE_NEWS + " n, " + TABLE_NEWS_TRANSLATIONS + " t" +
		                " where t." + COLUMN_NEWS_ID + " = n." + COLUMN_ID +
		               " and t." + COLUMN_LANG + " = ?" ,
		               new String[]{Globals.getLang()});
		// On an empty cursor isAfterLast is true, so the loop body never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			OneNews oneNews = new OneNews(
					(int)cursor.getLong(0), 
					cursor.getString(1), 
					cursor.getString(2),
					cursor.getString(3), 
					Globals.getLang(), 
					result);
			result.add(oneNews);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	/**
	 * Any exception from the query is swallowed and reported as false, which sends add down the
	 * insert path.
	 */
	public boolean findById(int id) {
		boolean result = false;
		try{
			Cursor c = db.query(TABLE_NEWS, new String[] { "_id" },"_id=" + id, null, null, null, null, null);
			c.moveToFirst();
	        if(c.getCount()>0){
	            result = true;
	            c.close();
	        }
	        else
	        {
	        	c.close();
	            result = false;
	        }
		}
		catch(Exception ex){
			
		}
		return result;
	}
	
	/**
	 * Returns the translation row id for this news id in the current language, or -1 when none
	 * exists or the query throws.
	 */
	public int findTranslation(int news_id) {
		int result = -1;
		try{
			Cursor c = db.query(TABLE_NEWS_TRANSLATIONS, new String[] { "_id" },
					COLUMN_NEWS_ID + "=" + news_id + " and " +
					COLUMN_LANG + "=?", 
					new String[]{Globals.getLang()}, null, null, null, null);
			c.moveToFirst();
	        if(c.getCount()>0){
	            result = (int) c.getLong(0);
	            c.close();
	        }
	        else
	        {
	        	c.close();
	            result = -1;
	        }
		}
		catch(Exception ex){
			
		}
		return result;
	}
}
