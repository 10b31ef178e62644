/*
 * Lists section names in list_category_row views and posts "modifySec" with the tapped row's
 * position through the default EventBus. The adapter keeps the caller's list by reference, cannot
 * replace it, and reads it by position, so the subscriber resolves the index in that same list.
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
import com.brileno.royalpos.model.SectionPojo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    String TAG = "SectionAdapter";
    Context context;
    private final List<SectionPojo> list;

    public SectionAdapter(List<SectionPojo> list, Context context) {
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SectionPojo temp = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;
        // A null name is shown as empty text, because it is passed directly to the view without
        // concatenation.
        myHolder.tvnm.setText(temp.getName());

        // The lambda captures the position from this bind, so an index posted after items move but
        // before a rebind can refer to another section.
        myHolder.tvnm.setOnClickListener(v -> EventBus.getDefault().post(new EventPojo("modifySec", "" + position)));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change whenever entries ahead of a row are added or removed.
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
