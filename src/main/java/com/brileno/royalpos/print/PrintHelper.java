/*
 * Builds a page for the page-based print library as soon as it is constructed, because the
 * constructor stores its arguments and then calls readyToPrint. Only device type 11 does anything
 * there, adding one line with a centred, big-font "TEST TEXT" element; readyToPrint does not read
 * the stored data string.
 */
package com.brileno.royalpos.print;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.paytm.printgenerator.Alignment;
import com.paytm.printgenerator.FontSize;
import com.paytm.printgenerator.PageColor;
import com.paytm.printgenerator.page.Page;
import com.paytm.printgenerator.page.TextElement;

public class PrintHelper {
    Activity activity;
    Context context;
    int deviceType;
    String data = "";

    public PrintHelper(int deviceType, Context context, Activity activity, String data) {
        this.deviceType = deviceType;
        this.context = context;
        this.activity = activity;
        this.data = data;
        readyToPrint();
    }


    private void readyToPrint() {
        if (deviceType == 11) {
            Log.d("Data--", "Data--");

            Page page = new Page();
            page.addLine(1, 0, PageColor.WHITE)
                    .addElement(new TextElement(false, true, FontSize.FONT_BIG, "TEST TEXT", Alignment.CENTER, 0, 0, 0, 0, 0));
        }
    }


}
