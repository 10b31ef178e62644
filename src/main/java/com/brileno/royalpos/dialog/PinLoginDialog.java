/*
 * Shows a full-screen four-digit PIN pad and calls a HandleResult callback once the typed PIN
 * matches the expected value. The expected PIN starts as the outlet PIN and can be replaced
 * through setResultPin. PassCodeView reports every change to onTextChanged, which compares only
 * once four characters are typed. setResult must be called before a PIN can be matched, and
 * askDiscountPin wires these calls together for the manual-discount check.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.passcodeview.PassCodeView;

public class PinLoginDialog extends Dialog implements PassCodeView.TextChangeListener, View.OnClickListener {
    TextView tv, tvtitle, tvmsg;
    PassCodeView circlePinField;
    Context context;
    String resultPin;
    ImageView ivclose;
    HandleResult handleResult;

    public PinLoginDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiter_password);
        this.context = context;
        tv = (TextView) findViewById(R.id.tv);
        tv.setText(R.string.type_outlet_pin);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        tvmsg = (TextView) findViewById(R.id.tvmsg);
        resultPin = M.getOutletPin(context);
        circlePinField = (PassCodeView) findViewById(R.id.type_pin);
        ivclose = (ImageView) findViewById(R.id.ivclose);
        circlePinField.setOnTextChangeListener(this);
        ivclose.setOnClickListener(this);
    }

    /**
     * Replacing the PIN also switches the prompt from the outlet-PIN text to the password text.
     */
    public void setResultPin(String p) {
        resultPin = p;
        tv.setText(R.string.please_type_your_password);
    }

    /**
     * The title and message views stay hidden until this call fills them and makes both visible.
     */
    public void setText(String title, String message) {
        tvtitle.setText(title);
        tvmsg.setText(message);
        tvtitle.setVisibility(View.VISIBLE);
        tvmsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextChanged(String text) {
        // Shorter input is ignored. At four characters, a match (case ignored) detaches the
        // listener so no further input is handled, closes the dialog and then runs successFun.
        // handleResult must already be set, or that call throws a NullPointerException.
        if (text.length() == 4) {
            Log.d("PinLoginDialog", "pin entered");
            if (text.equalsIgnoreCase(resultPin)) {
                circlePinField.removeOnTextChangeListener();
                dismiss();
                handleResult.successFun();
            } else {
                // A wrong PIN only shows a toast and leaves the dialog open.
                Toast.makeText(context, context.getString(R.string.invalid_pwd), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivclose) {
            dismiss();
        }
    }

    public void setResult(HandleResult handleResult) {
        this.handleResult = handleResult;
    }

    /** Asks the outlet's manual-discount PIN when its status is "enable"; false when none is asked. */
    public static boolean askDiscountPin(Context context, HandleResult onPin) {
        if (!"enable".equals(M.retriveVal(M.pin_status_manual_discount, context))) return false;
        PinLoginDialog pin = new PinLoginDialog(context);
        pin.setResultPin(M.retriveVal(M.pin_manual_discount, context));
        pin.setText(context.getString(R.string.txt_discount), context.getString(R.string.dialog_discount_alert_pin));
        pin.setResult(onPin);
        // show() returns at once, so true means the dialog is open, not that the PIN matched;
        // onPin runs later, and only on a match.
        pin.show();
        return true;
    }

    public interface HandleResult {
        void successFun();
    }
}
