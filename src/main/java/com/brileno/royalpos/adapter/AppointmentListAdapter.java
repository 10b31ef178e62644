/*
 * Lists appointments as order-style rows showing number, time, formatted total, a coloured status
 * label and an optional customer line, with cancelled entries greyed out. A tap opens the
 * appointment's details. In two-pane mode it swaps an AppointmentDetailFragment into the hosting
 * activity's detail container; otherwise it starts AppointmentDetailActivity. updateItems replaces
 * the whole list, and getItems returns the current one.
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
import com.brileno.royalpos.model.AppointmentPojo;
import com.brileno.royalpos.ordermaster.AppointmentDetailActivity;
import com.brileno.royalpos.ordermaster.AppointmentDetailFragment;
import com.brileno.royalpos.ordermaster.AppointmentListActivity;
import com.brileno.royalpos.ordermaster.CustAppointmentListActivity;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

public class AppointmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    Context context;
    String TAG = "AppointmentListAdapter";
    /**
     * Not final because updateItems swaps in a new list. getItems returns whichever reference is
     * current.
     */
    private List<AppointmentPojo> list;
    PrintFormat pf;
    /**
     * Decides on click whether details open in a fragment beside the list or in a separate
     * activity.
     */
    boolean mTwoPane;

    public AppointmentListAdapter(List<AppointmentPojo> list, Context context, boolean mTwoPane) {
        this.context = context;
        this.list = list;
        pf = new PrintFormat(this.context);
        this.mTwoPane = mTwoPane;
    }

    /**
     * Stores the new reference without copying it, then redraws every row.
     */
    public void updateItems(List<AppointmentPojo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        RecyclerView.ViewHolder viewHolder = null;
        itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_list_row, parent, false);
        viewHolder = new ViewHolderPosts(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppointmentPojo ms = list.get(position);
        ViewHolderPosts genericViewHolder = (ViewHolderPosts) holder;

        // Status "4" is also the cancelled code below, so cancelled rows get a light grey
        // background. Every other status resets the background to transparent, because holders are
        // recycled.
        if (ms.getStatus().equals("4")) {
            genericViewHolder.ll.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            genericViewHolder.ll.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        genericViewHolder.tvorder.setText(ms.getOrder_no());
        genericViewHolder.tvtime.setText(ms.getOrder_time());
        // The grand total goes through PrintFormat with no currency prefix.
        genericViewHolder.tvamount.setText(pf.setFormat(ms.getGrand_total()));
        String status = "";
        int statusColor = context.getResources().getColor(R.color.primary_text);
        // Codes "1" to "7" each map to a label and colour. For any other code status stays empty
        // and tvtype is cleared.
        if (ms.getStatus().equals("1")) {
            status = context.getString(R.string.txt_accepted);
            statusColor = context.getResources().getColor(R.color.clr_process);
        } else if (ms.getStatus().equals("2")) {
            status = context.getString(R.string.txt_paid);
            statusColor = context.getResources().getColor(R.color.clr_complete);
        } else if (ms.getStatus().equals("3")) {
            status = context.getString(R.string.txt_finish);
            statusColor = context.getResources().getColor(R.color.clr_complete);
        } else if (ms.getStatus().equals("4")) {
            status = context.getString(R.string.cancel);
            statusColor = context.getResources().getColor(R.color.clr_cancel);
        } else if (ms.getStatus().equals("5")) {
            status = context.getString(R.string.txt_in_process);
            statusColor = context.getResources().getColor(R.color.clr_dispatch);
        } else if (ms.getStatus().equals("6")) {
            status = context.getString(R.string.txt_pending);
            statusColor = context.getResources().getColor(R.color.clr_pending);
        } else if (ms.getStatus().equals("7")) {
            status = context.getString(R.string.txt_food_ready);
            statusColor = context.getResources().getColor(R.color.clr_ready);
        }
        // The else branch still sets the colour, so a recycled label never keeps the previous
        // row's status colour.
        if (status != null && status.trim().length() > 0) {
            genericViewHolder.tvtype.setText(status);
            genericViewHolder.tvtype.setTextColor(statusColor);
        } else {
            genericViewHolder.tvtype.setText("");
            genericViewHolder.tvtype.setTextColor(statusColor);
        }

        // The line shows only when both name and phone are non-null and at least one is non-blank.
        // The text joins them with a space, so a blank name leaves a leading space.
        if (ms.getCust_name() != null && ms.getCust_phone() != null && (ms.getCust_name().trim().length() > 0 || ms.getCust_phone().trim().length() > 0)) {
            genericViewHolder.tvcust.setVisibility(View.VISIBLE);
            genericViewHolder.tvcust.setText(ms.getCust_name() + " " + ms.getCust_phone());
        } else {
            genericViewHolder.tvcust.setVisibility(View.GONE);
        }

        // The order id travels as a string under "item_id" in both the fragment arguments and the
        // intent extra.
        genericViewHolder.ll.setOnClickListener(view -> {
            if (mTwoPane) {
                Bundle arguments = new Bundle();
                arguments.putString("item_id", "" + ms.getOrder_id());
                AppointmentDetailFragment fragment = new AppointmentDetailFragment();
                fragment.setArguments(arguments);
                // Any host that is not AppointmentListActivity is cast to
                // CustAppointmentListActivity, so two-pane mode relies on one of those two
                // activities.
                if (context instanceof AppointmentListActivity)
                    ((AppointmentListActivity) context).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.appointment_detail_container, fragment)
                            .commit();
                else
                    ((CustAppointmentListActivity) context).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.appointment_detail_container, fragment)
                            .commit();
            } else {
                Intent intent = new Intent(context, AppointmentDetailActivity.class);
                intent.putExtra("item_id", "" + ms.getOrder_id());
                // Only AppointmentListActivity starts the detail screen for a result, with request
                // code 401. Other hosts start it without expecting a result.
                if (context instanceof AppointmentListActivity)
                    ((AppointmentListActivity) context).startActivityForResult(intent, 401);
                else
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
        // The position is used as the id, so ids follow rows rather than identifying an
        // appointment.
        return position;
    }

    public List<AppointmentPojo> getItems() {
        return list;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvorder, tvtime, tvamount, tvtype, tvordertype, tvcust;
        LinearLayout ll;

        /**
         * The adapter reuses order_list_row. The status label is forced visible and the order-type
         * line is hidden on every appointment row.
         */
        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvorder = itemView.findViewById(R.id.tvorderid);
            tvtime = itemView.findViewById(R.id.tvtime);
            tvamount = itemView.findViewById(R.id.tvamount);
            tvtype = itemView.findViewById(R.id.tvtype);
            tvtype.setVisibility(View.VISIBLE);
            tvordertype = itemView.findViewById(R.id.tvordertype);
            tvordertype.setVisibility(View.GONE);
            tvcust = itemView.findViewById(R.id.tvcust);
            ll = itemView.findViewById(R.id.ll);
        }
    }
}
