/*
 * Carries one order's summary: its id, number, type and status, the restaurant and table it
 * belongs to, the user who placed it, its start time, and the money figures total, grand total,
 * cash given and change. Every field is a private String with a getter and no setter, so the class
 * never assigns them itself.
 */
package com.brileno.royalpos.model;

public class FOCOrderPojo {

    private String cash, change_cash, grand_total, order_id, order_no, order_type, rest_unique_id;
    private String restaurant_id, restaurant_name, start_time, status, status_text;
    private String table_id, table_name, total_amt, user_id, username;

    public String getCash() {
        return cash;
    }

    /**
     * Text like the other amounts; no relation between cash, change and grand total is checked
     * here.
     */
    public String getChange_cash() {
        return change_cash;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getRest_unique_id() {
        return rest_unique_id;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getTable_id() {
        return table_id;
    }

    public String getTable_name() {
        return table_name;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }
}
