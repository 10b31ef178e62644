/*
 * Holds one active table or order entry: customer, token, order number and id, amount, people,
 * timing and counts. Most fields are strings; the counts are Integer wrappers that can be null,
 * table_id is a primitive int, and statusCnt stays an org.json JSONArray. Setters exist for most
 * fields, but extra_json and pin have only getters.
 */
package com.brileno.royalpos.model;

import org.json.JSONArray;

public class ActiveTablePojo {
    /**
     * The amount is kept as text, so any arithmetic must parse it first.
     */
    String amount;
    String custnm;
    String custph;
    String display_token;
    String extra_json;
    String merge_tbl;
    String no_of_people;
    String order_id;
    String order_no;
    /**
     * pendingCount, receiptCnt and total_dish are Integer, so each can be null; unboxing one of
     * them into an int then throws NullPointerException.
     */
    Integer pendingCount;
    String pin;
    Integer receiptCnt;
    String sitting;
    /**
     * The start time is a plain string in whatever format it arrives; nothing here parses it.
     */
    String start_time;
    /**
     * Held as a raw JSONArray, not mapped to a typed list.
     */
    JSONArray statusCnt;
    /**
     * Primitive, so it reads 0 when never set rather than null.
     */
    int table_id;
    String table_name;
    String token;
    Integer total_dish;
    String user_id;
    String username;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCustnm() {
        return custnm;
    }

    public void setCustnm(String custnm) {
        this.custnm = custnm;
    }

    public String getCustph() {
        return custph;
    }

    public void setCustph(String custph) {
        this.custph = custph;
    }

    public String getDisplay_token() {
        return display_token;
    }

    public void setDisplay_token(String display_token) {
        this.display_token = display_token;
    }

    public String getExtra_json() {
        return extra_json;
    }

    public String getMerge_tbl() {
        return merge_tbl;
    }

    public void setMerge_tbl(String merge_tbl) {
        this.merge_tbl = merge_tbl;
    }

    public String getNo_of_people() {
        return no_of_people;
    }

    public void setNo_of_people(String no_of_people) {
        this.no_of_people = no_of_people;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public Integer getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(Integer pendingCount) {
        this.pendingCount = pendingCount;
    }

    public String getPin() {
        return pin;
    }

    public Integer getReceiptCnt() {
        return receiptCnt;
    }

    public void setReceiptCnt(Integer receiptCnt) {
        this.receiptCnt = receiptCnt;
    }

    public String getSitting() {
        return sitting;
    }

    public void setSitting(String sitting) {
        this.sitting = sitting;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Returns the stored array itself, so changes made through it show in this object.
     */
    public JSONArray getStatusCnt() {
        return statusCnt;
    }

    public void setStatusCnt(JSONArray statusCnt) {
        this.statusCnt = statusCnt;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getTotal_dish() {
        return total_dish;
    }

    public void setTotal_dish(Integer total_dish) {
        this.total_dish = total_dish;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
