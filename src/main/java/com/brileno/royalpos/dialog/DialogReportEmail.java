/*
 * Edits the list of report email addresses as removable rows. It starts from the comma-separated
 * reporting emails in M. Typing a space commits the typed text as a new row, and each row's delete
 * icon removes it. elist always mirrors the rows on screen. The submit button's action belongs to
 * the listener the caller passes in, which can read elist.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;

public class DialogReportEmail extends Dialog {

    Context context;
    Activity activity;
    LinearLayout llemail;
    /**
     * Public list of the addresses currently shown, in the order they were added.
     */
    public ArrayList<String> elist = new ArrayList<>();

    public DialogReportEmail(@NonNull Context context, Activity activity, View.OnClickListener onClickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DimenHelper dimenHelper = new DimenHelper();
        setContentView(R.layout.dialog_report_emails);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), LinearLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.activity = activity;
        TextView tvheading = findViewById(R.id.tvheading);
        llemail = findViewById(R.id.llemails);
        tvheading.setText(context.getString(R.string.txt_reporting_email));
        EditText etemail = findViewById(R.id.etemail);
        etemail.setTypeface(AppConst.font_regular(context));
        TextInputLayout til = findViewById(R.id.tilmail);
        til.setTypeface(AppConst.font_regular(context));
        Button btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        btnsubmit.setOnClickListener(onClickListener);
        ImageView ivclose = findViewById(R.id.ivclose);
        for (String email : M.getReportingemails(context).split(",")) {
            if (!(email.trim().isEmpty())) {
                addItemRow(email.trim());
            }
        }
        etemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = etemail.getText().toString();
                boolean spacePresent = email.contains(" ");
                if (spacePresent) {
                    if (!elist.contains(etemail.getText().toString().trim())) {
                        if (s.toString().contains(".") && s.toString().contains("@")) {
                            addItemRow(s.toString().trim());
                        }
                    }
                    etemail.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivclose.setOnClickListener(view -> {
            dismiss();
        });
    }

    /**
     * Each row keeps its own email in the delete icon's tag, so deleting removes that exact string
     * from elist and the row from the container.
     */
    private void addItemRow(String email) {
        final View addRowView = activity.getLayoutInflater().inflate(R.layout.add_row, null);
        LinearLayout lltop = addRowView.findViewById(R.id.ll);
        lltop.setBackground(context.getResources().getDrawable(R.drawable.layout_rouded_corner));
        TextView textView = addRowView.findViewById(R.id.tv);
        ImageView ivdel = addRowView.findViewById(R.id.ivdel);
        textView.setText(email);
        ivdel.setTag(email);
        ivdel.setOnClickListener(v -> {
            String eml = ivdel.getTag().toString();
            elist.remove(eml);
            llemail.removeView(addRowView);
            ((LinearLayout) textView.getParent()).removeView(textView);
            ((LinearLayout) v.getParent()).removeView(v);
        });
        // The list entry and the row are added together, keeping elist and the shown rows in step.
        elist.add(email);
        llemail.addView(addRowView);
    }

}
