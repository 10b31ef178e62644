/*
 * Startup screen that fixes the screen orientation, fills the dial-code lists from a bundled JSON
 * asset and, after a two-second delay, sends the user to login, to restaurant selection, or to a
 * membership check, based on stored identifiers. The membership check calls the server, saves the
 * expiry and decimal settings, and may stop at an inactive-account dialog or an update prompt
 * before it compares the local expiry date with now. After those steps, redirectToMain picks the
 * next screen from waiter login state, role and view. It may first rebuild the local dish tables
 * through getAllDishes. The state these methods share is the stored preferences read through M,
 * plus the static order lists and currency in AppConst.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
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
import com.brileno.royalpos.model.UpdatePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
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

public class LaunchScreen extends AppCompatActivity {
    String TAG = "SplashScreen";
    Context context;
    ConnectionDetector connectionDetector;
    /**
     * Installed versionName, compared as a plain string with the server's version number. It stays
     * empty if the package lookup fails, so any non-empty server version then leads to the update
     * dialog.
     */
    String version = "";
    /**
     * Parallel lists: index i pairs a dial code here with the country name at the same index in
     * codescountry.
     */
    ArrayList<String> codes = new ArrayList<>();
    ArrayList<String> codescountry = new ArrayList<>();
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Display format for the expiry date in the membership dialog. Parsing uses the separate
     * yyyyMMdd pattern.
     */
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMyyyy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait. Any other device uses landscape, which can flip with the
        // sensor.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_splash_screen);
        new MemoryCache().clear();
        context = this;
        connectionDetector = new ConnectionDetector(this);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A country code that is stored but empty is filled once from the asset. It takes the
        // first entry whose ISO code matches the device locale's country. With no match, nothing
        // is saved.
        if (M.getcountrycode(context) != null) {
            if (M.getcountrycode(context).equals("")) {
                try {
                    JSONObject obj = new JSONObject(loadJSONFromAsset());
                    JSONArray jsonArray = obj.getJSONArray("country_code");
                    codes.clear();
                    codescountry.clear();
                    // The loop stops at the first match, so the lists hold only the entries up to
                    // and including that one.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo_inside = jsonArray.getJSONObject(i);
                        String country_code = jo_inside.getString("code");
                        codes.add(jo_inside.getString("dial_code"));
                        codescountry.add(jo_inside.getString("name"));
                        if (Locale.getDefault().getCountry().equals(country_code)) {
                            // One dial code is added on each pass, so index i is always the dial
                            // code just read for this entry.
                            M.countrycode(codes.get(i), context);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no stored code at all, the lists get every entry in the asset, but no code is
            // saved.
            try {
                JSONObject obj = new JSONObject(loadJSONFromAsset());
                JSONArray jsonArray = obj.getJSONArray("country_code");
                codes.clear();
                codescountry.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    codes.add(jo_inside.getString("dial_code"));
                    codescountry.add(jo_inside.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, -5);
        if (AppConst.choose_lang) {
            // With no saved locale, only the language chooser is opened. No delayed routing is
            // posted, and this screen is not finished here.
            if (SelectLanguage.getLocale(context) == null || SelectLanguage.getLocale(context).trim().length() == 0) {
                startActivity(new Intent(context, ChooseLangActivity.class));
            } else {
                // The routing runs two seconds later. If the activity is already finishing by
                // then, the callback does nothing, so no second screen is started.
                new Handler().postDelayed(() -> {
                    if (isFinishing())
                        return;
                    if (AppConst.choose_lang)
                        SelectLanguage.changeLang(SelectLanguage.getLocale(context), context);
                    // A device code with no saved view means the device was set up but no screen
                    // mode was picked, so it goes to login before the brand and restaurant checks.
                    if (M.getDeviceCode(context) != null && M.getView(context) == null) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        // Both brand and restaurant IDs must be non-blank to reach the membership
                        // check. Example: brand "B1" with a blank restaurant ID and no device code
                        // falls to the restaurant list. The same brand with a device code set
                        // falls to login.
                        if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0 && M.getRestID(context) != null && M.getRestID(context).trim().length() > 0 ) {
                            getPreferncesData();
                        } else if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0 && M.getDeviceCode(context) == null) {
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
                    }
                }, 2000);
            }
        } else {
            // Same routing as the language branch above, for builds where the language choice is
            // off.
            new Handler().postDelayed(() -> {
                if (isFinishing())
                    return;
                if (AppConst.choose_lang)
                    SelectLanguage.changeLang(SelectLanguage.getLocale(context), context);
                if (M.getDeviceCode(context) != null && M.getView(context) == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0 && M.getRestID(context) != null && M.getRestID(context).trim().length() > 0) {
                        getPreferncesData();
                    } else if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0 && M.getDeviceCode(context) == null) {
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
                }
            }, 2000);
        }
    }

    /**
     * Checks membership with the server before any routing. A successful reply saves expiry and
     * decimal settings, then shows the inactive dialog, the update prompt, or goes on to the local
     * expiry check. A failed call, or no connection, falls back to the expiry saved earlier.
     */
    void getPreferncesData() {
        if (connectionDetector.isConnectingToInternet()) {
            Log.d(TAG, M.getRestID(context) + " " + M.getRestUniqueID(context) + " " + M.getRestUserName(context));
            // The last argument is passed as null. The restaurant ID and unique ID come from
            // stored preferences.
            Call<MembershipPojo> call = APIServiceHeader.createService(context, AuthenticationAPI.class).checkMembership(M.getRestID(context), M.getRestUniqueID(context), null);
            call.enqueue(new Callback<MembershipPojo>() {
                @Override
                public void onResponse(Call<MembershipPojo> call, Response<MembershipPojo> resp) {
                    if (resp.isSuccessful()) {
                        MembershipPojo data = resp.body();
                        // Expiry is saved before the status check, so checkMembership later reads
                        // this reply's date and not an older one.
                        M.setExpiry(data.getMembership_end_date(), LaunchScreen.this.context);
                        M.setDecimalVal(data.getDecimal_value(), LaunchScreen.this.context);
                        // An inactive restaurant gets a dialog that cannot be dismissed. Cancel
                        // logs out and closes the app screen. OK opens an email chooser with a
                        // subject built from the restaurant name, then closes this screen.
                        if (data.getStatus().equals("inactive")) {
                            Dialog dialog = new Dialog(LaunchScreen.this.context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_inactive_rest);
                            dialog.setCancelable(false);
                            TextView btncancel = dialog.findViewById(R.id.btncancel);
                            TextView btnok = dialog.findViewById(R.id.btnok);
                            btncancel.setOnClickListener(v -> {
                                dialog.dismiss();
                                M.logOut(LaunchScreen.this.context);
                                LaunchScreen.this.finish();
                            });
                            btnok.setOnClickListener(v -> {
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.setType("text/plain");
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@company.example"});
                                email.putExtra(Intent.EXTRA_SUBJECT, M.getRestName(LaunchScreen.this.context) + " Inactive");
                                email.putExtra(Intent.EXTRA_TEXT, "");
                                LaunchScreen.this.startActivity(Intent.createChooser(email, LaunchScreen.this.getString(R.string.txt_choose)));
                                dialog.dismiss();
                                LaunchScreen.this.finish();
                            });
                            dialog.show();
                            // Back is turned into the cancel action, so leaving the dialog always
                            // logs out.
                            dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    btncancel.performClick();
                                    return true;
                                } else {
                                    return false;
                                }
                            });
                        } else {
                            // An exact string match is needed. Example: installed "2.1" against
                            // server "2.1.0" counts as different and opens the update dialog.
                            if (data.getVersion_number().equals(version)) {
                                // Static order lists in AppConst are emptied so a new session
                                // starts with no leftover selections.
                                if (AppConst.dishorederlist != null)
                                    AppConst.dishorederlist.clear();
                                if (AppConst.selidlist != null)
                                    AppConst.selidlist.clear();
                                checkMembership();
                            } else {
                                updateApk(data);
                            }
                        }
                    } else {
                        // A non-successful HTTP reply skips the expiry check and goes straight to
                        // routing.
                        redirectToMain();
                    }
                }

                @Override
                public void onFailure(Call<MembershipPojo> call, Throwable t) {
                    // A network failure still checks the expiry saved earlier, so an expired
                    // membership is caught offline.
                    checkMembership();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            checkMembership();
        }
    }

    /**
     * Compares the saved expiry with now. A blank value, or a date still ahead, goes on to
     * routing. Otherwise it shows an expiry dialog whose skip button also goes on to routing.
     */
    private void checkMembership() {
        String expiry = M.getExpiry(context);
        if (expiry == null || expiry.trim().length() <= 0) {
            redirectToMain();
        } else {
            // The stored value is parsed as yyyyMMdd. The comparison uses the current moment, so
            // on the expiry day itself, once past midnight, it already counts as expired.
            Date membership_expiry = dateTimeFormat.convertStringToDate(expiry, dateTimeFormat.yyyyMMdd);
            if (new Date().before(membership_expiry)) {
                redirectToMain();
            } else {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_membership);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView txt = dialog.findViewById(R.id.txt);
                txt.setText(getString(R.string.txt_membership_expire) + "\n" + dtfmt.format(membership_expiry));
                TextView skip = dialog.findViewById(R.id.btnskip);
                TextView browse = dialog.findViewById(R.id.btnok);
                // Devices with a non-blank device code cannot open the account screen from here.
                // They only get the skip button.
                if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0)
                    browse.setVisibility(View.GONE);
                browse.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent i = new Intent(context, MyAccount.class);
                    finish();
                    startActivity(i);
                });
                skip.setOnClickListener(v -> {
                    dialog.dismiss();
                    redirectToMain();
                });
                // The dialog is shown only while the activity is not finishing, since this can run
                // from a network callback after the screen has closed.
                if (!this.isFinishing())
                    dialog.show();
            }
        }
    }

    /**
     * Offers the store page when the installed version differs from the server's. The dialog
     * cannot be cancelled by touch or by the back button; back runs the skip action instead.
     */
    private void updateApk(MembershipPojo membershipPojo) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_apk);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvOk = dialog.findViewById(R.id.btnok);
        TextView tvSkip = dialog.findViewById(R.id.btnskip);

        // Skip repeats the steps of the matching-version path: it clears the order lists, saves
        // expiry from this reply, then checks expiry.
        tvSkip.setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (AppConst.dishorederlist != null)
                AppConst.dishorederlist.clear();
            if (AppConst.selidlist != null)
                AppConst.selidlist.clear();
            M.setExpiry(membershipPojo.getMembership_end_date(), context);
            checkMembership();
        });

        tvOk.setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            final String appPackageName = getPackageName();
            try {
                // The market scheme is tried first. If no app handles it, the same page opens in a
                // browser. The dialog is already dismissed and this screen stays open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        if (!this.isFinishing())
            dialog.show();

        dialog.setOnKeyListener((arg0, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                tvSkip.performClick();
            }
            return false;
        });
    }

    /**
     * Picks the next screen. A logged-in waiter goes to ordering, possibly after a dish refresh. A
     * stored waiter ID without a login goes to kitchen, login or main screens by role and device
     * code. With neither, currency is loaded and the main screen opens.
     */
    private void redirectToMain() {
        if (M.iswaiterloggedin(context)) {
            int d = new DBCusines(context).getCuisineCount();
            int ds = new DBDishes(context).getDishCount();
            // Cuisines stored but no dishes means the dish tables were emptied or never filled, so
            // they are fetched before ordering. Example: 4 cuisines and 0 dishes triggers the
            // fetch; 0 and 0 does not.
            if (d > 0 && ds == 0) {
                getAllDishes(context, null);
            } else {
                redirectToOrder();
            }
        } else if (!M.iswaiterloggedin(context) && M.getWaiterid(context).trim().length() > 0) {
            // Kitchen devices go to the cloud or multi-kitchen screen according to the saved view.
            // Any other view falls back to login.
            if (M.getDeviceCode(context) != null && M.getRole(context).equals(RoleHelper.kitchen_role)) {
                if (M.getView(context) != null && M.getView(context).equals(RoleHelper.kitchen_cloud)) {
                    Intent intent = new Intent(context, KitchenActivity.class);
                    context.startActivity(intent);
                } else if (M.getView(context) != null && M.getView(context).equals(RoleHelper.kitchen_multi)) {
                    Intent intent = new Intent(context, MultiKitchenActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    finish();
                    startActivity(intent);
                }
            } else if (M.getDeviceCode(context) != null) {
                Intent intent = new Intent(context, LoginActivity.class);
                finish();
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                finish();
                startActivity(intent);
            }
        } else {
            // Currency is copied into the static AppConst only on this path, before the main
            // screen opens.
            AppConst.currency = M.getCurrency(context);
            Intent intent = new Intent(context, MainActivity.class);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Last step before ordering. It runs the cuisine table field check, schedules the alarm when
     * customer-app or online ordering is on, then picks the table or home screen.
     */
    private void redirectToOrder() {
        new DBCusines(context).checkField();
        if (M.isCustApp(context) || M.isOnlineOrder(context))
            RoleHelper.scheduleAlarm(context);
        // Only type "3" with a dine-in view, compared without regard to case, opens the table
        // screen. Every other combination opens home.
        if (M.getType(context).equals("3") && M.getView(context) != null && M.getView(context).equalsIgnoreCase(RoleHelper.dinein)) {
            Intent intent = new Intent(context, TableMainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Reads the whole country_phones.json asset into one buffer sized by available(), and decodes
     * it as UTF-8. It returns null when opening or reading fails.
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
     * The data parameter is not read. On a successful reply all four local tables are emptied
     * before inserting, so the reply fully replaces them. A null body leaves them empty. On
     * failure, or when offline, it goes on to ordering with the tables as they are.
     */
    public void getAllDishes(Context context, UpdatePojo data) {
        // The detector is rebuilt from the context passed in, replacing the field set up in
        // onCreate.
        connectionDetector = new ConnectionDetector(context);
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService1(context, CuisineDishAPI.class);
            apiService.getDishes(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                    if (response.isSuccessful()) {
                        List<DishPojo> datas = response.body();
                        DBDishes dbUOM = new DBDishes(context);
                        // All four tables are cleared before the body is checked, inside the
                        // successful branch only.
                        dbUOM.deleteallcuisine();
                        final DBPreferences dbPreferences = new DBPreferences(context);
                        dbPreferences.deleteAllPre();
                        final DBModifier dbModifier = new DBModifier(context);
                        dbModifier.deleteAllModi();
                        final DBCombo dbCombo = new DBCombo(context);
                        dbCombo.deleteAllPre();
                        if (datas != null) {
                            for (DishPojo data : datas) {
                                String dish_id = data.getDishid();
                                dbUOM.addDishes(data);
                                // Preferences and their add-ons are saved only when the flag is
                                // the string "true" and the list is non-null. Add-ons are
                                // flattened into the same table under the parent dish ID.
                                if (data.getPreflag().equals("true") && data.getPre() != null) {
                                    for (PreModel predata : data.getPre()) {
                                        dbPreferences.addPref(predata, dish_id);
                                        if (predata.getAdd_ons_data() != null && !predata.getAdd_ons_data().isEmpty()) {
                                            for (PreModel predatar : predata.getAdd_ons_data()) {
                                                dbPreferences.addPref(predatar, dish_id);
                                            }
                                        }
                                    }
                                    // Modifier categories are saved only inside the preference
                                    // branch, so a dish whose preference flag is not "true" gets
                                    // no modifiers stored.
                                    for (Modifier_cat cat : data.getModifier_cat()) {
                                        dbModifier.check(cat, dish_id);
                                    }
                                }
                                // Combo and package items both go into the combo table under the
                                // dish ID. A null flag is skipped instead of being compared.
                                if (data.getCombo_flag() != null && data.getCombo_flag().equals("true") && data.getCombo_item() != null) {
                                    for (ComboModel comboPre : data.getCombo_item()) {
                                        dbCombo.addcombo(comboPre, dish_id);
                                    }
                                }
                                if (data.getPackage_flag() != null && data.getPackage_flag().equals("true") && data.getPackage_item() != null) {
                                    for (ComboModel comboPre : data.getPackage_item()) {
                                        dbCombo.addcombo(comboPre, dish_id);
                                    }
                                }
                            }
                        }
                        // Routing continues on every outcome: success, HTTP error, failure or
                        // offline. A refresh problem never blocks the user from ordering.
                        redirectToOrder();
                    } else {
                        redirectToOrder();
                    }
                }

                @Override
                public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                    redirectToOrder();
                }
            });
        } else {
            redirectToOrder();
        }
    }
}
