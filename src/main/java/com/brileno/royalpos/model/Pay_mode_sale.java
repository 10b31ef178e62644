/*
 * Pairs a payment type name and its type_id with a sales figure. All three are strings, so the
 * sales amount must be parsed before it is summed.
 */
package com.brileno.royalpos.model;

public class Pay_mode_sale {
    String sales;
    String type;
    String type_id;

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

}
