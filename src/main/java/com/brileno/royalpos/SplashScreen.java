/*
 * Decides where the app starts. onCreate fixes the orientation, loads printer settings and may
 * fill in a default dial code from a bundled JSON asset. It then either asks for a language or,
 * after a short delay, routes by the device code, brand id and restaurant id. With a restaurant
 * selected, getPreferncesData refreshes account settings from the server, checkMembership tests
 * the saved expiry and redirectToMain picks the next screen by login state, role and view.
 * redirectToOrder and getAllDishes lead to the ordering screens, refilling the local menu tables
 * first when cuisines exist but no dishes do, and checkTrustOutlet asks the server before some
 * brands may continue.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brileno.royalpos.database.DBCombo;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBModifier;
import com.brileno.royalpos.database.DBPreferences;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.helper.SelectLanguage;
import com.brileno.royalpos.localnetwork.multikitchen.MultiKitchenActivity;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MembershipPojo;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity {

    Context context;
    String TAG = SplashScreen.class.getSimpleName(), version = "";
    /**
     * codes collects dial codes in the order they are read from the asset, so index i always
     * matches the i-th JSON entry while the loop runs.
     */
    ArrayList<String> codes = new ArrayList<>(), codescountry = new ArrayList<>();
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_splash_screen);
        new MemoryCache().clear();
        context = this;
        connectionDetector = new ConnectionDetector(context);
        try {
            // If the package lookup throws, the exception is only logged and version keeps its
            // initial value.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs_printer = PreferenceManager.getDefaultSharedPreferences(this);
        // Both printer settings holders load from the same default shared preferences.
        Globals.loadPreferences(prefs_printer);
        KitchenGlobals.loadPreferences(prefs_printer);
        if (Globals.deviceType == 7) {
            Globals.deviceType = 0;
        }
        // The dial code is looked up only when the current value is non-null but empty; a null
        // value skips the lookup entirely.
        if (M.getcountrycode(context) != null) {
            if (M.getcountrycode(context).isEmpty()) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(loadJSONFromAsset());
                    JSONArray m_jArry = obj.getJSONArray("country_code");
                    codes.clear();
                    codescountry.clear();
                    // Entries are scanned in order until one whose "code" equals the device
                    // locale's country; its "dial_code" is saved and the loop stops. With no match
                    // nothing is saved and codes ends up holding every dial code.
                    for (int i = 0; i < m_jArry.length(); i++) {
                        JSONObject jo_inside = m_jArry.getJSONObject(i);
                        String code = jo_inside.getString("code");
                        String country = jo_inside.getString("dial_code");
                        codes.add(country);
                        if (Locale.getDefault().getCountry().equals(code)) {
                            // Because codes grew by one on this same iteration, codes.get(i) is
                            // the dial code just read; a match at the third entry (i = 2) saves
                            // codes.get(2).
                            M.countrycode(codes.get(i), context);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed asset or missing key is only logged; the dial code stays empty
                    // and startup carries on.
                    e.printStackTrace();
                }
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, -5);
        if (!AppConst.choose_lang)
            SelectLanguage.changeLang("en", context);

        // When language choice is on and no locale is saved, the language screen opens and this
        // activity stays alive without scheduling the routing below.
        if (AppConst.choose_lang && (SelectLanguage.getLocale(context) == null || SelectLanguage.getLocale(context).trim().isEmpty())) {
            Intent intent = new Intent(context, ChooseLangActivity.class);
            startActivity(intent);
        } else {
            // After 200 ms the saved locale is applied first, then the first matching branch below
            // wins.
            new Handler().postDelayed(() -> {
                if (AppConst.choose_lang)
                    SelectLanguage.changeLang(SelectLanguage.getLocale(context), context);

                // Order matters: a device code with no view goes to login before the brand checks;
                // a non-blank brand id plus restaurant id leads to the server refresh; a brand id
                // without a device code opens the restaurant list; anything else goes to login.
                if (M.getDeviceCode(context) != null && M.getView(context) == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // finish precedes startActivity and overridePendingTransition(0, 0) drops the
                    // animation, so the splash is not left on the back stack.
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else if (M.getBrandId(context) != null && !M.getBrandId(context).trim().isEmpty() && M.getRestID(context) != null && !M.getRestID(context).trim().isEmpty()) {
                    getPreferncesData();
                } else if (M.getBrandId(context) != null && !M.getBrandId(context).trim().isEmpty() && M.getDeviceCode(context) == null) {
                    Intent intent = new Intent(this, RestaurantListActivity.class);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }, 200);
        }
    }

    /**
     * Refreshes account settings for the current restaurant, then continues to checkMembership,
     * which reads the expiry saved here or, when offline or the call fails, the one saved by an
     * earlier run.
     */
    void getPreferncesData() {
        if (connectionDetector.isConnectingToInternet()) {
            Call<MembershipPojo> call = APIServiceHeader.createService(context, AuthenticationAPI.class).checkMembership(M.getRestID(context), M.getRestUniqueID(context), null);
            call.enqueue(new Callback<MembershipPojo>() {
                @Override
                public void onResponse(Call<MembershipPojo> call, Response<MembershipPojo> response) {
                    // A non-successful HTTP response skips the expiry check and goes straight to
                    // redirectToMain.
                    if (response.isSuccessful()) {
                        MembershipPojo pojo = response.body();
                        // The expiry is saved before checkMembership runs further down, so that
                        // check sees the fresh value.
                        M.setExpiry(pojo.getMembership_end_date(), context);
                        M.setDecimalVal(pojo.getDecimal_value(), context);
                        M.saveVal(M.key_POApproval, pojo.getPo_stock_approval(), context);

                        // Online ordering changes only when the server sends a status; any value
                        // other than "on" turns it off.
                        if (pojo.getUrbanpiper_status() != null)
                            M.setOnlineOrder(pojo.getUrbanpiper_status().equals("on"), context);

                        // Same rule for the Wera flag: "on" enables it and saves the merchant id,
                        // anything else disables it, and a null status leaves the earlier setting
                        // and merchant id as they were.
                        if (pojo.getWerafoods_status() != null) {
                            if (pojo.getWerafoods_status().equals("on")) {
                                M.setCustomAllow(M.key_weraFoodOrder, true, context);
                                M.saveVal(M.key_weraFoodMerchantId, pojo.getWerafood_merchant_id(), context);
                            } else
                                M.setCustomAllow(M.key_weraFoodOrder, false, context);
                        }
                        M.saveVal(M.add_item_stock_status, pojo.getAdd_item_stock_status(), context);
                        M.saveVal(M.item_stock_consumption_status, pojo.getItem_stock_consumption_status(), context);
                        M.saveVal(M.item_stock_request_status, pojo.getItem_stock_request_status(), context);
                        M.saveVal(M.transfer_item_stock_status, pojo.getTransfer_item_stock_status(), context);
                        M.saveVal(M.add_recipe_stock_status, pojo.getAdd_recipe_stock_status(), context);
                        M.saveVal(M.item_wise_recipe_consumption_status, pojo.getItem_wise_recipe_consumption_status(), context);
                        M.saveVal(M.recipe_stock_consumption_status, pojo.getRecipe_stock_consumption_status(), context);
                        M.saveVal(M.raw_material_stock_request_status, pojo.getRaw_material_stock_request_status(), context);
                        M.saveVal(M.reconcile_recipe_stock_status, pojo.getReconcile_recipe_stock_status(), context);
                        M.saveVal(M.reconcile_item_stock_status, pojo.getReconcile_item_stock_status(), context);
                        M.saveVal(M.transfer_recipe_stock_status, pojo.getTransfer_recipe_stock_status(), context);
                        M.saveVal(M.cancel_previous_date_orders_status, pojo.getCancel_previous_date_orders_status(), context);

                        // An inactive account stops routing here: the dialog is not cancelable by
                        // outside touch and both buttons finish this activity, so checkMembership
                        // is never reached.
                        if (pojo.getStatus() != null && pojo.getStatus().equals("inactive")) {
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_inactive_rest);
                            dialog.setCancelable(false);
                            TextView btncancel = dialog.findViewById(R.id.btncancel);
                            TextView btnok = dialog.findViewById(R.id.btnok);
                            btncancel.setOnClickListener(view -> {
                                dialog.dismiss();
                                M.logOut(context);
                                SplashScreen.this.finish();
                            });
                            btnok.setOnClickListener(v -> {
                                // OK opens a chooser for an email to a fixed address, with the
                                // restaurant name plus " Inactive" as subject, then closes the
                                // splash.
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.setType("text/plain");
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@mail.example"});
                                email.putExtra(Intent.EXTRA_SUBJECT, M.getRestName(context) + " Inactive");
                                email.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(Intent.createChooser(email, getString(R.string.txt_choose)));
                                dialog.dismiss();
                                SplashScreen.this.finish();
                            });
                            dialog.show();
                            // The back key is turned into a cancel click, so back takes the same
                            // logout-and-finish path as Cancel.
                            dialog.setOnKeyListener((arg0, keyCode, event) -> {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    btncancel.performClick();
                                    return true;
                                }
                                return false;
                            });
                        } else
                            checkMembership();
                    } else
                        redirectToMain();
                }

                @Override
                public void onFailure(Call<MembershipPojo> call, Throwable t) {
                    // A network failure still checks the expiry saved by an earlier run.
                    checkMembership();
                }
            });
        } else {
            // Offline, a toast is shown and the earlier expiry is used.
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            checkMembership();
        }
    }

    /**
     * Continues while today is before the saved expiry and also when no expiry is saved. Otherwise
     * a dialog shows the expiry formatted as ddMMMyyyy, with Skip to continue anyway and OK to
     * open MyAccount.
     */
    private void checkMembership() {
        String expiry = M.getExpiry(context);
        if (expiry != null && !expiry.trim().isEmpty()) {
            // The saved expiry is parsed in the yyyyMMdd pattern.
            Date expirydate = dateTimeFormat.convertStringToDate(expiry, dateTimeFormat.yyyyMMdd);
            Date today = new Date();
            if (today.before(expirydate))
                redirectToMain();
            else {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_membership);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView txt = dialog.findViewById(R.id.txt);
                txt.setText(getString(R.string.txt_membership_expire) + "\n" + dateTimeFormat.ddMMMyyyy.format(expirydate));
                TextView btn_skip = dialog.findViewById(R.id.btnskip),
                        btn_ok = dialog.findViewById(R.id.btnok);
                // When a device code is set, OK is hidden and only Skip remains.
                if (M.getDeviceCode(context) != null && !M.getDeviceCode(context).trim().isEmpty())
                    btn_ok.setVisibility(View.GONE);
                btn_ok.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent intent = new Intent(context, MyAccount.class);
                    SplashScreen.this.finish();
                    startActivity(intent);
                });
                btn_skip.setOnClickListener(v -> {
                    dialog.dismiss();
                    redirectToMain();
                });
                // This can run from a network callback, by which time the activity may already be
                // finishing; the dialog is shown only if it is not.
                if (!isFinishing())
                    dialog.show();
            }
        } else redirectToMain();
    }

    /**
     * Branches first on whether a waiter is logged in, then on whether a waiter id is still set,
     * then on role and view.
     */
    private void redirectToMain() {
        if (M.iswaiterloggedin(
                context)) {
            // A logged-in waiter at the bill counter with receipt barcodes enabled goes straight
            // to BarcodeOrderDetail.
            if (M.isReceiptBarcode(context) && M.getView(context) != null && M.getView(context).equals(RoleHelper.billcounter)) {
                Intent intent = new Intent(context, BarcodeOrderDetail.class);
                SplashScreen.this.finish();
                startActivity(intent);
            } else {
                // Both local counts decide the path: 5 cuisines and 0 dishes triggers
                // getAllDishes, while 0 cuisines, or any dishes at all, goes directly to
                // redirectToOrder.
                int count = new DBCusines(context).getCuisineCount();
                int dishCount = new DBDishes(context).getDishCount();
                //cuisines are stored but dishes are not yet
                if (count > 0 && dishCount == 0) {
                    getAllDishes(context);
                } else redirectToOrder();
            }
        } else if (!M.iswaiterloggedin(context)
                && !M.getWaiterid(context).
                trim().isEmpty()) {
            // Reached when no waiter is logged in but the waiter id is non-blank. A kitchen role
            // with a device code opens the cloud or multi kitchen screen by view; any other view
            // falls back to login.
            if (M.getDeviceCode(context) != null && M.getRole(context).equals(RoleHelper.kitchen_role)) {
                if (M.getView(context) != null && M.getView(context).equals(RoleHelper.kitchen_cloud)) {
                    Intent intent = new Intent(context, KitchenActivity.class);
                    SplashScreen.this.finish();
                    context.startActivity(intent);
                } else if (M.getView(context) != null && M.getView(context).equals(RoleHelper.kitchen_multi)) {
                    Intent intent = new Intent(context, MultiKitchenActivity.class);
                    SplashScreen.this.finish();
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    SplashScreen.this.finish();
                    startActivity(intent);
                }
            } else {
                // Non-kitchen roles with a device code go to login; without one the brand decides
                // between checkTrustOutlet and MainActivity.
                if (M.getDeviceCode(context) != null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    SplashScreen.this.finish();
                    startActivity(intent);
                } else {
                    if (AppConst.isTrust(M.getBrandId(context))) {
                        checkTrustOutlet("main");
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        SplashScreen.this.finish();
                        startActivity(intent);
                    }
                }
            }
        } else {
            // No waiter id at all: the same brand split, but the currency is copied into AppConst
            // before MainActivity opens, as checkTrustOutlet also does on its own MainActivity
            // path.
            if (AppConst.isTrust(M.getBrandId(context))) {
                checkTrustOutlet("main");
            } else {
                AppConst.currency = M.getCurrency(context);
                Intent intent = new Intent(context, MainActivity.class);
                SplashScreen.this.finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the ordering screens once the local menu is in place, either directly or after
     * getAllDishes.
     */
    private void redirectToOrder() {
        DBCusines dbCusines = new DBCusines(context);
        dbCusines.checkField();
        //set scheduler for customer app and online orders
        if (M.isCustApp(context) || M.isOnlineOrder(context))
            RoleHelper.scheduleAlarm(context);
        // Type "3" with a dine-in view (compared ignoring case) opens the table screen; every
        // other case goes home, through checkTrustOutlet for brands it applies to.
        if (M.getType(context).equals("3") && M.getView(context) != null && M.getView(context).equalsIgnoreCase(RoleHelper.dinein)) {
            Intent intent = new Intent(context, TableMainActivity.class);
            SplashScreen.this.finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            if (AppConst.isTrust(M.getBrandId(context))) {
                checkTrustOutlet("home");
            } else {
                // The order alarm is scheduled only on this direct home path; the table path and
                // the checkTrustOutlet path do not schedule it here.
                com.brileno.royalpos.helper.RoleHelper.scheduleOrderAlarm(context);
                Intent intent = new Intent(context, HomeActivity.class);
                SplashScreen.this.finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Reads the bundled country_phones.json as UTF-8 into a buffer sized by available(); returns
     * null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_phones.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Asks the server whether this restaurant may continue. A success value of 1 opens
     * HomeActivity when from is "home" and MainActivity otherwise; any other value logs out the
     * waiter and the account, shows a message and returns to login.
     */
    private void checkTrustOutlet(String from) {
        // Offline, only a toast is shown and the splash screen stays where it is.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(SplashScreen.this);
            APIServiceHeader.createService(context, AuthenticationAPI.class).checkPujariLogin(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    // The loading dialog is hidden on every response and on failure; a failure, a
                    // non-successful response or a null body leaves the splash open with no
                    // further navigation.
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo body = response.body();
                        if (body != null) {
                            if (body.getSuccess() == 1) {
                                if (from.equals("home")) {
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    finish();
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } else {
                                    AppConst.currency = M.getCurrency(context);
                                    Intent intent = new Intent(context, MainActivity.class);
                                    finish();
                                    startActivity(intent);
                                }
                            } else {
                                M.waiterlogOut(context);
                                M.logOut(context);
                                Toast.makeText(context, R.string.restriction_pujari_login_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginActivity.class);
                                finish();
                                startActivity(intent);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, getString(R.string.no_internet_error));
    }

    /*get all dishes and store them locally*/
    public void getAllDishes(Context context) {
        // Downloads the full menu and replaces the local copy, then moves on to ordering. Without
        // a connection nothing further happens; on failure a message is shown and ordering opens
        // with the menu as it is.
        connectionDetector = new ConnectionDetector(context);
        if (connectionDetector.isConnectingToInternet()) {
            Call<List<DishPojo>> call = APIServiceHeader.createService1(context, CuisineDishAPI.class).getDishes(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                    if (response.isSuccessful()) {
                        List<DishPojo> list = response.body();
                        // All four local tables are emptied before inserting, even when the body
                        // is null, so a null list leaves the menu empty before moving on.
                        DBDishes dbDishes = new DBDishes(context);
                        dbDishes.deleteallcuisine();
                        DBPreferences dbPreferences = new DBPreferences(context);
                        dbPreferences.deleteAllPre();
                        DBModifier dbModifier = new DBModifier(context);
                        dbModifier.deleteAllModi();
                        DBCombo dbCombo = new DBCombo(context);
                        dbCombo.deleteAllPre();

                        if (list != null) {
                            // Each dish row is added first, then its extras are stored keyed by
                            // the same dish id.
                            for (DishPojo res : list) {
                                String dishid = res.getDishid();
                                dbDishes.addDishes(res);
                                // Preferences and their add-ons go into the same preferences table
                                // under the dish id; modifier categories are stored only for
                                // dishes whose preflag is "true".
                                if (res.getPreflag().equals("true") && res.getPre() != null) {
                                    for (PreModel model : res.getPre()) {
                                        dbPreferences.addPref(model, dishid);
                                        if (model.getAdd_ons_data() != null && !model.getAdd_ons_data().isEmpty()) {
                                            for (PreModel addons : model.getAdd_ons_data())
                                                dbPreferences.addPref(addons, dishid);
                                        }
                                    }
                                    if (res.getModifier_cat() != null) {
                                        for (Modifier_cat modifier_cat : res.getModifier_cat()) {
                                            dbModifier.check(modifier_cat, dishid);
                                        }
                                    }
                                }
                                // Combo and package items both go into the combo table under the
                                // dish id, so a dish with both flags contributes both lists.
                                if (res.getCombo_flag() != null && res.getCombo_flag().equals("true") && res.getCombo_item() != null) {
                                    for (ComboModel modifier_cat : res.getCombo_item()) {
                                        dbCombo.addcombo(modifier_cat, dishid);
                                    }
                                }
                                if (res.getPackage_flag() != null && res.getPackage_flag().equals("true") && res.getPackage_item() != null) {
                                    for (ComboModel modifier_cat : res.getPackage_item()) {
                                        dbCombo.addcombo(modifier_cat, dishid);
                                    }
                                }
                            }
                        }
                        // Routing continues only after a successful response; a non-successful one
                        // ends here with no screen change.
                        redirectToOrder();
                    }
                }

                @Override
                public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                    redirectToOrder();
                }
            });
        }
    }
}
