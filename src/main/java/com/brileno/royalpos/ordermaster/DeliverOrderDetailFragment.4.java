package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This screen shows one delivery or online order fetched by orderid. It fills the header, charges,
 * driver and totals views, and collects the order's header fields into jsonObj.
 */
public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {
    ImageView ivimg;
    LinearLayout llmain, llphone, llcharge, lldiscount, llpoint, llsercharge, lltax, lldriver, lldphone, lltip, llcr, lldelivery;
    TextView tvname, tvphone, tvorderno, tvordertime, tvcharge, tvdiscamt, tvdiscper, tvdeliverytime
            , tvpoint, tvpointtxt, tvpointhint, tvsercharge, tvtip, tvcr, tvdelivery;

    Context context;
    ConnectionDetector connectionDetector;

    LinearLayout lladdress;
    TextView tvaddress;

    TextView dtvamt, dtvgrand;

    ItemListAdapter adapter;
    RecyclerView rv;

    Order_DetailsPojo order;
    String order_no, token, ordertype, ordercomment, customername, customernum, last4digit = "",
            payment_mode_text = "", cash = "", return_cash = "", pack_charge, offernm, tm, cashrounding = null;
    String orderid = null, dis_amt = "", dis_per = "", payment_mode;
    Button btnprint, btnkitchenprint, btnporter, btninvoice;

    TextView tvchannelno, tvordertype, tvtrack, tvotp, tvviewimg, tvnote;
    Boolean isOnlineOrder;
    Boolean bogoOffer;
    double finalprice, amount;
    double without_item_dis;

    PrintFormat pf;
    RoundHelper roundHelper;

    TextView tvdriver, tvdriverstatus, tvdriverphone;

    /**
     * This is a field created once, not per call. Keys written by an earlier getData call stay
     * unless the same key is written again. Discount, service charge, delivery charge, txn_id and
     * offer_name are only added conditionally.
     */
    JSONObject jsonObj = new JSONObject();

    /**
     * This requests the order details for orderid and fills the screen from the response. It needs
     * context, connectionDetector and all views bound before it is called.
     */
    private void getData() {
        // When offline, only a toast is shown. No request is sent and llmain's visibility is not
        // changed.
        if (connectionDetector.isConnectingToInternet()) {
            llmain.setVisibility(View.VISIBLE);
            // isOnlineOrder stays false until a response body arrives and recomputes it.
            isOnlineOrder = false;

            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .orderDeliveryDetail(M.getRestID(context), M.getRestUniqueID(context), orderid)
                    .enqueue(new Callback<Order_DetailsPojo>() {
                        @Override
                        public void onResponse(Call<Order_DetailsPojo> call, Response<Order_DetailsPojo> response) {
                            // The dialog is hidden only if it is still showing, since it may
                            // already have been dismissed.
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                Order_DetailsPojo pojo = response.body();
                                if (pojo != null) {

                                    bogoOffer = false;
                                    btnprint.setVisibility(View.VISIBLE);
                                    // Kitchen print is offered only for type "1" or "3". For other
                                    // types the button visibility is left as it was.
                                    if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                                        btnkitchenprint.setVisibility(View.VISIBLE);
                                    }

                                    // This is the same object as pojo. The requested orderid is
                                    // stored on it so later readers of order have the id.
                                    order = response.body();
                                    order.setOrder_id(orderid);

                                    tm = order.getOrder_time();
                                    // Five spaces replace a null time so that order_time in the
                                    // payload is always a string.
                                    if (tm == null)
                                        tm = "     ";
                                    order_no = order.getOrder_no();
                                    token = order.getToken();
                                    ordertype = order.getOrder_type();
                                    ordercomment = order.getOrder_comment();
                                    payment_mode = order.getPayment_mode();
                                    payment_mode_text = order.getPayment_mode();

                                    amount = 0;

                                    customername = order.getCust_name();
                                    customernum = order.getCust_phone();

                                    cash = order.getCash();
                                    return_cash = order.getChange_cash();
                                    pack_charge = order.getPackaging_charge();

                                    String totaldiscount = pojo.getDiscount();
                                    offernm = order.getOffer_name();
                                    lldiscount.setVisibility(View.GONE);

                                    // Only these order types count as online. One is matched
                                    // ignoring case and the rest exactly. "customer_appb" is
                                    // listed here, while the later branch matches "customer_app",
                                    // and those are different strings.
                                    isOnlineOrder = pojo.getOrder_type() != null && (pojo.getOrder_type().equals("urban_piper") || pojo.getOrder_type().equals("werafood") || pojo.getOrder_type().equalsIgnoreCase("zomato") || pojo.getOrder_type().equals("customer_appb"));

                                    if (customername == null || customername.trim().isEmpty()) {
                                        tvname.setVisibility(View.GONE);
                                    } else {
                                        tvname.setText(context.getString(R.string.txt_customer_name) + ":" + customername);
                                    }


                                    if (customernum == null || customernum.trim().isEmpty()) {
                                        llphone.setVisibility(View.GONE);
                                    } else {
                                        llphone.setVisibility(View.VISIBLE);
                                        tvphone.setText(":" + customernum);
                                    }

                                    if (order.getNote() != null && !order.getNote().isEmpty()) {
                                        tvnote.setVisibility(View.VISIBLE);
                                        tvnote.setText(context.getString(R.string.txt_note) + ": " + order.getNote());
                                    }

                                    String s = "";

                                    if (order_no != null)
                                        s = context.getString(R.string.invoice_no) + "#" + order_no;
                                    if (token != null && !token.isEmpty())
                                        s = s + "\n" + context.getString(R.string.txt_token) + ":" + token;
                                    tvorderno.setText(s);

                                    if (order.getOrder_time() != null && !order.getOrder_time().isEmpty()) {
                                        tvordertime.setVisibility(View.VISIBLE);
                                        tvordertime.setText(context.getString(R.string.order_time) + " " + order.getOrder_time());
                                    } else tvordertime.setVisibility(View.GONE);
                                    String deliverytime = order.getDelivery_pickup_datetime();
                                    // The all-zero datetime counts as "no delivery time", the same
                                    // as blank.
                                    if (deliverytime != null && !deliverytime.trim().isEmpty() && !deliverytime.equals("0000-00-00 00:00:00")) {
                                        tvdeliverytime.setVisibility(View.VISIBLE);
                                        tvdeliverytime.setText(context.getString(R.string.delivery_time) + " " + order.getDelivery_pickup_datetime());
                                    } else tvdeliverytime.setVisibility(View.GONE);

                                    if (isOnlineOrder) {

                                        if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                                            tvchannelno.setVisibility(View.VISIBLE);
                                            // Only ids longer than four characters get text set
                                            // here. The last four characters are highlighted:
                                            // yellow background, 1.3x relative size and an
                                            // absolute 25dip size. For example, "AB123456"
                                            // highlights "3456", and last4digit becomes "3456".
                                            if (order.getChannel_order_id().length() > 4) {
                                                String num = order.getChannel_order_id();
                                                last4digit = (num != null && num.length() >= 4) ? num.substring(num.length() - 4) : num;
                                                // highlight the last four digits of the channel order id
                                                SpannableString spannable = new SpannableString(num);
                                                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), num.length() - 4,
                                                        num.length(),
                                                        0);
                                                spannable.setSpan(new RelativeSizeSpan(1.3f), num.length() - 4, num.length(),
                                                        0);
                                                spannable.setSpan(new AbsoluteSizeSpan(25, true), num.length() - 4,
                                                        num.length(),
                                                        0);
                                                tvchannelno.setText(spannable);
                                            }

                                        }
                                        // The raw string is checked for "otp" before parsing, so
                                        // most orders skip JSON parsing entirely. The OTP is shown
                                        // only when the key exists with a non-empty value.
                                        // Malformed JSON is ignored and leaves tvotp unchanged.
                                        if (order.getExtra_json() != null && order.getExtra_json().contains("otp")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(order.getExtra_json());
                                                if (jsonObject.has("otp") && !jsonObject.getString("otp").isEmpty()) {
                                                    tvotp.setText(jsonObject.getString("otp"));
                                                    tvotp.setVisibility(View.VISIBLE);
                                                }
                                            } catch (JSONException e) {
                                            }
                                        } else if (order.getPayment_mode().equalsIgnoreCase("zomato") && customernum != null && customernum.trim().length() >= 4) {
                                            String num = customernum.substring(customernum.length() - 4);
                                            tvotp.setText(num);
                                            tvotp.setVisibility(View.VISIBLE);

                                        }

                                        // This first branch keys on the exact lowercase order
                                        // type. Other online orders take their label and logo from
                                        // the payment mode instead. That mode is matched ignoring
                                        // case, and an unknown mode keeps the current image.
                                        if (order.getOrder_type().toString().equals("zomato")) {
                                            ivimg.setImageResource(R.drawable.img_zomato);
                                            tvordertype.setVisibility(View.VISIBLE);
                                            tvordertype.setText(order.getOrder_type().toUpperCase());

                                        } else if (order.getPayment_mode() != null && order.getPayment_mode().trim().length() > 0) {
                                            tvordertype.setVisibility(View.VISIBLE);
                                            tvordertype.setText(order.getPayment_mode().toUpperCase());

                                            if (order.getPayment_mode().equalsIgnoreCase("zomato"))
                                                ivimg.setImageResource(R.drawable.img_zomato);
                                            else if (order.getPayment_mode().equalsIgnoreCase("foodpanda"))
                                                ivimg.setImageResource(R.drawable.img_foodpanda);
                                            else if (order.getPayment_mode().equalsIgnoreCase("swiggy"))
                                                ivimg.setImageResource(R.drawable.img_swiggy);
                                            else if (order.getPayment_mode().equalsIgnoreCase("ubereats"))
                                                ivimg.setImageResource(R.drawable.img_ubereats);
                                        }
                                        // Online orders never offer the porter button.
                                        btnporter.setVisibility(View.GONE);
                                    } else if (order.getOrder_type().equalsIgnoreCase("customer_app") || order.getOrder_type().equalsIgnoreCase("delivery")) {


                                        // The porter button appears only if the custom permission
                                        // is allowed, the status is neither "4" nor "3", and the
                                        // order is not already of delivery type "porter".
                                        if (M.isCustomAllow(M.porter, context) && order.getStatus() != null &&
                                                !order.getStatus().equals("4") && !order.getStatus().equals("3") && !order.getDelivery_type().equals("porter"))
                                            btnporter.setVisibility(View.VISIBLE);
                                        else
                                            btnporter.setVisibility(View.GONE);

                                        tvordertype.setVisibility(View.VISIBLE);
                                        tvchannelno.setVisibility(View.GONE);
                                        // The label comes from the delivery type. "delivery" shows
                                        // the delivery label. "porter" shows the delivery label
                                        // plus "(Porter)" and reveals tvtrack, but only when
                                        // extra_json contains tracking_url. Anything else,
                                        // including porter without a tracking URL, is labelled
                                        // take away.
                                        if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && order.getDelivery_type().equalsIgnoreCase("delivery"))
                                            tvordertype.setText(context.getString(R.string.delivery).toUpperCase());

                                        else if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && order.getDelivery_type().equalsIgnoreCase("porter")
                                                && order.getExtra_json() != null && order.getExtra_json().contains("tracking_url")) {
                                            tvordertype.setText(context.getString(R.string.delivery).toUpperCase() + "(Porter)");
                                            tvtrack.setVisibility(View.VISIBLE);
                                        } else tvordertype.setText(context.getString(R.string.txt_take_away).toUpperCase());
                                    } else {
                                        tvchannelno.setVisibility(View.GONE);
                                        tvordertype.setVisibility(View.GONE);
                                    }

                                    // A blank discount or the literal "0" means no discount.
                                    // Otherwise the whole discount object is copied into the
                                    // payload under "discount".
                                    if (totaldiscount != null && !totaldiscount.trim().isEmpty() && !totaldiscount.equals("0")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(totaldiscount);
                                            jsonObj.put("discount", jsonObject);

                                            if (jsonObject.has("discount_amount"))
                                                dis_amt = jsonObject.getString("discount_amount");

                                            if (jsonObject.has("discount_per"))
                                                dis_per = jsonObject.getString("discount_per");

                                            // The discount row is shown only when both the amount
                                            // and the percent are non-empty. Showing the amount
                                            // alone is not enough.
                                            if (dis_amt != null && dis_per != null && dis_per.trim().length() > 0 && dis_amt.trim().length() > 0) {

                                                lldiscount.setVisibility(View.VISIBLE);
                                                tvdiscamt.setText(AppConst.currency + pf.setFormat(dis_amt));

                                                if (offernm != null && offernm.trim().length() > 0)
                                                    tvdiscper.setText(context.getString(R.string.txt_discount) + "\n(" + offernm + ")");
                                                else
                                                    tvdiscper.setText(context.getString(R.string.txt_discount));
                                            } else
                                                lldiscount.setVisibility(View.GONE);
                                            // without_item_dis holds the order-level discount
                                            // amount taken from discount_amount, not any per-item
                                            // discount.
                                            without_item_dis = Double.parseDouble(dis_amt);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            lldiscount.setVisibility(View.GONE);

                                        }
                                    }

                                    // The address is shown for both "delivery" and "porter"
                                    // delivery types, compared ignoring case.
                                    if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && (order.getDelivery_type().equalsIgnoreCase("delivery") || order.getDelivery_type().equalsIgnoreCase("porter"))) {
                                        lladdress.setVisibility(View.VISIBLE);
                                        tvaddress.setText(order.getCust_address());
                                    } else
                                        lladdress.setVisibility(View.GONE);

                                    if (order.getDriver_name() != null && !order.getDriver_name().trim().isEmpty()) {
                                        lldriver.setVisibility(View.VISIBLE);
                                        tvdriver.setText(order.getDriver_name());
                                        if (order.getRider_status() != null && !order.getRider_status().isEmpty()) {
                                            try {
                                                JSONArray jsonArray = new JSONArray(order.getRider_status());
                                                // The rider status is a JSON array. Its last entry
                                                // gives the current status and its first entry gives
                                                // the phone. An empty array makes getJSONObject(-1)
                                                // throw a JSONException, which the catch swallows,
                                                // leaving the driver status blank.
                                                JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                                                JSONObject jsonObjectphone = jsonArray.getJSONObject(0);
                                                tvdriverstatus.setText(jsonObject.getString("status"));
                                                if (jsonObjectphone.has("phone")) {
                                                    tvdriverphone.setText(jsonObjectphone.getString("phone"));
                                                    lldphone.setVisibility(View.VISIBLE);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        lldriver.setVisibility(View.GONE);
                                    }

                                    // This runs whenever rider_status is present, even with no
                                    // driver name, so it can show lldriver on its own. It
                                    // re-parses the same array and overwrites tvdriver with the
                                    // first entry's name. It also stores the phone as
                                    // tvdriverphone's tag so it can be read back without the
                                    // displayed text.
                                    if (order.getRider_status() != null && !order.getRider_status().isEmpty()) {
                                        lldriver.setVisibility(View.VISIBLE);

                                        try {
                                            JSONArray jsonArray = new JSONArray(order.getRider_status());
                                            JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                                            JSONObject jsonObjectphone = jsonArray.getJSONObject(0);
                                            tvdriverstatus.setText(jsonObject.getString("status"));
                                            if (jsonObjectphone.has("name")) {
                                                tvdriver.setText(jsonObjectphone.getString("name"));
                                                tvdriver.setVisibility(View.VISIBLE);
                                            }
                                            if (jsonObjectphone.has("phone")) {
                                                tvdriverphone.setText(jsonObjectphone.getString("phone"));
                                                tvdriverphone.setTag(jsonObjectphone.getString("phone"));
                                                lldphone.setVisibility(View.VISIBLE);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    // An empty amount keeps the 0 set earlier in this response. An
                                    // empty grand total leaves finalprice at whatever it held
                                    // before this response.
                                    if (!pojo.getAmount().trim().isEmpty())
                                        amount = Double.parseDouble(pojo.getAmount());
                                    if (!pojo.getGrand_total().trim().isEmpty())
                                        finalprice = Double.parseDouble(pojo.getGrand_total());

                                    // pack_charge was read from the same response object, so both
                                    // checks test the same packaging charge. A zero charge hides
                                    // the row.
                                    if (pojo.getPackaging_charge() != null && !pojo.getPackaging_charge().trim().isEmpty() && Double.parseDouble(pack_charge) > 0) {
                                        llcharge.setVisibility(View.VISIBLE);
                                        tvcharge.setText(AppConst.currency + pf.setFormat(pojo.getPackaging_charge()));
                                    } else {
                                        llcharge.setVisibility(View.GONE);
                                    }
                                    // The AppConst lists are static and shared. They are created
                                    // if missing and emptied before the new adapter and
                                    // setItemList run, so entries from a previously shown order do
                                    // not carry over.
                                    if (AppConst.totlist == null)
                                        AppConst.totlist = new ArrayList<>();
                                    AppConst.totlist.clear();
                                    if (AppConst.kplist == null)
                                        AppConst.kplist = new ArrayList<>();
                                    AppConst.kplist.clear();

                                    adapter = new ItemListAdapter(context
                                            , pojo.getOrder_details());
                                    rv.setAdapter(adapter);


                                    setItemList();

                                    dtvgrand.setText(AppConst.currency + pf.setFormat(pojo.getGrand_total()));
                                    // The tags keep the raw, unformatted totals. The payload below
                                    // reads total_amt and grand_total back from these tags, so
                                    // they must be set before the payload is built.
                                    dtvgrand.setTag(pojo.getGrand_total());
                                    dtvamt.setText(AppConst.currency + pf.setFormat(pojo.getAmount()));
                                    dtvamt.setTag(pojo.getAmount());

                                    // lltax is hidden first, so it stays hidden unless setTaxData
                                    // shows it for this order's taxes.
                                    lltax.setVisibility(View.GONE);
                                    setTaxData(pojo.getTaxes_data());

                                    // A rounding value that parses to zero is treated as no
                                    // rounding. cashrounding is set back to null so later code
                                    // sees only non-zero rounding.
                                    if (order.getRounding_json() != null && order.getRounding_json().trim().length() > 0) {
                                        cashrounding = roundHelper.extractRoundJSON(order.getRounding_json());
                                        if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                                            tvcr.setText(cashrounding);
                                            llcr.setVisibility(View.VISIBLE);
                                        } else
                                            cashrounding = null;
                                    } else {
                                        llcr.setVisibility(View.GONE);
                                        cashrounding = null;
                                    }
                                    if (isOnlineOrder) {
                                        btninvoice.setVisibility(View.GONE);
                                    }

                                    // One try block covers redeem points, charges, the payload
                                    // fields, part payment, tip and the image link. If
                                    // redeem_points or tip holds malformed JSON, everything after
                                    // that point is skipped. checkstatus still runs because it
                                    // sits outside the block.
                                    try {
                                        if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                                            JSONObject jsonObject = new JSONObject(order.getRedeem_points());
                                            tvpointtxt.setText(context.getString(R.string.redeem_point) + "(" + jsonObject.getString("redeem_points") + ")");
                                            tvpointtxt.setTag("(" + jsonObject.getString("redeem_points") + ")");
                                            // This builds a hint such as "(10<points text>=1)"
                                            // when points_per_one_currency is "10".
                                            tvpointhint.setText("(" + jsonObject.getString("points_per_one_currency") + getString(R.string.txt_points) + "=1)");
                                            tvpoint.setText(pf.setFormat(jsonObject.getString("redeem_amount")));
                                            llpoint.setVisibility(View.VISIBLE);
                                        }

                                        if (order.getService_charge() != null && order.getService_charge().trim().length() > 0) {
                                            llsercharge.setVisibility(View.VISIBLE);
                                            tvsercharge.setText(AppConst.currency + pf.setFormat(order.getService_charge()));
                                            jsonObj.put("service_charge", order.getService_charge());
                                        } else
                                            llsercharge.setVisibility(View.GONE);

                                        // A zero delivery charge hides the row and is not added to
                                        // the payload.
                                        if (order.getDelivery_charge() != null && order.getDelivery_charge().trim().length() > 0 && Double.parseDouble(order.getDelivery_charge()) > 0) {
                                            lldelivery.setVisibility(View.VISIBLE);
                                            tvdelivery.setText(pf.setFormat(order.getDelivery_charge()));
                                            jsonObj.put("delivery_charge", order.getDelivery_charge());
                                        } else
                                            lldelivery.setVisibility(View.GONE);

                                        jsonObj.put("order_time", tm);
                                        jsonObj.put("order_type", ordertype);
                                        // payment_mode and pay_mode_text both get the payment mode
                                        // string. pay_mode is a separate field from the order.
                                        jsonObj.put("payment_mode", order.getPayment_mode());
                                        jsonObj.put("pay_mode_text", order.getPayment_mode());
                                        jsonObj.put("pay_mode", order.getPay_mode());
                                        jsonObj.put("cash", cash);
                                        jsonObj.put("return_cash", return_cash);
                                        jsonObj.put("total_amt", dtvamt.getTag().toString());
                                        jsonObj.put("grand_total", dtvgrand.getTag().toString());
                                        jsonObj.put("rounding_json", order.getRounding_json());
                                        jsonObj.put("order_no", order_no);
                                        jsonObj.put("token", token);
                                        jsonObj.put("order_comment", ordercomment);
                                        jsonObj.put("cust_name", customername);
                                        jsonObj.put("cust_phone", customernum);
                                        jsonObj.put("tax_no", order.getCust_tax_id());
                                        jsonObj.put("cust_address", order.getCust_address());
                                        jsonObj.put("pack_charge", pack_charge);
                                        jsonObj.put("order_id", orderid);
                                        jsonObj.put("tip", order.getTip());
                                        jsonObj.put("payment_status", order.getPayment_status());
                                        if (order.getTxn_id() != null && !order.getTxn_id().isEmpty())
                                            jsonObj.put("txn_id", order.getTxn_id());
                                        if (offernm != null && offernm.trim().length() > 0)
                                            jsonObj.put("offer_name", offernm);

                                        // "-2" marks a part payment
                                        if (order.getPay_mode().equals("-2")) {
                                            // The part-payment breakdown is shown only while the
                                            // status is not "4".
                                            if (!order.getStatus().equals("4"))
                                                setPart(order.getPart_payment_amt());
                                        }

                                        if (order.getTip() != null && !order.getTip().isEmpty()) {
                                            JSONObject jsonObject = new JSONObject(order.getTip());
                                            if (jsonObject.has("tip_amount")) {
                                                tvtip.setText(pf.setFormat(jsonObject.getString("tip_amount")));
                                                lltip.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        if (order.getItem_album_img_url() != null && !order.getItem_album_img_url().isEmpty())
                                            tvviewimg.setVisibility(View.VISIBLE);
                                        else
                                            tvviewimg.setVisibility(View.GONE);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // This runs last, after every view and payload field has been
                                    // filled, even if JSON parsing above failed.
                                    checkstatus();
                                }
                            } else {
                                // A non-2xx response only closes the dialog. Nothing is shown to
                                // the user and no views change.
                                if (M.pDialog != null && M.pDialog.isShowing())
                                    M.hideLoadingDialog();
                            }

                        }


                        @Override
                        public void onFailure(Call<Order_DetailsPojo> call, Throwable t) {
                            // On network failure the dialog is closed and the screen keeps its
                            // previous content.
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

}
