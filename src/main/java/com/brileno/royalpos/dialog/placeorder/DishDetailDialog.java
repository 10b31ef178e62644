/*
 * Shows a full-screen dialog for one dish where the user picks modifier options, quantity, a note
 * and, if the dish allows it, an open price or name, then builds a DishOrderPojo from those
 * choices. The constructor collects preference and category ids from the dish, resets the shared
 * AppConst selection lists, loads the dish's modifier categories into AppConst.mList and posts
 * setData to draw them. Row adapters and the select or unselect callbacks share state through
 * AppConst.vidlist, AppConst.vlist and the tot_sel counts in AppConst.mList. The add button reads
 * that state back, checks minimum selections and the minimum sale amount, and then appends to
 * AppConst.dishorederlist or sets PlaceOrder.couponOfferItem.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.RowListAdapter;
import com.brileno.royalpos.database.DBModifier;
import com.brileno.royalpos.database.DBPreferences;
import com.brileno.royalpos.dialog.CustomDialog;
import com.brileno.royalpos.dialog.CustomNoteDialog;
import com.brileno.royalpos.dialog.CustomTextDialog;
import com.brileno.royalpos.dialog.QtyDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DishDetailDialog extends Dialog implements View.OnClickListener {

    String TAG = "DishDetailDialog";
    ImageView ivclose;

    PrintFormat pf;

    DishPojo model;
    Activity activity;
    Context context;
    ImageView imgddec, imgdinc;
    TextView tvdishnm, tvdishprice;
    TextInputLayout llchangeprice;
    LinearLayout lllist;
    EditText etchangeprice, etnote, edtqty;
    EditText etchangename;
    TextInputLayout txtchangename, tilnote;
    Button custadd;
    /**
     * Sum of every tax value parsed from the dish's tax_data. For example, entries "5" and "12"
     * give 17.
     */
    Float tax_per_tot = 0f;
    /**
     * Holds the tax_amount of the last tax_data entry only. An empty value makes an entered open
     * price be taken as tax-free.
     */
    String taxtype = "";
    /**
     * True when any preference has type "Single". In that case the selected variation totals
     * replace the dish's base price instead of adding to it.
     */
    boolean singleExist = false;
    /**
     * True when any preference has variation_wise_addons set to "true". setData then shows only
     * categories listed in catIds.
     */
    boolean variationWiseAddOns = false;
    /**
     * Set to true just before dismissing after a successful add, so the opener can tell an add
     * from a plain close.
     */
    public boolean isAdded = false;
    public boolean isOffer = false;
    /**
     * Category ids currently allowed on screen. Each onSelect and onUnSelect callback changes it
     * before setData redraws.
     */
    List<String> catIds = new ArrayList<>();
    /**
     * Preference ids in the same order as model.getPre(), so an index found here is also an index
     * into that list.
     */
    List<String> prefId = new ArrayList<>();
    /**
     * Category ids in the order they appear in AppConst.mList. An index found here is used
     * directly as an index into AppConst.mList in onUnSelect.
     */
    List<String> mCatIds = new ArrayList<>();

    public DishDetailDialog(Context context, Activity activity, DishPojo model) {
        super(context, R.style.MyDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dish_detail_new);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.context = context;
        this.activity = activity;
        this.model = model;
        isOffer = false;

        // Each preference adds its own category (pretype) to catIds. A variation with add-ons also
        // lists the add-on categories it unlocks in its comma-separated catIds.
        DBModifier dbModifier = new DBModifier(context);
        List<String> allPrefList = new ArrayList<>();
        for (PreModel preModel : model.getPre()) {
            prefId.add(preModel.getPreid());
            if (!catIds.contains(preModel.getPretype()))
                catIds.add(preModel.getPretype());

            if (preModel.getVariation_wise_addons() != null && preModel.getVariation_wise_addons().equals("true")) {
                variationWiseAddOns = true;
                allPrefList.addAll(new ArrayList<>(Arrays.asList(preModel.getCatIds().split(","))));
            }
            if (preModel.getType() != null && preModel.getType().equals("Single"))
                singleExist = true;

        }
        // Hides the add-on categories until their variation is chosen. For example, a pretype "3"
        // preference with catIds "5,6" leaves catIds as [3] and allPrefList as [5,6], so 5 and 6
        // appear only after onSelect adds them back.
        catIds.removeAll(allPrefList);

        // Clears the shared selection lists so that choices made for an earlier dish do not count
        // toward this one.
        if (AppConst.vidlist != null)
            AppConst.vidlist.clear();
        else
            AppConst.vidlist = new ArrayList<>();

        if (AppConst.vlist != null)
            AppConst.vlist.clear();
        else
            AppConst.vlist = new ArrayList<>();

        if (AppConst.mList != null)
            AppConst.mList.clear();
        else
            AppConst.mList = new ArrayList<>();

        AppConst.mList.clear();
        // Loads the modifier categories for this dish. Their tot_sel and min_selection values
        // drive both the on-screen limits and the validation done on add.
        List<Modifier_cat> mList = dbModifier.getModifierByDish(model.getDishid());
        AppConst.mList.addAll(mList);

        pf = new PrintFormat(context);
        ivclose = findViewById(R.id.ivclose);
        imgddec = findViewById(R.id.imgddec);
        imgdinc = findViewById(R.id.imgdinc);
        tvdishnm = findViewById(R.id.tvheading);
        tvdishprice = findViewById(R.id.tvtrailing);
        llchangeprice = findViewById(R.id.llchangeprice);
        lllist = findViewById(R.id.lllist);
        etchangeprice = findViewById(R.id.etchangeprice);
        etnote = findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(context));
        etnote.setFocusable(false);
        edtqty = findViewById(R.id.edtqty);
        edtqty.setFocusable(false);
        etchangename = findViewById(R.id.etchangename);
        etchangename.setTypeface(AppConst.font_regular(context));
        etchangename.setOnClickListener(this);
        txtchangename = findViewById(R.id.txtchangename);
        txtchangename.setTypeface(AppConst.font_regular(context));
        tilnote = findViewById(R.id.tilnote);
        tilnote.setTypeface(AppConst.font_regular(context));
        custadd = findViewById(R.id.custadd);
        TextInputLayout llchangeprice = findViewById(R.id.llchangeprice);
        // isOffer was just set to false, so at this point the price field's visibility depends
        // only on allow_open_price. A later setOffer call does not hide the field.
        if (model.getAllow_open_price().equals("true") && !isOffer) {
            llchangeprice.setVisibility(View.VISIBLE);
        } else {
            llchangeprice.setVisibility(View.GONE);
        }

        if (model.getAllow_open_dish_name() != null && model.getAllow_open_dish_name().equals("true")) {
            txtchangename.setVisibility(View.VISIBLE);
        } else {
            txtchangename.setVisibility(View.GONE);
        }
        tvdishnm.setText(model.getDishname());
        // The header shows the tax-exclusive price when M.isPriceWT is on, and the tax-inclusive
        // price otherwise.
        if (M.isPriceWT(context)) {
            tvdishprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice_without_tax()));
        } else {
            tvdishprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice()));
        }
        if (model.getTax_data() != null && model.getTax_data().size() > 0) {
            List<TaxData> tax_data = model.getTax_data();
            for (TaxData tax : tax_data) {
                tax_per_tot = tax_per_tot + Float.parseFloat(tax.getValue());
                taxtype = tax.getTax_amount();
            }
        }

        // Draws the category table on the main thread after the constructor has returned and every
        // view has been bound.
        new Handler(Looper.getMainLooper()).postDelayed(this::setData, 2);

        custadd.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        imgddec.setOnClickListener(this);
        imgdinc.setOnClickListener(this);
        etchangeprice.setOnClickListener(this);
        edtqty.setOnClickListener(this);
        etnote.setOnClickListener(this);
    }

    /**
     * Show Gridview List with Header
     */
    public void setData() {

        // Rebuilds the whole table from scratch on each call. The select and unselect callbacks
        // call this method again to show or hide categories.
        lllist.removeAllViews();
        TableLayout rootLayout = new TableLayout(context);
        rootLayout.setStretchAllColumns(true);

        TableRow tr = null;
        LinearLayout linearLayout;
        // In portrait each shown category gets its own row. Otherwise up to three categories share
        // one table row.
        boolean isPortrate = AppConst.isPortrait(context);

        // Counts only the categories actually shown, so hidden ones leave no gaps in the
        // three-per-row layout.
        int count = 0;

        DBPreferences dbPreferences = new DBPreferences(context);
        // Reads the dish's preferences for the current PlaceOrder.action. They are split by
        // category below.
        List<PreModel> preData = dbPreferences.getPref(model.getDishid(), PlaceOrder.action);

        for (int i = 0; i < AppConst.mList.size(); i++) {
            Modifier_cat mod = AppConst.mList.get(i);

            // Records every category id, shown or hidden, so that mCatIds positions line up with
            // AppConst.mList positions.
            if (!mCatIds.contains(mod.getCat_id())) {
                mCatIds.add(mod.getCat_id());
            }
            // show cat on ref id
            if (!variationWiseAddOns || catIds.contains(mod.getCat_id())) {
                linearLayout = new LinearLayout(context);

                // In landscape, count 0 starts a row, counts 1 and 2 join it with a 10-pixel left
                // padding, and count 3 starts a new row.
                if (count % 3 == 0 || isPortrate) {
                    tr = new TableRow(context);
                    tr.addView(linearLayout, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    rootLayout.addView(tr);
                } else {
                    linearLayout.setPadding(10, 0, 0, 0);
                    tr.addView(linearLayout, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }

                View layout = LayoutInflater.from(context).inflate(R.layout.pref_cat_row, null);
                TextView tvheading = layout.findViewById(R.id.tvcatnm);
                ListView lvvar = layout.findViewById(R.id.lvvar);

                String catName = mod.getCat_name();
                // A non-zero modifier_selection is shown as a maximum next to the category name.
                if (mod.getModifier_selection() != 0) {
                    catName = catName + " (" + context.getString(R.string.txt_max) + mod.getModifier_selection() + " " + context.getString(R.string.txt_allowd) + ")";
                }
                // Keeps only the preferences whose pretype matches this category. A category with
                // none still shows its heading but has no list adapter.
                List<PreModel> preList = new ArrayList<>();
                for (PreModel pre : preData) {
                    if (pre.getPretype().equals(mod.getCat_id())) {
                        preList.add(pre);
                    }
                }
                if (!preList.isEmpty()) {

                    // Passes i, the category's position in AppConst.mList, along with the tax type
                    // and total rate for the adapter's own price display.
                    RowListAdapter preAdapter = new RowListAdapter(context, preList, i, taxtype, tax_per_tot);
                    preAdapter.setListener(new ItemHelper.variationClickListener() {
                        @Override
                        public void onSelect(String catId) {

                            // catId may hold several comma-separated category ids unlocked by the
                            // chosen variation. Each missing id is added once, then the table is
                            // redrawn.
                            List<String> catIds = new ArrayList<>(Arrays.asList(catId.split(",")));
                            for (String selectedCatId : catIds) {
                                if (!DishDetailDialog.this.catIds.contains(selectedCatId)) {
                                    DishDetailDialog.this.catIds.add(selectedCatId);
                                }
                            }
                            setData();

                        }

                        @Override
                        public void onUnSelect(String prefId) {

                            // Looks up the unselected preference's position through prefId, which
                            // mirrors model.getPre(), to find which categories it had unlocked.
                            int index = DishDetailDialog.this.prefId.indexOf(prefId);
                            PreModel preModel = model.getPre().get(index);
                            String catId = preModel.getCatIds();
                            List<String> catIds = new ArrayList<>(Arrays.asList(catId.split(",")));
                            // Hides the unlocked categories and redraws the table before clearing
                            // any choices left in them.
                            DishDetailDialog.this.catIds.removeAll(catIds);
                            setData();
                            // Removes each remaining selection that belongs to a now-hidden
                            // category. vidlist and vlist are parallel, so the same index is
                            // removed from both, and the category's tot_sel is lowered by one for
                            // each removed item.
                            for (PreModel pre : model.getPre()) {
                                if (catIds.contains(pre.getPretype())) {
                                    int index1 = AppConst.vidlist.indexOf(pre.getPreid());
                                    int cat_index = mCatIds.indexOf(pre.getPretype());
                                    if (index1 > -1) {
                                        AppConst.vidlist.remove(index1);
                                        AppConst.vlist.remove(index1);
                                        Modifier_cat catMod = AppConst.mList.get(cat_index);
                                        catMod.setTot_sel(catMod.getTot_sel() - 1);
                                        AppConst.mList.set(cat_index, catMod);
                                        preAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                    });
                    lvvar.setAdapter(preAdapter);
                }

                tvheading.setText(catName);
                linearLayout.addView(layout);
                count++;
            }

        }
        lllist.addView(rootLayout);
        custadd.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        if (v == ivclose) {
            dismiss();
        } else if (v == custadd) {

            // Collects the names of every AppConst.mList category whose tot_sel is below its
            // min_selection. For example, Size (min 1, 0 chosen) and Sauce (min 2, 1 chosen) give
            // "Size, Sauce", and no item is built.
            String catSelection = "";
            for (Modifier_cat cList : AppConst.mList) {

                if (cList.getTot_sel() < cList.getMin_selection()) {
                    if (catSelection.isEmpty()) {
                        catSelection = cList.getCat_name();
                    } else {
                        catSelection = catSelection + ", " + cList.getCat_name();
                    }
                }
            }
            if (catSelection.isEmpty()) {

                DishOrderPojo dpojo = new DishOrderPojo();

                String totPreName = "";
                String totPrefId = "";
                long qty = Long.parseLong(edtqty.getText().toString());
                double price = Double.parseDouble(model.getPrice());
                double priceWT = Double.parseDouble(model.getPrice_without_tax());

                // Starts from the dish's own tax amount. The variation and open-price branches
                // below may replace this value.
                Double totTax = Double.parseDouble(model.getTax_amt());

                if (AppConst.vlist != null && AppConst.vlist.size() > 0) {
                    // Works on a copy, so replacing entries with quantity-scaled ones below leaves
                    // the shared AppConst.vlist unchanged.
                    List<VarPojo> varPojoList = new ArrayList<>(AppConst.vlist);

                    double tot_var_price = 0;
                    double tot_var_priceWT = 0;

                    for (int i = 0; i < varPojoList.size(); i++) {
                        VarPojo varPojo = varPojoList.get(i);
                        // For example, a variation with quantity 2, amount 30 and amount_wt 25
                        // adds 60 and 50 to the per-dish totals. With a dish qty of 3 it is listed
                        // as "6 X name".
                        int q = Integer.parseInt(varPojo.getQuantity());
                        Double varPrice = q * Double.parseDouble(varPojo.getAmount());
                        Double varPriceWT = q * Double.parseDouble(varPojo.getAmount_wt());
                        tot_var_price = tot_var_price + varPrice;
                        tot_var_priceWT = tot_var_priceWT + varPriceWT;

                        long tot_qty = qty * q;

                        if (totPrefId.trim().length() == 0) {
                            totPrefId = varPojo.getId();
                            totPreName = tot_qty + " X " + varPojo.getName();
                        } else {
                            totPrefId = totPrefId + "," + varPojo.getId();
                            totPreName = totPreName + "," + tot_qty + " X " + varPojo.getName();
                        }

                        // A new VarPojo carries the quantity multiplied by the dish qty, so the
                        // stored list reflects the whole order line.
                        VarPojo varPojoA = new VarPojo();
                        varPojoA.setAmount_wt(varPojo.getAmount_wt());
                        varPojoA.setAmount(varPojo.getAmount());
                        varPojoA.setQuantity(tot_qty + "");
                        varPojoA.setId(varPojo.getId());
                        varPojoA.setName(varPojo.getName());
                        varPojoList.set(i, varPojoA);
                    }
                    // Prices stay per single dish here. With base 100/90/tax 10 and variations
                    // totalling 60/50, a non-Single dish gives 160/140/tax 20. A Single one gives
                    // 60/50/tax 10.
                    if (singleExist) {
                        totTax = tot_var_price - tot_var_priceWT;
                        price = tot_var_price;
                        priceWT = tot_var_priceWT;
                    } else {
                        totTax = totTax + (tot_var_price - tot_var_priceWT);
                        price = price + tot_var_price;
                        priceWT = priceWT + tot_var_priceWT;
                    }

                    dpojo.setVarPojoList(varPojoList);

                } else {
                    dpojo.setVarPojoList(new ArrayList<>());
                }

                // An open price overrides everything computed so far, including the variation
                // totals, but only outside offer mode.
                if (!isOffer) {
                    if (etchangeprice.getText().toString().trim().length() > 0) {
                        // A lone "." entered as the price is treated as zero for the price, the
                        // tax-exclusive price and the tax.
                        if (etchangeprice.getText().toString().equalsIgnoreCase(".")) {
                            price = 0.0;
                            priceWT = 0.0;
                            totTax = 0.0;
                        } else {

                            Double changedPrice = Double.parseDouble(etchangeprice.getText().toString());

                            // With a tax type, priceCal splits the entered price into the
                            // inclusive price, the exclusive price and the tax using tax_per_tot.
                            // If a key is missing, the values computed earlier are kept.
                            if (taxtype != null && taxtype.trim().length() > 0) {
                                JSONObject jcal = pf.priceCal(taxtype, tax_per_tot, changedPrice);
                                try {
                                    price = jcal.getDouble("cal_price");
                                    priceWT = jcal.getDouble("cal_price_without_tax");
                                    totTax = jcal.getDouble("cal_tax");
                                } catch (JSONException ign) {
                                }
                            } else {
                                price = changedPrice;
                                priceWT = changedPrice;
                                totTax = 0.0;
                            }

                        }

                    }
                }

                dpojo.setDishid(model.getDishid());

                dpojo.setDishname(model.getDishname());
                dpojo.setSecond_dish_name(model.getSecond_dish_name());
                // The custom name is used only when the name field is visible and the user typed
                // something.
                if (txtchangename.getVisibility() == View.VISIBLE && !etchangename.getText().toString().isEmpty())
                    dpojo.setChangename(etchangename.getText().toString());
                dpojo.setDishimage(model.getDishimage());
                dpojo.setQty(qty + "");
                dpojo.setIsnew(true);
                dpojo.setStatus("0");
                dpojo.setPrefid(totPrefId);

                // Only the tax-inclusive price goes through setFormat. The tax-exclusive price is
                // stored as the raw double string.
                dpojo.setPrice(pf.setFormat(price + ""));
                dpojo.setPrice_without_tax(priceWT + "");
                // The per-dish price takes the computed value for Single dishes or an open price.
                // Otherwise it is the dish's base price, without any variation amounts.
                if (singleExist) {
                    dpojo.setPriceperdish(price + "");
                    dpojo.setPriceper_without_tax(priceWT + "");
                } else if (!etchangeprice.getText().toString().isEmpty()) {
                    dpojo.setPriceperdish(price + "");
                    dpojo.setPriceper_without_tax(priceWT + "");
                } else {
                    dpojo.setPriceperdish(model.getPrice());
                    dpojo.setPriceper_without_tax(model.getPrice_without_tax());
                }
                dpojo.setPrenm(totPreName);
                dpojo.setOrderdetailid(null);
                dpojo.setDiscount(model.getDiscount_amount());
                dpojo.setCusineid(model.getCusineid());
                dpojo.setCusinenm(model.getCusinenm());
                dpojo.setDescription(model.getDescription());
                dpojo.setPreflag(model.getPreflag());
                dpojo.setPre(model.getPre());
                dpojo.setInventory_item(model.getInventory_item());
                dpojo.setDish_comment(etnote.getText().toString());
                dpojo.setSold_by(model.getSold_by());
                dpojo.setUnitid("");
                dpojo.setUnitname("");

                dpojo.setPurchased_unit_id(model.getPurchased_unit_id());
                dpojo.setPurchased_unit_name(model.getPurchased_unit_name());
                dpojo.setUsed_unit_id(model.getUsed_unit_id());
                dpojo.setUsed_unit_name(model.getUsed_unit_name());
                dpojo.setDefault_sale_weight(model.getDefault_sale_value());

                dpojo.setTax_data(model.getTax_data());
                dpojo.setTax_amt(totTax + "");
                dpojo.setTot_tax(tax_per_tot + "");

                dpojo.setHsn_no(model.getHsn_no());
                dpojo.setAllow_open_price(model.getAllow_open_price());

                // The discount is per unit times qty, capped at qty times the stored price. For
                // example, qty 2, discount 30 and price 20 give 60 against 40, so 40 is stored.
                if (model.getDiscount_amount() != null && model.getDiscount_amount().trim().length() > 0) {
                    Double dis_amt = qty * Double.parseDouble(model.getDiscount_amount());
                    Double tot_price = qty * Double.parseDouble(dpojo.getPrice());
                    if (dis_amt > tot_price) {
                        dpojo.setTot_disc(pf.setFormat(tot_price + ""));
                    } else {
                        dpojo.setTot_disc(pf.setFormat(dis_amt + ""));
                    }

                }
                dpojo.setOffer(model.getOffers());
                dpojo.setItem_type(model.getItem_type());
                dpojo.setPackage_flag(model.getPackage_flag());
                dpojo.setService_duration(model.getService_duration());
                dpojo.setBuffer_duration(model.getBuffer_duration());
                dpojo.setMrp(model.getMrp());
                dpojo.setSaving_amt(model.getSaving_amt());
                dpojo.setTm(new Date().getTime()+"");

                // The item's price must be strictly greater than minimum_sale_amt. A price equal
                // to the minimum shows the toast and keeps the dialog open.
                double itm_tot = Double.parseDouble(dpojo.getPrice());
                double min_price = Double.parseDouble(model.getMinimum_sale_amt());

                if (itm_tot > min_price) {
                    if (!isOffer) {
                        // Adds the line to the shared order list and records the dish id as an int
                        // in selidlist.
                        AppConst.dishorederlist.add(dpojo);
                        AppConst.selidlist.add(Integer.parseInt(model.getDishid()));
                    } else {
                        // In offer mode the item goes to PlaceOrder.couponOfferItem instead of the
                        // order list.
                        PlaceOrder.couponOfferItem = dpojo;
                    }
                    isAdded = true;
                    dismiss();
                } else {
                    Toast.makeText(context, "Allow minimum price " + model.getMinimum_sale_amt(), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "Please select from " + catSelection, Toast.LENGTH_SHORT).show();
            }
        } else if (v == imgddec) {

            // The quantity never goes below 1, so pressing minus at 1 does nothing.
            long qty = Long.parseLong(edtqty.getText().toString());
            if (qty <= 1)
                return;
            qty -= 1;
            edtqty.setText(qty + "");
            // Moves the cursor to the end after setting the quantity text.
            edtqty.setSelection(edtqty.getText().length());
        } else if (v == imgdinc) {

            long qty = Long.parseLong(edtqty.getText().toString());
            qty += 1;
            edtqty.setText(qty + "");
            edtqty.setSelection(edtqty.getText().length());
        } else if (v == etchangeprice) {

            // The entered price is copied back only when the dialog reports isUpdate, so
            // cancelling keeps the old value.
            CustomDialog customDialog = new CustomDialog(context, activity
                    , context.getString(R.string.change_price_per_qty)
                    , etchangeprice.getText().toString(), context.getString(R.string.enter_value));
            customDialog.setOnDismissListener(dialog -> {
                if (customDialog.isUpdate) {
                    etchangeprice.setText(customDialog.etprice.getText().toString());
                }
            });
            customDialog.show();
        } else if (v == edtqty) {
            // A throwaway pojo gives QtyDialog the dish name and prices to display. It is not
            // added to the order.
            DishOrderPojo dpojo = new DishOrderPojo();
            dpojo.setDishname(model.getDishname());
            dpojo.setSecond_dish_name(model.getSecond_dish_name());
            dpojo.setPrice(model.getPrice());
            dpojo.setPrice_without_tax(model.getPrice_without_tax());

            QtyDialog customDialog = new QtyDialog(context, dpojo, edtqty.getText().toString());
            // Any non-empty quantity is copied back when the dialog closes, whether or not it was
            // confirmed.
            customDialog.setOnDismissListener(dialog -> {
                if (!customDialog.etqty.getText().toString().isEmpty()) {
                    edtqty.setText(customDialog.etqty.getText().toString());
                }
            });
            customDialog.show();
        } else if (v == etnote) {

            // The note is copied back only when the note dialog reports isUpdate.
            CustomNoteDialog customDialog = new CustomNoteDialog(context, activity, etnote.getText().toString());
            customDialog.setOnDismissListener(dialog -> {
                if (customDialog.isUpdate) {
                    etnote.setText(customDialog.etnote.getText().toString());
                }
            });
            customDialog.show();
        } else if (v == etchangename) {

            CustomTextDialog customTextDialog = new CustomTextDialog(context
                    , activity
                    , etchangename.getText().toString()
                    , context.getString(R.string.item_name));
            // The custom name is copied back only when the text dialog reports isUpdate.
            customTextDialog.setOnDismissListener(dialog -> {
                if (customTextDialog.isUpdate) {
                    etchangename.setText(customTextDialog.ettxt.getText().toString());
                }
            });
            customTextDialog.show();
        }
    }

    /**
     * Changes only what onClick does on add: skipping the open price and sending the item to
     * PlaceOrder.couponOfferItem. The price field's visibility was already set in the constructor.
     */
    public void setOffer(boolean offer) {
        isOffer = offer;
    }
}
