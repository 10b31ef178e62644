/*
 * Groups stock rows under a cuisine name, where dish_data lists RItemPojo entries that each pair a
 * dish name with an in_stock value as text. Both classes have getters only, so instances are
 * filled only within this package or by reflection.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class RStockPojo {
    String cuisine_name;
    List<RItemPojo> dish_data;

    public String getCuisine_name() {
        return cuisine_name;
    }

    public List<RItemPojo> getDish_data() {
        return dish_data;
    }

    public static class RItemPojo {
        String dish_name;
        String in_stock;

        public String getDish_name() {
            return dish_name;
        }

        public String getIn_stock() {
            return in_stock;
        }
    }
}
