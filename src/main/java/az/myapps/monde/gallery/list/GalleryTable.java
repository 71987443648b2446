/*
 * Caches galleries, their images, each gallery's title per language and each image's description
 * per language in four SQLite tables on the shared cache database, and rebuilds them as OneGallery
 * objects. add writes one gallery: it inserts or updates the gallery row, then its title for the
 * current Globals.getLang(), then each image and its description, using the find* lookups to
 * choose between insert and update. load joins galleries with their titles in the current language
 * and reads each gallery's image rows into GalleryImage objects linked to the returned
 * GalleryList. onCreate and onUpgrade are static schema hooks that receive the database, while
 * instance methods use the database opened by the constructor.
 */
package az.myapps.monde.gallery.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import az.myapps.monde.gallery.detail.GalleryImage;
import az.myapps.monde.gallery.detail.OneGallery;
import az.myapps.monde.utils.AllImagiesLoaded;
import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.DatabaseHelper;
import az.myapps.monde.utils.Globals;

import java.util.ArrayList;
import java.util.List;

public class GalleryTable {

	public static final String TABLE_GALLERY = "gallery";
	public static final String TABLE_GALLERY_IMAGES = "gallery_images";
	public static final String TABLE_GALLERY_TRANSLATIONS = "gallery_translations";
	public static final String TABLE_GALLERY_IMAGE_TRANSLATIONS = "gallery_image_translations";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	public static final String COLUMN_LANG = "lang";
	public static final String COLUMN_GALLERY_ID = "gallery_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_GALLERY_IMAGE_ID = "gallery_image_id";
	public static final String COLUMN_DESCRIPTION = "description";
	
	SQLiteDatabase db;

	/**
	 * Holds only the id and timestamp; a gallery's title lives in the translations table, keyed by
	 * gallery_id plus lang, so one gallery can carry one title per language.
	 */
	private static final String GALLERY_CREATE = "create table " + TABLE_GALLERY
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_UPDATED_AT + " datetime not null default current_timestamp" + ")";

	/**
	 * Images point to their gallery only through gallery_id, and the image name is the key that
	 * findImageByName matches on.
	 */
	private static final String GALLERY_IMAGES_CREATE = "create table "
			+ TABLE_GALLERY_IMAGES + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_GALLERY_ID + " integer not null, " 
			+ COLUMN_IMAGE + " text not null, "
			+ COLUMN_UPDATED_AT + " datetime not null default current_timestamp" + ")";

	private static final String GALLERY_TRANSLATIONS_CREATE = "create table "
			+ TABLE_GALLERY_TRANSLATIONS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_GALLERY_ID + " integer not null, " 
			+ COLUMN_LANG+ " text not null, "
			+ COLUMN_TITLE+ " text not null, "
			+ COLUMN_UPDATED_AT + " datetime not null default current_timestamp" + ")";

	/**
	 * gallery_image_id holds the _id of a gallery_images row, so each image can carry one
	 * description per language.
	 */
	private static final String GALLERY_IMAGE_TRANSLATIONS_CREATE = "create table "
			+ TABLE_GALLERY_IMAGE_TRANSLATIONS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_GALLERY_IMAGE_ID + " integer not null, " 
			+ COLUMN_LANG+ " text not null, "
			+ COLUMN_DESCRIPTION+ " text not null, "
			+ COLUMN_UPDATED_AT + " datetime not null default current_timestamp" + ")";

	
	/**
	 * Each statement is a plain CREATE TABLE, so this fails if the tables already exist; it is
	 * meant for a database being created.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(GALLERY_CREATE);
		database.execSQL(GALLERY_IMAGES_CREATE);
		database.execSQL(GALLERY_TRANSLATIONS_CREATE);
		database.execSQL(GALLERY_IMAGE_TRANSLATIONS_CREATE);
	}

	/**
	 * Whatever the two version numbers are, all four tables are dropped and recreated empty, so
	 * every cached gallery, image and translation is lost.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(ApisTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY_IMAGES);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY_TRANSLATIONS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY_IMAGE_TRANSLATIONS);
		onCreate(database);
	}

	public GalleryTable(Context context) {

        // The DatabaseHelper is created once and kept in Globals, so every GalleryTable instance
        // shares the same helper and database connection.
        if(Globals.getCacheDB() == null)
    		Globals.setCacheDB(new DatabaseHelper(context));

        db = Globals.getCacheDB().getWritableDatabase();
	}
	
    public void add(final OneGallery oneGal){
    	
    	boolean idExists = findGalById(oneGal.id);
    	if(idExists){
    		updateGal(oneGal);
    	}else{
    		insertGal(oneGal);
    	}

    	// The title row is looked up only when the gallery already existed. For example, gallery 5
    	// exists with an "az" title and the current language is "en": findGalTranslation returns
    	// -1 and a new "en" row is inserted next to the "az" one.
    	if(idExists){
    		int id = findGalTranslation(oneGal.id);
    		if(id > 0)
    			updateTranslation(id, oneGal);
    		else
    			insertTranslation(oneGal);
    	}else{
    		insertTranslation(oneGal);
    	}
    	
    	// Images are written after the gallery row, so they refer to oneGal.id, which insertGal
    	// uses as the gallery's _id.
    	for(int i=0; i<oneGal.images.length; i++){
    		addImage(oneGal.id, oneGal.images[i]);
    	}    		
    }
    
    private void addImage(int gal_id, GalleryImage galImage){

    	// Images are matched by name across all galleries. If the name is already stored under
    	// another gallery, that row is reused and gal_id is not applied to it.
    	int image_id = findImageByName(galImage.image);
    	if(image_id > 0){
    		int id = findGalImageTranslation(galImage.image);
    		if(id > 0)
    			updateImageTranslation(id, galImage);
    		else
    			insertImageTranslation(image_id, galImage);
    	}else{
        	// insertImage returns -1 if the insert fails, and that -1 is then stored as the
        	// translation's gallery_image_id.
        	image_id = insertImage(gal_id, galImage);
			insertImageTranslation(image_id, galImage);    		
    	}
    }

    /**
     * Updates the gallery's title row in the current language.
     */
    public void updateTitle(OneGallery oneGal){
    	// When the gallery has no title in the current language, the id passed is -1 and the
    	// filter "_id=-1" matches no row, so nothing is written.
    	updateTranslation(findGalTranslation(oneGal.id), oneGal);
    }
    
