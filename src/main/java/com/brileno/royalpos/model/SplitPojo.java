package com.brileno.royalpos.model;

public class SplitPojo {
    String cust_name;
    String cust_phone;
    String payment_mode;
    String split_amount;
    String txn_id;

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getSplit_amount() {
        return split_amount;
    }

    public void setSplit_amount(String split_amount) {
        this.split_amount = split_amount;
    }

    public void setTxn_id(String txn_id) {
        this.txn_id = txn_id;
    }

}
