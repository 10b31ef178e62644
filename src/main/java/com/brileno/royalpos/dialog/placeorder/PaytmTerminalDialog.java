/*
 * Lets the user pick one payment terminal or card device and stores the choice in saved settings.
 * The constructor fills two parallel lists from a stored value chosen by the device string: list
 * holds the row labels, and for JSON-backed devices dataList holds the matching objects at the
 * same index. The adapter draws list and records a tapped row in selpos. The continue handler
 * reads selpos to save either the label or the whole JSON object, so nothing is saved until a row
 * is tapped and continue is pressed.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import androidx.core.content.ContextCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaytmTerminalDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView ivclose;
    Button btncontinue;
    ListView lv;
    String device;
    String TAG = "PaytmTerminalDialog";
    List<String> list = new ArrayList<>();
    List<JSONObject> dataList = new ArrayList<>();
    /**
     * Index of the tapped row in list and dataList; -1 means nothing is chosen, which makes
     * continue do nothing.
     */
    int selpos = -1;

    public PaytmTerminalDialog(Context context, Activity activity, String device) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DimenHelper d = new DimenHelper();
        setContentView(R.layout.dialog_paytm_terminal);
        this.getWindow().setLayout(d.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.device = device;
        TextView tvheading = findViewById(R.id.tvheading);
        // The device string picks both the heading and the data source; any other value leaves the
        // heading as laid out and the list empty, so the dialog shows no rows.
        if (device.equals("paytm")) {
            tvheading.setText(context.getString(R.string.choose_terminal));
            String terminals = M.retriveVal(M.key_paytm_terminals, context);
            if (terminals!=null && !terminals.isEmpty()){
                // Stored terminals are one comma-separated string, so "A,B" gives ["A","B"]; split
                // keeps each piece as it is, so a space after a comma stays in the label.
                List<String>templist = new ArrayList<String>(Arrays.asList(terminals.split(",")));
                // Terminals are listed only when more than one is stored; a single entry leaves
                // the list empty.
                if (templist.size()>1)
                    list.addAll(templist);
            }
        } else if (device.equals("pinelab")) {
            tvheading.setText(context.getString(R.string.choose_device));
            String devices = M.retriveVal(M.key_pinelab_devices, context);
            try {
                // Pinelab devices are stored as a JSON array of objects; each object goes into
                // dataList, and its label (imei and store POS code joined by a dash) goes into
                // list at the same index.
                JSONArray jsonArray = new JSONArray(devices);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    dataList.add(jsonObject);
                    list.add(jsonObject.getString("imei") + "-" + jsonObject.getString("merchant_store_pos_code"));
                }
            } catch (JSONException e) {
                // an invalid device list keeps the entries read so far
            }
        }else if (device.equals("mosambee")) {
            tvheading.setText(context.getString(R.string.choose_device));
            String devices = M.retriveVal(M.mosambee_devices, context);
            try {
                // Mosambee devices are also a JSON array, labelled by their username field.
                JSONArray jsonArray = new JSONArray(devices);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    dataList.add(jsonObject);
                    list.add(jsonObject.getString("username"));
                }
            } catch (JSONException e) {
                // an invalid device list keeps the entries read so far
            }
        }
        ivclose = findViewById(R.id.ivclose);
        lv = findViewById(R.id.lv);
        btncontinue = findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_medium(context));
        ivclose.setOnClickListener(this);
        btncontinue.setOnClickListener(this);
        // The adapter is attached after the lists are filled, because it reads them directly and
        // is not told of later changes.
        CustomListAdapter clad = new CustomListAdapter(context);
        lv.setAdapter(clad);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            this.dismiss();
        } else if (v == btncontinue) {
            // Without a tapped row, continue is ignored and the dialog stays open.
            if (selpos < 0) {
                return;
            }
            if (device.equals("paytm")) {
                // Paytm saves the plain terminal label, while the other two save the full device
                // object as JSON text, taken from dataList at the same index.
                M.saveVal(M.payTMDevice, list.get(selpos), context);
            } else if (device.equals("pinelab")) {
                M.saveVal(M.pineLabDevice, ""+String.valueOf(dataList.get(selpos)), context);
            }else if(device.equals("mosambee")){
                M.saveVal(M.deviceMosambee,""+String.valueOf(dataList.get(selpos)),context);
            }
            this.dismiss();
        }
    }

    /**
     * Row adapter over the outer list; it shares selpos with the dialog, so the selection and its
     * highlight are kept in one place.
     */
    public class CustomListAdapter extends BaseAdapter {
        private Context context;

        public CustomListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.lang_row, viewGroup, false);
            }
            final String code = list.get(i);
            // Rows are numbered from one for display, so index 0 with code "T1" reads "Terminal 1
            // - T1".
            final int pos = i+1;
            ImageView ivcheck = view.findViewById(R.id.ivcheck);
            TextView tvlang = view.findViewById(R.id.tvlang);
            LinearLayout ll = view.findViewById(R.id.ll);
            if (device.equals("paytm")) {
                tvlang.setText("Terminal " + pos +" - "+ code);
            } else {
                tvlang.setText(code);
            }
            // The selected row gets the base colour, medium font and a visible tick, and every
            // other row is reset, so a recycled view does not keep an old highlight.
            if (selpos == i) {
                tvlang.setTextColor(ContextCompat.getColor(context, R.color.base_color));
                tvlang.setTypeface(AppConst.font_medium(context));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                tvlang.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                tvlang.setTypeface(AppConst.font_regular(context));
                ivcheck.setVisibility(View.INVISIBLE);
            }

            // The listener is set on each bind so it captures this row's index;
            // notifyDataSetChanged then redraws every row so the previous highlight clears.
            ll.setOnClickListener(p -> {
                selpos = i;
                notifyDataSetChanged();
            });
            return view;
        }
    }
}
