/*
 * Runs the main dine-in screen. It fixes the screen orientation, builds a navigation drawer whose
 * rows carry ids, and loads the table fragment as the default content. On start it checks the
 * stored restaurant and waiter ids, then chains server calls: the user check leads to the FCM
 * token update, which leads to a refresh of the local waiter table. A separate membership call
 * updates the expiry label and checks the device clock. Drawer taps and the "synctabledata"
 * EventBus event both go through selectItem, which opens a fragment, an activity or a dialog by
 * row id.
 */
package com.brileno.royalpos;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.SyncDialog;
import com.brileno.royalpos.dialog.alertdialog.CustomAlertDialog;
import com.brileno.royalpos.dialog.alertdialog.LogoutAlertDialog;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CheckCodePojo;
import com.brileno.royalpos.model.DailyBalPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MembershipPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.ordermaster.KitchenPrintOrderListActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderListActivity;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TableMainActivity extends AppCompatActivity {

    /**
     * restaurantid and runiqueid are filled in onCreate and reused by checkUser; TAG holds the
     * runtime class's simple name.
     */
    String TAG = TableMainActivity.this.getClass().getSimpleName(), restaurantid, runiqueid;
    Context context;
    CharSequence mTitle;
    DrawerLayout mDrawerLayout;
    RecyclerView mDrawerList;
    ConnectionDetector connectionDetector;
    SyncDialog syncDialog;
    DrawerAdapter drawerAdapter;
    /**
     * Set in onCreate: true when AppConst reports portrait and the screen is locked to portrait,
     * false when it uses sensor landscape.
     */
    Boolean ismob = false;
    LogoutAlertDialog logoutAlertDialog;
    /**
     * Backs both the drawer adapter and selectItem. getDummyList clears and refills it, so
     * positions and ids only match while the adapter shows this same list.
     */
    ArrayList<DummyModel> list = new ArrayList<>();
    TextView tvusername, tvexpire;
    /**
     * Formats the membership expiry date shown in tvexpire.
     */
    SimpleDateFormat dtfmt = new SimpleDateFormat("dd MMM yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before setContentView so the layout inflates for the chosen
        // mode; ismob records which mode was picked.
        if (AppConst.isPortrait(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ismob = true;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ismob = false;
        }
        setContentView(R.layout.activity_table_main);
        context = TableMainActivity.this;
        connectionDetector = new ConnectionDetector(context);
        MemoryCache mc = new MemoryCache();
        mc.clear();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // greenrobot EventBus throws if the same subscriber registers twice, so the check guards
        // against a repeat; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        new DBCusines(context).checkField();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Sizes the navigation drawer to the width DimenHelper computes, replacing the layout's
        // own width.
        int width = new DimenHelper().drawerWidth(this, context);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        layoutParams.width = width;
        navigationView.setLayoutParams(layoutParams);
        requestForSpecificPermission();


        TextView tvbusinessid = findViewById(R.id.tvbusinessid);
        // The business id label is filled only when a non-empty value is stored; otherwise it
        // keeps its layout text.
        if (M.retriveVal(M.businessId, context) != null &&
                !M.retriveVal(M.businessId, context).isEmpty()) {
            tvbusinessid.setText(String.format("%s:%s",
                    getString(R.string.business_id),
                    M.retriveVal(M.businessId, context)));
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_view);
        tvexpire = findViewById(R.id.tvexpire);
        tvusername = findViewById(R.id.tvsubtitle);
        tvusername.setVisibility(View.VISIBLE);
        tvusername.setText(M.getWaitername(context));
        mDrawerList.setLayoutManager(new LinearLayoutManager(context));
        mDrawerList.setHasFixedSize(true);

        // getDummyList must run before selectItem, because selectItem resolves positions against
        // the list field that getDummyList fills.
        drawerAdapter = new DrawerAdapter(getDummyList(), context);
        mDrawerList.setAdapter(drawerAdapter);
        checkmembership();
        // On a fresh start, position 0 (home, id 1) is loaded. After recreation the fragment
        // manager restores the existing fragment, so it is not replaced again.
        if (savedInstanceState == null) {
            selectItem(0);
        }
        restaurantid = M.getRestID(context);
        runiqueid = M.getRestUniqueID(context);
        String waiter_id = M.getWaiterid(context);
        // All three ids must be non-null and non-blank before the server user check runs; any
        // missing or blank value closes the screen at once.
        if (restaurantid != null && runiqueid != null && waiter_id != null) {
            if (!(restaurantid.trim().isEmpty() || runiqueid.trim().isEmpty() || waiter_id.trim().isEmpty())) {
                checkUser();
            } else {
                finish();
            }

        } else {
            finish();
        }
        // Tapping the expiry label opens MyAccount.
        tvexpire.setOnClickListener(v -> startActivity(new Intent(context, MyAccount.class)));


    }

    /**
     * EventBus calls this on the main thread for String events. "synctabledata" selects position
     * 5, which is the sync row (id 5), so the sync dialog opens.
     */
    public void onEventMainThread(String e) {
        if (e.equals("synctabledata")) {
            selectItem(5);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber added in onCreate so the bus keeps no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rebuilds the drawer rows in display order. The first constructor argument is the id that
     * selectItem switches on, and it can differ from the position: position 4 carries id 11
     * (kitchen print order list), and position 8 carries id 9 (logout).
     */
    public ArrayList<DummyModel> getDummyList() {
        list.clear();
        list.add(new DummyModel(1, "", getString(R.string.item_home), R.drawable.home));
        list.add(new DummyModel(2, "", getString(R.string.item_cash_in), R.drawable.income));
        list.add(new DummyModel(3, "", getString(R.string.item_cash_out), R.drawable.expense));
        list.add(new DummyModel(4, "", getString(R.string.item_orders), R.drawable.order));
        list.add(new DummyModel(11, "", getString(R.string.item_kot), R.drawable.order));
        list.add(new DummyModel(5, "", getString(R.string.item_sync), R.drawable.sync));
        list.add(new DummyModel(6, "", getString(R.string.item_end_day), R.drawable.end_day));
        list.add(new DummyModel(7, "", getString(R.string.item_print_setting), R.drawable.print));
        list.add(new DummyModel(9, "", getString(R.string.item_logout), R.drawable.logout));
        return list;
    }

    /**
     * Looks up the row id for a list position and performs that row's action. Only id 1 builds a
     * fragment; other ids start an activity, show a dialog or toast, or call the server first. The
     * drawer is closed in every case, and a position outside the list throws from list.get.
     */
    public void selectItem(int position) {
        Fragment fragment = null;
        long id = list.get(position).getId();

        if (id == 1) {
            fragment = new TableFragment();
        } else if (id == 2) {
            // When the cash drawer setting is "on", the opening balance is checked first.
            // Otherwise AddCashFlow opens directly with action "cashin", and
            // overridePendingTransition(0, 0) turns off the transition animation.
            if (M.getCashDrawer(context).equalsIgnoreCase("on")) {
                check_opening_bal("cashin");
            } else {
                Intent i = new Intent(context, AddCashFlow.class);
                i.setAction("cashin");
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        } else if (id == 3) {
            // Same flow as cash in, but with action "cashout".
            if (M.getCashDrawer(context).equalsIgnoreCase("on")) {
                check_opening_bal("cashout");
            } else {
                Intent i = new Intent(context, AddCashFlow.class);
                i.setAction("cashout");
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        } else if (id == 4) {
            // If the order-list PIN is enabled, the stored PIN is passed to PinLoginDialog, and
            // today's orders open only through its result callback. A missing or different status
            // opens them directly.
            String pinstatus = M.retriveVal(M.pin_status_orderList, context);
            if (pinstatus != null && pinstatus.equals("enable")) {
                final PinLoginDialog pinLoginDialog = new PinLoginDialog(context);
                pinLoginDialog.setResultPin(M.retriveVal(M.pin_orderList, context));
                pinLoginDialog.setResult(() -> startActivity(new Intent(context, TodaysOrderListActivity.class)));
                pinLoginDialog.show();
            } else {
                startActivity(new Intent(context, TodaysOrderListActivity.class));
            }

        } else if (id == 5) {
            // A new SyncDialog is created on each selection and kept in syncDialog.
            syncDialog = new SyncDialog(context);
            syncDialog.show();
        } else if (id == 6) {
            // End of day can only be reached with the cash drawer on; otherwise a toast says the
            // drawer is off.
            if (M.getCashDrawer(context).equalsIgnoreCase("on")) {
                startActivity(new Intent(context, EndDayActivity.class));
            } else {
                Toast.makeText(context, R.string.txt_cash_drawer_off, Toast.LENGTH_SHORT).show();
            }
        } else if (id == 7) {
            Intent i = new Intent(this, PrinterSettings.class);
            i.setAction("dinein");
            startActivity(i);
        } else if (id == 9) {
            // Logout runs only after confirmation in LogoutAlertDialog. The dialog itself is
            // passed to logout so it can be dismissed on success.
            logoutAlertDialog = new LogoutAlertDialog(context, this, v ->
                    logout(logoutAlertDialog));
            logoutAlertDialog.show();
        } else if (id == 8) {
            Intent i = new Intent(context, QueueActivity.class);
            startActivity(i);
        } else if (id == 11) {
            Intent i = new Intent(context, KitchenPrintOrderListActivity.class);
            startActivity(i);
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            // Home replaces the content frame without a back-stack entry, which makes it the root
            // content; any other fragment would be added to the back stack.
            if (id != 1) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }
        // Closes the start drawer even when the action only opened a dialog or another activity.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and delegates to the CharSequence overload, so both paths
        // store mTitle.
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the title in mTitle and shows it on the support action bar set up in onCreate.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Asks the server whether today's opening balance was added before opening AddCashFlow with
     * the given action ("cashin" or "cashout"). If it was not added, OpeningBalDialog is shown,
     * and AddCashFlow opens only if the dialog has isUpdate set when it is dismissed. If it was
     * added, the returned balance id is stored before AddCashFlow opens. Offline, only a toast
     * appears; a failed or unsuccessful call just hides the loading dialog.
     */
    private void check_opening_bal(final String action) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            String restId = M.getRestID(context);
            String restGuid = M.getRestUniqueID(context);

            Call<DailyBalPojo> call = APIServiceHeader.createService(context, WaiterAPI.class).dailybalanceInfo(restId, restGuid);
            call.enqueue(new Callback<DailyBalPojo>() {
                @Override
                public void onResponse(Call<DailyBalPojo> call, Response<DailyBalPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DailyBalPojo dailyBalPojo = response.body();
                        if (dailyBalPojo != null) {
                            // The flag is compared with the string "false"; any other value counts
                            // as already added.
                            if (dailyBalPojo.getDaily_balance_addded().equals("false")) {
                                final OpeningBalDialog dialog = new OpeningBalDialog(context, TableMainActivity.this);
                                dialog.setOnDismissListener(dialogInterface -> {
                                    if (dialog.isUpdate) {
                                        Intent i = new Intent(context, AddCashFlow.class);
                                        i.setAction(action);
                                        startActivity(i);
                                        overridePendingTransition(0, 0);

                                    }
                                });
                                dialog.show();
                            } else {
                                M.setdaily_balance_id(dailyBalPojo.getBalance_id(), context);
                                Intent intent = new Intent(context, AddCashFlow.class);
                                intent.setAction(action);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DailyBalPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * On API 33 and above, the AppConst permission set is always requested. Below that, read and
     * write external storage are requested only when either is not yet granted. Both paths use
     * request code 101, which onRequestPermissionsResult handles.
     */
    private void requestForSpecificPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, AppConst.storge_permissions_33, 101);
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Only the first result is checked. An empty array, as on a cancelled request, or
                // a denied first permission shows the no-permission toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(context, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never pops fragments here; it always shows the exit dialog, with the queue button
        // hidden on this screen.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_app);
        TextView btnyes = dialog.findViewById(R.id.btnyes);
        TextView btnno = dialog.findViewById(R.id.btnno);
        TextView btnaddqueue = dialog.findViewById(R.id.btnaddqueue);
        btnaddqueue.setVisibility(View.GONE);
        btnyes.setOnClickListener(v -> {
            // Clears the shared AppConst lists before leaving so their contents do not carry over
            // to the next visit.
            if (AppConst.dishorederlist != null) {
                AppConst.dishorederlist.clear();
            }
            if (AppConst.selidlist != null) {
                AppConst.selidlist.clear();
            }
            if (AppConst.placelist != null) {
                AppConst.placelist.clear();
            }
            dialog.dismiss();
            // Finishes this activity and brings up the home screen instead of returning to a
            // previous activity.
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(a);

        });
        btnno.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Sends the FCM token and ANDROID_ID to the server only when both are non-blank; a null
     * AppConst.fcm_id is treated as empty. The response is ignored. getWaiters runs afterwards
     * whether or not the update was sent.
     */
    private void updateFCM() {
        String fcm_id = AppConst.fcm_id != null ? AppConst.fcm_id : "";
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (fcm_id.trim().length() > 0 && androidId != null && androidId.trim().length() > 0) {
            Call<SuccessPojo> call = APIServiceHeader.createService(context, AuthenticationAPI.class)
                    .updatefcm(M.getRestUniqueID(context),
                            M.getRestID(context),
                            fcm_id,
                            androidId,
                            M.getWaiterid(context),
                            "true");
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                }
            });
        }
        getWaiters();
    }

    /**
     * Tells the server that the waiter is logging out from this device. If the body has success 1,
     * it posts "logout" on EventBus, calls M.waiterlogOut, dismisses the given dialog if it is
     * still showing, and restarts at MainActivity, or at LoginActivity when a device code is
     * stored. dialog may be null, as when checkUser forces a logout.
     */
    private void logout(final Dialog dialog) {
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SuccessPojo> call = APIServiceHeader.createService(context, WaiterAPI.class)
                    .waiterLogout(M.getRestID(context),
                            M.getRestUniqueID(context),
                            androidId,
                            M.getWaiterid(context));

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo.getSuccess() == 1) {
                            Intent intent = new Intent(context, MainActivity.class);
                            if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                                intent = new Intent(context, LoginActivity.class);
                            }
                            EventBus.getDefault().post("logout");
                            M.waiterlogOut(context);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // CLEAR_TASK together with NEW_TASK empties the task, so Back cannot
                            // return to this screen after logout.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            TableMainActivity.this.finish();
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the local waiter table from the server. On any successful response the table is
     * emptied first and each returned waiter is then added, so a null or empty list leaves the
     * table empty. A failed call, or no connection, leaves the table as it was.
     */
    private void getWaiters() {
        if (connectionDetector.isConnectingToInternet()) {
            String restId = M.getRestID(context);
            String restGuid = M.getRestUniqueID(context);

            Call<List<Waiter>> call = APIServiceHeader.createService(context, WaiterAPI.class).getWaiters(restId, restGuid);
            call.enqueue(new Callback<List<Waiter>>() {
                @Override
                public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                    if (response.isSuccessful()) {
                        List<Waiter> waiters = response.body();
                        DBWaiter dbWaiter = new DBWaiter(context);
                        dbWaiter.deleteall();
                        if (waiters != null && waiters.size() > 0) {
                            for (Waiter w : waiters) {
                                dbWaiter.addwaiting(w);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Waiter>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Asks the server for the membership state and stores the end date through M.setExpiry. An
     * "inactive" status shows a dialog: cancel logs out and closes the screen, and ok opens an
     * email chooser with the restaurant name in the subject. Other statuses either refresh the
     * expiry label and check the clock, or only check the clock. An unsuccessful call, a failed
     * call or no connection falls back to checkMembership(null), which uses the cached expiry.
     */
    void checkmembership() {
        if (connectionDetector.isConnectingToInternet()) {
            Call<MembershipPojo> call = APIServiceHeader.createService(context, AuthenticationAPI.class).checkMembership(M.getRestID(context),
                    M.getRestUniqueID(context),
                    M.getRestUserName(context));

            call.enqueue(new Callback<MembershipPojo>() {
                @Override
                public void onResponse(Call<MembershipPojo> call, Response<MembershipPojo> response) {
                    if (response.isSuccessful()) {
                        MembershipPojo membershipPojo = response.body();
                        M.setExpiry(membershipPojo.getMembership_end_date() , context);
                        if (membershipPojo.getStatus().equals("inactive")) {
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_inactive_rest);
                            TextView cancel = dialog.findViewById(R.id.btncancel);
                            TextView ok = dialog.findViewById(R.id.btnok);
                            cancel.setOnClickListener(v -> {
                                dialog.dismiss();
                                M.logOut(context);
                                TableMainActivity.this.finish();
                            });
                            ok.setOnClickListener(v -> {
                                Intent Email = new Intent(Intent.ACTION_SEND);
                                Email.setType("text/plain");
                                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@company.example"});
                                Email.putExtra(Intent.EXTRA_SUBJECT, M.getRestName(TableMainActivity.this.context) + " Inactive");
                                Email.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(Intent.createChooser(Email, getString(R.string.txt_choose)));
                                dialog.dismiss();
                            });
                            dialog.show();

                        } else {
                            // A null flag, or any value other than "yes", skips the expiry label
                            // and goes straight to the clock check with the server's current date.
                            if (membershipPojo.getMembership_expires()!=null && membershipPojo.getMembership_expires().equalsIgnoreCase("yes")) {
                                checkMembership(membershipPojo.getCurrent_date());
                            } else {
                                checkTime(membershipPojo.getCurrent_date());
                            }
                        }
                    } else {
                        checkMembership(null);
                    }
                }

                @Override
                public void onFailure(Call<MembershipPojo> call, Throwable t) {
                    checkMembership(null);
                }
            });
        } else {
            checkMembership(null);
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the expiry label from the stored expiry, parsed with the yyyyMMdd pattern, and then
     * always runs checkTime with currentDate. currentDate is null when no server date is
     * available. With no stored expiry, the label is left as it is.
     */
    public void checkMembership(String currentDate) {
        String expdate = M.getExpiry(context);
        if (expdate != null && !expdate.trim().isEmpty()) {
            DateTimeFormat dateTimeFormat = new DateTimeFormat();
            Date exp = dateTimeFormat.convertStringToDate(expdate, dateTimeFormat.yyyyMMdd);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -3);
            Date d3 = calendar.getTime();
            String datethreedays = dateTimeFormat.ddMMMyyyy.format(d3);
            String currentdate = dateTimeFormat.ddMMMyyyy.format(new Date());
            if (datethreedays.equals(currentdate)) {
                tvexpire.setVisibility(View.VISIBLE);
                tvexpire.setText(String.format("%s %s", getString(R.string.Membership_Expires_on), dtfmt.format(exp)));
            } else {
                // An expiry still in the future hides the label; an expiry now or in the past
                // shows the expired message with the date formatted by dtfmt.
                if (new Date().before(exp)) {
                    tvexpire.setVisibility(View.GONE);
                } else {
                    tvexpire.setVisibility(View.VISIBLE);
                    tvexpire.setText(String.format("%s\n%s", getString(R.string.txt_membership_expire), dtfmt.format(exp)));
                }
            }
        }
        checkTime(currentDate);
    }

    /**
     * Checks the device clock with GenerateToken.checkSysTime against the given date, which may be
     * null. On failure a non-cancelable alert appears, and its only button finishes this activity
     * and opens the home screen, so the screen cannot be used further.
     */
    private void checkTime(String currentDate) {
        GenerateToken generateToken = new GenerateToken();
        if (!generateToken.checkSysTime(currentDate, context)) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context, TableMainActivity.this, context.getString(R.string.invalid_device_timezone_alert_msg));
            customAlertDialog.setCancelable(false);
            customAlertDialog.setButton(null, context.getString(R.string.ok), null);
            customAlertDialog.setBtnClick(null, v -> {
                customAlertDialog.dismiss();
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(a);
            }, null);
            customAlertDialog.show();
        }
    }

    /**
     * Verifies the session on the server. With a stored device code it calls checkCode; otherwise
     * it calls checkUser with the restaurant ids, the waiter id and ANDROID_ID. user_exist "no"
     * shows any non-blank server message and forces logout with no dialog; any other value moves
     * on to updateFCM. No connection, a failed call or a null body does nothing.
     */
    private void checkUser() {
        String androidid = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (connectionDetector.isConnectingToInternet()) {
            Call<CheckCodePojo> checkUserCall;
            final AuthenticationAPI authenticationAPI=APIServiceHeader.createService(context,
                    AuthenticationAPI.class);
            if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                checkUserCall = authenticationAPI.checkCode(M.getDeviceCode(context));
            } else {
                checkUserCall = authenticationAPI.checkUser(restaurantid, runiqueid,
                        M.getWaiterid(context),
                        androidid);
            }
            checkUserCall.enqueue(new Callback<CheckCodePojo>() {
                @Override
                public void onResponse(Call<CheckCodePojo> call, Response<CheckCodePojo> response) {
                    if (response.isSuccessful()) {
                        CheckCodePojo checkCodePojo = response.body();
                        if (checkCodePojo != null) {
                            if (checkCodePojo.getUser_exist().equals("no")) {
                                if (checkCodePojo.getMessage() != null && checkCodePojo.getMessage().trim().length() > 0) {
                                    Toast.makeText(context, checkCodePojo.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                logout(null);
                            } else {
                                updateFCM();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<CheckCodePojo> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Binds drawer rows to views. A click calls the outer selectItem with the row's position, so
     * the list given here must be the activity's list field, as onCreate passes it.
     */
    public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;

        private final List<DummyModel> mDrawerItems;

        /**
         * Creates an adapter.
         *
         * @param drawerItems the drawer items
         */
        public DrawerAdapter(List<DummyModel> drawerItems, Context context) {

            this.context = context;
            this.mDrawerItems = drawerItems;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_row, parent, false);
            return new ViewHolderPosts(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolderPosts viewholder = (ViewHolderPosts) holder;
            DummyModel dummyModel = mDrawerItems.get(position);
            viewholder.icon.setImageResource(dummyModel.getIconRes());
            viewholder.title.setText(dummyModel.getText());


            viewholder.llrow.setOnClickListener(v -> {
                // Clicks on position 0 are ignored, so tapping the first row does not reload the
                // home fragment.
                if (position != 0) selectItem(position);
            });

        }

        @Override
        public int getItemCount() {
            return mDrawerItems.size();
        }

        /**
         * Returns the position, not the DummyModel id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override

        public int getItemViewType(int position) {
            // Every row uses the same single view type.
            return 1;

        }

        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            LinearLayout llrow;
            int[] androidColors = this.itemView.getResources().getIntArray(R.array.androidcolors);


            public ViewHolderPosts(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivicon);
                title = itemView.findViewById(R.id.title);
                // Applies the regular font from AppConst using the adapter's context field.
                title.setTypeface(AppConst.font_regular(context));
                llrow = itemView.findViewById(R.id.llrow);

            }
        }
    }
}
