/*
 * Holds an outlet's profile and feature settings as read-only strings. These cover identity and
 * contact details, tax and currency, rounding, wallet, loyalty points, stock and recipe switches,
 * PIN checks and order options. All 78 fields have a getter and none has a setter, so values are
 * set only within this package or by reflection, and any field left unset reads as null. Flags,
 * amounts and counts are all text, so each reader decides how to parse and compare them. The class
 * applies no defaults or validation.
 */
package com.brileno.royalpos.model;

public class Restaurant {
    /**
     * The stock switches (add, transfer, reconcile, consumption and request, for items and
     * recipes) are separate strings. One being on says nothing about the others, so each flow must
     * read its own flag.
     */
    String add_item_stock_status;
    String add_recipe_stock_status;
    String address;
    String adv_order_duration;
    String advance_order;
    String allow_item_wise_discount;
    String allow_update_order;
    String barcode_receipt_payment;
    String brand_name;
    String brand_stock_expiry_date_module;
    String brand_user_id;
    String business_id;
    String cancel_previous_date_orders_status;
    String cash_drawer;
    /**
     * check_foc and foc_amt are independent, and nothing here ties the amount to the flag.
     */
    String check_foc;
    String check_pin_admin;
    String check_pin_cashier;
    String country_name;
    String country_phonecode;
    String currency;
    /**
     * decimal_value is text, so a numeric use must parse it first. Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    String decimal_value;
    String email;
    String foc_amt;
    String food_court_id;
    String food_court_uniqueid;
    String gst_no;
    String id;
    String interval_number;
    String is_bharat_plan;
    String is_customer_app_enabled;
    /**
     * is_rounding_on, rounding_id and rounding_tag are three separate fields. PaymentModePojo has
     * its own is_rounding_on, and nothing here says which applies when both are set.
     */
    String is_rounding_on;
    String item_master_on_app;
    String item_stock_consumption_status;
    String item_stock_request_status;
    String item_wise_recipe_consumption_status;
    String item_wise_tax;
    String logo;
    /**
     * Stored as text, and no date format is parsed or enforced here.
     */
    String membership_end_date;
    String name;
    String online_order_status;
    /**
     * outlet_points_per_one_currency and points_per_one_currency are separate values, and neither
     * falls back to the other.
     */
    String outlet_points_per_one_currency;
    /**
     * outlet_show_item_price_without_tax and show_item_price_without_tax are read independently,
     * and nothing here merges them.
     */
    String outlet_show_item_price_without_tax;
    String outlet_type;
    String packaging_charge;
    String phno;
    /**
     * pin and report_restriction_pin come with no comparison method. Any check against entered
     * input happens in the code that reads them.
     */
    String pin;
    String plan_id;
    String po_request_to;
    String po_stock_approval;
    String points_per_one_currency;
    String raw_material_stock_request_status;
    String recipe_inventory;
    String recipe_stock_consumption_status;
    String recipt_footer_phone;
    String reconcile_item_stock_status;
    String reconcile_recipe_stock_status;
    String report_restriction_pin;
    String report_restriction_pin_status;
    /**
     * Kept as one string, and nothing here splits it into separate addresses.
     */
    String reporting_emails;
    String rest_unique_id;
    String rounding_id;
    String rounding_tag;
    /**
     * service_charges and packaging_charge are amounts held as text that must be parsed before use
     * in totals.
     */
    String service_charges;
    String show_item_price_without_tax;
    String start_stock_deduct;
    String state;
    String stock_expiry_module;
    /**
     * tip_calculation and tip_calculation_preference are separate strings, and neither is derived
     * from the other.
     */
    String tip_calculation;
    String tip_calculation_preference;
    String transfer_item_stock_status;
    String transfer_recipe_stock_status;
    String type_of_business;
    String username;
    /**
     * The five wallet fields (accessibility, credit, name, setting, status) are independent
     * strings, and nothing here keeps them consistent.
     */
    String wallet_accessibility;
    String wallet_credit;
    String wallet_name;
    String wallet_setting;
    String wallet_status;

    public String getAdd_item_stock_status() {
        return add_item_stock_status;
    }

    public String getAdd_recipe_stock_status() {
        return add_recipe_stock_status;
    }

    public String getAddress() {
        return address;
    }

    public String getAdv_order_duration() {
        return adv_order_duration;
    }

    public String getAdvance_order() {
        return advance_order;
    }

    public String getAllow_item_wise_discount() {
        return allow_item_wise_discount;
    }

    public String getAllow_update_order() {
        return allow_update_order;
    }

