/*
 * Renders one order's dish lines inside a kitchen order card, with one row per JSON object in the
 * array it is given. Each row shows the quantity, dish name and optional weight with unit, plus an
 * optional preference line and an optional dish comment. The tab value and list type passed in
 * from the parent card decide which of the per-item serve and accept buttons are visible. Tapping
 * one of these buttons posts the item's id on the default EventBus, prefixed with the action.
 */
package com.brileno.royalpos.localnetwork.multikitchen;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenOrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String TAG = "KitchenOrderDetailAdapter";
    Context context;
    private final JSONArray list;
    private static final int TYPE_ITEM = 1;
    String type, clr, screenTab;

    public KitchenOrderDetailAdapter(JSONArray postList, Context context, String type, String clr, String screenTab) {
        this.context = context;
        this.list = postList;
        this.type = type;
        this.clr = clr;
        this.screenTab = screenTab;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_row, viewGroup, false);
        return new ViewHolderPosts(v);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        JSONObject obj;
        try {
            // Every row requires "qty" and "dnm". If either is missing, the catch below stops the
            // bind, and the recycled view keeps its old contents.
            obj = list.getJSONObject(position);
            ViewHolderPosts holder = (ViewHolderPosts) vholder;

            String weight = "";
            if (obj.has("weight"))
                weight = obj.getString("weight");

            String unit_nm = "";
            if (obj.has("unit_nm"))
                unit_nm = obj.getString("unit_nm");

            String qty = obj.getString("qty");
            String itemnm = obj.getString("dnm");

            String pre = "";
            if (obj.has("prenm"))
                pre = obj.getString("prenm");

            String dcmt = "";
            if (obj.has("dishcmt"))
                dcmt = obj.getString("dishcmt");

            // The weight is appended only when it is non-empty and not "0", with the unit name
            // attached and no space. For example, qty "2", dnm "Rice", weight "500" and unit "g"
            // give "2 x Rice 500g".
            if (weight != null && !weight.isEmpty() && !weight.equals("0")) {

                if (unit_nm != null && !unit_nm.isEmpty()) {
                    weight = weight + unit_nm;
                }
                holder.tvitem.setText(qty + " x " + itemnm + " " + weight);

            } else {
                holder.tvitem.setText(qty + " x " + itemnm);
            }
            // The preference text is cleared when it is absent, so a recycled row does not keep
            // showing the previous item's preference.
            if (pre != null && !pre.isEmpty()) {
                holder.tvpref.setText(pre);
                holder.tvpref.setVisibility(View.VISIBLE);
            } else {
                holder.tvpref.setText("");
                holder.tvpref.setVisibility(View.GONE);
            }

            if (dcmt != null && !dcmt.isEmpty()) {
                holder.tvdcmt.setVisibility(View.VISIBLE);
                holder.tvdcmt.setText(dcmt);
            } else
                holder.tvdcmt.setVisibility(View.GONE);


            // With an empty tab only the serve button is toggled: it is hidden for "history" and
            // shown otherwise, and accept is left untouched. For tabs, "2" hides both buttons, "0"
            // shows only accept, and "1" shows only serve. Other values, including "01", leave
            // both buttons as they were.
            if (screenTab.isEmpty()) {

                if (type.equals("history")) {
                    holder.tvserve.setVisibility(View.GONE);
                } else {
                    holder.tvserve.setVisibility(View.VISIBLE);
                }

            } else {

                if (screenTab.equals("2")) {
                    holder.tvserve.setVisibility(View.GONE);
                    holder.tvaccept.setVisibility(View.GONE);

                } else if (screenTab.equals("0")) {
                    holder.tvserve.setVisibility(View.GONE);
                    holder.tvaccept.setVisibility(View.VISIBLE);

                } else if (screenTab.equals("1")) {
                    holder.tvserve.setVisibility(View.VISIBLE);
                    holder.tvaccept.setVisibility(View.GONE);
                }
            }

            // The listeners are set again on every bind and capture this position's JSON object,
            // so a recycled view always acts on the item it currently shows. If the item has no
            // "id", the tap posts nothing.
            holder.tvserve.setOnClickListener(view -> {

                try {
                    String oid = obj.getString("id");
                    EventBus.getDefault().post("serverItem" + oid);

                } catch (JSONException ignored) {

                }
            });


            holder.tvaccept.setOnClickListener(view -> {

                try {
                    String oid = obj.getString("id");
                    EventBus.getDefault().post("acceptItem" + oid);

                } catch (JSONException ignored) {

                }
            });


        } catch (JSONException e) {
            Log.d(TAG, "error kitecn order detail" + e.getMessage());
        }

    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list.length();
    }

    /**
     * The id is simply the position, so it stays stable only while the list is not reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvitem, tvpref, tvserve, tvaccept, tvdcmt;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvitem = itemView.findViewById(R.id.tvitem);
            tvpref = itemView.findViewById(R.id.tvpref);
            tvserve = itemView.findViewById(R.id.tvserved);
            tvaccept = itemView.findViewById(R.id.tvaccept);
            tvdcmt = itemView.findViewById(R.id.tvdishcmt);
        }
    }


}
