/*
 * Shows the order list returned by getFOCList and reloads it on creation, on each broadcast with
 * the action "foc", and when the refresh menu item is picked. Each successful fetch replaces the
 * adapter with a new FOCOrderListAdapter and tells it whether the layout has a detail container,
 * and a null or empty result shows the no-data text instead. The receiver registered in onCreate
 * is unregistered in onDestroy, and both methods share the static loading dialog in M.
 */
package com.brileno.royalpos.ordermaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.FOCOrderListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderListPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FOCOrderListActivity extends AppCompatActivity {

    String TAG = "FOCOrderListActivity";
    RecyclerView rv;
    Context context;
    TextView tvnodata;
    /**
     * Set to true only when the inflated layout contains the detail container; the value is passed
     * to the adapter on every reload.
     */
    boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to sensor landscape or to portrait, as AppConst.isPortrait reports,
        // before the layout is set.
        if (!AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_focorder_list);

        MemoryCache mc = new MemoryCache();
        mc.clear();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;

        TextView tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText(context.getString(R.string.title_todaysorder_list));

        // From API 33 a receiver registered at runtime must be given an export flag; older
        // versions use the two-argument call.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, new IntentFilter("foc"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("foc"));
        }

        tvnodata = findViewById(R.id.tvnodata);
        tvnodata.setVisibility(View.GONE);
        rv = this.findViewById(R.id.rvorder);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);

        // The detail container exists only in the layout variant with a side detail pane, which is
        // what marks two-pane mode.
        if (findViewById(R.id.todaysorder_detail_container) != null) {
            mTwoPane = true;
        }

        getData();
    }

    /**
     * Each "foc" broadcast triggers a full reload, which replaces the current adapter.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // here the function to handle the receiving intent
        @Override
        public void onReceive(Context context, Intent intent) {
            getData();
        }
    };


    private void getData() {
        M.showLoadingDialog(context);
        Call<List<OrderListPojo>> call = APIServiceHeader.createService(context, OrderAPI.class).getFOCList(M.getRestID(context), M.getRestUniqueID(context));
        call.enqueue(new Callback<List<OrderListPojo>>() {

            @Override
            public void onResponse(Call<List<OrderListPojo>> call, Response<List<OrderListPojo>> response) {
                // The dialog is hidden before the status check, so a failed HTTP status leaves the
                // previous list on screen.
                M.hideLoadingDialog();
                if (response.isSuccessful()) {
                    final List<OrderListPojo> orderPojos = response.body();

                    // A null or empty body swaps the list for the no-data text.
                    if (orderPojos != null && orderPojos.size() > 0) {
                        tvnodata.setVisibility(View.GONE);
                        rv.setVisibility(View.VISIBLE);

                        FOCOrderListAdapter adapter = new FOCOrderListAdapter(orderPojos, context, mTwoPane);
                        rv.setAdapter(adapter);
                    } else {
                        tvnodata.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<OrderListPojo>> call, Throwable t) {
                M.hideLoadingDialog();
            }
        });
    }

    /*called on activity destroy*/
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; skipping it would leak the receiver beyond the
        // activity.
        unregisterReceiver(broadcastReceiver);
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }

    /*Inflate the menu; this adds items to the action bar if it is present.*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_foc_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*menu event handler*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back and refresh reloads the list; both still fall through to the
        // superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.item_refresh) {
            getData();
        }
        return super.onOptionsItemSelected(item);
    }
}
