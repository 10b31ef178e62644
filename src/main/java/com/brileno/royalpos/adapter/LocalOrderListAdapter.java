/*
 * Shows locally stored orders in a searchable list and opens an order's details on tap. The source
 * list and the shown rows are separate references. The filter narrows itemsFiltered by order
 * number or display token, updateItems resets both lists, and every count and bind reads
 * itemsFiltered. On a tap, mTwoPane decides whether the detail opens as a LocalOrderDetailFragment
 * in the side pane or as a LocalOrderDetailActivity; both receive the order id under "orderid".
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
import com.brileno.royalpos.ordermaster.LocalOrderDetailActivity;
import com.brileno.royalpos.ordermaster.LocalOrderDetailFragment;
import com.brileno.royalpos.ordermaster.LocalOrderListActivity;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class LocalOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    private static final int TYPE_ITEM = 1;
    String TAG = "LocalOrderListAdapter";
    Context context;
    private List<OrderListPojo> list;
    /**
     * Rows currently shown. It starts as the same object as list and is replaced only by
     * publishResults or updateItems.
     */
    private List<OrderListPojo> itemsFiltered;
    PrintFormat pf;
    /**
     * True when the host shows details beside the list. In that case the context must be a
     * LocalOrderListActivity, because the click casts it to reach its fragment manager.
     */
    boolean mTwoPane;

    public LocalOrderListAdapter(List<OrderListPojo> list, Context context, boolean mTwoPane) {
        this.context = context;
        this.list = list;
        this.itemsFiltered = list;
        pf = new PrintFormat(this.context);
        this.mTwoPane = mTwoPane;
    }

    /**
     * Replaces both the source list and the rows shown, so getItemCount and binding use the new
     * data until the filter runs again.
     */
    public void updateItems(List<OrderListPojo> mList) {
        list = mList;
        itemsFiltered = mList;
        notifyDataSetChanged();
    }

    /**
     * Returns the unfiltered source list, not the rows currently shown.
     */
    public List<OrderListPojo> getItems() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        final OrderListPojo pojo = itemsFiltered.get(position);
        final ViewHolderPosts pholder = ((ViewHolderPosts) holder);


        // Rows whose issend value is "yes" get a light grey background, and all others a
        // transparent one; the value must be non-null. Both branches set a colour, so a recycled
        // row never keeps an old one.
        if (pojo.getIssend().equals("yes")) {
            pholder.ll.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

        } else {
            pholder.ll.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }




        // Status "4" turns all four texts red, and any other or null status restores the primary
        // text colour.
        if(pojo.getStatus()!=null && pojo.getStatus().equals("4")){
            pholder.tvorder.setTextColor(context.getResources().getColor(R.color.red));
            pholder.tvamt.setTextColor(context.getResources().getColor(R.color.red));
            pholder.tvtime.setTextColor(context.getResources().getColor(R.color.red));
            pholder.tvcust.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            pholder.tvorder.setTextColor(context.getResources().getColor(R.color.primary_text));
            pholder.tvamt.setTextColor(context.getResources().getColor(R.color.primary_text));
            pholder.tvtime.setTextColor(context.getResources().getColor(R.color.primary_text));
            pholder.tvcust.setTextColor(context.getResources().getColor(R.color.primary_text));

        }



        // When M.isAllowDT is true and the token is non-blank, the token follows the number; for
        // example, order "105" with token "A7" shows "105 (A7)".
        if (M.isAllowDT(context) && pojo.getDisplay_token()!=null && pojo.getDisplay_token().trim().length()>0) {
            pholder.tvorder.setText(pojo.getOrder_no()+" ("+pojo.getDisplay_token()+")");
        } else {
            pholder.tvorder.setText(pojo.getOrder_no());
        }
        pholder.tvtime.setText(pojo.getStart_time());

        // For M.getType values "1" and "3", the raw order type is always shown. For any other
        // value, only a delivery order shows a type, using the localised delivery label.
        if (M.getType(context).equals("1") ||
                M.getType(context).equals("3")) {
            pholder.tvordertype.setVisibility(View.VISIBLE);
            pholder.tvordertype.setText(pojo.getOrder_type());
        } else {
            if (pojo.getOrder_type() != null && pojo.getOrder_type().equalsIgnoreCase("delivery")) {
                pholder.tvordertype.setVisibility(View.VISIBLE);
                pholder.tvordertype.setText(context.getString(R.string.delivery));
            } else {
                pholder.tvordertype.setVisibility(View.GONE);
            }
        }
        // Name and phone must both be non-null, and at least one must be non-blank. A blank name
        // with a phone therefore shows the phone after a leading space.
        if (pojo.getCust_name() != null && pojo.getCust_phone() != null && (!pojo.getCust_name().trim().isEmpty() || !pojo.getCust_phone().trim().isEmpty())) {
            pholder.tvcust.setVisibility(View.VISIBLE);
            pholder.tvcust.setText(pojo.getCust_name() + " " + pojo.getCust_phone());
        } else {
            pholder.tvcust.setVisibility(View.GONE);
        }


        // The payment mode goes on a second line in upper case, and the partial marker goes on a
        // third line when pay mode is "-2". For example, mode "cash" with pay mode "-2" gives the
        // formatted total, then "CASH", then the txt_partial text in parentheses.
        String amount=pf.setFormat(pojo.getGrand_total());
        if(pojo.getPayment_mode()!=null && !pojo.getPayment_mode().trim().isEmpty()) {
            amount+="\n"+pojo.getPayment_mode().toUpperCase();
        }

        if(pojo.getPay_mode()!=null && pojo.getPay_mode().equals("-2")){
            amount+="\n("+context.getString(R.string.txt_partial)+")";
        }
        pholder.tvamt.setText(amount);


        pholder.ll.setOnClickListener(view -> {

            if (mTwoPane) {
                Bundle arguments = new Bundle();
                // The id is sent as a string by appending "" to it, and the activity path below
                // does the same.
                arguments.putString("orderid", pojo.getOrder_id() + "");
                LocalOrderDetailFragment fragment = new LocalOrderDetailFragment();
                fragment.setArguments(arguments);
                ((LocalOrderListActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.localorder_detail_container, fragment)
                        .commit();

            } else {
                Intent intent = new Intent(context, LocalOrderDetailActivity.class);
                intent.putExtra("orderid", pojo.getOrder_id() + "");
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
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty key returns list itself. Otherwise an order matches when its number
                // contains the key, or, failing that, when its non-empty display token does,
                // ignoring case in both. Order numbers must therefore be non-null.
                String key = charSequence.toString();
                List<OrderListPojo> filteredList = new ArrayList<>();
                if (key.isEmpty()) {
                    filteredList = list;
                } else {
                    for (OrderListPojo pojo : list) {
                        if (pojo.getOrder_no().toLowerCase().contains(key.toLowerCase())) {
                            filteredList.add(pojo);
                        }
                        else {
                            if(pojo.getDisplay_token()!=null && !pojo.getDisplay_token().isEmpty()) {
                                if (pojo.getDisplay_token().toLowerCase().contains(key.toLowerCase())) {
                                    filteredList.add(pojo);
                                }
                            }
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
                // The cast needs the result to be an ArrayList. For an empty key that result is
                // list itself, so the list given to the constructor or to updateItems must be an
                // ArrayList.
                itemsFiltered = (ArrayList<OrderListPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvorder, tvtime, tvamt, tvcust, tvordertype;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);

            this.tvorder = itemView.findViewById(R.id.tvorderid);
            this.tvamt = itemView.findViewById(R.id.tvamount);
            this.tvtime = itemView.findViewById(R.id.tvtime);
            this.tvordertype = itemView.findViewById(R.id.tvordertype);
            this.tvcust = itemView.findViewById(R.id.tvcust);
            this.ll = itemView.findViewById(R.id.ll);
        }
    }


}
