/*
 * Binds a list of online-menu items to rows that show either a stock switch or a tappable price,
 * depending on whether setAction has been given a non-null value. In switch mode the switch's
 * starting state comes from the item's online stock status when it has one, otherwise from its
 * getUrban_piper_status value. Only a switch change that follows a touch calls back into
 * OnlineItemsActivity.updatestatus. In price mode, tapping the price opens a PriceDialog for that
 * item. The hosting Context must be an OnlineItemsActivity for the switch callback's cast to
 * succeed.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.OnlineItemsActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.PriceDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.OnlineItemsPojo;

import java.util.List;

public class OnlineItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private List<OnlineItemsPojo.Category_item> itemsFiltered;
    Context context;
    String action;
    String TAG = "OnlineItemAdapter";

    public OnlineItemAdapter(List<OnlineItemsPojo.Category_item> itemsFiltered, Context context) {
        this.context = context;
        this.itemsFiltered = itemsFiltered;
        // A null action means switch mode; any non-null value set through setAction puts every row
        // in price mode.
        action = null;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_item_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OnlineItemsPojo.Category_item category_item = itemsFiltered.get(position);
        final ViewHolderPosts postHolder = (ViewHolderPosts) holder;
        postHolder.tvname.setText(category_item.getItem_name());
        if (action == null) {
            postHolder.sw.setVisibility(View.VISIBLE);
            postHolder.tvedit.setVisibility(View.GONE);
            postHolder.sw.setTag(category_item.getItem_id());
            postHolder.sw.setId(position);

            // Marks the holder as touched so the checked-change listener can tell a user toggle
            // from the setChecked calls made during binding; returning false lets the switch still
            // handle the touch itself.
            postHolder.sw.setOnTouchListener((v, event) -> {
                postHolder.isTouched = true;
                return false;
            });

            // Cleared before setChecked because a listener from this holder's previous binding is
            // still attached and fires on the programmatic change; with the flag false, that
            // listener does nothing.
            postHolder.isTouched = false;
            // Items with a stock status are checked only for "in_stock"; the others fall back to
            // "enable" in getUrban_piper_status.
            if (category_item.getOnline_stock_status() != null) {
                postHolder.sw.setChecked(category_item.getOnline_stock_status().equals("in_stock"));
            } else {
                if (category_item.getUrban_piper_status().equals("enable")) {
                    postHolder.sw.setChecked(true);
                } else {
                    postHolder.sw.setChecked(false);
                }
            }

            // Turning a switch off always sends "disable", and turning it on sends "in_stock" when
            // the item carries a stock status and "enable" otherwise. For example, an item with
            // stock status "out_of_stock" that is switched on sends "in_stock".
            postHolder.sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (postHolder.isTouched) {
                    postHolder.isTouched = false;
                    if (!isChecked) {
                        ((OnlineItemsActivity) context).updatestatus(category_item.getItem_id(), "disable", null);
                        return;
                    }
                    ((OnlineItemsActivity) context).updatestatus(category_item.getItem_id(), category_item.getOnline_stock_status() != null ? "in_stock" : "enable", null);
                }
            });
        } else {
            postHolder.sw.setVisibility(View.GONE);
            postHolder.tvedit.setVisibility(View.VISIBLE);
            // The price is shown with the AppConst.currency prefix.
            if (category_item.getOnline_price() != null)
                postHolder.tvedit.setText(AppConst.currency + category_item.getOnline_price());

            postHolder.tvedit.setOnClickListener(view -> {
                PriceDialog dialog = new PriceDialog(context);
                dialog.setItem(category_item);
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

    /**
     * This does not notify the adapter, so rows that are already bound keep their old mode until
     * they are bound again.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvname, tvedit;
        SwitchCompat sw;
        /**
         * Kept per holder, so a touch on one row never lets another row's switch send an update.
         */
        Boolean isTouched = false;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvname);
            tvedit = itemView.findViewById(R.id.tvedit);
            sw = itemView.findViewById(R.id.sw);
        }
    }
}
