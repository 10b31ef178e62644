/*
 * Edits one stock entry for a recipe item inside two shared lists, AppConst.slist and
 * AppConst.sidlist, which run in parallel: each index holds a ReceipeStockPojo in one and its
 * recipe item id in the other. The global AppConst.type picks the form. "add" shows a price and an
 * optional secondary unit, any other mode shows a choice between used and purchased unit, and
 * "reconcile" also hides the date and requires a comment. With no position the add button merges
 * into or appends to the lists; with a position, setData fills the form and the add button
 * rewrites or deletes that index. Each change posts "updateRecipe" on the default EventBus and
 * closes the dialog.
 */
package com.brileno.royalpos.dialog.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.model.UnitListPojo;
import com.brileno.royalpos.print.bluetooth.SendReceive;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One listener, onClick, serves the add, delete and close icons.
 */
public class RecipeStockDialog extends Dialog implements View.OnClickListener {

    String TAG = "RecipeStockDialog";
    Context context;
    ImageView ivclose, ivdel, ivadd, ivspnunit2;
    TextView tvtitle, txtdate, tvtotprice;
    EditText etqty, etdt, etcmt, ettotprice;
    RadioButton rbuse, rbpurchase;
    Activity activity;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Shared by the date field's initial text, the date picker and the parsing of the field, so
     * all three use one pattern.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    /**
     * The update path writes the form values straight into this object and stores it back at
     * position, so the instance the caller passed in changes as well.
     */
    ReceipeStockPojo model;
    int position = -1;    // -1 for add otherwise update
    Spinner spnunit2;
    LinearLayout llunit2, llcons, llunit, llprice;

