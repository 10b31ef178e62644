/*
 * Keeps a TCP link on port 55555 to a local kitchen server whose host arrives as an "ip:" start
 * action, and relays the server's lines to the app by broadcast. onStartCommand saves the host,
 * goes foreground on API 26+, and starts a StartCommunication thread that connects, sends
 * "j01ne6:" with the user name, then reads lines. sendChatMessage answers the join echo with a
 * JSON device record, broadcasts other lines on RECEIVE_MSG while stamping the time of the latest
 * one, or shuts the service down on the exit key. Outgoing text goes through sendMsg, one thread
 * per message, over the shared ps.
 */
package com.brileno.royalpos.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.model.M;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KitchenService extends Service {
    public static final String RECEIVE_MSG = "kitchen_receive_msg";
    private final IBinder mBinder = new LocalBinder();
    String TAG = "KitchenService";

    /**
     * Socket of the latest connection attempt; each new attempt closes it before opening the next.
     */
    Socket clientSocket;
    String ip;
    String name;
    Boolean isconnect = false;
    PrintStream ps = null;
    Handler handler = new Handler();
    Context context;
    int NOTIFICATIONID = 521;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.context = this;
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // Any action containing "ip" has the "ip:" prefix removed and the rest saved under
        // key_kserver_ip; a null intent or another action keeps ip from an earlier start.
        if (action != null && !action.isEmpty()) {
            if (action.contains("ip")) {
                ip = intent.getAction().replace("ip:", "");
                M.saveVal(M.key_kserver_ip, ip, context);
            }
        }
        name = M.getWaitername(context);

        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground();
        }
        // Each start spawns a new connection thread that replaces the earlier socket.
        new Thread(new StartCommunication()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= 26) {
            String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name);
            String channelName = context.getString(R.string.app_name) + " Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                builder.setOngoing(true);
                Notification notification = builder
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("RoyalPOS Kitchen Session")
                        .setContentText("Session is currently running")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                startForeground(NOTIFICATIONID, notification);
            } catch (Exception ignored) {
            }
        }
    }

    class StartCommunication implements Runnable {
        @Override
        public void run() {
            Socket socket = null;
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(ip, 55555);
                // The previous connection is closed first, so its reader thread hits an exception
                // and ends in its catch, which closes only its own socket.
                if (clientSocket != null) {
                    try {
                        clientSocket.close();
                    } catch (Exception ignoredOld) {
                    }
                }
                socket = new Socket();
                clientSocket = socket;
                // Waits at most 7000 ms for the connection before throwing.
                clientSocket.connect(socketAddress, 7000);
                ps = new PrintStream(clientSocket.getOutputStream());
                sendChatMessage("Connected to " + ip + " !!\n");
                ps.println("j01ne6:" + name);
                BufferedReader input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                while (true) {
                    String istr = input.readLine();
                    // End of stream or an "exit" line in any case becomes KEY_EXIT_SERVER, which
                    // closes the service.
                    if (istr == null || istr.equalsIgnoreCase("exit")) {
                        sendChatMessage(WifiHelper.KEY_EXIT_SERVER);
                        break;
                    }
                    Log.d(TAG, "rec:" + istr);
                    sendChatMessage(istr);
                }
            } catch (Exception ignored) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignoredClose) {
                    }
                }
            }
        }
    }

    /**
     * Writes one message on its own thread so callers never block on the socket; any exception,
     * including a null ps before connecting, is swallowed and the message dropped.
     */
    class SendThread implements Runnable {
        String message;

        public SendThread(String str) {
            this.message = str;
        }

        @Override
        public void run() {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.d(TAG, "send msg:" + message);
                if (!message.isEmpty()) {
                    ps.println(message);
                    // The "Ex1+:" goodbye from closeService closes the stream after writing; other
                    // messages are flushed at once.
                    if (message.startsWith("Ex1+:")) {
                        ps.close();
                    } else {
                        ps.flush();
                    }
                    message = "";
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each call starts a new thread, so two quick calls may reach the socket in either order.
     */
    public void sendMsg(String message) {
        new Thread(new KitchenService.SendThread(message)).start();
    }

    /**
     * Always returns true. The join echo triggers the JSON device record; every other line is
     * acted on only when brand and restaurant ids are both stored and non-blank.
     */
    private boolean sendChatMessage(String message) {
        if (message.equals(name + " Joined")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", WifiHelper.KEY_CONNECTION);
                jsonObject.put("device_model", Build.MODEL);
                jsonObject.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                jsonObject.put("rest_id", M.getRestID(context));
                jsonObject.put("rest_uniq_id", M.getRestUniqueID(context));
                jsonObject.put("user_id", M.getWaiterid(context));
                jsonObject.put("user_name", M.getWaitername(context));
                jsonObject.put("user_ip", getIPAddress(true));
                jsonObject.put("user_role", RoleHelper.kitchen_role_txt);
                sendMsg(jsonObject.toString());
            } catch (JSONException ignored) {
            }
        }
        else {
            if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0) {
                if (M.getRestID(context) != null && M.getRestID(context).trim().length() > 0){
                    if (message == null || message.equals("null")) {
                        return true;
                    }
                    if (message.equals(WifiHelper.KEY_EXIT_SERVER)) {
                        closeService();
                    } else {
                        // Stores the epoch milliseconds of the latest relayed line under
                        // key_server_lasttime before broadcasting it.
                        M.saveVal(M.key_server_lasttime,"" + new Date().getTime(),context);
                        Intent intent = new Intent(RECEIVE_MSG);
                        intent.setPackage(getPackageName());
                        intent.putExtra("response", message);
                        sendBroadcast(intent);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Each call sends the goodbye, broadcasts the "stopService" extra, clears the saved host and
     * stops; onDestroy also calls it, so a shutdown that ends in onDestroy repeats these steps.
     */
    public void closeService() {
        sendMsg("Ex1+:" + M.getWaitername(context));
        Intent intent = new Intent(RECEIVE_MSG);
        intent.setPackage(getPackageName());
        intent.putExtra("stopService", "stopService");
        sendBroadcast(intent);
        M.saveVal(M.key_kserver_ip, null, context);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.cancel(NOTIFICATIONID);
        }
        isconnect = false;
        stopSelf();
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    /**
     * Returns the first non-loopback address of the wanted family, or "" when none matches or
     * enumeration throws. Text without ':' counts as IPv4; for IPv6 the zone from '%' on is cut
     * off and the rest uppercased.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    @Override
    public void onDestroy() {
        closeService();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Lets bound clients record connection state; closeService resets it to false.
     */
    public void updateConnect(Boolean isconnect) {
        this.isconnect = isconnect;
    }

    /**
     * Returned from onBind so in-process clients can call sendMsg and updateConnect directly.
     */
    public class LocalBinder extends Binder {
        public KitchenService getService() {
            return KitchenService.this;
        }
    }
}
