/*
 * Stores staff records in the tblwaiter table of the same "Dbrestaurant" SQLite file that DBUnit
 * uses: ids, login and full names, role, payment and display flags, colour, speciality and
 * employee code. The constructor makes sure the table exists, and each method then opens a
 * writable connection, does one insert, query or delete, and closes it. Reads split staff by role
 * using RoleHelper's role texts. getWaiterList leaves out service providers and salesmen, while
 * getSPs and getSalesmanList return only those roles. The two delete methods clear either everyone
 * except salesmen or only salesmen, so salesmen can be reloaded separately from the rest.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.Waiter;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Handler Class
 */
public class DBWaiter extends SQLiteOpenHelper {
    // Table name
    public static final String TBL_WAITER = "tblwaiter";
    // Table Columns names
    public static final String KEY_ID = "id";
    /**
     * Stored as TEXT but read back with Integer.parseInt, so every row read by the list methods
     * needs a numeric wid.
     */
    public static final String KEY_WID = "wid";
    public static final String KEY_WNAME = "wnm";
    public static final String KEY_full_name = "fullname";
    public static final String KEY_EMPCODE = "emp_code";
    /**
     * kdk_show and allow_payment are matched by exact string equality in getWaiterList, so the
     * text written by addwaiting must be the same text callers pass there.
     */
    public static final String KEY_KDK = "kdk_show";
    public static final String KEY_ALLOW_PAY = "allow_payment";
    public static final String KEY_ROLE = "role";
    public static final String KEY_COLOR = "clr";
    /**
     * Filled from the Waiter speciality field and read back into it.
     */
    public static final String KEY_DESCRIPTION = "description";
    // Database Version
    private static final int DATABASE_VERSION = 50;
    // Logger Tag
    String TAG = DBWaiter.class.getSimpleName();

