/*
 * Shows the restaurant's customers with phone, loyalty points and any amount due, and routes taps
 * to the matching customer screen. updateItems must be called to supply data before rows appear or
 * a search runs, and getFilter narrows rows by name or phone. list holds every customer and
 * itemsFiltered holds the rows on screen. A tap opens the customer detail when the customer has
 * card data, and their order list otherwise. Appointment and package links are shown only when
 * M.getType returns "4".
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.CustomerDetailActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.ordermaster.CustAppointmentListActivity;
import com.brileno.royalpos.ordermaster.CustPackageListActivity;
import com.brileno.royalpos.ordermaster.CustomerOrderListActivity;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    String TAG = "CustomerAdapter";

    Context context;

    List<CustomerPojo> itemsFiltered = new ArrayList<>();
    List<CustomerPojo> list;

    private static final int TYPE_ITEM = 1;
    PrintFormat pf;
    /**
     * Read from M.getPointsAmt in updateItems; when it is 0.0, the points line is hidden on every
     * row.
     */
    double pointamt = 0.0;

    public CustomerAdapter(Context context) {
        this.context = context;
        pf = new PrintFormat(context);
    }

    /**
     * Replaces the full list. The shown rows switch to it only when type is blank, so a non-blank
     * type keeps the current filtered rows until the filter runs again. For example,
     * updateItems(newList, "x") leaves itemsFiltered unchanged. M.getPointsAmt must return a
     * numeric string or parseDouble throws.
     */
    public void updateItems(List<CustomerPojo> list, String type) {

        this.list = list;
        if (type.trim().length() == 0) {
            this.itemsFiltered = list;
        }

        // Ensures getItemCount and binding have a list even when updateItems ran with a non-blank
        // type before any data was shown.
        if (itemsFiltered == null) {
            itemsFiltered = new ArrayList<>();
        }
        pointamt = Double.parseDouble(M.getPointsAmt(context));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CustomerPojo item = itemsFiltered.get(position);
        ViewHolderPosts posts = ((ViewHolderPosts) holder);

        posts.tvname.setText(item.getName());
        posts.tvphone.setText(item.getPhone_no());

        if (pointamt != 0.0) {
            posts.tvpoint.setText(context.getString(R.string.txt_current_point) + item.getPoints());
            posts.tvpoint.setVisibility(View.VISIBLE);
        } else
            posts.tvpoint.setVisibility(View.GONE);

        // The due line appears only for a non-blank, numeric, non-zero amount; e.g. "0.00" parses
        // to 0.0 and stays hidden, while "-5" is shown.
        if (!(item.getDue_amt() == null || item.getDue_amt().trim().isEmpty()) && Double.parseDouble(item.getDue_amt()) != 0.0) {
            posts.tvdueamt.setText(context.getString(R.string.amount_due) + ": " + AppConst.currency + pf.setFormat(item.getDue_amt()));
            posts.tvdueamt.setVisibility(View.VISIBLE);
        } else
            posts.tvdueamt.setVisibility(View.GONE);

        if (M.getType(context).equals("4")) {
            posts.ll4.setVisibility(View.VISIBLE);
        } else
            posts.ll4.setVisibility(View.GONE);

        posts.llcust.setOnClickListener(view -> {
            // With card data, the customer is handed over through the static
            // CustomerDetailActivity.cust field rather than an intent extra.
            if (!(item.getCard_data() == null || item.getCard_data().isEmpty())) {
                CustomerDetailActivity.cust = item;
                Intent intent = new Intent(context, CustomerDetailActivity.class);
                context.startActivity(intent);
            } else {
                // Without card data, the order list is opened with "customer_id" and
                // "customer_name" extras.
                Intent intent = new Intent(context, CustomerOrderListActivity.class);
                intent.putExtra("customer_id", item.getId());
                intent.putExtra("customer_name", item.getName());
                context.startActivity(intent);
            }
        });

        posts.tvappointment.setOnClickListener(view -> {
            Intent alist = new Intent(context, CustAppointmentListActivity.class);
            // The appointment and package screens take the id and name under "custid" and
            // "custname", unlike the order list's keys.
            alist.putExtra("custid", item.getId());
            alist.putExtra("custname", item.getName());
            context.startActivity(alist);
        });

        posts.tvpackage.setOnClickListener(view -> {
            Intent alist = new Intent(context, CustPackageListActivity.class);
            alist.putExtra("custid", item.getId());
            alist.putExtra("custname", item.getName());
            context.startActivity(alist);
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until data has been supplied.
        return itemsFiltered == null ? 0 : itemsFiltered.size();
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvname, tvphone, tvpoint, tvdueamt, tvappointment, tvpackage;

        LinearLayout llcust, ll4;

        public ViewHolderPosts(View view) {
            super(view);

            tvname = view.findViewById(R.id.tvname);
            tvphone = view.findViewById(R.id.tvphone);
            tvpoint = view.findViewById(R.id.tvpoint);

            tvdueamt = view.findViewById(R.id.tvdueamt);
            tvappointment = view.findViewById(R.id.tvappointment);
            tvpackage = view.findViewById(R.id.tvpackage);

            llcust = view.findViewById(R.id.llcust);

            ll4 = view.findViewById(R.id.ll4);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                List<CustomerPojo> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // An empty query restores the full list object itself; list is null until
                    // updateItems has run.
                    filteredList = list;
                } else {

                    for (CustomerPojo row : list) {
                        // Case-insensitive substring match on name, then on phone when present;
                        // the else-if chain adds each customer at most once.
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        } else if (row.getPhone_no() != null && row.getPhone_no().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // A missing result shows an empty list rather than keeping stale rows.
                if (null == filterResults || null == filterResults.values) {
                    itemsFiltered = new ArrayList<>();
                } else
                    itemsFiltered = (ArrayList<CustomerPojo>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns the full, unfiltered list, not the rows currently shown.
     */
    public List<CustomerPojo> getItems() {
        return list;
    }
}
