/*
 * Holds one ledger entry as plain strings: balances, amount, customer, order, outlet and user
 * identifiers, plus timestamps. Fields are package-private and only getters are defined, so values
 * are assigned by same-package code or by reflection. Every field stays null until then.
 */
package com.brileno.royalpos.model;

public class LedgerPojo {

    String id,transaction_type,payment_mode;
    /**
     * Balances and amounts are kept as text, so callers must parse them and handle null or
     * non-numeric content themselves.
     */
    String added_balance;
    String amount;
    String current_balance;
    String customer_id;
    String customer_membership_id;

    String minus_balance;
    String new_balance;
    String order_id;
    String order_no;
    String order_time;
    String outlet_id;

    String payment_mode_text;
    String transaction_date_time;
    /**
     * updated_at and created_at have no getters here, so classes outside the package cannot read
     * them.
     */
    String updated_at;
    String user_id;
    String created_at;


    public String getAdded_balance() {
        return added_balance;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrent_balance() {
        return current_balance;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_membership_id() {
        return customer_membership_id;
    }

    public String getId() {
        return id;
    }

    public String getMinus_balance() {
        return minus_balance;
    }

    public String getNew_balance() {
        return new_balance;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getPayment_mode_text() {
        return payment_mode_text;
    }

    public String getTransaction_date_time() {
        return transaction_date_time;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public String getUser_id() {
        return user_id;
    }
}
