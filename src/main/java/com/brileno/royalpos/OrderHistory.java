/*
 * Fetches the restaurant's order history from the server and shows it as cards in a staggered
 * grid. onCreate locks the orientation, sets up the toolbar with an Up button and sizes the grid
 * at 2 columns in portrait or 4 in landscape, then calls setData. setData checks connectivity,
 * shows a loading dialog and enqueues a Retrofit call keyed by the stored restaurant id and unique
 * id. The callback installs a KitchenOrderAdapter on the grid and closes the dialog. The Up button
 * finishes the screen.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brileno.royalpos.adapter.KitchenOrderAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.KitchenOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistory extends AppCompatActivity {

    ConnectionDetector connectionDetector;
    String TAG = OrderHistory.this.getClass().getSimpleName();
    Context context;
    KitchenOrderAdapter adapter;
    RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked from AppConst.isPortrait, so the column count chosen below always
        // matches the locked orientation.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_order_history);
        new MemoryCache();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tvheading = findViewById(R.id.tvheading);

        tvheading.setText(R.string.activity_title_kitchen_order);
        context = this;
        this.connectionDetector = new ConnectionDetector(this.context);
        rv = findViewById(R.id.rvorders);

        // Same check as above: 2 columns in portrait, 4 in landscape; the staggered grid lets
        // order cards of different heights pack without aligning rows.
        if (AppConst.isPortrait(OrderHistory.this)) {
            rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            rv.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        }
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip re-measuring when items change.
        rv.setHasFixedSize(true);

        // Must run after rv and connectionDetector are assigned, because setData reads the
        // detector and the callback writes into rv.
        setData();

    }

    /**
     * Loads the history asynchronously; with no connection it sends no request and only shows a
     * toast, leaving the grid empty.
     */
    private void setData() {
        if (this.connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            APIServiceHeader.createService(context, OrderAPI.class)
                    .orderHistory(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<KitchenOrderPojo>>() {

                        @Override
                        public void onResponse(@NonNull Call<List<KitchenOrderPojo>> call, @NonNull Response<List<KitchenOrderPojo>> response) {

                            // The adapter is set only for a successful response with a non-null
                            // body; otherwise the grid keeps its current adapter, which is none on
                            // first load.
                            if (response.isSuccessful()) {
                                List<KitchenOrderPojo> data = response.body();
                                if (data != null) {
                                    // The orders go to the adapter with the tag "history" and the
                                    // flag true; how these change the rows is decided inside
                                    // KitchenOrderAdapter.
                                    adapter = new KitchenOrderAdapter(context, (ArrayList<KitchenOrderPojo>) data, "history", true);
                                    rv.setAdapter(adapter);
                                }
                            }
                            // Hidden after the adapter is set, on every response, successful or
                            // not.
                            M.hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<KitchenOrderPojo>> call, @NonNull Throwable t) {
                            // A network failure only closes the dialog; the user sees no message.
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow closes this screen; the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);

    }
}
