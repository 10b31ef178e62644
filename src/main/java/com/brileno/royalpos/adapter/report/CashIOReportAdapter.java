/*
 * Shows cash-in and cash-out entries in a RecyclerView, one cash_flow_row per entry with its time,
 * direction, formatted amount and an optional description, category and payment mode. The
 * constructor builds one PrintFormat that every bind reuses to format amounts. onBindViewHolder
 * shows or hides each optional field for every entry, so recycled rows don't keep an earlier
 * entry's values.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CashIOReportPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

public class CashIOReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "CashIOReportAdapter";
    private static final int TYPE_ITEM = 1;
    Context context;
    private final List<CashIOReportPojo.Cash_flow_datum> list;
    /**
     * Built once in the constructor from the same context and shared by all binds.
     */
    PrintFormat pf;

    public CashIOReportAdapter(List<CashIOReportPojo.Cash_flow_datum> list, Context context) {
        this.context = context;
        pf = new PrintFormat(this.context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cash_flow_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CashIOReportPojo.Cash_flow_datum pojo = list.get(position);
        final ViewHolderPosts h = (ViewHolderPosts) holder;

        h.tvtime.setText(pojo.getDate_time());
        String txt_type = "";
        // Only the type "dr" is labelled cash out; every other value, including an unknown type,
        // is labelled cash in.
        if (pojo.getType().equals("dr"))
            txt_type = context.getString(R.string.txt_cash_out);
        else
            txt_type = context.getString(R.string.txt_cash_in);

        h.tvtype.setText(txt_type);
        // setFormat1 formats the raw amount, and the app-wide currency prefix is then put in front
        // of it.
        h.tvamt.setText(AppConst.currency + pf.setFormat1(pojo.getCash_amount()));

        // A description that is blank after trimming hides the view with GONE, so it takes no
        // space. Otherwise the description is shown wrapped in parentheses.
        if (!pojo.getDescription().trim().isEmpty()) {
            h.tvdesc.setVisibility(View.VISIBLE);
            h.tvdesc.setText("(" + pojo.getDescription() + ")");
        } else
            h.tvdesc.setVisibility(View.GONE);

        // Null, empty and whitespace-only category names all hide the view. Visibility is set in
        // both branches because the holder may be reused for another entry.
        if (pojo.getCategory_name() != null && !pojo.getCategory_name().trim().isEmpty()) {
            h.tvcat.setVisibility(View.VISIBLE);
            h.tvcat.setText(pojo.getCategory_name());
        } else
            h.tvcat.setVisibility(View.GONE);

        // Payment mode follows the same rule as category: it is shown only when it is non-null and
        // not blank.
        if (pojo.getPayment_mode() != null && !pojo.getPayment_mode().trim().isEmpty()) {
            h.tvpaymenttype.setVisibility(View.VISIBLE);
            h.tvpaymenttype.setText(pojo.getPayment_mode());
        } else
            h.tvpaymenttype.setVisibility(View.GONE);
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
        TextView tvamt, tvtime, tvtype, tvdesc, tvcat, tvpaymenttype;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvamt = itemView.findViewById(R.id.tvamount);
            tvtime = itemView.findViewById(R.id.tvtime);
            tvtype = itemView.findViewById(R.id.tvtype);
            tvdesc = itemView.findViewById(R.id.tvdesc);
            tvpaymenttype = itemView.findViewById(R.id.tvpaymenttype);
            tvcat = itemView.findViewById(R.id.tvcategory);
        }
    }
}
