/*
 * Stores kitchen order line items in one SQLite table and serves them back as JSON for display and
 * status tracking. Each line is inserted with status "0" and later moved to other status strings
 * by row id or by detail id; serverItem writes "2", which the counting and unfiltered listing
 * queries leave out. The constructor creates the table itself, so every other method can assume it
 * exists. Each method opens the database, does its work and closes it before returning, so no
 * connection is kept between calls. Comma-separated id or status lists are split and bound as
 * parameters through splitInList and placeholders.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.model.OrderDetailPojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table creation lives in the constructor rather than onCreate, which is empty, so the table is
 * ensured each time an instance is built.
 */
public class DBMultiKitchenOrderDetail extends SQLiteOpenHelper {
    String TAG = "DBMultiKitchenOrderDetail";
    public static final String TBL_KORDER_Detail = "tblmulti_kdsdetail";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_COMMENT = "dishcmt";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "dnm";
    public static final String KEY_NAME2 = "dnm2";
    public static final String KEY_QTY = "qty";
    public static final String KEY_status = "status";
    public static final String KEY_DISH_ID = "dish_id";
    public static final String KEY_DETAIL_ID = "detail_id";
    public static final String KEY_PRE_NAME = "prenm";
    public static final String KEY_UNIT_NAME = "unit_nm";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_CUISINE_ID = "cuisine_id";

    public static final String KEY_CREATEDAT = "created_at";

    /**
     * Every column but the key and created_at is TEXT, so quantities, weights and statuses are
     * stored and compared as strings, which is why status filters use quoted values such as '2'.
     */
    public static final String CREATE_OFFLINE_ORDERDATA = "CREATE TABLE  IF NOT EXISTS " +
            DBMultiKitchenOrderDetail.TBL_KORDER_Detail + "(" + DBMultiKitchenOrderDetail.KEY_ID +
            " INTEGER PRIMARY KEY, " + DBMultiKitchenOrderDetail.KEY_ORDER_ID + " TEXT," +
            DBMultiKitchenOrderDetail.KEY_DISH_ID + " TEXT," + DBMultiKitchenOrderDetail.KEY_NAME +
            " TEXT," + DBMultiKitchenOrderDetail.KEY_QTY + " TEXT," + DBMultiKitchenOrderDetail.KEY_status + " TEXT ," +
            DBMultiKitchenOrderDetail.KEY_NAME2 + " TEXT," + DBMultiKitchenOrderDetail.KEY_UNIT_NAME + " TEXT," +
            DBMultiKitchenOrderDetail.KEY_WEIGHT + " TEXT ," + DBMultiKitchenOrderDetail.KEY_CUISINE_ID + " TEXT," +
            DBMultiKitchenOrderDetail.KEY_DETAIL_ID + " TEXT," + DBMultiKitchenOrderDetail.KEY_PRE_NAME + " Text," +
            DBMultiKitchenOrderDetail.KEY_COMMENT + " Text," +
            KEY_CREATEDAT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
    /**
     * Kept so getOrderDetailInfo can build a DBMultiKitchenOrder to look up the parent order.
     */
    Context context;

    public DBMultiKitchenOrderDetail(Context context) {
        // Opening the database at version 50 runs the empty onCreate or onUpgrade if needed; the
        // explicit CREATE ... IF NOT EXISTS below is what actually creates the table, and it is
        // harmless when the table already exists.
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        myDatabase.execSQL(CREATE_OFFLINE_ORDERDATA);
        myDatabase.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * Returns the row id from insert, which is -1 if SQLite rejects the row; 0 comes back only
     * when an SQLiteException is caught before insert returns.
     */
    public long addOrderDetail(OrderDetailPojo orderdetail, String orderID) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        long inserted_row_id = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_ID, orderID);
            values.put(KEY_DISH_ID, orderdetail.getDishid());
            values.put(KEY_CUISINE_ID, orderdetail.getCusineid());

