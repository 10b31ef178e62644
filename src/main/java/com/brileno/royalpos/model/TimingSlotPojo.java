package com.brileno.royalpos.model;

public class TimingSlotPojo {
    String message;
    String success;
    String timing;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public String getTiming() {
        return timing;
    }

}
