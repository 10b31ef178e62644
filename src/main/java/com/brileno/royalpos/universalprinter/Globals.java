package com.brileno.royalpos.universalprinter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings of the bill (cash) printer, kept in static fields and stored in the default shared
 * preferences, plus the conversion of the $tag$ receipt markup into ESC/POS text.
 * deviceType: 0 none, 1 network, 3 USB, 4 Bluetooth, 5 Sunmi built-in, 6 socsi, 7 Epson,
 * 8 mSwipe, 9 Star, 11 TVS 4103, -1 Paytm, -2 TVS 4130, -3 possiflow service.
 * <p>
 * Text sent to ESC/POS printers is a String whose chars are bytes (0..255); printer commands are
 * written as "·27··64·" (each byte in decimal between "·" marks) until prepareDataToPrint turns
 * them into chars.
 */
public class Globals {

    private static String internalClassName = "Globals";

    public static int usbVendorID = 0;
    public static int usbProductID = 0;
    public static int usbDeviceID = 0;
    public static String deviceIP = "";
    public static int devicePort = 9100;
    public static String blueToothDeviceAdress = "";
    public static int deviceType = 0;
    public static String link_code = "";
    public static String picturePath = "";
    public static String logoProcesed = "";

    private static final String ESC = "\u001b";
    private static final String GS = "\u001d";

    //***********************************
    public static void savePreferences(SharedPreferences settings) {
        Log.i(internalClassName, "savePreferences");
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("usbDeviceID", String.valueOf(usbDeviceID));
        editor.putString("usbVendorID", String.valueOf(usbVendorID));
        editor.putString("usbProductID", String.valueOf(usbProductID));
        editor.putString("blueToothDeviceAdress", String.valueOf(blueToothDeviceAdress));
        editor.putString("deviceType", String.valueOf(deviceType));
        editor.putString("deviceIP", String.valueOf(deviceIP));
        editor.putString("devicePort", String.valueOf(devicePort));
        editor.putString("link_code", String.valueOf(link_code));
        editor.putString("picturePath", String.valueOf(picturePath));
        editor.putString("logoProcesed", logoProcesed);
        editor.commit();
    }

    public static void loadPreferences(SharedPreferences settings) {
        Log.i(internalClassName, "loadPreferences");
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
        Log.i(internalClassName, "               deviceType=" + deviceType);
    }

    /**
     * Forgets the bill printer: the stored keys are removed and the fields go back to their
     * defaults (no printer chosen).
     */
    public static void resetPreferences(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("usbDeviceID");
        editor.remove("usbVendorID");
        editor.remove("usbProductID");
        editor.remove("blueToothDeviceAdress");
        editor.remove("deviceType");
        editor.remove("deviceIP");
        editor.remove("devicePort");
        editor.remove("link_code");
        editor.remove("picturePath");
        editor.remove("logoProcesed");
        editor.commit();
        loadPreferences(settings);
    }