    public RecipeStockDialog(Context context, Activity activity, ReceipeStockPojo model, int... pos) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        this.context = context;
        this.activity = activity;
        // The varargs lets callers leave out the position; only the first value is read and any
        // extra values are ignored.
        if (pos.length > 0) {
            this.position = pos[0];
        } else {
            this.position = -1;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recipe_update_param);
        // With an activity the width comes from DimenHelper; without one the dialog spans the full
        // width.
        if (activity != null)
            getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);
        else {
            getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Keeps the soft keyboard closed when the dialog first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.model = model;

        ivclose = (ImageView) findViewById(R.id.ivclose);
        tvtitle = (TextView) findViewById(R.id.tvheading);
        tvtitle.setText(String.format("%s    %s", model.getRecipe_item_name(), model.getPurchased_unit_name()));
        txtdate = findViewById(R.id.txtdate);

        etqty = (EditText) findViewById(R.id.etqty);
        etqty.setTypeface(AppConst.font_regular(context));
        // A new entry starts with a quantity of 1, with the cursor placed after it.
        etqty.setText("1");
        etqty.setSelection(etqty.getText().length());

        etdt = (EditText) findViewById(R.id.etdate);
        etdt.setTypeface(AppConst.font_regular(context));
        // Defaults the date to today in the shared format; setData overwrites it when an existing
        // entry is loaded.
        etdt.setText(defaultfmt.format(new Date()));
        etdt.setSelection(etdt.getText().length());

        etcmt = (EditText) findViewById(R.id.etcmt);
        etcmt.setTypeface(AppConst.font_regular(context));
        spnunit2 = (Spinner) findViewById(R.id.spnunit2);
        ivspnunit2 = (ImageView) findViewById(R.id.ivspnunit2);
        llunit2 = (LinearLayout) findViewById(R.id.llsecondaryunit);
        // Stays hidden unless add mode finds custom units below.
        llunit2.setVisibility(View.GONE);

        llcons = findViewById(R.id.llconsumption);
        llunit = findViewById(R.id.llunit);
        rbuse = (RadioButton) findViewById(R.id.rbuse);
        rbuse.setTypeface(AppConst.font_regular(context));
        rbpurchase = (RadioButton) findViewById(R.id.rbpurchase);
        rbpurchase.setTypeface(AppConst.font_regular(context));

        llprice = findViewById(R.id.llprice);

        ettotprice = (EditText) findViewById(R.id.ettotprice);
        ettotprice.setTypeface(AppConst.font_regular(context));
        ettotprice.setHint(context.getString(R.string.txt_price));
        tvtotprice = (TextView) findViewById(R.id.tvtotprice);
        tvtotprice.setText(String.format("%s/%s", context.getString(R.string.txt_price), context.getString(R.string.txt_qty)));

        // Any mode string other than "add" gets the unit-choice layout in the else branch.
        if (AppConst.type.equals("add")) {
            llcons.setVisibility(View.GONE);
            llprice.setVisibility(View.VISIBLE);
            ettotprice.setText(model.getPrice());

            if (model.getCustom_units() != null && !model.getCustom_units().isEmpty()) {
                llunit2.setVisibility(View.VISIBLE);
                // selpos stays 0, the prompt row, unless the saved custom unit matches one in the
                // list. i starts counting at 1 because spinner row 0 is the prompt, so spinner row
                // n maps to custom_units index n - 1; the second unit, for example, sits in row 2.
                int selpos = 0;
                int i = 0;
                List<String> secondaryuntlist = new ArrayList<>();
                // This prompt row means no secondary unit; onClick treats a selection of 0 as a
                // null custom unit.
                secondaryuntlist.add(context.getString(R.string.select_secondary_unit));
                for (UnitListPojo unitnmodel : model.getCustom_units()) {
                    i++;
                    secondaryuntlist.add(unitnmodel.getUnit_name() + "-" + unitnmodel.getUnit_value());
                    // Preselection only happens when editing, since position is -1 for a new
                    // entry.
                    if (position != -1 && model.getCustom_unit() != null) {
                        if (model.getCustom_unit().getId().equals(unitnmodel.getId())) {
                            selpos = i;
                        }
                    }
                }
                ArrayAdapter<String> adptr = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt, secondaryuntlist);
                spnunit2.setAdapter(adptr);
                spnunit2.setSelection(selpos);
            }
        } else {
            llcons.setVisibility(View.VISIBLE);
            llunit.setVisibility(View.VISIBLE);
            llprice.setVisibility(View.GONE);
            rbuse.setText(model.getUsed_unit_name());
            rbpurchase.setText(model.getPurchased_unit_name());
            // With identical used and purchased unit ids only the purchased option stays visible,
            // and onClick falls back to the purchased unit whenever rbuse is unchecked.
            if(model.getUsed_unit_id().equals(model.getPurchased_unit_id())){
                rbuse.setVisibility(View.GONE);
            }
            if(AppConst.type.equals("reconcile")){
                etdt.setVisibility(View.GONE);
                txtdate.setVisibility(View.GONE);
            }
        }

        etcmt.setText(model.getComment());

        ivadd = (ImageView) findViewById(R.id.ivadd);
        ivadd.setVisibility(View.VISIBLE);
        ivdel = (ImageView) findViewById(R.id.ivdel);
        // Delete stays hidden for a new entry; setData makes it visible.
        ivdel.setVisibility(View.GONE);

        // Seeds the picker with the date in the field, parsed with the same format, or with the
        // current time when the field is empty.
        etdt.setOnClickListener(v -> {
            Calendar calfrom = Calendar.getInstance();
            if (!etdt.getText().toString().isEmpty()) {
                calfrom.setTime(dateTimeFormat.convertStringToDate(etdt.getText().toString(), defaultfmt));
            }
            dateTimeFormat.openDateTimePicker(context, etdt, defaultfmt, null, new Date().getTime(), 0, calfrom, false);
        });

        // When the weight-scale option is on, each reading replaces the quantity text with its
        // newlines stripped. After the first reading the field no longer takes focus.
        if (M.isCustomAllow(M.key_weight_scale, context)) {
            SendReceive.getInstance().startlistner();
            SendReceive.getInstance().setOnReceiveListener(received -> {
                etqty.setFocusable(false);
                etqty.setText(received.replace("\n", ""));
            });
        }

        ivadd.setOnClickListener(this);
        ivdel.setOnClickListener(this);
        ivclose.setOnClickListener(this);
    }

    /**
     * Loads an existing entry into the form and reveals the delete button. Without this call the
     * fields keep their defaults: quantity 1, today's date and the model's price. A null or blank
     * stored price leaves the price field unchanged, and a null add_stock leaves the quantity at
     * 1.
     */
    public void setData() {
        if (model.getPrice() != null && model.getPrice().trim().length() > 0)
            ettotprice.setText(model.getPrice());
        etdt.setText(model.getStock_date());
        if (model.getAdd_stock() != null) {
            etqty.setText(model.getAdd_stock());
        }
        // rbuse is checked only when a choice exists and the stored unit id equals the used unit
        // id. Otherwise neither radio button is set here, and onClick then takes the purchased
        // unit.
        if (!AppConst.type.equals("add") && !model.getUsed_unit_id().equals(model.getPurchased_unit_id())){
            if (model.getUsed_unit_id().equals(model.getUnit_id())) {
                rbuse.setChecked(true);
            }
        }

        etqty.setSelection(etqty.getText().length());
        etcmt.setText(model.getComment());
        etcmt.setSelection(etcmt.getText().length());
        ivdel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (M.isCustomAllow(M.key_weight_scale, context)) {
            SendReceive.getInstance().setOnReceiveListener(received -> {
                etqty.setFocusable(false);
                etqty.setText(received.replace("\n", ""));
            });
        }
    }

    @Override
    protected void onStop() {
        // Readings no longer reach this dialog once it is closed.
        if (M.isCustomAllow(M.key_weight_scale, context)) {
            SendReceive.getInstance().setOnReceiveListener(received -> {
            });
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v == ivadd) {
            String qty = etqty.getText().toString();
            String stockdt = etdt.getText().toString();
            String price = ettotprice.getText().toString();
            String unitid, unitname;
            // The purchased unit applies in add mode and whenever rbuse is unchecked; only a
            // checked rbuse picks the used unit.
            if(AppConst.type.equals("add")||!rbuse.isChecked()) {
                unitid = model.getPurchased_unit_id();
                unitname = model.getPurchased_unit_name();
            } else {
                unitid = model.getUsed_unit_id();
                unitname = model.getUsed_unit_name();
            }
            // A trailing dot left from typing is dropped, so "12." becomes "12".
            if (price.endsWith(".")) {
                price = price.replace(".", "");
            }
            // A blank price is stored as "0".
            if(price.trim().length() == 0){
                price = "0";
            }
            // The quantity follows the same trailing-dot rule, for example "3." becomes "3".
            if (qty.endsWith(".")) {
                qty = qty.replace(".", "");
            }
            // An empty quantity blocks saving, and so does a blank comment in reconcile mode. Only
            // one error shows per tap.
            if (qty.length() == 0) {
                etqty.setError(context.getString(R.string.empty_qty));
            } else if(AppConst.type.equals("reconcile")&&etcmt.getText().toString().trim().length()==0){
                etcmt.setError(context.getString(R.string.empty_comment));
            }
            else {
                if (position != -1) {
                    hideKeyboard();
                    // Outside reconcile, a zero quantity such as "0" or "0.00" deletes the entry
                    // through the delete branch of this handler. performClick runs the listener
                    // even while the icon is hidden. Reconcile keeps zero quantities.
                    if (!AppConst.type.equals("reconcile") && qty.length() == 0) {
                        ivdel.performClick();
                    } else if (!AppConst.type.equals("reconcile") && Double.parseDouble(qty) == 0) {
                        ivdel.performClick();
                    } else {
                        // pojo is the same object as model, so these setters change the caller's
                        // instance before it is written back at position.
                        ReceipeStockPojo pojo = model;
                        pojo.setAdd_stock(qty);
                        pojo.setStock_date(stockdt);
                        pojo.setPrice(price);
                        pojo.setComment(etcmt.getText().toString());
                        pojo.setUnit_name(unitname);
                        pojo.setUnit_id(unitid);
                        // Spinner row n > 0 maps to custom_units index n - 1; row 0 or a hidden
                        // spinner clears the custom unit.
                        if (llunit2.getVisibility() == View.VISIBLE && spnunit2.getSelectedItemPosition() > 0) {
                            pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition() - 1));
                        } else {
                            pojo.setCustom_unit(null);
                        }
                        AppConst.slist.set(position, pojo);
                        EventBus.getDefault().post("updateRecipe");
                        dismiss();
                    }
                } else {
                    // A new entry merges into an existing one with the same item, date and unit
                    // where possible; otherwise it is appended.
                    hideKeyboard();
                    Boolean isupdate = false;
                    if (AppConst.sidlist.contains(Integer.parseInt(model.getRecipe_item_id()))) {
                        // With exactly one existing entry for this item, matching date and unit
                        // merge into it. The quantities add up as decimals, for example "2.0" plus
                        // "1.5" stored as "3.5", and the price is overwritten. Any mismatch falls
                        // through to a new entry.
                        if (Collections.frequency(AppConst.sidlist, Integer.parseInt(model.getRecipe_item_id())) == 1) {
                            int pos = AppConst.sidlist.indexOf(Integer.parseInt(model.getRecipe_item_id()));
                            ReceipeStockPojo pojo = AppConst.slist.get(pos);
                            if (pojo.getStock_date().equals(stockdt)) {
                                if (unitid.equals(pojo.getUnit_id())) {
                                    pojo.setAdd_stock(new BigDecimal(pojo.getAdd_stock()).add(new BigDecimal(qty)).toPlainString());
                                    pojo.setPrice(price);
                                    if (llunit2.getVisibility() == View.VISIBLE && spnunit2.getSelectedItemPosition() > 0) {
                                        pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition() - 1));
                                    } else {
                                        pojo.setCustom_unit(null);
                                    }
                                    AppConst.slist.set(pos, pojo);
                                    EventBus.getDefault().post("updateRecipe");
                                    dismiss();
                                } else {
                                    isupdate = true;
                                }
                            } else {
                                isupdate = true;
                            }

                        } else {
                            // With several entries for this item, each one whose date and unit
                            // match gets the quantity added and its price overwritten. Each such
                            // merge posts an event and calls dismiss. isupdate starts true and any
                            // merge clears it, so a new entry is appended only when none matched.
                            // p walks slist in step with sidlist, which relies on both lists
                            // keeping the same length and order.
                            isupdate = true;
                            int p = 0;
                            for (int i : AppConst.sidlist) {
                                ReceipeStockPojo pojo = AppConst.slist.get(p);
                                if (i == Integer.parseInt(model.getRecipe_item_id())) {
                                    if (pojo.getStock_date().equals(stockdt)) {
                                        if (unitid.equals(pojo.getUnit_id())) {
                                            pojo.setAdd_stock(new BigDecimal(pojo.getAdd_stock()).add(new BigDecimal(qty)).toPlainString());
                                            pojo.setPrice(price);
                                            if (llunit2.getVisibility() == View.VISIBLE && spnunit2.getSelectedItemPosition() > 0) {
                                                pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition() - 1));
                                            } else {
                                                pojo.setCustom_unit(null);
                                            }
                                            AppConst.slist.set(p, pojo);
                                            isupdate = false;
                                            EventBus.getDefault().post("updateRecipe");
                                            dismiss();
                                        }
                                    }
                                }
                                p++;
                            }
                        }
                    } else {
                        isupdate = true;
                    }

                    // A zero quantity outside reconcile adds nothing, but the dialog still closes.
                    if (isupdate) {
                        if (Float.parseFloat(qty) != 0 || AppConst.type.equals("reconcile")) {
                            // The new entry copies the item's id, name, both unit names and ids,
                            // and the custom unit list from the model.
                            ReceipeStockPojo pojo = new ReceipeStockPojo();
                            pojo.setRecipe_item_id(model.getRecipe_item_id());
                            pojo.setRecipe_item_name(model.getRecipe_item_name());
                            pojo.setAdd_stock(String.format("%s", qty));
                            pojo.setStock_date(stockdt);
                            pojo.setPurchased_unit_name(model.getPurchased_unit_name());
                            pojo.setPurchased_unit_id(model.getPurchased_unit_id());
                            pojo.setUsed_unit_name(model.getUsed_unit_name());
                            pojo.setUsed_unit_id(model.getUsed_unit_id());
                            pojo.setComment(etcmt.getText().toString());
                            pojo.setUnit_name(unitname);
                            pojo.setUnit_id(unitid);
                            pojo.setPrice(price);
                            pojo.setCustom_units(model.getCustom_units());
                            if (llunit2.getVisibility() == View.VISIBLE && spnunit2.getSelectedItemPosition() > 0) {
                                pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition() - 1));
                            } else {
                                pojo.setCustom_unit(null);
                            }
                            // Appending to both lists together keeps index i of slist paired with
                            // index i of sidlist, which the merge loop and the delete branch
                            // depend on.
                            AppConst.slist.add(pojo);
                            AppConst.sidlist.add(Integer.parseInt(pojo.getRecipe_item_id()));
                            EventBus.getDefault().post("updateRecipe");
                        }
                        dismiss();
                    }
                }
            }
        } else if (v == ivclose) {
            // Closing discards the form without touching the lists.
            hideKeyboard();
            dismiss();
        } else if (v == ivdel) {
            hideKeyboard();
            // position is an int, so List.remove(int) removes by index rather than by id value.
            // Both lists drop the same index to stay aligned.
            AppConst.sidlist.remove(position);
            AppConst.slist.remove(position);
            EventBus.getDefault().post("updateRecipe");
            dismiss();
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with nothing focused it
     * does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
