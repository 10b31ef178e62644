/*
 * Collects the values sent to update or settle an order: ids for the order, user and restaurant;
 * amounts for totals, discounts, cash, part payments and refunds; cancellation details; comments;
 * and a list of Tax entries. Every field has only a setter, so a caller fills the object and
 * nothing here reads, sums or checks the values.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class UpdateOrderPojo {
    private String bill_amt_discount;
    private String cancellation_date_time,order_comment;

    /**
     * A single String, not a list, so a caller must combine several ids into one text before
     * calling setOrder_detail_ids.
     */
    private String order_detail_ids;
    /**
     * part_payment_flag and part_payment_amt are set independently; nothing here requires the
     * amount when the flag is set.
     */
    private String part_payment_flag;

    public void setBill_amt_discount(String bill_amt_discount) {
        this.bill_amt_discount = bill_amt_discount;
    }

    public void setCancellation_date_time(String cancellation_date_time) {
        this.cancellation_date_time = cancellation_date_time;
    }

    public void setCancellation_reason(String cancellation_reason) {
        this.cancellation_reason = cancellation_reason;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public void setInventory_consume(String inventory_consume) {
        this.inventory_consume = inventory_consume;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public void setOrder_comment(String order_comment) {
        this.order_comment = order_comment;
    }

    public void setOrder_detail_ids(String order_detail_ids) {
        this.order_detail_ids = order_detail_ids;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPart_payment_amt(String part_payment_amt) {
        this.part_payment_amt = part_payment_amt;
    }

    public void setPart_payment_flag(String part_payment_flag) {
        this.part_payment_flag = part_payment_flag;
    }

    public void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public void setRefund_amt_pay_mode(String refund_amt_pay_mode) {
        this.refund_amt_pay_mode = refund_amt_pay_mode;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    private String cancellation_reason;

    public void setReturn_cash(String return_cash) {
        this.return_cash = return_cash;
    }

    /**
     * Held as raw text; no JSON is parsed or checked here.
     */
    public void setRounding_json(String rounding_json) {
        this.rounding_json = rounding_json;
    }

    /**
     * Keeps the caller's list reference. The field starts as null, so an object that never had
     * setTaxes called holds no list.
     */
    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    public void setTotal_amt(String total_amt) {
        this.total_amt = total_amt;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    private String cash;
    private String discount;
    /**
     * grand_total, discount, bill_amt_discount and total_amt are all plain text: total_amt "100"
     * with discount "10" does not set grand_total to "90", so the caller must set it.
     */
    private String grand_total;
    private String inventory_consume;
    private String offer_id;

    private String order_id;
    private String part_payment_amt;
    private String refund_amount;
    private String refund_amt_pay_mode;
    private String rest_unique_id;

    private String restaurant_id;

    private String return_cash;
    private String rounding_json;
    private List<Tax> taxes = null;
    private String total_amt;
    private String user_id;

}
