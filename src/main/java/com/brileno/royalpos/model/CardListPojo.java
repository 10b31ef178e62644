/*
 * Represents one customer card: its number, issue and expiry dates, current balance, owning
 * customer and outlet, all as text. Setters exist only for the id, card number, balance and
 * customer id, while the dates and outlet id have no setter.
 */
package com.brileno.royalpos.model;

public class CardListPojo {
    String card_expiry_date,card_issue_date,card_number;
    String created_at,current_balance,customer_id;
    String id,outlet_id,updated_at;

    public String getCard_expiry_date() {
        return card_expiry_date;
    }

    public String getCard_issue_date() {
        return card_issue_date;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getCurrent_balance() {
        return current_balance;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getId() {
        return id;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    /**
     * Stores the balance text as given; nothing here checks that it is a number.
     */
    public void setCurrent_balance(String current_balance) {
        this.current_balance = current_balance;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
