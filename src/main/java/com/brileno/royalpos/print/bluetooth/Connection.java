/*
 * Holds one Bluetooth socket plus the flags that govern its lifecycle. connect checks its input,
 * marks an attempt as running and hands the blocking socket work to a background thread. Under the
 * object's lock, that thread either installs the socket and starts the SendReceive singleton, or
 * closes it if disconnect ran meanwhile. send forwards bytes only while the socket reports
 * connected, and disconnect takes the same lock to stop SendReceive and release the socket.
 */
package com.brileno.royalpos.print.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * One RFCOMM connection to a paired device (printer or weighing scale). connect works on its own
 * thread and reports through BluetoothListener on the main thread; once connected, SendReceive
 * carries the data both ways.
 */
public class Connection {

    private static final String TAG = "Connection";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the background thread when it creates the socket, so setUUID affects the next socket
     * created.
     */
    private UUID uuid = SPP_UUID;
    private BluetoothSocket socket;
    /**
     * Set while an attempt is under way so a second connect returns false; each return path of the
     * background thread clears it.
     */
    private boolean connecting = false;
    /**
     * Volatile because disconnect writes it on the caller's thread while the connect thread reads
     * it; each new attempt resets it.
     */
    private volatile boolean cancelled = false;

    public Connection(Context context) {
        this.context = context;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Starts connecting to the device with this address. insecure uses an unauthenticated socket.
     * Returns false when the attempt cannot start: no adapter, a bad address, or an attempt
     * already running.
     */
    public boolean connect(final String address, final boolean insecure,
                           final BluetoothListener.onConnectionListener connectionListener,
                           final BluetoothListener.onReceiveListener receiveListener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Example: while an earlier attempt is still running, a second call returns false at once
        // and starts no thread.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address) || connecting) {
            return false;
        }
        connecting = true;
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reported before any blocking call, with a null socket because none exists yet.
                notifyState(connectionListener, null, BluetoothListener.CONNECTING);
                BluetoothSocket tmp;
                try {
                    try {
                        // Discovery is cancelled before connecting; a SecurityException here is
                        // only logged and the attempt carries on.
                        if (adapter.isDiscovering()) {
                            adapter.cancelDiscovery();
                        }
                    } catch (SecurityException se) {
                        Log.w(TAG, "discovery: " + se);
                    }
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    tmp = insecure ? device.createInsecureRfcommSocketToServiceRecord(uuid)
                            : device.createRfcommSocketToServiceRecord(uuid);
                } catch (Exception e) {
                    // Any failure while looking up the device or creating the socket is reported
                    // as SOCKET_NOT_FOUND.
                    Log.e(TAG, "socket: " + e);
                    connecting = false;
                    notifyFailed(connectionListener, BluetoothListener.SOCKET_NOT_FOUND);
                    return;
                }
                if (tmp == null) {
                    connecting = false;
                    notifyFailed(connectionListener, BluetoothListener.SOCKET_NOT_FOUND);
                    return;
                }
                try {
                    // Blocks until the link is up or fails; on failure the unconnected socket is
                    // closed and CONNECT_FAILED is reported.
                    tmp.connect();
                } catch (Exception e) {
                    Log.e(TAG, "connect: " + e);
                    try {
                        tmp.close();
                    } catch (IOException ignored) {
                    }
                    connecting = false;
                    notifyFailed(connectionListener, BluetoothListener.CONNECT_FAILED);
                    return;
                }
                // Uses the same lock as disconnect, so a disconnect made during tmp.connect() is
                // seen here and the new socket is closed with no callback instead of being
                // installed.
                synchronized (Connection.this) {
                    if (cancelled) {
                        try {
                            tmp.close();
                        } catch (IOException ignored) {
                        }
                        connecting = false;
                        return;
                    }
                    socket = tmp;
                    connecting = false;
                    SendReceive.getInstance().start(socket, receiveListener);
                }
                // Sent outside the lock with tmp, so the listener receives the socket even if
                // disconnect has cleared the field since.
                notifyState(connectionListener, tmp, BluetoothListener.CONNECTED);
            }
        }).start();
        return true;
    }

    public boolean send(byte[] data, int offset, int length) {
        if (!isConnected()) {
            return false;
        }
        // Returns whatever SendReceive reports; the check above only rules out an absent or closed
        // socket.
        return SendReceive.getInstance().send(data, offset, length);
    }

    /**
     * Stops the data thread and closes the socket. Reports nothing, so a listener may call it from
     * any callback.
     */
    public void disconnect() {
        synchronized (this) {
            cancelled = true;
            // SendReceive is stopped whether or not a socket is held.
            SendReceive.getInstance().stop();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // With the field cleared, isConnected is false, so later send calls return false
                // without reaching SendReceive.
                socket = null;
            }
        }
    }

    private void notifyState(final BluetoothListener.onConnectionListener listener, final BluetoothSocket s, final int state) {
        if (listener == null) {
            return;
        }
        // Posting instead of calling directly keeps every callback on the main thread, in the
        // order the notifications were posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(s, state);
            }
        });
    }

    private void notifyFailed(final BluetoothListener.onConnectionListener listener, final int error) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionFailed(error);
            }
        });
    }
}
