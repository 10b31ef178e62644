/*
 * Shows a quick-order confirmation with a message, up to three buttons and optional customer name
 * and phone fields. Labels, visibility and listeners follow the setButton and setBtnClick flow of
 * the generic alert. The public etnm and etph fields let a listener read what was typed. Whether
 * the customer fields appear is decided once in the constructor from the M.quickMCust setting.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;

public class QuickOrderAlertDialog extends Dialog implements DialogInterface.OnKeyListener {
    Context context;
    TextView btncancel, btnok, btnwtkot;
    TextInputLayout tilnm, tilph;
    public EditText etnm, etph;
    LinearLayout llcust;

    public QuickOrderAlertDialog(Context context, Activity activity, String msg) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quickorder_alert);
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);

        this.context = context;

        ((TextView) findViewById(R.id.tvmsg)).setText(msg);
        btncancel = (TextView) findViewById(R.id.btncancel);
        btnok = findViewById(R.id.btnok);
        btnwtkot = findViewById(R.id.btnwtkot);

        tilnm = findViewById(R.id.til1);
        tilnm.setTypeface(AppConst.font_regular(context));
        tilph = findViewById(R.id.til2);
        tilph.setTypeface(AppConst.font_regular(context));
        etnm = findViewById(R.id.etcustomername);
        etnm.setTypeface(AppConst.font_regular(context));

        etph = findViewById(R.id.etphone);
        etph.setTypeface(AppConst.font_regular(context));

        // Customer fields are shown only when the setting allows it
        llcust = findViewById(R.id.llcust);
        // The fields are set to GONE first, so the setting alone decides whether they show. When
        // hidden they are still reachable through etnm and etph, whose text may then be empty.
        llcust.setVisibility(View.GONE);
        if (M.isCustomAllow(M.quickMCust, context)) {
            llcust.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null cancel label hides that button, and onKey then falls through to ok. A null ok label
     * keeps the layout text. A non-null third label sets the text and shows the button.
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

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back clicks cancel when it is visible and ok otherwise, and the key is consumed. Other
        // keys return false so they get normal handling.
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
