/*
 * Pairs a CustomerPojo with membership_card_discount text, a message and an int success value.
 * Only customer_details can be replaced through a setter.
 */
package com.brileno.royalpos.model;

public class CardPojo {
    CustomerPojo customer_details;
    String membership_card_discount;
    String message;
    /**
     * This is a primitive int, so an unset value reads as 0 rather than null.
     */
    int success;

    public CustomerPojo getCustomer_details() {
        return customer_details;
    }

    public void setCustomer_details(CustomerPojo customer_details) {
        this.customer_details = customer_details;
    }

    public String getMembership_card_discount() {
        return membership_card_discount;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

}
