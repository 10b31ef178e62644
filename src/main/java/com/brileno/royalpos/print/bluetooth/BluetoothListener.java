package com.brileno.royalpos.print.bluetooth;

import android.bluetooth.BluetoothSocket;

/**
 * Callbacks of a Bluetooth serial connection. Connection states: 101 connecting, 102 connected,
 * 103 disconnected. Failures: 201 connect failed, 202 socket not found.
 */
public interface BluetoothListener {

    int CONNECTING = 101;
    int CONNECTED = 102;
    int DISCONNECTED = 103;
    int CONNECT_FAILED = 201;
    int SOCKET_NOT_FOUND = 202;

    interface onConnectionListener {
        void onConnectionStateChanged(BluetoothSocket socket, int state);

        void onConnectionFailed(int error);
    }

    interface onReceiveListener {
        void onReceived(String data);
    }
}
