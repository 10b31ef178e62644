/*
 * Shows a note editor prefilled with the given text and reports through isUpdate whether it was
 * saved. Submit sets isUpdate to true before dismissing, while close dismisses without it, so
 * callers check isUpdate and read etnote after dismissal.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class CustomNoteDialog extends Dialog implements View.OnClickListener {
    Context context;
    public EditText etnote;
    TextInputLayout til;
    Button btnsubmit;
    ImageView ivclose;
    /**
     * True only after submit; stays false when the dialog is closed with the close icon.
     */
    public Boolean isUpdate = false;

    /**
     * s is the existing note shown for editing.
     */
    public CustomNoteDialog(Context context, Activity activity, String s) {
        super(context);
        DimenHelper dh = new DimenHelper();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_note);
        getWindow().setLayout(dh.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.txt_note));

        til = (TextInputLayout) findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));
        etnote = (EditText) findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(context));
        etnote.setText(s);
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        ivclose = findViewById(R.id.ivclose);
        btnsubmit.setOnClickListener(this);
        ivclose.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view == btnsubmit) {
            // The flag is set before dismiss so a dismiss listener already sees it.
            isUpdate = true;
            dismiss();
        } else if (view == ivclose) {
            dismiss();
        }
    }
}
