/*
 * Fetches delivery vehicle quotes for a customer address and lets the user pick one, optionally
 * adding its fare to the order total shown in the dialog. The constructor reads coordinates from
 * the address JSON and calls getData, whose asynchronous response builds a CustomListAdapter; the
 * adapter's selpos field records the chosen row. Both the checkbox listener and each row's click
 * handler recompute the total as grand plus the selected vehicle's fare minor_amount. After the
 * dialog closes, callers read action and selObj to learn whether to skip or apply and which
 * vehicle was chosen.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChoosePorterDialog extends Dialog implements View.OnClickListener{
    ImageView ivclose;
    Context context;
    ConnectionDetector connectionDetector;
    String TAG = "ChoosePorterDialog";
    ListView lv;
    String lat,lng,name,phone,pincode,grand;
    TextView totpay;
    PrintFormat pf;
    CheckBox cb;
    CustomListAdapter adapter;
    /**
     * Only the close icon ("skip") and a successful Continue ("apply") assign this, so any other
     * way of closing the dialog leaves it empty.
     */
    public String action = "";//apply,skip
    /**
     * Holds the chosen vehicle JSON only when Continue is pressed with the checkbox ticked;
     * otherwise it stays null even after "apply".
     */
    public JSONObject selObj;
    Button btncontinue;
    public ChoosePorterDialog(Context context,Activity activity,String addr,String name,String phone,String grand) {
         super(context);
        DimenHelper dimen = new DimenHelper();
        setContentView(R.layout.dialog_porter);
        getWindow().setLayout(
                dimen.getWidth(activity, context),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        this.name = name;
        this.phone = phone;
        this.grand = grand;
        // addr must be a JSON object with latitude, longitude and zipcode. If a key is missing,
        // parsing stops there and the remaining fields stay null; without coordinates no quote is requested.
        try {
            JSONObject addrobj = new JSONObject(addr);
            lat = addrobj.getString("latitude");
            lng = addrobj.getString("longitude");
            pincode = addrobj.getString("zipcode");
        }catch (JSONException e){}
        ((TextView)findViewById(R.id.tvheading)).setText("Choose Porter");

        ivclose = findViewById(R.id.ivclose);
        lv = findViewById(R.id.lvquote);
        totpay = findViewById(R.id.tvtotpay);
        cb = findViewById(R.id.cbapply);
        btncontinue = findViewById(R.id.btncontinue);

        cb.setTypeface(AppConst.font_regular(context));
        btncontinue.setTypeface(AppConst.font_medium(context));
        // Continue stays hidden until getData installs an adapter with at least one vehicle, which
        // is why onClick can use the adapter without a null check.
        btncontinue.setVisibility(View.GONE);

        ivclose.setOnClickListener(this);
        btncontinue.setOnClickListener(this);

        totpay.setText(pf.setFormat(grand));

        selObj = null;
        if (lat != null && lng != null) {
            getData();
        } else {
            Toast.makeText(context,"Address location not found",Toast.LENGTH_SHORT).show();
        }

        // Ticking adds the selected fare to grand, e.g. grand "500" with minor_amount "120" shows
        // 620.0 formatted; unticking restores grand. With no row chosen getSelectItem returns null
        // and the total is left as it was.
        cb.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked){
                if (adapter != null){
                    try {
                        JSONObject fare = adapter.getSelectItem();
                        if (fare != null){
                            String famt = fare.getJSONObject("fare").getString("minor_amount");
                            double tot = Double.parseDouble(grand) + Double.parseDouble(famt);
                            totpay.setText(pf.setFormat(tot+""));
                        }
                    }catch (JSONException e){}
                }
            }else {
                totpay.setText(pf.setFormat(grand+""));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == ivclose){
            action = "skip";
            dismiss();

        }else if (view == btncontinue){
            // The adapter exists here because this button is only made visible after getData has
            // set it.
            JSONObject obj = adapter.getSelectItem();
            if (obj == null){
                Toast.makeText(context,"Porter not select",Toast.LENGTH_SHORT).show();
            }else {
                action = "apply";
                // An "apply" with the box unticked still closes the dialog but leaves selObj null,
                // so no fare is passed back.
                if (cb.isChecked()){
                    selObj = obj;
                }
                dismiss();
            }
        }
    }

    /**
     * Sends the restaurant ids, coordinates, name and phone. Only a successful response containing
     * a "vehicles" array fills the list; a failed request, an error response or a missing key just
     * hides the loading dialog, leaving the list empty and Continue hidden.
     */
    public void getData(){
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI restService = APIServiceHeader.createService(context,OrderAPI.class);
            Call<JsonObject> myCall = restService.getPorterQuote(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    lat,lng,name,phone
            );
            myCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        JsonObject mResponse = response.body();
                        if (mResponse != null) {
                            if (mResponse.has("vehicles")) {
                                JsonArray jArr = mResponse.get("vehicles").getAsJsonArray();
                                try {
                                    // Round-trips the Gson array through its string form so the
                                    // adapter can use org.json accessors.
                                    JSONArray list = new JSONArray(jArr+"");
                                    adapter = new CustomListAdapter(context,list);
                                    lv.setAdapter(adapter);
                                    if (list.length() > 0){
                                        btncontinue.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {}
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context,context.getString(R.string.no_internet_error));
        }
    }

    public class CustomListAdapter extends BaseAdapter {
        private Context context;
        JSONArray list;
        /**
         * -1 means no row chosen; getSelectItem then asks for an out-of-range index, gets a
         * JSONException and returns null.
         */
        int selpos = -1;
        public CustomListAdapter(Context context, JSONArray list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public JSONObject getItem(int i) {
            try {
                return list.getJSONObject(i);
            } catch (JSONException e) {
                return null;
            }
        }

        public JSONObject getSelectItem() {
            try {
                return list.getJSONObject(selpos);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every call resets colour, typeface, tick visibility and click
         * listener for both the selected and unselected case rather than relying on the inflated
         * defaults.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.porter_row, viewGroup, false);
            }
            ImageView ivcheck = view.findViewById(R.id.ivcheck);
            TextView tvtype = view.findViewById(R.id.tvtype);
            LinearLayout rl = view.findViewById(R.id.ll);

            try {
                JSONObject obj = list.getJSONObject(i);
                String type = obj.getString("type");
                // Each vehicle must carry fare.minor_amount, capacity.value and capacity.unit; a
                // missing key sends the row to the catch block.
                String amt = obj.getJSONObject("fare").getString("minor_amount");
                String cpvalue = obj.getJSONObject("capacity").getString("value");
                String cpunit = obj.getJSONObject("capacity").getString("unit");

                String fcurency = AppConst.currency+amt;

                tvtype.setText(type+" : "+fcurency+"\nCapacity:"+cpvalue+" "+cpunit);
                if (selpos == i){
                    tvtype.setTextColor(ContextCompat.getColor(context,R.color.base_color));
                    tvtype.setTypeface(AppConst.font_medium(context));
                    ivcheck.setVisibility(View.VISIBLE);
                }else {
                    tvtype.setTextColor(ContextCompat.getColor(context,R.color.primary_text));
                    tvtype.setTypeface(AppConst.font_regular(context));
                    ivcheck.setVisibility(View.INVISIBLE);
                }

                // The listener captures this row's index and fare, so a tap selects it and, when
                // the box is ticked, shows grand plus this fare; notifyDataSetChanged redraws all
                // rows to move the highlight.
                rl.setOnClickListener(view1 -> {
                    selpos = i;
                    if (cb.isChecked()){
                        double tot = Double.parseDouble(grand) + Double.parseDouble(amt);
                        totpay.setText(pf.setFormat(tot+""));
                    }
                    notifyDataSetChanged();
                });

            }catch (JSONException e){
                tvtype.setText("");
                ivcheck.setVisibility(View.INVISIBLE);
                // Clearing the listener stops a recycled view from keeping a handler that would
                // select a different row.
                rl.setOnClickListener(null);
            }
            return view;
        }
    }

}
