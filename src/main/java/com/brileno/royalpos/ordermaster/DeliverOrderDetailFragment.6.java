package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.InventoryHelper;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {
    String orderid = null, payment_mode_text = "", cash = "", return_cash = "", cashrounding = null;
    String order_no, payment_mode, wallet_bal;
    LinearLayout llpreptm, llpart;
    double part_amt = 0;
    JSONObject jsonObj = new JSONObject();
    Button btndispatch, btnready, btncancel, btndeliver, btnprint, btnkitchenprint, btnupdate, btninvoice, btnzomatorider, btndeliverytm, btnitemoutofstock, btnaccept;
    LinearLayout lltax, llcr, lldeliverytm;
    TextView tvcr;
    TextView tvstatus;
    Boolean bogoOffer;
    Boolean isOnlineOrder;
    TextView dtvgrand;
    RoundHelper roundHelper;
    Context context;
    Order_DetailsPojo order;
    PrintFormat pf;
    Dialog cancelDialog;
    ConnectionDetector connectionDetector;
    CustomerPojo walletCustomer;

    /**
     * Rows are cleared first, so calling this again does not duplicate them. A tax is skipped only
     * when its value is exactly the string "0".
     */
    void setTaxData(ArrayList<Tax> tax_list) {
        lltax.removeAllViews();
        try {
            if (tax_list != null && !tax_list.isEmpty()) {
                lltax.setVisibility(View.VISIBLE);
                JSONArray taxesArray = new JSONArray();
                for (Tax tax : tax_list) {
                    if (!tax.getTax_value().equals("0")) {
                        String tax_value = pf.setFormat(tax.getTax_value());
                        String taxname;
                        // The percent is added only when present, e.g. "VAT(5%)". A null percent
                        // shows the bare name.
                        if (tax.getTax_per()!=null){
                             taxname = tax.getTax_name()+"("+tax.getTax_per()+"%)";
                        }else {
                             taxname =tax.getTax_name();
                        }
                        setCustomRow(taxname, AppConst.currency + tax_value);
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("tax_name", tax.getTax_name());
                        jsonObject1.put("tax_per", tax.getTax_per());
                        jsonObject1.put("tax_value", tax.getTax_value());
                        taxesArray.put(jsonObject1);
                    }
                }
                jsonObj.put("taxes", taxesArray);
            }
            // Extra charges arrive as a JSON array string. Each entry needs payment_mode_name,
            // charges_per and charges_value. The raw string, not the parsed array, goes into
            // jsonObj.
            if (order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                JSONArray array = new JSONArray(order.getExtra_charges());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String name = jsonObject.getString("payment_mode_name") + "(" + jsonObject.getString("charges_per") + "%)";
                    String value = pf.setFormat(jsonObject.getString("charges_value"));
                    setCustomRow(name, AppConst.currency + value);
                }

                lltax.setVisibility(View.VISIBLE);
                jsonObj.put("extra_charges", order.getExtra_charges());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCustomRow(String text, String value) {
        View view = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll);
        TextView txt = (TextView) view.findViewById(R.id.tvtext);
        TextView tvvalue = (TextView) view.findViewById(R.id.tvvalue);
        txt.setText(text);
        tvvalue.setText(value);
        lltax.addView(layout);
    }

    /**
     * The raw string is stored in jsonObj and on the order before parsing, so it is kept even if
     * parsing fails. An empty array leaves the earlier rows and part_amt untouched.
     */
    private void setPart(String part_amount) {
        try {
            jsonObj.put("part_amount", part_amount);
            order.setPart_payment_amt(part_amount);
            JSONArray partArr = new JSONArray(part_amount);
            if (partArr.length() > 0) {
                llpart.removeAllViews();
                part_amt = 0;
                for (int i = 0; i < partArr.length(); i++) {
                    JSONObject jsonObject = partArr.getJSONObject(i);
                    // part_amt is rebuilt from zero as the sum of every "amount", e.g. 200 + 150 =
                    // 350.
                    Double amt = Double.parseDouble(jsonObject.getString("amount"));
                    part_amt = part_amt + amt;
                    View view = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.lls);
                    TextView tvamt = (TextView) view.findViewById(R.id.tvamt);
                    TextView tvmode = (TextView) view.findViewById(R.id.tvmode);
                    TextView txt = view.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.txt_amount_paid));
                    tvmode.setText(jsonObject.getString("payment_mode_text"));

                    tvamt.setText(AppConst.currency + pf.setFormat(jsonObject.getString("amount")));
                    llpart.addView(layout);
                }

                // a single part payment leaves the rest of the grand total due
                if (partArr.length() == 1) {
                    // If the grand total is 500 and the one part is 200, the amount-due row shows
                    // 300.
                    Double amt = Double.parseDouble(order.getGrand_total()) - part_amt;
                    View view = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.lls);
                    TextView tvamt = (TextView) view.findViewById(R.id.tvamt);
                    TextView txt = view.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.amount_due));
                    LinearLayout llpt = (LinearLayout) view.findViewById(R.id.llpt);
                    llpt.setVisibility(View.GONE);
                    tvamt.setText(AppConst.currency + pf.setFormat(String.valueOf(amt)));

                    jsonObj.put("part_amt_due", String.valueOf(amt));
                    llpart.addView(layout);
                } else {
                    // Putting null removes the key in org.json, so a due amount left from an
                    // earlier single-part state is dropped.
                    jsonObj.put("part_amt_due", null);
                }

            }

        } catch (JSONException e) {
        }

    }

    /**
     * Each button is reset first, so the branches below only switch on what a status allows.
     * Re-running it after a status change leaves nothing from the old status. btnkitchenprint is
     * not reset here; only status 3 and 6 change it.
     */
    void checkstatus() {
        btncancel.setVisibility(View.GONE);
        btndispatch.setVisibility(View.GONE);
        btndeliver.setVisibility(View.GONE);
        btnupdate.setVisibility(View.GONE);
        btnaccept.setVisibility(View.GONE);
        btnready.setVisibility(View.GONE);
        btndeliverytm.setVisibility(View.GONE);
        btnzomatorider.setVisibility(View.GONE);
        btnprint.setVisibility(View.VISIBLE);
        btninvoice.setVisibility(View.VISIBLE);
        btnitemoutofstock.setVisibility(View.GONE);
        llpreptm.setVisibility(View.GONE);
        lldeliverytm.setVisibility(View.GONE);

        if (order.getStatus().equals("3")) {
            btnprint.setVisibility(View.VISIBLE);
            // Kitchen print is offered only for account types "1" and "3".
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                btnkitchenprint.setVisibility(View.VISIBLE);
            }
        }
        else if (order.getStatus().equals("1")) {
            // customer_app is checked before isOnlineOrder. isOnlineOrder is unboxed for every
            // other order type in status 1 or 7, so it must be set before checkstatus runs for
            // them.
            if (order.getOrder_type().equals("customer_app")) {
                btnready.setVisibility(View.VISIBLE);
                btndeliverytm.setVisibility(View.VISIBLE);
            } else if (isOnlineOrder) {
                btnready.setVisibility(View.VISIBLE);
            } else {
                btncancel.setVisibility(View.VISIBLE);
                btndispatch.setVisibility(View.VISIBLE);
                if (order.getPayment_status().equals("unpaid")){
                btnupdate.setVisibility(View.VISIBLE);}
            }
        } else if (order.getStatus().equals("5")) {
            if (!order.getOrder_type().equals("customer_app")) {
                btncancel.setVisibility(View.VISIBLE);
            } else {
                btndeliverytm.setVisibility(View.VISIBLE);
            }
            btndeliver.setVisibility(View.VISIBLE);
        } else if (order.getStatus().equals("6")) {
            btncancel.setVisibility(View.VISIBLE);
            btnaccept.setVisibility(View.VISIBLE);
            // A pending order offers only accept, cancel and, for some orders, update; all
            // printing is hidden.
            btnprint.setVisibility(View.GONE);
            btninvoice.setVisibility(View.GONE);
            btnkitchenprint.setVisibility(View.GONE);
            if (order.getOrder_no().startsWith("CAPTO")) {
                btnupdate.setVisibility(View.VISIBLE);
            }
            // Prep time applies to both order types checked here. The delivery-time panel and the
            // out-of-stock button each apply to only one of them.
            if (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equalsIgnoreCase("zomato")) {
                llpreptm.setVisibility(View.VISIBLE);
                if (order.getOrder_type().equalsIgnoreCase("zomato")) {
                    lldeliverytm.setVisibility(View.VISIBLE);
                }
                if (order.getOrder_type().equals("urban_piper")) {
                    btnitemoutofstock.setVisibility(View.VISIBLE);
                }
            }
        } else if (order.getStatus().equals("7")) {
            if (order.getOrder_type().equals("customer_app")) {
                btndeliverytm.setVisibility(View.VISIBLE);
                // With a blank address the order can be delivered directly; otherwise it is
                // dispatched first. cust_address must not be null.
                if (order.getCust_address().trim().isEmpty()) {
                    btndeliver.setVisibility(View.VISIBLE);
                } else {
                    btndispatch.setVisibility(View.VISIBLE);
                }
            }
            else if (isOnlineOrder) {
                btndeliver.setVisibility(View.VISIBLE);
                if (order.getPayment_mode() != null && order.getPayment_mode().equalsIgnoreCase("zomato")) {
                    btnzomatorider.setVisibility(View.VISIBLE);
                }
            }
        }

        // The visibility test runs first, so bogoOffer is only unboxed when update is showing. It
        // must be non-null at that point.
        if ((btnupdate.getVisibility() == View.VISIBLE) && bogoOffer) {
            btnupdate.setVisibility(View.GONE);
        }

        // This runs after the status branches, so this brand never gets the update button.
        if (M.getBrandId(context).equals("pizza785")){
            btnupdate.setVisibility(View.GONE);
        }
        String d_time = order.getDelivery_pickup_datetime();
        // A zero datetime is treated like an empty value, so the button keeps its default label.
        if (d_time != null && !d_time.isEmpty() && !d_time.equals("0000-00-00 00:00:00"))
            btndeliverytm.setText("Update Delivery Time");

        int colorpaid = context.getResources().getColor(R.color.white);
        int colorpaidbackground = context.getResources().getColor(R.color.white);
        String status = "";
        if (order.getStatus().equals("1")) {
            status = context.getString(R.string.txt_in_process);
            colorpaid = context.getResources().getColor(R.color.clr_process);
            colorpaidbackground = context.getResources().getColor(R.color.clr_process_bg);
        } else if (order.getStatus().equals("2")) {
            status = context.getString(R.string.txt_paid);
            colorpaid = context.getResources().getColor(R.color.clr_complete);
            colorpaidbackground = context.getResources().getColor(R.color.clr_complete_bg);

        } else if (order.getStatus().equals("3")) {
            status = context.getString(R.string.txt_finish);
            colorpaid = context.getResources().getColor(R.color.clr_complete);
            colorpaidbackground = context.getResources().getColor(R.color.clr_complete_bg);
        } else if (order.getStatus().equals("4")) {
            status = context.getString(R.string.cancel);
            colorpaid = context.getResources().getColor(R.color.clr_cancel);
            colorpaidbackground = context.getResources().getColor(R.color.clr_cancel_bg);
        } else if (order.getStatus().equals("5")) {
            status = context.getString(R.string.txt_dispatched);
            colorpaid = context.getResources().getColor(R.color.clr_dispatch);
            colorpaidbackground = context.getResources().getColor(R.color.clr_dispatch_bg);
        } else if (order.getStatus().equals("6")) {
            status = context.getString(R.string.txt_pending);
            colorpaid = context.getResources().getColor(R.color.clr_pending);
            colorpaidbackground = context.getResources().getColor(R.color.clr_pending_bg);
        } else if (order.getStatus().equals("7")) {
            status = context.getString(R.string.txt_food_ready);
            colorpaid = context.getResources().getColor(R.color.clr_ready);
            colorpaidbackground = context.getResources().getColor(R.color.clr_ready_bg);
        }

        // Status 2 and 4 only set a label; an unknown status leaves the label untouched.
        if (status != null && !status.trim().isEmpty()) {
            tvstatus.setText(status);
            // For pay mode "-3" the payment status is appended in upper case, e.g. "<status>
            // (UNPAID)".
            if (order.getPay_mode().equals("-3") && order.getPayment_status() != null && order.getPayment_status().trim().length() > 0)
                tvstatus.setText(status + " (" + order.getPayment_status().toUpperCase() + ")");
            tvstatus.setTextColor(colorpaid);
            tvstatus.setBackgroundColor(colorpaidbackground);
        }
    }

    /**
     * Sends a status change to the server. Labels, jsonObj and buttons change only after a
     * successful response with success 1. A failed or unsuccessful call only hides the loading
     * dialog. Offline, only a toast is shown and nothing is retried.
     */
    void updateStatus(String status, String pay_mode, String cashs, String returncash, String d_man_id, String round_data, String grand_total, String part_amt, String
                      rider_name, String txn_id, String opending_time, String prep_time, String latitude, String longitude, String delivery_time) {
        String partial_payment = order.getPart_payment_flag();
        // Finishing or cancelling always sends partial_payment as "no".
        if (status == "4" || status == "3")
            partial_payment = "no";

        String wallet_member_id = null;

        // This tests the payment_mode field, not the pay_mode parameter. The wallet member id is
        // sent only when finishing with payment_mode "-6" and a wallet customer set. It takes the
        // first card's id, so card data must not be empty then.
        if (status == "3" && payment_mode.equals("-6") && walletCustomer != null)
            wallet_member_id = walletCustomer.getCard_data().get(0).getId();

        final String finalWallet_member_id = wallet_member_id;
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);

            api.updateStatus(M.getRestID(context), M.getRestUniqueID(context), orderid, status, pay_mode, cashs, returncash, d_man_id,
                    round_data, grand_total, part_amt, partial_payment, rider_name,
                    txn_id, opending_time, prep_time, latitude, longitude, delivery_time,
                    finalWallet_member_id).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();

                    if (response.isSuccessful()) {

                        SuccessPojo successPojo = response.body();
                        if (successPojo != null && successPojo.getSuccess() == 1) {
                            // A non-null part_amt replaces the stored part payments and clears the
                            // flag, then the part rows are redrawn.
                            if (part_amt != null) {
                                order.setPart_payment_flag("no");
                                order.setPart_payment_amt(part_amt);
                                setPart(order.getPart_payment_amt());
                            }
                            if (cancelDialog != null && cancelDialog.isShowing())
                                cancelDialog.dismiss();

                            // Subscribers listening for this string refresh after every successful
                            // update.
                            EventBus.getDefault().post("updateDeliveryOrder");

                            try {
                                if (finalWallet_member_id != null && !finalWallet_member_id.isEmpty()) {
                                    jsonObj.put("wallet_bal", wallet_bal);
                                }

                                // The cash fields are always overwritten, even with null. Only
                                // non-null values reach jsonObj, so older entries there remain.
                                cash = cashs;
                                return_cash = returncash;
                                if (cash != null)
                                    jsonObj.put("cash", cashs);
                                if (return_cash != null)
                                    jsonObj.put("return_cash", return_cash);
                                if (pay_mode != null)
                                    jsonObj.put("pay_mode_text", payment_mode_text);

                                if (round_data != null) {

                                    // The rounding row is shown only for a non-zero value. A zero
                                    // result resets cashrounding to null, but a row shown earlier
                                    // stays visible.
                                    cashrounding = roundHelper.extractRoundJSON(round_data);
                                    if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                                        tvcr.setText(cashrounding);
                                        llcr.setVisibility(View.VISIBLE);
                                        jsonObj.put("rounding_json", round_data);
                                    } else {
                                        cashrounding = null;
                                    }

                                }
                                if (grand_total != null) {
                                    dtvgrand.setText(AppConst.currency + pf.setFormat(grand_total));
                                    // The tag keeps the unformatted total, since the text carries
                                    // the currency sign and formatting.
                                    dtvgrand.setTag(grand_total);
                                    jsonObj.put("grand_total", dtvgrand.getTag().toString());
                                }
                                if (status.equals("4") || status.equals("3")) {

                                    JSONObject object = new JSONObject();

                                    if (status.equals("4")) {
                                        object.put("action", "cancelOrder");
                                    } else if (status.equals("3")) {
                                        object.put("action", "finishOrder");
                                        // The inventory helper receives jsonObj with the cash,
                                        // rounding and grand-total values put above. Those puts
                                        // must stay before this call. txn_id is only added further
                                        // down, so this call never includes it.
                                        new InventoryHelper(context).addOrder(jsonObj);
                                    }
                                    object.put("order_no", order_no);
                                    // The kitchen display hears only about cancel and finish.
                                    sendToKDS(object + "");
                                }
                                if (txn_id != null) {
                                    order.setTxn_id(txn_id);
                                    jsonObj.put("txn_id", txn_id);
                                }


                            } catch (JSONException e) {
                            }

                            // The local status is set even if a JSONException cut the block above
                            // short. It is set before checkstatus so the buttons match the new
                            // status.
                            order.setStatus(status);
                            checkstatus();
                            // Data is reloaded only when a delivery person id was sent.
                            if (d_man_id != null && !d_man_id.isEmpty())
                                getData();
                            // This runs after every successful update, not only cancels, whenever
                            // M.key_reelo is allowed.
                            if (M.isCustomAllow(M.key_reelo, context)) {
                                ReeloDialog.cancelOrderReelo(order.getOrder_no(), context);
                            }
                        }
                    } else {
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();

                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();

                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }

    }
}
