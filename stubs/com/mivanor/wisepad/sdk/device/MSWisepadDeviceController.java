// Stand-in for the mSwipe SDK device service (WisePOS card reader + built-in printer; no device
// here). The card reader reports itself not connected; print jobs are kept in
// MSWisepadDeviceController.printed so a test can read them, and reported as printed.
package com.mivanor.wisepad.sdk.device;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MSWisepadDeviceController extends Service {
    public static final List<byte[]> printed = Collections.synchronizedList(new ArrayList<byte[]>());

    public class LocalBinder extends Binder {
        public MSWisepadDeviceController getService() {
            return MSWisepadDeviceController.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MSWisepadDeviceControllerResponseListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void initMswipeWisepadDeviceController(final MSWisepadDeviceControllerResponseListener listener,
                                                  boolean autoConnect, boolean checkCardAfterConnection,
                                                  boolean isNfc, boolean isBluetooth, Object deviceName) {
        this.listener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturnWisepadConnection(WisePadConnection.WisePadConnection_NOT_CONNECTED, null);
            }
        });
    }

    public void print(ArrayList<byte[]> data) {
        for (byte[] b : data) printed.add(b);
        final MSWisepadDeviceControllerResponseListener l = listener;
        if (l != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onPrintResult(MSWisepadDeviceControllerResponseListener.PrintResult.PRINT_SUCCESS);
                }
            });
        }
    }

    /**
     * The bitmap as ESC/POS raster bytes (GS v 0), one bit per pixel, dark pixels set.
     * The second argument does not change the output.
     */
    public static byte[] getPrintData(Bitmap bitmap, int length) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bytesPerRow = (w + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(bytesPerRow & 0xFF);
        out.write((bytesPerRow >> 8) & 0xFF);
        out.write(h & 0xFF);
        out.write((h >> 8) & 0xFF);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < bytesPerRow; xb++) {
                int v = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < w) {
                        int p = bitmap.getPixel(x, y);
                        int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                        if (Color.alpha(p) > 127 && lum < 128) v |= 0x80 >> bit;
                    }
                }
                out.write(v);
            }
        }
        return out.toByteArray();
    }
}
