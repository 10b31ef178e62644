/*
 * Keeps a local table of unit pairs in the SQLite file "Dbrestaurant", each pair linking a
 * purchase unit and a use unit with their names, short display names and a formula text. The
 * constructor opens that file and creates the table if it is absent, since onCreate and onUpgrade
 * do nothing. Every other method opens a writable connection, runs one insert, query or delete,
 * and closes it before returning. UnitPojo carries the data both ways: addUnit reads its getters
 * into a row, and the read methods fill a new one for each row. SQLite errors are caught and
 * dropped, so callers get null, an empty list or no change.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.UnitPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Handler Class
 */
public class DBUnit extends SQLiteOpenHelper {
    // Table Name
    public static final String TBL_UNIT = "tblunit";
    // Table columns
    public static final String KEY_ID = "id";
    /**
     * Unit ids are stored as TEXT, so lookups compare them as strings, and rows are found through
     * these columns rather than through the id primary key.
     */
    public static final String KEY_PURCHASE_ID = "purchase_id";
    public static final String KEY_PURCHASE_NAME = "purchase_name";
    public static final String KEY_USE_ID = "use_id";
    public static final String KEY_USE_NAME = "use_name";
    /**
     * Holds whatever getUsed_unit returns; the code here only stores it and reads it back as text
     * and never evaluates it.
     */
    public static final String KEY_UNIT_FORMULA = "unit_formula";
    public static final String KEY_PURCHASE_SORT = "purchase_sortname";
    public static final String KEY_USE_SORT = "use_sortname";
    // Database Version
    private static final int DATABASE_VERSION = 50;
    String TAG = "DBUnit";
    // Creating Table
    public static final String CREATE_UNIT = "CREATE TABLE IF NOT EXISTS "
            + TBL_UNIT + "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_PURCHASE_ID + " TEXT, "
            + KEY_PURCHASE_NAME + " TEXT, " + KEY_PURCHASE_SORT + " TEXT, " + KEY_USE_ID + " TEXT, "
            + KEY_USE_NAME + " TEXT, " + KEY_USE_SORT + " TEXT, " + KEY_UNIT_FORMULA + " TEXT)";
    /**
     * Constructor
     *
     * @param context
     */
    public DBUnit(Context context) {
        // Shares the file name and version 50 with DBWaiter, so both helpers open one database;
        // because onCreate and onUpgrade are empty, this table comes only from the statements
        // below.
        super(context, "Dbrestaurant", null, DATABASE_VERSION);
        // Opening the database creates the file if needed, and running CREATE_UNIT on every
        // construction makes sure tblunit exists whichever helper opened the file first; IF NOT
        // EXISTS makes repeat runs a no-op.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_UNIT);
        db.close(); // Closing database connection
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Storing details in database
     */
    public void addUnit(UnitPojo unitPojo) {

        // Each call inserts a new row with a fresh id; nothing checks for an existing pair, so
        // adding the same purchase and use ids twice leaves two rows.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put(KEY_PURCHASE_ID, unitPojo.getPurchased_unit_id());
            insertValues.put(KEY_PURCHASE_NAME, unitPojo.getPurchased_unit_name());
            insertValues.put(KEY_PURCHASE_SORT, unitPojo.getPurchased_unit_display_name());
            insertValues.put(KEY_USE_ID, unitPojo.getUsed_unit_id());
            insertValues.put(KEY_USE_NAME, unitPojo.getUsed_unit_name());
            insertValues.put(KEY_USE_SORT, unitPojo.getUsed_unit_display_name());
            insertValues.put(KEY_UNIT_FORMULA, unitPojo.getUsed_unit());
            // SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
            // and that result is not read here.
            db.insert(TBL_UNIT, null, insertValues);
        } catch (SQLiteException ex) {
        }
        db.close(); // Closing database connection
    }


    /**
     * Returns a short display name: the use unit's when used_unit_id is non-null, otherwise the
     * purchase unit's. Example: ("3", "7") looks up use_id "7" and returns its use_sortname,
     * ignoring "3"; ("3", null) returns the purchase_sortname of purchase_id "3". The result is
     * null when no row matches or the query fails.
     */
    public String getSortName(String purchase_unit_id, String used_unit_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery;
        String[] selectionArgs;
        if (used_unit_id != null) {
            selectQuery = "SELECT  " + KEY_USE_SORT + " FROM " + TBL_UNIT + " where " + KEY_USE_ID + "=?";
            selectionArgs = new String[]{used_unit_id};
        } else {
            selectQuery = "SELECT  " + KEY_PURCHASE_SORT + " FROM " + TBL_UNIT + " where "
                    + KEY_PURCHASE_ID + "=?";
            // String.valueOf turns a null purchase id into the text "null", which is then compared
            // against purchase_id.
            selectionArgs = new String[]{String.valueOf(purchase_unit_id)};
        }

        String name = null;
        try {
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
                // When several rows match, only the first row's value is returned, and the query
                // sets no order.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (SQLiteException ex) {
        }
        db.close();
        return name;
    }

    /**
     * Get Unit Details
     */
    public UnitPojo getUnitInfo(String purchase_id, String used_id, Context context) {
        // Stays null unless a row matching both ids is found.
        UnitPojo unitPojo = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_UNIT + " where "
                + KEY_PURCHASE_ID + "=? and " + KEY_USE_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(purchase_id), String.valueOf(used_id)};
        try {
            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {
                // Each row replaces unitPojo, so when the same pair is stored more than once, the
                // last row read is the one returned.
                do {
                    unitPojo = new UnitPojo();
                    unitPojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_ID)));
                    unitPojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_NAME)));
                    unitPojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USE_ID)));
                    unitPojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USE_NAME)));
                    unitPojo.setUsed_unit(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_FORMULA)));
                    unitPojo.setPurchased_unit_display_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_SORT)));
                    unitPojo.setUsed_unit_display_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USE_SORT)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ex) {
        }
        db.close();
        return unitPojo;
    }

    /**
     * Get all units
     */
    public List<UnitPojo> getDishes(Context context) {
        // Returns every stored unit pair as a new list in the order SQLite yields them; the list
        // is empty when the table is empty or the query fails.
        SQLiteDatabase db = this.getWritableDatabase();
        List<UnitPojo> dishList = new ArrayList<UnitPojo>();
        String selectQuery = "SELECT  * FROM " + TBL_UNIT;
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    UnitPojo unitPojo = new UnitPojo();
                    unitPojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_ID)));
                    unitPojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_NAME)));
                    unitPojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USE_ID)));
                    unitPojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USE_NAME)));
                    unitPojo.setUsed_unit(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_FORMULA)));
                    unitPojo.setPurchased_unit_display_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_SORT)));
                    unitPojo.setUsed_unit_display_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USE_SORT)));
                    dishList.add(unitPojo);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException ex) {
        }
        db.close();
        return dishList;
    }


    /**
     * Delete All Content in Offline Database
     */
    public void deleteall() {
        // Removes every row but keeps the table, so later addUnit calls work without recreating
        // it.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_UNIT, null, null);
        } catch (SQLiteException ex) {
        }
        db.close();
    }
}
