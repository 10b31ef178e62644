/*
 * Fetches the order history of the customer given in the launching intent and shows it in a list.
 * onCreate reads the customer id and name, sets the heading and decides the pane mode, then calls
 * getData. getData shows the shared loading dialog and sends customerorderHistory with the ids
 * from M.getRestID and M.getRestUniqueID plus the customer id. A non-empty result, together with
 * the pane flag, goes to CustOrderListAdapter. The dialog is hidden in both callbacks and again in
 * onDestroy if it is still showing.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.CustOrderListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CustOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * activity listing the orders of one customer
 * uses two-pane mode when the detail container is present in the layout*/
public class CustomerOrderListActivity extends AppCompatActivity {

    String TAG = "CustomerOrderListActivity";
    boolean mTwoPane;
    RecyclerView rv;
    Context context;
    TextView tvheading;
    /**
     * These empty defaults are what the request sends when no customer id arrived.
     */
    String cust_id = "", cust_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_customerorder_list);

        new MemoryCache();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // finish() only schedules closing; onCreate carries on, so the list is still set up and
        // getData still runs with cust_id left empty.
        if (getIntent().getStringExtra("customer_id") == null) {
            finish();
        } else {
            cust_id = getIntent().getStringExtra("customer_id");
            cust_name = getIntent().getStringExtra("customer_name");

            tvheading = findViewById(R.id.tvheading);
            // A missing name extra is appended as the word null after the heading string.
            tvheading.setText(getString(R.string.txt_order_for)+" " + cust_name);
        }

        // The presence of the detail container in the inflated layout alone sets mTwoPane, and the
        // flag is later handed to the adapter.
        if (findViewById(R.id.customerorder_detail_container) != null) {
            mTwoPane = true;
        }

        context = CustomerOrderListActivity.this;
        rv = findViewById(R.id.customerorder_list);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);


        getData();


    }


    private void getData() {

        // Shown before the call; every callback path hides it again.
        M.showLoadingDialog(context);
        OrderAPI apiInterface = APIServiceHeader.createService(context, OrderAPI.class);
        // The empty-string prefix turns whatever the M getters return into strings for the
        // request.
        Call<List<CustOrderPojo>> call = apiInterface.customerorderHistory("" + M.getRestID(context), "" + M.getRestUniqueID(context), this.cust_id);
        call.enqueue(new Callback<List<CustOrderPojo>>() {
            @Override
            public void onResponse(Call<List<CustOrderPojo>> call, Response<List<CustOrderPojo>> response) {

                // An unsuccessful status changes no view, but the dialog is still dropped below.
                if (response.isSuccessful()) {
                    List<CustOrderPojo> posts = response.body();
                    if (posts != null && posts.size() > 0) {
                        rv.setVisibility(View.VISIBLE);

                        CustOrderListAdapter adapter = new CustOrderListAdapter(posts, context, mTwoPane);
                        rv.setAdapter(adapter);
                    } else {
                        // An empty or null body just hides the list, and no message is shown.
                        rv.setVisibility(View.GONE);
                    }
                }
                M.hideLoadingDialog();
            }

            @Override
            public void onFailure(Call<List<CustOrderPojo>> call, Throwable t) {
                M.hideLoadingDialog();
                Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog if the activity is destroyed while the dialog is still
        // showing, such as during a pending request.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }


}
