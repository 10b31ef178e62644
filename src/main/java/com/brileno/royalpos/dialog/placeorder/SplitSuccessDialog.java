/*
 * Full-screen, non-cancellable screen shown after a split payment, giving the total, the charge,
 * and the order and invoice numbers. It compares the charged amount with the total parsed from its
 * text: when they are equal only the new button is shown, otherwise only the continue button, and
 * both buttons run listeners passed in by the caller. Dismissing always hides the soft keyboard
 * first.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;

public class SplitSuccessDialog extends Dialog implements DialogInterface.OnKeyListener {
    Context context;
    Button btnn,btnc;
    String grand;
    double charge_amt;
    public SplitSuccessDialog(Context context, String total, String order_id, String invoice,
                              String charge,double charge_amt, View.OnClickListener remainingClickListener,
                              View.OnClickListener newClickListener) {
        super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_split_success);
        // Not cancellable, so the user has to leave through one of the two buttons.
        setCancelable(false);
        this.context = context;
        this.grand =total;
        this.charge_amt=charge_amt;
        TextView txtguest = findViewById(R.id.txtcharge);
        TextView tvtble = findViewById(R.id.tvsplitamt);
        TextView txtcust = findViewById(R.id.tvcust);

        btnc = findViewById(R.id.btncontinue);
        btnc.setTypeface(AppConst.font_regular(context));

        btnn = findViewById(R.id.btnnew);
        btnn.setTypeface(AppConst.font_regular(context));

        txtguest.setText(total);
        tvtble.setText(charge);
        txtcust.setText(String.format("%s %s", order_id, invoice));
        // The total arrives as text and is parsed for the comparison: total "500" with charge_amt
        // 500.0 shows only new, while 300.0 shows only continue.
        if (charge_amt==Double.parseDouble(grand)){
            btnc.setVisibility(View.GONE);
            btnn.setVisibility(View.VISIBLE);
        }else {
            btnc.setVisibility(View.VISIBLE);
            btnn.setVisibility(View.GONE);
        }
        btnc.setOnClickListener(remainingClickListener);
        btnn.setOnClickListener(newClickListener);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key clicks whichever button is visible under the same comparison and is
        // consumed; other keys pass through.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if (charge_amt==Double.parseDouble(grand)){
                btnn.performClick();
            }else {
                btnc.performClick();
            }
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();
    }
}
