/*
 * Read-only holder for three text values: address, home_no and landmark. It has no setters, so
 * only code in this package or reflection fills them.
 */
package com.brileno.royalpos.model;

public class AddressPojo {
    String address;
    String home_no;
    String landmark;

    public String getAddress() {
        return address;
    }

    public String getHome_no() {
        return home_no;
    }

    public String getLandmark() {
        return landmark;
    }

}
