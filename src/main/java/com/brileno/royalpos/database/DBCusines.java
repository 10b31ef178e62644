/*
 * Keeps the outlet's item categories in one SQLite table and reads them back as CuisineListPojo
 * lists, single names by id, and row counts. Each method opens its own database handle and closes
 * it before returning. Most of them swallow SQLiteException, so a failed read yields an empty
 * list, 0 or "". The table is created in the constructor because the database file is shared with
 * other helpers, and checkField upgrades older tables in place, including the two offline order
 * tables.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DishPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The item categories (cuisines) of the outlet in tblcusines of the shared "Dbrestaurant"
 * database, as synced from the server. DBPrinter reads the same table directly.
 */
public class DBCusines extends SQLiteOpenHelper {
    public static final String TBL_CUISINE = "tblcusines";
    public static final String KEY_ID = "id";
    public static final String KEY_CUISINE_ID = "cuisine_id";
    public static final String KEY_CUISINE_NAME = "cuisine_name";
    public static final String KEY_CUISINE_IMAGE = "cuisine_image";
    public static final String KEY_ITEM_PRICING = "item_pricing";
    public static final String KEY_TAX_ID = "tax_id";
    public static final String KEY_TYPE = "type";

    /**
     * Every value column is TEXT, so ids come back as strings; id is an alias of the SQLite rowid
     * and sets the order getcusines returns.
     */
    static final String CREATE_CUISINE = "CREATE TABLE IF NOT EXISTS " + TBL_CUISINE + "("
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_CUISINE_ID + " TEXT, "
            + KEY_CUISINE_NAME + " TEXT, "
            + KEY_CUISINE_IMAGE + " TEXT, "
            + KEY_ITEM_PRICING + " TEXT, "
            + KEY_TAX_ID + " TEXT, "
            + KEY_TYPE + " TEXT)";

    /**
     * Columns added after the first version of the table; checkField adds any an older table
     * lacks.
     */
    private static final String[] LATER_FIELDS = {KEY_ITEM_PRICING, KEY_TAX_ID, KEY_TYPE};

    Context context;

    public DBCusines(Context context) {
        // SQLiteOpenHelper calls onCreate only when the database file is new, which may already
        // have happened under another helper of the same file, so the CREATE IF NOT EXISTS below
        // is what makes sure this table exists whenever a helper is built.
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_CUISINE);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /** Adds the columns that a table made by an older version of the app does not have yet. */
    public void checkField() {
        SQLiteDatabase db = this.getWritableDatabase();
        // One try covers every step: any SQLiteException, including one thrown inside addLater,
        // skips the remaining steps, and the next call retries whatever is still missing.
        try {
            List<String> columns = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + TBL_CUISINE + ")", null);
            if (cursor.moveToFirst()) {
                do {
                    columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String field : LATER_FIELDS) {
                // A column added here holds null in existing rows; once the table has all its
                // columns, running this again changes nothing.
                if (!columns.contains(field))
                    db.execSQL("ALTER TABLE " + TBL_CUISINE + " ADD COLUMN " + field + " TEXT");
            }
            // The local (offline) table orders keep the brand and their lines the KOT number,
            // which the first versions of those tables lack.
            db.execSQL(DBOfflineOrder.CREATE_OFFLINE_ORDER);
            db.execSQL(DBOfflineOrderDetail.CREATE_OFFLINE_ORDERDATA);
            addLater(db, DBOfflineOrder.TBL_OFFLINE_ORDER, DBOfflineOrder.KEY_brandId, "TEXT");
            addLater(db, DBOfflineOrderDetail.TBL_OFFLINE_ORDER_Detail, DBOfflineOrderDetail.KEY_KOT_NO, "INTEGER");
        } catch (SQLiteException ignored) {

        }
        db.close();
    }

