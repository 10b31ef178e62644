/*
 * Shows preference statistics in the shared statistics_row layout. Each row carries the preference
 * name, its category on a second line when one is set, the quantity, and the currency-prefixed
 * preference price. A single PrintFormat made in the constructor formats every price, and the row
 * image is hidden once when each holder is created.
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
import com.brileno.royalpos.model.Pref_category_data;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

public class RprefAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RprefAdapter";
    private static final int TYPE_ITEM = 1;
    private List<Pref_category_data> list;
    Context context;
    PrintFormat pf;
    public RprefAdapter(List<Pref_category_data> list, Context context) {
        this.context = context;
        this.list = list;
        // One formatter serves all rows, so binds do not create their own.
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
            // Hiding the image once here holds across recycling, because binding never makes it
            // visible again.
            iv.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final Pref_category_data itemPojo = list.get(position);
        ViewHolderPosts vhp = (ViewHolderPosts) holder;
        String dishname = itemPojo.getPref_name();
        // The category is added as a second line only when it is non-null and non-empty, so "Extra
        // cheese" with "Toppings" shows as "Extra cheese\nToppings".
        if(itemPojo.getPref_category()!=null&&!itemPojo.getPref_category().isEmpty())
            dishname=dishname+"\n"+itemPojo.getPref_category();

        vhp.tvdish.setText(dishname);
        vhp.tvqty.setText(itemPojo.getQuantity());
        // The price shown is getPref_price, formatted by the shared PrintFormat.
        vhp.tvprice.setText(AppConst.currency + pf.setFormat(itemPojo.getPref_price()));
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type, so any holder can be recycled for any row.
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when the list changes.
        return position;
    }



}
