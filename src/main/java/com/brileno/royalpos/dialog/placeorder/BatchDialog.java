/*
 * Lists stock batches so the user can pick one batch and a quantity, and returns the choice as
 * "quantity/id" in the public result field when submit is pressed. The constructor parses an
 * optional offer JSON into a list of batch ids and a label, which is shown on rows whose id is in
 * that list. The inner ListAdapter tracks the selected position, its quantity and the quantities
 * edited on each row. The submit button asks the adapter for the selection and shows a toast when
 * none is chosen. setPreFill works on the adapter built in the constructor: it selects the first
 * row and queues a quantity for the next bind.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.ExpiryStockPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchDialog extends Dialog {

    String prefillQty, prefillBatch, offerInfo;
    List<String> offerBatchIds;
    Button btnsubmit;
    public String result;
    Context context;
    Activity activity;
    List<ExpiryStockPojo> list;
    RecyclerView rvbatch;

    ListAdapter adapter;
    public BatchDialog(Context context, Activity activity, String batchName, List<ExpiryStockPojo> batch,
                       String offerJson) {
        super(context);

        DimenHelper dm = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_batch);
        final int width = dm.getWidth(activity, context);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.activity = activity;
        this.list = batch;

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(batchName);

        ImageView ivcls = findViewById(R.id.ivclose);


        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));

        // The offer needs offer_item_batch (comma-separated batch ids) and name. A discount_type
        // of "percentage" or "amount" extends the label, so name "Promo" at 10 percent gives
        // "Offer: Promo-10%". Any JSONException clears both fields, so no row shows an offer.
        if (offerJson != null && !offerJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(offerJson);
                String batchIds = jsonObject.getString("offer_item_batch");
                offerBatchIds = new ArrayList<>(Arrays.asList(batchIds.split(",")));
                offerInfo = "Offer: " + jsonObject.getString("name");
                if (jsonObject.getString("discount_type").equals("percentage"))
                    offerInfo += "-" + jsonObject.getString("discount_percentage") + "%";
                else if (jsonObject.getString("discount_type").equals("amount"))
                    offerInfo += "-" + AppConst.currency + jsonObject.getString("discount_amt");
            } catch (JSONException e) {
                offerBatchIds = null;
                offerInfo = null;
            }
        }

        rvbatch = findViewById(R.id.rvbatch);
        rvbatch.setLayoutManager(new LinearLayoutManager(context));
        rvbatch.setHasFixedSize(true);

        adapter = new ListAdapter();
        rvbatch.setAdapter(adapter);

        ivcls.setOnClickListener(v -> dismiss());

        // result is set only here, so it stays null if the dialog is closed with the close icon.
        btnsubmit.setOnClickListener(v -> {
            if (adapter.selectItem() == null)
                Toast.makeText(context, "Select Batch", Toast.LENGTH_SHORT).show();
            else {
                result = adapter.selectItem();
                dismiss();
            }
        });


    }

    /**
     * Selects the first row and queues qty for the next bind to apply.
     */
    public void setPreFill(String qty, String batchId){
        prefillQty = qty;
        prefillBatch = batchId;
        adapter.selPos = 0;
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }



    /* -------------------------------------- Adapter Class ----------------------------------------*/
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ContentViewHolder> {

        private final String TAG = "ListAdapter";
        /**
         * selPos of -1 means no row is chosen, and selQty holds the chosen row's quantity. rowQty
         * keeps each edited quantity as text, keyed by position, so values survive view recycling.
         */
        int selPos = -1, selQty;
        HashMap<Integer, String> rowQty = new HashMap<>();
        ContentViewHolder contentviewholder;
        View view;

        public ListAdapter() {

        }


        /**
         * Positions at or beyond the list size are ignored and leave the selection unchanged.
         */
        public void selectPos(int pos) {
            if (pos < list.size())
                selPos = pos;
            else
                return;
        }

        /**
         * Returns null when no row is selected. Otherwise it joins the quantity and the row's id
         * with a slash, so selQty 3 on a row with id "17" gives "3/17".
         */
        public String selectItem() {
            if (selPos == -1)
                return null;

            return selQty + "/" + list.get(selPos).getItem_id();
        }

        @Override
        public ListAdapter.ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.free_item_row, parent, false);
            contentviewholder = new ListAdapter.ContentViewHolder(view);

            return contentviewholder;
        }

        @Override
        public void onBindViewHolder(final ListAdapter.ContentViewHolder holder, int position) {

            ExpiryStockPojo pojo = list.get(position);
            holder.tvname.setText(pojo.getBatch_no());

            if (selPos == position)
                holder.ll.setBackgroundColor(ContextCompat.getColor(context, R.color.BGCLR));
            else
                holder.ll.setBackgroundColor(ContextCompat.getColor(context, R.color.background));

            // Prefill given batch quantity
            if (prefillQty != null && Integer.parseInt(prefillQty) <=
                    Integer.parseInt(pojo.getRemaining_stock())) {
                // prefillQty is cleared after its first use, so only the first bound row with
                // enough remaining stock receives it. A prefill of "4" skips a row with 2
                // remaining and lands on one with 6.
                rowQty.put(position, prefillQty);
                prefillQty = null;
            }
            // Rows without a stored quantity fall back to the layout's default text, so a recycled
            // view does not keep another row's number.
            holder.tvqty.setText(rowQty.containsKey(position) ? rowQty.get(position) : holder.defaultQty);
            // After setPreFill selects row 0 while selQty is still 0, this picks up the quantity
            // now shown on that row.
            if (selPos == position && selQty == 0)
                selQty = Integer.parseInt(holder.tvqty.getText().toString());

            // The offer label shows only on rows whose id appears in the offer's batch id list.
            if (offerBatchIds != null && offerBatchIds.contains(pojo.getItem_id()) &&
                    offerInfo != null && !offerInfo.isEmpty()) {
                holder.tvoffer.setVisibility(View.VISIBLE);
                holder.tvoffer.setText(offerInfo);
            } else
                holder.tvoffer.setVisibility(View.GONE);

            // Plus stops at the row's remaining stock, so at 5 of 5 remaining a tap does nothing,
            // and minus stops at 1. The selected row's selQty follows both buttons.
            holder.tvinc.setOnClickListener(v -> {
                int qty = Integer.parseInt(holder.tvqty.getText().toString()) + 1;
                if (qty <= Integer.parseInt(pojo.getRemaining_stock())) {
                    holder.tvqty.setText("" + qty);
                    rowQty.put(position, "" + qty);
                    if (selPos == position)
                        selQty = qty;
                }
            });

            holder.tvdec.setOnClickListener(v -> {
                int qty = Integer.parseInt(holder.tvqty.getText().toString()) - 1;
                if (qty > 0) {
                    holder.tvqty.setText("" + qty);
                    rowQty.put(position, "" + qty);
                    if (selPos == position)
                        selQty = qty;
                }
            });


            // Tapping a row selects it with its shown quantity and rebinds all rows to move the
            // highlight.
            holder.ll.setOnClickListener(v -> {
                selPos = position;
                selQty = Integer.parseInt(holder.tvqty.getText().toString());
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {

            TextView tvname, tvqty, tvoffer;
            String defaultQty;
            LinearLayout ll;
            ImageView tvinc, tvdec;

            public ContentViewHolder(View itemView) {
                super(itemView);
                tvname = itemView.findViewById(R.id.tvname);
                tvqty = itemView.findViewById(R.id.tvqty);
                // Captures the layout's initial quantity text before any bind changes it, for use
                // as each row's default.
                defaultQty = tvqty.getText().toString();
                tvoffer = itemView.findViewById(R.id.tvoffer);
                tvinc = itemView.findViewById(R.id.imgdinc);
                tvdec = itemView.findViewById(R.id.imgddec);
                ll = itemView.findViewById(R.id.ll);
                // Padding and margins are raw pixel values, not scaled for screen density.
                ll.setPadding(15, 15, 15, 15);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(5, 5, 5, 5);
                ll.setLayoutParams(llp);
            }
        }
    }
}
