// Stand-in for the StarPRNT sample helper that loads the saved Star printer settings
// (kept in the "star_printer" shared preferences; empty when nothing was saved).
package com.starmicronics.starprntsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PrinterSettingManager {
    private final SharedPreferences prefs;

    public PrinterSettingManager(Context context) {
        prefs = context.getSharedPreferences("star_printer", Context.MODE_PRIVATE);
    }

    public PrinterSettings getPrinterSettings() {
        return new PrinterSettings(prefs.getInt("modelIndex", 0),
                prefs.getString("portName", ""),
                prefs.getString("portSettings", ""));
    }
}
