/*
 * Wraps a single text value, data_added, with a getter and a setter.
 */
package com.brileno.royalpos.model;

public class DataPojo {

    String data_added;

    public String getData_added() {
        return data_added;
    }

    public void setData_added(String data_added) {
        this.data_added = data_added;
    }
}
