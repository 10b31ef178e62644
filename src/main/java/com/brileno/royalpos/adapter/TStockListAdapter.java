/*
 * Shows the rows chosen for a stock transfer and lets the user edit or remove each one in a
 * full-screen dialog. The adapter holds the same list object as TSItemAdapter.tslist, so changes
 * made through that static list show up here directly. Tapping a row opens the dialog, which is
 * pre-filled from the row's ItemPojo. Saving writes quantity, unit and batch back into the pojo
 * and the shared list; deleting removes the row from both tslist and tsidlist. Either action
 * refreshes the list and posts "updateTStock" on EventBus so other components can react.
 */
package com.brileno.royalpos.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.inventory.TransferStockActivity;
import com.brileno.royalpos.model.ItemPojo;
import com.brileno.royalpos.model.M;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TStockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same reference as TSItemAdapter.tslist, not a copy, so additions and removals made there
     * change what this adapter shows.
     */
    private List<ItemPojo> list;
    Context context;
    String TAG = "TStockListAdapter";

    public TStockListAdapter(Context context) {
        this.context = context;
        list = TSItemAdapter.tslist;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_confirm_row, parent, false);
        return new ViewHolderPosts(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemPojo pojo = list.get(position);
        final ViewHolderPosts holderPosts = (ViewHolderPosts) holder;

        holderPosts.tvitem.setText(pojo.getItem_name());

        holderPosts.tvdate.setVisibility(View.GONE);
        holderPosts.tvprice.setVisibility(View.GONE);

        // Shows the transfer quantity with its unit when one is set, e.g. "5" and "kg" give "5
        // kg"; otherwise just the quantity.
        if (pojo.getUnit_name() != null)
            holderPosts.tvstock.setText(pojo.getTransfer_stock() + " " + pojo.getUnit_name());
        else
            holderPosts.tvstock.setText(pojo.getTransfer_stock() + "");

        // The position captured here is the one the dialog later uses to replace or remove entries
        // in the shared lists.
        holderPosts.lls.setOnClickListener(view -> {
            openDialog(pojo, position);

        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView never reuses a holder from one
     * position for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public List<ItemPojo> getItems() {
        return list;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvstock, tvitem, tvdate, tvprice;
        LinearLayout lls;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvstock = (TextView) itemView.findViewById(R.id.tvstock);
            tvitem = (TextView) itemView.findViewById(R.id.tvitem);
            tvdate = (TextView) itemView.findViewById(R.id.tvdate);
            tvprice = (TextView) itemView.findViewById(R.id.tvprice);
            lls = (LinearLayout) itemView.findViewById(R.id.lls);

        }
    }

    /**
     * Builds the edit dialog for one row. Which sections it shows depends on the item's unit data
     * and, inside TransferStockActivity, on the stock-expiry settings. It returns at once; saving,
     * deleting and closing all happen in the click handlers below.
     */
    private void openDialog(ItemPojo pojo, int position) {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recipe_update_param);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView ivclose;
        TextView tvheading, txtdate, txtcmt;
        EditText etqty, etcmt, etdate;
        LinearLayout llconsumption, llunit, lltransfer;
        Spinner spnbatch;
        ImageView ivspn;

        RadioButton rbuse, rbpurchase;
        LinearLayout llprice;

        ivclose = (ImageView) dialog.findViewById(R.id.ivclose);
        tvheading = (TextView) dialog.findViewById(R.id.tvheading);

        txtdate = (TextView) dialog.findViewById(R.id.txtdate);
        txtcmt = (TextView) dialog.findViewById(R.id.txtcmt);
        txtcmt.setVisibility(View.GONE);
        etqty = (EditText) dialog.findViewById(R.id.etqty);
        etqty.setTypeface(AppConst.font_regular(context));
        etdate = (EditText) dialog.findViewById(R.id.etdate);
        etdate.setTypeface(AppConst.font_regular(context));
        etcmt = (EditText) dialog.findViewById(R.id.etcmt);
        etcmt.setVisibility(View.GONE);
        llconsumption = (LinearLayout) dialog.findViewById(R.id.llconsumption);
        llunit = (LinearLayout) dialog.findViewById(R.id.llunit);
        rbuse = (RadioButton) dialog.findViewById(R.id.rbuse);
        rbuse.setTypeface(AppConst.font_regular(context));
        rbpurchase = (RadioButton) dialog.findViewById(R.id.rbpurchase);
        rbpurchase.setTypeface(AppConst.font_regular(context));
        llprice = (LinearLayout) dialog.findViewById(R.id.llprice);
        ImageView ivadd = (ImageView) dialog.findViewById(R.id.ivadd);
        ivadd.setVisibility(View.VISIBLE);
        ImageView ivdelete = (ImageView) dialog.findViewById(R.id.ivdel);
        lltransfer = (LinearLayout) dialog.findViewById(R.id.lltransfer);
        spnbatch = (Spinner) dialog.findViewById(R.id.spnbatch);
        ivspn = (ImageView) dialog.findViewById(R.id.ivspn);


        llconsumption.setVisibility(View.VISIBLE);
        llprice.setVisibility(View.GONE);
        String usedUnitName = "";
        // && binds tighter than ||, so units are offered when sold_by is null, or when the
        // purchased unit id is set and not "0". For example, sold_by "x" with purchased id "0"
        // hides the unit choice.
        boolean unitavail = (pojo.getSold_by() == null || pojo.getPurchased_unit_id() != null && !pojo.getPurchased_unit_id().equals("0"));

        if (unitavail) {
            tvheading.setText(pojo.getItem_name() + "    " + pojo.getPurchased_unit_name());
            llunit.setVisibility(View.VISIBLE);
            rbuse.setText(pojo.getUsed_unit_name());
            rbpurchase.setText(pojo.getPurchased_unit_name());

            // When the used and purchased units are the same, only the purchased option is shown.
            // Otherwise the used unit is pre-selected if the row's current unit id matches it.
            if (pojo.getUsed_unit_id().equals(pojo.getPurchased_unit_id())) {
                rbuse.setVisibility(View.GONE);
            } else if (pojo.getUsed_unit_id().equals(pojo.getUnit_id())) {
                rbuse.setChecked(true);
            }
            // Passed to getBatch below; it stays empty when no unit choice is shown.
            usedUnitName = (pojo.getUsed_unit_name());

        } else {
            llunit.setVisibility(View.GONE);
            tvheading.setText(pojo.getItem_name());
        }

        // Batch selection appears only when all of these hold: both values read through
        // M.retriveVal are "on", the item's stock_expiry_module is "on", and the activity's outlet
        // spinner is tagged "on". The first check on the module ignores case; the second one does
        // not.
        String stockvar = M.retriveVal(M.key_stock_expiry, context);
        String stockMode = M.retriveVal(M.key_brand_stock_expiry, context);
        if (context instanceof TransferStockActivity) {
            if (stockvar != null && stockvar.equalsIgnoreCase("on") && pojo.getStock_expiry_module() != null && pojo.getStock_expiry_module().equalsIgnoreCase("on")) {
                if (stockMode != null && stockMode.equalsIgnoreCase("on")) {
                    if (pojo.getStock_expiry_module() != null && pojo.getStock_expiry_module().equals("on")) {
                        String toOutlet = ((TransferStockActivity) context).spnoutlet.getTag().toString();
                        if (toOutlet != null && toOutlet.equals("on")) {
                            lltransfer.setVisibility(View.VISIBLE);
                            // The spinner is tagged with the row's current batch id before the
                            // activity's getBatch fills it.
                            spnbatch.setTag(pojo.getBatch_id());

                            ((TransferStockActivity) context).getBatch(pojo.getItem_id(), spnbatch, usedUnitName);
                        }
                    }
                }
            }

        }

        etdate.setVisibility(View.GONE);
        txtdate.setVisibility(View.GONE);
        if (pojo.getTransfer_stock() != null)
            etqty.setText(pojo.getTransfer_stock());

        // Puts the cursor after the pre-filled quantity.
        etqty.setSelection(etqty.getText().length());

        ivadd.setOnClickListener(view -> {
            String qty = etqty.getText().toString();
            String id = "", unit = "", bId = null;
            // With the unit choice hidden, id and unit stay empty strings, and those empty values
            // are still written into the pojo on save.
            if (llunit.getVisibility() == View.VISIBLE) {
                if (rbuse.isChecked()) {
                    id = pojo.getUsed_unit_id();
                    unit = pojo.getUsed_unit_name();
                } else {
                    id = pojo.getPurchased_unit_id();
                    unit = pojo.getPurchased_unit_name();
                }
            }

            // The batch id is taken from the activity's batchList at the spinner's selected index,
            // so that list must match the spinner's entries. When no batch section is shown, bId
            // stays null and clears any earlier batch.
            if (context instanceof TransferStockActivity) {
                if (lltransfer.getVisibility() == View.VISIBLE) {
                    bId = (((TransferStockActivity) context).batchList.get(spnbatch.getSelectedItemPosition())).getId();
                }
            }


            // A trailing dot is stripped, e.g. "5." becomes "5".
            if (qty.endsWith(".")) {
                qty = qty.replace(".", "");
            }
            // An empty quantity is treated as a delete request, so clearing the field and saving
            // removes the row.
            if (qty.isEmpty()) {
                ivdelete.performClick();
            } else {

                pojo.setTransfer_stock(qty);
                pojo.setUnit_name(unit);
                pojo.setUnit_id(id);
                pojo.setBatch_id(bId);

                TSItemAdapter.tslist.set(position, pojo);
                notifyDataSetChanged();
                EventBus.getDefault().post("updateTStock");

                dialog.dismiss();
            }
        });

        ivdelete.setOnClickListener(view -> {
            // Removes the same index from tsidlist and tslist, keeping the two lists aligned by
            // position.
            TSItemAdapter.tsidlist.remove(position);
            TSItemAdapter.tslist.remove(position);
            notifyDataSetChanged();
            EventBus.getDefault().post("updateTStock");
            dialog.dismiss();

        });

        ivclose.setOnClickListener(view -> {
            dialog.dismiss();

        });
        dialog.show();

    }
}
