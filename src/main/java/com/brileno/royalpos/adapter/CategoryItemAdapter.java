/*
 * Shows online item categories as collapsible rows, each expanding into a nested OnlineItemAdapter
 * that lists that category's items. The caller's list is the unfiltered source, itemsFiltered is
 * what is displayed, and the Filter narrows it by category or item name. Expanded rows are kept in
 * selIndex as position strings. Publishing a filter result remaps those positions so the same
 * categories stay expanded where they now sit. The action string set through setAction is passed
 * to each nested adapter as rows bind.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.OnlineItemsPojo;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    String TAG = CategoryItemAdapter.class.getSimpleName();

    Context context;

    private List<OnlineItemsPojo> list;

    String action;

    public CategoryItemAdapter(List<OnlineItemsPojo> list, Context context) {
        super();
        this.context = context;
        this.list = list;
        itemsFiltered = list;

        // The action stays null until setAction is called, and rows bound earlier keep the value
        // they received.
        action = null;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_group_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(view);
        return vh;
    }

    List<String> selIndex = new ArrayList<>();

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final OnlineItemsPojo pp = itemsFiltered.get(position);
        final ViewHolderPosts v = (ViewHolderPosts) holder;
        v.tvnm.setText("" + pp.getCategory_name());

        Drawable arrow_up = context.getResources().getDrawable(R.drawable.keyboard_arrow_up);
        arrow_up = DrawableCompat.wrap(arrow_up);
        arrow_up.mutate();
        DrawableCompat.setTint(arrow_up, context.getResources().getColor(R.color.base_color));

        // A nested adapter is made only for categories with items. For empty ones the recycled
        // list may still hold an earlier adapter, but the visibility logic below keeps it hidden.
        if (pp.getCategory_item() != null && !pp.getCategory_item().isEmpty()) {
            final OnlineItemAdapter adapter = new OnlineItemAdapter(pp.getCategory_item(), context);
            adapter.setAction(action);
            v.rv.setAdapter(adapter);

        }

        // The change button in the shared row layout is always hidden here.
        v.btnchange.setVisibility(View.GONE);

        // A row's nested list is visible only when the row is expanded and its category has items.
        if (selIndex.contains(position + "")) {
            v.tvnm.setTextColor(context.getResources().getColor(R.color.base_color));
            if (pp.getCategory_item() != null && !pp.getCategory_item().isEmpty()) {
                v.rv.setVisibility(View.VISIBLE);
            } else {
                v.rv.setVisibility(View.GONE);
            }

            v.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_up, null);
        } else {
            v.rv.setVisibility(View.GONE);
            v.tvnm.setTextColor(context.getResources().getColor(R.color.primary_text));
            v.tvnm.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.keyboard_arrow_down), null);
        }

        // Tapping toggles this position in selIndex and redraws all rows.
        v.tvnm.setOnClickListener(view -> {
            if (selIndex.contains(position + "")) {
                selIndex.remove(position + "");
            } else {
                selIndex.add(position + "");
            }
            notifyDataSetChanged();

        });
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    List<OnlineItemsPojo> itemsFiltered = new ArrayList<>();

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence charSequence) {
                final String charString = charSequence.toString();
                List<OnlineItemsPojo> filteredList = new ArrayList<>();

                // An empty query shows the original list object itself.
                if (charString.isEmpty()) {
                    filteredList = list;
                } else {
                    for (OnlineItemsPojo row : list) {
                        // The category name is checked first with a case-insensitive substring
                        // test. Otherwise the category is kept once any of its item names match,
                        // and the break adds it only once.
                        if (row.getCategory_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        } else {
                            if (row.getCategory_item() != null && !row.getCategory_item().isEmpty()) {
                                for (OnlineItemsPojo.Category_item items : row.getCategory_item()) {
                                    if (items.getItem_name().toLowerCase().contains(charString.toLowerCase())) {
                                        filteredList.add(row);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                List<OnlineItemsPojo> newList = (ArrayList<OnlineItemsPojo>) filterResults.values;
                // Expanded positions are moved to where the same categories sit in the new list.
                List<String> newSel = new ArrayList<>();
                // For each new position, an expanded old position holding the very same object
                // (reference equality, not equals) marks it as expanded. For example,
                // itemsFiltered [A,B,C] with selIndex ["2"] and a result of [C] gives newSel
                // ["0"]. Old positions past the current list size are ignored.
                for (int i = 0; i < newList.size(); i++) {
                    for (String s : selIndex) {
                        int old = Integer.parseInt(s);
                        if (old < itemsFiltered.size() && itemsFiltered.get(old) == newList.get(i)) {
                            newSel.add(i + "");
                            break;
                        }
                    }
                }
                // selIndex is remapped before itemsFiltered is replaced because the loop above
                // reads old positions from the old list.
                selIndex = newSel;
                itemsFiltered = newList;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm;
        RecyclerView rv;
        Button btnchange;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvnm = itemView.findViewById(R.id.tvcategory);

            rv = itemView.findViewById(R.id.rvitem);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            rv.setLayoutManager(manager);
            rv.setHasFixedSize(true);
            rv.setNestedScrollingEnabled(false);

            btnchange = itemView.findViewById(R.id.btnchange);
            btnchange.setTypeface(AppConst.font_medium(context));
        }
    }

    /**
     * Replaces only the unfiltered source; the displayed rows and selIndex stay unchanged until a
     * filter runs again.
     */
    public void updateList(List<OnlineItemsPojo> list) {
        this.list = list;
    }
}
