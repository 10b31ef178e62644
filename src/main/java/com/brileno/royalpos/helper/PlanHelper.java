/*
 * Limits features when the value stored under M.key_bharat_plan equals "yes", ignoring case. The
 * constructor collects feature keys in restrictList. isHide tells callers whether a key is
 * restricted, and disableFun switches off the stored settings behind the restricted features. Both
 * do nothing under any other or missing value.
 */
package com.brileno.royalpos.helper;

import android.content.Context;

import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

public class PlanHelper {

    /**
     * Feature keys that isHide compares exactly against the string callers pass.
     */
    public static String partialAmount = "partialAmount";
    public static String advance_order = "advanceOrder";
    public static String book_appointment = "bookAppointment";
    public static String tip = "tip";
    public static String self_ordering = "selfOrdering";
    public static String waiting = "waiting";
    public static String token_order = "tokenOrders";  // token order
    public static String service_charge = "serviceCharge";
    public static String inventory = "inventory";
    public static String recipe_inventory = "recipeInventory";
    public static String online_store = "onlineStore";
    public static String captain_app = "captainapp";
    public static String loyalty_point = "loyaltyPoint";
    public static String category_kitchen_printer = "multipleKitchenPrinter";
    public static String delivery_order = "deliveryOrder";
    public static String crm_report = "crmReport";
    public static String cds = "cds";
    public static String split_bill = "splitBill";
    public static String dinein_online = "dineinOnline"; //view dinein table
    public static String card_payment = "cardIntegration";
    public static String wallet = "wallet";
    public static String transfer_stock = "transferStock";
    public static String barcode_print = "barcodeprint";
    public static String membership_card = "membershipCard";
    public static String capto_app = "captoApp";

    public static String ps_reporting_email = "reportingEmail";
    public static String ps_ask_phone = "askPhone"; //for phone number ask

    /**
     * Public and mutable: removing a key makes isHide return false for it and skips its block in
     * disableFun.
     */
    public List<String> restrictList = new ArrayList<>();

    public PlanHelper() {
        setList();
    }

    /**
     * Rebuilds the list from scratch with every key declared above, so when the stored value is
     * "yes" all of them are restricted.
     */
    public void setList() {
        restrictList = new ArrayList<>();
        restrictList.clear();
        restrictList.add(inventory);
        restrictList.add(recipe_inventory);
        restrictList.add(online_store);
        restrictList.add(captain_app);
        restrictList.add(loyalty_point);
        restrictList.add(category_kitchen_printer);
        restrictList.add(delivery_order);
        restrictList.add(crm_report);
        restrictList.add(cds);
        restrictList.add(dinein_online);
        restrictList.add(split_bill);
        restrictList.add(card_payment);
        restrictList.add(wallet);
        restrictList.add(membership_card);
        restrictList.add(partialAmount);
        restrictList.add(advance_order);
        restrictList.add(book_appointment);
        restrictList.add(tip);
        restrictList.add(self_ordering);
        restrictList.add(waiting);
        restrictList.add(token_order);
        restrictList.add(service_charge);
        restrictList.add(capto_app);
        restrictList.add(ps_reporting_email);
        restrictList.add(ps_ask_phone);
        restrictList.add(barcode_print);
        restrictList.add(transfer_stock);
    }

    /**
     * Each block runs only if its key is in restrictList. Keys without a block here, such as
     * captain_app or split_bill, are affected only through isHide. Nothing here restores a setting
     * when the stored value later changes.
     */
    public void disableFun(Context context) {
        String bharat_plan = M.retriveVal(M.key_bharat_plan, context);
        if (bharat_plan != null && !bharat_plan.isEmpty() && bharat_plan.equalsIgnoreCase("yes")) {
            // Turns off both the low-stock alert and punching items with low stock.
            if (restrictList.contains(inventory)) {
                //inventory false
                M.setLowStockAlert(false, context);
                M.setallowlowstockpunch(false, context);
                M.setCustomAllow(M.key_lowstock_alert, false, context);
            }
            if (restrictList.contains(recipe_inventory)) {
                //recipe inventory false
                M.setTrackInventory("false", context);
                M.setDeduction("false", context);
            }
            if (restrictList.contains(online_store)) {
                //customer app false
                M.setCustApp(false, context);
                M.setOnlineOrder(false, context);
            }
            // Loyalty is disabled by setting the points amount to "0" rather than by a flag.
            if (restrictList.contains(loyalty_point)) {
                //loyalty point false
                M.setPointsAmt("0", context);
            }
            if (restrictList.contains(cds)) {
                //dual screen
                M.setDualScreen(false, context);
            }
            if (restrictList.contains(category_kitchen_printer)) {
                //kitchen category printer
                M.setKitchenCatPrinter(false, context);
            }
            if (restrictList.contains(wallet)) {
                //wallet
                M.saveVal(M.key_wallet, "disable", context);
                M.saveVal(M.key_wallet_setting, "disable", context);
                M.saveVal(M.key_wallet_credit, "disable", context);
            }
            if (restrictList.contains(membership_card)) {
                //membership card
                M.saveVal(M.key_card_membership, "false", context);
            }
            if (restrictList.contains(advance_order)) {
                //advance order
                M.setAdvanceOrder("false", context);
            }
            if (restrictList.contains(tip)) {
                //tip
                M.saveVal(M.key_tip_cal, "disable", context);
            }
            // Token orders are switched off through the receipt barcode setting.
            if (restrictList.contains(token_order)) {
                //token order
                M.setReceiptBarcode(false, context);
            }
            // The kiosk value is cleared to null.
            if (restrictList.contains(capto_app)) {
                M.setKiosk(null, context);
            }
            if (restrictList.contains(service_charge)) {
                //service charge
                M.setServiceCharge(false, context);
            }
            if (restrictList.contains(ps_ask_phone)) {
                //customer phone
                M.setCustomAllow(M.key_customer_number, false, context);
            }
            if (restrictList.contains(dinein_online)) {
                //dinein table online
                M.setCustomAllow(M.key_view_dinein, false, context);
            }
        }
    }

    /**
     * Example: with the stored value "YES", isHide("tip") is true and isHide("unknown") is false;
     * with any other or missing value, every key gives false.
     */
    public boolean isHide(String str, Context context) {
        String bharat_plan = M.retriveVal(M.key_bharat_plan, context);
        if (bharat_plan != null && !bharat_plan.isEmpty() && bharat_plan.equalsIgnoreCase("yes")) {
            if (restrictList.contains(str)) {
                return true;
            } else return false;
        } else return false;
    }

}
