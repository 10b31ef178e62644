/*
 * Shows a yes/no prompt for an offline order with a QR-code checkbox. Yes runs the caller's
 * listener, which can read the public cbqrcode state. No and the back key dismiss.
 */
package com.brileno.royalpos.dialog.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.OfflineOrder;

public class PhonePeAlertDialog extends Dialog {

    String TAG = "PhonePeAlertDialog";
    Context context;
    TextView btnyes, btnno;
    ConnectionDetector connectionDetector;
    OfflineOrder offlineOrder;
    public CheckBox cbqrcode;

    public PhonePeAlertDialog(Context context, OfflineOrder offlineOrder1, View.OnClickListener onCreate) {
        super(context);
        setContentView(R.layout.phonepe_alert_dialog);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        offlineOrder = offlineOrder1;
        btnyes = findViewById(R.id.btnyes);
        // Yes does not dismiss here, so the caller's listener decides whether the dialog closes.
        btnyes.setOnClickListener(onCreate);
        btnno = findViewById(R.id.btnno);
        cbqrcode = findViewById(R.id.cbqrcode);
        cbqrcode.setTypeface(AppConst.font_regular(context));
        btnno.setOnClickListener(view -> dismiss());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back becomes a click on no, which dismisses. Returning true keeps super.onKeyDown from
        // handling the key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            btnno.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
