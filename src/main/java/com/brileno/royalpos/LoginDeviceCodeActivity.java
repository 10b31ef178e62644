/*
 * Signs a device in with a six-character code: the button checks the code's length, login() sends
 * it with the device's ANDROID_ID, and an accepted reply is kept in loginModel. When
 * AppConst.isTrust accepts the brand user id, a second call in checkTrustOutlet must also succeed
 * before loginSuccess runs. loginSuccess copies the restaurant and member settings from loginModel
 * into storage through M. It may then ask for an opening cash balance and run a sync before
 * redirectScreen picks the next screen by role. loginModel and code are fields because the
 * asynchronous callbacks and these later steps read them after login() has returned.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.dialog.ChooseKitchenDialog;
import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.dialog.SyncDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.DeviceCodePojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.APIServiceN;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginDeviceCodeActivity extends AppCompatActivity {
    EditText etcode;
    Button btnlogin;
    Context context;
    /**
     * Holds the last accepted login reply. checkTrustOutlet, loginSuccess and redirectScreen all
     * read it, so it must be set before any of them runs.
     */
    DeviceCodePojo loginModel;
    ConnectionDetector connectionDetector;
    TextInputLayout txt1;
    /**
     * Both are read back from storage in loginSuccess right after being saved there.
     */
    String runiqueid, restaurantid;
    /**
     * Kept as a field so the dismiss listener in syncData reads isComplete from the same dialog it
     * showed.
     */
    SyncDialog syncDialog;
    /**
     * The trimmed, upper-cased code from the last login attempt; loginSuccess saves it as the
     * device code.
     */
    String code;
    String TAG = LoginDeviceCodeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the orientation before the layout is inflated: portrait when AppConst.isPortrait
        // says so, otherwise landscape that can still turn between its two sides with the sensor.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_login_device_code);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tints the up arrow turned on by setDisplayHomeAsUpEnabled with the base colour; the
        // title and subtitle are then blanked so only the icon shows.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.base_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle("");
        toolbar.setSubtitle("");

        context = this;
        connectionDetector = new ConnectionDetector(context);

        TextView txthint = findViewById(R.id.txthint);
        txthint.setText(context.getString(R.string.login_device_code_guide));
        // set width for login layout
        LinearLayout llmain = findViewById(R.id.llmain);
        // The login block takes DimenHelper's "max" width for this screen, wraps its height and
        // centres its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new DimenHelper().getWidth(this,
                context, "max"),
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        llmain.setLayoutParams(params);
        llmain.setGravity(Gravity.CENTER);
        txt1 = findViewById(R.id.txt1);
        txt1.setTypeface(AppConst.font_regular(context));
        etcode = findViewById(R.id.etcode);
        etcode.setTypeface(AppConst.font_regular(context));

        // The capitals flag only shapes the keyboard; login() upper-cases the text anyway, so
        // lower case typed from a hardware keyboard is still accepted.
        etcode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        btnlogin = findViewById(R.id.btnsignin);
        btnlogin.setTypeface(AppConst.font_medium(context));
        btnlogin.setOnClickListener(view -> {
            // Clears the error from the previous tap before checking again. Length is counted
            // after trimming: "  ab12cd " has 6 characters and goes to login(), "ab12c" shows the
            // validation error, and blank input shows the empty-code error.
            txt1.setError("");
            if (etcode.getText().toString().trim().length() == 0) {
                txt1.setError(getString(R.string.empty_device_code));
            } else if (etcode.getText().toString().trim().length() != 6) {
                txt1.setError(getString(R.string.error_device_code_validation));
            } else {
                login();
            }
        });
    }

    /**
     * Login only runs with a connection. The device is identified by ANDROID_ID and the fixed
     * platform string "android". The code is trimmed, so spaces around it are not sent.
     */
    private void login() {
        if (connectionDetector.isConnectingToInternet()) {
            String uniqueID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // For example " ab12cd " is sent as "AB12CD".
            code = etcode.getText().toString().trim().toUpperCase();
            // The loading dialog stays up until the response or failure callback hides it.
            M.showLoadingDialog(this);
            AuthenticationAPI req = APIServiceN.createService(context, AuthenticationAPI.class);
            Call<DeviceCodePojo> call = req.deviceCodeLogin(code, uniqueID, "android");
            call.enqueue(new Callback<DeviceCodePojo>() {
                @Override
                public void onResponse(Call<DeviceCodePojo> call, Response<DeviceCodePojo> response) {
                    M.hideLoadingDialog();
                    // Only an HTTP success with a body goes on; an error status or an empty body
                    // just closes the dialog and shows nothing.
                    if (response.isSuccessful()) {
                        loginModel = response.body();
                        if (loginModel != null) {
                            // Success 1 means the code was accepted; for a trust brand the outlet
                            // check must pass before any setting is stored.
                            if (loginModel.getSuccess() == 1) {
                                if (AppConst.isTrust(loginModel.getRestaurant().getBrand_user_id()))
                                    checkTrustOutlet();
                                else
                                    loginSuccess();
                            } else {
                                // A rejected code shows the server's message only when it is not
                                // blank; otherwise the tap has no visible result.
                                if (loginModel.getMessage() != null && loginModel.getMessage().trim().length() > 0)
                                    Toast.makeText(context, loginModel.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DeviceCodePojo> call, Throwable t) {
                    // A network failure only closes the loading dialog; no message is shown and
                    // the user can tap again.
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    private void loginSuccess() {
        // The saves below all run in one pass on the UI thread, and the dialog shown here is
        // hidden again once the restaurant settings are stored.
        M.showLoadingDialog(context);
        M.setDeviceCode(code, context);
        M.setDecimalVal(loginModel.getRestaurant().getDecimal_value(), context);
        AppConst.currency = loginModel.getRestaurant().getCurrency();
        // The numeric id is stored as text, then read back into restaurantid.
        M.setRestID(loginModel.getRestaurant().getId() + "", context);
        restaurantid = M.getRestID(context);
        M.setRestName(loginModel.getRestaurant().getName(), context);
        M.setRestEmail(loginModel.getRestaurant().getEmail(), context);
        M.setRestUserName(loginModel.getMember_username(), context);
        M.setRestAddress(loginModel.getRestaurant().getAddress(), context);
        M.setRestPhoneNumber(loginModel.getRestaurant().getPhno(), context);
        M.setRestUniqueID(loginModel.getRestaurant().getRest_unique_id(), context);
        runiqueid = M.getRestUniqueID(context);
        M.saveVal(M.key_rest_country_code, loginModel.getRestaurant().getCountry_phonecode(), context);
        M.saveVal(M.key_country, loginModel.getRestaurant().getCountry_name(), context);
        M.saveVal(M.key_rest_state, loginModel.getRestaurant().getState() + "", context);
        M.setGST(loginModel.getRestaurant().getGst_no(), context);
        M.setCurrency(loginModel.getRestaurant().getCurrency(), context);
        M.setCashDrawer(loginModel.getRestaurant().getCash_drawer(), context);
        M.setReportingemails(loginModel.getRestaurant().getReporting_emails(), context);
        M.setBrandName(loginModel.getRestaurant().getBrand_name(), context);
        M.setBrandId(loginModel.getRestaurant().getBrand_user_id(), context);
        M.setTrackInventory(loginModel.getRestaurant().getRecipe_inventory(), context);
        M.setDeduction(loginModel.getRestaurant().getStart_stock_deduct(), context);
        M.setType(loginModel.getRestaurant().getType_of_business(), context);
        M.setPlanid(loginModel.getRestaurant().getPlan_id() + "", context);
        M.setfooterphone(loginModel.getRestaurant().getRecipt_footer_phone(), context);
        M.setExpiry(loginModel.getRestaurant().getMembership_end_date(), context);
        M.setPackcharge(loginModel.getRestaurant().getPackaging_charge(), context);
        // An outlet-level points rate wins over the restaurant-level one, which is used only when
        // the outlet value is null.
        if (loginModel.getRestaurant().getOutlet_points_per_one_currency() != null)
            M.setPointsAmt(loginModel.getRestaurant().getOutlet_points_per_one_currency(), context);
        else
            M.setPointsAmt(loginModel.getRestaurant().getPoints_per_one_currency(), context);
        // Each flag is true only for an exact match: "yes" for the customer app, "on" for online
        // orders. Null or any other text, including "Yes", stores false.
        M.setCustApp(loginModel.getRestaurant().getIs_customer_app_enabled() != null && loginModel.getRestaurant().getIs_customer_app_enabled().equals("yes"), context);
        M.setOnlineOrder(loginModel.getRestaurant().getOnline_order_status() != null && loginModel.getRestaurant().getOnline_order_status().equals("on"), context);

        // Outlet setting first, then restaurant setting. Boolean.parseBoolean gives true only for
        // "true" in any letter case. When both values are null, the stored value is left as it
        // was.
        if (loginModel.getRestaurant().getOutlet_show_item_price_without_tax() != null)
            M.setPriceWT(Boolean.parseBoolean(loginModel.getRestaurant().getOutlet_show_item_price_without_tax()), context);
        else if (loginModel.getRestaurant().getShow_item_price_without_tax() != null)
            M.setPriceWT(Boolean.parseBoolean(loginModel.getRestaurant().getShow_item_price_without_tax()), context);

        // Rounding is on only if the flag is exactly "on" and a rounding id other than "0" exists.
        // The interval, tag and id are then saved together as one JSON string under val_interval,
        // rule_tag and rounding_id. If building it throws, neither the boundary nor the format is
        // saved, so the earlier round-format value stays.
        if (loginModel.getRestaurant().getIs_rounding_on() != null && loginModel.getRestaurant().getIs_rounding_on().equals("on") &&
                loginModel.getRestaurant().getRounding_id() != null && !loginModel.getRestaurant().getRounding_id().equals("0")) {
            try {
                JSONObject jObjRound = new JSONObject();
                jObjRound.put("val_interval", loginModel.getRestaurant().getInterval_number());
                jObjRound.put("rule_tag", loginModel.getRestaurant().getRounding_tag());
                jObjRound.put("rounding_id", loginModel.getRestaurant().getRounding_id());
                M.setRoundBoundary(jObjRound + "", context);
                M.setRoundFormat(true, context);
            } catch (JSONException e) {
            }
        } else
            M.setRoundFormat(false, context);

        M.setOutletPin(loginModel.getRestaurant().getPin(), context);
        // Any value except "disable" turns the charge on; a missing value leaves it off.
        M.setServiceCharge(loginModel.getRestaurant().getService_charges() != null && !loginModel.getRestaurant().getService_charges().equals("disable"), context);
        // The admin and cashier PIN checks need the exact text "true"; the barcode receipt needs
        // exactly "enable".
        M.setPin((loginModel.getRestaurant().getCheck_pin_admin() != null && loginModel.getRestaurant().getCheck_pin_admin().equals("true")), context);
        M.setcashierPin(loginModel.getRestaurant().getCheck_pin_cashier() != null && loginModel.getRestaurant().getCheck_pin_cashier().equals("true"), context);
        M.setReceiptBarcode(loginModel.getRestaurant().getBarcode_receipt_payment() != null && loginModel.getRestaurant().getBarcode_receipt_payment().equals("enable"), context);

        // The restaurant settings are stored by now; the member values that follow come from the
        // top level of the reply, not from getRestaurant().
        M.hideLoadingDialog();
        M.setWaiterid(loginModel.getMember_id() + "", context);
        M.setWaitername(loginModel.getMember_username(), context);
        M.setWaiterPin(loginModel.getPin(), context);
        M.setRole(loginModel.getMember_role_id(), context);
        M.setAllowBarcode(loginModel.getAllow_barcode_payment(), context);
        // Cashier payment permission and both FOC values are written only when the reply has them,
        // so a null keeps the earlier stored value.
        if (loginModel.getAllow_payment() != null)
            M.setCashierPermission(Boolean.parseBoolean(loginModel.getAllow_payment()), context);
        M.setToken(loginModel.getLast_order_no(), context);

        if (loginModel.getFoc_amt() != null)
            M.setFOCLimit(loginModel.getFoc_amt(), context);
        if (loginModel.getFoc_order_amt() != null)
            M.setFOCAmount(loginModel.getFoc_order_amt(), context);

        // The FOC date is today on the device clock, in the default time zone, formatted as
        // four-digit year, two-digit month and two-digit day.
        M.setFOCDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), context);
        // Only "true" or "false" change the stored FOC check; any other text keeps the earlier
        // value.
        if (loginModel.getCheck_foc() != null) {
            if (loginModel.getCheck_foc().equals("true"))
                M.setCheckFOC(true, context);
            else if (loginModel.getCheck_foc().equals("false"))
                M.setCheckFOC(false, context);
        }

        M.setAdvanceOrder(loginModel.getRestaurant().getAdvance_order(), context);
        M.setMaxDate(loginModel.getRestaurant().getAdv_order_duration(), context);
        // Update and item discount need exactly "enable". Item master works the other way round:
        // it is on unless the value is exactly "disable", so a missing value turns it on.
        M.setAllowUpdate(loginModel.getRestaurant().getAllow_update_order() != null && loginModel.getRestaurant().getAllow_update_order().equals("enable"), context);
        M.setItemDiscount(loginModel.getRestaurant().getAllow_item_wise_discount() != null && loginModel.getRestaurant().getAllow_item_wise_discount().equals("enable"), context);
        M.setItemMaster(loginModel.getRestaurant().getItem_master_on_app() == null || !loginModel.getRestaurant().getItem_master_on_app().equals("disable"), context);

        // These settings are saved as the raw text from the reply, with no check or conversion.
        M.saveVal(M.key_tip_cal, loginModel.getRestaurant().getTip_calculation(), context);
        M.saveVal(M.key_tip_pref, loginModel.getRestaurant().getTip_calculation_preference(), context);
        M.saveVal(M.key_stock_expiry, loginModel.getRestaurant().getStock_expiry_module(), context);
        M.saveVal(M.key_brand_stock_expiry, loginModel.getRestaurant().getBrand_stock_expiry_date_module(), context);
        M.saveVal(M.key_wallet, loginModel.getRestaurant().getWallet_status(), context);
        M.saveVal(M.key_wallet_accessibility, loginModel.getRestaurant().getWallet_accessibility(), context);
        M.saveVal(M.key_wallet_name, loginModel.getRestaurant().getWallet_name(), context);
        M.saveVal(M.key_wallet_setting, loginModel.getRestaurant().getWallet_setting(), context);
        M.saveVal(M.key_wallet_credit, loginModel.getRestaurant().getWallet_credit(), context);
        M.saveVal(M.key_bharat_plan, loginModel.getRestaurant().getIs_bharat_plan(), context);
        M.saveVal(M.key_outletType, loginModel.getRestaurant().getOutlet_type(), context);
        M.saveVal(M.key_POReqTo, loginModel.getRestaurant().getPo_request_to(), context);
        M.saveVal(M.key_POApproval, loginModel.getRestaurant().getPo_stock_approval(), context);
        M.saveVal(M.cancel_previous_date_orders_status, loginModel.getRestaurant().getCancel_previous_date_orders_status(), context);

        // Reads back the outlet type just saved. For type "5" the food court id and unique id are
        // kept; for any other type both are set to empty strings, so values from an earlier login
        // do not carry over.
        if (M.retriveVal(M.key_outletType, context).equals("5"))
        {
            M.saveVal(M.foodcourtId, loginModel.getRestaurant().getFood_court_id(), context);
            M.saveVal(M.foodCountUniqId, loginModel.getRestaurant().getFood_court_uniqueid(), context);
        } else {
            M.saveVal(M.foodcourtId, "", context);
            M.saveVal(M.foodCountUniqId, "", context);
        }

        M.saveVal(M.pin_status_report, loginModel.getRestaurant().getReport_restriction_pin_status(), context);
        M.saveVal(M.pin_report, loginModel.getRestaurant().getReport_restriction_pin(), context);
        M.saveVal(M.businessId, loginModel.getRestaurant().getBusiness_id(), context);

        // Item-wise tax is on only for the exact text "on"; any other value, or null, turns it
        // off.
        if (loginModel.getRestaurant().getItem_wise_tax() != null && loginModel.getRestaurant().getItem_wise_tax().equals("on"))
            M.setCustomAllow(M.itemWiseTax, true, context);
        else
            M.setCustomAllow(M.itemWiseTax, false, context);

        // With the cash drawer "on" and the reply's daily balance flag exactly "false", the
        // opening balance dialog comes first, and the sync runs only if that dialog reports
        // isUpdate when it is dismissed. Otherwise a cashier stores the balance id and syncs, a
        // kitchen member goes straight to redirectScreen, and any other role stays on this screen.
        if (M.getCashDrawer(context) != null && M.getCashDrawer(context).equals("on") && loginModel.getDaily_balance_addded() != null && loginModel.getDaily_balance_addded().equals("false")) {
            OpeningBalDialog openingBalDialog = new OpeningBalDialog(context, this);
            openingBalDialog.setOnDismissListener(dialog -> {
                if (openingBalDialog.isUpdate)
                    syncData();
            });
            openingBalDialog.show();
        } else {
            M.hideLoadingDialog();
            if (M.getRole(context).equals(RoleHelper.cashier_role)) {
                M.setdaily_balance_id(loginModel.getBalance_id() + "", context);
                syncData();
            } else if (M.getRole(context).equals(RoleHelper.kitchen_role))
                redirectScreen();
        }
    }

    /**
     * Second login step for trust brands: the service is built through APIServiceHeader with the
     * brand user id, and the restaurant id and unique id from the first reply are sent.
     */
    private void checkTrustOutlet() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(this);
            AuthenticationAPI req = APIServiceHeader.createService(context, AuthenticationAPI.class, loginModel.getRestaurant().getBrand_user_id());
            Call<SuccessPojo> call = req.checkPujariLogin(loginModel.getRestaurant().getId() + "", loginModel.getRestaurant().getRest_unique_id());
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            // Settings are stored only when this check returns success 1; any
                            // other value shows the restriction message. An HTTP error, an empty
                            // body or a failure only closes the dialog.
                            if (successPojo.getSuccess() == 1) {
                                loginSuccess();
                            } else
                                Toast.makeText(context, R.string.restriction_pujari_login_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    private void syncData() {
        // A new dialog is made each time, with isSync set to false before show(). The screen moves
        // on only if the dialog reports isComplete when dismissed, so a sync that does not
        // complete leaves the user here.
        syncDialog = new SyncDialog(context);
        syncDialog.isSync = false;
        syncDialog.setOnDismissListener(dialogInterface -> {
            if (syncDialog.isComplete)
                redirectScreen();
        });
        syncDialog.show();
    }

    private void redirectScreen() {
        // The role comes from the login reply here, not from storage.
        if (loginModel.getMember_role_id().equals(RoleHelper.cashier_role)) {
            // The RoleHelper alarm is scheduled only when the customer app or online orders are
            // on.
            if (M.isCustApp(context) || M.isOnlineOrder(context))
                RoleHelper.scheduleAlarm(context);
            // Business type "3" lets the cashier choose takeaway or dine-in; any other type goes
            // straight to takeaway on HomeActivity.
            if (M.getType(context).equals("3")) {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Touching outside cannot cancel the dialog; the back key is handled by the key
                // listener set below.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_choose_view);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tvtakeaway = dialog.findViewById(R.id.tvtakeaway);
                TextView tvdinein = dialog.findViewById(R.id.tvdinein);
                tvtakeaway.setOnClickListener(view1 -> {
                    // The chosen view is saved before this screen finishes and the next one
                    // starts.
                    M.setView(RoleHelper.takeaway, context);
                    dialog.dismiss();
                    Intent intent = new Intent(context, HomeActivity.class);
                    finish();
                    context.startActivity(intent);
                });
                tvdinein.setOnClickListener(view1 -> {
                    M.setView(RoleHelper.dinein, context);
                    dialog.dismiss();
                    Intent intent = new Intent(context, TableMainActivity.class);
                    finish();
                    context.startActivity(intent);
                });
                dialog.show();
                // Back acts as a tap on takeaway, so the dialog can only end with one of the two
                // choices.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        tvtakeaway.performClick();
                        return true;
                    }
                    return false;
                });
            } else {
                M.setView(RoleHelper.takeaway, context);
                Intent intent = new Intent(context, HomeActivity.class);
                finish();
                context.startActivity(intent);
            }
        } else if (loginModel.getMember_role_id().equals(RoleHelper.kitchen_role))
            new ChooseKitchenDialog(context, LoginDeviceCodeActivity.this).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
