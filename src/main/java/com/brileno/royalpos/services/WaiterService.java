/*
 * Runs a foreground Android service that serves as the local-network order server for waiter
 * tablets, self-ordering devices and kitchen displays. StartCommunication accepts TCP clients on a
 * fixed port, records each socket in a shared static array, and reads newline-delimited text on
 * one ServerThread per client. Each line goes through sendChatMessage: join requests go to
 * connectDevice, and everything else goes to receiveRequest. receiveRequest matches plain command
 * strings or the "key" of a JSON envelope, reads or writes the order, table and kitchen databases,
 * and answers through replyMsg, which writes to every connected socket. Connected devices are
 * tracked in three index-aligned lists, a timer sends a connection check each minute, and
 * closeService tears everything down.
 */
package com.brileno.royalpos.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBMultiKitchenOrder;
import com.brileno.royalpos.database.DBMultiKitchenOrderDetail;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.localnetwork.MyMessage;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.print.PrintFormat;

import de.greenrobot.event.EventBus;

import dev.sytanex.localnet.ClientService;
import dev.sytanex.localnet.LocalClient;
import dev.sytanex.localnet.models.Payload;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.brileno.royalpos.helper.WifiHelper.KEY_CHECK_CONNECTION;
import static com.brileno.royalpos.helper.WifiHelper.KEY_CONNECTION;
import static com.brileno.royalpos.helper.WifiHelper.TXT_FAIL;
import static com.brileno.royalpos.helper.WifiHelper.TXT_SUCCESS;
import static com.brileno.royalpos.helper.WifiHelper.api_active_table;
import static com.brileno.royalpos.helper.WifiHelper.api_active_table_response;
import static com.brileno.royalpos.helper.WifiHelper.api_add_merge;
import static com.brileno.royalpos.helper.WifiHelper.api_all_table;
import static com.brileno.royalpos.helper.WifiHelper.api_all_table_response;
import static com.brileno.royalpos.helper.WifiHelper.api_assign_table;
import static com.brileno.royalpos.helper.WifiHelper.api_assign_table_response;
import static com.brileno.royalpos.helper.WifiHelper.api_cancel_order;
import static com.brileno.royalpos.helper.WifiHelper.api_cancel_order_item;
import static com.brileno.royalpos.helper.WifiHelper.api_cancel_order_item_response;
import static com.brileno.royalpos.helper.WifiHelper.api_cancel_order_response;
import static com.brileno.royalpos.helper.WifiHelper.api_change_table;
import static com.brileno.royalpos.helper.WifiHelper.api_change_table_response;
import static com.brileno.royalpos.helper.WifiHelper.api_check_connction;
import static com.brileno.royalpos.helper.WifiHelper.api_check_connction_response;
import static com.brileno.royalpos.helper.WifiHelper.api_close_table;
import static com.brileno.royalpos.helper.WifiHelper.api_custom_table;
import static com.brileno.royalpos.helper.WifiHelper.api_custom_table_response;
import static com.brileno.royalpos.helper.WifiHelper.api_finish_order;
import static com.brileno.royalpos.helper.WifiHelper.api_finish_order_response;
import static com.brileno.royalpos.helper.WifiHelper.api_get_order_detail;
import static com.brileno.royalpos.helper.WifiHelper.api_get_order_detail_response;
import static com.brileno.royalpos.helper.WifiHelper.api_inactive_table;
import static com.brileno.royalpos.helper.WifiHelper.api_inactive_table_response;
import static com.brileno.royalpos.helper.WifiHelper.api_merge_table;
import static com.brileno.royalpos.helper.WifiHelper.api_merge_table_response;
import static com.brileno.royalpos.helper.WifiHelper.api_request_help;
import static com.brileno.royalpos.helper.WifiHelper.api_split_order;
import static com.brileno.royalpos.helper.WifiHelper.api_split_order_response;
import static com.brileno.royalpos.helper.WifiHelper.api_start_order;
import static com.brileno.royalpos.helper.WifiHelper.api_start_order_response;
import static com.brileno.royalpos.helper.WifiHelper.api_update_discount_offer;
import static com.brileno.royalpos.helper.WifiHelper.api_update_discount_offer_response;
import static com.brileno.royalpos.helper.WifiHelper.api_update_item_status;
import static com.brileno.royalpos.helper.WifiHelper.api_update_item_status_response;
import static com.brileno.royalpos.helper.WifiHelper.api_update_order;
import static com.brileno.royalpos.helper.WifiHelper.api_update_order_response;
import static com.brileno.royalpos.helper.WifiHelper.api_update_payment_trans;
import static com.brileno.royalpos.helper.WifiHelper.api_update_payment_trans_response;
import static com.brileno.royalpos.helper.WifiHelper.api_update_setting_response;
import static com.brileno.royalpos.helper.WifiHelper.pay_token_order;
import static com.brileno.royalpos.helper.WifiHelper.pay_token_order_response;
import static com.brileno.royalpos.helper.WifiHelper.search_order;
import static com.brileno.royalpos.helper.WifiHelper.search_order_response;

public class WaiterService extends Service {

    /**
     * Log tag used by receiveRequest, connectDevice and SendToAll.
     */
    String TAG = "WaiterService";
    /**
     * Binder handed out by onBind. Through LocalBinder.getService a bound component reaches this
     * running instance and can call sendData or isSelfOrdering directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Connected devices shown as Waiter entries. Index i here matches index i in idlist and
     * tblids, so the three lists are added to and removed from together. They are recreated empty
     * in onStartCommand and set to null by closeService.
     */
    public ArrayList<Waiter> connectedlist;
    /**
     * Device ids of joined clients, used to find a device's position in connectedlist and tblids.
     * connectDevice appends an id only when it is not already present, so each id appears once.
     */
    ArrayList<String> idlist;
    /**
     * Table id assigned to each device. It is "0" until an assign-table request sets one;
     * isSelfOrdering searches this list.
     */
    ArrayList<String> tblids;
    /**
     * Set in onStartCommand, so the database helpers and preference reads built from it only work
     * once the service has been started, not merely created or bound.
     */
    Context context;
    String name = "RoyalPOSServer";
    Boolean isFirstTime = true;
    /**
     * Broadcast action sent by updateData after a change to orders or tables.
     */
    public static final String refreshData = "refresh";
    /**
     * Gate for forwarding to the LocalClient session in sendToKDS. In this class it is only
     * switched on by the help-request branch.
     */
    Boolean isConnected = false;
    /**
     * Busy flags, one per read-only list request. Each is set while its reply is built and cleared
     * right after. A duplicate of the same plain request arriving meanwhile from another client
     * thread is skipped by that branch and gets no reply from it.
     */
    Boolean isActiveTable = false, isInactiveTable = false, isCustomTable = false, isAllTable = false,
            isMergeTable = false, isKitchenData = false, iskitchenHistory = false,
            isKitchenProcess = false, isKitchenPending = false;

