/*
 * Shows kitchen orders from a JSON array as cards, and each card holds a nested list of that
 * order's dish lines. When a card is bound, its border and header are coloured by how long ago the
 * order was placed, and a location label is taken from the table or order type. The order's dish
 * array and the current tab value are handed to a new KitchenOrderDetailAdapter for the nested
 * list. The card-level serve and accept buttons build a JSON payload from the shared static array
 * and post it on the default EventBus as a prefixed string.
 */
package com.brileno.royalpos.localnetwork.multikitchen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenOrderAdapter extends RecyclerView.Adapter<KitchenOrderAdapter.ItemViewHolder> {
    String TAG = "KitchenOrderAdapter";
    private final Context context;
    /**
     * Static and set by every constructor call, so all instances share it; getItemCount and the
     * click handler both read whichever array was assigned last.
     */
    public static JSONArray items;
    /**
     * Static list created only on the first construction and kept across later instances.
     */
    public static ArrayList<String> oidlist;
    String type;
    String screenTab = "";
    /**
     * Age thresholds in milliseconds: 10 * 60 * 1000 = 600000 for ten minutes and 1200000 for
     * twenty; onBindViewHolder compares the order's age against them.
     */
    long min_10 = 10 * 60 * 1000;
    long min_20 = 20 * 60 * 1000;

    public KitchenOrderAdapter(Context context, JSONArray items, String type) {
        this.context = context;
        KitchenOrderAdapter.items = items;
        this.type = type;
        if (oidlist == null) {
            oidlist = new ArrayList<String>();
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v;

        // Landscape and portrait use different row layouts, and both must contain every id that
        // ItemViewHolder looks up.
        if (!AppConst.isPortrait(context)) {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kitch_order_row_land, viewGroup, false);

        } else {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kitch_order_row, viewGroup, false);

        }

        return new ItemViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemViewHolder vholder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        JSONObject jobj;
        try {
            jobj = items.getJSONObject(position);
            jobj.getString("cust_name");
            String tokennum = jobj.getString("token_number");
            String order_time = jobj.getString("order_time");
            String waiter_name = jobj.getString("user_name");
            String tableNm = jobj.optString("table_nm");
            String tblId = jobj.optString("table_id");
            String ordertype = jobj.optString("order_type", null);

            vholder.tvcustomer.setText("");
            vholder.tvcustomer.setVisibility(View.GONE);

            vholder.tvtitle.setText(context.getString(R.string.txt_token) + ": " + tokennum);

            // The order time must parse in the ymdhms pattern, because the next step calls getTime
            // on the parsed Date.
            DateTimeFormat dateTime = new DateTimeFormat();

            Date ordertime = dateTime.convertStringToDate(order_time, dateTime.ymdhms);

            long millis2 = ordertime.getTime();

            Date date = new Date();
            long millis = date.getTime();

            // The subtitle shows relative elapsed time from the order timestamp, followed by the
            // waiter name.
            vholder.tvsubtitle.setReferenceTime(millis2);
            vholder.tvsubtitle.setSuffix(", " + waiter_name);

            // The age picks one of three colours: ten minutes or less gets the first, up to twenty
            // minutes gets the second, and anything older keeps this default. For example, an
            // order 15 minutes old has diff 900000, which is above 600000 and at most 1200000, so
            // it gets "#03a9f4".
            String color = "#c62828";

            long diff = millis - millis2;

            if (diff <= min_10) {
                color = "#4caf50";
            } else if (diff <= min_20) {
                color = "#03a9f4";
            }

            // mutate() gives this row its own drawable copy, so restyling it does not recolour
            // other rows that share the background resource. The cast requires the layout
            // background to be a shape drawable.
            GradientDrawable shape2 = (GradientDrawable) vholder.llgroup.getBackground().mutate();
            shape2.setStroke(2, Color.parseColor(color));

            GradientDrawable shape = (GradientDrawable) vholder.llheader.getBackground().mutate();
            shape.setStroke(2, Color.parseColor(color));
            shape.setColor(Color.parseColor(color));

            // optString returns "" for a missing key, so these null checks only matter in theory.
            // A table_id of "0" counts as no table. For example, table_nm "T5" with table_id "0"
            // falls through to the next branch and shows plain "T5" with no table prefix.
            if (tableNm != null && !tableNm.isEmpty() && tblId != null && !tblId.isEmpty() && !tblId.equals("0")) {
                vholder.tvtbl.setVisibility(View.VISIBLE);
                vholder.tvtbl.setText(context.getString(R.string.txt_table) + " " + tableNm);

            } else if (tableNm != null && !tableNm.isEmpty()) {
                vholder.tvtbl.setVisibility(View.VISIBLE);
                vholder.tvtbl.setText(tableNm);

            } else if (ordertype != null && ordertype.equalsIgnoreCase("delivery")) {
                vholder.tvtbl.setVisibility(View.VISIBLE);
                vholder.tvtbl.setText(context.getString(R.string.delivery));

            } else if (ordertype != null && ordertype.equalsIgnoreCase("customer_app")) {
                vholder.tvtbl.setVisibility(View.VISIBLE);
                vholder.tvtbl.setText(R.string.customer_app);

            } else if (ordertype != null && ordertype.equalsIgnoreCase("barcode_payment")) {
                vholder.tvtbl.setVisibility(View.GONE);

            } else if (ordertype != null) {
                vholder.tvtbl.setVisibility(View.VISIBLE);
                vholder.tvtbl.setText(ordertype);

            } else
                vholder.tvtbl.setVisibility(View.GONE);



            // An order with no items still gets an empty nested adapter, so a recycled row never
            // keeps showing the previous order's dishes.
            JSONArray jarr = jobj.optJSONArray("items");

            if (jarr != null && jarr.length() > 0) {
                KitchenOrderDetailAdapter adapter = new KitchenOrderDetailAdapter(jarr, context, this.type, color, screenTab);
                vholder.rv.setAdapter(adapter);
            } else {
                KitchenOrderDetailAdapter adapter = new KitchenOrderDetailAdapter(new JSONArray(), this.context, this.type, color, screenTab);
                vholder.rv.setAdapter(adapter);
            }


            // An empty tab hides the accept button and shows serve unless the type is "history".
            // Tab "2" hides both buttons, "0" shows only accept, and "1" or "01" shows only serve.
            // Any other value leaves both buttons as the recycled view had them.
            if (screenTab.isEmpty()) {
                vholder.tvacceptall.setVisibility(View.GONE);

                if (type.equals("history")) {
                    vholder.tvallserve.setVisibility(View.GONE);
                } else {
                    vholder.tvallserve.setVisibility(View.VISIBLE);
                }
            } else {
                if (screenTab.equals("2")) {
                    vholder.tvallserve.setVisibility(View.GONE);
                    vholder.tvacceptall.setVisibility(View.GONE);
                } else if (screenTab.equals("0")) {
                    vholder.tvallserve.setVisibility(View.GONE);
                    vholder.tvacceptall.setVisibility(View.VISIBLE);
                } else if (screenTab.equals("1") || screenTab.equals("01")) {
                    vholder.tvallserve.setVisibility(View.VISIBLE);
                    vholder.tvacceptall.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.length();
    }

    /**
     * Only stores the tab value. Rows read it when they are next bound, so the caller has to
     * trigger a rebind before the buttons and nested lists change.
     */
    public void updateTab(String tab) {
        this.screenTab = tab;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeTimeTextView tvsubtitle;
        TextView tvtitle;
        TextView tvallserve;
        TextView tvacceptall;
        TextView tvtbl;
        TextView tvcustomer;
        LinearLayout llgroup;
        LinearLayout llheader;
        RecyclerView rv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llgroup = itemView.findViewById(R.id.llgroup);
            llheader = itemView.findViewById(R.id.llheader);
            tvtitle = itemView.findViewById(R.id.tvtitle);
            tvsubtitle = itemView.findViewById(R.id.tvsubtitle);
            tvallserve = itemView.findViewById(R.id.tvservedall);
            tvacceptall = itemView.findViewById(R.id.tvacceptall);
            tvtbl = itemView.findViewById(R.id.tvtablenm);
            tvcustomer = itemView.findViewById(R.id.tvcustomer);
            rv = itemView.findViewById(R.id.rvchild);
            // Each card's inner list gets its own vertical layout manager. Nested scrolling is
            // disabled so that the outer list handles scrolling.
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setHasFixedSize(true);
            rv.setNestedScrollingEnabled(false);

            tvallserve.setOnClickListener(this);
            tvacceptall.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // If the row is no longer bound, the position is -1. That passes the length check, and
            // then getJSONObject throws, which the catch below logs.
            int pos = getBindingAdapterPosition();

            JSONObject jobject;
            try {
                if (KitchenOrderAdapter.items.length() > pos) {

                    List<String> orderdetailids = new ArrayList<>();
                    List<String> orderitemdetailids = new ArrayList<>();

                    // Unlike onBindViewHolder, this uses getJSONArray, so an order without an
                    // "items" key throws and nothing is posted.
                    JSONArray jarr = KitchenOrderAdapter.items.getJSONObject(pos).getJSONArray("items");

                    for (int i = 0; i < jarr.length(); i++) {
                        orderdetailids.add(jarr.getJSONObject(i).getString("id"));

                        // detail_id is collected only from the items that have it. The payload
                        // gets orderitemdetailids and main_order_id only when at least one item
                        // has it.
                        if (jarr.getJSONObject(i).has("detail_id"))
                            orderitemdetailids.add(jarr.getJSONObject(i).getString("detail_id"));
                    }

                    String oid = KitchenOrderAdapter.items.getJSONObject(pos).getString("id");
                    String main_oid = KitchenOrderAdapter.items.getJSONObject(pos).getString("order_id");

                    // For items with ids 5 and 6 and no detail ids, the payload is order_id set to
                    // the row's "id" and orderdetailids set to "5,6".
                    jobject = new JSONObject();
                    jobject.put("order_id", oid);
                    jobject.put("orderdetailids", TextUtils.join(",", orderdetailids));

                    if (!orderitemdetailids.isEmpty()) {

                        jobject.put("orderitemdetailids", TextUtils.join(",", orderitemdetailids));
                        jobject.put("main_order_id", main_oid);
                    }

                    if (v == tvallserve) {

                        // Subscribers tell the two actions apart by the text prefix followed
                        // directly by the JSON, with no separator, for example "serverOrder{...}".
                        // Accept also adds status "1" before posting.
                        EventBus.getDefault().post("serverOrder" + jobject);

                    } else if (v == tvacceptall) {
                        jobject.put("status", "1");
                        EventBus.getDefault().post("acceptOrder" + jobject);
                    }

                }
            } catch (JSONException e) {

                Log.d(TAG, "error:" + e.getMessage());
            }


        }
    }


}
