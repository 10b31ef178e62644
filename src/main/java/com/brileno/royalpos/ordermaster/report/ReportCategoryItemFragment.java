/*
 * Shows sales statistics for a chosen date range and an optional waiter in three lists: items,
 * categories and add-ons. The lists come from a chain of report calls in which getData fetches
 * items and, on success, calls getCategoryData, which then calls getPrefData. Each date field
 * shows human-readable text, while its tag holds the defaultfmt string that the API calls,
 * comparisons and email requests read. The options menu prints the loaded item and category data,
 * either as a JSON receipt or as a marked-up text receipt, or emails the report through the API.
 */
package com.brileno.royalpos.ordermaster.report;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.RcategoryAdapter;
import com.brileno.royalpos.adapter.report.RitemAdapter;
import com.brileno.royalpos.adapter.report.RprefAdapter;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.Category_Statistics;
import com.brileno.royalpos.model.Dish_Statistics;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pref_category_data;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.model.Waiter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handler serves the date fields, both search buttons and the spinner icon,
 * dispatching by comparing the clicked view with each field.
 */
public class ReportCategoryItemFragment extends Fragment implements View.OnClickListener {
    String TAG = "ReportCategoryItem";

    RecyclerView rvcategory, rvitrem, rvpref;
    EditText etstart, etend;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * defaultfmt formats the tag values sent to the server and parsed back for date comparisons;
     * dtfmt formats only the visible text. Both come from the shared dateTimeFormat instance.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd, dtfmt = dateTimeFormat.ddMMMMyyyy;
    Context context;
    ConnectionDetector connectionDetector;
    String restname, restid, runid;
    RcategoryAdapter cadapter;
    RitemAdapter iadapter;
    RprefAdapter padapter;
    TextView ivsearch, ivsearch1;
    /**
     * Each list is cleared when its fetch starts and is replaced by the server's list only when
     * that list is non-empty. The print paths read only dishList and catList.
     */
    List<Dish_Statistics> dishList = new ArrayList<>();
    List<Category_Statistics> catList = new ArrayList<>();
    List<Pref_category_data> prefList = new ArrayList<>();
    SwipeRefreshLayout srl;

    Spinner spnuser;
    ImageView ivspnuser;
    /**
     * A null selUser means every waiter, so the report calls send "all" instead of a user id.
     */
    Waiter selUser;

    PrintFormat pf;
    /**
     * Set only when the item report succeeds with a non-null body, so printed receipts show the
     * range of the last loaded data rather than whatever the fields currently hold.
     */
    String stDt, endDt;

