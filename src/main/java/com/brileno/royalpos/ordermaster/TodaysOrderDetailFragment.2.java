package com.brileno.royalpos.ordermaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.UpdateOrderActivity;
import com.brileno.royalpos.dialog.ImageDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.UpdateCustDialog;
import com.brileno.royalpos.dialog.placeorder.SendEmailDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.InventoryHelper;
import com.brileno.royalpos.helper.InvoiceGenerator;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.universalprinter.Globals;

import de.greenrobot.event.EventBus;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and with UpdateOrderActivity.
     */
    public static Order_DetailsPojo order;
    String orderid = null;
    private ArrayList<OrderDetailPojo> iList = new ArrayList<>();
    EditText et;
    Button btninvoice, btnp, btnkp, btnrefund, btnupdate,
            btneditorder, btnreorder, btnsend, btnsms, btnwhatsapp, btnpaytmstatus,
            btnmore, btnprint, btnkitchenprint, btnpartial,
            btneditcust, btnchange, btnsharebill;
    TextView tvname, tvphone, dtvgrand, tvviewimg;
    Context context;
    SendEmailDialog sendEmailDialog;
    boolean isChangePT = false, isCancel = false;
    Dialog changePTDialog, cancelDialog;
    String order_timestamp;
    @Override
    public void onClick(View v) {
        if (v == btnpartial) {
            if (order != null) {
                // A null flag, or any value other than "yes", ignores the click.
                if (order.getPart_payment_flag() != null && order.getPart_payment_flag().equals("yes")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    builder.setTitle(R.string.txt_are_sure).setMessage(context.getString(R.string.alert_complete_payment))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                getPaymentMode();
                            }).create().show();
                }
            }
        } else if (v == btnchange) {
            // The PIN prompt appears only when the setting is "enable"; any other value opens the
            // dialog directly.
            String status = M.retriveVal(M.pin_status_change_paymode, context);
            if (status != null && status.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(context);
                dialog.setResultPin(M.retriveVal(M.pin_change_paymode, context));
                dialog.setResult(() -> {
                    openChangePT();
                });
                dialog.show();
            } else openChangePT();
        }
        else if (v == btnsharebill)
            new OtherPrintReceipt(context, jsonObj).share();
        else if (v == btnsms) {
            // A blank number falls back to sendwhatsapp with true, the same call the WhatsApp
            // button makes with false.
            if (!customernum.isEmpty()) {
                new OtherPrintReceipt(context, jsonObj).sendSMS(order);
            } else {
                sendwhatsapp(true);
            }
        } else if (v == btnwhatsapp) {

            // WhatsApp sharing only runs when a country code is stored; otherwise the click does
            // nothing.
            if (M.getcountrycode(context) != null && !M.getcountrycode(context).isEmpty()) {
                if (!customernum.isEmpty()) {
                    // This overwrites customernum with the country code prepended to the order's
                    // phone number.
                    customernum = M.getcountrycode(context) + order.getCust_phone();
                    OtherPrintReceipt sendReceipt = new OtherPrintReceipt(context, jsonObj);
                    // Appointment orders send a separate message built from status, name and start
                    // time.
                    if (order.getOrder_type() != null && order.getOrder_type().equals("appointment")) {
                        sendReceipt.shareonwhatsappAppointment(customernum, order.getStatus(), order.getCust_name(), order.getAppointment_start_time());
                    } else sendReceipt.shareonwhatsapp(customernum);
                } else {
                    sendwhatsapp(false);
                }
            }
        } else if (v == btnpaytmstatus) {

            String mPackageName = AppConst.paytm_payapp;

            String deeplinkPackage = ".status.CALL_BACK_RESULT";
            String action = mPackageName + deeplinkPackage;
            if (TextUtils.isEmpty(orderid)) {
                Toast.makeText(context, "Please enter valid order Id", Toast.LENGTH_SHORT).show();
            }
            String amount = "";
            if (dtvgrand != null && dtvgrand.getTag() != null) {
                amount = dtvgrand.getTag().toString();
            } else amount = dtvgrand.getTag().toString();
            // amount in paise
            double d = Double.parseDouble(amount) * 100;

            DecimalFormat formatter = new DecimalFormat("#");

            amount = formatter.format(d);

            // Fewer than three digits means an amount under 1.00; "0.99" becomes "99".
            if (TextUtils.isEmpty(amount) || amount.length() < 3) {
                Toast.makeText(context, "Please enter valid amount", Toast.LENGTH_SHORT).show();

            }

            String paytm_callback_url = "paytmedc://txnStatusV2?callbackAction=" + action + "&stackClear=true&callbackPkg=com.brileno.royalpos&callbackDl=royalpos://txnStatus";
            // The status lookup is keyed by order_timestamp, not by orderid.
            String deeplink = paytm_callback_url + "&orderId=" + order_timestamp;
            // This is null when the payment app is not installed, and then nothing is launched.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(mPackageName);
            if (intent != null) {
                intent.putExtra("deeplink", deeplink);
                context.startActivity(intent);
            }
        } else if (v == btnsend) {

            sendEmailDialog = new SendEmailDialog(context, getActivity(), order.getCust_email(), null, orderid);
            sendEmailDialog.show();
        } else if (v == btnprint || v == btnp) {
            // Nothing prints unless a cash printer is enabled and deviceType is non-zero.
            if (M.isCashPrinter(context) && Globals.deviceType != 0) {
                // Types "2" and "4" reprint through OtherPrintReceipt, with the JSON marked as a
                // duplicate.
                if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                    try {
                        jsonObj.put("isDuplicate", true);
                    } catch (JSONException e) {
                    }
                    new OtherPrintReceipt(context, jsonObj).createOtherReceiptData();
                } else {
                    if (!M.isAutoCutter(context)
                            && M.isSamePrinter(context))
                        OpenPrintDialog();
                    createReceiptData();
                }

            }
        } else if (v == btnkitchenprint || v == btnkp) {
            // Both flags are cleared so a value left by an earlier update or cancel does not carry
            // into a manual kitchen print.
            isCancel = false;
            isUpdate = false;
            kitchenPrint();
        } else if (v == btnrefund) {
            // With previous-date cancelling set to "disable", only orders whose yyyyMMdd date
            // matches today may be cancelled; null or any other value allows every date.
            if (M.retriveVal(M.cancel_previous_date_orders_status, context) != null &&
                    M.retriveVal(M.cancel_previous_date_orders_status, context).equals("disable")) {
                Date orderDate = dateTimeFormat.convertStringToDate(order.getOrder_time(), dateTimeFormat.ymdhms);
                if (dateTimeFormat.yyyyMMdd.format(orderDate).equals(dateTimeFormat.yyyyMMdd.format(new Date()))) {
                    checkCancelStatus();
                } else
                    Toast.makeText(context, R.string.cancel_order_restriction_msg, Toast.LENGTH_SHORT).show();
            } else checkCancelStatus();

        } else if (v == btninvoice) {
            if (order.getInvoice_url() != null && !order.getInvoice_url().isEmpty()) {
                new InvoiceGenerator(context).sharePDF(order.getInvoice_url());
            } else new InvoiceGenerator(context).getInvoiceById(orderid, null);

        } else if (v == btnupdate) {
            // An update is refused after a part payment or a split. Only an exact "0" counts as no
            // part payment, so "0.00" also blocks.
            if (order.getPart_payment_amt() != null && !order.getPart_payment_amt().trim().isEmpty()
                    && !order.getPart_payment_amt().equals("0"))
                Toast.makeText(context, getString(R.string.update_order_alert_msg), Toast.LENGTH_SHORT).show();
            else if (order.getIs_split() != null && order.getIs_split().equals("yes"))
                Toast.makeText(context, getString(R.string.update_order_alert_msg), Toast.LENGTH_SHORT).show();
            else {
                // The order and item list are handed to UpdateOrderActivity by reference, so its
                // edits act on these same objects.
                order.setOrder_id(orderid);
                UpdateOrderActivity.order = order;
                UpdateOrderActivity.iList = iList;
                Intent intent = new Intent(context, UpdateOrderActivity.class);
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // isUpdate is set before getData() reloads the order.
                        isUpdate = true;
                        getData();
                        // Inventory is released only when the update screen reports that the order
                        // was cancelled.
                        if (data.hasExtra("cancelled") && data.getBooleanExtra("cancelled", false)) {
                            new InventoryHelper(context).cancelOrder(jsonObj);
                        }
                    }
                });
            }
        } else if (v == btneditcust) {
            order.setOrder_id(orderid);
            UpdateCustDialog dialog = new UpdateCustDialog(context, getActivity());
            dialog.setOnDismissListener(dialog1 -> {
                // The order list is only told to refresh when the dialog reports a change.
                if (dialog.isUpdate) {
                    tvname.setText(order.getCust_name());
                    tvphone.setText(order.getCust_phone());
                    EventBus.getDefault().post("refreshOrders");
                }

            });
            dialog.show();
        } else if (v == btnreorder) {
            EventBus.getDefault().post("clearorder");
            // dialog is the bottom sheet field, so reorder() only runs when the click came from
            // that sheet. "clearorder" is posted either way.
            if (dialog != null) {
                dialog.dismiss();
                reorder();
            }

        } else if (v == btneditorder) {
            resetOrder();
        } else if (v == btnmore) {
            bottomDialog();
        } else if (v == tvviewimg) {
            ImageDialog dialog=new ImageDialog(context);
            dialog.setUrl(order.getItem_album_img_url());
            dialog.show();
        }
    }

    boolean isUpdate = false;

    JSONObject jsonObj = new JSONObject();

    private void checkCancelStatus() {
        // A PIN is needed before cancelling only when the setting is "enable".
        String status = M.retriveVal(M.pin_status_cancelOrder, context);
        if (status != null && status.equals("enable")) {
            PinLoginDialog dialog = new PinLoginDialog(context);
            dialog.setResultPin(M.retriveVal(M.pin_cancelOrder, context));
            dialog.setResult(() -> {
                cancelDialog();
            });
            dialog.show();
        } else cancelDialog();
    }

    DimenHelper dimenHelper = new DimenHelper();
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    String customernum;

    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);




    /**
     * This is set by bottomDialog(); reorder depends on it being non-null.
     */
    BottomSheetDialog dialog = null;

    /**
     * Builds the change-payment-type dialog on the change-table layout. The current mode is shown
     * read-only, and the new one is picked through getPaymentMode().
     */
    private void openChangePT() {
        changePTDialog = new Dialog(context);
        changePTDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changePTDialog.setContentView(R.layout.dialog_change_table);
        changePTDialog.getWindow().setLayout(dimenHelper.getWidth(getActivity(), context), LinearLayout.LayoutParams.WRAP_CONTENT);

        EditText etoldtbl = changePTDialog.findViewById(R.id.etoldtbl);
        etoldtbl.setTypeface(AppConst.font_regular(context));
        // The inner hint is blanked so only the TextInputLayout hint shows.
        etoldtbl.setHint("");
        TextInputLayout til = changePTDialog.findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));
        til.setHint(context.getString(R.string.hint_current_pt));

        TextInputLayout til1 = changePTDialog.findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        et = changePTDialog.findViewById(R.id.etnewtbl);
        et.setTypeface(AppConst.font_regular(context));
        til1.setHint(context.getString(R.string.hint_new_payment_type));

        Button btnchange = changePTDialog.findViewById(R.id.btnchange);
        btnchange.setTypeface(AppConst.font_regular(context));
        TextView tvtitle = changePTDialog.findViewById(R.id.tvheading);
        tvtitle.setText(context.getString(R.string.title_change_payment_type));

        etoldtbl.setText(order.getPayment_mode());
        etoldtbl.setSelection(etoldtbl.getText().length());

        ImageView ivclose = changePTDialog.findViewById(R.id.ivclose);
        ivclose.setOnClickListener(v -> {
            changePTDialog.dismiss();
        });

        et.setOnClickListener(v -> {
            getPaymentMode();
        });
        btnchange.setOnClickListener(v -> {
            til1.setError("");
            // The chosen payment type's key lives in the tag, so typed text alone is rejected.
            if (et.getTag() == null) {
                til1.setError(context.getString(R.string.empty_payment_type));
            } else {
                // getPaymentMode() is also reached from partial payment. This flag marks that the
                // change comes from this dialog.
                isChangePT = true;
                // The tag is passed as the key and the visible text as the label.
                changePT(et.getTag().toString(), et.getText().toString(), null);
            }
        });
        changePTDialog.show();
    }

}
