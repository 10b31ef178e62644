/*
 * Describes one stock consumption or damage entry for a stock item: the date, the amount taken off
 * stock, the unit and a comment. Every field has a setter, so an instance can be built and filled
 * field by field.
 */
package com.brileno.royalpos.model;

public class Consumption_item_data {

    String damage_date;
    /**
     * Text, stored as given, with no check that it is numeric or positive.
     */
    String minus_stock;
    String stock_item_id;
    String unit_id;
    String comment;

    public String getComment() {
        return comment;
    }

    public String getDamage_date() {
        return damage_date;
    }

    public String getMinus_stock() {
        return minus_stock;
    }

    public String getStock_item_id() {
        return stock_item_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDamage_date(String damage_date) {
        this.damage_date = damage_date;
    }

    public void setMinus_stock(String minus_stock) {
        this.minus_stock = minus_stock;
    }

    public void setStock_item_id(String stock_item_id) {
        this.stock_item_id = stock_item_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}
