/*
 * Shows a ranked list of dishes for one report period, fetched from the server and shown in a
 * RecyclerView. onCreate reads the period from the launching intent into the duration/day/mon/yr
 * fields, and getData then sends those fields with the two restaurant ids in a single Retrofit
 * request. A non-empty result is wrapped in a TopDishAdapter and attached to the list; any other
 * result leaves the list without an adapter.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.TopDishAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.Dish_list;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SortDishActivity extends AppCompatActivity {

    Context context;
    RecyclerView rvdish;

    String restid, runid;
    ConnectionDetector connectionDetector;

    String TAG = SortDishActivity.this.getClass().getSimpleName();

    /**
     * Period filter sent to getDishes. When duration is set, the three date parts are null; when
     * it is not, duration is null and the date parts hold whatever the intent carried, possibly
     * null.
     */
    String duration = null, day = null, mon = null, yr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is fixed before setContentView, so the layout is inflated for the chosen
        // orientation.
        if (AppConst.isPortrait(SortDishActivity.this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_sort_dish);

        new MemoryCache();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = SortDishActivity.this;
        connectionDetector = new ConnectionDetector(SortDishActivity.this);

        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.title_activity_sort_dish));

        rvdish = findViewById(R.id.rvdish);
        rvdish.setLayoutManager(new LinearLayoutManager(context));
        rvdish.setHasFixedSize(true);

        // A "Duration" extra wins: if it is present, any Day/Month/Year extras on the same intent
        // are ignored.
        if (getIntent().getStringExtra("Duration") != null) {
            duration = getIntent().getStringExtra("Duration");
            day = yr = mon = null;
        } else {
            day = getIntent().getStringExtra("Day");
            mon = getIntent().getStringExtra("Month");
            yr = getIntent().getStringExtra("Year");
            duration = null;
        }

        getData();
    }

    private void getData() {
        String sday = null;
        String syr = null;

        // Year and day are passed through AppConst.arabicToEng before sending, but the month is
        // sent exactly as received. Null parts are left null rather than converted.
        if (yr != null) syr = AppConst.arabicToEng(yr);
        if (day != null) sday = AppConst.arabicToEng(day);

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(SortDishActivity.this);

            AdminAPI api = APIServiceHeader.createService(context, AdminAPI.class);
            Call<List<Dish_list>> call = api.getDishes(restid, runid, duration, syr, mon, sday);
            call.enqueue(new Callback<List<Dish_list>>() {
                @Override
                public void onResponse(Call<List<Dish_list>> call, Response<List<Dish_list>> response) {
                    if (response.isSuccessful()) {
                        List<Dish_list> list = response.body();

                        // A null or empty body leaves rvdish with no adapter, so the screen stays
                        // blank without any message.
                        if (list != null && list.size() > 0) {
                            TopDishAdapter adapter = new TopDishAdapter(list, context);
                            rvdish.setAdapter(adapter);
                        }
                    }
                    // This hide call runs for both successful and unsuccessful HTTP codes, so a
                    // server error also ends the loading state.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<Dish_list>> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Any transport failure shows the same text as the offline branch below.
                    M.showToast(context, getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // The toolbar up arrow is routed through onBackPressed, so it closes the screen the
            // same way as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy(){
        // If the screen closes while the request is still pending, this check makes the hide call
        // that the callback would otherwise have made.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
}
