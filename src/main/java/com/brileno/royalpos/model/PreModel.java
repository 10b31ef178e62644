/*
 * Represents one entry with an id, name, price, type, quantity and category values, all as
 * strings. Its add_ons_data holds further PreModel entries, so entries form a tree. The class only
 * stores values.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class PreModel {
    /**
     * Holds the same type and has only a getter, so entries can nest to any depth. Code that walks
     * it recursively must handle a null list at each level.
     */
    List<PreModel> add_ons_data;
    String cat_name;
    String catIds;
    String online_stock_status;
    /**
     * other_pref_price and preprice are separate price strings, and nothing here chooses between
     * them.
     */
    String other_pref_price;
    String preid;
    String prenm;
    String preprice;
    /**
     * pretype and type are independent fields, and setting one leaves the other as it was.
     */
    String pretype;
    String qty;
    String type;
    String variation_wise_addons;

    public List<PreModel> getAdd_ons_data() {
        return add_ons_data;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getCatIds() {
        return catIds;
    }

    public void setCatIds(String catIds) {
        this.catIds = catIds;
    }

    public String getOnline_stock_status() {
        return online_stock_status;
    }

    public String getOther_pref_price() {
        return other_pref_price;
    }

    public String getPreid() {
        return preid;
    }

    public void setPreid(String preid) {
        this.preid = preid;
    }

    public String getPrenm() {
        return prenm;
    }

    public void setPrenm(String prenm) {
        this.prenm = prenm;
    }

    public String getPreprice() {
        return preprice;
    }

    public void setPreprice(String preprice) {
        this.preprice = preprice;
    }

    public String getPretype() {
        return pretype;
    }

    public void setPretype(String pretype) {
        this.pretype = pretype;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVariation_wise_addons() {
        return variation_wise_addons;
    }

    public void setVariation_wise_addons(String variation_wise_addons) {
        this.variation_wise_addons = variation_wise_addons;
    }

}
