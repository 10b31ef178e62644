/*
 * Holds a location's id and name as read-only strings, both null until assigned.
 */
package com.brileno.royalpos.model;

public class LocationPojo {
    String id,name;

    public String getId() {
        return id;
    }



    public String getName() {
        return name;
    }
}
