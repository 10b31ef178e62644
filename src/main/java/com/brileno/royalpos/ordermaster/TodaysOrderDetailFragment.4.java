package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.universalprinter.KitchenGlobals;

// Kitchen and bill printing dialog, and the cancel-order dialog and its flow.
public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {

    String orderid = null, inventory_consume = null;
    public static Order_DetailsPojo order;
    PrintFormat pf;
    Context context;
    ArrayAdapter<String> cda;
    Dialog cutterDialog, cancelDialog;

    LinearLayout llkitchenprint, llkitchenalert, llcustprint;
    DimenHelper dimenHelper = new DimenHelper();
    BottomSheetDialog dialog = null;
    Button  btnrefund;
    ChipCloud cc_pt;
    EditText et;


    private void kitchenPrint() {

        // Kitchen printing happens only for types "1" and "3"; any other type prints nothing.
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && !AppConst.kplist.isEmpty()) {
                int i = 0, time = 0;
                // printers are staggered so each one gets time to finish its job
                for (final KitchenPrinterPojo kp : AppConst.kplist) {
                    if (kp.getDeviceType() != null && !kp.getDeviceType().trim().isEmpty() && !kp.getDeviceType().equals("0")) {
                        Handler handler = new Handler();
                        // The device type must be a numeric string, because parseInt throws on
                        // anything else. Each posted job captures its own kp.
                        handler.postDelayed(() -> kitchenreciept(kp.getCategoryid(), kp.getId(), Integer.parseInt(kp.getDeviceType()), kp.isAdv(), kp.getPaper_width()), time);
                    }
                    // The delay grows by this printer's totlist entry in seconds even when the
                    // printer was skipped, so totlist needs at least as many entries as kplist.
                    // For entries [2, 3], the first printer starts at 0 ms and the second at 2000
                    // ms.
                    time += AppConst.totlist.get(i) * 1000;
                    i++;
                }
            } else
                kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context));

        }

    }

    private void OpenPrintDialog() {

        // The cutter dialog covers the full screen with no title.
        cutterDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        cutterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cutterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cutterDialog.setContentView(R.layout.dialog_printer_cutter);
        Button btn_yes, btn_no;

        btn_yes = cutterDialog.findViewById(R.id.btnyes);
        btn_yes.setTypeface(AppConst.font_medium(context));
        btn_no = cutterDialog.findViewById(R.id.btnno);
        btn_no.setTypeface(AppConst.font_medium(context));
        llcustprint = cutterDialog.findViewById(R.id.llbill);
        llkitchenprint = cutterDialog.findViewById(R.id.llkitchen);
        llkitchenprint.setVisibility(View.GONE);

        llkitchenalert = cutterDialog.findViewById(R.id.llkitchenalert);
        llkitchenalert.setVisibility(View.GONE);
        // Yes keeps the dialog open, hides the alert and shows the kitchen section while the jobs
        // run.
        btn_yes.setOnClickListener(view1 -> {
            llkitchenalert.setVisibility(View.GONE);
            llkitchenprint.setVisibility(View.VISIBLE);
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && !AppConst.kplist.isEmpty()) {
                    int i = 0, time = 0;
                    for (final KitchenPrinterPojo kp : AppConst.kplist) {
                        if (kp.getDeviceType() != null && !kp.getDeviceType().trim().isEmpty() && !kp.getDeviceType().equals("0")) {
                            Handler handler = new Handler();
                            // The same staggering is used here as in kitchenPrint: each job's
                            // delay is the sum of the totlist seconds of all earlier printers.
                            handler.postDelayed(() -> kitchenreciept(kp.getCategoryid(), kp.getId(), Integer.parseInt(kp.getDeviceType()), kp.isAdv(), kp.getPaper_width()), time);
                        }
                        time += AppConst.totlist.get(i) * 1000;
                        i++;
                    }
                } else if (M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) {
                    kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context));
                }
            }
        });

        btn_no.setOnClickListener(view1 -> cutterDialog.dismiss());
        cutterDialog.show();

    }

    private void cancelDialog() {
        // The tag stays "0" while the cancel dialog is open. The dismiss listener sets it back to
        // "1" whether the dialog closes by the close icon or any other way.
        btnrefund.setTag("0");
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        cancelDialog.getWindow().setLayout(dimenHelper.getWidth(getActivity(), context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout llInventory = cancelDialog.findViewById(R.id.ll_inv);

        ((TextView) cancelDialog.findViewById(R.id.tvheading)).setText(context.getString(R.string.cancel_order));
        Spinner spnreason = cancelDialog.findViewById(R.id.spnreason);
        EditText etreason = cancelDialog.findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));

        TextView btnsubmit = cancelDialog.findViewById(R.id.btnsubmit);

        ((TextView) cancelDialog.findViewById(R.id.tvrefund_amt)).setText(pf.setFormat(order.getGrand_total()));

        RadioButton rbYes = cancelDialog.findViewById(R.id.rbyes);
        rbYes.setTypeface(AppConst.font_regular(context));
        RadioButton rbNo = cancelDialog.findViewById(R.id.rbno);
        rbNo.setTypeface(AppConst.font_regular(context));
        ImageView ivclose = cancelDialog.findViewById(R.id.ivclose);
        cc_pt = cancelDialog.findViewById(R.id.cc_pt);
        et = cancelDialog.findViewById(R.id.etpt);
        TextInputLayout tilreason = cancelDialog.findViewById(R.id.tilreason);
        tilreason.setTypeface(AppConst.font_regular(context));
        EditText etselreason = cancelDialog.findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));
        getPaymentMode();
        // The inventory choice is shown only when tracking is the string "true".
        if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true"))
            llInventory.setVisibility(View.VISIBLE);
        else {
            // This is cleared when inventory is not tracked, so no earlier choice is sent with the
            // cancel.
            inventory_consume = null;
            llInventory.setVisibility(View.GONE);
        }

        if (order.getOrder_type() != null && order.getOrder_type().equalsIgnoreCase("appointment"))
            cda = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt, getResources().getStringArray(R.array.appointment_reason_list));
        else
            cda = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt, getResources().getStringArray(R.array.reason_list));
        spnreason.setAdapter(cda);
        spnreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The read-only field mirrors the spinner's choice, and tapping it opens the
                // spinner.
                etselreason.setText(spnreason.getSelectedItem().toString());
                // the last entry lets the user type a custom reason
                if (i == cda.getCount() - 1) etreason.setVisibility(View.VISIBLE);
                else etreason.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etselreason.setOnClickListener(view -> spnreason.performClick());

        btnsubmit.setOnClickListener(view -> {

            // The custom reason is required only when the last spinner entry is chosen. The typed
            // text is sent untrimmed.
            if (spnreason.getSelectedItemPosition() == cda.getCount() - 1 && etreason.getText().toString().trim().isEmpty())
                etreason.setError(getString(R.string.empty_reason));
            else if (et.getText().toString().trim().isEmpty())
                Toast.makeText(context, getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            else {
                String reason;

                if (spnreason.getSelectedItemPosition() == cda.getCount() - 1)
                    reason = etreason.getText().toString();
                else
                    reason = String.valueOf(spnreason.getSelectedItem());
                // If neither radio button is checked, inventory_consume keeps whatever value it
                // already held.
                if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                    if (rbYes.isChecked()) inventory_consume = rbYes.getTag().toString();
                    else if (rbNo.isChecked())
                        inventory_consume = rbNo.getTag().toString();
                }
                // The refund payment type is read from the tag of et, not from its text. Only the
                // text is checked for emptiness above.
                cancelOrder(et.getTag().toString(), reason);
            }

        });
        ivclose.setOnClickListener(view -> cancelDialog.dismiss());
        cancelDialog.setOnDismissListener(dialogInterface -> btnrefund.setTag("1"));
        cancelDialog.show();
    }

    private void cancelOrder(String refundid, String reason) {
        String cancelStatus = M.retriveVal(M.pin_status_cancelOrder, context);
        // A PIN is asked only when the status is exactly "enable"; null or any other value cancels
        // at once.
        if (cancelStatus != null && cancelStatus.equals("enable")) {
            String cancelPin = M.retriveVal(M.pin_cancelOrder, context);
            PinLoginDialog dialog = new PinLoginDialog(context);
            dialog.setResultPin(cancelPin);
            // The refund runs only from the PIN dialog's success callback, so a wrong or abandoned
            // PIN leaves the order untouched.
            dialog.setResult(() -> refundOrder(orderid, refundid, reason));
            dialog.show();
        } else {
            refundOrder(orderid, refundid, reason);
        }
    }
}
