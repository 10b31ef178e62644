/*
 * Holds sales figures for one dish: its id, name, preference name, image and image URL, price,
 * quantity sold and total amount. All are text exposed by getters only, so numeric values need
 * parsing before sums or sorting.
 */
package com.brileno.royalpos.model;

public class Dish_Statistics {

    private String dish_id;
    private String dish_image;
    private String dishimage_url;
    private String dish_name;
    private String pref_name;
    private String price;
    private String quantity;
    private String total_amount;

    public String getDish_id() {
        return dish_id;
    }

    public String getDish_image() {
        return dish_image;
    }

    public String getDish_name() {
        return dish_name;
    }

    public String getDishimage_url() {
        return dishimage_url;
    }

    public String getPref_name() {
        return pref_name;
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
