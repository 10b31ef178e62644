/*
 * Gathers the values of one order, mostly as Strings, along with lists of Order, Tax, SplitPojo
 * and FieldPojo. Callers fill it field by field through the setters. Alternatively, manageData
 * returns a filled instance built from a SendOfflineOrderPojo, copying most of its values onto
 * same-named fields. Only a few fields can be read back, so the object is mainly written rather
 * than read.
 */
package com.brileno.royalpos.model;

import com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo;
import java.util.List;

/**
 * No constructor is declared, so every field starts null. The fields are package-private, and only
 * is_split, order, restaurant_id, send_sms and user_id have getters; other values can be read back
 * only from code in this package or by reflection.
 */
public class SendOrderPojo {
    String bill_amt_discount;
    String cash;
    String cust_address;
    String cust_birth_date;
    String cust_email;
    String cust_name;
    String cust_phone;
    String cust_tax_id;
    List<FieldPojo> customer_custom_fields;
    /**
     * customer_data, extra_json and rounding_json (below) hold text that this class never builds
     * or parses. Their shape is set entirely by whoever calls the setter.
     */
    String customer_data;
    String customer_membership_id;
    String discount;
    String display_token;
    String driver_id;
    String end_time;
    String extra_charges;
    String extra_json;
    String grand_total;
    String is_split;
    String item_album_img_url;
    String no_of_people;
    String offer_id;
    /**
     * setOrder stores the given list reference and getOrder returns it as is. Edits made to that
     * list from either side after the call therefore show up in this object.
     */
    List<Order> order;
    String order_comment;
    String order_no;
    String order_status;
    String order_time;
    String order_timestamp;
    String order_type;
    String orderid;
    String packaging_charge;
    String part_payment_amt;
    String part_payment_flag;
    String pay_mode;
    String platform_type;
    String redeem_points;
    String reelo_redemption;
    String ref;
    String rest_unique_id;
    String restaurant_id;
    String return_cash;
    String rounding_json;
    String salesman_id;
    String send_sms;
    String service_charge;
    String sitting;
    /**
     * split_data, is_split and total_split are independent fields. Nothing here checks that the
     * list, the flag and total_split agree, so a caller setting one must keep the others
     * consistent itself.
     */
    List<SplitPojo> split_data;
    String table_id;
    List<Tax> taxes;
    String tip;
    String token;
    String total_amt;
    String total_split;
    String txn_id;
    String user_id;

    public void setBill_amt_discount(String bill_amt_discount) {
        this.bill_amt_discount = bill_amt_discount;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
    }

    public void setCust_birth_date(String cust_birth_date) {
        this.cust_birth_date = cust_birth_date;
    }

