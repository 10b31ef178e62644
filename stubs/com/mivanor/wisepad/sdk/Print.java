// Stand-in for the mSwipe WisePOS built-in printer calls (printer not available here).
// What is sent is kept in Print.printed, one entry per call, so a test can read the receipt.
package com.mivanor.wisepad.sdk;

import android.graphics.Bitmap;

import com.socsi.smartposapi.printer.Align;
import com.socsi.smartposapi.printer.FontLattice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Print {
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    /** Feeds one blank line. */
    public static void StartPrinting() {
        printed.add("\n");
    }

    public static void StartPrinting(String text) {
        printed.add(text);
    }

    public static void StartPrinting(String text, FontLattice fontLattice, boolean bold, Align align, boolean underline) {
        printed.add(text);
    }

    public static void StartPrintingImage(Bitmap bitmap, Align align) {
        printed.add(bitmap == null ? "[image]" : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }
}
