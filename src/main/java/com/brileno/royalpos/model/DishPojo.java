/*
 * Holds one dish or item with its pricing, tax, stock, combo, package, modifier and unit data,
 * almost all as text. Values such as price, price_without_tax, in_stock and combo_flag are
 * Strings, so callers parse or compare them as text. List setters store the caller's list by
 * reference, except setCombo_item, which turns any non-ArrayList into an ArrayList. A few fields,
 * such as costing_price, low_stock, dishimage_url and the other_price group, have getters only.
 */
package com.brileno.royalpos.model;

import java.util.ArrayList;
import java.util.List;

public class DishPojo {
    /**
     * The fields are package-private, so classes in this package can read and write them without
     * going through the accessors below.
     */
    String allow_open_dish_name;
    String allow_open_price;
    String barcode_no;
    String batch_no;
    String batch_wise_discount;
    String best_selling_item;
    /**
     * buffer_duration and service_duration are text, so any unit or format is left to callers.
     */
    String buffer_duration;
    String color_code;
    /**
     * combo_flag and package_flag are text, and they are not checked against whether combo_item or
     * package_item hold entries.
     */
    String combo_flag;
    /**
     * package_item below holds the same ComboModel type, but as a plain List whose setter does no
     * conversion.
     */
    ArrayList<ComboModel> combo_item;
    String composite_item_track_stock;
    /**
     * costing_price has a getter only, so it changes only through package code or reflection.
     */
    String costing_price;
    String cusineid;
    String cusinenm;
    /**
     * default_sale_value, minimum_sale_amt, mrp and saving_amt are further price-like values held
     * as text. None of them is checked against price here.
     */
    String default_sale_value;
    String description;
    String discount_amount;
    String discountable_item;
    String dishid;
    String dishimage;
    String dishimage_url;
    String dishname;
    String hsn_no;
    String in_stock;
    /**
     * There is no setter for this. Inventory_item declares no members, so its entries carry no
     * data of their own.
     */
    List<Inventory_item> inventory_item;
    String item_type;
    String low_stock;
    String minimum_sale_amt;
    /**
     * setModifier_cat keeps the caller's list itself rather than a copy.
     */
    List<Modifier_cat> modifier_cat;
    String mrp;
    String offers;
    /**
     * other_price and its three companions, other_price_tax_data, other_price_without_tax and
     * other_tax_amt, have getters only. The matching price, tax_data, price_without_tax and
     * tax_amt all have setters.
     */
    String other_price;
    List<TaxData> other_price_tax_data;
    String other_price_without_tax;
    String other_tax_amt;
    String package_flag;
    /**
     * This is a List of ComboModel with a plain setter, unlike combo_item, which is always stored
     * as an ArrayList.
     */
    List<ComboModel> package_item;
    String platform;
    /**
     * pre and preflag are separate, so setting one does not update the other.
     */
    List<PreModel> pre;
    String preflag;
    /**
     * price and price_without_tax are independent Strings. Nothing here derives one from the other
     * or from tax_amt.
     */
    String price;
    String price_without_tax;
    String prodct_no;
    String purchased_unit_id;
    String purchased_unit_name;
    String saving_amt;
    String second_dish_name;
    String service_duration;
    String sold_by;
    String tax_amt;
    /**
     * tax_data and other_price_tax_data share the TaxData type but are separate lists.
     */
    List<TaxData> tax_data;
    /**
     * used_unit_id/used_unit_name and purchased_unit_id/purchased_unit_name are two independent
     * unit pairs, and neither updates the other.
     */
    String used_unit_id;
    String used_unit_name;

    public String getAllow_open_dish_name() {
        return allow_open_dish_name;
    }

    public void setAllow_open_dish_name(String allow_open_dish_name) {
        this.allow_open_dish_name = allow_open_dish_name;
    }

    public String getAllow_open_price() {
        return allow_open_price;
    }

    public void setAllow_open_price(String allow_open_price) {
        this.allow_open_price = allow_open_price;
    }

    public String getBarcode_no() {
        return barcode_no;
    }

