/*
 * Holds an id, a kitchen value and a status as strings. Only status has a setter, so id and
 * kitchen can be filled only within this package or by reflection.
 */
package com.brileno.royalpos.model;

public class PlatformPojo {
    String id;
    String kitchen;
    String status;

    public String getId() {
        return id;
    }

    public String getKitchen() {
        return kitchen;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
