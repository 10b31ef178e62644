/*
 * Stores the point-of-sale item catalogue in one SQLite table and rebuilds DishPojo objects from
 * it for menus, lookups, searches and the cart. addDishes writes or edits a row from a DishPojo,
 * turning its tax lists into JSON text. The read methods turn rows back into pojos and choose
 * between the normal and the "other" price columns using a price tag picked per platform. The full
 * readers also pull category names, preferences, modifiers, combos and package contents from
 * sibling helper classes, and they strip offers that are inactive, membership-only, bogo or not
 * permitted. Methods open a database handle per call and close it at the end, and SQLite and JSON
 * exceptions are caught inside them, so callers get the value built so far or the starting
 * default. bogoOffersByItem reads the shared cart state in AppConst to decide whether a
 * buy-one-get-one offer has reached its paid quantity.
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
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.TaxData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass whose schema setup lives in the constructor. onCreate and onUpgrade
 * are empty, so the dish table exists only because CREATE_DISHES runs each time an instance is
 * built.
 */
public class DBDishes extends SQLiteOpenHelper {

    /**
     * Row id column, INTEGER PRIMARY KEY, so SQLite fills it on insert; addDishes never writes it.
     * The string values of these constants are the real column names in existing databases, and
     * CREATE TABLE IF NOT EXISTS never alters a table that is already there. Changing a value
     * would therefore make getColumnIndexOrThrow fail on existing data rather than rename the
     * column.
     */
    public static final String KEY_ID = "id";
    /**
     * Item id supplied by the DishPojo. Every lookup, update, preference and combo query in this
     * class keys on this text column rather than on KEY_ID. The schema does not make it unique, so
     * inserting the same item twice leaves two rows, and the single-item readers then keep
     * whichever row the cursor returns last.
     */
    public static final String KEY_DISHID = "dishid";
    public static final String KEY_CUSINEID = "cusineid";
    public static final String KEY_DNAME = "dishnmae";
    /**
     * Secondary item name; addDishes writes it only when it is non-null, so an edit with a null
     * second name keeps the stored one.
     */
    public static final String KEY_SECOND_DNAME = "second_dish_name";
    public static final String KEY_DIS = "discription";
    public static final String KEY_PRICE = "price";
    /**
     * Alternative price set. Readers switch from KEY_PRICE and KEY_PRICE_WITHOUT_TAX to these
     * columns when the price tag resolved for the platform equals ItemHelper.otherPriceTag, and
     * only for values that are present and non-empty.
     */
    public static final String KEY_OTHER_PRICE = "other_price";
    public static final String KEY_OTHER_PRICE_WITHOUT_TAX = "other_pricewithouttax";
    /**
     * Price before tax. Readers fall back to KEY_PRICE when this value is null or blank, and in
     * Euro mode addDishes stores the full price here.
     */
    public static final String KEY_PRICE_WITHOUT_TAX = "pricewithouttax";
    /**
     * JSON array text with the same element shape as KEY_TAX, built from getOther_price_tax_data.
     * It is written only when that list is non-null. An empty list stores "[]", while a null list
     * leaves the column as it was on an edit, or NULL on insert.
     */
    public static final String KEY_OTHER_TAX = "other_tax_data";
    public static final String KEY_OTHER_TAX_AMT = "other_tax_amt";

    /**
     * Image URL. getDishes with category "-1" lists only rows where this compares unequal to '',
     * and in SQL that test also excludes NULL.
     */
    public static final String KEY_DIMG = "dishimage";
    /**
     * Color code; addDishes stores it only when it begins with "#".
     */
    public static final String KEY_CLR = "clr_code";
    /**
     * Ordering channel the item is offered on. Unset rows default to ItemHelper.plAll.
     * Platform-filtered queries accept a row when it equals plAll or contains the requested
     * platform text anywhere (LIKE with % on both sides).
     */
    public static final String KEY_PLATFORM = "platform";

    /**
     * Main tax list as JSON array text. Each element carries id, text, value and tax_amount, and
     * the readers fetch all four with getString, so an element lacking any of them stops the read
     * with a JSONException.
     */
    public static final String KEY_TAX = "tax_data";
    /**
     * Tax amount for the main price. Readers substitute "0" when it is null or blank, and they
     * switch to KEY_OTHER_TAX_AMT under the other price tag.
     */
    public static final String KEY_TAX_AMT = "tax_amt";
    public static final String KEY_hsn_no = "hsnno";
    /**
     * Best-selling flag. bestSellingCount and getDishes category "-2" compare it with the literal
     * string 'true' under SQLite's default case-sensitive comparison, so "1" or "TRUE" do not
     * count.
     */
    public static final String KEY_best_selling = "best_selling";
    /**
     * Holds the open-price flag: addDishes writes getAllow_open_price or "false", and readers hand
     * it back through setAllow_open_price.
     */
    public static final String KEY_change_price = "extra1";
    public static final String KEY_TRACK_STOCK = "trackstock";
    /**
     * Current stock as text, written by addDishes and replaced by updateStock.
     */
    public static final String KEY_CURRENT_STOCK = "currrentstock";
    /**
     * Barcode. getItemByBarcode and searchItem match it exactly, and filterItems matches it by
     * substring.
     */
    public static final String KEY_BAR_CODE = "barcode_no";
    public static final String KEY_BATCH = "batch_no";
    /**
     * Product number. getItemByProductNo (one value or a comma list) and searchItem match it
     * exactly, and filterItems matches it by substring.
     */
    public static final String KEY_PRODUCT = "prodct_no";
    public static final String KEY_SOLDBY = "sold_by";
    public static final String KEY_PURCHASE_UNIT = "purchase_unit";
    public static final String KEY_USED_UNIT = "used_unit";
    /**
     * Batch-wise discount flag; addDishes stores "false" when the pojo value is null or empty.
     */
    public static final String KEY_BATCH_DISC = "batch_wise_discount";
    public static final String KEY_PURCHASE_UNITID = "purchase_unit_id";
    public static final String KEY_USED_UNITID = "used_unit_id";
    /**
     * Default sale value taken from getDefault_sale_value.
     */
    public static final String KEY_SALE_WEIGHT = "default_sale_WEIGHT";
    /**
     * Open dish name flag. addDishes defaults it to "false", and readers copy it to the pojo only
     * when it is non-empty.
     */
    public static final String KEY_CHANGE_NAME = "open_dish_name";
    public static final String KEY_MRP = "mrp";
    public static final String KEY_SAVINGAMT = "saving_amt";
    /**
     * Item type. The value "package" makes the full readers also attach the combo rows as package
     * items. Those readers turn NULL into "", but getItemById passes it through unchanged.
     */
    public static final String KEY_TYPE = "extra2";
    /**
     * Holds the service duration; the full readers turn NULL into "0".
     */
    public static final String KEY_SERVICE_DURATION = "price_dis";
    /**
     * Holds the buffer duration; the full readers turn NULL into "0".
     */
    public static final String KEY_BUFFER_DURATION = "price_wt_dis";
    public static final String KEY_taxamt_discount = "tax_amt_dis";
    /**
     * Minimum sale amount, copied to the pojo by readers only when non-null.
     */
    public static final String KEY_MIN_AMT = "minimum_sale_amt";
    /**
     * Discountable flag; itemAllowDisc treats NULL or empty as "true".
     */
    public static final String KEY_ALLOW_DISC = "discountable_item";
    /**
     * Offer as JSON object text. Readers look at its timing_group_id, type and discount_type keys
     * to decide whether to hand it on, and bogoOffersByItem selects rows whose text contains bogo.
     */
    public static final String KEY_OFFER = "offer";
    /**
     * Discount amount tied to the offer. Readers blank it whenever they blank the offer for being
     * inactive, membership-only or not permitted, but they leave it as read when they drop a bogo
     * offer.
     */
    public static final String KEY_DISCOUNT = "discount";
    String TAG = "DBDishes";
    public static final String TBL_DISH = "tblDishItemNew";
    /**
     * Every column except id is TEXT, so prices, stock and flags round-trip as strings, and
     * comparisons such as best_selling='true' are string comparisons. The platform default is
     * taken from ItemHelper.plAll, the same value addDishes writes as its fallback.
     */
    public static final String CREATE_DISHES = "CREATE TABLE IF NOT EXISTS " + TBL_DISH + "(" +
            KEY_ID + " INTEGER PRIMARY KEY, " +
            KEY_DISHID + " TEXT, " +
            KEY_CUSINEID + " TEXT, " +
            KEY_DNAME + " TEXT, " +
            KEY_SECOND_DNAME + " TEXT," +
            KEY_DIS + " TEXT, " +
            KEY_PRICE + " TEXT," +
            KEY_DIMG + " TEXT," +
            KEY_SALE_WEIGHT + " TEXT," +
            KEY_CLR + " TEXT," +
            KEY_PLATFORM + " TEXT DEFAULT " + ItemHelper.plAll + "," +
            KEY_PRICE_WITHOUT_TAX + " TEXT, " +
            KEY_TAX + " TEXT," +
            KEY_TAX_AMT + " TEXT," +
            KEY_best_selling + " TEXT," +
            KEY_CHANGE_NAME + " TEXT," +
            KEY_TRACK_STOCK + " TEXT, " +
            KEY_CURRENT_STOCK + " TEXT," +
            KEY_SOLDBY + " TEXT," +
            KEY_PURCHASE_UNIT + " TEXT," +
            KEY_USED_UNIT + " TEXT," +
            KEY_PURCHASE_UNITID + " TEXT," +
            KEY_USED_UNITID + " TEXT," +
            KEY_BATCH + " TEXT," +
            KEY_BAR_CODE + " TEXT, " +
            KEY_PRODUCT + " TEXT," +
            KEY_BATCH_DISC + " TEXT," +
            KEY_hsn_no + " TEXT," +
            KEY_change_price + " TEXT," +
            KEY_TYPE + " TEXT," +
            KEY_SERVICE_DURATION + " TEXT," +
            KEY_BUFFER_DURATION + " TEXT," +
            KEY_taxamt_discount + " TEXT," +
            KEY_OTHER_PRICE + " TEXT," +
            KEY_OTHER_TAX + " TEXT," +
            KEY_OTHER_TAX_AMT + " TEXT," +
            KEY_OTHER_PRICE_WITHOUT_TAX + " TEXT," +
            KEY_MIN_AMT + " TEXT," +
            KEY_ALLOW_DISC + " TEXT," +
            KEY_SAVINGAMT + " TEXT," +
            KEY_MRP + " TEXT," +
            KEY_OFFER + " TEXT," +
            KEY_DISCOUNT + " TEXT" + ")";
    /**
     * Context given to the constructor. addDishes uses it for the Euro check and getItemById uses
     * it to build DBCombo. The other readers use the Context passed to them instead.
     */
    Context context;

