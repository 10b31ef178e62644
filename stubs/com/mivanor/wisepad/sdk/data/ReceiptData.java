// Stand-in for the mSwipe SDK receipt data of a sale.
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class ReceiptData implements Serializable {
}
