/*
 * Carries a set of membership and stock-feature values, each kept as a String, together with a
 * list of PreferencePojo entries under tax_data. The class only stores and returns values. It
 * never parses the dates, times or status flags, so callers must interpret them. Only five fields
 * have setters. The rest have getters only, and apart from those getters they can be reached only
 * by code in the same package, through direct field access.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class MembershipPojo {
    /**
     * Package-private (no modifier), so other classes in com.brileno.royalpos.model can read and
     * assign these fields directly without going through the getters. current_date and
     * current_time are separate strings, and combining them is left to callers.
     */
    String add_item_stock_status, add_recipe_stock_status, cancel_previous_date_orders_status, current_date,
            current_time, decimal_value, item_stock_consumption_status, item_stock_request_status, item_wise_recipe_consumption_status, membership_end_date, membership_expires,
            po_stock_approval, raw_material_stock_request_status, recipe_stock_consumption_status, reconcile_item_stock_status,
            reconcile_recipe_stock_status, self_ordering, status, transfer_item_stock_status, transfer_recipe_stock_status,
            urbanpiper_status, version_number, werafood_merchant_id, werafoods_status;
    /**
     * Null by default rather than empty, so getTax_data returns null until setTax_data is called.
     * After that it returns the stored list itself, not a copy.
     */
    List<PreferencePojo> tax_data = null;

    public String getAdd_item_stock_status() {
        return add_item_stock_status;
    }

    public String getAdd_recipe_stock_status() {
        return add_recipe_stock_status;
    }

    public String getCancel_previous_date_orders_status() {
        return cancel_previous_date_orders_status;
    }

    public String getCurrent_date() {
        return current_date;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public String getDecimal_value() {
        return decimal_value;
    }

    public String getItem_stock_consumption_status() {
        return item_stock_consumption_status;
    }

    public String getItem_stock_request_status() {
        return item_stock_request_status;
    }

    public String getItem_wise_recipe_consumption_status() {
        return item_wise_recipe_consumption_status;
    }

    public String getMembership_end_date() {
        return membership_end_date;
    }

    public String getMembership_expires() {
        return membership_expires;
    }

    public String getPo_stock_approval() {
        return po_stock_approval;
    }

    public String getRaw_material_stock_request_status() {
        return raw_material_stock_request_status;
    }

    public String getRecipe_stock_consumption_status() {
        return recipe_stock_consumption_status;
    }

    public String getReconcile_item_stock_status() {
        return reconcile_item_stock_status;
    }

    public String getReconcile_recipe_stock_status() {
        return reconcile_recipe_stock_status;
    }

    public String getSelf_ordering() {
        return self_ordering;
    }

    public String getStatus() {
        return status;
    }

    public List<PreferencePojo> getTax_data() {
        return tax_data;
    }

    public String getTransfer_item_stock_status() {
        return transfer_item_stock_status;
    }

    public String getTransfer_recipe_stock_status() {
        return transfer_recipe_stock_status;
    }

    public String getUrbanpiper_status() {
        return urbanpiper_status;
    }

    public String getVersion_number() {
        return version_number;
    }

    public String getWerafood_merchant_id() {
        return werafood_merchant_id;
    }

    public String getWerafoods_status() {
        return werafoods_status;
    }

    /**
     * membership_end_date and membership_expires are set independently, and nothing here checks
     * that they agree.
     */
    public void setMembership_end_date(String membership_end_date) {
        this.membership_end_date = membership_end_date;
    }

    public void setMembership_expires(String membership_expires) {
        this.membership_expires = membership_expires;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTax_data(List<PreferencePojo> tax_data) {
        this.tax_data = tax_data;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }

}
