/*
 * Turns receipt text into fixed-width monospace lines for a thermal printer, and builds UPI
 * payment QR bitmaps. setPaperSize sets the static selSize, which every padding method reads, so
 * it has to run before formatting, and its value is shared by all instances. padLine1 lays out a
 * four-column row and wraps any column that overflows into extra rows. padLine2, padLine3,
 * padLine4 and alignLeft handle label/value pairs, centred text and left-aligned text. Each of
 * them relies on setLength, which pads or cuts a piece to an exact width, and repeat, which builds
 * the padding. qrTxt assembles the payment URI that generateUPIQR encodes.
 */
package com.brileno.royalpos.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.Locale;

public class PrintFormatNew {

    Context context;
    /**
     * Column count for the current paper. It is static, so a change made through any instance
     * applies everywhere, and it stays 40 until setPaperSize runs.
     */
    public static int selSize = 40;
    String TAG = "PrintFormatNew";

    public PrintFormatNew(Context context1) {
        context = context1;
    }

    /**
     * A null or empty size falls back to M.getPapersize. Any other string must parse as an int, or
     * NumberFormatException is thrown, and is matched against the three known widths; every
     * unmatched number maps to PrintFormat.normalsize.
     */
    public void setPaperSize(String size) {
        if (size == null || size.isEmpty())
            selSize = M.getPapersize(context);
        else {
            if (Integer.parseInt(size) == PrintFormat.smallsize)
                selSize = PrintFormat.smallsize;
            else if (Integer.parseInt(size) == PrintFormat.size79)
                selSize = PrintFormat.size79;
            else if (Integer.parseInt(size) == PrintFormat.size80)
                selSize = PrintFormat.size80;
            else
                selSize = PrintFormat.normalsize;
        }
    }

    /**
     * Lays out four columns s1 to s4, with s1 and s2 left-aligned and s3 and s4 right-aligned, on
     * one row when all fit, else over several rows. With the fallback widths 20/4/8/8, s1 "Chicken
     * Biryani", s2 "2", s3 "120.00" and s4 "240.00" all fit: the name is padded to 20, " 2" to 4,
     * and the two amounts are right-aligned in 8 each, 40 characters in all.
     */
    public String padLine1(String s1, String s2, String s3, String s4) {
        String s = "";
        // Trailing whitespace on s1 is dropped, so it neither counts toward w1 nor forces
        // wrapping.
        s1 = s1.replaceAll("\\s+$", "");
        // The leading space separates the second column from the first and counts toward w2.
        s2 = " " + s2;

        // ignoreDiscount is false here, so the third column is always laid out and ignoreVal stays
        // true.
        boolean ignoreDiscount = false;
        boolean ignoreVal = true;
        int w1 = 0, w2 = 0, w3 = 0, w4 = 0;
        // Column widths per paper size; the four branches sum to 30, 45, 48 and 40.
        if (selSize == PrintFormat.smallsize) {
            w1 = 10;
            w2 = 7;
            w3 = 6;
            w4 = 7;
        } else if (selSize == PrintFormat.size79) {
            w1 = 23;
            w2 = 4;
            w3 = 9;
            w4 = 9;
        } else if (selSize == PrintFormat.size80) {
            w1 = 25;
            w2 = 5;
            w3 = 9;
            w4 = 9;
        } else {
            w1 = 20;
            w2 = 4;
            w3 = 8;
            w4 = 8;
        }

        // Each rem value is how many extra rows that column needs, by plain division; a
        // 25-character s1 at w1 20 gives 1, meaning two rows.
        int rem1 = s1.length() / w1;
        int rem2 = s2.length() / w2;
        int rem3 = s4.length() / w4;
        int max = 0;
        if (!ignoreDiscount)
            max = s3.length() / w3;
        else {
            ignoreVal = w3 <= s3.length();
        }

        if (rem2 > rem1)
            rem1 = rem2;
        // After these steps rem3 holds the largest extra-row count across all four columns.
        rem1 = ignoreDiscount || max <= rem1 ? rem1 : max;
        rem3 = rem3 > rem1 ? rem3 : rem1;

        // Single-row path, taken only when every column fits its width.
        if (w1 >= s1.length() && w2 >= s2.length() && w4 >= s4.length() && ignoreVal
                && (ignoreDiscount || w3 >= s3.length())) {
            s = setLength(s1, w1, "left");
            s = s + setLength(s2, w2, "left");

            if (!ignoreDiscount)
                s = s + setLength(s3, w3, "right");

            s = s + setLength(s4, w4, "right");
        } else {
            String subS1;
            ArrayList<String> lst1 = new ArrayList<>();
            // An s1 that fits stays whole. A longer one is broken up by PrintFormat.splitTxt, and
            // each piece is still cut or padded to w1 below.
            if (w1 >= s1.length()) {
                lst1.add(s1);
            } else
                lst1 = PrintFormat.splitTxt(s1);
            String sub1, sub2;

            // The split of s1 may yield more pieces than the division predicted, so the row count
            // grows to cover every piece.
            if (rem3 < lst1.size() - 1)
                rem3 = lst1.size() - 1;

            // Row x takes characters from x*w up to the next multiple of w in each of the other
            // columns, and a column already used up gives blanks. For the 25-character s1, row 0
            // holds s1 piece 0 with all of " 2", "120.00" and "240.00", and row 1 holds s1 piece 1
            // with blanks.
            for (int x = 0; x <= rem3; x++) {
                if (lst1.size() > x)
                    subS1 = s + setLength(lst1.get(x), w1, "left");
                else
                    subS1 = s + repeat(" ", w1);

                int to = (x * w2) + w2;
                // Clamped so the last chunk of a column stops at its end instead of throwing.
                if (to > s2.length())
                    to = (s2.length());

                if ((x * w2) > s2.length()) {
                    subS1 = subS1 + repeat(" ", w2);
                } else {
                    sub1 = s2.substring((x * w2), to);
                    subS1 = subS1 + setLength(sub1, w2, "left");
                }


                if (!ignoreDiscount) {
                    to = (x * w3) + w3;
                    if (to > s3.length())
                        to = (s3.length());

                    if ((x * w3) > s3.length()) {
                        subS1 = subS1 + repeat(" ", w3);
                    } else {
                        sub1 = s3.substring((x * w3), to);
                        subS1 = subS1 + setLength(sub1, w3, "right");
                    }
                }

                to = (x * w4) + w4;
                if (to > s4.length())
                    to = (s4.length());

                if ((x * w4) > (s4.length())) {
                    subS1 = subS1 + repeat(" ", w4);
                } else {
                    sub2 = s4.substring((x * w4), to);
                    subS1 = subS1 + setLength(sub2, w4, "right");
                }

                // subS1 began with the rows built so far, so s grows by one row on each pass.
                s = subS1 + "\n";
            }
            // The trailing newline is removed so callers control the break after the last row.
            if (s.endsWith("\n"))
                s = s.substring(0, s.length() - 1);
        }

        Log.d(TAG, s);
        return s;
    }

