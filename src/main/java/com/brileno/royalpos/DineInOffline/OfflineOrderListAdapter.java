/*
 * Shows offline orders in a RecyclerView, one row per order. Each row shows the order number (with
 * the display token when allowed), the formatted total with pay-mode notes, the table or sitting,
 * the start time and the customer. Sent orders get a grey background and orders with status "4"
 * get red text. The full data lives in list and the rows shown come from itemsFiltered; the
 * order-number filter and updateItems swap itemsFiltered, and every bind reads it. Tapping a row
 * opens the order detail, either as a fragment inside LocalOrderListActivity in two-pane mode or
 * as a separate activity, passing the order id under "orderid".
 */
package com.brileno.royalpos.DineInOffline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.ordermaster.LocalOrderListActivity;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class OfflineOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    String TAG = "OfflineOrderListAdapter";
    private final static int TYPE_ITEM = 1;
    Context context;
    PrintFormat pf;
    /**
     * list is the unfiltered source that the filter searches; itemsFiltered is what getItemCount
     * and onBindViewHolder read. Both start as the same reference.
     */
    private List<OfflineOrder> list, itemsFiltered;
    /**
     * Chooses between replacing a detail fragment in the host activity and launching
     * OfflineOrderDetailActivity when a row is tapped.
     */
    boolean mTwoPane;

    public OfflineOrderListAdapter(List<OfflineOrder> list, Context context, boolean mTwoPane) {
        this.context = context;
        this.list = list;
        this.itemsFiltered = list;
        pf = new PrintFormat(this.context);
        this.mTwoPane = mTwoPane;
    }

    /**
     * Replaces the list that the filter searches and getItems returns, and the rows shown, until
     * the filter runs again.
     */
    public void updateItems(List<OfflineOrder> items) {
        this.list = items;
        this.itemsFiltered = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_list_row, parent, false);
        return new ViewHolderPosts(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position indexes the filtered list, not the full one, so after filtering the same
        // position can refer to a different order.
        final OfflineOrder obj = itemsFiltered.get(position);
        final ViewHolderPosts vItem = (ViewHolderPosts) holder;

        // The send status is null-checked before comparing. Because holders are recycled, both
        // branches set a color, so a grey row never carries over to an unsent order.
        if (obj.getSend_status() != null &&
                (obj.getSend_status().equals("yes") || obj.getSend_status().equals("reupload")))
            vItem.ll.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        else vItem.ll.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // The token is appended only when M.isAllowDT allows it and the token is not blank; for
        // example, order "A12" with token "7" shows "A12 (7)".
        if (M.isAllowDT(context) && obj.getDisplay_token() != null && obj.getDisplay_token().trim().length() > 0) {
            vItem.tvorder.setText(obj.getOrder_no() + " (" + obj.getDisplay_token() + ")");
        } else
            vItem.tvorder.setText(obj.getOrder_no());

        String amt = pf.setFormat(obj.getGrand_total());
        // The amount text can span up to three lines: the formatted total, then the pay-mode text
        // in upper case, then the partial-payment label when pay_mode is "-2".
        if (obj.getPay_mode_text() != null && obj.getPay_mode_text().trim().length() > 0)
            amt += "\n" + obj.getPay_mode_text().toUpperCase();
        if (obj.getPay_mode() != null && obj.getPay_mode().equals("-2"))
            amt += "\n(" + context.getString(R.string.txt_partial) + ")";

        vItem.tvamt.setText(amt);

        // A non-blank table name takes precedence over sitting. The txt_table string is joined
        // directly to the name, and the view is hidden when neither value is present.
        if (obj.getTblnm() != null && obj.getTblnm().trim().length() > 0) {
            vItem.tvordertype.setVisibility(View.VISIBLE);
            vItem.tvordertype.setText(context.getString(R.string.txt_table) + obj.getTblnm());
        } else if (obj.getSitting() != null && obj.getSitting().trim().length() > 0) {
            vItem.tvordertype.setVisibility(View.VISIBLE);
            vItem.tvordertype.setText(obj.getSitting());
        } else vItem.tvordertype.setVisibility(View.GONE);


        vItem.tvtime.setText(obj.getStarttime());

        // Both name and phone must be non-null, and at least one must be non-blank; they are then
        // shown joined by a single space.
        if (obj.getCust_name() != null && obj.getCust_phone() != null &&
                (obj.getCust_name().trim().length() > 0 || obj.getCust_phone().trim().length() > 0)) {
            vItem.tvcust.setVisibility(View.VISIBLE);
            vItem.tvcust.setText(obj.getCust_name() + " " + obj.getCust_phone());
        } else vItem.tvcust.setVisibility(View.GONE);

        // The listener is reinstalled on every bind so that it captures the order now at this
        // position rather than one from a recycled row.
        vItem.ll.setOnClickListener(view -> {

            if (mTwoPane) {
                Bundle arguments = new Bundle();
                arguments.putString("orderid", obj.getId() + "");
                OfflineOrderDetailFragment fragment = new OfflineOrderDetailFragment();
                fragment.setArguments(arguments);
                ((LocalOrderListActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.localorder_detail_container, fragment)
                        .commit();
            } else {
                Intent intent = new Intent(context, OfflineOrderDetailActivity.class);
                intent.putExtra("orderid", obj.getId() + "");
                context.startActivity(intent);
            }

        });

        // Status "4" colors the four texts red; the else branch restores primary_text so recycled
        // rows lose the red.
        if (obj.getOrder_status() != null && obj.getOrder_status().equals("4")) {
            vItem.tvorder.setTextColor(context.getResources().getColor(R.color.red));
            vItem.tvtime.setTextColor(context.getResources().getColor(R.color.red));
            vItem.tvamt.setTextColor(context.getResources().getColor(R.color.red));
            vItem.tvordertype.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            vItem.tvorder.setTextColor(context.getResources().getColor(R.color.primary_text));
            vItem.tvtime.setTextColor(context.getResources().getColor(R.color.primary_text));
            vItem.tvamt.setTextColor(context.getResources().getColor(R.color.primary_text));
            vItem.tvordertype.setTextColor(context.getResources().getColor(R.color.primary_text));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an order when the filtered list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query returns the full list reference itself; otherwise the query keeps
                // orders whose order number contains it, ignoring case.
                String charString = charSequence.toString();
                List<OfflineOrder> itemsFiltered = new ArrayList<>();
                if (charString.isEmpty()) {
                    itemsFiltered = list;
                } else {
                    for (OfflineOrder obj : list) {
                        if (obj.getOrder_no().toLowerCase().contains(charString.toLowerCase())) {
                            itemsFiltered.add(obj);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.count = itemsFiltered.size();
                filterResults.values = itemsFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults replaces the displayed list and refreshes every row, while list
                // is left untouched for later searches.
                itemsFiltered = (ArrayList<OfflineOrder>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvorder, tvamt, tvtime, tvordertype, tvcust;
        LinearLayout ll;

        public ViewHolderPosts(View row) {
            super(row);
            tvorder = (TextView) row.findViewById(R.id.tvorderid);
            tvamt = (TextView) row.findViewById(R.id.tvamount);
            tvtime = (TextView) row.findViewById(R.id.tvtime);
            tvordertype = (TextView) row.findViewById(R.id.tvordertype);
            tvcust = (TextView) row.findViewById(R.id.tvcust);
            ll = (LinearLayout) row.findViewById(R.id.ll);
        }
    }

    /**
     * Returns the unfiltered list, not the rows currently shown.
     */
    public List<OfflineOrder> getItems() {
        return list;
    }

}
