/*
 * Keeps a local customer cache that is, in practice, keyed by phone number. addCust stores the
 * name and phones, and when M.isCustomAllow(M.canteen, context) is true it also stores the
 * customer id and the first card's number, balance and id. isExist, searchCust, searchCustomer and
 * searchCustList look rows up by phone, phone substring, phone or card number, or list all phones.
 * checkCust updates the rows that match a phone or adds a new row; updateCustBal changes the
 * balance for a customer id. The card columns are only read back under the same M.isCustomAllow
 * check, as a card list holding one entry.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.model.CardListPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

public class DBCustomer extends SQLiteOpenHelper {

    public static final String TBL_CUST = "tblcustomer";
    public static final String KEY_ID = "id";
    public static final String KEY_MEMBERSHIP_ID = "membership_id";
    public static final String KEY_PHONE = "cust_phone";
    public static final String KEY_ALT_PHONE = "cust_alt_phone";
    public static final String KEY_NAME = "cust_name";
    public static final String KEY_CUST_ID = "cust_id";
    public static final String KEY_BALANCE = "balance";
    public static final String KEY_CARD_NO = "card_no";
    /**
     * Phone numbers are not unique in the schema, so keeping one row per phone depends on callers
     * going through checkCust. Each row holds at most one card's data.
     */
    public static final String CREATE_CUST = "CREATE TABLE IF NOT EXISTS " + TBL_CUST + "("
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_NAME + " TEXT, "
            + KEY_ALT_PHONE + " TEXT, "
            + KEY_CARD_NO + " TEXT,"
            + KEY_BALANCE + " TEXT,"
            + KEY_CUST_ID + " TEXT,"
            + KEY_MEMBERSHIP_ID + " TEXT,"
            + KEY_PHONE + " TEXT)";
    String TAG = DBCustomer.class.getSimpleName();
    /**
     * Passed to M.isCustomAllow in addCust, searchCust and searchCustomer.
     */
    Context context;

    /**
     * The table is created here because onCreate runs only when the shared file is first created.
     * The context is kept for the later M.isCustomAllow checks.
     */
    public DBCustomer(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_CUST);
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
     * Inserts a new row without checking for an existing phone; checkCust is the path that avoids
     * duplicates.
     */
    public void addCust(CustomerPojo custPojo) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, custPojo.getName());
            values.put(KEY_PHONE, custPojo.getPhone_no());
            // With no alternate phone the column is left NULL, and NULL never equals the phone in
            // isExist's "=?" comparison.
            if (custPojo.getAlt_phone_no() != null) {
                values.put(KEY_ALT_PHONE, custPojo.getAlt_phone_no());
            }
            if (M.isCustomAllow(M.canteen, context)) {
                values.put(KEY_CUST_ID, custPojo.getId());
                // Only the first card is stored. For a customer with two cards, the second one's
                // number, balance and id are dropped.
                if (custPojo.getCard_data() != null && !custPojo.getCard_data().isEmpty()) {
                    values.put(KEY_CARD_NO, custPojo.getCard_data().get(0).getCard_number());
                    values.put(KEY_BALANCE, custPojo.getCard_data().get(0).getCurrent_balance());
                    values.put(KEY_MEMBERSHIP_ID, custPojo.getCard_data().get(0).getId());
                }
            }
            // insert returns the new row id, or -1 on failure, and both are only logged together
            // with the values.
            long id = db.insert(TBL_CUST, null, values);
            Log.d(TAG, "id:" + id + " " + values.toString());
        } catch (SQLiteException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }
        db.close();
    }

    /**
     * Fetches every row to count them, and returns 0 on error or when the database is not open.
     */
    public int getCustCount() {
        int c = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            try {
                if (database.isOpen()) {
                    Cursor cursor = database.rawQuery("SELECT  * FROM " + TBL_CUST, null);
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
     * Returns true when any row has the number as its main or alternate phone. Returns false when
     * nothing matches or the query throws.
     */
    public boolean isExist(String phone_no) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_CUST + " where " + KEY_PHONE + "=? or " + KEY_ALT_PHONE + "=?";
        int count = 0;
        boolean b = false;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phone_no), String.valueOf(phone_no)});
            count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                b = true;
                db.close();
            }

        } catch (SQLiteException ignored) {

        }
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
        return b;
    }

    /**
     * Wraps the input in % signs for LIKE, so "123" matches "9812345" in either phone column. A %
     * or _ typed by the user also acts as a wildcard.
     */
    public List<CustomerPojo> searchCust(String phone_no) {
        SQLiteDatabase db = getWritableDatabase();
        List<CustomerPojo> listCust = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_CUST + " WHERE " + KEY_PHONE + " like ? or " + KEY_ALT_PHONE + " like ?";
        String pattern = "%" + phone_no + "%";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern});
            if (cursor.moveToFirst()) {
                do {
                    CustomerPojo custPojo = new CustomerPojo();
                    custPojo.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    custPojo.setPhone_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
                    custPojo.setAlt_phone_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALT_PHONE)));
                    // The card list is rebuilt from the flat columns as a single entry, and its
                    // customer_id is copied from the row's cust_id.
                    if (M.isCustomAllow(M.canteen, context)) {
                        custPojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST_ID)));
                        CardListPojo cardListPojo = new CardListPojo();
                        cardListPojo.setCard_number(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARD_NO)));
                        cardListPojo.setCurrent_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BALANCE)));
                        cardListPojo.setCustomer_id(custPojo.getId());
                        cardListPojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MEMBERSHIP_ID)));
                        List<CardListPojo> list = new ArrayList<>();
                        list.add(cardListPojo);
                        custPojo.setCard_data(list);
                    }
                    listCust.add(custPojo);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException ignored) {

        }
        db.close();
        return listCust;
    }


    /**
     * Returns the main phone of every row, in table order, with duplicates kept.
     */
    public List<String> searchCustList() {
        SQLiteDatabase db = getWritableDatabase();
        List<String> listCust = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_CUST;
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    listCust.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException ignored) {

        }
        db.close();
        return listCust;
    }

    /**
     * Acts as an upsert keyed on the main phone: if matching rows exist they are updated,
     * otherwise a new row is added. Errors are ignored.
     */
    public void checkCust(CustomerPojo custPojo) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_CUST + " where " + KEY_PHONE + "=?";
        Log.d(TAG, selectQuery);
        int count = 0;
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(custPojo.getPhone_no())});
            count = cursor.getCount();
            // updateCust runs once per matching row, yet each call already updates every row with
            // that phone. Two matches therefore mean the same update is applied twice, with the
            // same result.
            if (count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        updateCust(custPojo);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                cursor.close();
                addCust(custPojo);
            }

        } catch (SQLiteException ignored) {

        }
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Compares one input against both the main phone and the card number, so a customer can be
     * found by either, but only by an exact match.
     */
    public List<CustomerPojo> searchCustomer(String phone_no) {
        SQLiteDatabase db = getWritableDatabase();
        List<CustomerPojo> listCust = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_CUST + " WHERE " + KEY_PHONE + "=?" + " or " + KEY_CARD_NO + "=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phone_no), String.valueOf(phone_no)});

            if (cursor.moveToFirst()) {
                do {
                    CustomerPojo custPojo = new CustomerPojo();
                    custPojo.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                    custPojo.setPhone_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
                    custPojo.setAlt_phone_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALT_PHONE)));
                    if (M.isCustomAllow(M.canteen, context)) {
                        custPojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST_ID)));
                        CardListPojo cardListPojo = new CardListPojo();
                        cardListPojo.setCard_number(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARD_NO)));
                        cardListPojo.setCurrent_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BALANCE)));
                        cardListPojo.setCustomer_id(custPojo.getId());
                        cardListPojo.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MEMBERSHIP_ID)));
                        List<CardListPojo> list = new ArrayList<>();
                        list.add(cardListPojo);
                        custPojo.setCard_data(list);
                    }
                    listCust.add(custPojo);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException ignored) {

        }
        db.close();
        return listCust;
    }

    /**
     * Changes only the customer id and the card columns; the name and phones stay as they were.
     * With no card data the card columns keep their old values, while cust_id is always
     * overwritten, even with null.
     */
    public void updateCust(CustomerPojo custPojo) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CUST_ID, custPojo.getId());
            if (custPojo.getCard_data() != null && !custPojo.getCard_data().isEmpty()) {
                values.put(KEY_BALANCE, custPojo.getCard_data().get(0).getCurrent_balance());
                values.put(KEY_CARD_NO, custPojo.getCard_data().get(0).getCard_number());
                values.put(KEY_MEMBERSHIP_ID, custPojo.getCard_data().get(0).getId());

            }
            // Updates every row whose main phone matches; a row stored under the alternate phone
            // alone is not matched.
            db.update(TBL_CUST, values, KEY_PHONE + "=?", new String[]{String.valueOf(custPojo.getPhone_no())});
        } catch (SQLiteException ignored) {

        }
        db.close();
    }

    /**
     * Matches on cust_id, so rows added while M.isCustomAllow was false, which have no cust_id,
     * are never changed here.
     */
    public void updateCustBal(String bal,String cust_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_BALANCE, bal);
            db.update(TBL_CUST, values, KEY_CUST_ID + "=?", new String[]{String.valueOf(cust_id)});
        } catch (SQLiteException ignored) {

        }
        db.close();
    }

    /**
     * A null where clause deletes every customer.
     */
    public void deleteAllCust() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_CUST, null, null);
        } catch (SQLiteException ignored) {

        }
        db.close();
    }


}
