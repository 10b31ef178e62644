// Stand-in for the mSwipe SDK gateway response of the same name.
package com.mivanor.wisepad.sdk.data;

public class CashSaleReceiptResponseData extends MSDataStore {
}
