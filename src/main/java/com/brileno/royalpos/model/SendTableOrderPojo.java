/*
 * Gathers a smaller set of order values than SendOrderPojo: customer details, totals, pay mode,
 * tip, and the split and tax lists. All of them are written through setters. No getters exist, so
 * once set the values can be read only from code in this package or by reflection.
 */
package com.brileno.royalpos.model;

import java.util.List;

/**
 * The table is stored under tableid rather than table_id as in SendOrderPojo, so code moving
 * values between the two classes must map that name by hand.
 */
public class SendTableOrderPojo {
    String cash;
    String cust_address;
    String cust_email;
    String cust_name;
    String cust_phone;
    String grand_total;
    String is_split;
    String order_comment;
    String orderid;
    String pay_mode;
    String rest_unique_id;
    String restaurant_id;
    String return_cash;
    List<SplitPojo> split_data;
    String tableid;
    List<Tax> taxes;
    String total_amt;
    String total_split;
    String tip;

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
    }

    public void setCust_email(String cust_email) {
        this.cust_email = cust_email;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public void setIs_split(String is_split) {
        this.is_split = is_split;
    }

    public void setOrder_comment(String order_comment) {
        this.order_comment = order_comment;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setReturn_cash(String return_cash) {
        this.return_cash = return_cash;
    }

    /**
     * This setter and setTaxes keep the passed list reference, so later changes the caller makes
     * to that list are reflected here.
     */
    public void setSplit_data(List<SplitPojo> split_data) {
        this.split_data = split_data;
    }

    public void setTableid(String tableid) {
        this.tableid = tableid;
    }

    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    public void setTotal_amt(String total_amt) {
        this.total_amt = total_amt;
    }

    public void setTotal_split(String total_split) {
        this.total_split = total_split;
    }

}
