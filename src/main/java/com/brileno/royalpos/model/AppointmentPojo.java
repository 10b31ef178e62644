/*
 * Carries one appointment-style order: its start and end times, customer contact details, order
 * identifiers, totals, status, token and line items. Every value except the order id is text, so
 * amounts such as grand_total must be parsed by the caller. The class only exposes getters and
 * never assigns any field itself.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class AppointmentPojo {

    String appointment_end_time, appointment_start_time;
    private String cust_address, cust_email, cust_name, cust_phone, grand_total, name, order_no, order_time;
    private Integer order_id;
    private String order_timestamp, order_type, status, status_text, token, username, total_amt;
    /**
     * Starts as null rather than an empty list, so getOrder_details returns null whenever nothing
     * filled it; check for null before iterating.
     */
    private List<OrderDetailPojo> order_details = null;

    public String getAppointment_end_time() {
        return appointment_end_time;
    }

    public String getAppointment_start_time() {
        return appointment_start_time;
    }

    public String getCust_address() {
        return cust_address;
    }

    public String getCust_email() {
        return cust_email;
    }

    public String getCust_name() {
        return cust_name;
    }

    public String getCust_phone() {
        return cust_phone;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public String getName() {
        return name;
    }

    public List<OrderDetailPojo> getOrder_details() {
        return order_details;
    }

    /**
     * Integer rather than int, so an unset id comes back as null, and unboxing it into an int
     * would throw a NullPointerException.
     */
    public Integer getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOrder_timestamp() {
        return order_timestamp;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getToken() {
        return token;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public String getUsername() {
        return username;
    }
}
