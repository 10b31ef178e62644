/*
 * Turns one order, or for the balance summary one shift, held as a JSONObject into readable text
 * and sends it on: to a receipt printer chosen by Globals.deviceType, to WhatsApp through an
 * api.whatsapp.com link, or to the system share sheet. The constructor stores the JSON and a
 * PrintFormat set to the stored bill width, and every builder reads both, laying text into columns
 * with PrintFormat's padLine, divider and setFormat helpers. Most lines appear only when their
 * M.getCustomPrint flag is on, so the same JSON prints differently per outlet setting. sendSMS
 * stands apart: it copies an order model into a request object and posts it to the server with
 * send_sms set.
 */
package com.brileno.royalpos.print;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivanor.wisepad.sdk.Print;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.print.mswipeutil.MswipeNeoPrintReceipt;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.utils.BitmapUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.socsi.smartposapi.printer.Align;
import com.socsi.smartposapi.printer.FontLattice;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * jsonObject is assigned only in the constructor, so every build and share method of an instance
 * works on the one payload it was created with.
 */
public class OtherPrintReceipt {
    String TAG = "OtherPrintReceipt";
    Context context;
    /**
     * Shared formatter for every text builder below; its paper size is set once in the constructor
     * from the stored bill width, and the static PrintFormat.setSize is compared against smallsize
     * throughout to pick one- or two-line layouts.
     */
    PrintFormat pf;
    /**
     * The order or shift payload read by every method; the constructor keeps the reference the
     * caller passed in, so values read here are whatever the caller's object holds at call time.
     */
    JSONObject jsonObject;
    /**
     * Supplies the ymdhms pattern used to parse incoming times and the dmyhms and hmaedmy patterns
     * used to print them.
     */
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Used only to pull the rounding amount out of the rounding_json string in the receipt and
     * full-bill builders.
     */
    RoundHelper roundHelper;
    /**
     * The bound Mswipe Neo device service, which prints device type 8; set by the caller.
     */
    public MSWisepadDeviceController mMSWisepadDeviceController = null;

    /**
     * The PrintFormat is created and given the stored bill width before anything else uses it, so
     * every padLine call made later by this instance works with that width.
     */
    public OtherPrintReceipt(Context context, JSONObject jsonObject) {
        this.context = context;
        pf = new PrintFormat(context);
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        roundHelper = new RoundHelper(context);
        this.jsonObject = jsonObject;
        // Writes the whole payload, including any customer name, phone and address it carries, to
        // the debug log.
        Log.d(TAG, "json:" + jsonObject);
    }