    /**
     * Constructor
     *
     * @param context
     */
    public DBWaiter(Context context) {
        // With empty onCreate and onUpgrade, this helper relies on the CREATE TABLE IF NOT EXISTS
        // below to add its table to the shared file, whether or not DBUnit created the file first.
        super(context, "Dbrestaurant", null, DATABASE_VERSION);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_TBL);
        db.close(); // Closing database connection
    }

    // Query for Create Table
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS " + TBL_WAITER + "("
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_WID + " TEXT, "
            + KEY_WNAME + " TEXT, "
            + KEY_ALLOW_PAY + " TEXT,"
            + KEY_COLOR + " TEXT,"
            + KEY_EMPCODE + " TEXT,"
            + KEY_ROLE + " TEXT,"
            + KEY_DESCRIPTION + " TEXT,"
            + KEY_KDK + " TEXT,"
            + KEY_full_name + " TEXT)";

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Adding waiter in database
     */
    public void addwaiting(Waiter waiter) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues wvalues = new ContentValues();
            wvalues.put(KEY_WID, waiter.getUser_id());
            wvalues.put(KEY_WNAME, waiter.getUser_name());
            wvalues.put(KEY_full_name, waiter.getFull_name());
            wvalues.put(KEY_KDK, waiter.getKdk_show());
            wvalues.put(KEY_ALLOW_PAY, waiter.getAllow_payment());
            wvalues.put(KEY_ROLE, waiter.getRole());
            wvalues.put(KEY_DESCRIPTION, waiter.getSpeciality());
            wvalues.put(KEY_COLOR, waiter.getColor_code());
            // A null code is left out of the insert, so the column takes NULL.
            if (waiter.getEmp_code() != null) {
                wvalues.put(KEY_EMPCODE, waiter.getEmp_code());
            }
            // Inserting Row
            db.insert(TBL_WAITER, null, wvalues);
        } catch (SQLiteException ex) {
        }
        db.close(); // Closing database connection
    }


    /**
     * Get waiter count
     */
    public int getCounts() {
        // Counts rows by running SELECT * and reading the cursor size, so rows of every role are
        // counted, salesmen included; the result is 0 if the database is not open or the query
        // fails.
        int counts = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT  * FROM " + TBL_WAITER;
        try {
            if (db != null && db.isOpen()) {
                Cursor cursor = db.rawQuery(countQuery, null);
                counts = cursor.getCount();
                cursor.close();
            }
        } catch (SQLiteException ex) {
        }
        db.close();
        return counts;
    }

    /**
     * Get waiter list, excluding service providers and salesmen
     */
    public List<Waiter> getWaiterList(String kdk, String payment_accept) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<Waiter> waiterList = new ArrayList<Waiter>();
        // Role texts are spliced into the SQL as quoted literals; rows whose role is NULL are
        // excluded as well, because NULL NOT IN (...) is not true in SQL.
        String notRole = " and role NOT IN ('" + RoleHelper.service_provider_role_txt + "','" + RoleHelper.sales_man_role_txt + "')";
        String selectQuery = "SELECT  * FROM " + TBL_WAITER + " where " + KEY_KDK + "=?" + notRole;
        String[] selectionArgs = new String[]{String.valueOf(kdk)};
        // With payment_accept set, a row must match both allow_payment and kdk_show; with null,
        // only kdk_show is checked. Example: ("1", null) binds ["1"], and ("1", "0") binds ["0",
        // "1"] in placeholder order.
        if (payment_accept != null) {
            selectQuery = "SELECT  * FROM " + TBL_WAITER + " where " + KEY_ALLOW_PAY
                    + "=? and " + KEY_KDK + "=?" + notRole;
            selectionArgs = new String[]{payment_accept, String.valueOf(kdk)};
        }
        try {
            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    Waiter waiter = new Waiter();
                    // A null or non-numeric wid makes Integer.parseInt throw
                    // NumberFormatException, which the SQLiteException handler below does not
                    // catch.
                    waiter.setUser_id(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WID))));
                    waiter.setUser_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WNAME)));
                    waiter.setFull_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_full_name)));
                    waiter.setKdk_show(cursor.getString(cursor.getColumnIndexOrThrow(KEY_KDK)));
                    waiter.setAllow_payment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_PAY)));
                    waiter.setRole(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROLE)));
                    waiter.setSpeciality(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION)));
                    waiter.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COLOR)));
                    waiterList.add(waiter);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ex) {
            // Unlike the other readers here, a query failure is logged, the connection is closed,
            // and the exception is rethrown to the caller.
            Log.e(TAG, "Reading waiter list failed", ex);
            db.close();
            throw ex;
        }

        db.close();
        return waiterList;
    }

    /**
     * Get service provider list
     */
    public List<Waiter> getSPs() {
        // Returns only rows whose role equals the service-provider text, filling the same fields
        // as getWaiterList; emp_code is not read.
        SQLiteDatabase db = this.getWritableDatabase();
        List<Waiter> waiterList = new ArrayList<Waiter>();
        String onlySP = " where " + KEY_ROLE + "='" + RoleHelper.service_provider_role_txt + "'";
        String selectQuery = "SELECT  * FROM " + TBL_WAITER + onlySP;
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Waiter waiter = new Waiter();
                    waiter.setUser_id(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WID))));
                    waiter.setUser_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WNAME)));
                    waiter.setFull_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_full_name)));
                    waiter.setKdk_show(cursor.getString(cursor.getColumnIndexOrThrow(KEY_KDK)));
                    waiter.setAllow_payment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_PAY)));
                    waiter.setRole(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROLE)));
                    waiter.setSpeciality(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION)));
                    waiter.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COLOR)));
                    waiterList.add(waiter);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ex) {
        }

        db.close();
        return waiterList;
    }

    /**
     * Get Sales man list
     */
    public List<Waiter> getSalesmanList() {
        // For salesmen only the id, user name, full name and employee code are filled; the other
        // Waiter fields keep whatever a new Waiter holds.
        SQLiteDatabase db = this.getWritableDatabase();
        List<Waiter> waiterList = new ArrayList<Waiter>();
        String onlySP = " where " + KEY_ROLE + "='" + RoleHelper.sales_man_role_txt + "'";
        String selectQuery = "SELECT  * FROM " + TBL_WAITER + onlySP;
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Waiter waiter = new Waiter();
                    waiter.setUser_id(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WID))));
                    waiter.setUser_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WNAME)));
                    waiter.setFull_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_full_name)));
                    waiter.setEmp_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMPCODE)));
                    waiterList.add(waiter);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ex) {
        }

        db.close();
        return waiterList;
    }

    /**
     * Delete all content except salesmen
     */
    public void deleteall() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Rows with a NULL role do not satisfy !=, so they are kept along with salesmen.
            String where = " WHERE " + KEY_ROLE + "!='" + RoleHelper.sales_man_role_txt + "'";
            db.execSQL("DELETE FROM " + TBL_WAITER + where);
        } catch (SQLiteException ex) {
        }
        db.close();
    }

    /**
     * Delete all salesmen
     */
    public void deleteSalesman() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // SQLite treats == as equality, so this removes the same rows that getSalesmanList
            // returns.
            String where = " WHERE " + KEY_ROLE + "=='" + RoleHelper.sales_man_role_txt + "'";
            db.execSQL("DELETE FROM " + TBL_WAITER + where);
        } catch (SQLiteException ex) {
        }
        db.close();
    }
}
