/*
 * Asks for a yes or no choice plus a required comment and leaves the answer in public fields for
 * the caller. Submit refuses a blank comment. Otherwise inv takes the tag of the checked radio
 * button and the dialog closes. Closing with the close icon resets inv to "", and etcmt stays
 * readable for the comment text after dismissal.
 */
package com.brileno.royalpos.dialog.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class TransferAlertDialog extends Dialog implements View.OnClickListener {
    ImageView ivclose;
    RadioButton rbyes, rbno;
    public EditText etcmt;
    /**
     * Holds the tag of the chosen radio button; it is empty before any choice and after closing.
     */
    public String inv = "";
    Button btnsubmit;
    Context context;

    public TransferAlertDialog(final Context context, Activity activity, String title) {

        super(context);
        DimenHelper dimenHelper = new DimenHelper();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transfer_stock);

        // The width comes from DimenHelper for the given activity; the height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;
        ivclose = findViewById(R.id.ivclose);

        TextView tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText(title);
        rbyes = findViewById(R.id.rbyes);
        rbyes.setTypeface(AppConst.font_regular(context));
        rbno = findViewById(R.id.rbno);
        rbno.setTypeface(AppConst.font_regular(context));

        TextInputLayout tilcmt = findViewById(R.id.txt1);
        tilcmt.setTypeface(AppConst.font_regular(context));
        etcmt = findViewById(R.id.etcmt);
        etcmt.setTypeface(AppConst.font_regular(context));

        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));


        ivclose.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            hideKeyboard();
            // Clearing inv lets the caller treat a closed dialog as no answer.
            inv = "";
            dismiss();
        } else if (v == btnsubmit) {
            // A comment of only spaces counts as empty and keeps the dialog open.
            if (etcmt.getText().toString().trim().isEmpty()) {
                etcmt.setError(context.getString(R.string.empty_comment));
            } else {
                hideKeyboard();
                // If neither button is checked, inv keeps its previous value, which starts as "".
                if (rbyes.isChecked()) {
                    inv = rbyes.getTag().toString();
                } else if (rbno.isChecked()) {
                    inv = rbno.getTag().toString();
                }
                dismiss();
            }
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token; when no view has focus it
     * does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
