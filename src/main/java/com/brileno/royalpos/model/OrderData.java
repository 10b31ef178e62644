/*
 * Holds one order's header values: tokens, order number, discounts, offer, tip, service charge and
 * an opaque extra_json string. It also holds the order's line items as a list of OrderDetailPojo.
 * Values pass straight through the getters and setters without conversion or checks.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class OrderData {

    /**
     * token and display_token are separate fields, so setting one leaves the other untouched.
     */
    private String token, display_token;

    private String order_no;

    /**
     * bill_amt_discount and discount are independent strings, and nothing here keeps them
     * consistent with each other or with the items.
     */
    private String bill_amt_discount;

    private String discount;

    private String extra_json;

    private String offer_name;

    private String offer_id;

    private String tip, service_charge;

    /** How often the bill of this order has been printed. */
    private int printcnt;

    /**
     * printcnt is a primitive int, so it reads 0, not null, when never assigned, and this class
     * has no setter to change it.
     */
    public int getPrintcnt() {
        return printcnt;
    }

    public String getBill_amt_discount() {
        return bill_amt_discount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDisplay_token() {
        return display_token;
    }

    public String getExtra_json() {
        return extra_json;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public List<OrderDetailPojo> getOrder_detail() {
        return order_detail;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getService_charge() {
        return service_charge;
    }

    public String getTip() {
        return tip;
    }

    public String getToken() {
        return token;
    }


    /**
     * order_detail starts null, so getOrder_detail returns null until setOrder_detail is called.
     * The setter stores the caller's list reference, not a copy.
     */
    private List<OrderDetailPojo> order_detail = null;

    public void setBill_amt_discount(String bill_amt_discount) {
        this.bill_amt_discount = bill_amt_discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDisplay_token(String display_token) {
        this.display_token = display_token;
    }

    public void setExtra_json(String extra_json) {
        this.extra_json = extra_json;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public void setOffer_name(String offer_name) {
        this.offer_name = offer_name;
    }

    public void setOrder_detail(List<OrderDetailPojo> order_detail) {
        this.order_detail = order_detail;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
