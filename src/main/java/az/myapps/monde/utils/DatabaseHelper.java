/*
 * Opens the cache database file and hands table creation and upgrade to each table class's static
 * hooks, in a fixed order. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. ApisTable.onUpgrade drops and recreates its
 * table, so raising the version clears the stored update times.
 */
package az.myapps.monde.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import az.myapps.dict.DictTable;
import az.myapps.monde.gallery.list.GalleryTable;
import az.myapps.monde.info.InfoTable;
import az.myapps.monde.news.NewsTable;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "myapps_cache.db";
	/**
	 * Raising this number makes the next open run onUpgrade on an existing file, and ApisTable's
	 * update times are lost in that step.
	 */
	private static final int DATABASE_VERSION = 3;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		// All tables are created in this order within one onCreate call. A failure in any of them
		// leaves the later ones uncreated.
		ApisTable.onCreate(database);
		NewsTable.onCreate(database);
		GalleryTable.onCreate(database);
		InfoTable.onCreate(database);
		DictTable.onCreate(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		ApisTable.onUpgrade(database, oldVersion, newVersion);
		NewsTable.onUpgrade(database, oldVersion, newVersion);
		GalleryTable.onUpgrade(database, oldVersion, newVersion);
		InfoTable.onUpgrade(database, oldVersion, newVersion);
		DictTable.onUpgrade(database, oldVersion, newVersion);
	}
}
