/*
 * Every byte of a print goes through write, which sends it as a USB bulk transfer when
 * AppConst.isusb is set and otherwise to the shared mmOutputStream, so one of these must be open
 * before printadvance runs. printadvance resets the printer and adds the optional logo. It then
 * prints demo text, bill markup or report fields, and ends with feeds, a cut and a flush. Text
 * reaches paper as images: printText renders each line with ReceiptBitmap, and printPhoto centres
 * the image and converts it with Utils.decodeBitmap. The USB path runs printInUsbDevice,
 * connectToUsbDevice, searchUsbDevice and setupUsbComm, which keep their results in the static usb
 * fields.
 */
package com.brileno.royalpos.print.newbluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrintFormatNew;
import com.brileno.royalpos.print.paytmscreen.ReceiptBitmap;
import com.brileno.royalpos.universalprinter.Globals;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Bill-printer state for the advanced (bitmap) receipts. Callers set the receipt type and its JSON
 * (setReceipttype, setJsonObject) and start PrintActivityNew, which opens the printer (Bluetooth
 * stream, USB endpoint, or a network socket through AsyncNewPrintNew) and calls printadvance.
 * Every text line goes to the printer as a rendered bitmap, so any script prints.
 * Receipt type "2" is a bill whose "data" holds the receipt markup; the other types are reports
 * whose keys are printed in order as label/value lines and tables.
 */
public class GlobalsNew {

    private static String internalClassName = "GlobalsNew";

    /**
     * Opened by setupUsbComm, which closes any earlier one first; printusb sends every USB byte
     * over it.
     */
    public static UsbDeviceConnection usbDeviceConnection;
    /**
     * Created once by printInUsbDevice and passed to the permission request, so the user's answer
     * comes back as a broadcast with ACTION_USB_PERMISSION.
     */
    public static PendingIntent mPermissionIntent;
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    public static BluetoothDevice mmDevice;
    public static BluetoothSocket mmSocket;
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * Target of write when AppConst.isusb is false; AsyncNewPrintNew points it at a socket for one
     * print, then restores it.
     */
    public static OutputStream mmOutputStream;
    public static InputStream mmInputStream;

    /**
     * Read by printText, by report "data" markup and by the USB search, so printadvance and
     * printInUsbDevice set it before any of them run.
     */
    public static Context xcontext;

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

    public static int deviceType;
    public static String link_code = "";
    public static String picturePath = "";
    public static String logoProcesed = "";

    // font for Arabic text in the rendered lines
    public static Typeface arabicfont = Typeface.DEFAULT;

    public static boolean inAppBillingModeON = false;
    public static String server_getData = "/getdata";
    public static boolean debugModeBoolean = true;
    private static String serverLocalUrl = "http://localhost:80/api";
    private static String serverRealUrl = "http://www.myserver.com/api";

    /**
     * Results of searchUsbDevice, cleared at the start of each search so a device that has gone
     * leaves nothing behind.
     */
    public static UsbDevice usbDeviceFound;
    public static UsbInterface usbInterfaceFound;
    public static UsbEndpoint usbEndPointOut;
    public static UsbEndpoint usbEndPointIn;

    /**
     * Font sizes for normal and double-size lines, and the page width in dots used when isnormal
     * is true.
     */
    public static int size = 30, bigsize = 35, printpagesize = 470;
    public static boolean isnormal;
    /**
     * Nothing here clears these two after a print, so the next printadvance reuses them until the
     * caller replaces them.
     */
    public static JSONObject jsonObject;
    public static String receipttype = "";

    /**
     * Only "2", together with a "data" key, selects the bill markup path; any other value prints
     * the JSON as report fields.
     */
    public static void setReceipttype(String type) {
        receipttype = type;
    }

    public static void setJsonObject(JSONObject json) {
        jsonObject = json;
    }

    public static JSONObject getJsonObject() {
        return jsonObject;
    }

    public static String getServerUrl() {
        if (debugModeBoolean) {
            return serverLocalUrl;
        } else {
            return serverRealUrl;
        }
    }

    /**
     * Strips the receipt markup for printers that take plain text: $intro$ becomes a line break,
     * the other $tags$ and "·N·" printer codes are removed.
     */
    public static String prepareDataToPrint1(String data) {
        if (data == null) {
            return "";
        }
        String s = data.replace("$intro$", "\n");
        // Only lowercase letters, digits and underscores between two dollar signs count as a tag,
        // e.g. "$bold$Total$bigw$" becomes "Total", while an unclosed "$cutt" stays.
        s = s.replaceAll("\\$[a-z0-9_]+\\$", "");
        // A run of codes goes in one match, e.g. "A·27··97·B" becomes "AB"; a code of more than
        // three digits is left as it is.
        s = s.replaceAll("(\u00b7\\d{1,3}\u00b7)+", "");
        return s;
    }

