/*
 * Groups items under one category: a category id and name plus a list of nested Category_item
 * entries. Each entry holds its own id, name and cat_id, online price fields, and stock and status
 * values, all as Strings. Nothing links the outer category_id to each item's cat_id or checks that
 * they match. Category_item is a non-static inner class, so an item can only be created through an
 * existing OnlineItemsPojo instance.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class OnlineItemsPojo {

    public List<Category_item> getCategory_item() {
        return category_item;
    }

    public String getCategory_name() {
        return category_name;
    }

    /**
     * Declared after the getters that read it, which Java allows. It starts null, so
     * getCategory_item returns null until setCategory_item is called, and then returns the
     * caller's list itself rather than a copy.
     */
    private List<Category_item> category_item = null;
    private String category_name, category_id;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_item(List<Category_item> category_item) {
        this.category_item = category_item;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }



    /**
     * Each instance keeps a hidden reference to the OnlineItemsPojo it was created through, so it
     * is built as outer.new Category_item().
     */
    public class Category_item {

        private String cat_id;
        private String item_id, item_name;
        /**
         * online_price, online_tax, online_price_without_tax and item_pricing are package-private
         * Strings. Nothing here computes any of them from the others or checks that the price
         * equals the price without tax plus the tax.
         */
        String online_price;
        private String online_stock_status;
        private String urban_piper_status;
        String online_tax;
        String online_price_without_tax;
        String item_pricing;

        public String getCat_id() {
            return cat_id;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getItem_name() {
            return item_name;
        }

        public String getItem_pricing() {
            return item_pricing;
        }

        public String getOnline_price() {
            return online_price;
        }

        public String getOnline_price_without_tax() {
            return online_price_without_tax;
        }

        public String getOnline_stock_status() {
            return online_stock_status;
        }

        public String getOnline_tax() {
            return online_tax;
        }

        public String getUrban_piper_status() {
            return urban_piper_status;
        }

        public void setCat_id(String cat_id) {
            this.cat_id = cat_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public void setItem_pricing(String item_pricing) {
            this.item_pricing = item_pricing;
        }

        public void setOnline_price(String online_price) {
            this.online_price = online_price;
        }

        public void setOnline_price_without_tax(String online_price_without_tax) {
            this.online_price_without_tax = online_price_without_tax;
        }

        public void setOnline_stock_status(String online_stock_status) {
            this.online_stock_status = online_stock_status;
        }

        public void setOnline_tax(String online_tax) {
            this.online_tax = online_tax;
        }

        public void setUrban_piper_status(String urban_piper_status) {
            this.urban_piper_status = urban_piper_status;
        }
    }
}
