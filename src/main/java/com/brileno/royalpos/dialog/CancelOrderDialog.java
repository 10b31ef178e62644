/*
 * Collects refund details when an order is cancelled. It shows the net amount and lets the user
 * pick a reason from a spinner, with free text allowed when the spinner's last entry is chosen.
 * The payment mode is picked from a single-select chip cloud. Submit validates these choices,
 * builds the public resultObj and dismisses. Payment modes come from the local payment-type table,
 * plus a wallet mode with id "-6" when both wallet preferences equal "enable". setReturnData hides
 * the reason section, which also removes the reason check and the cancellation_reason key from
 * submit.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderDialog extends Dialog {

    Context context;
    Activity activity;
    PrintFormat pf;
    ImageView ivclose;
    /**
     * Stays null unless submit succeeds; after a valid submit it holds refund_date_time,
     * refund_amount, refund_amt_pay_mode and, when the reason section is visible,
     * cancellation_reason.
     */
    public JSONObject resultObj;
    EditText etreason, et;
    ArrayAdapter<String> cda;
    TextView btnsubmit, tvheading;
    Spinner spnreason;
    LinearLayout flreason;
    /**
     * plist and pnmlist are kept index-aligned: chip i is labelled pnmlist[i] and maps back to
     * plist[i] in the chip listener.
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    ArrayList<String> pnmlist = new ArrayList<String>();
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Format used to stamp refund_date_time at the moment of submit, not when the dialog opens.
     */
    SimpleDateFormat dtfmt = dateTimeFormat.ymdhms;
    String payMode;
    ChipCloud cc_pt;
    ConnectionDetector connectionDetector;
    TextInputLayout tilr;

    public CancelOrderDialog(Context context, Activity activity, String netamt, String pmtType) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_order);
        // The width comes from DimenHelper using the "max" option; the height wraps its content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), LinearLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.activity = activity;
        this.payMode = pmtType;
        pf = new PrintFormat(context);
        connectionDetector = new ConnectionDetector(context);
        LinearLayout ll_inv = findViewById(R.id.ll_inv);
        ll_inv.setVisibility(View.GONE);

        tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.cancel_order));
        spnreason = findViewById(R.id.spnreason);
        etreason = findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));
        btnsubmit = findViewById(R.id.btnsubmit);
        TextView tvRefundAmount = findViewById(R.id.tvrefund_amt);
        tvRefundAmount.setText(netamt);
        RadioButton rbyes = findViewById(R.id.rbyes);
        rbyes.setTypeface(AppConst.font_regular(context));
        RadioButton rbno = findViewById(R.id.rbno);
        rbno.setTypeface(AppConst.font_regular(context));


        ivclose = findViewById(R.id.ivclose);
        cc_pt = findViewById(R.id.cc_pt);
        et = findViewById(R.id.etpt);
        tilr = findViewById(R.id.tilreason);
        tilr.setTypeface(AppConst.font_regular(context));
        flreason = findViewById(R.id.flreason);

        EditText etselreason = findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));

        // Must run after cc_pt and et are looked up, because it configures that chip cloud and its
        // listener writes into et.
        getPaymentMode();

        // The last entry of reason_list is treated as the free-text choice throughout this class.
        cda = new ArrayAdapter<String>(context, R.layout.spinner_primary_row, R.id.txt, context.getResources().getStringArray(R.array.reason_list));
        spnreason.setAdapter(cda);

        spnreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // etselreason mirrors the spinner's current choice; tapping it opens the spinner.
                etselreason.setText(spnreason.getSelectedItem().toString());
                // Example: with five reasons, position 4 reveals etreason and positions 0–3 hide
                // it.
                if (position == cda.getCount() - 1) {
                    etreason.setVisibility(View.VISIBLE);
                } else {
                    etreason.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etselreason.setOnClickListener(view -> spnreason.performClick());

        btnsubmit.setOnClickListener(view -> {

            // Checks run in order: first an empty custom reason (only when the reason section is
            // visible and the last entry is selected) marks etreason with an error; then an empty
            // payment mode shows a toast; only then is the result built.
            if (flreason.getVisibility() == View.VISIBLE && spnreason.getSelectedItemPosition() == cda.getCount() - 1 && etreason.getText().toString().trim().isEmpty()) {
                etreason.setError(context.getString(R.string.empty_reason));
            } else if (et.getText().toString().trim().isEmpty()) {
                Toast.makeText(context, context.getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            } else {

                String res;
                // The reason is the typed text for the last entry, the spinner label otherwise,
                // and empty when the section is hidden.
                if (flreason.getVisibility() == View.VISIBLE) {
                    if (spnreason.getSelectedItemPosition() == cda.getCount() - 1) {
                        res = etreason.getText().toString();
                    } else {
                        res = String.valueOf(spnreason.getSelectedItem());
                    }
                } else {
                    res = "";
                }

                try {
                    Date date = new Date();
                    String newDate = dtfmt.format(date);
                    newDate = AppConst.arabicToEng(newDate);

                    resultObj = new JSONObject();
                    resultObj.put("refund_date_time", newDate);
                    resultObj.put("refund_amount", netamt);
                    // Present only in cancel mode, so after setReturnData the result has no reason
                    // key.
                    if (flreason.getVisibility() == View.VISIBLE)
                        resultObj.put("cancellation_reason", res);
                    // et's tag holds the id of the chosen payment mode written by the chip
                    // listener, for example "-6" for the wallet entry.
                    resultObj.put("refund_amt_pay_mode", et.getTag().toString());
                    // Dismisses only after every key is in place; a JSONException leaves the
                    // dialog open.
                    dismiss();
                } catch (JSONException e) {
                }

            }
        });

        // Closing here does not set resultObj, so callers can tell a cancel from a submit by a
        // null result.
        ivclose.setOnClickListener(view -> dismiss());


    }

    /**
     * Meant to be called after construction; hiding flreason changes both validation and the
     * submitted keys, as noted above.
     */
    public void setReturnData() {

        tvheading.setText("Refund Amount");
        flreason.setVisibility(View.GONE);
    }

    /**
     * Loads payment types from the database, optionally appends the wallet mode, and builds one
     * chip per entry in list order.
     */
    private void getPaymentMode() {
        DBPaymentType dbPaymentType = new DBPaymentType(context);
        List<PaymentModePojo> dbplist = dbPaymentType.getPaymenttype();
        plist.addAll(dbplist);

        // If the table returns no payment types, no chips are built and the wallet entry is not
        // offered either.
        if (!plist.isEmpty()) {
            String walletEnabled = M.retriveVal(M.key_wallet, context);
            String walletSettingEnabled = M.retriveVal(M.key_wallet_setting, context);
            String[] l = new String[plist.size()];
            for (int i = 0; i < plist.size(); i++) {
                l[i] = plist.get(i).getType();
                pnmlist.add(plist.get(i).getType());
            }
            //if both wallet are enable for type and setting
            if (walletEnabled != null && walletEnabled.equals("enable") && walletSettingEnabled
                    != null && walletSettingEnabled.equals("enable")) {
                PaymentModePojo pmp = new PaymentModePojo();
                pmp.setId("-6");
                pmp.setType(M.retriveVal(M.key_wallet_name,
                        context));
                pmp.setIs_rounding_on("off");
                // Appended to both lists at the same index, so the chip index still maps to the
                // right PaymentModePojo.
                plist.add(pmp);
                pnmlist.add(pmp.getType());
            }
            new ChipCloud.Configure()
                    .chipCloud(cc_pt)
                    .selectedFontColor(ContextCompat.getColor(context, R.color.white))
                    .deselectedFontColor(ContextCompat.getColor(context, R.color.medium_grey))
                    .selectTransitionMS(500)
                    .deselectTransitionMS(250)
                    .mode(ChipCloud.Mode.SINGLE)
                    .labels(pnmlist.toArray(new String[0]))
                    .typeface(AppConst.font_medium(context))
                    .allCaps(false)
                    .gravity(FlowLayout.Gravity.LEFT)
                    .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                    .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                    .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                    .chipListener(new ChipListener() {
                        @Override
                        public void chipSelected(int index) {
                            // The chip index is used directly as the plist index, which relies on
                            // the lists being aligned.
                            et.setTag(plist.get(index).getId());
                            et.setText(plist.get(index).getType());
                        }

                        @Override
                        public void chipDeselected(int index) {
                            // Clearing the text makes the submit check fail until another chip is
                            // chosen.
                            et.setTag("");
                            et.setText("");

                        }
                    })
                    .build();

        }
    }


}
