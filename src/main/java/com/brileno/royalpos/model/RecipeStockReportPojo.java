/*
 * A read-only stock report row: dish name, in_stock value and unit name, all as strings with
 * getters only.
 */
package com.brileno.royalpos.model;

public class RecipeStockReportPojo {
    String dish_name;
    String in_stock;
    String unit_name;

    public String getDish_name() {
        return dish_name;
    }

    public String getIn_stock() {
        return in_stock;
    }

    public String getUnit_name() {
        return unit_name;
    }

}
