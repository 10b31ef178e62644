/*
 * Keeps one process-wide Bluetooth RFCOMM connection to a printer and writes raw bytes over it.
 * Connecting, writing and closing all run as tasks on one single-thread executor, so they run in
 * the order they were submitted and never overlap. Listener callbacks are posted to the main
 * looper. printBitmap and printMultilingualText convert a bitmap or rendered text into raster
 * bytes through EscPosUtils, then hand them to print. print calls are dropped, not queued, when
 * isConnected is false on the calling thread, so nothing can be printed until connect has
 * finished.
 */
package com.brileno.royalpos.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothPrinterManager {

    private static final String TAG = "BluetoothPrinterManager";
    private static final UUID SPP_UUID = UUID.fromString("");
    /**
     * Printable width in dots; wider bitmaps are scaled down to it before conversion, and rendered
     * text wraps at it.
     */
    private static final int PRINTER_DOTS_WIDTH = 384;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that the double-checked lock in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile BluetoothPrinterManager instance;

    public interface ConnectionListener {
        void onConnected(BluetoothDevice device);
        void onDisconnected();
        void onConnectionFailed(String error);
    }

    private ConnectionListener connectionListener;

    private BluetoothPrinterManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building one.
     */
    public static BluetoothPrinterManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothPrinterManager.class) {
                if (instance == null) {
                    instance = new BluetoothPrinterManager();
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        // True only once a socket exists and its connect call has succeeded; closeSocket nulls the
        // socket, which makes this false again.
        return socket != null && socket.isConnected();
    }

    public void connect(String macAddress) {

        executorService.execute(() -> {


            // A running discovery scan slows connection attempts, so it is stopped before
            // connecting.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            try {
                // Dropping a live link first also posts onDisconnected before the new attempt
                // starts.
                if (socket != null && socket.isConnected()) {
                    // already on the executor thread, so close synchronously
                    closeSocket();
                }

                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);


                // Blocks this worker thread until the link is up or an IOException is thrown,
                // which is why connecting runs off the main thread.
                socket.connect();

                outputStream = socket.getOutputStream();

                // connectionListener is read when the posted task runs, not now, so a listener set
                // in the meantime still receives the callback.
                mainThreadHandler.post(() -> {
                    if (connectionListener != null) {
                        connectionListener.onConnected(device);
                    }
                });

            } catch (IOException e) {
                Log.e(TAG, "Connection failed", e);
                // Closing the half-open socket normally posts onDisconnected first, so the
                // listener then sees onConnectionFailed after it, in that order.
                closeSocket();
                mainThreadHandler.post(() -> {
                    if (connectionListener != null) {
                        connectionListener.onConnectionFailed(e.getMessage());
                    }
                });
            } catch (SecurityException e) {
                Log.e(TAG, "Connection failed due to permissions. Did you request BLUETOOTH_CONNECT?", e);
                closeSocket();
                mainThreadHandler.post(() -> {
                    if (connectionListener != null) {
                        connectionListener.onConnectionFailed("Permission denied. Please grant Bluetooth permissions.");
                    }
                });
            }
        });
    }

    /**
     * The connection check runs on the caller's thread. The write runs later on the worker, after
     * any connect or disconnect tasks queued before it.
     */
    public void print(byte[] data) {
        if (!isConnected()) {
            Log.e(TAG, "Cannot print. Not connected.");
            return;
        }
        executorService.execute(() -> {
            try {

                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Print failed", e);
                // On the main thread, disconnect only queues closeSocket behind any pending
                // writes, so onConnectionFailed reaches the listener before the later
                // onDisconnected.
                mainThreadHandler.post(() -> {
                    disconnect();
                    if (connectionListener != null) {
                        connectionListener.onConnectionFailed("Print failed: " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Closing is queued rather than done here, so it runs after earlier writes and the caller
     * never blocks.
     */
    public void disconnect() {
        executorService.execute(this::closeSocket);
    }

    /**
     * Runs only on the executor thread, called directly from connect or queued by disconnect. The
     * stream is closed before the socket, and each is nulled so a repeat call skips it.
     * onDisconnected is posted even when nothing was open.
     */
    private void closeSocket() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            mainThreadHandler.post(() -> {
                if (connectionListener != null) {
                    connectionListener.onDisconnected();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Could not close bluetooth socket", e);
        }
    }

    public void printBitmap(Bitmap bitmap) {
        if (!isConnected()) {
            Log.e(TAG, "Cannot print bitmap. Not connected.");
            return;
        }
        if (bitmap == null) {
            Log.e(TAG, "Cannot print, bitmap is null.");
            return;
        }

        // The conversion runs on the calling thread; only the finished bytes go to the worker.
        byte[] commandBytes = EscPosUtils.bitmapToEscPos(bitmap, PRINTER_DOTS_WIDTH);
        if (commandBytes != null) {
            print(commandBytes);
        }
    }

    public void printMultilingualText(String text, int textSizePx, boolean bold, Typeface typeface) {
        if (!isConnected()) {
            Log.e(TAG, "Cannot print text. Not connected.");
            return;
        }

        // Rendering to a bitmap lets any script the typeface can draw be printed, instead of
        // depending on the printer's character tables.
        Bitmap textBitmap = EscPosUtils.createTextBitmap(text, textSizePx, PRINTER_DOTS_WIDTH, bold, typeface);
        if (textBitmap != null) {
            printBitmap(textBitmap);
        }
    }

    /**
     * Posted callbacks read this field when they run, so replacing or clearing it also affects
     * callbacks already waiting on the main thread.
     */
    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }
}
