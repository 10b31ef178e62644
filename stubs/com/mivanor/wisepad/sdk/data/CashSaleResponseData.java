// Stand-in for the mSwipe SDK cash-sale result passed between screens.
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CashSaleResponseData implements Serializable {
    private ReceiptData receiptData = new ReceiptData();

    public ReceiptData getReceiptData() { return receiptData; }
}
