/*
 * Holds the full detail of one order: customer contact and tax data, order number, tokens, type,
 * status, table and seating, payment mode, cash and change, totals, charges, discounts and offers.
 * It also covers delivery and driver data, appointment times, split and part payment, and its line
 * items, taxes, preferences and custom fields as lists. Nothing is computed here except that
 * getPlatform_type maps null to an empty string. Every other getter returns its field as stored,
 * and every setter simply replaces it.
 */
package com.brileno.royalpos.model;

import java.util.ArrayList;
import java.util.List;

public class Order_DetailsPojo {

    /**
     * Appointment times are kept as text with no parsing or ordering check, so an end time before
     * the start time is not caught here.
     */
    private String appointment_end_time;

    private String appointment_start_time;

    private String amount;

    /**
     * cash and change_cash are separate strings, and nothing here keeps change_cash equal to cash
     * minus the grand total, so a caller changing one must update the other. For example, setting
     * cash to 500 on a 420 total leaves change_cash at whatever it held before.
     */
    private String cash;

    private String change_cash;

    private String cust_address;

    private String cust_email;

    private String cust_name;

    private String cust_phone;

    private String discount;

    /**
     * grand_total, amount and total_amt are independent fields, and none is derived from the line
     * items or charges.
     */
    private String grand_total;

    /**
     * pay_mode and payment_mode are distinct fields with their own getters and setters, so writing
     * one does not change what the other returns.
     */
    String is_cod,pay_mode;

    /**
     * issend is package-private but also has a public setter, so code outside the package can
     * change it only through setIssend.
     */
    String issend;

    private String note;

    String offer_name;

    String offer_id;

    String order_id;

    private String order_no;

    private String order_time;

    private String order_type;

    private String payment_mode;

    String platform_type;

    private String status;

    private String status_text;

    private String token;

    /**
     * preference_data starts null and has no accessor in this class, so only same-package code can
     * read or set it.
     */
    ArrayList<PreferencePojo> preference_data = null;

    String display_token;


    /**
     * split_data is null until set. setSplit_data stores the caller's ArrayList itself, so later
     * edits to that list show through getSplit_data.
     */
    ArrayList<SplitPojo> split_data;

    /**
     * Flags such as part_payment_flag, b2b_invoice_available, is_split and is_advance_order are
     * strings, not booleans, so callers compare text and must treat null as its own case.
     */
    String b2b_invoice_available,part_payment_amt,part_payment_flag;

    String tip, service_charge, packaging_charge;

    private String table_id;

    private String table_name;

    String rider_status;
    private String total_amt;

    String payment_status;

    String order_timestamp;

    public String getOrder_timestamp() { return order_timestamp; }

    String cust_tax_id;

    public String getCust_tax_id() { return cust_tax_id; }

    String message;

    public String getMessage() { return message; }

    private String username;

    private String name;

    String is_advance_order;

    String no_of_people;

    String sitting;

    private String cust_id;

    String redeem_points;

    public String getCust_id() { return cust_id; }

    public String getRedeem_points() { return redeem_points; }

    /**
     * total_split and is_split are set and read independently of split_data, so setting is_split
     * neither creates nor clears the split list.
     */
    String total_split,is_split;

    public String getTotal_split() { return total_split; }

    public String getIs_split() { return is_split; }

    /**
     * customer_data is stored as a single string, and this class does not parse it into the
     * separate customer fields.
     */
    String customer_data;

    public String getCustomer_data() { return customer_data; }

    /**
     * customer_custom_fields is declared as a List while most other collections here are
     * ArrayList, so any List implementation can be stored.
     */
    List<FieldPojo> customer_custom_fields;

    public List<FieldPojo> getCustomer_custom_fields() { return customer_custom_fields; }

    public void setCustomer_custom_fields(List<FieldPojo> customer_custom_fields) { this.customer_custom_fields = customer_custom_fields; }

    private String cust_birth_date;

    public String getCust_birth_date() { return cust_birth_date; }


    private String foc_order_status;

    /**
     * Delivery and driver details are plain text, and rounding_json and extra_json are kept as
     * unparsed strings, so reading them as JSON is left to the caller.
     */
    String delivery_type;
    String driver_phone_no;
    String driver_id;
    String driver_name;
    String item_album_img_url;
    String extra_json;
    String txn_id;
    String rounding_json;
    String invoice_url,channel_order_id;

    String extra_charges,salesman_name;

    public String getExtra_charges() {
        return extra_charges;
    }

    public String getSalesman_name() {
        return salesman_name;
    }

    public String getCash() {
        return cash;
    }

    public String getChange_cash() {
        return change_cash;
    }

    /**
     * detailIds is null until setDetailIds is called. The setter keeps the given list itself, so
     * the caller shares it with this object.
     */
    List<String> detailIds;

