/*
 * Collects the values for one ordered dish line as strings: dish ids and names, quantity, weight,
 * prices with and without tax, discount, saving, status, package links, and lists of preferences
 * and taxes. Most fields have setters only. The getters cover just discount, price and
 * price_without_tax, so code outside this package can write a whole line but read back only those
 * three. Prices and quantities are text, and nothing here checks that they agree, for example that
 * price equals quantity times price_per_dish.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class Order {
    String batch_id;
    String discount;
    String dish_comment;
    String dish_name;
    String dishid;
    String kot_no;
    String mrp;
    String offer_id;
    String order_id;
    String pack_id;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show up in this
     * line. setTaxes_data behaves the same way.
     */
    List<VarPojo> preferences_data;
    /**
     * preferencesid and preferences_data are separate fields, and nothing keeps the id string
     * matching the list.
     */
    String preferencesid;
    String price;
    String price_per_dish;
    String price_per_dish_without_tax;
    String price_without_tax;
    /**
     * quantity and weight are both optional strings and either may be left null. Nothing here
     * decides which one applies.
     */
    String quantity;
    String sale_price;
    String sale_price_without_tax;
    String saving_amt;
    String second_dish_name;
    String status;
    List<Tax> taxes_data;
    String unit_id;
    String weight;

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDish_comment(String dish_comment) {
        this.dish_comment = dish_comment;
    }

    public void setDish_name(String dish_name) {
        this.dish_name = dish_name;
    }

    public void setDishid(String dishid) {
        this.dishid = dishid;
    }

    public void setKot_no(String kot_no) {
        this.kot_no = kot_no;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    /** A package line: the order the customer bought the package with. */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /** A package line: the package its service is taken from. */
    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public void setPreferences_data(List<VarPojo> preferences_data) {
        this.preferences_data = preferences_data;
    }

    public void setPreferencesid(String preferencesid) {
        this.preferencesid = preferencesid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_per_dish(String price_per_dish) {
        this.price_per_dish = price_per_dish;
    }

    public void setPrice_per_dish_without_tax(String price_per_dish_without_tax) {
        this.price_per_dish_without_tax = price_per_dish_without_tax;
    }

    public String getPrice_without_tax() {
        return price_without_tax;
    }

    public void setPrice_without_tax(String price_without_tax) {
        this.price_without_tax = price_without_tax;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public void setSale_price_without_tax(String sale_price_without_tax) {
        this.sale_price_without_tax = sale_price_without_tax;
    }

    public void setSaving_amt(String saving_amt) {
        this.saving_amt = saving_amt;
    }

    public void setSecond_dish_name(String second_dish_name) {
        this.second_dish_name = second_dish_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaxes_data(List<Tax> taxes_data) {
        this.taxes_data = taxes_data;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

}
