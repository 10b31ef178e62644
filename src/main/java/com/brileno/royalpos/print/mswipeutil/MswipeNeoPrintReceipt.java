/*
 * Turns receipt content into printer bytes for an MSWisepad card terminal and sends them to it.
 * The constructor stores the context, the receipt text and the device controller, then at once
 * starts an AsyncTask. Its background step splits the text into lines, draws each line onto a
 * ReceiptBitmap and converts the image with MSWisepadDeviceController.getPrintData. Its post step
 * then hands the resulting list to the controller's print. Two other builders, a fixed sample
 * receipt and a full bill drawn from the order held in the jsonObject field, use the same
 * bitmap-to-bytes ending. Every builder catches any exception, logs it and returns null.
 */
package com.brileno.royalpos.print.mswipeutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepos.demo.sdk.util.Logs;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.tsys.TSYS;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MswipeNeoPrintReceipt {
    String TAG = "MswipeNeoPrintReceipt";
    Context context;
    /**
     * Used only by getBillReceipt, to pull the rounding amount out of the order's rounding_json
     * string.
     */
    RoundHelper roundHelper;
    /**
     * Set in the constructor, but getTestReceipt and getBillReceipt each declare a local
     * PrintFormat of the same name, so those methods use their own instance.
     */
    PrintFormat pf;
    /**
     * Order data read by getBillReceipt. Keys fetched with getString throw JSONException when
     * missing, and the outer catch then makes that method return null.
     */
    JSONObject jsonObject;
    /**
     * Plain receipt text, one printed row per newline-separated line, consumed by
     * getBillTxtReceipt.
     */
    String data;
    /**
     * Rebuilt on each background run and read on the UI thread in onPostExecute.
     */
    ArrayList<byte[]> mPrintData;
    public MSWisepadDeviceController mMSWisepadDeviceController = null;

    public MswipeNeoPrintReceipt(Context context, String data, MSWisepadDeviceController mMSWisepadDeviceController) {
        this.context = context;
        this.roundHelper = new RoundHelper(context);
        pf = new PrintFormat(context);
        this.data = data;
        // The controller must be assigned before startPrint, because the task's onPostExecute
        // calls print on it.
        this.mMSWisepadDeviceController = mMSWisepadDeviceController;
        // Constructing the object is enough to start printing; no separate call is needed.
        startPrint();
    }


    private void startPrint() {

        PrintReceipt printReceipt = new PrintReceipt();
        // The argument is ignored, since doInBackground reads the data field rather than args.
        printReceipt.execute("");

    }

    private class PrintReceipt extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... args) {
            byte[] testPrint;
            // A fresh list each run, so rows from an earlier run are never resent.
            mPrintData = new ArrayList<>();
            // With null data the list stays empty, and onPostExecute logs "data null" instead of
            // printing.
            if (data != null) {
                testPrint = getBillTxtReceipt();
                mPrintData.add(testPrint);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the background work finishes. Only a non-empty list
            // reaches the device.
            if (mPrintData != null && mPrintData.size() > 0) {
                mMSWisepadDeviceController.print(mPrintData);
            } else {
                Log.d(TAG, "data null");
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

    }

    /**
     * Builds a fixed sample receipt with hard-coded items and amounts, taking only the header
     * lines and the waiter name from stored settings in M.
     */
    public byte[] getTestReceipt() {
        PrintFormat pf = new PrintFormat(context);
        Typeface typeface = Typeface.SERIF;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            ReceiptBitmap bitmap = new ReceiptBitmap();
            bitmap = bitmap.getInstance();


            // Passed to init as the bitmap size. getBillReceipt passes 800 here instead.
            int width = 600;

            bitmap.init(width);
            bitmap.setTextSize(20);
            bitmap.setTypeface(Typeface.create(typeface, Typeface.BOLD));
            bitmap.drawCenterText(M.getBrandName(context) + "\n");
            bitmap.drawCenterText(M.getRestAddress(context) + "\n");
            bitmap.drawCenterText("Phone: " + M.getRestPhoneNumber(context) + "\n");
            bitmap.drawCenterText("GST# " + M.getGST(context) + "\n");
            bitmap.drawCenterText("--------------------------------------" + "\n");


            bitmap.drawCenterText("Order By : " + M.getWaitername(context) + "\n");
            // The printed time is the moment of building, formatted like 2024-01-05 14:30:00 style
            // with a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentORDERT = sdf.format(new Date());
            bitmap.drawCenterText(currentORDERT + "\n");

            bitmap.drawCenterText("ORDER # " + "1025555555555" + "\n");

            bitmap.drawCenterText("----------------------------" + "\n");
            bitmap.drawCenterText("TOKEN # " + "203" + "\t" + "dine in" + "\n");
            bitmap.drawCenterText("----------------------------" + "\n");
            // padLine1 takes four columns in the same order as the bill header: item, quantity,
            // rate, amount.
            bitmap.drawCenterText(pf.padLine1("CHEESE FRIES", "4", "120", "120") + "\n");
            bitmap.drawCenterText("--------------------------------------" + "\n");
            bitmap.drawCenterText("SUBTOTAL                    480" + "\n");

            bitmap.drawCenterText("CGST @6%                    29" + "\n");
            bitmap.drawCenterText("SGST @6%                    29" + "\n");

            bitmap.drawCenterText("TOTAL       538" + "\n");
            bitmap.drawCenterText("CASH                         600" + "\n");
            bitmap.drawCenterText("CHANGE                     62" + "\n");

            bitmap.drawCenterText("--------------------------------------" + "\n");

            bitmap.drawCenterText("Thank you  Visit Again" + "\n");


            Bitmap myBitmap = bitmap.getReceiptBitmap();

            // Takes the full area of the drawn receipt, from (0,0) at its own width and height,
            // before conversion.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

            int length = 150;
            // The SDK turns the image into device print bytes. The same call with the same 150
            // appears in every builder.
            byte[] b = MSWisepadDeviceController.getPrintData(myBitmap, length);


            // Copies the converted bytes into a stream whose toByteArray gives the return value.
            outputStream.write(b, 0, b.length);
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "error:" + e.getMessage());
            Logs.e(TAG, e, true, true);

        }
        return null;
    }

    /**
     * Draws a full bill from jsonObject in print order: header, order details, item lines, totals,
     * payments, then footer. Any missing required key, bad number or JSON error ends in the catch
     * and returns null.
     */
    public byte[] getBillReceipt() {
        PrintFormat pf = new PrintFormat(context);
        Typeface typeface = Typeface.SERIF;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            ReceiptBitmap bitmap = new ReceiptBitmap();
            bitmap = bitmap.getInstance();


            int width = 800;

            bitmap.init(width);
            bitmap.setTextSize(20);
            bitmap.setTypeface(Typeface.create(typeface, Typeface.BOLD));


            // These keys are required; getString throws when one is absent.
            String order_date = jsonObject.getString("order_time");
            String customer = jsonObject.getString("cust_name");
            String order_no = jsonObject.getString("order_no");

            String token = jsonObject.getString("token");
            if (token == null) {
                // Fallback token from the second dash-separated part of the order number, e.g.
                // "12-203" gives "203". An order number with no dash throws and the bill comes
                // back null.
                token = order_no.split("-")[1];
            }

            String total_amt = jsonObject.getString("total_amt");
            String grand_total = jsonObject.getString("grand_total");

            String pay_mode = "";
            // Optional keys default to "" or null when absent, and later lines test for both.
            if (jsonObject.has("pay_mode_text"))
                pay_mode = jsonObject.getString("pay_mode_text");

            String payment = null;
            if (jsonObject.has("pay_mode"))
                payment = jsonObject.getString("pay_mode");

            String cash = jsonObject.getString("cash");
            String return_cash = jsonObject.getString("return_cash");


            JSONArray jsonArrayTaxes = null;
            if (jsonObject.has("taxes")) {
                jsonArrayTaxes = jsonObject.getJSONArray("taxes");
            }

            JSONArray jsonArray = jsonObject.getJSONArray("order");

            String pack_charge = null;
            if (jsonObject.has("pack_charge")) {
                pack_charge = jsonObject.getString("pack_charge");
            }

            String part_payment_amt = null;
            if (jsonObject.has("part_payment_amt")) {
                part_payment_amt = jsonObject.getString("part_payment_amt");
            }

            String order_status = "";
            if (jsonObject.has("order_status")) {
                order_status = jsonObject.getString("order_status");
            }

            String rounding = null;
            if (jsonObject.has("rounding_json")) {
                // The helper extracts the rounding amount from its JSON string. A value equal to
                // zero is cleared so no rounding line is printed, and a non-numeric value throws
                // NumberFormatException.
                rounding = roundHelper.extractRoundJSON(jsonObject.getString("rounding_json"));
                if (rounding != null && Double.parseDouble(rounding) == 0) {
                    rounding = null;
                }
            }

            String redeem_data = null;
            if (jsonObject.has("redeem_points")) {
                redeem_data = jsonObject.getString("redeem_points");
            }

            String hsn_no = null;
            if (jsonObject.has("hsn_no")) {
                hsn_no = jsonObject.getString("hsn_no");
            }

            //Header

            bitmap.drawCenterText(pf.padLine2(M.getRestName(context), "") + "\n");
            bitmap.drawLeftText(pf.padLine4(M.getRestAddress(context)) + "\n");
            bitmap.drawLeftText(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");


            // The tax number line is printed only when the stored value is non-blank.
            if (M.getGST(context) != null && M.getGST(context).trim().length() > 0) {
                bitmap.drawLeftText(pf.padLine2(M.getGST(context), "") + "\n");


            }
            bitmap.drawCenterText(pf.divider() + "\n");


            String order_by = context.getString(R.string.txt_order_by);

            // Picks the label in front of the waiter name: the cashier label for the bill-counter
            // view, the salesman label for type "2" or "4", otherwise "order by".
            if (M.getView(context).equalsIgnoreCase(RoleHelper.billcounter)) {
                order_by = context.getString(R.string.txt_cashier);
            } else if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                order_by = context.getString(R.string.txt_salesman);
            }
            // With the order-by setting off only the date prints. With it on, larger paper puts
            // name and date on one line, while small paper splits them over two lines.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                bitmap.drawCenterText(pf.padLine2(order_date, "") + "\n");
            } else {
                if (M.getPapersize(context) != PrintFormat.smallsize)
                    bitmap.drawCenterText(pf.padLine2(order_by + " : " + M.getWaitername(context), order_date) + "\n");
                else {
                    bitmap.drawCenterText(pf.padLine2(order_by + " : " + M.getWaitername(context), "") + "\n");
                    bitmap.drawCenterText(pf.padLine2(order_date, "") + "\n");
                }
            }


            // The payment line needs both the setting on and a non-blank pay_mode_text.
            if (M.getCustomPrint(M.key_payment_type, context)) {
                if (pay_mode != null && pay_mode.trim().length() > 0)
                    bitmap.drawCenterText(pf.padLine2(context.getString(R.string.payment_by) + " : " + pay_mode, "") + "\n");
            }

            if (M.getCustomPrint(M.key_token, context)) {
                if (M.getCustomPrint(M.key_token, context)) {
                    bitmap.drawCenterText(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");
                    bitmap.drawCenterText(pf.divider() + "\n");
                }

            }

            bitmap.drawCenterText(context.getString(R.string.invoice_no) + " # " + order_no + "\n");

            bitmap.drawCenterText(pf.divider() + "\n");

            if (customer != null && customer.length() > 0) {
                bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_customer_name) + "\t " + customer, "") + "\n");

                bitmap.drawCenterText(pf.divider() + "\n");

            }


            if (M.getCustomPrint(M.key_transid, context)) {

                String transid = "";


                // txt_id may hold JSON. A "tsys" type is formatted by TSYS, another type with a
                // token prints that token, and JSON without a type prints the whole string.
                if (jsonObject != null && jsonObject.has("txn_id")) {
                    transid = jsonObject.getString("txn_id");

                    try {
                        // A non-JSON id throws here and falls into the catch, which prints it
                        // unchanged.
                        JSONObject jsonObjectTxn = new JSONObject(transid);

                        if (jsonObjectTxn.has("type")) {
                            String type = jsonObjectTxn.getString("type");
                            if (type.equals("tsys")) {
                                TSYS tsys = new TSYS(context);
                                transid = tsys.printTSYS(jsonObjectTxn);

                            } else if (jsonObjectTxn.has("token")) {
                                transid = jsonObjectTxn.getString("token");
                            }
                        }
                        bitmap.drawCenterText(pf.padLine2(transid, "") + "\n");
                    } catch (JSONException e) {
                        // not JSON, print the raw transaction id
                        bitmap.drawCenterText(pf.padLine2(transid, "") + "\n");

                    }


                    // The divider prints only when a txn_id exists and the setting is on.
                    bitmap.drawCenterText(pf.divider() + "\n");
                }

            }

            // Small paper drops the rate column header, leaving item, quantity and amount.
            if (M.getPapersize(context) != PrintFormat.smallsize) {
                bitmap.drawCenterText(pf.padLine1(context.getString(R.string.item),
                        context.getString(R.string.txt_qty),
                        context.getString(R.string.txt_rate), context.getString(R.string.txt_amount)) + "\n");
            } else {
                bitmap.drawCenterText(pf.padLine1(context.getString(R.string.item),
                        context.getString(R.string.txt_qty),
                        "", context.getString(R.string.txt_amount)) + "\n");
            }

            bitmap.drawCenterText(pf.divider() + "\n");

            // qty sums quantities while items counts kept lines. For example, kept lines with
            // quantity 2 and 3 give items 2 and qty 5. A fractional quantity such as "1.5" makes
            // parseLong throw, so the bill comes back null.
            long qty = 0, items = 0;
            for (int i = 0; i < jsonArray.length(); i++) {

                Boolean isAdd = true;
                String item_status = "";
                JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                if (jsonObjectItem.has("status"))
                    item_status = jsonObjectItem.getString("status");

                // cancelled items are left out unless the whole order is refunded
                if (item_status != null && item_status.equals("3")
                        && order_status != null && !order_status.equals("4")) {
                    isAdd = false;
                }


                if (isAdd) {
                    items++;
                    String quantity = jsonObjectItem.getString("quantity");
                    qty = Long.parseLong(quantity) + qty;
                    String dish_name = jsonObjectItem.getString("dishname");
                    String price = jsonObjectItem.getString("price");
                    String priceperdish = jsonObjectItem.getString("priceperdish");
                    // With the price-with-tax setting on, the _wt variants replace price and rate
                    // only where those keys exist on the item.
                    if (M.isPriceWT(context)) {
                        if (jsonObjectItem.has("price_wt")) {
                            price = jsonObjectItem.getString("price_wt");
                        }

                        if (jsonObjectItem.has("priceperdish_wt")) {
                            priceperdish = jsonObjectItem.getString("priceperdish_wt");
                        }
                    }


                    String weight = "";

                    // A positive weight is appended to the dish name with its unit, e.g. weight
                    // "0.5" and unit_sort_name "kg" give "Fries 0.5kg". unit_sort_name is required
                    // once the weight is positive.
                    if (jsonObjectItem.has("weight")) {
                        String itemWeight = jsonObjectItem.getString("weight");
                        if (itemWeight != null && itemWeight.trim().length() > 0
                                && Double.parseDouble(itemWeight) > 0) {
                            String unitname = jsonObjectItem.getString("unit_sort_name");
                            weight = itemWeight + unitname;
                        }
                    }


                    bitmap.drawCenterText(pf.padLine1(dish_name + " " + weight, "" + quantity, pf.setFormat(priceperdish), pf.setFormat("" + price)) + "\n");
                    // pre_array takes precedence: when it exists, prenm is not printed even if
                    // present.
                    if (jsonObjectItem.has("pre_array")) {// print pre with amount

                        JSONArray jsonArrayPre = jsonObjectItem.getJSONArray("pre_array");
                        for (int p = 0; p < jsonArrayPre.length(); p++) {
                            JSONObject jsonObjectPR = jsonArrayPre.getJSONObject(p);
                            String pre_amt = jsonObjectPR.getString("amount");

                            if (M.isPriceWT(context) && jsonObjectPR.has("amount_wt")) {
                                pre_amt = jsonObjectPR.getString("amount_wt");
                            }
                            // Each entry prints as an indented "name-amount", using amount_wt
                            // instead when the price-with-tax setting is on and that key exists.
                            bitmap.drawCenterText(pf.padLine2("    " + jsonObjectPR.getString("name") + "-" + pf.setFormat(pre_amt), "   ") + "\n");


                        }
                    } else if (jsonObjectItem.has("prenm")) {// print pre text

                        String prenm = jsonObjectItem.getString("prenm");
                        if (prenm != null && prenm.length() > 0) {
                            prenm = pf.padLine1("    " + prenm, "", "", "");
                            bitmap.drawCenterText(prenm + "\n");
                        }


                    }

                    // The per-item discount prints in the amount column only when it parses to a
                    // value above zero. A non-numeric value throws.
                    if (jsonObjectItem.has("discount")) {// discount per item
                        String itemDiscount = jsonObjectItem.getString("discount");
                        if (itemDiscount != null && itemDiscount.trim().length() > 0)
                            if (Double.parseDouble(itemDiscount) > 0)
                                bitmap.drawCenterText(pf.padLine1("    ", " ", " ", context.getString(R.string.txt_discount) + " " + itemDiscount) + "\n");

                    }

                    // hsn_no belongs to the whole order, so when enabled the same code repeats
                    // under every kept item.
                    if (M.getCustomPrint(M.key_hsn_no, context)) { // show hsn no

                        if (hsn_no != null && hsn_no.trim().length() > 0)
                            bitmap.drawCenterText(pf.padLine1(context.getString(R.string.txt_hsn) + hsn_no, "", "", "") + "\n");

                    }
                    if (jsonObjectItem.has("combo")) {// show combo items

                        String combo = jsonObjectItem.getString("combo");

                        // A comma-separated combo prints one row per part, e.g. "Coke,Fries" gives
                        // two rows. Text without a comma prints as one row.
                        if (combo != null && combo.length() > 0)
                            if (combo.contains(",")) {
                                String[] combos = combo.split(",");
                                for (String combo2 : combos) {
                                    bitmap.drawCenterText(pf.padLine1(combo2, "", "", "") + "\n");
                                }
                            } else {
                                bitmap.drawCenterText(pf.padLine1(combo, "", "", "") + "\n");
                            }
                    }

                }
            }
            bitmap.drawCenterText(pf.divider() + "\n");

            // Counts come only from items kept by the cancelled-item rule above.
            bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_items) + ":" + items, (context.getString(R.string.txt_qty) + ":" + qty)) + "\n");
            bitmap.drawCenterText(pf.divider() + "\n");

            // The subtotal prints as stored, without setFormat, unlike most amounts below.
            bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_subtotal), total_amt) + "\n");

            // The order-level discount is itself a JSON string, and its discount_amount is
            // printed. Invalid JSON throws and ends the whole bill.
            if (jsonObject.has("discount")) {
                String discount = jsonObject.getString("discount");
                if (discount != null && discount.trim().length() > 0) {
                    JSONObject jsonObjectDiscount = new JSONObject(discount);
                    bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_discount), pf.setFormat("" + jsonObjectDiscount.getString("discount_amount"))) + "\n");
                }
            }

            // redeem_points is a JSON string giving points used, their amount and the conversion
            // rate, e.g. "(10 Points=1)".
            if (redeem_data != null && redeem_data.trim().length() > 0) {
                JSONObject jsonObjectRedeem = new JSONObject(redeem_data);
                bitmap.drawCenterText(pf.padLine2(context.getString(R.string.redeem_point) + "(" + jsonObjectRedeem.getString("redeem_points") + ")",
                        pf.setFormat(jsonObjectRedeem.getString("redeem_amount"))) + "\n");
                bitmap.drawCenterText(pf.padLine2(
                        "(" + jsonObjectRedeem.getString("points_per_one_currency") + " Points=1)", "  ") + "\n");
            }
            // Each tax row prints as name @ percent with its value, e.g. tax_name "CGST", tax_per
            // "6" and tax_value "29" give "CGST @6%" with 29.
            if (jsonArrayTaxes != null && jsonArrayTaxes.length() > 0) {
                for (int j = 0; j < jsonArrayTaxes.length(); j++) {
                    JSONObject jsonObject2 = jsonArrayTaxes.getJSONObject(j);
                    String tax_name = jsonObject2.getString("tax_name");
                    String tax_per = jsonObject2.getString("tax_per");
                    String tax_value = jsonObject2.getString("tax_value");

                    bitmap.drawCenterText(pf.padLine2(tax_name + " @" + tax_per + "%", tax_value) + "\n");
                }

            }

            if (jsonObject.has("service_charge")) {
                String service_charge = jsonObject.getString("service_charge");
                if (service_charge != null && service_charge.trim().length() > 0) {
                    // The service-charge label comes from the custom label saved in settings, not
                    // from a string resource.
                    bitmap.drawCenterText(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat("" + service_charge)) + "\n");

                }
            }
            // Packaging prints only when it parses above zero.
            if (pack_charge != null && pack_charge.trim().length() > 0)
                if (Double.parseDouble(pack_charge) > 0) {
                    bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_packaging_charge), pf.setFormat(pack_charge)) + "\n");

                }
            // Zero rounding was already cleared to null earlier, so any rounding that reaches here
            // is non-zero.
            if (rounding != null && Double.parseDouble(rounding) != 0) {
                bitmap.drawCenterText(pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat("" + rounding)) + "\n");

            }
            bitmap.drawCenterText(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(grand_total)) + "\n");


            // Status "4" is the refunded order, the same value the item filter checks, and adds a
            // refund label under the total.
            if (order_status != null && order_status.trim().length() > 0 && order_status.equals("4")) {
                bitmap.drawCenterText(pf.padLine3(context.getString(R.string.refund), "") + "\n\n");
            }


            // amount_due wins over split_data, so at most one of the two payment blocks prints.
            if (jsonObject.has("amount_due"))
                bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject.getString("amount_due"))) + "\n");
            else if (jsonObject.has("split_data")) {
                JSONArray jsonArray1 = jsonObject.getJSONArray("split_data");
                if (jsonArray1 != null && jsonArray1.length() > 0) {

                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                        // Each split prints its amount and then its mode, using payment_mode_text
                        // when non-blank and otherwise payment_mode.
                        bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject1.getString("split_amount"))) + "\n");
                        if (jsonObject1.has("payment_mode_text")) {
                            String payment_type = jsonObject1.getString("payment_mode_text");

                            if (payment_type != null && payment_type.trim().length() > 0)
                                bitmap.drawCenterText(pf.padLine2(context.getString(R.string.payment_type), payment_type) + "\n");
                            else {

                                payment_type = jsonObject1.getString("payment_mode");
                                bitmap.drawCenterText(pf.padLine2(context.getString(R.string.payment_type), payment_type) + "\n");
                            }

                        } else {

                            String payment_type = jsonObject1.getString("payment_mode");
                            bitmap.drawCenterText(pf.padLine2(context.getString(R.string.payment_type), payment_type) + "\n");
                        }

                    }

                }
            }
            // Part payments print only when pay_mode is "-2" and part_payment_amt is a non-empty
            // JSON array string. Each entry needs amount and payment_mode_text.
            if (payment != null && payment.equals("-2") && (part_payment_amt != null && part_payment_amt.length() > 0)) {

                JSONArray jsonArrayParts = new JSONArray(part_payment_amt);
                for (int ip = 0; ip < jsonArrayParts.length(); ip++) {
                    JSONObject jsonObjectPart = jsonArrayParts.getJSONObject(ip);
                    bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObjectPart.getString("amount"))) + "\n");
                    bitmap.drawCenterText(pf.padLine2(context.getString(R.string.payment_type), jsonObjectPart.getString("payment_mode_text")) + "\n");

                    String payment_type = jsonObjectPart.getString("payment_mode_text");

                }
                String payment_status = "";
                if (order_status != null)
                    payment_status = order_status;


                // A balance line prints only when there is exactly one part, part_amt_due exists
                // and the order is not refunded.
                if (jsonArrayParts.length() == 1) {// print only one part payment
                    if (jsonObject.has("part_amt_due")) {// print balance amount
                        if (!payment_status.equals("4")) {
                            bitmap.drawCenterText(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(jsonObject.getString("part_amt_due"))) + "\n");
                        }
                    }
                }
            }

            // Cash given and change print only when return_cash parses above zero. The cash value
            // itself is then required to format.
            if (return_cash != null && return_cash.trim().length() > 0)
                if (Double.parseDouble(return_cash) > 0) {
                    bitmap.drawCenterText("\n");
                    bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(cash)) + "\n");
                    bitmap.drawCenterText(pf.padLine2(context.getString(R.string.txt_change), pf.setFormat(return_cash)) + "\n");

                }

            bitmap.drawCenterText(pf.divider() + "\n");

            // An empty custom footer falls back to the two default thank-you lines.
            if (M.getreceipt_footer(context).length() == 0) {
                bitmap.drawCenterText(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                bitmap.drawCenterText(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
            } else {
                bitmap.drawCenterText(pf.padLine4(M.getreceipt_footer(context)) + "\n");
            }
            // No newline is appended here, unlike the lines before it.
            bitmap.drawCenterText(context.getString(R.string.txt_powered_by) + " " + M.getfooterphone(context));

            // Blank rows at the end of the drawn receipt image.
            bitmap.drawCenterText("\n");

            bitmap.drawCenterText("\n");
            bitmap.drawCenterText("\n");
            bitmap.drawCenterText("\n");


            Bitmap myBitmap = bitmap.getReceiptBitmap();

            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

            int length = 150;
            byte[] b = MSWisepadDeviceController.getPrintData(myBitmap, length);


            outputStream.write(b, 0, b.length);
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();

            Logs.e(TAG, e, true, true);

        }
        return null;
    }


    /**
     * Renders the plain text in data, one centred row per line, and converts it to print bytes.
     * This is the builder the background task uses.
     */
    public byte[] getBillTxtReceipt() {
        Typeface typeface = Typeface.SERIF;
        try {
            // String.split drops trailing empty strings, so "A\nB\n" gives 2 rows while "A\n\nB"
            // gives 3.
            String[] rows = data.split("\n");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            ReceiptBitmap bitmap = new ReceiptBitmap();
            bitmap = bitmap.getInstance();

            // One spare row of 30 per line, e.g. 10 rows give (10 + 1) * 30 = 330. This value goes
            // to init, where the other builders pass a fixed width.
            int height = (rows.length + 1) * 30;

            bitmap.init(height);
            bitmap.setTextSize(20);
            bitmap.setTypeface(Typeface.create(typeface, Typeface.BOLD));

            for (String row : rows) {
                // Rows are drawn as given, without the "\n" the other builders append to each
                // line.
                bitmap.drawCenterText(row);
            }


            Bitmap myBitmap = bitmap.getReceiptBitmap();

            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

            int length = 150;
            byte[] b = MSWisepadDeviceController.getPrintData(myBitmap, length);


            outputStream.write(b, 0, b.length);
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();

            // Logs under the SDK package tag rather than this class's TAG.
            Logs.e("com.mivanor.wisepad.sdk", e, true, true);

        }
        return null;
    }

}
