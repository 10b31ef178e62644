/*
 * Shows an item-wise sales report for a start-to-end date range in a list, and can email the same
 * report. Each date field shows its date in the long dtfmt form, while its tag holds the
 * defaultfmt string that is compared and sent to the server. onCreateView sets both fields to
 * today, loads once and then attaches a watcher that moves the end date up to the start date
 * whenever it would fall earlier. The search buttons reload the list. The email menu item opens a
 * dialog that collects addresses for sendEmail.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.RItemSaleAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RItemSalePojo;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemSalesReportFragment extends Fragment implements View.OnClickListener {

    String TAG = "ItemSalesReportFragment";
    Context context;
    View view;


    /**
     * The visible text uses dtfmt for display only; every query and comparison reads the tag, so
     * any code that changes a date must update both the text and the tag.
     */
    EditText etstart, etend;

    /**
     * Read from M once in onCreateView and passed as the first two arguments of every AdminAPI
     * call in this class.
     */
    String restid, runid;
    DateTimeFormat dateTimeFormat;
    SimpleDateFormat defaultfmt;
    SimpleDateFormat dtfmt;

    RecyclerView rv;
    ConnectionDetector connectionDetector;
    /**
     * Two search buttons exist, and onCreateView hides one of them by orientation; both lead to
     * getData.
     */
    TextView ivsearch, ivsearch1;
    DialogReportEmail dialogReportEmail;

    /**
     * The formats are set up here so they are ready before onCreateView formats today's date with
     * them.
     */
    public ItemSalesReportFragment() {
        dateTimeFormat = new DateTimeFormat();
        defaultfmt = dateTimeFormat.yyyyMMdd;
        dtfmt = dateTimeFormat.ddMMMMyyyy;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Looked up on the host activity rather than this fragment's view, which is not inflated
        // yet; the null check covers activities whose layout has no such toolbar.
        CollapsingToolbarLayout collapsingToolbarLayout = getActivity().findViewById(R.id.toolbar_layout);
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(getString(R.string.report_item_wise_sales));
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_item_sales_report, container, false);
        context = getActivity();

        connectionDetector = new ConnectionDetector(context);

        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);


        etstart = view.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);

        etend = view.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);

        ivsearch = view.findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);


        ivsearch1 = view.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);

        // In portrait ivsearch is hidden and ivsearch1 stays visible; in landscape it is the
        // reverse.
        if (AppConst.isPortrait(context)) {
            ivsearch.setVisibility(View.GONE);
        } else {
            ivsearch1.setVisibility(View.GONE);
        }

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        // Both fields start on today, so the first request covers a single day.
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(etstart.getText().toString());

        // The query value comes from defaultfmt and is passed through AppConst.arabicToEng before
        // it is stored as the tag.
        etstart.setTag(AppConst.arabicToEng(defaultfmt.format(new Date())));

        etend.setTag(etstart.getTag().toString());

        // Runs before the watcher is attached, so the setText calls above do not trigger it while
        // etend still has no tag; reading a missing tag there would throw on toString().
        getData();

        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // keep the end date from falling before the start date
                Date dtend = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                // Compares the parsed tags, not the display text. For example, if start is moved
                // to a later day than end, end takes start's text and tag, so the range becomes
                // that single day.
                Date dtstart = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                if (dtend.before(dtstart)) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag(etstart.getTag().toString());
                }

            }
        });


        return view;
    }

    @Override
    public void onClick(View v) {

        // Opens the picker on a Calendar set to the field's current tag date, and passes the
        // current time in millis and 0 as the two long arguments.
        if (v == etstart) {
            Calendar minCal = Calendar.getInstance();
            minCal.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, (new Date().getTime()), 0, minCal, false);
        } else if (v == etend) {
            Calendar minCal = Calendar.getInstance();
            minCal.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // For the end field the long arguments are mirrored: 0, then the start date's tag in
            // millis, so the start date is handed to the end picker.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), minCal, false);
        } else if (v == ivsearch || v == ivsearch1) {

            getData();

        }

    }

    /**
     * Needs a connection. Otherwise it shows a toast and hides the list without making a request.
     * The loading dialog is hidden in every callback path.
     */
    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {

            // M.pDialog is a single shared dialog, so an open one is closed before a new one is
            // shown, and repeated searches do not stack dialogs.
            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }

            M.showLoadingDialog(context);


            // Sends the tag values, so the server receives the defaultfmt strings and not the
            // display text.
            Call<List<RItemSalePojo>> call = APIServiceHeader.createService(context, AdminAPI.class).itemSalesReport(restid, runid, etstart.getTag().toString(), etend.getTag().toString());

            call.enqueue(new Callback<List<RItemSalePojo>>() {
                @Override
                public void onResponse(Call<List<RItemSalePojo>> call, Response<List<RItemSalePojo>> response) {
                    if (response.isSuccessful()) {
                        List<RItemSalePojo> list = response.body();
                        if (list != null) {


                            RItemSaleAdapter adapter = new RItemSaleAdapter(list, context);
                            // A new adapter replaces any rows from the previous search.
                            rv.setAdapter(adapter);
                            rv.setVisibility(View.VISIBLE);

                        } else {
                            // An empty body or an HTTP error response hides the list, so no rows
                            // from an earlier range stay visible.
                            rv.setVisibility(View.GONE);
                        }

                    } else {
                        rv.setVisibility(View.GONE);
                    }

                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<RItemSalePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    rv.setVisibility(View.GONE);
                }
            });


        } else {
            M.showToast(context, getString(R.string.no_internet_error));
            rv.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {

        // Closes the shared loading dialog in case a request is still in flight when the fragment
        // is destroyed.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }

        super.onDestroy();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_email_report, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.item_email) {

            // The callback reads elist when the user confirms, not when the dialog is built. With
            // addresses a and b the request gets "a,b"; with none, only a toast appears.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), v -> {

                if (dialogReportEmail.elist != null && dialogReportEmail.elist.size() > 0) {

                    String selemail = TextUtils.join(",", dialogReportEmail.elist);
                    // This report is range based, so the day, month and year slots are null, and
                    // "item_wise_sales_report" names the report to email.
                    sendEmail(etstart.getTag().toString(), etend.getTag().toString(), null, null, null, selemail);

                } else {
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
                }

            });

            dialogReportEmail.show();

        }


        // Returns the superclass result even when the email item was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail(String startDate, String endDate,
                           String day, String month, String year,
                           String semail) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            Call<SendEmailPojo> call = APIServiceHeader.createService(context, AdminAPI.class).sendReportEmail(
                    restid, runid,
                    startDate, endDate,
                    day, month, year, semail, "item_wise_sales_report", null);

            call.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo r = response.body();
                        if (r != null) {
                            // Shows the server's send_email text. An error response only closes
                            // the dialog.
                            Toast.makeText(context, r.getSend_email(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    // Any failure of the call, whatever the cause, is reported with the
                    // no-internet message.
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

}
