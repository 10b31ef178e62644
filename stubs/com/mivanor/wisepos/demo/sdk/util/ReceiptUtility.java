// Stand-in for the mSwipe demo app's receipt builder: makes the printer bytes of a sale receipt
// (a heading, plus the signature as a raster image when asked for).
package com.mivanor.wisepos.demo.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;

import java.io.ByteArrayOutputStream;

public class ReceiptUtility {
    public enum TYPE { CASH }

    public ReceiptUtility(Context context) {
    }

    public byte[] printReceipt(ReceiptData receiptData, Bitmap signature, boolean printSignature, TYPE type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = (type + " SALE\n").getBytes();
        out.write(head, 0, head.length);
        if (printSignature && signature != null) {
            byte[] sign = MSWisepadDeviceController.getPrintData(signature, 0);
            out.write(sign, 0, sign.length);
        }
        return out.toByteArray();
    }
}
