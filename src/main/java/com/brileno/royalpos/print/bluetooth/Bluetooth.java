package com.brileno.royalpos.print.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The device's Bluetooth radio: asks for the connect permission and for the radio to be switched
 * on.
 */
public class Bluetooth {

    public static final int REQUEST_ENABLE_BT = 1001;
    public static final int REQUEST_BT_PERMISSION = 1002;
    private static final String TAG = "Bluetooth";

    private final Context context;
    private final BluetoothAdapter adapter;

    public Bluetooth(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * On Android 12 and later the connect permission is requested first. If the radio is off, the
     * system dialog to switch it on is shown. Without an adapter nothing happens.
     */
    public void turnOnWithPermission(Activity activity) {
        if (adapter == null) {
            Log.d(TAG, "No bluetooth adapter");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BT_PERMISSION);
            return;
        }
        if (!adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
