/*
 * Describes a stock batch nearing expiry: the item, its category, batch, barcode and product
 * numbers, manufacture and expiry dates, days left, added and remaining stock, and unit. All
 * values are text; the only logic is the item id fallback in getItem_id.
 */
package com.brileno.royalpos.model;

public class ExpiryStockPojo {

    private String added_stock;
    private String barcode_no;
    private String batch_no;
    private String category_name;
    private String exp_date;
    private String expiring_in_days;
    private String id, item_id;
    private String item_name;
    private String mfg_date;
    private String prodct_no;
    private String remaining_stock;
    private String unit;

    public String getAdded_stock() {
        return added_stock;
    }

    public String getBarcode_no() {
        return barcode_no;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getExp_date() {
        return exp_date;
    }

    public String getExpiring_in_days() {
        return expiring_in_days;
    }

    public String getItem_id() {
        // Falls back to id when item_id is null: with item_id null and id "12" it returns "12",
        // while any non-null item_id is returned unchanged.
        return item_id == null ? id : item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getMfg_date() {
        return mfg_date;
    }

    public String getProdct_no() {
        return prodct_no;
    }

    public String getRemaining_stock() {
        return remaining_stock;
    }

    public String getUnit() {
        return unit;
    }
}
