/*
 * Keeps one table's order in the shared static lists AppConst.dishorederlist and
 * AppConst.selidlist, which this screen and its menu and cart adapters all edit; changes arrive
 * here as EventBus string events. No total is stored: item discounts, bill discount, service
 * charge, taxes and grand total are all recomputed from those lists whenever the cart, the payment
 * dialog or a bill JSON needs them. Each line is either new (price holds the unit price) or sent
 * (price holds the line total), and lineTotal and lineTotalWT hide that difference from the rest
 * of the code. After a KOT succeeds, the sent lines are switched to the line-total form and the
 * order is reloaded; setOrderData then rebuilds the sent lines from the server and keeps any
 * still-new ones after them. Payment either posts every payment row in one finish call, or stores
 * a bill JSON and leaves the rest to the split screen.
 */
package com.brileno.royalpos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.adapter.TableDishesListAdapter;
import com.brileno.royalpos.adapter.TableItemAdapter;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDiscount;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.placeorder.BillDiscountDialog;
import com.brileno.royalpos.dialog.placeorder.OrderSuccessDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DineInOrderPojo;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order;
import com.brileno.royalpos.model.OrderData;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SendTableOrderPojo;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
 * The dine-in order screen of one server table, opened by TableFragment with action "startorder"
 * (a table just started) or "orderprocess" (an active table). The menu (TableDishesListAdapter)
 * adds lines to the shared AppConst.dishorederlist, the cart (TableItemAdapter) edits or cancels
 * them. KOT sends the new lines with finedine_update_order and prints the kitchen ticket; Pay
 * settles the bill with finedine_finish_order (or hands it to SplitActivity), which frees the
 * table; Cancel order closes an order with nothing sent.
 */
public class OrderScreen extends AppCompatActivity implements View.OnClickListener {

    Context context;
    String TAG = "OrderScreen";
    ConnectionDetector connectionDetector;
    /**
     * Formats every amount that is shown or sent (setFormat) and pads the kitchen ticket;
     * kitchenPrint sets its paper size again before each ticket.
     */
    PrintFormat pf;
    DateTimeFormat dateTimeFormat;

    /**
     * Read once from the launching intent in onCreate and never changed; any of them may be null,
     * and a null orderid stops getOrderDetail from loading anything.
     */
    String action, orderid, tblid, tblnm, token, order_no, display_token, ordertime;

    LinearLayout llcategory;
    RecyclerView rvdishes, rvcart;
    TextView tvtable, tvtoken, tvitems, tvtotal;
    Button btnkot, btnpay, btncancel, btndiscount;

    TableDishesListAdapter dishAdapter;
    TableItemAdapter cartAdapter;
    /**
     * The last order fetched from the server; the cart adapter is given the same object through
     * setData.
     */
    OrderData orderData;

    /** Payment dialog state: its rows (amount, label, phone, name, mode) and the tip entered. */
    Dialog payDialog;
    LinearLayout llpayrows;
    TextView tvpaytotal;
    /**
     * Rows in display order: setPayAmounts gives the last row the rounding rest, and finishOrder
     * reads the rows in this order, so the first row sets pay_mode and the customer.
     */
    final List<View> payRows = new ArrayList<>();
    List<PaymentModePojo> plist = new ArrayList<>();
    /**
     * Set back to 0 each time the payment dialog opens; grandTotal adds it, so the shown total,
     * the row shares and the bill JSON all include the tip.
     */
    double tip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed before setContentView, so the layout is inflated only once, for
        // the final orientation.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_order_screen);
        context = OrderScreen.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        dateTimeFormat = new DateTimeFormat();

        Intent intent = getIntent();
        action = intent.getAction();
        orderid = intent.getStringExtra("orderid");
        tblid = intent.getStringExtra("tbl_id");
        tblnm = intent.getStringExtra("tbl_nm");
        token = intent.getStringExtra("token");
        order_no = intent.getStringExtra("order_no");
        display_token = intent.getStringExtra("display_token");
        ordertime = intent.getStringExtra("ordertime");

        // The menu and cart adapters read the order screen's platform through PlaceOrder's
        // statics; they test it for "dinein" (the dish, preference and offer lookups take that
        // name as well as ItemHelper.plDinein). A server table has no local (offline) order.
        PlaceOrder.action = "dinein";
        PlaceOrder.orderData = null;

        tvtable = findViewById(R.id.tvtable);
        tvtoken = findViewById(R.id.tvtoken);
        tvitems = findViewById(R.id.tvitems);
        tvtotal = findViewById(R.id.tvtotal);
        llcategory = findViewById(R.id.llcategory);
        rvdishes = findViewById(R.id.rvdishes);
        rvcart = findViewById(R.id.rvcart);
        btnkot = findViewById(R.id.btnkot);
        btnpay = findViewById(R.id.btnpay);
        btncancel = findViewById(R.id.btncancel);
        btndiscount = findViewById(R.id.btndiscount);

        tvtable.setText(getString(R.string.table) + " : " + tblnm);
        // The display token is shown only when M.isAllowDT allows it and it is non-empty;
        // otherwise the plain token is used. Example: display_token "A12" and token "7" show
        // "A12", but an empty display_token shows "7".
        String shown = M.isAllowDT(context) && display_token != null && !display_token.isEmpty() ? display_token : token;
        tvtoken.setText(getString(R.string.txt_token) + " # " + (shown == null ? "" : shown));

        // The lists are static and outlive any one screen, so they are created if missing and then
        // emptied; without this, lines from a previous table would show up here. setOrderData
        // fills selidlist index by index alongside dishorederlist.
        if (AppConst.dishorederlist == null) AppConst.dishorederlist = new ArrayList<>();
        if (AppConst.selidlist == null) AppConst.selidlist = new ArrayList<>();
        if (AppConst.placelist == null) AppConst.placelist = new ArrayList<>();
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        AppConst.placelist.clear();

        // The column count comes from the saved menu-row setting; Integer.parseInt throws if that
        // value is not an integer string.
        rvdishes.setLayoutManager(new GridLayoutManager(context, Integer.parseInt(M.retriveVal(M.key_menuItemRow, context))));
        // Starts with an empty list; showDishes fills it from the local dish table.
        dishAdapter = new TableDishesListAdapter(context, this, new ArrayList<>(), false, ItemHelper.plDinein);
        rvdishes.setAdapter(dishAdapter);
        rvcart.setLayoutManager(new LinearLayoutManager(context));
        cartAdapter = new TableItemAdapter(context, this);
        rvcart.setAdapter(cartAdapter);

        setCategories();
        // "0" is the same id the All chip carries, so the menu opens on every category.
        showDishes("0");

        btnkot.setOnClickListener(this);
        btnpay.setOnClickListener(this);
        btncancel.setOnClickListener(this);
        btndiscount.setOnClickListener(this);

