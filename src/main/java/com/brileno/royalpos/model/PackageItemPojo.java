/*
 * Describes one item in a package: its id and name, and its total, used, remaining and booked
 * quantities as text. Two histories list the orders that used or booked it. Only getters exist and
 * no value is derived here, so remaining_qty is not recomputed from qty and used_qty.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class PackageItemPojo {



    private String item_id;

    private String item_name;

    private String remaining_qty;

    private String used_qty;



    private String qty;

    /**
     * Both history lists start null, so callers must null-check before iterating.
     */
    private List<PackHistoryPojo> used_qty_list = null;

    private String booked_qty;

    private List<PackHistoryPojo> booked_qty_list = null;


    public String getBooked_qty() {
        return booked_qty;
    }


    public List<PackHistoryPojo> getBooked_qty_list() {
        return booked_qty_list;
    }


    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }


    public String getQty() {
        return qty;
    }

    public String getRemaining_qty() {
        return remaining_qty;
    }

    public String getUsed_qty() {
        return used_qty;
    }

    public List<PackHistoryPojo> getUsed_qty_list() {
        return used_qty_list;
    }

    /**
     * PackHistoryPojo is a non-static inner class, so each entry belongs to an enclosing
     * PackageItemPojo. It records one order's quantity, restaurant ids and appointment window.
     */
    public class PackHistoryPojo
    {
        private String item_qty;

        private String order_id;

        private String order_no;

        private String rest_unique_id;

        private String restaurant_id;

        private String appointment_start_time;

        private String appointment_end_time;

        public String getAppointment_end_time() {
            return appointment_end_time;
        }

        public String getAppointment_start_time() {
            return appointment_start_time;
        }

        public String getItem_qty() {
            return item_qty;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getRest_unique_id() {
            return rest_unique_id;
        }

        public String getRestaurant_id() {
            return restaurant_id;
        }
    }

}
