/*
 * Draws the dine-in table grid, one tile per table. Each bind of an active table queries DBTable
 * for its open order. Active tables with no order of their own are shown as merged into a main
 * table and cannot be tapped. Other active tables show the amount, the elapsed time and an action
 * icon, and turn red once their receipt count is above zero. Tapping an idle table posts a
 * "startTblOrder" EventBus string carrying JSON, and tapping an active table returns its order
 * details as the result of the hosting DineInActivity and finishes it. The action icon opens a
 * dialog with merge, change, split and pay-now actions, whose visibility depends on merge state
 * and dish count.
 */
package com.brileno.royalpos.DineInOffline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.brileno.royalpos.DineInActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.dialog.MergeTblDialog;
import com.brileno.royalpos.dialog.SplitTblDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.print.PrintFormat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_ITEM = 1;
    String TAG = "TableAdapter";
    Context context;
    private final List<TablePojo> list;
    PrintFormat pf;
    DateTimeFormat dateTimeFormat;
    ConnectionDetector connectionDetector;

    public TableAdapter(List<TablePojo> list, Context context) {
        this.context = context;
        this.list = list;
        connectionDetector = new ConnectionDetector(context);
        dateTimeFormat = new DateTimeFormat();
        pf = new PrintFormat(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tbl_row, parent, false);
        return new ViewHolderPosts(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final TablePojo obj = list.get(position);
        final ViewHolderPosts vItem = (ViewHolderPosts) holder;

        // All texts and the action icon are reset first, because recycled holders may still show
        // another table's amount, time or icon.
        vItem.tvnm.setText(obj.getName());
        vItem.tvtm.setText("");
        vItem.tvamt.setText("");
        vItem.ivaction.setVisibility(View.GONE);

        // Any status other than AppConst.tbl_active_status is treated as idle.
        if (obj.getStatus().equals(AppConst.tbl_active_status)) {

            // mutate gives this tile its own drawable state, so recoloring it does not change
            // other tiles that share the same background resource. The cast requires the row
            // background to be a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) vItem.ll.getBackground().mutate();
            drawable.setColor(context.getResources().getColor(R.color.yellow));

            DBTable dbTable = new DBTable(context);
            // Looks up active orders for this table id on every bind, passing null as the second
            // argument.
            List<ActiveTablePojo> activeTableslist = dbTable.getActiveTables(context,
                    null, obj.getId());
            // An active table with no order of its own is taken as merged; it shows the main
            // table's name and its click listener is cleared, so a recycled listener cannot fire.
            if (activeTableslist.isEmpty()) {
                String mainTable = dbTable.getMainTableMerge(obj.getId());
                vItem.tvamt.setText("Merge with " + mainTable);
                vItem.ll.setOnClickListener(null);
            } else {
                // Only the first active entry is used for the amount, time and actions.
                ActiveTablePojo tblObj = activeTableslist.get(0);
                vItem.tvamt.setText(AppConst.currency + pf.setFormat(tblObj.getAmount()));
                vItem.ivaction.setVisibility(View.VISIBLE);

                DateTimeFormat dateTimeFormat = new DateTimeFormat();
                // The start time is parsed with the ymdhms pattern and turned into a short
                // relative string. It is then lowercased and any "ago" is removed, so only the
                // elapsed amount remains.
                String convTime = DateTimeUtils.getTimeAgo(context,
                        dateTimeFormat.convertStringToDate(tblObj.getStart_time(),
                                dateTimeFormat.ymdhms), DateTimeStyle.AGO_SHORT_STRING);
                vItem.tvtm.setText(convTime.toLowerCase().replace("ago", ""));
                // A receipt count above zero overrides the yellow background with red; a null
                // count is treated as none.
                if (tblObj.getReceiptCnt() != null && tblObj.getReceiptCnt() > 0)
                    drawable.setColor(context.getResources().getColor(R.color.RED));

                vItem.ivaction.setOnClickListener((View v) -> {
                    openMore(tblObj);
                });

                vItem.ll.setOnClickListener((View v) -> {
                    startOrder(tblObj, false);
                });
            }
            // Forces the recolored background to redraw.
            drawable.invalidateSelf();
        } else {
            GradientDrawable drawable = (GradientDrawable) vItem.ll.getBackground().mutate();
            drawable.setColor(context.getResources().getColor(R.color.LIGHTGRAYCLR));
            drawable.invalidateSelf();
            vItem.ll.setOnClickListener((View v) -> {
                try {
                    // The event is one string: the literal "startTblOrder" followed by the JSON
                    // text with id and name, so subscribers must strip the prefix before parsing.
                    // If building the JSON fails, nothing is posted.
                    JSONObject object = new JSONObject();
                    object.put("id", obj.getId());
                    object.put("name", obj.getName());
                    EventBus.getDefault().post("startTblOrder" + object);
                } catch (JSONException ignored) {
                }
            });
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm, tvtm, tvamt;
        ImageView ivaction;
        FrameLayout ll;

        public ViewHolderPosts(View row) {
            super(row);
            tvnm = (TextView) row.findViewById(R.id.tvname);
            tvtm = (TextView) row.findViewById(R.id.tvtm);
            tvamt = (TextView) row.findViewById(R.id.tvamount);
            ivaction = (ImageView) row.findViewById(R.id.ivaction);
            ll = (FrameLayout) row.findViewById(R.id.ll);
        }
    }


    /**
     * Reuses the intent that launched DineInActivity as its result. setResult keeps that same
     * Intent object, so the extras added after it still travel with the result when finish runs.
     * The table id is sent as a string, and "paynow" tells the receiver whether payment was
     * requested. The loading dialog is shown and hidden within this same call.
     */
    private void startOrder(ActiveTablePojo obj, boolean isPayAll) {

        M.showLoadingDialog(context);
        Intent dt = ((DineInActivity) context).getIntent();
        ((DineInActivity) context).setResult(Activity.RESULT_OK, dt);
        dt.putExtra("orderid", obj.getOrder_id());
        dt.putExtra("tbl_id", String.valueOf(obj.getTable_id()));
        dt.putExtra("tbl_nm", obj.getTable_name());
        dt.putExtra("token", obj.getToken());
        dt.putExtra("order_no", obj.getOrder_no());
        dt.putExtra("display_token", obj.getDisplay_token());
        dt.putExtra("ordertime", obj.getStart_time());
        dt.putExtra("paynow", isPayAll);
        M.hideLoadingDialog();
        ((DineInActivity) context).finish();
    }


    /**
     * Builds the dialog for an active table. Its width comes from DimenHelper and its height wraps
     * the content, and the buttons are shown or hidden from the table's merge state and dish
     * count.
     */
    private void openMore(final ActiveTablePojo obj) {
        DimenHelper dimenHelper = new DimenHelper();
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_active_tbl);
        dialog.getWindow().setLayout(dimenHelper.getWidth((DineInActivity)
                context, context), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvheading = (TextView) dialog.findViewById(R.id.tvheading),
                tvmergedTbls = (TextView) dialog.findViewById(R.id.tvmergedTbls),
                btnmerge = dialog.findViewById(R.id.btnmerge),
                btnchange = dialog.findViewById(R.id.btnchange),
                btnsplit = dialog.findViewById(R.id.btnsplit),
                btnpaynow = dialog.findViewById(R.id.btnpaynow);

        LinearLayout llmerged = dialog.findViewById(R.id.llmerged);
        llmerged.setVisibility(View.GONE);
        ImageView ivclose = dialog.findViewById(R.id.ivclose);
        tvheading.setText(obj.getTable_name());

        // A table that already has merged tables lists them and hides both the merge and change
        // actions.
        if (obj.getMerge_tbl() != null && !obj.getMerge_tbl().isEmpty()) {
            llmerged.setVisibility(View.VISIBLE);
            tvmergedTbls.setText(obj.getMerge_tbl());
            btnmerge.setVisibility(View.GONE);
            btnchange.setVisibility(View.GONE);
        }

        // With zero dishes there is nothing to split or pay, so both buttons are hidden.
        if (obj.getTotal_dish() == 0) {
            btnsplit.setVisibility(View.GONE);
            btnpaynow.setVisibility(View.GONE);
        }

        btnmerge.setOnClickListener(view -> {
            DBTable dbTable = new DBTable(context);
            // The merge dialog opens only when DBTable returns at least one candidate table;
            // otherwise the dialog stays open and nothing happens.
            ArrayList<TablePojo> list = (ArrayList<TablePojo>) dbTable.
                    getTableMerge(String.valueOf(obj.getTable_id()));
            if (list != null && !list.isEmpty()) {
                new MergeTblDialog(context, obj, list).show();
                dialog.dismiss();
            }
        });

        btnchange.setOnClickListener(view -> {
            try {
                JSONObject object = new JSONObject();
                // Posts "changeTbl" followed by JSON with tbl_id, tbl_nm and order_id. The dialog
                // is dismissed only after the post succeeds, so on a JSON error it stays open.
                object.put("tbl_id", obj.getTable_id());
                object.put("tbl_nm", obj.getTable_name());
                object.put("order_id", obj.getOrder_id());
                EventBus.getDefault().post("changeTbl" + object);
                dialog.dismiss();
            } catch (JSONException ignored) {
            }
        });

        btnsplit.setOnClickListener(view -> {
            new SplitTblDialog(context, obj).show();
            dialog.dismiss();
        });

        btnpaynow.setOnClickListener(view -> {
            // The dialog is dismissed before startOrder finishes the activity with paynow set to
            // true.
            dialog.dismiss();
            startOrder(obj, true);
        });

        ivclose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

}
