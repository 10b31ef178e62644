/*
 * Shows a cash in/out report for a chosen date range, category and cash type, fetched from the
 * server and listed in a RecyclerView, with an option to email the report. onCreateView fills the
 * date fields, loads categories through getCategory and wires the listeners. Every filter change,
 * swipe refresh or search tap ends in getData, which builds its request from the date tags plus
 * the shared catid and type fields. Each date field keeps two forms: its tag holds the defaultfmt
 * string that is sent to the API and compared, and its text holds the dtfmt display string.
 * Network calls show a shared loading dialog from M, which the callbacks and onDestroy hide.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.CashIOReportAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CFCategoryPojo;
import com.brileno.royalpos.model.CashIOReportPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashFlowReportFragment extends Fragment implements View.OnClickListener {
    Context context;
    ConnectionDetector connectionDetector;
    SwipeRefreshLayout srl;
    RecyclerView rv;
    EditText etstart, etend;
    TextView tvnodata, ivsearch,ivsearch1;
    String TAG = "CashFlowActivity";
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Server-side date format, used for the tags of etstart and etend and for every date
     * comparison in this class.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;
    /**
     * Read from M in onCreateView and sent with both the report request and the email request.
     */
    String restid, runid;
    /**
     * Category entries that back spncategory position for position; index 0 is the all-categories
     * entry added in getCategory.
     */
    ArrayList<CFCategoryPojo> clist = new ArrayList<>();
    /**
     * Category filter for the report: empty means all categories, otherwise the id of the selected
     * clist entry.
     */
    String catid = "";
    /**
     * Cash type filter: empty for all, "cr" for cash in, "dr" for cash out, set by the type
     * spinner listener.
     */
    String type = "";
    Spinner spncategory, spntype;
    ImageView ivspn,ivspntype;
    DialogReportEmail dialogReportEmail;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the email menu item appears.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_cash_flow, container, false);
        new MemoryCache();
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);

        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        tvnodata = (TextView) v.findViewById(R.id.tvnodata);
        ivsearch = v.findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1 = v.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);
        // for detect orientation start
        if(AppConst.isPortrait(context)){
            ivsearch.setVisibility(View.GONE);
        }
        else {
            ivsearch1.setVisibility(View.GONE);
        }
        // for detect orientation end

        rv = (RecyclerView) v.findViewById(R.id.rvcashflow);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        spncategory = (Spinner) v.findViewById(R.id.spncategory);
        spntype = (Spinner) v.findViewById(R.id.spntype);
        ivspn = (ImageView) v.findViewById(R.id.ivspn);
        ivspntype = (ImageView) v.findViewById(R.id.ivspntype);

        etstart = (EditText) v.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend = (EditText) v.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);

        // Both dates start at today, so the first report covers a single day. Tag and text are set
        // together because later code reads the tag, not the text.
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(dtfmt.format(new Date()));

        // Loads the categories and also triggers the first report fetch, before the spinner
        // listeners below are attached.
        getCategory();

        // The order matters: position 0 means all types, and the type listener matches the cash in
        // entry by its label.
        final ArrayList<String> tlist = new ArrayList<>();
        tlist.add(context.getString(R.string.all_type));
        tlist.add(getString(R.string.txt_cash_in));
        tlist.add(getString(R.string.txt_cash_out));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_primary_row, R.id.txt, tlist);
        spntype.setAdapter(adapter);

        etstart.addTextChangedListener(new TextWatcher() {
                                           @Override
                                           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                           }

                                           @Override
                                           public void onTextChanged(CharSequence s, int start, int before, int count) {

                                           }

                                           @Override
                                           public void afterTextChanged(Editable s) {
                                               // Keeps the range valid. If the end tag date falls
                                               // before the new start tag date, the end field
                                               // copies both the start's text and its tag, so
                                               // moving the start past the end makes the two equal.
                                               if (dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt).before(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt))) {
                                                   etend.setText(etstart.getText().toString());
                                                   etend.setTag(etstart.getTag().toString());
                                               }
                                           }
                                       }
        );
        // Swipe refresh reruns the report with the current filters; getData itself stops the
        // refresh animation.
        srl.setOnRefreshListener(this::getData);

        ivspn.setOnClickListener(v1 -> spncategory.performClick());
        spncategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes clist directly. The all entry at index 0 has a null id, so
                // selecting it resets catid to empty rather than storing null. A report fetch
                // follows every selection, even one that keeps the same category.
                if (clist != null && !catid.equals(clist.get(i).getId())) {
                    if (i != 0)
                        catid = clist.get(i).getId();
                    else catid = "";
                }
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spntype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the position to the API code: 0 gives empty, the cash in label gives cr,
                // and anything else gives dr. For example, picking position 2 sets type to dr and
                // refetches.
                if (tlist != null && !tlist.get(i).equalsIgnoreCase(type)) {
                    if (i != 0) {
                        if (tlist.get(i).equalsIgnoreCase(getString(R.string.txt_cash_in))) {
                            type = "cr";
                        } else {
                            type = "dr";
                        }
                    } else type = "";
                    getData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return v;
    }

    @Override
    public void onClick(View view) {
        // Each picker opens on the date currently held in its field's tag, so that tag must always
        // parse with defaultfmt.
        if (view == etstart) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            // The start picker receives the current time as the fourth argument and 0L as the
            // fifth.
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0L, calendar, false);
        } else if (view == etend) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // The end picker swaps these, passing 0L and the start tag's milliseconds, which ties
            // its range to the selected start date.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0L, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), calendar, false);
        }
        else if (view == ivsearch || view == ivsearch1) {
            getData();
        }
    }

    /**
     * Requests the report for the current tags, catid and type, then shows either the list or the
     * no-data text.
     */
    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // Any dialog still showing from an earlier call is hidden first, so a new one replaces
            // it instead of stacking.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);
            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            adminAPI.cashinoutReport(restid, runid, etstart.getTag().toString(), etend.getTag().toString(), catid, type).enqueue(new Callback<CashIOReportPojo>() {
                @Override
                public void onResponse(Call<CashIOReportPojo> call, Response<CashIOReportPojo> response) {
                    if (response.isSuccessful()) {
                        CashIOReportPojo pojo = response.body();
                        // A null body, a null list or an empty list each show the no-data text. An
                        // unsuccessful response changes neither view and only hides the dialog.
                        if (pojo != null && pojo.getCash_flow_data() != null && pojo.getCash_flow_data().size() > 0) {
                            tvnodata.setVisibility(View.GONE);
                            rv.setVisibility(View.VISIBLE);
                            // A new adapter is built for each response, so the previous rows are
                            // replaced entirely.
                            CashIOReportAdapter adapter = new CashIOReportAdapter(pojo.getCash_flow_data(), context);
                            rv.setAdapter(adapter);
                        } else {
                            tvnodata.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<CashIOReportPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        // Runs right after the call is queued, not when it answers, so the refresh indicator stops
        // before the data arrives. It also runs when the device is offline.
        if(srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_email_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.item_email)  {
            // The callback runs from the dialog and reads the email list the dialog has collected
            // at that moment.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), view-> {
                if(dialogReportEmail.elist != null && dialogReportEmail.elist.size() > 0){
                    // The addresses are sent as one comma-joined string; for example, two entries
                    // become first,second.
                    String email = TextUtils.join(",", dialogReportEmail.elist);
                    // Only the date range goes with the email. Category, cash type and option are
                    // passed as null, so the emailed report does not use the spinner filters.
                    sendEmail(etstart.getTag().toString(), etend.getTag().toString(), null,null, null, email);
                }else{
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
                }
            });
            dialogReportEmail.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail(String start_date, String end_date, String category_id, String cash_type, String option, String email) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            // cash_in_out names the report kind for the server; the last argument is left null.
            adminAPI.sendReportEmail(restid, runid, start_date, end_date, category_id, cash_type, option, email, "cash_in_out", null).enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo model = response.body();
                        if (model != null) {
                            // Shows whatever message the server returns in send_email.
                            Toast.makeText(context, model.getSend_email(), Toast.LENGTH_SHORT).show();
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
        if(srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    /**
     * Fetches the cash flow categories to fill spncategory, then starts the first report fetch
     * without waiting for them.
     */
    void getCategory() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            cuisineDishAPI.getCFCategory("").enqueue(new Callback<List<CFCategoryPojo>>() {
                @Override
                public void onResponse(Call<List<CFCategoryPojo>> call, Response<List<CFCategoryPojo>> response) {
                    // The dialog is hidden first, so it closes even when the response is
                    // unsuccessful or the body is null.
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<CFCategoryPojo> list = response.body();
                        if (list != null) {
                            // clist is cleared and refilled rather than replaced, so the spinner
                            // listener keeps reading the same list.
                            if (clist != null) {
                                clist.clear();
                            } else
                                clist = new ArrayList<>();
                            // An all-categories entry with a null id goes first, so spinner
                            // position 0 means no category filter.
                            CFCategoryPojo all = new CFCategoryPojo();
                            all.setId(null);
                            all.setCategory_name(context.getString(R.string.all_category));
                            clist.add(all);
                            clist.addAll(list);
                            ArrayList<String> names = new ArrayList<>();
                            for (CFCategoryPojo pojo : clist) {
                                names.add(pojo.getCategory_name());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_primary_row, R.id.txt, names);
                            // Setting a new adapter lets the spinner report a selection, which
                            // runs the category listener and calls getData again.
                            spncategory.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CFCategoryPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
            // Runs as soon as the category call is queued, so the first report uses an empty catid
            // and an empty type.
            getData();
        } else Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onDestroy() {
        // Hides the shared loading dialog if it is still visible, so it does not remain after the
        // fragment is destroyed.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
}
