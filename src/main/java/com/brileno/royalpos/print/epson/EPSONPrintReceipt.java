/*
 * Builds Epson ePOS2 print jobs for three documents: an order receipt, a short QR code slip and a
 * fixed sample receipt. Each one goes to the cash printer configured in M. Every public run method
 * follows the same order: initializeObject creates a new Printer with this object as its listener,
 * one create method queues text, image, feed and cut commands in that printer's buffer, and
 * printData connects, checks the status and sends. The mPrinter field is the state they share;
 * finalizeObject clears it and sets it to null when a step fails, and after a successful send
 * onPtrReceive disconnects it once the printer reports the result. Which receipt lines appear
 * depends on the order JSON and on M's custom-print switches, and PrintFormat lays out each line.
 */
package com.brileno.royalpos.print.epson;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ReceiveListener of the Printer it creates, so the print result for each job it sends
 * comes back to onPtrReceive on this same object.
 */
public class EPSONPrintReceipt implements ReceiveListener {

    String TAG = "EPSONPrintReceipt";

    Context context;
    Activity activity;
    JSONObject jsonObject;
    PrintFormat pf;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    RoundHelper roundHelper;
    String cashprintermodel, cashprintertarget;

    /**
     * Only stores the inputs and builds the RoundHelper and PrintFormat helpers tied to context.
     * No Printer exists until a run method calls initializeObject. The jsonObject field is read
     * only by createReceiptData.
     */
    public EPSONPrintReceipt(Context context, Activity activity, JSONObject jsonObject) {
        new MemoryCache().clear();
        this.context = context;
        this.activity = activity;
        this.jsonObject = jsonObject;
        roundHelper = new RoundHelper(context);
        pf = new PrintFormat(context);
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
    }

    /**
     * Prints the order held in jsonObject. False means the job never got through sendData; after a
     * failed create or send step, finalizeObject drops the Printer, so the next call starts from a
     * new object. True only means the data was sent; the print result arrives later in
     * onPtrReceive.
     */
    public boolean runPrintReceiptSequence() {
        if (!initializeObject()) {
            return false;
        }
        if (!createReceiptData()) {
            finalizeObject();
            return false;
        }
        if (!printData()) {
            finalizeObject();
            return false;
        }
        return true;
    }

    /**
     * Same three steps as runPrintReceiptSequence, but createQRCode fills the buffer from the
     * given bitmap and from this jsonObject argument, which hides the field of the same name.
     */
    public boolean runPrintQRSequence(Bitmap bitmap, JSONObject jsonObject) {
        if (!initializeObject()) {
            return false;
        }
        if (!createQRCode(bitmap, jsonObject)) {
            finalizeObject();
            return false;
        }
        if (!printData()) {
            finalizeObject();
            return false;
        }
        return true;
    }

    /**
     * Same three steps, filled by createTestReceiptData, which needs no order data and so can
     * check the printer setup on its own.
     */
    public boolean runPrintTestReceiptSequence() {
        if (!initializeObject()) {
            return false;
        }
        if (!createTestReceiptData()) {
            finalizeObject();
            return false;
        }
        if (!printData()) {
            finalizeObject();
            return false;
        }
        return true;
    }

    /**
     * Sends whatever is already queued in mPrinter's command buffer, so a create method must run
     * first. The status is read only after connectPrinter has opened the link and begun a
     * transaction. On a status or send failure the printer is disconnected here, and the run
     * method then finalizes it.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }
        if (!connectPrinter()) {
            return false;
        }
        PrinterStatusInfo status = mPrinter.getStatus();
        dispPrinterWarnings(status);
        // isPrintable requires a non-null status that is both connected and online; otherwise the
        // combined text from makeErrorMessage is shown to the user.
        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }
        // PARAM_DEFAULT tells the ePOS2 library to use its default timeout. On success the
        // connection stays open; onPtrReceive ends the transaction and disconnects once the job
        // result arrives.
        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }
        return true;
    }


    /**
     * The single Printer handle shared by all methods here. initializeObject sets it, a create
     * method fills it, printData sends it, and finalizeObject sets it back to null. Each create
     * method and printData return false while it is null.
     */
    private Printer mPrinter = null;

