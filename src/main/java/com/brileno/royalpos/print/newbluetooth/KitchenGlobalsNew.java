/*
 * Prints kitchen order tickets on a receipt printer by drawing each text line as a bitmap and
 * sending it as raster bytes, either over a USB bulk endpoint or over the Bluetooth output stream.
 * The JSON to print is held in the static jsonObject (setJsonObject), and printadvance prints it
 * with kitchenreciept, or prints a fixed sample ticket when none is set. All state is static and
 * shared: xcontext must be set before text is drawn, and mmOutputStream, or usbDeviceConnection
 * plus usbEndPointOut, must be ready before any write. USB setup runs searchUsbDevice, then
 * setupUsbComm, then printing. printLabel builds per-item label jobs and starts a print activity
 * later; savePreferences and loadPreferences store printer settings under "k"-prefixed keys.
 */
package com.brileno.royalpos.print.newbluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrintFormatNew;
import com.brileno.royalpos.print.paytmscreen.ReceiptBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenGlobalsNew {

    /**
     * Opened by setupUsbComm, which closes any earlier connection before opening a new one.
     * printusb writes through it.
     */
    public static UsbDeviceConnection usbDeviceConnection;
    public static UsbInterface usbInterface;
    /**
     * Padding helper, created anew at the start of each ticket from that ticket's Context.
     */
    public static PrintFormatNew pf;

    /**
     * Passed to UsbManager.requestPermission by setupUsbComm when the device has no permission
     * yet.
     */
    public static PendingIntent mPermissionIntent;
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    //new blue tooth variables data
    public static BluetoothDevice mmDevice;
    /**
     * Closed by flush after each ticket, so one Bluetooth connection carries one ticket.
     */
    public static BluetoothSocket mmSocket;
    public static BluetoothAdapter mBluetoothAdapter;

    /**
     * Target of every Bluetooth-side write: init, raster lines, feeds and cuts.
     */
    public static OutputStream mmOutputStream;
    public static InputStream mmInputStream;

    /**
     * Context used by printText to draw text and by the USB methods to reach UsbManager.
     * printadvance and printInUsbDevice set it.
     */
    public static Context xcontext;

    /**
     * Printer settings written by savePreferences and read back by loadPreferences, each stored as
     * a string.
     */
    public static int usbVendorID = 0;
    public static int usbProductID = 0;
    public static int usbDeviceID = 0;
    public static String deviceIP = "";
    public static int devicePort = 0;
    public static String blueToothDeviceAdress = "";

    public static int tmpUsbVendorID = 0;
    public static int tmpUsbProductID = 0;
    public static int tmpUsbDeviceID = 0;
    public static String tmpDeviceIP = "";
    public static int tmpDevicePort = 0;
    public static String tmpBlueToothDeviceAdress = "";

    /**
     * Stored and restored as a decimal string under "kdeviceType"; a missing or unparsable value
     * loads as 0.
     */
    public static int deviceType;

    public static String link_code = "";
    public static String picturePath = "";
    public static String logoProcesed = "";

    public static int blueToothSpinnerSelected = -1;

    /**
     * Log tag used by the USB and preference methods.
     */
    private static String internalClassName = "Globals";

    public static boolean mSubscribedToYearlyUsed = false;

    // google account support
    public static boolean gcmRegisterEnabled = false;

    // in app billing support
    public static boolean inAppBillingModeON = false;

    // webService service support
    public static boolean printFronWebEnabled = false;
    /**
     * Results of searchUsbDevice, reset to null at the start of each search. setupUsbComm opens
     * usbDeviceFound and claims usbInterfaceFound.
     */
    public static UsbDevice usbDeviceFound;
    public static UsbInterface usbInterfaceFound;
    public static UsbEndpoint usbEndPointOut;
    public static UsbEndpoint usbEndPointIn;

    /**
     * Returned by getServerUrl while debugModeBoolean is true; serverRealUrl is returned
     * otherwise.
     */
    private static String serverLocalUrl = "http://localhost:80/api";
    private static String serverRealUrl = "http://www.myserver.com/api";
    public static String base64EncodedPublicKey = "xxxxx";
    public static String SENDER_ID = "000000";

    //debug mode
    public static boolean debugModeBoolean = true;

    /**
     * size is the font argument for ordinary lines and bigsize for the table or token header;
     * printpagesize is the bitmap width in pixels for the wide layout.
     */
    public static int size = 30, bigsize = 35, medsize = 30, printpagesize = 470;
    /**
     * isnormal picks the wide layout: 470-pixel text bitmaps and a 500-pixel rule, against 384
     * pixels for both otherwise. printadvance only ever sets it to true.
     */
    public static boolean isnormal, isbold;
    /**
     * Ticket waiting to be printed; printLabel replaces it with a kotLabel batch when its delayed
     * task runs.
     */
    public static JSONObject jsonObject;

    String TAG = "KitchenGlobals";

    /**
     * Entry point for a print job. It records the context for text drawing, chooses the layout
     * width, then prints the stored ticket, or the sample ticket when no ticket is stored. It
     * returns the result of whichever one runs.
     */
    public static boolean printadvance(Context context) {
        KitchenGlobalsNew.xcontext = context;
        // When the print size is the small one, isnormal keeps whatever value it had before.
        if (PrintFormat.setSize != PrintFormat.smallsize) {
            isnormal = true;
        }
        JSONObject json = KitchenGlobalsNew.getJsonObject();
        if (json != null) {
            return kitchenreciept(context);
        } else {
            return createTestReceiptData(context);
        }
    }

    /**
     * Prints a fixed sample ticket (brand, waiter, current time, order number, token, two comment
     * lines, six item lines) through the same writers a real ticket uses. Unlike kitchenreciept,
     * it flushes and closes the Bluetooth socket immediately after the cut.
     */
    public static boolean createTestReceiptData(Context context) {

        pf = new PrintFormatNew(context);
        try {
            // The printer is initialised before any raster line is sent, so each ticket starts
            // from the printer's default state.
            initprint();

            // The top-space option adds three blank feeds before the first line.
            if (M.getCustomPrint(M.key_top_space, context)) {
                printNewLine();
                printNewLine();
                printNewLine();
            }
            // Brand name is drawn bold; the 25 passed here has no effect on the font, which
            // printText picks from the bold flag alone.
            printText(pf.padLine2(M.getBrandName(context), ""), 25, true);
            printline();
            printText(pf.padLine2("Order By : " + M.getWaitername(context), "") + "\t", size, isbold);
            printText("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "", size, isbold);
            printText(pf.padLine2("ORDER # " + "1025555555555", ""), size, isbold);
            printline();

            printText("" + pf.padLine2("TOKEN # " + "203", ""), size, isbold);
            printline();

            printText(pf.padLine2("طلب تعليق", ""), size, isbold);
            printText(pf.padLine2("need spicy", ""), size, isbold);

            printline();

            // padLine fills each item line to 40 characters with spaces; see padLine for how lines
            // longer than that are handled.
            printText("" + padLine("1   \u0a85\u0aae\u0ac7\u0ab0\u0abf\u0a95\u0aa8 \u0aae\u0a95\u0abe\u0a88", "", 40, " "), size, isbold);
            printText("" + padLine("1    \u0aac\u0ab0\u0acd\u0a97\u0ab0", "", 40, " "), size, isbold);
            printText("" + padLine("1    \u0aaa\u0abf\u0a9d\u0abe", "", 40, " "), size, isbold);
            printText("" + padLine("1    بيتزا    ", "", 40, " "), size, isbold);
            printText("" + padLine("1    برغر    ", "", 40, " "), size, isbold);
            printText("" + padLine("1    الذرة الأمريكية    ", "", 40, " "), size, isbold);


            printline();
            printNewLine();
            // Cut first, then flush, which closes the Bluetooth socket.
            cutpaper();

            flush();
        } catch (Exception ex) {
            Log.d("Exception printer----", "" + ex.getMessage());
            return false;
        }


        return true;
    }

    /**
     * Flushes the Bluetooth stream, then closes the socket, so the next ticket needs a new
     * connection. Only the Bluetooth fields are touched; an open USB connection stays open.
     */
    public static void flush() {
        try {
            if (mmOutputStream != null) {
                mmOutputStream.flush();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts rightText at the right edge of a field wid characters wide. Example: left "ab", right
     * "cd", wid 6 gives "ab" + 2 delimiters + "cd". When the two texts together exceed wid, they
     * are joined by one delimiter and the result is wider than wid. Null arguments count as "" (a
     * null delimiter as a space). A delimiter longer than one character is repeated, so padding
     * grows by its length.
     */
    protected static String padLine(String leftText, String rightText, int wid, String delimeter) {
        if (leftText == null) {
            leftText = "";
        }
        if (rightText == null) {
            rightText = "";
        }
        if (delimeter == null) {
            delimeter = " ";
        }

        if ((leftText.length() + rightText.length()) > wid) {
            return leftText + delimeter + rightText;
        } else {
            return leftText + repeat(delimeter, wid - (leftText.length() + rightText.length())) + rightText;
        }

    }

    /**
     * Makes a string of times NUL characters, then replaces each with s. Example: repeat("-", 3)
     * gives "---", and 0 gives "". padLine never passes a negative count, because it takes the
     * other branch first.
     */
    protected static String repeat(String s, int times) {
        String strTmp = new String(new char[times]);
        return strTmp.replace("\0", s);
    }


    /**
     * Prints the stored ticket in one of three shapes, tested in order: a table move (both
     * "new_tbl" and "old_tbl"), a batch of item labels ("printType" is "kotLabel"), or a normal
     * KOT. All three end with the same rule, feed, optional bottom space and cut. The socket is
     * closed 1.5 s later.
     */
    public static boolean kitchenreciept(Context context) {
        pf = new PrintFormatNew(context);
        try {

            initprint();

            if (M.getCustomPrint(M.key_top_space, context)) {
                printNewLine();
                printNewLine();
                printNewLine();
            }


            String cuisineid = null;
            String tokenno = null;
            // printadvance only calls this method when the ticket is non-null. A null ticket here
            // throws inside the try and ends with false.
            JSONObject jb = KitchenGlobalsNew.getJsonObject();
            // Table move: only the old and new table lines are printed, each joined to its label
            // with no space.
            if (jb.has("new_tbl") && jb.has("old_tbl")) {
                printText(pf.padLine2("Old Table" + jb.getString("old_tbl"), ""), size, isbold);
                printText(pf.padLine2("New Table" + jb.getString("new_tbl"), ""), size, isbold);
            } else if (jb.has("printType") && jb.getString("printType").equals("kotLabel")) {
                // Label batch as built by printLabel. Each entry prints the token with the payment
                // type on the right, then the optional date, the item name and the optional
                // add-ons.
                JSONArray itemarr = jb.getJSONArray("data");
                for (int i = 0; i < itemarr.length(); i++) {
                    JSONObject item = itemarr.getJSONObject(i);
                    String paymentType = "";

                    if (item.has("paymentType")) {
                        paymentType = item.getString("paymentType");
                    }
                    printText(pf.padLine2(item.getString("token"), paymentType), size, isbold);
                    if (item.has("date")) {
                        printText(pf.padLine2(item.getString("date"), ""), size, isbold);
                    }
                    printText(pf.padLine2(item.getString("name"), ""), size, isbold);

                    if (item.has("prenm")) {
                        printText(pf.padLine2(item.getString("prenm"), ""), size, isbold);
                    }
                    // Labels are cut apart here except after the last one, because the shared tail
                    // below cuts after the last label.
                    if (i != itemarr.length() - 1) {
                        printline();
                        printNewLine();
                        cutpaper();
                    }

                }
            } else {
                // Header text defaults to the token string resource; a non-empty "table" replaces
                // it, and otherwise a non-empty "sitting" does.
                String token = context.getString(R.string.txt_token);
                // Comma-separated kitchen category ids used below to choose which items this
                // printer prints.
                if (jb.has("kitchen_cat_id")) {
                    cuisineid = jb.getString("kitchen_cat_id");
                }
                // Both branches read "token" with getString, so a KOT without "token" throws
                // JSONException here. The catch then flushes and returns false.
                if (M.isAllowDT(context) && jb.has("token") && jb.getString("token") != null && jb.getString("token").trim().length() > 0) {
                    tokenno = jb.getString("token");
                } else {
                    tokenno = jb.getString("token");
                }
                if (jb.has("table") && !jb.getString("table").isEmpty()) {
                    token = jb.getString("table");
                } else if (jb.has("sitting") && !jb.getString("sitting").isEmpty()) {
                    token = jb.getString("sitting");
                }
                // Header is printed at bigsize and always bold, whatever isbold holds.
                printText(pf.padLine2(token, ""), bigsize, true);
                if (jb.has("status")) {
                    printText(pf.padLine2(jb.getString("status"), ""), size, true);
                }

                // "order_time" is preferred over "time"; the value goes on the right of the
                // order-by line and is empty when both are absent.
                String time = "";
                if (jb.has("order_time")) {
                    time = jb.getString("order_time");
                } else if (jb.has("time")) {
                    time = jb.getString("time");
                }

                printText(pf.padLine2(M.getRestName(context), ""), size, isbold);
                printline();
                if (jb.has("order_no")) {
                    printText(pf.padLine2(jb.getString("order_no"), ""), size, isbold);
                    printline();
                }

                String waitername = context.getString(R.string.txt_order_by);
                printText(pf.padLine2(waitername + " : " + M.getWaitername(context), time), size, isbold);
                // Order type is printed only when there is no table and no sitting, so
                // takeaway-style tickets still show what they are.
                if ((!jb.has("table") || jb.getString("table").isEmpty()) && (!jb.has("sitting") || jb.getString("sitting").isEmpty())) {
                    if (jb.has("ordertype") && !jb.getString("ordertype").isEmpty()) {
                        printText(pf.padLine2(jb.getString("ordertype"), ""), size, isbold);
                    }
                }
                printline();

                String cname = null;
                String cmobile = null;
                if (jb.has("custnm")) {
                    cname = jb.getString("custnm");
                }
                if (jb.has("custph")) {
                    cmobile = jb.getString("custph");
                }
                // Example: with the name option off and the phone option on, custnm "A" and custph
                // "123" give "\t123". That trims to non-empty, so the customer line prints the
                // phone alone. With both options on it prints "A\t123".
                if (!M.getCustomPrint(M.key_kot_custnm, context)) {
                    cname = "";
                } else {
                    if (cname == null) {
                        cname = "";
                    } else if (!(cname.length() > 0)) {
                        cname = "";
                    }
                }
                if (M.getCustomPrint(M.key_kot_custph, context) && cmobile != null) {
                    if (cmobile.length() > 0) {
                        cname = cname + "\t" + cmobile;
                    }
                }
                // A customer line, and the rule after it, appear only when something other than
                // whitespace is left.
                if (cname != null && cname.trim().length() > 0) {
                    printText(pf.padLine2(context.getString(R.string.customer) + "\t" + cname, ""), size, isbold);
                    printline();
                }
                String ordercmt = "";
                // The order comment line and its rule are printed only when "ordercmt" is present
                // and non-empty.
                if (jb.has("ordercmt")) {
                    if (!jb.getString("ordercmt").isEmpty()) {
                        ordercmt = jb.getString("ordercmt");
                        printText(pf.padLine2(ordercmt, ""), size, isbold);
                        printline();
                    }
                }
                // "item" is required; a KOT without it throws JSONException and fails after the
                // header is already printed.
                JSONArray itemarr = jb.getJSONArray("item");
                for (int i = 0; i < itemarr.length(); i++) {
                    JSONObject item = itemarr.getJSONObject(i);
                    // items without a cuisine id are always printed
                    Boolean printFlag = true;
                    // Example: kitchen_cat_id "3, 7" splits on commas and the spaces around them
                    // into "3" and "7". An item with cusineid "7" prints; one with "5" is skipped.
                    // A missing or blank kitchen_cat_id prints every item.
                    if (cuisineid != null && cuisineid.trim().length() > 0 && item.has("cusineid")) {
                        String cuisinevalue = item.getString("cusineid");
                        List<String> items = Arrays.asList(cuisineid.split("\\s*,\\s*"));
                        printFlag = items.contains(cuisinevalue);
                    }
                    if (printFlag) {
                        // Empty item objects are skipped rather than printed as blank lines.
                        if (!item.toString().equals("{}")) {
                            String itemdetails = "";

                            // Example: qty "2", name "Tea", weight "200g", status "new" give "2 X
                            // Tea 200g new". "qty" and "name" are required.
                            itemdetails = item.getString("qty") + " X " + item.getString("name") + " ";
                            String weightdata = "";
                            if (item.has("weight")) {
                                weightdata = item.getString("weight");
                            }
                            itemdetails = itemdetails + weightdata;

                            if (item.has("status")) {
                                itemdetails = itemdetails + " " + item.getString("status");
                            }
                            // Item lines go through padLine4 and are always bold.
                            printText(pf.padLine4(itemdetails), size, true);

                            if (item.has("prenm")) {
                                // Add-ons are indented by one space and dish comments by two, so
                                // they read as belonging to the item above.
                                String prefname = item.getString("prenm");
                                Log.d("pref name---", "prefname--" + prefname);
                                if (prefname != null) {
                                    if (prefname.length() > 0) {
                                        printText(pf.padLine2(" " + prefname, ""), size, isbold);
                                    }
                                }
                            }

                            if (item.has("dish_comment") && item.getString("dish_comment").length() > 0) {
                                String comment = "";
                                comment = item.getString("dish_comment");
                                printText(pf.padLine2("  " + comment, ""), size, isbold);
                            }
                            // Combo contents are laid out by padLine3 instead of the padLine2 used
                            // for the other lines.
                            if (item.has("combo") && item.getString("combo").length() > 0) {
                                String comment = "";
                                comment = item.getString("combo");
                                printText(pf.padLine3(comment, ""), size, isbold);
                            }

                        }
                    }
                }

            }
            // Shared tail for all three shapes: rule, feed, optional three extra feeds, then the
            // cut.
            printline();
            printNewLine();
            if (M.getCustomPrint(M.key_bottom_space, context)) {
                printNewLine();
                printNewLine();
                printNewLine();
            }
            cutpaper();
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one; the general catch then returns false. The socket stays open for 1.5 s after the
            // last write before flush closes it.
            new Handler().postDelayed(() -> {
                flush();
            }, 1500);
        } catch (JSONException e1) {
            // A JSON error closes the socket at once; other exceptions return false without
            // closing it.
            Log.d("KitchenGlobals", "error:" + e1.getMessage());
            flush();
            return false;
        } catch (Exception ex) {
            Log.d("KitchenGlobals", "Exception printer----" + ex.getMessage());

            return false;
        }
        // True means the ticket was sent to the writers, not that it printed. The writers catch
        // their own IOExceptions, so failed writes do not change this result.
        return true;
    }

    /**
     * AppConst.isusb picks the transport here, whereas the other writers test
     * AppConst.iskitchenusb. The Bluetooth branch sends the INIT of the universalprinter
     * PrinterCommands class and the USB branch sends this package's INIT. Only IOException is
     * caught, so a null mmOutputStream throws out to the caller.
     */
    public static void initprint() {
        try {

            if (AppConst.isusb) {
                KitchenGlobalsNew.printusb(PrinterCommands.INIT);
            } else {
                KitchenGlobalsNew.mmOutputStream.write(com.brileno.royalpos.universalprinter.PrinterCommands.INIT);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Turns a bitmap into printer raster bytes with Utils.decodeBitmap and sends them. Over
     * Bluetooth a center-align command goes first. Any exception, including a null stream or
     * bitmap, is logged and dropped, so the ticket carries on without that line.
     */
    public static void printPhoto(Bitmap img) {
        try {
            if (AppConst.iskitchenusb) {

                byte[] command = Utils.decodeBitmap(img);
                KitchenGlobalsNew.printusb(command);
            } else {
                if (img != null) {
                    byte[] command = Utils.decodeBitmap(img);
                    KitchenGlobalsNew.mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    printText(command);
                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Sends one line feed. Only IOException is caught, so a null Bluetooth stream throws out to
     * the caller.
     */
    public static void printNewLine() {
        try {
            if (AppConst.iskitchenusb) {
                KitchenGlobalsNew.printusb(PrinterCommands.FEED_LINE);
            } else {
                KitchenGlobalsNew.mmOutputStream.write(PrinterCommands.FEED_LINE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the feed-and-cut command on the transport chosen by AppConst.iskitchenusb.
     */
    public static void cutpaper() {
        try {
            if (AppConst.iskitchenusb) {
                KitchenGlobalsNew.printusb(PrinterCommands.FEED_PAPER_AND_CUT);
            } else {
                KitchenGlobalsNew.mmOutputStream.write(PrinterCommands.FEED_PAPER_AND_CUT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the message on newlines and prints each part as its own bitmap. The font comes only
     * from isbold (36 px bold, 28 px otherwise), and the width is printpagesize when isnormal is
     * set, else 384. The size argument is not read.
     */
    public static void printText(String msg1, int size, boolean isbold) {
        String[] arr = msg1.split("\n");
        int len = arr.length;
        Bitmap b = null;
        ReceiptBitmap receiptBitmap;
        // All lines are drawn through the ReceiptBitmap returned by getInstance.
        receiptBitmap = new ReceiptBitmap().getInstance();
        for (int i = 0; i < len; i++) {
            String msg = arr[i];
            int fontsize28 = 28;
            int fontsize36 = 36;
            if (KitchenGlobalsNew.isnormal) {

                int pagewidth = KitchenGlobalsNew.printpagesize;

                if (isbold) {
                    b = receiptBitmap.textToBitmap(xcontext, msg, fontsize36, pagewidth, isbold);
                } else {
                    b = receiptBitmap.textToBitmap(xcontext, msg, fontsize28, pagewidth, isbold);
                }
            } else {
                if (isbold) {
                    b = receiptBitmap.textToBitmap(xcontext, msg, fontsize36, 384, isbold);
                } else {
                    b = receiptBitmap.textToBitmap(xcontext, msg, fontsize28, 384, isbold);
                }
            }
            printPhoto(b);
        }
    }

    /**
     * Feeds one line, then prints a 5-pixel-high bitmap with a rule drawn 450 pixels long on a 500
     * canvas in the wide layout, or 350 on 384 otherwise.
     */
    public static void printline() {
        KitchenGlobalsNew.printNewLine();
        ReceiptBitmap receiptBitmap = new ReceiptBitmap().getInstance();
        if (KitchenGlobalsNew.isnormal) {
            receiptBitmap.init(500, 5);
            receiptBitmap.drawNewLine(450);
        } else {
            receiptBitmap.init(384, 5);
            receiptBitmap.drawNewLine(350);
        }
        Bitmap b = receiptBitmap.getReceiptBitmap();
        KitchenGlobalsNew.printPhoto(b);
    }

    /**
     * Writes raw bytes to the Bluetooth stream only; an IOException is logged and the bytes are
     * lost.
     */
    public static void printText(byte[] msg) {
        try {
            // Print normal text
            KitchenGlobalsNew.mmOutputStream.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setupUsbComm to have opened usbDeviceConnection and searchUsbDevice to have set
     * usbEndPointOut. bulkTransfer gives up after 10 s, so a stalled printer cannot block for ever.
     */
    public static void printusb(byte[] bytes) {
        KitchenGlobalsNew.usbDeviceConnection.bulkTransfer(KitchenGlobalsNew.usbEndPointOut, bytes, bytes.length, 10000);
    }

    /**
     * Converts the rpbanner drawable into a string of printer command tokens, one band per 24
     * pixel rows, with each column of a band as three bytes of eight vertical dots (top dot in the
     * high bit). Decoding with inScaled false keeps the drawable's own pixel size, so the byte
     * counts match the real width.
     */
    public static String getImageDataPosPrinterLogo(Resources xres) {
        String logoData = "";
        String tmpData = "";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(xres, R.drawable.rpbanner, opts);
        int height = bmp.getHeight();
        int width = bmp.getWidth();
        // Example: width 300 is hex "12c" and Xp becomes "000012c". XL is 0x2c (44) and XH is
        // 0x01, and 1 * 256 + 44 gives back 300.
        String Xp = "0000" + Integer.toHexString(width);
        int XL = Integer.parseInt(Xp.substring(Xp.length() - 2, Xp.length()), 16);
        int XH = Integer.parseInt(Xp.substring(Xp.length() - 4, Xp.length() - 2), 16);
        String commandstart = "\u00b727\u00b7\u00b742\u00b7\u00b733\u00b7\u00b7" + XL + "\u00b7\u00b7" + XH + "\u00b7";
        int i, j, k;
        for (i = 0; i < height; i += 24) {
            int bytelen = 0;
            // bytelen reaches width * 3, which fits in this array.
            int imageData[] = new int[(9 + (width * 3))];
            for (j = 0; j < width; j++) {
                for (k = 0; k <= 2; k++) {
                    String binarycode = "";
                    for (int n = 0; n <= 7; n++) {
                        // i is a multiple of 24, so i / 8 is three times the band number. Example:
                        // i = 24, k = 1, n = 2 gives (3 + 1) * 8 + 2 = 34, the row for the third
                        // dot of the second byte.
                        int format_height = (Math.abs(i / 8) + k) * 8 + n;
                        if (format_height * width + j <= height * width && format_height < height) {
                            int pixel = bmp.getPixel(j, format_height);
                            int red = (pixel >> 16) & 0xff;
                            int green = (pixel >> 8) & 0xff;
                            int blue = (pixel) & 0xff;
                            // Gray uses the Rec. 709 luma weights; rows past the bitmap's bottom
                            // edge give 0 bits.
                            double gray = Math.abs(0.2126 * red + 0.7152 * green + 0.0722 * blue);


                            // dark pixels are printed
                            if (gray > 80) {
                                binarycode = binarycode + "0";
                            } else {
                                binarycode = binarycode + "1";
                            }
                        } else {
                            binarycode = binarycode + "0";
                        }
                    }
                    // binarycode always has eight digits, so each value is between 0 and 255.
                    int value = Integer.parseInt(binarycode, 2);
                    imageData[bytelen + k] = value;
                }
                bytelen += 3;
            }
            for (int bb = 0; bb < bytelen; bb++) {
                // Each byte is appended as the char with that code.
                tmpData = tmpData + (char) imageData[bb];
            }
            // Each band is its column bytes between the band's start tokens and a fixed trailer
            // token.
            logoData = logoData + commandstart + tmpData + "\u00b710\u00b7";
            tmpData = "";
        }
        // The bands are wrapped in fixed start and end command tokens before the whole string is
        // returned.
        String cmdStart = "\u00b727\u00b7\u00b764\u00b7\u00b727\u00b7\u00b751\u00b7\u00b724\u00b7";
        cmdStart = cmdStart + logoData + "\u00b727\u00b7\u00b751\u00b7\u00b724\u00b7\u00b727\u00b7\u00b764\u00b7" + "\u00b729\u00b7\u00b760\u00b7";
        return cmdStart;
    }

    //*********************search USB devices**************************
    public static boolean printInUsbDevice(Context context, int deviceID, String pID) {
        Log.i(internalClassName, "printInUsbDevice -advance...");
        KitchenGlobalsNew.xcontext = context;
        boolean rc = false;
        if (connectToUsbDevice(deviceID, pID)) {
            if (KitchenGlobalsNew.usbDeviceFound != null) {
                rc = true;
                AppConst.isusb = true;
                printadvance(KitchenGlobalsNew.xcontext);
            }
        }
        return rc;
    }

    /**
     * A positive deviceID matches on the system device id. Otherwise devices are matched on
     * "vendor_product" in decimal; for example vendor 1234 and product 5678 give "1234_5678". A
     * later match replaces an earlier one. The Toast runs only when nothing matched.
     */
    public static void searchUsbDevice(int deviceID, String pID) {
        Log.i(internalClassName, "searchUsbDevice");
        KitchenGlobalsNew.usbDeviceFound = null;
        KitchenGlobalsNew.usbInterfaceFound = null;
        KitchenGlobalsNew.usbEndPointOut = null;
        KitchenGlobalsNew.usbEndPointIn = null;
        UsbManager usbManager = (UsbManager) KitchenGlobalsNew.xcontext.getSystemService(Context.USB_SERVICE);
        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            Log.i("Buscndo =", "???=" + usbDevice.getDeviceId());
            if (deviceID > 0) {
                if (deviceID == usbDevice.getDeviceId()) {
                    Log.i("envontrados=", "OKKKKKK=" + usbDevice.getDeviceId());
                    KitchenGlobalsNew.usbDeviceFound = usbDevice;
                }
            } else {
                String vpid = String.valueOf(usbDevice.getVendorId()) + "_" + String.valueOf(usbDevice.getProductId());
                if (pID.equals(vpid)) {
                    Log.i("envontrados=", "OKKKKKK=" + usbDevice.getDeviceId());
                    KitchenGlobalsNew.usbDeviceFound = usbDevice;
                }
            }
        }

        if (KitchenGlobalsNew.usbDeviceFound == null) {
            Toast.makeText(KitchenGlobalsNew.xcontext, R.string.no_device, Toast.LENGTH_LONG).show();
        } else {
            //Device found is saved in variable usbDeviceFound
            final StringBuilder strb = new StringBuilder();
            strb.append(KitchenGlobalsNew.usbDeviceFound.toString() + "\n")
                    .append("DeviceID: " + KitchenGlobalsNew.usbDeviceFound.getDeviceId() + "\n")
                    .append("DeviceName: " + KitchenGlobalsNew.usbDeviceFound.getDeviceName() + "\n")
                    .append("DeviceClass: " + KitchenGlobalsNew.usbDeviceFound.getDeviceClass() + "\n")
                    .append("DeviceSubClass: " + KitchenGlobalsNew.usbDeviceFound.getDeviceSubclass() + "\n")
                    .append("VendorID: " + KitchenGlobalsNew.usbDeviceFound.getVendorId() + "\n")
                    .append("ProductID: " + KitchenGlobalsNew.usbDeviceFound.getProductId() + "\n")
                    .append("InterfaceCount: " + KitchenGlobalsNew.usbDeviceFound.getInterfaceCount());
            Log.i(internalClassName, "=" + strb.toString());

            //Search for UsbInterface with Endpoint of USB_ENDPOINT_XFER_BULK
            //and direction USB_DIR_OUT and USB_DIR_IN
            for (int i = 0; i < KitchenGlobalsNew.usbDeviceFound.getInterfaceCount(); i++) {
                UsbInterface usbInterface = KitchenGlobalsNew.usbDeviceFound.getInterface(i);

                int endPointCount = usbInterface.getEndpointCount();
                if (endPointCount >= 2) {
                    UsbEndpoint epOut = null;
                    UsbEndpoint epIn = null;
                    for (int ii = 0; ii < endPointCount; ii++) {

                        if (usbInterface.getEndpoint(ii).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (usbInterface.getEndpoint(ii).getDirection() == UsbConstants.USB_DIR_OUT) {
                                epOut = usbInterface.getEndpoint(ii);
                            } else if (usbInterface.getEndpoint(ii).getDirection() == UsbConstants.USB_DIR_IN) {
                                epIn = usbInterface.getEndpoint(ii);
                            }
                        }
                    }
                    if (epOut != null && epIn != null) {
                        KitchenGlobalsNew.usbInterfaceFound = usbInterface;
                        KitchenGlobalsNew.usbEndPointOut = epOut;
                        KitchenGlobalsNew.usbEndPointIn = epIn;
                    }
                }
            }
            if (KitchenGlobalsNew.usbInterfaceFound == null) {
                Log.i(internalClassName, "Error ");
            } else {
                //UsbInterface found
                final StringBuilder strb2 = new StringBuilder();
                strb2.append("UsbInterface found: " + KitchenGlobalsNew.usbInterfaceFound.toString() + "\n\n")
                        .append("Endpoint OUT: " + KitchenGlobalsNew.usbEndPointOut.toString() + "\n\n")
                        .append("Endpoint IN: " + KitchenGlobalsNew.usbEndPointIn.toString());
                Log.i(internalClassName, "Datos=" + strb2.toString());
                //usbInterfaceFound is used for communication
            }
        }
    }

    /**
     * Tries the device id first and then vendor_product. Example: deviceID 0 makes the first
     * search compare "" with every "v_p" string, so nothing matches and the no-device Toast shows
     * before the fallback search runs.
     */
    public static boolean connectToUsbDevice(int deviceID, String pID) {
        Log.i(internalClassName, "connectToUsbDevice");
        Log.i(internalClassName, "deviceNumber=" + deviceID + "vendorProduct=" + pID);
        boolean usbSetupOk;
        searchUsbDevice(deviceID, "");
        if (KitchenGlobalsNew.usbInterfaceFound != null) {
            usbSetupOk = KitchenGlobalsNew.setupUsbComm();
        } else {
            usbSetupOk = false;
            searchUsbDevice(0, pID);
            if (KitchenGlobalsNew.usbInterfaceFound != null) {
                usbSetupOk = KitchenGlobalsNew.setupUsbComm();
            }
        }
        return usbSetupOk;
    }

    /**
     * With permission, it closes any earlier connection, opens the device and claims the found
     * interface with force true, which detaches a kernel driver holding it. Without permission, it
     * starts the system request and returns false at once.
     */
    public static boolean setupUsbComm() {
        Log.i(internalClassName, "setupUsbComm");

        UsbManager usbManager = (UsbManager) KitchenGlobalsNew.xcontext.getSystemService(Context.USB_SERVICE);
        Boolean usbSetupOk = false;
        Boolean permitToRead = usbManager.hasPermission(KitchenGlobalsNew.usbDeviceFound);
        Log.i(internalClassName, "setupUsbComm 1");
        if (permitToRead) {


            if (KitchenGlobalsNew.usbDeviceConnection != null) {
                KitchenGlobalsNew.usbDeviceConnection.close();
            }
            KitchenGlobalsNew.usbDeviceConnection = usbManager.openDevice(KitchenGlobalsNew.usbDeviceFound);
            if (KitchenGlobalsNew.usbDeviceConnection != null) {
                KitchenGlobalsNew.usbDeviceConnection.claimInterface(KitchenGlobalsNew.usbInterfaceFound, true);
                usbSetupOk = true;
            }
        } else {
            usbManager.requestPermission(KitchenGlobalsNew.usbDeviceFound, KitchenGlobalsNew.mPermissionIntent);
        }
        return usbSetupOk;
    }

    public static JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * debugModeBoolean picks which of the two fixed addresses is returned.
     */
    public static String getServerUrl() {
        if (debugModeBoolean) {
            return serverLocalUrl;
        } else {
            return serverRealUrl;
        }
    }

    public static void setJsonObject(JSONObject jsonObject) {
        KitchenGlobalsNew.jsonObject = jsonObject;
    }

    /**
     * With "KOT label" on (M.kitchen_label_printer), a label per line of a KOT for the categories
     * and order types the label printer was set up with (M.kitchen_label_pinfo), with the
     * CustomizePrintDialog options (key_kot_label_*), goes to printerid "-1" after the KOT's own
     * printers had their time.
     */
    public static void printLabel(Context context, JSONObject kot, String orderType) {
        // Uses a 2000 ms delay for the label job.
        printLabel(context, kot, orderType, 2000);
    }

    /** delay: the label's own slot (ms), after the other printers' jobs of the same KOT. */
    public static void printLabel(Context context, JSONObject kot, String orderType, int delay) {
        // Stops quietly when the label printer option is off, nothing is stored for it, or
        // orderType is null.
        String info = M.retriveVal(M.kitchen_label_pinfo, context);
        if (!M.isCustomAllow(M.kitchen_label_printer, context) || info == null || orderType == null)
            return;
        try {
            JSONObject printer = new JSONObject(info);
            // Example: "Dine In" becomes "dinein" and must equal an entry of order_type split on
            // bare commas, so the stored list must not have spaces after its commas.
            if (!Arrays.asList(printer.getString("order_type").split(",")).contains(orderType.toLowerCase().replace(" ", "")))
                return;
            List<String> cats = Arrays.asList(printer.getString("category_id").split(","));
            JSONArray items = kot.getJSONArray("item"), data = new JSONArray();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // optString gives "" for an item without cusineid, so such items match only if ""
                // is a listed category.
                if (!cats.contains(item.optString("cusineid")))
                    continue;
                // Each matching item becomes one label with the KOT token, and the payment mode,
                // time and add-ons only where their print options are on.
                JSONObject label = new JSONObject().put("token", kot.optString("token"));
                if (M.getCustomPrint(M.key_kot_label_pt, context) && kot.has("paymentmode"))
                    label.put("paymentType", kot.getString("paymentmode"));
                if (M.getCustomPrint(M.key_kot_label_dt, context))
                    label.put("date", kot.optString("time"));
                label.put("name", item.optString("qty") + " X " + item.optString("name"));
                if (M.getCustomPrint(M.key_kot_label_addons, context) && item.has("prenm"))
                    label.put("prenm", item.getString("prenm"));
                data.put(label);
                for (Iterator<String> k = label.keys(); k.hasNext(); )
                    text.append(label.getString(k.next())).append("\n");
                text.append("$intro$$intro$$cutt$");
            }
            // No matching items means no job is started.
            if (data.length() == 0)
                return;
            // "advance_printer" decides the receiver: "yes" sends the JSON batch to
            // KitchenPrintActivityNew, anything else sends the text form to KitchenPrintActivity.
            // A missing key throws JSONException, which is logged.
            boolean adv = printer.getString("advance_printer").equals("yes");
            JSONObject labels = new JSONObject().put("printType", "kotLabel").put("data", data);
            Intent intent = new Intent(context, adv ? KitchenPrintActivityNew.class : KitchenPrintActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, adv ? String.valueOf(labels) : text.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            // printerid "-1" marks the job for the label printer; internal is set to "1".
            intent.putExtra("printerid", "-1");
            intent.putExtra("internal", "1");
            intent.setType("text/plain");
            // The shared flag and jsonObject are set inside the delayed task, so the KOT's other
            // jobs keep the shared jsonObject until the delay has passed. Posting to the main
            // Looper lets this run from any thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                AsyncNewPrintNew.isKitchenAdv = adv;
                setJsonObject(labels);
                context.startActivity(intent);
            }, delay);
        } catch (JSONException e) {
            Log.d(internalClassName, "label: " + e.getMessage());
        }
    }

    //***********************************
    public static void savePreferences(SharedPreferences settings) {
        Log.i(internalClassName, "savePreferences");

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("kusbDeviceID", String.valueOf(usbDeviceID));
        editor.putString("kusbVendorID", String.valueOf(usbVendorID));
        editor.putString("kusbProductID", String.valueOf(usbProductID));
        editor.putString("kblueToothDeviceAdress", String.valueOf(blueToothDeviceAdress));

        editor.putString("kdeviceType", String.valueOf(deviceType));
        editor.putString("kdeviceIP", String.valueOf(deviceIP));
        editor.putString("kdevicePort", String.valueOf(devicePort));
        editor.putString("klink_code", String.valueOf(link_code));
        editor.putString("kpicturePath", String.valueOf(picturePath));
        editor.putString("klogoProcesed", logoProcesed);
        Log.i(internalClassName, "               deviceType=" + String.valueOf(deviceType));
        Log.i(internalClassName, "               deviceIP=" + deviceIP);
        Log.i(internalClassName, "               devicePort=" + String.valueOf(devicePort));
        Log.i(internalClassName, "               usbDeviceID=" + String.valueOf(usbDeviceID));
        Log.i(internalClassName, "               blueToothDeviceAdress=" + blueToothDeviceAdress);

        editor.commit();
    }

    /**
     * Restores the settings saved by savePreferences. Missing or unparsable numbers fall back to
     * 0, except the port, which falls back to 9100; missing strings get the defaults shown.
     */
    public static void loadPreferences(SharedPreferences settings) {
        Log.i(internalClassName, "loadPreferences");

        usbDeviceID = mathIntegerFromString(settings.getString("kusbDeviceID", "0"), 0);
        usbVendorID = mathIntegerFromString(settings.getString("kusbVendorID", "0"), 0);
        usbProductID = mathIntegerFromString(settings.getString("kusbProductID", "0"), 0);
        link_code = (settings.getString("klink_code", ""));
        picturePath = (settings.getString("kpicturePath", ""));
        blueToothDeviceAdress = (settings.getString("kblueToothDeviceAdress", "x:x:x:x"));

        deviceType = mathIntegerFromString(settings.getString("kdeviceType", "0"), 0);
        deviceIP = (settings.getString("kdeviceIP", "0.0.0.0"));
        devicePort = mathIntegerFromString(settings.getString("kdevicePort", "9100"), 9100);
        logoProcesed = (settings.getString("klogoProcesed", ""));

        Log.i(internalClassName, "               deviceType=" + String.valueOf(deviceType));
        Log.i(internalClassName, "               deviceIP=" + deviceIP);
        Log.i(internalClassName, "               devicePort=" + String.valueOf(devicePort));
        Log.i(internalClassName, "               usbDeviceID=" + String.valueOf(usbDeviceID));
        Log.i(internalClassName, "               blueToothDeviceAdress=" + blueToothDeviceAdress);

    }

    /**
     * Returns v1 parsed as an integer, or v2 when v1 is empty or not a number. Example: "42" gives
     * 42, while "" or "abc" give v2, with the parse error logged for "abc". A null v1 throws.
     */
    public static Integer mathIntegerFromString(String v1, Integer v2) {
        Integer i = v2;
        if (!v1.equals("")) {
            try {
                i = Integer.valueOf(v1);
            } catch (java.lang.NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

}
