/*
 * Holds one day's sales as date, order count and amount strings, plus a map of extra named
 * properties.
 */
package com.brileno.royalpos.model;

import java.util.HashMap;
import java.util.Map;

public class SalesPojo {

    private String date;
    private String total_orders;
    private String total_sales_amount;
    /**
     * setAdditionalProperty replaces any earlier value stored under the same name, and
     * getAdditionalProperties returns this live map, so a caller's edits to it change this object.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getDate() {
        return date;
    }

    public String getTotal_orders() {
        return total_orders;
    }

    public String getTotal_sales_amount() {
        return total_sales_amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTotal_orders(String total_orders) {
        this.total_orders = total_orders;
    }

    public void setTotal_sales_amount(String total_sales_amount) {
        this.total_sales_amount = total_sales_amount;
    }
}
