/*
 * Wraps a success flag, a message, an order count and a list of ReOrderDataPojo entries, all read
 * through getters.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class ReOrderPojo {

    private String message;
    private String order_count;
    private String success;

    public String getMessage() {
        return message;
    }

    public String getOrder_count() {
        return order_count;
    }

    public List<ReOrderDataPojo> getOrder_data() {
        return order_data;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * order_data starts null, so getOrder_data returns null rather than an empty list when it is
     * never filled.
     */
    private List<ReOrderDataPojo> order_data = null;

}
