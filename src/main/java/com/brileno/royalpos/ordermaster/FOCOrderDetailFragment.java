/*
 * Shows one order's details fetched from the server, for the order id passed in the fragment
 * arguments. Only when that id is present does onCreateView load the Globals and KitchenGlobals
 * preferences, bind the views and send the request. The response callback copies header fields,
 * shows an optional discount row parsed from a JSON string, fills the item list through
 * ItemListAdapter, and builds a tax block in which each nonzero tax and each extra charge becomes
 * an inflated row. The static loading dialog in M is shown before the request and hidden on every
 * callback path and on destroy.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.ItemListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FOCOrderDetailFragment extends Fragment {

    /**
     * Argument key for the order id; if the arguments lack it, orderid stays null and the fragment
     * shows the bare inflated layout without loading anything.
     */
    public static final String ARG_ITEM_ID = "item_id";
    String TAG = "FOCOrderDetailFragment";
    Context context;
    ConnectionDetector connectionDetector;
    /**
     * Order header values copied from the response; tm becomes an empty string when the server
     * sends no order time.
     */
    String orderid = null, ordertype, ordercomment, order_no, payment_mode, cash, return_cash, token, customername, tm;
    RecyclerView rv;
    TextView dtvgrand, dtvamt, tvdiscamt, tvdiscper;
    PrintFormat pf;
    /**
     * amount is reset to 0 on each response and set only when the amount string is non-empty,
     * while finalprice keeps its previous value when grand_total is empty.
     */
    float amount, finalprice;
    LinearLayout lltax, llmain, lldiscount;
    /**
     * These start empty and are overwritten only when the matching JSON key exists, so a missing
     * key leaves an empty string and keeps the discount row hidden.
     */
    String dis_amt = "", dis_per = "";
    ItemListAdapter adapter;
    View rootView;
    Order_DetailsPojo order;
    private SharedPreferences sharedPrefs = null;

    public FOCOrderDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            orderid = getArguments().getString(ARG_ITEM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.focorder_detail, container, false);

        new MemoryCache();
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);

        // Without an order id no views are bound and no request is sent.
        if (orderid != null) {

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Globals.loadPreferences(sharedPrefs);
            KitchenGlobals.loadPreferences(sharedPrefs);
            initview();
        }
        return rootView;
    }

    private void initview() {

        // Views must be bound before getData runs, because the asynchronous callback writes
        // straight into them.
        rv = (RecyclerView) rootView.findViewById(R.id.rvitem);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        lltax = (LinearLayout) rootView.findViewById(R.id.lltax);
        lldiscount = (LinearLayout) rootView.findViewById(R.id.lldisc);

        dtvamt = (TextView) rootView.findViewById(R.id.tvamount);
        dtvgrand = (TextView) rootView.findViewById(R.id.tvgrand);

        tvdiscamt = (TextView) rootView.findViewById(R.id.tvdiscountamt);
        tvdiscper = (TextView) rootView.findViewById(R.id.tvdiscountper);
        llmain = (LinearLayout) rootView.findViewById(R.id.todaysorder_detail);

        getData();
    }

    private void getData() {
        llmain.setVisibility(View.VISIBLE);
        M.showLoadingDialog(context);
        // The request carries the restaurant id, the restaurant unique id and the order id;
        // enqueue runs it off the main thread and Retrofit delivers the callback on the main
        // thread on Android.
        Call<Order_DetailsPojo> call = APIServiceHeader.createService(context, OrderAPI.class).getfocOrderDetail(M.getRestID(context), M.getRestUniqueID(context), orderid);
        call.enqueue(new Callback<Order_DetailsPojo>() {

            @Override
            public void onResponse(Call<Order_DetailsPojo> call, Response<Order_DetailsPojo> response) {

                // On a non-2xx response the dialog is hidden and the views keep their layout
                // defaults.
                if (response.isSuccessful()) {
                    final Order_DetailsPojo orderPojos = response.body();
                    M.hideLoadingDialog();
                    if (orderPojos != null) {
                        order = orderPojos;
                        tm = order.getOrder_time();
                        if (tm == null) {
                            tm = "";
                        }

                        order_no = order.getOrder_no();
                        token = order.getToken();
                        ordertype = order.getOrder_type();
                        ordercomment = order.getOrder_comment();
                        payment_mode = order.getPayment_mode();
                        amount = 0;
                        customername = order.getCust_name();
                        cash = order.getCash();
                        return_cash = order.getChange_cash();

                        // The discount arrives as a JSON string, e.g.
                        // {"discount_amount":"10.00","discount_per":"5"}, which shows the
                        // txt_discount text followed by "(5%)" and the amount "10.00"; both values
                        // must be non-blank for the row to appear.
                        String discdetails = orderPojos.getDiscount();
                        lldiscount.setVisibility(View.GONE);
                        if (discdetails != null && discdetails.trim().length() > 0) {
                            try {
                                JSONObject jorder = new JSONObject(discdetails);
                                if (jorder.has("discount_amount"))
                                    dis_amt = jorder.getString("discount_amount");
                                if (jorder.has("discount_per"))
                                    dis_per = jorder.getString("discount_per");

                                if (dis_amt != null && dis_per != null && dis_per.trim().length() > 0 && dis_amt.trim().length() > 0) {
                                    lldiscount.setVisibility(View.VISIBLE);
                                    tvdiscper.setText(context.getString(R.string.txt_discount) + "(" + dis_per + "%)");
                                    tvdiscamt.setText(dis_amt);
                                } else {
                                    lldiscount.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // Malformed discount JSON hides the row instead of failing the
                                // whole screen.
                                e.printStackTrace();
                                lldiscount.setVisibility(View.GONE);
                            }
                        }

                        if (orderPojos.getAmount() != null && orderPojos.getAmount().trim().length() > 0)
                            amount = Float.valueOf(orderPojos.getAmount());

                        if (orderPojos.getGrand_total() != null && orderPojos.getGrand_total().trim().length() > 0)
                            finalprice = Float.valueOf(orderPojos.getGrand_total());

                        // The shared static lists are created on first use and emptied on every
                        // load, so entries from an earlier order do not carry over; nothing in
                        // this file adds to them.
                        if (AppConst.totlist == null)
                            AppConst.totlist = new ArrayList<>();
                        AppConst.totlist.clear();

                        if (AppConst.kplist == null) AppConst.kplist = new ArrayList<>();
                        AppConst.kplist.clear();

                        // Totals and taxes are filled only when the order has at least one item
                        // line; otherwise those views keep their layout defaults.
                        if (orderPojos.getOrder_details() != null && orderPojos.getOrder_details().size() > 0) {

                            adapter = new ItemListAdapter(context, orderPojos.getOrder_details());
                            rv.setAdapter(adapter);

                            // The text gets a leading space, and the unformatted server string is
                            // kept as the view tag.
                            dtvgrand.setText(" " + orderPojos.getGrand_total());
                            dtvgrand.setTag(orderPojos.getGrand_total());

                            dtvamt.setText(" " + orderPojos.getAmount());
                            dtvamt.setTag(orderPojos.getAmount());

                            // The tax block is hidden first and made visible again by setTaxData
                            // only when it has taxes or extra charges to show.
                            lltax.setVisibility(View.GONE);
                            setTaxData(orderPojos.getTaxes_data());
                        }
                    }
                } else {
                    M.hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<Order_DetailsPojo> call, Throwable t) {
                M.hideLoadingDialog();
            }
        });
    }

    /**
     * Rebuilds the tax block from scratch. Each tax whose value string is not exactly "0" is
     * formatted by PrintFormat and labelled "name(per%)", or just by its name when the percent is
     * null; a value such as "0.00" still gets a row because the check compares strings. Extra
     * charges from the order are then appended, so order must already be set when this runs.
     */
    void setTaxData(ArrayList<Tax> tlist) {
        lltax.removeAllViews();
        try {
            // A non-empty list makes the block visible even when every entry is "0" and no row is
            // added.
            if (tlist != null && !tlist.isEmpty()) {
                lltax.setVisibility(View.VISIBLE);

                for (Tax t : tlist) {
                    if (!t.getTax_value().equals("0")) {
                        String taxvalue = pf.setFormat(t.getTax_value());

                        String tname;
                        if (t.getTax_per() != null) {
                            tname = t.getTax_name() + "(" + t.getTax_per() + "%)";
                        } else {
                            tname = t.getTax_name();
                        }
                        setCustomRow(tname, taxvalue);
                    }
                }
            }

            if (order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                // Extra charges are a JSON array, e.g.
                // [{"payment_mode_name":"Card","charges_per":"2","charges_value":"4"}], which adds
                // a row labelled "Card(2%)" with the formatted value of 4.
                JSONArray jTaxList = new JSONArray(order.getExtra_charges());
                for (int i = 0; i < jTaxList.length(); i++) {
                    JSONObject jobj = jTaxList.getJSONObject(i);
                    setCustomRow(jobj.getString("payment_mode_name") + "(" + jobj.getString("charges_per") + "%)", pf.setFormat(jobj.getString("charges_value")));
                }
                lltax.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A JSON error stops at the failing entry; rows added before it stay on screen.
            e.printStackTrace();
        }
    }

    /*dynamic inflater for custom text row*/
    private void setCustomRow(String tname, String tvalue) {
        // Inflated without a parent; the row's inner ll view is appended to lltax, so rows appear
        // in the order of the calls.
        View header = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout ll = header.findViewById(R.id.ll);
        TextView textView = header.findViewById(R.id.tvtext);
        TextView txtValue = header.findViewById(R.id.tvvalue);
        textView.setText(tname);
        txtValue.setText(tvalue);
        lltax.addView(ll);
    }

    /*called when fragment is destroyed*/
    @Override
    public void onDestroy() {
        // The dialog lives statically in M, so it is hidden here if the fragment is destroyed
        // while a request is still pending.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }

}
