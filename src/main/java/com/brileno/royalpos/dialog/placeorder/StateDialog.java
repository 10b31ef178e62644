/*
 * Shows a titled list of states read from DBState and records the one the user taps. The
 * constructor builds everything: it sizes the window, loads the list once, gives it to the inner
 * adapter, and wires row taps and the close icon to dismiss. A caller gets the choice by reading
 * selState after dismissal. Closing through the icon leaves selState unchanged, which is null on a
 * fresh dialog.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBState;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CountryPojo;

import java.util.List;

public class StateDialog extends Dialog {

    /**
     * Set only by a row tap, just before dismiss, so it is read once the dialog has closed; null
     * means no row was chosen.
     */
    public CountryPojo selState;

    public StateDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout provides the heading, list and close icon that are looked up below.
        setContentView(R.layout.dialog_inactive_table);
        // Width comes from DimenHelper's "min" variant and height wraps the list, so a short list
        // gives a short dialog.
        getWindow().setLayout(dimenHelper.getWidth(activity, context,
                        "min"),
                WindowManager.LayoutParams.WRAP_CONTENT);


        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.txt_choose));
        final ListView lvTable = (ListView) findViewById(R.id.lvtable);
        ImageView ivClose = (ImageView) findViewById(R.id.ivclose);
        DBState dbState = new DBState(context);
        // The adapter and the click handler share this single list, so a click position always
        // refers to the row that was drawn.
        final List<CountryPojo> state = dbState.getState();
        lvTable.setAdapter(new CustomListAdapter(context, state));
        lvTable.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position i indexes the same list the adapter shows, so state.get(i) is exactly the
            // tapped row.
            selState = state.get(i);
            dismiss();
        });
        ivClose.setOnClickListener(view -> {
            dismiss();
        });
    }

    /**
     * Draws each CountryPojo as one pt_row that shows only its name.
     */
    public class CustomListAdapter extends BaseAdapter {

        Context context;
        List<CountryPojo> items;

        public CustomListAdapter(Context context, List<CountryPojo> items) {
            this.context = context;
            this.items = items;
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
            // The position doubles as the id, so ids are not stable across list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused and inflation happens only when none is supplied;
            // attachToRoot is false because the ListView adds the row itself.
            if (view == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(R.layout.pt_row, viewGroup, false);

            }

            CountryPojo countryPojo = items.get(i);
            ImageView v = view.findViewById(R.id.ivcheck);
            // The check icon is hidden on every bind, so a recycled row never keeps a visible
            // check.
            v.setVisibility(View.GONE);

            TextView f1 = (TextView)
                    view.findViewById(R.id.txt);
            f1.setText(countryPojo.getName());
            return view;
        }
    }
}
