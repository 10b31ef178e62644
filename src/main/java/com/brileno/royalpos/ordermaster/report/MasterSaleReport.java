/*
 * Shows a sales summary for a chosen date range and lets it be printed or emailed. Each load
 * resets `pojo` and calls `masterReport` with the yyyyMMdd strings held in the two date fields'
 * tags. A successful reply fills the totals, builds one row per payment mode, offer or
 * partial-payment due, and records the range in `stDt`/`endDt`. The print menu works only after
 * such a load, because both receipt builders read `pojo`, `stDt` and `endDt`. Email instead sends
 * the current tag range to the server with the "sales" report type.
 */
package com.brileno.royalpos.ordermaster.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MasterReportPojo;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Created with action "endday", the range inputs are hidden and a report timestamp is shown
 * instead.
 */
public class MasterSaleReport extends Fragment implements View.OnClickListener {
    Activity activity;
    Context context;
    DateTimeFormat dateTimeFormat;
    /**
     * The assignment inside this initializer sets `dateTimeFormat` before the next field reads it,
     * so these two initializers must stay in this order. This pattern is the machine format kept
     * in the date fields' tags.
     */
    SimpleDateFormat defaultfmt = (dateTimeFormat = new DateTimeFormat()).yyyyMMdd;
    /**
     * Display pattern for the date fields' visible text, while the tags keep the `defaultfmt`
     * form.
     */
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;
    EditText etstart, etend;
    ConnectionDetector connectionDetector;
    TextView tvsales, tvtax, tvcashout, tvcashin, tvitem, tvrecipe, tvgross, tvorder, tvreportTm;

    LinearLayout llsearch, lloffer, llsale, llpartial;
    /**
     * Last loaded report, or null while a load is pending or after one failed; print does nothing
     * while it is null.
     */
    MasterReportPojo pojo;
    SwipeRefreshLayout srl;
    /**
     * True when `AppConst.isPortrait` reports portrait; it picks which of the two search buttons
     * stays visible.
     */
    Boolean ismob;
    TextView ivsearch, ivsearch1;
    String TAG = "MasterSaleReport";
    /**
     * Only the value "endday" changes behaviour, in `onCreateView`.
     */
    String action;
    String restid, runid, restname, cashprintermodel, cashprintertarget;
    PrintFormat pf;
    View view;
    DialogReportEmail dialogReportEmail;
    /**
     * Range of the last successful load, copied from the tags when the reply arrives; both print
     * paths put these on the receipt.
     */
    String stDt, endDt;

    public MasterSaleReport() {
    }


