/*
 * Lets staff pick a dine-in table or a free-form sitting and start a new offline order for it.
 * Tables for the selected section are read from the local table database. Depending on the stored
 * dine-in UI type, they are shown either as separate active, inactive and other-sitting grids or
 * as one combined grid. Choosing a free table or adding a sitting first fills order_no,
 * token_number and display_token through generateToken. It then writes an OfflineOrder row, clears
 * the shared order lists in AppConst, and hands the new order id and table details back to the
 * caller through setResult before finishing. getData reloads the grids and is triggered by a
 * "refresh" broadcast, EventBus string events, the refresh menu item and section clicks. When the
 * activity is bound to WaiterService, getData also asks the service to send table data. onDestroy
 * undoes the EventBus registration, the receiver and the service binding made in onCreate.
 */
package com.brileno.royalpos;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.DineInOffline.ActiveCustomTableAdapter;
import com.brileno.royalpos.DineInOffline.ActiveTableAdapter;
import com.brileno.royalpos.DineInOffline.TableAdapter;
import com.brileno.royalpos.adapter.InActiveTableAdapter;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBSection;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.dialog.MoreOptionDialog;
import com.brileno.royalpos.dialog.printersetting.DineinUIDialog;
import com.brileno.royalpos.dialog.vanishDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.ordermaster.DeliverOrderListActivity;
import com.brileno.royalpos.services.WaiterService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click listener for the three collapsible section headers and the add-sitting
 * button, which onCreate wires to this instance.
 */