    /**
     * Puts s1 on the left and s2 right-aligned on the same line, wrapping when they do not fit.
     * The small paper size has its own wrapping rules.
     */
    public String padLine2(String s1, String s2) {

        int len = 0;
        if (s1 != null)
            len = s1.length();
        if (s2 != null)
            len = len + s2.length();

        String s = "";
        if (selSize == PrintFormat.smallsize) {
            int sm_size = PrintFormat.smallsize;
            // Fits: s2 is right-aligned in the columns s1 leaves. If either side is empty the two
            // are just joined.
            if (len < sm_size) {
                if (s1.length() != 0 && s2.length() != 0)
                    s = s1 + setLength(s2, (sm_size - s1.length()), "right");
                else
                    s = s1 + s2;
            } else if (s1.length() > sm_size && s2.length() == 0) {
                // Long s1 with no s2 is cut into width-sized chunks, each centred on its own line,
                // and the final newline is kept.
                int fRem = s1.length() / sm_size;
                String str = "", sub1 = "";
                for (int i = 0; i <= fRem; i++) {
                    int to = (i * sm_size) + sm_size;
                    if (to > s1.length())
                        to = (s1.length());

                    sub1 = s1.substring((i * sm_size), to);
                    sub1 = setLength(sub1, sm_size, "center");

                    str = str + sub1 + "\n";
                    s = str;
                }
            } else if (s1.isEmpty()) {
                // With s1 empty, s2 is returned as is, even when it is longer than the width.
                s = s2;
            } else {
                String str = "";
                // At an exact fit s2 gains one leading space. fRem below then ends up one less
                // than s1's length, which sends s1 to the wrapping path.
                if (len == sm_size)
                    s2 = setLength(s2, s2.length() + 1, "right");

                // fRem is the room left for s1 beside s2 on the line. With no room, s2 goes
                // below s1.
                int fRem = sm_size - s2.length();

                if (fRem < 1)
                    s = s1 + "\n" + s2;
                else if (fRem > s1.length())
                    s = s1 + setLength(s2, (sm_size - s1.length()), "right");
                else {

                    // s1 is cut into fRem-wide chunks, each centred in fRem columns. Row 0 carries
                    // s2 after its chunk, and later rows add as many spaces as s2 has characters.
                    // For fRem 10 and a 25-character s1, d is 2 and the rows hold characters 0-9,
                    // 10-19 and 20-24.
                    int d = s1.length() / fRem;
                    String sub1 = "";
                    String sub2 = "";
                    for (int i = 0; i <= d; i++) {
                        int to = (i * fRem) + fRem;
                        if (to > s1.length())
                            to = (s1.length());

                        sub1 = s1.substring((i * fRem), to);
                        sub1 = setLength(sub1, fRem, "center");


                        if (i == 0)
                            str = str + sub1 + s2 + "\n";
                        else
                            sub2 = sub2 + sub1 + repeat(" ", s2.length()) + "\n";

                    }

                    if (sub2 != null && !sub2.isEmpty())
                        str = str + sub2;
                    s = str;
                }
            }
        } else {
            // For other widths, a fitting pair goes on one line. If s1 alone exceeds the width it
            // is chunked and centred, s2 below. Otherwise s1 and s2 go on separate lines.
            int def_size = PrintFormatNew.selSize;
            // At width 40, "Total" and "250.00" (11 characters together) give "Total" followed by
            // "250.00" right-aligned in 35 columns.
            if (len <= def_size) {
                if (s1.length() != 0 && s2.length() != 0)
                    s = s1 + setLength(s2, (def_size - s1.length()), "right");
                else
                    s = s1 + s2;
            } else if (s1.length() > def_size) {
                // A 90-character s1 at width 40 gives fRem 2: three centred rows of characters
                // 0-39, 40-79 and 80-89, then s2 on the next line.
                int fRem = s1.length() / def_size;
                String str = "", sub1 = "";
                for (int i = 0; i <= fRem; i++) {
                    int to = (i * def_size) + def_size;
                    if (to > s1.length())
                        to = (s1.length());

                    sub1 = s1.substring((i * def_size), to);
                    sub1 = setLength(sub1, def_size, "center");

                    str = str + sub1 + "\n";
                    s = str;
                }
                s = s + s2;
            } else
                s = s1 + "\n" + s2;
        }
        Log.d(TAG, s);
        return s;
    }

