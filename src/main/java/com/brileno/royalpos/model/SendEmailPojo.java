/*
 * Holds a send_email value, five report file strings and a map of extra properties, each with a
 * getter and setter. The report fields are independent of one another; nothing here checks which
 * ones are set or whether they name existing files.
 */
package com.brileno.royalpos.model;

import java.util.HashMap;
import java.util.Map;

public class SendEmailPojo {

    private String balance_report_file;
    private String cat_item_report_file;
    private String month_day_item_wise_report_file;
    private String month_day_wise_report_file;
    private String sales_report_file;
    /**
     * send_email is stored as a string, not a boolean, so what it means as a flag is left to
     * callers.
     */
    private String send_email;
    /**
     * The map is created empty along with the object and is never replaced, so
     * getAdditionalProperties never returns null; it returns the live map, so edits through it
     * change this object.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Putting a name that is already present replaces its value, and HashMap also accepts a null
     * name or value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getBalance_report_file() {
        return balance_report_file;
    }

    public String getCat_item_report_file() {
        return cat_item_report_file;
    }

    public String getMonth_day_item_wise_report_file() {
        return month_day_item_wise_report_file;
    }

    public String getMonth_day_wise_report_file() {
        return month_day_wise_report_file;
    }

    public String getSales_report_file() {
        return sales_report_file;
    }

    public String getSend_email() {
        return send_email;
    }

    public void setBalance_report_file(String balance_report_file) {
        this.balance_report_file = balance_report_file;
    }

    public void setCat_item_report_file(String cat_item_report_file) {
        this.cat_item_report_file = cat_item_report_file;
    }

    public void setMonth_day_item_wise_report_file(String month_day_item_wise_report_file) {
        this.month_day_item_wise_report_file = month_day_item_wise_report_file;
    }

    public void setMonth_day_wise_report_file(String month_day_wise_report_file) {
        this.month_day_wise_report_file = month_day_wise_report_file;
    }

    public void setSales_report_file(String sales_report_file) {
        this.sales_report_file = sales_report_file;
    }

    public void setSend_email(String send_email) {
        this.send_email = send_email;
    }
}
