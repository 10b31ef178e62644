/*
 * Summarises a cash balance session: opening and closing balances, cash in and out, sales and
 * dues, the expected amount, times, a denomination value and a per-payment-mode sales list.
 * Amounts are text, so callers parse them. Only the sales list and total_sales can be replaced
 * after construction, through their setters.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class BalancePojo {

    private String cash_in, cash_out;
    String closing_balance, current_time;
    private String denomination_json, expected_amount;
    private String op_time, opening_balance, settlement_restriction,
            today_sales, total_due, total_sales;
    /**
     * Null until set, so getPay_mode_sales can return null and callers must check before looping.
     */
    private List<Pay_mode_sale> pay_mode_sales = null;

    public String getCash_in() {
        return cash_in;
    }

    public String getCash_out() {
        return cash_out;
    }

    public String getClosing_balance() {
        return closing_balance;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public String getDenomination_json() {
        return denomination_json;
    }

    public String getExpected_amount() {
        return expected_amount;
    }

    public String getOp_time() {
        return op_time;
    }

    public String getOpening_balance() {
        return opening_balance;
    }

    public List<Pay_mode_sale> getPay_mode_sales() {
        return pay_mode_sales;
    }

    public String getSettlement_restriction() {
        return settlement_restriction;
    }

    public String getToday_sales() {
        return today_sales;
    }

    public String getTotal_due() {
        return total_due;
    }

    public String getTotal_sales() {
        return total_sales;
    }

    /**
     * Stores the given list reference as is, so later changes to that list are seen through
     * getPay_mode_sales.
     */
    public void setPay_mode_sales(List<Pay_mode_sale> pay_mode_sales) {
        this.pay_mode_sales = pay_mode_sales;
    }

    public void setTotal_sales(String total_sales) {
        this.total_sales = total_sales;
    }
}
