/*
 * Reads and writes the app's saved settings and session data through Android SharedPreferences,
 * and shows or hides a shared progress dialog and toasts. Most accessors branch on
 * AppConst.secureSave. When it is off, each value lives as plain text in a preference file named
 * after it; the waiter pin and the outlet pin are the exceptions and go through AESHelper first.
 * When it is on, strings are passed through AESHelper.encrypt into the single file rp_settings by
 * saveString and read back by retriveString, while booleans still go plain into their own files
 * through saveBool and retriveBool. retriveString copies any value it finds only in the older
 * per-name file, and any default it falls back to, into rp_settings on first read. logOut,
 * waiterlogOut and kitchenlogOut reset groups of these values, clear shared AppConst lists and
 * wipe local tables; the two shorter ones go on to run logOut while a device code is stored.
 */
package com.brileno.royalpos.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.WaiterListActivity;
import com.brileno.royalpos.database.DBQueue;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.dialog.printersetting.DineinUIDialog;
import com.brileno.royalpos.helper.AESHelper;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.MenuUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers use M.method(context) directly; all state is held in the two
 * static fields below and in the preference files.
 */
public class M {

    /**
     * Scratch handle that nearly every accessor reassigns before reading it, so it carries nothing
     * from one call to the next. retriveString declares a local variable with the same name, which
     * shadows this field and leaves it untouched.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Holds the dialog last opened by showLoadingDialog or showLoadingDialogN so that
     * hideLoadingDialog can dismiss it. A second show call before a hide replaces the reference,
     * and the earlier dialog can then no longer be dismissed through this class.
     */
    public static ProgressDialog pDialog;

    /**
     * Preference key names, each the exact string under which a setting is stored. They are passed
     * to saveVal and retriveVal, setCustomAllow and isCustomAllow, setCustomPrint and
     * getCustomPrint, and setadvanceprint, and several are matched with equals inside the getters
     * to pick a default. The fields are static but not final, so reassigning one at runtime
     * changes which stored entry every later read and write uses.
     */
    public static String add_item_stock_status = "add_item_stock_status";
    public static String add_recipe_stock_status = "add_recipe_stock_status";
    public static String advanceBankDeposite = "advance_bank_deposite";
    public static String allowOtherPaymentMode = "allow_other_payment_mode";
    public static String allow_cashier_admin = "allow_cashier_admin";
    public static String autoAccept = "auto_accept";
    public static String autoPrint = "auto_print";
    public static String autoPrintBill = "auto_print_bill";
    public static String autoPrintKOT = "auto_print_kot";
    public static String b2bInvoice = "b2b_invoice";
    public static String businessId = "business_id";
    public static String cancel_previous_date_orders_status = "cancel_previous_date_orders_status";
    public static String canteen = "canteen";
    public static String cashier_price_update_status = "cashier_price_update_status";
    public static String cashier_reconsile_stock_status = "cashier_reconsile_stock_status";
    public static String cashier_stock_add_status = "cashier_stock_add_status";
    public static String customrDisplay = "customer_display";
    public static String defaultDinein = "default_dinein_option";
    public static String defaultPaymentMode = "default_payment_mode";
    public static String deliveryOrderAutoBill = "delivery_order_print_bill";
    public static String deliveryOrderonloop = "delivery_order_on_loop";
    public static String deviceMosambee = "device_mosambee";
    public static String dinein_ui = "dinein_ui";
    public static String discount_price_without_tax = "discount_price_without_tax";
    public static String display_port = "customer_display_port";
    public static String edit_dinein_qty = "edit_dinein_qty";
    public static String foodCountUniqId = "foodcourt_uniq_id";
    public static String foodcourtId = "foodcourt_id";
    public static String itemWiseTax = "item_wise_tax";
    public static String item_stock_consumption_status = "item_stock_consumption_status";
    public static String item_stock_request_status = "item_stock_request_status";
    public static String item_wise_recipe_consumption_status = "item_wise_recipe_consumption_status";
    public static String key_2digit_displaytoken = "2digit_displaytoken";
    public static String key_POApproval = "po_stock_approval";
    public static String key_POReqTo = "po_request_to";
    public static String key_add_custph = "add_custph";
    public static String key_allow_item_offer = "allow_item_offer";
    public static String key_altPhone = "print_alt_phone";
    public static String key_amount = "print_amount";
    public static String key_auto_captain = "auto_captain";
    public static String key_bharat_plan = "bharat_plan";
    public static String key_bharatpe_paymode_cm = "bharatpe_paymode_cm";
    public static String key_bharatpe_paymode_qrcode = "bharatpe_paymode_qrcode";
    public static String key_bharatpe_status = "bharatpe_status";
    public static String key_bill = "adv_bill";
    public static String key_bill_bottom_space = "print_bill_bottom_space";
    public static String key_bill_width = "paper_bill_width";
    public static String key_bingage_loyalty = "bingage_loyalty";
    public static String key_bluetooth_scale = "bluetooth_scale";
    public static String key_bottom_space = "print_bottom_space";
    public static String key_brandName = "print_brand_name";
    public static String key_brand_stock_expiry = "brand_stock_expiry";
    public static String key_card_membership = "cust_card_membership";
    public static String key_cart_itemimg = "cart_item_img";
    public static String key_cash_rounding = "print_cash_rounding";
    public static String key_category_tag = "category_tag";
    public static String key_change_cash = "print_change_cash";
    public static String key_channelno = "print_channel_no";
    public static String key_ckka_point = "ckka_point";
    public static String key_combo_items = "print_combo_items";
    public static String key_country = "rest_country_name";
    public static String key_cust_address = "print_cust_address";
    public static String key_cust_cardno = "print_cust_cardno";
    public static String key_cust_name = "print_cust_name";
    public static String key_cust_phone = "print_cust_phone";
    public static String key_cust_taxno = "print_cust_taxno";
    public static String key_custom_mswipe = "custom_mswipe";
    public static String key_custom_service_charge = "custom_service_charge";
    public static String key_customer_number = "cust_num_order";
    public static String key_default_dinein = "default_dinein";
    public static String key_default_footer_text = "print_default_footer_text";
    public static String key_delivery_charge = "print_delivery_charge";
    public static String key_delivery_time = "print_delivery_time";
    public static String key_dinein_delitem = "allow_delitem";
    public static String key_dinein_user_selection = "dinein_user_selection";
    public static String key_discount = "print_discount";
    public static String key_dynamic_upi_qr = "print_dynamic_upi_qr";
    public static String key_endday_restriction = "endday_restriction";
    public static String key_extra_charge = "print_extra_charge";
    public static String key_footer_img = "print_footer_img";
    public static String key_footer_phone = "print_footer_phone";
    public static String key_footer_text = "print_footer_text";
    public static String key_hsn_no = "print_hsn_no";
    public static String key_invoice_no = "print_invoice_no";
    public static String key_item_comment = "print_item_comment";
    public static String key_item_discount = "print_item_discount";
    public static String key_item_mrp = "print_item_mrp";
    public static String key_item_rates = "print_item_rates";
    public static String key_item_saving = "print_item_saving";
    public static String key_item_taxes = "print_item_taxes";
    public static String key_kitchen = "adv_kitchen";
    public static String key_kitchen_width = "paper_kitchen_width";
    public static String key_kot_cuisine = "print_cuisine_kot";
    public static String key_kot_custnm = "print_cust_ph_kot";
    public static String key_kot_custph = "print_cust_nm_kot";
    public static String key_kot_itemname = "print_item_kot";
    public static String key_kot_label_addons = "print_kot_label_addons";
    public static String key_kot_label_dt = "print_kot_label_date";
    public static String key_kot_label_pt = "print_kot_label_pt";
    public static String key_kot_no = "print_kot_no";
    public static String key_kot_other_itemname = "print_item_othername_kot";
    public static String key_kserver_ip = "kserver_ip";
    public static String key_large_font = "large_font_kot";
    public static String key_last_custno = "last_custno";
    public static String key_location = "print_location";
    public static String key_logo = "print_logo";
    public static String key_lowstock_alert = "lowstock_alert";
    public static String key_loyalty_offer = "loyalty_offer";
    public static String key_loyalty_points = "print_loyalty_points";
    public static String key_manual_removetax = "manual_remove_tax";
    public static String key_menuItemRow = "menu_item_row";
    public static String key_multi_kitchen_cat = "multi_kitchen_cat";
    public static String key_multikitchen_view = "multikitchen_view";
    public static String key_nmi_paymode = "nmi_paymode";
    public static String key_nmi_status = "nmi_status";
    public static String key_order_by = "print_order_by";
    public static String key_order_note = "print_order_note";
    public static String key_order_type = "print_order_type";
    public static String key_orientation = "screen_orientation";
    public static String key_outletType = "outlet_type";
    public static String key_outlet_address = "print_outlet_address";
    public static String key_outlet_phone = "print_outlet_phone";
    public static String key_outlet_tax_no = "print_outlet_taxno";
    public static String key_packaging_charge = "print_packaging_charge";
    public static String key_packaging_charge_takeaway = "pack_takeaway";
    public static String key_payment_charge = "payment_wise_charges";
    public static String key_payment_type = "print_payment_type";
    public static String key_paytm_edc_status = "paytm_edc_status";
    public static String key_paytm_paymentreq_status = "paytm_paymentreq_status";
    public static String key_paytm_paymode_cm = "paytm_paymode_cm";
    public static String key_paytm_paymode_pr = "paytm_paymode_pr";
    public static String key_paytm_paymode_qrcode = "paytm_paymode_qrcode";
    public static String key_paytm_qrcode_status = "paytm_qrcode_status";
    public static String key_paytm_status = "paytm_status";
    public static String key_paytm_terminals = "paytm_terminals";
    public static String key_phonepe_paymode = "phonepe_paymode";
    public static String key_phonepe_paymode_qrcode = "phonepe_paymode_qrcode";
    public static String key_phonepe_status = "phonepe_status";
    public static String key_pin_duplicate_bill = "pin_duplicate_bill";
    public static String key_pinelab_devices = "pinelab_devices";
    public static String key_pinelab_paymode = "pinelab_paymode";
    public static String key_pinelab_status = "pinelab_status";
    public static String key_presentation_url = "presentation_url";
    public static String key_print_duplicate = "print_duplicate";
    public static String key_print_endday_item = "endday_items_print";
    public static String key_print_group_item = "group_item_print";
    public static String key_print_min_amt = "print_minamt";
    public static String key_qrcode_ksa = "print_qrcode_ksa";
    public static String key_qty_totitem = "print_qty_totitem";
    public static String key_quickorder_alert = "quickorder_alert";
    public static String key_quickorder_tbl = "quick_order_tbl";
    public static String key_rate = "print_rate";
    public static String key_reelo = "reelo";
    public static String key_removetax_price = "remove_tax_price";
    public static String key_removetax_price_default = "remove_tax_price_default";
    public static String key_reprint_bill = "reprint_bill";
    public static String key_reprint_kot = "reprint_kot";
    public static String key_rest_country_code = "rest_country_code";
    public static String key_rest_state = "rest_state";
    public static String key_restrict_reprint_bill = "reprint_bill_restrict";
    public static String key_restrict_reprint_kot = "reprint_kot_restrict";
    public static String key_self_ordering = "self_ordering";
    public static String key_separate_item = "separate_item";
    public static String key_server_lasttime = "server_lasttime";
    public static String key_service_charge = "print_service_charge";
    public static String key_show_category = "show_category";
    public static String key_show_sitting = "shitting";
    public static String key_sms_settings = "sms_settings";
    public static String key_stock_expiry = "stock_expiry";
    public static String key_subtotal = "print_subtotal";
    public static String key_tableRow2 = "tbl_row2";
    public static String key_tax_list = "print_tax_list";
    public static String key_timestamp_barcode = "print_tm_barcode";
    public static String key_tip = "print_tip";
    public static String key_tip_cal = "tip_cal";
    public static String key_tip_pref = "tip_pref";
    public static String key_token = "print_token";
    public static String key_top_space = "print_top_space";
    public static String key_total = "print_grand_total";
    public static String key_total_saving = "print_total_saving";
    public static String key_transid = "print_trans_id";
    public static String key_tsys = "tsys";
    public static String key_tsys_ip = "tsys_ip";
    public static String key_tsys_type = "tsys_type";
    public static String key_upi_id = "upi_id";
    public static String key_upi_pm = "upi_pm";
    public static String key_view_dinein = "dinein_view";
    public static String key_wallet = "wallet_status";
    public static String key_wallet_accessibility = "wallet_accessibility";
    public static String key_wallet_credit = "outlet_wallet_credit";
    public static String key_wallet_name = "wallet_name";
    public static String key_wallet_setting = "wallet_settings";
    public static String key_weight_amount = "weight_amount";
    public static String key_weight_amount_round = "we_amt_round";
    public static String key_weight_scale = "weight_scale";
    public static String key_weight_scale_serial = "weight_scale_serial";
    public static String key_weight_scale_usb = "weight_scale_usb";
    public static String key_weraFoodMerchantId = "wera_food_merchantid";
    public static String key_weraFoodOrder = "wera_food_order";
    public static String kitchen_label_pinfo = "kitchen_label_printer_info";
    public static String kitchen_label_printer = "kitchenlabelprinter";
    public static String kot_without_print = "kot_without_print";
    public static String lastSyncData = "last_sync_data";
    public static String last_login_info = "last_login_info";
    public static String login_menu_sync = "login_menu_sync";
    public static String manual_igst = "manual_igst";
    public static String mosambee_devices = "mosambee_devices";
    public static String mosambee_paymode = "mosambee_paymode";
    public static String mosambee_status = "mosambee_status";
    public static String multiPrice = "multiple_price";
    public static String multi_seating_mode = "multi_seating_mode";
    public static String onlineOrderNotification = "online_order_notification";
    public static String online_sound_alert = "key_online_sound_alert";
    public static String otherPriceLabel = "other_price_label";
    public static String outofstockTime = "out_of_stock_time";
    public static String payTMDevice = "device_paytm";
    public static String paytm_device = "paytm_device";
    public static String pin_addWalletBal = "add_wallet_balance_pin";
    public static String pin_cancelItem_dinein = "pin_cancel_item_dinein";
    public static String pin_cancelOrder = "pin_cancel_order";
    public static String pin_change_paymode = "pin_change_paymode";
    public static String pin_device_summary = "pin_device_summary";
    public static String pin_duplicate_print = "pin_duplicate_print";
    public static String pin_endday = "pin_end_day";
    public static String pin_manual_discount = "pin_manual_discount";
    public static String pin_orderList = "orders_list_pin";
    public static String pin_printerSetting = "pin_printer_settings";
    public static String pin_report = "pin_report";
    public static String pin_status_addWalletBal = "pin_status_add_wallet_balance";
    public static String pin_status_cancelItem_dinein = "pin_cancel_item_dinein_status";
    public static String pin_status_cancelOrder = "pin_cancel_order_status";
    public static String pin_status_change_paymode = "pin_change_paymode_status";
    public static String pin_status_device_summary = "pin_device_summary_status";
    public static String pin_status_duplicate_print = "pin_duplicate_print_status";
    public static String pin_status_endday = "pin_end_day_status";
    public static String pin_status_manual_discount = "pin_manual_discount_status";
    public static String pin_status_orderList = "pin_status_orders_list";
    public static String pin_status_printerSetting = "pin_printer_settings_status";
    public static String pin_status_report = "pin_report_status";
    public static String pineLabDevice = "device_pinelab";
    public static String pinelab_device = "pinelab_device";
    public static String porter = "porter";
    public static String possiflowdevice = "possiflowdevice";
    public static String priceDelivery = "delivery_price";
    public static String priceDineIn = "dine_in_price";
    public static String priceLabel = "price_label";
    public static String priceTakeAway = "take_away_price";
    public static String printUpdateDineinOrder = "print_update_dinein_order";
    public static String print_item_kot = "print_itemwise_kot";
    public static String qr_cart_item = "qr_cart_item";
    public static String quickMCust = "quick_cust_detail";
    public static String quickUserSwitch = "quick_user_switch";
    public static String raw_material_stock_request_status = "raw_material_stock_request_status";
    public static String razorpay_enable = "razorpay_enable";
    public static String razorpay_pm = "razorpay_payment_mode";
    public static String recipe_stock_consumption_status = "recipe_stock_consumption_status";
    public static String reconcile_item_stock_status = "reconcile_item_stock_status";
    public static String reconcile_recipe_stock_status = "reconcile_recipe_stock_status";
    public static String salesman_selection = "salseman_selection";
    public static String superQuickMode = "super_quick_mode";
    public static String transfer_item_stock_status = "transfer_item_stock_status";
    public static String transfer_recipe_stock_status = "transfer_recipe_stock_status";
    public static String tvs4103_device = "4103_device";
    public static String tvse_allinone = "tvse_allinone_display";
    public static String uploadOrderPhoto = "upload_order_photo";
    public static String voiceinwords = "voice_in_words";
    public static String weRound = "weight_round_value";
    public static String weRoundStatus = "weight_round_status";

