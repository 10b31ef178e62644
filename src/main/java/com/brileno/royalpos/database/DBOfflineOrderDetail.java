/*
 * Stores the line items of orders held on the device in one SQLite table, one row per dish line,
 * keyed by an auto id and grouped by an order id. addOrderDetail turns a DishOrderPojo into a row
 * and flattens its tax and variation lists into JSON text. The update and cancel methods rewrite a
 * few columns of rows found by line id or order id. The readers parse that JSON back into
 * DishOrderPojo, Order or JSONArray shapes and join in dish, cuisine, preference and combo data
 * from other helpers. getOrderDetail returns nothing and fills shared static lists on AppConst
 * instead.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.Order;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema setup happens in the constructor rather than in onCreate, and every method that touches
 * the table opens the writable database itself and closes it before returning, so no connection is
 * held between calls.
 */
public class DBOfflineOrderDetail extends SQLiteOpenHelper {

    /**
     * Kept from construction and passed to PrintFormat and to the other database helpers this
     * class creates; the readers that take their own Context argument use that one for the helpers
     * instead.
     */
    Context context;
    String TAG = "DBOfflineOrderDetail";
    /**
     * Holds every order line; rows of different orders share the table and are told apart only by
     * the order_id column.
     */
    public static final String TBL_OFFLINE_ORDER_Detail = "tblofflineorderdetailInfo";
    public static final String KEY_ID = "id";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_DISH_ID = "dish_id";
    public static final String KEY_NAME = "dnm";
    public static final String KEY_SECOND_NAME = "second_dnm";
    public static final String KEY_QTY = "qty";
    public static final String KEY_PRICE_PER_DISH = "priceperdish";
    public static final String KEY_PRICE = "price";
    public static final String KEY_PRE_ID = "prefid";
    public static final String KEY_PRE_NAME = "prenm";
    public static final String KEY_COMMENT = "dishcmt";
    public static final String KEY_DESC = "desc";
    public static final String KEY_SOLDBY = "sold_by";
    public static final String KEY_SNM = "sort_nm";
    public static final String KEY_WEIGHT = "weight";
    /**
     * Text status code of a line. addOrderDetail writes "0", cancelItem and cancelOrderItem write
     * "3", and other values come from callers of the two status setters. The counting queries use
     * "0", "1", "4" and "2".
     */
    public static final String KEY_status = "status";
    public static final String KEY_DIS = "discount";
    public static final String KEY_PID = "purchase_id";
    public static final String KEY_PNM = "purchase_nm";
    public static final String KEY_UID = "use_id";
    public static final String KEY_UNM = "use_nm";
    public static final String KEY_TOTTAX = "tot_tax";
    public static final String KEY_TAXAMT = "tax_amt";
    public static final String KEY_UNIT_ID = "unit_id";
    public static final String KEY_UNIT_NAME = "unit_nm";
    /**
     * JSON array text of variation objects with keys id, name, amount, amount_wt and quantity, or
     * null when the line had no variations at insert time.
     */
    public static final String KEY_VAR_ARRAY = "var_array";
    public static final String KEY_CHANGE_NAME = "change_dnm";
    /**
     * Offer text read back as a JSON object: getOrderDetailByOrderId reads its "id", and
     * checkBogoList reads "discount_type", "paid_item_id" and "referODId".
     */
    public static final String KEY_OFFER = "offer";
    /**
     * JSON object text whose optional "taxdata" array holds entries with id, txt, val, tax_amt and
     * tax_val; it is "{}" when the line carried no tax data.
     */
    public static final String KEY_TAX = "taxdata";
    /**
     * Either the add time the caller supplied or, when that is blank, the current epoch
     * milliseconds. checkOrderItem matches resent items on this value.
     */
    public static final String KEY_TIME = "add_time";
    public static final String KEY_WT = "price_without_tax";
    public static final String KEY_PER_WT = "priceper_without_tax";
    /**
     * KOT number of the line; addOrderDetail receives it from the caller, and getLastKOTNo reads
     * it from the newest row of an order.
     */
    public static final String KEY_KOT_NO = "kot_no";
    /**
     * Total discount on the line as a decimal string; "0" is written when the caller gives none,
     * and readers derive a percentage from it against the stored price.
     */
    public static final String KEY_TOT_DIS = "disamount";

    /**
     * Every column is TEXT except id, an INTEGER PRIMARY KEY, which makes it the rowid that insert
     * returns. Numeric values are therefore stored as strings, and readers convert them with
     * Double.parseDouble or Integer.parseInt.
     */
    public static final String CREATE_OFFLINE_ORDERDATA = "CREATE TABLE  IF NOT EXISTS " + TBL_OFFLINE_ORDER_Detail + "("
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_ORDER_ID + " TEXT,"
            + KEY_DISH_ID + " TEXT,"
            + KEY_NAME + " TEXT,"
            + KEY_QTY + " TEXT,"
            + KEY_PRICE_PER_DISH + " TEXT ,"
            + KEY_PRICE + " TEXT ,"
            + KEY_SOLDBY + " TEXT,"
            + KEY_TOTTAX + " TEXT,"
            + KEY_TAXAMT + " TEXT,"
            + KEY_PID + " TEXT,"
            + KEY_PNM + " TEXT ,"
            + KEY_UID + " TEXT ,"
            + KEY_SECOND_NAME + " TEXT,"
            + KEY_UNM + " TEXT,"
            + KEY_SNM + " TEXT,"
            + KEY_UNIT_ID + " TEXT,"
            + KEY_UNIT_NAME + " TEXT,"
            + KEY_WEIGHT + " TEXT ,"
            + KEY_WT + " TEXT ,"
            + KEY_PER_WT + " TEXT,"
            + KEY_TAX + " TEXT,"
            + KEY_OFFER + " TEXT,"
            + KEY_TOT_DIS + " TEXT,"
            + KEY_VAR_ARRAY + " TEXT,"
            + KEY_TIME + " TEXT,"
            + KEY_CHANGE_NAME + " TEXT,"
            + KEY_status + " TEXT,"
            + KEY_PRE_ID + " Text,"
            + KEY_PRE_NAME + " Text,"
            + KEY_DIS + " Text,"
            + KEY_COMMENT + " Text,"
            + KEY_DESC + " Text"
            + ")";

