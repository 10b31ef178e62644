/*
 * Lets the user enter a weight for a dish, prices it, and adds it to the shared cart. The user
 * chooses between the purchase and used units through two chip-styled views, the choice being kept
 * as "1" or "0" in tvpurchase's tag; each weight edit runs weCal, which shows the amount beside
 * the item name and stores weight, amount and amount without tax as JSON in btnadd's tag. Add
 * reads that JSON back, checks the minimum sale amount and a positive weight, builds a
 * DishOrderPojo, appends it to the AppConst lists, sets isAdd, posts "addCartItem" on EventBus and
 * dismisses. Open-price dishes get a price field that rewrites the model's prices, and a previous
 * weight can prefill the fields and build quick-pick weight chips.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightRoundDialog extends Dialog implements android.view.View.OnClickListener {
    String TAG = "WeightRoundDialog";
    Context context;
    TextView tvtitle, tvpurchase, txtchangeprice, tvitemname, tvused;
    LinearLayout llw, llchangeprice;
    Button btnadd, btnclose;
    ChipCloud cc;
    EditText edtqty, etweight, etchange;
    ImageView ivclose, imginc, imgdec;
    /**
     * Set by weCal from the chosen unit whenever a weight is present, then copied into the order
     * line on add.
     */
    String unit_name, unit_id;
    NestedScrollView nsvwe;

    PrintFormat pf;
    String taxtype = "";
    /**
     * Sum of the values of all the dish's tax entries, built once in setLayout and passed to
     * priceCal and into the order line; taxtype keeps the tax_amount of the last entry only.
     */
    double tax_per_tot = 0;
    DishPojo model;
    final DBUnit dbUnit;
    UnitPojo unitPojo;

    /**
     * Previous weight; setData may divide it by the unit factor when it switches to the purchase
     * unit, and the weight chips are built from that value.
     */
    double preWe = 0;
    public boolean isAdd = false;
    /**
     * -1 when no previous quantity is given, so setData treats the call as weight-only.
     */
    int preQty = 0;

    /**
     * preWe must be a numeric string, since Double.parseDouble throws on null or non-numeric text;
     * model, dbUnit and both previous values are set before setLayout because it reads all of
     * them.
     */
    public WeightRoundDialog(Context c, DishPojo model, String preWe, String preQty) {
        super(c, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_weight_scale);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        context = c;
        this.model = model;
        dbUnit = new DBUnit(context);

        this.preWe = Double.parseDouble(preWe);
        if (preQty == null) {
            this.preQty = -1;
        } else {
            this.preQty = Integer.parseInt(preQty);
        }
        setLayout();
    }


    @Override
    public void onClick(View v) {
        if (v == ivclose || v == btnclose) {
            dismiss();
        } else if (v == btnadd) {


            // An empty weight field only shows the fill-data message.
            if (!etweight.getText().toString().trim().isEmpty()) {
                // Holds the JSON weCal last stored, so the values used are those of the latest
                // weight edit, not a fresh calculation.
                String jdata = btnadd.getTag().toString();
                JSONObject obj = null;
                String weight = null;
                String amt = "0";
                String amt_wt = "0";
                // If parsing fails, weight stays null and both amounts stay "0", which the checks
                // below then reject.
                try {
                    obj = new JSONObject(jdata);
                    weight = obj.getString("we");
                    amt = obj.getString("amt");
                    amt_wt = obj.getString("amt_wt");
                } catch (JSONException e) {
                }

                if (weight == null || weight.equals("."))
                    weight = "0";

                // The minimum is checked first against the amount with tax; for a minimum of 50
                // and an amount of 30, only the toast shows and nothing is added.
                if (Double.parseDouble(model.getMinimum_sale_amt()) > 0 && Double.parseDouble(amt) < Double.parseDouble(model.getMinimum_sale_amt())) {
                    Toast.makeText(context, "Allow minimum price " + model.getMinimum_sale_amt(), Toast.LENGTH_SHORT).show();

                } else if (weight == null || weight.trim().length() <= 0 || Double.parseDouble(weight) <= 0) {
                    Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();

                } else {
                    weight = weight.replaceAll("\n", "");


                    // Tax for the line is the difference of the two stored amounts, e.g. 105.0 -
                    // 100.0 = 5.0.
                    float tot_tax_str = Float.parseFloat(amt) - Float.parseFloat(amt_wt);

                    String uname = null;
                    // For the purchase unit, the short name comes from the purchase id, falling
                    // back to the used id only when both ids match; for the used unit it comes
                    // from the used id; with no short name found, the unit name chosen in weCal is
                    // used.
                    if (unit_id.equals(model.getPurchased_unit_id())) {
                        uname = dbUnit.getSortName(model.getPurchased_unit_id(), null);
                        if (uname == null && model.getPurchased_unit_id().equals(model.getUsed_unit_id()))
                            uname = dbUnit.getSortName(null, model.getUsed_unit_id());
                    } else {
                        uname = dbUnit.getSortName(null, model.getUsed_unit_id());
                    }
                    if (uname == null) {
                        uname = unit_name;
                    }
                    uname = uname.replaceAll("\n", "");


                    DishOrderPojo pm = new DishOrderPojo();

                    pm.setDishid(model.getDishid());
                    pm.setDishname(model.getDishname().trim());
                    pm.setSecond_dish_name(model.getSecond_dish_name());

                    pm.setDishimage(model.getDishimage());
                    // edtqty is not focusable and the +/- controls are disabled, so this quantity
                    // is what setData or the layout put there.
                    pm.setQty(edtqty.getText().toString());
                    pm.setIsnew(true);
                    pm.setStatus("0");
                    pm.setPrefid("0");
                    pm.setPrenm("");
                    pm.setOrderdetailid(null);
                    pm.setDiscount(model.getDiscount_amount());
                    pm.setDish_comment("");
                    pm.setCusineid(model.getCusineid());
                    pm.setCusinenm(model.getCusinenm());
                    pm.setDescription(model.getDescription());
                    pm.setPreflag(model.getPreflag());
                    pm.setPre(model.getPre());

                    pm.setInventory_item(model.getInventory_item());
                    pm.setSold_by(model.getSold_by());
                    pm.setUnitid(unit_id);
                    pm.setUnitname(unit_name);
                    pm.setPurchased_unit_id(model.getPurchased_unit_id());
                    pm.setPurchased_unit_name(model.getPurchased_unit_name());
                    pm.setUsed_unit_id(model.getUsed_unit_id());
                    pm.setUsed_unit_name(model.getUsed_unit_name());
                    pm.setWeight(weight);


                    // Price here is the total for the entered weight, while priceperdish keeps the
                    // dish's price per unit.
                    pm.setPrice(pf.setFormat(amt));
                    pm.setPriceperdish(model.getPrice());
                    pm.setPriceper_without_tax(model.getPrice_without_tax());
                    pm.setPrice_without_tax(amt_wt);

                    pm.setDefault_sale_weight(model.getDefault_sale_value());
                    pm.setSort_nm(uname);
                    pm.setTax_data(model.getTax_data());
                    pm.setTax_amt("" + tot_tax_str);
                    pm.setTot_tax(tax_per_tot + "");
                    pm.setSold_by(model.getSold_by());
                    pm.setHsn_no(model.getHsn_no());
                    pm.setAllow_open_price(model.getAllow_open_price());

                    // Discount is quantity × discount amount, capped at quantity × price; with
                    // quantity 1, discount 80 and price 60 the total discount is 60.
                    if (model.getDiscount_amount() != null && model.getDiscount_amount().trim().length() > 0) {
                        Double disc_amt = Double.parseDouble(pm.getQty()) * Double.parseDouble(model.getDiscount_amount());
                        Double tot_price = Double.parseDouble(pm.getQty()) * Double.parseDouble(pm.getPrice());

                        // discount never exceeds the total price
                        if (disc_amt > tot_price) {
                            pm.setTot_disc(pf.setFormat(tot_price + ""));
                        } else
                            pm.setTot_disc(pf.setFormat(disc_amt + ""));
                    }
                    pm.setOffer(model.getOffers());

                    pm.setItem_type(model.getItem_type());
                    pm.setPackage_flag(model.getPackage_flag());
                    pm.setService_duration(model.getService_duration());
                    pm.setBuffer_duration(model.getBuffer_duration());
                    pm.setMrp(model.getMrp());
                    pm.setSaving_amt(model.getSaving_amt());
                    // Current time in milliseconds, as a string.
                    pm.setTm(new Date().getTime() + "");

                    // The dish id is added alongside the order line and must be numeric for
                    // Integer.parseInt; isAdd is set before the event and dismissal, so a caller
                    // checking it after dismissal knows the item went in.
                    AppConst.dishorederlist.add(pm);
                    AppConst.selidlist.add(Integer.parseInt(model.getDishid()));
                    isAdd = true;
                    EventBus.getDefault().post("addCartItem");

                    dismiss();
                }

            } else {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            }
        } else if (v == tvpurchase) {
            // Only the tag and the chip colours change here; the price is recalculated on the next
            // weight edit, not on this click.
            tvpurchase.setTag("1");
            setunitChip();
        } else if (v == tvused) {
            tvpurchase.setTag("0");
            setunitChip();
        }
    }

    /**
     * Finds and styles the views, sums the taxes, selects the initial unit, attaches the watchers
     * and ends with setData, so pf and unitPojo exist before any price is calculated.
     */
    private void setLayout() {
        pf = new PrintFormat(context);
        tvtitle = findViewById(R.id.tvheading);

        tvpurchase = findViewById(R.id.tvpurchase);
        tvpurchase.setOnClickListener(this);

        tvused = findViewById(R.id.tvused);
        tvused.setOnClickListener(this);

        llw = findViewById(R.id.llweight);
        llw.setTag("");

        btnadd = findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_regular(context));
        btnadd.setOnClickListener(this);

        btnclose = findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_regular(context));
        btnclose.setOnClickListener(this);

        imginc = findViewById(R.id.imgdinc);
        // Both controls are disabled, so the quantity cannot be stepped in this dialog.
        imginc.setEnabled(false);
        imgdec = findViewById(R.id.imgddec);
        imgdec.setEnabled(false);
        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        edtqty = findViewById(R.id.edtqty);
        edtqty.setTypeface(AppConst.font_regular(context));


        edtqty.setFocusable(false);

        etweight = findViewById(R.id.etweight);
        etweight.setTypeface(AppConst.font_regular(context));
        nsvwe = findViewById(R.id.nsvwe);
        llchangeprice = findViewById(R.id.llchangeprice);
        etchange = findViewById(R.id.etchangeprice);
        etchange.setTypeface(AppConst.font_regular(context));
        txtchangeprice = findViewById(R.id.txtchangeprice);
        tvitemname = findViewById(R.id.tvitemname);
        tvitemname.setTypeface(AppConst.font_medium(context));

        cc = findViewById(R.id.cc);


        // Its getUsed_unit value is the factor weCal and setData use to convert between the used
        // and purchase units.
        unitPojo = dbUnit.getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), context);

        if (model.getTax_data() != null && model.getTax_data().size() > 0) {
            for (TaxData taxData : model.getTax_data()) {
                tax_per_tot = tax_per_tot + Float.parseFloat(taxData.getValue());

                taxtype = taxData.getTax_amount();

            }

        }

        tvitemname.setText(model.getDishname());
        tvtitle.setText(model.getDishname());
        tvpurchase.setText(model.getPurchased_unit_name());
        tvused.setText(model.getUsed_unit_name());

        // When both units are the same, only the purchase chip is shown and it is preselected;
        // otherwise the used unit is selected first.
        if (model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
            tvused.setVisibility(View.GONE);
            tvpurchase.setTag("1");
            setunitChip();
        } else {
            tvused.setVisibility(View.VISIBLE);
            tvpurchase.setTag("0");
        }
        // The watcher is attached before setData writes the previous weight, so that write is
        // priced straight away.
        etweight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                weCal(true);

            }
        });

        setunitChip();

        // The price field is shown only when the open-price flag is the text "true"; its label is
        // per purchase unit.
        if (model.getAllow_open_price().equals("true")) {
            llchangeprice.setVisibility(View.VISIBLE);
            txtchangeprice.setText(context.getString(R.string.change_price_per_qty) + "/" + model.getPurchased_unit_name());
            if (M.isPriceWT(context))
                etchange.setText(model.getPrice_without_tax());
            else
                etchange.setText(model.getPrice());

            // Stored dish data, used as the baseline every price edit resets to.
            final DishPojo dPojo = new DBDishes(context).getDishData(model.getDishid(), context, PlaceOrder.action);

            // This watcher is attached after the field is filled, so that first fill does not
            // rewrite the model's prices.
            etchange.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit restores the stored prices first, so an empty entry, a lone ".",
                    // or one that priceCal cannot handle leaves the dish at its stored prices. A
                    // valid entry replaces price, price without tax and tax with priceCal's
                    // results. weCal is not called here, so the shown amount changes only on the
                    // next weight edit.
                    String enteredPrice = etchange.getText().toString();


                    // reset to the stored dish prices before applying the entered price
                    model.setPrice(dPojo.getPrice());
                    model.setPrice_without_tax(dPojo.getPrice_without_tax());
                    model.setTax_amt(dPojo.getTax_amt());

                    if (enteredPrice != null && !enteredPrice.isEmpty() && !enteredPrice.equals(".")) {
                        try {
                            double pmnt = Double.parseDouble(enteredPrice);
                            JSONObject price = pf.priceCal(taxtype, tax_per_tot, pmnt);

                            model.setPrice(price.getDouble("cal_price") + "");
                            model.setPrice_without_tax(price.getDouble("cal_price_without_tax") + "");
                            model.setTax_amt(price.getDouble("cal_tax") + "");
                        } catch (Exception ignored) {

                        }
                    }
                }
            });

        } else {
            llchangeprice.setVisibility(View.GONE);
        }
        setData();
    }

    /**
     * Restores a previous entry: the unit chip is clicked before the weight is written, so the
     * weight watcher prices it with the right unit.
     */
    private void setData() {

        if (preQty > 0 && preWe > 0) {
            // With GRAM as the purchase unit, the purchase chip is chosen. With GRAM as the used
            // unit, weights of 1000 or more are converted, e.g. 1500 with factor 1000 becomes 1.5
            // in the purchase unit; smaller weights keep the used unit. With neither unit named
            // GRAM, the unit set in setLayout stays.
            if (model.getPurchased_unit_name().equals("GRAM")) {
                tvpurchase.performClick();
            } else if (model.getUsed_unit_name().equals("GRAM")) {
                if (preWe >= 1000) {
                    preWe = preWe / Double.parseDouble(unitPojo.getUsed_unit());
                    tvpurchase.performClick();
                } else {
                    tvused.performClick();
                }
            }
            etweight.setText(preWe + "");
            if (preQty > 0)
                edtqty.setText(preQty + "");

        } else if (preWe > 0) {
            etweight.setText(preWe + "");
            edtqty.setText("1");
        }
        // Quick-pick chips are built only with a positive previous weight and a nonzero stored
        // rounding factor.
        String we_Round_Fac = M.retriveVal(M.weRound, context);

        if (preWe > 0 && we_Round_Fac != null && !we_Round_Fac.isEmpty() && Double.parseDouble(we_Round_Fac) != 0) {
            double rounding_fac = Double.parseDouble(we_Round_Fac);
            final ArrayList<Double> clist = new ArrayList<>();
            clist.add(250d);
            clist.add(500d);
            clist.add(750d);
            clist.add(1000d);

            // round the previous weight down to the rounding factor
            double pre_round = preWe;
            // The previous weight is rounded down to a multiple of the factor, always landing
            // below it: with factor 100, 620 gives 600 and 600 gives 500.
            double mod = pre_round % rounding_fac;
            if (mod > 0) {
                pre_round = pre_round - mod;

            } else if (mod == 0) {
                pre_round = pre_round - rounding_fac;
            }
            // Duplicates are skipped, so a value already among 250, 500, 750 or 1000 gets no
            // second chip.
            if (!clist.contains(pre_round))
                clist.add(pre_round);

            if (!clist.contains(preWe))

                clist.add(preWe);

            // Sorting before building labels keeps each chip's index equal to its position in
            // clist, which chipSelected relies on.
            Collections.sort(clist);


            String[] tags = new String[clist.size()];
            for (int i = 0; i < clist.size(); i++) {
                tags[i] = pf.setFormat("" + clist.get(i));


            }

            new ChipCloud.Configure()
                    .chipCloud(cc)
                    .selectedFontColor(context.getResources().getColor(R.color.white))
                    .deselectedFontColor(context.getResources().getColor(R.color.medium_grey))
                    .selectTransitionMS(500)
                    .deselectTransitionMS(250)
                    .mode(ChipCloud.Mode.SINGLE)
                    .labels(tags)
                    .typeface(AppConst.font_medium(context))
                    .allCaps(true)
                    .gravity(FlowLayout.Gravity.LEFT)
                    .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                    .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                    .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                    .chipListener(new ChipListener() {
                        @Override
                        public void chipSelected(int index) {

                            // Writing the chip's weight triggers the weight watcher, which
                            // reprices the line.
                            etweight.setText(pf.setFormat(clist.get(index) + ""));


                        }

                        @Override
                        public void chipDeselected(int i) {
                            // Deselecting the chip puts the previous weight back.
                            etweight.setText("" + preWe);

                        }
                    })
                    .build();
            cc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works only when onkey is true; every call in this class passes true.
     */
    private void weCal(boolean onkey) {

        Double price_with_tax;
        // An empty or "." price counts as 0; the price with tax is rounded by setdecimalfmt, while
        // the price without tax is used as stored.
        if (model.getPrice().trim().length() <= 0 || model.getPrice().equals("."))
            price_with_tax = 0.0;
        else
            price_with_tax = AppConst.setdecimalfmt(Double.parseDouble(model.getPrice()), context);

        Double price_without_tax;
        if (model.getPrice_without_tax().trim().length() <= 0 || model.getPrice_without_tax().equals("."))
            price_without_tax = 0.0;
        else
            price_without_tax = Double.parseDouble(model.getPrice_without_tax());

        if (onkey) {
            Double cal_price = 0.0, cal_price_wt = 0.0;
            // "1" in tvpurchase's tag means the purchase unit is selected.
            Boolean Logic1 = tvpurchase.getTag().toString().equals("1") ? true : false;

            String weight = etweight.getText().toString();
            if (weight.equals("."))
                weight = null;

            if (weight != null && !weight.isEmpty()) {

                if (Logic1) {

                    // For the purchase unit the amount is price × weight, and the unit fields take
                    // the purchase unit.
                    cal_price = price_with_tax * Double.parseDouble(weight);
                    cal_price_wt = price_without_tax * Double.parseDouble(weight);

                    unit_id = model.getPurchased_unit_id();
                    unit_name = model.getPurchased_unit_name();
                } else {

                    if (unitPojo != null) {
                        // For the used unit the weight is divided by the factor: price 200 per
                        // purchase unit, factor 1000 and weight 500 give 100. With no unit info,
                        // both amounts stay 0 and the unit fields keep their previous values.
                        cal_price = (Double.parseDouble(weight) * price_with_tax) / Double.parseDouble(unitPojo.getUsed_unit());
                        cal_price_wt = (Double.parseDouble(weight) * price_without_tax) / Double.parseDouble(unitPojo.getUsed_unit());

                        unit_id = model.getUsed_unit_id();
                        unit_name = model.getUsed_unit_name();
                    }
                }
            }

            Double calprice = AppConst.setdecimalfmt(cal_price, context);
            Double calpricewt = AppConst.setdecimalfmt(cal_price_wt, context);

            Double weight_amt = 0.0;
            if (weight != null && !weight.isEmpty()) {
                weight_amt = Double.parseDouble(weight);
            }
            String amt_msg = "";
            // The amount shown follows the price-without-tax setting, but both amounts are stored
            // for add.
            if (M.isPriceWT(context)) {
                amt_msg = context.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + calpricewt;
            } else {

                amt_msg = context.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + calprice;
            }


            tvitemname.setText(model.getDishname() + " (" + amt_msg + ")");
            try {
                JSONObject json = new JSONObject();
                json.put("we", weight);
                json.put("amt", calprice);
                json.put("amt_wt", calpricewt);
                // onClick reads this JSON back when Add is pressed.
                btnadd.setTag("" + json);
            } catch (JSONException ex) {
            }
        }
    }


    /**
     * Styles the selected unit chip as selected and the other as plain, based on tvpurchase's tag.
     */
    private void setunitChip() {
        // Padding is read first and set again after the backgrounds change, because setBackground
        // can replace a view's padding with the drawable's.
        int padding = tvpurchase.getPaddingLeft();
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
        tvpurchase.setPadding(padding, padding, padding, padding);
        tvused.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
