/*
 * Holds the reply to a staff login: an int success code, permission and FOC settings, device and
 * balance details, opening balance and time, the last order number and a PIN. All are Strings
 * except success. Values are read through getters, and only pin has a setter.
 */
package com.brileno.royalpos.model;

public class WaiterLoginPojo {
    String allow_barcode_payment,allow_payment,check_foc,daily_balance_addded,device_id,foc_amt,foc_order_amt,last_order_no,op_time,opening_bal,balance_id,pin;
    /**
     * An int, so it defaults to 0 when nothing assigns it.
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

    public String getDevice_id() {
        return device_id;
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

    public String getOp_time() {
        return op_time;
    }

    public String getOpening_bal() {
        return opening_bal;
    }

    public String getPin() {
        return pin;
    }

    public int getSuccess() {
        return success;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
