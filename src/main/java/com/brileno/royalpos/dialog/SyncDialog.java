/*
 * Refreshes the device's local copy of outlet settings and catalog data from the server while a
 * full-screen progress dialog is shown, using a chain of asynchronous Retrofit calls in which each
 * callback starts the next step. The constructor starts the chain with the outlet settings. Unless
 * the saved last-sync record allows a shortcut, the chain then runs through cuisines, dishes,
 * payment modes, units, optionally tables and sections, item comments, optionally cuisine groups,
 * loyalty offers, salesmen, timing groups, taxes and states, and ends with bill offers. Most steps
 * clear a local table, refill it from the response and stamp an update time. From settings through
 * cuisine groups, an unsuccessful response dismisses the dialog and ends the chain; from loyalty
 * offers through states, any error is skipped and the next step runs.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.LoginDeviceCodeActivity;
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
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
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
import com.brileno.royalpos.model.RoundingPojo;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.model.TimeGroupPojo;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.services.UploadOrderService;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.TableAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncDialog extends Dialog {

    /**
     * Log tag used only by the timing messages written in the sections, item-comment and
     * cuisine-group steps.
     */
    String TAG = "SyncDialog";
    /**
     * Host passed to the constructor. Besides creating DB helpers, API services and the upload
     * service, getDiscount checks its runtime class (HomeActivity, TableMainActivity or
     * LoginDeviceCodeActivity) to decide how the sync ends, and casts it to that activity.
     */
    Context context;
    ConnectionDetector connectionDetector;
    /**
     * Read once in the constructor and passed to most API calls. getGroups, getLoyaltyDiscount and
     * fetchTax instead call M.getRestID and M.getRestUniqueID again at request time.
     */
    String restaurantid,runiqueid;
    PlanHelper planHelper;
    /**
     * Starts false and is set to true only inside getDiscount's successful response, just before
     * the dialog is dismissed or the host restarted. No other path in this class changes it, so an
     * interrupted chain leaves it false.
     */
    public boolean isComplete=false;
    /**
     * Read when the settings response arrives, not at construction. While it is true (the
     * default), getRoundingInfo always continues with the full menu download. A caller that sets
     * it to false before that response arrives makes the shortcut to getDiscount possible.
     */
    public boolean isSync=true;

    /**
     * Builds the title-less, full-screen progress layout, starts the text animation on tvtxt and
     * captures the restaurant ids, then calls getRoundingInfo, so network work begins before
     * show() is called. Retrofit on Android delivers the callbacks later on the main thread.
     * Several failure paths check isShowing() so that dismiss is skipped when the dialog is not on
     * screen.
     */
    public SyncDialog(final Context mContext) {
        super(mContext, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_progress);
        context=mContext;
        connectionDetector=new ConnectionDetector(context);
        planHelper=new PlanHelper();
        TextView tvtxt=findViewById(R.id.tvtxt);
        AppConst.animation(context.getString(R.string.progress_dialog_txt),tvtxt,context);
        restaurantid=M.getRestID(context);
        runiqueid=M.getRestUniqueID(context);
        getRoundingInfo();
    }

    /**
     * Second step on the full path, reached only from getRoundingInfo. A successful response with
     * a body replaces every stored cuisine with the returned list, records the current time
     * through M.setUpdateTime and moves on to getAllDishes. An error response, a transport failure
     * or having no connection dismisses the dialog and ends the chain.
     */
    private void getCuisine() {
        if(connectionDetector.isConnectingToInternet()){
            Call<List<CuisineListPojo>> callCusines= APIServiceHeader.createService(context,CuisineDishAPI.class).getCuisines(restaurantid,runiqueid);
            callCusines.enqueue(new Callback<List<CuisineListPojo>>() {
                @Override
                public void onResponse(Call<List<CuisineListPojo>> call, Response<List<CuisineListPojo>> response) {
                    if(response.isSuccessful()){
                        List<CuisineListPojo> listpojo=response.body();
                        if(listpojo!=null){
                            DBCusines dbCusines=new DBCusines(context);
                            // The table is cleared only once a body has arrived, so a failed
                            // request keeps the previous cuisines. Clearing before the inserts
                            // means cuisines no longer returned by the server do not stay behind.
                            dbCusines.deleteallcuisine();
                            for (CuisineListPojo cuisinepojo:listpojo){
                                dbCusines.addCusines(cuisinepojo);
                            }
                            // SimpleDateFormat built with just a pattern uses the device's default
                            // locale and time zone. Every later step writes a fresh value, so
                            // after a full sync the stored time is the one written by the last
                            // step that wrote one.
                            String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            M.setUpdateTime(timing,context);
                            getAllDishes();
                        }
                    }else{
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<List<CuisineListPojo>> call, Throwable t) {
                    if(isShowing()){
                        dismiss();
                    }

                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            if(isShowing()){
                dismiss();
            }
        }
    }

    /**
     * Downloads the dish list, built with createService1 where the other calls use createService,
     * and rebuilds four tables from it: dishes, preferences, modifiers and combos. All four are
     * cleared as soon as a successful response arrives, before the body is checked, so a
     * successful response with a null body leaves them empty. It then writes the lastSyncData
     * record that a later sync uses for its shortcut, and continues with getPaymentMode.
     */
    private void getAllDishes() {
        if(connectionDetector.isConnectingToInternet()){
            Call<List<DishPojo>> getdishes=APIServiceHeader.createService1(context,CuisineDishAPI.class).getDishes(restaurantid,runiqueid);
            getdishes.enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                    if(response.isSuccessful()){
                        List<DishPojo> listpojo=response.body();
                        DBDishes dbDishes=new DBDishes(context);
                        dbDishes.deleteallcuisine();
                        DBPreferences dbPreferences=new DBPreferences(context);
                        dbPreferences.deleteAllPre();
                        DBModifier dbModifier =new DBModifier(context);
                        dbModifier.deleteAllModi();
                        DBCombo dbCombo=new DBCombo(context);
                        dbCombo.deleteAllPre();
                        if(listpojo!=null){
                            // Preference, modifier, combo and package rows are all stored with the
                            // dish's id so they can be joined back to it. Example: a dish with id
                            // 7 that carries two preferences, one of them with three add-ons,
                            // produces five addPref calls, all with dishid 7.
                            for(DishPojo dishitem:listpojo){
                                String dishid = dishitem.getDishid();
                                dbDishes.addDishes(dishitem);
                                // The preference flag must be exactly the string "true". Any other
                                // value skips both the preferences and the modifier categories of
                                // that dish.
                                if (dishitem.getPreflag().equals("true")) {
                                    if (dishitem.getPre() != null) {
                                        for (PreModel premodel : dishitem.getPre()) {
                                            dbPreferences.addPref(premodel, dishid);
                                                // Add-ons are flattened one level into ordinary
                                                // preference rows under the same dish id. Add-ons
                                                // nested inside an add-on are not read.
                                                if(premodel.getAdd_ons_data()!=null && !premodel.getAdd_ons_data().isEmpty()){
                                                    for(PreModel addons:premodel.getAdd_ons_data()){
                                                        dbPreferences.addPref(addons, dishid);
                                                    }
                                                }
                                        }
                                        ///////Modifiers//////
                                        if (dishitem.getModifier_cat() != null) {
                                            // Modifier categories are handled only inside the
                                            // preference-flag branch. A dish whose preflag is not
                                            // "true" gets no modifier rows even when its modifier
                                            // list is filled.
                                            for (Modifier_cat modifiers : dishitem.getModifier_cat()) {
                                                dbModifier.check( modifiers, dishid);
                                            }
                                        }
                                    }
                                }
                                // Combo items and package items go to the same DBCombo table
                                // through the same addcombo call. The null check on each flag
                                // makes a missing flag behave like "false".
                                if (dishitem.getCombo_flag() != null && dishitem.getCombo_flag().equals("true")) {
                                    if (dishitem.getCombo_item() != null) {
                                        for (ComboModel comboModel : dishitem.getCombo_item()) {
                                            dbCombo.addcombo(comboModel, dishid);
                                        }
                                    }
                                }
                                if (dishitem.getPackage_flag() != null && dishitem.getPackage_flag().equals("true")) {
                                    if (dishitem.getPackage_item() != null) {
                                        for (ComboModel comboModel : dishitem.getPackage_item()) {
                                            dbCombo.addcombo(comboModel, dishid);
                                        }
                                    }
                                }
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        try {
                            // The record holds brandId, restId and the same timestamp. On a later
                            // sync, getRoundingInfo compares the first two with the current
                            // M.getBrandId and M.getRestID. A JSONException here is swallowed,
                            // which leaves the previous record in place, and the chain still
                            // continues to payment modes.
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("brandId",M.getBrandId(context));
                            jsonObject.put("restId",M.getRestID(context));
                            jsonObject.put("date",timing);
                            M.saveVal(M.lastSyncData,""+jsonObject,context);
                        } catch (JSONException e) {
                        }
                        getPaymentMode();
                    }else{
                        if(isShowing()){
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                    if(isShowing()){
                        dismiss();
                    }
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            if(isShowing()){
                dismiss();
            }
        }
    }

    /**
     * First step of every sync, called from the constructor. Besides the restaurant ids, it sends
     * the current waiter id, with null as the last argument. A successful response hands the
     * outlet settings and feature switches to M setters and saveVal, refills the customer
     * custom-field table, and then chooses between the full menu download via getCuisine and the
     * shortcut straight to getDiscount. An error response or transport failure dismisses the
     * dialog if it is showing.
     */
    void getRoundingInfo(){
        if(connectionDetector.isConnectingToInternet()){
            Call<RoundingPojo> callsetting= APIServiceHeader.createService(context, OrderAPI.class).getRoundingInfo(restaurantid,runiqueid,M.getWaiterid(context),null);
            callsetting.enqueue(new Callback<RoundingPojo>() {
                @Override
                public void onResponse(Call<RoundingPojo> call, Response<RoundingPojo> response) {
                    if(response.isSuccessful()){
                        RoundingPojo roundingPojo=response.body();
                        if(roundingPojo!=null){
                            // Rounding is switched on only when the flag is "on" and the rounding
                            // id is present and not "0". The interval, rule tag and id are then
                            // packed into one JSON string under val_interval, rule_tag and
                            // rounding_id. If building that JSON throws, neither the boundary nor
                            // the format flag is written, so the earlier values remain.
                            if(roundingPojo.getIs_rounding_on().equals("on") && roundingPojo.getRounding_id() !=null && !roundingPojo.getRounding_id().equals("0")){
                                JSONObject monObject=new JSONObject();
                                try {
                                    monObject.put("val_interval",roundingPojo.getInterval_number());
                                    monObject.put("rule_tag",roundingPojo.getRounding_tag());
                                    monObject.put("rounding_id",roundingPojo.getRounding_id());
                                    M.setRoundBoundary(""+monObject,context);
                                    M.setRoundFormat(true,context);

                                } catch (JSONException e) {
                                }
                            }else{
                                M.setRoundFormat(false,context);
                            }

                            // The outlet-level value takes precedence over the general one, and
                            // when both are null the flag is not written at all.
                            // Boolean.parseBoolean returns true only for "true" in any letter
                            // case, so values such as "1" or "yes" give false.
                            if(roundingPojo.getOutlet_show_item_price_without_tax()!=null){
                                M.setPriceWT(Boolean.parseBoolean(roundingPojo.getOutlet_show_item_price_without_tax()),context);
                            }else if(roundingPojo.getShow_item_price_without_tax()!=null){
                                M.setPriceWT(Boolean.parseBoolean(roundingPojo.getShow_item_price_without_tax()),context);
                            }

                            if(roundingPojo.getAllow_payment()!=null){
                                M.setCashierPermission(Boolean.parseBoolean(roundingPojo.getAllow_payment()),context);
                            }
                            M.setOutletPin(roundingPojo.getPin(),context);

                            // The outlet-level points rate is preferred. Otherwise the general
                            // value is written, even when it is null.
                            if(roundingPojo.getOutlet_points_per_one_currency()!=null){
                                M.setPointsAmt(roundingPojo.getOutlet_points_per_one_currency(),context);
                            }else{
                                M.setPointsAmt(roundingPojo.getPoints_per_one_currency(),context);
                            }
                            // Service charge is on for any non-null value other than "disable", so
                            // an empty string counts as on. The admin and cashier PIN checks need
                            // exactly "true".
                            M.setServiceCharge(roundingPojo.getService_charges()!=null && !roundingPojo.getService_charges().equals("disable"),context);
                            M.setPin(roundingPojo.getCheck_pin_admin()!=null && roundingPojo.getCheck_pin_admin().equals("true"),context);
                            M.setcashierPin(roundingPojo.getCheck_pin_cashier()!=null && roundingPojo.getCheck_pin_cashier().equals("true"),context);
                            M.setAllowBarcode(roundingPojo.getAllow_barcode_payment(),context);
                            M.setDecimalVal(roundingPojo.getDecimal_value(),context);
                            M.setRestName(roundingPojo.getName(),context);
                            M.setRestAddress(roundingPojo.getAddress(),context);
                            M.setRestPhoneNumber(roundingPojo.getPhno(),context);
                            M.setCurrency(roundingPojo.getCurrency(),context);
                            M.setGST(roundingPojo.getGst_no(),context);
                            M.setCashDrawer(roundingPojo.getCash_drawer(),context);
                            M.setBrandName(roundingPojo.getBrand_name(),context);
                            M.setType(roundingPojo.getType_of_business(),context);
                            M.setReportingemails(roundingPojo.getReporting_emails(),context);
                            M.setTrackInventory(roundingPojo.getRecipe_inventory(),context);
                            M.setDeduction(roundingPojo.getStart_stock_deduct(),context);
                            M.setPlanid(roundingPojo.getPlan_id()+"",context);
                            M.setfooterphone(roundingPojo.getRecipt_footer_phone(),context);
                            M.setExpiry(roundingPojo.getMembership_end_date(),context);
                            M.setPackcharge(roundingPojo.getPackaging_charge(),context);
                            M.setOnlineOrder((roundingPojo.getUrbanpiper_status()!=null&&roundingPojo.getUrbanpiper_status().equals("on")),context);
                            // The FOC limit is written only when present. The FOC check flag
                            // changes only for exactly "true" or "false"; any other value,
                            // including null, keeps what an earlier sync stored.
                            if(roundingPojo.getFoc_amt()!=null)
                                M.setFOCLimit(roundingPojo.getFoc_amt(),context);
                            if(roundingPojo.getCheck_foc()!=null){
                                if(roundingPojo.getCheck_foc().equals("true")){
                                    M.setCheckFOC(true,context);
                                }else if(roundingPojo.getCheck_foc().equals("false")){
                                    M.setCheckFOC(false,context);
                                }
                            }
                            // These switches are on only for one exact word each ("yes" or
                            // "enable") and fall to off when the field is missing.
                            M.setCustApp((roundingPojo.getIs_customer_app_enabled()!=null&&roundingPojo.getIs_customer_app_enabled().equals("yes")),context);
                            M.setReceiptBarcode(roundingPojo.getBarcode_receipt_payment()!=null&&roundingPojo.getBarcode_receipt_payment().equals("enable"),context);
                            M.setAdvanceOrder(roundingPojo.getAdvance_order(),context);
                            M.setMaxDate(roundingPojo.getAdv_order_duration(),context);
                            M.setAllowUpdate(roundingPojo.getAllow_update_order()!=null&&roundingPojo.getAllow_update_order().equals("enable"),context);
                            M.setItemDiscount(roundingPojo.getAllow_item_wise_discount()!=null&&roundingPojo.getAllow_item_wise_discount().equals("enable"),context);
                            // The default here is the reverse of the lines above: item master
                            // stays on when the field is missing and is turned off only by exactly
                            // "disable".
                            M.setItemMaster(roundingPojo.getItem_master_on_app()==null||!roundingPojo.getItem_master_on_app().equals("disable"),context);
                            M.setKiosk(roundingPojo.getKiosk_url(),context);
                            // From here, many settings are passed to saveVal exactly as received,
                            // nulls included. Reading them is left to the code that uses these
                            // keys.
                            M.saveVal(M.key_tip_cal,roundingPojo.getTip_calculation(),context);
                            M.saveVal(M.key_tip_pref,roundingPojo.getTip_calculation_preference(),context);
                            M.saveVal(M.key_card_membership,roundingPojo.getCust_card_membership_enable(),context);
                            M.saveVal(M.key_bharat_plan,roundingPojo.getIs_bharat_plan(),context);
                            M.saveVal(M.key_phonepe_status,roundingPojo.getPhonepe_enable(),context);
                            M.saveVal(M.key_phonepe_paymode,roundingPojo.getPhonepe_mapped_pay_mode(),context);
                            M.saveVal(M.key_phonepe_paymode_qrcode,roundingPojo.getPhonepe_upi_dynamic_qrcode(),context);
                            M.saveVal(M.key_paytm_status,roundingPojo.getPaytm_enable(),context);
                            M.saveVal(M.key_paytm_qrcode_status,roundingPojo.getDynamicqr_status(),context);
                            M.saveVal(M.key_paytm_edc_status,roundingPojo.getEdc_status(),context);
                            M.saveVal(M.key_paytm_paymentreq_status,roundingPojo.getPaymentrequest_status(),context);
                            // Each mapped payment mode below depends on the status saved a few
                            // lines up. The status is read back with retriveVal, and only when it
                            // equals "true" is the mode from the response stored; otherwise the
                            // mode is set to "". Saving the statuses first is what makes the
                            // read-back see this sync's values. The "" branch keeps a disabled
                            // terminal from keeping an old mode.
                            if(M.retriveVal(M.key_paytm_qrcode_status,context)!=null&&M.retriveVal(M.key_paytm_qrcode_status,context).equals("true")){
                                M.saveVal(M.key_paytm_paymode_qrcode,roundingPojo.getDynamicqr_payment_mode(),context);
                            }else {
                                M.saveVal(M.key_paytm_paymode_qrcode,"",context);
                            }
                            if(M.retriveVal(M.key_paytm_edc_status,context)!=null&&M.retriveVal(M.key_paytm_edc_status,context).equals("true")){
                                M.saveVal(M.key_paytm_paymode_cm,roundingPojo.getEdc_payment_mode(),context);
                            }else {
                                M.saveVal(M.key_paytm_paymode_cm,"",context);
                            }
                            if(M.retriveVal(M.key_paytm_paymentreq_status,context)!=null&&M.retriveVal(M.key_paytm_paymentreq_status,context).equals("true")){
                                M.saveVal(M.key_paytm_paymode_pr,roundingPojo.getPaymentrequest_payment_mode(),context);
                            }else {
                                M.saveVal(M.key_paytm_paymode_pr,"",context);
                            }
                            M.saveVal(M.key_pinelab_status,roundingPojo.getPinelabs_enable(),context);
                            // The device list is reset to null before the check. It is non-null
                            // after this sync only when the feature is exactly "true" and the list
                            // is non-empty, and it is then saved as its string form through
                            // concatenation with "".
                            M.saveVal(M.key_pinelab_devices,null,context);
                            if(roundingPojo.getPinelabs_enable()!=null&&roundingPojo.getPinelabs_enable().equals("true")){
                                M.saveVal(M.key_pinelab_paymode,roundingPojo.getPinelabs_mapped_pay_mode(),context);
                                if(roundingPojo.getPinelabs_device_extra()!=null&&!roundingPojo.getPinelabs_device_extra().isEmpty()){
                                    M.saveVal(M.key_pinelab_devices,""+roundingPojo.getPinelabs_device_extra(),context);
                                }
                            }else {
                                M.saveVal(M.key_pinelab_paymode,"",context);
                            }
                            M.saveVal(M.key_endday_restriction,roundingPojo.getSettlement_restriction(),context);
                            M.saveVal(M.key_sms_settings,roundingPojo.getSms_setting(),context);
                            M.saveVal(M.key_payment_charge,roundingPojo.getPayment_wise_charges(),context);
                            M.saveVal(M.key_bharatpe_status,roundingPojo.getBharatpe_enable(),context);
                            // Both mode keys first receive the raw status values. The branches
                            // below then always overwrite them with either the mapped mode or "",
                            // so the status values never remain under those keys.
                            M.saveVal(M.key_bharatpe_paymode_qrcode,roundingPojo.getBharatpe_dynamicqr_status(),context);
                            M.saveVal(M.key_bharatpe_paymode_cm,roundingPojo.getBharatpe_edc_status(),context);
                            if(roundingPojo.getBharatpe_dynamicqr_status()!=null&&roundingPojo.getBharatpe_dynamicqr_status().equals("true")){
                                M.saveVal(M.key_bharatpe_paymode_qrcode,roundingPojo.getBharatpe_dynamicqr_payment_mode(),context);
                            }else {
                                M.saveVal(M.key_bharatpe_paymode_qrcode,"",context);
                            }
                            if(roundingPojo.getBharatpe_edc_status()!=null&&roundingPojo.getBharatpe_edc_status().equals("true")){
                                M.saveVal(M.key_bharatpe_paymode_cm,roundingPojo.getBharatpe_edc_payment_mode(),context);
                            }else {
                                M.saveVal(M.key_bharatpe_paymode_cm,"",context);
                            }
                            M.saveVal(M.key_nmi_status,roundingPojo.getNmi_enable(),context);
                            if(roundingPojo.getNmi_enable()!=null&&roundingPojo.getNmi_enable().equals("true")){
                                M.saveVal(M.key_nmi_paymode,roundingPojo.getNmi_payment_mode(),context);
                            }else {
                                M.saveVal(M.key_nmi_paymode,"",context);
                            }
                            M.setCustomAllow(M.key_category_tag,(roundingPojo.getCategory_tag()!=null&&roundingPojo.getCategory_tag().equals("enable")),context);
                            M.setCustomAllow(M.key_bingage_loyalty,(roundingPojo.getBingage_enable()!=null&&roundingPojo.getBingage_enable().equals("true")),context);
                            // The merchant id is saved only when the status is "on". When the
                            // status is off or missing, only the order flag is cleared and any
                            // earlier merchant id stays stored.
                            if(roundingPojo.getWerafoods_status()!=null){
                                if(roundingPojo.getWerafoods_status().equals("on")){
                                    M.setCustomAllow(M.key_weraFoodOrder,true,context);
                                    M.saveVal(M.key_weraFoodMerchantId,roundingPojo.getWerafood_merchant_id(),context);
                                }else {
                                    M.setCustomAllow(M.key_weraFoodOrder,false,context);
                                }
                            }else {
                                M.setCustomAllow(M.key_weraFoodOrder,false,context);
                            }
                            M.setCustomAllow(M.key_loyalty_offer,(roundingPojo.getLoyalty_offer_exist()!=null&&roundingPojo.getLoyalty_offer_exist().equals("true")),context);
                            M.setCustomAllow(M.key_ckka_point,(roundingPojo.getCkka_enable()!=null&&roundingPojo.getCkka_enable().equals("true")),context);
                            // A missing or empty UPI id is written as "" so that an earlier value
                            // does not carry over.
                            if(roundingPojo.getUpi_id()!=null&&!roundingPojo.getUpi_id().isEmpty())
                                M.saveVal(M.key_upi_id,roundingPojo.getUpi_id(),context);
                            else
                                M.saveVal(M.key_upi_id,"",context);

                            // This check uses equalsIgnoreCase, so "TRUE" also enables it; the
                            // neighbouring flags need an exact lower-case match.
                            M.setCustomAllow(M.key_reelo,(roundingPojo.getReelo_enable()!=null&&roundingPojo.getReelo_enable().equalsIgnoreCase("true")),context);
                            // PIN values and their status flags are saved as received. Only the
                            // report PIN and the report status are guarded by a null check, so a
                            // missing report value keeps the one from an earlier sync, while the
                            // other PINs are passed to saveVal even when null.
                            M.saveVal(M.pin_cancelOrder,roundingPojo.getCancel_order_pin(),context);
                            M.saveVal(M.pin_cancelItem_dinein,roundingPojo.getCancel_item_dinein_pin(),context);
                            M.saveVal(M.pin_endday,roundingPojo.getEnd_day_pin(),context);
                            M.saveVal(M.pin_change_paymode,roundingPojo.getChange_pay_mode_pin(),context);
                            M.saveVal(M.pin_duplicate_print,roundingPojo.getDuplicate_print_pin(),context);
                            M.saveVal(M.pin_manual_discount,roundingPojo.getManual_discount_pin(),context);
                            M.saveVal(M.pin_printerSetting,roundingPojo.getPrinter_settings_pin(),context);
                            if(roundingPojo.getReport_restriction_pin()!=null)
                            M.saveVal(M.pin_report,roundingPojo.getReport_restriction_pin(),context);
                            M.saveVal(M.pin_addWalletBal,roundingPojo.getAdd_wallet_balance_pin(),context);
                            M.saveVal(M.pin_orderList,roundingPojo.getOrders_list_pin(),context);
                            M.saveVal(M.pin_device_summary,roundingPojo.getDevice_summary_pin(),context);

                            M.saveVal(M.pin_status_cancelOrder,roundingPojo.getCancel_order_pin_status(),context);
                            M.saveVal(M.pin_status_cancelItem_dinein,roundingPojo.getCancel_item_dinein_pin_status(),context);
                            M.saveVal(M.pin_status_endday,roundingPojo.getEnd_day_pin_status(),context);
                            M.saveVal(M.pin_status_change_paymode,roundingPojo.getChange_pay_mode_pin_status(),context);
                            M.saveVal(M.pin_status_duplicate_print,roundingPojo.getDuplicate_print_pin_status(),context);
                            M.saveVal(M.pin_status_manual_discount,roundingPojo.getManual_discount_pin_status(),context);
                            M.saveVal(M.pin_status_printerSetting,roundingPojo.getPrinter_settings_pin_status(),context);
                            if(roundingPojo.getReport_restriction_pin_status()!=null)
                            M.saveVal(M.pin_status_report,roundingPojo.getReport_restriction_pin_status(),context);
                            M.saveVal(M.pin_status_device_summary,roundingPojo.getDevice_summary_pin_status(),context);
                            M.saveVal(M.pin_status_addWalletBal,roundingPojo.getAdd_wallet_balance_pin_status(),context);
                            M.saveVal(M.pin_status_orderList,roundingPojo.getOrders_list_pin_status(),context);
                            M.setCustomAllow(M.salesman_selection,(roundingPojo.getSalesman_selection_setting()!=null&&roundingPojo.getSalesman_selection_setting().equals("enable")),context);
                            // The terminal list is reset first and, when non-empty, joined with
                            // commas. For example, terminals T1 and T2 are stored as "T1,T2".
                            M.saveVal(M.key_paytm_terminals,null,context);
                            if(roundingPojo.getEdc_terminal_id()!=null&&!roundingPojo.getEdc_terminal_id().isEmpty())
                                M.saveVal(M.key_paytm_terminals, TextUtils.join( ",", roundingPojo.getEdc_terminal_id()),context);
                            // Reset to "" before the null check so that a missing value does not
                            // leave the previous sync's setting behind.
                            M.saveVal(M.allow_cashier_admin,"",context);
                            if(roundingPojo.getAdmin_access_from_order_screen_status()!=null)
                                M.saveVal(M.allow_cashier_admin,roundingPojo.getAdmin_access_from_order_screen_status(),context);

                            M.saveVal(M.razorpay_enable,roundingPojo.getRazorpay_instore_cloud_enable(),context);
                            M.saveVal(M.razorpay_pm,roundingPojo.getRazorpay_instore_cloud_payment_mode(),context);
                            M.saveVal(M.cancel_previous_date_orders_status,roundingPojo.getCancel_previous_date_orders_status(),context);
                            M.saveVal(M.cashier_price_update_status,roundingPojo.getCashier_price_update_status(),context);
                            M.saveVal(M.cashier_stock_add_status,roundingPojo.getCashier_stock_add_status(),context);
                            M.saveVal(M.cashier_reconsile_stock_status,roundingPojo.getCashier_reconsile_stock_status(),context);
                            // Only the exact text "enable" turns the canteen flag on. The null and
                            // empty checks only guard the equals call.
                            if(roundingPojo.getCanteen_module()!=null&&!roundingPojo.getCanteen_module().isEmpty()&&roundingPojo.getCanteen_module().equals("enable")){
                                    M.setCustomAllow(M.canteen,true,context);
                            }else {
                                M.setCustomAllow(M.canteen,false,context);
                            }

                            if(roundingPojo.getAllow_other_pay_modes()!=null&&!roundingPojo.getAllow_other_pay_modes().isEmpty()&&roundingPojo.getAllow_other_pay_modes().equals("true")){
                                M.setCustomAllow(M.allowOtherPaymentMode,true,context);
                            }else {
                                M.setCustomAllow(M.allowOtherPaymentMode,false,context);
                            }
                            if(roundingPojo.getAdvance_bank_deposite()!=null&&roundingPojo.getAdvance_bank_deposite().equals("on")){
                                M.setCustomAllow(M.advanceBankDeposite,true,context);
                            }else {
                                M.setCustomAllow(M.advanceBankDeposite,false,context);
                            }
                            // Custom customer fields are replaced as a whole. The table is cleared
                            // even when the response carries no fields, which leaves it empty.
                            DBCustFields dbCustFields=new DBCustFields(context);
                            dbCustFields.deleteall();
                            if(roundingPojo.getCustomer_custom_fields()!=null&&!roundingPojo.getCustomer_custom_fields().isEmpty()){
                                for(FieldPojo field:roundingPojo.getCustomer_custom_fields()){
                                    dbCustFields.addField(field);
                                }
                            }
                            // The dine-in view flag is only ever set to true here; any other value
                            // leaves the stored flag as it was.
                            if(roundingPojo.getCapto_dinein_status()!=null&&roundingPojo.getCapto_dinein_status().equals("enable")){
                                M.setCustomAllow(M.key_view_dinein,true,context);
                            }
                            if(roundingPojo.getDinein_order_update_after_print_status()!=null&&roundingPojo.getDinein_order_update_after_print_status().equals("enable")){
                                M.setCustomAllow(M.printUpdateDineinOrder,true,context);
                            }else{
                                M.setCustomAllow(M.printUpdateDineinOrder,false,context);
                            }
                            if(roundingPojo.getUpload_photo_per_order_status()!=null&&roundingPojo.getUpload_photo_per_order_status().equals("enable")){
                                M.setCustomAllow(M.uploadOrderPhoto,true,context);
                            }else{
                                M.setCustomAllow(M.uploadOrderPhoto,false,context);
                            }
                            // Multi-price state is reset before the check: the flag off, every
                            // order type pointing at "price", and both labels null. When the
                            // feature is "enable", only non-empty per-type values replace those
                            // defaults. For example, a take-away value with an empty delivery
                            // value leaves priceDelivery at "price".
                            M.setCustomAllow(M.multiPrice,false,context);
                            M.saveVal(M.priceTakeAway,"price",context);
                            M.saveVal(M.priceDelivery,"price",context);
                            M.saveVal(M.priceDineIn,"price",context);
                            M.saveVal(M.priceLabel,null,context);
                            M.saveVal(M.otherPriceLabel,null,context);
                            if(roundingPojo.getMultiple_price()!=null&&roundingPojo.getMultiple_price().equals("enable")){
                                M.setCustomAllow(M.multiPrice,true,context);
                                if(roundingPojo.getTake_away_price()!=null&&!roundingPojo.getTake_away_price().isEmpty())
                                    M.saveVal(M.priceTakeAway,roundingPojo.getTake_away_price(),context);
                                if(roundingPojo.getDelivery_price()!=null&&!roundingPojo.getDelivery_price().isEmpty())
                                    M.saveVal(M.priceDelivery,roundingPojo.getDelivery_price(),context);
                                if(roundingPojo.getDine_in_price()!=null&&!roundingPojo.getDine_in_price().isEmpty())
                                    M.saveVal(M.priceDineIn,roundingPojo.getDine_in_price(),context);
                                M.saveVal(M.priceLabel,roundingPojo.getPrice_label(),context);
                                M.saveVal(M.otherPriceLabel,roundingPojo.getOther_price_label(),context);
                            }
                            // Turning B2B on also forces manual IGST off. Turning it off touches
                            // only the B2B flag and leaves manual IGST as it was.
                            if(roundingPojo.getB2b_invoice()!=null&&roundingPojo.getB2b_invoice().equals("on")){
                                M.setCustomAllow(M.b2bInvoice,true,context);
                                M.setCustomAllow(M.manual_igst,false,context);
                            }else {
                                M.setCustomAllow(M.b2bInvoice,false,context);
                            }


                        }

                        // The null check is repeated, so these flags are also touched only when a
                        // settings body arrived. The terminal status compares the toString() of
                        // its value ignoring case. Its device list is concatenated with "", so a
                        // null list would be saved as the text "null". When the terminal is
                        // disabled, the mapped mode is set to null but the device list is left in
                        // place.
                        if(roundingPojo!=null){
                            if(roundingPojo.getPorter_status()!=null&&roundingPojo.getPorter_status().equals("enable")){
                                M.setCustomAllow(M.porter,true,context);
                            }else {
                                M.setCustomAllow(M.porter,false,context);
                            }
                            if(roundingPojo.getMosambee_enable()!=null&&roundingPojo.getMosambee_enable().toString().equalsIgnoreCase("true")) {
                                M.setCustomAllow(M.mosambee_status, true, context);
                                M.saveVal(M.mosambee_paymode, roundingPojo.getMosambee_mapped_pay_mode(), context);
                                M.saveVal(M.mosambee_devices,roundingPojo.getMosambee_devices()+"",context);
                            }else{
                                M.setCustomAllow(M.mosambee_status,false,context);
                                M.saveVal(M.mosambee_paymode,null,context);
                            }
                        }
                        // The lines from here run after any successful response, even one with a
                        // null body. planHelper.disableFun is called and a fresh update time is
                        // written before the next step is chosen.
                        planHelper.disableFun(context);
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        String lastsyncValue=M.retriveVal(M.lastSyncData,context);
                        int dishcount=new DBDishes(context).getDishCount();
                        // The menu download is skipped only when all of these hold: isSync is
                        // false, login_menu_sync is not allowed, a lastSyncData record exists, at
                        // least one dish is stored, and the record's brandId and restId match the
                        // current ones. Example: a record with brandId "4" and restId "9", on a
                        // device now on brand 4 and rest 9 with 120 dishes stored, goes straight
                        // to getDiscount and skips every step between. If the rest id is now 10, a
                        // key is missing or the JSON cannot be parsed, getCuisine runs the full
                        // chain.
                        if(!isSync&&!M.isCustomAllow(M.login_menu_sync,context)&&lastsyncValue!=null&&!lastsyncValue.isEmpty()&&dishcount>0){
                            try {
                                JSONObject jsonObject=new JSONObject(lastsyncValue);
                                if(jsonObject.getString("brandId").equals(M.getBrandId(context))&&jsonObject.getString("restId").equals(M.getRestID(context))){
                                    getDiscount();
                                }else{
                                    getCuisine();
                                }
                            } catch (JSONException e) {
                                getCuisine();
                            }

                        }else{
                            getCuisine();
                        }
                    }else{
                        if(isShowing()){
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RoundingPojo> call, Throwable t) {
                    if(isShowing()){
                        dismiss();
                    }
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Calls DBCusines.checkField before the connection check, so it runs even when offline. A
     * successful response with a body replaces all payment types. A null body keeps the old ones,
     * and the chain still continues to getUnits. An error response, a failure or no connection
     * dismisses.
     */
    void getPaymentMode(){
        new DBCusines(context).checkField();
        if(connectionDetector.isConnectingToInternet()){
            Call<List<PaymentModePojo>> call=APIServiceHeader.createService(context,OrderAPI.class).getPaymentMode(restaurantid,runiqueid);
            call.enqueue(new Callback<List<PaymentModePojo>>() {
                @Override
                public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                    if(response.isSuccessful()){
                        List<PaymentModePojo> typepojos=response.body();
                        if(typepojos!=null){
                            DBPaymentType dbPaymentType=new DBPaymentType(context);
                            dbPaymentType.deletealltype();
                            for(PaymentModePojo pojo:typepojos){
                                dbPaymentType.addType(pojo);

                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        getUnits();
                    }else{
                        if(isShowing()){
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {
                    if(isShowing()){
                        dismiss();
                    }
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            if(isShowing()){
                dismiss();
            }
        }
    }

    /**
     * Uses the same replace-and-continue pattern for units. The next step depends on the value
     * returned by M.getType: "3" goes through getTables and getSections before item comments, and
     * any other value goes straight to getItemCmt.
     */
    void getUnits() {
        if(connectionDetector.isConnectingToInternet()){
            Call<List<UnitPojo>> call=APIServiceHeader.createService(context,CuisineDishAPI.class).getUnitList(restaurantid,runiqueid);
            call.enqueue(new Callback<List<UnitPojo>>() {
                @Override
                public void onResponse(Call<List<UnitPojo>> call, Response<List<UnitPojo>> response) {
                    if(response.isSuccessful()){
                        List<UnitPojo> unitPojos=response.body();
                        if(unitPojos!=null){
                            DBUnit dbUnit=new DBUnit(context);
                            dbUnit.deleteall();
                            for(UnitPojo pojo:unitPojos){
                                dbUnit.addUnit(pojo);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        if(M.getType(context).equalsIgnoreCase("3"))
                            getTables();
                        else
                            getItemCmt();
                    }else{
                        if(isShowing()){
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<UnitPojo>> call, Throwable t) {
                    if(isShowing()){
                        dismiss();
                    }
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Unlike the other steps, tables are merged rather than replaced. An id not yet stored is
     * added, an existing one is passed to updateSection, and stored tables missing from the
     * response are kept. Every failure path here calls dismiss without the isShowing check used in
     * the other steps.
     */
    void getTables() {
        if(connectionDetector.isConnectingToInternet()){
            Call<List<TablePojo>> tablePojoCall= APIServiceHeader.createService(context,TableAPI.class).getAllTables(restaurantid,runiqueid);
            tablePojoCall.enqueue(new Callback<List<TablePojo>>() {
                @Override
                public void onResponse(Call<List<TablePojo>> call, Response<List<TablePojo>> response) {
                    if(response.isSuccessful()){
                        List<TablePojo> listpojo=response.body();
                        if(listpojo!=null){
                            DBTable dbTable=new DBTable(context);
                            for(TablePojo pojo:listpojo){
                                if(!dbTable.Exists(pojo.getId())){
                                    dbTable.addTable(pojo);
                                }else{
                                    dbTable.updateSection(pojo);
                                }
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        getSections();
                    }else{
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<List<TablePojo>> call, Throwable t) {
                    dismiss();
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Sections are replaced as a whole. The timestamp here is only logged, not passed to
     * M.setUpdateTime. After a successful response the chain always continues to getItemCmt.
     */
    void getSections(){
        if(connectionDetector.isConnectingToInternet()){
            Call<List<SectionPojo>> listCall=APIServiceHeader.createService(context,TableAPI.class).getSection(restaurantid,runiqueid);
            listCall.enqueue(new Callback<List<SectionPojo>>() {
                @Override
                public void onResponse(Call<List<SectionPojo>> call, Response<List<SectionPojo>> response) {
                    if(response.isSuccessful()){
                        List<SectionPojo> section=response.body();
                        if(section!=null){
                            DBSection dbSection=new DBSection(context);
                            dbSection.deleteAll();
                            for(SectionPojo pojo:section){
                                dbSection.addSection(pojo);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        Log.d(TAG, "timing:" + timing);
                        getItemCmt();
                    }else
                        dismiss();
                }

                @Override
                public void onFailure(Call<List<SectionPojo>> call, Throwable t) {
                    if(isShowing()){
                        dismiss();
                    }
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Requests item comments with an empty string argument instead of the restaurant ids. After
     * storing them, the key_category_tag flag that getRoundingInfo passed to M.setCustomAllow
     * decides whether cuisine groups are fetched. A non-success response dismisses, but a
     * transport failure skips ahead to getLoyaltyDiscount, and that failure route also bypasses
     * getGroups.
     */
    void getItemCmt(){
        if(connectionDetector.isConnectingToInternet()){
            Call<List<ItemCmtPojo>> listCall=APIServiceHeader.createService(context,CuisineDishAPI.class).getItemComment("");
            listCall.enqueue(new Callback<List<ItemCmtPojo>>() {
                @Override
                public void onResponse(Call<List<ItemCmtPojo>> call, Response<List<ItemCmtPojo>> response) {
                    if(response.isSuccessful()){
                        List<ItemCmtPojo> cmd=response.body();
                        if(cmd!=null){
                            DBItemComment dbItemComment=new DBItemComment(context);
                            dbItemComment.deleteall();
                            for(ItemCmtPojo pojo:cmd){
                                dbItemComment.addCMT(pojo);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        Log.d(TAG, "timing:" + timing);
                        M.setUpdateTime(timing,context);
                        if(M.isCustomAllow(M.key_category_tag,context))
                            getGroups();
                        else getLoyaltyDiscount();
                    }else
                        dismiss();
                }

                @Override
                public void onFailure(Call<List<ItemCmtPojo>> call, Throwable t) {
                    getLoyaltyDiscount();
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Replaces the stored cuisine groups. A null body changes nothing. A non-success response
     * dismisses, while a transport failure still continues to loyalty offers.
     */
    void getGroups(){
        if(connectionDetector.isConnectingToInternet()){
            Call<List<CuisineGroupPojo>> listCall=APIServiceHeader.createService(context,CuisineDishAPI.class).getCuisineGroup(M.getRestID(context),M.getRestUniqueID(context));
            listCall.enqueue(new Callback<List<CuisineGroupPojo>>() {
                @Override
                public void onResponse(Call<List<CuisineGroupPojo>> call, Response<List<CuisineGroupPojo>> response) {
                    if(response.isSuccessful()){
                        List<CuisineGroupPojo> cmd=response.body();
                        if(cmd!=null){
                            DBCuisineGroup dbCuisineGroup=new DBCuisineGroup(context);
                            dbCuisineGroup.deleteall();
                            // An empty list clears the table and also turns key_category_tag off
                            // through M.setCustomAllow, instead of leaving the flag on with no
                            // groups stored.
                            if(cmd.isEmpty())
                                M.setCustomAllow(M.key_category_tag,false,context);
                            else {
                                for (CuisineGroupPojo pojo : cmd) {
                                    dbCuisineGroup.addGroup(pojo);
                                }
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        Log.d(TAG, "timing:" + timing);
                        M.setUpdateTime(timing,context);
                        getLoyaltyDiscount();
                    }else
                        dismiss();
                }

                @Override
                public void onFailure(Call<List<CuisineGroupPojo>> call, Throwable t) {
                    getLoyaltyDiscount();
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * From this step through fetchState, every outcome leads to the next step: success, error
     * response, transport failure or no connection. A problem here only leaves the old data in
     * place. On success with a body, the discount table is cleared and filled with loyalty offers.
     * getDiscount later adds bill offers to the same table without clearing it, so both sets end
     * up together.
     */
    void getLoyaltyDiscount(){
        if(connectionDetector.isConnectingToInternet()){
            Call<List<DiscountPojo>> pojoCall=APIServiceHeader.createService(context,CuisineDishAPI.class).getLoyaltyOffers(M.getRestID(context),M.getRestUniqueID(context));
            pojoCall.enqueue(new Callback<List<DiscountPojo>>() {
                @Override
                public void onResponse(Call<List<DiscountPojo>> call, Response<List<DiscountPojo>> response) {
                    if(response.isSuccessful()){
                        List<DiscountPojo> models=response.body();
                        if(models!=null){
                            DBDiscount dbDiscount=new DBDiscount(context);
                            dbDiscount.deleteall();
                            for(DiscountPojo pojo:models){
                                dbDiscount.addDiscount(pojo);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        fetchSalesman();
                    }else{
                        fetchSalesman();
                    }
                }

                @Override
                public void onFailure(Call<List<DiscountPojo>> call, Throwable t) {
                    fetchSalesman();
                }
            });
        }else{
            fetchSalesman();
        }
    }

    /**
     * When salesman selection is off, stored salesmen are deleted and no request is made.
     * Otherwise the list is fetched. On success, salesmen are deleted even when the body is null,
     * then each returned entry is stored. Every path ends in fetchTmGroup.
     */
    void fetchSalesman(){
        if(!M.isCustomAllow(M.salesman_selection,context)){
            new DBWaiter(context).deleteSalesman();
            fetchTmGroup();
        }else if(connectionDetector.isConnectingToInternet()){
            Call<List<Waiter>> salemalls= APIServiceHeader.createService(context, WaiterAPI.class).getSalesman(restaurantid,runiqueid);
            salemalls.enqueue(new Callback<List<Waiter>>() {
                @Override
                public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                    if(response.isSuccessful()){
                        List<Waiter> waiters=response.body();
                        DBWaiter dbwaiter=new DBWaiter(context);
                        dbwaiter.deleteSalesman();
                        if(waiters!=null){
                            for(Waiter waiter:waiters) {
                                // The role is overwritten with RoleHelper.sales_man_role_txt on
                                // every returned entry, whatever the server sent.
                                waiter.setRole(RoleHelper.sales_man_role_txt);
                                dbwaiter.addwaiting(waiter);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        fetchTmGroup();
                    }else{
                        fetchTmGroup();
                    }
                }

                @Override
                public void onFailure(Call<List<Waiter>> call, Throwable t) {
                    fetchTmGroup();
                }
            });
        }else{
            fetchTmGroup();
        }
    }

    /**
     * Timing groups are requested with an empty string argument. They are cleared as soon as a
     * successful response arrives and refilled when a body is present. Errors, failures and having
     * no connection all continue to fetchTax.
     */
    void fetchTmGroup(){
        if(connectionDetector.isConnectingToInternet()){
            Call<List<TimeGroupPojo>> listCall=APIServiceHeader.createService(context,CuisineDishAPI.class).getTimingGroup("");
            listCall.enqueue(new Callback<List<TimeGroupPojo>>() {
                @Override
                public void onResponse(Call<List<TimeGroupPojo>> call, Response<List<TimeGroupPojo>> response) {
                    if(response.isSuccessful()){
                        List<TimeGroupPojo> cmd=response.body();
                        DBTimeGroup dbTimeGroup=new DBTimeGroup(context);
                        dbTimeGroup.deleteall();
                        if(cmd!=null){
                            for(TimeGroupPojo pojo:cmd){
                                dbTimeGroup.addTmGroup(pojo);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        fetchTax();
                    }else{
                        fetchTax();
                    }
                }

                @Override
                public void onFailure(Call<List<TimeGroupPojo>> call, Throwable t) {
                    fetchTax();
                }
            });
        }else{
            fetchTax();
        }
    }

    /**
     * Calls OrderAPI.getAllPrefernces and stores each returned PreferencePojo into DBTax, after
     * clearing DBTax on a successful response even when the body is null. Every outcome continues
     * to fetchState.
     */
    void fetchTax(){
        if(connectionDetector.isConnectingToInternet()){
            Call<List<PreferencePojo>> listCall=APIServiceHeader.createService(context,OrderAPI.class).getAllPrefernces(M.getRestID(context),M.getRestUniqueID(context));
            listCall.enqueue(new Callback<List<PreferencePojo>>() {
                @Override
                public void onResponse(Call<List<PreferencePojo>> call, Response<List<PreferencePojo>> response) {
                    if(response.isSuccessful()){
                        List<PreferencePojo> cmd=response.body();
                        DBTax dbTax=new DBTax(context);
                        dbTax.deleteAll();
                        if(cmd!=null){
                            for(PreferencePojo pojo:cmd){
                                dbTax.addTax(pojo);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        fetchState();
                    }else{
                        fetchState();
                    }
                }

                @Override
                public void onFailure(Call<List<PreferencePojo>> call, Throwable t) {
                    fetchState();
                }
            });
        }else{
            fetchState();
        }
    }

    /**
     * The state list request takes no restaurant id. The table is cleared on a successful response
     * before the body is checked, so a null body leaves it empty. All outcomes lead to
     * getDiscount.
     */
    void fetchState(){
        if(connectionDetector.isConnectingToInternet()) {
            Call<List<CountryPojo>> callState= APIServiceHeader.createService(context, AuthenticationAPI.class).getStateList();
            callState.enqueue(new Callback<List<CountryPojo>>() {
                @Override
                public void onResponse(Call<List<CountryPojo>> call, Response<List<CountryPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CountryPojo> statepojo = response.body();
                        DBState dbState=new DBState(context);
                        dbState.deleteAll();
                        if(statepojo!=null){
                            for(CountryPojo pojo:statepojo){
                                dbState.addState(pojo);
                            }
                        }
                        String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        getDiscount();
                    } else {
                        getDiscount();
                    }
                }

                @Override
                public void onFailure(Call<List<CountryPojo>> call, Throwable t) {
                    getDiscount();
                }
            });
        }else {
            getDiscount();
        }
    }

    /**
     * Final step, reached from fetchState on the full path or directly from getRoundingInfo on the
     * shortcut. Bill offers are appended to DBDiscount without clearing it. On success it calls
     * OutletData.get_rest_logo_footer, sets isComplete and ends the sync according to the host's
     * type. An error response or failure dismisses without setting isComplete; with no connection,
     * only the toast is shown.
     */
    void getDiscount(){
        if(connectionDetector.isConnectingToInternet()){
            Call<List<DiscountPojo>> discountCall=APIServiceHeader.createService(context,CuisineDishAPI.class).billOffer(restaurantid,runiqueid);
            discountCall.enqueue(new Callback<List<DiscountPojo>>() {
                @Override
                public void onResponse(Call<List<DiscountPojo>> call, Response<List<DiscountPojo>> response) {
                    if(response.isSuccessful()){
                        List<DiscountPojo> listdiscount=response.body();
                        if(listdiscount!=null){
                            DBDiscount dbDiscount=new DBDiscount(context);
                            for(DiscountPojo pojo:listdiscount){
                                dbDiscount.addDiscount(pojo);
                            }
                        }
                        final String timing= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        M.setUpdateTime(timing,context);
                        OutletData.get_rest_logo_footer(context);
                        // The in-memory order lists are cleared only for home and table hosts,
                        // before the restart, so entries built before the sync do not survive into
                        // the new screen.
                        if(context instanceof HomeActivity || context instanceof TableMainActivity){
                            if(AppConst.dishorederlist!=null)
                                AppConst.dishorederlist.clear();
                            if(AppConst.selidlist!=null)
                                AppConst.selidlist.clear();
                        }
                        isComplete=true;
                        // For home and table hosts, the dialog is dismissed, the activity finished
                        // and a new instance of the same class started. Dismissing first keeps the
                        // dialog window from outliving the finished activity.
                        // overridePendingTransition(0, 0) turns off the transition animation, so
                        // the restart shows no animation.
                        if(context instanceof HomeActivity) {
                            dismiss();
                            Intent intent=new Intent(context,HomeActivity.class);
                            ((HomeActivity)context).finish();
                            context.startActivity(intent);
                            ((HomeActivity)context).overridePendingTransition(0, 0);
                        }else if(context instanceof TableMainActivity){
                            dismiss();
                            Intent intent=new Intent(context,TableMainActivity.class);
                            ((TableMainActivity)context).finish();
                            context.startActivity(intent);
                            ((TableMainActivity)context).overridePendingTransition(0, 0);
                        }else if(context instanceof LoginDeviceCodeActivity){
                            // On the login host nothing is restarted: the order alarm is scheduled
                            // through RoleHelper, M.waiterLogin is called with true, and the
                            // dialog is dismissed.
                            RoleHelper.scheduleOrderAlarm(context);
                            M.waiterLogin(true,context);
                            dismiss();
                        }

                    }else{
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<List<DiscountPojo>> call, Throwable t) {
                    dismiss();
                }
            });
        }else{
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
        // This check runs right after the request is queued, not inside its callback. The upload
        // service therefore starts as soon as the last step begins, whether or not the bill-offer
        // request later succeeds. It applies only to a home-screen host, only with a connection,
        // and only when the service is not already running.
        if(context instanceof HomeActivity && !AppConst.isMyServiceRunning(UploadOrderService.class,context)&&connectionDetector.isConnectingToInternet()){
            Intent serviceIntent = new Intent(context, UploadOrderService.class);
            // From Android 8.0 (API 26), an app starting a service from the background must use
            // startForegroundService, and the service is then expected to call startForeground
            // promptly. Older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                context.startForegroundService(serviceIntent);
            }else{
                context.startService(serviceIntent);
            }
        }
    }
}
