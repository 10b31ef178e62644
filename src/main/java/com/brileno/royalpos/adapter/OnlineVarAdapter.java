/*
 * Lists item variations (PreModel) with their category and variation names, in either switch mode
 * or price mode, chosen by setAction the same way as the single-item adapter. A switch change that
 * follows a touch calls OnlineItemsActivity.updateVarstatus with "in_stock" or "out_of_stock", and
 * in price mode tapping the price opens PriceDialog.setVar. The adapter is Filterable: the filter
 * matches the query against the full list, and publishResults swaps itemsFiltered, which both
 * binding and getItemCount read.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.OnlineItemsActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.PriceDialog;
import com.brileno.royalpos.model.PreModel;

import java.util.ArrayList;
import java.util.List;

public class OnlineVarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_ITEM = 1;
    /**
     * The full list the filter always searches; it is never replaced.
     */
    private final List<PreModel> list;
    /**
     * Starts as the same list object as list, and an empty query sets it back to that object.
     */
    private List<PreModel> itemsFiltered;
    Context context;
    String action;
    String TAG = "OnlineVarAdapter";

    public OnlineVarAdapter(List<PreModel> list, Context context) {
        this.context = context;
        this.list = list;
        itemsFiltered = list;
        action = null;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_var_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {
        // The position is read from the holder rather than taken from the parameter, and it drives
        // both the item lookup and the switch id.
        final int position = holder.getBindingAdapterPosition();
        final PreModel model = itemsFiltered.get(position);
        final ViewHolderPosts postHolder = (ViewHolderPosts) holder;
        postHolder.tvname.setText(model.getCat_name());
        postHolder.tvvarnm.setText(model.getPrenm());
        if (action == null) {
            postHolder.tvedit.setVisibility(View.GONE);
            postHolder.sw.setVisibility(View.VISIBLE);
            postHolder.sw.setTag(model.getPreid());
            postHolder.sw.setId(position);

            postHolder.sw.setOnTouchListener((v, event) -> {
                postHolder.isTouched = true;
                return false;
            });

            // The old listener is removed before setChecked so that the previous binding's
            // callback cannot fire for the programmatic change.
            postHolder.sw.setOnCheckedChangeListener(null);
            postHolder.isTouched = false;
            // Only "in_stock" checks the switch; any other status leaves it off.
            postHolder.sw.setChecked(model.getOnline_stock_status().equals("in_stock"));

            // Switching on sends "in_stock" and switching off sends "out_of_stock", but only when
            // a touch set isTouched first; the flag is cleared so that a later programmatic change
            // is ignored.
            postHolder.sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (postHolder.isTouched) {
                    postHolder.isTouched = false;
                    if (!isChecked) {
                        ((OnlineItemsActivity) context).updateVarstatus(model.getPreid(), "out_of_stock", null);
                        return;
                    }
                    ((OnlineItemsActivity) context).updateVarstatus(model.getPreid(), "in_stock", null);
                }
            });
        } else {
            postHolder.tvedit.setVisibility(View.VISIBLE);
            postHolder.sw.setVisibility(View.GONE);
            // The price is shown as stored, with no currency prefix.
            postHolder.tvedit.setText(model.getPreprice());
            postHolder.tvedit.setOnClickListener(view -> {
                PriceDialog dialog = new PriceDialog(context);
                dialog.setVar(model);
                dialog.show();
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call, and all of them read the same list and write the
        // same itemsFiltered.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                List<PreModel> filteredList = new ArrayList<>();
                // An empty query restores the unfiltered list itself rather than a copy.
                if (Key.isEmpty()) {
                    filteredList = list;
                } else {
                    // The match is case-insensitive on the variation name, then on the category
                    // name, and the else-if adds a row at most once. For example, the query "ch"
                    // adds a variation named "Cheese" through its name alone, without checking its
                    // category.
                    for (PreModel row : list) {
                        if (row.getPrenm().toLowerCase().contains(Key.toLowerCase())) {
                            filteredList.add(row);
                        } else if (row.getCat_name().toLowerCase().contains(Key.toLowerCase())) {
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
                // The list that is shown is replaced, and the whole list is redrawn.
                itemsFiltered = (ArrayList<PreModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvname, tvvarnm, tvedit;
        SwitchCompat sw;
        Boolean isTouched = false;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvname);
            tvvarnm = itemView.findViewById(R.id.tvvarname);
            sw = itemView.findViewById(R.id.sw);
            tvedit = itemView.findViewById(R.id.tvedit);
        }
    }

    /**
     * This does not notify the adapter, so rows already bound keep their mode until they are
     * rebound.
     */
    public void setAction(String action) {
        this.action = action;
    }
}
