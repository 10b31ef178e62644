// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): the Android service that
// keeps the LocalClient connection of this process alive; stopping it leaves the session.
package dev.sytanex.localnet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ClientService extends Service {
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
        LocalClient.stopRunning();
        super.onDestroy();
    }
}