            values.put(KEY_NAME, orderdetail.getDishname());
            values.put(KEY_NAME2, orderdetail.getSecond_dish_name());
            values.put(KEY_QTY, orderdetail.getQuantity());
            // New lines always start at status "0", whatever status the caller's object carries.
            values.put(KEY_status, "0");
            values.put(KEY_PRE_NAME, orderdetail.getPref());
            values.put(KEY_COMMENT, orderdetail.getComment());
            values.put(KEY_UNIT_NAME, orderdetail.getUnit_name());
            values.put(KEY_WEIGHT, orderdetail.getWeight());
            // With no detail id the column stays NULL, so updateOrderDetail, updateDetailStatus
            // and deleteById, which all match on detail_id, can never reach that row.
            if (orderdetail.getOrderdetailid() != null)
                values.put(KEY_DETAIL_ID, orderdetail.getOrderdetailid());
            inserted_row_id = myDatabase.insert(DBMultiKitchenOrderDetail.TBL_KORDER_Detail, null, values);

        } catch (SQLiteException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }

        myDatabase.close();
        return inserted_row_id;
    }

    /**
     * Matches on detail_id, not the row id, and changes only quantity, preference and status;
     * every matching row is reset to status "0".
     */
    public void updateOrderDetail(OrderDetailPojo orderdetail) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_QTY, orderdetail.getQuantity());
            values.put(KEY_PRE_NAME, orderdetail.getPref());
            values.put(KEY_status, "0");

            // A null detail id is turned into the text "null" by String.valueOf, so it matches
            // only rows holding that literal text, never rows left NULL by addOrderDetail.
            long rows = myDatabase.update(DBMultiKitchenOrderDetail.TBL_KORDER_Detail, values, KEY_DETAIL_ID + "=?",
                    new String[]{String.valueOf(orderdetail.getOrderdetailid())});
            Log.d(TAG, "update:" + rows);

        } catch (SQLiteException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }

        myDatabase.close();
    }

    /**
     * Despite the parameter name, the value is matched against the row's primary key id, so
     * callers must pass the "id" field from getOrderDetail or getDetails.
     */
    public void serverItem(String mainOrderId) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // Status "2" is the value that notServerItemCnt and getOrderDetail exclude, so after
            // this call the line drops out of both.
            values.put(KEY_status, "2");
            myDatabase.update(DBMultiKitchenOrderDetail.TBL_KORDER_Detail, values, KEY_ID + "=?",
                    new String[]{String.valueOf(mainOrderId)});


        } catch (SQLiteException e) {

        }

        myDatabase.close();
    }

    /**
     * Same match on the primary key id as serverItem, but writes any caller-supplied status
     * string; errors are swallowed and nothing is reported back.
     */
    public void updateItemStatus(String mainOrderId, String Status) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_status, Status);
            myDatabase.update(DBMultiKitchenOrderDetail.TBL_KORDER_Detail, values, KEY_ID + "=?",
                    new String[]{String.valueOf(mainOrderId)});


        } catch (SQLiteException e) {

        }

        myDatabase.close();
    }

    /**
     * Matches on detail_id instead of the row id, so one call can change several rows if they
     * share a detail id.
     */
    public void updateDetailStatus(String id, String Status) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_status, Status);
            myDatabase.update(DBMultiKitchenOrderDetail.TBL_KORDER_Detail, values, KEY_DETAIL_ID + "=?",
                    new String[]{String.valueOf(id)});


        } catch (SQLiteException e) {

        }

        myDatabase.close();
    }

    /**
     * Counts lines of the order whose status is anything but '2'; -1 means the query threw an
     * SQLiteException, so callers should not read -1 as a count.
     */
    public int notServerItemCnt(String orderID) {
        int cnt = -1;
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail +
                " where " + KEY_ORDER_ID + " =? and status!='2'";
        try {

            Cursor cursor = myDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderID)});

            cnt = cursor.getCount();

            cursor.close();
        } catch (SQLiteException e) {

        }

        myDatabase.close();
        return cnt;
    }

    /**
     * The argument is matched against the primary key id, so at most one row is read and the loop
     * body runs once; with no match an empty JSONObject is returned.
     */
    public org.json.JSONObject getOrderDetailInfo(String orderID) {
        org.json.JSONObject orderObject = new org.json.JSONObject();
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail +
                " where " + KEY_ID + " =?";
        try {

            Cursor cursor = myDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderID)});
            try {

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        orderObject.put("dish_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(KEY_DISH_ID)));
                        orderObject.put("cuisine_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(KEY_CUISINE_ID)));
                        orderObject.put("dnm", cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                        orderObject.put("dnm2", cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME2)));
                        orderObject.put("dishcmt", cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMMENT)));
                        orderObject.put("status", cursor.getString(cursor.getColumnIndexOrThrow(KEY_status)));
                        orderObject.put("qty", cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY)));
                        orderObject.put("weight", cursor.getString(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));
                        orderObject.put("unit_nm", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_NAME)));
                        orderObject.put("prenm", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRE_NAME)));
                        orderObject.put("order_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER_ID)));
                        orderObject.put("detail_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_DETAIL_ID)));

                        // For the matched row, the parent order is looked up by its order_id, and
                        // main_order_id is added only when that parent has a non-empty table_id.
                        DBMultiKitchenOrder tableOrder = new DBMultiKitchenOrder(context);
                        JSONObject parentOrder = tableOrder.getDetailInfo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER_ID)));
                        // JSONObject.getString throws JSONException if table_id is absent; that is
                        // caught below, so the caller gets the fields already put, without
                        // main_order_id.
                        String tableId = parentOrder.getString("table_id");
                        if (tableId != null && !tableId.isEmpty()) {
                            orderObject.put("main_order_id", parentOrder.getString("order_id"));

                        }


                    } while (cursor.moveToNext());

                }

            }
            } finally {
                // The finally block closes the cursor even when a JSONException leaves the loop
                // early.
                cursor.close();
            }
        } catch (JSONException | SQLiteException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }

        myDatabase.close();
        return orderObject;
    }

    /**
     * Lists every line of the order except status '2'; each object carries "id" but no
     * "detail_id", unlike getDetails and getAllPending.
     */
    public JSONArray getOrderDetail(String orderID) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        JSONArray orderArray = new JSONArray();
        String selectQuery = "SELECT  * FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail +
                " where " + KEY_ORDER_ID + " =? and status!='2'";
        try {

            Cursor cursor = myDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderID)});
            // looping through all rows and adding to list

            if (cursor.getCount() > 0) {
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {

                        JSONObject orderObject = new JSONObject();
                        orderObject.put("dish_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_DISH_ID)));
                        orderObject.put("cuisine_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_CUISINE_ID)));

                        orderObject.put("dnm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_NAME)));
                        orderObject.put("dnm2", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_NAME2)));
                        orderObject.put("id", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_ID)));
                        orderObject.put("dishcmt", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_COMMENT)));
                        orderObject.put("status", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_status)));
                        orderObject.put("qty", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_QTY)));
                        orderObject.put("weight", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_WEIGHT)));
                        orderObject.put("unit_nm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_UNIT_NAME)));
                        orderObject.put("prenm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_PRE_NAME)));
                        orderArray.put(orderObject);


                    } while (cursor.moveToNext());

                }

            }
            // This close is skipped if a JSONException is thrown inside the loop; the exception is
            // swallowed and the lines read so far are returned.
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }

        myDatabase.close();
        return orderArray;
    }

    /**
     * Takes a comma-separated status list, optionally quoted; for example "'1', '4'" splits to
     * ["1","4"], giving "status IN (?,?)" with args [orderID, "1", "4"].
     */
    public JSONArray getDetails(String orderID, String status) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        JSONArray orderArray = new JSONArray();
        String[] statusValues = splitInList(status);
        String selectQuery = "SELECT  * FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail +
                " where " + KEY_ORDER_ID + " =?" + " and status IN (" + placeholders(statusValues.length) + ")";
        // The order id takes slot 0 so its position matches the first "?" in the query, and the
        // statuses fill the remaining slots in order.
        String[] args = new String[statusValues.length + 1];
        args[0] = String.valueOf(orderID);
        System.arraycopy(statusValues, 0, args, 1, statusValues.length);
        try {

            Cursor cursor = myDatabase.rawQuery(selectQuery, args);
            // looping through all rows and adding to list

            if (cursor.getCount() > 0) {
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {

                        JSONObject orderObject = new JSONObject();
                        orderObject.put("dish_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_DISH_ID)));
                        orderObject.put("cuisine_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_CUISINE_ID)));

                        orderObject.put("dnm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_NAME)));
                        orderObject.put("dnm2", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_NAME2)));
                        orderObject.put("id", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_ID)));
                        orderObject.put("dishcmt", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_COMMENT)));
                        orderObject.put("status", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_status)));
                        orderObject.put("qty", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_QTY)));
                        orderObject.put("weight", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_WEIGHT)));
                        orderObject.put("unit_nm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_UNIT_NAME)));
                        orderObject.put("prenm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_PRE_NAME)));
                        orderObject.put("detail_id", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_DETAIL_ID)));

                        orderArray.put(orderObject);


                    } while (cursor.moveToNext());

                }

            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }

        myDatabase.close();
        return orderArray;
    }

    /**
     * Same output shape as getDetails, but the status set is fixed to '0', '1' and '4' in the SQL
     * itself, with only the order id bound.
     */
    public JSONArray getAllPending(String orderID) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        JSONArray orderArray = new JSONArray();
        String selectQuery = "SELECT  * FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail +
                " where " + KEY_ORDER_ID + " =?" + " and status IN ('0','1','4')";
        try {

            Cursor cursor = myDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderID)});
            // looping through all rows and adding to list

            if (cursor.getCount() > 0) {
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {

                        JSONObject orderObject = new JSONObject();
                        orderObject.put("dish_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_DISH_ID)));
                        orderObject.put("cuisine_id", cursor.getString(cursor
                                .getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_CUISINE_ID)));

                        orderObject.put("dnm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_NAME)));
                        orderObject.put("dnm2", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_NAME2)));
                        orderObject.put("id", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_ID)));
                        orderObject.put("dishcmt", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_COMMENT)));
                        orderObject.put("status", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_status)));
                        orderObject.put("qty", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_QTY)));
                        orderObject.put("weight", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_WEIGHT)));
                        orderObject.put("unit_nm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_UNIT_NAME)));
                        orderObject.put("prenm", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_PRE_NAME)));
                        orderObject.put("detail_id", cursor.getString(cursor.getColumnIndexOrThrow(DBMultiKitchenOrderDetail.KEY_DETAIL_ID)));

                        orderArray.put(orderObject);


                    } while (cursor.moveToNext());

                }

            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {

        }

        myDatabase.close();
        return orderArray;
    }

    /**
     * Takes a comma-separated list of detail ids, not order ids; for example "7,'9'" deletes rows
     * whose detail_id is "7" or "9". There is no try/catch here, so an SQLiteException reaches the
     * caller.
     */
    public void deleteById(String orderID) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String[] ids = splitInList(orderID);
        String deleteQuery = "DELETE FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail + " WHERE " + KEY_DETAIL_ID + " in (" + placeholders(ids.length) + ")";
        myDatabase.execSQL(deleteQuery, ids);
        myDatabase.close();
    }

    /**
     * Splits on commas, trims each part, removes one pair of matching outer quotes, and drops
     * empty parts; for example " 'a' ,\"b\",, c" gives [a, b, c]. A null list gives an empty
     * array.
     */
    private static String[] splitInList(String list) {
        List<String> values = new ArrayList<>();
        if (list != null) {
            for (String part : list.split(",")) {
                String v = part.trim();
                // Both ends must carry the same quote kind and the value must be at least two
                // characters, so a lone "'" or a mixed pair like 'a" is kept as written.
                if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'"))
                        || (v.startsWith("\"") && v.endsWith("\"")))) {
                    v = v.substring(1, v.length() - 1);
                }
                // Emptiness is checked after stripping, so an entry of just '' is dropped along
                // with blank parts.
                if (!v.isEmpty()) {
                    values.add(v);
                }
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Builds one "?" per value joined by commas, so 3 gives "?,?,?" and 0 gives an empty string;
     * the count must match the number of bound args.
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

    // removes rows created before today
    public void deleteData() {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        // created_at defaults to CURRENT_TIMESTAMP, which SQLite stores as UTC text "YYYY-MM-DD
        // HH:MM:SS", and date('now') is the UTC date alone. A row from today compares greater
        // because it shares the date prefix and has more characters, so only earlier UTC days are
        // removed.
        String deleteQuery = "DELETE FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail + " WHERE " + KEY_CREATEDAT + " < date('now')";
        myDatabase.execSQL(deleteQuery);
        myDatabase.close();
    }

}