    /**
     * Returns v2 for an empty or non-numeric string.
     */
    public static Integer mathIntegerFromString(String v1, Integer v2) {
        Integer i = v2;
        if (v1 != null && !v1.equals("")) {
            try {
                i = Integer.valueOf(v1.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Reads a "$name=value$" variable out of the text, e.g. ("..$printer_port=9100$..",
     * "printer_port", "0") gives "9100". Missing variables give the default.
     */
    public static String getVble(String data, String name, String defaultValue) {
        if (data == null) {
            return defaultValue;
        }
        String start = "$" + name + "=";
        int pos = data.indexOf(start);
        if (pos < 0) {
            return defaultValue;
        }
        int from = pos + start.length();
        int end = data.indexOf("$", from);
        if (end < 0) {
            return defaultValue;
        }
        return data.substring(from, end);
    }

    /**
     * One byte per char (low 8 bits), the form in which the prepared text goes to the printer.
     */
    public static byte[] stringToBytesASCII(String str) {
        if (str == null) {
            return new byte[0];
        }
        byte[] b = new byte[str.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) str.charAt(i);
        }
        return b;
    }

    /**
     * Turns the receipt markup into ESC/POS: $intro$ line feed, $al_left$/$al_center$/$al_right$
     * alignment, $bold$/$unbold$, the size tags ($small$, $smallw$, $big$, $bigw$, $bigh$,
     * $bighw$, $bigl$), $codepage3$, $cutt$/$cut$ feed and cut, $drawer$/$drawer2$ drawer kick,
     * and "·N·" byte codes into their chars.
     */
    public static String prepareDataToPrint(String data) {
        return convertTags(data, true);
    }

    /**
     * Same as prepareDataToPrint without the paper cut, for a receipt that still gets more
     * (a QR code) before it is cut.
     */
    public static String printdatawithoutcut(String data) {
        return convertTags(data, false);
    }

    static String convertTags(String data, boolean withCut) {
        if (data == null) {
            return "";
        }
        String cut = withCut ? GS + "V" + (char) 66 + (char) 0 : "";
        String s = data;
        s = s.replace("$intro$", "\n");
        s = s.replace("$cutt$", cut);
        s = s.replace("$cut$", cut);
        s = s.replace("$drawer$", ESC + "p" + (char) 0 + (char) 25 + (char) 250);
        s = s.replace("$drawer2$", ESC + "p" + (char) 1 + (char) 25 + (char) 250);
        s = s.replace("$al_left$", ESC + "a" + (char) 0);
        s = s.replace("$al_center$", ESC + "a" + (char) 1);
        s = s.replace("$al_right$", ESC + "a" + (char) 2);
        s = s.replace("$bold$", ESC + "E" + (char) 1);
        s = s.replace("$unbold$", ESC + "E" + (char) 0);
        s = s.replace("$smallw$", ESC + "!" + (char) 0x21);
        s = s.replace("$small$", ESC + "!" + (char) 0x01);
        s = s.replace("$bighw$", ESC + "!" + (char) 0x30);
        s = s.replace("$bigw$", ESC + "!" + (char) 0x20);
        s = s.replace("$bigh$", ESC + "!" + (char) 0x10);
        s = s.replace("$bigl$", ESC + "!" + (char) 0x38);
        s = s.replace("$big$", ESC + "!" + (char) 0x00);
        s = s.replace("$codepage3$", ESC + "t" + (char) 3);
        return decodeByteCodes(s);
    }

    private static final Pattern BYTE_CODE = Pattern.compile("\u00b7(\\d{1,3})\u00b7");

    /**
     * "·27·" becomes the char 27. Values above 255 are left as they are.
     */
    static String decodeByteCodes(String s) {
        if (s.indexOf('\u00b7') < 0) {
            return s;
        }
        Matcher m = BYTE_CODE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int v = Integer.parseInt(m.group(1));
            if (v <= 255) {
                m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) v)));
            } else {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The bitmap as an ESC * 33 (24-dot double density) image in "·N·" byte codes, band by band,
     * wrapped in reset and line-spacing commands. Dark pixels (luminance 80 or less) print.
     */
    public static String getImageDataPosPrinterLogo(Bitmap bmp) {
        if (bmp == null) {
            return "";
        }
        StringBuilder logoData = new StringBuilder();
        int height = bmp.getHeight();
        int width = bmp.getWidth();
        String commandstart = "\u00b727\u00b7\u00b742\u00b7\u00b733\u00b7\u00b7" + (width & 0xff) + "\u00b7\u00b7" + ((width >> 8) & 0xff) + "\u00b7";
        for (int i = 0; i < height; i += 24) {
            StringBuilder band = new StringBuilder(commandstart);
            for (int j = 0; j < width; j++) {
                for (int k = 0; k <= 2; k++) {
                    int value = 0;
                    for (int n = 0; n <= 7; n++) {
                        int y = i + k * 8 + n;
                        if (y < height) {
                            int pixel = bmp.getPixel(j, y);
                            int alpha = (pixel >>> 24) & 0xff;
                            int r = (pixel >> 16) & 0xff;
                            int g = (pixel >> 8) & 0xff;
                            int b = pixel & 0xff;
                            double gray = 0.2126 * r + 0.7152 * g + 0.0722 * b;
                            if (alpha > 127 && gray <= 80) {
                                value |= (0x80 >> n);
                            }
                        }
                    }
                    band.append("\u00b7").append(value).append("\u00b7");
                }
            }
            logoData.append(band).append("\u00b710\u00b7");
        }
        return "\u00b727\u00b7\u00b764\u00b7\u00b727\u00b7\u00b751\u00b7\u00b724\u00b7" + logoData
                + "\u00b727\u00b7\u00b750\u00b7";
    }

    /**
     * A kitchen label (token, item, add-ons) drawn black on white at the given width; textSize is
     * the text height in pixels. The label comes from the current kitchen ticket
     * (KitchenGlobalsNew.getJsonObject): a "kotLabel" ticket gives one block per item, a normal
     * ticket its token or table and its items.
     */
    public static Bitmap createLabelBitmap(int width, int textSize) {
        List<String> lines = new ArrayList<>();
        JSONObject jb = KitchenGlobalsNew.getJsonObject();
        try {
            if (jb != null) {
                if (jb.has("printType") && jb.getString("printType").equals("kotLabel")) {
                    JSONArray arr = jb.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        lines.add(item.optString("token") + " " + item.optString("paymentType"));
                        if (item.has("date")) lines.add(item.getString("date"));
                        lines.add(item.optString("name"));
                        if (item.has("prenm")) lines.add(item.getString("prenm"));
                        lines.add("");
                    }
                } else {
                    if (jb.has("table") && !jb.getString("table").isEmpty()) {
                        lines.add(jb.getString("table"));
                    } else if (jb.has("token")) {
                        lines.add(jb.getString("token"));
                    }
                    if (jb.has("item")) {
                        JSONArray arr = jb.getJSONArray("item");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);
                            if (item.length() == 0) continue;
                            lines.add(item.optString("qty") + " X " + item.optString("name"));
                            if (item.has("prenm") && item.getString("prenm").length() > 0) {
                                lines.add(" " + item.getString("prenm"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(internalClassName, "label: " + e.getMessage());
        }
        if (lines.isEmpty()) {
            lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        int lineHeight = (int) (paint.descent() - paint.ascent()) + 4;
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, lineHeight * lines.size()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float y = -paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, 0, y, paint);
            y += lineHeight;
        }
        return bitmap;
    }

    /**
     * A sample bill in the receipt markup, laid out for the given paper width (characters per
     * line, as stored under M.key_bill_width).
     */
    public static String getDemoText(Resources resources, Context context, String width) {
        PrintFormat pf = new PrintFormat(context);
        pf.setPaperSize(width);
        StringBuilder sb = new StringBuilder();
        sb.append("$codepage3$$al_center$$bighw$");
        sb.append(pf.padLine2(M.getBrandName(context), "")).append("$big$\n");
        sb.append(pf.padLine2(M.getRestName(context), "")).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append(pf.padLine2("Printer test", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()))).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append(pf.padLine1("1", "Item A", pf.setFormat("10"), pf.setFormat("10"))).append("\n");
        sb.append(pf.padLine1("2", "Item B", pf.setFormat("5"), pf.setFormat("10"))).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append("$bold$").append(pf.padLine2("Total", pf.setFormat("20"))).append("$unbold$\n");
        sb.append(pf.divider()).append("\n");
        sb.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
        return sb.toString();
    }

    /**
     * The sample bill as plain text for printers that take no markup (Sunmi built-in).
     */
    public static String getSunmiDemoText(Context context) {
        PrintFormat pf = new PrintFormat(context);
        StringBuilder sb = new StringBuilder();
        sb.append(pf.padLine2(M.getBrandName(context), "")).append("\n");
        sb.append(pf.padLine2(M.getRestName(context), "")).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append(pf.padLine2("Printer test", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()))).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append(pf.padLine1("1", "Item A", pf.setFormat("10"), pf.setFormat("10"))).append("\n");
        sb.append(pf.padLine1("2", "Item B", pf.setFormat("5"), pf.setFormat("10"))).append("\n");
        sb.append(pf.divider()).append("\n");
        sb.append(pf.padLine2("Total", pf.setFormat("20"))).append("\n");
        sb.append("\n\n\n");
        return sb.toString();
    }
}
