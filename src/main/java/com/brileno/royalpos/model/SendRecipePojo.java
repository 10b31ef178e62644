/*
 * Assembles a recipe stock request: restaurant identifiers, supplier, target outlet, shipping
 * address, status, notes, date and a list of Recipe_data lines. Most fields have only setters;
 * getters exist just for the two restaurant ids and the recipe list.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class SendRecipePojo {
    private String restaurant_id;
    private String rest_unique_id;
    private String supplier_id;
    private String notes;
    private String purchase_date;
    /**
     * send_to_outlet_id and send_to are package-private, unlike their neighbours, and are set
     * separately from supplier_id; nothing here requires one or the other to be present.
     */
    String send_to_outlet_id;
    String send_to;
    private String shipping_address;
    private String status;



    public List<Recipe_data> getRecipe_stock_purchase() {
        return recipe_stock_purchase;
    }

    public String getRest_unique_id() {
        return rest_unique_id;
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

    public void setRecipe_stock_purchase(List<Recipe_data> recipe_stock_purchase) {
        this.recipe_stock_purchase = recipe_stock_purchase;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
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

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    /**
     * This list is public and stays null until setRecipe_stock_purchase runs, so
     * getRecipe_stock_purchase may return null.
     */
    public List<Recipe_data> recipe_stock_purchase = null;
}
