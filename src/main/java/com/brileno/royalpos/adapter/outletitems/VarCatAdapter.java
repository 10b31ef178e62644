/*
 * Shows variation categories by name and posts "modifyVarCat" with the tapped position through the
 * default EventBus. The subscriber can then replace an entry with updateList or delete one with
 * removeList. Both change the caller's list in place, because it is held by reference, and both
 * trigger a full refresh. That refresh rebinds the visible rows, so the positions their click
 * handlers captured match the list again after a removal.
 */
package com.brileno.royalpos.adapter.outletitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.SendVariationPojo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VarCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    String TAG = "VarCatAdapter";
    Context context;
    private List<SendVariationPojo> list;

    public VarCatAdapter(List<SendVariationPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    public void updateList(int entry_pos, SendVariationPojo temp) {
        // Replaces the entry at entry_pos. It throws IndexOutOfBoundsException unless 0 <=
        // entry_pos < size.
        list.set(entry_pos, temp);
        notifyDataSetChanged();
    }

    public void removeList(int entry_pos) {
        // The int argument selects List.remove(int), so this removes by index, not by equality.
        // Later entries move up by one, which is why the full refresh is needed.
        list.remove(entry_pos);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_row, parent, false);

        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SendVariationPojo temp = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;
        // Concatenating with "" shows a null category name as "null" instead of throwing.
        myHolder.tvnm.setText("" + temp.getCategory_name());
        // The position captured here is refreshed only when the row is rebound, which updateList
        // and removeList both force.
        myHolder.tvnm.setOnClickListener(v -> EventBus.getDefault().post(new EventPojo("modifyVarCat", "" + position)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so every entry after a removed one gets a new id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm;

        public ViewHolderPosts(View view) {
            super(view);
            tvnm = view.findViewById(R.id.tvcategory);
        }
    }
}
