/*
 * Holds one row of an order list: number and id, type, status, customer name and phone, table,
 * token, payment fields and money totals. order_id is a long and user_id an int, while every other
 * value, amounts included, is a string. From outside the package, cash, change_cash, status_text,
 * token_no and user_id can only be written. Likewise foc_order_status, sitting, table_id and
 * table_name can only be read.
 */
package com.brileno.royalpos.model;

public class OrderListPojo {
    String cash;
    String change_cash;
    String cust_name;
    String cust_phone;
    String display_token;
    String foc_order_status;
    /**
     * grand_total and total_amt are separate strings, and nothing computes one from the other.
     */
    String grand_total;
    String issend;
    /**
     * A primitive long, so an unset id reads as 0 rather than null. That cannot be told apart from
     * a real id of 0.
     */
    long order_id;
    String order_no;
    String order_type;
    /**
     * pay_mode and payment_mode are two fields with their own accessors, and setting one leaves
     * the other unchanged.
     */
    String pay_mode;
    String payment_mode;
    String sitting;
    String start_time;
    /**
     * status and status_text are independent, and setStatus_text does not change status.
     */
    String status;
    String status_text;
    String table_id;
    String table_name;
    String token_no;
    String total_amt;
    /**
     * An int that defaults to 0 and has no getter. Once set, it can be read only inside this
     * package or by reflection.
     */
    int user_id;

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setChange_cash(String change_cash) {
        this.change_cash = change_cash;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getCust_phone() {
        return cust_phone;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public String getDisplay_token() {
        return display_token;
    }

    public void setDisplay_token(String display_token) {
        this.display_token = display_token;
    }

    public String getFoc_order_status() {
        return foc_order_status;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public String getIssend() {
        return issend;
    }

    public void setIssend(String issend) {
        this.issend = issend;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getSitting() {
        return sitting;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getTable_id() {
        return table_id;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setToken_no(String token_no) {
        this.token_no = token_no;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public void setTotal_amt(String total_amt) {
        this.total_amt = total_amt;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

}
