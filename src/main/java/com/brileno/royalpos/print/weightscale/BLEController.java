/*
 * A scan fills foundDevices, keyed by device name, and ConnectToDevice looks names up only in that
 * map, so a scan has to finish before a connect can succeed. Once connected, the GATT callback
 * discovers services and queues one descriptor write per notifying characteristic. It sends these
 * one at a time, and each completed write triggers the next. Changed values go to
 * callback.NotificationReceived. A disconnect closes the gatt on the main looper and reports
 * DeviceIsDisconnected.
 */
package com.brileno.royalpos.print.weightscale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.UUID;

/**
 * Driver of a Bluetooth LE weighing scale: scans for devices for a few seconds, connects to one by
 * name, switches on the notifications of its characteristics and hands each notification's bytes
 * to the callback.
 */
@SuppressLint("MissingPermission")
public class BLEController {

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the peripheral to send notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set true when the GATT reports connected, and false on a disconnect report or a call to
     * Disconnect.
     */
    public boolean IsConnectedM = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by name, so when two devices share a name the later scan result replaces the earlier
     * one.
     */
    private final HashMap<String, BluetoothDevice> foundDevices = new HashMap<>();
    private BLEControllerCallback callback;
    private BluetoothGatt gatt;
    private String connectedDeviceName = "";
    private boolean scanning = false;
    /**
     * Android GATT handles one descriptor write at a time, so the writes wait here and are sent
     * one per completed write.
     */
    private final ArrayDeque<BluetoothGattDescriptor> pendingDescriptors = new ArrayDeque<>();

    public BLEController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void SetCallBack(BLEControllerCallback callback) {
        this.callback = callback;
    }

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    /**
     * Scans for the given number of seconds, then reports every named device found.
     */
    public void StartScan(boolean showProgress, int seconds) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A scan already running or Bluetooth switched off returns silently; only a missing
        // adapter is reported.
        if (adapter == null || !adapter.isEnabled() || scanning) {
            if (callback != null && adapter == null) callback.ErrorsOccured("Bluetooth not available");
            return;
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        // Results of the previous scan are dropped, so a device must be seen again before it can
        // be connected.
        foundDevices.clear();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if (device != null && device.getName() != null) {
                    foundDevices.put(device.getName(), device);
                }
            }
        };
        scanning = true;
        if (showProgress && callback != null) callback.ShowProgressMessage("Scanning...");
        scanner.startScan(scanCallback);
        // The stop timer runs on the main looper; with seconds at zero the scan stops on the next
        // loop turn. The callback receives a copy, so a later scan clearing foundDevices does not
        // change it.
        handler.postDelayed(() -> {
            scanner.stopScan(scanCallback);
            scanning = false;
            if (callback != null) callback.OnBleScanComplete(new HashMap<>(foundDevices));
        }, seconds * 1000L);
    }

    /**
     * Connects to the device of that name among those the last scan found.
     */
    public void ConnectToDevice(String name, boolean showProgress) {
        BluetoothDevice device = name == null ? null : foundDevices.get(name);
        if (device == null) {
            if (callback != null) callback.ErrorsOccured("Device not found: " + name);
            return;
        }
        if (showProgress && callback != null) callback.ShowProgressMessage("Connecting...");
        // The name is recorded before the connection succeeds.
        connectedDeviceName = name;
        // Only one gatt is kept; every connection shares gattCallback, whose disconnect handling
        // checks identity so a late report from an old gatt does not close the new one.
        if (gatt != null) gatt.close();
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void Disconnect() {
        IsConnectedM = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void writeNextDescriptor(BluetoothGatt g) {
        BluetoothGattDescriptor d;
        // A descriptor whose write is refused is skipped and the next one is tried; after the
        // first accepted write the loop returns, and onDescriptorWrite continues it.
        while ((d = pendingDescriptors.poll()) != null) {
            if (g.writeDescriptor(d)) return;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The status argument is not checked; only the new state decides.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                IsConnectedM = true;
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                IsConnectedM = false;
                // Posted to the main looper, the same thread as the scan timer, before touching
                // the gatt field.
                handler.post(() -> {
                    if (gatt == g) {
                        gatt.close();
                        gatt = null;
                    }
                    if (callback != null) callback.DeviceIsDisconnected();
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Cleared so that a repeated discovery does not leave stale descriptors queued.
            pendingDescriptors.clear();
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    // Only characteristics with the notify property are enabled; indicate-only
                    // ones are skipped.
                    if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(ch, true);
                        BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            pendingDescriptors.add(d);
                        }
                    }
                }
            }
            writeNextDescriptor(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // The status is not checked, so a failed write still moves on to the next descriptor.
            writeNextDescriptor(g);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // The raw bytes are passed on unparsed; decoding the weight is left to the callback.
            if (callback != null) callback.NotificationReceived(ch.getValue());
        }
    };
}
