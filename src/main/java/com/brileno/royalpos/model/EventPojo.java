/*
 * Pairs an action with a pos value, both text. They are set only through the constructor, since
 * there are no setters.
 */
package com.brileno.royalpos.model;

public class EventPojo {
    String action;
    String pos;

    public String getAction() {
        return action;
    }

    public String getPos() {
        return pos;
    }

    public EventPojo(String action, String pos) {
        this.action = action;
        this.pos = pos;
    }
}
