/*
 * Read-only summary of one order: grand total, ids, order number and time, part-payment values,
 * two payment mode values and status, all held as text.
 */
package com.brileno.royalpos.model;

public class CustOrderPojo {
    String grand_total;
    String order_id;
    String order_no;
    String order_time;
    /**
     * part_payment_amt and part_payment_flag are separate text values, and nothing here checks
     * that they agree.
     */
    String part_payment_amt;
    String part_payment_flag;
    /**
     * Both pay_mode and payment_mode are kept, and the class does not relate one to the other.
     */
    String pay_mode;
    String payment_mode;
    String status;

    public String getGrand_total() {
        return grand_total;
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

    public String getPart_payment_amt() {
        return part_payment_amt;
    }

    public String getPart_payment_flag() {
        return part_payment_flag;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getStatus() {
        return status;
    }

}
