/*
 * Read-only holder for a success value, kept as text rather than a number.
 */
package com.brileno.royalpos.model;

public class CustomerSuccessPojo {
    String success;

    public String getSuccess() {
        return success;
    }

}
