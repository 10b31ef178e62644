// Stand-in for the mSwipe demo app's help dialog.
package com.mivanor.wisepos.demo.sdk.view;

import android.app.AlertDialog;
import android.content.Context;

public class HelpView {
    private final AlertDialog dialog;

    public HelpView(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("Help")
                .setMessage("Log in, then choose an option from the list.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
