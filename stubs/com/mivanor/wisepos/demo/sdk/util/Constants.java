// Stand-in for the mSwipe demo app's dialog helpers. The dialogs are built in code and carry the
// view ids their callers look up (R.id.customdlg_*, customapplicationdlg_*, customwisepadconnection_*).
package com.mivanor.wisepos.demo.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;

public class Constants {
    public enum CUSTOM_DLG_TYPE { CUSTOM_DLG_TYPE_RETURN_DLG_INFO, CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION }

    /** Shows an information dialog whose OK button closes it. */
    public static Dialog showDialog(Context context, String title, String message) {
        final Dialog dialog = showDialog(context, title, message, CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
        dialog.findViewById(R.id.customdlg_BTN_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public static Dialog showDialog(Context context, String title, String message, CUSTOM_DLG_TYPE type) {
        return showDialog(context, title, message, type, "OK", "Cancel");
    }

    /** Builds (does not show) a message dialog; the "no" button is shown only for a confirmation. */
    public static Dialog showDialog(Context context, String title, String message, CUSTOM_DLG_TYPE type,
                                    String yes, String no) {
        Dialog dialog = newDialog(context);
        LinearLayout root = column(context);
        root.addView(text(context, R.id.customdlg_TXT_title, title));
        root.addView(text(context, R.id.customdlg_TXT_Info, message));
        LinearLayout buttons = new LinearLayout(context);
        Button btnYes = button(context, R.id.customdlg_BTN_yes, yes);
        Button btnNo = button(context, R.id.customdlg_BTN_no, no);
        if (type != CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION) btnNo.setVisibility(View.GONE);
        buttons.addView(btnYes);
        buttons.addView(btnNo);
        root.addView(buttons);
        dialog.setContentView(root);
        return dialog;
    }

    /** Builds (does not show) a list dialog with a cancel button. */
    public static Dialog showAppCustomDialog(Context context, String title) {
        Dialog dialog = newDialog(context);
        LinearLayout root = column(context);
        root.addView(text(context, View.NO_ID, title));
        ListView list = new ListView(context);
        list.setId(R.id.customapplicationdlg_LST_applications);
        root.addView(list);
        root.addView(button(context, R.id.customapplicationdlg_BTN_cancel, "Cancel"));
        dialog.setContentView(root);
        return dialog;
    }

    /** Builds (does not show) the card-reader connection options dialog. */
    public static Dialog showWisepadConnectionDialog(Context context, String title) {
        Dialog dialog = newDialog(context);
        LinearLayout root = column(context);
        root.addView(text(context, View.NO_ID, title));
        root.addView(check(context, R.id.customwisepadconnection_CHK_remembereddevcie, "Last known device"));
        root.addView(text(context, R.id.customwisepadconnection_LBL_remembereddevcie, ""));
        root.addView(check(context, R.id.customwisepadconnection_CHK_selectdevice, "Select device"));
        root.addView(text(context, R.id.customwisepadconnection_LBL_selecteddevice, ""));
        root.addView(button(context, R.id.customwisepadconnection_BTN_selectdevice, "Select"));
        root.addView(check(context, R.id.customwisepadconnection_CHK_autoconnect, "Auto connect"));
        root.addView(check(context, R.id.customwisepadconnection_CHK_checkcard, "Check card after connection"));
        root.addView(button(context, R.id.customwisepadconnection_BTN_ok, "OK"));
        dialog.setContentView(root);
        return dialog;
    }

    private static Dialog newDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static LinearLayout column(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        return root;
    }

    private static TextView text(Context context, int id, String value) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(value);
        return view;
    }

    private static Button button(Context context, int id, String label) {
        Button view = new Button(context);
        view.setId(id);
        view.setText(label);
        return view;
    }

    private static CheckBox check(Context context, int id, String label) {
        CheckBox view = new CheckBox(context);
        view.setId(id);
        view.setText(label);
        return view;
    }
}
