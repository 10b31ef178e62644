/*
 * Shows stock items with their current quantity and unit, filters them by a text query, and opens
 * an ItemStockDialog for the tapped item. list keeps the full set, while itemsFiltered is what
 * gets bound and counted. The Filter builds a subset from the full list and swaps it in when
 * results are published. The static stlist is shared state that StockListAdapter takes as its own
 * data, so both see the same entries.
 */
package com.brileno.royalpos.adapter.inventory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.inventory.ItemStockDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class StockItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {
    /**
     * Static, so it outlives any adapter instance and can be reached from any class;
     * StockListAdapter holds this exact list by reference.
     */
    public static ArrayList<StockItemPojo> stlist = new ArrayList<>();
    public static ArrayList<Integer> stidlist = new ArrayList<>();
    PrintFormat pf;
    String TAG = "StockItemAdapter";
    Context context;
    Activity activity;
    /**
     * Both start as the same reference, and an empty query makes itemsFiltered the full list
     * again.
     */
    private List<StockItemPojo> list, itemsFiltered;

    public StockItemAdapter(List<StockItemPojo> list, Context context, Activity activity) {
        this.context = context;
        pf = new PrintFormat(this.context);
        this.list = list;
        this.itemsFiltered = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_stock_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final StockItemPojo pojo = itemsFiltered.get(position);
        final ViewHolderPosts holder = (ViewHolderPosts) viewHolder;

        holder.tvstock.setText(pojo.getStock_item_name());
        // Current stock is set only when present; when it is null, the TextView keeps whatever
        // text the recycled holder had.
        if (pojo.getActual_stock() != null){
            holder.tvcurrstock.setText(pf.setFormat1(pojo.getActual_stock()));

        }


        // In portrait the unit is packed into the stock text, e.g. actual stock "12" and unit "kg"
        // give "12 kg" after setFormat1 formats 12. Name and stock then get equal halves of the
        // row (width 0, weight 0.5 each), and tvunit's visibility is left as it is. In landscape
        // the unit shows in its own tvunit column.
        if (pojo.getPurchased_unit_name() != null && pojo.getPurchased_unit_name().trim().length() > 0) {
            if (AppConst.isPortrait(context)) {
                holder.tvcurrstock.setText(pf.setFormat1(pojo.getActual_stock()) + " " + pojo.getPurchased_unit_name());
                LinearLayout.LayoutParams paramsstock = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
                LinearLayout.LayoutParams paramsunit = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
                holder.tvcurrstock.setLayoutParams(paramsstock);
                holder.tvstock.setLayoutParams(paramsunit);
            } else {
                holder.tvunit.setVisibility(View.VISIBLE);
                holder.tvunit.setText(pojo.getPurchased_unit_name());

            }

        } else {
            holder.tvunit.setVisibility(View.GONE);
        }
        holder.llstock.setOnClickListener(view -> {
            ItemStockDialog alert = new ItemStockDialog(context, activity, pojo);
            // Closing the dialog's socket is tied to dismiss, so it runs however the dialog
            // closes.
            alert.setOnDismissListener(dialog -> alert.closesocket());
            alert.show();

        });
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

                // A match is a case-insensitive substring hit on the name, then the barcode, then
                // the product number. The else-if chain adds a row once even when several fields
                // match. Example: "mil" matches a row named "Milk", or one with barcode "890MIL1".
                // Barcode and product number are skipped when null; the name gets no null check.
                String charString = constraint.toString();
                List<StockItemPojo> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList = list;
                } else {
                    for (StockItemPojo row : list) {
                        if (row.getStock_item_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                        else if (row.getBarcode_no() != null && row.getBarcode_no().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                        else if (row.getProdct_no() != null && row.getProdct_no().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The whole list is redrawn with notifyDataSetChanged because the new subset can
                // differ at any position.
                itemsFiltered = (ArrayList<StockItemPojo>) results.values;
                StockItemAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only reused at the same
        // position, and portrait layout params set on one row stay with that row.
        return position;
    }

    public List<StockItemPojo> getItems() {
        // Returns the subset currently shown, not the full list.
        return itemsFiltered;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvstock;
        TextView tvcurrstock;
        TextView tvunit;


        LinearLayout llstock;
        LinearLayout llitem;


        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvstock = itemView.findViewById(R.id.tvstock);
            tvcurrstock = itemView.findViewById(R.id.tvcurrstock);
            tvunit = itemView.findViewById(R.id.tvunit);
            llstock = itemView.findViewById(R.id.llstock);
            llitem = itemView.findViewById(R.id.llitem);
        }

    }
}
