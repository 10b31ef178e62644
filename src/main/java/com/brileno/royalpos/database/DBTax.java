/*
 * Stores tax rates in the shared "Dbrestaurant" file, each with a tax id, name, rate value and
 * amount, all as text. It also looks up the IGST row with a given numeric rate. checkTax and
 * deleteAll rethrow SQLiteException and close in finally blocks, while addTax ignores the
 * exception. The constructor creates the table and must run first.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.PreferencePojo;

public class DBTax extends SQLiteOpenHelper {
    public static final String KEY_ID = "id";
    public static final String KEY_TAX_ID = "tax_id";
    public static final String KEY_TAX_NAME = "tax_name";
    public static final String KEY_VALUE = "tax_value";
    public static final String KEY_AMT = "tax_amount";
    public static final String TBL_TAX = "tbltax";
    /**
     * tax_amount comes before tax_value here, but addTax and checkTax address columns by name, so
     * the order does not affect them.
     */
    public static final String CREATE_TAX = "CREATE TABLE IF NOT EXISTS " + TBL_TAX + "("
            + KEY_ID + " INTEGER PRIMARY KEY, " +
            KEY_TAX_ID + " TEXT, " +
            KEY_TAX_NAME + " TEXT, " +
            KEY_AMT + " TEXT," +
            KEY_VALUE + " TEXT" +
            ")";
    String TAG = "DBTax";

    public DBTax(Context context) {
        super(context, "Dbrestaurant", null, 50);

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_TAX);
        db.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addTax(PreferencePojo map) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TAX_ID, map.getId());
            values.put(KEY_TAX_NAME, map.getText());
            values.put(KEY_VALUE, map.getValue());
            values.put(KEY_AMT, map.getTax_amount());
            database.insert(TBL_TAX, null, values);
        } catch (SQLiteException e) {

        }
        database.close();
    }

    /**
     * value is parsed with Double.parseDouble, so a non-numeric string throws
     * NumberFormatException and a null one throws NullPointerException.
     */
    public PreferencePojo checkTax(String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        PreferencePojo pojo=null;
        // Both sides compare as numbers: "18" parses to 18.0 and the stored text is cast to
        // double, so rows holding "18" or "18.00" match. Only rows whose name is IGST, in any
        // letter case, qualify.
        String query = "SELECT  * FROM " + TBL_TAX + " WHERE CAST(" + KEY_VALUE + " as double) ='" + Double.parseDouble(value) + "' and LOWER(" + KEY_TAX_NAME + ")=LOWER('IGST')";

        Cursor cursor = null;
        try {

            // Returns null when no row matches; with several matches each one overwrites pojo, so
            // the last one read is returned.
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    pojo = new PreferencePojo();
                    pojo.setId(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_TAX_ID)));
                    pojo.setText(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_TAX_NAME)));
                    pojo.setTax_amount(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_AMT)));
                    pojo.setValue(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_VALUE)));


                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return pojo;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_TAX, null, null);
        } catch (SQLiteException e) {
            throw e;
        } finally {
            db.close();
        }
    }

}
