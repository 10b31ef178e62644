/*
 * Mutable pair of an id and a comment, both plain text, each with a getter and a setter.
 */
package com.brileno.royalpos.model;

public class ItemCmtPojo {
    String comment;
    String id;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
