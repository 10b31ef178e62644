/*
 * Builds the message text, with the failing method's name in front of the exception for
 * showException or as given for showMsg, and passes it to one private show routine. That routine
 * does nothing for a null context, shows a dialog with an OK button on an activity that is not
 * finishing, and otherwise a long toast.
 */
package com.brileno.royalpos.print.epson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows printer errors to the user: a dialog on a running activity, otherwise a toast.
 */
public class ShowMsg {

    public static void showException(Exception e, String method, Context context) {
        // A null exception leaves only the method name and separator, e.g. "connect : ".
        String msg = method + " : " + (e == null ? "" : e.toString());
        show(msg, context);
    }

    public static void showMsg(String msg, Context context) {
        show(msg, context);
    }

    private static void show(String msg, Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(android.R.string.ok, null);
            alertDialog.create().show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
