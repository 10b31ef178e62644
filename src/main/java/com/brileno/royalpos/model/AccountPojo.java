/*
 * Holds four string fields of an account reply, read through getters only; success is a string
 * here, not a number.
 */
package com.brileno.royalpos.model;

public class AccountPojo {
    String membership_end_date;
    String reseller_id;
    String status;
    String success;

    public String getMembership_end_date() {
        return membership_end_date;
    }

    public String getReseller_id() {
        return reseller_id;
    }

    public String getStatus() {
        return status;
    }

    public String getSuccess() {
        return success;
    }

}
