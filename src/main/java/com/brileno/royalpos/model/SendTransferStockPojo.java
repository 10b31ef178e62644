/*
 * Holds a stock transfer between two outlets as text settings plus a list of Transfer_stock lines.
 * Only setters exist, so values go in and nothing here reads, checks or converts them.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class SendTransferStockPojo {
    private String comment;
    private String minus_raw_material_inventory;
    private String transfer_from_outlet;
    /**
     * Null until setTransfer_stock runs; the setter keeps the caller's list itself, so later edits
     * to that list show here.
     */
    private List<Transfer_stock> transfer_stock = null;
    private String transfer_to_outlet;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMinus_raw_material_inventory(String minus_raw_material_inventory) {
        this.minus_raw_material_inventory = minus_raw_material_inventory;
    }

    public void setTransfer_from_outlet(String transfer_from_outlet) {
        this.transfer_from_outlet = transfer_from_outlet;
    }

    public void setTransfer_stock(List<Transfer_stock> transfer_stock) {
        this.transfer_stock = transfer_stock;
    }

    public void setTransfer_to_outlet(String transfer_to_outlet) {
        this.transfer_to_outlet = transfer_to_outlet;
    }
}
