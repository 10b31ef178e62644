/*
 * Lets the user choose between two dine-in screen styles and set a column count for each, saving
 * every change straight to preferences through M. updateUI redraws from the stored values: the
 * chosen style gets the base rounded background, and each count label shows its saved value.
 * Tapping a count label opens TblColDialog with a range of counts, and its dismiss listener saves
 * the choice if it differs from the stored one. isUpdate becomes true whenever a stored value
 * changes, so a caller can check it after dismissal.
 */
package com.brileno.royalpos.dialog.printersetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

public class DineinUIDialog extends Dialog implements View.OnClickListener {

    /**
     * Values stored under M.dinein_ui; updateUI highlights type 2 for any stored value other than
     * ui_type1.
     */
    public static String ui_type1 = "di_type1", ui_type2 = "di_type2";
    /**
     * Only ever set to true here, never reset.
     */
    public boolean isUpdate = false;
    Context context;
    Activity activity;
    LinearLayout lltype1, lltype2;
    ImageView ivback;
    TextView tvcount1, tvcount2;

    private void updateUI() {
        if (M.retriveVal(M.dinein_ui, context).equals(ui_type1)) {
            lltype1.setBackground(context.getResources().getDrawable(R.drawable.layout_rouded_corner_base));
            lltype2.setBackground(context.getResources().getDrawable(R.drawable.layout_rouded_corner));
        } else {
            lltype2.setBackground(context.getResources().getDrawable(R.drawable.layout_rouded_corner_base));
            lltype1.setBackground(context.getResources().getDrawable(R.drawable.layout_rouded_corner));
        }
        // When no count is stored, the label keeps the plain heading set in the constructor.
        if (M.getTableRow(context) != null) {
            tvcount1.setText(context.getString(R.string.column_count) + ":" + M.getTableRow(context));
        }
        if (M.retriveVal(M.key_tableRow2, context) != null) {
            tvcount2.setText(context.getString(R.string.column_count) + ":" + M.retriveVal(M.key_tableRow2, context));
        }

    }

    public DineinUIDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (AppConst.isPortrait(context))
            setContentView(R.layout.dialog_set_dinein_ui);
        else
            setContentView(R.layout.dialog_set_dinein_ui_land);

        getWindow().setLayout(dimenHelper.getWidth(activity, context,
                        "max"),
                WindowManager.LayoutParams.WRAP_CONTENT);

        this.context = context;
        this.activity = activity;
        lltype1 = (LinearLayout) findViewById(R.id.lltype1);
        lltype2 = (LinearLayout) findViewById(R.id.lltype2);
        tvcount1 = findViewById(R.id.tvcount1);
        tvcount1.setText(context.getString(R.string.column_count));
        // The tags tell onClick which label was tapped: "1" reads and writes
        // M.getTableRow/M.setTableRow, and "2" uses M.key_tableRow2.
        tvcount1.setTag("1");
        tvcount2 = findViewById(R.id.tvcount2);
        tvcount2.setText(context.getString(R.string.column_count));
        tvcount2.setTag("2");
        ivback = (ImageView) findViewById(R.id.ivback);

        lltype1.setOnClickListener(this);
        lltype2.setOnClickListener(this);
        ivback.setOnClickListener(this);
        tvcount1.setOnClickListener(this);
        tvcount2.setOnClickListener(this);

        updateUI();
    }

    @Override
    public void onClick(View view) {
        if (view == lltype1) {
            // Saves and sets isUpdate only when the style actually changes, so tapping the current
            // style does nothing.
            if (!M.retriveVal(M.dinein_ui, context).equals(ui_type1)) {
                M.saveVal(M.dinein_ui, ui_type1, context);
                isUpdate = true;
                updateUI();
            }
        } else if (view == lltype2) {
            if (!M.retriveVal(M.dinein_ui, context).equals(ui_type2)) {
                M.saveVal(M.dinein_ui, ui_type2, context);
                isUpdate = true;
                updateUI();
            }
        } else if (view == tvcount1 || view == tvcount2) {
            List<String> colCounts = new ArrayList<>();

            // Portrait, or label "1", gives counts 1 to 3. Label "2" in landscape gives 3 to 8.
            // For example, tapping tvcount2 in landscape leaves end at 8 and sets start to 3,
            // producing "3" to "8".
            int start = 1;
            int end = 8;
            if (AppConst.isPortrait(context) || view.getTag().toString().equals("1")) {
                end = 3;
            }
            start = view.getTag().toString().equals("2") && !AppConst.isPortrait(context) ? 3 : 1;
            for (int i = start; i <= end; i++) {
                colCounts.add("" + i);
            }
            // Passes the colCounts options and the count currently stored for the tapped label.
            TblColDialog tblColDialog = new TblColDialog(context, activity,
                    context.getString(R.string.sel_tbl_col_cnt), colCounts,
                    (view.getTag().toString().equals("1") ? M.getTableRow(context) :
                            M.retriveVal(M.key_tableRow2, context)));

            tblColDialog.setOnDismissListener(dialogInterface -> {
                // selPos of -1 means nothing was chosen. Otherwise it indexes colCounts; for
                // example, landscape label 2 with selPos 0 gives "3".
                if (tblColDialog.selPos != -1) {
                    String colCount = colCounts.get(tblColDialog.selPos);
                    // Saves only when the chosen count differs from the one stored for that label,
                    // so choosing the current count leaves isUpdate unchanged.
                    if ((!colCount.equals(M.getTableRow(context)) && view.getTag().toString().equals("1"))
                            || (!colCount.equals(M.retriveVal(M.key_tableRow2, context)) && view.getTag().toString().equals("2"))) {

                        isUpdate = true;
                        if (view.getTag().toString().equals("1")) {
                            M.setTableRow(colCount, context);
                        } else {
                            M.saveVal(M.key_tableRow2, colCount, context);
                        }
                        updateUI();
                    }
                }
            });
            tblColDialog.show();
        } else if (view == ivback) {
            dismiss();
        }
    }
}
