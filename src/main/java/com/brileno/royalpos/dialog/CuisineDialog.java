/*
 * Lists the category names of the given items and lets the user pick one. Tapping a name stores
 * its position in selPos and closes the dialog. The close icon dismisses without a pick, so
 * callers check selPos after dismissal to find which item of their list was chosen.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.OnlineItemsPojo;

import java.util.List;

public class CuisineDialog extends Dialog implements View.OnClickListener {

    List<OnlineItemsPojo> list;
    Context context;
    ListView lv;
    ImageView ivclose;
    /**
     * -1 means nothing was chosen; otherwise it is an index into the list passed to the
     * constructor.
     */
    public int selPos = -1;

    public CuisineDialog(Context context, List<OnlineItemsPojo> list) {
        super(context);

        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cuisine);

        this.list = list;
        this.context = context;

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        // The heading is deliberately left blank for this dialog.
        tvheading.setText("");
        ivclose = (ImageView) findViewById(R.id.ivclose);
        lv = (ListView) findViewById(R.id.lv);

        CustomAdapter adapter = new CustomAdapter();
        lv.setAdapter(adapter);

        ivclose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            dismiss();
        }
    }

    /**
     * Backed directly by the caller's list, so its size and order decide the rows and the indexes
     * stored in selPos.
     */
    public class CustomAdapter extends BaseAdapter {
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
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row is reused as is; only its text and click handler are replaced
                // below.
                view = LayoutInflater.from(context).inflate(R.layout.list_txt_row, parent, false);
            }
            final OnlineItemsPojo pojo = list.get(position);
            TextView tv = view.findViewById(R.id.tvtxt);
            tv.setText(pojo.getCategory_name());
            // The listener is rebound on every getView, so a recycled view always reports its
            // current row's position, not the one it was first built for.
            tv.setOnClickListener(v -> {
                selPos = position;
                dismiss();
            });
            return view;
        }
    }
}
