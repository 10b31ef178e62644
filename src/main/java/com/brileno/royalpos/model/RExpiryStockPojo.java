/*
 * Holds one stock batch as strings (item, batch, dates, added and remaining stock, unit and days
 * to expiry), exposed through getters only.
 */
package com.brileno.royalpos.model;

public class RExpiryStockPojo {

    String added_stock;
    String batch_no;

    public String getAdded_stock() {
        return added_stock;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public String getExp_date() {
        return exp_date;
    }

    public String getExpiring_in_days() {
        return expiring_in_days;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getMfg_date() {
        return mfg_date;
    }

    public String getRemaining_stock() {
        return remaining_stock;
    }

    public String getUnit() {
        return unit;
    }

    String exp_date;
    /**
     * expiring_in_days is a string, so a numeric comparison needs a parse by the caller, and that
     * parse throws on null or non-numeric text.
     */
    String expiring_in_days;
    String item_name;
    String mfg_date;
    String remaining_stock;
    String unit;
}
