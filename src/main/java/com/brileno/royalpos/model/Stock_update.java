/*
 * Holds one stock addition for an item as Strings: quantity, comment, purchase date and prices,
 * plus batch, unit, and manufacture and expiry dates. Values go in through setters, and only stock
 * can be read back through a getter.
 */
package com.brileno.royalpos.model;

public class Stock_update {

    /**
     * Package-private with setters only, so code outside this package can write these values but
     * not read them.
     */
    String  custom_unit_id,batch_no,  exp_date, mfg_date;


    /**
     * Public, so any class can read or assign these directly, bypassing the setters.
     */
    public String stock_item_id,stock_comment,purchase_price_total,purchase_date,
            purchase_price_per_each, stock;


    public String getStock() {
        return stock;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public void setCustom_unit_id(String custom_unit_id) {
        this.custom_unit_id = custom_unit_id;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    public void setMfg_date(String mfg_date) {
        this.mfg_date = mfg_date;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }

    public void setPurchase_price_per_each(String purchase_price_per_each) {
        this.purchase_price_per_each = purchase_price_per_each;
    }

    public void setPurchase_price_total(String purchase_price_total) {
        this.purchase_price_total = purchase_price_total;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setStock_comment(String stock_comment) {
        this.stock_comment = stock_comment;
    }

    public void setStock_item_id(String stock_item_id) {
        this.stock_item_id = stock_item_id;
    }
}
