/*
 * Holds sales figures for one category: its id, name, image URL, price, quantity sold and total
 * amount, all as text.
 */
package com.brileno.royalpos.model;

public class Category_Statistics {
    private String cuisine_id;
    private String cuisine_image;
    private String cuisine_image_url;
    private String cuisine_name;
    private String price;
    /**
     * Quantity and total are text, so sorting or summing needs parsing first; compared as strings,
     * "10" would sort before "9".
     */
    private String quantity;
    private String total_amount;

    public String getCuisine_id() {
        return cuisine_id;
    }

    public String getCuisine_image_url() {
        return cuisine_image_url;
    }

    public String getCuisine_name() {
        return cuisine_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotal_amount() {
        return total_amount;
    }
}
