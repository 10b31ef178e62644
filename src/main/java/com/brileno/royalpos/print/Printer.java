/*
 * Declares a static printerTest method whose body does nothing.
 */
package com.brileno.royalpos.print;

import android.content.Context;

public class Printer {
    private static final String TAG = "Printer";


    public static void printerTest(Context context) {
    }
}
