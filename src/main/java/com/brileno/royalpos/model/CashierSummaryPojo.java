/*
 * Gathers a cash session summary broken down by cashier: the session's opening balance and times,
 * then one Cashier_wise_summary per user with sales, order counts, dues, refunds, cash in and out,
 * and per-payment-mode lists. Everything is text and exposed only through getters. The two nested
 * classes are inner, not static, so an instance can only be created with an enclosing
 * CashierSummaryPojo.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class CashierSummaryPojo {

    private String current_time;
    private String op_time;
    private String opening_balance;
    private String settlement_restriction;
    /**
     * Null until filled, so an absent breakdown comes back as null, not as an empty list.
     */
    private List<Cashier_wise_summary> cashier_wise_summary = null;

    public String getCurrent_time() {
        return current_time;
    }

    public String getOp_time() {
        return op_time;
    }

    public String getOpening_balance() {
        return opening_balance;
    }

    public String getSettlement_restriction() {
        return settlement_restriction;
    }

    public List<Cashier_wise_summary> getCashier_wise_summary() {
        return cashier_wise_summary;
    }

    /**
     * One cashier's figures within the summary; counts such as total_order are text like the
     * amounts and need parsing before any arithmetic.
     */
    public class Cashier_wise_summary {
        private String user_id;
        private String user_name;
        private String full_name;
        private String total_sales_amount;
        private String cash_in;
        private String cash_out;
        private String total_sales;
        private String total_order;
        private String today_sales;
        private String total_due;
        private String total_cancelled_order;
        private String total_refund;
        /**
         * Both mode lists start as null and stay so when absent, so each needs its own null check
         * before use.
         */
        private List<Pay_mode_cash_out> pay_mode_cash_out = null;
        private List<Pay_mode_sale> pay_mode_sales = null;

        public String getCash_in() {
            return cash_in;
        }

        public String getCash_out() {
            return cash_out;
        }

        public String getFull_name() {
            return full_name;
        }

        public List<Pay_mode_cash_out> getPay_mode_cash_out() {
            return pay_mode_cash_out;
        }

        public List<Pay_mode_sale> getPay_mode_sales() {
            return pay_mode_sales;
        }

        public String getToday_sales() {
            return today_sales;
        }

        public String getTotal_cancelled_order() {
            return total_cancelled_order;
        }

        public String getTotal_due() {
            return total_due;
        }

        public String getTotal_order() {
            return total_order;
        }

        public String getTotal_refund() {
            return total_refund;
        }

        public String getTotal_sales() {
            return total_sales;
        }

        public String getTotal_sales_amount() {
            return total_sales_amount;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }
    }

    /**
     * One cash-out entry for a payment mode, carrying its id, amount and type, as listed in
     * Cashier_wise_summary.
     */
    public class Pay_mode_cash_out {

        private String id;
        private String cash_out;
        private String type;

        public String getCash_out() {
            return cash_out;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
