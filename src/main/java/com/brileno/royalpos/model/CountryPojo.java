/*
 * Mutable record of a country: id, name, phonecode and sortname, each plain text with a getter and
 * a setter.
 */
package com.brileno.royalpos.model;

public class CountryPojo {
    String id;
    String name;
    /**
     * This is text rather than a number, so the value is kept exactly as given, leading zeros
     * included.
     */
    String phonecode;
    String sortname;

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

    public String getPhonecode() {
        return phonecode;
    }

    public void setPhonecode(String phonecode) {
        this.phonecode = phonecode;
    }

    public String getSortname() {
        return sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

}
