/*
 * Holds role ids and their display labels, kitchen mode keys and order-mode strings. It also has
 * two schedulers that each set a single wake-up alarm one minute ahead: scheduleAlarm targets
 * PendingCountService and scheduleOrderAlarm targets UploadPendingService.
 */
package com.brileno.royalpos.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brileno.royalpos.services.PendingCountService;
import com.brileno.royalpos.services.UploadPendingService;

import java.util.GregorianCalendar;

public class RoleHelper {
    public static String admin_role = "1";
    public static String admin_role_txt = "Admin";
    public static String cashier_role = "2";
    public static String cashier_role_txt = "Cashier";
    public static String kitchen_role = "3";
    public static String kitchen_role_txt = "Kitchen Manager";
    public static String driver_role = "4";
    public static String driver_role_txt = "Driver";
    public static String captain_role = "5";
    public static String captain_role_txt = "Captain";
    public static String sales_man_role_txt = "Salesman";
    public static String service_provider_role = "9";
    public static String service_provider_role_txt = "Service Provider";
    public static String kitchen_multi = "k_multi";
    public static String kitchen_cloud = "k_cloud";

    public static String takeaway = "takeaway";
    public static String dinein = "dinein";
    public static String billcounter = "billcounter";

    public static void scheduleAlarm(Context context) {
        // Adding 60000 ms puts the alarm one minute after the call, in wall-clock time, so
        // RTC_WAKEUP can wake the device.
        Long time = new GregorianCalendar().getTimeInMillis() + 60000;
        Intent intentUpload = new Intent(context, PendingCountService.class);
        AlarmManager amCust = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The cancel step builds its PendingIntent with request code 0, and the new alarm is set
        // with request code 1. A failed cancel is only logged, and scheduling still proceeds.
        PendingIntent piCust = PendingIntent.getBroadcast(context, 0, intentUpload, PendingIntent.FLAG_IMMUTABLE);
        try {
            amCust.cancel(piCust);
        } catch (Exception e) {
            Log.e("Cancel", "AlarmManager update was not canceled. " + e.toString());
        }

        amCust.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, 1,
                intentUpload, PendingIntent.FLAG_IMMUTABLE));
    }

    public static void scheduleOrderAlarm(Context context) {
        // Same steps as scheduleAlarm but targeting UploadPendingService, with a log line once the
        // alarm is set.
        Long time = new GregorianCalendar().getTimeInMillis() + 60000;
        Intent intentUpload = new Intent(context, UploadPendingService.class);
        AlarmManager amCust = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent piCust = PendingIntent.getBroadcast(context, 0, intentUpload, PendingIntent.FLAG_IMMUTABLE);
        try {
            amCust.cancel(piCust);
        } catch (Exception e) {
            Log.e("Cancel", "AlarmManager update was not canceled. " + e.toString());
        }

        amCust.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, 1,
                intentUpload, PendingIntent.FLAG_IMMUTABLE));
        Log.d("RoleHelper", "call scheduleOrderAlarm");
    }

}
