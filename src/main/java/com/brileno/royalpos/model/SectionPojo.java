/*
 * Holds an id and a name as Strings with plain getters and setters. Nothing is validated, so
 * either can be null.
 */
package com.brileno.royalpos.model;

public class SectionPojo {
    String id;
    String name;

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

}
