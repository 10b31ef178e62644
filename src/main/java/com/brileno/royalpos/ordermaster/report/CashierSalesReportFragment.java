/*
 * Shows a cashier-wise sales report for a chosen date range. Each date field keeps a display
 * string in its text and a yyyyMMdd string in its tag, and only the tags are sent to the server.
 * onCreateView wires the views, seeds both dates with today and calls getData at once, and each
 * later tap on a search control calls it again. getData posts the range and the restaurant ids
 * through Retrofit, and on a non-empty reply setRow rebuilds one collapsible card per cashier,
 * which setBalRow fills with label and value lines. The static loading dialog in M is opened
 * before each request and closed in both callbacks.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CashierSummaryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashierSalesReportFragment extends Fragment implements View.OnClickListener {
    Context context;
    String TAG = "CashierSalesReportFragment";
    /**
     * Restaurant identifiers are read once in onCreateView and passed as the first two arguments
     * of every report request.
     */
    String restid, runid;
    PrintFormat pf;
    TextView ivsearch, ivsearch1;
    TextView tvnodata;
    LinearLayout lldata;
    EditText etstart, etend;
    ConnectionDetector connectionDetector;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * This is the machine format written into each date field's tag and sent to the server, while
     * dtfmt below is only for the visible text, so a date change has to update both.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;

    /**
     * Both parameters are ignored: the fragment takes no arguments and reads what it needs from
     * context in onCreateView.
     */
    public static CashierSalesReportFragment newInstance(String param1, String param2) {
        return new CashierSalesReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashier_sales_report, container, false);
        new MemoryCache();
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);

        tvnodata = view.findViewById(R.id.tvnodata);
        tvnodata.setVisibility(View.GONE);

        ivsearch = view.findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1 = view.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);
        // Orientation decides which of the two search controls stays visible, and both lead to the
        // same onClick branch.
        if (AppConst.isPortrait(context)) {
            ivsearch.setVisibility(View.GONE);
        } else {
            ivsearch1.setVisibility(View.GONE);
        }
        lldata = view.findViewById(R.id.lldata);
        lldata.setVisibility(View.GONE);

        etstart = view.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend = view.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);

        // Both fields start on today's date, so the first request made below covers a single day.
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(dtfmt.format(new Date()));

        // keep the end date from falling before the start date
        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check reads the tags, not the displayed text, so it compares whatever
                // yyyyMMdd values the tags hold when the start text changes. If the end tag is
                // earlier, the end field copies both the start's text and its tag.
                Date date1 = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                Date date2 = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);

                if (date1.before(date2)) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag(etstart.getTag().toString());
                }
            }
        });
        // Loads today's report at once. This must run after the tags are set, because getData
        // reads them.
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == etstart) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            // The start picker gets the current time and 0 as its two numeric limits, plus both
            // formats so it can fill the text and the tag.
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0, calendar, false);
        } else if (v == etend) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // The end picker instead gets 0 and the start tag's time in milliseconds, read at the
            // moment of the tap, so its bounds follow the current start date.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), calendar, false);
        } else if (v == ivsearch || v == ivsearch1) {
            getData();
        }
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // Any loading dialog still open from an earlier request is closed before a new one is
            // shown, because M keeps a single static dialog reference.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);

            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            Call<List<CashierSummaryPojo.Cashier_wise_summary>> callback = adminAPI.cashierWiseSalesReport(restid, runid,
                    etstart.getTag().toString(), etend.getTag().toString());

            callback.enqueue(new Callback<List<CashierSummaryPojo.Cashier_wise_summary>>() {
                @Override
                public void onResponse(Call<List<CashierSummaryPojo.Cashier_wise_summary>> call, Response<List<CashierSummaryPojo.Cashier_wise_summary>> response) {
                    // An unsuccessful HTTP status changes no views, so the previous results stay
                    // on screen and only the dialog is closed.
                    if (response.isSuccessful()) {
                        List<CashierSummaryPojo.Cashier_wise_summary> list = response.body();
                        // A null or empty body shows the no-data message and hides the result
                        // container.
                        if (list != null && !(list.isEmpty())) {
                            tvnodata.setVisibility(View.GONE);
                            lldata.setVisibility(View.VISIBLE);
                            setRow(list);
                        } else {
                            tvnodata.setVisibility(View.VISIBLE);
                            lldata.setVisibility(View.GONE);
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<CashierSummaryPojo.Cashier_wise_summary>> call, Throwable t) {
                    // A network failure only closes the dialog: earlier results stay visible and
                    // no message is shown.
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Clears the container first, so a new search replaces the cashier cards instead of appending
     * to them. For example, a cashier with two pay-mode entries gets five lines: orders, sales,
     * cancelled orders, then one line per pay mode.
     */
    private void setRow(List<CashierSummaryPojo.Cashier_wise_summary> list) {
        lldata.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            CashierSummaryPojo.Cashier_wise_summary csp = list.get(i);

            View view1 = getLayoutInflater().inflate(R.layout.cashier_summary_row, null);
            TextView tvtitle = view1.findViewById(R.id.tvtitle);
            LinearLayout llcontent = view1.findViewById(R.id.llcontent);

            // The title prefers the full name and falls back to the user name. When both are null
            // or empty, the layout's own title text remains.
            if (csp.getFull_name() != null && !csp.getFull_name().isEmpty())
                tvtitle.setText(csp.getFull_name());
            else if (csp.getUser_name() != null && !csp.getUser_name().isEmpty())
                tvtitle.setText(csp.getUser_name());

            setBalRow(llcontent, context.getString(R.string.total_orders), csp.getTotal_order());
            // Amounts are formatted by PrintFormat and prefixed with the app currency symbol,
            // while order counts are shown as received.
            setBalRow(llcontent, context.getString(R.string.total_sales), AppConst.currency + pf.setFormat(csp.getTotal_sales_amount()));
            setBalRow(llcontent, context.getString(R.string.cancel_order), csp.getTotal_cancelled_order());
            if (csp.getPay_mode_sales() != null && !csp.getPay_mode_sales().isEmpty())
                for (int j = 0; j < csp.getPay_mode_sales().size(); j++) {
                    Pay_mode_sale pms = csp.getPay_mode_sales().get(j);
                    setBalRow(llcontent, pms.getType(), AppConst.currency + pf.setFormat(pms.getSales()));
                }

            // toggle the cashier's details on title tap
            tvtitle.setOnClickListener(e -> {
                // Tag "0" marks an expanded card: tapping it hides the content and shows the down
                // arrow, and any other tag expands it again. The row layout has to supply an
                // initial tag, because getTag is dereferenced directly.
                if (e.getTag().equals("0")) {
                    tvtitle.setTag("1");
                    tvtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.ic_spn_down), null);
                    llcontent.setVisibility(View.GONE);
                } else {
                    llcontent.setVisibility(View.VISIBLE);
                    tvtitle.setTag("0");
                    tvtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.ic_spn_up), null);
                }
            });
            lldata.addView(view1);
        }
    }

    private void setBalRow(LinearLayout ll, String label, String pricetext) {
        // The row is inflated without a parent, so the root layout parameters from tax_row are not
        // applied. The view with id ll is what gets added to the card.
        View tax_view = getLayoutInflater().inflate(R.layout.tax_row, null);
        LinearLayout mtax_ll = tax_view.findViewById(R.id.ll);
        // The 5 is in raw pixels, not dp, so the gap above each line changes with screen density.
        mtax_ll.setPadding(0, 5, 0, 0);

        TextView labelnameTextView = tax_view.findViewById(R.id.tvtext);
        TextView pricenameTextview = tax_view.findViewById(R.id.tvvalue);
        labelnameTextView.setText(label);
        pricenameTextview.setText(pricetext);
        ll.addView(mtax_ll);
    }

    private void setBalHeader(LinearLayout ll, String label) {
        // Builds a heading in code instead of inflating a layout, using the regular app font at 16
        // dip in the primary text color.
        TextView textView = new TextView(context);
        textView.setTypeface(AppConst.font_regular(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(context.getResources().getColor(R.color.primary_text));
        textView.setText(label);
        ll.addView(textView);
    }
}
