/*
 * Lists staff accounts and, when one is tapped, sends a login request (after a 4-digit PIN when
 * required), then downloads outlet settings and catalogue data before opening the next screen.
 * Control passes from loginWaiter or changeWaiterDevice to loginSuccess, then to syncData, which
 * shows a progress dialog and starts a chain of Retrofit calls in which each callback starts the
 * next step. Each step stores results through M or by replacing rows in a local table, and most
 * failures call closeDialog and end the chain. Dialogs dialog1, wd and dialog and the isApiCall
 * flag are shared by all callbacks.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.BarcodeOrderDetail;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OutletData;
import com.brileno.royalpos.R;
import com.brileno.royalpos.TableMainActivity;
import com.brileno.royalpos.database.DBCombo;
import com.brileno.royalpos.database.DBCuisineGroup;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBCustFields;
import com.brileno.royalpos.database.DBDiscount;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBItemComment;
import com.brileno.royalpos.database.DBModifier;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBPreferences;
import com.brileno.royalpos.database.DBSection;
import com.brileno.royalpos.database.DBState;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.database.DBTax;
import com.brileno.royalpos.database.DBTimeGroup;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.dialog.ChooseKitchenDialog;
import com.brileno.royalpos.dialog.LowStockDialog;
import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.dialog.alertdialog.CustomAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.CountryPojo;
import com.brileno.royalpos.model.CuisineGroupPojo;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.FieldPojo;
import com.brileno.royalpos.model.ItemCmtPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.model.RStockPojo;
import com.brileno.royalpos.model.RoundingPojo;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.model.TimeGroupPojo;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.model.WaiterLoginPojo;
import com.brileno.royalpos.passcodeview.PassCodeView;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.TableAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each row stands for one Waiter. The adapter also carries the whole login and sync workflow, so
 * its enqueued callbacks keep running after the list's host dialog is dismissed. They use the
 * Context and Activity given to the constructor to show dialogs and start the next screen.
 */
