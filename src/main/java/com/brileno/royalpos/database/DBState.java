/*
 * Caches states as id and name pairs, carried in CountryPojo objects, in the shared "Dbrestaurant"
 * file. It also resolves a name from an id, or an id from a name. Every method opens the writable
 * database, runs one statement and closes it. The constructor creates the table and must be called
 * first.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.CountryPojo;

import java.util.ArrayList;
import java.util.List;

public class DBState extends SQLiteOpenHelper {

    public static final String KEY_ID = "id";
    public static final String KEY_STATE_ID = "state_id";
    public static final String KEY_NAME = "state_name";
    public static final String TBL_STATE = "tblstate";
    /**
     * state_id is plain text with no unique constraint, so the same state can be added more than
     * once; the lookups below then return the last matching row read.
     */
    public static final String CREATE_STATE = "CREATE TABLE IF NOT EXISTS " + TBL_STATE + "("
            + KEY_ID + " INTEGER PRIMARY KEY, " +
            KEY_STATE_ID + " TEXT, " +
            KEY_NAME + " TEXT" +
            ")";
    String TAG = "DBCombo";

    public DBState(Context context) {
        // onCreate is empty and runs only when the file is first made, so the table is created
        // here, with IF NOT EXISTS keeping repeat calls harmless.
        super(context, "Dbrestaurant", null, 50);

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_STATE);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addState(CountryPojo countryPojo) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_STATE_ID, countryPojo.getId());
            values.put(KEY_NAME, countryPojo.getName());
            database.insert(TBL_STATE, null, values);
        } catch (SQLiteException e) {

        }
        database.close();
    }

    /**
     * Returns the empty string when no row has that state_id or a SQLiteException is caught. With
     * several matches the loop keeps overwriting, so the last row read wins.
     */
    public String getStateName(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String name = "";
        String query = "SELECT  " + KEY_NAME + " FROM " + TBL_STATE + " where " + KEY_STATE_ID + "=?";
        try {
            // The id is passed as a bound argument, so quotes in it are not read as SQL.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME));


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return name;
    }

    /**
     * Returns all states as CountryPojo objects with no set order; an empty table or a caught
     * exception yields an empty list.
     */
    public List<CountryPojo> getState() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<CountryPojo> list = new ArrayList<>();
        try {

            String query = "SELECT  * FROM " + TBL_STATE;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    CountryPojo pojo = new CountryPojo();
                    pojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATE_ID)));
                    pojo.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));


                    list.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return list;
    }
    /**
     * Returns null rather than an empty string when nothing matches. The name comparison
     * lowercases both sides in SQL, so an argument "aB" matches a stored "Ab"; with several
     * matches the last one read is returned.
     */
    public String getStateId(String state_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM " + TBL_STATE + " where LOWER("+KEY_NAME+")=LOWER(?)";
        String id=null;
        try {

            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(state_name)});
            if (cursor.moveToFirst()) {
                do {
                    id=cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATE_ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return id;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_STATE, null, null);
        } catch (SQLiteException e) {

        }

        db.close();
    }
}
