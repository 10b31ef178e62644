/*
 * Stores each dish's preference and add-on options in table tblpreference and reads them back for
 * a given order type. addPref writes one option row keyed by dish id and flattens its nested
 * add-ons into a comma-separated list of their pretype values. getPref, getPrefArray and
 * getModifier read a dish's rows and choose between the regular price and other_pre_price. They
 * make that choice with a price tag derived from the order type, ItemHelper and PlaceOrder. The
 * table is created in the constructor, and each method opens the shared database, runs one
 * statement and closes it.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PreModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBPreferences extends SQLiteOpenHelper {

    public static final String TBL_PRE = "tblpreference";
    public static final String KEY_ID = "id";
    public static final String KEY_PRE_ID = "pre_id";
    public static final String KEY_PRE_TYPE = "pre_type";
    public static final String KEY_PRE_NAME = "pre_name";
    public static final String KEY_TYPE = "type";
    public static final String KEY_OTHER_PRE_PRICE = "other_pre_price";
    public static final String KEY_VAR_ADDONS = "var_wise_Addons";
    public static final String KEY_ADDONS_CATIDS = "addons_cat_ids";
    public static final String KEY_PRE_PRICE = "pre_price";
    public static final String KEY_DISH_ID = "dish_id";

    /**
     * Every option field is TEXT. var_wise_Addons takes its 'false' default when an insert leaves
     * the column out, which addPref does when the model's value is null.
     */
    public static final String CREATE_PRE = "CREATE TABLE IF NOT EXISTS " + TBL_PRE + "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_PRE_ID + " TEXT, "
            + KEY_PRE_TYPE + " TEXT, " + KEY_PRE_NAME + " TEXT," + KEY_TYPE + " TEXT," + KEY_OTHER_PRE_PRICE + " TEXT," + KEY_VAR_ADDONS + " TEXT DEFAULT 'false'," + KEY_ADDONS_CATIDS + " TEXT," + KEY_PRE_PRICE + " TEXT," + KEY_DISH_ID + " TEXT)";
    String TAG = "DBPreferences";
    Context context;

    /**
     * The table is created here because onCreate does not run for a database file that already
     * exists. context is assigned only after this step, so the step cannot use it.
     */
    public DBPreferences(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_PRE);
        db.close();
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Returns the new row id, or -1 when the insert fails or an SQLiteException is thrown. No
     * check is made for an existing row with the same pre_id and dish.
     */
    public long addPref(PreModel pre, String dish_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long id = -1;
        String catIds = "";
        try {
            // Only the pretype of each nested add-on is kept. Add-ons with pretype "4" and "9"
            // give cat_ids "4,9", and a null or empty add-on list stores an empty string.
            if (pre.getAdd_ons_data() != null && !pre.getAdd_ons_data().isEmpty()) {
                List<String> idlst = new ArrayList<>();
                for (PreModel in : pre.getAdd_ons_data()) {
                    idlst.add(in.getPretype());
                }
                catIds = TextUtils.join(",", idlst);
            }
            ContentValues values = new ContentValues();
            values.put(KEY_PRE_ID, pre.getPreid());
            values.put(KEY_PRE_TYPE, pre.getPretype());
            values.put(KEY_PRE_NAME, pre.getPrenm());
            values.put(KEY_PRE_PRICE, pre.getPreprice());
            // A null or empty type is stored as "Multi".
            if (pre.getType() != null && !pre.getType().isEmpty()) {
                values.put(KEY_TYPE, pre.getType());
            } else {
                values.put(KEY_TYPE, "Multi");
            }
            values.put(KEY_DISH_ID, dish_id);
            // A null alternate price or variation flag is left out of the insert, so its column
            // default applies: NULL for other_pre_price and 'false' for var_wise_Addons.
            if (pre.getOther_pref_price() != null) {
                values.put(KEY_OTHER_PRE_PRICE, pre.getOther_pref_price());
            }
            if (pre.getVariation_wise_addons() != null) {
                values.put(KEY_VAR_ADDONS, pre.getVariation_wise_addons());
            }
            values.put(KEY_ADDONS_CATIDS, catIds);
            id = db.insert(TBL_PRE, null, values);
        } catch (SQLiteException e) {

        }
        db.close();
        return id;
    }

    /**
     * Reads every option row for the dish. Unlike the other readers, an SQLiteException here
     * closes the database and is rethrown to the caller instead of being swallowed.
     */
    public List<PreModel> getPref(String dish_id, String orderType) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<PreModel> pre = new ArrayList<>();
        // The tag starts as ItemHelper.priceTag. Takeaway and delivery, in plain or ItemHelper
        // spellings, switch it to PlaceOrder.selPriceTag, and dine-in switches it to
        // M.retriveVal's value for M.priceDineIn. A null or unknown order type keeps the default.
        String priceTag = ItemHelper.priceTag;
        if (orderType != null) {
            if (orderType.equals("takeaway") || orderType.equals(ItemHelper.plTakeaway)) {
                priceTag = PlaceOrder.selPriceTag;
            } else if (orderType.equals("dinein") || orderType.equals(ItemHelper.plDinein)) {
                priceTag = M.retriveVal(M.priceDineIn, context);
            } else if (orderType.equals("delivery") || orderType.equals(ItemHelper.plDelivery)) {
                priceTag = PlaceOrder.selPriceTag;
            }
        }
        String selectQuery = "SELECT  * FROM " + TBL_PRE + " WHERE " + KEY_DISH_ID + " =?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dish_id)});
            if (cursor.moveToFirst()) {
                do {
                    PreModel preObj = new PreModel();
                    preObj.setPreid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_ID)));
                    preObj.setPrenm(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                    preObj.setPreprice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_PRICE)));

                    String otherPreprice = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRE_PRICE));
                    // The alternate price replaces pre_price only when the chosen tag equals
                    // ItemHelper.otherPriceTag and the row's other_pre_price is non-empty.
                    // Otherwise the regular price stays.
                    if (priceTag.equals(ItemHelper.otherPriceTag) && otherPreprice != null && !otherPreprice.isEmpty()) {
                        preObj.setPreprice(otherPreprice);
                    }
                    preObj.setPretype(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_TYPE)));
                    preObj.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));
                    preObj.setVariation_wise_addons(cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ADDONS)));
                    preObj.setCatIds(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDONS_CATIDS)));
                    // Every returned option starts with quantity "0", whatever was selected
                    // before.
                    preObj.setQty("0");
                    pre.add(preObj);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (SQLiteException e) {
            // Closed here too, because rethrowing skips the close after the try block.
            db.close();
            throw e;
        }
        db.close();
        return pre;
    }

    // GET PRE ARRAY from db
    public JSONArray getPrefArray(String dish_id, String orderType) {
        // Same lookup and price choice as getPref, but each row becomes a JSONObject with
        // snake_case keys and no quantity field. JSON and SQLite errors are swallowed, so a
        // failure returns the objects built up to that point.
        SQLiteDatabase db = this.getWritableDatabase();
        JSONArray pre = new JSONArray();

        // The order type maps to the price tag exactly as in getPref.
        String priceTag = ItemHelper.priceTag;
        if (orderType != null) {
            if (orderType.equals("takeaway") || orderType.equals(ItemHelper.plTakeaway)) {
                priceTag = PlaceOrder.selPriceTag;
            } else if (orderType.equals("dinein") || orderType.equals(ItemHelper.plDinein)) {
                priceTag = M.retriveVal(M.priceDineIn, context);
            } else if (orderType.equals("delivery") || orderType.equals(ItemHelper.plDelivery)) {
                priceTag = PlaceOrder.selPriceTag;
            }
        }

        String selectQuery = "SELECT  * FROM " + TBL_PRE + " WHERE " + KEY_DISH_ID + " =?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dish_id)});
            if (cursor.moveToFirst()) {
                do {
                    JSONObject preObj = new JSONObject();

                    preObj.put("pre_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_ID)));
                    preObj.put("pre_nm", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                    preObj.put("pre_price", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_PRICE)));
                    String otherPreprice = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRE_PRICE));
                    if (priceTag.equals(ItemHelper.otherPriceTag) && otherPreprice != null && !otherPreprice.isEmpty()) {
                        preObj.put("pre_price", otherPreprice);
                    }

                    preObj.put("pre_type", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_TYPE)));
                    preObj.put("type", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));

                    preObj.put("variation_wise_addons", cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ADDONS)));
                    preObj.put("cat_ids", cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDONS_CATIDS)));
                    pre.put(preObj);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return pre;
    }

    /**
     * Limits the dish's rows to the pre_id values in ids, which are pasted into IN (...) exactly
     * as given. ids must therefore already be a comma-separated list, such as "12,15", which gives
     * "pre_id in (12,15)". Only dish_id is bound as a parameter. Unlike getPref, no quantity is
     * set, and an SQLite error returns the rows read so far.
     */
    public List<PreModel> getModifier(String dish_id, String ids, String orderType) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<PreModel> pre = new ArrayList<>();

        String priceTag = ItemHelper.priceTag;
        if (orderType != null) {
            if (orderType.equals("takeaway") || orderType.equals(ItemHelper.plTakeaway)) {
                priceTag = PlaceOrder.selPriceTag;
            } else if (orderType.equals("dinein") || orderType.equals(ItemHelper.plDinein)) {
                priceTag = M.retriveVal(M.priceDineIn, context);
            } else if (orderType.equals("delivery") || orderType.equals(ItemHelper.plDelivery)) {
                priceTag = PlaceOrder.selPriceTag;
            }
        }
        // An empty ids string produces "in ()", so the query relies on the caller always passing
        // at least one id.
        String selectQuery = "SELECT  * FROM " + TBL_PRE + " WHERE " + KEY_DISH_ID + " =? and " + KEY_PRE_ID + " in (" + ids + ")";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dish_id)});
            if (cursor.moveToFirst()) {
                do {
                    PreModel preObj = new PreModel();
                    preObj.setPreid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_ID)));
                    preObj.setPrenm(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                    preObj.setPreprice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_PRICE)));
                    String otherPreprice = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRE_PRICE));
                    if (priceTag.equals(ItemHelper.otherPriceTag) && otherPreprice != null && !otherPreprice.isEmpty()) {
                        preObj.setPreprice(otherPreprice);
                    }
                    preObj.setPretype(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_TYPE)));
                    preObj.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));
                    preObj.setVariation_wise_addons(cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ADDONS)));
                    preObj.setCatIds(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDONS_CATIDS)));
                    pre.add(preObj);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return pre;
    }

    /**
     * Clears every option for every dish at once and swallows any SQLite error.
     */
    public void deleteAllPre() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_PRE, null, null);
        } catch (SQLiteException w) {
        }
        db.close();
    }

}
