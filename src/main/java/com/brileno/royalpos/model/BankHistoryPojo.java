/*
 * Describes one bank deposit entry: the deposited amount, its time, notes, the linked daily
 * balance id and the user who made it. The class only reads its package-private fields and never
 * sets them.
 */
package com.brileno.royalpos.model;

public class BankHistoryPojo {

    String bank_deposite;
    String daily_balance_id;
    String deposite_time;
    String notes;
    String user_id;
    String username;

    public String getBank_deposite() {
        return bank_deposite;
    }

    public String getDaily_balance_id() {
        return daily_balance_id;
    }

    public String getDeposite_time() {
        return deposite_time;
    }

    public String getNotes() {
        return notes;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }
}
