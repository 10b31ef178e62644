/*
 * Shows the confirmation list of stock entries held in StockItemAdapter.stlist: item, quantity
 * with unit, and, depending on mode, date and price. The mode comes from two places: action, read
 * from a hosting AddStockActivity, and the static AppConst.type. Tapping a row opens an
 * ItemStockDialog for that entry and position, filled by setData before it shows.
 */
package com.brileno.royalpos.adapter.inventory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.inventory.ItemStockDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.inventory.AddStockActivity;
import com.brileno.royalpos.model.StockItemPojo;

import java.util.List;

public class StockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
 {
    String TAG = "StockListAdapter";
    Context context;
    /**
     * Defaults to empty, so with any other host neither "request_stock" check matches.
     */
    String action = "";
    private List<StockItemPojo> list;
    Activity activity;

    public StockListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // The same list object as the static field, with no copy, so entries added or edited there
        // appear here after a notify call.
        this.list = StockItemAdapter.stlist;

        if (this.context instanceof AddStockActivity) {
            action = ((AddStockActivity) context).action;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_confirm_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final StockItemPojo pojo = list.get(position);
        final ViewHolderPosts holder = (ViewHolderPosts) viewHolder;

        String item = pojo.getStock_item_name();
        // A custom unit adds a second line "name-value", e.g. "Box-12" under the item name.
        if (pojo.getCustom_unit() != null)
            item += "\n" + pojo.getCustom_unit().getUnit_name() + "-" + pojo.getCustom_unit().getUnit_value();
        holder.tvitem.setText(item);
        // The date is hidden for stock requests and in reconcile mode.
        if (action.equals("request_stock") || AppConst.type.equals("reconcile")) {
            holder.tvdate.setVisibility(View.GONE);
        } else {
            holder.tvdate.setVisibility(View.VISIBLE);
            holder.tvdate.setText(pojo.getStock_date());
        }
        // Price shows only in "add" mode, outside stock requests, with a non-blank total: type
        // "add" with total "250" shows "250", while type "reconcile" hides it.
        if (action.equals("request_stock") || !AppConst.type.equals("add") ||
                pojo.getTotal_price() == null || pojo.getTotal_price().trim().length() <= 0) {
            holder.tvprice.setVisibility(View.GONE);
        } else {
            holder.tvprice.setVisibility(View.VISIBLE);
            holder.tvprice.setText(pojo.getTotal_price());
        }

        // e.g. add_stock 5 with unit "kg" shows "5 kg"; without a unit name, only the number
        // shows.
        if (pojo.getUnit_name() != null)
            holder.tvstock.setText(pojo.getAdd_stock() + " " + pojo.getUnit_name());
        else
            holder.tvstock.setText("" + pojo.getAdd_stock());

        holder.lls.setOnClickListener(view -> {
            // The row's position goes to the dialog with the entry, and setData runs before show
            // so the dialog opens filled.
            ItemStockDialog alert = new ItemStockDialog(context, activity, pojo, position);
            alert.setData();
            alert.setOnDismissListener(dialog -> alert.closesocket());
            alert.show();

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
        // Each position is its own view type, so holders are reused only at the same position.
        return position;
    }

    public List<StockItemPojo> getItems() {
        return list;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvstock, tvitem, tvdate, tvprice;
        LinearLayout lls, lls1;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvstock = itemView.findViewById(R.id.tvstock);
            tvitem = itemView.findViewById(R.id.tvitem);
            tvdate = itemView.findViewById(R.id.tvdate);

            tvprice = itemView.findViewById(R.id.tvprice);
            lls = itemView.findViewById(R.id.lls);
            lls1 = itemView.findViewById(R.id.lls1);


            // setPadding takes pixels, so this gives 5 px on each side in portrait at any screen
            // density; the holder is an inner class so it can read the adapter's context here.
            if (AppConst.isPortrait(context)) {
                lls1.setPadding(5, 5, 5, 5);
            }
        }
    }
}
