/*
 * Renders the table grid of the point-of-sale screen and turns taps into EventBus string events
 * that carry the row position. Each TablePojo is painted as occupied or free. Occupied tables show
 * the order amount, the time elapsed since the order started and an action icon. The icon opens a
 * small dialog offering "change table" and, when items are pending, "accept pending items".
 * Listeners are not passed in, so a subscriber must read the position from the end of the event
 * string and use it against the same list.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.thunder413.datetimeutils.DateTimeStyle;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.print.PrintFormat;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;

    private final List<TablePojo> list;
    Context context;
    String TAG = "TableAdapter";
    DateTimeFormat dateTimeFormat;
    /**
     * Used to format order amounts before the currency prefix is added.
     */
    PrintFormat pf;
    Activity activity;

    public TableAdapter(List<TablePojo> list, Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.list = list;
        dateTimeFormat = new DateTimeFormat();
        pf = new PrintFormat(context);
    }


    /**
     * For an occupied table (status compared without regard to case), copies the table's id and
     * name into its order data before returning the pojo. The id must be numeric or
     * Integer.parseInt throws.
     */
    public TablePojo getSelectItem(int position) {
        TablePojo pojo = list.get(position);
        if (pojo.getStatus().equalsIgnoreCase(AppConst.tbl_active_status)) { //occupied
          if(pojo.getOrder_data()!=null){
              pojo.getOrder_data().setTable_id(Integer.parseInt(pojo.getId()));
              pojo.getOrder_data().setTable_name(pojo.getName());
          }

        }
        return pojo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tbl_row, parent, false);
        return new ViewHolderPosts(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TablePojo pojo = list.get(position);
        final ViewHolderPosts holderPosts = (ViewHolderPosts) holder;
        holderPosts.tvnm.setText(pojo.getName());

        // Text, amount and the action icon are reset on every bind, because holders are reused and
        // a free table must not keep an earlier occupied table's values.
        holderPosts.tvtm.setText("");
        holderPosts.tvamt.setText("");
        holderPosts.ivaction.setVisibility(View.GONE);
        // Unlike getSelectItem, this status check is case-sensitive, and it also requires order
        // data; any other table is drawn as free.
        if (pojo.getStatus().equals(AppConst.tbl_active_status) && pojo.getOrder_data() != null) { //occupied
            // mutate() gives this row its own drawable, so recoloring it does not recolor other
            // rows that share the background.
            GradientDrawable drawable = (GradientDrawable) holderPosts.ll.getBackground().mutate();
            drawable.setColor(context.getResources().getColor(R.color.yellow));
            ActiveTablePojo order_data = pojo.getOrder_data();
            order_data.setTable_name(pojo.getName());
            String amt = AppConst.currency + pf.setFormat(order_data.getAmount());
            holderPosts.tvamt.setText(amt);
            holderPosts.ivaction.setVisibility(View.VISIBLE);

            DateTimeFormat dateTimeFormat = new DateTimeFormat();
            Date date = dateTimeFormat.convertStringToDate(order_data.getStart_time(), dateTimeFormat.ymdhms);
            String agoString = DateTimeUtils.getTimeAgo(context, date, DateTimeStyle.AGO_SHORT_STRING);
            // The elapsed time is lowercased and every "ago" is removed, leaving only the duration
            // text.
            holderPosts.tvtm.setText(agoString.toLowerCase().replace("ago", ""));


            // Orders whose extra JSON mentions "is_print" are shown red instead of yellow.
            if (order_data.getExtra_json() != null && order_data.getExtra_json().contains("is_print")) {
                drawable.setColor(context.getResources().getColor(R.color.RED));
            }

            holderPosts.ivaction.setOnClickListener(view -> {
                openMore(order_data, position);

            });

            holderPosts.ll.setOnClickListener(view -> {
                // With no token the tap posts "acceptItem" plus the position; otherwise
                // "openOrder" plus the position, e.g. "openOrder3" for the fourth row.
                if (pojo.getOrder_data().getToken() == null || pojo.getOrder_data().getToken().isEmpty()) {
                    EventBus.getDefault().post("acceptItem" + position);
                }else{
                    EventBus.getDefault().post("openOrder" + position);
                }
            });
            drawable.invalidateSelf();

        } else {
            GradientDrawable drawable = (GradientDrawable) holderPosts.ll.getBackground().mutate();
            drawable.setColor(context.getResources().getColor(R.color.LIGHTGRAYCLR));
            drawable.invalidateSelf();
            // Free tables post "inactiveClick" plus the position; the listener is set again on
            // each bind, replacing any occupied-table listener.
            holderPosts.ll.setOnClickListener(view -> {
                EventBus.getDefault().post("inactiveClick" + position);

            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type for all rows, so any holder can be reused for any table.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm, tvtm, tvamt;
        ImageView ivaction;
        FrameLayout ll;


        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvnm = (TextView) itemView.findViewById(R.id.tvname);
            tvtm = (TextView) itemView.findViewById(R.id.tvtm);
            tvamt = (TextView) itemView.findViewById(R.id.tvamount);
            ivaction = (ImageView) itemView.findViewById(R.id.ivaction);
            ll = (FrameLayout) itemView.findViewById(R.id.ll);
        }
    }


    /**
     * Opens the table's action dialog, sized by DimenHelper. Merge, merged-table and pay controls
     * are hidden. The split button is relabeled to accept pending items and shown only when
     * getPendingCount() is above zero. Each action posts its event with the row position and then
     * closes the dialog.
     */
    private void openMore(ActiveTablePojo activeTablePojo, int position) {
        DimenHelper dimenHelper = new DimenHelper();
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_active_tbl);

        dialog.getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvheading = (TextView) dialog.findViewById(R.id.tvheading);
        tvheading.setText(activeTablePojo.getTable_name());

        LinearLayout llmerged = (LinearLayout) dialog.findViewById(R.id.llmerged);
        llmerged.setVisibility(View.GONE);
        TextView tvmergedtbl = (TextView) dialog.findViewById(R.id.tvmergedTbls);
        tvmergedtbl.setVisibility(View.GONE);

        TextView btnmerge = (TextView) dialog.findViewById(R.id.btnmerge);
        btnmerge.setVisibility(View.GONE);


        TextView btnchange = (TextView) dialog.findViewById(R.id.btnchange);
        TextView btnsplit = (TextView) dialog.findViewById(R.id.btnsplit);
        btnsplit.setText(context.getString(R.string.accept_pending_items));

        if (activeTablePojo.getPendingCount() > 0) {
            btnsplit.setVisibility(View.VISIBLE);
        } else {
            btnsplit.setVisibility(View.GONE);
        }

        TextView btnpay = (TextView) dialog.findViewById(R.id.btnpaynow);
        btnpay.setVisibility(View.GONE);


        ImageView ivclose = (ImageView) dialog.findViewById(R.id.ivclose);


        btnchange.setOnClickListener(view -> {
            EventBus.getDefault().post("changeTable" + position);
            dialog.dismiss();
        });

        btnsplit.setOnClickListener(view -> {
            EventBus.getDefault().post("acceptItem" + position);
            dialog.dismiss();
        });
        ivclose.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

}
