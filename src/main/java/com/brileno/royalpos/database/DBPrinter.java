/*
 * Stores kitchen printer settings in the tblprinter table of the "Dbrestaurant" SQLite database
 * and maps its rows to and from KitchenPrinterPojo. Every public method follows the same pattern:
 * open the writable database, work inside a try that catches SQLiteException, then close the
 * database before returning. Callers need nothing beyond construction. A printer's category_id
 * holds either "-1" for every category or a comma-separated list of cuisine ids. The readers turn
 * that value into display names through DBCusines. getcusines and updateCategory match it against
 * tblcusines in the same database to find cuisines that no printer claims yet.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The helper's onCreate and onUpgrade are empty, so the constructor is what ensures the table
 * exists.
 */
public class DBPrinter extends SQLiteOpenHelper {
    //Table
    public static final String TBL_KP = "tblprinter";

    //Table Column
    public static final String KEY_ID = "id";
    /**
     * Holds "-1" for all categories or cuisine ids joined by commas, for example "3,12". The LIKE
     * matching further down only finds ids that have no spaces around the commas.
     */
    public static final String KEY_CAT_ID = "category_id";
    public static final String KEY_PR_Name = "printer_name";
    public static final String KEY_PR_Title = "printer_title";
    public static final String KEY_usbProductID = "usbProductID";
    public static final String KEY_blueToothDeviceAdress = "blueToothDeviceAdress";
    public static final String KEY_deviceIP = "deviceIP";
    public static final String KEY_devicePort = "devicePort";
    public static final String KEY_link_code = "link_code";
    public static final String KEY_picturePath = "picturePath";
    public static final String KEY_logoProcesed = "logoProcesed";
    public static final String KEY_deviceType = "deviceType";

    public static final String KEY_usbDeviceID = "usbDeviceID";
    public static final String KEY_usbVendorID = "usbVendorID";

    /**
     * Booleans are kept as the text "yes" or "no". The readers treat anything other than exactly
     * "yes", including NULL, as false.
     */
    public static final String KEY_ADV = "advance_printer";
    public static final String KEY_paper_width = "paper_width";
    public static final String KEY_star_setting = "star_settings";
    /**
     * Same "yes"/"no" convention as KEY_ADV, mapped to the pojo's isNew flag.
     */
    public static final String KEY_NEW = "newPrinter";

    /**
     * Used only by the two cuisine queries when they log a caught SQLiteException.
     */
    String TAG = DBPrinter.class.getSimpleName();

    //Create Table
    public static final String CREATE_KP = "CREATE TABLE IF NOT EXISTS tblprinter(" +
            "id INTEGER PRIMARY KEY, " +
            "category_id TEXT, " +
            "printer_name TEXT, " +
            "printer_title TEXT, " +
            "usbProductID TEXT, " +
            "blueToothDeviceAdress TEXT, " +
            "deviceIP TEXT, " +
            "devicePort TEXT, " +
            "link_code TEXT, " +
            "picturePath TEXT, " +
            "logoProcesed TEXT, " +
            "advance_printer TEXT," +
            "paper_width TEXT," +
            "star_settings TEXT," +
            "newPrinter TEXT," +
            "deviceType TEXT, " +

            "usbDeviceID TEXT, " +
            "usbVendorID TEXT " +

            ")";

    /**
     * Needed when building DBCusines instances and when loading the localized "all" label in
     * getPrinters.
     */
    Context context;

    public DBPrinter(Context co) {
        // The database name and version are passed to SQLiteOpenHelper. onUpgrade does nothing, so
        // a change of version leaves every existing table as it is, including its columns.
        super(co, "Dbrestaurant", null, 50);
        this.context = co;
        // onCreate runs only when the file is first created and is empty here, so this statement
        // is what guarantees that tblprinter exists. IF NOT EXISTS makes repeated construction
        // harmless. Each construction opens and closes the database once.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_KP);
        db.close();
    }

