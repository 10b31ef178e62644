/*
 * Binds a list of balance report records to RecyclerView rows, each with an opening section
 * (amount, time, user) and a closing section. onCreateViewHolder inflates bal_row into a
 * ViewHolderPosts, which looks up its views once and saves the two sections' original backgrounds.
 * onBindViewHolder fills those views from the record at the given position and hides a section
 * when it has no amount. Tapping a row starts BalanceSummaryActivity with the record's id under
 * the "balId" extra. The list is stored by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.brileno.royalpos.adapter.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.BalReportPojo;
import com.brileno.royalpos.ordermaster.BalanceSummaryActivity;
import com.brileno.royalpos.ordermaster.report.BalanceReportFragment;

import java.util.List;

public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "BalanceAdapter";
    Context context;
    BalanceReportFragment fragment;
    /**
     * Every position reports this single view type, so onCreateViewHolder ignores viewType.
     */
    private static final int TYPE_ITEM = 1;
    private List<BalReportPojo> list;

    public BalanceAdapter(List<BalReportPojo> list, Context context, BalanceReportFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bal_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BalReportPojo pojo = list.get(position);
        final ViewHolderPosts h = (ViewHolderPosts) holder;

        // The opening section hides only on a null amount, while the closing section below also
        // hides on an empty string. INVISIBLE rather than GONE keeps the section's space in the
        // row layout.
        if (pojo.getOpening_bal() == null) {
            h.llop.setVisibility(View.INVISIBLE);
            h.llop.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        } else {
            // A recycled holder may have had its background cleared to transparent by an earlier
            // bind, so the drawable saved in the holder is put back.
            h.llop.setVisibility(View.VISIBLE);
            h.llop.setBackground(h.llopBg);
        }

        if (pojo.getClosing_bal() == null || pojo.getClosing_bal().isEmpty()) {
            h.llcl.setVisibility(View.INVISIBLE);
            h.llcl.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        } else {
            h.llcl.setVisibility(View.VISIBLE);
            h.llcl.setBackground(h.llclBg);
        }

        h.tvopbal.setText(AppConst.currency + pojo.getOpening_bal());
        // A time string of all zeros is treated as no time and shown blank; any other value,
        // including null, is passed to setText as is.
        if (pojo.getOp_time() != null && pojo.getOp_time().equals("0000-00-00 00:00:00"))
            h.tvoptime.setText("");
        else
            h.tvoptime.setText(pojo.getOp_time());
        h.tvopuser.setText(pojo.getOp_user_name());

        h.tvclbal.setText(AppConst.currency + pojo.getClosing_bal());
        if (pojo.getCl_time() != null && pojo.getCl_time().equals("0000-00-00 00:00:00"))
            h.tvcltime.setText("");
        else
            h.tvcltime.setText(pojo.getCl_time());
        h.tvcluser.setText(pojo.getCl_user_name());

        // The listener is set again on every bind so that it captures the current record;
        // otherwise a recycled row would keep the id of the record it showed before.
        h.llrow.setOnClickListener(view -> {
            Intent i = new Intent(context, BalanceSummaryActivity.class);
            i.putExtra("balId", pojo.getId());
            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvopbal, tvoptime, tvopuser, tvclbal, tvcltime, tvcluser;
        LinearLayout llop, llcl, llrow;
        Drawable llopBg, llclBg;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvopbal = itemView.findViewById(R.id.tvopening);
            tvoptime = itemView.findViewById(R.id.tvoptime);
            tvopuser = itemView.findViewById(R.id.tvopuser);
            tvclbal = itemView.findViewById(R.id.tvclosing);
            tvcltime = itemView.findViewById(R.id.tvcltime);
            tvcluser = itemView.findViewById(R.id.tvcluser);

            llop = itemView.findViewById(R.id.llopening);
            llcl = itemView.findViewById(R.id.llclosing);
            llrow = itemView.findViewById(R.id.llrow);
            // The layout's original backgrounds are captured here, before any bind can replace
            // them with transparent, so onBindViewHolder can restore them.
            llopBg = llop.getBackground();
            llclBg = llcl.getBackground();
        }
    }
}
