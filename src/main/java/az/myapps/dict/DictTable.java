/*
 * Keeps a local SQLite cache of countries with their cities, and of car types, in a database whose
 * helper is held in Globals and created by the constructor on first use. The static onCreate and
 * onUpgrade build the three tables, seed two countries with two cities each, and record a baseline
 * entry for "dict/update" through Globals.apisTable; an upgrade drops the tables and rebuilds
 * them. The add methods upsert one record by id, using the find methods to choose between update
 * and insert. The load methods read the tables back into list objects, folding joined country and
 * city rows into countries that hold their cities.
 */
package az.myapps.dict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import az.myapps.monde.utils.ApisTable;
import az.myapps.monde.utils.DatabaseHelper;
import az.myapps.monde.utils.Globals;

import java.util.ArrayList;
import java.util.Date;

public class DictTable {

    /**
     * Writable handle taken from the shared helper, so every DictTable instance works on the same
     * database.
     */
    SQLiteDatabase db;

    public DictTable(Context cx) {
        // The helper is created only when Globals has none, so later instances reuse it whatever
        // Context they are given.
        if (Globals.getCacheDB() == null) {
            Globals.setCacheDB(new DatabaseHelper(cx));
        }
        db = Globals.getCacheDB().getWritableDatabase();
    }

    public static final String TABLE_COUNTRY = "country";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_NAME_AZ = "name_az";
    public static final String COLUMN_NAME_RU = "name_ru";
    public static final String COLUMN_NAME_EN = "name_en";
    public static final String COLUMN_NAME_TR = "name_tr";
    public static final String COLUMN_UPDATED_AT = "updated_at";

    /**
     * updated_at has a SQL default, but every insert here sets it to System.currentTimeMillis(),
     * and the loaders read it back with getLong as epoch milliseconds.
     */
    private static final String COUNTRY_CREATE =
            "create table " + TABLE_COUNTRY + "("
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_CODE + " text not null, "
                    + COLUMN_NAME_AZ + " text not null, "
                    + COLUMN_NAME_RU + " text not null, "
                    + COLUMN_NAME_EN + " text not null, "
                    + COLUMN_NAME_TR + " text not null, "
                    + COLUMN_UPDATED_AT + " datetime not null default current_timestamp"
                    + ")";

    public static final String TABLE_CITY = "city";
    public static final String COLUMN_COUNTY_ID = "country_id";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";

    /**
     * country_id holds the _id of a country row; the loaders match on it, but no foreign key is
     * declared, so the link is not enforced by the schema.
     */
    private static final String CITY_CREATE =
            "create table " + TABLE_CITY + "("
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_COUNTY_ID + " integer not null, "
                    + COLUMN_LAT + " text not null, "
                    + COLUMN_LON + " text not null, "
                    + COLUMN_NAME_AZ + " text not null, "
                    + COLUMN_NAME_RU + " text not null, "
                    + COLUMN_NAME_EN + " text not null, "
                    + COLUMN_NAME_TR + " text not null, "
                    + COLUMN_UPDATED_AT + " datetime not null default current_timestamp"
                    + ")";

    public static final String TABLE_CAR_TYPE = "car_type";

    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_VOLUMN = "volumn";

    /**
     * The dimension columns are declared float, but loadCarTypeList reads them back as strings.
     */
    private static final String CAR_TYPE_CREATE =
            "create table " + TABLE_CAR_TYPE + "("
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_NAME_AZ + " text not null, "
                    + COLUMN_NAME_RU + " text not null, "
                    + COLUMN_NAME_EN + " text not null, "
                    + COLUMN_NAME_TR + " text not null, "
                    + COLUMN_CODE + " text not null, "
                    + COLUMN_LENGTH + " float not null, "
                    + COLUMN_HEIGHT + " float not null, "
                    + COLUMN_WIDTH + " float not null, "
                    + COLUMN_VOLUMN + " float not null, "
                    + COLUMN_UPDATED_AT + " datetime not null default current_timestamp"
                    + ")";


    /**
     * Called with the database being created: the tables must exist before the seed inserts run,
     * and both run on the passed database rather than on an instance field.
     */
    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(COUNTRY_CREATE);
        database.execSQL(CITY_CREATE);
        database.execSQL(CAR_TYPE_CREATE);

        //default country Azerbaijan
        int id = insertCountry(1, "AZ", "Azerbaijan", "Azerbaijan", "Azerbaijan", "Azerbaijan", database);
        // id is the row id returned by db.insert; because _id is an integer primary key it equals
        // the explicit country id, here 1, or -1 if the insert failed.
        insertCity(1, id, "40.403569", "49.829864", "Baku", "Baku", "Baku", "Baku", database);
        insertCity(2, id, "40.585025", "49.668159", "Sumqayit", "Sumqayit", "Sumqayit", "Sumqayit", database);

