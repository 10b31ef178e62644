// Stand-in for the mSwipe SDK gateway response to a transaction-status check.
package com.mivanor.wisepad.sdk.data;

public class InvoiceTransactionDetailsResponseData extends MSDataStore {
    private String invoiceNO = "";

    public String getInvoiceNO() { return invoiceNO; }
}
