/*
 * Shows tax entries with their label, a percentage and an inclusion type, and posts "modifyTax"
 * with the tapped row's position through the default EventBus. The inclusion type comes from
 * getTax_amount as a code rather than an amount. The list is held by the caller's reference and
 * read by position.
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
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.PreferencePojo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TaxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    String TAG = "TaxAdapter";
    Context context;
    private List<PreferencePojo> list;

    public TaxAdapter(List<PreferencePojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tax_list_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PreferencePojo temp = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;

        myHolder.tvtxt.setText(temp.getText());
        // Appends a percent sign to the raw value, so "5" shows as "5%" and a null value shows as
        // "null%".
        myHolder.tvval.setText(temp.getValue() + "%");

        // Starts empty so that any code other than "0" or "1" leaves tvtype blank, which also
        // clears text left over from a recycled row. A switch on a null String throws
        // NullPointerException, so getTax_amount must not return null.
        String type = "";
        switch (temp.getTax_amount()) {
            // The code "0" maps to the exclude string and "1" maps to the include string, both
            // read from resources in the current locale.
            case "0":
                type = context.getString(R.string.exclude);
                break;
            case "1":
                type = context.getString(R.string.include);
                break;
        }
        myHolder.tvtype.setText(type);

        // The listener covers the whole row layout and posts the position captured at this bind.
        myHolder.lltax.setOnClickListener(v -> EventBus.getDefault().post(new EventPojo("modifyTax", "" + position)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are not stable across changes to the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvtxt, tvval, tvtype;
        LinearLayout lltax;

        public ViewHolderPosts(View view) {
            super(view);
            tvtxt = view.findViewById(R.id.tvtext);
            tvval = view.findViewById(R.id.tvval);
            tvtype = view.findViewById(R.id.tvtype);
            lltax = view.findViewById(R.id.lltax);
        }
    }
}
