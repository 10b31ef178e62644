/*
 * Stores item comments, each an id and a text, in the tblitemcomment table of the shared
 * Dbrestaurant database. They are read back as a list, as a count, or as one comma-joined string
 * for a set of ids. Each method opens and closes its own connection. SQLiteExceptions are
 * swallowed, leaving 0, an empty list or an empty string.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brileno.royalpos.model.ItemCmtPojo;

import java.util.ArrayList;
import java.util.List;

public class DBItemComment extends SQLiteOpenHelper {

    public static final String TBL_CMT = "tblitemcomment";

    public static final String KEY_ID = "id";

    public static final String KEY_CMT = "comment";

    public static final String CREATE_CMT = "CREATE TABLE IF NOT EXISTS "
            + TBL_CMT + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_CMT + " TEXT)";

    String TAG = "DBItemComment";

    /**
     * Creates the table with IF NOT EXISTS on each construction, since onCreate is empty and the
     * database file is shared with other helpers.
     */
    public DBItemComment(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_CMT);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * The caller supplies the primary key. Inserting an id that already exists makes
     * SQLiteDatabase.insert fail and return -1 without throwing, so the earlier comment for that
     * id stays.
     */
    public void addCMT(ItemCmtPojo itemCmtPojo) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            ContentValues values = new ContentValues();
            values.put(KEY_ID, itemCmtPojo.getId());
            values.put(KEY_CMT, itemCmtPojo.getComment());
            // Inserting Row
            db.insert(TBL_CMT, null, values);

        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Counts rows by running a full select and reading the cursor's row count.
     */
    public int getCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT  * FROM " + TBL_CMT;
        int a = 0;
        if (db != null && db.isOpen()) {
            try {
                Cursor cursor = db.rawQuery(countQuery, null);
                a = cursor.getCount();
                cursor.close();
            } catch (SQLiteException e) {
            }
        }
        db.close();
        return a;
    }

    public List<ItemCmtPojo> getList() {

        SQLiteDatabase db = this.getWritableDatabase();

        List<ItemCmtPojo> tgList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_CMT;
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ItemCmtPojo contact = new ItemCmtPojo();
                    // id is an INTEGER column but is read back as a string, so 7 becomes '7'.
                    contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));

                    contact.setComment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMT)));

                    tgList.add(contact);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();


        return tgList;


    }

    /**
     * ids is placed verbatim inside IN (...), so it must already be a comma-separated list such as
     * '2,5'. The matching comments are joined with commas, so ids 2 and 5 could give 'No
     * onion,Extra cheese'. Ids with no row are simply absent from the result.
     */
    public String getComments(String ids) {

        SQLiteDatabase db = this.getWritableDatabase();

        List<String> tgList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_CMT + " where " + KEY_ID
                + " IN (" + ids + ")";
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    tgList.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMT)));

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();


        return TextUtils.join(",", tgList);


    }

    /**
     * Removes every comment row and keeps the table.
     */
    public void deleteall() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_CMT, null, null);
        } catch (SQLiteException e) {
        }
        db.close();
    }

}
