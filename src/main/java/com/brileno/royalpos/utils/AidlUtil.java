package com.brileno.royalpos.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Client of the printer service built into Sunmi terminals (printer, cash drawer, customer
 * display). connectPrinterService binds to it when the device has it; elsewhere nothing is found
 * and every print call is skipped with a log line.
 */
public class AidlUtil {

    private static final String TAG = "AidlUtil";
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private static final AidlUtil mAidlUtil = new AidlUtil();

    private IWoyouService woyouService;
    private boolean binding = false;

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        return mAidlUtil;
    }

    private final ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
            Log.d(TAG, "printer service " + (woyouService != null ? "connected" : "not usable"));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
            binding = false;
        }
    };

    /**
     * Binds to the printer service once per process. Without the service on the device this
     * only logs, and the util stays not connected.
     */
    public void connectPrinterService(Context context) {
        if (woyouService != null || binding) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        if (app.getPackageManager().resolveService(intent, 0) == null) {
            Log.d(TAG, "no printer service on this device");
            return;
        }
        binding = app.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnect() {
        return woyouService != null;
    }

    /**
     * Prints the text at the given size, bold and underlined as asked, then restores plain
     * style.
     */
    public void printText(String content, float size, boolean isBold, boolean isUnderLine) {
        if (!check()) return;
        try {
            woyouService.sendRAWData(new byte[]{0x1B, 0x45, (byte) (isBold ? 1 : 0)});
            woyouService.sendRAWData(new byte[]{0x1B, 0x2D, (byte) (isUnderLine ? 1 : 0)});
            woyouService.setFontSize(size);
            woyouService.printText(content);
            woyouService.sendRAWData(new byte[]{0x1B, 0x45, 0});
            woyouService.sendRAWData(new byte[]{0x1B, 0x2D, 0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printBitmap(Bitmap bitmap) {
        if (!check() || bitmap == null) return;
        try {
            woyouService.printBitmap(bitmap);
            woyouService.printText("\n");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cuttpaper() {
        if (!check()) return;
        try {
            woyouService.cutPaper();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openDrawer() {
        if (!check()) return;
        try {
            woyouService.openDrawer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two lines on the customer display.
     */
    public void lcdmessage(String top, String bottom) {
        if (!check()) return;
        try {
            woyouService.sendLCDDoubleString(top, bottom);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean check() {
        if (woyouService == null) {
            Log.d(TAG, "printer service not connected");
            return false;
        }
        return true;
    }
}
