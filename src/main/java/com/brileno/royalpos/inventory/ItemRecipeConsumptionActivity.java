/*
 * Shows a searchable list of dishes for item-wise recipe consumption. onCreate locks the
 * orientation, sets up the toolbar and list, attaches a search listener and then calls getItems.
 * getItems fetches dishes through CuisineDishAPI for the current rest ids and, when the response
 * succeeds with a non-null body, installs a ConsumptionItemAdapter. The search listener filters
 * only once that adapter exists and has rows, and the loading dialog shown by getItems is hidden
 * on response, failure or onDestroy.
 */
package com.brileno.royalpos.inventory;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.ConsumptionItemAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemRecipeConsumptionActivity extends AppCompatActivity {
    String TAG = "ItemRecipeConsumptionActivity";
    Context context;
    RecyclerView rv;
    /**
     * Stays null until getItems receives a successful, non-null list; the search listener checks
     * for that.
     */
    ConsumptionItemAdapter adapter;
    ConnectionDetector connectionDetector;
    SearchView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the inventory hub, one layout serves both orientations; only the locked
        // orientation differs.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_item_recipe_consumption);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvheading.setText(getString(R.string.item_wise_recipe_consumption));

        context = ItemRecipeConsumptionActivity.this;
        connectionDetector = new ConnectionDetector(context);
        sv = findViewById(R.id.sv);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering is skipped while there is no adapter or it has no rows. Returning
                // false lets SearchView apply its default submit handling.
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        getItems();
    }

    private void getItems() {
        // When offline, no request is made and only the toast is shown.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, CuisineDishAPI.class).getItems(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<DishPojo>>() {
                        @Override
                        public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                            // An unsuccessful status or a null body leaves the current adapter, or
                            // none, in place. It only hides the loading dialog and shows no
                            // message.
                            if (response.isSuccessful()) {
                                List<DishPojo> list = response.body();
                                if (list != null) {
                                    adapter = new ConsumptionItemAdapter(list, context, ItemRecipeConsumptionActivity.this);
                                    rv.setAdapter(adapter);
                                }
                            }
                            M.hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                            M.showToast(context, getString(R.string.no_internet_error));
                        }
                    });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes the activity directly, where the inventory hub calls
            // onBackPressed.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Hides the loading dialog if the activity is destroyed while a request is still in
        // flight.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }


}
