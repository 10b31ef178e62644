/*
 * Stores one modifier category's id and name plus three Integer selection counters, with plain
 * getters and setters and no checks between the counters.
 */
package com.brileno.royalpos.model;

public class Modifier_cat {

    private String cat_id, cat_name;
    /**
     * min_selection and tot_sel start at 0, but modifier_selection starts null, so unboxing
     * getModifier_selection() into an int before it is set throws NullPointerException. Passing
     * null to any of the three setters leaves that counter null with the same risk.
     */
    private Integer min_selection = 0, modifier_selection, tot_sel = 0;

    public String getCat_id() {

        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public Integer getMin_selection() {
        return min_selection;
    }

    public Integer getModifier_selection() {
        return modifier_selection;
    }

    public Integer getTot_sel() {
        return tot_sel;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setMin_selection(Integer min_selection) {
        this.min_selection = min_selection;
    }

    public void setModifier_selection(Integer modifier_selection) {
        this.modifier_selection = modifier_selection;
    }

    public void setTot_sel(Integer tot_sel) {
        this.tot_sel = tot_sel;
    }
}
