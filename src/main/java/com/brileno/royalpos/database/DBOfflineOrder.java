/*
 * Stores dine-in orders in a local SQLite table and turns the stored rows back into objects for
 * display, printing, kitchen messages and upload. A row is inserted when an order starts. The
 * update methods then patch it as discounts, merges, payments and send results arrive. Several
 * reader methods map rows back to objects, and they differ in which columns they copy and how they
 * replace nulls. Two text columns drive the flow: order_status goes from "1" on insert to "3" when
 * finished or "4" when cancelled with items, and send_status moves among "no", "queue" and "yes"
 * as uploads are tried. The data methods each open their own handle, close it when done, and
 * mostly swallow SQLiteException, so callers get default results instead of errors.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.FieldPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TransactionPojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for the "Dbrestaurant" database at version 50, with empty onCreate and onUpgrade; the
 * order table is created on demand through CREATE_OFFLINE_ORDER instead. The same database file
 * also holds tbltable and tblofflineorderdetailInfo, which addMerged and deleteAll reach by table
 * name without another helper.
 */
public class DBOfflineOrder extends SQLiteOpenHelper {
    /**
     * Name of the single table this class creates; the rows of tblofflineorderdetailInfo point
     * back to it through their order_id column.
     */
    public static final String TBL_OFFLINE_ORDER = "tblofflineorderInfo";
    /**
     * Declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid: db.insert returns it, and most
     * update and read methods take it as a string "orderid" and bind it with "id=?".
     */
    public static final String KEY_ID = "id";
    public static final String KEY_restaurantid = "restaurantid";
    public static final String KEY_runiqueid = "runiqueid";
    public static final String KEY_table_id = "table_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    /**
     * Order number as shown to the user; updatePart and fetchData match on it instead of on the
     * row id, so it is not assumed unique by itself.
     */
    public static final String KEY_orderno = "order_no";
    public static final String KEY_token = "token_number";
    /**
     * Optional token column; writers set it only when the value is non-null, and readers copy it
     * only when the stored value is non-null, so an absent value stays unset on the object.
     */
    public static final String KEY_displayToken = "display_token";
    /**
     * Holds the discount as a JSON object string; getSendData and getFCOrderData re-parse it with
     * JSONObject before sending.
     */
    public static final String KEY_order_dis = "order_discount";
    public static final String KEY_REF = "ref";
    public static final String KEY_CUSTCUSTOM = "cust_custom";
    public static final String KEY_CASH = "cash";
    public static final String KEY_ADDRESS = "cust_address";
    public static final String KEY_EMAIL = "cust_email";
    public static final String KEY_CUSTNAME = "cust_name";
    public static final String KEY_CUSTBIRTHDATE = "cust_birthdate";
    /**
     * Transaction JSON written by updatePhonePe and updatePhonePeJSON and copied back as text by
     * getOrderData and fetchData.
     */
    public static final String KEY_TRANSJSON = "trans_json";
    public static final String KEY_CUSTPHONE = "cust_phone";
    public static final String KEY_GRAND = "grand_total";
    public static final String KEY_pay_mode = "pay_mode";
    public static final String KEY_RETURNCASH = "return_cash";
    public static final String KEY_BILLDISAMT = "billdiscountamt";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_order_cmt = "order_comment";
    public static final String KEY_NO_PEOPLE = "no_people";
    public static final String KEY_OFFERID = "offerid";
    public static final String KEY_OFFERNM = "offername";
    public static final String KEY_IS_SPLIT = "is_split";
    /**
     * JSON array of split payments, parsed by the readers only when KEY_IS_SPLIT holds "yes".
     */
    public static final String KEY_SPLIT = "splitdata";
    public static final String KEY_ROUNDING = "rounding_json";
    public static final String KEY_POINTS = "redeem_points";
    public static final String KEY_TIMESTAMP = "order_timestamp";
    public static final String KEY_TRANSID = "trans_id";
    /**
     * The customer tax number lives in the generic column extra1; the constant name is the only
     * place that gives this column its role.
     */
    public static final String KEY_CUSTTAXNO = "extra1";
    /**
     * The sitting value lives in the generic column extra2; startCustomOrder writes it and
     * getLastSitting searches it by prefix.
     */
    public static final String KEY_SITTING = "extra2";
    public static final String KEY_TIP = "tip";
    public static final String KEY_SERVICE_CHARGE = "service_charge";
    public static final String KEY_ISMERGED = "is_merged";
    public static final String KEY_Card_Membership = "cardmembershipid";
    public static final String KEY_PART_AMT = "part_amt";
    public static final String KEY_PART_FLAG = "part_flag";
    public static final String KEY_EXTRA_CHARGE = "extra_charges";
    /**
     * Receipt count stored as text by updateReceiptCnt and parsed back to an int by getOrderData.
     */
    public static final String KEY_RECEIPT_CNT = "receipt_cnt";
    public static final String KEY_CASHIER_ID = "cashier_id";
    public static final String KEY_CASHIER_NAME = "cashier_name";
    /**
     * JSON array of tax objects with tax_name, tax_per and tax_value keys, parsed by the send
     * readers into Tax objects.
     */
    public static final String KEY_TAX = "tax";
    public static final String KEY_REELO = "reelo_data";
    public static final String KEY_TOTAL = "total_amt";
    /**
     * Order life cycle flag: "1" is written on insert, "3" by finishorder and finishFCOrder, "4"
     * by cancelorder; the counts, getOrders and getSendData select rows by these strings.
     */
    public static final String KEY_order_status = "order_status";
    /**
     * Upload flag: "no" on insert, "queue" after updateStatusqueue, back to "no" after a failure
     * reset, and "yes" once updateSendStatus or finishFCOrder runs.
     */
    public static final String KEY_status = "send_status";
    /**
     * Brand column filled by startOrder and startCustomOrder from M.getBrandId and read back by
     * getSendData, which ignores an empty value or the text "null".
     */
    public static final String KEY_brandId = "brand_id";
    /**
     * Kept so the data methods can call the static lookups on M and build the DBTable,
     * DBPaymentType and DBOfflineOrderDetail helpers they need.
     */
    Context context;
    String TAG="DBOfflineOrder";
    /**
     * Every column except id is TEXT, so amounts, counts and flags are stored and compared as
     * strings, for example order_status='3' rather than 3. IF NOT EXISTS lets this statement run
     * again on every constructor call and every order start without error; an existing table keeps
     * its old columns, because the statement is skipped when the table is already there.
     */
    public static final String CREATE_OFFLINE_ORDER = "CREATE TABLE  IF NOT EXISTS " + TBL_OFFLINE_ORDER + "("
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_restaurantid + " TEXT, "
            + KEY_runiqueid + " TEXT, "
            + KEY_table_id + " TEXT, "
            + KEY_USER_ID + " TEXT ,"
            + KEY_USER_NAME + " TEXT ,"
            + KEY_orderno + " TEXT, "
            + KEY_token + " TEXT,"
            + KEY_order_dis + " TEXT,"
            + KEY_REF + " TEXT,"
            + KEY_CUSTCUSTOM + " TEXT,"
            + KEY_CASH + " TEXT,"
            + KEY_ADDRESS + " TEXT,"
            + KEY_EMAIL + " TEXT,"
            + KEY_CUSTNAME + " TEXT,"
            + KEY_CUSTBIRTHDATE + " TEXT,"
            + KEY_TRANSJSON + " TEXT,"
            + KEY_CUSTPHONE + " TEXT,"
            + KEY_GRAND + " TEXT,"
            + KEY_pay_mode + " TEXT,"
            + KEY_RETURNCASH + " TEXT,"
            + KEY_BILLDISAMT + " TEXT,"
            + KEY_START_TIME + " TEXT,"
            + KEY_END_TIME + " TEXT,"
            + KEY_order_cmt + " TEXT,"
            + KEY_NO_PEOPLE + " TEXT,"
            + KEY_OFFERID + " TEXT,"
            + KEY_OFFERNM + " TEXT,"
            + KEY_IS_SPLIT + " TEXT,"
            + KEY_SPLIT + " TEXT,"
            + KEY_ROUNDING + " TEXT,"
            + KEY_POINTS + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_TRANSID + " TEXT,"
            + KEY_CUSTTAXNO + " TEXT,"
            + KEY_SITTING + " TEXT,"
            + KEY_TIP + " TEXT,"
            + KEY_SERVICE_CHARGE + " TEXT,"
            + KEY_ISMERGED + " TEXT,"
            + KEY_Card_Membership + " TEXT,"
            + KEY_PART_AMT + " TEXT,"
            + KEY_PART_FLAG + " TEXT,"
            + KEY_EXTRA_CHARGE + " TEXT,"
            + KEY_RECEIPT_CNT + " TEXT,"
            + KEY_CASHIER_ID + " TEXT,"
            + KEY_CASHIER_NAME + " TEXT,"
            + KEY_REELO + " TEXT,"
            + KEY_displayToken + " TEXT,"
            + KEY_TOTAL + " TEXT,"
            + KEY_TAX + " TEXT,"
            + KEY_order_status + " TEXT,"
            + KEY_status + " TEXT)";

