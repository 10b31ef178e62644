/*
 * Shows categories as checkboxes whose checked state is read from, and written to, the static
 * KitchencategoryActivity.selcategory list, which must be non-null before any row binds. Each
 * click toggles the category id in that list, updates the optional select-all view and redraws
 * every row. selectAll replaces the selection with the ids gathered in idList during binding.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.print.KitchencategoryActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "CategoryAdapter";
    private static final int TYPE_ITEM = 1;
    Context context;

    private final List<CuisineListPojo> list;

    public CategoryAdapter(List<CuisineListPojo> list, Context context) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(view);
        return vh;
    }

    /**
     * Category ids added once each as rows bind, so it holds the ids of rows that have been bound
     * at least once.
     */
    List<String> idList = new ArrayList<>();

    /**
     * Replaces the shared selection with idList and hides the select-all view if one was given
     * through setTextView.
     */
    public void selectAll() {
        KitchencategoryActivity.selcategory.clear();
        KitchencategoryActivity.selcategory.addAll(idList);
        if (tvselall != null) {
            tvselall.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CuisineListPojo pp = list.get(position);
        ViewHolderPosts v = (ViewHolderPosts) holder;

        v.cb.setText(pp.getCuisine_name());
        v.cb.setTag(pp.getCuisine_id());

        if (!idList.contains(pp.getCuisine_id())) {
            idList.add(pp.getCuisine_id());
        }

        boolean check = false;
        if (KitchencategoryActivity.selcategory.contains(pp.getCuisine_id())) {
            check = true;
        }
        // The checkbox state is set from the shared selection on every bind, so a recycled holder
        // never keeps another row's check.
        v.cb.setChecked(check);

        // A click adds the id if it is absent and removes it otherwise. The select-all view is
        // hidden once the selection size equals the number of categories (for example 4 of 4
        // checked) and shown when fewer are checked.
        v.cb.setOnClickListener(view -> {
            String insertVal = pp.getCuisine_id();
            if (!KitchencategoryActivity.selcategory.contains(insertVal)) {
                KitchencategoryActivity.selcategory.add(insertVal);
            } else {
                KitchencategoryActivity.selcategory.remove(insertVal);
            }

            if (tvselall != null) {
                if (KitchencategoryActivity.selcategory.size() == list.size()) {
                    tvselall.setVisibility(View.GONE);
                } else {
                    tvselall.setVisibility(View.VISIBLE);
                }
            }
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

    @Override
    public int getItemViewType(int position) {
        return (position == list.size()) ? TYPE_ITEM : TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        CheckBox cb;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            cb = itemView.findViewById(R.id.cb);
            cb.setTypeface(AppConst.font_regular(context));
        }
    }

    /**
     * Optional select-all view; every use checks it for null, so the adapter also works without
     * one.
     */
    TextView tvselall;

    public void setTextView(TextView tv_selall) {
        this.tvselall = tv_selall;
    }
}
