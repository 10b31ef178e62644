/*
 * Keeps one process-wide Bluetooth serial session. A lazily created singleton owns a background
 * thread bound to a connected socket's streams. That thread writes outgoing strings or bytes to
 * the output stream and reads incoming bytes in a loop. Incoming chunks have '-' and '+' stripped
 * and reach a listener on the main thread only when they contain a '.'. start must run before send
 * or the listener methods have any effect, and stop closes the streams and drops the singleton so
 * the next getInstance builds a fresh one.
 */
package com.brileno.royalpos.print.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendReceive {

    private static SendReceive sendReceive;
    private SendReceiveThread sendReceiveThread;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SendReceive getInstance() {
        if (sendReceive == null) {
            sendReceive = new SendReceive();
        }
        return sendReceive;
    }

    /**
     * Only the first call creates the thread; later calls are ignored, even with another socket,
     * until stop clears the field. The listener is attached before the thread starts so that the
     * earliest readings can reach it.
     */
    protected void start(BluetoothSocket socket, BluetoothListener.onReceiveListener onReceiveListener) {
        if (sendReceiveThread == null) {
            sendReceiveThread = new SendReceiveThread(socket);
            setOnReceiveListener(onReceiveListener);
            sendReceiveThread.start();
        }
    }

    /**
     * Callers still holding the old instance keep it, but getInstance will return a new one with
     * no thread.
     */
    protected void stop() {
        if (sendReceiveThread != null) {
            sendReceiveThread.cancel();
            sendReceiveThread = null;
        }
        if (sendReceive != null) {
            sendReceive = null;
        }
    }

    public void setOnReceiveListener(BluetoothListener.onReceiveListener onReceiveListener) {
        if (sendReceiveThread != null) {
            sendReceiveThread.attachReceiveListener(onReceiveListener);
        }
    }

    /**
     * A Thread can be started only once, so the NEW check avoids IllegalThreadStateException; true
     * is returned whenever a thread exists, even one that has already ended.
     */
    public boolean startlistner() {
        if (sendReceiveThread != null) {
            if (sendReceiveThread.getState() == Thread.State.NEW) {
                sendReceiveThread.start();
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike stop, the thread field and singleton are kept, so startlistner still returns true but
     * cannot restart this thread.
     */
    public void disclistner() {
        if (sendReceiveThread != null) {
            sendReceiveThread.deAttachReceiveListener();
            sendReceiveThread.cancel();
        }
    }

    public boolean send(String data) {
        if (sendReceiveThread != null) {
            return sendReceiveThread.write(data);
        }
        return false;
    }


    public boolean send(byte[] data) {
        if (sendReceiveThread != null) {
            return sendReceiveThread.write(data);
        }
        return false;
    }


    /**
     * Null data is rejected here, while offset and length are passed on unchecked.
     */
    public boolean send(byte[] data, int offset, int length) {
        if (sendReceiveThread != null && data != null) {
            return sendReceiveThread.write(data, offset, length);
        }
        return false;
    }

    private static class SendReceiveThread extends Thread {
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private BluetoothListener.onReceiveListener receiveListener = null;

        /**
         * If fetching the streams throws, the error is printed and the matching field stays null.
         */
        public SendReceiveThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            //A buffer to store bytes coming from the remote device
            byte[] buffer = new byte[1028];
            int bytes;
            while (true) {
                try {
                    // Blocks until bytes arrive; each read is decoded and filtered on its own,
                    // with no joining across reads.
                    bytes = mmInStream.read(buffer);
                    // end of stream: the connection was closed
                    if (bytes < 0) {
                        break;
                    }
                    // Decodes with the platform default charset.
                    String incomingMsg = new String(buffer, 0, bytes);
                    // Example: "+012.50-" becomes "012.50", which contains '.', so it is
                    // delivered; a chunk like "OK" is only logged.
                    incomingMsg = incomingMsg.replaceAll("-", "");
                    // The plus is escaped because replaceAll takes a regular expression.
                    incomingMsg = incomingMsg.replaceAll("\\+", "");
                    Log.d("Send received Serial---", "Weight===>>" + incomingMsg);
                    if (incomingMsg.contains(".")) {
                        setReceivedListenerResult(incomingMsg);
                    }
                } catch (IOException ex) {
                    // Any read failure, including one caused by cancel closing the stream, ends
                    // the loop and the thread.
                    break;
                }
            }
        }

        public boolean write(String string) {
            // Encodes with the platform default charset.
            byte[] bytes = string.getBytes();
            try {
                mmOutStream.write(bytes);
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }


        public boolean write(byte[] bytes) {
            try {
                mmOutStream.write(bytes);
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }


        public boolean write(byte[] data, int offset, int length) {
            try {
                mmOutStream.write(data, offset, length);
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * The listener is detached first so readings already posted to the main thread are not
         * delivered after cancelling.
         */
        private void cancel() {
            deAttachReceiveListener();
            if (mmInStream != null) {
                try {
                    mmInStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (mmOutStream != null) {
                try {
                    mmOutStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        public void setReceivedListenerResult(final String data) {
            // The listener field is read when the posted task runs, not when it is posted, so
            // detaching in between suppresses the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (receiveListener != null) {
                        receiveListener.onReceived(data);
                    }
                }
            });
        }

        public void attachReceiveListener(BluetoothListener.onReceiveListener receiveListener) {
            // Null is ignored, so the listener can only be cleared through
            // deAttachReceiveListener.
            if (receiveListener != null) this.receiveListener = receiveListener;
        }

        public void deAttachReceiveListener() {
            if (receiveListener != null) receiveListener = null;
        }

    }

}
