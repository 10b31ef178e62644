/*
 * Gathers a customer's profile and buying history: contact details, points, order count and total
 * spend, the last order's number, amount, outlet and time, plus three lists of saved addresses,
 * outlets visited with sales there, and top items. Everything is text with getters only.
 * OutletVisited and TopItems are inner classes, so each instance is tied to an enclosing
 * CustStatisticsPojo.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class CustStatisticsPojo {

    /**
     * A single text value, kept apart from the structured address_json list.
     */
    private String address;
    private String email;
    private String last_order_amount;
    private String last_order_no;
    private String last_order_outlet;
    private String last_order_time;
    private String name;
    private String phone_no;
    private String points;
    private String success;
    private String total_orders;
    private String total_spend_amount;
    /**
     * The three lists start as null and stay so when absent, so each list getter may return null.
     */
    private List<AddressPojo> address_json = null;
    private List<OutletVisited> outlet_visited = null;
    private List<TopItems> top_items = null;

    public String getAddress() {
        return address;
    }

    public List<AddressPojo> getAddress_json() {
        return address_json;
    }

    public String getEmail() {
        return email;
    }

    public String getLast_order_amount() {
        return last_order_amount;
    }

    public String getLast_order_no() {
        return last_order_no;
    }

    public String getLast_order_outlet() {
        return last_order_outlet;
    }

    public String getLast_order_time() {
        return last_order_time;
    }

    public String getName() {
        return name;
    }

    public List<OutletVisited> getOutlet_visited() {
        return outlet_visited;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getPoints() {
        return points;
    }

    public String getSuccess() {
        return success;
    }

    public List<TopItems> getTop_items() {
        return top_items;
    }

    public String getTotal_orders() {
        return total_orders;
    }

    public String getTotal_spend_amount() {
        return total_spend_amount;
    }

    /**
     * One outlet the customer visited, with its id, name, city and the customer's sales amount
     * there.
     */
    public class OutletVisited {
        private String rest_id;
        private String rest_name;
        private String sales_amt;
        private String city;

        public String getCity() {
            return city;
        }

        public String getRest_id() {
            return rest_id;
        }

        public String getRest_name() {
            return rest_name;
        }

        public String getSales_amt() {
            return sales_amt;
        }
    }

   /**
    * One of the customer's most bought dishes, with quantity, total amount and an average value,
    * all as text.
    */
   public class TopItems {
        private String dish_name;
        private String quantity;
        private String total_amount;
        private String total_average;

        public String getDish_name() {
            return dish_name;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public String getTotal_average() {
            return total_average;
        }
    }
}
