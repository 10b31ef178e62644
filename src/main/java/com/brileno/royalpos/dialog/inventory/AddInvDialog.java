/*
 * Shows a yes/no prompt with a message, caller-supplied button labels and an optional note field.
 * Its width comes from DimenHelper and differs between portrait and landscape. Either button sets
 * the public action to "yes" or "no", hides the soft keyboard and dismisses, which leaves action
 * and etnote for a caller to read after the dialog closes.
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
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class AddInvDialog extends Dialog implements View.OnClickListener {

    String TAG = "AddInvDialog";
    Context context;
    /**
     * Stays "" if the dialog is dismissed by any route other than the two buttons, so an empty
     * value means neither button was pressed.
     */
    public String action = "";
    Button btnno, btnyes;
    public EditText etnote;

    /**
     * A null or empty btnYes keeps the label the layout gives the ok button, but btnNo is applied
     * as given. isNote decides whether the note field is shown at all.
     */
    public AddInvDialog(Context c, Activity act, String msg, String btnNo, String btnYes, boolean isNote) {
        super(c);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stock_supplier);

        // Portrait uses the helper's default width and landscape its "max" variant, while the
        // height always wraps the content.
        if (AppConst.isPortrait(c)) {
            getWindow().setLayout(dimenHelper.getWidth(act, c), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(dimenHelper.getWidth(act, c, "max"), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        context = c;


        TextView tvmsg = findViewById(R.id.tvmsg);
        tvmsg.setText(msg);

        btnyes = findViewById(R.id.btnok);
        btnyes.setTypeface(AppConst.font_medium(c));
        if (btnYes != null && !btnYes.isEmpty())
            btnyes.setText(btnYes);
        btnno = findViewById(R.id.btncancel);
        btnno.setText(btnNo);
        btnno.setTypeface(AppConst.font_medium(c));

        TextInputLayout tilnote = findViewById(R.id.tilnote);
        tilnote.setTypeface(AppConst.font_regular(c));
        etnote = findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(c));
        // GONE rather than INVISIBLE, so a hidden note field takes no space in the dialog.
        if (isNote) tilnote.setVisibility(View.VISIBLE);
        else tilnote.setVisibility(View.GONE);

        btnyes.setOnClickListener(this);
        btnno.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both branches hide the keyboard before dismissing so it does not stay open over the
        // screen underneath once the dialog's window is gone.
        if (view == btnno) {
            action = "no";
            hideKeyboard();
            dismiss();
        } else if (view == btnyes) {
            action = "yes";
            hideKeyboard();
            dismiss();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hide the keyboard when a view has focus
        View v = this.getCurrentFocus();
        // getCurrentFocus returns null when nothing is focused, and calling getWindowToken on that
        // would throw.
        if (v != null)
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }
}
