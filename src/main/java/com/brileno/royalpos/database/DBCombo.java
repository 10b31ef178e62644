/*
 * Stores the parts of each combo dish: every row links a component item id, its name and a
 * quantity string to a dish id. addcombo inserts one row per call. getcombo and getcomboArray read
 * back every row for one dish, the first as model objects and the second as JSON objects with the
 * keys item_id, item_name, qty and dish_id. deleteAllPre clears the whole table. The table lives
 * in the shared "Dbrestaurant" file, and every method opens the writable database, does its work
 * and closes it again.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.ComboModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBCombo extends SQLiteOpenHelper {

    String TAG = DBCombo.class.getSimpleName();
    public static final String TBL_PRE = "tblcombo";
    public static final String KEY_ID = "id";
    public static final String KEY_COMBO_ID = "combo_id";
    public static final String KEY_COMBO_NAME = "combo_name";
    public static final String KEY_PRE_QTY = "combo_qty";
    public static final String KEY_DISH_ID = "dish_id";

    /**
     * KEY_ID is an INTEGER PRIMARY KEY, so SQLite fills it with the rowid when inserts leave it
     * out. No column is unique, so adding the same component to the same dish twice stores two
     * rows. The quantity is kept as TEXT.
     */
    public static final String CREATE_PRE = "CREATE TABLE IF NOT EXISTS " + TBL_PRE + "("
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_COMBO_ID + " TEXT, "
            + KEY_COMBO_NAME + " TEXT, "
            + KEY_PRE_QTY + " TEXT,"
            + KEY_DISH_ID + " TEXT)";

    /**
     * SQLiteOpenHelper calls onCreate only when the database file is first made, and several
     * helpers share this file. Each constructor therefore runs its own CREATE TABLE IF NOT EXISTS,
     * so this table exists whichever helper opened the file first.
     */
    public DBCombo(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(CREATE_PRE);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Left empty, so a version change keeps existing rows and does not alter this table's schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * The dish id comes from the parameter, not from the model. SQLiteDatabase.insert reports a
     * failure by returning -1, which is not checked here, so a failed add goes unnoticed by the
     * caller.
     */
    public void addcombo(ComboModel pojo, String dish_id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_COMBO_ID, pojo.getItem_id());
            values.put(KEY_COMBO_NAME, pojo.getItem_name());
            values.put(KEY_PRE_QTY, pojo.getQty());
            values.put(KEY_DISH_ID, dish_id);

            db.insert(TBL_PRE, null, values);
        } catch (SQLiteException ignored) {

        }
        db.close();
    }

    /**
     * Matches dish_id exactly and returns an empty list when nothing matches or a SQLite error
     * occurs. String.valueOf(null) yields the text "null", so a null argument matches only rows
     * whose dish_id holds that text.
     */
    public List<ComboModel> getcombo(String dish_id) {
        SQLiteDatabase db = getWritableDatabase();
        List<ComboModel> contactList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TBL_PRE + " WHERE " + KEY_DISH_ID + " =?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dish_id)});
            // moveToFirst returns false on an empty result, so no model is built.
            if (cursor.moveToFirst()) {
                do {
                    ComboModel pojo = new ComboModel();
                    pojo.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMBO_ID)));
                    pojo.setItem_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMBO_NAME)));
                    pojo.setQty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_QTY)));
                    pojo.setDishid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISH_ID)));

                    contactList.add(pojo);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (SQLiteException ignored) {

        }
        db.close();
        return contactList;
    }

    /**
     * Runs the same query as getcombo but builds JSON. If a JSONException occurs partway through,
     * the loop stops and the objects added so far are returned.
     */
    public JSONArray getcomboArray(String dish_id) {


        SQLiteDatabase db = getWritableDatabase();
        JSONArray contactList=new JSONArray();

        String selectQuery = "SELECT  * FROM " + TBL_PRE + " WHERE " + KEY_DISH_ID + " =?";

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dish_id)});
            if (cursor.moveToFirst()) {
                do {
                    JSONObject obj=new JSONObject();

                    // With org.json, putting a null value removes the key, so a NULL column leaves
                    // that key out of the object instead of writing null.
                    obj.put("item_id",cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMBO_ID)));

                    obj.put("item_name",cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMBO_NAME)));

                    obj.put("qty",cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_QTY)));

                    obj.put("dish_id",cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISH_ID)));


                    contactList.put(obj);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (JSONException ignored) {

        } catch (SQLiteException ignored) {

        }
        db.close();
        return contactList;
    }

    /**
     * A delete with a null where clause removes every row. Because the key has no AUTOINCREMENT,
     * ids start again from 1 after the table is emptied.
     */
    public void deleteAllPre() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TBL_PRE, null, null);
        } catch (SQLiteException ignored) {

        }
        db.close();
    }




}
