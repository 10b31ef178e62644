/*
 * Groups StockItemPojo entries under one cuisine_id and cuisine_name. All three values are
 * read-only from outside the package.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class CatInventoryPojo {
    String cuisine_id;
    String cuisine_name;
    List<StockItemPojo> inventory_item_data;

    public String getCuisine_id() {
        return cuisine_id;
    }

    public String getCuisine_name() {
        return cuisine_name;
    }

    public List<StockItemPojo> getInventory_item_data() {
        return inventory_item_data;
    }

}
