/*
 * Holds one order's data as a flat record: customer details, table and sitting, timing, amounts,
 * discounts, payment mode and part-payment figures, cashier, and status values. Every value except
 * printcnt and the customer_custom_fields list is a String, including amounts and counts, so no
 * arithmetic, rounding or validation happens here; grand_total, for example, must be parsed before
 * it can be compared. Fields are declared in several places through the class, but position makes
 * no difference in Java, and all of them are ordinary instance fields. No constructor is declared,
 * so a new instance starts with every String and the list null and printcnt at 0.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class OfflineOrder {
    /**
     * These fields have no access modifier, so other classes in the same package can read and
     * write them directly and bypass the getters and setters. The fields marked private can only
     * be reached through their accessors.
     */
    String endtime, userid, restaurantid, total_amt,
            order_no, starttime, sitting, order_status, token_number, tax, extra_charges, order_comment,
            order_discount, grand_total, service_charge,
            pay_mode;
    /**
     * Private, unlike the group above, so bill_amt_discount, no_of_people and offerid can only be
     * changed through their setters.
     */
    private String bill_amt_discount, no_of_people, offerid;
    String redeem_points;
    String return_cash;
    String cust_name, cust_phone, cust_email, cust_address, display_token, cust_birth_date,
            cust_tax_no;

    String otimestamp, ismerge, refObj, tip, tblnm;
    /**
     * A primitive int, so it is 0 rather than null on a new instance and can never be null. It is
     * the only field in this class that needs no null check.
     */
    int printcnt = 0;
    private String issplit, splitarray;
    String reelo_redemption;
    private String offernm;

    /**
     * username and cashiername are separate from userid and cashierid, and setting a name never
     * updates the matching id or the other way round.
     */
    String username, cashiername, cashierid, send_status, roundingjson, transjson, table_id, id, txn_id;

    public String getRedeem_points() {
        return redeem_points;
    }

    public void setRedeem_points(String redeem_points) {
        this.redeem_points = redeem_points;
    }

    public String getReturn_cash() {
        return return_cash;
    }

    public void setReturn_cash(String return_cash) {
        this.return_cash = return_cash;
    }

    public int getPrintcnt() {
        return printcnt;
    }

    public void setPrintcnt(int printcnt) {
        this.printcnt = printcnt;
    }

    public String getOtimestamp() {
        return otimestamp;
    }

    public void setOtimestamp(String otimestamp) {
        this.otimestamp = otimestamp;
    }

    public String getOfferid() {
        return offerid;
    }

    public String getOffernm() {
        return offernm;
    }

    public void setOffernm(String offernm) {
        this.offernm = offernm;
    }

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getOrder_discount() {
        return order_discount;
    }

    public void setOrder_discount(String order_discount) {
        this.order_discount = order_discount;
    }

    public String getBill_amt_discount() {
        return bill_amt_discount;
    }

    public void setBill_amt_discount(String bill_amt_discount) {
        this.bill_amt_discount = bill_amt_discount;
    }

    public String getService_charge() {
        return service_charge;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }

    /**
     * pay_mode_text is kept apart from pay_mode, and setting one never updates the other.
     */
    String pay_mode_text;
    String part_payment_flag;
    /**
     * part_payment_flag and part_payment_amt are independent strings. Nothing here ties a given
     * flag value to whether an amount is present.
     */
    String part_payment_amt;
    String cash;

    /**
     * cash and return_cash are stored separately, and nothing here computes one from the other or
     * from grand_total.
     */
    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    /**
     * Null until setCustomer_custom_fields runs. The getter and setter pass the list reference
     * itself, so changes made through either are shared.
     */
    List<FieldPojo> customer_custom_fields;

    /**
     * roundingjson, like transjson, splitarray and refObj, is stored as an opaque string. This
     * class never parses it, so malformed content is only noticed by whatever reads it later.
     */
    public String getRoundingjson() {
        return roundingjson;
    }

    public void setRoundingjson(String roundingjson) {
        this.roundingjson = roundingjson;
    }

    public String getRefObj() {
        return refObj;
    }

    public void setRefObj(String refObj) {
        this.refObj = refObj;
    }

    public String getCust_birth_date() {
        return cust_birth_date;
    }

    public void setCust_birth_date(String cust_birth_date) {
        this.cust_birth_date = cust_birth_date;
    }

    public String getCust_tax_no() {
        return cust_tax_no;
    }

    public void setCust_tax_no(String cust_tax_no) {
        this.cust_tax_no = cust_tax_no;
    }

    public String getReelo_redemption() {
        return reelo_redemption;
    }

    public void setReelo_redemption(String reelo_redemption) {
        this.reelo_redemption = reelo_redemption;
    }

    public String getPay_mode_text() {
        return pay_mode_text;
    }

    public void setPay_mode_text(String pay_mode_text) {
        this.pay_mode_text = pay_mode_text;
    }

    public String getPart_payment_flag() {
        return part_payment_flag;
    }

    public void setPart_payment_flag(String part_payment_flag) {
        this.part_payment_flag = part_payment_flag;
    }

    public String getPart_payment_amt() {
        return part_payment_amt;
    }

    public void setPart_payment_amt(String part_payment_amt) {
        this.part_payment_amt = part_payment_amt;
    }

    public List<FieldPojo> getCustomer_custom_fields() {
        return customer_custom_fields;
    }

    public void setCustomer_custom_fields(List<FieldPojo> customer_custom_fields) {
        this.customer_custom_fields = customer_custom_fields;
    }

    public String getDisplay_token() {
        return display_token;
    }

    public void setDisplay_token(String display_token) {
        this.display_token = display_token;
    }

    public String getCust_address() {
        return cust_address;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getCust_phone() {
        return cust_phone;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public String getCust_email() {
        return cust_email;
    }

    public void setCust_email(String cust_email) {
        this.cust_email = cust_email;
    }

    /**
     * issplit and splitarray are independent, and setting one does not clear or check the other.
     */
    public String getIssplit() {
        return issplit;
    }

    public void setIssplit(String issplit) {
        this.issplit = issplit;
    }

    public String getSplitarray() {
        return splitarray;
    }

    public void setSplitarray(String splitarray) {
        this.splitarray = splitarray;
    }

    public String getIsmerge() {
        return ismerge;
    }

    public void setIsmerge(String ismerge) {
        this.ismerge = ismerge;
    }

    public String getTblnm() {
        return tblnm;
    }

    public void setTblnm(String tblnm) {
        this.tblnm = tblnm;
    }

    public String getTransjson() {
        return transjson;
    }

    public void setTransjson(String transjson) {
        this.transjson = transjson;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public String getSend_status() {
        return send_status;
    }

    public void setSend_status(String send_status) {
        this.send_status = send_status;
    }

    public String getCashierid() {
        return cashierid;
    }

    public void setCashierid(String cashierid) {
        this.cashierid = cashierid;
    }


    public String getCashiername() {
        return cashiername;
    }

    public void setCashiername(String cashiername) {
        this.cashiername = cashiername;
    }


    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }


    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }


    /**
     * Reads customer_membership_id, which is declared below this method. Java allows an instance
     * field to be used anywhere in its class regardless of where it is declared.
     */
    public String getCustomer_membership_id() {
        return customer_membership_id;
    }

    public void setCustomer_membership_id(String customer_membership_id) {
        this.customer_membership_id = customer_membership_id;
    }

    String customer_membership_id, runiqueid;

    public String getRuniqueid() {
        return runiqueid;
    }

    public void setRuniqueid(String runiqueid) {
        this.runiqueid = runiqueid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRestaurantid() {
        return restaurantid;
    }

    public void setRestaurantid(String restaurantid) {
        this.restaurantid = restaurantid;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public void setTotal_amt(String total_amt) {
        this.total_amt = total_amt;
    }

    public String getNo_of_people() {
        return no_of_people;
    }

    public void setNo_of_people(String no_of_people) {
        this.no_of_people = no_of_people;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getSitting() {
        return sitting;
    }

    public void setSitting(String sitting) {
        this.sitting = sitting;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getToken_number() {
        return token_number;
    }

    public void setToken_number(String token_number) {
        this.token_number = token_number;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getExtra_charges() {
        return extra_charges;
    }

    public void setExtra_charges(String extra_charges) {
        this.extra_charges = extra_charges;
    }

    public String getOrder_comment() {
        return order_comment;
    }

    public void setOrder_comment(String order_comment) {
        this.order_comment = order_comment;
    }

    /**
     * grand_total is stored apart from total_amt, tax, extra_charges, service_charge, tip and the
     * discounts. Nothing here recomputes it or checks it against them.
     */
    public String getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public String getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(String txn_id) {
        this.txn_id = txn_id;
    }


    /**
     * id, order_no, token_number, display_token, txn_id and runiqueid are all separate fields, and
     * nothing here derives one from another.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
