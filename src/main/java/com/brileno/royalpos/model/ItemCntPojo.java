/*
 * Holds an item-wise sales count: a list of Item_data rows, each with dish name, HSN number,
 * quantity and total amount, plus an overall total, all as text. Item_data is an inner class tied
 * to an enclosing ItemCntPojo, and the list stays null until filled.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class ItemCntPojo {

    private List<Item_data> item_data = null;
    private String total;

    public List<Item_data> getItem_data() {
        return item_data;
    }

    public String getTotal() {
        return total;
    }

    public class Item_data {
        private String dish_name;
        private String hsn_no;
        private String quantity;
        private String total_amount;

        public String getDish_name() {
            return dish_name;
        }

        public String getHsn_no() {
            return hsn_no;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getTotal_amount() {
            return total_amount;
        }
    }
}
