/*
 * Holds one purchase-stock line with getters only: creation time, purchase order, stock item,
 * quantity, unit and prices.
 */
package com.brileno.royalpos.model;

public class RPurchaseStockPojo {

    private String created_at;
    private String per_unit_price;
    private String prodct_no;
    /**
     * purchase_order_id is an Integer rather than an int, as is stock_item_id, so their getters
     * return null when unset, and unboxing that null into an int throws NullPointerException.
     */
    private Integer purchase_order_id;
    private String purchase_order_no;
    private String purchase_stock;
    private String purchase_stock_unit;
    /**
     * Prices and quantity stay strings; nothing here checks that purchase_total_price equals
     * per_unit_price times purchase_stock.
     */
    private String purchase_total_price;
    private Integer stock_item_id;
    private String stock_item_name;

    public String getCreated_at() {
        return created_at;
    }

    public String getPer_unit_price() {
        return per_unit_price;
    }

    public String getProdct_no() {
        return prodct_no;
    }

    public Integer getPurchase_order_id() {
        return purchase_order_id;
    }

    public String getPurchase_order_no() {
        return purchase_order_no;
    }

    public String getPurchase_stock() {
        return purchase_stock;
    }

    public String getPurchase_stock_unit() {
        return purchase_stock_unit;
    }

    public String getPurchase_total_price() {
        return purchase_total_price;
    }

    public Integer getStock_item_id() {
        return stock_item_id;
    }

    public String getStock_item_name() {
        return stock_item_name;
    }
}
