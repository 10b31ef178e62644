/*
 * Shows online menu categories, each with a nested list of its items, and filters them by search
 * text and an out-of-stock checkbox. Each bound category gets its own OnlineItemsAdapter. A tap on
 * the category row calls setCheck on that adapter with the opposite of the category checkbox's
 * state. Filtering reads the full list and publishes a new itemsFiltered. updateList swaps the
 * source list without refreshing, so the new data appears only after the next filter run.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.OnlineItemsPojo;

import java.util.ArrayList;
import java.util.List;

public class OnlineCategoryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Static, so it is shared by every instance; each new adapter empties it in its constructor.
     */
    public static List<String> ids = new ArrayList<>();
    String TAG = "OnlineCategoryItemAdapter";
    Context context;
    private List<OnlineItemsPojo> list;
    private List<OnlineItemsPojo> itemsFiltered;
    /**
     * The out-of-stock checkbox from the host screen. Its state is read every time the filter
     * runs.
     */
    CheckBox cboutofstock;

    public OnlineCategoryItemAdapter(List<OnlineItemsPojo> list, Context context, CheckBox cboutofstock) {
        this.context = context;
        this.list = list;
        this.itemsFiltered = list;
        this.cboutofstock = cboutofstock;
        ids.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        final OnlineItemsPojo pojo = itemsFiltered.get(position);
        final ViewHolderPosts pholder = ((ViewHolderPosts) holder);


        pholder.tvnm.setText("" + pojo.getCategory_name());


        // A new nested adapter is built on every bind. Empty categories clear the nested adapter
        // and the click listener, so a recycled row keeps neither another category's items nor its
        // toggle.
        if (pojo.getCategory_item() != null && !pojo.getCategory_item().isEmpty()) {
            final OnlineItemsAdapter adapter = new OnlineItemsAdapter(pojo.getCategory_item(), context, pholder.cb);
            pholder.rv.setAdapter(adapter);
            pholder.ll.setOnClickListener(view -> {
                // The row checkbox ignores direct taps (see the holder), so tapping the row
                // toggles the whole category by passing the opposite of the current checked state.
                if (pholder.cb.isChecked()) {
                    adapter.setCheck(false);
                } else {
                    adapter.setCheck(true);
                }
            });

        } else {
            pholder.rv.setAdapter(null);
            pholder.ll.setOnClickListener(null);
        }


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
                String key = charSequence.toString();
                List<OnlineItemsPojo> filteredList = new ArrayList<>();

                // With an empty key and the box unchecked, the whole list is returned. With a key
                // and the box unchecked, a category is kept whole when its name or any item name
                // contains the key, ignoring case; e.g. key "pa" keeps "Pasta" and also "Drinks"
                // for its item "Papaya juice". With the box checked, only out-of-stock items are
                // kept, in a copy of their category, whether or not their names match the key.
                if (key.isEmpty() && !cboutofstock.isChecked()) {
                    filteredList = list;

                } else {

                    for (OnlineItemsPojo pojo : list) {

                        if (!key.isEmpty() && !cboutofstock.isChecked()) {

                            if (pojo.getCategory_name().toLowerCase().contains(key.toLowerCase())) {
                                filteredList.add(pojo);
                                continue;
                            }

                        }


                        if (pojo.getCategory_item() != null && !pojo.getCategory_item().isEmpty()) {

                            List<OnlineItemsPojo.Category_item> filtereditemList = new ArrayList<>();
                            for (OnlineItemsPojo.Category_item m : pojo.getCategory_item()) {

                                if (!key.isEmpty() && m.getItem_name().toLowerCase().contains(key.toLowerCase())) {
                                    if (!cboutofstock.isChecked()) {
                                        filteredList.add(pojo);
                                        break;
                                    } else {
                                        // Online stock status may be null; such items are not
                                        // out of stock.
                                        if ("out_of_stock".equals(m.getOnline_stock_status())) {
                                            filtereditemList.add(m);

                                        }
                                    }


                                } else {
                                    if (cboutofstock.isChecked()) {
                                        if ("out_of_stock".equals(m.getOnline_stock_status())) {
                                            filtereditemList.add(m);

                                        }
                                    }
                                }


                            }

                            if (!filtereditemList.isEmpty()) {
                                // A copy of the category holds the items kept here, so list keeps
                                // all its items for later filter runs.
                                OnlineItemsPojo fpojo = new OnlineItemsPojo();
                                fpojo.setCategory_id(pojo.getCategory_id());
                                fpojo.setCategory_name(pojo.getCategory_name());
                                fpojo.setCategory_item(filtereditemList);
                                filteredList.add(fpojo);
                            }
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
                // As in the source list, the result must be an ArrayList for this cast, because an
                // empty key with the box unchecked returns list itself.
                itemsFiltered = (ArrayList<OnlineItemsPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces only the source list; itemsFiltered and the visible rows stay as they were until
     * the filter runs again.
     */
    public void updateList(List<OnlineItemsPojo> list) {
        this.list = list;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvnm;
        RecyclerView rv;
        CheckBox cb;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            this.tvnm = itemView.findViewById(R.id.tvcategory);
            this.rv = itemView.findViewById(R.id.rvitem);
            this.rv.setLayoutManager(new LinearLayoutManager(context));
            // Nested scrolling is turned off so that scroll gestures move the outer list rather
            // than each category's item list.
            this.rv.setHasFixedSize(true);
            this.rv.setNestedScrollingEnabled(false);
            this.rv.setVisibility(View.VISIBLE);
            this.cb = itemView.findViewById(R.id.cb);
            this.cb.setClickable(false);
            this.ll = itemView.findViewById(R.id.ll);

        }
    }


}
