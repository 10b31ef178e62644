/*
 * Shows the stock rows staged in StockItemAdapter.stlist and lets the user edit or drop each one
 * through a full-screen dialog. onBindViewHolder fills a row from a StockItemPojo, shows or hides
 * the date and price depending on the activity's action and the global AppConst.type, and makes a
 * tap on the row open openDialog. openDialog sets up the form for the current type, fills date
 * fields through one shared Calendar and one date listener, and checks the input on save. On save
 * it writes the values back into the model and the shared list and posts "updateStock" on the
 * EventBus. The adapter holds the same list object as StockItemAdapter, so edits and removals here
 * change that static list directly.
 */
package com.brileno.royalpos.adapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.AddStockActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.StockItemPojo;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    String TAG = "StockListAdapter";
    /**
     * Stays empty unless the context is an AddStockActivity; it is compared with "request_stock"
     * to hide dates, prices and the expiry checks.
     */
    String action = "";
    /**
     * Used both to parse stored date strings and to format dates picked in the dialog, so dates
     * written back to the model are in year-month-day form.
     */
    SimpleDateFormat defaultfmt = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One Calendar serves all three date fields; each field's click handler reseeds it from that
     * field's text before opening a picker, so values do not leak between fields unless a field is
     * empty.
     */
    Calendar dateAndTime = Calendar.getInstance();
    /**
     * Assigned near the end of each openDialog call and read by the date fields' click handlers
     * only when they fire, so pickers report to the listener of the most recently opened dialog.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * The same object as StockItemAdapter.stlist, not a copy, so getItemCount and onBindViewHolder
     * see additions and removals made through either class.
     */
    private List<StockItemPojo> list;

    /**
     * Takes the list and the action once, at construction; with any other kind of context the
     * action stays "" and the request_stock branches never apply.
     */
    public StockListAdapter(Context context) {
        this.context = context;
        list = StockItemAdapter.stlist;
        if (context instanceof AddStockActivity) {
            action = ((AddStockActivity) context).action;
        }

    }

    /**
     * Returns the live shared list, so callers that change it change what this adapter shows.
     */
    public List<StockItemPojo> getItems() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_confirm_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final StockItemPojo model = list.get(position);
        final ViewHolderPosts holder1 = (ViewHolderPosts) holder;
        holder1.tvitem.setText(model.getStock_item_name());


        // Stock requests and reconciles carry no stock date in the row; every other combination
        // shows the model's date text.
        if (action.equals("request_stock") || AppConst.type.equals("reconcile")) {
            holder1.tvdate.setVisibility(View.GONE);
        } else {
            holder1.tvdate.setVisibility(View.VISIBLE);
            holder1.tvdate.setText(model.getStock_date());
        }

        // The price shows only when the type is "add", the action is not "request_stock" and the
        // total price is non-blank; for example type "minus" always hides it, and an "add" row
        // with price "  " hides it too.
        if (action.equals("request_stock") || !AppConst.type.equals("add") || model.getTotal_price() == null || model.getTotal_price().trim().length() == 0) {
            holder1.tvprice.setVisibility(View.GONE);
        } else {
            holder1.tvprice.setVisibility(View.VISIBLE);
            holder1.tvprice.setText(model.getTotal_price());
        }
        // With a unit name the row reads quantity then unit, for example "5" and "kg" give "5 kg";
        // without one only the quantity is shown.
        if (model.getUnit_name() != null) {
            holder1.tvstock.setText(model.getAdd_stock() + " " + model.getUnit_name());
        } else {
            holder1.tvstock.setText("" + model.getAdd_stock());
        }


        // The position is captured at bind time; save and remove in the dialog use it as the index
        // into StockItemAdapter's lists.
        holder1.lls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(model, position);
            }
        });

    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id belongs to a place in the list rather than to a particular
        // stock item.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position; onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }


    /**
     * View Holder class *
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvstock;
        TextView tvitem;
        TextView tvdate;
        TextView tvprice;
        LinearLayout lls;

        public ViewHolderPosts(View itemView) {
            super(itemView);

            tvstock = itemView.findViewById(R.id.tvstock);
            tvitem = itemView.findViewById(R.id.tvitem);
            tvdate = itemView.findViewById(R.id.tvdate);
            tvprice = itemView.findViewById(R.id.tvprice);
            lls = itemView.findViewById(R.id.lls);

        }
    }

    /**
     * Builds and shows an edit dialog for one row. Fields are pre-filled from the model, and the
     * model is changed only when save passes its checks. Remove deletes the row at pos from both
     * of StockItemAdapter's lists. Close drops any edits.
     */
    private void openDialog(final StockItemPojo model, final int pos) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recipe_update_param);
        // Keeps the keyboard hidden when the dialog opens, since several fields open date pickers
        // instead of taking typed text.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ImageView ivclose = (ImageView) dialog.findViewById(R.id.ivclose);
        TextView tvtitle = (TextView) dialog.findViewById(R.id.tvtitle);
        tvtitle.setText(model.getStock_item_name() + "    " + model.getPurchased_unit_name());
        TextView txtDate = dialog.findViewById(R.id.txtdate);
        TextView txtMfgDate = dialog.findViewById(R.id.txtmfgdate);
        txtMfgDate.setTypeface(AppConst.font_regular(context));
        TextView txtExpDate = dialog.findViewById(R.id.txtexpdate);
        txtExpDate.setTypeface(AppConst.font_regular(context));
        final EditText etqty = dialog.findViewById(R.id.etqty);
        etqty.setTypeface(AppConst.font_regular(context));
        final EditText etmfgdt = dialog.findViewById(R.id.etmfgdate);
        etmfgdt.setTypeface(AppConst.font_regular(context));
        final EditText etexpdt = dialog.findViewById(R.id.etexpdate);
        etexpdt.setTypeface(AppConst.font_regular(context));
        final EditText etdt = dialog.findViewById(R.id.etdate);
        etdt.setTypeface(AppConst.font_regular(context));
        final EditText etcmt = dialog.findViewById(R.id.etcmt);
        etcmt.setTypeface(AppConst.font_regular(context));
        LinearLayout llconsumption = dialog.findViewById(R.id.llconsumption);
        LinearLayout llunit = dialog.findViewById(R.id.llunit);
        final RadioButton rbuse = dialog.findViewById(R.id.rbuse);
        rbuse.setTypeface(AppConst.font_regular(context));
        RadioButton rbpurchase = dialog.findViewById(R.id.rbpurchase);
        rbpurchase.setTypeface(AppConst.font_regular(context));
        final LinearLayout llexp = dialog.findViewById(R.id.llstockexpiry);
        LinearLayout llprice = dialog.findViewById(R.id.llprice);
        LinearLayout llother = dialog.findViewById(R.id.llother);
        final EditText ettotprice = dialog.findViewById(R.id.ettotprice);
        ettotprice.setTypeface(AppConst.font_regular(context));
        final EditText etbatchno = dialog.findViewById(R.id.etbatchno);
        etbatchno.setTypeface(AppConst.font_regular(context));
        String settings = M.retriveVal(M.key_stock_expiry, context);
        String settings_2 = M.retriveVal(M.key_brand_stock_expiry, context);
        // The expiry section needs all three flags to be "on", compared without case: the app
        // setting, the brand setting and the item's own module flag. Any one that is null or
        // different turns it off.
        boolean en_stock_expiry = (settings != null && settings.equalsIgnoreCase("on")) && (model.getStock_expiry_module() != null && model.getStock_expiry_module().equalsIgnoreCase("on")) && (settings_2 != null && settings_2.equalsIgnoreCase("on"));
        // For type "add" without a stock request, the form shows the price and, if enabled, the
        // expiry fields. For an "add" request it hides llother. Every other type shows the
        // consumption controls and hides the price.
        if (AppConst.type.equals("add")) {
            if (!action.equals("request_stock")) {

                llconsumption.setVisibility(View.GONE);
                llprice.setVisibility(View.VISIBLE);
                ettotprice.setText(model.getTotal_price());
                if (en_stock_expiry) {
                    llexp.setVisibility(View.VISIBLE);
                    etmfgdt.setText(model.getMfg_date());
                    etbatchno.setText(model.getBatchno());
                    etexpdt.setText(model.getExpiry_date());
                }
            } else {
                llother.setVisibility(View.GONE);
            }
        } else {
            llconsumption.setVisibility(View.VISIBLE);
            llprice.setVisibility(View.GONE);

            // The unit choice only applies to items sold by weight; other items keep no unit.
            if (model.getSold_by().equals("weight")) {
                llunit.setVisibility(View.VISIBLE);
            } else llunit.setVisibility(View.GONE);
            Log.d(TAG, model.getUsed_unit_name() + " " + model.getPurchased_unit_name());
            rbuse.setText(model.getUsed_unit_name());
            rbpurchase.setText(model.getPurchased_unit_name());

            // If the used and purchased units are the same, only the purchase option remains.
            // Otherwise the use option is pre-checked when the row's current unit is the used
            // unit.
            if (model.getUsed_unit_id().equals(model.getPurchased_unit_id())) {
                rbuse.setVisibility(View.GONE);
            } else if (model.getUsed_unit_id().equals(model.getUnit_id())) {
                rbuse.setChecked(true);
            }

            // Reconcile entries carry no stock date, so its label and field are hidden.
            if (AppConst.type.equals("reconcile")) {
                etdt.setVisibility(View.GONE);
                txtDate.setVisibility(View.GONE);
            }
        }
        etcmt.setText(model.getComment());
        // Puts the cursor after any existing comment text so typing appends.
        etcmt.setSelection(etcmt.getText().length());
        ImageView btnsave = (ImageView) dialog.findViewById(R.id.btnsave);
        final LinearLayout btnremove = (LinearLayout) dialog.findViewById(R.id.btnremove);
        if (model.getAdd_stock() != null) {
            etqty.setText(model.getAdd_stock());
        }
        if (model.getStock_date() != null) {
            etdt.setText(model.getStock_date());
        }
        etqty.setSelection(etqty.getText().length());
        etdt.setSelection(etdt.getText().length());
        // Seeds the shared calendar from the row's stock date. If the date is missing or parsing
        // fails, the calendar keeps its previous value.
        try {
            if (model.getStock_date() != null) {
                this.dateAndTime.setTime(this.defaultfmt.parse(model.getStock_date()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // the tag on etdt records which date field the picker is editing
        etdt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (etdt.getText().toString().length() > 0) {
                    try {
                        StockListAdapter.this.dateAndTime.setTime(StockListAdapter.this.defaultfmt.parse(etdt.getText().toString()));
                    } catch (ParseException parse) {
                        parse.printStackTrace();
                    }
                }
                etdt.setTag("date");
                // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH. The
                // listener passed here is the field value at click time, which openDialog has
                // already set by then.
                DatePickerDialog d = new DatePickerDialog(StockListAdapter.this.context, R.style.DatePickerTheme, StockListAdapter.this.dateSetListener, StockListAdapter.this.dateAndTime.get(1), StockListAdapter.this.dateAndTime.get(2), StockListAdapter.this.dateAndTime.get(5));
                // A stock date cannot be later than today.
                d.getDatePicker().setMaxDate(new Date().getTime());
                d.show();
            }
        });
        etmfgdt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (etmfgdt.getText().toString().length() > 0) {
                    try {
                        StockListAdapter.this.dateAndTime.setTime(StockListAdapter.this.defaultfmt.parse(etmfgdt.getText().toString()));
                    } catch (ParseException parse) {
                        parse.printStackTrace();
                    }
                }
                // The tag is set on etdt even for the manufacturing field, because the date
                // listener reads the tag only from etdt.
                etdt.setTag("mfg_date");
                DatePickerDialog d = new DatePickerDialog(StockListAdapter.this.context, R.style.DatePickerTheme, StockListAdapter.this.dateSetListener, StockListAdapter.this.dateAndTime.get(1), StockListAdapter.this.dateAndTime.get(2), StockListAdapter.this.dateAndTime.get(5));
                d.getDatePicker().setMaxDate(new Date().getTime());
                d.show();
            }
        });
        etexpdt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (etexpdt.getText().toString().length() > 0) {
                    try {
                        StockListAdapter.this.dateAndTime.setTime(StockListAdapter.this.defaultfmt.parse(etexpdt.getText().toString()));
                    } catch (ParseException parse) {
                        parse.printStackTrace();
                    }
                }
                etdt.setTag("exp_date");
                DatePickerDialog d = new DatePickerDialog(StockListAdapter.this.context, R.style.DatePickerTheme, StockListAdapter.this.dateSetListener, StockListAdapter.this.dateAndTime.get(1), StockListAdapter.this.dateAndTime.get(2), StockListAdapter.this.dateAndTime.get(5));
                // An expiry date cannot be earlier than today, the reverse of the other two
                // pickers.
                d.getDatePicker().setMinDate(new Date().getTime());
                d.show();
            }
        });
        // Writes the picked date into the field named by etdt's tag, formatted with defaultfmt;
        // "date" and "mfg_date" go to their own fields and any other tag goes to the expiry field.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                StockListAdapter.this.dateAndTime.set(1, year);
                StockListAdapter.this.dateAndTime.set(2, monthOfYear);
                StockListAdapter.this.dateAndTime.set(5, dayOfMonth);

                if (etdt.getTag().toString().equals("date")) {
                    etdt.setText(StockListAdapter.this.defaultfmt.format(StockListAdapter.this.dateAndTime.getTime()));
                    etdt.setSelection(etdt.getText().length());
                } else if (etdt.getTag().toString().equals("mfg_date")) {
                    etmfgdt.setText(StockListAdapter.this.defaultfmt.format(StockListAdapter.this.dateAndTime.getTime()));
                    etmfgdt.setSelection(etmfgdt.getText().length());
                    // expiry follows from the manufacturing date plus the item's shelf life
                    if (!(model.getExpiry_days() == null || model.getExpiry_days().isEmpty())) {
                        // The shelf life is parsed as whole days and added to the calendar. For
                        // example, choosing a manufacturing date with expiry_days "30" fills the
                        // expiry field with the date 30 days later. The calendar keeps that later
                        // date until a field is clicked again.
                        StockListAdapter.this.dateAndTime.add(5, Integer.parseInt(model.getExpiry_days()));
                        etexpdt.setText(StockListAdapter.this.defaultfmt.format(StockListAdapter.this.dateAndTime.getTime()));
                    }
                } else {

                    etexpdt.setText(StockListAdapter.this.defaultfmt.format(StockListAdapter.this.dateAndTime.getTime()));
                    etexpdt.setSelection(etexpdt.getText().length());


                }
            }
        };
        // Publishing the listener here lets the pickers of this dialog reach the fields it
        // captured.
        this.dateSetListener = listener;
        btnsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String st_qty = etqty.getText().toString();
                String date = etdt.getText().toString();
                String mfg_date = etmfgdt.getText().toString();
                String exp_date = etexpdt.getText().toString();
                String price = ettotprice.getText().toString();
                String used_unit_id;
                String used_unit_name;
                // Weight items take the used unit only for non-"add" types with the use option
                // checked; otherwise they take the purchased unit. Other items get an empty unit
                // id and name.
                if (model.getSold_by().equals("weight")) {
                    if (!AppConst.type.equals("add") && rbuse.isChecked()) {
                        used_unit_id = model.getUsed_unit_id();
                        used_unit_name = model.getUsed_unit_name();
                    } else {
                        used_unit_id = model.getPurchased_unit_id();
                        used_unit_name = model.getPurchased_unit_name();
                    }
                } else {
                    used_unit_id = "";
                    used_unit_name = "";
                }
                // A trailing decimal point is stripped before parsing, for example "12." becomes
                // "12".
                if (st_qty.endsWith(".")) {
                    st_qty = st_qty.replace(".", "");
                }
                if (price.endsWith(".")) {
                    price = price.replace(".", "");
                }
                // A blank price is stored as "0", so the model never gets an empty total price
                // from this dialog.
                if (price.trim().length() == 0) {
                    price = "0";
                }
                // Outside reconcile, an empty quantity or one that parses to zero (for example
                // "0.0") removes the row through the remove button's handler instead of saving.
                if (!AppConst.type.equals("reconcile") && st_qty.length() == 0) {
                    btnremove.performClick();
                } else if (!AppConst.type.equals("reconcile") && Double.parseDouble(st_qty) == 0.0d) {
                    btnremove.performClick();
                } else if (!AppConst.type.equals("reconcile") || etcmt.getText().toString().trim().length() != 0) {
                    // When the expiry section is visible and this is not a request, the
                    // manufacturing date, expiry date and batch number must be filled, checked in
                    // that order. Only the first empty one gets an error.
                    if (!action.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etmfgdt.getText().toString().length() == 0) {
                        etmfgdt.setError(context.getString(R.string.empty_mfg_date));
                    } else if (!action.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etexpdt.getText().toString().length() == 0) {
                        etexpdt.setError(context.getString(R.string.empty_expiry_date));
                    } else if (!action.equals("request_stock") && llexp.getVisibility() == View.VISIBLE && etbatchno.getText().toString().length() == 0) {
                        etbatchno.setError(context.getString(R.string.empty_batchno));
                    } else if (!AppConst.type.equals("minus") || Double.parseDouble(st_qty) <= Double.parseDouble(model.getIn_stock())) {
                        model.setAdd_stock(st_qty);
                        model.setStock_date(date);
                        model.setExpiry_date(exp_date);
                        model.setMfg_date(mfg_date);
                        model.setBatchno(etbatchno.getText().toString());
                        model.setComment(etcmt.getText().toString());
                        model.setUnit_name(used_unit_name);
                        model.setUnit_id(used_unit_id);
                        model.setTotal_price(price);
                        // Writes the model back at the bound position and redraws every row. The
                        // "updateStock" event lets other subscribers react to the change.
                        StockItemAdapter.stlist.set(pos, model);
                        notifyDataSetChanged();
                        EventBus.getDefault().post("updateStock");
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, R.string.error_consumption_stock_greater, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    etcmt.setError(StockListAdapter.this.context.getString(R.string.empty_comment));
                }
            }
        });
        btnremove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both lists are indexed by the same position, so they are removed together at pos
                // to keep them in step.
                StockItemAdapter.stidlist.remove(pos);
                StockItemAdapter.stlist.remove(pos);
                notifyDataSetChanged();
                EventBus.getDefault().post("updateStock");
                dialog.dismiss();
            }
        });
        ivclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing only dismisses; field values never reached the model, so the row keeps
                // its previous data.
                dialog.dismiss();
            }
        });
        dialog.show();

    }


}
