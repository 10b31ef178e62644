/*
 * Stores modifier categories linked to dishes in table tblmodifier of the shared "Dbrestaurant"
 * SQLite database and reads them back as Modifier_cat objects. onCreate and onUpgrade do nothing,
 * so the constructor creates the table itself, and an instance can be used right after
 * construction. Each method opens the database, runs one statement or query, swallows
 * SQLiteException and closes the database again. check guards addModi against duplicates: it
 * inserts only when the category and dish pair is not yet stored.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.Modifier_cat;

import java.util.ArrayList;
import java.util.List;

public class DBModifier extends SQLiteOpenHelper {
    String TAG = "DBModifier";
    public static final String TBL_MOD = "tblmodifier";

    public static final String KEY_ID = "id";
    public static final String KEY_CAT_ID = "cat_id";
    public static final String KEY_CAT_NAME = "cat_name";
    public static final String KEY_SEL = "modifier_selection";
    public static final String KEY_MIN_SEL = "min_selection";
    public static final String KEY_DISH_ID = "dish_id";

    /**
     * id is the SQLite rowid. cat_id and dish_id are stored as text and both selection counts as
     * integers.
     */
    public static final String CREATE_MODI = "CREATE TABLE IF NOT EXISTS " + TBL_MOD + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_CAT_ID + " TEXT, " + KEY_CAT_NAME + " TEXT, " + KEY_SEL + " INTEGER," + KEY_MIN_SEL + " INTEGER," + KEY_DISH_ID + " TEXT)";

    /**
     * The database name and version 50 match DBMultiKitchenOrder, so both helpers open the same
     * file. Creating the table here with IF NOT EXISTS makes it exist no matter which helper
     * opened the file first.
     */
    public DBModifier(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_MODI);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts one row for the category under dishID and returns the new row id. It returns -1 when
     * insert fails or an SQLiteException is caught. There is no duplicate test here; check does
     * that before calling this.
     */
    public long addModi(Modifier_cat dish, String dishID) {
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CAT_ID, dish.getCat_id());
            values.put(KEY_CAT_NAME, dish.getCat_name());
            values.put(KEY_SEL, dish.getModifier_selection());
            values.put(KEY_MIN_SEL, dish.getMin_selection());
            values.put(KEY_DISH_ID, dishID);
            i = db.insert(TBL_MOD, null, values);
        } catch (SQLiteException e) {

        }
        db.close();
        return i;
    }

    /**
     * Every matching row is read, but each one overwrites modifier_cat, so the last row of the
     * cursor wins. Returns null when catId matches nothing. dish_id is not copied into the result.
     */
    public Modifier_cat getModifierName(String catId) {
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_MOD + " WHERE " + KEY_CAT_ID + " =?";
        Modifier_cat modifier_cat = null;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(catId)});

            if (cursor.moveToFirst()) {
                do {
                    modifier_cat = new Modifier_cat();
                    modifier_cat.setCat_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CAT_ID)));
                    modifier_cat.setCat_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CAT_NAME)));
                    modifier_cat.setModifier_selection(cursor.getInt(cursor
                            .getColumnIndexOrThrow(KEY_SEL)));
                    modifier_cat.setMin_selection(cursor.getInt(cursor
                            .getColumnIndexOrThrow(KEY_MIN_SEL)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return modifier_cat;
    }

    /**
     * Returns one Modifier_cat per row stored for the dish, in cursor order. The list is empty
     * when nothing matches or the query throws SQLiteException.
     */
    public List<Modifier_cat> getModifierByDish(String dishId) {
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_MOD + " WHERE " + KEY_DISH_ID + " =?";
        List<Modifier_cat> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dishId)});

            if (cursor.moveToFirst()) {
                do {
                    Modifier_cat modifier_cat = new Modifier_cat();
                    modifier_cat.setCat_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CAT_ID)));
                    modifier_cat.setCat_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CAT_NAME)));
                    modifier_cat.setModifier_selection(cursor.getInt(cursor
                            .getColumnIndexOrThrow(KEY_SEL)));
                    modifier_cat.setMin_selection(cursor.getInt(cursor
                            .getColumnIndexOrThrow(KEY_MIN_SEL)));
                    list.add(modifier_cat);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return list;
    }


    /**
     * Empties the whole table for every dish, not just one.
     */
    public void deleteAllModi() {
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            db.delete(TBL_MOD, null, null);
        } catch (SQLiteException e) {

        }
        db.close();
    }
    /**
     * Inserts only when no row already has this cat_id and dishId. Example: with (cat "5", dish
     * "12") stored, check for cat 5 and "12" returns -1 and writes nothing, while cat 5 and "13"
     * returns the new row id.
     */
    public long check(Modifier_cat dish, String dishId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_MOD + " where " + KEY_CAT_ID + "=? and " + KEY_DISH_ID + "=?";
        long id = -1;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dish.getCat_id()), String.valueOf(dishId)});

            int count = cursor.getCount();
            cursor.close();
            if (count == 0) {
                // This handle is closed before addModi, which opens and closes its own.
                db.close();
                id = addModi(dish, dishId);
            }
        } catch (SQLiteException e) {

        }
        // The guard is needed because the insert path has already closed db above.
        if (db != null && db.isOpen())
            db.close();
        return id;
    }
}
