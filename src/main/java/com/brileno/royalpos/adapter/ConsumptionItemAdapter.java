/*
 * Lists dishes with their purchase unit for stock consumption and opens
 * ItemRecipeConsumptionDialog for the tapped dish. getFilter narrows the shown rows by a
 * case-insensitive substring match on dish name, barcode or product number. The adapter keeps the
 * full list in list and the rows on screen in itemsFiltered, which start as the same list object.
 */
package com.brileno.royalpos.adapter;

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
import com.brileno.royalpos.dialog.inventory.ItemRecipeConsumptionDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishPojo;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    String TAG = "ConsumptionItemAdapter";
    private static final int TYPE_ITEM = 1;
    Context context;
    /**
     * Rows shown on screen; bind and count read this list, never list, so a filter result decides
     * what is visible.
     */
    List<DishPojo> itemsFiltered = new ArrayList<>();
    List<DishPojo> list;
    Activity activity;
    Boolean ismob = false;

    public ConsumptionItemAdapter(List<DishPojo> list, Context context, Activity activity) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        itemsFiltered = list;
        ismob = AppConst.isPortrait(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_stock_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DishPojo dishPojo = itemsFiltered.get(position);
        ViewHolderPosts posts = (ViewHolderPosts) holder;

        posts.tvstock.setText(dishPojo.getDishname());

        if (dishPojo.getPurchased_unit_name() != null && dishPojo.getPurchased_unit_name().trim().length() > 0) {
            posts.tvunit.setVisibility(View.VISIBLE);
            posts.tvunit.setText(dishPojo.getPurchased_unit_name());
        } else {
            // INVISIBLE rather than GONE keeps the unit's space in the row, and the row resets
            // visibility each bind because holders are recycled.
            posts.tvunit.setVisibility(View.INVISIBLE);
        }

        // The dialog receives the dish of this bound row, so it always matches the row that was
        // tapped even after filtering.
        posts.llstock.setOnClickListener(view -> {

            ItemRecipeConsumptionDialog consumptionDialog = new ItemRecipeConsumptionDialog(context, activity, dishPojo);
            consumptionDialog.show();
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                List<DishPojo> filteredList = new ArrayList<>();
                // An empty query restores the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    filteredList = list;
                } else {
                    for (DishPojo row : list) {
                        // Name is checked first with no null check, while barcode and product
                        // number are skipped when null. The else-if chain adds a row at most once;
                        // e.g. query "12" matching both name and barcode adds that dish a single
                        // time.
                        if (row.getDishname().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        } else if (row.getBarcode_no() != null && row.getBarcode_no().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        } else if (row.getProdct_no() != null && row.getProdct_no().toLowerCase().contains(charString.toLowerCase())) {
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible rows and redraws all of them, since no per-item change is
                // computed.
                itemsFiltered = (ArrayList<DishPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvstock, tvunit;

        LinearLayout llstock;

        public ViewHolderPosts(View view) {
            super(view);

            tvstock = view.findViewById(R.id.tvstock);
            tvunit = view.findViewById(R.id.tvunit);

            llstock = view.findViewById(R.id.llstock);

        }
    }
}