    String cashprintermodel, cashprintertarget;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the fragment's onCreateOptionsMenu is called and the print and email items
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_report_category_item, container, false);
        new MemoryCache();

        context = getActivity();
        connectionDetector = new ConnectionDetector(getActivity());
        pf = new PrintFormat(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Printer settings are loaded from the default shared preferences here; both print paths
        // later branch on Globals.deviceType.
        Globals.loadPreferences(preferences);
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

        ivsearch = (TextView) view.findViewById(R.id.ivsearch);
        ivsearch1 = (TextView) view.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);
        ivsearch.setOnClickListener(this);
        // Only one of the two search buttons is visible, chosen by orientation, and both route to
        // getData through onClick.
        if (AppConst.isPortrait(context)) {
            ivsearch.setVisibility(View.GONE);
        } else {
            ivsearch1.setVisibility(View.GONE);
        }
        etstart = (EditText) view.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);

        etend = (EditText) view.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        spnuser = (Spinner) view.findViewById(R.id.spnuser);
        ivspnuser = (ImageView) view.findViewById(R.id.ivspnuser);

        rvcategory = (RecyclerView) view.findViewById(R.id.rvcategory);
        rvcategory.setLayoutManager(new LinearLayoutManager(context));
        rvcategory.setHasFixedSize(true);
        rvcategory.setNestedScrollingEnabled(false);

        rvitrem = (RecyclerView) view.findViewById(R.id.rvitem);
        rvitrem.setLayoutManager(new LinearLayoutManager(context));
        rvitrem.setHasFixedSize(true);
        rvitrem.setNestedScrollingEnabled(false);

        rvpref = (RecyclerView) view.findViewById(R.id.rvpref);
        rvpref.setLayoutManager(new LinearLayoutManager(context));
        rvpref.setHasFixedSize(true);
        rvpref.setNestedScrollingEnabled(false);

        restname = M.getRestName(context);
        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);
        // Tags must be set before getData runs and before the watcher is attached, because both
        // call getTag().toString(), which would throw on a null tag. Both fields start at today's
        // date.
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(dtfmt.format(new Date()));

        // The first load uses today's range with selUser still null, because setWaiterList runs
        // afterwards.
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
                // Compares the parsed tags rather than the visible text. If the start moves past
                // the end, the end copies both the start's text and its tag; for example, a start
                // of the 10th and an end of the 5th leave both fields at the 10th. Only the start
                // field is watched.
                Date stdate = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                Date enddate = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                if (enddate.before(stdate)) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag(etstart.getTag().toString());
                }
            }
        });
        // Pull-to-refresh reruns the whole item, category and add-on chain with the current
        // fields.
        srl.setOnRefreshListener(this::getData);

        ivspnuser.setOnClickListener(this);
        setWaiterList();
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == etstart) {
            Calendar cal = Calendar.getInstance();
            // Each picker's calendar is seeded from its field's tag, so it opens on the current
            // selection.
            cal.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0, cal, false);
        } else if (view == etend) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // The start field passes the current time and 0 as the two long arguments, while the
            // end field passes 0 and the start date's milliseconds, tying the end picker to the
            // chosen start.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt,
                    0, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), cal, false);
        } else if (view == ivsearch1 || view == ivsearch) {
            getData();
        } else if (view == ivspnuser) {
            // Tapping the icon opens the spinner's dropdown as if the spinner itself had been
            // tapped.
            spnuser.performClick();
        }
    }

    /**
     * First step of the fetch chain. Any loading dialog still showing is hidden before a new one
     * is shown, so dialogs do not stack. The refresh indicator is stopped right after the call is
     * queued, not when the response arrives.
     */
    private void getData() {
        dishList.clear();
        if (connectionDetector.isConnectingToInternet()) {

            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();

            M.showLoadingDialog(context);
            AdminAPI mApiService = APIServiceHeader.createService(context, AdminAPI.class);
            // The waiter filter is "all" when selUser is null, otherwise the selected waiter's
            // user id as a string.
            mApiService.itemReport(restid, runid, etstart.getTag().toString(), etend.getTag().toString(), selUser == null ? "all" : selUser.getUser_id().toString())
                    .enqueue(new Callback<List<Dish_Statistics>>() {
                        @Override
                        public void onResponse(Call<List<Dish_Statistics>> call, Response<List<Dish_Statistics>> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                List<Dish_Statistics> itemList = response.body();
                                if (itemList != null) {
                                    // The tags are read when the response arrives, not when the
                                    // request was sent, so a range edited while the call was
                                    // pending is the one recorded.
                                    stDt = etstart.getTag().toString();
                                    endDt = etend.getTag().toString();
                                    // An empty list only hides the recycler; dishList stays empty
                                    // because it was cleared before the call.
                                    if (itemList.size() > 0) {
                                        dishList = itemList;
                                        rvitrem.setVisibility(View.VISIBLE);
                                        iadapter = new RitemAdapter(itemList, context);
                                        rvitrem.setAdapter(iadapter);
                                    } else
                                        rvitrem.setVisibility(View.GONE);
                                } else {
                                    rvitrem.setVisibility(View.GONE);
                                }
                                // The chain continues for a successful response even with a null
                                // body. After an HTTP error or a failure it stops, so categories
                                // and add-ons are not reloaded.
                                getCategoryData();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Dish_Statistics>> call, Throwable t) {
                            M.hideLoadingDialog();
                            M.showToast(context, context.getString(R.string.no_internet_error));
                        }
                    });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    /**
     * Last step of the chain, called from getCategoryData; it fills the add-on list and starts no
     * further request.
     */
    private void getPrefData() {
        prefList.clear();
        if (connectionDetector.isConnectingToInternet()) {

            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();

            M.showLoadingDialog(context);
            AdminAPI mApiService = APIServiceHeader.createService(context, AdminAPI.class);
            mApiService.addOnsReport(restid, runid, etstart.getTag().toString(), etend.getTag().toString(), selUser == null ? "all" : selUser.getUser_id().toString())
                    .enqueue(new Callback<List<Pref_category_data>>() {
                        @Override
                        public void onResponse(Call<List<Pref_category_data>> call, Response<List<Pref_category_data>> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                List<Pref_category_data> itemList = response.body();
                                if (itemList != null) {
                                    if (itemList.size() > 0) {
                                        prefList = itemList;
                                        rvpref.setVisibility(View.VISIBLE);
                                        padapter = new RprefAdapter(itemList, context);
                                        rvpref.setAdapter(padapter);
                                    } else
                                        rvpref.setVisibility(View.GONE);
                                } else {
                                    rvpref.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Pref_category_data>> call, Throwable t) {
                            M.hideLoadingDialog();
                            M.showToast(context, context.getString(R.string.no_internet_error));
                        }
                    });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    /**
     * Does not hide an existing dialog first, since getData's onResponse has already hidden its
     * own before calling here.
     */
    private void getCategoryData() {
        catList.clear();
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AdminAPI mApiService = APIServiceHeader.createService(context, AdminAPI.class);
            mApiService.categoryReport(restid, runid, etstart.getTag().toString(), etend.getTag().toString(), selUser == null ? "all" : selUser.getUser_id().toString())
                    .enqueue(new Callback<List<Category_Statistics>>() {
                        @Override
                        public void onResponse(Call<List<Category_Statistics>> call, Response<List<Category_Statistics>> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                List<Category_Statistics> categoryList = response.body();
                                if (categoryList != null) {
                                    if (categoryList.size() > 0) {
                                        catList = categoryList;
                                        rvcategory.setVisibility(View.VISIBLE);
                                        cadapter = new RcategoryAdapter(categoryList, context);
                                        rvcategory.setAdapter(cadapter);
                                    } else
                                        rvcategory.setVisibility(View.GONE);
                                } else {
                                    rvcategory.setVisibility(View.GONE);
                                }
                            }
                            // Unlike getData, this continues to getPrefData after any response,
                            // including an unsuccessful one; only onFailure ends the chain.
                            getPrefData();
                        }

                        @Override
                        public void onFailure(Call<List<Category_Statistics>> call, Throwable t) {
                            M.hideLoadingDialog();
                            M.showToast(context, context.getString(R.string.no_internet_error));
                        }
                    });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Builds the spinner with the "all" label at position 0 and waiter i at position i + 1, so a
     * selection maps back to a waiter through position - 1. The full name is shown, falling back
     * to the user name when the full name is null or empty.
     */
    private void setWaiterList() {
        DBWaiter dbWaiter = new DBWaiter(context);
        ArrayList<Waiter> waiters = (ArrayList<Waiter>) dbWaiter.getWaiterList("no", null);
        List<String> waiterNames = new ArrayList<>();
        waiterNames.add(context.getString(R.string.txt_all));
        for (Waiter w : waiters) {
            if (w.getFull_name() != null && !w.getFull_name().isEmpty())
                waiterNames.add(w.getFull_name());
            else waiterNames.add(w.getUser_name());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt, waiterNames);
        spnuser.setAdapter(adapter);
        spnuser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no stored waiters, selections are ignored and selUser stays null. Choosing
                // a waiter does not reload anything; the search button or a refresh must be used.
                if (!waiters.isEmpty()) {
                    if (position == 0) {
                        selUser = null;
                    } else {
                        selUser = waiters.get(position - 1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_stock_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    DialogReportEmail dialogReportEmail;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_print) {
            // Printing happens only when items or categories were loaded; add-on data is never
            // printed.
            if (!dishList.isEmpty() || !catList.isEmpty()) {
                // With advanced bill printing on and deviceType below 5, only the JSON receipt is
                // sent; otherwise createOtherReceiptData prints the plain report.
                if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType < 5) {
                    createOtherReceiptDataAdv();
                } else {
                    createOtherReceiptData();
                }
            }
        } else if (item.getItemId() == R.id.item_email) {
            // The email callback sends the fields' current tags, not stDt or endDt, with null
            // category, sub-category and dish filters. It requires at least one address from the
            // dialog.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), view1 -> {
                if (dialogReportEmail.elist != null && dialogReportEmail.elist.size() > 0) {
                    String emails = TextUtils.join(",", dialogReportEmail.elist);
                    sendEmail(etstart.getTag().toString(), etend.getTag().toString(),
                            null, null, null, emails);
                } else
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
            });
            dialogReportEmail.show();
        }
        // Always defers to the superclass result, even for the items handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the "cat_item" report type with the same waiter filter as the fetches. A successful
     * response toasts the server's send_email text; an unsuccessful one shows nothing but still
     * hides the dialog.
     */
    private void sendEmail(String stdate, String enDate, String catid, String icatid, String dishname, String emails) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AdminAPI mApiService = APIServiceHeader.createService(context, AdminAPI.class);
            mApiService.sendReportEmail(restid, runid, stdate, enDate, catid, icatid, dishname, emails, "cat_item", selUser == null ? "all" : selUser.getUser_id().toString())
                    .enqueue(new Callback<SendEmailPojo>() {
                        @Override
                        public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                            if (response.isSuccessful()) {
                                SendEmailPojo sendEmailPojo = response.body();
                                if (sendEmailPojo != null) {
                                    Toast.makeText(context, sendEmailPojo.getSend_email(), Toast.LENGTH_SHORT).show();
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
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    /**
     * Builds a JSON receipt with "category" and "dish" arrays whose entries hold name, qty and a
     * formatted price, plus the recorded start and end dates. Receipt type "8" and the object are
     * stored in GlobalsNew, and the same JSON is passed as the intent text. Prices here come from
     * getPrice, while the text receipt uses getTotal_amount. Returns true even when a
     * JSONException is caught.
     */
    public boolean createOtherReceiptDataAdv() {
        try {
            JSONObject others = new JSONObject();
            JSONArray itemArr = new JSONArray(), categoryArr = new JSONArray();
            for (Dish_Statistics item : dishList) {
                JSONObject ni = new JSONObject();
                ni.put("name", item.getDish_name());
                ni.put("qty", item.getQuantity());
                ni.put("price", pf.setFormat(item.getPrice()));
                itemArr.put(ni);
            }

            for (Category_Statistics category : catList) {
                JSONObject nc = new JSONObject();
                nc.put("name", category.getCuisine_name());
                nc.put("qty", category.getQuantity());
                nc.put("price", pf.setFormat(category.getPrice()));
                categoryArr.put(nc);
            }

            others.put("category", categoryArr);
            others.put("dish", itemArr);
            others.put("start_date", stDt);
            others.put("end_date", endDt);
            GlobalsNew.setReceipttype("8");
            GlobalsNew.setJsonObject(others);
            Intent intent = new Intent(context, PrintActivityNew.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s", others));
            intent.putExtra("internal", "1");
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a text receipt with a brand header, the waiter, a timestamp, the report range, then
     * item rows and category rows. When deviceType is below 5, $...$ markup tokens are embedded
     * for PrintActivity; when it is exactly 5, the text goes to the AidlUtil printer. Other device
     * types only log the text.
     */
    public boolean createOtherReceiptData() {
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder builder = new StringBuilder();

        try {
            // The paper width must be set before any padLine or divider call so that column widths
            // match the configured bill width.
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            if (Globals.deviceType < 5) {
                builder.append("$codepage3$");
                builder.append("$al_center$" + "$al_center$");
                // On small paper the brand line is bold and tall; otherwise it uses the
                // double-size token.
                if (M.getPapersize(context) != PrintFormat.smallsize) {
                    builder.append("$bighw$ " + "$al_center$");
                    builder.append(pf.padLine2(M.getBrandName(context), "") + " $big$ " + "\n\n");
                } else {
                    builder.append("$bold$" + "$bigh$ " + "$al_center$");
                    builder.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$" + "\n\n");
                }
            } else {
                builder.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
            }

            if (M.getCustomPrint(M.key_location, context)) {
                builder.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }
            // On wider paper the waiter name and timestamp share one padded line; on small paper
            // each gets its own line.
            if (PrintFormat.setSize != PrintFormat.smallsize) {
                builder.append(pf.padLine2(M.getWaitername(context), datetime) + "\n");
            } else {
                builder.append(pf.padLine2(M.getWaitername(context), "") + "\n");
                builder.append(pf.padLine2(datetime, "") + "\n");
            }
            builder.append(pf.divider() + "\n");
            builder.append(pf.padLine2(context.getString(R.string.txt_start_date), stDt) + "\n");
            builder.append(pf.padLine2(context.getString(R.string.txt_end_date), endDt) + "\n");
            builder.append(pf.padLine2(context.getString(R.string.txt_items), "") + "\n");
            for (Dish_Statistics item : dishList) {
                // Each row is name, quantity and the formatted total amount, laid out by padLine5.
                builder.append(pf.padLine5(item.getDish_name(), item.getQuantity(), pf.setFormat(item.getTotal_amount())) + "\n");
            }
            builder.append(pf.divider() + "\n");
            builder.append(pf.padLine2(context.getString(R.string.txt_categories), "") + "\n");
            for (Category_Statistics item : catList) {
                builder.append(pf.padLine5(item.getCuisine_name(), item.getQuantity(), pf.setFormat(item.getTotal_amount())) + "\n");
            }
            builder.append(pf.divider() + "\n");

            builder.append(pf.defFooterTxt());

            Log.d(TAG, "other data");
            Log.d(TAG, "" + builder);

            if (Globals.deviceType < 5) {
                // The feed and cut tokens are appended after logging, so the logged text excludes
                // them.
                builder.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                Intent intent = new Intent(context, PrintActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            } else if (Globals.deviceType == 5) {
                builder.append("\n\n\n");
                // The AidlUtil singleton prints the text and then cuts the paper, without starting
                // an activity.
                AidlUtil.getInstance().printText(builder.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The loading dialog belongs to the shared M helper, so it is hidden here to keep it from
        // outliving the fragment while a request is still pending.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
}
