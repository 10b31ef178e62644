package com.brileno.royalpos.print.newbluetooth;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.universalprinter.Globals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Sends an advanced (bitmap) receipt to a network printer: opens a raw socket to ip:port on its
 * own thread, points the printer stream of GlobalsNew (bill) or KitchenGlobalsNew (kitchen) at
 * it, lets printadvance write the receipt, then closes the socket and reports to printerCallBack.
 * A kitchen ticket that is not advanced (isKitchenAdv false) is sent as marked-up text instead.
 */
public class AsyncNewPrintNew {

    // Set by the screens before a kitchen print starts.
    public static boolean isKitchenAdv = false;

    private static Boolean initialicing = false;
    private static Boolean operative = false;
    private static Boolean error = false;
    private volatile boolean connecting = false;

    public AsyncPrintNewCallBack printerCallBack = null;
    private final String internalClassName = "AsyncNewPrintNew";

    /**
     * key is M.key_bill or M.key_kitchen. While this instance's connect is running a second call
     * to it is ignored.
     */
    public void initialice(final String key, final String data, final String printerIp, final int printerPort, final Context context) {
        Log.i(internalClassName, "initialice");
        if (connecting) {
            Log.i(internalClassName, "Socket is Initialicing");
            return;
        }
        connecting = true;
        setInitialicing(true);
        setOperative(false);
        setError(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    socket = new Socket(InetAddress.getByName(printerIp), printerPort);
                    setInitialicing(false);
                    connecting = false;
                    setOperative(true);
                    if (printerCallBack != null) {
                        printerCallBack.statusChange();
                    }
                    OutputStream out = socket.getOutputStream();
                    // printadvance may create Handlers for delayed work
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    boolean printed;
                    synchronized (AsyncNewPrintNew.class) {
                        if (M.key_kitchen.equals(key)) {
                            AppConst.iskitchenusb = false;
                            AppConst.isusb = false;
                            if (isKitchenAdv) {
                                // the Bluetooth stream the kitchen printer screen closes is left as it was
                                OutputStream was = KitchenGlobalsNew.mmOutputStream;
                                KitchenGlobalsNew.mmOutputStream = out;
                                try {
                                    printed = KitchenGlobalsNew.printadvance(context);
                                } finally {
                                    KitchenGlobalsNew.mmOutputStream = was;
                                }
                            } else {
                                out.write(Globals.stringToBytesASCII(Globals.prepareDataToPrint(data)));
                                printed = true;
                            }
                        } else {
                            AppConst.isusb = false;
                            OutputStream was = GlobalsNew.mmOutputStream;
                            GlobalsNew.mmOutputStream = out;
                            try {
                                printed = GlobalsNew.printadvance(context);
                            } finally {
                                GlobalsNew.mmOutputStream = was;
                            }
                        }
                    }
                    out.flush();
                    socket.close();
                    setOperative(false);
                    if (printerCallBack != null) {
                        if (printed) {
                            printerCallBack.printResult("OK");
                        } else {
                            printerCallBack.printErrorResult("print failed");
                        }
                    }
                } catch (IOException e) {
                    Log.i(internalClassName, "socket error " + e);
                    setInitialicing(false);
                    connecting = false;
                    setOperative(false);
                    setError(true);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (printerCallBack != null) {
                        printerCallBack.printErrorResult(String.valueOf(e.getMessage()));
                    }
                }
            }
        }).start();
    }

    public static Boolean getInitialicing() {
        return initialicing;
    }

    public static Boolean getOperative() {
        return operative;
    }

    public static Boolean getError() {
        return error;
    }

    public static void setInitialicing(Boolean aInitialicing) {
        initialicing = aInitialicing;
    }

    public static void setOperative(Boolean aOperative) {
        operative = aOperative;
    }

    public static void setError(Boolean aError) {
        error = aError;
    }
}
