package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.OutofStockItemDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.RejectionPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {

    Context context;
    Button btncancel;
    Button btnkitchenprint;

    LinearLayout llcustprint, llkitchenprint, llkitchenalert;

    Order_DetailsPojo order;
    PrintFormat pf;
    DateTimeFormat dateTimeFormat;

    JSONObject jsonObj = new JSONObject();
    Dialog cancelDialog, cutterDialog;
    ChipCloud chipCloud;

    /**
     * Builds and shows the cancel dialog for the current order. For zomato orders
     * rejectionReasons[0] must hold the reason list, because both the spinner entries and the
     * rejection id come from it.
     */
    private void cancelOpenDialog(List<RejectionPojo>... rejectionReasons) {
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        cancelDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout llinv = cancelDialog.findViewById(R.id.ll_inv);
        LinearLayout llrefund = cancelDialog.findViewById(R.id.ll_refund);
        Spinner spnReason = cancelDialog.findViewById(R.id.spnreason);
        EditText etreason = cancelDialog.findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));
        TextView btnSubmit = cancelDialog.findViewById(R.id.btnsubmit);
        TextView tvrefund = cancelDialog.findViewById(R.id.tvrefund_amt);
        RadioButton rbyes = cancelDialog.findViewById(R.id.rbyes);
        rbyes.setTypeface(AppConst.font_regular(context));
        RadioButton rbno = cancelDialog.findViewById(R.id.rbno);
        rbno.setTypeface(AppConst.font_regular(context));
        rbno.setChecked(true);
        ImageView close = cancelDialog.findViewById(R.id.ivclose);

        chipCloud = (ChipCloud) cancelDialog.findViewById(R.id.cc_pt);
        // An empty tag means no payment type is chosen yet. Submit checks this tag's length for
        // paid non-zomato orders.
        chipCloud.setTag("");

        TextInputLayout tilreason = cancelDialog.findViewById(R.id.tilreason);
        tilreason.setTypeface(AppConst.font_regular(context));
        EditText etselreason = cancelDialog.findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));
        LinearLayout lloutofstock = cancelDialog.findViewById(R.id.lloutofstock);
        TextView tvitems = cancelDialog.findViewById(R.id.tvitems);

        // && binds tighter than ||, so a part payment flag of "yes" shows the refund section for
        // any order type, zomato included.
        if (!order.getOrder_type().equalsIgnoreCase("zomato") &&
                (order.getPayment_status() != null && order.getPayment_status().equals("paid"))
                || order.getPart_payment_flag().equals("yes")) {
            btncancel.setTag("1");
            getPaymentMode();
            llrefund.setVisibility(View.VISIBLE);
        } else
            llrefund.setVisibility(View.GONE);
        llinv.setVisibility(View.GONE);

        try {
            if (order.getPart_payment_flag().equals("yes")) {
                // refund excludes the part amount still due
                Double refunamt = Double.parseDouble(order.getGrand_total()) - Double.parseDouble(jsonObj.getString("part_amt_due"));
                tvrefund.setText(AppConst.currency + pf.setFormat(String.valueOf(refunamt)));
                tvrefund.setTag(String.valueOf(refunamt));
            } else {
                tvrefund.setText(AppConst.currency + pf.setFormat(order.getGrand_total()));
                tvrefund.setTag(order.getGrand_total());
            }

            // A zero refund hides the section, so the submit sends a null refund amount instead of
            // "0".
            if (Double.parseDouble(tvrefund.getTag().toString()) == 0.0)
                llrefund.setVisibility(View.GONE);

        } catch (JSONException e) {
        }

        ArrayAdapter reasonAdapter;
        if (order.getOrder_type().equalsIgnoreCase("zomato")) {
            List<String> greList = new ArrayList<>();
            // Spinner positions follow this list's order, so the position can index
            // rejectionReasons[0] again on submit.
            for (RejectionPojo rejectionPojo : rejectionReasons[0]) {
                greList.add(rejectionPojo.getMessage());
            }

            reasonAdapter = new ArrayAdapter(context, R.layout.business_type_row, R.id.txt, greList);
        } else if (order.getOrder_type().equals("werafood")) {
            reasonAdapter = new ArrayAdapter(context, R.layout.business_type_row, R.id.txt, getResources().getStringArray(R.array.wf_reason_list));
        } else
            reasonAdapter = new ArrayAdapter(context, R.layout.business_type_row, R.id.txt, getResources().getStringArray(R.array.reason_list));

        spnReason.setAdapter(reasonAdapter);
        spnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                etselreason.setText(spnReason.getSelectedItem().toString());

                if (!order.getOrder_type().equalsIgnoreCase("zomato")) {
                    // The last reason in the list is the free-text choice and reveals the reason
                    // field.
                    if (position == reasonAdapter.getCount() - 1)
                        etreason.setVisibility(View.VISIBLE);
                    else
                        etreason.setVisibility(View.GONE);
                } else {
                    etreason.setVisibility(View.GONE);

                    // This is a case-insensitive exact match on the reason text, so the
                    // out-of-stock picker appears only for that exact wording.
                    if (etselreason.getText().toString().equalsIgnoreCase("Items out of stock"))
                        lloutofstock.setVisibility(View.VISIBLE);
                    else
                        lloutofstock.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        lloutofstock.setOnClickListener(v -> {

            OutofStockItemDialog mfilter = new OutofStockItemDialog(context, getActivity(),
                    order.getOrder_details(), tvitems.getTag() != null ? tvitems.getTag().toString() : null);
            mfilter.setOnDismissListener(dialog -> {
                // A null itemName means no item was chosen, so the earlier choice and tags are
                // left as they are.
                if (mfilter.itemName != null) {
                    tvitems.setText(mfilter.itemName);
                    tvitems.setTag(mfilter.itemId);
                    lloutofstock.setTag(mfilter.dishId);
                }
            });
            mfilter.show();
        });

        etselreason.setOnClickListener(v -> spnReason.performClick());

        btnSubmit.setOnClickListener(v -> {
            // Checks run in this order and only the first failing one is reported.
            if (etreason.getVisibility() == View.VISIBLE && spnReason.getSelectedItemPosition() == reasonAdapter.getCount() - 1 && etreason.getText().toString().trim().length() == 0)
                etreason.setError(getString(R.string.empty_reason));
            else if (!order.getOrder_type().equalsIgnoreCase("zomato") && (order.getPayment_status() != null && order.getPayment_status().equals("paid")) && chipCloud.getTag().toString().length() == 0)
                Toast.makeText(context, getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            else if (order.getOrder_type().equalsIgnoreCase("zomato") && etselreason.getText().toString().equalsIgnoreCase("Items out of stock") && tvitems.getTag() == null)
                Toast.makeText(context, "Please select out of stock item", Toast.LENGTH_SHORT).show();
            else {
                String cancelreason;
                String rejId;
                // Werafood always sends the spinner text, even for the last reason, because its
                // reason is also sent by position.
                if (etreason.getVisibility() == View.VISIBLE && !order.getOrder_type().equals("werafood") && spnReason.getSelectedItemPosition() == reasonAdapter.getCount() - 1) {
                    cancelreason = etreason.getText().toString();
                    rejId = null;
                } else {
                    cancelreason = String.valueOf(spnReason.getSelectedItem());
                    if (order.getOrder_type().equalsIgnoreCase("zomato")) {
                        // Only zomato cancels carry a rejection id.
                        rejId = rejectionReasons[0].get(spnReason.getSelectedItemPosition()).getId();
                    } else
                        rejId = null;
                }

                // A payment type is sent only for paid non-zomato orders.
                String pt = !order.getOrder_type().equalsIgnoreCase("zomato") && (order.getPayment_status() != null && order.getPayment_status().equals("paid")) ? chipCloud.getTag().toString() : null;
                String refAmt = llrefund.getVisibility() == View.VISIBLE ? tvrefund.getTag().toString() : null;
                // Inventory choice is sent only when the track-inventory setting is the string
                // "true". The value is the checked radio button's tag.
                String trackInv = (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) ? rbyes.isChecked() ? rbyes.getTag().toString() : rbno.isChecked() ? rbno.getTag().toString() : null : null;
                if (order.getOrder_type().equals("werafood")) {
                    // This is a 1-based position, e.g. the third reason gives "3". Text not in the
                    // adapter gives -1 + 1 = "0".
                    String position = String.valueOf(reasonAdapter.getPosition(cancelreason) + 1);
                    // Every order type submits status "4" from this dialog. Only the extra fields
                    // differ.
                    changeStatus("4", null, null, null, null, null, null,
                            null, null, null, null, trackInv, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            refAmt, pt, null, position, null, null, null, null);
                } else if (order.getOrder_type().equals("customer_app")) {

                    changeStatus("4", null, null, null, null, null, null,
                            null, null, null, null, trackInv, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            refAmt, pt, null, null, null, null, null, null);
                } else if (order.getOrder_type().equals("zomato")) {
                    // The zomato cancel carries no inventory, refund or payment type. The
                    // out-of-stock dish id is sent only once an item is picked.
                    changeStatus("4", null, null, null, null, null, null,
                            null, null, null, null, null, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            null, null, null, null, null, null, rejId, tvitems.getTag() == null ? null : lloutofstock.getTag().toString());
                } else
                    updateStatus("4", null, null, null, null, null,
                            null, null, null, null, trackInv, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            refAmt, pt);

            }
        });

        close.setOnClickListener(v -> cancelDialog.dismiss());
        cancelDialog.show();
    }

    /**
     * Shows the full-screen print dialog with the kitchen sections hidden until the user confirms.
     */
    private void OpenPrintDialog() {

        cutterDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // requestWindowFeature must run before setContentView, or the platform throws.
        cutterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cutterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        cutterDialog.setContentView(R.layout.dialog_printer_cutter);

        Button btnYes = cutterDialog.findViewById(R.id.btnyes);
        btnYes.setTypeface(AppConst.font_medium(context));

        Button btnNo = cutterDialog.findViewById(R.id.btnno);
        btnNo.setTypeface(AppConst.font_medium(context));

        llcustprint = cutterDialog.findViewById(R.id.llbill);
        llkitchenprint = cutterDialog.findViewById(R.id.llkitchen);

        llkitchenprint.setVisibility(View.GONE);

        llkitchenalert = cutterDialog.findViewById(R.id.llkitchenalert);
        llkitchenalert.setVisibility(View.GONE);

        btnYes.setOnClickListener(v -> {
            llkitchenalert.setVisibility(View.GONE);
            llkitchenprint.setVisibility(View.VISIBLE);
            // This reuses the kitchen print button's own click handler.
            btnkitchenprint.performClick();
        });

        btnNo.setOnClickListener(v -> cutterDialog.dismiss());
        cutterDialog.show();
    }

}
