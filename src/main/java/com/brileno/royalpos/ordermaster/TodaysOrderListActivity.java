/*
 * Lists a restaurant's orders from the server in one of two modes. In period mode, a spinner picks
 * a duration key, and an optional payment-mode picker switches to a separate payment-wise
 * endpoint. In date mode, a single day chosen in a date picker is sent instead. Every successful
 * fetch builds a new OrderListAdapter, and the search box filters only that adapter's rows.
 * Payment modes are read from the local table first and requested from the server only when the
 * table is empty. String events on EventBus either refetch in the current mode or close the
 * screen.
 */
package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.OrderListAdapter;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderListPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for the spinner row, the date label and the payment row.
 */
public class TodaysOrderListActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "TodaysOrderList";
    /**
     * This is true only when the layout has the detail container; it is passed to every
     * OrderListAdapter built here.
     */
    boolean mTwoPane;
    Context context;
    ConnectionDetector cd;
    RecyclerView rv;
    TextView tvnodata, tvpaymentmode;
    TextView tvdate;
    LinearLayout llspn;
    Spinner spn;
    FrameLayout lldt;
    OrderListAdapter adapter;
    /**
     * The key is lowercase with underscores, built from en_dlist; for example, "This Month"
     * becomes "this_month". It is null in date mode, so no period is sent there.
     */
    String duration = null;
    /**
     * dlist holds the translated labels the spinner shows, and en_dlist holds the English labels
     * at the same indices. One spinner position indexes both, so entries must always be added to
     * the two lists in step.
     */
    ArrayList<String> dlist = new ArrayList<>();
    ArrayList<String> en_dlist = new ArrayList<>();
    /**
     * isdatefilter chooses between period mode and date mode. ispaymentfilter chooses between
     * getData and getDataPayModeWise when refetching.
     */
    Boolean isdatefilter = false, ispaymentfilter = false;
    LinearLayout llpay;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;
    /**
     * pnmlist is always one longer than plist: index 0 is "All", and each later index i names
     * plist entry i - 1.
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    ArrayList<String> pnmlist = new ArrayList<>();
    String pm_id = null;
    /**
     * This is set when the payment row was tapped before any modes were loaded, so the server
     * callback in getPaymentMode can open the picker later.
     */
    boolean isPickerRequested = false;
    PlanHelper planHelper;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_todaysorder_list);
        new MemoryCache();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Registration is guarded so that recreating the activity doesn't register it twice; it is
        // undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        context = this;
        cd = new ConnectionDetector(context);
        planHelper  = new PlanHelper();
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.title_todaysorder_list));
        llspn = findViewById(R.id.llspn);
        spn = findViewById(R.id.spn);

        searchView = findViewById(R.id.sv);

        tvdate = findViewById(R.id.tvdate);
        tvdate.setVisibility(View.VISIBLE);
        tvpaymentmode = findViewById(R.id.tvpaymentmode);
        tvpaymentmode.setText(context.getString(R.string.txt_all));
        tvnodata = findViewById(R.id.tvnodata);
        tvnodata.setVisibility(View.GONE);
        llpay = findViewById(R.id.llpay);
        lldt = findViewById(R.id.lldt);
        // The screen starts in period mode, so the date container stays hidden until the date
        // filter is chosen from the menu.
        lldt.setVisibility(View.GONE);

        rv = findViewById(R.id.rvorder);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        if (findViewById(R.id.todaysorder_detail_container) != null)
            mTwoPane = true;

        // onCreate never calls getData directly. The first fetch comes from the spinner reporting
        // its initial selection, position 0, once it is laid out.
        setSpinner();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both callbacks only filter rows already fetched; no request is made. Before the
                // first successful fetch, adapter is null and the query is ignored.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });

        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The English label is used, so the key sent to the server doesn't change with the
                // device language.
                duration = en_dlist.get(spn.getSelectedItemPosition()).toString().toLowerCase().replace(" ", "_");
                // Changing the period keeps an active payment filter and refetches through the
                // payment-wise endpoint.
                if (!ispaymentfilter)
                    getData();
                else
                    getDataPayModeWise();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        llspn.setOnClickListener(this);
        tvdate.setOnClickListener(this);

        llpay.setOnClickListener(this);

        tvdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The date picker writes both the tag and the text. A fetch happens only when the
                // tag holds a date, so text changes made in period mode, where the tag is unset,
                // fetch nothing.
                if (tvdate.getTag() != null && !tvdate.getTag().toString().isEmpty())
                    getData();
            }
        });

        getPaymentMode();
    }

    /**
     * greenrobot EventBus delivers events to this method on the main thread. Refresh events reload
     * in whichever mode is active, and the two order-editing events close the screen.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updatePT") || event.equals("refreshOrders")) {
            if (ispaymentfilter)
                getDataPayModeWise();
            else
                getData();
        } else if (event.equals("add_reorder") || event.equals("modifyOrder"))
            finish();
    }

    @Override
    public void onClick(View view) {

        if (view == llspn) {
            spn.performClick();
        } else if (view == tvdate) {
            Calendar cal = Calendar.getInstance();
            // The tag holds the chosen day in defaultfmt form, and the picker is preset to it. The
            // label is clickable only in date mode, where setData has already set the tag.
            Date d = dateTimeFormat.convertStringToDate(tvdate.getTag().toString(), defaultfmt);
            cal.setTime(d);
            dateTimeFormat.openDateTimePicker(context, tvdate, dtfmt, defaultfmt, new Date().getTime(), 0, cal, false);
        } else if (view == llpay) {
            setPaymentModeData();
        }

    }

    /**
     * Switches the screen between the two modes. Both branches hide the list and the no-data text
     * until a response arrives, and both post "clear" on EventBus.
     */
    private void setData() {
        rv.setVisibility(View.GONE);
        tvnodata.setVisibility(View.GONE);
        if (isdatefilter) {
            llpay.setVisibility(View.GONE);
            lldt.setVisibility(View.VISIBLE);
            llspn.setVisibility(View.GONE);
            llspn.setClickable(false);
            spn.setClickable(false);
            tvdate.setClickable(true);
            duration = null;
            // The tag must be set before the text. The text change reaches the watcher above,
            // which sees the tag and fetches today's orders, so entering date mode loads data
            // without an explicit getData call.
            tvdate.setTag(defaultfmt.format(new Date()));
            tvdate.setText(dtfmt.format(new Date()));
            EventBus.getDefault().post("clear");
        } else {
            llpay.setVisibility(View.VISIBLE);
            lldt.setVisibility(View.GONE);
            llspn.setVisibility(View.VISIBLE);
            llspn.setClickable(true);
            spn.setClickable(true);
            tvdate.setClickable(false);
            // Going back to period mode drops the payment filter, resets the label to "All" and
            // reloads with the spinner's current period.
            duration = en_dlist.get(spn.getSelectedItemPosition()).toString().toLowerCase().replace(" ", "_");
            EventBus.getDefault().post("clear");
            tvpaymentmode.setText(context.getString(R.string.txt_all));
            pm_id = null;
            getData();
        }
    }

    /**
     * Opens the payment-mode picker when the modes are loaded. Otherwise it asks getPaymentMode to
     * load them and defers the picker.
     */
    private void setPaymentModeData() {

        if (plist != null && plist.size() > 0) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_inactive_table);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

            TextView tvheading = dialog.findViewById(R.id.tvheading);
            tvheading.setText(getString(R.string.select_payment_type));

            ListView lvtable = dialog.findViewById(R.id.lvtable);
            ImageView ivclose = dialog.findViewById(R.id.ivclose);

            ivclose.setOnClickListener(view -> dialog.dismiss());

            CustomListAdapter customListAdapter = new CustomListAdapter(context, pnmlist);
            lvtable.setAdapter(customListAdapter);

            lvtable.setOnItemClickListener((adapterView, view, i, l) -> {
                // Row 0 is "All". It turns off the payment filter and reloads through getData;
                // pm_id is kept but getData never sends it.
                if (i == 0) {
                    dialog.dismiss();
                    ispaymentfilter = false;
                    tvpaymentmode.setText(context.getString(R.string.txt_all));
                    getData();
                } else {
                    ispaymentfilter = true;
                    // The index is shifted by one because pnmlist starts with the extra "All" row.
                    pm_id = plist.get(i - 1).getId();
                    tvpaymentmode.setText(plist.get(i - 1).getType());
                    dialog.dismiss();
                    getDataPayModeWise();
                }
            });
            dialog.show();
        } else {
            // If the local table now supplies the modes, the lists are filled at once but the
            // picker is not opened here; the next tap shows it. Only the server path consults this
            // flag.
            isPickerRequested = true;
            getPaymentMode();
        }
    }

    /**
     * Fills the period spinner. One brand id gets only "Today", and every other brand gets six
     * periods.
     */
    private void setSpinner() {
        if (dlist == null)
            dlist = new ArrayList<>();

        dlist.clear();
        en_dlist.clear();

        dlist.add(getString(R.string.today));
        en_dlist.add("Today");

        if (!M.getBrandId(context).equals("schmi194")) {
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
        }

        // The closed spinner uses spinner_end_row with its text view txt, and the open list uses
        // spinner_row.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(context, R.layout.spinner_end_row, R.id.txt, dlist);
        adp.setDropDownViewResource(R.layout.spinner_row);
        spn.setAdapter(adp);
    }

    /**
     * Both modes share one endpoint. Period mode sends the duration with a null date. Date mode
     * sends a null duration, cleared by setData, with the tag's date. The three other filter
     * arguments are always null.
     */
    private void getData() {
        if (cd.isConnectingToInternet()) {
            OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
            String date = isdatefilter ? tvdate.getTag().toString() : null;
            Call<List<OrderListPojo>> call = apiService.getTodaysOrder(M.getRestID(context), M.getRestUniqueID(context),
                    duration, null, null, null, date);
            call.enqueue(new Callback<List<OrderListPojo>>() {
                @Override
                public void onResponse(Call<List<OrderListPojo>> call, Response<List<OrderListPojo>> response) {
                    // An unsuccessful response leaves the previous list and no-data state on
                    // screen.
                    if (response.isSuccessful()) {
                        List<OrderListPojo> orderList = response.body();
                        if (orderList != null && orderList.size() > 0) {
                            tvnodata.setVisibility(View.GONE);
                            rv.setVisibility(View.VISIBLE);
                            // A new adapter is built on each success, so any search text typed
                            // earlier is not applied to the new rows.
                            adapter = new OrderListAdapter(orderList, context, mTwoPane);
                            rv.setAdapter(adapter);
                        } else {
                            tvnodata.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<OrderListPojo>> call, Throwable t) {
                    // A failed call shows the no-data text. A device with no connection only gets
                    // the toast, and whatever list is on screen stays.
                    tvnodata.setVisibility(View.VISIBLE);
                    rv.setVisibility(View.GONE);
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * No date is sent, so the payment filter combines only with the spinner period. Date mode
     * always clears ispaymentfilter and hides the payment row.
     */
    private void getDataPayModeWise() {
        if (cd.isConnectingToInternet()) {
            OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
            Call<List<OrderListPojo>> call = apiService.orderByPaymentMode(M.getRestID(context),
                    M.getRestUniqueID(context), pm_id, duration);
            call.enqueue(new Callback<List<OrderListPojo>>() {
                @Override
                public void onResponse(Call<List<OrderListPojo>> call, Response<List<OrderListPojo>> response) {
                    if (response.isSuccessful()) {
                        List<OrderListPojo> orderList = response.body();
                        if (orderList != null && orderList.size() > 0) {
                            tvnodata.setVisibility(View.GONE);
                            rv.setVisibility(View.VISIBLE);
                            adapter = new OrderListAdapter(orderList, context, mTwoPane);
                            rv.setAdapter(adapter);
                        } else {
                            tvnodata.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<OrderListPojo>> call, Throwable t) {
                    tvnodata.setVisibility(View.VISIBLE);
                    rv.setVisibility(View.GONE);
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Loads the payment modes into plist and pnmlist. The server is used only when the local table
     * returns nothing.
     */
    void getPaymentMode() {

        // isRestricted is computed once and read by both the local path and the server callback.
        // When the plan hides partial amounts, no Partial entry is added.
        boolean isRestricted = planHelper.isHide(PlanHelper.partialAmount,context);

        DBPaymentType dbPaymentType = new DBPaymentType(context);
        List<PaymentModePojo> list = dbPaymentType.getPaymenttype();
        if (list != null && list.size() > 0) {
            if (plist == null)
                plist = new ArrayList<>();
            plist.clear();
            plist.addAll(list);
            pnmlist.clear();
            pnmlist.add(context.getString(R.string.txt_all));
            for (PaymentModePojo p : plist)
                pnmlist.add(p.getType());

            if(!isRestricted){
                // extra entry for partially paid orders
                PaymentModePojo pm = new PaymentModePojo();
                // If Partial is picked, this id becomes pm_id and is sent to orderByPaymentMode
                // like any other mode id.
                pm.setId("-2");
                pm.setType(context.getString(R.string.txt_partial));
                plist.add(pm);
                pnmlist.add(pm.getType());
            }
        } else {
            if (cd.isConnectingToInternet()) {
                OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
                Call<List<PaymentModePojo>> call = apiService.getPaymentMode(M.getRestID(context), M.getRestUniqueID(context));
                // The server path always refills plist and rebuilds the names, and opens the
                // picker when a tap asked for it or while a payment filter is active.
                call.enqueue(new Callback<List<PaymentModePojo>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<PaymentModePojo>> call, @NonNull Response<List<PaymentModePojo>> response) {
                        if (response.isSuccessful()) {
                            List<PaymentModePojo> list = response.body();
                            // A null body changes nothing. An empty list clears plist but leaves
                            // pnmlist as it was, and no picker opens.
                            if (list != null) {
                                if (plist == null)
                                    plist = new ArrayList<>();
                                plist.clear();
                                plist.addAll(list);
                                if (plist.size() > 0) {
                                    {
                                        pnmlist.clear();
                                        pnmlist.add(context.getString(R.string.txt_all));
                                        for (PaymentModePojo p : plist)
                                            pnmlist.add(p.getType());

                                        if(!isRestricted) {
                                            PaymentModePojo pm = new PaymentModePojo();
                                            pm.setId("-2");
                                            pm.setType(context.getString(R.string.txt_partial));
                                            plist.add(pm);
                                            pnmlist.add(pm.getType());
                                        }

                                        if (ispaymentfilter || isPickerRequested) {
                                            isPickerRequested = false;
                                            setPaymentModeData();
                                        }

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<PaymentModePojo>> call, @NonNull Throwable t) {
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // M.pDialog is a shared loading dialog. It is closed here, because a dialog still showing
        // when its activity is destroyed leaks its window.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_list, menu);
        // This screen lists only server orders, so the online menu item is hidden. The offline
        // item instead switches to LocalOrderListActivity.
        menu.findItem(R.id.item_online).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_filter:
                // item_filter enters date mode and item_filter1 returns to period mode. Each acts
                // only when it changes the mode, and both drop the payment filter.
                if (!isdatefilter) {
                    isdatefilter = true;
                    ispaymentfilter = false;
                    setData();
                }
                break;
            case R.id.item_filter1:
                if (isdatefilter) {
                    isdatefilter = false;
                    ispaymentfilter = false;
                    setData();
                }
                break;

            case R.id.item_offline:
                Intent intent = new Intent(context, LocalOrderListActivity.class);
                // This screen is finished before the local list starts, so the local list replaces
                // it instead of stacking on top.
                finish();
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three request codes are forwarded to the fragment in content_frame. Results with
        // any other code stop at the superclass.
        if (requestCode == 501)
            getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
        else if (requestCode == PlaceOrder.CARDMEMSHIP_INTENT)
            getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
        else if (requestCode == 702)
            getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the rows of the payment-mode picker from pnmlist. It is an inner class, so it can
     * read tvpaymentmode to mark the current choice.
     */
    public class CustomListAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> items;

        public CustomListAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled rows are reused, so the colour and check mark must be set on every call, as
            // done below.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.pt_row, viewGroup, false);
            }

            final String item = items.get(i);

            ImageView ivcheck = view.findViewById(R.id.ivcheck);

            TextView txt = view.findViewById(R.id.txt);
            txt.setText(item);


            // The current choice is matched by its displayed name. "All" is checked when no
            // payment filter is set, and two modes sharing one name would both show as checked.
            if (item.equals(tvpaymentmode.getText().toString())) {
                txt.setTextColor(context.getResources().getColor(R.color.base_color));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                txt.setTextColor(context.getResources().getColor(R.color.primary_text));
                ivcheck.setVisibility(View.GONE);
            }

            return view;
        }
    }

}
