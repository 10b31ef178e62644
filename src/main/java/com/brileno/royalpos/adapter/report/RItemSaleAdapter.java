/*
 * Lists sold items in a RecyclerView. Each item_sales_row shows the dish name with its product
 * number and quantity, the formatted price, the order number and the payment mode. A PrintFormat
 * built once in the constructor formats prices, and tapping a row opens TodaysOrderDetailActivity
 * for the order that sale belongs to.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.RItemSalePojo;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

public class RItemSaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RItemSaleAdapter";
    Context context;
    private List<RItemSalePojo> list;
    PrintFormat pf;
    private static final int TYPE_ITEM = 1;

    public RItemSaleAdapter(List<RItemSalePojo> list, Context context) {
        this.context = context;
        this.list = list;
        pf = new PrintFormat(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RItemSalePojo pojo = list.get(position);
        final ViewHolderPosts h = (ViewHolderPosts) holder;

        // The product number is added in parentheses only when it is present. For example, name
        // "Tea", product "T1" and quantity 2 give "Tea(T1) x 2".
        String name = pojo.getDish_name();
        if (pojo.getProdct_no() != null && !pojo.getProdct_no().isEmpty())
            name = name + "(" + pojo.getProdct_no() + ")";

        h.tvdish.setText(name + " x " + pojo.getQuantity());
        h.tvprice.setText(AppConst.currency + pf.setFormat(pojo.getPrice()));
        h.tvorderno.setText(pojo.getOrder_no());
        h.tvpaymode.setText(pojo.getPay_mode());

        // The listener is set again on each bind so that a recycled row opens the order of the
        // record it is showing now.
        h.llrow.setOnClickListener(view -> {
            Intent i = new Intent(context, TodaysOrderDetailActivity.class);
            // The order id is joined onto an empty string so that the "item_id" extra is always
            // passed as a String.
            i.putExtra("item_id", "" + pojo.getOrder_id());
            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvdish, tvprice, tvqty, tvorderno, tvpaymode;
        LinearLayout llrow;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvdish = itemView.findViewById(R.id.tvname);
            tvprice = itemView.findViewById(R.id.tvprice);
            tvqty = itemView.findViewById(R.id.tvqty);
            // The quantity is already part of the name text, so its own TextView is hidden once,
            // when each holder is created.
            tvqty.setVisibility(View.GONE);
            tvorderno = itemView.findViewById(R.id.tvorderno);
            tvpaymode = itemView.findViewById(R.id.tvpaymentmode);
            llrow = itemView.findViewById(R.id.llrow);
        }
    }
}
