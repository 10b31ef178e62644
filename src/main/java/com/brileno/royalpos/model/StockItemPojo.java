/*
 * Describes one stock item and the stock entry being made for it: identity, barcode, units,
 * quantities, prices, batch and dates, all as Strings, plus one UnitListPojo and a list of them.
 * Every field has a getter and a setter, and none of them parse, validate or compute. Totals such
 * as total_price therefore come from whoever sets them, not from qty and price.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class StockItemPojo {
    /**
     * Package-private, unlike the private group below, so classes in this package can read and
     * write these directly as well as through the accessors. All are text, so dates and numbers
     * keep whatever format the setter was given.
     */
    String comment, expiry_days, expiry_date, add_stock, total_price, qty, price, mfg_date, stock_date, batchno, prodct_no, stock_expiry_module, unit_name;
    /**
     * A single UnitListPojo held apart from the custom_units list; nothing here ties it to an
     * entry of that list.
     */
    UnitListPojo custom_unit;
    /**
     * Null until setCustom_units runs; the setter keeps the caller's list reference.
     */
    List<UnitListPojo> custom_units;
    /**
     * Private, so other classes reach them only through the accessors. The used and purchased unit
     * pairs and unit_id sit side by side with no conversion between them.
     */
    private String stock_item_id, sold_by, stock_item_name, barcode_no, used_unit_id, used_unit_name, purchased_unit_id, purchased_unit_name, in_stock, unit_id, actual_stock;

    /**
     * Returned exactly as stored; a caller comparing it with in_stock or add_stock must parse both
     * values itself.
     */
    public String getActual_stock() {
        return actual_stock;
    }

    public String getAdd_stock() {
        return add_stock;
    }

    public String getBarcode_no() {
        return barcode_no;
    }

    public String getBatchno() {
        return batchno;
    }

    public String getComment() {
        return comment;
    }

    public UnitListPojo getCustom_unit() {
        return custom_unit;
    }

    public List<UnitListPojo> getCustom_units() {
        return custom_units;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getExpiry_days() {
        return expiry_days;
    }

    public String getIn_stock() {
        return in_stock;
    }

    public String getMfg_date() {
        return mfg_date;
    }

    public String getPrice() {
        return price;
    }

    public String getProdct_no() {
        return prodct_no;
    }

    public String getPurchased_unit_id() {
        return purchased_unit_id;
    }

    public String getPurchased_unit_name() {
        return purchased_unit_name;
    }

    /**
     * qty, price and total_price are independent Strings: setting qty "2" and price "5" leaves
     * total_price unchanged until setTotal_price is called.
     */
    public String getQty() {
        return qty;
    }

    public String getSold_by() {
        return sold_by;
    }

    public String getStock_date() {
        return stock_date;
    }

    public String getStock_expiry_module() {
        return stock_expiry_module;
    }

    public String getStock_item_id() {
        return stock_item_id;
    }

    public String getStock_item_name() {
        return stock_item_name;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUsed_unit_id() {
        return used_unit_id;
    }

    public String getUsed_unit_name() {
        return used_unit_name;
    }

    public void setActual_stock(String actual_stock) {
        this.actual_stock = actual_stock;
    }

    public void setAdd_stock(String add_stock) {
        this.add_stock = add_stock;
    }

    public void setBarcode_no(String barcode_no) {
        this.barcode_no = barcode_no;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stores the reference given; it is not added to custom_units or checked against it.
     */
    public void setCustom_unit(UnitListPojo custom_unit) {
        this.custom_unit = custom_unit;
    }

    public void setCustom_units(List<UnitListPojo> custom_units) {
        this.custom_units = custom_units;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setExpiry_days(String expiry_days) {
        this.expiry_days = expiry_days;
    }

    public void setIn_stock(String in_stock) {
        this.in_stock = in_stock;
    }

    public void setMfg_date(String mfg_date) {
        this.mfg_date = mfg_date;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProdct_no(String prodct_no) {
        this.prodct_no = prodct_no;
    }

    public void setPurchased_unit_id(String purchased_unit_id) {
        this.purchased_unit_id = purchased_unit_id;
    }

    public void setPurchased_unit_name(String purchased_unit_name) {
        this.purchased_unit_name = purchased_unit_name;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setSold_by(String sold_by) {
        this.sold_by = sold_by;
    }

    public void setStock_date(String stock_date) {
        this.stock_date = stock_date;
    }

    public void setStock_expiry_module(String stock_expiry_module) {
        this.stock_expiry_module = stock_expiry_module;
    }

    public void setStock_item_id(String stock_item_id) {
        this.stock_item_id = stock_item_id;
    }

    public void setStock_item_name(String stock_item_name) {
        this.stock_item_name = stock_item_name;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUsed_unit_id(String used_unit_id) {
        this.used_unit_id = used_unit_id;
    }

    public void setUsed_unit_name(String used_unit_name) {
        this.used_unit_name = used_unit_name;
    }
}
