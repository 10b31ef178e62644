/*
 * Describes one purchase order: number, dates, status and payment fields, supplier and destination
 * outlet details, item counts and amounts. Its line items are a list of PurchaseDetailPojo. Fields
 * are package-private with getters only, so values come from same-package code or reflection, and
 * all stay null until assigned.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class POPojo {
    /**
     * Counts, amounts and dates are all stored as text, so callers must parse and validate them.
     * supplier and supplier_name, and status and purchase_order_status, are separate fields read
     * independently.
     */
    String id, order_date, purchase_order_no, purchase_order_status, supplier_name,
            supplier_phone, received_items, total_items, total_amount, expected_on, notes,
            shipping_address, received,pending_amount,date_time,payment_due_date,payment_status,show_accept_btn,supplier,
            status,send_to_outlet_name,send_to_outlet_phone,send_to_outlet,po_type,stock_type;
    /**
     * These two ids are boxed Integers and may be null, so unboxing either to int while it is null
     * throws a NullPointerException.
     */
    Integer send_to_outlet_id, supplier_id;
    public String getDate_time() {
        return date_time;
    }

    public String getPo_type() {
        return po_type;
    }

    public String getSend_to_outlet() {
        return send_to_outlet;
    }

    public Integer getSend_to_outlet_id() {
        return send_to_outlet_id;
    }

    public String getSend_to_outlet_name() {
        return send_to_outlet_name;
    }

    public String getSend_to_outlet_phone() {
        return send_to_outlet_phone;
    }

    public String getStock_type() {
        return stock_type;
    }

    public String getExpected_on() {
        return expected_on;
    }

    public String getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getTotal_items() {
        return total_items;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public List<PurchaseDetailPojo> getPurchase_details() {
        return purchase_details;
    }

    /**
     * Declared after its getter, which Java allows. It is null until assigned, so
     * getPurchase_details can return null rather than an empty list.
     */
    List<PurchaseDetailPojo> purchase_details;

    public String getPayment_due_date() {
        return payment_due_date;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getPending_amount() {
        return pending_amount;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getPurchase_order_no() {
        return purchase_order_no;
    }

    public String getReceived() {
        return received;
    }

    public String getReceived_items() {
        return received_items;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public String getShow_accept_btn() {
        return show_accept_btn;
    }

    public String getStatus() {
        return status;
    }

    public String getPurchase_order_status() {
        return purchase_order_status;
    }

    public Integer getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getSupplier_phone() {
        return supplier_phone;
    }
}
