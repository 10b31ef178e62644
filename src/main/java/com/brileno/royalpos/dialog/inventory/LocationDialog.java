/*
 * Shows the given locations in a list inside a dialog. Tapping a row stores its index in selPOS
 * and dismisses the dialog. Closing with the close icon dismisses it and leaves selPOS at -1.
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
import com.brileno.royalpos.model.LocationPojo;

import java.util.List;

public class LocationDialog extends Dialog {
    /**
     * Index into the given list of the tapped location, or -1 when none was tapped.
     */
    public int selPOS=-1;

    public LocationDialog(Context context, Activity activity, List<LocationPojo> datalist ) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inactive_table);
        // The width comes from DimenHelper's "min" variant and the height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context,"min"), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView lv=findViewById(R.id.lvtable);
        ImageView iv_close=findViewById(R.id.ivclose);
        TextView tvheading=findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.select_location));
        iv_close.setOnClickListener(v -> dismiss());
        lv.setAdapter(new CustomListAdapter(context, datalist));
    }

    /**
     * An inner, non-static class, so each row click can set the dialog's selPOS and call its
     * dismiss.
     */
    public class CustomListAdapter extends BaseAdapter {
        private Context context;
        List<LocationPojo> list;

        public CustomListAdapter( Context context, List<LocationPojo> list){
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
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the text and click listener are rebound on each call.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.list_txt_row, parent, false);
            final String tab_name = list.get(position).getName();
            TextView tab_txt = convertView.findViewById(R.id.tvtxt);
            LinearLayout ll=convertView.findViewById(R.id.ll);
            tab_txt.setText(tab_name);
            // The listener captures this call's position, so a recycled row always reports the
            // index it currently shows.
            ll.setOnClickListener(v -> {
                selPOS=position;
                dismiss();
                });
            return convertView;
        }


    }
}
