/*
 * Collects a stock movement for one stock item (quantity, date, comment, unit, total price,
 * secondary unit and optional manufacture, expiry and batch details) and writes it into the static
 * lists StockItemAdapter.stlist and stidlist, then posts "updateStock" on EventBus. Which sections
 * show depends on AppConst.type ("add", "reconcile", "minus" or other) and on the host
 * AddStockActivity's action ("request_stock"). With a position it replaces that row. Without one
 * it merges into a matching row or appends a new one. setData fills the fields from the model and
 * reveals the remove button. When a weight scale is allowed and the item is sold by weight, scale
 * readings fill the quantity until closesocket stops the listener.
 */
package com.brileno.royalpos.dialog.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.inventory.StockItemAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.inventory.AddStockActivity;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.StockItemPojo;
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

public class ItemStockDialog extends Dialog implements View.OnClickListener {
    Context context;
    Activity activity;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Every date field is shown and parsed with this one format, so the picker, the
     * manufacture-date watcher and the saved strings all agree.
     */
    SimpleDateFormat defaultfmt=dateTimeFormat.yyyyMMdd;
    LinearLayout llcons,llunit,llunit2,llexp,llother,llprice;
    RadioButton rbuse,rbpurchase;
    EditText etqty,etcmt,etdt,etmfgdt,etexpdt,etbatchno,ettotprice;
    TextView tvtitle,txtdate,txtmfgdate,txtexpdate;
    StockItemPojo model;
    ImageView btnsve,btnremove,ivclose,ivspnunit2;
    /**
     * True only when the global, brand and item stock-expiry settings are all "on".
     */
    boolean isStockExpiry=false;
    /**
     * Stays empty unless the context is an AddStockActivity, so every "request_stock" check is
     * false for other hosts.
     */
    String action="",TAG="ItemStockDialog";
    Spinner spnunit2;
    /**
     * -1 means a new entry. Any other value is the index of the row being edited in both stlist
     * and stidlist.
     */
    int position=-1;

