/*
 * Holds an update reply, read through getters only: an integer success code, a message and the
 * DishPojo item data.
 */
package com.brileno.royalpos.model;

public class UpdateSuccessPojo {
    DishPojo item_data;

    public DishPojo getItem_data() {
        return item_data;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    String message;
    int success;
}