        //Turkey
        id = insertCountry(2, "TR", "Turkey", "Turkey", "Turkey", "Turkey", database);
        insertCity(3, id, "39.942608", "32.848897", "Ankara", "Ankara", "Ankara", "Ankara", database);
        insertCity(4, id, "41.013871", "28.970294", "Stambul", "Stambul", "Stambul", "Stambul", database);

        // Stores a fixed past date for the "dict/update" api entry on this same database, so the
        // dictionary update is seen as last done at that date.
        Globals.apisTable.setApi("dict/update", new Date(115, 1 - 1, 1), database);
    }


    /**
     * All cached countries, cities and car types are lost; only the seed data from onCreate comes
     * back.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(ApisTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // IF EXISTS lets this run even when a table was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CAR_TYPE);
        onCreate(database);
    }

    /**
     * Upsert by id: if a country row with this id exists its fields are overwritten, otherwise a
     * row is inserted with the same id. Because findCountryById returns false on any query error,
     * an error also leads to an insert.
     */
    public void addCountry(Country country) {
        boolean idExists = findCountryById(country.id);
        if (idExists) {
            updateCountry(country);
        } else {
            insertCountry(country);
        }
    }

    /**
     * Same upsert as addCountry, keyed on the city id.
     */
    public void addCity(City city) {
        boolean idExists = findCityById(city.id);
        if (idExists) {
            updateCity(city);
        } else {
            insertCity(city);
        }
    }

    /**
     * Same upsert as addCountry, keyed on the car type id.
     */
    public void addCarType(CarType carType) {
        boolean idExists = findCarTypeById(carType.id);
        if (idExists) {
            updateCarType(carType);
        } else {
            insertCarType(carType);
        }
    }

    private int insertCountry(Country country) {
        return insertCountry(country.id, country.code, country.name_az, country.name_ru,
                country.name_en, country.name_tr, db);
    }

    /**
     * Static so that onCreate can seed data on the database it is given before any instance
     * exists. The caller's id goes into _id, so the id given by the source is kept as the primary
     * key.
     */
    private static int insertCountry(int country_id, String code, String name_az, String name_ru,
                                     String name_en, String name_tr, SQLiteDatabase db) {
        ContentValues args = new ContentValues();
        args.put(COLUMN_ID, country_id);
        args.put(COLUMN_CODE, code);
        args.put(COLUMN_NAME_AZ, name_az);
        args.put(COLUMN_NAME_RU, name_ru);
        args.put(COLUMN_NAME_EN, name_en);
        args.put(COLUMN_NAME_TR, name_tr);
        // Epoch milliseconds, not the SQL current_timestamp text, so getLong in the loaders can
        // turn it into a Date.
        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        // insert returns the new row id as a long, or -1 on failure; the cast to int keeps -1 as
        // -1.
        return (int) db.insert(TABLE_COUNTRY, null, args);
    }

    private int insertCity(City city) {
        return insertCity(city.id, city.country_id, city.lat, city.lon, city.name_az, city.name_ru,
                city.name_en, city.name_tr, db);
    }

    /**
     * Static for the same reason as the country version: onCreate calls it before any instance
     * exists.
     */
    private static int insertCity(int city_id, int country_id, String lat, String lon,
                                  String name_az, String name_ru, String name_en, String name_tr,
                                  SQLiteDatabase db) {
        ContentValues args = new ContentValues();
        args.put(COLUMN_ID, city_id);
        args.put(COLUMN_COUNTY_ID, country_id);
        args.put(COLUMN_LAT, lat);
        args.put(COLUMN_LON, lon);
        args.put(COLUMN_NAME_AZ, name_az);
        args.put(COLUMN_NAME_RU, name_ru);
        args.put(COLUMN_NAME_EN, name_en);
        args.put(COLUMN_NAME_TR, name_tr);
        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        return (int) db.insert(TABLE_CITY, null, args);
    }

    /**
     * The filter is built from the int id, so it always matches at most one row. _id is not in the
     * values, so the key never changes.
     */
    private void updateCountry(Country country) {
        String strFilter = COLUMN_ID + "=" + country.id;

        ContentValues args = new ContentValues();
        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        args.put(COLUMN_CODE, country.code);
        args.put(COLUMN_NAME_AZ, country.name_az);
        args.put(COLUMN_NAME_RU, country.name_ru);
        args.put(COLUMN_NAME_EN, country.name_en);
        args.put(COLUMN_NAME_TR, country.name_tr);

        db.update(TABLE_COUNTRY, args, strFilter, null);
    }

    /**
     * country_id is not among the updated values, so an existing city keeps the country it was
     * first inserted with.
     */
    private void updateCity(City city) {
        String strFilter = COLUMN_ID + "=" + city.id;

        ContentValues args = new ContentValues();
        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        args.put(COLUMN_LAT, city.lat);
        args.put(COLUMN_LON, city.lon);
        args.put(COLUMN_NAME_AZ, city.name_az);
        args.put(COLUMN_NAME_RU, city.name_ru);
        args.put(COLUMN_NAME_EN, city.name_en);
        args.put(COLUMN_NAME_TR, city.name_tr);

        db.update(TABLE_CITY, args, strFilter, null);
    }

    /**
     * Unlike countries and cities, car types have no static insert because onCreate seeds none.
     */
    private int insertCarType(CarType carType) {
        ContentValues args = new ContentValues();
        args.put(COLUMN_ID, carType.id);
        args.put(COLUMN_NAME_AZ, carType.name_az);
        args.put(COLUMN_NAME_RU, carType.name_ru);
        args.put(COLUMN_NAME_EN, carType.name_en);
        args.put(COLUMN_NAME_TR, carType.name_tr);
        args.put(COLUMN_CODE, carType.code);
        args.put(COLUMN_LENGTH, carType.length);
        args.put(COLUMN_HEIGHT, carType.height);
        args.put(COLUMN_WIDTH, carType.width);
        args.put(COLUMN_VOLUMN, carType.volumn);
        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        return (int) db.insert(TABLE_CAR_TYPE, null, args);
    }

    /**
     * Every column except _id is overwritten, and updated_at is reset to the current time.
     */
    private void updateCarType(CarType carType) {
        String strFilter = COLUMN_ID + "=" + carType.id;

        ContentValues args = new ContentValues();
        args.put(COLUMN_UPDATED_AT, System.currentTimeMillis());
        args.put(COLUMN_NAME_AZ, carType.name_az);
        args.put(COLUMN_NAME_RU, carType.name_ru);
        args.put(COLUMN_NAME_EN, carType.name_en);
        args.put(COLUMN_NAME_TR, carType.name_tr);
        args.put(COLUMN_CODE, carType.code);
        args.put(COLUMN_LENGTH, carType.length);
        args.put(COLUMN_HEIGHT, carType.height);
        args.put(COLUMN_WIDTH, carType.width);
        args.put(COLUMN_VOLUMN, carType.volumn);

        db.update(TABLE_CAR_TYPE, args, strFilter, null);
    }

    /**
     * Returns only countries that have at least one city, because the comma join with the where
     * clause is an inner join. For the seed data the query yields four rows, ordered by country
     * id: 1 Baku, 1 Sumqayit, 2 Ankara, 2 Stambul. These become two Country objects with two
     * cities each.
     */
    public CountryList loadCountryList(Context context) {
        CountryList result = new CountryList(context);

        // The country columns are aliased (c_id, cname_az and so on) because both tables share
        // _id, the name columns and updated_at; the unaliased city columns keep the plain names
        // read below. Only the country id is ordered, so the order of cities within a country is
        // left to SQLite.
        Cursor cursor = db.rawQuery("select " +
                "c." + COLUMN_ID + " as c_id, " +
                "c." + COLUMN_CODE + ", " +
                "c." + COLUMN_NAME_AZ + " as cname_az," +
                "c." + COLUMN_NAME_RU + " as cname_ru, " +
                "c." + COLUMN_NAME_EN + " as cname_en, " +
                "c." + COLUMN_NAME_TR + " as cname_tr, " +
                "c." + COLUMN_UPDATED_AT + " as cupdated_at, " +
                "ci." + COLUMN_ID + ", " +
                "ci." + COLUMN_LAT + ", " +
                "ci." + COLUMN_LON + ", " +
                "ci." + COLUMN_NAME_AZ + ", " +
                "ci." + COLUMN_NAME_RU + ", " +
                "ci." + COLUMN_NAME_EN + ", " +
                "ci." + COLUMN_NAME_TR + ", " +
                "ci." + COLUMN_UPDATED_AT +
                " from " + TABLE_COUNTRY + " c, " + TABLE_CITY + " ci" +
                " where c." + COLUMN_ID + " = ci." + COLUMN_COUNTY_ID +
                " order by c." + COLUMN_ID, new String[]{});

        // On an empty result the cursor ends up after the last row, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        // -1 makes the first row always start a new Country, provided no country has id -1.
        int last_c_id = -1;
        Country c = null;

        while (!cursor.isAfterLast()) {
            // Rows of one country are next to each other because of the order by, so a change of
            // c_id marks the start of the next country.
            if (last_c_id != cursor.getLong(cursor.getColumnIndex("c_id"))) {
                c = new Country(
                        (int) (cursor.getLong(cursor.getColumnIndex("c_id"))),
                        cursor.getString(cursor.getColumnIndex(COLUMN_CODE)),
                        cursor.getString(cursor.getColumnIndex("cname_az")),
                        cursor.getString(cursor.getColumnIndex("cname_ru")),
                        cursor.getString(cursor.getColumnIndex("cname_en")),
                        cursor.getString(cursor.getColumnIndex("cname_tr")),
                        new Date(cursor.getLong(cursor.getColumnIndex("cupdated_at")))
                );
                result.add(c);
                last_c_id = c.id;
            }

            // c is never null here: the first row always goes through the branch above and sets
            // it.
            City ci = new City(
                    (int) (cursor.getLong(cursor.getColumnIndex(COLUMN_ID))),
                    c.id,
                    cursor.getString(cursor.getColumnIndex(COLUMN_LAT)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_LON)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AZ)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RU)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EN)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TR)),
                    new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATED_AT)))
            );

            // The list is created on first use so that each city can be added to it.
            if (c.cityList == null) {
                c.cityList = new ArrayList<>();
            }

            c.cityList.add(ci);

            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    /**
     * Returns every car type row in the order SQLite gives them, which the query does not fix.
     */
    public CarTypeList loadCarTypeList(Context context) {
        CarTypeList result = new CarTypeList(context);

        Cursor cursor = db.rawQuery("select " +
                "c." + COLUMN_ID + ", " +
                "c." + COLUMN_NAME_AZ + "," +
                "c." + COLUMN_NAME_RU + ", " +
                "c." + COLUMN_NAME_EN + ", " +
                "c." + COLUMN_NAME_TR + ", " +
                "c." + COLUMN_CODE + ", " +
                "c." + COLUMN_LENGTH + "," +
                "c." + COLUMN_HEIGHT + ", " +
                "c." + COLUMN_WIDTH + ", " +
                "c." + COLUMN_VOLUMN + ", " +
                "c." + COLUMN_UPDATED_AT +
                " from " + TABLE_CAR_TYPE + " c ", new String[]{});

        cursor.moveToFirst();
        CarType c = null;

        while (!cursor.isAfterLast()) {

            // The float dimension columns are read with getString and passed to CarType as
            // strings; SQLite converts the stored numbers to text.
            c = new CarType(
                    (int) (cursor.getLong(cursor.getColumnIndex("_id"))),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AZ)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RU)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EN)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TR)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_CODE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_LENGTH)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_HEIGHT)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_WIDTH)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_VOLUMN)),
                    new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATED_AT)))
            );

            result.add(c);

            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }


    /**
     * True only if a country row with this id exists. Any exception thrown by the query or the
     * cursor is swallowed and gives false, which makes addCountry insert.
     */
    public boolean findCountryById(int id) {
        boolean result = false;
        try {
            // Only _id is selected, because only whether a row exists matters.
            Cursor cursor = db.query(TABLE_COUNTRY, new String[]{COLUMN_ID}, COLUMN_ID + "=" + id,
                    null, null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cursor.close();
                result = true;
            } else {
                cursor.close();
                result = false;
            }
        } catch (Exception e) {
        }

        return result;

    }

    /**
     * Same check as findCountryById, on the city table.
     */
    public boolean findCityById(int id) {
        boolean result = false;
        try {
            Cursor cursor = db.query(TABLE_CITY, new String[]{COLUMN_ID}, COLUMN_ID + "=" + id,
                    null, null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cursor.close();
                result = true;
            } else {
                cursor.close();
                result = false;
            }
        } catch (Exception e) {
        }

        return result;

    }

    /**
     * Same check as findCountryById, on the car type table.
     */
    public boolean findCarTypeById(int id) {
        boolean result = false;
        try {
            Cursor cursor = db.query(TABLE_CAR_TYPE, new String[]{COLUMN_ID}, COLUMN_ID + "=" + id,
                    null, null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cursor.close();
                result = true;
            } else {
                cursor.close();
                result = false;
            }
        } catch (Exception e) {
        }

        return result;

    }
}