    /**
     * Opens a writable handle so the database file exists, runs CREATE_OFFLINE_ORDER because
     * onCreate does nothing, and closes the handle again, so the table exists before any other
     * method of a new instance is called.
     */
    public DBOfflineOrder(Context c) {
        super(c, "Dbrestaurant", null, 50);
        context=c;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_OFFLINE_ORDER);
        db.close();
    }

    /**
     * Left empty: table creation is done by the constructor and the start methods, not by the
     * framework callback.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty, so a version change does not alter or drop this table; new columns in
     * CREATE_OFFLINE_ORDER do not reach a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts a new table order from the given object and returns the new row id, which the rest
     * of the class takes as "orderid". db.insert returns -1 when the insert fails, and the method
     * returns 0 if a SQLiteException escapes from the create or insert step.
     */
    public long startOrder(OfflineOrder offlineOrder) {
        SQLiteDatabase db = this.getWritableDatabase();
        long value = 0;
        try {
            // Repeats the table creation so inserts still work even if the table was dropped after
            // the constructor ran.
            db.execSQL(CREATE_OFFLINE_ORDER);
            ContentValues c = new ContentValues();
            c.put(KEY_restaurantid, offlineOrder.getRestaurantid());
            c.put(KEY_runiqueid, offlineOrder.getRuniqueid());
            c.put(KEY_table_id, offlineOrder.getTable_id());
            c.put(KEY_USER_ID, offlineOrder.getUserid());
            c.put(KEY_USER_NAME, offlineOrder.getUsername());
            c.put(KEY_orderno, offlineOrder.getOrder_no());
            c.put(KEY_token, offlineOrder.getToken_number());
            // Optional values are put only when non-null, so the column stays NULL and the readers
            // map it to their defaults.
            if (offlineOrder.getDisplay_token() != null)
                c.put(KEY_displayToken, offlineOrder.getDisplay_token());
            // A new order starts as not sent ("no") and open ("1"); getOrderByTbl finds open
            // orders by this "1".
            c.put(KEY_status, "no");
            c.put(KEY_order_status, "1");
            c.put(KEY_order_cmt, offlineOrder.getOrder_comment());
            c.put(KEY_START_TIME, offlineOrder.getStarttime());
            c.put(KEY_TIMESTAMP, offlineOrder.getOtimestamp());
            c.put(KEY_NO_PEOPLE, offlineOrder.getNo_of_people());
            // Starts unmerged; addMerged later sets "yes" on the order that receives the merged
            // tables.
            c.put(KEY_ISMERGED, "no");

            if (offlineOrder.getCust_name() != null)
                c.put(KEY_CUSTNAME, offlineOrder.getCust_name());
            if (offlineOrder.getCust_phone() != null)
                c.put(KEY_CUSTPHONE, offlineOrder.getCust_phone());
            if (offlineOrder.getCashierid() != null)
                c.put(KEY_CASHIER_ID, offlineOrder.getCashierid());
            if (offlineOrder.getCashiername() != null)
                c.put(KEY_CASHIER_NAME, offlineOrder.getCashiername());
            // Brand id comes from M.getBrandId at the time of insert, not from the order object.
            c.put(KEY_brandId, M.getBrandId(context));
            // KEY_ID is not put, so SQLite assigns the next rowid and returns it.
            value = db.insert(TBL_OFFLINE_ORDER, null, c);
        } catch (SQLiteException e) {
        }
        db.close();
        return value;
    }

    /**
     * Inserts an order with no table attached and returns the new row id, 0 if a SQLiteException
     * is thrown, or -1 if the insert itself fails. Unlike startOrder it stores the sitting value
     * and skips the comment, people count and merge flag.
     */
    public long startCustomOrder(OfflineOrder offlineOrder) {
        SQLiteDatabase db = this.getWritableDatabase();
        long value = 0;
        try {
            db.execSQL(CREATE_OFFLINE_ORDER);
            ContentValues c = new ContentValues();
            c.put(KEY_restaurantid, offlineOrder.getRestaurantid());
            c.put(KEY_runiqueid, offlineOrder.getRuniqueid());
            // Table id "0" marks an order without a table; getOrderData, fetchData, getOrders and
            // getOrderKDS skip the table name lookup for this value.
            c.put(KEY_table_id, "0");
            c.put(KEY_USER_ID, offlineOrder.getUserid());
            c.put(KEY_USER_NAME, offlineOrder.getUsername());
            c.put(KEY_orderno, offlineOrder.getOrder_no());
            c.put(KEY_token, offlineOrder.getToken_number());
            if (offlineOrder.getDisplay_token() != null)
                c.put(KEY_displayToken, offlineOrder.getDisplay_token());
            c.put(KEY_status, "no");
            c.put(KEY_order_status, "1");
            c.put(KEY_START_TIME, offlineOrder.getStarttime());
            c.put(KEY_TIMESTAMP, offlineOrder.getOtimestamp());
            c.put(KEY_SITTING, offlineOrder.getSitting());
            // Customer name and phone are put even when null; ContentValues stores a null as SQL
            // NULL, which the readers turn into "".
            c.put(KEY_CUSTNAME, offlineOrder.getCust_name());
            c.put(KEY_CUSTPHONE, offlineOrder.getCust_phone());
            if (offlineOrder.getCashierid() != null)
                c.put(KEY_CASHIER_ID, offlineOrder.getCashierid());
            if (offlineOrder.getCashiername() != null)
                c.put(KEY_CASHIER_NAME, offlineOrder.getCashiername());
            c.put(KEY_brandId, M.getBrandId(context));
            value = db.insert(TBL_OFFLINE_ORDER, null, c);
        } catch (SQLiteException e) {
        }
        db.close();
        return value;
    }

    /**
     * Marks one order as sent by setting send_status to "yes"; getPendingcount, getPending and
     * getSendData(null) stop selecting it afterwards. An id that matches no row updates nothing.
     */
    public void updateSendStatus(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_status, "yes");
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Records a part payment amount and sets part_flag to "no" on the row whose order number
     * matches, limited to the restaurant values returned by M.getRestID and M.getRestUniqueID, so
     * rows saved under other restaurant values keep their amounts.
     */
    public void updatePart(String partamt, String orderno) {
        String rest_id = M.getRestID(context);
        String rest_unique_id = M.getRestUniqueID(context);
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_PART_FLAG, "no");
            c.put(KEY_PART_AMT, partamt);
            // All three conditions must match; if several rows share the order number and
            // restaurant values, all of them receive the new amount.
            db.update(TBL_OFFLINE_ORDER, c, KEY_orderno + "=? and " + KEY_restaurantid + "=? and " + KEY_runiqueid + "=?",
                    new String[]{String.valueOf(orderno), String.valueOf(rest_id), String.valueOf(rest_unique_id)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Merges tables and orders into one order. tbl_ids and otherorderid are comma-separated lists
     * placed straight into SQL IN (...) clauses, for example "3,5", so they must already be plain
     * id lists. The four steps run as separate statements without a transaction, so an exception
     * in a later step leaves the earlier ones applied.
     */
    public void addMerged(String tbl_ids, String mergedTblId, String orderid, String otherorderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // mark the merged tables active and link them to the merged table
            ContentValues c = new ContentValues();
            c.put("table_status", AppConst.tbl_active_status);
            c.put("merge_tbl_id", mergedTblId);
            // Every tbltable row whose table_id is in the list gets the active status value and
            // the merged table id; the logged count shows how many tables matched.
            int value = db.update("tbltable", c, "table_id IN (" + tbl_ids + ")", null);
            Log.d(TAG,"update table active "+value);
            ContentValues c1 = new ContentValues();
            c1.put(KEY_ISMERGED, "yes");
            // The surviving order is flagged as merged; the other orders are removed below.
            int value1 = db.update(TBL_OFFLINE_ORDER, c1, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
            Log.d(TAG, "add merged " + value1);

            // move the items of the other orders onto this order and drop those orders
            if (otherorderid != null && !otherorderid.isEmpty()) {
                ContentValues c2 = new ContentValues();
                c2.put("order_id", orderid);
                // Order details are moved to the surviving order before the other order rows are
                // deleted, so their items stay attached to an existing order.
                int value2 = db.update("tblofflineorderdetailInfo", c2, "order_id IN (" + otherorderid + ")", null);
                Log.d(TAG, "change order id in orderdetail " + value2);
                // Deletes the other order rows; their items now belong to orderid through the
                // update above.
                db.delete(TBL_OFFLINE_ORDER, KEY_ID + " IN (" + otherorderid + ")", null);
            }
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Cancels an order in one of two ways, decided by how many detail rows it has: with no items
     * the row is deleted outright, otherwise it is kept with order_status "4" and its items are
     * cancelled through DBOfflineOrderDetail. Keeping the row lets getPending and getSendData pick
     * the cancellation up for upload.
     */
    public void cancelorder(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            DBOfflineOrderDetail dbOrderDetail = new DBOfflineOrderDetail(context);
            // getCount(orderid) returns the number of item rows for the order; zero means nothing
            // was ordered, so nothing needs to be uploaded.
            if (dbOrderDetail.getCount(orderid) == 0) {
                db.delete(TBL_OFFLINE_ORDER, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
            } else {
                ContentValues c = new ContentValues();
                c.put(KEY_order_status, "4");
                db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
                // The order row is updated first and the items second; both use the same order id.
                dbOrderDetail.cancelOrderItem(orderid);
            }
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Overwrites all five discount related columns at once; passing null for one of them clears
     * that column to NULL rather than keeping the old value.
     */
    public void updateDiscount(String orderid, String discountJSON, String offerid, String offername, String billdiscount, String service_charge) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_order_dis, discountJSON);
            c.put(KEY_OFFERID, offerid);
            c.put(KEY_OFFERNM, offername);
            c.put(KEY_BILLDISAMT, billdiscount);
            c.put(KEY_SERVICE_CHARGE, service_charge);
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Stores the printed receipt count as text; getOrderData parses it with Integer.parseInt and
     * uses 0 when the value is null or empty.
     */
    public void updateReceiptCnt(String cnt, String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_RECEIPT_CNT, cnt);
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Clears the service charge to an empty string, not NULL; the readers pass this value through
     * as "".
     */
    public void removeServiceCharge(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_SERVICE_CHARGE, "");
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Closes an order and marks it sent in one update ("3" and "yes"), so getPending and
     * getSendData(null) do not pick it up for another upload. Used alongside updateFCorder, which
     * stores the payment fields but leaves the status alone.
     */
    public void finishFCOrder(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_order_status, "3");
            c.put(KEY_status, "yes");
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Stores payment and customer fields without changing order_status or send_status. The main
     * fields are written as given, so a null there becomes SQL NULL; the optional fields below are
     * written only when non-null, so earlier values remain when the object leaves them out.
     */
    public void updateFCorder(OfflineOrder offlineOrder, String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_CASH, offlineOrder.getCash());
            c.put(KEY_ADDRESS, offlineOrder.getCust_address());
            c.put(KEY_EMAIL, offlineOrder.getCust_email());
            c.put(KEY_CUSTNAME, offlineOrder.getCust_name());
            c.put(KEY_CUSTPHONE, offlineOrder.getCust_phone());
            c.put(KEY_GRAND, offlineOrder.getGrand_total());
            c.put(KEY_pay_mode, offlineOrder.getPay_mode());
            c.put(KEY_RETURNCASH, offlineOrder.getReturn_cash());
            c.put(KEY_TOTAL, offlineOrder.getTotal_amt());
            c.put(KEY_TAX, offlineOrder.getTax());
            // The end time is the current device time in yyyy-MM-dd HH:mm:ss; Locale.ENGLISH keeps
            // the digits and layout the same whatever the device language.
            c.put(KEY_END_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            c.put(KEY_IS_SPLIT, offlineOrder.getIssplit());
            c.put(KEY_SPLIT, offlineOrder.getSplitarray());
            c.put(KEY_ROUNDING, offlineOrder.getRoundingjson());
            c.put(KEY_POINTS, offlineOrder.getRedeem_points());

            // Unlike finishorder, a null optional value here leaves the stored column untouched
            // instead of blanking it.
            if (offlineOrder.getCust_tax_no() != null)
                c.put(KEY_CUSTTAXNO, offlineOrder.getCust_tax_no());
            if (offlineOrder.getTxn_id() != null)
                c.put(KEY_TRANSID, offlineOrder.getTxn_id());

            if (offlineOrder.getOrder_comment() != null)
                c.put(KEY_order_cmt, offlineOrder.getOrder_comment());
            if (offlineOrder.getTip() != null)
                c.put(KEY_TIP, offlineOrder.getTip());
            if (offlineOrder.getCustomer_membership_id() != null)
                c.put(KEY_Card_Membership, offlineOrder.getCustomer_membership_id());
            if (offlineOrder.getPart_payment_amt() != null)
                c.put(KEY_PART_AMT, offlineOrder.getPart_payment_amt());
            if (offlineOrder.getPart_payment_flag() != null)
                c.put(KEY_PART_FLAG, offlineOrder.getPart_payment_flag());
            if (offlineOrder.getExtra_charges() != null)
                c.put(KEY_EXTRA_CHARGE, offlineOrder.getExtra_charges());
            if (offlineOrder.getRefObj() != null)
                c.put(KEY_REF, offlineOrder.getRefObj());

            if (offlineOrder.getCust_birth_date() != null)
                c.put(KEY_CUSTBIRTHDATE, offlineOrder.getCust_birth_date());
            // Custom fields are stored only when the list is non-empty, as the string form of
            // CustomerPojo.convertArray; getSendData later reads this back as a JSON array with
            // field_id, field_belongs_to and value keys.
            if (offlineOrder.getCustomer_custom_fields() != null && !offlineOrder.getCustomer_custom_fields().isEmpty()) {
                CustomerPojo customerPojo = new CustomerPojo();
                customerPojo.setCustomer_custom_fields(offlineOrder.getCustomer_custom_fields());
                c.put(KEY_CUSTCUSTOM, "" + customerPojo.convertArray());
            }
            // The handle is closed inside the try block, after the update.
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
            db.close();
        } catch (SQLiteException e) {
        }
    }

    /**
     * Finishes an order: writes the payment and customer fields, sets order_status to "3" and
     * stamps the end time. For most optional columns a null value is written as "" rather than
     * skipped, so values left from earlier updates are cleared; the reference column, custom
     * fields and Reelo data are the exceptions and keep their old value when absent. send_status
     * stays "no", so getPending and getSendData(null) select the order for upload next.
     */
    public void finishorder(OfflineOrder offlineOrder, String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_CASH, offlineOrder.getCash());
            c.put(KEY_ADDRESS, offlineOrder.getCust_address());
            c.put(KEY_EMAIL, offlineOrder.getCust_email());
            c.put(KEY_CUSTNAME, offlineOrder.getCust_name());
            c.put(KEY_CUSTPHONE, offlineOrder.getCust_phone());
            c.put(KEY_GRAND, offlineOrder.getGrand_total());
            c.put(KEY_pay_mode, offlineOrder.getPay_mode());
            c.put(KEY_RETURNCASH, offlineOrder.getReturn_cash());
            c.put(KEY_TOTAL, offlineOrder.getTotal_amt());
            c.put(KEY_TAX, offlineOrder.getTax());
            c.put(KEY_order_status, "3");
            c.put(KEY_END_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            c.put(KEY_IS_SPLIT, offlineOrder.getIssplit());
            c.put(KEY_SPLIT, offlineOrder.getSplitarray());
            c.put(KEY_ROUNDING, offlineOrder.getRoundingjson());
            c.put(KEY_POINTS, offlineOrder.getRedeem_points());
            // Both columns start as "" and are overwritten only when the order carries a value, so
            // a finished order never keeps an older tax number or transaction id.
            c.put(KEY_CUSTTAXNO, "");
            c.put(KEY_TRANSID, "");
            if (offlineOrder.getCust_tax_no() != null)
                c.put(KEY_CUSTTAXNO, offlineOrder.getCust_tax_no());
            if (offlineOrder.getTxn_id() != null)
                c.put(KEY_TRANSID, offlineOrder.getTxn_id());

            // The same null-to-"" pattern repeats for comment, tip, membership id, part payment
            // fields, extra charges and birth date.
            if (offlineOrder.getOrder_comment() != null)
                c.put(KEY_order_cmt, offlineOrder.getOrder_comment());
            else
                c.put(KEY_order_cmt, "");

            if (offlineOrder.getTip() != null)
                c.put(KEY_TIP, offlineOrder.getTip());
            else
                c.put(KEY_TIP, "");

            if (offlineOrder.getCustomer_membership_id() != null)
                c.put(KEY_Card_Membership, offlineOrder.getCustomer_membership_id());
            else
                c.put(KEY_Card_Membership, "");

            if (offlineOrder.getPart_payment_amt() != null)
                c.put(KEY_PART_AMT, offlineOrder.getPart_payment_amt());
            else
                c.put(KEY_PART_AMT, "");

            if (offlineOrder.getPart_payment_flag() != null)
                c.put(KEY_PART_FLAG, offlineOrder.getPart_payment_flag());
            else
                c.put(KEY_PART_FLAG, "");

            if (offlineOrder.getExtra_charges() != null)
                c.put(KEY_EXTRA_CHARGE, offlineOrder.getExtra_charges());
            else
                c.put(KEY_EXTRA_CHARGE, "");

            // No else branch: a null reference keeps whatever updateFCorder or an earlier call
            // stored.
            if (offlineOrder.getRefObj() != null)
                c.put(KEY_REF, offlineOrder.getRefObj());

            if (offlineOrder.getCust_birth_date() != null)
                c.put(KEY_CUSTBIRTHDATE, offlineOrder.getCust_birth_date());
            else
                c.put(KEY_CUSTBIRTHDATE, "");

            // Written only for a non-empty list; otherwise the stored custom fields stay as they
            // were.
            if (offlineOrder.getCustomer_custom_fields() != null && !offlineOrder.getCustomer_custom_fields().isEmpty()) {
                CustomerPojo customerPojo = new CustomerPojo();
                customerPojo.setCustomer_custom_fields(offlineOrder.getCustomer_custom_fields());
                c.put(KEY_CUSTCUSTOM, "" + customerPojo.convertArray());
            }

            // Reelo data is stored as given and later copied into the send object by getSendData
            // when non-empty.
            if (offlineOrder.getReelo_redemption() != null)
                c.put(KEY_REELO, offlineOrder.getReelo_redemption());

            // The update targets the row by id; if no row matches, nothing changes and no error is
            // raised.
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(orderid)});
            db.close();
        } catch (SQLiteException e) {
        }
    }

    /**
     * Counts rows with send_status "no", whatever their order_status, so orders that are still
     * open count too; returns 0 when the database is not open or a SQLiteException is logged.
     */
    public int getPendingcount() {
        int cnt = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c;
        try {
            if (db != null && db.isOpen()) {
                // Only getCount is used, so selecting every column just sizes the result.
                c = db.rawQuery("SELECT  * FROM " + TBL_OFFLINE_ORDER + " where " + KEY_status + "='no'", null);
                cnt = c.getCount();
                c.close();
            }
        } catch (SQLiteException e) {
            Log.d(TAG,"sqlite error:"+e.getMessage());
        }
        db.close();
        return cnt;
    }

    /**
     * Counts rows waiting in the upload queue (send_status "queue"); updatestatustoallfail moves
     * these back to "no", which brings this count to zero.
     */
    public int getFailcount() {
        int cnt = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c;
        try {
            if (db != null && db.isOpen()) {
                c = db.rawQuery("SELECT  * FROM " + TBL_OFFLINE_ORDER + " where " + KEY_status + "='queue'", null);
                cnt = c.getCount();
                c.close();
            }
        } catch (SQLiteException e) {
            Log.d(TAG,"sqlite error:"+e.getMessage());
        }
        db.close();
        return cnt;
    }

    /**
     * Counts the rows that getSendData(null) can pick: not sent and finished ("3") or cancelled
     * ("4"). Open orders with status "1" are excluded, unlike in getPendingcount.
     */
    public int getPending() {
        int cnt = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c;
        try {
            if (db != null && db.isOpen()) {
                // The OR pair is wrapped in brackets so that send_status='no' applies to both
                // order statuses.
                c = db.rawQuery("SELECT  * FROM " + TBL_OFFLINE_ORDER + " where " + KEY_status + "='no' and (" + KEY_order_status + "='3' or " + KEY_order_status + "='4')", null);
                cnt = c.getCount();
                c.close();
            }
        } catch (SQLiteException e) {
            Log.d(TAG,"sqlite error:"+e.getMessage());
        }
        db.close();
        return cnt;
    }

    /**
     * Returns the id of an open order (order_status "1") on the given table, or null when the
     * table has none or a SQLiteException occurs.
     */
    public String getOrderByTbl(String tblid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        String order_id=null;
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_table_id + "=? and " + KEY_order_status + "='1'";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(tblid)});
            if (c.moveToFirst()) {
                // The loop runs over every matching row and keeps overwriting order_id, so when
                // several open orders share the table the id of the last row the cursor visits is
                // returned.
                while (!c.isAfterLast()) {
                    order_id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                    c.moveToNext();
                }
                c.close();
            }
        } catch (SQLiteException e) {
        }
        db.close();
        return order_id;
    }

    /**
     * Loads one order by id into an OfflineOrder for the order screens, or returns null when no
     * row matches. Customer and cash fields turn NULL into "", total turns NULL into "0", and the
     * table name is looked up through DBTable unless the table id is "0". Other columns are copied
     * as stored, so they may be null.
     */
    public OfflineOrder getOrderData(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        OfflineOrder row = null;
        Cursor c = null;
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_ID + "=?";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(orderid)});
            if (c.moveToFirst()) {
                do {
                    String order_id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                    String cash = c.getString(c.getColumnIndexOrThrow(KEY_CASH));
                    String custaddress = c.getString(c.getColumnIndexOrThrow(KEY_ADDRESS));
                    String custname = c.getString(c.getColumnIndexOrThrow(KEY_CUSTNAME));
                    String custphone = c.getString(c.getColumnIndexOrThrow(KEY_CUSTPHONE));
                    String custemail = c.getString(c.getColumnIndexOrThrow(KEY_EMAIL));
                    String cust_birthdate = c.getString(c.getColumnIndexOrThrow(KEY_CUSTBIRTHDATE));
                    String returncash = c.getString(c.getColumnIndexOrThrow(KEY_RETURNCASH));
                    String grandtotal = c.getString(c.getColumnIndexOrThrow(KEY_GRAND));
                    String tot = c.getString(c.getColumnIndexOrThrow(KEY_TOTAL));
                    row = new OfflineOrder();
                    row.setId(order_id);
                    // Converting NULL to "" here lets callers use string methods on these fields
                    // without a null check.
                    if (cash == null)
                        row.setCash("");
                    else
                        row.setCash(cash);
                    if (custaddress == null)
                        row.setCust_address("");
                    else
                        row.setCust_address(custaddress);
                    if (custemail == null)
                        row.setCust_email("");
                    else
                        row.setCust_email(custemail);
                    if (custname == null)
                        row.setCust_name("");
                    else
                        row.setCust_name(custname);
                    if (custphone == null)
                        row.setCust_phone("");
                    else
                        row.setCust_phone(custphone);

                    if (cust_birthdate == null)
                        row.setCust_birth_date("");
                    else
                        row.setCust_birth_date(cust_birthdate);

                    // The discount is copied as raw JSON text here; only the send readers re-parse
                    // it.
                    row.setOrder_discount(c.getString(c.getColumnIndexOrThrow(KEY_order_dis)));
                    row.setGrand_total(grandtotal);
                    row.setOrder_comment(c.getString(c.getColumnIndexOrThrow(KEY_order_cmt)));
                    row.setOrder_no(c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    row.setStarttime(c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    row.setOtimestamp(c.getString(c.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                    if (returncash == null)
                        row.setReturn_cash("");
                    else
                        row.setReturn_cash(returncash);

                    row.setToken_number(c.getString(c.getColumnIndexOrThrow(KEY_token)));
                    String displayToken = c.getString(c.getColumnIndexOrThrow(KEY_displayToken));
                    if (displayToken != null)
                        row.setDisplay_token(displayToken);

                    // A missing total becomes "0", so code that parses the amount gets a number.
                    if (tot == null)
                        row.setTotal_amt("0");
                    else
                        row.setTotal_amt(tot);

                    row.setOrder_status(c.getString(c.getColumnIndexOrThrow(KEY_order_status)));
                    row.setNo_of_people(c.getString(c.getColumnIndexOrThrow(KEY_NO_PEOPLE)));
                    row.setOfferid(c.getString(c.getColumnIndexOrThrow(KEY_OFFERID)));
                    row.setOffernm(c.getString(c.getColumnIndexOrThrow(KEY_OFFERNM)));
                    row.setBill_amt_discount(c.getString(c.getColumnIndexOrThrow(KEY_BILLDISAMT)));

                    row.setIssplit(c.getString(c.getColumnIndexOrThrow(KEY_IS_SPLIT)));
                    row.setSplitarray(c.getString(c.getColumnIndexOrThrow(KEY_SPLIT)));
                    row.setRoundingjson(c.getString(c.getColumnIndexOrThrow(KEY_ROUNDING)));
                    row.setRedeem_points(c.getString(c.getColumnIndexOrThrow(KEY_POINTS)));
                    row.setTxn_id(c.getString(c.getColumnIndexOrThrow(KEY_TRANSID)));
                    row.setSitting(c.getString(c.getColumnIndexOrThrow(KEY_SITTING)));

                    row.setTip(c.getString(c.getColumnIndexOrThrow(KEY_TIP)));
                    row.setService_charge(c.getString(c.getColumnIndexOrThrow(KEY_SERVICE_CHARGE)));
                    row.setIsmerge(c.getString(c.getColumnIndexOrThrow(KEY_ISMERGED)));
                    row.setTransjson(c.getString(c.getColumnIndexOrThrow(KEY_TRANSJSON)));
                    row.setPart_payment_flag(c.getString(c.getColumnIndexOrThrow(KEY_PART_FLAG)));
                    row.setPart_payment_amt(c.getString(c.getColumnIndexOrThrow(KEY_PART_AMT)));
                    row.setExtra_charges(c.getString(c.getColumnIndexOrThrow(KEY_EXTRA_CHARGE)));
                    // Receipt count is stored as text by updateReceiptCnt; null or empty maps to
                    // 0, otherwise the text is parsed, for example "2" gives 2.
                    String print_cnt = c.getString(c.getColumnIndexOrThrow(KEY_RECEIPT_CNT));
                    if (print_cnt != null && !print_cnt.isEmpty())
                        row.setPrintcnt(Integer.parseInt(print_cnt));
                    else
                        row.setPrintcnt(0);

                    row.setCashierid(c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_ID)));
                    row.setCashiername(c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_NAME)));

                    row.setTable_id(c.getString(c.getColumnIndexOrThrow(KEY_table_id)));
                    // Table id "0" is the no-table marker set by startCustomOrder, so no table
                    // name is looked up and tblnm is set to "".
                    if (!row.getTable_id().equals("0")) {
                        DBTable dbTable = new DBTable(context);
                        row.setTblnm(dbTable.getTableName(row.getTable_id()));
                    } else
                        row.setTblnm("");
                    c.close();
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
        }
        db.close();
        return row;
    }


    /**
     * Finds an order by the pair of order number and order time from an Order_DetailsPojo, because
     * that object carries no row id. Field mapping matches getOrderData, but without the receipt
     * count; returns null when nothing matches.
     */
    public OfflineOrder fetchData(Order_DetailsPojo order_detailsPojo) {
        SQLiteDatabase db = this.getWritableDatabase();
        OfflineOrder row = null;
        Cursor c = null;
        // Both values must match exactly as text; KEY_START_TIME holds the time string saved at
        // order start.
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_orderno + "=? and " + KEY_START_TIME + "=?";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(order_detailsPojo.getOrder_no()), String.valueOf(order_detailsPojo.getOrder_time())});
            if (c.moveToFirst()) {
                do {
                    String order_id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                    String cash = c.getString(c.getColumnIndexOrThrow(KEY_CASH));
                    String custaddress = c.getString(c.getColumnIndexOrThrow(KEY_ADDRESS));
                    String custname = c.getString(c.getColumnIndexOrThrow(KEY_CUSTNAME));
                    String custphone = c.getString(c.getColumnIndexOrThrow(KEY_CUSTPHONE));
                    String custemail = c.getString(c.getColumnIndexOrThrow(KEY_EMAIL));
                    String custbirthdate = c.getString(c.getColumnIndexOrThrow(KEY_CUSTBIRTHDATE));
                    String returncash = c.getString(c.getColumnIndexOrThrow(KEY_RETURNCASH));
                    String grandtotal = c.getString(c.getColumnIndexOrThrow(KEY_GRAND));
                    String tot = c.getString(c.getColumnIndexOrThrow(KEY_TOTAL));
                    row = new OfflineOrder();
                    row.setId(order_id);
                    if (cash == null)
                        row.setCash("");
                    else
                        row.setCash(cash);
                    if (custaddress == null)
                        row.setCust_address("");
                    else
                        row.setCust_address(custaddress);
                    if (custemail == null)
                        row.setCust_email("");
                    else
                        row.setCust_email(custemail);
                    if (custname == null)
                        row.setCust_name("");
                    else
                        row.setCust_name(custname);
                    if (custphone == null)
                        row.setCust_phone("");
                    else
                        row.setCust_phone(custphone);
                    if (custbirthdate == null)
                        row.setCust_birth_date("");
                    else
                        row.setCust_birth_date(custbirthdate);
                    row.setOrder_discount((c.getString(c.getColumnIndexOrThrow(KEY_order_dis))));
                    row.setGrand_total(grandtotal);
                    row.setOrder_comment(c.getString(c.getColumnIndexOrThrow(KEY_order_cmt)));
                    row.setOrder_no(c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    row.setStarttime(c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    row.setOtimestamp(c.getString(c.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                    if (returncash == null)
                        row.setReturn_cash("");
                    else
                        row.setReturn_cash(returncash);

                    // The table name is resolved here, before the token fields, using the same "0"
                    // rule as getOrderData.
                    row.setTable_id(c.getString(c.getColumnIndexOrThrow(KEY_table_id)));
                    if (!row.getTable_id().equals("0")) {
                        DBTable dbTable = new DBTable(context);
                        row.setTblnm(dbTable.getTableName(row.getTable_id()));
                    } else
                        row.setTblnm("");

                    row.setToken_number(c.getString(c.getColumnIndexOrThrow(KEY_token)));
                    String displayToken = c.getString(c.getColumnIndexOrThrow(KEY_displayToken));
                    if (displayToken != null)
                        row.setDisplay_token(displayToken);

                    if (tot == null)
                        row.setTotal_amt("0");
                    else
                        row.setTotal_amt(tot);

                    row.setOrder_status(c.getString(c.getColumnIndexOrThrow(KEY_order_status)));
                    row.setNo_of_people(c.getString(c.getColumnIndexOrThrow(KEY_NO_PEOPLE)));
                    row.setOfferid(c.getString(c.getColumnIndexOrThrow(KEY_OFFERID)));
                    row.setOffernm(c.getString(c.getColumnIndexOrThrow(KEY_OFFERNM)));
                    row.setBill_amt_discount(c.getString(c.getColumnIndexOrThrow(KEY_BILLDISAMT)));

                    row.setIssplit(c.getString(c.getColumnIndexOrThrow(KEY_IS_SPLIT)));
                    row.setSplitarray(c.getString(c.getColumnIndexOrThrow(KEY_SPLIT)));
                    row.setRoundingjson(c.getString(c.getColumnIndexOrThrow(KEY_ROUNDING)));
                    row.setRedeem_points(c.getString(c.getColumnIndexOrThrow(KEY_POINTS)));
                    row.setTxn_id(c.getString(c.getColumnIndexOrThrow(KEY_TRANSID)));
                    row.setSitting(c.getString(c.getColumnIndexOrThrow(KEY_SITTING)));

                    row.setTip(c.getString(c.getColumnIndexOrThrow(KEY_TIP)));
                    row.setService_charge(c.getString(c.getColumnIndexOrThrow(KEY_SERVICE_CHARGE)));
                    row.setIsmerge(c.getString(c.getColumnIndexOrThrow(KEY_ISMERGED)));
                    row.setTransjson(c.getString(c.getColumnIndexOrThrow(KEY_TRANSJSON)));
                    row.setPart_payment_flag(c.getString(c.getColumnIndexOrThrow(KEY_PART_FLAG)));
                    row.setPart_payment_amt(c.getString(c.getColumnIndexOrThrow(KEY_PART_AMT)));
                    row.setExtra_charges(c.getString(c.getColumnIndexOrThrow(KEY_EXTRA_CHARGE)));
                    row.setCashierid(c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_ID)));
                    row.setCashiername(c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_NAME)));
                    c.close();
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
        }
        db.close();
        return row;
    }

    /**
     * Builds the upload object for one order. With a null id it picks one unsent order that is
     * finished or cancelled, which gives a sender loop its next item; with an id it loads that
     * order only if it is finished or cancelled. Returns null when no row qualifies. JSON columns
     * are parsed into lists and objects, empty text fields become "" or null, and the items come
     * from DBOfflineOrderDetail.
     */
    public SendOfflineOrderPojo getSendData(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        SendOfflineOrderPojo row = null;
        Cursor c = null;
        String sql;
        String[] args;
        if (orderid == null) {
            // "limit 1" returns a single row; with no ORDER BY, SQLite decides which of the
            // qualifying rows it is.
            sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_status + "='no' and (" + KEY_order_status + "='3' or " + KEY_order_status + "='4') limit 1";
            args = null;
        } else {
            // With an explicit id the send_status is not checked, so an order already marked "yes"
            // can still be loaded for a resend.
            sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_ID + "=? and (order_status='3' or order_status='4')";
            args = new String[]{orderid};
        }
        try {
            c = db.rawQuery(sql, args);
            if (c.moveToFirst()) {
                do {
                    String order_id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                    String cash = c.getString(c.getColumnIndexOrThrow(KEY_CASH));
                    String custaddress = c.getString(c.getColumnIndexOrThrow(KEY_ADDRESS));
                    String custname = c.getString(c.getColumnIndexOrThrow(KEY_CUSTNAME));
                    String custphone = c.getString(c.getColumnIndexOrThrow(KEY_CUSTPHONE));
                    String custemail = c.getString(c.getColumnIndexOrThrow(KEY_EMAIL));
                    String cust_birthdate = c.getString(c.getColumnIndexOrThrow(KEY_CUSTBIRTHDATE));
                    String payment_mode = c.getString(c.getColumnIndexOrThrow(KEY_pay_mode));

                    String returncash = c.getString(c.getColumnIndexOrThrow(KEY_RETURNCASH));
                    String grandtotal = c.getString(c.getColumnIndexOrThrow(KEY_GRAND));
                    String tot = c.getString(c.getColumnIndexOrThrow(KEY_TOTAL));
                    row = new SendOfflineOrderPojo();
                    row.setOrderid(order_id);
                    if (cash == null)
                        row.setCash("");
                    else
                        row.setCash(cash);
                    if (custaddress == null)
                        row.setCust_address("");
                    else
                        row.setCust_address(custaddress);
                    if (custemail == null)
                        row.setCust_email("");
                    else
                        row.setCust_email(custemail);
                    if (custname == null)
                        row.setCust_name("");
                    else
                        row.setCust_name(custname);
                    row.setCust_tax_id(c.getString(c.getColumnIndexOrThrow(KEY_CUSTTAXNO)));
                    if (custphone == null)
                        row.setCust_phone("");
                    else
                        row.setCust_phone(custphone);
                    if (cust_birthdate == null)
                        row.setCust_birth_date("");
                    else
                        row.setCust_birth_date(cust_birthdate);

                    String customfields = c.getString(c.getColumnIndexOrThrow(KEY_CUSTCUSTOM));
                    // Only entries whose "value" key exists and is non-empty are kept, so a stored
                    // array of three fields with one blank value yields a list of two FieldPojo
                    // objects.
                    if (customfields != null && !customfields.isEmpty()) {
                        JSONArray jsonArray = new JSONArray(customfields);
                        List<FieldPojo> fpList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if (jsonObject1.has("value") && !jsonObject1.getString("value").isEmpty()) {
                                FieldPojo fieldPojo = new FieldPojo();
                                fieldPojo.setField_id(jsonObject1.getString("field_id"));
                                fieldPojo.setField_belongs_to(jsonObject1.getString("field_belongs_to"));
                                fieldPojo.setValue(jsonObject1.getString("value"));
                                fpList.add(fieldPojo);
                            }
                        }
                        row.setCustomer_custom_fields(fpList);
                    }
                    String discount = c.getString(c.getColumnIndexOrThrow(KEY_order_dis));
                    if (discount != null && !discount.isEmpty()) {
                        String orderdiscount = "";
                        // Parsing and printing through JSONObject turns the stored text into
                        // compact JSON; text that is not a JSON object throws JSONException, which
                        // ends the mapping early.
                        orderdiscount = "" + new JSONObject(discount);
                        row.setDiscount(orderdiscount);
                    } else
                        row.setDiscount("");

                    if (grandtotal == null)
                        row.setGrand_total("0");
                    else
                        row.setGrand_total(grandtotal);
                    row.setOrder_comment(c.getString(c.getColumnIndexOrThrow(KEY_order_cmt)));
                    row.setOrder_no(c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    row.setOrder_time(c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    row.setOrder_timestamp(c.getString(c.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                    row.setEnd_time(c.getString(c.getColumnIndexOrThrow(KEY_END_TIME)));
                    row.setOrder_type("dinein");
                    if (payment_mode == null)
                        row.setPay_mode("");
                    else
                        row.setPay_mode(payment_mode);
                    row.setRest_unique_id(c.getString(c.getColumnIndexOrThrow(KEY_runiqueid)));
                    row.setRestaurant_id(c.getString(c.getColumnIndexOrThrow(KEY_restaurantid)));
                    // A NULL restaurant id becomes "", and an empty one is replaced by
                    // M.getRestID, so the upload carries a value even for rows stored without one.
                    if (row.getRestaurant_id() == null)
                        row.setRestaurant_id("");
                    if (row.getRestaurant_id().isEmpty())
                        row.setRestaurant_id(M.getRestID(context));

                    if (returncash == null)
                        row.setReturn_cash("");
                    else
                        row.setReturn_cash(returncash);

                    row.setTableid(c.getString(c.getColumnIndexOrThrow(KEY_table_id)));
                    row.setToken(c.getString(c.getColumnIndexOrThrow(KEY_token)));
                    String displayToken = c.getString(c.getColumnIndexOrThrow(KEY_displayToken));
                    if (displayToken != null)
                        row.setDisplay_token(displayToken);
                    row.setUser_id(c.getString(c.getColumnIndexOrThrow(KEY_USER_ID)));
                    // The same fallback for the user id, here taken from M.getWaiterid when the
                    // stored value is null or empty.
                    if (row.getUser_id() == null)
                        row.setUser_id("");
                    if (row.getUser_id().isEmpty())
                        row.setUser_id(M.getWaiterid(context));
                    String cashier_id = c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_ID));
                    // A non-empty cashier id is sent in the driver id field; otherwise that field
                    // is left unset.
                    if (cashier_id != null && !cashier_id.isEmpty())
                        row.setDriver_id(cashier_id);
                    if (tot == null)
                        row.setTotal_amt("0");
                    else
                        row.setTotal_amt(tot);

                    row.setOrder_status(c.getString(c.getColumnIndexOrThrow(KEY_order_status)));

                    String Obj = c.getString(c.getColumnIndexOrThrow(KEY_TAX));
                    List<Tax> taxes = new ArrayList<>();
                    // A NULL tax column gives an empty list. A stored array with entries gives one
                    // Tax per entry, while an empty array "[]" leaves the taxes unset on the
                    // object.
                    if (Obj != null) {
                        JSONArray array = new JSONArray(Obj);
                        if (array.length() > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Tax tax = new Tax();
                                tax.setTax_name(obj.getString("tax_name"));
                                tax.setTax_per(obj.getString("tax_per"));
                                tax.setTax_value(obj.getString("tax_value"));
                                taxes.add(tax);
                                jsonArray.put(obj);
                            }
                            row.setTaxes(taxes);
                        }
                    } else {
                        row.setTaxes(taxes);
                    }

                    // Items are loaded through DBOfflineOrderDetail by the row id, which opens its
                    // own database access while this cursor is still in use.
                    DBOfflineOrderDetail dbofferDetail = new DBOfflineOrderDetail(context);
                    row.setOrder(dbofferDetail.getOrderDetailByOrderId(order_id));

                    row.setNo_of_people(c.getString(c.getColumnIndexOrThrow(KEY_NO_PEOPLE)));
                    row.setOffer_id(c.getString(c.getColumnIndexOrThrow(KEY_OFFERID)));
                    row.setOffer_name(c.getString(c.getColumnIndexOrThrow(KEY_OFFERNM)));
                    row.setBill_amt_discount(c.getString(c.getColumnIndexOrThrow(KEY_BILLDISAMT)));
                    row.setIs_split(c.getString(c.getColumnIndexOrThrow(KEY_IS_SPLIT)));
                    // For a split order the JSON array is turned into SplitPojo objects, and
                    // total_split is their count, for example two entries give "2". txn_id is
                    // optional in each entry; the other four keys must be present or a
                    // JSONException is thrown.
                    if (row.getIs_split() != null && row.getIs_split().equals("yes")) {
                        String splitObj = c.getString(c.getColumnIndexOrThrow(KEY_SPLIT));
                        JSONArray array1 = new JSONArray(splitObj);
                        if (array1.length() > 0) {
                            List<SplitPojo> splitlist = new ArrayList<>();
                            for (int i1 = 0; i1 < array1.length(); i1++) {
                                JSONObject obj1 = array1.getJSONObject(i1);
                                SplitPojo splitPojo = new SplitPojo();
                                splitPojo.setCust_name(obj1.getString("cust_name"));
                                splitPojo.setCust_phone(obj1.getString("cust_phone"));
                                splitPojo.setPayment_mode(obj1.getString("payment_mode"));
                                splitPojo.setSplit_amount(obj1.getString("split_amount"));
                                if (obj1.has("txn_id"))
                                    splitPojo.setTxn_id(obj1.getString("txn_id"));
                                splitlist.add(splitPojo);
                            }
                            row.setSplit_data(splitlist);
                            row.setTotal_split(splitlist.size() + "");
                        }
                    } else {
                        // A non-split order is sent as "no" with a total of "0" and an empty list
                        // rather than nulls.
                        row.setIs_split("no");
                        row.setTotal_split("0");
                        row.setSplit_data(new ArrayList<SplitPojo>());
                    }

                    String roundingObj = c.getString(c.getColumnIndexOrThrow(KEY_ROUNDING));
                    // Blank or NULL rounding data becomes null; otherwise it is normalised through
                    // JSONObject like the discount.
                    if (roundingObj != null && roundingObj.trim().length() > 0) {
                        String roundingdata;
                        roundingdata = "" + new JSONObject(roundingObj);
                        row.setRounding_json(roundingdata);
                    } else {
                        row.setRounding_json(null);
                    }

                    String redeemObj = c.getString(c.getColumnIndexOrThrow(KEY_POINTS));
                    // Redeem points are passed on as text; blank or NULL becomes null rather than
                    // "".
                    if (redeemObj != null && redeemObj.trim().length() > 0) {
                        String redeemdata;
                        redeemdata = "" + redeemObj;
                        row.setRedeem_points(redeemdata);
                    } else {
                        row.setRedeem_points(null);
                    }

                    String transid = c.getString(c.getColumnIndexOrThrow(KEY_TRANSID));
                    // An empty transaction id, such as the "" written by finishorder, is sent as
                    // null.
                    if (transid != null && transid.trim().length() > 0) {
                        row.setTxn_id(transid);
                    } else {
                        row.setTxn_id(null);
                    }

                    row.setSitting(c.getString(c.getColumnIndexOrThrow(KEY_SITTING)));

                    row.setTip(c.getString(c.getColumnIndexOrThrow(KEY_TIP)));
                    row.setService_charge(c.getString(c.getColumnIndexOrThrow(KEY_SERVICE_CHARGE)));
                    row.setCustomer_membership_id(c.getString(c.getColumnIndexOrThrow(KEY_Card_Membership)));
                    row.setPart_payment_amt(c.getString(c.getColumnIndexOrThrow(KEY_PART_AMT)));
                    row.setPart_payment_flag(c.getString(c.getColumnIndexOrThrow(KEY_PART_FLAG)));
                    row.setExtra_charges(c.getString(c.getColumnIndexOrThrow(KEY_EXTRA_CHARGE)));
                    String brid = c.getString(c.getColumnIndexOrThrow(KEY_brandId));
                    // The brand id is set only when it is non-empty and is not the literal text
                    // "null", which a string built from a null value would contain.
                    if (brid != null && !brid.isEmpty() && !brid.equalsIgnoreCase("null"))
                        row.setBrandId(brid);

                    String ref = c.getString(c.getColumnIndexOrThrow(KEY_REF));
                    if (ref != null && !ref.isEmpty())
                        row.setRef(ref);

                    String reelojson = c.getString(c.getColumnIndexOrThrow(KEY_REELO));
                    // Reelo data is copied only when present; otherwise the object keeps its
                    // default.
                    if (reelojson != null && !reelojson.isEmpty())
                        row.setReelo_redemption(reelojson);
                    c.close();
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
        } catch (JSONException e) {
            // A JSON parse error only prints the stack trace; row has already been created, so the
            // caller gets a partly filled object instead of null.
            e.printStackTrace();
        }
        db.close();
        return row;
    }

    /**
     * Builds a SendOrderPojo for one order by id with no status filter, for the flow that finishes
     * orders through updateFCorder and finishFCOrder. The mapping follows getSendData, but it sets
     * order_status to "3" itself and leaves out the offer name, brand, Reelo data and custom
     * fields.
     */
    public SendOrderPojo getFCOrderData(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        SendOrderPojo row = null;
        Cursor c = null;
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_ID + "=?";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(orderid)});
            if (c.moveToFirst()) {
                do {
                    String order_id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                    String cash = c.getString(c.getColumnIndexOrThrow(KEY_CASH));
                    String custaddress = c.getString(c.getColumnIndexOrThrow(KEY_ADDRESS));
                    String custname = c.getString(c.getColumnIndexOrThrow(KEY_CUSTNAME));
                    String custphone = c.getString(c.getColumnIndexOrThrow(KEY_CUSTPHONE));
                    String custemail = c.getString(c.getColumnIndexOrThrow(KEY_EMAIL));
                    String cust_birthdate = c.getString(c.getColumnIndexOrThrow(KEY_CUSTBIRTHDATE));
                    String payment_mode = c.getString(c.getColumnIndexOrThrow(KEY_pay_mode));

                    String returncash = c.getString(c.getColumnIndexOrThrow(KEY_RETURNCASH));
                    String grandtotal = c.getString(c.getColumnIndexOrThrow(KEY_GRAND));
                    String tot = c.getString(c.getColumnIndexOrThrow(KEY_TOTAL));
                    row = new SendOrderPojo();
                    row.setOrderid(order_id);
                    if (cash == null)
                        row.setCash("");
                    else
                        row.setCash(cash);
                    if (custaddress == null)
                        row.setCust_address("");
                    else
                        row.setCust_address(custaddress);
                    if (custemail == null)
                        row.setCust_email("");
                    else
                        row.setCust_email(custemail);
                    if (custname == null)
                        row.setCust_name("");
                    else
                        row.setCust_name(custname);

                    row.setCust_tax_id(c.getString(c.getColumnIndexOrThrow(KEY_CUSTTAXNO)));
                    if (custphone == null)
                        row.setCust_phone("");
                    else
                        row.setCust_phone(custphone);
                    if (cust_birthdate == null)
                        row.setCust_birth_date("");
                    else
                        row.setCust_birth_date(cust_birthdate);

                    String discount = c.getString(c.getColumnIndexOrThrow(KEY_order_dis));
                    if (discount != null && !discount.isEmpty()) {
                        String orderdiscount = "";
                        orderdiscount = "" + new JSONObject(discount);
                        row.setDiscount(orderdiscount);
                    } else
                        row.setDiscount("");

                    if (grandtotal == null)
                        row.setGrand_total("0");
                    else
                        row.setGrand_total(grandtotal);
                    row.setOrder_comment(c.getString(c.getColumnIndexOrThrow(KEY_order_cmt)));
                    row.setOrder_no(c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    row.setOrder_time(c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    row.setOrder_timestamp(c.getString(c.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                    row.setEnd_time(c.getString(c.getColumnIndexOrThrow(KEY_END_TIME)));
                    row.setOrder_type("dinein");
                    if (payment_mode == null)
                        row.setPay_mode("");
                    else
                        row.setPay_mode(payment_mode);
                    row.setRest_unique_id(c.getString(c.getColumnIndexOrThrow(KEY_runiqueid)));
                    row.setRestaurant_id(c.getString(c.getColumnIndexOrThrow(KEY_restaurantid)));
                    if (row.getRestaurant_id() == null)
                        row.setRestaurant_id("");
                    if (row.getRestaurant_id().isEmpty())
                        row.setRestaurant_id(M.getRestID(context));

                    if (returncash == null)
                        row.setReturn_cash("");
                    else
                        row.setReturn_cash(returncash);

                    row.setTable_id(c.getString(c.getColumnIndexOrThrow(KEY_table_id)));
                    row.setToken(c.getString(c.getColumnIndexOrThrow(KEY_token)));
                    String displayToken = c.getString(c.getColumnIndexOrThrow(KEY_displayToken));
                    if (displayToken != null)
                        row.setDisplay_token(displayToken);
                    row.setUser_id(c.getString(c.getColumnIndexOrThrow(KEY_USER_ID)));
                    if (row.getUser_id() == null)
                        row.setUser_id("");
                    if (row.getUser_id().isEmpty())
                        row.setUser_id(M.getWaiterid(context));
                    String cashier_id = c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_ID));
                    if (cashier_id != null && !cashier_id.isEmpty())
                        row.setDriver_id(cashier_id);
                    if (tot == null)
                        row.setTotal_amt("0");
                    else
                        row.setTotal_amt(tot);

                    // The status is fixed to "3" rather than read from the row, so the object
                    // reports a finished order even before finishFCOrder has updated the row.
                    row.setOrder_status("3");

                    String Obj = c.getString(c.getColumnIndexOrThrow(KEY_TAX));
                    List<Tax> taxes = new ArrayList<>();
                    if (Obj != null) {
                        JSONArray array = new JSONArray(Obj);
                        if (array.length() > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Tax tax = new Tax();
                                tax.setTax_name(obj.getString("tax_name"));
                                tax.setTax_per(obj.getString("tax_per"));
                                tax.setTax_value(obj.getString("tax_value"));
                                taxes.add(tax);
                                jsonArray.put(obj);
                            }
                            row.setTaxes(taxes);
                        }
                    } else {
                        row.setTaxes(taxes);
                    }

                    DBOfflineOrderDetail dbofferDetail = new DBOfflineOrderDetail(context);
                    row.setOrder(dbofferDetail.getOrderDetailByOrderId(order_id));

                    row.setNo_of_people(c.getString(c.getColumnIndexOrThrow(KEY_NO_PEOPLE)));
                    row.setOffer_id(c.getString(c.getColumnIndexOrThrow(KEY_OFFERID)));
                    row.setBill_amt_discount(c.getString(c.getColumnIndexOrThrow(KEY_BILLDISAMT)));
                    row.setIs_split(c.getString(c.getColumnIndexOrThrow(KEY_IS_SPLIT)));
                    if (row.getIs_split() != null && row.getIs_split().equals("yes")) {
                        String splitObj = c.getString(c.getColumnIndexOrThrow(KEY_SPLIT));
                        JSONArray array1 = new JSONArray(splitObj);
                        if (array1.length() > 0) {
                            List<SplitPojo> splitlist = new ArrayList<>();
                            for (int i1 = 0; i1 < array1.length(); i1++) {
                                JSONObject obj1 = array1.getJSONObject(i1);
                                SplitPojo splitPojo = new SplitPojo();
                                splitPojo.setCust_name(obj1.getString("cust_name"));
                                splitPojo.setCust_phone(obj1.getString("cust_phone"));
                                splitPojo.setPayment_mode(obj1.getString("payment_mode"));
                                splitPojo.setSplit_amount(obj1.getString("split_amount"));
                                if (obj1.has("txn_id"))
                                    splitPojo.setTxn_id(obj1.getString("txn_id"));
                                splitlist.add(splitPojo);
                            }
                            row.setSplit_data(splitlist);
                            row.setTotal_split(splitlist.size() + "");
                        }
                    } else {
                        row.setIs_split("no");
                        row.setTotal_split("0");
                        row.setSplit_data(new ArrayList<SplitPojo>());
                    }

                    String roundingObj = c.getString(c.getColumnIndexOrThrow(KEY_ROUNDING));
                    if (roundingObj != null && roundingObj.trim().length() > 0) {
                        String roundingdata;
                        roundingdata = "" + new JSONObject(roundingObj);
                        row.setRounding_json(roundingdata);
                    } else {
                        row.setRounding_json(null);
                    }

                    String redeemObj = c.getString(c.getColumnIndexOrThrow(KEY_POINTS));
                    if (redeemObj != null && redeemObj.trim().length() > 0) {
                        String redeemdata;
                        redeemdata = "" + redeemObj;
                        row.setRedeem_points(redeemdata);
                    } else {
                        row.setRedeem_points(null);
                    }

                    String transid = c.getString(c.getColumnIndexOrThrow(KEY_TRANSID));
                    if (transid != null && transid.trim().length() > 0) {
                        row.setTxn_id(transid);
                    } else {
                        row.setTxn_id(null);
                    }

                    row.setSitting(c.getString(c.getColumnIndexOrThrow(KEY_SITTING)));

                    row.setTip(c.getString(c.getColumnIndexOrThrow(KEY_TIP)));
                    row.setService_charge(c.getString(c.getColumnIndexOrThrow(KEY_SERVICE_CHARGE)));
                    row.setCustomer_membership_id(c.getString(c.getColumnIndexOrThrow(KEY_Card_Membership)));
                    row.setPart_payment_amt(c.getString(c.getColumnIndexOrThrow(KEY_PART_AMT)));
                    row.setPart_payment_flag(c.getString(c.getColumnIndexOrThrow(KEY_PART_FLAG)));
                    row.setExtra_charges(c.getString(c.getColumnIndexOrThrow(KEY_EXTRA_CHARGE)));
                    String ref = c.getString(c.getColumnIndexOrThrow(KEY_REF));
                    if (ref != null && !ref.isEmpty())
                        row.setRef(ref);
                    c.close();
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();
        return row;
    }

    /**
     * Returns one page of finished or cancelled orders, newest id first, at 500 rows per page, for
     * a history list. Values are copied as stored without null defaults; table names and payment
     * mode labels are looked up where an id is present. An empty list means no rows on that page
     * or a SQLiteException.
     */
    public ArrayList<OfflineOrder> getOrders(int page) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<OfflineOrder> OFOrderPojoArrayList = new ArrayList<>();
        OfflineOrder row = null;
        Cursor c = null;
        final int limit = 500;
        // page is 1-based: page 1 gives offset 0, page 3 gives (3 - 1) * 500 = 1000, so rows 1001
        // to 1500 in id order; page 0 would give a negative offset.
        int offset = (page - 1) * limit;

        // Sorting by id descending lists the most recently inserted orders first.
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where (" + KEY_order_status + "='3' or " + KEY_order_status + "='4') order by " + KEY_ID + " desc LIMIT " + limit + " offset " + offset;

        try {
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                // The lookup helpers are created once per call, only when there is at least one
                // row, and reused for every row.
                DBTable dbTable = new DBTable(context);
                DBPaymentType dbPaymentType = new DBPaymentType(context);
                do {
                    String order_id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                    String cash = c.getString(c.getColumnIndexOrThrow(KEY_CASH));
                    String custaddress = c.getString(c.getColumnIndexOrThrow(KEY_ADDRESS));
                    String custname = c.getString(c.getColumnIndexOrThrow(KEY_CUSTNAME));
                    String custphone = c.getString(c.getColumnIndexOrThrow(KEY_CUSTPHONE));
                    String custemail = c.getString(c.getColumnIndexOrThrow(KEY_EMAIL));
                    String cust_birthdate = c.getString(c.getColumnIndexOrThrow(KEY_CUSTBIRTHDATE));
                    String payment_mode = c.getString(c.getColumnIndexOrThrow(KEY_pay_mode));

                    String returncash = c.getString(c.getColumnIndexOrThrow(KEY_RETURNCASH));
                    String grandtotal = c.getString(c.getColumnIndexOrThrow(KEY_GRAND));
                    String tot = c.getString(c.getColumnIndexOrThrow(KEY_TOTAL));
                    row = new OfflineOrder();
                    row.setId(order_id);
                    row.setCash(cash);
                    row.setCust_address(custaddress);
                    row.setCust_email(custemail);
                    row.setCust_name(custname);
                    row.setCust_phone(custphone);
                    row.setGrand_total(grandtotal);
                    row.setCust_birth_date(cust_birthdate);
                    row.setOrder_comment(c.getString(c.getColumnIndexOrThrow(KEY_order_cmt)));
                    row.setOrder_no(c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    row.setStarttime(c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    row.setOtimestamp(c.getString(c.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                    row.setPay_mode(payment_mode);
                    row.setRuniqueid(c.getString(c.getColumnIndexOrThrow(KEY_runiqueid)));
                    row.setRestaurantid(c.getString(c.getColumnIndexOrThrow(KEY_restaurantid)));

                    row.setReturn_cash(returncash);
                    row.setTable_id(c.getString(c.getColumnIndexOrThrow(KEY_table_id)));
                    row.setToken_number(c.getString(c.getColumnIndexOrThrow(KEY_token)));
                    String displayToken = c.getString(c.getColumnIndexOrThrow(KEY_displayToken));
                    if (displayToken != null)
                        row.setDisplay_token(displayToken);
                    row.setUserid(c.getString(c.getColumnIndexOrThrow(KEY_USER_ID)));
                    row.setTotal_amt(tot);
                    row.setOrder_status(c.getString(c.getColumnIndexOrThrow(KEY_order_status)));
                    row.setSend_status(c.getString(c.getColumnIndexOrThrow(KEY_status)));
                    row.setNo_of_people(c.getString(c.getColumnIndexOrThrow(KEY_NO_PEOPLE)));
                    row.setOfferid(c.getString(c.getColumnIndexOrThrow(KEY_OFFERID)));
                    row.setOffernm(c.getString(c.getColumnIndexOrThrow(KEY_OFFERNM)));
                    row.setBill_amt_discount(c.getString(c.getColumnIndexOrThrow(KEY_BILLDISAMT)));
                    row.setIssplit(c.getString(c.getColumnIndexOrThrow(KEY_IS_SPLIT)));
                    row.setSplitarray(c.getString(c.getColumnIndexOrThrow(KEY_SPLIT)));
                    row.setRoundingjson(c.getString(c.getColumnIndexOrThrow(KEY_ROUNDING)));
                    row.setRedeem_points(c.getString(c.getColumnIndexOrThrow(KEY_POINTS)));
                    row.setTxn_id(c.getString(c.getColumnIndexOrThrow(KEY_TRANSID)));
                    row.setSitting(c.getString(c.getColumnIndexOrThrow(KEY_SITTING)));

                    row.setTip(c.getString(c.getColumnIndexOrThrow(KEY_TIP)));
                    // Table names are looked up only for a non-empty id other than "0", and set
                    // only when the lookup returns non-blank text, so tblnm can stay null.
                    if (row.getTable_id() != null && row.getTable_id().trim().length() > 0 && !row.getTable_id().equals("0")) {
                        String tbl_txt = dbTable.getTableName(row.getTable_id());
                        if (tbl_txt != null && tbl_txt.trim().length() > 0)
                            row.setTblnm(tbl_txt);
                    }
                    // The stored pay mode is used as the key for DBPaymentType.getName; the label
                    // is set only when the lookup returns non-blank text.
                    if (row.getPay_mode() != null && row.getPay_mode().trim().length() > 0) {
                        String mode_text = dbPaymentType.getName(row.getPay_mode());
                        if (mode_text != null && mode_text.trim().length() > 0)
                            row.setPay_mode_text(mode_text);
                    }

                    row.setService_charge(c.getString(c.getColumnIndexOrThrow(KEY_SERVICE_CHARGE)));
                    row.setPart_payment_amt(c.getString(c.getColumnIndexOrThrow(KEY_PART_AMT)));
                    row.setPart_payment_flag(c.getString(c.getColumnIndexOrThrow(KEY_PART_FLAG)));
                    row.setExtra_charges(c.getString(c.getColumnIndexOrThrow(KEY_EXTRA_CHARGE)));

                    row.setCashierid(c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_ID)));
                    row.setCashiername(c.getString(c.getColumnIndexOrThrow(KEY_CASHIER_NAME)));

                    OFOrderPojoArrayList.add(row);
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
        }
        // The cursor is closed once after the loop, also when the loop stopped on an exception.
        if (c != null) c.close();
        db.close();
        return OFOrderPojoArrayList;
    }

    /**
     * Loads one order by id into a SendOfflineOrderPojo without a status filter and with little
     * normalising: most text fields stay null when stored as NULL, the discount and rounding data
     * stay raw text, and items are not loaded. Returns null when no row matches.
     */
    public SendOfflineOrderPojo getOrderById(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        SendOfflineOrderPojo row = null;
        Cursor c = null;
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_ID + "=?";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(orderid)});
            if (c.moveToFirst()) {
                do {
                    String order_id = c.getString(c.getColumnIndexOrThrow(KEY_ID));
                    String cash = c.getString(c.getColumnIndexOrThrow(KEY_CASH));
                    String custaddress = c.getString(c.getColumnIndexOrThrow(KEY_ADDRESS));
                    String custname = c.getString(c.getColumnIndexOrThrow(KEY_CUSTNAME));
                    String custphone = c.getString(c.getColumnIndexOrThrow(KEY_CUSTPHONE));
                    String custemail = c.getString(c.getColumnIndexOrThrow(KEY_EMAIL));
                    String cust_birthdate = c.getString(c.getColumnIndexOrThrow(KEY_CUSTBIRTHDATE));
                    String payment_mode = c.getString(c.getColumnIndexOrThrow(KEY_pay_mode));

                    String returncash = c.getString(c.getColumnIndexOrThrow(KEY_RETURNCASH));
                    String grandtotal = c.getString(c.getColumnIndexOrThrow(KEY_GRAND));
                    String tot = c.getString(c.getColumnIndexOrThrow(KEY_TOTAL));
                    row = new SendOfflineOrderPojo();
                    row.setOrderid(order_id);
                    row.setCash(cash);
                    row.setCust_address(custaddress);
                    row.setCust_email(custemail);
                    row.setCust_name(custname);
                    row.setCust_phone(custphone);
                    row.setCust_birth_date(cust_birthdate);
                    String discount = c.getString(c.getColumnIndexOrThrow(KEY_order_dis));
                    // The discount is passed on as stored, unlike getSendData, which re-parses it
                    // through JSONObject.
                    row.setDiscount(discount);
                    row.setGrand_total(grandtotal);
                    row.setOrder_comment(c.getString(c.getColumnIndexOrThrow(KEY_order_cmt)));
                    row.setOrder_no(c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    row.setOrder_time(c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    row.setPay_mode(payment_mode);
                    row.setReturn_cash(returncash);
                    row.setTableid(c.getString(c.getColumnIndexOrThrow(KEY_table_id)));
                    row.setToken(c.getString(c.getColumnIndexOrThrow(KEY_token)));
                    String displayToken = c.getString(c.getColumnIndexOrThrow(KEY_displayToken));
                    if (displayToken != null)
                        row.setDisplay_token(displayToken);
                    row.setUser_id(c.getString(c.getColumnIndexOrThrow(KEY_USER_ID)));
                    row.setTotal_amt(tot);
                    row.setOrder_status(c.getString(c.getColumnIndexOrThrow(KEY_order_status)));
                    row.setNo_of_people(c.getString(c.getColumnIndexOrThrow(KEY_NO_PEOPLE)));
                    row.setCust_tax_id(c.getString(c.getColumnIndexOrThrow(KEY_CUSTTAXNO)));
                    String offer_id = c.getString(c.getColumnIndexOrThrow(KEY_OFFERID));
                    String offer_name = c.getString(c.getColumnIndexOrThrow(KEY_OFFERNM));
                    String bill_discount_amt = c.getString(c.getColumnIndexOrThrow(KEY_BILLDISAMT));
                    // Offer id, offer name and bill discount default to "" when NULL, so these
                    // three fields never come back null.
                    if (offer_id != null)
                        row.setOffer_id(offer_id);
                    else
                        row.setOffer_id("");
                    if (offer_name != null)
                        row.setOffer_name(offer_name);
                    else
                        row.setOffer_name("");
                    if (bill_discount_amt != null)
                        row.setBill_amt_discount(bill_discount_amt);
                    else
                        row.setBill_amt_discount("");

                    // Tax handling matches getSendData: NULL gives an empty list, "[]" leaves the
                    // taxes unset.
                    String Obj = c.getString(c.getColumnIndexOrThrow(KEY_TAX));
                    List<Tax> taxes = new ArrayList<>();
                    if (Obj != null) {
                        JSONArray array = new JSONArray(Obj);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Tax tax = new Tax();
                                tax.setTax_name(obj.getString("tax_name"));
                                tax.setTax_per(obj.getString("tax_per"));
                                tax.setTax_value(obj.getString("tax_value"));
                                taxes.add(tax);
                            }
                            row.setTaxes(taxes);
                        }
                    } else {
                        row.setTaxes(taxes);
                    }

                    row.setIs_split(c.getString(c.getColumnIndexOrThrow(KEY_IS_SPLIT)));
                    if (row.getIs_split() != null && row.getIs_split().equals("yes")) {
                        String splitObj = c.getString(c.getColumnIndexOrThrow(KEY_SPLIT));
                        JSONArray array1 = new JSONArray(splitObj);
                        if (array1.length() > 0) {
                            List<SplitPojo> splitlist = new ArrayList<>();
                            for (int i1 = 0; i1 < array1.length(); i1++) {
                                JSONObject obj1 = array1.getJSONObject(i1);
                                SplitPojo splitPojo = new SplitPojo();
                                splitPojo.setCust_name(obj1.getString("cust_name"));
                                splitPojo.setCust_phone(obj1.getString("cust_phone"));
                                splitPojo.setPayment_mode(obj1.getString("payment_mode"));
                                splitPojo.setSplit_amount(obj1.getString("split_amount"));
                                if (obj1.has("txn_id"))
                                    splitPojo.setTxn_id(obj1.getString("txn_id"));
                                splitlist.add(splitPojo);
                            }
                            row.setSplit_data(splitlist);
                            row.setTotal_split(splitlist.size() + "");
                        }
                    } else {
                        row.setIs_split("no");
                        row.setTotal_split("0");
                        row.setSplit_data(new ArrayList<SplitPojo>());
                    }

                    // Rounding JSON and redeem points are copied raw, so blank values are kept as
                    // "" instead of becoming null.
                    row.setRounding_json(c.getString(c.getColumnIndexOrThrow(KEY_ROUNDING)));
                    row.setRedeem_points(c.getString(c.getColumnIndexOrThrow(KEY_POINTS)));
                    String transid = c.getString(c.getColumnIndexOrThrow(KEY_TRANSID));
                    if (transid != null && transid.trim().length() > 0)
                        row.setTxn_id(transid);
                    else
                        row.setTxn_id(null);

                    row.setSitting(c.getString(c.getColumnIndexOrThrow(KEY_SITTING)));
                    row.setTip(c.getString(c.getColumnIndexOrThrow(KEY_TIP)));
                    row.setService_charge(c.getString(c.getColumnIndexOrThrow(KEY_SERVICE_CHARGE)));
                    row.setPart_payment_amt(c.getString(c.getColumnIndexOrThrow(KEY_PART_AMT)));
                    row.setPart_payment_flag(c.getString(c.getColumnIndexOrThrow(KEY_PART_FLAG)));
                    row.setExtra_charges(c.getString(c.getColumnIndexOrThrow(KEY_EXTRA_CHARGE)));
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (c != null) c.close();
        db.close();
        return row;
    }

    /**
     * Returns the start time, order number and display token of the newest order for the given
     * user, restricted to the restaurant values from M.getRestID and M.getRestUniqueID, as a JSON
     * object. Returns null when the user has no order there or an error is swallowed.
     */
    public JSONObject getLastOrder(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();

        JSONObject jsonObject = null;
        Cursor c = null;
        // Ordering by id descending with limit 1 picks the most recently inserted row for this
        // user.
        String sql = "SELECT  * FROM " + TBL_OFFLINE_ORDER + " where " + KEY_USER_ID + "=? and " + KEY_restaurantid + "=? and " + KEY_runiqueid + "=?  order by " + KEY_ID + " desc limit 1";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(M.getRestID(context)), String.valueOf(M.getRestUniqueID(context))});
            if (c.moveToFirst()) {
                do {
                    jsonObject = new JSONObject();
                    jsonObject.put("last_order_time", c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    jsonObject.put("last_order_no", c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    jsonObject.put("last_display_token", c.getString(c.getColumnIndexOrThrow(KEY_displayToken)));
                    c.close();
                } while (c.moveToNext());
            }
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return jsonObject;
    }

    /**
     * Builds a kitchen display message for one order: its items from
     * DBOfflineOrderDetail.getOrderKDS, identifiers, token, time, table and an action of
     * "removeItem". An unknown id gives an empty JSON object, not null.
     */
    public JSONObject getOrderKDS(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject mainObj = new JSONObject();
        Cursor c = null;
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_ID + "=?";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(orderid)});
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    DBOfflineOrderDetail dbofflineDetail = new DBOfflineOrderDetail(context);
                    // The items are fetched by the orderid argument, not by the id read from the
                    // row; both refer to the same order because the query matches by that id.
                    mainObj.put("order", dbofflineDetail.getOrderKDS(orderid, context));
                    mainObj.put("rest_unique_id", c.getString(c.getColumnIndexOrThrow(KEY_runiqueid)));
                    mainObj.put("restaurant_id", c.getString(c.getColumnIndexOrThrow(KEY_restaurantid)));
                    mainObj.put("orderid", c.getString(c.getColumnIndexOrThrow(KEY_ID)));
                    mainObj.put("token", c.getString(c.getColumnIndexOrThrow(KEY_token)));
                    String displayToken = c.getString(c.getColumnIndexOrThrow(KEY_displayToken));
                    if (displayToken != null)
                        mainObj.put("display_token", displayToken);
                    mainObj.put("order_time", c.getString(c.getColumnIndexOrThrow(KEY_START_TIME)));
                    // User name and id come from M.getWaitername and M.getWaiterid at call time,
                    // not from the user columns stored with the order.
                    mainObj.put("user_name", M.getWaitername(context));
                    mainObj.put("user_id", M.getWaiterid(context));
                    mainObj.put("order_no", c.getString(c.getColumnIndexOrThrow(KEY_orderno)));
                    String tblid=c.getString(c.getColumnIndexOrThrow(KEY_table_id));
                    mainObj.put("tbl_id",tblid);
                    DBTable dbTable=new DBTable(context);
                    // Same "0" rule as getOrderData: an order without a table sends an empty table
                    // name.
                    if (!tblid.equals("0")) {
                        mainObj.put("tbl_nm", dbTable.getTableName(tblid));
                    }
                    else
                        mainObj.put("tbl_nm","");
                    // The action is fixed to "removeItem" whatever the order's state.
                    mainObj.put("action", "removeItem");
                    c.moveToNext();
                }
            }
        } catch (SQLiteException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (c != null) c.close();
        db.close();
        return mainObj;
    }

    /**
     * Moves one order to send_status "queue", where getFailcount counts it and getSendData(null)
     * no longer selects it.
     */
    public void updateStatusqueue(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_status, "queue");
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Puts one order back to send_status "no", so getSendData(null) can select it for another try.
     */
    public void updateStatusfail(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_status, "no");
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Resets every queued order to "no" in one update, for example when uploads must be retried
     * after a failure; rows in other states are not touched.
     */
    public void updatestatustoallfail() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            c.put(KEY_status, "no");

            db.update(TBL_OFFLINE_ORDER, c, KEY_status + "='queue'", null);
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Stores a transaction id, merchant id and QR string from transactionPojo.getData() as a JSON
     * object in trans_json and returns that object. A null transactionPojo stores "" and returns
     * an empty JSON object. The handle is closed after the update, also when a JSONException or
     * SQLiteException was swallowed.
     */
    public JSONObject updatePhonePe(String id, TransactionPojo transactionPojo) {
        JSONObject obj = new JSONObject();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();
            if (transactionPojo != null) {
                obj.put("trans_id", transactionPojo.getData().getTransactionId());
                obj.put("merchant_id", transactionPojo.getData().getMerchantId());
                obj.put("qr_string", transactionPojo.getData().getQrString());
                // Concatenating with "" stores the compact JSON text of the object.
                c.put(KEY_TRANSJSON, "" + obj);
            } else
                c.put(KEY_TRANSJSON, "");

            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return obj;
    }

    /**
     * Returns the sitting value of the newest order whose sitting starts with the prefix built
     * below, but only if that order started today by device date; otherwise returns "".
     */
    public String getLastSitting() {
        DateTimeFormat dateTimeFormat=new DateTimeFormat();
        String sitting = "";
        SQLiteDatabase db = this.getWritableDatabase();
        // sitting values start with restaurant id + waiter id + "-"
        String id= M.getRestID(context)+ M.getWaiterid(context)+"-";
        // The prefix plus "%" makes a LIKE starts-with match, and the id sort with limit 1 picks
        // the newest matching order.
        String sql = "select * from " + TBL_OFFLINE_ORDER + " where " + KEY_SITTING + " like ? order by "+KEY_ID+" desc limit 1";
        Log.d(TAG, sql);
        try {
            Cursor c = db.rawQuery(sql, new String[]{id + "%"});
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String time_diff=c.getString(c.getColumnIndexOrThrow(KEY_START_TIME));
                    // The start time is parsed with the ymdhms pattern and reduced to a yyyyMMdd
                    // day, which is compared with today's day on the device; an order from any
                    // earlier day leaves sitting as "".
                    Date date=dateTimeFormat.convertStringToDate(time_diff,dateTimeFormat.ymdhms);
                    String current_date= dateTimeFormat.yyyyMMdd.format(date);
                    String today_date=dateTimeFormat.yyyyMMdd.format(new Date());
                    if(current_date.equals(today_date))
                        sitting= c.getString(c.getColumnIndexOrThrow(KEY_SITTING));
                    c.moveToNext();
                }
                c.close();
            }
        } catch (SQLiteException e) {
        }
        db.close();
        return sitting;
    }

    /**
     * Replaces trans_json with the text form of the given object; a null object is stored as the
     * text "null" because of the string concatenation.
     */
    public void updatePhonePeJSON(String id, JSONObject obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues c = new ContentValues();

            c.put(KEY_TRANSJSON, "" + obj);
            db.update(TBL_OFFLINE_ORDER, c, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Empties the order table and the order detail table in two separate statements; the tables
     * themselves remain, so new orders can be inserted straight away.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_OFFLINE_ORDER, null, null);
            db.delete("tblofflineorderdetailInfo", null, null);
        } catch (SQLiteException e) {
        }
        db.close();
    }
}
