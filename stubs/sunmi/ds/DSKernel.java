// Stand-in for the Sunmi dual-screen SDK kernel (customer display not available here).
// No display service exists, so init reports a disconnected state; packets sent are kept in
// DSKernel.sent so a test can read them.
package sunmi.ds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DataPacket;

public class DSKernel {
    public static final List<DataPacket> sent = Collections.synchronizedList(new ArrayList<DataPacket>());

    private final List<IReceiveCallback> receivers = new ArrayList<>();

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public void init(Context context, final IConnectionCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisConnect();
                }
            });
        }
    }

    public void addReceiveCallback(IReceiveCallback callback) {
        receivers.add(callback);
    }

    public void sendData(DataPacket packet) {
        sent.add(packet);
    }
}
