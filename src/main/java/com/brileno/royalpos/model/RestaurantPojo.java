/*
 * Holds an id, name, rest_unique_id, address, username and stock_expiry_module as Strings. Only
 * id, name and rest_unique_id have setters. Address, username and stock_expiry_module can be read
 * but are assigned only from code in this package or by reflection.
 */
package com.brileno.royalpos.model;

public class RestaurantPojo {
    String address;
    String id;
    String name;
    String rest_unique_id;
    String stock_expiry_module;
    String username;

    public String getAddress() {
        return address;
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

    public String getRest_unique_id() {
        return rest_unique_id;
    }

    public void setRest_unique_id(String rest_unique_id) {
        this.rest_unique_id = rest_unique_id;
    }

    public String getStock_expiry_module() {
        return stock_expiry_module;
    }

    public String getUsername() {
        return username;
    }

}
