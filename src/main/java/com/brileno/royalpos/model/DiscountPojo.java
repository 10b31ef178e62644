/*
 * Mutable record of one discount. It holds name, id, type and discount_type, the amounts bill_amt,
 * discount_amt, discount_percentage and max_amt_discount, and item_id, minimum_loyalty_balance and
 * timing_group_id. Every value is text, so callers parse numbers before comparing or computing
 * with them. Every field except timing_group_id has a setter.
 */
package com.brileno.royalpos.model;

public class DiscountPojo {
    String bill_amt;
    String discount_amt;
    /**
     * discount_percentage and discount_amt are both stored, and nothing here keeps them consistent
     * or picks which one applies.
     */
    String discount_percentage;
    /**
     * discount_type and the later type field are separate values, and the class does not tie one
     * to the other.
     */
    String discount_type;
    String id;
    String item_id;
    String max_amt_discount;
    String minimum_loyalty_balance;
    String name;
    /**
     * timing_group_id has only a getter, so it changes only through code in this package or
     * reflection.
     */
    String timing_group_id;
    String type;

    public String getBill_amt() {
        return bill_amt;
    }

    public void setBill_amt(String bill_amt) {
        this.bill_amt = bill_amt;
    }

    public String getDiscount_amt() {
        return discount_amt;
    }

    public void setDiscount_amt(String discount_amt) {
        this.discount_amt = discount_amt;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getMax_amt_discount() {
        return max_amt_discount;
    }

    public void setMax_amt_discount(String max_amt_discount) {
        this.max_amt_discount = max_amt_discount;
    }

    public String getMinimum_loyalty_balance() {
        return minimum_loyalty_balance;
    }

    public void setMinimum_loyalty_balance(String minimum_loyalty_balance) {
        this.minimum_loyalty_balance = minimum_loyalty_balance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTiming_group_id() {
        return timing_group_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
