/*
 * Displays a fixed list of four permission explanations (storage, location access, Bluetooth and
 * location) as titled rows in a dialog. The constructor builds the rows from string resources and
 * hands them to CustomListAdapter for the ListView. The close button gets the caller's listener,
 * so closing is left to the caller.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog extends Dialog {
    String TAG = "PermissionDialog";

    ListView lv;
    List<DataPojo> dataList = new ArrayList<>();
    Context context;
    Button btnclose;

    public PermissionDialog(Context context, View.OnClickListener onClick) {
        super(context);
        // Feature id 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_permission);
        this.context = context;
        dataList.add(new DataPojo(context.getString(R.string.storage_permission), context.getString(R.string.storage_permission_desc)));
        dataList.add(new DataPojo(context.getString(R.string.location_access_permission), context.getString(R.string.location_access_permission_desc)));
        dataList.add(new DataPojo(context.getString(R.string.bluetooth_permission), context.getString(R.string.bluetooth_permission_desc)));
        dataList.add(new DataPojo(context.getString(R.string.location_persmission), context.getString(R.string.location_persmission_desc)));
        lv = (ListView) findViewById(R.id.lv);
        btnclose = (Button) findViewById(R.id.btnclose);
        CustomListAdapter adapter = new CustomListAdapter(context, dataList);
        lv.setAdapter(adapter);
        btnclose.setOnClickListener(onClick);
    }

    /**
     * Holds one row's title and description, which the adapter reads when it binds a row.
     */
    private class DataPojo {
        String title;
        String description;

        public DataPojo(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Uses the list passed in as is, without copying, so the row count follows the dialog's
     * dataList.
     */
    public class CustomListAdapter extends BaseAdapter {
        private Context context;
        List<DataPojo> list;

        public CustomListAdapter(Context context, List<DataPojo> list) {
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
            // Positions serve as ids, since the rows carry no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row view is reused and only a null one is inflated. The text views are
            // looked up again on every bind.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.permission_row, viewGroup, false);
            }
            TextView tvtitle = (TextView) view.findViewById(R.id.tvtitle);
            TextView tvdesc = (TextView) view.findViewById(R.id.tvdesc);

            // Each description gets a tab, a space and an asterisk in front, so "Needed to print"
            // shows as "\t *Needed to print".
            tvdesc.setText("\t *" + list.get(position).getDescription());
            tvtitle.setText(list.get(position).getTitle());
            return view;
        }
    }
}
