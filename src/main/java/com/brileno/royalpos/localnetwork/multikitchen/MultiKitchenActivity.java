/*
 * Runs a kitchen display screen that joins a local kitchen server through the bound KitchenService
 * and shows its orders as cards in a staggered grid. Server replies reach the activity as
 * "kitchen_receive_msg" broadcasts and go through setData, which stores them in one of four
 * JSONArrays. bindData then filters the array picked by the RecyclerView's tag by token search and
 * by the saved cuisine categories. User actions posted on EventBus, menu items and logout go back
 * to the server through sendRequest, which only works while the service is bound and running. A
 * background thread rebinds the list every refreshtime milliseconds and rejoins the server when
 * replies stop arriving.
 */
package com.brileno.royalpos.localnetwork.multikitchen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brileno.royalpos.LoginActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBMultiKitchenOrder;
import com.brileno.royalpos.dialog.alertdialog.LogoutAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.model.CheckCodePojo;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.KitchencategoryActivity;
import com.brileno.royalpos.services.KitchenService;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultiKitchenActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "MultiKitchenActivity";
    Context context;

    Button btnhistory, btnpending, btnjoin, btnlogout, btnsetting, btnnew, btnprocess, btnserved;
    EditText etip, etsearch;
    LinearLayout lljoin, llwifi, llserver, lldata, llstatus, llserve, llhelp;
    ConnectionDetector connectionDetector;
    TextView tvcuisine, tvcuisinenm;
    RecyclerView rv;
    Menu menu;
    KitchenService mService;
    KitchenOrderAdapter adapter;
    String catnm = "";

    Ringtone ringtone;

    /**
     * True only between onServiceConnected and an unbind, disconnect or stop; sendRequest and
     * logout check it before they touch mService.
     */
    Boolean mBound = false;
    /**
     * Sleep time of the refresh thread in milliseconds; the rejoin check in that thread has its
     * own separate 60000 ms limit.
     */
    long refreshtime = 60000;
    /**
     * Bodies of help requests received from self-ordering, kept with no duplicates; setHelpList
     * draws the help panel from this list.
     */
    List<String> hList = new ArrayList<>();
    /**
     * Cuisine ids the display is limited to; an empty list means all categories and no item
     * filtering in bindData.
     */
    List<String> catids = new ArrayList<>();

    /**
     * Replies from the server: orderList for tab "0", processsOrderList for "1", historyOrderList
     * for "2" and list for the pending tab "01"; each stays null until its first response arrives.
     */
    JSONArray orderList, list, processsOrderList, historyOrderList;


    /**
     * Created as a field initializer, so the result callback is registered while the activity is
     * being constructed, before it reaches the started state, as AndroidX requires.
     */
    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_kitchen);

        // Installs an empty VmPolicy with no detect flags, which replaces any VM policy set
        // earlier, so none of its checks remain active for this process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        context = MultiKitchenActivity.this;
        connectionDetector = new ConnectionDetector(context);

        // register throws if the subscriber is already registered, so it is guarded; the matching
        // unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.kds));

        DimenHelper dimenHelper = new DimenHelper();
        llwifi = findViewById(R.id.llwifi);
        llserver = findViewById(R.id.llserver);
        lljoin = findViewById(R.id.lljoin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, "min"), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        lljoin.setLayoutParams(params);
        lljoin.setGravity(Gravity.CENTER);
        // The join panel starts hidden; bindService or joinDialog later chooses between it and the
        // data panel.
        lljoin.setVisibility(View.GONE);
        lldata = findViewById(R.id.lldata);


        llstatus = findViewById(R.id.llstatus);
        llstatus.setVisibility(View.GONE);

        llserve = findViewById(R.id.llserve);
        llserve.setVisibility(View.GONE);


        btnjoin = findViewById(R.id.btnjoin);
        btnjoin.setTypeface(AppConst.font_medium(context));
        btnlogout = findViewById(R.id.btnlogout);
        btnlogout.setTypeface(AppConst.font_medium(context));
        btnsetting = findViewById(R.id.btnsettings);
        btnsetting.setTypeface(AppConst.font_medium(context));

        btnpending = findViewById(R.id.btnpending);
        btnpending.setTypeface(AppConst.font_medium(context));
        btnhistory = findViewById(R.id.btnhistory);
        btnhistory.setTypeface(AppConst.font_medium(context));

        etip = findViewById(R.id.etip);
        etip.setTypeface(AppConst.font_regular(context));

        tvcuisine = findViewById(R.id.tvcuisine);
        tvcuisine.setText(context.getString(R.string.all_category));
        tvcuisinenm = findViewById(R.id.tvcuisinenm);
        tvcuisinenm.setVisibility(View.GONE);

        rv = findViewById(R.id.rv);
        // The RecyclerView tag holds the current tab ("0" new, "1" process, "2" served/history,
        // "01" pending); bindData and performclick both read it, so it must always be one of these
        // strings.
        rv.setTag("0");

        // Two columns in portrait and three in landscape; bindData sets the same layout again each
        // time it shows data.
        if (AppConst.isPortrait(MultiKitchenActivity.this))
            rv.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
        else
            rv.setLayoutManager(new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);

        etsearch = findViewById(R.id.etsearch);

        llhelp = findViewById(R.id.llhelp);
        llhelp.setVisibility(View.GONE);

        btnnew = findViewById(R.id.btnnew);
        btnnew.setTypeface(AppConst.font_regular(context));
        btnprocess = findViewById(R.id.btnprocess);
        btnprocess.setTypeface(AppConst.font_regular(context));
        btnserved = findViewById(R.id.btnserved);
        btnserved.setTypeface(AppConst.font_regular(context));

        btnjoin.setOnClickListener(this);
        btnlogout.setOnClickListener(this);
        btnsetting.setOnClickListener(this);
        tvcuisine.setOnClickListener(this);

        btnprocess.setOnClickListener(this);
        btnnew.setOnClickListener(this);
        btnserved.setOnClickListener(this);
        btnpending.setOnClickListener(this);
        btnhistory.setOnClickListener(this);

        // Pre-fills the last server IP so that rejoining only needs a tap on join.
        String ip = M.retriveVal(M.key_kserver_ip, context);
        if (ip != null && !ip.isEmpty())
            etip.setText(ip);
        // Category setup runs before binding, so catids is ready when the first server data
        // arrives.
        setCategory();
        if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0)
            checkDeviceCode();
        // Binds only if KitchenService is already running; otherwise the join panel is shown
        // instead.
        bindService();

        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit to the search box refilters the current tab at once, with no debounce.
                bindData();
            }
        });
    }

    /**
     * Resets the tab buttons of the current view mode to white, then highlights the button that
     * matches the RecyclerView tag. In status view, tag "2" highlights btnserved; in serve view
     * the same tag highlights btnhistory, because the status-view branch is checked first and the
     * later "2" branch is reached only outside that view.
     */
    public void performclick() {
        if (M.retriveVal(M.key_multikitchen_view, context).equals(KitchenHelper.mk_status_view)) {
            btnnew.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnnew.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            btnserved.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnserved.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            btnprocess.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnprocess.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        } else {
            btnhistory.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnhistory.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            btnpending.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnpending.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        }

        if (M.retriveVal(M.key_multikitchen_view, context).equals(KitchenHelper.mk_status_view) &&
                rv.getTag().toString().equals("2")) {
            btnserved.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnserved.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if (rv.getTag().toString().equals("0")) {
            btnnew.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnnew.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if (rv.getTag().toString().equals("1")) {
            btnprocess.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnprocess.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if (rv.getTag().toString().equals("01")) {
            btnpending.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnpending.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if (rv.getTag().toString().equals("2")) {
            btnhistory.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnhistory.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        }

    }

    /**
     * Rebuilds catids and the category labels from the saved JSON (rest_id, rest_uniq_id, cat_id).
     * If the cuisine table is empty, or the saved entry belongs to another restaurant, it fetches
     * cuisines through getCategory, which calls this method again on success. For example, cat_id
     * "3,7" gives catids ["3","7"] and the label text "(2)" after the category string.
     */
    private void setCategory() {
        // The selection is shared with KitchencategoryActivity through its static field, so it is
        // reset here and refilled with the same ids.
        KitchencategoryActivity.selcategory = new ArrayList<>();
        catids = new ArrayList<>();
        catids.clear();
        tvcuisine.setText(context.getString(R.string.all_category));
        tvcuisinenm.setVisibility(View.GONE);
        DBCusines dbCusines = new DBCusines(context);
        if (dbCusines.getCuisineCount() > 0) {
            String catstr = M.retriveVal(M.key_multi_kitchen_cat, context);
            if (catstr != null && !catstr.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(catstr);
                    String restId = json.getString("rest_id");
                    String restuniqid = json.getString("rest_uniq_id");
                    // A saved selection from a different restaurant is dropped and the cuisine
                    // list is fetched again; the saved value is cleared first, so the next
                    // setCategory call reads an empty selection and shows all categories.
                    if (!restId.equals(M.getRestID(context)) || !restuniqid.equals(M.getRestUniqueID(context))) {
                        M.saveVal(M.key_multi_kitchen_cat, "", context);
                        getCategory();
                    } else {
                        String catid = json.getString("cat_id");
                        if (catid != null && !catid.isEmpty()) {
                            catids = new ArrayList<String>(Arrays.asList(catid.split(",")));
                            KitchencategoryActivity.selcategory.addAll(catids);
                            catnm = dbCusines.getCategorynmList(catid);
                            tvcuisine.setText(context.getString(R.string.txt_category) + "(" + catids.size() + ")");
                            tvcuisinenm.setText(catnm);
                            tvcuisinenm.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                }

            }
            // Only reached when cuisines exist locally, so the list is shown with the category
            // filter that was just loaded.
            bindData();
        } else {
            getCategory();
        }
    }


    /**
     * EventBus delivers posted String events here on the main thread. The prefix picks the
     * request: "serverItem"/"acceptItem" are followed by an order detail id, and
     * "serverOrder"/"acceptOrder" by a JSON object. The accept variants add status "1", so
     * "acceptItem42" sends {"orderdetailid":"42","status":"1","key":updateItemStatus}. Strings
     * with no known prefix and strings with bad JSON are dropped silently.
     */
    public void onEventMainThread(String s) {
        try {
            if (s.startsWith("serverItem")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderdetailid", s.replaceFirst("serverItem", ""));
                jsonObject.put("key", KitchenHelper.updateItemStatus);
                sendRequest(jsonObject.toString());
            } else if (s.startsWith("serverOrder")) {
                JSONObject orderObj = new JSONObject(s.replaceFirst("serverOrder", ""));
                orderObj.put("key", KitchenHelper.serverItemList);
                sendRequest(orderObj.toString());
            } else if (s.startsWith("acceptItem")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderdetailid", s.replaceFirst("acceptItem", ""));
                jsonObject.put("status", "1");
                jsonObject.put("key", KitchenHelper.updateItemStatus);
                sendRequest(jsonObject.toString());
            } else if (s.startsWith("acceptOrder")) {
                JSONObject orderObj = new JSONObject(s.replaceFirst("acceptOrder", ""));
                orderObj.put("status", "1");
                orderObj.put("key", KitchenHelper.serverItemList);
                sendRequest(orderObj.toString());
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The receiver is only registered while the activity is resumed, so it is unregistered here to
     * pair with the registration in onResume.
     */
    @Override
    protected void onPause() {
        stopRingTone();
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // From API 33 the overload that takes a flag is used; RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, new IntentFilter("kitchen_receive_msg"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("kitchen_receive_msg"));
        }
        super.onResume();
        // The Wi-Fi state may have changed while the activity was paused, so the join panel is
        // updated again here.
        checkWifi();
    }


    private void bindService() {
        if (AppConst.isMyServiceRunning(KitchenService.class, context)) {
            Intent intent = new Intent(this, KitchenService.class);
            bindService(intent, mConnection, BIND_AUTO_CREATE);
            // The screen is kept on only while a running service is being bound.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            joinDialog();
        }
    }

    /**
     * Shows the array for the current tab after filtering it. The stored array is copied through
     * toString and parsing, because the category filter rewrites each order's "items", which must
     * not change the stored data. An order is kept if its token_number contains the search text
     * (search "12" matches tokens "12", "112" and "120") and at least one of its items has a
     * cuisine_id in catids. A missing key throws JSONException, which leaves the previous adapter
     * in place.
     */
    private void bindData() {
        try {
            JSONArray arr = new JSONArray();

            String tag = rv.getTag().toString();
            if (tag.equals("0") && orderList != null && orderList.length() > 0)
                arr = new JSONArray(orderList.toString());
            else if (tag.equals("1") && processsOrderList != null && processsOrderList.length() > 0)
                arr = new JSONArray(processsOrderList.toString());
            else if (tag.equals("2") && historyOrderList != null && historyOrderList.length() > 0)
                arr = new JSONArray(historyOrderList.toString());
            else if (tag.equals("01") && list != null && list.length() > 0)
                arr = new JSONArray(list.toString());

            // An empty or missing array for the tab hides the list rather than showing an empty
            // adapter.
            if (arr.length() > 0) {
                if (AppConst.isPortrait(MultiKitchenActivity.this))
                    rv.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
                else
                    rv.setLayoutManager(new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL));
                rv.setHasFixedSize(true);

                JSONArray orderArr = new JSONArray();

                // With no search text and no categories, the copy goes to the adapter as it is,
                // and the per-order loop is skipped.
                if (etsearch.getText().toString().isEmpty() && catids.isEmpty()) {
                    adapter = new KitchenOrderAdapter(context, arr, "kitchen");
                } else {
                    for (int i = 0; i < arr.length(); i++) {
                        String search = etsearch.getText().toString();
                        JSONObject jsonObject = arr.getJSONObject(i);
                        String token = jsonObject.getString("token_number");
                        if (search.isEmpty() || token.contains(search)) {
                            JSONArray orderarray = jsonObject.getJSONArray("items");
                            if(!catids.isEmpty()) {
                                JSONArray tmparray = new JSONArray();
                                for (int j = 0; j < orderarray.length(); j++) {
                                    String cuisineId = orderarray.getJSONObject(j).getString("cuisine_id");
                                    if(catids.contains(cuisineId))
                                        tmparray.put(orderarray.getJSONObject(j));
                                }
                                // Only done on the copy; orders whose items are all filtered out
                                // are dropped on the next line.
                                jsonObject.put("items", tmparray);
                            }
                            if(jsonObject.getJSONArray("items").length() > 0)
                                orderArr.put(jsonObject);
                        }
                    }
                    adapter = new KitchenOrderAdapter(context, orderArr, "kitchen");
                }
                // The adapter receives the tab tag, which goes with the data it was built from.
                adapter.updateTab(rv.getTag().toString());
                rv.setAdapter(adapter);
                rv.setVisibility(View.VISIBLE);
            } else {
                rv.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Messages go only through a bound, running service. Otherwise the message is dropped and the
     * join panel is shown, so a caller cannot assume delivery.
     */
    public void sendRequest(String message) {
        if (mBound && AppConst.isMyServiceRunning(KitchenService.class, context)) {
            mService.sendMsg(message);
        } else {
            joinDialog();
        }
    }

    /**
     * Unbinds if possible and swaps the data panel for the join panel. unbindService throws
     * IllegalArgumentException when the connection is not bound, which is expected here and
     * ignored.
     */
    private void joinDialog() {
        try {
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
        }
        mBound = false;
        lljoin.setVisibility(View.VISIBLE);
        lldata.setVisibility(View.GONE);
        String ip = M.retriveVal(M.key_kserver_ip, context);
        if (ip != null && !ip.isEmpty())
            etip.setText(ip);
    }

    @Override
    public void onClick(View v) {
        // Join restarts KitchenService with the typed IP passed in the intent action as
        // "ip:<address>". Any running service is stopped first, and the new one starts 1000 ms
        // later so the old one has time to stop. The service's connection reply then reaches
        // setData, which binds on success.
        if (btnjoin == v) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            boolean isCon = wm.isWifiEnabled();
            if (isCon) {
                if (etip.getText().toString().isEmpty()) {
                    etip.setError("IP Address required");
                } else {
                    if (Boolean.valueOf(AppConst.isMyServiceRunning(KitchenService.class, context)))
                        context.stopService(new Intent(context, KitchenService.class));

                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(context, KitchenService.class);
                        intent.setAction("ip:" + etip.getText().toString());
                        context.startService(intent);
                    }, 1000);
                }
            } else {
                // With Wi-Fi off, the join panel only switches to the Wi-Fi prompt.
                checkWifi();
            }
        } else if (btnsetting == v) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // When the user returns from Wi-Fi settings, the callback updates the panel to the new
            // Wi-Fi state.
            activityLauncher.launch(intent, result -> checkWifi());
        } else if (btnlogout == v) {
            logout();
        } else if (v == tvcuisine) {
            CategoryDialog dialog = new CategoryDialog(context);
            // Categories are reloaded only when the dialog reports a change.
            dialog.setOnDismissListener(dialog2 -> {
                if (dialog.isUpdate)
                    setCategory();
            });
            dialog.show();

        } else if (v == btnnew || v == btnprocess || v == btnserved || v == btnpending || v == btnhistory) {
            if (!rv.getTag().toString().equals(v.getTag().toString())) {
                rv.setTag(v.getTag().toString());
                rv.setVisibility(View.GONE);
                performclick();
            }
        }
    }

    /**
     * Takes the service's broadcasts: a "stopService" extra shows the join panel, and a "response"
     * extra is passed to setData. The literal text "null" is filtered out together with empty
     * responses.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.hasExtra("stopService")) {
                    mBound = false;
                    joinDialog();
                } else {
                    String rev = intent.getStringExtra("response");
                    if (rev != null && !rev.isEmpty() && !rev.equals("null"))
                        setData(intent.getStringExtra("response"));
                }

            }
        }
    };
    /**
     * Handles one server reply, and only while KitchenService is running. Any reply that has a
     * "key" saves the current time as the last server contact, which the refresh thread uses, and
     * shows the data panel. The key chooses the action: connection result, one of the four order
     * lists, a connection check, a new-item alert sound or a help request. A bad JSON reply is
     * logged and shown in a toast.
     */
    private void setData(String msg) {
        if (msg != null && !msg.isEmpty() && (AppConst.isMyServiceRunning(KitchenService.class, context))) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.has("key")) {
                    M.saveVal(M.key_server_lasttime, "" + new Date().getTime(), context);
                    lljoin.setVisibility(View.GONE);
                    lldata.setVisibility(View.VISIBLE);

                    String keys = jsonObject.getString("key");
                    String data = "";
                    if (jsonObject.has("msg"))
                        data = jsonObject.getString("msg");

                    if (keys.equals(WifiHelper.KEY_CONNECTION)) {
                        // A failed connection shuts the service down, through the binder if bound
                        // or by stopService if not; the service's stop broadcast then brings back
                        // the join panel.
                        if (jsonObject.getString("success").equals(WifiHelper.TXT_FAIL)) {
                            if (mBound)
                                mService.closeService();
                            else
                                stopService(new Intent(context, KitchenService.class));
                        } else {
                            lljoin.setVisibility(View.GONE);
                            lldata.setVisibility(View.VISIBLE);
                            bindService();
                        }
                    } else if (keys.equals(KitchenHelper.getDataResponse)) {

                        // Each list is replaced, not merged, so an empty "msg" clears the tab.
                        orderList = new JSONArray();
                        if (data != null && data.trim().length() > 0)
                            orderList = new JSONArray(data);

                        bindData();

                    } else if (keys.equals(KitchenHelper.getProcessDataResponse)) {
                        processsOrderList = new JSONArray();
                        if (data != null && data.trim().length() > 0)
                            processsOrderList = new JSONArray(data);
                        bindData();

                    } else if (keys.equals(KitchenHelper.gethistoryDataResponse)) {
                        historyOrderList = new JSONArray();
                        if (data != null && !data.isEmpty())
                            historyOrderList = new JSONArray(data);
                        bindData();

                    } else if (keys.equals(KitchenHelper.getPendingResponse)) {
                        list = new JSONArray();
                        if (data != null && data.trim().length() > 0)
                            list = new JSONArray(data);
                        bindData();

                    } else if (keys.equals(WifiHelper.KEY_CHECK_CONNECTION)) {
                        if (data.equals(WifiHelper.TXT_SUCCESS))
                            M.saveVal(M.key_server_lasttime, "" + new Date().getTime(), context);

                    } else if (keys.equals(KitchenHelper.addItemAlert)) {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // A new Ringtone is created for each alert; the latest one is kept so that
                        // stopRingTone can stop it on pause or destroy.
                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        ringtone.play();
                    } else if (keys.equals("help_selfordering")) {
                        // The "msg" of a help request is itself JSON with title, body and
                        // notify_id; a notification is posted every time, but a body that is
                        // already listed is not added again.
                        JSONObject object = new JSONObject(data);
                        String t = object.getString("title");
                        String m = object.getString("body");
                        int id = object.getInt("notify_id");
                        WifiHelper.sendNotification(t, m, id, context);
                        if (!hList.contains(m)) {
                            hList.add(m);
                            setHelpList();
                        }
                    }
                }


            } catch (JSONException e) {
                Log.d(TAG, "wifi json error:" + e.getMessage());
                M.showToast(context, "error--" + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the help panel from hList: a header and then one add_row per message. Deleting a
     * row removes its message from hList and removes its text and icon views from their row; the
     * panel itself stays visible until the next rebuild.
     */
    private void setHelpList() {
        if (hList != null && hList.size() > 0) {
            llhelp.removeAllViews();

            TextView tv = new TextView(context);
            tv.setText("Help Request:");
            tv.setTypeface(AppConst.font_medium(context));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            tv.setTextColor(context.getResources().getColor(R.color.white));
            llhelp.addView(tv);

            for (String msg : hList) {
                @SuppressLint("InflateParams") View rowView = LayoutInflater.from(context).inflate(R.layout.add_row, null);

                TextView text = rowView.findViewById(R.id.tv);
                text.setTextColor(context.getResources().getColor(R.color.white));
                ImageView ivdel = rowView.findViewById(R.id.ivdel);
                ivdel.setColorFilter(context.getResources().getColor(R.color.white));
                String add = "\t\t" + msg;
                text.setText(add);
                ivdel.setOnClickListener(view -> {
                    hList.remove(msg);
                    ((LinearLayout) text.getParent()).removeView(text);
                    ((LinearLayout) view.getParent()).removeView(view);
                });
                llhelp.addView(rowView);
            }

            llhelp.setVisibility(View.VISIBLE);
        } else {
            llhelp.setVisibility(View.GONE);
        }

    }

    /**
     * Only does anything while the join panel is visible: it shows either the Wi-Fi prompt or the
     * server IP entry, depending on whether Wi-Fi is enabled.
     */
    private void checkWifi() {
        if (lljoin.getVisibility() == View.VISIBLE) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            boolean isCon = wm.isWifiEnabled();
            if (isCon) {
                llwifi.setVisibility(View.GONE);
                llserver.setVisibility(View.VISIBLE);
            } else {
                llwifi.setVisibility(View.VISIBLE);
                llserver.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server whether this device code still has a user; the answer "no" shows the
     * server's message, if any, and logs out. Network failures and unsuccessful responses are
     * ignored, so the session continues when offline.
     */
    private void checkDeviceCode() {
        if (connectionDetector.isConnectingToInternet()) {
            AuthenticationAPI API = APIServiceHeader.createService(context, AuthenticationAPI.class);
            API.checkCode(M.getDeviceCode(context)).enqueue(new Callback<CheckCodePojo>() {
                @Override
                public void onResponse(@NonNull Call<CheckCodePojo> call, @NonNull Response<CheckCodePojo> response) {
                    if (response.isSuccessful()) {
                        CheckCodePojo codePojo = response.body();
                        if (codePojo != null && codePojo.getUser_exist().equals("no")) {
                            if (codePojo.getMessage() != null && codePojo.getMessage().trim().length() > 0)
                                Toast.makeText(context, codePojo.getMessage(), Toast.LENGTH_SHORT).show();
                            logout();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CheckCodePojo> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * Sends a "Disconnect" message with this device's IP and ANDROID_ID while the service can
     * still deliver it, then stops and unbinds the service. The target screen is LoginActivity
     * when a device code is set and MainActivity otherwise; the device code is read before
     * M.kitchenlogOut runs.
     */
    private void logout() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "Disconnect");
            jsonObject.put("ip", KitchenService.getIPAddress(true));
            jsonObject.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // If the service is not bound here, sendRequest drops the message and shows the join
            // panel before the activity finishes.
            sendRequest("" + jsonObject);
        } catch (JSONException e) {
        }
        if (Boolean.valueOf(AppConst.isMyServiceRunning(KitchenService.class, context)))
            stopService(new Intent(context, KitchenService.class));
        // mBound is checked first, because unbinding a connection that is not bound throws.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        Intent intent = new Intent(context, MainActivity.class);
        if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0)
            intent = new Intent(context, LoginActivity.class);
        M.kitchenlogOut(context);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * Downloads the restaurant's cuisines and replaces the whole local table with them.
     * setCategory is called again only when at least one cuisine arrives, so an empty reply does
     * not loop back into another fetch.
     */
    private void getCategory() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            cuisineDishAPI.getCuisines(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<CuisineListPojo>>() {
                @Override
                public void onResponse(@NonNull Call<List<CuisineListPojo>> call, @NonNull Response<List<CuisineListPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<CuisineListPojo> cuisinelist = response.body();
                        if (cuisinelist != null && cuisinelist.size() > 0) {
                            DBCusines dbCusines = new DBCusines(context);
                            dbCusines.deleteallcuisine();
                            for (CuisineListPojo pojo : cuisinelist) {
                                dbCusines.addCusines(pojo);
                            }
                            setCategory();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<CuisineListPojo>> call, @NonNull Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * On connect, the activity asks the server for the data its view mode shows: new and
     * processing orders in status view, pending orders otherwise, and history in both. It then
     * starts the refresh thread.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            KitchenService.LocalBinder binder = (KitchenService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.updateConnect(mBound);
            if (M.retriveVal(M.key_multikitchen_view, context).equals(KitchenHelper.mk_status_view)) {
                llstatus.setVisibility(View.VISIBLE);
                llserve.setVisibility(View.GONE);
                sendRequest(KitchenHelper.getData);
                sendRequest(KitchenHelper.getProcessData);
            } else {
                llstatus.setVisibility(View.GONE);
                llserve.setVisibility(View.VISIBLE);
                sendRequest(KitchenHelper.getPendingData);
            }
            sendRequest(KitchenHelper.gethistoryData);
            // A Thread cannot be started twice, so a terminated one is wrapped in a new Thread
            // that runs the old run method; one that is still alive is left running.
            if (!thread.isAlive()) {
                if (thread.getState() == Thread.State.TERMINATED)
                    thread = new Thread(thread);
                thread.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Stops the refresh thread, since there is no service left to refresh from.
            mBound = false;
            if (thread.isAlive())
                thread.interrupt();
        }
    };

    // Periodically refreshes the list and rejoins the server when no message arrived for a minute
    Thread thread = new Thread() {
        @Override
        public void run() {
            try {
                while (!thread.isInterrupted()) {
                    Thread.sleep(refreshtime);
                    runOnUiThread(() -> {
                        bindData();
                        String time = M.retriveVal(M.key_server_lasttime, context);
                        // Rejoins only while the data panel is showing and a contact time exists.
                        // For example, a saved time of 1,000,000 ms checked at 1,065,000 ms gives
                        // 65,000, which is over 60,000, so the join click restarts the service
                        // with the stored IP.
                        if (time != null && !time.isEmpty() && (lljoin.getVisibility() == View.GONE) && (new Date().getTime() - Long.parseLong(time)) > 60000) {
                            lljoin.setVisibility(View.VISIBLE);
                            btnjoin.performClick();
                        }
                    });
                }
            } catch (InterruptedException e) {
            }
        }
    };

    /**
     * Only stops a tone that is still playing; it does nothing if no alert has played yet.
     */
    private void stopRingTone() {
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multi_kitchen, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the home arrow and the logout item ask for confirmation before logout runs.
        if (id == android.R.id.home || id == R.id.item_logout) {
            new LogoutAlertDialog(MultiKitchenActivity.this, MultiKitchenActivity.this, v -> logout()).show();
        } else if (id == R.id.item_refresh) {
            Toast.makeText(context, R.string.txt_refresh, Toast.LENGTH_SHORT).show();
            // Refresh asks again for the same lists that onServiceConnected requests for the
            // current view mode.
            if (M.retriveVal(M.key_multikitchen_view, context).equals(KitchenHelper.mk_status_view)) {
                sendRequest(KitchenHelper.getData);
                sendRequest(KitchenHelper.gethistoryData);
                sendRequest(KitchenHelper.getProcessData);
            } else {
                sendRequest(KitchenHelper.getPendingData);
                sendRequest(KitchenHelper.gethistoryData);
            }


        } else if (id == R.id.item_server) {
            lljoin.setVisibility(View.VISIBLE);
            btnjoin.performClick();
        } else if (id == R.id.item_reset_cat) {
            // Clearing both the saved selection and the cuisine table makes setCategory see zero
            // cuisines and fetch them again.
            M.saveVal(M.key_multi_kitchen_cat, "", context);
            DBCusines dbCusines = new DBCusines(context);
            dbCusines.deleteallcuisine();
            setCategory();
        } else if (id == R.id.item_clear_all) {
            // Marks every local order with serverAll and sends updateServerAll to the server.
            DBMultiKitchenOrder orderDB = new DBMultiKitchenOrder(context);
            orderDB.serverAll();
            sendRequest(KitchenHelper.updateServerAll);
        } else if (id == R.id.item_status_view) {
            // Switching modes saves the choice, swaps the button bars and clicks the first tab of
            // the new mode, which goes through onClick and performclick to highlight it.
            if (!M.retriveVal(M.key_multikitchen_view, context).equals(KitchenHelper.mk_status_view)) {
                M.saveVal(M.key_multikitchen_view, KitchenHelper.mk_status_view, context);
                llstatus.setVisibility(View.VISIBLE);
                llserve.setVisibility(View.GONE);
                btnnew.performClick();
            }
        } else if (id == R.id.item_serve_view) {
            if (!M.retriveVal(M.key_multikitchen_view, context).equals(KitchenHelper.mk_serve_view)) {
                M.saveVal(M.key_multikitchen_view, KitchenHelper.mk_serve_view, context);
                llstatus.setVisibility(View.GONE);
                llserve.setVisibility(View.VISIBLE);
                btnpending.performClick();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cleanup mirrors onCreate and onServiceConnected: it stops the tone, unregisters from
        // EventBus, stops the refresh thread and unbinds only if still bound.
        stopRingTone();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (thread.isAlive())
            thread.interrupt();
        if (mConnection != null && mBound)
            context.unbindService(mConnection);
        super.onDestroy();
    }

}
