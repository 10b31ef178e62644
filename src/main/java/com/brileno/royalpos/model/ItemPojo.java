/*
 * Describes one inventory item with its barcode, batch, name, stock count and three unit roles,
 * purchased unit, base unit and used unit, each as an id and a name, plus sold_by,
 * stock_expiry_module and transfer_stock values. Every field has a getter and a setter, all taking
 * text. Field declarations are spread between the getters, which Java allows since field order
 * inside a class does not affect access.
 */
package com.brileno.royalpos.model;

public class ItemPojo{

    /**
     * These two, like unit_id, unit_name, stock_expiry_module and transfer_stock, are
     * package-private, so code in the same package can set them directly; the other fields are
     * private.
     */
    String barcode_no,batch_id;
    private String inventory_item_count,item_id,item_name,purchased_unit_id;

    public String getBarcode_no() {
        return barcode_no;
    }

    public String getBatch_id() {
        return batch_id;
    }

    /**
     * The count is text; parse it before comparing or adding, since string comparison would rank
     * "9" above "10".
     */
    public String getInventory_item_count() {
        return inventory_item_count;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getPurchased_unit_id() {
        return purchased_unit_id;
    }

    public String getPurchased_unit_name() {
        return purchased_unit_name;
    }

    public String getSold_by() {
        return sold_by;
    }

    private String purchased_unit_name,sold_by;

    public String getStock_expiry_module() {
        return stock_expiry_module;
    }

    public String getTransfer_stock() {
        return transfer_stock;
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

    String unit_id,unit_name,stock_expiry_module,transfer_stock;
    private String used_unit_id,used_unit_name;

    public void setBarcode_no(String barcode_no) {
        this.barcode_no = barcode_no;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    /**
     * Stores the count as given; nothing checks that it is numeric.
     */
    public void setInventory_item_count(String inventory_item_count) {
        this.inventory_item_count = inventory_item_count;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setPurchased_unit_id(String purchased_unit_id) {
        this.purchased_unit_id = purchased_unit_id;
    }

    public void setPurchased_unit_name(String purchased_unit_name) {
        this.purchased_unit_name = purchased_unit_name;
    }

    public void setSold_by(String sold_by) {
        this.sold_by = sold_by;
    }

    public void setStock_expiry_module(String stock_expiry_module) {
        this.stock_expiry_module = stock_expiry_module;
    }

    public void setTransfer_stock(String transfer_stock) {
        this.transfer_stock = transfer_stock;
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
