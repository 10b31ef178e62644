/*
 * Shows a daily summary for a chosen weekday, month and year: order count, sales, cash in and out,
 * sales per payment mode and a top-dish list. setSpinner fills the three spinners, selects today's
 * weekday, month and year, and loads at once; the search buttons and pull-to-refresh reload from
 * the current selections. A selection is turned into request values as a 1-based weekday position
 * (Monday 1 to Sunday 7), the month name from eng_Months at the same index, and the year as text.
 * The values of the last successful load are kept in seld, selm and sely, which the "more" screen
 * and the email request both read.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.TopDishAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.model.ReportPojo;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonthlyDayReportFragment extends Fragment implements View.OnClickListener {

    String TAG = "MonthlyDayReport";

    Context context;

    Spinner spnday, spnmon, spnyear;
    ImageView ivspnday, ivspnmon, ivspnyear;
    TextView tvorder, tvsales, tvmore, tvin, tvout;
    LinearLayout lltopdish, llsales;
    RecyclerView rvdish;
    TextView ivsearch, ivsearch1;
    SwipeRefreshLayout srl;

    /**
     * True in portrait; it decides which of the two search buttons stays visible.
     */
    Boolean ismob;

    ConnectionDetector connectionDetector;
    /**
     * Twelve month names from the txt_* strings, in the same January-to-December order as the
     * month spinner, so a spinner index picks the name the server receives.
     */
    String[] eng_Months;
    String restid, runid;
    PrintFormat pf;

    Menu menu;

    /**
     * Both lists are replaced in setSpinner by Arrays.asList views of the spinner arrays, so
     * indexOf on a selected item returns its position in the spinner.
     */
    List<String> list = new ArrayList<>();
    List<String> mlist = new ArrayList<>();

    DialogReportEmail dialogReportEmail;


    /**
     * Null until a load succeeds. After that they hold the day, month and year of the report on
     * screen, not the current spinner selections.
     */
    String seld = null, selm = null, sely = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_report_by_day, container, false);

        if (AppConst.isPortrait(getActivity())) {
            ismob = true;
        } else {
            ismob = false;
        }


        new MemoryCache();

        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);

        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);
        // Built before setSpinner runs, because setSpinner indexes into this array.
        eng_Months = new String[]{getString(R.string.txt_january), getString(R.string.txt_february),
                getString(R.string.txt_march), getString(R.string.txt_april), getString(R.string.txt_may), getString(R.string.txt_june),
                getString(R.string.txt_july), getString(R.string.txt_august), getString(R.string.txt_september),
                getString(R.string.txt_october), getString(R.string.txt_november), getString(R.string.txt_december)};

        spnday = view.findViewById(R.id.spnday);
        spnmon = view.findViewById(R.id.spnmonth);
        spnyear = view.findViewById(R.id.spnyear);
        tvorder = view.findViewById(R.id.tvorder);
        tvsales = view.findViewById(R.id.tvsales);
        tvmore = view.findViewById(R.id.tvmore);
        tvin = view.findViewById(R.id.tvcashin);
        tvout = view.findViewById(R.id.tvcashout);
        lltopdish = view.findViewById(R.id.lltopdish);
        llsales = view.findViewById(R.id.llsales);

        ivspnday = view.findViewById(R.id.ivspnday);
        ivspnmon = view.findViewById(R.id.ivspnmonth);
        ivspnyear = view.findViewById(R.id.ivspnyear);

        ivsearch = view.findViewById(R.id.ivsearch);
        ivsearch1 = view.findViewById(R.id.ivsearch1);

        if (ismob) {
            ivsearch.setVisibility(View.GONE);
        } else {
            ivsearch1.setVisibility(View.GONE);
        }

        srl = view.findViewById(R.id.srl);
        rvdish = view.findViewById(R.id.rvdish);
        rvdish.setLayoutManager(new LinearLayoutManager(context));
        rvdish.setHasFixedSize(true);
        // Must come after srl is assigned, because setSpinner calls getData, which reads srl.
        setSpinner();

        ivspnday.setOnClickListener(this);
        ivspnmon.setOnClickListener(this);
        ivspnyear.setOnClickListener(this);
        ivsearch.setOnClickListener(this);
        ivsearch1.setOnClickListener(this);
        tvmore.setOnClickListener(this);

        // Uses the same conversion as the search buttons. If Wednesday (index 2) and the first
        // month (index 0) are selected, day is "3" and month is eng_Months[0].
        srl.setOnRefreshListener(() -> {

            int position = list.indexOf(spnday.getSelectedItem());
            int day = position + 1;

            int pos = mlist.indexOf(spnmon.getSelectedItem());
            String month = eng_Months[pos];

            Object year = spnyear.getSelectedItem();

            getData("" + day, "" + month, "" + year);
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


    }


    /**
     * Spinner contents come from today's Calendar. The year list runs from current year minus 5 to
     * plus 5, which is 11 entries.
     */
    private void setSpinner() {

        ArrayList<Integer> yearList = new ArrayList<Integer>();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        for (int i = (year - 5); i <= (year + 5); i++) {
            yearList.add(i);
        }

        ArrayAdapter<Integer> yadp = new ArrayAdapter(context, R.layout.spinner_primary_row, R.id.txt, yearList);
        spnyear.setAdapter(yadp);
        spnyear.setSelection(yearList.indexOf(year));

        String[] monarr = new String[]{getString(R.string.january), getString(R.string.february),
                getString(R.string.march), getString(R.string.april), getString(R.string.may), getString(R.string.june),
                getString(R.string.july), getString(R.string.august), getString(R.string.september),
                getString(R.string.october), getString(R.string.november), getString(R.string.december)};

        ArrayAdapter adp = new ArrayAdapter(context, R.layout.spinner_primary_row, R.id.txt, monarr);

        spnmon.setAdapter(adp);
        // Calendar.MONTH is 0 for January, so it is the spinner index directly.
        spnmon.setSelection(month);

        String[] daysarr = new String[]{getString(R.string.monday), getString(R.string.tuesday),
                getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday),
                getString(R.string.saturday), getString(R.string.sunday)};

        // After these reassignments, list and mlist hold the same arrays that back the day and
        // month adapters, so equals-based indexOf matches the selected items.
        list.clear();
        list = Arrays.asList(daysarr);


        mlist.clear();
        mlist = Arrays.asList(monarr);

        ArrayAdapter dadp = new ArrayAdapter(context, R.layout.spinner_primary_row, R.id.txt, daysarr);
        spnday.setAdapter(dadp);

        // Today's weekday is mapped from Calendar.DAY_OF_WEEK to its position in the day strings,
        // Monday 0 to Sunday 6.
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Monday 2 gives (2+5)%7 = 0, Saturday 7
        // gives 5, and Sunday 1 gives 6.
        spnday.setSelection((dow + 5) % 7);

        int position = list.indexOf(spnday.getSelectedItem());
        // Converts the position to 1..7, where Monday is 1.
        int dday = position + 1;

        int pos = mlist.indexOf(spnmon.getSelectedItem());
        // The server receives the month name from eng_Months, not a month number.
        String mmonth = eng_Months[pos];

        Object yyear = spnyear.getSelectedItem();

        // This first load happens while onCreateView is still running.
        getData("" + dday, "" + mmonth, "" + yyear);
    }


    @Override
    public void onClick(View v) {

        // The arrow images forward taps to their spinners so that the dropdowns open.
        if (v == ivspnday) {

            spnday.performClick();

        } else if (v == ivspnmon) {

            spnmon.performClick();

        } else if (v == ivspnyear) {

            spnyear.performClick();

        } else if (v == ivsearch || v == ivsearch1) {

            int position = list.indexOf(spnday.getSelectedItem());
            int day = position + 1;

            int pos = mlist.indexOf(spnmon.getSelectedItem());
            String month = eng_Months[pos];

            Object year = spnyear.getSelectedItem();

            getData("" + day, "" + month, "" + year);

        } else if (v == tvmore) {

            // Passes the values of the last successful load. They are still null if no report has
            // loaded yet.
            Intent iv = new Intent(context, SortDishActivity.class);
            iv.putExtra("Day", seld);
            iv.putExtra("Month", selm);
            iv.putExtra("Year", sely);

            startActivity(iv);


        }

    }

    /**
     * Like the other loaders, it closes any shown M.pDialog before showing a new one, and hides it
     * in both callbacks.
     */
    private void getData(String day, String mon, String yr) {

        if (connectionDetector.isConnectingToInternet()) {

            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }

            M.showLoadingDialog(context);


            // The arguments go in the order year, month, day.
            Call<ReportPojo> call = APIServiceHeader.createService(context, AdminAPI.class).dailyReport(restid, runid,
                    yr, mon, day);

            call.enqueue(new Callback<ReportPojo>() {
                @Override
                public void onResponse(Call<ReportPojo> call, Response<ReportPojo> response) {
                    if (response.isSuccessful()) {
                        ReportPojo r = response.body();
                        if (r != null) {

                            // Stored only when a body arrives, so later emails and the "more"
                            // screen use the report actually shown.
                            seld = day;
                            selm = mon;
                            sely = yr;

                            tvorder.setText("" + r.getTotal_orders());
                            // Amounts are formatted by pf.setFormat and prefixed with
                            // AppConst.currency.
                            tvsales.setText(AppConst.currency + pf.setFormat("" + r.getTotal_sales_amount()));
                            tvout.setText(AppConst.currency + pf.setFormat("" + r.getCash_out()));
                            tvin.setText(AppConst.currency + pf.setFormat("" + r.getCash_in()));

                            // When the body has no payment-mode list, setSales is skipped and the
                            // previous rows stay.
                            if (r.getPay_mode_sales() != null) {
                                ArrayList<Pay_mode_sale> temp = (ArrayList<Pay_mode_sale>) r.getPay_mode_sales();
                                setSales(temp);
                            }

                            // The top-dish section is hidden when the list is empty, and a new
                            // adapter replaces earlier rows when it is not.
                            if (r.getDish_list().size() > 0) {
                                lltopdish.setVisibility(View.VISIBLE);
                                TopDishAdapter adapter = new TopDishAdapter(r.getDish_list(), context);
                                rvdish.setAdapter(adapter);
                            } else {
                                lltopdish.setVisibility(View.GONE);
                            }

                        }
                    }

                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<ReportPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

        // Runs right after the request is queued, or after the offline toast, so the refresh
        // indicator stops before any response arrives.
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }

    }

    /**
     * Rebuilds the payment-mode rows from scratch: one tax_row per entry, showing its type and
     * formatted sales. Nothing is added while the fragment has no activity.
     */
    void setSales(ArrayList<Pay_mode_sale> temp) {

        llsales.removeAllViews();

        if (temp != null && temp.size() > 0) {
            int j = 0;
            for (Pay_mode_sale tax : temp) {

                j++;

                if (getActivity() != null) {
                    View v = getActivity().getLayoutInflater().inflate(R.layout.tax_row, null);
                    LinearLayout linearLayout = v.findViewById(R.id.ll);
                    // Rows get ids 1 to n in list order.
                    linearLayout.setId(j);
                    TextView tvtitle = v.findViewById(R.id.tvtext);
                    TextView tvtaxval = v.findViewById(R.id.tvvalue);

                    tvtitle.setText(tax.getType());
                    tvtaxval.setText(AppConst.currency + pf.setFormat("" + tax.getSales()));


                    llsales.addView(linearLayout);

                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_email_report, menu);
        super.onCreateOptionsMenu(menu, inflater);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.item_email) {

            // Same flow as the item sales report: addresses from the dialog are joined with
            // commas, and an empty selection only shows a toast.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), v -> {

                if (dialogReportEmail.elist != null && dialogReportEmail.elist.size() > 0) {

                    String selemail = TextUtils.join(",", dialogReportEmail.elist);
                    sendEmail(selemail);

                } else {
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
                }

            });

            dialogReportEmail.show();

        }


        return super.onOptionsItemSelected(item);
    }

    private void sendEmail(String emails) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            // No date range is sent. The request carries the stored selection from the last
            // successful load and the report type "month_day".
            Call<SendEmailPojo> call = APIServiceHeader.createService(context, AdminAPI.class).sendReportEmail(restid, runid,
                    null, null, sely, selm, seld, emails, "month_day", null);

            call.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo s = response.body();
                        if (s != null) {
                            Toast.makeText(context, s.getSend_email(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

        // Turns off the pull-to-refresh indicator here as well, right after the request is queued.
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {

        // Closes the shared loading dialog so it does not outlive the fragment while a call is
        // pending.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }

        super.onDestroy();
    }

}
