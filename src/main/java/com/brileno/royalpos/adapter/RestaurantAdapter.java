/*
 * Lists the outlets offered after a master login and logs into the one that is tapped. A row tap
 * opens OutletLoginDialog. When that dialog closes after a successful login, the outlet data goes
 * straight to loginSuccess. For brands where AppConst.isTrust is true, checkTrustOutlet first asks
 * the server through checkPujariLogin and continues only when it returns success 1. loginSuccess
 * copies the restaurant settings from MasterLoginPojo into stored values through M and into static
 * AppConst fields. It then applies PlanHelper.disableFun, finishes the outlet list and opens
 * MainActivity. The context is cast to RestaurantListActivity in several places, so the adapter
 * must be created with that activity.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.LoginActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.RestaurantListActivity;
import com.brileno.royalpos.dialog.OutletLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MasterLoginPojo;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestaurantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    String TAG = "RestaurantAdapter";
    Context context;
    /**
     * Final and set only in the constructor; the adapter never changes it.
     */
    private final List<RestaurantPojo> list;

    public RestaurantAdapter(List<RestaurantPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_row, parent, false);
        return new ViewHolderPosts(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final RestaurantPojo pojo = list.get(position);

        final ViewHolderPosts sh = (ViewHolderPosts) holder;
        sh.tvname.setText(pojo.getName());
        // A null or blank address hides the address line. The visible branch sets VISIBLE again
        // because a recycled holder may have been hidden by an earlier row.
        if (pojo.getAddress() == null || pojo.getAddress().trim().isEmpty()) {
            sh.tvaddress.setVisibility(View.GONE);
        } else {
            sh.tvaddress.setVisibility(View.VISIBLE);
            sh.tvaddress.setText(pojo.getAddress());
        }
        // Shows the username label string, a colon and the username, with no space between them.
        sh.tvusername.setText(context.getString(R.string.txt_username) + ":" + pojo.getUsername());

        sh.ll.setOnClickListener(view -> {
            // The cast requires the context to be a RestaurantListActivity; any other context
            // throws a ClassCastException here.
            OutletLoginDialog dialog = new OutletLoginDialog(context, (RestaurantListActivity) context, pojo.getName(), pojo.getUsername());
            // The next step is chosen on dismiss, from the dialog's isLogin and loginModel fields.
            // Closing the dialog without a login does nothing.
            dialog.setOnDismissListener(di -> {
                if (dialog.isLogin) {
                    // Whether the extra server check is needed depends on the brand user id of the
                    // outlet that was just logged into.
                    if (AppConst.isTrust(dialog.loginModel.getRestaurant().getBrand_user_id())) {
                        checkTrustOutlet(pojo.getUsername(), dialog.loginModel);
                    } else {
                        loginSuccess(pojo.getUsername(), dialog.loginModel);
                    }
                }
            });
            dialog.show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    private void loginSuccess(String username, MasterLoginPojo loginModel) {
        // The loading dialog stays up through all the saves below and is hidden just before
        // MainActivity starts.
        M.showLoadingDialog(context);

        // Concatenating with "" turns the numeric id into the string M.setRestID stores.
        String id = "" + loginModel.getRestaurant().getId();
        String name = loginModel.getRestaurant().getName();
        String rest_unique_id = loginModel.getRestaurant().getRest_unique_id();

        // Currency is kept both in the in-memory AppConst.currency and in stored settings through
        // M.setCurrency below.
        AppConst.currency = loginModel.getRestaurant().getCurrency();


        M.setRestID(id, context);
        M.setRestName(name, context);
        M.setRestUserName(username, context);
        M.setRestAddress(loginModel.getRestaurant().getAddress(), context);
        M.setRestPhoneNumber(loginModel.getRestaurant().getPhno(), context);
        M.setRestEmail(loginModel.getRestaurant().getEmail(), context);
        M.setRestUniqueID(rest_unique_id, context);

        M.saveVal(M.key_rest_country_code, loginModel.getRestaurant().getCountry_phonecode(), context);

        M.saveVal(M.key_country, loginModel.getRestaurant().getCountry_name(), context);
        M.saveVal(M.key_rest_state, loginModel.getRestaurant().getState() + "", context);

        M.setGST(loginModel.getRestaurant().getGst_no(), context);
        M.setCurrency(loginModel.getRestaurant().getCurrency(), context);
        M.setCashDrawer(loginModel.getRestaurant().getCash_drawer(),context);
        M.setReportingemails(loginModel.getRestaurant().getReporting_emails(),context);

        M.setBrandName(loginModel.getRestaurant().getBrand_name(), context);
        M.setBrandId(loginModel.getRestaurant().getBrand_user_id(), context);

        M.setTrackInventory(loginModel.getRestaurant().getRecipe_inventory(), context);
        M.setDeduction(loginModel.getRestaurant().getStart_stock_deduct(), context);

        M.setType(loginModel.getRestaurant().getType_of_business(), context);
        M.setPlanid(loginModel.getRestaurant().getPlan_id()+"", context);
        M.setfooterphone(loginModel.getRestaurant().getRecipt_footer_phone(), context);
        M.setExpiry(loginModel.getRestaurant().getMembership_end_date(), context);
        M.setPackcharge(loginModel.getRestaurant().getPackaging_charge(), context);

           // The outlet-level price-without-tax flag wins over the brand-level one. If both are
           // null, setPriceWT is not called and the previously stored value stays.
           // Boolean.parseBoolean gives true only for "true" in any case, so a value such as "yes"
           // stores false.
           if (loginModel.getRestaurant().getOutlet_show_item_price_without_tax() != null) {
            M.setPriceWT(Boolean.parseBoolean(loginModel.getRestaurant().getOutlet_show_item_price_without_tax()),context);
        } else if (loginModel.getRestaurant().getShow_item_price_without_tax() != null) {
            M.setPriceWT(Boolean.parseBoolean(loginModel.getRestaurant().getShow_item_price_without_tax()),context);
        }


        // Points per currency unit use the outlet value when present, otherwise the brand value,
        // which is stored even if it is null.
        if(loginModel.getRestaurant().getOutlet_points_per_one_currency()!=null){
            M.setPointsAmt(loginModel.getRestaurant().getOutlet_points_per_one_currency(),context);
        }else {
            M.setPointsAmt(loginModel.getRestaurant().getPoints_per_one_currency(),context);
        }

        // The customer app flag is true only for "yes", and online ordering only for "on"; a null
        // value counts as false.
        M.setCustApp(loginModel.getRestaurant().getIs_customer_app_enabled()!=null&&loginModel.getRestaurant().getIs_customer_app_enabled().equals("yes"),context);
        M.setOnlineOrder(loginModel.getRestaurant().getOnline_order_status()!=null && loginModel.getRestaurant().getOnline_order_status().equals("on"),context);
        // The FOC limit is saved only when present. The FOC check is updated only for exactly
        // "true" or "false"; any other value leaves the stored setting as it was.
        if (loginModel.getRestaurant().getFoc_amt()!= null) M.setFOCLimit(loginModel.getRestaurant().getFoc_amt(),context);
        if (loginModel.getRestaurant().getCheck_foc() != null){
            if (loginModel.getRestaurant().getCheck_foc().equals("true")) {
                M.setCheckFOC(true,context);
            }
            else if (loginModel.getRestaurant().getCheck_foc().equals("false")) M.setCheckFOC(false,context);
        }

        // The waiter list is replaced only when the response carries one; otherwise
        // AppConst.waiters keeps its earlier contents.
        if (loginModel.getWaiters() != null) {
            if (AppConst.waiters == null) {
                AppConst.waiters = new ArrayList<>();
            }
            AppConst.waiters.clear();
            AppConst.waiters = (ArrayList) loginModel.getWaiters();
        }

        //roundup
        if (loginModel.getRestaurant().getIs_rounding_on().equals("on") && loginModel.getRestaurant().getRounding_id()!=null && !loginModel.getRestaurant().getRounding_id().equals("0")){
            // Rounding is turned on only when rounding is "on" and the rounding id is neither null
            // nor "0". The interval, rule tag and rounding id are then stored together as one JSON
            // string. If building the JSON throws, neither the boundary nor the format flag is
            // saved.
            try {
                JSONObject object=new JSONObject();
                object.put("val_interval",loginModel.getRestaurant().getInterval_number());
                object.put("rule_tag",loginModel.getRestaurant().getRounding_tag() );
                object.put("rounding_id",loginModel.getRestaurant().getRounding_id() );
                M.setRoundBoundary(object+"",context);
                M.setRoundFormat(true,context);
            } catch (JSONException ignore) {
            }
        }else {
            // Turning rounding off leaves any earlier stored boundary untouched; only the format
            // flag changes.
            M.setRoundFormat(false,context);
        }
        //Outlet Pin
        M.setOutletPin(loginModel.getRestaurant().getPin(),context);

        // Any value other than "disable" turns the service charge on; a missing value leaves it
        // off.
        M.setServiceCharge(loginModel.getRestaurant().getService_charges() != null && !loginModel.getRestaurant().getService_charges().equals("disable"),context);
        // The admin and cashier PIN checks are turned on only by the exact string "true".
        M.setPin(loginModel.getRestaurant().getCheck_pin_admin() != null && loginModel.getRestaurant().getCheck_pin_admin().equals("true"),context);
        M.setcashierPin(loginModel.getRestaurant().getCheck_pin_cashier() != null && loginModel.getRestaurant().getCheck_pin_cashier().equals("true"),context);
        // The receipt barcode, order update and item-wise discount flags below are turned on only
        // by the exact string "enable".
        M.setReceiptBarcode(loginModel.getRestaurant().getBarcode_receipt_payment() != null && loginModel.getRestaurant().getBarcode_receipt_payment().equals("enable"),context);
        M.setAdvanceOrder(loginModel.getRestaurant().getAdvance_order(), context);
        M.setMaxDate(loginModel.getRestaurant().getAdv_order_duration(),context);
        M.setAllowUpdate(loginModel.getRestaurant().getAllow_update_order() != null && loginModel.getRestaurant().getAllow_update_order().equals("enable"),context);


        M.setItemDiscount(loginModel.getRestaurant().getAllow_item_wise_discount() != null && loginModel.getRestaurant().getAllow_item_wise_discount().equals("enable"),context);
        // Unlike the flags above, the item master defaults to on: only the exact string "disable"
        // turns it off, so a missing value counts as enabled.
        M.setItemMaster(loginModel.getRestaurant().getItem_master_on_app() == null || !loginModel.getRestaurant().getItem_master_on_app().equals("disable"),context);

        // These values are stored as received, with no conversion.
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

        M.saveVal(M.add_item_stock_status, loginModel.getRestaurant().getAdd_item_stock_status(), context);
        M.saveVal(M.item_stock_consumption_status, loginModel.getRestaurant().getItem_stock_consumption_status(), context);
        M.saveVal(M.item_stock_request_status, loginModel.getRestaurant().getItem_stock_request_status(), context);
        M.saveVal(M.transfer_item_stock_status, loginModel.getRestaurant().getTransfer_item_stock_status(), context);

        M.saveVal(M.add_recipe_stock_status, loginModel.getRestaurant().getAdd_recipe_stock_status(), context);
        M.saveVal(M.item_wise_recipe_consumption_status, loginModel.getRestaurant().getItem_wise_recipe_consumption_status(), context);
        M.saveVal(M.recipe_stock_consumption_status, loginModel.getRestaurant().getRecipe_stock_consumption_status(), context);
        M.saveVal(M.raw_material_stock_request_status, loginModel.getRestaurant().getRaw_material_stock_request_status(), context);


        M.saveVal(M.reconcile_recipe_stock_status, loginModel.getRestaurant().getReconcile_recipe_stock_status(), context);
        M.saveVal(M.reconcile_item_stock_status, loginModel.getRestaurant().getReconcile_item_stock_status(), context);

        M.saveVal(M.transfer_recipe_stock_status, loginModel.getRestaurant().getTransfer_recipe_stock_status(), context);
        M.saveVal(M.cancel_previous_date_orders_status, loginModel.getRestaurant().getCancel_previous_date_orders_status(), context);

        // The outlet type just saved above is read back to choose the branch. For other outlet
        // types, both food court keys are cleared to "" so values from an earlier food court login
        // do not remain.
        if (M.retriveVal(M.key_outletType, context).equals("5")) {    // only for foodcourt
            M.saveVal(M.foodcourtId, loginModel.getRestaurant().getFood_court_id(), context);
            M.saveVal(M.foodCountUniqId, loginModel.getRestaurant().getFood_court_uniqueid(), context);
        } else {
            M.saveVal(M.foodcourtId, "", context);
            M.saveVal(M.foodCountUniqId, "", context);
        }

        M.saveVal(M.pin_status_report, loginModel.getRestaurant().getReport_restriction_pin_status(), context);
        M.saveVal(M.pin_report, loginModel.getRestaurant().getReport_restriction_pin(), context);
        M.saveVal(M.businessId, loginModel.getRestaurant().getBusiness_id(), context);

        // Item-wise tax is enabled only for the exact string "on"; null or any other value
        // disables it.
        if (loginModel.getRestaurant().getItem_wise_tax() != null && loginModel.getRestaurant().getItem_wise_tax().equals("on")) {
            M.setCustomAllow(M.itemWiseTax, true, context);
        } else {
            M.setCustomAllow(M.itemWiseTax, false, context);
        }
        //check plan condition
        new PlanHelper().disableFun(context);

        // The list activity is finished before MainActivity starts, so Back does not return to the
        // outlet list.
        M.hideLoadingDialog();
        Intent next = new Intent(context, MainActivity.class);
        ((RestaurantListActivity) context).finish();
        context.startActivity(next);
    }

    //check Trust Outlet pujari logged in or not
    private void checkTrustOutlet(String nm,MasterLoginPojo loginModel) {
        // With no connection, only a toast is shown and the user stays on the outlet list.
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // The check sends the restaurant id and unique id. Retrofit's enqueue runs it
            // asynchronously and, on Android, calls back on the main thread, where the UI calls
            // below run.
            Call<SuccessPojo> call = APIServiceHeader.createService(context, AuthenticationAPI.class).checkPujariLogin("" + loginModel.getRestaurant().getId(),loginModel.getRestaurant().getRest_unique_id());
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    // An unsuccessful HTTP status or an empty body ends the flow silently, leaving
                    // the user on the list.
                    if (response.isSuccessful()) {

                        SuccessPojo status = response.body();
                        if (status != null) {
                            // Success 1 continues into loginSuccess, which shows its own loading
                            // dialog. Any other value logs out both the waiter and the master
                            // session, shows the restriction message and returns to LoginActivity.
                            if (status.getSuccess() == 1) {
                                loginSuccess(nm,loginModel);
                            } else {
                                M.waiterlogOut(context);
                                M.logOut(context);
                                Toast.makeText(context, R.string.restriction_pujari_login_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginActivity.class);
                                ((RestaurantListActivity) context).finish();
                                context.startActivity(intent);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {

                    // On a network failure only the loading dialog is hidden; no message appears
                    // and no login proceeds.
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvname, tvaddress, tvusername;
        LinearLayout ll;

        public ViewHolderPosts(View itemView) {
            super(itemView);

            tvname = itemView.findViewById(R.id.tvnm);
            tvaddress = itemView.findViewById(R.id.tvaddress);
            tvusername = itemView.findViewById(R.id.tvusername);
            ll = itemView.findViewById(R.id.llrest);

        }
    }
}
