/*
 * Shows a form dialog that either adds a new composite item or, when given an existing DishPojo,
 * edits or deletes it, posting the result through Retrofit calls. The constructor binds views,
 * starts background loads of variation choices and (under the M.isCustomAllow(M.itemWiseTax)
 * check) tax preferences, and prefills fields from the dish. The caller must then call setData
 * with categories and units to fill the three spinners. Radio and click handlers switch visible
 * sections, and onClick validates before addItem or deleteDish. On success isUpdate and cuisineId
 * are set just before dismiss, so a dismiss listener can read them.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.model.SendVariationPojo;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.UnitListPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.DataAPI;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own radio changes and clicks; both callbacks compare the source view by reference to
 * choose a branch.
 */
public class ItemDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    String TAG = "ItemDialog";
    Context context;
    Activity activity;
    ConnectionDetector connectionDetector;
    EditText etdnm, etcat, etprice, etcprice, etbatch, etproduct, etdesc,
            etstock, etdefault, etpur, etused;
    Spinner spncuisine, spnpurchase, spnused;
    Button btnaddish, btnupdate, btndelete, btnbarcode;
    ImageView ivclose, ivadd, ivdel;
    LinearLayout llsold, lltax, lltaxui, llupdate;
    TextInputLayout txtstock, txtprice, txtcprice, til1, tilcat;
    RadioButton rbfalse, rbtrue, rbeach, rbweight, rbin, rbex;
    TextView tvassignvar, tvremovevar, tvselvar;
    DishPojo dishPojo;
    /**
     * Category names and ids kept in step: one index in both lists refers to the same non-combo
     * category, and spncuisine positions index them directly.
     */
    ArrayList<String> cnmlist = new ArrayList<>();
    ArrayList<String> ciIdList = new ArrayList<>();
    /**
     * Unit names backing spnpurchase, one per unit passed to setData.
     */
    ArrayList<String> unmlist = new ArrayList<>();
    /**
     * All units from setData; spnpurchase positions index it because it starts empty and receives
     * the same units in the same order as the spinner.
     */
    ArrayList<UnitListPojo> unitlist = new ArrayList<>();
    /**
     * Only units sharing the selected purchase unit's type; spnused positions index it, and
     * addItem reads the used unit id from it.
     */
    ArrayList<UnitListPojo> useunitlist = new ArrayList<>();
    /**
     * Every variation returned by the server, handed to ChooseVarDialog as the choices.
     */
    List<SendVariationPojo> varList = new ArrayList<>();
    /**
     * Variations currently assigned: filled from the dish's modifier categories, or replaced by
     * ChooseVarDialog's selection.
     */
    List<SendVariationPojo> selVarList = new ArrayList<>();
    /**
     * Tax preferences split by tax_amount: entries with "1" go to inlist, all others to exlist;
     * rbin and rbex each draw one list as checkboxes.
     */
    ArrayList<PreferencePojo> inlist = new ArrayList<>();
    ArrayList<PreferencePojo> exlist = new ArrayList<>();
    /**
     * Ids of the checked tax checkboxes; setTaxes resets it and addItem sends it joined with
     * commas.
     */
    ArrayList<String> tidlist = new ArrayList<>();
    /**
     * Set together with isUpdate right before dismiss after a successful add, update or delete,
     * naming the category that changed for the caller.
     */
    public String cuisineId;
    public boolean isUpdate = false;
    DimenHelper dimenHelper = new DimenHelper();
    /**
     * Public so code outside the dialog, such as the barcode button's listener, can reach the
     * field.
     */
    public EditText etbarcode;

    /**
     * A null dishPojo means add mode. The passed listener is attached only to btnbarcode; every
     * other control uses this dialog's own handlers.
     */
    public ItemDialog(Context context, Activity activity, DishPojo dishPojo,
                      View.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dish);
        // Width comes from DimenHelper, with the extra "max" argument in portrait; height always
        // wraps the content.
        if (AppConst.isPortrait(context)) {
            getWindow().setLayout(dimenHelper.getWidth(activity,context,"max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(dimenHelper.getWidth(activity,context), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.context = context;
        this.activity = activity;
        this.dishPojo = dishPojo;
        connectionDetector = new ConnectionDetector(context);

        TextView tvheading = findViewById(R.id.tvheading);
        if (dishPojo == null)
            tvheading.setText(context.getString(R.string.add_new_item));
        else
            tvheading.setText(context.getString(R.string.modify_item));

        etdnm = findViewById(R.id.etdnm);
        etdnm.setTypeface(AppConst.font_regular(context));
        etcat = findViewById(R.id.etcat);
        etcat.setTypeface(AppConst.font_regular(context));
        // The category, purchase-unit and used-unit text fields act as buttons: onClick opens the
        // matching spinner.
        etcat.setOnClickListener(this);
        etprice = findViewById(R.id.etprice);
        etprice.setTypeface(AppConst.font_regular(context));
        etcprice = findViewById(R.id.etcprice);
        etcprice.setTypeface(AppConst.font_regular(context));
        etbarcode = findViewById(R.id.etbarcode);
        btnbarcode = findViewById(R.id.btnbarcode);
        btnbarcode.setOnClickListener(listener);
        etbarcode.setTypeface(AppConst.font_regular(context));
        etbatch = findViewById(R.id.etbatchno);
        etbatch.setTypeface(AppConst.font_regular(context));
        etproduct = findViewById(R.id.etproductno);
        etproduct.setTypeface(AppConst.font_regular(context));
        etdesc = findViewById(R.id.etdesc);
        etdesc.setTypeface(AppConst.font_regular(context));
        etstock = findViewById(R.id.etstock);
        etstock.setTypeface(AppConst.font_regular(context));
        etdefault = findViewById(R.id.etdefaultsale);
        etdefault.setTypeface(AppConst.font_regular(context));
        etpur = findViewById(R.id.etpur);
        etpur.setTypeface(AppConst.font_regular(context));
        etpur.setOnClickListener(this);
        etused = findViewById(R.id.etused);
        etused.setTypeface(AppConst.font_regular(context));
        etused.setOnClickListener(this);

        spncuisine = findViewById(R.id.spncuisine);
        spnpurchase = findViewById(R.id.spn_pur_unit);
        spnused = findViewById(R.id.spn_use_unit);

        btnaddish = findViewById(R.id.btnadddish);
        btnaddish.setTypeface(AppConst.font_medium(context));
        btnaddish.setOnClickListener(this);
        btnupdate = findViewById(R.id.btnupdate);
        btnupdate.setTypeface(AppConst.font_medium(context));
        btnupdate.setOnClickListener(this);
        btndelete = findViewById(R.id.btndelete);
        btndelete.setTypeface(AppConst.font_medium(context));
        btndelete.setOnClickListener(this);

        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        ivadd = findViewById(R.id.ivadd);
        // The add icon shows in both modes; the delete icon stays hidden until a dish is given, so
        // it only offers deleting an existing item.
        ivadd.setVisibility(View.VISIBLE);
        ivadd.setOnClickListener(this);
        ivdel = findViewById(R.id.ivdel);
        ivdel.setVisibility(View.GONE);
        ivdel.setOnClickListener(this);

        llsold = findViewById(R.id.lltrack);
        lltax = findViewById(R.id.lltax);
        lltaxui = findViewById(R.id.lltaxui);
        llupdate = findViewById(R.id.llupdate);

        txtstock = findViewById(R.id.txtstock);
        txtstock.setTypeface(AppConst.font_regular(context));
        txtprice = findViewById(R.id.tilprice);
        txtprice.setTypeface(AppConst.font_regular(context));
        txtcprice = findViewById(R.id.tilcprice);
        txtcprice.setTypeface(AppConst.font_regular(context));

        rbfalse = findViewById(R.id.rbfalse);
        rbfalse.setTypeface(AppConst.font_regular(context));
        // Every radio button reports to onCheckedChanged; rbin and rbex are later rebound to
        // lambdas when the tax check passes.
        rbfalse.setOnCheckedChangeListener(this);
        rbtrue = findViewById(R.id.rbtrue);
        rbtrue.setTypeface(AppConst.font_regular(context));
        rbtrue.setOnCheckedChangeListener(this);
        rbeach = findViewById(R.id.rbeach);
        rbeach.setTypeface(AppConst.font_regular(context));
        rbeach.setOnCheckedChangeListener(this);
        rbweight = findViewById(R.id.rbweight);
        rbweight.setTypeface(AppConst.font_regular(context));
        rbweight.setOnCheckedChangeListener(this);
        rbin = findViewById(R.id.rbin);
        rbin.setTypeface(AppConst.font_regular(context));
        rbin.setOnCheckedChangeListener(this);
        rbex = findViewById(R.id.rbex);
        rbex.setTypeface(AppConst.font_regular(context));
        rbex.setOnCheckedChangeListener(this);

        tvassignvar = findViewById(R.id.tvassignvar);
        tvassignvar.setOnClickListener(this);
        tvremovevar = findViewById(R.id.tvremovevar);
        tvremovevar.setOnClickListener(this);
        tvselvar = findViewById(R.id.tvselvar);
        // An empty tag means no variations; addItem sends the tag as the variation ids, so it must
        // never be null.
        tvselvar.setTag("");
        tvselvar.setVisibility(View.GONE);

        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        tilcat = findViewById(R.id.tilcat);
        tilcat.setTypeface(AppConst.font_regular(context));

        TextInputLayout til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        TextInputLayout til3 = findViewById(R.id.til3);
        til3.setTypeface(AppConst.font_regular(context));
        TextInputLayout til4 = findViewById(R.id.til4);
        til4.setTypeface(AppConst.font_regular(context));
        TextInputLayout til5 = findViewById(R.id.til5);
        til5.setTypeface(AppConst.font_regular(context));
        TextInputLayout til6 = findViewById(R.id.til6);
        til6.setTypeface(AppConst.font_regular(context));

        TextInputLayout tilpur = findViewById(R.id.tilpur);
        tilpur.setTypeface(AppConst.font_regular(context));
        TextInputLayout tilused = findViewById(R.id.tilused);
        tilused.setTypeface(AppConst.font_regular(context));

        // Default is no stock tracking; checking rbfalse already runs onCheckedChanged, which
        // hides the low-stock field as well.
        rbfalse.setChecked(true);
        txtstock.setVisibility(View.GONE);

        // Starts the async variation load; its callback arrives after the constructor has filled
        // the dish fields and reads dishPojo for preselection.
        setVariations();

        tvselvar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the selection text and its remove link visible only while some variations
                // are named, so setting empty text hides both.
                if (tvselvar.getText().toString().isEmpty()) {
                    tvremovevar.setVisibility(View.GONE);
                    tvselvar.setVisibility(View.GONE);
                } else {
                    tvremovevar.setVisibility(View.VISIBLE);
                    tvselvar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Edit mode: swap the add button for the update/delete row and copy the dish's values into
        // the form.
        if (dishPojo != null) {
            ivdel.setVisibility(View.VISIBLE);
            btnaddish.setVisibility(View.GONE);
            llupdate.setVisibility(View.VISIBLE);

            etdnm.setText(dishPojo.getDishname());
            etprice.setText(dishPojo.getPrice());
            etcprice.setText(dishPojo.getCosting_price());
            etbarcode.setText(dishPojo.getBarcode_no());
            etbatch.setText(dishPojo.getBatch_no());
            etproduct.setText(dishPojo.getProdct_no());
            etdesc.setText(dishPojo.getDescription());

            //set price without tax
            if (dishPojo.getTax_data() != null && !dishPojo.getTax_data().isEmpty() &&
                    dishPojo.getTax_data().get(0).getTax_amount().equals("0"))
                etprice.setText(dishPojo.getPrice_without_tax());

            // A sold_by of "weight" shows the weight section and suffixes hints with the dish's
            // purchase unit, e.g. "Price/kg"; other non-blank values hide it, and blank leaves the
            // default layout.
            if (dishPojo.getSold_by() != null && !dishPojo.getSold_by().trim().isEmpty()) {
                if (dishPojo.getSold_by().equals("weight")) {
                    // Checking rbweight runs onCheckedChanged, but unitlist is still empty before
                    // setData, so the hints are set here from the dish instead.
                    rbweight.setChecked(true);
                    rbeach.setChecked(false);
                    llsold.setVisibility(View.VISIBLE);
                    etdefault.setText(dishPojo.getDefault_sale_value());
                    etdefault.setSelection(etdefault.getText().length());
                    txtprice.setHint(context.getResources().getString(R.string.txt_price) +
                            "/" + dishPojo.getPurchased_unit_name());
                    txtstock.setHint(context.getResources().getString(R.string.low_stock) +
                            "/" + dishPojo.getPurchased_unit_name());
                } else {
                    llsold.setVisibility(View.GONE);
                }
            }
            // The tracking flag is compared as the string "true"; only then is the low-stock value
            // shown and filled, otherwise it is cleared.
            if (dishPojo.getComposite_item_track_stock().equals("true")) {
                rbtrue.setChecked(true);
                txtstock.setVisibility(View.VISIBLE);
                etstock.setText(dishPojo.getLow_stock());
                etstock.setSelection(etstock.getText().length());
            } else {
                txtstock.setVisibility(View.GONE);
                rbfalse.setChecked(true);
                etstock.setText("");
            }

            //set item wise tax
            if (M.isCustomAllow(M.itemWiseTax, context)) {
                if (dishPojo.getTax_data() != null && !dishPojo.getTax_data().isEmpty()) {
                    // The first tax entry picks the radio: "1" checks rbin, "0" checks rbex. These
                    // buttons still report to onCheckedChanged here, which calls setTaxes on a
                    // list that getAllTax has not filled yet.
                    if (dishPojo.getTax_data().get(0).getTax_amount().equals("1"))
                        rbin.setChecked(true);
                    else if (dishPojo.getTax_data().get(0).getTax_amount().equals("0"))
                        rbex.setChecked(true);
                }
            }
        }

        //set item wise tax
        if (M.isCustomAllow(M.itemWiseTax, context)) {
            // The tax section shows only under this check; after starting the fetch, rbin and rbex
            // are rebound so each switch redraws that side's checkboxes, which also drops any
            // earlier checked taxes.
            lltaxui.setVisibility(View.VISIBLE);
            getAllTax();
            rbin.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    setTaxes(inlist, null);
            });
            rbex.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    setTaxes(exlist, null);
            });
        } else {
            lltaxui.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the category and unit spinners and preselects the dish's category and purchase unit.
     * It must run after construction, since onClick's category check and addItem read the lists it
     * fills.
     */
    public void setData(ArrayList<CuisineListPojo> cllist, ArrayList<UnitListPojo> ulist) {
        unitlist.addAll(ulist);
        int ccpos = -1;
        if (cllist != null && !cllist.isEmpty()) {
            int i = 0;
            // Combo categories are skipped, and i counts only kept ones so ccpos matches the
            // adapter. Example: categories A, B(combo), C with the dish in C give ccpos 1.
            for (CuisineListPojo clpojo : cllist) {
                //skip combo categories
                if (!clpojo.getType().equalsIgnoreCase("combo")) {
                    cnmlist.add(clpojo.getCuisine_name());
                    ciIdList.add(clpojo.getCuisine_id());
                    if (dishPojo != null && clpojo.getCuisine_id().equals(dishPojo.getCusineid()))
                        ccpos = i;
                    i++;
                }
            }
        }
        ArrayAdapter<String> cuisineAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, cnmlist);
        cuisineAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spncuisine.setAdapter(cuisineAdapter);
        // Choosing a category mirrors its name into etcat, which the user taps to reopen the
        // spinner.
        spncuisine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                etcat.setText(cnmlist.get(position));
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // With the dish's category absent or a combo, no selection is set and the spinner keeps
        // its default.
        if (ccpos > -1)
            spncuisine.setSelection(ccpos);

        int puPos = -1, n = 0;
        for (UnitListPojo ulpojo : ulist) {
            unmlist.add(ulpojo.getUnit_name());
            // puPos is only sought for dishes sold by weight, matching the dish's purchase unit id
            // against each unit's id.
            if (dishPojo != null && dishPojo.getSold_by() != null &&
                    !dishPojo.getSold_by().isEmpty() &&
                    dishPojo.getSold_by().equals("weight") &&
                    dishPojo.getPurchased_unit_id().equals(ulpojo.getId()))
                puPos = n;
            n++;
        }
        // Unit spinners and their listeners are wired only when at least one unit exists.
        if (unmlist != null && unmlist.size() > 0) {
            ArrayAdapter<String> pur = new ArrayAdapter<>(context, R.layout.spn_category_row,
                    R.id.txt, unmlist);
            spnpurchase.setAdapter(pur);
            if (puPos > -1) spnpurchase.setSelection(puPos);
            // Selecting a purchase unit suffixes the hints and rebuilds the used-unit choices from
            // units of the same type. Example: kg and g share a type and l has another; picking kg
            // lists kg and g in spnused.
            spnpurchase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long l) {
                    String purtype = ulist.get(i).getUnit_type();
                    etpur.setText(spnpurchase.getSelectedItem().toString());
                    txtprice.setHint(context.getResources().getString(R.string.txt_price) +
                            "/" + ulist.get(i).getUnit_name());
                    txtcprice.setHint(context.getResources().getString(R.string.costing_price) +
                            "/" + ulist.get(i).getUnit_name());
                    txtstock.setHint(context.getResources().getString(R.string.low_stock) +
                            "/" + ulist.get(i).getUnit_name());
                    if (useunitlist != null) useunitlist.clear();
                    // This local list shadows the field unmlist, so the purchase spinner's data
                    // stays untouched.
                    ArrayList<String> unmlist = new ArrayList<>();
                    int urPos = -1, k1 = 0;
                    for (UnitListPojo u : ulist) {
                        if (u.getUnit_type().equals(purtype)) {
                            unmlist.add(u.getUnit_name());
                            useunitlist.add(u);
                            // The dish's used unit is preselected when present; k1 counts only
                            // matching units, so urPos lines up with spnused's adapter.
                            if (dishPojo != null && dishPojo.getUsed_unit_id() != null &&
                                    dishPojo.getUsed_unit_id().equals(u.getId()))
                                urPos = k1;
                            k1++;
                        }
                    }
                    if (!unmlist.isEmpty()) {
                        ArrayAdapter<String> uAdpter = new ArrayAdapter<>(context,
                                R.layout.spn_category_row, R.id.txt, unmlist);
                        spnused.setAdapter(uAdpter);
                        if (urPos > -1) spnused.setSelection(urPos);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Mirrors the chosen used unit into etused.
            spnused.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long l) {
                    etused.setText(spnused.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button acts, except rbtrue: unchecking it forces rbfalse on so one
        // tracking choice stays checked.
        if (buttonView == rbtrue) {
            if (isChecked) {
                txtstock.setVisibility(View.VISIBLE);
            } else {
                rbfalse.setChecked(true);
            }
        } else if (buttonView == rbfalse && isChecked) {
            txtstock.setVisibility(View.GONE);
        } else if (buttonView == rbeach && isChecked) {
            // Sold by each: hide the weight section and drop the unit suffix from all three hints.
            llsold.setVisibility(View.GONE);
            txtprice.setHint(context.getResources().getString(R.string.txt_price));
            txtcprice.setHint(context.getResources().getString(R.string.costing_price));
            txtstock.setHint(context.getResources().getString(R.string.low_stock));
        } else if (buttonView == rbweight && isChecked) {
            llsold.setVisibility(View.VISIBLE);

            // Hints get the purchase-unit suffix only once a purchase unit is selected and units
            // are loaded; otherwise they keep their current text.
            if(spnpurchase.getSelectedItemPosition()!=-1&&unitlist.size()!=0)
            {
                txtprice.setHint(context.getResources().getString(R.string.txt_price) +
                        "/" + unitlist.get(spnpurchase.getSelectedItemPosition()).getUnit_name());
                txtcprice.setHint(context.getResources().getString(R.string.costing_price) +
                        "/" + unitlist.get(spnpurchase.getSelectedItemPosition()).getUnit_name());
                txtstock.setHint(context.getResources().getString(R.string.low_stock) +
                        "/" + unitlist.get(spnpurchase.getSelectedItemPosition()).getUnit_name());
            }

        }  else if (buttonView == rbin && isChecked) {
            // Reached only while rbin and rbex still use this listener: when the tax check failed,
            // or during the constructor before they are rebound.
            setTaxes(inlist, null);
        } else if (buttonView == rbex && isChecked) {
            setTaxes(exlist, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Add icon, add button and update button share one path. Errors are cleared first, then
        // only the first failing check is reported, in order name, price, category. Example: blank
        // name and blank price show just the name error.
        if (v == btnaddish || v == ivadd || v == btnupdate) {
            til1.setError("");
            txtprice.setError("");
            if (etdnm.getText().toString().isEmpty())
                til1.setError(context.getString(R.string.empty_item_name));
            else if (etprice.getText().toString().isEmpty())
                txtprice.setError(context.getString(R.string.empty_price));
            else if (ciIdList.isEmpty() || spncuisine.getSelectedItemPosition() < 0)
                Toast.makeText(context, context.getString(R.string.empty_category),
                        Toast.LENGTH_SHORT).show();
            else {
                // addItem chooses add or update by whether a dish was given.
                hideKeyboard();
                addItem();
            }
        } else if (v == ivclose) {
            hideKeyboard();
            dismiss();
        } else if (v == etcat) {
            // Category and unit text fields open their spinner instead of accepting typed text.
            spncuisine.performClick();
        } else if (v == etpur) {
            spnpurchase.performClick();
        } else if (v == etused) {
            spnused.performClick();
        } else if (v == tvassignvar) {
            hideKeyboard();
            // The selection is copied back on dismiss only if the chooser reports isUpdate, so
            // closing it otherwise keeps the old choice. Names join with ", " for display, ids
            // with "," in the tag sent by addItem.
            ChooseVarDialog dialog = new ChooseVarDialog(context, activity, varList, selVarList);
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.isUpdate) {
                    selVarList = dialog.selList;
                    if (!selVarList.isEmpty()) {
                        tvselvar.setText(TextUtils.join(", ", dialog.selNmList));
                        tvselvar.setTag(TextUtils.join(",", dialog.selIdList));
                    } else {
                        tvselvar.setText("");
                        tvselvar.setVisibility(View.GONE);
                        tvselvar.setTag("");
                    }
                }
            });
            dialog.show();
        } else if (v == tvremovevar) {
            // Clearing the text also hides the remove link through the text watcher.
            selVarList.clear();
            tvselvar.setText("");
            tvselvar.setVisibility(View.GONE);
            tvselvar.setTag("");
        } else if (v == btndelete || v == ivdel) {
            hideKeyboard();
            // Deletion needs confirmation; only the positive button calls deleteDish with the
            // dish's id and category id. dishPojo must be non-null here, which holds for ivdel
            // since it is visible only in edit mode.
            new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(R.string.txt_are_sure)
                    .setMessage(context.getString(R.string.you_want_delete) + " " +
                            dishPojo.getDishname() + " ?")
                    .setNegativeButton(context.getString(R.string.txt_no), null)
                    .setPositiveButton(context.getString(R.string.txt_yes), (dialog, which) ->
                            deleteDish(dishPojo.getDishid(), dishPojo.getCusineid()))
                    .create().show();
        }
    }

    /**
     * Fetches every variation for M.getRestID(context); a non-empty reply replaces varList and, in
     * edit mode, adds to selVarList those whose id appears among the dish's modifier categories.
     * Offline, only a toast is shown and no choices load.
     */
    private void setVariations() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI apiService = APIServiceHeader.
                    createService(context, CuisineDishAPI.class);
            Call<List<SendVariationPojo>> call = apiService.getAllVariations(M.
                    getRestID(context));
            call.enqueue(new Callback<List<SendVariationPojo>>() {
                @Override
                public void onResponse(Call<List<SendVariationPojo>> call,
                                       Response<List<SendVariationPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<SendVariationPojo> resource = response.body();
                        if (resource != null && !resource.isEmpty()) {
                            varList.clear();
                            varList.addAll(resource);
                            if (dishPojo != null && dishPojo.getModifier_cat() != null &&
                                    !dishPojo.getModifier_cat().isEmpty()) {
                                // The label and tag come from the dish's own modifier list, so a
                                // modifier absent from the server reply still appears in them
                                // though not in selVarList.
                                List<String> varids = new ArrayList<>();
                                List<String> varNmList = new ArrayList<>();
                                for (Modifier_cat cat : dishPojo.getModifier_cat()) {
                                    varids.add(cat.getCat_id());
                                    varNmList.add(cat.getCat_name());
                                }
                                for (SendVariationPojo pojo : resource) {
                                    if (varids.contains(pojo.getId()))
                                        selVarList.add(pojo);
                                }
                                tvselvar.setText(TextUtils.join(", ", varNmList));
                                tvselvar.setTag(TextUtils.join(",", varids));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<SendVariationPojo>> call,
                                      Throwable t) {
                    // A failure only calls M.hideLoadingDialog; varList stays as it was, empty on
                    // first load, so the chooser gets no choices.
                    M.hideLoadingDialog();
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads tax preferences without M.showLoadingDialog, splits them into inlist and exlist, and
     * in edit mode draws the dish's side with its taxes pre-checked. An empty reply hides the
     * list; a failure changes nothing.
     */
    private void getAllTax() {
        if (connectionDetector.isConnectingToInternet()) {
            OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
            Call<List<PreferencePojo>> call = apiService.getAllPrefernces(M.getRestID(context),
                    M.getRestUniqueID(context));
            call.enqueue(new Callback<List<PreferencePojo>>() {
                @Override
                public void onResponse(Call<List<PreferencePojo>> call,
                                       Response<List<PreferencePojo>> response) {
                    if (response.isSuccessful()) {
                        List<PreferencePojo> result = response.body();
                        // Both lists are emptied before refilling so a repeated call does not
                        // duplicate taxes.
                        if (inlist != null) inlist.clear();
                        if (exlist != null) exlist.clear();
                        if (result != null && !result.isEmpty()) {
                            lltax.setVisibility(View.VISIBLE);
                            lltax.removeAllViews();
                            for (PreferencePojo pojo : result) {
                                if (pojo.getTax_amount().equals("1"))
                                    inlist.add(pojo);
                                else
                                    exlist.add(pojo);
                            }
                            if (dishPojo != null && dishPojo.getTax_data() != null &&
                                    !dishPojo.getTax_data().isEmpty()) {
                                // Builds a comma list of the dish's tax ids, e.g. ids 2 and 9 give
                                // "2,9", for setTaxes to pre-check.
                                String tids = null;
                                for (TaxData t : dishPojo.getTax_data()) {
                                    if (tids == null) tids = t.getId();
                                    else tids = tids + "," + t.getId();
                                }
                                // The first tax entry decides the side, matching how the
                                // constructor chose rbin or rbex.
                                if (dishPojo.getTax_data().get(0).getTax_amount().equals("1"))
                                    setTaxes(inlist, tids); //case for Dish
                                else if (dishPojo.getTax_data().get(0).getTax_amount().equals("0"))
                                    setTaxes(exlist, tids); //case for Dish
                            }
                        } else lltax.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<PreferencePojo>> call,
                                      Throwable t) {
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the checkbox list with one box per preference in plist and resets tidlist to the
     * pre-checked ids; tids is a comma list to pre-check, or null for none. Example: tids "3,7"
     * over preferences 3, 5 and 7 checks 3 and 7 and leaves tidlist [3, 7].
     */
    private void setTaxes(ArrayList<PreferencePojo> plist, String tids) {
        List<String> tlist = new ArrayList<>();
        if (tidlist != null) tidlist.clear();
        lltax.removeAllViews();
        if (tids != null && !tids.trim().isEmpty())
            tlist = new ArrayList<>(Arrays.asList(tids.split(",")));
        if (plist != null && !plist.isEmpty()) {
            for (PreferencePojo pojo : plist) {
                CheckBox cb = new CheckBox(context);
                cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.
                        getResources().getDimension(R.dimen.text_size));
                cb.setTypeface(AppConst.font_regular(context));
                // The label shows tax text and rate, e.g. text VAT and value 5 give "VAT (5%)";
                // the id kept in the tag is what gets stored.
                cb.setText(String.format("%s (%s%%)", pojo.getText(), pojo.getValue()));
                cb.setTag(pojo.getId());
                // Initial state is set before the listener exists, so pre-checking does not fire
                // it; pre-checked ids are added to tidlist directly instead.
                if (!tlist.isEmpty()) {
                    if (tlist.contains(pojo.getId())) {
                        tidlist.add(pojo.getId());
                        cb.setChecked(true);
                    } else cb.setChecked(false);
                } else cb.setChecked(false);

                // Later toggles keep tidlist in step with the boxes, guarding against duplicate or
                // missing ids.
                cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        if (!tidlist.contains(buttonView.getTag().toString()))
                            tidlist.add(buttonView.getTag().toString());
                    } else {
                        if (tidlist.contains(buttonView.getTag().toString()))
                            tidlist.remove(buttonView.getTag().toString());
                    }
                });
                lltax.addView(cb);
            }
        }
    }

    /**
     * Reads the form, builds the request fields and posts addItem when no dish was given, or
     * updateItem with the dish id otherwise, always with the literal "composite_item".
     */
    private void addItem() {
        String dish = etdnm.getText().toString();
        String price = etprice.getText().toString();
        String cprice = etcprice.getText().toString();
        // A blank costing price is sent as "0".
        cprice = cprice.trim().isEmpty() ? "0" : cprice;
        String barcode = etbarcode.getText().toString();
        String batch = etbatch.getText().toString();
        String product = etproduct.getText().toString();
        String desc = etdesc.getText().toString();
        String cat_id = tvselvar.getTag().toString();
        // Relies on onClick having checked that ciIdList is non-empty and a category is selected.
        String cuisine_id = ciIdList.get(spncuisine.getSelectedItemPosition());
        String stock = "", track = "false", sold_by = "";
        String purUnit = null, useUnit = null, dfv = "";
        // Stock is sent only with tracking on; otherwise stock is empty and track is "false".
        if (rbtrue.isChecked()) {
            stock = etstock.getText().toString();
            track = "true";
        }
        // Units and default sale value go only for weight items; for each-items the unit ids stay
        // null and dfv empty, and with neither radio checked sold_by is empty.
        if (rbeach.isChecked())
            sold_by = "each";
        else if (rbweight.isChecked()) {
            sold_by = "weight";
            // Unit ids are read from the lists backing each spinner at its selected position.
            purUnit = unitlist.get(spnpurchase.getSelectedItemPosition()).getId();
            useUnit = useunitlist.get(spnused.getSelectedItemPosition()).getId();
            dfv = etdefault.getText().toString();
        }

        //send item wise tax
        String tax_id = null, tax_amnt = null;
        // When this check fails both tax fields stay null; when it passes, tax_amnt is "1" for
        // rbin, "0" for rbex, and null if neither is checked.
        if (M.isCustomAllow(M.itemWiseTax, context)) {
            tax_id = TextUtils.join(",", tidlist);
            if (rbin.isChecked())
                tax_amnt = "1";
            else if (rbex.isChecked())
                tax_amnt = "0";
        }

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI dataAPI = APIServiceHeader.createService(context, DataAPI.class);
            Call<DataSuccessPojo> call;
            if (dishPojo == null) {
                //For Add Item
                call = dataAPI.addItem(M.getRestID(context),
                        M.getRestUniqueID(context), dish,
                        "composite_item", cuisine_id, track, barcode, batch, product, desc, cat_id,
                        price, "", stock, sold_by, purUnit, useUnit, dfv, cprice, tax_id, tax_amnt);
            } else {
                //For Modify Item
                call = dataAPI.updateItem(M.getRestID(context),
                        M.getRestUniqueID(context), dish,
                        "composite_item", cuisine_id, track, barcode, batch, product, desc, cat_id,
                        price, "", stock, dishPojo.getDishid(), sold_by, purUnit, useUnit, dfv, cprice,
                        tax_id, tax_amnt);
            }

            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call,
                                       Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo resource = response.body();
                        if (resource != null) {
                            if (resource.getMsg() != null) {
                                Toast.makeText(context, resource.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            // The server message shows whatever the outcome, but only success "1"
                            // records the change and closes; any other value keeps the dialog open
                            // for edits.
                            if (resource.getSuccess().equals("1")) {
                                isUpdate = true;
                                cuisineId = cuisine_id;
                                dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    // Network failures reuse the no-internet message.
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a delete for the given dish id; any non-null response body counts as done, setting
     * isUpdate and keeping the category id for the caller before closing, without reading the
     * body's success field or message.
     */
    private void deleteDish(String dishid, String cusineid) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI apiService = APIServiceHeader.createService(context, DataAPI.class);
            Call<DataSuccessPojo> call = apiService.deleteItem(M.getRestID(context),
                    M.getRestUniqueID(context), dishid);
            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call,
                                       Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo resource = response.body();
                        if (resource != null) {
                            isUpdate = true;
                            cuisineId = cusineid;
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with nothing focused in the
     * dialog it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
