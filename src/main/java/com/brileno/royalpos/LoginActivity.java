/*
 * Login screen of the point-of-sale app. It checks that the username and password are not empty,
 * sends them through the masterLogin Retrofit call, and routes the user by the returned role.
 * Outlet admins, and brand admins with exactly one outlet, have the restaurant's settings passed
 * to M setters and go to MainActivity. When AppConst.isTrust accepts the brand user id, an extra
 * checkPujariLogin call must succeed first. Other users go to RestaurantListActivity. Each request
 * shows M's loading dialog and hides it in its callback; a forgot-password dialog, sign-up,
 * device-code login and an external page are reached from the same onClick.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MasterLoginPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.APIServiceN;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves all five clickable views and tells them apart by comparing the view reference
 * with each field.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Checked before every network call; when it reports no connection, a toast is shown and no
     * request is made.
     */
    ConnectionDetector connectionDetector;
    String TAG = "LoginActivity";
    /**
     * Assigned in onCreate before initview runs; the Retrofit callbacks use it for toasts and for
     * starting activities.
     */
    Context context;
    /**
     * Sizes both the main layout here and the forgot-password dialog, so the two share one width.
     */
    DimenHelper dimenHelper;

    /**
     * These view fields are null until initview has run after setContentView.
     */
    Button tvsignp, btnsignin,btndevicecode;
    TextView tvuserforgot, btnmerchant;

    CheckBox cbopwd;
    TextInputLayout txt1, txt2;
    EditText etusername, etpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lock orientation to portrait or landscape depending on the device
        if (AppConst.isPortrait(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_login);

        new MemoryCache();

        context = LoginActivity.this;
        dimenHelper=new DimenHelper();

        connectionDetector = new ConnectionDetector(context);

        // Waiter name and id, restaurant id and restaurant unique id are all passed as empty
        // strings each time this screen is created. Only a successful admin login passes new
        // restaurant values through loginSuccess.
        M.setWaitername("",context);
        M.setWaiterid("",context);

        M.setRestID("",context);
        M.setRestUniqueID("",context);
        // Must follow setContentView, because every findViewById inside initview searches the
        // layout set there.
        initview();

    }

    private void initview() {
        //------------------- set dimen --------------------
        LinearLayout llMain=findViewById(R.id.llmain);

        // Width comes from dimenHelper; the dialog in onClick uses the matching getWidth value.
        dimenHelper.setWidth(llMain,this,context);
        txt1 = (TextInputLayout) findViewById(R.id.txt1);
        txt1.setTypeface(AppConst.font_regular(context));
        txt2 = (TextInputLayout) findViewById(R.id.txt2);
        txt2.setTypeface(AppConst.font_regular(context));
        tvsignp = (Button) findViewById(R.id.tvsignup);
        tvsignp.setTypeface(AppConst.font_medium(context));

        tvuserforgot = (TextView) findViewById(R.id.tvuserforgot);
        etusername = (EditText) findViewById(R.id.etusername);
        etusername.setTypeface(AppConst.font_regular(context));
        etpwd = (EditText) findViewById(R.id.etpassword);
        etpwd.setTypeface(AppConst.font_regular(context));
        btnsignin = (Button) findViewById(R.id.btnsignin);
        btnsignin.setTypeface(AppConst.font_medium(context));
        btnmerchant = (TextView) findViewById(R.id.btnmerchant);
        btnmerchant.setTypeface(AppConst.font_medium(context));
        btndevicecode = (Button) findViewById(R.id.btndevicecode);
        btndevicecode.setTypeface(AppConst.font_medium(context));

        cbopwd = (CheckBox) findViewById(R.id.cbpwd);

        // set on click listener
        btnsignin.setOnClickListener(this);
        tvsignp.setOnClickListener(this);
        tvuserforgot.setOnClickListener(this);
        btndevicecode.setOnClickListener(this);
        btnmerchant.setOnClickListener(this);

        // Checked shows the password as plain text through HideReturnsTransformationMethod;
        // unchecked masks it again with PasswordTransformationMethod.
        cbopwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                etpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                etpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            // to set cursor position at last
            Editable mEdit = etpwd.getText();
            // Swapping the transformation method moves the cursor, so the selection is put back
            // after the last character. For example, with "abc1" typed, the position is 4.
            int position = mEdit.length();
            Selection.setSelection(mEdit, position);
        });
        // Any inserted chunk that contains a whitespace character is rejected whole, because
        // returning "" replaces the entire source range. Pasting "ab c" therefore inserts nothing,
        // not "abc". Returning null keeps the input unchanged.
        InputFilter inputFilter= (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };

        // setFilters replaces any filters the layout declared, so this whitespace filter is the
        // only one on both fields.
        etusername.setFilters(new InputFilter[]{inputFilter});
        etpwd.setFilters(new InputFilter[]{inputFilter});

    }

    @Override
    public void onClick(View view) {

        if (view == btnsignin) {
            // Both error texts are overwritten first, so a message from an earlier attempt does
            // not stay under a field that is now valid.
            txt1.setError("");
            txt2.setError("");
            // Username is checked first; when both fields are empty, only the username error
            // appears and the password is not checked.
            if (etusername.getText().toString().trim().length() == 0) {
                txt1.setError(getString(R.string.empty_usernameemail));

            } else if (etpwd.getText().toString().trim().length() == 0) {
                txt2.setError(getString(R.string.empty_password));

            } else {


                // Both values are trimmed the same way the emptiness checks trimmed them before
                // being sent.
                String un = etusername.getText().toString().trim();
                String pwd = etpwd.getText().toString().trim();
                hideKeyboard();

                masterlogin(un, pwd);

            }

        }  else

            if (view == tvsignp) {
            hideKeyboard();

            Intent signup = new Intent(context, SignUpActivity.class);
            startActivity(signup);

        }  else

            if (view == tvuserforgot) {
            hideKeyboard();


            // A new dialog is inflated on every tap of the forgot-password view; nothing from a
            // previous dialog is reused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rest_forgot_pwd);
            // Height wraps the content and width comes from dimenHelper, so the dialog lines up
            // with the main form.
            dialog.getWindow().setLayout(dimenHelper.getWidth(this,context), WindowManager.LayoutParams.WRAP_CONTENT);

            final ImageView ivclose = dialog.findViewById(R.id.ivclose);
            EditText etuseremail = dialog.findViewById(R.id.etusernm);
            final Button btnsubmit = dialog.findViewById(R.id.btnsubmit);
            btnsubmit.setTypeface(AppConst.font_medium(context));

            TextInputLayout tilEt1 = dialog.findViewById(R.id.til1);
            tilEt1.setTypeface(AppConst.font_regular(context));

            TextView tvheading = dialog.findViewById(R.id.tvheading);
            tvheading.setText(context.getString(R.string.forgot_password));

            ivclose.setOnClickListener(v -> {
                dialog.dismiss();
            });
            btnsubmit.setOnClickListener(v -> {
                tilEt1.setError("");
                // An empty or whitespace-only email shows an error inside the dialog and makes no
                // request.
                if (etuseremail.getText().toString().trim().length() == 0) {
                    tilEt1.setError(context.getString(R.string.empty_email));
                } else {
                    String email = etuseremail.getText().toString();
                    // The dialog is passed along so that only a success response dismisses it; on
                    // an error message the user can edit and resubmit.
                    forgotrestpwd(email, dialog);

                }
            });

            dialog.show();
            // Set after show. The back key is routed through the close icon so it dismisses the
            // same way, and the listener returns true for every key code it receives.
            dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ivclose.performClick();
                }
                return true;
            });

        }
        else if (view == btndevicecode) {
            hideKeyboard();
            // This activity is not finished here, so pressing back on the device-code screen
            // returns to this form.
            Intent intent = new Intent(context,LoginDeviceCodeActivity.class);
            startActivity(intent);
        }
        else if (view == btnmerchant) {
            hideKeyboard();

            // Opens an external page with ACTION_VIEW; this activity stays in the back stack.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.merchantapp")
            ));

        }
    }

    /*================= Start Master Login Api ================*/
    private void masterlogin(String un, String pwd) {

        // With no connection, only the toast at the bottom runs and no loading dialog is shown.
        if (connectionDetector.isConnectingToInternet()) {
            // Shown before the request; each callback hides it as its first step, whether the
            // request succeeded or failed.
            M.showLoadingDialog(this);
            AuthenticationAPI login = APIServiceN.createService(this,AuthenticationAPI.class);

            Call<MasterLoginPojo> call = login.masterLogin(un, pwd);
            // enqueue runs the request in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can touch views directly.
            call.enqueue(new Callback<MasterLoginPojo>() {
                @Override
                public void onResponse(Call<MasterLoginPojo> call, Response<MasterLoginPojo> response) {

                    M.hideLoadingDialog();
                    // An unsuccessful HTTP status or a null body ends with only the loading dialog
                    // hidden and no message.
                    if (response.isSuccessful()) {
                        MasterLoginPojo masterlogindata = response.body();
                        if (masterlogindata != null) {
                            // Only the exact string "1" counts as success; a null success value
                            // falls through to the toast branches.
                            if (masterlogindata.getSuccess() != null && masterlogindata.getSuccess().equals("1")) {
                                M.setDecimalVal(masterlogindata.getDecimal_value(),context);

                                if (masterlogindata.getUser_data() != null && masterlogindata.getUser_data().getReseller_id()!=null)
                                {
                                    M.setReseller(masterlogindata.getUser_data().getReseller_id(),context);
                                }
                                // An "outlet_admin" role is an admin. A "brand_admin" role is an
                                // admin only with an outlet count of exactly 1. Any other role, or
                                // a null role, is not an admin. For example, a brand_admin with 3
                                // outlets gets false and goes down the restaurant-list path.
                                Boolean isAdmin = false;
                                if (masterlogindata.getRole() != null
                                        && masterlogindata.getRole().equals("outlet_admin")) {
                                    isAdmin = true;
                                } else if (masterlogindata.getRole() != null
                                        && masterlogindata.getRole().equals("brand_admin")
                                        && masterlogindata.getOutlet_count() == 1) {
                                    isAdmin = true;
                                } else {
                                    isAdmin = false;
                                }
                                // Only an admin with a restaurant object can take the extra
                                // checkPujariLogin step. Every other case goes straight to
                                // loginSuccess with the computed flag.
                                if (isAdmin && masterlogindata.getRestaurant() != null) {
                                    if (AppConst.isTrust(masterlogindata.getRestaurant().getBrand_user_id())) {
                                        checkTrustOutlet(masterlogindata);
                                    } else {
                                        loginSuccess(isAdmin,masterlogindata);
                                    }
                                } else {
                                    loginSuccess(isAdmin,masterlogindata);
                                }


                            } else if ("2".equals(masterlogindata.getSuccess())) {
                                M.showToast(context,""+masterlogindata.getMessage());
                            } else {
                                M.showToast(context,""+masterlogindata.getMessage());
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<MasterLoginPojo> call, Throwable t) {
                    // A transport failure only hides the loading dialog; the form stays as it was.
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(this,getString(R.string.no_internet_error));

        }
    }

    /**
     * Navigates away only on these paths: the admin branch always ends by opening MainActivity,
     * and the other branch opens RestaurantListActivity only when user data is present. It shows
     * the loading dialog again, because the login callback already hid it.
     */
    private void loginSuccess(boolean isAdmin,MasterLoginPojo masterlogindata ) {
        M.showLoadingDialog(context);
        if (isAdmin) {

            // The id and plan id are turned into strings by concatenating with "".
            String restaurantid = masterlogindata.getRestaurant().getId() + "";
            String restaurantname = masterlogindata.getRestaurant().getName();
            String rest_unique_id = masterlogindata.getRestaurant().getRest_unique_id();
            // Currency goes both into the static AppConst.currency and through M.setCurrency a few
            // lines below.
            AppConst.currency = masterlogindata.getRestaurant().getCurrency();
            M.setRestID(restaurantid, context);
            M.setRestName(restaurantname, context);
            M.setRestEmail(masterlogindata.getRestaurant().getEmail(), context);
            M.setRestUserName(masterlogindata.getUsername(), context);
            M.setRestAddress(masterlogindata.getRestaurant().getAddress(), context);
            M.setRestPhoneNumber(masterlogindata.getRestaurant().getPhno(), context);
            M.setRestUniqueID(rest_unique_id, context);
            M.saveVal(M.key_rest_country_code, masterlogindata.getRestaurant().getCountry_phonecode(), context);
            M.saveVal(M.key_country, masterlogindata.getRestaurant().getCountry_name(), context);
            M.saveVal(M.key_rest_state, masterlogindata.getRestaurant().getState() + "", context);
            M.setGST(masterlogindata.getRestaurant().getGst_no(), context);
            M.setCurrency(masterlogindata.getRestaurant().getCurrency(), context);
            M.setCashDrawer(masterlogindata.getRestaurant().getCash_drawer(),context);
            M.setReportingemails(masterlogindata.getRestaurant().getReporting_emails(),context);
            M.setBrandName(masterlogindata.getRestaurant().getBrand_name(),context);
            M.setBrandId(masterlogindata.getRestaurant().getBrand_user_id(),context);
            M.setTrackInventory(masterlogindata.getRestaurant().getRecipe_inventory(),context);
            M.setDeduction(masterlogindata.getRestaurant().getStart_stock_deduct(),context);
            M.setType(masterlogindata.getRestaurant().getType_of_business(),context);
            M.setPlanid(masterlogindata.getRestaurant().getPlan_id()+"",context);
            M.setfooterphone(masterlogindata.getRestaurant().getRecipt_footer_phone(),context);
            M.setExpiry(masterlogindata.getRestaurant().getMembership_end_date(),context);
            M.setPackcharge(masterlogindata.getRestaurant().getPackaging_charge(),context);

            // The outlet-specific points value is used when it is non-null; otherwise the general
            // points value is passed instead.
            if(masterlogindata.getRestaurant().getOutlet_points_per_one_currency()!=null)
                M.setPointsAmt(masterlogindata.getRestaurant().getOutlet_points_per_one_currency(),context);
            else
                M.setPointsAmt(masterlogindata.getRestaurant().getPoints_per_one_currency(),context);

            // When the limit is null, M.setFOCLimit is not called at all.
            if(masterlogindata.getRestaurant().getFoc_amt()!=null)
                M.setFOCLimit(masterlogindata.getRestaurant().getFoc_amt(),context);

            // Only the exact strings "true" and "false" call M.setCheckFOC; any other value, or
            // null, makes no call.
            if(masterlogindata.getRestaurant().getCheck_foc()!=null) {
                if(masterlogindata.getRestaurant().getCheck_foc().equals("true"))
                    M.setCheckFOC(true,context);
                else if(masterlogindata.getRestaurant().getCheck_foc().equals("false"))
                    M.setCheckFOC(false,context);
            }

            // The customer-app flag is true only for exactly "yes", and online ordering only for
            // exactly "on". Null or any other string gives false.
            if(masterlogindata.getRestaurant().getIs_customer_app_enabled()!=null && masterlogindata.getRestaurant().getIs_customer_app_enabled().equals("yes"))
                M.setCustApp(true,context);
            else
                M.setCustApp(false,context);

            if(masterlogindata.getRestaurant().getOnline_order_status()!=null && masterlogindata.getRestaurant().getOnline_order_status().equals("on"))
                M.setOnlineOrder(true,context);
            else
                M.setOnlineOrder(false,context);
            
            // The outlet value wins over the general one. Boolean.parseBoolean gives true only for
            // "true" in any letter case, and false otherwise. When both values are null,
            // M.setPriceWT is not called.
            if (masterlogindata.getRestaurant().getOutlet_show_item_price_without_tax()!= null)
                M.setPriceWT(Boolean.parseBoolean(masterlogindata.getRestaurant().getOutlet_show_item_price_without_tax()), context);
            else if (masterlogindata.getRestaurant().getShow_item_price_without_tax() != null)
                M.setPriceWT(Boolean.parseBoolean(masterlogindata.getRestaurant().getShow_item_price_without_tax()), context);

            // When the response lists waiters, AppConst.waiters is replaced by that list. A null
            // list leaves the existing static list untouched.
            if(masterlogindata.getWaiters()!=null)
            {
                if (AppConst.waiters==null)
                    AppConst.waiters=new ArrayList<>();

                AppConst.waiters.clear();
                AppConst.waiters = (ArrayList) masterlogindata.getWaiters();
            }

            // Rounding is on only when is_rounding_on is "on" and rounding_id is neither null nor
            // "0". The interval, tag and id are then packed into a JSONObject and passed as its
            // string form. If a JSONException is caught, neither setter below is called.
            if(masterlogindata.getRestaurant().getIs_rounding_on()!=null && masterlogindata.getRestaurant().getIs_rounding_on().equals("on") && masterlogindata.getRestaurant().getRounding_id()!=null && !masterlogindata.getRestaurant().getRounding_id().equals("0")){
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("val_interval", masterlogindata.getRestaurant().getInterval_number());
                    jsonObject.put("rule_tag",  masterlogindata.getRestaurant().getRounding_tag());
                    jsonObject.put("rounding_id", masterlogindata.getRestaurant().getRounding_id());
                    M.setRoundBoundary(jsonObject+"", context);
                    M.setRoundFormat(true,context);
                }catch (JSONException ignored){}
            }
            else
                M.setRoundFormat(false,context);

            M.setOutletPin(masterlogindata.getRestaurant().getPin(),context);

            // Any non-null value other than "disable" turns the service charge on; null turns it
            // off.
            if (masterlogindata.getRestaurant().getService_charges()!=null && !masterlogindata.getRestaurant().getService_charges().equals("disable")){
                M.setServiceCharge(true,context);
            }else{
                M.setServiceCharge(false,context);
            }

            // Both pin checks need the exact string "true"; null or anything else gives false.
            if (masterlogindata.getRestaurant().getCheck_pin_admin()!=null && masterlogindata.getRestaurant().getCheck_pin_admin().equals("true")){
                M.setPin(true,context);
            }else{
                M.setPin(false,context);
            }

            if (masterlogindata.getRestaurant().getCheck_pin_cashier()!=null && masterlogindata.getRestaurant().getCheck_pin_cashier().equals("true")){
                M.setcashierPin(true,context);
            }else{
                M.setcashierPin(false,context);

            }
            // The receipt barcode needs exactly "enable"; null or any other value gives false.
            if (masterlogindata.getRestaurant().getBarcode_receipt_payment()!=null && masterlogindata.getRestaurant().getBarcode_receipt_payment().equals("enable")){
                M.setReceiptBarcode(true,context);

            }else{
                M.setReceiptBarcode(false,context);

            }
            M.setAdvanceOrder(masterlogindata.getRestaurant().getAdvance_order(),context);
            M.setMaxDate(masterlogindata.getRestaurant().getAdv_order_duration(),context);
            // Order updates and item-wise discount each need exactly "enable" to be true.
            if(masterlogindata.getRestaurant().getAllow_update_order()!=null && masterlogindata.getRestaurant().getAllow_update_order().equals("enable"))
                M.setAllowUpdate(true,context);
            else
                M.setAllowUpdate(false,context);


            if(masterlogindata.getRestaurant().getAllow_item_wise_discount()!=null && masterlogindata.getRestaurant().getAllow_item_wise_discount().equals("enable"))
                M.setItemDiscount(true,context);
            else
                M.setItemDiscount(false,context);

            // The default is the reverse of the flags above: only the exact string "disable" gives
            // false, so a null value gives true.
            if(masterlogindata.getRestaurant().getItem_master_on_app()!=null && masterlogindata.getRestaurant().getItem_master_on_app().equals("disable"))
                M.setItemMaster(false,context);
            else
                M.setItemMaster(true,context);

            M.saveVal(M.key_tip_cal, masterlogindata.getRestaurant().getTip_calculation(), context);
            M.saveVal(M.key_tip_pref, masterlogindata.getRestaurant().getTip_calculation_preference(), context);
            M.saveVal(M.key_stock_expiry, masterlogindata.getRestaurant().getStock_expiry_module(), context);
            M.saveVal(M.key_brand_stock_expiry, masterlogindata.getRestaurant().getBrand_stock_expiry_date_module(), context);
            M.saveVal(M.key_wallet,masterlogindata.getRestaurant().getWallet_status(),context);
            M.saveVal(M.key_wallet_accessibility,masterlogindata.getRestaurant().getWallet_accessibility(),context);
            M.saveVal(M.key_wallet_name,masterlogindata.getRestaurant().getWallet_name(),context);
            M.saveVal(M.key_wallet_setting,masterlogindata.getRestaurant().getWallet_setting(),context);
            M.saveVal(M.key_wallet_credit,masterlogindata.getRestaurant().getWallet_credit(),context);
            M.saveVal(M.key_bharat_plan, masterlogindata.getRestaurant().getIs_bharat_plan(), context);
            M.saveVal(M.key_outletType,masterlogindata.getRestaurant().getOutlet_type(),context);
            M.saveVal(M.key_POReqTo,masterlogindata.getRestaurant().getPo_request_to(),context);
            M.saveVal(M.key_POApproval,masterlogindata.getRestaurant().getPo_stock_approval(),context);
            M.saveVal(M.add_item_stock_status,masterlogindata.getRestaurant().getAdd_item_stock_status(),context);
            M.saveVal(M.item_stock_consumption_status,masterlogindata.getRestaurant().getItem_stock_consumption_status(),context);
            M.saveVal(M.item_stock_request_status,masterlogindata.getRestaurant().getItem_stock_request_status(),context);
            M.saveVal(M.transfer_item_stock_status,masterlogindata.getRestaurant().getTransfer_item_stock_status(),context);
            M.saveVal(M.add_recipe_stock_status,masterlogindata.getRestaurant().getAdd_recipe_stock_status(),context);
            M.saveVal(M.item_wise_recipe_consumption_status,masterlogindata.getRestaurant().getItem_wise_recipe_consumption_status(),context);
            M.saveVal(M.recipe_stock_consumption_status,masterlogindata.getRestaurant().getRecipe_stock_consumption_status(),context);
            M.saveVal(M.raw_material_stock_request_status,masterlogindata.getRestaurant().getRaw_material_stock_request_status(),context);
            M.saveVal(M.reconcile_recipe_stock_status,masterlogindata.getRestaurant().getReconcile_recipe_stock_status(),context);
            M.saveVal(M.reconcile_item_stock_status,masterlogindata.getRestaurant().getReconcile_item_stock_status(),context);
            M.saveVal(M.transfer_recipe_stock_status,masterlogindata.getRestaurant().getTransfer_recipe_stock_status(),context);
            M.saveVal(M.cancel_previous_date_orders_status,masterlogindata.getRestaurant().getCancel_previous_date_orders_status(),context);

            // Reads back the outlet type passed to M.saveVal above. For "5", the food court id and
            // unique id are saved; for any other type, both are saved as empty strings so earlier
            // values do not remain.
            if (M.retriveVal(M.key_outletType,context).equals("5")){
                M.saveVal(M.foodcourtId,masterlogindata.getRestaurant().getFood_court_id(),context);
                M.saveVal(M.foodCountUniqId,masterlogindata.getRestaurant().getFood_court_uniqueid(),context);

            }
            else{
                M.saveVal(M.foodcourtId,"",context);
                M.saveVal(M.foodCountUniqId,"",context);

            }
            M.saveVal(M.pin_status_report,masterlogindata.getRestaurant().getReport_restriction_pin_status(),context);
            M.saveVal(M.pin_report,masterlogindata.getRestaurant().getReport_restriction_pin(),context);
            M.saveVal(M.businessId,masterlogindata.getRestaurant().getBusiness_id(),context);
            // Item-wise tax is allowed only for exactly "on".
            if (masterlogindata.getRestaurant().getItem_wise_tax()!=null && masterlogindata.getRestaurant().getItem_wise_tax().equals("on"))
                M.setCustomAllow(M.itemWiseTax,true,context);
            else
                M.setCustomAllow(M.itemWiseTax,false,context);
            // Runs only after every setting above has been handed to M, and before MainActivity
            // starts.
            new PlanHelper().disableFun(context);
            M.hideLoadingDialog();
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so back from MainActivity
            // does not return here.
            finish();

        } else {

            // The brand name comes from the user data, but the brand id comes from the top-level
            // response field, not from the restaurant. Without user data, the loading dialog is
            // hidden and the user stays on this screen with no message.
            if(masterlogindata.getUser_data()!=null ) {
                M.setBrandName(masterlogindata.getUser_data().getName(), context);
                M.setBrandId(masterlogindata.getBrand_user_id(), context);
                M.hideLoadingDialog();
                Intent i = new Intent(context, RestaurantListActivity.class);
                startActivity(i);
                finish();
            } else {
                M.hideLoadingDialog();
            }
        }
    }
    /**
     * The restaurant's brand user id is passed as the third argument of
     * APIServiceHeader.createService. The check sends the restaurant id as a string together with
     * its unique id.
     */
    private void checkTrustOutlet(MasterLoginPojo loginModel) {
        String tokan = loginModel.getRestaurant().getBrand_user_id();
        if (connectionDetector.isConnectingToInternet()) {
            // The login callback hid the dialog before calling here, so it is shown again for this
            // second request.
            M.showLoadingDialog(this);
            AuthenticationAPI authenticationAPI = APIServiceHeader.createService(context, AuthenticationAPI.class, tokan);

            Call<SuccessPojo> call = authenticationAPI.checkPujariLogin( loginModel.getRestaurant().getId() + "", loginModel.getRestaurant().getRest_unique_id());
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();

                    if (response.isSuccessful()) {
                        SuccessPojo success = response.body();
                        if (success != null) {
                            // success is compared as a number here, unlike the string "1" in
                            // masterlogin. Only 1 continues to loginSuccess as an admin; any other
                            // value shows the restriction toast and stays on this form.
                            if (success.getSuccess() == 1) {
                                loginSuccess(true, loginModel);
                            } else {
                                Toast.makeText(context, R.string.restriction_pujari_login_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();

                }
            });
        } else {
            M.showToast(this,getString(R.string.no_internet_error));


        }
    }

    /*================= Start Forgot Password Api ================*/

    private void forgotrestpwd(String email, Dialog dialog) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(this);
            AuthenticationAPI forgotpwd = APIServiceN.createService(this,AuthenticationAPI.class);

            Call<SuccessPojo> call = forgotpwd.forgotRestpwd(email);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {

                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            // On success, the dialog is dismissed after the toast. Any other value
                            // shows the server message and keeps the dialog open.
                            if (successPojo.getSuccess() == 1) {

                                Toast.makeText(context, R.string.txt_check_email_pwd, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, successPojo.getMessage(), Toast.LENGTH_SHORT).show();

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
            M.showToast(this,getString(R.string.no_internet_error));

        }

    }

    /**
     * Uses the focused view's window token; when no view has focus, nothing is hidden.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }


    @Override
    protected void onDestroy() {
        // Hides the keyboard and any loading dialog still showing, so neither stays attached to an
        // activity that is being destroyed.
        hideKeyboard();
        if (M.pDialog != null)
            if (M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back opens the launcher home screen as a new task and finishes this activity, so back
        // leaves the app instead of returning to an earlier screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }
}