    /**
     * The schema is created in the constructor instead of here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Nothing is migrated. A tblprinter that already exists keeps the columns it was created with,
     * even if CREATE_KP later gains new ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /*Add Printer*/
    public void addPrinter(KitchenPrinterPojo order) {
        // Inserts one row built from the pojo's fields; the pojo's id is not written. A
        // SQLiteException is caught and ignored, so the caller gets no signal of failure.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CAT_ID, order.getCategoryid());
            values.put(KEY_PR_Name, order.getPrinter_name());
            values.put(KEY_PR_Title, order.getPrinter_title());

            values.put(KEY_usbProductID, order.getUsbProductID());
            values.put(KEY_blueToothDeviceAdress, order.getBlueToothDeviceAdress());
            values.put(KEY_deviceIP, order.getDeviceIP());
            values.put(KEY_devicePort, order.getDevicePort());

            values.put(KEY_link_code, order.getLink_code());
            values.put(KEY_picturePath, order.getPicturePath());
            values.put(KEY_logoProcesed, order.getLogoProcesed());
            values.put(KEY_deviceType, order.getDeviceType());

            values.put(KEY_usbDeviceID, order.getUsbDeviceID());
            values.put(KEY_usbVendorID, order.getUsbVendorID());
            // The boolean is stored as text to match the TEXT column, and the readers compare it
            // against "yes".
            if (order.isAdv()) {
                values.put(KEY_ADV, "yes");

            } else {
                values.put(KEY_ADV, "no");

            }
            // A null paper width is simply not put, so the new row gets NULL in that column.
            // getPrinters then leaves the pojo's paper width unset.
            if (order.getPaper_width() != null) {
                values.put(KEY_paper_width, order.getPaper_width());

            }
            if (order.getStar_settings() != null) {
                values.put(KEY_star_setting, order.getStar_settings());

            }
            if (order.isNew()) {
                values.put(KEY_NEW, "yes");
            } else {
                values.put(KEY_NEW, "no");
            }

            // id is an INTEGER PRIMARY KEY and is not supplied, so SQLite assigns the next rowid.
            // The row id that insert returns is discarded.
            db.insert(TBL_KP, null, values);

        } catch (SQLiteException e) {

        }
        db.close();
    }

    /*Update Printer*/
    public void updatePrinterCategory(KitchenPrinterPojo order) {
        // Writes every column except id onto the row whose id equals order.getId(). The values are
        // mapped the same way as in addPrinter.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CAT_ID, order.getCategoryid());
            values.put(KEY_PR_Name, order.getPrinter_name());
            values.put(KEY_PR_Title, order.getPrinter_title());

            values.put(KEY_usbProductID, order.getUsbProductID());
            values.put(KEY_blueToothDeviceAdress, order.getBlueToothDeviceAdress());
            values.put(KEY_deviceIP, order.getDeviceIP());
            values.put(KEY_devicePort, order.getDevicePort());
            values.put(KEY_link_code, order.getLink_code());
            values.put(KEY_picturePath, order.getPicturePath());
            values.put(KEY_logoProcesed, order.getLogoProcesed());
            values.put(KEY_deviceType, order.getDeviceType());

            values.put(KEY_usbDeviceID, order.getUsbDeviceID());
            values.put(KEY_usbVendorID, order.getUsbVendorID());
            if (order.isAdv()) {
                values.put(KEY_ADV, "yes");

            } else {
                values.put(KEY_ADV, "no");

            }
            // Unlike in addPrinter, leaving the key out here keeps the value already stored. A
            // null paper width or star setting in the pojo therefore does not clear the column.
            if (order.getPaper_width() != null) {
                values.put(KEY_paper_width, order.getPaper_width());

            }
            if (order.getStar_settings() != null) {
                values.put(KEY_star_setting, order.getStar_settings());

            }
            if (order.isNew()) {
                values.put(KEY_NEW, "yes");
            } else {
                values.put(KEY_NEW, "no");
            }
            // If no row has this id, nothing changes and no row is inserted.
            db.update(TBL_KP, values, KEY_ID + "=?", new String[]{String.valueOf(order.getId())});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    //Get All The Printer Details
    public List<KitchenPrinterPojo> getPrinters() {
        // Reads every printer row in cursor order and resolves its category ids into names. It
        // returns an empty list when the table is empty or the query throws a SQLiteException.
        List<KitchenPrinterPojo> list = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "SELECT  * FROM " + TBL_KP;
            Cursor c = db.rawQuery(query, null);
            // moveToFirst returns false on an empty result, which skips the do-while so it never
            // reads a missing row.
            if (c.moveToFirst()) {
                do {
                    KitchenPrinterPojo kps = new KitchenPrinterPojo();
                    kps.setBlueToothDeviceAdress(c.getString(c.getColumnIndexOrThrow(KEY_blueToothDeviceAdress)));
                    kps.setCategoryid(c.getString(c.getColumnIndexOrThrow(KEY_CAT_ID)));
                    kps.setPrinter_name(c.getString(c.getColumnIndexOrThrow(KEY_PR_Name)));
                    kps.setPrinter_title(c.getString(c.getColumnIndexOrThrow(KEY_PR_Title)));
                    kps.setDeviceIP(c.getString(c.getColumnIndexOrThrow(KEY_deviceIP)));
                    kps.setDevicePort(c.getString(c.getColumnIndexOrThrow(KEY_devicePort)));
                    kps.setDeviceType(c.getString(c.getColumnIndexOrThrow(KEY_deviceType)));
                    // The integer id is turned into a String because the pojo and the delete and
                    // update calls pass ids as strings.
                    kps.setId("" + c.getInt(c.getColumnIndexOrThrow(KEY_ID)));

                    kps.setLink_code(c.getString(c.getColumnIndexOrThrow(KEY_link_code)));
                    kps.setLogoProcesed(c.getString(c.getColumnIndexOrThrow(KEY_logoProcesed)));
                    kps.setPicturePath(c.getString(c.getColumnIndexOrThrow(KEY_picturePath)));

                    kps.setUsbDeviceID(c.getString(c.getColumnIndexOrThrow(KEY_usbDeviceID)));
                    kps.setUsbProductID(c.getString(c.getColumnIndexOrThrow(KEY_usbProductID)));
                    kps.setUsbVendorID(c.getString(c.getColumnIndexOrThrow(KEY_usbVendorID)));
                    // The "-1" marker is shown as the localized txt_all text rather than being
                    // looked up as a cuisine.
                    if (kps.getCategoryid() != null && !kps.getCategoryid().isEmpty() && kps.getCategoryid().equals("-1")) {
                        kps.setCategorynm(context.getString(R.string.txt_all));
                    } else {
                        if (kps.getCategoryid() != null && kps.getCategoryid().trim().length() > 0) {
                            String category_id = kps.getCategoryid();
                            if (category_id.contains(",")) {
                                // Splitting on a comma with optional whitespace around it
                                // tolerates spaces. For example, "3, 7" becomes ["3", "7"], and
                                // each id is looked up separately.
                                List<String> tags = Arrays.asList(category_id.split("\\s*,\\s*"));
                                // A new DBCusines is built for each row whose categories are
                                // listed.
                                DBCusines dbCusines = new DBCusines(context);
                                String category_name = "";
                                for (String cat_id : tags) {
                                    String cat_name = dbCusines.getCategorynm(cat_id);
                                    // Names are joined with commas. If the result so far is blank,
                                    // the next name replaces it instead of being appended, so no
                                    // leading comma appears. For example, names "A" then "B" give
                                    // "A,B".
                                    if (category_name.trim().length() > 0) {
                                        category_name += "," + cat_name;
                                    } else {
                                        category_name = cat_name;

                                    }
                                }
                                kps.setCategorynm(category_name);


                            } else {
                                // A single id needs no split and gets a single lookup.
                                DBCusines dbCusines = new DBCusines(context);
                                String category_name = dbCusines.getCategorynm(category_id);

                                kps.setCategorynm(category_name);

                            }
                        } else {
                            // A null or blank category_id gives an empty name rather than null.
                            kps.setCategorynm("");
                        }

                    }
                    String adv_chk = c.getString(c.getColumnIndexOrThrow(KEY_ADV));
                    String paper_width = c.getString(c.getColumnIndexOrThrow(KEY_paper_width));
                    String star_setting = c.getString(c.getColumnIndexOrThrow(KEY_star_setting));
                    String newPrinter = c.getString(c.getColumnIndexOrThrow(KEY_NEW));
                    // A null or empty star setting is not set, so the pojo keeps whatever default
                    // it has.
                    if (star_setting != null && !star_setting.isEmpty()) {
                        kps.setStar_settings(star_setting);
                    }
                    if (adv_chk != null && !adv_chk.isEmpty() && adv_chk.equals("yes")) {
                        kps.setAdv(true);

                    } else {
                        kps.setAdv(false);
                    }
                    // Only NULL is skipped here. An empty string is still copied into the pojo.
                    if (paper_width != null) {
                        kps.setPaper_width(paper_width);
                    }
                    if (newPrinter != null && !newPrinter.isEmpty() && newPrinter.equals("yes")) {
                        kps.setNew(true);

                    } else {
                        kps.setNew(false);
                    }
                    list.add(kps);
                } while (c.moveToNext());
            }
            // The cursor is closed before the database is closed at the end of the method.
            c.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return list;
    }

    /**
     * Loads the printer with the given id. It returns null if there is no such row or the query
     * throws. Unlike getPrinters, it does not set a category name, so only the raw category_id is
     * filled in.
     */
    public KitchenPrinterPojo getPrintersData(String id) {
        KitchenPrinterPojo kps = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "SELECT  * FROM " + TBL_KP + " where id=?";
            // The id is bound as a query argument instead of being concatenated into the SQL text.
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});
            if (c.moveToFirst()) {
                // id is the primary key, so at most one row matches and the loop runs at most
                // once.
                do {
                    kps = new KitchenPrinterPojo();
                    kps.setBlueToothDeviceAdress(c.getString(c.getColumnIndexOrThrow(KEY_blueToothDeviceAdress)));
                    kps.setCategoryid(c.getString(c.getColumnIndexOrThrow(KEY_CAT_ID)));
                    kps.setPrinter_name(c.getString(c.getColumnIndexOrThrow(KEY_PR_Name)));
                    kps.setPrinter_title(c.getString(c.getColumnIndexOrThrow(KEY_PR_Title)));
                    kps.setDeviceIP(c.getString(c.getColumnIndexOrThrow(KEY_deviceIP)));
                    kps.setDevicePort(c.getString(c.getColumnIndexOrThrow(KEY_devicePort)));
                    kps.setDeviceType(c.getString(c.getColumnIndexOrThrow(KEY_deviceType)));
                    kps.setId("" + c.getInt(c.getColumnIndexOrThrow(KEY_ID)));

                    kps.setLink_code(c.getString(c.getColumnIndexOrThrow(KEY_link_code)));
                    kps.setLogoProcesed(c.getString(c.getColumnIndexOrThrow(KEY_logoProcesed)));
                    kps.setPicturePath(c.getString(c.getColumnIndexOrThrow(KEY_picturePath)));

                    kps.setUsbDeviceID(c.getString(c.getColumnIndexOrThrow(KEY_usbDeviceID)));
                    kps.setUsbProductID(c.getString(c.getColumnIndexOrThrow(KEY_usbProductID)));
                    kps.setUsbVendorID(c.getString(c.getColumnIndexOrThrow(KEY_usbVendorID)));

                    String adv_chk = c.getString(c.getColumnIndexOrThrow(KEY_ADV));
                    String paper_width = c.getString(c.getColumnIndexOrThrow(KEY_paper_width));
                    String star_setting = c.getString(c.getColumnIndexOrThrow(KEY_star_setting));
                    if (star_setting != null && !star_setting.isEmpty()) {
                        kps.setStar_settings(star_setting);
                    }
                    if (adv_chk != null && !adv_chk.isEmpty() && adv_chk.equals("yes")) {
                        kps.setAdv(true);

                    } else {
                        kps.setAdv(false);
                    }
                    if (paper_width != null) {
                        kps.setPaper_width(paper_width);
                    }
                    // This is read after the other flags but is mapped with the same "yes" rule.
                    String newPrinter = c.getString(c.getColumnIndexOrThrow(KEY_NEW));
                    if (newPrinter != null && !newPrinter.isEmpty() && newPrinter.equals("yes")) {
                        kps.setNew(true);

                    } else {
                        kps.setNew(false);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
        }
        db.close();
        // Still null when moveToFirst found no row.
        return kps;
    }

    /**
     * Finds a printer whose category list contains cat_id. Each matching row replaces kps, so the
     * result is the last match in cursor order, or null when nothing matches.
     */
    public KitchenPrinterPojo getCatPrinters(String cat_id) {
        // Commas are added on both sides of the stored list so that whole ids match. For example,
        // ",3,12," matches cat_id "12" but not "2". Stored spaces defeat the match, since ",3,
        // 12," contains no ",12,".
        String query = "SELECT * FROM " + TBL_KP + " WHERE (',' || category_id || ',') LIKE '%,' || ? || ',%'";

        KitchenPrinterPojo kps = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            Cursor c = db.rawQuery(query, new String[]{String.valueOf(cat_id)});
            // kps is rebuilt on every pass, so only the final matching row survives.
            if (c.moveToFirst()) {
                do {
                    kps = new KitchenPrinterPojo();
                    kps.setBlueToothDeviceAdress(c.getString(c.getColumnIndexOrThrow(KEY_blueToothDeviceAdress)));
                    kps.setCategoryid(c.getString(c.getColumnIndexOrThrow(KEY_CAT_ID)));
                    kps.setPrinter_name(c.getString(c.getColumnIndexOrThrow(KEY_PR_Name)));
                    kps.setPrinter_title(c.getString(c.getColumnIndexOrThrow(KEY_PR_Title)));
                    kps.setDeviceIP(c.getString(c.getColumnIndexOrThrow(KEY_deviceIP)));
                    kps.setDevicePort(c.getString(c.getColumnIndexOrThrow(KEY_devicePort)));
                    kps.setDeviceType(c.getString(c.getColumnIndexOrThrow(KEY_deviceType)));
                    kps.setId("" + c.getInt(c.getColumnIndexOrThrow(KEY_ID)));

                    kps.setLink_code(c.getString(c.getColumnIndexOrThrow(KEY_link_code)));
                    kps.setLogoProcesed(c.getString(c.getColumnIndexOrThrow(KEY_logoProcesed)));
                    kps.setPicturePath(c.getString(c.getColumnIndexOrThrow(KEY_picturePath)));

                    kps.setUsbDeviceID(c.getString(c.getColumnIndexOrThrow(KEY_usbDeviceID)));
                    kps.setUsbProductID(c.getString(c.getColumnIndexOrThrow(KEY_usbProductID)));
                    kps.setUsbVendorID(c.getString(c.getColumnIndexOrThrow(KEY_usbVendorID)));

                    // A NULL picture path becomes "" here. Neither getPrinters nor getPrintersData
                    // does this.
                    if (kps.getPicturePath() == null) {
                        kps.setPicturePath("");
                    }
                    // One DBCusines per matched row serves both the "-1" expansion and the per-id
                    // name lookups below.
                    DBCusines dbCusines = new DBCusines(context);

                    // A row stored as exactly "-1" passes the LIKE filter only when cat_id is
                    // itself "-1".
                    if (kps.getCategoryid() != null && kps.getCategoryid().equals("-1")) {
                        // "-1" means all categories: expand to every cuisine id and name
                        List<CuisineListPojo> list_chk = dbCusines.getcusines(false, context, null);
                        // strpid being empty marks the first cuisine. For example, cuisines (1, A)
                        // and (2, B) give the ids "1,2" and the names "A,B".
                        String strMsg = "", strpid = "";
                        for (CuisineListPojo cuisineListPojo : list_chk) {
                            if (strpid.isEmpty()) {
                                strMsg = cuisineListPojo.getCuisine_name();
                                strpid = cuisineListPojo.getCuisine_id();
                            } else {
                                strpid = strpid + "," + cuisineListPojo.getCuisine_id();
                                strMsg = strMsg + "," + cuisineListPojo.getCuisine_name();
                            }
                        }
                        // The "-1" marker is replaced, so the caller receives the concrete id list
                        // instead of the marker.
                        kps.setCategoryid(strpid);
                        kps.setCategorynm(strMsg);


                    } else {
                        if (kps.getCategoryid() != null && kps.getCategoryid().trim().length() > 0) {
                            String category_id = kps.getCategoryid();
                            if (category_id.contains(",")) {
                                List<String> tags = Arrays.asList(category_id.split("\\s*,\\s*"));
                                String category_name = "";
                                for (String cat_id1 : tags) {
                                    String cat_name = dbCusines.getCategorynm(cat_id1);
                                    if (category_name.trim().length() > 0) {
                                        category_name += "," + cat_name;
                                    } else {
                                        category_name = cat_name;

                                    }
                                }
                                kps.setCategorynm(category_name);


                            } else {
                                String category_name = dbCusines.getCategorynm(category_id);

                                kps.setCategorynm(category_name);

                            }
                        } else {
                            kps.setCategorynm("");
                        }

                    }
                    String adv_chk = c.getString(c.getColumnIndexOrThrow(KEY_ADV));
                    String paper_width = c.getString(c.getColumnIndexOrThrow(KEY_paper_width));
                    String star_setting = c.getString(c.getColumnIndexOrThrow(KEY_star_setting));
                    if (star_setting != null && !star_setting.isEmpty()) {
                        kps.setStar_settings(star_setting);
                    }
                    if (adv_chk != null && !adv_chk.isEmpty() && adv_chk.equals("yes")) {
                        kps.setAdv(true);

                    } else {
                        kps.setAdv(false);
                    }
                    if (paper_width != null) {
                        kps.setPaper_width(paper_width);
                    }
                    String newPrinter = c.getString(c.getColumnIndexOrThrow(KEY_NEW));
                    if (newPrinter != null && !newPrinter.isEmpty() && newPrinter.equals("yes")) {
                        kps.setNew(true);

                    } else {
                        kps.setNew(false);
                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
        }
        db.close();

        return kps;
    }

    /**
     * Returns every cuisine from tblcusines that no printer's category list names. It runs one
     * membership query per cuisine row, so the cost grows with the number of cuisines.
     */
    public List<CuisineListPojo> getcusines() {
        List<CuisineListPojo> data = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "SELECT  * FROM tblcusines";
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    // cuisines not yet assigned to any printer
                    String query_printer = "SELECT * FROM " + TBL_KP + " WHERE (',' || category_id || ',') LIKE '%,' || ? || ',%'";
                    // A printer stored as "-1" does not contain the cuisine id in this comparison.
                    // Such printers therefore do not hide any cuisine here; isAllCat reports them
                    // separately.
                    Cursor c1 = db.rawQuery(query_printer,
                            new String[]{String.valueOf(c.getString(c.getColumnIndexOrThrow("cuisine_id")))});
                    if (c1 != null) {
                        // Zero matching printers means the cuisine is free and is added to the
                        // result.
                        if (c1.getCount() == 0) {
                            CuisineListPojo cuisineListPojo = new CuisineListPojo();
                            cuisineListPojo.setCuisine_id(c.getString(c.getColumnIndexOrThrow("cuisine_id")));
                            cuisineListPojo.setCuisine_name(c.getString(c.getColumnIndexOrThrow("cuisine_name")));
                            cuisineListPojo.setCuisine_image(c.getString(c.getColumnIndexOrThrow("cuisine_image")));
                            data.add(cuisineListPojo);
                        }
                        // Each per-cuisine cursor is closed within the loop, before the next
                        // query.
                        c1.close();
                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }
        db.close();
        return data;
    }

    /**
     * Same as getcusines, except the printer with the given id is ignored. Cuisines already
     * assigned to that printer therefore stay in the list while it is being edited.
     */
    public List<CuisineListPojo> updateCategory(String id) {
        List<CuisineListPojo> data = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "SELECT  * FROM tblcusines";
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    // cuisines not assigned to any other printer than the given one
                    String query_printer = "SELECT * FROM " + TBL_KP + " WHERE " + KEY_ID + "!=? and (',' || category_id || ',') LIKE '%,' || ? || ',%'";
                    Cursor c1 = db.rawQuery(query_printer, new String[]{String.valueOf(id),
                            String.valueOf(c.getString(c.getColumnIndexOrThrow("cuisine_id")))});
                    if (c1 != null) {
                        // A cuisine is kept only when no other printer lists it.
                        if (c1.getCount() == 0) {
                            CuisineListPojo cuisineListPojo = new CuisineListPojo();
                            cuisineListPojo.setCuisine_id(c.getString(c.getColumnIndexOrThrow("cuisine_id")));
                            cuisineListPojo.setCuisine_name(c.getString(c.getColumnIndexOrThrow("cuisine_name")));
                            cuisineListPojo.setCuisine_image(c.getString(c.getColumnIndexOrThrow("cuisine_image")));
                            data.add(cuisineListPojo);
                        }
                    }
                    c1.close();

                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }
        db.close();
        return data;
    }

    //Delete Printer
    public void deletePrinter(String id) {

        // Removes the row whose id matches. An unknown id deletes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_KP, KEY_ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
        db.close();
    }

    public void deleteall() {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Null where clause and arguments delete every row in tblprinter, while the table
            // itself remains.
            db.delete(TBL_KP, null, null);

        } catch (SQLiteException e) {
        }
        db.close();
    }

    public int getPrinterCount() {
        int count = 0;
        // Returns the number of printer rows, or 0 if the query throws.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (db != null && db.isOpen()) {
                String query = "SELECT  * FROM " + TBL_KP;
                Cursor c = db.rawQuery(query, null);
                // getCount makes the cursor count all rows from SELECT *.
                count = c.getCount();
                c.close();
            }
        } catch (SQLiteException e) {
        }
        db.close();
        return count;
    }

    public boolean isAllCat() {
        boolean flag = false;
        // Reports whether any printer is set to all categories.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (db != null && db.isOpen()) {
                // This is an exact comparison, so a list such as "-1,3" does not count as "all".
                String query = "SELECT  * FROM " + TBL_KP + " where category_id='-1'";
                Cursor c = db.rawQuery(query, null);
                if (c.getCount() > 0) {
                    flag = true;

                }
                c.close();
            }
        } catch (SQLiteException e) {
        }
        db.close();
        return flag;
    }

}
