/*
 * Keeps discount and offer records in the tbldiscount table of the shared Dbrestaurant database
 * and reads them back, filtered by offer type. addDiscount normalises the offer type on the way
 * in: it stores bill_amt_wise and a missing type as 'Bill Amount', which is the value the
 * bill-amount queries select on. Every method opens its own writable connection and closes it
 * before returning. SQLiteExceptions are swallowed, so a failed read gives an empty list or false.
 * discountList also uses DBTimeGroup, through the stored Context, to drop offers whose time group
 * excludes the current day or moment.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.TimeGroupPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBDiscount extends SQLiteOpenHelper {
    /**
     * These column names are shared by the table definition and by every cursor read. All columns
     * except id are TEXT, so numeric values are cast in SQL before they are compared.
     */
    public static final String TBL_DISCOUNT = "tbldiscount";
    public static final String KEY_ID = "id";
    public static final String KEY_DID = "dis_id";
    public static final String KEY_TEXT = "dis_name";
    public static final String KEY_PER = "dis_per";
    public static final String KEY_VALUE = "dis_val";
    public static final String KEY_DTYPE = "dis_type";
    public static final String KEY_BILLAMT = "bill_amount";
    public static final String KEY_ITEMID = "item_id";
    /**
     * Holds the offer type that the queries filter on: 'Bill Amount', 'ckka_offer',
     * 'loyalty_points_wise', 'bingage_offer', or any other type that addDiscount passes through
     * unchanged.
     */
    public static final String KEY_OTYPE = "offer_type";

    public static final String KEY_MAXAMT = "max_amount";
    public static final String KEY_MINLOYALTYBAL = "min_loyalty_bal";
    /**
     * Holds the time group id as text. Only discountList reads it, and no method copies it back
     * into a DiscountPojo.
     */
    public static final String KEY_TIMING = "timing";


    /**
     * id is an INTEGER PRIMARY KEY that addDiscount never sets, so SQLite assigns it. The
     * discount's own identifier goes into dis_id.
     */
    public static final String CREATE_DIS = "CREATE TABLE IF NOT EXISTS "
            + TBL_DISCOUNT + "(" + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_DID + " TEXT, " + KEY_TEXT + " TEXT, " + KEY_VALUE
            + " TEXT, " + KEY_PER + " TEXT,"+KEY_MAXAMT +" TEXT,"+KEY_MINLOYALTYBAL+" TEXT,"+KEY_TIMING+" TEXT,"
            +KEY_DTYPE + " TEXT,"+KEY_OTYPE+" TEXT," + KEY_ITEMID + " TEXT," + KEY_BILLAMT
            + " TEXT)";
    String TAG = "DBDiscount";
    /**
     * Kept for discountList, which builds a DBTimeGroup from it. It is assigned only after the
     * table has been created in the constructor.
     */
    Context context;

    /**
     * Creates the table with IF NOT EXISTS on every construction. onCreate and onUpgrade do
     * nothing here, and other helpers open the same database file at the same version, so onCreate
     * may already have run without this table.
     */
    public DBDiscount(Context context) {
        super(context, "Dbrestaurant", null, 50);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_DIS);
        db.close();
        this.context = context;
    }

    /**
     * Does nothing; the constructor creates the table.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Inserts one row without looking for an existing dis_id. Adding the same discount twice
     * stores two rows, and every query then returns both.
     */
    public void addDiscount(DiscountPojo discountPojo) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put(KEY_DID, discountPojo.getId());

            values.put(KEY_TEXT, discountPojo.getName());

            values.put(KEY_PER, discountPojo.getDiscount_percentage());

            values.put(KEY_VALUE, discountPojo.getDiscount_amt());

            values.put(KEY_DTYPE, discountPojo.getDiscount_type());
            values.put(KEY_BILLAMT, discountPojo.getBill_amt());
            values.put(KEY_ITEMID, discountPojo.getItem_id());
            // A null or empty type, and the type bill_amt_wise, are both stored as 'Bill Amount',
            // the value matched by discountList and discountListDinIn. Any other type is stored
            // unchanged, e.g. 'ckka_offer', which getCkka finds.
            if(discountPojo.getType()!=null&&!discountPojo.getType().isEmpty())
            {
                if(discountPojo.getType().equals("bill_amt_wise"))
                {
                    values.put(KEY_OTYPE, "Bill Amount");
                }
                else
                {
                    values.put(KEY_OTYPE, discountPojo.getType());
                }

            }
            else
            {
                values.put(KEY_OTYPE, "Bill Amount");
            }

           // Null optional fields are left out of the values, so those columns stay NULL. A NULL
           // min_loyalty_bal never satisfies the comparison in getLoyaltyOffers.
           if(discountPojo.getMax_amt_discount()!=null)
            values.put(KEY_MAXAMT,discountPojo.getMax_amt_discount());

           if (discountPojo.getMinimum_loyalty_balance()!=null)
            values.put(KEY_MINLOYALTYBAL,discountPojo.getMinimum_loyalty_balance());
            if (discountPojo.getTiming_group_id()!=null)
            values.put(KEY_TIMING,discountPojo.getTiming_group_id());


            db.insert(TBL_DISCOUNT, null, values);

        } catch (SQLiteException e) {
        }
        db.close();
    }

    /**
     * Returns the 'Bill Amount' offers whose threshold is at most amount and whose time group, if
     * any, is active now. With amount 500, rows with bill_amount '300' or '500' qualify and '600'
     * does not. A row whose bill_amount is NULL is never returned, because the comparison yields
     * NULL.
     */
    public List<DiscountPojo> discountList(double amount) {

        SQLiteDatabase db = this.getWritableDatabase();

        List<DiscountPojo> beanList = new ArrayList<>();
        // amount is concatenated as a double literal such as 500.0. The cast makes the comparison
        // numeric: as plain text, '1000' would sort below '500'.
        String selectQuery = "SELECT  * FROM " + TBL_DISCOUNT + " where cast("
                + KEY_BILLAMT + " as float) <=" + amount+" and "+KEY_OTYPE+"=="+"'Bill Amount'";
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // A day's position in this list is the day number compared against the time
                // group's occurrence days: Sunday is 0 and Saturday is 6.
                List<String> days = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");

                DateTimeFormat dateTimeFormat = new DateTimeFormat();
                do {

                    // A row with no time group skips the checks below and is added to the list. So
                    // is a row whose group id finds no TimeGroupPojo.
                    String timing_group_id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIMING));
                    if(timing_group_id!=null&&!timing_group_id.isEmpty())
                    {
                        DBTimeGroup dbTimeGroup = new DBTimeGroup(context);
                        // Integer.parseInt throws NumberFormatException on a non-numeric id. The
                        // handler below catches only SQLiteException, so that error reaches the
                        // caller.
                        TimeGroupPojo timeGroupPojo = dbTimeGroup.getTmGroup(Integer.parseInt(timing_group_id));
                        if (timeGroupPojo != null) {
                            Date currentTime = new Date();
                            boolean include_today = false;
                            // occurrence_all_day is compared as the text 'true'; any other value
                            // falls back to the day list.
                            if(timeGroupPojo.getOccurrence_all_day().equals("true"))
                                include_today=true;
                            else {
                                // occurrence_days is a comma-separated list of day numbers. On a
                                // Tuesday day_no is '2', so '1,2,5' includes today and '0,6' does
                                // not. A day name not found in days gives '-1', which matches
                                // nothing.
                                List<String> week_nos = Arrays.asList(timeGroupPojo.getOccurrence_days().split(","));
                                String day_no = days.indexOf(dateTimeFormat.eeee.format(currentTime)) + "";
                                if (week_nos.contains(day_no)) {
                                    include_today = true;
                                }
                            }
                            // Each time is split on colons and needs hour, minute and second
                            // parts; '09:30:00' sets 9, 30 and 0.
                            String[] from_time = timeGroupPojo.getStart_time().split(":");
                            String[] to_time = timeGroupPojo.getEnd_time().split(":");
                            // Both bounds are set to today's date at the group's clock time. A
                            // window whose end is earlier than its start runs past midnight, so
                            // one bound is then moved by a day.
                            Calendar start_time = Calendar.getInstance();
                            Calendar end_time = Calendar.getInstance();
                            start_time.setTime(currentTime);
                            end_time.setTime(currentTime);
                            start_time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from_time[0]));
                            end_time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(to_time[0]));
                            start_time.set(Calendar.MINUTE, Integer.parseInt(from_time[1]));
                            end_time.set(Calendar.MINUTE, Integer.parseInt(to_time[1]));
                            start_time.set(Calendar.SECOND, Integer.parseInt(from_time[2]));
                            end_time.set(Calendar.SECOND, Integer.parseInt(to_time[2]));
                            // Example with 22:00:00 to 02:00:00. At 01:00, now is before today's
                            // 02:00, so start becomes yesterday 22:00. At 23:00, now is past
                            // 02:00, so end becomes tomorrow 02:00. Either way the window covers
                            // the current night.
                            if (end_time.before(start_time)) {
                                if (currentTime.before(end_time.getTime()))
                                    start_time.add(Calendar.DAY_OF_MONTH, -1);
                                else
                                    end_time.add(Calendar.DAY_OF_MONTH, 1);
                            }

                            // skip discounts outside their time group's day and time window
                            if (!include_today || !(currentTime.after(start_time.getTime()) && currentTime.before(end_time.getTime()))) {
                                // after and before are strict, so a row is also skipped at the
                                // exact start or end instant. In a do-while, continue jumps to the
                                // moveToNext condition, so a skipped row still advances the
                                // cursor.
                                continue;
                            }

                        }

                    }
                    // Every list method reads the same columns; the table id and timing are not
                    // copied into the result.
                    DiscountPojo contact = new DiscountPojo();
                    contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DID)));

                    contact.setDiscount_amt(cursor
                            .getString(cursor.getColumnIndexOrThrow(KEY_VALUE)));
                    contact.setBill_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BILLAMT)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)));
                    contact.setDiscount_percentage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER)));
                    contact.setDiscount_type(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DTYPE)));
                    contact.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMID)));
                   contact.setMax_amt_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAXAMT)));
                   contact.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTYPE)));
                    contact.setMinimum_loyalty_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MINLOYALTYBAL)));
                    beanList.add(contact);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return beanList;


    }

    /**
     * Returns every row whose offer type is 'ckka_offer', with no amount or time filter.
     */
    public List<DiscountPojo> getCkka() {

        SQLiteDatabase db = this.getWritableDatabase();

        List<DiscountPojo> beanList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_DISCOUNT + " where "
                 +KEY_OTYPE+"=="+"'ckka_offer'";
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    DiscountPojo contact = new DiscountPojo();
                    contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DID)));

                    contact.setDiscount_amt(cursor
                            .getString(cursor.getColumnIndexOrThrow(KEY_VALUE)));
                    contact.setBill_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BILLAMT)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)));
                    contact.setDiscount_percentage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER)));
                    contact.setDiscount_type(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DTYPE)));
                    contact.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMID)));
                    contact.setMax_amt_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAXAMT)));
                    contact.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTYPE)));
                    contact.setMinimum_loyalty_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MINLOYALTYBAL)));
                    beanList.add(contact);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return beanList;


    }
    /**
     * Uses the same row mapping as getCkka for any offer type. The type is passed as a bound
     * argument, so it needs no quoting. String.valueOf turns a null type into the text 'null',
     * which matches only rows stored with that text.
     */
    public List<DiscountPojo> getDiscountByType(String type) {

        SQLiteDatabase db = this.getWritableDatabase();

        List<DiscountPojo> beanList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_DISCOUNT + " where "
                +KEY_OTYPE+"==?";
        try {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    DiscountPojo contact = new DiscountPojo();
                    contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DID)));

                    contact.setDiscount_amt(cursor
                            .getString(cursor.getColumnIndexOrThrow(KEY_VALUE)));
                    contact.setBill_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BILLAMT)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)));
                    contact.setDiscount_percentage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER)));
                    contact.setDiscount_type(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DTYPE)));
                    contact.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMID)));
                    contact.setMax_amt_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAXAMT)));
                    contact.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTYPE)));
                    contact.setMinimum_loyalty_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MINLOYALTYBAL)));
                    beanList.add(contact);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return beanList;


    }

    /**
     * Lists 'loyalty_points_wise' offers whose min_loyalty_bal is at most the customer's balance.
     * With a balance of '150', thresholds '100' and '150' qualify and '200' does not.
     */
    public List<DiscountPojo> getLoyaltyOffers(String loyalty_balance,boolean is_not_dine_in) {

        SQLiteDatabase db = this.getWritableDatabase();

        List<DiscountPojo> beanList = new ArrayList<>();
        // Double.parseDouble throws on a null or non-numeric balance before any query runs, and
        // this method does not catch it.
        double balance = Double.parseDouble(loyalty_balance);
        String selectQuery = "SELECT  * FROM " + TBL_DISCOUNT + " where cast("
                + KEY_MINLOYALTYBAL + " as float) <=" + balance+" and "
                +KEY_OTYPE+"=="+"'loyalty_points_wise'";
         // When is_not_dine_in is true, offers whose discount type is complementary or free_items
         // are left out. A NULL dis_type is left out as well, since NOT IN on NULL yields NULL.
         if(is_not_dine_in)
             selectQuery+=" and "+KEY_DTYPE+" NOT IN ('complementary','free_items')";
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    DiscountPojo contact = new DiscountPojo();
                    contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DID)));

                    contact.setDiscount_amt(cursor
                            .getString(cursor.getColumnIndexOrThrow(KEY_VALUE)));
                    contact.setBill_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BILLAMT)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)));
                    contact.setDiscount_percentage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER)));
                    contact.setDiscount_type(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DTYPE)));
                    contact.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMID)));
                    contact.setMax_amt_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAXAMT)));
                    contact.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTYPE)));
                    contact.setMinimum_loyalty_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MINLOYALTYBAL)));
                    beanList.add(contact);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return beanList;


    }

    /**
     * Works like discountList but without the time-group check. Its query always excludes the
     * complementary and free_items discount types, together with rows whose dis_type is NULL.
     */
    public List<DiscountPojo> discountListDinIn(double amount) {

        SQLiteDatabase db = this.getWritableDatabase();

        List<DiscountPojo> beanList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_DISCOUNT + " where cast("
                + KEY_BILLAMT + " as float) <=" + amount+" and "+KEY_DTYPE+" NOT IN ('complementary','free_items') and "
                +KEY_OTYPE+"=="+"'Bill Amount'";
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    DiscountPojo contact = new DiscountPojo();
                    contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DID)));

                    contact.setDiscount_amt(cursor
                            .getString(cursor.getColumnIndexOrThrow(KEY_VALUE)));
                    contact.setBill_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BILLAMT)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)));
                    contact.setDiscount_percentage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER)));
                    contact.setDiscount_type(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DTYPE)));
                    contact.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMID)));
                   contact.setMax_amt_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAXAMT)));
                   contact.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTYPE)));
                    contact.setMinimum_loyalty_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MINLOYALTYBAL)));
                    beanList.add(contact);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return beanList;


    }

    /**
     * Returns true when at least one 'bingage_offer' row exists. A SQLiteException gives false.
     */
    public boolean isBingageExist() {

        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT  * FROM " + TBL_DISCOUNT + " where "+KEY_OTYPE+"=="+"'bingage_offer'";

        try {
            Cursor cursor = db.rawQuery(countQuery, null);
            // Only whether the count is zero matters; the row contents are not read.
            final int a = cursor.getCount();
            cursor.close();
            db.close();
            return a != 0;
        } catch (SQLiteException e) {
            db.close();

        }
        return false;
    }
    /**
     * Returns all 'bingage_offer' rows, the same set whose existence isBingageExist reports.
     */
    public List<DiscountPojo> getBingage() {

        SQLiteDatabase db = this.getWritableDatabase();

        List<DiscountPojo> beanList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TBL_DISCOUNT + " where "
               +KEY_OTYPE+"=="+"'bingage_offer'";
        try {

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    DiscountPojo contact = new DiscountPojo();
                    contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DID)));

                    contact.setDiscount_amt(cursor
                            .getString(cursor.getColumnIndexOrThrow(KEY_VALUE)));
                    contact.setBill_amt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BILLAMT)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)));
                    contact.setDiscount_percentage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PER)));
                    contact.setDiscount_type(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DTYPE)));
                    contact.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMID)));
                    contact.setMax_amt_discount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAXAMT)));
                    contact.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OTYPE)));
                    contact.setMinimum_loyalty_balance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MINLOYALTYBAL)));
                    beanList.add(contact);

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLiteException e) {
        }
        db.close();
        return beanList;


    }
    /**
     * A null where clause deletes every row; the table itself stays.
     */
    public void deleteall() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TBL_DISCOUNT, null, null);
        } catch (SQLiteException e) {
        }
        db.close();
    }

}
