package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.DineInOffline.OfflineOrderListAdapter;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.LocalOrderListAdapter;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.OrderListPojo;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Orders kept on this device (tblorder): counter orders, marked grey once uploaded, with upload,
 * reprint and cancel in LocalOrderDetailFragment. Outlets with dine-in (type "3") can switch to the
 * offline dine-in orders (tblofflineorderInfo). When the layout has a detail container, the
 * adapters work in two-pane mode.
 */
public class LocalOrderListActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "LocalOrderListActivity";
    Context context;
    RecyclerView rv;
    TextView tvnodata;
    Button btntakeaway, btndinein;
    SearchView searchView;
    boolean mTwoPane, isDinein = false;
    Filterable adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_local_order_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.title_localorder_list));

        tvnodata = findViewById(R.id.tvnodata);
        tvnodata.setVisibility(View.GONE);
        rv = findViewById(R.id.rvorder);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        if (findViewById(R.id.localorder_detail_container) != null)
            mTwoPane = true;

        btntakeaway = findViewById(R.id.btntakeaway);
        btndinein = findViewById(R.id.btndinein);
        btntakeaway.setOnClickListener(this);
        btndinein.setOnClickListener(this);
        // Offline dine-in orders exist only where dine-in runs next to the counter.
        if (!M.getType(context).equals("3"))
            findViewById(R.id.lltype).setVisibility(View.GONE);

        searchView = findViewById(R.id.sv);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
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

        setChips();
        getData();
    }

    /**
     * LocalOrderDetailFragment posts "refreshlist" after an upload or a cancel, and
     * OfflineOrderDetailFragment "refreshofflinelist" after a dine-in upload.
     */
    public void onEventMainThread(String event) {
        if (event.equals("refreshlist") || event.equals("refreshofflinelist"))
            getData();
    }

    @Override
    public void onClick(View view) {
        if (view == btntakeaway && isDinein) {
            isDinein = false;
            setChips();
            getData();
        } else if (view == btndinein && !isDinein) {
            isDinein = true;
            setChips();
            getData();
        }
    }

    private void setChips() {
        btntakeaway.setBackgroundResource(isDinein ? R.drawable.chip : R.drawable.chip_selected);
        btntakeaway.setTextColor(getResources().getColor(isDinein ? R.color.secondary_text : R.color.white));
        btndinein.setBackgroundResource(isDinein ? R.drawable.chip_selected : R.drawable.chip);
        btndinein.setTextColor(getResources().getColor(isDinein ? R.color.white : R.color.secondary_text));
    }

    /**
     * Reads every page (500 rows each, newest first) of the chosen local table and shows it with
     * a fresh adapter; the current search text is applied again.
     */
    private void getData() {
        int size;
        if (isDinein) {
            DBOfflineOrder db = new DBOfflineOrder(context);
            List<OfflineOrder> list = new ArrayList<>();
            int page = 1;
            do {
                List<OfflineOrder> part = db.getOrders(page++);
                list.addAll(part);
                if (part.size() < 500) break;
            } while (true);
            size = list.size();
            OfflineOrderListAdapter a = new OfflineOrderListAdapter(list, context, mTwoPane);
            rv.setAdapter(a);
            adapter = a;
        } else {
            DBOrder db = new DBOrder(context);
            List<OrderListPojo> list = new ArrayList<>();
            int page = 1;
            do {
                List<OrderListPojo> part = db.getOrders(page++);
                list.addAll(part);
                if (part.size() < 500) break;
            } while (true);
            size = list.size();
            LocalOrderListAdapter a = new LocalOrderListAdapter(list, context, mTwoPane);
            rv.setAdapter(a);
            adapter = a;
        }
        if (size > 0) {
            tvnodata.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            String query = searchView.getQuery().toString();
            if (!query.isEmpty())
                adapter.getFilter().filter(query);
        } else {
            tvnodata.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_foc_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.item_refresh)
            getData();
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
