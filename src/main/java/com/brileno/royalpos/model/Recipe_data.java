/*
 * Holds one recipe stock purchase line as public strings: item id, date, comment, quantity, price
 * and custom unit id; SendRecipePojo keeps a list of these.
 */
package com.brileno.royalpos.model;

public class Recipe_data {

    /**
     * The fields are public and also have setters, so they can be written either way; only
     * quantity has a getter.
     */
    public String recipe_item_id;

    public String purchase_date;

    public String stock_comment;

    public String quantity;

    public String price;

    public String custom_unit_id;

    public String getQuantity() {
        return quantity;
    }

    public void setCustom_unit_id(String custom_unit_id) {
        this.custom_unit_id = custom_unit_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRecipe_item_id(String recipe_item_id) {
        this.recipe_item_id = recipe_item_id;
    }

    public void setStock_comment(String stock_comment) {
        this.stock_comment = stock_comment;
    }
}
