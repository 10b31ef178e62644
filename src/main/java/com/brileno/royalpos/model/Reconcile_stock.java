/*
 * Holds one stock reconciliation entry (stock item id, stock amount, unit id and comment) through
 * setters only; ReconcileStockPojo keeps a list of these.
 */
package com.brileno.royalpos.model;

public class Reconcile_stock {

    private String stock;
    private String stock_item_id;
    private String comment;

    public void setComment(String comment) {
        this.comment = comment;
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

    private String unit_id;


}
