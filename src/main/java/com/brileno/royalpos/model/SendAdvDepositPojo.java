/*
 * Assembles a deposit request from setters only: user and restaurant ids, a list of AdvDataPojo
 * entries, notes, a deposit amount and a difference amount; there are no getters.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class SendAdvDepositPojo {
    String user_id;
    String restaurant_id;
    List<AdvDataPojo> bank_deposit_data;
    String notes;
    /**
     * Both amounts are strings set on their own; nothing here computes difference_amt from
     * bank_deposite_amt or from the list.
     */
    String bank_deposite_amt;
    String difference_amt;

    public void setBank_deposit_data(List<AdvDataPojo> bank_deposit_data) {
        this.bank_deposit_data = bank_deposit_data;
    }

    public void setBank_deposite_amt(String bank_deposite_amt) {
        this.bank_deposite_amt = bank_deposite_amt;
    }

    public void setDifference_amt(String difference_amt) {
        this.difference_amt = difference_amt;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
