/*
 * Lists top dishes from the top_dish_row layout, one row per Dish_list entry, showing the dish
 * name and its count. The holder looks up both text views once, and each bind copies the two
 * values from the entry at that position in the caller's list, which the adapter keeps without
 * copying.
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
import com.brileno.royalpos.model.Dish_list;

import java.util.List;

public class TopDishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "TopDishAdapter";
    private static final int TYPE_ITEM = 1;
    private List<Dish_list> list;
    Context context;
    public TopDishAdapter(List<Dish_list> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row, while the parent still supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_dish_row, parent, false);
        return new ViewHolderPosts(view);
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvdish, tvcount;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvdish = itemView.findViewById(R.id.txtcustdishname);
            tvcount = itemView.findViewById(R.id.txtcount);

        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Dish_list ordermodel = list.get(position);

        ViewHolderPosts vhp = (ViewHolderPosts) holder;
        String dishname = ordermodel.getDish_name();
            vhp.tvdish.setText(dishname);
        // The count goes to setText exactly as getCount returns it, with no formatting.
        vhp.tvcount.setText(ordermodel.getCount());
    }



    @Override
    public int getItemCount() {
        // The row count follows the caller's list, so that list must stay in step with what the
        // adapter has been told.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means any recycled holder fits any position.
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when entries are inserted or removed.
        return position;
    }


}