    private int insertGal(OneGallery oneGal){
    	ContentValues args = new ContentValues();
    	// The server's gallery id is stored as _id rather than letting autoincrement choose one,
    	// so translation and image rows can reference it directly.
    	args.put(COLUMN_ID, oneGal.id);
    	// updated_at receives epoch milliseconds as a number here, not the SQL default timestamp
    	// text.
    	args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());

    	// SQLiteDatabase.insert returns the new row id, or -1 on error; that value is cast to int.
    	return (int)db.insert(TABLE_GALLERY, null, args);    	
    }

    private void updateGal(OneGallery oneGal){

        ContentValues args = new ContentValues();
        String strFilter = COLUMN_ID + "=" + oneGal.id;

        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());

        db.update(TABLE_GALLERY, args, strFilter, null);
    }
    
    private int insertTranslation(OneGallery oneGal){
    	ContentValues args = new ContentValues();
    	args.put(COLUMN_GALLERY_ID, oneGal.id);
    	args.put(COLUMN_LANG, Globals.getLang());
    	args.put(COLUMN_TITLE, oneGal.title);
    	args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());

    	return (int)db.insert(TABLE_GALLERY_TRANSLATIONS, null, args);    	
    }

    private void updateTranslation(int id, OneGallery oneGal){

        ContentValues args = new ContentValues();
        String strFilter = COLUMN_ID + "=" + id;

        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        args.put(COLUMN_TITLE, oneGal.title);
        
        db.update(TABLE_GALLERY_TRANSLATIONS, args, strFilter, null);
    }

    private int insertImage(int gal_id, GalleryImage galImage){
    	ContentValues args = new ContentValues();
    	args.put(COLUMN_GALLERY_ID, gal_id);
    	args.put(COLUMN_IMAGE, galImage.image);
    	args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());

    	return (int)db.insert(TABLE_GALLERY_IMAGES, null, args);    	
    }
    
    private int insertImageTranslation(int image_id, GalleryImage galImage){
    	// With no description nothing is written, because the column is NOT NULL. A later add
    	// finds no translation and tries the insert again.
    	if(galImage.description == null)
    		return -1;
    	ContentValues args = new ContentValues();
    	args.put(COLUMN_GALLERY_IMAGE_ID, image_id);
    	args.put(COLUMN_LANG, Globals.getLang());
    	args.put(COLUMN_DESCRIPTION, galImage.description);
    	args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());

    	return (int)db.insert(TABLE_GALLERY_IMAGE_TRANSLATIONS, null, args);    	
    }

    private void updateImageTranslation(int id, GalleryImage galImage){

        ContentValues args = new ContentValues();
        String strFilter = COLUMN_ID + "=" + id;

        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        args.put(COLUMN_DESCRIPTION, galImage.description);
        
        db.update(TABLE_GALLERY_IMAGE_TRANSLATIONS, args, strFilter, null);
    }
    
    public GalleryList load(Context context, AllImagiesLoaded startLoadThumbs){
    	
    	GalleryList result = new GalleryList(context, startLoadThumbs);

    	Cursor cursor = db.rawQuery("select g." + COLUMN_ID 
    									+ ", t." + COLUMN_TITLE 
    							+ " from " + TABLE_GALLERY + " g"
    									+ ", " + TABLE_GALLERY_TRANSLATIONS + " t"
    							+ " where t." + COLUMN_GALLERY_ID + " = g." + COLUMN_ID 
    							+ "   and t." + COLUMN_LANG + " = ?", new String[]{Globals.getLang()});
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // does not run and an empty list is returned.
        cursor.moveToFirst();

        // Counts the galleries added so far. Each GalleryImage receives this count, which matches
        // the order in which galleries are passed to result.add.
        int gal_pos = 0;
        while (!cursor.isAfterLast()) {
        	
        	int gal_id = (int) cursor.getLong(0);
        	
        	// Only the image name is read; descriptions are not loaded into the GalleryImage
        	// objects here.
        	Cursor c_images = db.rawQuery("select i." + COLUMN_ID 
											+ ", i." + COLUMN_IMAGE 
									+ " from " + TABLE_GALLERY_IMAGES + " i"
									+ " where i." + COLUMN_GALLERY_ID + " = " + Integer.toString(gal_id) 
									, new String[]{});
        	c_images.moveToFirst();
        	
        	List<GalleryImage> imageAr = new ArrayList<GalleryImage>();
	        while (!c_images.isAfterLast()) {
	        	GalleryImage galImage = new GalleryImage(c_images.getString(1), result, gal_pos);
	        	imageAr.add(galImage);
	        	c_images.moveToNext();	        	
	        }
	        c_images.close();
        	GalleryImage [] images = new GalleryImage[imageAr.size()];
        	for(int i=0; i<imageAr.size(); i++){
        		images[i] = imageAr.get(i);
        	}
        	OneGallery oneGal = new OneGallery(
            (int) cursor.getLong(0), 
            cursor.getString(1),
            
            images);
         
	        result.add(oneGal);
	        gal_pos++;
	        cursor.moveToNext();
		}

        // close the cursor
        cursor.close();
    	return result;        
    }  
    
    public boolean findGalById(int id){
    	try {
        	// Any exception is swallowed and reported as false, which makes add treat the gallery
        	// as new and try an insert.
        	Cursor cursor = db.query(TABLE_GALLERY, new String[]{ COLUMN_ID }, COLUMN_ID + "=" + id, null, null, null, null, null);
    		cursor.moveToFirst();
    		if (cursor.getCount() > 0) {
    			cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
        catch (Exception e) {
		}
		return false;    	
    }

    // Gallery translation
    public int findGalTranslation(int gallery_id){
    	try {
        	Cursor cursor = db.query(TABLE_GALLERY_TRANSLATIONS
        								, new String[]{ COLUMN_ID }
        								, COLUMN_GALLERY_ID + "=" + gallery_id + " and " + COLUMN_LANG + "=?"
        								, new String[]{ Globals.getLang() }, null, null, null, null);
    		cursor.moveToFirst();
    		if (cursor.getCount() > 0) {
    			int id = (int) cursor.getLong(0);
        		cursor.close();
				return id;
			} else {
				cursor.close();
				return -1;
			}
		}
        catch (Exception e) {
		}
		return -1;    	
    }

    // Gallery Image
    public int findImageByName(String name){
    	try {
        	Cursor cursor = db.query(TABLE_GALLERY_IMAGES
					, new String[]{ COLUMN_ID }
					, COLUMN_IMAGE + "=?"
					, new String[]{ name }, null, null, null, null);
    		cursor.moveToFirst();
    		if (cursor.getCount() > 0) {
    			int id = (int) cursor.getLong(0);
        		cursor.close();
				return id;
			} else {
				cursor.close();
				return -1;
			}
		}
        catch (Exception e) {
		}
		return -1;    	
    }

    // Gallery Image translation
    public int findGalImageTranslation(String name){
    	try {
        	Cursor cursor = db.rawQuery("select t." + COLUMN_ID 
											+ " from " + TABLE_GALLERY_IMAGES + " i"
											+ ", " + TABLE_GALLERY_IMAGE_TRANSLATIONS + " t"
									+ "  where t." + COLUMN_GALLERY_IMAGE_ID + " = i." + COLUMN_ID 
									+ "    and i." + COLUMN_IMAGE + " = ?"
									+ "    and t." + COLUMN_LANG + " = ?", new String[]{name, Globals.getLang()});
        	
    		cursor.moveToFirst();
    		if (cursor.getCount() > 0) {
    			int id = (int) cursor.getLong(0);
        		cursor.close();
				return id;
			} else {
				cursor.close();
				return -1;
			}
		}
        catch (Exception e) {
		}
		return -1;    	
    }

}
