/*
 * Keeps a local SQLite table of restaurant tables in the shared "Dbrestaurant" database, tracking
 * each table's name, section, active or inactive status and merge link, and answers dashboard
 * queries by joining it with the open orders in tblofflineorderInfo and their lines in
 * tblofflineorderdetailInfo. Every method opens its own database handle, runs its statements and
 * closes the handle before returning, so calls do not depend on each other's order. Tables move
 * between statuses through updateStatus, changeTable, removeMerge and checkTable. The list and
 * JSON readers build the same order summaries, and amounts come from the order detail rows.
 * Per-order status and pending counts are delegated to DBOfflineOrderDetail.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.TablePojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBTable extends SQLiteOpenHelper {

    // table data
    public static final String TBL_TABLE = "tbltable";
    /**
     * Primary key of each row. addTable fills it with the same value as table_id, and order rows
     * are joined on this column (o.table_id = t.id), while lookups and updates match on table_id.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TID = "table_id";
    public static final String KEY_TNAME = "table_name";
    /**
     * Holds the table_id of the table this row has been merged into. A null or empty value means
     * the table is not merged. getMergeTbl and the merge-name lookups search on this column.
     */
    public static final String KEY_MERGE_ID = "merge_tbl_id";
    public static final String KEY_TSTATUS = "table_status";
    public static final String KEY_SECTION_ID = "section_id";

    /**
     * SQLite does not enforce the length in TEXT(5), so table_id can hold longer strings. All
     * columns except id are TEXT, which is why ids and statuses are compared and bound as strings
     * everywhere.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_TABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY, " +
            KEY_TID + " TEXT(5), " + KEY_TNAME + " TEXT, " + KEY_MERGE_ID + " TEXT," + KEY_SECTION_ID + " TEXT," + KEY_TSTATUS + " TEXT)";

    /**
     * Needed by changeTable to load result messages from string resources, and by getActiveArray
     * and getCustomArray to open DBOfflineOrderDetail.
     */
    Context context;
    String TAG = "DBTable";

    public DBTable(Context context) {
        // onCreate and onUpgrade are empty, so opening at version 50 creates or changes no schema
        // through the helper callbacks. The table comes only from the statement run below.
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        // Running CREATE TABLE IF NOT EXISTS on every construction ensures tbltable exists, even
        // when the database file was already created at this version by another helper. Without
        // it, every later query on tbltable would fail with a SQLiteException and be swallowed.
        SQLiteDatabase dbWritable = getWritableDatabase();
        dbWritable.execSQL(CREATE_TABLE);
        dbWritable.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Stores a new table as inactive. It runs a single insert, so it does not update a table that
     * is already present.
     */
    public void addTable(TablePojo pojo) {
        SQLiteDatabase dbWritable = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // id and table_id both take the pojo id. Joins against orders use id and everything
            // else uses table_id, so the two must stay equal for a table's orders to be found.
            cv.put(KEY_ID, pojo.getId());
            cv.put(KEY_TID, pojo.getId());
            cv.put(KEY_TNAME, pojo.getName());
            cv.put(KEY_TSTATUS, AppConst.tbl_inactive_status);
            cv.put(KEY_SECTION_ID, pojo.getSection_id());
            // A row with an existing id makes insert fail and return -1 instead of throwing, so a
            // duplicate leaves the stored row unchanged and is silently ignored.
            dbWritable.insert(TBL_TABLE, null, cv);
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
    }

    public long getDataCounts() {
        long count = 0;
        SQLiteDatabase dbRead = this.getReadableDatabase();
        try {
            // Runs a COUNT(*) over tbltable. It returns 0 when the table is empty or the query
            // throws.
            count = DatabaseUtils.queryNumEntries(dbRead, TBL_TABLE);
        } catch (SQLiteException sqle) {
        }
        dbRead.close();
        return count;
    }

    public int getActiveTblCount() {
        int count = 0;
        SQLiteDatabase dbWritable = getWritableDatabase();
        // The status constant is spliced into the SQL as a quoted literal rather than bound as an
        // argument.
        String selectQuery = "SELECT  * FROM " + TBL_TABLE + " where " + KEY_TSTATUS + "='" + AppConst.tbl_active_status + "'";
        try {
            if (dbWritable != null && dbWritable.isOpen() == true) {
                Cursor cursor = dbWritable.rawQuery(selectQuery, null);
                // The row count of the cursor is the number of active tables. The rows themselves
                // are never read.
                count = cursor.getCount();
                cursor.close();
            }
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return count;
    }

    /**
     * Sets the status of the row whose table_id equals id. If no row matches, nothing changes and
     * no error is reported.
     */
    public void updateStatus(String id, String status) {
        SQLiteDatabase dbWritable = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_TSTATUS, status);
            dbWritable.update(TBL_TABLE, cv, KEY_TID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
    }

    public void updateSection(TablePojo pojo) {
        SQLiteDatabase dbWritable = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_SECTION_ID, pojo.getSection_id());
            // The pojo id is matched against table_id, which works because addTable stores the
            // same value in both columns.
            dbWritable.update(TBL_TABLE, cv, KEY_TID + "=?", new String[]{String.valueOf(pojo.getId())});
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
    }

    /**
     * Undoing a merge sets the table inactive and clears merge_tbl_id to an empty string. Both
     * getTableMerge and getTblMergeArray treat an empty string as "not merged", so the table
     * becomes a merge candidate again.
     */
    public void removeMerge(String id) {
        SQLiteDatabase dbWritable = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_TSTATUS, AppConst.tbl_inactive_status);
            cv.put(KEY_MERGE_ID, "");
            dbWritable.update(TBL_TABLE, cv, KEY_TID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
    }

    /**
     * Moves an open order from old_id to new_id. It proceeds only when the target table is
     * currently inactive. A null status, which is what getTableStatus returns for an unknown
     * table, falls through to the "already active" message.
     */
    public String changeTable(String old_id, String new_id, String orderId) {
        String msg;
        String status = getTableStatus(new_id);
        if (status != null && status.equals(AppConst.tbl_inactive_status)) {
            SQLiteDatabase dbWritable = this.getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                // The steps run in order: activate the new table, free the old one, then repoint
                // the order row whose id is orderId to new_id. Because order rows join on
                // tbltable.id and addTable makes id equal to table_id, the order then appears
                // under the new table in getActiveTables and getActiveArray.
                cv.put(KEY_TSTATUS, AppConst.tbl_active_status);
                dbWritable.update(TBL_TABLE, cv, KEY_TID + "=?", new String[]{String.valueOf(new_id)});

                cv = new ContentValues();
                cv.put(KEY_TSTATUS, AppConst.tbl_inactive_status);
                dbWritable.update(TBL_TABLE, cv, KEY_TID + "=?", new String[]{String.valueOf(old_id)});

                cv = new ContentValues();
                cv.put("table_id", new_id);
                dbWritable.update("tblofflineorderInfo", cv, KEY_ID + "=?", new String[]{String.valueOf(orderId)});
                msg = context.getString(R.string.msg_change_table_success);
            } catch (SQLiteException sqle) {
                // On a SQLite error the fail message is returned instead of the success one.
                Log.d(TAG, "error:" + sqle);
                msg = context.getString(R.string.msg_change_tbl_fail);
            }
            dbWritable.close();
        } else
            msg = context.getString(R.string.msg_tbl_already_active);
        return msg;
    }

    /**
     * Returns the status of the first row whose table_id matches. It returns null when there is no
     * such row or the query throws.
     */
    public String getTableStatus(String id) {
        String status = null;
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TBL_TABLE + " where " + KEY_TID + "=?";
        try {
            if (dbWritable != null && dbWritable.isOpen() == true) {
                Cursor cursor = dbWritable.rawQuery(selectQuery, new String[]{String.valueOf(id)});
                if (cursor.moveToFirst())
                    status = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TSTATUS));
                cursor.close();
            }
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return status;
    }

    /**
     * Counts open orders that have no table: table_id '0', send_status 'no' and order_status '1'.
     * getCustomTables and getCustomArray list exactly these orders.
     */
    public int getSittingCount() {
        int cnt = 0;
        SQLiteDatabase dbWritable = getWritableDatabase();
        try {
            String selectQuery = "select * from tblofflineorderInfo where table_id=='0' and send_status='no' and order_status='1'";
            Cursor cursor = dbWritable.rawQuery(selectQuery, null);
            cnt = cursor.getCount();
            cursor.close();
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return cnt;
    }

    /**
     * Builds one summary per table-less open order. It uses the same filter as getSittingCount, so
     * the list size matches that count.
     */
    public List<ActiveTablePojo> getCustomTables(Context context) {
        List<ActiveTablePojo> activeTableList = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        try {
            String selectQuery = "select * from tblofflineorderInfo where table_id=='0' and send_status='no' and order_status='1'";
            Cursor cursor = dbWritable.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ActiveTablePojo activeTab = new ActiveTablePojo();
                    activeTab.setOrder_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    activeTab.setOrder_no(cursor.getString(cursor.getColumnIndexOrThrow("order_no")));
                    activeTab.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token_number")));
                    activeTab.setDisplay_token(cursor.getString(cursor.getColumnIndexOrThrow("display_token")));
                    activeTab.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                    activeTab.setUser_id(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                    activeTab.setStart_time(cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                    // The sitting label of a table-less order is read from the order's extra2
                    // column.
                    activeTab.setSitting(cursor.getString(cursor.getColumnIndexOrThrow("extra2")));
                    activeTab.setCustnm(cursor.getString(cursor.getColumnIndexOrThrow("cust_name")));
                    activeTab.setCustph(cursor.getString(cursor.getColumnIndexOrThrow("cust_phone")));

                    //total amount & dish count & offer discount
                    String detail_query = "SELECT  count(*),sum(price),sum(disamount) FROM tblofflineorderdetailInfo where order_id=? and status!='3'";
                    // Order lines with status '3' are left out. The amount is the sum of price
                    // minus the sum of disamount. For example, lines priced 100 and 50 with
                    // discounts 10 and 0 give 140.0, stored as "140.0", with 2 dishes.
                    Cursor cs = dbWritable.rawQuery(detail_query, new String[]{String.valueOf(activeTab.getOrder_id())});
                    cs.moveToFirst();
                    double amount = cs.getDouble(1) - cs.getDouble(2);
                    activeTab.setAmount("" + amount);
                    activeTab.setTotal_dish(cs.getInt(0));
                    cs.close();
                    // A fresh DBOfflineOrderDetail is opened for each order to fill in its status
                    // count and pending count.
                    DBOfflineOrderDetail db = new DBOfflineOrderDetail(context);
                    activeTab.setStatusCnt(db.statusCount(activeTab.getOrder_id()));
                    activeTab.setPendingCount(db.getPendingCount(activeTab.getOrder_id()));
                    activeTableList.add(activeTab);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return activeTableList;
    }

    /**
     * Lists open orders that sit on active tables. The join keeps only orders whose table_id is
     * not '0' and matches tbltable.id. The optional section and table filters are added as bound
     * arguments.
     */
    public List<ActiveTablePojo> getActiveTables(Context context, SectionPojo sectionPojo, String... table_id) {
        List<ActiveTablePojo> activeTableList = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "select t." + KEY_TID + ",t." + KEY_TNAME + ",o.* from " + DBTable.TBL_TABLE + " t,tblofflineorderInfo o where o.table_id!='0' and o.table_id=t." + KEY_ID + " and o.send_status='no' and o.order_status='1' and t." + DBTable.KEY_TSTATUS + "='" + AppConst.tbl_active_status + "'";
        List<String> args = new ArrayList<>();
        if (sectionPojo != null) {

            selectQuery = selectQuery + " and t." + DBTable.KEY_SECTION_ID + "=?";
            args.add(String.valueOf(sectionPojo.getId()));
        }
        // Only the first value in table_id is used as a filter, and any further values are
        // ignored. With no values, orders on all active tables are returned.
        if (table_id.length > 0) {
            selectQuery = selectQuery + " and t." + DBTable.KEY_TID + "=?";
            args.add(String.valueOf(table_id[0]));
        }
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    ActiveTablePojo activeTab = new ActiveTablePojo();
                    // table_id is parsed as an integer, so it must hold a number. A
                    // NumberFormatException is not caught by the SQLiteException handler.
                    activeTab.setTable_id(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TID))));
                    activeTab.setTable_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TNAME)));
                    activeTab.setOrder_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    activeTab.setOrder_no(cursor.getString(cursor.getColumnIndexOrThrow("order_no")));
                    activeTab.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token_number")));
                    activeTab.setDisplay_token(cursor.getString(cursor.getColumnIndexOrThrow("display_token")));
                    activeTab.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                    activeTab.setUser_id(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                    activeTab.setStart_time(cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                    activeTab.setNo_of_people(cursor.getString(cursor.getColumnIndexOrThrow("no_people")));
                    activeTab.setCustnm(cursor.getString(cursor.getColumnIndexOrThrow("cust_name")));
                    activeTab.setCustph(cursor.getString(cursor.getColumnIndexOrThrow("cust_phone")));
                    String receipt_cnt = cursor.getString(cursor.getColumnIndexOrThrow("receipt_cnt"));
                    // The receipt count is set only when the column is non-empty, so the pojo
                    // keeps its default otherwise.
                    if (receipt_cnt != null && !receipt_cnt.isEmpty())
                        activeTab.setReceiptCnt(Integer.parseInt(receipt_cnt));
                    final String cashier_name = cursor.getString(cursor.getColumnIndexOrThrow("cashier_name"));
                    // A non-empty cashier_name replaces the user_name set above as the displayed
                    // username.
                    if (cashier_name != null && !cashier_name.isEmpty())
                        activeTab.setUsername(cashier_name);
                    //total amount & dish count & offer discount
                    String detail_query = "SELECT  count(*),sum(price),sum(disamount) FROM tblofflineorderdetailInfo where order_id=? and status!='3'";
                    Cursor cs = dbWritable.rawQuery(detail_query, new String[]{String.valueOf(activeTab.getOrder_id())});
                    cs.moveToFirst();
                    double amount = cs.getDouble(1) - cs.getDouble(2);
                    activeTab.setAmount("" + amount);
                    activeTab.setTotal_dish(cs.getInt(0));
                    cs.close();
                    final String is_merged = cursor.getString(cursor.getColumnIndexOrThrow("is_merged"));
                    // For a merged order, this collects the names of every table whose
                    // merge_tbl_id equals this table's id. They are joined with commas, so tables
                    // "T2" and "T3" merged into this one give "T2,T3".
                    if (is_merged != null && is_merged.equals("yes")) {
                        String merge_query = "SELECT " + KEY_TNAME + " from " + DBTable.TBL_TABLE + " where " + DBTable.KEY_MERGE_ID + "=?";
                        Cursor merge = dbWritable.rawQuery(merge_query, new String[]{String.valueOf(activeTab.getTable_id())});
                        List<String> merge_name = new ArrayList<>();
                        if (merge.moveToFirst()) {
                            do {
                                merge_name.add(merge.getString(merge.getColumnIndexOrThrow(KEY_TNAME)));
                            } while (merge.moveToNext());
                        }
                        merge.close();
                        activeTab.setMerge_tbl(TextUtils.join(",", merge_name));
                    }
                    DBOfflineOrderDetail db = new DBOfflineOrderDetail(context);
                    activeTab.setStatusCnt(db.statusCount(activeTab.getOrder_id()));
                    activeTableList.add(activeTab);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return activeTableList;
    }

    /**
     * Lists inactive tables, optionally restricted to one section through a bound section_id
     * argument. A null args array means no placeholders are bound.
     */
    public List<TablePojo> getInActiveTables(SectionPojo sectionPojo) {
        List<TablePojo> tableList = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_TABLE + " where " + KEY_TSTATUS + " ='" + AppConst.tbl_inactive_status + "'";
        String[] args = null;
        if (sectionPojo != null) {
            selectQuery = selectQuery + " and " + KEY_SECTION_ID + "=?";
            args = new String[]{String.valueOf(sectionPojo.getId())};
        }
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    TablePojo tab = new TablePojo();
                    tab.setId(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TID)));
                    tab.setName(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TNAME)));
                    tab.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TSTATUS)));
                    tableList.add(tab);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return tableList;
    }

    /**
     * Lists candidate tables for merging with table id, excluding id itself.
     */
    public List<TablePojo> getTableMerge(String id) {
        List<TablePojo> tableList = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_TABLE + " where " + KEY_TID + "!=? and " + KEY_TID + " NOT IN (select " + KEY_MERGE_ID + " from " + TBL_TABLE + " where " + KEY_MERGE_ID + "!=NULL or " + KEY_MERGE_ID + "!='')";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    String merge = cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_MERGE_ID));
                    // Rows that already carry a merge_tbl_id are dropped here in Java. Only tables
                    // that are not merged into another table are offered.
                    if (merge == null || merge.isEmpty()) {
                        TablePojo tab = new TablePojo();
                        tab.setId(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TID)));
                        tab.setName(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TNAME)));
                        tab.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TSTATUS)));
                        tableList.add(tab);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return tableList;
    }

    /**
     * Maps a comma-separated list of table ids to the ids of their open orders on active tables,
     * returned as a comma-separated string. It returns an empty string when none match.
     */
    public String getOrderTbl(String tbl_id) {
        List<String> v = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        // The input is split on commas and each piece is trimmed, so "3, 5" becomes ["3","5"]. A
        // null input becomes the single value "null".
        String[] tblIds = String.valueOf(tbl_id).split(",");
        for (int i = 0; i < tblIds.length; i++)
            tblIds[i] = tblIds[i].trim();
        // One "?" is generated per id, so two ids give "IN (?,?)", and the trimmed ids are bound
        // in order.
        String selectQuery = "select o.* from " + DBTable.TBL_TABLE + " t,tblofflineorderInfo o where o.table_id!='0' and o.table_id=t." + KEY_ID + " and o.send_status='no' and o.order_status='1' and t." + DBTable.KEY_TSTATUS + "='" + AppConst.tbl_active_status + "'" + " and t." + DBTable.KEY_TID + " IN (" + TextUtils.join(",", Collections.nCopies(tblIds.length, "?")) + ")";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, tblIds);
            if (cursor.moveToFirst()) {
                do {
                    v.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return TextUtils.join(",", v);
    }

    /**
     * Returns the table_ids of every table merged into the table with table_id id, that is, the
     * rows whose merge_tbl_id equals id. The list is empty when there are none.
     */
    public List<String> getMergeTbl(String id) {
        List<String> tids = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "select * from " + TBL_TABLE + " where " + KEY_MERGE_ID + "=?";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    tids.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return tids;
    }

    /**
     * Returns the inactive tables as JSON objects with table_id, table_name and section_id, all as
     * strings. A JSON error stops the loop, and the objects added before it are kept.
     */
    public JSONArray getInActiveArray() {
        JSONArray inactiveTable = new JSONArray();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_TABLE + " where " + KEY_TSTATUS + " ='" + AppConst.tbl_inactive_status + "'";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jObj = new JSONObject();
                    jObj.put("table_id", cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TID)));
                    jObj.put("table_name", cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TNAME)));
                    jObj.put("section_id", cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_SECTION_ID)));
                    inactiveTable.put(jObj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dbWritable.close();
        return inactiveTable;
    }

    /**
     * JSON form of the active-table order summaries, using the same join as getActiveTables but
     * with no filters. It adds the offer, discount, service charge and section fields.
     */
    public JSONArray getActiveArray() {
        JSONArray activeTable = new JSONArray();
        String order_id, tid = "";
        String selectQuery = "select t." + KEY_TID + ",t." + KEY_TNAME + ",t." + KEY_SECTION_ID + ",o.* from " + DBTable.TBL_TABLE + " t,tblofflineorderInfo o where o.table_id!='0' and o.table_id=t." + KEY_ID + " and o.send_status='no' and o.order_status='1' and t." + DBTable.KEY_TSTATUS + "='" + AppConst.tbl_active_status + "'";
        SQLiteDatabase dbWritable = getWritableDatabase();
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    order_id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
                    JSONObject jObj = new JSONObject();
                    tid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TID));
                    // table_id is written as a JSON number here, unlike the string form used in
                    // getInActiveArray and getAllTableArray.
                    jObj.put("table_id", Integer.parseInt(tid));
                    jObj.put("table_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TNAME)));
                    jObj.put("section_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECTION_ID)));
                    jObj.put("order_id", order_id);
                    jObj.put("order_no", cursor.getString(cursor.getColumnIndexOrThrow("order_no")));
                    jObj.put("token", cursor.getString(cursor.getColumnIndexOrThrow("token_number")));
                    jObj.put("display_token", cursor.getString(cursor.getColumnIndexOrThrow("display_token")));
                    jObj.put("usernm", cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                    jObj.put("userid", cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                    jObj.put("order_time", cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                    jObj.put("np", cursor.getString(cursor.getColumnIndexOrThrow("no_people")));
                    //total amount & dish count & offer discount
                    String detail_query = "SELECT  count(*),sum(price),sum(disamount) FROM tblofflineorderdetailInfo where order_id=? and status!='3'";
                    Cursor cs = dbWritable.rawQuery(detail_query, new String[]{String.valueOf(order_id)});
                    cs.moveToFirst();
                    double amount = cs.getDouble(1) - cs.getDouble(2);
                    jObj.put("amount", "" + amount);
                    jObj.put("item_count", cs.getInt(0));
                    cs.close();
                    jObj.put("offer_id", cursor.getString(cursor.getColumnIndexOrThrow("offerid")));
                    jObj.put("discount", cursor.getString(cursor.getColumnIndexOrThrow("order_discount")));
                    jObj.put("bill_amt_dis", cursor.getString(cursor.getColumnIndexOrThrow("billdiscountamt")));
                    jObj.put("service_charge", cursor.getString(cursor.getColumnIndexOrThrow("service_charge")));
                    jObj.put("cust_nm", cursor.getString(cursor.getColumnIndexOrThrow("cust_name")));
                    jObj.put("cust_ph", cursor.getString(cursor.getColumnIndexOrThrow("cust_phone")));
                    String is_merged = cursor.getString(cursor.getColumnIndexOrThrow("is_merged"));
                    if (is_merged != null && is_merged.equals("yes")) {
                        String merge_query = "SELECT " + KEY_TNAME + " from " + DBTable.TBL_TABLE + " where " + DBTable.KEY_MERGE_ID + "=?";
                        // tid holds the current row's table_id and is used to find the tables
                        // merged into it, as in getActiveTables.
                        Cursor merge = dbWritable.rawQuery(merge_query, new String[]{String.valueOf(tid)});
                        List<String> merge_name = new ArrayList<>();
                        if (merge.moveToFirst()) {
                            do {
                                merge_name.add(merge.getString(merge.getColumnIndexOrThrow(KEY_TNAME)));
                            } while (merge.moveToNext());
                        }
                        merge.close();
                        jObj.put("merge_tbl", TextUtils.join(",", merge_name));
                    }
                    // Each order opens its own DBOfflineOrderDetail to read its pending count.
                    jObj.put("pending_count", new DBOfflineOrderDetail(context).getPendingCount(order_id));
                    activeTable.put(jObj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException je) {
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return activeTable;
    }

    /**
     * JSON form of the table-less open orders selected in getCustomTables. Each entry carries a
     * fixed table_id of 0 and its sitting label from extra2.
     */
    public JSONArray getCustomArray() {
        JSONArray customTable = new JSONArray();
        SQLiteDatabase dbWritable = getWritableDatabase();
        try {
            String selectQuery = "select * from tblofflineorderInfo where table_id=='0' and send_status='no' and order_status='1'";
            Cursor cursor = dbWritable.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                String order_id;
                do {
                    JSONObject jObj = new JSONObject();
                    // 0 matches the table_id value that marks an order as having no table in the
                    // filter above.
                    jObj.put("table_id", 0);
                    order_id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
                    jObj.put("order_id", order_id);
                    jObj.put("order_no", cursor.getString(cursor.getColumnIndexOrThrow("order_no")));
                    jObj.put("token", cursor.getString(cursor.getColumnIndexOrThrow("token_number")));
                    jObj.put("display_token", cursor.getString(cursor.getColumnIndexOrThrow("display_token")));
                    jObj.put("usernm", cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                    jObj.put("userid", cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                    jObj.put("order_time", cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                    jObj.put("sitting", cursor.getString(cursor.getColumnIndexOrThrow("extra2")));
                    jObj.put("cust_nm", cursor.getString(cursor.getColumnIndexOrThrow("cust_name")));
                    jObj.put("cust_ph", cursor.getString(cursor.getColumnIndexOrThrow("cust_phone")));
                    //total amount & dish count & offer discount
                    String detail_query = "SELECT  count(*),sum(price),sum(disamount) FROM tblofflineorderdetailInfo where order_id=? and status!='3'";
                    Cursor cs = dbWritable.rawQuery(detail_query, new String[]{String.valueOf(order_id)});
                    cs.moveToFirst();
                    double amount = cs.getDouble(1) - cs.getDouble(2);
                    jObj.put("amount", "" + amount);
                    jObj.put("item_count", cs.getInt(0));
                    cs.close();
                    jObj.put("offer_id", cursor.getString(cursor.getColumnIndexOrThrow("offerid")));
                    jObj.put("discount", cursor.getString(cursor.getColumnIndexOrThrow("order_discount")));
                    jObj.put("bill_amt_dis", cursor.getString(cursor.getColumnIndexOrThrow("billdiscountamt")));
                    jObj.put("pending_count", new DBOfflineOrderDetail(context).getPendingCount(order_id));
                    customTable.put(jObj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException je) {
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return customTable;
    }

    /**
     * JSON version of getTableMerge, with keys id, name and status, and the same Java-side filter
     * that drops tables already merged elsewhere.
     */
    public JSONArray getTblMergeArray(String id) {
        JSONArray tablemerge = new JSONArray();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_TABLE + " where " + KEY_TID + "!=? and " + KEY_TID + " NOT IN (select " + KEY_MERGE_ID + " from " + TBL_TABLE + " where " + KEY_MERGE_ID + "!=NULL or " + KEY_MERGE_ID + "!='')";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    String merge = cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_MERGE_ID));
                    if (merge == null || merge.isEmpty()) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TID)));
                        jObj.put("name", cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TNAME)));
                        jObj.put("status", cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TSTATUS)));
                        tablemerge.put(jObj);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        dbWritable.close();
        return tablemerge;
    }

    /**
     * Returns every table as JSON with table_id and table_name only, whatever its status.
     */
    public JSONArray getAllTableArray() {
        JSONArray table = new JSONArray();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_TABLE;
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jObj = new JSONObject();
                    jObj.put("table_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TID)));
                    jObj.put("table_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TNAME)));
                    table.put(jObj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dbWritable.close();
        return table;
    }

    /**
     * Returns all tables, or all except the one with table_id id when id is not null. That id is
     * bound as an argument.
     */
    public List<TablePojo> getAllTables(String id) {
        List<TablePojo> tids = new ArrayList<>();
        String selectQuery;
        String[] args = null;
        if (id != null) {
            selectQuery = "SELECT  * FROM " + TBL_TABLE + " where " + KEY_TID + "!=?";
            args = new String[]{id};
        } else
            selectQuery = "SELECT  * FROM " + TBL_TABLE;
        SQLiteDatabase dbWritable = getWritableDatabase();
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    TablePojo tab = new TablePojo();
                    tab.setId(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TID)));
                    tab.setName(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TNAME)));
                    tab.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TSTATUS)));
                    tids.add(tab);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return tids;
    }

    /**
     * Returns the names of active tables joined with commas, for example "T1,T4", or an empty
     * string when none are active. The context parameter is not used.
     */
    public String getActiveTbls(Context context) {
        SQLiteDatabase dbWritable = getWritableDatabase();
        List<String> tbls = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_TABLE + " where " + KEY_TSTATUS + " ='" + AppConst.tbl_active_status + "'";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    tbls.add(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TNAME)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        if (tbls.size() > 0) {
            return TextUtils.join(",", tbls);
        } else {
            return "";
        }
    }

    /**
     * Returns the name for a table_id, or null when the id is unknown or the query throws.
     */
    public String getTableName(String id) {
        String name = null;
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT  " + KEY_TNAME + " FROM " + TBL_TABLE + " where " + KEY_TID + "=?";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst())
                name = cursor.getString(0);
            cursor.close();
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return name;
    }

    /**
     * There is no try block here, so a SQLiteException reaches the caller instead of being
     * swallowed like in the other methods.
     */
    public boolean Exists(String id) {
        SQLiteDatabase dbWritable = this.getWritableDatabase();
        Cursor cursor = dbWritable.rawQuery("select * from " + TBL_TABLE + " where " + KEY_TID + "=?", new String[]{String.valueOf(id)});
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    /**
     * Marks a table active when any order with order_status '1' carries its table_id. This only
     * ever sets tables active and never clears a status.
     */
    public void checkTable() {
        SQLiteDatabase dbWritable = getWritableDatabase();
        String query;
        // This matches tbltable.table_id against the order table_id, whereas the joins use
        // tbltable.id. The two agree because addTable stores the same value in both columns.
        query = "UPDATE " + TBL_TABLE + " SET " + KEY_TSTATUS + " = '" + AppConst.tbl_active_status + "' WHERE " + KEY_TID + " IN(select table_id from tblofflineorderInfo where order_status='1')";

        try {
            if (dbWritable != null && dbWritable.isOpen()) {
                Cursor cursor = dbWritable.rawQuery(query, null);
                // rawQuery runs lazily; getCount() forces the update to execute
                cursor.getCount();
                cursor.close();
            }
        } catch (SQLiteException ignored) {
        }
        dbWritable.close();
    }

    /**
     * Returns all tables, or only those of the given section when sectionPojo is not null, with
     * id, name and status filled in.
     */
    public List<TablePojo> getTables(SectionPojo sectionPojo) {
        List<TablePojo> list = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery;
        String[] args = null;
        if (sectionPojo != null) {
            selectQuery = "SELECT  * FROM " + DBTable.TBL_TABLE + " where " + DBTable.KEY_SECTION_ID + "=?";
            args = new String[]{String.valueOf(sectionPojo.getId())};
        } else
            selectQuery = "SELECT  * FROM " + DBTable.TBL_TABLE;
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    TablePojo tab = new TablePojo();
                    tab.setId(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TID)));
                    tab.setName(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TNAME)));
                    tab.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(DBTable.KEY_TSTATUS)));
                    list.add(tab);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return list;
    }

    /**
     * Returns the name of the table that table id is merged into. If table 5 has merge_tbl_id "2",
     * the inner select yields "2" and the name of table 2 is returned. It returns null when the
     * table is not merged or unknown.
     */
    public String getMainTableMerge(String id) {
        String name = null;
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "SELECT  " + KEY_TNAME + " FROM " + TBL_TABLE + " where " + KEY_TID + " = (select " + KEY_MERGE_ID + " from " + TBL_TABLE + " where " + KEY_TID + "=?)";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst())
                name = cursor.getString(0);
            cursor.close();
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
        return name;
    }

    /**
     * Returns the sitting labels of table-less open orders that start with num. For num "2", the
     * LIKE pattern "2%" matches "2", "21" and "2A". A % or _ inside num also acts as a wildcard.
     */
    public List<String> sameTbls(String num) {
        List<String> sitting = new ArrayList<>();
        SQLiteDatabase dbWritable = getWritableDatabase();
        String selectQuery = "select extra2 from tblofflineorderInfo where table_id=='0' and send_status='no' and order_status='1' and extra2 like ?";
        try {
            Cursor cursor = dbWritable.rawQuery(selectQuery, new String[]{num + "%"});
            if (cursor.moveToFirst()) {
                do {
                    sitting.add(cursor.getString(cursor.getColumnIndexOrThrow("extra2")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sqle) {
            Log.d(TAG, "error:" + sqle.getMessage());
        }
        dbWritable.close();
        return sitting;
    }

    /**
     * Removes every row from tbltable but keeps the table itself. Order tables are not touched.
     */
    public void deleteall() {
        SQLiteDatabase dbWritable = getWritableDatabase();
        try {
            dbWritable.delete(TBL_TABLE, null, null);
        } catch (SQLiteException sqle) {
        }
        dbWritable.close();
    }
}
