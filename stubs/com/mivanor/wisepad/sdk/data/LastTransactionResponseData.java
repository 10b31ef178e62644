// Stand-in for the mSwipe SDK gateway response holding the last card transaction.
package com.mivanor.wisepad.sdk.data;

public class LastTransactionResponseData extends MSDataStore {
    private String trxStatus = "";
    private String trxDate = "";
    private String trxType = "";
    private String cardHolderName = "";
    private String cardLastFourDigits = "";
    private String authNo = "";
    private String rrNo = "";
    private String stanNo = "";
    private String voucherNo = "";
    private String terminalMessage = "";
    private String trxNotes = "";
    private String trxAmount = "";

    public LastTransactionResponseData() {
    }

    public String getTrxStatus() { return trxStatus; }
    public String getTrxDate() { return trxDate; }
    public String getTrxType() { return trxType; }
    public String getCardHolderName() { return cardHolderName; }
    public String getCardLastFourDigits() { return cardLastFourDigits; }
    public String getAuthNo() { return authNo; }
    public String getRRNo() { return rrNo; }
    public String getStanNo() { return stanNo; }
    public String getVoucherNo() { return voucherNo; }
    public String getTerminalMessage() { return terminalMessage; }
    public String getTrxNotes() { return trxNotes; }
    public String getTrxAmount() { return trxAmount; }
}
