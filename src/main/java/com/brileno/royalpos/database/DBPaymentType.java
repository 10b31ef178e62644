/*
 * Stores the payment modes in table tblpaymenttype and reads them back as PaymentModePojo objects,
 * names or flags. The constructor creates the table when it is absent, because onCreate and
 * onUpgrade are empty. Every other method opens the "Dbrestaurant" database, runs one statement
 * and closes it again. All but getCash swallow SQLiteException silently, so a failed call returns
 * an empty or default result. The readers turn a null or empty charge into "0" and a null or empty
 * wallet flag into "no". getOnlinePT joins this table with values read through M to name the
 * online modes that are enabled.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the same database name and version 50 as DBPreferences, so both helpers add their own
 * tables to one shared file.
 */
public class DBPaymentType extends SQLiteOpenHelper {

    public static final String TBL_TYPE = "tblpaymenttype";
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE_ID = "payment_type_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PER_CHARGE = "charge_per";
    public static final String KEY_FC_WALLET = "foodcout_wallet";
    public static final String KEY_ROUNDING = "is_rounding";

    /**
     * The id is SQLite's integer row key and every other column, the charge included, is TEXT;
     * is_rounding becomes 'off' only when an insert leaves the column out.
     */
    public static final String CREATE_TYPE = "CREATE TABLE  IF NOT EXISTS " + TBL_TYPE + "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_TYPE_ID + " TEXT, " + KEY_TYPE
            + " TEXT, " + KEY_PER_CHARGE + " TEXT, " + KEY_FC_WALLET + " TEXT," + KEY_ROUNDING + " TEXT DEFAULT 'off')";
    String TAG = "DBPaymentType";
    /**
     * Kept for the M calls in getPaymenttype and getOnlinePT.
     */
    Context context;

