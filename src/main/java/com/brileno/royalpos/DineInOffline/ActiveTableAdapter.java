/*
 * Shows one row per active dine-in order from a list of ActiveTablePojo: table name, token,
 * per-status item counts or a pending count, amount, elapsed time, guests, customer and merge
 * state. The row buttons either post a "changeTbl" string on the default EventBus, open
 * MergeTblDialog (only when DBTable returns merge candidates) or SplitTblDialog, or select the
 * table. Selecting a table writes the order's details into the hosting DineInActivity's intent,
 * sets RESULT_OK and finishes that activity, so the context passed in must be a DineInActivity.
 * The pay button reuses the same selection path and adds a paynow flag.
 */
package com.brileno.royalpos.DineInOffline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "OfflineActiveTableAdapter";
    Context context;
    ConnectionDetector cd;
    PrintFormat pf;
    DimenHelper dimenHelper;
    /**
     * Only view type in use: getItemViewType always returns it, and onCreateViewHolder ignores
     * viewType.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * Kept as the caller's list object, not copied, so the caller's later changes to it show up
     * after the usual notify calls.
     */
    private final List<ActiveTablePojo> list;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    public ActiveTableAdapter(List<ActiveTablePojo> list, Context context) {
        this.context = context;
        this.list = list;
        cd = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        dimenHelper = new DimenHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_table_row, parent, false);
        return new ViewHolderPosts(row);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ActiveTablePojo pojo = list.get(position);
        final ViewHolderPosts vholder = (ViewHolderPosts) holder;
        vholder.tvnm.setText(pojo.getTable_name());

        // The display token is shown only when M.isAllowDT allows it and the value is non-empty;
        // otherwise the plain token is shown, even if it is null.
        if (M.isAllowDT(context) && (pojo.getDisplay_token() != null && !pojo.getDisplay_token().isEmpty()))
            vholder.tvno.setText(pojo.getDisplay_token());
        else
            vholder.tvno.setText(pojo.getToken());

        JSONArray jsonArray = pojo.getStatusCnt();

        // Per-status counts take priority over the pending count, and the count area is hidden
        // only when neither is present. Every branch sets visibility because recycled holders keep
        // the previous row's state.
        if (jsonArray != null && pojo.getStatusCnt().length() > 0) {
            List<String> strStatusCntlist = new ArrayList<>();
            for (int i = 0; i < pojo.getStatusCnt().length(); i++) {
                String statusCode = "";
                String colorCode = "";
                try {
                    // An entry missing "status" or "cnt" throws JSONException and is skipped, so
                    // it adds no segment to the joined text.
                    JSONObject jsonObject = pojo.getStatusCnt().getJSONObject(i);
                    String status = jsonObject.getString("status");
                    // Status "3" and unknown statuses keep this primary_text colour. An unknown
                    // status also keeps an empty label, so it renders as just ":count".
                    colorCode = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_text));

                    if (status.equals("0")) {
                        statusCode = context.getString(R.string.status_0);
                        colorCode = Integer.toHexString(ContextCompat.getColor(context, R.color.status_new));
                    } else if (status.equals("1")) {
                        statusCode = context.getString(R.string.status_1);
                        colorCode = Integer.toHexString(ContextCompat.getColor(context, R.color.status_preparing));
                    } else if (status.equals("2")) {
                        statusCode = context.getString(R.string.btn_served);
                        colorCode = Integer.toHexString(ContextCompat.getColor(context, R.color.status_served));
                    } else if (status.equals("3")) {
                        statusCode = context.getString(R.string.status_3);
                    } else if (status.equals("4")) {
                        statusCode = context.getString(R.string.status_4);
                        colorCode = Integer.toHexString(ContextCompat.getColor(context, R.color.status_prepared));
                    }

                    // drop the alpha part of the ARGB hex color
                    strStatusCntlist.add("<font color='#" + colorCode.replaceFirst("ff", "") + "'>" + statusCode + ":" + jsonObject.getInt("cnt") + "</font>");
                } catch (JSONException e) {
                }
            }
            // The multi-status HTML uses 14dip and the single pending-count line uses 16dip; each
            // branch sets its own size because the holder is reused.
            vholder.llcnt.setVisibility(View.VISIBLE);
            vholder.tvcnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The segments are joined with single spaces. For example, {status 0, cnt 2} and
            // {status 2, cnt 1} become two coloured spans, the status_0 text followed by ":2" and
            // the btn_served text followed by ":1".
            vholder.tvcnt.setText(HtmlCompat.fromHtml(TextUtils.join(" ", strStatusCntlist), HtmlCompat.FROM_HTML_MODE_LEGACY));

        } else if (pojo.getPendingCount() != null && pojo.getPendingCount() > 0) {
            vholder.tvcnt.setText(String.format("%s: %d", context.getString(R.string.pending_item_count), pojo.getPendingCount()));
            vholder.tvcnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            vholder.llcnt.setVisibility(View.VISIBLE);
        } else {
            vholder.llcnt.setVisibility(View.GONE);
        }

        // A null amount is formatted as "0", so the currency line is never blank.
        String amount = pojo.getAmount() == null ? "0" : pojo.getAmount();

        vholder.tvamount.setText(String.format("%s %s", AppConst.currency, pf.setFormat(amount)));
        vholder.tvuser.setText(pojo.getUsername());

        if (pojo.getStart_time() != null && !pojo.getStart_time().trim().isEmpty()) {
            // Start time is parsed with the ymdhms pattern and shown as a short "time ago" string.
            // A blank start time clears the text so a recycled row does not show another table's
            // time.
            String tm = DateTimeUtils.getTimeAgo(context, dateTimeFormat.convertStringToDate(pojo.getStart_time(), dateTimeFormat.ymdhms), DateTimeStyle.AGO_SHORT_STRING);
            vholder.tvtime.setText(tm);
        } else
            vholder.tvtime.setText("");

        // A guest count of "0" is treated the same as a missing one and hides the field.
        if (pojo.getNo_of_people() != null && !pojo.getNo_of_people().trim().isEmpty() && !pojo.getNo_of_people().equals("0")) {
            vholder.tvpeople.setText(pojo.getNo_of_people());
            vholder.tvpeople.setVisibility(View.VISIBLE);
        } else
            vholder.tvpeople.setVisibility(View.GONE);

        // For a merged order the option buttons are hidden and the merged table names are shown
        // instead. The else branch turns the buttons back on, since the holder may last have shown
        // a merged row.
        if (pojo.getMerge_tbl() != null && !pojo.getMerge_tbl().isEmpty()) {
            vholder.lloption.setVisibility(View.GONE);
            vholder.llmerge.setVisibility(View.VISIBLE);
            vholder.tvtbls.setText(pojo.getMerge_tbl());
        } else {
            vholder.lloption.setVisibility(View.VISIBLE);
            vholder.btnmerge.setVisibility(View.VISIBLE);
            vholder.btnchange.setVisibility(View.VISIBLE);
            vholder.vmerge.setVisibility(View.VISIBLE);
            vholder.llmerge.setVisibility(View.GONE);

        }
        // An orange table background marks orders that have at least one receipt.
        if (pojo.getReceiptCnt() != null && pojo.getReceiptCnt() > 0)
            vholder.lltable.setBackground(context.getDrawable(R.drawable.tableorange));
        else
            vholder.lltable.setBackground(context.getDrawable(R.drawable.tableback));

        // Builds "name", "phone" or "name phone" from whichever customer fields are non-empty, and
        // hides the line when both are empty.
        String strcustDetail = "";

        if (pojo.getCustnm() != null && !pojo.getCustnm().isEmpty())
            strcustDetail = pojo.getCustnm();

        if (pojo.getCustph() != null && !pojo.getCustph().isEmpty()) {
            if (strcustDetail.isEmpty())
                strcustDetail = pojo.getCustph();
            else
                strcustDetail = String.format("%s %s", pojo.getCustnm(), pojo.getCustph());
        }

        if (!strcustDetail.isEmpty()) {
            vholder.tvcust.setVisibility(View.VISIBLE);
            vholder.tvcust.setText(strcustDetail);
        } else {
            vholder.tvcust.setVisibility(View.GONE);
        }

        // Pay-now area appears only when the order has at least one dish.
        if (pojo.getTotal_dish() != null && pojo.getTotal_dish() > 0) {
            vholder.llpaynow.setVisibility(View.VISIBLE);
        } else {
            vholder.llpaynow.setVisibility(View.GONE);
        }

        // Posts one String: the prefix followed directly by the JSON text, for example
        // changeTbl{"tbl_id":5,"tbl_nm":...,"order_id":...}. No database or dialog work happens
        // here.
        vholder.btnchange.setOnClickListener(view -> {
            try {
                JSONObject object = new JSONObject();
                object.put("tbl_id", pojo.getTable_id());
                object.put("tbl_nm", pojo.getTable_name());
                object.put("order_id", pojo.getOrder_id());
                EventBus.getDefault().post("changeTbl" + object);
            } catch (JSONException ignore) {
            }
        });

        vholder.btnmerge.setOnClickListener(view -> setMergeTbl(pojo));

        vholder.btnpay.setOnClickListener(view -> {
            // The tag records that the click came from the pay button. performClick then runs the
            // lltable listener, which reads the tag to add paynow.
            vholder.btnpay.setTag("payclick");
            vholder.lltable.performClick();
        });

        vholder.btnsplit.setOnClickListener(view -> new SplitTblDialog(context, pojo).show());

        vholder.lltable.setOnClickListener(view -> {
            // setResult receives the activity's own launching Intent before the extras are added.
            // The extras below are written into that same Intent object.
            Intent i = ((DineInActivity) context).getIntent();
            ((DineInActivity) context).setResult(Activity.RESULT_OK, i);
            i.putExtra("orderid", pojo.getOrder_id());
            // The table id is sent as a String, whatever its numeric type in the pojo.
            i.putExtra("tbl_id", String.valueOf(pojo.getTable_id()));
            i.putExtra("tbl_nm", pojo.getTable_name());
            i.putExtra("token", pojo.getToken());
            i.putExtra("order_no", pojo.getOrder_no());
            i.putExtra("display_token", pojo.getDisplay_token());
            i.putExtra("ordertime", pojo.getStart_time());

            // paynow is added only when the pay button's tag reads "payclick"; a plain row click
            // without that tag omits the extra.
            if (vholder.btnpay.getTag() != null && vholder.btnpay.getTag().toString().equals("payclick")) {
                i.putExtra("paynow", true);
            }

            ((DineInActivity) context).finish();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Asks DBTable for tables that can merge with this order's table, by table id as a String. If
     * the result is null or empty, no dialog opens and nothing happens.
     */
    private void setMergeTbl(ActiveTablePojo mergetbl) {

        DBTable db = new DBTable(context);
        ArrayList<TablePojo> mergetlist = (ArrayList<TablePojo>) db.getTableMerge(String.valueOf(mergetbl.getTable_id()));

        if (mergetlist != null && !mergetlist.isEmpty()) {
            new MergeTblDialog(context, mergetbl, mergetlist).show();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the adapter position, so ids follow list order rather than the order
        // itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Sets fixed states once per inflated row: medium font on three buttons, the split button and
     * its divider visible, the count area visible and pay-now hidden. onBindViewHolder overrides
     * the count area and pay-now on every bind.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvamount, tvuser, tvnm, tvtime, tvpeople, tvno, tvcust, tvcnt;
        LinearLayout lltable, llmerge, lloption, llcnt, llpaynow;
        Button btnchange, btnmerge, btnpay, btnsplit;
        TextView tvtbls;
        View vmerge, vsplittbl;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvnm = itemView.findViewById(R.id.tvtablenm);
            tvamount = itemView.findViewById(R.id.tvamount);
            tvuser = itemView.findViewById(R.id.tvuser);
            tvtime = itemView.findViewById(R.id.tvtime);
            tvpeople = itemView.findViewById(R.id.tvpeople);
            tvno = itemView.findViewById(R.id.tvno);
            tvcust = itemView.findViewById(R.id.tvcust);
            btnchange = itemView.findViewById(R.id.btnchange);
            btnchange.setTypeface(AppConst.font_medium(context));
            lltable = itemView.findViewById(R.id.lltable);
            llmerge = itemView.findViewById(R.id.llmerge);
            lloption = itemView.findViewById(R.id.lloptions);
            llcnt = itemView.findViewById(R.id.llitemcnt);
            llcnt.setVisibility(View.VISIBLE);
            llpaynow = itemView.findViewById(R.id.llpaynow);
            llpaynow.setVisibility(View.GONE);
            btnmerge = itemView.findViewById(R.id.btnmerge);
            btnmerge.setTypeface(AppConst.font_medium(context));
            vmerge = itemView.findViewById(R.id.vmerge);
            vsplittbl = itemView.findViewById(R.id.vsplittbl);
            vsplittbl.setVisibility(View.VISIBLE);

            tvtbls = itemView.findViewById(R.id.tvtbls);
            tvcnt = itemView.findViewById(R.id.tvcnt);
            btnpay = itemView.findViewById(R.id.btntblpay);
            btnsplit = itemView.findViewById(R.id.btnsplit);
            btnsplit.setTypeface(AppConst.font_medium(context));
            btnsplit.setVisibility(View.VISIBLE);
        }
    }
}
