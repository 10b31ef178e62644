/*
 * Lists the lines of an order and lets the user toggle which ones are out of stock, starting from
 * a comma-separated preselection of order-detail ids. The selection lives in selList as
 * order-detail id strings. The inner adapter reads selList to draw the checks and changes it when
 * a row is tapped. Submit joins the chosen ids, dish names and dish ids into the public fields
 * itemId, itemName and dishId and dismisses. Those fields are assigned only when submit is pressed
 * with a non-empty selection, so the caller can tell a real choice from a closed dialog.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.OrderDetailPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OutofStockItemDialog extends Dialog implements View.OnClickListener {
    ImageView ivback;
    ListView lvitems;
    Button btnsubmit;
    /**
     * Comma-joined order-detail ids of the chosen lines, assigned only on a submit with a
     * non-empty selection.
     */
    public String itemId;
    public String dishId;
    public String itemName;
    String TAG = "OutofStockItemDialog";
    Context context;
    ArrayList<OrderDetailPojo> items;
    /**
     * Null until a preselection is passed in or a row is first tapped. Ids are compared as exact
     * strings.
     */
    List<String> selList;

    public OutofStockItemDialog(@NonNull Context context, Activity activity, ArrayList<OrderDetailPojo> items, String selected) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_outofstock_item);
        this.context = context;
        this.items = items;
        // For example, "12,15" yields ["12","15"]. There is no trimming, so "12, 15" keeps " 15"
        // with its space, and that entry will not match.
        if (selected != null)
            selList = new ArrayList<String>(Arrays.asList(selected.split(",")));

        TextView tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText("Select out of stock items");

        ivback = findViewById(R.id.ivclose);
        lvitems = findViewById(R.id.lvitems);
        btnsubmit = findViewById(R.id.btnsumbit);
        btnsubmit.setTypeface(AppConst.font_medium(context));

        // The adapter is an inner class that reads items and selList straight from this dialog, so
        // any change to selList shows on the next redraw.
        CustomListAdapter cla = new CustomListAdapter(context);
        lvitems.setAdapter(cla);

        btnsubmit.setOnClickListener(this);
        ivback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnsubmit) {
            // A null selection and an empty selection both show the toast and keep the dialog
            // open.
            if (selList == null)
                Toast.makeText(context, "Please select item", Toast.LENGTH_SHORT).show();
            else if (selList.isEmpty())
                Toast.makeText(context, "Please select item", Toast.LENGTH_SHORT).show();
            else {
                List<String> name = new ArrayList<>();
                List<String> id = new ArrayList<>();
                List<String> detailIds = new ArrayList<>();
                for (OrderDetailPojo op : items) {
                    // Each item is visited once, so an id repeated in selList still adds that line
                    // only once. Ids that match no item are ignored.
                    if (selList.contains(op.getOrderdetailid())) {
                        detailIds.add(op.getOrderdetailid());
                        name.add(op.getDishname());
                        id.add(op.getDishid());
                    }
                }
                // itemId, itemName and dishId all follow the order of items, so the same position
                // in each refers to the same order line. Ids not found in items are left out.
                itemId = TextUtils.join(",", detailIds);
                itemName = TextUtils.join(",", name);
                dishId = TextUtils.join(",", id);
                dismiss();
            }
        } else if (v == ivback)
            dismiss();
    }

    /**
     * Row i shows items.get(i). The list and the dialog share the same items reference.
     */
    public class CustomListAdapter extends BaseAdapter {

        private final Context context;

        public CustomListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id. No stable ids come from the data.
            return i;
        }

        @Override
        public View getView(int p, View view, ViewGroup parent) {
            // Recycled rows keep their previous color and check, so both branches below must set
            // each of them.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.lang_row, parent, false);
            }
            ImageView ivcheck = view.findViewById(R.id.ivcheck);
            TextView tvname = view.findViewById(R.id.tvlang);
            LinearLayout llmain = view.findViewById(R.id.ll);

            tvname.setText(items.get(p).getDishname());

            if (selList != null && selList.contains(items.get(p).getOrderdetailid())) {
                tvname.setTextColor(context.getResources().getColor(R.color.base_color));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                tvname.setTextColor(context.getResources().getColor(R.color.primary_text));
                ivcheck.setVisibility(View.GONE);
            }

            // Each bind replaces the row's listener, and the new one captures this position p. A
            // tap removes one occurrence of the id or adds it, creating selList if needed.
            // notifyDataSetChanged then redraws every visible row.
            llmain.setOnClickListener(v -> {
                if (selList != null && selList.contains(items.get(p).getOrderdetailid())) {
                    selList.remove(items.get(p).getOrderdetailid());
                    notifyDataSetChanged();
                } else {
                    if (selList == null)
                        selList = new ArrayList<>();
                    selList.add(items.get(p).getOrderdetailid());
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
