package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.adapter.CustomerAdapter;
import com.brileno.royalpos.dialog.SyncCustomerDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WalletAPI;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The outlet's customers (home drawer "Customers"), read page by page from
 * customer_list_card_wise as the list is scrolled to its end. Typing filters the rows loaded;
 * submitting searches the server by name, phone or card. A tap opens the customer (CustomerAdapter);
 * the sync menu downloads all customers into the local table (SyncCustomerDialog).
 */
public class CustomerListActivity extends AppCompatActivity {

    String TAG = "CustomerListActivity";
    Context context;
    ConnectionDetector connectionDetector;
    RecyclerView rv;
    TextView tvnodata;
    SearchView searchView;
    CustomerAdapter adapter;
    List<CustomerPojo> list = new ArrayList<>();
    /**
     * page is the next page to ask for; isLast is set once a page comes back empty.
     */
    int page = 1;
    boolean isLoading = false, isLast = false, reload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_customer_list);
        context = CustomerListActivity.this;
        connectionDetector = new ConnectionDetector(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.tvheading)).setText(getString(R.string.item_customer));

        tvnodata = findViewById(R.id.tvnodata);
        tvnodata.setVisibility(View.GONE);
        rv = findViewById(R.id.rvcust);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CustomerAdapter(context);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the end of the list comes into view and no
                // search is shown.
                if (dy > 0 && !recyclerView.canScrollVertically(1)
                        && searchView.getQuery().toString().isEmpty())
                    getData();
            }
        });

        searchView = findViewById(R.id.sv);
        searchView.setQueryHint(getString(R.string.search_customer));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchCustomer(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty())
                    adapter.updateItems(list, "");
                else
                    adapter.getFilter().filter(newText);
                return false;
            }
        });

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        refresh();
    }

    /**
     * An order's payment or customer changed in its detail (TodaysOrderDetailFragment), as
     * TodaysOrderListActivity takes it: the amounts due shown are read again.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updatePT") || event.equals("refreshOrders"))
            refresh();
    }

    private void refresh() {
        page = 1;
        isLast = false;
        list = new ArrayList<>();
        reload = isLoading;
        getData();
    }

    private void getData() {
        if (isLoading || isLast)
            return;
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            return;
        }
        isLoading = true;
        M.showLoadingDialog(context);
        APIServiceHeader.createService(context, WalletAPI.class).getCustomers(M.getRestID(context), page)
                .enqueue(new Callback<List<CustomerPojo>>() {
                    @Override
                    public void onResponse(Call<List<CustomerPojo>> call, Response<List<CustomerPojo>> response) {
                        M.hideLoadingDialog();
                        isLoading = false;
                        if (reload) {
                            reload = false;
                            getData();
                            return;
                        }
                        if (response.isSuccessful()) {
                            List<CustomerPojo> result = response.body();
                            if (result != null && !result.isEmpty()) {
                                list.addAll(result);
                                page++;
                            } else
                                isLast = true;
                            adapter.updateItems(list, searchView.getQuery().toString());
                            tvnodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CustomerPojo>> call, Throwable t) {
                        M.hideLoadingDialog();
                        isLoading = false;
                        if (reload) {
                            reload = false;
                            getData();
                        }
                    }
                });
    }

    private void searchCustomer(String query) {
        if (query.trim().isEmpty())
            return;
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            return;
        }
        M.showLoadingDialog(context);
        APIServiceHeader.createService(context, WalletAPI.class).searchCustomer(M.getRestID(context), query.trim(), null)
                .enqueue(new Callback<List<CustomerPojo>>() {
                    @Override
                    public void onResponse(Call<List<CustomerPojo>> call, Response<List<CustomerPojo>> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            List<CustomerPojo> result = response.body();
                            if (result == null)
                                result = new ArrayList<>();
                            adapter.updateItems(result, "");
                            tvnodata.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CustomerPojo>> call, Throwable t) {
                        M.hideLoadingDialog();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customer_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.item_sync) {
            new SyncCustomerDialog(context).show();
        } else if (item.getItemId() == R.id.item_refresh) {
            searchView.setQuery("", false);
            refresh();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
