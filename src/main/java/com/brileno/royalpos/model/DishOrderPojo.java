/*
 * Holds one order line as a mutable bean: mostly string fields, plus lists of tax, inventory,
 * preference, combo, variant and package entries. The four price setters and the tax-list setter
 * also record the first value they receive, in tempPrice and tempTax, so those first values stay
 * available after later calls change the fields. setData builds a new instance by calling every
 * setter in turn, so these recording rules also run while copying, before the source's own
 * snapshots replace them. Getters return fields as stored, except that the open-price flag
 * defaults to "false".
 */
package com.brileno.royalpos.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so a new instance has every reference field null except tempPrice,
 * which starts as an empty JSONObject, and isnew starts false.
 */
public class DishOrderPojo {

    private String dishid;

    private String dishname;
    private String qty;
    private String priceperdish;
    private String price;
    private String orderdetailid;
    private String status;
    private String prefid;
    private String prenm;
    private String discount;
    private String dis_per;
    private String cusineid;
    private String cusinenm;
    private String dishtpe;
    private String description;
    private String dishimage;
    private String hsn_no;
    private String preflag;
    private String combo_flag;
    private String dish_comment;
    private String sold_by;
    private String purchased_unit_id;
    private String purchased_unit_name;
    private String used_unit_id;
    private String used_unit_name;
    private String default_sale_weight;
    /**
     * Fields from here on with no access modifier are package-private. Other classes in this
     * package can read and write them directly, which skips the setters and their tempPrice
     * bookkeeping.
     */
    String unitid;
    String unitname;
    String weight;
    String sort_nm;
    String price_without_tax;
    String priceper_without_tax;
    String tax_amt;
    String tot_tax;
    /**
     * Current tax breakdown for the line. Replacing it through setTax_data leaves tempTax
     * unchanged once tempTax is non-null.
     */
    private List<TaxData> tax_data = null;
    /**
     * Holds the first list passed to setTax_data, or whatever setTempTax last stored.
     */
    private List<TaxData> tempTax = null;
    private List<Inventory_item> inventory_item = null;
    String invid;
    List<PreModel> pre;
    List<ComboModel> combo_list;
    private boolean isnew;
    String offer;
    String tot_disc;
    List<VarPojo> varPojoList = null;
    String tm;
    String tsysid;
    String allow_open_price;
    String package_flag;
    String pack_id;
    String packname;
    String max_qty;
    String item_type;
    String service_duration;
    String buffer_duration;
    private List<ComboModel> package_item = null;
    String item_cmt_id;
    /**
     * Each instance gets its own empty object. The setters for price, price_without_tax, tax_amt
     * and tot_tax fill the keys "price", "pricewt", "taxAmt" and "totTax" only while those keys
     * are absent. setTempPrice can swap in another object or null, which is why every writer
     * checks for null first.
     */
    JSONObject tempPrice = new JSONObject();
    String tempQty;
    String bogoId;
    String changename;
    String mrp;
    String saving_amt;
    String second_dish_name;
    String batch_id;

