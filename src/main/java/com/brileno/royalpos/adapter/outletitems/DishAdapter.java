/*
 * Lists dishes with their name and price, plus a service marker when M.getType(context) equals
 * "4", and turns taps into EventBus events. itemsFiltered starts as the constructor's list, and
 * updateList later replaces it. Binding, counting and getItem all read itemsFiltered. catpos
 * chooses the event: zero or more sends "modifyItem" with "position/category", and a negative
 * value sends "modifySearchItem" with the position alone.
 */
package com.brileno.royalpos.adapter.outletitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    String TAG = "DishAdapter";
    Context context;
    int catpos;
    private final List<DishPojo> list;
    /**
     * Starts as the same instance as list, and updateList replaces it.
     */
    private List<DishPojo> itemsFiltered;

    public DishAdapter(List<DishPojo> list, Context context, int catpos) {
        this.context = context;
        this.list = list;
        this.itemsFiltered = list;
        this.catpos = catpos;
    }

    /**
     * After this, tapped positions refer to the new list, so the event subscriber must index into
     * the list it passed here.
     */
    public void updateList(List<DishPojo> mArrayList) {
        itemsFiltered = mArrayList;
        notifyDataSetChanged();
    }

    public DishPojo getItem(int position) {
        // Indexes the filtered list, so the position must be below getItemCount().
        return itemsFiltered.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_list_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final DishPojo temp = itemsFiltered.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;

        myHolder.tvdishnm.setText(temp.getDishname());
        // Appends the price to the currency prefix as it is, with no number formatting.
        myHolder.tvprice.setText(AppConst.currency + temp.getPrice());

        // Only in this case is tvservice touched. For other results it keeps whatever visibility
        // the layout or an earlier bind left. INVISIBLE hides the marker but still keeps its space
        // in the row.
        if (M.getType(this.context).equals("4")) {
            if (temp.getItem_type() != null && temp.getItem_type().equals("service")) {
                myHolder.tvservice.setVisibility(View.VISIBLE);

            } else {
                myHolder.tvservice.setVisibility(View.INVISIBLE);
            }
        }


        myHolder.lldish.setOnClickListener(v -> {
            if (catpos > -1) {
                // For example, the dish at position 2 in category 5 posts "2/5".
                EventBus.getDefault().post(new EventPojo("modifyItem", position + "/" + catpos));
            } else {
                EventBus.getDefault().post(new EventPojo("modifySearchItem", "" + position));

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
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
        TextView tvdishnm, tvprice, tvservice;
        LinearLayout lldish;

        public ViewHolderPosts(View view) {
            super(view);
            tvdishnm = view.findViewById(R.id.tvdish);
            tvprice = view.findViewById(R.id.tvprice);
            tvservice = view.findViewById(R.id.tvservice);
            lldish = view.findViewById(R.id.lldish);

        }
    }
}