    /**
     * Lets the caller pass "endday" to get the fixed end-of-day view.
     */
    public MasterSaleReport(String action) {
        this.action = action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        // The title is set only when the host activity has a collapsing toolbar; otherwise it is
        // skipped without error.
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout);
        if (appBarLayout != null) {
            appBarLayout.setTitle(getString(R.string.report_sale_summary));
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_master_sale_report, container, false);
        context = getActivity();
        ismob = AppConst.isPortrait(context);
        connectionDetector = new ConnectionDetector(context);
        restname = M.getRestName(context);
        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);
        pf = new PrintFormat(context);
        // Default preferences are loaded into `Globals` here, because the print paths later branch
        // on `Globals.deviceType`.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Globals.loadPreferences(prefs);
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

        llsearch = (LinearLayout) view.findViewById(R.id.llsearch);
        srl = (view.findViewById(R.id.srl));
        etstart = (EditText) view.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend = (EditText) view.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);
        ivsearch = (TextView) view.findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1 = (TextView) view.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);
        // Exactly one of the two search buttons is shown: `ivsearch1` in portrait, `ivsearch`
        // otherwise. Both trigger the same reload in `onClick`.
        if (ismob) {
            ivsearch.setVisibility(View.GONE);
        } else {
            ivsearch1.setVisibility(View.GONE);
        }
        tvsales = (TextView) view.findViewById(R.id.tvsales);
        tvtax = (TextView) view.findViewById(R.id.tvtax);
        tvgross = (TextView) view.findViewById(R.id.tvgorss);
        tvorder = (TextView) view.findViewById(R.id.tvorder);
        tvcashin = (TextView) view.findViewById(R.id.tvcashin);
        tvcashout = (TextView) view.findViewById(R.id.tvcashout);
        tvitem = (TextView) view.findViewById(R.id.tvitem);
        tvrecipe = (TextView) view.findViewById(R.id.tvreceipe);
        tvreportTm = view.findViewById(R.id.tvreporttm);

        llsale = view.findViewById(R.id.llsales);
        lloffer = view.findViewById(R.id.lloffer);
        llpartial = view.findViewById(R.id.llpartial);
        // Both fields start on today: display text in `dtfmt`, tag in `defaultfmt`, so the first
        // load covers a single day.
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(etstart.getText().toString());

        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));
        // The first load starts before the refresh listener is attached; a swipe later calls the
        // same `getData`.
        getData();
        srl.setOnRefreshListener(this::getData);
        // In the "endday" mode the range stays fixed at today, because the search row that would
        // change it is hidden.
        if (action != null && action.equals("endday")) {
            llsearch.setVisibility(View.GONE);
            tvreportTm.setVisibility(View.VISIBLE);
        } else {
            tvreportTm.setVisibility(View.GONE);
        }

        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Dates are compared by their yyyyMMdd tags, not the display text. If the start
                // moves past the end, the end's text and tag are both overwritten with the
                // start's, so the range never goes backwards and the pair stays in step.
                Date d1 = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                Date d2 = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                if (d2.before(d1)) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag(etstart.getTag().toString());
                }
            }
        });
        return view;
    }


    @Override
    public void onClick(View view) {
        // The picker is seeded with the date currently in the field's tag, so it opens on the
        // selected day rather than today.
        if (view == etstart) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            // For the start field the current time goes in the first bound argument and 0L in the
            // second.
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0L, c, false);
        } else if (view == etend) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // For the end field the slots are swapped: 0L first and the start date's millis
            // second, so the end picker is bounded by the chosen start.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0L, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), c, false);
        } else if (view == ivsearch || view == ivsearch1) {
            getData();
        }
    }

    /**
     * Requests the report for the range in the tags and fills the screen asynchronously. Without a
     * connection it only shows a toast, and the previous figures stay on screen.
     */
    private void getData() {

        // Cleared first so the print menu ignores stale data until this load succeeds.
        pojo = null;

        if (connectionDetector.isConnectingToInternet()) {

            // Any loading dialog still open is closed first, so a repeated search or swipe does
            // not stack dialogs.
            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }
            M.showLoadingDialog(context);

            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            // The tags, not the display text, are sent, so the server always gets yyyyMMdd dates.
            Call<MasterReportPojo> result = adminAPI.masterReport(restid, runid, etstart.getTag().toString(), etend.getTag().toString());

            result.enqueue(new Callback<MasterReportPojo>() {
                @Override
                public void onResponse(Call<MasterReportPojo> call, Response<MasterReportPojo> response) {

                    if (response.isSuccessful()) {
                        pojo = response.body();
                        // The printed range is captured when the reply arrives, from whatever the
                        // tags hold at that moment.
                        stDt = etstart.getTag().toString();
                        endDt = etend.getTag().toString();
                        // The current time is stamped as the report time; the label is visible
                        // only in "endday" mode.
                        tvreportTm.setText("Sales Summary Date:" + dateTimeFormat.dmyhm.format(new Date()));
                        if (pojo != null) {
                            tvorder.setText(String.format("%s", pojo.getTotal_order()));
                            // Each total falls back to a formatted "0" when it is null or blank,
                            // so no label is left empty. Gross sales and sales both show the same
                            // total sales amount.
                            if (pojo.getTotal_sales_amount() != null && pojo.getTotal_sales_amount().trim().length() > 0) {
                                tvsales.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_sales_amount())));
                                tvgross.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_sales_amount())));
                            } else {
                                tvsales.setText(String.format("%s%s", AppConst.currency, pf.setFormat("0")));
                                tvgross.setText(String.format("%s%s", AppConst.currency, pf.setFormat("0")));
                            }
                            if (pojo.getTotal_tax() != null && pojo.getTotal_tax().trim().length() > 0) {
                                tvtax.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_tax())));
                            } else {
                                tvtax.setText(String.format("%s%s", AppConst.currency, pf.setFormat("0")));
                            }

                            if (pojo.getTotal_cash_in_amt() != null && pojo.getTotal_cash_in_amt().trim().length() > 0) {
                                tvcashin.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_cash_in_amt())));
                            } else {
                                tvcashin.setText(String.format("%s%s", AppConst.currency, pf.setFormat("0")));
                            }
                            if (pojo.getTotal_cash_out_amt() != null && pojo.getTotal_cash_out_amt().trim().length() > 0) {
                                tvcashout.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_cash_out_amt())));
                            } else {
                                tvcashout.setText(String.format("%s%s", AppConst.currency, pf.setFormat("0")));
                            }
                            if (pojo.getTotal_purchase_item_stock_price() != null && pojo.getTotal_purchase_item_stock_price().trim().length() > 0) {
                                tvitem.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_purchase_item_stock_price())));
                            } else {
                                tvitem.setText(String.format("%s%s", AppConst.currency, pf.setFormat("0")));
                            }
                            if (pojo.getTotal_purchase_stock_price() != null && pojo.getTotal_purchase_stock_price().trim().length() > 0) {
                                tvrecipe.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_purchase_stock_price())));
                            } else {
                                tvrecipe.setText(String.format("%s%s", AppConst.currency, pf.setFormat("0")));
                            }

                            // Each list section is shown only when its list is non-empty and
                            // hidden otherwise. This keeps a refresh that returns no rows from
                            // leaving old rows visible.
                            if (pojo.getPay_mode_sales() != null && pojo.getPay_mode_sales().size() > 0) {
                                llsale.setVisibility(View.VISIBLE);
                                // The cast requires the getter to return an `ArrayList`; any other
                                // `List` type would throw `ClassCastException` here.
                                setSales((ArrayList<Pay_mode_sale>) pojo.getPay_mode_sales());
                            } else {
                                llsale.setVisibility(View.GONE);
                            }

                            if (pojo.getOffer_data() != null && pojo.getOffer_data().size() > 0) {
                                lloffer.setVisibility(View.VISIBLE);
                                setOffer((ArrayList<MasterReportPojo.Offer_data>) pojo.getOffer_data());
                            } else {
                                lloffer.setVisibility(View.GONE);
                            }

                            if (pojo.getPartial_pay_due() != null && pojo.getPartial_pay_due().size() > 0) {
                                llpartial.setVisibility(View.VISIBLE);
                                setPartial((ArrayList<MasterReportPojo.Partial_pay_due>) pojo.getPartial_pay_due());
                            } else {
                                llpartial.setVisibility(View.GONE);
                            }

                        }


                    } else {
                        // A non-2xx reply keeps `pojo` null and leaves the previous figures
                        // displayed.
                        showLoadError(R.string.api_error_msg);
                    }
                    // The dialog is closed after both the success and the error branch.
                    M.hideLoadingDialog();
                }


                @Override
                public void onFailure(Call<MasterReportPojo> call, Throwable t) {
                    // Transport failures are all reported with the no-internet message, whatever
                    // the throwable was.
                    M.hideLoadingDialog();
                    showLoadError(R.string.no_internet_error);
                }
            });


        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        // This runs right after the request is queued, not when it completes, so the swipe spinner
        // stops at once and the loading dialog shows progress instead.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    /**
     * Guarded on `context` because callbacks may call it when `context` is null, for example
     * before `onCreateView` has set it.
     */
    private void showLoadError(int message) {
        if (context != null)
            M.showToast(context, context.getString(message));
    }

    /**
     * Rebuilds the payment-mode rows from scratch, each showing a mode and its formatted sales
     * with the currency prefix.
     */
    void setSales(ArrayList<Pay_mode_sale> rsPayload) {
        // Old rows are removed first so that repeated loads do not append duplicates.
        llsale.removeAllViews();
        if (rsPayload != null && rsPayload.size() > 0) {
            int ctr = 0;
            for (Pay_mode_sale tmpval :
                    rsPayload) {
                // Rows are skipped while the fragment has no activity, since inflation needs the
                // activity's inflater.
                if (getActivity() == null)
                    continue;
                ctr++;
                View charView = getActivity().getLayoutInflater().inflate(R.layout.tax_row, null);
                LinearLayout ll = (LinearLayout) charView.findViewById(R.id.ll);
                // `ctr` counts only rows actually built, so ids run 1, 2, 3… even when some
                // entries were skipped.
                ll.setId(ctr);
                TextView tvtext = (TextView) charView.findViewById(R.id.tvtext);
                TextView tvval = (TextView) charView.findViewById(R.id.tvvalue);
                tvtext.setText(tmpval.getType());
                tvval.setText(String.format("%s%s", AppConst.currency, pf.setFormat(tmpval.getSales())));
                llsale.addView(ll);
            }
        }
    }


    /**
     * Same row-building pattern as `setSales`, showing each offer name with its discount amount.
     */
    void setOffer(ArrayList<MasterReportPojo.Offer_data> rsPayload) {
        lloffer.removeAllViews();
        if (rsPayload != null && !rsPayload.isEmpty()) {
            int ctr = 0;
            for (MasterReportPojo.Offer_data tmpval : rsPayload) {
                if (getActivity() == null)
                    continue;
                ctr++;
                View charView = getActivity().getLayoutInflater().inflate(R.layout.tax_row, null);
                LinearLayout ll = (LinearLayout) charView.findViewById(R.id.ll);
                ll.setId(ctr);
                TextView tvtext = (TextView) charView.findViewById(R.id.tvtext);
                TextView tvval = (TextView) charView.findViewById(R.id.tvvalue);
                tvtext.setText(tmpval.getOffer_name());
                tvval.setTypeface(AppConst.font_regular(context));
                // The discount goes through `String.format("%s")` first, so whatever type the
                // getter returns becomes text before formatting.
                tvval.setText(AppConst.currency + pf.setFormat(String.format("%s", tmpval.getDiscount_amt())));
                lloffer.addView(ll);
            }
        }
    }

    /**
     * Same row-building pattern, showing each customer name with the amount still due. These rows
     * appear on screen only; neither print path includes them.
     */
    void setPartial(ArrayList<MasterReportPojo.Partial_pay_due> rsPayload) {
        llpartial.removeAllViews();
        if (rsPayload != null && rsPayload.size() > 0) {
            int ctr = 0;
            for (MasterReportPojo.Partial_pay_due tmpval :
                    rsPayload) {
                if (getActivity() == null)
                    continue;
                ctr++;
                View charView = getActivity().getLayoutInflater().inflate(R.layout.tax_row, null);
                LinearLayout ll = (LinearLayout) charView.findViewById(R.id.ll);
                ll.setId(ctr);
                TextView tvtext = (TextView) charView.findViewById(R.id.tvtext);
                TextView tvval = (TextView) charView.findViewById(R.id.tvvalue);
                tvval.setTypeface(AppConst.font_regular(context));
                tvtext.setText(tmpval.getCust_name());
                tvval.setText(String.format("%s%s", AppConst.currency, pf.setFormat(tmpval.getDue_amt())));
                llpartial.addView(ll);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The loading dialog lives on `M`, so it is closed here to stop it outliving this fragment
        // if a request is still pending.
        if (M.pDialog != null) {
            if (M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the print and email items handled in `onOptionsItemSelected`.
        inflater.inflate(R.menu.menu_stock_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_print) {
            // Print is ignored until a load has succeeded, because both builders dereference
            // `pojo` fields.
            if (pojo != null) {
                // The JSON receipt is used only when advanced bill printing is on and the device
                // type is below 5; every other case gets the markup-text receipt.
                if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType < 5) {
                    createOtherReceiptDataAdv();
                } else {
                    createOtherReceiptData();
                }
            }
        } else if (item.getItemId() == R.id.item_email) {
            // The callback runs when the dialog confirms. It sends only if at least one address
            // was collected; otherwise it toasts and leaves the dialog open.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), view -> {
                if (dialogReportEmail.elist != null && !dialogReportEmail.elist.isEmpty()) {
                    // Addresses are joined with commas, e.g. two entries become "a,b". The current
                    // tag range is sent, which may differ from the last loaded `stDt`/`endDt`.
                    String emails = TextUtils.join(",", dialogReportEmail.elist);
                    sendEmail(etstart.getTag().toString(), etend.getTag().toString(), null, null, null, emails);
                } else {
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
                }
            });
            dialogReportEmail.show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to email the report for the given range. The only caller passes null for
     * `dayendrpt`, `cashintrp` and `cashout`.
     */
    private void sendEmail(String start, String end, String dayendrpt, String cashintrp, String cashout, String email) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            // The fixed "sales" argument selects this report type on the server.
            Call<SendEmailPojo> result = adminAPI.sendReportEmail(restid, runid, start, end, dayendrpt, cashintrp, cashout, email, "sales", null);
            result.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {

                    if (response.isSuccessful()) {
                        SendEmailPojo rsp = response.body();
                        if (rsp != null) {
                            // On success the server's message is shown as-is and the email dialog
                            // is closed. A null body leaves the dialog open.
                            Toast.makeText(context, rsp.getSend_email() + "", Toast.LENGTH_SHORT).show();
                            if (dialogReportEmail != null && dialogReportEmail.isShowing())
                                dialogReportEmail.dismiss();

                        }
                    }
                    // A non-2xx reply only closes the loading dialog, with no message to the user.
                    M.hideLoadingDialog();
                }


                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    showLoadError(R.string.no_internet_error);
                }
            });


        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        // Stops any swipe spinner right after queuing, the same way `getData` does.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }


    /**
     * Builds the receipt as JSON for the advanced print screen. It always returns true, even when
     * building fails.
     */
    public boolean createOtherReceiptDataAdv() {

        try {
            JSONObject obj = new JSONObject();

            obj.put("start_date", stDt);
            obj.put("end_date", endDt);

            // Top-level totals are formatted with `pf.setFormat`, but the nested pay-mode and
            // offer values below are put in raw.
            obj.put("total_order", pojo.getTotal_order());
            obj.put("gross_sales", pf.setFormat(pojo.getTotal_sales_amount()));
            obj.put("total_tax", pf.setFormat(pojo.getTotal_tax()));
            obj.put("cashin", pf.setFormat(pojo.getTotal_cash_in_amt()));
            obj.put("cashout", pf.setFormat(pojo.getTotal_cash_out_amt()));
            obj.put("purchase_item_stock_amount", pf.setFormat(pojo.getTotal_purchase_item_stock_price()));
            obj.put("purchase_recipe_stock_amount", pf.setFormat(pojo.getTotal_purchase_stock_price()));

            // The "paymode" and "offers" keys are added only when their lists are non-empty, so
            // the print side must handle them being absent.
            if (pojo.getPay_mode_sales() != null && !pojo.getPay_mode_sales().isEmpty()) {
                JSONArray arr = new JSONArray();
                for (Pay_mode_sale item : pojo.getPay_mode_sales()) {
                    JSONObject obj2 = new JSONObject();
                    obj2.put("type", item.getType());
                    // Both arrays use the keys "type" and "sales"; for offers these carry the
                    // offer name and discount amount.
                    obj2.put("sales", item.getSales());
                    arr.put(obj2);
                }
                obj.put("paymode", arr);
            }

            if (pojo.getOffer_data() != null && !pojo.getOffer_data().isEmpty()) {
                JSONArray arr = new JSONArray();
                for (MasterReportPojo.Offer_data item : pojo.getOffer_data()) {
                    JSONObject obj2 = new JSONObject();
                    obj2.put("type", item.getOffer_name());
                    obj2.put("sales", item.getDiscount_amt());
                    arr.put(obj2);
                }
                obj.put("offers", arr);
            }

            // Receipt type "10" and the object are stored in shared `GlobalsNew` state before the
            // activity starts, so the print screen can read them as well as the intent text.
            GlobalsNew.setReceipttype("10");
            GlobalsNew.setJsonObject(obj);

            Intent intent = new Intent(context, PrintActivityNew.class);
            intent.setAction(Intent.ACTION_SEND);
            // The same JSON is also passed as text, with "internal" set to "1".
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(obj));
            intent.putExtra("internal", "1");
            intent.setType("text/plain");
            context.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Builds a text receipt and sends it to a printer according to `Globals.deviceType`. Only
     * types below 5 (through `PrintActivity`) and exactly 5 (through `AidlUtil`) are dispatched.
     */
    public boolean createOtherReceiptData() {
        String dtmm = dateTimeFormat.ymdhms.format(new Date());

        StringBuilder order = new StringBuilder();
        try {
            // The paper width is applied before any `padLine2` call, because every padded line
            // below depends on it.
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            // For device types below 5 the text carries `$...$` markup tokens such as code page,
            // alignment and size; other types get plain padded lines.
            if (Globals.deviceType < 5) {
                order.append("$codepage3$");
                order.append("$al_center$$al_center$");
                // On non-small paper the brand is printed big and wide. Small paper uses bold with
                // big height and turns bold off after the name.
                if (M.getPapersize(context) != PrintFormat.smallsize) {
                    order.append("$bighw$ $al_center$");
                    order.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                } else {
                    order.append("$bold$$bigh$ $al_center$");
                    order.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
                }
            } else {
                order.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
            }

            if (M.getCustomPrint(M.key_location, context))
                order.append(pf.padLine2(M.getRestName(context), "") + "\n");
            // Wide paper fits the waiter name and timestamp on one line; small paper puts each on
            // its own line.
            if (PrintFormat.setSize != PrintFormat.smallsize) {
                order.append(pf.padLine2(M.getWaitername(context), dtmm) + "\n");
            } else {
                order.append(pf.padLine2(M.getWaitername(context), "") + "\n");
                order.append(pf.padLine2(dtmm, "") + "\n");

            }
            order.append(pf.divider() + "\n");
            order.append(pf.padLine2(context.getString(R.string.txt_start_date), stDt) + "\n");
            order.append(pf.padLine2(context.getString(R.string.txt_end_date), endDt) + "\n");

            // The order count goes in unformatted, while the money totals below pass through
            // `pf.setFormat`.
            order.append(pf.padLine2(context.getString(R.string.txt_orders), pojo.getTotal_order()) + "\n");
            order.append(pf.padLine2(context.getString(R.string.txt_gross_sales), pf.setFormat(pojo.getTotal_sales_amount())) + "\n");
            order.append(pf.padLine2(context.getString(R.string.total_tax), pf.setFormat(pojo.getTotal_tax())) + "\n");

            order.append(pf.padLine2(context.getString(R.string.txt_cash_in), pf.setFormat(pojo.getTotal_cash_in_amt())) + "\n");
            order.append(pf.padLine2(context.getString(R.string.txt_cash_out), pf.setFormat(pojo.getTotal_cash_out_amt())) + "\n");
            order.append(pf.padLine2(context.getString(R.string.purchase_item_stock_amount), pf.setFormat(pojo.getTotal_purchase_item_stock_price())) + "\n");
            order.append(pf.padLine2(context.getString(R.string.purchase_recipe_stock_amount), pf.setFormat(pojo.getTotal_purchase_stock_price())) + "\n");

            if (pojo.getPay_mode_sales() != null && !pojo.getPay_mode_sales().isEmpty()) {
                order.append(pf.divider() + "\n");
                order.append(pf.padLine2(context.getString(R.string.payment_type), "") + "\n");

                for (Pay_mode_sale item : pojo.getPay_mode_sales()) {
                    order.append(pf.padLine2(item.getType(), pf.setFormat(item.getSales())) + "\n");
                }
            }

            if (pojo.getOffer_data() != null && !pojo.getOffer_data().isEmpty()) {
                order.append(pf.divider() + "\n");
                order.append(pf.padLine2(context.getString(R.string.txt_offer), "") + "\n");

                for (MasterReportPojo.Offer_data item : pojo.getOffer_data()) {
                    order.append(pf.padLine2(item.getOffer_name(), pf.setFormat(item.getDiscount_amt())) + "\n");
                }
            }

            order.append(pf.divider() + "\n");
            // The standard footer closes the receipt before the device-specific trailer is
            // appended.
            order.append(pf.defFooterTxt());
            // The log shows the receipt before the feed and cut tokens are added.
            Log.d(TAG, "other data");
            Log.d(TAG, String.valueOf(order));


            // Four line feeds, a cut and one more feed are appended, then the markup text goes to
            // `PrintActivity` as plain text with "internal" set to "1".
            if (Globals.deviceType < 5) {
                order.append("\n\n");
                order.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
                Intent intent = new Intent(context, PrintActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, order.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            } else if (Globals.deviceType == 5) {
                order.append("\n\n\n");
                AidlUtil.getInstance().printText(order.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
