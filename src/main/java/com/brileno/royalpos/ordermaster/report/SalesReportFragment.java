/*
 * Shows a restaurant's sales summary for a period picked in a spinner, and can print it or email
 * it. The spinner listener and the swipe refresh set duration, which is a lowercase underscore key
 * built from the English label, or "date_param" for custom dates, and then call getData. getData
 * fetches the statistics, fills the order, sales and cash views, the payment-mode rows and the
 * top-dish list, and records stDt and endDt for the period. The print menu reads the last pojo
 * together with stDt and endDt, so it only acts after a successful fetch. The email menu works out
 * the date range again from duration and posts it to sendReportEmail.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.TopDishAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.Dish_list;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.model.ReportPojo;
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

public class SalesReportFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Localised labels shown in the spinner. en_dlist holds the English label for the same index,
     * and duration is built from that English label.
     */
    ArrayList<String> dlist = new ArrayList<>();
    ArrayList<String> en_dlist = new ArrayList<>();
    Spinner spn;
    /**
     * Period key sent to the server, for example "This week" becomes "this_week". It is
     * "date_param" when the custom range is selected.
     */
    String duration, restname, restid, runid;
    /**
     * Period bounds, set only when a response succeeds. Both print paths print them.
     */
    String stDt, endDt;
    /**
     * Last statistics response. It is set to null at the start of every getData, so print does
     * nothing until a new response arrives.
     */
    ReportPojo pojo;
    Context context;
    TextView tvorder, tvsales, tvclosing, tvopening, tvmore, tvin, tvout, ivsearch, ivsearch1;
    LinearLayout llopening, llclosing, lltopdish, llsales, llcustom;
    Boolean ismob;
    ConnectionDetector connectionDetector;
    SwipeRefreshLayout srl;
    ImageView ivspn;
    RecyclerView rvdish;
    String TAG = SalesReportFragment.class.getSimpleName();
    PrintFormat pf;
    String cashprintermodel, cashprintertarget;
    EditText etstart;
    EditText etend;
    /**
     * Stays null until onCreateOptionsMenu runs. The spinner can fire before that, which is why
     * each use checks for null.
     */
    Menu optionsMenu;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Tags on the date fields hold dates in this format, and it is the form sent to the server.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    /**
     * Format for the visible text of the date fields.
     */
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;
    DialogReportEmail dialogReportEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the print and email items.
        setHasOptionsMenu(true);

        // The toolbar belongs to the hosting activity, so the lookup can return null and is
        // checked.
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
        if (appBarLayout != null) {
            appBarLayout.setTitle(getString(R.string.report_sales));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_report, container, false);
        context = getActivity();
        ismob = AppConst.isPortrait(context);
        connectionDetector = new ConnectionDetector(context);
        new MemoryCache();
        restname = M.getRestName(context);
        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);
        // Loads printer preferences into the static Globals before any print path reads
        // Globals.deviceType.
        Globals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        spn = (Spinner) rootView.findViewById(R.id.spn);
        tvorder = (TextView) rootView.findViewById(R.id.tvorder);
        tvsales = (TextView) rootView.findViewById(R.id.tvsales);
        tvmore = (TextView) rootView.findViewById(R.id.tvmore);
        tvmore.setOnClickListener(this);
        tvin = (TextView) rootView.findViewById(R.id.tvcashin);
        tvout = (TextView) rootView.findViewById(R.id.tvcashout);
        tvopening = (TextView) rootView.findViewById(R.id.tvopening);
        tvclosing = (TextView) rootView.findViewById(R.id.tvclosing);
        llopening = (LinearLayout) rootView.findViewById(R.id.llopening);
        llclosing = (LinearLayout) rootView.findViewById(R.id.llclosing);
        // The opening and closing rows are hidden, and nothing in this class shows them again.
        llopening.setVisibility(View.GONE);
        llclosing.setVisibility(View.GONE);
        lltopdish = (LinearLayout) rootView.findViewById(R.id.lltopdish);
        llsales = (LinearLayout) rootView.findViewById(R.id.llsales);
        llcustom = (LinearLayout) rootView.findViewById(R.id.llcustom);
        ivspn = rootView.findViewById(R.id.ivspn);
        ivspn.setOnClickListener(this);
        ivsearch = rootView.findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1 = rootView.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);
        // Portrait keeps ivsearch1 and landscape keeps ivsearch. Both run getData in onClick.
        if (ismob) {
            ivsearch.setVisibility(View.GONE);
        } else {
            ivsearch1.setVisibility(View.GONE);
        }
        etstart = rootView.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend = rootView.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);
        rvdish = (RecyclerView) rootView.findViewById(R.id.rvdish);
        rvdish.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the dish list scrolls together with its parent.
        rvdish.setNestedScrollingEnabled(false);
        rvdish.setHasFixedSize(true);
        pf = new PrintFormat(context);
        // The adapter is set before the listener. The spinner reports its initial position 0 once
        // laid out, so the first load is "today".
        setSpinner();
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                // The last index, 6 of 7 entries, is Custom.
                if (pos == dlist.size() - 1) {
                    duration = "date_param";
                    if (optionsMenu != null)
                        optionsMenu.findItem(R.id.item_email).setVisible(true);
                    llcustom.setVisibility(View.VISIBLE);
                    // Both tags and both texts start at today, giving a one-day range. The tags
                    // must be set before getData, because the request reads them.
                    etstart.setTag(defaultfmt.format(new Date()));
                    etend.setTag(defaultfmt.format(new Date()));
                    etstart.setText(dtfmt.format(new Date()));
                    etend.setText(dtfmt.format(new Date()));
                    getData();
                } else {
                    // the second to last entry (lifetime) hides the email option
                    if (pos != dlist.size() - 2 && optionsMenu != null) {
                        optionsMenu.findItem(R.id.item_email).setVisible(true);
                    } else if (optionsMenu != null) {
                        optionsMenu.findItem(R.id.item_email).setVisible(false);
                    }
                    llcustom.setVisibility(View.GONE);
                    // For example, "Last Month" at index 4 becomes "last_month".
                    duration = en_dlist.get(spn.getSelectedItemPosition()).toLowerCase().replace(" ", "_");
                    getData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        srl.setOnRefreshListener(() -> {
            // A refresh rebuilds duration from the English label of the current item. While Custom
            // is selected it uses "date_param", so the chosen start and end dates are sent again.
            duration = spn.getSelectedItemPosition() == dlist.size() - 1 ? "date_param"
                    : en_dlist.get(spn.getSelectedItemPosition()).toLowerCase().replace(" ", "_");
            getData();
        });
        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only once both tags are filled. This watcher is attached to the start field
                // only; the end field is limited through its picker instead.
                if (etstart.getTag() != null && !etstart.getTag().toString().isEmpty()
                        && etend.getTag() != null && !etend.getTag().toString().isEmpty()) {
                    Date d1 = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                    Date d2 = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                    // If the end is now before the start, the end copies the start. For example,
                    // start moved to the 10th while end is the 5th makes end the 10th.
                    if (d2.before(d1)) {
                        etend.setText(etstart.getText().toString());
                        etend.setTag(etstart.getTag().toString());
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * The order must stay fixed, because other code checks indexes: size-1 is Custom and size-2 is
     * Lifetime.
     */
    private void setSpinner() {
        dlist.clear();
        en_dlist.clear();
        dlist.add(getString(R.string.today));
        en_dlist.add("Today");
        dlist.add(getString(R.string.yesterday));
        en_dlist.add("Yesterday");
        dlist.add(getString(R.string.txt_this_week));
        en_dlist.add("This week");
        dlist.add(getString(R.string.txt_this_month));
        en_dlist.add("This Month");
        dlist.add(getString(R.string.txt_last_month));
        en_dlist.add("Last Month");
        dlist.add(getString(R.string.txt_lifetime));
        en_dlist.add("Lifetime");
        dlist.add(getString(R.string.custom));
        en_dlist.add("Custom");
        // Each item uses the spinner_row layout, and the label goes into its txt view.
        ArrayAdapter<String> d1 = new ArrayAdapter<String>(context,
                R.layout.spinner_row, R.id.txt, dlist);
        spn.setAdapter(d1);
    }

    @Override
    public void onClick(View view) {
        if (view == etstart) {
            // The picker opens at the date in the tag, or at today when the tag is empty.
            Calendar c = Calendar.getInstance();
            if (etstart.getTag() != null && !etstart.getTag().toString().isEmpty()) {
                c.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            }
            // Where the end picker passes 0 and the start date's time, the start picker passes the
            // current time and 0. This ties the end choice to the chosen start.
            dateTimeFormat.openDateTimePicker(context, etstart,
                    dtfmt, defaultfmt, new Date().getTime(), 0, c, false);
        } else if (view == etend) {
            Calendar c = Calendar.getInstance();
            if (etend.getTag() != null && !etend.getTag().toString().isEmpty()) {
                c.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            }
            // Reads etstart's tag without a null check. That tag is filled when Custom is picked,
            // and only then is llcustom visible.
            dateTimeFormat.openDateTimePicker(context, etend,
                    dtfmt, defaultfmt, 0, dateTimeFormat.convertStringToDate(etstart.getTag().toString(),
                            defaultfmt).getTime(), c, false);
        } else if (view == ivsearch || view == ivsearch1) {
            getData();
        } else if (view == tvmore) {
            // Passes the current duration key on to SortDishActivity; for a custom range this is
            // "date_param" and no dates.
            Intent intent = new Intent(context, SortDishActivity.class);
            intent.putExtra("Duration", duration);
            startActivity(intent);
        } else if (view == ivspn) {
            // The arrow image forwards its tap to the spinner so the list opens.
            spn.performClick();
        }
    }

    private void getData() {
        // Cleared first, so print stays a no-op while a request is in flight and after a failed
        // one.
        pojo = null;
        if (connectionDetector.isConnectingToInternet()) {
            // Any dialog already showing is hidden first, so back-to-back requests do not stack
            // dialogs.
            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }
            M.showLoadingDialog(context);
            // Start and end tags are sent only for "date_param"; every other key sends null for
            // both.
            Call<ReportPojo> call = APIServiceHeader.createService(context, AdminAPI.class).statistics(restid, runid, duration, duration == "date_param" ? etstart.getTag().toString() : null, duration == "date_param" ? etend.getTag().toString() : null);
            call.enqueue(new Callback<ReportPojo>() {
                @Override
                public void onResponse(Call<ReportPojo> call, Response<ReportPojo> response) {
                    if (response.isSuccessful()) {
                        pojo = response.body();
                        // The range is worked out on the device to match duration. "lifetime"
                        // matches no branch, so stDt and endDt keep whatever values they held
                        // before.
                        if (duration == "date_param") {
                            stDt = etstart.getTag().toString();
                            endDt = etend.getTag().toString();
                        } else {
                            if (duration.equalsIgnoreCase("today")) {
                                stDt = defaultfmt.format(new Date());
                                endDt = defaultfmt.format(new Date());
                            } else if (duration.equalsIgnoreCase("yesterday")) {
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.DATE, -1);
                                stDt = defaultfmt.format(cal.getTime());
                                endDt = defaultfmt.format(cal.getTime());
                            } else if (duration.equalsIgnoreCase("this_week")) {
                                Calendar calendar = Calendar.getInstance();
                                // Start is Monday of the current week and end is six days later,
                                // for example Monday the 3rd to Sunday the 9th.
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                                stDt = defaultfmt.format(calendar.getTime());
                                calendar.add(Calendar.DATE, 6);
                                endDt = defaultfmt.format(calendar.getTime());
                            } else if (duration.equalsIgnoreCase("this_month")) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                stDt = defaultfmt.format(calendar.getTime());
                                // getActualMaximum gives the month's last day, from 28 to 31, for
                                // example 29 for February in a leap year.
                                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                                endDt = defaultfmt.format(calendar.getTime());
                            } else if (duration.equalsIgnoreCase("last_month")) {
                                Calendar calendar = Calendar.getInstance();
                                // The month is stepped back before the day is set. On March 31
                                // this gives February 28 or 29, then day 1 gives February 1, and
                                // the end becomes the last day of February.
                                calendar.add(Calendar.MONTH, -1);
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                stDt = defaultfmt.format(calendar.getTime());
                                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                                endDt = defaultfmt.format(calendar.getTime());
                            }
                        }
                        if (pojo != null) {
                            tvorder.setText(String.valueOf(pojo.getTotal_orders()));
                            // Amounts are the currency prefix followed by pf's formatted number.
                            tvsales.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getTotal_sales_amount())));
                            tvout.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getCash_out())));
                            tvin.setText(String.format("%s%s", AppConst.currency, pf.setFormat(pojo.getCash_in())));
                            // Payment-mode rows are rebuilt only when the list is present;
                            // otherwise the previous rows stay.
                            if (pojo.getPay_mode_sales() != null) {
                                setSales((ArrayList<Pay_mode_sale>) pojo.getPay_mode_sales());
                            }
                            // The top-dish section is shown only when there is at least one dish;
                            // the adapter is replaced on each load.
                            if (pojo.getDish_list() != null && pojo.getDish_list().size() > 0) {
                                lltopdish.setVisibility(View.VISIBLE);
                                TopDishAdapter topDishAdapter = new TopDishAdapter(pojo.getDish_list(), context);
                                rvdish.setAdapter(topDishAdapter);
                            } else {
                                lltopdish.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Hidden after both success and error responses. An unsuccessful response
                    // leaves the views unchanged.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<ReportPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        // The swipe spinner stops as soon as the request is queued, not when it returns; the
        // loading dialog shows progress instead.
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    void setSales(ArrayList<Pay_mode_sale> list) {
        // Old rows are removed first, so repeated loads do not pile up rows.
        llsales.removeAllViews();
        if (list != null && !list.isEmpty()) {
            int i = 0;
            for (Pay_mode_sale m : list) {
                // Rows are skipped when the fragment is detached, since there is no activity to
                // inflate them with.
                if (getActivity() != null) {
                    i++;
                    View cust = getActivity().getLayoutInflater().inflate(R.layout.tax_row, null);
                    LinearLayout ll = (LinearLayout) cust.findViewById(R.id.ll);
                    // Rows get ids 1, 2, 3 and so on, in list order.
                    ll.setId(i);
                    TextView tvtext = (TextView) cust.findViewById(R.id.tvtext);
                    TextView tvvalue = (TextView) cust.findViewById(R.id.tvvalue);
                    tvtext.setText(m.getType());
                    tvvalue.setText(String.format("%s%s", AppConst.currency, pf.setFormat(m.getSales())));
                    llsales.addView(ll);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The loading dialog is static in M, so it is hidden here rather than left showing after
        // the fragment is gone.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so the spinner listener can show or hide the email item.
        optionsMenu = menu;
        // The menu resource must contain both item_print and item_email, which this class looks
        // up.
        inflater.inflate(R.menu.menu_stock_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_print) {
            if (pojo != null) {
                // Advanced printing for bills on device types below 5 builds JSON. Otherwise the
                // plain-text path runs, which itself branches on deviceType.
                if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType < 5) {
                    createOtherReceiptDataAdv();
                } else {
                    createOtherReceiptData();
                }
            }
        } else if (item.getItemId() == R.id.item_email) {
            // The lambda runs when the dialog confirms; elist holds the addresses entered there.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), (v) -> {
                if (dialogReportEmail.elist != null && dialogReportEmail.elist.size() > 0) {
                    // Addresses are joined with commas, for example [a, b] becomes "a,b".
                    String email = TextUtils.join(",", dialogReportEmail.elist);
                    // fl1, fl2 and fl3 are always null from this screen.
                    String frmDate = null, toDate = null, fl1 = null, fl2 = null, fl3 = null, emailids = email;
                    // Same range rules as in getData, worked out again at send time. "lifetime"
                    // sends null for both dates.
                    if (duration.equals("date_param")) {
                        frmDate = etstart.getTag().toString();
                        toDate = etend.getTag().toString();
                    } else {
                        if (duration.equalsIgnoreCase("today")) {
                            frmDate = defaultfmt.format(new Date());
                            toDate = defaultfmt.format(new Date());
                        } else if (duration.equalsIgnoreCase("yesterday")) {
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.DATE, -1);
                            frmDate = defaultfmt.format(cal.getTime());
                            toDate = defaultfmt.format(cal.getTime());
                        } else if (duration.equalsIgnoreCase("this_week")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            calendar.setFirstDayOfWeek(Calendar.MONDAY);
                            frmDate = defaultfmt.format(calendar.getTime());
                            calendar.add(Calendar.DATE, 6);
                            toDate = defaultfmt.format(calendar.getTime());
                        } else if (duration.equalsIgnoreCase("this_month")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            frmDate = defaultfmt.format(calendar.getTime());
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            toDate = defaultfmt.format(calendar.getTime());
                        } else if (duration.equalsIgnoreCase("last_month")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.MONTH, -1);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            frmDate = defaultfmt.format(calendar.getTime());
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            toDate = defaultfmt.format(calendar.getTime());
                        }
                    }
                    sendEmail(frmDate, toDate, fl1, fl2, fl3, emailids);
                } else {
                    // An empty address list sends nothing and shows a toast instead.
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
                }
            });
            dialogReportEmail.show();
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail(String frmDate, String toDate, String fl1, String fl2, String fl3, String emailids) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // The report type is fixed to "sales", with null as the last argument.
            Call<SendEmailPojo> call = APIServiceHeader.createService(context, AdminAPI.class).sendReportEmail(restid, runid, frmDate, toDate, fl1, fl2, fl3, emailids, "sales", null);
            call.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {

                        SendEmailPojo pojo = response.body();
                        if (pojo != null) {
                            // Shows the message text the server returns in send_email.
                            Toast.makeText(context, pojo.getSend_email(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    /**
     * Builds the report as JSON for PrintActivityNew. The paymode and dish arrays are added only
     * when non-empty, so the receiver must handle their absence. A JSONException is only logged,
     * and the method always returns true.
     */
    public boolean createOtherReceiptDataAdv() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_date", stDt);
            jsonObject.put("end_date", endDt);
            jsonObject.put("total_order", String.valueOf(pojo.getTotal_orders()));
            jsonObject.put("sales_amount", pf.setFormat(pojo.getTotal_sales_amount()));
            JSONArray paymode = new JSONArray();
            JSONArray dishlist = new JSONArray();
            if (pojo.getPay_mode_sales() != null && !pojo.getPay_mode_sales().isEmpty()) {
                for (Pay_mode_sale m : pojo.getPay_mode_sales()) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", m.getType());
                    jsonObject1.put("sales", pf.setFormat(m.getSales()));
                    paymode.put(jsonObject1);
                }
                jsonObject.put("paymode", paymode);
            }
            jsonObject.put("cashin", pf.setFormat(pojo.getCash_in()));
            jsonObject.put("cashout", pf.setFormat(pojo.getCash_out()));

            if (pojo.getDish_list() != null && !pojo.getDish_list().isEmpty()) {
                for (int i = 0; i < pojo.getDish_list().size(); i++) {
                    Dish_list o = pojo.getDish_list().get(i);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("name", o.getDish_name());
                    // Dish counts go through setFormat here, the same as money amounts.
                    jsonObject1.put("sales", pf.setFormat(o.getCount()));
                    dishlist.put(jsonObject1);
                }
                jsonObject.put("dish", dishlist);
            }
            // Receipt type "9" and the JSON are stored in static GlobalsNew, and the same JSON is
            // also sent as the intent's text.
            GlobalsNew.setReceipttype("9");
            GlobalsNew.setJsonObject(jsonObject);

            Intent intent = new Intent(context, PrintActivityNew.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(jsonObject));
            intent.putExtra("internal", "1");
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds the report as text laid out by pf. Device types below 5 also get $...$ printer tokens
     * and go to PrintActivity; type 5 prints through AidlUtil. Any exception is logged, and the
     * method always returns true.
     */
    public boolean createOtherReceiptData() {
        String cDateTime = dateTimeFormat.ymdhms.format(new Date());
        StringBuilder orderformat = new StringBuilder();
        try {
            // The paper width is set first, so padLine2 and divider use the matching width.
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            if (Globals.deviceType < 5) {
                orderformat.append("$codepage3$");
                orderformat.append("$al_center$$al_center$");
                // Paper sizes other than small get the bighw token around the brand name; small
                // paper gets bold and bigh instead.
                if (M.getPapersize(context) != PrintFormat.smallsize) {
                    orderformat.append("$bighw$ $al_center$");
                    orderformat.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                } else {
                    orderformat.append("$bold$$bigh$ $al_center$");
                    orderformat.append(pf.padLine2(M.getBrandName(context), "") +
                            " $big$ $unbold$\n\n");
                }
            } else {
                // Device types 5 and above get the brand name with no printer tokens.
                orderformat.append(pf.padLine2(M.getBrandName(context), "") +
                        "\n\n");
            }
            // The location line is printed only when that custom print option is on.
            if (M.getCustomPrint(M.key_location, context)) {
                orderformat.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }
            //header
            if (PrintFormat.setSize != PrintFormat.smallsize) {
                // Wider paper puts the waiter and the time on one line; small paper splits them
                // over two lines.
                orderformat.append(pf.padLine2(M.getWaitername(context), cDateTime) + "\n");
            } else {
                orderformat.append(pf.padLine2(M.getWaitername(context), "") + "\n");
                orderformat.append(pf.padLine2(cDateTime, "") + "\n");
            }
            orderformat.append(pf.divider() + "\n");
            orderformat.append(pf.padLine2(context.getString(R.string.txt_start_date), stDt) + "\n");
            orderformat.append(pf.padLine2(context.getString(R.string.txt_end_date), endDt) + "\n");
            orderformat.append(pf.padLine2(context.getString(R.string.txt_orders), String.valueOf(pojo.getTotal_orders())) + "\n");
            orderformat.append(pf.padLine2(context.getString(R.string.txt_sales_amount), pf.setFormat(pojo.getTotal_sales_amount())) + "\n");
            // One line per payment mode, with the type on the left and the formatted amount on the
            // right.
            if (pojo.getPay_mode_sales() != null) {
                for (Pay_mode_sale m : pojo.getPay_mode_sales()) {
                    orderformat.append(pf.padLine2(m.getType(), pf.setFormat(m.getSales())) + "\n");
                }
            }
            orderformat.append(pf.padLine2(context.getString(R.string.txt_cash_in), pf.setFormat(pojo.getCash_in())) + "\n");
            orderformat.append(pf.padLine2(context.getString(R.string.txt_cash_out), pf.setFormat(pojo.getCash_out())) + "\n");
            //items
            if (pojo.getDish_list() != null && !pojo.getDish_list().isEmpty()) {
                orderformat.append(pf.divider() + "\n");
                orderformat.append(pf.padLine2(context.getString(R.string.txt_top_dishes), "") + "\n");
                for (int i = 0; i < pojo.getDish_list().size(); i++) {
                    Dish_list o = pojo.getDish_list().get(i);
                    // Here the dish count goes in unformatted, unlike in the JSON path.
                    orderformat.append(pf.padLine2(o.getDish_name(), o.getCount()) + "\n");
                }
            }
            //divider and footer
            orderformat.append(pf.divider() + "\n");
            orderformat.append(pf.defFooterTxt());
            //logs
            Log.d(TAG, "other data");
            Log.d(TAG, String.valueOf(orderformat));
            //final print data
            if (Globals.deviceType < 5) {
                // The trailing tokens feed the paper and cut it for the PrintActivity path.
                orderformat.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                Intent intent = new Intent(context, PrintActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, orderformat.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            } else if (Globals.deviceType == 5) {
                orderformat.append("\n\n\n");
                AidlUtil.getInstance().printText(orderformat.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
