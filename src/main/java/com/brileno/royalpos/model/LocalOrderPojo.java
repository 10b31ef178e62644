/*
 * Stores one order record as five strings with plain getters and setters: an id, a user id, a
 * time, an issend marker and the order itself as a single string. Whatever structure that order
 * string holds is not parsed here.
 */
package com.brileno.royalpos.model;

public class LocalOrderPojo {
    String id;
    String issend;
    String order;
    String time;
    String user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIssend() {
        return issend;
    }

    public void setIssend(String issend) {
        this.issend = issend;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
