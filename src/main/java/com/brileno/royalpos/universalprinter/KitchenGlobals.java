package com.brileno.royalpos.universalprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings and open connection of the kitchen printer, kept in static fields and stored in the
 * default shared preferences under "k"-prefixed keys (the same keys KitchenGlobalsNew reads).
 * deviceType: 0 none, 1 network, 3 USB, 4 Bluetooth, 5 Sunmi built-in, -1 Paytm, -2 TVS 4130,
 * -3 possiflow service.
 */
public class KitchenGlobals {

    private static String internalClassName = "KitchenGlobals";

    public static BluetoothDevice mmDevice;
    public static BluetoothSocket mmSocket;
    public static BluetoothAdapter mBluetoothAdapter;
    public static OutputStream mmOutputStream;
    public static InputStream mmInputStream;

    public static int usbVendorID = 0;
    public static int usbProductID = 0;
    public static int usbDeviceID = 0;
    public static String deviceIP = "";
    public static int devicePort = 9100;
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

    public static int blueToothSpinnerSelected = -1;

    // in app billing support for the custom printer logo
    public static boolean inAppBillingModeON = false;
    // set only by a completed yearly purchase
    public static boolean mSubscribedToYearlyUsed = false;

    // path of the "pending prints" service on the print server
    public static String server_getData = "/getdata";

    public static boolean debugModeBoolean = true;
    private static String serverLocalUrl = "http://localhost:80/api";
    private static String serverRealUrl = "http://www.myserver.com/api";

    public static String getServerUrl() {
        if (debugModeBoolean) {
            return serverLocalUrl;
        } else {
            return serverRealUrl;
        }
    }

    /**
     * The custom logo is a paid feature: true only with a yearly subscription bought.
     */
    public static boolean get_status_licence() {
        return mSubscribedToYearlyUsed;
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
        editor.commit();
    }

    public static void loadPreferences(SharedPreferences settings) {
        Log.i(internalClassName, "loadPreferences");
        usbDeviceID = mathIntegerFromString(settings.getString("kusbDeviceID", "0"), 0);
        usbVendorID = mathIntegerFromString(settings.getString("kusbVendorID", "0"), 0);
        usbProductID = mathIntegerFromString(settings.getString("kusbProductID", "0"), 0);
        link_code = settings.getString("klink_code", "");
        picturePath = settings.getString("kpicturePath", "");
        blueToothDeviceAdress = settings.getString("kblueToothDeviceAdress", "x:x:x:x");
        deviceType = mathIntegerFromString(settings.getString("kdeviceType", "0"), 0);
        deviceIP = settings.getString("kdeviceIP", "0.0.0.0");
        devicePort = mathIntegerFromString(settings.getString("kdevicePort", "9100"), 9100);
        logoProcesed = settings.getString("klogoProcesed", "");
        Log.i(internalClassName, "               deviceType=" + deviceType);
    }

    /**
     * Forgets the kitchen printer: stored keys removed, fields back to their defaults.
     */
    public static void resetPreferences(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("kusbDeviceID");
        editor.remove("kusbVendorID");
        editor.remove("kusbProductID");
        editor.remove("kblueToothDeviceAdress");
        editor.remove("kdeviceType");
        editor.remove("kdeviceIP");
        editor.remove("kdevicePort");
        editor.remove("klink_code");
        editor.remove("kpicturePath");
        editor.remove("klogoProcesed");
        editor.commit();
        blueToothSpinnerSelected = -1;
        loadPreferences(settings);
    }

    public static Integer mathIntegerFromString(String v1, Integer v2) {
        return Globals.mathIntegerFromString(v1, v2);
    }

    public static String getVble(String data, String name, String defaultValue) {
        return Globals.getVble(data, name, defaultValue);
    }

    public static String prepareDataToPrint(String data) {
        return Globals.prepareDataToPrint(data);
    }

    /**
     * For the TVS 4103 handheld, which has no cutter or drawer: the cut becomes four line feeds
     * and drawer kicks are left out.
     */
    public static String preparedata4103(String data) {
        if (data == null) {
            return "";
        }
        String s = data.replace("$cutt$", "\n\n\n\n").replace("$cut$", "\n\n\n\n")
                .replace("$drawer$", "").replace("$drawer2$", "");
        return Globals.prepareDataToPrint(s);
    }

    public static byte[] stringToBytesASCII(String str) {
        return Globals.stringToBytesASCII(str);
    }

    /**
     * The printer's own logo (picturePath) as image codes, or "" when the file cannot be read.
     */
    public static String getImageData() {
        if (picturePath == null || picturePath.trim().isEmpty() || !new File(picturePath).exists()) {
            return "";
        }
        Bitmap bmp = BitmapFactory.decodeFile(picturePath);
        return Globals.getImageDataPosPrinterLogo(bmp);
    }

    /**
     * The app's default banner as image codes, printed in place of a custom logo.
     */
    public static String getImageDataPosPrinterLogo(Resources xres) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(xres, R.drawable.rpbanner, opts);
        return Globals.getImageDataPosPrinterLogo(bmp);
    }

    /**
     * A sample kitchen ticket in the receipt markup, laid out for the kitchen paper width.
     */
    public static String getDemoText(Resources resources, Context context) {
        PrintFormat pf = new PrintFormat(context);
        pf.setPaperSize(M.retriveVal(M.key_kitchen_width, context));
        StringBuilder sb = new StringBuilder();
        sb.append("$codepage3$$al_center$$bighw$");
        sb.append(pf.padLine2(context.getString(R.string.txt_token) + " 1", "")).append("$big$\n");
        sb.append(pf.padLine2(M.getRestName(context), "")).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append(pf.padLine2(context.getString(R.string.txt_order_by) + " : " + M.getWaitername(context),
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()))).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append("$bold$").append(pf.padLine4("2 X Item A")).append("\n");
        sb.append(pf.padLine4("1 X Item B")).append("$unbold$\n");
        sb.append(pf.divider()).append("\n");
        sb.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
        return sb.toString();
    }
}
