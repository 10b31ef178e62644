/*
 * Shows a list of suppliers and records which row the user tapped. A tap stores that row's index
 * in selPOS and dismisses the dialog. Closing with the close icon dismisses with selPOS still at
 * -1, so after the dialog closes a choice can be told apart from a cancel.
 */
package com.brileno.royalpos.dialog.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.SupplierPojo;

import java.util.List;

public class SupplierDialog extends Dialog {

    /**
     * Index into the list given to the constructor, or -1 while nothing has been chosen.
     */
    public int selPOS = -1;

    public SupplierDialog(Context context, Activity activity, List<SupplierPojo> list) {

        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inactive_table);
        // The width comes from DimenHelper with its "min" option; the height wraps the list.
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "min"), ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView lv = findViewById(R.id.lvtable);
        TextView tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText((context.getString(R.string.select_supplier)));
        ImageView ivclose = findViewById(R.id.ivclose);

        ivclose.setOnClickListener(view -> dismiss());

        CustomListAdapter adapter = new CustomListAdapter(context, list);
        lv.setAdapter(adapter);
    }

    /**
     * An inner, non-static class, so row taps can set selPOS and dismiss the enclosing dialog.
     */
    public class CustomListAdapter extends BaseAdapter {
        List<SupplierPojo> list;
        private Context context;

        public CustomListAdapter(Context context, List<SupplierPojo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the list positions.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Reuses a recycled row when one is passed in and inflates list_txt_row only
            // otherwise.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.list_txt_row, parent, false);
            }

            String title_name = list.get(position).getSupplier_name();

            TextView txt = view.findViewById(R.id.tvtxt);
            LinearLayout ll = view.findViewById(R.id.ll);

            txt.setText(title_name);
            // The listener is set again on every bind, so a recycled row reports its current
            // position, not the one it was first built for.
            ll.setOnClickListener(view1 -> {
                selPOS = position;
                dismiss();
            });

            return view;
        }
    }
}
