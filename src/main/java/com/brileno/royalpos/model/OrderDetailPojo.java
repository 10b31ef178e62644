/*
 * Models one dish line of an order. It holds names, quantity, weight and unit, several price
 * forms, discount and saving values, combo and package sub-items, tax entries, and preference data
 * in several shapes. Values are strings except the five lists, and the class runs no logic, so
 * parsing, totals and cross-field checks fall to its readers. Getters return the stored objects
 * themselves. Seven fields have getters only (discount_amount, name, offer_id, offers, sold_by,
 * user_id, user_name), so outside this package they can be filled only by reflection.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class OrderDetailPojo {
    /**
     * combo_flag is stored apart from combo_item, and nothing here ties the flag to whether the
     * list is null or empty. Readers should check both.
     */
    String combo_flag;
    /**
     * combo_item and package_item share the ComboModel type but are independent lists. A line may
     * have either, both or neither filled.
     */
    List<ComboModel> combo_item;
    String comment;
    String cusineid;
    String cusinenm;
    /**
     * discount and discount_amount are separate strings, and neither is computed from the other.
     */
    String discount;
    String discount_amount;
    String dishid;
    /**
     * The names differ from Order (dishname against dish_name, priceperdish against
     * price_per_dish, preferences_json against preferences_data). Copying a detail into an Order
     * must therefore map each field by hand.
     */
    String dishname;
    String display_name;
    String hsn_no;
    String mrp;
    String name;
    String offer_id;
    String offers;
    String orderdetailid;
    List<ComboModel> package_item;
    /**
     * pre, pref, preferences_json and preflag are four independent fields, and setting one changes
     * none of the others.
     */
    List<PreModel> pre;
    String pref;
    List<VarPojo> preferences_json;
    String preflag;
    /**
     * price, price_without_tax, priceperdish and price_per_dish_without_tax are four separate
     * strings. No method derives one from another, so a change to one must be mirrored by the
     * caller.
     */
    String price;
    String price_per_dish_without_tax;
    String price_without_tax;
    String priceperdish;
    String quantity;
    String saving_amt;
    String second_dish_name;
    String sold_by;
    String status;
    /**
     * getTaxes_data returns the stored list itself, so changes made through it affect this line.
     */
    List<Tax> taxes_data;
    String unit_id;
    String unit_name;
    String user_id;
    String user_name;
    /**
     * Weight is text like quantity, and either may be null.
     */
    String weight;

    public String getCombo_flag() {
        return combo_flag;
    }

    public void setCombo_flag(String combo_flag) {
        this.combo_flag = combo_flag;
    }

    public List<ComboModel> getCombo_item() {
        return combo_item;
    }

    public void setCombo_item(List<ComboModel> combo_item) {
        this.combo_item = combo_item;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCusineid() {
        return cusineid;
    }

    public void setCusineid(String cusineid) {
        this.cusineid = cusineid;
    }

    public String getCusinenm() {
        return cusinenm;
    }

    public void setCusinenm(String cusinenm) {
        this.cusinenm = cusinenm;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public String getDishid() {
        return dishid;
    }

    public void setDishid(String dishid) {
        this.dishid = dishid;
    }

    public String getDishname() {
        return dishname;
    }

    public void setDishname(String dishname) {
        this.dishname = dishname;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getHsn_no() {
        return hsn_no;
    }

    public void setHsn_no(String hsn_no) {
        this.hsn_no = hsn_no;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getName() {
        return name;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public String getOffers() {
        return offers;
    }

    public String getOrderdetailid() {
        return orderdetailid;
    }

    public void setOrderdetailid(String orderdetailid) {
        this.orderdetailid = orderdetailid;
    }

    public List<ComboModel> getPackage_item() {
        return package_item;
    }

    public void setPackage_item(List<ComboModel> package_item) {
        this.package_item = package_item;
    }

    public List<PreModel> getPre() {
        return pre;
    }

    public void setPre(List<PreModel> pre) {
        this.pre = pre;
    }

    public String getPref() {
        return pref;
    }

    public void setPref(String pref) {
        this.pref = pref;
    }

    public List<VarPojo> getPreferences_json() {
        return preferences_json;
    }

    public void setPreferences_json(List<VarPojo> preferences_json) {
        this.preferences_json = preferences_json;
    }

    public String getPreflag() {
        return preflag;
    }

    public void setPreflag(String preflag) {
        this.preflag = preflag;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_per_dish_without_tax() {
        return price_per_dish_without_tax;
    }

    public void setPrice_per_dish_without_tax(String price_per_dish_without_tax) {
        this.price_per_dish_without_tax = price_per_dish_without_tax;
    }

    public String getPrice_without_tax() {
        return price_without_tax;
    }

    public void setPrice_without_tax(String price_without_tax) {
        this.price_without_tax = price_without_tax;
    }

    public String getPriceperdish() {
        return priceperdish;
    }

    public void setPriceperdish(String priceperdish) {
        this.priceperdish = priceperdish;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSaving_amt() {
        return saving_amt;
    }

    public void setSaving_amt(String saving_amt) {
        this.saving_amt = saving_amt;
    }

    public String getSecond_dish_name() {
        return second_dish_name;
    }

    public void setSecond_dish_name(String second_dish_name) {
        this.second_dish_name = second_dish_name;
    }

    public String getSold_by() {
        return sold_by;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Tax> getTaxes_data() {
        return taxes_data;
    }

    public void setTaxes_data(List<Tax> taxes_data) {
        this.taxes_data = taxes_data;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

}
