/*
 * Holds one order's id, number, type, timestamp and start time as strings with getters only; it is
 * the element type of ReOrderPojo's order_data list.
 */
package com.brileno.royalpos.model;

public class ReOrderDataPojo {

    private String order_id;
    private String order_no;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_timestamp() {
        return order_timestamp;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getStart_time() {
        return start_time;
    }

    private String order_timestamp;
    private String order_type;
    private String start_time;
}
