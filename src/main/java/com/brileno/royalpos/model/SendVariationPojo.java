/*
 * Holds one variation or modifier category as Strings: its id, name, selection limits, type and
 * restaurant id, plus a list of Pref_category_data entries. Values pass through getters and
 * setters without parsing or checks. An open map collects any extra named values a caller adds
 * beyond the fixed fields.
 */
package com.brileno.royalpos.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendVariationPojo {

    private String category_name;
    private String id;
    private String min_selection;
    private String modifier_selection;
    /**
     * Null until setPref_category_data runs, so getPref_category_data returns null on a fresh
     * object.
     */
    private List<Pref_category_data> pref_category_data = null;
    private String pref_type;
    private String restaurant_id;
    /**
     * Created empty with each object; setAdditionalProperty replaces an earlier value stored under
     * the same name, since a HashMap keeps one value per key.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes to it change this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getId() {
        return id;
    }

    public String getMin_selection() {
        return min_selection;
    }

    public String getModifier_selection() {
        return modifier_selection;
    }

    public List<Pref_category_data> getPref_category_data() {
        return pref_category_data;
    }

    public String getPref_type() {
        return pref_type;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMin_selection(String min_selection) {
        this.min_selection = min_selection;
    }

    public void setModifier_selection(String modifier_selection) {
        this.modifier_selection = modifier_selection;
    }

    public void setPref_category_data(List<Pref_category_data> pref_category_data) {
        this.pref_category_data = pref_category_data;
    }

    public void setPref_type(String pref_type) {
        this.pref_type = pref_type;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

}