    public void setBarcode_no(String barcode_no) {
        this.barcode_no = barcode_no;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getBatch_wise_discount() {
        return batch_wise_discount;
    }

    public void setBatch_wise_discount(String batch_wise_discount) {
        this.batch_wise_discount = batch_wise_discount;
    }

    public String getBest_selling_item() {
        return best_selling_item;
    }

    public void setBest_selling_item(String best_selling_item) {
        this.best_selling_item = best_selling_item;
    }

    public String getBuffer_duration() {
        return buffer_duration;
    }

    public void setBuffer_duration(String buffer_duration) {
        this.buffer_duration = buffer_duration;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getCombo_flag() {
        return combo_flag;
    }

    public void setCombo_flag(String combo_flag) {
        this.combo_flag = combo_flag;
    }

    public String getComposite_item_track_stock() {
        return composite_item_track_stock;
    }

    public void setComposite_item_track_stock(String composite_item_track_stock) {
        this.composite_item_track_stock = composite_item_track_stock;
    }

    public String getCosting_price() {
        return costing_price;
    }

    /**
     * getCusineid and getCusinenm return the dish's own stored values. Nothing here checks them
     * against any cuisine list.
     */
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

    public String getDefault_sale_value() {
        return default_sale_value;
    }

    public void setDefault_sale_value(String default_sale_value) {
        this.default_sale_value = default_sale_value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getDiscountable_item() {
        return discountable_item;
    }

    public void setDiscountable_item(String discountable_item) {
        this.discountable_item = discountable_item;
    }

    public String getDishid() {
        return dishid;
    }

    public void setDishid(String dishid) {
        this.dishid = dishid;
    }

    public String getDishimage() {
        return dishimage;
    }

    public void setDishimage(String dishimage) {
        this.dishimage = dishimage;
    }

    /**
     * No setter exists for dishimage_url, unlike dishimage.
     */
    public String getDishimage_url() {
        return dishimage_url;
    }

    public String getDishname() {
        return dishname;
    }

    public void setDishname(String dishname) {
        this.dishname = dishname;
    }

    public String getHsn_no() {
        return hsn_no;
    }

    public void setHsn_no(String hsn_no) {
        this.hsn_no = hsn_no;
    }

    public String getIn_stock() {
        return in_stock;
    }

    public void setIn_stock(String in_stock) {
        this.in_stock = in_stock;
    }

    /**
     * Returns the stored list or null. No accessor can set it.
     */
    public List<Inventory_item> getInventory_item() {
        return inventory_item;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    /**
     * low_stock is read-only here, while in_stock above has a setter.
     */
    public String getLow_stock() {
        return low_stock;
    }

    public String getMinimum_sale_amt() {
        return minimum_sale_amt;
    }

    public void setMinimum_sale_amt(String minimum_sale_amt) {
        this.minimum_sale_amt = minimum_sale_amt;
    }

    public List<Modifier_cat> getModifier_cat() {
        return modifier_cat;
    }

    public void setModifier_cat(List<Modifier_cat> modifier_cat) {
        this.modifier_cat = modifier_cat;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getOffers() {
        return offers;
    }

    public void setOffers(String offers) {
        this.offers = offers;
    }

    public String getOther_price() {
        return other_price;
    }

    public List<TaxData> getOther_price_tax_data() {
        return other_price_tax_data;
    }

    public String getOther_price_without_tax() {
        return other_price_without_tax;
    }

    public String getOther_tax_amt() {
        return other_tax_amt;
    }

    public String getPackage_flag() {
        return package_flag;
    }

    public void setPackage_flag(String package_flag) {
        this.package_flag = package_flag;
    }

    public List<ComboModel> getPackage_item() {
        return package_item;
    }

    public void setPackage_item(List<ComboModel> package_item) {
        this.package_item = package_item;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public List<PreModel> getPre() {
        return pre;
    }

    public void setPre(List<PreModel> pre) {
        this.pre = pre;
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

    public String getPrice_without_tax() {
        return price_without_tax;
    }

    public void setPrice_without_tax(String price_without_tax) {
        this.price_without_tax = price_without_tax;
    }

    public String getProdct_no() {
        return prodct_no;
    }

    public void setProdct_no(String prodct_no) {
        this.prodct_no = prodct_no;
    }

    public String getPurchased_unit_id() {
        return purchased_unit_id;
    }

    public void setPurchased_unit_id(String purchased_unit_id) {
        this.purchased_unit_id = purchased_unit_id;
    }

    public String getPurchased_unit_name() {
        return purchased_unit_name;
    }

    public void setPurchased_unit_name(String purchased_unit_name) {
        this.purchased_unit_name = purchased_unit_name;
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

    public String getService_duration() {
        return service_duration;
    }

    public void setService_duration(String service_duration) {
        this.service_duration = service_duration;
    }

    public String getSold_by() {
        return sold_by;
    }

    public void setSold_by(String sold_by) {
        this.sold_by = sold_by;
    }

    public String getTax_amt() {
        return tax_amt;
    }

    public void setTax_amt(String tax_amt) {
        this.tax_amt = tax_amt;
    }

    public List<TaxData> getTax_data() {
        return tax_data;
    }

    public void setTax_data(List<TaxData> tax_data) {
        this.tax_data = tax_data;
    }

    public String getUsed_unit_id() {
        return used_unit_id;
    }

    public void setUsed_unit_id(String used_unit_id) {
        this.used_unit_id = used_unit_id;
    }

    public String getUsed_unit_name() {
        return used_unit_name;
    }

    public void setUsed_unit_name(String used_unit_name) {
        this.used_unit_name = used_unit_name;
    }

    /**
     * Returns the stored ArrayList itself, so edits made through it change this dish's combo list.
     */
    public ArrayList<ComboModel> getCombo_item() {
        return combo_item;
    }

    /**
     * Callers pass any List; the getter hands back an ArrayList, so another list kind is copied.
     */
    public void setCombo_item(List<ComboModel> combo_item) {
        // A null or an ArrayList is kept as the same reference, so the caller and this dish share
        // it, and later changes to the caller's list show here too.
        if (combo_item == null || combo_item instanceof ArrayList)
            this.combo_item = (ArrayList<ComboModel>) combo_item;
        else
            this.combo_item = new ArrayList<>(combo_item);
    }
}