    /**
     * The table is created here rather than in onCreate because onCreate runs only when the
     * database file is first made. Doing it here lets the table appear in a file that already
     * exists at version 50.
     */
    public DBPaymentType(Context context) {
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_TYPE);
        db.close();

    }

    /**
     * Left empty because the schema is set up in the constructor.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Empty, so a version change leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Inserts one row per call with no duplicate check, so adding the same mode id twice gives two
     * rows. A null or empty charge is stored as "0" and a null wallet flag as "no", but an empty
     * wallet flag is stored as it is. The rounding value is always put, so a null one is written
     * as NULL instead of taking the column's 'off' default.
     */
    public void addType(PaymentModePojo payModes) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_TYPE_ID, payModes.getId());
            values.put(KEY_TYPE, payModes.getType());
            values.put(KEY_ROUNDING, payModes.getIs_rounding_on());
            if (payModes.getPer_charge() != null && !payModes.getPer_charge().isEmpty()) {
                values.put(KEY_PER_CHARGE, payModes.getPer_charge());
            } else {
                values.put(KEY_PER_CHARGE, "0");

            }
            if (payModes.getFc_wallet_type() != null) {
                values.put(KEY_FC_WALLET, payModes.getFc_wallet_type());
            } else {
                values.put(KEY_FC_WALLET, "no");
            }

            db.insert(TBL_TYPE, null, values);

        } catch (SQLiteException e) {
        }
        db.close();
    }

    //Get Count::
    public int getTypeCount() {
        // Stays 0 when the query throws, so a failure reads as an empty table. The count comes
        // from loading every row with SELECT * and taking the cursor's size.
        int ct = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TBL_TYPE, null);
            ct = cursor.getCount();
            cursor.close();
        } catch (SQLiteException w) {
        }
        db.close();
        return ct;
    }

    /**
     * Builds one PaymentModePojo per row, filling its id, type, rounding, charge and wallet
     * fields.
     */
    public List<PaymentModePojo> getPaymenttype() {
        List<PaymentModePojo> paylist = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TBL_TYPE;
        // When M.retriveVal gives "5" for M.key_outletType and
        // M.isCustomAllow(M.allowOtherPaymentMode) is false, only rows whose wallet column is
        // exactly 'yes' are read. In every other case all rows are read.
        if (M.retriveVal(M.key_outletType, context).equals("5")) {
            if (!M.isCustomAllow(M.allowOtherPaymentMode, context))
                selectQuery = "SELECT  * FROM " + TBL_TYPE + " where " + KEY_FC_WALLET + "='yes'";
        }
        // If reading fails part-way, the rows already converted stay in the returned list.
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    PaymentModePojo paymode = new PaymentModePojo();
                    paymode.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE_ID)));
                    paymode.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));
                    paymode.setIs_rounding_on(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROUNDING)));
                    String charge = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER_CHARGE));
                    String walletType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FC_WALLET));
                    // The defaults here match what addType stores. An empty wallet flag, which
                    // addType can write, is read back as "no".
                    if (charge != null && !charge.isEmpty()) {

                        paymode.setPer_charge(charge);
                    } else {
                        paymode.setPer_charge("0");
                    }
                    if (walletType != null && !walletType.isEmpty()) {

                        paymode.setFc_wallet_type(walletType);
                    } else {
                        paymode.setFc_wallet_type("no");
                    }
                    paylist.add(paymode);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return paylist;
    }

    /**
     * COLLATE NOCASE lets 'Cash' or 'CASH' match as well. The loop builds a new pmm for every
     * matching row, so with several cash rows the last one read is returned. A null result means
     * no row matched or the query failed; only this reader logs the failure.
     */
    public PaymentModePojo getCash() {
        SQLiteDatabase db = this.getWritableDatabase();
        PaymentModePojo pmm = null;
        String selectQuery = "SELECT  * FROM " + TBL_TYPE + " where " + KEY_TYPE + "='cash' COLLATE NOCASE";
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    pmm = new PaymentModePojo();
                    pmm.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE_ID)));
                    pmm.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));
                    pmm.setIs_rounding_on(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROUNDING)));
                    String charge = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER_CHARGE));
                    String walletType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FC_WALLET));
                    if (charge != null && !charge.isEmpty()) {

                        pmm.setPer_charge(charge);
                    } else {
                        pmm.setPer_charge("0");
                    }
                    if (walletType != null && !walletType.isEmpty()) {

                        pmm.setFc_wallet_type(walletType);
                    } else {
                        pmm.setFc_wallet_type("no");
                    }
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (SQLiteException e) {
            Log.d(TAG, "get cash error");
            Log.d(TAG, e.getMessage());
        }
        db.close();
        return pmm;
    }

    /**
     * Looks up a row by payment_type_id and returns the type of the last matching row. It returns
     * an empty string when nothing matches or the query fails. String.valueOf turns a null id into
     * the text "null", which is then bound as that literal.
     */
    public String getName(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String ch = "";
        String selectQuery = "SELECT  * FROM " + TBL_TYPE + " where " + KEY_TYPE_ID + "=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                do {
                    ch = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return ch;
    }

    /**
     * Exact, case-sensitive match of the type column against the literal in the query. It is true
     * when at least one row matches.
     */
    public boolean payTMExist() {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean ispaytm = false;
        String selectQuery = "SELECT  * FROM " + TBL_TYPE + " where " + KEY_TYPE + "='paytm'";
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                ispaytm = true;
            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return ispaytm;
    }

    /**
     * The argument is compared with the type column, the mode's name, not with payment_type_id,
     * whatever the parameter name suggests. The match is exact and case-sensitive.
     */
    public boolean existPT(String typeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean ispaytm = false;
        String selectQuery = "SELECT  * FROM " + TBL_TYPE + " where " + KEY_TYPE + "=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(typeId)});
            if (cursor.getCount() > 0) {
                ispaytm = true;
            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return ispaytm;
    }

    /**
     * A null where clause removes every row but keeps the table and its schema.
     */
    public void deletealltype() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_TYPE, null, null);
        } catch (SQLiteException w) {
        }
        db.close();
    }

    /**
     * Collects payment type ids from values read through M, then returns the type names of the
     * rows whose payment_type_id is in that list. Each block below adds one id only when its
     * gating check passes and the id value is non-null and non-empty. The contains() check keeps
     * an id that two blocks share from being added twice.
     */
    public List<String> getOnlinePT() {
        List<String> onlineTypeIds = new ArrayList<>();
        List<String> onlineTypeNames = new ArrayList<>();
        // The first two blocks use the same status key and "true" test, but read their ids from
        // different keys.
        if (M.retriveVal(M.key_phonepe_status, context) != null) {
            if (M.retriveVal(M.key_phonepe_paymode_qrcode, context) != null) {
                if (M.retriveVal(M.key_phonepe_status, context).equals("true") && !M.retriveVal(M.key_phonepe_paymode_qrcode, context).isEmpty()) {
                    String phonePay = M.retriveVal(M.key_phonepe_paymode_qrcode, context);
                    if (phonePay != null && !phonePay.isEmpty()) {
                        if (!onlineTypeIds.contains(phonePay))
                            onlineTypeIds.add(phonePay);
                    }
                }
            }
        }

        if (M.retriveVal(M.key_phonepe_status, context) != null) {
            if (M.retriveVal(M.key_phonepe_paymode, context) != null) {
                if (M.retriveVal(M.key_phonepe_status, context).equals("true") && !M.retriveVal(M.key_phonepe_paymode, context).isEmpty()) {
                    String phonePay = M.retriveVal(M.key_phonepe_paymode, context);
                    if (phonePay != null && !phonePay.isEmpty()) {
                        if (!onlineTypeIds.contains(phonePay))
                            onlineTypeIds.add(phonePay);
                    }
                }
            }
        }

        // This block needs its outer status to be "true". It then checks three separate
        // sub-statuses, and each must also be "true" before its own id is added.
        if (M.retriveVal(M.key_paytm_status, context) != null) {
            if (M.retriveVal(M.key_paytm_status, context).equals("true")) {
                if (M.retriveVal(M.key_paytm_qrcode_status, context) != null && M.retriveVal(M.key_paytm_qrcode_status, context).equals("true")) {
                    if (M.retriveVal(M.key_paytm_paymode_qrcode, context) != null && !M.retriveVal(M.key_paytm_paymode_qrcode, context).isEmpty()) {
                        String paytmQr = M.retriveVal(M.key_paytm_paymode_qrcode, context);
                        if (paytmQr != null && !paytmQr.isEmpty()) {
                            if (!onlineTypeIds.contains(paytmQr))
                                onlineTypeIds.add(paytmQr);
                        }
                    }
                }
                if (M.retriveVal(M.key_paytm_paymentreq_status, context) != null && M.retriveVal(M.key_paytm_paymentreq_status, context).equals("true")) {
                    if (M.retriveVal(M.key_paytm_paymode_pr, context) != null && !M.retriveVal(M.key_paytm_paymode_pr, context).isEmpty()) {
                        String paytmPR = M.retriveVal(M.key_paytm_paymode_pr, context);
                        if (paytmPR != null && !paytmPR.isEmpty()) {
                            if (!onlineTypeIds.contains(paytmPR))
                                onlineTypeIds.add(paytmPR);
                        }
                    }
                }
                if (M.retriveVal(M.key_paytm_edc_status, context) != null && M.retriveVal(M.key_paytm_edc_status, context).equals("true")) {
                    if (M.retriveVal(M.key_paytm_paymode_cm, context) != null && !M.retriveVal(M.key_paytm_paymode_cm, context).isEmpty()) {
                        String paytmCM = M.retriveVal(M.key_paytm_paymode_cm, context);
                        if (paytmCM != null && !paytmCM.isEmpty()) {
                            if (!onlineTypeIds.contains(paytmCM))
                                onlineTypeIds.add(paytmCM);
                        }
                    }
                }
            }
        }
        // Adds its id when the status is exactly "true"; the emptiness test is made on the local
        // copy rather than on a repeated lookup.
        if (M.retriveVal(M.key_pinelab_status, context) != null) {
            if (M.retriveVal(M.key_pinelab_status, context).equals("true")) {
                if (M.retriveVal(M.key_pinelab_paymode, context) != null) {
                    String pineLab = M.retriveVal(M.key_pinelab_paymode, context);
                    if (pineLab != null && !pineLab.isEmpty()) {
                        if (!onlineTypeIds.contains(pineLab))
                            onlineTypeIds.add(pineLab);
                    }
                }
            }
        }

        // This gate compares with "enable" rather than "true".
        if (M.retriveVal(M.razorpay_enable, context) != null) {
            if (M.retriveVal(M.razorpay_enable, context).equals("enable")) {
                if (M.retriveVal(M.razorpay_pm, context) != null) {
                    String razorpay = M.retriveVal(M.razorpay_pm, context);
                    if (razorpay != null && !razorpay.isEmpty()) {
                        if (!onlineTypeIds.contains(razorpay))
                            onlineTypeIds.add(razorpay);
                    }
                }
            }
        }

        // Gated by M.isCustomAllow instead of a string comparison.
        if (M.isCustomAllow(M.mosambee_status, context)) {
            if (M.retriveVal(M.mosambee_paymode, context) != null) {
                String pineLab = M.retriveVal(M.mosambee_paymode, context);
                if (pineLab != null && !pineLab.isEmpty()) {
                    if (!onlineTypeIds.contains(pineLab))
                        onlineTypeIds.add(pineLab);
                }
            }
        }

        // The ids are joined with commas and placed unquoted inside IN (...): collected ids "3"
        // and "7" give "in (3,7)". The query has no ORDER BY, so the names come back in the order
        // SQLite yields the rows, not the order the ids were collected.
        String ptid = TextUtils.join(",", onlineTypeIds);
        SQLiteDatabase db = this.getWritableDatabase();
        onlineTypeNames.clear();
        String selectQuery = "SELECT " + KEY_TYPE + " FROM " + TBL_TYPE + " where " + KEY_TYPE_ID + " in (" + ptid + ")";
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    onlineTypeNames.add(cursor.getString(0));
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return onlineTypeNames;
    }
}