    /**
     * Registers the exit receiver and starts the heartbeat timer before any start command arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // From API 33 a runtime receiver must declare whether it is exported. RECEIVER_EXPORTED
        // lets a KEY_EXIT_SERVER broadcast from outside the app reach broadcastReceiverExit.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiverExit, new IntentFilter(WifiHelper.KEY_EXIT_SERVER), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiverExit, new IntentFilter(WifiHelper.KEY_EXIT_SERVER));
        }
        isFirstTime = true;
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // TimeDisplay runs at once and then every notify milliseconds (60,000, one minute), at a
        // fixed rate on the timer's own thread.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, notify);
    }

    /**
     * Starts the server on each start command. It captures the context and the device IP, which
     * appears in the startup message, and recreates the three device lists empty. On Android 8+ it
     * goes foreground, then launches the accept loop on its own thread because ServerSocket.accept
     * blocks. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        ip = AppConst.getIPAddress(true);
        connectedlist = new ArrayList<>();
        idlist = new ArrayList<>();
        tblids = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        new Thread(new StartCommunication()).start();
        return START_STICKY;
    }

    /**
     * Creates a notification channel named after the app with IMPORTANCE_NONE. It then promotes
     * the service to the foreground with an ongoing, minimum-priority notification under
     * NOTIFICATIONID. Any exception from building or starting it is swallowed, so onStartCommand
     * still goes on to start the socket thread.
     */
    @RequiresApi(26)
    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name);
            String channelName = context.getString(R.string.app_name) + " Background Service";

            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            try {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                Notification notification = notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("RoyalPOS Session")
                        .setContentText("Session is currently running")
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                startForeground(NOTIFICATIONID, notification);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Accept loop. It binds the listening port, then waits on accept indefinitely. Each new client
     * gets its own ServerThread and is appended to arr so replyMsg can reach it. The loop ends
     * only through an exception, such as ss being closed by closeService or a failed bind, and
     * that exception's text is handed to sendChatMessage.
     */
    class StartCommunication implements Runnable {
        @Override
        public void run() {

            try {

                // 55555 is the fixed TCP port clients connect to. ss is kept in a field so
                // closeService can close it, which makes the blocked accept throw and ends this
                // loop.
                ss = new ServerSocket(55555);
                // The startup text is not a JSON request, so it matches no request branch and at
                // most appears in the receiveRequest log; it is not sent to clients.
                sendChatMessage("Server started at " + ip + " !!\n");

                while (true) {
                    Socket s = ss.accept();
                    ServerThread st = new ServerThread(s);

                    // The socket is stored before its thread starts, so replies produced by the
                    // client's first line already reach it. num is static and shared with every
                    // ServerThread and SendToAll, and arr has room for 100 sockets.
                    arr[num++] = s;
                    st.start();

                }
            } catch (Exception e) {
                sendChatMessage(e.toString());
            }
        }
    }

    /**
     * Count of live sockets in arr. Entries 0 to num-1 are the connected clients, kept packed by
     * the removal loops in ServerThread.
     */
    static int num;
    /**
     * Shared table of client sockets that replyMsg broadcasts to. Being static, it is common to
     * every instance of the service.
     */
    static Socket arr[] = new Socket[100];
    /**
     * Listening socket, closed in closeService.
     */
    ServerSocket ss;
    /**
     * Local IP captured in onStartCommand for the startup message.
     */
    String ip;


    /**
     * Routes one received line. Text containing KEY_CONNECTION is parsed as JSON and, when its
     * "key" equals KEY_CONNECTION, handed to connectDevice. Any other non-empty text goes to
     * receiveRequest. JSON parse errors are ignored, and the method always returns true.
     */
    private boolean sendChatMessage(String msg) {
        try {
            if (msg.contains(KEY_CONNECTION)) {
                JSONObject object = new JSONObject(msg);
                if (object.has("key") && object.getString("key").equals(KEY_CONNECTION)) {
                    connectDevice(msg);
                }
            } else if (msg != null && ! msg.isEmpty()) {
                receiveRequest(msg);
            }
        } catch (JSONException ex) {
        }
        return true;
    }


    /**
     * Reader thread for one client. It reads the socket line by line and feeds each line to
     * sendChatMessage until the client sends a line starting with "Ex1+:" or reading fails.
     */
    class ServerThread extends Thread {
        Socket s;

        ServerThread(Socket s) {
            this.s = s;
        }

        public void run() {
            String line;
            BufferedReader br;

            try {
                br = new BufferedReader(new InputStreamReader(s.getInputStream()));

                while (true) {
                    line = br.readLine();
                    // A line starting with "Ex1+:" ends the session: later entries in arr shift
                    // down over this socket, num drops by one, and the socket is closed. Example:
                    // with arr holding A, B, C and num 3, if s is B then C moves to index 1 and
                    // num becomes 2.
                    if (line.startsWith("Ex1+:")) {

                        for (int j = 0; j < num; j++) {

                            if (arr[j] == s) {
                                for (int i = j; i < num - 1; i++)
                                    arr[i] = arr[i + 1];
                            }
                        }
                        num--;
                        s.close();
                        break;
                    }
                    String msg;
                    // A line beginning with the six characters "j01ne6" is rewritten as the text
                    // from index 7 onward plus " Joined". That text is both routed to
                    // sendChatMessage and echoed to every connected socket. Other lines pass
                    // through unchanged.
                    if (line.substring(0, 6).equals("j01ne6")) {
                        msg = line.substring(7, line.length()) + " Joined";
                    } else
                        msg = line;
                    sendChatMessage(msg);
                    if (line.substring(0, 6).equals("j01ne6")) {

                        for (int i = 0; i < num; i++) {

                            Socket tempsoc = arr[i];
                            new SendToAll(tempsoc, msg).start();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading or handling a line, including the stream reaching
                // its end, removes this socket from arr with the same shift-down step and closes
                // it, so replyMsg no longer writes to it.
                try {
                    for (int j = 0; j < num; j++) {
                        if (arr[j] == s) {
                            for (int i = j; i < num - 1; i++)
                                arr[i] = arr[i + 1];
                        }
                    }
                    num--;
                    s.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Target that SendToAll appends write errors to, on the main thread.
     */
    TextView chatspace;

    /**
     * Entry point for bound components. It runs a request string through receiveRequest as if a
     * socket had sent it, so any reply still goes to every connected socket. Join requests are not
     * routed to connectDevice from here.
     */
    public void sendData(String data) {
        receiveRequest(data);
    }

    /*if table is self ordering*/
    public boolean isSelfOrdering(String tblid) {
        if (tblids != null && tblids.size() > 0) {
            return tblids.contains(tblid);
        }
        return false;
    }

    /**
     * Central dispatcher. Fixed command strings (table lists, kitchen lists, connection check) are
     * matched first. Anything else containing "key" and braces is parsed as a JSON envelope: its
     * "key" selects the branch, and its "msg" string, when present, carries the request body as
     * nested JSON text. Most branches update the local databases, answer through replyMsg and call
     * updateData. An unknown key is ignored, and JSON errors are only logged.
     */
    private void receiveRequest(String message) {
        Log.d(TAG, "receiveRequest:" + message);
        try {
            // Table lists are sent as the array's string form under "msg", so a client parses
            // "msg" a second time.
            if (api_inactive_table.equals(message) && ! isInactiveTable) {
                isInactiveTable = true;
                DBTable dbTable = new DBTable(context);
                JSONArray jsonArrayTable = dbTable.getInActiveArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", api_inactive_table_response);
                jsonObject.put("msg", "" + jsonArrayTable);
                replyMsg(jsonObject.toString());
                isInactiveTable = false;
            } else if (api_active_table.equals(message) && ! isActiveTable) {
                isActiveTable = true;
                DBTable dbTable = new DBTable(context);
                JSONArray jsonArrayTable = dbTable.getActiveArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", api_active_table_response);
                jsonObject.put("msg", "" + jsonArrayTable);
                replyMsg(jsonObject.toString());
                isActiveTable = false;
            } else if (api_custom_table.equals(message) && ! isCustomTable) {
                isCustomTable = true;
                if (M.isCustomAllow(M.key_show_sitting, context)) {
                    DBTable dbTable = new DBTable(context);
                    JSONArray jsonArrayTable = dbTable.getCustomArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", api_custom_table_response);
                    jsonObject.put("msg", "" + jsonArrayTable);
                    replyMsg(jsonObject.toString());
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", api_custom_table_response);
                    jsonObject.put("message", "Other Sitting is disable");
                    replyMsg(jsonObject.toString());
                }
                isCustomTable = false;
            } else if (api_all_table.equals(message) && ! isAllTable) {
                isAllTable = true;
                DBTable dbTable = new DBTable(context);
                JSONArray jsonArrayTable = dbTable.getAllTableArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", api_all_table_response);
                jsonObject.put("msg", "" + jsonArrayTable);
                replyMsg(jsonObject.toString());
                isAllTable = false;

            } else if (message.startsWith(api_merge_table) && ! isMergeTable) {

                isMergeTable = true;
                String tid = message.replaceFirst(api_merge_table, "");

                DBTable dbTable = new DBTable(context);
                JSONArray jsonArrayTable = dbTable.getTblMergeArray(tid);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", api_merge_table_response);
                jsonObject.put("msg", "" + jsonArrayTable);
                replyMsg(jsonObject.toString());
                isMergeTable = false;

            } else if (KitchenHelper.getData.equals(message) && ! isKitchenData) {
                isKitchenData = true;
                DBMultiKitchenOrder order = new DBMultiKitchenOrder(context);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", KitchenHelper.getDataResponse);
                jsonObject.put("msg", order.getData().toString());
                replyMsg(jsonObject.toString());
                isKitchenData = false;
            } else if (KitchenHelper.getProcessData.equals(message) && ! isKitchenProcess) {
                isKitchenProcess = true;
                DBMultiKitchenOrder order = new DBMultiKitchenOrder(context);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", KitchenHelper.getProcessDataResponse);
                jsonObject.put("msg", order.getInProcess().toString());
                replyMsg(jsonObject.toString());
                isKitchenProcess = false;
            } else if (KitchenHelper.gethistoryData.equals(message) && ! iskitchenHistory) {
                iskitchenHistory = true;
                DBMultiKitchenOrder order = new DBMultiKitchenOrder(context);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", KitchenHelper.gethistoryDataResponse);
                jsonObject.put("msg", order.getHistory().toString());
                replyMsg(jsonObject.toString());
                iskitchenHistory = false;
            } else if (KitchenHelper.getPendingData.equals(message) && ! isKitchenPending) {
                isKitchenPending = true;
                DBMultiKitchenOrder order = new DBMultiKitchenOrder(context);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", KitchenHelper.getPendingResponse);
                jsonObject.put("msg", order.getPending().toString());
                replyMsg(jsonObject.toString());
                isKitchenPending = false;
            } else if (KitchenHelper.addItemAlert.equals(message)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", KitchenHelper.addItemAlert);
                replyMsg(jsonObject.toString());
            } else if (KitchenHelper.updateServerAll.equals(message)) {
                DBMultiKitchenOrder order = new DBMultiKitchenOrder(context);
                order.serverAll();
                receiveRequest(KitchenHelper.getData);
                receiveRequest(KitchenHelper.getPendingData);
                receiveRequest(KitchenHelper.getProcessData);
                receiveRequest(KitchenHelper.gethistoryData);
            } else if (KEY_CHECK_CONNECTION.equals(message)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", KEY_CHECK_CONNECTION);
                jsonObject.put("msg", TXT_SUCCESS);
                replyMsg(jsonObject.toString());
            } else if (message.contains("key") && message.contains("{") && message.contains("}")) {
                try {
                    JSONObject jObj = new JSONObject(message);
                    if (jObj.has("key")) {
                        String key = jObj.getString("key");
                        // tag_json_obj holds the nested body and stays empty when "msg" is
                        // missing. A branch that parses it as JSON then throws a JSONException,
                        // which the inner catch logs.
                        String tag_json_obj = "";
                        if (jObj.has("msg")) {
                            tag_json_obj = jObj.getString("msg");
                        }

                        // Start order. Table id "0" with a "sitting" value is a custom sitting and
                        // may always start; otherwise the table's stored status must be inactive.
                        // A request whose restaurant id or unique id differs from this device's
                        // gets no reply.
                        if (key.equals(api_start_order)) {

                            String userid, restid, tableid, restunid, is_active = AppConst.tbl_inactive_status,
                                    token_number = "", orderno = "", display_token = null, no_of_people = "", cust_nm = "", cust_ph = "", sitting = null;
                            // When display tokens are enabled, a token is generated before the
                            // restaurant check. It is attached to the new order and saved as the
                            // latest token further down.
                            if (M.isAllowDT(context)) {
                                JSONObject response = new GenerateToken().generateToken(context);
                                if (response != null && response.has("display_token")) {
                                    display_token = response.getString("display_token");
                                }
                            }

                            JSONObject object = new JSONObject(tag_json_obj);
                            restid = object.getString("rest_id");
                            restunid = object.getString("rest_uniq_id");


                            if (restid.equals(M.getRestID(context)) && (restunid.equals(M.getRestUniqueID(context)))) {

                                tableid = object.getString("table_id");
                                token_number = object.getString("token_number");
                                orderno = object.getString("order_no");
                                userid = object.getString("userid");
                                no_of_people = object.getString("noppl");


                                DBTable dbTable = new DBTable(context);
                                if (object.has("cust_nm")) {
                                    cust_nm = object.getString("cust_nm");
                                }
                                if (object.has("cust_ph")) {
                                    cust_ph = object.getString("cust_ph");
                                }
                                // A custom sitting gets inactive status without a table lookup, so
                                // it never takes the already-active failure path.
                                if (object.has("sitting") && tableid.equals("0")) {
                                    sitting = object.getString("sitting");
                                    is_active = AppConst.tbl_inactive_status;
                                } else {
                                    is_active = dbTable.getTableStatus(tableid);
                                }
                                JSONObject jobj3 = new JSONObject();
                                // Only a free table gets a new order. A busy table gets a failure
                                // reply with the table_already_active text and the requesting user
                                // id.
                                if (is_active.equals(AppConst.tbl_inactive_status)) {
                                    DBOfflineOrder db = new DBOfflineOrder(context);
                                    OfflineOrder order = new OfflineOrder();

                                    order.setUserid(userid);
                                    order.setUsername(object.getString("usernm"));
                                    order.setToken_number(token_number);
                                    order.setTable_id(tableid);
                                    order.setRestaurantid(M.getRestID(context));
                                    order.setRuniqueid(M.getRestUniqueID(context));
                                    order.setOrder_no(orderno);
                                    if (display_token != null) {
                                        order.setDisplay_token(display_token);
                                    }
                                    // New orders start with send status "no" and order status "0".
                                    order.setSend_status("no");
                                    order.setOrder_status("0");
                                    order.setNo_of_people(no_of_people);
                                    order.setCust_name(cust_nm);
                                    order.setCust_phone(cust_ph);
                                    if (tableid.equals("0")) {
                                        order.setSitting(sitting);
                                    }

                                    Date d1 = new Date();
                                    DateTimeFormat dateTimeFormat = new DateTimeFormat();
                                    // The start time is formatted as ymdhms and passed through
                                    // AppConst.arabicToEng before storage. otimestamp keeps the
                                    // epoch milliseconds of the same instant.
                                    order.setStarttime(AppConst.arabicToEng(dateTimeFormat.ymdhms.format(d1)));
                                    order.setOtimestamp(d1.getTime() + "");
                                    String orderid;
                                    // A custom sitting uses startCustomOrder and leaves table
                                    // status alone. A real table uses startOrder and is then
                                    // marked active, so the next start request for that table
                                    // fails.
                                    if (tableid.equals("0")) {
                                        orderid = db.startCustomOrder(order) + "";
                                    } else {
                                        orderid = db.startOrder(order) + "";
                                        dbTable.updateStatus(tableid, AppConst.tbl_active_status);
                                    }

                                    // When a token was issued, it is stored as the last display
                                    // token with the current time, and a "regenerateToken" event
                                    // is posted on EventBus.
                                    if (M.isAllowDT(context) && display_token != null && ! display_token.isEmpty()) {
                                        M.setDisplayToken(display_token, context);
                                        M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);
                                        EventBus.getDefault().post("regenerateToken");
                                    }


                                    // The success reply wraps the order details as the string form
                                    // of jobj2 under "msg". table_nm is empty for custom sittings,
                                    // and display_token is whatever the order holds.
                                    JSONObject jobj2 = new JSONObject();
                                    jobj2.put("order_id", orderid);
                                    jobj2.put("table_id", tableid);

                                    if (! tableid.equals("0")) {
                                        jobj2.put("table_nm", dbTable.getTableName(tableid));
                                    } else {
                                        jobj2.put("table_nm", "");
                                    }
                                    jobj2.put("order_no", orderno);
                                    jobj2.put("token", token_number);
                                    jobj2.put("display_token", order.getDisplay_token());
                                    jobj2.put("ordertime", order.getStarttime());
                                    jobj2.put("user_id", userid);
                                    jobj2.put("sitting", sitting);
                                    jobj2.put("cust_nm", cust_nm);
                                    jobj2.put("cust_ph", cust_ph);

                                    jobj3.put("key", api_start_order_response);
                                    jobj3.put("success", TXT_SUCCESS);
                                    jobj3.put("msg", "" + jobj2);
                                } else {
                                    jobj3.put("key", api_start_order_response);
                                    jobj3.put("success", TXT_FAIL);
                                    jobj3.put("msg", context.getString(R.string.table_already_active));
                                    jobj3.put("user_id", userid);
                                }

                                // user_ip from the request is echoed as client_ip. Because
                                // replyMsg writes to all sockets, this field names the requester's
                                // address inside a broadcast reply.
                                if (jObj.has("user_ip")) {
                                    jobj3.put("client_ip", jObj.getString("user_ip"));
                                }
                                replyMsg(jobj3.toString());
                                // The refresh broadcast is sent after both success and failure
                                // replies.
                                updateData();
                            }
                        } else if (key.equals(api_get_order_detail)) {
                            JSONObject object = new JSONObject(tag_json_obj);
                            String userid = object.getString("userid");
                            String orderid = object.getString("orderid");
                            JSONObject jObj1 = new JSONObject();
                            JSONObject jObj2 = new JSONObject();

                            DBOfflineOrder dbOrder = new DBOfflineOrder(context);
                            OfflineOrder order = dbOrder.getOrderData(orderid);

                            DBOfflineOrderDetail dbOrderDetail = new DBOfflineOrderDetail(context);

                            JSONArray jsonArray = dbOrderDetail.getOrderDetailArray(orderid, context);

                            // A non-empty item array is sent as its string form, but an empty or
                            // null one as a real empty JSON array, so the "items" type differs
                            // between the two cases.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                jObj2.put("items", jsonArray + "");
                            } else {
                                jObj2.put("items", new JSONArray());
                            }
                            // With no stored order (null), only "items" is returned. Otherwise
                            // discount, offer, bill-discount and service-charge fields are always
                            // present, as "" when unset.
                            if (order != null) {
                                if (order.getOrder_discount() != null) {
                                    jObj2.put("discount", order.getOrder_discount());
                                } else {
                                    jObj2.put("discount", "");
                                }
                                if (order.getOfferid() != null) {
                                    jObj2.put("offer_id", order.getOfferid());
                                } else {
                                    jObj2.put("offer_id", "");
                                }
                                if (order.getBill_amt_discount() != null) {
                                    jObj2.put("bill_amt_dis", order.getBill_amt_discount());
                                } else {
                                    jObj2.put("bill_amt_dis", "");
                                }
                                if (order.getService_charge() != null) {
                                    jObj2.put("service_charge", order.getService_charge());
                                } else {
                                    jObj2.put("service_charge", "");
                                }

                                // Customer, merge and transaction fields are added only when
                                // non-empty. The display token is added only when display tokens
                                // are enabled.
                                if (order.getCust_name() != null && ! order.getCust_name().isEmpty()) {
                                    jObj2.put("cust_nm", order.getCust_name());
                                }

                                if (order.getCust_phone() != null && ! order.getCust_phone().isEmpty()) {
                                    jObj2.put("cust_ph", order.getCust_phone());
                                }

                                if (order.getIsmerge() != null && ! order.getIsmerge().isEmpty()) {
                                    jObj2.put("is_merge", order.getIsmerge());
                                }
                                if (order.getTransjson() != null && ! order.getTransjson().isEmpty()) {
                                    jObj2.put("trans_json", order.getTransjson());
                                }

                                jObj2.put("token", order.getToken_number());
                                jObj2.put("order_no", order.getOrder_no());
                                if (M.isAllowDT(context) && order.getDisplay_token() != null && ! order.getDisplay_token().isEmpty()) {
                                    jObj2.put("display_token", order.getDisplay_token());
                                }
                                jObj2.put("order_time", order.getStarttime());
                                jObj2.put("userid", userid);
                            }

                            jObj1.put("key", api_get_order_detail_response);
                            jObj1.put("success", TXT_SUCCESS);
                            jObj1.put("msg", "" + jObj2);
                            jObj1.put("user_id", userid);
                            jObj1.put("order_id", orderid);
                            if (jObj.has("user_ip")) {
                                jObj1.put("client_ip", jObj.getString("user_ip"));
                            }

                            replyMsg(jObj1.toString());
                        } else if (key.equals(api_update_order)) {
                            JSONArray product = null;

                            OfflineOrder order = null;
                            try {
                                product = new JSONArray(tag_json_obj);

                                // An empty item array does nothing and sends no reply.
                                if (product.length() > 0) {

                                    DBOfflineOrder db = new DBOfflineOrder(context);
                                    order = db.getOrderData(jObj.getString("oid"));

                                    // Orders whose status is "4" or "3" are refused with a failure
                                    // reply naming the order id, and no items are added.
                                    if (order.getOrder_status().equals("4") || order.getOrder_status().equals("3")) {
                                        JSONObject jo1 = new JSONObject();
                                        jo1.put("key", api_update_order_response);
                                        jo1.put("success", TXT_FAIL);
                                        jo1.put("order_id", jObj.getString("oid"));
                                        if (jObj.has("user_ip")) {
                                            jo1.put("client_ip", jObj.getString("user_ip"));
                                        }
                                        replyMsg(jo1.toString());
                                    } else {
                                        JSONArray jArray = new JSONArray();
                                        DishOrderPojo dishOrder;
                                        DBOfflineOrderDetail orderDetailDB = new DBOfflineOrderDetail(context);
                                        // Every item in this request shares one KOT number, one
                                        // more than the order's last. Example: if the last stored
                                        // KOT is 2, every row added here gets 3.
                                        int kot = orderDetailDB.getLastKOTNo(jObj.getString("oid")) + 1;
                                        VarPojo varPojo;
                                        String preFid = "", prenm = "";
                                        for (int i = 0; i < product.length(); i++) {
                                            JSONObject resobj = product.getJSONObject(i);
                                            dishOrder = new DishOrderPojo();
                                            String dishid = resobj.getString("dish_id");
                                            dishOrder.setDishid(dishid);
                                            dishOrder.setDishname(resobj.getString("dish_name"));

                                            dishOrder.setPrice(resobj.getString("price"));
                                            dishOrder.setPriceperdish(resobj.getString("priceperdish"));
                                            dishOrder.setPrice_without_tax(resobj.getString("price_wt"));
                                            if (resobj.has("priceper_wt")) {
                                                dishOrder.setPriceper_without_tax(resobj.getString("priceper_wt"));
                                            }

                                            dishOrder.setTot_tax(resobj.getString("tot_tax"));
                                            dishOrder.setSold_by(resobj.getString("soldby"));
                                            dishOrder.setQty(resobj.getString("qty"));

                                            preFid = resobj.getString("pre_id");
                                            prenm = resobj.getString("pre_nm");
                                            dishOrder.setPrenm(prenm);
                                            dishOrder.setPrefid(preFid);

                                            if (resobj.has("tot_disc")) {
                                                dishOrder.setTot_disc(resobj.getString("tot_disc"));
                                            }
                                            dishOrder.setTax_amt(resobj.getString("tax_amt"));
                                            dishOrder.setPreflag(resobj.getString("pref_flag"));


                                            if (resobj.has("comment")) {
                                                dishOrder.setDish_comment(resobj.getString("comment"));
                                            }


                                            // Items not sold by "each" must carry weight,
                                            // used-unit, unit, short-name and purchased-unit
                                            // fields. getString throws when one is absent, which
                                            // ends the branch in its catch.
                                            if (! dishOrder.getSold_by().equals("each")) {
                                                dishOrder.setWeight(resobj.getString("weight"));
                                                dishOrder.setUsed_unit_name(resobj.getString("uu_nm"));
                                                dishOrder.setUsed_unit_id(resobj.getString("uu_id"));
                                                dishOrder.setUnitname(resobj.getString("u_nm"));
                                                dishOrder.setUnitid(resobj.getString("u_id"));
                                                dishOrder.setSort_nm(resobj.getString("sortnm"));
                                                dishOrder.setPurchased_unit_name(resobj.getString("pu_nm"));
                                                dishOrder.setPurchased_unit_id(resobj.getString("pu_id"));
                                            }
                                            if (resobj.has("offer")) {
                                                dishOrder.setOffer(resobj.getString("offer"));
                                            }
                                            dishOrder.setCusineid(resobj.getString("cuisine_id"));
                                            if (resobj.has("cuisine_nm")) {
                                                dishOrder.setCusinenm(resobj.getString("cuisine_nm"));
                                            }

                                            // "tax" is a JSON string whose "taxdata" array holds
                                            // id, txt, val, tax_amt and tax_val for each tax. A
                                            // malformed tax block is printed, and the item is
                                            // still added without tax data.
                                            if (resobj.has("tax")) {
                                                try {

                                                    JSONObject jsonObjectTax = new JSONObject(resobj.getString("tax"));


                                                    ArrayList<TaxData> taxList = new ArrayList<>();

                                                    if (jsonObjectTax.has("taxdata")) {
                                                        JSONArray jsonArrayTax = new JSONArray(jsonObjectTax.getString("taxdata"));

                                                        for (int t = 0; t < jsonArrayTax.length(); t++) {

                                                            JSONObject jsonObjectOldtax = jsonArrayTax.getJSONObject(t);


                                                            TaxData taxData = new TaxData();
                                                            taxData.setId(jsonObjectOldtax.getString("id"));
                                                            taxData.setText(jsonObjectOldtax.getString("txt"));
                                                            taxData.setValue(jsonObjectOldtax.getString("val"));
                                                            taxData.setTax_amount(jsonObjectOldtax.getString("tax_amt"));
                                                            taxData.setTax_value(jsonObjectOldtax.getString("tax_val"));


                                                            taxList.add(taxData);

                                                        }
                                                        dishOrder.setTax_data(taxList);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // vn joins variant names with commas; variants
                                            // "Cheese" and "Olives" give "Cheese,Olives". It is
                                            // sent to the kitchen as "prenm" in place of the
                                            // preference name, and a variant without "quantity"
                                            // counts as 1.
                                            String vn = "";
                                            if (resobj.has("var_array")) {

                                                JSONArray jsonArray = resobj.getJSONArray("var_array");
                                                if (jsonArray != null) {
                                                    try {
                                                        if (jsonArray.length() > 0) {
                                                            List<VarPojo> varPojoList = new ArrayList<>();
                                                            for (int v = 0; v < jsonArray.length(); v++) {
                                                                JSONObject jsonObject = jsonArray.getJSONObject(v);
                                                                varPojo = new VarPojo();
                                                                varPojo.setId(jsonObject.getString("id"));
                                                                varPojo.setName(jsonObject.getString("name"));
                                                                varPojo.setAmount(jsonObject.getString("amount"));
                                                                varPojo.setAmount_wt(jsonObject.getString("amount_wt"));
                                                                if (jsonObject.has("quantity")) {
                                                                    varPojo.setQuantity(jsonObject.getString("quantity"));
                                                                } else {
                                                                    varPojo.setQuantity("1");
                                                                }
                                                                varPojoList.add(varPojo);
                                                                if (vn.trim().length() == 0) {
                                                                    vn = varPojo.getName();
                                                                } else {
                                                                    vn += "," + varPojo.getName();
                                                                }
                                                            }
                                                            dishOrder.setVarPojoList(varPojoList);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }


                                            if (resobj.has("oi_time")) {
                                                dishOrder.setTm(resobj.getString("oi_time"));
                                            }
                                            // A result of -1 is treated as not stored. Only stored
                                            // rows go into the kitchen payload, each with its new
                                            // detail id and isnew true.
                                            long orderdetailId = orderDetailDB.addOrderDetail(dishOrder, jObj.getString("oid"), kot);
                                            if (orderdetailId != - 1) {

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("dishid", dishOrder.getDishid());
                                                jsonObject.put("dishname", dishOrder.getDishname());
                                                jsonObject.put("quantity", dishOrder.getQty());
                                                jsonObject.put("prenm", vn);
                                                jsonObject.put("dish_comment", dishOrder.getDish_comment());
                                                jsonObject.put("weight", dishOrder.getWeight());
                                                jsonObject.put("unit_name", dishOrder.getUnitname());
                                                jsonObject.put("unit_sort_name", dishOrder.getSort_nm());
                                                jsonObject.put("detail_id", orderdetailId + "");
                                                jsonObject.put("isnew", true);
                                                jArray.put(jsonObject);

                                            }
                                        }

                                        /*clear phonepe old value*/
                                        new DBOfflineOrder(context).updatePhonePe(jObj.getString("oid"), null);

                                        // The refresh broadcast goes out before the reply.
                                        updateData();
                                        // The success reply is sent only when the request has no
                                        // "table_id" field. Forwarding to the kitchen below runs
                                        // either way.
                                        if (! jObj.has("table_id")) {
                                            JSONObject jobj1 = new JSONObject();
                                            jobj1.put("key", api_update_order_response);
                                            jobj1.put("success", TXT_SUCCESS);
                                            jobj1.put("order_id", jObj.getString("oid"));
                                            if (jObj.has("user_ip")) {
                                                jobj1.put("client_ip", jObj.getString("user_ip"));
                                            }

                                            replyMsg(jobj1.toString());

                                        }
                                        // sendToKDS stores the new rows as a kitchen order and may
                                        // relay them to the LocalClient session.
                                        sendToKDS(jArray, jObj.getString("oid"), null);
                                    }
                                }
                            } catch (Exception e) {
                                M.showToast(context, "exception---" + e.getMessage());
                                Log.d("Exception---", "Exception---" + e.getMessage());
                            }


                        } else if (key.equals(api_cancel_order_item)) {
                            // Cancel item: marks one detail row cancelled and replies with its id.
                            // When an order id is given, it also clears that order's stored
                            // payment data. Requests without "orderdetail_id" are ignored.
                            if (jObj.has("orderdetail_id")) {

                                String orderdetailid = jObj.getString("orderdetail_id");
                                //update cancel order detail
                                DBOfflineOrderDetail db = new DBOfflineOrderDetail(context);
                                db.cancelItem(orderdetailid);

                                JSONObject jobj1 = new JSONObject();
                                jobj1.put("key", api_cancel_order_item_response);
                                jobj1.put("orderdetail_id", orderdetailid);
                                if (jObj.has("user_ip")) {
                                    jobj1.put("client_ip", jObj.getString("user_ip"));
                                }

                                if (jObj.has("order_id")) {
                                    String oid = jObj.getString("order_id");
                                    if (oid != null && ! oid.isEmpty()) {
                                        new DBOfflineOrder(context).updatePhonePe(oid, null);
                                    }
                                }
                                replyMsg(jobj1.toString());
                                updateData();
                            }
                        } else if (key.equals(api_cancel_order)) {
                            // Cancel order needs both order_id and table_id, and an empty table id
                            // counts as "0", meaning no table. The order is read before
                            // cancelorder runs, and its merge flag decides whether merged tables
                            // are released.
                            if (jObj.has("order_id") && jObj.has("table_id")) {
                                String oid = jObj.getString("order_id");
                                String tblid = jObj.getString("table_id");
                                if (tblid == null || tblid.isEmpty()) {
                                    tblid = "0";
                                }
                                DBOfflineOrder db = new DBOfflineOrder(context);
                                OfflineOrder data = db.getOrderData(oid);
                                db.cancelorder(oid);
                                if (! tblid.equals("0")) {
                                    DBTable dbTable = new DBTable(context);
                                    // For a merged order, every table that getMergeTbl lists for
                                    // this table has its merge link removed before the table
                                    // itself is set inactive.
                                    if (data.getIsmerge() != null && data.getIsmerge().equals("yes")) {
                                        List<String> tblids = dbTable.getMergeTbl(tblid);
                                        for (String tbid : tblids) {
                                            dbTable.removeMerge(tbid);
                                        }
                                    }
                                    dbTable.updateStatus(tblid, AppConst.tbl_inactive_status);
                                }
                                JSONObject jobj1 = new JSONObject();
                                jobj1.put("key", api_cancel_order_response);
                                jobj1.put("order_id", oid);
                                replyMsg(jobj1.toString());
                                updateData();
                            }
                        } else if (key.equals(api_update_discount_offer)) {

                            // Discount update: each optional field defaults to "" when absent, and
                            // all of them go to a single updateDiscount call, so an omitted field
                            // is passed as empty. The reply echoes order id, offer id, discount
                            // JSON and service charge, but not the bill discount or offer name.
                            String orderid = jObj.getString("order_id");

                            String discjson = "";
                            if (jObj.has("disc_json")) {
                                discjson = jObj.getString("disc_json");
                            }

                            String offerid = "";
                            if (jObj.has("offer_id")) {
                                offerid = jObj.getString("offer_id");
                            }
                            String bill_disc_amt = "";
                            String offer_name = "";
                            if (jObj.has("offer_name")) {
                                offer_name = jObj.getString("offer_name");
                            }
                            // add bill amount discount
                            if (jObj.has("bill_disc_amt")) {
                                bill_disc_amt = jObj.getString("bill_disc_amt");
                            }

                            // add service charge
                            String service_charge = "";
                            if (jObj.has("service_charge")) {
                                service_charge = jObj.getString("service_charge");
                            }

                            DBOfflineOrder db = new DBOfflineOrder(context);
                            db.updateDiscount(orderid, discjson, offerid, offer_name, bill_disc_amt, service_charge);
                            JSONObject jobj1 = new JSONObject();
                            jobj1.put("key", api_update_discount_offer_response);
                            jobj1.put("order_id", orderid);
                            jobj1.put("offer_id", offerid);
                            jobj1.put("disc_json", discjson);
                            jobj1.put("service_charge", service_charge);
                            if (jObj.has("user_ip")) {
                                jobj1.put("client_ip", jObj.getString("user_ip"));
                            }
                            replyMsg(jobj1.toString());
                            updateData();
                        } else if (key.equals(api_finish_order)) {
                            // Finish order: the payment body is the JSON text in "msg", and
                            // without it the request is dropped with no reply. Only fields present
                            // in the body are copied onto a fresh OfflineOrder that is passed to
                            // finishorder.
                            if (! jObj.has("msg")) {
                                return;
                            }
                            JSONObject object = new JSONObject(jObj.getString("msg"));
                            OfflineOrder order = new OfflineOrder();

                            if (object.has("cash")) {
                                order.setCash(object.getString("cash"));
                            }
                            if (object.has("cust_address")) {
                                order.setCust_address(object.getString("cust_address"));
                            }
                            if (object.has("cust_email")) {
                                order.setCust_email(object.getString("cust_email"));
                            }
                            if (object.has("cust_name")) {
                                order.setCust_name(object.getString("cust_name"));
                            }
                            if (object.has("cust_phone")) {
                                order.setCust_phone(object.getString("cust_phone"));
                            }
                            if (object.has("cust_tax_no")) {
                                order.setCust_tax_no(object.getString("cust_tax_no"));
                            }
                            if (object.has("grand_total")) {
                                order.setGrand_total(object.getString("grand_total"));
                            }
                            if (object.has("order_comment")) {
                                order.setOrder_comment(object.getString("order_comment"));
                            }
                            if (object.has("pay_mode")) {
                                order.setPay_mode(object.getString("pay_mode"));
                            }
                            if (object.has("return_cash")) {
                                order.setReturn_cash(object.getString("return_cash"));
                            }
                            if (object.has("total_amt")) {
                                order.setTotal_amt(object.getString("total_amt"));
                            }
                            if (object.has("tableid")) {
                                order.setTable_id(object.getString("tableid"));
                            }

                            if (object.has("taxes")) {
                                order.setTax(object.getJSONArray("taxes") + "");
                            }

                            if (object.has("issplit")) {
                                order.setIssplit(object.getString("issplit"));
                            }

                            if (object.has("split_array")) {
                                order.setSplitarray(object.getString("split_array"));
                            }

                            if (object.has("rounding_json")) {
                                order.setRoundingjson(object.getString("rounding_json"));
                            }
                            if (object.has("redeem_points")) {
                                order.setRedeem_points(object.getString("redeem_points"));
                            }
                            if (object.has("trans_id")) {
                                order.setTxn_id(object.getString("trans_id"));
                            }
                            if (object.has("tip")) {
                                order.setTip(object.getString("tip"));
                            }

                            if (object.has("extra_charges")) {
                                order.setExtra_charges(object.getString("extra_charges"));
                            }

                            // The body must carry "order_id" and the table under the key
                            // "tabel_id", which is separate from the optional "tableid" copied
                            // above. Table "0" skips the release step.
                            String orderid = object.getString("order_id");
                            String tabelid = object.getString("tabel_id");

                            String is_merge = "";
                            if (object.has("is_merge")) {
                                is_merge = object.getString("is_merge");
                            }

                            DBOfflineOrder db = new DBOfflineOrder(context);
                            db.finishorder(order, orderid);

                            DBTable dbTable = new DBTable(context);
                            // A real table is freed: when is_merge is "yes", its merged tables are
                            // unmerged first, then the table is set inactive.
                            if (! tabelid.equals("0")) {
                                if (is_merge != null && is_merge.equals("yes")) {
                                    List<String> tblids = dbTable.getMergeTbl(tabelid);
                                    for (String tbid : tblids) {
                                        dbTable.removeMerge(tbid);
                                    }
                                }
                                dbTable.updateStatus(tabelid, AppConst.tbl_inactive_status);
                            }

                            JSONObject jobj1 = new JSONObject();
                            jobj1.put("key", api_finish_order_response);
                            jobj1.put("order_id", orderid);
                            if (jObj.has("user_ip")) {
                                jobj1.put("client_ip", jObj.getString("user_ip"));
                            }

                            replyMsg(jobj1.toString());

                            // After replying, an order-level percentage discount is spread over
                            // the items. Each tax_val is reduced by the percentage, and the item's
                            // discount grows by the same percentage of its price. Example at 10
                            // percent: tax_val 5.00 becomes 4.5, formatted by PrintFormat, and an
                            // item priced 200 with tot_disc 0 gets discount 20.
                            OfflineOrder data = new DBOfflineOrder(context).getOrderData(orderid);
                            PrintFormat pf = new PrintFormat(context);
                            if (data.getOrder_discount() != null && ! data.getOrder_discount().isEmpty()) {
                                JSONObject jObjDiscount = new JSONObject(data.getOrder_discount());
                                if (jObjDiscount.has("discount_per")) {
                                    double percentage = Double.parseDouble(jObjDiscount.getString("discount_per"));
                                    if (percentage > 0) {
                                        ArrayList<DishOrderPojo> dataArray = new DBOfflineOrderDetail(context).orderDetail(orderid, context);
                                        for (DishOrderPojo pojo : dataArray) {

                                            JSONObject taxObject = new JSONObject();
                                            // Items without tax data store an empty JSON object as
                                            // their tax.
                                            if (pojo.getTax_data() != null && ! pojo.getTax_data().isEmpty()) {
                                                JSONArray jsonArray = new JSONArray();
                                                for (TaxData taxData : pojo.getTax_data()) {
                                                    // A missing or empty tax_val counts as 0 and is left
                                                    // at 0.
                                                    double taxval = ((taxData.getTax_value() != null && ! taxData.getTax_value().isEmpty()) ? Double.parseDouble(taxData.getTax_value()) : 0);
                                                    if (percentage > 0 && taxval > 0) {
                                                        taxval = taxval - ((percentage * taxval) / 100);
                                                    }
                                                    taxData.setTax_value(pf.setFormat(taxval + ""));
                                                    JSONObject jsonObjecTax = new JSONObject();
                                                    jsonObjecTax.put("id", taxData.getId());
                                                    jsonObjecTax.put("txt", taxData.getText());
                                                    jsonObjecTax.put("val", taxData.getValue());
                                                    jsonObjecTax.put("tax_amt", taxData.getTax_amount());
                                                    jsonObjecTax.put("tax_val", taxData.getTax_value());
                                                    jsonArray.put(jsonObjecTax);
                                                }
                                                taxObject.put("taxdata", jsonArray);
                                            }

                                            // The new discount builds on the item's existing
                                            // tot_disc. A total of 0 is stored as null, not "0".
                                            double discount = ((pojo.getTot_disc() != null && ! pojo.getTot_disc().isEmpty()) ? Double.parseDouble(pojo.getTot_disc()) : 0);
                                            double price = Double.parseDouble(pojo.getPrice());
                                            if (percentage > 0) {
                                                double discvalue = (price * percentage) / 100;
                                                discount += discvalue;
                                            }
                                            new DBOfflineOrderDetail(context).updateTax(
                                                    taxObject + "",
                                                    pojo.getOrderdetailid(),
                                                    (discount > 0 ? pf.setFormat(discount + "") : null)
                                            );
                                        }

                                    }
                                }
                            }

                            // Upload step: UploadOrderService is started with action "dinein" only
                            // when it is not already running and an internet connection is
                            // reported, as a foreground service on Android 8+. Start failures are
                            // ignored.
                            updateData();
                            ConnectionDetector cd = new ConnectionDetector(context);
                            if (AppConst.isMyServiceRunning(UploadOrderService.class, context)) {

                            } else if (cd.isConnectingToInternet()) {
                                Intent servic = new Intent(context, UploadOrderService.class);
                                servic.setAction("dinein");
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        context.startForegroundService(servic);
                                    } else
                                        context.startService(servic);
                                } catch (Exception e) {

                                }
                            }

                        } else if (key.equals(api_change_table)) {
                            // Change table: allowed only when the new table is inactive; otherwise
                            // nothing is sent.
                            String old_tableid = jObj.getString("old_table_id");
                            String new_tableid = jObj.getString("new_table_id");
                            String order_id = jObj.getString("order_id");

                            DBTable dbTable = new DBTable(context);
                            String change_status = dbTable.getTableStatus(new_tableid);
                            if (change_status.equals(AppConst.tbl_inactive_status)) {

                                // The text returned by changeTable becomes the reply message. When
                                // it is non-empty, a fresh active-table list goes to all clients
                                // and a refresh broadcast follows.
                                String msg = dbTable.changeTable(old_tableid + "", new_tableid, order_id);
                                JSONObject jobj1 = new JSONObject();
                                jobj1.put("key", api_change_table_response);
                                jobj1.put("msg", msg);

                                if (jObj.has("user_id")) {
                                    jobj1.put("user_id", jObj.getString("user_id"));
                                }
                                if (jObj.has("user_ip")) {
                                    jobj1.put("client_ip", jObj.getString("user_ip"));
                                }
                                replyMsg(jobj1.toString());
                                if (msg != null && msg.trim().length() > 0) {
                                    receiveRequest(api_active_table);
                                    updateData();
                                }
                            }
                        } else if (key.equals("Disconnect")) {
                            // Disconnect removes the device from all three parallel lists at the
                            // same index, and only when that index is inside connectedlist.
                            String deviceid = jObj.getString("device_id");
                            if (idlist.contains(deviceid)) {
                                int pos = idlist.indexOf(deviceid);
                                if (pos < connectedlist.size()) {
                                    connectedlist.remove(pos);
                                    idlist.remove(pos);
                                    tblids.remove(pos);
                                }
                            }
                        } else if (key.equals(api_assign_table)) {
                            // Assign table: relabels the device's entry as the table name, " - ",
                            // its ip and " (Self Ordering)", and stores ip, table name and table
                            // id as JSON in full_name. It records the table id in tblids so
                            // isSelfOrdering reports that table. The reply names the device by its
                            // ip as client_ip.
                            String deviceid = jObj.getString("device_id");

                            if (idlist.contains(deviceid)) {
                                int pos = idlist.indexOf(deviceid);
                                if (pos < connectedlist.size()) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("ip", jObj.getString("ip"));
                                    jsonObject.put("table_name", jObj.getString("tbl_nm"));
                                    jsonObject.put("table_id", jObj.getString("tbl_id"));
                                    Waiter waiter = connectedlist.get(pos);
                                    waiter.setUser_name(jObj.getString("tbl_nm") + " - " + jObj.getString("ip") + " (Self Ordering)");
                                    waiter.setFull_name(jsonObject + "");
                                    connectedlist.set(pos, waiter);
                                    tblids.set(pos, jObj.getString("tbl_id"));

                                    JSONObject jobj1 = new JSONObject();
                                    jobj1.put("key", api_assign_table_response);
                                    jobj1.put("client_ip", jObj.getString("ip"));
                                    jobj1.put("success", TXT_SUCCESS);
                                    replyMsg(jobj1.toString());
                                }
                            }
                        } else if (key.equals(api_update_setting_response)) {
                            // Settings reply: the category and item alphabetical-sort flags plus
                            // the presentation URL from preferences.
                            JSONObject jobj1 = new JSONObject();
                            jobj1.put("key", api_update_setting_response);
                            jobj1.put("sort_category", M.isCatAlpha(context));
                            jobj1.put("sort_item", M.isItemAlpha(context));
                            jobj1.put("presentation_url", M.retriveVal(M.key_presentation_url, context));
                            replyMsg(jobj1.toString());
                        } else if (key.equals(api_request_help)) {
                            // Help request: the notification id is 300 plus the numeric table id,
                            // so each table reuses its own notification slot. Table id 7 gives
                            // 307, and no table id gives 300. The same title, body and id are
                            // broadcast as help_selfordering through sendToKDS, with isConnected
                            // switched on first so the message can also reach the LocalClient
                            // session.
                            String tblnm = jObj.getString("tbl_nm");
                            int notify_id = 300;
                            if (jObj.has("tbl_id")) {
                                notify_id += Integer.parseInt(jObj.getString("tbl_id"));
                            }
                            WifiHelper.sendNotification("Self Ordering", "Help Request: Table#" + tblnm, notify_id, context);
                            JSONObject jobj1 = new JSONObject();
                            jobj1.put("title", "Self Ordering");
                            jobj1.put("body", "Table#" + tblnm);
                            jobj1.put("notify_id", notify_id);
                            isConnected = true;
                            sendToKDS(null, null, jobj1);
                        } else if (key.equals(api_close_table)) {
                            // Close table is relayed to all clients as the unchanged original
                            // message.
                            replyMsg(message.toString());
                        } else if (key.equals(api_check_connction)) {
                            // Connection check from a client: the reply carries only the response
                            // key and the client's "ip" as client_ip.
                            JSONObject jobj1 = new JSONObject();
                            jobj1.put("key", api_check_connction_response);
                            jobj1.put("client_ip", jObj.getString("ip"));
                            replyMsg(jobj1.toString());
                        } else if (key.equals(api_split_order)) {

                            // Split order: settles part of a table's bill. Without "order_id", a
                            // new order is created, the listed detail rows are moved to it, and it
                            // is finished with the posted payment fields. With "order_id", that
                            // existing order is finished and the table freed. Requests from
                            // another restaurant are dropped silently.
                            JSONObject object = new JSONObject(tag_json_obj);

                            String restid = object.getString("rest_id");
                            String restunid = object.getString("rest_uniq_id");

                            if (! restid.equals(M.getRestID(context))) {
                                return;
                            }
                            if (! restunid.equals(M.getRestUniqueID(context))) {
                                return;
                            }

                            String display_token = null;
                            if (M.isAllowDT(context)) {
                                JSONObject response = new GenerateToken().generateToken(context);
                                if (response != null && response.has("display_token")) {
                                    display_token = response.getString("display_token");
                                }
                            }

                            // Unlike start order, this branch needs the table to be active. A
                            // custom sitting on table "0" counts as active without a lookup.
                            String userid, tableid, is_active = AppConst.tbl_active_status,
                                    token_number = "", orderno = "", no_of_people = "", cust_nm = "", cust_ph = "", sitting = null;


                            tableid = object.getString("table_id");
                            token_number = object.getString("token_number");
                            orderno = object.getString("order_no");
                            userid = object.getString("userid");
                            if (object.has("noppl")) {
                                no_of_people = object.getString("noppl");
                            }

                            DBTable dbTable = new DBTable(context);
                            if (object.has("cust_nm")) {
                                cust_nm = object.getString("cust_nm");
                            }
                            if (object.has("cust_ph")) {
                                cust_ph = object.getString("cust_ph");
                            }
                            if (object.has("sitting") && tableid.equals("0")) {
                                sitting = object.getString("sitting");
                                is_active = AppConst.tbl_active_status;
                            } else {
                                is_active = dbTable.getTableStatus(tableid);
                            }
                            JSONObject jobj3 = new JSONObject();
                            if (is_active.equals(AppConst.tbl_active_status)) {

                                String orderid = "";

                                if (! object.has("order_id")) {

                                    DBOfflineOrder db = new DBOfflineOrder(context);
                                    OfflineOrder order = new OfflineOrder();

                                    order.setUserid(userid);
                                    order.setUsername(object.getString("usernm"));
                                    order.setToken_number(token_number);
                                    order.setTable_id(tableid);
                                    order.setRestaurantid(M.getRestID(context));
                                    order.setRuniqueid(M.getRestUniqueID(context));
                                    order.setOrder_no(orderno);
                                    if (display_token != null && M.isAllowDT(context)) {
                                        order.setDisplay_token(display_token);
                                    }

                                    order.setSend_status("no");
                                    order.setOrder_status("0");
                                    order.setNo_of_people(no_of_people);
                                    order.setCust_name(cust_nm);
                                    order.setCust_phone(cust_ph);
                                    if (tableid.equals("0")) {
                                        order.setSitting(sitting);
                                    }

                                    Date d1 = new Date();
                                    // Uses the shared dateTimeFormat field for the start time,
                                    // with the same arabicToEng step as start order.
                                    order.setStarttime(AppConst.arabicToEng(dateTimeFormat.ymdhms.format(d1)));
                                    order.setOtimestamp(d1.getTime() + "");
                                    if (tableid.equals("0")) {
                                        orderid = db.startCustomOrder(order) + "";
                                    } else {
                                        orderid = db.startOrder(order) + "";
                                    }
                                    /*update order id in orderdetail*/

                                    String[] detailids = object.getString("order_detail_ids").split(",");
                                    DBOfflineOrderDetail dbOfflineOrderDetail = new DBOfflineOrderDetail(context);
                                    // order_detail_ids is comma-separated; "12,15" moves detail
                                    // rows 12 and 15 onto the new order id.
                                    for (String detailid : detailids) {
                                        dbOfflineOrderDetail.changeOrderId(detailid, orderid);
                                    }

                                    if (M.isAllowDT(context) && display_token != null && ! display_token.isEmpty()) {
                                        M.setDisplayToken(display_token, context);
                                        M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);
                                        EventBus.getDefault().post("regenerateToken");
                                    }

                                } else {
                                    orderid = object.getString("order_id");
                                }
                                // The payment fields copied here match finish order, except that
                                // rounding, redeem points, transaction id and tip are not read.
                                OfflineOrder order = new OfflineOrder();

                                if (object.has("cash")) {
                                    order.setCash(object.getString("cash"));
                                }
                                if (object.has("cust_address")) {
                                    order.setCust_address(object.getString("cust_address"));
                                }
                                if (object.has("cust_email")) {
                                    order.setCust_email(object.getString("cust_email"));
                                }
                                if (object.has("cust_name")) {
                                    order.setCust_name(object.getString("cust_name"));
                                }
                                if (object.has("cust_phone")) {
                                    order.setCust_phone(object.getString("cust_phone"));
                                }
                                if (object.has("cust_tax_no")) {
                                    order.setCust_tax_no(object.getString("cust_tax_no"));
                                }
                                if (object.has("grand_total")) {
                                    order.setGrand_total(object.getString("grand_total"));
                                }
                                if (object.has("order_comment")) {
                                    order.setOrder_comment(object.getString("order_comment"));
                                }
                                if (object.has("pay_mode")) {
                                    order.setPay_mode(object.getString("pay_mode"));
                                }
                                if (object.has("return_cash")) {
                                    order.setReturn_cash(object.getString("return_cash"));
                                }
                                if (object.has("total_amt")) {
                                    order.setTotal_amt(object.getString("total_amt"));
                                }
                                if (object.has("tableid")) {
                                    order.setTable_id(object.getString("tableid"));
                                }

                                if (object.has("taxes")) {
                                    order.setTax(object.getJSONArray("taxes") + "");
                                }

                                if (object.has("issplit")) {
                                    order.setIssplit(object.getString("issplit"));
                                }

                                if (object.has("split_array")) {
                                    order.setSplitarray(object.getString("split_array"));
                                }

                                if (object.has("extra_charges")) {
                                    order.setExtra_charges(object.getString("extra_charges"));
                                }

                                DBOfflineOrder db = new DBOfflineOrder(context);
                                db.finishorder(order, orderid);

                                // The table is freed only when an existing order is finished.
                                // Creating a split order leaves the table active for the remaining
                                // items.
                                if (! tableid.equals("0") && object.has("order_id")) {
                                    dbTable.updateStatus(tableid, AppConst.tbl_inactive_status);
                                }

                                jobj3.put("key", api_split_order_response);
                                jobj3.put("success", TXT_SUCCESS);
                                // The success reply echoes the whole request body under "msg".
                                jobj3.put("msg", "" + object);
                            }
                            if (jObj.has("user_ip")) {
                                jobj3.put("client_ip", jObj.getString("user_ip"));
                            }

                            replyMsg(jobj3.toString());
                            updateData();
                            // Same upload start as finish order: only when the upload service is
                            // not running and internet is reported.
                            ConnectionDetector cd = new ConnectionDetector(context);
                            if (AppConst.isMyServiceRunning(UploadOrderService.class, context)) {
                            } else if (cd.isConnectingToInternet()) {
                                Intent servic = new Intent(context, UploadOrderService.class);
                                servic.setAction("dinein");
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        context.startForegroundService(servic);
                                    } else
                                        context.startService(servic);
                                } catch (Exception e) {

                                }
                            }
                        } else if (key.equals(api_add_merge)) {

                            // Add merge: finds the order on the selected table and records it as
                            // merged into the main table's order. No reply is sent, only the
                            // refresh broadcast.
                            String selected_table = jObj.getString("sel_tbl");
                            JSONObject maintable = new JSONObject(jObj.getString("main_tbl"));
                            DBTable dbTable = new DBTable(context);
                            String order_id = dbTable.getOrderTbl(selected_table);
                            new DBOfflineOrder(context).addMerged(selected_table, maintable.getString("table_id"), maintable.getString("order_id"), order_id);
                            updateData();
                        } else if (key.equals(api_update_item_status)) {

                            // Item status: the body is JSON with "status" and the detail "id". The
                            // reply echoes the raw body text.
                            JSONObject obj = new JSONObject(tag_json_obj);
                            JSONObject object = new JSONObject();

                            new DBOfflineOrderDetail(context).updateItemStatus(obj.getString("status"), obj.getString("id"));
                            if (jObj.has("user_ip")) {
                                object.put("client_ip", jObj.getString("user_ip"));
                            }

                            object.put("key", api_update_item_status_response);
                            object.put("success", TXT_SUCCESS);
                            object.put("msg", tag_json_obj);
                            replyMsg(object.toString());
                            updateData();
                        } else if (key.equals(api_update_payment_trans)) {

                            // Payment transaction: stores trans_id, merchant_id and qr_string as
                            // one JSON object on the order and echoes that object back as
                            // trans_json.
                            JSONObject jobj1 = new JSONObject();
                            JSONObject jobj2 = new JSONObject();
                            jobj2.put("trans_id", jObj.getString("trans_id"));
                            jobj2.put("merchant_id", jObj.getString("merchant_id"));
                            jobj2.put("qr_string", jObj.getString("qr_string"));

                            new DBOfflineOrder(context).updatePhonePeJSON(jObj.getString("order_id"), jobj2);

                            if (jObj.has("user_ip")) {
                                jobj1.put("client_ip", jObj.getString("user_ip"));
                            }

                            jobj1.put("key", api_update_payment_trans_response);
                            jobj1.put("success", TXT_SUCCESS);
                            jobj1.put("order_id", jObj.getString("order_id"));
                            jobj1.put("trans_json", jobj2);
                            replyMsg(jobj1.toString());
                            updateData();
                        } else if (key.equals(KitchenHelper.updateItemStatus)) {
                            // Kitchen single-item update. With "status", the kitchen row gets that
                            // status; without it, serverItem runs and the reported status is "2".
                            // All four kitchen lists are then re-sent to every client.
                            JSONObject object;
                            String newstatus = "2";
                            String dettailid = jObj.getString("orderdetailid");
                            DBMultiKitchenOrderDetail order = new DBMultiKitchenOrderDetail(context);
                            if (jObj.has("status")) {
                                order.updateItemStatus(dettailid, jObj.getString("status"));
                                newstatus = (jObj.getString("status"));
                            } else {
                                order.serverItem(dettailid);
                            }
                            receiveRequest(KitchenHelper.getData);
                            receiveRequest(KitchenHelper.getPendingData);
                            receiveRequest(KitchenHelper.getProcessData);
                            receiveRequest(KitchenHelper.gethistoryData);

                            // When the kitchen row links to a main order, the matching order
                            // detail gets the same status, and "kdsstatus" followed by the JSON is
                            // posted on EventBus.
                            object = order.getOrderDetailInfo(dettailid);
                            if (object.has("main_order_id")) {
                                new DBOfflineOrderDetail(context).updateItemStatus(newstatus, object.getString("detail_id"));
                                JSONObject object1 = new JSONObject();
                                object1.put("new_status", newstatus);
                                object1.put("detail_id", object.getString("detail_id"));
                                object1.put("order_id", object.getString("main_order_id"));
                                EventBus.getDefault().post("kdsstatus" + object1);
                            }
                        } else if (key.equals(KitchenHelper.serverItemList)) {

                            // Kitchen multi-item update, the list form of the branch above. Order
                            // detail rows change only when "orderitemdetailids" is given, but the
                            // kdsstatus event is posted whenever "main_order_id" is present, with
                            // detail_ids "" in the other case.
                            String newstatus = "2";
                            String orderid = jObj.getString("order_id");
                            String orderdetailids = jObj.getString("orderdetailids");
                            DBMultiKitchenOrder order = new DBMultiKitchenOrder(context);
                            if (jObj.has("status")) {
                                order.updateOrderItemStatus(orderdetailids, orderid, jObj.getString("status"));
                                newstatus = (jObj.getString("status"));
                            } else {
                                order.serverItemList(orderdetailids, orderid);
                            }
                            receiveRequest(KitchenHelper.getData);
                            receiveRequest(KitchenHelper.getPendingData);
                            receiveRequest(KitchenHelper.getProcessData);
                            receiveRequest(KitchenHelper.gethistoryData);

                            if (jObj.has("main_order_id")) {
                                String newids = "";
                                if (jObj.has("orderitemdetailids")) {
                                    newids = (jObj.getString("orderitemdetailids"));
                                    new DBOfflineOrderDetail(context).updateOrderItemStatus(newstatus, newids);
                                }

                                JSONObject object1 = new JSONObject();
                                object1.put("new_status", newstatus);
                                object1.put("detail_ids", newids);
                                object1.put("order_id", jObj.getString("main_order_id"));
                                EventBus.getDefault().post("kdsstatus" + object1);
                            }
                        } else if (key.equals(search_order)) {
                            // Search order by number for a cashier. A pending order returns its
                            // data and id; any other state replies success with "Order already
                            // paid"; no match replies failure. Each reply carries the cashier id
                            // and the requester's ip.
                            JSONObject msgjson = new JSONObject(tag_json_obj);
                            String cashier_id = msgjson.getString("cashier_id");
                            String orderno = msgjson.getString("search");
                            JSONObject object = new JSONObject();

                            object.put("ip", jObj.getString("ip"));
                            DBOrder db = new DBOrder(context);
                            LocalOrderPojo order = db.getInfo(orderno);
                            if (order != null) {
                                if (order.getIssend().equals("pending")) {

                                    object.put("key", search_order_response);
                                    object.put("cashierId", cashier_id);
                                    object.put("success", TXT_SUCCESS);

                                    object.put("order", order.getOrder());
                                    object.put("order_id", order.getId());
                                    replyMsg(object + "");
                                } else {
                                    object.put("key", search_order_response);
                                    object.put("cashierId", cashier_id);
                                    object.put("success", TXT_SUCCESS);
                                    object.put("message", "Order already paid");
                                    replyMsg(object + "");
                                }
                            } else {
                                object.put("key", search_order_response);
                                object.put("cashierId", cashier_id);
                                object.put("success", TXT_FAIL);
                                object.put("message", "Order not found");
                                replyMsg(object + "");
                            }
                        } else if (key.equals(pay_token_order)) {
                            // Pay token order: the posted order JSON is stored only while the
                            // order is still "pending". Otherwise the reply is a failure with
                            // "Already bill paid".
                            String order_id = jObj.getString("orderId");
                            DBOrder dborder = new DBOrder(context);
                            LocalOrderPojo pojo = dborder.getByOrderId(order_id);
                            if (pojo.getIssend().equals("pending")) {
                                dborder.updateTokenOrder(jObj.getString("order"), order_id);

                                JSONObject object = new JSONObject();
                                object.put("cashierId", jObj.getString("cashier_id"));
                                object.put("key", pay_token_order_response);
                                object.put("success", TXT_SUCCESS);
                                object.put("message", "Payment Done");
                                replyMsg(object + "");
                            } else {
                                JSONObject object = new JSONObject();
                                object.put("cashierId", jObj.getString("cashier_id"));
                                object.put("key", pay_token_order_response);
                                object.put("success", TXT_FAIL);
                                object.put("message", "Already bill paid");
                                replyMsg(object + "");
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "error:" + e.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Self Ordering---------------------------------------------------------------------------------
    private void connectDevice(String msg) {
        Log.d(TAG, "Connect device:" + msg);
        try {
            JSONObject object = new JSONObject(msg);
            String restID = object.getString("rest_id");
            String resrUniqueID = object.getString("rest_uniq_id");
            String devicemodel = object.getString("device_model");
            String deviceid = object.getString("device_id");

            String userid = null, username = null, role = null;
            if (object.has("user_id")) {
                userid = object.getString("user_id");
                username = object.getString("user_name");
                if (object.has("user_role")) {
                    role = object.getString("user_role");
                }
            }

            if (M.getRestID(context).equals(restID) && M.getRestUniqueID(context).equals(resrUniqueID)) {
                Log.d(TAG, "Connect device: if");
                JSONObject object1;

                // Self-ordering devices send no user id, so no last order is looked up for them.
                if (userid != null) {
                    DBOfflineOrder db = new DBOfflineOrder(context);
                    object1 = db.getLastOrder(userid);
                } else {
                    object1 = null;
                }

                JSONObject o = new JSONObject();
                // The reply starts from the user's last order when one exists, otherwise from an
                // empty object. The user id, the show-sitting and discount-without-tax settings,
                // the connection key and success are then added to it.
                if (object1 == null) {
                    object1 = o;
                }

                object1.put("user_id", userid);

                object1.put("show_sitting", M.isCustomAllow(M.key_show_sitting, context));
                object1.put("discount_price_without_tax", M.isCustomAllow(M.discount_price_without_tax, context));

                object1.put("key", KEY_CONNECTION);
                object1.put("success", TXT_SUCCESS);
                object1.put("msg", "Join : " + devicemodel);
                if (object.has("user_ip")) {
                    object1.put("client_ip", object.getString("user_ip"));
                }

                replyMsg(object1.toString());
                // A new device is appended to all three lists together, with table "0" meaning
                // none assigned yet. A self-ordering device is named by its user_ip plus " (Self
                // Ordering)" and keeps the join JSON in full_name. A waiter with a role gets it in
                // parentheses, so user name "A" with role "captain" becomes "A(captain)".
                if (! idlist.contains(deviceid)) {

                    Waiter waiter = new Waiter();
                    if (userid != null) {
                        waiter.setUser_id(Integer.parseInt(userid));
                        waiter.setUser_name(username);
                        if (role != null && ! role.isEmpty()) {
                            waiter.setUser_name(waiter.getUser_name() + "(" + role + ")");
                            waiter.setRole(role);
                        }
                    } else {
                        waiter.setUser_id(0);
                        waiter.setUser_name(object.getString("user_ip") + " (Self Ordering)");
                        waiter.setFull_name(object + "");
                    }
                    connectedlist.add(waiter);
                    idlist.add(deviceid);
                    tblids.add("0");
                } else {
                    Waiter waiter = new Waiter();
                    if (userid != null) {
                        waiter.setUser_id(Integer.parseInt(userid));
                        waiter.setUser_name(username);
                        if (role != null && ! role.isEmpty()) {
                            waiter.setUser_name(waiter.getUser_name() + "(" + role + ")");
                            waiter.setRole(role);
                        }
                    } else {
                        waiter.setUser_id(0);
                        waiter.setUser_name(object.getString("user_ip") + " (Self Ordering)");
                        waiter.setFull_name(object + "");
                    }
                    int position = idlist.indexOf(deviceid);
                    if (position < connectedlist.size()) {
                        connectedlist.set(position, waiter);
                    }
                }
                if (userid != null) {
                    receiveRequest(api_active_table);
                    receiveRequest(api_inactive_table);

                    if (M.isCustomAllow(M.key_show_sitting, context)) {
                        receiveRequest(api_custom_table);
                    }
                }
            } else {
                Log.d(TAG, "Connect device: else");
                JSONObject object1 = new JSONObject();
                object1.put("key", KEY_CONNECTION);
                object1.put("success", TXT_FAIL);
                object1.put("msg", context.getString(R.string.not_allow_to_connect));

                if (object.has("user_ip")) {
                    object1.put("client_ip", object.getString("user_ip"));
                }
                replyMsg(object1.toString());
            }
        } catch (JSONException ex) {
            Log.d(TAG, "Connect device error:---- " + ex.getMessage());
        }
    }

    //send msg to all connected device
    private void replyMsg(String msg) {
        for (int i = 0; i < num; i++) {
            Socket tempsoc = arr[i];
            new SendToAll(tempsoc, msg).start();
        }
    }

    /**
     * Writes one line to one socket on its own thread. For the "exit" message sent by
     * closeService, the socket is closed after writing when it is still in arr. Write failures are
     * appended to chatspace through the main-thread handler, and a failure there is only printed.
     */
    class SendToAll extends Thread {

        Socket s;
        String msg;

        SendToAll(Socket s, String msg) {
            this.s = s;
            this.msg = msg;
        }

        public void run() {
            try {
                PrintStream ps = new PrintStream(s.getOutputStream());
                ps.println(msg);
                Log.d(TAG, "send msg:" + msg);

                if (msg.equalsIgnoreCase("exit")) {
                    for (int i = 0; i < num; i++) {
                        if (arr[i] == s) {
                            s.close();
                            break;
                        }
                    }
                }
                ps.flush();
            } catch (Exception ex) {
                handler.post(() -> {
                    try {

                        chatspace.append("" + ex.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Created with the service instance, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Only defers to the superclass, so removing the app's task triggers no teardown here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Binder returned by onBind. getService gives bound clients this running instance.
     */
    public class LocalBinder extends Binder {
        public WaiterService getService() {
            // Return this instance so clients can call public methods
            return WaiterService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Heartbeat period in milliseconds used when scheduling TimeDisplay.
     */
    public static final int notify = 60 * 1000;  //interval between two connection checks (one minute)
    /**
     * Main-thread handler used by TimeDisplay, so heartbeat requests run on the main thread and
     * not on the timer thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Created in onCreate and cancelled in closeService.
     */
    private Timer mTimer = null;    //timer handling


    //periodically sends a connection check to all connected devices
    class TimeDisplay extends TimerTask {
        /**
         * Posts KEY_CHECK_CONNECTION through mHandler. receiveRequest answers it by sending a
         * success message to every connected socket.
         */
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiveRequest(KEY_CHECK_CONNECTION);
                }
            });
        }
    }

    /**
     * Shared by startForeground and the cancel in closeService.
     */
    int NOTIFICATIONID = 1052; // notification unique id for foreground service

    /**
     * Destroying the service runs the same teardown as the exit broadcast.
     */
    @Override
    public void onDestroy() {
        closeService();
        super.onDestroy();
    }

    /**
     * Sends the refreshData broadcast.
     */
    private void updateData() {
        Intent intent = new Intent(refreshData);
        sendBroadcast(intent);
    }

    /**
     * Formatter used by split order for start times; start order creates its own.
     */
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    public WaiterService() {
    }

    /**
     * LocalClient session link, created lazily by sendToKDS the first time it forwards a message,
     * then reused.
     */
    LocalClient localClient;
    /**
     * Returns true when a running service reported by ActivityManager.getRunningServices has the
     * given class name. sendToKDS uses it to check ClientService before forwarding.
     */
    public static boolean isServiceRunning(Class serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works in two modes. With a product array and an order id, it builds a "finedine" kitchen
     * order from the stored order's header and saves it through KitchenHelper.addToDb. With a
     * jsonObject, it wraps that object as a help_selfordering message and broadcasts it. In both
     * modes the payload also goes to the LocalClient session when ClientService is running and
     * isConnected is true. JSON errors are ignored.
     */
    private void sendToKDS(JSONArray productarray, String orderid, JSONObject jsonObject) {
        try {
            JSONObject object1 = new JSONObject();

            KitchenHelper helper = new KitchenHelper(context, this, true);
            OfflineOrder orderdata;
            String type = "";
            if (jsonObject == null) {
                orderdata = new DBOfflineOrder(context).getOrderData(orderid);
                object1 = new JSONObject();
                object1.put("order", productarray);
                object1.put("rest_unique_id", M.getRestUniqueID(context));
                object1.put("restaurant_id", M.getRestID(context));
                object1.put("orderid", orderid);
                object1.put("token", orderdata.getToken_number());
                object1.put("order_time", orderdata.getStarttime());
                object1.put("user_name", orderdata.getUsername());
                object1.put("user_id", orderdata.getUserid());
                object1.put("order_no", orderdata.getOrder_no());
                object1.put("tbl_id", orderdata.getTable_id());
                type = "finedine";
                // A custom sitting, table "0" with a sitting value, shows the sitting as the table
                // name.
                if (orderdata.getTable_id().equals("0") && orderdata.getSitting() != null && ! orderdata.getSitting().isEmpty()) {
                    object1.put("tbl_nm", orderdata.getSitting());
                } else {
                    object1.put("tbl_nm", orderdata.getTblnm());
                }
                helper.addToDb(object1.toString(), "finedine");
            } else {
                type = "help_selfordering";
                object1.put("key", "help_selfordering");
                object1.put("msg", jsonObject + "");
                replyMsg(object1.toString());
            }

            // Nothing is relayed while isConnected is false, even when ClientService is running.
            if (isServiceRunning(ClientService.class, context) && isConnected) {
                if (localClient == null) {
                    localClient = new LocalClient(context);
                }
                if (localClient != null && ! type.isEmpty()) {
                    localClient.sendSessionMessage(new Payload<>(new MyMessage(object1 + "", type)));
                }

            }

        } catch (JSONException e) {

        }
    }

    /**
     * Receiver for KEY_EXIT_SERVER, registered in onCreate. Any such broadcast shuts the server
     * down.
     */
    BroadcastReceiver broadcastReceiverExit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeService();
        }
    };

    /**
     * Teardown: tells every client "exit", stops the heartbeat timer, clears the device lists, and
     * closes the listening socket so the accept loop ends. It then removes the foreground
     * notification and stops the service. Errors closing the socket are ignored.
     */
    private void closeService() {
        replyMsg("exit");
        if (mTimer != null) {
            mTimer.cancel();
        }
        connectedlist = null;
        idlist = null;
        try {
            ss.close();
        } catch (Exception ex) {

        }
        final NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.cancel(NOTIFICATIONID);
        }
        stopSelf();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }


}
