/*
 * Lists purchase orders by number, time and status, and opens the tapped order's details. When
 * mTwoPane is set, a tap swaps a PODetailFragment into po_detail_container of the hosting list
 * screen; otherwise it starts PODetailActivity. Both receive the order id and the adapter's action
 * under the keys "orderid" and "action".
 */
package com.brileno.royalpos.adapter.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.inventory.PODetailActivity;
import com.brileno.royalpos.inventory.PODetailFragment;
import com.brileno.royalpos.inventory.POListActivity;
import com.brileno.royalpos.model.POPojo;

import java.util.List;

public class POAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final int TYPE_ITEM = 1;
    String TAG = "POAdapter";
    Context context;
    private List<POPojo> list;
    /**
     * When true, the context passed in must be a POListActivity, because the tap handler casts it
     * to reach its fragment manager; any other Context type throws ClassCastException.
     */
    boolean mTwoPane;
    /**
     * Forwarded unchanged to the detail fragment or activity on each tap.
     */
    String action;

    public POAdapter(List<POPojo> list, Context context, boolean mTwoPane, String action) {
        this.context = context;
        this.list = list;
        this.mTwoPane = mTwoPane;
        this.action = action;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.po_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final POPojo pojo = list.get(position);
        final ViewHolderPosts holder = (ViewHolderPosts) viewHolder;


        holder.tvstatus.setText(pojo.getStatus());
        holder.tvtime.setText(pojo.getDate_time());
        holder.tvpono.setText(pojo.getPurchase_order_no());
        // Both branches use the same two keys, so the detail code reads the same names whether it
        // runs as a fragment or an activity.
        holder.ll.setOnClickListener(v -> {
            if (mTwoPane) {
                Bundle arguments = new Bundle();
                arguments.putString("orderid", pojo.getId());
                arguments.putString("action", action);
                PODetailFragment fragment = new PODetailFragment();
                fragment.setArguments(arguments);
                ((POListActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.po_detail_container, fragment)
                        .commit();
            } else {
                Intent intent = new Intent(context, PODetailActivity.class);
                intent.putExtra("orderid", pojo.getId());
                intent.putExtra("action", action);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the row slot, not a particular order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The only view type; onCreateViewHolder always inflates po_row.
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvpono;
        TextView tvtime;
        TextView tvstatus;
        LinearLayout ll;


        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvpono = itemView.findViewById(R.id.tvpono);
            tvtime = itemView.findViewById(R.id.tvtime);
            tvstatus = itemView.findViewById(R.id.tvstatus);
            ll = itemView.findViewById(R.id.ll);

        }

    }
}
