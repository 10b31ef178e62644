/*
 * Keeps a TCP link on port 55555 to a local server whose host arrives as an "ip:" start action,
 * and relays the server's lines to the app by broadcast. onStartCommand saves the host, goes
 * foreground on API 26+, and starts a StartCommunication thread that connects, sends "j01ne6:"
 * with the user name and reads lines. Each line goes through sendChatMessage, which answers the
 * join echo with a JSON device record via sendMsg, broadcasts other lines on RECEIVE_MSG, or shuts
 * down on the exit key. closeService runs at most once per start through the closed flag, which
 * onStartCommand resets.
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
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeService extends Service {
    public static final String RECEIVE_MSG = "tokenorder_receive_msg";
    private final IBinder mBinder = new LocalBinder();
    String TAG = "BarcodeService";

    /**
     * Volatile because each StartCommunication thread swaps it in and later compares against it
     * from its own thread; it marks which connection is current.
     */
    volatile Socket clientSocket;
    String ip;
    String name;
    Boolean isconnect = false;
    /**
     * Set by the first closeService call so later calls, including the one from onDestroy, return
     * at once; cleared on each onStartCommand.
     */
    final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Writer for the current socket, replaced on each connect and shared by every SendThread.
     */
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
        closed.set(false);
        // Any action containing "ip" has the "ip:" prefix removed and the rest kept as the host
        // and saved under key_kserver_ip. With no intent or another action, ip keeps the value
        // from an earlier start.
        String action = intent != null ? intent.getAction() : null;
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
        // Each start spawns a new connection thread, which replaces the previous socket rather
        // than adding a second link.
        new Thread(new StartCommunication()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a channel named after the app and posts the ongoing session notification; a failure
     * in startForeground is swallowed.
     */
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
                        .setContentTitle("RoyalPOS Token Session")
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
                // The connect gives up after 7000 ms. Any exception closes this socket and, if it
                // is still the current one, closes the service. Nothing retries.
                InetSocketAddress socketAddress = new InetSocketAddress(ip, 55555);
                // The new socket becomes current before the old one is closed, so the old
                // reader's failure does not close the service.
                Socket old = clientSocket;
                socket = new Socket();
                clientSocket = socket;
                if (old != null) {
                    try {
                        old.close();
                    } catch (Exception ignored) {
                    }
                }
                socket.connect(socketAddress, 7000);
                // ps is assigned only here, so a SendThread that runs before this point meets a
                // null ps and its message is lost in the swallowed exception.
                ps = new PrintStream(socket.getOutputStream());
                // This status text goes through sendChatMessage, so listeners receive it like a
                // server line when brand and restaurant ids are stored.
                sendChatMessage("Connected to " + ip + " !!\n");
                // Join line; when a later server line equals name + " Joined", sendChatMessage
                // answers it with the device record.
                ps.println("j01ne6:" + name);
                BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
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
            } catch (Exception e) {
                Log.d(TAG, "connection failed", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                // If ip was never set, building the address throws before any socket exists;
                // socket is then null, so closeService runs only when clientSocket is also null.
                if (socket == clientSocket) {
                    closeService();
                }
            }
        }
    }

    /**
     * Writes one message on its own thread so callers on the main thread never block on the
     * socket. Any exception is swallowed and the message dropped.
     */
    class SendThread implements Runnable {
        String message;

        public SendThread(String str) {
            this.message = str;
        }

        @Override
        public void run() {
            try {
                handler.post(() -> {
                });
                Log.d(TAG, "send msg:" + message);
                if (!message.isEmpty()) {
                    ps.println(message);
                    // The "Ex1+:" goodbye sent by closeService closes the stream after writing;
                    // other messages are flushed so they leave at once.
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
     * Entry point for bound clients and this service itself; each call starts a new thread, so two
     * quick calls may reach the socket in either order.
     */
    public void sendMsg(String message) {
        new Thread(new BarcodeService.SendThread(message)).start();
    }

    /**
     * Always returns true. The join echo triggers the JSON device record with role
     * kitchen_role_txt; every other line is acted on only when brand and restaurant ids are both
     * stored and non-blank, and is ignored otherwise.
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
        } else {
            if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0) {
                if (M.getRestID(context) != null && M.getRestID(context).trim().length() > 0) {
                    if (message == null || message.equals("null")) {
                        return true;
                    }
                    if (message.equals(WifiHelper.KEY_EXIT_SERVER)) {
                        closeService();
                    } else {
                        // The broadcast is limited to this app's package; receivers read the line
                        // from the "response" extra.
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
     * compareAndSet lets only the first caller run the shutdown, whether it comes from the reader
     * thread, a bound client or onDestroy.
     */
    public void closeService() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        // Sends the goodbye, tells listeners through the "stopService" extra, and clears the saved
        // server host so it is not read back later.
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
        // stopSelf can lead to onDestroy, whose closeService call then returns at the guard.
        stopSelf();
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    /**
     * Returns the first non-loopback address of the wanted family across all interfaces, or ""
     * when none matches or enumeration throws. Host text without ':' counts as IPv4. For IPv6 the
     * zone from '%' on is cut off and the rest uppercased.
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
        public BarcodeService getService() {
            return BarcodeService.this;
        }
    }

}
