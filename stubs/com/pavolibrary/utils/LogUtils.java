// Stand-in for the PAVO customer-display SDK logger.
package com.pavolibrary.utils;

import android.util.Log;

public class LogUtils {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
