/*
 * Signs the device in from a deep link. onCreate takes the link's URI from the launching intent,
 * onStart reads a token from its path, and login sends that token to the magiclogin endpoint
 * asynchronously. On a success code of "1", the restaurant settings in the response are written
 * through M's setters and saveVal, AppConst's waiter list is replaced, and MainActivity starts
 * while this screen finishes. Other outcomes leave the user here with a message in tvprogress.
 * Only a network failure shows the login button, whose click repeats the request with the same
 * token.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MasterLoginPojo;
import com.brileno.royalpos.webservices.APIServiceN;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields carry state between lifecycle callbacks: uri is filled in onCreate and read in onStart,
 * which Android runs after onCreate, so the link is always captured before it is parsed.
 */
public class MagicLoginActivity extends AppCompatActivity {
    private static final String TAG = "AccountActivateActivity";
    Context context;
    TextView tvprogress;
    ConnectionDetector connectionDetector;
    Button btnlogin;
    /**
     * loginId keeps the token found in onStart so the retry button can resend it. It stays "" when
     * the link has no token, but then login is never called and the button never appears, so "" is
     * never sent.
     */
    private String loginId = "", token = "";
    Uri uri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_login);
        // Orientation is locked from AppConst.isPortrait; sensor landscape still lets the screen
        // turn between the two landscape directions.
        if (AppConst.isPortrait(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        this.context = MagicLoginActivity.this;
        connectionDetector = new ConnectionDetector(this);
        tvprogress = findViewById(R.id.tvprogress);
        btnlogin = findViewById(R.id.btnlogin);
        btnlogin.setTypeface(AppConst.font_regular(context));
        // The button stays hidden until a request fails in onFailure, so it works only as a retry.
        btnlogin.setVisibility(View.GONE);
        // getData returns null when the activity is opened without a link; onStart then skips the
        // login entirely.
        this.uri = getIntent().getData();
        // the link carries a login token, so only the host is logged
        Log.d(TAG, "onCreate: " + (uri != null ? uri.getHost() : null));
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends the token saved by onStart rather than parsing the link again.
                login(loginId);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so coming back after a failed
        // attempt sends the request again. A successful login finishes the activity, so it is not
        // repeated.
        if (this.uri != null) {
            Log.d(TAG, "onStart: " + this.uri.getHost());
            // the fifth path segment holds the login token
            String[] segments = this.uri.getPath().split("/");
            Log.d(TAG, "onStart: " + segments.length);
            // Paths with any other count are ignored silently: no request is made, and no message
            // or button is shown.
            if (segments.length == 5) {
                Log.d(TAG, "onStart: login token found");
                this.loginId = segments[4];
                login(loginId);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Starts the request and leaves the outcome to the Retrofit callback, which runs after this
     * method returns. The loading dialog opened here is closed by hideLoadingDialog in the
     * callback branches.
     */
    private void login(String loginId) {
        // When offline, only a toast is shown: no dialog, no request, and tvprogress is unchanged.
        if (connectionDetector.isConnectingToInternet()) {
            tvprogress.setText(context.getString(R.string.please_wait));
            M.showLoadingDialog(this);
            AuthenticationAPI service = APIServiceN.createService(this, AuthenticationAPI.class);
            Call<MasterLoginPojo> call = service.magiclogin(loginId);
            call.enqueue(new Callback<MasterLoginPojo>() {
                @Override
                public void onResponse(Call<MasterLoginPojo> call, Response<MasterLoginPojo> response) {
                    // isSuccessful covers only HTTP 2xx statuses; anything else falls to the
                    // "Server Error" branch below.
                    if (response.isSuccessful()) {
                        MasterLoginPojo masterLoginPojo = response.body();
                        if (masterLoginPojo != null) {
                            // The server reports the result in the success field: "1" signs in,
                            // "2" and every other value only show the server's message.
                            if (masterLoginPojo.getSuccess().equals("1")) {
                                btnlogin.setVisibility(View.GONE);
                                // Prefixing "" turns the id into a String whatever its type, for
                                // example 42 becomes "42".
                                String restaID = "" + masterLoginPojo.getRestaurant().getId();
                                String restaurantName = masterLoginPojo.getRestaurant().getName();
                                String restaurantlogo = masterLoginPojo.getRestaurant().getLogo();
                                String restuniqueID = masterLoginPojo.getRestaurant().getRest_unique_id();
                                String brand_user_id = masterLoginPojo.getRestaurant().getBrand_user_id();
                                // The currency is held in memory in AppConst for immediate use,
                                // and is also stored through M.setCurrency further down.
                                AppConst.currency = masterLoginPojo.getRestaurant().getCurrency();
                                M.setRestID(restaID, context);
                                M.setRestName(restaurantName, context);
                                M.setRestUserName(masterLoginPojo.getRestaurant().getUsername(), context);
                                M.setRestAddress(masterLoginPojo.getRestaurant().getAddress(), context);
                                M.setRestPhoneNumber(masterLoginPojo.getRestaurant().getPhno(), context);
                                M.setRestUniqueID(restuniqueID, context);
                                M.saveVal(M.key_rest_country_code, masterLoginPojo.getRestaurant().getCountry_phonecode(), context);
                                M.saveVal(M.key_country, masterLoginPojo.getRestaurant().getCountry_name(), context);
                                M.saveVal(M.key_rest_state, "" + masterLoginPojo.getRestaurant().getState(), context);
                                M.setGST(masterLoginPojo.getRestaurant().getGst_no(), context);
                                M.setCurrency(masterLoginPojo.getRestaurant().getCurrency(), context);
                                M.setCashDrawer(masterLoginPojo.getRestaurant().getCash_drawer(), context);
                                M.setReportingemails(masterLoginPojo.getRestaurant().getReporting_emails(), context);
                                M.setBrandName(masterLoginPojo.getRestaurant().getBrand_name(), context);
                                M.setBrandId(masterLoginPojo.getRestaurant().getBrand_user_id(), context);
                                M.setTrackInventory(masterLoginPojo.getRestaurant().getRecipe_inventory(), context);
                                M.setType(masterLoginPojo.getRestaurant().getType_of_business(), context);
                                M.setPlanid("" + masterLoginPojo.getRestaurant().getPlan_id(), context);
                                M.setfooterphone(masterLoginPojo.getRestaurant().getRecipt_footer_phone(), context);
                                M.setExpiry(masterLoginPojo.getRestaurant().getMembership_end_date(), context);
                                M.setPackcharge(masterLoginPojo.getRestaurant().getPackaging_charge(), context);
                                // An outlet-level value overrides the restaurant-level one.
                                // parseBoolean yields true only for "true", ignoring case, so
                                // "yes" or "1" store false. If both values are null, setPriceWT is
                                // not called and the earlier stored value stays.
                                if (masterLoginPojo.getRestaurant().getOutlet_show_item_price_without_tax() != null) {
                                    boolean bol = Boolean.parseBoolean(masterLoginPojo.getRestaurant().getOutlet_show_item_price_without_tax());
                                    M.setPriceWT(bol, context);
                                } else {
                                    if (masterLoginPojo.getRestaurant().getShow_item_price_without_tax() != null) {
                                        boolean bol = Boolean.parseBoolean(masterLoginPojo.getRestaurant().getShow_item_price_without_tax());
                                        M.setPriceWT(bol, context);
                                    }

                                }
                                // The outlet's points rate wins when present. Otherwise the
                                // restaurant rate is passed on, even if it is null.
                                if (masterLoginPojo.getRestaurant().getOutlet_points_per_one_currency() != null) {
                                    M.setPointsAmt(masterLoginPojo.getRestaurant().getOutlet_points_per_one_currency(), context);
                                } else {
                                    M.setPointsAmt(masterLoginPojo.getRestaurant().getPoints_per_one_currency(), context);
                                }
                                // Only the exact text "yes" enables the customer app; null or any
                                // other value disables it.
                                if (masterLoginPojo.getRestaurant().getIs_customer_app_enabled() != null && masterLoginPojo.getRestaurant().getIs_customer_app_enabled().equals("yes")) {
                                    M.setCustApp(true, context);
                                } else {
                                    M.setCustApp(false, context);
                                }
                                // Online ordering is enabled only by the exact text "on".
                                if (masterLoginPojo.getRestaurant().getOnline_order_status() != null && masterLoginPojo.getRestaurant().getOnline_order_status().equals("on")) {
                                    M.setOnlineOrder(true, context);
                                } else {
                                    M.setOnlineOrder(false, context);
                                }
                                // A null FOC amount leaves the previously stored limit in place.
                                if (masterLoginPojo.getRestaurant().getFoc_amt() != null) {
                                    M.setFOCLimit(masterLoginPojo.getRestaurant().getFoc_amt(), context);
                                }
                                if (masterLoginPojo.getRestaurant().getCheck_foc() != null) {
                                    // Only "true" and "false" change the flag. Any other non-null
                                    // text, like null, leaves the earlier setting untouched.
                                    if (masterLoginPojo.getRestaurant().getCheck_foc().equals("true")) {
                                        M.setCheckFOC(true, context);
                                    } else if (masterLoginPojo.getRestaurant().getCheck_foc().equals("false")) {
                                        M.setCheckFOC(false, context);
                                    }
                                }
                                if (masterLoginPojo.getWaiters() != null) {
                                    // Clearing empties the old list object before the static
                                    // reference is pointed at the response's list, so any code
                                    // still holding the old list sees it empty. When the response
                                    // has no waiters, the old list is kept as it was.
                                    if (AppConst.waiters == null) {
                                        AppConst.waiters = new ArrayList<>();
                                    }
                                    AppConst.waiters.clear();
                                    AppConst.waiters = (ArrayList) masterLoginPojo.getWaiters();
                                }
                                // Rounding is on only when the flag is "on" and a rounding id is
                                // present and not "0". Otherwise the format flag is cleared and
                                // the stored boundary is not rewritten.
                                if (masterLoginPojo.getRestaurant().getIs_rounding_on() != null && masterLoginPojo.getRestaurant().getIs_rounding_on().equals("on") && masterLoginPojo.getRestaurant().getRounding_id() != null && !masterLoginPojo.getRestaurant().getRounding_id().equals("0")) {
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("val_interval", masterLoginPojo.getRestaurant().getInterval_number());
                                        obj.put("rule_tag", masterLoginPojo.getRestaurant().getRounding_tag());
                                        obj.put("rounding_id", masterLoginPojo.getRestaurant().getRounding_id());
                                        // The boundary is stored as the JSON text of the object,
                                        // holding the interval, tag and id read from the response.
                                        M.setRoundBoundary("" + obj, context);
                                        M.setRoundFormat(true, context);
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    M.setRoundFormat(false, context);
                                }

                                M.setOutletPin(masterLoginPojo.getRestaurant().getPin(), context);
                                // Service charge is on for every value except "disable"; a missing value leaves it off.
                                if (masterLoginPojo.getRestaurant().getService_charges() != null && !masterLoginPojo.getRestaurant().getService_charges().equals("disable")) {
                                    M.setServiceCharge(true, context);
                                } else {
                                    M.setServiceCharge(false, context);
                                }
                                // Admin PIN checking is enabled only by the exact text "true".
                                if (masterLoginPojo.getRestaurant().getCheck_pin_admin() != null && masterLoginPojo.getRestaurant().getCheck_pin_admin().equals("true")) {
                                    M.setPin(true, context);
                                } else {
                                    M.setPin(false, context);
                                }

                                // Cashier PIN checking follows the same rule as the admin PIN:
                                // only the exact text "true" enables it.
                                if (masterLoginPojo.getRestaurant().getCheck_pin_cashier() != null && masterLoginPojo.getRestaurant().getCheck_pin_cashier().equals("true")) {
                                    M.setcashierPin(true, context);
                                } else {
                                    M.setcashierPin(false, context);
                                }

                                // The receipt barcode, update permission and item-wise discount
                                // flags are each enabled only by the exact text "enable".
                                if (masterLoginPojo.getRestaurant().getBarcode_receipt_payment() != null && masterLoginPojo.getRestaurant().getBarcode_receipt_payment().equals("enable")) {
                                    M.setReceiptBarcode(true, context);
                                } else {
                                    M.setReceiptBarcode(false, context);
                                }
                                // Advance order status and its maximum duration are passed through
                                // unchecked.
                                M.setAdvanceOrder(masterLoginPojo.getRestaurant().getAdvance_order(), context);
                                M.setMaxDate(masterLoginPojo.getRestaurant().getAdv_order_duration(), context);
                                if (masterLoginPojo.getRestaurant().getAllow_update_order() != null && masterLoginPojo.getRestaurant().getAllow_update_order().equals("enable")) {
                                    M.setAllowUpdate(true, context);
                                } else {
                                    M.setAllowUpdate(false, context);
                                }
                                if (masterLoginPojo.getRestaurant().getAllow_item_wise_discount() != null && masterLoginPojo.getRestaurant().getAllow_item_wise_discount().equals("enable")) {
                                    M.setItemDiscount(true, context);
                                } else {
                                    M.setItemDiscount(false, context);
                                }
                                // This flag is inverted compared with the ones above: it is on by
                                // default and turned off only by the exact text "disable", so null
                                // enables it.
                                if (masterLoginPojo.getRestaurant().getItem_master_on_app() != null && masterLoginPojo.getRestaurant().getItem_master_on_app().equals("disable")) {
                                    M.setItemMaster(false, context);
                                } else {
                                    M.setItemMaster(true, context);
                                }
                                // Tip, stock-expiry, wallet and plan values are stored as
                                // returned, including nulls, through saveVal.
                                M.saveVal(M.key_tip_cal, masterLoginPojo.getRestaurant().getTip_calculation(), context);
                                M.saveVal(M.key_tip_pref, masterLoginPojo.getRestaurant().getTip_calculation_preference(), context);
                                M.saveVal(M.key_stock_expiry, masterLoginPojo.getRestaurant().getStock_expiry_module(), context);
                                M.saveVal(M.key_brand_stock_expiry, masterLoginPojo.getRestaurant().getBrand_stock_expiry_date_module(), context);
                                M.saveVal(M.key_wallet, masterLoginPojo.getRestaurant().getWallet_status(), context);
                                M.saveVal(M.key_wallet_accessibility, masterLoginPojo.getRestaurant().getWallet_accessibility(), context);
                                M.saveVal(M.key_wallet_name, masterLoginPojo.getRestaurant().getWallet_name(), context);
                                M.saveVal(M.key_wallet_setting, masterLoginPojo.getRestaurant().getWallet_setting(), context);
                                M.saveVal(M.key_wallet_credit, masterLoginPojo.getRestaurant().getWallet_credit(), context);

                                M.saveVal(M.key_bharat_plan, masterLoginPojo.getRestaurant().getIs_bharat_plan(), context);

                                // The outlet type is read from storage, not from this response, so
                                // it reflects a value saved before this login. For other types the
                                // food-court ids are set to "" so that ids from an earlier outlet
                                // do not remain.
                                if (M.retriveVal(M.key_outletType, context).equals("5")) {
                                    M.saveVal(M.foodcourtId, masterLoginPojo.getRestaurant().getFood_court_id(), context);
                                    M.saveVal(M.foodCountUniqId, masterLoginPojo.getRestaurant().getFood_court_uniqueid(), context);
                                } else {
                                    M.saveVal(M.foodcourtId, "", context);
                                    M.saveVal(M.foodCountUniqId, "", context);

                                }
                                // The report PIN restriction and business id are saved as
                                // returned.
                                M.saveVal(M.pin_status_report, masterLoginPojo.getRestaurant().getReport_restriction_pin_status(), context);
                                M.saveVal(M.pin_report, masterLoginPojo.getRestaurant().getReport_restriction_pin(), context);
                                M.saveVal(M.businessId, masterLoginPojo.getRestaurant().getBusiness_id(), context);
                                // PlanHelper runs only after every setting above has been stored,
                                // so anything it reads through M sees the new values.
                                new PlanHelper().disableFun(context);
                                M.hideLoadingDialog();
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                // finish removes this screen from the back stack, so pressing back
                                // in MainActivity does not reopen the link handler.
                                finish();
                            } else if (masterLoginPojo.getSuccess().equals("2")) {
                                M.hideLoadingDialog();
                                tvprogress.setText(masterLoginPojo.getMessage());
                            } else {
                                M.hideLoadingDialog();
                                tvprogress.setText(masterLoginPojo.getMessage());
                            }
                        }
                    } else {
                        // An HTTP error shows a fixed message without revealing the button, so the
                        // user can retry only by returning to the screen.
                        tvprogress.setText("Server Error");
                        M.hideLoadingDialog();
                    }

                }

                @Override
                public void onFailure(Call<MasterLoginPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Only a transport failure, such as no response at all, reveals the button so
                    // the same token can be resent.
                    btnlogin.setVisibility(View.VISIBLE);
                    tvprogress.setText("Server Error");
                }
            });

        } else {
            // The message comes from string resources, unlike the hard-coded "Server Error" texts
            // in the callback.
            M.showToast(this, getString(R.string.no_internet_error));
        }
    }

}
