/*
 * Mutable record of data, id, order_time and token, each held as text with a getter and a setter.
 */
package com.brileno.royalpos.model;

public class KOPojo {
    /**
     * data is a single String, so any structure inside it is left to callers to parse.
     */
    String data;
    String id;
    String order_time;
    String token;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