    /**
     * Builds the receipt text from jsonObject and sends it to the printer chosen by
     * Globals.deviceType. Returns false when an exception is thrown, or when a Sunmi drawer, cut
     * or display call fails.
     */
    public boolean createOtherReceiptData() {
        // Collects all receipt text; bitmaps for device types of 5 and above are sent directly to
        // AidlUtil instead of being embedded here.
        StringBuilder data = new StringBuilder();
        // The $…$ markup tokens are written only for deviceType below 5; types of 5 and above,
        // including 11 which also goes to a print activity, receive the same content without these
        // tokens, and the same test guards every tag further down.
        if (Globals.deviceType < 5)
            data.append("$codepage3$$al_center$");
        //app default printer, sunmi device type=5
        try {
            JSONArray items;
            // cust_taxno starts empty and is filled only when the customer tax number is printed,
            // yet it later feeds the KSA QR text and the advanced-print JSON; discount starts as
            // "0" so the amount sum below still parses when the payload has no discount.
            String cust_name, order_comment, cust_taxno = "", order_by, order_no, discount = "0", display_token;
            double total_saving = 0;
            String pack_charge = "";
            String disc_per = "";
            // roundingAmt stays null unless rounding_json yields a non-zero value, and null
            // suppresses the cash-rounding line further down.
            String roundingAmt = null;
            String payby_text = "", billtime, order_status = "";
            String txn_id = null;
            /*json object*/


            billtime = jsonObject.getString("order_time");
            cust_name = jsonObject.getString("cust_name");
            if (jsonObject.has("order_comment"))
                order_comment = jsonObject.getString("order_comment");
            else
                order_comment = "";

            order_no = jsonObject.getString("order_no");
            display_token = jsonObject.getString("token");
            if (display_token == null) {
                String[] sorderNo = order_no.split("-");
                display_token = sorderNo[1];
            }
            // total_amt is kept as is_split and printed unformatted as the subtotal for non-Euro
            // brands, while grand_total, held as total_item_amt, is the figure printed as the
            // total, placed in the QR text and shown on the Sunmi display.
            String is_split = jsonObject.getString("total_amt");
            String total_item_amt = jsonObject.getString("grand_total");

            if (jsonObject.has("pay_mode_text")) {
                payby_text = jsonObject.getString("pay_mode_text");
            }

            String type = null;
            // type stays null when pay_mode is absent, which skips the part-payment section; the
            // value "-2" is what selects that section.
            if (jsonObject.has("pay_mode"))
                type = jsonObject.getString("pay_mode");


            // cash and return_cash are shown as cash tendered and change only when the change
            // parses to more than zero and the change flag is on.
            String amtpaid = jsonObject.getString("cash");
            String voidamt = jsonObject.getString("return_cash");

            JSONArray jtax = null;
            if (jsonObject.has("taxes")) {
                jtax = jsonObject.getJSONArray("taxes");
            }
            items = jsonObject.getJSONArray("order");

            String part_payment_amt = null;
            if (jsonObject.has("pack_charge"))
                pack_charge = jsonObject.getString("pack_charge");


            if (jsonObject.has("part_payment_amt"))
                part_payment_amt = jsonObject.getString("part_payment_amt");

            if (jsonObject.has("order_status")) {
                order_status = jsonObject.getString("order_status");
            }


            JSONObject jobj2 = jsonObject;
            // extractRoundJSON returns the rounding amount as a string; a value that parses to
            // zero becomes null so no rounding line prints, and a non-numeric value makes
            // parseDouble throw, which ends the method with false.
            if (jobj2.has("rounding_json")) {
                roundingAmt = jobj2.getString("rounding_json");
                roundingAmt = roundHelper.extractRoundJSON(roundingAmt);
                if (roundingAmt != null) {
                    if (Double.parseDouble(roundingAmt) == 0)
                        roundingAmt = null;
                }
            }
            /* redeem points */
            String redeem_points = null;
            if (jsonObject.has("redeem_points"))
                redeem_points = jsonObject.getString("redeem_points");


            // Logo and footer images come from fixed file names in AppConst.folder_dir and are
            // decoded only when the file exists and its print flag is on; decodeFile yields null
            // for an unreadable file, which simply leaves that image out.
            File f1 = new File(AppConst.folder_dir + "logo.png");
            File f2 = new File(AppConst.folder_dir + "footerimg.png");
            Bitmap bitmap = null, footerbitmap = null;
            if (f1.exists() && M.getCustomPrint(M.key_logo, context)) {
                bitmap = BitmapFactory.decodeFile(f1.getAbsolutePath());
            }
            if (f2.exists() && M.getCustomPrint(M.key_footer_img, context)) {
                footerbitmap = BitmapFactory.decodeFile(f2.getAbsolutePath());
            }
            /*BRAND NAME*/
            boolean brand_name = M.getCustomPrint(M.key_brandName, context);
            // For types below 5 the brand name is wrapped in size and alignment tags, with a bold
            // variant on small paper; the logo bitmap is not used on this branch at all.
            if (Globals.deviceType < 5) {
                data.append("$codepage3$");

                data.append("$al_center$");
                if (brand_name) {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        data.append("$bigh$ $al_center$");
                        data.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n");
                    } else {
                        data.append("$bold$$bigl$ $al_center$");
                        data.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n");
                    }
                }
            } else {
                // For every type of 5 or above the logo goes straight to AidlUtil here, before any
                // receipt text, which for type 5 is sent only at the very end of the method.
                if (bitmap != null) {
                    AidlUtil.getInstance().printBitmap(bitmap);
                }
                if (brand_name)
                    data.append(pf.padLine2(M.getBrandName(context), "") + "\n");


            }

            // Outlet name, address and phone each print only under their own flag; the address
            // goes through padLine4 while the one-line fields use padLine2 with an empty right
            // column.
            if (M.getCustomPrint(M.key_location, context))
                data.append(pf.padLine2(M.getRestName(context), "") + "\n");
            if (M.getCustomPrint(M.key_outlet_address, context))
                data.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            if (M.getCustomPrint(M.key_outlet_phone, context))
                data.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");

            // The outlet tax number needs both its flag and a non-blank stored value; M.getGST is
            // called again for each check and for the print.
            if (M.getCustomPrint(M.key_outlet_tax_no, context))
                if (M.getGST(context) != null && !M.getGST(context).trim().isEmpty()) {


                    data.append(pf.padLine4(M.getGST(context)) + "\n");
                }

            {

                data.append(pf.divider() + "\n");


            }
            /*order date*/



            if (billtime != null && !billtime.isEmpty()) {

                if (M.getBrandId(context).equals("brand513")) {
                    billtime = "DT: " + dateTimeFormat.dmyhms.format(dateTimeFormat.convertStringToDate(billtime, dateTimeFormat.ymdhms));
                } else {
                    billtime = dateTimeFormat.dmyhms.format(dateTimeFormat.convertStringToDate(billtime, dateTimeFormat.ymdhms));
                }
            }


            /*order details*/

            if (!M.getCustomPrint(M.key_order_by, context)) {
                data.append(pf.padLine2(billtime, "") + "\n");
            } else {
                if (M.getView(context).equalsIgnoreCase(RoleHelper.billcounter))
                    order_by = context.getString(R.string.txt_cashier) + " : " + M.getWaitername(context);
                else
                    order_by = context.getString(R.string.txt_salesman) + " : " + M.getWaitername(context);
                if (PrintFormat.setSize != PrintFormat.smallsize)
                    data.append(pf.padLine2(order_by, billtime) + "\n");
                else {
                    data.append(pf.padLine2(order_by, "") + "\n");
                    data.append(pf.padLine2(billtime, "") + "\n");
                }
            }

            // The payment line needs the payment-type flag and a non-blank pay_mode_text; a part
            // payment later overwrites payby_text but that happens after this line is written.
            if (M.getCustomPrint(M.key_payment_type, context))
                if (payby_text != null && !payby_text.trim().isEmpty())
                    data.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payby_text, "") + "\n");

            // A non-blank display_token from the payload wins when M.isAllowDT is on; if that flag
            // is on and the key exists but is blank, no token line prints at all because the
            // else-if fallback is not reached. The fallback prints the token field only under the
            // key_token flag, and either branch closes with a divider.
            if (M.isAllowDT(context) && jsonObject.has("display_token")) {
                String display_token1 = jsonObject.getString("display_token");
                if (display_token1 != null && !display_token1.trim().isEmpty()) {
                    if (Globals.deviceType < 5) {
                        data.append("$bigw$ $al_center$");
                        data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + display_token1, "") + " $big$\n");
                    } else {
                        data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + display_token1, "") + "\n");
                    }
                    data.append(pf.divider() + "\n");
                }
            } else if (M.getCustomPrint(M.key_token, context)) {
                if (Globals.deviceType < 5) {
                    data.append("$bigw$ $al_center$");
                    data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + display_token, "") + " $big$\n");
                } else {
                    data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + display_token, "") + "\n");
                }
                data.append(pf.divider() + "\n");
            }
            // The invoice number line is appended as plain text, without padLine padding.
            if (M.getCustomPrint(M.key_invoice_no, context)) {
                data.append(context.getString(R.string.invoice_no) + " # " + order_no + "\n");
            }




            // The duplicate banner needs the key, the duplicate print flag and a true value; a
            // non-boolean value makes getBoolean throw and the receipt returns false.
            if (jsonObject.has("isDuplicate")) {
                if (M.getCustomPrint(M.key_print_duplicate, context))
                    if (jsonObject.getBoolean("isDuplicate")) {
                        data.append(pf.padLine4(context.getString(R.string.duplicate)) + "\n");
                    }
            }
            data.append(pf.divider() + "\n");

            // Customer address and phone are nested inside the name check, so they print only with
            // a non-empty customer name, and one divider closes the whole customer block.
            if (M.getCustomPrint(M.key_cust_name, context))
                if (cust_name != null && !cust_name.isEmpty()) { // customer name
                    data.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " " + cust_name, "") + "\n");
                    if (M.getCustomPrint(M.key_cust_address, context))
                        if (jsonObject.has("cust_address"))
                            if (!jsonObject.getString("cust_address").isEmpty())
                                data.append(pf.padLine2(jsonObject.getString("cust_address"), "") + "\n");
                    if (M.getCustomPrint(M.key_cust_phone, context))
                        if (jsonObject.has("cust_phone"))
                            if (!jsonObject.getString("cust_phone").isEmpty())
                                data.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " " + jsonObject.getString("cust_phone"), "") + "\n");

                    data.append(pf.divider() + "\n");
                }
            // The order note prints only when non-blank and is followed by its own divider.
            if (M.getCustomPrint(M.key_order_note, context))
                if (order_comment != null && !order_comment.trim().isEmpty()) { // Order comment
                    data.append(pf.padLine2(order_comment, "") + "\n");
                    data.append(pf.divider() + "\n");
                }


            // Only here is cust_taxno assigned, so with the customer tax flag off the KSA QR and
            // the advanced-print JSON get an empty tax number even when the payload has one.
            if (M.getCustomPrint(M.key_cust_taxno, context))
                if (jsonObject.has("tax_no")) { // customer tax no
                    if (!jsonObject.getString("tax_no").isEmpty()) {
                        cust_taxno = jsonObject.getString("tax_no");
                        data.append(pf.padLine2(jsonObject.getString("tax_no"), "") + "\n");
                        data.append(pf.divider() + "\n");
                    }
                }

            /*customer data*/
            if (jsonObject.has("cust_data")) {
                if (!jsonObject.getString("cust_data").toString().equals("")) {
                    JSONObject custdata = new JSONObject(jsonObject.getString("cust_data"));
                    if (M.getCustomPrint(M.key_cust_cardno, context))
                        if (custdata.has("card_no")) { // customer card no
                            data.append(pf.padLine2(custdata.getString("card_no"), "") + "\n");
                            data.append(pf.divider() + "\n");
                        }
                }
            }
            /*customer data end*/
            if (M.getCustomPrint(M.key_transid, context))
                if (jsonObject != null && jsonObject.has("txn_id")) {
                    txn_id = jsonObject.getString("txn_id");
                    if (txn_id != null && !txn_id.isEmpty()) {
                        data.append(pf.padLine2(txn_id, "") + "\n");
                        data.append(pf.divider() + "\n");
                    }
                }


            // These four labels form the header row, and padLine1 lays every item row into the
            // same four columns: name, quantity, rate, amount.
            String col1 = context.getString(R.string.item), col2 = context.getString(R.string.txt_qty), col3 = context.getString(R.string.txt_rate), col4 = context.getString(R.string.txt_amount);

            //===item details item name,rate,qty,amount
            data.append(pf.padLine1(col1, col2, col3, col4) + "\n");
            data.append(pf.divider() + "\n");

            // Both counters grow only for items that pass the status filter, so skipped items
            // count neither as items nor toward quantity.
            long total_qty = 0;
            long total_item = 0;

            for (int i = 0; i <= items.length() - 1; i++) {

                JSONObject items_details = items.getJSONObject(i);

                String item_status = "";
                if (items_details.has("status"))
                    item_status = items_details.getString("status");
                // An item is kept when its status is "4" or either status is null; otherwise a
                // status "3" item is dropped unless the order status is "4". Example: order_status
                // "1" with item status "3" skips the item, the same item on a status "4" order
                // prints, and an item without a status field has status "" and is kept.
                if (item_status != null && item_status.equals("4") || order_status == null || item_status == null) {
                } else {
                    if (order_status.equals("4") || !item_status.equals("3")) {
                    } else {
                        continue; // items with status 3 are skipped unless the order status is 4
                    }
                }

                total_item += 1;
                // Quantity goes through Long.parseLong, so it must be a whole number; a value such
                // as "1.5" throws and the whole receipt returns false. Example: kept items with
                // quantities "2" and "3" give total_qty 5 and total_item 2.
                String qty = items_details.getString("quantity");
                total_qty += Long.parseLong(qty);

                // dishname is required even when dish_name is present to override it.
                String itemname = items_details.getString("dishname");
                if (items_details.has("dish_name"))
                    itemname = items_details.getString("dish_name");

                String itemamt = items_details.getString("price");
                String rate = items_details.getString("priceperdish");
                String hsn_no = "";
                if (items_details.has("hsn_no")) {
                    hsn_no = items_details.getString("hsn_no");
                }

                // Under the price-with-tax flag, price_wt and priceperdish_wt each replace their
                // plain counterpart independently whenever that key exists.
                if (M.isPriceWT(context)) {
                    if (items_details.has("price_wt")) {
                        itemamt = items_details.getString("price_wt");
                    }
                    if (items_details.has("priceperdish_wt"))
                        rate = items_details.getString("priceperdish_wt");
                }

                // A zero rate is rebuilt as amount divided by quantity in double arithmetic.
                // Example: price "90" with quantity "3" gives the rate 30.0, which setFormat then
                // formats for the rate column.
                if (Double.parseDouble(rate) == 0) {
                    Double newrate = Double.parseDouble(itemamt) / Long.parseLong(qty);
                    rate = newrate.toString();
                }

                String per = "";

                // A positive weight is appended to the item name with its short unit, so weight
                // "0.5" with unit_sort_name "kg" turns "Rice" into "Rice 0.5kg"; unit_sort_name is
                // then required. per becomes "/" plus the purchased unit name from DBDishes only
                // when item rates print on small paper, and is cleared in every other case.
                if (items_details.has("weight")) {
                    String weight = items_details.getString("weight");
                    if (weight != null && !weight.trim().isEmpty() && Double.parseDouble(weight) > 0) {
                        per = per + weight + items_details.getString("unit_sort_name");// kg/pieces

                        itemname = itemname + " " + per;
                        if (M.getCustomPrint(M.key_item_rates, context))
                            if (PrintFormat.setSize == PrintFormat.smallsize) {
                                DBDishes dbd = new DBDishes(context);
                                per = "/" + dbd.getDishData(items_details.getString("dishid"), context, null).getPurchased_unit_name();
                            } else
                                per = "";
                        else
                            per = "";
                    }
                }
                // The separate rate line appears only on small paper with item rates enabled,
                // while the rate still fills the third column of the item row on every size.
                // Example: rate 30 and per "/kg" give the rate label, a colon, the formatted 30
                // and "/kg".
                String rate_str = "";
                if (M.getCustomPrint(M.key_item_rates, context))
                    if (PrintFormat.setSize == PrintFormat.smallsize)
                        rate_str = context.getString(R.string.txt_rate) + ":" + pf.setFormat(rate) + per;
                data.append(pf.padLine1(itemname, qty + "", pf.setFormat(rate), pf.setFormat(itemamt + "")) + "\n");
                if (!rate_str.isEmpty())
                    data.append(pf.padLine2(rate_str, "") + "\n");

                String mrp_str = "";
                String saving_str = "";
                double item_saving = 0;
                // Every non-zero saving_amt adds to total_saving whatever the flags, but the
                // per-item saving shows only under key_item_saving, and MRP only when that saving
                // is shown and the MRP flag is on.
                if (items_details.has("saving_amt"))
                    if (items_details.getString("saving_amt") != null && !items_details.getString("saving_amt").isEmpty()) {
                        item_saving = Double.parseDouble(items_details.getString("saving_amt"));
                        if (item_saving != 0) {
                            total_saving = total_saving + item_saving;
                            if (M.getCustomPrint(M.key_item_saving, context)) {
                                saving_str = "SAVING " + pf.setFormat(item_saving + "");
                                if (M.getCustomPrint(M.key_item_mrp, context))
                                    if (items_details.has("mrp")) {
                                        if (items_details.getString("mrp") != null && !items_details.getString("mrp").isEmpty()) {
                                            mrp_str = "MRP." + pf.setFormat(items_details.getString("mrp"));//mrp.
                                        }
                                    }
                            }
                        }
                    }
                // MRP sits on the left and saving on the right; since MRP is set only alongside a
                // saving, this line in practice appears whenever the item saving is printed.
                if (!mrp_str.isEmpty() || !saving_str.isEmpty())
                    data.append(pf.padLine2(mrp_str, saving_str) + "\n");


                // Structured preferences in pre_array take precedence, and the flat prenm string
                // is used only when pre_array is absent; each structured entry prints as quantity
                // X name-amount, with amount_wt replacing amount under the price-with-tax flag.
                if (items_details.has("pre_array")) {
                    JSONArray pre_array = items_details.getJSONArray("pre_array");
                    for (int j = 0; j < pre_array.length(); j++) {
                        JSONObject preferences = pre_array.getJSONObject(j);
                        String pre_qty = preferences.getString("quantity");
                        String amt = preferences.getString("amount");
                        if (M.isPriceWT(context)) {
                            if (preferences.has("amount_wt"))
                                amt = preferences.getString("amount_wt");
                        }
                        data.append(pf.padLine2("    " + pre_qty + " X " + preferences.getString("name") + "-" + pf.setFormat(amt), "   ") + "\n");
                    }
                } else if (items_details.has("prenm")) { //preference name
                    String prefereences = items_details.getString("prenm");
                    if (prefereences != null && !prefereences.isEmpty())
                        data.append(pf.padLine1("    " + prefereences, "", "", "") + "\n");
                }
                // The item's own hsn_no prints below it only under the HSN flag and when
                // non-blank.
                if (M.getCustomPrint(M.key_hsn_no, context))
                    if (hsn_no != null && !hsn_no.trim().isEmpty())
                        data.append(pf.padLine1(context.getString(R.string.txt_hsn) + hsn_no, "", "", "") + "\n");
                /*item tax*/
                List<String> list;
                // Item taxes are formatted as name@percent%-value and joined with tabs onto one
                // line, and only when the item-taxes flag is on; tax_name, tax_per and tax_value
                // are required in each entry.
                if (items_details.has("taxes_data")) {
                    JSONArray jsonArray = items_details.getJSONArray("taxes_data");
                    if (M.getCustomPrint(M.key_item_taxes, context)) {
                        list = new ArrayList<>();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jobjtax = jsonArray.getJSONObject(k);
                            list.add(jobjtax.getString("tax_name") + "@" + jobjtax.getString("tax_per") + "%" + "-" + pf.setFormat(jobjtax.getString("tax_value")));

                        }
                        data.append(pf.padLine2(TextUtils.join("\t", list), "") + "\n");
                    }

                }
                /*item tax end*/

                if (M.getCustomPrint(M.key_item_discount, context))
                    if (items_details.has("discount")) {
                        // The item discount is right-aligned and shown only when it parses above
                        // zero, so a zero or negative value adds no line.
                        String item_disc_amt = items_details.getString("discount");
                        if (item_disc_amt != null && !item_disc_amt.trim().isEmpty() && Double.parseDouble(item_disc_amt) > 0) {
                            data.append(pf.padLine2("    ", context.getString(R.string.txt_discount) + " " +
                                    item_disc_amt) + "\n");
                        }
                    }

                // A comma-separated combo string is split so each part gets its own row, and a
                // string without commas prints as one row; String.split drops trailing empty
                // parts, so "A,B," prints two rows.
                if (items_details.has("combo")) {
                    String combo = items_details.getString("combo");
                    if (combo != null && !combo.isEmpty()) {
                        if (combo.contains(",")) {
                            String comboarray[] = combo.split(",");
                            for (String s : comboarray)
                                data.append(pf.padLine1(s, "", "", "") + "\n");


                        } else
                            data.append(pf.padLine1(combo, "", "", "") + "\n");


                    }
                }
                // The package field is laid out exactly like combo above, one row per
                // comma-separated part.
                if (items_details.has("package")) {
                    String airport = items_details.getString("package");
                    if (airport != null && !airport.isEmpty()) {
                        if (airport.contains(",")) {
                            String comboarray[] = airport.split(",");
                            for (String s : comboarray)
                                data.append(pf.padLine1(s, "", "", "") + "\n");


                        } else
                            data.append(pf.padLine1(airport, "", "", "") + "\n");

                    }
                }
                // The dish comment prints indented by three spaces under the comment flag and only
                // when non-empty.
                if (M.getCustomPrint(M.key_item_comment, context))
                    if (items_details.has("dish_comment")) { //comment
                        String dish_comment = items_details.getString("dish_comment");
                        if (dish_comment != null && !dish_comment.isEmpty()) {

                            data.append(pf.padLine2("   " + dish_comment, "") + "\n");
                        }
                    }


            }

            //==============


            data.append(pf.divider() + "\n");
            /*discount*/
            if (jsonObject.has("discount")) {
                // discount is itself a JSON string holding discount_amount, which is required once
                // the key exists; discount_per is optional.
                JSONObject jdisc = new JSONObject(jsonObject.getString("discount"));// discount
                discount = jdisc.getString("discount_amount"); // disc amt
                if (jdisc.has("discount_per"))
                    disc_per = jdisc.getString("discount_per"); //disc per
                // A present discount percentage is wrapped for display, so "10" becomes "(10%)",
                // and is later appended to the Amount label; without discount_per it stays "".
                if (disc_per != null && !disc_per.isEmpty()) {
                    disc_per = "(" + disc_per + "%)";
                }
            }


            // The amount before discount is grand_total plus the discount amount: grand_total
            // "450" with discount "50" gives 500.0. It becomes the subtotal for Euro brands and
            // the Amount line for the rest.
            double amount_without_discount = Double.parseDouble(total_item_amt) + Double.parseDouble(discount);
            // The item count and total quantity come from the filtered loop above, not from the
            // payload.
            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                data.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + total_item, context.getString(R.string.txt_qty) + ":" + total_qty) + "\n");
                data.append(pf.divider() + "\n");
            }

            if (M.getCustomPrint(M.key_subtotal, context)) {
                // Non-Euro brands print total_amt as received, unformatted; Euro brands print the
                // formatted amount before discount instead.
                if (!AppConst.isEurobrand(context))
                    data.append(pf.padLine2(context.getString(R.string.txt_subtotal), is_split) + "\n");
                else {
                    data.append(pf.padLine2(context.getString(R.string.txt_subtotal), pf.setFormat(amount_without_discount + "")) + "\n");
                }
            }

            /*loyalty redeem*/
            if (M.getCustomPrint(M.key_loyalty_points, context))
                if (redeem_points != null && !redeem_points.trim().isEmpty()) {
                    // redeem_points is a JSON string whose redeem_points, redeem_amount and
                    // points_per_one_currency keys are all required; the conversion line is
                    // wrapped in small-text tags only for types below 5.
                    JSONObject redeem = new JSONObject(redeem_points);
                    data.append(pf.padLine2(context.getString(R.string.redeem_point) + "(" + redeem.getString("redeem_points") + ")", pf.setFormat(redeem.getString("redeem_amount")))
                            + "\n");

                    if (Globals.deviceType < 5) {
                        data.append("$small$" + pf.padLine2("(" + redeem.getString("points_per_one_currency") + " Points=1)", "  ") + "$big$" + "\n");
                    } else {
                        data.append(pf.padLine2("(" + redeem.getString("points_per_one_currency") + " Points=1)", "  ") + "\n");


                    }
                }
            /*tax*/
            double taxtotal = 0;
            // taxtotal is summed only on this non-Euro branch, so for Euro brands it stays 0 when
            // it reaches the KSA QR text and the advanced-print JSON; each tax adds to it even
            // when the tax-list flag hides its line. Example: tax values "5" and "5" give 10.0.
            if (!AppConst.isEurobrand(context))
                if (jtax != null && jtax.length() > 0) {
                    for (int i = 0; i < jtax.length(); i++) {
                        JSONObject jobject_tax = jtax.getJSONObject(i);
                        String tax_name = jobject_tax.getString("tax_name");
                        String tax_per = jobject_tax.getString("tax_per");
                        String tax_amt = jobject_tax.getString("tax_value");
                        taxtotal = taxtotal + Double.parseDouble(tax_amt);
                        if (M.getCustomPrint(M.key_tax_list, context))
                            data.append(pf.padLine2(tax_name + " @" + tax_per + "%", tax_amt) + "\n");
                    }
                }

            // The service-charge label is the stored custom service-charge name; any non-blank
            // value prints, zero included.
            if (M.getCustomPrint(M.key_service_charge, context))
                if (jsonObject.has("service_charge")) {
                    String service_charge = jsonObject.getString("service_charge");
                    if (service_charge != null && !service_charge.trim().isEmpty()) {
                        data.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat(service_charge + "")) + "\n");
                    }
                }
            /*Packaging Charges*/
            if (M.getCustomPrint(M.key_packaging_charge, context))
                if (pack_charge != null && !pack_charge.trim().isEmpty())
                    if (Double.valueOf(Double.parseDouble(pack_charge)) > 0)
                        data.append(pf.padLine2(context.getString(R.string.txt_packaging_charge), pf.setFormat(pack_charge)) + "\n");

            /*delivery_charge*/
            if (M.getCustomPrint(M.key_delivery_charge, context))
                if (jsonObject.has("delivery_charge")) {
                    // The delivery charge must parse above zero to print; an empty string skips
                    // the parse entirely.
                    if (!jsonObject.getString("delivery_charge").isEmpty()) {
                        Double delivery_charge_double = Double.parseDouble(jsonObject.getString("delivery_charge"));
                        if (delivery_charge_double > 0)
                            data.append(pf.padLine2(context.getString(R.string.delivery_charges), pf.setFormat(delivery_charge_double.toString())) + "\n");
                    }
                }
            /*extra charges*/
            if (M.getCustomPrint(M.key_extra_charge, context))
                if (jsonObject.has("extra_charges")) {

                    // extra_charges is a JSON array encoded as a string; each entry prints as
                    // payment_mode_name(charges_per%) with the formatted charges_value on the
                    // right.
                    if (!jsonObject.getString("extra_charges").isEmpty()) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("extra_charges"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String name = obj.getString("payment_mode_name") + "(" + obj.getString("charges_per") + "%)";
                            String charge = pf.setFormat(obj.getString("charges_value"));
                            data.append(pf.padLine2(name, charge) + "\n");
                        }
                    }
                }

            // roundingAmt is already null for zero, so this prints any non-zero rounding when the
            // rounding flag is on.
            if (M.getCustomPrint(M.key_cash_rounding, context))
                if (roundingAmt != null && Double.parseDouble(roundingAmt) != 0)
                    data.append(pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat(roundingAmt + "")) + "\n");


            /*TIP*/
            if (jsonObject != null && jsonObject.has("tip")) {
                // tip is a JSON string and only its tip_amount is printed; the tip line has no
                // print flag of its own.
                if (!jsonObject.getString("tip").isEmpty()) {
                    JSONObject tip = new JSONObject(jsonObject.getString("tip"));
                    if (tip.has("tip_amount")) {
                        data.append(pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(tip.getString("tip_amount"))) + "\n");
                    }
                }
            }
            if (jsonObject.has("discount")) {
                JSONObject jdisc = new JSONObject(jsonObject.getString("discount"));// discount
                discount = jdisc.getString("discount_amount"); // disc amt
            }
            if (M.getCustomPrint(M.key_amount, context)) {
                // Only non-Euro brands print the Amount line, labelled with the percentage text
                // built above when there was one.
                if (!AppConst.isEurobrand(context))
                    data.append(pf.padLine2(context.getString(R.string.amount) + disc_per, pf.setFormat(amount_without_discount + "")) + "\n");
            }
            /*discount*/
            if (M.getCustomPrint(M.key_discount, context))
                if (discount != null && !discount.isEmpty() && Double.parseDouble(discount) != 0) {
                    data.append(pf.padLine2(context.getString(R.string.txt_discount), pf.setFormat(discount)) + "\n");
                }
            /*total saving*/
            if (M.getCustomPrint(M.key_total_saving, context))
                data.append(pf.padLine2(context.getString(R.string.total_saving), pf.setFormat(total_saving + "")) + "\n");
            // The grand total prints through padLine3, with size tags on types below 5 and a bold
            // variant on small paper.
            if (M.getCustomPrint(M.key_total, context))
                if (Globals.deviceType < 5) {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {

                        data.append("$bighw$ $al_center$");
                        data.append(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(total_item_amt)) + " $big$ \n");
                    } else {

                        data.append("$bold$$bigh$ $al_center$");
                        data.append(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(total_item_amt)) + " $big$ \n");
                    }

                } else {

                    data.append(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(total_item_amt)) + "\n");

                }

            //===Total amount

            if (order_status != null && order_status.trim().length() > 0) {
                // Order status "4" adds a refund banner beneath the total.
                if (order_status.equals("4")) { //refund
                    data.append(pf.padLine3(context.getString(R.string.refund), "") + "\n");
                }
            }
            // For Euro brands the tax list comes after the total, under the same tax-list flag,
            // and is not added into taxtotal.
            if (AppConst.isEurobrand(context)) {

                if (jtax != null && jtax.length() > 0)
                    for (int i = 0; i < jtax.length(); i++) {

                        JSONObject jobject_tax = jtax.getJSONObject(i);
                        String tax_name = jobject_tax.getString("tax_name");
                        String tax_per = jobject_tax.getString("tax_per");
                        String tax_amt = jobject_tax.getString("tax_value");
                        if (M.getCustomPrint(M.key_tax_list, context))
                            data.append(pf.padLine2(tax_name + " @" + tax_per + "%", tax_amt) + "\n");

                    }

            }

            // amount_due, when present, is printed under the amount-paid label and split_data is
            // then ignored; otherwise each split prints its amount and a payment type, using
            // payment_mode_text when non-blank and payment_mode otherwise.
            if (jsonObject.has("amount_due")) {
                data.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject.getString("amount_due"))) + "\n");

            } else if (jsonObject.has("split_data")) {
                JSONArray split = jsonObject.getJSONArray("split_data");

                if (split != null && split.length() > 0) {
                    for (int i = 0; i < split.length(); i++) {
                        JSONObject sp = split.getJSONObject(i);
                        data.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(sp.getString("split_amount"))) + "\n");

                        if (sp.has("payment_mode_text")) {
                            String payment_mode_text = sp.getString("payment_mode_text");
                            if (payment_mode_text != null && !payment_mode_text.trim().isEmpty())
                                data.append(pf.padLine2(context.getString(R.string.payment_type), payment_mode_text) + "\n");
                            else {
                                data.append(pf.padLine2(context.getString(R.string.payment_type), sp.getString("payment_mode")) + "\n");
                            }
                        } else {
                            data.append(pf.padLine2(context.getString(R.string.payment_type), sp.getString("payment_mode")) + "\n");
                        }
                    }
                }
            }

            if (type != null) {
                // Part payment is pay_mode "-2" with a non-empty JSON array string; each entry
                // prints an amount and its mode text, and payby_text is overwritten each time, so
                // the last entry's mode decides the drawer and the Sunmi display below.
                if (type.equals("-2") && part_payment_amt != null && !part_payment_amt.isEmpty()) { // part payment
                    JSONArray jpartpayment = new JSONArray(part_payment_amt);
                    for (int i = 0; i < jpartpayment.length(); i++) {
                        JSONObject pp = jpartpayment.getJSONObject(i);
                        data.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(pp.getString("amount"))) + "\n");
                        data.append(pf.padLine2(context.getString(R.string.payment_type), pp.getString("payment_mode_text")) + "\n");
                        payby_text = pp.getString("payment_mode_text");
                    }
                    if (order_status == null)
                        order_status = "";
                    // The remaining due prints only for exactly one part entry and a non-refund
                    // order, and only when part_amt_due is present.
                    if (jpartpayment.length() == 1) {
                        if (jsonObject.has("part_amt_due") && !order_status.equals("4")) {
                            data.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(jsonObject.getString("part_amt_due"))) + "\n");
                        }
                    }
                }
            }

            if (M.getCustomPrint(M.key_change_cash, context))
                if (voidamt != null && !voidamt.trim().isEmpty())
                    if (Double.parseDouble(voidamt) > 0) {
                        // A blank line separates the cash and change pair from the payment lines
                        // above.
                        data.append("\n");
                        data.append(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(amtpaid) + "") + "\n");
                        data.append(pf.padLine2(context.getString(R.string.txt_change), pf.setFormat(voidamt) + "") + "\n");  //change
                    }

            /*wallet balance*/
            if (jsonObject.has("wallet_bal")) {
                // The balance label is the stored wallet name followed by " Balance: "; it prints
                // whenever wallet_bal exists, with no flag.
                data.append(pf.padLine2(M.retriveVal(M.key_wallet_name, context) + " Balance: " + pf.setFormat(jsonObject.getString("wallet_bal")), "") + "\n");

            }
            data.append(pf.divider() + "\n");

            /*timestamp and barcode*/
            if (M.getCustomPrint(M.key_timestamp_barcode, context)) {
                // Type 5 and above get the timestamp as plain text, type 4 and negative types get
                // it wrapped in {{( )}}, and types 0 to 3 get a generated barcode bitmap embedded
                // through Globals.getImageDataPosPrinterLogo together with the timestamp text.
                if (jsonObject != null && jsonObject.has("order_timestamp")) {
                    String order_timestamp = jsonObject.getString("order_timestamp");
                    if (Globals.deviceType >= 5)
                        data.append(pf.padLine3(order_timestamp, "") + "\n");
                    else if (Globals.deviceType == 4)
                        data.append("{{(" + order_timestamp + ")}}" + "\n");
                    else if (Globals.deviceType < 0)
                        data.append("{{(" + order_timestamp + ")}}" + "\n");
                    else {
                        Bitmap barcode = BitmapUtil.generateBitmap(order_timestamp, 8, 400, 100);

                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$bighw$ $al_center$");
                            data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(barcode));
                            data.append("$al_center$$al_center$");
                            data.append(order_timestamp + " $big$ \n");


                        } else {
                            data.append("$bold$$bigh$ $al_center$");
                            data.append(order_timestamp + " $big$ \n");
                            data.append(Globals.getImageDataPosPrinterLogo(barcode));

                        }

                        data.append("$al_center$$al_center$$big$");
                        //timestamp end

                    }
                }
            }

            /*footer msg*/

            if (M.getCustomPrint(M.key_footer_text, context)) {
                // An empty stored footer falls back to the thank-you and visit-again strings; a
                // non-empty one replaces both.
                if (M.getreceipt_footer(context).isEmpty()) {
                    data.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    data.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else {
                    data.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
            }
            // The default footer text is appended as it is, with no newline added here.
            if (!pf.defFooterTxt().isEmpty())
                data.append(pf.defFooterTxt());


            /*qr code*/
            // The UPI QR is cleared for every receipt, so only a receipt that makes one prints one.
            AppConst.upi_qrcode = null;
            // The KSA QR, the dynamic UPI QR and the footer image exclude one another, the footer
            // image being used only when neither QR option applies; the KSA text is built from the
            // customer tax number, the rewritten bill time, the summed tax and the grand total.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                String barcodedata = pf.generateQRCodeTxt(cust_taxno, billtime, pf.setFormat(taxtotal + ""), total_item_amt);
                Bitmap qr = pf.generateQRCode(barcodedata);


                if (qr != null) {
                    // Type 5 prints the QR at once, before the receipt text; types below 5 embed
                    // it in the text; types above 5 get no QR at all.
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(qr);
                    } else if (Globals.deviceType < 5) {

                        if (PrintFormat.setSize != PrintFormat.smallsize) {

                            data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(qr));
                        } else
                            data.append(Globals.getImageDataPosPrinterLogo(qr));

                    }
                }
            } else if (M.retriveVal(M.key_upi_id, context) != null && !M.retriveVal(M.key_upi_id, context).isEmpty()
                    && M.getCustomPrint(M.key_dynamic_upi_qr, context)) {
                // On device type 5 the UPI QR is printed at once; on other types it is only left in
                // AppConst.upi_qrcode.
                pf.qrTxt(cust_taxno, total_item_amt);
                // The UPI text is built from the customer tax number and the grand total, and the
                // resulting bitmap stays in AppConst.upi_qrcode for other code to read.
                AppConst.upi_qrcode = pf.generateUPIQR(pf.qrTxt(cust_taxno, total_item_amt));
                if (Globals.deviceType == 5) {
                    AidlUtil.getInstance().printBitmap(AppConst.upi_qrcode);
                }
            } else {
                //footer img
                if (footerbitmap != null) {
                    // The footer image follows the same placement as the QR: sent directly on type
                    // 5, embedded for types below 5, and omitted for other types.
                    if (Globals.deviceType == 5)
                        AidlUtil.getInstance().printBitmap(footerbitmap);
                    else if (Globals.deviceType < 5) {

                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerbitmap));
                        } else
                            data.append(Globals.getImageDataPosPrinterLogo(footerbitmap));
                    }


                }
            }

            if (M.getCustomPrint(M.key_bill_bottom_space, context)) {
                // Bottom space adds four empty lines before any cut or drawer tags.
                data.append("\n" + "\n" + "\n" + "\n");
            }
            Log.d(TAG, "other data");
            Log.d(TAG, data + "");
            // Device types below 5, and type 11, hand the text to a print activity, while type 5
            // prints through AidlUtil, 6 through Print, 8 through MswipeNeoPrintReceipt (when the
            // caller set the device controller) and 9 through StarPrintReceipt, as SplitActivity
            // does. Any other type reaches the final return true without the text being sent.
            if (Globals.deviceType < 5 || Globals.deviceType == 11) { //printing
                //advanced bill printing through PrintActivityNew
                if (M.isadvanceprint(M.key_bill, context)) {
                    // For advanced printing, receipt type "2" and a JSON with the text and the QR
                    // inputs are placed in GlobalsNew before the activity starts, and the same
                    // text also travels as EXTRA_TEXT.
                    GlobalsNew.setReceipttype("2");
                    JSONObject json_data = new JSONObject();
                    json_data.put("data", data.toString());
                    json_data.put("orderTime", billtime);
                    json_data.put("taxAmount", pf.setFormat(taxtotal + ""));
                    json_data.put("custTax", cust_taxno);
                    json_data.put("grandTotal", total_item_amt);
                    GlobalsNew.setJsonObject(json_data);
                }
                Intent itemIntent;
                if (M.isadvanceprint(M.key_bill, context))
                    itemIntent = new Intent(context, PrintActivityNew.class);
                else {
                    // Only the plain PrintActivity path gets the feed and cut tags; the drawer
                    // tags are added when payby_text equals "cash" ignoring case, which after a
                    // part payment is the last part's mode text.
                    data.append("$intro$" + "$intro$" + "$intro$");
                    data.append("$cutt$");
                    if (payby_text != null && payby_text.equalsIgnoreCase("cash")) {  //open drawer
                        data.append("$drawer$");
                        data.append("$drawer2$");
                    }
                    itemIntent = new Intent(context, PrintActivity.class);
                }

                // The intent carries the text as plain-text EXTRA_TEXT with the extra internal set
                // to "1", and is started explicitly for the chosen activity.
                itemIntent.setAction(Intent.ACTION_SEND);
                itemIntent.putExtra(Intent.EXTRA_TEXT, data.toString());
                itemIntent.putExtra("internal", "1");
                itemIntent.setType("text/plain");
                context.startActivity(itemIntent);
                // True here means only that the activity was started, not that anything has
                // printed yet.
                return true;

            } else if (Globals.deviceType == 5) { //sunmi internal printer
                // Sunmi receives the whole text with two extra newlines in the
                // PrintFormat.sunmi_font size, after any logo or QR bitmaps sent earlier.
                AidlUtil.getInstance().printText(data.toString() + "\n" + "\n", PrintFormat.sunmi_font, true, false);
                try {
                    // The drawer, cut and display calls run after the text was already sent, so a
                    // false return here does not mean nothing printed; the display shows the
                    // payment text and the formatted grand total.
                    AidlUtil.getInstance().openDrawer();
                    AidlUtil.getInstance().cuttpaper();
                    AidlUtil.getInstance().lcdmessage("" + payby_text, "Total : " + pf.setFormat(total_item_amt));
                } catch (Exception e) {
                    return false;
                }
                return true;

            } else if (Globals.deviceType == 6) {
                // Type 6 prints the text with four trailing newlines, centred at the 24 font
                // lattice.
                Print.StartPrinting(data + "\n\n\n\n", FontLattice.TWENTY_FOUR, true, Align.CENTER, true);
                return true;
            } else if (Globals.deviceType == 8 && mMSWisepadDeviceController != null) {
                // Type 8 is handled only when the caller set the device controller; otherwise
                // control falls to the final return true without printing.
                new MswipeNeoPrintReceipt(context, data.toString(), mMSWisepadDeviceController);
                return true;
            } else if (Globals.deviceType == 9) {
                // Type 9 wraps the text in a JSON for StarPrintReceipt; advanced mode calls print
                // and then printusingstar, plain mode calls printBill with the raw text.
                JSONObject json_data = new JSONObject();
                json_data.put("data", data.toString());
                StarPrintReceipt printReceipt = new StarPrintReceipt(context, null, json_data);
                if (M.isadvanceprint(M.key_bill, context)) {
                    printReceipt.print();
                    printReceipt.printusingstar();
                } else
                    printReceipt.printBill(data.toString());
                return true;
            }


        } catch (JSONException e) {
            // A missing or mistyped key ends the build here with false.
            return false;
        } catch (Exception e) {


            // Any other exception, such as a NumberFormatException from a non-numeric amount, also
            // returns false; bitmaps already handed to AidlUtil stay sent.
            return false;
        }


        // Reached by device types none of the branches handle and by type 8 without a controller;
        // it reports success although the text was only logged.
        return true;
    }

    /**
     * Opens WhatsApp with an appointment message for one number; returns false when the time
     * cannot be handled or the link cannot be opened.
     */
    public boolean shareonwhatsappAppointment(String number, String bookingstatus, String customername, String appointmenttime) {

        try {
            // appointmenttime is parsed with ymdhms and shown with hmaedmy; status "booked"
            // selects the thank-you text and any other status the reminder text, both naming the
            // brand.
            Date date = dateTimeFormat.convertStringToDate(appointmenttime, dateTimeFormat.ymdhms);
            String appointmenttime_str = dateTimeFormat.hmaedmy.format(date);
            String message_body = "";
            if (bookingstatus.equals("booked"))
                message_body = "Hello " + customername + "," + "\n" + "Thank you for booking your appointment with " + M.getBrandName(context) + "." + "Your appointment is schedule at " + appointmenttime_str + ".\nPlease feel free to reach us.";
            else
                message_body = "Hello " + customername + "," + "\n" + "You have scheduled appointment at " + M.getBrandName(context) + "  : " + appointmenttime_str + "\nThank you";


            // The brand-outlet pair and the target number are recorded as Crashlytics user id and
            // custom key before the link opens.
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.setUserId(M.getBrandName(context) + "-" + M.getRestName(context));
            firebaseCrashlytics.setCustomKey("whatsapp", "" + number);
            // The number has every run of '/' characters removed and is otherwise used as given;
            // the message is URL-encoded as UTF-8, so spaces become '+', and a missing handler for
            // the link makes startActivity throw, giving false.
            String url = "https://api.whatsapp.com/send?phone=" + number.replaceAll("/+", "") + "&text=" + URLEncoder.encode(message_body, "utf-8");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
            return true;

        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
            return false;
        }


    }

    /**
     * Sends either the full bill text, when the WhatsApp full-bill setting is on, or a short
     * templated message ending in a bill link.
     */
    public boolean shareonwhatsapp(String number) {
        if (M.isWAFullBill(context)) { //full bill
            return shareWAfullbill(number);
        } else { // short bill url

            try {
                // order_timestamp is preferred; otherwise order_time is parsed and its epoch
                // milliseconds appended to the empty string. The result ends the bill link, and
                // with neither key the link is just the base URL.
                String order_timestamp = "";
                if (jsonObject.has("order_timestamp"))
                    order_timestamp = jsonObject.getString("order_timestamp");
                else if (jsonObject.has("order_time")) {
                    try {
                        order_timestamp += dateTimeFormat.convertStringToDate(jsonObject.getString("order_time"), dateTimeFormat.ymdhms).getTime();
                    } catch (JSONException e) {
                        order_timestamp = "";
                    }
                }
                String order_no = jsonObject.getString("order_no");


                // A non-blank display token is appended to the order number, so "A-12" with token
                // "7" becomes "A-12, " followed by the token label, a colon and "7".
                if (M.isAllowDT(context) && jsonObject.has("display_token")) {
                    String display_token = jsonObject.getString("display_token");
                    if (display_token != null && !display_token.trim().isEmpty())
                        order_no = order_no + ", " + context.getResources().getString(R.string.txt_token) + ":" + display_token;
                }


                String total_item_amt = jsonObject.getString("grand_total");


                String redeem_points = null;
                // redeem_points holds a JSON string; the inner redeem_points must parse above zero
                // to count, and otherwise the plain template is used.
                if (jsonObject.has("redeem_points")) {
                    redeem_points = jsonObject.getString("redeem_points");
                    JSONObject redeem = new JSONObject(redeem_points);
                    redeem_points = redeem.getString("redeem_points");
                    if (redeem_points == null || redeem_points.trim().isEmpty() || !(Double.parseDouble(redeem_points) > 0)) {
                        redeem_points = null;
                    }

                }
                // The loyalty template is used only when redeemed points count; {{brandname}},
                // {{order_no}} and {{amount}} are then replaced in either template, the amount
                // being the raw grand_total string.
                String message = null;
                if (redeem_points != null)
                    message = AppConst.sendBillFormat_loyalty.replace("{{loyalty_points}}", redeem_points);
                else
                    message = AppConst.sendBillFormat;

                String message_body = message.replace("{{brandname}}", M.getBrandName(context)).replace("{{order_no}}", order_no).replace("{{amount}}", total_item_amt);
                // The bill link is AppConst.sendBillURL followed directly by the timestamp string
                // worked out above.
                message = message_body + "\n" + AppConst.sendBillURL + order_timestamp;

                String url = "https://api.whatsapp.com/send?phone=" + number.replaceAll("/+", "") + "&text=" + URLEncoder.encode(message, "utf-8");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
                return true;

            } catch (Exception e) {
                Log.d(TAG, "error:" + e.getMessage());
                return false;
            }
        }


    }

    /**
     * Builds the same templated message as the short bill share, but appends the given invoice_url
     * instead of the timestamp link.
     */
    public boolean shareonwhatsappInvoice(String number, String invoice_url) {

        try {
            if (jsonObject.has("order_timestamp")) {
                jsonObject.getString("order_timestamp");
            } else if (jsonObject.has("order_time"))
                try {
                    dateTimeFormat.convertStringToDate(jsonObject.getString("order_time"), dateTimeFormat.ymdhms).getTime();
                } catch (JSONException e) {
                }
            // order_no and grand_total are required; a missing one ends the method with false
            // before WhatsApp opens.
            String order_no = jsonObject.getString("order_no");
            if (M.isAllowDT(context) && jsonObject.has("display_token")) {
                String display_token = jsonObject.getString("display_token");
                if (display_token != null && !display_token.trim().isEmpty())
                    order_no = order_no + ", " + context.getResources().getString(R.string.txt_token) + ":" + display_token;
            }

            String total_item_amt = jsonObject.getString("grand_total");


            String redeem_points = null;
            if (jsonObject.has("redeem_points")) {
                redeem_points = jsonObject.getString("redeem_points");
                JSONObject redeem = new JSONObject(redeem_points);
                redeem_points = redeem.getString("redeem_points");
                if (redeem_points == null || redeem_points.trim().isEmpty() || !(Double.parseDouble(redeem_points) > 0)) {
                    redeem_points = null;
                }

            }
            String message = null;
            if (redeem_points != null)
                message = AppConst.sendBillFormat_loyalty.replace("{{loyalty_points}}", redeem_points);
            else
                message = AppConst.sendBillFormat;

            String message_body = message.replace("{{brandname}}", M.getBrandName(context)).replace("{{order_no}}", order_no).replace("{{amount}}", total_item_amt);
            message = message_body + "\n" + invoice_url;

            String url = "https://api.whatsapp.com/send?phone=" + number.replaceAll("/+", "") + "&text=" + URLEncoder.encode(message, "utf-8");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
            return true;

        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Sends a shift cash summary as plain text over WhatsApp; the payload here is a balance
     * record, not an order.
     */
    public boolean shareWABalSummary(String number) {
        try {


            StringBuilder data = new StringBuilder();
            // The summary carries the current device time in ymdhms, not a time from the payload.
            String currdate = dateTimeFormat.ymdhms.format(new Date());

            String op_bal = "", op_time = "";
            String cl_bal = "", cl_time = "";

            // Opening and closing times and balances are optional and default to "", but the
            // opening line prints even when empty.
            op_time = jsonObject.has("op_time") ? jsonObject.getString("op_time") : "";
            if (jsonObject.has("cl_time")) {
                cl_time = jsonObject.getString("cl_time");
            }
            op_bal = jsonObject.has("op_bal") ? jsonObject.getString("op_bal") : "";
            cl_bal = jsonObject.has("cl_bal") ? jsonObject.getString("cl_bal") : "";


            if (PrintFormatNew.selSize != PrintFormat.smallsize) {
                data.append(pf.padLine2(M.getBrandName(context), "") + "\n");
            } else {
                data.append(pf.padLine2(M.getBrandName(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_location, context))
                data.append(pf.padLine2(M.getRestName(context), "") + "\n");

            // The waiter name and the current time head the body, with no labels.
            data.append(pf.padLine2(M.getWaitername(context), "") + "\n");
            data.append(pf.padLine2(currdate, "") + "\n");


            if (jsonObject != null) {
                data.append(pf.padLine2(context.getString(R.string.opening_time) + " " + op_time, "") + "\n");
                // Closing time and closing balance print only when non-empty, so an open shift
                // shows only opening values.
                if (!cl_time.isEmpty())
                    data.append(pf.padLine2(context.getString(R.string.closing_time) + " " + cl_time, "") + "\n");
                data.append(pf.padLine2(context.getString(R.string.txt_opening_balance), pf.setFormat(op_bal)) + "\n");
                if (cl_bal != null && !cl_bal.isEmpty())
                    data.append(pf.padLine2(context.getString(R.string.txt_closing_balance), pf.setFormat(cl_bal)) + "\n");
                // pay_sales is a real array of type and sales pairs, one line per payment type.
                if (jsonObject.has("pay_sales")) {
                    JSONArray payarray = jsonObject.getJSONArray("pay_sales");

                    for (int i = 0; i < payarray.length(); i++) {
                        JSONObject payobj = payarray.getJSONObject(i);
                        data.append(pf.padLine2(payobj.getString("type"), pf.setFormat(payobj.getString("sales"))) + "\n");
                    }
                }

                // total sales
                data.append(pf.padLine2(context.getString(R.string.total_sales), pf.setFormat(jsonObject.getString("sales"))) + "\n");
                // sales, cashin and cashout are required; a missing one makes getString throw and
                // the method returns false without opening WhatsApp.
                data.append(pf.padLine2(context.getString(R.string.txt_cash_in), pf.setFormat(jsonObject.getString("cashin"))) + "\n");
                data.append(pf.padLine2(context.getString(R.string.txt_cash_out), pf.setFormat(jsonObject.getString("cashout"))) + "\n");
                // expected, actual and diffamt each print only when their key exists.
                if (jsonObject.has("expected"))
                    data.append(pf.padLine2(context.getString(R.string.expected_cash), pf.setFormat(jsonObject.getString("expected"))) + "\n");
                if (jsonObject.has("actual"))
                    data.append(pf.padLine2(context.getString(R.string.actual_cash), pf.setFormat(jsonObject.getString("actual"))) + "\n");
                if (jsonObject.has("diffamt"))
                    data.append(pf.padLine2(context.getString(R.string.txt_difference), pf.setFormat(jsonObject.getString("diffamt"))) + "\n");

                if (jsonObject.has("comment")) {
                    String comments = jsonObject.getString("comment");
                    if (comments != null && !comments.isEmpty()) {
                        data.append(pf.padLine2(context.getString(R.string.comment), jsonObject.getString("comment")) + "\n");
                    }
                }
            }

            // The powered-by line has no newline and ends the message.
            data.append(pf.padLine2(context.getString(R.string.txt_powered_by) + " " + M.getfooterphone(context), ""));


            // The summary goes through the same URL-encoding and '/'-stripping as the other
            // WhatsApp sends.
            String url = "https://api.whatsapp.com/send?phone=" + number.replaceAll("/+", "") + "&text=" + URLEncoder.encode(data + "", "utf-8");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;

        }


    }

    /**
     * Builds a full bill for WhatsApp with a fixed layout; unlike the printed receipt it ignores
     * most print flags and never emits printer tags.
     */
    public boolean shareWAfullbill(String number) {
        try {
            StringBuilder data = new StringBuilder();
            String billtime, order_no, discount = "0";
            String pack_charge = "";
            String order_status = "";
            String roundingAmt = null;
            /*json object*/
            String cust_name, cust_phone = "", pay_mode_text = "", pay_mode = null, cash, return_cash, total_amt, grand_total;

            JSONArray jtax = null, items;

            // order_time, cust_name, order_no, token, order_type, total_amt, grand_total, cash,
            // return_cash and the order array are required; order_type is read and discarded, so
            // its absence alone makes the share fail.
            billtime = jsonObject.getString("order_time");

            cust_name = jsonObject.getString("cust_name");
            if (jsonObject.has("cust_phone"))
                cust_phone = jsonObject.getString("cust_phone");
            order_no = jsonObject.getString("order_no");
            String display_token = jsonObject.getString("token");
            jsonObject.getString("order_type");


            total_amt = jsonObject.getString("total_amt");
            grand_total = jsonObject.getString("grand_total");
            if (jsonObject.has("pay_mode_text"))
                pay_mode_text = jsonObject.getString("pay_mode_text");


            if (jsonObject.has("pay_mode"))
                pay_mode = jsonObject.getString("pay_mode");


            cash = jsonObject.getString("cash");
            return_cash = jsonObject.getString("return_cash");

            if (jsonObject.has("taxes"))
                jtax = jsonObject.getJSONArray("taxes");


            items = jsonObject.getJSONArray("order");

            String part_payment_amt = null;

            if (jsonObject.has("part_payment_amt"))
                part_payment_amt = jsonObject.getString("part_payment_amt");

            if (jsonObject.has("pack_charge"))
                pack_charge = jsonObject.getString("pack_charge");

            if (jsonObject.has("order_status")) {
                order_status = jsonObject.getString("order_status");
            }

            JSONObject jobj2 = jsonObject;
            if (jobj2.has("rounding_json")) {
                roundingAmt = jobj2.getString("rounding_json");
                roundingAmt = roundHelper.extractRoundJSON(roundingAmt);
                if (roundingAmt != null)
                    if (Double.parseDouble(roundingAmt) == 0)
                        roundingAmt = null;

            }

            /* redeem points */
            String redeem_points = null;
            if (jsonObject.has("redeem_points"))
                redeem_points = jsonObject.getString("redeem_points");
            String channel_no = null;
            if (jsonObject.has("channel_no")) {
                channel_no = jsonObject.getString("channel_no");
            }
            String cust_gst = null;
            // The order-level hsn_no is held as cust_gst and repeated under every item when the
            // HSN flag is on.
            if (jsonObject.has("hsn_no")) {
                cust_gst = jsonObject.getString("hsn_no");
            }


            // The brand, outlet name, address and phone always print here; only the outlet tax
            // number keeps its flag, and the brand line gets "\n" as its right column.
            data.append(pf.padLine2(M.getBrandName(context), "\n"));
            data.append(pf.padLine2(M.getRestName(context), "") + "\n");
            data.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            data.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");

            if (M.getCustomPrint(M.key_outlet_tax_no, context))
                if (M.getGST(context) != null && !M.getGST(context).trim().isEmpty()) {
                    data.append(pf.padLine2(M.getGST(context), "") + "\n");
                }


            data.append(pf.divider() + "\n");
            /*order details*/

            String user_field = context.getString(R.string.txt_order_by);
            // Types "2" and "4" label the user as salesman; any other type uses the order-by
            // label.
            if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                user_field = context.getString(R.string.txt_salesman);
            // On small paper the bill time moves to its own line; it is the raw order_time string,
            // not reformatted.
            if (PrintFormat.setSize != PrintFormat.smallsize) {
                data.append(pf.padLine2(user_field + " : " + M.getWaitername(context), billtime) + "\n");
            } else {
                data.append(pf.padLine2(user_field + " : " + M.getWaitername(context), "") + "\n");
                data.append(pf.padLine2(billtime, "") + "\n");
            }
            // The invoice label is followed by " No " and the order number.
            data.append(context.getString(R.string.invoice_no) + " No " + order_no + "\n");


            data.append(pf.divider() + "\n");
            // A channel order shows its channel number with the payment text on the right;
            // otherwise the payment line needs non-blank text and a payment_status other than
            // "unpaid".
            if (channel_no != null && !channel_no.isEmpty()) {
                data.append(pf.padLine2(context.getString(R.string.channel_order_no) + " # " + channel_no, pay_mode_text) + "\n");
                data.append(pf.divider() + "\n");
            } else {
                if (pay_mode_text != null && !pay_mode_text.trim().isEmpty())
                    if (!jsonObject.has("payment_status") || !jsonObject.getString("payment_status").equals("unpaid"))
                        data.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + pay_mode_text, "") + "\n");
            }


            // When display tokens are not allowed or the key is absent, the token field prints
            // with no flag check; with the key present but blank, nothing prints.
            if (M.isAllowDT(context) && jsonObject.has("display_token")) {
                String display_token1 = jsonObject.getString("display_token");
                if (display_token1 != null && !display_token1.trim().isEmpty())
                    data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + display_token1, "") + "\n");
            } else
                data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + display_token, "") + "\n");

            data.append(pf.divider() + "\n");

            // The customer phone is nested inside the name check and uses a tab after its label,
            // like the name.
            if (cust_name != null && !cust_name.isEmpty()) { // customer name
                data.append(pf.padLine2(context.getString(R.string.txt_customer_name) + "\t" + cust_name, "") + "\n");
                if (cust_phone != null && !cust_phone.trim().isEmpty()) {//customer phoneno
                    data.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + "\t" + cust_phone, "") + "\n");
                }
                data.append(pf.divider() + "\n");
            }

            // The customer tax number prints whenever non-empty, with no flag here.
            if (jsonObject.has("tax_no")) { // customer tax no
                if (!jsonObject.getString("tax_no").isEmpty()) {
                    data.append(pf.padLine2(jsonObject.getString("tax_no"), "") + "\n");
                    data.append(pf.divider() + "\n");

                }
            }
            // txn_id prints whenever the key exists, even when its value is empty.
            if (jsonObject.has("txn_id")) { // Txn ID
                data.append(pf.padLine2(jsonObject.getString("txn_id"), "") + "\n");
                data.append(pf.divider() + "\n");

            }


            String col1 = context.getString(R.string.item), col2 = context.getString(R.string.txt_qty), col3 = context.getString(R.string.txt_rate), col4 = context.getString(R.string.txt_amount);

            //===item details item name,rate,qty,amount
            data.append(pf.padLine1(col1, col2, col3, col4) + "\n");
            data.append(pf.divider() + "\n");

            long total_qty = 0;
            long total_item = 0;

            for (int i = 0; i <= items.length() - 1; i++) {

                JSONObject items_details = items.getJSONObject(i);

                String item_status = "";
                if (items_details.has("status"))
                    item_status = items_details.getString("status");
                // Items are filtered exactly as on the printed receipt: status "3" is dropped
                // unless the order status is "4".
                if (item_status != null && item_status.equals("4") || order_status == null || item_status == null) {
                } else {
                    if (order_status.equals("4") || !item_status.equals("3")) {
                    } else {
                        continue; // items with status 3 are skipped unless the order status is 4
                    }
                }

                total_item += 1;
                String qty = items_details.getString("quantity");
                total_qty += Long.parseLong(qty);

                String itemname = items_details.getString("dishname");
                if (items_details.has("dish_name"))
                    itemname = items_details.getString("dish_name");

                String itemamt = items_details.getString("price");
                // price_wt replaces price only when non-blank; rates are not adjusted here because
                // the rate column is left empty.
                if (M.isPriceWT(context) && items_details.has("price_wt") && !items_details.getString("price_wt").trim().isEmpty()) {
                    itemamt = items_details.getString("price_wt");

                }

                if (items_details.has("weight")) {
                    String weight = items_details.getString("weight");
                    // The name always gets a trailing space; a positive weight follows it with its
                    // unit, while weight "0" leaves just the space, as in "Rice ".
                    itemname = itemname + " " + ((weight != null && !weight.trim().isEmpty() && (Double.parseDouble(weight)) > 0) ?
                            weight + items_details.getString("unit_sort_name") : "");
                }

                String rate = "";
                // The rate column is passed as "", so the WhatsApp bill shows name, quantity and
                // amount only.
                data.append(pf.padLine1(itemname, qty + "", rate, pf.setFormat(itemamt + "")) + "\n");

                // Preferences follow the printed receipt's rules: pre_array first, prenm only when
                // pre_array is absent.
                if (items_details.has("pre_array")) {
                    JSONArray pre_array = items_details.getJSONArray("pre_array");
                    for (int j = 0; j < pre_array.length(); j++) {
                        JSONObject preferences = pre_array.getJSONObject(j);
                        String pre_qty = preferences.getString("quantity");
                        String amt = preferences.getString("amount");
                        if (M.isPriceWT(context)) {
                            if (preferences.has("amount_wt"))
                                amt = preferences.getString("amount_wt");
                        }
                        data.append(pf.padLine2("    " + pre_qty + " X " + preferences.getString("name") + "-" + pf.setFormat(amt), "   ") + "\n");
                    }
                } else if (items_details.has("prenm")) { //preference name
                    String prefereences = items_details.getString("prenm");
                    if (prefereences != null && !prefereences.isEmpty())
                        data.append(pf.padLine1("    " + prefereences, "", "", "") + "\n");
                }


                if (M.getCustomPrint(M.key_hsn_no, context))
                    if (cust_gst != null && !cust_gst.trim().isEmpty())
                        data.append(pf.padLine1(context.getString(R.string.txt_hsn) + cust_gst, "", "", "") + "\n");


                if (items_details.has("discount")) {
                    String item_disc_amt = items_details.getString("discount");
                    if (item_disc_amt != null && !item_disc_amt.trim().isEmpty()) {
                        Double.parseDouble(item_disc_amt);

                    }
                }
                // Combo and package strings are split on commas, one row per part, as on the
                // printed receipt.
                if (items_details.has("combo")) {
                    String combo = items_details.getString("combo");
                    if (combo != null && !combo.isEmpty()) {
                        if (combo.contains(",")) {
                            String comboarray[] = combo.split(",");
                            for (String s : comboarray)
                                data.append(pf.padLine1(s, "", "", "") + "\n");


                        } else
                            data.append(pf.padLine1(combo, "", "", "") + "\n");


                    }
                }
                if (items_details.has("package")) {
                    String airport = items_details.getString("package");
                    if (airport != null && !airport.isEmpty()) {
                        if (airport.contains(",")) {
                            String comboarray[] = airport.split(",");
                            for (String s : comboarray)
                                data.append(pf.padLine1(s, "", "", "") + "\n");


                        } else
                            data.append(pf.padLine1(airport, "", "", "") + "\n");

                    }
                }

            }

            //==============

            data.append(pf.divider() + "\n");
            // Item and quantity counts always print here, from the filtered loop.
            data.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + total_item, context.getString(R.string.txt_qty) + ":" + total_qty) + "\n");

            data.append(pf.divider() + "\n");
            // The subtotal is total_amt as received, with no formatting.
            data.append(pf.padLine2(context.getString(R.string.txt_subtotal), total_amt) + "\n");

            /*loyalty redeem*/
            if (redeem_points != null && !redeem_points.trim().isEmpty()) {
                JSONObject redeem = new JSONObject(redeem_points);
                data.append(pf.padLine2(context.getString(R.string.redeem_point) + "(" + redeem.getString("redeem_points") + ")", pf.setFormat(redeem.getString("redeem_amount")))
                        + "\n");


                data.append(pf.padLine2("(" + redeem.getString("points_per_one_currency") + " Points=1)", "  ") + "\n");
            }
            /*tax*/

            if (jtax != null && jtax.length() > 0)
                for (int i = 0; i < jtax.length(); i++) {

                    JSONObject jobject_tax = jtax.getJSONObject(i);
                    String tax_name = jobject_tax.getString("tax_name");
                    String tax_per = jobject_tax.getString("tax_per");
                    String tax_amt = jobject_tax.getString("tax_value");

                    data.append(pf.padLine2(tax_name + " @" + tax_per + "%", tax_amt) + "\n");
                }

            // Service, packaging and delivery charges print without flags; extra charges below
            // keep their flag.
            if (jsonObject.has("service_charge")) {
                String service_charge = jsonObject.getString("service_charge");
                if (service_charge != null && !service_charge.trim().isEmpty()) {
                    data.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat(service_charge + "")) + "\n");
                }
            }
            /*Packaging Charges*/
            if (pack_charge != null && !pack_charge.trim().isEmpty())
                if (Double.valueOf(Double.parseDouble(pack_charge)) > 0)

                    data.append(pf.padLine2(context.getString(R.string.txt_packaging_charge), pf.setFormat(pack_charge)) + "\n");

            /*delivery_charge*/
            if (jsonObject.has("delivery_charge")) {
                if (!jsonObject.getString("delivery_charge").isEmpty()) {
                    Double delivery_charge_double = Double.parseDouble(jsonObject.getString("delivery_charge"));
                    if (delivery_charge_double > 0)
                        data.append(pf.padLine2(context.getString(R.string.delivery_charges), pf.setFormat(delivery_charge_double.toString())) + "\n");
                }
            }
            /*extra charges*/
            if (M.getCustomPrint(M.key_extra_charge, context))
                if (jsonObject.has("extra_charges")) {

                    if (!jsonObject.getString("extra_charges").isEmpty()) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("extra_charges"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String name = obj.getString("payment_mode_name") + "(" + obj.getString("charges_per") + "%)";
                            String charge = pf.setFormat(obj.getString("charges_value"));
                            data.append(pf.padLine2(name, charge) + "\n");
                        }
                    }
                }

            // roundingAmt was set to null for zero, so any remaining value prints as cash
            // rounding.
            if (roundingAmt != null)
                if (Double.parseDouble(roundingAmt) != 0)
                    data.append(pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat(roundingAmt + "")) + "\n");


            /*TIP*/
            if (jsonObject != null && jsonObject.has("tip")) {
                if (!jsonObject.getString("tip").isEmpty()) {
                    JSONObject tip = new JSONObject(jsonObject.getString("tip"));
                    if (tip.has("tip_amount")) {
                        data.append(pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(tip.getString("tip_amount"))) + "\n");
                    }
                }
            }
            if (jsonObject.has("discount")) {
                JSONObject jdisc = new JSONObject(jsonObject.getString("discount"));// discount
                discount = jdisc.getString("discount_amount"); // disc amt
            }

            // The amount before discount is grand_total plus discount: "450" and "50" give 500.0,
            // printed even when the discount is zero.
            double amount_without_discount = Double.parseDouble(grand_total) + Double.parseDouble(discount);
            data.append(pf.padLine2(context.getString(R.string.amount), pf.setFormat(amount_without_discount + "")) + "\n");

            /*discount*/

            if (discount != null && !discount.isEmpty() && Double.parseDouble(discount) != 0) {
                data.append(pf.padLine2(context.getString(R.string.txt_discount), pf.setFormat(discount)) + "\n");
            }
            // The total line is followed by a blank line, and the refund banner for status "4"
            // adds another.
            data.append(pf.padLine2(context.getString(R.string.txt_total), pf.setFormat(grand_total + "")) + "\n\n");
            //===Total amount

            if (order_status != null && !order_status.trim().isEmpty())
                if (order_status.equals("4")) { //refund
                    data.append(pf.padLine3(context.getString(R.string.refund), "") + "\n\n");
                }


            // Here amount_due is labelled as amount due and split amounts are printed raw, unlike
            // the printed receipt's formatted amount-paid lines.
            if (jsonObject.has("amount_due")) {
                data.append(pf.padLine2(context.getString(R.string.amount_due), jsonObject.getString("amount_due")) + "\n");
            } else if (jsonObject.has("split_data")) {
                JSONArray split = jsonObject.getJSONArray("split_data");
                if (split != null && split.length() > 0) {
                    for (int i = 0; i < split.length(); i++) {
                        JSONObject sp = split.getJSONObject(i);
                        data.append(pf.padLine2(context.getString(R.string.txt_amount_paid), sp.getString("split_amount")) + "\n");
                        data.append(pf.padLine2(context.getString(R.string.payment_type), sp.getString("payment_mode")) + "\n");
                    }
                }
            }
            if (pay_mode != null) {
                // Part payments print every entry, and the amount due follows whenever
                // part_amt_due exists on a non-refund order, regardless of the number of entries.
                if (pay_mode.equals("-2") && part_payment_amt != null && !part_payment_amt.isEmpty()) { // part payment
                    JSONArray jpartpayment = new JSONArray(part_payment_amt);
                    for (int i = 0; i < jpartpayment.length(); i++) {
                        JSONObject pp = jpartpayment.getJSONObject(i);
                        data.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(pp.getString("amount"))) + "\n");
                        data.append(pf.padLine2(context.getString(R.string.payment_type), pp.getString("payment_mode_text")) + "\n");
                    }
                    if (order_status == null)
                        order_status = "";
                    if (jsonObject.has("part_amt_due") && !order_status.equals("4"))
                        data.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(jsonObject.getString("part_amt_due"))) + "\n");
                }
            }

            // Cash and change print whenever both are non-blank, zero change included, unlike the
            // receipt's check for change above zero.
            if (cash != null && return_cash != null)
                if (!cash.trim().isEmpty() && !return_cash.trim().isEmpty()) {
                    data.append(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(cash) + "   ") + "\n");
                    data.append(pf.padLine2(context.getString(R.string.txt_change), pf.setFormat(return_cash) + "   ") + "\n");  //change
                }


            if (jsonObject.has("cust_address")) {
                // A non-blank customer address prints under the delivery-address heading near the
                // end of the bill.
                String address = jsonObject.getString("cust_address");
                if (address != null && !address.trim().isEmpty()) {
                    //address start
                    data.append(context.getString(R.string.delivery_address) + "\n");
                    data.append(address + "\n");
                }
            }

            data.append(pf.divider() + "\n");
            //====== footer

            if (M.getCustomPrint(M.key_footer_text, context))
                if (M.getreceipt_footer(context).isEmpty()) {
                    data.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    data.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else {
                    data.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }

            data.append(pf.padLine2(context.getString(R.string.txt_powered_by) + " " + M.getfooterphone(context), ""));
            Log.d(TAG, "other data");
            Log.d(TAG, data + "");


            // The whole bill becomes the URL-encoded text parameter, so a long bill gives a long
            // link.
            String url = "https://api.whatsapp.com/send?phone=" + number.replaceAll("/+", "") + "&text=" + URLEncoder.encode(data + "", "utf-8");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
            return false;
        }


    }


    /**
     * Offers the bill link through the system chooser; any failure is swallowed and nothing is
     * returned.
     */
    public void share() {
        String total = "";
        try {
            // The link suffix is order_timestamp, or the epoch milliseconds of order_time, or
            // empty when neither key exists or the parse throws.
            if (jsonObject.has("order_timestamp"))
                total = jsonObject.getString("order_timestamp");
            else if (jsonObject.has("order_time"))
                try {
                    total += dateTimeFormat.convertStringToDate(jsonObject.getString("order_time"), dateTimeFormat.ymdhms).getTime();
                } catch (JSONException e) {
                    total = "";
                }


            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            String shareBody = AppConst.sendBillURL + total;

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            context.startActivity(Intent.createChooser(sharingIntent, "Share using"));


        } catch (JSONException E) {
        } catch (Exception e) {


        }


    }

    /**
     * Posts the order to the server with send_sms set to "yes"; the loading dialog shown first is
     * hidden on every outcome: success, HTTP error, failure and no connection.
     */
    public void sendSMS(Order_DetailsPojo takeAwayOrder) {
        M.showLoadingDialog(context);
        SendOrderPojo sendOrderPojo = new SendOrderPojo();

        // Most fields copy across unchanged, but change_cash feeds return_cash, amount feeds
        // total_amt and taxes_data feeds taxes; restaurant, outlet and user ids come from M, not
        // from the order.
        sendOrderPojo.setCash(takeAwayOrder.getCash());
        sendOrderPojo.setReturn_cash(takeAwayOrder.getChange_cash());
        sendOrderPojo.setCust_address(takeAwayOrder.getCust_address());
        sendOrderPojo.setCust_email(takeAwayOrder.getCust_email());
        sendOrderPojo.setCust_name(takeAwayOrder.getCust_name());
        sendOrderPojo.setCust_phone(takeAwayOrder.getCust_phone());
        sendOrderPojo.setCust_tax_id(takeAwayOrder.getCust_tax_id());
        sendOrderPojo.setGrand_total(takeAwayOrder.getGrand_total());
        sendOrderPojo.setOrder_comment(takeAwayOrder.getOrder_comment());
        sendOrderPojo.setOrder_no(takeAwayOrder.getOrder_no());
        sendOrderPojo.setOrder_time(takeAwayOrder.getOrder_time());
        sendOrderPojo.setOrder_timestamp(takeAwayOrder.getOrder_timestamp());
        sendOrderPojo.setOrder_type(takeAwayOrder.getOrder_type());
        sendOrderPojo.setPay_mode(takeAwayOrder.getPay_mode());
        sendOrderPojo.setRest_unique_id(M.getRestUniqueID(context));
        sendOrderPojo.setRestaurant_id(M.getRestID(context));
        sendOrderPojo.setUser_id(M.getWaiterid(context));
        sendOrderPojo.setTotal_amt(takeAwayOrder.getAmount());
        sendOrderPojo.setToken(takeAwayOrder.getToken());
        sendOrderPojo.setDisplay_token(takeAwayOrder.getDisplay_token());
        sendOrderPojo.setDiscount(takeAwayOrder.getDiscount());
        sendOrderPojo.setOffer_id(takeAwayOrder.getOffer_id());
        sendOrderPojo.setTaxes(takeAwayOrder.getTaxes_data());


        // Each order detail becomes an Order whose preference ids are joined with commas, so ids
        // "3" and "8" give "3,8", and no preferences give "".
        List<Order> orders = new ArrayList<>();
        for (OrderDetailPojo orderDetail : takeAwayOrder.getOrder_details()) {
            Order order = new Order();
            order.setDish_comment(orderDetail.getComment());
            order.setDishid(orderDetail.getDishid());

            String preid = "";
            if (orderDetail.getPre() != null && !orderDetail.getPre().isEmpty()) {
                for (PreModel preModel : orderDetail.getPre()) {
                    if (preid.isEmpty()) {
                        preid = preModel.getPreid();
                    } else {
                        preid = preid + "," + preModel.getPreid();
                    }
                }
                order.setPreferencesid(preid);
            } else {
                order.setPreferencesid("");
            }
            order.setPreferences_data(orderDetail.getPreferences_json());
            order.setPrice(orderDetail.getPrice());
            order.setPrice_per_dish(orderDetail.getPriceperdish());
            order.setPrice_per_dish_without_tax(orderDetail.getPrice_per_dish_without_tax());
            order.setPrice_without_tax(orderDetail.getPrice_without_tax());
            order.setQuantity(orderDetail.getQuantity());
            order.setUnit_id(orderDetail.getUnit_id());
            order.setWeight(orderDetail.getWeight());
            order.setOffer_id(orderDetail.getOffer_id());
            order.setDiscount(orderDetail.getDiscount());
            order.setTaxes_data(orderDetail.getTaxes_data());
            orders.add(order);
        }

        sendOrderPojo.setOrder(orders);
        sendOrderPojo.setIs_split(takeAwayOrder.getIs_split());
        sendOrderPojo.setTotal_split(takeAwayOrder.getTotal_split());
        sendOrderPojo.setSplit_data(takeAwayOrder.getSplit_data());
        sendOrderPojo.setPart_payment_flag(takeAwayOrder.getPart_payment_flag());
        sendOrderPojo.setPart_payment_amt(takeAwayOrder.getPart_payment_amt());
        sendOrderPojo.setRounding_json(takeAwayOrder.getRounding_json());
        sendOrderPojo.setRedeem_points(takeAwayOrder.getRedeem_points());
        sendOrderPojo.setService_charge(takeAwayOrder.getService_charge());
        // send_sms "yes" is what the callback checks before showing the success toast.
        sendOrderPojo.setSend_sms("yes");
        sendOrderPojo.setTxn_id(takeAwayOrder.getTxn_id());
        sendOrderPojo.setCustomer_data(takeAwayOrder.getCustomer_data());
        sendOrderPojo.setExtra_charges(takeAwayOrder.getExtra_charges());
        ConnectionDetector cd = new ConnectionDetector(context);
        // Without a connection no request is made; the dialog closes and a no-internet toast
        // appears.
        if (cd.isConnectingToInternet()) {
            // The platform type is set only on the online path, just before the request is built.
            sendOrderPojo.setPlatform_type(AppConst.getPlatform(context));
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call = orderAPI.sendEmailTakeAway(sendOrderPojo);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    // The toast needs an HTTP success, a non-null body and success equal to 1; any
                    // other response closes the dialog silently.
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        M.hideLoadingDialog();
                        if (successPojo != null) {
                            if (successPojo.getSuccess() == 1) {
                                if (sendOrderPojo.getSend_sms() != null) {
                                    if (sendOrderPojo.getSend_sms().equals("yes")) {
                                        Toast.makeText(context, context.getString(R.string.sms_send_success), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // A network failure only closes the dialog, with no message to the user.
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.hideLoadingDialog();
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

}
