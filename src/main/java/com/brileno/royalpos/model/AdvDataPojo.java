/*
 * Holds one dated pair of cash sale and cash expense figures, all kept as text and read through
 * getters only.
 */
package com.brileno.royalpos.model;

public class AdvDataPojo {

    String date_param;
    String cash_sale;
    String cash_expense;

    public String getCash_expense() {
        return cash_expense;
    }

    public String getCash_sale() {
        return cash_sale;
    }

    public String getDate_param() {
        return date_param;
    }
}
