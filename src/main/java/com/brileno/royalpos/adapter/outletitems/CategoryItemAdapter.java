/*
 * Renders cuisine groups as collapsible headers, each with a nested list of its dishes shown
 * through a DishAdapter. expandList records which positions are open. A header tap toggles its
 * position, posts "fetchDish" when that group's dishes were never loaded, and then redraws every
 * row. setData swaps the backing list and redraws but keeps expandList, so open positions carry
 * over to whatever groups now sit at those indexes.
 */
package com.brileno.royalpos.adapter.outletitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.EventPojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "CategoryItemAdapter";
    Context context;
    private List<CuisineListPojo> list;
    /**
     * Positions of expanded groups, stored as decimal strings such as "3". Adding, testing and
     * removing all compare by string equality, so every use must build the key the same way ("" +
     * position).
     */
    List<String> expandList = new ArrayList<>();


    public CategoryItemAdapter(List<CuisineListPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<CuisineListPojo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_group_row, parent, false);

        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        // Uses the position passed to this bind, and the click handler below captures this
        // value.
        final int position = pos;
        final CuisineListPojo temp = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;

        myHolder.tvnm.setText("" + temp.getCuisine_name());

        // Wrapping and then mutating gives a drawable with its own state, so tinting the up arrow
        // does not tint other users of the same resource.
        Drawable arrowUp = context.getResources().getDrawable(R.drawable.keyboard_arrow_up);
        final Drawable wrapDrawable = DrawableCompat.wrap(arrowUp);
        final Drawable d = wrapDrawable.mutate();
        DrawableCompat.setTint(d, context.getResources().getColor(R.color.base_color));

        // Open rows show the nested list, base_color text and the tinted up arrow. Closed rows
        // hide the list and use primary_text with the untinted down arrow.
        if (expandList.contains("" + position)) {
            myHolder.rv.setVisibility(View.VISIBLE);
            myHolder.tvnm.setTextColor(context.getResources().getColor(R.color.base_color));
            myHolder.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } else {
            myHolder.rv.setVisibility(View.GONE);
            myHolder.tvnm.setTextColor(context.getResources().getColor(R.color.primary_text));
            myHolder.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.keyboard_arrow_down), null);
        }
        DishAdapter dishAdapter;
        // A null or empty dish list still gets a fresh adapter over an empty list, so a recycled
        // header never keeps showing the previous group's dishes.
        if (temp.getDish_data() != null && temp.getDish_data().size() > 0) {
            // Passing the group position as catpos makes every dish tap in this row post
            // "modifyItem" tagged with this category index.
            dishAdapter = new DishAdapter(temp.getDish_data(), context, position);
            myHolder.rv.setAdapter(dishAdapter);
        } else {
            dishAdapter = new DishAdapter(new ArrayList<>(), context, position);
            myHolder.rv.setAdapter(dishAdapter);
        }

        myHolder.tvnm.setOnClickListener(v -> {
            // Tapping an open header closes it, and tapping a closed one opens it. Several groups
            // can be open at once.
            if (expandList.contains("" + position)) {
                expandList.remove("" + position);
            } else {
                expandList.add("" + position);
            }
            // Only a null dish list triggers the fetch. An empty non-null list counts as already
            // loaded. The event carries the cuisine id, not the position.
            if (temp.getDish_data() == null) {
                EventBus.getDefault().post(new EventPojo("fetchDish", temp.getCuisine_id()));
            }
            // A full refresh rebinds every header, which applies the new open state, colours and
            // arrows.
            notifyDataSetChanged();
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

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm;
        RecyclerView rv;

        public ViewHolderPosts(View view) {

            super(view);
            tvnm = view.findViewById(R.id.tvcategory);
            rv = view.findViewById(R.id.rvitem);
            // Each nested list gets its own vertical layout manager. Nested scrolling is off so
            // the inner list moves with the outer one and does not scroll on its own.
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setHasFixedSize(true);
            rv.setNestedScrollingEnabled(false);
        }
    }
}
