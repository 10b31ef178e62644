/*
 * Stores queued orders as text rows in a table of the shared "Dbrestaurant" SQLite file, each with
 * a time string. It offers insert, update, a newest-first listing, and deletes by id, for all
 * rows, or by age. Each method opens the writable database, runs one statement and closes it
 * again, so calls keep no connection open between them. The constructor creates the table and must
 * run before any other call. deleteQueue relies on times being saved in the same "yyyy-MM-dd
 * HH:mm:ss" format it builds.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.model.QueuePojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DBQueue extends SQLiteOpenHelper {
    public static final String KEY_ID = "id";
    public static final String KEY_ORDER = "queuedata";
    public static final String KEY_TIME = "queuetime";
    public static final String TBL_QUEUE = "tblqueue";
    /**
     * The id column is an INTEGER PRIMARY KEY, so it aliases the rowid and SQLite assigns it on
     * insert when no id is given.
     */
    public static final String CREATE_QUEUE = "CREATE TABLE IF NOT EXISTS " + TBL_QUEUE + "("
            + KEY_ID + " INTEGER PRIMARY KEY, " +
            KEY_ORDER + " TEXT, " +
            KEY_TIME + " TEXT" +
            ")";
    String TAG = "DBQueue";

    public DBQueue(Context context) {
        // onCreate below is empty, and SQLite calls it only when the file is first made, so the
        // table is created here on every construction; IF NOT EXISTS makes repeat calls harmless.
        super(context, "Dbrestaurant", null, 50);

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_QUEUE);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id from insert, -1 when insert reports a failure, or 0 when a
     * SQLiteException is caught before id is assigned.
     */
    public long addOrder(String data, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        long id = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER, data);
            values.put(KEY_TIME, date);
            id = database.insert(TBL_QUEUE, null, values);
        } catch (SQLiteException e) {

        }
        database.close();
        return id;
    }

    /**
     * Overwrites both the data and the time of the row whose id matches; an id with no matching
     * row changes nothing.
     */
    public void updateStatus(String id, String data, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER, data);
            values.put(KEY_TIME, date);
            database.update(TBL_QUEUE, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {

        }
        database.close();
    }

    /**
     * Returns every queued row with the highest id first, reading all three columns as strings; an
     * empty table gives an empty list, and a SQLiteException is logged and also gives whatever was
     * read so far.
     */
    public ArrayList<QueuePojo> getOrders() {
        ArrayList<QueuePojo> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (db != null && db.isOpen()) {

                String query = "SELECT  * FROM " + TBL_QUEUE + " order by " + KEY_ID + " desc";
                Cursor cursor = db.rawQuery(query, null);
                list.clear();
                if (cursor.moveToFirst()) {
                    do {
                        QueuePojo maindata = new QueuePojo();
                        maindata.setId(cursor.getString(cursor
                                .getColumnIndexOrThrow(KEY_ID)));
                        maindata.setQ_data(cursor.getString(cursor
                                .getColumnIndexOrThrow(KEY_ORDER)));
                        maindata.setQ_time(cursor.getString(cursor
                                .getColumnIndexOrThrow(KEY_TIME)));
                        list.add(maindata);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "sqlite error:"+e.getMessage());
        }
        db.close();
        return list;
    }

    public void deleteAll() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TBL_QUEUE, null, null);
            db.close();
        } catch (SQLiteException e) {

        }


    }
    public void deleteById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_QUEUE, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    public void deleteQueue() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR rolls back across midnight, so at 03:30 the cutoff is 22:30 on the
            // previous day.
            calendar.add(Calendar.HOUR, -5);
           // The delete compares text, which matches time order only because this format runs from
           // year down to second with zero padding.
           String currentDate= simpleDateFormat.format(calendar.getTime());
            // removes queue entries older than five hours
            String query = "delete  FROM "+TBL_QUEUE+" where "+KEY_TIME+"<='"+currentDate+"'";
            if (db != null && db.isOpen()) {
                // moving the cursor executes the statement
                Cursor cursor = db.rawQuery(query, null);
                cursor.moveToFirst();
                cursor.close();
            }
        } catch (SQLiteException e) {
        }
        db.close();


    }

}
