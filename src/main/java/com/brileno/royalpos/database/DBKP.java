/*
 * Stores kitchen print data per order in the tblkitchenprint table of the shared Dbrestaurant
 * database. addData stores each print with is_upload set to 'no' and created_at filled in by
 * SQLite. getCount tells how many prints an order number has, and getList returns every stored
 * print, newest first. Each call opens and closes its own connection.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.model.KOPojo;

import java.util.ArrayList;

public class DBKP extends SQLiteOpenHelper {
    public static final String TBL_KPD = "tblkitchenprint";
    public static final String KEY_ID = "id";
    public static final String KEY_order_no = "order_no";
    public static final String KEY_time = "order_time";
    public static final String KEY_data = "print_data";
    public static final String KEY_is_upload = "is_upload";
    public static final String KEY_created_at = "created_at";
    /**
     * created_at defaults to CURRENT_TIMESTAMP, which SQLite writes in UTC. id is assigned by
     * SQLite, because addData never sets it.
     */
    public static final String CREATE_KPD = "CREATE TABLE IF NOT EXISTS "
            + TBL_KPD + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_order_no + " TEXT, " + KEY_time + " TEXT, "+ KEY_data + " TEXT,"
            +KEY_is_upload+" TEXT,"+KEY_created_at+ " DATETIME DEFAULT CURRENT_TIMESTAMP" + " )";
    String TAG = "DBKP";

    /**
     * Creates the table with IF NOT EXISTS on each construction, since onCreate is empty and the
     * database file is shared.
     */
    public DBKP(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_KPD);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each call adds a new row, so storing the same order twice gives two rows and raises getCount
     * for that order number.
     */
    public void addData(String no,String time,String data) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {


            ContentValues values = new ContentValues();
            values.put(KEY_order_no,no);
            values.put(KEY_time,time);
            values.put(KEY_data,data);
            values.put(KEY_is_upload,"no");
            // Inserting Row
            db.insert(TBL_KPD, null, values);

        } catch (SQLiteException e) {
            // Only this insert logs its SQLiteException; the other methods swallow theirs.
            Log.d(TAG,"error:"+e.getMessage());
        }
        db.close();
    }

    /**
     * Counts rows whose order_no equals no, which is passed as a bound argument. 0 means nothing
     * has been stored for that order.
     */
    public int getCount(String no) {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT  * FROM " + TBL_KPD+" where "+KEY_order_no+"=?";
        int a=0;
        try {
            Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(no)});
            a = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return a;
    }

    public ArrayList<KOPojo> getList() {

        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<KOPojo> pendingOrders = new ArrayList<>();
        // Sorting by id descending puts the latest print first, because SQLite normally gives each
        // new row a larger id than any existing one.
        String selectQuery = "SELECT  * FROM " + TBL_KPD + " order by "+KEY_ID+" desc";
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    KOPojo koPojo = new KOPojo();

                    koPojo.setData(cursor.getString(cursor.getColumnIndexOrThrow(KEY_data)));
                    koPojo.setOrder_time(cursor.getString(cursor.getColumnIndexOrThrow(KEY_time)));
                    koPojo.setToken(cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_no)));
                    // The integer id is turned into text for the pojo; is_upload and created_at
                    // are not read.
                    koPojo.setId(""+cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)));
                    pendingOrders.add(koPojo);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();

        return pendingOrders;


    }


}
