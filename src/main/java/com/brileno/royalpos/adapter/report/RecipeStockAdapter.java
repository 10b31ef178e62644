/*
 * Lists recipe stock as two-text rows from the stock_statistics_row layout. The holder finds the
 * name view and the stock view once, and each bind writes the dish name and the stock level
 * followed by its unit. The adapter reads the caller's list directly, so that list's size and
 * order decide the rows.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.RecipeStockReportPojo;

import java.util.List;

public class RecipeStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RecipeStockAdapter";
    private static final int TYPE_ITEM = 1;
    private List<RecipeStockReportPojo> list;
    Context context;

    public RecipeStockAdapter(List<RecipeStockReportPojo> list, Context context) {
        this.context = context;
        this.list = list;
        
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false so RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_statistics_row, parent, false);
        return new ViewHolderPosts(view);
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView txt1, txt2;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            txt1 = itemView.findViewById(R.id.txtnm);
            txt2 = itemView.findViewById(R.id.txtstock);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final RecipeStockReportPojo itemPojo = list.get(position);
        ViewHolderPosts vhp = (ViewHolderPosts) holder;
        String dishname = itemPojo.getDish_name();

        vhp.txt1.setText(dishname);
        // Stock and unit are joined with one space, so a stock of 12 with unit kg shows as "12
        // kg".
        vhp.txt2.setText(itemPojo.getIn_stock()+" " + itemPojo.getUnit_name());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row type exists, so any recycled holder fits any position.
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and shift when the list changes.
        return position;
    }



}
