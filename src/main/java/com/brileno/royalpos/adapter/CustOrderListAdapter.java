/*
 * Lists a customer's orders with number, time and total, and opens the tapped order's detail.
 * Orders with status "4" get a grey background. For orders with pay mode "-2" and one recorded
 * part payment, the label below the total shows the remaining amount due. On tablets (mTwoPane)
 * the detail is a fragment placed in the hosting CustomerOrderListActivity; otherwise a
 * TodaysOrderDetailActivity is started.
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
import com.brileno.royalpos.model.CustOrderPojo;
import com.brileno.royalpos.ordermaster.CustomerOrderListActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailFragment;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String TAG = "OrderListAdapter";

    Context context;
    List<CustOrderPojo> list;
    static final int TYPE_ITEM = 1;
    PrintFormat pf;
    /**
     * When true, clicks replace a fragment in customerorder_detail_container instead of starting
     * an activity, so the context must then be a CustomerOrderListActivity.
     */
    boolean mTwoPane;//Tablet
    public CustOrderListAdapter(List<CustOrderPojo> list, Context context, boolean mTwoPane) {
        this.context = context;
        this.list = list;
        this.pf = new PrintFormat(context);
        this.mTwoPane = mTwoPane;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustOrderPojo item = list.get(position);
        ViewHolderPosts posts = ((ViewHolderPosts) holder);

        // Both branches set a colour because rows are recycled; otherwise a reused row could keep
        // the grey of another order.
        if (item.getStatus().equals("4")) {
            posts.ll.setBackgroundColor(context.getResources().getColor(R.color.LIGHTGRAYCLR));
        } else
            posts.ll.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        posts.tvorder.setText(item.getOrder_no());
        posts.tvtime.setText(item.getOrder_time());

        // Cleared first so a recycled row never shows a due amount left from another order; it is
        // filled only by the part-payment branch.
        posts.tvordertype.setText("");

        // Both branches show the total with the upper-cased payment mode on a second line when a
        // mode is present; only pay mode "-2" goes on to check part payments.
        if (item.getPay_mode() != null && item.getPay_mode().equals("-2")) {
            if (item.getPayment_mode() != null && !item.getPayment_mode().trim().isEmpty()) {
                posts.tvamount.setText(item.getGrand_total() + "\n" + item.getPayment_mode().toUpperCase());
            } else
                posts.tvamount.setText(item.getGrand_total());

            // The part-payment amount is a JSON array of payments, read only when the flag is
            // "yes" and the text is non-blank.
            if (item.getPart_payment_flag().equals("yes") && !(item.getPart_payment_amt() == null || item.getPart_payment_amt().trim().isEmpty())) {
                try {
                    JSONArray array = new JSONArray(item.getPart_payment_amt());
                    // Only an array with exactly one payment yields a due amount; with zero or
                    // several entries the label stays empty. Example: grand total "100.00" and
                    // amount "40" give due 60.0, passed to setFormat as "60.0".
                    if (array.length() == 1) {
                        JSONObject object = array.getJSONObject(0);
                        String amount = object.getString("amount");
                        Double due = (Double.parseDouble(item.getGrand_total())) - Double.parseDouble(amount);

                        posts.tvordertype.setText(context.getString(R.string.amount_due) + " " + pf.setFormat(due + ""));
                        posts.tvordertype.setTextColor(context.getResources().getColor(R.color.primary_text));
                    }

                } catch (JSONException e) {
                }
            }
        } else {
            if (item.getPayment_mode() != null && !item.getPayment_mode().trim().isEmpty()) {
                posts.tvamount.setText(item.getGrand_total() + "\n" + item.getPayment_mode().toUpperCase());
            } else
                posts.tvamount.setText(item.getGrand_total());
        }

        posts.ll.setOnClickListener(v -> {
            if (mTwoPane) {
                Bundle arguments = new Bundle();
                // The order id is passed as text under "item_id" in both the fragment arguments
                // and the activity extra.
                arguments.putString("item_id", item.getOrder_id() + "");
                TodaysOrderDetailFragment fragment = new TodaysOrderDetailFragment();
                fragment.setArguments(arguments);
                ((CustomerOrderListActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.customerorder_detail_container, fragment).commit();
            } else {
                Intent i = new Intent(context, TodaysOrderDetailActivity.class);
                i.putExtra("item_id", item.getOrder_id() + "");
                context.startActivity(i);
            }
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
        return list.size();
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvorder, tvtime, tvamount, tvordertype;

        LinearLayout ll;

        public ViewHolderPosts(View view) {
            super(view);

            tvorder = (TextView) view.findViewById(R.id.tvorderid);
            tvtime = (TextView) view.findViewById(R.id.tvtime);
            tvamount = (TextView) view.findViewById(R.id.tvamount);
            tvordertype = (TextView) view.findViewById(R.id.tvordertype);

            ll = (LinearLayout) view.findViewById(R.id.ll);
        }
    }
}
