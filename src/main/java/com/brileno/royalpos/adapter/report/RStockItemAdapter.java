/*
 * Lists stock items in a RecyclerView using the add_stock_row layout. Only each item's dish name
 * and in-stock value are filled. The layout's unit view is hidden on every bind.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.RStockPojo;

import java.util.List;

public class RStockItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RStockItemAdapter";
    Context context;
    private final List<RStockPojo.RItemPojo> list;

    public RStockItemAdapter(List<RStockPojo.RItemPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_stock_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RStockPojo.RItemPojo pojo = list.get(position);
        final ViewHolderPosts h = (ViewHolderPosts) holder;

        // tvstock gets the item name and tvcurrstock gets the in-stock value, which is set as is
        // with no unit.
        h.tvstock.setText(pojo.getDish_name());
        h.tvcurrstock.setText(pojo.getIn_stock());
        // This is hidden in onBindViewHolder rather than in the holder, so it is applied again
        // each time a row is bound.
        h.tvunit.setVisibility(View.GONE);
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
        TextView tvstock, tvcurrstock, tvunit;
        LinearLayout llstock;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvstock = itemView.findViewById(R.id.tvstock);
            tvcurrstock = itemView.findViewById(R.id.tvcurrstock);
            tvunit = itemView.findViewById(R.id.tvunit);
            llstock = itemView.findViewById(R.id.llstock);
        }
    }
}
