/*
 * Renders stock grouped by cuisine as expandable sections. Each outer row from category_group_row
 * holds a title and a nested RecyclerView, which is filled by an RStockItemAdapter with that
 * group's dish data. The title view's tag stores whether the section is open ("1") or closed
 * ("0"), and the click listener toggles it together with the title color, the arrow icon and the
 * nested list's visibility. Binding first resets the holder to closed, then opens the group at
 * position 0 only if it has dishes.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.RStockPojo;

import java.util.ArrayList;
import java.util.List;

public class RstockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RstockAdapter";
    private static final int TYPE_ITEM = 1;
    private final List<RStockPojo> list;
    Context context;

    public RstockAdapter(List<RStockPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_group_row, parent, false);
        return new ViewHolderPosts(view);
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        /**
         * Holds the nested adapter of the group bound last; each bind replaces it.
         */
        RStockItemAdapter adapter;
        TextView tvnm;
        RecyclerView rv;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvnm = itemView.findViewById(R.id.tvcategory);
            rv = itemView.findViewById(R.id.rvitem);
            // The nested list gets its own vertical layout manager, and nested scrolling is off so
            // that scrolling is handled by the outer list.
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setHasFixedSize(true);
            rv.setNestedScrollingEnabled(false);

        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RStockPojo rcategorypojo = list.get(position);
        final ViewHolderPosts vhp = (ViewHolderPosts) holder;
        // Prefixing with "" turns the name into a String, so a null name prints as "null".
        vhp.tvnm.setText("" + rcategorypojo.getCuisine_name());
        // The up arrow is wrapped and mutated before tinting, so the base_color tint applies to
        // this copy and not to the drawable shared from resources.
        final Drawable upArrow11111 = context.getResources().getDrawable(R.drawable.keyboard_arrow_up);
        final Drawable drawable = DrawableCompat.wrap(upArrow11111).mutate();
        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.base_color));
        // Every row starts collapsed, so a recycled holder does not keep the state of its previous row.
        vhp.tvnm.setTag("0");
        vhp.tvnm.setTextColor(context.getResources().getColor(R.color.primary_text));
        vhp.rv.setVisibility(View.GONE);
        vhp.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.keyboard_arrow_down), null);



        // Only a group with at least one dish gets its dish list. A null or empty list gets an
        // empty adapter, so the nested list does not keep the dishes of the group this holder
        // showed before.
        if (rcategorypojo.getDish_data() != null && !rcategorypojo.getDish_data().isEmpty()) {
            vhp.adapter = new RStockItemAdapter(rcategorypojo.getDish_data(), context);
            vhp.rv.setAdapter(vhp.adapter);
            // Only the first group opens on bind. Because binding resets the state, a group the
            // user opened closes again whenever its row is rebound.
            if(position==0){
                vhp.tvnm.setTag("1");
                vhp.tvnm.setTextColor(context.getResources().getColor(R.color.base_color));
                vhp.rv.setVisibility(View.VISIBLE);
                vhp.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }

        } else {
            vhp.adapter = new RStockItemAdapter(new ArrayList<>(), context);
            vhp.rv.setAdapter(vhp.adapter);
        }

        // Tag "1" marks an expanded category, "0" a collapsed one
        vhp.tvnm.setOnClickListener(v -> {

            // Concatenating with "" turns the tag object into a String. A tag of "0" opens the
            // section, and any other tag closes it.
            String tag1 = "" + v.getTag();
            if (tag1.equals("0")) {
                vhp.tvnm.setTag("1");
                vhp.tvnm.setTextColor(context.getResources().getColor(R.color.base_color));
                vhp.rv.setVisibility(View.VISIBLE);
                vhp.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                vhp.tvnm.setTag("0");
                vhp.tvnm.setTextColor(context.getResources().getColor(R.color.primary_text));
                vhp.rv.setVisibility(View.GONE);
                vhp.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.keyboard_arrow_down), null);
            }


        });
    }

    @Override
    public int getItemCount() {
        // One outer row per cuisine group in the caller's list.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All groups share one view type, so holders are interchangeable.
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when groups are added or removed.
        return position;
    }

}
