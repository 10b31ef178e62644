package com.brileno.royalpos.model;

public class SuccessPojo {
    String cl_time;
    String current_balance;
    String daily_balance_id;
    String file_url;
    String message;
    int success;

    public String getCl_time() {
        return cl_time;
    }

    public String getCurrent_balance() {
        return current_balance;
    }

    public String getDaily_balance_id() {
        return daily_balance_id;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

}