    /**
     * Opens an indeterminate, cancelable please-wait dialog on the given screen and keeps it in
     * pDialog. The context is cast to Activity, so any other Context, such as an application
     * context, throws ClassCastException before anything is shown.
     */
    public static void showLoadingDialog(Context context) {
        // A finishing activity gets no dialog, and pDialog keeps whatever it held before, which
        // may be an older dialog or null.
        if (!((Activity) context).isFinishing()) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(context.getString(R.string.please_wait));
            pDialog.setIndeterminate(true);
            // Because the user can cancel the dialog, it can disappear while pDialog still points
            // to it; hideLoadingDialog then sees isShowing() return false and leaves the reference
            // in place.
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }

    /**
     * Shows the same dialog as showLoadingDialog, but only for WaiterListActivity. The instanceof
     * test runs before the cast, so any other context shows nothing instead of throwing.
     */
    public static void showLoadingDialogN(Context context) {
        if (context instanceof WaiterListActivity && !((WaiterListActivity) context).isFinishing()) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(context.getString(R.string.please_wait));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }

    /**
     * Dismisses the dialog stored in pDialog if it is still on screen, then drops the reference,
     * so a second call in a row does nothing. When no dialog was ever shown, pDialog is null and
     * the call does nothing.
     */
    public static void hideLoadingDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Shows a long-duration toast. A null context is ignored instead of throwing, so a caller
     * whose context has already been cleared gets no output and no crash.
     */
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Short-duration counterpart of showToast, with the same null guard.
     */
    public static void T(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores one print toggle under key in the custom_print file. Both branches write a plain
     * boolean there, because saveBool does not encrypt, so these flags can be read the same way
     * whichever mode wrote them.
     */
    public static boolean setCustomPrint(String key, Boolean value, Context context) {
        if (AppConst.secureSave) {
            return saveBool("custom_print", key, value, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("custom_print", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }
    }

    /**
     * Returns the stored toggle, or a default when nothing is stored: true for most keys and false
     * for the keys tested below. For example, key_logo is not in that list, so a fresh install
     * reads it as true, while key_item_mrp starts as false.
     */
    public static Boolean getCustomPrint(String key, Context context) {
        Boolean defValue = true;
        if (key.equals(key_altPhone) || key.equals(key_kot_custnm) || key.equals(key_kot_custph) || key.equals(key_top_space) ||
                key.equals(key_qrcode_ksa) || key.equals(key_extra_charge) || key.equals(key_packaging_charge) || key.equals(key_timestamp_barcode)
                || key.equals(key_bottom_space) || key.equals(key_item_taxes) || key.equals(key_item_comment) || key.equals(key_dynamic_upi_qr)
                || key.equals(key_item_mrp) || key.equals(key_item_saving) || key.equals(key_total_saving) || key.equals(key_bill_bottom_space)
                || key.equals(key_kot_other_itemname) || key.equals(key_item_rates))
            defValue = false;
        // The computed default is passed explicitly, so retriveBool's own key list has no effect
        // for these keys.
        if (AppConst.secureSave) {
            return retriveBool("custom_print", key, context, defValue);
        } else {
            mSharedPreferences = context.getSharedPreferences("custom_print", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean(key, defValue);
        }
    }

    /**
     * Records that the guided tooltip tour with this tag has been shown. Kept unencrypted in
     * "tooltip" in both modes, like the other flags.
     */
    public static boolean setTooltip(String tag, Boolean shown, Context context) {
        if (AppConst.secureSave) {
            return saveBool("tooltip", tag, shown, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("tooltip", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(tag, shown);
            return editor.commit();
        }
    }

    /**
     * Stores the ask-pin flag in the askpin file under the same name. Both modes produce the same
     * plain boolean entry, and logOut writes false.
     */
    public static boolean setPin(Boolean pin, Context context) {
        if (AppConst.secureSave) {
            return saveBool("askpin", "askpin", pin, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("askpin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("askpin", pin);
            return editor.commit();
        }
    }

    /**
     * Returns false when the flag was never set, in both modes, because askpin is not in
     * retriveBool's list of keys that default to true.
     */
    public static Boolean getPin(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("askpin", "askpin", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("askpin", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("askpin", false);
        }
    }

    /**
     * Stores the cashier-pin flag like setPin, in its own cashierPin file. When unset,
     * getcashierPin returns false in both modes.
     */
    public static boolean setcashierPin(Boolean cashierPin, Context context) {
        if (AppConst.secureSave) {
            return saveBool("cashierPin", "cashierPin", cashierPin, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashierPin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("cashierPin", cashierPin);
            return editor.commit();
        }
    }

    public static Boolean getcashierPin(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("cashierPin", "cashierPin", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashierPin", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("cashierPin", false);
        }
    }

    /**
     * Stores the expiry string exactly as given, with no parsing. logOut passes null, which
     * removes the entry in either mode, because SharedPreferences treats putString with null as
     * remove.
     */
    public static boolean setExpiry(String exp, Context context) {
        if (AppConst.secureSave) {
            return saveString("expdate", "expdate", exp, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("expdate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("expdate", exp);
            return editor.commit();
        }
    }

    /**
     * Returns null when nothing is stored. In secure mode, a value still present only in the older
     * expdate file is returned and also copied into rp_settings.
     */
    public static String getExpiry(Context context) {
        if (AppConst.secureSave) {
            return retriveString("expdate", "expdate", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("expdate", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("expdate", null);
        }
    }

    /**
     * Stores the logged-in user's display name. The logout paths blank it with an empty string
     * rather than null, so after a logout getWaitername returns "" and not null.
     */
    public static boolean setWaitername(String name, Context context) {
        if (AppConst.secureSave) {
            return saveString("username", "username", name, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("username", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("username", name);
            return editor.commit();
        }
    }

    /**
     * Returns null only when the entry was never written or was removed; after any logout it reads
     * back as "".
     */
    public static String getWaitername(Context context) {
        if (AppConst.secureSave) {
            return retriveString("username", "username", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("username", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("username", null);
        }
    }

    /**
     * Stores the plan id string, which logOut blanks. In secure mode it is saved encrypted in
     * rp_settings under planid, and an absent entry reads as null.
     */
    public static boolean setPlanid(String name, Context context) {
        if (AppConst.secureSave) {
            return saveString("planid", "planid", name, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("planid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("planid", name);
            return editor.commit();
        }
    }

    public static String getPlanid(Context context) {
        if (AppConst.secureSave) {
            return retriveString("planid", "planid", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("planid", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("planid", null);
        }
    }

    /**
     * Stores the logged-in waiter id. All three logout paths reset it to "", so getWaiterid
     * returns "" after a logout and null only before the first write.
     */
    public static boolean setWaiterid(String id, Context context) {
        if (AppConst.secureSave) {
            return saveString("waiterid", "waiterid", id, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("waiterid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("waiterid", id);
            return editor.commit();
        }
    }

    public static String getWaiterid(Context context) {
        if (AppConst.secureSave) {
            return retriveString("waiterid", "waiterid", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("waiterid", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("waiterid", null);
        }
    }

    /**
     * Stores the role string. waiterlogOut and kitchenlogOut blank it, while logOut on its own
     * leaves it unchanged.
     */
    public static boolean setRole(String role, Context context) {
        if (AppConst.secureSave) {
            return saveString("role", "role", role, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("role", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("role", role);
            return editor.commit();
        }
    }

    public static String getRole(Context context) {
        if (AppConst.secureSave) {
            return retriveString("role", "role", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("role", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("role", null);
        }
    }

    /**
     * Saves the waiter pin. In secure mode saveString encrypts it into rp_settings; otherwise it
     * is encrypted here and written to the waiterpin file. Apart from the outlet pin, it is the
     * only value the non-secure path encrypts.
     */
    public static boolean setWaiterPin(String pin, Context context) {
        if (AppConst.secureSave) {
            return saveString("waiterpin", "waiterpin", pin, context);
        } else {
            String encryptpin = AESHelper.encrypt(pin);
            mSharedPreferences = context.getSharedPreferences("waiterpin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("waiterpin", encryptpin);
            return editor.commit();
        }
    }

    /**
     * Returns the waiter pin as plain text, or "1234" when none has been saved.
     */
    public static String getWaiterPin(Context context) {
        if (AppConst.secureSave) {
            mSharedPreferences = context.getSharedPreferences("waiterpin", Context.MODE_PRIVATE);
            String oldPin = mSharedPreferences.getString("waiterpin", null);
            // One-time move of a pin saved by the non-secure branch. That stored value is
            // ciphertext, and retriveString would return it unchanged from the older file and then
            // encrypt it a second time, so it is decrypted here and saved correctly before the
            // normal read. The "1234" sentinel and an existing rp_settings entry both skip the
            // move.
            if (oldPin != null && !oldPin.equals("1234") && !context.getSharedPreferences("rp_settings", Context.MODE_PRIVATE).contains("waiterpin"))
                saveString("waiterpin", "waiterpin", AESHelper.decrypt(oldPin), context);
            // After the move this reads rp_settings. If neither file holds a pin, retriveString's
            // default "1234" is returned and also written into rp_settings.
            return retriveString("waiterpin", "waiterpin", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("waiterpin", Context.MODE_PRIVATE);
            String pin = mSharedPreferences.getString("waiterpin", "1234");
            // The default is stored unencrypted, so it is recognised by a plain comparison and
            // returned unchanged; any other value came from setWaiterPin and is decrypted first.
            if (!pin.equals("1234")) {
                pin = AESHelper.decrypt(pin);
            }
            return pin;
        }
    }

    /**
     * Stores the order token string. waiterlogOut sets it to "", so getToken returns "" after a
     * waiter logout and null only before the first write.
     */
    public static boolean setToken(String token, Context context) {
        if (AppConst.secureSave) {
            return saveString("order_token", "order_token", token, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("order_token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("order_token", token);
            return editor.commit();
        }
    }

    public static String getToken(Context context) {
        if (AppConst.secureSave) {
            return retriveString("order_token", "order_token", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("order_token", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("order_token", null);
        }
    }

    /**
     * Stores the last update time string as passed (the parameter is named token). logOut resets
     * it with null, which deletes the entry.
     */
    public static boolean setUpdateTime(String token, Context context) {
        if (AppConst.secureSave) {
            return saveString("updatetime", "updatetime", token, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("updatetime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("updatetime", token);
            return editor.commit();
        }
    }

    /**
     * Returns null when unset. In secure mode the null write from logOut removes the rp_settings
     * entry, so a later read falls back to the older updatetime file if that file still holds a
     * value.
     */
    public static String getUpdateTime(Context context) {
        if (AppConst.secureSave) {
            return retriveString("updatetime", "updatetime", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("updatetime", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("updatetime", null);
        }
    }

    /**
     * Stores the cash drawer setting as an opaque string; logOut resets it to "".
     */
    public static boolean setCashDrawer(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("cash_drawer", "cash_drawer", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cash_drawer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("cash_drawer", s);
            return editor.commit();
        }
    }

    /**
     * Defaults to "" in both modes, because retriveString lists cash_drawer among the keys whose
     * default is the empty string.
     */
    public static String getCashDrawer(Context context) {
        if (AppConst.secureSave) {
            return retriveString("cash_drawer", "cash_drawer", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cash_drawer", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("cash_drawer", "");
        }
    }

    /**
     * Stores the brand id string; logOut resets it to "", and getBrandId also returns "" when
     * unset in both modes.
     */
    public static boolean setBrandId(String brandId, Context context) {
        if (AppConst.secureSave) {
            return saveString("brandid", "brandid", brandId, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("brandid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("brandid", brandId);
            return editor.commit();
        }
    }

    public static String getBrandId(Context context) {
        if (AppConst.secureSave) {
            return retriveString("brandid", "brandid", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("brandid", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("brandid", "");
        }
    }

    /**
     * Stores the outlet type string under type. logOut resets it to "", and the getter also
     * defaults to "" in both modes.
     */
    public static boolean setType(String type, Context context) {
        if (AppConst.secureSave) {
            return saveString("type", "type", type, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("type", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("type", type);
            return editor.commit();
        }
    }

    public static String getType(Context context) {
        if (AppConst.secureSave) {
            return retriveString("type", "type", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("type", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("type", "");
        }
    }

    /**
     * Stores whether bills go to the cash printer, as a plain boolean in pcash in both modes.
     */
    public static boolean setCashPrinter(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("pcash", "pcash", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("pcash", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("pcash", flag);
            return editor.commit();
        }
    }

    /**
     * An unset flag reads as true, so a fresh install prints to the cash printer until the flag is
     * turned off. pcash is not in retriveBool's list, so the explicit true is what makes secure
     * mode give the same answer.
     */
    public static Boolean isCashPrinter(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("pcash", "pcash", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("pcash", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("pcash", true);
        }
    }

    /**
     * Stores the kitchen printer flag as a plain boolean in pkitchen, the same entry in both
     * modes.
     */
    public static boolean setKitchenPrinter(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("pkitchen", "pkitchen", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("pkitchen", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("pkitchen", flag);
            return editor.commit();
        }
    }

    /**
     * Defaults to true like isCashPrinter, and needs the explicit true for the same reason.
     */
    public static Boolean isKitchenPrinter(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("pkitchen", "pkitchen", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("pkitchen", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("pkitchen", true);
        }
    }

    /**
     * Stores the category-wise kitchen printing flag in pcatkitchen.
     */
    public static boolean setKitchenCatPrinter(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("pcatkitchen", "pcatkitchen", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("pcatkitchen", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("pcatkitchen", flag);
            return editor.commit();
        }
    }

    /**
     * Defaults to false in both modes: pcatkitchen is not in retriveBool's list and no default is
     * passed.
     */
    public static  Boolean isKitchenCatPrinter(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("pcatkitchen", "pcatkitchen", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("pcatkitchen", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("pcatkitchen", false);
        }
    }

    /**
     * Stores the auto-print flag in autoprint; it is unrelated to the custom_allow keys
     * autoPrintBill and autoPrintKOT.
     */
    public static boolean setAutoPrint(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("autoprint", "autoprint", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("autoprint", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("autoprint", flag);
            return editor.commit();
        }
    }

    /**
     * Defaults to true in both modes, through the explicit argument in secure mode.
     */
    public static Boolean isAutoPrint(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("autoprint", "autoprint", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("autoprint", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("autoprint", true);
        }
    }

    public static boolean setLowStockAlert(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("lowstock", "lowstock", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("lowstock", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("lowstock", flag);
            return editor.commit();
        }
    }

    /**
     * Reads the flag stored under lowstock, which is a different entry from the custom_allow key
     * held in key_lowstock_alert. This one defaults to true through the explicit argument.
     */
    public static Boolean isLowStockalert(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("lowstock", "lowstock", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("lowstock", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("lowstock", true);
        }
    }

    public static boolean setallowlowstockpunch(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("lowstockpunch", "lowstockpunch", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("lowstockpunch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("lowstockpunch", flag);
            return editor.commit();
        }
    }

    /**
     * Defaults to true in both modes, so punching is allowed until the flag is stored as false.
     */
    public static Boolean islowstockpunch(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("lowstockpunch", "lowstockpunch", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("lowstockpunch", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("lowstockpunch", true);
        }
    }

    /**
     * Setter for the customer-tracking flag, despite the verb-like name. isTrackCust reads it back
     * and defaults to true.
     */
    public static boolean trackCustomer(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("tcust", "tcust", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("tcust", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("tcust", flag);
            return editor.commit();
        }
    }

    public static Boolean isTrackCust(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("tcust", "tcust", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("tcust", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("tcust", true);
        }
    }

    /**
     * Setter for the country code string, without a set prefix. getcountrycode defaults to "" in
     * both modes.
     */
    public static boolean countrycode(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("countrycode", "countrycode", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("countrycode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("countrycode", s);
            return editor.commit();
        }
    }

    public static String getcountrycode(Context context) {
        if (AppConst.secureSave) {
            return retriveString("countrycode", "countrycode", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("countrycode", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("countrycode", "");
        }
    }

    /**
     * Stores the split-order value as a string. logOut passes null to delete it, after which
     * getSplitOrder returns null.
     */
    public static boolean setSplitOrder(String number, Context context) {
        if (AppConst.secureSave) {
            return saveString("sorder", "sorder", number, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sorder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("sorder", number);
            return editor.commit();
        }
    }

    public static String getSplitOrder(Context context) {
        if (AppConst.secureSave) {
            return retriveString("sorder", "sorder", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sorder", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("sorder", null);
        }
    }

    /**
     * Saves the list as one comma-joined string, so an entry that itself contains a comma comes
     * back from getAds as two entries.
     */
    public static void setAds(ArrayList<String> ads, Context context) {
        if (AppConst.secureSave) {
            saveString("adlist", "adlist", TextUtils.join(",", ads), context);
        } else {
            mSharedPreferences = context.getSharedPreferences("adlist", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("adlist", TextUtils.join(",", ads));
            editor.commit();
        }
    }

    /**
     * Splits the stored string on commas. A missing value gives an empty list, but a stored empty
     * string, which is what setAds writes for an empty list, gives a list holding one empty
     * string, because "".split(",") returns one element.
     */
    public static ArrayList<String> getAds(Context context) {
        ArrayList<String> ads = new ArrayList<>();
        String adslistadd;

        if (AppConst.secureSave) {
            adslistadd = retriveString("adlist", "adlist", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("adlist", Context.MODE_PRIVATE);
            adslistadd = mSharedPreferences.getString("adlist", null);
        }
        // In secure mode adlist has no default in retriveString, so an unset list arrives here as
        // null and becomes an empty list.
        if (adslistadd != null)
            ads = new ArrayList<>(Arrays.asList(adslistadd.split(",")));
        return ads;
    }

    /**
     * Stores the slideshow duration string as given; it is not checked for being numeric.
     */
    public static boolean setslideShowDuration(String secords, Context context) {
        if (AppConst.secureSave) {
            return saveString("sstime", "sstime", secords, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sstime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("sstime", secords);
            return editor.commit();
        }
    }

    /**
     * Defaults to "4000" in both modes and is returned as a string, so any parsing is left to the
     * caller.
     */
    public static String getslideShowDuration(Context context) {
        if (AppConst.secureSave) {
            return retriveString("sstime", "sstime", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sstime", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("sstime", "4000");
        }
    }

    /**
     * Ends the outlet session. It resets identity, names, drawer and rounding settings, FOC
     * counters, the shared AppConst lists and several local tables. Many values are set to a
     * specific value instead of being deleted, such as FOC limit "200", points "0" and both
     * custom_allow flags false, so later reads return those values rather than each getter's own
     * default.
     */
    public static void logOut(Context context) {
        setRestID("", context);
        // Null removes the stored name. Afterwards getRestName returns "", or in secure mode
        // whatever the older restaurant_name file may still hold.
        setRestName(null, context);
        setWaiterid("", context);
        setWaitername("", context);
        setUpdateTime(null, context);
        waiterLogin(false, context);
        setdaily_balance_id("", context);
        setCashDrawer("", context);
        setReportingemails("", context);
        setBrandName("", context);
        setBrandId("", context);
        setTrackInventory("", context);
        setType("", context);
        setPin(false, context);
        setPlanid("", context);
        setSplitOrder(null, context);
        setExpiry(null, context);
        // Null removes the entry, so getDecimalVal falls back to its default "2" unless an older
        // copy exists.
        setDecimalVal(null, context);
        setPackcharge(null, context);
        setRoundFormat(false, context);
        setRoundBoundary("", context);
        // The outlet pin always goes through AESHelper in its own file, whatever secureSave says.
        setOutletPin(null, context);
        setPointsAmt("0", context);
        setOnlineOrder(false, context);
        setCustApp(false, context);
        setDeviceCode(null, context);
        setReceiptBarcode(false, context);
        // Shared static state in AppConst is reset together with the stored values, so the
        // previous session's waiters, selections and places are not kept in memory.
        AppConst.waiters = null;
        AppConst.selidlist = null;
        // dishorederlist is emptied in place rather than set to null, so every holder of that list
        // object sees it as empty; the null check covers a list that was never created.
        if (AppConst.dishorederlist != null)
            AppConst.dishorederlist.clear();
        AppConst.placelist = null;
        // The FOC flag, limit, used amount and date are reset together, so a new login starts with
        // the limit at "200" and the used amount at "0".
        setCheckFOC(false, context);
        setFOCLimit("200", context);
        setFOCAmount("0", context);
        setFOCDate(null, context);
        setLastQuick("", context);
        setAdvanceOrder(null, context);
        setMaxDate(null, context);
        // Both switches are turned off explicitly; in non-secure mode neither key is in
        // isCustomAllow's true-by-default list, so off is also their unset value.
        setCustomAllow(key_auto_captain, false, context);
        setCustomAllow(key_default_dinein, false, context);
        setReseller(null, context);
        saveVal(key_show_category, "", context);
        // Deletes every row of the queue, unit, waiter and salesman tables through their helper
        // classes. This runs after all preference resets, so the preferences are already cleared
        // if one of these calls throws.
        new DBQueue(context).deleteAll();
        new DBUnit(context).deleteall();
        DBWaiter dbWaiter = new DBWaiter(context);
        dbWaiter.deleteall();
        dbWaiter.deleteSalesman();
        // The food court and business ids go through saveVal with "", so in secure mode they are
        // stored in rp_settings as encrypted empty strings rather than removed.
        saveVal(foodcourtId, "", context);
        saveVal(foodCountUniqId, "", context);
        saveVal(businessId, "", context);
    }

    /**
     * Ends the waiter or cashier session. It clears user identity, view, token, display token and
     * kiosk, sets the cashier permission and barcode flag back to their starting values, and
     * empties the shared AppConst lists and the queue table.
     */
    public static void waiterlogOut(Context context) {
        setWaiterid("", context);
        setWaitername("", context);
        setRole("", context);
        setView("", context);
        setToken("", context);
        waiterLogin(false, context);
        setdaily_balance_id("", context);
        setView(null, context);
        setSamePrinter(false, context);
        // Clears the waiter pin, so the next read returns the "1234" default once no stored value
        // is left.
        setWaiterPin(null, context);
        // Resets to true, the same value isCashierPermission reports when nothing is stored.
        setCashierPermission(true, context);
        // Stored as the text "false", not a boolean, because setAllowBarcode keeps this setting as
        // a string.
        setAllowBarcode("false", context);
        setDisplayToken(null, context);
        setDTDate(null, context);
        setKiosk(null, context);
        AppConst.waiters = null;
        AppConst.selidlist = null;
        if (AppConst.dishorederlist != null)
            AppConst.dishorederlist.clear();
        AppConst.placelist = null;
        // Only the queue table is wiped here; the waiter, unit and salesman tables are kept unless
        // the logOut below runs.
        new DBQueue(context).deleteAll();
        // While a device code is stored, a waiter logout also ends the outlet session. logOut sets
        // the device code to null, so this only happens once per stored code.
        if (getDeviceCode(context) != null)
            logOut(context);
    }

    /**
     * Ends a kitchen user session with a smaller reset than waiterlogOut, covering only name, id,
     * role and view, and goes on to logOut when a device code is stored.
     */
    public static void kitchenlogOut(Context context) {
        setWaitername("", context);
        setWaiterid("", context);
        setRole("", context);
        setView("", context);
        if (getDeviceCode(context) != null)
            logOut(context);
        // Runs after the optional logOut, so the server time marker is blanked on either path.
        saveVal(key_server_lasttime, "", context);
    }

    /**
     * Stores the first-run flag in first_time as a plain boolean in both modes.
     */
    public static boolean setFirstTime(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("first_time", "first_time", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("first_time", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("first_time", flag);
            return editor.commit();
        }
    }

    /**
     * Reads true until setFirstTime(false) is called, in both modes.
     */
    public static Boolean isFirstTime(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("first_time", "first_time", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("first_time", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("first_time", true);
        }
    }

    /**
     * Stores the packaging charge as a string. logOut passes null to delete it, after which
     * getPackCharge returns its default "0" when neither file has a value.
     */
    public static boolean setPackcharge(String number, Context context) {
        if (AppConst.secureSave) {
            return saveString("packaging_charge", "packaging_charge", number, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("packaging_charge", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("packaging_charge", number);
            return editor.commit();
        }
    }

    /**
     * Defaults to "0" in both modes; retriveString maps packaging_charge to "0".
     */
    public static String getPackCharge(Context context) {
        if (AppConst.secureSave) {
            return retriveString("packaging_charge", "packaging_charge", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("packaging_charge", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("packaging_charge", "0");
        }
    }

    /**
     * Stores the value as a string with no numeric check; logOut deletes it by passing null.
     */
    public static boolean setDecimalVal(String number, Context context) {
        if (AppConst.secureSave) {
            return saveString("dval", "dval", number, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dval", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("dval", number);
            return editor.commit();
        }
    }

    /**
     * Defaults to "2" in both modes; retriveString has a matching entry for dval.
     */
    public static String getDecimalVal(Context context) {
        if (AppConst.secureSave) {
            return retriveString("dval", "dval", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dval", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("dval", "2");
        }
    }

    /**
     * Stores the table-row value string under tbl_row, which is a different entry from
     * key_tableRow2 (tbl_row2).
     */
    public static boolean setTableRow(String number, Context context) {
        if (AppConst.secureSave) {
            return saveString("tbl_row", "tbl_row", number, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("tbl_row", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("tbl_row", number);
            return editor.commit();
        }
    }

    /**
     * Returns null when unset, in both modes.
     */
    public static String getTableRow(Context context) {
        if (AppConst.secureSave) {
            return retriveString("tbl_row", "tbl_row", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("tbl_row", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("tbl_row", null);
        }
    }

    /**
     * Stores this value under the key truck_inv. logOut resets it to "", and the getter defaults
     * to "" in both modes.
     */
    public static boolean setTrackInventory(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("truck_inv", "truck_inv", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("truck_inv", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("truck_inv", s);
            return editor.commit();
        }
    }

    public static String getTrackInventory(Context context) {
        if (AppConst.secureSave) {
            return retriveString("truck_inv", "truck_inv", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("truck_inv", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("truck_inv", "");
        }
    }

    /**
     * Stores the deduction setting as a string under deduct; the getter defaults to "" in both
     * modes, and no logout path changes it.
     */
    public static boolean setDeduction(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("deduct", "deduct", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("deduct", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("deduct", s);
            return editor.commit();
        }
    }

    public static String getDeduction(Context context) {
        if (AppConst.secureSave) {
            return retriveString("deduct", "deduct", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("deduct", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("deduct", "");
        }
    }

    /**
     * Stores the brand name. logOut resets it to "", and the getter defaults to "" in both modes
     * because brandname is in retriveString's empty-default list.
     */
    public static boolean setBrandName(String brandName, Context context) {
        if (AppConst.secureSave) {
            return saveString("brandname", "brandname", brandName, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("brandname", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("brandname", brandName);
            return editor.commit();
        }
    }

    public static String getBrandName(Context context) {
        if (AppConst.secureSave) {
            return retriveString("brandname", "brandname", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("brandname", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("brandname", "");
        }
    }

    /**
     * Saves the paper size. The secure branch stores it as a decimal string in rp_settings, while
     * the other branch keeps an int in the settings file; getPapersize reads either form.
     */
    public static boolean setPrinterpapersize(int size, Context context) {
        if (AppConst.secureSave) {
            return saveString("settings", "papersize", "" + size, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("papersize", size);
            return editor.commit();
        }
    }

    /**
     * Returns the paper size as an int, or PrintFormat.normalsize when nothing is stored or the
     * stored string is empty.
     */
    public static int getPapersize(Context context) {
        if (AppConst.secureSave) {
            mSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // An int left in the settings file by the non-secure branch would make retriveString's
            // getString throw ClassCastException, so it is first copied into rp_settings as text;
            // for example 3 becomes "3". The copy happens only while rp_settings has no papersize
            // entry.
            if (mSharedPreferences.contains("papersize") && !context.getSharedPreferences("rp_settings", Context.MODE_PRIVATE).contains("papersize"))
                saveString("settings", "papersize", "" + mSharedPreferences.getInt("papersize", PrintFormat.normalsize), context);
            String size = retriveString("settings", "papersize", context);
            // Integer.parseInt throws NumberFormatException on text that is not an integer; only
            // null and the empty string are guarded here.
            if (size != null && !size.isEmpty())
                return Integer.parseInt(size);
            return PrintFormat.normalsize;
        } else {
            mSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            return mSharedPreferences.getInt("papersize", PrintFormat.normalsize);
        }
    }

    /**
     * Stores the colour style string. In the non-secure branch it shares the settings file with
     * papersize and restid; in secure mode it goes into rp_settings under colorstyle.
     */
    public static boolean setColorStyle(String color, Context context) {
        if (AppConst.secureSave) {
            return saveString("settings", "colorstyle", color, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("colorstyle", color);
            return editor.commit();
        }
    }

    /**
     * Defaults to AppConst.colorname in both modes.
     */
    public static String getColorStyle(Context context) {
        if (AppConst.secureSave) {
            return retriveString("settings", "colorstyle", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("colorstyle", AppConst.colorname);
        }
    }

    /**
     * Stores the daily balance id. Every logout path blanks it with "", and the getter defaults to
     * "" in both modes.
     */
    public static boolean setdaily_balance_id(String daily_balance_id, Context context) {
        if (AppConst.secureSave) {
            return saveString("daily_balance_id", "daily_balance_id", daily_balance_id, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("daily_balance_id", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("daily_balance_id", daily_balance_id);
            return editor.commit();
        }
    }

    public static String getdaily_balance_id(Context context) {
        if (AppConst.secureSave) {
            return retriveString("daily_balance_id", "daily_balance_id", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("daily_balance_id", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("daily_balance_id", "");
        }
    }

    /**
     * Stores the list layout type string under listType.
     */
    public static boolean setlistType(String c, Context context) {
        if (AppConst.secureSave) {
            return saveString("listType", "listType", c, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("listType", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("listType", c);
            return editor.commit();
        }
    }

    /**
     * Defaults to "grid" in both modes.
     */
    public static String getListType(Context context) {
        if (AppConst.secureSave) {
            return retriveString("listType", "listType", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("listType", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("listType", "grid");
        }
    }

    /**
     * Stores the restaurant id, in the shared settings file in non-secure mode or under restid in
     * rp_settings otherwise. logOut resets it to "".
     */
    public static boolean setRestID(String c, Context context) {
        if (AppConst.secureSave) {
            return saveString("settings", "restid", c, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("restid", c);
            return editor.commit();
        }
    }

    /**
     * Returns "" when unset in both modes.
     */
    public static String getRestID(Context context) {
        if (AppConst.secureSave) {
            return retriveString("settings", "restid", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("restid", "");
        }
    }

    /**
     * Stores the restaurant unique id. No logout path touches it, so it is kept across logouts;
     * the getter defaults to "".
     */
    public static boolean setRestUniqueID(String c, Context context) {
        if (AppConst.secureSave) {
            return saveString("uniqueid", "uniqueid", c, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("uniqueid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("uniqueid", c);
            return editor.commit();
        }
    }

    public static String getRestUniqueID(Context context) {
        if (AppConst.secureSave) {
            return retriveString("uniqueid", "uniqueid", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("uniqueid", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("uniqueid", "");
        }
    }

    /**
     * Stores the restaurant email. It is not reset by logOut, and the getter defaults to "".
     */
    public static boolean setRestEmail(String email, Context context) {
        if (AppConst.secureSave) {
            return saveString("rest_email", "rest_email", email, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("rest_email", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("rest_email", email);
            return editor.commit();
        }

    }

    public static String getRestEmail(Context context) {
        if (AppConst.secureSave) {
            return retriveString("rest_email", "rest_email", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("rest_email", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("rest_email", "");
        }
    }

    /**
     * Stores the restaurant name. logOut passes null, which deletes it; getRestName then returns
     * "" unless the secure path finds a value in the older restaurant_name file.
     */
    public static boolean setRestName(String name, Context context) {
        if (AppConst.secureSave) {
            return saveString("restaurant_name", "restaurant_name", name, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("restaurant_name", name);
            return editor.commit();
        }
    }

    public static String getRestName(Context context) {
        if (AppConst.secureSave) {
            return retriveString("restaurant_name", "restaurant_name", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_name", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("restaurant_name", "");
        }
    }

    /**
     * Stores the restaurant user name (the parameter is named email). No logout path clears it.
     */
    public static boolean setRestUserName(String email, Context context) {
        if (AppConst.secureSave) {
            return saveString("restaurant_user_name", "restaurant_user_name", email, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_user_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("restaurant_user_name", email);
            return editor.commit();
        }
    }

    public static String getRestUserName(Context context) {
        if (AppConst.secureSave) {
            return retriveString("restaurant_user_name", "restaurant_user_name", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_user_name", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("restaurant_user_name", "");
        }
    }

    /**
     * Stores the restaurant address. getRestAddress defaults to "" in both modes, and logouts
     * leave the address unchanged.
     */
    public static boolean setRestAddress(String address, Context context) {
        if (AppConst.secureSave) {
            return saveString("restaurant_address", "restaurant_address", address, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_address", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("restaurant_address", address);
            return editor.commit();
        }
    }

    public static String getRestAddress(Context context) {
        if (AppConst.secureSave) {
            return retriveString("restaurant_address", "restaurant_address", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_address", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("restaurant_address", "");
        }
    }

    /**
     * Stores the restaurant phone number as text with no format check; it defaults to "" and is
     * kept across logouts.
     */
    public static boolean setRestPhoneNumber(String pno, Context context) {
        if (AppConst.secureSave) {
            return saveString("restaurant_phone", "restaurant_phone", pno, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_phone", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("restaurant_phone", pno);
            return editor.commit();
        }
    }

    public static String getRestPhoneNumber(Context context) {
        if (AppConst.secureSave) {
            return retriveString("restaurant_phone", "restaurant_phone", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("restaurant_phone", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("restaurant_phone", "");
        }
    }

    /**
     * Stores the reporting email list as one string with no splitting; logOut resets it to "".
     */
    public static boolean setReportingemails(String emails, Context context) {
        if (AppConst.secureSave) {
            return saveString("emails", "emails", emails, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("emails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("emails", emails);
            return editor.commit();
        }
    }

    public static String getReportingemails(Context context) {
        if (AppConst.secureSave) {
            return retriveString("emails", "emails", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("emails", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("emails", "");
        }
    }

    /**
     * Stores the currency string. It defaults to "" in both modes and is kept across logouts.
     */
    public static boolean setCurrency(String currency, Context context) {
        if (AppConst.secureSave) {
            return saveString("currency", "currency", currency, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("currency", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("currency", currency);
            return editor.commit();
        }
    }

    public static String getCurrency(Context context) {
        if (AppConst.secureSave) {
            return retriveString("currency", "currency", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("currency", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("currency", "");
        }
    }

    /**
     * Stores the value under gstno; the getter defaults to "" in both modes.
     */
    public static boolean setGST(String gst, Context context) {
        if (AppConst.secureSave) {
            return saveString("gstno", "gstno", gst, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("gstno", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("gstno", gst);
            return editor.commit();
        }
    }

    public static String getGST(Context context) {
        if (AppConst.secureSave) {
            return retriveString("gstno", "gstno", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("gstno", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("gstno", "");
        }
    }

    /**
     * Stores the cash printer name under the key cashpritnername; the getter defaults to "" in
     * both modes.
     */
    public static boolean setCashPrinterName(String pm, Context context) {
        if (AppConst.secureSave) {
            return saveString("cashpritnername", "cashpritnername", pm, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashpritnername", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("cashpritnername", pm);
            return editor.commit();
        }
    }

    public static String getCashPrinterName(Context context) {
        if (AppConst.secureSave) {
            return retriveString("cashpritnername", "cashpritnername", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashpritnername", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("cashpritnername", "");
        }
    }

    /**
     * Stores the kitchen printer name under kitchenpritnername, with the same "" default.
     */
    public static boolean setKitchenPrinterName(String name, Context context) {
        if (AppConst.secureSave) {
            return saveString("kitchenpritnername", "kitchenpritnername", name, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("kitchenpritnername", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("kitchenpritnername", name);
            return editor.commit();
        }
    }

    public static String getKitchenPrinterName(Context context) {
        if (AppConst.secureSave) {
            return retriveString("kitchenpritnername", "kitchenpritnername", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("kitchenpritnername", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("kitchenpritnername", "");
        }
    }

    /**
     * Stores the cash printer model code as a string.
     */
    public static boolean setCashPrinterModel(String pm, Context context) {
        if (AppConst.secureSave) {
            return saveString("cashpritnermodel", "cashpritnermodel", pm, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashpritnermodel", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("cashpritnermodel", pm);
            return editor.commit();
        }
    }

    /**
     * Defaults to "-1" when unset. In secure mode retriveString also turns a stored empty string
     * into "-1" and writes that "-1" back.
     */
    public static String getCashPrinterModel(Context context) {
        if (AppConst.secureSave) {
            return retriveString("cashpritnermodel", "cashpritnermodel", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashpritnermodel", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("cashpritnermodel", "-1");
        }
    }

    public static boolean setKitchenPrinterModel(String pm, Context context) {
        if (AppConst.secureSave) {
            return saveString("kitchenpritnermodel", "kitchenpritnermodel", pm, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("kitchenpritnermodel", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("kitchenpritnermodel", pm);
            return editor.commit();
        }
    }

    /**
     * Returns the kitchen printer model code, using "-1" as the unset marker in both modes.
     */
    public static String getKitchenPrinterModel(Context context) {
        if (AppConst.secureSave) {
            return retriveString("kitchenpritnermodel", "kitchenpritnermodel", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("kitchenpritnermodel", Context.MODE_PRIVATE);
            String pm = mSharedPreferences.getString("kitchenpritnermodel", "-1");
            // Blank or whitespace-only values are mapped to "-1", so callers get the unset marker
            // instead of an empty model; for example " " becomes "-1".
            if (pm == null || pm.trim().isEmpty()) {
                pm = "-1";
            }
            return pm;
        }
    }

    /**
     * Stores the cash printer IP as text with no validation; the getter defaults to "".
     */
    public static boolean setCashPrinterIP(String ip, Context context) {
        if (AppConst.secureSave) {
            return saveString("cashpritnerIP", "cashpritnerIP", ip, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashpritnerIP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("cashpritnerIP", ip);
            return editor.commit();
        }
    }

    public static String getCashPrinterIP(Context context) {
        if (AppConst.secureSave) {
            return retriveString("cashpritnerIP", "cashpritnerIP", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashpritnerIP", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("cashpritnerIP", "");
        }
    }

    /**
     * Stores the kitchen printer IP as text; the getter defaults to "" in both modes.
     */
    public static boolean setKitchenPrinterIP(String PrinterIP, Context context) {
        if (AppConst.secureSave) {
            return saveString("kitchenpritnerIP", "kitchenpritnerIP", PrinterIP, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("kitchenpritnerIP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("kitchenpritnerIP", PrinterIP);
            return editor.commit();
        }
    }

    public static String getKitchenPrinterIP(Context context) {
        if (AppConst.secureSave) {
            return retriveString("kitchenpritnerIP", "kitchenpritnerIP", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("kitchenpritnerIP", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("kitchenpritnerIP", "");
        }
    }

    /**
     * Stores the same_printer flag; waiterlogOut turns it off.
     */
    public static boolean setSamePrinter(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("same_printer", "same_printer", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("same_printer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("same_printer", flag);
            return editor.commit();
        }
    }

    /**
     * In secure mode this returns the stored same_printer flag, or false when none is stored.
     */
    public static boolean isSamePrinter(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("same_printer", "same_printer", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("same_printer", Context.MODE_PRIVATE);
            return false;
        }
    }

    /**
     * Marks whether a waiter session is active. logOut and waiterlogOut set it to false;
     * kitchenlogOut does so only when it goes on to call logOut.
     */
    public static boolean waiterLogin(boolean iswaiter, Context context) {
        if (AppConst.secureSave) {
            return saveBool("iswaiter", "iswaiter", iswaiter, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("iswaiter", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("iswaiter", iswaiter);
            return editor.commit();
        }
    }

    /**
     * Returns false when the flag was never set, in both modes.
     */
    public static boolean iswaiterloggedin(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("iswaiter", "iswaiter", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("iswaiter", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("iswaiter", false);
        }
    }

    /**
     * Stores the selected view string; waiterlogOut and kitchenlogOut blank it.
     */
    public static boolean setView(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("selview", "selview", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("selview", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("selview", s);
            return editor.commit();
        }
    }

    /**
     * Returns null when unset, in either mode.
     */
    public static String getView(Context context) {
        String view;
        if (AppConst.secureSave) {
            return retriveString("selview", "selview", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("selview", Context.MODE_PRIVATE);
            view = mSharedPreferences.getString("selview", null);
            // The non-secure branch reports RoleHelper.billcounter, compared ignoring case, as
            // null; the secure branch returns whatever is stored.
            if (view != null && view.equalsIgnoreCase(RoleHelper.billcounter))
                view = null;
        }
        return view;
    }

    /**
     * Stores the receipt footer text; the getter defaults to "Thank you\nVisit Again\n" in both
     * modes.
     */
    public static boolean setreceipt_footer(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("receipt_footer", "receipt_footer", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("receipt_footer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("receipt_footer", s);
            return editor.commit();
        }
    }

    public static String getreceipt_footer(Context context) {
        if (AppConst.secureSave) {
            return retriveString("receipt_footer", "receipt_footer", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("receipt_footer", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("receipt_footer", "Thank you\nVisit Again\n");
        }
    }

    /**
     * Stores the logo value string; the getter defaults to "" in both modes.
     */
    public static boolean setlogo(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("logo", "logo", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("logo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("logo", s);
            return editor.commit();
        }
    }

    public static String getlogo(Context context) {
        if (AppConst.secureSave) {
            return retriveString("logo", "logo", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("logo", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("logo", "");
        }
    }

    /**
     * Stores the category sort flag in sortByChar, the file that also holds isItemAlpha under a
     * different key; both modes use the same plain entry.
     */
    public static boolean setCatAlpha(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("sortByChar", "isCatAlpha", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sortByChar", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("isCatAlpha", flag);
            return editor.commit();
        }
    }

    public static Boolean isCatAlpha(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("sortByChar", "isCatAlpha", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sortByChar", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("isCatAlpha", false);
        }
    }

    /**
     * Stores the item sort flag under isItemAlpha in the shared sortByChar file.
     */
    public static boolean setItemAlpha(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("sortByChar", "isItemAlpha", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sortByChar", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("isItemAlpha", flag);
            return editor.commit();
        }
    }

    /**
     * Defaults to false in both modes.
     */
    public static Boolean isItemAlpha(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("sortByChar", "isItemAlpha", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("sortByChar", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("isItemAlpha", false);
        }
    }

    /**
     * Stores the footer phone string; the getter defaults to "".
     */
    public static boolean setfooterphone(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("footer_phone", "footer_phone", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("footer_phone", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("footer_phone", s);
            return editor.commit();
        }
    }

    public static String getfooterphone(Context context) {
        if (AppConst.secureSave) {
            return retriveString("footer_phone", "footer_phone", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("footer_phone", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("footer_phone", "");
        }
    }

    /**
     * Stores the KOT alert flag under kotalert in the dinein_setting file, which also holds
     * showitems.
     */
    public static boolean setKOTAlert(Boolean istrue, Context context) {
        if (AppConst.secureSave) {
            return saveBool("dinein_setting", "kotalert", istrue, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dinein_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("kotalert", istrue);
            return editor.commit();
        }
    }

    public static boolean isKOTAlert(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("dinein_setting", "kotalert", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dinein_setting", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("kotalert", false);
        }
    }

    /**
     * Stores the show-items flag under showitems in dinein_setting; it defaults to false in both
     * modes.
     */
    public static boolean setItemsAlert(Boolean istrue, Context context) {
        if (AppConst.secureSave) {
            return saveBool("dinein_setting", "showitems", istrue, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dinein_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("showitems", istrue);
            return editor.commit();
        }
    }

    public static boolean isItemAlert(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("dinein_setting", "showitems", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dinein_setting", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("showitems", false);
        }
    }

    /**
     * Stores the rounding on/off flag under isRoundFmt in bill_round_fmt. The boundary string
     * shares that file only in non-secure mode; in secure mode the string moves to rp_settings
     * while this flag stays here.
     */
    public static boolean setRoundFormat(Boolean istrue, Context context) {
        if (AppConst.secureSave) {
            return saveBool("bill_round_fmt", "isRoundFmt", istrue, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("bill_round_fmt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("isRoundFmt", istrue);
            return editor.commit();
        }
    }

    public static boolean getRoundFormat(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("bill_round_fmt", "isRoundFmt", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("bill_round_fmt", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("isRoundFmt", false);
        }
    }

    /**
     * Stores the rounding boundary as an opaque string (the parameter is named p_id); logOut
     * resets it to "".
     */
    public static boolean setRoundBoundary(String p_id, Context context) {
        if (AppConst.secureSave) {
            return saveString("bill_round_fmt", "roundinfo", p_id, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("bill_round_fmt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("roundinfo", p_id);
            return editor.commit();
        }
    }

    /**
     * Returns null when never set, in both modes.
     */
    public static String getRoundBoundary(Context context) {
        if (AppConst.secureSave) {
            return retriveString("bill_round_fmt", "roundinfo", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("bill_round_fmt", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("roundinfo", null);
        }
    }

    /**
     * Stores the show_pricewt flag; it defaults to false in both modes.
     */
    public static boolean setPriceWT(Boolean istrue, Context context) {
        if (AppConst.secureSave) {
            return saveBool("show_pricewt", "show_pricewt", istrue, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("show_pricewt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("show_pricewt", istrue);
            return editor.commit();
        }
    }

    public static boolean isPriceWT(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("show_pricewt", "show_pricewt", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("show_pricewt", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("show_pricewt", false);
        }
    }

    /**
     * Stores the cashier permission flag; waiterlogOut sets it back to true.
     */
    public static boolean setCashierPermission(Boolean istrue, Context context) {
        if (AppConst.secureSave) {
            return saveBool("cashier_per", "cashier_per", istrue, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashier_per", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("cashier_per", istrue);
            return editor.commit();
        }
    }

    /**
     * Returns true when unset. cashier_per is not in retriveBool's list, so secure mode passes
     * true explicitly.
     */
    public static Boolean isCashierPermission(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("cashier_per", "cashier_per", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("cashier_per", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("cashier_per", true);
        }
    }

    /**
     * Always encrypts the pin and writes it to the outlet_pin file, whatever secureSave says, so
     * the outlet pin does not go through rp_settings.
     */
    public static boolean setOutletPin(String s, Context context) {
        s = AESHelper.encrypt(s);
        mSharedPreferences = context.getSharedPreferences("outlet_pin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("outlet_pin", s);
        return editor.commit();
    }

    /**
     * Returns "1234", unencrypted, when nothing is stored; any other stored value came from
     * setOutletPin and is decrypted before it is returned.
     */
    public static String getOutletPin(Context context) {
        mSharedPreferences = context.getSharedPreferences("outlet_pin", Context.MODE_PRIVATE);
        String pin = mSharedPreferences.getString("outlet_pin", "1234");
        if (!pin.equals("1234")) {
            pin = AESHelper.decrypt(pin);
        }
        return pin;
    }

    /**
     * Stores the customer-app flag; logOut resets it to false, which is also the unset value.
     */
    public static boolean setCustApp(Boolean istrue, Context context) {
        if (AppConst.secureSave) {
            return saveBool("cust_app", "cust_app", istrue, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cust_app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("cust_app", istrue);
            return editor.commit();
        }
    }

    public static Boolean isCustApp(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("cust_app", "cust_app", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("cust_app", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("cust_app", false);
        }
    }

    /**
     * Stores the online order flag; logOut resets it to false.
     */
    public static boolean setOnlineOrder(Boolean istrue, Context context) {
        if (AppConst.secureSave) {
            return saveBool("online_order", "online_order", istrue, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("online_order", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("online_order", istrue);
            return editor.commit();
        }
    }

    public static Boolean isOnlineOrder(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("online_order", "online_order", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("online_order", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("online_order", false);
        }
    }

    /**
     * Blank input, whether null or whitespace, is stored as "0"; for example "  " is saved as "0".
     */
    public static boolean setPointsAmt(String amt, Context context) {
        if (amt == null || amt.trim().length() == 0)
            amt = "0";
        if (AppConst.secureSave) {
            return saveString("amount_point", "amount_point", amt, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("amount_point", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("amount_point", amt);
            return editor.commit();
        }
    }

    /**
     * Returns the points amount as a string, never null or blank.
     */
    public static String getPointsAmt(Context context) {
        String amt;
        if (AppConst.secureSave) {
            amt = retriveString("amount_point", "amount_point", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("amount_point", Context.MODE_PRIVATE);
            amt = mSharedPreferences.getString("amount_point", "0");
        }
        // In secure mode amount_point has no default in retriveString, so an unset value arrives
        // as null and is turned into "0" here, the same as in non-secure mode.
        if (amt == null || amt.trim().length() == 0)
            amt = "0";
        return amt;
    }

    /**
     * Stores the service charge flag; it defaults to false in both modes.
     */
    public static boolean setServiceCharge(Boolean serviceCharge, Context context) {
        if (AppConst.secureSave) {
            return saveBool("service_charge", "service_charge", serviceCharge, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("service_charge", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("service_charge", serviceCharge);
            return editor.commit();
        }
    }

    public static Boolean isServiceCharge(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("service_charge", "service_charge", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("service_charge", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("service_charge", false);
        }
    }

    /**
     * Setter for the quantity dialog flag, despite the name; isQtyDialog defaults to false.
     */
    public static boolean qtyDialog(Boolean qtyDialog, Context context) {
        if (AppConst.secureSave) {
            return saveBool("qty_dialog", "qty_dialog", qtyDialog, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("qty_dialog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("qty_dialog", qtyDialog);
            return editor.commit();
        }
    }

    public static Boolean isQtyDialog(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("qty_dialog", "qty_dialog", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("qty_dialog", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("qty_dialog", false);
        }
    }

    /**
     * Setter for the printer cutter flag; isAutoCutter defaults to true through the explicit
     * argument in secure mode.
     */
    public static boolean autoCutter(Boolean autoCutter, Context context) {
        if (AppConst.secureSave) {
            return saveBool("printer_cutter", "printer_cutter", autoCutter, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("printer_cutter", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("printer_cutter", autoCutter);
            return editor.commit();
        }
    }

    public static Boolean isAutoCutter(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("printer_cutter", "printer_cutter", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("printer_cutter", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("printer_cutter", true);
        }
    }

    /**
     * Stores the dual screen flag under isDual; it defaults to false.
     */
    public static boolean setDualScreen(Boolean isDual, Context context) {
        if (AppConst.secureSave) {
            return saveBool("isDual", "isDual", isDual, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("isDual", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("isDual", isDual);
            return editor.commit();
        }
    }

    public static Boolean isDualScreen(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("isDual", "isDual", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("isDual", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("isDual", false);
        }
    }

    /**
     * Stores the slideshow type under ad_type; getSlideShow defaults to "" in both modes.
     */
    public static boolean setSlideShow(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("ad_type", "ad_type", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("ad_type", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("ad_type", s);
            return editor.commit();
        }
    }

    public static String getSlideShow(Context context) {
        if (AppConst.secureSave) {
            return retriveString("ad_type", "ad_type", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("ad_type", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("ad_type", "");
        }
    }

    /**
     * Stores the menu layout id under menu_ui.
     */
    public static boolean setMenuUI(String s, Context context) {
        if (AppConst.secureSave) {
            return saveString("menu_ui", "menu_ui", s, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("menu_ui", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("menu_ui", s);
            return editor.commit();
        }
    }

    /**
     * Returns the menu layout id, or null when unset.
     */
    public static String getMenuUI(Context context) {
        String uitype;
        if (AppConst.secureSave) {
            return retriveString("menu_ui", "menu_ui", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("menu_ui", Context.MODE_PRIVATE);
            uitype = mSharedPreferences.getString("menu_ui", null);
            // A stored MenuUI.ui_keypad is reported as MenuUI.ui_hr. This branch does not rewrite
            // the stored value; in secure mode retriveString applies the same mapping.
            if (uitype != null && uitype.equals(MenuUI.ui_keypad))
                uitype = MenuUI.ui_hr;
        }
        return uitype;
    }

    /**
     * Stores the receipt barcode flag; logOut resets it to false.
     */
    public static boolean setReceiptBarcode(Boolean flag, Context context) {
        if (AppConst.secureSave) {
            return saveBool("print_barcode", "print_barcode", flag, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("print_barcode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("print_barcode", flag);
            return editor.commit();
        }
    }

    public static Boolean isReceiptBarcode(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("print_barcode", "print_barcode", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("print_barcode", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("print_barcode", false);
        }
    }

    /**
     * Stores the device code. While it is non-null, waiterlogOut and kitchenlogOut also run
     * logOut, which sets it back to null.
     */
    public static boolean setDeviceCode(String code, Context context) {
        if (AppConst.secureSave) {
            return saveString("device_code", "device_code", code, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("device_code", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("device_code", code);
            return editor.commit();
        }
    }

    /**
     * Returns null when unset in both modes; retriveString has no default for device_code.
     */
    public static String getDeviceCode(Context context) {
        if (AppConst.secureSave) {
            return retriveString("device_code", "device_code", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("device_code", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("device_code", null);
        }
    }

    /**
     * Stores the allow-barcode flag as a string; waiterlogOut writes the text "false".
     */
    public static boolean setAllowBarcode(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("allow_barcode", "allow_barcode", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("allow_barcode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("allow_barcode", val);
            return editor.commit();
        }
    }

    public static String getAllowBarcode(Context context) {
        if (AppConst.secureSave) {
            return retriveString("allow_barcode", "allow_barcode", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("allow_barcode", Context.MODE_PRIVATE);
            return "false";
        }
    }

    /**
     * Stores the dine-in alert flag; it defaults to true in both modes.
     */
    public static boolean setDineInAlert(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("dinein_alert", "dinein_alert", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dinein_alert", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("dinein_alert", val);
            return editor.commit();
        }
    }

    public static boolean getDineInAlert(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("dinein_alert", "dinein_alert", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("dinein_alert", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("dinein_alert", true);
        }
    }

    /**
     * Stores the alarm flag; isPlayAlarm defaults to true through both the explicit argument and
     * retriveBool's list.
     */
    public static boolean setPlayAlarm(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("play_alarm", "play_alarm", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("play_alarm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("play_alarm", val);
            return editor.commit();
        }
    }

    public static boolean isPlayAlarm(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("play_alarm", "play_alarm", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("play_alarm", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("play_alarm", true);
        }
    }

    /**
     * Stores the wa_bill flag; it defaults to false.
     */
    public static boolean setWAFullBill(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("wa_bill", "wa_bill", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("wa_bill", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("wa_bill", val);
            return editor.commit();
        }
    }

    public static boolean isWAFullBill(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("wa_bill", "wa_bill", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("wa_bill", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("wa_bill", false);
        }
    }

    /**
     * Stores the FOC on/off flag under checkfoc in foc_info. The date, limit and used amount share
     * that file in non-secure mode, but in secure mode they go to rp_settings as strings.
     */
    public static boolean setCheckFOC(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("foc_info", "checkfoc", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("checkfoc", val);
            return editor.commit();
        }
    }

    public static Boolean isFOC(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("foc_info", "checkfoc", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("checkfoc", false);
        }
    }

    /**
     * Stores the FOC date string; logOut deletes it with null, and the getter then returns null.
     */
    public static boolean setFOCDate(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("foc_info", "foc_dt", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("foc_dt", val);
            return editor.commit();
        }
    }

    public static String getFOCDate(Context context) {
        if (AppConst.secureSave) {
            return retriveString("foc_info", "foc_dt", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("foc_dt", null);
        }
    }

    /**
     * Stores the FOC limit as text. logOut writes "200", so after a logout the limit reads "200"
     * instead of the getter's null default.
     */
    public static boolean setFOCLimit(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("foc_info", "foc_limit_val", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("foc_limit_val", val);
            return editor.commit();
        }
    }

    /**
     * Returns null when unset in both modes; foc_limit_val has no default in retriveString.
     */
    public static String getFOCLimit(Context context) {
        if (AppConst.secureSave) {
            return retriveString("foc_info", "foc_limit_val", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("foc_limit_val", null);
        }
    }

    /**
     * Stores the FOC amount used so far, as text; logOut resets it to "0", which is also the
     * default when unset.
     */
    public static boolean setFOCAmount(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("foc_info", "foc_used_val", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("foc_used_val", val);
            return editor.commit();
        }
    }

    public static String getFOCAmount(Context context) {
        if (AppConst.secureSave) {
            return retriveString("foc_info", "foc_used_val", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("foc_info", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("foc_used_val", "0");
        }
    }

    /**
     * Stores the quick mode flag; it defaults to false.
     */
    public static boolean setQuickMode(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("quick_mode", "quick_mode", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("quick_mode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("quick_mode", val);
            return editor.commit();
        }
    }

    public static Boolean isQuickMode(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("quick_mode", "quick_mode", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("quick_mode", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("quick_mode", false);
        }
    }

    /**
     * Stores the last quick order value as text; logOut resets it to "".
     */
    public static boolean setLastQuick(String times, Context context) {
        if (AppConst.secureSave) {
            return saveString("last_quick_order", "last_quick_order", times, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("last_quick_order", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("last_quick_order", times);
            return editor.commit();
        }
    }

    public static String getLastQuick(Context context) {
        if (AppConst.secureSave) {
            return retriveString("last_quick_order", "last_quick_order", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("last_quick_order", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("last_quick_order", "");
        }
    }

    /**
     * Stores the advance order value; logOut deletes it with null, after which the getter returns
     * "".
     */
    public static boolean setAdvanceOrder(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("advance_order", "advance_order", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("advance_order", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("advance_order", val);
            return editor.commit();
        }
    }

    /**
     * Despite the is prefix, this returns the stored string, or "" when unset.
     */
    public static String isAdvanceOrder(Context context) {
        if (AppConst.secureSave) {
            return retriveString("advance_order", "advance_order", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("advance_order", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("advance_order", "");
        }
    }

    /**
     * Stores the online order id; the getter defaults to "" in both modes.
     */
    public static boolean setonlineorderid(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("onlineorderid", "onlineorderid", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("onlineorderid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("onlineorderid", val);
            return editor.commit();
        }
    }

    public static String getonlineorderid(Context context) {
        if (AppConst.secureSave) {
            return retriveString("onlineorderid", "onlineorderid", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("onlineorderid", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("onlineorderid", "");
        }
    }

    /**
     * Stores the max date string; logOut deletes it with null, after which the getter returns "".
     */
    public static boolean setMaxDate(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("max_date", "max_date", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("max_date", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("max_date", val);
            return editor.commit();
        }
    }

    public static String getMaxDate(Context context) {
        if (AppConst.secureSave) {
            return retriveString("max_date", "max_date", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("max_date", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("max_date", "");
        }
    }

    /**
     * Stores the display token; waiterlogOut deletes it with null, and the getter then returns
     * null.
     */
    public static boolean setDisplayToken(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("display_token", "display_token", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("display_token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("display_token", val);
            return editor.commit();
        }
    }

    public static String getDisplayToken(Context context) {
        if (AppConst.secureSave) {
            return retriveString("display_token", "display_token", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("display_token", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("display_token", null);
        }
    }

    /**
     * Stores the DT date string; waiterlogOut deletes it, and the getter returns null when unset.
     */
    public static boolean setDTDate(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("dt_date", "dt_date", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dt_date", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("dt_date", val);
            return editor.commit();
        }
    }

    public static String getDTDate(Context context) {
        if (AppConst.secureSave) {
            return retriveString("dt_date", "dt_date", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("dt_date", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("dt_date", null);
        }
    }

    /**
     * Stores the allow_dt flag; it defaults to false in both modes.
     */
    public static boolean setAllowDT(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("allow_dt", "allow_dt", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("allow_dt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("allow_dt", val);
            return editor.commit();
        }
    }

    public static boolean isAllowDT(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("allow_dt", "allow_dt", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("allow_dt", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("allow_dt", false);
        }
    }

    /**
     * Stores the allow_update_order flag; it defaults to false.
     */
    public static boolean setAllowUpdate(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("allow_update_order", "allow_update_order", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("allow_update_order", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("allow_update_order", val);
            return editor.commit();
        }
    }

    public static boolean isAllowUpdate(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("allow_update_order", "allow_update_order", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("allow_update_order", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("allow_update_order", false);
        }
    }

    /**
     * Stores a feature toggle under the given key in the custom_allow file, as a plain boolean in
     * both modes. logOut uses it to turn off key_auto_captain and key_default_dinein.
     */
    public static boolean setCustomAllow(String key, Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("custom_allow", key, val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("custom_allow", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, val);
            return editor.commit();
        }
    }

    /**
     * Returns a feature toggle from custom_allow; the two modes choose their defaults differently.
     */
    public static boolean isCustomAllow(String key, Context context) {
        boolean defVal = false;
        if (AppConst.secureSave) {
            // Secure mode takes the default from retriveBool's key list, so key_allow_item_offer,
            // for example, reads true when unset, and none of the rules below apply.
            return retriveBool("custom_allow", key, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("custom_allow", Context.MODE_PRIVATE);

            // These keys read true when nothing has been stored; any other key defaults to false.
            if (key.equals(key_allow_item_offer) || key.equals(key_lowstock_alert) || key.equals(key_removetax_price)
                    || key.equals(key_quickorder_alert) || key.equals(quickUserSwitch) || key.equals(possiflowdevice) || key.equals(autoPrintBill)
                    || key.equals(autoPrintKOT) || key.equals(onlineOrderNotification))
                defVal = true;

            // In this branch key_customer_number reads false whatever is stored.
            if (key.equals(key_customer_number))
                return false;

            if (key.equals(tvse_allinone))
                return mSharedPreferences.getBoolean(key, defVal);

            // Returns the stored flag when one exists, otherwise the default chosen above.
            if (mSharedPreferences.contains(key))
                return mSharedPreferences.getBoolean(key, defVal);
            else
                return defVal;
        }
    }

    /**
     * Stores the item discount flag; it defaults to false.
     */
    public static boolean setItemDiscount(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("item_discount", "item_discount", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("item_discount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("item_discount", val);
            return editor.commit();
        }
    }

    public static boolean isItemDiscount(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("item_discount", "item_discount", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("item_discount", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("item_discount", false);
        }
    }

    /**
     * Stores the item master flag; it defaults to true.
     */
    public static boolean setItemMaster(Boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("item_master", "item_master", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("item_master", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("item_master", val);
            return editor.commit();
        }
    }

    /**
     * Returns true when unset. In secure mode item_master is also in retriveBool's list, so the
     * explicit argument gives the same value.
     */
    public static boolean isItemMaster(Context context) {
        if (AppConst.secureSave) {
            return retriveBool("item_master", "item_master", context, true);
        } else {
            mSharedPreferences = context.getSharedPreferences("item_master", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean("item_master", true);
        }
    }

    /**
     * Stores the reseller id; logOut deletes it with null, and the getter then returns null.
     */
    public static boolean setReseller(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("reseller_id", "reseller_id", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("reseller_id", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("reseller_id", val);
            return editor.commit();
        }
    }

    public static String getReseller(Context context) {
        if (AppConst.secureSave) {
            return retriveString("reseller_id", "reseller_id", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("reseller_id", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("reseller_id", null);
        }
    }

    /**
     * Stores the kiosk value; waiterlogOut deletes it with null.
     */
    public static boolean setKiosk(String val, Context context) {
        if (AppConst.secureSave) {
            return saveString("Kiosk", "Kiosk", val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("Kiosk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("Kiosk", val);
            return editor.commit();
        }
    }

    public static String getKiosk(Context context) {
        if (AppConst.secureSave) {
            return retriveString("Kiosk", "Kiosk", context);
        } else {
            mSharedPreferences = context.getSharedPreferences("Kiosk", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("Kiosk", null);
        }
    }

    /**
     * Generic string store. In non-secure mode the key is also used as the preference file name;
     * in secure mode the value is encrypted into rp_settings under that key. Two callers that use
     * the same key string therefore share one value.
     */
    public static boolean saveVal(String key, String val, Context context) {
        if (AppConst.secureSave) {
            return saveString(key, key, val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, val);
            return editor.commit();
        }
    }

    /**
     * Generic string read with a default chosen per key.
     */
    public static String retriveVal(String key, Context context) {
        if (AppConst.secureSave) {
            return retriveString(key, key, context);
        } else {
            mSharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            String defVal = null;
            // Default table for the non-secure branch. It repeats part of retriveString's table,
            // so a new default has to be added in both places for both modes to agree.
            // key_custom_service_charge gets the string resource only when nothing is stored; keys
            // without a case default to null.
            if (key.equals(key_custom_service_charge) && !mSharedPreferences.contains(key_custom_service_charge))
                defVal = context.getString(R.string.service_charge);
            else if (key.equals(key_bill_width))
                defVal = "40";
            else if (key.equals(key_kserver_ip))
                defVal = "192.168.29.";
            else if (key.equals(key_payment_charge) || key.equals(key_sms_settings))
                defVal = "disable";
            else if (key.equals(key_outletType))
                defVal = "1";
            else if (key.equals(key_multikitchen_view))
                defVal = KitchenHelper.mk_status_view;
            else if (key.equals(key_print_min_amt))
                defVal = "0";
            else if (key.equals(key_menuItemRow))
                defVal = AppConst.isPortrait(context) ? "3" : "5";
            else if (key.equals(defaultDinein))
                defVal = "dinein";
            else if (key.equals(weRound))
                defVal = "20";
            else if (key.equals(dinein_ui))
                defVal = DineinUIDialog.ui_type1;

            // Returns the stored text when present, otherwise the default. For key_menuItemRow
            // that default is "3" in portrait and "5" otherwise, decided on each call, so rotating
            // the screen changes the result until a value is saved.
            return mSharedPreferences.getString(key, defVal);
        }
    }

    /**
     * Stores an advanced print toggle under the given key in the advance_print file.
     */
    public static boolean setadvanceprint(String key, boolean val, Context context) {
        if (AppConst.secureSave) {
            return saveBool("advance_print", key, val, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("advance_print", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, val);
            return editor.commit();
        }
    }

    /**
     * Defaults to false in non-secure mode. In secure mode retriveBool's list applies, so a listed
     * key would read true.
     */
    public static boolean isadvanceprint(String key, Context context) {
        if (AppConst.secureSave) {
            return retriveBool("advance_print", key, context);
        } else {
            mSharedPreferences = context.getSharedPreferences("advance_print", Context.MODE_PRIVATE);
            return mSharedPreferences.getBoolean(key, false);
        }
    }

    /**
     * Secure-mode string writer: it encrypts a non-null value and puts it into rp_settings under
     * key. prefName is not used, so keys from different groups share one namespace there. A null
     * value removes the key, since SharedPreferences treats putString with null as remove, and
     * retriveString then looks in the older file named by prefName.
     */
    public static boolean saveString(String prefName, String key, String value, Context context) {
        // Null is passed through without encryption, so it reaches putString as null.
        if (value != null)
            value = AESHelper.encrypt(value);
        // commit writes synchronously and returns whether the write succeeded; the setters pass
        // that result back to their callers.
        SharedPreferences.Editor editor = context.getSharedPreferences("rp_settings", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Secure-mode string reader. It prefers rp_settings and falls back to the older per-name file,
     * picks a default by key, and decrypts only what came from rp_settings. Anything that did not
     * come from rp_settings is then written there encrypted, so the next read finds it in
     * rp_settings.
     */
    public static String retriveString(String prefName, String key, Context context) {

        // Keys whose default is the empty string, in addition to those named in the chain below;
        // the list is rebuilt on every call.
        List<String> list = new ArrayList<>();
        list.add("brandname");
        list.add("max_date");
        list.add("advance_order");
        list.add("daily_balance_id");
        list.add("restid");
        list.add("uniqueid");
        list.add("rest_email");
        list.add("restaurant_name");
        list.add("restaurant_user_name");
        list.add("restaurant_address");
        list.add("restaurant_phone");
        list.add("emails");
        list.add("currency");
        list.add("gstno");
        list.add("cashpritnerIP");
        list.add("kitchenpritnerIP");
        list.add("logo");
        list.add("footer_phone");
        list.add("ad_type");
        list.add("last_quick_order");
        list.add("onlineorderid");

        // Stays "-1" only for a printer model key whose raw value is empty; every other path
        // overwrites it.
        String result = "-1";
        // true when the value is read encrypted from "rp_settings"; otherwise it is copied there afterwards
        boolean value = false;
        // Records which file the value came from, because only rp_settings holds encrypted values.
        boolean inSecurePrefs;

        SharedPreferences mSharedPreferences = context.getSharedPreferences("rp_settings", Context.MODE_PRIVATE);
        // A key present in rp_settings takes priority over any older copy.
        if (mSharedPreferences.contains(key)) {
            prefName = "rp_settings";
            inSecurePrefs = true;
        } else {
            // Otherwise the older file named by prefName is read; its values are plain text.
            mSharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            inSecurePrefs = false;
        }
        String defVal;
        // Per-key defaults, used only when the chosen file has no entry. They match the non-secure
        // getters; for example dval gives "2" and listType gives "grid". key_custom_service_charge
        // takes the string resource only when the chosen file lacks it, and keys with no case get
        // null.
        if (key.equals(key_custom_service_charge) && !mSharedPreferences.contains(key_custom_service_charge))
            defVal = context.getString(R.string.service_charge);
        else if (key.equals(key_bill_width))
            defVal = "40";
        else if (key.equals(key_kserver_ip))
            defVal = "192.168.29.";
        else if (key.equals(key_payment_charge) || key.equals(key_sms_settings))
            defVal = "disable";
        else if (key.equals(key_outletType))
            defVal = "1";
        else if (key.equals(key_multikitchen_view))
            defVal = KitchenHelper.mk_status_view;
        else if (key.equals(key_print_min_amt) || key.equals("foc_used_val") || key.equals("packaging_charge"))
            defVal = "0";
        else if (key.equals("waiterpin") || key.equals("outlet_pin"))
            defVal = "1234";
        else if (key.equals("sstime"))
            defVal = "4000";
        else if (key.equals("dval"))
            defVal = "2";
        else if (key.equals("listType"))
            defVal = "grid";
        else if (key.equals("currency") || key.equals("footer_phone") || key.equals("cashpritnername") || key.equals("kitchenpritnername") || key.equals("countrycode") ||
                key.equals("cash_drawer") || key.equals("brandid") || key.equals("type") || key.equals("truck_inv") || key.equals("deduct"))
            defVal = "";
        else if (key.equals("receipt_footer"))
            defVal = "Thank you\nVisit Again\n";
        else if (key.equals("colorstyle"))
            defVal = AppConst.colorname;
        else if (key.equals("cashpritnermodel") || key.equals("kitchenpritnermodel"))
            defVal = "-1";
        else if (list.contains(key))
            defVal = "";
        else if (key.equals(key_menuItemRow))
            defVal = AppConst.isPortrait(context) ? "3" : "5";
        else if (key.equals(weRound))
            defVal = "20";
        else if (key.equals(defaultDinein))
            defVal = "dinein";
        else if (key.equals(dinein_ui))
            defVal = DineinUIDialog.ui_type1;
        else
            defVal = null;
        // A default is never treated as encrypted: defaults apply only to an absent key, and
        // rp_settings is chosen only when the key is present, so any default comes through the
        // older-file path with inSecurePrefs false.
        String val = mSharedPreferences.getString(key, defVal);
        // A stored keypad layout is replaced by MenuUI.ui_hr in the returned value. From
        // rp_settings, the stored value is decrypted for the comparison and the replacement is
        // encrypted so the decrypt step below yields plain ui_hr, and the rp_settings entry itself
        // is not rewritten. From the older file, ui_hr is what gets written into rp_settings.
        if (key.equals("menu_ui") && val != null && MenuUI.ui_keypad.equals(inSecurePrefs ? AESHelper.decrypt(val) : val)) {
            result = inSecurePrefs ? AESHelper.encrypt(MenuUI.ui_hr) : MenuUI.ui_hr;
            value = inSecurePrefs;
        } else if (!(key.equals("cashpritnermodel") || key.equals("kitchenpritnermodel")) || val == null || !val.isEmpty()) {
            result = val;
            value = inSecurePrefs;
        }
        // Only data taken from rp_settings is decrypted; a null result is returned as null.
        String decrypted = result != null && value ? AESHelper.decrypt(result) : result;
        // Migration step: a value from the older file, a default, or the "-1" substitute is
        // encrypted into rp_settings. When the key was absent and the result is null, saveString's
        // remove changes nothing.
        if (!value)
            saveString(prefName, key, result, context);
        return decrypted;
    }

    /**
     * Boolean writer used in secure mode. It does a plain putBoolean in the file named prefName,
     * exactly what the non-secure branches do, so a boolean setting reads the same whichever mode
     * wrote it.
     */
    public static boolean saveBool(String prefName, String key, boolean val, Context context) {
        mSharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

    /**
     * Boolean reader. It returns the stored flag from prefName, or a default: the first varargs
     * value when one is given, otherwise true only for the keys listed below.
     */
    public static boolean retriveBool(String prefName, String key, Context context, boolean... defaultval) {
        mSharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // These keys default to true when no explicit default is passed, for example play_alarm
        // and item_master; every other key defaults to false.
        boolean defVal = (key.equals(key_allow_item_offer) || key.equals(key_lowstock_alert) || key.equals(key_removetax_price) || key.equals(key_quickorder_alert) ||
                key.equals("item_master") || key.equals("play_alarm") || key.equals("dinein_alert") || key.equals(quickUserSwitch) || key.equals(onlineOrderNotification) ||
                key.equals(deliveryOrderAutoBill) || key.equals(deliveryOrderonloop) || key.equals(possiflowdevice) || key.equals(autoPrintBill) ||
                key.equals(autoPrintKOT));

        // An explicit default overrides the list; any varargs values after the first are ignored.
        if (defaultval.length > 0)
            defVal = defaultval[0];

        // getBoolean throws ClassCastException if the entry under key exists but is not a boolean,
        // as it does for any SharedPreferences read.
        return mSharedPreferences.getBoolean(key, defVal);
    }
}
