/*
 * Stores time groups in the shared "Dbrestaurant" file, keyed by the caller's own id, and reads
 * one back by that id. Each row holds a name, description, start and end times, an all-day flag
 * and a days value, all as text. Each method opens the writable database, runs one statement and
 * closes it. The constructor creates the table and must run first.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.TimeGroupPojo;

public class DBTimeGroup extends SQLiteOpenHelper {

    public static final String TBL="tbltimegroup";
    public static final String KEY_ID="id";
    public static final String KEY_NAME="name";
    public static final String KEY_DESCRIPTION="description";
    public static final String KEY_START_TIME="start_time";
    public static final String KEY_END_TIME="end_time";
    public static final String KEY_ALL_DAY="all_day";
    public static final String KEY_DAYS="days";
    /**
     * id is declared AUTOINCREMENT, but addTmGroup always supplies it, so stored ids are the
     * caller's ids.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_NAME + " TEXT, " +
            KEY_DESCRIPTION + " TEXT, " +
            KEY_START_TIME + " TEXT, " +
            KEY_END_TIME + " TEXT, " +
            KEY_ALL_DAY + " TEXT, " +
            KEY_DAYS + " TEXT" +
            ")";
    String TAG = "DBTimeGroup";

    public DBTimeGroup(Context context) {
        // onCreate is empty and SQLite runs it only when the file is first made, so the table is
        // created here each time; IF NOT EXISTS makes repeats harmless.
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_TABLE);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addTmGroup(TimeGroupPojo pojo) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // Inserting an id that is already present breaks the primary key. insert reports that
            // by returning -1, which is not checked, so the earlier row stays and the new one is
            // dropped.
            values.put(KEY_ID, pojo.getId());
            values.put(KEY_NAME, pojo.getName());
            values.put(KEY_DESCRIPTION, pojo.getDescription());
            values.put(KEY_START_TIME, pojo.getStart_time());
            values.put(KEY_END_TIME, pojo.getEnd_time());
            values.put(KEY_ALL_DAY, pojo.getOccurrence_all_day());
            values.put(KEY_DAYS, pojo.getOccurrence_days());
            database.insert(TBL, null, values);
        } catch (SQLiteException e) {

        }
        database.close();
    }

    /**
     * Returns null when no row has the id or a SQLiteException is caught. The id is an int, so
     * concatenating it into the SQL adds only digits and an optional minus sign.
     */
    public TimeGroupPojo getTmGroup(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        TimeGroupPojo pojo=null;
        String query = "SELECT  * FROM " + TBL + " where " + KEY_ID + "=" + id;

        try {

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    pojo = new TimeGroupPojo();
                    // id is read back with getInt, and the other six columns are read as strings.
                    pojo.setId(cursor.getInt(cursor
                            .getColumnIndexOrThrow(KEY_ID)));
                    pojo.setName(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_NAME)));
                    pojo.setDescription(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DESCRIPTION)));
                    pojo.setStart_time(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_START_TIME)));
                    pojo.setEnd_time(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_END_TIME)));
                    pojo.setOccurrence_days(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DAYS)));
                    pojo.setOccurrence_all_day(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_ALL_DAY)));


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return pojo;
    }

    /**
     * Removes every time group but keeps the table; getTmGroup then returns null for any id.
     */
    public void deleteall() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL, null, null);
        } catch (SQLiteException e) {

        }
        db.close();
    }
}
