/*
 * Shows an HSN report for a chosen date range in a RecyclerView and can also email the same
 * report. Each date field keeps a display string in its text and a yyyyMMdd string in its tag, and
 * only the tags go to the server. onCreateView wires the views, seeds both dates with today and
 * calls getData, which fetches the list with the restaurant ids and attaches a new RHSNAdapter.
 * The options menu opens DialogReportEmail, and the addresses it collects are joined and passed to
 * sendEmail together with the current tag range. Both requests use the static loading dialog in M.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.RHSNAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RHSNPojo;
import com.brileno.royalpos.model.SendEmailPojo;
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

public class HSNReportFragment extends Fragment implements View.OnClickListener {
    Context context;
    String TAG = "HSNReportFragment";
    String restid, runid;
    PrintFormat pf;
    TextView ivsearch, ivsearch1;
    TextView tvnodata;
    RecyclerView rvhsn;
    LinearLayout lldata;
    EditText etstart, etend;
    ConnectionDetector connectionDetector;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;

    /**
     * The dialog is kept in a field because its own click callback reads the address list back
     * through this reference after show returns.
     */
    DialogReportEmail dialogReportEmail;

    public static HSNReportFragment newInstance() {
        return new HSNReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the email
        // entry would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hsn_report, container, false);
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
        // Orientation picks which of the two search controls is visible, and both trigger the same
        // reload.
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

        // Both dates start at today, so the first report covers a single day. The tags must be set
        // before getData runs below, because it reads them.
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(dtfmt.format(new Date()));

        rvhsn = view.findViewById(R.id.rvhsn);
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list view
        // itself. Each response attaches a fresh adapter instead of updating the old one.
        rvhsn.setLayoutManager(new LinearLayoutManager(context));
        rvhsn.setHasFixedSize(true);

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
                // The comparison reads the tags, not the visible text, so it sees the yyyyMMdd
                // values present when the start text changes. An earlier end date is overwritten
                // with both the start's text and its tag.
                Date date1 = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                Date date2 = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);

                if (date1.before(date2)) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag(etstart.getTag().toString());
                }
            }
        });
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == etstart) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            // The start picker receives the current time and 0 as its two numeric limits, plus
            // both formats so it can write the text and the tag.
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0, calendar, false);
        } else if (v == etend) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // The end picker gets 0 and the start tag's time in milliseconds, read at tap time, so
            // a later change to the start date applies the next time it opens.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), calendar, false);
        } else if (v == ivsearch || v == ivsearch1) {
            getData();
        }
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // Any loading dialog left open by an earlier request is closed first, because M keeps
            // a single static dialog reference.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);

            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            Call<List<RHSNPojo>> callback = adminAPI.hsnReport(restid, runid,
                    etstart.getTag().toString(), etend.getTag().toString());

            callback.enqueue(new Callback<List<RHSNPojo>>() {
                @Override
                public void onResponse(Call<List<RHSNPojo>> call, Response<List<RHSNPojo>> response) {
                    // A non-successful status leaves the previous list and its visibility
                    // untouched, and only the dialog is closed afterwards.
                    if (response.isSuccessful()) {
                        List<RHSNPojo> list = response.body();
                        // A null or empty list shows the no-data message and hides the result
                        // container. The old adapter stays attached but out of view.
                        if (list != null && !(list.isEmpty())) {
                            tvnodata.setVisibility(View.GONE);
                            lldata.setVisibility(View.VISIBLE);
                            RHSNAdapter adapter = new RHSNAdapter(list, context);
                            rvhsn.setAdapter(adapter);
                        } else {
                            tvnodata.setVisibility(View.VISIBLE);
                            lldata.setVisibility(View.GONE);
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<RHSNPojo>> call, Throwable t) {
                    // A failure closes the dialog and hides the earlier results, which belong to
                    // the previous range.
                    lldata.setVisibility(View.GONE);
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));

        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_email_report, menu);
        // The shared menu resource holds an entry with id item, which this report hides. The email
        // entry stays visible.
        menu.findItem(R.id.item).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_email) {
            // The callback only sends when the dialog has collected at least one address. The
            // addresses are joined with commas into one string, so two addresses a and b become
            // "a,b".
            dialogReportEmail = new DialogReportEmail(context, getActivity(), v -> {
                if (dialogReportEmail.elist != null && !dialogReportEmail.elist.isEmpty()) {
                    String email = TextUtils.join(",", dialogReportEmail.elist);
                    // The range comes from the date tags at the moment of sending. It can differ
                    // from the range of the list on screen if the dates were changed without
                    // searching again.
                    sendEmail(etstart.getTag().toString(), etend.getTag().toString(), null, null, null, email);
                } else
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
            });
            dialogReportEmail.show();
        }
        // The super result is returned for every item, including the email entry, so this method
        // does not mark the click as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to email the report for the given range. The only caller passes null for the
     * delivery, table and waiter filters, and the report type is fixed to hsn_summary.
     */
    private void sendEmail(String f_date, String t_date, String is_delivery, String is_table,
                           String waiter_name, String email) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            Call<SendEmailPojo> callback = adminAPI.sendReportEmail(restid, runid,
                    f_date, t_date,
                    is_delivery, is_table, waiter_name, email, "hsn_summary", null);

            callback.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo sp = response.body();
                        if (sp != null) {
                            // The toast shows whatever text the server returns in send_email. A
                            // null body or an error status shows nothing, and the dialog is simply
                            // closed.
                            Toast.makeText(context, sp.getSend_email(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    // A transport failure closes the dialog and shows the no-internet message, the
                    // same text as the offline branch below.
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }
}
