/*
 * Read-only holder for device settings and member details: payment permission values, balance and
 * foc values, last_order_no, member id, role and username, a pin, a nested Restaurant and an int
 * success value.
 */
package com.brileno.royalpos.model;

public class DeviceCodePojo {
    String allow_barcode_payment;
    String allow_payment;
    String balance_id;
    String check_foc;
    String daily_balance_addded;
    String foc_amt;
    String foc_order_amt;
    String last_order_no;
    String member_id;
    String member_role_id;
    String member_username;
    String message;
    String pin;
    /**
     * getRestaurant returns this nested object, or null when it was never filled.
     */
    Restaurant restaurant;
    /**
     * This is a primitive int, so it reads 0 when unset, unlike the String fields, which read
     * null.
     */
    int success;

    public String getAllow_barcode_payment() {
        return allow_barcode_payment;
    }

    public String getAllow_payment() {
        return allow_payment;
    }

    public String getBalance_id() {
        return balance_id;
    }

    public String getCheck_foc() {
        return check_foc;
    }

    public String getDaily_balance_addded() {
        return daily_balance_addded;
    }

    public String getFoc_amt() {
        return foc_amt;
    }

    public String getFoc_order_amt() {
        return foc_order_amt;
    }

    public String getLast_order_no() {
        return last_order_no;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_role_id() {
        return member_role_id;
    }

    public String getMember_username() {
        return member_username;
    }

    public String getMessage() {
        return message;
    }

    public String getPin() {
        return pin;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public int getSuccess() {
        return success;
    }

}
