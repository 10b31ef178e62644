/*
 * Lets the user pick one payment type from the database as a chip and stores that type's id under
 * the preference key passed in. The constructor loads the types, finds the chip whose id matches
 * the stored value, and builds a single-select ChipCloud whose listener keeps the selected index
 * as text in the cloud's tag. On save, onClick reads that tag back, uses the index to look up the
 * type in the same list, saves its id and dismisses. If no chip is selected, the dialog stays
 * open. The list, the chip labels and the tag index must stay in the same order.
 */
package com.brileno.royalpos.dialog.printersetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ChoosePMDialog extends Dialog implements View.OnClickListener {

    String TAG = "ChoosePMDialog";
    ChipCloud ccpm;
    Button btnsave;
    ImageView ivclose;
    Context context;
    String prefKey;

    /**
     * Payment types in chip order; onClick indexes this list with the position kept in the tag.
     */
    List<PaymentModePojo> list = new ArrayList<>();
    public ChoosePMDialog(Context context, Activity activity, String prefKey) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_pm);
        getWindow().setLayout(dimenHelper.getWidth(activity,
                        context), WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.prefKey = prefKey;

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.select_payment_type));

        ccpm = (ChipCloud) findViewById(R.id.cc_pm);
        // An empty tag means no chip is selected, which onClick treats as nothing to save.
        ccpm.setTag("");

        btnsave = (Button) findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_medium(context));
        btnsave.setOnClickListener(this);

        ivclose = (ImageView) findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);

        // The previously saved id for prefKey; each type's id is compared with it to pick the chip
        // to preselect.
        String prefVal = M.retriveVal(prefKey, context);

        DBPaymentType db = new DBPaymentType(context);
        list = db.getPaymenttype();

        String[] items = new String[list.size()];

        int i = 0;
        // Stays -1 when the stored value is null or empty, or when no id matches it; if several
        // ids match, the last one wins.
        int chipIndex = -1;

        for (PaymentModePojo paymentModePojo : list) {
            items[i] = paymentModePojo.getType();
            if (prefVal != null && !prefVal.isEmpty() && prefVal.equals(paymentModePojo.getId())) {
                chipIndex = i;
            }
            i++;
        }

        new ChipCloud.Configure()
                .chipCloud(ccpm)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(items)
                .typeface(AppConst.font_regular(context))
                .allCaps(false)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(context.getResources().getDimensionPixelSize(R.dimen.text_size))
                .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.listrow_padding))
                .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.listrow_padding))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // The index is stored as text, so tapping the third chip sets the tag to
                        // "2".
                        ccpm.setTag("" + index);
                    }

                    @Override
                    public void chipDeselected(int index) {
                        ccpm.setTag("");
                    }
                })
                .build();

        // Preselection runs after build() so the chips already exist; with no match, nothing is
        // preselected.
        if (chipIndex != -1) {
            ccpm.setSelectedChip(chipIndex);
        }
    }


    @Override
    public void onClick(View view) {
        if (view == btnsave) {
            String selectedPM = ccpm.getTag().toString();
            // Continues only when the tag holds an index; an empty tag or the text "null" leaves
            // the dialog open with nothing saved.
            if (selectedPM != null && !selectedPM.equals("null") && !selectedPM.isEmpty()) {
                // For example, tag "2" gives list.get(2), and that type's id is saved under
                // prefKey.
                int posPM = Integer.parseInt(selectedPM);
                PaymentModePojo paymentModePojo = list.get(posPM);
                M.saveVal(prefKey, paymentModePojo.getId(), context);
                dismiss();
            }
        } else if (view == ivclose) {
            dismiss();
        }
    }
}
