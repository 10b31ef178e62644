/*
 * Shows inventory categories as collapsible rows, each holding a nested list of its stock items
 * built by a StockItemAdapter. The caller's list is kept as the unfiltered source, while
 * itemsFiltered is what the rows actually show, and the Filter rebuilds it from a search string.
 * Expanded rows are tracked as position strings in selIndex and toggled by tapping a category
 * name, and every toggle rebinds all rows. Creating the adapter empties the two static lists held
 * by StockItemAdapter, so entries left there earlier do not carry over.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.inventory.StockItemAdapter;
import com.brileno.royalpos.model.CatInventoryPojo;
import com.brileno.royalpos.model.StockItemPojo;

import java.util.ArrayList;
import java.util.List;

public class CatInventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    String TAG = CatInventoryAdapter.class.getSimpleName();
    private static final int TYPE_ITEM = 1;
    Context context;

    private final List<CatInventoryPojo> list;

    Activity activity;

    /**
     * Positions of expanded rows in itemsFiltered, stored as decimal strings such as "0" or "3";
     * binding and click handling test membership with the same string form.
     */
    List<String> selIndex = new ArrayList<>();

    public CatInventoryAdapter(List<CatInventoryPojo> list, Context context, Activity activity) {
        super();
        this.context = context;
        this.list = list;
        // The displayed list starts as the same object as the source list, so before any filter
        // runs both fields refer to one list.
        itemsFiltered = list;
        this.activity = activity;

        // The static lists are created on first use and cleared on every construction, so after
        // this they are never null and start empty.
        if (StockItemAdapter.stidlist == null) {
            StockItemAdapter.stidlist = new ArrayList<>();
        }
        if (StockItemAdapter.stlist == null) {
            StockItemAdapter.stlist = new ArrayList<>();
        }
        StockItemAdapter.stlist.clear();
        StockItemAdapter.stidlist.clear();

        // first category starts expanded
        selIndex.add("0");
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_group_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Rows are read from itemsFiltered, not list, so positions refer to the current filter
        // result.
        final CatInventoryPojo pp = itemsFiltered.get(position);
        final ViewHolderPosts v = (ViewHolderPosts) holder;
        v.tvnm.setText("" + pp.getCuisine_name());

        Drawable arrow_up = context.getResources().getDrawable(R.drawable.keyboard_arrow_up);
        // The drawable is wrapped and mutated before tinting so the tint applies to this instance
        // only, not to other users of the same resource.
        arrow_up = DrawableCompat.wrap(arrow_up);
        arrow_up.mutate();
        DrawableCompat.setTint(arrow_up, context.getResources().getColor(R.color.base_color));

        if (pp.getInventory_item_data() != null && !pp.getInventory_item_data().isEmpty()) {
            // A fresh nested adapter is built on every bind, so a recycled holder never keeps the
            // items of the category it showed before.
            v.adapter = new StockItemAdapter(pp.getInventory_item_data(), context, activity);
            v.rv.setAdapter(v.adapter);

            if (selIndex.contains(position + "")) {
                v.rv.setVisibility(View.VISIBLE);
            } else {
                v.rv.setVisibility(View.GONE);
            }


        } else {
            // Categories without items still get an empty adapter so the recycled nested list
            // drops earlier items, and that list stays hidden whatever selIndex says.
            v.adapter = new StockItemAdapter(new ArrayList<>(), context, activity);
            v.rv.setAdapter(v.adapter);
            v.rv.setVisibility(View.GONE);
        }


        // Expanded rows get the base color and the tinted up arrow; collapsed rows get the primary
        // text color and the plain down arrow.
        if (selIndex.contains(position + "")) {
            v.tvnm.setTextColor(context.getResources().getColor(R.color.base_color));
            v.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_up, null);

        } else {
            v.tvnm.setTextColor(context.getResources().getColor(R.color.primary_text));
            v.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.keyboard_arrow_down), null);
        }

        // Tapping the name flips this position in selIndex: tapping row 0 turns ["0"] into [], and
        // tapping row 2 turns it into ["0","2"]. The full refresh then redraws colors, arrows and
        // nested list visibility.
        v.tvnm.setOnClickListener(view -> {

            if (selIndex.contains(position + "")) {
                selIndex.remove(position + "");
            } else {
                selIndex.add(position + "");
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    List<CatInventoryPojo> itemsFiltered = new ArrayList<>();

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence charSequence) {
                final String charString = charSequence.toString();
                List<CatInventoryPojo> filteredList = new ArrayList<>();
                List<String> dupidlist = new ArrayList<>();

                // An empty query returns the original list object rather than a copy.
                if (charString.isEmpty()) {
                    filteredList = list;
                } else {
                    for (CatInventoryPojo row : list) {

                        // Matching is a case-insensitive substring test, and a category whose name
                        // matches is added whole without looking at its items.
                        if (row.getCuisine_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                            dupidlist.add(row.getCuisine_id() + "");
                        } else {
                            // match on stock item name, barcode or product number
                            if (row.getInventory_item_data() != null && !row.getInventory_item_data().isEmpty()) {
                                // Otherwise the category is added when its first stock item
                                // matches by name, barcode or product number, and the break stops
                                // scanning the rest of that category. Barcode and product number
                                // are skipped when null. For example, the query "ab" matches an
                                // item with barcode "XAB1", so its category is kept.
                                for (StockItemPojo items : row.getInventory_item_data()) {
                                    if (items.getStock_item_name().toLowerCase().contains(charString.toLowerCase()) ||
                                            (items.getBarcode_no() != null && items.getBarcode_no().toLowerCase().contains(charString.toLowerCase())) ||
                                            (items.getProdct_no() != null && items.getProdct_no().toLowerCase().contains(charString.toLowerCase()))) {

                                        if (!dupidlist.contains(row.getCuisine_id())) {
                                            filteredList.add(row);
                                            dupidlist.add(row.getCuisine_id() + "");
                                            break;
                                        }


                                    }
                                }
                            }


                        }

                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // selIndex is left unchanged, so expanded state stays tied to positions in the new
                // result rather than to particular categories.
                itemsFiltered = (ArrayList<CatInventoryPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == list.size()) ? TYPE_ITEM : TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm;
        RecyclerView rv;
        StockItemAdapter adapter;


        public ViewHolderPosts(View itemView) {

            super(itemView);
            tvnm = itemView.findViewById(R.id.tvcategory);


            rv = itemView.findViewById(R.id.rvitem);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            rv.setLayoutManager(manager);
            rv.setHasFixedSize(true);
            rv.setNestedScrollingEnabled(false);

        }
    }
}
