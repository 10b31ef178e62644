package com.brileno.royalpos.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.MyFirebaseMessagingService;

/**
 * Foreground form of the pending-count check, started by MyFirebaseMessagingService.startService
 * for customer-app and online-order outlets (Android O and later need a foreground service). While
 * it runs, it checks the pending online orders once a minute, as PendingCountService does.
 */
public class PendingCountNewService extends Service {

    static final int NOTIFICATION_ID = 1008;
    static final long INTERVAL = 60000;
    Handler handler;
    final Runnable check = new Runnable() {
        @Override
        public void run() {
            PendingCountService.checkPending(getApplicationContext());
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(this, MyFirebaseMessagingService.PRIMARY_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(MyFirebaseMessagingService.CHANNEL_NAME)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(check);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (handler != null)
            handler.removeCallbacks(check);
        super.onDestroy();
    }
}
