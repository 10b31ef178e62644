package com.brileno.royalpos.ordermaster;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.ItemListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one of today's orders. It fills its views and a JSON object for printing from the server's
 * order details, and it decides which reprint buttons appear.
 */
public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {


    /**
     * The order is static and replaced on every successful load, so whatever reads it elsewhere
     * sees the most recently loaded order.
     */
    public static Order_DetailsPojo order;

    PrintFormat pf;
    RoundHelper roundHelper;
    Button btnp, btnkp;
    double finalprice, amount;
    Context context;
    ConnectionDetector connectionDetector;
    LinearLayout lladdress, llcharge, lldelivery, llsercharge, llpoint, lldiscount, llrounding, lldriver, lltip;
    RecyclerView rv;
    TextView dtvgrand, dtvamt, tvorderno, tvname, tvphone, tvaddress, tvstatus, tvsalesman, tvtable, tvcharge, tvdelivery, tvdiscamt, tvdiscper
            , tvrounding, tvordertype, tvsercharge, tvappstart, tvappend, tvpointtxt, tvpointhint, tvpoint, tvnoppl, tvdriver
            , tvchannelno, tvtip, tvviewimg;
    LinearLayout llmain, lltax;
    String dis_amt = "", dis_per = "", token, cash, return_cash, order_no, ordercomment, payment_mode, tm, customername, customernum, order_timestamp;
    String offernm = null, cashrounding = null;
    String display_token = "", ordertype;
    JSONObject jsonObj = new JSONObject();
    String orderid = null;
    boolean isUpdate = false;

    // Loads the order's details from the server and fills the screen and the print data with them.
    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // The main layout is shown before the request so the loading dialog covers it.
            llmain.setVisibility(View.VISIBLE);
            M.showLoadingDialog(context);

            OrderAPI apiService =
                    APIServiceHeader.createService(context, OrderAPI.class);

            Call<Order_DetailsPojo> call = apiService.orderDetail(M.getRestID(context), M.getRestUniqueID(context), orderid);

            call.enqueue(new Callback<Order_DetailsPojo>() {
                @Override
                public void onResponse(@NonNull Call<Order_DetailsPojo> call, @NonNull Response<Order_DetailsPojo> response) {

                    if (response.isSuccessful()) {

                        Order_DetailsPojo data = response.body();
                        M.hideLoadingDialog();
                        // A successful response with no body closes the dialog but leaves the
                        // screen and the buttons as they were.
                        if (data != null) {

                            order = data;
                            // A fresh object for each response keeps keys from an earlier load,
                            // such as cust_address or service_charge, out of this order's print
                            // data.
                            jsonObj = new JSONObject();
                            tm = order.getOrder_time();
                            if (tm == null) {
                                // Five spaces instead of null keep "order_time" present in the
                                // print data.
                                tm = "     ";
                            }

                            order_no = order.getOrder_no();
                            token = order.getToken();
                            ordertype = order.getOrder_type();
                            ordercomment = order.getOrder_comment();
                            payment_mode = order.getPayment_mode();
                            order_timestamp = order.getOrder_timestamp();
                            // The amount is reset so a blank amount from the server leaves 0.0 and
                            // not the previous order's value.
                            amount = 0.0;
                            customername = order.getCust_name();
                            customernum = order.getCust_phone();
                            cash = order.getCash();
                            return_cash = order.getChange_cash();
                            offernm = order.getOffer_name();
                            String disc_json = data.getDiscount();

                            // A non-blank display token is appended in brackets. For example,
                            // order "105" with token "A7" shows "…#105 (A7)".
                            if (order.getDisplay_token() != null && !order.getDisplay_token().trim().isEmpty()) {
                                display_token = order.getDisplay_token();
                                tvorderno.setText(context.getString(R.string.invoice_no) + "#" + order_no + " (" + display_token + ")");
                            } else {
                                tvorderno.setText(context.getString(R.string.invoice_no) + "#" + order_no);
                            }

                            // The discount row starts hidden and is shown again only if the
                            // discount JSON has a positive amount.
                            lldiscount.setVisibility(View.GONE);
                            if (customername != null && !customername.trim().isEmpty()) {
                                tvname.setText(context.getString(R.string.txt_customer_name) + ":" + customername);
                            } else {
                                tvname.setVisibility(View.GONE);
                            }

                            if (customernum != null && !customernum.trim().isEmpty()) {
                                tvphone.setText(context.getString(R.string.txt_customer_phone) + ":" + customernum);
                            } else {
                                tvphone.setVisibility(View.GONE);
                            }

                            // Only the two channel order types show the channel number and the
                            // payment mode. Any other type hides both rows.
                            if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equals("werafood"))) {

                                if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                                    tvchannelno.setVisibility(View.VISIBLE);
                                    tvchannelno.setText(context.getString(R.string.channel_order_no) + ":" + order.getChannel_order_id());
                                }
                                if (order.getPayment_mode() != null && !order.getPayment_mode().trim().isEmpty()) {
                                    tvordertype.setVisibility(View.VISIBLE);
                                    tvordertype.setText(order.getPayment_mode().toUpperCase());
                                }
                            } else {
                                tvchannelno.setVisibility(View.GONE);
                                tvordertype.setVisibility(View.GONE);
                            }

                            // A discount of "0" or blank counts as none. If the JSON lacks a key,
                            // dis_amt or dis_per keeps the value it already had.
                            if (disc_json != null && !disc_json.trim().isEmpty() && !disc_json.equals("0")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(disc_json);
                                    // The discount is stored as its JSON text, not as a nested
                                    // object.
                                    jsonObj.put("discount", String.valueOf(jsonObject));
                                    if (jsonObject.has("discount_amount")) {
                                        dis_amt = jsonObject.getString("discount_amount");
                                    }
                                    if (jsonObject.has("discount_per")) {
                                        dis_per = jsonObject.getString("discount_per");
                                    }


                                    // The discount row appears only for an amount above zero. The
                                    // offer name, when present, goes on a second line in brackets.
                                    if (dis_amt != null && !dis_amt.trim().isEmpty() && Double.parseDouble(dis_amt) > 0) {
                                        lldiscount.setVisibility(View.VISIBLE);
                                        if (offernm != null && !offernm.trim().isEmpty()) {
                                            tvdiscper.setText(context.getString(R.string.txt_discount) + "\n(" + offernm + ")");
                                        } else {
                                            tvdiscper.setText(context.getString(R.string.txt_discount));
                                        }
                                        tvdiscamt.setText(pf.setFormat(dis_amt));

                                    } else {
                                        lldiscount.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    lldiscount.setVisibility(View.GONE);
                                }
                            }

                            if (data.getPackaging_charge() != null && !data.getPackaging_charge().trim().isEmpty() && Double.parseDouble(data.getPackaging_charge()) > 0) {
                                llcharge.setVisibility(View.VISIBLE);
                                tvcharge.setText(pf.setFormat(data.getPackaging_charge()));
                            } else {
                                llcharge.setVisibility(View.GONE);
                            }

                            if (data.getDelivery_charge() != null && !data.getDelivery_charge().trim().isEmpty() && Double.parseDouble(data.getDelivery_charge()) > 0) {
                                lldelivery.setVisibility(View.VISIBLE);
                                tvdelivery.setText(pf.setFormat(data.getDelivery_charge()));
                            } else {
                                lldelivery.setVisibility(View.GONE);
                            }

                            String statusmsg = "";
                            // The status codes run from "1" to "7". Any other code leaves the
                            // status text as it was.
                            if (order.getStatus().equals("1")) {
                                statusmsg = context.getString(R.string.txt_in_process);
                            } else if (order.getStatus().equals("2")) {
                                statusmsg = context.getString(R.string.txt_paid);
                            } else if (order.getStatus().equals("3")) {
                                statusmsg = context.getString(R.string.txt_finish);
                            } else if (order.getStatus().equals("4")) {
                                statusmsg = context.getString(R.string.cancel);
                            } else if (order.getStatus().equals("5")) {
                                statusmsg = context.getString(R.string.txt_dispatched);
                            } else if (order.getStatus().equals("6")) {
                                statusmsg = context.getString(R.string.txt_pending);
                            } else if (order.getStatus().equals("7")) {
                                statusmsg = context.getString(R.string.txt_food_ready);
                            }


                            if (statusmsg != null && !statusmsg.trim().isEmpty()) {
                                tvstatus.setText(statusmsg);
                            }


                            // A table name wins over the sitting value. With neither, the view
                            // turns INVISIBLE, not GONE, so it keeps its space in the layout.
                            if (data.getTable_name() != null && !data.getTable_name().trim().isEmpty()) {
                                tvtable.setVisibility(View.VISIBLE);
                                tvtable.setText(data.getTable_name());
                            } else if (data.getSitting() != null && !data.getSitting().isEmpty()) {
                                tvtable.setVisibility(View.VISIBLE);
                                tvtable.setText(data.getSitting());
                            } else {
                                tvtable.setVisibility(View.INVISIBLE);
                            }

                            if (data.getSalesman_name() != null && !data.getSalesman_name().isEmpty()) {
                                tvsalesman.setVisibility(View.VISIBLE);
                                tvsalesman.setText(data.getSalesman_name());
                            }

                            // Both totals are parsed with float precision before being stored in
                            // double fields.
                            if (!data.getAmount().trim().isEmpty()) {
                                amount = Float.parseFloat(data.getAmount());
                            }
                            if (!data.getGrand_total().trim().isEmpty()) {
                                finalprice = Float.parseFloat(data.getGrand_total());
                            }

                            // The two shared AppConst lists are created on first use and always
                            // emptied, so entries from a previously viewed order never remain for
                            // this one.
                            if (AppConst.totlist == null) {
                                AppConst.totlist = new ArrayList<>();
                            }
                            AppConst.totlist.clear();

                            if (AppConst.kplist == null) {
                                AppConst.kplist = new ArrayList<>();
                            }
                            AppConst.kplist.clear();

                            if (data.getOrder_details() != null && !data.getOrder_details().isEmpty()) {

                                ItemListAdapter adapterToppings = new ItemListAdapter(context, data.getOrder_details());
                                rv.setAdapter(adapterToppings);


                                dtvgrand.setText(pf.setFormat(data.getGrand_total()));
                                // The text holds the formatted total and the tag holds the
                                // server's raw string.
                                dtvgrand.setTag(data.getGrand_total());

                                dtvamt.setText(pf.setFormat(data.getAmount()));
                                dtvamt.setTag(data.getAmount());

                                // The tax row is reset to hidden before this order's tax data is
                                // applied.
                                lltax.setVisibility(View.GONE);

                                setTaxData(data.getTaxes_data());

                                filterItems();
                            }

                            if (order.getSplit_data() != null && !order.getSplit_data().isEmpty()) {
                                setSplit(data.getSplit_data());
                            }

                            // A people count of "0" is treated like a missing one.
                            if (order.getNo_of_people() != null && !order.getNo_of_people().trim().isEmpty() && !order.getNo_of_people().equals("0")) {
                                tvnoppl.setVisibility(View.VISIBLE);
                                tvnoppl.setText(context.getString(R.string.no_of_person) + " : " + order.getNo_of_people());
                            } else {
                                tvnoppl.setVisibility(View.GONE);
                            }

                            if (order.getDriver_name() != null && !order.getDriver_name().trim().isEmpty()) {
                                lldriver.setVisibility(View.VISIBLE);
                                tvdriver.setText(order.getDriver_name());
                            } else {
                                lldriver.setVisibility(View.GONE);
                            }

                            // A rounding amount of zero is turned into null, so later code can
                            // treat null as "no rounding".
                            if (order.getRounding_json() != null && !order.getRounding_json().trim().isEmpty()) {
                                cashrounding = roundHelper.extractRoundJSON(order.getRounding_json());

                                if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                                    tvrounding.setText(cashrounding);
                                    llrounding.setVisibility(View.VISIBLE);
                                } else
                                    cashrounding = null;
                            } else {
                                llrounding.setVisibility(View.GONE);
                                cashrounding = null;
                            }

                            if (order.getAppointment_start_time() != null && !order.getAppointment_start_time().isEmpty()) {
                                tvappstart.setText(context.getString(R.string.start_datetime) + ": " + order.getAppointment_start_time());
                                tvappstart.setVisibility(View.VISIBLE);
                            } else {
                                tvappstart.setVisibility(View.GONE);
                            }
                            if (order.getAppointment_end_time() != null && !order.getAppointment_end_time().isEmpty()) {
                                tvappend.setText(context.getString(R.string.end_datetime) + ": " + order.getAppointment_end_time());
                                tvappend.setVisibility(View.VISIBLE);
                            } else {
                                tvappend.setVisibility(View.GONE);
                            }

                            // A JSONException in this block skips every later step in it, so keys
                            // put after the failing step are missing from the print data and later
                            // views keep their earlier state.
                            try {

                                if (!order.getCust_address().trim().isEmpty()) {
                                    // The address shows only for the "delivery" type. A non-empty
                                    // address on any other type leaves the row's visibility
                                    // unchanged.
                                    if (order.getDelivery_type() != null && order.getDelivery_type().equals("delivery")) {
                                        lladdress.setVisibility(View.VISIBLE);
                                        tvaddress.setText(order.getCust_address());
                                        jsonObj.put("cust_address", order.getCust_address());
                                    }
                                } else {
                                    lladdress.setVisibility(View.GONE);
                                }

                                // The part payment is shown only for pay mode "-2" and only when
                                // the status is not "4".
                                if (order.getPay_mode().equals("-2") && !order.getStatus().equals("4")) {
                                    setPart(order.getPart_payment_amt());
                                }


                                if (order.getRedeem_points() != null && !order.getRedeem_points().trim().isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(order.getRedeem_points());
                                    tvpointtxt.setText(context.getString(R.string.redeem_point) + "(" + jsonObject.getString("redeem_points") + ")");
                                    tvpointtxt.setTag("(" + jsonObject.getString("redeem_points") + ")");
                                    // If points_per_one_currency is "10", this reads "(10" plus
                                    // the points label plus "=1)".
                                    tvpointhint.setText("(" + jsonObject.getString("points_per_one_currency") + getString(R.string.txt_points) + "=1)");
                                    tvpoint.setText(pf.setFormat(jsonObject.getString("redeem_amount")));

                                    llpoint.setVisibility(View.VISIBLE);

                                    // The raw redeem JSON goes into the print data, not only the
                                    // parsed fields.
                                    jsonObj.put("redeem_points", order.getRedeem_points());
                                }

                                if (order.getService_charge() != null && !order.getService_charge().trim().isEmpty()) {

                                    // A service charge of zero or less shows nothing and is left
                                    // out of the print data. A blank one hides the row.
                                    if (Double.parseDouble(order.getService_charge()) > 0) {
                                        llsercharge.setVisibility(View.VISIBLE);
                                        tvsercharge.setText(pf.setFormat(order.getService_charge()));
                                        jsonObj.put("service_charge", order.getService_charge());
                                    }
                                } else {
                                    llsercharge.setVisibility(View.GONE);
                                }

                                if (order.getTip() != null && !order.getTip().isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(order.getTip());

                                    // The tip row appears only when the JSON has "tip_amount". The
                                    // full tip JSON is still written to the print data below.
                                    if (jsonObject.has("tip_amount")) {
                                        tvtip.setText(pf.setFormat(jsonObject.getString("tip_amount")));
                                        lltip.setVisibility(View.VISIBLE);
                                    }
                                }


                                jsonObj.put("order_status", order.getStatus());
                                jsonObj.put("pay_mode_text", payment_mode);
                                jsonObj.put("pay_mode", order.getPay_mode());
                                jsonObj.put("order_time", tm);
                                jsonObj.put("order_timestamp", order.getOrder_timestamp());
                                jsonObj.put("order_type", ordertype);
                                jsonObj.put("cash", cash);
                                jsonObj.put("return_cash", return_cash);
                                // These tags are set only when the order has item details; the
                                // print data takes the raw totals from them rather than the
                                // formatted text.
                                jsonObj.put("total_amt", dtvamt.getTag().toString());
                                jsonObj.put("grand_total", dtvgrand.getTag().toString());
                                jsonObj.put("order_no", order_no);
                                jsonObj.put("token", token);
                                if (display_token != null && !display_token.trim().isEmpty()) {
                                    jsonObj.put("display_token", display_token);
                                }
                                jsonObj.put("order_comment", ordercomment);
                                jsonObj.put("cust_name", customername);
                                jsonObj.put("cust_phone", customernum);
                                jsonObj.put("cust_email", order.getCust_email());
                                jsonObj.put("tax_no", order.getCust_tax_id());
                                jsonObj.put("pack_charge", order.getPackaging_charge());
                                jsonObj.put("delivery_charge", order.getDelivery_charge());
                                jsonObj.put("part_payment_amt", order.getPart_payment_amt());
                                jsonObj.put("order_status", order.getStatus());
                                jsonObj.put("rounding_json", order.getRounding_json());
                                if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                                    jsonObj.put("channel_no", order.getChannel_order_id());
                                }

                                if (offernm != null && !offernm.trim().isEmpty()) {
                                    jsonObj.put("offer_name", offernm);
                                }

                                jsonObj.put("tip", order.getTip());

                                jsonObj.put("cust_data", order.getCustomer_data());
                                jsonObj.put("txn_id", order.getTxn_id());
                                jsonObj.put("payment_status", order.getPayment_status());


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // This runs after the print data is complete, so the kitchen print
                            // sees every key. It runs only when isUpdate is set and the type is
                            // "1" or "3".
                            if (isUpdate && (M.getType(context).equals("1") || M.getType(context).equals("3"))) {
                                kitchenPrint();
                            }

                            if (order.getItem_album_img_url() != null && !order.getItem_album_img_url().isEmpty()) {
                                tvviewimg.setVisibility(View.VISIBLE);
                            } else {
                                tvviewimg.setVisibility(View.GONE);
                            }


                            // When M.iswaiterloggedin is false, every button is hidden. Otherwise
                            // each print button follows its own rule.
                            if (!M.iswaiterloggedin(context)) {
                                hideButtons();
                            } else {

                                // The bill reprint button needs a cash printer and no reprint-bill
                                // restriction.
                                if (M.isCashPrinter(context) && !M.isCustomAllow(M.key_restrict_reprint_bill, context)) {
                                    btnp.setVisibility(View.VISIBLE);
                                } else {
                                    btnp.setVisibility(View.GONE);
                                }

                                // The kitchen reprint button is hidden for types "2" and "4" or
                                // when KOT reprints are restricted.
                                if (M.getType(context).equals("2") || M.getType(context).equals("4") || M.isCustomAllow(M.key_restrict_reprint_kot, context)) {
                                    btnkp.setVisibility(View.GONE);
                                } else {
                                    btnkp.setVisibility(View.VISIBLE);
                                }

                                // This check runs last so it overrides both earlier button
                                // decisions.
                                if (AppConst.hidereprint(context)) {
                                    btnp.setVisibility(View.GONE);
                                    btnkp.setVisibility(View.GONE);
                                }
                            }

                        }
                    } else {
                        // A failed HTTP status gives no data, so the buttons are hidden and no
                        // reprint is offered.
                        M.hideLoadingDialog();
                        hideButtons();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Order_DetailsPojo> call, @NonNull Throwable t) {
                    // A network failure is handled the same way as an unsuccessful response.
                    M.hideLoadingDialog();
                    hideButtons();
                }
            });
        } else {
            // With no connection no request is made, and the main layout is not made visible.
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            hideButtons();
        }
    }

}
