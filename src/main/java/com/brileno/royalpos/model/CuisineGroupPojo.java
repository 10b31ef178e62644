/*
 * Mutable triple of id, name and categoryId, with getters, setters and two constructors.
 */
package com.brileno.royalpos.model;

public class CuisineGroupPojo {
    String categoryId;
    String id;
    String name;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    /**
     * Leaves every field null, for callers that fill them through the setters.
     */
    public CuisineGroupPojo() {
    }

    /**
     * Arguments come in the order id, name, categoryId, unlike the field order, so swapped
     * arguments silently mix up the ids.
     */
    public CuisineGroupPojo(String id, String name, String categoryId) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
    }
}
