package com.brileno.royalpos.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.brileno.royalpos.R;

/**
 * Rings the new-order sound in a loop while online orders wait to be accepted. It is started by
 * the pending-count checks (PendingCountService, PendingCountNewService) and stopped when an order
 * is opened or accepted (DeliverOrderDetailFragment stops the service and calls closemp).
 */
public class RingtonePlayingService extends Service {

    static String TAG = "RingtonePlayingService";
    /**
     * One player for the whole app, so closemp can silence it from any screen.
     */
    static MediaPlayer mp;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the sound is already playing does not add another player.
        if (mp == null) {
            try {
                mp = MediaPlayer.create(this, R.raw.neworderring);
                if (mp != null) {
                    mp.setLooping(true);
                    mp.start();
                }
            } catch (Exception e) {
                Log.e(TAG, "ring not played " + e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closemp();
        super.onDestroy();
    }

    /**
     * Stops and releases the ringing player, if any.
     */
    public static void closemp() {
        if (mp != null) {
            try {
                if (mp.isPlaying())
                    mp.stop();
                mp.release();
            } catch (Exception e) {
                Log.e(TAG, "ring not stopped " + e);
            }
            mp = null;
        }
    }

}
