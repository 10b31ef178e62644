/*
 * Shows stock items in a RecyclerView, filters them by text, and opens a full-screen entry dialog
 * for the tapped item. Each row's click calls openDialog, which builds the dialog, checks the
 * input and then either merges the quantity into a matching entry of the static stlist or appends
 * a new entry with its id added to stidlist. Every change posts the "updateStock" event on the
 * default EventBus. Which dialog sections appear and which checks run depend on AppConst.type, the
 * hosting AddStockActivity's action, and the expiry settings read through M. Filtering replaces
 * itemsFiltered, which all row methods read, while list keeps the full set.
 */
package com.brileno.royalpos.adapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.AddStockActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.StockItemPojo;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Rows come from itemsFiltered. Saved entries live in the static stlist and stidlist, so they are
 * shared by every instance and outlive the adapter.
 */
public class StockItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    String TAG = StockItemAdapter.class.getSimpleName();
    /**
     * Entries built or merged by the dialog's save button. Within this class it is only appended
     * together with stidlist, so index i in both lists refers to the same entry.
     */
    public static ArrayList<StockItemPojo> stlist = new ArrayList<>();
    /**
     * Integer stock item ids, kept parallel to stlist. Save uses it to find earlier entries for
     * the same item, and an id can appear more than once.
     */
    public static ArrayList<Integer> stidlist = new ArrayList<>();
    Context context;
    /**
     * Both parses and formats every date field in the dialog, so typed dates must match yyyy-MM-dd
     * to seed the date picker.
     */
    SimpleDateFormat defaultfmt = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * List currently shown. It starts as the same object as list and is replaced on each filter
     * result.
     */
    List<StockItemPojo> itemsFiltered = new ArrayList<>();
    private List<StockItemPojo> list;
    /**
     * One calendar shared by all three date pickers and the date-set listener. Each picker opens
     * at whatever date it last held unless its field parses.
     */
    Calendar dateAndTime = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * itemsFiltered starts as the same list object, so all items show until a filter is applied.
     */
    public StockItemAdapter(List<StockItemPojo> list, Context context) {
        this.context = context;
        this.list = list;
        this.itemsFiltered = list;
    }

    /**
     * Returns the filtered view, not the full list.
     */
    public List<StockItemPojo> getItems() {
        return itemsFiltered;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_stock_row, parent, false);
        return new ViewHolderPosts(v);

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {
        // Positions index into itemsFiltered, so they match what the filter last published.
        final StockItemPojo model = itemsFiltered.get(p);
        final ViewHolderPosts holder1 = (ViewHolderPosts) holder;

        holder1.tvstock.setText(" " + model.getStock_item_name());
        // Stock is shown with two decimals, for example "3.456" becomes "3.46". A null value
        // leaves the view's previous text in place.
        if (model.getActual_stock() != null) {
            holder1.tvcurrstock.setText(String.format("%.2f", Double.parseDouble(model.getActual_stock())));
        }

        // INVISIBLE rather than GONE keeps the row's layout width when there is no unit name.
        if (model.getPurchased_unit_name() != null && model.getPurchased_unit_name().trim().length() > 0) {
            holder1.tvunit.setVisibility(View.VISIBLE);
            holder1.tvunit.setText(model.getPurchased_unit_name());
        } else
            holder1.tvunit.setVisibility(View.INVISIBLE);

        holder1.llstock.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   openDialog(model);
                                               }
                                           }
        );
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when the filter changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each position its own view type, so RecyclerView does not
        // reuse a holder from one position at another.
        return position;
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is a case-insensitive substring test on the item name, then the
                // barcode, then the product number. Each item is added at most once. Only the
                // barcode and product number are null-checked.
                String charString = constraint.toString();
                List<StockItemPojo> filteredList = new ArrayList<>();
                // An empty query returns the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    filteredList = list;
                } else {


                    for (StockItemPojo stockPojo : list) {
                        if (stockPojo.getStock_item_name().toLowerCase().contains((charString.toLowerCase()))) {
                            filteredList.add(stockPojo);
                        } else if (stockPojo.getBarcode_no() != null && stockPojo.getBarcode_no().toLowerCase().contains((charString.toLowerCase()))) {
                            filteredList.add(stockPojo);
                        } else if (stockPojo.getProdct_no() != null && stockPojo.getProdct_no().toLowerCase().contains((charString.toLowerCase()))) {
                            filteredList.add(stockPojo);
                        }

                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result list replaces itemsFiltered and the whole list is redrawn.
                itemsFiltered = (ArrayList<StockItemPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Holds the row views from add_stock_row. llstock is the tap target that opens the dialog.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvstock, tvcurrstock, tvunit;
        LinearLayout llstock;

        public ViewHolderPosts(View v) {
            super(v);
            tvstock = v.findViewById(R.id.tvstock);
            tvcurrstock = v.findViewById(R.id.tvcurrstock);
            tvunit = v.findViewById(R.id.tvunit);
            llstock = v.findViewById(R.id.llstock);
        }
    }

    /**
     * Builds the entry dialog for one item and wires its date pickers and save button. Nothing is
     * stored until save passes every check.
     */
    private void openDialog(final StockItemPojo model) {

        // Any context other than AddStockActivity gives an empty action, which is treated like any
        // action other than "request_stock".
        final String finalAction = context instanceof AddStockActivity ? ((AddStockActivity) context).action : "";
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recipe_update_param);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView ivClose = dialog.findViewById(R.id.ivclose);
        TextView tvtitle = dialog.findViewById(R.id.tvtitle);
        tvtitle.setText(model.getStock_item_name() + "    " + model.getPurchased_unit_name());

        TextView txtDate = dialog.findViewById(R.id.txtdate);
        txtDate.setTypeface(AppConst.font_regular(context));

        TextView txtmfgDate = dialog.findViewById(R.id.txtmfgdate);
        txtmfgDate.setTypeface(AppConst.font_regular(context));
        TextView txtexpDate = dialog.findViewById(R.id.txtexpdate);
        txtexpDate.setTypeface(AppConst.font_regular(context));

        final EditText etQty = dialog.findViewById(R.id.etqty);
        etQty.setTypeface(AppConst.font_regular(context));
        etQty.setSelection(etQty.getText().length());

        final EditText etdt = dialog.findViewById(R.id.etdate);
        etdt.setTypeface(AppConst.font_regular(context));
        // The stock date defaults to today in yyyy-MM-dd.
        etdt.setText(defaultfmt.format(new Date()));
        etdt.setSelection(etdt.getText().length());

        final EditText etmfgdt = dialog.findViewById(R.id.etmfgdate);
        etmfgdt.setTypeface(AppConst.font_regular(context));
        final EditText etexpdt = dialog.findViewById(R.id.etexpdate);
        etexpdt.setTypeface(AppConst.font_regular(context));
        final EditText etcmt = dialog.findViewById(R.id.etcmt);
        etcmt.setTypeface(AppConst.font_regular(context));

        LinearLayout llconsumption = dialog.findViewById(R.id.llconsumption);
        LinearLayout llUnit = dialog.findViewById(R.id.llunit);
        final RadioButton rbuse = dialog.findViewById(R.id.rbuse);
        rbuse.setTypeface(AppConst.font_regular(context));
        RadioButton rbpurchase = dialog.findViewById(R.id.rbpurchase);
        rbpurchase.setTypeface(AppConst.font_regular(context));
        LinearLayout llexp = dialog.findViewById(R.id.llstockexpiry);
        LinearLayout llother = dialog.findViewById(R.id.llother);
        LinearLayout llprice = dialog.findViewById(R.id.llprice);
        final EditText etprice = dialog.findViewById(R.id.ettotprice);
        etprice.setTypeface(AppConst.font_regular(context));


        final EditText etbatchno = dialog.findViewById(R.id.etbatchno);
        etbatchno.setTypeface(AppConst.font_regular(context));

        String stockExp = M.retriveVal(M.key_stock_expiry, context);
        String brandExp = M.retriveVal(M.key_brand_stock_expiry, context);

        // The expiry section is offered only when the stock expiry setting, the item's own expiry
        // flag and the brand expiry setting are all "on", ignoring case. A null counts as off.
        final boolean stockExpAv = stockExp != null && stockExp.equalsIgnoreCase("on") &&
                model.getStock_expiry_module() != null && model.getStock_expiry_module().equalsIgnoreCase("on") &&
                brandExp != null && brandExp.equalsIgnoreCase("on");


        // In add mode a "request_stock" action hides the other section. Any other action hides
        // consumption, shows price, and shows expiry only when all expiry flags are on. Any other
        // type shows consumption and hides price.
        if (AppConst.type.equals("add")) {

            if (finalAction.equals("request_stock")) {
                llother.setVisibility(View.GONE);
            } else {

                llconsumption.setVisibility(View.GONE);
                llprice.setVisibility(View.VISIBLE);

                if (stockExpAv) {
                    llexp.setVisibility(View.VISIBLE);
                }
            }
        } else {
            llconsumption.setVisibility(View.VISIBLE);
            llprice.setVisibility(View.GONE);

            // The unit chooser appears only for items sold by weight.
            if (model.getSold_by().equals("weight")) {
                llUnit.setVisibility(View.VISIBLE);
            } else
                llUnit.setVisibility(View.GONE);

            rbuse.setText(model.getUsed_unit_name());
            rbpurchase.setText(model.getPurchased_unit_name());
            // When the used and purchased units share an id, only the purchased choice stays
            // visible.
            if (model.getUsed_unit_id().equals(model.getPurchased_unit_id()))
                rbuse.setVisibility(View.GONE);

            // Reconcile mode hides the stock date, but the field still holds today's date and save
            // still reads it.
            if (AppConst.type.equals("reconcile")) {
                etdt.setVisibility(View.GONE);
                txtDate.setVisibility(View.GONE);
            }
        }

        final ImageView btnsave = dialog.findViewById(R.id.btnsave);
        LinearLayout btnremove = dialog.findViewById(R.id.btnremove);
        // The remove button is never shown from this dialog.
        btnremove.setVisibility(View.GONE);

        etdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A field that already holds a date seeds the picker with it. A parse failure
                // leaves the shared calendar at its previous value.
                if (etdt.getText().toString().length() > 0) {
                    try {
                        dateAndTime.setTime(defaultfmt.parse(etdt.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The tag on etdt tells the shared dateSetListener which field receives the picked
                // date. All three date handlers write their tag onto etdt.
                etdt.setTag("date");
                DatePickerDialog dialog = new DatePickerDialog(context, R.style.DatePickerTheme, dateSetListener, dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));
                // The stock date cannot be in the future.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });

        etmfgdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etmfgdt.getText().toString().length() > 0) {
                    try {
                        dateAndTime.setTime(defaultfmt.parse(etmfgdt.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The manufacture date is also capped at today.
                etdt.setTag("mfg_date");
                DatePickerDialog dialog = new DatePickerDialog(context, R.style.DatePickerTheme, dateSetListener, dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });

        etexpdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etexpdt.getText().toString().length() > 0) {
                    try {
                        dateAndTime.setTime(defaultfmt.parse(etexpdt.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                etdt.setTag("exp_date");
                DatePickerDialog dialog = new DatePickerDialog(context, R.style.DatePickerTheme, dateSetListener, dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));
                // The expiry date has a lower bound of today instead of an upper bound.
                dialog.getDatePicker().setMinDate(new Date().getTime());
                dialog.show();
            }
        });

        // This is assigned after the click handlers are set but before the dialog is shown. The
        // handlers read the field only when clicked, so they get this listener.
        dateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        dateAndTime.set(Calendar.YEAR, year);
                        dateAndTime.set(Calendar.MONTH, monthOfYear);
                        dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // "date" fills the stock date, "mfg_date" fills the manufacture date, and
                        // any other tag fills the expiry date.
                        if (etdt.getTag().toString().equals("date")) {
                            etdt.setText(defaultfmt.format(dateAndTime.getTime()));
                            etdt.setSelection(etdt.getText().length());
                        } else if (etdt.getTag().toString().equals("mfg_date")) {
                            etmfgdt.setText(defaultfmt.format(dateAndTime.getTime()));
                            etmfgdt.setSelection(etmfgdt.getText().length());

                            // Picking a manufacture date also fills expiry when expiry_days is
                            // set. For example, 30 moves the shared calendar 30 days on and writes
                            // that date to the expiry field. The calendar keeps the shifted date
                            // for the next picker.
                            if (model.getExpiry_days() != null && !model.getExpiry_days().isEmpty()) {
                                dateAndTime.add(Calendar.DAY_OF_MONTH, Integer.parseInt(model.getExpiry_days()));
                                etexpdt.setText(defaultfmt.format(dateAndTime.getTime()));
                            }
                        } else {
                            etexpdt.setText(defaultfmt.format(dateAndTime.getTime()));
                            etexpdt.setSelection(etexpdt.getText().length());
                        }
                    }
                };

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save reads every field first, picks the unit, trims a trailing dot, runs the
                // checks, and then merges or appends.
                String etqty11 = etQty.getText().toString();
                String etdt1 = etdt.getText().toString();
                String stockdatemfg = etmfgdt.getText().toString();
                String stockdateexp = etexpdt.getText().toString();
                String totPrice = etprice.getText().toString();

                String unit_id = "", unit_name = "";

                // Weight items use the purchased unit in add mode or when "use" is not checked,
                // otherwise the used unit. Other items keep empty unit id and name.
                if (model.getSold_by().equals("weight")) {
                    if (AppConst.type.equals("add") || !rbuse.isChecked()) {
                        unit_id = model.getPurchased_unit_id();
                        unit_name = model.getPurchased_unit_name();
                    } else {
                        unit_id = model.getUsed_unit_id();
                        unit_name = model.getUsed_unit_name();
                    }
                }

                // A trailing dot is removed before parsing, so "5." becomes "5". The replace
                // removes every dot in the text.
                if (etqty11.endsWith("."))
                    etqty11 = etqty11.replace(".", "");

                if (totPrice.endsWith("."))
                    totPrice = totPrice.replace(".", "");

                // An empty price is saved as "0".
                if (totPrice.trim().length() == 0)
                    totPrice = "0";

                // Only the first failing check sets an error and the dialog stays open. The
                // manufacture date, expiry date and batch checks apply only when the expiry
                // section is visible and the action is not "request_stock".
                if (etqty11.length() == 0) {
                    etQty.setError(context.getString(R.string.empty_qty));
                } else if (AppConst.type.equals("reconcile") && etcmt.getText().toString().trim().length() == 0) {
                    etcmt.setError(context.getString(R.string.empty_comment));
                } else if (!finalAction.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etmfgdt.getText().toString().length() == 0) {
                    etmfgdt.setError(context.getString(R.string.empty_mfg_date));
                } else if (!finalAction.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etexpdt.getText().toString().length() == 0) {
                    etexpdt.setError(context.getString(R.string.empty_expiry_date));
                } else if (!finalAction.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etbatchno.getText().toString().length() == 0) {
                    etbatchno.setError(context.getString(R.string.empty_batchno));
                } else {

                    // Decides between merging into an earlier entry and appending a new one. The
                    // id is parsed with Integer.parseInt, so it must be numeric.
                    Boolean add = false;
                    if (stidlist.contains(Integer.parseInt(model.getStock_item_id()))) {

                        // With exactly one earlier entry, it is merged only when the stock date
                        // matches and, for weight items, the unit id also matches. Otherwise a new
                        // entry is added.
                        if (Collections.frequency(stidlist, Integer.parseInt(model.getStock_item_id())) == 1) {


                            int pos = stidlist.indexOf(Integer.parseInt(model.getStock_item_id()));
                            StockItemPojo s = stlist.get(pos);

                            if (s.getStock_date().equals(etdt1)) {

                                if (model.getSold_by().equals("weight")) {
                                    if (!unit_id.equals(s.getUnit_id()))
                                        add = true;
                                    else {
                                        // Merging adds the quantities as floats, so "2.5" plus
                                        // "1.5" stores "4.0". The total price is replaced, not
                                        // summed.
                                        s.setAdd_stock("" + ((Float.parseFloat(s.getAdd_stock())) + Float.parseFloat(etqty11)));
                                        s.setTotal_price(totPrice);
                                        stlist.set(pos, s);
                                        add = false;
                                        EventBus.getDefault().post("updateStock");
                                        dialog.dismiss();
                                    }
                                } else {
                                    s.setAdd_stock("" + ((Float.parseFloat(s.getAdd_stock())) + Float.parseFloat(etqty11)));
                                    s.setTotal_price(totPrice);
                                    stlist.set(pos, s);
                                    add = false;
                                    EventBus.getDefault().post("updateStock");
                                    dialog.dismiss();
                                }
                            } else
                                add = true;
                        } else {
                            // With several earlier entries, add starts true. Every entry with the
                            // same id, date and, for weight items, unit gets the quantity added,
                            // and any such match turns add off.
                            add = true;
                            for (int i = 0; i < stidlist.size(); i++) {
                                int j = stidlist.get(i);
                                StockItemPojo s = stlist.get(i);

                                if (j == Integer.parseInt(model.getStock_item_id())) {
                                    if (s.getStock_date().equals(etdt1)) {

                                        if (model.getSold_by().equals("weight")) {
                                            if (unit_id.equals(s.getUnit_id())) {


                                                s.setAdd_stock("" + ((Float.parseFloat(s.getAdd_stock())) + Float.parseFloat(etqty11)));
                                                s.setTotal_price(totPrice);
                                                stlist.set(i, s);

                                                add = false;
                                                EventBus.getDefault().post("updateStock");
                                                dialog.dismiss();
                                            }
                                        } else {
                                            s.setAdd_stock("" + ((Float.parseFloat(s.getAdd_stock())) + Float.parseFloat(etqty11)));
                                            s.setTotal_price(totPrice);
                                            stlist.set(i, s);

                                            add = false;
                                            EventBus.getDefault().post("updateStock");
                                            dialog.dismiss();
                                        }

                                    }
                                }
                            }
                        }
                    } else {
                        // An item with no earlier entry is always appended.
                        add = true;
                    }


                    if (add) {
                        // A zero quantity appends nothing, but the dialog is still dismissed.
                        if (Float.parseFloat(etqty11) != 0) {

                            StockItemPojo s = new StockItemPojo();
                            s.setStock_item_id(model.getStock_item_id());
                            s.setStock_item_name(model.getStock_item_name());
                            s.setAdd_stock("" + etqty11);

                            s.setIn_stock(model.getIn_stock());
                            s.setStock_date(etdt1);
                            s.setMfg_date(stockdatemfg);
                            s.setExpiry_date(stockdateexp);

                            s.setStock_expiry_module(model.getStock_expiry_module());
                            s.setExpiry_days(model.getExpiry_days());

                            s.setBatchno(etbatchno.getText().toString());
                            s.setBarcode_no(model.getBarcode_no());
                            // This unit id is overwritten by the later setUnit_id(unit_id), so
                            // non-weight items end with an empty unit id.
                            s.setUnit_id(model.getPurchased_unit_id());
                            s.setSold_by(model.getSold_by());


                            s.setPurchased_unit_name(model.getPurchased_unit_name());
                            s.setPurchased_unit_id(model.getPurchased_unit_id());

                            s.setUsed_unit_name(model.getUsed_unit_name());
                            s.setUsed_unit_id(model.getUsed_unit_id());

                            s.setComment(etcmt.getText().toString());
                            s.setUnit_name(unit_name);
                            s.setUnit_id(unit_id);
                            s.setTotal_price(totPrice);
                            stlist.add(s);

                            // The id goes into stidlist right after the entry goes into stlist,
                            // which keeps the two lists aligned.
                            stidlist.add(Integer.parseInt(s.getStock_item_id()));
                            EventBus.getDefault().post("updateStock");
                        }
                        dialog.dismiss();
                    }

                }
            }
        });

        // Closing discards the typed input. Nothing is written to stlist.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