    /**
     * Turns the order JSON into queued printer commands. Most text lines collect in textData and
     * go to addText in one call near the end. When Globals.deviceType is 7 and a line needs
     * another text size (brand, total, refund banner), the pending text is flushed first so the
     * size change hits only that line. A JSONException or Epos2Exception returns false, possibly
     * with some commands already queued, which the run method then clears through finalizeObject.
     */
    public boolean createReceiptData() {
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }
        // The paper width from settings must be set before any pf padding call, because the line
        // widths and pf.setSize (checked at the order-by and QR steps) depend on it.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // order_time is required. When it is non-empty it is parsed with the ymdhms pattern
            // and formatted again as dmyhms, and that formatted string is reused in the QR text.
            String order_time = (jsonObject.getString("order_time"));
            if (order_time != null && !order_time.isEmpty())
                order_time = dateTimeFormat.dmyhms.format(dateTimeFormat.convertStringToDate(order_time, dateTimeFormat.ymdhms));
            String cust_name = jsonObject.getString("cust_name");
            String order_comment = "";
            if (jsonObject.has("order_comment"))
                order_comment = jsonObject.getString("order_comment");
            // Keys read with getString or getJSONArray and no has() check (order_time, cust_name,
            // order_no, token, total_amt, grand_total, cash, return_cash, order) are required: a
            // missing one throws JSONException and the method returns false.
            String order_no = jsonObject.getString("order_no");
            String token = jsonObject.getString("token");
            // Falls back to the second hyphen-separated part of order_no, e.g. "12-345" gives
            // "345"; an order_no with no hyphen makes index 1 out of range and throws.
            if (token == null)
                token = order_no.split("-")[1];
            String total_amt = jsonObject.getString("total_amt");
            String grand_total = jsonObject.getString("grand_total");
            String paymod_mode_text = "";
            if (jsonObject.has("pay_mode_text"))
                paymod_mode_text = jsonObject.getString("pay_mode_text");
            String pay_mode = null;
            if (jsonObject.has("pay_mode"))
                pay_mode = jsonObject.getString("pay_mode");
            String cash = jsonObject.getString("cash");
            String return_cash = jsonObject.getString("return_cash");
            JSONArray taxes = null;
            if (jsonObject.has("taxes"))
                taxes = jsonObject.getJSONArray("taxes");
            JSONArray jsonarray = jsonObject.getJSONArray("order");
            String pack_charge = null;
            if (jsonObject.has("pack_charge"))
                pack_charge = jsonObject.getString("pack_charge");
            String part_payment_amt = null;
            if (jsonObject.has("part_payment_amt"))
                part_payment_amt = jsonObject.getString("part_payment_amt");
            String order_status = "";
            if (jsonObject.has("order_status"))
                order_status = jsonObject.getString("order_status");
            String round_amt = null;
            if (jsonObject.has("rounding_json")) {
                // round_amt stays null unless rounding_json yields a non-zero value, e.g. "0.00"
                // becomes null, so the cash-rounding line below prints only for a real adjustment.
                round_amt = roundHelper.extractRoundJSON(jsonObject.getString("rounding_json"));
                if (round_amt != null && Double.parseDouble(round_amt) == 0)
                    round_amt = null;
            }
            String redeem_points = null;
            if (jsonObject.has("redeem_points"))
                redeem_points = jsonObject.getString("redeem_points");
            // Logo and footer images come from fixed file names in AppConst.folder_dir. Each is
            // decoded only when its file exists and its custom-print switch is on; otherwise the
            // bitmap stays null and no image command is queued.
            File file1 = new File(AppConst.folder_dir + "logo.png");
            File file2 = new File(AppConst.folder_dir + "footerimg.png");

            Bitmap logoimage = null;
            if (file1.exists() && M.getCustomPrint(M.key_logo, context)) {
                logoimage = BitmapFactory.decodeFile(file1.getAbsolutePath());
            }
            Bitmap footerimg = null;
            if (file2.exists() && M.getCustomPrint(M.key_footer_img, context)) {
                footerimg = BitmapFactory.decodeFile(file2.getAbsolutePath());
            }
            boolean brand_name = M.getCustomPrint(M.key_brandName, context);

            // Only when Globals.deviceType is 7 are the logo and the double-size brand name queued
            // directly on mPrinter. They print ahead of all receipt text because textData is still
            // empty here.
            if (Globals.deviceType == 7) {
                if (mPrinter == null)
                    return false;
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                if (logoimage != null)
                    mPrinter.addImage(logoimage, 0, 0,
                            logoimage.getWidth(),
                            logoimage.getHeight(),
                            Printer.COLOR_1,
                            Printer.MODE_MONO,
                            Printer.HALFTONE_DITHER,
                            Printer.PARAM_DEFAULT,
                            Printer.COMPRESS_AUTO);
                mPrinter.addTextSize(2, 2);
                if (brand_name)
                    mPrinter.addText(pf.padLine2(M.getBrandName(context), ""));
                mPrinter.addTextSize(1, 1);
                mPrinter.addFeedLine(1);
            }
            // Each optional header line has its own M.getCustomPrint switch, so turning one off
            // removes just that line.
            if (M.getCustomPrint(M.key_location, context))
                textData.append(pf.padLine2(M.getRestName(context), "") + "\n");
            if (M.getCustomPrint(M.key_outlet_address, context))
                textData.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            if (M.getCustomPrint(M.key_outlet_phone, context))
                textData.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            if (M.getCustomPrint(M.key_outlet_tax_no, context) && M.getGST(context) != null && !M.getGST(context).trim().isEmpty())
                textData.append(pf.padLine2(M.getGST(context), "") + "\n");
            textData.append(pf.divider() + "\n");
            // The label before the waiter name depends on the role: cashier wording for the
            // bill-counter view, salesman wording when M.getType is "2" or "4", and order-by
            // wording otherwise.
            String order_by = context.getString(R.string.txt_order_by);
            if (M.getView(context).equalsIgnoreCase(RoleHelper.billcounter))
                order_by = context.getString(R.string.txt_cashier);
            else if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                order_by = context.getString(R.string.txt_salesman);