    /**
     * Reads only from the argument and never from this. It returns a new object whose reference
     * fields point at the same lists and the same tempPrice object as the source, because each
     * setter stores the reference it is given. Editing a list through the copy therefore also
     * changes the source.
     */
    public DishOrderPojo setData(DishOrderPojo pojo){
        DishOrderPojo modal=new DishOrderPojo();
        modal.setDishid(pojo.getDishid());
        modal.setDishname(pojo.getDishname());
        modal.setQty(pojo.getQty());
        modal.setPriceperdish(pojo.getPriceperdish());
        modal.setPrice(pojo.getPrice());
        modal.setOrderdetailid(pojo.getOrderdetailid());
        modal.setStatus(pojo.getStatus());
        modal.setPrefid(pojo.getPrefid());
        modal.setPrenm(pojo.getPrenm());
        modal.setDiscount(pojo.getDiscount());
        modal.setDis_per(pojo.getDis_per());
        modal.setCusineid(pojo.getCusineid());
        modal.setCusinenm(pojo.getCusinenm());
        modal.setDishtpe(pojo.getDishtpe());
        modal.setDescription(pojo.getDescription());
        modal.setDishimage(pojo.getDishimage());
        modal.setHsn_no(pojo.getHsn_no());
        modal.setPreflag(pojo.getPreflag());
        modal.setCombo_flag(pojo.getCombo_flag());
        modal.setDish_comment(pojo.getDish_comment());
        modal.setSold_by(pojo.getSold_by());
        modal.setPurchased_unit_id(pojo.getPurchased_unit_id());
        modal.setPurchased_unit_name(pojo.getPurchased_unit_name());
        modal.setUsed_unit_id(pojo.getUsed_unit_id());
        modal.setUsed_unit_name(pojo.getUsed_unit_name());
        modal.setDefault_sale_weight(pojo.getDefault_sale_weight());
        modal.setUnitid(pojo.getUnitid());
        modal.setUnitname(pojo.getUnitname());
        modal.setWeight(pojo.getWeight());
        modal.setSort_nm(pojo.getSort_nm());
        modal.setPrice_without_tax(pojo.getPrice_without_tax());
        modal.setPriceper_without_tax(pojo.getPriceper_without_tax());
        modal.setTax_amt(pojo.getTax_amt());
        modal.setTot_tax(pojo.getTot_tax());
        // The new object's tempTax is null here, so setTax_data also points tempTax at the
        // source's tax list. The next line then overwrites it with the source's tempTax, even when
        // that is null, so the copy ends up matching the source.
        modal.setTax_data(pojo.getTax_data());
        modal.setTempTax(pojo.getTempTax());
        modal.setInventory_item(pojo.getInventory_item());
        modal.setInvid(pojo.getInvid());
        modal.setPre(pojo.getPre());
        modal.setCombo_list(pojo.getCombo_list());
        // isIsnew and isnew return the same field, so either one copies the flag.
        modal.setIsnew(pojo.isIsnew());
        modal.setOffer(pojo.getOffer());
        modal.setTot_disc(pojo.getTot_disc());
        modal.setVarPojoList(pojo.getVarPojoList());
        modal.setTm(pojo.getTm());
        modal.setTsysid(pojo.getTsysid());
        // This getter writes "false" into the source when its flag is null, so copying can change
        // the source object.
        modal.setAllow_open_price(pojo.getAllow_open_price());
        modal.setPackage_flag(pojo.getPackage_flag());
        modal.setPack_id(pojo.getPack_id());
        modal.setPackname(pojo.getPackname());
        modal.setMax_qty(pojo.getMax_qty());
        modal.setItem_type(pojo.getItem_type());
        modal.setService_duration(pojo.getService_duration());
        modal.setBuffer_duration(pojo.getBuffer_duration());
        modal.setPackage_item(pojo.getPackage_item());
        modal.setItem_cmt_id(pojo.getItem_cmt_id());
        // Runs after the price setters, so the source's tempPrice object replaces the seeded one
        // rather than merging with it. From then on both objects share one tempPrice, and a price
        // setter on either one adds missing keys that the other also sees.
        modal.setTempPrice(pojo.getTempPrice());
        modal.setTempQty(pojo.getTempQty());
        modal.setBogoId(pojo.getBogoId());
        modal.setChangename(pojo.getChangename());
        modal.setMrp(pojo.getMrp());
        modal.setSaving_amt(pojo.getSaving_amt());
        modal.setSecond_dish_name(pojo.getSecond_dish_name());
        modal.setBatch_id(pojo.getBatch_id());
        return modal;
    }

    /**
     * Records the first price in tempPrice. For example, setPrice("100") followed by
     * setPrice("120") leaves price as "120" and tempPrice "price" as "100". In org.json, putting a
     * null value stores nothing, so after setPrice(null) the next non-null price is the one
     * recorded.
     */
    public void setPrice(String price) {
        this.price = price;
        // The field is assigned before the try block, so a swallowed JSONException loses only the
        // snapshot entry and never the new value.
        try {
            // The has check keeps the first recorded value; only replacing tempPrice through
            // setTempPrice resets what counts as first.
            if (tempPrice != null && !tempPrice.has("price"))
                tempPrice.put("price", price);
        } catch (JSONException e) {
        }
    }

    /**
     * Same first-value rule as setPrice, under the key "pricewt".
     */
    public void setPrice_without_tax(String price_without_tax) {
        this.price_without_tax = price_without_tax;
        try {
            if (tempPrice != null && !tempPrice.has("pricewt"))
                tempPrice.put("pricewt", price_without_tax);
        } catch (JSONException e) {
        }

    }

    /**
     * Same first-value rule as setPrice, under the key "taxAmt".
     */
    public void setTax_amt(String tax_amt) {
        this.tax_amt = tax_amt;
        try {
            if (tempPrice != null && !tempPrice.has("taxAmt"))
                tempPrice.put("taxAmt", tax_amt);
        } catch (JSONException e) {
        }

    }

