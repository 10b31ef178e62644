/*
 * onStartCommand picks a chain by action and starts it unless a chain of that kind is already
 * running. Each chain works by self-recursion: it takes one pending row, marks it, sends it, and
 * on the response marks it sent if accepted, then calls itself for the next row. When no row is
 * left, the device is offline or a request fails outright, the chain resets the rows and calls
 * finishRun. The counter and dine-in chains can run side by side, and the service stops only after
 * both are done.
 */
package com.brileno.royalpos.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.TableAPI;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the orders kept on the device that the server does not have yet, one after another.
 * Action "dinein" sends the finished dine-in orders of DBOfflineOrder (TableAPI.sendOfflineOrder);
 * any other action sends the counter orders of DBOrder (OrderAPI.sendOrder), as the upload
 * buttons of the order detail screens do. A row is "queue" while this run has tried it; at the
 * end of the run the rows not accepted go back to "no" for the next run. isCallAPi is true while
 * a run is going.
 */
public class UploadOrderService extends Service {

    static final String TAG = "UploadOrderService";
    static final int NOTIFICATIONID = 1009;
    /**
     * Static so other classes can read it; written by onStartCommand, finishRun and onDestroy.
     */
    public static boolean isCallAPi = false;

    Context context;
    ConnectionDetector cd;
    /**
     * One flag per chain, so a repeated start of the same kind does not begin a second chain of
     * that kind.
     */
    boolean takeawayRunning = false, dineinRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        cd = new ConnectionDetector(context);
        // Runs on every start, before any work, so the foreground notification is in place however
        // the service was started.
        startMyOwnForeground();
        // A null intent or action falls back to counter orders; only the exact action "dinein"
        // chooses the dine-in chain.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "takeaway";
        if (action.equals("dinein")) {
            if (!dineinRunning) {
                dineinRunning = true;
                uploadDineIn();
            }
        } else if (!takeawayRunning) {
            takeawayRunning = true;
            uploadTakeaway();
        }
        isCallAPi = takeawayRunning || dineinRunning;
        return START_NOT_STICKY;
    }

    /**
     * Sends the next unsent counter order; stops when none is left or the connection is gone.
     */
    void uploadTakeaway() {
        DBOrder dbOrder = new DBOrder(context);
        LocalOrderPojo lop = dbOrder.getPending();
        // The connection is rechecked before each order, so losing the network mid-run ends the
        // chain at the next order.
        if (lop == null || !cd.isConnectingToInternet()) {
            dbOrder.updatestatustoallfail();
            takeawayRunning = false;
            finishRun();
            return;
        }
        String id = lop.getId();
        // Marked before parsing and sending, so an unreadable or rejected order also counts as
        // tried in this run.
        dbOrder.updateStatusqueue(id);
        SendOrderPojo sendOrderPojo = null;
        OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
        try {
            JSONObject jsonObject = new JSONObject(lop.getOrder());
            sendOrderPojo = dbOrder.orderJson(jsonObject);
            // Orders that carry a brand_id are sent through a service built for that brand; the
            // rest use the default.
            if (jsonObject.has("brand_id"))
                orderAPI = APIServiceHeader.createService(context, OrderAPI.class, jsonObject.getString("brand_id"));
        } catch (JSONException e) {
            Log.d(TAG, "order " + id + " not readable: " + e.getMessage());
        }
        // An unreadable order is skipped by moving straight on to the next one.
        if (sendOrderPojo == null) {
            uploadTakeaway();
            return;
        }
        orderAPI.sendOrder(sendOrderPojo).enqueue(new Callback<SendSuccessPojo>() {
            @Override
            public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                SendSuccessPojo successPojo = response.body();
                // Only a body status of 200 counts as accepted; any other answer leaves the row
                // unsent and the chain goes on.
                if (response.isSuccessful() && successPojo != null && successPojo.getStatus() != null && successPojo.getStatus() == 200) {
                    new DBOrder(context).updateStatus(id);
                    // Screens listening on EventBus for "refreshlist" reload their order lists.
                    EventBus.getDefault().post("refreshlist");
                }
                uploadTakeaway();
            }

            @Override
            public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                // A network failure ends the whole chain instead of trying the remaining orders.
                new DBOrder(context).updatestatustoallfail();
                takeawayRunning = false;
                finishRun();
            }
        });
    }

    /**
     * Sends the next finished or cancelled dine-in order not sent yet.
     */
    void uploadDineIn() {
        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
        // Offline, no data is read, and the chain ends as if nothing were left.
        SendOfflineOrderPojo pojo = cd.isConnectingToInternet() ? dbOfflineOrder.getSendData(null) : null;
        if (pojo == null) {
            dbOfflineOrder.updatestatustoallfail();
            dineinRunning = false;
            finishRun();
            return;
        }
        dbOfflineOrder.updateStatusqueue(pojo.getOrderid());
        // The platform is set on every dine-in order just before it is sent.
        pojo.setPlatform_type(AppConst.getPlatform(context));
        TableAPI api = APIServiceHeader.createService(context, TableAPI.class, pojo.getBrandId());
        api.sendOfflineOrder(pojo).enqueue(new Callback<SendSuccessPojo>() {
            @Override
            public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                SendSuccessPojo sendpojo = response.body();
                if (response.isSuccessful() && sendpojo != null && sendpojo.getStatus() != null && sendpojo.getStatus() == 200) {
                    new DBOfflineOrder(context).updateSendStatus(pojo.getOrderid());
                    // Screens listening for "refreshofflinelist" reload the offline order list.
                    EventBus.getDefault().post("refreshofflinelist");
                }
                uploadDineIn();
            }

            @Override
            public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                // As with counter orders, a network failure ends the dine-in chain.
                new DBOfflineOrder(context).updatestatustoallfail();
                dineinRunning = false;
                finishRun();
            }
        });
    }

    void finishRun() {
        // Recomputed from both flags. Example: when the dine-in chain ends while the counter chain
        // still runs, the value stays true and the service keeps running.
        isCallAPi = takeawayRunning || dineinRunning;
        if (!isCallAPi) {
            if (Build.VERSION.SDK_INT >= 26)
                stopForeground(true);
            stopSelf();
        }
    }

    /**
     * A start through startForegroundService must show a notification (Android 8.0 and later).
     */
    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= 26) {
            // The app name serves as the channel id; creating a channel that already exists leaves
            // it as it is.
            String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name);
            String channelName = context.getString(R.string.app_name) + " Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            try {
                Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                // An exception here is caught and ignored, and the upload still goes ahead.
                startForeground(NOTIFICATIONID, notification);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared when the service is destroyed, even if a request callback is still outstanding.
        isCallAPi = false;
        super.onDestroy();
    }
}
