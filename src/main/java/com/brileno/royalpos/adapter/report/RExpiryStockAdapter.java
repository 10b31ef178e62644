/*
 * Lists stock batches with their expiry details in a RecyclerView. Each record is packed into the
 * three TextViews of expiry_stock_row, and each TextView holds two lines. onBindViewHolder builds
 * labelled strings from string resources and the record's fields, then joins them in pairs with a
 * newline.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.RExpiryStockPojo;

import java.util.List;

public class RExpiryStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    String TAG = "RExpiryStockAdapter";
    Context context;
    private List<RExpiryStockPojo> list;

    public RExpiryStockAdapter(List<RExpiryStockPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expiry_stock_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RExpiryStockPojo pojo = list.get(position);
        final ViewHolderPosts h = (ViewHolderPosts) holder;

        String item_name = pojo.getItem_name();
        // Quantities are the stock figure followed directly by the unit, with no space. For
        // example, added stock 5 and unit "kg" give the added label, a colon, then "5kg".
        String added = context.getString(R.string.txt_added) + ":" + pojo.getAdded_stock() + pojo.getUnit();
        String mfg = context.getString(R.string.txt_mfg) + ":" + pojo.getMfg_date();
        // Only this label puts a space after the colon; the day count is followed directly by the
        // days string resource.
        String exp = context.getString(R.string.expiring_in_days) + ": " + pojo.getExpiring_in_days() + context.getString(R.string.txt_days);
        String remaining = context.getString(R.string.remaining) + ":" + pojo.getRemaining_stock() + pojo.getUnit();
        String expired = context.getString(R.string.txt_exp) + ":" + pojo.getExp_date();

        // The item view shows the name above the days to expiry, the stock view shows added above
        // remaining, and the date view shows the manufacture date above the expiry date.
        String i = item_name + "\n" + exp;
        String s = added + "\n" + remaining;
        String d = mfg + "\n" + expired;

        h.tvitem.setText(i);
        h.tvstock.setText(s);
        h.tvdate.setText(d);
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
        TextView tvstock, tvdate, tvitem;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvstock = itemView.findViewById(R.id.stock);
            tvitem = itemView.findViewById(R.id.item);
            tvdate = itemView.findViewById(R.id.date);
        }
    }
}
