/*
 * Works in one of two modes, chosen by whether disclist is empty. With offers, only the offer
 * chips show and a chip pick sets offer. Without them, preset percentage chips fill etdis and a
 * radio button switches to a fixed amount field. The values passed in prefill the fields. Done
 * reads per, amt and ser, closes the dialog, and calls Result directly or after the discount PIN.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;

import java.util.List;

/**
 * A bill's own discount and service charge, picked as in UpdateOrderActivity's pay dialog: chips
 * of the bill-amount offers the caller gives (DBDiscount.discountList / discountListDinIn), else a manual percentage
 * (preset chips) or amount, asked behind the outlet's manual-discount PIN, and, with the outlet's
 * service charge on, its percentage. Done hands the choice to the caller's Result.
 */
public class BillDiscountDialog extends Dialog {

    /**
     * Receives the offer (always null in manual mode) and the manual percentage, the amount and
     * the service percentage. In either mode the discount field not in use is 0.
     */
    public interface Result {
        void apply(DiscountPojo offer, double dis_per, double dis_amt, double ser_per);
    }

    /**
     * Starts as the caller's current offer. Selecting a chip replaces it and deselecting one sets
     * it to null.
     */
    DiscountPojo offer;

    public BillDiscountDialog(Context context, List<DiscountPojo> disclist, DiscountPojo discountPojo, double dis_per, double dis_amt, double ser_per, Result result) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bill_discount);
        offer = discountPojo;
        ChipCloud ccOffer = findViewById(R.id.chip_cloud_offer), ccDiscount = findViewById(R.id.chip_cloud_discount);
        EditText etdis = findViewById(R.id.etdis), etdisamt = findViewById(R.id.etdisamt), etservice = findViewById(R.id.etservice);
        RadioButton rbamt = findViewById(R.id.rbamount);
        // disclist must not be null. Its emptiness fixes the mode for the whole dialog and for
        // Done.
        findViewById(R.id.lloffer).setVisibility(disclist.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.lldiscount).setVisibility(disclist.isEmpty() ? View.VISIBLE : View.GONE);
        if (!disclist.isEmpty()) {
            // The labels keep disclist's order, so a chip index maps back through
            // disclist.get(index).
            String[] dilist = new String[disclist.size()];
            for (int i = 0; i < disclist.size(); i++)
                dilist[i] = disclist.get(i).getName();
            chips(ccOffer, dilist, new ChipListener() {
                @Override
                public void chipSelected(int index) {
                    offer = disclist.get(index);
                }

                @Override
                public void chipDeselected(int index) {
                    offer = null;
                }
            });
        } else {
            // Preset percentages. In SINGLE mode, picking one writes it into etdis and deselecting
            // clears it.
            final String[] dilist = {"5", "10", "15", "20", "25"};
            chips(ccDiscount, dilist, new ChipListener() {
                @Override
                public void chipSelected(int index) {
                    etdis.setText(dilist[index]);
                }

                @Override
                public void chipDeselected(int index) {
                    etdis.setText("");
                }
            });
            // Only positive values prefill; 0 shows an empty field, while dis_per 10 shows "10.0".
            etdis.setText(dis_per > 0 ? "" + dis_per : "");
            etdisamt.setText(dis_amt > 0 ? "" + dis_amt : "");
            // Registered before setChecked, so checking it for a positive dis_amt already shows
            // the amount field and hides the percentage field and its chips.
            rbamt.setOnCheckedChangeListener((b, isChecked) -> {
                etdisamt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                etdis.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                ccDiscount.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            });
            rbamt.setChecked(dis_amt > 0);
        }
        // etservice is still read at Done when this row is hidden, so a prefilled ser_per is
        // passed on.
        findViewById(R.id.llservice).setVisibility(M.isServiceCharge(context) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.txtSC)).setText(M.retriveVal(M.key_custom_service_charge, context));
        etservice.setText(ser_per > 0 ? "" + ser_per : "");
        findViewById(R.id.ivclose).setOnClickListener(v -> dismiss());
        findViewById(R.id.btndone).setOnClickListener(v -> {
            // Percentage counts only in manual percentage mode and is capped at 100; for example,
            // "150" gives 100 and "12.5" gives 12.5. Otherwise it is 0.
            double per = disclist.isEmpty() && !rbamt.isChecked() ? Math.min(num(etdis.getText().toString()), 100) : 0;
            // The amount counts only in manual amount mode and is not capped.
            double amt = disclist.isEmpty() && rbamt.isChecked() ? num(etdisamt.getText().toString()) : 0;
            double ser = num(etservice.getText().toString());
            // The offer counts only in offer mode.
            DiscountPojo chosen = disclist.isEmpty() ? null : offer;
            // The dialog closes before Result runs. With no manual discount (per + amt is 0),
            // Result applies at once. Otherwise, a false return from askDiscountPin applies it at
            // once, and a true return leaves it to the PIN callback.
            dismiss();
            // a manual discount waits for the outlet's manual-discount PIN (as a line's does)
            if (per + amt == 0 || !PinLoginDialog.askDiscountPin(context, () -> result.apply(chosen, per, amt, ser)))
                result.apply(chosen, per, amt, ser);
        });
    }

    /**
     * Builds a single-selection ChipCloud from the labels, with colours, font and spacing taken
     * from resources. The listener receives indexes into labels.
     */
    private void chips(ChipCloud cc, String[] labels, ChipListener listener) {
        Context context = getContext();
        new ChipCloud.Configure()
                .chipCloud(cc)
                .selectedFontColor(context.getResources().getColor(R.color.white))
                .deselectedFontColor(context.getResources().getColor(R.color.medium_grey))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(labels)
                .typeface(AppConst.font_medium(context))
                .allCaps(false)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(listener)
                .build();
    }

    /**
     * Converts Arabic-Indic digits before parsing. Null, blank or unparseable text gives 0; for
     * example, "١٢" gives 12 and "abc" gives 0.
     */
    private static double num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(AppConst.arabicToEng(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
