/*
 * Lists stock purchases in a RecyclerView using purchase_stock_ir_row. Each row shows one record's
 * item name, quantity with unit, optional product and purchase order numbers, unit price, total
 * and creation date. onBindViewHolder reads every value from the record, puts AppConst.currency in
 * front of money values, and shows or hides the two optional fields for each record.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.RPurchaseStockPojo;

import java.util.List;

public class RStockPurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RStockPurchaseAdapter";
    Context context;
    private final List<RPurchaseStockPojo> list;

    public RStockPurchaseAdapter(List<RPurchaseStockPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_stock_ir_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RPurchaseStockPojo pojo = list.get(position);
        final ViewHolderPosts h = (ViewHolderPosts) holder;

        h.tvname.setText(pojo.getStock_item_name());
        // A space separates quantity and unit. For example, 10 and "kg" give "10 kg".
        h.tvstock.setText(pojo.getPurchase_stock() + " " + pojo.getPurchase_stock_unit());

        // A null, empty or blank product number hides the view with GONE. Both branches set
        // visibility because a recycled holder may carry the previous record's state.
        if (pojo.getProdct_no() != null && !pojo.getProdct_no().trim().isEmpty()) {
            h.tvprod_no.setVisibility(View.VISIBLE);
            h.tvprod_no.setText(pojo.getProdct_no());
        } else
            h.tvprod_no.setVisibility(View.GONE);

        // The purchase order number follows the same show-or-hide rule as the product number.
        if (pojo.getPurchase_order_no() != null && !pojo.getPurchase_order_no().trim().isEmpty()) {
            h.tvpur_order_no.setVisibility(View.VISIBLE);
            h.tvpur_order_no.setText(pojo.getPurchase_order_no());
        } else
            h.tvpur_order_no.setVisibility(View.GONE);

        // The unit price reads as currency, price, slash and unit, for example "25/kg" after the
        // prefix, using the same unit string as the quantity column.
        h.tvprice_per_unit.setText(AppConst.currency + pojo.getPer_unit_price() + "/" + pojo.getPurchase_stock_unit());
        // The total is shown as stored after the currency prefix, with no number formatting.
        h.tvtotal_price.setText(AppConst.currency + pojo.getPurchase_total_price());
        h.tvdate.setText(pojo.getCreated_at());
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
        return position;
    }


    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvstock, tvname, tvprod_no, tvpur_order_no, tvprice_per_unit, tvtotal_price, tvdate;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvstock = itemView.findViewById(R.id.tvstock);
            tvname = itemView.findViewById(R.id.tvname);
            tvprod_no = itemView.findViewById(R.id.tvprod_no);
            tvpur_order_no = itemView.findViewById(R.id.tvpur_order_no);
            tvprice_per_unit = itemView.findViewById(R.id.tvprice_per_unit);
            tvtotal_price = itemView.findViewById(R.id.tvtotal_price);
            tvdate = itemView.findViewById(R.id.tvdate);
        }
    }
}
