/*
 * Loads a balance report for a chosen date range from the server and lists it. It also lets the
 * user email that report and set the receipt paper size and country code from the options menu.
 * onCreateView sets both date fields to today and calls getData at once; the search buttons call
 * getData again. Each date field shows a display string as its text and keeps the yyyyMMdd-style
 * value sent to the server in its tag, and both getData and the email action read those tags. A
 * watcher on the start field pulls the end date forward whenever it would fall before the start.
 * Every request shows the shared loading dialog held by M and hides it in both callbacks.
 */
package com.brileno.royalpos.ordermaster.report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.BalanceAdapter;
import com.brileno.royalpos.dialog.CountryDialog;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.BalReportPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceReportFragment extends Fragment implements View.OnClickListener {
    View view;
    Context context;
    RecyclerView rv;
    ConnectionDetector connectionDetector;
    Menu menu;
    PrintFormat pf;
    DialogReportEmail dialogReportEmail;
    SwipeRefreshLayout srl;
    /**
     * Only one of these two buttons is visible at a time, depending on orientation. Both lead to
     * getData.
     */
    TextView ivsearch,ivsearch1;
    String restname, restid, runid;
   EditText etstart, etend;
    DateTimeFormat dateTimeFormat=new DateTimeFormat();
    /**
     * defaultfmt produces the tag values passed to the API and to the pickers; dtfmt produces the
     * visible field text.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;
    String TAG = BalanceReportFragment.class.getSimpleName();
    /**
     * Builds a separate fragment rather than returning this one. getData hands such a fresh
     * instance to each BalanceAdapter it creates.
     */
    public BalanceReportFragment newInstance() {
        BalanceReportFragment fragment = new BalanceReportFragment();
        return fragment;
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment reaches the
     * started state. The callback is empty, so coming back from the print settings screen does not
     * reload the report.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_balance_report, container, false);
        new MemoryCache();
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        restname = M.getRestName(context);
        restid = M.getRestID(context);
        // restid and runid identify the restaurant in every report and email request below.
        runid = M.getRestUniqueID(context);
        pf = new PrintFormat(context);
        srl=view.findViewById(R.id.srl);
        ivsearch=view.findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1=view.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);
        // Portrait hides ivsearch and landscape hides ivsearch1. This leaves one search button on
        // screen.
        if(AppConst.isPortrait(context)){
            ivsearch.setVisibility(View.GONE);
        }else{
            ivsearch1.setVisibility(View.GONE);
        }
        rv =view.findViewById(R.id.rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(mLayoutManager);
        rv.setNestedScrollingEnabled(false);
        // Fixed size lets the RecyclerView skip relayout of its own bounds when a new adapter is
        // set.
        rv.setHasFixedSize(true);
        etstart = view.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend = view.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);
        // The tags must be set before getData at the end of this setup, because getData builds its
        // request from them. The end-date watcher also reads them.
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(dtfmt.format(new Date()));
        getData();
        // Added after the initial setText calls so that those calls do not trigger the date check.
        // It only reacts to later edits, such as the start picker writing a new date.
        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the stored tag values, not the display text. Example: the end tag holds
                // day 10 and the start moves to day 12, so the end takes the start's text and tag.
                // Equal dates are left alone because before() is strict.
                if (dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt).before((dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt)))) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag((etstart.getTag()).toString());
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
     // Views are matched by identity against the fields assigned in onCreateView.
     if (v == etstart) {
            Calendar calendar = Calendar.getInstance();
            // The calendar is seeded from the field's own tag before it is handed to the picker.
            calendar.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            // The start picker gets the current time in the slot where the end picker gets the
            // start date's time. It gets 0 in the slot where the end picker gets 0.
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0, calendar, false);
        } else if (v == etend) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0, (dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime()), calendar, false);
        }else if(v==ivsearch || (v==ivsearch1)){
            getData();
        }
    }
    /**
     * Requests the balance rows for the range held in the two date tags and shows them in rv. It
     * shows a no-internet toast instead when there is no connection.
     */
    private void getData(){
        if (connectionDetector.isConnectingToInternet()) {
            // A dialog left showing from an earlier request is hidden first, so repeated searches
            // do not stack dialogs.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);
            Call<List<BalReportPojo>> getBalanceResposne = APIServiceHeader.createService(context, AdminAPI.class).
                    balanceReport(restid, runid, etstart.getTag().toString(), etend.getTag().toString());

            getBalanceResposne.enqueue(new Callback<List<BalReportPojo>>() {
                @Override
                public void onResponse(Call<List<BalReportPojo>> call, Response<List<BalReportPojo>> response) {
                    // An unsuccessful HTTP response leaves the list as it was but still hides the
                    // loading dialog below.
                    if (response.isSuccessful()) {
                        List<BalReportPojo> list = response.body();
                        // A null or empty body hides the list rather than showing an empty
                        // adapter.
                        if (list != null && list.size() > 0) {
                            rv.setVisibility(View.VISIBLE);
                            BalanceAdapter balanceAdapter = new BalanceAdapter(list, context, newInstance());
                            rv.setAdapter(balanceAdapter);
                        } else {
                            rv.setVisibility(View.INVISIBLE);
                        }
                    }
                    M.hideLoadingDialog();
                }
                @Override
                public void onFailure(Call<List<BalReportPojo>> call, Throwable t) {
                    // Any failure, whatever its cause, hides the list and reports it as a missing
                    // internet connection.
                    rv.setVisibility(View.INVISIBLE);
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else
            M.showToast(context, getString(R.string.no_internet_error));

        // Runs right after the call is queued, not when the response arrives.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_email_report, menu);
        menu.findItem(R.id.item).setVisible(true);
        // pf.setPaperSize loads the stored bill width into the static PrintFormat.setSize that the
        // checks below compare against. Any value other than the three listed shows the 78 mm
        // title.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        if (PrintFormat.setSize == PrintFormat.smallsize) {
            menu.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_58));
        } else if (PrintFormat.setSize == PrintFormat.size79) {
            menu.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_79));
        } else if (PrintFormat.setSize == PrintFormat.size80) {
            menu.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_80));
        } else {
            menu.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_78));
        }
        String getCountryCode = M.getcountrycode(context);
        // The country title is only changed when a non-empty code is stored; otherwise the menu
        // keeps its default title.
        if (getCountryCode != null && !getCountryCode.isEmpty()) {
            menu.findItem(R.id.item_country).setTitle(getString(R.string.country_code) + ":" + getCountryCode);
        }

        // Kept so CountryDialog can update the country item later.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_email) {
            dialogReportEmail = new DialogReportEmail(context, getActivity(), view -> {
                // Runs when the dialog's action is tapped. Each entry in elist becomes one
                // address, joined with commas, so two entries are sent as "first,second".
                if ((dialogReportEmail.elist != null) && (dialogReportEmail.elist.size() > 0)) {
                    String emails = TextUtils.join(",", dialogReportEmail.elist);
                    String startdt = etstart.getTag().toString();
                    String enddt = etend.getTag().toString();
                    // Only the start and end tags are used; the other range and id arguments go
                    // out as null.
                    sendEmail(startdt, enddt, null, null, null, emails);
                } else
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
            });
            dialogReportEmail.show();
        } else if (item.getItemId() == R.id.item_settings) {
            Intent i = new Intent(context, PrintMainActivity.class);
            activityResultLauncher.launch(i);
        } else if (item.getItemId() == R.id.item_paper_size) {
            // Offers four widths. The chosen label updates the item title right away and is saved
            // through M.setPrinterpapersize.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
            builder.setTitle(getString(R.string.select_one_name));
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
            arrayAdapter.add("58 mm");
            arrayAdapter.add("78 mm");
            arrayAdapter.add("79 mm");
            arrayAdapter.add("80 mm");

            builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

            builder.setAdapter(arrayAdapter, (dialog, which) -> {
                String strName = arrayAdapter.getItem(which);
                item.setTitle(getString(R.string.paper_width) + strName);
                if (strName.equals("58 mm")) {
                    M.setPrinterpapersize(PrintFormat.smallsize, context);
                } else if (strName.equals("79 mm")) {
                    M.setPrinterpapersize(PrintFormat.size79, context);
                } else if (strName.equals("80 mm")) {
                    M.setPrinterpapersize(PrintFormat.size80, context);
                } else {
                    // "78 mm" reaches this branch and maps to normalsize, matching the fallback
                    // title in onCreateOptionsMenu.
                    M.setPrinterpapersize(PrintFormat.normalsize, context);
                }
            });

            builder.show();
        } else if (item.getItemId() == R.id.item_country) {
            CountryDialog countryDialog = new CountryDialog(context);
            // Receives the stored menu so it can change the country item.
            countryDialog.showcountrydialog(menu);
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to email the report of type "balance" for the given range to the
     * comma-separated addresses.
     */
    private void sendEmail(String sdt, String edt, String sd, String ed, String id, String email) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SendEmailPojo> sendEmailPOJOCall = APIServiceHeader.createService(context, AdminAPI.class).sendReportEmail(restid, runid, sdt, edt, sd, ed, id, email, "balance", null);
            sendEmailPOJOCall.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(@NonNull Call<SendEmailPojo> call, @NonNull Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo sendEmailPOJO = response.body();
                        if (sendEmailPOJO != null) {
                            // Shows the message text the server returns rather than a fixed
                            // string.
                            Toast.makeText(context, sendEmailPOJO.getSend_email(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(@NonNull Call<SendEmailPojo> call, @NonNull Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else
            M.showToast(context, getString(R.string.no_internet_error));
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // Hides the shared dialog so it is not left on screen after the fragment is gone.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
}
