/*
 * Holds one customer's profile, contact, card, wallet and custom-field data, mostly as text with
 * getters and setters. The card_data and customer_custom_fields setters keep the caller's list by
 * reference. convertArray is the only method with logic: it turns customer_custom_fields into an
 * org.json array, reading FieldPojo's fields directly rather than through getters. Values such as
 * due_amt, points, tax_id and wallet_balance have getters only.
 */
package com.brileno.royalpos.model;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPojo {
    String address;
    String alt_phone_no;
    List<CardListPojo> card_data;
    String card_expiry_date;
    String card_issue_date;
    String cardno;
    String created_at;
    /**
     * Null until set. convertArray treats null the same as having no fields.
     */
    List<FieldPojo> customer_custom_fields;
    String due_amt;
    String email;
    String id;
    String name;
    String no_person;
    String phone_no;
    String points;
    String status;
    String tax_id;
    String wallet_balance;
    String wallet_credit_customer;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlt_phone_no() {
        return alt_phone_no;
    }

    public void setAlt_phone_no(String alt_phone_no) {
        this.alt_phone_no = alt_phone_no;
    }

    public List<CardListPojo> getCard_data() {
        return card_data;
    }

    public void setCard_data(List<CardListPojo> card_data) {
        this.card_data = card_data;
    }

    public String getCard_expiry_date() {
        return card_expiry_date;
    }

    public String getCard_issue_date() {
        return card_issue_date;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public List<FieldPojo> getCustomer_custom_fields() {
        return customer_custom_fields;
    }

    public void setCustomer_custom_fields(List<FieldPojo> customer_custom_fields) {
        this.customer_custom_fields = customer_custom_fields;
    }

    public String getDue_amt() {
        return due_amt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNo_person() {
        return no_person;
    }

    public void setNo_person(String no_person) {
        this.no_person = no_person;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getPoints() {
        return points;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTax_id() {
        return tax_id;
    }

    public String getWallet_balance() {
        return wallet_balance;
    }

    public String getWallet_credit_customer() {
        return wallet_credit_customer;
    }

    /**
     * The custom fields as a JSON array of {field_id, field_belongs_to, value}, the form the
     * order tables store and send. A field read from the server carries its id in id instead of
     * field_id.
     */
    public JSONArray convertArray() {
        // The array is created first so that every path, including the null case and a failed put,
        // returns a non-null array.
        JSONArray array = new JSONArray();
        // A null list gives an empty array rather than null.
        if (customer_custom_fields == null)
            return array;
        try {
            for (FieldPojo field : customer_custom_fields) {
                JSONObject object = new JSONObject();
                // field_id wins when present. For example, a field with field_id null and id "12"
                // produces "field_id":"12". If both are null, org.json leaves the key out of that
                // object.
                object.put("field_id", field.field_id != null ? field.field_id : field.id);
                // A null field_belongs_to or value is likewise left out of the object instead of
                // being written as a JSON null.
                object.put("field_belongs_to", field.field_belongs_to);
                object.put("value", field.value);
                // Objects are added one per field, in list order, so until any exception the array
                // index matches the list index.
                array.put(object);
            }
        } catch (JSONException e) {
        }
        return array;
    }
}
