/*
 * Write-only holder: callers fill the restaurant, order, table, user, token and display_token
 * values through setters, plus a list of Order lines. The class offers no getters.
 */
package com.brileno.royalpos.model;

import java.util.List;

/** Body of finedine_update_order: the lines of a table order sent from OrderScreen. */
public class DineInOrderPojo {
    String restaurant_id;
    String rest_unique_id;
    String orderid;
    String table_id;
    String user_id;
    String order_no;
    /**
     * token and display_token are separate fields, each set on its own.
     */
    String token;
    String display_token;
    /**
     * setOrder stores the caller's list itself, so lines added to that list later are included
     * too.
     */
    List<Order> order;

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDisplay_token(String display_token) {
        this.display_token = display_token;
    }

    public void setOrder(List<Order> order) {
        this.order = order;
    }
}
