/*
 * Shows each cuisine entry's name in a row and reports taps through the default EventBus. A tap
 * posts a "modifyCat" event whose text is the tapped row's position, so the subscriber has to look
 * that index up in the same list instance given to the constructor.
 */
package com.brileno.royalpos.adapter.outletitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.EventPojo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    String TAG = "CategoryAdapter";
    Context context;
    /**
     * Holds the caller's list by reference, so later changes made through either side are seen by
     * both.
     */
    private final List<CuisineListPojo> list;

    public CategoryAdapter(List<CuisineListPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_row, parent, false);

        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CuisineListPojo temp = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;

        // Concatenating with "" turns a null cuisine name into the text "null" instead of
        // throwing.
        myHolder.tvnm.setText("" + temp.getCuisine_name());
        // The lambda captures the position from this bind, so the index stays right only while
        // rows are rebound after items move.
        myHolder.tvnm.setOnClickListener(v -> EventBus.getDefault().post(new EventPojo("modifyCat", "" + position)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when entries are inserted or removed ahead
        // of it.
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
