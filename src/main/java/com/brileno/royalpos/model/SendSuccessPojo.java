/*
 * Holds a message, an Integer status and a success String, readable only through getters. Status
 * may be null, so unboxing it can throw.
 */
package com.brileno.royalpos.model;

public class SendSuccessPojo {
    String message;
    Integer status;
    String success;

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSuccess() {
        return success;
    }

}
