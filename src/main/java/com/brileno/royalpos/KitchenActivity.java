package com.brileno.royalpos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brileno.royalpos.adapter.KitchenOrderAdapter;
import com.brileno.royalpos.dialog.alertdialog.LogoutAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CheckCodePojo;
import com.brileno.royalpos.model.KitchenOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cloud kitchen display: the orders of the outlet that are not served yet, one card each, loaded
 * from the server. A card or a dish is marked served from its adapter; the list is reloaded when
 * an order is done ("updateKitchen"), when a push announces a new order ("kitchen" broadcast) and
 * from the refresh item.
 */
public class KitchenActivity extends AppCompatActivity {

    String TAG = "KitchenActivity";
    Context context;
    ConnectionDetector connectionDetector;
    RecyclerView rv;
    TextView tvnodata;
    KitchenOrderAdapter adapter;
    ArrayList<KitchenOrderPojo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_kitchen);
        context = KitchenActivity.this;
        connectionDetector = new ConnectionDetector(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(R.string.activity_title_kitchen_order);

        tvnodata = findViewById(R.id.tvnodata);
        tvnodata.setVisibility(View.GONE);
        rv = findViewById(R.id.rvorders);
        if (AppConst.isPortrait(context)) {
            rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            rv.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        }
        rv.setHasFixedSize(true);

        EventBus.getDefault().register(this);
        getData();
        if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0)
            checkDeviceCode();
    }

    // As MultiKitchenActivity does on start: a device code the server no longer knows logs out.
    private void checkDeviceCode() {
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context, AuthenticationAPI.class).checkCode(M.getDeviceCode(context)).enqueue(new Callback<CheckCodePojo>() {
                @Override
                public void onResponse(@NonNull Call<CheckCodePojo> call, @NonNull Response<CheckCodePojo> response) {
                    CheckCodePojo codePojo = response.body();
                    if (response.isSuccessful() && codePojo != null && "no".equals(codePojo.getUser_exist())) {
                        if (codePojo.getMessage() != null && codePojo.getMessage().trim().length() > 0)
                            Toast.makeText(context, codePojo.getMessage(), Toast.LENGTH_SHORT).show();
                        logout();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CheckCodePojo> call, @NonNull Throwable t) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes of new orders arrive as the app's own "kitchen" broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, new IntentFilter("kitchen"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiver, new IntentFilter("kitchen"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData();
        }
    };

    // Posted by the order adapters once the last dish of an order is served.
    public void onEventMainThread(String msg) {
        if (msg.equals("updateKitchen")) {
            getData();
        }
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .getKitchenOrder(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<KitchenOrderPojo>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<KitchenOrderPojo>> call, @NonNull Response<List<KitchenOrderPojo>> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful() && response.body() != null) {
                                list = new ArrayList<>(response.body());
                                adapter = new KitchenOrderAdapter(context, list, "kitchen", false);
                                rv.setAdapter(adapter);
                                tvnodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<KitchenOrderPojo>> call, @NonNull Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    // The server logout must report success before the kitchen user is cleared locally.
    private void kitchenLogout() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WaiterAPI.class)
                    .kitchen_logout(M.getRestID(context), M.getRestUniqueID(context), M.getWaiterid(context))
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(@NonNull Call<SuccessPojo> call, @NonNull Response<SuccessPojo> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                                logout();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<SuccessPojo> call, @NonNull Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void logout() {
        // LoginActivity is the target when a device code exists, and MainActivity otherwise.
        Intent intent = new Intent(context, MainActivity.class);
        if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0)
            intent = new Intent(context, LoginActivity.class);
        M.kitchenlogOut(context);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_kitchen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home || id == R.id.item_logout) {
            new LogoutAlertDialog(context, KitchenActivity.this, v -> kitchenLogout()).show();
        } else if (id == R.id.item_refresh) {
            getData();
        } else if (id == R.id.item_history) {
            startActivity(new Intent(context, OrderHistory.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
