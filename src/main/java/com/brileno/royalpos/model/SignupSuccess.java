package com.brileno.royalpos.model;

public class SignupSuccess {
    String msg;
    int success;

    public String getMsg() {
        return msg;
    }

    public int getSuccess() {
        return success;
    }

}
