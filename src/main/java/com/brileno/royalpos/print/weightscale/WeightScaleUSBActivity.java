/*
 * The device list is read once in onCreate and never refreshed. Tapping a row either opens that
 * device at once or asks for permission, and the broadcast receiver opens it when access is
 * granted. open claims the first interface that has a bulk IN endpoint and starts a reader thread
 * that shows each numeric chunk it receives. close ends that thread through the reading flag and
 * by clearing usbConnection. onDestroy closes the device and unregisters the receiver.
 */
package com.brileno.royalpos.print.weightscale;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

/**
 * USB weighing scale setup: lists the attached USB devices; the one tapped is opened (after the
 * user grants access) and the readings it sends on its bulk-in endpoint are shown.
 */
public class WeightScaleUSBActivity extends AppCompatActivity {

    /**
     * The permission intent is built with this action and this package, and the receiver is
     * registered for the same action.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    TextView tvstatus, tvweight;
    ListView lvdevices;
    UsbManager usbManager;
    /**
     * Filled in the same order as the names list, so a clicked position indexes the matching
     * device.
     */
    final List<UsbDevice> devices = new ArrayList<>();
    UsbDeviceConnection usbConnection;
    /**
     * Volatile because the reader thread polls it while the UI thread clears it.
     */
    volatile boolean reading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_scale_usb);
        tvstatus = findViewById(R.id.tvstatus);
        tvweight = findViewById(R.id.tvweight);
        lvdevices = findViewById(R.id.lvdevices);
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        List<String> names = new ArrayList<>();
        if (usbManager != null) {
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                devices.add(d);
                // Vendor and product ids are printed in decimal, e.g. "... (1234_5678)".
                names.add(d.getDeviceName() + " (" + d.getVendorId() + "_" + d.getProductId() + ")");
            }
        }
        lvdevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvdevices.setOnItemClickListener((parent, view, position, id) -> {
            UsbDevice d = devices.get(position);
            if (usbManager.hasPermission(d)) {
                open(d);
            } else {
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
                // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to
                // the broadcast that answers this request.
                usbManager.requestPermission(d, PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE));
            }
        });
        // The receiver-flags overload exists from Android 13; RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        }
    }

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A denial or a missing device both end in the not-connected toast.
            if (d != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                open(d);
            } else {
                M.showToast(context, getString(R.string.device_not_connected));
            }
        }
    };

    private void open(UsbDevice device) {
        // Any previous reader and connection are stopped before another device is opened.
        close();
        UsbEndpoint in = null;
        UsbInterface found = null;
        // The outer loop stops at the first interface that has a bulk IN endpoint, and the inner
        // break keeps that interface's first one.
        for (int i = 0; i < device.getInterfaceCount() && in == null; i++) {
            UsbInterface ui = device.getInterface(i);
            for (int e = 0; e < ui.getEndpointCount(); e++) {
                UsbEndpoint ep = ui.getEndpoint(e);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = ep;
                    found = ui;
                    break;
                }
            }
        }
        // With no bulk IN endpoint nothing is opened, which leads to the toast below just like a
        // failed openDevice.
        usbConnection = in == null ? null : usbManager.openDevice(device);
        // Passing true to claimInterface forces the kernel driver off the interface so this app
        // can read it.
        if (usbConnection == null || !usbConnection.claimInterface(found, true)) {
            M.showToast(this, getString(R.string.device_not_connected));
            return;
        }
        tvstatus.setText(getString(R.string.device_connected) + " " + device.getDeviceName());
        // Final copies for the thread; comparing against conn makes the loop end once close clears
        // the field or a newer open replaces it, even if reading was set true again.
        final UsbEndpoint endpoint = in;
        final UsbDeviceConnection conn = usbConnection;
        reading = true;
        new Thread(() -> {
            byte[] buffer = new byte[64];
            while (reading && usbConnection == conn) {
                // The one-second timeout makes the loop recheck its conditions at least once a
                // second; zero or negative results are ignored.
                int n = conn.bulkTransfer(endpoint, buffer, buffer.length, 1000);
                if (n > 0) {
                    // Everything but digits and dots is removed, e.g. "ST,GS,+  1.250kg" becomes
                    // "1.250"; chunks with no dot are dropped.
                    final String text = new String(buffer, 0, n).replaceAll("[^0-9.]", "");
                    if (text.contains(".")) {
                        // Views may only be changed on the UI thread.
                        runOnUiThread(() -> tvweight.setText(text));
                    }
                }
            }
        }).start();
    }

    private void close() {
        // Cleared first so the reader leaves its loop at its next check.
        reading = false;
        if (usbConnection != null) {
            usbConnection.close();
            usbConnection = null;
        }
    }

    @Override
    protected void onDestroy() {
        close();
        // Pairs with the registration in onCreate.
        unregisterReceiver(permissionReceiver);
        super.onDestroy();
    }
}
