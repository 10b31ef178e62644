/*
 * Shows a single-line text entry dialog with a caller-given title and starting text. Submit sets
 * isUpdate and dismisses, while close only dismisses; both first hide the soft keyboard. setClick
 * can hand the submit button to the caller's own listener, which then takes over from onClick for
 * that button.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class CustomTextDialog extends Dialog implements View.OnClickListener {

    Context context;
    public EditText ettxt;
    public TextInputLayout til;
    Button btnsubmit;
    ImageView ivclose;
    /**
     * True only after a submit handled by onClick; stays false on close.
     */
    public Boolean isUpdate = false;


    public CustomTextDialog(Context context, Activity activity, String text,String title) {
        super(context);

        DimenHelper dh=new DimenHelper();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_text);
        getWindow().setLayout(dh.getWidth(activity,context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context=context;
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(title);

        til=(TextInputLayout)findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));
        ettxt=(EditText)findViewById(R.id.ettxt);
        ettxt.setTypeface(AppConst.font_regular(context));
        ettxt.setText(text);
        btnsubmit=(Button)findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        ivclose = findViewById(R.id.ivclose);
        btnsubmit.setOnClickListener(this);
        ivclose.setOnClickListener(this);
    }

    /**
     * Replaces the submit listener, so submit no longer runs onClick: isUpdate is not set and the
     * dialog is neither dismissed nor the keyboard hidden unless the new listener does it.
     */
    public void setClick(View.OnClickListener listener) {
        btnsubmit.setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        // Runs before dismiss, while the dialog still has a focused view whose window token can
        // close the keyboard.
        hideKeyboard();
        if(view==btnsubmit) {
            isUpdate=true;
            dismiss();
        }
        else if (view == ivclose) {
            dismiss();
        }
    }

    /**
     * Does nothing when no view in the dialog has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
