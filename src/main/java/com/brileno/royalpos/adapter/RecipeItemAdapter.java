/*
 * Shows recipe stock items as rows in a RecyclerView that can be searched by name; tapping a row
 * opens a RecipeStockDialog for that item. The adapter holds the full list and a filtered list.
 * The Filter returned by getFilter swaps the filtered list and redraws. Row count, binding and
 * getItems all read the filtered list, so every position refers to the filtered rows, not the full
 * list.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.inventory.RecipeStockDialog;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class RecipeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_ITEM = 1;
    String TAG = "RecipeItemAdapter";
    ArrayList<Double> amtlist = new ArrayList<Double>();
    Context context;
    Activity activity;
    PrintFormat pf;
    /**
     * The list rows are drawn from; the constructor sets it to the same object as list, and each
     * filter run replaces it.
     */
    List<ReceipeStockPojo> itemsFiltered = new ArrayList<>();
    private List<ReceipeStockPojo> list;

    public RecipeItemAdapter(List<ReceipeStockPojo> list, Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        pf = new PrintFormat(context);
        this.list = list;
        // Both fields point to the caller's list object, so until a search runs, changes the
        // caller makes to that list show here on the next redraw.
        this.itemsFiltered = list;
        amtlist.clear();


    }


    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_recipe_row, parent, false);
        return new ViewHolderPosts(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        if (!itemsFiltered.isEmpty()) {
            final ReceipeStockPojo receipeStockPojo = itemsFiltered.get(position);

            final ViewHolderPosts sh = (ViewHolderPosts) holder;

            sh.tvstock.setText(receipeStockPojo.getRecipe_item_name());
            sh.tvunit.setText(" " + receipeStockPojo.getPurchased_unit_name());
            // If the purchase unit and the usage unit have the same id, the in-stock figure is
            // shown; otherwise the actual stock figure is shown. Both are formatted with
            // PrintFormat.setFormat1.
            if (receipeStockPojo.getPurchased_unit_id().equals(receipeStockPojo.getUsed_unit_id())) {
                sh.tvcurrst.setText(pf.setFormat1(receipeStockPojo.getIn_stock()));
            } else {
                sh.tvcurrst.setText(pf.setFormat1(receipeStockPojo.getActual_stock()));
            }


            // Each bind captures its own item, so the dialog always opens for the row that was
            // tapped.
            sh.ll.setOnClickListener(view -> {

                RecipeStockDialog d = new RecipeStockDialog(context, activity, receipeStockPojo);
                d.show();
            });


        }

    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }


    @Override
    public Filter getFilter() {

        return new Filter() {

            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();
                List<ReceipeStockPojo> filteredList = new ArrayList<>();

                // An empty query returns the full list object itself, not a copy, so the filtered
                // and full fields point to the same list again.
                if (charString.isEmpty()) {
                    filteredList = list;
                } else {

                    for (final ReceipeStockPojo row : list) {

                        // The match is a case-insensitive substring test, so the query "Mil" keeps
                        // both "Milk" and "Almond milk".
                        if (row.getRecipe_item_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                }

                final FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Android's Filter runs performFiltering off the UI thread and delivers this
                // callback on it, so swapping the list and calling notifyDataSetChanged here keeps
                // the redraw on the main thread.
                itemsFiltered = (ArrayList<ReceipeStockPojo>) results.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Returns the filtered rows currently shown, not the full list.
     */
    public List<ReceipeStockPojo> getItems() {

        return itemsFiltered;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same item gets a different id after the filter changes.
        return position;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvstock, tvunit, tvcurrst;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);

            tvstock = itemView.findViewById(R.id.tvstock);
            tvunit = itemView.findViewById(R.id.tvunit);
            tvcurrst = itemView.findViewById(R.id.tvcurrstock);
            ll = itemView.findViewById(R.id.ll);

        }
    }

}
