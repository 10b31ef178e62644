/*
 * Read-only pair of msg text and a success value held as text.
 */
package com.brileno.royalpos.model;

public class DataSuccessPojo {
    String msg;
    String success;

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

}