public class WaiterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held directly, and getItemCount and onBindViewHolder read it on every
     * call.
     */
    private final List<Waiter> list;
    Context context;
    /**
     * Tag for the finish-time log lines written by getTables and getSections.
     */
    String TAG = "WaiterAdapter";
    /**
     * wd is the dialog that hosts this list and is dismissed on a successful login. dialog is the
     * full-screen progress dialog of the sync chain, which closeDialog dismisses. dialog1 is the
     * PIN entry dialog, built afresh on each tap when a cashier PIN is required.
     */
    Dialog wd, dialog, dialog1;
    String subtype;
    private static final int TYPE_ITEM = 1;
    ConnectionDetector connectionDetector;
    /**
     * Read once in the constructor, so every sync step uses the restaurant ids that were current
     * when the adapter was built. loginWaiter and changeWaiterDevice read them again from M
     * instead.
     */
    String restaurantid, runiqueid;
    /**
     * Set while a login request is in flight, so the PIN listener does not send a second request
     * for the same 4-digit entry. It is cleared in every response, failure and offline branch of
     * loginWaiter.
     */
    boolean isApiCall = false;
    /**
     * Supplies the ymdhms formatter for the stored update time and the yyyyMMdd formatter for the
     * FOC date.
     */
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    Activity activity;

    /**
     * d is the dialog showing this list and is dismissed once login succeeds. activity may be
     * null, in which case redirectScreen starts the next screen without finishing any activity.
     */
    public WaiterAdapter(List<Waiter> edList, Context ctx, Dialog d, String subtype, Activity activity) {
        context = ctx;
        list = edList;
        wd = d;
        this.subtype = subtype;
        connectionDetector = new ConnectionDetector(context);
        restaurantid = M.getRestID(context);
        runiqueid = M.getRestUniqueID(context);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same waiter_row layout, matching the single view type returned by
        // getItemViewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.waiter_row, parent, false);
        return new ViewHolderPosts(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The shown name falls back to the user name when the full name is null or only
        // whitespace; for example, a full name of "  " shows the user name. The shown text is
        // later stored as the waiter name, so the stored name matches the row that was tapped.
        final Waiter pp = list.get(position);
        final ViewHolderPosts hold = (ViewHolderPosts) holder;
        // The user name, not the numeric user id, is what the login request sends as the user
        // identifier. The numeric id is kept for M.setWaiterid.
        final String userid = pp.getUser_name();
        if (pp.getFull_name() != null && !pp.getFull_name().trim().isEmpty()) {
            hold.tvname.setText(pp.getFull_name());
        } else {
            hold.tvname.setText(pp.getUser_name());
        }
        hold.ll.setOnClickListener(view -> {
            // When a cashier PIN is required, login waits for a 4-digit entry in a full-screen
            // dialog. Otherwise it starts at once with an empty PIN and "false" sent as the
            // PIN-checked flag.
            if (M.getcashierPin(context)) {
                dialog1 = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.dialog_waiter_password);
                ImageView ivclose = dialog1.findViewById(R.id.ivclose);
                PassCodeView pinCodeView = dialog1.findViewById(R.id.type_pin);
                // The listener fires on every change, but only a length of exactly 4 sends a
                // request. Typing the fourth digit calls loginWaiter; a fourth digit that arrives
                // while a request is pending returns early because isApiCall is still true.
                pinCodeView.setOnTextChangeListener(pin -> {
                    if (pin.length() == 4) {
                        if (isApiCall) {
                            return;
                        }
                        loginWaiter(pp.getUser_id(), userid, pin, context, pp.getKdk_show(), "true",hold.tvname.getText().toString());
                    }
                });
                // Closing the PIN dialog only dismisses that dialog; the list dialog wd is left
                // open.
                ivclose.setOnClickListener(v -> dialog1.dismiss());
                dialog1.show();
            } else
                loginWaiter(pp.getUser_id(), userid, "", context, pp.getKdk_show(), "false",hold.tvname.getText().toString());
        });
    }

    /**
     * Sends the login request and branches on the success code. Code 1 with a matching device id
     * stores the waiter session and moves on. Code 2 asks whether to move the login to this
     * device. Any other value shows an invalid-password or login-failed toast, depending on
     * isPINChecked. pp is the numeric id stored as the waiter id, userid is the user name sent to
     * the server, and fullnm is the name stored for display.
     */
    private void loginWaiter(int pp, String userid, String pin, Context context, String isKDK, String isPINChecked,String fullnm) {
        if (connectionDetector.isConnectingToInternet()) {
            isApiCall = true;
            //Get Device ID
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Accounts with isKDK "yes" send an empty device id and all others send ANDROID_ID.
            // Whichever value was sent must equal the device id in the response for code 1 to
            // count as a login.
            String finaldeviceid = null;
            if (isKDK.equals("yes"))
                finaldeviceid = "";
            else
                finaldeviceid = deviceId;
            // The loader shown here is hidden in every response and failure branch of the
            // callback, but not in the offline branch, which never shows it.
            M.showLoadingDialogN(context);
            String rid = M.getRestID(context);
            String runiqueid = M.getRestUniqueID(context);
            WaiterAPI apiService = APIServiceHeader.createService(context, WaiterAPI.class);
            // A final copy is needed because the anonymous callback and the button lambdas inside
            // it read the chosen device id.
            String finalFinaldeviceid = finaldeviceid;
            retrofit2.Call<WaiterLoginPojo> bCall = apiService.waiterLogin(rid, runiqueid, userid, pin, isPINChecked, finalFinaldeviceid);
            bCall.enqueue(new Callback<WaiterLoginPojo>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<WaiterLoginPojo> call, @NotNull Response<WaiterLoginPojo> response) {
                    // A non-2xx response only hides the loader and clears isApiCall. No toast is
                    // shown and the PIN dialog stays open for another try.
                    if (response.isSuccessful()) {
                        WaiterLoginPojo data = response.body();
                        M.hideLoadingDialog();
                        isApiCall = false;
                        if (data != null) {
                            if (data.getSuccess() == 1) {
                                // If the response carries a different or null device id, equals is
                                // false and the login-failed toast is shown even with code 1. For
                                // example, sending "" for a KDK account and receiving "" matches;
                                // sending this device's ANDROID_ID and receiving another device's
                                // id does not.
                                if (finalFinaldeviceid.equals(data.getDevice_id())) {
                                    if (dialog1 != null && dialog1.isShowing())
                                        dialog1.dismiss();
                                    if (wd != null && wd.isShowing())
                                        wd.dismiss();
                                    // The waiter id, name, PIN and barcode permission are stored
                                    // before the next step is chosen. allow_payment is applied
                                    // only when present, so a null value keeps the earlier cashier
                                    // permission.
                                    M.setWaiterid(String.valueOf(pp), context);
                                    M.setWaitername(fullnm, context);
                                    M.setWaiterPin(data.getPin(), context);
                                    M.setAllowBarcode(data.getAllow_barcode_payment(), context);
                                    if (data.getAllow_payment() != null) {
                                        boolean ischecked = Boolean.parseBoolean(data.getAllow_payment());
                                        M.setCashierPermission(ischecked, context);
                                    }
                                    // KDK accounts open the kitchen chooser instead of
                                    // loginSuccess, so the FOC, opening-balance and data sync
                                    // steps are not started from here for them.
                                    if (isKDK.equals("yes")) {
                                        ChooseKitchenDialog chooseKitchenDialog = new ChooseKitchenDialog(context, activity);
                                        chooseKitchenDialog.show();
                                    } else {
                                        loginSuccess(data);
                                    }
                                } else
                                    Toast.makeText(context, context.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                            } else if (data.getSuccess() == 2) {
                                // Code 2 asks for confirmation. One button just closes the alert
                                // and the PIN dialog. The other calls changeWaiterDevice only if
                                // the device id in this response matches the one that was sent;
                                // otherwise it shows the login-failed toast.
                                CustomAlertDialog dialog = new CustomAlertDialog(context, activity,
                                        context.getString(R.string.alert_msg_user_login_in_another_device));
                                dialog.setButton(context.getString(R.string.txt_no), context.getString(R.string.txt_yes), null);
                                dialog.setBtnClick(v -> {
                                    dialog.dismiss();
                                    if (dialog1 != null && dialog1.isShowing())
                                        dialog1.dismiss();
                                }, v -> {
                                    dialog.dismiss();
                                    if (finalFinaldeviceid.equals(data.getDevice_id()))
                                        changeWaiterDevice(pp,fullnm);
                                    else
                                        Toast.makeText(context, context.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                                }, null);
                                dialog.show();
                            } else {
                                // isPINChecked is the string "true" only on the PIN path. A wrong
                                // PIN therefore gets the invalid-password message, while a login
                                // without PIN gets the generic failure message.
                                if (isPINChecked.equals("true"))
                                    Toast.makeText(context, R.string.invalid_pwd, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, context.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                        isApiCall = false;
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<WaiterLoginPojo> call, @NotNull Throwable t) {
                    M.hideLoadingDialog();
                    isApiCall = false;
                }
            });
        } else {
            // When offline, nothing is sent and the flag is cleared, so a later PIN entry can try
            // again.
            M.showToast(context, context.getString(R.string.no_internet_error));
            isApiCall = false;
        }
    }


    /**
     * Holds the name text and the clickable row container. The click listener is set on the
     * container, not on the whole item view.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvname;
        LinearLayout ll;

        public ViewHolderPosts(View v) {
            super(v);
            tvname = v.findViewById(R.id.tvnm);
            ll = v.findViewById(R.id.llwaiter);
        }
    }

    /**
     * Positions double as ids. RecyclerView uses this value only when stable ids are switched on
     * for the adapter.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports the same view type, which is why onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //changeWaiterDevice
    private void changeWaiterDevice(int waiterid,String fullnm) {
        // Moves the waiter's login to this device by sending its ANDROID_ID, which is the real id
        // even for a KDK account. On code 1 it repeats the session storage of loginWaiter and
        // continues with loginSuccess, and it never opens the kitchen chooser. Any other code, an
        // error status or a failure only hides the loader. isApiCall is not touched here because
        // loginWaiter already cleared it.
        if (connectionDetector.isConnectingToInternet()) {
//            Get Device ID
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            M.showLoadingDialogN(context);
            String rid = M.getRestID(context);
            String runiqueid = M.getRestUniqueID(context);
            AuthenticationAPI apiService = APIServiceHeader.createService(context, AuthenticationAPI.class);
            retrofit2.Call<WaiterLoginPojo> bCall = apiService.changeWaiterDevice(rid, runiqueid, String.valueOf(waiterid), deviceId);
            bCall.enqueue(new Callback<WaiterLoginPojo>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<WaiterLoginPojo> call, @NotNull Response<WaiterLoginPojo> response) {
                    if (response.isSuccessful()) {
                        WaiterLoginPojo data = response.body();
                        M.hideLoadingDialog();
                        if (data != null) {
                            if (data.getSuccess() == 1) {
                                if (dialog1 != null && dialog1.isShowing())
                                    dialog1.dismiss();
                                if (wd != null && wd.isShowing())
                                    wd.dismiss();
                                M.setWaiterid(String.valueOf(waiterid), context);
                                M.setWaitername(fullnm, context);
                                M.setWaiterPin(data.getPin(), context);
                                M.setAllowBarcode(data.getAllow_barcode_payment(), context);
                                if (data.getAllow_payment() != null) {
                                    boolean ischecked = Boolean.parseBoolean(data.getAllow_payment());
                                    M.setCashierPermission(ischecked, context);
                                }
                                loginSuccess(data);
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<WaiterLoginPojo> call, @NotNull Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    //loginSuccess
    private void loginSuccess(WaiterLoginPojo data) {
        // Finishes a code-1 login. It stores the last order number through M.setToken, plus the
        // FOC limit, the FOC amount and today's date, then either asks for an opening balance or
        // starts syncData.
        M.setToken(data.getLast_order_no(), context);
        M.setFOCLimit(data.getFoc_amt(), context);
        M.setFOCAmount(data.getFoc_order_amt(), context);
        M.setFOCDate(dateTimeFormat.yyyyMMdd.format(new Date()), context);
        // Only the exact strings "true" and "false" change the FOC check flag; null or any other
        // value keeps the previous setting.
        if (data.getCheck_foc() != null) {
            if (data.getCheck_foc().equals("true"))
                M.setCheckFOC(true, context);
            else if (data.getCheck_foc().equals("false"))
                M.setCheckFOC(false, context);
        }
        // The cash drawer value read here was stored by an earlier getRoundingInfo run, because
        // this login's settings are fetched only later in syncData. On a first login nothing is
        // stored yet, so the test fails and the dialog is skipped. When the dialog is shown,
        // syncing starts only if it is dismissed with isUpdate true; any other dismissal stops the
        // flow at this point.
        if (M.getCashDrawer(context) != null && M.getCashDrawer(context).equals("on") && data.getDaily_balance_addded() != null && data.getDaily_balance_addded().equals("false")) {
            OpeningBalDialog openingBalDialog = new OpeningBalDialog(context, activity);
            openingBalDialog.setOnDismissListener(dialog -> {
                if (openingBalDialog.isUpdate)
                    syncData();
            });
            openingBalDialog.show();
        } else {
            // In this branch the balance id from the login response is stored before syncing. The
            // dialog branch does not store it here.
            M.setdaily_balance_id(data.getBalance_id(), context);
            syncData();
        }
    }

    //progresdialog
    private void syncData() {
        // Opens the full-screen progress dialog, which closeDialog dismisses on a failure or at
        // the end in redirectScreen. It then starts the chain with getRoundingInfo, which must run
        // first because the flags it stores decide which later steps run.
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_progress);
        TextView tvtxt = dialog.findViewById(R.id.tvtxt);
        AppConst.animation(context.getString(R.string.progress_dialog_txt), tvtxt, context);
        // Clearing the field on dismiss makes later closeDialog calls do nothing, and a new
        // syncData call puts its own dialog in the field.
        dialog.setOnDismissListener(di -> dialog = null);
        dialog.show();
        getRoundingInfo();
    }

    //getCuisine
    private void getCuisine() {
        // First catalogue step: replaces every cuisine row with the server list, then goes to
        // getAllDishes. A null body skips the replace but still continues. An error status, a
        // failure or no connection closes the progress dialog and ends the chain.
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<CuisineListPojo>> bCall = apiService.getCuisines(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<CuisineListPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<CuisineListPojo>> call, @NotNull Response<List<CuisineListPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CuisineListPojo> data = response.body();
                        if (data != null) {
                            DBCusines db = new DBCusines(context);
                            db.deleteallcuisine();
                            for (CuisineListPojo pp : data) {
                                db.addCusines(pp);
                            }
                        }
                        // The update time is refreshed after each successful step, so it holds
                        // when the latest step finished, and that is the value the next
                        // getRoundingInfo request sends.
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        getAllDishes();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<CuisineListPojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }

    //getAllDishes
    private void getAllDishes() {
        // Replaces dishes, preferences, modifiers and combo rows in one pass, and unlike the other
        // steps it builds the API through createService1. All four tables are cleared before any
        // row is added, so rows tied to dishes of an older menu do not remain. A null body clears
        // nothing and the chain still continues.
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService1(context, CuisineDishAPI.class);
            retrofit2.Call<List<DishPojo>> bCall = apiService.getDishes(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<DishPojo>> call, @NotNull Response<List<DishPojo>> response) {
                    if (response.isSuccessful()) {
                        List<DishPojo> data = response.body();
                        if (data != null) {
                            DBDishes db = new DBDishes(context);
                            db.deleteallcuisine();
                            DBPreferences dbp = new DBPreferences(context);
                            dbp.deleteAllPre();
                            DBModifier mod = new DBModifier(context);
                            mod.deleteAllModi();
                            DBCombo dbc = new DBCombo(context);
                            dbc.deleteAllPre();
                            for (DishPojo pp : data) {
                                String did = pp.getDishid();
                                db.addDishes(pp);
                                // Preference rows, their nested add-on rows and modifier
                                // categories are stored only when preflag is "true" and the
                                // preference list is non-null. A dish with modifier categories but
                                // preflag "false" gets no modifier rows. Add-ons go into the same
                                // preference table under the same dish id as their parent.
                                if (pp.getPreflag().equals("true") && pp.getPre() != null) {
                                    for (PreModel p : pp.getPre()) {
                                        dbp.addPref(p, did);
                                        if (p.getAdd_ons_data() != null && !p.getAdd_ons_data().isEmpty()) {
                                            for (PreModel addons : p.getAdd_ons_data()) {
                                                dbp.addPref(addons, did);
                                            }
                                        }
                                    }
                                    if (pp.getModifier_cat() != null) {
                                        for (Modifier_cat md : pp.getModifier_cat()) {
                                            mod.check(md, did);
                                        }
                                    }
                                }
                                // Combo items and package items both go to DBCombo keyed by the
                                // dish id, each only when its own flag is "true" and its list is
                                // non-null, so one dish can have rows from both.
                                if (pp.getCombo_flag() != null && pp.getCombo_flag().equals("true") && pp.getCombo_item() != null) {
                                    for (ComboModel cm : pp.getCombo_item()) {
                                        dbc.addcombo(cm, did);
                                    }
                                }
                                if (pp.getPackage_flag() != null && pp.getPackage_flag().equals("true") && pp.getPackage_item() != null) {
                                    for (ComboModel cm : pp.getPackage_item()) {
                                        dbc.addcombo(cm, did);
                                    }
                                }
                            }
                        }
                        // One timestamp serves both as the update time and as the date in the
                        // lastSyncData record. getRoundingInfo later compares brandId and restId
                        // from that record to decide whether this full download can be skipped.
                        // For example, a saved {"brandId":"7","restId":"12",...} with the same
                        // brand and outlet on the next login leads straight to syncDone.
                        String currentTime = dateTimeFormat.ymdhms.format(new Date());
                        M.setUpdateTime(currentTime, context);
                        // If building the JSON fails, the previous lastSyncData record stays and
                        // the chain still moves on to getPaymentMode.
                        try {
                            JSONObject param = new JSONObject();
                            param.put("brandId", M.getBrandId(context));
                            param.put("restId", M.getRestID(context));
                            param.put("date", currentTime);
                            M.saveVal(M.lastSyncData, param + "", context);
                        } catch (JSONException ignored) {
                        }
                        getPaymentMode();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<DishPojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }


    /**
     * Fetches outlet and plan settings and writes them to M before any data step runs; the request
     * carries the waiter id and the stored update time. The end of the callback picks the path.
     * is_data_updated "no" skips all data steps and goes to checkStock. Otherwise the full
     * download runs from getCuisine, unless a matching lastSyncData record and stored dishes let
     * it go straight to syncDone. A null body, an error status, a failure or no connection closes
     * the progress dialog.
     */
    void getRoundingInfo() {
        if (connectionDetector.isConnectingToInternet()) {
            OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
            retrofit2.Call<RoundingPojo> bCall = apiService.getRoundingInfo(restaurantid, runiqueid,
                    M.getWaiterid(context), M.getUpdateTime(context));
            bCall.enqueue(new Callback<RoundingPojo>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<RoundingPojo> call, @NotNull Response<RoundingPojo> response) {
                    if (response.isSuccessful()) {
                        RoundingPojo data = response.body();
                        if (data == null) {
                            closeDialog();
                            return;
                        }
                        if (data != null) {
                            // Rounding is switched on only when is_rounding_on is "on" and
                            // rounding_id is present and not "0". The boundary is then stored as
                            // JSON with val_interval, rule_tag and rounding_id. For example, "on"
                            // with rounding id "0" switches rounding off.
                            if (data.getIs_rounding_on().equals("on") && (data.getRounding_id() != null) && !data.getRounding_id().equals("0")) {
                                try {
                                    JSONObject param = new JSONObject();
                                    param.put("val_interval", data.getInterval_number());
                                    param.put("rule_tag", data.getRounding_tag());
                                    param.put("rounding_id", data.getRounding_id());
                                    M.setRoundBoundary(param + "", context);
                                    M.setRoundFormat(true, context);
                                } catch (JSONException ignored) {
                                }
                            } else {
                                M.setRoundFormat(false, context);
                            }
                            // The outlet-level price-without-tax value takes priority over the
                            // general one. When both are null, the stored setting is left as it
                            // was.
                            if (data.getOutlet_show_item_price_without_tax() != null) {
                                boolean ischecked = Boolean.parseBoolean(data.getOutlet_show_item_price_without_tax());
                                M.setPriceWT(ischecked, context);
                            } else if (data.getShow_item_price_without_tax() != null) {
                                boolean ischecked = Boolean.parseBoolean(data.getShow_item_price_without_tax());
                                M.setPriceWT(ischecked, context);
                            }
                            if (data.getAllow_payment() != null) {
                                boolean ischecked = Boolean.parseBoolean(data.getAllow_payment());
                                M.setCashierPermission(ischecked, context);
                            }
                            M.setOutletPin(data.getPin(), context);
                            // Points per currency prefer the outlet value and fall back to the
                            // general value, even when that value is null.
                            if (data.getOutlet_points_per_one_currency() != null)
                                M.setPointsAmt(data.getOutlet_points_per_one_currency(), context);
                            else
                                M.setPointsAmt(data.getPoints_per_one_currency(), context);
                            // Service charge is on for any value other than "disable" and is left
                            // unchanged when the value is null. The admin and cashier PIN flags
                            // are on only for the exact string "true", so null turns them off.
                            if (data.getService_charges() != null)
                                M.setServiceCharge(!data.getService_charges().equals("disable"), context);
                            M.setPin((data.getCheck_pin_admin() != null) && data.getCheck_pin_admin().equals("true"), context);
                            M.setcashierPin((data.getCheck_pin_cashier() != null) && data.getCheck_pin_cashier().equals("true"), context);
                            // These values are passed to M exactly as received, with no null
                            // checks.
                            M.setDecimalVal(data.getDecimal_value(), context);
                            M.setRestName(data.getName(), context);
                            M.setRestAddress(data.getAddress(), context);
                            M.setRestPhoneNumber(data.getPhno(), context);
                            M.setCurrency(data.getCurrency(), context);
                            M.setGST(data.getGst_no(), context);
                            M.setCashDrawer(data.getCash_drawer(), context);
                            M.setBrandName(data.getBrand_name(), context);
                            M.setType(data.getType_of_business(), context);
                            M.setReportingemails(data.getReporting_emails(), context);
                            M.setTrackInventory(data.getRecipe_inventory(), context);
                            M.setDeduction(data.getStart_stock_deduct(), context);
                            M.setPlanid(data.getPlan_id(), context);
                            M.setfooterphone(data.getRecipt_footer_phone(), context);
                            M.setExpiry(data.getMembership_end_date(), context);
                            M.setPackcharge(data.getPackaging_charge(), context);
                            // Online ordering is on only for status "on". The FOC limit here is
                            // applied only when present, and check_foc follows the same
                            // "true"/"false"-only rule as in loginSuccess.
                            M.setOnlineOrder((data.getUrbanpiper_status() != null && data.getUrbanpiper_status().equals("on")), context);
                            if (data.getFoc_amt() != null)
                                M.setFOCLimit(data.getFoc_amt(), context);

                            if (data.getCheck_foc() != null) {
                                if (data.getCheck_foc().equals("true"))
                                    M.setCheckFOC(true, context);
                                else if (data.getCheck_foc().equals("false"))
                                    M.setCheckFOC(false, context);
                            }
                            // Each flag compares against its own literal, "yes" for the customer
                            // app and "enable" for receipt barcodes, so each field's value must
                            // match its literal exactly.
                            M.setCustApp((data.getIs_customer_app_enabled() != null && data.getIs_customer_app_enabled().equals("yes")), context);
                            M.setReceiptBarcode((data.getBarcode_receipt_payment() != null && data.getBarcode_receipt_payment().equals("enable")), context);
                        }
                        //advance order
                        M.setAdvanceOrder(data.getAdvance_order(), context);
                        M.setMaxDate(data.getAdv_order_duration(), context);
                        // Update-order and item-wise discount are on only for "enable". The item
                        // master works the other way: it is on unless the value is exactly
                        // "disable", so null leaves it on.
                        M.setAllowUpdate((data.getAllow_update_order() != null) && data.getAllow_update_order().equals("enable"), context);
                        M.setItemDiscount((data.getAllow_item_wise_discount() != null) && data.getAllow_item_wise_discount().equals("enable"), context);
                        M.setItemMaster(!(data.getItem_master_on_app() != null && data.getItem_master_on_app().equals("disable")), context);

                        //kiosk
                        M.setKiosk(data.getKiosk_url(), context);

                        // Raw response strings are saved under their keys. Some of them are read
                        // back a few lines below with M.retriveVal and compared to "true".
                        M.saveVal(M.key_tip_cal, data.getTip_calculation(), context);
                        M.saveVal(M.key_tip_pref, data.getTip_calculation_preference(), context);
                        M.saveVal(M.key_card_membership, data.getCust_card_membership_enable(), context);
                        M.saveVal(M.key_bharat_plan, data.getIs_bharat_plan(), context);
                        M.saveVal(M.key_phonepe_status, data.getPhonepe_enable(), context);
                        M.saveVal(M.key_phonepe_paymode, data.getPhonepe_mapped_pay_mode(), context);
                        M.saveVal(M.key_phonepe_paymode_qrcode, data.getPhonepe_upi_dynamic_qrcode(), context);

                        M.saveVal(M.key_paytm_status, data.getPaytm_enable(), context);
                        M.saveVal(M.key_paytm_qrcode_status, data.getDynamicqr_status(), context);
                        M.saveVal(M.key_paytm_edc_status, data.getEdc_status(), context);
                        M.saveVal(M.key_paytm_paymentreq_status, data.getPaymentrequest_status(), context);
                        // For each of the three terminal payment statuses just saved, the matching
                        // payment mode is stored only when the status reads back as "true";
                        // otherwise it is set to an empty string. A disabled option therefore
                        // never keeps a mode from an earlier login; for example, status "false"
                        // stores "" as the mode.
                        if (M.retriveVal(M.key_paytm_qrcode_status, context) != null && M.retriveVal(M.key_paytm_qrcode_status, context).equals("true")) {
                            M.saveVal(M.key_paytm_paymode_qrcode, data.getDynamicqr_payment_mode(), context);
                        } else {
                            M.saveVal(M.key_paytm_paymode_qrcode, "", context);
                        }
                        if (M.retriveVal(M.key_paytm_edc_status, context) != null && M.retriveVal(M.key_paytm_edc_status, context).equals("true")) {
                            M.saveVal(M.key_paytm_paymode_cm, data.getEdc_payment_mode(), context);
                        } else {
                            M.saveVal(M.key_paytm_paymode_cm, "", context);
                        }
                        if (M.retriveVal(M.key_paytm_paymentreq_status, context) != null && M.retriveVal(M.key_paytm_paymentreq_status, context).equals("true")) {
                            M.saveVal(M.key_paytm_paymode_pr, data.getPaymentrequest_payment_mode(), context);
                        } else {
                            M.saveVal(M.key_paytm_paymode_pr, "", context);
                        }

                        M.saveVal(M.key_pinelab_status, data.getPinelabs_enable(), context);
                        // The device list is cleared to null first, then filled only when the
                        // feature is "true" and the extra device data is non-empty. A list from an
                        // older login therefore does not remain when the feature is off.
                        M.saveVal(M.key_pinelab_devices, null, context);
                        if (data.getPinelabs_enable() != null && data.getPinelabs_enable().equals("true")) {
                            M.saveVal(M.key_pinelab_paymode, data.getPinelabs_mapped_pay_mode(), context);
                            if (data.getPinelabs_device_extra() != null && !data.getPinelabs_device_extra().isEmpty()) {
                                M.saveVal(M.key_pinelab_devices, data.getPinelabs_device_extra() + "", context);
                            }
                        } else {
                            M.saveVal(M.key_pinelab_paymode, "", context);
                        }

                        //end day and sms
                        M.saveVal(M.key_endday_restriction, data.getSettlement_restriction(), context);
                        M.saveVal(M.key_sms_settings, data.getSms_setting(), context);
                        M.saveVal(M.key_payment_charge, data.getPayment_wise_charges(), context);

                        // bharatpe
                        M.saveVal(M.key_bharatpe_status, data.getBharatpe_enable(), context);
                        // These two mode keys first receive the status values and are then
                        // overwritten. Each ends up holding its mapped payment mode when its
                        // status is "true", or an empty string otherwise.
                        M.saveVal(M.key_bharatpe_paymode_qrcode, data.getBharatpe_dynamicqr_status(), context);
                        M.saveVal(M.key_bharatpe_paymode_cm, data.getBharatpe_edc_status(), context);
                        if (data.getBharatpe_dynamicqr_status() != null && data.getBharatpe_dynamicqr_status().equals("true")) {
                            M.saveVal(M.key_bharatpe_paymode_qrcode, data.getBharatpe_dynamicqr_payment_mode(), context);
                        } else {
                            M.saveVal(M.key_bharatpe_paymode_qrcode, "", context);
                        }
                        if (data.getBharatpe_edc_status() != null && data.getBharatpe_edc_status().equals("true")) {
                            M.saveVal(M.key_bharatpe_paymode_cm, data.getBharatpe_edc_payment_mode(), context);
                        } else {
                            M.saveVal(M.key_bharatpe_paymode_cm, "", context);
                        }

                        // nmi
                        M.saveVal(M.key_nmi_status, data.getNmi_enable(), context);
                        // Same rule as the other payment options: the mapped mode is kept only
                        // when the feature is exactly "true", otherwise it is stored as an empty
                        // string.
                        if (data.getNmi_enable() != null && data.getNmi_enable().equals("true")) {
                            M.saveVal(M.key_nmi_paymode, data.getNmi_payment_mode(), context);
                        } else {
                            M.saveVal(M.key_nmi_paymode, "", context);
                        }
                        M.setCustomAllow(M.key_category_tag, (data.getCategory_tag() != null && data.getCategory_tag().equals("enable")), context);
                        M.setCustomAllow(M.key_bingage_loyalty, (data.getBingage_enable() != null && data.getBingage_enable().equals("true")), context);
                        // The food-order flag is on only for status "on", and only then is the
                        // merchant id saved. Any other value turns the flag off but leaves the
                        // previously saved merchant id in place.
                        if (data.getWerafoods_status() != null) {
                            if (data.getWerafoods_status().equals("on")) {
                                M.setCustomAllow(M.key_weraFoodOrder, true, context);
                                M.saveVal(M.key_weraFoodMerchantId, data.getWerafood_merchant_id(), context);
                            } else
                                M.setCustomAllow(M.key_weraFoodOrder, false, context);
                        } else
                            M.setCustomAllow(M.key_weraFoodOrder, false, context);
                        M.setCustomAllow(M.key_loyalty_offer, (data.getLoyalty_offer_exist() != null && data.getLoyalty_offer_exist().equals("true")), context);
                        M.setCustomAllow(M.key_ckka_point, (data.getCkka_enable() != null && data.getCkka_enable().equals("true")), context);
                        // A null or empty UPI id is stored as an empty string.
                        if ((data.getUpi_id() != null && !data.getUpi_id().isEmpty() ))
                            M.saveVal(M.key_upi_id, data.getUpi_id(), context);
                        else
                            M.saveVal(M.key_upi_id, "", context);
                        // Unlike most flags here, this one uses equalsIgnoreCase, so "TRUE" also
                        // turns it on.
                        M.setCustomAllow(M.key_reelo, (data.getReelo_enable() != null && data.getReelo_enable().equalsIgnoreCase("true")), context);

                        // restricted action pins
                        M.saveVal(M.pin_cancelOrder, data.getCancel_order_pin(), context);
                        // Each restricted action has a PIN value and a separate status value. Both
                        // are stored as received, with no default when the response omits them.
                        M.saveVal(M.pin_cancelItem_dinein, data.getCancel_item_dinein_pin(), context);
                        M.saveVal(M.pin_endday, data.getEnd_day_pin(), context);
                        M.saveVal(M.pin_change_paymode, data.getChange_pay_mode_pin(), context);
                        M.saveVal(M.pin_duplicate_print, data.getDuplicate_print_pin(), context);
                        M.saveVal(M.pin_manual_discount, data.getManual_discount_pin(), context);
                        M.saveVal(M.pin_printerSetting, data.getPrinter_settings_pin(), context);
                        M.saveVal(M.pin_report, data.getReport_restriction_pin(), context);
                        M.saveVal(M.pin_device_summary, data.getDevice_summary_pin(), context);
                        M.saveVal(M.pin_addWalletBal, data.getAdd_wallet_balance_pin(), context);
                        M.saveVal(M.pin_orderList, data.getOrders_list_pin(), context);

                        M.saveVal(M.pin_status_cancelOrder, data.getCancel_order_pin_status(), context);
                        M.saveVal(M.pin_status_cancelItem_dinein, data.getCancel_item_dinein_pin_status(), context);
                        M.saveVal(M.pin_status_endday, data.getEnd_day_pin_status(), context);
                        M.saveVal(M.pin_status_change_paymode, data.getChange_pay_mode_pin_status(), context);
                        M.saveVal(M.pin_status_duplicate_print, data.getDuplicate_print_pin_status(), context);
                        M.saveVal(M.pin_status_manual_discount, data.getManual_discount_pin_status(), context);
                        M.saveVal(M.pin_status_printerSetting, data.getPrinter_settings_pin_status(), context);
                        M.saveVal(M.pin_status_addWalletBal, data.getAdd_wallet_balance_pin_status(), context);
                        M.saveVal(M.pin_status_orderList, data.getOrders_list_pin_status(), context);
                        M.saveVal(M.pin_status_device_summary, data.getDevice_summary_pin_status(), context);

                        // cashier settings
                        M.saveVal(M.cashier_price_update_status, data.getCashier_price_update_status(), context);
                        M.saveVal(M.cashier_stock_add_status, data.getCashier_stock_add_status(), context);
                        M.saveVal(M.cashier_reconsile_stock_status, data.getCashier_reconsile_stock_status(), context);
                        // This flag must be stored before fetchSalesman runs, because that step
                        // reads it to choose between deleting the stored salesmen and downloading
                        // them.
                        M.setCustomAllow(M.salesman_selection, (data.getSalesman_selection_setting() != null && data.getSalesman_selection_setting().equals("enable")), context);

                        // Terminal ids are joined with commas after the old value is cleared. For
                        // example, ids ["T1","T2"] are stored as "T1,T2", and a null or empty list
                        // leaves the key null.
                        M.saveVal(M.key_paytm_terminals, null, context);
                        if (data.getEdc_terminal_id() != null && !data.getEdc_terminal_id().isEmpty()) {
                            M.saveVal(M.key_paytm_terminals, TextUtils.join(",", data.getEdc_terminal_id()), context);
                        }
                        // Reset to an empty string first, so a missing value in this response does
                        // not keep an older one.
                        M.saveVal(M.allow_cashier_admin, "", context);
                        if (data.getAdmin_access_from_order_screen_status() != null) {
                            M.saveVal(M.allow_cashier_admin, data.getAdmin_access_from_order_screen_status(), context);
                        }
                        M.saveVal(M.razorpay_enable, data.getRazorpay_instore_cloud_enable(), context);
                        M.saveVal(M.razorpay_pm, data.getRazorpay_instore_cloud_payment_mode(), context);
                        M.saveVal(M.cancel_previous_date_orders_status, data.getCancel_previous_date_orders_status(), context);

                        // Canteen mode also forces quick mode on; turning canteen off does not
                        // turn quick mode off.
                        if (data.getCanteen_module() != null && !data.getCanteen_module().isEmpty() && data.getCanteen_module().equals("enable")) {
                            M.setCustomAllow(M.canteen, true, context);
                            M.setQuickMode(true, context);
                        } else {
                            M.setCustomAllow(M.canteen, false, context);
                        }
                        M.setCustomAllow(M.allowOtherPaymentMode, (data.getAllow_other_pay_modes() != null && !data.getAllow_other_pay_modes().isEmpty() && data.getAllow_other_pay_modes().equals("true")), context);

                        if (data.getAdvance_bank_deposite() != null && data.getAdvance_bank_deposite().equals("on")) {
                            M.setCustomAllow(M.advanceBankDeposite, true, context);
                        } else {
                            M.setCustomAllow(M.advanceBankDeposite, false, context);
                        }
                        // Custom field rows are cleared on every pass, even when the response has
                        // none, so the table holds only the latest list.
                        DBCustFields dbCustFields = new DBCustFields(context);
                        dbCustFields.deleteall();
                        if (data.getCustomer_custom_fields() != null && !data.getCustomer_custom_fields().isEmpty()) {
                            for (FieldPojo pojo : data.getCustomer_custom_fields())
                                dbCustFields.addField(pojo);
                        }
                        // The dine-in view flag is only ever switched on here. A missing or
                        // different value leaves the earlier setting as it was.
                        if (data.getCapto_dinein_status() != null && data.getCapto_dinein_status().equals("enable"))
                            M.setCustomAllow(M.key_view_dinein, true, context);
                        if (data.getDinein_order_update_after_print_status() != null && data.getDinein_order_update_after_print_status().equals("enable"))
                            M.setCustomAllow(M.printUpdateDineinOrder, true, context);
                        else
                            M.setCustomAllow(M.printUpdateDineinOrder, false, context);
                        if (data.getUpload_photo_per_order_status() != null && data.getUpload_photo_per_order_status().equals("enable"))
                            M.setCustomAllow(M.uploadOrderPhoto, true, context);
                        else
                            M.setCustomAllow(M.uploadOrderPhoto, false, context);

                        // Multi-price settings are reset to defaults before the response is
                        // applied: each order type uses "price" and both labels are null. With
                        // "enable", non-empty per-type values replace the defaults, and both
                        // labels are stored even if null. For example, "enable" with only a
                        // dine-in value of "price2" leaves take-away and delivery at "price".
                        M.setCustomAllow(M.multiPrice, false, context);
                        M.saveVal(M.priceTakeAway, "price", context);
                        M.saveVal(M.priceDelivery, "price", context);
                        M.saveVal(M.priceDineIn, "price", context);
                        M.saveVal(M.priceLabel, null, context);
                        M.saveVal(M.otherPriceLabel, null, context);
                        if (data.getMultiple_price() != null && data.getMultiple_price().equals("enable")) {
                            M.setCustomAllow(M.multiPrice, true, context);
                            if (data.getTake_away_price() != null && !data.getTake_away_price().isEmpty())
                                M.saveVal(M.priceTakeAway, data.getTake_away_price(), context);
                            if (data.getDelivery_price() != null && !data.getDelivery_price().isEmpty())
                                M.saveVal(M.priceDelivery, data.getDelivery_price(), context);
                            if (data.getDine_in_price() != null && !data.getDine_in_price().isEmpty())
                                M.saveVal(M.priceDineIn, data.getDine_in_price(), context);
                            M.saveVal(M.priceLabel, data.getPrice_label(), context);
                            M.saveVal(M.otherPriceLabel, data.getOther_price_label(), context);
                        }

                        // Turning B2B invoices on also turns manual_igst off; turning B2B off
                        // leaves manual_igst unchanged.
                        if (data.getB2b_invoice() != null && data.getB2b_invoice().equals("on")) {
                            M.setCustomAllow(M.b2bInvoice, true, context);
                            M.setCustomAllow(M.manual_igst, false, context);
                        } else
                            M.setCustomAllow(M.b2bInvoice, false, context);
                        if (data.getPorter_status() != null && data.getPorter_status().equals("enable")) {
                            M.setCustomAllow(M.porter, true, context);
                        } else
                            M.setCustomAllow(M.porter, false, context);
                        // toString is called on the value, so any value whose text is "true" in
                        // any case turns the feature on. When it is off, the mode is set to null
                        // but the stored device list is kept.
                        if (data.getMosambee_enable() != null && data.getMosambee_enable().toString().equalsIgnoreCase("true")) {
                            M.setCustomAllow(M.mosambee_status, true, context);
                            M.saveVal(M.mosambee_paymode, data.getMosambee_mapped_pay_mode(), context);
                            M.saveVal(M.mosambee_devices, data.getMosambee_devices() + "", context);
                        } else {
                            M.setCustomAllow(M.mosambee_status, false, context);
                            M.saveVal(M.mosambee_paymode, null, context);
                        }
                        // Runs after all plan and feature flags from this response are stored;
                        // redirectScreen calls it again at the end of the flow.
                        PlanHelper planHelper = new PlanHelper();
                        planHelper.disableFun(context);
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        // When the server reports is_data_updated "no", the data steps are
                        // skipped. The waiter is marked logged in, the two shared AppConst order
                        // lists are cleared and the stock check runs directly. Unlike syncDone,
                        // this path does not call RoleHelper.scheduleOrderAlarm.
                        if (data.getIs_data_updated() != null && data.getIs_data_updated().equals("no")) {
                            M.waiterLogin(true, context);
                            if (AppConst.dishorederlist != null)
                                AppConst.dishorederlist.clear();
                            if (AppConst.selidlist != null)
                                AppConst.selidlist.clear();
                            checkStock();
                        } else {
                            String lastsync = M.retriveVal(M.lastSyncData, context);
                            DBDishes dbDishes = new DBDishes(context);
                            int count = dbDishes.getDishCount();
                            // A full download runs when login_menu_sync is allowed, no
                            // lastSyncData exists, or the dish table is empty. Otherwise it runs
                            // only if the saved record belongs to another brand or outlet, or
                            // cannot be parsed. For example, saved restId "12" with current restId
                            // "15" goes to getCuisine. Both "12" with the same brand goes to
                            // syncDone, which also skips payment modes, units, taxes, discounts
                            // and tables.
                            if (M.isCustomAllow(M.login_menu_sync, context) || lastsync == null || lastsync.isEmpty() || count <= 0) {
                                getCuisine();
                            } else {
                                try {
                                    JSONObject param = new JSONObject(lastsync);
                                    if (param.getString("brandId").equals(M.getBrandId(context)) && param.getString("restId").equals(M.getRestID(context))) {
                                        syncDone();
                                    } else {
                                        getCuisine();
                                    }
                                } catch (JSONException e) {
                                    getCuisine();
                                }
                            }
                        }
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<RoundingPojo> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }

    //getPaymentMode
    void getPaymentMode() {
        // DBCusines.checkField runs before the connection test, so it runs even when the chain
        // then stops for lack of a connection. On success the payment-type table is replaced and
        // the chain goes to getUnits.
        DBCusines db = new DBCusines(context);
        db.checkField();

        if (connectionDetector.isConnectingToInternet()) {
            OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
            retrofit2.Call<List<PaymentModePojo>> bCall = apiService.getPaymentMode(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<PaymentModePojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<PaymentModePojo>> call, @NotNull Response<List<PaymentModePojo>> response) {
                    if (response.isSuccessful()) {
                        List<PaymentModePojo> data = response.body();
                        if (data != null) {
                            DBPaymentType db = new DBPaymentType(context);
                            db.deletealltype();
                            for (PaymentModePojo pp : data) {
                                db.addType(pp);
                            }
                        }
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        getUnits();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<PaymentModePojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }

    /**
     * Replaces unit rows and continues to fetchTax. The table is left untouched on a null body,
     * while an error status, a failure or no connection stops the chain.
     */
    void getUnits() {
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<UnitPojo>> bCall = apiService.getUnitList(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<UnitPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<UnitPojo>> call, @NotNull Response<List<UnitPojo>> response) {
                    if (response.isSuccessful()) {
                        List<UnitPojo> data = response.body();
                        if (data != null) {
                            DBUnit dbUnit = new DBUnit(context);
                            dbUnit.deleteall();
                            for (UnitPojo unitPojo : data) {
                                dbUnit.addUnit(unitPojo);
                            }
                        }
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        fetchTax();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<UnitPojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }


    //fetchTax
    void fetchTax() {
        // Tax is optional in the chain: an error status, a failure or no connection all go on to
        // fetchState without closing the dialog. The tax table is cleared on any successful
        // response, even one with a null body, whereas most steps clear only when data is present.
        if (connectionDetector.isConnectingToInternet()) {
            OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
            retrofit2.Call<List<PreferencePojo>> bCall = apiService.getAllPrefernces(M.getRestID(context), M.getRestUniqueID(context));
            bCall.enqueue(new Callback<List<PreferencePojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<PreferencePojo>> call, @NotNull Response<List<PreferencePojo>> response) {
                    if (response.isSuccessful()) {
                        List<PreferencePojo> data = response.body();
                        DBTax tax = new DBTax(context);
                        tax.deleteAll();
                        if (data != null) {
                            for (PreferencePojo preferencePojo : data) {
                                tax.addTax(preferencePojo);
                            }
                        }
                        // Formats the update time with its own SimpleDateFormat pattern instead of
                        // the shared dateTimeFormat field.
                        M.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), context);
                        fetchState();
                    } else {
                        fetchState();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<PreferencePojo>> call, @NotNull Throwable t) {
                    fetchState();
                }
            });
        } else {
            fetchState();
        }
    }

    //fetchState
    void fetchState() {
        // Also optional: on a successful response the state list is replaced, and every outcome,
        // including an error status, a failure and no connection, continues to getItemCmt. The
        // request takes no restaurant ids.
        if (connectionDetector.isConnectingToInternet()) {
            AuthenticationAPI apiService = APIServiceHeader.createService(context, AuthenticationAPI.class);
            retrofit2.Call<List<CountryPojo>> bCall = apiService.getStateList();
            bCall.enqueue(new Callback<List<CountryPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<CountryPojo>> call, @NotNull Response<List<CountryPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CountryPojo> data = response.body();

                        DBState state = new DBState(context);
                        state.deleteAll();
                        if (data != null) {
                            for (CountryPojo countryPojo : data) {
                                state.addState(countryPojo);
                            }
                        }
                        M.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), context);
                    }
                    getItemCmt();
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<CountryPojo>> call, @NotNull Throwable t) {
                    getItemCmt();
                }
            });
        } else {
            getItemCmt();
        }
    }

    /**
     * Replaces item comments, then goes to getGroups when the category-tag flag stored by
     * getRoundingInfo is on, otherwise straight to getDiscount. A network failure skips to
     * getDiscount and leaves the comments untouched, while an error status or no connection stops
     * the chain.
     */
    void getItemCmt() {
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<ItemCmtPojo>> bCall = apiService.getItemComment("");
            bCall.enqueue(new Callback<List<ItemCmtPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<ItemCmtPojo>> call, @NotNull Response<List<ItemCmtPojo>> response) {
                    if (response.isSuccessful()) {
                        List<ItemCmtPojo> data = response.body();
                        if (data != null) {
                            DBItemComment db = new DBItemComment(context);
                            db.deleteall();
                            for (ItemCmtPojo pp : data) {
                                db.addCMT(pp);
                            }
                        }
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        if (M.isCustomAllow(M.key_category_tag, context))
                            getGroups();
                        else
                            getDiscount();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<ItemCmtPojo>> call, @NotNull Throwable t) {
                    getDiscount();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }


    /**
     * An empty group list turns the category-tag flag off after the table is cleared, so later
     * reads of that flag see it off. A null body leaves both the table and the flag as they were.
     * A failure continues to fetchTmGroup, while an error status or no connection stops the chain.
     */
    void getGroups() {
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<CuisineGroupPojo>> bCall = apiService.getCuisineGroup(M.getRestID(context), M.getRestUniqueID(context));
            bCall.enqueue(new Callback<List<CuisineGroupPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<CuisineGroupPojo>> call, @NotNull Response<List<CuisineGroupPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CuisineGroupPojo> data = response.body();
                        if (data != null) {
                            DBCuisineGroup db = new DBCuisineGroup(context);
                            db.deleteall();
                            if (data.isEmpty())
                                M.setCustomAllow(M.key_category_tag, false, context);
                            else
                                for (CuisineGroupPojo pp : data) {
                                    db.addGroup(pp);
                                }
                        }
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        fetchTmGroup();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<CuisineGroupPojo>> call, @NotNull Throwable t) {
                    fetchTmGroup();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }

    //get group data
    void fetchTmGroup() {
        // Clears timing groups on any successful response, fills them from the body and goes to
        // getDiscount; a failure also goes to getDiscount. With no connection it closes the dialog
        // without the toast the neighbouring steps show.
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<TimeGroupPojo>> bCall = apiService.getTimingGroup("");
            bCall.enqueue(new Callback<List<TimeGroupPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<TimeGroupPojo>> call, @NotNull Response<List<TimeGroupPojo>> response) {
                    if (response.isSuccessful()) {
                        List<TimeGroupPojo> data = response.body();
                        DBTimeGroup db = new DBTimeGroup(context);
                        db.deleteall();
                        if (data != null) {

                            for (TimeGroupPojo pp : data) {
                                db.addTmGroup(pp);
                            }
                        }
                        M.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), context);
                        getDiscount();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<TimeGroupPojo>> call, @NotNull Throwable t) {
                    getDiscount();
                }
            });
        } else {
            closeDialog();
        }
    }


    /**
     * Replaces the discount table with bill offers. This step must run before getLoyaltyDiscount,
     * which appends to the same table without clearing it; in the reverse order the loyalty offers
     * would be wiped.
     */
    void getDiscount() {
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<DiscountPojo>> bCall = apiService.billOffer(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<DiscountPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<DiscountPojo>> call, @NotNull Response<List<DiscountPojo>> response) {
                    if (response.isSuccessful()) {
                        List<DiscountPojo> data = response.body();
                        //discount
                        if (data != null) {
                            DBDiscount discount = new DBDiscount(context);
                            discount.deleteall();
                            for (DiscountPojo pp : data) {
                                discount.addDiscount(pp);
                            }
                        }
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        fetchSalesman();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<DiscountPojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }


    //fetchSalesman
    void fetchSalesman() {
        // When salesman selection is off, stored salesmen are deleted and no request is made.
        // Otherwise the salesmen are replaced, each given RoleHelper.sales_man_role_txt as its
        // role before it is inserted into DBWaiter. Every outcome, including a failure and no
        // connection, continues to getLoyaltyDiscount.
        if (!M.isCustomAllow(M.salesman_selection, context)) {
            DBWaiter dbWaiter = new DBWaiter(context);
            dbWaiter.deleteSalesman();
            getLoyaltyDiscount();
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                WaiterAPI apiService = APIServiceHeader.createService(context, WaiterAPI.class);
                retrofit2.Call<List<Waiter>> bCall = apiService.getSalesman(restaurantid, runiqueid);
                bCall.enqueue(new Callback<List<Waiter>>() {
                    @Override
                    public void onResponse(@NotNull retrofit2.Call<List<Waiter>> call, @NotNull Response<List<Waiter>> response) {
                        if (response.isSuccessful()) {
                            List<Waiter> data = response.body();
                            DBWaiter dbWaiter = new DBWaiter(context);
                            dbWaiter.deleteSalesman();
                            if (data != null) {
                                for (Waiter waiter : data) {
                                    waiter.setRole(RoleHelper.sales_man_role_txt);
                                    dbWaiter.addwaiting(waiter);
                                }
                            }
                            M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                            getLoyaltyDiscount();
                        } else {
                            getLoyaltyDiscount();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull retrofit2.Call<List<Waiter>> call, @NotNull Throwable t) {
                        getLoyaltyDiscount();
                    }
                });
            } else {
                getLoyaltyDiscount();
            }
        }
    }

    /**
     * Adds loyalty offers to the discount table that getDiscount has just refilled. An empty or
     * null list adds nothing, and an error status, a failure or no connection closes the dialog.
     */
    void getLoyaltyDiscount() {
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<DiscountPojo>> bCall = apiService.getLoyaltyOffers(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<DiscountPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<DiscountPojo>> call, @NotNull Response<List<DiscountPojo>> response) {
                    if (response.isSuccessful()) {
                        List<DiscountPojo> data = response.body();
                        if (data != null && !data.isEmpty()) {
                            DBDiscount discount = new DBDiscount(context);
                            for (DiscountPojo pp : data) {
                                discount.addDiscount(pp);
                            }
                        }
                        M.setUpdateTime(dateTimeFormat.ymdhms.format(new Date()), context);
                        // After a successful response the logo and footer are requested through
                        // OutletData before the chain moves on.
                        OutletData.get_rest_logo_footer(context);

                        // Only business type "3", as stored by getRoundingInfo in this same sync,
                        // downloads tables and sections; every other type ends the data steps
                        // here.
                        if (M.getType(context).equalsIgnoreCase("3")) {
                            getTables();
                        } else {
                            syncDone();
                        }
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<DiscountPojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }


    /**
     * Upserts tables by id: new ids are added and known ids go through updateSection. Rows whose
     * ids are missing from the response are kept. The step then logs the finish time and fetches
     * sections.
     */
    void getTables() {
        if (connectionDetector.isConnectingToInternet()) {
            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            retrofit2.Call<List<TablePojo>> bCall = apiService.getAllTables(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<TablePojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<TablePojo>> call, @NotNull Response<List<TablePojo>> response) {
                    if (response.isSuccessful()) {
                        List<TablePojo> data = response.body();
                        //table
                        if (data != null) {
                            DBTable discount = new DBTable(context);
                            for (TablePojo pp : data) {
                                if (!discount.Exists(pp.getId())) {
                                    discount.addTable(pp);
                                } else {
                                    discount.updateSection(pp);
                                }
                            }
                        }

                        String finishTime = dateTimeFormat.ymdhms.format(new Date());
                        Log.d(TAG, "timing:" + finishTime);
                        getSections();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<TablePojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }

    /**
     * Replaces all sections, logs the finish time and ends the data steps with syncDone.
     */
    void getSections() {
        if (connectionDetector.isConnectingToInternet()) {
            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            retrofit2.Call<List<SectionPojo>> bCall = apiService.getSection(restaurantid, runiqueid);
            bCall.enqueue(new Callback<List<SectionPojo>>() {
                @Override
                public void onResponse(@NotNull retrofit2.Call<List<SectionPojo>> call, @NotNull Response<List<SectionPojo>> response) {
                    if (response.isSuccessful()) {
                        List<SectionPojo> resource = response.body();
                        if (resource != null) {
                            DBSection dbSection = new DBSection(context);
                            dbSection.deleteAll();
                            for (SectionPojo pp : resource) {
                                dbSection.addSection(pp);
                            }
                        }
                        String finishTime = dateTimeFormat.ymdhms.format(new Date());
                        Log.d(TAG, "timing:" + finishTime);
                        syncDone();
                    } else {
                        closeDialog();
                    }
                }

                @Override
                public void onFailure(@NotNull retrofit2.Call<List<SectionPojo>> call, @NotNull Throwable t) {
                    closeDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            closeDialog();
        }
    }

    /**
     * Runs the low-stock request only when the low-stock alert is on; otherwise it goes straight
     * to redirectScreen. The two expiry settings are read before the request so the callback can
     * decide what to do with an empty result.
     */
    private void checkStock() {
        if (M.isCustomAllow(M.key_lowstock_alert, context)) {
            String expiry = M.retriveVal(M.key_stock_expiry, context);
           String  brand_expiry = M.retriveVal(M.key_brand_stock_expiry, context);
            if (connectionDetector.isConnectingToInternet()) {
                CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
                retrofit2.Call<List<RStockPojo.RItemPojo>> bCall = apiService.getLowStock(restaurantid, runiqueid);
                bCall.enqueue(new Callback<List<RStockPojo.RItemPojo>>() {
                    @Override
                    public void onResponse(@NotNull retrofit2.Call<List<RStockPojo.RItemPojo>> call, @NotNull Response<List<RStockPojo.RItemPojo>> response) {
                        if (response.isSuccessful()) {
                            List<RStockPojo.RItemPojo> data = response.body();
                            // Example: outlet expiry "on", brand expiry "off" and an empty list
                            // lead to redirectScreen at once; with both set to "ON" the dialog
                            // below opens with that empty or null list as it is.
                            if (data == null || data.isEmpty()) {
                                // with no low stock items, the dialog is still shown when stock expiry is on for both outlet and brand
                                if (expiry != null && brand_expiry != null && expiry.equalsIgnoreCase("on") && brand_expiry.equalsIgnoreCase("on"))
                                    ;
                                else {
                                    redirectScreen();
                                    return;
                                }
                            }
                            // The next screen opens only after this dialog is dismissed, through
                            // the dismiss listener.
                            LowStockDialog lowStockDialog = new LowStockDialog(context, data);
                            lowStockDialog.setOnDismissListener(dialog -> redirectScreen());
                            lowStockDialog.show();
                        } else {
                            // An error status or a failure closes the progress dialog without
                            // redirecting, so no new activity is started and the host activity is
                            // not finished.
                            closeDialog();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull retrofit2.Call<List<RStockPojo.RItemPojo>> call, @NotNull Throwable t) {
                        closeDialog();
                    }
                });
            } else {
                Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                closeDialog();
            }
        } else {
            redirectScreen();
        }
    }

    /**
     * Common end of the data steps. It marks the waiter logged in, schedules the order alarm,
     * clears the two shared AppConst order lists before the next screen opens, then runs the stock
     * check.
     */
    private void syncDone() {
        M.waiterLogin(true, context);
        RoleHelper.scheduleOrderAlarm(context);
        if (AppConst.dishorederlist != null)
            AppConst.dishorederlist.clear();
        if (AppConst.selidlist != null)
            AppConst.selidlist.clear();
        checkStock();
    }

    //closeDialog
    public void closeDialog() {
        // Dismisses the dialog only when it is showing. The dismiss listener set in syncData then
        // clears the field, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Final step: marks the waiter logged in, schedules the background alarm when the customer app
     * or online ordering is on, and runs PlanHelper.disableFun again. It then saves
     * last_login_info as JSON with brand_id, rest_id and cashier_id, closes the progress dialog
     * and opens the next activity. A failure while building the JSON leaves the old record but
     * does not stop the redirect.
     */
    private void redirectScreen() {
        M.waiterLogin(true, context);
        if (M.isCustApp(context) || M.isOnlineOrder(context)) {
            RoleHelper.scheduleAlarm(context);
        }

        new PlanHelper().disableFun(context);
        try {
            JSONObject param = new JSONObject();
            param.put("brand_id", M.getBrandId(context));
            param.put("rest_id", M.getRestID(context));
            param.put("cashier_id", M.getWaiterid(context));
            M.saveVal(M.last_login_info, param + "", context);
        } catch (Exception ignored) {
        }
        closeDialog();
        // The screen is chosen in order. Receipt-barcode mode with the bill-counter view opens
        // BarcodeOrderDetail. Business type "3" with the dine-in view opens TableMainActivity.
        // Anything else, such as type "3" with a different view and no barcode match, opens
        // HomeActivity.
        if (M.isReceiptBarcode(context) && M.getView(context).equals(RoleHelper.billcounter)) {
            Intent intent = new Intent(context, BarcodeOrderDetail.class);
            // When a host activity was given, it is finished before the new activity starts, which
            // removes it from the back stack.
            if (activity != null)
                activity.finish();
            context.startActivity(intent);
        } else if (M.getType(context).equals("3") && M.getView(context).equals(RoleHelper.dinein)) {
            Intent intent = new Intent(context, TableMainActivity.class);
            if (activity != null)
                activity.finish();
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            if (activity != null)
                activity.finish();
            context.startActivity(intent);
        }
    }
}
