/*
 * Shows per-dish sales statistics in the shared statistics_row layout, one row per Dish_Statistics
 * entry. The constructor makes one PrintFormat that each bind reuses to format totals. Each bind
 * joins the dish name with its preference name when there is one, sets the quantity and the
 * currency-prefixed total, and hides the row image.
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
import com.brileno.royalpos.model.Dish_Statistics;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

public class RitemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RitemAdapter";
    private static final int TYPE_ITEM = 1;
    private List<Dish_Statistics> list;
    Context context;
    PrintFormat pf;
    public RitemAdapter(List<Dish_Statistics> list, Context context) {
        this.context = context;
        this.list = list;
        // Created once here so that each bind reuses the same formatter.
        pf=new PrintFormat(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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

        final Dish_Statistics itemPojo = list.get(position);
        ViewHolderPosts vhp = (ViewHolderPosts) holder;
        String dishname = itemPojo.getDish_name();
        // The preference name goes on a second line only when it is non-null and non-empty, so
        // "Tea" with "Less sugar" shows as "Tea\nLess sugar"; otherwise the dish name stands
        // alone.
        if(itemPojo.getPref_name()!=null&&!itemPojo.getPref_name().isEmpty())
        dishname=dishname+"\n"+itemPojo.getPref_name();
        vhp.tvdish.setText(dishname);
        vhp.tvqty.setText(itemPojo.getQuantity());
        // The total is formatted by the shared PrintFormat and prefixed with the currency from
        // AppConst.
        vhp.tvprice.setText(AppConst.currency + pf.setFormat(itemPojo.getTotal_amount()));
        // The image is hidden on every bind, so no row of this report shows one.
        vhp.iv.setVisibility(View.GONE);
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets any holder be reused for any row.
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they move when entries are added or removed.
        return position;
    }



}
