/*
 * Asks the user for a preparation time, either from preset radio choices or as a typed custom
 * value, and leaves the chosen text in the public tm field when submit closes the dialog. Closing
 * by the close icon or button dismisses without touching tm, so a caller reading it afterwards
 * sees null or the value from an earlier submit.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;

public class PreparationTimeDialog extends Dialog implements View.OnClickListener {
    String TAG = "PreparationTimeDialog";
    Context context;
    EditText ettm;
    com.google.android.material.textfield.TextInputLayout til;
    ImageView ivclose;
    RadioGroup rg;
    RadioButton rb1, rb2, rb3, rb4, rb5;
    Button btnclose, btnsubmit;

    public String tm;

    public PreparationTimeDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preparation_time);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;

        ivclose = findViewById(R.id.ivclose);
        btnclose = findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_medium(context));
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));

        ettm = findViewById(R.id.ettm);
        ettm.setTypeface(AppConst.font_regular(context));
        til = findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));
        til.setVisibility(View.GONE);


        rg = findViewById(R.id.rgtm);
        rb1 = findViewById(R.id.rb1);
        rb1.setTypeface(AppConst.font_regular(context));
        rb2 = findViewById(R.id.rb2);
        rb2.setTypeface(AppConst.font_regular(context));
        rb3 = findViewById(R.id.rb3);
        rb3.setTypeface(AppConst.font_regular(context));
        rb4 = findViewById(R.id.rb4);
        rb4.setTypeface(AppConst.font_regular(context));
        rb5 = findViewById(R.id.rb5);
        rb5.setTypeface(AppConst.font_regular(context));
        // The custom-time field is visible only while the fifth option is checked.
        rb5.setOnCheckedChangeListener((button, checked) -> til.setVisibility(checked ? View.VISIBLE : View.GONE));

        ivclose.setOnClickListener(this);
        btnclose.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);

        // The group starts with a selection, so the checked-ID lookup on submit finds a button.
        rb1.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        if (view == ivclose || view == btnclose) {
            dismiss();
        } else if (view == btnsubmit) {
            // Submitting in custom mode with empty text only shows an error and keeps the dialog
            // open; the typed text is not checked to be a number.
            if (rb5.isChecked() && ettm.getText().toString().isEmpty())
                ettm.setError(context.getString(R.string.empty_time));
            else {
                if (rb5.isChecked())
                    tm = ettm.getText().toString();
                else {
                    // Preset values come from each radio button's tag, not its label, so the
                    // layout's tags define the times returned.
                    RadioButton rb = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
                    tm = rb.getTag().toString();
                }

                Log.d(TAG, "time:" + tm);
                dismiss();
            }
        }
    }
}
