/*
 * Stores one queued entry as three strings, an id, a time and a data payload, with plain getters
 * and setters; nothing here parses or validates q_time or q_data.
 */
package com.brileno.royalpos.model;

public class QueuePojo {
    String id;
    String q_time;
    String q_data;

    public String getId() {
        return id;
    }

    public String getQ_data() {
        return q_data;
    }

    public String getQ_time() {
        return q_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQ_data(String q_data) {
        this.q_data = q_data;
    }

    public void setQ_time(String q_time) {
        this.q_time = q_time;
    }
}
