/*
 * Asks a yes/no question that can only be answered with its buttons and records the answer in the
 * public tag field, then dismisses. Callers read tag once the dialog is gone. It stays null if the
 * dialog closes any other way.
 */
package com.brileno.royalpos.dialog.alertdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.DimenHelper;

public class NoCustAlertDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    public String tag;
    TextView tvyes, tvno;

    public NoCustAlertDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert_nocust);
        // Touching outside the dialog or pressing back does not close it by default, so it closes
        // through a button or through onKey.
        setCancelable(false);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);

        tvyes = (TextView) findViewById(R.id.tvyes);
        tvno = (TextView) findViewById(R.id.tvno);

        tvyes.setOnClickListener(this);

        tvno.setOnClickListener(this);
    }

    // The chosen answer is taken from the clicked view's tag
    @Override
    public void onClick(View view) {
        if (view == tvyes || view == tvno) {
            // Each button must carry a tag in the layout, because toString is called on it
            // directly.
            tag = view.getTag().toString();
            dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tvno.performClick();
            return true;
        }
        return false;
    }
}
