/*
 * Shows category statistics as rows of the shared statistics_row layout, one row per list element.
 * onCreateViewHolder inflates a row, ViewHolderPosts looks up its views once, and onBindViewHolder
 * fills in the name, the quantity and, when present, the formatted total. The constructor keeps
 * the caller's list itself, so the caller owns its contents and decides what is shown.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.Category_Statistics;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

public class RcategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RcategoryAdapter";
    private static final int TYPE_ITEM = 1;
    private List<Category_Statistics> list;
    Context context;
    public RcategoryAdapter(List<Category_Statistics> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistics_row, parent, false);
        return new ViewHolderPosts(view);
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvdish, tvprice, tvqty;
        ImageView iv;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvdish = itemView.findViewById(R.id.txtcustdishname);
            tvprice = itemView.findViewById(R.id.txtprice);
            tvqty = itemView.findViewById(R.id.txtqty);
            iv = itemView.findViewById(R.id.imgdishesimg);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A new PrintFormat is built on each bind from the adapter's stored context.
        PrintFormat pf=new PrintFormat(context);
        final Category_Statistics taxpojo = list.get(position);

        ViewHolderPosts vhp = (ViewHolderPosts) holder;
        String dishname = taxpojo.getCuisine_name();
            vhp.tvdish.setText(dishname);
        vhp.tvqty.setText(taxpojo.getQuantity());

        // The price is shown only when a total exists, and the else branch hides it again, because
        // a recycled holder may still carry the visibility set for an earlier row.
        if(taxpojo.getTotal_amount()!=null){
        vhp.tvprice.setVisibility(View.VISIBLE);
        // The currency prefix from AppConst is placed directly before the amount as formatted by
        // PrintFormat.setFormat.
        vhp.tvprice.setText(AppConst.currency + pf.setFormat(taxpojo.getTotal_amount()));
        }else{
            vhp.tvprice.setVisibility(View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so any recycled holder fits any position.
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so they change whenever items are inserted, removed or
        // reordered.
        return position;
    }

    /**
     * Hands the given amount and the adapter's context to AppConst.setdecimalfmt and returns its
     * result.
     */
    public Double getroundednumber(double totamt) {
        return AppConst.setdecimalfmt(totamt, context);
    }
}
