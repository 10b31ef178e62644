/*
 * Holds an id, text and value, plus a tax_amount, all as strings with getters and setters.
 * tax_amount is stored apart from value, and nothing here adds them or checks one against the
 * other.
 */
package com.brileno.royalpos.model;

public class PreferencePojo {
    String id;
    String tax_amount;
    String text;
    String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
