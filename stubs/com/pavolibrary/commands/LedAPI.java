// Stand-in for the PAVO PD108 LED customer-display SDK (display not available here). It acts as a
// display that accepts a connection on any port; the text shown is kept in LedAPI.displayed so a
// test can read it.
package com.pavolibrary.commands;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LedAPI {
    public static final List<String> displayed = Collections.synchronizedList(new ArrayList<String>());

    private volatile boolean connected;

    public LedAPI(Context context) {
    }

    /** Returns 0 when connected, -1 when no port was given. */
    public int connect(String port, int baudRate, int flags) {
        if (port == null || port.isEmpty()) return -1;
        connected = true;
        return 0;
    }

    public boolean isConnect() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public void clearbuffer() {
    }

    public void LED_Init() {
    }

    public void LED_Display(String text, String encoding) {
        displayed.add(text);
    }

    public void LED_ClearLine() {
    }

    public void LED_ClearScreen() {
    }

    public void LED_SetCursorFlag(int flag) {
    }

    public void LED_SetBaudRate(int index) {
    }

    public void LED_MoveCursor(int position) {
    }

    public void LED_SetStatusLight(int light) {
    }
}
