/*
 * Holds a count of pending orders and a flag about pending captofinedine items, each with a getter
 * and setter; they default to 0 and false until a setter runs.
 */
package com.brileno.royalpos.model;

public class PendingCountPojo {
    int pending_order_count;
    boolean pending_captofinedine_items;

    public int getPending_order_count() {
        return pending_order_count;
    }

    public boolean isPending_captofinedine_items() {
        return pending_captofinedine_items;
    }

    public void setPending_captofinedine_items(boolean pending_captofinedine_items) {
        this.pending_captofinedine_items = pending_captofinedine_items;
    }

    public void setPending_order_count(int pending_order_count) {
        this.pending_order_count = pending_order_count;
    }
}
