/*
 * Runs this device as a kitchen client on the local network, both as a started service and through
 * a binder. Each start command shuts down any earlier client, sends a JSON handshake describing
 * the device, restaurant, user, IP and kitchen role, and waits for discovery. Once a server is
 * found and the brand and restaurant IDs are set, each incoming payload is rebroadcast under
 * RECEIVE_MSG with a "response" extra. The exit key, a discovery timeout, destruction and task
 * removal all tear the client down, and all but task removal also stop ClientService if it is
 * running.
 */
package com.brileno.royalpos.localnetwork.multikitchen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.model.M;

import dev.sytanex.localnet.ClientService;
import dev.sytanex.localnet.LocalClient;
import dev.sytanex.localnet.models.Payload;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class KitchenService extends Service {



    /**
     * Action of every broadcast sent here; receivers tell data (extra "response") from shutdown
     * notices (extra "stopService").
     */
    public static final String RECEIVE_MSG = "kitchen_receive_msg";
    /**
     * Handed out by onBind so bound components can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set only in onStartCommand, so it stays null until the first start command; onDestroy checks
     * for that.
     */
    Context context;
    /**
     * Current client; it is null after shutdownClient, closeService, onDestroy or onTaskRemoved.
     */
    LocalClient localClient;
    String TAG = "KitchenService";

     /**
      * Written by updateConnect and reset to false by closeService, onDestroy and onTaskRemoved.
      */
     Boolean isconnect = false;
    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        return mBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context=this;
        // Shutting down first keeps a repeated start command from leaving an earlier client
        // connected beside the new one.
        shutdownClient();
        localClient = new LocalClient(this);
        setupClient();
        return super.onStartCommand(intent, flags, startId);
    }



    /**
     * If building the JSON throws, the error is only logged and connect is never reached.
     * getLocalIp may return null, and JSONObject.put with a null value removes the key, so
     * "user_ip" is then left out of the handshake.
     */
    private void setupClient() {
        try {

            JSONObject clientInfo = new JSONObject();
            clientInfo.put("device_model", Build.MODEL);
            clientInfo.put("device_id", Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            clientInfo.put("rest_id",M.getRestID(context));
            clientInfo.put("rest_uniq_id",M.getRestUniqueID(context));

            clientInfo.put("user_id",M.getWaiterid(context));
            clientInfo.put("user_name",M.getWaitername(context));
            clientInfo.put("user_ip",getLocalIp());
            clientInfo.put("user_role", RoleHelper.kitchen_role_txt);

            localClient = new LocalClient(context);
            // The handshake travels as the JSON object's string form.
            localClient.connect(new Payload<>(""+clientInfo));

            localClient.setDiscoveryReceiver(new LocalClient.DiscoveryStatusReceiver() {
                @Override
                public void onServerDiscovered() {

                    // The message receiver is installed only when both IDs are non-blank;
                    // otherwise discovery succeeds but no payloads reach listeners.
                    if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0
                            && M.getRestID(context) != null && M.getRestID(context).trim().length() > 0) {
                        setMsgReceiver();
                    }
                }

                @Override
                public void onSessionStart() {
                    Log.d("USER", "Start client session!");
                }

                @Override
                public void onDiscoveryTimeout() {
                    // A timeout stops this whole service, not just the client.
                    closeService();
                }
            });

        }
        catch (JSONException e) {
            Log.d("USER", "json error" );
        }

    }

    /**
     * Does nothing when there is no client, for example after a teardown.
     */
    private void setMsgReceiver() {
        if (localClient!=null){

            localClient.setReceiver(new LocalClient.MessageReceiver() {
                @Override
                public void onMessageReceived(Payload<?> message) {
                    Log.d(TAG, "rec:" + message.getPayload());

                    // The ID checks run again for every message, so clearing either ID later makes
                    // messages drop without notice.
                    if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0
                            && M.getRestID(context) != null && M.getRestID(context).trim().length() > 0) {

                        if (message.getPayload()!=null &&
                                AppConst.isMyServiceRunning(KitchenService.class,context)) {

                            // Concatenation gives the payload's text. A null payload was already
                            // excluded, so the "null" test catches payloads whose text is
                            // literally null.
                            String payload = message.getPayload()+"";
                            if (payload!=null && !payload.equals("null")){
                                // The client shuts down before the broadcast so no further
                                // messages arrive. stopSelf then leads to onDestroy, which sends
                                // the same "stopService" extra again, so receivers can get it
                                // twice.
                                if (payload.equals(WifiHelper.KEY_EXIT_SERVER)){
                                    shutdownClient();
                                    Intent broadcastIntent = new Intent(RECEIVE_MSG);
                                    broadcastIntent.putExtra("stopService","stopService");
                                    sendBroadcast(broadcastIntent);
                                    closeService();
                                }else {
                                    Intent broadcastIntent = new Intent(RECEIVE_MSG);
                                    broadcastIntent.putExtra("response",payload);
                                    sendBroadcast(broadcastIntent);
                                }

                            }

                        }
                    }

                }
            });

        }

    }
    /**
     * Can be called repeatedly; a null client is skipped and the field always ends up null.
     */
    private void shutdownClient() {
        if (localClient!=null){
            localClient.shutdown();
        }
        localClient=null;
    }


    public class LocalBinder extends Binder {
        public KitchenService getService() {
            // Return this instance of KitchenService so clients can call public methods.
            return KitchenService.this;
        }
    }

    /**
     * Stops this service and also the library's ClientService when it is running, so both go down
     * together.
     */
    public void closeService() {
        shutdownClient();
        stopSelf();
        isconnect = false;
        if (AppConst.isMyServiceRunning(ClientService.class, context)) {
            stopService(new Intent(context, ClientService.class));
        }
        localClient = null;
    }

    public void updateConnect(Boolean isconnect) {
        this.isconnect = isconnect;
    }

    public String getLocalIp() {
        final String TAG = "IP Address";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();) {

                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses();
                     enAddress.hasMoreElements();) {
                    InetAddress inetAddress = enAddress.nextElement();
                    // IPv6 and loopback addresses are skipped.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        if (!TextUtils.isEmpty(ip)) {
                            return ip;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            android.util.Log.e(TAG, "getLocalIpAddress", ex);
        }
        return null;
    }





    /**
     * The "stopService" broadcast is sent whatever ended the service, so listeners learn it is
     * gone even without an exit message.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG,"ondestroy");
        shutdownClient();
        Intent broadcastIntent = new Intent(RECEIVE_MSG);
        broadcastIntent.putExtra("stopService","stopService");
        sendBroadcast(broadcastIntent);
        if (context!=null && AppConst.isMyServiceRunning(ClientService.class,context)){
            stopService(new Intent(context, ClientService.class));
        }
        stopSelf();
        isconnect = false;
        localClient=null;
        super.onDestroy();
    }

    /**
     * Runs when the app's task is swiped away. Only the client is shut down; the service is not
     * stopped here and no broadcast is sent.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isconnect = false;
        shutdownClient();
        localClient=null;
    }




}
