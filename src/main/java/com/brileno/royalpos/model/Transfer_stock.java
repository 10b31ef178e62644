/*
 * One line of a stock transfer: item id, quantity, batch id and unit id as Strings. Only setters
 * exist, so values are written here and never read back.
 */
package com.brileno.royalpos.model;

public class Transfer_stock {

    private String stock;
    private String stock_item_id;
    private String batch_id;


    private String unit_id;

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setStock_item_id(String stock_item_id) {
        this.stock_item_id = stock_item_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}
