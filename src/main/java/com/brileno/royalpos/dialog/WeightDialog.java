/*
 * Shows a full-screen dialog for adding a dish sold by weight to the current order. The cashier
 * picks a preset weight or amount chip, or types a custom weight or amount, and the matching
 * amount or weight is worked out live. setLayout binds the views, sums the tax rates and calls
 * setData, which builds the preset lists and attaches text watchers that all end in weCal. weCal
 * converts between weight and amount using the dish price and the unit conversion factor, and
 * leaves the result as JSON in the weight grid's tag. The add button reads that JSON, builds a
 * DishOrderPojo and appends it to the shared AppConst order and id lists, while fields and view
 * tags such as selw, selp and the purchase chip's "1"/"0" tag carry state between these steps.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OrderScreen;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.SearchActivity;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.WeightHelper;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.print.PrintFormat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightDialog extends Dialog implements View.OnClickListener {
    String TAG = "WeightDialog";
    TextInputLayout txtchangeprice;
    TextInputLayout txtchangename;
    Context context;
    EditText etchange, etchangename;
    LinearLayout llp, llw;
    TextView tvamt, tvprice, tvweight, tvcntweight, tvpurchase, tvused, tvtitle, btnwe, btnamt;
    EditText etamt, etweight;
    RecyclerView rvwe, rvamt;
    RowAdapter weAdapter, amtAdapter;
    /**
     * Dish being sold. Its price fields are rewritten in place when an open price is typed, so the
     * object passed in changes too.
     */
    DishPojo model;
    PrintFormat pf;
    Button btnadd, btnclose;
    NestedScrollView nsvamt, nsvwe;
    /**
     * Tax kind taken from the last TaxData entry and passed to priceCal together with tax_per_tot.
     */
    String taxtype = "";
    /**
     * Platform used to look up the stored dish in setData. It defaults to PlaceOrder.action when
     * the dialog is built, and the first constructor can override it.
     */
    String platform = PlaceOrder.action;
    /**
     * Sum of all tax rate values of the dish, e.g. entries 2.5 and 2.5 give 5.0. Zero means
     * untaxed, which makes a typed amount also count as the without-tax amount in weCal.
     */
    double tax_per_tot = 0.0;
    /**
     * Weight to prefill from the second constructor. When it is above zero, setLayout fills the
     * form and adds the item without user input.
     */
    double preWe = 0.0;
    boolean isweight = true;
    /**
     * Public flag set true after an order line is appended to the shared list; it stays false if
     * the dialog is closed without adding.
     */
    public boolean isAdd = false;
    /**
     * Preset weights shown in the weight grid: used-unit presets first, then purchase-unit
     * presets, so a grid position below uselist.size() belongs to the used unit.
     */
    ArrayList<String> wlist = new ArrayList<>();
    /**
     * Selected chip positions in the weight and amount grids, -1 for none. At most one of them is
     * set at a time, and selp != -1 makes weCal treat the typed amount as the price.
     */
    int selw = -1, selp = -1;
    /**
     * Unit of the computed weight, written by weCal and read when the order line is built.
     */
    String unit_id, unit_name;
    ImageView imginc, imgdec, ivclose;
    /**
     * Conversion data between the purchase and used unit; weCal divides a used-unit weight by
     * getUsed_unit to price it at the purchase-unit price.
     */
    UnitPojo unitPojo;
    EditText edtqty;
    TextInputLayout tilwe, tilamt;
    LinearLayout ll_we;
    /**
     * Quantity from the second constructor: -1 when none was given, 0 in the first constructor.
     */
    int preQty = 0;
    /**
     * Preset weights in purchase and used units; uselist stays empty when both units are the same.
     */
    ArrayList<String> uselist, purlist;
    DBUnit dbUnit;
    /**
     * Host activity passed to the keypad dialogs. It is null when the context is not a
     * HomeActivity, OrderScreen or SearchActivity.
     */
    Activity activity;

    /**
     * Opens the dialog for a normal add. The layout depends on orientation, and platformAction,
     * when given, replaces the default platform before setLayout reads it.
     */
    public WeightDialog(Context cntx, DishPojo model, String platformAction) {
        super(cntx, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AppConst.isPortrait(cntx))
            setContentView(R.layout.dialog_weight_new);
        else setContentView(R.layout.dialog_weight_new_land);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        context = cntx;
        this.model = model;
        if (platformAction != null)
            platform = platformAction;
        dbUnit = new DBUnit(context);
        setLayout();
        // Keeps the context as an Activity for the keypad dialogs when it is one of the three
        // known screen types.
        if (context instanceof HomeActivity)
            activity = (HomeActivity) context;
        else if (context instanceof OrderScreen) {
            activity = (OrderScreen) context;
            final String pl = ItemHelper.plDinein;
        } else if (context instanceof SearchActivity) activity = (SearchActivity) context;
    }

    /**
     * Opens the dialog prefilled with a weight and an optional quantity, always in the portrait
     * layout and with the default platform; setLayout then adds the item automatically.
     */
    public WeightDialog(Context cntx, DishPojo model, String preWe, String qty) {
        super(cntx, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_weight_new);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        context = cntx;
        this.model = model;
        dbUnit = new DBUnit(context);
        // preWe and preQty must be set before setLayout, which chooses the auto-add path from
        // them. A null qty becomes -1, e.g. preWe "0.5" with qty null takes the weight-only path
        // with quantity 1.
        this.preWe = Double.parseDouble(preWe);
        if (qty == null)
            preQty = -1;
        else
            preQty = Integer.parseInt(qty);
        setLayout();
        if (context instanceof HomeActivity)
            activity = (HomeActivity) context;
        else if (context instanceof OrderScreen) activity = (OrderScreen) context;
        else if (context instanceof SearchActivity) activity = (SearchActivity) context;
    }

    /**
     * Binds every view, sums the dish taxes, picks the starting unit, calls setData and then
     * prefills the form from preWe/preQty or the default sale value. setData must run before the
     * prefill because it registers the click and text listeners that the performClick and setText
     * calls rely on.
     */
    private void setLayout() {
        pf = new PrintFormat(context);
        tvtitle = findViewById(R.id.tvheading);
        tvamt = findViewById(R.id.tvpriceamount);
        tvprice = findViewById(R.id.tvprice);
        tvweight = findViewById(R.id.tvweight);
        tvcntweight = findViewById(R.id.tvcntweight);
        tvpurchase = findViewById(R.id.tvpurchase);
        tvused = findViewById(R.id.tvused);
        llw = findViewById(R.id.llweight);
        // Empty tags mean no value yet; weCal later stores the without-tax amount in llp's tag.
        llw.setTag("");
        llp = findViewById(R.id.llprice);
        llp.setTag("");
        ll_we = findViewById(R.id.ll_we);
        // The custom weight entry and the custom amount entry start hidden; btnwe and btnamt
        // reveal one at a time.
        ll_we.setVisibility(View.GONE);
        btnadd = findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_regular(context));
        btnclose = findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_regular(context));
        imginc = findViewById(R.id.imgdinc);
        imgdec = findViewById(R.id.imgddec);
        ivclose = findViewById(R.id.ivclose);
        edtqty = findViewById(R.id.edtqty);
        edtqty.setTypeface(AppConst.font_regular(context));
        // The quantity changes only through the plus and minus buttons.
        edtqty.setFocusable(false);
        etweight = findViewById(R.id.etweight);
        etweight.setTypeface(AppConst.font_regular(context));
        etamt = findViewById(R.id.etamount);
        etamt.setTypeface(AppConst.font_regular(context));
        rvwe = findViewById(R.id.rvwe);
        rvamt = findViewById(R.id.rvamt);
        btnwe = findViewById(R.id.btncus_we);
        btnwe.setTypeface(AppConst.font_regular(context));
        btnamt = findViewById(R.id.btncus_pr);
        btnamt.setTypeface(AppConst.font_regular(context));
        nsvamt = findViewById(R.id.nsvamt);
        nsvwe = findViewById(R.id.nsvwe);
        etchange = findViewById(R.id.etchangeprice);
        etchange.setTypeface(AppConst.font_regular(context));
        etchangename = findViewById(R.id.etchangename);
        etchangename.setTypeface(AppConst.font_regular(context));
        txtchangeprice = findViewById(R.id.txtchangeprice);
        txtchangeprice.setTypeface(AppConst.font_regular(context));
        txtchangename = findViewById(R.id.txtchangename);
        txtchangename.setTypeface(AppConst.font_regular(context));
        tilwe = findViewById(R.id.tilwe);
        tilwe.setTypeface(AppConst.font_regular(context));
        tilamt = findViewById(R.id.tilamt);
        tilamt.setTypeface(AppConst.font_regular(context));
        tilamt.setVisibility(View.GONE);
        // Preset grids use two columns in portrait and five in landscape.
        if (AppConst.isPortrait(context)) {
            rvwe.setLayoutManager(new GridLayoutManager(context, 2));
            rvamt.setLayoutManager(new GridLayoutManager(context, 2));
        } else {
            rvwe.setLayoutManager(new GridLayoutManager(context, 5));
            rvamt.setLayoutManager(new GridLayoutManager(context, 5));
        }
        rvwe.setHasFixedSize(true);
        rvwe.setNestedScrollingEnabled(false);
        rvamt.setHasFixedSize(true);
        rvamt.setNestedScrollingEnabled(false);
        if (model.getTax_data() != null && model.getTax_data().size() > 0) {

            // Adds up every tax rate and keeps the tax type of the last entry, e.g. rates 5 and 12
            // give tax_per_tot 17.
            for (TaxData tx : model.getTax_data()) {
                tax_per_tot += Float.parseFloat(tx.getValue());
                taxtype = tx.getTax_amount();
            }

        }
        tvtitle.setText(model.getDishname());
        tvpurchase.setText(model.getPurchased_unit_name());
        tvused.setText(model.getUsed_unit_name());

        // With one shared unit the used chip is hidden and the purchase unit is selected;
        // otherwise the tag "0" makes weCal start in the used unit.
        if (model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
            tvused.setVisibility(View.GONE);
            tvpurchase.setTag("1");
            setunitChip();
        } else {
            tvused.setVisibility(View.VISIBLE);
            tvpurchase.setTag("0");

        }
        setData();
        btnwe.setOnClickListener(this);
        btnamt.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        // Auto-add with weight and quantity: open the custom weight entry, choose the unit by
        // comparing the unit names with "GRAM", fill in weight and quantity (the weight watcher
        // runs weCal), then press add, which posts addCartItem instead of dismissing.
        if (preQty > 0 && preWe > 0) {
            btnwe.performClick();
            tvweight.performClick();
            if (model.getPurchased_unit_name().equals("GRAM")) {
                tvpurchase.performClick();
            } else if (model.getUsed_unit_name().equals("GRAM")) {
                // A used-unit weight of at least 1000 is divided by the conversion factor and
                // entered in the purchase unit; smaller values stay in the used unit.
                if (preWe >= 1000) {
                    preWe = preWe / Double.parseDouble(unitPojo.getUsed_unit());
                    tvpurchase.performClick();
                } else
                    tvused.performClick();
            }
            etweight.setText("" + preWe);
            if (preQty > 0)
                edtqty.setText("" + preQty);
            btnadd.performClick();
        } else if (preWe > 0) {
            btnwe.performClick();
            tvweight.performClick();
            etweight.setText("" + preWe);
            edtqty.setText("1");
            btnadd.performClick();
        } else {
            // No prefill, so the default sale value is preselected. If it is a preset, its chip is
            // highlighted by its index in uselist, or in purlist only when the units match,
            // because only then do purlist indices equal grid positions. A value found only in
            // purlist with different units highlights nothing. A value that is not a preset opens
            // the custom weight entry instead.
            if (model.getDefault_sale_value() != null && model.getDefault_sale_value().trim().length() > 0) {
                if (wlist.contains(model.getDefault_sale_value())) {
                    if (uselist.contains(model.getDefault_sale_value()))
                        selw = uselist.indexOf(model.getDefault_sale_value());
                    else if (model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
                        if (purlist.contains(model.getDefault_sale_value()))
                            selw = purlist.indexOf(model.getDefault_sale_value());
                    }
                } else
                    btnwe.performClick();

                // Setting the text runs weCal(true) through the watcher, which also sets the
                // unit_name used in the label below.
                etweight.setText(model.getDefault_sale_value());
                if (selw != -1) {
                    double wgt = AppConst.setdecimalfmt1(Double.parseDouble(model.getDefault_sale_value()), "#.###");
                    tvcntweight.setText(context.getString(R.string.txt_weight) + " : " + wgt + " " + unit_name);
                    tvcntweight.setTag("" + wgt);
                }
                weAdapter.notifyDataSetChanged();
            }
        }

        // With the app's custom keypad, tapping an entry field opens a keypad dialog; otherwise
        // the fields take focus for the system keyboard. The name field is wired only when open
        // names are allowed.
        if (AppConst.customKeyPad(context)) {
            etamt.setOnClickListener(this);
            etweight.setOnClickListener(this);
            etchange.setOnClickListener(this);
            if (model.getAllow_open_dish_name() != null && model.getAllow_open_dish_name().equals("true"))
                etchangename.setOnClickListener(this);
        } else {
            etamt.setFocusableInTouchMode(true);
            etweight.setFocusableInTouchMode(true);
            etchange.setFocusableInTouchMode(true);
            etchangename.setFocusableInTouchMode(true);
        }
    }

    /**
     * Loads the unit conversion, builds the preset weight and amount lists, shows the open price
     * and open name fields when the dish allows them, and attaches the watchers and click
     * listeners; each edit ends in weCal.
     */
    private void setData() {
        unitPojo = new DBUnit(context).getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), context);
        purlist = new ArrayList<>();
        uselist = new ArrayList<>();
        wlist = new ArrayList<>();
        purlist.clear();
        uselist.clear();
        wlist.clear();
        WeightHelper wh = new WeightHelper();
        purlist = wh.wList(model.getPurchased_unit_name(), context);
        // Used-unit presets are added only when the units differ, and they go ahead of the
        // purchase presets; the chip click in RowAdapter depends on that order.
        if (!model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
            uselist = wh.wList(model.getUsed_unit_name(), context);
            wlist.addAll(uselist);
        }
        wlist.addAll(purlist);
        ArrayList<String> amtlist = wh.aList(context);

        // Open price: the field starts with the dish price (without tax when M.isPriceWT is set),
        // and the hint shows it per purchase unit.
        if (model.getAllow_open_price().equals("true")) {
            txtchangeprice.setVisibility(View.VISIBLE);
            txtchangeprice.setHint(context.getString(R.string.change_price_per_qty) + "/" + model.getPurchased_unit_name());
            if (M.isPriceWT(context))
                etchange.setText(model.getPrice_without_tax());
            else
                etchange.setText(model.getPrice());
            // Stored dish data, read once, holds the original prices that each edit starts from.
            DBDishes db = new DBDishes(context);
            DishPojo dPojo = db.getDishData(model.getDishid(), context, platform);
            etchange.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String amt = etchange.getText().toString();
                    // Resets to the stored prices first, so an empty or "." entry, or one that
                    // fails to parse, falls back to the original price instead of the last one
                    // typed.
                    model.setPrice(dPojo.getPrice());
                    model.setPrice_without_tax(dPojo.getPrice_without_tax());
                    model.setTax_amt(dPojo.getTax_amt());
                    if (amt != null && !amt.isEmpty() && !amt.equals(".")) {
                        try {
                            double pri = Double.parseDouble(amt);
                            // priceCal splits the typed price into price, price without tax and
                            // tax using the summed rate and the tax type.
                            JSONObject jPrice = pf.priceCal(taxtype, tax_per_tot, pri);
                            model.setPrice("" + jPrice.getDouble("cal_price"));
                            model.setPrice_without_tax("" + jPrice.getDouble("cal_price_without_tax"));
                            model.setTax_amt("" + jPrice.getDouble("cal_tax"));
                        } catch (Exception e) {

                        }
                    }
                    // Recomputes in amount mode when an amount chip is selected or the custom
                    // amount field is shown, otherwise from the weight.
                    if (selp != -1 || tilamt.getVisibility() == View.VISIBLE) {
                        weCal(false);
                    } else
                        weCal(true);
                }
            });
        } else {
            txtchangeprice.setVisibility(View.GONE);
        }
        if (model.getAllow_open_dish_name() != null && model.getAllow_open_dish_name().equals("true")) {
            txtchangename.setVisibility(View.VISIBLE);
        } else {
            txtchangename.setVisibility(View.GONE);
        }

        etweight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every weight change, whether typed or set by code, recomputes the amount.
                weCal(true);
            }
        });

        etamt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end while the amount is typed.
                etamt.setSelection(etamt.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Amount to weight: weCal(false) writes the weight into etweight, whose watcher
                // then runs weCal(true) to refresh the amount and the JSON for the add button.
                weCal(false);
            }
        });
        tvpurchase.setOnClickListener(this);
        tvused.setOnClickListener(this);
        btnadd.setOnClickListener(this);
        btnclose.setOnClickListener(this);
        imginc.setOnClickListener(this);
        imgdec.setOnClickListener(this);
        // The tag passed to each adapter decides whether its rows use selw or selp.
        weAdapter = new RowAdapter(wlist, context, "weight");
        rvwe.setAdapter(weAdapter);
        amtAdapter = new RowAdapter(amtlist, context, "price");
        rvamt.setAdapter(amtAdapter);
    }

    /**
     * One click handler for the buttons, entry fields, unit chips and quantity controls.
     */
    @Override
    public void onClick(View view) {
        // Switches to custom weight: clears both chip selections and the weight, which reruns
        // weCal(true), and hides the custom amount field so weCal stops using it.
        if (view == btnwe) {
            ll_we.setVisibility(View.VISIBLE);
            selp = -1;
            selw = -1;
            etweight.setText("");
            tilamt.setVisibility(View.GONE);
            amtAdapter.notifyDataSetChanged();
            weAdapter.notifyDataSetChanged();
            etweight.requestFocus();
            if (AppConst.customKeyPad(context))
                etweight.performClick();
        } else if (view == btnamt) {
            tilamt.setVisibility(View.VISIBLE);
            selp = -1;
            selw = -1;
            etamt.setText("");
            ll_we.setVisibility(View.GONE);
            amtAdapter.notifyDataSetChanged();
            weAdapter.notifyDataSetChanged();
            etamt.requestFocus();
            if (AppConst.customKeyPad(context))
                etamt.performClick();
        } else if (view == ivclose || view == btnclose) {
            this.dismiss();
        } else if (view == etamt) {
            // Keypad dialog for the amount. Its value is copied back only when the dialog reports
            // an update, and the copy triggers the amount watcher.
            CustomDialog dialog = new CustomDialog(context, activity, context.getString(R.string.amount),
                    etamt.getText().toString(), context.getString(R.string.enter_value));
            dialog.setOnDismissListener(di -> {
                if (dialog.isUpdate) {
                    etamt.setText(dialog.etprice.getText().toString());
                    etamt.setSelection(etamt.getText().toString().length());
                    etamt.requestFocus();
                }
            });
            dialog.show();

        } else if (view == etweight) {
            CustomDialog dialog = new CustomDialog(context, activity, context.getString(R.string.txt_weight),
                    etweight.getText().toString(), context.getString(R.string.enter_value));
            dialog.setOnDismissListener(di -> {
                if (dialog.isUpdate) {
                    etweight.setText(dialog.etprice.getText().toString());
                    etweight.setSelection(etweight.getText().toString().length());
                    etweight.requestFocus();
                }
            });
            dialog.show();
        } else if (view == etchange) {

            // Open price keypad, titled with the per-unit hint; the copied value triggers the open
            // price watcher.
            CustomDialog dialog = new CustomDialog(context, activity, txtchangeprice.getHint().toString(),
                    etchange.getText().toString(), context.getString(R.string.enter_value));
            dialog.setOnDismissListener(di -> {
                if (dialog.isUpdate)
                    etchange.setText(dialog.etprice.getText().toString());
            });
            dialog.show();
        } else if (view == imgdec) {
            // The minus button never takes the quantity below 1, e.g. 3 becomes 2 and 1 stays 1.
            long qty = Long.parseLong(edtqty.getText().toString());
            if (qty != 1)
                edtqty.setText("" + (qty - 1));
        } else if (view == imginc) {
            long qty = Long.parseLong(edtqty.getText().toString());
            edtqty.setText("" + (qty + 1));
        } else if (view == btnadd) {
            // The weight grid's tag holds the last weCal(true) result; without it nothing has been
            // computed, so only a message is shown.
            if (rvwe.getTag() != null) {
                String wei = "";
                String amt = "";
                String pric = "";
                try {
                    // A failed read is only logged, and any field it did not reach stays an empty
                    // string.
                    JSONObject json = new JSONObject(rvwe.getTag().toString());
                    amt = json.get("amt").toString();
                    wei = json.get("we").toString();
                    pric = json.get("amt_wt").toString();
                } catch (JSONException e) {
                    Log.d(TAG, "error:" + e.getMessage());
                }
                if (wei == null || wei.equals("."))
                    wei = "0";
                // A positive minimum sale amount rejects lower amounts, e.g. a minimum of 20
                // blocks an amount of 15.
                if (Double.parseDouble(model.getMinimum_sale_amt()) > 0 && Double.parseDouble(amt) < Double.parseDouble(model.getMinimum_sale_amt()))
                    Toast.makeText(context, "Allow minimum price " + model.getMinimum_sale_amt(), Toast.LENGTH_SHORT).show();
                else if (wei != null && wei.trim().length() > 0) {

                    if (Double.parseDouble(wei) > 0) {
                        wei = wei.replaceAll("\n", "");
                        // Tax on the line is the amount minus the without-tax amount, e.g. 105 and
                        // 100 give 5.
                        float tax_a = Float.parseFloat(amt) - Float.parseFloat(pric);
                        String sortname = null;
                        // Short unit name: the purchase unit's when that unit was chosen, falling
                        // back to the used unit's when both units are the same; otherwise the used
                        // unit's; and unit_name when the lookup yields nothing.
                        if (unit_id != null && unit_id.equals(model.getPurchased_unit_id())) {
                            sortname = dbUnit.getSortName(model.getPurchased_unit_id(), null);
                            if (sortname == null && model.getPurchased_unit_id().equals(model.getUsed_unit_id()))
                                sortname = dbUnit.getSortName(null, model.getUsed_unit_id());
                        } else
                            sortname = dbUnit.getSortName(null, model.getUsed_unit_id());
                        if (sortname == null)
                            sortname = unit_name;
                        if (sortname != null)
                            sortname = sortname.replaceAll("\n", "");
                        DishOrderPojo order = new DishOrderPojo();
                        order.setDishid(model.getDishid());
                        order.setDishname(model.getDishname().trim());
                        order.setSecond_dish_name(model.getSecond_dish_name());
                        if ((txtchangename.getVisibility() == View.VISIBLE) && !etchangename.getText().toString().isEmpty())
                            order.setChangename(etchangename.getText().toString());
                        order.setDishimage(model.getDishimage());
                        order.setQty(edtqty.getText().toString());
                        order.setIsnew(true);
                        order.setStatus("0");
                        order.setPrefid("0");
                        order.setPrenm("");
                        order.setPreflag(model.getPreflag());
                        order.setOrderdetailid(null);
                        order.setDiscount(model.getDiscount_amount());
                        order.setDish_comment("");
                        order.setCusineid(model.getCusineid());
                        order.setCusinenm(model.getCusinenm());
                        order.setDescription(model.getDescription());
                        order.setPreflag(model.getPreflag());
                        order.setPre(model.getPre());
                        order.setInventory_item(model.getInventory_item());
                        order.setSold_by(model.getSold_by());

                        // Chosen unit from weCal, while the purchase and used units are copied
                        // unchanged from the dish.
                        order.setUnitid(unit_id);
                        order.setUnitname(unit_name);

                        order.setPurchased_unit_id(model.getPurchased_unit_id());
                        order.setPurchased_unit_name(model.getPurchased_unit_name());

                        order.setUsed_unit_id(model.getUsed_unit_id());
                        order.setUsed_unit_name(model.getUsed_unit_name());
                        order.setWeight(wei);
                        // The line price is the computed amount, while the per-dish prices come
                        // from the model, including any open price applied by the watcher.
                        order.setPrice(pf.setFormat(amt));
                        order.setPriceperdish(model.getPrice());
                        order.setPriceper_without_tax(model.getPrice_without_tax());
                        order.setPrice_without_tax(pric);

                        order.setDefault_sale_weight(model.getDefault_sale_value());
                        order.setSort_nm(sortname);
                        order.setTax_data(model.getTax_data());
                        order.setTax_amt("" + tax_a);
                        order.setTot_tax("" + tax_per_tot);
                        order.setSold_by(model.getSold_by());
                        order.setHsn_no(model.getHsn_no());
                        order.setAllow_open_price(model.getAllow_open_price());
                        // Total discount is quantity times the per-unit discount, capped at
                        // quantity times the line price; e.g. qty 2, discount 30 and price 50 give
                        // 60, while discount 80 gives 100.
                        if (model.getDiscount_amount() != null && model.getDiscount_amount().trim().length() > 0) {
                            Double totdis = Double.parseDouble(order.getQty()) * Double.parseDouble(model.getDiscount_amount());
                            Double totpri = Double.parseDouble(order.getQty()) * Double.parseDouble(order.getPrice());
                            if (totdis > totpri)
                                order.setTot_disc(pf.setFormat("" + totpri));
                            else
                                order.setTot_disc(pf.setFormat("" + totdis));
                        }
                        order.setOffer(model.getOffers());
                        order.setItem_type(model.getItem_type());
                        order.setPackage_flag(model.getPackage_flag());
                        order.setService_duration(model.getService_duration());
                        order.setBuffer_duration(model.getBuffer_duration());
                        order.setMrp(model.getMrp());
                        order.setSaving_amt(model.getSaving_amt());
                        // Creation time in milliseconds.
                        order.setTm("" + new Date().getTime());

                        // The shared order and selected-id lists are created on first use; each
                        // add appends one entry to both.
                        if (AppConst.dishorederlist == null)
                            AppConst.dishorederlist = new ArrayList<>();
                        if (AppConst.selidlist == null) {
                            AppConst.selidlist = new ArrayList<>();
                        }
                        AppConst.dishorederlist.add(order);
                        AppConst.selidlist.add(Integer.parseInt(model.getDishid()));
                        isAdd = true;
                        // In the auto-add paths the dialog stays open and posts addCartItem on the
                        // EventBus; a normal add closes the dialog.
                        if (preQty > 0 && preWe > 0)
                            EventBus.getDefault().post("addCartItem");
                        else if (preWe > 0)
                            EventBus.getDefault().post("addCartItem");
                        else
                            this.dismiss();
                    } else
                        Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
        } else if (view == tvused) {
            // Unit chips set the tag that weCal reads, restyle the chips and recompute the amount
            // for the current weight.
            tvpurchase.setTag("0");
            setunitChip();
            weCal(true);
        } else if (view == tvpurchase) {
            tvpurchase.setTag("1");
            setunitChip();
            weCal(true);
        } else if (view == tvprice) {
            // Puts the last computed amount, kept in tvamt's tag, back into the amount field.
            isweight = false;
            if (tvamt.getTag() != null && tvamt.getTag().toString().trim().length() > 0)
                etamt.setText("" + tvamt.getTag());

        } else if (view == tvweight) {
            // Restyles the unit chips and puts the last weight, kept in tvcntweight's tag, back
            // into the weight field.
            isweight = true;
            setunitChip();
            if (tvcntweight.getTag() != null && tvcntweight.getTag().toString().trim().length() > 0)
                etweight.setText("" + tvcntweight.getTag());
        } else if (view == etchangename) {
            // Text dialog for the open dish name; the name is copied back only on update.
            CustomTextDialog dialog = new CustomTextDialog(context, activity, etchangename.getText().toString(), context.getString(R.string.item_name));
            dialog.setOnDismissListener(di -> {
                if (dialog.isUpdate) {
                    etchangename.setText(dialog.ettxt.getText().toString());
                }
            });
            dialog.show();
        }

    }

    /**
     * Converts between weight and amount. With isweightselected it prices the weight in etweight
     * in the unit chosen by tvpurchase's tag, shows amount and weight, and stores we, amt and
     * amt_wt as JSON in rvwe's tag for the add button. Otherwise it turns the typed amount into a
     * weight and writes it to etweight, which reruns this method in weight mode.
     */
    private void weCal(boolean isweightselected) {
        Double amt = 0.0, amt_wt = 0.0, pri = 0.0, pri_wt = 0.0;

        // Empty or "." prices count as 0. The taxed price passes through AppConst.setdecimalfmt,
        // and the without-tax price is used as stored.
        if (model.getPrice().trim().length() > 0 && !model.getPrice().equals("."))
            pri = AppConst.setdecimalfmt(Double.parseDouble(model.getPrice()), context);

        if (model.getPrice_without_tax().trim().length() > 0 && !model.getPrice_without_tax().equals("."))
            pri_wt = Double.parseDouble(model.getPrice_without_tax());
        String wei = null;
        if (isweightselected) {
            Double qty = 0.0;
            Double price = 0.0;
            Boolean ispur = tvpurchase.getTag().toString().equals("1");
            wei = etweight.getText().toString();
            // A lone "." is treated as no weight, which leaves both amounts at 0 and the stored
            // weight null.
            if (wei.equals("."))
                wei = null;
            if (wei != null && wei.trim().length() > 0) {
                // Purchase unit: price times weight, e.g. 1.5 at 200 gives 300.
                if (ispur) {
                    amt = pri * Double.parseDouble(wei);
                    amt_wt = pri_wt * Double.parseDouble(wei);
                    unit_id = model.getPurchased_unit_id();
                    unit_name = model.getPurchased_unit_name();
                } else {
                    // Used unit: the weight is divided by the conversion factor, e.g. 250 at 200
                    // per purchase unit with factor 1000 gives 50. Without unitPojo the amounts
                    // stay 0 and the unit is left unchanged.
                    if (unitPojo != null) {
                        amt = Double.parseDouble(wei) * pri / Double.parseDouble(unitPojo.getUsed_unit());
                        amt_wt = Double.parseDouble(wei) * pri_wt / Double.parseDouble(unitPojo.getUsed_unit());
                        unit_id = model.getUsed_unit_id();
                        unit_name = model.getUsed_unit_name();
                    }
                }
            }
            amt = AppConst.setdecimalfmt(amt, context);
            amt_wt = AppConst.setdecimalfmt(amt_wt, context);
            // In amount mode the typed amount replaces the computed one. The without-tax amount is
            // replaced too only when the dish has no tax; otherwise it keeps the weight-based
            // value.
            if (selp != -1 || tilamt.getVisibility() == View.VISIBLE) {
                if (!etamt.getText().toString().isEmpty() && !etamt.getText().toString().equals(".")) {
                    amt = Double.parseDouble(etamt.getText().toString());
                    if (tax_per_tot == 0) {
                        amt_wt = amt;
                    }
                }
            }
            // Shows the without-tax amount when M.isPriceWT is set.
            if (M.isPriceWT(context))
                tvamt.setText(context.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + amt_wt);
            else
                tvamt.setText(context.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + amt);
            if (tilwe.getVisibility() == View.VISIBLE)
                tvcntweight.setText(context.getString(R.string.txt_weight) + " : " + wei + " " + unit_name);
            // The tags keep the last amount for the tvprice click and the without-tax amount on
            // the price panel.
            tvamt.setTag("" + amt);
            llp.setTag("" + amt_wt);
            try {
                JSONObject json = new JSONObject();
                json.put("we", wei);
                json.put("amt", amt);
                json.put("amt_wt", amt_wt);
                // Read back by the add button; a null weight leaves out the we key, since org.json
                // drops keys put with null.
                rvwe.setTag("" + json);
            } catch (JSONException e) {

            }
        } else {
            Double qty = 0.0;
            Double price = 0.0;
            // Amount mode starts in the purchase unit and divides the amount by the taxed price,
            // e.g. 300 at 200 gives 1.5.
            unit_name = model.getPurchased_unit_name();
            unit_id = model.getPurchased_unit_id();
            String amt_ = etamt.getText().toString();
            if (amt_.equals("."))
                amt_ = null;
            if (amt_ != null && amt_.trim().length() > 0) {
                qty = Double.parseDouble(amt_) / pri;
                // Below one purchase unit, when the units differ, the weight is given in the used
                // unit instead, e.g. 50 at 200 gives 0.25, and times factor 1000 gives 250; the
                // purchase tag is updated to match.
                if (qty < 1 && !model.getPurchased_unit_id().equals(model.getUsed_unit_id()) && unitPojo != null) {
                    qty = qty * Double.parseDouble(unitPojo.getUsed_unit());
                    unit_name = model.getUsed_unit_name();
                    unit_id = model.getUsed_unit_id();
                    tvpurchase.setTag("0");
                } else
                    tvpurchase.setTag("1");
            } else
                tvpurchase.setTag("1");

            // The weight is rounded by AppConst.setdecimalfmt1 with pattern "#.###". Writing it to
            // etweight starts the weight watcher, which recomputes the amount with the unit just
            // chosen.
            Double wt = AppConst.setdecimalfmt1(qty, "#.###");
            tvcntweight.setText(context.getString(R.string.txt_weight) + " : " + wt + " " + unit_name);
            tvcntweight.setTag("" + wt);
            etweight.setText("" + wt);
        }

    }

    /**
     * Highlights the purchase chip when tvpurchase's tag is "1", otherwise the used chip. The left
     * padding is saved first and put back on all sides because setting a background drawable can
     * replace a view's padding.
     */
    private void setunitChip() {

        int pad = tvpurchase.getPaddingLeft();
        if (tvpurchase.getTag().equals("1")) {
            tvpurchase.setTextColor(context.getResources().getColor(R.color.white));
            tvpurchase.setBackground(context.getResources().getDrawable(R.drawable.chip_selected));

            tvused.setTextColor(context.getResources().getColor(R.color.primary_text));

            tvused.setBackground(context.getResources().getDrawable(R.drawable.chip));
        } else {
            tvused.setTextColor(context.getResources().getColor(R.color.white));
            tvused.setBackground(context.getResources().getDrawable(R.drawable.chip_selected));

            tvpurchase.setTextColor(context.getResources().getColor(R.color.primary_text));
            tvpurchase.setBackground(context.getResources().getDrawable(R.drawable.chip));
        }
        tvpurchase.setPadding(pad, pad, pad, pad);
        tvused.setPadding(pad, pad, pad, pad);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adapter shared by both preset grids. The tag "weight" or "price" decides which selection
     * field, selw or selp, marks the highlighted chip and what a tap does.
     */
    public class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;
        private ArrayList<String> list;
        Context mcontext;
        String tag;


        public RowAdapter(ArrayList<String> list, Context context, String tag) {

            mcontext = context;
            this.list = list;
            this.tag = tag;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_row, parent, false);
            return new ViewHolderPosts(v);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Binds one preset label and its chip style, highlighted when its position is the selected
         * one for this grid.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
            String data = list.get(pos);
            ViewHolderPosts holder = (ViewHolderPosts) h;
            holder.tv.setText(data);
            if (tag.equals("weight") && selw == pos) {
                holder.llrow.setBackground(mcontext.getResources().getDrawable(R.drawable.chip_selected));
                holder.tv.setTextColor(mcontext.getResources().getColor(R.color.BTNTXTCLR));
            } else if (tag.equals("price") && selp == pos) {
                holder.llrow.setBackground(mcontext.getResources().getDrawable(R.drawable.chip_selected));
                holder.tv.setTextColor(mcontext.getResources().getColor(R.color.BTNTXTCLR));
            } else {
                holder.llrow.setBackground(mcontext.getResources().getDrawable(R.drawable.chip));
                holder.tv.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            }
            // Tapping the selected chip again only clears the highlight; the entered values stay.
            holder.llrow.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                if (tag.equals("weight")) {
                    if (selw != -1 && selw == position)
                        selw = -1;
                    else {
                        // Positions past the used-unit presets are purchase presets, so the unit
                        // chip is chosen by position; with one shared unit uselist is empty and
                        // every chip uses the purchase unit. The chip click runs weCal with the
                        // old weight, and setting etweight below reruns it with the new one.
                        if (uselist == null || uselist.isEmpty() || uselist.size() <= position)
                            tvpurchase.performClick();
                        else
                            tvused.performClick();

                        selw = position;
                        selp = -1;
                        tilamt.setVisibility(View.GONE);
                        etweight.setText(data);
                        etweight.setSelection(etweight.getText().toString().length());
                        double wgt = AppConst.setdecimalfmt1(Double.parseDouble(data), "#.###");
                        // unit_name here is the one set by the weCal run just triggered.
                        tvcntweight.setText(context.getString(R.string.txt_weight) + " : " + wgt + " " + unit_name);
                        tvcntweight.setTag("" + wgt);
                        ll_we.setVisibility(View.GONE);
                        tilamt.setVisibility(View.GONE);
                    }
                } else {
                    if (selp != -1 && selp == position)
                        selp = -1;
                    else {
                        // Amount chip: the value goes into etamt, whose watcher converts it to a
                        // weight. selp stays set, so weCal keeps the chip amount even though the
                        // amount field is hidden.
                        selp = position;
                        selw = -1;
                        etamt.setText(data);
                        etamt.setSelection(etamt.getText().toString().length());
                        ll_we.setVisibility(View.GONE);
                        tilamt.setVisibility(View.GONE);
                    }
                }
                // Both grids refresh, so a selection in one clears the highlight in the other.
                amtAdapter.notifyDataSetChanged();
                weAdapter.notifyDataSetChanged();

            });

        }

        /**
         * Holds the label and the clickable row of one preset chip.
         */
        public class ViewHolderPosts extends RecyclerView.ViewHolder {

            TextView tv;
            LinearLayout llrow;

            public ViewHolderPosts(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tvwe);
                llrow = itemView.findViewById(R.id.llrow);
            }
        }

    }
}
