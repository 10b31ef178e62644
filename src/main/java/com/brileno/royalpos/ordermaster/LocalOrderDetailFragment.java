/*
 * Shows one locally stored order, looked up by the "orderid" argument, and lets the user cancel
 * it, upload it, build an invoice, or reprint its bill or kitchen ticket. onCreateView loads
 * printer settings and calls initview, which wires the views and calls getData. getData reads the
 * order from DBOrder into fields and into view text and tags. The print paths later read those
 * fields and tags back instead of querying again, so they only work after getData has found the
 * order. getData also clears the static lists AppConst.kplist and AppConst.totlist, which the
 * kitchen reprint reads.
 */
package com.brileno.royalpos.ordermaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.ItemListAdapter;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.InvoiceGenerator;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single onClick serves all five buttons and tells them apart by comparing the clicked view with
 * each button field.
 */
public class LocalOrderDetailFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Context context;
    ItemListAdapter adapter;
    ConnectionDetector cd;
    RecyclerView rv;
    /**
     * Tag used by every Log.d call here, including the full text of each built bill and kitchen
     * ticket.
     */
    String TAG = "LocalOrderDetail";
    /**
     * Taken from the fragment arguments in onCreate. When it is null, onCreateView skips all
     * setup, so no view is found, no data is loaded and no click listener is set.
     */
    String orderid;
    /**
     * Filled by getData. createReceiptData and kitchenreciept read it directly and loop over its
     * order details, so both need getData to have returned an order.
     */
    Order_DetailsPojo order;
    /**
     * Copied from order in getData. ordertype is changed to an empty string when null so that
     * padded print lines never receive null.
     */
    String tm, order_no, amount, token, display_token, ordertype, ordercomment;
    String finalprice, cash, return_cash, payment_mode;
    /**
     * dtvgrand and dtvamt hold the raw grand total and amount strings as tags, while their text
     * has a leading space. The receipt reads the tags, which getData sets only when the order has
     * item rows.
     */
    TextView dtvgrand, dtvamt, tvdiscper, tvdiscamt, tvrounding;
    TextView tvpointhint, tvpoint, tvpointtxt, tvcharge, tvpack, tvtip;
    LinearLayout lldiscount, llsplit, llpart, llcharge, llpack, llpoint, lltip;
    LinearLayout lltax, llmain, llrounding;
    String kitchenprintertarget, kitchenprintermodel;
    /**
     * offernm and cashrounding stay null unless getData finds an offer name or a rounding value
     * other than zero. Both the discount label and the receipt test them for null.
     */
    String cashprintertarget, cashprintermodel, offernm = null, cashrounding = null;
    PrintFormat pf;
    String customername, customerphone;
    private SharedPreferences sharedPrefs = null;
    /**
     * Running total of part payments, reset and summed by setPart and used there to work out the
     * amount still due.
     */
    Double part_amt = 0.0;
    RoundHelper roundHelper;
    Button btnupload, btninvoice, btnprint, btnkitchenprint, btncancel;


    /**
     * Only reads the order id. Everything else waits for onCreateView, which needs the activity as
     * context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderid = getArguments().getString("orderid");
        }
    }


    /**
     * Inflates the layout first so that a view is returned even when there is no order id. All
     * printer and data setup happens only inside the orderid check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.localorder_detail, container, false);
        context = getActivity();
        new MemoryCache();
        cd = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
        if (orderid != null) {
            // Cash and kitchen printer model and target are read once here and kept in fields for
            // the life of the view.
            cashprintermodel = M.getCashPrinterModel(context);
            cashprintertarget = M.getCashPrinterIP(context);
            kitchenprintermodel = M.getKitchenPrinterModel(context);
            kitchenprintertarget = M.getKitchenPrinterIP(context);
            // Globals and KitchenGlobals receive the default shared preferences before initview
            // runs. The print paths later branch on Globals.deviceType and
            // KitchenGlobals.deviceType.
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Globals.loadPreferences(sharedPrefs);
            KitchenGlobals.loadPreferences(sharedPrefs);
            // Connects the printer service that the deviceType 5 branches in both print methods
            // call through AidlUtil.
            AidlUtil.getInstance().connectPrinterService(context);
            AppConst.checkSame(context);
            // initview must run after the context, the PrintFormat and the RoundHelper exist,
            // because getData, which it calls, uses all three.
            initview();
        }
        return rootView;
    }

    /**
     * Finds every view, hides the optional rows, decides which print buttons are visible, loads
     * the order, and only then attaches the click listener.
     */
    private void initview() {
        rv = rootView.findViewById(R.id.rvitem);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // The item list reports a fixed size, so changes in its content do not trigger a new
        // layout pass of the RecyclerView.
        rv.setHasFixedSize(true);
        lltax = rootView.findViewById(R.id.lltax);

        dtvamt = rootView.findViewById(R.id.tvamount);
        dtvgrand = rootView.findViewById(R.id.tvgrand);
        tvdiscamt = rootView.findViewById(R.id.tvdiscountamt);
        tvdiscper = rootView.findViewById(R.id.tvdiscountper);
        tvrounding = rootView.findViewById(R.id.tvrounding);
        tvpoint = rootView.findViewById(R.id.tvpoint);
        tvpointtxt = rootView.findViewById(R.id.tvpointtxt);
        tvpointhint = rootView.findViewById(R.id.tvpointhint);
        tvcharge = rootView.findViewById(R.id.tvcharge);
        tvpack = rootView.findViewById(R.id.tvpackcharge);
        tvtip = rootView.findViewById(R.id.tvtip);
        llmain = rootView.findViewById(R.id.localorder_detail);
        llsplit = rootView.findViewById(R.id.llsplit);
        llpart = rootView.findViewById(R.id.llpart);

        lldiscount = rootView.findViewById(R.id.lldisc);
        llrounding = rootView.findViewById(R.id.llrounding);
        llpoint = rootView.findViewById(R.id.llpoint);
        // The points, charge, packaging and tip rows start hidden. getData shows each one only
        // when the order carries the matching value.
        llpoint.setVisibility(View.GONE);
        llcharge = rootView.findViewById(R.id.llcharge);
        llcharge.setVisibility(View.GONE);
        llpack = rootView.findViewById(R.id.llpack);
        llpack.setVisibility(View.GONE);
        lltip = rootView.findViewById(R.id.lltip);
        lltip.setVisibility(View.GONE);
        btnupload = rootView.findViewById(R.id.btnupload);
        btnupload.setTypeface(AppConst.font_medium(context));
        btninvoice = rootView.findViewById(R.id.btninvoice);
        btninvoice.setTypeface(AppConst.font_medium(context));
        btnprint = rootView.findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_medium(context));
        btnkitchenprint = rootView.findViewById(R.id.btn_kitchen_printer);
        btnkitchenprint.setTypeface(AppConst.font_medium(context));
        btncancel = rootView.findViewById(R.id.btncancel);
        btncancel.setTypeface(AppConst.font_medium(context));
        TextView sc = rootView.findViewById(R.id.txtSC);
        // The service charge label comes from the stored custom text, so the row header matches
        // the label used on the printed bill.
        sc.setText(M.retriveVal(M.key_custom_service_charge, context));
        // The kitchen reprint button is shown only when M.getType returns "1" or "3". The checks
        // that follow can only hide buttons, never show them again.
        if (M.getType(context).equals("1") || M.getType(context).equals("3"))
            btnkitchenprint.setVisibility(View.VISIBLE);
        else
            btnkitchenprint.setVisibility(View.GONE);

        // Restriction flags run after the type check, so a restriction hides a button even where
        // the type would show it.
        if (M.isCustomAllow(M.key_restrict_reprint_kot, context))
            btnkitchenprint.setVisibility(View.GONE);
        if (M.isCustomAllow(M.key_restrict_reprint_bill, context))
            btnprint.setVisibility(View.GONE);
        // AppConst.hidereprint hides both reprint buttons at once, whatever the earlier checks
        // decided.
        if (AppConst.hidereprint(context)) {
            btnprint.setVisibility(View.GONE);
            btnkitchenprint.setVisibility(View.GONE);
        }
        // Data is loaded before the listeners are attached, so a click cannot reach the print
        // paths before the fields they read are filled.
        getData();
        btninvoice.setOnClickListener(this);
        btnupload.setOnClickListener(this);
        btnprint.setOnClickListener(this);
        btnkitchenprint.setOnClickListener(this);
        btncancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel rewrites the stored order JSON with order_status "4" and saves it back through
        // updateOrderStatus.
        if (view == btncancel) {
            DBOrder dbo = new DBOrder(context);
            LocalOrderPojo lop = dbo.getByOrderId(orderid);
            // Assumes getByOrderId returns a row; the button is only visible when getData found
            // the order.
            String orderjson = lop.getOrder();
            try {
                JSONObject jobj = new JSONObject(orderjson);
                jobj.put("order_status", "4");
                Boolean res = dbo.updateOrderStatus(String.valueOf(jobj), orderid);
                // The button is hidden whether the update worked or not, so a second cancel cannot
                // be sent from this screen.
                btncancel.setVisibility(View.GONE);
                // On success a "refreshlist" event goes out on the EventBus so that listeners can
                // reload. On failure the order_already_upload message is shown.
                if (res)
                    EventBus.getDefault().post("refreshlist");
                else
                    M.showToast(context, getString(R.string.order_already_upload));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (view == btnkitchenprint) {
            // The per-category kitchen printer path runs only when category printing is on and
            // AppConst.kplist has entries. Otherwise one ticket goes to the single configured
            // kitchen printer.
            if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && AppConst.kplist.size() > 0) {
                Handler handler = new Handler();
                // i walks AppConst.totlist in step with kplist, so totlist needs at least as many
                // entries as kplist. delay is in milliseconds.
                int i = 0, delay = 0;
                for (KitchenPrinterPojo kitchenPrinterPojo : AppConst.kplist) {
                    // Entries with a blank device type or "0" are skipped, but their totlist value
                    // still adds to the delay of the later printers.
                    if (kitchenPrinterPojo.getDeviceType() != null && kitchenPrinterPojo.getDeviceType().trim().length() > 0 && !kitchenPrinterPojo.getDeviceType().equals("0")) {
                        // Each ticket is scheduled on the main thread after the running delay. The
                        // lambda captures that entry's category, printer id, parsed device type,
                        // advance flag, paper width and settings.
                        handler.postDelayed(() -> kitchenreciept(kitchenPrinterPojo.getCategoryid(), kitchenPrinterPojo.getId(), Integer.parseInt(kitchenPrinterPojo.getDeviceType()), kitchenPrinterPojo.isAdv(), kitchenPrinterPojo.getPaper_width(), kitchenPrinterPojo.getStar_settings()), delay);
                    }
                    // Delay grows by the totlist value in seconds. With totlist [2, 3], the first
                    // printer starts at 0 ms, the second at 2000 ms and a third at 5000 ms.
                    delay += AppConst.totlist.get(i) * 1000;
                    i++;
                }
            } else
                kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context), null);
        } else if (view == btnprint) {
            // The order row is fetched here but is only used by the branch for types "2" and "4".
            LocalOrderPojo lop = new DBOrder(context).getByOrderId(orderid);
            // The else below belongs to the inner type check. Nothing prints unless a cash printer
            // is on and Globals.deviceType is not 0; then types "2" and "4" use OtherPrintReceipt
            // and all other types use createReceiptData.
            if (M.isCashPrinter(context) && Globals.deviceType != 0)
                if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                    try {
                        JSONObject jsonObject = new JSONObject(lop.getOrder());
                        // The stored order JSON gets an isDuplicate flag before it is passed to
                        // OtherPrintReceipt. The change is made on the parsed copy only and is not
                        // saved.
                        jsonObject.put("isDuplicate", true);
                        new OtherPrintReceipt(context, jsonObject).createOtherReceiptData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    createReceiptData();
        } else if (view == btnupload) {
            // Upload asks for confirmation first. Only the positive button sends the order; the
            // negative button just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom).setTitle(R.string.txt_upload_order).setMessage(getString(R.string.msg_upload_confirmation)).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The row is read again when the user confirms, so the upload sends what is
                    // stored at that moment. A missing row does nothing.
                    LocalOrderPojo lop = new DBOrder(context).getByOrderId(orderid);
                    if (lop != null) {
                        try {
                            // The row id, not orderid, is passed on because passJsonObjectTakeWay
                            // marks that row as sent after a 200 response.
                            passJsonObjectTakeWay(lop.getId(), new JSONObject(lop.getOrder()));
                        } catch (JSONException e) {
                            Log.d(TAG, "error:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }); builder.create().show();
        } else if (view == btninvoice) {
            // The stored order JSON is turned into a SendOrderPojo by the same DBOrder.orderJson
            // used for upload and passed to InvoiceGenerator. A JSON parse error ends the action
            // without any message.
            InvoiceGenerator ig = new InvoiceGenerator(context);
            DBOrder dbo = new DBOrder(context);
            LocalOrderPojo localOrderPojo = dbo.getByOrderId(orderid);
            try {
                SendOrderPojo jsonObject = dbo.orderJson(new JSONObject(localOrderPojo.getOrder()));
                ig.getInvoiceByJSON(jsonObject);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Loads the order detail for orderid with the "takeaway" argument, copies its values into
     * fields and fills every summary row. When the order is null, only the loading dialog opens
     * and closes and the views stay empty.
     */
    private void getData() {
        llmain.setVisibility(View.VISIBLE);
        M.showLoadingDialog(context);
        order = new DBOrder(context).getOrderDetail(orderid, context, "takeaway");
        if (order != null) {

            // An order marked "pending" cannot be uploaded again from here.
            if (order.getIssend() != null && order.getIssend().equals("pending"))
                btnupload.setVisibility(View.GONE);

            tm = order.getOrder_time();

            order_no = order.getOrder_no();
            token = order.getToken();
            display_token = order.getDisplay_token();
            ordertype = order.getOrder_type();
            ordercomment = order.getOrder_comment();

            payment_mode = order.getPayment_mode();
            amount = order.getAmount();

            finalprice = order.getGrand_total();

            cash = order.getCash();

            // return_cash is the change handed back. It and cash are printed only when the change
            // is not zero.
            return_cash = order.getChange_cash();

            customername = order.getCust_name();
            customerphone = order.getCust_phone();

            // Null cash, change and order type become empty strings so that later string use and
            // padding do not fail.
            if (cash == null) cash = "";
            if (return_cash == null) return_cash = "";
            if (ordertype == null) ordertype = "";
            // Cancel is offered only while the status is not "4" and issend is exactly "no", that
            // is, for a cancellable order not yet sent.
            if (order.getStatus().equals("4") || !order.getIssend().equals("no"))
                btncancel.setVisibility(View.GONE);
            else
                btncancel.setVisibility(View.VISIBLE);
            // The static kitchen printer list and its delay list are created if missing and
            // emptied on every load. The kitchen reprint click reads both.
            if (AppConst.totlist == null) AppConst.totlist = new ArrayList<>();
            AppConst.totlist.clear();

            if (AppConst.kplist == null) AppConst.kplist = new ArrayList<>();
            AppConst.kplist.clear();

            // The item list, totals and tax rows are filled only when the order has item rows, so
            // the dtvgrand and dtvamt tags stay unset for an order with no items.
            if (order.getOrder_details() != null && order.getOrder_details().size() > 0) {
                adapter = new ItemListAdapter(context, order.getOrder_details());
                rv.setAdapter(adapter);
                dtvgrand.setText(" " + order.getGrand_total());
                // The raw grand total goes into the tag for the later arithmetic, because the
                // shown text starts with a space.
                dtvgrand.setTag(order.getGrand_total());

                dtvamt.setText(" " + order.getAmount());
                dtvamt.setTag(order.getAmount());
                // The tax block is hidden first; setTaxData shows it again only when there is a
                // tax or an extra charge row to add.
                lltax.setVisibility(View.GONE);
                setTaxData(order.getTaxes_data(), order.getAmount());

            }

            // Split payments are listed only when split data is present.
            if (order.getSplit_data() != null && order.getSplit_data().size() > 0)
                setSplit(order.getSplit_data());

            // Part payments are listed only for pay mode "-2" with a non-blank part payment
            // string.
            if (order.getPay_mode().equals("-2"))
                if (order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0)
                    setPart(order.getPart_payment_amt());

            if (order.getOffer_name() != null && order.getOffer_name().trim().length() > 0)
                offernm = order.getOffer_name();

            // A JSON error anywhere in the discount, rounding, points or tip parsing skips the
            // remaining parts of this block and hides the discount row.
            try {
                String dis = order.getDiscount();
                // The discount string "0" means no discount. Any other non-blank value must be a
                // JSON object, and only its discount_amount is shown.
                if (dis != null && dis.trim().length() > 0 && !dis.equals("0")) {

                    String discamt = "";
                    JSONObject jsonObject = new JSONObject(dis);
                    if (jsonObject.has("discount_amount"))
                        discamt = jsonObject.getString("discount_amount");

                    if (discamt != null && discamt.trim().length() > 0) {
                        lldiscount.setVisibility(View.VISIBLE);
                        // The offer name, if any, goes on a second line under the discount label,
                        // for example "Discount" then "(Offer)".
                        if (offernm != null && offernm.trim().length() > 0)
                            tvdiscper.setText(getString(R.string.txt_discount) + "\n" + "(" + offernm + ")");
                        else
                            tvdiscper.setText(getString(R.string.txt_discount));
                        tvdiscamt.setText(pf.setFormat(discamt));
                    } else
                        lldiscount.setVisibility(View.GONE);

                } else {
                    lldiscount.setVisibility(View.GONE);
                }

                // The rounding is shown only when the extracted value parses to a non-zero number.
                // A zero value is turned into null so that the receipt also leaves it out.
                if (order.getRounding_json() != null && order.getRounding_json().trim().length() > 0) {
                    cashrounding = roundHelper.extractRoundJSON(order.getRounding_json());
                    if (cashrounding != null && Double.parseDouble(cashrounding) != 0.0) {
                        tvrounding.setText(cashrounding);
                        llrounding.setVisibility(View.VISIBLE);
                    } else
                        cashrounding = null;
                } else {
                    llrounding.setVisibility(View.GONE);
                    cashrounding = null;
                }


                // Redeemed points come as JSON with redeem_points, points_per_one_currency and
                // redeem_amount. The tag keeps the "(points)" suffix that the receipt adds after
                // its own label.
                if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                    JSONObject jsonObject = new JSONObject(order.getRedeem_points());
                    tvpointtxt.setText(context.getString(R.string.redeem_point) + "(" + jsonObject.getString("redeem_points") + ")");
                    tvpointtxt.setTag("(" + jsonObject.getString("redeem_points") + ")");
                    // The hint shows the rate. For points_per_one_currency 10 it reads "(10"
                    // followed by the points text and "=1)".
                    tvpointhint.setText("(" + jsonObject.getString("points_per_one_currency") + getString(R.string.txt_points) + "=1)");
                    tvpoint.setText(pf.setFormat(jsonObject.getString("redeem_amount")));
                    llpoint.setVisibility(View.VISIBLE);
                } else {
                    llpoint.setVisibility(View.GONE);
                }
                // The tip row appears only when the tip JSON has tip_amount. A tip string without
                // that key leaves the row hidden.
                if (order.getTip() != null && !order.getTip().isEmpty()) {
                    JSONObject tipJson = new JSONObject(order.getTip());
                    if (tipJson.has("tip_amount")) {
                        tvtip.setText(pf.setFormat(tipJson.getString("tip_amount")));
                        lltip.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                lldiscount.setVisibility(View.GONE);
            }
            // AppConst.checkschmitten hides bill reprint after the item and total views have been
            // filled.
            if (AppConst.checkschmitten(context)) {
                btnprint.setVisibility(View.GONE);
            }

            // Any non-blank service charge, including "0", shows the row, formatted by the
            // PrintFormat.
            if (order.getService_charge() != null && order.getService_charge().trim().length() > 0) {
                llcharge.setVisibility(View.VISIBLE);
                tvcharge.setText(pf.setFormat(order.getService_charge()));
            } else
                llcharge.setVisibility(View.GONE);

            // Packaging charge follows the same rule on screen, but the receipt prints it only
            // when it is above zero.
            if (order.getPackaging_charge() != null && !order.getPackaging_charge().trim().isEmpty()) {
                llpack.setVisibility(View.VISIBLE);
                tvpack.setText(pf.setFormat(order.getPackaging_charge()));
            } else
                llpack.setVisibility(View.GONE);

        }
        // Closes the loading dialog in both cases, whether or not an order was found.
        M.hideLoadingDialog();
    }

    /**
     * Lists each part payment under llpart and, when there is a single payment, the amount still
     * due. part_amt is reset before the payments are summed. A JSON error
     * stops the listing without a message and keeps the rows already added.
     */
    private void setPart(String part_payment_amt) {
        // Expects a JSON array of objects that each hold amount and payment_mode_text. An empty
        // array leaves any earlier rows in place.
        try {
            JSONArray jsonArray = new JSONArray(part_payment_amt);
            if (jsonArray.length() > 0) {
                llpart.removeAllViews();
                part_amt = 0.0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Double amt = Double.parseDouble(jsonObject.getString("amount"));
                    part_amt = part_amt + amt;

                    View u_list = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lls = u_list.findViewById(R.id.lls);
                    TextView tvamt = u_list.findViewById(R.id.tvamt);
                    TextView tvmode = u_list.findViewById(R.id.tvmode);
                    TextView txt = u_list.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.txt_amount_paid));
                    tvmode.setText(jsonObject.getString("payment_mode_text"));
                    tvamt.setText(pf.setFormat(jsonObject.getString("amount")));
                    // Adds the inner LinearLayout of the inflated row, which has no parent because
                    // the row was inflated without one.
                    llpart.addView(lls);
                }
                // With one payment, the amount due is grand total minus that payment: a grand
                // total of 100 with 40 paid shows 60. With two or more payments no due row is
                // added.
                if (jsonArray.length() == 1) {
                    Double amt = Double.parseDouble(order.getGrand_total()) - part_amt;
                    View u_list = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lls = u_list.findViewById(R.id.lls);
                    TextView tvamt = u_list.findViewById(R.id.tvamt);
                    TextView txt = u_list.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.amount_due));
                    LinearLayout llpt = u_list.findViewById(R.id.llpt);
                    // The due row hides its payment mode part, since no mode belongs to the
                    // remaining amount.
                    llpt.setVisibility(View.GONE);
                    tvamt.setText(pf.setFormat(String.valueOf(amt)));
                    llpart.addView(lls);

                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Clears llsplit and adds one row per split with its amount and payment mode. Split amounts
     * are shown as stored, without the PrintFormat formatting used for part payments.
     */
    private void setSplit(ArrayList<SplitPojo> split_data) {
        if (split_data != null && split_data.size() > 0) {

            llsplit.removeAllViews();
            for (SplitPojo splitpojo :
                    split_data) {
                View u_list = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                LinearLayout lls = u_list.findViewById(R.id.lls);
                TextView tvamt = u_list.findViewById(R.id.tvamt);
                TextView tvmode = u_list.findViewById(R.id.tvmode);

                tvamt.setText(splitpojo.getSplit_amount());
                tvmode.setText(splitpojo.getPayment_mode());
                llsplit.addView(lls);
            }
        }
    }

    /**
     * Rebuilds the tax block: first one row per tax, then one per extra charge. The subtotal
     * argument is not read here.
     */
    void setTaxData(ArrayList<Tax> taxlist, String subtotal) {
        lltax.removeAllViews();
        if (taxlist != null && !taxlist.isEmpty()) {
            lltax.setVisibility(View.VISIBLE);
            for (Tax tax :
                    taxlist) {
                // Skips a tax only when its value is the exact string "0", so a value such as
                // "0.00" still gets a row.
                if (!tax.getTax_value().equals("0")) {
                    String amount = pf.setFormat(tax.getTax_value());
                    // The label takes the percentage only when tax_per is not null: tax name "Tax
                    // A" with tax_per "5" gives "Tax A(5%)".
                    setCustomRow(tax.getTax_per() != null ? tax.getTax_name() + "(" + tax.getTax_per() + "%)" : tax.getTax_name(), amount);
                }
            }
        }
        // Extra charges come from the order as a JSON array of payment_mode_name, charges_per and
        // charges_value, and are labelled like "Card(2%)".
        if (order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(order.getExtra_charges());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    setCustomRow(jsonObject.getString("payment_mode_name") + "(" + jsonObject.getString("charges_per") + "%)", pf.setFormat(jsonObject.getString("charges_value")));
                }
                // The block is shown when the extra charge string parses, even if the array is
                // empty. A parse error is only logged.
                lltax.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "error:" + e.getMessage());
            }
        }

    }

    /**
     * Inflates one tax_row and adds its inner LinearLayout, with label and value set, to the end
     * of lltax. Rows are added in call order.
     */
    private void setCustomRow(String taxtxt, String taxvalue) {
        View view = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout ll = view.findViewById(R.id.ll);
        TextView tvtext = view.findViewById(R.id.tvtext);
        TextView tvvalue = view.findViewById(R.id.tvvalue);
        tvtext.setText(taxtxt);
        tvvalue.setText(taxvalue);
        lltax.addView(ll);
    }

    /**
     * Uploads one stored order. The order JSON is turned into the request object, the service is
     * chosen, and the result drives the local status and the list refresh.
     */
    public void passJsonObjectTakeWay(String id, JSONObject jsonObject) {
        SendOrderPojo sendOrderPojo = new DBOrder(context).orderJson(jsonObject);
        // Without a request object or without a connection, only the no-internet message is shown,
        // even when the cause was a request object that could not be built.
        if (sendOrderPojo != null && cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            try {
                // When the order JSON has a brand_id, the service is rebuilt with it. If reading
                // it fails, the default service made just above is kept.
                if (jsonObject.has("brand_id"))
                    orderAPI = APIServiceHeader.createService(context, OrderAPI.class, jsonObject.getString("brand_id"));
            } catch (JSONException e) {
            }
            orderAPI.sendOrder(sendOrderPojo).enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    // Only an HTTP success with a body is handled. Any other response just closes
                    // the loading dialog.
                    if (response.isSuccessful()) {
                        SendSuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            // Status 200 shows the success message, marks the row as sent through
                            // updateStatus, and posts "refreshlist".
                            if (successPojo.getStatus() == 200) {
                                M.showToast(context, getString(R.string.upload_success_msg));
                                DBOrder dbo = new DBOrder(context);
                                dbo.updateStatus(id);
                                EventBus.getDefault().post("refreshlist");
                            } else if (successPojo.getStatus() == 418)
                                Toast.makeText(context, R.string.upload_fail, Toast.LENGTH_SHORT).show();
                            else {
                                M.showToast(context, getString(R.string.upload_success_msg));
                                EventBus.getDefault().post("refreshlist");
                            }
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                    // On a network failure only the loading dialog is closed, and no message is
                    // shown.
                    M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, getString(R.string.no_internet_error));
    }

    /**
     * Builds the bill text line by line in the order of the printed receipt and sends it to a
     * print activity or to the AidlUtil printer, depending on Globals.deviceType. It returns false
     * only for errors that are not JSON errors.
     */
    private boolean createReceiptData() {
        StringBuilder printdata = new StringBuilder();
        // Logo and footer images are loaded only when the file exists under AppConst.folder_dir
        // and the matching print option is on.
        File logo = new File(AppConst.folder_dir + "logo.png");
        File footerimg = new File(AppConst.folder_dir + "footerimg.png");
        Bitmap bitmap = null;
        Bitmap footerbitmap = null;
        String brandname;
        if (logo.exists() && M.getCustomPrint(M.key_logo, context))
            bitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
        if (footerimg.exists() && M.getCustomPrint(M.key_footer_img, context))
            footerbitmap = BitmapFactory.decodeFile(footerimg.getAbsolutePath());
        // The paper size is set before any padLine or divider call, so every line that follows is
        // padded for the bill width.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        try {
            if (M.getCustomPrint(M.key_brandName, context)) brandname = M.getBrandName(context);
            else brandname = "";
            // Below 5 the header uses dollar-delimited tags for size and alignment. At 5 the logo
            // is printed at once through AidlUtil before the text. Above 5 the brand name is plain
            // text.
            if (Globals.deviceType < 5) {
                printdata.append("$codepage3$");
                printdata.append("$al_center$" + "$al_center$");
                printdata.append("$bighw$" + " $al_center$");
                if (M.getCustomPrint(M.key_brandName, context))
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        printdata.append("$bigh$" + " $al_center$");
                        printdata.append(pf.padLine2(brandname, "") + " $big$ " + "\n\n");
                    } else {
                        printdata.append("$bold$" + "$bigl$" + " $al_center$");
                        printdata.append(pf.padLine2(brandname, "") + " $big$ $unbold$" + "\n"
                                + "\n");
                    }

            } else if (Globals.deviceType == 5) {
                if (bitmap != null)
                    AidlUtil.getInstance().printBitmap(bitmap);
                if (M.getCustomPrint(M.key_brandName, context))
                printdata.append(pf.padLine2(brandname, "") + "\n\n");
            } else if (M.getCustomPrint(M.key_brandName, context))
                printdata.append(pf.padLine2(brandname, "") + "\n"
                        + "\n");

            // Each outlet line depends on its own print option, and the tax number line also needs
            // a non-blank value from M.getGST.
            if (M.getCustomPrint(M.key_location, context))
                printdata.append(pf.padLine2(M.getRestName(context), "") + "\n");
            if (M.getCustomPrint(M.key_outlet_address, context))
                printdata.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            if (M.getCustomPrint(M.key_outlet_phone, context))
                printdata.append(pf.padLine2(getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            if (M.getCustomPrint(M.key_outlet_tax_no, context))
                if (M.getGST(context) != null && !M.getGST(context).trim().isEmpty())
                    printdata.append(pf.padLine2(M.getGST(context), "") + "\n");
            printdata.append(pf.divider() + "\n");

            String orderby = getString(R.string.txt_order_by);
            String timetxt = "";

            // For M.getType values "2" and "4" the order-by label reads as salesman.
            if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                orderby = getString(R.string.txt_salesman);

            // A local copy of tm takes the day-first form, which the QR code text and the
            // advance-print JSON read afterwards. The field keeps the stored year-first form.
            String tm = this.tm;
            if (tm != null && !tm.isEmpty()) {
                DateTimeFormat dateTimeFormat = new DateTimeFormat();
                tm = dateTimeFormat.dmyhms.format(dateTimeFormat.convertStringToDate(order.getOrder_time(),
                        dateTimeFormat.ymdhms));
            }
            // Three layouts: the time alone when order-by is off; name and time on one line on
            // normal paper; name and time on separate lines on small paper.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                printdata.append(pf.padLine2(tm, timetxt) + "\n");
            } else if (PrintFormat.setSize != PrintFormat.smallsize) {
                printdata.append(pf.padLine2(orderby + " : " + M.getWaitername(context), tm) + "\n");
            } else {
                printdata.append(pf.padLine2(orderby + " : " + M.getWaitername(context), timetxt) + "\n");
                printdata.append(pf.padLine2(tm, timetxt) + "\n");
            }

            // The payment line needs the option and a non-blank payment mode.
            if (M.getCustomPrint(M.key_payment_type, context) && payment_mode != null && !payment_mode.trim().isEmpty())
                printdata.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode, timetxt) + "\n");

            // token is used when key_token is on, but when M.isAllowDT holds, a non-blank
            // display_token replaces it even if key_token is off.
            String tokenType = "";
            if (M.getCustomPrint(M.key_token, context))
                tokenType = token;
            if (M.isAllowDT(context))
                if (display_token != null && !display_token.trim().isEmpty())
                    tokenType = display_token;
            if (tokenType != null && tokenType.trim().length() > 0) {
                if (Globals.deviceType < 5) {
                    printdata.append("$bigw$" + " $al_center$");
                    printdata.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + tokenType, timetxt) + " $big$" + "\n");
                } else
                    printdata.append(pf.padLine2(context.getResources().getString(R.string.txt_token)
                            + " # " + tokenType, timetxt) + "\n");
                printdata.append(pf.divider() + "\n");
            }

            // When key_invoice_no is off, the invoice number is blanked and the table or order
            // type is padded next to an empty string.
            String invoiceno = getString(R.string.invoice_no) + " # " + order_no;
            if (!M.getCustomPrint(M.key_invoice_no, context)) invoiceno = "";

            // A table name takes the right side of the invoice line, ahead of the order type.
            if (order.getTable_name() != null && order.getTable_name().trim().length() > 0) {
                String tablename = getString(R.string.table).toUpperCase() + " #" + order.getTable_name();
                printdata.append(pf.padLine2(invoiceno, tablename) + "\n");
            } else {
                if (M.getCustomPrint(M.key_order_type, context)) {
                    printdata.append(pf.padLine2(invoiceno, ordertype) + "\n");
                } else if (!invoiceno.isEmpty())
                    printdata.append(pf.padLine2(invoiceno, timetxt) + "\n");
            }

            // The duplicate marker is added only by this print option; the isDuplicate flag set in
            // onClick is only for the other receipt type.
            if (M.getCustomPrint(M.key_print_duplicate, context))
                printdata.append(pf.padLine4(getString(R.string.duplicate)) + "\n");

            printdata.append(pf.divider() + "\n");

            // The customer address is printed only together with a non-empty customer name, since
            // it sits inside the name check.
            if (M.getCustomPrint(M.key_cust_name, context))
                if (customername != null && customername.length() > 0) {
                    printdata.append(pf.padLine2(getString(R.string.txt_customer_name) + " " + customername, timetxt) + "\n");
                    if (M.getCustomPrint(M.key_cust_address, context))
                        if (order.getCust_address() != null && !order.getCust_address().isEmpty())
                            printdata.append(pf.padLine2(order.getCust_address(), timetxt) + "\n");
                    printdata.append(pf.divider() + "\n");
                }
            if (M.getCustomPrint(M.key_order_note, context))
                if (ordercomment != null && ordercomment.length() > 0) {
                    printdata.append(pf.padLine2(ordercomment, timetxt) + "\n");
                    printdata.append(pf.divider() + "\n");
                }
            // customerCompTax is filled only when the tax id line is printed, and it is passed on
            // to the QR text and to the advance-print JSON.
            String customerCompTax = "";
            if (M.getCustomPrint(M.key_cust_taxno, context))
                if (order.getCust_tax_id() != null && !order.getCust_tax_id().isEmpty()) {
                    customerCompTax = order.getCust_tax_id();
                    printdata.append(pf.padLine2(order.getCust_tax_id(), timetxt) + "\n");
                    printdata.append(pf.divider() + "\n");
                }

            // customer_data must be a JSON object. Only its card_no is printed, and only when that
            // option is on.
            if (order.getCustomer_data() != null && !order.getCustomer_data().isEmpty()) {
                JSONObject jsonObject = new JSONObject(order.getCustomer_data());
                if (M.getCustomPrint(M.key_cust_cardno, context))
                    if (jsonObject.has("card_no")) {
                        printdata.append(pf.padLine2(jsonObject.getString("card_no"), timetxt) + "\n");
                        printdata.append(pf.divider() + "\n");
                    }
            }

            if (M.getCustomPrint(M.key_transid, context))
                if (order.getTxn_id() != null && order.getTxn_id().trim().length() > 0) {
                    String transid = order.getTxn_id();
                    printdata.append(pf.padLine2(transid, timetxt) + "\n");
                    printdata.append(pf.divider() + "\n");
                }

            // The item table has four columns: item, qty, rate and amount. Each item below uses
            // the same padLine1 layout.
            printdata.append(pf.padLine1(getString(R.string.item), getString(R.string.txt_qty), getString(R.string.txt_rate),
                    getString(R.string.txt_amount)) + "\n");
            printdata.append(pf.divider() + "\n");

            // Totals for the item count, the summed quantity and the summed savings, filled by the
            // loop and printed after it.
            int total_item = 0, total_qty = 0;
            double total_saving = 0;
            for (int i = 0; i < order.getOrder_details().size(); i++) {
                String weight = "";
                total_item = total_item + 1;
                String qty = order.getOrder_details().get(i).getQuantity();
                // Quantity must be an integer string. A decimal quantity throws here; the general
                // handler catches it and the method returns false without printing.
                total_qty = total_qty + Integer.parseInt(qty);

                String itemname = order.getOrder_details().get(i).getDishname();
                String amount = order.getOrder_details().get(i).getPrice();
                String pridish = order.getOrder_details().get(i).getPriceperdish();
                // With the price-without-tax option, the without-tax amount and per-dish price are
                // used only when both are present; otherwise the taxed values stay.
                if (M.isPriceWT(context)) {
                    if (order.getOrder_details().get(i).getPrice_without_tax() != null && order.getOrder_details().get(i).getPrice_per_dish_without_tax() != null) {
                        amount = order.getOrder_details().get(i).getPrice_without_tax();
                        pridish = order.getOrder_details().get(i).getPrice_per_dish_without_tax();
                    }
                }

                // A per-dish price of zero is derived from amount and quantity: amount 30 with
                // quantity 3 gives a rate of 10.0.
                if (Double.parseDouble(pridish) == 0.0) {
                    Double priCal = Double.parseDouble(amount) / Long.parseLong(qty);
                    pridish = priCal.toString();
                }
                // A positive weight is added to the item name with its display name, so weight 0.5
                // with display name "kg" gives "Name 0.5kg".
                if (order.getOrder_details().get(i).getWeight() != null && !order.getOrder_details().get(i).getWeight().trim().isEmpty() && Double.parseDouble(order.getOrder_details().get(i).getWeight()) > 0) {
                    weight = order.getOrder_details().get(i).getWeight() + order.getOrder_details().get(i).getDisplay_name();

                    itemname = itemname + " " + weight;
                }
                printdata.append(pf.padLine1(itemname, qty, pf.setFormat(pridish), pf.setFormat(amount)) + "\n");

                String mrp = "", saving = "";
                // Every non-zero saving adds to total_saving even when the per-item saving line is
                // off. MRP is printed only with both the saving and MRP options.
                if (order.getOrder_details().get(i).getSaving_amt() != null && !order.getOrder_details().get(i).getSaving_amt().isEmpty() && Double.parseDouble(order.getOrder_details().get(i).getSaving_amt()) != 0.0) {
                    total_saving = total_saving + Double.parseDouble(order.getOrder_details().get(i).getSaving_amt());
                    if (M.getCustomPrint(M.key_item_saving, context)) {
                        saving = "SAVING " + pf.setFormat(order.getOrder_details().get(i).getSaving_amt());
                        if (M.getCustomPrint(M.key_item_mrp, context))
                            if (order.getOrder_details().get(i).getMrp() != null && !order.getOrder_details().get(i).getMrp().isEmpty())
                                mrp = "MRP." + pf.setFormat(order.getOrder_details().get(i).getMrp());
                    }
                }
                if (!mrp.isEmpty() || !saving.isEmpty())
                    printdata.append(pf.padLine2(mrp, saving) + "\n");
                // Preference JSON, when present, is printed in place of the older pre list. Its
                // price is the without-tax amount when the price-without-tax option is on.
                if (order.getOrder_details().get(i).getPreferences_json() != null && !order.getOrder_details().get(i).getPreferences_json().isEmpty()) {
                    for (VarPojo varPojo : order.getOrder_details().get(i).getPreferences_json()) {
                        String varTxt = varPojo.getName() + "-"
                                + pf.setFormat(varPojo.getAmount());
                        if (M.isPriceWT(context))
                            varTxt = varPojo.getName() + "-"
                                    + pf.setFormat(varPojo.getAmount_wt());
                        printdata.append(pf.padLine2("    " + varPojo.getQuantity() + " X " + varTxt, "   ") + "\n");
                    }
                } else if (order.getOrder_details().get(i).getPre() != null && !order.getOrder_details().get(i).getPre().isEmpty()) {
                    for (PreModel premodel : order.getOrder_details().get(i).getPre()) {
                        String prenm = premodel.getPrenm() + "-"
                                + premodel.getPreprice();
                        printdata.append(pf.padLine2("    " + prenm, "    ") + "\n");
                    }
                }

                // The line holds the txt_hsn label with the item's hsn number, padded in the item
                // column only.
                if (M.getCustomPrint(M.key_hsn_no, context))
                    if (order.getOrder_details().get(i).getHsn_no() != null && order.getOrder_details().get(i).getHsn_no().trim().length() > 0) {
                        String txt = context.getString(R.string.txt_hsn) + order.getOrder_details().get(i).getHsn_no();
                        printdata.append(pf.padLine1(txt, "", "", " ") + "\n");
                    }

                // Combo contents print only when combo_flag is the string "true" and the combo
                // list is not empty.
                if (order.getOrder_details().get(i).getCombo_flag().equals("true") && order.getOrder_details().get(i).getCombo_item() != null && order.getOrder_details().get(i).getCombo_item().size() > 0) {
                    for (ComboModel comboModel : order.getOrder_details().get(i).getCombo_item()) {
                        String txt = comboModel.getItem_name();
                        printdata.append(pf.padLine1(txt, "", "", " ") + "\n");
                    }
                }

                // Package items print one name per line under their parent item, with no quantity.
                if (order.getOrder_details().get(i).getPackage_item() != null && !order.getOrder_details().get(i).getPackage_item().isEmpty()) {
                    for (ComboModel comboModel : order.getOrder_details().get(i).getPackage_item()) {
                        String txt = comboModel.getItem_name();
                        printdata.append(pf.padLine1(txt, "", "", " ") + "\n");
                    }
                }

                // Per-item taxes are joined with tabs on one line as "name@per%-value".
                if (M.getCustomPrint(M.key_item_taxes, context))
                    if (order.getOrder_details().get(i).getTaxes_data() != null && !order.getOrder_details().get(i).getTaxes_data().isEmpty()) {
                        List<String> txt = new ArrayList<>();
                        for (Tax tax :
                                order.getOrder_details().get(i).getTaxes_data()) {
                            txt.add(tax.getTax_name() + "@" + tax.getTax_per() + "%-" + pf.setFormat(tax.getTax_value()));
                        }
                        printdata.append(pf.padLine2(TextUtils.join("\t", txt), "") + "\n");
                    }

                // The item discount prints only when the option is on and the parsed value is
                // above zero.
                String dis = order.getOrder_details().get(i).getDiscount();
                if (M.getCustomPrint(M.key_item_discount, context) && dis != null && !dis.trim().isEmpty() && Double.parseDouble(dis) > 0) {
                    printdata.append(pf.padLine2("    ", getString(R.string.txt_discount) + " " + pf.setFormat(dis)) + "\n");
                }

                if (M.getCustomPrint(M.key_item_comment, context))
                    if (order.getOrder_details().get(i).getComment() != null && !order.getOrder_details().get(i).getComment().isEmpty())
                        printdata.append(pf.padLine2("   " + order.getOrder_details().get(i).getComment(), "") + "\n");
            }

            printdata.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                printdata.append(pf.padLine2(getString(R.string.txt_items) + ":" + total_item, getString(R.string.txt_qty) + ":" + total_qty) + "\n");
                printdata.append(pf.divider() + "\n");
            }
            // The subtotal comes from the dtvamt tag that getData set from the order amount.
            if (M.getCustomPrint(M.key_subtotal, context))
                printdata.append(pf.padLine2(getString(R.string.txt_subtotal), dtvamt.getTag().toString()) + "\n");

            // The redeem line reuses the "(points)" tag and the amount text that getData put on
            // screen. The rate hint is printed in a small font on tag-based printers.
            if (M.getCustomPrint(M.key_loyalty_points, context)) {
                if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                    printdata.append(pf.padLine2(getString(R.string.redeem_point) + tvpointtxt.getTag().toString(), pf.setFormat(tvpoint.getText().toString())) + "\n");
                    if (Globals.deviceType < 5)
                        printdata.append("$small$" + pf.padLine2(tvpointhint.getText().toString(), "  ") + "$big$" + "\n");
                    else
                        printdata.append(pf.padLine2(tvpointhint.getText().toString(), "  ") + "\n");
                }
            }

            // totaltaxval sums every order tax even when the tax lines are not printed, because
            // the QR text and the advance JSON need it.
            double totaltaxval = 0;
            if (order.getTaxes_data() != null && !order.getTaxes_data().isEmpty()) {
                for (Tax tax : order.getTaxes_data()) {
                    totaltaxval = totaltaxval + Double.parseDouble(tax.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context))
                        printdata.append(pf.padLine2(tax.getTax_name() + " @" + tax.getTax_per() + "%", pf.setFormat(tax.getTax_value())) + "\n");
                }
            }

            // The service charge line uses the same custom label as the screen.
            if (M.getCustomPrint(M.key_service_charge, context))
                if (order.getService_charge() != null && !order.getService_charge().trim().isEmpty())
                    printdata.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat(order.getService_charge())) + "\n");
            if (M.getCustomPrint(M.key_packaging_charge, context))
                if (order.getPackaging_charge() != null && !order.getPackaging_charge().trim().isEmpty() && Double.valueOf(Double.parseDouble(order.getPackaging_charge())) > 0)
                    printdata.append(pf.padLine2(context.getString(R.string.txt_packaging_charge), pf.setFormat(order.getPackaging_charge())) + "\n");
            if (M.getCustomPrint(M.key_extra_charge, context))
                if (order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                    JSONArray jsonArray = new JSONArray(order.getExtra_charges());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String tex = jsonObject.getString("payment_mode_name") + "(" + jsonObject.getString("charges_per") + "%)";
                        String amt = pf.setFormat(jsonObject.getString("charges_value"));
                        printdata.append(pf.padLine2(tex, amt) + "\n");
                    }
                }
            // cashrounding is null here unless getData found a non-zero value.
            if (M.getCustomPrint(M.key_cash_rounding, context))
                if (cashrounding != null && Double.parseDouble(cashrounding) != 0)
                    printdata.append(pf.padLine2(getString(R.string.cash_rounding), pf.setFormat(cashrounding)) + "\n");
            if (M.getCustomPrint(M.key_tip, context))
                if (order.getTip() != null && !order.getTip().isEmpty()) {
                    JSONObject tipJson = new JSONObject(order.getTip());
                    if (tipJson.has("tip_amount"))
                        printdata.append(pf.padLine2(context.getString(R.string.txt_tip),
                                pf.setFormat(tipJson.getString("tip_amount"))) + "\n");
                }

            // Gross amount is grand total plus discount: a grand total of 90 with discount_amount
            // 10 prints an amount of 100. A discount JSON without discount_amount throws and stops
            // the method through the JSON handler.
            String discount_amt = "0", discount_per = "";
            if (order.getDiscount() != null && order.getDiscount().trim().length() > 0 && !order.getDiscount().equals("0")) {
                JSONObject jsonObject = new JSONObject(order.getDiscount());
                discount_amt = jsonObject.getString("discount_amount");
                if (jsonObject.has("discount_per")) {
                    discount_per = jsonObject.getString("discount_per");
                    if (discount_per != null && !discount_per.isEmpty())
                        discount_per = "(" + discount_per + "%)";
                }
            }
            double totalamt = Double.parseDouble(dtvgrand.getTag().toString()) + Double.parseDouble(discount_amt);
            if (M.getCustomPrint(M.key_amount, context))
                printdata.append(pf.padLine2(context.getString(R.string.amount), pf.setFormat(String.valueOf(totalamt))) + "\n");
            // The percentage appears after the discount label only when discount_per is present
            // and not empty, for example "Discount(10%)".
            if (M.getCustomPrint(M.key_discount, context) && discount_amt != null && !discount_amt.isEmpty() && Double.parseDouble(discount_amt) != 0)
                printdata.append(pf.padLine2(context.getString(R.string.txt_discount) + discount_per,
                        pf.setFormat(discount_amt)) + "\n");
            if (M.getCustomPrint(M.key_total_saving, context))
                printdata.append(pf.padLine2(context.getString(R.string.total_saving),
                        pf.setFormat(String.valueOf(total_saving))) + "\n");
            // The total line uses padLine3 and, below deviceType 5, a large font that is reset to
            // normal after it.
            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType < 5)
                    printdata.append("$bighw$" + pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString())) + "$big$" + "\n");
                else
                    printdata.append(pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString())) + "\n");
            }
            // Each split payment adds two lines: the amount paid, then its payment type.
            if (order.getSplit_data() != null && order.getSplit_data().size() > 0) {
                for (SplitPojo splitpojo :
                        order.getSplit_data()) {
                    printdata.append(pf.padLine2(getString(R.string.txt_amount_paid), pf.setFormat(splitpojo.getSplit_amount())) + "\n");
                    printdata.append(pf.padLine2(getString(R.string.payment_type), splitpojo.getPayment_mode()) + "\n");
                }
            }

            // Part payments print like splits. With one payment, the due amount is the grand total
            // tag minus that amount, as in setPart.
            if (order.getPay_mode().equals("-2"))
                if (order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0) {
                    JSONArray jsonArray = new JSONArray(order.getPart_payment_amt());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        printdata.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject.getString("amount"))) + "\n");
                        printdata.append(pf.padLine2(context.getString(R.string.payment_type), jsonObject.getString("payment_mode_text")) + "\n");
                    }
                    if (jsonArray.length() == 1) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Double amt = Double.parseDouble(dtvgrand.getTag().toString()) - Double.parseDouble(jsonObject.getString("amount"));
                        printdata.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(String.valueOf(amt))) + "\n");
                    }
                }
            // Cash and change print only when the change parses to a non-zero value, after a blank
            // line.
            if (M.getCustomPrint(M.key_change_cash, context))
                if (return_cash != null && return_cash.trim().length() > 0 && Double.parseDouble(return_cash) != 0.0) {
                    printdata.append("\n");
                    printdata.append(pf.padLine2(getString(R.string.txt_cash), pf.setFormat(cash)) + "\n");
                    printdata.append(pf.padLine2(getString(R.string.txt_change), pf.setFormat(return_cash)) + "\n");
                }
            printdata.append(pf.divider() + "\n");
            // With the footer option on, an empty stored footer falls back to the thank-you and
            // visit-again lines.
            if (M.getCustomPrint(M.key_footer_text, context)) {
                if (M.getreceipt_footer(context).length() == 0) {
                    printdata.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    printdata.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else
                    printdata.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
            }
            // pf.defFooterTxt is always appended, whichever footer options are set.
            printdata.append(pf.defFooterTxt());
            // The QR code and the footer image are alternatives: with the QR option on, the footer
            // image is never printed, even when the QR bitmap cannot be made.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                String qrdata = pf.generateQRCodeTxt(customerCompTax, tm,
                        pf.setFormat(String.valueOf(totaltaxval)),
                        pf.setFormat(dtvgrand.getTag().toString()));
                Bitmap bmp = pf.generateQRCode(qrdata);
                if (bmp != null) {
                    if (Globals.deviceType == 5)
                        AidlUtil.getInstance().printBitmap(bmp);
                    else if (Globals.deviceType < 5)
                        if (PrintFormat.setSize != PrintFormat.smallsize)
                            printdata.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(bmp));
                        else
                            printdata.append(Globals.getImageDataPosPrinterLogo(bmp));
                }
            } else if (footerbitmap != null) {
                if (Globals.deviceType == 5)
                    AidlUtil.getInstance().printBitmap(footerbitmap);
                else if (Globals.deviceType < 5)
                    if (PrintFormat.setSize != PrintFormat.smallsize)
                        printdata.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerbitmap));
                    else
                        printdata.append(Globals.getImageDataPosPrinterLogo(footerbitmap));
            }

            Log.d(TAG, "customer----");
            Log.d(TAG, String.valueOf(printdata));

            // Only device types up to 5 reach a printer. For higher values the built text is
            // logged and the method still returns true.
            if (Globals.deviceType < 5) {
                // The advance path hands GlobalsNew the receipt type "2" and a JSON with the text,
                // the day-first time, the tax total, the customer tax id and the grand total for
                // PrintActivityNew.
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", printdata.toString());
                    jsonObject.put("orderTime", tm);
                    jsonObject.put("taxAmount", pf.setFormat(String.valueOf(totaltaxval)));
                    jsonObject.put("custTax", customerCompTax);
                    jsonObject.put("grandTotal", pf.setFormat(dtvgrand.getTag().toString()));
                    GlobalsNew.setJsonObject(jsonObject);
                }
                Intent xi;
                if (M.isadvanceprint(M.key_bill, context))
                    xi = new Intent(getActivity(), PrintActivityNew.class);
                else {
                    // append line feeds and the cut command unless the data already contains ")}}"
                    if(!printdata.toString().contains(")}}"))
                        printdata.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                    xi = new Intent(getActivity(), PrintActivity.class);
                }
                // Both print activities receive the text as an ACTION_SEND plain-text intent with
                // "internal" set to "1".
                xi.setAction(Intent.ACTION_SEND);
                xi.putExtra(Intent.EXTRA_TEXT, printdata.toString());
                xi.putExtra("internal", "1");
                xi.setType("text/plain");
                startActivity(xi);
            } else if (Globals.deviceType == 5) {
                AidlUtil.getInstance().printText(printdata.append("\n\n\n").toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().lcdmessage(payment_mode, "Total : " + dtvgrand.getTag().toString());
            }
        } catch (JSONException e) {
            // A JSON error is logged and the method still returns true, unlike other exceptions,
            // which return false.
            Log.d(TAG, "error json:" + e.getMessage());
        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Builds one kitchen ticket, limited to the given comma-separated categories when categoryId
     * is set. It fills a parallel JSON object, stores and labels it, then sends the text or JSON
     * to the matching printer path.
     */
    private boolean kitchenreciept(String categoryId, String kitchenPrinterid, int kdeviceType, boolean isadv, String width, String settings) {
        // With several categories only the first is used to look up the cuisine heading. The item
        // filter below still uses the whole list.
        String push_categoryid = categoryId;
        StringBuilder printdata = new StringBuilder();
        if (kdeviceType < 5)
            printdata.append("$al_center$" + "$al_center$");
        JSONObject pushObject = new JSONObject();
        // The paper width comes from the caller, so each category printer can have its own width.
        pf.setPaperSize(width);
        try {
            String tokenType = "";
            // The ticket prefers a non-blank display_token when allowed and otherwise uses token,
            // whatever the key_token bill option is.
            if (M.isAllowDT(context) && display_token != null && display_token.trim().length() > 0)
                tokenType = display_token;
            else tokenType = token;
            if (M.getCustomPrint(M.key_top_space, context))
                printdata.append("\n\n\n");
            // For categoryId "3, 5", split on "," gives "3", and only that category's name from
            // DBCusines heads the ticket.
            if (categoryId != null && !categoryId.isEmpty() && M.getCustomPrint(M.key_kot_cuisine, context)) {
                if (categoryId.contains(","))
                    push_categoryid = categoryId.split(",")[0];
                if (push_categoryid != null && !push_categoryid.isEmpty()) {
                    String cusine_name = new DBCusines(context).getCategorynm(push_categoryid);
                    printdata.append(pf.padLine2(cusine_name, "") + "\n");
                }
            }
            if (kdeviceType < 5) {
                printdata.append("$bigw$" + " $al_center$");
                printdata.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + tokenType, "") + " $big$" + "\n");
            } else
                printdata.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + tokenType, "") + "\n");

            if (kdeviceType < 5)
                printdata.append("$smallw$" + " $al_center$");
            printdata.append(pf.padLine2(M.getRestName(context), "") + "\n");
            // Each printed header value is also put into pushObject under a fixed key, so the
            // advance printer and DBKP get the same facts without markup.
            pushObject.put("restname", M.getRestName(context));
            printdata.append(pf.divider() + "\n");
            printdata.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, "") + "\n");
            printdata.append(pf.divider() + "\n");
            String orderby = getString(R.string.txt_order_by);
            if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                orderby = getString(R.string.txt_salesman);
            // tm holds the raw stored time.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                printdata.append(pf.padLine2(tm, "") + "\n");
            } else if (PrintFormat.setSize != PrintFormat.smallsize) {
                printdata.append(pf.padLine2(orderby + " : " + M.getWaitername(context), tm) + "\n");
            } else {
                printdata.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "") + "\n");
                printdata.append(pf.padLine2(tm, "") + "\n");
            }
            pushObject.put("orderby", M.getWaitername(context));
            pushObject.put("time", tm);

            // The order type stays on the right of this line even when there is no payment mode.
            if (payment_mode != null && !payment_mode.isEmpty())
                printdata.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode, ordertype) + "\n");
            else
                printdata.append(pf.padLine2("", ordertype) + "\n");
            pushObject.put("token", tokenType);
            pushObject.put("order_no", getString(R.string.invoice_no) + " # " + order_no);
            pushObject.put("ordertype", ordertype);
            pushObject.put("paymentmode", payment_mode);
            printdata.append(pf.divider() + "\n");

            // Name and phone are joined with a tab when both options are on. With only the phone,
            // the line starts with a tab.
            String custdet = "";
            if (M.getCustomPrint(M.key_kot_custnm, context))
                if (customername != null && customername.length() > 0)
                    custdet = customername;

            if (M.getCustomPrint(M.key_kot_custph, context))
                if (customerphone != null && customerphone.length() > 0)
                    custdet = custdet + "\t" + customerphone;

            if (custdet != null && custdet.trim().length() > 0) {
                printdata.append(pf.padLine2(getString(R.string.customer) + "\t" + custdet, "") + " \n");
                printdata.append(pf.divider() + "\n");
            }
            pushObject.put("custph", customerphone);
            pushObject.put("custnm", customername);
            if (ordercomment != null && ordercomment.length() > 0) {
                printdata.append(pf.padLine2(getString(R.string.order_cmt) + " \t" + ordercomment, "") + "\n");
                pushObject.put("ordercmt", getString(R.string.order_cmt) + " \t" + ordercomment);
                printdata.append(pf.divider() + "\n");
            }
            // Large font wraps the whole item list: the tag is opened once before the loop and
            // closed after it.
            boolean isLargeFont = M.isCustomAllow(M.key_large_font, context);
            if (isLargeFont && kdeviceType < 5)
                printdata.append("$bigw$");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < order.getOrder_details().size(); i++) {
                JSONObject jsonObject = new JSONObject();
                Boolean isadd = false;
                // Items are kept when their cusine id is in the list split on commas with
                // surrounding spaces, so "3, 5" matches items 3 and 5. A null or blank categoryId
                // keeps every item.
                if (categoryId != null && categoryId.trim().length() > 0) {
                    List<String> items = Arrays.asList(categoryId.split("\\s*,\\s*"));
                    if (items.contains(order.getOrder_details().get(i).getCusineid())) {
                        isadd = true;
                    }
                } else
                    isadd = true;
                if (isadd) {
                    String qty = order.getOrder_details().get(i).getQuantity();
                    String name = "";
                    // With both name options on, the second dish name is printed on the line above
                    // the main name.
                    if (M.getCustomPrint(M.key_kot_itemname, context))
                        name = order.getOrder_details().get(i).getDishname();
                    if (M.getCustomPrint(M.key_kot_other_itemname, context))
                        if (order.getOrder_details().get(i).getSecond_dish_name() != null && !order.getOrder_details().get(i).getSecond_dish_name().isEmpty()) {
                            if (name.isEmpty())
                                name = order.getOrder_details().get(i).getSecond_dish_name();
                            else
                                name = order.getOrder_details().get(i).getSecond_dish_name() + "\n" + name;
                        }
                    String weight = order.getOrder_details().get(i).getWeight();
                    // A missing, blank or non-positive weight prints nothing. Otherwise weight 2
                    // with display name "pcs" gives "X2pcs".
                    if (weight == null || weight.trim().length() <= 0 || Double.parseDouble(weight) <= 0) {
                        weight = "";
                    } else {
                        weight = "X" + weight + order.getOrder_details().get(i).getDisplay_name();
                    }

                    jsonObject.put("qty", qty);
                    jsonObject.put("name", name);
                    jsonObject.put("cusineid", order.getOrder_details().get(i).getCusineid());

                    if (kdeviceType < 5)
                        printdata.append("$bold$");
                    printdata.append(pf.padLine2(qty + " X " + name + " " + weight, "   ") + "\n");
                    if (kdeviceType < 5)
                        printdata.append("$unbold$");
                    // Preference JSON lines are printed one by one and joined with newlines into
                    // prenm. The older pre list is used only when there is no preference JSON.
                    if (order.getOrder_details().get(i).getPreferences_json() != null && order.getOrder_details().get(i).getPreferences_json().size() > 0) {
                        List<String> prenm = new ArrayList<>();
                        for (VarPojo varPojo :
                                order.getOrder_details().get(i).getPreferences_json()) {
                            String prename = "";
                            prename = varPojo.getQuantity() + " X " + varPojo.getName();
                            printdata.append(pf.padLine2("    " + prename, "  ") + "\n");
                            prenm.add(prename);
                        }
                        jsonObject.put("prenm", TextUtils.join("\n", prenm));
                    } else if (order.getOrder_details().get(i).getPre() != null && order.getOrder_details().get(i).getPre().size() > 0) {
                        String prenm = "";
                        for (PreModel premodel :
                                order.getOrder_details().get(i).getPre()) {
                            if (prenm.trim().length() > 0)
                                prenm = prenm + ", " + premodel.getPrenm();
                            else prenm = premodel.getPrenm();

                            jsonObject.put("prenm", prenm);
                        }
                        if (prenm.length() > 0)
                            printdata.append(pf.padLine2("    " + prenm, " ") + "\n");
                    }
                    if (order.getOrder_details().get(i).getComment() != null && !order.getOrder_details().get(i).getComment().isEmpty()) {
                        String comment = order.getOrder_details().get(i).getComment();
                        printdata.append(pf.padLine2("    " + comment, "") + "\n");
                        jsonObject.put("dish_comment", comment);
                    }
                    // Combo contents print as "qty X name" lines and only when combo_flag is
                    // "true".
                    if (order.getOrder_details().get(i).getCombo_flag().equals("true") && order.getOrder_details().get(i).getCombo_item() != null && order.getOrder_details().get(i).getCombo_item().size() > 0) {
                        String comboit = "";
                        for (ComboModel comboModel : order.getOrder_details().get(i).getCombo_item()) {
                            String itemname = comboModel.getQty() + " X " + comboModel.getItem_name();
                            printdata.append(pf.padLine2("   " + itemname, "   ") + "\n");
                            if (!comboit.trim().isEmpty())
                                itemname = comboit + "," + itemname;
                            comboit = itemname;
                        }
                    }
                    // Only items that pass the category filter go into the item array, so the JSON
                    // matches the printed lines.
                    jsonArray.put(jsonObject);
                }
            }

            pushObject.put("item", jsonArray);
            if (isLargeFont && kdeviceType < 5)
                printdata.append(" $big$");
            printdata.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space, context))
                printdata.append("\n\n\n");
            if (kdeviceType < 5)
                printdata.append("$intro$$intro$$intro$$intro$$cutt$$intro$");

            // The ticket JSON is stored in DBKP and handed to printLabel before the printer check,
            // so both happen even when no kitchen printer is set up.
            DBKP dbkp = new DBKP(context); dbkp.addData(order_no, tm, String.valueOf(pushObject));
            KitchenGlobalsNew.printLabel(context, pushObject, ordertype);

            Log.d(TAG, "kitchen---");
            Log.d(TAG, String.valueOf(printdata));
            // Dispatch needs either a kitchen printer with a non-zero device type or category
            // printing. deviceType above 5 sends nothing.
            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) || M.isKitchenCatPrinter(context))
                if (kdeviceType < 5) {
                    // When called for a category printer, its id is passed to DBPrinter first and
                    // then sent with the intent as "printerid".
                    if (kitchenPrinterid != null) {
                        DBPrinter dbPrinter = new DBPrinter(context);
                        dbPrinter.getPrintersData(kitchenPrinterid);
                    }
                    Intent xi;

                    // When the kitchen and cash printers are the same, the plain text goes to
                    // PrintActivity and the advance flag is not used.
                    if (M.isSamePrinter(context)) {
                        xi = new Intent(context, PrintActivity.class);
                        xi.putExtra(Intent.EXTRA_TEXT, printdata.toString());
                    } else {
                        // The static AsyncNewPrintNew.isKitchenAdv is set from this printer's
                        // flag. The advance path sends the JSON instead of the text.
                        AsyncNewPrintNew.isKitchenAdv = isadv;
                        if (isadv) {
                            KitchenGlobalsNew.setJsonObject(pushObject);
                            xi = new Intent(context, KitchenPrintActivityNew.class);
                            xi.putExtra(Intent.EXTRA_TEXT, String.valueOf(pushObject));
                        } else {
                            xi = new Intent(context, KitchenPrintActivity.class);
                            xi.putExtra(Intent.EXTRA_TEXT, printdata.toString());
                        }
                    }
                    xi.setAction(Intent.ACTION_SEND);
                    xi.putExtra("printerid", kitchenPrinterid);
                    xi.putExtra("internal", "1");
                    xi.setType("text/plain");
                    startActivity(xi);
                } else if (kdeviceType == 5) {
                    // deviceType 5 prints the text with two extra line feeds and cuts the paper,
                    // without opening the drawer.
                    AidlUtil.getInstance().printText(printdata.append("\n\n").toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
        } catch (Exception e) {
            // Any error, JSON or not, is logged and gives false, and the printer dispatch is
            // skipped if it had not been reached.
            Log.d(TAG, "error:" + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
