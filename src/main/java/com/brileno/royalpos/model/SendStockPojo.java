/*
 * Has the same shape as SendRecipePojo but carries Stock_update lines and a single restaurant id.
 * Supplier, outlet target, shipping address, status, notes and date can only be set, while
 * restaurant_id and the list also have getters.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class SendStockPojo {
    private String restaurant_id;

    private String supplier_id;
    private String notes;
    private String purchase_date;
    /**
     * send_to_outlet_id and send_to are package-private, unlike the private fields around them.
     */
    String send_to_outlet_id;
    String send_to;
    private String shipping_address;
    private String status;

    public List<Stock_update> getStock_update() {
        return stock_update;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }



    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setSend_to(String send_to) {
        this.send_to = send_to;
    }

    public void setSend_to_outlet_id(String send_to_outlet_id) {
        this.send_to_outlet_id = send_to_outlet_id;
    }

    public void setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStock_update(List<Stock_update> stock_update) {
        this.stock_update = stock_update;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    /**
     * This list is public and null until setStock_update runs; the getter returns this same list,
     * so adding to it changes the stored list.
     */
    public List<Stock_update> stock_update = null;

}
