// Stand-in for the TSC label-printer USB library (printer not available here). Commands are
// collected as TSPL text; each printlabel call moves the finished label job into
// TSCUSBActivity.printed so a test can read it.
package com.example.tscdll;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TSCUSBActivity {
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder job = new StringBuilder();

    public TSCUSBActivity() {
    }

    /**
     * Opens no USB port here, unlike the library: both arguments are ignored and only the pending
     * job text is reset.
     */
    public void openport(UsbManager manager, UsbDevice device) {
        job.setLength(0);
    }

    public void setup(int width, int height, int speed, int density, int sensor, int sensorDistance, int sensorOffset) {
        job.append("SIZE ").append(width).append(" mm, ").append(height).append(" mm\r\n")
                .append("SPEED ").append(speed).append("\r\n")
                .append("DENSITY ").append(density).append("\r\n")
                .append(sensor == 0 ? "GAP " : "BLINE ").append(sensorDistance).append(" mm, ")
                .append(sensorOffset).append(" mm\r\n");
    }

    public void clearbuffer() {
        job.append("CLS\r\n");
    }

    public void sendcommand(String command) {
        job.append(command);
        if (!command.endsWith("\r\n")) job.append("\r\n");
    }

    public void printerfont(int x, int y, String font, int rotation, int xMul, int yMul, String text) {
        job.append("TEXT ").append(x).append(',').append(y).append(",\"").append(font).append("\",")
                .append(rotation).append(',').append(xMul).append(',').append(yMul).append(",\"")
                .append(text).append("\"\r\n");
    }

    public void barcode(int x, int y, String type, int height, int readable, int rotation, int narrow, int wide, String code) {
        job.append("BARCODE ").append(x).append(',').append(y).append(",\"").append(type).append("\",")
                .append(height).append(',').append(readable).append(',').append(rotation).append(',')
                .append(narrow).append(',').append(wide).append(",\"").append(code).append("\"\r\n");
    }

    public void printlabel(int sets, int copies) {
        job.append("PRINT ").append(sets).append(',').append(copies).append("\r\n");
        printed.add(job.toString());
        job.setLength(0);
    }
}
