// Stand-in for the NYX built-in printer service interface (AIDL; printer not available here).
// Stub.asInterface hands back a printer that keeps what it was sent in IPrinterService.Stub.printed,
// so a test can read the receipt.
package net.nyx.printerservice.print;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Printer interface whose Stub.asInterface returns the binder itself if it implements the
 * interface, and otherwise, even for null, a LocalPrinter that records each call as text in the
 * shared printed list, unlike AIDL-generated code, which gives null or a remote proxy.
 */
public interface IPrinterService {
    void printText(String text, PrintTextFormat format) throws RemoteException;

    void printBitmap(Bitmap bitmap, int alignment, int mode) throws RemoteException;

    void paperOut(int distance) throws RemoteException;

    void openCashBox() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

        public static IPrinterService asInterface(IBinder binder) {
            if (binder instanceof IPrinterService) return (IPrinterService) binder;
            return new LocalPrinter();
        }

        private static final class LocalPrinter extends Stub {
            @Override
            public void printText(String text, PrintTextFormat format) {
                printed.add(text);
            }

            @Override
            public void printBitmap(Bitmap bitmap, int alignment, int mode) {
                printed.add(bitmap == null ? "[image]" : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
            }

            @Override
            public void paperOut(int distance) {
                printed.add("[feed " + distance + "]");
            }

            @Override
            public void openCashBox() {
                printed.add("[drawer]");
            }
        }
    }
}
