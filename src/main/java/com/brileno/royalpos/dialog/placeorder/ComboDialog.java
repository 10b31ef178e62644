/*
 * Full-screen dialog for adding a combo or package dish to the current order with a quantity, a
 * note, an optional open price and an optional changed item name. The constructor fills the
 * heading and price, restores the quantity if the dish is already in AppConst.selidlist, sums the
 * dish's tax percentages and lists the combo or package components under the dish name. The add
 * button builds a DishOrderPojo, recomputing price and tax when an open price was typed and
 * capping the discount at the line price. It then appends the pojo to AppConst.dishorederlist and
 * the dish id to AppConst.selidlist, the two lists being read by matching index, and sets isAdded
 * for the caller.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.CustomTextDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComboDialog extends Dialog implements
        View.OnClickListener {

    ImageView ivclose, imgdinc, imgddec;
    TextView txtdname, txtprice;
    DishPojo model;
    EditText edtqty, etnote, etchange,etchangename;
    Button btnadd;
    LinearLayout llmodifier;
    Activity activity;
    Context context;
    /**
     * Sum of all tax_data percentages; used with taxtype when an open price has to be split into
     * price and tax.
     */
    Float tax_per_tot = 0.0f;
    /**
     * Holds the tax_amount of the last tax_data entry, or stays empty when the dish has no taxes,
     * which makes an open price carry zero tax.
     */
    String taxtype = "";
    ScrollView sv;
    TextInputLayout txtchangename,tilnote,llchangeprice;

    String TAG = "ComboDialog";
    PrintFormat pf;
    boolean ismob = true;

    /**
     * Becomes true only after a pojo passes the minimum-price check and is appended; closing by
     * any other route leaves it false.
     */
    public boolean isAdded = false;
    public ComboDialog(Context context, Activity activity, DishPojo model) {
        super(context, R.style.MyDialogTheme);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_dish_detail);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        this.context = context;
        this.activity = activity;
        this.model = model;
        pf = new PrintFormat(context);
        ismob = AppConst.isPortrait(context);
        ivclose = findViewById(R.id.ivclose);
        txtdname = findViewById(R.id.tvheading);
        edtqty = findViewById(R.id.edtqty);
        imgdinc = findViewById(R.id.imgdinc);
        imgddec = findViewById(R.id.imgddec);
        etnote = findViewById(R.id.etnote);
        etchange = findViewById(R.id.etchangeprice);
        etchangename = findViewById(R.id.etchangename);
        txtchangename = findViewById(R.id.txtchangename);
        llchangeprice = findViewById(R.id.llchangeprice);
        btnadd = findViewById(R.id.custadd);
        txtprice = findViewById(R.id.tvtrailing);
        sv = findViewById(R.id.sv);
        tilnote = findViewById(R.id.tilnote);

        btnadd.setTypeface(AppConst.font_medium(context));
        etchange.setTypeface(AppConst.font_regular(context));
        tilnote.setTypeface(AppConst.font_regular(context));
        llchangeprice.setTypeface(AppConst.font_regular(context));
        if (model.getAllow_open_price().equals("true")){
            llchangeprice.setVisibility(View.VISIBLE);
        } else {
            llchangeprice.setVisibility(View.GONE);
        }
        etchangename.setTypeface(AppConst.font_regular(context));
        txtchangename.setTypeface(AppConst.font_regular(context));
        if (model.getAllow_open_dish_name() != null){
            if (model.getAllow_open_dish_name().equals("true")){
                txtchangename.setVisibility(View.VISIBLE);
            } else {
                txtchangename.setVisibility(View.GONE);
            }
        } else {
            txtchangename.setVisibility(View.GONE);
        }

        llmodifier = findViewById(R.id.llmodifier);

        final int id = Integer.valueOf(model.getDishid());
        String name = model.getDishname();
        String price = model.getPrice();
        String type = model.getCombo_flag();
        List<ComboModel> comboList = model.getCombo_item();
        // For package items the flag and component list come from the package fields, overriding
        // the combo values read above.
        if (model.getItem_type() != null && model.getItem_type().equals("package")){
            type = model.getPackage_flag();
            comboList = model.getPackage_item();
        }
        txtdname.setText(name);

        // The shown price follows the with/without-tax setting, while the tag always keeps the raw
        // price string.
        if (M.isPriceWT(context)){
            txtprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice_without_tax()));
        }else {
            txtprice.setText(AppConst.currency + " " + pf.setFormat(price));
        }
        txtprice.setTag(price);

        // selidlist and dishorederlist are read at the same index, so an existing entry's quantity
        // is copied into the field as the starting value.
        if ((AppConst.selidlist != null && AppConst.selidlist
                .contains(id))) {
            int indx = AppConst.selidlist.indexOf(id);
            DishOrderPojo pojo = AppConst.dishorederlist.get(indx);
            edtqty.setText(pojo.getQty());
            edtqty.setSelection(edtqty.getText().length());
        }

        // E.g. taxes with values "5" and "12" give tax_per_tot 17.0; taxtype ends up as the second
        // entry's tax_amount.
        if (model.getTax_data() != null && model.getTax_data().size() >
                0) {
            for (TaxData tm : model.getTax_data()) {
                tax_per_tot = tax_per_tot +
                        Float.parseFloat(tm.getValue());
                taxtype = tm.getTax_amount();
            }
        }


        imgdinc.setOnClickListener(this);
        imgddec.setOnClickListener(this);
        btnadd.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        etchangename.setOnClickListener(this);

        edtqty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int
                    i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int
                    i1, int i2) {

            }

            // An empty or "0" field is replaced with "1", so the Long.parseLong calls in onClick
            // always see a number of at least 1; the setText re-enters this watcher once but "1"
            // stops the loop. Moving the cursor to the end keeps typing appended.
            @Override
            public void afterTextChanged(Editable editable) {
                if (edtqty.getText() != null && (edtqty.getText().toString()
                        .equalsIgnoreCase("0") || edtqty.getText().toString().trim().length() == 0)) {
                    edtqty.setText("1");
                }
                edtqty.setSelection(edtqty.getText().length());
            }
        });
        // Components are listed only when the flag is exactly "true"; otherwise llmodifier gets no
        // rows.
        if (type.equals("true")) {
            sv.setVisibility(View.VISIBLE);
            ArrayList<LinearLayout> layout = new ArrayList<>();

            // A single container tagged "0" holds the dish name heading and every component row;
            // it is the only entry in layout, so layout.get(layout.size() - 1) below always
            // returns it.
            LinearLayout mscat = new LinearLayout(context);
            LinearLayout.LayoutParams mscatParam = new
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            mscat.setLayoutParams(mscatParam);
            llmodifier.addView(mscat);

            TextView mstxt = new TextView(context);
            mstxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size));
            mstxt.setTextColor(ContextCompat.getColor(context,R.color.primary_text));
            mstxt.setTypeface(AppConst.font_medium(context));
            mstxt.setText(name);
            mscat.addView(mstxt);
            mscat.setTag("0");
            layout.add(mscat);

            // one row per combo item under the dish name
            for (ComboModel cm : comboList) {
                String cid = cm.getItem_id().trim();
                String nm = cm.getItem_name().trim();
                String qty = cm.getQty().trim();
                Typeface font = AppConst.font_regular(context);
                TextView sb = new TextView(context);
                String sbname = nm + "   " +
                        context.getString(R.string.txt_qty) + " :" +
                        cm.getQty();
                sb.setText(sbname);
                // Tag packs the component id and quantity as "id,qty", e.g. "12,2".
                sb.setTag(cid + "," + qty);
                sb.setTextColor(ContextCompat.getColor(context,R.color.primary_text));
                sb.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size));
                LinearLayout.LayoutParams sbpram = new
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                sbpram.setMargins(0, 7, 0, 7);
                sb.setLayoutParams(sbpram);
                sb.setTypeface(font);
                LinearLayout lt = layout.get(layout.size() - 1);
                lt.setOrientation(LinearLayout.VERTICAL);
                lt.addView(sb);
            }
        }
        llmodifier.setTag("");



    }

    @Override
    public void onClick(View view) {
        if (view == imgdinc) {
            // Raising the quantity has no upper bound beyond long's range; lowering it below stops
            // at 1.
            long qty = Long.parseLong(edtqty.getText().toString()) + 1;
            edtqty.setText(qty + "");
            edtqty.setSelection(edtqty.getText().length());
        } else if (view == imgddec) {
            long qty = Long.parseLong(edtqty.getText().toString());
            if (qty != 1) {
                edtqty.setText((qty - 1) + "");
                edtqty.setSelection(edtqty.getText().length());
            }
        } else if (view == ivclose) {
            hideKeyboard();
            dismiss();
        } else if (view == etchangename){
            hideKeyboard();
            // The name is edited in a separate text dialog and copied back only when that dialog
            // reports isUpdate, so cancelling keeps the current name.
            CustomTextDialog customTextDialog = new CustomTextDialog(context,activity,etchangename.getText().toString(),context.getString(R.string.item_name));
            customTextDialog.setOnDismissListener(dialogInterface -> {
                if (customTextDialog.isUpdate){
                    etchangename.setText(customTextDialog.ettxt.getText().toString());
                }
            });
            customTextDialog.show();

        } else if (view == btnadd) {

            DishOrderPojo pojo = new DishOrderPojo();
            long qty = Long.parseLong(edtqty.getText().toString());
            if (txtdname.getTag() == null) {
                txtdname.setTag("0");
            }
            // Defaults come from the dish model and are used unchanged when no open price was
            // typed.
            Double tot_tax_amt = Double.parseDouble(model.getTax_amt());
            Double price_single = Double.parseDouble(model.getPrice());
            Double mrp_price = Double.parseDouble(model.getPrice_without_tax());


            if (etchange.getText().toString().trim().length() > 0){
                // A lone "." cannot be parsed as a number, so it is treated as a zero price with
                // zero tax.
                if (etchange.getText().toString().equalsIgnoreCase(".")){
                    price_single = 0.0;
                    mrp_price = 0.0;
                    tot_tax_amt = 0.0;
                } else {
                    Double chng_rate = Double.parseDouble(etchange.getText().toString());
                    String mod_tax_type = taxtype;

                    // With a tax type, priceCal splits the typed rate into price with tax, price
                    // without tax and tax amount using tax_per_tot; if a key cannot be read the
                    // model's values stay. Without a tax type the typed rate is used for both
                    // prices with no tax.
                    if (mod_tax_type != null && mod_tax_type.trim().length() > 0){
                        JSONObject obj = pf.priceCal(mod_tax_type, tax_per_tot, chng_rate);
                        try {
                            price_single = obj.getDouble("cal_price");
                            mrp_price = obj.getDouble("cal_price_without_tax");
                            tot_tax_amt = obj.getDouble("cal_tax");
                        } catch (JSONException ignored) {
                        }
                    } else {
                        price_single = chng_rate;
                        mrp_price = chng_rate;
                        tot_tax_amt = 0.0;
                    }
                }
            }


            pojo.setDishid(model.getDishid());
            pojo.setDishname(model.getDishname());
            if (txtchangename.getVisibility() == View.VISIBLE && !etchangename.getText().toString().isEmpty()){
                pojo.setChangename(etchangename.getText().toString());
            }
            pojo.setDishimage(model.getDishimage());
            pojo.setQty(qty + "");
            pojo.setIsnew(true);
            pojo.setCombo_flag(model.getCombo_flag());
            pojo.setCombo_list(model.getCombo_item());
            pojo.setPackage_flag(model.getPackage_flag());
            pojo.setPackage_item(model.getPackage_item());
            pojo.setStatus("0");
            pojo.setPrefid("0");
            pojo.setPrenm("");
            pojo.setOrderdetailid(null);
            pojo.setDiscount(model.getDiscount_amount());
            pojo.setDish_comment(etnote.getText().toString());
            // Price and price without tax are stored formatted, while the per-dish fields below
            // keep the raw typed rate or the model's unformatted strings.
            pojo.setPrice(pf.setFormat("" + price_single));
            pojo.setPrice_without_tax(pf.setFormat("" + mrp_price));
            if (etchange.getText().toString().trim().length() > 0){
                pojo.setPriceperdish(""+price_single);
                pojo.setPriceper_without_tax(""+mrp_price);
            } else {
                pojo.setPriceperdish(model.getPrice());
                pojo.setPriceper_without_tax(model.getPrice_without_tax());
            }
            pojo.setCusineid(model.getCusineid());
            pojo.setDescription(model.getDescription());
            pojo.setPreflag(model.getPreflag());
            pojo.setPre(model.getPre());
            pojo.setInventory_item(model.getInventory_item());
            pojo.setSold_by(model.getSold_by());
            pojo.setTax_data(model.getTax_data());
            // tot_tax is the summed percentage, whereas tax_amt is the per-unit tax amount worked
            // out above.
            pojo.setTot_tax("" + tax_per_tot);
            pojo.setTax_amt("" + tot_tax_amt);
            pojo.setHsn_no(model.getHsn_no());
            pojo.setAllow_open_price(model.getAllow_open_price());


            // Discount is per unit and capped at the line price, e.g. discount 30 with qty 2 gives
            // 60, and price 25 with qty 2 gives 50, so 50 is stored. When the
            // discount_price_without_tax setting is on, the cap uses the price without tax
            // instead.
            if (model.getDiscount_amount() != null &&
                    model.getDiscount_amount().trim().length() > 0) {
                Double dis_amt = Double.parseDouble(model.getDiscount_amount()) * qty;
                Double prc_dp = Double.parseDouble(pojo.getPrice()) * qty;

                if (M.isCustomAllow(M.discount_price_without_tax, context)) {
                    prc_dp = Double.parseDouble(pojo.getPrice_without_tax()) * qty;
                }

                if (dis_amt > prc_dp) {
                    pojo.setTot_disc(pf.setFormat("" + prc_dp));
                } else {
                    pojo.setTot_disc(pf.setFormat("" + dis_amt));
                }
            }
            pojo.setOffer(model.getOffers());
            pojo.setItem_type(model.getItem_type());
            pojo.setPackage_flag(model.getPackage_flag());
            pojo.setService_duration(model.getService_duration());
            pojo.setBuffer_duration(model.getBuffer_duration());
            pojo.setCusinenm(model.getCusinenm());
            pojo.setMrp(model.getMrp());
            pojo.setSaving_amt(model.getSaving_amt());
            // Timestamp in milliseconds, stored as a string, giving each added line its own
            // creation time.
            pojo.setTm(new Date().getTime()+"");
            
            // The price must be strictly above the minimum, so a price equal to it, such as 0 from
            // a "." entry against a minimum of 0, is rejected and the dialog stays open.
            if (Double.parseDouble(pojo.getPrice()) > Double.parseDouble(model.getMinimum_sale_amt())){
                AppConst.dishorederlist.add(pojo);
                AppConst.selidlist.add(Integer.parseInt(model.getDishid()));

                hideKeyboard();
                isAdded = true;
                dismiss();
            } else {
                Toast.makeText(context, "Allow minimum price "+model.getMinimum_sale_amt(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called before dismissing or opening the name dialog so the soft keyboard does not stay on
     * screen.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
