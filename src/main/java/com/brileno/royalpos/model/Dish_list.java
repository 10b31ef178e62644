/*
 * Read-only pair of a dish_name and its count, both held as text.
 */
package com.brileno.royalpos.model;

public class Dish_list {
    String count;
    String dish_name;

    public String getCount() {
        return count;
    }

    public String getDish_name() {
        return dish_name;
    }

}
