/*
 * Holds a stock batch's id, batch number and quantity as text, exposed only through getters.
 */
package com.brileno.royalpos.model;

public class BatchPojo {
    String id;
    String batch_no;
    String quantity;

    public String getId() {
        return id;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public String getQuantity() {
        return quantity;
    }
}
