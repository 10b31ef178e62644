// Stand-in for the mSwipe demo app's Bluetooth receipt-printer service (no printer here). It acts
// as a printer that is connected and prints every job; the bytes are kept in
// MswipePrinterService.printed so a test can read them. Listener calls arrive on the main thread.
package com.mivanor.wisepos.demo.sdk.Manager.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bbpos.simplyprint.SimplyPrintController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MswipePrinterService extends Service {
    public static final List<byte[]> printed = Collections.synchronizedList(new ArrayList<byte[]>());

    public class LocalBinder extends Binder {
        public MswipePrinterService getService() {
            return MswipePrinterService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MswipePrinterListner listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setPrinterListner(final MswipePrinterListner listener) {
        this.listener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegisterd();
                listener.onPrinterStateChanged(MswipePrinterListner.PRINTER_STATE.CONNECTED);
            }
        });
    }

    public void connectToWisePad(BluetoothDevice device) {
        reconnectToDevice();
    }

    public void reconnectToDevice() {
        final MswipePrinterListner l = listener;
        if (l == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onPrinterStateChanged(MswipePrinterListner.PRINTER_STATE.CONNECTED);
            }
        });
    }

    public void printReceipt(byte[] data) {
        printed.add(data);
        final MswipePrinterListner l = listener;
        if (l == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onPrinterStateChanged(MswipePrinterListner.PRINTER_STATE.PRINTING);
                l.onReturnPrinterResult(SimplyPrintController.PrinterResult.SUCCESS);
                l.onPrinterOperationEnd();
            }
        });
    }
}
