/*
 * Keeps kitchen order headers in table tblmulti_kds of the shared "Dbrestaurant" database and
 * works with DBMultiKitchenOrderDetail, whose rows in tblmulti_kdsdetail point back to a header
 * through order_id holding the header's local id. addOrder stores orders with status "no". The
 * serve methods move detail rows to status "2" and headers to "yes". The JSON readers turn each
 * header row into an object with an "items" array fetched from the detail helper, leaving out
 * headers without items. Each reader ends with deleteData, which purges rows created before the
 * current day in both tables.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.model.KitchenOrderPojo;
import com.brileno.royalpos.model.M;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBMultiKitchenOrder extends SQLiteOpenHelper {
    String TAG = "DBMultiKitchenOrder";
    public static final String TBL_KORDER = "tblmulti_kds";
    public static final String KEY_ID = "id";
    public static final String KEY_table_id = "table_id";
    public static final String KEY_table_nm = "table_nm";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_orderno = "order_no";
    public static final String KEY_token = "token_number";
    public static final String KEY_orderid = "order_id";
    public static final String KEY_order_time = "order_time";
    public static final String KEY_REST_ID = "rest_id";
    public static final String KEY_REST_UNIQ_ID = "rest_uniq_id";
    public static final String KEY_isServe = "status";
    public static final String KEY_order_type = "order_type";
    public static final String KEY_CUSTNAME = "cust_name";
    public static final String KEY_order_status = "order_status";

    /**
     * SQLite fills created_at with CURRENT_TIMESTAMP at insert, in 'YYYY-MM-DD HH:MM:SS' form.
     * deleteData compares against this column.
     */
    public static final String CREATE_OFFLINE_ORDER = "CREATE TABLE  IF NOT EXISTS " + TBL_KORDER + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_table_id + " TEXT, " + KEY_table_nm + " TEXT, " + KEY_USER_ID + " TEXT ," +
            KEY_USER_NAME + " TEXT ," + KEY_orderno + " TEXT, " + KEY_token + " TEXT," + KEY_orderid + " TEXT,"
            + KEY_order_time + " TEXT," + KEY_REST_ID + " TEXT," + KEY_REST_UNIQ_ID + " TEXT," + KEY_order_type + " TEXT," + KEY_CUSTNAME + " TEXT," +
            KEY_order_status + " TEXT," +
            KEY_isServe + " TEXT," +
            "created_at DATETIME DEFAULT CURRENT_TIMESTAMP)";
    /**
     * Held for the M lookups in addOrder and for building DBMultiKitchenOrderDetail helpers.
     */
    Context context;

    /**
     * Uses the same name and version as the other helpers of this database. The table is created
     * here with IF NOT EXISTS because onCreate and onUpgrade are empty.
     */
    public DBMultiKitchenOrder(Context context) {
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_OFFLINE_ORDER);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new local id, -1 when insert reports failure, or 0 when an SQLiteException is
     * caught. order_status starts as "1" and status as "no", so a new order appears in getData
     * until it is served. rest_id and rest_uniq_id are filled from M.getRestID and
     * M.getRestUniqueID with the stored context, not from the pojo.
     */
    public long addOrder(KitchenOrderPojo dish) {
        SQLiteDatabase db = this.getWritableDatabase();
        long id = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_table_id, dish.getTable_id());
            values.put(KEY_table_nm, dish.getTable_name());
            values.put(KEY_USER_ID, dish.getUserid());
            values.put(KEY_USER_NAME, dish.getUsername());
            values.put(KEY_orderno, dish.getOrder_no());
            values.put(KEY_token, dish.getToken());
            values.put(KEY_order_status, "1");
            values.put(KEY_orderid, dish.getOrder_id());
            values.put(KEY_order_time, dish.getOrder_time());
            values.put(KEY_REST_ID, M.getRestID(context));
            values.put(KEY_REST_UNIQ_ID, M.getRestUniqueID(context));
            values.put(KEY_order_type, dish.getOrder_type());
            values.put(KEY_order_status, "1");
            values.put(KEY_isServe, "no");
            values.put(KEY_CUSTNAME, dish.getCust_name());
            id = db.insert(TBL_KORDER, null, values);
        } catch (SQLiteException e) {

        }
        db.close();
        return id;
    }

    /**
     * Writes status "no" on the header whose local id equals id.
     */
    public void updateServerStatus(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_isServe, "no");
            db.update(TBL_KORDER, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * Finds the header by server order id and order number, then deletes its detail rows before
     * the header itself, both keyed by the header's local id. Only the first matching header is
     * removed, and nothing changes when none match.
     */
    public void deleteOrder(String orderId, String orderno) {
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TBL_KORDER + " where " + KEY_orderid + "=? and " + KEY_orderno + "=?",
                    new String[]{String.valueOf(orderId), String.valueOf(orderno)});

            if (cursor != null && cursor.getCount() > 0) {
                // moveToFirst is required before reading, because a fresh cursor sits before the
                // first row.
                cursor.moveToFirst();
                int order_id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
                // In the detail table, order_id holds the header's local id, not the server order
                // id passed in.
                db.delete("tblmulti_kdsdetail", "order_id='" + order_id + "'", null);
                db.delete(TBL_KORDER, "id='" + order_id + "'", null);
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * item_id is a header local id. All of its detail rows get status "2" and the header becomes
     * "yes".
     */
    public void serverItem(String item_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_isServe, "2");
            db.update("tblmulti_kdsdetail", values, "order_id=?", new String[]{String.valueOf(item_id)});
            ContentValues values1 = new ContentValues();
            values1.put(KEY_isServe, "yes");
            db.update(TBL_KORDER, values1, "id=?", new String[]{String.valueOf(item_id)});
        } catch (SQLiteException e) {

        }
        db.close();
    }

    /**
     * Marks every detail row and every header as served, across all orders.
     */
    public void serverAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_isServe, "2");
            db.update("tblmulti_kdsdetail", values, null, null);
            ContentValues values1 = new ContentValues();
            values1.put(KEY_isServe, "yes");
            db.update(TBL_KORDER, values1, null, null);
        } catch (SQLiteException e) {

        }
        db.close();
    }
    /**
     * Writes status to each detail row whose id appears in the list. Example: item_id "3, 7" with
     * status "1" becomes "id in (?,?)" bound to "3" and "7". order_id takes no part in the update.
     */
    public void updateOrderItemStatus(String item_id, String order_id,  String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_isServe, status);
            // item_id is a comma-separated list of detail ids
            String[] ids = splitIds(item_id);
            db.update("tblmulti_kdsdetail", values, "id in (" + placeholders(ids.length) + ")", ids);
        } catch (SQLiteException e) {

        }
        db.close();
    }
    /**
     * Marks the listed detail rows "2", then sets header order_id to "yes" only when
     * notServerItemCnt reports zero. The update runs before the count, so the count is taken after
     * these rows change. A partly served order keeps status "no".
     */
    public void serverItemList(String item_id, String order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_isServe, "2");
            String[] ids = splitIds(item_id);
            db.update("tblmulti_kdsdetail", values, "id" + " in (" + placeholders(ids.length) + ")", ids);
            DBMultiKitchenOrderDetail dbKitchenOrderDetail = new DBMultiKitchenOrderDetail(context);
            int count = dbKitchenOrderDetail.notServerItemCnt(order_id);
            if (count == 0) {
                ContentValues values1 = new ContentValues();
                values1.put(KEY_isServe, "yes");
                db.update(TBL_KORDER, values1, "id=?", new String[]{String.valueOf(order_id)});
            }
        } catch (SQLiteException e) {

        }
        db.close();
    }


    /**
     * Returns the local id of the first header with this server order id and order number. It
     * returns 0 when none exists or the query fails, so any nonzero result means the order is
     * already stored.
     */
    public long isOrderExist(String orderId, String orderno, Context context1) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_KORDER + " where " + KEY_orderid + "=? and " + KEY_orderno + "=?";
        long id = 0;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId), String.valueOf(orderno)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return id;
    }

    /**
     * Returns one header, found by local id, as a JSON object without its local id or items. The
     * object is empty when the id matches nothing. Because id is the primary key, the loop sees at
     * most one row. deleteData runs afterwards, so reading also purges old rows.
     */
    public JSONObject getDetailInfo(String id1) {
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject jsonObject = new JSONObject();
        String selectQuery = "SELECT  * FROM " + TBL_KORDER + " where " + KEY_ID + "=?";

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id1)});
            if (cursor.moveToFirst()) {
                do {
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_order_time, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_time)));
                    jsonObject.put(KEY_USER_ID, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_table_nm, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_nm)));
                    jsonObject.put(KEY_table_id, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_id)));
                    jsonObject.put(KEY_orderno, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderno)));
                    jsonObject.put(KEY_orderid, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderid)));
                    jsonObject.put(KEY_token, cursor.getString(cursor.getColumnIndexOrThrow(KEY_token)));
                    jsonObject.put(KEY_order_type, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_type)));
                    jsonObject.put(KEY_CUSTNAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTNAME)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }
        db.close();
        deleteData();
        return jsonObject;
    }

    /**
     * Lists every header with its items from getAllPending on the detail helper. Headers whose
     * array is null or empty are skipped, and deleteData still runs at the end.
     */
    public JSONArray getPending() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_KORDER;
        JSONArray paramArry = new JSONArray();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // The local id is kept as a string because it is both the key for the detail
                    // lookup and the "id" value in the JSON.
                    String id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)) + "";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_order_time, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_time)));
                    jsonObject.put(KEY_USER_ID, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_table_nm, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_nm)));
                    jsonObject.put(KEY_table_id, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_id)));
                    jsonObject.put(KEY_orderno, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderno)));
                    jsonObject.put(KEY_ID, id);
                    jsonObject.put(KEY_orderid, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderid)));
                    jsonObject.put(KEY_token, cursor.getString(cursor.getColumnIndexOrThrow(KEY_token)));
                    jsonObject.put(KEY_order_type, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_type)));
                    jsonObject.put(KEY_CUSTNAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTNAME)));
                    // A new detail helper is built for each header row.
                    DBMultiKitchenOrderDetail db1 = new DBMultiKitchenOrderDetail(context);
                    JSONArray paramArry1 = db1.getAllPending(id);
                    jsonObject.put("items", paramArry1);
                    if (paramArry1 != null && paramArry1.length() > 0) {
                        paramArry.put(jsonObject);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }
        db.close();
        deleteData();
        return paramArry;
    }


    /**
     * Lists only headers still marked "no", each with the detail rows that getDetails returns when
     * called with "0".
     */
    public JSONArray getData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_KORDER + " where " + KEY_isServe + "='no'";
        JSONArray paramArry = new JSONArray();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)) + "";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_order_time, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_time)));
                    jsonObject.put(KEY_USER_ID, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_table_nm, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_nm)));
                    jsonObject.put(KEY_table_id, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_id)));
                    jsonObject.put(KEY_orderno, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderno)));
                    jsonObject.put(KEY_ID, id);
                    jsonObject.put(KEY_orderid, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderid)));
                    jsonObject.put(KEY_token, cursor.getString(cursor.getColumnIndexOrThrow(KEY_token)));
                    jsonObject.put(KEY_order_type, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_type)));
                    jsonObject.put(KEY_CUSTNAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTNAME)));
                    DBMultiKitchenOrderDetail db1 = new DBMultiKitchenOrderDetail(context);
                    JSONArray paramArry1 = db1.getDetails(id, "0");
                    jsonObject.put("items", paramArry1);
                    if (paramArry1 != null && paramArry1.length() > 0) {
                        paramArry.put(jsonObject);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }
        db.close();
        deleteData();
        return paramArry;
    }

    /**
     * Scans every header and takes items from getDetails with "'1','4'", a list already quoted for
     * SQL. Headers with no such items are dropped.
     */
    public JSONArray getInProcess() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_KORDER;
        JSONArray paramArry = new JSONArray();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)) + "";

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_order_time, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_time)));
                    jsonObject.put(KEY_USER_ID, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_table_nm, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_nm)));
                    jsonObject.put(KEY_table_id, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_id)));
                    jsonObject.put(KEY_orderno, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderno)));
                    jsonObject.put(KEY_ID, id);
                    jsonObject.put(KEY_orderid, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderid)));
                    jsonObject.put(KEY_token, cursor.getString(cursor.getColumnIndexOrThrow(KEY_token)));
                    jsonObject.put(KEY_order_type, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_type)));
                    jsonObject.put(KEY_CUSTNAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTNAME)));

                    DBMultiKitchenOrderDetail db1 = new DBMultiKitchenOrderDetail(context);
                    JSONArray paramArry1 = db1.getDetails(id, "'1','4'");
                    jsonObject.put("items", paramArry1);
                    if (paramArry1 != null && paramArry1.length() > 0) {
                        paramArry.put(jsonObject);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }
        db.close();
        deleteData();
        return paramArry;
    }

    /**
     * Same scan as getInProcess, but with "'2'", the value the serve methods write to detail rows.
     * It therefore lists headers that have served items.
     */
    public JSONArray getHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_KORDER;
        JSONArray paramArry = new JSONArray();
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)) + "";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_order_time, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_time)));
                    jsonObject.put(KEY_USER_ID, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    jsonObject.put(KEY_USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
                    jsonObject.put(KEY_table_nm, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_nm)));
                    jsonObject.put(KEY_table_id, cursor.getString(cursor.getColumnIndexOrThrow(KEY_table_id)));
                    jsonObject.put(KEY_orderno, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderno)));
                    jsonObject.put(KEY_ID, id);
                    jsonObject.put(KEY_orderid, cursor.getString(cursor.getColumnIndexOrThrow(KEY_orderid)));
                    jsonObject.put(KEY_token, cursor.getString(cursor.getColumnIndexOrThrow(KEY_token)));
                    jsonObject.put(KEY_order_type, cursor.getString(cursor.getColumnIndexOrThrow(KEY_order_type)));
                    jsonObject.put(KEY_CUSTNAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTNAME)));

                    DBMultiKitchenOrderDetail db1 = new DBMultiKitchenOrderDetail(context);
                    JSONArray paramArry1 = db1.getDetails(id, "'2'");
                    jsonObject.put("items", paramArry1);
                    if (paramArry1 != null && paramArry1.length() > 0) {
                        paramArry.put(jsonObject);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }
        db.close();
        deleteData();
        return paramArry;
    }

    /**
     * Splits a comma-separated id list and trims each part, so "3, 7,9" gives ["3","7","9"]. null
     * gives an empty array. "" gives one empty element, because String.split returns the whole
     * string when there is no comma.
     */
    private static String[] splitIds(String ids) {
        if (ids == null) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds count comma-separated "?" markers to match the output of splitIds: 3 gives "?,?,?"
     * and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Deletes headers whose created_at is before today's date, then asks the detail helper to
     * purge its own table. The comparison is textual. date('now') is 'YYYY-MM-DD', and a timestamp
     * from today starts with that prefix and is longer, so it compares greater and is kept. Any
     * earlier day compares less and is removed. date('now') and CURRENT_TIMESTAMP are both UTC.
     */
    public void deleteData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TBL_KORDER + " WHERE created_at < date('now')");
        // This handle is closed before the detail helper opens its own.
        db.close();
        DBMultiKitchenOrderDetail db1 = new DBMultiKitchenOrderDetail(context);
        db1.deleteData();
    }


}
