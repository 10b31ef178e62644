/*
 * Fills a one-column RecyclerView with the brand's outlets, fetched once when the screen is
 * created. The activity and its RestaurantAdapter share one list object. The adapter is built over
 * the still-empty list, and getRestaurants later refills that same list in the network callback
 * and tells the adapter to redraw. The orientation is locked from AppConst, and the toolbar title
 * is taken from the stored brand.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.adapter.RestaurantAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The outlets of the logged-in brand (opened by LoginActivity for a brand user and by SplashScreen
 * when only a brand is stored). The list comes from rest_list; tapping an outlet opens
 * OutletLoginDialog through RestaurantAdapter, which stores the outlet and opens MainActivity.
 */
public class RestaurantListActivity extends AppCompatActivity {

    Context context;
    ConnectionDetector connectionDetector;
    RecyclerView rvrest;
    /**
     * Handed to the adapter by reference, so it must be changed in place with clear and addAll and
     * never replaced by a new list, or the adapter would keep showing the old one.
     */
    List<RestaurantPojo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait when AppConst.isPortrait says so, otherwise a landscape that follows the
        // sensor.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_restaurant_list);
        context = RestaurantListActivity.this;
        connectionDetector = new ConnectionDetector(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar exists only after setSupportActionBar above, so these two steps
        // must stay in this order.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(M.getBrandName(context));
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setTypeface(AppConst.font_medium(context));

        rvrest = findViewById(R.id.rvrest);
        rvrest.setLayoutManager(new LinearLayoutManager(context));
        // the adapter casts its context to this activity
        rvrest.setAdapter(new RestaurantAdapter(list, context));
        // Runs after the adapter is attached, so the callback's notifyDataSetChanged has an
        // adapter to reach.
        getRestaurants();
    }

    /** Loads the brand's outlets (the brand goes in the request header). */
    private void getRestaurants() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AuthenticationAPI.class).getRestList().enqueue(new Callback<List<RestaurantPojo>>() {
                @Override
                public void onResponse(Call<List<RestaurantPojo>> call, Response<List<RestaurantPojo>> response) {
                    M.hideLoadingDialog();
                    // An error status or a missing body leaves the current list untouched.
                    if (response.isSuccessful() && response.body() != null) {
                        list.clear();
                        list.addAll(response.body());
                        rvrest.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<List<RestaurantPojo>> call, Throwable t) {
                    // A failed call leaves the list as it was, which is empty on first load.
                    M.hideLoadingDialog();
                }
            });
        } else {
            // Offline, no request is sent, and the list stays empty until the activity is created
            // again, since only onCreate calls getRestaurants.
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }
}
