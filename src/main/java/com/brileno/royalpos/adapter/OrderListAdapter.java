/*
 * Lists orders in rows that show the order number (with its display token when allowed), the start
 * time, the formatted grand total with the payment mode, an order-type label and customer details.
 * The label rules depend on M.getType: types "1" and "3" choose between table, sitting and
 * order-type text, and other types show a label only for delivery orders. Tapping a row opens that
 * order's details, either as a TodaysOrderDetailFragment inside TodaysOrderListActivity when
 * mTwoPane is true or as a TodaysOrderDetailActivity otherwise, with the order id passed as the
 * string extra "item_id". The filter narrows itemsFiltered by order number or display token.
 */
package com.brileno.royalpos.adapter;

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
import com.brileno.royalpos.model.OrderListPojo;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailFragment;
import com.brileno.royalpos.ordermaster.TodaysOrderListActivity;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    final int TYPE_ITEM = 1;
    /**
     * list is the full set the filter searches; itemsFiltered is what binding and getItemCount
     * read, and it starts as the same object.
     */
    List<OrderListPojo> list, itemsFiltered;

    /**
     * Formats the grand total shown in the amount column.
     */
    PrintFormat printFormat;
    String TAG = "OrderListAdapter";
    Context context;
    /**
     * When true, the detail is shown in a pane of the hosting activity instead of in a new
     * activity.
     */
    boolean mTwoPane;

    public OrderListAdapter(List<OrderListPojo> list, Context context, boolean mTwoPane) {
        this.context = context;
        this.list = list;
        this.itemsFiltered = list;
        printFormat = new PrintFormat(context);
        this.mTwoPane = mTwoPane;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderListPojo pojo = itemsFiltered.get(position);
        final ViewHolderPosts postHolder = (ViewHolderPosts) holder;

        // Orders with status "4" get a gray row. Every other order resets the background to
        // transparent, so a recycled row does not stay gray.
        if (pojo.getStatus().equals("4"))
            postHolder.ll.setBackgroundColor(context.getResources().getColor(R.color.LIGHTGRAYCLR));
        else
            postHolder.ll.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // The token is appended in parentheses only when M.isAllowDT allows it and the token is
        // not blank. For example, order "105" with token "A7" shows "105(A7)".
        if (M.isAllowDT(context) && pojo.getDisplay_token() != null && !pojo.getDisplay_token().trim().isEmpty())
            postHolder.tvorder.setText(pojo.getOrder_no() + "(" + pojo.getDisplay_token() + ")");
        else
            postHolder.tvorder.setText(pojo.getOrder_no());

        postHolder.tvtime.setText(pojo.getStart_time());
        // The amount cell shows the formatted total on one line and the uppercased payment mode on
        // the next.
        if (pojo.getPay_mode() != null && pojo.getPay_mode().equals("-2"))
            postHolder.tvamount.setText(printFormat.setFormat(pojo.getGrand_total()) + "\n" + pojo.getPayment_mode().toUpperCase());
        else
            postHolder.tvamount.setText(printFormat.setFormat(pojo.getGrand_total()) + "\n" + pojo.getPayment_mode().toUpperCase());

        // The first matching rule wins. A non-zero table id shows the table label plus the table
        // name. Table id "0" with a non-empty sitting shows the sitting. After that the order type
        // decides: delivery and customer_app show their string resources, urban_piper, werafood
        // and barcode_payment show the payment mode, and any other type shows the raw type. For
        // example, table id "0", an empty sitting and type "delivery" show the delivery string.
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            postHolder.tvordertype.setVisibility(View.VISIBLE);
            String table_id = pojo.getTable_id();
            String table_name = pojo.getTable_name();
            if (table_id != null && !table_id.equals("0"))
                postHolder.tvordertype.setText(context.getString(R.string.txt_table) + table_name);
            else if (table_id != null && table_id.equals("0") && pojo.getSitting() != null && !pojo.getSitting().isEmpty())
                postHolder.tvordertype.setText(pojo.getSitting());
            else if (pojo.getOrder_type().equalsIgnoreCase("delivery"))
                postHolder.tvordertype.setText(context.getString(R.string.delivery));
            else if (pojo.getOrder_type().equalsIgnoreCase("customer_app"))
                postHolder.tvordertype.setText(R.string.customer_app);
            else if (pojo.getOrder_type().equalsIgnoreCase("urban_piper") || pojo.getOrder_type().equalsIgnoreCase("werafood"))
                postHolder.tvordertype.setText(pojo.getPayment_mode());
            else if (pojo.getOrder_type().equalsIgnoreCase("barcode_payment"))
                postHolder.tvordertype.setText(pojo.getPayment_mode());
            else
                postHolder.tvordertype.setText(pojo.getOrder_type());
        } else {
            // For other business types the label is hidden unless the order type is delivery, and
            // a null type hides it as well.
            if (pojo.getOrder_type() == null || !pojo.getOrder_type().equalsIgnoreCase("delivery"))
                postHolder.tvordertype.setVisibility(View.GONE);
            else {
                postHolder.tvordertype.setVisibility(View.VISIBLE);
                postHolder.tvordertype.setText(context.getString(R.string.delivery));
            }
        }

        // Both name and phone must be non-null and at least one must be non-blank; the two are
        // then shown joined by a space.
        if (pojo.getCust_name() != null && pojo.getCust_phone() != null && (!pojo.getCust_name().trim().isEmpty() || !pojo.getCust_phone().trim().isEmpty())) {
            postHolder.tvcust.setVisibility(View.VISIBLE);
            postHolder.tvcust.setText(pojo.getCust_name() + " " + pojo.getCust_phone());
        } else
            postHolder.tvcust.setVisibility(View.GONE);

        postHolder.ll.setOnClickListener(view -> {
            // The two-pane path casts the context to TodaysOrderListActivity and replaces whatever
            // detail fragment is in the container.
            if (mTwoPane) {
                Bundle arguments = new Bundle();
                // Concatenating with an empty string turns the order id into the string form that
                // both detail screens read from "item_id".
                arguments.putString("item_id", "" + pojo.getOrder_id());
                TodaysOrderDetailFragment fragment = new TodaysOrderDetailFragment();
                fragment.setArguments(arguments);
                ((TodaysOrderListActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.todaysorder_detail_container, fragment)
                        .commit();
            } else {
                Intent intent = new Intent(context, TodaysOrderDetailActivity.class);
                intent.putExtra("item_id", "" + pojo.getOrder_id());
                context.startActivity(intent);
            }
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

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                List<OrderListPojo> filteredList = new ArrayList<>();
                // An empty query restores the full list object.
                if (Key.isEmpty()) {
                    filteredList = list;
                } else {
                    // The match is case-insensitive on the order number first and then on the
                    // display token, skipping null or empty tokens; a row is added at most once.
                    for (OrderListPojo row : list) {
                        if (row.getOrder_no().toLowerCase().contains(Key.toLowerCase()))
                            filteredList.add(row);
                        else if (row.getDisplay_token() != null && !row.getDisplay_token().isEmpty() && row.getDisplay_token().toLowerCase().contains(Key.toLowerCase()))
                            filteredList.add(row);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list that is shown is replaced, and the whole list is redrawn.
                itemsFiltered = (ArrayList<OrderListPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvorder, tvtime, tvamount, tvordertype, tvcust, tvtype;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvorder = itemView.findViewById(R.id.tvorderid);
            tvtime = itemView.findViewById(R.id.tvtime);
            tvamount = itemView.findViewById(R.id.tvamount);
            tvordertype = itemView.findViewById(R.id.tvordertype);
            tvcust = itemView.findViewById(R.id.tvcust);
            tvtype = itemView.findViewById(R.id.tvtype);
            // This column is always hidden and never set during binding.
            tvtype.setVisibility(View.GONE);
            ll = itemView.findViewById(R.id.ll);
        }
    }

}
