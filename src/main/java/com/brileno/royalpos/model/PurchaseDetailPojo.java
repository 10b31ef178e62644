/*
 * Holds one purchase line as strings (item, unit, ordered, received and main quantities, price and
 * total), exposed through getters only.
 */
package com.brileno.royalpos.model;

public class PurchaseDetailPojo {

    String id;

    public String getCustom_unit_id() {
        return custom_unit_id;
    }

    public String getId() {
        return id;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getMain_qty() {
        return main_qty;
    }

    public String getOrder_qty() {
        return order_qty;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getReceived_qty() {
        return received_qty;
    }

    public String getTotal() {
        return total;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    /**
     * These fields are package-private and have no setters or constructor, so code outside the
     * package can only read them; they stay null until set from this package or reflectively.
     */
    String item_id;
    String item_name;
    String main_qty;
    String order_qty;
    String price;
    String qty;
    String received_qty;
    String unit_id;
    String unit_name;
    String total;
    /**
     * total_amount has no getter, unlike total.
     */
    String total_amount;
    String custom_unit_id;
}
