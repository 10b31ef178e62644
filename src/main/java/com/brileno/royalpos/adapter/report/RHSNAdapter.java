/*
 * Shows HSN rows in a RecyclerView, placing each record's code, GST rate, summed bill quantity,
 * taxable value and sales amount as plain strings into hsn_row. ViewHolderPosts sets typeface and
 * alignment once, when a row is created, so onBindViewHolder only has to set text.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.RHSNPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

public class RHSNAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "RHSNAdapter";
    Context context;
    private List<RHSNPojo> list;
    private static final int TYPE_ITEM = 1;

    public RHSNAdapter(List<RHSNPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hsn_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        new PrintFormat(context);
        final RHSNPojo pojo = list.get(position);
        final ViewHolderPosts h = (ViewHolderPosts) holder;

        // Values are shown exactly as the record holds them, with no currency prefix or number
        // formatting, unlike the other report adapters here.
        h.tvhsn.setText(pojo.getHsn());
        h.tvgst.setText(pojo.getGst_rate());
        h.tvbillqty.setText(pojo.getSum_of_bill_qty());
        h.tvtaxvalue.setText(pojo.getItem_taxable_value());
        h.tvsales.setText(pojo.getSales_amt());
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
        return TYPE_ITEM;
    }


    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvhsn, tvgst, tvbillqty, tvtaxvalue, tvsales;

        /**
         * ViewHolderPosts is an inner class, so it can use the adapter's context for
         * AppConst.font_regular; every TextView is given the same regular font.
         */
        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvhsn = itemView.findViewById(R.id.tvhsn);
            tvhsn.setTypeface(AppConst.font_regular(context));
            // The code column is aligned to the start and the two amount columns to the end, while
            // GST rate and bill quantity keep whatever gravity the layout defines.
            tvhsn.setGravity(Gravity.START);
            tvgst = itemView.findViewById(R.id.tvgstrate);
            tvgst.setTypeface(AppConst.font_regular(context));
            tvbillqty = itemView.findViewById(R.id.tvbillqty);
            tvbillqty.setTypeface(AppConst.font_regular(context));
            tvtaxvalue = itemView.findViewById(R.id.tvtaxvalue);
            tvtaxvalue.setTypeface(AppConst.font_regular(context));
            tvtaxvalue.setGravity(Gravity.END);
            tvsales = itemView.findViewById(R.id.tvsales);
            tvsales.setTypeface(AppConst.font_regular(context));
            tvsales.setGravity(Gravity.END);

        }
    }
}
