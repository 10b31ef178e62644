/*
 * Holds a large flat set of settings. Nearly all are Strings, plus one list of FieldPojo and one
 * list of Strings. Values are exposed only through getters, which return each field unchanged;
 * nothing in the class parses, validates or defaults a value. Several settings come as a PIN field
 * beside a matching status field, and several as a status or enable field beside a payment-mode
 * field. Each member of such a pair is read separately, so any rule joining them lives in the
 * calling code.
 */
package com.brileno.royalpos.model;

import java.util.List;

/**
 * No constructor is declared, so the default one leaves every field null. The fields are
 * package-private and have no setters, so values reach an instance only by assignment from code in
 * this package or by reflection. Any getter may therefore return null when its field was never
 * assigned.
 */
public class RoundingPojo {
    /**
     * Pairs like this one, a ..._pin field followed by a ..._pin_status field, recur through the
     * class. The two values are independent Strings and the class never checks one against the
     * other, so whatever rule connects a PIN to its status must live in the reading code.
     */
    String add_wallet_balance_pin;
    String add_wallet_balance_pin_status;
    String address;
    /**
     * Switch-like settings named ..._status, ..._enable, allow_... or is_... are stored as
     * Strings, not booleans. Nothing here converts them, so the set of accepted values and the
     * treatment of null are decided by whoever reads them.
     */
    String admin_access_from_order_screen_status;
    String adv_order_duration;
    String advance_bank_deposite;
    String advance_order;
    String allow_barcode_payment;
    String allow_item_wise_discount;
    String allow_other_pay_modes;
    String allow_payment;
    String allow_update_order;
    String b2b_invoice;
    String barcode_receipt_payment;
    String bharatpe_dynamicqr_payment_mode;
    String bharatpe_dynamicqr_status;
    String bharatpe_edc_payment_mode;
    String bharatpe_edc_status;
    String bharatpe_enable;
    String bingage_enable;
    String brand_name;
    String cancel_item_dinein_pin;
    String cancel_item_dinein_pin_status;
    String cancel_order_pin;
    String cancel_order_pin_status;
    String cancel_previous_date_orders_status;
    String canteen_module;
    String capto_dinein_status;
    String cash_drawer;
    String cashier_price_update_status;
    String cashier_reconsile_stock_status;
    String cashier_stock_add_status;
    String category_tag;
    String change_pay_mode_pin;
    String change_pay_mode_pin_status;
    String check_foc;
    String check_pin_admin;
    String check_pin_cashier;
    String ckka_enable;
    String currency;
    String cust_card_membership_enable;
    /**
     * The only field typed as a list of FieldPojo; unlike the flat Strings it carries structured
     * entries. It can be null when never assigned or an empty list, two cases a caller has to tell
     * apart before iterating.
     */
    List<FieldPojo> customer_custom_fields;
    /**
     * Numeric-looking settings here and below (decimal_value, delivery_price, dine_in_price,
     * foc_amt, take_away_price and similar) are Strings, so a caller doing arithmetic must parse
     * them. For example, Double.parseDouble throws NullPointerException when the field is null and
     * NumberFormatException on other unparseable text.
     */
    String decimal_value;
    String delivery_price;
    String device_summary_pin;
    String device_summary_pin_status;
    String dine_in_price;
    String dinein_order_update_after_print_status;
    String duplicate_print_pin;
    String duplicate_print_pin_status;
    /**
     * dynamicqr_status/dynamicqr_payment_mode and edc_status/edc_payment_mode follow the same
     * shape as the prefixed groups above: a status field next to a payment-mode field, both plain
     * Strings, with no link enforced between them.
     */
    String dynamicqr_payment_mode;
    String dynamicqr_status;
    String edc_payment_mode;
    String edc_status;
    /**
     * Unlike the single-String device and id fields, this one holds a list of Strings. It is null
     * when never assigned, and a caller wanting one terminal must pick it from the list itself.
     */
    List<String> edc_terminal_id;
    String end_day_pin;
    String end_day_pin_status;
    String foc_amt;
    String gst_no;
    String interval_number;
    String is_bharat_plan;
    String is_customer_app_enabled;
    String is_data_updated;
    String is_rounding_on;
    String item_master_on_app;
    String kiosk_url;
    String loyalty_offer_exist;
    String manual_discount_pin;
    String manual_discount_pin_status;
    /**
     * Kept as text: no date parsing or comparison happens here. Its format is whatever was
     * assigned, and any check against the current date belongs to the caller.
     */
    String membership_end_date;
    String mosambee_devices;
    String mosambee_enable;
    String mosambee_mapped_pay_mode;
    /**
     * multiple_price, price_label and other_price_label sit beside the per-type price fields. The
     * class never computes or selects a price from them; it only hands the Strings out.
     */
    String multiple_price;
    String name;
    String nmi_enable;
    String nmi_payment_mode;
    String orders_list_pin;
    String orders_list_pin_status;
    String other_price_label;
    /**
     * This setting exists twice, with and without the outlet_ prefix (see
     * points_per_one_currency), and so does show_item_price_without_tax. The class keeps both
     * copies and never merges them or prefers one, so the caller decides which applies.
     */
    String outlet_points_per_one_currency;
    String outlet_show_item_price_without_tax;
    String packaging_charge;
    String payment_wise_charges;
    String paymentrequest_payment_mode;
    String paymentrequest_status;
    String paytm_enable;
    String phno;
    String phonepe_enable;
    String phonepe_mapped_pay_mode;
    String phonepe_upi_dynamic_qrcode;
    /**
     * pin, check_pin_admin and check_pin_cashier stand outside the ..._pin/..._pin_status pattern.
     * They are kept as separate Strings, and this class draws no connection between them.
     */
    String pin;
    String pinelabs_device_extra;
    String pinelabs_enable;
    String pinelabs_mapped_pay_mode;
    String plan_id;
    String points_per_one_currency;
    String porter_status;
    String price_label;
    String printer_settings_pin;
    String printer_settings_pin_status;
    String razorpay_instore_cloud_enable;
    String razorpay_instore_cloud_payment_mode;
    String recipe_inventory;
    String recipt_footer_phone;
    String reelo_enable;
    String report_restriction_pin;
    String report_restriction_pin_status;
    /**
     * A single String despite the plural name. The class does not split it into separate
     * addresses, so any separator handling is up to the reader.
     */
    String reporting_emails;
    /**
     * rounding_id, rounding_tag and is_rounding_on are the only fields whose names match the class
     * name; the remaining fields cover other settings held side by side with them.
     */
    String rounding_id;
    String rounding_tag;
    String salesman_selection_setting;
    String service_charges;
    String settlement_restriction;
    String show_item_price_without_tax;
    String sms_setting;
    String start_stock_deduct;
    String take_away_price;
    String tip_calculation;
    String tip_calculation_preference;
    String type_of_business;
    String upi_id;
    String upload_photo_per_order_status;
    String urbanpiper_status;
    String werafood_merchant_id;
    String werafoods_status;

