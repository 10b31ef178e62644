// Stand-in for the mSwipe SDK gateway response base class.
package com.mivanor.wisepad.sdk.data;

public class MSDataStore {
    private Boolean responseStatus = Boolean.FALSE;
    private String responseSuccessMessage = "";
    private String responseFailureReason = "";

    public Boolean getResponseStatus() { return responseStatus; }
    public String getResponseSuccessMessage() { return responseSuccessMessage; }
    public String getResponseFailureReason() { return responseFailureReason; }

    /** Marks this response as refused with the given reason. */
    public void setFailure(String reason) {
        responseStatus = Boolean.FALSE;
        responseFailureReason = reason;
    }
}