    /**
     * Same first-value rule as setPrice, under the key "totTax".
     */
    public void setTot_tax(String tot_tax) {
        this.tot_tax = tot_tax;
        try {
            if (tempPrice != null && !tempPrice.has("totTax"))
                tempPrice.put("totTax", tot_tax);
        } catch (JSONException e) {
        }

    }

    /**
     * Stores the default on first read when the field is null, so later reads and the field itself
     * both hold "false". A value set to null afterwards is defaulted again on the next read.
     */
    public String getAllow_open_price() {
        if (allow_open_price ==null){
            allow_open_price="false";
        }
        return allow_open_price;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public String getBogoId() {
        return bogoId;
    }

    public String getBuffer_duration() {
        return buffer_duration;
    }

    public String getChangename() {
        return changename;
    }

    public String getCombo_flag() {
        return combo_flag;
    }

    public List<ComboModel> getCombo_list() {
        return combo_list;
    }

    public String getCusineid() {
        return cusineid;
    }

    public String getCusinenm() {
        return cusinenm;
    }

    public String getDefault_sale_weight() {
        return default_sale_weight;
    }

    public String getDescription() {
        return description;
    }

    public String getDis_per() {
        return dis_per;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDish_comment() {
        return dish_comment;
    }

    public String getDishid() {
        return dishid;
    }

    public String getDishimage() {
        return dishimage;
    }

    public String getDishname() {
        return dishname;
    }

    public String getDishtpe() {
        return dishtpe;
    }

    public String getHsn_no() {
        return hsn_no;
    }

    public List<Inventory_item> getInventory_item() {
        return inventory_item;
    }

    public String getInvid() {
        return invid;
    }

    public String getItem_cmt_id() {
        return item_cmt_id;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getMax_qty() {
        return max_qty;
    }

    public String getMrp() {
        return mrp;
    }

    public String getOffer() {
        return offer;
    }

    public String getOrderdetailid() {
        return orderdetailid;
    }

    public String getPack_id() {
        return pack_id;
    }

    public String getPackage_flag() {
        return package_flag;
    }

    public List<ComboModel> getPackage_item() {
        return package_item;
    }

    public String getPackname() {
        return packname;
    }

    public List<PreModel> getPre() {
        return pre;
    }

    public String getPrefid() {
        return prefid;
    }

    public String getPreflag() {
        return preflag;
    }

    public String getPrenm() {
        return prenm;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_without_tax() {
        return price_without_tax;
    }

    public String getPriceper_without_tax() {
        return priceper_without_tax;
    }

    public String getPriceperdish() {
        return priceperdish;
    }

    public String getPurchased_unit_id() {
        return purchased_unit_id;
    }

    public String getPurchased_unit_name() {
        return purchased_unit_name;
    }

    public String getQty() {
        return qty;
    }

    public String getSaving_amt() {
        return saving_amt;
    }

    public String getSecond_dish_name() {
        return second_dish_name;
    }

    public String getService_duration() {
        return service_duration;
    }

    public String getSold_by() {
        return sold_by;
    }

    public String getSort_nm() {
        return sort_nm;
    }

    public String getStatus() {
        return status;
    }

    public String getTax_amt() {
        return tax_amt;
    }

    public List<TaxData> getTax_data() {
        return tax_data;
    }

    public JSONObject getTempPrice() {
        return tempPrice;
    }

    public String getTempQty() {
        return tempQty;
    }

    public List<TaxData> getTempTax() {
        return tempTax;
    }

    public String getTm() {
        return tm;
    }

    public String getTsysid() {
        return tsysid;
    }

    public void setTsysid(String tsysid) {
        this.tsysid = tsysid;
    }

    public String getTot_disc() {
        return tot_disc;
    }

    public String getTot_tax() {
        return tot_tax;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getUnitname() {
        return unitname;
    }

    public String getUsed_unit_id() {
        return used_unit_id;
    }

    public String getUsed_unit_name() {
        return used_unit_name;
    }

    public List<VarPojo> getVarPojoList() {
        return varPojoList;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Returns the same field as isnew().
     */
    public boolean isIsnew() {
        return isnew;
    }

    /**
     * Duplicate accessor for isnew. Both accessors must stay in step if the field changes.
     */
    public boolean isnew() {
        return isnew;
    }

    public void setAllow_open_price(String allow_open_price) {
        this.allow_open_price = allow_open_price;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public void setBogoId(String bogoId) {
        this.bogoId = bogoId;
    }

    public void setBuffer_duration(String buffer_duration) {
        this.buffer_duration = buffer_duration;
    }

    public void setChangename(String changename) {
        this.changename = changename;
    }

    public void setCombo_flag(String combo_flag) {
        this.combo_flag = combo_flag;
    }

    public void setCombo_list(List<ComboModel> combo_list) {
        this.combo_list = combo_list;
    }

    public void setCusineid(String cusineid) {
        this.cusineid = cusineid;
    }

    public void setCusinenm(String cusinenm) {
        this.cusinenm = cusinenm;
    }

    public void setDefault_sale_weight(String default_sale_weight) {
        this.default_sale_weight = default_sale_weight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDis_per(String dis_per) {
        this.dis_per = dis_per;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDish_comment(String dish_comment) {
        this.dish_comment = dish_comment;
    }

    public void setDishid(String dishid) {
        this.dishid = dishid;
    }

    public void setDishimage(String dishimage) {
        this.dishimage = dishimage;
    }

    public void setDishname(String dishname) {
        this.dishname = dishname;
    }

    public void setDishtpe(String dishtpe) {
        this.dishtpe = dishtpe;
    }

    public void setHsn_no(String hsn_no) {
        this.hsn_no = hsn_no;
    }

    public void setInventory_item(List<Inventory_item> inventory_item) {
        this.inventory_item = inventory_item;
    }

    public void setInvid(String invid) {
        this.invid = invid;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }

    public void setItem_cmt_id(String item_cmt_id) {
        this.item_cmt_id = item_cmt_id;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setMax_qty(String max_qty) {
        this.max_qty = max_qty;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public void setOrderdetailid(String orderdetailid) {
        this.orderdetailid = orderdetailid;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public void setPackage_flag(String package_flag) {
        this.package_flag = package_flag;
    }

    public void setPackage_item(List<ComboModel> package_item) {
        this.package_item = package_item;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public void setPre(List<PreModel> pre) {
        this.pre = pre;
    }

    public void setPrefid(String prefid) {
        this.prefid = prefid;
    }

    public void setPreflag(String preflag) {
        this.preflag = preflag;
    }

    public void setPrenm(String prenm) {
        this.prenm = prenm;
    }

    public void setPriceper_without_tax(String priceper_without_tax) {
        this.priceper_without_tax = priceper_without_tax;
    }

    public void setPriceperdish(String priceperdish) {
        this.priceperdish = priceperdish;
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

    public void setSaving_amt(String saving_amt) {
        this.saving_amt = saving_amt;
    }

    public void setSecond_dish_name(String second_dish_name) {
        this.second_dish_name = second_dish_name;
    }

    public void setService_duration(String service_duration) {
        this.service_duration = service_duration;
    }

    public void setSold_by(String sold_by) {
        this.sold_by = sold_by;
    }

    public void setSort_nm(String sort_nm) {
        this.sort_nm = sort_nm;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Captures the first list as tempTax. For example, setTax_data(a) then setTax_data(b) leaves
     * tax_data as b and tempTax as a, both as shared references. If the first call passes null,
     * tempTax stays null and the next non-null list is the one captured.
     */
    public void setTax_data(List<TaxData> tax_data) {
        this.tax_data = tax_data;
        if (tempTax == null) {
            tempTax = tax_data;
        }
    }

    /**
     * Replacing the object resets which price values count as first, because the price setters
     * only add missing keys. Passing null turns off recording entirely until a non-null object is
     * set again.
     */
    public void setTempPrice(JSONObject tempPrice) {
        this.tempPrice = tempPrice;
    }

    public void setTempQty(String tempQty) {
        this.tempQty = tempQty;
    }

    /**
     * Overrides what setTax_data captured. Setting null lets the next setTax_data call capture its
     * list again.
     */
    public void setTempTax(List<TaxData> tempTax) {
        this.tempTax = tempTax;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setTot_disc(String tot_disc) {
        this.tot_disc = tot_disc;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public void setUsed_unit_id(String used_unit_id) {
        this.used_unit_id = used_unit_id;
    }

    public void setUsed_unit_name(String used_unit_name) {
        this.used_unit_name = used_unit_name;
    }

    public void setVarPojoList(List<VarPojo> varPojoList) {
        this.varPojoList = varPojoList;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
