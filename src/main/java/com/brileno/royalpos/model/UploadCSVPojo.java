/*
 * Holds the result of a CSV upload, all as Strings read through getters only: category_count and
 * item_count with their _already_ counterparts, plus a message and a success flag.
 */
package com.brileno.royalpos.model;

public class UploadCSVPojo {
    String  category_already_count,category_count,item_already_count,item_count,message,success;

    public String getCategory_already_count() {
        return category_already_count;
    }

    public String getCategory_count() {
        return category_count;
    }

    public String getItem_already_count() {
        return item_already_count;
    }

    public String getItem_count() {
        return item_count;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }
}
