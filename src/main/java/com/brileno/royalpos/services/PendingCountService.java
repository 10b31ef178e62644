package com.brileno.royalpos.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PendingCountPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The one-minute alarm of RoleHelper.scheduleAlarm lands here. It asks the server how many online
 * orders are still pending: while some are, the new-order ring (RingtonePlayingService) plays and
 * the next check is scheduled; when none are left the ring stops.
 */
public class PendingCountService extends BroadcastReceiver {

    static String TAG = "PendingCountService";

    @Override
    public void onReceive(Context context, Intent intent) {
        checkPending(context.getApplicationContext());
    }

    /**
     * Shared with PendingCountNewService. Offline, nothing is asked and the alarm is set again.
     */
    public static void checkPending(Context context) {
        if (!new ConnectionDetector(context).isConnectingToInternet()) {
            RoleHelper.scheduleAlarm(context);
            return;
        }
        APIServiceHeader.createService(context, OrderAPI.class).getOnlineCnt(M.getRestID(context), M.getRestUniqueID(context))
                .enqueue(new Callback<PendingCountPojo>() {
                    @Override
                    public void onResponse(Call<PendingCountPojo> call, Response<PendingCountPojo> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            PendingCountPojo pojo = response.body();
                            if (pojo.getPending_order_count() > 0 || pojo.isPending_captofinedine_items()) {
                                if (!AppConst.isMyServiceRunning(RingtonePlayingService.class, context))
                                    context.startService(new Intent(context, RingtonePlayingService.class));
                            } else if (AppConst.isMyServiceRunning(RingtonePlayingService.class, context)) {
                                context.stopService(new Intent(context, RingtonePlayingService.class));
                            }
                        }
                        RoleHelper.scheduleAlarm(context);
                    }

                    @Override
                    public void onFailure(Call<PendingCountPojo> call, Throwable t) {
                        Log.e(TAG, "pending count not read " + t);
                        RoleHelper.scheduleAlarm(context);
                    }
                });
    }
}
