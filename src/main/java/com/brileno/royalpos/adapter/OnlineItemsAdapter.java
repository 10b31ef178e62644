/*
 * Shows the items of one category as checkable rows, with the selection kept in the static
 * OnlineCategoryItemAdapter.ids list, so selections survive across adapters and categories. Each
 * bind records the item's id in idList, and binding the last position sets the category checkbox
 * catBox to whether every recorded id is selected. setCheck adds or removes this adapter's items
 * in the shared list, and tapping a row toggles one id; both redraw through notifyDataSetChanged.
 * Items with an online stock status also show an In Stock or Out of Stock badge.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.OnlineItemsPojo;

import java.util.ArrayList;
import java.util.List;

public class OnlineItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private List<OnlineItemsPojo.Category_item> itemsFiltered;
    /**
     * Ids of the items bound so far, without duplicates; setCheck(false) and the catBox check work
     * from this list, not from itemsFiltered.
     */
    List<String> idList = new ArrayList<>();
    Context context;
    CheckBox catBox;
    String TAG = "OnlineItemsAdapter";

    public OnlineItemsAdapter(List<OnlineItemsPojo.Category_item> itemsFiltered, Context context, CheckBox catBox) {
        this.context = context;
        this.itemsFiltered = itemsFiltered;
        this.catBox = catBox;
    }

    /**
     * With false, this removes only the ids in idList, which are the items bound at least once,
     * and it skips the redraw when the shared list is already empty. With true, it adds every item
     * in itemsFiltered.
     */
    public void setCheck(boolean flag) {
        if (!flag) {
            if (!OnlineCategoryItemAdapter.ids.isEmpty()) {
                OnlineCategoryItemAdapter.ids.removeAll(idList);
                notifyDataSetChanged();
            }
        } else {
            for (OnlineItemsPojo.Category_item item : itemsFiltered) {
                // The contains check keeps the shared list free of duplicates when the category is
                // selected more than once.
                if (!OnlineCategoryItemAdapter.ids.contains(item.getItem_id()))
                    OnlineCategoryItemAdapter.ids.add(item.getItem_id());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_items_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OnlineItemsPojo.Category_item category_item = itemsFiltered.get(position);
        final ViewHolderPosts postHolder = (ViewHolderPosts) holder;

        postHolder.tvname.setText(category_item.getItem_name());

        if (category_item.getOnline_stock_status() != null) {
            postHolder.tvstatus.setVisibility(View.VISIBLE);
            if (category_item.getOnline_stock_status().equals("in_stock")) {
                postHolder.tvstatus.setBackground(context.getResources().getDrawable(R.drawable.layout_circle_corner_base));
                postHolder.tvstatus.setText("In Stock");
                postHolder.tvstatus.setTextColor(context.getResources().getColor(R.color.base_color));
            } else {
                // mutate() gives this row its own copy of the drawable, so the red stroke does not
                // spread to other badges that share the same drawable state. The cast requires the
                // background to be a GradientDrawable.
                GradientDrawable gradientDrawable = (GradientDrawable) postHolder.tvstatus.getBackground().mutate();
                // The stroke width of 2 is in pixels.
                gradientDrawable.setStroke(2, context.getResources().getColor(R.color.red));
                gradientDrawable.invalidateSelf();
                postHolder.tvstatus.setText("Out of Stock");
                postHolder.tvstatus.setTextColor(context.getResources().getColor(R.color.red));
            }
        } else {
            postHolder.tvstatus.setVisibility(View.GONE);
        }

        if (!idList.contains(category_item.getItem_id())) idList.add(category_item.getItem_id());

        // The checkbox state is always read from the shared list, so a recycled row shows the
        // selection of the item now bound to it.
        postHolder.cb.setChecked(OnlineCategoryItemAdapter.ids.contains(category_item.getItem_id()));

        // This is done only at the last position, once idList holds the visible ids. For example,
        // with ids a, b, c recorded and the shared list holding a and c, binding position 2
        // unchecks catBox.
        if (position == itemsFiltered.size() - 1) {
            catBox.setChecked(OnlineCategoryItemAdapter.ids.containsAll(idList));
        }
        postHolder.ll.setOnClickListener(view -> {
            if (OnlineCategoryItemAdapter.ids.contains(category_item.getItem_id()))
                OnlineCategoryItemAdapter.ids.remove(category_item.getItem_id());
            else
                OnlineCategoryItemAdapter.ids.add(category_item.getItem_id());

            // A full redraw rebinds the last row too, which updates catBox after a single toggle.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvname, tvstatus;
        CheckBox cb;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvname);
            tvstatus = itemView.findViewById(R.id.tvstatus);
            // Gives the badge the base drawable when the holder is created, so the out-of-stock
            // branch has a background to mutate even on the first bind.
            tvstatus.setBackground(context.getResources().getDrawable(R.drawable.layout_circle_corner_base));
            cb = itemView.findViewById(R.id.cb);
            // The checkbox ignores taps so that a tap reaches the row's listener, which is where
            // the selection is toggled.
            cb.setClickable(false);
            ll = itemView.findViewById(R.id.ll);
        }
    }
}
