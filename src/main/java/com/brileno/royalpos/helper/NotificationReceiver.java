/*
 * Logs any broadcast it receives. playNotificationSound plays the default notification ringtone
 * plus a bundled clip: the new-order ring when the online sound alert setting is on, and otherwise
 * the approved clip started through two players. It then schedules the one-minute
 * PendingCountService alarm through RoleHelper. Exceptions are printed and ignored.
 */
package com.brileno.royalpos.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("notifcation received...", "notification..12345");


    }

    public void playNotificationSound(Context context) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, defaultSoundUri);
            r.play();
            if (M.isCustomAllow(M.online_sound_alert, context)) {
                MediaPlayer mp = MediaPlayer.create(context, R.raw.neworderring);
                mp.start();
            } else {
                MediaPlayer mp = MediaPlayer.create(context, R.raw.approved);
                mp.start();

                MediaPlayer mp2 = MediaPlayer.create(context, R.raw.approved);
                mp2.start();
            }
            // Runs after the sounds start, and is skipped if any earlier step throws.
            RoleHelper.scheduleAlarm(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
