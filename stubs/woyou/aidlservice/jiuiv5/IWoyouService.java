/*
 * Stand-in for the Sunmi built-in printer service interface (an AIDL service on Sunmi POS
 * devices). Only what utils/AidlUtil calls. asInterface answers only for a service in this
 * process (e.g. one a test registers); a remote binder gives null, so the app stays
 * not-connected. The in-process Recorder keeps what it was sent.
 */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IWoyouService extends IInterface {

    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

    void printerInit() throws RemoteException;

    void setFontSize(float fontsize) throws RemoteException;

    void sendRAWData(byte[] data) throws RemoteException;

    void printText(String text) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    void cutPaper() throws RemoteException;

    void openDrawer() throws RemoteException;

    void sendLCDDoubleString(String topText, String bottomText) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWoyouService) {
                return (IWoyouService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * A printer that keeps what it was sent: text, images, cuts, drawer kicks and display lines,
     * in order, as readable entries.
     */
    class Recorder extends Stub {
        public final List<String> sent = new ArrayList<>();

        @Override
        public void printerInit() {
            sent.add("init");
        }

        @Override
        public void setFontSize(float fontsize) {
            sent.add("size:" + fontsize);
        }

        @Override
        public void sendRAWData(byte[] data) {
            sent.add("raw:" + data.length);
        }

        @Override
        public void printText(String text) {
            sent.add("text:" + text);
        }

        @Override
        public void printBitmap(Bitmap bitmap) {
            sent.add("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void cutPaper() {
            sent.add("cut");
        }

        @Override
        public void openDrawer() {
            sent.add("drawer");
        }

        @Override
        public void sendLCDDoubleString(String topText, String bottomText) {
            sent.add("lcd:" + topText + "|" + bottomText);
        }
    }
}
