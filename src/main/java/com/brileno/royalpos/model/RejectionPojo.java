/*
 * Holds an id and a message as strings, with getters only.
 */
package com.brileno.royalpos.model;

public class RejectionPojo {
    String id;
    String message;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
