/*
 * Carries stock data for one recipe item: actual, added and in-stock amounts, price, comment,
 * stock date and unit details, including one UnitListPojo and a list of them. Every field except
 * product_no has both a getter and a setter, so the object can be filled and then edited before
 * reuse. Amounts and ids are all strings and must be parsed before any arithmetic.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class ReceipeStockPojo {
    /**
     * actual_stock and add_stock are separate values; nothing here combines them or keeps in_stock
     * in step with either.
     */
    String actual_stock;
    String add_stock;

    public String getActual_stock() {
        return actual_stock;
    }

    public String getAdd_stock() {
        return add_stock;
    }

    public String getComment() {
        return comment;
    }

    /**
     * This getter returns the stored reference itself, so changes made to the returned
     * UnitListPojo are seen through this object.
     */
    public UnitListPojo getCustom_unit() {
        return custom_unit;
    }

    /**
     * This returns the field's own list, not a copy, and it is null until setCustom_units runs or
     * the field is filled some other way.
     */
    public List<UnitListPojo> getCustom_units() {
        return custom_units;
    }

    public String getIn_stock() {
        return in_stock;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_no() {
        return product_no;
    }

    public String getPurchased_unit_id() {
        return purchased_unit_id;
    }

    public String getPurchased_unit_name() {
        return purchased_unit_name;
    }



    public String getRecipe_item_id() {
        return recipe_item_id;
    }

    public String getRecipe_item_name() {
        return recipe_item_name;
    }

    public String getStock_date() {
        return stock_date;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUsed_unit_id() {
        return used_unit_id;
    }

    public String getUsed_unit_name() {
        return used_unit_name;
    }

    String comment;
    /**
     * custom_unit is kept apart from custom_units; nothing checks that it is one of the list's
     * entries.
     */
    UnitListPojo custom_unit;
    List<UnitListPojo> custom_units;
    String in_stock;
    String price;
    /**
     * product_no has no setter, so it stays null unless this package assigns it or it is filled
     * reflectively.
     */
    String product_no;
    /**
     * Three unit pairs (purchased, plain and used) each hold an id and a name; each half has its
     * own setter, so an id and its name can be changed separately and fall out of step.
     */
    private String purchased_unit_id;
    private String purchased_unit_name;
    private String unit_id;
    private String unit_name;
    private String recipe_item_id;
    private String recipe_item_name;
    private String used_unit_id;
    String used_unit_name;
    String unit;
    String stock_date;

    public void setActual_stock(String actual_stock) {
        this.actual_stock = actual_stock;
    }

    public void setAdd_stock(String add_stock) {
        this.add_stock = add_stock;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCustom_unit(UnitListPojo custom_unit) {
        this.custom_unit = custom_unit;
    }

    public void setCustom_units(List<UnitListPojo> custom_units) {
        this.custom_units = custom_units;
    }

    public void setIn_stock(String in_stock) {
        this.in_stock = in_stock;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchased_unit_id(String purchased_unit_id) {
        this.purchased_unit_id = purchased_unit_id;
    }

    public void setPurchased_unit_name(String purchased_unit_name) {
        this.purchased_unit_name = purchased_unit_name;
    }



    public void setRecipe_item_id(String recipe_item_id) {
        this.recipe_item_id = recipe_item_id;
    }

    public void setRecipe_item_name(String recipe_item_name) {
        this.recipe_item_name = recipe_item_name;
    }

    public void setStock_date(String stock_date) {
        this.stock_date = stock_date;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUsed_unit_id(String used_unit_id) {
        this.used_unit_id = used_unit_id;
    }

    public void setUsed_unit_name(String used_unit_name) {
        this.used_unit_name = used_unit_name;
    }
}
