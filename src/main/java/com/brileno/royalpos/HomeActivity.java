package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.brileno.royalpos.adapter.ChangeWaiterAdapter;
import com.brileno.royalpos.adapter.DrawerAdapter;
import com.brileno.royalpos.adapter.WaitingAdapter;
import com.brileno.royalpos.adapter.WaitingHistoryAdapter;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.database.DBWaiting;
import com.brileno.royalpos.dialog.OrderSpecificationDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CheckCodePojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.ui.DrawerOptions;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Counter (takeaway) home. The toolbar heading shows the outlet, or the customer or "Delivery"
 * once OrderSpecificationDialog has set the order type; the drawer lists ui/DrawerOptions.homeDrawer
 * through adapter/DrawerAdapter. The order screen, PlaceOrder, is hosted in content_frame. The
 * toolbar also offers the change of cashier (ChangeWaiterAdapter) and the walk-in waiting list
 * (WaitingAdapter, WaitingHistoryAdapter) and, for a restaurant, its local tables: DineInActivity
 * is started for result and the order screen takes the table's order it hands back.
 */
public class HomeActivity extends AppCompatActivity {

    String TAG = "HomeActivity";
    Context context;
    public static TextView tvheading;
    DrawerLayout mDrawerLayout;
    TextView tvusername;
    PlaceOrder placeOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_home);
        context = HomeActivity.this;
        new MemoryCache().clear();
        new DBCusines(context).checkField();
        // The printers chosen in the printer settings, for the bill and kitchen prints of this screen.
        Globals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        KitchenGlobals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        tvheading = findViewById(R.id.tvheading);
        tvheading.setTypeface(AppConst.font_medium(context));
        if (AppConst.isDelivered)
            tvheading.setText(AppConst.selCust != null ? AppConst.selCust.getName() : getString(R.string.delivery));
        else
            tvheading.setText(M.getRestName(context));
        // The heading opens the choice of order type (normal, delivery, appointment) for the bill's customer.
        tvheading.setOnClickListener(v -> {
            placeOrder.setCustomer();
            // the dialog's Orders and Info read the customer as the server keeps it (with its id)
            placeOrder.serverCustomer(() -> {
            });
            new OrderSpecificationDialog(context, HomeActivity.this, false).show();
        });

        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        layoutParams.width = new DimenHelper().drawerWidth(this, context);
        navigationView.setLayoutParams(layoutParams);

        tvusername = findViewById(R.id.tvsubtitle);
        tvusername.setText(M.getWaitername(context));
        RecyclerView mDrawerList = findViewById(R.id.list_view);
        mDrawerList.setLayoutManager(new LinearLayoutManager(context));
        mDrawerList.setHasFixedSize(true);
        DrawerAdapter drawerAdapter = new DrawerAdapter(new DrawerOptions().homeDrawer(context), context, this);
        drawerAdapter.setDrawerLayout(mDrawerLayout);
        mDrawerList.setAdapter(drawerAdapter);

        ImageView ivchangeuser = findViewById(R.id.ivchangeuser);
        ivchangeuser.setOnClickListener(v -> changeCashier());
        ImageView ivwaiting = findViewById(R.id.ivwaiting);
        ivwaiting.setOnClickListener(v -> waitingList());
        ImageView ivtable = findViewById(R.id.ivtable);
        if (M.getType(context).equals("1") || M.getType(context).equals("3"))
            ivtable.setOnClickListener(v -> openTables());
        else
            ivtable.setVisibility(View.GONE);

        // On recreation the fragment manager restores the order screen itself.
        if (savedInstanceState == null) {
            placeOrder = new PlaceOrder();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, placeOrder).commit();
            // with dine-in as the default the tables come first (their home button leads back here)
            if (M.isCustomAllow(M.key_default_dinein, context) && ivtable.getVisibility() == View.VISIBLE)
                openTables();
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof PlaceOrder)
                placeOrder = (PlaceOrder) f;
        }
        checkUser(drawerAdapter);
    }

    /**
     * As TableMainActivity does on start: the server tells whether this session still stands (the
     * device code, or the cashier on this device); a "no" shows its message and logs out as the
     * drawer's Logout does.
     */
    private void checkUser(DrawerAdapter drawerAdapter) {
        if (!new ConnectionDetector(context).isConnectingToInternet())
            return;
        AuthenticationAPI api = APIServiceHeader.createService(context, AuthenticationAPI.class);
        Call<CheckCodePojo> call = M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0
                ? api.checkCode(M.getDeviceCode(context))
                : api.checkUser(M.getRestID(context), M.getRestUniqueID(context), M.getWaiterid(context),
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        call.enqueue(new Callback<CheckCodePojo>() {
            @Override
            public void onResponse(Call<CheckCodePojo> call, Response<CheckCodePojo> response) {
                CheckCodePojo pojo = response.body();
                if (response.isSuccessful() && pojo != null && "no".equals(pojo.getUser_exist())) {
                    if (pojo.getMessage() != null && pojo.getMessage().trim().length() > 0)
                        Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                    drawerAdapter.logout();
                }
            }

            @Override
            public void onFailure(Call<CheckCodePojo> call, Throwable t) {
            }
        });
    }

    public void onEventMainThread(String event) {
        if (event.equals("changewaiter")) {
            tvusername.setText(M.getWaitername(context));
        } else if (event.equals("logout")) {
            finish();
        } else if (event.equals("openDrawer") && placeOrder != null && M.isCashPrinter(context) && Globals.deviceType != 0) {
            // AddCashFlow's cash entry in the cash mode; with no bill printer there is no drawer to open
            placeOrder.openDrawer();
        }
    }

    /**
     * Results of screens started from dialogs that run on this activity (wallet, membership card,
     * place search) belong to the order screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (placeOrder != null)
            placeOrder.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The local tables; DineInActivity returns the local order of the table started or
     * tapped. A counter order in the cart is finished first.
     */
    private void openTables() {
        if (!"dinein".equals(PlaceOrder.action) && AppConst.dishorederlist != null && !AppConst.dishorederlist.isEmpty()) {
            Toast.makeText(context, R.string.txt_first_complete_order, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(new Intent(context, DineInActivity.class), PlaceOrder.DINEIN_INTENT);
    }

    /**
     * The cashiers of this outlet; ChangeWaiterAdapter switches to the one tapped.
     */
    private void changeCashier() {
        if (AppConst.dishorederlist != null && !AppConst.dishorederlist.isEmpty()) {
            Toast.makeText(context, R.string.txt_first_complete_order, Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_home_list);
        dialog.getWindow().setLayout(new DimenHelper().getWidth(this, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvtitle = dialog.findViewById(R.id.tvheading);
        tvtitle.setText(getString(R.string.txt_change_cashier));
        dialog.findViewById(R.id.ivclose).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.lladd).setVisibility(View.GONE);
        dialog.findViewById(R.id.rvhistory).setVisibility(View.GONE);
        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        List<Waiter> waiters = new DBWaiter(context).getWaiterList("no", null);
        rv.setAdapter(new ChangeWaiterAdapter(waiters, context, dialog));
        dialog.show();
    }

    /**
     * Walk-in customers waiting for a table. New entries are stored in DBWaiting; the list
     * shows those waiting (assign or cancel) and the history below it.
     */
    private void waitingList() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_home_list);
        dialog.getWindow().setLayout(new DimenHelper().getWidth(this, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvtitle = dialog.findViewById(R.id.tvheading);
        tvtitle.setText(getString(R.string.item_queue));
        dialog.findViewById(R.id.ivclose).setOnClickListener(v -> dialog.dismiss());
        EditText etname = dialog.findViewById(R.id.etname);
        EditText etphone = dialog.findViewById(R.id.etphone);
        EditText etperson = dialog.findViewById(R.id.etperson);
        Button btnadd = dialog.findViewById(R.id.btnadd);
        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView rvhistory = dialog.findViewById(R.id.rvhistory);
        rvhistory.setLayoutManager(new LinearLayoutManager(context));
        DBWaiting dbWaiting = new DBWaiting(context);
        Runnable load = () -> {
            rv.setAdapter(new WaitingAdapter(dbWaiting.getWaitinglist(), context));
            rvhistory.setAdapter(new WaitingHistoryAdapter(dbWaiting.waitingHistory(), context));
        };
        load.run();
        btnadd.setOnClickListener(v -> {
            if (etname.getText().toString().trim().isEmpty()) {
                etname.setError(getString(R.string.empty_name));
            } else {
                CustomerPojo customer = new CustomerPojo();
                customer.setName(etname.getText().toString().trim());
                customer.setPhone_no(etphone.getText().toString().trim());
                customer.setNo_person(etperson.getText().toString().trim());
                customer.setEmail("");
                customer.setAddress("");
                customer.setCreated_at(new DateTimeFormat().ymdhms.format(new Date()));
                dbWaiting.addwaiting(customer);
                etname.setText("");
                etphone.setText("");
                etperson.setText("");
                load.run();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START))
            mDrawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
