/*
 * Shows the appointments of one customer, whose id arrives in the starting intent, loading them
 * page by page from the appointment service as the user scrolls. currentPage is the shared cursor:
 * the scroll listener advances it before calling getData. getData, its callbacks and updateView
 * read it to decide whether to show the loading dialog, whether to replace or append rows, and
 * whether an empty result means no data at all. When a later page cannot be fetched, the counter
 * is moved back so the next scroll asks for the same page.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.AppointmentListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.AppointmentPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustAppointmentListActivity extends AppCompatActivity {
    String TAG = "CustAppointmentListActivity";
    ConnectionDetector connectionDetector;
    Context context;
    RecyclerView rv;
    /**
     * Whether or not the activity is in two-pane mode, i.e. a detail container
     * is present in the layout.
     */
    private boolean mTwoPane;
    String custid, custnm;
    LinearLayout lldata;
    TextView tvnodata;
    NestedScrollView nsv;
    /**
     * Page numbers start at 1, and only page 1 gets the loading dialog and the empty-state text.
     */
    int currentPage = 1;
    AppointmentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(CustAppointmentListActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_customer_appointment_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.activity_title_appointment_list));

        if (findViewById(R.id.appointment_detail_container) != null) {
            mTwoPane = true;
        }
        context = this;
        connectionDetector = new ConnectionDetector(context);
        custid = getIntent().getStringExtra("custid");
        custnm = getIntent().getStringExtra("custname");
        rv = findViewById(R.id.rvappointments);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        // Lets the enclosing NestedScrollView do all the scrolling, so its scroll listener, not
        // the RecyclerView, detects the bottom.
        rv.setNestedScrollingEnabled(false);
        nsv = findViewById(R.id.nsv);
        tvnodata = findViewById(R.id.tvnodata);
        tvnodata.setVisibility(View.GONE);
        lldata = findViewById(R.id.lldata);
        // Starts with an empty adapter so that later pages can be appended to its items.
        adapter = new AppointmentListAdapter(new ArrayList<AppointmentPojo>(), context, mTwoPane);
        rv.setAdapter(adapter);
        getData();

        // load the next page when the scroll view reaches its bottom
        nsv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, i, i1, i2, i3) -> {
            // i1 is the new vertical scroll offset; the bottom is reached when it equals content
            // height minus viewport height. For example, content 3000 px tall in a 1200 px view
            // triggers at 1800.
            if (i1 == nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) {
                setCurrentPage(getCurrentPage() + 1);
                getData();
            }
        });
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            if (getCurrentPage() == 1)
                M.showLoadingDialog(context);
            // The page number is sent as a decimal string together with the customer id.
            APIServiceHeader.createService(context, AppointmentAPI.class).getCustAppointments(custid, String.format("%d", getCurrentPage())).enqueue(new Callback<List<AppointmentPojo>>() {
                @Override
                public void onResponse(Call<List<AppointmentPojo>> call, Response<List<AppointmentPojo>> response) {
                    if (getCurrentPage() == 1)
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<AppointmentPojo> list = response.body();
                        // A non-empty page always shows the data area. An empty or null page shows
                        // the no-data text only on page 1; on later pages the list and the counter
                        // stay as they are.
                        if (list != null && list.size() > 0) {
                            lldata.setVisibility(View.VISIBLE);
                            tvnodata.setVisibility(View.GONE);
                            updateView(list);
                        }else{
                            if (getCurrentPage() == 1) {
                                lldata.setVisibility(View.GONE);
                                tvnodata.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (getCurrentPage() > 1) {
                        setCurrentPage(getCurrentPage() - 1);
                    }
                }

                @Override
                public void onFailure(Call<List<AppointmentPojo>> call, Throwable t) {
                    // On failure the dialog is cleared, and a later page counter steps back so
                    // that page is requested again.
                    if (getCurrentPage() == 1)
                        M.hideLoadingDialog();
                    else
                        setCurrentPage(getCurrentPage() - 1);
                    Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
            // Without a connection the counter is also stepped back, since the scroll listener had
            // already advanced it.
            if (getCurrentPage() > 1)
                setCurrentPage(getCurrentPage() - 1);
        }
    }


    private void updateView(List<AppointmentPojo> list) {
        // Later pages are added to the adapter's current items and handed back; page 1 replaces
        // the contents, so a reload from page 1 starts fresh.
        if (getCurrentPage() != 1) {
            List<AppointmentPojo> listdata = adapter.getItems();
            listdata.addAll(list);
            adapter.updateItems(listdata);
        } else {
            adapter.updateItems(list);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}
