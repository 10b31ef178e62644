/*
 * Shows a phone-number entry whose heading reads as a WhatsApp number by default, or as a plain
 * phone number after setAsSMS. The dialog does no checking or sending itself: the submit button
 * runs the caller's listener, which can read etphone and use til1 because both are public, and the
 * X only dismisses.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class SendPhoneDialog extends Dialog {
    Context context;
    TextView tvtitle;
    public EditText etphone;
    public TextInputLayout til1;

    public SendPhoneDialog(Context context, Activity activity, View.OnClickListener onClickListener) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cust_phone);
        this.getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText(context.getString(R.string.whatsapp_number));
        TextView btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        ImageView ivclose = findViewById(R.id.ivclose);
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        ivclose.setOnClickListener(p -> this.dismiss());
        btnsubmit.setOnClickListener(onClickListener);
    }

    /**
     * Only the heading changes; call it after construction, since the constructor sets the
     * WhatsApp title.
     */
    public void setAsSMS() {
        tvtitle.setText(context.getString(R.string.txt_phone_number));
    }
}