    /**
     * On small paper, a pair longer than 15 characters in total goes to padLine2; otherwise s2 is
     * right-aligned in 8 columns after s1. On other paper, s2 always takes 15 right-aligned
     * columns after s1 and is cut to its first 15 characters if longer, with no check against
     * selSize.
     */
    public String padLine3(String s1, String s2) {
        String s = "";
        if (selSize == PrintFormat.smallsize) {
            if (s1.length() + s2.length() > 15)
                s = padLine2(s1, s2);
            else {
                s2 = setLength(s2, 8, "right");
                s = s1 + s2;
            }
        } else {
            s2 = setLength(s2, 15, "right");
            s = s1 + s2;
        }
        return s;
    }

    /**
     * Centres each line of s1 across selSize. Lines that are too long are split by
     * PrintFormat.splitTxt1 and every piece is centred. A single line no wider than the width is
     * returned unchanged, not centred, and a trailing newline is always removed.
     */
    public String padLine4(String s1) {
        int len = PrintFormatNew.selSize;
        String subs = "";

        if (s1.contains("\n")) {
            String[] s = s1.split("\n");
            for (String s2 : s) {
                if (s2.length() <= len)
                    subs = subs + setLength(s2, len, "center") + "\n";
                else {
                    ArrayList<String> arrayList = PrintFormat.splitTxt1(s2);
                    for (int i = 0; i < arrayList.size(); i++)
                        subs = subs + setLength(arrayList.get(i), len, "center") + "\n";
                }
            }
            s1 = subs;
        } else if (s1.length() > len) {
            ArrayList<String> arrayList = PrintFormat.splitTxt1(s1);
            for (int i = 0; i < arrayList.size(); i++)
                subs = subs + setLength(arrayList.get(i), len, "center") + "\n";
            s1 = subs;
        }
        if (s1.endsWith("\n"))
            s1 = s1.substring(0, s1.length() - 1);
        return s1;
    }

