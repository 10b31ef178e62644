/*
 * Keeps a local list of sections, each an external section id and a name, in the shared
 * "Dbrestaurant" file, with add, list-all and clear. Each call opens the writable database, runs
 * one statement and closes it. The constructor creates the table and must run before the other
 * methods.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.SectionPojo;

import java.util.ArrayList;
import java.util.List;

public class DBSection extends SQLiteOpenHelper {

    public static final String KEY_ID = "id";
    public static final String KEY_SEC_ID = "section_id";
    public static final String KEY_SEC_NAME = "section_name";
    public static final String TBL_SECTION = "tblsection";
    /**
     * The local id is AUTOINCREMENT and separate from section_id, so adding the same section twice
     * stores two rows.
     */
    public static final String CREATE_SEC = "CREATE TABLE IF NOT EXISTS " + TBL_SECTION + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_SEC_ID + " TEXT, " +
            KEY_SEC_NAME + " TEXT" +
            ")";
    String TAG = "DBCombo";

    public DBSection(Context context) {
        // The table is made here rather than in the empty onCreate, which SQLite runs only when
        // the file is first created, so the table also appears in an existing file.
        super(context, "Dbrestaurant", null, 50);

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_SEC);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addSection(SectionPojo sectionPojo) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SEC_ID, sectionPojo.getId());
            values.put(KEY_SEC_NAME, sectionPojo.getName());
            database.insert(TBL_SECTION, null, values);
        } catch (SQLiteException e) {

        }
        database.close();
    }

    /**
     * Rebuilds SectionPojo objects from section_id and section_name only; the local id is not
     * read. There is no ORDER BY, so the order is whatever SQLite returns. An empty table or a
     * caught SQLiteException gives an empty list.
     */
    public List<SectionPojo> getSections() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<SectionPojo> list = new ArrayList<>();
        try {

            String query = "SELECT  * FROM " + TBL_SECTION;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    SectionPojo pojo = new SectionPojo();
                    pojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SEC_ID)));
                    pojo.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SEC_NAME)));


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
     * Clears every section row; the table itself stays.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_SECTION, null, null);
        } catch (SQLiteException e) {

        }

        db.close();
    }
}
