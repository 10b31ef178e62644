/*
 * Wraps a list of cash-flow entries. Each entry is an all-text record of category, payment mode,
 * description, date_time, type and cash_amount. Both classes are read-only from outside the
 * package.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class CashIOReportPojo {
    /**
     * This stays null until filled, so iterating it before then throws NullPointerException.
     */
    List<Cash_flow_datum> cash_flow_data;

    public List<Cash_flow_datum> getCash_flow_data() {
        return cash_flow_data;
    }

    /**
     * The class is static, so entries exist without an outer report instance. cash_amount is a
     * String, so callers parse it before doing any arithmetic.
     */
    public static class Cash_flow_datum {
        String category_name;
        String payment_mode;
        String description;
        String date_time;
        String type;
        String cash_amount;

        public String getCategory_name() {
            return category_name;
        }

        public String getPayment_mode() {
            return payment_mode;
        }

        public String getDescription() {
            return description;
        }

        public String getDate_time() {
            return date_time;
        }

        public String getType() {
            return type;
        }

        public String getCash_amount() {
            return cash_amount;
        }
    }
}