    /**
     * Only the first vararg is used as the row position. Extra values are ignored.
     */
    public ItemStockDialog(final Context context, Activity activity, StockItemPojo model, int... pos) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        this.context = context;
        this.activity = activity;
        if (pos.length > 0)
            position = pos[0];
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recipe_update_param);
        // The width comes from DimenHelper when an activity is given. Otherwise the dialog fills
        // the screen width.
        if (activity!=null) { getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT); }
        else
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (context instanceof AddStockActivity) {
            action = ((AddStockActivity) context).action;
        }

        this.model = model;
        ivclose = (ImageView) findViewById(R.id.ivclose);
        tvtitle = (TextView) findViewById(R.id.tvheading);
        tvtitle.setText(String.format("%s    %s",model.getStock_item_name(),model.getPurchased_unit_name()));
        txtdate = (TextView) findViewById(R.id.txtdate);
        txtdate.setTypeface(AppConst.font_regular(context));
        txtmfgdate = (TextView) findViewById(R.id.txtmfgdate);
        txtmfgdate.setTypeface(AppConst.font_regular(context));
        txtexpdate = (TextView) findViewById(R.id.txtexpdate);
        txtexpdate.setTypeface(AppConst.font_regular(context));
        etqty = (EditText) findViewById(R.id.etqty);
        etqty.setTypeface(AppConst.font_regular(context));
        etqty.setSelection(etqty.getText().length());
        etdt = (EditText) findViewById(R.id.etdate);
        etdt.setTypeface(AppConst.font_regular(context));
        // The stock date defaults to today. setData overwrites it when the model already has a
        // stock date.
        etdt.setText(defaultfmt.format(new Date()));
        etdt.setSelection(etdt.getText().length());
        etmfgdt = (EditText) findViewById(R.id.etmfgdate);
        etmfgdt.setTypeface(AppConst.font_regular(context));
        etexpdt = (EditText) findViewById(R.id.etexpdate);
        etexpdt.setTypeface(AppConst.font_regular(context));
        etcmt = (EditText) findViewById(R.id.etcmt);
        etcmt.setTypeface(AppConst.font_regular(context));
        llcons = (LinearLayout) findViewById(R.id.llconsumption);
        llunit = (LinearLayout) findViewById(R.id.llunit);
        rbuse = (RadioButton) findViewById(R.id.rbuse);
        rbuse.setTypeface(AppConst.font_regular(context));
        rbpurchase = (RadioButton) findViewById(R.id.rbpurchase);
        rbpurchase.setTypeface(AppConst.font_regular(context));
        spnunit2 = (Spinner) findViewById(R.id.spnunit2);
        ivspnunit2 = findViewById(R.id.ivspnunit2);
        llunit2 = (LinearLayout) findViewById(R.id.llsecondaryunit);
        // The secondary-unit row is shown again only in add mode when the item has custom units.
        llunit2.setVisibility(View.GONE);
        llexp = (LinearLayout) findViewById(R.id.llstockexpiry);
        llother = (LinearLayout) findViewById(R.id.llother);
        llprice = (LinearLayout) findViewById(R.id.llprice);
        ettotprice = (EditText) findViewById(R.id.ettotprice);
        ettotprice.setTypeface(AppConst.font_regular(context));
        etbatchno = (EditText) findViewById(R.id.etbatchno);
        etbatchno.setTypeface(AppConst.font_regular(context));
        btnsve = (ImageView) findViewById(R.id.ivadd);
        btnsve.setVisibility(View.VISIBLE);
        btnremove = (ImageView) findViewById(R.id.ivdel);
        // Hidden for new entries. Only setData shows it, because removing needs a valid position.
        btnremove.setVisibility(View.GONE);
        String key_stockexpiry = M.retriveVal(M.key_stock_expiry, context);
        String key_brandstockexpiry = M.retriveVal(M.key_brand_stock_expiry, context);
        // A null or non-"on" value in any of the three settings leaves expiry handling off. The
        // comparison ignores case.
        if (key_stockexpiry != null && key_stockexpiry.equalsIgnoreCase("on") &&
                model.getStock_expiry_module() != null && model.getStock_expiry_module().equalsIgnoreCase("on") &&
                key_brandstockexpiry != null && key_brandstockexpiry.equalsIgnoreCase("on")) {
            isStockExpiry = true;
        }
        // In add mode a stock request hides the other-details section. A normal add hides
        // consumption, shows price, and shows the expiry block only when expiry is enabled.
        if (AppConst.type.equals("add")) {
            if (action.equals("request_stock"))
                llother.setVisibility(View.GONE);
            else {
                llcons.setVisibility(View.GONE);
                llprice.setVisibility(View.VISIBLE);
                if (isStockExpiry)
                    llexp.setVisibility(View.VISIBLE);
            }
            // Index 0 of the spinner is a prompt and custom unit k sits at index k. That is why
            // upos starts at 0 and is incremented before use. For example, with units [A, B] and a
            // saved custom unit B, seltpos becomes 2. For a new entry (position -1) the prompt
            // stays selected.
            if(model.getCustom_units()!=null&&!model.getCustom_units().isEmpty()){
                llunit2.setVisibility(View.VISIBLE);
                int seltpos=0,upos=0;
                List<String> unitlist=new ArrayList<>();
                unitlist.add(context.getString(R.string.select_secondary_unit));
                for (UnitListPojo item:model.getCustom_units()) {
                    upos++;
                    unitlist.add(item.getUnit_name()+"-"+item.getUnit_value());
                    if(position!=-1)
                    if(model.getCustom_unit()!=null&&model.getCustom_unit().getId().equals(item.getId()))
                    {
                        seltpos=upos;
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt,unitlist);
                spnunit2.setAdapter(adapter);
                spnunit2.setSelection(seltpos);
            }
        } else {
            llcons.setVisibility(View.VISIBLE);
            llprice.setVisibility(View.GONE);
            if(model.getSold_by().equals("weight")) {
                llunit.setVisibility(View.VISIBLE);
            }else
                llunit.setVisibility(View.GONE);
            rbuse.setText(model.getUsed_unit_name());
            rbpurchase.setText(model.getPurchased_unit_name());
            if (model.getUsed_unit_id().equals(model.getPurchased_unit_id()))
                rbuse.setVisibility(View.GONE);
            // Reconcile hides the date field, but etdt still holds today's date or the setData
            // value and is saved with the row.
            if (AppConst.type.equals("reconcile")) {
                etdt.setVisibility(View.GONE);
                txtdate.setVisibility(View.GONE);
            }
        }

        // Sets the expiry to the manufacture date plus the item's expiry days whenever the
        // manufacture field is non-empty. For example, expiry_days "30" gives the manufacture date
        // plus 30 days. This replaces whatever expiry was typed before.
        etmfgdt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (model.getExpiry_days() != null && !model.getExpiry_days().isEmpty() && !etmfgdt.getText().toString().isEmpty()) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(dateTimeFormat.convertStringToDate(etmfgdt.getText().toString(), defaultfmt));
                    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(model.getExpiry_days()));
                    etexpdt.setText(defaultfmt.format(c.getTime()));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }});
        etdt.setOnClickListener(this);
        etmfgdt.setOnClickListener(this);
        etexpdt.setOnClickListener(this);
        btnsve.setOnClickListener(this);
        btnremove.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        // Each scale reading, with newlines stripped, replaces the quantity. Making the field
        // non-focusable stops manual typing once a reading arrives.
        if (M.isCustomAllow(M.key_weight_scale, context) && model.getSold_by().equals("weight")) {
            SendReceive.getInstance().startlistner();
            SendReceive.getInstance().setOnReceiveListener(data -> {
                etqty.setFocusable(false);
                etqty.setText(data.replace("\n",""));
            });
        }
    }
    /**
     * Refills the fields from the model for editing. Manufacture date is set before expiry date,
     * so the stored expiry overwrites the value the watcher computes.
     */
    public void setData() {
        tvtitle.setText(String.format("%s    %s", model.getStock_item_name(), model.getPurchased_unit_name()));
        if (AppConst.type.equals("add") && !action.equals("request_stock")) {
            ettotprice.setText(model.getTotal_price());
            if (isStockExpiry) {
                etmfgdt.setText(model.getMfg_date());
                etbatchno.setText(model.getBatchno());
                etexpdt.setText(model.getExpiry_date());
            }
        }
        // The used-unit radio is checked only when the item has a distinct used unit and the row
        // was saved in it. Otherwise the layout's default stays.
        if (!model.getUsed_unit_id().equals(model.getPurchased_unit_id()) && model.getUsed_unit_id().equals(model.getUnit_id()))
            rbuse.setChecked(true);
        etcmt.setText(model.getComment());
        etcmt.setSelection(etcmt.getText().length());
        btnremove.setVisibility(View.VISIBLE);
        // Null quantity or date leaves the current text, such as the default today's date.
        if (model.getAdd_stock() != null) etqty.setText(model.getAdd_stock());
        if (model.getStock_date() != null) etdt.setText(model.getStock_date());
        etqty.setSelection(etqty.getText().length());
        etdt.setSelection(etdt.getText().length());
    }

    /**
     * Handles the date fields, save, remove and close by comparing the clicked view with the
     * stored views.
     */
    @Override
    public void onClick(View v) {
        if (v == etdt) {
            hideKeyboard();
            Calendar c = Calendar.getInstance();
            if (!etdt.getText().toString().isEmpty())
                c.setTime(dateTimeFormat.convertStringToDate(etdt.getText().toString(), defaultfmt));
            // The picker starts at the field's current date, or now if the field is empty.
            dateTimeFormat.openDateTimePicker(context, etdt, defaultfmt, null, new Date().getTime(), 0, c, false);
        } else if (v == etmfgdt) {
            hideKeyboard();
            Calendar c = Calendar.getInstance();
            if (!etmfgdt.getText().toString().isEmpty())
                c.setTime(dateTimeFormat.convertStringToDate(etmfgdt.getText().toString(), defaultfmt));
            dateTimeFormat.openDateTimePicker(context, etmfgdt, defaultfmt, null, new Date().getTime(), 0, c, false);
        } else if (v == etexpdt) {
            hideKeyboard();
            Calendar c = Calendar.getInstance();
            if (!etexpdt.getText().toString().isEmpty())
                c.setTime(dateTimeFormat.convertStringToDate(etexpdt.getText().toString(), defaultfmt));
            // Unlike the other two pickers, this one passes 0 instead of the current time.
            dateTimeFormat.openDateTimePicker(context, etexpdt, defaultfmt, null, 0, 0, c, false);
        } else if (v == btnsve) {
            String qty = etqty.getText().toString();
            String date = etdt.getText().toString();
            String mfg_date = etmfgdt.getText().toString();
            String exp_date = etexpdt.getText().toString();
            String totprice = ettotprice.getText().toString();
            // Unit id and name stay empty for items not sold by weight. In add mode a weight item
            // always uses the purchased unit.
            String unit_id = "", unit_name = "";
            if (model.getSold_by().equals("weight")) {
                if (AppConst.type.equals("add") || !rbuse.isChecked()) {
                    unit_id = model.getPurchased_unit_id();
                    unit_name = model.getPurchased_unit_name();
                } else {
                    unit_id = model.getUsed_unit_id();
                    unit_name = model.getUsed_unit_name();
                }
            }
            // A trailing decimal point is dropped before parsing. For example, "12." becomes "12".
            if (qty.endsWith(".")) {
                qty = qty.replace(".", "");
            }
            if (totprice.endsWith(".")) {
                totprice = totprice.replace(".", "");
            }
            // A blank price is stored as "0".
            if (totprice.trim().length() == 0) {
                totprice = "0";
            }
            // Only the first failing check shows an error, and the dialog stays open. The three
            // expiry checks apply only while the expiry block is visible and the action is not a
            // stock request.
            if (qty.length() == 0) {
                etqty.setError(context.getString(R.string.empty_qty));
            } else if (AppConst.type.equals("reconcile") && etcmt.getText().toString().trim().length() == 0) {
                etcmt.setError(context.getString(R.string.empty_comment));
            } else if (!action.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etmfgdt.getText().toString().length() == 0) {
                etmfgdt.setError(context.getString(R.string.empty_mfg_date));
            } else if (!action.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etexpdt.getText().toString().length() == 0) {
                etexpdt.setError(context.getString(R.string.empty_expiry_date));
            } else if (!action.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etbatchno.getText().toString().length() == 0) {
                etbatchno.setError(context.getString(R.string.empty_batchno));
            } else if (position != -1) {
                hideKeyboard();
                if (AppConst.type.equals("minus") && Double.parseDouble(qty) > Double.parseDouble(model.getIn_stock())) {
                    Toast.makeText(context, R.string.error_consumption_stock_greater, Toast.LENGTH_SHORT).show();
                } else {
                    // pojo is the same object as model, so these setters change the model itself
                    // before it replaces the row at position.
                    StockItemPojo pojo = model;
                    pojo.setAdd_stock(qty);
                    pojo.setStock_date(date);
                    pojo.setExpiry_date(exp_date);
                    pojo.setMfg_date(mfg_date);
                    pojo.setBatchno(etbatchno.getText().toString());
                    pojo.setComment(etcmt.getText().toString());
                    pojo.setUnit_name(unit_name);
                    pojo.setUnit_id(unit_id);
                    pojo.setTotal_price(totprice);
                    // Spinner index minus one maps back to the custom unit list because of the
                    // prompt at index 0. Index 0 clears the custom unit.
                    if(llunit2.getVisibility()==View.VISIBLE&&spnunit2.getSelectedItemPosition()>0)
                        pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition()-1));
                    else pojo.setCustom_unit(null);
                    StockItemAdapter.stlist.set(position, pojo);
                    EventBus.getDefault().post("updateStock");
                    dismiss();
                }
            } else {
                // New-entry path. stidlist holds the item id of each stlist row at the same index.
                // ispresent true at the end means a new row is appended.
                hideKeyboard();
                Boolean ispresent = false;
                if (StockItemAdapter.stidlist.contains(Integer.parseInt(model.getStock_item_id()))) {
                    ispresent = true;
                    // With exactly one row for this item, that row is merged only if its stock
                    // date matches. For weight items the unit must also match. Any mismatch leaves
                    // ispresent true.
                    int frequency = Collections.frequency(StockItemAdapter.stidlist, Integer.parseInt(model.getStock_item_id()));
                    if (frequency == 1) {
                        int index = StockItemAdapter.stidlist.indexOf(Integer.parseInt(model.getStock_item_id()));
                        StockItemPojo pojo = StockItemAdapter.stlist.get(index);
                        if (pojo.getStock_date().equals(date)) {
                            if (model.getSold_by().equals("weight") && !unit_id.equals(pojo.getUnit_id()))
                                ispresent = true;
                            else {
                                // The quantities are summed as decimals. For example, "2" + "1.5"
                                // gives "3.5". The total price is replaced, not summed.
                                pojo.setAdd_stock(new BigDecimal(pojo.getAdd_stock()).add(new BigDecimal(qty)).toPlainString());
                                pojo.setTotal_price(totprice);
                                if(llunit2.getVisibility()==View.VISIBLE&&spnunit2.getSelectedItemPosition()>0)
                                    pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition()-1));
                                else pojo.setCustom_unit(null);
                                StockItemAdapter.stlist.set(index, pojo);
                                // Clearing ispresent stops the append below, since the quantity is
                                // already merged.
                                ispresent = false;
                                EventBus.getDefault().post("updateStock");
                                dismiss();
                            }
                        } else
                            ispresent = true;
                    } else {
                        // With several rows for this item, the quantity is added to the first row
                        // matching date and unit. If none match, ispresent stays true and a new
                        // row is appended.
                        for (int i = 0; i < StockItemAdapter.stidlist.size(); i++) {
                            int id = StockItemAdapter.stidlist.get(i);
                            StockItemPojo pojo = StockItemAdapter.stlist.get(i);
                            if (id == Integer.parseInt(model.getStock_item_id()) && pojo.getStock_date().equals(date)) {
                                if (!model.getSold_by().equals("weight") || unit_id.equals(pojo.getUnit_id())) {
                                    pojo.setAdd_stock(new BigDecimal(pojo.getAdd_stock()).add(new BigDecimal(qty)).toPlainString());
                                    pojo.setTotal_price(totprice);
                                    if(llunit2.getVisibility()==View.VISIBLE&&spnunit2.getSelectedItemPosition()>0)
                                        pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition()-1));
                                    else pojo.setCustom_unit(null);
                                    StockItemAdapter.stlist.set(i, pojo);
                                    ispresent = false;
                                    EventBus.getDefault().post("updateStock");
                                    dismiss();
                                    break;
                                }
                            }
                        }
                    }
                } else
                    ispresent = true;
                // A zero quantity is not appended except in reconcile, where a zero count is still
                // recorded. The dialog closes either way.
                if (ispresent) {
                    if (Float.parseFloat(qty) != 0 || AppConst.type.equals("reconcile")) {
                        // The new row copies the item's identity, units, expiry settings and
                        // custom unit list from the model, and the entered values from the form.
                        StockItemPojo pojo = new StockItemPojo();
                        pojo.setStock_item_id(model.getStock_item_id());
                        pojo.setStock_item_name(model.getStock_item_name());
                        pojo.setAdd_stock(String.format("%s", qty));
                        pojo.setIn_stock(model.getIn_stock());
                        pojo.setStock_date(date);
                        pojo.setMfg_date(mfg_date);
                        pojo.setExpiry_date(exp_date);
                        pojo.setStock_expiry_module(model.getStock_expiry_module());
                        pojo.setExpiry_days(model.getExpiry_days());
                        pojo.setBatchno(etbatchno.getText().toString());
                        pojo.setBarcode_no(model.getBarcode_no());
                        pojo.setUnit_id(model.getPurchased_unit_id());
                        pojo.setSold_by(model.getSold_by());
                        pojo.setPurchased_unit_name(model.getPurchased_unit_name());
                        pojo.setPurchased_unit_id(model.getPurchased_unit_id());
                        pojo.setUsed_unit_name(model.getUsed_unit_name());
                        pojo.setUsed_unit_id(model.getUsed_unit_id());
                        pojo.setComment(etcmt.getText().toString());
                        pojo.setUnit_name(unit_name);
                        // The stored unit id is the one chosen above, which is empty for items not
                        // sold by weight.
                        pojo.setUnit_id(unit_id);
                        pojo.setTotal_price(totprice);
                        pojo.setCustom_units(model.getCustom_units());
                        if(llunit2.getVisibility()==View.VISIBLE&&spnunit2.getSelectedItemPosition()>0)
                            pojo.setCustom_unit(model.getCustom_units().get(spnunit2.getSelectedItemPosition()-1));
                        else pojo.setCustom_unit(null);
                        StockItemAdapter.stlist.add(pojo);
                        // Adding the id keeps stidlist index-aligned with stlist.
                        StockItemAdapter.stidlist.add(Integer.parseInt(pojo.getStock_item_id()));
                        EventBus.getDefault().post("updateStock");
                    }
                    dismiss();
                }
            }
        } else if (v == btnremove) {
            hideKeyboard();
            StockItemAdapter.stidlist.remove(position);
            StockItemAdapter.stlist.remove(position);
            EventBus.getDefault().post("updateStock");
            dismiss();
        } else if (v == ivclose) {
            hideKeyboard();
            dismiss();
        }
    }

    /**
     * Does nothing when no view in the dialog has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
/**
 * Stops the scale listener whenever the weight scale setting is allowed, whether or not this item
 * is sold by weight.
 */
public void closesocket() {
        if (M.isCustomAllow(M.key_weight_scale, context)) {
            SendReceive.getInstance().disclistner();
                    }
    }
}
