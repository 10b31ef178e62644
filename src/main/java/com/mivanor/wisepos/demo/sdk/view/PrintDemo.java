/*
 * Static helpers that pass text and image printing straight to the SDK's Print class and keep no
 * state. The image helper follows the image with four no-argument Print.StartPrinting calls.
 */
package com.mivanor.wisepos.demo.sdk.view;

import android.graphics.Bitmap;

import com.mivanor.wisepad.sdk.Print;
import com.socsi.smartposapi.printer.Align;
import com.socsi.smartposapi.printer.FontLattice;

class PrintDemo {
    public static void StartPrinting(String text, FontLattice fontLattice, Boolean bold, Align align, Boolean underline) {

        Print.StartPrinting(text,fontLattice,bold,align,underline);
    }

    public static void StartPrinting(String text) {
        Print.StartPrinting(text);
    }

    public static void StartPrintingImage(Bitmap bitmapImage, Align align) {
        Print.StartPrintingImage(bitmapImage,align);
        Print.StartPrinting();
        Print.StartPrinting();
        Print.StartPrinting();
        Print.StartPrinting();
    }
}