    /**
     * Builds the helper and runs the create statement right away. onCreate and onUpgrade do
     * nothing, so this IF NOT EXISTS call is what makes the table appear, including in a database
     * file that already has the version number given to super.
     */
    public DBOfflineOrderDetail(Context context) {
        // Names the database file and its version for SQLiteOpenHelper; with the empty onUpgrade,
        // a version change runs no migration.
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        // Opening the writable database here and closing it at once leaves no handle open after
        // construction; each later call reopens it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_OFFLINE_ORDERDATA);
        db.close();
    }

    /**
     * Empty by design: creation is done in the constructor with IF NOT EXISTS, so a new database
     * file still gets the table.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * No upgrade steps run; an older file keeps its columns, and the constructor only adds the
     * table when it is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Inserts one new line for order_id with kot_no and returns the new row id. It returns 0 when
     * an SQLite or JSON exception is caught, and -1 when insert itself fails. Unlike
     * updateOrderDetail, it treats the pojo's price and variation amounts as per-unit values and
     * multiplies them by quantity here.
     */
    public long addOrderDetail(DishOrderPojo dop, String order_id, int kot_no) {
        SQLiteDatabase db = this.getWritableDatabase();
        long i = 0;
        try {
            PrintFormat pf = new PrintFormat(context);
            // Line totals are unit price times quantity; for example price "12.50" and qty "2"
            // give 25.0, and the same is done with the price without tax. Both are formatted by
            // PrintFormat before they are stored.
            double price = Double.parseDouble(dop.getPrice()) * Double.parseDouble(dop.getQty());
            double price_wt = Double.parseDouble(dop.getPrice_without_tax()) * Double.parseDouble(dop.getQty());
            JSONArray array1 = new JSONArray();
            JSONObject jsonUtem1;
            JSONObject jsonObject = new JSONObject();
            // Each TaxData entry becomes one object in a "taxdata" array. When the list is null or
            // empty the object stays empty and is stored as "{}".
            if (dop.getTax_data() != null) {
                if (dop.getTax_data().size() > 0) {
                    for (TaxData temp : dop.getTax_data()) {
                        jsonUtem1 = new JSONObject();
                        jsonUtem1.put("id", temp.getId());
                        jsonUtem1.put("txt", temp.getText());
                        jsonUtem1.put("val", temp.getValue());
                        jsonUtem1.put("tax_amt", temp.getTax_amount());
                        jsonUtem1.put("tax_val", temp.getTax_value());
                        array1.put(jsonUtem1);
                    }
                    jsonObject.put("taxdata", array1);
                }
            }

            JSONArray postArray = new JSONArray();
            // Variation amounts are multiplied by the variation's own quantity. A variation with
            // quantity "2" and amount "1.5" is stored with amount "3.0", and amount_wt is scaled
            // the same way.
            if (dop.getVarPojoList() != null) {
                if (dop.getVarPojoList().size() > 0) {
                    for (VarPojo pre : dop.getVarPojoList()) {
                        Double amt = Double.parseDouble(pre.getQuantity()) * Double.parseDouble(pre.getAmount());
                        Double amtwt = Double.parseDouble(pre.getQuantity()) * Double.parseDouble(pre.getAmount_wt());
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("id", pre.getId());
                        jsonObject1.put("name", pre.getName());
                        jsonObject1.put("amount", "" + amt);
                        jsonObject1.put("amount_wt", "" + amtwt);
                        jsonObject1.put("quantity", pre.getQuantity());
                        postArray.put(jsonObject1);
                    }

                }
            }

            // A null or blank total discount is stored as "0", so readers that parse this column
            // find a number; the same is done for total tax just below.
            String tot_dis = "0";
            if (dop.getTot_disc() != null) {
                if (dop.getTot_disc().trim().length() > 0) {
                    tot_dis = dop.getTot_disc();
                }
            }
            String tot_tax = "0";
            if (dop.getTot_tax() != null) {
                if (dop.getTot_tax().trim().length() > 0) {
                    tot_tax = dop.getTot_tax();
                }
            }

            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_ID, order_id);
            values.put(KEY_DISH_ID, dop.getDishid());
            values.put(KEY_NAME, dop.getDishname());
            // The second name is stored only when non-null, and the change name only when
            // non-empty, so absent values stay NULL in the row.
            if (dop.getSecond_dish_name() != null)
                values.put(KEY_SECOND_NAME, dop.getSecond_dish_name());
            if (dop.getChangename() != null && !dop.getChangename().isEmpty())
                values.put(KEY_CHANGE_NAME, dop.getChangename());
            values.put(KEY_QTY, dop.getQty());
            values.put(KEY_PRICE_PER_DISH, dop.getPriceperdish());
            values.put(KEY_PRICE, pf.setFormat("" + price));
            values.put(KEY_WT, pf.setFormat("" + price_wt));
            values.put(KEY_PER_WT, dop.getPriceper_without_tax());
            // New lines always start at status "0", which getPendingCount and statusCount include.
            values.put(KEY_status, "0");
            values.put(KEY_PRE_ID, dop.getPrefid());
            // The variation column is left NULL when there are no variations rather than holding
            // "[]", and the readers check for null or blank before parsing.
            if (postArray.length() > 0)
                values.put(KEY_VAR_ARRAY, "" + postArray);
            values.put(KEY_PRE_NAME, dop.getPrenm());
            values.put(KEY_DIS, dop.getDiscount());
            values.put(KEY_COMMENT, dop.getDish_comment());
            values.put(KEY_DESC, dop.getDescription());
            values.put(KEY_SOLDBY, dop.getSold_by());
            values.put(KEY_TOTTAX, tot_tax);
            values.put(KEY_TAXAMT, dop.getTax_amt());
            values.put(KEY_PID, dop.getPurchased_unit_id());
            values.put(KEY_PNM, dop.getPurchased_unit_name());
            values.put(KEY_UID, dop.getUsed_unit_id());
            values.put(KEY_UNM, dop.getUsed_unit_name());
            values.put(KEY_SNM, dop.getSort_nm());
            values.put(KEY_UNIT_ID, dop.getUnitid());
            values.put(KEY_UNIT_NAME, dop.getUnitname());
            values.put(KEY_WEIGHT, dop.getWeight());
            values.put(KEY_TAX, "" + jsonObject);
            values.put(KEY_OFFER, dop.getOffer());
            values.put(KEY_TOT_DIS, tot_dis);
            // A caller-supplied add time is kept, so a resent item keeps the time checkOrderItem
            // compares. Otherwise, Date.getTime gives epoch milliseconds, which the TEXT column
            // stores as text.
            if (dop.getTm() != null && dop.getTm().trim().length() > 0) {
                values.put(KEY_TIME, dop.getTm());
            } else {
                Date date=new Date();
                values.put(KEY_TIME, date.getTime());
            }
            values.put(KEY_KOT_NO, kot_no);

            // Runs after every value has been built, so a JSONException thrown above skips the
            // insert and i stays 0.
            i = db.insert(TBL_OFFLINE_ORDER_Detail, null, values);
            // Once the insert call has run without an exception, removeServiceCharge is called for
            // the same order. This also happens when insert returned -1.
            DBOfflineOrder db1 = new DBOfflineOrder(context);
            db1.removeServiceCharge(order_id);
        } catch (SQLiteException e) {

        } catch (JSONException e) {

        }
        // Closed outside the try so the handle is released on the exception paths too.
        db.close();
        return i;
    }

    /**
     * Rewrites an existing line, found by the pojo's order detail id, with new quantity, prices,
     * variations, preference name, tax JSON and total discount. Other columns, including status,
     * offer and KOT number, are left as they were.
     */
    public void updateOrderDetail(DishOrderPojo dop) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            PrintFormat pf = new PrintFormat(context);
            // Price and price without tax are taken as already being line totals and are not
            // multiplied by quantity; passing a unit price here would store the unit price as the
            // line price.
            double price = Double.parseDouble(dop.getPrice());
            double price_wt = Double.parseDouble(dop.getPrice_without_tax());
            JSONArray array1 = new JSONArray();
            JSONObject jsonUtem1;
            JSONObject jsonObject = new JSONObject();
            if (dop.getTax_data() != null) {
                if (dop.getTax_data().size() > 0) {
                    for (TaxData temp : dop.getTax_data()) {
                        jsonUtem1 = new JSONObject();
                        jsonUtem1.put("id", temp.getId());
                        jsonUtem1.put("txt", temp.getText());
                        jsonUtem1.put("val", temp.getValue());
                        jsonUtem1.put("tax_amt", temp.getTax_amount());
                        jsonUtem1.put("tax_val", temp.getTax_value());
                        array1.put(jsonUtem1);
                    }
                    jsonObject.put("taxdata", array1);
                }
            }

            JSONArray postArray = new JSONArray();
            if (dop.getVarPojoList() != null) {
                if (dop.getVarPojoList().size() > 0) {
                    for (VarPojo pre : dop.getVarPojoList()) {
                        // A sent line's variation amounts are already line totals here.
                        Double amt = Double.parseDouble(pre.getAmount());
                        Double amtwt = Double.parseDouble(pre.getAmount_wt());
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("id", pre.getId());
                        jsonObject1.put("name", pre.getName());
                        jsonObject1.put("amount", "" + amt);
                        jsonObject1.put("amount_wt", "" + amtwt);
                        jsonObject1.put("quantity", pre.getQuantity());
                        postArray.put(jsonObject1);
                    }

                }
            }

            // A blank or null total discount becomes "0", so an update always overwrites the
            // stored discount.
            String tot_dis = "0";
            if (dop.getTot_disc() != null) {
                if (dop.getTot_disc().trim().length() > 0)
                    tot_dis = dop.getTot_disc();
            }

            ContentValues values = new ContentValues();
            values.put(KEY_QTY, dop.getQty());

            values.put(KEY_PRICE, pf.setFormat("" + price));
            values.put(KEY_WT, pf.setFormat("" + price_wt));
            // When the new variation list is empty, the variation column is not touched, so the
            // row keeps its previous variations instead of clearing them.
            if (postArray.length() > 0)
                values.put(KEY_VAR_ARRAY, "" + postArray);
            values.put(KEY_PRE_NAME, dop.getPrenm());
            values.put(KEY_TAX, "" + jsonObject);
            values.put(KEY_TOT_DIS, tot_dis);

            // Zero matching rows is not an error; update just changes nothing when the id is
            // unknown.
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ID + "=?", new String[]{String.valueOf(dop.getOrderdetailid())});
        } catch (SQLiteException e) {

        } catch (JSONException e) {

        }
        db.close();
    }

    /**
     * Sets the status of a single line by its row id; the value is written as given, without
     * checking it against the codes used elsewhere.
     */
    public void updateItemStatus(String status, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_status, status);
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * Replaces the stored tax JSON text of one line, and its total discount only when disc is
     * non-null. A null disc keeps the old discount.
     */
    public void updateTax(String json, String id, String disc) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_TAX, json);
            if (disc != null) values.put(KEY_TOT_DIS, disc);
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ID + "=?", new String[]{String.valueOf(id)});

        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * Writes both the total discount and the offer text from the pojo, including nulls, so a pojo
     * with no offer clears the stored offer.
     */
    public void updateDiscountOffer(DishOrderPojo dop) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_TOT_DIS, dop.getTot_disc());
            values.put(KEY_OFFER, dop.getOffer());
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ID + "=?", new String[]{String.valueOf(dop.getOrderdetailid())});

        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * Marks one line cancelled with status "3"; the row stays in the table, and the readers that
     * filter on status stop returning it.
     */
    public void cancelItem(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_status, "3");
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * Sets the same status on several lines at once. id is a comma-separated list of row ids
     * placed inside IN (...); for example "4,7,9" updates rows 4, 7 and 9.
     */
    public void updateOrderItemStatus(String status, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_status, status);
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ID + " IN (" + id + ")", null);
        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * Sets status "3" on every line of the order, whatever each line's current status is.
     */
    public void cancelOrderItem(String orderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_status, "3");
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ORDER_ID + "=?", new String[]{String.valueOf(orderId)});
        } catch (SQLiteException e) {

        }

        db.close();
    }


    /**
     * Moves one line to another order by rewriting its order id; its KOT number and status stay
     * unchanged.
     */
    public void changeOrderId(String orderDetailId, String newOrderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_ID, newOrderId);
            db.update(TBL_OFFLINE_ORDER_Detail, values, KEY_ID + "=?", new String[]{String.valueOf(orderDetailId)});
        } catch (SQLiteException e) {

        }
        db.close();
    }


    /**
     * Counts every line of the order, including cancelled ones, and returns 0 when the query
     * throws.
     */
    public int getCount(String orderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int total = 0;
        try {
            String selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
            total = cursor.getCount();
            cursor.close();

        } catch (SQLiteException e) {

        }
        db.close();
        return total;
    }

    /**
     * Counts only lines with status "0", "1" or "4", so lines in "2" or "3" are not counted.
     */
    public int getPendingCount(String orderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int total = 0;
        try {
            String selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =? and " + KEY_status + " IN ('0','1','4')";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
            total = cursor.getCount();
            cursor.close();

        } catch (SQLiteException e) {

        }
        db.close();
        return total;
    }

    /**
     * Returns one object per status present among the order's lines with status "0", "1", "4" or
     * "2". Each object holds the count as "cnt" and the code as "status". A status with no lines
     * gets no entry, and an order with none returns an empty array.
     */
    public JSONArray statusCount(String orderId) {
        JSONArray array = new JSONArray();
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The CASE expression sorts groups as "0", "1", "4", "2" instead of in text order. For
            // example, two "0" lines and one "2" line give the "0" entry first with count 2, then
            // the "2" entry with count 1.
            String selectQuery = "SELECT  count(*)," + KEY_status + " FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =? and " + KEY_status + " IN ('0','1','4','2') " +
                    "group by " + KEY_status + " ORDER BY   CASE " + KEY_status + "    WHEN '0' THEN 0    WHEN '1' THEN 1    WHEN '4' THEN 2    WHEN '2' THEN 3  END";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    // The count is read with getDouble, so cnt is put into the object as a double
                    // value.
                    jsonObject.put("cnt", cursor.getDouble(0));
                    jsonObject.put("status", cursor.getString(1));
                    array.put(jsonObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException e) {

        } catch (SQLiteException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }
        db.close();

        return array;
    }

    /**
     * Loads the lines of order id into AppConst.dishorederlist, and their dish ids as integers
     * into AppConst.selidlist, in row order. The two static lists are created when null and always
     * cleared first, so callers read the result from them afterwards.
     */
    public void getOrderDetail(String id, String valKot, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        List<DishOrderPojo> dlist = new ArrayList<>();
        List<Integer> id_list = new ArrayList<>();
        String selectQuery;
        // Only the exact value "notcancel" drops status "3" lines; any other valKot loads every
        // line of the order.
        if (valKot.equals("notcancel"))
            selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =? and " + KEY_status + "!='3'";
        else
            selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =?";

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                // Created only when the query returned at least one row, and reused for each row
                // to look up cuisine, preference and combo data for the dish.
                DBDishes dbDishes = new DBDishes(context);

                do {
                    DishOrderPojo dm = new DishOrderPojo();

                    String dishid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISH_ID));
                    dm.setDishid(dishid);
                    id_list.add(Integer.parseInt(dishid));
                    DishPojo pojo = dbDishes.getDishData(dishid, context, "dinein");
                    // When the dish is not found, the cuisine, preference and combo fields are
                    // left unset; the line is still loaded from its stored columns.
                    if (pojo != null) {
                        dm.setCusineid(pojo.getCusineid());
                        dm.setCusinenm(pojo.getCusinenm());
                        dm.setPreflag(pojo.getPreflag());
                        dm.setPre(pojo.getPre());
                        dm.setCombo_list(pojo.getCombo_item());
                        dm.setCombo_flag(pojo.getCombo_flag());
                    }
                    dm.setDishname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    dm.setChangename(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME)));
                    dm.setPrice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE)));
                    dm.setPriceperdish(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_PER_DISH)));
                    dm.setDish_comment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
                    dm.setPrefid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_ID)));
                    dm.setPrenm(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                    // Marks the line as coming from storage rather than newly added, and tempQty
                    // starts equal to the stored quantity.
                    dm.setIsnew(false);
                    dm.setOrderdetailid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    dm.setDiscount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));
                    dm.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_status)));
                    dm.setQty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY)));
                    dm.setTempQty(dm.getQty());
                    // Variation text is parsed back into VarPojo objects; a null, blank or "[]"
                    // value leaves the pojo's variation list unset.
                    String var_array = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ARRAY));
                    if (var_array!=null) {
                        if (!var_array.trim().isEmpty()) {
                            JSONArray arrayvar = new JSONArray(var_array);
                            if (arrayvar.length() > 0) {
                                List<VarPojo> plist = new ArrayList<>();
                                for (int j = 0; j < arrayvar.length(); j++) {
                                    JSONObject job = arrayvar.getJSONObject(j);

                                    VarPojo vp = new VarPojo();
                                    vp.setId(job.getString("id"));
                                    vp.setName(job.getString("name"));
                                    vp.setAmount(job.getString("amount"));
                                    vp.setAmount_wt(job.getString("amount_wt"));
                                    vp.setQuantity(job.getString("quantity"));
                                    plist.add(vp);
                                }
                                dm.setVarPojoList(plist);
                            }
                        }
                    }
                    dm.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    // The unit, weight and purchase/use unit columns are copied only for lines
                    // sold by "weight"; for other lines those pojo fields stay unset.
                    if (dm.getSold_by().equals("weight")) {
                        dm.setSort_nm(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNM)));
                        dm.setWeight(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));
                        dm.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PID)));
                        dm.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PNM)));
                        dm.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UID)));
                        dm.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNM)));
                        dm.setUnitid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_ID)));
                        dm.setUnitname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_NAME)));
                    }
                    dm.setPrice_without_tax(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WT)));
                    dm.setPriceper_without_tax(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER_WT)));
                    dm.setTax_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXAMT)));
                    dm.setTot_tax(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOTTAX)));
                    dm.setOffer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER)));
                    dm.setTot_disc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOT_DIS)));

                    // The discount percentage is derived only when the total discount is above
                    // zero and no offer is stored. For example, a discount of "5" on a price of
                    // "25" gives dis_per "20.0".
                    if (dm.getTot_disc() != null) {
                        if (!dm.getTot_disc().trim().isEmpty()) {
                            if (Double.parseDouble(dm.getTot_disc()) > 0) {
                                if (dm.getOffer()==null||dm.getOffer().trim().isEmpty()) {
                                    Double d = Double.parseDouble(dm.getTot_disc());
                                    Double dis_per = d * 100 / Double.parseDouble(dm.getPrice());
                                    dm.setDis_per("" + dis_per);
                                }
                            }
                        }
                    }
                    String time = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME));
                    // Tax JSON without a "taxdata" key, such as the "{}" written for lines without
                    // tax, leaves the pojo's tax list unset.
                    String taxdata = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (taxdata != null) {
                        if (!taxdata.trim().isEmpty()) {
                            List<TaxData> tlist = new ArrayList<>();

                            JSONObject jsonObject = new JSONObject(taxdata);
                            if (jsonObject.has("taxdata")) {
                                JSONArray taxarray = jsonObject.getJSONArray("taxdata");
                                for (int j = 0; j < taxarray.length(); j++) {
                                    JSONObject jsonObject1 = taxarray.getJSONObject(j);
                                    TaxData t = new TaxData();
                                    t.setId(jsonObject1.getString("id"));
                                    t.setText(jsonObject1.getString("txt"));
                                    t.setValue(jsonObject1.getString("val"));
                                    t.setTax_amount(jsonObject1.getString("tax_amt"));
                                    t.setTax_value(jsonObject1.getString("tax_val"));
                                    tlist.add(t);
                                }
                                dm.setTax_data(tlist);
                            }
                        }
                    }
                    dm.setTm(time);
                    dlist.add(dm);
                } while (cursor.moveToNext());
                // The shared lists are filled only after the whole loop ends, so a JSON error on
                // any row leaves both lists empty after the clear above.
                AppConst.dishorederlist.addAll(dlist);
                AppConst.selidlist.addAll(id_list);
            }
            cursor.close();
        } catch (JSONException e) {
            Log.d(TAG, "json error1:" + e.getMessage());
        } catch (SQLiteException e) {
            Log.d(TAG, "error1:" + e.getMessage());
        }
        db.close();
    }

    /**
     * Builds a JSON array for the order's lines that are not cancelled (status "3"), mixing stored
     * columns with cuisine, preference and combo data from other helpers. It returns the objects
     * built before any exception, and an empty array when there are none.
     */
    public JSONArray getOrderDetailArray(String order_id,Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =? and " + KEY_status + "!='3'";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(order_id)});
            if (cursor.moveToFirst()) {
                 // The preference, cuisine and dish helpers are created once per call, but only
                 // when there is at least one row to read.
                 DBPreferences dbPreferences=new DBPreferences(context);
                DBCusines dbCusine=new DBCusines(context);
                DBDishes dbdishes=new DBDishes(context);
                do {

                    JSONObject jsonObject = new JSONObject();
                    String dishid=cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISH_ID));
                    // Cuisine id and name come from the dish and cuisine helpers, not from this
                    // table.
                    String cusineid=dbdishes.getCuisineId(dishid);
                    String cusinenm=dbCusine.getCategorynm(cusineid);
                    jsonObject.put("dish_id", dishid);
                    jsonObject.put("dish_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    jsonObject.put("second_dish_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_NAME)));
                    String change_dnm = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (change_dnm != null) {
                        if (!change_dnm.isEmpty()) {
                            // A non-empty change name is put under the key "chandish_namegename";
                            // when there is none, the key is absent.
                            jsonObject.put("chandish_namegename", change_dnm);
                        }
                    }

                    jsonObject.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)));
                    jsonObject.put("price", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE)));
                    jsonObject.put("priceperdish", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_PER_DISH)));
                    jsonObject.put("price_without_tax", cursor.getString(cursor.getColumnIndexOrThrow(KEY_WT)));
                    jsonObject.put("priceper_without_tax", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER_WT)));
                    jsonObject.put("comment", cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
                    jsonObject.put("pre_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_ID)));
                    jsonObject.put("pre_nm", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                    // The stored variation text goes out twice, as "pre_array" here and as
                    // "var_array" below, both as plain strings rather than parsed arrays.
                    jsonObject.put("pre_array", cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ARRAY)));
                    jsonObject.put("orderdetail_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    jsonObject.put("discount", cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));
                    jsonObject.put("status", cursor.getString(cursor.getColumnIndexOrThrow(KEY_status)));
                    jsonObject.put("qty", cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY)));
                    // "pref_flag" is "true" only when the dish has a non-empty preference array,
                    // which is then added as its string form under "pre". Otherwise "pre" is
                    // absent.
                    JSONArray array1=dbPreferences.getPrefArray(dishid,"dinein");
                    if(array1!=null) {
                        if (array1.length() > 0) {
                            jsonObject.put("pref_flag", "true");
                            jsonObject.put("pre", "" +array1);
                        }else{
                            jsonObject.put("pref_flag", "false");
                        }
                    }else{
                        jsonObject.put("pref_flag", "false");
                    }


                    jsonObject.put("sold_by", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    jsonObject.put("sort_nm", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNM)));
                    jsonObject.put("weight", cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));
                    jsonObject.put("purchased_unit_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PID)));
                    jsonObject.put("purchased_unit_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PNM)));
                    jsonObject.put("used_unit_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UID)));
                    jsonObject.put("used_unit_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNM)));
                    jsonObject.put("unitid", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_ID)));
                    jsonObject.put("unitname", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_NAME)));
                    jsonObject.put("tax_amt", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXAMT)));
                    jsonObject.put("tot_tax", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOTTAX)));
                    jsonObject.put("offer", cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER)));
                    jsonObject.put("tot_disc", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOT_DIS)));
                    jsonObject.put("tax", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX)));
                    jsonObject.put("var_array", cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ARRAY)));
                    // A DBCombo helper is created for each row. combo_list is put as returned, and
                    // combo_flag is "true" only for a non-empty array.
                    DBCombo dbCustomizeCombo = new DBCombo(context);
                    JSONArray array =         dbCustomizeCombo.getcomboArray(dishid);

                    jsonObject.put("combo_list",array);
                    if(array!=null) {
                    if(array.length()>0){
                        jsonObject.put("combo_flag","true");
                    }else{
                        jsonObject.put("combo_flag","false");
                       }
                    }else{
                        jsonObject.put("combo_flag","false");
                    }

                    jsonObject.put("cuisine_id", cusineid);
                    jsonObject.put("cuisine_nm", cusinenm);
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException e) {
            Log.d(TAG, "json error2:" + e.getMessage());
        } catch (SQLiteException e) {
            Log.d(TAG, "error2:" + e.getMessage());
        }
        db.close();
        return jsonArray;
    }

    /**
     * Builds a shorter JSON array of the order's non-cancelled lines for a kitchen display. It
     * carries names, quantity, comment, unit, weight, prices and variations, but no tax, discount
     * or status.
     */
    public JSONArray getOrderKDS(String order_id,Context context) {

        SQLiteDatabase db = this.getWritableDatabase();
        JSONArray jsonArray = new JSONArray();
        String selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =? and " + KEY_status + "!='3'";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(order_id)});

            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("dishid", cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISH_ID)));
                    jsonObject.put("dishname", cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    jsonObject.put("second_dish_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_NAME)));
                    String change_dnm = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (change_dnm != null) {
                        if (!change_dnm.isEmpty()) {
                            jsonObject.put("changename", change_dnm);
                        }
                    }
                    jsonObject.put("quantity", cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY)));
                    jsonObject.put("dish_comment", cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
                    jsonObject.put("prenm", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                    jsonObject.put("unit_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_ID)));
                    jsonObject.put("unit_sort_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNM)));
                    jsonObject.put("weight", cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));

                    jsonObject.put("detail_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    jsonObject.put("price", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE)));
                    jsonObject.put("priceperdish", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_PER_DISH)));
                    jsonObject.put("price_wt", cursor.getString(cursor.getColumnIndexOrThrow(KEY_WT)));
                    jsonObject.put("priceperdish_wt", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER_WT)));

                    String var_array = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ARRAY));
                    if (var_array != null) {
                        if (var_array.trim().length() > 0) {
                            // Unlike getOrderDetailArray, the variations are parsed into a
                            // JSONArray before being put under "pre_array", and the key is omitted
                            // when the column is null or blank.
                            JSONArray arrayvar = new JSONArray(var_array);

                            jsonObject.put("pre_array", arrayvar);
                        }
                    }
                    jsonArray.put(jsonObject);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException e) {
            Log.d(TAG, "json error3:" + e.getMessage());
        } catch (SQLiteException e) {
            Log.d(TAG, "error3:" + e.getMessage());
        }
        db.close();
        return jsonArray;
    }

    /**
     * Turns every line of the order, including cancelled ones, into Order objects for printing or
     * sending. It computes sale prices after discount, tax entries, the offer id and the KOT
     * number for each line.
     */
    public List<Order> getOrderDetailByOrderId(String order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        PrintFormat pf = new PrintFormat(context);
        List<Order> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =?";

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(order_id)});

            if (cursor.moveToFirst()) {
                do {
                    Order order = new Order();
                    order.setDishid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISH_ID)));
                    // dish_name is set only from a non-empty change name; otherwise it stays unset
                    // on the Order.
                    String changetempname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (changetempname != null) {
                        if (!changetempname.isEmpty()) {
                            order.setDish_name(changetempname);
                        }
                    }
                    order.setSecond_dish_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_NAME)));
                    order.setPrice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE)));
                    order.setPrice_per_dish(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_PER_DISH)));
                    order.setPrice_without_tax(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WT)));
                    order.setPrice_per_dish_without_tax(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER_WT)));
                    // The sale prices start equal to the stored line prices and are replaced below
                    // only when a discount applies.
                    order.setSale_price(order.getPrice());
                    order.setSale_price_without_tax(order.getPrice_without_tax());
                    order.setDish_comment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
                    order.setPreferencesid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_ID)));

                    String var_array = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ARRAY));
                    if (var_array != null) {
                        if (var_array.trim().length() > 0) {
                            JSONArray arrayvar = new JSONArray(var_array);
                            if (arrayvar.length() > 0) {
                                List<VarPojo> plist = new ArrayList<>();
                                for (int j = 0; j < arrayvar.length(); j++) {
                                    JSONObject job = arrayvar.getJSONObject(j);
                                    VarPojo vp = new VarPojo();
                                    vp.setId(job.getString("id"));
                                    vp.setName(job.getString("name"));
                                    // Variation amounts are passed through PrintFormat on the way
                                    // out, while quantity is copied unchanged.
                                    vp.setAmount(pf.setFormat(job.getString("amount")));
                                    vp.setAmount_wt(pf.setFormat(job.getString("amount_wt")));
                                    vp.setQuantity(job.getString("quantity"));
                                    plist.add(vp);
                                }
                                order.setPreferences_data(plist);
                            }
                        }
                    }
                    order.setQuantity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY)));
                    order.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_status)));
                    // A NULL unit id or weight becomes "0", and a NULL total discount becomes an
                    // empty string, so the discount step below skips it.
                    String uid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_ID));
                    if (uid != null)
                        order.setUnit_id(uid);
                    else
                        order.setUnit_id("0");
                    String wt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEIGHT));
                    if (wt != null)
                        order.setWeight(wt);
                    else
                        order.setWeight("0");
                    String dis = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOT_DIS));
                    if (dis != null)
                        order.setDiscount(dis);
                    else
                        order.setDiscount("");
                    // With discount 5, price 25 and price without tax 20, the sale price is 20.
                    // The discount is 20 percent of the price, so 20 percent of 20, which is 4,
                    // comes off the untaxed price, giving 16. Both values are formatted by
                    // PrintFormat.
                    if (order.getDiscount() != null) {
                        if (!order.getDiscount().isEmpty()) {
                            if (!order.getDiscount().equals("0")) {
                                Double ds = Double.parseDouble(order.getDiscount());
                                Double newprice = Double.parseDouble(order.getPrice()) - ds;
                                Double per = ds * 100 / Double.parseDouble(order.getPrice());
                                Double dis2 = per * Double.parseDouble(order.getPrice_without_tax()) / 100;
                                Double new_p2 = Double.parseDouble(order.getPrice_without_tax()) - dis2;
                                order.setSale_price(pf.setFormat("" + newprice));
                                order.setSale_price_without_tax(pf.setFormat("" + new_p2));
                            }
                        }
                    }
                    // The offer column is parsed as JSON only when non-blank, and its "id" becomes
                    // the offer id; a null or blank offer gives an empty offer id.
                    String offerdata = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));
                    ArrayList<Tax> list1 = new ArrayList<>();
                    String taxdata = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (taxdata != null) {
                        if (taxdata.trim().length() > 0) {

                            JSONObject jsonObject = new JSONObject(taxdata);
                            if (jsonObject.has("taxdata")) {
                                JSONArray taxarray = jsonObject.getJSONArray("taxdata");
                                for (int j = 0; j < taxarray.length(); j++) {
                                    JSONObject jsonObject1 = taxarray.getJSONObject(j);
                                    // Only id, name, percentage and tax value are carried into
                                    // Tax; the stored tax_amt is not read here.
                                    Tax t = new Tax();
                                    t.setTax_id(jsonObject1.getString("id"));
                                    t.setTax_name(jsonObject1.getString("txt"));
                                    t.setTax_per(jsonObject1.getString("val"));
                                    t.setTax_value(jsonObject1.getString("tax_val"));
                                    list1.add(t);
                                }
                            }
                        }
                    }
                    if (offerdata != null) {
                        if (offerdata.trim().length() > 0) {
                            JSONObject jsonObject = new JSONObject(offerdata);
                            order.setOffer_id(jsonObject.getString("id"));
                        } else
                            order.setOffer_id("");
                    } else
                        order.setOffer_id("");
                    order.setTaxes_data(list1);
                    // The KOT number is copied as text from the row; a NULL stays null.
                    order.setKot_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_KOT_NO)));
                    list.add(order);

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (JSONException e) {
            Log.d(TAG, "json error4:" + e.getMessage());
        } catch (SQLiteException e) {
            Log.d(TAG, "error4:" + e.getMessage());
        }
        db.close();
        return list;
    }

    /**
     * Rebuilds the order's lines as DishOrderPojo objects with preference modifiers, combo items,
     * variations and taxes filled in. It returns whatever was built before an exception.
     */
    public ArrayList<DishOrderPojo> orderDetail(String orderid, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<DishOrderPojo> list = new ArrayList<>();
        // Inner join with tblDishItemNew on dish id. A line whose dish has no row there is not
        // returned, and cuisine id comes from the dish table.
        String selectQuery = "SELECT  od.*,cusineid FROM " + TBL_OFFLINE_ORDER_Detail + " od,tblDishItemNew d where od." + KEY_DISH_ID + "=d.dishid and " + KEY_ORDER_ID + " =?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderid)});
            if (cursor.moveToFirst()) {
                DBDishes dbdishes= new DBDishes(context);
                do {
                    DishOrderPojo dop = new DishOrderPojo();
                    String dishid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISH_ID));
                    // The dish data supplies the cuisine name and the combo list for this line.
                    DishPojo p = dbdishes.getDishData(dishid,context,"dinein");

                    dop.setDishid(dishid);
                    dop.setOrderdetailid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    dop.setCusineid(cursor.getString(cursor.getColumnIndexOrThrow("cusineid")));
                    dop.setCusinenm(p.getCusinenm());
                    dop.setDishname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    // The change name starts as the stored second name and is replaced by the
                    // stored change name when that is non-empty.
                    dop.setChangename(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_NAME)));
                    String changetempname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (changetempname != null) {
                        if (!changetempname.isEmpty()) {
                            dop.setChangename(changetempname);
                        }
                    }
                    dop.setPrice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE)));
                    dop.setPrice_without_tax(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WT)));
                    dop.setPriceperdish(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_PER_DISH)));
                    dop.setPriceper_without_tax(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER_WT)));
                    dop.setDish_comment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
                    dop.setPrefid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_ID)));
                    dop.setPrenm(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                    dop.setQty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY)));
                    dop.setSort_nm(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNM)));
                    dop.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    dop.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_status)));
                    dop.setWeight(cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));
                    dop.setDiscount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));
                    dop.setTot_disc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOT_DIS)));
                    dop.setUnitid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_ID)));
                    dop.setUnitname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_NAME)));
                    dop.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)));
                    dop.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PID)));
                    dop.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PNM)));
                    dop.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UID)));
                    dop.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNM)));
                    dop.setOffer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER)));

                    // Same rule as getOrderDetail: a positive total discount with no offer yields
                    // dis_per as discount times 100 divided by price.
                    if (dop.getTot_disc() != null) {
                        if (dop.getTot_disc().trim().length() > 0) {
                            if (Double.parseDouble(dop.getTot_disc()) > 0) {
                                if (dop.getOffer()==null||dop.getOffer().trim().length()<=0) {
                                    Double d = Double.parseDouble(dop.getTot_disc());
                                    Double dis_per = d * 100 / Double.parseDouble(dop.getPrice());
                                    dop.setDis_per("" + dis_per);
                                }
                            }
                        }
                    }
                    dop.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_status)));
                    DBPreferences dbPreferences = new DBPreferences(context);

                    // Modifiers are looked up for the dish and its stored preference id; preflag
                    // is "true" only when that list is non-empty.
                    List<PreModel> pmlist = dbPreferences.getModifier(dop.getDishid(), dop.getPrefid(), "dinein");
                    if (pmlist != null) {
                        if (pmlist.size() > 0) {
                            dop.setPreflag("true");
                            dop.setPre(pmlist);
                        } else
                            dop.setPreflag("false");
                    } else
                        dop.setPreflag("false");
                    // combo_flag follows the dish's combo list: "true" for a non-empty list,
                    // otherwise "false".
                    dop.setCombo_list(p.getCombo_item());
                    if (dop.getCombo_list() != null) {
                        if (dop.getCombo_list().size() > 0) {
                            dop.setCombo_flag("true");
                        } else
                            dop.setCombo_flag("false");
                    } else
                        dop.setCombo_flag("false");
                    String var_array = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VAR_ARRAY));
                    if (var_array != null) {
                        if (var_array.trim().length() > 0) {
                            JSONArray arrayvar = new JSONArray(var_array);
                            if (arrayvar.length() > 0) {
                                List<VarPojo> list1 = new ArrayList<>();
                                for (int i = 0; i < arrayvar.length(); i++) {
                                    JSONObject jsonObject = arrayvar.getJSONObject(i);
                                    VarPojo pojo = new VarPojo();
                                    pojo.setId(jsonObject.getString("id"));
                                    pojo.setName(jsonObject.getString("name"));
                                    pojo.setAmount(jsonObject.getString("amount"));
                                    pojo.setAmount_wt(jsonObject.getString("amount_wt"));
                                    pojo.setQuantity(jsonObject.getString("quantity"));
                                    list1.add(pojo);
                                }
                                dop.setVarPojoList(list1);
                            }
                        }
                    }
                    // The tax list is always set on the pojo, and it stays empty when the stored
                    // JSON has no "taxdata" array.
                    ArrayList<TaxData> list1 = new ArrayList<>();
                    String taxdata = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (taxdata != null) {
                        if (taxdata.trim().length() > 0) {

                            JSONObject jsonObject = new JSONObject(taxdata);
                            if (jsonObject.has("taxdata")) {
                                JSONArray taxarray = jsonObject.getJSONArray("taxdata");
                                for (int i = 0; i < taxarray.length(); i++) {
                                    JSONObject jsonObject1 = taxarray.getJSONObject(i);
                                    TaxData t = new TaxData();
                                    t.setId(jsonObject1.getString("id"));
                                    t.setText(jsonObject1.getString("txt"));
                                    t.setValue(jsonObject1.getString("val"));
                                    t.setTax_value(jsonObject1.getString("tax_val"));
                                    t.setTax_amount(jsonObject1.getString("tax_amt"));
                                    list1.add(t);
                                }
                            }
                        }
                    }
                    dop.setTax_data(list1);
                    list.add(dop);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (JSONException e) {

        } catch (SQLiteException e) {

        }
        db.close();
        return list;
    }

    /**
     * Returns the row ids of non-cancelled lines, across all orders, whose offer is a bogo offer
     * tied to find. It matches find's order detail id through referODId when present, and
     * otherwise matches find's dish id against paid_item_id.
     */
    public List<String> checkBogoList(DishOrderPojo find) {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The LIKE filter picks candidate rows by text; each candidate's JSON is then checked
            // for discount_type exactly "bogo".
            String selectQuery = "SELECT  * FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_OFFER + " like '%bogo%' and " + KEY_status + "!='3'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // The inner try lets one row with unreadable offer JSON be skipped without
                    // stopping the scan of the rest.
                    try {
                        String offer = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));
                        JSONObject jsonObject = new JSONObject(offer);
                        if (jsonObject.has("discount_type")) {
                            if (jsonObject.getString("discount_type").equals("bogo")) {
                                String curDishId = jsonObject.getString("paid_item_id");
                                String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
                                if (jsonObject.has("referODId")) {
                                    String referODId = jsonObject.getString("referODId");
                                    // referODId is a comma-separated list of line ids; "12,15"
                                    // becomes ["12","15"] and matches an order detail id of "15".
                                    // Entries are compared untrimmed, so " 15" would not match.
                                    String[] cntlist = referODId.split(",");
                                    List<String> oidlist = new ArrayList<>(Arrays.asList(cntlist));
                                    if (oidlist.contains(find.getOrderdetailid())) {
                                        list.add(id);
                                    }
                                } else {
                                    // Without referODId, the link is by dish, so every bogo line
                                    // whose paid item is find's dish is returned.
                                    if (curDishId.equals(find.getDishid())) {
                                        list.add(id);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return list;
    }

    /**
     * Adds an item sent again by a captain device unless the order already holds it: the same
     * dish with the same add time, not cancelled. Returns true when the item was added, so the
     * caller sends only new items to the kitchen. A new item opens the next KOT number.
     */
    public boolean checkOrderItem(String order_id, DishOrderPojo dop) {
        boolean exists = false;
        // The duplicate check runs only when the item carries an add time. An item without one is
        // never treated as already present and is always inserted.
        if (dop.getTm() != null && dop.getTm().trim().length() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                Cursor cursor = db.rawQuery("SELECT " + KEY_ID + " FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =? and "
                                + KEY_DISH_ID + " =? and " + KEY_TIME + " =? and " + KEY_status + "!='3'",
                        new String[]{String.valueOf(order_id), String.valueOf(dop.getDishid()), dop.getTm()});
                // Any existing non-cancelled row with the same order, dish and add time counts as
                // present; its quantity and price are not compared.
                exists = cursor.getCount() > 0;
                cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, "error:" + e.getMessage());
            }
            db.close();
        }
        if (exists)
            return false;
        // The new line takes one more than the KOT number of the order's newest row, so an order
        // whose newest row has KOT 3 gets 4. An order with no rows gets 1, and success means the
        // returned row id is positive.
        return addOrderDetail(dop, order_id, getLastKOTNo(order_id) + 1) > 0;
    }

    /**
     * Returns the KOT number of the order's newest row by id. It returns 0 when the order has no
     * rows, when that row's KOT number is null or empty, or when the query throws.
     */
    public int getLastKOTNo(String order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        try {
            // Sorting by id descending with limit 1 takes the most recently inserted line, not the
            // largest KOT number stored in the order.
            String selectQuery = "SELECT  " + KEY_ID + "," + KEY_KOT_NO + " FROM " + TBL_OFFLINE_ORDER_Detail + " where " + KEY_ORDER_ID + " =? order by " + KEY_ID + " desc limit 1";
            Log.d(TAG, selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(order_id)});
            Log.d(TAG, "count:" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String kot_no = cursor.getString(cursor.getColumnIndexOrThrow(KEY_KOT_NO));
                    Log.d(TAG, "kotno:" + kot_no);
                    // A null or empty KOT value leaves the result at 0, so the next KOT computed
                    // by checkOrderItem becomes 1.
                    if (kot_no != null) {
                        if (!kot_no.isEmpty())
                            i = Integer.parseInt(kot_no);
                    }


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {
            Log.d(TAG, "error1:" + e.getMessage());
        }
        db.close();
        return i;
    }
}
