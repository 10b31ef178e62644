/*
 * Describes one item sale line by dish, order, payment mode, price, product number and quantity,
 * all stored as strings.
 */
package com.brileno.royalpos.model;

public class RItemSalePojo {

    /**
     * This field is package-private, unlike the others, so same-package code may also assign it
     * directly.
     */
    String dish_id;

    /**
     * Only dish_id, dish_name, price and quantity have setters; order_id, order_no, pay_mode and
     * prodct_no have none and stay null unless filled reflectively.
     */
    private String dish_name;
    private String order_id;
    private String order_no;
    private String pay_mode;
    private String price;
    private String prodct_no;
    private String quantity;



    public String getDish_id() {
        return dish_id;
    }

    public String getDish_name() {
        return dish_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public String getPrice() {
        return price;
    }

    public String getProdct_no() {
        return prodct_no;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }

    public void setDish_name(String dish_name) {
        this.dish_name = dish_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
