/*
 * Holds a simple order record with customer contact fields, tax, totals, type, status and
 * restaurant id. It keeps its dishes as a list of Dish_datum and any extra named values in a map.
 * Among the fields, only dish_data and order_id have setters, and the rest are read-only.
 */
package com.brileno.royalpos.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Order_datum {

    private String cust_Address;

    private String cust_email;

    private String cust_name;

    private String cust_phone;

    private String gst;

    private String grand_total;

    /**
     * order_id is a boxed Integer while the other values are strings, so it can be null, and
     * unboxing it to int in that state throws a NullPointerException.
     */
    private Integer order_id;

    private String order_type;

    private String packaging_charge;

    private String restaurant_id;

    private String status;

    private String total_amt;

    private List<Dish_datum> dish_data = null;

    /**
     * The map is created empty for each instance, so it is never null. A repeated name passed to
     * setAdditionalProperty replaces the earlier value. getAdditionalProperties returns this same
     * map, so a caller's edits change the object.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getCust_Address() {
        return cust_Address;
    }

    public String getCust_email() {
        return cust_email;
    }

    public String getCust_name() {
        return cust_name;
    }

    public String getCust_phone() {
        return cust_phone;
    }

    public List<Dish_datum> getDish_data() {
        return dish_data;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public String getGst() {
        return gst;
    }

    public Integer getOrder_id() {
        return order_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getPackaging_charge() {
        return packaging_charge;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public void setDish_data(List<Dish_datum> dish_data) {
        this.dish_data = dish_data;
    }


    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }
}
