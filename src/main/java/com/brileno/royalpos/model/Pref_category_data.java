/*
 * Carries one pref record as strings: an id, a name, a category, a price and a quantity.
 */
package com.brileno.royalpos.model;

public class Pref_category_data {

    public String getPref_category() {
        return pref_category;
    }

    public String getPref_id() {
        return pref_id;
    }

    public String getPref_name() {
        return pref_name;
    }

    public String getPref_price() {
        return pref_price;
    }

    private String pref_id;
    private String pref_name;
    /**
     * pref_category and quantity have getters but no setters, so they stay null unless this
     * package assigns them or they are filled reflectively.
     */
    private String pref_category;
    private String pref_price;
    private String quantity;

    public void setPref_id(String pref_id) {
        this.pref_id = pref_id;
    }

    public void setPref_name(String pref_name) {
        this.pref_name = pref_name;
    }

    public void setPref_price(String pref_price) {
        this.pref_price = pref_price;
    }

    public String getQuantity() {
        return quantity;
    }


}
