/*
 * Carries one order's header values as strings, together with its list of OrderDetailPojo lines,
 * and runs no logic of its own. Five fields have a getter but no setter: display_token, id,
 * order_details, payment_mode and sitting. Code outside this package can therefore fill them only
 * by reflection, and they stay null otherwise.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class KitchenOrderPojo {
    String cust_name;
    String display_token;
    String id;
    /**
     * getOrder_details returns this same list reference, not a copy, so a caller that edits the
     * list changes this order. It is null until something fills it, so readers must check before
     * iterating.
     */
    List<OrderDetailPojo> order_details;
    String order_id;
    String order_no;
    /**
     * order_time is kept as plain text and no format is parsed or checked here. Any comparison or
     * sorting by time must parse it first.
     */
    String order_time;
    String order_type;
    String payment_mode;
    String sitting;
    String table_id;
    String table_name;
    String token;
    String userid;
    String username;

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getDisplay_token() {
        return display_token;
    }

    public String getId() {
        return id;
    }

    public List<OrderDetailPojo> getOrder_details() {
        return order_details;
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

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getSitting() {
        return sitting;
    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
