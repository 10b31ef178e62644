/*
 * Shows a title-less logout confirmation sized to DimenHelper's default width. The caller's
 * listener runs on yes and is left to close the dialog itself, while no only dismisses.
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
import android.widget.Button;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class LogoutAlertDialog extends Dialog implements DialogInterface.OnKeyListener {
    Button tvno;

    public LogoutAlertDialog(Context context, Activity activity, View.OnClickListener onclick) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_logout);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);

        Button tvyes = (Button) findViewById(R.id.tvyes);
        tvyes.setTypeface(AppConst.font_medium(context));
        tvno = (Button) findViewById(R.id.tvno);
        tvno.setTypeface(AppConst.font_medium(context));

        tvyes.setOnClickListener(onclick);
        tvno.setOnClickListener(view -> dismiss());

    }

    /**
     * Back is sent through the no button, so it closes the dialog the same way as tapping no and
     * never runs the caller's yes action.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tvno.performClick();
            return true;
        }
        return false;
    }
}
