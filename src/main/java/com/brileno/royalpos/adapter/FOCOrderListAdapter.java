/*
 * Shows free-of-charge orders in a RecyclerView, one order_list_row per OrderListPojo, with order
 * number, start time, total and the FOC status in upper case. Tapping a row passes the order id
 * under "item_id". In two-pane mode a FOCOrderDetailFragment replaces the detail container inside
 * FOCOrderListActivity; otherwise FOCOrderDetailActivity starts.
 */
package com.brileno.royalpos.adapter;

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
import com.brileno.royalpos.model.OrderListPojo;
import com.brileno.royalpos.ordermaster.FOCOrderDetailActivity;
import com.brileno.royalpos.ordermaster.FOCOrderDetailFragment;
import com.brileno.royalpos.ordermaster.FOCOrderListActivity;

import java.util.List;

public class FOCOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "FOCOrderListAdapter";
    Context context;
    /**
     * True when the host shows list and detail side by side; in that case context must be a
     * FOCOrderListActivity, because the click handler casts it.
     */
    boolean mTwoPane;
    private final List<OrderListPojo> list;
    /**
     * The only view type; getItemViewType always returns it.
     */
    private static final int TYPE_ITEM = 1;

    public FOCOrderListAdapter(List<OrderListPojo> list, Context context, boolean twoPane) {
        this.context = context;
        this.list = list;
        this.mTwoPane = twoPane;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_row, parent, false);
        return new ViewHolderPosts(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        OrderListPojo ord = list.get(position);

        ViewHolderPosts vh = (ViewHolderPosts) holder;

        // Status "4" greys the row, and every other status resets it to transparent, which also
        // clears colour left over on a recycled row.
        if (ord.getStatus().equals("4")) {
            vh.ll.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            vh.ll.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        vh.tvorder.setText(ord.getOrder_no());
        vh.tvtime.setText(ord.getStart_time());
        // Concatenating with an empty string turns the total into text, whatever its numeric type.
        vh.tvamount.setText(ord.getTotal_amt() + "");
        vh.tvstatus.setTextColor(context.getResources().getColor(R.color.primary_text));
        vh.tvstatus.setText(ord.getFoc_order_status().toUpperCase());

        vh.ll.setOnClickListener(v -> {
            if (mTwoPane) {
                Bundle arguments = new Bundle();
                // The fragment and the activity both receive the id as a String under the same
                // "item_id" key.
                arguments.putString("item_id", String.valueOf(ord.getOrder_id()));
                FOCOrderDetailFragment fragment = new FOCOrderDetailFragment();
                fragment.setArguments(arguments);
                ((FOCOrderListActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.todaysorder_detail_container, fragment)
                        .commit();
            } else {

                Intent intent = new Intent(context, FOCOrderDetailActivity.class);
                intent.putExtra("item_id", "" + ord.getOrder_id());
                context.startActivity(intent);
            }

        });


    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids mirror positions.
        return position;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvorder, tvtime, tvamount, tvstatus;
        LinearLayout ll;

        public ViewHolderPosts(View v) {
            super(v);
            tvorder = (TextView) v.findViewById(R.id.tvorderid);
            tvtime = (TextView) v.findViewById(R.id.tvtime);
            tvamount = (TextView) v.findViewById(R.id.tvamount);
            tvstatus = (TextView) v.findViewById(R.id.tvordertype);
            ll = (LinearLayout) v.findViewById(R.id.ll);
        }

    }

}
