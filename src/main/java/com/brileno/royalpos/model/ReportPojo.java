/*
 * Summarizes a report with getters only: cash in and out, opening and closing balances, order
 * count and sales total, plus lists of sales by payment mode and of dishes.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class ReportPojo {
    private String cash_in;

    public String getCash_in() {
        return cash_in;
    }

    public String getCash_out() {
        return cash_out;
    }

    public String getClosing_balance() {
        return closing_balance;
    }

    public List<Dish_list> getDish_list() {
        return dish_list;
    }

    public String getOpening_balance() {
        return opening_balance;
    }

    public List<Pay_mode_sale> getPay_mode_sales() {
        return pay_mode_sales;
    }

    public Integer getTotal_orders() {
        return total_orders;
    }

    public String getTotal_sales_amount() {
        return total_sales_amount;
    }

    private String cash_out;
    private String closing_balance;
    private String opening_balance;
    /**
     * total_orders is an Integer, so getTotal_orders returns null when the value is absent, and
     * unboxing that into an int throws NullPointerException.
     */
    private Integer total_orders;
    private String total_sales_amount;


    /**
     * Both lists start null, not empty.
     */
    private List<Pay_mode_sale> pay_mode_sales = null;
    private List<Dish_list> dish_list = null;


}
