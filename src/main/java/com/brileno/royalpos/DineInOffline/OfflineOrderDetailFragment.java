/*
 * Shows one offline order, loaded by the id passed in the fragment arguments, as an item list with
 * totals rows, and offers four actions: reprint the bill, reprint kitchen tickets, create an
 * invoice, or upload the order. onCreateView loads printer settings and calls initview, which
 * binds the views and calls getData. getData fills the fields that createReceiptData and
 * kitchenreciept read later, such as order, dlist, tm, token, tblnm and cashrounding, so both
 * printers depend on getData having run first. Receipts are built as text: device types below 5
 * get $tag$ markup and are handed to a print activity by intent, and type 5 goes straight to the
 * AidlUtil printer service. Upload posts the order through Retrofit and, on success, marks it as
 * sent and posts an EventBus event.
 */
package com.brileno.royalpos.DineInOffline;

import android.app.AlertDialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.InvoiceGenerator;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.KitchenPrintActivity;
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
import com.brileno.royalpos.webservices.TableAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfflineOrderDetailFragment extends Fragment implements View.OnClickListener {
    View rootView;
    Context context;
    String TAG = "OfflineOrderDetailFragment";
    /**
     * Order values copied out of the loaded order by getData for the printers to use. tblnm starts
     * as "" and is only set for orders that have a table. offernm stays null unless the order has
     * a non-blank offer name. cashrounding is null whenever there is no nonzero rounding, and the
     * bill then leaves out its rounding line.
     */
    String orderid, amount, payment_mode, customername, customernum, tm, token, order_no, finalprice, pay_mode_text, ordercomment, tblnm = "", offernm = null, cashprintermodel, cashprintertarget, kitchenprintermodel, kitchenprintertarget, ordertype, cashrounding = null;
    RecyclerView rv;
    TextView tvtbl, tvdiscamt, tvrounding, tvdiscper, tvnoppl, tvpoint, tvpointtxt, tvpointhint, tvtip, tvservicecharge, dtvamt, dtvgrand;
    LinearLayout llmain, llsplit, llrounding, llgrand, llsub, lldiscount, llpoint, lltip, llsercharge, llpart, lltax;
    /**
     * The order loaded by getData. setTaxData, createReceiptData and kitchenreciept all read it,
     * so they must not run before getData has set it.
     */
    SendOfflineOrderPojo order;
    /**
     * Item rows of the order. getData replaces this list with the database rows, and the same list
     * feeds the adapter, the bill and every kitchen ticket.
     */
    ArrayList<DishOrderPojo> dlist = new ArrayList<>();
    ItemListAdapter adapter;
    PrintFormat pf;
    RoundHelper roundHelper;
    SharedPreferences sharedPrfs = null;
    /**
     * Collects the order fields that getData reads, together with the taxes and extra charges that
     * setTaxData adds. It is rebuilt on each getData call.
     */
    JSONObject jsonObject;
    Button btnprint, btninvoice, btnupload, btnkitchenprint;
    ConnectionDetector cond;
    /**
     * Sum of the part-payment amounts. setPart resets it to 0.0 before adding, so the amount due
     * is not counted twice when setPart runs again.
     */
    Double part_amt = 0.0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. The
     * order id arrives through the arguments instead.
     */
    public OfflineOrderDetailFragment() {
    }

    /**
     * Reads the order id from the arguments. Without arguments, orderid stays null and
     * onCreateView skips all setup, so the inflated layout is shown empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderid = getArguments().getString("orderid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.offlineorder_detail, container, false);
        context = getActivity();
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
        // Creates a MemoryCache and keeps no reference to it.
        new MemoryCache();
        cond = new ConnectionDetector(context);
        // Printer settings, the printer service and the views are only set up when there is an
        // order id to show.
        if (orderid != null) {
            cashprintermodel = M.getCashPrinterModel(context);
            cashprintertarget = M.getCashPrinterIP(context);

            kitchenprintermodel = M.getKitchenPrinterModel(context);
            kitchenprintertarget = M.getKitchenPrinterIP(context);
            sharedPrfs = PreferenceManager.getDefaultSharedPreferences(context);
            // Connects the printer service that the device type 5 branches use through AidlUtil,
            // before any print button can be pressed.
            AidlUtil.getInstance().connectPrinterService(context);
            // Globals and KitchenGlobals load their settings from the default preferences here.
            // onClick and both receipt builders later branch on their deviceType values.
            Globals.loadPreferences(sharedPrfs);
            KitchenGlobals.loadPreferences(sharedPrfs);
            AppConst.checkSame(context);
            initview();
        }
        return rootView;
    }

    /**
     * Binds every view, then hides the optional rows (points, tip, service charge, part payment)
     * and both print buttons. getData reveals them again depending on the order's contents.
     * getData runs only after all the findViewById calls because it writes to these views, and the
     * click listeners are attached after it.
     */
    private void initview() {
        rv = rootView.findViewById(R.id.rvitem);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        lltax = rootView.findViewById(R.id.lltax);
        dtvamt = rootView.findViewById(R.id.tvamount);
        dtvgrand = rootView.findViewById(R.id.tvgrand);
        tvtbl = rootView.findViewById(R.id.tvtblnm);

        tvdiscamt = rootView.findViewById(R.id.tvdiscountamt);
        tvdiscper = rootView.findViewById(R.id.tvdiscountper);

        tvnoppl = rootView.findViewById(R.id.tvnoppl);
        tvrounding = rootView.findViewById(R.id.tvrounding);
        tvpoint = rootView.findViewById(R.id.tvpoint);
        tvpointtxt = rootView.findViewById(R.id.tvpointtxt);
        tvpointhint = rootView.findViewById(R.id.tvpointhint);
        tvtip = rootView.findViewById(R.id.tvtip);
        tvservicecharge = rootView.findViewById(R.id.tvservicecharge);

        lldiscount = rootView.findViewById(R.id.lldisc);
        llmain = rootView.findViewById(R.id.localorder_detail);
        llsplit = rootView.findViewById(R.id.llsplit);
        llrounding = rootView.findViewById(R.id.llrounding);
        llsub = rootView.findViewById(R.id.llsub);
        llgrand = rootView.findViewById(R.id.llgrand);
        llpoint = rootView.findViewById(R.id.llpoint);
        llpoint.setVisibility(View.GONE);
        lltip = rootView.findViewById(R.id.lltip);
        lltip.setVisibility(View.GONE);
        llsercharge = rootView.findViewById(R.id.llsercharge);
        llsercharge.setVisibility(View.GONE);
        llpart = rootView.findViewById(R.id.llpart);
        llpart.setVisibility(View.GONE);

        btnupload = rootView.findViewById(R.id.btnupload);
        btnupload.setTypeface(AppConst.font_medium(context));
        btnprint = rootView.findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_medium(context));
        btninvoice = rootView.findViewById(R.id.btninvoice);
        btninvoice.setTypeface(AppConst.font_medium(context));
        btnkitchenprint = rootView.findViewById(R.id.btn_kitchen_printer);
        btnkitchenprint.setTypeface(AppConst.font_medium(context));

        TextView txtSC = rootView.findViewById(R.id.txtSC);

        // The custom service charge label set here is the same setting createReceiptData uses as
        // the service charge label on the bill.
        txtSC.setText(M.retriveVal(M.key_custom_service_charge, context));

        btnkitchenprint.setVisibility(View.GONE);
        btnprint.setVisibility(View.GONE);


        getData();

        btninvoice.setOnClickListener(this);
        btnupload.setOnClickListener(this);
        btnprint.setOnClickListener(this);
        btnkitchenprint.setOnClickListener(this);


    }


    /**
     * Picks the action by comparing the clicked view with each button field.
     */
    @Override
    public void onClick(View v) {
        if (v == btnkitchenprint) {
            // Kitchen reprint is offered only when M.getType is "1" or "3". Other types ignore the
            // button.
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                // Category-printer mode. Each entry of AppConst.kplist whose device type is set
                // and not "0" gets its own ticket, which holds only that entry's categories and is
                // scheduled on a Handler.
                if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && AppConst.kplist.size() > 0) {
                    int cnt = 0, delay = 0;
                    for (final KitchenPrinterPojo pojo : AppConst.kplist) {
                        if (pojo.getDeviceType() != null && pojo.getDeviceType().trim().length() > 0 && !pojo.getDeviceType().equals("0")) {
                            // The device type string is parsed to an int when the delayed task
                            // runs, not when it is scheduled.
                            new Handler().postDelayed(() -> kitchenreciept(pojo.getCategoryid(), pojo.getId(), Integer.parseInt(pojo.getDeviceType()), pojo.isAdv(), pojo.getPaper_width()), delay);
                        }
                        // The delay grows by totlist.get(cnt) seconds for every kplist entry,
                        // including skipped ones, so totlist must hold at least as many entries as
                        // kplist. Example: totlist [2, 3] sends the first ticket at 0 ms and the
                        // second at 2000 ms.
                        delay = delay + (AppConst.totlist.get(cnt) * 1000);
                        cnt = cnt + 1;
                    }
                } else if (M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) {
                    // Single kitchen printer mode. A null category and a null printer id make
                    // kitchenreciept print every item not in status "3", using the kitchen width
                    // and advanced-print settings.
                    kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context));
                }
            }
        } else if (v == btnprint) {
            // The bill is reprinted only when the cash printer setting is on and a device type is
            // configured. The boolean from createReceiptData is not used here.
            if (M.isCashPrinter(context)) {
                if (Globals.deviceType != 0) {
                    createReceiptData();
                }
            }
        } else if (v == btnupload) {
            // Asks for confirmation first. On yes, the send payload is read fresh from the
            // database instead of reusing the displayed order, and a null payload ends the action
            // without any message.
            new AlertDialog.Builder(context, R.style.AlertDialogCustom).setTitle(R.string.txt_upload_order)
                    .setMessage(getString(R.string.msg_upload_confirmation))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (arg0, arg1) -> {
                        DBOfflineOrder db = new DBOfflineOrder(context);
                        SendOfflineOrderPojo pojo = db.getSendData(orderid);
                        if (pojo != null) {
                            sendToServer(pojo);
                        }
                    }).create().show();
        } else if (v == btninvoice) {
            // Converts the stored send data into a SendOrderPojo, adds the restaurant ids from
            // settings, and passes it to InvoiceGenerator.
            InvoiceGenerator generator = new InvoiceGenerator(context);

            DBOfflineOrder offlineOrder = new DBOfflineOrder(context);
            SendOfflineOrderPojo pojo = offlineOrder.getSendData(orderid);
            SendOrderPojo sendOrderPojo = new SendOrderPojo().manageData(pojo);

            sendOrderPojo.setRest_unique_id(M.getRestUniqueID(context));
            sendOrderPojo.setRestaurant_id(M.getRestID(context));

            generator.getInvoiceByJSON(sendOrderPojo);

        }
    }

    /**
     * Loads the order and its items from the local database and fills the views and jsonObject. A
     * loading dialog stays up meanwhile, and each exit path hides it: the end of the try block and
     * both catch blocks.
     */
    private void getData() {
        try {
            llmain.setVisibility(View.VISIBLE);
            M.showLoadingDialog(context);
            DBOfflineOrder db = new DBOfflineOrder(context);
            DBTable dbt = new DBTable(context);
            order = db.getOrderById(orderid);
            jsonObject = new JSONObject();

            // When no order is found for the id, nothing is filled and both print buttons stay
            // hidden from initview.
            if (order != null) {
                // The print buttons appear only when the status is non-null and not "4". The two
                // restriction settings checked next can hide them again, because they are applied
                // after this step.
                if (order.getOrder_status() != null && !order.getOrder_status().equals("4")) {
                    btnkitchenprint.setVisibility(View.VISIBLE);
                    btnprint.setVisibility(View.VISIBLE);
                }

                if (M.isCustomAllow(M.key_restrict_reprint_kot, context)) {
                    btnkitchenprint.setVisibility(View.GONE);
                }
                if (M.isCustomAllow(M.key_restrict_reprint_bill, context)) {
                    btnprint.setVisibility(View.GONE);
                }
                jsonObject.put("payment_status", "paid");
                tm = order.getOrder_time();
                jsonObject.put("order_time", tm);
                order_no = order.getOrder_no();
                jsonObject.put("order_no", order_no);
                token = order.getToken();
                ordertype = order.getOrder_type();
                // A missing order type becomes "" so later string use cannot hit null.
                if (ordertype == null) {
                    ordertype = "";
                }
                ordercomment = order.getOrder_comment();
                payment_mode = order.getPay_mode();
                DBPaymentType dp = new DBPaymentType(context);
                // pay_mode_text is set only when the payment mode id maps to a non-blank name.
                // Otherwise it stays null and the bill leaves out its "payment by" line.
                if (payment_mode != null && payment_mode.trim().length() > 0) {
                    String pnm = dp.getName(payment_mode);
                    if (pnm != null && pnm.trim().length() > 0) {
                        pay_mode_text = pnm;
                    }
                }
                customername = order.getCust_name();
                customernum = order.getCust_phone();
                jsonObject.put("cust_name", customername);
                jsonObject.put("cust_phone", order.getCust_phone());
                jsonObject.put("cust_address", order.getCust_address());
                jsonObject.put("tax_no", order.getCust_tax_id());
                amount = order.getTotal_amt();
                jsonObject.put("total_amt", amount);
                finalprice = order.getGrand_total();
                jsonObject.put("grand_total", finalprice);
                // A table id of "0" means the order has no table, so the sitting text is shown in
                // its place. This also leaves tblnm at "".
                if (!order.getTableid().equals("0")) {
                    tblnm = dbt.getTableName(order.getTableid());

                    tvtbl.setText(tblnm);
                } else {
                    tvtbl.setText(order.getSitting());
                }
                // The shared totlist and kplist are created if null and emptied on every load. The
                // kitchen reprint loop in onClick walks these same lists.
                if (AppConst.totlist == null) {
                    AppConst.totlist = new ArrayList<>();
                }
                AppConst.totlist.clear();
                if (AppConst.kplist == null) {
                    AppConst.kplist = new ArrayList<>();
                }
                AppConst.kplist.clear();

                DBOfflineOrderDetail detail_db = new DBOfflineOrderDetail(context);
                dlist = detail_db.orderDetail(orderid, context);
                // Besides the display rows, the kitchen-display form of the same items is stored
                // under "order" in jsonObject.
                jsonObject.put("order", detail_db.getOrderKDS(orderid, context));
                adapter = new ItemListAdapter(context, dlist);
                rv.setAdapter(adapter);
                // When the grand total is null, both the grand-total row and the subtotal row are
                // hidden. The tags keep the raw strings that createReceiptData reads back later
                // for the totals and the QR text.
                if (order.getGrand_total() == null) {
                    llgrand.setVisibility(View.GONE);
                } else {
                    llgrand.setVisibility(View.VISIBLE);
                    dtvgrand.setText(order.getGrand_total());
                    dtvgrand.setTag(order.getGrand_total());
                }
                if (order.getGrand_total() == null) {
                    llsub.setVisibility(View.GONE);
                } else {
                    llsub.setVisibility(View.VISIBLE);
                    dtvamt.setText(order.getTotal_amt());
                    dtvamt.setTag(order.getTotal_amt());
                }

                // The tax block is hidden first, and setTaxData shows it again only if it has rows
                // to add. setTaxData writes into jsonObject and reads order, so both must be set
                // before this call.
                lltax.setVisibility(View.GONE);
                setTaxData((ArrayList<Tax>) order.getTaxes());

                if (order.getOffer_name() != null && order.getOffer_name().trim().length() > 0) {
                    offernm = order.getOffer_name();
                }
                jsonObject.put("offer_name", order.getOffer_name());
                String discount = order.getDiscount();
                jsonObject.put("discount", discount);

                // The discount is stored as a JSON string with a discount_amount key. Blank or "0"
                // means no discount. Example: {"discount_amount":"5"} with offer "Happy" shows the
                // label "Discount\n(Happy)" next to the formatted 5. Text that does not parse as
                // JSON hides the row.
                if (discount != null && discount.trim().length() > 0 && !discount.equals("0")) {
                    try {
                        JSONObject ja = new JSONObject(discount);
                        String discamt = "";
                        if (ja.has("discount_amount")) {
                            discamt = ja.getString("discount_amount");
                        }
                        if (discamt != null && discamt.trim().length() > 0 && Double.parseDouble(discamt) > 0) {
                            lldiscount.setVisibility(View.VISIBLE);
                            if (offernm != null && offernm.trim().length() > 0) {
                                tvdiscper.setText(String.format("%s\n(%s)", getString(R.string.txt_discount), offernm));
                            } else {
                                tvdiscper.setText(getString(R.string.txt_discount));
                            }
                            tvdiscamt.setText(pf.setFormat(discamt));
                        } else {
                            lldiscount.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        lldiscount.setVisibility(View.GONE);
                    }
                } else {
                    lldiscount.setVisibility(View.GONE);
                }
                // The head count line is shown only when the value is non-blank and not "0".
                if (order.getNo_of_people() != null && order.getNo_of_people().trim().length() > 0 && !order.getNo_of_people().equals("0")) {
                    tvnoppl.setVisibility(View.VISIBLE);
                    tvnoppl.setText(String.format("%s : %s", getString(R.string.no_of_person), order.getNo_of_people()));
                } else {
                    tvnoppl.setVisibility(View.GONE);
                }

                // Split payments are listed only when is_split is exactly "yes".
                if (order.getIs_split().equals("yes")) {
                    setSplit((ArrayList<SplitPojo>) order.getSplit_data());
                }
                // A nonzero rounding value is shown and kept for the bill. A zero value nulls
                // cashrounding so the bill leaves out the rounding line, but it does not change
                // the row's visibility.
                if (order.getRounding_json() != null && order.getRounding_json().trim().length() > 0) {
                    cashrounding = roundHelper.extractRoundJSON(order.getRounding_json());
                    if (cashrounding != null && Double.parseDouble(cashrounding) != 0.0) {
                        tvrounding.setText(cashrounding);
                        llrounding.setVisibility(View.VISIBLE);
                    } else {
                        cashrounding = null;
                    }
                } else {
                    llrounding.setVisibility(View.GONE);
                    cashrounding = null;
                }

                // Redeem data is a JSON object with redeem_points, points_per_one_currency and
                // redeem_amount. Example: 50 points at 10 per unit shows the label with "(50)",
                // the hint "(10 <points>=1)" and the formatted amount. The "(50)" tag is added to
                // the label on the printed bill.
                if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                    JSONObject jobj = new JSONObject(order.getRedeem_points());
                    tvpointtxt.setText(String.format("%s(%s)", context.getString(R.string.redeem_point), jobj.getString("redeem_points")));
                    tvpointtxt.setTag("(" + jobj.getString("redeem_points") + ")");//using for print
                    tvpointhint.setText(String.format("(%s %s=1)", jobj.getString("points_per_one_currency"), context.getString(R.string.txt_points)));
                    tvpoint.setText(pf.setFormat(jobj.getString("redeem_amount")));
                    llpoint.setVisibility(View.VISIBLE);
                } else {
                    llpoint.setVisibility(View.GONE);
                }
                // The tip is stored as JSON, and its row appears only when the tip_amount key is
                // present.
                if (order.getTip() != null && !order.getTip().isEmpty()) {
                    JSONObject tipobj = new JSONObject(order.getTip());
                    if (tipobj.has("tip_amount")) {
                        tvtip.setText(pf.setFormat(tipobj.getString("tip_amount")));
                        lltip.setVisibility(View.VISIBLE);
                    }
                }
                // Any non-empty service charge shows the row on screen, including "0". The bill
                // itself skips a zero charge.
                if (order.getService_charge() != null && !order.getService_charge().isEmpty()) {
                    llsercharge.setVisibility(View.VISIBLE);
                    tvservicecharge.setText(pf.setFormat(order.getService_charge()));
                }

                // Pay mode "-2" marks a part-paid order, whose payments are kept as a JSON array
                // in part_payment_amt.
                if (order.getPay_mode() != null && order.getPay_mode().equals("-2") && order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0) {
                    setPart(order.getPart_payment_amt());
                }
            }

            M.hideLoadingDialog();
        } catch (JSONException je) {
            M.hideLoadingDialog();

            Log.d(TAG, "json error:" + je.getMessage());
        } catch (Exception ex) {
            M.hideLoadingDialog();
            Log.d(TAG, "ex error:" + ex.getMessage());
        }
    }

    /**
     * Rebuilds the tax block from the order's taxes and then its extra charges. A tax is skipped
     * only when its value string is exactly "0", so "0.00" still gets a row. The block becomes
     * visible for any non-empty tax list, even if every row was skipped. Example: name VAT, per 5,
     * value 2.5 gives the row "VAT(5%)" and 2.5 formatted.
     */
    void setTaxData(ArrayList<Tax> tax) {

        lltax.removeAllViews();
        try {
            if (tax != null && !tax.isEmpty()) {
                lltax.setVisibility(View.VISIBLE);
                JSONArray jsonArray = new JSONArray();
                for (Tax pojo : tax) {
                    if (!pojo.getTax_value().equals("0")) {
                        String tax_text;
                        // Without a percentage, the label is just the tax name, with no brackets.
                        if (pojo.getTax_per() != null) {
                            tax_text = pojo.getTax_name() + "(" + pojo.getTax_per() + "%)";
                        } else {
                            tax_text = pojo.getTax_name();
                        }
                        setCustomRow(tax_text, pf.setFormat(pojo.getTax_value()));
                        JSONObject jobOBJ = new JSONObject();
                        jobOBJ.put("tax_name", pojo.getTax_name());
                        jobOBJ.put("tax_per", pojo.getTax_per());
                        jobOBJ.put("tax_value", pojo.getTax_value());
                        jsonArray.put(jobOBJ);
                    }
                }
                // Only the taxes that were shown go into jsonObject under "taxes".
                jsonObject.put("taxes", jsonArray);
            }
            // Extra charges are a JSON array of objects with payment_mode_name, charges_per and
            // charges_value, and each gives one row such as "Card(2%)".
            if (order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                JSONArray jsonArray = new JSONArray(order.getExtra_charges());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jb = jsonArray.getJSONObject(i);
                    setCustomRow(jb.getString("payment_mode_name") + "(" + jb.getString("charges_per") + "%)", pf.setFormat(jb.getString("charges_value")));
                }
                lltax.setVisibility(View.VISIBLE);
                jsonObject.put("extra_charges", order.getExtra_charges());
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * Inflates one label and value row and appends it to lltax. The order of the calls is the
     * order the rows appear on screen.
     */
    private void setCustomRow(String key, String value) {
        View v = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout ll = v.findViewById(R.id.ll);
        TextView tax_tv_name = v.findViewById(R.id.tvtext);
        TextView tax_tv_value = v.findViewById(R.id.tvvalue);
        tax_tv_name.setText(key);
        tax_tv_value.setText(value);

        lltax.addView(ll);
    }

    /**
     * Lists each part payment with its mode and formatted amount, adding them into part_amt.
     * Nothing changes for an empty array. A JSON error is ignored, and any rows added before it
     * stay.
     */
    private void setPart(String part) {
        try {
            JSONArray jsonArray = new JSONArray(part);
            if (jsonArray.length() > 0) {
                llpart.removeAllViews();
                llpart.setVisibility(View.VISIBLE);
                part_amt = 0.0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jb = jsonArray.getJSONObject(i);
                    // A non-numeric amount throws NumberFormatException, which this method does
                    // not catch. It reaches the general catch in getData.
                    Double amount = Double.parseDouble(jb.getString("amount"));
                    part_amt = part_amt + amount;
                    View v = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout ll = v.findViewById(R.id.lls);
                    TextView tvamt = v.findViewById(R.id.tvamt);
                    TextView tvmode = v.findViewById(R.id.tvmode);
                    TextView txt = v.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.txt_amount_paid));
                    tvmode.setText(jb.getString("payment_mode_text"));
                    tvamt.setText(pf.setFormat(jb.getString("amount")));

                    llpart.addView(ll);
                }
                if (jsonArray.length() == 1) {
                    // The amount due is the grand total minus the sum of part payments, added only
                    // when there is one payment. For example, 100 minus 60 shows 40. part_amt is
                    // reset before the payments are summed.
                    Double amount = Double.parseDouble(order.getGrand_total()) - part_amt;
                    View v = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout ll = v.findViewById(R.id.lls);
                    TextView tvamt = v.findViewById(R.id.tvamt);
                    TextView txt = v.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.amount_due));
                    // The amount-due row hides the part that holds the payment mode, so it shows
                    // only a label and an amount.
                    v.findViewById(R.id.llpt).setVisibility(View.GONE);
                    tvamt.setText(pf.setFormat(String.valueOf(amount)));
                    llpart.addView(ll);
                }

            }
        } catch (JSONException e) {
        }
    }

    /**
     * Adds one row per split payment: the stored amount, unformatted, and the payment type name
     * looked up by mode id. A null or empty list leaves llsplit unchanged.
     */
    private void setSplit(ArrayList<SplitPojo> pojos) {
        if (pojos != null && pojos.size() > 0) {
            llsplit.removeAllViews();
            for (final SplitPojo pojo : pojos) {
                View v = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                LinearLayout ll = v.findViewById(R.id.lls);
                TextView tvamt = v.findViewById(R.id.tvamt);
                TextView tvmode = v.findViewById(R.id.tvmode);
                tvamt.setText(pojo.getSplit_amount());
                DBPaymentType dp = new DBPaymentType(context);
                tvmode.setText(dp.getName(pojo.getPayment_mode()));
                llsplit.addView(ll);
            }
        }
    }

    /**
     * Uploads a stored order when the device reports a connection. The call is asynchronous, so
     * the loading dialog shown here is hidden in the callbacks.
     */
    public void sendToServer(final SendOfflineOrderPojo pojo) {
        if (pojo != null && cond.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            // The platform type is set on the payload just before sending. The service is created
            // with the order's brand id.
            pojo.setPlatform_type(AppConst.getPlatform(context));
            TableAPI api = APIServiceHeader.createService(context, TableAPI.class, pojo.getBrandId());
            Call<SendSuccessPojo> send = api.sendOfflineOrder(pojo);

            send.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SendSuccessPojo sendpojo = response.body();
                        if (sendpojo != null) {
                            // Status 200 marks the order as sent in the local database and posts
                            // "refreshofflinelist" so any EventBus subscribers can reload. Status
                            // 418 shows a failure toast, and any other status shows nothing.
                            if (sendpojo.getStatus() == 200) {
                                M.showToast(context, getString(R.string.upload_success_msg));
                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                dbOfflineOrder.updateSendStatus(pojo.getOrderid());
                                EventBus.getDefault().post("refreshofflinelist");

                            } else if (sendpojo.getStatus() == 418) {
                                Toast.makeText(context, R.string.upload_fail, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A successful HTTP response with no body is handled like status 200:
                            // the order is marked as sent and the refresh event is posted.
                            M.showToast(context, getString(R.string.upload_success_msg));
                            new DBOfflineOrder(context).updateSendStatus(pojo.getOrderid());
                            EventBus.getDefault().post("refreshofflinelist");
                        }
                    }
                    // The dialog is hidden here for every HTTP outcome, including unsuccessful
                    // responses, which show no message.
                    M.hideLoadingDialog();

                }

                @Override
                public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            // With no connection, the upload is not tried and only a toast is shown.
            M.showToast(context, getString(R.string.no_internet_error));

        }
    }


    /**
     * Builds the bill text from the settings and the fields getData filled. Device types below 5
     * and type 11 send it to a print activity by intent. Type 5 prints directly through AidlUtil,
     * and other types reach neither branch. Returns true after building or on a JSON error, and
     * false on any other exception.
     */
    private boolean createReceiptData() {
        boolean isprinted = false;
        StringBuilder data = new StringBuilder();
        // Logo and footer images are read from the app folder only when the file exists and the
        // matching print setting is on. In this method the logo bitmap is used only by the type 5
        // branch.
        File logofile = new File(AppConst.folder_dir + "logo.png");
        File footerfile = new File(AppConst.folder_dir + "footerimg.png");
        Bitmap logo = null, footer = null;
        if (logofile.exists() && M.getCustomPrint(M.key_logo, context)) {
            logo = BitmapFactory.decodeFile(logofile.getAbsolutePath());
        }
        if (footerfile.exists() && M.getCustomPrint(M.key_footer_img, context)) {
            footer = BitmapFactory.decodeFile(footerfile.getAbsolutePath());
        }
        // Configures pf for the bill width before any line is formatted. The next print uses a
        // different width, because kitchenreciept sets its own.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        try {

            boolean brandName = M.getCustomPrint(M.key_brandName, context);
            // Types below 5 get $tag$ markup for code page, alignment and size. On small paper the
            // brand name is printed bold with bigl instead of bigh.
            if (Globals.deviceType < 5) {
                data.append("$codepage3$");
                data.append("$al_center$$al_center$");
                if (brandName) {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        data.append("$bigh$ $al_center$");
                        data.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                    } else {
                        data.append("$bold$" + "$bigl$ $al_center$");
                        data.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
                    }
                }
            } else if (Globals.deviceType == 5) {
                if (logo != null) {
                    AidlUtil.getInstance().printBitmap(logo);
                }
                if (brandName) {
                    data.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            } else {
                if (brandName) {
                    data.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            }
            if (M.getCustomPrint(M.key_location, context)) {
                data.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_address, context)) {
                data.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_phone, context)) {
                data.append(pf.padLine2(getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_tax_no, context)) {
                data.append(pf.padLine2(getString(R.string.txt_tax) + " # " + M.getGST(context), "") + "\n");
            }
            data.append(pf.divider() + "\n");
            // Parses the raw order time each time, not tm, so repeated prints still parse
            // correctly after tm has been reformatted. The field keeps the day-first text, and any
            // later kitchen ticket prints that form.
            if (tm != null && !tm.isEmpty()) {
                DateTimeFormat dtf = new DateTimeFormat();
                Date d = dtf.convertStringToDate(order.getOrder_time(), dtf.ymdhms);
                tm = dtf.dmyhms.format(d);
            }
            // With the order-by setting off, only the time is printed. With it on, the waiter name
            // is labelled "order by", or "salesman" for types "2" and "4". Wider paper puts the
            // time on the same line, and small paper puts it on the next line.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                data.append(pf.padLine2(tm, "") + "\n");
            } else {
                String orderby = getString(R.string.txt_order_by);
                if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                    orderby = getString(R.string.txt_salesman);
                }

                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), tm) + "\n");
                } else {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "") + "\n");
                    data.append(pf.padLine2(tm, "") + "\n");
                }
            }

            if (M.getCustomPrint(M.key_payment_type, context)) {
                if (pay_mode_text != null && pay_mode_text.trim().length() > 0) {
                    data.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + pay_mode_text, "") + "\n");
                }
            }

            if (M.getCustomPrint(M.key_token, context)) {
                if (Globals.deviceType < 5) {
                    data.append("$bigw$ $al_center$");
                    data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$\n");
                } else {
                    data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");
                }
                data.append(pf.divider() + "\n");
            }
            // The invoice and table line is always printed. When the invoice-number setting is
            // off, its left side is blank and the table or sitting still appears on the right.
            String invno = "", txt_order_no = "";
            txt_order_no = getString(R.string.invoice_no) + " # " + order_no;
            invno = txt_order_no;
            if (!M.getCustomPrint(M.key_invoice_no, context)) {
                invno = "";
            }
            if (!order.getTableid().equals("0")) {
                data.append(pf.padLine2(invno, getString(R.string.table).toUpperCase() + " #" + tblnm) + "\n");
            } else {
                data.append(pf.padLine2(invno, " #" + order.getSitting()) + "\n");
            }

            if (M.getCustomPrint(M.key_print_duplicate, context)) {
                data.append(pf.padLine4(getString(R.string.duplicate)) + "\n");
            }
            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_cust_name, context)) {
                if (customername != null && customername.length() > 0) {
                    data.append(pf.padLine2(getString(R.string.txt_customer_name) + customername, "") + "\n");
                    if (M.getCustomPrint(M.key_cust_address, context)) {
                        if (order.getCust_address() != null && !order.getCust_address().isEmpty()) {
                            data.append(pf.padLine2(order.getCust_address(), "") + "\n");
                        }
                    }
                    data.append(pf.divider() + "\n");
                }
            }
            if (M.getCustomPrint(M.key_order_note, context)) {
                if (ordercomment != null && ordercomment.trim().length() > 0) {
                    data.append(pf.padLine2(ordercomment, "") + "\n");
                    data.append(pf.divider() + "\n");
                }
            }
            // The customer tax id is also kept in cust_taxno for the QR text and the
            // advanced-print job.
            String cust_taxno = "";
            if (M.getCustomPrint(M.key_cust_taxno, context) && order.getCust_tax_id() != null && order.getCust_tax_id().length() > 0) {
                cust_taxno = order.getCust_tax_id();
                data.append(pf.padLine2(order.getCust_tax_id(), "") + "\n");
                data.append(pf.divider() + "\n");
            }
            if (M.getCustomPrint(M.key_transid, context) && order.getTxn_id() != null && order.getTxn_id().trim().length() > 0) {
                String transid = order.getTxn_id();
                if (transid != null && !transid.isEmpty()) {
                    data.append(pf.padLine2(transid, "") + "\n");
                    data.append(pf.divider() + "\n");
                }
            }
            data.append(pf.padLine1(getString(R.string.item), getString(R.string.txt_qty), getString(R.string.txt_rate), getString(R.string.txt_amount)) + "\n");

            data.append(pf.divider() + "\n");
            // itemcnt counts item lines and qtycnt adds their quantities, both skipping status "3"
            // lines. Example: quantities 2 and 3 give Items:2 and Qty:5. A quantity must be an
            // integer string, or parsing throws and the general catch ends the print.
            long itemcnt = 0;
            long qtycnt = 0;
            for (int i = 0; i < dlist.size(); i++) {
                if (!dlist.get(i).getStatus().equals("3")) {
                    String qty = dlist.get(i).getQty();
                    qtycnt = qtycnt + Long.parseLong(qty);
                    String name = dlist.get(i).getDishname();
                    String weight = dlist.get(i).getWeight();
                    String price = dlist.get(i).getPrice();
                    itemcnt = itemcnt + 1;
                    String rate = dlist.get(i).getPriceperdish();

                    // In price-without-tax mode, the price and rate are replaced only when both
                    // tax-free values are present and non-blank. Otherwise the tax-inclusive pair
                    // is kept.
                    if (M.isPriceWT(context)) {
                        if (dlist.get(i).getPrice_without_tax() != null && dlist.get(i).getPriceper_without_tax() != null && !dlist.get(i).getPrice_without_tax().trim().isEmpty() && !dlist.get(i).getPriceper_without_tax().trim().isEmpty()) {
                            price = dlist.get(i).getPrice_without_tax();
                            rate = dlist.get(i).getPriceper_without_tax();
                        }
                    }
                    // A zero rate is derived as price divided by quantity. Example: price 12 and
                    // quantity 3 give rate 4.0.
                    if (Double.parseDouble(rate) == 0) {
                        rate = Double.valueOf(Double.parseDouble(price) / Long.parseLong(qty)).toString();
                    }
                    // A weight is printed after the name with its unit short name, as in "Rice
                    // 2kg".
                    if (weight != null) {
                        weight = weight + dlist.get(i).getSort_nm();
                        name = name + " " + weight;
                    }
                    // On small paper, the rate goes on a second line under the name, as well as
                    // being printed in the rate column.
                    if (M.getCustomPrint(M.key_item_rates, context)) {
                        if (PrintFormat.setSize == PrintFormat.smallsize) {
                            name = name + "\n" + getString(R.string.txt_rate) + ":" + pf.setFormat(rate);
                        }
                    }
                    data.append(pf.padLine1(name, qty, pf.setFormat(rate), pf.setFormat(price)) + "\n");

                    // Only one modifier source is printed per item: variations first, then the pre
                    // list, then the prenm string. The last branch needs prenm to be non-null.
                    if (dlist.get(i).getVarPojoList() != null && dlist.get(i).getVarPojoList().size() > 0) {
                        for (VarPojo varPojo : dlist.get(i).getVarPojoList()) {
                            String s = varPojo.getQuantity();
                            if (M.isPriceWT(context)) {
                                data.append(pf.padLine2("    " + s + " X " + varPojo.getName() + "-" + pf.setFormat(varPojo.getAmount_wt()), "   ") + "\n");

                            } else {
                                data.append(pf.padLine2("    " + s + " X " + varPojo.getName() + "-" + pf.setFormat(varPojo.getAmount()), "   ") + "\n");

                            }
                        }
                    } else if (dlist.get(i).getPre() != null && dlist.get(i).getPre().size() > 0) {
                        for (PreModel model : dlist.get(i).getPre()) {
                            data.append(pf.padLine2("    " + model.getPrenm() + "-" + model.getPreprice(), "   ") + "\n");
                        }


                    } else {
                        String preModifier = dlist.get(i).getPrenm();
                        if (preModifier.length() > 0) {
                            data.append(pf.padLine1("    " + preModifier, "", "", "") + "\n");
                        }
                    }
                    if (dlist.get(i).getCombo_flag().equals("true") && dlist.get(i).getCombo_list() != null && dlist.get(i).getCombo_list().size() > 0) {
                        for (ComboModel model : dlist.get(i).getCombo_list()) {
                            String item_name = model.getItem_name();
                            data.append(pf.padLine2("    " + item_name, " ") + "\n");
                        }
                    }
                    // Per-item taxes are printed tab-separated on one line, such as "VAT@5%-0.50".
                    if (M.getCustomPrint(M.key_item_taxes, context)) {
                        List<String> info = new ArrayList<>();
                        if (dlist.get(i).getTax_data() != null && !dlist.get(i).getTax_data().isEmpty()) {

                            for (TaxData taxData : dlist.get(i).getTax_data()) {
                                info.add(taxData.getText() + "@" + taxData.getValue() + "%" + "-" + pf.setFormat(taxData.getTax_amount()));
                            }
                            data.append(pf.padLine2(TextUtils.join("\t", info), "") + "\n");
                        }
                    }

                    // A per-item discount prints only when it parses above zero and the
                    // item-discount setting is on.
                    String disc = dlist.get(i).getTot_disc();
                    if (M.getCustomPrint(M.key_item_discount, context)) {
                        if (disc != null && disc.trim().length() > 0 && Double.parseDouble(disc) > 0) {
                            data.append(pf.padLine2("    ", getString(R.string.txt_discount) + " " + pf.setFormat(disc)) + "\n");
                        }
                    }
                    if (M.getCustomPrint(M.key_item_comment, context)) {
                        if (dlist.get(i).getDish_comment() != null && !dlist.get(i).getDish_comment().isEmpty()) {
                            data.append(pf.padLine2("   " + dlist.get(i).getDish_comment(), "") + "\n");
                        }
                    }

                }
            }
            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                data.append(pf.padLine2(getString(R.string.txt_items) + ":" + itemcnt, getString(R.string.txt_qty) + ":" + qtycnt) + "\n");
                data.append(pf.divider() + "\n");
            }
            if (M.getCustomPrint(M.key_subtotal, context)) {
                if (dtvamt.getTag() != null) {
                    data.append(pf.padLine2(getString(R.string.txt_subtotal), pf.setFormat(dtvamt.getTag().toString())) + "\n");
                }
            }
            if (M.getCustomPrint(M.key_loyalty_points, context)) {
                if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                    data.append(pf.padLine2(getString(R.string.redeem_point) + tvpointtxt.getTag().toString(), pf.setFormat(tvpoint.getText().toString())) + "\n");

                    if (Globals.deviceType < 5) {
                        data.append("$small$" + pf.padLine2(tvpointhint.getText().toString(), "  ") + "$big$\n");
                    } else {
                        data.append(pf.padLine2(tvpointhint.getText().toString(), "  ") + "\n");
                    }

                }
            }
            // taxdata_val adds up every order tax, whether or not the tax list is printed.
            // Example: 2.5 and 1.5 give 4.0, which goes into the QR text and the advanced-print
            // job.
            Double taxdata_val = 0.0;
            if (order.getTaxes() != null) {
                for (Tax tax : order.getTaxes()) {
                    taxdata_val = taxdata_val + Double.parseDouble(tax.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context)) {
                        data.append(pf.padLine2(tax.getTax_name() + " @" + tax.getTax_per() + "%", tax.getTax_value()) + "\n");
                    }
                }
            }

            if (M.getCustomPrint(M.key_service_charge, context)) {
                if (order.getService_charge() != null && !order.getService_charge().isEmpty()) {
                    if (Double.parseDouble(order.getService_charge()) != 0) {
                        data.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat(order.getService_charge())) + "\n");
                    }
                }
            }
            if (M.getCustomPrint(M.key_extra_charge, context)) {
                if (order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                    JSONArray jsonArray = new JSONArray(order.getExtra_charges());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        String tax_text = jb.getString("payment_mode_name") + "(" + jb.getString("charges_per") + "%)";
                        String taxval = pf.setFormat(jb.getString("charges_value"));
                        data.append(pf.padLine2(tax_text, taxval) + "\n");
                    }
                }
            }
            // cashrounding is non-null here only when getData found a nonzero rounding.
            if (M.getCustomPrint(M.key_cash_rounding, context)) {
                if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                    data.append(pf.padLine2(getString(R.string.cash_rounding), pf.setFormat(cashrounding)) + "\n");
                }
            }
            if (M.getCustomPrint(M.key_tip, context)) {
                if (order.getTip() != null && !order.getTip().isEmpty()) {
                    JSONObject tipobj = new JSONObject(order.getTip());
                    if (tipobj.has("tip_amount")) {
                        data.append(pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(tipobj.getString("tip_amount"))) + "\n");
                    }
                }
            }

            // The discount JSON must contain discount_amount. A missing key throws JSONException,
            // and the catch below returns true without printing. The optional discount_per is
            // shown as "(10%)".
            String pertxt = "", discamt = "0";
            if (order.getDiscount() != null && order.getDiscount().trim().length() > 0 && !order.getDiscount().equals("0")) {
                JSONObject job = new JSONObject(order.getDiscount());
                discamt = job.getString("discount_amount");
                if (job.has("discount_per")) {
                    pertxt = job.getString("discount_per");
                    if (pertxt != null && !pertxt.isEmpty()) {
                        pertxt = "(" + pertxt + "%)";
                    }
                }

            }
            // The amount before discount is the grand total plus the discount. Example: grand 90
            // and discount 10 print 100. This needs the grand-total tag that getData sets. A null
            // grand total leaves it null, and the exception goes to the general catch.
            Double amt = (Double.parseDouble(dtvgrand.getTag().toString()) + Double.parseDouble(discamt));

            if (M.getCustomPrint(M.key_amount, context)) {
                data.append(pf.padLine2(context.getString(R.string.amount), pf.setFormat(String.valueOf(amt))) + "\n");
            }

            if (M.getCustomPrint(M.key_discount, context)) {
                if (discamt != null && !discamt.isEmpty() && Double.parseDouble(discamt) != 0.0) {
                    data.append(pf.padLine2(context.getString(R.string.txt_discount) + pertxt, pf.setFormat(discamt)) + "\n");
                }
            }

            if (M.getCustomPrint(M.key_total, context)) {

                if (dtvgrand.getTag() != null) {
                    if (Globals.deviceType < 5) {
                        data.append("$bighw$" + pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString())) + "$big$\n\n");
                    } else {
                        data.append(pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString())) + "\n\n");
                    }
                }
            }

            // Each split payment prints an amount-paid line followed by its payment type name.
            if (order.getSplit_data() != null && order.getSplit_data().size() > 0) {
                for (SplitPojo pojo : order.getSplit_data()) {

                    data.append(pf.padLine2(getString(R.string.txt_amount_paid), pf.setFormat(pojo.getSplit_amount())) + "\n");
                    DBPaymentType ptpe = new DBPaymentType(context);
                    String paymode = ptpe.getName(pojo.getPayment_mode());
                    data.append(pf.padLine2(getString(R.string.payment_type), paymode) + "\n");
                }
            }
            if (order.getPay_mode() != null && order.getPay_mode().equals("-2") && order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0) {
                JSONArray jsonArray = new JSONArray(order.getPart_payment_amt());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jb = jsonArray.getJSONObject(i);
                    data.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jb.getString("amount"))) + "\n");
                    data.append(pf.padLine2(context.getString(R.string.payment_type), jb.getString("payment_mode_text")) + "\n");
                }
                // As on screen, a single part payment also prints the amount due. Example: grand
                // 100 minus paid 60 prints 40.
                if (jsonArray.length() == 1) {
                    JSONObject jb = jsonArray.getJSONObject(0);
                    Double amount = (Double.parseDouble(dtvgrand.getTag().toString()) - Double.parseDouble(jb.getString("amount")));
                    data.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(String.valueOf(amount))) + "\n");
                }
            }

            // Cash given and change print only when a return cash value exists and is nonzero.
            if (M.getCustomPrint(M.key_change_cash, context)) {
                if (order.getReturn_cash() != null && order.getCash() != null && order.getReturn_cash().trim().length() > 0 && Double.parseDouble(order.getReturn_cash()) != 0) {
                    data.append(pf.padLine2(getString(R.string.txt_cash), pf.setFormat(order.getCash()) + "   ") + "\n");
                    data.append(pf.padLine2(getString(R.string.txt_change), pf.setFormat(order.getReturn_cash()) + "   ") + "\n");
                }
            }
            data.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_footer_text, context)) {
                // An empty custom footer is replaced by the thank-you and visit-again lines.
                if (M.getreceipt_footer(context).length() == 0) {
                    data.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    data.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else {
                    data.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
            }
            data.append(pf.defFooterTxt());

            // The QR code is built from the customer tax id, the time, the tax total and the grand
            // total, and it takes the place of the footer image when enabled. For type 5, bitmaps
            // are sent to the printer service at once, before the receipt text, which is sent at
            // the end.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                Bitmap bitmap = pf.generateQRCode(pf.generateQRCodeTxt(cust_taxno, tm, pf.setFormat(String.valueOf(taxdata_val)), pf.setFormat(dtvgrand.getTag().toString())));
                if (bitmap != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(bitmap);
                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(bitmap));

                        } else {
                            data.append(Globals.getImageDataPosPrinterLogo(bitmap));
                        }
                    }
                }
            } else if (footer != null) {
                if (Globals.deviceType == 5) {
                    AidlUtil.getInstance().printBitmap(footer);
                } else if (Globals.deviceType < 5) {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footer));
                    } else {
                        data.append(Globals.getImageDataPosPrinterLogo(footer));
                    }
                }
            }

            Log.d(TAG, "customer data----");
            Log.d(TAG, String.valueOf(data));
            // Types below 5 and type 11 go through an activity. In advanced mode the text and the
            // totals are placed in GlobalsNew as a JSON job with receipt type "2". Otherwise feed
            // and cut markup is appended to the text.
            if (Globals.deviceType < 5 || Globals.deviceType == 11) {

                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject job = new JSONObject();
                    job.put("data", data.toString());
                    job.put("orderTime", tm);
                    job.put("taxAmount", pf.setFormat(String.valueOf(taxdata_val)));
                    job.put("custTax", cust_taxno);
                    job.put("grandTotal", pf.setFormat(dtvgrand.getTag().toString()));
                    GlobalsNew.setJsonObject(job);
                } else {
                    data.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                }

                Intent intent = null;
                if (M.isadvanceprint(M.key_bill, context)) {
                    intent = new Intent(context, PrintActivityNew.class);
                } else {
                    intent = new Intent(context, PrintActivity.class);
                }
                // The text travels as ACTION_SEND plain-text extra, with "internal" set to "1", to
                // whichever print activity was chosen above.
                intent.setAction("android.intent.action.SEND");
                intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                startActivity(intent);
            } else {
                // Type 5 prints the text, cuts the paper, opens the cash drawer and shows the
                // total on the customer display.
                if (Globals.deviceType == 5) {
                    data.append("\n\n\n");
                    AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                    AidlUtil.getInstance().openDrawer();
                    AidlUtil.getInstance().lcdmessage("", "Total : " + dtvgrand.getTag().toString());

                }
            }

            isprinted = true;
        } catch (JSONException je) {


            Log.d(TAG, "error json:" + je.getMessage());
            isprinted = true;
        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());

            isprinted = false;

        }
        return isprinted;
    }

    /**
     * Builds one kitchen ticket for the given comma-separated category ids, printer id, device
     * type, advanced flag and paper width. A null or blank category list prints every item not in
     * status "3". Advanced mode sends a local JSON object (which hides the jsonObject field) in
     * place of the text. Returns false only when an exception is caught.
     */
    private boolean kitchenreciept(String categoryid, String printerid, int devicetype, boolean isadvprint, String width) {
        boolean isprint = false;
        StringBuilder data = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        // Each ticket sets its own paper width, so in category mode every printer can use a
        // different width.
        pf.setPaperSize(width);
        try {
            // Optional blank lines before and after the ticket come from the top and bottom space
            // settings.
            if (M.getCustomPrint(M.key_top_space, context)) {
                data.append("\n\n\n");
            }
            if (categoryid != null && !categoryid.isEmpty()) {
                if (M.getCustomPrint(M.key_kot_cuisine, context)) {
                    // only the first category names the ticket; the full list still filters the items
                    String firstcatid = categoryid;
                    if (categoryid.contains(",")) {
                        firstcatid = categoryid.split(",")[0];
                    }

                    if (firstcatid != null && !firstcatid.isEmpty()) {
                        // The category name comes from DBCusines for the first id only.
                        DBCusines db = new DBCusines(context);
                        String categorynm = db.getCategorynm(firstcatid);

                        data.append(pf.padLine2(categorynm, "") + "\n");
                    }
                }
            }
            // The table name or sitting heads the ticket, bold and wide on markup printers, like
            // the bill's table check.
            String tbl_or_sitting = "";
            if (!order.getTableid().equals("0")) {
                tbl_or_sitting = tblnm;

            } else {
                tbl_or_sitting = order.getSitting();

            }
            if (devicetype < 5) {
                data.append("$bold$" + "$bigw$");
            }
            data.append(pf.padLine2(tbl_or_sitting, "") + "\n");
            if (devicetype < 5) {
                data.append("$big$" + "$bold$");
            }
            if (devicetype < 5) {
                data.append("$smallw$ $al_center$");
            }
            data.append(pf.padLine2(M.getRestName(context), "") + "\n");
            jsonObject.put("restname", M.getRestName(context));
            data.append(pf.divider() + "\n");
            String orderby = getString(R.string.txt_order_by);
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                orderby = getString(R.string.txt_salesman);
            }

            if (!M.getCustomPrint(M.key_order_by, context)) {
                // tm is whatever text the field holds at this point. It is the raw order time
                // unless a bill print has already reformatted it.
                data.append(pf.padLine2(tm, "") + "\n");

            } else {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), tm) + "\n");
                } else {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "") + "\n");
                    data.append(pf.padLine2(tm, "") + "\n");
                }
            }
            jsonObject.put("orderby", M.getWaitername(context));
            jsonObject.put("time", tm);
            if (!order.getTableid().equals("0")) {
                jsonObject.put("table", tblnm);
            } else {
                jsonObject.put("sitting", order.getSitting());
            }
            jsonObject.put("token", token);
            data.append(pf.divider() + "\n");
            // Name and phone are joined with a tab when the kitchen settings allow. With only the
            // phone enabled, the text starts with a tab. The customer line prints only when the
            // result is non-blank.
            String cust_deatils = "";
            if (M.getCustomPrint(M.key_kot_custnm, context)) {
                if (customername != null && customername.length() > 0) {
                    cust_deatils = customername;
                }
            }
            if (M.getCustomPrint(M.key_kot_custph, context)) {
                if (customernum != null && customernum.length() > 0) {
                    cust_deatils = cust_deatils + "\t" + customernum;
                }
            }
            if (cust_deatils != null && cust_deatils.trim().length() > 0) {
                data.append(pf.padLine2(getString(R.string.customer) + "\t" + cust_deatils, "") + " \n");
                data.append(pf.divider() + "\n");
            }
            jsonObject.put("custph", customernum);
            jsonObject.put("custnm", customername);
            // The order comment prints whenever it is present. No setting controls it.
            if (ordercomment != null && ordercomment.length() > 0) {
                data.append(pf.padLine2(getString(R.string.order_cmt), ordercomment) + "\n");
                data.append(pf.divider() + "\n");
                jsonObject.put("ordercmt", ordercomment);
            }

            // Large font wraps all item lines in bigw markup and is turned off again after the
            // loop, only for markup printers.
            boolean large_font = M.isCustomAllow(M.key_large_font, context);
            if (large_font && devicetype < 5) {
                data.append("$" + "bigw" + "$");
            }
            // prenm is shared across items and reset after each use, so one item's modifiers never
            // leak onto the next.
            String prenm = "";
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < dlist.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                if (!dlist.get(i).getStatus().equals("3")) {
                    Boolean catcond = false;
                    // Category ids are split on commas with the spaces around them trimmed, and an
                    // item is kept only if its cuisine id is in the list. Example: "4, 7" keeps
                    // items of cuisine 4 or 7.
                    if (categoryid != null && categoryid.trim().length() > 0) {
                        List<String> catlist = Arrays.asList(categoryid.split("\\s*,\\s*"));
                        if (catlist.contains(dlist.get(i).getCusineid())) {
                            catcond = true;
                        }
                    } else {
                        catcond = true;
                    }


                    if (catcond) {
                        String qty = dlist.get(i).getQty();
                        String name = dlist.get(i).getDishname();
                        // With the item-name setting off, the name is blank. The second name, when
                        // enabled, is placed above the first on its own line, or used alone if the
                        // first is blank.
                        if (M.getCustomPrint(M.key_kot_itemname, context)) {
                        } else {
                            name = "";
                        }
                        if (M.getCustomPrint(M.key_kot_other_itemname, context)) {
                            if (dlist.get(i).getSecond_dish_name() != null && !dlist.get(i).getSecond_dish_name().isEmpty()) {
                                if (name.isEmpty())
                                    name = dlist.get(i).getSecond_dish_name();
                                else name = dlist.get(i).getSecond_dish_name() + "\n" + name;
                            }
                        }
                        jsonObject1.put("qty", qty);
                        jsonObject1.put("name", name);
                        jsonObject1.put("cusineid", dlist.get(i).getCusineid());
                        // A weight prints as "X" plus the weight and unit after the name. A
                        // missing weight prints nothing and is left out of the JSON.
                        String weight = dlist.get(i).getWeight();
                        if (weight == null) {
                            weight = "";
                        } else {
                            weight = "X" + weight + dlist.get(i).getSort_nm();
                            jsonObject1.put("weight", weight);
                        }

                        if (devicetype < 5) {
                            data.append("$bold$");
                        }
                        data.append(pf.padLine2(qty + " X " + name + " " + weight, "   ") + "\n");
                        if (devicetype < 5) {
                            data.append("$unbold$");
                        }

                        // Variations print one per line as "qty X name", and the JSON gets them
                        // joined with newlines under prenm.
                        if (dlist.get(i).getVarPojoList() != null && dlist.get(i).getVarPojoList().size() > 0) {
                            List<String> varstr = new ArrayList<>();
                            for (VarPojo varPojo : dlist.get(i).getVarPojoList()) {
                                prenm = varPojo.getQuantity() + " X " + varPojo.getName();
                                data.append(pf.padLine2("    " + prenm, "  ") + "\n");
                                varstr.add(prenm);
                            }
                            jsonObject1.put("prenm", TextUtils.join("\n", varstr));
                            prenm = "";
                        } else {
                            if (dlist.get(i).getPre() != null) {
                                for (PreModel model : dlist.get(i).getPre()) {
                                    // Pre-modifiers are joined into one string with commas and
                                    // printed as a single indented line.
                                    if (prenm.trim().length() > 0) {
                                        prenm = prenm + "," + model.getPrenm();
                                    } else {
                                        prenm = model.getPrenm();
                                    }
                                }
                            }
                            // The joined pre-modifiers print only when non-empty, and prenm is
                            // then cleared for the next item.
                            if (prenm.length() > 0) {
                                data.append(pf.padLine2("    " + prenm, "") + "\n");
                                jsonObject1.put("prenm", prenm);
                                prenm = "";
                            }
                        }
                        if (dlist.get(i).getDish_comment() != null && dlist.get(i).getDish_comment().length() > 0) {
                            String itemcmt = dlist.get(i).getDish_comment();
                            data.append(pf.padLine2("    " + itemcmt, " ") + "\n");
                            jsonObject1.put("dish_comment", itemcmt);

                        }
                        // Combo parts print as "qty X name" lines. The JSON only gets an empty
                        // "combo" key as a marker.
                        if (dlist.get(i).getCombo_flag().equals("true") && dlist.get(i).getCombo_list() != null && dlist.get(i).getCombo_list().size() > 0) {
                            for (ComboModel model : dlist.get(i).getCombo_list()) {
                                String combonm = model.getQty() + " X " + model.getItem_name();
                                data.append(pf.padLine2("   " + combonm, "") + "\n");
                                jsonObject1.put("combo", "");
                            }
                            jsonObject1.put("combo", "");
                        }
                        jsonArray.put(jsonObject1);
                    }
                }
            }
            jsonObject.put("item", jsonArray);
            if (large_font && devicetype < 5) {
                data.append(" $big$");
            }
            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space, context)) {
                data.append("\n\n\n");
            }
            Log.d(TAG, "kitchen data----" + printerid);
            Log.d(TAG, String.valueOf(data));
            if (devicetype < 5) {
                if (printerid != null) {
                    DBPrinter db = new DBPrinter(context);
                    db.getPrintersData(printerid);
                }
                Intent intent = null;
                // The advanced flag is stored in a static field on each call. In category mode
                // every delayed ticket sets it just before starting its own activity.
                AsyncNewPrintNew.isKitchenAdv = isadvprint;
                // Advanced mode sends the JSON through KitchenGlobalsNew and the intent. Plain
                // mode sends the markup text with feed and cut codes appended.
                if (isadvprint) {
                    KitchenGlobalsNew.setJsonObject(jsonObject);
                    intent = new Intent(context, KitchenPrintActivityNew.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(jsonObject));
                } else {
                    data.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
                    intent = new Intent(context, KitchenPrintActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                }
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("printerid", printerid);
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                startActivity(intent);
            } else if (devicetype == 5) {
                data.append("\n\n");
                AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
            }

            // Reaching this point counts as printed, even for device types above 5 that neither
            // branch handled.
            isprint = true;
        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());
            isprint = false;

        }

        return isprint;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
