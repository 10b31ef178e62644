/*
 * Caches custom field definitions: who a field belongs to, its name and type, whether it is
 * required, its default, its value, and its choices. addField turns the option list into a JSON
 * array string and inserts it with the caller's id. getList reads every row and parses that string
 * back into option objects. getCount and deleteall count and clear the table, which shares the
 * "Dbrestaurant" file with the other helpers.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.FieldPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBCustFields extends SQLiteOpenHelper {
    String TAG = DBCustFields.class.getSimpleName();
    public static final String TBL = "tblcustfields";
    public static final String KEY_ID = "id";
    public static final String fieldBelongsTo = "field_belongs_to";
    public static final String fieldName = "field_name";
    public static final String fieldType = "field_type";
    public static final String optionsData = "options_data";
    public static final String isRequired = "is_required";
    public static final String defaultValue = "default_value";
    public static final String value = "value";

    /**
     * The id comes from the caller instead of being generated. Inserting an id that is already
     * stored breaks the primary key, and insert then returns -1, so the first definition stays.
     */
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS " + TBL + "("
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + fieldBelongsTo + " TEXT,"
            + fieldName + " TEXT,"
            + isRequired + " TEXT,"
            + fieldType + " TEXT,"
            + optionsData + " TEXT,"
            + defaultValue + " TEXT,"
            + value + " TEXT)";

    /**
     * onCreate runs only when the shared file is first created, so this table is created here each
     * time the helper is built.
     */
    public DBCustFields(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(CREATE_TBL);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds the options string first, then inserts the row. A JSONException while building the
     * options skips the insert, so the field is not stored at all.
     */
    public void addField(FieldPojo pojo) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Stays empty when there are no options. getList treats an empty string as "no
            // options", so an empty list and a null list are stored the same way.
            String data = "";
            if (pojo.getOptions_data() != null && !pojo.getOptions_data().isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (FieldPojo.OptionPojo optionPojo : pojo.getOptions_data()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("optionTxt", optionPojo.getOption_text());
                    jsonArray.put(jsonObject);
                }
                // Appending the array uses its compact JSON text. For example, options "A" and "B"
                // become [{"optionTxt":"A"},{"optionTxt":"B"}].
                data += jsonArray;
            }
            ContentValues values = new ContentValues();
            values.put(KEY_ID, pojo.getId());
            values.put(fieldBelongsTo, pojo.getField_belongs_to());
            values.put(fieldName, pojo.getField_name());
            values.put(fieldType, pojo.getField_type());
            // Stored in a TEXT column but read back in getList with getInt, so a stored "1" comes
            // back as 1.
            values.put(isRequired, pojo.getIs_required());
            values.put(defaultValue, pojo.getDefault_value());
            values.put(value, pojo.getValue());
            values.put(optionsData, data);
            db.insert(TBL, null, values);
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
    }

    /**
     * Fetches every row to count them, and returns 0 on error or when the database is not open.
     */
    public int getCount() {
        int c = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            try {
                if (database.isOpen()) {
                    Cursor cursor = database.rawQuery("SELECT  * FROM " + TBL, null);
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
     * Builds one FieldPojo per row, each with its own option list. A JSON or SQLite error ends the
     * loop, and the fields collected before it are still returned.
     */
    public List<FieldPojo> getList() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<FieldPojo> fieldList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TBL;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    FieldPojo fieldPojo = new FieldPojo();
                    List<FieldPojo.OptionPojo> list = new ArrayList<>();
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(optionsData));
                    // A non-empty string is parsed as a JSON array, and each "optionTxt" becomes
                    // one option, in array order.
                    if (!data.isEmpty()) {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            FieldPojo.OptionPojo optionPojo = fieldPojo.setOp();
                            optionPojo.setOption_text(jsonObject.getString("optionTxt"));
                            list.add(optionPojo);
                        }
                    }
                    // The integer primary key is read back as a string.
                    fieldPojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    fieldPojo.setField_name(cursor.getString(cursor.getColumnIndexOrThrow(fieldName)));
                    fieldPojo.setField_belongs_to(cursor.getString(cursor.getColumnIndexOrThrow(fieldBelongsTo)));
                    fieldPojo.setField_type(cursor.getString(cursor.getColumnIndexOrThrow(fieldType)));
                    fieldPojo.setDefault_value(cursor.getString(cursor.getColumnIndexOrThrow(defaultValue)));
                    fieldPojo.setValue(cursor.getString(cursor.getColumnIndexOrThrow(value)));
                    fieldPojo.setIs_required(cursor.getInt(cursor.getColumnIndexOrThrow(isRequired)));
                    // Set even when there are no options, so each returned field holds a list,
                    // possibly empty, never null.
                    fieldPojo.setOptions_data(list);
                    fieldList.add(fieldPojo);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return fieldList;
    }


    /**
     * A null where clause removes every field definition.
     */
    public void deleteall() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL, null, null);
        } catch (SQLiteException ignored) {

        }
        db.close();
    }


}
