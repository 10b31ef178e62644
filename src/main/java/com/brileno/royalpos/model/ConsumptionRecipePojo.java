/*
 * Write-only holder that mirrors ConsumptionItemPojo, but its list is typed
 * Consumption_recipe_data and is stored under damage_minus_recipe_stock. The two restaurant
 * identifiers are set alongside it.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class ConsumptionRecipePojo {
    List<Consumption_recipe_data> damage_minus_recipe_stock;
    String rest_unique_id;
    String restaurant_id;

    public void setDamage_minus_recipe_stock(List<Consumption_recipe_data> damage_minus_recipe_stock) {
        this.damage_minus_recipe_stock = damage_minus_recipe_stock;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

}
