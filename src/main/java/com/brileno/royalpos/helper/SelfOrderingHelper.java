/*
 * Prints the bill for a locally stored dine-in order and emails a copy of it to a customer.
 * printBill loads the order, its detail lines and its table name into fields, then picks a print
 * path from Globals.deviceType. Types other than 0 and 7 get a text receipt handed to a print
 * activity or an on-device printer. Type 7 drives an Epson Printer through create, fill, connect
 * and send, and the receive callback later disconnects it. createReceiptData reads the fields
 * printBill fills and the shared mPrinter, while sendEmail posts a payload from the offline order
 * store through Retrofit when the device is online.
 */
package com.brileno.royalpos.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.mivanor.wisepad.sdk.Print;
import com.socsi.smartposapi.printer.Align;
import com.socsi.smartposapi.printer.FontLattice;
import com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.StarPrintReceipt;
import com.brileno.royalpos.print.epson.ShowMsg;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.tsys.TSYS;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ReceiveListener so the Epson Printer created in initializeObject reports the end of
 * each print job to onPtrReceive.
 */
public class SelfOrderingHelper implements ReceiveListener {
    Context context;
    /**
     * Line formatter whose paper width is set from the bill width setting at the start of every
     * receipt build.
     */
    PrintFormat pf;
    /**
     * Turns the order's rounding JSON into a plain amount string for the cash rounding line.
     */
    RoundHelper roundHelper;
    /**
     * Set by printBill; initializeObject and connectPrinter read the model and IP from settings
     * again instead of using these two fields.
     */
    String cashprintermodel;
    String cashprintertarget;
    String TAG = "SelfOrderingHelper";
    /**
     * Epson printer for deviceType 7, null whenever none is set up; initializeObject creates it
     * and finalizeObject releases it, and createReceiptData, printData and connectPrinter all
     * return false while it is null.
     */
    private Printer mPrinter = null;
    /**
     * Filled by printBill and read throughout createReceiptData, so a receipt can only be built
     * after printBill has loaded an order.
     */
    SendOfflineOrderPojo order;
    /**
     * Table name looked up from the order's table id; printed only when that id is not "0".
     */
    String tblnm;
    /**
     * Detail lines of the loaded order, one per dish, walked in order by the item section of the
     * receipt.
     */
    ArrayList<DishOrderPojo> dlist;
    /**
     * Default shared preferences; printBill loads them into Globals, which supplies deviceType.
     */
    private SharedPreferences sharedPrefs = null;

    /**
     * Keeps the context for database, preference, string and toast lookups; pf and roundHelper are
     * bound to the same context.
     */
    public SelfOrderingHelper(Context context) {
        this.context = context;
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
    }

    /**
     * Entry point for printing one order: settings first, then the order data, then the print path
     * chosen by Globals.deviceType; with cash printing turned off or deviceType 0 it loads the
     * data and prints nothing.
     */
    public void printBill(String orderId) {
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Binds the AIDL printer service up front so the deviceType 5 branch of createReceiptData
        // can print through AidlUtil.
        AidlUtil.getInstance().connectPrinterService(context);
        // Globals.deviceType comes from these preferences, so this load has to come before every
        // deviceType check below.
        Globals.loadPreferences(sharedPrefs);
        // device type 7: Epson printer
        if (Globals.deviceType == 7)
            initializeObject(-1);

        // The order and its detail lines are keyed by the same orderId; both must be loaded before
        // createReceiptData runs.
        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
        order = dbOfflineOrder.getOrderById(orderId);

        DBOfflineOrderDetail db_dish_orderdetail = new DBOfflineOrderDetail(context);
        dlist = db_dish_orderdetail.orderDetail(orderId, context);

        DBTable db = new DBTable(context);
        // Looked up for every order; for a table id of "0" the receipt prints the sitting value
        // instead of this name.
        tblnm = db.getTableName(order.getTableid());
        if (M.isCashPrinter(context)) {
            // Only deviceType 7 takes the Epson sequence; every other nonzero type builds and
            // dispatches its receipt in one createReceiptData call.
            if (Globals.deviceType != 0)
                if (Globals.deviceType == 7) {
                    // Stays -1 unless kitchen printing is on with kitchen deviceType 7 and a
                    // numeric kitchen printer model; a non-numeric model is caught below and
                    // leaves -1.
                    int kitchen_print_type = -1;
                    try {
                        if (M.isKitchenPrinter(context)) {
                            if (KitchenGlobals.deviceType == 7) {
                                kitchen_print_type = Integer.parseInt(M.getKitchenPrinterModel(context));
                            }
                        }
                    } catch (NumberFormatException ex) {
                    }
                    // Re-creates the Epson printer, fills its buffer, then connects and sends; any
                    // failure along the way returns false quietly here.
                    runPrintReceiptSequence(kitchen_print_type);
                } else {
                    // The boolean result is not checked; a failed build just logs and prints
                    // nothing.
                    createReceiptData();

                }
        }

    }

