/*
 * Shows each payment mode's type text in a list_category_row. A tap posts "modifyPT" through the
 * default EventBus, with the tapped position as its text. The subscriber looks up that index in
 * the list given to the constructor, which this adapter holds by reference and never replaces.
 */
package com.brileno.royalpos.adapter.outletitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.PaymentModePojo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PaymentModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    ConnectionDetector connectionDetector;
    String TAG = "PaymentModeAdapter";
    Context context;
    private List<PaymentModePojo> list;

    public PaymentModeAdapter(List<PaymentModePojo> list, Context context) {
        this.context = context;
        this.list = list;
        connectionDetector = new ConnectionDetector(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PaymentModePojo temp = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;
        // Passes the type text straight to the view, so a null type shows as empty text rather
        // than the string "null".
        myHolder.tvnm.setText(temp.getType());
        // The lambda captures the position from this bind, so it stays correct only while rows are
        // rebound after the list changes.
        myHolder.tvnm.setOnClickListener(v -> EventBus.getDefault().post(new EventPojo("modifyPT", "" + position)));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across inserts or removals.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single constant view type is enough.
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