    public void setCust_email(String cust_email) {
        this.cust_email = cust_email;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public void setCust_tax_id(String cust_tax_id) {
        this.cust_tax_id = cust_tax_id;
    }

    public void setCustomer_custom_fields(List<FieldPojo> customer_custom_fields) {
        this.customer_custom_fields = customer_custom_fields;
    }

    public void setCustomer_data(String customer_data) {
        this.customer_data = customer_data;
    }

    public void setCustomer_membership_id(String customer_membership_id) {
        this.customer_membership_id = customer_membership_id;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDisplay_token(String display_token) {
        this.display_token = display_token;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setExtra_charges(String extra_charges) {
        this.extra_charges = extra_charges;
    }

    public void setExtra_json(String extra_json) {
        this.extra_json = extra_json;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    /**
     * Returns the flag as stored. It is a String, so a caller testing it compares text and must
     * allow for null when it was never set.
     */
    public String getIs_split() {
        return is_split;
    }

    public void setIs_split(String is_split) {
        this.is_split = is_split;
    }

    public void setItem_album_img_url(String item_album_img_url) {
        this.item_album_img_url = item_album_img_url;
    }

    public void setNo_of_people(String no_of_people) {
        this.no_of_people = no_of_people;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public List<Order> getOrder() {
        return order;
    }

    public void setOrder(List<Order> order) {
        this.order = order;
    }

    public void setOrder_comment(String order_comment) {
        this.order_comment = order_comment;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setOrder_timestamp(String order_timestamp) {
        this.order_timestamp = order_timestamp;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPackaging_charge(String packaging_charge) {
        this.packaging_charge = packaging_charge;
    }

    public void setPart_payment_amt(String part_payment_amt) {
        this.part_payment_amt = part_payment_amt;
    }

    public void setPart_payment_flag(String part_payment_flag) {
        this.part_payment_flag = part_payment_flag;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public void setPlatform_type(String platform_type) {
        this.platform_type = platform_type;
    }

    public void setRedeem_points(String redeem_points) {
        this.redeem_points = redeem_points;
    }

    public void setReelo_redemption(String reelo_redemption) {
        this.reelo_redemption = reelo_redemption;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setReturn_cash(String return_cash) {
        this.return_cash = return_cash;
    }

    public void setRounding_json(String rounding_json) {
        this.rounding_json = rounding_json;
    }

    public void setSalesman_id(String salesman_id) {
        this.salesman_id = salesman_id;
    }

    public String getSend_sms() {
        return send_sms;
    }

    public void setSend_sms(String send_sms) {
        this.send_sms = send_sms;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }

    public void setSitting(String sitting) {
        this.sitting = sitting;
    }

    public void setSplit_data(List<SplitPojo> split_data) {
        this.split_data = split_data;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotal_amt(String total_amt) {
        this.total_amt = total_amt;
    }

    public void setTotal_split(String total_split) {
        this.total_split = total_split;
    }

    public void setTxn_id(String txn_id) {
        this.txn_id = txn_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns a new SendOrderPojo carrying the values of a stored dine-in order (its tableid
     * becomes table_id); this object is left unchanged.
     */
    public SendOrderPojo manageData(SendOfflineOrderPojo pojo) {
        // Only the fresh instance and the argument are touched; no field of the receiver is read,
        // so even an empty SendOrderPojo can be used to call this. A null argument throws
        // NullPointerException at the first getter call.
        SendOrderPojo modal = new SendOrderPojo();
        modal.bill_amt_discount = pojo.getBill_amt_discount();
        modal.cash = pojo.getCash();
        modal.cust_address = pojo.getCust_address();
        modal.cust_birth_date = pojo.getCust_birth_date();
        modal.cust_email = pojo.getCust_email();
        modal.cust_name = pojo.getCust_name();
        modal.cust_phone = pojo.getCust_phone();
        modal.cust_tax_id = pojo.getCust_tax_id();
        // customer_custom_fields here, and order, split_data and taxes below, receive whatever
        // list the source's getter returns. No new list is made in this method, so if that getter
        // hands back its own list, both objects share it and a change through either is visible in
        // the other.
        modal.customer_custom_fields = pojo.getCustomer_custom_fields();
        modal.customer_membership_id = pojo.getCustomer_membership_id();
        modal.discount = pojo.getDiscount();
        modal.display_token = pojo.getDisplay_token();
        modal.driver_id = pojo.getDriver_id();
        modal.end_time = pojo.getEnd_time();
        modal.extra_charges = pojo.getExtra_charges();
        modal.grand_total = pojo.getGrand_total();
        // is_split is copied as is, while split_data and total_split are copied separately further
        // down. Whatever agreement the three had in the source carries over unchanged and is not
        // rechecked.
        modal.is_split = pojo.getIs_split();
        modal.no_of_people = pojo.getNo_of_people();
        modal.offer_id = pojo.getOffer_id();
        modal.order = pojo.getOrder();
        modal.order_comment = pojo.getOrder_comment();
        modal.order_no = pojo.getOrder_no();
        modal.order_status = pojo.getOrder_status();
        modal.order_time = pojo.getOrder_time();
        modal.order_timestamp = pojo.getOrder_timestamp();
        modal.order_type = pojo.getOrder_type();
        modal.orderid = pojo.getOrderid();
        modal.part_payment_amt = pojo.getPart_payment_amt();
        modal.part_payment_flag = pojo.getPart_payment_flag();
        modal.pay_mode = pojo.getPay_mode();
        modal.platform_type = pojo.getPlatform_type();
        modal.redeem_points = pojo.getRedeem_points();
        modal.reelo_redemption = pojo.getReelo_redemption();
        modal.ref = pojo.getRef();
        modal.rest_unique_id = pojo.getRest_unique_id();
        modal.restaurant_id = pojo.getRestaurant_id();
        modal.return_cash = pojo.getReturn_cash();
        modal.rounding_json = pojo.getRounding_json();
        modal.service_charge = pojo.getService_charge();
        modal.sitting = pojo.getSitting();
        modal.split_data = pojo.getSplit_data();
        modal.table_id = pojo.getTableid();
        modal.taxes = pojo.getTaxes();
        modal.tip = pojo.getTip();
        modal.token = pojo.getToken();
        modal.total_amt = pojo.getTotal_amt();
        modal.total_split = pojo.getTotal_split();
        modal.txn_id = pojo.getTxn_id();
        modal.user_id = pojo.getUser_id();
        // customer_data, extra_json, item_album_img_url, packaging_charge, salesman_id and
        // send_sms are not set above, so they are null in the returned object. A caller needing
        // them must call the matching setters on the result.
        return modal;
    }
}