    /**
     * Prints the current receipt (jsonObject by receipttype), or a sample bill when there is
     * none. Returns false when writing failed.
     */
    public static boolean printadvance(Context context) {
        // Set before anything else because printText and nested "data" markup read it.
        xcontext = context;
        isnormal = PrintFormat.setSize != PrintFormat.smallsize;
        try {
            // ESC @ resets the printer so settings left by an earlier job do not carry over.
            initprint();
            File logo = new File(AppConst.folder_dir + "logo.png");
            // Printed only when the file exists and the logo option is on; a file that fails to
            // decode gives null, which printPhoto skips.
            if (logo.exists() && M.getCustomPrint(M.key_logo, context)) {
                printPhoto(BitmapFactory.decodeFile(logo.getAbsolutePath()));
            }
            JSONObject json = getJsonObject();
            if (json == null) {
                // No receipt set: a sample bill at the saved bill width is printed instead.
                printMarkup(Globals.getDemoText(null, context, M.retriveVal(M.key_bill_width, context)), context);
            } else if ("2".equals(receipttype) && json.has("data")) {
                printMarkup(json.getString("data"), context);
                // the bill's UPI QR (OtherPrintReceipt leaves it in AppConst), after the text as AsyncNetPrint prints it
                printPhoto(AppConst.upi_qrcode);
            } else {
                printFields(json, new PrintFormatNew(context));
            }
            // Three line feeds leave blank paper after the receipt before the cut.
            printNewLine();
            printNewLine();
            printNewLine();
            cutpaper();
            // Pushes out bytes the stream may still hold; USB transfers are already sent.
            flush();
        } catch (Exception ex) {
            Log.d(internalClassName, "Exception printer----" + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * One receipt line at a time: "{{(footerBitMap)}}" prints the footer image, other "{{(...)}}"
     * lines a QR code ({{u}} for UPI), lines with "·N·" image codes go as they are, $cutt cuts,
     * and text prints bold for $bold$ and large for the double sizes ($bigw$, $bigh$, $bighw$, $bigl$).
     */
    static void printMarkup(String data, Context context) throws IOException {
        PrintFormat printformat = new PrintFormat(context);
        // Blank lines print nothing, since empty text is skipped below.
        String[] lines = data.split("\n");
        for (String line : lines) {
            // The line must equal this marker exactly; any extra character sends it down the other
            // branches.
            if (line.equals("{{(footerBitMap)}}")) {
                File file = new File(AppConst.folder_dir + "footerimg.png");
                if (file.exists() && M.getCustomPrint(M.key_footer_img, context)) {
                    printPhoto(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            } else if (line.startsWith("{{(")) {
                // Both wrappers are stripped, e.g. "{{({{u}}X)}}" gives "{{u}}X", a UPI QR for
                // "X", and "{{(ABC)}}" a plain QR for "ABC".
                String value = line.replace("{{(", "").replace(")}}", "");
                if (value.startsWith("{{u}}")) {
                    printPhoto(printformat.generateUPIQR(value.replace("{{u}}", "")));
                } else {
                    printPhoto(printformat.generateQRCode(value));
                }
            } else if (line.indexOf('\u00b7') >= 0) {
                write(Globals.stringToBytesASCII(Globals.prepareDataToPrint(line)));
            } else if (line.contains("$cutt") || line.contains("$cut$")) {
                // One feed, then a cut mid-receipt; printing goes on with the next line.
                printNewLine();
                cutpaper();
            } else {
                String text = prepareDataToPrint1(line);
                if (text.trim().length() > 0) {
                    boolean big = line.contains("$bigw$") || line.contains("$bigh$") || line.contains("$bighw$") || line.contains("$bigl$");
                    // Example: "$bigw$TOTAL 250" prints "TOTAL 250" at size 35 and bold, since
                    // every large line is also bold.
                    printText(text, big ? bigsize : size, line.contains("$bold$") || big);
                }
            }
        }
    }

    /**
     * Report receipts: each key in order; a value prints as "Label   value", a list of objects as
     * one line per entry, a nested object under its label.
     */
    static void printFields(JSONObject json, PrintFormatNew pf) throws Exception {
        // Keys come in the JSON object's own order, which sets the order on paper.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                JSONArray arr = (JSONArray) value;
                // A list is framed by a rule above and below, with its label in bold and no value.
                printline();
                printText(pf.padLine2(label(key), ""), size, true);
                for (int i = 0; i < arr.length(); i++) {
                    Object row = arr.get(i);
                    if (row instanceof JSONObject) {
                        printText(rowText((JSONObject) row, pf), size, false);
                    } else {
                        printText(pf.padLine2(String.valueOf(row), ""), size, false);
                    }
                }
                printline();
            } else if (value instanceof JSONObject) {
                printText(pf.padLine2(label(key), ""), size, true);
                // Nested objects recurse with no rule, so their keys print right under the bold
                // label.
                printFields((JSONObject) value, pf);
            } else if (key.equals("data")) {
                // A "data" value is receipt markup and reads xcontext, which printadvance has set.
                printMarkup(String.valueOf(value), xcontext);
            } else {
                printText(pf.padLine2(label(key), String.valueOf(value)), size, false);
            }
        }
    }

    // The entry's values left to right; the last one right-aligned.
    private static String rowText(JSONObject row, PrintFormatNew pf) throws Exception {
        StringBuilder left = new StringBuilder();
        String last = "";
        Iterator<String> it = row.keys();
        while (it.hasNext()) {
            // Example: {"item":"Tea","qty":2,"amt":"40.00"} gives left "Tea 2" and last "40.00".
            String v = String.valueOf(row.get(it.next()));
            if (it.hasNext()) {
                if (left.length() > 0) left.append(" ");
                left.append(v);
            } else {
                last = v;
            }
        }
        // A one-key entry prints its only value alone; an empty one gives padLine2("", "").
        if (left.length() == 0) {
            return pf.padLine2(last, "");
        }
        return pf.padLine2(left.toString(), last);
    }

    // "cust_phno" -> "Cust phno"
    private static String label(String key) {
        String s = key.replace("_", " ").trim();
        // A key of only underscores or spaces ends empty here, and charAt(0) would throw on it.
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static void write(byte[] bytes) throws IOException {
        // AppConst.isusb picks the route: printInUsbDevice sets it after connecting, and the
        // network path clears it before printing.
        if (AppConst.isusb) {
            printusb(bytes);
        } else {
            mmOutputStream.write(bytes);
        }
    }

    public static void initprint() throws IOException {
        write(PrinterCommands.INIT);
    }

    public static void printNewLine() throws IOException {
        write(PrinterCommands.FEED_LINE);
    }

    public static void cutpaper() throws IOException {
        write(PrinterCommands.FEED_PAPER_AND_CUT);
    }

    public static void flush() {
        try {
            if (!AppConst.isusb && mmOutputStream != null) {
                mmOutputStream.flush();
            }
        } catch (IOException e) {
            // The error is only logged, so a failed flush does not make printadvance return false.
            e.printStackTrace();
        }
    }

    /**
     * A centred raster image; a missing bitmap prints nothing.
     */
    public static void printPhoto(Bitmap img) throws IOException {
        // A null bitmap, e.g. from a file that fails to decode, is only logged.
        if (img == null) {
            Log.e(internalClassName, "no image to print");
            return;
        }
        write(PrinterCommands.ESC_ALIGN_CENTER);
        write(Utils.decodeBitmap(img));
    }

    /**
     * Each line of msg is rendered at the page width (470 dots wide paper, 384 on 58 mm) and
     * printed as an image.
     */
    public static void printText(String msg, int fontsize, boolean isbold) throws IOException {
        // getInstance on a new object creates yet another, so each call draws on a fresh instance.
        ReceiptBitmap receiptBitmap = new ReceiptBitmap().getInstance();
        int pagewidth = isnormal ? printpagesize : 384;
        // Each line becomes its own raster image; a line wider than the page wraps inside
        // textToBitmap.
        for (String line : msg.split("\n")) {
            printPhoto(receiptBitmap.textToBitmap(xcontext, line, fontsize, pagewidth, isbold));
        }
    }

    public static void printline() throws IOException {
        ReceiptBitmap receiptBitmap = new ReceiptBitmap().getInstance();
        if (isnormal) {
            // A strip 5 dots high: 500 wide with a 450-dot rule on the wide page, 384 wide with
            // 350 on the narrow one.
            receiptBitmap.init(500, 5);
            receiptBitmap.drawNewLine(450);
        } else {
            receiptBitmap.init(384, 5);
            receiptBitmap.drawNewLine(350);
        }
        printPhoto(receiptBitmap.getReceiptBitmap());
    }

    public static void printusb(byte[] bytes) {
        // a printer that stops taking data fails the print after 10 s instead of blocking for ever
        if (usbDeviceConnection.bulkTransfer(usbEndPointOut, bytes, bytes.length, 10000) < 0) {
            throw new IllegalStateException("USB transfer failed");
        }
    }

    //*********************USB printing**************************
    public static boolean printInUsbDevice(Context context, int deviceID, String pID) {
        Log.i(internalClassName, "printInUsbDevice -advance...");
        xcontext = context;
        boolean rc = false;
        if (mPermissionIntent == null) {
            mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        }
        if (connectToUsbDevice(deviceID, pID)) {
            if (usbDeviceFound != null) {
                // Set only once a device is open, and left set after the print.
                AppConst.isusb = true;
                rc = printadvance(context);
            }
        }
        // False when no device matches, permission is still pending, or the print fails.
        return rc;
    }

    /**
     * Tries the saved device id first, then the "vendor_product" key.
     */
    public static boolean connectToUsbDevice(int deviceID, String pID) {
        if (deviceID > 0) {
            // Example: saved id 5 is tried first; if it is not attached or has no usable
            // interface, the key such as "1234_5678" is searched.
            searchUsbDevice(deviceID, "");
        }
        if (deviceID <= 0 || usbInterfaceFound == null) {
            // Only this key search shows the no-device toast, so a failed id lookup alone stays
            // silent.
            searchUsbDevice(0, pID);
        }
        if (usbInterfaceFound != null) {
            return setupUsbComm();
        }
        return false;
    }

    public static void searchUsbDevice(int deviceID, String pID) {
        usbDeviceFound = null;
        usbInterfaceFound = null;
        usbEndPointOut = null;
        usbEndPointIn = null;
        UsbManager usbManager = (UsbManager) xcontext.getSystemService(Context.USB_SERVICE);
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (deviceID > 0) {
                if (deviceID == usbDevice.getDeviceId()) {
                    usbDeviceFound = usbDevice;
                }
            } else {
                // Decimal vendor and product ids joined by an underscore; if several devices
                // match, the last one wins.
                String vpid = usbDevice.getVendorId() + "_" + usbDevice.getProductId();
                if (pID.equals(vpid)) {
                    usbDeviceFound = usbDevice;
                }
            }
        }
        if (usbDeviceFound == null) {
            if (deviceID <= 0) {
                Toast.makeText(xcontext, R.string.no_device, Toast.LENGTH_LONG).show();
            }
            return;
        }
        for (int i = 0; i < usbDeviceFound.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDeviceFound.getInterface(i);
            UsbEndpoint epOut = null;
            UsbEndpoint epIn = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint ep = usbInterface.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        epOut = ep;
                    } else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        epIn = ep;
                    }
                }
            }
            // An interface counts only with both a bulk OUT and a bulk IN endpoint; the last such
            // interface wins.
            if (epOut != null && epIn != null) {
                usbInterfaceFound = usbInterface;
                usbEndPointOut = epOut;
                usbEndPointIn = epIn;
            }
        }
    }

    /**
     * Without permission this asks the user and returns false; the print is retried after that.
     */
    public static boolean setupUsbComm() {
        UsbManager usbManager = (UsbManager) xcontext.getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(usbDeviceFound)) {
            if (usbDeviceConnection != null) {
                usbDeviceConnection.close();
            }
            usbDeviceConnection = usbManager.openDevice(usbDeviceFound);
            if (usbDeviceConnection != null) {
                // Force true lets Android detach a kernel driver holding the interface.
                usbDeviceConnection.claimInterface(usbInterfaceFound, true);
                return true;
            }
            return false;
        }
        // The user's answer arrives as the mPermissionIntent broadcast; until then nothing prints.
        usbManager.requestPermission(usbDeviceFound, mPermissionIntent);
        return false;
    }

    //***********************************
    /**
     * The bill printer settings, stored by Globals under the same keys.
     */
    public static void loadPreferences(SharedPreferences settings) {
        // Every value is stored as a string, numbers too, and parsed here with a fallback: 9100
        // for devicePort, 0 for the other numbers.
        usbDeviceID = mathIntegerFromString(settings.getString("usbDeviceID", "0"), 0);
        usbVendorID = mathIntegerFromString(settings.getString("usbVendorID", "0"), 0);
        usbProductID = mathIntegerFromString(settings.getString("usbProductID", "0"), 0);
        link_code = settings.getString("link_code", "");
        picturePath = settings.getString("picturePath", "");
        blueToothDeviceAdress = settings.getString("blueToothDeviceAdress", "x:x:x:x");
        deviceType = mathIntegerFromString(settings.getString("deviceType", "0"), 0);
        deviceIP = settings.getString("deviceIP", "0.0.0.0");
        devicePort = mathIntegerFromString(settings.getString("devicePort", "9100"), 9100);
        logoProcesed = settings.getString("logoProcesed", "");
    }

    public static Integer mathIntegerFromString(String v1, Integer v2) {
        return Globals.mathIntegerFromString(v1, v2);
    }
}
