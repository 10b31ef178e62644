package com.brileno.royalpos.model;

public class TaxData {
    String id;
    String tax_amount;
    String tax_value;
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

    public String getTax_value() {
        return tax_value;
    }

    public void setTax_value(String tax_value) {
        this.tax_value = tax_value;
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

    /**
     * Returns a new TaxData holding the same values as pojo; this object is left unchanged.
     */
    public TaxData setData(TaxData pojo) {
        TaxData modal = new TaxData();
        modal.setId(pojo.getId());
        modal.setText(pojo.getText());
        modal.setValue(pojo.getValue());
        modal.setTax_value(pojo.getTax_value());
        modal.setTax_amount(pojo.getTax_amount());
        return modal;
    }
}
