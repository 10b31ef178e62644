// Stand-in for the mSwipe demo app's printer-service listener; subclasses override what they need.
package com.mivanor.wisepos.demo.sdk.Manager.services;

import android.bluetooth.BluetoothDevice;

import com.bbpos.simplyprint.SimplyPrintController;

import java.util.ArrayList;
import java.util.Hashtable;

public class MswipePrinterListner {
    public enum PRINTER_STATE { WAITINGFORCONNECTION, CONNECTED, DISCONNECTED, PRINTING }

    public enum PRINTER_CONNECTION_ERROR {
        NO_PAIRED_DEVICE_FOUND, MULTIPLE_PAIRED_DEVICE, BLUETOOTH_OFF, UNKNOWN, CONNECTING,
        WISEPAD_SWITCHED_OFF, PRINTING_IN_PROGRESS
    }

    public void onRegisterd() {
    }

    public void onUnRegisterd() {
    }

    public void onPrinterStateChanged(PRINTER_STATE state) {
    }

    public void onPrinterConnectionError(PRINTER_CONNECTION_ERROR error, ArrayList<BluetoothDevice> devices) {
    }

    public void onReturnDeviceInfo(Hashtable<String, String> info) {
    }

    public void onReturnPrinterResult(SimplyPrintController.PrinterResult result) {
    }

    public void onPrinterOperationEnd() {
    }

    public void onBatteryLow(SimplyPrintController.BatteryStatus status) {
    }

    public void onError(SimplyPrintController.Error error) {
    }
}
