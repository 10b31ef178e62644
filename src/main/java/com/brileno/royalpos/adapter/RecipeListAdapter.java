/*
 * Lists the recipe stock entries held in the shared static AppConst.slist. Each row shows the item
 * name, an optional custom unit, the quantity and unit, and the date and price unless
 * AppConst.type is "reconcile". Tapping a row opens a RecipeStockDialog for that entry and its
 * position. setData is called on the dialog before show. The adapter reads the shared list
 * directly, so changes other code makes to AppConst.slist appear on the next redraw.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.inventory.RecipeStockDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.ReceipeStockPojo;

import java.util.ArrayList;
import java.util.List;

public class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    String TAG = "RecipeListAdapter";
    Context context;
    Activity activity;
    private List<ReceipeStockPojo> list;

    /**
     * Creates the shared lists when they are null, so list is never null here. sidlist is only set
     * up here and is not read by this adapter.
     */
    public RecipeListAdapter(Context context, Activity activity) {
        this.context = context;
        if (AppConst.slist == null) {
            AppConst.slist = new ArrayList<>();
        }
        if (AppConst.sidlist == null) {
            AppConst.sidlist = new ArrayList<>();
        }
        // Keeps a reference to the shared list, not a copy. If AppConst.slist is later assigned a
        // new list, this adapter keeps showing the old one.
        this.list = AppConst.slist;
        this.activity=activity;
    }

       public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_list_row, parent, false);
        return new ViewHolderPosts(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ReceipeStockPojo receipeStockPojo = list.get(position);
        final ViewHolderPosts sh = (ViewHolderPosts) holder;
        String txt=receipeStockPojo.getRecipe_item_name();

        // The custom unit goes on a second line as name-value. A unit named "Bag" with value 25
        // turns "Flour" into "Flour\nBag-25".
        if (receipeStockPojo.getCustom_unit() != null) {
            txt = txt+"\n" + receipeStockPojo.getCustom_unit().getUnit_name() + "-" + receipeStockPojo.getCustom_unit().getUnit_value();
        }

        sh.tvstocknm.setText(txt);
        // Quantity is shown with a "q:" prefix, for example "q:5 kg".
        sh.tvstock.setText("q:" +receipeStockPojo.getAdd_stock() + " " + receipeStockPojo.getUnit_name());

        // Date and price are set back to VISIBLE outside reconcile mode because a recycled row may
        // have been hidden by an earlier reconcile bind.
        if (!AppConst.type.equals("reconcile")) {
            sh.tvdate.setVisibility(View.VISIBLE);
            sh.tvdate.setText(receipeStockPojo.getStock_date());
            sh.tvprice.setText(receipeStockPojo.getPrice());
            sh.tvprice.setVisibility(View.VISIBLE);
        }else {
            sh.tvdate.setVisibility(View.GONE);
            sh.tvprice.setVisibility(View.GONE);
        }

        sh.ll.setOnClickListener(view -> {
            // The position captured at bind time is handed to the dialog together with the entry.
            RecipeStockDialog dialog=new RecipeStockDialog(context,activity,receipeStockPojo,position);
            dialog.setData();
            dialog.show();

        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public List<ReceipeStockPojo> getItems() {

        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvstocknm, tvstock, tvdate, tvprice;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);

            tvstocknm = itemView.findViewById(R.id.tvitem);
            tvstock = itemView.findViewById(R.id.tvstock);
            tvdate = itemView.findViewById(R.id.tvdate);
            tvprice = itemView.findViewById(R.id.tvprice);
            ll = itemView.findViewById(R.id.llstock);

        }
    }
}