    public String getBarcode_receipt_payment() {
        return barcode_receipt_payment;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_stock_expiry_date_module() {
        return brand_stock_expiry_date_module;
    }

    public String getBrand_user_id() {
        return brand_user_id;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public String getCancel_previous_date_orders_status() {
        return cancel_previous_date_orders_status;
    }

    public String getCash_drawer() {
        return cash_drawer;
    }

    public String getCheck_foc() {
        return check_foc;
    }

    public String getCheck_pin_admin() {
        return check_pin_admin;
    }

    public String getCheck_pin_cashier() {
        return check_pin_cashier;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCountry_phonecode() {
        return country_phonecode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDecimal_value() {
        return decimal_value;
    }

    public String getEmail() {
        return email;
    }

    public String getFoc_amt() {
        return foc_amt;
    }

    public String getFood_court_id() {
        return food_court_id;
    }

    public String getFood_court_uniqueid() {
        return food_court_uniqueid;
    }

    public String getGst_no() {
        return gst_no;
    }

    public String getId() {
        return id;
    }

    public String getInterval_number() {
        return interval_number;
    }

    public String getIs_bharat_plan() {
        return is_bharat_plan;
    }

    public String getIs_customer_app_enabled() {
        return is_customer_app_enabled;
    }

    public String getIs_rounding_on() {
        return is_rounding_on;
    }

    public String getItem_master_on_app() {
        return item_master_on_app;
    }

    public String getItem_stock_consumption_status() {
        return item_stock_consumption_status;
    }

    public String getItem_stock_request_status() {
        return item_stock_request_status;
    }

    public String getItem_wise_recipe_consumption_status() {
        return item_wise_recipe_consumption_status;
    }

    public String getItem_wise_tax() {
        return item_wise_tax;
    }

    public String getLogo() {
        return logo;
    }

    public String getMembership_end_date() {
        return membership_end_date;
    }

    public String getName() {
        return name;
    }

    public String getOnline_order_status() {
        return online_order_status;
    }

    public String getOutlet_points_per_one_currency() {
        return outlet_points_per_one_currency;
    }

    public String getOutlet_show_item_price_without_tax() {
        return outlet_show_item_price_without_tax;
    }

    public String getOutlet_type() {
        return outlet_type;
    }

    public String getPackaging_charge() {
        return packaging_charge;
    }

    public String getPhno() {
        return phno;
    }

    public String getPin() {
        return pin;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPo_request_to() {
        return po_request_to;
    }

    public String getPo_stock_approval() {
        return po_stock_approval;
    }

    public String getPoints_per_one_currency() {
        return points_per_one_currency;
    }

    public String getRaw_material_stock_request_status() {
        return raw_material_stock_request_status;
    }

    public String getRecipe_inventory() {
        return recipe_inventory;
    }

    public String getRecipe_stock_consumption_status() {
        return recipe_stock_consumption_status;
    }

    public String getRecipt_footer_phone() {
        return recipt_footer_phone;
    }

    public String getReconcile_item_stock_status() {
        return reconcile_item_stock_status;
    }

    public String getReconcile_recipe_stock_status() {
        return reconcile_recipe_stock_status;
    }

    public String getReport_restriction_pin() {
        return report_restriction_pin;
    }

    public String getReport_restriction_pin_status() {
        return report_restriction_pin_status;
    }

    public String getReporting_emails() {
        return reporting_emails;
    }

    public String getRest_unique_id() {
        return rest_unique_id;
    }

    public String getRounding_id() {
        return rounding_id;
    }

    public String getRounding_tag() {
        return rounding_tag;
    }

    public String getService_charges() {
        return service_charges;
    }

    public String getShow_item_price_without_tax() {
        return show_item_price_without_tax;
    }

    public String getStart_stock_deduct() {
        return start_stock_deduct;
    }

    public String getState() {
        return state;
    }

    public String getStock_expiry_module() {
        return stock_expiry_module;
    }

    public String getTip_calculation() {
        return tip_calculation;
    }

    public String getTip_calculation_preference() {
        return tip_calculation_preference;
    }

    public String getTransfer_item_stock_status() {
        return transfer_item_stock_status;
    }

    public String getTransfer_recipe_stock_status() {
        return transfer_recipe_stock_status;
    }

    public String getType_of_business() {
        return type_of_business;
    }

    public String getUsername() {
        return username;
    }

    public String getWallet_accessibility() {
        return wallet_accessibility;
    }

    public String getWallet_credit() {
        return wallet_credit;
    }

    public String getWallet_name() {
        return wallet_name;
    }

    public String getWallet_setting() {
        return wallet_setting;
    }

    public String getWallet_status() {
        return wallet_status;
    }

}