        // The registration is checked first because EventBus rejects registering the same
        // subscriber a second time.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The first refresh shows an empty cart with KOT disabled; getOrderDetail fills the cart
        // later, when its asynchronous answer arrives.
        refreshCart();
        getOrderDetail();
    }

    /** "All" and then one chip per local category; a chip shows that category's dishes. */
    private void setCategories() {
        // Clearing first means a second call rebuilds the chips instead of adding duplicates.
        llcategory.removeAllViews();
        addCategoryChip("0", getString(R.string.txt_all));
        // A null category list leaves only the All chip.
        List<CuisineListPojo> cuisines = new DBCusines(context).getcusines(false, context, null);
        if (cuisines != null) {
            for (CuisineListPojo c : cuisines) addCategoryChip(c.getCuisine_id(), c.getCuisine_name());
        }
    }

    private void addCategoryChip(String id, String name) {
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.order_category_chip, llcategory, false);
        tv.setText(name);
        tv.setTag(id);
        // The lambda captures this chip's id, so each chip reloads its own category.
        tv.setOnClickListener(v -> showDishes(id));
        llcategory.addView(tv);
    }

    private void showDishes(String cusineid) {
        // A null result becomes an empty list, so the adapter is never given null.
        List<DishPojo> dishes = new DBDishes(context).getDishes(cusineid, context, ItemHelper.plDinein);
        dishAdapter.updateList(dishes == null ? new ArrayList<>() : dishes);
    }

    /** Loads the lines already sent for this order; they come back as sent (not new) cart rows. */
    private void getOrderDetail() {
        // With no order id, or no connection, the method returns without a message and the cart
        // keeps what it holds.
        if (orderid == null || !connectionDetector.isConnectingToInternet()) return;
        // The loading dialog is hidden in both callbacks, so it never stays on screen after the
        // call ends.
        M.showLoadingDialog(context);
        OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
        apiService.getOrderDetail(M.getRestID(context), M.getRestUniqueID(context), orderid)
                .enqueue(new Callback<OrderData>() {
                    @Override
                    public void onResponse(Call<OrderData> call, Response<OrderData> response) {
                        M.hideLoadingDialog();
                        // An unsuccessful reply or an empty body leaves the cart as it was.
                        if (response.isSuccessful() && response.body() != null) {
                            setOrderData(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderData> call, Throwable t) {
                        // A network failure only hides the dialog; no message is shown and the
                        // cart is not changed.
                        M.hideLoadingDialog();
                    }
                });
    }

    private void setOrderData(OrderData data) {
        // The cart adapter gets the whole order object, and the lines are then rebuilt into the
        // shared lists below.
        orderData = data;
        cartAdapter.setData(data);
        // new lines not yet sent stay in the cart, after the sent ones
        List<DishOrderPojo> pending = new ArrayList<>();
        List<Integer> pendingIds = new ArrayList<>();
        // The unsent lines and their ids are collected before both lists are cleared. The size
        // check skips the id when selidlist is shorter than dishorederlist.
        for (int i = 0; i < AppConst.dishorederlist.size(); i++) {
            if (AppConst.dishorederlist.get(i).isnew()) {
                pending.add(AppConst.dishorederlist.get(i));
                if (i < AppConst.selidlist.size()) pendingIds.add(AppConst.selidlist.get(i));
            }
        }
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        // When the order has no detail list, only the pending new lines remain in the cart.
        if (data.getOrder_detail() != null) {
            for (OrderDetailPojo d : data.getOrder_detail()) {
                // cancelled lines (status "2") are not part of the order any more
                if ("2".equals(d.getStatus())) continue;
                AppConst.dishorederlist.add(sentLine(d));
                // parseId turns an id that is not numeric into 0.
                AppConst.selidlist.add(parseId(d.getDishid()));
            }
        }
        AppConst.dishorederlist.addAll(pending);
        AppConst.selidlist.addAll(pendingIds);
        // This must run after the lists are rebuilt, because tableDiscount reads billAmount and
        // taxable from the new lines.
        tableDiscount(data);
        refreshCart();
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text that is not a
     * number, so both cases give 0.
     */
    private int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A line the server holds: its price is the line total, as TableItemAdapter expects. */
    private DishOrderPojo sentLine(OrderDetailPojo d) {
        DishOrderPojo p = new DishOrderPojo();
        p.setDishid(d.getDishid());
        p.setDishname(d.getDishname());
        p.setQty(d.getQuantity());
        // tempQty starts equal to qty; sendKOT later compares the two to find sent lines whose
        // quantity was edited in the cart.
        p.setTempQty(d.getQuantity());
        p.setPrice(d.getPrice());
        // When the server gives no untaxed price, the taxed price is used, so lineTotalWT and the
        // tax base never read null.
        p.setPrice_without_tax(d.getPrice_without_tax() != null ? d.getPrice_without_tax() : d.getPrice());
        p.setPriceperdish(d.getPriceperdish());
        p.setPriceper_without_tax(d.getPrice_per_dish_without_tax());
        p.setOrderdetailid(d.getOrderdetailid());
        p.setStatus(d.getStatus());
        p.setCusineid(d.getCusineid());
        p.setCusinenm(d.getCusinenm());
        p.setSold_by(d.getSold_by());
        p.setWeight(d.getWeight());
        p.setSort_nm(d.getDisplay_name());
        p.setDish_comment(d.getComment());
        // tot_disc is the line's discount amount; discountTotal subtracts it and itemLeft scales
        // the line's taxes by it.
        p.setTot_disc(d.getDiscount_amount());
        p.setOffer(d.getOffers());
        // a manual discount (no offer) keeps its percentage of the line, so a changed quantity
        // scales it, as the local table lines do (DBOfflineOrderDetail.getOrderDetail)
        if ((d.getOffers() == null || d.getOffers().trim().isEmpty()) && num(d.getDiscount_amount()) > 0)
            p.setDis_per("" + num(d.getDiscount_amount()) * 100 / num(d.getPrice()));
        p.setPre(d.getPre());
        p.setVarPojoList(d.getPreferences_json());
        p.setHsn_no(d.getHsn_no());
        p.setCombo_list(d.getCombo_item());
        // its taxes, which a changed quantity sends again: the dish's, as taxes() takes them
        DishPojo dish = new DBDishes(context).getDishData(d.getDishid(), context, ItemHelper.plDinein);
        if (dish != null) p.setTax_data(dish.getTax_data());
        // Marked as sent, so lineTotal uses price as it is, without multiplying by quantity.
        p.setIsnew(false);
        return p;
    }

    /**
     * EventBus calls this method by its name, on the main thread, for every String posted while
     * the screen is registered.
     */
    public void onEventMainThread(String event) {
        // Cart edits only need a redraw, because every total is recomputed from the lists.
        if (event.equals("addCartItem") || event.equals("updateCartItem") || event.equals("removetableItems")) {
            refreshCart();
        } else if (event.equals("printCancelItem")) {
            // The line the cart adapter marked as cancelled is printed alone, on a ticket flagged
            // as cancelled; if nothing is marked, nothing prints.
            if (cartAdapter.cancelItem != null) {
                kitchenPrint(cartAdapter.getItems(java.util.Collections.singletonList(cartAdapter.cancelItem)), true);
            }
        } else if (event.equals("clearorder_tbl")) {
            // another table order is being opened from the table screen
            finish();
        }
    }

    /** Redraws the cart and the totals from AppConst.dishorederlist. */
    private void refreshCart() {
        // The whole list is redrawn, because one edit can change several rows and every total.
        cartAdapter.notifyDataSetChanged();
        tvitems.setText(getString(R.string.item) + " : " + AppConst.dishorederlist.size());
        tvtotal.setText(getString(R.string.txt_total) + " : " + AppConst.currency + " " + pf.setFormat("" + grandTotal()));
        // KOT stays disabled until the cart adapter counts at least one new line.
        btnkot.setEnabled(cartAdapter.newOrderCount() > 0);
    }

    /** Line total with tax: new lines hold a unit price, sent lines the line total. */
    private double lineTotal(DishOrderPojo p) {
        // Example: a new line with unit price 50 and qty 3 gives 150; a sent line whose price is
        // already 150 also gives 150.
        double price = num(p.getPrice());
        return p.isnew() ? price * num(p.getQty()) : price;
    }

    private double lineTotalWT(DishOrderPojo p) {
        // When there is no untaxed price, the taxed one is used, the same fallback sentLine uses.
        double price = num(p.getPrice_without_tax() == null ? p.getPrice() : p.getPrice_without_tax());
        return p.isnew() ? price * num(p.getQty()) : price;
    }

    /**
     * The sum of untaxed line totals before any discount; it is the base for the service charge.
     */
    private double subTotal() {
        double t = 0;
        for (DishOrderPojo p : AppConst.dishorederlist) t += lineTotalWT(p);
        return t;
    }

    /**
     * Only the lines' own discounts; the bill discount is counted separately in billDiscount.
     */
    private double discountTotal() {
        double t = 0;
        for (DishOrderPojo p : AppConst.dishorederlist) t += num(p.getTot_disc());
        return t;
    }

    /**
     * Worked example: lines of 150 and 100, an item discount of 10, a 10% bill discount on 240
     * (24), and 5% service charge on an untaxed subtotal of 200 (10), with no tip, give 250 - 10 -
     * 24 + 10 = 226.
     */
    double grandTotal() {
        double t = 0;
        for (DishOrderPojo p : AppConst.dishorederlist) t += lineTotal(p);
        return t - discountTotal() - billDiscount() + serviceCharge() + tip;
    }

    private List<Tax> taxes() {
        double amount = billAmount();
        // left is the share of each tax that survives the bill discount. Example: bill amount 240
        // with a bill discount of 24 gives 1 - 24/240 = 0.9. A bill amount of zero or less leaves
        // the taxes whole.
        return taxes(amount > 0 ? 1 - billDiscount() / amount : 1, true);
    }

    /** The bill's Subtotal: the amount without tax before the discounts, with the tax that the item and bill discounts take off added back (SplitBillActivity's amountfortax). */
    private double amountForTax() {
        // Example: subtotal 200, full taxes 20 and discounted taxes 16.2 give 200 + 20 - 16.2 =
        // 203.8.
        double t = subTotal();
        for (Tax tax : taxes(1, false)) t += num(tax.getTax_value());
        for (Tax tax : taxes()) t -= num(tax.getTax_value());
        return t;
    }

    /** What is left of a line's taxes after its own item discount (SplitBillActivity's disamt). */
    private double itemLeft(DishOrderPojo p) {
        // Example: a line total of 150 with a discount of 15 leaves 0.9 of its tax. The discount
        // is capped at the total, so the share never goes below 0, and a zero total keeps the
        // whole tax.
        double total = lineTotal(p);
        return total > 0 ? 1 - Math.min(num(p.getTot_disc()), total) / total : 1;
    }

    /** Taxes of the order summed per tax id from each line's tax data (percent of the taxable value), each with what is left of it after the lines' item discounts (itemDiscounts) and the bill discount. */
    private List<Tax> taxes(double left, boolean itemDiscounts) {
        // LinkedHashMap keeps the taxes in the order their ids first appear in the lines.
        Map<String, Tax> map = new LinkedHashMap<>();
        DBDishes dbDishes = new DBDishes(context);
        for (DishOrderPojo p : AppConst.dishorederlist) {
            List<TaxData> tdata = p.getTax_data();
            // A line without tax data takes the dish's taxes from the local dish table; if the
            // dish is not found there, the line adds no tax.
            if (tdata == null) {
                DishPojo dish = dbDishes.getDishData(p.getDishid(), context, ItemHelper.plDinein);
                if (dish != null) tdata = dish.getTax_data();
            }
            if (tdata == null) continue;
            for (TaxData td : tdata) {
                // Lines with the same tax id are summed into one entry; its name and percentage
                // come from the first line that has it.
                Tax t = map.get(td.getId());
                if (t == null) {
                    t = new Tax();
                    t.setTax_id(td.getId());
                    t.setTax_name(td.getText());
                    t.setTax_per(td.getValue());
                    t.setTax_value("0");
                    map.put(td.getId(), t);
                }
                // Example: an untaxed line total of 100 with a 5% tax and an item share of 0.9
                // adds 4.5; when itemDiscounts is false the full 5 is added.
                double val = lineTotalWT(p) * num(td.getValue()) / 100.0 * (itemDiscounts ? itemLeft(p) : 1);
                // The running value is kept as setFormat text and parsed back with num for each
                // addition.
                t.setTax_value(pf.setFormat("" + (num(t.getTax_value()) + val)));
            }
        }
        // each tax less its share of the bill discount (PlaceOrder.cal, SplitBillActivity)
        for (Tax t : map.values()) t.setTax_value(pf.setFormat("" + num(t.getTax_value()) * left));
        return new ArrayList<>(map.values());
    }

    /**
     * Null, blank or non-numeric text counts as 0, so bad server values never make a total throw.
     */
    private static double num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnkot) {
            sendKOT();
        } else if (view == btnpay) {
            // Pay is refused while unsent lines remain, and the toast shows how many there are.
            if (cartAdapter.newOrderCount() > 0) {
                M.showToast(context, getString(R.string.item_kot) + " : " + cartAdapter.newOrderCount());
            } else if (!AppConst.dishorederlist.isEmpty()) {
                showPayDialog();
            }
        } else if (view == btndiscount) {   // a table's offers leave out a complementary item (DBDiscount.discountListDinIn)
            new BillDiscountDialog(context, new DBDiscount(context).discountListDinIn(billAmount()), discountPojo, dis_per, dis_amt, ser_per, (offer, per, amt, ser) -> {
                // The dialog is given the current choices to preselect. All four results are
                // stored first; then refreshCart redraws the total and updateDiscount sends the
                // new values to the server.
                discountPojo = offer;
                dis_per = per;
                dis_amt = amt;
                ser_per = ser;
                refreshCart();
                updateDiscount();
            }).show();
        } else if (view == btncancel && "enable".equals(M.retriveVal(M.pin_status_cancelOrder, context))) {
            // the outlet's cancel-order PIN replaces the confirmation, as Today's orders asks it
            PinLoginDialog pin = new PinLoginDialog(context);
            pin.setResultPin(M.retriveVal(M.pin_cancelOrder, context));
            pin.setText(getString(R.string.cancel_order), "");
            // cancelOrder is passed as the PIN dialog's result callback, so the order is not
            // cancelled until the PIN dialog reports its result.
            pin.setResult(this::cancelOrder);
            pin.show();
        } else if (view == btncancel) {
            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle(R.string.cancel_order)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (d, w) -> cancelOrder())
                    .create().show();
        }
    }

    // ------------------------------------------------------------------ bill discount and service charge

    /**
     * The table's bill discount (a bill-amount offer, or a manual percentage or amount) and service
     * charge percentage, picked in BillDiscountDialog and kept with the server's order
     * (finedine_update_discount), which hands them back with the order.
     */
    DiscountPojo discountPojo;
    /**
     * dis_per and dis_amt never apply together: in billDiscount a percentage above 0 wins over the
     * amount. ser_per is a percentage of taxable().
     */
    double dis_per = 0, dis_amt = 0, ser_per = 0;

    /** What the lines come to after their own discounts. */
    private double billAmount() {
        // Example: lines of 150 and 100 with an item discount of 10 give 240.
        double t = 0;
        for (DishOrderPojo p : AppConst.dishorederlist) t += lineTotal(p);
        return t - discountTotal();
    }

    private double billDiscount() {
        double amount = billAmount();
        if (discountPojo != null) {
            // An offer is ignored when its minimum bill amount is above the current bill; for
            // example, an offer needing 500 gives 0 on a bill of 240.
            if (num(discountPojo.getBill_amt()) > amount) return 0;
            if ("percentage".equalsIgnoreCase(discountPojo.getDiscount_type()))
                return num(discountPojo.getDiscount_percentage()) * amount / 100;
            // A fixed-amount offer is capped at the bill amount; an offer with any other type
            // gives 0.
            return "amount".equalsIgnoreCase(discountPojo.getDiscount_type()) ? Math.min(num(discountPojo.getDiscount_amt()), amount) : 0;
        }
        // A manual discount never takes off more than the bill. Example: dis_amt 300 on a bill of
        // 240 takes off 240, and dis_per 10 on 240 takes off 24.
        return Math.min(dis_per > 0 ? dis_per * amount / 100 : dis_amt, amount);
    }

    /** The amount without tax before the discounts, which the service charge is taken on (as SplitBillActivity takes ser_per: 70 + 3 - 7 = 66). */
    private double taxable() {
        return subTotal();
    }

    private double serviceCharge() {
        // Example: ser_per 5 on an untaxed subtotal of 200 gives 10.
        return ser_per * taxable() / 100;
    }

    /** The discount, offer and service charge the server's order holds. */
    private void tableDiscount(OrderData data) {
        discountPojo = null;
        // The server's offer id is looked up in the local offer list; when several entries have
        // that id, the last one wins, and when none does, no offer applies.
        for (DiscountPojo d : new DBDiscount(context).discountList(billAmount()))
            if (d.getId().equals(data.getOffer_id())) discountPojo = d;
        double per = 0;
        try {
            // The server keeps the discount as JSON text; when it is absent or malformed, per
            // stays 0.
            per = num(new JSONObject(data.getDiscount()).optString("discount_per"));
        } catch (JSONException | NullPointerException ignored) {
        }
        // An offer comes first, then a percentage; only when there is neither is the bill-amount
        // discount used as a fixed amount.
        dis_per = discountPojo == null ? per : 0;
        dis_amt = discountPojo == null && per == 0 ? num(data.getBill_amt_discount()) : 0;
        // The server stores the service charge as an amount, so it is turned back into a
        // percentage. Example: a charge of 10 on a taxable 200 gives 5. A taxable value of zero
        // gives 0 instead of dividing by zero.
        ser_per = taxable() > 0 ? num(data.getService_charge()) * 100 / taxable() : 0;
    }

    private void updateDiscount() {
        double bill = billDiscount();
        JSONObject disc = new JSONObject();
        try {
            disc.put("discount_amount", pf.setFormat("" + bill));
            // Example: a bill discount of 24 on a bill of 240 is sent as a discount_per of 10.
            disc.put("discount_per", pf.setFormat("" + bill * 100 / billAmount()));
            if (discountPojo != null) disc.put("discount_type", discountPojo.getDiscount_type());
        } catch (JSONException ignored) {
        }
        // With no bill discount the discount JSON is sent as an empty string, and with no offer
        // the offer id is empty; the discount amount and service charge are always sent,
        // formatted.
        APIServiceHeader.createService(context, OrderAPI.class).update_discount(M.getRestID(context), M.getRestUniqueID(context), orderid,
                bill > 0 ? disc.toString() : "", discountPojo != null ? discountPojo.getId() : "", pf.setFormat("" + bill),
                pf.setFormat("" + serviceCharge())).enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
            }

            @Override
            public void onFailure(Call<SuccessPojo> call, Throwable t) {
                // A failed call only shows the no-internet toast; the discount chosen stays in
                // place on this screen.
                M.showToast(context, getString(R.string.no_internet_error));
            }
        });
    }

    // ------------------------------------------------------------------ KOT

    /** Sends the new lines (and changed quantities of sent lines) to the order on the server. */
    private void sendKOT() {
        if (!connectionDetector.isConnectingToInternet()) {
            M.showToast(context, getString(R.string.no_internet_error));
            return;
        }
        List<DishOrderPojo> changed = new ArrayList<>();
        List<Order> lines = new ArrayList<>();
        for (DishOrderPojo p : AppConst.dishorederlist) {
            // A sent line counts as changed only when tempQty is set and differs from qty as text.
            // Example: sent as "2" and edited to "3", it is sent again.
            boolean qtyChanged = !p.isnew() && p.getTempQty() != null && !p.getTempQty().equals(p.getQty());
            if (!p.isnew() && !qtyChanged) continue;
            changed.add(p);
            lines.add(toOrder(p));
        }
        // When nothing is new or changed, the method returns quietly, without a request or a
        // loading dialog.
        if (lines.isEmpty()) return;

        DineInOrderPojo pojo = new DineInOrderPojo();
        pojo.setRestaurant_id(M.getRestID(context));
        pojo.setRest_unique_id(M.getRestUniqueID(context));
        pojo.setOrderid(orderid);
        pojo.setTable_id(tblid);
        pojo.setUser_id(M.getWaiterid(context));
        pojo.setOrder_no(order_no);
        pojo.setToken(token);
        pojo.setDisplay_token(display_token);
        pojo.setOrder(lines);

        M.showLoadingDialog(context);
        OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
        api.updateOrder(pojo).enqueue(new Callback<SendSuccessPojo>() {
            @Override
            public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                M.hideLoadingDialog();
                SendSuccessPojo sp = response.body();
                if (response.isSuccessful() && sp != null && sp.getStatus() != null && sp.getStatus() == 200) {
                    // The kitchen ticket is built from the changed lines before they are switched
                    // to sent below.
                    kitchenPrint(cartAdapter.getItems(changed), false);
                    // the sent lines come back from the server as the order's own, holding their line total
                    for (DishOrderPojo p : changed) {
                        // A new line's price becomes its line total, e.g. unit 50 × 3 gives "150",
                        // so lineTotal still returns 150 once isnew is false.
                        if (p.isnew()) {
                            String total = pf.setFormat("" + lineTotal(p)), totalWT = pf.setFormat("" + lineTotalWT(p));
                            p.setPrice(total);
                            p.setPrice_without_tax(totalWT);
                        }
                        p.setIsnew(false);
                    }
                    // The reload replaces the sent lines with the server's copies, each with
                    // tempQty equal to qty again.
                    getOrderDetail();
                } else if (sp != null && sp.getMessage() != null) {
                    M.showToast(context, sp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                M.hideLoadingDialog();
                M.showToast(context, getString(R.string.no_internet_error));
            }
        });
    }

    private Order toOrder(DishOrderPojo p) {
        Order o = new Order();
        o.setDishid(p.getDishid());
        // An edited name, when present and non-empty, is sent in place of the dish name.
        o.setDish_name(p.getChangename() != null && !p.getChangename().isEmpty() ? p.getChangename() : p.getDishname());
        o.setSecond_dish_name(p.getSecond_dish_name());
        o.setQuantity(p.getQty());
        o.setPrice(pf.setFormat("" + lineTotal(p)));
        o.setPrice_without_tax(pf.setFormat("" + lineTotalWT(p)));
        double qty = num(p.getQty());
        // A new line sends its stored unit price as it is; a sent line's unit price is worked out,
        // e.g. 150 / 3 = 50, and a quantity of 0 gives 0.
        o.setPrice_per_dish(p.isnew() ? p.getPrice() : pf.setFormat("" + (qty == 0 ? 0 : lineTotal(p) / qty)));
        o.setPrice_per_dish_without_tax(pf.setFormat("" + (qty == 0 ? 0 : lineTotalWT(p) / qty)));
        o.setDiscount(p.getTot_disc() == null ? "" : p.getTot_disc());
        o.setDish_comment(p.getDish_comment());
        o.setPreferencesid(p.getPrefid());
        o.setPreferences_data(p.getVarPojoList());
        // A new line is sent with status "0"; a sent line keeps the status the server gave it.
        o.setStatus(p.isnew() ? "0" : p.getStatus());
        o.setUnit_id(p.getUnitid() == null ? "0" : p.getUnitid());
        o.setWeight(p.getWeight() == null ? "0" : p.getWeight());
        o.setBatch_id(p.getBatch_id());
        o.setMrp(p.getMrp());
        o.setSaving_amt(p.getSaving_amt());
        // A sent line carries its orderdetailid as kot_no; a new line has none.
        o.setKot_no(p.isnew() ? null : p.getOrderdetailid());
        List<Tax> lt = new ArrayList<>();
        if (p.getTax_data() != null) {
            for (TaxData td : p.getTax_data()) {
                Tax t = new Tax();
                t.setTax_id(td.getId());
                t.setTax_name(td.getText());
                t.setTax_per(td.getValue());
                // The per-line tax is reduced by the item discount only, not the bill discount.
                // Example: untaxed 100 at 5% with an item share of 0.9 gives 4.5.
                t.setTax_value(pf.setFormat("" + lineTotalWT(p) * num(td.getValue()) / 100.0 * itemLeft(p)));
                lt.add(t);
            }
        }
        o.setTaxes_data(lt);
        return o;
    }

    /**
     * The kitchen ticket of the given lines: kept in the KOT list (tblkitchenprint) and sent to
     * the kitchen printer when one is set, as TableFragment does for accepted captain orders;
     * with category printers listed for the lines, each of them gets its own lines.
     */
    private void kitchenPrint(JSONArray items, boolean cancelled) {
        kitchenPrint(items, cancelled, null);
    }

    /** kp: the category printer whose lines alone this KOT prints; null for the whole KOT. */
    private void kitchenPrint(JSONArray items, boolean cancelled, KitchenPrinterPojo kp) {
        String type = M.getType(context);
        // Only the user types "1" and "3" print or store kitchen tickets; for any other type the
        // method does nothing.
        if (!(type.equals("1") || type.equals("3"))) return;
        // the saved kitchen printer, not the one the last category or label print left loaded
        if (kp == null) KitchenGlobals.loadPreferences(android.preference.PreferenceManager.getDefaultSharedPreferences(context));
        // A category printer has its own device type, stored as text in its record.
        int deviceType = kp == null ? KitchenGlobals.deviceType : Integer.parseInt(kp.getDeviceType());
        // One timestamp is used for the ticket text, the JSON and the stored KOT, so all three
        // agree.
        String kottime = dateTimeFormat.ymdhms.format(new Date());
        // The paper width sets the padding that padLine2 and divider use for this ticket.
        pf.setPaperSize(kp == null ? M.retriveVal(M.key_kitchen_width, context) : kp.getPaper_width());
        StringBuilder sb = new StringBuilder();
        JSONObject kitchenobj = new JSONObject();
        try {
            // Formatting markers are added only for device types below 5; higher types get plain
            // text.
            if (deviceType < 5) sb.append("$al_center$$al_center$");
            // the KOT options of the printer settings, as TableFragment's KOT reads them
            if (M.getCustomPrint(M.key_top_space, context)) sb.append("\n\n\n");
            if (deviceType < 5) sb.append("$bigw$ $al_center$");
            sb.append(pf.padLine2(getString(R.string.txt_token) + " # " + token, "") + (deviceType < 5 ? " $big$\n" : "\n"));
            if (cancelled) sb.append(pf.padLine2(getString(R.string.cancel_order_kot), "") + "\n");
            String rest_name = M.getRestName(context);
            sb.append(pf.padLine2(rest_name, "") + "\n");
            sb.append(pf.divider() + "\n");
            sb.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, "") + "\n");
            String orderby = getString(R.string.txt_order_by) + " : " + M.getWaitername(context);
            // Three header layouts: with the order-by option off, the time alone; on paper other
            // than the small size, name and time share a line; on small paper they take two lines.
            if (!M.getCustomPrint(M.key_order_by, context)) sb.append(pf.padLine2(kottime, "") + "\n");
            else if (PrintFormat.setSize != PrintFormat.smallsize) sb.append(pf.padLine2(orderby, kottime) + "\n");
            else sb.append(pf.padLine2(orderby, "") + "\n" + pf.padLine2(kottime, "") + "\n");
            sb.append(pf.padLine2("", getString(R.string.table).toUpperCase() + " #" + tblnm) + "\n");
            sb.append(pf.divider() + "\n");
            kitchenobj.put("restname", rest_name);
            kitchenobj.put("orderby", M.getWaitername(context));
            kitchenobj.put("time", kottime);
            kitchenobj.put("table", tblnm);
            kitchenobj.put("token", token);
            kitchenobj.put("order_no", getString(R.string.invoice_no) + " # " + order_no);
            if (cancelled) kitchenobj.put("status", getString(R.string.cancel_order_kot));
            // Large font applies only when the setting allows it and the device takes the
            // formatting markers.
            boolean largefont = M.isCustomAllow(M.key_large_font, context) && deviceType < 5;
            if (largefont) sb.append("$bigw$");
            JSONArray jsonItems = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                // A category printer prints only lines from its own categories. Example: "3, 7"
                // splits into "3" and "7", and a line from cuisine 5 is skipped.
                if (kp != null && !Arrays.asList(kp.getCategoryid().split("\\s*,\\s*")).contains(it.optString("cusineid")))
                    continue;
                JSONObject k = new JSONObject();
                k.put("qty", it.optString("quantity"));
                k.put("name", it.optString("dishname"));
                k.put("cusineid", it.optString("cusineid"));
                if (!it.optString("prenm").isEmpty()) k.put("prenm", it.optString("prenm"));
                if (!it.optString("dish_comment").isEmpty()) k.put("dish_comment", it.optString("dish_comment"));
                // a weighed line names its weight and unit, as TableFragment's KOT does
                String mesure = num(it.optString("weight")) > 0 ? it.optString("weight") + it.optString("unit_sort_name") : "";
                if (!mesure.isEmpty()) k.put("weight", mesure);
                if (!it.optString("combo").isEmpty()) k.put("combo", it.getString("combo"));
                jsonItems.put(k);
                if (deviceType < 5) sb.append("$bold$");
                sb.append(pf.padLine2(it.optString("quantity") + " X " + it.optString("dishname") + " " + mesure, "  ") + "\n");
                if (deviceType < 5) sb.append("$unbold$");
                if (!it.optString("prenm").isEmpty()) sb.append(pf.padLine2("    " + it.optString("prenm"), "") + "\n");
                if (!it.optString("dish_comment").isEmpty()) sb.append(pf.padLine2("    " + it.optString("dish_comment"), " ") + "\n");
                // a combo's items, one a line, as TableFragment's KOT lists them
                if (k.has("combo"))
                    for (String part : k.getString("combo").split(","))
                        sb.append(pf.padLine2("   " + part, "  ") + "\n");
            }
            kitchenobj.put("item", jsonItems);
            if (largefont) sb.append("$big$");
            sb.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space, context)) sb.append("\n\n\n");
            if (deviceType < 5) sb.append("$big$$intro$$intro$$intro$$intro$$cutt$$intro$");
        } catch (JSONException e) {
            return;
        }
        String printertext = sb.toString();
        // Storing the KOT, printing labels and fanning out to category printers happen only on the
        // whole-ticket call; calls for one category printer (kp set) only print.
        if (kp == null) {
            new DBKP(context).addData(order_no, kottime, kitchenobj + "");
            // Category printing is used only when the setting is on and PlaceOrder.catPrinters
            // accepts these lines; otherwise the code falls through to the single kitchen printer.
            if (M.isKitchenCatPrinter(context) && PlaceOrder.catPrinters(context, items)) {
                int i = 0, time = 0;
                // printers are staggered so each one gets time to finish its job
                for (final KitchenPrinterPojo p : AppConst.kplist) {
                    if (p.getDeviceType() != null && !p.getDeviceType().trim().isEmpty() && !p.getDeviceType().equals("0"))
                        new Handler(Looper.getMainLooper()).postDelayed(() -> kitchenPrint(items, cancelled, p), time);
                    // totlist is read with the same index as kplist, so the two lists must line
                    // up.
                    time += AppConst.totlist.get(i) * 1000;
                    i++;
                }
                // the label has its own slot, after the category printers'
                KitchenGlobalsNew.printLabel(context, kitchenobj, "dinein", time);
                // The return stops the whole ticket from also going to the single kitchen printer
                // below.
                return;
            }
            KitchenGlobalsNew.printLabel(context, kitchenobj, "dinein");
        }

        // Printing runs for a category printer, for a kitchen printer with a non-zero device type,
        // or whenever category printing is on.
        if (kp != null || (M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) || M.isKitchenCatPrinter(context)) {
            if (deviceType < 5) {
                Intent inttmp;
                // The advanced layout is read from the kitchen setting, or from the category
                // printer's own flag.
                boolean adv = kp == null ? M.isadvanceprint(M.key_kitchen, context) : kp.isAdv();
                // When the kitchen and bill printers are the same, the plain text goes to
                // PrintActivity, whatever the advanced setting says.
                if (M.isSamePrinter(context)) {
                    inttmp = new Intent(context, PrintActivity.class);
                    inttmp.putExtra(Intent.EXTRA_TEXT, printertext);
                } else {
                    // The static flag is set before the activity starts, so the print task sees
                    // the layout chosen for this ticket.
                    AsyncNewPrintNew.isKitchenAdv = adv;
                    if (adv) {
                        KitchenGlobalsNew.setJsonObject(kitchenobj);
                        inttmp = new Intent(context, KitchenPrintActivityNew.class);
                        inttmp.putExtra(Intent.EXTRA_TEXT, "" + kitchenobj);
                    } else {
                        inttmp = new Intent(context, KitchenPrintActivity.class);
                        inttmp.putExtra(Intent.EXTRA_TEXT, printertext);
                    }
                }
                inttmp.setAction(Intent.ACTION_SEND);
                // Only a category printer passes its id.
                if (kp != null) inttmp.putExtra("printerid", kp.getId());
                inttmp.putExtra("internal", "1");
                inttmp.setType("text/plain");
                startActivity(inttmp);
            } else if (deviceType == 5) {
                // the Sunmi built-in printer takes the plain text, fed two lines before the cut, as TableFragment does
                AidlUtil.getInstance().printText(printertext + "\n\n", PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
            }
        }
    }

    // ------------------------------------------------------------------ cancel

    private void cancelOrder() {
        // Without a connection, a toast is shown and nothing is sent.
        if (!connectionDetector.isConnectingToInternet()) {
            M.showToast(context, getString(R.string.no_internet_error));
            return;
        }
        M.showLoadingDialog(context);
        OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
        api.cancel_table_order(M.getRestID(context), M.getRestUniqueID(context), orderid).enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                M.hideLoadingDialog();
                SuccessPojo sp = response.body();
                if (response.isSuccessful() && sp != null) {
                    // finedine_cancel_order answers 0, like the other finedine calls
                    if (sp.getSuccess() == 0) backToTables();
                    else if (sp.getMessage() != null) M.showToast(context, sp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<SuccessPojo> call, Throwable t) {
                // A network failure only hides the dialog.
                M.hideLoadingDialog();
            }
        });
    }

    // ------------------------------------------------------------------ payment

    private void showPayDialog() {
        // The payment types come from the local table; when there are none, a toast is shown and
        // no dialog opens.
        plist = new DBPaymentType(context).getPaymenttype();
        if (plist == null || plist.isEmpty()) {
            M.showToast(context, getString(R.string.empty_payment_mode));
            return;
        }
        // Reset on every opening, so an earlier tip and earlier rows never carry over.
        tip = 0;
        payRows.clear();
        payDialog = new Dialog(context);
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDialog.setContentView(R.layout.dialog_order_payment);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to the
        // content.
        payDialog.getWindow().setLayout(-1, -2);

        tvpaytotal = payDialog.findViewById(R.id.tvpaytotal);
        llpayrows = payDialog.findViewById(R.id.llpayrows);
        LinearLayout lltip = payDialog.findViewById(R.id.lltip);
        TextInputLayout tiltip = payDialog.findViewById(R.id.tiltip);
        EditText ettip = payDialog.findViewById(R.id.ettip);
        // The tip field stays hidden until a tip chip is tapped.
        tiltip.setVisibility(View.GONE);
        // preset tips are a share of the bill; the last chip lets the amount be typed
        double base = grandTotal();
        // The tip was just reset, so base is the bill without a tip. Example: 226 gives 11.3 and
        // 22.6; null marks the custom chip.
        Double[] tips = {base * 5 / 100, base * 10 / 100, null};
        String[] labels = {"5%", "10%", getString(R.string.custom)};
        // tips only where the outlet (and its plan, PlanHelper) allows them, as on the counter
        boolean tipsOn = "enable".equals(M.retriveVal(M.key_tip_cal, context));
        payDialog.findViewById(R.id.tvtip).setVisibility(tipsOn ? View.VISIBLE : View.GONE);
        // When tips are off, the loop adds no chips.
        for (int i = 0; tipsOn && i < tips.length; i++) {
            TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.order_category_chip, lltip, false);
            chip.setText(labels[i]);
            chip.setOnClickListener(new OrderScreenTipClickListener(this, tiltip, lltip, ettip, tips[i]));
            lltip.addView(chip);
        }
        ettip.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }

            public void onTextChanged(CharSequence s, int a, int b, int c) { }

            public void afterTextChanged(android.text.Editable s) {
                // Each edit sets the tip again and shares the new total over the rows; a blank
                // field counts as 0.
                tip = num(s.toString());
                setPayAmounts();
            }
        });

        Button btnaddrow = payDialog.findViewById(R.id.btnaddrow);
        Button btnsplit = payDialog.findViewById(R.id.btnsplit);
        Button btnfinish = payDialog.findViewById(R.id.btnfinish);
        btnaddrow.setOnClickListener(v -> addPayRow());
        btnsplit.setOnClickListener(v -> {
            // The dialog closes before the split screen opens; a tip already entered stays in tip
            // and goes into billJson.
            payDialog.dismiss();
            openSplit();
        });
        btnfinish.setOnClickListener(v -> finishOrder());
        // The first row is added before showing, and it takes the whole total.
        addPayRow();
        payDialog.show();
    }

    /** One payment row: mode, amount, customer name and phone, and a remove icon. */
    private void addPayRow() {
        View row = LayoutInflater.from(context).inflate(R.layout.add_split_row, llpayrows, false);
        Spinner spn = row.findViewById(R.id.spnpaymode);
        TextView tvamt = row.findViewById(R.id.tvamt);
        EditText etamt = row.findViewById(R.id.etamt);
        EditText etnm = row.findViewById(R.id.etnm);
        EditText etph = row.findViewById(R.id.etphone);
        // The charge button and the fixed amount are hidden; the amount is typed in the editable
        // field instead.
        row.findViewById(R.id.btncharge).setVisibility(View.GONE);
        tvamt.setVisibility(View.GONE);
        etamt.setVisibility(View.VISIBLE);
        List<String> names = new ArrayList<>();
        // Spinner positions match the indexes of plist, which finishOrder relies on to find each
        // row's mode.
        for (PaymentModePojo p : plist) names.add(p.getType());
        spn.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names));
        row.findViewById(R.id.ivdel).setOnClickListener(
                new OrderScreenSplitRowClickListener(this, etamt, tvamt, etph, etnm, spn, row));
        payRows.add(row);
        llpayrows.addView(row);
        // Adding a row shares the total again and overwrites any amounts already typed.
        setPayAmounts();
    }

    /** Removes a payment row (at least one stays) and shares the bill again. */
    public void addSplitRowClicked(EditText etamt, TextView tvamt, EditText etph, EditText etnm, Spinner spn, View row, View clicked) {
        // The last remaining row is never removed.
        if (payRows.size() <= 1) return;
        payRows.remove(row);
        llpayrows.removeView(row);
        setPayAmounts();
    }

    /** A tip chip: a preset amount is put in the tip field; the custom chip opens it empty. */
    public void tipDialogClicked(TextInputLayout tiltip, LinearLayout lltip, EditText ettip, Double amount, View clicked) {
        // Only the tapped chip is marked as selected.
        for (int i = 0; i < lltip.getChildCount(); i++) lltip.getChildAt(i).setSelected(lltip.getChildAt(i) == clicked);
        tiltip.setVisibility(View.VISIBLE);
        if (amount != null) {
            // setText fires the text watcher, which sets tip and shares the bill again.
            ettip.setText(pf.setFormat("" + amount));
        } else {
            ettip.setText("");
            ettip.requestFocus();
        }
        // The cursor is moved to the end of the text.
        ettip.setSelection(ettip.getText().length());
    }

    /** The bill is shared equally over the payment rows (the last row takes the rounding rest). */
    private void setPayAmounts() {
        // Until a payment dialog has been built there is no total view, and nothing is done.
        if (tvpaytotal == null) return;
        // The total is rounded with AppConst.setdecimalfmt, the same rounding finishOrder checks
        // the paid amount against.
        double total = AppConst.setdecimalfmt(grandTotal(), context);
        tvpaytotal.setText(getString(R.string.txt_total) + " : " + AppConst.currency + " " + pf.setFormat("" + total));
        int n = payRows.size();
        double share = n == 0 ? 0 : AppConst.setdecimalfmt(total / n, context);
        for (int i = 0; i < n; i++) {
            EditText et = payRows.get(i).findViewById(R.id.etamt);
            // If setdecimalfmt rounds to two places, 100 over 3 rows gives 33.33, 33.33 and 33.34,
            // so the rows always add up to the total.
            double amt = i == n - 1 ? total - share * (n - 1) : share;
            // Every row is overwritten, including amounts the user has typed.
            et.setText(pf.setFormat("" + amt));
        }
    }

    /**
     * Hands the bill to SplitActivity, which pays it in parts and finishes the table order. A
     * split of this same bill left part paid (SplitActivity keeps it with its paid parts) is
     * taken up again, so the screen asks only for what is still due.
     */
    private void openSplit() {
        try {
            JSONObject bill = billJson();
            // The split order is stored as JSON text; when there is none, an empty object is
            // compared instead.
            JSONObject kept = M.getSplitOrder(context) == null ? new JSONObject() : new JSONObject(M.getSplitOrder(context));
            // The stored bill is replaced only when the order id or the grand total differs, so a
            // bill left part paid for this same total is kept.
            if (!bill.optString("orderid").equals(kept.optString("orderid")) || !bill.optString("grand_total").equals(kept.optString("grand_total")))
                M.setSplitOrder(bill.toString(), context);
        } catch (JSONException e) {
            // A JSON error keeps the split screen from opening.
            return;
        }
        startActivity(new Intent(context, SplitActivity.class));
    }

    private JSONObject billJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("orderid", orderid);
        o.put("restaurant_id", M.getRestID(context));
        o.put("rest_unique_id", M.getRestUniqueID(context));
        o.put("tableid", tblid);
        o.put("tablenm", tblnm);
        o.put("order_no", order_no);
        o.put("token", token);
        o.put("display_token", display_token == null ? "" : display_token);
        o.put("order_time", ordertime);
        // total_amt is amountForTax, while grand_total is the rounded total with discounts,
        // service charge and tip.
        o.put("total_amt", pf.setFormat("" + amountForTax()));
        o.put("grand_total", pf.setFormat("" + AppConst.setdecimalfmt(grandTotal(), context)));
        // These are placeholders: paidBill overwrites cash and return_cash, and the split screen
        // pays the bill in parts.
        o.put("cash", "0");
        o.put("return_cash", "0");
        o.put("pay_mode", "0");
        // The tip is added only when it is positive.
        if (tip > 0) o.put("tip", tipJson());
        JSONArray tx = new JSONArray();
        for (Tax t : taxes()) {
            JSONObject j = new JSONObject();
            j.put("tax_id", t.getTax_id());
            j.put("tax_name", t.getTax_name());
            j.put("tax_per", t.getTax_per());
            j.put("tax_value", t.getTax_value());
            tx.put(j);
        }
        o.put("taxes", tx);
        // the discount (the lines' and the bill's) and service charge as SplitBillActivity puts them, which the receipts print
        double bill = billDiscount(), disc = discountTotal() + bill;
        if (disc > 0) {
            JSONObject d = new JSONObject().put("discount_amount", pf.setFormat("" + disc)).put("discount_per", pf.setFormat("" + (bill > 0 ? bill * 100 / billAmount() : 0)));
            if (discountPojo != null) d.put("discount_type", discountPojo.getDiscount_type());
            // The discount is put in as JSON text, not as a nested object.
            o.put("discount", "" + d);
            o.put("bill_amt_discount", pf.setFormat("" + bill));
        }
        if (serviceCharge() > 0) o.put("service_charge", pf.setFormat("" + serviceCharge()));
        // the lines, under the keys SplitActivity prints each part's bill from (a unit price)
        JSONArray lines = new JSONArray();
        for (DishOrderPojo p : AppConst.dishorederlist) {
            // The quantity is treated as at least 1, so a zero or blank quantity never divides by
            // zero. Example: a sent line of 150 with qty 3 gives a price of 50.
            double q = Math.max(1, num(p.getQty()));
            JSONObject l = new JSONObject().put("dishname", p.getDishname()).put("quantity", p.getQty())
                    .put("price", pf.setFormat("" + lineTotal(p) / q)).put("price_wt", pf.setFormat("" + lineTotalWT(p) / q))
                    .put("weight", p.getWeight() == null ? "0" : p.getWeight()).put("unit_sort_name", "" + p.getSort_nm())
                    .put("discount", p.getTot_disc() == null ? "" : p.getTot_disc())
                    .put("hsn_no", p.getHsn_no() == null ? "" : p.getHsn_no());   // as SplitBillActivity puts it
            if (p.getPrenm() != null && !p.getPrenm().isEmpty()) l.put("prenm", p.getPrenm());
            // the line's variations, as SplitBillActivity puts pre_array (an amount is quantity x amount)
            if (p.getVarPojoList() != null && !p.getVarPojoList().isEmpty()) {
                JSONArray pre = new JSONArray();
                for (com.brileno.royalpos.model.VarPojo v : p.getVarPojoList())
                    pre.put(new JSONObject().put("id", v.getId()).put("name", v.getName()).put("quantity", v.getQuantity())
                            .put("amount", pf.setFormat("" + num(v.getQuantity()) * num(v.getAmount()))).put("amount_wt", pf.setFormat("" + num(v.getQuantity()) * num(v.getAmount_wt()))));
                l.put("pre_array", pre);
            }
            // a combo's items, as SplitBillActivity puts combo
            if (p.getCombo_list() != null && !p.getCombo_list().isEmpty()) {
                List<String> combo = new ArrayList<>();
                // Each combo item becomes text such as "2 X Fries", and the items are joined with
                // commas.
                for (com.brileno.royalpos.model.ComboModel c : p.getCombo_list()) combo.add(c.getQty() + " X " + c.getItem_name());
                l.put("combo", android.text.TextUtils.join(",", combo));
            }
            lines.put(l);
        }
        o.put("order", lines);
        return o;
    }

    /** The tip as the counter's order JSON carries it, which Today's orders shows. */
    private String tipJson() {
        // The JSON is built by hand, with the single key tip_amount holding the formatted tip.
        return "{\"tip_amount\":\"" + pf.setFormat("" + tip) + "\"}";
    }

    /** Settles the bill with the payment rows; the server frees the table (success 0). */
    private void finishOrder() {
        double total = AppConst.setdecimalfmt(grandTotal(), context);
        double paid = 0;
        List<SplitPojo> splits = new ArrayList<>();
        List<String> modes = new ArrayList<>();
        String custnm = null, custph = null;
        for (View row : payRows) {
            EditText etamt = row.findViewById(R.id.etamt);
            Spinner spn = row.findViewById(R.id.spnpaymode);
            EditText etnm = row.findViewById(R.id.etnm);
            EditText etph = row.findViewById(R.id.etphone);
            double amt = num(etamt.getText().toString());
            paid += amt;
            SplitPojo s = new SplitPojo();
            // Math.max turns a spinner with no selection (position -1) into the first payment
            // type.
            s.setPayment_mode(plist.get(Math.max(0, spn.getSelectedItemPosition())).getId());
            modes.add(plist.get(Math.max(0, spn.getSelectedItemPosition())).getType());
            s.setSplit_amount(pf.setFormat("" + amt));
            s.setCust_name(etnm.getText().toString());
            s.setCust_phone(etph.getText().toString());
            // The order's customer name and phone come from the first row only.
            if (custnm == null) {
                custnm = etnm.getText().toString();
                custph = etph.getText().toString();
            }
            splits.add(s);
        }
        // The paid amount is rounded the same way as the total before the two are compared.
        // Example: rows paying 200 against 226 show the unrounded rest, 26.0, and nothing is sent.
        if (AppConst.setdecimalfmt(paid, context) < total) {
            M.showToast(context, (total - paid) + " " + getString(R.string.txt_amount_remaining));
            return;
        }
        // The connection is checked only after the amounts have passed.
        if (!connectionDetector.isConnectingToInternet()) {
            M.showToast(context, getString(R.string.no_internet_error));
            return;
        }
        SendTableOrderPojo pojo = new SendTableOrderPojo();
        pojo.setOrderid(orderid);
        pojo.setRestaurant_id(M.getRestID(context));
        pojo.setRest_unique_id(M.getRestUniqueID(context));
        pojo.setTableid(tblid);
        pojo.setTotal_amt(pf.setFormat("" + amountForTax()));
        pojo.setGrand_total(pf.setFormat("" + total));
        // The first row's mode is used; for a split it is replaced with "0" and each row sends its
        // own mode.
        pojo.setPay_mode(splits.get(0).getPayment_mode());
        pojo.setCash(pf.setFormat("" + paid));
        // Example: 250 paid on 226 gives 24 in change.
        pojo.setReturn_cash(pf.setFormat("" + (paid - total)));
        pojo.setCust_name(custnm);
        pojo.setCust_phone(custph);
        pojo.setCust_email("");
        pojo.setCust_address("");
        pojo.setOrder_comment("");
        pojo.setTaxes(taxes());
        if (tip > 0) pojo.setTip(tipJson());
        // More than one row sends each row as a split part; one row sends no split data.
        if (splits.size() > 1) {
            pojo.setIs_split("yes");
            pojo.setPay_mode("0");
            pojo.setTotal_split("" + splits.size());
            pojo.setSplit_data(splits);
        } else {
            pojo.setIs_split("no");
            pojo.setTotal_split("0");
        }
        JSONObject paidBill;
        try {
            // the payment type and phone, as SplitBillActivity puts pay_mode_text and cust_phone (the parts' types joined, as the counter's split)
            paidBill = paidBill(custnm, pf.setFormat("" + paid), pf.setFormat("" + (paid - total)))
                    .put("cust_phone", custph).put("pay_mode_text", android.text.TextUtils.join(",", modes));
            // each part paid, as the counter's split bill puts split_data
            JSONArray parts = new JSONArray(new com.google.gson.Gson().toJson(splits));
            for (int i = 0; i < parts.length(); i++) parts.getJSONObject(i).put("payment_mode_text", modes.get(i));
            // With a single payment, split_data is an empty array.
            paidBill.put("split_data", splits.size() > 1 ? parts : new JSONArray());
        } catch (JSONException e) {
            // The bill is built before the request, and a JSON error stops the request from being
            // sent at all.
            return;
        }
        M.showLoadingDialog(context);
        OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
        api.finish_table_order(pojo).enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                M.hideLoadingDialog();
                SuccessPojo sp = response.body();
                // finedine_finish_order answers 0 when the order is finished
                if (response.isSuccessful() && sp != null) {
                    if (sp.getSuccess() == 0) {
                        // The payment dialog is closed before the success dialog opens over the
                        // screen.
                        if (payDialog != null) payDialog.dismiss();
                        showPaid(paidBill);
                    } else if (sp.getMessage() != null) M.showToast(context, sp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<SuccessPojo> call, Throwable t) {
                M.hideLoadingDialog();
                M.showToast(context, getString(R.string.no_internet_error));
            }
        });
    }

    /**
     * The paid bill as the counter's receipt reads it (OtherPrintReceipt): the customer and the
     * payment, and each line's amount under "price" with its rate under "priceperdish".
     */
    private JSONObject paidBill(String custnm, String cash, String change) throws JSONException {
        // Starts from billJson, then replaces the name, cash and change placeholders.
        JSONObject o = billJson().put("cust_name", custnm).put("cash", cash).put("return_cash", change);
        JSONArray lines = o.getJSONArray("order");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            // The JSON lines were added in dishorederlist order, so index i points to the same
            // line.
            DishOrderPojo p = AppConst.dishorederlist.get(i);
            // The unit price moves to priceperdish and price becomes the line total. Example: 50
            // and 150 for qty 3.
            l.put("priceperdish", l.get("price")).put("priceperdish_wt", l.get("price_wt"))
                    .put("price", pf.setFormat("" + lineTotal(p))).put("price_wt", pf.setFormat("" + lineTotalWT(p)));
        }
        return o;
    }

    /**
     * The counter's success screen for the paid table: total and change, the invoice of the
     * order, the bill on the bill printer (also by itself with the "reprint bill" option);
     * Continue goes back to the tables.
     */
    private void showPaid(JSONObject bill) {
        OrderSuccessDialog success = new OrderSuccessDialog(context, bill.optString("grand_total"), bill.optString("return_cash"));
        // The dialog is given this order's id.
        success.setOnlineDineinData(orderid);
        // Continue closes the dialog and goes back to the tables, clearing the shared lists.
        success.clickFun(v -> {
            success.dismiss();
            backToTables();
        }, null, v -> {
            // The bill prints only when the cash printer is on and its device type is not 0;
            // otherwise a toast asks for a printer.
            if (M.isCashPrinter(context) && Globals.deviceType != 0)
                new OtherPrintReceipt(context, bill).createOtherReceiptData();
            else
                M.showToast(context, getString(R.string.select_printer));
        }, null, null, null, null, null, null);
        success.show();
    }

    private void backToTables() {
        // Cleared so the next table opens with an empty cart.
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        AppConst.placelist.clear();
        Intent i = new Intent(context, TableMainActivity.class);
        // finish is called before the table screen starts, so this screen does not stay behind it.
        finish();
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves the same as Back, going through backToTables.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // unsent lines are dropped; the table screen shows the table as it is on the server
        backToTables();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from holding on to this activity and delivering events to it
        // after it is gone.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
