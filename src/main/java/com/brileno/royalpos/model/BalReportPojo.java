/*
 * Records one opening and closing of a cash balance: who opened and closed it, when, and with what
 * amounts, all as text. Besides the named fields it keeps a map of extra name/value pairs, filled
 * through setAdditionalProperty and read back through getAdditionalProperties.
 */
package com.brileno.royalpos.model;

import java.util.HashMap;
import java.util.Map;

public class BalReportPojo {
    private String cl_time;
    private String cl_user_name;
    private String closing_bal;
    private String id;
    private String op_time;
    private String op_user_name;
    private String opening_bal;
    /**
     * Created eagerly, so it is never null; putting a name that is already present replaces the
     * earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getCl_time() {
        return cl_time;
    }

    public String getCl_user_name() {
        return cl_user_name;
    }

    public String getClosing_bal() {
        return closing_bal;
    }

    public String getId() {
        return id;
    }

    public String getOp_time() {
        return op_time;
    }

    public String getOp_user_name() {
        return op_user_name;
    }

    public String getOpening_bal() {
        return opening_bal;
    }

    /**
     * Returns the map itself, not a copy, so changes a caller makes to it show up in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setCl_time(String cl_time) {
        this.cl_time = cl_time;
    }

    public void setCl_user_name(String cl_user_name) {
        this.cl_user_name = cl_user_name;
    }

    public void setClosing_bal(String closing_bal) {
        this.closing_bal = closing_bal;
    }

    public void setOp_time(String op_time) {
        this.op_time = op_time;
    }

    public void setOp_user_name(String op_user_name) {
        this.op_user_name = op_user_name;
    }

    public void setOpening_bal(String opening_bal) {
        this.opening_bal = opening_bal;
    }
}
