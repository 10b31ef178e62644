/*
 * Shows a quantity dialog for adding one item to a stock transfer list, then either merges the
 * quantity into an existing row or appends a new row when the quantity is nonzero. The constructor
 * sets up unit radio buttons and, when the host TransferStockActivity and the expiry settings
 * allow it, a batch spinner that the activity fills. The save click reads the unit, batch and
 * quantity and updates TSItemAdapter's static tslist and tsidlist, which are kept index-aligned.
 * Each change to those lists is followed by an "updateTStock" post on EventBus. When the weight
 * scale option is enabled, SendReceive readings overwrite the quantity while the dialog is
 * started, and onStop detaches them.
 */
package com.brileno.royalpos.dialog.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.TSItemAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.inventory.TransferStockActivity;
import com.brileno.royalpos.model.ItemPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.bluetooth.SendReceive;

import de.greenrobot.event.EventBus;

import java.util.Collections;

public class TransferItemDialog extends Dialog implements View.OnClickListener {

    String TAG = "TransferItemDialog";
    Context context;
    Activity activity;
    TextView tvtitle;
    ImageView ivclose;
    TextView txtdate;
    EditText etqty;
    EditText etdt;
    EditText etcmt;
    ItemPojo model;
    LinearLayout llcons;
    LinearLayout llunit;
    RadioButton rbuse;
    RadioButton rbpurchase;
    LinearLayout llprice;
    LinearLayout lltransfer;
    Spinner spnbatch;
    ImageView ivspn, btnsve, btnremove;

