/*
 * Gathers two restaurant identifiers and a list of Reconcile_stock entries through setters only;
 * no getter reads them back.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class ReconcileStockPojo {

    private String rest_unique_id;
    private String restaurant_id;

    /**
     * reconcile_stock stays null until setReconcile_stock runs.
     */
    private List<Reconcile_stock> reconcile_stock = null;

    public void setReconcile_stock(List<Reconcile_stock> reconcile_stock) {
        this.reconcile_stock = reconcile_stock;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }
}
