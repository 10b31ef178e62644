// Stand-in for the Fentavel POS-terminal SDK built-in printer (printer not available here).
// It is always ready (status 0); each setPrintStart moves the queued text into Printer.printed,
// so a test can read the receipt.
package com.fentavel.sdk;

import android.graphics.Bitmap;
import android.text.Layout;

import com.fentavel.sdk.print.PrnStrFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder queue = new StringBuilder();

    Printer() {
    }

    public int getPrinterStatus() {
        return 0;
    }

    public void setPrinterWidthType(boolean wide) {
    }

    public synchronized void setPrintAppendString(String text, PrnStrFormat format) {
        queue.append(text).append('\n');
    }

    public synchronized void setPrintAppendBitmap(Bitmap bitmap, Layout.Alignment alignment) {
        queue.append(bitmap == null ? "[image]" : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]").append('\n');
    }

    public synchronized void setPrintAppendQRCode(String text, int width, int height, Layout.Alignment alignment) {
        queue.append("[qr ").append(text).append("]\n");
    }

    public synchronized void setPrintStart() {
        printed.add(queue.toString());
        queue.setLength(0);
    }

    public void openBox() {
    }

    public void openPrnCutter(byte mode) {
    }
}
