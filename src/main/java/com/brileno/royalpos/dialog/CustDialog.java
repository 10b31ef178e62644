/*
 * Shows a customer's statistics for a given phone number. The constructor reuses
 * AppConst.selCustInfo when its phone matches, and otherwise fetches the data through OrderAPI and
 * caches the reply in that same field. setData fills in the point, order and spend counters, the
 * last order, the visited outlets and the favourite items, and it hides any section that has no
 * data. The view button opens CustomerDetailActivity with AppConst.selCust. Two static helpers
 * save and read the last customer number through M.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.CustomerDetailActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CustStatisticsPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView tvname, tvphone, tvpoints, tvorders, tvamount, tvoutlet, tvorderno, tvorderamt, tvordertime;
    String cust_phone;
    ImageView ivclose;
    Button btnview;
    LinearLayout lllast, lloutlets, llitems;
    String TAG = "CustDialog";
    PrintFormat pf;
    ConnectionDetector connectionDetector;

    public CustDialog(Context context, Activity activity, String cust_phone) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer_detail);
        // Width comes from DimenHelper using its "max" variant; height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);

        this.cust_phone = cust_phone;

        this.tvname = (TextView) findViewById(R.id.tvheading);
        this.tvphone = (TextView) findViewById(R.id.tvtrailing);
        this.ivclose = (ImageView) findViewById(R.id.ivclose);
        this.tvpoints = (TextView) findViewById(R.id.tvpoints);
        this.tvorders = (TextView) findViewById(R.id.tvorders);
        this.tvamount = (TextView) findViewById(R.id.tvamount);
        this.tvorderamt = (TextView) findViewById(R.id.tvorderamt);
        this.tvordertime = (TextView) findViewById(R.id.tvordertime);
        this.tvoutlet = (TextView) findViewById(R.id.tvoutlet);
        this.tvorderno = (TextView) findViewById(R.id.tvorderno);
        this.lllast = (LinearLayout) findViewById(R.id.lllastorder);
        // The last-order and outlet sections start hidden, and setData reveals them only when the
        // matching data is present.
        lllast.setVisibility(View.GONE);
        this.lloutlets = (LinearLayout) findViewById(R.id.lloutlets);
        lloutlets.setVisibility(View.GONE);
        this.llitems = (LinearLayout) findViewById(R.id.llitems);

        this.btnview = (Button) findViewById(R.id.btnview);
        btnview.setTypeface(AppConst.font_medium(context));

        // The phone is shown right away, so the dialog has something to display while the fetch is
        // still running or when the device is offline.
        tvphone.setText(cust_phone);

        // The cache is used only for the same phone; any other number triggers a network fetch,
        // which replaces the cache once it succeeds.
        if (AppConst.selCustInfo != null && AppConst.selCustInfo.getPhone_no().equals(this.cust_phone)) {
            setData(AppConst.selCustInfo);
        } else {
            getDetail();
        }

        ivclose.setOnClickListener(this);
        btnview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            dismiss();
        } else if (v == btnview) {
            // The detail screen gets AppConst.selCust through a static field before it starts, not
            // the statistics object loaded here.
            CustomerDetailActivity.cust = AppConst.selCust;
            Intent intent = new Intent(context, CustomerDetailActivity.class);
            context.startActivity(intent);
        }
    }

    private void setData(CustStatisticsPojo cust) {
        tvname.setText(cust.getName());
        tvphone.setText(cust.getPhone_no());

        // Each counter shows its value on one line with a label under it, for example points "120"
        // shown as "120", a newline, then the current-point label with its colons removed; a null
        // or empty value hides the counter instead.
        if (cust.getPoints() != null && !cust.getPoints().isEmpty())
            tvpoints.setText(cust.getPoints() + "\n" + context.getString(R.string.txt_current_point).replaceAll(":", ""));
        else
            tvpoints.setVisibility(View.GONE);

        if (cust.getTotal_orders() != null && !cust.getTotal_orders().isEmpty())
            tvorders.setText(cust.getTotal_orders() + "\n" + context.getString(R.string.orders));
        else
            tvorders.setVisibility(View.GONE);

        if (cust.getTotal_spend_amount() != null && !cust.getTotal_spend_amount().isEmpty())
            tvamount.setText(M.getCurrency(context) + pf.setFormat(cust.getTotal_spend_amount()) + "\n" + context.getString(R.string.amount));
        else
            tvamount.setVisibility(View.GONE);

        // The last-order block is shown only when an outlet name exists. The order time is parsed
        // with the ymdhms pattern and shown in the yyyyMMdd format.
        if (cust.getLast_order_outlet() != null && !cust.getLast_order_outlet().isEmpty()) {
            tvoutlet.setText(cust.getLast_order_outlet());
            tvorderno.setText(cust.getLast_order_no());
            tvorderamt.setText(M.getCurrency(context) + pf.setFormat(cust.getLast_order_amount()));

            DateTimeFormat df = new DateTimeFormat();
            tvordertime.setText(df.yyyyMMdd.format(df.convertStringToDate(cust.getLast_order_time(), df.ymdhms)));

            lllast.setVisibility(View.VISIBLE);
        }

        if (cust.getOutlet_visited() != null && cust.getOutlet_visited().size() > 0) {
            LinearLayout visitedOutlet = findViewById(R.id.llvisited);
            // Old rows are removed first, so calling setData again does not list the outlets
            // twice.
            visitedOutlet.removeAllViews();
            // The loop counts from 1 for the printed numbering and reads index i - 1; for example,
            // the first outlet prints "1) ", then the currency, the formatted sales amount, " - ",
            // the name and the city in brackets.
            for (int i = 1; i <= cust.getOutlet_visited().size(); i++) {
                CustStatisticsPojo.OutletVisited l = cust.getOutlet_visited().get(i - 1);

                TextView valueTV = new TextView(context);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension, already in pixels, is
                // applied without scaling again.
                valueTV.setTextSize(0, context.getResources().getDimension(R.dimen.text_size));
                valueTV.setPadding(0, 0, 0, 5);
                valueTV.setTypeface(AppConst.font_regular(context));
                valueTV.setTextColor(context.getResources().getColor(R.color.primary_text));
                valueTV.setText(String.format("%d) %s%s - %s (%s)", i, M.getCurrency(context), pf.setFormat(l.getSales_amt()), l.getRest_name(), l.getCity()));
                visitedOutlet.addView(valueTV);
            }
            lloutlets.setVisibility(View.VISIBLE);
        }


        if (cust.getTop_items() != null && cust.getTop_items().size() > 0) {
            LinearLayout taxll = findViewById(R.id.llfavourite);
            // Cleared for the same reason as the outlets, and each top item is added as "n) dish X
            // quantity".
            taxll.removeAllViews();
            for (int i = 1; i <= cust.getTop_items().size(); i++) {
                CustStatisticsPojo.TopItems t = cust.getTop_items().get(i - 1);
                TextView valueTV = new TextView(context);
                valueTV.setTextSize(0, context.getResources().getDimension(R.dimen.text_size));
                valueTV.setPadding(0, 0, 0, 5);
                valueTV.setTypeface(AppConst.font_regular(context));
                valueTV.setTextColor(context.getResources().getColor(R.color.primary_text));
                valueTV.setText(i + ") " + t.getDish_name() + " X " + t.getQuantity());
                taxll.addView(valueTV);
            }
            llitems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a request only when a connection is present; offline it just shows a toast, and the
     * dialog keeps showing only the phone.
     */
    private void getDetail() {

        if (connectionDetector.isConnectingToInternet()) {
            // The loading dialog is hidden in both callbacks, so neither a failure nor a rejected
            // reply leaves it on screen.
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).getCustDetail(cust_phone).enqueue(new Callback<CustStatisticsPojo>() {
                @Override
                public void onResponse(Call<CustStatisticsPojo> call, Response<CustStatisticsPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        CustStatisticsPojo r = response.body();
                        // The data is cached and shown only when the HTTP call succeeded, the body
                        // is present and its success flag is the string "1"; any other reply
                        // leaves the sections hidden without a message.
                        if (r != null && r.getSuccess().equals("1")) {
                            AppConst.selCustInfo = r;
                            setData(r);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CustStatisticsPojo> call, Throwable t) {

                    // A network failure only removes the loading dialog; nothing is cached and no
                    // error is shown.
                    M.hideLoadingDialog();

                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Persists the last customer number under M.key_last_custno so retriveCust can read it back
     * later.
     */
    public static void storeCust(String cust, Context context) {
        M.saveVal(M.key_last_custno, cust, context);
    }

    public static String retriveCust(Context context) {
        return M.retriveVal(M.key_last_custno, context);
    }
}
