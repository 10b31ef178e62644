/*
 * Builds a title-less alert with a message and up to three text buttons, sized to the width
 * DimenHelper gives for "max" and to its content in height. Callers construct it with the message,
 * then call setButton to label or hide buttons and setBtnClick to attach their own listeners,
 * since the dialog sets no click handling or dismissal of its own. onKey turns the back key into a
 * click on cancel or ok.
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

public class CustomAlertDialog extends Dialog implements DialogInterface.OnKeyListener {
    Context context;
    TextView btncancel, btnok, btnwtkot;

    public CustomAlertDialog(Context context, Activity activity, String msg) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);

        this.context = context;

        ((TextView) findViewById(R.id.tvmsg)).setText(msg);
        btncancel = (TextView) findViewById(R.id.btncancel);
        btnok = findViewById(R.id.btnok);
        btnwtkot = findViewById(R.id.btnwtkot);

    }

    /**
     * A null cancel label hides that button, which also makes onKey fall through to ok. A null ok
     * label keeps the layout's text. A non-null third label sets its text and makes the button
     * visible; a null one leaves it as the layout has it.
     */
    public void setButton(String cancel, String ok, String wtkot) {
        if (cancel != null) {
            btncancel.setText(cancel);
        } else {
            btncancel.setVisibility(View.GONE);
        }
        if (ok != null) {
            btnok.setText(ok);
        }
        if (wtkot != null) {
            btnwtkot.setText(wtkot);
            btnwtkot.setVisibility(View.VISIBLE);
        }
    }

    public void setBtnClick(View.OnClickListener clickCancel, View.OnClickListener clickOK, View.OnClickListener clickWtKot) {
        btncancel.setOnClickListener(clickCancel);
        btnok.setOnClickListener(clickOK);
        btnwtkot.setOnClickListener(clickWtKot);
    }

    // Back key acts as cancel when it is shown, otherwise as ok
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btncancel.getVisibility() == View.VISIBLE) {
                btncancel.performClick();
            } else
                btnok.performClick();
            return true;
        }
        return false;
    }
}