    /**
     * Reloads the send payload for the order from the offline order store, stamps it with the
     * given address and hands it to the network call.
     */
    public void sendEmail(String orderId, String email) {
        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
        SendOfflineOrderPojo sendOrderPojo = dbOfflineOrder.getSendData(orderId);
        sendOrderPojo.setCust_email(email);
        sendEmailToCustomer(sendOrderPojo);
    }

    /**
     * Sends only when ConnectionDetector reports a connection; otherwise a no-internet toast is
     * shown and nothing is queued or retried.
     */
    private void sendEmailToCustomer(SendOfflineOrderPojo sendOrderPojo) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            // The platform type is set on the payload just before sending, so the server gets it
            // along with the order data.
            sendOrderPojo.setPlatform_type(AppConst.getPlatform(context));
            OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
            // Asynchronous: enqueue returns at once and the outcome arrives in one of the two
            // callbacks below.
            Call<SuccessPojo> call = api.sendEmailDineIn(sendOrderPojo);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo sp = response.body();
                        if (sp != null) {
                            // The toast appears only when the body reports success 1; a 2xx
                            // response with any other value, or with no body, shows nothing.
                            if (sp.getSuccess() == 1) {
                                Toast.makeText(context, "Email sent to " + sendOrderPojo.getCust_email(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Non-2xx responses are only logged with the status code and the error
                        // body object; the user sees no message.
                        int code = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + code + " " + errorBody);
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // Network or parsing failures are logged and nothing else; the email is not
                    // retried.
                    Log.d(TAG, "fail:" + t.getMessage());
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    /**
     * Builds the bill in two forms. For deviceType below 5 it is a text with $tag$ markup that the
     * print activities turn into printer commands. For deviceType 7 it is written straight into
     * the Epson command buffer, and textData is flushed into it in chunks. Returns false when no
     * Epson Printer exists or on any exception. A JSONException stops the build before the
     * dispatch at the end.
     */
    private boolean createReceiptData() {
        // Collects the receipt lines; for deviceTypes other than 7 it is the full receipt, for 7
        // it holds lines not yet flushed to mPrinter.
        StringBuilder textData = new StringBuilder();
        File file = new File(AppConst.folder_dir + "logo.png");
        // Sets the pad width every later padLine and divider call uses, so it must run before any
        // line is formatted.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        try {
            if (Globals.deviceType < 5) {
                textData.append("$codepage3$");
                textData.append("$al_center$$al_center$");
                // On sizes other than small the brand line is wrapped in $bigh$ tags; on small
                // paper it is bold inside $bigl$ tags, and $big$ closes both.
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    textData.append("$bigh$ $al_center$");
                    String PRINT_STRING = pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n";
                    textData.append(PRINT_STRING);
                } else {
                    textData.append("$bold$$bigl$ $al_center$");
                    String PRINT_STRING = pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n";
                    textData.append(PRINT_STRING);
                }
            } else if (Globals.deviceType == 7) {
                // The Epson branch writes straight into mPrinter, so without one there is nowhere
                // to put the receipt and the build stops here.
                if (mPrinter == null) {
                    return false;
                }
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                // The logo prints only when the logo option is on and logo.png exists under the
                // app folder.
                if (M.getCustomPrint(M.key_logo, context) && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    mPrinter.addImage(bitmap, 0, 0,
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            Printer.COLOR_1,
                            Printer.MODE_MONO,
                            Printer.HALFTONE_DITHER,
                            Printer.PARAM_DEFAULT,
                            Printer.COMPRESS_AUTO);
                }
                // The brand name goes out at double width and height, and the size is reset to 1×1
                // so later text prints normal.
                mPrinter.addTextSize(2, 2);
                String PRINT_STRING = pf.padLine2(M.getBrandName(context), "");
                mPrinter.addText(PRINT_STRING);
                mPrinter.addTextSize(1, 1);
                mPrinter.addFeedLine(1);

            } else if (Globals.deviceType == 6) {
                // On deviceType 6 the logo is printed at once through Print, before any text,
                // since the text is sent only at the end.
                if (M.getCustomPrint(M.key_logo, context) && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    Print.StartPrintingImage(bitmap, Align.CENTER);
                }
                String PRINT_STRING = pf.padLine2(M.getBrandName(context), "") + "\n\n";
                textData.append(PRINT_STRING);
            } else {
                // In this branch only deviceType 5 prints the logo, through the AIDL service; the
                // other types here get the brand text alone.
                if (M.getCustomPrint(M.key_logo, context)) {
                    if (file.exists() && Globals.deviceType == 5)
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        AidlUtil.getInstance().printBitmap(bitmap);
                    }
                }
                String PRINT_STRING = pf.padLine2(M.getBrandName(context), "") + "\n\n";
                textData.append(PRINT_STRING);
            }

            if (M.getCustomPrint(M.key_location, context)) {
                String PRINT_STRING = pf.padLine2(M.getRestName(context), "") + "\n";
                textData.append(PRINT_STRING);
            }
            // Address and phone print on every receipt; location and GST lines depend on the
            // location option and on a non-empty GST value.
            String PRINT_STRING = pf.padLine4(M.getRestAddress(context)) + "\n";
            textData.append(PRINT_STRING);
            PRINT_STRING = pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n";
            textData.append(PRINT_STRING);
            if (M.getGST(context) != null && !M.getGST(context).isEmpty()) {
                PRINT_STRING = pf.padLine2(M.getGST(context), "") + "\n";
                textData.append(PRINT_STRING);
            }
            textData.append(pf.divider() + "\n");
            // With order-by off only the order time prints; with it on the waiter name and time
            // share one line, or take two lines on small paper.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                PRINT_STRING = pf.padLine2(order.getOrder_time(), "") + "\n";
                textData.append(PRINT_STRING);
            } else {
                String ordered_by = context.getString(R.string.txt_order_by);
                // Types "2" and "4" label the person as salesman instead of order by.
                if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                    ordered_by = context.getString(R.string.txt_salesman);
                }
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    PRINT_STRING = pf.padLine2(ordered_by + " : " + M.getWaitername(context), order.getOrder_time()) + "\n";
                    textData.append(PRINT_STRING);
                } else {
                    PRINT_STRING = pf.padLine2(ordered_by + " : " + M.getWaitername(context), "") + "\n";
                    textData.append(PRINT_STRING);
                    PRINT_STRING = pf.padLine2(order.getOrder_time(), "") + "\n";
                    textData.append(PRINT_STRING);
                }
            }
            DBPaymentType dbPaymentType = new DBPaymentType(context);
            String payType = "";
            // pay_mode holds a payment type id; it is turned into its name through DBPaymentType,
            // and a missing or blank name leaves payType empty so no line is printed.
            if (order.getPay_mode() != null && order.getPay_mode().trim().length() > 0) {
                payType = dbPaymentType.getName(order.getPay_mode());
                if (payType == null || payType.trim().length() <= 0)
                    payType = "";
            }
            if (M.getCustomPrint(M.key_payment_type, context)) {
                if (payType != null && payType.trim().length() > 0) {
                    PRINT_STRING = pf.padLine2(context.getString(R.string.payment_by) + " : " + payType, "") + "\n";
                    textData.append(PRINT_STRING);
                }
            }


            if (M.getCustomPrint(M.key_token, context)) {
                // Text printers get the token at double width between $bigw$ and $big$; the other
                // types print it as a plain line.
                if (Globals.deviceType < 5) {
                    PRINT_STRING = "$bigw$ $al_center$" + pf.padLine2(context.getResources()
                            .getString(R.string.txt_token)
                            + " # " + order.getToken(), "") + " $big$\n";
                    textData.append(PRINT_STRING);
                } else {
                    PRINT_STRING = pf.padLine2(context.getResources()
                            .getString(R.string.txt_token)
                            + " # " + order.getToken(), "") + "\n";
                    textData.append(PRINT_STRING);
                }
                textData.append(pf.divider() + "\n");
            }

            // A table id of "0" marks an order with no table, and the right side then shows the
            // sitting value instead of the table name.
            if (!order.getTableid().equals("0")) {

                PRINT_STRING = pf.padLine2(context.getString(R.string.invoice_no) +
                                " # " + order.getOrder_no(),
                        context.getString(R.string.table).toUpperCase() +
                                " #" + tblnm) + "\n";
                textData.append(PRINT_STRING);

            } else {

                PRINT_STRING = pf.padLine2(context.getString(R.string.invoice_no) +
                                " # " + order.getOrder_no(),
                        " #" + order.getSitting()) + "\n";
                textData.append(PRINT_STRING);

            }
            textData.append(pf.divider() + "\n");

            // Customer name, order note and customer tax id each add a line plus a divider only
            // when present; the note also needs its print option on.
            if (order.getCust_name() != null && order.getCust_name().length() > 0) {
                PRINT_STRING = pf.padLine2(context.getString(R.string.txt_customer_name) + order.getCust_name(), "") + "\n";
                textData.append(PRINT_STRING);
                textData.append(pf.divider() + "\n");
            }

            if (M.getCustomPrint(M.key_order_note, context)
                    && order.getOrder_comment() != null
                    && order.getOrder_comment().trim().length() > 0) {
                PRINT_STRING = pf.padLine2(order.getOrder_comment(), "")
                        + "\n";
                textData.append(PRINT_STRING);
                textData.append(pf.divider() + "\n");

            }

            if (order.getCust_tax_id() != null && order.getCust_tax_id().length() > 0) {
                PRINT_STRING = pf.padLine2(order.getCust_tax_id(), "") + "\n";
                textData.append(PRINT_STRING);
                textData.append(pf.divider() + "\n");
            }


            // txn_id may be JSON or plain text: JSON with type "tsys" is formatted by TSYS, other
            // JSON prints its token if it has one, and text that is not JSON throws and prints as
            // stored.
            if (M.getCustomPrint(M.key_transid, context)) {
                if (order.getTxn_id() != null && order.getTxn_id().trim().length() > 0) {
                    String temp = order.getTxn_id();
                    try {
                        JSONObject jsonObject = new JSONObject(order.getTxn_id());
                        if (jsonObject.has("type")) {
                            if (jsonObject.getString("type").equals("tsys")) {
                                temp = new TSYS(context).printTSYS(jsonObject);
                            } else {
                                if (jsonObject.has("token"))
                                    temp = jsonObject.getString("token");
                            }
                        }
                        PRINT_STRING = pf.padLine2(temp, "") + "\n";
                        textData.append(PRINT_STRING);
                    } catch (JSONException ex) {
                        PRINT_STRING = pf.padLine2(temp, "") + "\n";
                        textData.append(PRINT_STRING);
                    }
                    textData.append(pf.divider() + "\n");
                }
            }


            PRINT_STRING = pf.padLine1(context.getString(R.string.item),
                    context.getString(R.string.txt_qty),
                    "",
                    context.getString(R.string.txt_amount)) + "\n";
            textData.append(PRINT_STRING);
            textData.append(pf.divider() + "\n");
            // dishqty sums the qty values and totalqty counts the lines, both skipping status "3";
            // lines with qty 2 and 3 plus one status-3 line give Items:2 and Qty:5.
            long dishqty = 0;
            long totalqty = 0;
            for (int i = 0; i < dlist.size(); i++) {
                if (dlist.get(i).getStatus().equals("3")) {
                    continue;
                }


                String dqty = dlist.get(i).getQty();
                // Long.parseLong throws on a blank or decimal qty, and the catch at the end then
                // aborts the whole receipt.
                dishqty = dishqty + Long.parseLong(dqty);
                String dishname = dlist.get(i).getDishname();
                String dweight = dlist.get(i).getWeight();

                String dprice = dlist.get(i).getPrice();
                totalqty = totalqty + 1;
                String priceperdish = dlist.get(i).getPriceperdish();

                // With the price-without-tax option on, both the line price and the unit price
                // switch to their untaxed values, but only when both are present and non-blank.
                if (M.isPriceWT(context)) {
                    if (dlist.get(i).getPrice_without_tax() != null &&
                            dlist.get(i).getPriceper_without_tax() != null &&
                            dlist.get(i).getPrice_without_tax().trim().length() > 0
                            && dlist.get(i).getPriceper_without_tax().trim().length() > 0) {
                        dprice = dlist.get(i).getPrice_without_tax();
                        priceperdish = dlist.get(i).getPriceper_without_tax();
                    }
                }
                String w;
                // A null weight leaves the name bare; otherwise the weight is followed by
                // getSort_nm, so "Rice" with weight 2 prints as the name, a space, then 2 and that
                // suffix.
                if (dweight == null) {
                    w = "";
                } else {
                    w = dweight + dlist.get(i).getSort_nm();
                }

                PRINT_STRING = pf.padLine1(dishname + " " + w, "" + dqty,
                        pf.setFormat(priceperdish),
                        pf.setFormat("" + dprice)) + "\n";
                textData.append(PRINT_STRING);
                // Each variation is indented under its dish as quantity X name-amount, using the
                // untaxed amount when the price-without-tax option is on.
                if (dlist.get(i).getVarPojoList() != null && dlist.get(i).getVarPojoList().size() > 0) {
                    for (VarPojo varPojo : dlist.get(i).getVarPojoList()) {
                        if (M.isPriceWT(context)) {
                            PRINT_STRING = pf.padLine2("    " + varPojo.getQuantity() + " X " + varPojo.getName() + "-"
                                    + pf.setFormat(varPojo.getAmount_wt()), "   ") + "\n";
                        } else {
                            PRINT_STRING = pf.padLine2("    " + varPojo.getQuantity() + " X " + varPojo.getName() + "-"
                                    + pf.setFormat(varPojo.getAmount()), "   ") + "\n";
                        }
                        textData.append(PRINT_STRING);
                    }
                }

                if (M.getCustomPrint(M.key_hsn_no, context)) {
                    if (dlist.get(i).getHsn_no() != null && dlist.get(i).getHsn_no().trim().length() > 0) {
                        PRINT_STRING = pf.padLine1(context.getString(R.string.txt_hsn) + dlist.get(i).getHsn_no(), "",
                                "", "") + "\n";
                        textData.append(PRINT_STRING);

                    }
                }

                // Combo parts are listed under the dish only when combo_flag is exactly "true" and
                // the list is non-empty.
                if (dlist.get(i).getCombo_flag().equals("true") && dlist.get(i).getCombo_list() != null && dlist.get(i).getCombo_list().size() > 0) {
                    for (ComboModel cm : dlist.get(i).getCombo_list()) {
                        String item_name = cm.getItem_name();
                        PRINT_STRING = pf.padLine1(item_name, "",
                                "", "") + "\n";
                        textData.append(PRINT_STRING);
                    }
                }
                String tot_disc = dlist.get(i).getTot_disc();
                // The line discount is right-aligned under the dish and shown only when it parses
                // above zero.
                if (tot_disc != null && tot_disc.trim().length() > 0
                        && Double.parseDouble(tot_disc) > 0) {
                    String line_text = "";
                    line_text = line_text + context.getString(R.string.txt_discount) + " "
                            + pf.setFormat(tot_disc);
                    PRINT_STRING = pf.padLine1("    ", " ",
                            " ", line_text) + "\n";
                    textData.append(PRINT_STRING);
                }
            }
            textData.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                PRINT_STRING = pf.padLine2(context.getString(R.string.txt_items) + ":" + totalqty,
                        context.getString(R.string.txt_qty) + ":" + dishqty) + "\n";
                textData.append(PRINT_STRING);
                textData.append(pf.divider() + "\n");
            }

            if (order.getTotal_amt() != null) {
                if (M.getCustomPrint(M.key_subtotal, context)) {
                    PRINT_STRING = pf.padLine2(context.getString(R.string.txt_subtotal), pf.setFormat(order.getTotal_amt())) + "\n";
                    textData.append(PRINT_STRING);
                }

            }


            // The redeem JSON must have redeem_points, redeem_amount and points_per_one_currency;
            // a missing key throws JSONException and the build stops before any printing.
            if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                JSONObject redeem_point_obj = new JSONObject(order.getRedeem_points());

                PRINT_STRING = pf.padLine2(context.getString(R.string.redeem_point) + "("
                        + redeem_point_obj.getString("redeem_points") + ")", pf.setFormat(redeem_point_obj.getString("redeem_amount"))) + "\n";
                textData.append(PRINT_STRING);
                // The points rate line, such as "(100 points=1)", is printed in small type only on
                // text printers.
                if (Globals.deviceType < 5) {
                    PRINT_STRING = "$small$" + pf.padLine2("(" + redeem_point_obj.getString("points_per_one_currency") +
                            " " + context.getString(R.string.txt_points) + "=1)", "  ") + "$big$\n";
                    textData.append(PRINT_STRING);
                } else {
                    PRINT_STRING = pf.padLine2("(" + redeem_point_obj.getString("points_per_one_currency") +
                            " " + context.getString(R.string.txt_points) + "=1)", "  ") + "\n";
                    textData.append(PRINT_STRING);
                }

            }

            // Each tax prints its name, percent and value as stored, without reformatting the
            // value.
            if (order.getTaxes() != null) {
                for (Tax tax : order.getTaxes()) {
                    PRINT_STRING = pf.padLine2(tax.getTax_name() + " @" + tax.getTax_per() + "%",
                            tax.getTax_value()) + "\n";
                    textData.append(PRINT_STRING);
                }

            }

            if (order.getRounding_json() != null && order.getRounding_json().trim().length() > 0) {
                String rounding = roundHelper.extractRoundJSON(order.getRounding_json());
                // Zero rounding is left off the receipt; any other value, negative ones included,
                // gets a cash rounding line.
                if (Double.parseDouble(rounding) != 0) {
                    PRINT_STRING = pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat("" + rounding)) + "\n";
                    textData.append(PRINT_STRING);
                }
            }

            if (order.getTip() != null && !order.getTip().isEmpty()) {
                JSONObject tip = new JSONObject(order.getTip());
                if (tip.has("tip_amount")) {
                    PRINT_STRING = pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(tip.getString("tip_amount"))) + "\n";
                    textData.append(PRINT_STRING);
                }
            }

            // The discount JSON's discount_amount is used when it parses above zero; otherwise,
            // and when there is no discount JSON, dis_amt becomes "0".
            String dis_amt = order.getDiscount();
            if (dis_amt != null && dis_amt.trim().length() > 0) {
                JSONObject discount = new JSONObject(order.getDiscount());
                dis_amt = discount.getString("discount_amount");

                if (dis_amt == null || !(Double.parseDouble(dis_amt) > 0)) {
                    dis_amt = "0";
                }

            } else {
                dis_amt = "0";
            }

            // Amount is the pre-discount figure: a grand total of 90 with a discount of 10 prints
            // Amount 100, Discount 10, then Total 90.
            double amount = Double.parseDouble(order.getGrand_total())
                    + Double.parseDouble(dis_amt);

            PRINT_STRING = pf.padLine2(context.getString(R.string.amount), pf.setFormat("" + amount)) + "\n";
            textData.append(PRINT_STRING);

            if (dis_amt != null && !dis_amt.isEmpty() && Double.parseDouble(dis_amt) != 0) {
                PRINT_STRING = pf.padLine2(context.getString(R.string.txt_discount), pf.setFormat(dis_amt)) + "\n";
                textData.append(PRINT_STRING);
            }

            // The total is the only line drawn larger on every print path: $bighw$ tags for text
            // printers, a 2×2 text size for Epson, plain padLine3 elsewhere.
            if (order.getGrand_total() != null) {
                if (Globals.deviceType < 5) {
                    PRINT_STRING = "$bighw$" +
                            pf.padLine3(context.getString(R.string.txt_total),
                                    pf.setFormat(order.getGrand_total()))
                            + "$big$\n\n";
                    textData.append(PRINT_STRING);
                } else if (Globals.deviceType == 7) {
                    // The lines so far are flushed into the Epson buffer before the size change;
                    // left in textData they would print after the total.
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextSize(2, 2);
                    PRINT_STRING = pf.padLine3(context.getString(R.string.txt_total),
                            pf.setFormat(order.getGrand_total()))
                            + "\n\n";
                    mPrinter.addText(PRINT_STRING);
                    mPrinter.addTextSize(1, 1);
                    mPrinter.addFeedLine(1);

                } else {
                    PRINT_STRING = pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(order.getGrand_total())) + "\n\n";
                    textData.append(PRINT_STRING);
                }
            }

            // Each split payment prints its amount and its payment type name, looked up by id the
            // same way as the order's main pay mode.
            if (order.getSplit_data() != null && order.getSplit_data().size() > 0) {
                for (SplitPojo pojo : order.getSplit_data()) {

                    PRINT_STRING = pf.padLine2(context.getString(R.string.txt_amount_paid),
                            pf.setFormat(pojo.getSplit_amount())) + "\n";

                    textData.append(PRINT_STRING);
                    String paymentType = dbPaymentType.getName(pojo.getPayment_mode());
                    PRINT_STRING = pf.padLine2(context.getString(R.string.payment_type),
                            paymentType) + "\n";
                    textData.append(PRINT_STRING);

                }
            }

            // Cash tendered and change appear only when there is a non-zero return_cash and a cash
            // value to show with it.
            if (order.getReturn_cash() != null && order.getCash() != null &&
                    order.getReturn_cash().trim().length() > 0 &&
                    Double.parseDouble(order.getReturn_cash()) != 0) {

                PRINT_STRING = pf.padLine2(context.getString(R.string.txt_cash),
                        pf.setFormat(order.getCash()) + "   ") + "\n";
                textData.append(PRINT_STRING);

                PRINT_STRING = pf.padLine2(context.getString(R.string.txt_change),
                        pf.setFormat(order.getReturn_cash()) + "   ") + "\n";
                textData.append(PRINT_STRING);

            }


            textData.append(pf.divider() + "\n");

            // An empty receipt footer falls back to the thank-you and visit-again lines; a set
            // footer replaces both.
            if (M.getreceipt_footer(context).length() == 0) {
                PRINT_STRING = pf.padLine4(context.getString(R.string.txt_thanku)) + "\n";
                textData.append(PRINT_STRING);
                PRINT_STRING = pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n";
                textData.append(PRINT_STRING);

            } else {
                PRINT_STRING = pf.padLine4(M.getreceipt_footer(context)) + "\n";
                textData.append(PRINT_STRING);

            }


            PRINT_STRING = pf.padLine2(context.getString(R.string.txt_powered_by) + " " +
                    M.getfooterphone(context), "");
            textData.append(PRINT_STRING);


            Log.d(TAG, "customer data----");
            Log.d(TAG, "" + textData);
            // Text printers get the receipt through an activity: the advanced path passes it as
            // JSON under "data" with receipt type "2", the plain path adds feed and cut tags
            // first.
            if (Globals.deviceType < 5) {
                Intent intent;
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", textData.toString());
                    GlobalsNew.setJsonObject(jsonObject);
                    intent = new Intent(context, PrintActivityNew.class);
                } else {
                    textData.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                    intent = new Intent(context, PrintActivity.class);
                }

                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, textData.toString());
                intent.putExtra("internal", "1");
                // NEW_TASK is set because the activity is started from a context that may not be
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                context.startActivity(intent);
            } else if (Globals.deviceType == 5) {
                textData.append("\n\n\n");
                StringBuilder finaldata1 = textData;
                AidlUtil.getInstance().printText(finaldata1.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().lcdmessage("", "Total : " + pf.setFormat(order.getGrand_total()));
            } else if (Globals.deviceType == 6) {
                textData.append("\n\n\n\n");

                Print.StartPrinting(textData.toString(),
                        FontLattice.TWENTY_FOUR,
                        true,
                        Align.CENTER,
                        true);
            } else if (Globals.deviceType == 7) {
                // Flushes the lines after the total and ends with feed and cut; this only fills
                // the buffer, and printData sends it afterwards.
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addFeedLine(2);
                mPrinter.addCut(Printer.CUT_FEED);
            } else if (Globals.deviceType == 9) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", textData.toString());
                StarPrintReceipt starPrintReceipt = new StarPrintReceipt(context, null, jsonObject);
                if (M.isadvanceprint(M.key_bill, context))
                    starPrintReceipt.printusingstar();
                else
                    starPrintReceipt.printBill(textData.toString());
            }


        } catch (JSONException ex) {

            // A JSONException from redeem, tip, discount or the dispatch JSON ends up here and
            // returns false; txn_id JSON errors are caught earlier and do not reach it.
            Log.d(TAG, "error json:" + ex.getMessage());
            return false;

        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());
            return false;
        }


        return true;
    }


    /**
     * Drops any earlier printer before creating one from the cash printer model number; a blank
     * model leaves mPrinter null yet still returns true, and a non-numeric model or a failed
     * constructor returns false after showing the exception.
     */
    private boolean initializeObject(int kitchen_print_type) {
        disconnectPrinter();

        try {
            if (M.getCashPrinterModel(context) != null &&
                    M.getCashPrinterModel(context).trim().length() > 0) {

                mPrinter = new Printer(Integer.valueOf(M.getCashPrinterModel(context)),
                        0,
                        context);
            }
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", context);
            return false;
        }

        // Registers this helper so completion of a later sendData reaches onPtrReceive.
        if (mPrinter != null)
            mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Ends the transaction and disconnects, each step in its own try so a failing endTransaction
     * still lets disconnect run, then releases the object.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            ShowMsg.showException(e, "endTransaction", context);
        }

        try {
            mPrinter.disconnect();
        } catch (final Exception e) {
            ShowMsg.showException(e, "endTransaction", context);
        }

        finalizeObject();
    }

    /**
     * Clears the buffered commands and detaches the listener before dropping the reference, so
     * leftover commands and callbacks stay with the old printer.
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
     * Order matters: a printer must exist before createReceiptData can fill its buffer, and the
     * buffer must be full before printData connects and sends.
     */
    private boolean runPrintReceiptSequence(int kitchen_print_type) {
        if (!initializeObject(kitchen_print_type)) {
            return false;
        }

        if (!createReceiptData()) {
            // A failed build or send clears the partly filled buffer and drops the printer, so the
            // next print starts from a fresh object.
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
     * Connects, checks status, then sends; on an unprintable status or a send failure it
     * disconnects itself and returns false.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // The status read after connecting decides whether sending is attempted at all.
        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // sendData returns once the job is handed over; the result comes later through
            // onPtrReceive.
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
     * Only connection and online state decide printability; cover, paper and error states are
     * reported by makeErrorMessage but do not block sending here.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Pads between left and right to numChars; left "Tax", right "1.50" and numChars 12 give "Tax"
     * plus five spaces plus "1.50", and when the two sides together exceed numChars a single
     * padChar joins them.
     */
    protected String padLine(String left, String right, int numChars, String padChar) {
        if (left == null) {
            left = "";
        }
        if (right == null) {
            right = "";
        }
        if (padChar == null) {
            padChar = " ";
        }
        if ((left.length() + right.length()) > numChars) {
            return left + padChar + right;
        }
        return left + repeat(padChar, (numChars - (left.length() + right.length()))) + right;
    }

    protected String repeat(String str, int times) {
        // Builds times NUL chars and replaces each with str, so times 0 yields an empty string;
        // padLine never passes a negative count.
        return new String(new char[times]).replace("\0", str);

    }

    /**
     * Appends the message for every matching condition back to back with no separator, so an
     * offline printer with its cover open gets both texts joined.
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
        // Mechanical and autocutter errors share one message followed by a note that the printer
        // needs recovering.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_autocutter);
            msg += context.getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recover errors the sub-code picks head, motor or battery overheat, or wrong
        // paper.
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
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += context.getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Checks only near-end paper and battery level 1; a null status returns at once.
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
     * Returns false when connect fails, or when beginTransaction fails. In the latter case the
     * printer is disconnected first.
     */
    private boolean connectPrinter() {
        // Stays false unless beginTransaction succeeds, and decides whether the connection is
        // kept.
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            // Connects to the cash printer IP read from settings at this moment, not the value
            // cached by printBill.
            mPrinter.connect(M.getCashPrinterIP(context), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            Log.d(TAG, "connectPrinter():" + e.getMessage());
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            Log.d(TAG, "connectPrinter()1:" + e.getMessage());
            ShowMsg.showException(e, "beginTransaction", context);
        }

        // A connection without a transaction is closed again, and false is returned whether or not
        // that disconnect succeeds.
        if (isBeginTransaction == false) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                Log.d(TAG, "connectPrinter()2:" + e.getMessage());
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Called by the Epson library when a sent job ends; the code and status are not examined, and
     * the printer is disconnected whatever the result.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {

        class OnPrintFinished implements Runnable {
            @Override
            public void run() {
                disconnectPrinter();
            }
        }

        // The disconnect runs on a new thread so endTransaction and disconnect do not run on the
        // callback's own thread.
        new Thread(new OnPrintFinished()).start();
    }
}
