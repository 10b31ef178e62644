/*
 * Keeps a local list of cuisine groups, each with a group id, a name and a category id. addGroup
 * inserts one row, getCount counts the rows and deleteall empties the table. groupList returns the
 * stored groups with a made-up "all" entry in front, using the kept Context for its label. The
 * table lives in the shared "Dbrestaurant" file and is created in the constructor, not in
 * onCreate.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.CuisineGroupPojo;

import java.util.ArrayList;
import java.util.List;

public class DBCuisineGroup extends SQLiteOpenHelper {
    public static final String TBL_GROUP = "tblcusinesgroup";
    public static final String KEY_ID = "id";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_GROUP_NAME = "group_name";
    public static final String KEY_CAT_ID = "cat_id";

    /**
     * AUTOINCREMENT means row ids are never reused, even after deleteall. This differs from the
     * combo table, whose ids restart from 1.
     */
    static final String CREATE_MODI = "CREATE TABLE IF NOT EXISTS " + TBL_GROUP + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_GROUP_ID + " TEXT, "
            + KEY_GROUP_NAME + " TEXT, "
            + KEY_CAT_ID + " TEXT)";
    /**
     * Kept only to read the localised R.string.txt_all label in groupList.
     */
    Context context;

    /**
     * onCreate runs only when the shared file is first created, so the table is created here to
     * make sure it exists.
     */
    public DBCuisineGroup(Context context) {
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(CREATE_MODI);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addGroup(CuisineGroupPojo pojo) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(DBCuisineGroup.KEY_GROUP_ID, pojo.getId());
            values.put(DBCuisineGroup.KEY_GROUP_NAME, pojo.getName());
            values.put(DBCuisineGroup.KEY_CAT_ID, pojo.getCategoryId());
            db.insert(DBCuisineGroup.TBL_GROUP, null, values);

        } catch (SQLiteException ignored) {

        }
        db.close();
    }

    /**
     * Counts by fetching every row and reading the cursor's count. Returns 0 when the query fails
     * or the database is not open.
     */
    public int getCount() {
        int c = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            try {
                if (database.isOpen()) {
                    Cursor cursor = database.rawQuery("SELECT  * FROM " + TBL_GROUP, null);
                    c = cursor.getCount();
                    cursor.close();
                }
            } catch (SQLiteException ignored) {

            }
        }

        database.close();

        return c;
    }

    /**
     * Returns the groups in table order, or an empty list on a SQLite error.
     */
    public List<CuisineGroupPojo> groupList() {
        List<CuisineGroupPojo> grpList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT  * FROM " + TBL_GROUP;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // The "all" entry (id "0", empty category) is added only after moveToFirst
                // succeeds. An empty table therefore gives an empty list, not a list holding just
                // "all"; three stored groups give four entries, with "0" first.
                grpList.add(new CuisineGroupPojo("0", context.getString(R.string.txt_all), ""));
                do {
                    CuisineGroupPojo itemPojo = new CuisineGroupPojo();
                    itemPojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GROUP_ID)));
                    itemPojo.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GROUP_NAME)));
                    itemPojo.setCategoryId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CAT_ID)));
                    grpList.add(itemPojo);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException ignored) {

        }
        db.close();
        return grpList;
    }

    /**
     * A null where clause deletes all groups.
     */
    public void deleteall() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(DBCuisineGroup.TBL_GROUP, null, null);
        } catch (SQLiteException ignored) {

        }
        db.close();
    }



}
