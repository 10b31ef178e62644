/*
 * Lets a cashier look up a takeaway token order through a local link run by BarcodeService, view
 * its items, taxes and discount, and send a payment for it. onCreate checks the stored ids, then
 * either binds to a running BarcodeService or shows the join panel, where an IP address is entered
 * to restart the service. Replies come back as "tokenorder_receive_msg" broadcasts and setData
 * routes them by their "key" field. Scanner text, the search button and camera scans all go
 * through reqSearch to sendRequest, which uses mService only while mBound is true. Logout asks the
 * server first, then disconnects, stops the service, unbinds and opens the next screen.
 */
package com.brileno.royalpos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brileno.royalpos.adapter.ItemListAdapter;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.dialog.TokenPayDialog;
import com.brileno.royalpos.dialog.alertdialog.LogoutAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.model.CheckCodePojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.services.BarcodeService;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint({"WifiManagerLeak", "StaticFieldLeak"})
public class TokenOrderActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "TokenOrderActivity";
    LinearLayout lljoin, btnsearch, lltax, lldiscount;
    EditText etip, etsearch, etscan;
    Button btnjoin, btnlogout, btnpay, btnsetting;
    ImageView ivscan;
    TextView dtvgrand, dtvamt, tvdiscamt, tvdiscper, tvorderno, tvtoken;
    RecyclerView rvitems;
    LinearLayout llwifi, llserver, llorder, lldata;

    Context context;
    PrintFormat pf;
    // Order currently on screen. It is filled from a search reply that carries an order_id and set
    // back to null by any reply with a "message". The pay dialog and the pay request both read it.
    Order_DetailsPojo detailsPojo;
    // Kept in a field so reqSearch can dismiss an open dialog and the dismiss listener can read
    // payObj.
    TokenPayDialog tokenPayDialog;
    // mService is only valid once onServiceConnected has set mBound to true. sendRequest checks
    // mBound before using it.
    BarcodeService mService;
    Boolean mBound = false;
    // Records that bindService was actually called, so unbindService runs at most once and only
    // after a bind. Unbinding a connection that was never bound throws IllegalArgumentException.
    private boolean mBindRequested = false;
    // Used by the settings button to open Wi-Fi settings and run checkWifi when the user comes
    // back.
    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation to whatever AppConst.isPortrait reports, so the layout and the
        // scan activity chosen in onClick stay consistent.
        if (AppConst.isPortrait(TokenOrderActivity.this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_token_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.token_orders));

        context = this;

        DimenHelper dh = new DimenHelper();
        pf = new PrintFormat(context);
        lljoin = findViewById(R.id.lljoin);
        // The join panel is sized from DimenHelper's "min" width and centred. It stays hidden
        // until joinDialog or the server menu item shows it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dh.getWidth(this, context, "min"), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lljoin.setLayoutParams(lp);
        lljoin.setGravity(Gravity.CENTER);
        lljoin.setVisibility(View.GONE);
        llwifi = findViewById(R.id.llwifi);
        llserver = findViewById(R.id.llserver);
        lldata = findViewById(R.id.lldata);
        llorder = findViewById(R.id.llorder);
        // The order section appears only after a search reply that contains an order_id.
        llorder.setVisibility(View.GONE);
        lldiscount = findViewById(R.id.lldisc);
        etip = findViewById(R.id.etip);
        etip.setTypeface(AppConst.font_regular(context));
        etscan = findViewById(R.id.etscan);
        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        etsearch.setHint(context.getString(R.string.txt_search));
        ivscan = findViewById(R.id.ivscan);
        rvitems = findViewById(R.id.rvitem);
        rvitems.setLayoutManager(new LinearLayoutManager(context));
        rvitems.setHasFixedSize(true);
        rvitems.setNestedScrollingEnabled(false);

        lltax = findViewById(R.id.lltax);
        dtvamt = findViewById(R.id.tvamount);
        dtvgrand = findViewById(R.id.tvgrand);
        tvdiscamt = findViewById(R.id.tvdiscountamt);
        tvdiscper = findViewById(R.id.tvdiscountper);
        tvorderno = findViewById(R.id.tvorderno);
        tvtoken = findViewById(R.id.tvtoken);

        btnjoin = findViewById(R.id.btnjoin);
        btnjoin.setTypeface(AppConst.font_medium(context));
        btnlogout = findViewById(R.id.btnlogout);
        btnlogout.setTypeface(AppConst.font_medium(context));
        btnsetting = findViewById(R.id.btnsettings);
        btnsetting.setTypeface(AppConst.font_medium(context));
        btnsearch = findViewById(R.id.btnsearch);
        btnpay = findViewById(R.id.btnpay);
        btnpay.setTypeface(AppConst.font_medium(context));

        // Prefills the server IP field with the last saved value, if there is one.
        String ip = M.retriveVal(M.key_kserver_ip, context);
        if (ip != null && !ip.isEmpty())
            etip.setText(ip);

        // Any null id leads to logout. The nulls are tested first so the isEmpty calls in the next
        // branch cannot hit null. The server is only asked to verify the session when all three
        // ids are non-empty.
        if (M.getRestID(context) == null || M.getRestUniqueID(context) == null || M.getWaiterid(context) == null) {
            userLogout();
        } else if (!M.getRestID(context).isEmpty() && !M.getRestUniqueID(context).isEmpty() && !M.getWaiterid(context).isEmpty()) {
            checkUser();
        } else {
            userLogout();
        }

        // Binds if the service is already running. Otherwise the join panel is shown.
        bindService();

        btnjoin.setOnClickListener(this);
        btnlogout.setOnClickListener(this);
        btnsetting.setOnClickListener(this);
        btnsearch.setOnClickListener(this);
        ivscan.setOnClickListener(this);
        btnpay.setOnClickListener(this);

        // Focus goes to the scan field and the soft keyboard is hidden, so typed or scanned
        // characters land in etscan without the on-screen keyboard appearing.
        etscan.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(etscan.getWindowToken(), 0);

        // With a hardware QWERTY keyboard present, focus is requested on the scan field once more.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY)
            etscan.requestFocus();
        // scanner input is complete once a newline arrives
        etscan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text builds up until the last character is a newline, and only then is it
                // searched and cleared. For example, "TK123\n" becomes reqSearch("TK123"). A lone
                // newline trims to empty and is only cleared. Clearing fires this watcher again
                // with empty text, which the length check ignores.
                if (s.toString().length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    if (etscan.getText().toString() != null && etscan.getText().toString().trim().length() > 0)
                        reqSearch(etscan.getText().toString().trim());
                    etscan.setText("");
                }
            }
        });

    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so replies are handled only while the activity
        // is in the foreground. Broadcasts that arrive while it is paused are lost.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // From API 33 the receiver is registered as not exported. Older versions use the
        // two-argument overload, because the flag does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, new IntentFilter("tokenorder_receive_msg"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiver, new IntentFilter("tokenorder_receive_msg"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only unbinds here. The started service is not stopped; only logout or a failed
        // connection reply stops it.
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
        }
        mBound = false;
        super.onDestroy();
    }

    private void checkWifi() {
        // Acts only while the join panel is visible. Wi-Fi on shows the server IP form; Wi-Fi off
        // shows the Wi-Fi prompt.
        if (lljoin.getVisibility() == View.VISIBLE) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                llwifi.setVisibility(View.GONE);
                llserver.setVisibility(View.VISIBLE);
            } else {
                llwifi.setVisibility(View.VISIBLE);
                llserver.setVisibility(View.GONE);
            }
        }
    }

    // A "stopService" extra marks the link unbound and reopens the join panel. Otherwise a
    // "response" string that is non-empty and not the literal "null" goes to setData. Intents
    // without extras are ignored.
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.hasExtra("stopService")) {
                    mBound = false;
                    joinDialog();
                } else {
                    String strJson = intent.getStringExtra("response");
                    if (strJson != null && !strJson.isEmpty() && !strJson.equals("null"))
                        setData(intent.getStringExtra("response"));
                }
            }
        }
    };

    private void bindService() {
        // Binding uses BIND_AUTO_CREATE and keeps the screen on while the link is in use. If the
        // service is not running, the join panel is shown instead.
        if (AppConst.isMyServiceRunning(BarcodeService.class, context)) {
            bindService(new Intent(this, BarcodeService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
            mBindRequested = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            joinDialog();
        }
    }

    private void joinDialog() {
        // Clears mBound, so sendRequest keeps reopening this panel until onServiceConnected sets
        // it again.
        mBound = false;
        lljoin.setVisibility(View.VISIBLE);
        lldata.setVisibility(View.GONE);
        String ip = M.retriveVal(M.key_kserver_ip, context);
        if (ip != null && !ip.isEmpty())
            etip.setText(ip);
    }

    @Override
    public void onClick(View view) {
        if (btnjoin == view) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                if (etip.getText().toString().isEmpty())
                    etip.setError("IP Address required");
                else {
                    if (AppConst.isMyServiceRunning(BarcodeService.class, context)) {
                        context.stopService(new Intent(context, BarcodeService.class));
                    }
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(context, BarcodeService.class);
                        intent.setAction("ip:" + etip.getText().toString());
                        context.startService(intent);
                    }, 1000);
                }
            } else {
                checkWifi();
            }
        } else if (btnsetting == view) {
            // On return from Wi-Fi settings, checkWifi refreshes which part of the join panel is
            // shown.
            Intent in = new Intent(Settings.ACTION_WIFI_SETTINGS);
            activityLauncher.launch(in, result -> checkWifi());
        } else if (btnlogout == view) {
            userLogout();
        } else if (btnsearch == view) {
            // Unlike the scanner path, the search box text is sent without trimming.
            if (!etsearch.getText().toString().isEmpty())
                reqSearch(etsearch.getText().toString());
        } else if (view == ivscan) {
            // Portrait mode uses CaptureActivityPortrait for the camera scan. Both branches
            // deliver their result to onActivityResult.
            if (AppConst.isPortrait(TokenOrderActivity.this)) {
                final IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setPrompt(context.getString(R.string.scan_qr_code));
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
            } else {
                try {
                    final IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setPrompt(context.getString(R.string.scan_qr_code));
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (view == btnpay) {
            // The button's tag holds the raw order JSON from the last search reply. After a
            // "message" reply the tag is "", so the JSONObject constructor throws and no dialog
            // opens.
            try {
                JSONObject jsonobj = new JSONObject(btnpay.getTag().toString());
                tokenPayDialog = new TokenPayDialog(context, this, detailsPojo, jsonobj);
                // A pay request is sent only if the dialog left a payObj. It carries the pay data
                // as a string, the displayed order id and this cashier's id. Closing the dialog
                // without paying sends nothing.
                tokenPayDialog.setOnDismissListener(dialog -> {
                    if (tokenPayDialog.payObj != null) {
                        try {
                            JSONObject jobj = new JSONObject();
                            jobj.put("order", "" + tokenPayDialog.payObj);
                            jobj.put("orderId", detailsPojo.getOrder_id());
                            jobj.put("key", WifiHelper.pay_token_order);
                            jobj.put("cashier_id", M.getWaiterid(context));
                            sendRequest("" + jobj);
                        } catch (JSONException e) {
                        }
                    }
                });
                tokenPayDialog.show();
            } catch (JSONException e) {
            }
        }
    }

    // The inner object is serialised as a string under "msg", giving a shape like
    // {"key":search_order,"msg":"{\"cashier_id\":\"7\",\"search\":\"TK123\"}","ip":...}. The
    // previous order is hidden and an open pay dialog is dismissed, so neither keeps showing the
    // earlier order while the new reply is pending.
    private void reqSearch(String search) {
        try {
            JSONObject json = new JSONObject();
            JSONObject jsonO = new JSONObject();
            jsonO.put("cashier_id", M.getWaiterid(context));
            jsonO.put("search", search);

            json.put("key", WifiHelper.search_order);
            json.put("msg", "" + jsonO);
            json.put("ip", BarcodeService.getIPAddress(true));
            sendRequest("" + json);
            llorder.setVisibility(View.GONE);
            if (tokenPayDialog != null && tokenPayDialog.isShowing())
                tokenPayDialog.dismiss();
        } catch (JSONException e) {
        }
    }

    // When the service is not bound or not running, the message is dropped and the join panel is
    // shown.
    public void sendRequest(String msg) {
        if (mBound && AppConst.isMyServiceRunning(BarcodeService.class, context)) {
            mService.sendMsg(msg);
        } else
            joinDialog();
    }

    private void setData(String result) {
        // Replies are ignored unless the service is running. Any reply with a "key" switches from
        // the join panel to the data panel.
        if (result != null && !result.isEmpty() && AppConst.isMyServiceRunning(BarcodeService.class, context)) {

            JSONObject mainObj = null;
            try {
                mainObj = new JSONObject(result);
                if (mainObj.has("key")) {
                    lljoin.setVisibility(View.GONE);
                    lldata.setVisibility(View.VISIBLE);
                    String key = mainObj.getString("key");
                    if (key.equals(WifiHelper.KEY_CONNECTION)) {
                        // A failed connection shuts the service down: through the bound instance
                        // if there is one, otherwise with stopService. Success binds to it.
                        if ((mainObj.getString("success")).equals(WifiHelper.TXT_FAIL)) {
                            if (mBound)
                                mService.closeService();
                            else
                                stopService(new Intent(context, BarcodeService.class));
                        } else {
                            lljoin.setVisibility(View.GONE);
                            lldata.setVisibility(View.VISIBLE);
                            bindService();
                        }
                    } else if (key.equals(WifiHelper.search_order_response)) {
                        // Replies whose cashierId differs from this device's waiter id are
                        // ignored.
                        if (mainObj.getString("cashierId").equals(M.getWaiterid(context))) {
                            // A "message" means there is no order to show, so the order state and
                            // the pay tag are cleared before the text is toasted.
                            if (mainObj.has("message")) {
                                detailsPojo = null;
                                btnpay.setTag("");
                                llorder.setVisibility(View.GONE);
                                Toast.makeText(context, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if (mainObj.has("order_id")) {
                                llorder.setVisibility(View.VISIBLE);
                                DBOrder dbOrder = new DBOrder(context);
                                // The raw order string is kept for the pay dialog and turned into
                                // detailsPojo by DBOrder with "pending" and "takeaway". The
                                // order_id from the reply then replaces the parsed one.
                                btnpay.setTag(mainObj.getString("order"));
                                detailsPojo = dbOrder.getData(mainObj.getString("order"), "pending", "takeaway");
                                detailsPojo.setOrder_id(mainObj.getString("order_id"));

                                tvtoken.setText(context.getString(R.string.txt_token) + " #" + detailsPojo.getToken());
                                tvorderno.setText(context.getString(R.string.invoice_no) + " #" + detailsPojo.getOrder_no());
                                ItemListAdapter adapter = new ItemListAdapter(context, detailsPojo.getOrder_details());
                                rvitems.setAdapter(adapter);

                                // Grand total and amount are shown exactly as received, while tax
                                // and discount values go through pf.setFormat.
                                dtvgrand.setText((detailsPojo.getGrand_total()));
                                dtvamt.setText(detailsPojo.getAmount());

                                // Hidden first; setTaxData shows the container again only for a
                                // non-empty list.
                                lltax.setVisibility(View.GONE);
                                setTaxData(detailsPojo.getTaxes_data());
                                String offerName = "";
                                String discount = "", disc_amount = "";
                                if (detailsPojo.getOffer_name() != null && detailsPojo.getOffer_name().trim().length() > 0)
                                    offerName = detailsPojo.getOffer_name();
                                discount = detailsPojo.getDiscount();

                                // The discount is itself a JSON string and is skipped when null,
                                // blank or "0". For {"discount_amount":"50"} with offer name
                                // "Happy" the label reads "Discount\n(Happy)" and the amount is
                                // pf.setFormat("50"). If discount_amount is missing, disc_amount
                                // stays "" and the row is hidden. Malformed JSON jumps to the
                                // outer catch.
                                if (discount != null && discount.trim().length() > 0 && !discount.equals("0")) {
                                    JSONObject job = new JSONObject(discount);
                                    if (job.has("discount_amount"))
                                        disc_amount = job.getString("discount_amount");

                                    if (disc_amount != null && disc_amount.trim().length() > 0) {
                                        lldiscount.setVisibility(View.VISIBLE);
                                        if (offerName != null && offerName.trim().length() > 0) {
                                            tvdiscper.setText(getString(R.string.txt_discount) + "\n(" + offerName + ")");
                                        } else {
                                            tvdiscper.setText(getString(R.string.txt_discount));
                                        }
                                        tvdiscamt.setText(pf.setFormat(disc_amount));
                                    } else
                                        lldiscount.setVisibility(View.GONE);
                                } else {
                                    lldiscount.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if (key.equals(WifiHelper.pay_token_order_response)) {
                        // Only a "message" reply is handled. It clears the displayed order
                        // whatever the message says.
                        if (mainObj.getString("cashierId").equals(M.getWaiterid(context))) {
                            if (mainObj.has("message")) {
                                detailsPojo = null;
                                btnpay.setTag("");
                                llorder.setVisibility(View.GONE);
                                Toast.makeText(context, mainObj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    // Removes old rows, then adds one row for each tax whose value is not exactly "0". For
    // example, name "VAT", percent "5" and value "12.5" give "VAT(5%)" with pf.setFormat("12.5").
    // A null percent shows the name alone, and "0.00" still gets a row.
    void setTaxData(ArrayList<Tax> taxList) {
        lltax.removeAllViews();
        if (taxList != null && !taxList.isEmpty()) {
            lltax.setVisibility(View.VISIBLE);
            for (Tax tax : taxList) {
                if (!tax.getTax_value().equals("0")) {
                    String val = pf.setFormat(tax.getTax_value());
                    String taxName = tax.getTax_name();
                    if (tax.getTax_per() != null)
                        taxName = taxName + "(" + tax.getTax_per() + "%)";
                    setCustomRow(taxName, val);
                }
            }
        }
    }

    private void setCustomRow(String value1, String value2) {
        // The tax_row layout is inflated without a parent, and the view found as R.id.ll is the
        // one attached to lltax.
        View child = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout ll = child.findViewById(R.id.ll);
        TextView tv1 = child.findViewById(R.id.tvtext);
        TextView tv2 = child.findViewById(R.id.tvvalue);
        tv1.setText(value1);
        tv2.setText(value2);
        lltax.addView(ll);
    }

    // Disconnect is sent before the service is stopped, because sendRequest delivers only while
    // the service is running and bound. Afterwards the service is stopped, the activity unbinds
    // and M.waiterlogOut runs. LoginActivity opens when a non-blank device code exists, otherwise
    // MainActivity.
    private void logout() {
        try {
            JSONObject json = new JSONObject();
            json.put("key", "Disconnect");
            json.put("ip", BarcodeService.getIPAddress(true));
            json.put("device_id", Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID));
            sendRequest("" + json);
        } catch (JSONException e) {
        }

        if (AppConst.isMyServiceRunning(BarcodeService.class, context)) {
            stopService(new Intent(context, BarcodeService.class));
        }
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
        }
        mBound = false;
        Intent i = new Intent(context, MainActivity.class);
        if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
            i = new Intent(TokenOrderActivity.this, LoginActivity.class);
        }
        M.waiterlogOut(context);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

    // On connect, the service comes from LocalBinder and is told the link is up via
    // updateConnect(true). A disconnect only clears mBound; mBindRequested stays set, so onDestroy
    // still unbinds.
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            BarcodeService.LocalBinder binder = (BarcodeService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.updateConnect(mBound);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not its own, and those go to
        // the superclass. A scan that was cancelled has null contents and triggers no search.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                reqSearch(scanResult.getContents().toString().trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_token_orders, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the up arrow and the logout item ask for confirmation first. The server item shows
        // the join panel and clicks join, which restarts the service with the IP currently
        // entered.
        if (item.getItemId() == android.R.id.home ||
                item.getItemId() == R.id.item_logout) {
            new LogoutAlertDialog(context, this, view -> userLogout()).show();
        } else if (item.getItemId() == R.id.item_server) {
            lljoin.setVisibility(View.VISIBLE);
            btnjoin.performClick();
        }
        return (super.onOptionsItemSelected(item));
    }

    // Runs only when online. A non-blank device code is checked with checkCode; otherwise the
    // three ids and ANDROID_ID go to checkUser. Only an explicit user_exist of "no" logs out. HTTP
    // errors and failed calls leave the session as it is.
    private void checkUser() {
        ConnectionDetector cd = new ConnectionDetector(context);
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (cd.isConnectingToInternet()) {
            AuthenticationAPI apiService =
                    APIServiceHeader.createService(context, AuthenticationAPI.class);
            Call<CheckCodePojo> call;
            if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                call = apiService.checkCode(M.getDeviceCode(context));
            } else
                call = apiService.checkUser(
                        M.getRestID(context),
                        M.getRestUniqueID(context),
                        M.getWaiterid(context),
                        android_id
                );

            call.enqueue(new Callback<CheckCodePojo>() {
                @Override
                public void onResponse(@NonNull Call<CheckCodePojo> call, @NonNull Response<CheckCodePojo> response) {
                    if (response.isSuccessful()) {
                        CheckCodePojo pojoCheckUser = response.body();
                        if (pojoCheckUser != null && pojoCheckUser.getUser_exist() != null && pojoCheckUser.getUser_exist().equals("no")) {
                            if (pojoCheckUser.getMessage() != null && pojoCheckUser.getMessage().trim().length() > 0)
                                Toast.makeText(context, pojoCheckUser.getMessage(), Toast.LENGTH_SHORT).show();
                            userLogout();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CheckCodePojo> call, @NonNull Throwable t) {

                }
            });
        }
    }

    // Logout happens locally only after the server returns success == 1. When offline, after a
    // failed call or with any other success value, the activity stays open. The loading dialog is
    // hidden in both callbacks.
    public void userLogout() {
        ConnectionDetector cd = new ConnectionDetector(context);
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            WaiterAPI apiService =
                    APIServiceHeader.createService(context, WaiterAPI.class);

            Call<SuccessPojo> call = apiService.waiterLogout(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    android_id,
                    M.getWaiterid(context)
            );
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(@NonNull Call<SuccessPojo> call, @NonNull Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess() == 1)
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
}
