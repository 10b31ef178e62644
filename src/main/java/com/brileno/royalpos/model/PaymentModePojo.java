/*
 * Describes one payment mode as five strings with plain accessors: an id, a type name, a
 * per_charge value, an is_rounding_on flag and an fc_wallet_type.
 */
package com.brileno.royalpos.model;

public class PaymentModePojo {
    String fc_wallet_type;
    String id;
    /**
     * is_rounding_on and per_charge are kept as text. No parsing or check of allowed values
     * happens here, and both stay null until set.
     */
    String is_rounding_on;
    String per_charge;
    String type;

    public String getFc_wallet_type() {
        return fc_wallet_type;
    }

    public void setFc_wallet_type(String fc_wallet_type) {
        this.fc_wallet_type = fc_wallet_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_rounding_on() {
        return is_rounding_on;
    }

    public void setIs_rounding_on(String is_rounding_on) {
        this.is_rounding_on = is_rounding_on;
    }

    public String getPer_charge() {
        return per_charge;
    }

    public void setPer_charge(String per_charge) {
        this.per_charge = per_charge;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