    public List<String> getDetailIds() {
        return detailIds;
    }

    public void setDetailIds(List<String> detailIds) {
        this.detailIds = detailIds;
    }

    public String getItem_album_img_url() {
        return item_album_img_url;
    }

    public String getTxn_id() { return txn_id; }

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

    public String getDelivery_type() {
        return delivery_type;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_phone_no() {
        return driver_phone_no;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public String getIssend() {
        return issend;
    }

    public String getNote() {
        return note;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getPayment_mode() {
        return payment_mode;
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

    public String getDisplay_token() {
        return display_token;
    }

    public String getTip() {
        return tip;
    }

    public String getExtra_json() {
        return extra_json;
    }

    public String getService_charge() {
        return service_charge;
    }

    public String getPackaging_charge() {
        return packaging_charge;
    }

    public String getTable_id() {
        return table_id;
    }

    public String getTable_name() {
        return table_name;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getRounding_json() {
        return rounding_json;
    }

    /**
     * Returns an empty string when platform_type is null, so callers can call equals or isEmpty on
     * the result without a null check. For example, an unset field gives "", while a stored "x"
     * comes back as "x".
     */
    public String getPlatform_type() {
        return platform_type==null? "":platform_type;
    }

    public ArrayList<SplitPojo> getSplit_data() {
        return split_data;
    }

    public void setSplit_data(ArrayList<SplitPojo> split_data) {
        this.split_data = split_data;
    }

    public void setIssend(String issend) {
        this.issend = issend;
    }

    /**
     * order_details holds the line items. It is null until set, and the setter stores the caller's
     * list reference rather than a copy.
     */
    ArrayList<OrderDetailPojo> order_details;

    public ArrayList<OrderDetailPojo> getOrder_details() {
        return order_details;
    }

    public void setOrder_details(ArrayList<OrderDetailPojo> order_details) {
        this.order_details = order_details;
    }

    /**
     * taxes_data follows the same rule: it is null until set and shared with whatever list the
     * caller passed.
     */
    ArrayList<Tax> taxes_data;

    public ArrayList<Tax> getTaxes_data() {
        return taxes_data;
    }

    public void setTaxes_data(ArrayList<Tax> taxes_data) {
        this.taxes_data = taxes_data;
    }

    /**
     * delivery_pickup_datetime has a getter but no setter, so it can only be assigned directly by
     * same-package code or by reflection.
     */
    String delivery_charge,delivery_pickup_datetime;

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public String getDelivery_pickup_datetime() {
        return delivery_pickup_datetime;
    }

    public String getChannel_order_id() { return channel_order_id; }

    /**
     * cust_points and redeem_points are separate fields, and only redeem_points has accessors
     * here.
     */
    String cust_points;

    public String getRider_status() {
        return rider_status;
    }

    public String getB2b_invoice_available() { return b2b_invoice_available; }

    public String getPart_payment_amt() { return part_payment_amt; }

    public String getPart_payment_flag() { return part_payment_flag; }

    public String getIs_advance_order() { return is_advance_order; }

    public String getSitting() { return sitting; }

    public String getNo_of_people() { return no_of_people; }

    public String getInvoice_url() { return invoice_url; }

    public String getPay_mode() { return pay_mode; }

    /**
     * order_comment and note are separate text fields with their own accessors, so setting one
     * leaves the other as it was.
     */
    private String order_comment;

    public String getOrder_comment() { return order_comment; }

    public String getAmount() {
        return amount;
    }

    public String getAppointment_end_time() {
        return appointment_end_time;
    }

    public String getAppointment_start_time() {
        return appointment_start_time;
    }

    /**
     * The setters below assign the argument as given, with no trimming, number checks or null
     * guards, so passing null clears a value.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppointment_start_time(String appointment_start_time) {
        this.appointment_start_time = appointment_start_time;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setChange_cash(String change_cash) {
        this.change_cash = change_cash;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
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

    public void setCustomer_data(String customer_data) {
        this.customer_data = customer_data;
    }

    public void setDelivery_charge(String delivery_charge) {
        this.delivery_charge = delivery_charge;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDisplay_token(String display_token) {
        this.display_token = display_token;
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

    public void setIs_advance_order(String is_advance_order) {
        this.is_advance_order = is_advance_order;
    }

    public void setIs_split(String is_split) {
        this.is_split = is_split;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public void setOffer_name(String offer_name) {
        this.offer_name = offer_name;
    }

    public void setOrder_comment(String order_comment) {
        this.order_comment = order_comment;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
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

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public void setRedeem_points(String redeem_points) {
        this.redeem_points = redeem_points;
    }

    public void setRounding_json(String rounding_json) {
        this.rounding_json = rounding_json;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotal_split(String total_split) {
        this.total_split = total_split;
    }

    public void setTxn_id(String txn_id) {
        this.txn_id = txn_id;
    }
}
