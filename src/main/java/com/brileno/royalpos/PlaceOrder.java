package com.brileno.royalpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.near.connect.NearConnect;
import com.adroitandroid.near.model.Host;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.DineInOffline.TableItemAdapter;
import com.brileno.royalpos.adapter.DishesListAdapter;
import com.brileno.royalpos.adapter.ItemAdapter;
import com.brileno.royalpos.adapter.OfferItemAdapter;
import com.brileno.royalpos.adapter.TableDishesListAdapter;
import com.brileno.royalpos.database.DBCuisineGroup;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.database.DBDiscount;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.database.DBQueue;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.database.DBTax;
import com.brileno.royalpos.dialog.BingageLoyaltyDialog;
import com.brileno.royalpos.dialog.CKKADialog;
import com.brileno.royalpos.dialog.CardMembershipDialog;
import com.brileno.royalpos.dialog.OnlineTransDialog;
import com.brileno.royalpos.dialog.PaytmDialog;
import com.brileno.royalpos.dialog.PinelabDialog;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.dialog.TokenPayDialog;
import com.brileno.royalpos.dialog.UPIQRDialog;
import com.brileno.royalpos.dialog.alertdialog.QuickOrderAlertDialog;
import com.brileno.royalpos.dialog.placeorder.BillDiscountDialog;
import com.brileno.royalpos.dialog.placeorder.CanteenWalletDialog;
import com.brileno.royalpos.dialog.placeorder.FoodCourtDialog;
import com.brileno.royalpos.dialog.placeorder.OrderSuccessDialog;
import com.brileno.royalpos.dialog.placeorder.SalesmanDialog;
import com.brileno.royalpos.dialog.placeorder.SearchGSTDialog;
import com.brileno.royalpos.dialog.placeorder.StateDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.localnetwork.CDSActivity;
import com.brileno.royalpos.localnetwork.CDSPresentation;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.CountryPojo;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.CustPackPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.TransactionPojo;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.ordermaster.DeliverOrderDetailFragment;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.print.epson.EPSONPrintReceipt;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.services.WaiterService;
import com.brileno.royalpos.ui.GroupUI;
import com.brileno.royalpos.ui.MultiPriceUI;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.utils.BitmapUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;

import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Counter order and bill screen, hosted by HomeActivity. Categories (DBCusines, filtered by the
 * cuisine group of GroupUI and the category setting) list their dishes through DishesListAdapter,
 * which with its dialogs adds lines to AppConst.dishorederlist / selidlist and posts
 * "addCartItem" / "updateCartItem". The cart is shown by ItemAdapter, free offer lines by
 * OfferItemAdapter. Pay (TokenPayDialog) or a split payment finishes the order: it is saved in
 * tblorder (DBOrder), uploaded with OrderAPI.sendOrder and shown in OrderSuccessDialog, whose
 * print button prints the bill through OtherPrintReceipt.
 * <p>
 * The static members are read by the adapters, dialogs and DB helpers of the order flow: action
 * is the platform code of the order (ItemHelper.plTakeaway or plDelivery) and selPriceTag the
 * price set chosen with MultiPriceUI.
 */
public class PlaceOrder extends Fragment implements View.OnClickListener {

    public static String selPriceTag = ItemHelper.priceTag;
    public static String action = ItemHelper.plTakeaway;
    public static DishOrderPojo couponOfferItem;
    /**
     * The open dine-in order a screen works on; a counter order has none.
     */
    public static OfflineOrder orderData;
    public static Activity activity;

    public static final int WALLET_INTENT = 1101;
    public static final int CARDMEMSHIP_INTENT = 1102;
    public static final int MSWIPE_INTENT = 1103;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1104;
    public static final int DINEIN_INTENT = 1105;
    public static final int SPLITBILL_INTENT = 1106;

    String TAG = "PlaceOrder";
    Context context;
    View view;
    PrintFormat pf;
    ConnectionDetector connectionDetector;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    RecyclerView rvcategory, rvdish, rvcart, rvoffer, rvgroup, rvprice;
    TextView tvsubtotal, tvdiscount, tvgrand, tvtip, tvitems;
    LinearLayout lltax, lldiscount, lltip;
    EditText etcustname, etcustphone;
    Button btnpay, btnsplit, btnclear, btntip, btnsplitbill, btnqueue, btnkot, btndiscount, btnprintbill;
    ImageView ivsearch;

    List<CuisineListPojo> categoryList = new ArrayList<>();
    String selCategoryId = "0";
    CategoryAdapter categoryAdapter;
    DishesListAdapter dishesListAdapter;
    ItemAdapter itemAdapter;
    OfferItemAdapter offerItemAdapter;
    GroupUI groupUI;

    /**
     * Bill figures from the last cal().
     */
    double subTotal = 0, discountTotal = 0, taxableTotal = 0, grandTotal = 0, tipAmount = 0;
    JSONArray taxArray = new JSONArray();

    /**
     * Split payment: the paid parts, the total charged so far and the dialog holding the rows.
     */
    JSONArray splitArray = new JSONArray();
    double splitPaid = 0;
    Dialog splitDialog, tipDialog;

    /**
     * Reelo (when the outlet uses it): what ReeloDialog returned for this bill (its offerObj, empty
     * when skipped), handed to OrderSuccessDialog, and the points or coupon value taken off.
     */
    JSONObject reelo;
    double reeloDiscount = 0;

