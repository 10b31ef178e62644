/*
 * Holds the reply to starting an order as Strings: a success flag, a message, the order id and
 * number, and two tokens. Only the order id has a setter.
 */
package com.brileno.royalpos.model;

public class StartOrderPojo {
    String display_token;
    String message;
    String orderid;
    String orderno;
    String success;
    String token;

    public String getDisplay_token() {
        return display_token;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
