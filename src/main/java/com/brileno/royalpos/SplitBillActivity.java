/*
 * Splits an open order's dish rows into several bills, charges each bill on its own and prints its
 * receipts. onCreate loads the shared order rows into SplitItemAdapter and creates the first
 * numbered chip. Tapping rows assigns their positions to the selected chip, whose tag keeps them
 * as a comma-joined list, while cal shows that chip's total. btnnext runs showSplits, which turns
 * every chip holding rows into one JSON order in orderJSONList, fills kpList and totList at the
 * same index, and adds one dialog row per bill. Charging a row completes its JSON and sends it
 * through paymentDone (paymentDinein for dine-in) to storage and then to printBill, which reaches
 * createReceiptData or kitchenreciept.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.TaxInvoicePojo;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so btnnext, btnadd and btnremove all go through onClick,
 * which tells them apart by comparing the view.
 */
public class SplitBillActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * tblid stays "0" unless the intent carries table_id. With "0", dine-in bills go to a custom
     * order named by tblnm and print "#tblnm"; any other value ties them to that table. action is
     * the intent action and is compared with "dinein" and "takeaway" throughout. dis_per and
     * ser_per are percentages applied to each bill when non-empty. order_id, orderno and token
     * belong to the original order and are reused only for the last bill of a full split.
     */
    String TAG = "SplitBillActivity", action, dis_per, ser_per, orderno, order_id, tblid = "0", tblnm = "", ordertype, en_ordertype, token, cashprintermodel, cashprintertarget, kitchenprintermodel, kitchenprintertarget;
    EditText ets_nm, ets_ph;
    Dialog sDialog, cutterDialog;
    /**
     * Set by btnnext to true when every row is assigned to some chip. paymentDinein then lets the
     * last charged bill keep the original order id, token and number, and releases the table after
     * the final charge. Otherwise the unassigned items go back to the caller through btnback.
     */
    Boolean isAllSplit = false;
    /**
     * Static, so every instance of the activity sees the same value. A "complementary" type adds a
     * free row in onCreate, which is matched back by its id through each row's offer. "percentage"
     * and "amount" types give a bill-level discount in cal and showSplits once the total reaches
     * getBill_amt(), and only when no dis_per was passed.
     */
    static public DiscountPojo discountPojo;
    SplitItemAdapter adapter;
    /**
     * After onCreate this refers to the same list object as AppConst.dishorederlist, so the
     * complementary row added there also lands in the shared list. Adapter positions, chip tags,
     * cal and showSplits all index into this list.
     */
    List<DishOrderPojo> dishList = new ArrayList<>();
    /**
     * txtList holds the chips in display order and drives showSplits and modifyNo. textViewList
     * holds the serial-number views of the dialog rows that are still waiting to be charged.
     */
    List<TextView> txtList = new ArrayList<>(), textViewList = new ArrayList<>();
    /**
     * plist and wlist are parallel. wlist holds each payment type's name for the row spinners, so
     * a spinner's selected position indexes the matching PaymentModePojo in plist.
     */
    List<PaymentModePojo> plist;
    List<String> wlist = new ArrayList<>();
    PrintFormat pf;
    /**
     * Holds one JSON order per chip that has rows, addressed by the same i_no as its dialog row
     * and its kpList and totList entries. add_split_row's charge handler completes the entry at
     * that index and puts it back.
     */
    List<JSONObject> orderJSONList = new ArrayList<>();
    LinearLayout ll, llsplit, llkitchenprint, llcustprint, llkitchenalert;
    SharedPreferences sharedPrefs = null;
    Context context;
    TextView tvsel, tvgrand, tvcount;
    Button btnnext, btnadd, btnremove;
    RecyclerView rv;
    View s_v;
    /**
     * Name and phone fields of each dialog row, in creation order. After a charge, paymentDone and
     * paymentDinein remove that row's fields through ets_nm and ets_ph.
     */
    List<EditText> etnmist, etphlist;
    TextView s_tv;
    TextView btnback, btnclose;
    /**
     * For each bill, in i_no order, this holds the distinct kitchen printers reached by the bill's
     * cuisines. totList holds, at the same positions, how many of the bill's cuisines map to each
     * printer. printBill, OpenPrintDialog and createReceiptData read both lists to stagger kitchen
     * prints.
     */
    List<List<KitchenPrinterPojo>> kpList = new ArrayList<>();
    List<List<Integer>> totList = new ArrayList<>();
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait when AppConst.isPortrait holds; otherwise it is
        // landscape and follows the sensor.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_split_bill);
        context = SplitBillActivity.this;
        pf = new PrintFormat(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        action = getIntent().getAction();
        if (getIntent().getExtras() != null) {
            dis_per = getIntent().getStringExtra("dis_per");
            ser_per = getIntent().getStringExtra("ser_per");
            ordertype = getIntent().getStringExtra("ot");
            en_ordertype = getIntent().getStringExtra("en_ot");
            orderno = getIntent().getStringExtra("order_no");
            token = getIntent().getStringExtra("token");
            // table_id, table_nm and order_id are optional extras. Without them tblid stays "0"
            // and tblnm stays empty.
            if (getIntent().getExtras().containsKey("table_id"))
                tblid = getIntent().getStringExtra("table_id");
            if (getIntent().getExtras().containsKey("table_nm"))
                tblnm = getIntent().getStringExtra("table_nm");
            if (getIntent().getExtras().containsKey("order_id"))
                order_id = getIntent().getStringExtra("order_id");
        }
        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.select_item));
        rv = (RecyclerView) findViewById(R.id.rvitems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(mLayoutManager);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        tvgrand = findViewById(R.id.tvgrand);
        tvcount = findViewById(R.id.tvcount);
        btnnext = findViewById(R.id.btnnext);
        btnnext.setTypeface(AppConst.font_regular(context));
        btnadd = findViewById(R.id.btnadd);
        btnremove = findViewById(R.id.btnremove);
        btnremove.setVisibility(View.GONE);
        llsplit = findViewById(R.id.llsplit);
        // The tag is a running chip-id counter. btnadd increments it for each new chip and nothing
        // decreases it, so chip ids stay distinct even after chips are removed.
        llsplit.setTag("0");
        dishList = AppConst.dishorederlist;

        // A complementary discount becomes an extra row with quantity 1, a zero price, the
        // discount's id as its offer and the dish's own price recorded as its discount. cal and
        // showSplits recognise the row through that id and keep its discount out of the item
        // discounts. showSplits still adds that discount to the bill's reported discount.
        if (discountPojo != null) {
            if (discountPojo.getDiscount_type().equalsIgnoreCase("complementary")) {
                DBDishes db = new DBDishes(context);
                DishPojo dish = db.getDishData(discountPojo.getItem_id(), context, action);
                DishOrderPojo ditem = new DishOrderPojo();
                ditem.setDishid(dish.getDishid());
                ditem.setDishname(dish.getDishname());
                ditem.setQty("1");
                ditem.setIsnew(true);
                ditem.setStatus("0");
                ditem.setPrefid("0");
                ditem.setPrice(pf.setFormat("0"));
                ditem.setPriceperdish(pf.setFormat("0"));
                ditem.setPriceper_without_tax("0");
                ditem.setPrice_without_tax("0");
                // When M.isCustomAllow(M.discount_price_without_tax, ...) holds, the recorded
                // discount is the dish's price without tax; otherwise it is the dish's full price.
                if (M.isCustomAllow(M.discount_price_without_tax, context)) {
                    ditem.setDiscount(dish.getPrice_without_tax());
                    ditem.setTot_disc(dish.getPrice_without_tax());
                } else {
                    ditem.setDiscount(dish.getPrice());
                    ditem.setTot_disc(dish.getPrice());
                }

                ditem.setOffer(discountPojo.getId());
                ditem.setCusineid(dish.getCusineid());
                ditem.setDescription(dish.getDescription());
                ditem.setDishimage(dish.getDishimage());
                ditem.setPreflag(dish.getPreflag());
                ditem.setPre(dish.getPre());
                ditem.setInventory_item(dish.getInventory_item());
                ditem.setDish_comment("");
                ditem.setHsn_no(dish.getHsn_no());
                ditem.setTot_tax("0");
                dishList.add(ditem);
            }
        }
        adapter = new SplitItemAdapter(context, dishList);
        rv.setAdapter(adapter);
        btnnext.setOnClickListener(this);
        btnadd.setOnClickListener(this);
        btnremove.setOnClickListener(this);
        // Clicking btnadd here creates the first chip and selects it, so tvsel is set before any
        // row can be tapped. The adapter's row click writes into tvsel's tag and depends on this.
        btnadd.performClick();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        kitchenprintermodel = M.getKitchenPrinterModel(context);
        kitchenprintertarget = M.getKitchenPrinterIP(context);
        // Globals and KitchenGlobals are loaded from the default shared preferences here, before
        // printBill and the receipt builders read their deviceType values.
        AidlUtil.getInstance().connectPrinterService(context);
        Globals.loadPreferences(sharedPrefs);
        KitchenGlobals.loadPreferences(sharedPrefs);
        AppConst.checkSame(context);
    }

    /**
     * Recomputes the selected chip's total and row count; it runs on every chip selection and row
     * toggle. Each tag entry is a position in dishList. The item discounts, summed into totspay,
     * are taken off total, and then the bill discount and service charge are applied to give the
     * figure shown in tvgrand.
     */
    public void cal() {
        String s_id = tvsel.getTag().toString();
        List<String> slist = new ArrayList<>();
        // The tag is "" for a fresh chip, "2" for a single row, or "0,2,5" for several rows. An
        // empty tag shows a zero total and a count of 0.
        if (s_id.contains(",")) {
            slist = new ArrayList<String>(Arrays.asList(tvsel.getTag().toString().split(",")));
        } else if (!s_id.isEmpty()) {
            slist.add(s_id);
        }
        if (!slist.isEmpty()) {
            Double total = 0.0, totspay = 0.0, tot_tax = 0.0, grand_total;
            for (String s : slist) {
                DishOrderPojo dishOrderPojo = dishList.get(Integer.parseInt(s));
                String price_wt = dishOrderPojo.getPrice_without_tax();
                if (price_wt == null || price_wt.trim().isEmpty())
                    price_wt = dishOrderPojo.getPrice();
                // A row marked new holds a unit price that is multiplied by qty (3 × 40 = 120).
                // Any other row already holds its line total. tot_tax here sums the without-tax
                // prices, or the price when a row has none.
                if (!dishOrderPojo.isnew()) {
                    total = total + Double.parseDouble(dishOrderPojo.getPrice());
                    tot_tax = tot_tax + Double.parseDouble(price_wt);
                } else {
                    total = total + (Integer.parseInt(dishOrderPojo.getQty()) * Double.parseDouble(dishOrderPojo.getPrice()));
                    tot_tax = tot_tax + (Integer.parseInt(dishOrderPojo.getQty()) * Double.parseDouble(price_wt));
                }
                // The complementary row is skipped before its discount is added, so it contributes
                // only its zero price.
                if (dishOrderPojo.getOffer() != null && !dishOrderPojo.getOffer().isEmpty()) {
                    if (discountPojo != null && discountPojo.getId().equals(dishOrderPojo.getOffer()))
                        continue;
                }
                if (dishOrderPojo.getTot_disc() != null && !dishOrderPojo.getTot_disc().trim().isEmpty() && Double.parseDouble(dishOrderPojo.getTot_disc()) > 0) {
                    totspay = Double.parseDouble(dishOrderPojo.getTot_disc()) + totspay;
                }
            }
            // Item discounts cannot push the total below zero. With a total of 100, totspay 30
            // leaves 70, while totspay 120 gives 0.
            if (totspay > 0) {
                if (totspay > total)
                    total = 0.0;
                else
                    total = total - totspay;
            }
            Double discount_amount = 0.0, service_charge = 0.0;
            // A passed dis_per takes precedence. With dis_per 10 and a total of 200,
            // discount_amount is 20; when M.isCustomAllow(M.discount_price_without_tax, ...)
            // holds, it is 10% of tot_tax instead.
            if (dis_per != null && !dis_per.isEmpty()) {
                if (M.isCustomAllow(M.discount_price_without_tax, context))
                    discount_amount = (Double.parseDouble(dis_per) * tot_tax / 100);
                else
                    discount_amount = (Double.parseDouble(dis_per) * total / 100);
            }

            // A non-complimentary discountPojo is used only when no dis_per was passed, and only
            // once total reaches its bill_amt.
            if ((dis_per == null || dis_per.isEmpty()) && discountPojo != null && !discountPojo.getDiscount_type().equalsIgnoreCase("complementary")) {
                if (Double.parseDouble(discountPojo.getBill_amt()) <= total) {
                    if (discountPojo.getDiscount_type().equalsIgnoreCase("percentage")) {
                        if (M.isCustomAllow(M.discount_price_without_tax, context))
                            discount_amount = Double.parseDouble(discountPojo.getDiscount_percentage()) * tot_tax / 100;
                        else
                            discount_amount = Double.parseDouble(discountPojo.getDiscount_percentage()) * total / 100;
                    } else if (discountPojo.getDiscount_type().equalsIgnoreCase("amount")) {
                        discount_amount = Double.parseDouble(discountPojo.getDiscount_amt());
                    }
                }
            }


            // The service charge is always taken on tot_tax, even when the discount was taken on
            // total.
            if (ser_per != null && !ser_per.isEmpty()) {
                service_charge = (Double.parseDouble(ser_per) * tot_tax / 100);
            }
            // Example: a total of 200, tot_tax 180, ser_per 5 and dis_per 10 give 200 + 9 - 20 =
            // 189.
            grand_total = total + service_charge - discount_amount;
            tvgrand.setText(pf.setFormat("" + grand_total));
        } else {
            tvgrand.setText(pf.setFormat("0"));
        }
        tvcount.setText("" + slist.size());
    }

    /**
     * btnnext opens the bill dialog for the current assignment, btnadd adds and selects a new
     * chip, and btnremove deletes the selected chip and frees its rows.
     */
    @Override
    public void onClick(View view) {
        if (view == btnnext) {
            int select = adapter.getSelected().size();
            // At least one row must be assigned to some chip. Empty chips may remain, and
            // showSplits skips them.
            if (select > 0) {
                // Example: with 4 rows all assigned across the chips, isAllSplit is true; with 3
                // of 4 assigned, it is false.
                isAllSplit = (select == dishList.size());
                etnmist = new ArrayList<>();
                etphlist = new ArrayList<>();
                etnmist.clear();
                etphlist.clear();
                // Payment types are reloaded from DBPaymentType each time the dialog opens. wlist
                // is rebuilt from them in the same order, so spinner positions keep indexing
                // plist.
                plist = new DBPaymentType(context).getPaymenttype();
                wlist = new ArrayList<>();
                wlist.clear();
                if (!plist.isEmpty()) {
                    for (PaymentModePojo pp : plist) {
                        String ptype = pp.getType();
                        wlist.add(ptype);
                    }
                }
                // Clearing orderJSONList and textViewList lets showSplits rebuild them from index
                // 0 to match the rows of the new dialog.
                orderJSONList.clear();
                textViewList.clear();
                showSplits();
            } else {
                Toast.makeText(context, "Please select min 1 item", Toast.LENGTH_SHORT).show();
            }

        } else if (view == btnadd) {
            int select = adapter.getSelected().size();
            // There may be no more chips than rows.
            if (llsplit.getChildCount() == dishList.size()) {
                Toast.makeText(context, "Not allow more than items", Toast.LENGTH_SHORT).show();
            } else {
                // A chip is added only while some row is still unassigned; when every row is
                // assigned, the user is told so instead.
                if (select < dishList.size()) {
                    final TextView txt = new TextView(context);
                    txt.setPadding(20, 10, 20, 10);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(2, 0, 10, 0);
                    txt.setLayoutParams(params);
                    // getNo is the visible label, the chip's position among the current chips,
                    // while no is the view id taken from the llsplit counter. The two drift apart
                    // after removals: removing chip 2 of 3 and then adding one gives label 3 but
                    // id 4.
                    int getNo = llsplit.getChildCount() + 1;
                    int no = Integer.parseInt(llsplit.getTag().toString()) + 1;
                    llsplit.setTag(no);
                    txt.setId(no);
                    // An empty tag means the chip has no rows yet; the adapter's row click fills
                    // it.
                    txt.setTag("");
                    txt.setText("" + getNo);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    txt.setBackgroundResource(R.drawable.chip);
                    txt.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                    // Selecting a chip resets the previous one to the plain chip style and
                    // highlights this one. It then loads this chip's rows into the adapter's
                    // current selection and recomputes the total.
                    txt.setOnClickListener(v -> {
                        if (tvsel != null) {
                            tvsel.setBackgroundResource(R.drawable.chip);
                            tvsel.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                        }
                        txt.setBackgroundResource(R.drawable.chip_selected);
                        txt.setTextColor(ContextCompat.getColor(context, R.color.white));
                        tvsel = txt;
                        adapter.chipSelUpdate();
                        cal();
                    });
                    // The click runs before the chip is added, so a new chip always becomes the
                    // selected one.
                    txt.performClick();
                    llsplit.addView(txt);
                    txtList.add(txt);
                } else {
                    Toast.makeText(context, "All Item selected", Toast.LENGTH_SHORT).show();
                }
            }
            // Remove is shown only when there are two or more chips, so at least one chip always
            // remains.
            if (llsplit.getChildCount() > 1)
                btnremove.setVisibility(View.VISIBLE);
        } else if (view == btnremove) {
            // With two chips, removing one leaves one, so the remove button is hidden again.
            if (llsplit.getChildCount() == 2) {
                btnremove.setVisibility(View.GONE);
            }
            // The removed chip's positions are dropped from the adapter's assigned set so they can
            // be picked again. Clicking the first remaining chip then redraws the list and
            // recomputes the total, and modifyNo renumbers the chips from 1.
            if (tvsel != null) {
                txtList.remove(tvsel);
                adapter.removeChipUpdate(new ArrayList<>(Arrays.asList(tvsel.getTag().toString().split(","))));
                llsplit.removeView(tvsel);
                llsplit.getChildAt(0).performClick();
                modifyNo(txtList);
            }
        }
    }

    /**
     * Builds the full-screen bill dialog from the chips. For each chip with rows it works out the
     * bill's items, item and bill discounts, tax lines and service charge. It stores the resulting
     * JSON at index i_no in orderJSONList, records the bill's kitchen printers in kpList and
     * totList, and adds a dialog row through add_split_row.
     */
    public void showSplits() {
        if (kpList == null)
            kpList = new ArrayList<>();
        kpList.clear();
        if (totList == null)
            totList = new ArrayList<>();
        totList.clear();
        sDialog = new Dialog(context);
        sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDialog.setContentView(R.layout.dialog_split_items);
        sDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll = (LinearLayout) sDialog.findViewById(R.id.ll);
        ll.setTag("-1");
        ll.removeAllViews();
        btnclose = (TextView) sDialog.findViewById(R.id.btnclose);
        btnback = (TextView) sDialog.findViewById(R.id.btnback);
        // i_no counts only chips that have rows, so empty chips leave no gap in orderJSONList,
        // kpList, totList or the dialog rows.
        int i_no = 0;
        for (TextView txt : txtList) {
            JSONObject order = null;
            JSONArray jsonArrayTax = null, jsonArrayorder = null;
            Double grand_total, amountfortax = 0.0, tot_disc = 0.0, gross_total = 0.0,
                    discount_amount = 0.0, servicecharge = 0.0, final_disc = 0.0, disc_per = 0.0, total = 0.0;
            String offid = "", offname = "";
            try {
                String s_id = txt.getTag().toString();
                List<String> slist = new ArrayList<>();
                if (s_id.contains(",")) {
                    slist = new ArrayList<String>(Arrays.asList(s_id.split(",")));
                } else if (!s_id.isEmpty()) {
                    slist.add(s_id);
                }
                if (!slist.isEmpty()) {
                    // A placeholder is added first so that the finished order can be stored at
                    // i_no with set.
                    orderJSONList.add(new JSONObject());
                    List<DishOrderPojo> dl = new ArrayList<>();
                    List<String> kprinter = new ArrayList<>(), cusidlist = new ArrayList<>();
                    List<KitchenPrinterPojo> pList = new ArrayList<>();
                    List<Integer> pcountList = new ArrayList<>();
                    DBPrinter db = new DBPrinter(context);
                    List<TaxInvoicePojo> taxInvoicePojoList = new ArrayList<>();
                    List<String> taxarlist = new ArrayList<>();
                    List<String> alist = new ArrayList<>();
                    DishOrderPojo pdorder = null;
                    jsonArrayorder = new JSONArray();
                    // Each row adds one entry to the bill's "order" array and adds its amounts to
                    // the running totals.
                    for (String sid : slist) {
                        DishOrderPojo dishOrderPojo = dishList.get(Integer.parseInt(sid));
                        dl.add(dishOrderPojo);
                        order = new JSONObject();
                        alist.add(dishOrderPojo.getDishname() + " (X" + dishOrderPojo.getQty() + ")");
                        List<TaxData> taxDataa = dishOrderPojo.getTax_data();
                        // tot_per is the row's total tax figure; it later divides each tax's value
                        // to share out the row's tax amount. per is the row's discount percentage
                        // and stays 0 unless an offer or the row's dis_per sets it.
                        double tot_per = Double.parseDouble(dishOrderPojo.getTot_tax()), per = 0;
                        String offid1 = dishOrderPojo.getOffer();
                        boolean iscomplimentary = false;
                        // An offer equal to the complementary discount's id marks the
                        // complimentary row, which is kept as pdorder. An offer holding JSON gives
                        // a percentage directly, or an amount converted to a percentage of the
                        // price, or of the price without tax when
                        // M.isCustomAllow(M.discount_price_without_tax, ...) holds. For example,
                        // an amount of 10 on a price of 50 gives 20.
                        if (offid1 != null && !dishOrderPojo.getOffer().isEmpty()) {
                            if (discountPojo != null && dishOrderPojo.getOffer().equals(discountPojo.getId())) {
                                iscomplimentary = true;
                                pdorder = dishOrderPojo;
                            } else {
                                if (dishOrderPojo.getOffer().contains("{")) {
                                    JSONObject jsonObject = new JSONObject(dishOrderPojo.getOffer());
                                    if (jsonObject.has("discount_type")) {
                                        if (jsonObject.getString("discount_type").equals("percentage")) {
                                            if (jsonObject.has("discount_percentage")) {
                                                String si = jsonObject.getString("discount_percentage");
                                                if (si != null && !si.trim().isEmpty())
                                                    per = Double.parseDouble(si);
                                                else
                                                    per = 0;
                                            }
                                        } else if (jsonObject.getString("discount_type").equals("amount")) {
                                            if (jsonObject.has("discount_amt") && !jsonObject.getString("discount_amt").isEmpty()) {
                                                if (M.isCustomAllow(M.discount_price_without_tax, context))
                                                    per = (Double.parseDouble(jsonObject.getString("discount_amt")) * 100) / Double.parseDouble(dishOrderPojo.getPrice_without_tax());
                                                else
                                                    per = (Double.parseDouble(jsonObject.getString("discount_amt")) * 100) / Double.parseDouble(dishOrderPojo.getPrice());
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (dishOrderPojo.getDis_per() != null && !dishOrderPojo.getDis_per().trim().isEmpty() && Double.parseDouble(dishOrderPojo.getDis_per()) > 0) {
                            per = Double.parseDouble(dishOrderPojo.getDis_per());
                        }

                        // first_price_without_tax falls back to the price. When the row has no
                        // price without tax, its tax list is dropped, so the row is treated as
                        // untaxed below.
                        long qty = Long.parseLong(dishOrderPojo.getQty());
                        Double first_price = Double.parseDouble(dishOrderPojo.getPrice()), first_price_without_tax = Double.parseDouble(dishOrderPojo.getPrice());
                        if (dishOrderPojo.getPrice_without_tax() != null && !dishOrderPojo.getPrice_without_tax().trim().isEmpty())
                            first_price_without_tax = Double.parseDouble(dishOrderPojo.getPrice_without_tax());
                        else
                            taxDataa = null;
                        String pertax = "0";
                        if (dishOrderPojo.getTax_amt() != null && !dishOrderPojo.getTax_amt().trim().isEmpty())
                            pertax = dishOrderPojo.getTax_amt();

                        // sfinal_price_without_tax is the row's tax amount times its quantity,
                        // reduced by the discount percentage. Example: qty 2 and tax_amt 5 give
                        // 10; with per 20, disamt is 2 and 8 remains.
                        double sfinal_price_without_tax = (qty * Double.parseDouble(pertax));
                        double disamt = 0;
                        if (per > 0) {
                            if (sfinal_price_without_tax > 0)
                                disamt = (per * sfinal_price_without_tax / 100);
                            sfinal_price_without_tax = sfinal_price_without_tax - disamt;
                        }
                        // gross_total always multiplies by quantity. total and disc_item follow
                        // the same new-row rule as cal, and disc_item is written as the line's
                        // "price".
                        double item_total = qty * first_price;
                        gross_total = gross_total + item_total;
                        Double disc_item, final_price_without_tax;
                        if (dishOrderPojo.isnew()) {
                            total = total + item_total;
                            final_price_without_tax = qty * first_price_without_tax;
                            disc_item = item_total;
                        } else {
                            total = total + first_price;
                            disc_item = first_price;
                            final_price_without_tax = first_price_without_tax;
                        }

                        // For a taxed row, its without-tax amount goes into amountfortax, plus the
                        // discount taken off its tax amount.
                        if (taxDataa != null && !taxDataa.isEmpty()) {
                            if (dishOrderPojo.isnew()) {
                                amountfortax = amountfortax + qty * first_price_without_tax;
                            } else {
                                amountfortax = amountfortax + first_price_without_tax;
                            }
                            if (disamt > 0) {
                                amountfortax = amountfortax + disamt;
                            }
                            // split the item's tax amount over its taxes and sum them per tax id
                            int ti = 0;
                            for (TaxData taxData : taxDataa) {
                                TaxInvoicePojo taxInvoicePojo = new TaxInvoicePojo();
                                double taxamt = 0;
                                // Each tax gets value / tot_per of the discounted tax amount. With
                                // two taxes of 2.5, tot_per 5 and sfinal_price_without_tax 8, each
                                // gets 4. When tot_per is 0, every tax gets 0.
                                if (tot_per != 0)
                                    taxamt = Double.parseDouble(taxData.getValue()) * sfinal_price_without_tax / tot_per;
                                // taxarlist holds tax ids at the same positions as
                                // taxInvoicePojoList. A tax already seen in this bill has its rate
                                // and amount added to the existing entry instead of creating a new
                                // one.
                                if (taxarlist.contains(taxData.getId())) {
                                    int pos = taxarlist.indexOf(taxData.getId());
                                    TaxInvoicePojo oldTaxPojo = taxInvoicePojoList.get(pos);
                                    oldTaxPojo.setPer_total("" + (Double.parseDouble(oldTaxPojo.getPer_total()) + Double.parseDouble(taxData.getValue())));
                                    double amt = Double.parseDouble(oldTaxPojo.getAmount_total()) + taxamt;
                                    // The share written to the TaxData as tax_value is the amount
                                    // the taxes_data array below reports for the row.
                                    taxData.setTax_value("" + taxamt);
                                    oldTaxPojo.setAmount_total("" + amt);
                                    taxInvoicePojoList.set(pos, oldTaxPojo);
                                } else {
                                    taxInvoicePojo.setId(taxData.getId());
                                    taxInvoicePojo.setName(taxData.getText());
                                    taxInvoicePojo.setType(taxData.getTax_amount());
                                    taxInvoicePojo.setPer(taxData.getValue());
                                    taxInvoicePojo.setPer_total(taxData.getValue());
                                    taxData.setTax_value("" + taxamt);
                                    taxInvoicePojo.setAmount_total("" + taxamt);
                                    taxInvoicePojoList.add(taxInvoicePojo);
                                    taxarlist.add(taxData.getId());
                                }
                                taxDataa.set(ti, taxData);
                                ti++;
                            }
                        } else {
                            if (dishOrderPojo.isnew()) {
                                amountfortax = amountfortax + item_total;
                            } else {
                                amountfortax = amountfortax + first_price;
                            }
                        }
                        // Every positive row discount is written as the line's "discount". The
                        // complimentary row's discount is kept out of tot_disc and is added later
                        // through pdorder.
                        if (dishOrderPojo.getTot_disc() != null) {
                            if (!dishOrderPojo.getTot_disc().trim().isEmpty() && Double.parseDouble(dishOrderPojo.getTot_disc()) > 0) {
                                if (!iscomplimentary) {
                                    tot_disc = tot_disc + Double.parseDouble(dishOrderPojo.getTot_disc());
                                }
                                order.put("discount", dishOrderPojo.getTot_disc());
                            }
                        }
                        // Offer ids and names from the complimentary row and from JSON offers are
                        // collected for the bill's offer_id and offer_name, joined by commas, for
                        // example "7,9".
                        if (dishOrderPojo.getOffer() != null && !dishOrderPojo.getOffer().trim().isEmpty()
                                && (dishOrderPojo.getOffer().contains("{") || (discountPojo != null && discountPojo.getId().equals(dishOrderPojo.getOffer())))) {
                            String newoffid, newoffname;
                            if (discountPojo != null && discountPojo.getId().equals(dishOrderPojo.getOffer())) {
                                order.put("offer_id", dishOrderPojo.getOffer());
                                newoffid = discountPojo.getId();
                                newoffname = discountPojo.getName();
                            } else {
                                JSONObject offjsonObject = new JSONObject(dishOrderPojo.getOffer());
                                order.put("offer_id", offjsonObject.getString("id"));
                                newoffid = offjsonObject.getString("id");
                                newoffname = offjsonObject.getString("name");
                            }
                            if (offid != null && !offid.trim().isEmpty()) {
                                offid = offid + "," + newoffid;
                                offname = offname + "," + newoffname;
                            } else {
                                offid = newoffid;
                                offname = newoffname;
                            }
                        }
                        // Each cuisine is looked up only once per bill. Its category printer, if
                        // it has one, is kept once per printer id, and pcountList counts how many
                        // of the bill's cuisines use that printer. Two cuisines sharing printer P
                        // give pList [P] and counts [2].
                        String cusid = dishOrderPojo.getCusineid();
                        if (!cusidlist.contains(cusid)) {
                            cusidlist.add(cusid);
                            KitchenPrinterPojo pobj = db.getCatPrinters(cusid);
                            if (pobj != null) {
                                if (kprinter.contains(pobj.getId())) {
                                    int posi = kprinter.indexOf(pobj.getId());
                                    pcountList.set(posi, pcountList.get(posi) + 1);
                                } else {
                                    kprinter.add(pobj.getId());
                                    pList.add(pobj);
                                    pcountList.add(1);
                                }
                            }
                        }
                        String weight = "0";
                        if (dishOrderPojo.getWeight() != null && !dishOrderPojo.getWeight().trim().isEmpty())
                            weight = dishOrderPojo.getWeight();
                        order.put("dishid", dishOrderPojo.getDishid());
                        order.put("orderdetail_id", dishOrderPojo.getOrderdetailid());
                        order.put("cuisine_id", dishOrderPojo.getCusineid());
                        order.put("cuisine_nm", dishOrderPojo.getCusinenm());
                        order.put("dishname", dishOrderPojo.getDishname());
                        order.put("quantity", dishOrderPojo.getQty());
                        // "rate" is the row's stored price and "price" is the computed line
                        // amount; the _wt keys hold the matching without-tax values.
                        order.put("rate", pf.setFormat(dishOrderPojo.getPrice()));
                        order.put("price", pf.setFormat("" + disc_item));
                        order.put("priceperdish", pf.setFormat(dishOrderPojo.getPriceperdish()));
                        order.put("priceperdish_wt", pf.setFormat(dishOrderPojo.getPriceper_without_tax()));
                        order.put("price_wt", pf.setFormat("" + final_price_without_tax));
                        order.put("preferencesid", dishOrderPojo.getPrefid());
                        order.put("prenm", dishOrderPojo.getPrenm());
                        // Each variation's amount and its without-tax amount are multiplied by its
                        // quantity: quantity 2 at 15 gives 30.
                        if (dishOrderPojo.getVarPojoList() != null && !dishOrderPojo.getVarPojoList().isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (VarPojo varPojo : dishOrderPojo.getVarPojoList()) {
                                Double vp = Double.parseDouble(varPojo.getQuantity()) * Double.parseDouble(varPojo.getAmount());
                                Double vagr = Double.parseDouble(varPojo.getQuantity()) * Double.parseDouble(varPojo.getAmount_wt());
                                JSONObject mainobj = new JSONObject();
                                mainobj.put("id", varPojo.getId());
                                mainobj.put("name", varPojo.getName());
                                mainobj.put("amount", pf.setFormat("" + vp));
                                mainobj.put("amount_wt", pf.setFormat("" + vagr));
                                mainobj.put("quantity", varPojo.getQuantity());
                                jsonArray.put(mainobj);
                            }
                            order.put("pre_array", jsonArray);
                        }
                        order.put("weight", weight);
                        order.put("unit_name", dishOrderPojo.getUnitname());
                        order.put("unit_sort_name", dishOrderPojo.getSort_nm());
                        if (dishOrderPojo.getTax_data() != null && !dishOrderPojo.getTax_data().isEmpty()) {
                            JSONArray jsonArraytax = new JSONArray();
                            for (TaxData taxData : dishOrderPojo.getTax_data()) {
                                double per1 = 0;
                                try {
                                    // A tax_value that does not parse as a number is reported as
                                    // 0.
                                    per1 = Double.parseDouble(taxData.getTax_value());
                                } catch (NumberFormatException e) {
                                    // if value cannot cast into double.
                                }
                                JSONObject jsonObjecttax = new JSONObject();
                                jsonObjecttax.put("tax_name", taxData.getText());
                                jsonObjecttax.put("tax_per", taxData.getValue());
                                jsonObjecttax.put("tax_value", pf.setFormat("" + per1));
                                jsonObjecttax.put("tax_id", taxData.getId());
                                jsonArraytax.put(jsonObjecttax);
                            }
                            order.put("taxes_data", jsonArraytax);
                        }
                        // Rows without a unit id are sent with unit_id "0".
                        if (dishOrderPojo.getUnitid() != null && !dishOrderPojo.getUnitid().trim().isEmpty()) {
                            order.put("unit_id", dishOrderPojo.getUnitid());
                        } else {
                            order.put("unit_id", "0");
                        }
                        order.put("dish_comment", dishOrderPojo.getDish_comment());
                        // Combo items become "qty X name" entries and package items become their
                        // names, each list joined by commas. The receipt builders split them on
                        // commas again.
                        if (dishOrderPojo.getCombo_list() != null && !dishOrderPojo.getCombo_list().isEmpty()) {
                            List<String> combolist = new ArrayList<>();
                            for (ComboModel comboModel : dishOrderPojo.getCombo_list()) {
                                combolist.add(comboModel.getQty() + " X " + comboModel.getItem_name());
                            }
                            order.put("combo", TextUtils.join(",", combolist));
                        }
                        if (dishOrderPojo.getPackage_item() != null && !dishOrderPojo.getPackage_item().isEmpty()) {
                            List<String> combo = new ArrayList<>();
                            for (ComboModel comboModel : dishOrderPojo.getPackage_item()) {
                                combo.add(comboModel.getItem_name());
                            }
                            order.put("package", TextUtils.join(",", combo));
                        }
                        if (dishOrderPojo.getHsn_no() != null && !dishOrderPojo.getHsn_no().trim().isEmpty())
                            order.put("hsn_no", dishOrderPojo.getHsn_no());
                        // order_id, taken from the row's detail id, is sent only for rows that
                        // have a pack_id.
                        if (dishOrderPojo.getPack_id() != null && !dishOrderPojo.getPack_id().trim().isEmpty()) {
                            order.put("pack_id", dishOrderPojo.getPack_id());
                            if (dishOrderPojo.getOrderdetailid() != null && !dishOrderPojo.getOrderdetailid().trim().isEmpty())
                                order.put("order_id", dishOrderPojo.getOrderdetailid());
                        }
                        jsonArrayorder.put(order);
                    }
                    // kpList and totList gain exactly one entry per bill, which keeps them aligned
                    // with orderJSONList.
                    kpList.add(pList);
                    totList.add(pcountList);
                    // Item discounts are capped at the items' total. A tot_disc of 120 on a total
                    // of 100 becomes 100 and leaves total at 0.
                    if (tot_disc > 0) {
                        if (tot_disc > total) {
                            tot_disc = total;
                            total = 0.0;
                        } else {
                            total = total - tot_disc;
                        }
                    }

                    // A passed dis_per is the bill discount. With 10 and a remaining total of 90,
                    // discount_amount is 9, or 10% of amountfortax when
                    // M.isCustomAllow(M.discount_price_without_tax, ...) holds. final_disc adds it
                    // to the item discounts.
                    if (dis_per != null && !dis_per.isEmpty()) {
                        disc_per = Double.parseDouble(dis_per);
                        if (M.isCustomAllow(M.discount_price_without_tax, context))
                            discount_amount = (disc_per * amountfortax / 100);
                        else
                            discount_amount = (disc_per * total / 100);
                        final_disc = tot_disc + discount_amount;
                    } else if (discountPojo != null && !discountPojo.getDiscount_type().equalsIgnoreCase("complementary")) {
                        if (Double.parseDouble(discountPojo.getBill_amt()) <= total) {
                            if (discountPojo.getDiscount_type().equalsIgnoreCase("percentage")) {
                                discount_amount = Double.parseDouble(discountPojo.getDiscount_percentage()) * total / 100;
                            } else if (discountPojo.getDiscount_type().equalsIgnoreCase("amount")) {
                                discount_amount = Double.parseDouble(discountPojo.getDiscount_amt());
                            }
                            disc_per = (discount_amount * 100) / total;
                            if (M.isCustomAllow(M.discount_price_without_tax, context))
                                disc_per = (discount_amount * 100) / amountfortax;
                            final_disc = tot_disc + discount_amount;
                            if (offid.isEmpty()) {
                                offid = discountPojo.getId();
                                offname = discountPojo.getName();
                            } else {
                                offid = offid + "," + discountPojo.getId();
                                offname = offname + "," + discountPojo.getName();
                            }
                        }
                    }

                    // With a bill discount percentage, each tax line is reduced by that percentage
                    // and the amount removed is added to amountfortax. A tax of 10 at disc_per 10
                    // becomes 9 and adds 1. tot_disc then becomes the combined item and bill
                    // discount.
                    if (disc_per > 0 && taxInvoicePojoList.size() > 0) {
                        Double taxable_amt = 0.0d, taxtotal_after_disc = 0.0d;
                        List<TaxInvoicePojo> disTaxList = new ArrayList<>();
                        for (TaxInvoicePojo taxInvoicePojo1 : taxInvoicePojoList) {
                            TaxInvoicePojo taxInvoicePojo2 = new TaxInvoicePojo();
                            taxInvoicePojo2.setType(taxInvoicePojo1.getType());
                            taxInvoicePojo2.setId(taxInvoicePojo1.getId());
                            taxInvoicePojo2.setName(taxInvoicePojo1.getName());
                            taxInvoicePojo2.setPer(taxInvoicePojo1.getPer());
                            taxInvoicePojo2.setPer_total(taxInvoicePojo1.getPer_total());
                            double per_total_val = Double.parseDouble(taxInvoicePojo1.getAmount_total());
                            double discount_total = (disc_per * per_total_val / 100);
                            taxable_amt = taxable_amt + discount_total;
                            double finalseramt = per_total_val - discount_total;
                            taxInvoicePojo2.setAmount_total(pf.setFormat("" + finalseramt));
                            taxtotal_after_disc = taxtotal_after_disc + finalseramt;
                            disTaxList.add(taxInvoicePojo2);
                        }
                        taxInvoicePojoList = disTaxList;
                        amountfortax = amountfortax + taxable_amt;
                        tot_disc = final_disc;
                    }
                    // The service charge is a percentage of amountfortax, not of total.
                    if (ser_per != null && !ser_per.isEmpty()) {
                        servicecharge = (Double.parseDouble(ser_per) * amountfortax / 100);
                    }
                    // Item discounts were already taken off total, so only the bill discount is
                    // subtracted here.
                    grand_total = total + servicecharge - discount_amount;
                    JSONObject orderdata = new JSONObject();
                    if (orderJSONList != null && orderJSONList.size() > i_no) {
                        orderdata = orderJSONList.get(i_no);
                    }
                    orderdata.put("order", jsonArrayorder);
                    orderdata.put("offer_id", offid);
                    orderdata.put("offer_name", offname);
                    orderdata.put("total_amt", pf.setFormat("" + amountfortax));
                    orderdata.put("grand_total", pf.setFormat("" + grand_total));
                    // The complimentary row's discount is added to the reported discount and to
                    // bill_amt_discount, but it never entered total or grand_total.
                    if (pdorder != null) {
                        tot_disc = tot_disc + Double.parseDouble(pdorder.getTot_disc());
                    }
                    if (tot_disc > 0) {
                        JSONObject discountobject = new JSONObject();
                        discountobject.put("discount_amount", pf.setFormat("" + tot_disc));
                        discountobject.put("discount_per", pf.setFormat("" + disc_per));
                        if (pdorder != null) {
                            discountobject.put("discount_type", discountPojo.getDiscount_type());
                            discount_amount = discount_amount + Double.parseDouble(pdorder.getTot_disc());
                        } else if (disc_per > 0) {
                            if (discountPojo != null)
                                discountobject.put("discount_type", discountPojo.getDiscount_type());
                        }
                        // The discount is stored as a JSON string; createReceiptData parses it
                        // back with new JSONObject.
                        orderdata.put("discount", "" + discountobject);
                        orderdata.put("bill_amt_discount", pf.setFormat("" + discount_amount));
                    }
                    if (servicecharge > 0)
                        orderdata.put("service_charge", pf.setFormat("" + servicecharge));
                    jsonArrayTax = new JSONArray();
                    for (TaxInvoicePojo taxInvoicePojo1 : taxInvoicePojoList) {
                        JSONObject jsonObjecttax = new JSONObject();
                        jsonObjecttax.put("tax_name", taxInvoicePojo1.getName());
                        jsonObjecttax.put("tax_per", taxInvoicePojo1.getPer());
                        jsonObjecttax.put("tax_value", pf.setFormat(taxInvoicePojo1.getAmount_total()));
                        jsonArrayTax.put(jsonObjecttax);
                    }
                    orderdata.put("taxes", jsonArrayTax);
                    orderJSONList.set(i_no, orderdata);
                    // The dialog row shows the bill's grand total, and its index ties its charge
                    // button to this bill's entries.
                    add_split_row("" + grand_total, ll, txt, alist, i_no);
                    i_no++;
                }
            } catch (JSONException e) {
                Log.d(TAG, "error:" + e.getMessage());
            }
        }
        // Closing only dismisses the dialog. The chips and assignments remain, and btnnext builds
        // the bills again.
        btnclose.setOnClickListener(v -> sDialog.dismiss());
        // Going back clears the shared order lists and calls DBOfflineOrderDetail.getOrderDetail
        // for order_id with "notcancel". It then returns the intent with action "resetOrder" and
        // RESULT_OK before finishing. paymentDinein also arrives here after the last bill of a
        // partial split.
        btnback.setOnClickListener(v -> {
            if (AppConst.dishorederlist == null) {
                AppConst.dishorederlist = new ArrayList<>();
            }
            AppConst.dishorederlist.clear();
            if (AppConst.selidlist == null) {
                AppConst.selidlist = new ArrayList<>();
            }
            AppConst.selidlist.clear();
            if (AppConst.placelist == null) {
                AppConst.placelist = new ArrayList<>();
            }
            AppConst.placelist.clear();
            new DBOfflineOrderDetail(context).getOrderDetail(order_id, "notcancel", context);

            Intent setIntent = getIntent();
            setIntent.setAction("resetOrder");
            setResult(RESULT_OK, setIntent);

            sDialog.dismiss();
            finish();
        });
        sDialog.show();
    }

    /**
     * Numbers the given views from 1 in list order. While the bill dialog is showing they read
     * "1)", "2)", matching the serial format add_split_row uses; otherwise they read plain "1",
     * "2", as the chips do.
     */
    private void modifyNo(List<TextView> txtList) {
        for (int i_no = 1; i_no <= txtList.size(); i_no++) {
            TextView txt = txtList.get(i_no - 1);
            if (sDialog != null && sDialog.isShowing()) {
                txt.setText((i_no) + ")");
            } else {
                txt.setText("" + i_no);
            }
        }
    }

    /**
     * Adds one bill row to llt, showing its amount, item list and serial, with a payment-mode
     * spinner and fields for the customer's name and phone. Its charge button fills in the rest of
     * the bill's JSON at i_no and hands it to paymentDone.
     */
    public void add_split_row(String price, LinearLayout llt, TextView txt, List<String> rlist, int i_no) {
        View view = LayoutInflater.from(context).inflate(R.layout.split_item_row, null);
        TextView tvamt = (TextView) view.findViewById(R.id.tvamt);
        TextView tvname = (TextView) view.findViewById(R.id.tvname);
        TextView tvsrno = (TextView) view.findViewById(R.id.tvsrno);
        Spinner spnpaymode = (Spinner) view.findViewById(R.id.spnpaymode);
        EditText etname = (EditText) view.findViewById(R.id.etnm);
        etname.setTypeface(AppConst.font_regular(context));
        EditText etphone = (EditText) view.findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        Button btncharge = (Button) view.findViewById(R.id.btncharge);
        btncharge.setTypeface(AppConst.font_regular(context));
        // The spinner's id is derived from the chip's id, so each row's spinner gets its own id.
        spnpaymode.setId(txt.getId() + 10);
        tvamt.setText(pf.setFormat(price));
        tvname.setText(TextUtils.join(", ", rlist));
        tvsrno.setText(txt.getText().toString() + ")");
        // The spinner lists wlist, so its positions match plist.
        ArrayAdapter<String> adp = new ArrayAdapter(context,
                R.layout.spn_category_row, R.id.txt, wlist);
        spnpaymode.setAdapter(adp);
        // The row's name, phone and serial views are appended in row order and are removed again
        // after the row is charged.
        etnmist.add(etname);
        etphlist.add(etphone);
        textViewList.add(tvsrno);
        btncharge.setOnClickListener(v -> {
            M.showLoadingDialog(context);
            String time = "", timestamp = "";
            // GenerateToken supplies the new bill's orderno and token, and its display_token,
            // which is used when M.isAllowDT holds.
            GenerateToken generateToken = new GenerateToken();
            JSONObject jsonObjectt = generateToken.generateToken(context);
            try {
                Date date = new Date();
                time = AppConst.arabicToEng(dateTimeFormat.ymdhms.format(date));
                timestamp = AppConst.arabicToEng("" + date.getTime());

                String ptype = plist.get(spnpaymode.getSelectedItemPosition()).getId();
                String paymodetext = plist.get(spnpaymode.getSelectedItemPosition()).getType();

                JSONObject order = orderJSONList.get(i_no);
                order.put("user_id", M.getWaiterid(context));
                order.put("user_name", M.getWaitername(context));
                order.put("restaurant_id", M.getRestID(context));
                order.put("rest_unique_id", M.getRestUniqueID(context));
                order.put("order_type", en_ordertype);
                order.put("order_type_lang", ordertype);
                order.put("pay_mode", ptype);
                order.put("pay_mode_text", paymodetext);
                order.put("txn_id", "");
                order.put("order_time", AppConst.arabicToEng(time));
                order.put("order_timestamp", timestamp);
                order.put("order_no", jsonObjectt.getString("orderno"));
                order.put("order_comment", "");
                order.put("cust_name", etname.getText().toString());
                order.put("cust_phone", etphone.getText().toString());
                order.put("cust_email", "");
                order.put("cust_address", "");
                order.put("tax_no", "");
                // Each bill is stored as an unsplit order of its own.
                order.put("total_split", 0);
                order.put("is_split", false);
                order.put("split_data", new JSONArray());
                order.put("token", jsonObjectt.getString("token"));
                if (M.isAllowDT(context))
                    order.put("display_token", jsonObjectt.getString("display_token"));

                order.put("cash", "");
                order.put("return_cash", "");
                Log.d(TAG, "order json:" + order);
                orderJSONList.set(i_no, order);
                llt.setTag("" + i_no);
                // The row's views are kept in shared fields so that paymentDone or paymentDinein
                // can remove this row once it is charged.
                ets_nm = etname;
                ets_ph = etphone;
                s_v = view;
                s_tv = tvsrno;
                M.hideLoadingDialog();
                paymentDone(order, i_no);
            } catch (JSONException e) {
                // error occurred
            }
        });
        llt.addView(view);
    }

    /**
     * Dine-in bills go to paymentDinein. Other bills are saved through DBOrder.addOrder as a
     * LocalOrderPojo with issend "no", and their order number and any display token are passed to
     * M.setToken, M.setDisplayToken and M.setDTDate. The charged row then leaves the dialog and
     * printBill runs. After the last row, "clearorder" is posted and the activity closes;
     * otherwise the remaining rows are renumbered.
     */
    private void paymentDone(JSONObject order, int i_no) {
        if (action.equalsIgnoreCase("dinein")) {
            paymentDinein(order, i_no);
        } else {
            try {
                DBOrder db = new DBOrder(context);
                LocalOrderPojo localOrderPojo = new LocalOrderPojo();
                localOrderPojo.setTime(order.getString("order_time"));
                localOrderPojo.setIssend("no");
                localOrderPojo.setOrder(order.toString());
                localOrderPojo.setUser_id(M.getWaiterid(context));
                db.addOrder(localOrderPojo);
                M.setToken(order.getString("order_no"), context);

                if (M.isAllowDT(context) && order.has("display_token")) {
                    M.setDisplayToken(order.getString("display_token"), context);
                    M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);
                }

                etnmist.remove(ets_nm);
                etphlist.remove(ets_ph);
                textViewList.remove(s_tv);
                ll.removeView(s_v);
                // Once any bill is charged, the close button is hidden, so the dialog can no
                // longer be dismissed with it.
                btnclose.setVisibility(View.GONE);
                printBill(order, i_no);
                if (ll.getChildCount() == 0) {
                    EventBus.getDefault().post("clearorder");
                    sDialog.dismiss();
                    finish();
                } else {
                    modifyNo(textViewList);
                }
            } catch (JSONException j) {
                Log.d(TAG, "error:" + j.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "error e:" + e.getMessage());
            }
        }
    }


    /**
     * Records a dine-in bill as an offline order through DBOfflineOrder and finishes that order
     * with the bill's payment, customer, totals and taxes. The row then leaves the dialog and the
     * bill is printed.
     */
    private void paymentDinein(JSONObject order, int i_no) {
        String time;
        Date date = new Date();
        DBOfflineOrder db = new DBOfflineOrder(context);
        OfflineOrder offlineOrder = new OfflineOrder();
        try {
            String offid = "";
            // The row being charged is still in ll, so a count of 1 or less means it is the last
            // one. When every row was split, that last bill takes over the original order_id,
            // token and orderno. Every other bill gets a new offline order, and its detail rows
            // are moved to it.
            if (ll.getChildCount() <= 1 && isAllSplit) {
                offid = order_id;
                db.getOrderData(offid);
                order.put("token", token);
                order.put("order_no", orderno);
            } else {
                offlineOrder.setUserid(M.getWaiterid(context));
                offlineOrder.setUsername(M.getWaitername(context));
                offlineOrder.setRuniqueid(M.getRestUniqueID(context));
                offlineOrder.setRestaurantid(M.getRestID(context));
                offlineOrder.setToken_number(order.getString("token"));
                offlineOrder.setOrder_no(order.getString("order_no"));
                if (order.has("display_token"))
                    offlineOrder.setDisplay_token(order.getString("display_token"));
                time = AppConst.arabicToEng(dateTimeFormat.ymdhms.format(date));
                offlineOrder.setStarttime(time);
                offlineOrder.setOtimestamp("" + date.getTime());
                // With tblid "0", startCustomOrder creates an order whose sitting is tblnm.
                // Otherwise startOrder ties the order to the table, with send status "no" and
                // order status "0".
                if (tblid.equals("0")) {
                    offlineOrder.setCust_name("");
                    offlineOrder.setCust_phone("");
                    offlineOrder.setSitting(tblnm);
                    offid = "" + db.startCustomOrder(offlineOrder);
                } else {
                    offlineOrder.setTable_id(tblid);
                    offlineOrder.setSend_status("no");
                    offlineOrder.setOrder_status("0");
                    offlineOrder.setNo_of_people("");
                    offid = "" + db.startOrder(offlineOrder);
                }
                // Each item's orderdetail_id is reassigned to the new order id, taking those items
                // off the original order.
                JSONArray jdetail = order.getJSONArray("order");
                for (int i = 0; i < jdetail.length(); i++) {
                    JSONObject jsonObject = jdetail.getJSONObject(i);
                    String odrderid = jsonObject.getString("orderdetail_id");
                    DBOfflineOrderDetail doi = new DBOfflineOrderDetail(context);
                    doi.changeOrderId(odrderid, offid);
                }
            }

            // Completion data for offid: the customer from the row's fields, and the payment mode,
            // totals and taxes from the bill JSON, marked as unsplit with an empty split array.
            OfflineOrder os = new OfflineOrder();
            os.setCash("");
            os.setCust_address("");
            os.setCust_email("");
            os.setCust_name(order.getString("cust_name"));
            os.setCust_phone(order.getString("cust_phone"));
            os.setCust_tax_no("");
            os.setGrand_total(order.getString("grand_total"));
            os.setOrder_comment("");
            os.setPay_mode(order.getString("pay_mode"));
            if (order.has("txn_id"))
                os.setTxn_id(order.getString("txn_id"));
            os.setReturn_cash("");
            os.setTotal_amt(order.getString("total_amt"));
            os.setTable_id(tblid);
            os.setTax("" + order.getJSONArray("taxes"));
            os.setIssplit("no");
            os.setSplitarray("" + new JSONArray());
            db.finishorder(os, offid);
            etnmist.remove(ets_nm);
            etphlist.remove(ets_ph);
            textViewList.remove(s_tv);
            ll.removeView(s_v);
            btnclose.setVisibility(View.GONE);
            printBill(order, i_no);
            // When the last row is charged after a full split, a real table (and the tables merged into it) is set inactive and
            // the activity closes. After a partial split, btnback runs, so the remaining items go
            // back to the caller through "resetOrder".
            if (ll.getChildCount() == 0) {
                if (isAllSplit) {
                    if (!tblid.equals("0")) {
                        for (String id : new DBTable(context).getMergeTbl(tblid))
                            new DBTable(context).removeMerge(id);
                        new DBTable(context).updateStatus(tblid, AppConst.tbl_inactive_status);
                    }
                    EventBus.getDefault().post("clearorder");
                    sDialog.dismiss();
                    finish();
                } else {
                    M.setToken(order.getString("order_no"), context);
                    btnback.performClick();
                }
            } else {
                // While rows remain, each bill's order number is passed to M.setToken before the
                // rows are renumbered.
                M.setToken(order.getString("order_no"), context);
                modifyNo(textViewList);
            }
        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Routes a charged bill to printing. With a cash printer and a non-zero Globals.deviceType,
     * M.getType values "2" and "4" go to OtherPrintReceipt; other types build the receipt in
     * createReceiptData. For takeaway, the cutter dialog opens first when M.isAutoCutter is off
     * and M.isSamePrinter holds. Without that printer, types "1" and "3" print kitchen tickets
     * only.
     */
    private void printBill(JSONObject jsonObject, int i_no) {
        if (M.isCashPrinter(context) && Globals.deviceType != 0) {
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                OtherPrintReceipt receipt = new OtherPrintReceipt(context, jsonObject);
                receipt.createOtherReceiptData();
            } else {
                if (!M.isAutoCutter(context) && M.isSamePrinter(context) && action.equals("takeaway"))
                    OpenPrintDialog(i_no);
                printCustomerBill(jsonObject, i_no);
            }
        } else if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            List<KitchenPrinterPojo> statelist = kpList.get(i_no);
            List<Integer> totlist = totList.get(i_no);
            if (M.isKitchenCatPrinter(context) && statelist != null && !statelist.isEmpty()) {
                // Category printers are started one after another. no grows by 1000 ms for each
                // cuisine counted on earlier printers, so counts [2, 1] start the first at 0 ms
                // and the second at 2000 ms. A printer whose device type is empty or "0" is
                // skipped, but its delay is still added.
                int i = 0;
                int no = 0;
                for (KitchenPrinterPojo pojo : statelist) {
                    if (pojo.getDeviceType() != null && !pojo.getDeviceType().trim().isEmpty() && !pojo.getDeviceType().equals("0"))
                        new Handler().postDelayed(() -> printkitchenReceipt(pojo.getCategoryid(), pojo.getId(), Integer.parseInt(pojo.getDeviceType()), false, jsonObject), no);
                    no = no + (totlist.get(i) * 1000);
                    i++;
                }
            } else {
                // Without category printers, a single ticket covering all items goes out with
                // KitchenGlobals.deviceType.
                printkitchenReceipt(null, null, KitchenGlobals.deviceType, false, jsonObject);
            }
        }
    }

    /**
     * Shows a full-screen prompt for the bill. Yes reveals the kitchen panel and sends this bill's
     * kitchen tickets, staggered per category printer as in printBill, or as one ticket to the
     * kitchen printer. kitchenreciept dismisses the prompt after building a ticket. No just closes
     * it.
     */
    private void OpenPrintDialog(int i_no) {
        cutterDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        cutterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cutterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);// set layout for dialog
        cutterDialog.setContentView(R.layout.dialog_printer_cutter);
        Button btnyes = (Button) cutterDialog.findViewById(R.id.btnyes);
        btnyes.setTypeface(AppConst.font_medium(context));
        Button btnno = (Button) cutterDialog.findViewById(R.id.btnno);
        btnno.setTypeface(AppConst.font_medium(context));
        llcustprint = (LinearLayout) cutterDialog.findViewById(R.id.llbill);
        llkitchenprint = (LinearLayout) cutterDialog.findViewById(R.id.llkitchen);
        // Both kitchen panels start hidden; createReceiptData switches the dialog to the kitchen
        // alert panel once the bill is sent.
        llkitchenprint.setVisibility(View.GONE);
        llkitchenalert = (LinearLayout) cutterDialog.findViewById(R.id.llkitchenalert);
        llkitchenalert.setVisibility(View.GONE);
        btnyes.setOnClickListener(view -> {
            llkitchenalert.setVisibility(View.GONE);
            llkitchenprint.setVisibility(View.VISIBLE);
            List<KitchenPrinterPojo> statelist = kpList.get(i_no);
            List<Integer> totlist = totList.get(i_no);
            int no = 0;
            if (M.isKitchenCatPrinter(context) && statelist != null && !statelist.isEmpty()) {
                int i = 0;
                for (KitchenPrinterPojo pojo : statelist) {
                    if (pojo.getDeviceType() != null && !pojo.getDeviceType().trim().isEmpty() && !pojo.getDeviceType().equals("0"))
                        new Handler().postDelayed(() -> printkitchenReceipt(pojo.getCategoryid(), pojo.getId(), Integer.parseInt(pojo.getDeviceType()), false, orderJSONList.get(i_no)), no);
                    no = no + (totlist.get(i) * 1000);
                    i++;
                }
            } else if (M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) {
                printkitchenReceipt(null, null, KitchenGlobals.deviceType, false, orderJSONList.get(i_no));
            }
        });
        btnno.setOnClickListener(view -> cutterDialog.dismiss());
        cutterDialog.show();//display dialog

    }

    private void printCustomerBill(JSONObject jsonObject, int i_no) {
        createReceiptData(jsonObject, i_no);
    }

    /**
     * Chooses the settings for a kitchen ticket and calls kitchenreciept. Without a category, the
     * kitchen advance setting and kitchen paper width come from M. With a category, the DBPrinter
     * record for printer supplies both.
     */
    private void printkitchenReceipt(String caregoriesid, String printer, int deviceType, Boolean isLocalOrder, JSONObject jsonObject) {
        boolean iskitchenadv;
        String paperwidth;
        iskitchenadv = M.isadvanceprint(M.key_kitchen, context);
        if (caregoriesid == null) {
            try {
                Integer.parseInt(M.getKitchenPrinterModel(context));
            } catch (NumberFormatException ignored) {
            }
            paperwidth = M.retriveVal(M.key_kitchen_width, context);
        } else {
            DBPrinter db = new DBPrinter(context);
            KitchenPrinterPojo pojo = db.getPrintersData(printer);
            iskitchenadv = pojo.isAdv();
            paperwidth = pojo.getPaper_width();
        }
        kitchenreciept(caregoriesid, printer, deviceType, isLocalOrder, iskitchenadv, paperwidth, null, jsonObject);
    }


    /**
     * Builds the customer bill text for one split and sends it to the cash printer. For
     * non-dine-in orders, when M.isKitchenPrinter holds and KitchenGlobals.deviceType is non-zero,
     * it also builds a kitchen ticket. When M.isSamePrinter holds, the ticket is appended to the
     * bill text and both go out as one job; otherwise each is sent separately. Takeaway bills
     * finally trigger the category kitchen tickets or switch the cutter dialog to its kitchen
     * prompt.
     */
    private boolean createReceiptData(JSONObject order, int i_no) {
        Bitmap logo = null, fimg = null;
        StringBuilder data = new StringBuilder();
        // The logo and footer images are read from AppConst.folder_dir only when the files exist
        // and the matching print option is on.
        File imgf = new File(AppConst.folder_dir + "logo.png");
        File ff = new File(AppConst.folder_dir + "footerimg.png");
        if (imgf.exists() && M.getCustomPrint(M.key_logo, context)) {
            logo = BitmapFactory.decodeFile(imgf.getAbsolutePath());
        }
        if (ff.exists() && M.getCustomPrint(M.key_footer_img, context)) {
            fimg = BitmapFactory.decodeFile(ff.getAbsolutePath());
        }

        String paperwidth = M.retriveVal(M.key_bill_width, context);
        pf.setPaperSize(paperwidth);
        try {
            // order_time is stored in ymdhms form and printed in dmyhms form.
            String time = order.getString("order_time");
            if (time != null && !time.isEmpty())
                time = dateTimeFormat.dmyhms.format(dateTimeFormat.convertStringToDate(time, dateTimeFormat.ymdhms));
            String custnm = order.getString("cust_name");
            String custph = order.getString("cust_phone"), custcomment = "";
            if (order.has("order_comment"))
                custcomment = order.getString("order_comment");
            String order_no = order.getString("order_no");
            String tno = order.getString("token");
            // Without a token, the part after the first "-" in order_no is used; for example,
            // "A-17" gives "17".
            if (tno == null) {
                tno = order_no.split("-")[1];
            }
            String total = order.getString("total_amt");
            String grandtotal = order.getString("grand_total");
            String pay_mode_text = "";
            if (order.has("pay_mode_text"))
                pay_mode_text = order.getString("pay_mode_text");
            String pay_mode = null;
            if (order.has("pay_mode"))
                pay_mode = order.getString("pay_mode");
            JSONArray jsonArraytaxes = null;
            if (order.has("taxes"))
                jsonArraytaxes = order.getJSONArray("taxes");
            JSONArray jarr = order.getJSONArray("order");

            if (M.isCashPrinter(context)) {
                boolean brandName = M.getCustomPrint(M.key_brandName, context);
                // When Globals.deviceType is below 5, the $…$ tokens are placed in the text. Other
                // values print the logo as a bitmap through AidlUtil and use plain text.
                if (Globals.deviceType < 5) {
                    data.append("$codepage3$");
                    data.append("$al_center$$al_center$");
                    if (brandName) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$bigh$ $al_center$");
                            data.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                        } else {
                            data.append("$bold$$bigl$ $al_center$");
                            data.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
                        }
                    }
                } else {
                    if (logo != null)
                        AidlUtil.getInstance().printBitmap(logo);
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
                if (M.getCustomPrint(M.key_outlet_tax_no, context) && M.getGST(context) != null && !M.getGST(context).trim().isEmpty()) {
                    data.append(pf.padLine2(M.getGST(context), "") + "\n");
                }
                data.append(pf.divider() + "\n");
                String waiter = getString(R.string.txt_order_by);
                if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                    waiter = getString(R.string.txt_salesman);
                }
                if (!M.getCustomPrint(M.key_order_by, context)) {
                    data.append(pf.padLine2(time, "") + "\n");
                } else {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        data.append(pf.padLine2(waiter + " : " + M.getWaitername(context), time) + "\n");
                    } else {
                        data.append(pf.padLine2(waiter + " : " + M.getWaitername(context), "") + "\n");
                        data.append(pf.padLine2(time, "") + "\n");
                    }
                }
                // The payment line needs the option to be on, a pay_mode other than "0" and a
                // non-empty payment name. It is left out when payment_status is "unpaid".
                boolean isiPayment = M.getCustomPrint(M.key_payment_type, context) && !pay_mode.equals("0")
                        && pay_mode_text != null && !pay_mode_text.trim().isEmpty();
                if ((order == null || !order.has("payment_status") || !order.getString("payment_status").equals("unpaid")) && isiPayment) {
                    data.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + pay_mode_text, "") + "\n");
                }
                String token = "";
                if (M.getCustomPrint(M.key_token, context))
                    token = getString(R.string.txt_token) + " # " + tno;
                // A display token, when allowed and present, replaces the token number.
                if (M.isAllowDT(context) && order != null && order.has("display_token")) {
                    token = getString(R.string.txt_token) + " # " + order.getString("display_token");
                }
                String ordertyp = "";
                if (M.getCustomPrint(M.key_order_type, context)) {
                    ordertyp = ordertype;
                }
                // Dine-in bills show the invoice number first, then the token beside "TABLE
                // #name", or beside "#name" when there is no table. Other orders show the token
                // first, then the invoice number beside the order type.
                if (action.equals("dinein")) {
                    if (M.getCustomPrint(M.key_invoice_no, context)) {
                        data.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, "") + "\n");
                        data.append(pf.divider() + "\n");
                    }
                    if (!tblid.equals("0")) {
                        data.append(pf.padLine2(token, getString(R.string.table).toUpperCase() + " #" + tblnm) + "\n");
                    } else {
                        data.append(pf.padLine2(token, "#" + tblnm) + "\n");
                    }
                } else {
                    if (Globals.deviceType < 5) {
                        data.append("$bigw$ $al_center$");
                        data.append(pf.padLine2(token, "") + " $big$\n");
                    } else {
                        data.append(pf.padLine2(token, "") + "\n");
                    }
                    data.append(pf.divider() + "\n");
                    if (M.getCustomPrint(M.key_invoice_no, context)) {
                        data.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, ordertyp) + "\n");
                    }
                }
                data.append(pf.divider() + "\n");
                if (M.getCustomPrint(M.key_cust_name, context) && custnm != null && !custnm.isEmpty()) {
                    data.append(pf.padLine2(getString(R.string.txt_customer_name) + " " + custnm, "") + "\n");
                    data.append(pf.divider() + "\n");
                }
                if (M.getCustomPrint(M.key_order_note, context) && custcomment != null && !custcomment.trim().isEmpty()) {
                    data.append(pf.padLine2(custcomment, "") + "\n");
                    data.append(pf.divider() + "\n");
                }
                String custtax_no = "";
                if (M.getCustomPrint(M.key_cust_taxno, context) && order != null && order.has("tax_no") && !order.getString("tax_no").isEmpty()) {
                    custtax_no = order.getString("tax_no");
                    data.append(pf.padLine2(order.getString("tax_no"), "") + "\n");
                    data.append(pf.divider() + "\n");
                }
                if (M.getCustomPrint(M.key_transid, context) && order != null && order.has("txn_id")) {
                    String txnid = order.getString("txn_id");
                    if (!txnid.isEmpty()) {
                        data.append(pf.padLine2(txnid, "") + "\n");
                        data.append(pf.divider() + "\n");
                    }
                }
                data.append(pf.padLine1(getString(R.string.item), getString(R.string.txt_qty), getString(R.string.txt_rate), getString(R.string.txt_amount)) + "\n");
                data.append(pf.divider() + "\n");
                long totqty = 0;
                long totitm = 0;
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    String status = "";
                    if (jobj.has("status"))
                        status = jobj.getString("status");
                    if (status != null) {
                        if (status.equals("4")) {
                        }
                    }

                    totitm = totitm + 1;
                    String qty = jobj.getString("quantity");
                    totqty = totqty + Long.parseLong(qty);
                    String dname;
                    dname = jobj.getString("dishname");
                    String amount = jobj.getString("price");
                    String price = jobj.getString("priceperdish");

                    // When M.isPriceWT holds, the line and unit amounts come from the without-tax
                    // fields.
                    if (M.isPriceWT(context)) {
                        if (jobj.has("price_wt"))
                            amount = jobj.getString("price_wt");
                        if (jobj.has("priceperdish_wt"))
                            price = jobj.getString("priceperdish_wt");
                    }
                    // A zero unit price is worked back from the line amount: 120 for qty 3 prints
                    // 40.
                    if (Double.parseDouble(price) == 0) {
                        price = Double.valueOf(Double.parseDouble(amount) / Long.parseLong(qty)).toString();
                    }

                    if (jobj.has("weight")) {
                        String weight = jobj.getString("weight");
                        // A positive weight is added to the name with the unit's short name, so
                        // weight 2 with "kg" prints "Dish 2kg".
                        dname += " " + ((weight != null && !weight.trim().isEmpty() && Double.parseDouble(weight) > 0) ? weight + jobj.getString("unit_sort_name") : "");
                    }
                    data.append(pf.padLine1(dname, qty, pf.setFormat(price), pf.setFormat(amount)) + "\n");

                    // Variations print as "qty X name-amount" lines; a row without them prints its
                    // preference name instead.
                    if (jobj.has("pre_array")) {
                        JSONArray jarrpre = jobj.getJSONArray("pre_array");
                        for (int j = 0; j < jarrpre.length(); j++) {
                            JSONObject jo = jarrpre.getJSONObject(j);
                            String pqty = jo.getString("quantity");
                            String pamt = jo.getString("amount");
                            if (M.isPriceWT(context)) {
                                if (jo.has("amount_wt"))
                                    pamt = jo.getString("amount_wt");
                            }
                            data.append(pf.padLine2("    " + pqty + " X " + jo.getString("name") + "-" + pf.setFormat(pamt), "   ") + "\n");
                        }
                    } else if (jobj.has("prenm")) {
                        String prenm = jobj.getString("prenm");
                        if (prenm != null && !prenm.isEmpty()) {
                            data.append(pf.padLine1("    " + prenm, "", "", "") + "\n");
                        }
                    }

                    String hsn = null;
                    if (jobj.has("hsn_no"))
                        hsn = jobj.getString("hsn_no");
                    if (M.getCustomPrint(M.key_hsn_no, context) && hsn != null && !hsn.trim().isEmpty())
                        data.append(pf.padLine1(context.getString(R.string.txt_hsn) + hsn, "", "", "") + "\n");
                    if (jobj.has("discount")) {
                        String dis = jobj.getString("discount");
                        if (dis != null && !dis.trim().isEmpty() && Double.parseDouble(dis) > 0) {
                            data.append(pf.padLine2("    ", context.getString(R.string.txt_discount) + " " + dis) + "\n");
                        }
                    }
                    if (jobj.has("combo")) {
                        String combo = jobj.getString("combo");
                        if (combo != null && combo.length() > 0) {
                            if (combo.contains(",")) {
                                for (String cmbb : combo.split(","))
                                    data.append(pf.padLine1(cmbb, "", "", "") + "\n");
                            } else {
                                data.append(pf.padLine1(combo, "", "", "") + "\n");
                            }
                        }
                    }
                    if (jobj.has("package")) {
                        String mypack = jobj.getString("package");
                        if (mypack != null && !mypack.isEmpty()) {
                            if (mypack.contains(",")) {
                                for (String cmbb : mypack.split(","))
                                    data.append(pf.padLine1(cmbb, "", "", "") + "\n");
                            } else {
                                data.append(pf.padLine1(mypack, "", "", "") + "\n");
                            }
                        }
                    }
                    // When the item-tax option is on, an item's taxes print on one line as
                    // "name@rate%-amount" entries separated by tabs.
                    if (jobj.has("taxes_data")) {
                        JSONArray jarrtaxes = jobj.getJSONArray("taxes_data");
                        if (M.getCustomPrint(M.key_item_taxes, context)) {
                            List<String> plist = new ArrayList<>();
                            for (int jt = 0; jt < jarrtaxes.length(); jt++) {
                                JSONObject jo = jarrtaxes.getJSONObject(jt);
                                String tax_txt = jo.getString("tax_name") + "@" + jo.getString("tax_per") + "%-" + pf.setFormat(jo.getString("tax_value"));
                                plist.add(tax_txt);
                            }
                            data.append(pf.padLine2(TextUtils.join("\t", plist), "") + "\n");
                        }
                    }
                }

                data.append(pf.divider() + "\n");
                if (M.getCustomPrint(M.key_qty_totitem, context)) {
                    data.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + totitm, context.getString(R.string.txt_qty) + ":" + totqty) + "\n");
                    data.append(pf.divider() + "\n");
                }

                double total_tax_amt = 0;
                if (grandtotal == null)
                    grandtotal = "0.0";
                if (order != null && order.has("grand_total"))
                    grandtotal = order.getString("grand_total");

                // The subtotal printed is total_amt, which showSplits filled with amountfortax.
                if (M.getCustomPrint(M.key_subtotal, context)) {
                    data.append(pf.padLine2(getString(R.string.txt_subtotal), pf.setFormat(total)) + "\n");
                }
                String disp = "";
                JSONObject jobjdis = null;
                // showSplits stored the bill's discount as a JSON string. Its discount_per is
                // shown beside the label, as in "(10.00%)".
                if (order != null && order.has("discount")) {
                    jobjdis = new JSONObject(order.getString("discount"));
                    if (jobjdis.has("discount_amount")) {
                        String disamt = jobjdis.getString("discount_amount");
                        if (disamt != null && !disamt.trim().isEmpty() && Double.parseDouble(disamt) > 0) {
                            jobjdis.getString("discount_amount");
                        }
                        if (jobjdis.has("discount_per")) {
                            String disper = jobjdis.getString("discount_per");
                            if (disper != null && !disper.isEmpty())
                                disp = "(" + disper + "%)";
                        }
                    }
                }
                if (M.getCustomPrint(M.key_discount, context) && jobjdis != null && jobjdis.has("discount_amount")) {
                    String discount = jobjdis.getString("discount_amount");
                    if (discount != null && !discount.trim().isEmpty() && Double.parseDouble(discount) > 0) {
                        data.append(pf.padLine2(getString(R.string.txt_discount) + disp, pf.setFormat(jobjdis.getString("discount_amount"))) + "\n");
                    }
                }
                // Tax lines also add up total_tax_amt, which the QR code text uses.
                if (M.getCustomPrint(M.key_tax_list, context) && jsonArraytaxes != null && jsonArraytaxes.length() > 0) {
                    for (int i = 0; i < jsonArraytaxes.length(); i++) {
                        JSONObject taxobj = jsonArraytaxes.getJSONObject(i);
                        String name = taxobj.getString("tax_name");
                        String per = taxobj.getString("tax_per");
                        String value = taxobj.getString("tax_value");
                        total_tax_amt = total_tax_amt + Double.parseDouble(value);
                        data.append(pf.padLine2(name + " @" + per + "%", value) + "\n");
                    }
                }
                if (M.getCustomPrint(M.key_service_charge, context)) {
                    if (order != null && order.has("service_charge"))
                        data.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context), pf.setFormat(order.getString("service_charge"))) + "\n");
                }
                if (M.getCustomPrint(M.key_total, context)) {
                    if (Globals.deviceType >= 5) {
                        data.append(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(grandtotal)) + "\n");
                    } else {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$bighw$ $al_center$");
                            data.append(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(grandtotal)) + " $big$ \n");
                        } else {
                            data.append("$bold$$bigh$ $al_center$");
                            data.append(pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(grandtotal)) + " $big$ $unbold$\n");
                        }
                    }
                }
                data.append(pf.divider() + "\n");
                if (M.getCustomPrint(M.key_footer_text, context)) {
                    if (M.getreceipt_footer(context).isEmpty()) {
                        data.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                        data.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                    } else {
                        data.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                    }
                }
                if (!pf.defFooterTxt().isEmpty()) {
                    if (Globals.deviceType < 5) {
                        data.append("$al_center$$al_center$");
                    }
                    data.append(pf.defFooterTxt() + "\n");
                }
                // With the QR option on, a QR image made from the customer tax number, time, tax
                // total and grand total takes the place of the footer image.
                if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                    Bitmap bitmap = pf.generateQRCode(pf.generateQRCodeTxt(custtax_no, time, pf.setFormat("" + total_tax_amt), grandtotal));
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
                } else if (fimg != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(fimg);
                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(fimg));
                        } else {
                            data.append(Globals.getImageDataPosPrinterLogo(fimg));
                        }
                    }
                }
                if (M.getCustomPrint(M.key_bill_bottom_space, context)) {
                    data.append("\n\n\n\n");
                }
                // Bills for deviceType below 5 end with the feed, cut and drawer tokens.
                if (Globals.deviceType < 5) {
                    data.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                    data.append("$drawer$");
                    data.append("$drawer2$");
                }

                // With separate printers, the bill is sent now. deviceType 5 prints, cuts, opens
                // the drawer and shows the total through AidlUtil. Other values start
                // PrintActivityNew, with GlobalsNew given the text and QR fields, when the bill
                // advance option is on, or PrintActivity otherwise, passing the text as
                // EXTRA_TEXT.
                if (!M.isSamePrinter(context)) {
                    Log.d(TAG, "cash printer:");
                    Log.d(TAG, "" + data);

                    if (Globals.deviceType == 5) {
                        data.append("\n\n\n");
                        AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                        AidlUtil.getInstance().cuttpaper();
                        AidlUtil.getInstance().openDrawer();
                        AidlUtil.getInstance().lcdmessage(pay_mode_text, "Total : " + grandtotal);
                    } else {
                        Intent intent;
                        if (M.isadvanceprint(M.key_bill, context)) {
                            GlobalsNew.setReceipttype("2");
                            JSONObject j = new JSONObject();
                            j.put("data", data.toString());
                            j.put("custTax", custtax_no);
                            j.put("orderTime", time);
                            j.put("taxAmount", pf.setFormat("" + total_tax_amt));
                            j.put("grandTotal", grandtotal);
                            GlobalsNew.setJsonObject(j);
                        }
                        if (M.isadvanceprint(M.key_bill, context)) {
                            intent = new Intent(context, PrintActivityNew.class);
                        } else {
                            intent = new Intent(context, PrintActivity.class);
                        }
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                        intent.putExtra("internal", "1");
                        intent.setType("text/plain");
                        startActivity(intent);
                    }
                }
            }
            // A non-dine-in kitchen ticket is built here unless the cutter dialog is waiting for
            // the user. With separate printers the text starts again empty; with one printer the
            // ticket follows the bill in the same text.
            if (!action.equals("dinein") && (M.isKitchenPrinter(context) && (KitchenGlobals.deviceType != 0))) {
                if (cutterDialog == null || !cutterDialog.isShowing()) {
                    if (!M.isSamePrinter(context)) {
                        data = new StringBuilder();
                    }
                    paperwidth = M.retriveVal(M.key_kitchen_width, context);
                    pf.setPaperSize(paperwidth);

                    JSONObject jsonObjectk = new JSONObject();

                    String token = tno;
                    if (M.isAllowDT(context) && order != null && order.has("display_token") && order.getString("display_token") != null && order.getString("display_token").trim().length() > 0)
                        token = order.getString("display_token");

                    if (M.getCustomPrint(M.key_top_space, context))
                        data.append("\n\n\n");

                    if (KitchenGlobals.deviceType < 5) {
                        data.append("$al_center$$al_center$");
                        data.append("$bigw$ $al_center$");
                        data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$\n");
                    } else {
                        data.append("\n\n");
                        data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");
                    }
                    if (KitchenGlobals.deviceType < 5) {
                        data.append("$smallw$ $al_center$");
                    }

                    data.append(pf.padLine2(M.getRestName(context), "") + "\n");
                    jsonObjectk.put("restname", M.getRestName(context));
                    data.append(pf.divider() + "\n");
                    data.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, "") + "\n");
                    data.append(pf.divider() + "\n");
                    String waiter = getString(R.string.txt_order_by);
                    if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                        waiter = getString(R.string.txt_salesman);
                    }
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        data.append(pf.padLine2(waiter + " : " + M.getWaitername(context), time) + "\n");
                    } else {
                        data.append(pf.padLine2(waiter + " : " + M.getWaitername(context), "") + "\n");
                        data.append(pf.padLine2(time, "") + "\n");
                    }
                    jsonObjectk.put("orderby", M.getWaitername(context));
                    jsonObjectk.put("time", time);
                    data.append(pf.padLine2("   ", ordertype) + "\n");
                    jsonObjectk.put("token", token + "\n");
                    jsonObjectk.put("order_no", getString(R.string.invoice_no) + " # " + order_no);
                    jsonObjectk.put("ordertype", ordertype + "\n");
                    data.append(pf.divider() + "\n");
                    String ct = "";
                    if (M.getCustomPrint(M.key_kot_custnm, context) && custnm != null && custnm.length() > 0) {
                        ct = custnm;
                    }
                    if (M.getCustomPrint(M.key_kot_custph, context) && custph != null && custph.length() > 0) {
                        ct = ct + "\t" + custph;
                    }
                    if (ct != null && ct.trim().length() > 0) {
                        data.append(pf.padLine2(getString(R.string.customer) + "\t" + ct, "") + " \n");
                        data.append(pf.divider() + "\n");
                    }
                    jsonObjectk.put("custph", getString(R.string.txt_customer_phone) + " \t" + custph);
                    jsonObjectk.put("custnm", getString(R.string.txt_customer_name) + " \t" + custnm);
                    JSONArray jitem = new JSONArray();

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);
                        JSONObject jitemobj = new JSONObject();
                        String qty = jobj.getString("quantity");
                        jitemobj.put("qty", qty);
                        String dname = jobj.getString("dishname");
                        jitemobj.put("name", dname);
                        jitemobj.put("cusineid", jobj.getString("cuisine_id"));
                        String weight = "";
                        if (jobj.has("weight")) {
                            weight = jobj.getString("weight");
                            if (weight != null && weight.trim().length() > 0 && Double.parseDouble(weight) > 0) {
                                weight = weight + jobj.getString("unit_sort_name");
                                jitemobj.put("weight", weight);
                            } else {
                                weight = "";
                            }
                        }

                        data.append(pf.padLine2(qty + " X " + dname + " " + weight, "  ") + "\n");
                        if (jobj.has("pre_array")) {
                            JSONArray jarrpre = jobj.getJSONArray("pre_array");
                            List<String> list = new ArrayList<>();
                            for (int j = 0; j < jarrpre.length(); j++) {
                                JSONObject jo = jarrpre.getJSONObject(j);
                                String prenm = jo.getString("name");
                                list.add(prenm);
                            }
                            data.append(pf.padLine2("   " + TextUtils.join(",", list), "") + "\n");
                            jitemobj.put("prenm", TextUtils.join(",", list));
                        } else if (jobj.has("prenm")) {
                            String prenm = jobj.getString("prenm");
                            if (prenm != null && prenm.length() > 0) {
                                data.append(pf.padLine2("    " + prenm, "") + "\n");
                                jitemobj.put("prenm", prenm);
                            }
                        }
                        if (jobj.has("dish_comment") && !jobj.getString("dish_comment").isEmpty()) {
                            data.append(pf.padLine2("    " + jobj.getString("dish_comment"), " ") + "\n");
                            jitemobj.put("dish_comment", jobj.getString("dish_comment"));
                        }
                        if (jobj.has("combo") && !jobj.getString("combo").isEmpty()) {
                            String combo = jobj.getString("combo");
                            if (combo != null && combo.length() > 0) {
                                if (combo.contains(",")) {
                                    for (String cmbb : combo.split(","))
                                        data.append(pf.padLine2("   " + cmbb, "") + "\n");
                                } else {
                                    data.append(pf.padLine2(combo, "   ") + "\n");
                                }
                            }
                            jitemobj.put("combo", jobj.getString("combo"));
                        }
                        jitem.put(jitemobj);
                    }
                    jsonObjectk.put("item", jitem);

                    data.append(pf.divider() + "\n");
                    if (KitchenGlobals.deviceType < 5) {
                        data.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
                        data.append("$drawer$");
                        data.append("$drawer2$");
                    }
                    // Each ticket is stored through DBKP under its order number and time and is
                    // passed to KitchenGlobalsNew.printLabel.
                    new DBKP(context).addData(order_no, time, "" + jsonObjectk);
                    KitchenGlobalsNew.printLabel(context, jsonObjectk, en_ordertype);

                    // With separate printers, deviceType 5 prints through AidlUtil. Values below 5
                    // start KitchenPrintActivity with the text, or KitchenPrintActivityNew with
                    // the ticket JSON when the kitchen advance option is on.
                    if (!M.isSamePrinter(context)) {
                        Log.d(TAG, "Kitchen Data:" + data);
                        if (KitchenGlobals.deviceType == 5) {
                            data.append("\n\n\n\n");
                            AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                            AidlUtil.getInstance().cuttpaper();
                        } else if (KitchenGlobals.deviceType < 5) {
                            Intent intent = new Intent(context, KitchenPrintActivity.class);
                            AsyncNewPrintNew.isKitchenAdv = M.isadvanceprint(M.key_kitchen, context);
                            if (M.isadvanceprint(M.key_kitchen, context)) {
                                KitchenGlobalsNew.setJsonObject(jsonObjectk);
                                intent = new Intent(context, KitchenPrintActivityNew.class);
                                intent.putExtra(Intent.EXTRA_TEXT, "" + jsonObjectk);
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                            }
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra("internal", "1");
                            intent.setType("text/plain");
                            startActivity(intent);
                        }
                    }
                }
            }
            // With one printer, the combined bill and ticket text is printed here in a single job.
            if (M.isSamePrinter(context)) {
                Log.d(TAG, "customer data---------");
                Log.d(TAG, "" + data);
                if (Globals.deviceType == 5) {
                    data.append("\n\n\n\n\n");
                    AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().openDrawer();
                    AidlUtil.getInstance().cuttpaper();
                    AidlUtil.getInstance().lcdmessage(pay_mode_text, "Total : " + pf.setFormat(grandtotal));
                } else if (Globals.deviceType < 5) {
                    Intent intent;
                    if (M.isadvanceprint(M.key_bill, context)) {
                        GlobalsNew.setReceipttype("2");
                        JSONObject j = new JSONObject();
                        j.put("data", data.toString());
                        GlobalsNew.setJsonObject(j);
                    }
                    if (M.isadvanceprint(M.key_bill, context)) {
                        intent = new Intent(context, PrintActivityNew.class);
                    } else {
                        intent = new Intent(context, PrintActivity.class);
                    }
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                    intent.putExtra("internal", "1");
                    intent.setType("text/plain");
                    startActivity(intent);
                }
            }

            // For takeaway, a showing cutter dialog switches to its kitchen alert panel so the
            // user decides on the kitchen tickets. Otherwise the category printers print this
            // bill's items with the same staggered delays as printBill.
            if ((action.equals("takeaway"))) {
                List<KitchenPrinterPojo> statelist = kpList.get(i_no);
                List<Integer> totlist = totList.get(i_no);
                if (cutterDialog != null && cutterDialog.isShowing()) {
                    llcustprint.setVisibility(View.GONE);
                    llkitchenalert.setVisibility(View.VISIBLE);
                    llkitchenprint.setVisibility(View.GONE);
                } else {
                    int i = 0;
                    int no = 0;
                    if (M.isKitchenCatPrinter(context) && statelist != null && statelist.size() > 0) {
                        for (KitchenPrinterPojo pojo : statelist) {
                            if (pojo.getDeviceType() != null && pojo.getDeviceType().trim().length() > 0 && !pojo.getDeviceType().equals("0"))
                                new Handler().postDelayed(() -> printkitchenReceipt(pojo.getCategoryid(), pojo.getId(), Integer.parseInt(pojo.getDeviceType()), false, order), no);
                            no = no + (totlist.get(i) * 1000);
                            i++;
                        }
                    }
                }
            }
        } catch (JSONException j) {
            Log.d(TAG, "json error:" + j.getMessage());
        }
        return true;

    }

    /**
     * Builds one kitchen ticket and sends it to a printer. When given, caregoriesid is a comma
     * list of cuisine ids: only items whose cuisine_id is in it are printed, and the first id's
     * name heads the ticket when that print option is on. The ticket is stored in DBKP and
     * labelled. It is then printed through AidlUtil for deviceType 5, or through a kitchen print
     * activity otherwise. Any exception returns false before the cutter dialog is dismissed.
     */
    private boolean kitchenreciept(String caregoriesid, String printer, int deviceType, Boolean isLocalOrder, Boolean iskitchenadv, String paperwidth, String stationid, JSONObject jsonObject) {
        String catid = caregoriesid;
        StringBuilder data = new StringBuilder();
        if (deviceType < 5) {
            data.append("$al_center$$al_center$");
        }
        String tno = "", time;
        JSONObject jsonObjectk = new JSONObject();
        pf.setPaperSize(paperwidth);
        try {
            if (M.getCustomPrint(M.key_top_space, context))
                data.append("\n\n\n");
            String order_no = jsonObject.getString("order_no");
            tno = jsonObject.getString("token");
            if (tno == null) {
                tno = order_no.split("-")[1];
            }
            time = jsonObject.getString("order_time");
            String custnm = jsonObject.getString("cust_name");
            String custph = jsonObject.getString("cust_phone");

            // With "3,5" and the cuisine option on, the heading is the name of cuisine 3.
            if (caregoriesid != null && !caregoriesid.isEmpty()) {
                if (M.getCustomPrint(M.key_kot_cuisine, context)) {
                    if (caregoriesid.contains(",")) {
                        catid = caregoriesid.split(",")[0];
                    }
                    String catnm = "";
                    if (catid != null && !catid.isEmpty()) {
                        DBCusines db = new DBCusines(context);
                        catnm = db.getCategorynm(catid);
                        data.append(pf.padLine2(catnm, "") + "\n");
                    }
                }
            }
            String token = tno;
            // The display token replaces the token number only for takeaway orders.
            if (action.equals("takeaway") && M.isAllowDT(context) && jsonObject != null && jsonObject.has("display_token") && jsonObject.getString("display_token") != null && jsonObject.getString("display_token").trim().length() > 0)
                token = jsonObject.getString("display_token");
            if (deviceType < 5) {
                data.append("$bigw$ $al_center$");
                data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$\n");
            } else {
                data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");
            }
            data.append(pf.padLine2(M.getRestName(context), "") + "\n");
            jsonObjectk.put("restname", M.getRestName(context));
            data.append(pf.divider() + "\n");
            data.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, "") + "\n");
            data.append(pf.divider() + "\n");
            String waiter = getString(R.string.txt_order_by);
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                waiter = getString(R.string.txt_salesman);
            }
            if (!M.getCustomPrint(M.key_order_by, context)) {
                data.append(pf.padLine2(time, "") + "\n");
            } else {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    data.append(pf.padLine2(waiter + " : " + M.getWaitername(context), time) + "\n");
                } else {
                    data.append(pf.padLine2(waiter + " : " + M.getWaitername(context), "") + "\n");
                    data.append(pf.padLine2(time, "") + "\n");
                }
            }
            jsonObjectk.put("orderby", M.getWaitername(context));
            jsonObjectk.put("time", time);
            // Dine-in tickets name the table as "TABLE #name", or the sitting as "#name"; other
            // orders print the order type instead.
            if (action.equals("dinein")) {
                String fpt = "";
                if (!tblid.equals("0")) {
                    fpt = getString(R.string.table).toUpperCase() + " #" + tblnm;
                    jsonObjectk.put("table", tblnm);
                } else {
                    fpt = " #" + tblnm;
                    jsonObjectk.put("sitting", tblnm);
                }
                data.append(pf.padLine2("", fpt) + "\n");
            } else {
                data.append(pf.padLine2("", ordertype) + "\n");
                jsonObjectk.put("ordertype", ordertype);
            }
            jsonObjectk.put("token", token);
            jsonObjectk.put("order_no", getString(R.string.invoice_no) + " # " + order_no);
            data.append(pf.divider() + "\n");
            String ct = "";
            if (M.getCustomPrint(M.key_kot_custnm, context) && custnm != null && custnm.length() > 0) {
                ct = custnm;
            }
            if (M.getCustomPrint(M.key_kot_custph, context) && custph != null && custph.length() > 0) {
                ct = ct + "\t" + custph;
            }
            if (ct != null && ct.trim().length() > 0) {
                data.append(pf.padLine2(getString(R.string.customer) + "\t" + ct, "") + " \n");
                data.append(pf.divider() + "\n");
            }

            jsonObjectk.put("custph", custph);
            jsonObjectk.put("custnm", custnm);
            JSONArray jitem = new JSONArray();
            JSONArray jarr = jsonObject.getJSONArray("order");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobj = jarr.getJSONObject(i);
                Boolean isallow = false;
                JSONObject jitemobj = new JSONObject();
                // The list is split on commas with any surrounding spaces, so "3, 5" keeps items
                // of cuisines 3 and 5. Without categories, every item is printed.
                if (caregoriesid != null && caregoriesid.trim().length() > 0) {
                    List<String> liststring = Arrays.asList(caregoriesid.split("\\s*,\\s*"));
                    if (liststring.contains(jobj.getString("cuisine_id")))
                        isallow = true;
                } else {
                    isallow = true;
                }

                if (isallow.booleanValue()) {
                    String qty = jobj.getString("quantity");
                    jitemobj.put("qty", qty);
                    String dname = jobj.getString("dishname");
                    jitemobj.put("name", dname);
                    jitemobj.put("cusineid", jobj.getString("cuisine_id"));
                    String weight = "";
                    if (jobj.has("weight")) {
                        weight = jobj.getString("weight");
                        if (weight != null && weight.trim().length() > 0 && Double.parseDouble(weight) > 0) {
                            weight = weight + jobj.getString("unit_sort_name");
                            jitemobj.put("weight", weight);
                        } else {
                            weight = "";
                        }
                    }
                    data.append(pf.padLine2(qty + " X " + dname + " " + weight, "   ") + "\n");
                    if (jobj.has("pre_array")) {
                        JSONArray jpre = jobj.getJSONArray("pre_array");
                        List<String> list = new ArrayList<>();
                        for (int j = 0; j < jpre.length(); j++) {
                            JSONObject jo = jpre.getJSONObject(j);
                            String prenm = jo.getString("name");
                            list.add(prenm);
                        }
                        data.append(pf.padLine2("   " + TextUtils.join(",", list), "") + "\n");
                        jitemobj.put("prenm", TextUtils.join(",", list));
                    } else if (jobj.has("prenm")) {
                        String prenm = jobj.getString("prenm");
                        if (prenm != null && prenm.length() > 0) {
                            data.append(pf.padLine2("    " + prenm, "") + "\n");
                            jitemobj.put("prenm", prenm);
                        }
                    }
                    if (jobj.has("dish_comment") && !jobj.getString("dish_comment").isEmpty()) {
                        data.append(pf.padLine2("    " + jobj.getString("dish_comment"), " ") + "\n");
                        jitemobj.put("dish_comment", jobj.getString("dish_comment"));
                    }
                    if (jobj.has("combo") && !jobj.getString("combo").isEmpty()) {
                        String combo = jobj.getString("combo");
                        if (combo != null && combo.length() > 0) {
                            if (combo.contains(",")) {
                                for (String cmbb : combo.split(","))
                                    data.append(pf.padLine2("   " + cmbb, "") + "\n");
                            } else {
                                data.append(pf.padLine2("   " + combo, "") + "\n");
                            }
                        }
                        jitemobj.put("combo", jobj.getString("combo"));
                    }
                    jitem.put(jitemobj);
                }
            }
            jsonObjectk.put("item", jitem);

            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space, context))
                data.append("\n\n\n");
            if (deviceType < 5) {
                data.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
            }
            new DBKP(context).addData(order_no, time, "" + jsonObjectk);
            KitchenGlobalsNew.printLabel(context, jsonObjectk, en_ordertype);
            Log.d(TAG, "Kitchen Data:" + printer);
            Log.d(TAG, "" + data);
            // Printing needs a kitchen printer with a non-zero KitchenGlobals.deviceType, or
            // category printers turned on. The ticket is stored and labelled in either case.
            if ((M.isKitchenPrinter(context) && (KitchenGlobals.deviceType != 0)) || M.isKitchenCatPrinter(context)) {
                if (deviceType == 5) {
                    data.append("\n\n");
                    AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                } else {
                    if (printer != null) {
                        new DBPrinter(context).getPrintersData(printer);
                    }
                    Intent intent = new Intent(context, KitchenPrintActivity.class);
                    AsyncNewPrintNew.isKitchenAdv = iskitchenadv;
                    if (iskitchenadv) {
                        KitchenGlobalsNew.setJsonObject(jsonObjectk);
                        intent = new Intent(context, KitchenPrintActivityNew.class);
                        intent.putExtra(Intent.EXTRA_TEXT, "" + jsonObjectk);
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                    }
                    intent.setAction(Intent.ACTION_SEND);
                    // printerid carries the category printer's id, which is null for a general
                    // kitchen ticket.
                    intent.putExtra("printerid", printer);
                    intent.putExtra("internal", "1");
                    intent.setType("text/plain");
                    startActivity(intent);
                }
            }
        } catch (Exception jsonException) {
            Log.d("Exception printer----", jsonException.getMessage());
            return false;
        }
        // A successful ticket closes the cutter dialog if it is still showing.
        if (this.cutterDialog != null && this.cutterDialog.isShowing()) {
            this.cutterDialog.dismiss();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A showing cutter dialog is dismissed before the activity is destroyed.
        if (cutterDialog != null && cutterDialog.isShowing()) {
            cutterDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Lists the order's rows and tracks which rows belong to chips. sellist holds the positions
     * assigned to any chip, and slist holds those of the selected chip; both store positions as
     * strings.
     */
    public class SplitItemAdapter extends RecyclerView.Adapter<SplitItemAdapter.ContentViewHolder> {
        View view;
        String TAG = "UpdateItemAdapter";
        List<DishOrderPojo> dishorederlist;
        List<String> sellist = new ArrayList<>(), slist = new ArrayList<>();
        ContentViewHolder contentviewholder;
        PrintFormat pf;
        Context mcontext;

        public SplitItemAdapter(Context mcontext, List<DishOrderPojo> dilist) {
            this.dishorederlist = dilist;
            this.mcontext = mcontext;
            pf = new PrintFormat(mcontext);
        }

        /**
         * Reloads slist from the selected chip's tag and redraws every row.
         */
        public void chipSelUpdate() {
            slist = new ArrayList<>();
            if (tvsel != null) {
                String sid = tvsel.getTag().toString();
                if (sid != null && !sid.isEmpty())
                    slist = new ArrayList<String>(Arrays.asList(sid.split(",")));
            }
            notifyDataSetChanged();
        }

        /**
         * Only frees the positions. The redraw comes afterwards, when btnremove clicks the first
         * remaining chip.
         */
        public void removeChipUpdate(List<String> sl) {
            for (String sss : sl)
                sellist.remove(sss);
        }

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_item, parent, false);
            contentviewholder = new ContentViewHolder(view);
            return contentviewholder;
        }

        @Override
        public void onBindViewHolder(final ContentViewHolder holder, final int position) {
            final DishOrderPojo item = dishorederlist.get(position);
            // A row with both a weight and a unit short name shows them after the dish name.
            if (item.getWeight() != null && item.getSort_nm() != null && !item.getWeight().trim().isEmpty()
                    && !item.getSort_nm().trim().isEmpty()) {
                holder.txtdishname.setText(item.getDishname() + " " + item.getWeight() + " " + item.getSort_nm());
            } else {
                holder.txtdishname.setText(item.getDishname());
            }
            String qty = item.getQty();
            Double actual_amount = 0.0;
            // With M.isPriceWT, the amount shown is the price without tax; otherwise it is the
            // price when priceperdish is set, and 0 when it is not. New rows multiply by qty, so
            // 40 × 3 gives 120.
            if (M.isPriceWT(mcontext)) {
                actual_amount = Double.parseDouble(item.getPrice_without_tax());
            } else if (item.getPriceperdish() != null && !item.getPriceperdish().trim().isEmpty()) {
                actual_amount = Double.parseDouble(item.getPrice());
            }

            Double pprice;
            if (item.isnew()) {
                pprice = actual_amount * Integer.parseInt(qty);
            } else {
                pprice = actual_amount;
            }
            holder.txtqty.setText(qty);
            holder.txtprice.setText(pf.setFormat("" + pprice));

            if (item.getPrenm() != null && !item.getPrenm().trim().isEmpty()) {
                holder.txtpre.setVisibility(View.VISIBLE);
                holder.txtpre.setText(item.getPrenm());
            } else if (item.getPackname() != null && !item.getPackname().trim().isEmpty()) {
                holder.txtpre.setVisibility(View.VISIBLE);
                holder.txtpre.setText(item.getPackname());
            } else {
                holder.txtpre.setVisibility(View.GONE);
            }

            // A discounted row shows the txt_save string followed by its getDiscount value.
            if (item.getTot_disc() != null && !item.getTot_disc().trim().isEmpty() && Double.parseDouble(item.getTot_disc()) > 0) {
                holder.txtdisc.setVisibility(View.VISIBLE);
                holder.txtdisc.setText(mcontext.getString(R.string.txt_save) + ": " + item.getDiscount());
            } else {
                holder.txtdisc.setVisibility(View.GONE);
            }
            // Assigned rows are greyed out. Rows of other chips hide their checkbox, which also
            // blocks tapping them. The selected chip's rows keep the checkbox visible so they can
            // be unassigned.
            if (sellist.contains("" + position)) {
                holder.chk.setChecked(true);
                holder.txtpre.setTextColor(ContextCompat.getColor(context, R.color.medium_grey));
                holder.txtdishname.setTextColor(ContextCompat.getColor(context, R.color.medium_grey));
                holder.txtqty.setTextColor(ContextCompat.getColor(context, R.color.medium_grey));
                holder.txtprice.setTextColor(ContextCompat.getColor(context, R.color.medium_grey));
                holder.txtdisc.setTextColor(ContextCompat.getColor(context, R.color.medium_grey));
                if (!slist.contains("" + position)) {
                    holder.chk.setVisibility(View.INVISIBLE);
                } else {
                    holder.chk.setVisibility(View.VISIBLE);
                }
            } else {
                holder.chk.setVisibility(View.VISIBLE);
                holder.chk.setChecked(false);
                holder.txtpre.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                holder.txtdishname.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                holder.txtqty.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                holder.txtprice.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                holder.txtdisc.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }

            // Toggling a row moves its position into or out of both lists and writes the current
            // chip's positions into tvsel's tag, for example "0,3". It then redraws the list and
            // reruns cal.
            holder.ll.setOnClickListener(v -> {
                if (holder.chk.getVisibility() == View.VISIBLE) {
                    if (sellist.contains("" + position)) {
                        sellist.remove("" + position);
                        slist.remove("" + position);
                    } else {
                        sellist.add("" + position);
                        slist.add("" + position);
                    }
                    tvsel.setTag(TextUtils.join(",", slist));
                    notifyDataSetChanged();
                    cal();
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return dishorederlist.size();
        }

        /**
         * Returns the live list itself, so its size is the count of assigned rows that btnnext and
         * btnadd check.
         */
        public List<String> getSelected() {
            return sellist;
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll;
            TextView txtdishname, txtqty, txtprice, txtdisc, txtpre;
            CheckBox chk;

            public ContentViewHolder(View itemView) {
                super(itemView);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
                txtpre = (TextView) itemView.findViewById(R.id.txtpre);
                txtdishname = (TextView) itemView.findViewById(R.id.txtdishname);
                txtqty = (TextView) itemView.findViewById(R.id.txtqty);
                txtprice = (TextView) itemView.findViewById(R.id.txtprice);
                txtdisc = itemView.findViewById(R.id.tvdiscount);
                chk = (CheckBox) itemView.findViewById(R.id.chk);
                // The checkbox only shows state; rows are toggled by clicking the row's ll.
                chk.setClickable(false);
            }
        }
    }
}
