/*
 * A full-screen dialog where the cashier counts notes or coins for each denomination using an
 * on-screen keypad. Each row object in the denominations array has "key" and "value", and gains
 * "count" and "total" as digits are typed into the selected row. Tapping a row's count field moves
 * the selection held in selPOS. Each keypad press rewrites that row's count and total, refreshes
 * the list, and calls cal. cal sums the totals into tvtotamt and collects the counted rows in
 * calJSON. Submit is handled by the caller's listener, which can read the public tvtotamt and
 * calJSON.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.print.PrintFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashDenominationDialog extends Dialog implements View.OnClickListener {

    Context context;
    RecyclerView lvlist;
    ImageView ivclose;
    public TextView tvtotamt;
    /**
     * deJson is the caller's own array, not a copy, so row edits are visible to the caller.
     * calJSON holds only the rows that currently have a total, and cal rebuilds it on every call.
     */
    public JSONArray deJson, calJSON;
    Button btnsubmit;
    Button btn0, btn00, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btndot, btnclear;
    ImageButton btndel;
    PrintFormat pf;
    RowAdapter adapter;
    String TAG = "CashDenominationDialog";
    /**
     * Index of the row the keypad edits. It starts at the first row and changes only when a row's
     * count field is tapped.
     */
    int selPOS = 0;

    public CashDenominationDialog(Context context, JSONArray denominations, View.OnClickListener onClickListener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cash_denominations);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.context = context;
        pf = new PrintFormat(context);
        adapter = new RowAdapter();
        // A null list is replaced by an empty array, so later length() and getJSONObject calls
        // have an object to work on.
        if (denominations != null) {
            this.deJson = denominations;
        } else {
            this.deJson = new JSONArray();
        }
        ivclose = (ImageView) findViewById(R.id.ivclose);
        lvlist = (RecyclerView) findViewById(R.id.lvlist);
        tvtotamt = (TextView) findViewById(R.id.tvtotamt);
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        btn0 = (Button) findViewById(R.id.button0);
        btn00 = (Button) findViewById(R.id.button00);
        btn1 = (Button) findViewById(R.id.button1);
        btn2 = (Button) findViewById(R.id.button2);
        btn3 = (Button) findViewById(R.id.button3);
        btn4 = (Button) findViewById(R.id.button4);
        btn5 = (Button) findViewById(R.id.button5);
        btn6 = (Button) findViewById(R.id.button6);
        btn7 = (Button) findViewById(R.id.button7);
        btn8 = (Button) findViewById(R.id.button8);
        btn9 = (Button) findViewById(R.id.button9);
        btndot = (Button) findViewById(R.id.buttondot);
        // The decimal point is hidden because counts are parsed as whole numbers with
        // Long.parseLong.
        btndot.setVisibility(View.GONE);
        btnclear = (Button) findViewById(R.id.buttonClear);
        btnclear.setTypeface(AppConst.font_regular(context));
        btndel = (ImageButton) findViewById(R.id.buttondel);
        ivclose.setOnClickListener(this);
        // Submit goes straight to the caller's listener, not to onClick, so this class never
        // reacts to it.
        btnsubmit.setOnClickListener(onClickListener);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn00.setOnClickListener(this);
        btnclear.setOnClickListener(this);
        btndel.setOnClickListener(this);
        try {
            // With no denominations, the list gets no adapter and the total is never set. Keypad
            // presses then find no row at selPOS, and the catch in onClick ignores them.
            if (deJson != null && deJson.length() > 0) {
                lvlist.setLayoutManager(new LinearLayoutManager(context));
                lvlist.setHasFixedSize(true);
                lvlist.setAdapter(adapter);
                cal();
            }
        } catch (JSONException ex) {

        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivclose) {
            dismiss();
        } else {
            try {
                // The selected row's count is rebuilt as a digit string. For example, count 12
                // with "5" pressed becomes "125", delete makes it "1", and clear makes it "".
                JSONObject currentJsonObject = deJson.getJSONObject(selPOS);
                String amt = "";
                if (currentJsonObject.has("count")) {
                    // The count is stored as a long, so leading zeros vanish. Pressing "0" stores
                    // 0, and a following "5" reads "05", which is stored as 5.
                    amt = "" + currentJsonObject.getLong("count");
                }
                if (view == btnclear) {
                    amt = "";
                } else if (view == btndel) {
                    if (amt.length() > 0) {
                        if (amt.length() != 1) {
                            amt = amt.substring(0, amt.length() - 1);
                        } else {
                            amt = "";
                        }
                    }
                } else if (view == btn0 || view == btn1 || view == btn2 || view == btn3 || view == btn4 || view == btn5 || view == btn6 || view == btn7 || view == btn8 || view == btn9
                        || btn00 == view) {
                    // The digits appended come from the button's tag, so each digit button,
                    // including 00, needs its digits as its tag.
                    amt += view.getTag().toString();
                }
                if (!amt.isEmpty()) {
                    // A digit string too long for a long throws NumberFormatException. The catch
                    // below swallows it, and the row keeps its previous count.
                    long calCount = Long.parseLong(amt);
                    // Example: a count of 3 for value "50" gives 150.0, which is stored as the
                    // formatted total.
                    Double tot = calCount * Double.parseDouble(currentJsonObject.getString("value"));
                    currentJsonObject.put("count", Long.parseLong(amt));
                    currentJsonObject.put("total", pf.setFormat(tot + ""));
                } else {
                    // In org.json, putting null removes the key. The cleared row therefore fails
                    // the has() checks, shows blank, and is left out of the sum in cal.
                    currentJsonObject.put("count", null);
                    currentJsonObject.put("total", null);
                }
                deJson.put(selPOS, currentJsonObject);
                adapter.notifyDataSetChanged();
                cal();
            } catch (JSONException | NumberFormatException ex) {
            }
        }
    }

    /**
     * Sums "total" over every row that has one, reading it back with getDouble. The string from
     * pf.setFormat must therefore stay parseable as a number, or a JSONException ends the sum
     * early.
     */
    private void cal() throws JSONException {
        calJSON = new JSONArray();
        double tot = 0;
        for (int i = 0; i < deJson.length(); i++) {
            JSONObject currentJsonObject = deJson.getJSONObject(i);
            if (currentJsonObject.has("total")) {
                tot += currentJsonObject.getDouble("total");
                calJSON.put(currentJsonObject);
            }
        }
        tvtotamt.setText(pf.setFormat(tot + ""));
        // The tag keeps the raw sum, such as "150.0", for the submit listener, while the text
        // shows the formatted value.
        tvtotamt.setTag(tot + "");
    }

    /**
     * Binds one row per entry of deJson, reading the array directly, so notifyDataSetChanged is
     * enough to show edits.
     */
    public class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cash_denomination, parent, false);
            return new ViewHolderPosts(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            JSONObject currentJsonObject;
            try {
                currentJsonObject = deJson.getJSONObject(position);
                ViewHolderPosts holder = (ViewHolderPosts) viewHolder;
                holder.tvkey.setText(currentJsonObject.getString("key"));
                long totalCount = 0;
                Double totalAmt = 0.0;
                if (currentJsonObject.has("count")) {
                    totalCount = currentJsonObject.getLong("count");
                }
                if (currentJsonObject.has("total")) {
                    totalAmt = currentJsonObject.getDouble("total");
                }
                // A count of 0, or no count at all, shows an empty field instead of "0".
                holder.etcount.setText(totalCount > 0 ? totalCount + "" : "");
                holder.tvtot.setText(pf.setFormat(totalAmt + ""));
                if (selPOS == position) {
                    holder.llrow.setBackgroundColor(context.getColor(R.color.lightskyblue));
                } else {
                    holder.llrow.setBackgroundColor(context.getColor(android.R.color.transparent));
                }
                // Tapping the count field selects this row for the keypad. The full refresh then
                // moves the highlight to it.
                holder.etcount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selPOS = position;
                        notifyDataSetChanged();
                    }
                });

            } catch (JSONException ex) {

            }
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return deJson.length();
        }


        public class ViewHolderPosts extends RecyclerView.ViewHolder {

            TextView tvkey, tvtot;
            EditText etcount;
            LinearLayout llrow;

            public ViewHolderPosts(View v) {
                super(v);
                tvkey = (TextView) v.findViewById(R.id.tvkey);
                tvtot = (TextView) v.findViewById(R.id.tvtotal);
                etcount = (EditText) v.findViewById(R.id.etcount);
                etcount.setTypeface(AppConst.font_regular(context));
                llrow = (LinearLayout) v.findViewById(R.id.llrow);
            }
        }
    }
}
