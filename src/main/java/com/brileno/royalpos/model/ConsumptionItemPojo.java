/*
 * Write-only holder: callers set a list of Consumption_item_data rows and two restaurant
 * identifiers. Nothing in the class reads them back.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class ConsumptionItemPojo {
    List<Consumption_item_data> damage_minus_stock;
    String rest_unique_id;
    String restaurant_id;

    public void setDamage_minus_stock(List<Consumption_item_data> damage_minus_stock) {
        this.damage_minus_stock = damage_minus_stock;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

}
