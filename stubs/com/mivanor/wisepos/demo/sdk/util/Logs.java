// Stand-in for the mSwipe demo app's logger.
package com.mivanor.wisepos.demo.sdk.util;

import android.util.Log;

public class Logs {
    public static void e(String tag, Exception e, boolean printStackTrace, boolean log) {
        if (log) Log.e(tag, String.valueOf(e), printStackTrace ? e : null);
    }
}