    /**
     * Left-aligns text to selSize columns and cuts longer lines into width-sized chunks; every
     * output line, the last included, ends with a newline. Multi-line input is trimmed first, so
     * leading and trailing blank lines vanish, and an empty single-line input gives one row of
     * spaces.
     */
    public String alignLeft(String s) {
        String subs = "";
        String str = "";
        int len = PrintFormatNew.selSize;
        if (s.contains("\n")) {
            String[] arrayList = s.trim().split("\n");

            for (int i = 0; i < arrayList.length; i++) {
                s = arrayList[i];
                if (s.length() <= len) {
                    s = setLength(s, len, "left");
                    subs = subs + s + "\n";
                } else {
                    int d = s.length() / len;
                    str = "";
                    String sub1 = "";
                    for (int j = 0; j <= d; j++) {
                        int to = (j * len) + len;
                        if (to > s.length())
                            to = (s.length());

                        sub1 = s.substring((j * len), to);
                        sub1 = setLength(sub1, len, "left");

                        if (j == 0)
                            str = str + sub1 + "\n";
                        else
                            str = str + sub1 + "\n";
                    }
                    subs = subs + str;
                }
            }
        } else {
            // The first chunk goes to subs and the rest collect in str, then they are joined in
            // the same order; a 90-character line at width 40 yields chunks 0-39, 40-79 and 80-89.
            int d = s.length() / len;
            str = "";
            String sub1 = "";
            for (int i = 0; i <= d; i++) {
                int to = (i * len) + len;
                if (to > s.length())
                    to = (s.length());

                sub1 = s.substring((i * len), to);
                sub1 = setLength(sub1, len, "left");

                if (i == 0)
                    subs = subs + sub1 + "\n";
                else
                    str = str + sub1 + "\n";
            }
            subs = subs + str;
        }
        return subs;
    }

    /**
     * Pads sub with spaces to exactly len characters, or cuts it to its first len characters when
     * it is that long or longer. Centre alignment puts the odd space on the right, so padding 5
     * gives 2 spaces before and 3 after. Any align other than "center" or "right" is treated as
     * left.
     */
    public String setLength(String sub, int len, String align) {
        int padding = len - sub.length();
        if (padding > 0) {
            if (align.equals("center")) {
                int half = padding / 2;
                sub = repeat(" ", half) + sub + repeat(" ", padding - half);
            } else if (align.equals("right")) {
                sub = repeat(" ", (padding)) + sub;
            } else {
                sub = sub + repeat(" ", padding);
            }
        } else
            sub = sub.substring(0, len);
        return sub;
    }

    /**
     * Underscore rule at the small width, or at PrintFormat.setSize for every other paper rather
     * than at selSize.
     */
    public String divider() {
        String lf = "";
        if (selSize == PrintFormat.smallsize)
            lf = repeat("_", PrintFormat.smallsize);
        else
            lf = repeat("_", PrintFormat.setSize);

        return lf;
    }

    protected String repeat(String with, int times) {
        // The char array starts filled with '\0', which replace turns into copies of with. A count
        // of 0 gives "", and a negative count throws NegativeArraySizeException.
        return new String(new char[times]).replace("\0", with);
    }

    /**
     * Rounds a numeric string to the decimal count from M.getDecimalVal, so with 2 decimals "12.5"
     * becomes "12.50". Locale.ENGLISH keeps a dot as the separator whatever the device locale.
     * Null or blank input gives "", and text that is not a number comes back unchanged.
     */
    public String setFormat(String s) {
        String n = "";
        if (s != null && s.trim().length() > 0) {
            n = s;
            try {
                n = String.format(Locale.ENGLISH, "%." + (M.getDecimalVal(context)) + "f", Double.parseDouble(s));
            } catch (NumberFormatException e) {
                // not a number: returned unchanged
            }
        }
        return n;
    }

    /**
     * Builds a UPI payment URI. Optional parts are added only when non-empty, the name and note
     * are URI-encoded, and an amount always carries cu=INR.
     */
    public String qrTxt(String orderid, String amount) {
        String qrpayment = "upi://pay?pa=";
        // The pa value is appended without encoding, unlike pn and tn.
        qrpayment = qrpayment + M.retriveVal(M.key_upi_id, context);
        String str = "";
        str = M.getBrandName(context) + "";
        if (str != null && !str.isEmpty())
            qrpayment = qrpayment + "&pn=" + Uri.encode(str);
        if (orderid != null && !orderid.isEmpty())
            qrpayment = qrpayment + "&tn=" + Uri.encode(orderid);
        if (amount != null && !amount.isEmpty())
            qrpayment = qrpayment + "&am=" + amount + "&cu=INR";
        return qrpayment;
    }

    /**
     * Encodes the payment URI into a 256 by 256 QR matrix and copies it pixel by pixel into an
     * RGB_565 bitmap, black for set modules and white otherwise. Returns null when encoding throws
     * WriterException, so callers must handle a missing image.
     */
    public Bitmap generateUPIQR(String title, String orderid, String amount) {
        String qrText = qrTxt(orderid, amount);
        Log.d(TAG, "upi qr:" + qrText);
        Bitmap qr_bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(qrText, BarcodeFormat.QR_CODE, 256, 256);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++)
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            qr_bitmap = bmp;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return qr_bitmap;
    }

}
