package com.brileno.royalpos.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.RoleHelper;

/**
 * The one-minute alarm of RoleHelper.scheduleOrderAlarm lands here. While online and no upload
 * runs, it starts UploadOrderService for the counter orders and for the dine-in orders kept on the
 * device, then sets the next alarm.
 */
public class UploadPendingService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        if (!AppConst.isMyServiceRunning(UploadOrderService.class, app) && new ConnectionDetector(app).isConnectingToInternet()) {
            for (String action : new String[]{"takeaway", "dinein"}) {
                Intent serviceIntent = new Intent(app, UploadOrderService.class);
                serviceIntent.setAction(action);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        app.startForegroundService(serviceIntent);
                    else
                        app.startService(serviceIntent);
                } catch (Exception ignored) {
                }
            }
        }
        RoleHelper.scheduleOrderAlarm(app);
    }
}
