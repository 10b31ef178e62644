/*
 * Read-only pair of a message and a user_exist value, both held as text.
 */
package com.brileno.royalpos.model;

public class CheckCodePojo {
    String message;
    String user_exist;

    public String getMessage() {
        return message;
    }

    public String getUser_exist() {
        return user_exist;
    }

}
