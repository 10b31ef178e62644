package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {
    PrintFormat pf;
    TextView txtreturnamt;
    Context context;
    ConnectionDetector connectionDetector;
    String orderid = null, payment_mode_text = "";
    Order_DetailsPojo order;
    Dialog paydialog;
    Button btncancel;
    JSONObject roundingJson;
    DateTimeFormat dateTimeFormat;

    void payClick(String txnId) {
        // The dialog is closed before the request is built, so a failed status update does not
        // reopen it.
        paydialog.dismiss();


        boolean is_part_payment = false;
        String part_payment_json = null, paid_at = null;
        // && binds tighter than ||, so this is part payment when a customer_app order already has
        // a part payment amount, or when any order has the part payment flag "yes".
        if (order.getOrder_type().equals("customer_app") && order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0 ||
                order.getPart_payment_flag() != null && order.getPart_payment_flag().equals("yes"))
            is_part_payment = true;
        if (is_part_payment) {
            try {

                // Appends this payment to the existing part payment array. The stored amount
                // string must be valid JSON array text, or parsing throws and no entry is added.
                JSONArray part_pay_amt_array = new JSONArray(order.getPart_payment_amt());
                JSONObject json = new JSONObject();
                paid_at = dateTimeFormat.ymdhms.format(new Date());
                json.put("payment_mode_text", payment_mode_text);
                json.put("payment_mode", payment_mode);
                // The amount is the tvpay tag, which holds part_amt_due when the part payment flag
                // is "yes" and the grand total otherwise.
                json.put("amount", tvpay.getTag().toString());
                json.put("paid_at", paid_at);
                if (txnId != null && txnId.trim().length() > 0)
                    json.put("txn_id", txnId);
                part_pay_amt_array.put(json);
                order.setPart_payment_amt(part_pay_amt_array + "");
                jsonObj.put("part_payment_amt", order.getPart_payment_amt());
                part_payment_json = part_pay_amt_array.toString();
                // Once the transaction id is kept inside the part payment entry, it is cleared and
                // the mode reset to the order's own mode, so the top-level fields don't repeat
                // this payment.
                txnId = "";
                payment_mode = order.getPay_mode();
            } catch (JSONException e) {
                // On a parse failure part_payment_json stays null, and paid_at is cleared so no
                // payment time is sent without its entry.
                paid_at = null;
            }

        }
        if (order.getOrder_type().equals("customer_app")) {
            // For customer_app part payments the whole array text is sent in place of the mode.
            String payMode = payment_mode;
            if (is_part_payment)
                payMode = part_payment_json;
            if (roundingJson != null)
                changeStatus("3", null, null, null, order.getGrand_total(), cash, return_cash, roundingJson + "", payMode, "paid", txnId, null, null, null, null, null, null, null, null, null, null, null);
            else
                changeStatus("3", null, null, null, order.getGrand_total(), cash, return_cash, null, payMode, "paid", txnId, null, null, null, null, null, null, null, null, null, null, null);
        } else {
            if (roundingJson != null)
                updateStatus("3", payment_mode, cash, return_cash, null, roundingJson + "", pf.setFormat(tvgrand.getTag().toString()), part_payment_json, paid_at, txnId, null, null, null, null, null);
            else
                updateStatus("3", payment_mode, cash, return_cash, null, null, pf.setFormat(tvgrand.getTag().toString()), part_payment_json, paid_at, txnId, null, null, null, null, null);
        }
    }

    void updateItemStatus(String status) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).updateOrderItems(M.getRestID(context), M.getRestUniqueID(context), orderid, status).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    // Hides the loading dialog only if it is still showing, so a dialog closed
                    // elsewhere is left alone.
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        // Only a success value of 1 confirms the update; other results and
                        // failures show nothing.
                        if (pojo != null && pojo.getSuccess() == 1) {
                            Toast.makeText(context, "Successfully sent", Toast.LENGTH_SHORT).show();
                        }

                    }

                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });

        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    TextView tvgrand, tvpay, tvamt, dtvamt, dtvgrand, tvrounding;
    ChipCloud chip_cloud_preset, chipCloud;
    EditText editText;
    LinearLayout llamount, llcal, llrounding;

    String payment_mode;

    private void paymentMode() {
        paydialog = new Dialog(context);
        paydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paydialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        paydialog.setContentView(R.layout.dialog_deliver_payment_mode);
        paydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvamt = paydialog.findViewById(R.id.tvdamt);
        // Each amount view shows formatted text and keeps the raw number string in its tag; later
        // arithmetic reads the tags.
        tvamt.setText(": " + AppConst.currency + pf.setFormat(dtvamt.getTag().toString()));
        tvamt.setTag(dtvamt.getTag().toString());
        tvgrand = paydialog.findViewById(R.id.tvgrand);

        tvgrand.setText(" " + AppConst.currency + pf.setFormat(dtvgrand.getTag().toString()));
        tvgrand.setTag(dtvgrand.getTag().toString());
        tvpay = paydialog.findViewById(R.id.tvpay);

        // Pay amount starts at the grand total and is replaced below by the due part amount for
        // part payments.
        tvpay.setText(" " + AppConst.currency + pf.setFormat(dtvgrand.getTag().toString()));
        tvpay.setTag(dtvgrand.getTag().toString());
        tvrounding = paydialog.findViewById(R.id.tvrounding);
        // Rounding starts at zero, so the original total sent equals the pay amount unless this
        // tag is changed.
        tvrounding.setTag("0");
        Button seven = paydialog.findViewById(R.id.buttonSeven);
        Button eight = paydialog.findViewById(R.id.buttonEight);
        Button nine = paydialog.findViewById(R.id.buttonNine);
        Button four = paydialog.findViewById(R.id.buttonFour);
        Button five = paydialog.findViewById(R.id.buttonFive);
        Button six = paydialog.findViewById(R.id.buttonSix);
        Button one = paydialog.findViewById(R.id.buttonOne);
        Button two = paydialog.findViewById(R.id.buttonTwo);
        Button three = paydialog.findViewById(R.id.buttonThree);
        Button clear = paydialog.findViewById(R.id.buttonClear);
        Button zero = paydialog.findViewById(R.id.buttonZero);
        Button equal = paydialog.findViewById(R.id.buttonEqual);
        editText = paydialog.findViewById(R.id.editText);
        editText.setTypeface(AppConst.font_regular(context));
        llrounding = paydialog.findViewById(R.id.llrounding);
        llrounding.setVisibility(View.INVISIBLE);
        llcal = paydialog.findViewById(R.id.llcal);
        llcal.setVisibility(View.GONE);
        llamount = paydialog.findViewById(R.id.llamount);

        LinearLayout llpmode = paydialog.findViewById(R.id.llpmode);
        txtreturnamt = paydialog.findViewById(R.id.txtreturnamt);
        txtreturnamt.setText(AppConst.currency+" 0.0");
        Button done = paydialog.findViewById(R.id.btndone);
        done.setTypeface(AppConst.font_regular(context));
        Button del = paydialog.findViewById(R.id.btnclose);

        done.setTypeface(AppConst.font_regular(context));
        chip_cloud_preset = paydialog.findViewById(R.id.chip_cloud_mode);
        chipCloud = paydialog.findViewById(R.id.chip_cloud);

        // Throws if the part payment flag is null.
        if (order.getPart_payment_flag().equals("yes")) {
            try {
                // If part_amt_due is missing, tvpay keeps the grand total.
                tvpay.setText(AppConst.currency + pf.setFormat(jsonObj.getString("part_amt_due")));
                tvpay.setTag(pf.setFormat(jsonObj.getString("part_amt_due")));
            } catch (JSONException e) {
            }
        }
        btncancel.setTag("0");
        // Loads the payment chips before the keypad listeners are set, so the dialog shows modes
        // as soon as it opens.
        getPaymentMode();
        paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The keypad only appends digits; clear removes one character.
        zero.setOnClickListener(view -> editText.setText(editText.getText() + "0"));

        one.setOnClickListener(view -> editText.setText(editText.getText() + "1"));

        two.setOnClickListener(view -> editText.setText(editText.getText() + "2"));

        three.setOnClickListener(view -> editText.setText(editText.getText() + "3"));

        four.setOnClickListener(view -> editText.setText(editText.getText() + "4"));

        five.setOnClickListener(view -> editText.setText(editText.getText() + "5"));

        six.setOnClickListener(view -> editText.setText(editText.getText() + "6"));

        seven.setOnClickListener(view -> editText.setText(editText.getText() + "7"));

        eight.setOnClickListener(view -> editText.setText(editText.getText() + "8"));

        nine.setOnClickListener(view -> editText.setText(editText.getText() + "9"));

        equal.setOnClickListener(view -> {


        });

        clear.setOnClickListener(view -> {

            if (editText.getText().length() > 0) {
                CharSequence name = editText.getText();
                editText.setText(name.subSequence(0, name.length() - 1));

            } else {
                editText.setText("");
            }


        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Change is measured against the full grand total tag. Example: grand total 432.50
                // and 500 entered gives 67.50; 400 entered gives -32.50 in red.
                Double grandtotal = Double.parseDouble(tvgrand.getTag().toString());

                // A lone "." is skipped because it cannot be parsed as a number.
                if (editText.getText().toString().length() > 0 && !editText.getText().toString().equals(".")) {
                    Double payamt = Double.valueOf(editText.getText().toString());
                    retamount = payamt - grandtotal;
                    txtreturnamt.setText(AppConst.currency + pf.setFormat(String.valueOf(retamount)));
                    if (retamount < 0) {
                        txtreturnamt.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        txtreturnamt.setTextColor(getResources().getColor(R.color.black));
                    }
                } else {
                    txtreturnamt.setText(AppConst.currency + pf.setFormat("0.00"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        done.setOnClickListener(view -> {

            // Reset on every tap so values from an earlier attempt are not sent with a different
            // mode.
            cash = "";
            return_cash = "";
            roundingJson = null;
            // Without a chosen mode the dialog stays open and nothing is sent.
            if (payment_mode.isEmpty())
                Toast.makeText(context, context.getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            else {
                // Cash fields and rounding apply only to the cash mode; other modes send empty
                // cash values and no rounding.
                if (payment_mode_text.equalsIgnoreCase("cash")) {
                    cash = editText.getText().toString();
                    return_cash = String.valueOf(retamount);
                    // With nothing entered, both cash and change go out blank instead of a stale
                    // change amount.
                    if (cash.trim().length() <= 0) {
                        cash = "";
                        return_cash = "";
                    }
                    if (M.getRoundFormat(context)) {
                        try {
                            roundingJson = new JSONObject();
                            // Original total is the pay amount minus the rounding. Example: pay
                            // 100.00 with rounding 0.25 gives 99.75.
                            Double orginal_price = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                            roundingJson.put("rounding_id", RoundHelper.rounding_id);
                            roundingJson.put("cash_rounding", pf.setFormat(tvrounding.getTag() + ""));
                            roundingJson.put("interval_val", RoundHelper.interval_val);
                            roundingJson.put("original_total", pf.setFormat(orginal_price + ""));
                        } catch (JSONException e) {
                        }

                    }

                }
                payClick(null);
            }


        });


        del.setOnClickListener(view -> paydialog.dismiss());
        paydialog.show();


    }

    String cash = "", return_cash = "";
    double retamount;
    /**
     * Holds part_amt_due read in the dialog and receives the updated part_payment_amt in payClick.
     */
    JSONObject jsonObj = new JSONObject();

    ArrayList<PaymentModePojo> plist = new ArrayList<>();

    /**
     * Payment modes come from the local table first; the server is asked only when that table is
     * empty.
     */
    void getPaymentMode() {
        List<PaymentModePojo> paymentModes = new DBPaymentType(context).getPaymenttype();
        if (paymentModes != null && paymentModes.size() > 0) {
            if (plist == null)
                plist = new ArrayList<>();
            // Cleared before refilling so opening the dialog again does not duplicate chips.
            plist.clear();
            plist.addAll(paymentModes);
            setchips();
            return;
        }
        // Offline with no stored modes, no chips appear and no message is shown.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).getPaymentMode(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<PaymentModePojo>>() {
                @Override
                public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<PaymentModePojo> plists = response.body();
                        // A successful response with no body leaves the current list and chips
                        // unchanged.
                        if (plists != null) {
                            if (plist == null)
                                plist = new ArrayList<>();
                            plist.clear();
                            plist.addAll(plists);
                            setchips();
                        }
                    }

                }

                @Override
                public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        }
    }
}
