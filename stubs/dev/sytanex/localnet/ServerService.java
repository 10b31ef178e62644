// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): the Android service that
// keeps the LocalServer session of this process alive; stopping it ends the session.
package dev.sytanex.localnet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LocalServer.stopRunning();
        super.onDestroy();
    }
}
