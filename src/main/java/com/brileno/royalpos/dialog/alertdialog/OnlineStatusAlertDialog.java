/*
 * Reuses the generic alert layout to ask whether all items should be marked in stock or out of
 * stock, with fixed labels and its own click handling. Any of the three buttons sets the public
 * stUpdate field and dismisses. Callers read the choice afterwards: "in_stock", "out_of_stock", or
 * null for close.
 */
package com.brileno.royalpos.dialog.alertdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.DimenHelper;

public class OnlineStatusAlertDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView btncancel, btnok, btnwtkot;
    public String stUpdate;

    public OnlineStatusAlertDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);

        this.context = context;


        ((TextView) findViewById(R.id.tvmsg)).setText("Do you want to change all items status?");

        btncancel = (TextView) findViewById(R.id.btncancel);
        btncancel.setText(context.getString(R.string.txt_close));

        btnok = findViewById(R.id.btnok);
        btnok.setText("Out of Stock");

        btnwtkot = findViewById(R.id.btnwtkot);
        // The third button is made visible and used as the in-stock choice, while ok is the
        // out-of-stock choice.
        btnwtkot.setVisibility(View.VISIBLE);
        btnwtkot.setText("In Stock");

        btncancel.setOnClickListener(this);
        btnwtkot.setOnClickListener(this);
        btnok.setOnClickListener(this);
    }

    // stUpdate stays null when the dialog is closed without a choice
    @Override
    public void onClick(View view) {

        if (view == btncancel) {
            // The explicit null clears an earlier choice if the same instance is shown again.
            stUpdate = null;
            dismiss();
        } else if (view == btnwtkot) {
            stUpdate = "in_stock";
            dismiss();
        } else if (view == btnok) {
            stUpdate = "out_of_stock";
            dismiss();
        }
    }
}