    /** The running WaiterService (LAN kitchen display), bound as SplitActivity binds it. */
    WaiterService mService;
    Boolean mBound = false;
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((WaiterService.LocalBinder) service).getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_place_order, container, false);
        context = getActivity();
        activity = getActivity();
        pf = new PrintFormat(context);
        connectionDetector = new ConnectionDetector(context);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        action = AppConst.isDelivered ? ItemHelper.plDelivery : ItemHelper.plTakeaway;
        if (selPriceTag == null)
            selPriceTag = ItemHelper.priceTag;

        rvcategory = view.findViewById(R.id.rvcategory);
        rvdish = view.findViewById(R.id.rvdish);
        rvcart = view.findViewById(R.id.rvcart);
        rvoffer = view.findViewById(R.id.rvoffer);
        rvgroup = view.findViewById(R.id.rvgroup);
        rvprice = view.findViewById(R.id.rvprice);
        tvsubtotal = view.findViewById(R.id.tvsubtotal);
        tvdiscount = view.findViewById(R.id.tvdiscount);
        tvgrand = view.findViewById(R.id.tvgrand);
        tvtip = view.findViewById(R.id.tvtip);
        tvitems = view.findViewById(R.id.tvitems);
        lltax = view.findViewById(R.id.lltax);
        lldiscount = view.findViewById(R.id.lldiscount);
        lltip = view.findViewById(R.id.lltip);
        etcustname = view.findViewById(R.id.etcustname);
        etcustphone = view.findViewById(R.id.etcustphone);
        btnpay = view.findViewById(R.id.btnpay);
        btnsplit = view.findViewById(R.id.btnsplit);
        btnclear = view.findViewById(R.id.btnclear);
        btntip = view.findViewById(R.id.btntip);
        btnsplitbill = view.findViewById(R.id.btnsplitbill);
        btnqueue = view.findViewById(R.id.btnqueue);
        btnkot = view.findViewById(R.id.btnkot);
        btnkot.setVisibility(View.GONE);
        btnprintbill = view.findViewById(R.id.btnprintbill);
        btndiscount = view.findViewById(R.id.btndiscount);
        ivsearch = view.findViewById(R.id.ivsearch);
        btnpay.setTypeface(AppConst.font_medium(context));
        btnsplit.setTypeface(AppConst.font_medium(context));
        btnclear.setTypeface(AppConst.font_medium(context));
        btntip.setTypeface(AppConst.font_medium(context));

        rvcategory.setLayoutManager(new LinearLayoutManager(context, AppConst.isPortrait(context) ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
        // the menu's item columns as chosen in the settings (3 portrait / 5 landscape until chosen)
        rvdish.setLayoutManager(new GridLayoutManager(context, Integer.parseInt(M.retriveVal(M.key_menuItemRow, context))));
        rvcart.setLayoutManager(new LinearLayoutManager(context));
        rvoffer.setLayoutManager(new LinearLayoutManager(context));

        // Cuisine groups and the second price set are offered only when they exist / are on.
        if (new DBCuisineGroup(context).getCount() > 0) {
            rvgroup.setVisibility(View.VISIBLE);
            groupUI = new GroupUI(context, activity, rvgroup);
        } else {
            rvgroup.setVisibility(View.GONE);
            GroupUI.cg = null;
        }
        if (M.isCustomAllow(M.multiPrice, context)) {
            rvprice.setVisibility(View.VISIBLE);
            orderTypePrice();
            new MultiPriceUI(context, activity, rvprice);
        } else {
            rvprice.setVisibility(View.GONE);
            selPriceTag = ItemHelper.priceTag;
        }

        itemAdapter = new ItemAdapter(context, activity);
        rvcart.setAdapter(itemAdapter);

        btnpay.setOnClickListener(this);
        btnsplit.setOnClickListener(this);
        btnclear.setOnClickListener(this);
        btntip.setOnClickListener(this);
        btnsplitbill.setOnClickListener(this);
        btnqueue.setOnClickListener(this);
        btnkot.setOnClickListener(this);
        btnprintbill.setOnClickListener(this);
        btndiscount.setOnClickListener(this);
        ivsearch.setOnClickListener(this);
        btntip.setVisibility("enable".equals(M.retriveVal(M.key_tip_cal, context)) ? View.VISIBLE : View.GONE);

        setCategories();
        refreshCart();
        connectCds();
        if (AppConst.isMyServiceRunning(WaiterService.class, context))
            context.bindService(new Intent(context, WaiterService.class), mConnection, Context.BIND_AUTO_CREATE);
        return view;
    }

    // ---------------------------------------------------------------- menu

    /**
     * Categories of the selected cuisine group and of the "show category" setting (empty = all).
     */
    private void setCategories() {
        List<CuisineListPojo> all = new DBCusines(context).getcusines(false, context, null);
        categoryList = new ArrayList<>();
        List<String> groupIds = null;
        if (GroupUI.cg != null && GroupUI.cg.getCategoryId() != null && !GroupUI.cg.getCategoryId().isEmpty())
            groupIds = Arrays.asList(GroupUI.cg.getCategoryId().split(","));
        String shown = M.retriveVal(M.key_show_category, context);
        List<String> shownIds = null;
        if (shown != null && !shown.isEmpty())
            shownIds = Arrays.asList(shown.split(","));
        if (all != null) {
            for (CuisineListPojo c : all) {
                if (groupIds != null && !groupIds.contains(c.getCuisine_id()))
                    continue;
                if (shownIds != null && !shownIds.contains(c.getCuisine_id()))
                    continue;
                categoryList.add(c);
            }
        }
        selCategoryId = categoryList.isEmpty() ? "0" : categoryList.get(0).getCuisine_id();
        categoryAdapter = new CategoryAdapter();
        rvcategory.setAdapter(categoryAdapter);
        setDishes();
    }

    private void setDishes() {
        List<DishPojo> dishes = new DBDishes(context).getDishes(selCategoryId, context, isTable() ? ItemHelper.plDinein : action);
        if (dishes == null)
            dishes = new ArrayList<>();
        dishesListAdapter = new DishesListAdapter(context, dishes, false, false, action);
        // A table order adds to its new lines only, as the table screens do.
        if (isTable())
            rvdish.setAdapter(new TableDishesListAdapter(context, activity, dishes, false, ItemHelper.plDinein));
        else
            rvdish.setAdapter(dishesListAdapter);
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            CuisineListPojo pojo = categoryList.get(position);
            holder.tv.setText(pojo.getCuisine_name());
            holder.tv.setTypeface(AppConst.font_regular(context));
            if (pojo.getCuisine_id().equals(selCategoryId)) {
                holder.ll.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
                holder.tv.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            } else {
                holder.ll.setBackgroundColor(context.getResources().getColor(R.color.BGCLR));
                holder.tv.setTextColor(context.getResources().getColor(R.color.primary_text));
            }
            holder.ll.setOnClickListener(v -> {
                selCategoryId = pojo.getCuisine_id();
                notifyDataSetChanged();
                setDishes();
            });
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tv;
            LinearLayout ll;

            public Holder(View v) {
                super(v);
                tv = v.findViewById(R.id.tvtxt);
                ll = v.findViewById(R.id.ll);
            }
        }
    }

    // ---------------------------------------------------------------- events

    public void onEventMainThread(String event) {
        if (event.equals("addCartItem") || event.equals("updateCartItem") || event.equals("updateQty")) {
            refreshCart();
            if (event.equals("addCartItem") && AppConst.dishorederlist != null && !AppConst.dishorederlist.isEmpty())
                rvcart.scrollToPosition(AppConst.dishorederlist.size() - 1);
        } else if (event.equals("resetmenu")) {
            // The price set or the shown categories changed: dishes and cart prices are reloaded.
            setCategories();
            refreshCart();
        } else if (event.equals("changeGroup")) {
            setCategories();
        } else if (event.equals("setdelivery") || event.equals("setAppointment")) {
            action = AppConst.isDelivered ? ItemHelper.plDelivery : ItemHelper.plTakeaway;
            if (AppConst.selCust != null) {
                etcustname.setText(AppConst.selCust.getName());
                etcustphone.setText(AppConst.selCust.getPhone_no());
            }
            orderTypePrice();
            setDishes();
            offerCustPacks();
        } else if (event.equals("updateDeliverOrder")) {
            editDeliveryOrder();
        } else if (event.startsWith("removeOrderItem")) {
            removeKDSItems(event.substring("removeOrderItem".length()));
            cancelKot(event.substring("removeOrderItem".length()));
        } else if (event.startsWith("kdsstatus")) {
            kdsStatus(event.substring("kdsstatus".length()));
        } else if (event.equals("startWaiterService") && !mBound) {
            // the printer settings started the LAN server: bound now, as when it ran at start
            context.bindService(new Intent(context, WaiterService.class), mConnection, Context.BIND_AUTO_CREATE);
        } else if (event.equals("clearorder")) {
            clearOrder();
        } else if (event.equals("queueorder")) {
            // QueueActivity put a held order back into the cart lists.
            refreshCart();
        } else if (event.equals("updateRemoveTax")) {
            new ItemHelper(context).modifyItems();
            refreshCart();
        } else if (event.equals("connecttocds")) {
            connectCds();
        } else if (event.equals("refreshCol")) {
            ((GridLayoutManager) rvdish.getLayoutManager()).setSpanCount(Integer.parseInt(M.retriveVal(M.key_menuItemRow, context)));
        } else if (event.equals("add_reorder")) {
            // TodaysOrderDetailFragment put a past order's lines in the cart: back to the counter with them
            refreshCart();
            startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    private void refreshCart() {
        if (rvcart.getAdapter() != null)
            rvcart.getAdapter().notifyDataSetChanged();
        if (OfferHelper.offerItemList != null && !OfferHelper.offerItemList.isEmpty() || couponOfferItem != null) {
            rvoffer.setVisibility(View.VISIBLE);
            offerItemAdapter = new OfferItemAdapter(context, activity);
            rvoffer.setAdapter(offerItemAdapter);
        } else {
            rvoffer.setVisibility(View.GONE);
        }
        cal();
    }

    /**
     * All lines of the bill: the cart, the free offer lines and the coupon item.
     */
    private List<DishOrderPojo> billLines() {
        List<DishOrderPojo> lines = new ArrayList<>();
        if (AppConst.dishorederlist != null)
            lines.addAll(AppConst.dishorederlist);
        if (OfferHelper.offerItemList != null)
            lines.addAll(OfferHelper.offerItemList);
        if (couponOfferItem != null)
            lines.add(couponOfferItem);
        return lines;
    }

    private static double num(String s) {
        if (s == null || s.trim().isEmpty() || s.trim().equals("."))
            return 0;
        try {
            return Double.parseDouble(AppConst.arabicToEng(s).replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Works out the bill. A new line is unit price x quantity, other lines already hold their line
     * total. An item discount (tot_disc) reduces the line; each tax of a line gets its share of
     * the line's tax amount by rate, and shares of the same tax id are summed for the bill.
     */
    void cal() {
        subTotal = 0;
        discountTotal = 0;
        taxableTotal = 0;
        serviceBase = 0;
        double taxOff = 0;
        Map<String, double[]> taxAmt = new LinkedHashMap<>();
        Map<String, TaxData> taxInfo = new LinkedHashMap<>();
        int count = 0;
        for (DishOrderPojo line : billLines()) {
            double qty = num(line.getQty());
            double price = num(line.getPrice());
            double priceWt = (line.getPrice_without_tax() != null && !line.getPrice_without_tax().trim().isEmpty()) ? num(line.getPrice_without_tax()) : price;
            double lineTotal = line.isnew() ? qty * price : price;
            double lineWt = line.isnew() ? qty * priceWt : priceWt;
            double disc = num(line.getTot_disc());
            if (disc > lineTotal)
                disc = lineTotal;
            double per = lineTotal > 0 ? disc * 100 / lineTotal : 0;
            double lineTax = qty * num(line.getTax_amt());
            lineTax = lineTax - (lineTax * per / 100);
            List<TaxData> taxes = lineTaxes(line);
            if (taxes != null && !taxes.isEmpty()) {
                double totPer = num(line.getTot_tax());
                if (totPer == 0)
                    for (TaxData t : taxes)
                        totPer += num(t.getValue());
                taxOff += qty * num(line.getTax_amt()) - lineTax;
                for (TaxData t : taxes) {
                    double share = totPer != 0 ? num(t.getValue()) * lineTax / totPer : 0;
                    t.setTax_value("" + share);
                    double[] acc = taxAmt.get(t.getId());
                    if (acc == null) {
                        acc = new double[]{0};
                        taxAmt.put(t.getId(), acc);
                        taxInfo.put(t.getId(), t);
                    }
                    acc[0] += share;
                }
            }
            subTotal += lineTotal;
            discountTotal += disc;
            taxableTotal += lineWt - (lineWt * per / 100);
            serviceBase += lineWt;
            count += (int) Math.ceil(qty);
        }
        // the bill's own discount on what its lines leave, its share taken off each tax (UpdateOrderActivity.applyDiscountOnTax)
        billAmount = subTotal - discountTotal;
        double billDisc = Math.min(billDiscount(M.isCustomAllow(M.discount_price_without_tax, context) ? taxableTotal : billAmount), billAmount);
        billDisPer = billAmount > 0 ? billDisc * 100 / billAmount : 0;
        for (double[] acc : taxAmt.values()) {
            taxOff += acc[0] * billDisPer / 100;
            acc[0] -= acc[0] * billDisPer / 100;
        }
        // the bill's Subtotal: the amount without tax before the discounts, with the tax that they take off added back (SplitBillActivity's amountfortax)
        amountForTax = serviceBase + taxOff;
        taxableTotal -= taxableTotal * billDisPer / 100;
        discountTotal += billDisc;
        discountTotal += Math.min(reeloDiscount + loyaltyDiscount + editDiscount(), subTotal - discountTotal);
        // the service charge on the amount without tax before the discounts, as SplitBillActivity takes ser_per (70 + 3 - 7 = 66)
        serviceCharge = ser_per * serviceBase / 100;
        double delivery = editOrder != null ? num(editOrder.getDelivery_charge()) : 0, service = editOrder != null ? num(editOrder.getService_charge()) : serviceCharge;
        grandTotal = subTotal - discountTotal + tipAmount + packCharge() + delivery + service;

        taxArray = new JSONArray();
        lltax.removeAllViews();
        for (Map.Entry<String, double[]> e : taxAmt.entrySet()) {
            TaxData t = taxInfo.get(e.getKey());
            try {
                JSONObject tax = new JSONObject();
                tax.put("tax_id", t.getId());
                tax.put("tax_name", t.getText());
                tax.put("tax_per", t.getValue());
                tax.put("tax_value", pf.setFormat("" + e.getValue()[0]));
                taxArray.put(tax);
            } catch (JSONException ignored) {
            }
            lltax.addView(billRow(t.getText() + " (" + t.getValue() + "%)", pf.setFormat("" + e.getValue()[0])));
        }
        if (packCharge() > 0)
            lltax.addView(billRow(context.getString(R.string.txt_packaging_charge), pf.setFormat("" + packCharge())));
        if (delivery > 0)
            lltax.addView(billRow(context.getString(R.string.delivery_charges), pf.setFormat("" + delivery)));
        if (service > 0)
            lltax.addView(billRow(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat("" + service)));
        tvitems.setText(context.getString(R.string.txt_qty) + ": " + count);
        tvsubtotal.setText(AppConst.currency + pf.setFormat("" + subTotal));
        tvdiscount.setText(AppConst.currency + pf.setFormat("" + discountTotal));
        lldiscount.setVisibility(discountTotal > 0 ? View.VISIBLE : View.GONE);
        tvtip.setText(AppConst.currency + pf.setFormat("" + tipAmount));
        lltip.setVisibility(tipAmount > 0 ? View.VISIBLE : View.GONE);
        tvgrand.setText(AppConst.currency + pf.setFormat("" + grandTotal));
        showCart();
    }

    private View billRow(String text, String value) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvtext = new TextView(context);
        tvtext.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tvtext.setText(text);
        TextView tvvalue = new TextView(context);
        tvvalue.setText(value);
        ll.addView(tvtext);
        ll.addView(tvvalue);
        return ll;
    }

    // ---------------------------------------------------------------- customer display

    /**
     * The customer display paired in the printer settings, which keep it in
     * PrinterSettings.mhost and post "connecttocds", and, with dual screen on, CDSPresentation on
     * the second display. Both are shown the bill as CDSActivity reads it: the cart ("clear" when
     * empty) on each cal(), then the paid bill ("finishOrder").
     */
    NearConnect cdsConnect;
    Host cdsHost;
    CDSPresentation cdsPresentation;

    private void connectCds() {
        if (PrinterSettings.mhost == null)
            return;
        cdsHost = PrinterSettings.mhost;
        ArraySet<Host> peers = new ArraySet<>();
        peers.add(cdsHost);
        cdsConnect = new NearConnect.Builder().forPeers(peers).setContext(context)
                .setListener(new NearConnect.Listener() {
                    @Override
                    public void onReceive(byte[] bytes, Host sender) {
                    }

                    @Override
                    public void onSendComplete(long jobId) {
                    }

                    @Override
                    public void onSendFailure(Throwable e, long jobId) {
                    }

                    @Override
                    public void onStartListenFailure(Throwable e) {
                    }
                }, Looper.getMainLooper()).build();
        showCart();
    }

    /** The cart of the last cal(): lines (dishnm, pref, qty, price, discount), taxes and totals. */
    private void showCart() {
        List<DishOrderPojo> lines = billLines();
        if (lines.isEmpty()) {
            sendCds("clear");
            return;
        }
        try {
            JSONObject cart = new JSONObject();
            JSONArray data = new JSONArray();
            for (DishOrderPojo line : lines) {
                JSONObject o = lineJson(line, new ArrayList<>(), new ArrayList<>());
                JSONObject d = new JSONObject();
                d.put("dishnm", o.optString("dishname"));
                d.put("pref", o.optString("prenm"));
                d.put("qty", o.optString("quantity"));
                d.put("price", o.optString("price"));
                if (num(line.getTot_disc()) > 0)
                    d.put("discount", pf.setFormat("" + num(line.getTot_disc())));
                data.put(d);
            }
            JSONArray tax = new JSONArray();
            for (int i = 0; i < taxArray.length(); i++) {
                JSONObject t = taxArray.getJSONObject(i);
                tax.put(new JSONObject().put("tax_text", t.getString("tax_name"))
                        .put("tax_per", t.getString("tax_per")).put("tax_val", t.getString("tax_value")));
            }
            cart.put("data", data);
            cart.put("tax", tax);
            cart.put("sub_total", pf.setFormat("" + subTotal));
            if (discountTotal > 0)
                cart.put("offer_disc", pf.setFormat("" + discountTotal));
            cart.put("grand_total", pf.setFormat("" + grandTotal));
            sendCds(cart.toString());
        } catch (JSONException ignored) {
        }
    }

    /** The paid bill of showSuccess: its total, discount, offer and payment type. */
    private void showPaid(JSONObject json) {
        try {
            JSONObject paid = new JSONObject();
            paid.put("action", "finishOrder");
            paid.put("grand_total", json.getString("grand_total"));
            if (json.has("discount"))
                paid.put("discount", json.getString("discount"));
            if (json.has("offer_name"))
                paid.put("offer_name", json.getString("offer_name"));
            paid.put("pay_mode_text", json.optString("pay_mode_text"));
            sendCds(paid.toString());
        } catch (JSONException ignored) {
        }
    }

    private void sendCds(String msg) {
        if (M.isDualScreen(context)) {
            if (cdsPresentation == null) {
                Display[] displays = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                        .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                if (displays.length > 0) {
                    cdsPresentation = new CDSPresentation(context, displays[0]);
                    cdsPresentation.show();
                }
            }
            if (cdsPresentation != null)
                cdsPresentation.setUI(msg);
        }
        if (cdsConnect != null)
            cdsConnect.send((CDSActivity.MSG_PREFIX + msg).getBytes(), cdsHost);
    }

    // ---------------------------------------------------------------- clicks

    @Override
    public void onClick(View v) {
        if (v == ivsearch) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("table", isTable());
            intent.putExtra("platform", isTable() ? ItemHelper.plDinein : action);
            startActivity(intent);
        } else if (v == btnclear) {
            clearOrder();
        } else if (v == btnkot) {
            sendKOT();
        } else if (billLines().isEmpty()) {
            Toast.makeText(context, R.string.select_min_one_item, Toast.LENGTH_SHORT).show();
        } else if (isTable() && ((TableItemAdapter) rvcart.getAdapter()).newOrderCount() > 0) {
            // a table's new lines go to the kitchen before the bill
            Toast.makeText(context, getString(R.string.item_kot) + " : " + ((TableItemAdapter) rvcart.getAdapter()).newOrderCount(), Toast.LENGTH_SHORT).show();
        } else if (v == btnpay) {
            checkout(() -> {
                if (!sendOtherOrder())
                    pay();
            });
        } else if (v == btnsplit) {
            checkout(this::openSplit);
        } else if (v == btntip) {
            openTip();
        } else if (v == btndiscount) {
            openDiscount();
        } else if (v == btnsplitbill) {
            openSplitBill();
        } else if (v == btnprintbill) {
            printTableBill();
        } else if (v == btnqueue) {
            queueOrder();
        }
    }

    /**
     * Cash or any other payment type through TokenPayDialog, which fills payObj with the payment
     * mode, cash, change, rounding and the grand total to store.
     */
    private void pay() {
        cal();
        // With Reelo on, the customer's points or coupon are offered first; closing it stops.
        if (M.isCustomAllow(M.key_reelo, context) && reelo == null) {
            ReeloDialog reeloDialog = new ReeloDialog(context, activity, grandTotal);
            reeloDialog.setOnDismissListener(dialog -> {
                if (reeloDialog.action.isEmpty())
                    return;
                reelo = reeloDialog.offerObj != null ? reeloDialog.offerObj : new JSONObject();
                if (reeloDialog.applyOffer && reelo.optBoolean("itemOffer")) {
                    // a coupon on items: its discount on its products' lines, under the synced Reelo offer
                    OfferHelper helper = new OfferHelper(context);
                    helper.setResult(this::refreshCart);
                    helper.addReeloOfferItems(reelo);
                } else if (reeloDialog.applyOffer)
                    reeloDiscount = num(reelo.optString("discount_value"));
                pay();
            });
            reeloDialog.show();
            reeloDialog.setPhone(etcustphone.getText().toString().trim());
            return;
        }
        if (askLoyalty() || payByCanteen())
            return;
        Order_DetailsPojo detailsPojo = new Order_DetailsPojo();
        detailsPojo.setAmount(pf.setFormat("" + taxableTotal));
        detailsPojo.setGrand_total(pf.setFormat("" + grandTotal));
        detailsPojo.setCust_name(etcustname.getText().toString().trim());
        detailsPojo.setCust_phone(etcustphone.getText().toString().trim());
        JSONObject payObj = new JSONObject();
        TokenPayDialog payDialog = tokenPayDialog = new TokenPayDialog(context, activity, detailsPojo, payObj);
        payDialog.setOnDismissListener(dialog -> {
            if (payDialog.payObj != null && payDialog.payObj.has("pay_mode")) {
                payCharge(payDialog.payObj);
                if (!gatewayPay(payDialog.payObj) && !foodCourtPay(payDialog.payObj))
                    finishOrder(payDialog.payObj, false);
            }
        });
        payDialog.show();
    }

    // ---------------------------------------------------------------- order settings

    /**
     * What the outlet's settings add to a counter bill. At checkout (Pay or Split): in quick mode
     * with the quick-order alert on, QuickOrderAlertDialog confirms the order and may take the
     * customer's name and phone; with salesman selection on (the login loads the salesmen into
     * DBWaiter) SalesmanDialog picks the salesman saved on the order (Skip: none); with manual IGST
     * on, StateDialog picks the customer's state, and outside the outlet's state (key_rest_state)
     * each line is taxed with the IGST tax of its total rate (DBTax.checkTax). Closing a dialog
     * stops the checkout. The bill also carries the packaging charge (delivery, and take-away with
     * "pack take-away" on) and, with payment-wise charges on, the charge of the pay mode
     * (per_charge), in the order fields DBOrder.orderJson and the receipts read. With "Without KOT"
     * on, the alert's third button checks out with no KOT; with B2B invoices on, SearchGSTDialog
     * (after the salesman) looks up the customer's GST number, sent as tax_no (closed: none).
     */
    Waiter salesman;
    String gstNo = "";
    boolean withoutKot;
    final Map<DishOrderPojo, List<TaxData>> igstTaxes = new IdentityHashMap<>();

    private void checkout(Runnable next) {
        withoutKot = false;
        if (!M.isQuickMode(context) || !M.isCustomAllow(M.key_quickorder_alert, context)) {
            chooseSalesman(next);
            return;
        }
        QuickOrderAlertDialog alert = new QuickOrderAlertDialog(context, activity, context.getString(R.string.txt_are_sure));
        alert.setButton(context.getString(R.string.cancel), context.getString(R.string.ok),
                M.isCustomAllow(M.kot_without_print, context) ? context.getString(R.string.lbl_without_kot) : null);
        alert.setBtnClick(v -> alert.dismiss(), v -> {
            if (!alert.etnm.getText().toString().trim().isEmpty())
                etcustname.setText(alert.etnm.getText().toString().trim());
            if (!alert.etph.getText().toString().trim().isEmpty())
                etcustphone.setText(alert.etph.getText().toString().trim());
            alert.dismiss();
            chooseSalesman(next);
        }, v -> {
            withoutKot = true;
            alert.findViewById(R.id.btnok).performClick();
        });
        alert.show();
    }

    private void chooseSalesman(Runnable next) {
        salesman = null;
        if (!M.isCustomAllow(M.salesman_selection, context)) {
            chooseGST(next);
            return;
        }
        SalesmanDialog dialog = new SalesmanDialog(context, activity);
        dialog.setOnDismissListener(d -> {
            if (dialog.act.isEmpty())
                return;
            salesman = dialog.salesman;
            chooseGST(next);
        });
        dialog.show();
    }

    private void chooseGST(Runnable next) {
        gstNo = "";
        if (!M.isCustomAllow(M.b2bInvoice, context)) {
            chooseState(next);
            return;
        }
        SearchGSTDialog dialog = new SearchGSTDialog(context, activity);
        dialog.setOnDismissListener(d -> {
            if (dialog.gstCustomer != null)
                gstNo = dialog.gstCustomer.get("gstNo").getAsString();
            if (!dialog.action.equals("inprocess"))
                chooseState(next);
        });
        dialog.show();
    }

    private void chooseState(Runnable next) {
        igstTaxes.clear();
        if (!M.isCustomAllow(M.manual_igst, context)) {
            next.run();
            return;
        }
        StateDialog dialog = new StateDialog(context, activity);
        dialog.setOnDismissListener(d -> {
            CountryPojo state = dialog.selState;
            if (state != null && !state.getId().equals(M.retriveVal(M.key_rest_state, context))) {
                DBTax dbTax = new DBTax(context);
                for (DishOrderPojo line : billLines()) {
                    if (line.getTax_data() == null || line.getTax_data().isEmpty())
                        continue;
                    double per = 0;
                    for (TaxData t : line.getTax_data())
                        per += num(t.getValue());
                    PreferencePojo igst = dbTax.checkTax("" + per);
                    if (igst == null)
                        continue;
                    TaxData t = new TaxData();
                    t.setId(igst.getId());
                    t.setText(igst.getText());
                    t.setValue(igst.getValue());
                    t.setTax_amount(igst.getTax_amount());
                    List<TaxData> taxes = new ArrayList<>();
                    taxes.add(t);
                    igstTaxes.put(line, taxes);
                }
            }
            cal();
            if (state != null)
                next.run();
        });
        dialog.show();
    }

    /** The taxes a line is billed with: its own, or IGST for a customer of another state. */
    List<TaxData> lineTaxes(DishOrderPojo line) {
        List<TaxData> igst = igstTaxes.get(line);
        return igst != null ? igst : line.getTax_data();
    }

    double packCharge() {
        if (editOrder != null)   // an edited delivery order keeps its own charge
            return num(editOrder.getPackaging_charge());
        if (isTable() || billLines().isEmpty() || !(AppConst.isDelivered || M.isCustomAllow(M.key_packaging_charge_takeaway, context)))
            return 0;
        return num(M.getPackCharge(context));
    }

    /** With the second price set on, an order starts on the price set of its order type. */
    private void orderTypePrice() {
        if (!M.isCustomAllow(M.multiPrice, context))
            return;
        String tag = M.retriveVal(AppConst.isDelivered ? M.priceDelivery : M.priceTakeAway, context);
        selPriceTag = tag == null || tag.isEmpty() ? ItemHelper.priceTag : tag;
    }

    /** The pay mode's charge on the amount paid, added to it as an extra charge. */
    private void payCharge(JSONObject payObj) {
        if (!"enable".equals(val(M.key_payment_charge)))
            return;
        for (PaymentModePojo mode : new DBPaymentType(context).getPaymenttype()) {
            double per = num(mode.getPer_charge());
            if (per <= 0 || !mode.getId().equals(payObj.optString("pay_mode")))
                continue;
            double total = num(payObj.optString("grand_total"));
            double charge = total * per / 100;
            try {
                JSONObject c = new JSONObject();
                c.put("payment_mode_name", mode.getType());
                c.put("charges_per", mode.getPer_charge());
                c.put("charges_value", pf.setFormat("" + charge));
                payObj.put("extra_charges", new JSONArray().put(c).toString());
                payObj.put("grand_total", pf.setFormat("" + (total + charge)));
            } catch (JSONException ignored) {
            }
        }
    }

    private void putOrderSettings(JSONObject json, JSONObject payObj) throws JSONException {
        if (salesman != null)
            json.put("salesman_id", "" + salesman.getUser_id());
        if (packCharge() > 0)
            json.put("pack_charge", pf.setFormat("" + packCharge()));
        if (payObj.has("extra_charges"))
            json.put("extra_charges", payObj.getString("extra_charges"));
    }

    // ---------------------------------------------------------------- queue

    /**
     * Holds the order: its lines go to the local queue (DBQueue) in the form QueueActivity reads
     * back ({"data": [line, ...]}), and the screen starts a new order. QueueActivity recalls it.
     */
    private void queueOrder() {
        try {
            JSONArray data = new JSONArray();
            List<DishOrderPojo> lines = new ArrayList<>(AppConst.dishorederlist);
            if (OfferHelper.offerItemList != null)
                lines.addAll(OfferHelper.offerItemList);
            for (DishOrderPojo line : lines) {
                JSONObject d = new JSONObject();
                d.put("dishid", Integer.parseInt(line.getDishid()));
                d.put("dishname", nz(line.getDishname()));
                d.put("qty", nz(line.getQty()));
                d.put("price", nz(line.getPrice()));
                d.put("priceperdish", nz(line.getPriceperdish()));
                d.put("prefid", nz(line.getPrefid()));
                d.put("isnew", line.isnew());
                d.put("invid", nz(line.getInvid()));
                d.put("sold_by", nz(line.getSold_by()));
                d.put("cusineid", line.getCusineid());
                d.put("cusinenm", line.getCusinenm());
                d.put("description", line.getDescription());
                d.put("discount", line.getDiscount());
                d.put("dish_comment", line.getDish_comment());
                d.put("changename", line.getChangename());
                d.put("dishimage", line.getDishimage());
                d.put("status", line.getStatus());
                d.put("prenm", line.getPrenm());
                d.put("preflag", line.getPreflag());
                d.put("orderdetailid", line.getOrderdetailid());
                d.put("weight", line.getWeight());
                d.put("unit_id", line.getUnitid());
                d.put("unit_nm", line.getUnitname());
                d.put("sort_name", line.getSort_nm());
                d.put("p_nm", line.getPurchased_unit_name());
                d.put("p_id", line.getPurchased_unit_id());
                d.put("u_nm", line.getUsed_unit_name());
                d.put("u_id", line.getUsed_unit_id());
                d.put("tot_tax", line.getTot_tax());
                d.put("tax_amt", line.getTax_amt());
                d.put("p_wt", line.getPrice_without_tax());
                d.put("per_wt", line.getPriceper_without_tax());
                d.put("tot_discount", line.getTot_disc());
                d.put("max_qty", line.getMax_qty());
                d.put("offer", line.getOffer());
                d.put("tm", line.getTm());
                d.put("bogoId", line.getBogoId());
                if (line.getPre() != null) {
                    JSONArray pre = new JSONArray();
                    for (PreModel p : line.getPre()) {
                        JSONObject o = new JSONObject();
                        o.put("preid", nz(p.getPreid()));
                        o.put("prenm", nz(p.getPrenm()));
                        o.put("preprice", nz(p.getPreprice()));
                        o.put("pretype", nz(p.getPretype()));
                        pre.put(o);
                    }
                    d.put("pre", pre);
                }
                if (line.getVarPojoList() != null) {
                    JSONArray pre = new JSONArray();
                    for (VarPojo p : line.getVarPojoList()) {
                        JSONObject o = new JSONObject();
                        o.put("id", nz(p.getId()));
                        o.put("amount_wt", nz(p.getAmount_wt()));
                        o.put("amount", nz(p.getAmount()));
                        o.put("name", nz(p.getName()));
                        o.put("quantity", nz(p.getQuantity()));
                        pre.put(o);
                    }
                    d.put("pre_array", pre);
                }
                if (line.getTax_data() != null) {
                    JSONArray taxes = new JSONArray();
                    for (TaxData t : line.getTax_data()) {
                        JSONObject o = new JSONObject();
                        o.put("id", nz(t.getId()));
                        o.put("txt", nz(t.getText()));
                        o.put("val", nz(t.getValue()));
                        o.put("tax_value", nz(t.getTax_value()));
                        o.put("tax_amount", nz(t.getTax_amount()));
                        taxes.put(o);
                    }
                    d.put("taxdata", taxes);
                }
                data.put(d);
            }
            JSONObject queue = new JSONObject();
            queue.put("data", data);
            new DBQueue(context).addOrder(queue.toString(), dateTimeFormat.ymdhms.format(new Date()));
            clearOrder();
        } catch (JSONException | NumberFormatException e) {
            Toast.makeText(context, R.string.upload_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- split payment

    private void openSplit() {
        cal();
        List<PaymentModePojo> modes = new DBPaymentType(context).getPaymenttype();
        if (modes == null || modes.isEmpty()) {
            Toast.makeText(context, R.string.empty_payment_type, Toast.LENGTH_SHORT).show();
            return;
        }
        splitArray = new JSONArray();
        splitPaid = 0;
        splitDialog = new Dialog(context);
        splitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        splitDialog.setContentView(R.layout.dialog_place_order_split);
        splitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        splitDialog.setCancelable(false);
        TextView tvamount = splitDialog.findViewById(R.id.tvamount);
        tvamount.setText(context.getString(R.string.remaining) + " " + AppConst.currency + pf.setFormat("" + grandTotal));
        LinearLayout llsplit = splitDialog.findViewById(R.id.llsplit);
        TextView tvinc = splitDialog.findViewById(R.id.imgdinc);
        TextView tvdec = splitDialog.findViewById(R.id.imgddec);
        Button btnclose = splitDialog.findViewById(R.id.btnclose);
        // The whole bill can instead be paid in parts on the split screen (SplitActivity).
        splitDialog.findViewById(R.id.btnsplit).setOnClickListener(x -> {
            if (splitArray.length() == 0) {
                splitDialog.dismiss();
                openSplitActivity();
            } else
                Toast.makeText(context, R.string.alert_complete_payment, Toast.LENGTH_SHORT).show();
        });
        List<String> names = new ArrayList<>();
        for (PaymentModePojo p : modes)
            names.add(p.getType());
        // Two rows to start with, each proposing an equal share of what is left.
        addSplitRow(llsplit, names, modes);
        addSplitRow(llsplit, names, modes);
        tvinc.setOnClickListener(x -> addSplitRow(llsplit, names, modes));
        tvdec.setOnClickListener(x -> {
            if (llsplit.getChildCount() > 1) {
                llsplit.removeViewAt(llsplit.getChildCount() - 1);
                setSplitShares(llsplit);
            }
        });
        // Closing is allowed only while nothing has been charged.
        btnclose.setOnClickListener(x -> {
            if (splitArray.length() == 0)
                splitDialog.dismiss();
            else
                Toast.makeText(context, R.string.alert_complete_payment, Toast.LENGTH_SHORT).show();
        });
        splitDialog.show();
    }

    private void addSplitRow(LinearLayout llsplit, List<String> names, List<PaymentModePojo> modes) {
        View row = LayoutInflater.from(context).inflate(R.layout.add_split_row, llsplit, false);
        Spinner spn = row.findViewById(R.id.spnpaymode);
        spn.setAdapter(new ArrayAdapter<>(context, R.layout.spn_category_row, R.id.txt, names));
        spn.setTag(modes);
        TextView tvamt = row.findViewById(R.id.tvamt);
        EditText etamt = row.findViewById(R.id.etamt);
        EditText etnm = row.findViewById(R.id.etnm);
        EditText etph = row.findViewById(R.id.etphone);
        Button btncharge = row.findViewById(R.id.btncharge);
        ImageView ivdel = row.findViewById(R.id.ivdel);
        tvamt.setVisibility(View.GONE);
        etamt.setVisibility(View.VISIBLE);
        btncharge.setOnClickListener(new PlaceOrderSplitRowClickListener(this, etamt, tvamt, etnm, etph, spn, row));
        ivdel.setOnClickListener(x -> {
            if (llsplit.getChildCount() > 1) {
                llsplit.removeView(row);
                setSplitShares(llsplit);
            }
        });
        llsplit.addView(row);
        setSplitShares(llsplit);
    }

    /**
     * Every unpaid row proposes an equal share of the amount still due.
     */
    private void setSplitShares(LinearLayout llsplit) {
        int rows = llsplit.getChildCount();
        if (rows == 0)
            return;
        double share = (grandTotal - splitPaid) / rows;
        for (int i = 0; i < rows; i++) {
            EditText et = llsplit.getChildAt(i).findViewById(R.id.etamt);
            et.setText(pf.setFormat("" + share));
        }
    }

    /**
     * Charge button of a split row: the row's amount is paid with the row's payment type and
     * customer, the row is removed, and once the parts cover the bill the order is finished.
     */
    public void addSplitRowClicked(EditText etamt, TextView tvamt, EditText etnm, EditText etph, Spinner spn, View row, View clicked) {
        double amt = num(etamt.getText().toString());
        double due = AppConst.setdecimalfmt(grandTotal - splitPaid, context);
        if (amt <= 0) {
            etamt.setError(context.getString(R.string.empty_amount));
            return;
        }
        if (AppConst.setdecimalfmt(amt, context) > due) {
            Toast.makeText(context, due + " " + context.getString(R.string.txt_amount_remaining), Toast.LENGTH_SHORT).show();
            return;
        }
        @SuppressWarnings("unchecked")
        List<PaymentModePojo> modes = (List<PaymentModePojo>) spn.getTag();
        PaymentModePojo mode = modes.get(spn.getSelectedItemPosition());
        try {
            JSONObject split = new JSONObject();
            split.put("payment_mode", mode.getId());
            split.put("payment_mode_text", mode.getType());
            split.put("split_amount", pf.setFormat("" + amt));
            split.put("cust_name", etnm.getText().toString());
            split.put("cust_phone", etph.getText().toString());
            splitArray.put(split);
        } catch (JSONException ignored) {
        }
        splitPaid += amt;
        LinearLayout llsplit = (LinearLayout) row.getParent();
        llsplit.removeView(row);
        TextView tvamount = splitDialog.findViewById(R.id.tvamount);
        double left = AppConst.setdecimalfmt(grandTotal - splitPaid, context);
        tvamount.setText(context.getString(R.string.remaining) + " " + AppConst.currency + pf.setFormat("" + left));
        if (left <= 0) {
            splitDialog.dismiss();
            try {
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < splitArray.length(); i++)
                    texts.add(splitArray.getJSONObject(i).getString("payment_mode_text"));
                JSONObject payObj = new JSONObject();
                // a split bill goes up as pay mode "0", each part in split_data
                payObj.put("pay_mode", "0");
                payObj.put("pay_mode_text", TextUtils.join(",", texts));
                payObj.put("cash", "");
                payObj.put("return_cash", "");
                payObj.put("grand_total", pf.setFormat("" + grandTotal));
                payObj.put("payment_status", "paid");
                finishOrder(payObj, true);
            } catch (JSONException ignored) {
            }
        } else {
            if (llsplit.getChildCount() == 0) {
                List<String> names = new ArrayList<>();
                @SuppressWarnings("unchecked")
                List<PaymentModePojo> all = (List<PaymentModePojo>) spn.getTag();
                for (PaymentModePojo p : all)
                    names.add(p.getType());
                addSplitRow(llsplit, names, all);
            } else {
                setSplitShares(llsplit);
            }
        }
    }

    // ---------------------------------------------------------------- tip

    private void openTip() {
        tipDialog = new Dialog(context);
        tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tipDialog.setContentView(R.layout.dialog_place_order_tip);
        tipDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextInputLayout tiltip = tipDialog.findViewById(R.id.tiltip);
        EditText ettip = tipDialog.findViewById(R.id.ettip);
        Button btnok = tipDialog.findViewById(R.id.btnok);
        tipDialog.findViewById(R.id.ivclose).setOnClickListener(x -> tipDialog.dismiss());
        if (tipAmount > 0)
            ettip.setText(pf.setFormat("" + tipAmount));
        btnok.setOnClickListener(new PlaceOrderTipClickListener(this, tiltip, lltip, ettip, subTotal - discountTotal));
        tipDialog.show();
    }

    /**
     * OK of the tip dialog: the entered tip is added to the bill (an empty entry removes it).
     * billAmount is the bill before the tip; a tip may not exceed it.
     */
    public void tipDialogClicked(TextInputLayout tiltip, LinearLayout lltip, EditText ettip, Double billAmount, View clicked) {
        tiltip.setError(null);
        double tip = num(ettip.getText().toString());
        if (billAmount != null && tip > billAmount) {
            tiltip.setError(context.getString(R.string.empty_amount));
            return;
        }
        tipAmount = tip;
        lltip.setVisibility(tip > 0 ? View.VISIBLE : View.GONE);
        cal();
        if (tipDialog != null)
            tipDialog.dismiss();
    }

    // ---------------------------------------------------------------- finish

    /**
     * The customer typed in the bill: a stored customer with that phone, or a new one stored now;
     * none when both fields are empty.
     */
    void setCustomer() {
        String phone = etcustphone.getText().toString().trim();
        String name = etcustname.getText().toString().trim();
        if (phone.isEmpty() && name.isEmpty()) {
            AppConst.selCust = null;
            return;
        }
        if (AppConst.selCust != null && phone.equals(AppConst.selCust.getPhone_no()))
            return;
        DBCustomer dbCustomer = new DBCustomer(context);
        List<CustomerPojo> found = phone.isEmpty() ? null : dbCustomer.searchCust(phone);
        if (found != null && !found.isEmpty()) {
            AppConst.selCust = found.get(0);
        } else {
            CustomerPojo cust = new CustomerPojo();
            cust.setName(name);
            cust.setPhone_no(phone);
            cust.setEmail("");
            cust.setAddress("");
            if (!phone.isEmpty())
                dbCustomer.checkCust(cust);
            AppConst.selCust = cust;
        }
    }

    /**
     * Builds the order JSON (the format DBOrder.orderJson and OtherPrintReceipt read), stores it in
     * tblorder as not sent, uploads it and shows OrderSuccessDialog.
     */
    void finishOrder(JSONObject payObj, boolean isSplit) {
        if (isTable()) {
            finishTable(payObj, isSplit);
            return;
        }
        try {
            Date now = new Date();
            JSONObject json = orderJson(payObj, isSplit, now);
            String time = json.getString("order_time");
            String order_no = json.getString("order_no");
            String display_token = json.getString("display_token");

            LocalOrderPojo localOrderPojo = new LocalOrderPojo();
            localOrderPojo.setTime(time);
            localOrderPojo.setIssend("no");
            localOrderPojo.setOrder(json.toString());
            localOrderPojo.setUser_id(M.getWaiterid(context));
            DBOrder dbOrder = new DBOrder(context);
            long rowid = dbOrder.addOrder(localOrderPojo);
            json.put("orderid", "" + rowid);
            M.setToken(order_no, context);
            if (M.isAllowDT(context)) {
                M.setDisplayToken(display_token, context);
                M.setDTDate(dateTimeFormat.ymdhms.format(now), context);
            }
            // send lan msg: the sale goes to the LAN kitchen display, as SplitActivity sends it
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                if (AppConst.isConnected)
                    new dev.sytanex.localnet.LocalClient(context).sendSessionMessage(new dev.sytanex.localnet.models.Payload<>(
                            new com.brileno.royalpos.localnetwork.MyMessage("" + json, "takeaway")));
                new KitchenHelper(context, mService, mBound).addToDb("" + json, "takeaway");
            }
            uploadOrder("" + rowid, json);
            showSuccess(json, payObj);
        } catch (JSONException e) {
            Toast.makeText(context, R.string.upload_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order JSON of the current bill (the format DBOrder.orderJson and OtherPrintReceipt read)
     * paid as payObj says; the order number and token are the next ones.
     */
    private JSONObject orderJson(JSONObject payObj, boolean isSplit, Date now) throws JSONException {
        setCustomer();
        cal();
        JSONObject token = new GenerateToken().generateToken(context);
        String time = AppConst.arabicToEng(dateTimeFormat.ymdhms.format(now));
        JSONObject json = new JSONObject();
        {
            String order_no = token != null && token.has("orderno") ? token.getString("orderno") : "";
            String token_no = token != null && token.has("token") ? token.getString("token") : "";
            String display_token = token != null && token.has("display_token") ? token.getString("display_token") : token_no;
            String ordertype = AppConst.isDelivered ? "Delivery" : "Take Away";
            String ordertypeLang = AppConst.isDelivered ? context.getString(R.string.delivery) : ordertype;

            JSONArray items = new JSONArray();
            List<String> offIds = new ArrayList<>(), offNames = new ArrayList<>();
            for (DishOrderPojo line : billLines())
                items.put(lineJson(line, offIds, offNames));
            putBillOffer(offIds, offNames);

            json.put("order", items);
            json.put("user_id", M.getWaiterid(context));
            json.put("user_name", M.getWaitername(context));
            json.put("restaurant_id", M.getRestID(context));
            json.put("rest_unique_id", M.getRestUniqueID(context));
            json.put("brand_id", M.getBrandId(context));
            json.put("order_time", time);
            json.put("order_timestamp", AppConst.arabicToEng("" + now.getTime()));
            json.put("order_type", ordertype);
            json.put("order_type_lang", ordertypeLang);
            json.put("order_no", order_no);
            json.put("token", token_no);
            json.put("display_token", display_token);
            json.put("order_comment", "");
            CustomerPojo cust = AppConst.selCust;
            json.put("cust_name", cust != null && cust.getName() != null ? cust.getName() : "");
            json.put("cust_phone", cust != null && cust.getPhone_no() != null ? cust.getPhone_no() : "");
            json.put("cust_email", cust != null && cust.getEmail() != null ? cust.getEmail() : "");
            json.put("cust_address", cust != null && cust.getAddress() != null ? cust.getAddress() : "");
            json.put("tax_no", gstNo);
            json.put("total_amt", pf.setFormat("" + amountForTax));
            json.put("grand_total", payObj.has("grand_total") ? payObj.getString("grand_total") : pf.setFormat("" + grandTotal));
            json.put("taxes", taxArray);
            // a complementary offer's free item (priced 0) books its price as the bill's discount, as SplitBillActivity does
            double booked = discountTotal + (couponOfferItem != null ? num(couponOfferItem.getTot_disc()) : 0);
            if (booked > 0) {
                JSONObject discount = new JSONObject();
                discount.put("discount_amount", pf.setFormat("" + booked));
                discount.put("discount_per", pf.setFormat("" + billDisPer));   // the bill's own percentage
                if (discountPojo != null)
                    discount.put("discount_type", discountPojo.getDiscount_type());
                json.put("discount", "" + discount);
                json.put("bill_amt_discount", pf.setFormat("" + booked));
            }
            if (!offIds.isEmpty()) {
                json.put("offer_id", TextUtils.join(",", offIds));
                json.put("offer_name", TextUtils.join(",", offNames));
            }
            if (tipAmount > 0) {
                JSONObject tip = new JSONObject();
                tip.put("tip_amount", pf.setFormat("" + tipAmount));
                json.put("tip", "" + tip);
            }
            if (serviceCharge > 0)
                json.put("service_charge", pf.setFormat("" + serviceCharge));
            json.put("pay_mode", payObj.getString("pay_mode"));
            json.put("pay_mode_text", payObj.has("pay_mode_text") ? payObj.getString("pay_mode_text") : "");
            json.put("cash", payObj.has("cash") ? payObj.getString("cash") : "");
            json.put("return_cash", payObj.has("return_cash") ? payObj.getString("return_cash") : "");
            json.put("payment_status", "paid");
            if (payObj.has("rounding_json") && !payObj.getString("rounding_json").equals("null"))
                json.put("rounding_json", payObj.getString("rounding_json"));
            if (payObj.has("customer_membership_id"))
                json.put("customer_membership_id", payObj.getString("customer_membership_id"));
            // the wallet card's balance left, which the receipt prints (as TokenOrderActivity's order JSON carries it)
            if (payObj.has("wallet_bal"))
                json.put("wallet_bal", payObj.getString("wallet_bal"));
            json.put("is_split", isSplit);
            json.put("total_split", isSplit ? splitArray.length() : 0);
            json.put("split_data", isSplit ? splitArray : new JSONArray());
            json.put("txn_id", payObj.has("txn_id") ? payObj.getString("txn_id") : "");
            if (reeloDiscount > 0)
                json.put("reelo_redemption", reelo.toString());
            putLoyalty(json);
            putOrderSettings(json, payObj);
        }
        return json;
    }

    // ---------------------------------------------------------------- loyalty and wallets

    /**
     * CKKA points, Bingage and the membership card, when the outlet uses them, are asked once a
     * bill at Pay, after Reelo: what CKKA hands to OrderSuccessDialog (phone and the points
     * redeemed, which it books with initCKKA; empty when skipped without a customer), what
     * BingageLoyaltyDialog returned (its param), the card holder found (CardMembershipDialog),
     * and the amount their points take off the bill with the Bingage offer (DBDiscount) it is
     * booked under.
     */
    JSONObject ckka, bingage;
    boolean cardAsked;
    CustomerPojo cardCust;
    double loyaltyDiscount = 0;
    DiscountPojo loyaltyOffer;
    /** The open card dialogs, which a scan or the card / wallet screens hand their result. */
    CardMembershipDialog cardDialog;
    CanteenWalletDialog canteenDialog;
    TokenPayDialog tokenPayDialog;

    /**
     * Shows the next loyalty dialog still to answer for this bill; each one goes on to pay()
     * once answered, closing it leaves the bill. False when none is left.
     */
    private boolean askLoyalty() {
        String bill = pf.setFormat("" + grandTotal);
        if (M.isCustomAllow(M.key_ckka_point, context) && ckka == null) {
            CKKADialog[] d = new CKKADialog[1];
            d[0] = new CKKADialog(context, bill, v -> ckkaDone(d[0], false), v -> ckkaDone(d[0], true));
            d[0].show();
            return true;
        }
        if (M.isCustomAllow(M.key_bingage_loyalty, context) && bingage == null && new DBDiscount(context).isBingageExist()) {
            BingageLoyaltyDialog d = new BingageLoyaltyDialog(context, bill);
            d.setOnDismissListener(x -> {
                if (d.param == null)
                    return;
                bingage = d.param;
                double paid = bingage.optDouble("payAmt", 0);
                if (paid > 0) {
                    loyaltyDiscount += paid;
                    loyaltyOffer = new DBDiscount(context).getBingage().get(0);
                }
                if ("redeem".equals(bingage.optString("action"))) {
                    etcustname.setText(bingage.optString("custName"));
                    etcustphone.setText(bingage.optString("custPhone"));
                }
                pay();
            });
            d.show();
            return true;
        }
        if ("true".equalsIgnoreCase(M.retriveVal(M.key_card_membership, context)) && !cardAsked) {
            CardMembershipDialog[] d = new CardMembershipDialog[1];
            d[0] = new CardMembershipDialog(context, activity, v -> cardDone(d[0], false), v -> cardDone(d[0], true));
            cardDialog = d[0];
            d[0].show();
            return true;
        }
        return false;
    }

    /** Skip or apply of CKKADialog: the customer it found, with the points applied or none. */
    private void ckkaDone(CKKADialog d, boolean apply) {
        ckka = new JSONObject();
        try {
            if (d.resultObj != null) {
                ckka.put("phone", d.resultObj.getString("phone"));
                ckka.put("redeemable_points", apply ? d.resultObj.getString("redeem_point") : "0");
            }
        } catch (JSONException ignored) {
        }
        loyaltyDiscount += num(ckka.optString("redeemable_points"));
        d.dismiss();
        pay();
    }

    /** Skip or continue of CardMembershipDialog: on continue the card holder is the bill's customer. */
    private void cardDone(CardMembershipDialog d, boolean use) {
        if (use) {
            if (d.pojo == null || d.pojo.getSuccess() != 1 || d.pojo.getCustomer_details() == null)
                return;
            cardCust = d.pojo.getCustomer_details();
            AppConst.selCust = cardCust;
            etcustname.setText(cardCust.getName());
            etcustphone.setText(cardCust.getPhone_no());
        }
        cardAsked = true;
        d.dismiss();
        pay();
    }

    /**
     * A canteen outlet's bill is paid from the customer's card wallet (pay mode "-6" with the
     * card), found by phone or card in CanteenWalletDialog; the card holder chosen at Pay is
     * looked up at once. False when the outlet is no canteen.
     */
    private boolean payByCanteen() {
        if (!M.isCustomAllow(M.canteen, context))
            return false;
        canteenDialog = new CanteenWalletDialog(context, activity, grandTotal, cardCust, v -> {
            CustomerPojo cust = canteenDialog.walletCust;
            if (cust == null)
                return;
            JSONObject payObj = new JSONObject();
            try {
                payObj.put("pay_mode", "-6");
                payObj.put("pay_mode_text", val(M.key_wallet_name));
                payObj.put("cash", "");
                payObj.put("return_cash", "");
                payObj.put("grand_total", pf.setFormat("" + grandTotal));
                payObj.put("payment_status", "paid");
                payObj.put("customer_membership_id", cust.getCard_data().get(0).getId());
                payObj.put("wallet_bal", String.valueOf(canteenDialog.ava_bal));   // printed on the bill, as TokenPayDialog hands it
            } catch (JSONException ignored) {
            }
            // the card's balance after the bill, as TokenPayDialog keeps it for a canteen
            new DBCustomer(context).updateCustBal(String.valueOf(canteenDialog.ava_bal), cust.getId());
            AppConst.selCust = cust;
            etcustname.setText(cust.getName());
            etcustphone.setText(cust.getPhone_no());
            canteenDialog.dismiss();
            finishOrder(payObj, false);
        });
        canteenDialog.show();
        return true;
    }

    /** An outlet of a food court (as login stores it): its orders go to the food court. */
    private boolean isFoodCourt() {
        return !val(M.foodcourtId).isEmpty();
    }

    /**
     * A food court outlet's wallet pay mode is paid from the food court customer's wallet, found
     * by phone in FoodCourtDialog. False for any other pay mode.
     */
    private boolean foodCourtPay(JSONObject payObj) {
        boolean wallet = false;
        for (PaymentModePojo p : new DBPaymentType(context).getPaymenttype())
            if (p.getId().equals(payObj.optString("pay_mode")) && "yes".equals(p.getFc_wallet_type()))
                wallet = true;
        if (!isFoodCourt() || !wallet)
            return false;
        FoodCourtDialog[] d = new FoodCourtDialog[1];
        d[0] = new FoodCourtDialog(context, activity, num(payObj.optString("grand_total")), v -> {
            CustomerPojo cust = d[0].pojo;
            if (cust == null)
                return;
            AppConst.selCust = cust;
            etcustname.setText(cust.getName());
            etcustphone.setText(cust.getPhone_no());
            d[0].dismiss();
            finishOrder(payObj, false);
        });
        d[0].show();
        return true;
    }

    /** The card number of the card holder and the Bingage offer on the order JSON. */
    private void putLoyalty(JSONObject json) throws JSONException {
        if (cardCust != null && cardCust.getCardno() != null)
            json.put("cust_data", new JSONObject().put("card_no", cardCust.getCardno()).toString());
        if (loyaltyOffer != null) {
            json.put("offer_id", json.has("offer_id") ? json.getString("offer_id") + "," + loyaltyOffer.getId() : loyaltyOffer.getId());
            json.put("offer_name", json.has("offer_name") ? json.getString("offer_name") + "," + loyaltyOffer.getName() : loyaltyOffer.getName());
        }
    }

    /** What OrderSuccessDialog books with CKKA: null when no customer was found. */
    private JSONObject ckkaSent() {
        return ckka != null && ckka.has("phone") ? ckka : null;
    }

    private void clearLoyalty() {
        ckka = null;
        bingage = null;
        cardAsked = false;
        cardCust = null;
        loyaltyDiscount = 0;
        loyaltyOffer = null;
    }

    /**
     * A scan of the card dialogs comes back to the activity: the number goes to the open dialog.
     * The wallet top-up (WALLET_INTENT) and the new card (CARDMEMSHIP_INTENT) that
     * CanteenWalletDialog or the pay dialog's CustWalletDialog opens are looked up again in it.
     */
    private void walletResult(int requestCode, int resultCode, Intent data) {
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && scan.getContents() != null) {
            if (cardDialog != null && cardDialog.isShowing())
                cardDialog.setCardNum(scan.getContents());
            else if (canteenDialog != null && canteenDialog.isShowing()) {
                canteenDialog.etsearch.setText(scan.getContents());
                canteenDialog.search_cust();
            }
        } else if ((requestCode == WALLET_INTENT || requestCode == CARDMEMSHIP_INTENT) && resultCode == Activity.RESULT_OK) {
            if (canteenDialog != null && canteenDialog.isShowing())
                canteenDialog.search_cust();
            // the wallet dialog of the pay dialog's wallet mode
            else if (tokenPayDialog != null && tokenPayDialog.custWalletDialog != null && tokenPayDialog.custWalletDialog.isShowing())
                tokenPayDialog.custWalletDialog.search_cust();
        }
    }

    // ---------------------------------------------------------------- bill discount and service charge

    /**
     * The bill's own discount and service charge as BillDiscountDialog picks them (a complementary
     * offer adds its item free as the coupon line, as SplitBillActivity adds it); cal() takes them
     * off / adds them.
     */
    DiscountPojo discountPojo;
    double dis_per = 0, dis_amt = 0, ser_per = 0, billAmount = 0, billDisPer = 0, serviceCharge = 0, serviceBase = 0, amountForTax = 0;

    private void openDiscount() {
        cal();
        new BillDiscountDialog(context, new DBDiscount(context).discountList(billAmount), discountPojo, dis_per, dis_amt, ser_per, (offer, per, amt, ser) -> {
            ser_per = ser;
            setBillDiscount(offer, per, amt);
            String bill = pf.setFormat("" + billDisPer * billAmount / 100);
            if (isTable())   // kept on the table's order before it's paid, as a captain's is (WaiterService)
                new DBOfflineOrder(context).updateDiscount(orderData.getId(), "{\"discount_amount\":\"" + bill + "\",\"discount_per\":\"" + pf.setFormat("" + dis_per) + "\"}",
                        offer != null ? offer.getId() : null, offer != null ? offer.getName() : null, bill, pf.setFormat("" + serviceCharge));
        }).show();
    }

    /** The offer (its complementary item as the bill's free line) or the manual discount. */
    private void setBillDiscount(DiscountPojo offer, double per, double amt) {
        discountPojo = offer;
        dis_per = per;
        dis_amt = amt;
        couponOfferItem = null;
        if (offer != null && "complementary".equalsIgnoreCase(offer.getDiscount_type())) {
            DishPojo dish = new DBDishes(context).getDishData(offer.getItem_id(), context, action);
            DishOrderPojo ditem = new DishOrderPojo();
            ditem.setDishid(dish.getDishid());
            ditem.setDishname(dish.getDishname());
            ditem.setSold_by(dish.getSold_by());
            ditem.setQty("1");
            ditem.setIsnew(true);
            ditem.setStatus("0");
            ditem.setPrefid("0");
            ditem.setPrice(pf.setFormat("0"));
            ditem.setPriceperdish(pf.setFormat("0"));
            ditem.setPriceper_without_tax("0");
            ditem.setPrice_without_tax("0");
            ditem.setDiscount(dish.getPrice());
            ditem.setTot_disc(dish.getPrice());
            ditem.setOffer(offer.getId());
            ditem.setCusineid(dish.getCusineid());
            ditem.setPreflag(dish.getPreflag());
            ditem.setPre(dish.getPre());
            ditem.setInventory_item(dish.getInventory_item());
            ditem.setDish_comment("");
            ditem.setHsn_no(dish.getHsn_no());
            couponOfferItem = ditem;
        }
        refreshCart();
    }

    /** The amount the bill's own discount takes off the amount given; an offer only while the bill reaches it. */
    private double billDiscount(double amount) {
        if (discountPojo != null) {
            if (num(discountPojo.getBill_amt()) > billAmount)
                return 0;
            if ("percentage".equalsIgnoreCase(discountPojo.getDiscount_type()))
                return num(discountPojo.getDiscount_percentage()) * amount / 100;
            if ("amount".equalsIgnoreCase(discountPojo.getDiscount_type()))
                return num(discountPojo.getDiscount_amt());
            return 0;
        }
        return dis_per > 0 ? dis_per * amount / 100 : dis_amt;
    }

    /** The bill offer under the order's offer ids and names. */
    private void putBillOffer(List<String> offIds, List<String> offNames) {
        if (discountPojo == null || (billDisPer == 0 && couponOfferItem == null))
            return;
        offIds.remove(discountPojo.getId());
        offIds.add(discountPojo.getId());
        offNames.add(discountPojo.getName());
    }

    /**
     * A local table's discount, offer and service charge as the captain (WaiterService) or the
     * cashier kept them on its order (DBOfflineOrder.updateDiscount): the offer when it is a bill
     * offer of this device, else the discount's percentage or its amount; the charge as its share.
     */
    private void tableDiscount(OfflineOrder order) {
        cal();
        DiscountPojo offer = null;
        for (DiscountPojo d : new DBDiscount(context).discountList(billAmount))
            if (d.getId().equals(order.getOfferid()))
                offer = d;
        double per = 0;
        try {
            per = num(new JSONObject(nz(order.getOrder_discount())).optString("discount_per"));
        } catch (JSONException ignored) {
        }
        setBillDiscount(offer, offer == null ? per : 0, offer == null && per == 0 ? num(order.getBill_amt_discount()) : 0);
        ser_per = serviceBase > 0 ? num(order.getService_charge()) * 100 / serviceBase : 0;
    }

    /** The paid bill's discount, offer and service charge kept on the table's local order. */
    private void keepTableDiscount(JSONObject json) {
        new DBOfflineOrder(context).updateDiscount(orderData.getId(), json.optString("discount", null), json.optString("offer_id", null),
                json.optString("offer_name", null), json.optString("bill_amt_discount", null), json.optString("service_charge", null));
    }

    private void clearBillDiscount() {
        discountPojo = null;
        dis_per = 0;
        dis_amt = 0;
        ser_per = 0;
    }

    // ---------------------------------------------------------------- split screens

    /**
     * Hands the bill to SplitActivity, which charges it in parts (payment modes or a card sale)
     * and stores the finished take-away. The bill leaves the cart with it.
     */
    private void openSplitActivity() {
        try {
            JSONObject payObj = new JSONObject();
            payObj.put("pay_mode", "0");
            payObj.put("pay_mode_text", "");
            JSONObject json = orderJson(payObj, false, new Date());
            // SplitActivity closes a local table order itself ("dineinoffline")
            if (isTable()) {
                putTable(json);
                json.put("tableid", tblid);
                json.put("tablenm", tblnm);
                json.put("view", "dineinoffline");
            }
            M.setSplitOrder(json.toString(), context);
        } catch (JSONException e) {
            return;
        }
        clearOrder();
        startActivity(new Intent(context, SplitActivity.class));
    }

    /**
     * Splits the cart's items into several bills (SplitBillActivity), each paid and stored as an
     * order of its own; it posts "clearorder" once every bill is paid.
     */
    private void openSplitBill() {
        if (isTable()) {
            openTableSplitBill();
            return;
        }
        JSONObject token = new GenerateToken().generateToken(context);
        String ordertype = AppConst.isDelivered ? "Delivery" : "Take Away";
        Intent intent = new Intent(context, SplitBillActivity.class);
        intent.setAction(AppConst.isDelivered ? "delivery" : "takeaway");
        intent.putExtra("ot", AppConst.isDelivered ? context.getString(R.string.delivery) : ordertype);
        intent.putExtra("en_ot", ordertype);
        intent.putExtra("order_no", token != null ? token.optString("orderno") : "");
        intent.putExtra("token", token != null ? token.optString("token") : "");
        splitBillDiscount(intent);
        startActivity(intent);
    }

    /** The bill's offer, manual discount (as its percentage) and service charge, as SplitBillActivity takes them. */
    private void splitBillDiscount(Intent intent) {
        cal();
        SplitBillActivity.discountPojo = discountPojo;
        if (discountPojo == null && (dis_per > 0 || dis_amt > 0))
            intent.putExtra("dis_per", "" + (dis_per > 0 ? dis_per : billDisPer));
        if (ser_per > 0)
            intent.putExtra("ser_per", "" + ser_per);
    }

    // ---------------------------------------------------------------- payment gateways

    private String val(String key) {
        String v = M.retriveVal(key, context);
        return v == null ? "" : v;
    }

    /**
     * A pay mode that the outlet maps to a gateway or terminal is collected there first: the
     * transaction is started on the server and the gateway's dialog checks its status; once paid,
     * the order is finished with the gateway's answer as txn_id. The UPI pay mode of the settings
     * shows the outlet's UPI QR (UPIQRDialog). False for any other pay mode.
     */
    private boolean gatewayPay(JSONObject payObj) {
        String mode = payObj.optString("pay_mode");
        String type = null;
        if (mode.isEmpty()) {
            return false;
        } else if ("true".equals(val(M.key_paytm_status)) && "true".equals(val(M.key_paytm_qrcode_status)) && mode.equals(val(M.key_paytm_paymode_qrcode))) {
            type = "paytm_upi";
        } else if ("true".equals(val(M.key_paytm_status)) && "true".equals(val(M.key_paytm_paymentreq_status)) && mode.equals(val(M.key_paytm_paymode_pr))) {
            type = "paytm_paymentrequest";
        } else if ("true".equals(val(M.key_paytm_status)) && "true".equals(val(M.key_paytm_edc_status)) && mode.equals(val(M.key_paytm_paymode_cm))) {
            type = "paytm_edc";
        } else if ("true".equals(val(M.key_phonepe_status)) && mode.equals(val(M.key_phonepe_paymode_qrcode))) {
            type = "phonepe_upi";
        } else if ("true".equals(val(M.key_phonepe_status)) && mode.equals(val(M.key_phonepe_paymode))) {
            type = "phonepe";
        } else if ("enable".equals(val(M.razorpay_enable)) && mode.equals(val(M.razorpay_pm))) {
            type = "razorpay";
        } else if ("true".equals(val(M.key_bharatpe_status)) && mode.equals(val(M.key_bharatpe_paymode_qrcode))) {
            type = "bharatpe_upi";
        } else if ("true".equals(val(M.key_bharatpe_status)) && mode.equals(val(M.key_bharatpe_paymode_cm))) {
            type = "bharatpe_edc";
        } else if ("true".equals(val(M.key_nmi_status)) && mode.equals(val(M.key_nmi_paymode))) {
            type = "nmi";
        } else if ("true".equals(val(M.key_pinelab_status)) && mode.equals(val(M.key_pinelab_paymode))) {
            type = "pinelabs";
        } else if (M.isCustomAllow(M.mosambee_status, context) && mode.equals(val(M.mosambee_paymode))) {
            type = "mosambee";
        }
        if (type == null && mode.equals(val(M.key_upi_pm)) && !val(M.key_upi_id).isEmpty()) {
            // the UPI pay mode of the settings: the customer scans the outlet's UPI QR, Checkout finishes
            String amt = payObj.optString("grand_total", pf.setFormat("" + grandTotal));
            UPIQRDialog qr = new UPIQRDialog(context, activity, amt);
            // the customer display shows the QR to scan until the dialog closes, as CDSActivity / CDSPresentation read it
            try {
                sendCds(new JSONObject().put("rpos_online", "UPIQR").put("amount", amt).put("qrtxt", pf.qrTxt("", amt)).toString());
            } catch (JSONException ignored) {
            }
            qr.setOnDismissListener(d -> {
                sendCds("closePOSOnlinePayment");
                if (qr.tag.equals("checkout"))
                    finishOrder(payObj, false);
            });
            qr.show();
            return true;
        }
        if (type == null)
            return false;
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (type.equals("pinelabs") && val(M.pineLabDevice).isEmpty() && val(M.key_pinelab_devices).isEmpty()) {
            // the outlet lists no terminal (the login leaves the list null): the sale is refused
            Toast.makeText(context, R.string.no_device, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (type.equals("pinelabs") && val(M.pineLabDevice).isEmpty()) {
            // no terminal chosen yet: it is chosen first, as in the settings, and the sale goes to it
            com.brileno.royalpos.dialog.placeorder.PaytmTerminalDialog terminal = new com.brileno.royalpos.dialog.placeorder.PaytmTerminalDialog(context, activity, "pinelab");
            terminal.setOnDismissListener(dialog -> {
                if (!val(M.pineLabDevice).isEmpty())
                    gatewayPay(payObj);
            });
            terminal.show();
            return true;
        }
        if (type.equals("pinelabs")) {
            // the terminal's payment type (any, card or UPI) is chosen first; closing the chooser stops
            com.brileno.royalpos.dialog.placeorder.ChoosePineLabDialog choose = new com.brileno.royalpos.dialog.placeorder.ChoosePineLabDialog(context, activity);
            choose.setOnDismissListener(dialog -> {
                if (choose.pt != null)
                    gatewayInit(payObj, mode, "pinelabs", choose.pt);
            });
            choose.show();
            return true;
        }
        gatewayInit(payObj, mode, type, "");
        return true;
    }

    /** Starts the transaction of the gateway type on the server and shows that gateway's dialog. */
    private void gatewayInit(JSONObject payObj, String mode, String type, String pinelabPt) {
        JSONObject token = new GenerateToken().generateToken(context);
        String orderNo = token != null ? token.optString("orderno") : "";
        String amount = payObj.optString("grand_total", pf.setFormat("" + grandTotal));
        String ts = AppConst.arabicToEng("" + new Date().getTime());
        String rid = M.getRestID(context), ru = M.getRestUniqueID(context), uid = M.getWaiterid(context);
        String phone = etcustphone.getText().toString().trim();
        OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
        final String ftype = type;
        M.showLoadingDialog(context);
        if (type.startsWith("phonepe")) {
            // the QR is shown to the customer; a collect request goes to the customer's phone
            Call<TransactionPojo> init = type.equals("phonepe_upi") ? api.initTransPhonePe(rid, ru, uid, orderNo, ts, amount, mode, type)
                    : api.collectPayment(rid, ru, uid, orderNo, ts, amount, mode, type, phone);
            init.enqueue(new Callback<TransactionPojo>() {
                @Override
                public void onResponse(Call<TransactionPojo> call, Response<TransactionPojo> response) {
                    M.hideLoadingDialog();
                    TransactionPojo t = response.body();
                    if (t == null || t.getData() == null || !"1".equals(t.getSuccess())) {
                        Toast.makeText(context, t != null ? t.getMessage() : context.getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    OnlineTransDialog[] d = new OnlineTransDialog[1];
                    d[0] = new OnlineTransDialog(context, null, x -> gatewayPaid(d[0], d[0].transJson, payObj));
                    d[0].setData(orderNo, amount, ftype.equals("phonepe_upi") ? qrBitmap(t.getData().getQrString()) : null, t);
                    d[0].show();
                }

                @Override
                public void onFailure(Call<TransactionPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
            return;
        }
        if (type.equals("mosambee")) {
            mosambeePay(api, payObj, orderNo, amount, ts, mode);
            return;
        }
        Call<JsonObject> call;
        if (type.equals("paytm_upi"))
            call = api.initTransPaytm(rid, ru, uid, orderNo, ts, amount, mode, type);
        else if (type.equals("paytm_paymentrequest"))
            call = api.paytmRequest(rid, ru, uid, orderNo, ts, amount, mode, type, phone);
        else if (type.equals("paytm_edc"))
            call = api.paytmSaleRequest(rid, ru, uid, orderNo, ts, amount, mode, type, paytmTerminal());
        else if (type.equals("razorpay"))
            call = api.initRazorpay(rid, ru, uid, orderNo, ts, amount, mode, type);
        else if (type.equals("bharatpe_upi"))
            call = api.initQRBharatPe(rid, ru, uid, orderNo, ts, amount, mode, type);
        else if (type.equals("bharatpe_edc"))
            call = api.initBharatPe(rid, ru, uid, orderNo, ts, amount, mode, type);
        else if (type.equals("nmi"))
            call = api.initNMI(rid, ru, uid, orderNo, ts, amount, mode);
        else {
            // the device chosen in the settings (PaytmTerminalDialog), as PinelabDialog reads it
            JSONObject device = storedJson(M.pineLabDevice);
            call = api.initTransPineLab(rid, ru, uid, orderNo, ts, amount, mode, type, device.optString("imei"),
                    device.optString("merchant_store_pos_code"), pinelabPt);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                M.hideLoadingDialog();
                JsonObject t = response.body();
                if (t == null || !(t.has("transactionId") || t.has("PlutusTransactionReferenceID"))) {
                    Toast.makeText(context, t != null && t.has("message") ? t.get("message").getAsString() : context.getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ftype.equals("pinelabs")) {
                    PinelabDialog[] d = new PinelabDialog[1];
                    d[0] = new PinelabDialog(context, x -> gatewayPaid(d[0], d[0].transJson, payObj));
                    d[0].setData(orderNo, amount, t);
                    d[0].show();
                } else {
                    PaytmDialog[] d = new PaytmDialog[1];
                    d[0] = new PaytmDialog(context, null, x -> gatewayPaid(d[0], d[0].transJson, payObj));
                    d[0].setData(orderNo, amount, t.has("qrString") ? qrBitmap(t.get("qrString").getAsString()) : null, t, ftype,
                            ftype.equals("paytm_edc") ? paytmTerminal() : null);
                    d[0].show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                M.hideLoadingDialog();
            }
        });
    }

    /**
     * Mosambee: the sale goes to the device chosen in the settings; its reply names no
     * transaction, so the order number stands for it (as in PaytmDialog) and PinelabDialog, tagged
     * "mosambee", checks it.
     */
    private void mosambeePay(OrderAPI api, JSONObject payObj, String orderNo, String amount, String ts, String mode) {
        api.initMosambee(M.getRestID(context), M.getRestUniqueID(context), M.getWaiterid(context), orderNo, amount, ts, mode, "mosambee",
                storedJson(M.deviceMosambee).optString("username")).enqueue(new Callback<com.brileno.royalpos.model.SuccessPojo>() {
            @Override
            public void onResponse(Call<com.brileno.royalpos.model.SuccessPojo> call, Response<com.brileno.royalpos.model.SuccessPojo> response) {
                M.hideLoadingDialog();
                com.brileno.royalpos.model.SuccessPojo s = response.body();
                if (s == null || s.getSuccess() != 1) {
                    Toast.makeText(context, s != null ? s.getMessage() : context.getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonObject trans = new JsonObject();
                trans.addProperty("transactionId", orderNo);
                trans.addProperty("type", "mosambee");
                PinelabDialog[] d = new PinelabDialog[1];
                d[0] = new PinelabDialog(context, x -> gatewayPaid(d[0], trans.toString(), payObj));
                d[0].setData(orderNo, amount, trans);
                d[0].show();
            }

            @Override
            public void onFailure(Call<com.brileno.royalpos.model.SuccessPojo> call, Throwable t) {
                M.hideLoadingDialog();
            }
        });
    }

    /** The Paytm EDC terminal chosen in the settings; with a single terminal there is none to choose. */
    private String paytmTerminal() {
        return !val(M.payTMDevice).isEmpty() ? val(M.payTMDevice) : val(M.key_paytm_terminals).split(",")[0];
    }

    /** A device the settings store as JSON (PaytmTerminalDialog); empty when none was chosen. */
    private JSONObject storedJson(String key) {
        try {
            return new JSONObject(val(key));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private android.graphics.Bitmap qrBitmap(String text) {
        try {
            return text == null || text.isEmpty() ? null : BitmapUtil.generateBitmap(text, 9, 400, 400);
        } catch (Exception e) {
            return null;
        }
    }

    /** The gateway reported the payment: its answer is kept as txn_id and the order is finished. */
    private void gatewayPaid(Dialog dialog, String transJson, JSONObject payObj) {
        try {
            payObj.put("txn_id", transJson == null ? "" : transJson);
        } catch (JSONException ignored) {
        }
        dialog.dismiss();
        finishOrder(payObj, false);
    }

    /**
     * One order line in the stored format. offer ids and names of the line are collected for the
     * order.
     */
    private JSONObject lineJson(DishOrderPojo line, List<String> offIds, List<String> offNames) throws JSONException {
        JSONObject order = new JSONObject();
        double qty = num(line.getQty());
        double price = num(line.getPrice());
        double priceWt = (line.getPrice_without_tax() != null && !line.getPrice_without_tax().trim().isEmpty()) ? num(line.getPrice_without_tax()) : price;
        double lineTotal = line.isnew() ? qty * price : price;
        double lineWt = line.isnew() ? qty * priceWt : priceWt;
        order.put("dishid", line.getDishid());
        order.put("cuisine_id", line.getCusineid());
        order.put("cuisine_nm", line.getCusinenm());
        order.put("dishname", line.getChangename() != null && !line.getChangename().isEmpty() ? line.getChangename() : line.getDishname());
        // the typed name, under the key DBOrder.orderJson sends and the receipts print
        if (line.getChangename() != null && !line.getChangename().isEmpty())
            order.put("dish_name", line.getChangename());
        order.put("second_dish_name", line.getSecond_dish_name() != null ? line.getSecond_dish_name() : "");
        order.put("quantity", line.getQty());
        order.put("rate", pf.setFormat(line.getPrice()));
        order.put("price", pf.setFormat("" + lineTotal));
        order.put("priceperdish", pf.setFormat(line.getPriceperdish() != null ? line.getPriceperdish() : line.getPrice()));
        order.put("priceperdish_wt", pf.setFormat(line.getPriceper_without_tax() != null ? line.getPriceper_without_tax() : "" + priceWt));
        order.put("price_wt", pf.setFormat("" + lineWt));
        order.put("sale_price", pf.setFormat("" + lineTotal));
        order.put("sale_price_wt", pf.setFormat("" + lineWt));
        order.put("preferencesid", line.getPrefid() != null ? line.getPrefid() : "");
        order.put("prenm", line.getPrenm() != null ? line.getPrenm() : "");
        if (line.getVarPojoList() != null && !line.getVarPojoList().isEmpty()) {
            JSONArray pre = new JSONArray();
            for (VarPojo varPojo : line.getVarPojoList()) {
                JSONObject p = new JSONObject();
                p.put("id", varPojo.getId());
                p.put("name", varPojo.getName());
                p.put("quantity", varPojo.getQuantity());
                p.put("amount", pf.setFormat("" + num(varPojo.getQuantity()) * num(varPojo.getAmount())));
                p.put("amount_wt", pf.setFormat("" + num(varPojo.getQuantity()) * num(varPojo.getAmount_wt())));
                pre.put(p);
            }
            order.put("pre_array", pre);
        }
        order.put("weight", line.getWeight() != null && !line.getWeight().trim().isEmpty() ? line.getWeight() : "0");
        order.put("unit_id", line.getUnitid() != null && !line.getUnitid().trim().isEmpty() ? line.getUnitid() : "0");
        order.put("unit_name", line.getUnitname() != null ? line.getUnitname() : "");
        order.put("unit_sort_name", line.getSort_nm() != null ? line.getSort_nm() : "");
        order.put("dish_comment", line.getDish_comment() != null ? line.getDish_comment() : "");
        if (lineTaxes(line) != null && !lineTaxes(line).isEmpty()) {
            JSONArray taxes = new JSONArray();
            for (TaxData t : lineTaxes(line)) {
                JSONObject tax = new JSONObject();
                tax.put("tax_id", t.getId());
                tax.put("tax_name", t.getText());
                tax.put("tax_per", t.getValue());
                tax.put("tax_value", pf.setFormat("" + num(t.getTax_value())));
                taxes.put(tax);
            }
            order.put("taxes_data", taxes);
        }
        if (num(line.getTot_disc()) > 0)
            order.put("discount", line.getTot_disc());
        if (line.getOffer() != null && !line.getOffer().trim().isEmpty()) {
            if (line.getOffer().contains("{")) {
                JSONObject off = new JSONObject(line.getOffer());
                if (off.has("id")) {
                    order.put("offer_id", off.getString("id"));
                    offIds.add(off.getString("id"));
                    offNames.add(off.has("name") ? off.getString("name") : "");
                }
            } else {
                order.put("offer_id", line.getOffer());
                offIds.add(line.getOffer());
            }
        }
        if (line.getCombo_list() != null && !line.getCombo_list().isEmpty()) {
            List<String> combo = new ArrayList<>();
            for (ComboModel c : line.getCombo_list())
                combo.add(c.getQty() + " X " + c.getItem_name());
            order.put("combo", TextUtils.join(",", combo));
        }
        if (line.getPackage_item() != null && !line.getPackage_item().isEmpty()) {
            List<String> pack = new ArrayList<>();
            for (ComboModel c : line.getPackage_item())
                pack.add(c.getItem_name());
            order.put("package", TextUtils.join(",", pack));
        }
        if (line.getHsn_no() != null && !line.getHsn_no().trim().isEmpty())
            order.put("hsn_no", line.getHsn_no());
        if (line.getMrp() != null && !line.getMrp().trim().isEmpty())
            order.put("mrp", line.getMrp());
        if (line.getSaving_amt() != null && !line.getSaving_amt().trim().isEmpty())
            order.put("saving_amt", line.getSaving_amt());
        if (line.getBatch_id() != null && !line.getBatch_id().trim().isEmpty())
            order.put("batch_id", line.getBatch_id());
        return order;
    }

    /**
     * Uploads the stored order as LocalOrderDetailFragment does; status 200 marks it sent.
     * Offline it stays in tblorder for the sync / upload of local orders.
     */
    private void uploadOrder(String id, JSONObject json) {
        if (!connectionDetector.isConnectingToInternet())
            return;
        DBOrder dbOrder = new DBOrder(context);
        SendOrderPojo sendOrderPojo = dbOrder.orderJson(json);
        if (sendOrderPojo == null)
            return;
        OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
        (isFoodCourt() ? api.sendFoodCourtOrder(sendOrderPojo) : api.sendOrder(sendOrderPojo)).enqueue(new Callback<SendSuccessPojo>() {
            @Override
            public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 200)
                    new DBOrder(context).updateStatus(id);
            }

            @Override
            public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
            }
        });
    }

    private void showSuccess(JSONObject json, JSONObject payObj) {
        String charge = "", change = "";
        try {
            charge = json.getString("grand_total");
            change = payObj.has("return_cash") ? payObj.getString("return_cash") : "";
        } catch (JSONException ignored) {
        }
        OrderSuccessDialog successDialog = new OrderSuccessDialog(context, charge, change);
        successDialog.setData(isTable() ? "dinein" : AppConst.isDelivered ? "delivery" : "takeaway", json, ckkaSent(), pf.setFormat("" + taxableTotal), reelo);
        String phone = AppConst.selCust != null ? AppConst.selCust.getPhone_no() : "";
        successDialog.clickFun(
                v -> {
                    successDialog.dismiss();
                    clearOrder();
                },
                v -> new OtherPrintReceipt(context, json).share(),
                v -> {
                    if (M.isCashPrinter(context) && Globals.deviceType != 0)
                        printBill(json);
                    else
                        Toast.makeText(context, R.string.select_printer, Toast.LENGTH_SHORT).show();
                },
                withoutKot ? null : counterKot(json),
                v -> new OtherPrintReceipt(context, json).share(),
                // the customer's number with the outlet's country code, as Today's orders sends it
                v -> new OtherPrintReceipt(context, json).shareonwhatsapp(TextUtils.isEmpty(phone) ? "" : M.getcountrycode(context) + phone),
                v -> smsBill(json),
                v -> openDrawer(),
                null);
        successDialog.show();
        if (withoutKot)
            successDialog.findViewById(R.id.btnkitchenprint).setOnClickListener(counterKot(json));
        // The cart is emptied at once, so the next order starts clean even if the dialog stays.
        clearOrder();
        showPaid(json);
    }

    /**
     * The paid bill sent by SMS as Today's orders sends it: to the order's number, or, when it has
     * none, to the number typed into SendPhoneDialog with the outlet's country code.
     */
    private void smsBill(JSONObject json) {
        Order_DetailsPojo order = new DBOrder(context).getData(json.toString(), "0", "takeaway");
        if (!TextUtils.isEmpty(order.getCust_phone())) {
            new OtherPrintReceipt(context, json).sendSMS(order);
            return;
        }
        com.brileno.royalpos.dialog.placeorder.SendPhoneDialog[] ask = new com.brileno.royalpos.dialog.placeorder.SendPhoneDialog[1];
        ask[0] = new com.brileno.royalpos.dialog.placeorder.SendPhoneDialog(context, activity, v -> {
            String typed = ask[0].etphone.getText().toString().trim();
            ask[0].til1.setError(typed.isEmpty() ? context.getString(R.string.empty_phone) : "");
            if (typed.isEmpty())
                return;
            order.setCust_phone(M.getcountrycode(context) + typed);
            new OtherPrintReceipt(context, json).sendSMS(order);
            ask[0].dismiss();
        });
        ask[0].setAsSMS();
        ask[0].show();
    }

    /**
     * Opens the cash drawer on the outlet's bill printer by its type: the Sunmi built-in drawer, the
     * TVS terminals' box, the Star peripheral channels, and on the ESC/POS printers the drawer
     * markup that a cash bill carries (OtherPrintReceipt).
     */
    void openDrawer() {
        if (!M.isCashPrinter(context) || Globals.deviceType == 0)
            Toast.makeText(context, R.string.select_printer, Toast.LENGTH_SHORT).show();
        else if (Globals.deviceType == 5)
            AidlUtil.getInstance().openDrawer();
        else if (Globals.deviceType == 11 || Globals.deviceType == -2)
            new com.brileno.royalpos.print.PrintReceipt(context).openbox();
        else if (Globals.deviceType == 9) {
            com.brileno.royalpos.print.StarPrintReceipt star = new com.brileno.royalpos.print.StarPrintReceipt(context, activity, null);
            star.print();   // loads the printer settings that opendrawer sends through
            star.opendrawer();
        } else if (Globals.deviceType > 0 && Globals.deviceType < 5) {
            Intent intent = new Intent(context, PrintActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "$drawer$$drawer2$");
            intent.putExtra("internal", "1");
            intent.setType("text/plain");
            context.startActivity(intent);
        }
    }

    /**
     * The KOT of a paid counter order, for the success screen's kitchen button and its auto-print
     * ("Reprint KOT"); after the quick-order alert's Without KOT only a tap on the button prints it.
     */
    private View.OnClickListener counterKot(JSONObject json) {
        return v -> {
            JSONArray items = new JSONArray();
            try {
                JSONArray lines = json.getJSONArray("order");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject l = lines.getJSONObject(i), k = new JSONObject().put("qty", l.getString("quantity"))
                            .put("name", l.getString("dishname")).put("cusineid", l.optString("cuisine_id"));
                    // the "Other item name in KOT" option: the other name above, as Today's orders' KOT prints it
                    if (M.getCustomPrint(M.key_kot_other_itemname, context) && !l.optString("second_dish_name").isEmpty())
                        k.put("name", l.getString("second_dish_name") + "\n" + l.getString("dishname"));
                    // the line's modifiers and note, as a table KOT carries them
                    if (!l.optString("prenm").isEmpty()) k.put("prenm", l.getString("prenm"));
                    if (!l.optString("dish_comment").isEmpty()) k.put("dish_comment", l.getString("dish_comment"));
                    if (num(l.optString("weight")) > 0) k.put("weight", l.getString("weight") + l.optString("unit_sort_name"));
                    if (!l.optString("combo").isEmpty()) k.put("combo", l.getString("combo"));
                    items.put(k);
                }
                // a paid order's KOT names its payment type (not a split's), as Today's orders' KOT does
                String mode = json.optString("pay_mode_text").trim();
                kitchenPrint(items, json.getString("order_no"), json.getString(M.isAllowDT(context) ? "display_token" : "token"),
                        json.getString("order_type_lang"), json.getString("order_type"), null,
                        "paid".equals(json.optString("payment_status")) && !"0".equals(json.optString("pay_mode")) && !mode.isEmpty() ? mode : null);
            } catch (JSONException ignored) {
            }
        };
    }

    /**
     * Prints the bill by the routes SplitActivity takes: Epson (7) through EPSONPrintReceipt, the
     * Mswipe Neo (8) through its device service once bound (released when the printer answers),
     * every other type (WisePOS 6 and Star 9 among them) through OtherPrintReceipt.
     */
    private void printBill(JSONObject json) {
        if (Globals.deviceType == 7) {
            new EPSONPrintReceipt(context, getActivity(), json).runPrintReceiptSequence();
        } else if (Globals.deviceType == 8) {
            Context app = context.getApplicationContext();
            app.bindService(new Intent(app, MSWisepadDeviceController.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ServiceConnection connection = this;
                    MSWisepadDeviceController controller = ((MSWisepadDeviceController.LocalBinder) service).getService();
                    controller.initMswipeWisepadDeviceController(new MSWisepadDeviceControllerResponseListener() {
                        @Override
                        public void onPrintResult(PrintResult result) {
                            app.unbindService(connection);
                        }

                        @Override
                        public void onReturnWisepadConnection(WisePadConnection wisepadConnection, BluetoothDevice device) {
                        }

                        @Override
                        public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults results, Hashtable<String, Object> data) {
                        }

                        @Override
                        public void onRequestDisplayWispadStatusInfo(DisplayText text) {
                        }

                        @Override
                        public void onRequestWisePadCheckCardProcess(CheckCardProcess process, ArrayList<String> data) {
                        }

                        @Override
                        public void onReturnDeviceInfo(Hashtable<String, String> info) {
                        }

                        @Override
                        public void onError(Error error, String message) {
                        }

                        @Override
                        public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting setting, boolean status, Hashtable<String, Object> info) {
                        }

                        @Override
                        public void onReturnFunctionKeyResult(FunctionKeyResult result) {
                        }

                        @Override
                        public void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data) {
                        }

                        @Override
                        public void onReturnNfcDataExchangeResult(boolean status, Hashtable<String, String> data) {
                        }
                    }, true, false, false, false, null);
                    OtherPrintReceipt receipt = new OtherPrintReceipt(context, json);
                    receipt.mMSWisepadDeviceController = controller;
                    receipt.createOtherReceiptData();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        } else {
            new OtherPrintReceipt(context, json).createOtherReceiptData();
        }
    }

    /**
     * Empties the order: cart lists, offer lines, customer, tip and the delivery choice.
     */
    public void clearOrder() {
        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        AppConst.dishorederlist.clear();
        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();
        AppConst.selidlist.clear();
        if (AppConst.placelist != null)
            AppConst.placelist.clear();
        if (OfferHelper.offerItemList != null)
            OfferHelper.offerItemList.clear();
        couponOfferItem = null;
        clearBillDiscount();
        AppConst.selCust = null;
        if (editOrder != null) {
            // the delivery edit ends: the next bill is a normal order
            AppConst.isDelivered = false;
            action = ItemHelper.plTakeaway;
            HomeActivity.tvheading.setText(M.getRestName(context));
            orderTypePrice();
            setDishes();
        }
        editOrder = null;
        tipAmount = 0;
        reelo = null;
        reeloDiscount = 0;
        clearLoyalty();
        salesman = null;
        igstTaxes.clear();
        etcustname.setText("");
        etcustphone.setText("");
        if (isTable())
            leaveTable();
        refreshCart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        walletResult(requestCode, resultCode, data);
        // Wallet and membership card screens change the customer's balance; the bill is redrawn.
        if (requestCode == WALLET_INTENT || requestCode == CARDMEMSHIP_INTENT)
            refreshCart();
        else if (requestCode == DINEIN_INTENT && resultCode == Activity.RESULT_OK && data != null)
            openTable(data);
        else if (requestCode == SPLITBILL_INTENT && resultCode == Activity.RESULT_OK && data != null && "resetOrder".equals(data.getAction()))
            // the bills split off were paid; the table keeps the lines SplitBillActivity reloaded
            refreshCart();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (cdsPresentation != null)
            cdsPresentation.dismiss();
        if (mBound)
            context.unbindService(mConnection);
        mBound = false;
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- appointments, packages, delivery edit

    /**
     * The delivery order being edited: DeliverOrderDetailFragment puts its lines in the cart
     * lists and posts "updateDeliverOrder"; the bill is then saved back to that order.
     */
    Order_DetailsPojo editOrder;

    /**
     * Pay of the orders that are not paid at the counter: an edited delivery order is saved, an
     * appointment is booked for the time picked, and lines taken from the customer's
     * packages are sent as a walk-in appointment. False for every other order.
     */
    private boolean sendOtherOrder() {
        if (editOrder != null) {
            saveDeliveryOrder();
            return true;
        }
        if (isTable())
            return false;
        if (AppConst.isAppointment) {
            pickAppointmentTime();
            return true;
        }
        for (DishOrderPojo line : AppConst.dishorederlist) {
            if (line.getPack_id() != null && !line.getPack_id().trim().isEmpty()) {
                sendAppointment(new Date(), true);
                return true;
            }
        }
        return false;
    }

    /** The start of the appointment: a date from today on, then the time. */
    private void pickAppointmentTime() {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog date = new DatePickerDialog(context, (picker, year, month, day) -> {
            cal.set(year, month, day);
            new TimePickerDialog(context, (timePicker, hour, minute) -> {
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                checkAppointmentTime(cal.getTime());
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        date.getDatePicker().setMinDate(cal.getTimeInMillis() - 1000);
        date.show();
    }

    /**
     * The end of an appointment: its start plus the service and buffer minutes of its services,
     * as AppointmentUpdateActivity works it out.
     */
    private Date appointmentEnd(Date start) {
        int minutes = 0;
        for (DishOrderPojo line : AppConst.dishorederlist) {
            minutes += (int) num(line.getService_duration());
            minutes += (int) num(line.getBuffer_duration());
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    /**
     * The appointments already booked in the time asked for are shown first; the cashier books
     * anyway or picks another time.
     */
    private void checkAppointmentTime(Date start) {
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            return;
        }
        M.showLoadingDialog(context);
        APIServiceHeader.createService(context, AppointmentAPI.class).checkAppointmentTiming(M.getRestID(context), M.getRestUniqueID(context),
                dateTimeFormat.ymdhms.format(start), dateTimeFormat.ymdhms.format(appointmentEnd(start))).enqueue(new Callback<List<Order_DetailsPojo>>() {
            @Override
            public void onResponse(Call<List<Order_DetailsPojo>> call, Response<List<Order_DetailsPojo>> response) {
                M.hideLoadingDialog();
                List<Order_DetailsPojo> booked = response.body();
                if (booked == null || booked.isEmpty()) {
                    sendAppointment(start, false);
                    return;
                }
                StringBuilder sb = new StringBuilder(context.getString(R.string.empty_timeslot_alert));
                for (Order_DetailsPojo o : booked)
                    sb.append("\n#").append(o.getOrder_no()).append(" ").append(nz(o.getCust_name())).append(" ")
                            .append(nz(o.getAppointment_start_time())).append(" - ").append(nz(o.getAppointment_end_time()));
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setMessage(sb.toString())
                        .setNegativeButton(R.string.txt_no, null)
                        .setPositiveButton(R.string.txt_yes, (dialog, which) -> sendAppointment(start, false))
                        .create().show();
            }

            @Override
            public void onFailure(Call<List<Order_DetailsPojo>> call, Throwable t) {
                M.hideLoadingDialog();
            }
        });
    }

    /**
     * Books the cart as an appointment from start (bookAppointment), or, for lines taken from the
     * customer's packages, as a walk-in appointment starting now (sendPackOrder). It is paid when
     * it is completed (AppointmentDetailFragment).
     */
    private void sendAppointment(Date start, boolean walkIn) {
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            return;
        }
        SendOrderPojo pojo;
        String orderNo;
        try {
            JSONObject payObj = new JSONObject();
            payObj.put("pay_mode", "");
            JSONObject json = orderJson(payObj, false, new Date());
            json.put("order_type", "appointment");
            orderNo = json.getString("order_no");
            pojo = new DBOrder(context).orderJson(json);
        } catch (JSONException e) {
            return;
        }
        pojo.setOrder_time(dateTimeFormat.ymdhms.format(start));
        pojo.setEnd_time(dateTimeFormat.ymdhms.format(appointmentEnd(start)));
        // a package line names its package and the order the package was bought with
        List<DishOrderPojo> lines = billLines();
        for (int i = 0; pojo.getOrder() != null && i < pojo.getOrder().size() && i < lines.size(); i++) {
            if (lines.get(i).getPack_id() != null && !lines.get(i).getPack_id().trim().isEmpty()) {
                pojo.getOrder().get(i).setPack_id(lines.get(i).getPack_id());
                pojo.getOrder().get(i).setOrder_id(lines.get(i).getOrderdetailid());
            }
        }
        AppointmentAPI api = APIServiceHeader.createService(context, AppointmentAPI.class);
        M.showLoadingDialog(context);
        (walkIn ? api.sendPackOrder(pojo) : api.bookAppointment(pojo)).enqueue(new Callback<SendSuccessPojo>() {
            @Override
            public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                M.hideLoadingDialog();
                SendSuccessPojo sent = response.body();
                if (sent != null && sent.getStatus() != null && sent.getStatus() == 200) {
                    M.setToken(orderNo, context);
                    clearOrder();
                }
                Toast.makeText(context, sent != null && sent.getMessage() != null ? sent.getMessage() : context.getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                M.hideLoadingDialog();
                Toast.makeText(context, R.string.upload_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The customer of the order as the server keeps it (with its id): the one chosen, else the
     * one whose phone was typed.
     */
    void serverCustomer(Runnable then) {
        if (AppConst.selCust != null && AppConst.selCust.getId() != null && !AppConst.selCust.getId().isEmpty()) {
            then.run();
            return;
        }
        String phone = etcustphone.getText().toString().trim();
        if (phone.isEmpty() || !connectionDetector.isConnectingToInternet())
            return;
        APIServiceHeader.createService(context, AuthenticationAPI.class).searchCustomer(M.getRestID(context), phone).enqueue(new Callback<List<CustomerPojo>>() {
            @Override
            public void onResponse(Call<List<CustomerPojo>> call, Response<List<CustomerPojo>> response) {
                if (response.body() == null)
                    return;
                for (CustomerPojo c : response.body()) {
                    if (phone.equals(c.getPhone_no())) {
                        AppConst.selCust = c;
                        then.run();
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CustomerPojo>> call, Throwable t) {
            }
        });
    }

    /**
     * A service outlet's customer who holds packages has them offered when the order type is
     * chosen: CustPackActivity adds the services taken from them to the cart.
     */
    private void offerCustPacks() {
        if (!M.getType(context).equals("4") || AppConst.isDelivered)
            return;
        serverCustomer(() -> APIServiceHeader.createService(context, AppointmentAPI.class).getCustPacks(AppConst.selCust.getId()).enqueue(new Callback<List<CustPackPojo>>() {
            @Override
            public void onResponse(Call<List<CustPackPojo>> call, Response<List<CustPackPojo>> response) {
                if (response.body() != null && !response.body().isEmpty() && isAdded()) {
                    CustPackActivity.packList = response.body();
                    startActivity(new Intent(context, CustPackActivity.class));
                }
            }

            @Override
            public void onFailure(Call<List<CustPackPojo>> call, Throwable t) {
            }
        }));
    }

    /**
     * "updateDeliverOrder": the delivery order's lines are in the cart; the order screen comes to
     * the front with its customer, and Pay saves the edited order.
     */
    private void editDeliveryOrder() {
        if (DeliverOrderDetailFragment.orderdata == null)
            return;
        editOrder = DeliverOrderDetailFragment.orderdata;
        action = ItemHelper.plDelivery;
        orderTypePrice();
        AppConst.selCust = null;
        etcustname.setText(editOrder.getCust_name());
        etcustphone.setText(editOrder.getCust_phone());
        HomeActivity.tvheading.setText(editOrder.getCust_name() != null && !editOrder.getCust_name().isEmpty()
                ? editOrder.getCust_name() : getString(R.string.delivery));
        // the cart lists are new list objects
        itemAdapter = new ItemAdapter(context, activity);
        rvcart.setAdapter(itemAdapter);
        setDishes();
        refreshCart();
        startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** The edited delivery order's bill discount: DeliverOrderDetailFragment leaves its line discounts out of it. */
    private double editDiscount() {
        try {
            return editOrder == null ? 0 : num(new JSONObject(nz(editOrder.getDiscount())).optString("discount_amount"));
        } catch (JSONException e) {
            return 0;
        }
    }

    /** The edited delivery order goes back under its own id, number, customer and charges (OrderAPI.updateDeliveryOrder). */
    private void saveDeliveryOrder() {
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            return;
        }
        SendOrderPojo pojo;
        try {
            JSONObject payObj = new JSONObject();
            payObj.put("pay_mode", nz(editOrder.getPay_mode()));
            JSONObject json = orderJson(payObj, false, new Date());
            json.put("order_no", nz(editOrder.getOrder_no()));
            json.put("token", nz(editOrder.getToken()));
            json.put("display_token", nz(editOrder.getDisplay_token()));
            json.put("order_type", nz(editOrder.getOrder_type()));
            json.put("order_time", nz(editOrder.getOrder_time()));
            json.put("order_timestamp", nz(editOrder.getOrder_timestamp()));
            json.put("cust_name", nz(editOrder.getCust_name()));
            json.put("cust_phone", nz(editOrder.getCust_phone()));
            json.put("cust_email", nz(editOrder.getCust_email()));
            json.put("cust_address", nz(editOrder.getCust_address()));
            json.put("order_comment", nz(editOrder.getOrder_comment()));
            json.put("service_charge", nz(editOrder.getService_charge()));
            pojo = new DBOrder(context).orderJson(json);
        } catch (JSONException e) {
            return;
        }
        pojo.setOrderid(editOrder.getOrder_id());
        M.showLoadingDialog(context);
        APIServiceHeader.createService(context, OrderAPI.class).updateDeliveryOrder(pojo).enqueue(new Callback<SendSuccessPojo>() {
            @Override
            public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                M.hideLoadingDialog();
                SendSuccessPojo sent = response.body();
                if (sent != null && sent.getStatus() != null && sent.getStatus() == 200) {
                    Toast.makeText(context, R.string.update_success_msg, Toast.LENGTH_SHORT).show();
                    clearOrder();
                    EventBus.getDefault().post("updateDeliveryOrder");
                } else
                    Toast.makeText(context, sent != null && sent.getMessage() != null ? sent.getMessage() : context.getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                M.hideLoadingDialog();
                Toast.makeText(context, R.string.upload_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * "removeOrderItem" + ids: lines of the open table were cancelled (TableItemAdapter); the
     * kitchen display drops them (the removal message DBOfflineOrder.getOrderKDS builds).
     */
    private void removeKDSItems(String ids) {
        if (!isTable() || ids.isEmpty())
            return;
        try {
            JSONObject kds = new DBOfflineOrder(context).getOrderKDS(orderData.getId());
            kds.put("detail_ids", ids);
            new KitchenHelper(context, mService, mBound).addToDb(kds.toString(), "finedine");
        } catch (JSONException ignored) {
        }
    }

    /**
     * "kdsstatus" + json (WaiterService): the kitchen display changed the status of lines of a
     * local order; the open table's lines show it.
     */
    private void kdsStatus(String text) {
        if (!isTable())
            return;
        try {
            JSONObject o = new JSONObject(text);
            if (!orderData.getId().equals(o.optString("order_id")))
                return;
            List<String> ids = Arrays.asList((o.has("detail_ids") ? o.getString("detail_ids") : o.optString("detail_id")).split("\\s*,\\s*"));
            for (DishOrderPojo line : AppConst.dishorederlist)
                if (ids.contains(line.getOrderdetailid()))
                    line.setStatus(o.getString("new_status"));
            refreshCart();
        } catch (JSONException ignored) {
        }
    }

    // ---------------------------------------------------------------- local (offline) tables

    /**
     * The table of the open local order: DineInActivity, started for result by HomeActivity,
     * hands back the local order of the table tapped. Its lines fill the cart through
     * DineInOffline.TableItemAdapter, KOT keeps new lines in DBOfflineOrderDetail and prints them
     * for the kitchen, and the bill closes the local order and frees the table. tbl_id "0" is a
     * custom sitting named tbl_nm.
     */
    String tblid = "0", tblnm = "";

    boolean isTable() {
        return "dinein".equals(action) && orderData != null;
    }

    private void openTable(Intent data) {
        OfflineOrder order = new DBOfflineOrder(context).getOrderData(data.getStringExtra("orderid"));
        if (order == null)
            return;
        clearOrder();
        action = "dinein";
        orderData = order;
        tblid = data.getStringExtra("tbl_id") != null ? data.getStringExtra("tbl_id") : "0";
        tblnm = data.getStringExtra("tbl_nm") != null ? data.getStringExtra("tbl_nm") : "";
        new DBOfflineOrderDetail(context).getOrderDetail(order.getId(), "notcancel", context);
        rvcart.setAdapter(new TableItemAdapter(context, activity));
        HomeActivity.tvheading.setText((tblid.equals("0") ? "#" : getString(R.string.table) + " #") + tblnm);
        etcustname.setText(order.getCust_name());
        etcustphone.setText(order.getCust_phone());
        btnkot.setVisibility(View.VISIBLE);
        btnprintbill.setVisibility(View.VISIBLE);
        btnqueue.setVisibility(View.GONE);
        setDishes();
        tableDiscount(order);
        refreshCart();
        if (data.getBooleanExtra("paynow", false))
            btnpay.performClick();
    }

    /** Back to the counter order; the table's local order stays open. */
    private void leaveTable() {
        action = AppConst.isDelivered ? ItemHelper.plDelivery : ItemHelper.plTakeaway;
        orderData = null;
        tblid = "0";
        tblnm = "";
        rvcart.setAdapter(itemAdapter);
        btnkot.setVisibility(View.GONE);
        btnprintbill.setVisibility(View.GONE);
        btnqueue.setVisibility(View.VISIBLE);
        HomeActivity.tvheading.setText(AppConst.isDelivered ? getString(R.string.delivery) : M.getRestName(context));
        setDishes();
    }

    /**
     * KOT: the table's new lines, and sent lines whose quantity changed, are kept with the local
     * order under the next KOT number, handed to the kitchen display, printed for the kitchen and read
     * back as sent lines.
     */
    private void sendKOT() {
        if (!isTable())
            return;
        String orderid = orderData.getId();
        DBOfflineOrderDetail db = new DBOfflineOrderDetail(context);
        int kot = db.getLastKOTNo(orderid) + 1;
        JSONArray items = new JSONArray(), kds = new JSONArray();
        try {
            for (DishOrderPojo p : AppConst.dishorederlist) {
                long id = 0;
                if (p.isnew()) {
                    if ((id = db.addOrderDetail(p, orderid, kot)) <= 0)
                        continue;
                } else if (p.getTempQty() != null && !p.getTempQty().equals(p.getQty())) {
                    db.updateOrderDetail(p);
                } else {
                    continue;
                }
                items.put(kotLine(p));
                // the line as WaiterService.sendToKDS hands it to the kitchen display
                kds.put(new JSONObject().put("dishid", p.getDishid()).put("dishname", p.getDishname()).put("quantity", p.getQty())
                        .put("prenm", p.getPrenm()).put("dish_comment", p.getDish_comment()).put("weight", p.getWeight())
                        .put("unit_sort_name", p.getSort_nm()).put("detail_id", p.isnew() ? "" + id : p.getOrderdetailid()).put("isnew", p.isnew()));
            }
        } catch (JSONException ignored) {
        }
        if (items.length() == 0) {
            Toast.makeText(context, R.string.select_min_one_item, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject o = new DBOfflineOrder(context).getOrderKDS(orderid).put("order", kds);
            o.remove("action");
            new KitchenHelper(context, mService, mBound).addToDb(o.toString(), "finedine");
        } catch (JSONException ignored) {
        }
        tableKot(items, null);
        db.getOrderDetail(orderid, "notcancel", context);
        refreshCart();
    }

    /**
     * The table's bill before payment, on the bill printer as the paid bill prints. Its local
     * order's receipt count goes up by one (DBOfflineOrder.updateReceiptCnt): the table shows as
     * billed and, with the outlet's "update dine-in order after print" off, its lines stay as
     * they are until it is paid.
     */
    private void printTableBill() {
        if (!M.isCashPrinter(context) || Globals.deviceType == 0) {
            Toast.makeText(context, R.string.select_printer, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = orderJson(new JSONObject().put("pay_mode", ""), false, new Date());
            putTable(json);
            json.put("payment_status", "unpaid");
            printBill(json);
        } catch (JSONException e) {
            return;
        }
        orderData.setPrintcnt(orderData.getPrintcnt() + 1);
        new DBOfflineOrder(context).updateReceiptCnt("" + orderData.getPrintcnt(), orderData.getId());
        refreshCart();
    }

    /** A cart line as a KOT names it. */
    private JSONObject kotLine(DishOrderPojo p) throws JSONException {
        JSONObject k = new JSONObject();
        k.put("qty", p.getQty());
        k.put("name", p.getChangename() != null && !p.getChangename().isEmpty() ? p.getChangename() : p.getDishname());
        // the "Other item name in KOT" option, as the counter's KOT reads it
        if (M.getCustomPrint(M.key_kot_other_itemname, context) && p.getSecond_dish_name() != null && !p.getSecond_dish_name().isEmpty())
            k.put("name", p.getSecond_dish_name() + "\n" + k.getString("name"));
        k.put("cusineid", p.getCusineid());
        if (p.getPrenm() != null && !p.getPrenm().isEmpty())
            k.put("prenm", p.getPrenm());
        if (p.getDish_comment() != null && !p.getDish_comment().isEmpty())
            k.put("dish_comment", p.getDish_comment());
        if (num(p.getWeight()) > 0)
            k.put("weight", p.getWeight() + (p.getSort_nm() != null ? p.getSort_nm() : ""));
        if (p.getCombo_list() != null && !p.getCombo_list().isEmpty()) {
            List<String> combo = new ArrayList<>();
            for (ComboModel c : p.getCombo_list())
                combo.add(c.getQty() + " X " + c.getItem_name());
            k.put("combo", TextUtils.join(",", combo));
        }
        return k;
    }

    /** The table's KOT of the lines; status names a cancel KOT. */
    private void tableKot(JSONArray items, String status) {
        String token = M.isAllowDT(context) && orderData.getDisplay_token() != null && !orderData.getDisplay_token().isEmpty()
                ? orderData.getDisplay_token() : orderData.getToken_number();
        kitchenPrint(items, orderData.getOrder_no(), token, tblid.equals("0") ? "#" + tblnm : getString(R.string.table).toUpperCase() + " #" + tblnm, "dinein", status, null);
    }

    /**
     * "removeOrderItem" + ids: the lines TableItemAdapter cancelled after their KOT (only the
     * event's, so none is printed twice) get a cancel KOT, printed and kept as OrderScreen does.
     */
    private void cancelKot(String ids) {
        if (!isTable() || !(rvcart.getAdapter() instanceof TableItemAdapter))
            return;
        List<String> idList = Arrays.asList(ids.split(","));
        JSONArray items = new JSONArray();
        try {
            for (DishOrderPojo p : ((TableItemAdapter) rvcart.getAdapter()).cancelItems)
                if (idList.contains(p.getOrderdetailid()))
                    items.put(kotLine(p));
        } catch (JSONException ignored) {
        }
        if (items.length() > 0)
            tableKot(items, getString(R.string.cancel_order_kot));
    }

    /**
     * The kitchen ticket of the given lines: kept in the KOT list (tblkitchenprint) and sent to
     * the kitchen printer when one is set, as OrderScreen does for server tables; with category
     * printers listed for the lines, each of them gets its own lines, as Today's orders do.
     */
    private void kitchenPrint(JSONArray items, String order_no, String token, String place, String orderType, String status, String paymentmode) {
        kitchenPrint(items, order_no, token, place, orderType, status, paymentmode, null);
    }

    /** kp: the category printer whose lines alone this KOT prints; null for the whole KOT. */
    private void kitchenPrint(JSONArray items, String order_no, String token, String place, String orderType, String status, String paymentmode,
                              KitchenPrinterPojo kp) {
        // the saved kitchen printer, not the one the last category or label print left loaded
        KitchenGlobals.loadPreferences(android.preference.PreferenceManager.getDefaultSharedPreferences(context));
        int deviceType = kp == null ? KitchenGlobals.deviceType : Integer.parseInt(kp.getDeviceType());
        String kottime = dateTimeFormat.ymdhms.format(new Date());
        pf.setPaperSize(kp == null ? M.retriveVal(M.key_kitchen_width, context) : kp.getPaper_width());
        StringBuilder sb = new StringBuilder();
        JSONObject kitchenobj = new JSONObject();
        try {
            String rest_name = M.getRestName(context);
            if (deviceType < 5) sb.append("$al_center$$al_center$");
            // the KOT options of the printer settings, as TableFragment's KOT reads them
            if (M.getCustomPrint(M.key_top_space, context)) sb.append("\n\n\n");
            if (deviceType < 5) sb.append("$bigw$ $al_center$");
            sb.append(pf.padLine2(getString(R.string.txt_token) + " # " + token, "") + (deviceType < 5 ? " $big$\n" : "\n"));
            if (status != null) sb.append(pf.padLine2(status, "") + "\n");
            sb.append(pf.padLine2(rest_name, "") + "\n");
            sb.append(pf.divider() + "\n");
            sb.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, "") + "\n");
            String orderby = getString(R.string.txt_order_by) + " : " + M.getWaitername(context);
            if (!M.getCustomPrint(M.key_order_by, context)) sb.append(pf.padLine2(kottime, "") + "\n");
            else if (PrintFormat.setSize != PrintFormat.smallsize) sb.append(pf.padLine2(orderby, kottime) + "\n");
            else sb.append(pf.padLine2(orderby, "") + "\n" + pf.padLine2(kottime, "") + "\n");
            sb.append(pf.padLine2(paymentmode == null ? "" : getString(R.string.payment_by) + " : " + paymentmode, place) + "\n");
            sb.append(pf.divider() + "\n");
            kitchenobj.put("restname", rest_name);
            kitchenobj.put("orderby", M.getWaitername(context));
            kitchenobj.put("time", kottime);
            // a counter order has no table or sitting: its KOT names the order type
            if (tblnm.isEmpty()) kitchenobj.put("ordertype", place);
            else kitchenobj.put(tblid.equals("0") ? "sitting" : "table", tblnm);
            kitchenobj.put("token", token);
            kitchenobj.put("order_no", getString(R.string.invoice_no) + " # " + order_no);
            if (status != null) kitchenobj.put("status", status);
            if (paymentmode != null) kitchenobj.put("paymentmode", paymentmode);
            boolean largefont = M.isCustomAllow(M.key_large_font, context) && deviceType < 5;
            if (largefont) sb.append("$bigw$");
            JSONArray kotItems = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (kp != null && !Arrays.asList(kp.getCategoryid().split("\\s*,\\s*")).contains(it.optString("cusineid")))
                    continue;
                kotItems.put(it);
                if (deviceType < 5) sb.append("$bold$");
                // a weighed line names its weight and unit, as TableFragment's KOT does
                sb.append(pf.padLine2(it.getString("qty") + " X " + it.getString("name") + " " + it.optString("weight"), "  ") + "\n");
                if (deviceType < 5) sb.append("$unbold$");
                if (it.has("prenm")) sb.append(pf.padLine2("    " + it.getString("prenm"), "") + "\n");
                if (it.has("dish_comment")) sb.append(pf.padLine2("    " + it.getString("dish_comment"), " ") + "\n");
                // a combo's items, one a line, as TableFragment's KOT lists them
                if (it.has("combo"))
                    for (String part : it.getString("combo").split(","))
                        sb.append(pf.padLine2("   " + part, "  ") + "\n");
            }
            kitchenobj.put("item", kotItems);
            if (largefont) sb.append("$big$");
            sb.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space, context)) sb.append("\n\n\n");
            if (deviceType < 5) sb.append("$big$$intro$$intro$$intro$$intro$$cutt$$intro$");
        } catch (JSONException e) {
            return;
        }
        if (kp == null) {
            new DBKP(context).addData(order_no, kottime, kitchenobj + "");
            if (M.isKitchenCatPrinter(context) && catPrinters(context, items)) {
                int i = 0, time = 0;
                // printers are staggered so each one gets time to finish its job
                for (final KitchenPrinterPojo p : AppConst.kplist) {
                    if (p.getDeviceType() != null && !p.getDeviceType().trim().isEmpty() && !p.getDeviceType().equals("0"))
                        new Handler(Looper.getMainLooper()).postDelayed(() -> kitchenPrint(items, order_no, token, place, orderType, status, paymentmode, p), time);
                    time += AppConst.totlist.get(i) * 1000;
                    i++;
                }
                // the label has its own slot, after the category printers'
                KitchenGlobalsNew.printLabel(context, kitchenobj, orderType, time);
                return;
            }
            KitchenGlobalsNew.printLabel(context, kitchenobj, orderType);
        }
        boolean send = kp != null || (M.isKitchenPrinter(context) && deviceType != 0) || M.isKitchenCatPrinter(context);
        if (send && deviceType == 5) {
            // the Sunmi built-in printer takes the plain text, fed two lines before the cut, as TableFragment does
            AidlUtil.getInstance().printText(sb + "\n\n", PrintFormat.sunmi_font, true, false);
            AidlUtil.getInstance().cuttpaper();
        }
        if (send && deviceType < 5) {
            Intent inttmp;
            boolean adv = kp == null ? M.isadvanceprint(M.key_kitchen, context) : kp.isAdv();
            if (M.isSamePrinter(context)) {
                inttmp = new Intent(context, PrintActivity.class);
                inttmp.putExtra(Intent.EXTRA_TEXT, sb.toString());
            } else {
                AsyncNewPrintNew.isKitchenAdv = adv;
                if (adv) {
                    KitchenGlobalsNew.setJsonObject(kitchenobj);
                    inttmp = new Intent(context, KitchenPrintActivityNew.class);
                    inttmp.putExtra(Intent.EXTRA_TEXT, "" + kitchenobj);
                } else {
                    inttmp = new Intent(context, KitchenPrintActivity.class);
                    inttmp.putExtra(Intent.EXTRA_TEXT, sb.toString());
                }
            }
            inttmp.setAction(Intent.ACTION_SEND);
            if (kp != null) inttmp.putExtra("printerid", kp.getId());
            inttmp.putExtra("internal", "1");
            inttmp.setType("text/plain");
            startActivity(inttmp);
        }
    }

    /**
     * AppConst.kplist and totlist filled with the category printers of the KOT lines, as
     * ItemListAdapter fills them for an order's lines: the all-category printer first, counted with
     * every line, then each line's category printer, counted with its categories.
     */
    static boolean catPrinters(Context context, JSONArray items) {
        if (AppConst.totlist == null) AppConst.totlist = new ArrayList<>();
        AppConst.totlist.clear();
        if (AppConst.kplist == null) AppConst.kplist = new ArrayList<>();
        AppConst.kplist.clear();
        DBPrinter dbp = new DBPrinter(context);
        List<String> catlist = new ArrayList<>(), pidlist = new ArrayList<>();
        if (dbp.isAllCat()) {
            KitchenPrinterPojo kp = dbp.getCatPrinters("-1");
            pidlist.add(kp.getId());
            AppConst.kplist.add(kp);
            AppConst.totlist.add(items.length());
        }
        for (int i = 0; i < items.length(); i++) {
            String catid = items.optJSONObject(i).optString("cusineid");
            if (catid.trim().isEmpty() || catlist.contains(catid))
                continue;
            catlist.add(catid);
            KitchenPrinterPojo kp = dbp.getCatPrinters(catid);
            if (kp == null)
                continue;
            if (!pidlist.contains(kp.getId())) {
                pidlist.add(kp.getId());
                AppConst.kplist.add(kp);
                AppConst.totlist.add(1);
            } else {
                int ind = pidlist.indexOf(kp.getId());
                AppConst.totlist.set(ind, AppConst.totlist.get(ind) + 1);
            }
        }
        return !AppConst.kplist.isEmpty();
    }

    /**
     * The bill of a table: the local order is closed with the payment (DBOfflineOrder.finishorder,
     * uploaded later with the other local orders; at a food court sent to the court at once), the table and the tables merged into it are
     * freed, and the success dialog shows the bill with the table's order number and token.
     */
    private void finishTable(JSONObject payObj, boolean isSplit) {
        try {
            JSONObject json = orderJson(payObj, isSplit, new Date());
            putTable(json);

            OfflineOrder os = new OfflineOrder();
            os.setCash(json.getString("cash"));
            os.setReturn_cash(json.getString("return_cash"));
            os.setCust_name(json.getString("cust_name"));
            os.setCust_phone(json.getString("cust_phone"));
            os.setCust_email(json.getString("cust_email"));
            os.setCust_address(json.getString("cust_address"));
            os.setGrand_total(json.getString("grand_total"));
            os.setTotal_amt(json.getString("total_amt"));
            os.setPay_mode(json.getString("pay_mode"));
            os.setTxn_id(json.getString("txn_id"));
            os.setCust_tax_no(json.getString("tax_no"));
            os.setExtra_charges(json.optString("extra_charges", null));
            os.setTax("" + json.getJSONArray("taxes"));
            os.setIssplit(isSplit ? "yes" : "no");
            os.setSplitarray("" + json.getJSONArray("split_data"));
            os.setRoundingjson(json.has("rounding_json") ? json.getString("rounding_json") : null);
            os.setTip(json.has("tip") ? json.getString("tip") : null);
            os.setCustomer_membership_id(json.has("customer_membership_id") ? json.getString("customer_membership_id") : null);
            os.setReelo_redemption(json.has("reelo_redemption") ? json.getString("reelo_redemption") : null);
            os.setTable_id(tblid);
            keepTableDiscount(json);
            if (isFoodCourt()) {
                // a food court's table bill goes to the food court (its wallet pay mode debits the
                // wallet, as the counter's bill does); the order is closed once the court has it
                String orderid = orderData.getId();
                new DBOfflineOrder(context).updateFCorder(os, orderid);
                SendOrderPojo fcOrder = new DBOfflineOrder(context).getFCOrderData(orderid);
                if (fcOrder != null && connectionDetector.isConnectingToInternet())
                    APIServiceHeader.createService(context, OrderAPI.class).sendFoodCourtOrder(fcOrder).enqueue(new Callback<SendSuccessPojo>() {
                        @Override
                        public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                            if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 200)
                                new DBOfflineOrder(context).finishFCOrder(orderid);
                        }

                        @Override
                        public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                        }
                    });
            } else
                new DBOfflineOrder(context).finishorder(os, orderData.getId());
            if (!tblid.equals("0")) {
                DBTable dbTable = new DBTable(context);
                if ("yes".equals(orderData.getIsmerge()))
                    for (String id : dbTable.getMergeTbl(tblid))
                        dbTable.removeMerge(id);
                dbTable.updateStatus(tblid, AppConst.tbl_inactive_status);
            }
            showSuccess(json, payObj);
        } catch (JSONException e) {
            Toast.makeText(context, R.string.upload_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /** The table's local order, order number and token on an order JSON of its bill. */
    private void putTable(JSONObject json) throws JSONException {
        String token = orderData.getToken_number() != null ? orderData.getToken_number() : "";
        json.put("orderid", orderData.getId());
        json.put("order_no", orderData.getOrder_no());
        json.put("token", token);
        json.put("display_token", orderData.getDisplay_token() != null ? orderData.getDisplay_token() : token);
        json.put("order_type", "Dinein");
        json.put("order_type_lang", getString(R.string.dinein));
    }

    /**
     * SplitBillActivity ("dinein") pays parts of the table's sent lines as local orders of their
     * own; when every line is paid it closes this order and frees the table ("clearorder"),
     * otherwise it hands back "resetOrder" with the lines left.
     */
    private void openTableSplitBill() {
        Intent intent = new Intent(context, SplitBillActivity.class);
        intent.setAction("dinein");
        intent.putExtra("ot", getString(R.string.dinein));
        intent.putExtra("en_ot", "Dinein");
        intent.putExtra("order_no", orderData.getOrder_no());
        intent.putExtra("token", orderData.getToken_number());
        intent.putExtra("table_id", tblid);
        intent.putExtra("table_nm", tblnm);
        intent.putExtra("order_id", orderData.getId());
        splitBillDiscount(intent);
        activity.startActivityForResult(intent, SPLITBILL_INTENT);
    }

    // ---------------------------------------------------------------- static helpers

    /**
     * Drops repeated values from a sorted array, e.g. [100, 200, 200, 500] gives [100, 200, 500].
     */
    public static double[] removeDuplicates(double[] arr) {
        if (arr == null || arr.length == 0)
            return arr;
        double[] temp = new double[arr.length];
        int j = 0;
        for (int i = 0; i < arr.length - 1; i++) {
            if (arr[i] != arr[i + 1])
                temp[j++] = arr[i];
        }
        temp[j++] = arr[arr.length - 1];
        return Arrays.copyOf(temp, j);
    }

    /**
     * The invoice (transaction) number of a card sale from the transaction text the card screen
     * returns: a JSON text's first key naming an invoice, else the text itself.
     */
    public static String getmswipeinvoiceno(String transaction) {
        if (transaction == null)
            return "";
        try {
            JSONObject jsonObject = new JSONObject(transaction);
            JSONArray names = jsonObject.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    if (key.toLowerCase().contains("invoice"))
                        return jsonObject.getString(key);
                }
            }
        } catch (JSONException ignored) {
        }
        return transaction.trim();
    }
}
