/*
 * Shows a restaurant's balance report for a chosen date range and can email that report,
 * print-related menu options included. onCreateView reads the restaurant ids from
 * AppConst.restaurant, fills both date fields with today, and fetches the report at once. getData
 * sends the restaurant ids and start_date/end_date to AdminAPI.balanceReport and hands the
 * returned rows to a BalanceAdapter. The date pickers and the search icon change those shared date
 * fields and fetch again. The options menu opens an email dialog that builds the elist recipient
 * list and passes it to sendEmail. The menu also offers printer settings, paper width and country
 * code.
 */
package com.brileno.royalpos.ordermaster;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.BalanceAdapter;
import com.brileno.royalpos.dialog.CountryDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.BalReportPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceReportFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView, so every method that uses it must run after the view
     * is created.
     */
    Context context;
    /**
     * Copied from AppConst.restaurant when it is non-null; otherwise they stay null and are sent
     * as null to both API calls.
     */
    String restid,runid,restname;
    View view;
    Menu menu;
    RecyclerView rv;
    SwipeRefreshLayout srl;
    ConnectionDetector connectionDetector;
    /**
     * Query dates in yyyy-MM-dd form, which differs from the dd MMMM yyyy text shown in the
     * EditTexts. Both are filled in onCreateView, so the email menu's null check fails only before
     * the view exists.
     */
    String start_date = null,end_date = null;
    SimpleDateFormat dtfmt, defaultfmt;
    EditText etstart,etend;
    ImageView ivsearch;
    /**
     * One Calendar shared by both pickers, so whichever picker opens next starts at the date
     * chosen last, whether that was a start or an end date.
     */
    Calendar dateAndTime = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener startDateListener, endDateListener;
    PrintFormat pf;
    LinearLayout llemail;

    String TAG = "BalanceReportFragment";
    /**
     * Recipients shown in the email dialog. Each entry is added by addItemRow together with its
     * row view and removed by that row's delete icon.
     */
    ArrayList<String> elist;

    public BalanceReportFragment newInstance() {
        BalanceReportFragment b = new BalanceReportFragment();
        return b;
    }

    /**
     * Both formatters use the default locale, so the month name in the displayed date follows the
     * device language.
     */
    public BalanceReportFragment() {
        // Required empty public constructor
        dtfmt = new SimpleDateFormat("dd MMMM yyyy");
        defaultfmt = new SimpleDateFormat("yyyy-MM-dd");
        elist = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_balance_report, container, false);

        MemoryCache memoryCache = new MemoryCache();

        context = getActivity();
        connectionDetector = new ConnectionDetector(getActivity());

        if (AppConst.restaurant != null)
        {
            restname = AppConst.restaurant.getName();
            restid = AppConst.restaurant.getId();
            runid = AppConst.restaurant.getRest_unique_id();
        }

        pf = new PrintFormat(context);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        ivsearch = (ImageView) view.findViewById(R.id.ivsearch);
        rv = (RecyclerView) view.findViewById(R.id.rv);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv.setLayoutManager(llm);
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(true);

        etstart = (EditText) view.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etend = (EditText) view.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));

        // Before the first fetch, both query dates become today's date as yyyy-MM-dd, passed
        // through AppConst.arabicToEng, so the first report covers only today.
        start_date = AppConst.arabicToEng(defaultfmt.format(new Date()));
        end_date = AppConst.arabicToEng(defaultfmt.format(new Date()));

        etstart.setText(dtfmt.format(new Date()));
        etend.setText(dtfmt.format(new Date()));

        // Runs after srl is assigned, which matters because getData reads srl right after it
        // queues the request.
        getData();

        etstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startDateListener is read when the click happens, not here, so assigning it
                // further down still works: it is set before onCreateView returns.
                new DatePickerDialog(context, R.style.DatePickerTheme,
                        startDateListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, R.style.DatePickerTheme,
                        endDateListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        ivsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are only filled by the pickers and start filled with today, so this
                // check passes unless the text is cleared some other way.
                if (etstart.getText().toString().trim().length() <= 0) {
                    etstart.setError(getString(R.string.empty_start_date));
                } else if (etend.getText().toString().trim().length() <= 0) {
                    etend.setError(getString(R.string.empty_end_date));
                } else {
                    getData();
                }

            }
        });

        // DatePicker's monthOfYear is zero-based, as Calendar.MONTH is, so it passes through
        // unchanged. For example, 0 stays January.
        startDateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                etstart.setText(dtfmt.format(dateAndTime.getTime()));
                start_date = AppConst.arabicToEng(defaultfmt.format(dateAndTime.getTime()));

            }
        };

        endDateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                etend.setText(dtfmt.format(dateAndTime.getTime()));
                end_date = AppConst.arabicToEng(defaultfmt.format(dateAndTime.getTime()));
            }
        };

        return view;
    }

    /**
     * Fetches the report for the current start_date and end_date. It closes any visible loading
     * dialog before opening a new one, so repeated searches do not stack dialogs. The dialog is
     * closed again in both onResponse and onFailure.
     */
    private void getData() {

        if (connectionDetector.isConnectingToInternet()) {

            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }

            M.showLoadingDialog(context);

            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            Call<List<BalReportPojo>> call = adminAPI.balanceReport(restid, runid, start_date, end_date);
            call.enqueue(new Callback<List<BalReportPojo>>() {
                @Override
                public void onResponse(Call<List<BalReportPojo>> call, Response<List<BalReportPojo>> response) {

                    if (response.isSuccessful()) {
                        List<BalReportPojo> result = response.body();

                        // A null or empty body hides the list instead of showing the previous
                        // adapter's rows.
                        if (result != null && result.size() > 0) {
                            rv.setVisibility(View.VISIBLE);
                            // The adapter gets a newly built fragment from newInstance(), not this
                            // instance.
                            BalanceAdapter balanceAdapter = new BalanceAdapter(result, context, newInstance());
                            rv.setAdapter(balanceAdapter);
                        } else {
                            rv.setVisibility(View.GONE);
                        }

                    } else {

                        int statusCode = response.code();

                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }

                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<BalReportPojo>> call, Throwable t) {
                    Log.d("response:", "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

        // Runs right after the request is queued, not when it finishes, so the refresh spinner
        // stops before the data arrives.
        if (srl.isRefreshing())
        {
            srl.setRefreshing(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_email_report, m);

        MenuItem item = m.findItem(R.id.item);
        item.setVisible(true);

        // Loads the saved bill width into PrintFormat.setSize, which the checks below compare
        // against. Any value other than the 58, 79 or 80 sizes gets the 78 mm title.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

        if (PrintFormat.setSize == PrintFormat.smallsize)
            m.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_58));
        else if (PrintFormat.setSize == PrintFormat.size79)
            m.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_79));
        else if (PrintFormat.setSize == PrintFormat.size80)
            m.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_80));
        else
            m.findItem(R.id.item_paper_size).setTitle(context.getString(R.string.paper_width_78));

        String country_code = M.getcountrycode(context);
        if (country_code != null && !country_code.isEmpty())
            m.findItem(R.id.item_country).setTitle(getString(R.string.country_code) + ":" + country_code);

        // Kept so CountryDialog can update the country title later.
        menu = m;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.item_email) {

            // The report range is taken from start_date/end_date as last picked, not from a new
            // search, so the emailed range can differ from the list shown if no search ran after
            // picking.
            if (start_date != null && end_date != null)
            {
                final Dialog dialog = new Dialog(context, R.style.AppTheme_PopupOverlay);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.dialog_report_emails);

                llemail = dialog.findViewById(R.id.llemails);
                final EditText et = dialog.findViewById(R.id.etemail);
                final TextView tv = dialog.findViewById(R.id.btnsubmit);


                // Cleared because llemail belongs to a new dialog each time, and the list must
                // start empty to match it before the saved addresses are added back.
                elist.clear();
                String saved_emails = M.getReportingemails(context);
                String[] emails = saved_emails.split(",");
                // Saved addresses are split on commas, and blank pieces are skipped. Duplicates in
                // the saved string are not checked here, so each copy gets its own row.
                for (String e : emails) {
                    if (e.trim().length() > 0)
                        addItemRow(e.trim());
                }


                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (elist != null && elist.size() > 0) {
                            final String email_list = TextUtils.join(",", elist);
                            final String start = start_date;
                            final String end = end_date;
                            Log.d(TAG, start + " " + end + " " + email_list);
                            // The dates and list are copied into locals before the dialog closes,
                            // so the request uses the values present at submit time.
                            dialog.cancel();

                            sendEmail(start, end, null, null, null, email_list);
                        } else {
                            Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // A typed space ends an address. If the trimmed text is new and contains
                        // both "." and "@", it becomes a row. The field is cleared either way, so
                        // invalid or duplicate text is dropped. The setText("") call fires this
                        // method again with empty text, which holds no space, so it does not loop.
                        if (et.getText().toString().contains(" ")) {
                            if (!elist.contains(et.getText().toString().trim())) {
                                if (s.toString().contains(".") && s.toString().contains("@"))
                                    addItemRow(s.toString().trim());
                            }
                            et.setText("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                dialog.show();
            }
            else
            {
                Toast.makeText(context, R.string.empty_date, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.item_settings) {
            startActivityForResult(new Intent(context, PrintMainActivity.class), 101);
        } else if (id == R.id.item_paper_size) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.select_one_name));
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
            arrayAdapter.add("58 mm");
            arrayAdapter.add("78 mm");
            arrayAdapter.add("79 mm");
            arrayAdapter.add("80 mm");
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            // The chosen width is stored through M.setPrinterpapersize and shown in this item's
            // title. PrintFormat.setSize is reloaded from storage the next time
            // onCreateOptionsMenu runs.
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);
                    item.setTitle(getString(R.string.paper_width) + strName);
                    if (strName.equals("58 mm")) {
                        M.setPrinterpapersize(PrintFormat.smallsize, context);
                    } else if (strName.equals("79 mm")) {
                        M.setPrinterpapersize(PrintFormat.size79, context);
                    } else if (strName.equals("80 mm")) {
                        M.setPrinterpapersize(PrintFormat.size80, context);
                    } else
                        M.setPrinterpapersize(PrintFormat.normalsize, context);
                }
            });
            builder.show();
        }   else if (id == R.id.item_country) {

            CountryDialog countryDialog = new CountryDialog(context);
            countryDialog.showcountrydialog(menu);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates one recipient row and adds its address to elist. It uses llemail, so it may only
     * run while the email dialog built in onOptionsItemSelected is present.
     */
    private void addItemRow(String edit_email) {


        for (int i = 0; i < 1; i++)
        {
            View vv = getActivity().getLayoutInflater().inflate(R.layout.add_row, null);

            final TextView tv = vv.findViewById(R.id.tv);
            tv.setTypeface(AppConst.font_regular(context));
            final ImageView ivdel = vv.findViewById(R.id.ivdel);

            tv.setText(edit_email);

            // The address is stored on the delete icon so the click handler removes exactly the
            // text this row was built with.
            ivdel.setTag(edit_email);

            ivdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String email = ivdel.getTag().toString();
                    // ArrayList.remove(Object) drops only the first equal entry, so if an address
                    // appears twice, one copy stays in elist.
                    elist.remove(email);

                    ((LinearLayout) tv.getParent()).removeView(tv);
                    ((LinearLayout) v.getParent()).removeView(v);
                }
            });

            elist.add(edit_email);

            llemail.addView(vv);
        }



    }

    /**
     * Sends the email request with null times and ordering and the report type "balance". On
     * success, it toasts the send_email text from the server response.
     */
    private void sendEmail(String start_date, String end_date, String start_time, String end_time, String orderby, String email_list) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            AdminAPI adminAPI = APIServiceHeader.createService(context, AdminAPI.class);
            Call<SendEmailPojo> call = adminAPI.sendReportEmail(restid, runid, start_date, end_date, start_time, end_time, orderby, email_list, "balance");
            call.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo result = response.body();

                        if (result != null) {
                            Toast.makeText(context, result.getSend_email(), Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }

                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    //Handle failure
                    Log.d("response:", "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }


            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

        if (srl.isRefreshing())
        {
            srl.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        // Closes a loading dialog still open from a pending request so it does not outlive the
        // fragment.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
