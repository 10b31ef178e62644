/*
 * Describes one cuisine with its DishPojo list, image, pricing, tax and type text. The id, name,
 * image and dish list have setters. item_pricing, tax_id and type have getters only.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class CuisineListPojo {
    String cuisine_id;
    String cuisine_image;
    String cuisine_name;
    /**
     * Null until set. setDish_data stores the caller's list itself, so later edits by the caller
     * show through getDish_data.
     */
    List<DishPojo> dish_data;
    String item_pricing;
    String tax_id;
    String type;

    public String getCuisine_id() {
        return cuisine_id;
    }

    public void setCuisine_id(String cuisine_id) {
        this.cuisine_id = cuisine_id;
    }

    public String getCuisine_image() {
        return cuisine_image;
    }

    public void setCuisine_image(String cuisine_image) {
        this.cuisine_image = cuisine_image;
    }

    public String getCuisine_name() {
        return cuisine_name;
    }

    public void setCuisine_name(String cuisine_name) {
        this.cuisine_name = cuisine_name;
    }

    public List<DishPojo> getDish_data() {
        return dish_data;
    }

    public void setDish_data(List<DishPojo> dish_data) {
        this.dish_data = dish_data;
    }

    public String getItem_pricing() {
        return item_pricing;
    }

    public String getTax_id() {
        return tax_id;
    }

    public String getType() {
        return type;
    }

    /**
     * Leaves every field null.
     */
    public CuisineListPojo() {
    }

    /**
     * Sets only the id, name and image. dish_data stays null, so callers must call setDish_data
     * before iterating it.
     */
    public CuisineListPojo(String cuisine_id, String cuisine_name, String cuisine_image) {
        this.cuisine_id = cuisine_id;
        this.cuisine_name = cuisine_name;
        this.cuisine_image = cuisine_image;
    }
}