            if (!M.getCustomPrint(M.key_order_by, context)) {
                textData.append(pf.padLine2(order_time, "") + "\n");
            } else {
                // On any paper size other than pf.smallsize, the name and time share one line as
                // padLine2's left and right parts; on small paper they go on two separate lines.
                if (pf.setSize != pf.smallsize) {
                    textData.append(pf.padLine2(order_by + " : " + M.getWaitername(context), order_time) + "\n");
                } else {
                    textData.append(pf.padLine2(order_by + " : " + M.getWaitername(context), "") + "\n");
                    textData.append(pf.padLine2(order_time, "") + "\n");
                }
            }
            if (M.getCustomPrint(M.key_payment_type, context) && paymod_mode_text != null && !paymod_mode_text.trim().isEmpty())
                textData.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + paymod_mode_text, "") + "\n");

            // The token line gets its own divider. The invoice number line after it is added
            // without padding.
            if (M.getCustomPrint(M.key_token, context)) {
                if (M.getCustomPrint(M.key_token, context)) {
                    textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");
                    textData.append(pf.divider() + "\n");
                }

            }
            if (M.getCustomPrint(M.key_invoice_no, context))
                textData.append(context.getString(R.string.invoice_no) + " # " + order_no + "\n");
            // The duplicate mark needs all three conditions: the isDuplicate key is present, the
            // print-duplicate switch is on, and the value is true.
            if (jsonObject.has("isDuplicate"))
                if (M.getCustomPrint(M.key_print_duplicate, context))
                    if (jsonObject.getBoolean("isDuplicate"))
                        textData.append(pf.padLine4(context.getString(R.string.duplicate)) + "\n");

            textData.append(pf.divider() + "\n");
            // Address and phone sit inside the customer-name check, so they print only when a
            // non-empty cust_name exists; the whole block ends with one divider.
            if (M.getCustomPrint(M.key_cust_name, context))
                if (cust_name != null && !cust_name.isEmpty()) {
                    textData.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " " + cust_name, "") + "\n");
                    if (M.getCustomPrint(M.key_cust_address, context))
                        if (jsonObject.has("cust_address") && !jsonObject.getString("cust_address").isEmpty())
                            textData.append(pf.padLine2(jsonObject.getString("cust_address"), "") + "\n");
                    if (M.getCustomPrint(M.key_cust_phone, context))
                        if (jsonObject.has("cust_phone") && !jsonObject.getString("cust_phone").isEmpty())
                            textData.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " " + jsonObject.getString("cust_phone"), "") + "\n");
                    textData.append(pf.divider() + "\n");
                }
            if (M.getCustomPrint(M.key_order_note, context))
                if (order_comment != null && !order_comment.trim().isEmpty()) {
                    textData.append(pf.padLine2(order_comment, "") + "\n");
                    textData.append(pf.divider() + "\n");
                }
            // txtTaxNo keeps the customer tax number only when it was printed, and stays empty
            // otherwise. It feeds the QR text built near the end.
            String txtTaxNo = "";
            if (M.getCustomPrint(M.key_cust_taxno, context)) {
                if (jsonObject.has("tax_no") && !jsonObject.getString("tax_no").isEmpty()) {
                    txtTaxNo = jsonObject.getString("tax_no");
                    textData.append(pf.padLine2(jsonObject.getString("tax_no"), "") + "\n");
                    textData.append(pf.divider() + "\n");
                }
            }

            if (jsonObject.has("cust_data")) {
                // cust_data holds a JSON object stored as a string, so it is parsed again here;
                // bad JSON there throws and fails the whole receipt.
                JSONObject customerObj = new JSONObject(jsonObject.getString("cust_data"));
                if (M.getCustomPrint(M.key_cust_cardno, context))
                    if (customerObj.has("card_no")) {
                        textData.append(pf.padLine2(customerObj.getString("card_no"), "") + "\n");
                        textData.append(pf.divider() + "\n");
                    }
            }
            // The transaction id prints only when txn_id is present and non-empty, followed by its
            // own divider.
            if (M.getCustomPrint(M.key_transid, context) && jsonObject != null && jsonObject.has("txn_id")) {
                String txn_id = jsonObject.getString("txn_id");
                if (txn_id != null && !txn_id.isEmpty()) {
                    textData.append(pf.padLine2(txn_id, "") + "\n");
                    textData.append(pf.divider() + "\n");
                }
            }

            textData.append(pf.divider() + "\n");
            textData.append(
                    pf.padLine1(context.getString(R.string.item),
                            (context.getString(R.string.txt_qty)),
                            (context.getString(R.string.txt_rate)),
                            context.getString(R.string.txt_amount))
                            + "\n");


            String status;
            String prenm;
            // subitem counts the rows that pass the filter below and subqty adds up their
            // quantities. For example, two rows with quantity 2 and 3 give Items:2 and Qty:5 in
            // the summary line.
            long subqty = 0, subitem = 0;
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject order = jsonarray.getJSONObject(i);
                // status defaults to "" when the row has none, and an empty status passes the
                // filter. Trace: a row with status "3" on an order whose order_status is "" is
                // skipped; the same row prints when order_status is "4".
                status = "";
                if (order.has("status"))
                    status = order.getString("status");
                // items with status 3 are left out unless the whole order is refunded
                if ((status != null && status.equals("4")) ||
                        (order_status == null || status == null || (order_status.equals("4") || !status.equals("3")))) {
                    subitem++;
                    // quantity must be an integer string, because Long.parseLong reads it both for
                    // subqty and for the per-dish division below.
                    String qty = order.getString("quantity");
                    subqty += Long.parseLong(qty);
                    // dishname is required even when dish_name is present, because it is read
                    // first; dish_name, when there, replaces it.
                    String dishname = order.getString("dishname");
                    if (order.has("dish_name"))
                        dishname = order.getString("dish_name");
                    String totalprice = order.getString("price");
                    String price = order.getString("priceperdish");
                    // With the price-with-tax setting on, the _wt fields replace the base prices
                    // where the row has them; a missing _wt key leaves the base value.
                    if (M.isPriceWT(context)) {
                        if (order.has("price_wt"))
                            totalprice = order.getString("price_wt");
                        if (order.has("priceperdish_wt"))
                            price = order.getString("priceperdish_wt");
                    }
                    // A zero per-dish price is worked out from total and quantity: a price of 150
                    // over quantity 3 gives "50.0", which pf.setFormat then formats like the other
                    // amounts.
                    if (Double.parseDouble(price) == 0) {
                        price = Double.valueOf(Double.parseDouble(totalprice) / Long.parseLong(qty)).toString(); //for print per dish
                    }
                    String weight;
                    // A positive weight adds the weight and the unit short name to the row name,
                    // e.g. "Dish" with weight 0.5 and unit kg prints "Dish 0.5kg". Otherwise only
                    // a trailing space is added, and unit_sort_name is not read.
                    if (order.has("weight")) {
                        weight = order.getString("weight");
                        dishname += " " + ((weight != null && !weight.trim().isEmpty() && Double.parseDouble(weight) > 0) ? (weight + order.getString("unit_sort_name")) : "");
                    }

                    textData.append(pf.padLine1(dishname, "" + qty, pf.setFormat(price), pf.setFormat("" + totalprice)) + "\n");
                    // When the row has a pre_array, each modifier prints as quantity X
                    // name-amount, using amount_wt under the price-with-tax setting. Only a row
                    // without pre_array falls back to a plain prenm text line.
                    if (order.has("pre_array")) {
                        JSONArray pre_array = order.getJSONArray("pre_array");
                        for (int j = 0; j < pre_array.length(); j++) {
                            JSONObject pobj = pre_array.getJSONObject(j);
                            String pre_qty = pobj.getString("quantity");
                            String pre_price = pobj.getString("amount");
                            if (M.isPriceWT(context))
                                if (pobj.has("amount_wt"))
                                    pre_price = pobj.getString("amount_wt");
                            textData.append(pf.padLine2("    " + pre_qty + " X " + pobj.getString("name") + "-" + pf.setFormat(pre_price), "   ") + "\n");
                        }
                    } else if (order.has("prenm")) {
                        prenm = order.getString("prenm");
                        if (prenm != null && !prenm.isEmpty())
                            textData.append(pf.padLine1("    " + prenm, "", "", "") + "\n");
                    }
                    // The item discount prints only when its string is non-blank and parses above
                    // zero; the label goes in padLine2's right column.
                    if (M.getCustomPrint(M.key_item_discount, context) && order.has("discount")) {
                        String item_discount = order.getString("discount");
                        if (item_discount != null && !item_discount.trim().isEmpty()) {
                            if (Double.parseDouble(item_discount) > 0) {
                                textData.append(
                                        pf.padLine2("    ", context.getString(R.string.txt_discount) + " " + item_discount)
                                                + "\n");
                            }
                        }
                    }
                    String hsn_no = null;
                    if (order.has("hsn_no"))
                        hsn_no = order.getString("hsn_no");
                    // The HSN code prints under the item only when its switch is on and the row
                    // has a non-blank hsn_no.
                    if (M.getCustomPrint(M.key_hsn_no, context))
                        if (hsn_no != null && !hsn_no.trim().isEmpty()) {
                            textData.append(
                                    pf.padLine1(context.getString(R.string.txt_hsn) + hsn_no, "", "", "")
                                            + "\n");
                        }
                    // combo, like package below, is comma-separated text: each part prints as its
                    // own row, and a value with no comma prints as one row.
                    if (order.has("combo")) {
                        String combo = order.getString("combo");
                        if (combo != null && !combo.isEmpty()) {
                            if (combo.contains(",")) {
                                String[] array2 = combo.split(",");
                                for (final String raw_txt : array2)
                                    textData.append(pf.padLine1(raw_txt, "", "", "") + "\n");
                            } else
                                textData.append(pf.padLine1(combo, "", "", "") + "\n");
                        }
                    }
                    if (order.has("package")) {
                        String pack_items = order.getString("package");
                        if (pack_items != null && pack_items.length() > 0) {
                            if (pack_items.contains(",")) {
                                String[] array2 = pack_items.split(",");
                                for (final String raw_txt : array2)
                                    textData.append(pf.padLine1(raw_txt, "", "", "") + "\n");
                            } else
                                textData.append(pf.padLine1(pack_items, "", "", "") + "\n");
                        }
                    }
                    // The item's taxes are joined on one line with tab characters, each shaped as
                    // name@percent%-value, e.g. a tax named CGST at 6 percent prints as "CGST@6%-"
                    // followed by its formatted value.
                    if (order.has("taxes_data")) {
                        JSONArray array = order.getJSONArray("taxes_data");
                        if (M.getCustomPrint(M.key_item_taxes, context)) {
                            String taxdata;
                            List<String> list_taxes = new ArrayList<>();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject tax = array.getJSONObject(j);
                                taxdata = tax.getString("tax_name") + "@" + tax.getString("tax_per") + "%" + "-" + pf.setFormat(tax.getString("tax_value"));
                                list_taxes.add(taxdata);
                            }
                            textData.append(pf.padLine2(TextUtils.join("\t", list_taxes), "") + "\n");
                        }
                    }
                    if (M.getCustomPrint(M.key_item_comment, context))
                        if (order.has("dish_comment") && order.getString("dish_comment") != null && !order.getString("dish_comment").isEmpty()) {
                            textData.append(pf.padLine2("   " + order.getString("dish_comment"), "") + "\n");
                        }
                }
            }
            textData.append(pf.divider() + "\n");
            // The summary line uses the loop counters, so it counts only the rows that were
            // printed.
            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                textData.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + subitem, context.getString(R.string.txt_qty) + ":" + subqty) + "\n");
                textData.append(pf.divider() + "\n");
            }
            if (M.getCustomPrint(M.key_subtotal, context))
                textData.append(pf.padLine2(context.getString(R.string.txt_subtotal), total_amt) + "\n");

            // redeem_points is a JSON object string that must hold redeem_points, redeem_amount
            // and points_per_one_currency; a missing key throws and fails the receipt.
            if (M.getCustomPrint(M.key_loyalty_points, context) && redeem_points != null && redeem_points.trim().length() > 0) {
                JSONObject redeem = new JSONObject(redeem_points);
                textData.append(pf.padLine2(context.getString(R.string.redeem_point) + "(" + redeem.getString("redeem_points") + ")", pf.setFormat(redeem.getString("redeem_amount"))) + "\n");
                textData.append(pf.padLine2("(" + redeem.getString("points_per_one_currency") + " Points=1)", "  ") + "\n");
            }
            // tax_total adds up every tax_value whether or not the tax list is printed, because
            // the QR text needs it; values 29 and 29 give 58.0.
            double tax_total = 0.00;
            double tax_per;
            if (taxes != null && taxes.length() > 0)
                for (int i = 0; i < taxes.length(); i++) {
                    JSONObject order = taxes.getJSONObject(i);
                    String tax_name = order.getString("tax_name");
                    String taxperlable = order.getString("tax_per");
                    String taxvalue = order.getString("tax_value");
                    tax_per = Double.parseDouble(taxvalue);
                    tax_total += tax_per;
                    if (M.getCustomPrint(M.key_tax_list, context))
                        textData.append(pf.padLine2(tax_name + " @" + taxperlable + "%", taxvalue) + "\n");
                }

            // The service charge label comes from the custom name stored in settings, not from a
            // string resource.
            if (M.getCustomPrint(M.key_service_charge, context) && jsonObject.has("service_charge")) {
                String serv_charge = jsonObject.getString("service_charge");
                if (serv_charge != null && serv_charge.trim().length() > 0)
                    textData.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat("" + serv_charge)) + "\n");
            }
            // Packaging and delivery charges print only when they parse above zero; a zero value
            // adds no line.
            if (M.getCustomPrint(M.key_packaging_charge, context) && pack_charge != null && pack_charge.trim().length() > 0) {
                Double pack_chrg = Double.parseDouble(pack_charge);
                if (pack_chrg > 0)
                    textData.append(pf.padLine2(context.getString(R.string.txt_packaging_charge), pf.setFormat(pack_charge)) + "\n");
            }
            if (M.getCustomPrint(M.key_delivery_charge, context))
                if (jsonObject.has("delivery_charge")) {
                    if (!jsonObject.getString("delivery_charge").isEmpty()) {
                        Double delv_chrg = Double.parseDouble(jsonObject.getString("delivery_charge"));
                        if (delv_chrg > 0)
                            textData.append(pf.padLine2(context.getString(R.string.delivery_charges), pf.setFormat(delv_chrg.toString())) + "\n");
                    }
                }
            // extra_charges is a JSON array stored as a string. Each entry prints as
            // payment_mode_name with its percent in parentheses, e.g. "Card(2%)", against
            // charges_value.
            if (M.getCustomPrint(M.key_extra_charge, context))
                if (jsonObject.has("extra_charges")) {
                    if (!jsonObject.getString("extra_charges").isEmpty()) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("extra_charges"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject order = jsonArray.getJSONObject(i);
                            String extra_charges = order.getString("payment_mode_name") + "(" + order.getString("charges_per") + "%)";
                            String amt = pf.setFormat(order.getString("charges_value"));
                            textData.append(pf.padLine2(extra_charges, amt) + "\n");
                        }
                    }
                }
            // round_amt is already null when its value is zero, so in practice this check only
            // filters the null case.
            if (M.getCustomPrint(M.key_cash_rounding, context) && round_amt != null && Double.parseDouble(round_amt) != 0)
                textData.append(pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat("" + round_amt)) + "\n");
            if (M.getCustomPrint(M.key_tip, context) && jsonObject != null && jsonObject.has("tip")) {
                JSONObject tip = new JSONObject(jsonObject.getString("tip"));
                if (tip.has("tip_amount"))
                    textData.append(pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(tip.getString("tip_amount"))) + "\n");
            }

            // ord_discount defaults to "0", so with no order discount the Amount line equals
            // grand_total. discount_per is wrapped in parentheses only when it is non-empty.
            String ord_discount = "0", discount_per = "";
            if (jsonObject.has("discount")) {
                JSONObject discount = new JSONObject(jsonObject.getString("discount"));
                ord_discount = discount.getString("discount_amount");
                if (discount.has("discount_per")) {
                    discount_per = discount.getString("discount_per");
                    if (discount_per != null && !discount_per.isEmpty())
                        discount_per = "(" + discount_per + "%)";
                }
            }
            // The amount before the discount is rebuilt by adding the discount back: a grand_total
            // of 90 with a discount_amount of 10 prints Amount 100, then Discount 10, then Total
            // 90.
            Double fnl_amt = Double.parseDouble(grand_total);
            fnl_amt = fnl_amt + Double.parseDouble(ord_discount);

            if (M.getCustomPrint(M.key_amount, context)) {
                textData.append(pf.padLine2(context.getString(R.string.amount), pf.setFormat("" + fnl_amt)) + "\n");
            }

            if (M.getCustomPrint(M.key_discount, context))
                if (ord_discount != null && !ord_discount.isEmpty() && Double.parseDouble(ord_discount) != 0)
                    textData.append(pf.padLine2(context.getString(R.string.txt_discount) + discount_per, pf.setFormat(ord_discount)) + "\n");

            // When Globals.deviceType is 7, the text gathered so far is flushed so that only the
            // total line gets the 2x2 size, and the size then goes back to 1x1. Other device types
            // keep the total in textData at normal size.
            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType == 7) {
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addText(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(grand_total)));
                    mPrinter.addTextSize(1, 1);
                    mPrinter.addFeedLine(1);
                } else
                    textData.append(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(grand_total)) + "\n");
            }
            // An order_status of "4" adds the refund banner, using the same flush-and-enlarge
            // steps as the total.
            if (order_status != null && order_status.trim().length() > 0)
                if (order_status.equals("4")) {
                    if (Globals.deviceType == 7) {
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextSize(2, 2);
                        mPrinter.addText(pf.padLine3(context.getString(R.string.refund), "") + "\n\n");
                        mPrinter.addTextSize(1, 1);
                        mPrinter.addFeedLine(1);
                    } else
                        textData.append(pf.padLine3(context.getString(R.string.refund), "") + "\n\n");
                }
            // An amount_due key takes precedence over split_data. Each split_data entry prints a
            // paid line and a payment type line, using payment_mode when payment_mode_text is
            // missing or blank.
            if (jsonObject.has("amount_due"))
                textData.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject.getString("amount_due"))) + "\n");
            else if (jsonObject.has("split_data")) {
                JSONArray split_data = jsonObject.getJSONArray("split_data");
                if (split_data != null && split_data.length() > 0)
                    for (int j = 0; j < split_data.length(); j++) {
                        JSONObject split_obj = split_data.getJSONObject(j);
                        textData.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(split_obj.getString("split_amount"))) + "\n");
                        if (split_obj.has("payment_mode_text")) {
                            String paymod_txt = split_obj.getString("payment_mode_text");
                            if (paymod_txt != null && paymod_txt.trim().length() > 0)
                                textData.append(pf.padLine2(context.getString(R.string.payment_type), paymod_txt) + "\n");
                            else
                                textData.append(pf.padLine2(context.getString(R.string.payment_type), split_obj.getString("payment_mode")) + "\n");
                        } else
                            textData.append(pf.padLine2(context.getString(R.string.payment_type), split_obj.getString("payment_mode")) + "\n");
                    }
            }
            // Part payments print only when pay_mode is "-2" and part_payment_amt holds a JSON
            // array string; each entry must have amount and payment_mode_text.
            if (pay_mode != null && pay_mode.equals("-2"))
                if (part_payment_amt != null && part_payment_amt.length() > 0) {
                    JSONArray part_payments = new JSONArray(part_payment_amt);
                    for (int j = 0; j < part_payments.length(); j++) {
                        JSONObject split_obj = part_payments.getJSONObject(j);
                        textData.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(split_obj.getString("amount"))) + "\n");
                        textData.append(pf.padLine2(context.getString(R.string.payment_type), split_obj.getString("payment_mode_text")) + "\n");
                        split_obj.getString("payment_mode_text");
                    }

                    if (order_status == null)
                        order_status = "";
                    // The amount-due line appears only after exactly one part payment, when
                    // part_amt_due exists and order_status is not "4".
                    if (part_payments.length() == 1 && jsonObject.has("part_amt_due") && !order_status.equals("4"))
                        textData.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(jsonObject.getString("part_amt_due"))) + "\n");
                }
            // Cash tendered and change print together, and only when return_cash parses above
            // zero.
            if (M.getCustomPrint(M.key_change_cash, context))
                if (return_cash != null && return_cash.trim().length() > 0 && Double.parseDouble(return_cash) > 0) {
                    textData.append("\n");
                    textData.append(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(cash)) + "\n");
                    textData.append(pf.padLine2(context.getString(R.string.txt_change), pf.setFormat(return_cash)) + "\n");
                }
            // The wallet balance label starts with the wallet name stored in settings.
            if (jsonObject.has("wallet_bal")) {
                textData.append(pf.padLine2(M.retriveVal(M.key_wallet_name, context) + " Balance: " + pf.setFormat(jsonObject.getString("wallet_bal")), "") + "\n");
            }

            textData.append(pf.divider() + "\n");
            // With the footer switch on, an empty configured footer prints the built-in thank-you
            // and visit-again lines; otherwise the configured text replaces them.
            if (M.getCustomPrint(M.key_footer_text, context)) {
                if (M.getreceipt_footer(context).length() == 0) {
                    textData.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    textData.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else {
                    textData.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }

            }

            // The default footer text from pf is added on every receipt, whatever the switches
            // say.
            textData.append(pf.defFooterTxt());
            // With the QR option on, pf builds the QR content from the customer tax number,
            // formatted order time, tax_total and grand_total. Where the bitmap goes depends on
            // Globals.deviceType: 5 prints it through AidlUtil instead of mPrinter, 7 queues it on
            // mPrinter, and values below 5 append Globals image data to textData, with the
            // $al_center$ marker in front unless the paper is small. Any other type prints no QR.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                String txt_qrcode = pf.generateQRCodeTxt(txtTaxNo, order_time, pf.setFormat("" + tax_total), grand_total);
                Bitmap qrcodeimage = pf.generateQRCode(txt_qrcode);
                if (qrcodeimage != null)
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(qrcodeimage);
                    } else if (Globals.deviceType == 7) {
                        mPrinter.addImage(qrcodeimage, 0, 0,
                                qrcodeimage.getWidth(),
                                qrcodeimage.getHeight(),
                                Printer.COLOR_1,
                                Printer.MODE_MONO,
                                Printer.HALFTONE_DITHER,
                                Printer.PARAM_DEFAULT,
                                Printer.COMPRESS_AUTO);
                    } else if (Globals.deviceType < 5) {
                        if (pf.setSize != pf.smallsize) {
                            textData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(qrcodeimage));
                        } else {
                            textData.append(Globals.getImageDataPosPrinterLogo(qrcodeimage));
                        }
                    }
            } else {
                // The footer image is used only when the QR option is off, so the two never print
                // together. Commands print in the order they are queued, so this image, like the
                // QR image above, comes before any text still held in textData.
                if (footerimg != null) {
                    mPrinter.addImage(footerimg, 0, 0,
                            footerimg.getWidth(),
                            footerimg.getHeight(),
                            Printer.COLOR_1,
                            Printer.MODE_MONO,
                            Printer.HALFTONE_DITHER,
                            Printer.PARAM_DEFAULT,
                            Printer.COMPRESS_AUTO);
                }
            }
            // The bottom-space option adds four blank lines before the feed and cut.
            if (M.getCustomPrint(M.key_bill_bottom_space, context))
                textData.append("\n\n\n\n");

            Log.d(TAG, "other data");
            Log.d(TAG, "" + textData);
            // All remaining text goes out in one addText call, and two feed lines and a feed cut
            // then end the job. Nothing is sent until printData runs.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addFeedLine(2);
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Epos2Exception e) {
            Log.d(TAG, "Epos2Exception:" + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            Log.d(TAG, "JSONException:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Queues a short slip: the brand name in double size, then optional location, token and
     * invoice number lines, the total, a divider, the given bitmap and the default footer, then a
     * cut. Unlike createReceiptData, each block goes to addText as soon as it is built. The
     * jsonObject argument, not the field, supplies token, orderno and grandtotal; when it is null
     * those lines are skipped.
     */
    public boolean createQRCode(Bitmap bitmap, JSONObject jsonObject) {
        StringBuilder textData = new StringBuilder();
        String token = null, order_no = null, grandtotal = null;
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

        if (mPrinter == null) {
            return false;
        }
        try {
            // When jsonObject is non-null, all three keys are required; a missing one jumps to the
            // JSONException handler, so no later slip commands are queued.
            if (jsonObject != null) {
                token = jsonObject.getString("token");
                order_no = jsonObject.getString("orderno");
                grandtotal = jsonObject.getString("grandtotal");
            }

            // The brand name prints here with no custom-print check, unlike the brand switch used
            // on the receipt.
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addTextSize(2, 2);
            textData.append(pf.padLine2(M.getBrandName(context), ""));
            textData.append("\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
            mPrinter.addTextSize(1, 1);
            mPrinter.addFeedLine(1);

            if (M.getCustomPrint(M.key_location, context)) {
                textData.append(pf.padLine2(M.getRestName(context), ""));
                textData.append("\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            if (M.getCustomPrint(M.key_token, context))
                if (token != null) {
                    textData.append(pf.padLine2(context.getString(R.string.txt_token) + " # " + token, ""));
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                }

            if (order_no != null)
                if (M.getCustomPrint(M.key_invoice_no, context)) {
                    textData.append(pf.padLine2(context.getString(R.string.invoice_no) + " # " + order_no, ""));
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                }
            if (grandtotal != null) {
                // The total label here is fixed English text rather than a string resource.
                textData.append(pf.padLine2("Total : " + pf.setFormat(grandtotal), ""));
                textData.append("\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }
            textData.append(pf.divider());
            textData.append("\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());


            // With a null bitmap the image is left out and the rest of the slip still prints.
            if (bitmap != null) {
                mPrinter.addImage(bitmap, 0, 0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        Printer.COLOR_1,
                        Printer.MODE_MONO,
                        Printer.HALFTONE_DITHER,
                        Printer.PARAM_DEFAULT,
                        Printer.COMPRESS_AUTO);
            }

            textData.append(pf.defFooterTxt());
            textData.append("\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            // Three feed lines in total come before the cut.
            mPrinter.addFeedLine(1);
            textData.delete(0, textData.length());
            mPrinter.addFeedLine(2);
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (JSONException e) {
        } catch (Exception e) {
            Log.d("Exception printer----", "" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Queues a fixed sample receipt. Only the header values (brand, address, phone, GST, waiter)
     * come from settings, plus the current time. The logo prints whenever logo.png exists, with no
     * custom-print switch check. Any exception makes the method return false.
     */
    public boolean createTestReceiptData() {
        StringBuilder textData = new StringBuilder();
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            File file1 = new File(AppConst.folder_dir + "logo.png");
            if (file1.exists()) {
                Bitmap logoimage = BitmapFactory.decodeFile(file1.getAbsolutePath());
                mPrinter.addImage(logoimage, 0, 0,
                        logoimage.getWidth(),
                        logoimage.getHeight(),
                        Printer.COLOR_1,
                        Printer.MODE_MONO,
                        Printer.HALFTONE_DITHER,
                        Printer.PARAM_DEFAULT,
                        Printer.COMPRESS_AUTO);
            }
            mPrinter.addFeedLine(1);

            textData.append(M.getBrandName(context) + "\n");
            textData.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            textData.append("Phone: " + M.getRestPhoneNumber(context) + "\n");
            textData.append("GST# " + M.getGST(context) + "\n");
            textData.append("--------------------------------------\n");
            textData.append("Order By : " + M.getWaitername(context) + "\t");
            textData.append(dateTimeFormat.ymdhms.format(new Date()) + "\n");
            textData.append("ORDER # 1025555555555\n");
            textData.append("--------------------------------------\n");
            textData.append("TOKEN # 203\t" + "dine in" + "\n");

            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextSize(1, 1);
            textData.append("--------------------------------------\n");
            textData.append("Order comment \t");
            textData.append(
                    "need spicy"
            );
            textData.append("\n");
            textData.append("--------------------------------------\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            // padLine fills each row to 40 columns: the left text is 22 characters and "120" is 3,
            // so 15 spaces go between them.
            textData.append(padLine("1    CHEESE MAYO FRIES", "120", 40, " ") + "\n");
            textData.append(padLine("1    CHEESE MAYO FRIES", "120", 40, " ") + "\n");
            textData.append(padLine("1    CHEESE MAYO FRIES", "120", 40, " ") + "\n");
            textData.append(padLine("1    CHEESE MAYO FRIES", "120", 40, " ") + "\n");

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            textData.append("--------------------------------------\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            // The sample totals are fixed text that agrees with the rows: four items at 120 make
            // 480, the two tax lines add 58 for 538, and 600 cash leaves 62 change.
            textData.append("SUBTOTAL                    480\n");
            textData.append("CGST @6%                    29\n");
            textData.append("SGST @6%                    29\n");

            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextSize(2, 2);
            // Only the total line is printed at 2x2 size; the size goes back to 1x1 straight
            // after.
            mPrinter.addText("TOTAL       538\n");
            mPrinter.addTextSize(1, 1);
            mPrinter.addFeedLine(1);
            textData.append("CASH                         600\n");
            textData.append("CHANGE                     62\n");
            textData.append("--------------------------------------\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            textData.append("Thank you\n" + "Visit Again\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addFeedLine(2);
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            Log.d("Exception printer----", "" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Opens the connection and a transaction, taking the target from M at call time. If
     * beginTransaction fails, the connection is closed before returning false, so no link stays
     * open.
     */
    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.connect(M.getCashPrinterIP(context), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", context);
            return false;
        }
        try {
            mPrinter.beginTransaction();
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception ex) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Always calls disconnectPrinter first, so any earlier Printer is closed and cleared before
     * the new one is built.
     */
    private boolean initializeObject() {
        disconnectPrinter();
        try {
            // The stored printer model must be an integer string giving the ePOS2 printer series,
            // and MODEL_ANK is the language model. A non-numeric value throws and is reported here
            // as a failure.
            mPrinter = new Printer(Integer.valueOf(M.getCashPrinterModel(context)), Printer.MODEL_ANK, context);
        } catch (Exception e) {
            Log.d(TAG, "initializeObject() " + e.getMessage());
            ShowMsg.showException(e, "Printer", context);
            return false;
        }
        // Registering this object means onPtrReceive is called when a sent job finishes.
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * Puts the right text at the end of a fixed-width line, with null inputs treated as empty and
     * a null pad as a space. For example, "AB" and "9" at 5 columns give "AB  9". If the two texts
     * together are longer than columnsPerLine, they are joined with a single pad string and the
     * line is wider than asked.
     */
    protected String padLine(String leftText, String rightText, int columnsPerLine, String padString) {
        if (leftText == null)
            leftText = "";
        if (rightText == null)
            rightText = "";
        if (padString == null)
            padString = " ";
        int len = leftText.length() + rightText.length();
        if (len > columnsPerLine) {
            return leftText + padString + rightText;
        }
        return leftText + repeat(padString, (columnsPerLine - (leftText.length() + rightText.length()))) + rightText;
    }

    /**
     * Builds len null characters and replaces each with s, so repeat("-", 3) gives "---" and a pad
     * of two characters doubles the width. A len of 0 gives "".
     */
    protected String repeat(String s, int len) {
        return (new String(new char[len])).replace("\0", s);
    }

    /**
     * Called by the ePOS2 library after a sent job finishes. On the UI thread it shows an error
     * message for a failed job that has a status, then starts a separate thread to end the
     * transaction and disconnect, which keeps those calls off the UI thread. With no activity it
     * does nothing and the printer stays connected.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                if (code != Epos2CallbackCode.CODE_SUCCESS && status != null) {
                    ShowMsg.showMsg(makeErrorMessage(status), context);
                }
                dispPrinterWarnings(status);
                new Thread(() -> {
                    disconnectPrinter();
                }).start();
            }
        });
    }

    /**
     * Ends the transaction and disconnects in two separate try blocks, so a failed endTransaction
     * still lets disconnect run. Errors are shown through activity on the UI thread.
     * finalizeObject always runs last, leaving mPrinter null.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }
        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", context);
                }
            });
        }
        try {
            mPrinter.disconnect();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", context);
                }
            });
        }

        finalizeObject();
    }

    /**
     * Drops every queued command, detaches this listener and sets mPrinter to null. Until
     * initializeObject runs again, the create methods and printData return false.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }
        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
    }

    /**
     * Builds warning text for paper near its end and battery level 1 from a printer status; a null
     * status returns at once.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += context.getString(R.string.handlingmsg_warn_receipt_near_end);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += context.getString(R.string.handlingmsg_warn_battery_near_end);
        }
    }

    /**
     * A null status counts as not printable; otherwise the printer must be both connected and
     * online. Paper, cover and error states are not checked here.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        } else {
            ;//print available
        }

        return true;
    }

    /**
     * Adds one string resource for each condition it finds, with no separator between them. A
     * status with none of these conditions gives an empty string.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += context.getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += context.getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += context.getString(R.string.handlingmsg_err_paper_feed);
        }
        // A mechanical error and an autocutter error both add the autocutter text plus the message
        // about needing recovery.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_autocutter);
            msg += context.getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recoverable errors, the exact cause decides the text: head, motor or battery
        // overheating each add the overheat message plus the part, and wrong paper adds its own
        // message.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += context.getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        // Battery level 0 adds the battery-end error, while level 1 is only handled as a warning
        // in dispPrinterWarnings.
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += context.getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

}
