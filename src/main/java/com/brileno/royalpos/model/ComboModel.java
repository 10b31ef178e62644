/*
 * Mutable row for one item inside a combo, holding item_id, item_name and qty. It also holds a
 * dishid that can be set but is never read back here.
 */
package com.brileno.royalpos.model;

public class ComboModel {
    String dishid;
    String item_id;
    String item_name;
    /**
     * qty is text, so callers parse it before counting with it.
     */
    String qty;

    public void setDishid(String dishid) {
        this.dishid = dishid;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

}