public class DineInActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "DineInActivity";
    /**
     * Grid column count used by all four table grids. It is set in onCreate and recomputed on the
     * "updateColCount" event, from the stored row setting or an orientation-based default.
     */
    int col = 1;
    Button btnaddcustom;
    LinearLayout lltables, llactive, llinactive,llcustom;
    RecyclerView rv, rvinactive, rvguest, rvtbls, rvsection;
    TextView tvguest, tvtable;
    LinearLayout lldata;
    TextView tvactive, tvinactive;
    Context context;
    ActiveTableAdapter adapter;
    /**
     * Re-entry guard for getData: while it is true, a call to getData returns without doing
     * anything, and getData clears it again when it finishes.
     */
    Boolean iscall = false;
    /**
     * order_no, token_number and display_token are filled by generateToken just before an order is
     * started. If the generated JSON lacks a key, the value from the previous generation is kept.
     */
    String order_no;
    String token_number;
    String display_token;
    String restaurantid, runiqueid, userid, username;
    DateTimeFormat dateTimeFormat;
    /**
     * Sections read once in onCreate. sectionPojo is the currently selected section, initially the
     * first one, and it is passed to every section-filtered table query in getData.
     */
    List<SectionPojo> sectionList;
    SectionPojo sectionPojo;
    DimenHelper dimenHelper = new DimenHelper();
    /**
     * Reloads the grids whenever a "refresh" broadcast arrives, including the one this activity
     * sends itself after a table change.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData();
        }
    };
    WaiterService mService;
    /**
     * Keeps the WaiterService instance from its LocalBinder and flips mBound. getData and the
     * users menu touch mService only while mBound is true.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WaiterService.LocalBinder binder = (WaiterService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    Boolean mBound = false;
    /**
     * Holds the result of bindService so onDestroy calls unbindService only for a binding that was
     * actually requested; unbinding a connection that was never bound throws
     * IllegalArgumentException.
     */
    private boolean mBindRequested = false;

    /**
     * Sets up the toolbar, grids, section strip, receiver and optional service binding, then
     * performs the first data load. The steps that read sectionPojo and col must run before
     * getData at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen orientation to the device's layout class so the orientation-dependent
        // column defaults below stay valid for the activity's lifetime.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_dine_in);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        dateTimeFormat = new DateTimeFormat();

        // Swaps the up arrow for a home icon when key_default_dinein is enabled.
        if (M.isCustomAllow(M.key_default_dinein,context)) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home);
        }

        // greenrobot EventBus throws if the same subscriber is registered twice, so registration
        // is guarded; it lets onEventMainThread receive posted String events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        restaurantid = M.getRestID(context);
        runiqueid = M.getRestUniqueID(context);
        userid = M.getWaiterid(context);
        username = M.getWaitername(context);

        DBTable dbTable = new DBTable(context);
        dbTable.checkTable();
        MemoryCache memoryCache = new MemoryCache();


        lldata = findViewById(R.id.lldata);
        lltables = findViewById(R.id.lltable);
        llactive = findViewById(R.id.llactive);
        llinactive = findViewById(R.id.llinactive);
        tvactive = findViewById(R.id.tvactive);
        tvinactive = findViewById(R.id.tvinactive);
        tvtable = findViewById(R.id.tvtables);
        tvguest = findViewById(R.id.tvguest);
        btnaddcustom = findViewById(R.id.btnaddcustom);
        btnaddcustom.setTypeface(AppConst.font_medium(context));

        rv = findViewById(R.id.rvtables);
        rvinactive = findViewById(R.id.rvinactive);
        rvguest = findViewById(R.id.rvguest);
        rvtbls = findViewById(R.id.rvtbls);
        llcustom=findViewById(R.id.llcustom);
        rvsection = findViewById(R.id.lvsection);

        // Picks the column count. The ui_type2 layout uses key_tableRow2 with defaults of 3 in
        // portrait and 5 in landscape; any other layout uses the table-row setting with defaults
        // of 1 and 3. For example, ui_type2 in landscape with nothing stored gives 5 columns. A
        // stored value that is not a whole number makes Integer.parseInt throw.
        if (M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type2)) {
            if (M.retriveVal(M.key_tableRow2, context) == null) {
                col = AppConst.isPortrait(this) ? 3 : 5;
            } else {
                col = Integer.parseInt(M.retriveVal(M.key_tableRow2, context));
            }
        } else {
            if (M.getTableRow(context) == null) {
                col = AppConst.isPortrait(this) ? 1 : 3;
            } else {
                col = Integer.parseInt(M.getTableRow(context));
            }
        }

        // All four grids share the same column count, so a change to col must be applied to every
        // one of them, as the "updateColCount" handler does.
        rv.setLayoutManager(new GridLayoutManager(context, col));
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(true);

        rvinactive.setLayoutManager(new GridLayoutManager(context, col));
        rvinactive.setNestedScrollingEnabled(false);
        rvinactive.setHasFixedSize(true);

        rvguest.setLayoutManager(new GridLayoutManager(context, col));
        rvguest.setNestedScrollingEnabled(false);
        rvguest.setHasFixedSize(true);

        rvtbls.setLayoutManager(new GridLayoutManager(context, col));
        rvtbls.setNestedScrollingEnabled(false);
        rvtbls.setHasFixedSize(true);

        // Horizontal strip of section chips driven by CustomListAdapter; tapping a chip changes
        // sectionPojo and reloads.
        rvsection.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvsection.setHasFixedSize(true);


        // If no sections come back, sectionPojo stays null and the table queries in getData
        // receive null.
        DBSection dbSection = new DBSection(context);
        sectionList = dbSection.getSections();
        if (sectionList != null && !sectionList.isEmpty()) {
            sectionPojo = sectionList.get(0);
        }
        CustomListAdapter customListAdapter = new CustomListAdapter();
        rvsection.setAdapter(customListAdapter);

        // From Android 13 a runtime receiver can be registered with an export flag, and from
        // Android 14 one is required for non-system broadcasts. RECEIVER_EXPORTED lets "refresh"
        // broadcasts sent through the system reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, new IntentFilter("refresh"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("refresh"));
        }
        // Binds only when WaiterService is already running. BIND_AUTO_CREATE keeps it alive while
        // bound, and mBound becomes true only later, in onServiceConnected.
        if (AppConst.isMyServiceRunning(WaiterService.class, context)) {
            Intent intent = new Intent(this, WaiterService.class);
            mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        // The other-sitting block, including the add-sitting button, is shown only when
        // key_show_sitting is enabled.
        if (M.isCustomAllow(M.key_show_sitting,context)) {
            llcustom.setVisibility(View.VISIBLE);
        } else {
            llcustom.setVisibility(View.GONE);
        }
        tvguest.setOnClickListener(this);
        tvinactive.setOnClickListener(this);
        tvactive.setOnClickListener(this);
        btnaddcustom.setOnClickListener(this);
        // First load; the receiver, grids and selected section must all be set up before this
        // call.
        getData();
    }

    /**
     * Creates the order for a whole table. It relies on order_no, token_number and display_token
     * having been filled by generateToken, which inactiveClick calls first. The order is saved
     * with send_status "no" and order_status "0". The start time is stored as a ymdhms string
     * passed through arabicToEng, and the timestamp as epoch milliseconds in text.
     */
    private void startneworder(TablePojo tablePojo, final String noofpeople, final String cust_name, final String cust_phone, final String custId, final String cust_nm) {

        Date currentTime = new Date();
        long ltime = currentTime.getTime();
        DBOfflineOrder db = new DBOfflineOrder(context);
        OfflineOrder offlineOrder = new OfflineOrder();
        offlineOrder.setUserid(M.getWaiterid(context));
        offlineOrder.setUsername(M.getWaitername(context));
        offlineOrder.setToken_number(token_number);

        offlineOrder.setTable_id(tablePojo.getId());
        offlineOrder.setRuniqueid(M.getRestUniqueID(context));
        offlineOrder.setRestaurantid(M.getRestID(context));
        offlineOrder.setOrder_no(order_no);
        // The display token is stored on the order only when display tokens are allowed; otherwise
        // getDisplay_token in the result extras returns whatever the OfflineOrder holds by
        // default.
        if (M.isAllowDT(context)) {
            offlineOrder.setDisplay_token(display_token);
        }
        offlineOrder.setSend_status("no");
        offlineOrder.setOrder_status("0");
        offlineOrder.setNo_of_people(noofpeople);
        offlineOrder.setStarttime(AppConst.arabicToEng(dateTimeFormat.ymdhms.format(currentTime)));
        offlineOrder.setOtimestamp(ltime + "");
        offlineOrder.setCust_name(cust_name);
        offlineOrder.setCust_phone(cust_phone);
        // When user selection is enabled, the cashier comes from the picked user, falling back to
        // the logged-in waiter for each field left empty. For example, custId "" with cust_nm
        // "Ana" gives the waiter's id but the name "Ana".
        if(M.isCustomAllow(M.key_dinein_user_selection,context)) {

            if(custId!=null && !custId.isEmpty()){
                offlineOrder.setCashierid(custId);
            }else{
                offlineOrder.setCashierid(M.getWaiterid(context));
            }
            if(cust_nm!=null && !cust_nm.isEmpty()){
                offlineOrder.setCashiername(cust_nm);
            }else{
                offlineOrder.setCashiername(M.getWaitername(context));
            }

        }
        // The returned row id identifies the new order and is passed back to the caller as the
        // "orderid" extra.
        long id = db.startOrder(offlineOrder);

        DBTable dbTable = new DBTable(context);
        // Marking the table active is what moves it from the inactive list to the active list on
        // the next getData.
        dbTable.updateStatus(tablePojo.getId(), AppConst.tbl_active_status);
        M.setToken(order_no, context);
        if (M.isAllowDT(context)) {
            M.setDisplayToken(display_token, context);
            Date time = new Date();
            M.setDTDate(dateTimeFormat.ymdhms.format((time)), context);
        }

        // The shared order lists are created if missing and emptied, so the order screen that
        // receives this result starts with no dishes or selections.
        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        AppConst.dishorederlist.clear();
        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();
        AppConst.selidlist.clear();
        if (AppConst.placelist == null)
            AppConst.placelist = new ArrayList<>();
        AppConst.placelist.clear();

        // The extras are added to the same Intent object that was passed to setResult, so they are
        // still present when the result is delivered on finish.
        Intent intent = ((DineInActivity) context).getIntent();
        ((DineInActivity) context).setResult(Activity.RESULT_OK, intent);
        intent.putExtra("orderid", id + "");
        intent.putExtra("tbl_id", tablePojo.getId());
        intent.putExtra("tbl_nm", tablePojo.getName());
        intent.putExtra("token", token_number);
        intent.putExtra("order_no", order_no);
        intent.putExtra("ordertime", offlineOrder.getStarttime());
        intent.putExtra("display_token", offlineOrder.getDisplay_token());
        ((DineInActivity) context).finish();
    }

    /**
     * Creates an order for a named sitting instead of a table. No table id, people count or status
     * fields are set, and no table status changes. The caller receives tbl_id "0" and the sitting
     * text as the table name. Token fields must already be filled by generateToken, which both
     * callers do first.
     */
    private void startneworderCustom(String sitting, String cust_name, String cust_phone) {
        Date currentTime = new Date();
        long ltime = currentTime.getTime();

        DBOfflineOrder db = new DBOfflineOrder(context);
        OfflineOrder offlineOrder = new OfflineOrder();
        offlineOrder.setUserid(M.getWaiterid(context));
        offlineOrder.setUsername(M.getWaitername(context));
        offlineOrder.setToken_number(token_number);

        offlineOrder.setRuniqueid(M.getRestUniqueID(context));
        offlineOrder.setRestaurantid(M.getRestID(context));
        offlineOrder.setOrder_no(order_no);
        if (M.isAllowDT(context)) {
            offlineOrder.setDisplay_token(display_token);
        }
        offlineOrder.setCust_name(cust_name);
        offlineOrder.setCust_phone(cust_phone);
        offlineOrder.setStarttime(AppConst.arabicToEng(dateTimeFormat.ymdhms.format(currentTime)));
        offlineOrder.setOtimestamp(ltime + "");
        offlineOrder.setSitting(sitting);
        // Custom sittings are written through startCustomOrder, a separate path from table orders.
        long id = db.startCustomOrder(offlineOrder);

        M.setToken(order_no, context);
        if (M.isAllowDT(context)) {
            M.setDisplayToken(display_token, context);
            Date time = new Date();
            M.setDTDate(dateTimeFormat.ymdhms.format((time)), context);
        }

        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        AppConst.dishorederlist.clear();
        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();
        AppConst.selidlist.clear();
        if (AppConst.placelist == null)
            AppConst.placelist = new ArrayList<>();
        AppConst.placelist.clear();

        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        intent.putExtra("orderid", id + "");
        // "0" stands in the tbl_id slot for sitting orders, since no table row backs them.
        intent.putExtra("tbl_id", "0");
        intent.putExtra("tbl_nm", offlineOrder.getSitting());
        intent.putExtra("token", token_number);
        intent.putExtra("order_no", order_no);
        intent.putExtra("ordertime", offlineOrder.getStarttime());
        intent.putExtra("display_token", offlineOrder.getDisplay_token());
        finish();

    }

    /**
     * Opens a picker of inactive tables for the change-table dialog; the query passes null rather
     * than the selected section. When there are no inactive tables, no dialog appears and the
     * field stays unchanged.
     */
    private void setInactiveTable(final EditText et) {
        DBTable dbTable = new DBTable(context);
        final ArrayList<TablePojo> tableList = (ArrayList<TablePojo>) dbTable.getInActiveTables(null);
        if (tableList != null && !tableList.isEmpty()) {
            final List<String> tables = new ArrayList<>();
            for (TablePojo t : tableList) {
                tables.add(t.getName());
            }
            if (!tables.isEmpty()) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_inactive_table);
                // Dialog width comes from DimenHelper for this activity; height wraps the list.
                dialog.getWindow().setLayout(dimenHelper.getWidth((DineInActivity) context, context), ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tvheading = dialog.findViewById(R.id.tvheading);
                tvheading.setText(context.getString(R.string.txt_select_table));
                ImageView ivclose = dialog.findViewById(R.id.ivclose);

                ivclose.setOnClickListener(v -> dialog.dismiss());

                ListView lvtable = dialog.findViewById(R.id.lvtable);
                ArrayAdapter adp = new ArrayAdapter(context, R.layout.inactive_table_row, R.id.txt, tables);

                lvtable.setAdapter(adp);

                // List positions line up with tableList because tables was built from it in the
                // same order.
                lvtable.setOnItemClickListener((parent, view, position, id) -> {
                    et.setText(tableList.get(position).getName());
                    // The chosen table id is kept in the field's tag; the change button treats a
                    // null tag as "nothing picked".
                    et.setTag(tableList.get(position).getId());
                    et.setError(null);
                    dialog.dismiss();
                });

                dialog.show();
            }
        }
    }

    /**
     * greenrobot EventBus delivers String events to this method on the main thread. Plain strings
     * select "refreshTables", "updateColCount" or "setdelivery". A "startTblOrder" or "changeTbl"
     * prefix is followed directly by a JSON object carrying the details.
     */
    public void onEventMainThread(String dummyevent) {
        if (dummyevent.equals("refreshTables")) {
            getData();
        } else if (dummyevent.equals("updateColCount")) {
            // Repeats onCreate's column rules so a changed row setting takes effect without
            // restarting; each grid gets a new GridLayoutManager with the new count.
            if (M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type2)) {
                if (M.retriveVal(M.key_tableRow2, context) == null) {
                    col = AppConst.isPortrait(this) ? 3 : 5;
                } else {
                    col = Integer.parseInt(M.retriveVal(M.key_tableRow2, context));
                }
            } else {
                if (M.getTableRow(context) == null) {
                    col = AppConst.isPortrait(this) ? 1 : 3;
                } else {
                    col = Integer.parseInt(M.getTableRow(context));
                }
            }

            rv.setLayoutManager(new GridLayoutManager(context, col));
            rvinactive.setLayoutManager(new GridLayoutManager(context, col));
            rvguest.setLayoutManager(new GridLayoutManager(context, col));
            rvtbls.setLayoutManager(new GridLayoutManager(context, col));


            getData();
        } else if (dummyevent.equals("setdelivery")) {
            finish();
        } else if (dummyevent.startsWith("startTblOrder")) {
            // The prefix is stripped and the rest parsed as JSON with "id" and "name". For
            // example, "startTblOrder" followed by {"id":"5","name":"T5"} starts the flow for
            // table 5. Malformed JSON or a missing key is silently ignored.
            dummyevent = dummyevent.replaceFirst("startTblOrder", "");
            try {
                JSONObject jsnobj = new JSONObject(dummyevent);
                TablePojo tablePojo = new TablePojo();
                tablePojo.setId(jsnobj.getString("id"));
                tablePojo.setName(jsnobj.getString("name"));
                inactiveClick(tablePojo);
            } catch (JSONException e) {
            }
        } else if (dummyevent.startsWith("changeTbl")) {
            // The payload must carry "tbl_nm" for display, plus "tbl_id" and "order_id", which are
            // read only when the change button is pressed.
            dummyevent = dummyevent.replaceFirst("changeTbl", "");
            try {
                final JSONObject jsnobj = new JSONObject(dummyevent);
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_change_table);
                dialog.getWindow().setLayout(dimenHelper.getWidth((DineInActivity) context, context), ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tvheading = dialog.findViewById(R.id.tvheading);
                tvheading.setText(context.getString(R.string.txt_change_table));

                TextInputLayout til1 = dialog.findViewById(R.id.til);
                til1.setTypeface(AppConst.font_regular(context));
                final TextInputLayout til2 = dialog.findViewById(R.id.til1);
                til2.setTypeface(AppConst.font_regular(context));

                EditText etoldtbl = dialog.findViewById(R.id.etoldtbl);
                EditText etnewtbl = dialog.findViewById(R.id.etnewtbl);
                Button btnchange = dialog.findViewById(R.id.btnchange);

                ImageView ivclose = dialog.findViewById(R.id.ivclose);

                ivclose.setOnClickListener(v -> dialog.dismiss());

                etoldtbl.setText(jsnobj.getString("tbl_nm"));
                // Tapping the new-table field opens setInactiveTable, which fills the field's text
                // and its tag with the picked table.
                etnewtbl.setOnClickListener(v -> setInactiveTable(etnewtbl));

                btnchange.setOnClickListener(v -> {
                    til2.setError("");
                    // A null tag means no table was picked from the list; typed text alone does
                    // not count.
                    if (etnewtbl.getTag() == null) {
                        til2.setError(context.getString(R.string.txt_table_not_select));
                    } else {
                        DBTable dbTable = new DBTable(context);
                        String msg = null;
                        try {
                            // changeTable's returned message is shown as a toast only when it is
                            // non-blank; a JSONException here leaves msg null and only logs.
                            msg = dbTable.changeTable(jsnobj.getString("tbl_id"), etnewtbl.getTag().toString(),
                                    jsnobj.getString("order_id"));
                        } catch (JSONException e) {
                            Log.d(TAG, "error:" + e);
                        }
                        if (msg != null && !msg.trim().isEmpty()) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                        getData();

                        dialog.dismiss();
                        // This broadcast also reaches this activity's own receiver, so getData
                        // runs again after the direct call above.
                        Intent intent = new Intent("refresh");
                        context.sendBroadcast(intent);
                    }
                });
                dialog.show();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Each header toggles its grid using its tag, with "0" meaning collapsed and "1" expanded.
     * Collapsed shows a down arrow with primary text colour; expanded shows a tinted up arrow with
     * the base colour. The layout must preset each header's tag, because getTag() is compared
     * directly.
     */
    @Override
    public void onClick(View v) {
        Drawable downArrow = getResources().getDrawable(R.drawable.keyboard_arrow_down);

        // The up arrow is wrapped and mutated before tinting so the tint applies only to this copy
        // and not to other users of the same drawable resource.
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.keyboard_arrow_up));
        drawable = drawable.mutate();
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.base_color));
            if (tvactive == v) {
                if (v.getTag().equals("0")) {
                    v.setTag("1");

                    tvactive.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    tvactive.setTextColor(context.getResources().getColor(R.color.base_color));
                    rv.setVisibility(View.VISIBLE);
                } else {
                    v.setTag("0");
                    tvactive.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);
                    tvactive.setTextColor(context.getResources().getColor(R.color.primary_text));
                    rv.setVisibility(View.GONE);
                }
            } else if (v == tvinactive) {
                if (v.getTag().equals("0")) {
                    v.setTag("1");
                    tvinactive.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    tvinactive.setTextColor(context.getResources().getColor(R.color.base_color));
                    rvinactive.setVisibility(View.VISIBLE);
                } else {
                    v.setTag("0");
                    tvinactive.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);
                    tvinactive.setTextColor(context.getResources().getColor(R.color.primary_text));
                    rvinactive.setVisibility(View.GONE);
                }
            } else if (v == tvguest) {
                if (v.getTag().equals("0")) {
                    v.setTag("1");

                    tvguest.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    tvguest.setTextColor(context.getResources().getColor(R.color.base_color));
                    rvguest.setVisibility(View.VISIBLE);
                } else {
                    v.setTag("0");
                    tvguest.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);
                    tvguest.setTextColor(context.getResources().getColor(R.color.primary_text));
                    rvguest.setVisibility(View.GONE);

                }
            } else if (v == btnaddcustom) {
                // The add-sitting button opens the custom sitting dialog.
                addCustom();
            }

    }

    /**
     * Entry point for starting an order on a free table; tokens are generated before any dialog.
     * In multi-seating mode, vanishDialog decides the outcome on dismiss. A selTBL containing
     * "Full Table" starts a whole-table order, any other non-empty text starts a custom sitting
     * with that text as its name, and null or empty starts nothing.
     */
    private void inactiveClick(final TablePojo tablePojo) {
        generateToken();
            if(M.isCustomAllow(M.multi_seating_mode,context)) {
                final vanishDialog vanishDialog = new vanishDialog(context, tablePojo);
                vanishDialog.setOnDismissListener(dialog -> {
                    if (vanishDialog.selTBL != null && !vanishDialog.selTBL.isEmpty()) {
                        if(vanishDialog.selTBL.contains("Full Table")){
                        startDiniIn(tablePojo);
                        }else{
                            startneworderCustom(vanishDialog.selTBL, "", "");
                        }
                    }
                });
                vanishDialog.show();
            }else{
                startDiniIn(tablePojo);
            }
    }

    /**
     * When the dine-in alert is on, a dialog collects guest count, name, phone and, if enabled, a
     * cashier before starting the order. Otherwise the order starts at once with empty strings, so
     * startneworder falls back to the waiter for the cashier.
     */
    private void startDiniIn(final TablePojo tablePojo) {
        if (M.getDineInAlert(context)) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_add_no_member);
            dialog.getWindow().setLayout(dimenHelper.getWidth((DineInActivity) context, context), ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView tvyes = dialog.findViewById(R.id.tvyes);
            TextView tvno = dialog.findViewById(R.id.tvno);
            final EditText etno = dialog.findViewById(R.id.etno);
            etno.setTypeface(AppConst.font_regular(context));
            final TextInputLayout tilname = dialog.findViewById(R.id.tilnm);
            tilname.setTypeface(AppConst.font_regular(context));
            final TextInputLayout tilcontact = dialog.findViewById(R.id.tilph);
            tilcontact.setTypeface(AppConst.font_regular(context));
            final TextInputLayout tilcashier=dialog.findViewById(R.id.tilcashier);
            tilcashier.setTypeface(AppConst.font_regular(context));
            TextInputLayout tilguest = dialog.findViewById(R.id.tilno);
            tilguest.setTypeface(AppConst.font_regular(context));

            final EditText etcname = dialog.findViewById(R.id.etcustname);
            final EditText etcontact = dialog.findViewById(R.id.etcustnumber);
            final EditText etcashier =dialog.findViewById(R.id.etcashier);
            // An empty tag default keeps getTag().toString() working in the confirm handler when
            // the cashier picker is hidden.
            etcashier.setTag("");
            etcname.setTypeface(AppConst.font_regular(context));
            etcontact.setTypeface(AppConst.font_regular(context));
            etcashier.setTypeface(AppConst.font_regular(context));
            tilname.setVisibility(View.VISIBLE);
            tilcontact.setVisibility(View.VISIBLE);

            // The cashier field is prefilled with the logged-in waiter, and its tag holds that
            // waiter's id, until another user is picked.
            if(M.isCustomAllow(M.key_dinein_user_selection,context)){
                etcashier.setText(M.getWaitername(context));
                etcashier.setTag(M.getWaiterid(context));
                tilcashier.setVisibility(View.VISIBLE);

                etcashier.setOnClickListener(v -> {
                    DBWaiter dbWaiter=new DBWaiter(context);
                    // Each row is labelled with the full name, or the user name when the full name
                    // is empty. List positions match wlist, so a tapped position maps back to that
                    // waiter's user id.
                    final List<Waiter> wlist=dbWaiter.getWaiterList("no",null);
                    List<String> wStringList=new ArrayList<>();
                    for(Waiter w: wlist){
                        if(w.getFull_name()!=null && !w.getFull_name().isEmpty()){
                            wStringList.add(w.getFull_name());
                        }else {
                            wStringList.add(w.getUser_name());
                        }
                    }

                    final Dialog dialog1 = new Dialog(context);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.dialog_inactive_table);
                    dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    ListView lvtable = dialog1.findViewById(R.id.lvtable);

                    TextView tvheading = dialog1.findViewById(R.id.tvheading);
                    tvheading.setText(context.getString(R.string.selectcashier));

                    ImageView ivclose = dialog1.findViewById(R.id.ivclose);

                    ivclose.setOnClickListener(v1 -> dialog1.dismiss());

                    ArrayAdapter adapter1 = new ArrayAdapter<>(context, R.layout.inactive_table_row, R.id.txt, wStringList);
                    lvtable.setAdapter(adapter1);
                    lvtable.setOnItemClickListener((parent, view, position, id) -> {
                        etcashier.setTag(wlist.get(position).getUser_id());
                        etcashier.setText(wStringList.get(position));
                        dialog1.dismiss();
                    });

                    dialog1.show();
                });
            }


            tvyes.setOnClickListener(v -> {
                tilname.setError("");
                tilcontact.setError("");
                // When AppConst.iscaptainegg returns true, a name and then a phone are required.
                // Only the first missing one gets an error, and the dialog stays open until both
                // are given.
                if (AppConst.iscaptainegg(context) && etcname.getText().toString().isEmpty()) {
                    tilname.setError(context.getString(R.string.empty_name));
                } else if (AppConst.iscaptainegg(context) && etcontact.getText().toString().isEmpty()) {
                    tilcontact.setError(context.getString(R.string.empty_phone));
                } else {
                    dialog.dismiss();
                    // The cashier id travels in the tag and the cashier name in the visible text.
                    startneworder(tablePojo, etno.getText().toString(), etcname.getText().toString(), etcontact.getText().toString(),etcashier.getTag().toString(),etcashier.getText().toString());
                }
                // Hides the soft keyboard after a confirm attempt, whether or not validation
                // passed.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            // Declining just closes the dialog; no order is created and the table stays inactive.
            tvno.setOnClickListener(v -> {
                dialog.dismiss();

            });

            dialog.show();
        } else {
            startneworder(tablePojo, "","", "","","");
        }
    }

    /**
     * Rebuilds the table grids from the local database for sectionPojo. Every call creates new
     * adapters, so the views always show the current database state rather than updating in place.
     */
    private void getData() {
        if (!iscall) {
            iscall = true;
            // When bound, the service is asked to send active, inactive and custom table data
            // first; the local read below does not wait for it.
            if (AppConst.isMyServiceRunning(WaiterService.class, context)) {
                if (mBound) {
                    mService.sendData(WifiHelper.api_active_table);
                    mService.sendData(WifiHelper.api_inactive_table);
                    mService.sendData(WifiHelper.api_custom_table);
                }
            }
            DBTable dbTable = new DBTable(context);

            // ui_type1 shows separate active and inactive lists, while every other UI type shows
            // one combined table grid. Other sittings are shown in both.
            if (M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type1)) {
                llactive.setVisibility(View.VISIBLE);
                llinactive.setVisibility(View.VISIBLE);
                lltables.setVisibility(View.GONE);
                ArrayList<ActiveTablePojo> activeTables = (ArrayList<ActiveTablePojo>) dbTable.getActiveTables(context, sectionPojo);
                ArrayList<TablePojo> inactiveTables = (ArrayList<TablePojo>) dbTable.getInActiveTables(sectionPojo);
                ArrayList<ActiveTablePojo> customTables = (ArrayList<ActiveTablePojo>) dbTable.getCustomTables(context);

                // Null query results become empty lists so the header counts read 0 and the
                // adapters get a list.
                if (activeTables == null) {
                    activeTables = new ArrayList<>();
                }
                if (inactiveTables == null) {
                    inactiveTables = new ArrayList<>();
                }
                if (customTables == null) {
                    customTables = new ArrayList<>();
                }

                // Each header shows its label followed by the count in parentheses; for example, 4
                // active tables appends " (4)".
                tvactive.setText(context.getString(R.string.active_tables) + " (" + activeTables.size() + ")");
                tvinactive.setText(context.getString(R.string.inactive_tables) + " (" + inactiveTables.size() + ")");
                tvguest.setText(context.getString(R.string.other_sitting) + " (" + customTables.size() + ")");
                adapter = new ActiveTableAdapter(activeTables, context);
                rv.setAdapter(adapter);

                InActiveTableAdapter inactiveAdapter = new InActiveTableAdapter(inactiveTables, context);
                rvinactive.setAdapter(inactiveAdapter);

                ActiveCustomTableAdapter activecustomAdapter = new ActiveCustomTableAdapter(customTables, context);
                rvguest.setAdapter(activecustomAdapter);
            } else {
                llactive.setVisibility(View.GONE);
                llinactive.setVisibility(View.GONE);
                lltables.setVisibility(View.VISIBLE);
                // The combined grid uses one query for every table in the section, with no
                // active/inactive split.
                ArrayList<TablePojo> tables = (ArrayList<TablePojo>) dbTable.getTables(sectionPojo);

                TableAdapter tableAdapter = new TableAdapter(tables, context);
                rvtbls.setAdapter(tableAdapter);
                ArrayList<ActiveTablePojo> customTables = (ArrayList<ActiveTablePojo>) dbTable.getCustomTables(context);

                if (customTables == null) {
                    customTables = new ArrayList<>();
                }
                tvguest.setText(context.getString(R.string.other_sitting) + " (" + customTables.size() + ")");
                ActiveCustomTableAdapter activecustomAdapter = new ActiveCustomTableAdapter(customTables, context);
                rvguest.setAdapter(activecustomAdapter);
            }
            // Cleared at the end so later calls are accepted again.
            iscall = false;
        }
    }

    /**
     * Collects a sitting name (required) and optional customer name and phone, then starts a
     * custom order. Tokens are generated when the dialog opens, so they are ready by the time it
     * is submitted.
     */
    private void addCustom() {
        generateToken();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_custom_dinein);
        dialog.getWindow().setLayout(dimenHelper.getWidth((DineInActivity) context, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvheading = dialog.findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.sitting_details));
        EditText etcustname = dialog.findViewById(R.id.etcustomername);
        etcustname.setTypeface(AppConst.font_regular(context));
        EditText etphone = dialog.findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        EditText etsitting = dialog.findViewById(R.id.etsitting);
        etsitting.setTypeface(AppConst.font_regular(context));

        Button btnsubmit = dialog.findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        ImageView ivclose = dialog.findViewById(R.id.ivclose);
        final TextInputLayout tilsitting = dialog.findViewById(R.id.til1);
        tilsitting.setTypeface(AppConst.font_regular(context));
        final TextInputLayout tilname = dialog.findViewById(R.id.til2);
        tilname.setTypeface(AppConst.font_regular(context));
        final TextInputLayout tilphone = dialog.findViewById(R.id.til3);
        tilphone.setTypeface(AppConst.font_regular(context));
        ivclose.setOnClickListener(v -> dialog.dismiss());

        btnsubmit.setOnClickListener(v -> {
            tilsitting.setError("");
            // The check trims the text, so "   " is rejected with an error. The untrimmed text is
            // what gets passed on and stored as the sitting.
            if (etsitting.getText().toString().trim().length() == 0) {
                tilsitting.setError(getString(R.string.empty_field));
            } else {
                startneworderCustom(etsitting.getText().toString(), etcustname.getText().toString(), etphone.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The delivery and quick items use action views, so their taps go through the listeners set
     * here, not through onOptionsItemSelected. Delivery is hidden in portrait.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_offline_dinein, menu);
        MenuItem itemDelivery = menu.findItem(R.id.item_delivery);

        if (AppConst.isPortrait(context)) {
            itemDelivery.setVisible(false);
        }

        // Opens the delivery order list on top of this screen without finishing it.
        itemDelivery.getActionView().setOnClickListener(v -> startActivity(new Intent(context, DeliverOrderListActivity.class)));

        MenuItem itemtable = menu.findItem(R.id.item_quick);
        // The quick item leaves this screen the same way the back button does.
        itemtable.getActionView().setOnClickListener(v -> onBackPressed());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles refresh, the connected-users list, up navigation and the more-options dialog; every
     * path still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_refresh) {
            getData();
        } else if (item.getItemId() == R.id.item_users) {

            // The users list appears only while bound and while the service reports at least one
            // connected waiter. Otherwise the tap does nothing.
            if (mBound) {
                List<Waiter> waiterList = new ArrayList<>();
                waiterList = mService.connectedlist;
                if (waiterList != null && waiterList.size() > 0) {
                    List<String> connectedWaiterList = new ArrayList<>();
                    for (Waiter w : waiterList) {
                        connectedWaiterList.add(w.getUser_name());
                    }
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_inactive_table);

                    TextView tvheading = dialog.findViewById(R.id.tvheading);
                    // The heading adds the address returned by AppConst.getIPAddress(true) after
                    // the connected waiter title.
                    tvheading.setText(getString(R.string.connected_waiter_list) + "\nServer IP Address:" + AppConst.getIPAddress(true));

                    ImageView ivclose = dialog.findViewById(R.id.ivclose);

                    ivclose.setOnClickListener(v -> dialog.dismiss());

                    ListView lvtable = dialog.findViewById(R.id.lvtable);
                    ArrayAdapter adapter1 = new ArrayAdapter<>(context, R.layout.inactive_table_row, R.id.txt, connectedWaiterList);
                    lvtable.setAdapter(adapter1);
                    dialog.show();
                }
            }

        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.item_more) {
            // MoreOptionDialog gets both the context and this activity instance.
            new MoreOptionDialog(context, DineInActivity.this).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills order_no, token_number and display_token from the JSON built by GenerateToken under
     * the keys "orderno", "token" and "display_token". A null result or a missing key leaves the
     * earlier value in place. A JSONException keeps any fields already assigned before it and only
     * prints the stack trace.
     */
    private void generateToken() {
        JSONObject jsonObject = new GenerateToken().generateToken(context);
        if (jsonObject != null) {
            try {
                if (jsonObject.has("orderno")) {
                    order_no = jsonObject.getString("orderno");
                }
                if (jsonObject.has("token")) {
                    token_number = jsonObject.getString("token");
                }
                if (jsonObject.has("display_token")) {
                    display_token = jsonObject.getString("display_token");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, order_no + " {" + token_number + "}");
    }

    /**
     * Shows one chip per section from sectionList and highlights the chip whose id equals the
     * selected section's id. Tapping a chip makes it the selection, reloads the tables and rebinds
     * every chip so the highlight moves.
     */
    public class CustomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        String TAG = "CustomListAdapter";

        /**
         * Only one row type exists, so getItemViewType always returns this value and
         * onCreateViewHolder ignores viewType.
         */
        private static final int TYPE_ITEM = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_row, parent, false);
            return new ViewHolderPosts(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // This local variable hides the outer field of the same name, which is why the
            // selected section is read through DineInActivity.this below.
            SectionPojo sectionPojo = sectionList.get(position);
            ((ViewHolderPosts) holder).tv.setText(sectionPojo.getName());


            // Selection is compared by id rather than by object identity. The outer sectionPojo is
            // non-null here whenever sectionList has rows, because onCreate selects the first row
            // in that case.
            if (DineInActivity.this.sectionPojo.getId().equals(sectionPojo.getId())) {
                ((ViewHolderPosts) holder).ll.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
                ((ViewHolderPosts) holder).tv.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            } else {
                ((ViewHolderPosts) holder).ll.setBackgroundColor(context.getResources().getColor(R.color.BGCLR));
                ((ViewHolderPosts) holder).tv.setTextColor(context.getResources().getColor(R.color.primary_text));
            }

            ((ViewHolderPosts) holder).ll.setOnClickListener(v -> {

                // The lambda captures this row's section, so a tap selects the section that was
                // bound at this position.
                DineInActivity.this.sectionPojo = sectionPojo;

                getData();

                // Rebinding all rows is needed so the previously highlighted chip returns to its
                // normal colours.
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            return sectionList.size();
        }

        @Override
        public long getItemId(int position) {
            // The adapter position itself serves as the item id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        /**
         * Holds the chip's label and its background container, looked up once per inflated row.
         */
        public class ViewHolderPosts extends RecyclerView.ViewHolder {

            TextView tv;
            LinearLayout ll;

            public ViewHolderPosts(View v) {
                super(v);
                tv = v.findViewById(R.id.tvtxt);
                ll = v.findViewById(R.id.ll);
            }
        }

    }

    /**
     * Releases what onCreate registered: the EventBus subscription, the "refresh" receiver and the
     * service binding.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The receiver is always registered in onCreate, so it is unregistered unconditionally
        // here. The service is unbound only if binding succeeded.
        unregisterReceiver(broadcastReceiver);

        if (mBindRequested) {
            unbindService(mConnection);
        }
        // Cleared by hand because onServiceDisconnected is not called after an explicit
        // unbindService.
        mBound = false;
        super.onDestroy();
    }


}