    /**
     * Every getter below returns its field exactly as stored, with no default, trimming or
     * conversion, so a field that was never assigned comes back as null.
     */
    public String getAdd_wallet_balance_pin() {
        return add_wallet_balance_pin;
    }

    public String getAdd_wallet_balance_pin_status() {
        return add_wallet_balance_pin_status;
    }

    public String getAddress() {
        return address;
    }

    public String getAdmin_access_from_order_screen_status() {
        return admin_access_from_order_screen_status;
    }

    public String getAdv_order_duration() {
        return adv_order_duration;
    }

    public String getAdvance_bank_deposite() {
        return advance_bank_deposite;
    }

    public String getAdvance_order() {
        return advance_order;
    }

    public String getAllow_barcode_payment() {
        return allow_barcode_payment;
    }

    public String getAllow_item_wise_discount() {
        return allow_item_wise_discount;
    }

    public String getAllow_other_pay_modes() {
        return allow_other_pay_modes;
    }

    public String getAllow_payment() {
        return allow_payment;
    }

    public String getAllow_update_order() {
        return allow_update_order;
    }

    public String getB2b_invoice() {
        return b2b_invoice;
    }

    public String getBarcode_receipt_payment() {
        return barcode_receipt_payment;
    }

    public String getBharatpe_dynamicqr_payment_mode() {
        return bharatpe_dynamicqr_payment_mode;
    }

