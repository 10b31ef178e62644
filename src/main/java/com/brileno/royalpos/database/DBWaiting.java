/*
 * Stores a customer waiting list in the SQLite table tblwaiting, inside the database file
 * Dbrestaurant. The constructor creates the table. addwaiting inserts customers as new,
 * updateStatus and updateCancelStatus move rows to other statuses, getWaitinglist reads the rows
 * still new, waitingHistory reads today's rows of any status, and deleteall empties the table.
 * Each method opens its own handle, closes it before returning and swallows SQLiteException, so a
 * failed call changes nothing or returns what was read so far.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.CustomerPojo;

import java.util.ArrayList;
import java.util.List;

public class DBWaiting extends SQLiteOpenHelper {

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_EMAIl = "email";
    public static final String KEY_NO_PERSON = "no_person";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TIME = "add_time";

    public static final String TBL_WAITING = "tblwaiting";
    String TAG = "DBWaiting";

    /**
     * id is INTEGER PRIMARY KEY, so SQLite fills it from the rowid when addwaiting leaves it out;
     * every other column, no_person and add_time included, is stored as text.
     */
    public static final String CREATE_WAITING = "CREATE TABLE IF NOT EXISTS "
            + TBL_WAITING + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_NAME + " TEXT, " + KEY_PHONE + " TEXT, " + KEY_ADDRESS + " TEXT, "
            + KEY_NO_PERSON + " TEXT, " + KEY_STATUS + " TEXT, "
            + KEY_TIME + " TEXT, " + KEY_EMAIl + " TEXT )";

    /**
     * onCreate is empty and only runs when the database file is first created, so the table is
     * made here with IF NOT EXISTS; that makes repeated construction harmless and still adds the
     * table to a Dbrestaurant file that already exists at version 50.
     */
    public DBWaiting(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_WAITING);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addwaiting(CustomerPojo customer) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, customer.getName());
            values.put(KEY_PHONE, customer.getPhone_no());
            values.put(KEY_EMAIl, customer.getEmail());
            values.put(KEY_ADDRESS, customer.getAddress());
            values.put(KEY_NO_PERSON, customer.getNo_person());
            // The status is set to new whatever the customer object holds, which is what puts the
            // row into getWaitinglist.
            values.put(KEY_STATUS, "new");
            values.put(KEY_TIME, customer.getCreated_at());
            db.insert(TBL_WAITING, null, values);
        } catch (SQLiteException ignore) {
        }
        db.close();
    }

    public void updateStatus(String id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_STATUS, status);
            // The id is bound as a parameter; an id that matches no row updates nothing and raises
            // no error.
            db.update(TBL_WAITING, values, KEY_ID + "=?", new String[]{id});
        } catch (SQLiteException ignore) {
        }
        db.close();
    }

    public void updateCancelStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_STATUS, "cancel");
            // Marks every row still new as cancel in one statement, so getWaitinglist returns an
            // empty list afterwards; SQLite accepts == as equality.
            db.update(TBL_WAITING, values, KEY_STATUS + "==" + "'new'", null);
        } catch (SQLiteException ignore) {
        }
        db.close();
    }

    public List<CustomerPojo> getWaitinglist() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<CustomerPojo> category = new ArrayList<>();
        try {
            // Only rows whose status is new are read, so rows moved on by updateStatus or
            // updateCancelStatus drop out of this list.
            String selectQuery = "SELECT  * FROM tblwaiting where status='new'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CustomerPojo table = new CustomerPojo();
                    table.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    table.setPhone_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
                    table.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIl)));
                    table.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDRESS)));
                    table.setNo_person(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NO_PERSON)));
                    table.setCreated_at(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME)));
                    // The integer id is read back as text, so 7 becomes "7", the form updateStatus
                    // takes for its id argument.
                    table.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    table.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
                    category.add(table);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ignore) {
        }
        db.close();
        return category;
    }

    public List<CustomerPojo> waitingHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<CustomerPojo> category = new ArrayList<>();
        try {
            // date() has to parse add_time, so it must be text SQLite understands, such as
            // YYYY-MM-DD HH:MM:SS; text it cannot parse yields NULL and never matches. date('now')
            // is the current UTC date, so the day turns over at UTC midnight.
            String selectQuery = "SELECT  * FROM tblwaiting where date(add_time) =date('now')";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CustomerPojo table = new CustomerPojo();
                    table.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    table.setPhone_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
                    table.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIl)));
                    table.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDRESS)));
                    table.setNo_person(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NO_PERSON)));
                    table.setCreated_at(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME)));
                    table.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    table.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
                    category.add(table);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ignore) {
        }
        db.close();
        return category;
    }

    public void deleteall() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause deletes every row; because the id has no AUTOINCREMENT, SQLite
            // takes the largest remaining rowid plus one, so the next insert gets id 1 again.
            db.delete(TBL_WAITING, null, null);
        } catch (SQLiteException ignore) {

        }
        db.close();
    }
}
