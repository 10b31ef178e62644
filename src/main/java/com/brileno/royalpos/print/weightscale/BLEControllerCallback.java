package com.brileno.royalpos.print.weightscale;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

/**
 * What BLEController reports to the scale screen: notification bytes from the scale, progress and
 * error texts, the devices found by a scan (by name) and a lost connection.
 */
public interface BLEControllerCallback {

    void NotificationReceived(byte[] Data);

    void ShowProgressMessage(String message);

    void ErrorsOccured(String error);

    void OnBleScanComplete(HashMap<String, BluetoothDevice> FoundBleDevices);

    void DeviceIsDisconnected();
}
