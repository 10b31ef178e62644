/*
 * Opens a single-choice dialog of three menu layouts as soon as it is constructed. Picking an
 * entry stores its value through M.setMenuUI, shows its label in the given TextView and closes the
 * dialog.
 */
package com.brileno.royalpos.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrinterSettings;

/**
 * The order screen layout choice of the printer settings: vertical or horizontal category list,
 * or barcode entry. The old keypad value is read as horizontal (M.getMenuUI).
 */
public class MenuUI {
    public static String ui_vr = "vertical";
    public static String ui_hr = "horizontal";
    public static String ui_barcode = "barcode";
    public static String ui_keypad = "keypad";

    Context context;
    PrinterSettings printerSettings;
    TextView tvUiType;

    public MenuUI(Context context, PrinterSettings printerSettings, TextView tvUiType) {
        this.context = context;
        this.printerSettings = printerSettings;
        this.tvUiType = tvUiType;
        // values and labels are parallel arrays, so the clicked index selects both the stored
        // value and the text shown.
        final String[] values = {ui_vr, ui_hr, ui_barcode};
        final String[] labels = {context.getString(R.string.menu_type1), context.getString(R.string.menu_type2),
                context.getString(R.string.menu_type3)};
        String current = M.getMenuUI(context);
        // Index 1 (horizontal) stays checked whenever the stored value matches none of the three
        // values.
        int checked = 1;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(current))
                checked = i;
        }
        // The dialog is built on printerSettings, the screen it appears over, with the app's
        // custom alert style.
        new AlertDialog.Builder(printerSettings, R.style.AlertDialogCustom)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    M.setMenuUI(values[which], context);
                    tvUiType.setText(labels[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
