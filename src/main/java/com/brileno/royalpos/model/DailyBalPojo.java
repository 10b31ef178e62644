/*
 * Carries a balance id and a daily-balance-added value, both text and read through getters only.
 */
package com.brileno.royalpos.model;

public class DailyBalPojo {

    String balance_id;
    String daily_balance_addded;

    public String getBalance_id() {
        return balance_id;
    }

    public String getDaily_balance_addded() {
        return daily_balance_addded;
    }
}
