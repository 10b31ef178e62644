/*
 * Holds a success flag and two stock value totals, all strings, with getters only and no setters.
 */
package com.brileno.royalpos.model;

public class RInvValuationPojo {

    public String getSuccess() {
        return success;
    }

    public String getTotal_stock_costing_value() {
        return total_stock_costing_value;
    }

    public String getTotal_stock_value() {
        return total_stock_value;
    }

    String success;
    String total_stock_costing_value;
    String total_stock_value;
}
