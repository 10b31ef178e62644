/*
 * Shows items as tappable rows for stock transfer, each opening a TransferItemDialog for its item.
 * Two lists are kept: list holds every item, and itemsFiltered holds the ones on screen. The
 * filter rebuilds itemsFiltered from list by a case-insensitive name match, while barcode search
 * scans the full list whatever the filter shows.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.inventory.TransferItemDialog;
import com.brileno.royalpos.model.ItemPojo;

import java.util.ArrayList;
import java.util.List;

public class TSItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
    /**
     * Full item list; the caller's list is kept, not copied.
     */
    private List<ItemPojo> list;
    Context context;
    Activity activity;
    String TAG="TSItemAdapter";
    /**
     * Rows currently shown; it starts as the same object as list and is replaced by each filter
     * result.
     */
    List<ItemPojo> itemsFiltered;
    public static ArrayList<ItemPojo> tslist=new ArrayList<>();
    public static ArrayList<Integer> tsidlist=new ArrayList<>();

    public TSItemAdapter(List<ItemPojo> list, Context context, Activity activity) {
        this.context=context;
        this.activity=activity;
        this.list=list;
        this.itemsFiltered=list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_stock_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemPojo item = itemsFiltered.get(position);

        ViewHolderPosts viewHolderPosts = (ViewHolderPosts) holder;

        viewHolderPosts.tvstock.setText(item.getItem_name());

        // The shared row layout also has stock and unit fields, hidden here so only the name
        // shows.
        viewHolderPosts.tvcurrstock.setVisibility(View.GONE);
        viewHolderPosts.tvunit.setVisibility(View.GONE);

        viewHolderPosts.llstock.setOnClickListener(view -> {
            TransferItemDialog itemdialog = new TransferItemDialog(context, activity, item);

            itemdialog.show();
        });
    }


    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {

                // Runs off the UI thread. An empty query restores the full list; otherwise names
                // containing the query in any case are kept, e.g. "tea" matches "Green Tea".
                String charString = constraint.toString();

                List<ItemPojo> filteredList = new ArrayList<>();

                if (charString.isEmpty())
                {

                    filteredList = list;

                } else
                {

                    for (ItemPojo catPojo : list)
                    {

                        if (catPojo.getItem_name().toLowerCase().contains(charString.toLowerCase()))
                        {

                            filteredList.add(catPojo);
                        }
                    }
                }


                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults)
            {

                // Applied on the UI thread, then every row redraws from the new list.
                itemsFiltered = (ArrayList<ItemPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Opens the dialog for the first item whose barcode equals q exactly; a null or empty q, or no
     * match, does nothing.
     */
    public void searchItemByBarcode(String q)
    {
        if(q!=null&&!q.isEmpty())
        {
            for(ItemPojo pojo:list)
            {
                if(pojo.getBarcode_no()!=null&&!pojo.getBarcode_no().isEmpty())
                {
                    if(pojo.getBarcode_no().equals(q))
                    {
                        TransferItemDialog itemdialog = new TransferItemDialog(context, activity, pojo);
                        itemdialog.show();
                        break;
                    }

                }

            }
        }
    }

    /**
     * Returns the filtered list, so its positions match the rows on screen.
     */
    public List<ItemPojo> getItems()
    {
        return itemsFiltered;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder
    {
        TextView tvstock;
        TextView tvcurrstock;
        TextView tvunit;
        LinearLayout llstock;

        public ViewHolderPosts(View itemView)
        {
            super(itemView);

            tvstock = (TextView) itemView.findViewById(R.id.tvstock);
            tvcurrstock = (TextView) itemView.findViewById(R.id.tvcurrstock);
            tvunit = (TextView) itemView.findViewById(R.id.tvunit);
            llstock = (LinearLayout) itemView.findViewById(R.id.llstock);
        }
    }
}
