/*
 * Shows the open offline dine-in orders as tappable rows in a RecyclerView, one row per
 * ActiveTablePojo in the list it is given. The saved dinein_ui setting picks the row layout, which
 * view lookups the holder does, and which bind branch runs, so all three must see the same setting
 * value. Tapping a row clears the shared order lists in AppConst and loads the chosen order's
 * detail from the local database. It then puts the order's fields as extras on the hosting
 * DineInActivity's own Intent, sets that as the result and finishes the activity. The Context
 * passed in must therefore be a DineInActivity.
 */
package com.brileno.royalpos.DineInOffline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.thunder413.datetimeutils.DateTimeStyle;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.brileno.royalpos.DineInActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.dialog.printersetting.DineinUIDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row uses one view type, and item ids are positions, so ids are not stable when the list
 * changes.
 */
public class ActiveCustomTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    List<ActiveTablePojo> list;
    Context context;

    String TAG = "ActiveCustomTableAdapter";
    ConnectionDetector connectionDetector;

    public ActiveCustomTableAdapter(List<ActiveTablePojo> list, Context context) {
        this.context = context;
        this.list = list;
        connectionDetector = new ConnectionDetector(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        // ui_type2 inflates tbl_row, and any other value inflates active_table_row.
        int layoutid = M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type2) ? R.layout.tbl_row : R.layout.active_table_row;
        View view = LayoutInflater.from(v.getContext()).inflate(layoutid, v, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActiveTablePojo model = list.get(position);
        ViewHolderPosts vholder = (ViewHolderPosts) holder;
        vholder.tvnm.setText(model.getSitting());
        // A null amount shows as the currency followed by "0".
        String amount = model.getAmount() == null ? "0" : model.getAmount();
        vholder.tvamount.setText(String.format("%s %s", AppConst.currency, amount));

        // An empty or blank start time clears the elapsed time so a recycled row does not keep the
        // previous order's value.
        if (model.getStart_time() != null && !model.getStart_time().trim().isEmpty()) {
            DateTimeFormat dateTimeFormat = new DateTimeFormat();
            String counterTime = DateTimeUtils.getTimeAgo(context,
                    dateTimeFormat.convertStringToDate(model.getStart_time(), dateTimeFormat.ymdhms), DateTimeStyle.AGO_SHORT_STRING);
            // The time-ago text is lowercased and every "ago" is removed, so only the elapsed span
            // is shown.
            vholder.tvtime.setText(counterTime.toLowerCase().replace("ago", ""));
        } else
            vholder.tvtime.setText("");
        if (M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type1)) {


            // A null, blank or "0" head count hides the people label.
            if (model.getNo_of_people() == null || model.getNo_of_people().trim().isEmpty() || model.getNo_of_people().equals("0")) {
                vholder.tvpeople.setVisibility(View.GONE);
            } else {
                vholder.tvpeople.setText(model.getNo_of_people());
                vholder.tvpeople.setVisibility(View.VISIBLE);
            }

            // The display token is used only when display tokens are allowed and the order has a
            // non-empty one; otherwise the plain token is shown.
            if (M.isAllowDT(context)) {

                if (model.getDisplay_token() != null && !model.getDisplay_token().isEmpty()) {
                    vholder.tvno.setText(model.getDisplay_token());
                } else vholder.tvno.setText(model.getToken());
            } else vholder.tvno.setText(model.getToken());


            vholder.tvcnt.setText(String.format("%s: %d", context.getString(R.string.pending_item_count), model.getPendingCount()));


            // Both customer name and phone must be non-null here, since trim is called on each;
            // the line is hidden only when both are blank.
            if (model.getCustnm().trim().isEmpty() && model.getCustph().trim().isEmpty()) {
                vholder.tvcust.setVisibility(View.GONE);
            } else {
                vholder.tvcust.setVisibility(View.VISIBLE);
                vholder.tvcust.setText(String.format("%s %s", model.getCustnm(), model.getCustph()));
            }

            vholder.tvuser.setText(model.getUsername());


            vholder.lltable.setOnClickListener(v -> tblClick(model));
        } else {
            // The background must be a GradientDrawable or the cast throws. mutate gives this row
            // its own drawable, so recoloring it does not change other rows that share the same
            // background.
            GradientDrawable shape = (GradientDrawable) vholder.ll.getBackground().mutate();
            shape.setColor(ContextCompat.getColor(context, R.color.yellow));

            // The row is yellow by default and red once the order has at least one receipt. A null
            // receipt count keeps it yellow.
            if (model.getReceiptCnt() != null && model.getReceiptCnt() > 0) {
                shape.setColor(ContextCompat.getColor(context, R.color.RED));
            }
            shape.invalidateSelf();
            vholder.ll.setOnClickListener(v -> tblClick(model));
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the views of whichever layout was inflated. Fields that belong to the other layout
     * stay null, so the bind branch must only touch the set looked up here.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm, tvpeople, tvtime, tvamount, tvuser, tvno, tvcust;
        TextView txtsitting;
        LinearLayout lltable, llmerge, lloptions;
        FrameLayout ll;
        LinearLayout llcnt;
        TextView tvcnt;

        public ViewHolderPosts(View v) {
            super(v);
            if (M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type1)) {
                tvnm = (TextView) v.findViewById(R.id.tvtablenm);
                tvnm.setGravity(Gravity.CENTER_HORIZONTAL);
                tvpeople = (TextView) v.findViewById(R.id.tvpeople);
                tvtime = (TextView) v.findViewById(R.id.tvtime);
                tvamount = (TextView) v.findViewById(R.id.tvamount);
                tvuser = (TextView) v.findViewById(R.id.tvuser);
                tvno = (TextView) v.findViewById(R.id.tvno);
                tvcust = (TextView) v.findViewById(R.id.tvcust);
                txtsitting = (TextView) v.findViewById(R.id.txtsitting);
                txtsitting.setVisibility(View.VISIBLE);
                lltable = (LinearLayout) v.findViewById(R.id.lltable);
                llmerge = (LinearLayout) v.findViewById(R.id.llmerge);
                llmerge.setVisibility(View.GONE);
                lloptions = (LinearLayout) v.findViewById(R.id.lloptions);
                lloptions.setVisibility(View.GONE);
                llcnt = (LinearLayout) v.findViewById(R.id.llitemcnt);
                llcnt.setVisibility(View.VISIBLE);
                tvcnt = (TextView) v.findViewById(R.id.tvcnt);
            } else {
                tvnm = (TextView) v.findViewById(R.id.tvname);
                tvtime = (TextView) v.findViewById(R.id.tvtm);
                tvamount = (TextView) v.findViewById(R.id.tvamount);
                ImageView ivaction = (ImageView) v.findViewById(R.id.ivaction);
                ivaction.setVisibility(View.GONE);
                ll = (FrameLayout) v.findViewById(R.id.ll);

            }


        }
    }


    /**
     * The three shared lists are created if null and then emptied, so that nothing from a
     * previously opened order carries over before this order's detail is loaded.
     */
    private void tblClick(ActiveTablePojo model) {
        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        AppConst.dishorederlist.clear();

        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();
        AppConst.selidlist.clear();

        if (AppConst.placelist == null)
            AppConst.placelist = new ArrayList<>();
        AppConst.placelist.clear();

        DBOfflineOrderDetail dbOfflineOrderDetail = new DBOfflineOrderDetail(context);
        dbOfflineOrderDetail.getOrderDetail(model.getOrder_id(), "notcancel", context);

        // setResult keeps a reference to this same Intent object, so the extras added after it
        // still reach the caller when finish runs. The table id is always "0" for these rows.
        Intent ii = ((DineInActivity) context).getIntent();
        ((DineInActivity) context).setResult(Activity.RESULT_OK, ii);
        ii.putExtra("orderid", model.getOrder_id());
        ii.putExtra("tbl_id", "0");
        ii.putExtra("tbl_nm", model.getSitting());
        ii.putExtra("token", model.getToken());
        ii.putExtra("order_no", model.getOrder_no());
        ii.putExtra("ordertime", model.getStart_time());
        ((DineInActivity) context).finish();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;


    }
}
