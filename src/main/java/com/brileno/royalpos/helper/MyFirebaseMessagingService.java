/*
 * Turns Firebase Cloud Messaging pushes into app-side signals for online orders. onMessageReceived
 * calls setBroadcast first, then sendNotification, and only then checks order_id, so the broadcast
 * and the notification happen even for a repeated order id. Order ids are compared against a
 * single value kept through M, not a history. onNewToken stores a fresh token in AppConst.fcm_id.
 * startService starts PendingCountNewService and schedules the pending-count alarm.
 */
package com.brileno.royalpos.helper;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.services.PendingCountNewService;
import com.brileno.royalpos.services.PendingCountService;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles FCM pushes. Every push broadcasts newonlineorder and, with the "Notification" setting
 * on (M.onlineOrderNotification), shows a notification. A push with order_id starts
 * NotifyOrderHelper unless the same id was the last one seen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used only as the PendingIntent request code; each notification gets its own id from the
     * clock in sendNotification.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Channel id passed to the notification builder.
     */
    public static final String PRIMARY_CHANNEL_ID = "Royal POS";
    public static final String CHANNEL_ID = "1007";
    public static final CharSequence CHANNEL_NAME = "Royal POS";
    public static final String newonlineorder = "newonlineorder";
    /**
     * Action of the broadcast sent for TAKE_AWAY pushes.
     */
    private static final String notify_kitchen = "kitchen";
    String notification_type = "";


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "Notification received ");
        setBroadcast();

        // All three branches reach sendNotification, which shows a notification and plays the
        // sound when the "Notification" setting is on.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            if (remoteMessage.getData().containsKey("channel_name")) {
                Log.d(TAG, "Notification received " + remoteMessage.getData().get("channel_name"));

                List<String> list1 = new ArrayList<>();
                list1.add("customer_app");
                list1.add("capto");
                list1.add("captofinedine");
                list1.add("swiggy");
                list1.add("zomato");
                list1.add("rider_app");

                sendNotification(remoteMessage);
            } else {
                sendNotification(remoteMessage);
            }
            // Only the last id is remembered. With "15" stored, another "15" does nothing, while
            // "16" replaces it and starts NotifyOrderHelper; a "15" arriving after that is handled
            // again.
            if (remoteMessage.getData().containsKey("order_id")) {
                String order_id = remoteMessage.getData().get("order_id");
                if (M.getonlineorderid(this) != null) {
                    if (!M.getonlineorderid(this).equals("" + order_id)) {
                        M.setonlineorderid(order_id, this);
                        // Constructing the helper is the whole call; the instance is not kept.
                        NotifyOrderHelper notifyOrderHelper = new NotifyOrderHelper(order_id, this);
                    }
                } else {
                    M.setonlineorderid(order_id, this);
                    NotifyOrderHelper notifyOrderHelper = new NotifyOrderHelper(order_id, this);
                }
            }

        } else {
            sendNotification(remoteMessage);
        }

    }

    /**
     * The kitchen broadcast goes out before the setting check, so TAKE_AWAY pushes reach the
     * kitchen even when order notifications are turned off. The channel name match ignores case.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null && remoteMessage.getData().get("channel_name") != null &&
                remoteMessage.getData().get("channel_name").toUpperCase().equalsIgnoreCase("TAKE_AWAY")) {
            sendBroadcast(new Intent(notify_kitchen));
        }
        if (!M.isCustomAllow(M.onlineOrderNotification, this))
            return;

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. The same
        // PendingIntent stays valid for every notification that shares it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE);

        // The upper-cased channel_name becomes the title, or "New Order" when the key is absent;
        // the message text may be null.
        String title = remoteMessage.getData().get("channel_name") != null ? remoteMessage.getData().get("channel_name").toUpperCase() : "New Order";
        String message = remoteMessage.getData().get("message");
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, PRIMARY_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Casting the current time to int gives a new id per push, so earlier notifications are
        // not replaced by later ones.
        mNotificationManager.notify((int) System.currentTimeMillis(), mNotifyBuilder.build());

        playNotificationSound(this);
    }

    /**
     * The service is started only when the customer app or online ordering is enabled and the
     * service is not already running.
     */
    public void startService() {
        Log.d(TAG, "Attempting to start PendingCountNewService...");
        if ((M.isCustApp(this) || M.isOnlineOrder(this))) {
            Log.d(TAG, "App conditions met. Checking if service is running.");

            // والآن، تحقق مما إذا كانت الخدمة تعمل بالفعل قبل محاولة بدئها
            if (AppConst.isMyServiceRunning(PendingCountNewService.class, this)) {
                Log.d(TAG, "PendingCountNewService is already running.");
            } else {
                Log.d(TAG, "PendingCountNewService is not running. Attempting to start...");
                try {
                    Intent intentUpload = new Intent(this, PendingCountNewService.class);
                    // From Android 8.0 (API 26), a background start must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intentUpload);
                    } else {
                        startService(intentUpload);
                    }
                    Log.i(TAG, "PendingCountNewService start command issued.");

                    // The alarm is scheduled only after the start command was issued without
                    // throwing.
                    RoleHelper.scheduleAlarm(this);

                } catch (IllegalStateException e) {
                    Log.e(TAG, "Failed to start service: App not in a state to start foreground services?", e);
                } catch (SecurityException e) {
                    // هذا الخطأ يحدث عند عدم وجود الأذونات اللازمة
                    Log.e(TAG, "Failed to start service: Missing permissions?", e);
                } catch (Exception e) {
                    // لمعالجة أي أخطاء أخرى غير متوقعة
                    Log.e(TAG, "An unexpected error occurred while trying to start the service", e);
                }
            }
        } else {
            Log.i(TAG, "Conditions not met (not cust app or online order). Service will not be started.");
        }
    }

    /**
     * Plays the system default notification sound and the bundled new-order clip together. Each
     * MediaPlayer releases itself on completion, and any exception is printed and ignored.
     */
    public void playNotificationSound(Context context) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, defaultSoundUri);
            r.play();
            if (M.isCustomAllow(M.online_sound_alert, context)) {
                MediaPlayer mp = MediaPlayer.create(context, R.raw.neworderring);
                mp.setOnCompletionListener(player -> player.release());
                mp.start();
            } else {
                MediaPlayer mp = MediaPlayer.create(context, R.raw.neworderring);
                mp.setOnCompletionListener(player -> player.release());
                mp.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the PendingCountService alarm registered under request code 0. A failing cancel is
     * only logged and does not stop message handling.
     */
    private void setBroadcast() {
        sendBroadcast(new Intent(newonlineorder));

        if (M.isCustApp(this) || M.isOnlineOrder(this)) {
            Intent serviceCust = new Intent(this, PendingCountService.class);
            AlarmManager amCust = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            PendingIntent piCust = PendingIntent.getBroadcast(this, 0, serviceCust, PendingIntent.FLAG_IMMUTABLE);
            try {
                amCust.cancel(piCust);
            } catch (Exception e) {
                Log.e("Cancel", "AlarmManager update was not canceled. " + e);
            }
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        Log.d("FCMid---1", newToken);
        // An empty token is not stored, so the previous value stays in place.
        if (!newToken.isEmpty()) {
            AppConst.fcm_id = newToken;
        }
    }

}
