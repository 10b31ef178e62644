/*
 * Carries a summary sales report. It holds headline totals such as order count, sales, tax, cash
 * in and out, purchase stock values and currency, plus three lists: offers used, customers with
 * partial-payment dues, and sales per payment mode. Every value is a string or list with a
 * matching getter and setter, and nothing is computed. The two nested types describe the entries
 * of the offer and due lists.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class MasterReportPojo {

    /**
     * The lists start null rather than empty, so callers must null-check before iterating. A
     * setter stores the given list reference itself, so later changes to that list show through
     * the getter.
     */
    private List<Offer_data> offer_data = null;
    private List<Partial_pay_due> partial_pay_due = null;
    private List<Pay_mode_sale> pay_mode_sales = null;
    /**
     * Totals are text, so converting them to numbers is left to the caller, and a null or
     * non-numeric string fails at that point rather than here.
     */
    private String total_cash_in_amt;
    private String total_cash_out_amt;
    private String total_order;
    private String total_purchase_item_stock_price;
    private String total_purchase_stock_price;
    private String total_sales_amount;
    private String total_tax;
    /**
     * The currency is stored apart from every amount field, and none of the totals carry it.
     */
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public List<Offer_data> getOffer_data() {
        return offer_data;
    }

    public List<Partial_pay_due> getPartial_pay_due() {
        return partial_pay_due;
    }

    public List<Pay_mode_sale> getPay_mode_sales() {
        return pay_mode_sales;
    }

    public String getTotal_cash_in_amt() {
        return total_cash_in_amt;
    }

    public String getTotal_cash_out_amt() {
        return total_cash_out_amt;
    }

    public String getTotal_order() {
        return total_order;
    }

    public String getTotal_purchase_item_stock_price() {
        return total_purchase_item_stock_price;
    }

    public String getTotal_purchase_stock_price() {
        return total_purchase_stock_price;
    }

    public String getTotal_sales_amount() {
        return total_sales_amount;
    }

    public String getTotal_tax() {
        return total_tax;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOffer_data(List<Offer_data> offer_data) {
        this.offer_data = offer_data;
    }

    public void setPartial_pay_due(List<Partial_pay_due> partial_pay_due) {
        this.partial_pay_due = partial_pay_due;
    }

    public void setPay_mode_sales(List<Pay_mode_sale> pay_mode_sales) {
        this.pay_mode_sales = pay_mode_sales;
    }

    public void setTotal_cash_in_amt(String total_cash_in_amt) {
        this.total_cash_in_amt = total_cash_in_amt;
    }

    public void setTotal_cash_out_amt(String total_cash_out_amt) {
        this.total_cash_out_amt = total_cash_out_amt;
    }

    public void setTotal_purchase_item_stock_price(String total_purchase_item_stock_price) {
        this.total_purchase_item_stock_price = total_purchase_item_stock_price;
    }

    public void setTotal_purchase_stock_price(String total_purchase_stock_price) {
        this.total_purchase_stock_price = total_purchase_stock_price;
    }

    public void setTotal_sales_amount(String total_sales_amount) {
        this.total_sales_amount = total_sales_amount;
    }

    public void setTotal_tax(String total_tax) {
        this.total_tax = total_tax;
    }


    /**
     * Offer_data is a non-static inner class, so each instance is tied to an enclosing
     * MasterReportPojo and must be created through one, as in report.new Offer_data(). It records
     * one offer by id and name together with the discount amount it produced.
     */
    public class Offer_data {

        private String discount_amt;
        private String offer_id;
        private String offer_name;

        public String getDiscount_amt() {
            return discount_amt;
        }

        public String getOffer_id() {
            return offer_id;
        }

        public String getOffer_name() {
            return offer_name;
        }

        public void setDiscount_amt(String discount_amt) {
            this.discount_amt = discount_amt;
        }

        public void setOffer_id(String offer_id) {
            this.offer_id = offer_id;
        }

        public void setOffer_name(String offer_name) {
            this.offer_name = offer_name;
        }
    }

    /**
     * Partial_pay_due is likewise an inner class bound to a report instance. Each entry pairs a
     * customer id and name with the amount still due, as text.
     */
    public class Partial_pay_due {

        private String cust_id;
        private String cust_name;
        private String due_amt;

        public String getCust_id() {
            return cust_id;
        }

        public String getCust_name() {
            return cust_name;
        }

        public String getDue_amt() {
            return due_amt;
        }

        public void setCust_id(String cust_id) {
            this.cust_id = cust_id;
        }

        public void setCust_name(String cust_name) {
            this.cust_name = cust_name;
        }

        public void setDue_amt(String due_amt) {
            this.due_amt = due_amt;
        }
    }

}
