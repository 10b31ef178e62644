/*
 * Shows the restaurant's membership status and sells subscription plans through Google Play
 * billing. onCreate wires the plan buttons and starts getData, which fetches the account status,
 * stores the membership end date with M.setExpiry, shows or hides plan buttons by reseller, and
 * writes the status text. checkMembership reads that stored date and either opens the
 * role-specific start screen through redirectToMain or shows an expiry message. Each plan button
 * sets the plan and price fields before calling bp.subscribe, because onProductPurchased reads
 * them later and passes them with the purchase token to renew_outlet, which reports the renewal to
 * the server.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.localnetwork.multikitchen.MultiKitchenActivity;
import com.brileno.royalpos.model.AccountPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements IBillingHandler so the BillingProcessor created in onCreate reports purchase results
 * back to this activity.
 */
public class MyAccount extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private static final String CONFIG_CLIENT_ID = "YOUR_CLIENT_ID";
    private static final int REQUEST_CODE_PAYMENT = 1000;
    /**
     * Stays null when the Play billing service is unavailable, which is why every subscribe call
     * is guarded.
     */
    BillingProcessor bp;
    String TAG = "MyAccount";
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMyyyy;
    /**
     * License key given to BillingProcessor.newBillingProcessor; the strings below are the product
     * ids passed to bp.subscribe.
     */
    public static String SUB_KEY = "YOUR_LICENSE_KEY";
    public static String THEREE_MONTHS = "3months";
    public static String MONTHLY = "monthly";
    public static String SIX_MONTHS = "6months";
    public static String YEARLY = "oneyearsub";
    public static String LIFETIME = "newoutlet";
    Context context;
    ConnectionDetector cd;
    TextView tv, tvinfo;
    /**
     * Plan and price of the last tapped plan button, sent to the server by renew_outlet; for
     * example, tapping buythree sets "3months" and "29", so the renewal reports period 3months and
     * price 29.
     */
    String plan = "year";
    String price = "10";
    /**
     * Intent action the activity was started with; checkMembership redirects only when this is
     * non-null and not "showAccount".
     */
    String action = null;

    Button buyItBtn, buythree, buysix, buyItBtnmonthly;
    Button buyLifetime, buyYearly, buyMonthly, btnPayTM, btnPaybyCard, btnPaypal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_my_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;

        cd = new ConnectionDetector(context);

        DimenHelper dh = new DimenHelper();
        LinearLayout llmain = findViewById(R.id.llmain);
        // DimenHelper supplies the "min" and "max" widths so the account panel keeps a bounded
        // width on any screen size.
        llmain.setMinimumWidth(dh.getWidth(this, context, "min"));
        llmain.setLayoutParams(new LinearLayout.LayoutParams(dh.getWidth(this, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT));

        tvinfo = findViewById(R.id.tvinfo);
        tvinfo.setText(context.getString(R.string.contact_us_string));

        tv = findViewById(R.id.tv);
        buyLifetime = findViewById(R.id.buyLifetime);
        btnPaybyCard = findViewById(R.id.btnPaybyCard);
        btnPaybyCard.setTypeface(AppConst.font_medium(context));
        buyYearly = findViewById(R.id.buyYearly);
        buyMonthly = findViewById(R.id.buyMonthly);

        buyItBtn = findViewById(R.id.buyItBtn);
        buyItBtn.setTypeface(AppConst.font_medium(context));

        buythree = findViewById(R.id.buythree);
        buythree.setTypeface(AppConst.font_medium(context));

        buysix = findViewById(R.id.buysix);
        buysix.setTypeface(AppConst.font_medium(context));

        buyItBtnmonthly = findViewById(R.id.buyItBtnmonthly);
        buyItBtnmonthly.setTypeface(AppConst.font_medium(context));

        btnPaypal = findViewById(R.id.btnPaypal);
        btnPaypal.setTypeface(AppConst.font_medium(context));

        btnPayTM = findViewById(R.id.btnPayTM);
        btnPayTM.setTypeface(AppConst.font_medium(context));

        // my account detail
        TextView tvrestname = findViewById(R.id.tvrestname);
        tvrestname.setText(M.getRestName(context));
        TextView tvrestemail = findViewById(R.id.tvrestemail);
        tvrestemail.setText(M.getRestEmail(context));
        TextView tvbrandname = findViewById(R.id.tvbrandname);
        tvbrandname.setText(M.getBrandName(context));

        // Only a non-null action is stored, so a plain launch keeps action null and never
        // redirects.
        if (getIntent().getAction() != null) {
            action = getIntent().getAction();
        }
        // getData runs asynchronously, so billing is set up below while the status request is
        // still in flight.
        getData();
        // Tags crash reports with brand and restaurant name so reports can be matched to an
        // outlet.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(M.getBrandName(context) + "-" + M.getRestName(context));
        crashlytics.setCustomKey("Google Pay", M.getBrandName(context) + "-" + M.getRestName(context));

        // PayTM, PayPal and the monthly button are hidden, but the monthly button still gets a
        // listener below.
        btnPayTM.setVisibility(View.GONE);

        btnPaypal.setVisibility(View.GONE);
        btnPaybyCard.setOnClickListener(v -> startActivity(new Intent(MyAccount.this, PayByCard.class)));

        buyMonthly.setVisibility(View.GONE);
        buyMonthly.setOnClickListener(v -> {
            plan = "month";
            price = "10";
            if (bp != null) {
                bp.subscribe(MyAccount.this, MONTHLY);
            }
        });

        // plan and price must be set before subscribe, because onProductPurchased only receives
        // the product id and reads these fields.
        buythree.setOnClickListener(v -> {
            plan = "3months";
            price = "29";
            if (bp != null) {
                bp.subscribe(MyAccount.this, THEREE_MONTHS);
            }
        });

        buysix.setOnClickListener(v -> {
            plan = "6months";
            price = "55";
            if (bp != null) {
                bp.subscribe(MyAccount.this, SIX_MONTHS);
            }
        });

        buyYearly.setOnClickListener(v -> {
            price = "99";
            plan = "year";
            if (bp != null) {
                bp.subscribe(MyAccount.this, YEARLY);
            }
        });

        buyLifetime.setOnClickListener(v -> {
        });

        // When billing is unavailable only a toast is shown and bp stays null, so the plan buttons
        // do nothing.
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            Toast.makeText(context, R.string.app_purchase_disable, Toast.LENGTH_LONG).show();
        } else {
            // initialize starts the billing connection; bp is released in onDestroy.
            bp = BillingProcessor.newBillingProcessor(this, SUB_KEY, this);
            bp.initialize();
        }

    }


    /**
     * Fetches the account status and updates the screen, or falls back to the locally stored
     * expiry through checkMembership when offline or when the request fails.
     */
    private void getData() {

        if (cd.isConnectingToInternet()) {

            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AuthenticationAPI.class)
                    .getACStatus(M.getRestID(context))
                    .enqueue(new Callback<AccountPojo>() {
                        @Override
                        public void onResponse(Call<AccountPojo> call,
                                               Response<AccountPojo> response) {

                            M.hideLoadingDialog();

                            // An unsuccessful HTTP response only hides the dialog; neither the
                            // text nor the stored expiry changes.
                            if (response.isSuccessful()) {

                                AccountPojo data = response.body();

                                if (data.getSuccess().equals("1")) {
                                    String status = data.getStatus();
                                    // The end date is stored before the status checks so
                                    // checkMembership, called for "purchased", reads the fresh
                                    // value.
                                    M.setExpiry(data.getMembership_end_date(), MyAccount.this.context);
                                    Date endDt = null;
                                    // No reseller id shows the six-month and yearly plans;
                                    // reseller "0" also shows card payment; any other reseller id
                                    // leaves the layout defaults.
                                    if (data.getReseller_id() == null) {
                                        buysix.setVisibility(View.VISIBLE);
                                        buyYearly.setVisibility(View.VISIBLE);
                                    } else if (data.getReseller_id().equals("0")) {
                                        buysix.setVisibility(View.VISIBLE);
                                        buyYearly.setVisibility(View.VISIBLE);
                                        btnPaybyCard.setVisibility(View.VISIBLE);
                                    }
                                    // Each known status formats the server's yyyyMMdd end date as
                                    // ddMMMyyyy under its own label; an unknown status leaves the
                                    // text unchanged.
                                    if (data.getStatus().equals("expired")) {
                                        endDt = dateTimeFormat.convertStringToDate(data.getMembership_end_date(), defaultfmt);
                                        String str = getString(R.string.txt_membership_expire) + "\n" + dtfmt.format(endDt);
                                        tv.setText(str);
                                    } else if (data.getStatus().equals("purchased")) {
                                        endDt = dateTimeFormat.convertStringToDate(data.getMembership_end_date(), defaultfmt);
                                        String str = getString(R.string.Membership_Expires_on) + " " + "\n" + dtfmt.format(endDt);
                                        tv.setText(str);
                                        // Only a purchased membership goes on to checkMembership,
                                        // which may leave this screen for the start screen.
                                        checkMembership();

                                    } else if (data.getStatus().equals("free")) {
                                        endDt = dateTimeFormat.convertStringToDate(data.getMembership_end_date(), defaultfmt);
                                        String str = getString(R.string.free_trial) + "\n" + getString(R.string.expires_on) + "\n" + dtfmt.format(endDt);
                                        tv.setText(str);
                                    }

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AccountPojo> call,
                                              Throwable t) {

                            M.hideLoadingDialog();
                            // On network failure the last stored expiry decides between the
                            // redirect and the expiry text.
                            checkMembership();
                        }
                    });

        } else {

            M.showToast(context, getString(R.string.no_internet_error));
            checkMembership();
        }

    }

    /**
     * Compares the stored expiry with the current time; a null or blank stored value does nothing
     * at all.
     */
    private void checkMembership() {
        String endDate = M.getExpiry(context);
        if (endDate != null && endDate.trim().length() > 0) {
            Date endDt = dateTimeFormat.convertStringToDate(endDate, dateTimeFormat.yyyyMMdd);
            Date curdt = new Date();

            String str = "";
            // A future end date redirects only when an action other than "showAccount" started
            // this screen, so opening it to view the account keeps it visible.
            if (curdt.before(endDt)) {
                if (action != null && !action.equals("showAccount")) {
                    redirectToMain();
                }
            } else {
                // A past end date replaces the status text with the expiry message and date.
                str = getString(R.string.txt_membership_expire) + " " + "\n" + dtfmt.format(endDt);
                tv.setText(str);
            }
        }
    }


    /**
     * Opens the start screen that fits the logged-in user's role and view.
     */
    private void redirectToMain() {
        // Chooses the target in three cases: a logged-in waiter, a stored waiter id without login,
        // or neither; most branches finish this activity first so back does not return here.
        Intent goto_main = null;
        if (M.iswaiterloggedin(context)) {
            // Type "3" with the dine-in view opens the table screen; any other logged-in waiter
            // gets HomeActivity, both without a transition animation.
            if (M.getType(context).equals("3") && M.getView(context).equalsIgnoreCase(RoleHelper.dinein)) {
                goto_main = new Intent(context, TableMainActivity.class);
                finish();
                startActivity(goto_main);
                overridePendingTransition(0, 0);
            } else {
                goto_main = new Intent(context, HomeActivity.class);
                finish();
                startActivity(goto_main);
                overridePendingTransition(0, 0);
            }
        } else if (!M.iswaiterloggedin(context) && M.getWaiterid(context).trim().length() > 0) {
            // A kitchen role with a device code picks its screen by view: cloud kitchen or
            // multi-kitchen, otherwise back to login.
            if (M.getDeviceCode(context) != null && M.getRole(context).equals(RoleHelper.kitchen_role)) {

                if (M.getView(context).equals(RoleHelper.kitchen_cloud)) {
                    // These two kitchen branches do not finish this activity, so it remains
                    // beneath the kitchen screen.
                    goto_main = new Intent(context, KitchenActivity.class);
                    context.startActivity(goto_main);
                } else if (M.getView(context) != null && M.getView(context).equals(RoleHelper.kitchen_multi)) {
                    goto_main = new Intent(context, MultiKitchenActivity.class);
                    context.startActivity(goto_main);
                } else {
                    goto_main = new Intent(context, LoginActivity.class);
                    finish();
                    startActivity(goto_main);
                }

            } else {
                // A stored waiter id without the kitchen role opens MainActivity.
                goto_main = new Intent(context, MainActivity.class);
                finish();
                startActivity(goto_main);
            }
        } else {
            // The stored currency is copied into AppConst before MainActivity opens.
            AppConst.currency = M.getCurrency(context);
            goto_main = new Intent(context, MainActivity.class);
            finish();
            startActivity(goto_main);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like back.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo purchaseInfo) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(M.getBrandName(context) + "-" + M.getRestName(context));
        crashlytics.setCustomKey("razorpay", M.getBrandName(context) + "-" + M.getRestName(context));
        final String token = purchaseInfo.purchaseData.purchaseToken;
        final String transId = purchaseInfo.purchaseData.orderId;
        renew_outlet(transId, token, "Google Pay", plan);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection opened in onCreate.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports a renewal with restaurant id, unique id, transaction id, payment label, current
     * price, period and auth code; on success 1 it thanks the user and closes, otherwise it shows
     * the server's message.
     */
    private void renew_outlet(String transaction_id, String auth_code, String cardno, String period) {

        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(this);

            AuthenticationAPI service = APIServiceHeader.createService(this, AuthenticationAPI.class);

            Call<SuccessPojo> call = service.renew_outlet(M.getRestID(context), M.getRestUniqueID(context), transaction_id, cardno, price, period, auth_code);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo temp = response.body();
                        // A null body shows nothing, but the dialog is still hidden after any
                        // response.
                        if (temp != null) {
                            if (temp.getSuccess() == 1) {
                                Toast.makeText(context, R.string.thank_u_for_subscript, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, temp.getMessage(), Toast
                                        .LENGTH_SHORT).show();
                            }
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            // Offline, the purchase is not reported and only a toast is shown.
            M.showToast(this, getString(R.string.no_internet_error));
        }
    }

}