    public String getBharatpe_dynamicqr_status() {
        return bharatpe_dynamicqr_status;
    }

    public String getBharatpe_edc_payment_mode() {
        return bharatpe_edc_payment_mode;
    }

    public String getBharatpe_edc_status() {
        return bharatpe_edc_status;
    }

    public String getBharatpe_enable() {
        return bharatpe_enable;
    }

    public String getBingage_enable() {
        return bingage_enable;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getCancel_item_dinein_pin() {
        return cancel_item_dinein_pin;
    }

    public String getCancel_item_dinein_pin_status() {
        return cancel_item_dinein_pin_status;
    }

    public String getCancel_order_pin() {
        return cancel_order_pin;
    }

    public String getCancel_order_pin_status() {
        return cancel_order_pin_status;
    }

    public String getCancel_previous_date_orders_status() {
        return cancel_previous_date_orders_status;
    }

    public String getCanteen_module() {
        return canteen_module;
    }

    public String getCapto_dinein_status() {
        return capto_dinein_status;
    }

    public String getCash_drawer() {
        return cash_drawer;
    }

    public String getCashier_price_update_status() {
        return cashier_price_update_status;
    }

    public String getCashier_reconsile_stock_status() {
        return cashier_reconsile_stock_status;
    }

    public String getCashier_stock_add_status() {
        return cashier_stock_add_status;
    }

    public String getCategory_tag() {
        return category_tag;
    }

    public String getChange_pay_mode_pin() {
        return change_pay_mode_pin;
    }

    public String getChange_pay_mode_pin_status() {
        return change_pay_mode_pin_status;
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

    public String getCkka_enable() {
        return ckka_enable;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCust_card_membership_enable() {
        return cust_card_membership_enable;
    }

    /**
     * Returns the stored list itself, not a copy. Additions or removals made by a caller therefore
     * change this object's state for all later readers.
     */
    public List<FieldPojo> getCustomer_custom_fields() {
        return customer_custom_fields;
    }

    public String getDecimal_value() {
        return decimal_value;
    }

    public String getDelivery_price() {
        return delivery_price;
    }

    public String getDevice_summary_pin() {
        return device_summary_pin;
    }

    public String getDevice_summary_pin_status() {
        return device_summary_pin_status;
    }

    public String getDine_in_price() {
        return dine_in_price;
    }

    public String getDinein_order_update_after_print_status() {
        return dinein_order_update_after_print_status;
    }

    public String getDuplicate_print_pin() {
        return duplicate_print_pin;
    }

    public String getDuplicate_print_pin_status() {
        return duplicate_print_pin_status;
    }

    public String getDynamicqr_payment_mode() {
        return dynamicqr_payment_mode;
    }

    public String getDynamicqr_status() {
        return dynamicqr_status;
    }

    public String getEdc_payment_mode() {
        return edc_payment_mode;
    }

    public String getEdc_status() {
        return edc_status;
    }

    /**
     * Like the other list getter, this hands out the reference held by this object, so the list
     * can be modified through the result. It returns null when the field was never assigned.
     */
    public List<String> getEdc_terminal_id() {
        return edc_terminal_id;
    }

    public String getEnd_day_pin() {
        return end_day_pin;
    }

    public String getEnd_day_pin_status() {
        return end_day_pin_status;
    }

    public String getFoc_amt() {
        return foc_amt;
    }

    public String getGst_no() {
        return gst_no;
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

    public String getIs_data_updated() {
        return is_data_updated;
    }

    public String getIs_rounding_on() {
        return is_rounding_on;
    }

    public String getItem_master_on_app() {
        return item_master_on_app;
    }

    public String getKiosk_url() {
        return kiosk_url;
    }

    public String getLoyalty_offer_exist() {
        return loyalty_offer_exist;
    }

    public String getManual_discount_pin() {
        return manual_discount_pin;
    }

    public String getManual_discount_pin_status() {
        return manual_discount_pin_status;
    }

    public String getMembership_end_date() {
        return membership_end_date;
    }

    public String getMosambee_devices() {
        return mosambee_devices;
    }

    public String getMosambee_enable() {
        return mosambee_enable;
    }

    public String getMosambee_mapped_pay_mode() {
        return mosambee_mapped_pay_mode;
    }

    public String getMultiple_price() {
        return multiple_price;
    }

    public String getName() {
        return name;
    }

    public String getNmi_enable() {
        return nmi_enable;
    }

    public String getNmi_payment_mode() {
        return nmi_payment_mode;
    }

    public String getOrders_list_pin() {
        return orders_list_pin;
    }

    public String getOrders_list_pin_status() {
        return orders_list_pin_status;
    }

    public String getOther_price_label() {
        return other_price_label;
    }

    public String getOutlet_points_per_one_currency() {
        return outlet_points_per_one_currency;
    }

    public String getOutlet_show_item_price_without_tax() {
        return outlet_show_item_price_without_tax;
    }

    public String getPackaging_charge() {
        return packaging_charge;
    }

    public String getPayment_wise_charges() {
        return payment_wise_charges;
    }

    public String getPaymentrequest_payment_mode() {
        return paymentrequest_payment_mode;
    }

    public String getPaymentrequest_status() {
        return paymentrequest_status;
    }

    public String getPaytm_enable() {
        return paytm_enable;
    }

    public String getPhno() {
        return phno;
    }

    public String getPhonepe_enable() {
        return phonepe_enable;
    }

    public String getPhonepe_mapped_pay_mode() {
        return phonepe_mapped_pay_mode;
    }

    public String getPhonepe_upi_dynamic_qrcode() {
        return phonepe_upi_dynamic_qrcode;
    }

    public String getPin() {
        return pin;
    }

    public String getPinelabs_device_extra() {
        return pinelabs_device_extra;
    }

    public String getPinelabs_enable() {
        return pinelabs_enable;
    }

    public String getPinelabs_mapped_pay_mode() {
        return pinelabs_mapped_pay_mode;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPoints_per_one_currency() {
        return points_per_one_currency;
    }

    public String getPorter_status() {
        return porter_status;
    }

    public String getPrice_label() {
        return price_label;
    }

    public String getPrinter_settings_pin() {
        return printer_settings_pin;
    }

    public String getPrinter_settings_pin_status() {
        return printer_settings_pin_status;
    }

    public String getRazorpay_instore_cloud_enable() {
        return razorpay_instore_cloud_enable;
    }

    public String getRazorpay_instore_cloud_payment_mode() {
        return razorpay_instore_cloud_payment_mode;
    }

    public String getRecipe_inventory() {
        return recipe_inventory;
    }

    public String getRecipt_footer_phone() {
        return recipt_footer_phone;
    }

    public String getReelo_enable() {
        return reelo_enable;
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

    public String getRounding_id() {
        return rounding_id;
    }

    public String getRounding_tag() {
        return rounding_tag;
    }

    public String getSalesman_selection_setting() {
        return salesman_selection_setting;
    }

    public String getService_charges() {
        return service_charges;
    }

    public String getSettlement_restriction() {
        return settlement_restriction;
    }

    public String getShow_item_price_without_tax() {
        return show_item_price_without_tax;
    }

    public String getSms_setting() {
        return sms_setting;
    }

    public String getStart_stock_deduct() {
        return start_stock_deduct;
    }

    public String getTake_away_price() {
        return take_away_price;
    }

    public String getTip_calculation() {
        return tip_calculation;
    }

    public String getTip_calculation_preference() {
        return tip_calculation_preference;
    }

    public String getType_of_business() {
        return type_of_business;
    }

    public String getUpi_id() {
        return upi_id;
    }

    public String getUpload_photo_per_order_status() {
        return upload_photo_per_order_status;
    }

    public String getUrbanpiper_status() {
        return urbanpiper_status;
    }

    public String getWerafood_merchant_id() {
        return werafood_merchant_id;
    }

    public String getWerafoods_status() {
        return werafoods_status;
    }

}
