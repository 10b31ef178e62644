// Stand-in for the Epson ePOS2 SDK network receipt printer (device not available here).
// It behaves as a printer that accepts every job: the text a job carried is kept in
// Printer.printed, so a test can read the receipt.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int MODEL_ANK = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int CUT_FEED = 1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    public static final int NO_ERR = 0;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 5;
    public static final int MOTOR_OVERHEAT = 6;
    public static final int BATTERY_OVERHEAT = 7;
    public static final int WRONG_PAPER = 8;
    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    public static final int BATTERY_LEVEL_FULL = 6;

    /** Text of every job sent, one entry per sendData call. */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private String target;
    private int jobs;

    /**
     * Series, language and context are ignored here; the SDK sets up a printer for that model and
     * language.
     */
    public Printer(int series, int lang, Context context) {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, as is addTextSize, so neither alignment nor size reaches the job text; the SDK
     * buffers both as commands.
     */
    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
    }

    public void addText(String text) throws Epos2Exception {
        buffer.append(text);
    }

    public void addFeedLine(int lines) throws Epos2Exception {
        for (int i = 0; i < lines; i++) buffer.append('\n');
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) throws Epos2Exception {
        buffer.append("[image ").append(width).append('x').append(height).append("]\n");
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.append("[cut]\n");
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
    }

    /**
     * Opens no connection and ignores the timeout, unlike the SDK, so any non-blank target
     * succeeds.
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        if (this.target != null) throw new Epos2Exception("already connected");
        if (target == null || target.trim().isEmpty()) throw new Epos2Exception("no target");
        this.target = target;
    }

    public void beginTransaction() throws Epos2Exception {
        if (target == null) throw new Epos2Exception("not connected");
    }

    public void endTransaction() throws Epos2Exception {
        if (target == null) throw new Epos2Exception("not connected");
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception("not connected");
        target = null;
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(target != null);
    }

    public void sendData(int timeout) throws Epos2Exception {
        if (target == null) throw new Epos2Exception("not connected");
        printed.add(buffer.toString());
        buffer.setLength(0);
        final ReceiveListener l = listener;
        final String jobId = target + "#" + (++jobs);
        final PrinterStatusInfo status = getStatus();
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The code is always 0 here, whatever the job; the SDK passes the printer's
                    // answer.
                    l.onPtrReceive(Printer.this, 0, status, jobId);
                }
            });
        }
    }
}