    /**
     * Does the same check as checkField for one column of any table, with the given SQL type. The
     * |= keeps has true once any row matches: if the second of three columns matches, the third
     * leaves it true.
     */
    private static void addLater(SQLiteDatabase db, String table, String field, String type) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        boolean has = false;
        while (cursor.moveToNext())
            has |= field.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        cursor.close();
        if (!has)
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field + " " + type);
    }

    /**
     * Inserts without looking for an existing cuisine_id, so adding the same category twice stores
     * two rows; SQLite assigns id.
     */
    public void addCusines(CuisineListPojo pojo) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CUISINE_ID, pojo.getCuisine_id());
            values.put(KEY_CUISINE_NAME, pojo.getCuisine_name());
            values.put(KEY_CUISINE_IMAGE, pojo.getCuisine_image());
            values.put(KEY_ITEM_PRICING, pojo.getItem_pricing());
            values.put(KEY_TAX_ID, pojo.getTax_id());
            values.put(KEY_TYPE, pojo.getType());
            db.insert(TBL_CUISINE, null, values);
        } catch (SQLiteException ignored) {

        }
        db.close();
    }

    public void deleteallcuisine() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_CUISINE, null, null);
        } catch (SQLiteException ignored) {

        }
        db.close();
    }

    /**
     * Gives the same count as getDataCounts, narrowed to int and read through a writable handle;
     * it is 0 if the query fails.
     */
    public int getCuisineCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = 0;
        try {
            count = (int) DatabaseUtils.queryNumEntries(db, TBL_CUISINE);
        } catch (SQLiteException ignored) {

        }
        db.close();
        return count;
    }

    public long getDataCounts() {
        long count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            count = DatabaseUtils.queryNumEntries(db, TBL_CUISINE);
        } catch (SQLiteException ignored) {

        }
        db.close();
        return count;
    }

    /** The category's name, or "" when the id is unknown. */
    public String getCategorynm(String cuisineId) {
        String name = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id is bound as a parameter. When several rows share an id, the first one
            // returned wins, and a null name counts as not found.
            Cursor cursor = db.rawQuery("SELECT " + KEY_CUISINE_NAME + " FROM " + TBL_CUISINE + " WHERE " + KEY_CUISINE_ID + "=?",
                    new String[]{String.valueOf(cuisineId)});
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                name = cursor.getString(0);
            cursor.close();
        } catch (SQLiteException ignored) {

        }
        db.close();
        return name;
    }

    /** Names of a comma-separated list of category ids, joined with "," in the same order. */
    public String getCategorynmList(String cuisineIds) {
        StringBuilder names = new StringBuilder();
        // The regex splits on commas and absorbs spaces around them. Empty pieces from ",," or a
        // trailing comma are skipped, but an unknown id still adds an empty name. Example: "3,
        // 5,,9" with 9 unknown gives "name3,name5,".
        for (String id : cuisineIds.split("\\s*,\\s*")) {
            if (id.isEmpty())
                continue;
            // Each id opens and closes the database again through getCategorynm.
            String name = getCategorynm(id);
            if (names.length() > 0)
                names.append(",");
            names.append(name);
        }
        return names.toString();
    }

    /**
     * All categories in stored order. With withDishes, each category gets its dishes for the
     * platform (DBDishes.getDishes) and categories without dishes are left out.
     */
    public List<CuisineListPojo> getcusines(boolean withDishes, Context con, String platform) {
        List<CuisineListPojo> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only id, name and image are copied into the pojo; pricing, tax and type stay unset
            // in this list.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CUISINE + " ORDER BY " + KEY_ID, null);
            if (cursor.moveToFirst()) {
                do {
                    CuisineListPojo pojo = new CuisineListPojo();
                    pojo.setCuisine_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUISINE_ID)));
                    pojo.setCuisine_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUISINE_NAME)));
                    pojo.setCuisine_image(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUISINE_IMAGE)));
                    list.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ignored) {

        }
        // The handle is closed before any DBDishes lookup starts.
        db.close();

        // Example: for categories A, B and C, where B has no dishes for the platform, this returns
        // A and C, each holding its dishes. Without withDishes, all three come back with no dish
        // data set.
        if (withDishes) {
            DBDishes dbDishes = new DBDishes(con);
            List<CuisineListPojo> withItems = new ArrayList<>();
            for (CuisineListPojo pojo : list) {
                List<DishPojo> dishes = dbDishes.getDishes(pojo.getCuisine_id(), con, platform);
                if (dishes != null && !dishes.isEmpty()) {
                    pojo.setDish_data(dishes);
                    withItems.add(pojo);
                }
            }
            return withItems;
        }
        return list;
    }
}