    public TransferItemDialog(Context context, Activity na, ItemPojo model) {
        super(context);
        DimenHelper dm = new DimenHelper();
        this.context = context;
        activity = na;
        requestWindowFeature(1);
        setContentView(R.layout.dialog_recipe_update_param);
        final int width;
        // Width comes from DimenHelper when an activity is given; without one the dialog spans the
        // full width.
        if (activity != null) {
            width = dm.getWidth(activity, context);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.model = model;
        ivclose = findViewById(R.id.ivclose);
        tvtitle = findViewById(R.id.tvheading);
        // The shared layout also carries date and comment inputs, which this dialog hides so only
        // quantity, unit and batch stay in use.
        txtdate = findViewById(R.id.txtdate);
        txtdate.setVisibility(View.GONE);
        findViewById(R.id.txtcmt).setVisibility(View.GONE);
        etqty = findViewById(R.id.etqty);
        etqty.setTypeface(AppConst.font_regular(context));
        // Puts the cursor after any preset quantity text.
        etqty.setSelection(etqty.getText().length());
        etdt = findViewById(R.id.etdate);
        etdt.setVisibility(View.GONE);
        etcmt = findViewById(R.id.etcmt);
        etcmt.setVisibility(View.GONE);
        llcons = findViewById(R.id.llconsumption);
        llunit = findViewById(R.id.llunit);
        rbuse = findViewById(R.id.rbuse);
        rbuse.setTypeface(AppConst.font_regular(context));
        rbpurchase = findViewById(R.id.rbpurchase);
        rbpurchase.setTypeface(AppConst.font_regular(context));
        llprice = findViewById(R.id.llprice);
        lltransfer = findViewById(R.id.lltransfer);
        spnbatch = findViewById(R.id.spnbatch);
        ivspn = findViewById(R.id.ivspn);
        btnsve = findViewById(R.id.ivadd);
        btnsve.setVisibility(View.VISIBLE);
        btnremove = findViewById(R.id.ivdel);
        btnremove.setVisibility(View.GONE);

        llcons.setVisibility(View.VISIBLE);
        llprice.setVisibility(View.GONE);
        String unit_name = model.getUsed_unit_name();
        // has_unit turns false only for an item with a sold_by value and a purchased unit id that
        // is null or "0". Such an item is transferred without a unit, so unit_name becomes empty
        // and the radio row is hidden.
        boolean has_unit = true;
        if (model.getSold_by() != null && (model.getPurchased_unit_id() == null ||
                model.getPurchased_unit_id().equals("0")))
            has_unit = false;
        if (has_unit) {
            tvtitle.setText(model.getItem_name() + "    " + model.getPurchased_unit_name());
            llunit.setVisibility(View.VISIBLE);
            rbuse.setText(model.getUsed_unit_name());
            rbpurchase.setText(model.getPurchased_unit_name());
            // When both unit ids are equal only the purchased option is shown, and onClick falls
            // back to the purchased unit whenever rbuse is unchecked.
            if (model.getUsed_unit_id().equals(model.getPurchased_unit_id()))
                rbuse.setVisibility(View.GONE);
        } else {
            llunit.setVisibility(View.GONE);
            unit_name = "";
            tvtitle.setText(model.getItem_name());
        }

        String stock_expiry = M.retriveVal(M.key_stock_expiry, context);
        String brand_stock_expiry = M.retriveVal(M.key_brand_stock_expiry, context);
        // The batch row appears only if every check holds: the host is TransferStockActivity, the
        // stock expiry and brand stock expiry settings are "on", the item's expiry module is "on",
        // and the outlet spinner's tag reads "on". onClick later reads the chosen batch from the
        // activity's batchList at the spinner position, so that list must stay aligned with
        // spnbatch.
        if (context instanceof TransferStockActivity && stock_expiry != null
                && stock_expiry.equalsIgnoreCase("on") && model.getStock_expiry_module()
                != null && model.getStock_expiry_module().equalsIgnoreCase("on")) {
            if (brand_stock_expiry != null && brand_stock_expiry.equalsIgnoreCase("on")) {
                if (model.getStock_expiry_module() != null && model.getStock_expiry_module()
                        .equals("on")) {
                    String from_outletid = ((TransferStockActivity) context).spnoutlet.getTag().toString();
                    if (from_outletid != null && from_outletid.equals("on")) {
                        lltransfer.setVisibility(View.VISIBLE);
                        ((TransferStockActivity) context).getBatch(model.getItem_id(), spnbatch, unit_name);
                    }
                }
            }
        }

        btnsve.setOnClickListener(this);
        btnremove.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        ivspn.setOnClickListener(this);

        // Each scale reading has its line breaks removed before it replaces the quantity, and the
        // field stops taking focus once a reading arrives.
        if (M.isCustomAllow(M.key_weight_scale, context)) {
            SendReceive.getInstance().startlistner();
            SendReceive.getInstance().setOnReceiveListener(received -> {
                etqty.setFocusable(false);
                etqty.setText(received.replace("\n", ""));
            });

        }
    }

    /**
     * Re-attaches the scale callback each time the dialog starts, because onStop swaps in an empty
     * one.
     */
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

    /**
     * The add icon saves, the close icon dismisses, and the spinner icon opens the batch dropdown.
     */
    @Override
    public void onClick(View view) {
        if (view == btnsve) {
            String qty = etqty.getText().toString();

            String unit_id = "";
            String unit_name = "";
            // unit_id and unit_name stay empty when the unit row is hidden, so merged and new rows
            // then carry no unit.
            if (llunit.getVisibility() == View.VISIBLE) {
                if (rbuse.isChecked()) {
                    unit_id = model.getUsed_unit_id();
                    unit_name = model.getUsed_unit_name();
                } else {
                    unit_id = model.getPurchased_unit_id();
                    unit_name = model.getPurchased_unit_name();
                }
            }
            String selected_batch_id = null;
            // selected_batch_id stays null unless the batch row is shown, and null later lets any
            // existing batch match.
            if (lltransfer.getVisibility() == View.VISIBLE &&
                    context instanceof TransferStockActivity) {
                selected_batch_id = ((TransferStockActivity) context).batchList
                        .get(spnbatch.getSelectedItemPosition()).getId();
            }

            // A trailing decimal point is dropped before parsing, so "3." becomes "3".
            if (qty.endsWith(".")) {
                qty = qty.replace(".", "");
            }
            if (qty.length() == 0) {
                etqty.setError(context.getString(R.string.empty_qty));
            } else {
                Boolean inserted = false;
                // tsidlist holds item ids at the same indexes as the tslist rows. One item can
                // appear more than once when its rows differ by unit or batch.
                if (TSItemAdapter.tsidlist.contains(Integer.parseInt(model.getItem_id()))) {
                    int i = 0;
                    // With exactly one existing row, a different unit (when units apply) or a
                    // different selected batch makes a new row. Otherwise the quantity is added to
                    // that row, so an existing "2.0" plus "3" stores "5.0".
                    if (Collections.frequency(TSItemAdapter.tsidlist, Integer.parseInt(model.getItem_id())) == 1) {
                        i = TSItemAdapter.tsidlist.indexOf(Integer.parseInt(model.getItem_id()));
                        ItemPojo cm = TSItemAdapter.tslist.get(i);
                        String found_unit_id = cm.getUnit_id();

                        if (llunit.getVisibility() == View.VISIBLE &&
                                !unit_id.equals(found_unit_id)) {
                            inserted = true;
                        } else if ((selected_batch_id != null && !selected_batch_id.equals(
                                cm.getBatch_id()))) {
                            inserted = true;
                        } else {
                            inserted = false;
                            float se = Float.parseFloat(cm.getTransfer_stock()) + Float.parseFloat(qty);
                            cm.setTransfer_stock("" + se);
                            TSItemAdapter.tslist.set(i, cm);
                            EventBus.getDefault().post("updateTStock");
                            dismiss();
                        }
                    } else {
                        // With several rows for the item, inserted starts true and turns false
                        // once a row with a matching unit and batch takes the quantity. If no row
                        // matches, a new row is appended below.
                        inserted = true;
                        for (int j = 0; j < TSItemAdapter.tsidlist.size(); j++) {
                            // only entries of the same item can be merged
                            if (Integer.parseInt(model.getItem_id()) != TSItemAdapter.tsidlist.get(j)) {
                                continue;
                            }
                            ItemPojo cm = TSItemAdapter.tslist.get(j);
                            String found_unit_id = cm.getUnit_id();

                            if (!(llunit.getVisibility() == View.VISIBLE &&
                                    !unit_id.equals(found_unit_id))) {
                                if ((selected_batch_id == null || selected_batch_id.equals(
                                        cm.getBatch_id()))) {
                                    inserted = false;
                                    float se = Float.parseFloat(cm.getTransfer_stock()) + Float.parseFloat(qty);
                                    cm.setTransfer_stock("" + se);
                                    TSItemAdapter.tslist.set(j, cm);
                                    EventBus.getDefault().post("updateTStock");
                                    dismiss();
                                }
                            }
                        }
                    }
                } else {
                    inserted = true;
                }
                // A zero quantity such as "0" adds no row but still closes the dialog.
                if (inserted) {

                    if (Float.parseFloat(qty) != 0) {
                        ItemPojo pojo = new ItemPojo();
                        pojo.setItem_id(model.getItem_id());
                        pojo.setItem_name(model.getItem_name());
                        pojo.setTransfer_stock(qty + "");
                        pojo.setUnit_name(unit_name);
                        pojo.setUnit_id(unit_id);
                        pojo.setSold_by(model.getSold_by());
                        pojo.setUsed_unit_id(model.getUsed_unit_id());
                        pojo.setUsed_unit_name(model.getUsed_unit_name());
                        pojo.setPurchased_unit_id(model.getPurchased_unit_id());
                        pojo.setPurchased_unit_name(model.getPurchased_unit_name());
                        pojo.setStock_expiry_module(model.getStock_expiry_module());
                        pojo.setBatch_id(selected_batch_id);

                        // Both static lists are appended together, which keeps the index alignment
                        // that the merge logic relies on.
                        TSItemAdapter.tslist.add(pojo);
                        TSItemAdapter.tsidlist.add(Integer.parseInt(pojo.getItem_id()));
                        EventBus.getDefault().post("updateTStock");
                    }
                    dismiss();
                }
            }
        } else if (view == ivclose) {
            dismiss();
        } else if (view == ivspn) {
            spnbatch.performClick();
        }
    }
}
