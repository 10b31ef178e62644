// Stand-in for the StarPRNT sample helper that sends commands to a Star printer (printer not
// available here). Each send is kept in Communication.sent (port name + bytes) so a test can
// read it; the callback then reports the send.
package com.starmicronics.starprntsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Communication {
    public interface SendCallback {
        void onStatus(CommunicationResult communicationResult);
    }

    public static class CommunicationResult {
        public final String portName;
        public final int bytes;

        CommunicationResult(String portName, int bytes) {
            this.portName = portName;
            this.bytes = bytes;
        }
    }

    /** One entry per send: the port name and the bytes sent. */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void sendCommands(Object lock, byte[] commands, String portName, String portSettings,
                                    int timeout, int endCheckedBlockTimeout, Context context,
                                    final SendCallback callback) {
        byte[] copy = commands == null ? new byte[0] : commands.clone();
        sent.add(new Object[]{portName, copy});
        final CommunicationResult result = new CommunicationResult(portName, copy.length);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(result);
                }
            });
        }
    }
}