    /**
     * Opening a writable handle and running CREATE_DISHES here is what creates the table. Because
     * of IF NOT EXISTS, a second construction leaves an existing table and its rows untouched.
     */
    public DBDishes(Context context) {
        super(context, "Dbrestaurant", null, 50);
        this.context = context;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_DISHES);
        db.setMaxSqlCacheSize(100);
        // The handle is closed straight away; every method below reopens one with
        // getWritableDatabase and closes it itself.
        db.close();
    }

    /**
     * Writes one DishPojo. With no isEdit argument, or with isEdit[0] false, it inserts a new row
     * and returns the new row id, or -1 if the insert fails. With isEdit[0] true it updates every
     * row whose dishid matches and returns the number of rows changed. A count of 0 means nothing
     * was stored and no row is created. A JSONException or SQLiteException leaves the result at
     * -1.
     */
    public long addDishes(DishPojo dish, boolean... isEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        long id = -1;
        try {
            // ja1 holds the main tax list; if the pojo has no taxes it stays empty and is stored
            // as "[]".
            JSONArray ja1 = new JSONArray();
            JSONArray otherTaxPricesJson = new JSONArray();

            // In Euro mode every stored tax entry keeps id, text and value but has tax_amount 0.
            // This matches KEY_TAX_AMT "0" and the price-without-tax being the full price further
            // down. A null tax list falls to the branch below and is stored as "[]".
            if (AppConst.isEuro(context) && dish.getTax_data() != null) {
                for (TaxData li : dish.getTax_data()) {
                    JSONObject object = new JSONObject();
                    object.put("id", li.getId());
                    object.put("text", li.getText());
                    object.put("value", li.getValue());
                    object.put("tax_amount", 0);
                    ja1.put(object);
                }
            } else {
                // Outside Euro mode each tax entry keeps the tax_amount supplied by the pojo; a
                // null or empty list adds nothing.
                if (dish.getTax_data() != null && !dish.getTax_data().isEmpty()) {
                    for (TaxData li : dish.getTax_data()) {
                        JSONObject object = new JSONObject();
                        object.put("id", li.getId());
                        object.put("text", li.getText());
                        object.put("value", li.getValue());
                        object.put("tax_amount", li.getTax_amount());
                        ja1.put(object);
                    }
                }
            }

            // The other-price tax list is always copied with its real tax_amount; the Euro zeroing
            // above applies only to the main list.
            if (dish.getOther_price_tax_data() != null && !dish.getOther_price_tax_data().isEmpty()) {
                for (TaxData li : dish.getOther_price_tax_data()) {
                    JSONObject object = new JSONObject();
                    object.put("id", li.getId());
                    object.put("text", li.getText());
                    object.put("value", li.getValue());
                    object.put("tax_amount", li.getTax_amount());
                    otherTaxPricesJson.put(object);
                }
            }

            // Fields behind a null or emptiness check are left out of the ContentValues. On an
            // update they keep their old column values, and on an insert they become NULL or the
            // column default. Fields put without a check are always overwritten on update, with
            // NULL if the getter returns null.
            ContentValues values = new ContentValues();
            values.put(KEY_DISHID, dish.getDishid());
            values.put(KEY_CUSINEID, dish.getCusineid());
            values.put(KEY_DNAME, dish.getDishname());

            if (dish.getSecond_dish_name() != null)
                values.put(KEY_SECOND_DNAME, dish.getSecond_dish_name());

            values.put(KEY_DIS, dish.getDescription());

            values.put(KEY_PRICE, dish.getPrice());
            // In Euro mode the price without tax is the full price. For example, price "12.50"
            // stores 12.50 in both columns, matching the zeroed tax amounts.
            if (AppConst.isEuro(context))
                values.put(KEY_PRICE_WITHOUT_TAX, dish.getPrice());
            else
                values.put(KEY_PRICE_WITHOUT_TAX, dish.getPrice_without_tax());

            // The image is written only when non-null. On an edit a null URL keeps the old image.
            // On an insert the column stays NULL, which getDishes category "-1" excludes.
            if (dish.getDishimage_url() != null)
                values.put(KEY_DIMG, dish.getDishimage_url());

            // Stock, batch, barcode, product, unit and sale-value fields are written without null
            // checks, so an edit replaces all of them, with NULL where the pojo holds null.
            values.put(KEY_CURRENT_STOCK, dish.getIn_stock());
            values.put(KEY_TRACK_STOCK, dish.getComposite_item_track_stock());
            values.put(KEY_BATCH, dish.getBatch_no());
            values.put(KEY_BAR_CODE, dish.getBarcode_no());
            values.put(KEY_PRODUCT, dish.getProdct_no());
            values.put(KEY_SOLDBY, dish.getSold_by());
            values.put(KEY_PURCHASE_UNIT, dish.getPurchased_unit_name());
            values.put(KEY_USED_UNIT, dish.getUsed_unit_name());
            values.put(KEY_PURCHASE_UNITID, dish.getPurchased_unit_id());
            values.put(KEY_USED_UNITID, dish.getUsed_unit_id());
            values.put(KEY_SALE_WEIGHT, dish.getDefault_sale_value());
            // The JSON array is stored as its text form, e.g. [] when no taxes were given.
            values.put(KEY_TAX, ja1 + "");

            // Euro mode stores a tax amount of "0" whatever the pojo holds.
            if (AppConst.isEuro(context))
                values.put(KEY_TAX_AMT, "0");
            else
                values.put(KEY_TAX_AMT, dish.getTax_amt());

            // Offer and discount are written before the open-price check because that check may
            // overwrite them with blanks.
            values.put(KEY_OFFER, dish.getOffers());
            values.put(KEY_DISCOUNT, dish.getDiscount_amount());

            // HSN number is written only when non-null, so a null value on an edit keeps the
            // stored one.
            if (dish.getHsn_no() != null)
                values.put(KEY_hsn_no, dish.getHsn_no());

            // A null, empty or whitespace-only open-price value is stored as "false". Any other
            // value is stored as given. Only the exact string "true" also blanks the offer and
            // discount, so an item with "true" never carries an offer. "TRUE" would be stored but
            // would not clear them.
            if (dish.getAllow_open_price() != null && !dish.getAllow_open_price().trim().isEmpty()) {
                values.put(KEY_change_price, dish.getAllow_open_price());
                if (dish.getAllow_open_price().equals("true")) {
                    values.put(KEY_OFFER, "");
                    values.put(KEY_DISCOUNT, "");
                }
            } else
                values.put(KEY_change_price, "false");

            // Type, durations and best-selling flag are written only when non-null. On insert they
            // stay NULL, which the full readers turn into "" for the type and "0" for the
            // durations.
            if (dish.getItem_type() != null)
                values.put(KEY_TYPE, dish.getItem_type());

            if (dish.getService_duration() != null)
                values.put(KEY_SERVICE_DURATION, dish.getService_duration());

            if (dish.getBuffer_duration() != null)
                values.put(KEY_BUFFER_DURATION, dish.getBuffer_duration());

            if (dish.getBest_selling_item() != null)
                values.put(KEY_best_selling, dish.getBest_selling_item());

            // Only values starting with "#" are stored. "#FF8800" is written, while "orange" or
            // null is skipped, and on an edit the previous color stays.
            if (dish.getColor_code() != null && dish.getColor_code().startsWith("#"))
                values.put(KEY_CLR, dish.getColor_code());

            // Open dish name falls back to "false" when null or empty.
            if (dish.getAllow_open_dish_name() != null && !dish.getAllow_open_dish_name().isEmpty())
                values.put(KEY_CHANGE_NAME, dish.getAllow_open_dish_name());
            else
                values.put(KEY_CHANGE_NAME, "false");

            // MRP and saving amount are written only when non-empty, so an empty value never
            // clears a stored one.
            if (dish.getMrp() != null && !dish.getMrp().isEmpty())
                values.put(KEY_MRP, dish.getMrp());

            if (dish.getSaving_amt() != null && !dish.getSaving_amt().isEmpty())
                values.put(KEY_SAVINGAMT, dish.getSaving_amt());

            // An item with no platform is stored as ItemHelper.plAll, which the platform filters
            // accept for every channel.
            if (dish.getPlatform() != null && !dish.getPlatform().isEmpty())
                values.put(KEY_PLATFORM, dish.getPlatform());
            else
                values.put(KEY_PLATFORM, ItemHelper.plAll);

            //save other price
            if (dish.getOther_price() != null)
                values.put(KEY_OTHER_PRICE, dish.getOther_price());

            if (dish.getOther_price_without_tax() != null)
                values.put(KEY_OTHER_PRICE_WITHOUT_TAX, dish.getOther_price_without_tax());

            if (dish.getOther_tax_amt() != null)
                values.put(KEY_OTHER_TAX_AMT, dish.getOther_tax_amt());

            // The test is on the list rather than on the JSON, so a non-null empty list still
            // stores "[]".
            if (dish.getOther_price_tax_data() != null)
                values.put(KEY_OTHER_TAX, otherTaxPricesJson + "");

            // Minimum amount and discountable flag are written only when non-null. A new row
            // without a discountable flag is later reported as "true" by itemAllowDisc.
            if (dish.getMinimum_sale_amt() != null)
                values.put(KEY_MIN_AMT, dish.getMinimum_sale_amt());

            if (dish.getDiscountable_item() != null)
                values.put(KEY_ALLOW_DISC, dish.getDiscountable_item());

            // Batch-wise discount falls back to "false" when null or empty.
            if (dish.getBatch_wise_discount() != null && !dish.getBatch_wise_discount().isEmpty())
                values.put(KEY_BATCH_DISC, dish.getBatch_wise_discount());
            else
                values.put(KEY_BATCH_DISC, "false");

            // No isEdit argument, a null array or a false first element all lead to an insert;
            // only an explicit true updates.
            if (isEdit == null || isEdit.length <= 0 || !isEdit[0]) {
                // Inserting Row
                id = db.insert(TBL_DISH, null, values);

            } else {
                // The update matches every row with this dishid; String.valueOf turns a null id
                // into the text "null".
                id = db.update(TBL_DISH, values, KEY_DISHID + "=?", new String[]{String.valueOf(dish.getDishid())});

            }

        } catch (JSONException | SQLiteException e) {
        }
        // Reached after success and after a caught exception alike; in the latter case id is still
        // -1.
        db.close();
        return id;
    }

    /**
     * Left empty because the constructor creates the table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty. A version change does not touch this table, and CREATE TABLE IF NOT EXISTS will
     * not add columns to a table that already exists, so new column constants do not appear in
     * databases created earlier.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Splits a comma list into bind arguments: each part is trimmed and one pair of surrounding
     * single quotes is dropped. For "'A1', B2 ,'C3'" the result is A1, B2, C3. A lone "'" is kept
     * because it is shorter than two characters. String.split drops trailing empty parts, so
     * "a,b," yields two values. A null input throws a NullPointerException.
     */
    private static String[] splitList(String values) {
        String[] parts = values.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'"))
                part = part.substring(1, part.length() - 1);
            parts[i] = part;
        }
        return parts;
    }

    /**
     * Builds the matching number of ? markers for an IN clause: 3 gives "?,?,?", 1 gives "?" and 0
     * gives an empty string.
     */
    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /**
     * Counts all rows by loading them into a cursor and taking its size; returns 0 when the query
     * fails.
     */
    public int getDishCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        int icount = 0;
        try {
            String selectQuery = "SELECT  * FROM " + TBL_DISH;
            Cursor cursor = db.rawQuery(selectQuery, null);
            icount = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return icount;
    }

    /**
     * Counts rows whose best_selling text is exactly 'true'; returns 0 when the query fails.
     */
    public int bestSellingCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        int icount = 0;
        try {
            String selectQuery = "SELECT  * FROM " + TBL_DISH + " where " + KEY_best_selling + "='true'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            icount = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return icount;
    }

    /**
     * Returns the name from the last row with this dishid, or "" when none matches or the query
     * throws.
     */
    public String getDisheName(String dishid, Context con) {
        SQLiteDatabase db = this.getWritableDatabase();
        String dishName = "";
        try {
            String selectQuery = "SELECT  * FROM " + TBL_DISH + " where " + KEY_DISHID + " =?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dishid)});
            if (cursor.moveToFirst()) {
                do {
                    dishName = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DNAME));
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return dishName;
    }

    /**
     * Same lookup as getDisheName but for the category id; returns "" when the item is unknown.
     */
    public String getCuisineId(String dishid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String cuisineId = "";
        try {
            String selectQuery = "SELECT  * FROM " + TBL_DISH + " where " + KEY_DISHID + " =?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dishid)});
            if (cursor.moveToFirst()) {
                do {
                    cuisineId = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_CUSINEID));
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return cuisineId;
    }

    /**
     * Lists items for a category screen with only the columns a tile needs: id, prices, name,
     * image, color, stock tracking and platform. cusineId selects the mode: "0" lists all items,
     * "-1" items with an image, "-2" best sellers, and any other value one category id. A non-null
     * platform adds a channel filter (except in mode "-1") and picks the price tag. The pojos
     * carry no tax, offer or combo data. A null cusineId throws before any query.
     */
    public List<DishPojo> getDishes(String cusineId, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<DishPojo> itemList = new ArrayList<>();

        String itemQuery = "";
        String query = "";
        List<String> args = new ArrayList<>();
        // Default price tag. Takeaway and delivery use PlaceOrder.selPriceTag, dine-in uses the
        // value stored under M.priceDineIn, and any other platform string keeps the default. The
        // tag matters only when it equals ItemHelper.otherPriceTag.
        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            // plAll is spliced in as a literal, while the requested platform is a bound LIKE
            // argument. A row therefore qualifies if it is marked for all channels or if its
            // platform text contains the requested one.
            itemQuery = "(platform = '" + ItemHelper.plAll + "' or platform like ?)";

            if (platform.equals(ItemHelper.plTakeaway))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals(ItemHelper.plDinein))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals(ItemHelper.plDelivery))
                priceTag = PlaceOrder.selPriceTag;

        }

        // For all items, the platform clause becomes the whole WHERE, and its single argument is
        // added only when that clause exists.
        if (cusineId.equals("0")) {
            if (!itemQuery.isEmpty()) {
                itemQuery = " where " + itemQuery;
                args.add("%" + platform + "%");
            }
            // M.isItemAlpha decides on name ordering. This ORDER BY uses the default binary
            // collation, so uppercase names sort before lowercase ones. Without ordering, rows
            // come back in whatever order SQLite yields.
            if (M.isItemAlpha(con)) {
                query = "SELECT  " + KEY_DISHID + "," + KEY_PRICE + "," + KEY_PRICE_WITHOUT_TAX + "," + KEY_DNAME + "," + KEY_DIMG + "," + KEY_CLR + "," + KEY_TRACK_STOCK + "," + KEY_PLATFORM + "," + KEY_OTHER_PRICE + "," + KEY_OTHER_PRICE_WITHOUT_TAX + " FROM " + TBL_DISH + itemQuery + " ORDER BY " + KEY_DNAME;
            } else {
                query = "SELECT " + KEY_DISHID + "," + KEY_PRICE + "," + KEY_PRICE_WITHOUT_TAX + "," + KEY_DNAME + "," + KEY_DIMG + "," + KEY_CLR + "," + KEY_TRACK_STOCK + "," + KEY_PLATFORM + "," + KEY_OTHER_PRICE + "," + KEY_OTHER_PRICE_WITHOUT_TAX + " FROM " + TBL_DISH + itemQuery;
            }
        } else if (cusineId.equals("-1")) {
            // Image mode uses neither the platform clause nor any arguments, so it lists items
            // with a non-empty image for every channel.
            query = "SELECT  " + KEY_DISHID + "," + KEY_PRICE + "," + KEY_PRICE_WITHOUT_TAX + "," + KEY_DNAME + "," + KEY_DIMG + "," + KEY_CLR + "," + KEY_TRACK_STOCK + "," + KEY_PLATFORM + "," + KEY_OTHER_PRICE + "," + KEY_OTHER_PRICE_WITHOUT_TAX + " FROM " + TBL_DISH + " where " + KEY_DIMG + "!=''";
        } else if (cusineId.equals("-2")) {
            // For best sellers, the platform clause, if any, is appended with AND after the
            // best_selling test, and its pattern is the only argument.
            query = "SELECT  " + KEY_DISHID + "," + KEY_PRICE + "," + KEY_PRICE_WITHOUT_TAX + "," + KEY_DNAME + "," + KEY_DIMG + "," + KEY_CLR + "," + KEY_TRACK_STOCK + "," + KEY_PLATFORM + "," + KEY_OTHER_PRICE + "," + KEY_OTHER_PRICE_WITHOUT_TAX + " FROM " + TBL_DISH + " WHERE " + KEY_best_selling + "='true'";
            if (!itemQuery.isEmpty()) {
                query = query + " and " + itemQuery;
                args.add("%" + platform + "%");
            }
        } else {
            // The category id is added before the platform pattern because its ? comes first in
            // the SQL. For example, category "12" for takeaway binds "12" and then "%" +
            // plTakeaway + "%".
            args.add(cusineId);
            if (!itemQuery.isEmpty()) {
                itemQuery = " and " + itemQuery;
                args.add("%" + platform + "%");
            }

            if (M.isItemAlpha(con)) {
                // Alphabetical order here ignores case through COLLATE NOCASE.
                query = "SELECT  " + KEY_DISHID + "," + KEY_PRICE + "," + KEY_PRICE_WITHOUT_TAX + "," + KEY_DNAME + "," + KEY_DIMG + "," + KEY_CLR + "," + KEY_TRACK_STOCK + "," + KEY_PLATFORM + "," + KEY_OTHER_PRICE + "," + KEY_OTHER_PRICE_WITHOUT_TAX + " FROM " + TBL_DISH + " where " + KEY_CUSINEID + " =?" + itemQuery + " order by " + KEY_DNAME + " COLLATE NOCASE ASC";
            } else
                query = "SELECT  " + KEY_DISHID + "," + KEY_PRICE + "," + KEY_PRICE_WITHOUT_TAX + "," + KEY_DNAME + "," + KEY_DIMG + "," + KEY_CLR + "," + KEY_TRACK_STOCK + "," + KEY_PLATFORM + "," + KEY_OTHER_PRICE + "," + KEY_OTHER_PRICE_WITHOUT_TAX + " FROM " + TBL_DISH + " where " + KEY_CUSINEID + " =?" + itemQuery;

        }
        try {
            // args is empty for modes without bound values, and rawQuery accepts an empty array
            // there.
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    DishPojo pojo = new DishPojo();

                    String dishid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));

                    pojo.setDishid(dishid);
                    pojo.setDishname(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DNAME)));
                    pojo.setDishimage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setPrice(price);
                    // A missing or blank price without tax falls back to the price, so price "80"
                    // with an empty price-without-tax yields 80 for both.
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);

                    // Under the other price tag, each other value replaces the main one only if it
                    // is present. Example: price 100, price-without-tax blank, other_price 120 and
                    // other price-without-tax blank give price 120 and price without tax 100,
                    // because the fallback above already copied 100.
                    if (priceTag != null && priceTag.equals(ItemHelper.otherPriceTag)) {
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }

                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));
                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setPlatform(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PLATFORM)));

                    itemList.add(pojo);

                } while (cursor.moveToNext());
            }
            // Cursor and handle are closed inside the try, and the list built so far is returned
            // even after a caught failure.
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
        }
        return itemList;
    }

    /**
     * Reads one item in full, like getDishData, but it keeps membership_card_wise offers and
     * ignores the M.key_allow_item_offer setting, so the caller sees offers those readers strip.
     * When no row matches, or the first row fails to parse, it returns an empty DishPojo rather
     * than null.
     */
    public DishPojo getMembershipOffer(String dishid, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();
        DishPojo result = new DishPojo();

        // The platform is compared only with the literal strings "takeaway", "dinein" and
        // "delivery"; getDishData also accepts the ItemHelper constants.
        String priceTag = ItemHelper.priceTag;
        if (platform != null) {

            if (platform.equals("takeaway"))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals("dinein"))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals("delivery"))
                priceTag = PlaceOrder.selPriceTag;

        }

        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_DISHID + " =?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(dishid)});
            if (cursor.moveToFirst()) {
                // The helper objects are built once per call, and only when at least one row
                // exists, then reused for every row.
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                DBCusines dbcuisine = new DBCusines(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    DishPojo pojo = new DishPojo();

                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    // The category name comes from DBCusines for the row's category id.
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);

                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    // An offer counts as active by default. Only offer text containing
                    // timing_group_id is passed to ItemHelper.checkOfferGroup, whose result then
                    // decides.
                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);
                    pojo.setDishname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DNAME)));

                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);

                    pojo.setDishimage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));

                    // An inactive timed offer is cleared together with its discount amount, so
                    // later checks on the offer see an empty string.
                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }

                    pojo.setPrice(price);
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);

                    // Under the other price tag, the tax amount is taken from KEY_OTHER_TAX_AMT
                    // even when the other price itself is empty; in that case the price stays the
                    // main one.
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }

                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));
                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));
                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));

                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));
                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));

                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);

                    // NULL type and durations become "" and "0", so callers can compare and parse
                    // them without null checks.
                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";

                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";

                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";


                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);

                    // A blank tax amount, from either column, becomes "0".
                    if (tax_amt != null && tax_amt.trim().length() > 0)
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");

                    // for preference
                    List<PreModel> list = dbpref.getPref(did, platform);
                    // Preferences are looked up per item and platform. Modifier categories are
                    // fetched only when at least one preference exists; otherwise the pojo's
                    // modifier category stays unset.
                    if (list != null && list.size() > 0) {
                        pojo.setPreflag("true");
                        pojo.setPre(list);

                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");
                    // Both flags start as "false" and are turned on only when combo rows are
                    // found.
                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    // Any item with combo rows is marked as a combo, whatever its type.
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && list2.size() > 0) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }

                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        // For a "package" item the same combo rows are read a second time and
                        // stored as package items. Such an item ends up with both the combo flag
                        // and the package flag set to "true".
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && list3.size() > 0) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }

                    // The tax list source follows the price tag: KEY_OTHER_TAX under the other
                    // tag, KEY_TAX otherwise.
                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    // Every element must have id, tax_amount, text and value; a missing key throws
                    // a JSONException that stops reading further rows. "[]" yields an empty list,
                    // which is still set on the pojo.
                    if (tax != null && tax.trim().length() > 0) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    // A bogo offer is removed from the offers here, but its discount amount is
                    // left as read. Offer text that is not a JSON object throws and stops the
                    // read.
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }

                    // Minimum sale amount and discountable flag are copied only when present,
                    // leaving those pojo fields unset otherwise.
                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);
                    // only a fully read row replaces the result
                    result = pojo;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return result;
    }

    /**
     * Returns the full item for a dish id. It includes prices under the platform's price tag, the
     * category name, the offer after four filters, stock and unit fields, preferences with
     * modifiers, combo and package lists, and the parsed tax list. Returns null when the id has no
     * row or the first row fails to parse.
     */
    public DishPojo getDishData(String dishid, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();

        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            // Each platform is accepted both as a literal string and as its ItemHelper constant.
            if (platform.equals("takeaway") || platform.equals(ItemHelper.plTakeaway))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals("dinein") || platform.equals(ItemHelper.plDinein))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals("delivery") || platform.equals(ItemHelper.plDelivery))
                priceTag = PlaceOrder.selPriceTag;

        }

        // The result starts as null rather than an empty pojo, so an unknown id returns null.
        DishPojo result = null;
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_DISHID + " =?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(dishid)});
            if (cursor.moveToFirst()) {
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                DBCusines dbcuisine = new DBCusines(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    DishPojo pojo = new DishPojo();

                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);

                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);
                    pojo.setDishname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);
                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);

                    pojo.setDishimage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));

                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }

                    // Offers whose JSON type is membership_card_wise are dropped along with their
                    // discount. The contains test only avoids parsing other offers; the type field
                    // decides. Malformed JSON containing that phrase throws and stops the read.
                    if (pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        if (pojo.getOffers().contains("membership_card_wise")) {
                            JSONObject object = new JSONObject(pojo.getOffers());
                            if (object.has("type") && object.getString("type").equals("membership_card_wise")) {
                                pojo.setOffers("");
                                pojo.setDiscount_amount("");
                            }
                        }
                    }

                    // When M.isCustomAllow reports item offers as not allowed, every offer and
                    // discount is cleared, regardless of the checks above.
                    if (!M.isCustomAllow(M.key_allow_item_offer, con)) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    }

                    pojo.setPrice(price);
                    if (priceWithoutTax != null && priceWithoutTax.trim().length() > 0)
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);

                    if (priceTag != null && priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }

                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));

                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));
                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));
                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));
                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));
                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));

                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));

                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";

                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";

                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";

                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);

                    if (tax_amt != null && tax_amt.trim().length() > 0)
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");

                    // for preference
                    List<PreModel> list = dbpref.getPref(did, platform);
                    // getPref receives the platform exactly as passed to this method, so
                    // preferences can differ between channels for the same item.
                    if (list != null && list.size() > 0) {
                        pojo.setPreflag("true");
                        pojo.setPre(list);

                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");
                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && list2.size() > 0) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }

                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && list3.size() > 0) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }

                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    if (tax != null && tax.trim().length() > 0) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    // This bogo check runs after the membership and permission filters, so by now
                    // the offer is either empty or one that survived them.
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }

                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);
                    // only a fully read row replaces the result
                    result = pojo;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return result;
    }

    /**
     * Finds an item by exact barcode and builds it like getDishData. When the first lookup finds
     * nothing, it retries once with a leading zero, so "7012345" is tried again as "07012345".
     * Returns the pojo of the last matching row, or null when neither lookup matches.
     */
    public DishPojo getItemByBarcode(String barcode, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_BAR_CODE + " =?";
        DishPojo pojo = null;
        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            if (platform.equals("takeaway"))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals("dinein"))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals("delivery"))
                priceTag = PlaceOrder.selPriceTag;

        }
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(barcode)});
            // retry with a leading zero when no item matches
            if (cursor.getCount() == 0) {
                // The zero is prefixed to the text as given; no other padding or trimming is
                // tried.
                String barcode_new = "0" + barcode;
                cursor = db.rawQuery(query, new String[]{barcode_new});
            }
            // From here on, the cursor is whichever of the two queries ran last.
            if (cursor.moveToFirst()) {
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                DBCusines dbcuisine = new DBCusines(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    // pojo is replaced at the start of each row, so when several rows share a
                    // barcode the last one is returned.
                    pojo = new DishPojo();
                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);


                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setDishname(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);
                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);
                    pojo.setDishimage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);

                    pojo.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));
                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }

                    // Same membership filter as getDishData: only a parsed type of
                    // membership_card_wise clears the offer and discount.
                    if (pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        if (pojo.getOffers().contains("membership_card_wise")) {
                            JSONObject object = new JSONObject(pojo.getOffers());
                            if (object.has("type") && object.getString("type").equals("membership_card_wise")) {
                                pojo.setOffers("");
                                pojo.setDiscount_amount("");
                            }
                        }
                    }

                    if (!M.isCustomAllow(M.key_allow_item_offer, con)) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    }

                    pojo.setPrice(price);
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);

                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }

                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));

                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));
                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));
                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));
                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));
                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));

                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";

                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";

                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";

                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);

                    if (tax_amt != null && !tax_amt.trim().isEmpty())
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");

                    // for preference
                    List<PreModel> list = dbpref.getPref(did, platform);
                    if (list != null && !list.isEmpty()) {
                        pojo.setPreflag("true");
                        pojo.setPre(list);
                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");

                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && !list2.isEmpty()) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }

                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && !list3.isEmpty()) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }

                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    if (tax != null && !tax.trim().isEmpty()) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }

                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return pojo;
    }

    /**
     * Looks up items by product number and builds each one like getDishData. A single value is
     * matched with =, and a value containing a comma is split with splitList and matched with IN.
     * Returns null, not an empty list, when nothing matches.
     */
    public List<DishPojo> getItemByProductNo(String prodct_no, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_PRODUCT + " =?";
        // The plain value is bound as one argument; for "P-9" the query matches product number P-9
        // exactly.
        String[] args = {prodct_no};
        DishPojo pojo = null;
        List<DishPojo> list = null;

        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            if (platform.equals("takeaway"))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals("dinein"))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals("delivery"))
                priceTag = PlaceOrder.selPriceTag;

        }

        // A list such as "'P1','P2'" becomes the arguments P1 and P2 with the clause IN (?,?).
        // splitList removes the quotes because the values are bound rather than spliced into the
        // SQL.
        if (prodct_no.contains(",")) {
            args = splitList(prodct_no);
            query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_PRODUCT + " IN (" + placeholders(args.length) + ")";
        }

        try {
            Cursor cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                // The list is created only once a row exists, which is why no match yields null.
                list = new ArrayList<>();
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                DBCusines dbcuisine = new DBCusines(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    pojo = new DishPojo();
                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);

                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);
                    pojo.setDishname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);
                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);
                    pojo.setDishimage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));

                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }
                    if (pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        if (pojo.getOffers().contains("membership_card_wise")) {
                            JSONObject object = new JSONObject(pojo.getOffers());
                            if (object.has("type") && object.getString("type").equals("membership_card_wise")) {
                                pojo.setOffers("");
                                pojo.setDiscount_amount("");
                            }
                        }
                    }

                    if (!M.isCustomAllow(M.key_allow_item_offer, con)) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    }

                    pojo.setPrice(price);
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);

                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }

                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));

                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));
                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));
                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));
                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));
                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));

                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";

                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";

                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";

                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);

                    if (tax_amt != null && !tax_amt.trim().isEmpty())
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");

                    // for preference
                    List<PreModel> list1 = dbpref.getPref(did, platform);
                    if (list1 != null && !list1.isEmpty()) {
                        pojo.setPreflag("true");
                        pojo.setPre(list1);
                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");

                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && !list2.isEmpty()) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }

                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && !list3.isEmpty()) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }

                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    if (tax != null && !tax.trim().isEmpty()) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }

                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);

                    // Every matching row is added, in cursor order.
                    list.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return list;
    }

    /**
     * Matches one code against product number and barcode at once and returns every matching row,
     * built like getDishData. Returns an empty list when nothing matches.
     */
    public List<DishPojo> searchItem(String serachval, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<DishPojo> list = new ArrayList<>();

        // Every character outside letters, digits, _, * and - is removed before the value goes
        // into the quoted literals, so no quote can end them early. For example, "AB 12'3" becomes
        // "AB123". A value made only of other characters becomes "" and matches rows whose product
        // number or barcode is an empty string.
        serachval = serachval.replaceAll("[^a-zA-Z0-9_*-]", "");
        // Exact equality on either column; unlike getItemByBarcode there is no leading-zero retry.
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_PRODUCT + " ='" + serachval + "' or " + KEY_BAR_CODE + " ='" + serachval + "'";
        DishPojo pojo = null;
        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            if (platform.equals("takeaway"))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals("dinein"))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals("delivery"))
                priceTag = PlaceOrder.selPriceTag;

        }

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                DBCusines dbcuisine = new DBCusines(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    pojo = new DishPojo();
                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);

                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);
                    pojo.setDishname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);
                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);
                    pojo.setDishimage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));

                    pojo.setPrice(price);
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);

                    if (priceTag != null && priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }

                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));

                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));

                    // Offers are filtered later here than in getDishData, but each filter reads
                    // only the offer text, so the outcome is the same.
                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }

                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));
                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));

                    if (pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        if (pojo.getOffers().contains("membership_card_wise")) {
                            JSONObject object = new JSONObject(pojo.getOffers());
                            if (object.has("type") && object.getString("type").equals("membership_card_wise")) {
                                pojo.setOffers("");
                                pojo.setDiscount_amount("");
                            }
                        }
                    }

                    if (!M.isCustomAllow(M.key_allow_item_offer, con)) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    }

                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));
                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));

                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";

                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";

                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";

                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);

                    if (tax_amt != null && !tax_amt.trim().isEmpty())
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");

                    // for preference
                    List<PreModel> list1 = dbpref.getPref(did, platform);
                    if (list1 != null && !list1.isEmpty()) {
                        pojo.setPreflag("true");
                        pojo.setPre(list1);
                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");
                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && !list2.isEmpty()) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }

                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && !list3.isEmpty()) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }

                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    if (tax != null && !tax.trim().isEmpty()) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }

                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);

                    list.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return list;
    }

    //    filter item based on dishname, batch no, barcode, product no
    public List<DishPojo> filterItems(String filter, Context con, String platform) {
        // Returns every item whose name, batch, barcode or product number contains filter,
        // narrowed to the platform when one is given, each built like getDishData. SQLite LIKE
        // ignores ASCII case, and a % or _ inside filter acts as a wildcard.
        SQLiteDatabase db = this.getWritableDatabase();
        List<DishPojo> list = new ArrayList<>();
        // The four LIKE tests are wrapped in parentheses so that the platform clause appended
        // below with AND applies to all of them. Without the parentheses, AND would bind only to
        // the product number test.
        String query = "SELECT  * FROM " + TBL_DISH + " where (" + KEY_DNAME + " like ? or " + KEY_BATCH + " like ? or " + KEY_BAR_CODE + " like ? or " + KEY_PRODUCT + " like ?)";
        // One pattern serves all four columns; for filter "ab" it is %ab%, which matches a name
        // such as "Kabab".
        String pattern = "%" + filter + "%";

        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            if (platform.equals(ItemHelper.plTakeaway)) {
                priceTag = PlaceOrder.selPriceTag;
            } else if (platform.equals(ItemHelper.plDinein)) {
                priceTag = M.retriveVal(M.priceDineIn, con);
            } else if (platform.equals(ItemHelper.plDelivery)) {
                priceTag = PlaceOrder.selPriceTag;
            }
        }

        // One pattern per ? in order: name, batch, barcode, product number, then the platform
        // pattern if that clause was appended.
        String[] args = {pattern, pattern, pattern, pattern};
        if (platform != null) {
            query = query + " and (platform = '" + ItemHelper.plAll + "' or platform like ?)";
            args = new String[]{pattern, pattern, pattern, pattern, "%" + platform + "%"};
        }

        try {
            Cursor cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                DBCusines dbcuisine = new DBCusines(con);
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    DishPojo pojo = new DishPojo();
                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);

                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);
                    pojo.setDishname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);
                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);
                    pojo.setDishimage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIS)));
                    pojo.setPrice(price);
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);

                    if (priceTag != null && priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }
                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENT_STOCK)));
                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));
                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));
                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));

                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }

                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));
                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));

                    if (pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        if (pojo.getOffers().contains("membership_card_wise")) {
                            JSONObject object = new JSONObject(pojo.getOffers());
                            if (object.has("type") && object.getString("type").equals("membership_card_wise")) {
                                pojo.setOffers("");
                                pojo.setDiscount_amount("");
                            }
                        }
                    }

                    if (!M.isCustomAllow(M.key_allow_item_offer, con)) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    }

                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));
                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));
                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";
                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";
                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";
                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);
                    if (tax_amt != null && !tax_amt.trim().isEmpty())
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");
                    // for preference
                    List<PreModel> list1 = dbpref.getPref(did, platform);
                    if (list1 != null && !list1.isEmpty()) {
                        pojo.setPreflag("true");
                        pojo.setPre(list1);
                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");
                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && !list2.isEmpty()) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }
                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && !list3.isEmpty()) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }
                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    if (tax != null && !tax.trim().isEmpty()) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }

                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);

                    list.add(pojo);
                } while (cursor.moveToNext());

                // The helper objects are closed here, inside the branch that created them, so they
                // are closed only when rows were found.
                dbcuisine.close();
                dbpref.close();
                dbcombo.close();
                dbmodifier.close();
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return list;
    }

    /**
     * Name-only variant of filterItems. It matches KEY_DNAME containing filter and applies no
     * platform filter to the rows, although the platform still selects the price tag and the
     * preferences.
     */
    public List<DishPojo> filterItems1(String filter, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<DishPojo> list = new ArrayList<>();
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_DNAME + " like ?";

        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            if (platform.equals("takeaway"))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals("dinein"))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals("delivery"))
                priceTag = PlaceOrder.selPriceTag;

        }

        try {
            Cursor cursor = db.rawQuery(query, new String[]{"%" + filter + "%"});
            if (cursor.moveToFirst()) {
                DBCusines dbcuisine = new DBCusines(con);
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    DishPojo pojo = new DishPojo();
                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);

                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);
                    pojo.setCusineid(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_CUSINEID)));
                    pojo.setDishname(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);
                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);
                    pojo.setDishimage(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setDescription(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DIS)));
                    pojo.setPrice(price);
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }
                    pojo.setComposite_item_track_stock(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));
                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));

                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }

                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));
                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));

                    if (pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        if (pojo.getOffers().contains("membership_card_wise")) {
                            JSONObject object = new JSONObject(pojo.getOffers());
                            if (object.has("type") && object.getString("type").equals("membership_card_wise")) {
                                pojo.setOffers("");
                                pojo.setDiscount_amount("");
                            }
                        }
                    }

                    if (!M.isCustomAllow(M.key_allow_item_offer, con)) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    }

                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));
                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));
                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";
                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";
                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";
                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);
                    if (tax_amt != null && !tax_amt.trim().isEmpty())
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");
                    // for preference
                    List<PreModel> list1 = dbpref.getPref(did, platform);
                    if (list1 != null && !list1.isEmpty()) {
                        pojo.setPreflag("true");
                        pojo.setPre(list1);
                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");
                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && !list2.isEmpty()) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }
                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && !list3.isEmpty()) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }
                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    if (tax != null && !tax.trim().isEmpty()) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }
                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);

                    list.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return list;
    }

    /**
     * Returns the discountable flag of the item. It defaults to "true" when the id is unknown,
     * when the value is NULL or empty, or when the query fails. With several rows, the last one
     * wins.
     */
    public String itemAllowDisc(String dishid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String disc = "true";
        String query = "SELECT " + KEY_ALLOW_DISC + " FROM " + TBL_DISH + " where " + KEY_DISHID + " =?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(dishid)});
            if (cursor.moveToFirst()) {
                do {
                    disc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (disc == null || disc.isEmpty())
                        disc = "true";
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return disc;
    }

    /**
     * Builds full items for a comma list of dish ids, matched against KEY_DISHID with IN. Each row
     * is built like getDishData, and the list is empty rather than null when nothing matches.
     */
    public List<DishPojo> getItemList(String prodct_no, Context con, String platform) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<DishPojo> list = new ArrayList<>();
        // Even a single id goes through splitList, so "'15'" and "15" both bind 15.
        String[] args = splitList(prodct_no);
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_DISHID + " IN (" + placeholders(args.length) + ")";

        String priceTag = ItemHelper.priceTag;
        if (platform != null) {
            if (platform.equals("takeaway"))
                priceTag = PlaceOrder.selPriceTag;
            else if (platform.equals("dinein"))
                priceTag = M.retriveVal(M.priceDineIn, con);
            else if (platform.equals("delivery"))
                priceTag = PlaceOrder.selPriceTag;

        }

        try {
            Cursor cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                DBCusines dbcuisine = new DBCusines(con);
                DBPreferences dbpref = new DBPreferences(con);
                DBCombo dbcombo = new DBCombo(con);
                DBModifier dbmodifier = new DBModifier(con);
                ItemHelper helper = new ItemHelper(con);
                do {
                    DishPojo pojo = new DishPojo();
                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE));
                    String priceWithoutTax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICE_WITHOUT_TAX));
                    String other_price = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE));
                    String other_price_without_tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_PRICE_WITHOUT_TAX));
                    String tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_AMT));

                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    String cusinenm = dbcuisine.getCategorynm(cuisineid);

                    String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                    boolean isOfferActive = true;
                    if (offers != null && !offers.isEmpty() && offers.contains("timing_group_id"))
                        isOfferActive = helper.checkOfferGroup(offers);

                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setCusinenm(cusinenm);
                    pojo.setDishname(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);
                    String allow_open_dish_name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHANGE_NAME));
                    if (allow_open_dish_name != null && !allow_open_dish_name.isEmpty())
                        pojo.setAllow_open_dish_name(allow_open_dish_name);
                    pojo.setDishimage(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DIMG)));
                    pojo.setDescription(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DIS)));

                    if (!isOfferActive) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    } else {
                        pojo.setOffers(offers);
                        pojo.setDiscount_amount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
                    }

                    pojo.setBest_selling_item(cursor.getString(cursor.getColumnIndexOrThrow(KEY_best_selling)));
                    pojo.setColor_code(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CLR)));

                    if (pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        if (pojo.getOffers().contains("membership_card_wise")) {
                            JSONObject object = new JSONObject(pojo.getOffers());
                            if (object.has("type") && object.getString("type").equals("membership_card_wise")) {
                                pojo.setOffers("");
                                pojo.setDiscount_amount("");
                            }
                        }
                    }

                    if (!M.isCustomAllow(M.key_allow_item_offer, con)) {
                        pojo.setOffers("");
                        pojo.setDiscount_amount("");
                    }

                    pojo.setPrice(price);
                    if (priceWithoutTax != null && !priceWithoutTax.trim().isEmpty())
                        pojo.setPrice_without_tax(priceWithoutTax);
                    else
                        pojo.setPrice_without_tax(price);
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax_amt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX_AMT));
                        if (other_price != null && !other_price.isEmpty()) {
                            pojo.setPrice(other_price);
                        }
                        if (other_price_without_tax != null && !other_price_without_tax.isEmpty()) {
                            pojo.setPrice_without_tax(other_price_without_tax);
                        }
                    }

                    pojo.setComposite_item_track_stock(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_TRACK_STOCK)));

                    pojo.setIn_stock(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT)));
                    pojo.setSold_by(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDBY)));
                    pojo.setPurchased_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));
                    pojo.setUsed_unit_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));
                    pojo.setUsed_unit_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USED_UNITID)));
                    pojo.setDefault_sale_value(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALE_WEIGHT)));

                    pojo.setHsn_no(cursor.getString(cursor.getColumnIndexOrThrow(KEY_hsn_no)));
                    pojo.setAllow_open_price(cursor.getString(cursor.getColumnIndexOrThrow(KEY_change_price)));
                    pojo.setMrp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MRP)));
                    pojo.setSaving_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAVINGAMT)));
                    pojo.setBatch_wise_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BATCH_DISC)));

                    String item_type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE));
                    if (item_type == null)
                        item_type = "";
                    String service_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVICE_DURATION));
                    if (service_duration == null)
                        service_duration = "0";
                    String buffer_duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUFFER_DURATION));
                    if (buffer_duration == null)
                        buffer_duration = "0";
                    pojo.setItem_type(item_type);
                    pojo.setService_duration(service_duration);
                    pojo.setBuffer_duration(buffer_duration);

                    if (tax_amt != null && !tax_amt.trim().isEmpty())
                        pojo.setTax_amt(tax_amt);
                    else
                        pojo.setTax_amt("0");
                    // for preference
                    List<PreModel> list1 = dbpref.getPref(did, platform);
                    if (list1 != null && !list1.isEmpty()) {
                        pojo.setPreflag("true");
                        pojo.setPre(list1);
                        pojo.setModifier_cat(dbmodifier.getModifierByDish(did));
                    } else
                        pojo.setPreflag("false");
                    pojo.setCombo_flag("false");
                    pojo.setPackage_flag("false");
                    List<ComboModel> list2 = dbcombo.getcombo(did);
                    if (list2 != null && !list2.isEmpty()) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(list2);
                    }
                    // check package
                    if (pojo.getItem_type() != null && pojo.getItem_type().equals("package")) {
                        List<ComboModel> list3 = dbcombo.getcombo(did);
                        if (list3 != null && !list3.isEmpty()) {
                            pojo.setPackage_flag("true");
                            pojo.setPackage_item(list3);
                        }
                    }
                    String tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX));
                    if (priceTag.equals(ItemHelper.otherPriceTag)) {
                        tax = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTHER_TAX));
                    }

                    if (tax != null && !tax.trim().isEmpty()) {
                        List<TaxData> taxes = new ArrayList<>();
                        JSONArray ja1 = new JSONArray(tax);
                        if (ja1.length() > 0) {
                            taxes.clear();
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject obj = ja1.getJSONObject(i);
                                TaxData data = new TaxData();
                                data.setId(obj.getString("id"));
                                data.setTax_amount(obj.getString("tax_amount"));
                                data.setText(obj.getString("text"));
                                data.setValue(obj.getString("value"));
                                taxes.add(data);
                            }
                        }
                        pojo.setTax_data(taxes);
                    }
                    if (pojo != null && pojo.getOffers() != null && !pojo.getOffers().isEmpty()) {
                        JSONObject object = new JSONObject(pojo.getOffers());
                        if (object.has("discount_type") && object.getString("discount_type").equals("bogo"))
                            pojo.setOffers("");
                    }
                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);

                    list.add(pojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (JSONException | SQLiteException e) {
        }
        db.close();
        return list;
    }

    /**
     * Overwrites the stored stock text for every row with this dishid. Nothing changes when no row
     * matches, and failures are ignored.
     */
    public void updateStock(String dishid, String stock) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CURRENT_STOCK, stock);
            db.update(TBL_DISH, values, KEY_DISHID + "=?", new String[]{String.valueOf(dishid)});

        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Light read of an item for stock and unit handling: ids, names, stock, codes, units, type,
     * batch discount, combo list, minimum amount and discountable flag. It has no prices, taxes or
     * offers. Returns null when no row matches.
     */
    public DishPojo getItemById(String dishid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_DISHID + " =?";
        DishPojo result = null;
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(dishid)});
            if (cursor.moveToFirst()) {
                do {
                    DishPojo pojo = new DishPojo();
                    String did = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISHID));
                    String cuisineid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSINEID));
                    pojo.setDishid(did);
                    pojo.setCusineid(cuisineid);
                    pojo.setDishname(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DNAME)));
                    String second_dname = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SECOND_DNAME));
                    pojo.setSecond_dish_name(second_dname);

                    pojo.setComposite_item_track_stock(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRACK_STOCK)));
                    pojo.setIn_stock(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_CURRENT_STOCK)));

                    pojo.setBarcode_no(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_BAR_CODE)));
                    pojo.setBatch_no(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_BATCH)));
                    pojo.setProdct_no(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PRODUCT)));

                    pojo.setSold_by(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_SOLDBY)));

                    // The item type is passed through as stored, so it may be null here, unlike in
                    // the full readers, which turn NULL into "".
                    pojo.setItem_type(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_TYPE)));

                    pojo.setPurchased_unit_name(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PURCHASE_UNIT)));

                    pojo.setUsed_unit_name(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USED_UNIT)));

                    pojo.setPurchased_unit_id(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_PURCHASE_UNITID)));

                    pojo.setUsed_unit_id(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USED_UNITID)));

                    pojo.setBatch_wise_discount(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_BATCH_DISC)));
                    pojo.setCombo_flag("false");
                    // check for combo
                    DBCombo combo = new DBCombo(context);
                    // DBCombo is built from the context field, and a new instance is created for
                    // each row.
                    List<ComboModel> clm = combo.getcombo(did);
                    if (clm != null && clm.size() > 0) {
                        pojo.setCombo_flag("true");
                        pojo.setCombo_item(clm);
                    }

                    String minAmt = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIN_AMT));
                    String allowDisc = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOW_DISC));
                    if (minAmt != null)
                        pojo.setMinimum_sale_amt(minAmt);
                    if (allowDisc != null)
                        pojo.setDiscountable_item(allowDisc);
                    // only a fully read row replaces the result
                    result = pojo;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return result;
    }

    //    bogo offer of an item in the pos cart
    public JSONObject bogoOffersByItem(DishOrderPojo item) {
        // Checks whether a cart item's own bogo offer has reached its paid quantity in the current
        // cart. It reads the item's row, confirms the offer JSON has discount_type bogo and that
        // the item is in AppConst.selidlist, then sums quantities over AppConst.dishorederlist. It
        // returns the offer object with the cart totals added, or null when there is no such
        // offer, the item is not selected, or the quantity is too low.
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject object = null;

        // The LIKE '%bogo%' test only narrows the rows; the discount_type check on the parsed JSON
        // below decides.
        String query = "SELECT  * FROM " + TBL_DISH + " where " + KEY_OFFER + " like '%bogo%' and " + KEY_DISHID + "=?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(item.getDishid())});
            if (cursor.moveToFirst()) {
                do {
                    // A JSONException on one row is swallowed and the loop moves to the next row.
                    // A non-numeric paid_item_min_qty, dish id or cart quantity raises
                    // NumberFormatException, which neither catch handles, so it leaves the method.
                    try {
                        String offers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OFFER));

                        String paidItemId = item.getDishid();

                        JSONObject bogoOffers = new JSONObject(offers);
                        if (bogoOffers.has("discount_type") && bogoOffers.getString("discount_type").equals("bogo")) {
                            // paid_item_min_qty is the threshold that the summed cart quantity
                            // must reach.
                            int cartItemMinQty = Integer.parseInt(bogoOffers.getString("paid_item_min_qty"));
                            String upPaidItemId = bogoOffers.getString("paid_item_id");

                            // paid_item_id is a comma list of dish ids. The parts are not trimmed,
                            // so "5, 7" yields " 7", and a cart row with id 7 would not count.
                            String[] upPaidItemIdArr = upPaidItemId.split(",");
                            List<String> upPaidItemIdList = new ArrayList<>(Arrays.asList(upPaidItemIdArr));

                            // check if item id is present in selected item id list or not
                            if (AppConst.selidlist.contains(Integer.parseInt(paidItemId))) {

                                // Reached only when the item's id, parsed as an Integer, is in
                                // AppConst.selidlist.
                                int totalItemQty = 0;
                                List<Integer> cartItemPos = new ArrayList<>();

                                // get positions of the paid items in the cart
                                int index = 0;
                                // index counts every cart row, including skipped ones, so the
                                // recorded positions are indexes into AppConst.dishorederlist.
                                for (DishOrderPojo dishPojo : AppConst.dishorederlist) {

                                    boolean isBogoApplied;

                                    // A row counts only while its bogo id is null.
                                    if (dishPojo.getBogoId() == null)
                                        isBogoApplied = true;
                                    else
                                        isBogoApplied = false;


                                    // check paid item present in cart then get total quantity of paid item
                                    if (upPaidItemIdList.contains(dishPojo.getDishid()) && dishPojo.isIsnew() && isBogoApplied) {
                                        // A row is summed when its dish id is one of the paid ids,
                                        // isIsnew is true and no bogo id is set. Example: min qty
                                        // 2, paid ids "5,7", cart rows [5 qty 1 new, 9 qty 3, 7
                                        // qty 1 new] give a total of 2 at positions 0 and 2.
                                        int itemQty = Integer.parseInt(dishPojo.getQty());
                                        totalItemQty += itemQty;
                                        cartItemPos.add(index);
                                    }
                                    index++;
                                }

                                // check if quantity reaches min qty or not
                                if (totalItemQty >= cartItemMinQty) {
                                    // The offer object is extended in place: paid_item_id becomes
                                    // this item's id, cart_paid_item_qty the total, and
                                    // cart_paid_item_pos the positions joined as "0,2". origin
                                    // keeps the unmodified offer text, so the full paid id list
                                    // stays available after paid_item_id is overwritten.
                                    bogoOffers.put("paid_item_id", paidItemId);
                                    bogoOffers.put("cart_paid_item_qty", totalItemQty);
                                    bogoOffers.put("cart_paid_item_pos", TextUtils.join(",", cartItemPos));
                                    bogoOffers.put("origin", offers);
                                    // If several rows exist for the id, the last one that meets
                                    // the threshold wins.
                                    object = bogoOffers;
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
        return object;
    }

    /**
     * Deletes every row of the dish table; the table itself stays, and failures are ignored.
     */
    public void deleteallcuisine() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_DISH, null, null);

        } catch (SQLiteException e) {
        }
        db.close();
    }
}
