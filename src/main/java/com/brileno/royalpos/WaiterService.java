/*
 * Runs the in-store local-network server for the POS. Other devices connect and send requests.
 * Waiter apps, self-ordering devices and kitchen screens are told apart by the payload fields.
 * onStartCommand creates the LocalServer and hooks its callbacks. connectDevice registers each
 * device in three lists kept index-aligned: connectedlist, idlist and tblids. receiveRequest
 * matches each request against fixed tokens or a JSON "key". It reads or updates the local DB*
 * stores and broadcasts a JSON reply to the session with sendLocalSessionEvent. After most writes,
 * updateData sends the "refresh" broadcast so screens in the app reload. A one-minute Timer
 * re-sends a connection-check reply. The KEY_EXIT_SERVER broadcast tears everything down.
 */
package com.brileno.royalpos;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.brileno.royalpos.database.DBMultiKitchenOrder;
import com.brileno.royalpos.database.DBMultiKitchenOrderDetail;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.helper.SelfOrderingHelper;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.localnetwork.GameSession;
import com.brileno.royalpos.localnetwork.MyMessage;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.model.Waiter;

import dev.sytanex.localnet.ClientService;
import dev.sytanex.localnet.LocalClient;
import dev.sytanex.localnet.LocalServer;
import dev.sytanex.localnet.ServerService;
import dev.sytanex.localnet.models.Payload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bound and started service. It keeps its own LocalServer for incoming requests and can hold a
 * LocalClient to forward kitchen data onward.
 */
public class WaiterService extends Service {

    /**
     * Binder handed to in-process clients from onBind, so activities can reach this instance and
     * call sendData, isSelfOrdering or sendSelfOrdering directly.
     */
    public class LocalBinder extends Binder {
        public WaiterService getService() {
            // Returns the outer running instance, not a copy, so callers share its device lists
            // and server.
            return WaiterService.this;
        }
    }

    /**
     * Set to this service in onStartCommand; every DB helper and preference lookup in the dispatch
     * code is built from it, so those paths need a start command to have run first.
     */
    Context context;
    /**
     * Single binder reused for every bind request.
     */
    private final IBinder mBinder = new WaiterService.LocalBinder();
    /**
     * Replaced by a new instance on each onStartCommand and set to null by the exit receiver,
     * onDestroy and onTaskRemoved. Every request handler checks it for null first, so after
     * teardown incoming requests are dropped.
     */
    LocalServer localServer;
    /**
     * Only created when a client session is already running; sendToKDS also creates it lazily
     * before forwarding kitchen data.
     */
    LocalClient localClient;
    /**
     * Connected devices, one Waiter per device. Position i here matches idlist[i] (device id) and
     * tblids[i] (assigned table id); Disconnect removes the same index from all three lists so
     * they stay aligned.
     */
    public ArrayList<Waiter> connectedlist;
    /**
     * Device ids in connection order, used to find a device's position in connectedlist and
     * tblids.
     */
    ArrayList<String> idlist;
    /**
     * Table id assigned to each connected device; "0" means no table. sendSelfOrdering and
     * isSelfOrdering search this list to reach the device serving a table.
     */
    ArrayList<String> tblids;

    String TAG = "WaiterService";
    /**
     * Decides in connectDevice whether the server's session class is set again; recomputed there
     * from the size of connectedlist.
     */
    Boolean isFirstTime = true;

    // local connection
    Boolean isConnected = false;

    // local send data
    Boolean isActiveTable = false;
    Boolean isInactiveTable = false;
    Boolean isCustomTable = false;
    Boolean isAllTable = false;
    Boolean isMergeTable = false;
    Boolean isKitchenData = false;
    Boolean iskitchenHistory = false;


    /**
     * Intent action broadcast by updateData; receivers in the app listen for it to reload orders
     * and tables after a change made here.
     */
    public static final String refreshData = "refresh";

    /**
     * Returns the shared LocalBinder; binding does not start the server, which only happens in
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Registers the exit receiver and starts the periodic connection check. Both live for the
     * whole service lifetime and are released in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        // On API 33 and above, a runtime receiver must declare whether other apps may reach it, so
        // the exported flag is passed there; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiverExit, new IntentFilter(WifiHelper.KEY_EXIT_SERVER), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiverExit, new IntentFilter(WifiHelper.KEY_EXIT_SERVER));
        }
        isFirstTime = true;
        // On a fresh instance mTimer is still null from its field initializer, so a new Timer is
        // created here.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // First run is immediate (delay 0), then every notify milliseconds: 60000 ms, so once a
        // minute.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, notify);
    }

    /**
     * Builds a fresh server and empty device lists on every start. A repeated start command
     * therefore forgets previously connected devices.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        // A new LocalServer is created even if one already exists; the old instance is simply
        // dropped from this field.
        localServer = new LocalServer(this);
        connectedlist = new ArrayList<>();
        idlist = new ArrayList<>();
        tblids = new ArrayList<>();

        // When the separate ServerService is already running, shutdown is called on the new server
        // object before its receiver is set and init runs below.
        if (isServiceRunning(ServerService.class, context)) {
            localServer.shutdown();
        }

        // A LocalClient is only prepared when the app already reports a client connection and
        // ClientService is running; otherwise sendToKDS may create one later.
        if (AppConst.isConnected && AppConst.isMyServiceRunning(ClientService.class, context)) {
            isConnected = AppConst.isConnected;
            localClient = new LocalClient(context);
        }
        // Both callbacks refuse to serve until M.getBrandId and M.getRestID return non-blank
        // strings; until then any event shuts the server down instead of being handled.
        localServer.setReceiver(new LocalServer.OnUiEventReceiver() {
            @Override
            public void onUiEvent(Payload<?> payload) {
                if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0 && M.getRestID(context) != null && M.getRestID(context).trim().length() > 0) {
                    // String concatenation turns the payload into text even when getPayload
                    // returns null, in which case the request string is "null" and matches no
                    // handler.
                    String request = payload.getPayload() + "";
                    receiveRequest(request);
                } else {
                    localServer.shutdown();
                }
            }

            @Override
            public void onClientConnected(Payload<?> payload) {
                if (M.getBrandId(context) != null && M.getBrandId(context).trim().length() > 0 && M.getRestID(context) != null && M.getRestID(context).trim().length() > 0) {
                    String request = payload.getPayload() + "";
                    // A join payload is JSON carrying the device's restaurant ids and identity;
                    // connectDevice validates and registers it.
                    connectDevice(request);
                } else {
                    localServer.shutdown();
                }
            }
        });
        // init is called only after setReceiver, so the first client event already has a receiver
        // to call.
        localServer.init();
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is never read, so a null redelivered intent is harmless.
        return START_STICKY;
    }

    /**
     * Lets in-app screens inject a request as if a client had sent it. It goes through the same
     * dispatcher, so replies are broadcast to all connected devices.
     */
    public void sendData(String request) {
        if (localServer != null) {
            receiveRequest(request);
        }
    }

    /**
     * True when at least one connected device has been assigned this table id by an assign-table
     * request; an empty or null list gives false.
     */
    public boolean isSelfOrdering(String tblid) {
        if (tblids != null && tblids.size() > 0) {
            return tblids.contains(tblid);
        }
        return false;
    }

    /**
     * Pushes a request on behalf of the self-ordering device serving tbl_id. For each matching
     * device, the device's IP is read from the JSON stored in its Waiter full name. It is written
     * into obj as user_ip, and obj is run through receiveRequest, so the handler addresses its
     * reply with client_ip set to that device. Nothing happens unless self ordering is "enable"
     * and at least one device is connected.
     */
    public void sendSelfOrdering(JSONObject obj, String tbl_id, String key) {
        String self_ordering = M.retriveVal(M.key_self_ordering, context);
        if (self_ordering != null && self_ordering.equals("enable")) {
            try {

                if (localServer != null && tblids != null && tblids.size() > 0) {

                    if (tbl_id != null && tblids.contains(tbl_id)) {


                        // With exactly one device on the table the index lookup is enough. With
                        // duplicates every matching position is served. For example, tblids
                        // ["0","5","5"] and tbl_id "5" gives a frequency of 2, so the loop
                        // dispatches twice, for positions 1 and 2.
                        if (Collections.frequency(tblids, tbl_id) == 1) {
                            int posn = tblids.indexOf(tbl_id);
                            // Guards against the parallel lists having different lengths; a
                            // position beyond connectedlist is skipped silently.
                            if (posn < connectedlist.size()) {
                                Waiter waiter = connectedlist.get(posn);
                                // The full name holds JSON with an "ip" field, written by
                                // assign_table. If that field is missing, getString throws and the
                                // catch below drops the request.
                                JSONObject jsonObject = new JSONObject(waiter.getFull_name());
                                obj.put("user_ip", jsonObject.getString("ip"));
                                receiveRequest(obj + "");
                            }

                        } else {
                            // posn counts the loop position so it stays aligned with
                            // connectedlist. The same obj is reused, and user_ip is overwritten
                            // before each dispatch.
                            int posn = 0;
                            for (String id : tblids) {
                                if (id.equals(tbl_id) && posn < connectedlist.size()) {
                                    Waiter waiter = connectedlist.get(posn);
                                    JSONObject jsonObject = new JSONObject(waiter.getFull_name());
                                    obj.put("user_ip", jsonObject.getString("ip"));
                                    receiveRequest(obj + "");
                                }
                                posn++;
                            }
                        }
                    } else if (key.equals(WifiHelper.api_update_setting_response)) {
                        receiveRequest(new JSONObject().put("key", WifiHelper.api_update_setting_response) + "");
                    }
                }
            } catch (JSONException e) {

            }
        }


    }

    /**
     * Central dispatcher. Plain token strings are compared exactly first; merge requests use a
     * prefix. Anything else containing "key" is parsed as a JSON envelope with "key", an optional
     * "msg" and often "user_ip". Most replies echo user_ip back as client_ip. A malformed or
     * incomplete envelope throws JSONException, which is logged, and no reply is sent for that
     * request.
     */
    private void receiveRequest(String request) {
        if (localServer != null) {
            try {
                if (WifiHelper.api_inactive_table.equals(request) && !isInactiveTable) {
                    isInactiveTable = true;
                    DBTable dbTable = new DBTable(context);
                    // The list is sent as its string form inside "msg", so clients must parse the
                    // msg string a second time to get the array.
                    JSONArray list = dbTable.getInActiveArray();

                    JSONObject json = new JSONObject();
                    json.put("key", WifiHelper.api_inactive_table_response);
                    json.put("msg", "" + list);
                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    isInactiveTable = false;
                } else if (WifiHelper.api_active_table.equals(request) && !isActiveTable) {
                    isActiveTable = true;
                    DBTable dbTable = new DBTable(context);
                    JSONArray list = dbTable.getActiveArray();
                    JSONObject json = new JSONObject();
                    json.put("key", WifiHelper.api_active_table_response);
                    json.put("msg", "" + list);
                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    isActiveTable = false;
                } else if (WifiHelper.api_custom_table.equals(request) && !isCustomTable) {
                    isCustomTable = true;
                    // With the M.key_show_sitting option off, the reply carries a "message" text
                    // instead of a "msg" list, so clients must handle both shapes under the same
                    // response key.
                    if (M.isCustomAllow(M.key_show_sitting, context)) {
                        DBTable dbTable = new DBTable(context);
                        JSONArray list = dbTable.getCustomArray();

                        JSONObject json = new JSONObject();
                        json.put("key", WifiHelper.api_custom_table_response);
                        json.put("msg", "" + list);
                        localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    } else {
                        JSONObject json = new JSONObject();
                        json.put("key", WifiHelper.api_custom_table_response);
                        json.put("message", "Other Sitting is disable");
                        localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    }
                    isCustomTable = false;

                } else if (WifiHelper.api_all_table.equals(request) && !isAllTable) {
                    isAllTable = true;
                    DBTable dbTable = new DBTable(context);
                    JSONArray list = dbTable.getAllTableArray();

                    JSONObject json = new JSONObject();
                    json.put("key", WifiHelper.api_all_table_response);
                    json.put("msg", "" + list);
                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    isAllTable = false;

                } else if (request.startsWith(WifiHelper.api_merge_table) && !isMergeTable) {
                    isMergeTable = true;
                    String tbl_ids = request.replaceFirst(WifiHelper.api_merge_table, "");

                    DBTable dbTable = new DBTable(context);
                    JSONArray list = dbTable.getTblMergeArray(tbl_ids);

                    JSONObject json = new JSONObject();
                    json.put("key", WifiHelper.api_merge_table_response);
                    json.put("msg", "" + list);
                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    isMergeTable = false;

                } else if (KitchenHelper.getData.equals(request) && !isKitchenData) {
                    isKitchenData = true;
                    DBMultiKitchenOrder dbMultiKitchenOrder = new DBMultiKitchenOrder(context);
                    JSONArray array = dbMultiKitchenOrder.getData();

                    JSONObject json = new JSONObject();
                    json.put("key", KitchenHelper.getDataResponse);
                    json.put("msg", "" + array.toString());
                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    isKitchenData = false;

                } else if (KitchenHelper.gethistoryData.equals(request) && !iskitchenHistory) {
                    iskitchenHistory = true;
                    DBMultiKitchenOrder dbMultiKitchenOrder = new DBMultiKitchenOrder(context);
                    JSONArray array = dbMultiKitchenOrder.getHistory();

                    JSONObject json = new JSONObject();
                    json.put("key", KitchenHelper.gethistoryDataResponse);
                    json.put("msg", "" + array.toString());
                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                    iskitchenHistory = false;

                } else if (WifiHelper.KEY_CHECK_CONNECTION.equals(request)) {
                    JSONObject object = new JSONObject();
                    object.put("key", WifiHelper.KEY_CHECK_CONNECTION);
                    object.put("msg", WifiHelper.TXT_SUCCESS);
                    localServer.sendLocalSessionEvent(new Payload<>(object + ""));
                } else if (request.contains("key")) {
                    JSONObject jmain = new JSONObject(request);
                    if (jmain.has("key")) {
                        String key = jmain.getString("key");

                        String msg = "";

                        // msg stays "" when absent. Handlers that parse msg as JSON then throw, so
                        // those keys need a msg field.
                        if (jmain.has("msg")) {
                            msg = jmain.getString("msg");
                        }


                        // Opens a new order for a table or a custom sitting. Requests for another
                        // restaurant are ignored with no reply. Table id "0" with a "sitting"
                        // means a custom sitting, which always proceeds. For a real table the
                        // stored status is checked, and the order starts only if the table is
                        // inactive.
                        if (key.equals(WifiHelper.api_start_order)) {
                            JSONObject jobjt = new JSONObject(msg);

                            String rest_id = jobjt.getString("rest_id");
                            String rest_uniq_id = jobjt.getString("rest_uniq_id");

                            if (rest_id.equals(M.getRestID(context)) && rest_uniq_id.equals(M.getRestUniqueID(context))) {
                                String tbl_id = jobjt.getString("table_id");
                                String tokenno = jobjt.getString("token_number");
                                String order_no = jobjt.getString("order_no");
                                String userid = jobjt.getString("userid");
                                String noppl = jobjt.getString("noppl");

                                String custnm = "";
                                String custphone = "";

                                // Defaults to inactive so the custom-sitting path always passes
                                // the check below; a table id of "0" without a sitting still
                                // queries the table store for table "0".
                                String status = AppConst.tbl_inactive_status;
                                DBTable dbTable = new DBTable(context);
                                String sitting = null;
                                if (jobjt.has("cust_nm")) {
                                    custnm = jobjt.getString("cust_nm");
                                }
                                if (jobjt.has("cust_ph")) {
                                    custphone = jobjt.getString("cust_ph");
                                }
                                if (jobjt.has("sitting") && tbl_id.equals("0")) {
                                    sitting = jobjt.getString("sitting");
                                } else {
                                    status = dbTable.getTableStatus(tbl_id);
                                }

                                JSONObject json = new JSONObject();

                                if (status.equals(AppConst.tbl_inactive_status)) {
                                    DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                    OfflineOrder offlineOrder = new OfflineOrder();
                                    offlineOrder.setUserid(userid);
                                    offlineOrder.setUsername(jobjt.getString("usernm"));
                                    offlineOrder.setToken_number(tokenno);
                                    offlineOrder.setTable_id(tbl_id);
                                    offlineOrder.setRestaurantid(M.getRestID(context));
                                    offlineOrder.setRuniqueid(M.getRestUniqueID(context));
                                    offlineOrder.setOrder_no(order_no);
                                    offlineOrder.setSend_status("no");
                                    offlineOrder.setOrder_status("0");
                                    offlineOrder.setNo_of_people(noppl);
                                    offlineOrder.setCust_name(custnm);
                                    offlineOrder.setCust_phone(custphone);
                                    if (tbl_id.equals("0")) {
                                        offlineOrder.setSitting(sitting);
                                    }
                                    // One timestamp feeds both the formatted start time and the
                                    // epoch milliseconds, so the two stored values agree.
                                    // arabicToEng is applied to the formatted text, which is
                                    // produced in the default locale.
                                    Date curruntdate = new Date();

                                    offlineOrder.setStarttime(AppConst.arabicToEng(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curruntdate)));
                                    offlineOrder.setOtimestamp(curruntdate.getTime() + "");

                                    String order_id = "";
                                    // Custom sittings get their own insert and leave table states
                                    // alone. Real tables are marked active right after the insert,
                                    // which is what makes a second start request for the same
                                    // table fail.
                                    if (tbl_id.equals("0")) {
                                        order_id = dbOfflineOrder.startCustomOrder(offlineOrder) + "";
                                    } else {
                                        order_id = dbOfflineOrder.startOrder(offlineOrder) + "";
                                        dbTable.updateStatus(tbl_id, AppConst.tbl_active_status);
                                    }

                                    // M.setToken receives the order number the client sent.
                                    M.setToken(order_no, context);

                                    JSONObject object = new JSONObject();
                                    object.put("order_id", order_id);
                                    object.put("table_id", tbl_id);   //* Table Id *//*
                                    if (!tbl_id.equals("0")) {
                                        object.put("table_nm", dbTable.getTableName(tbl_id)); //* Table Name *//*
                                    } else {
                                        object.put("table_nm", "");
                                    }
                                    object.put("order_no", order_no);          //* Order No *//*
                                    object.put("token", tokenno);
                                    object.put("ordertime", offlineOrder.getStarttime());
                                    object.put("user_id", userid);
                                    // sitting is null for real tables, and org.json's put with a
                                    // null value removes the key, so those replies have no
                                    // "sitting" field.
                                    object.put("sitting", sitting);
                                    object.put("cust_nm", custnm);
                                    object.put("cust_ph", custphone);

                                    json.put("key", WifiHelper.api_start_order_response);
                                    json.put("success", WifiHelper.TXT_SUCCESS);
                                    json.put("msg", "" + object);
                                } else {
                                    json.put("key", WifiHelper.api_start_order_response);
                                    json.put("success", WifiHelper.TXT_FAIL);
                                    json.put("msg", context.getString(R.string.table_already_active));
                                    json.put("user_id", userid);
                                }
                                if (jmain.has("user_ip")) {
                                    json.put("client_ip", jmain.getString("user_ip"));
                                }
                                // The reply is broadcast to every connected device; client_ip and
                                // user_id are the only fields that identify the intended receiver.
                                localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                                updateData();
                            }
                        } else if (key.equals(WifiHelper.api_get_order_detail)) {
                            JSONObject jobjt = new JSONObject(msg);
                            String userid = jobjt.getString("userid");
                            String orderid = jobjt.getString("orderid");

                            JSONObject json = new JSONObject();
                            JSONObject object = new JSONObject();

                            DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                            OfflineOrder od = dbOfflineOrder.getOrderData(orderid);
                            DBOfflineOrderDetail dbOfflineOrderDetail = new DBOfflineOrderDetail(context);
                            JSONArray oarray = dbOfflineOrderDetail.getOrderDetailArray(orderid, context);

                            if (oarray != null && oarray.length() > 0) {
                                object.put("items", oarray + "");
                            } else {
                                object.put("items", new JSONArray());
                            }
                            // When the order is not found, the msg object holds only "items" and
                            // the reply still reports success.
                            if (od != null) {
                                // Null money and offer fields are sent as "" so these keys are
                                // always present; customer, merge and transaction fields are only
                                // added when non-empty.
                                if (od.getOrder_discount() != null) {
                                    object.put("discount", od.getOrder_discount());
                                } else {
                                    object.put("discount", "");
                                }

                                if (od.getOfferid() != null) {
                                    object.put("offer_id", od.getOfferid());
                                } else {
                                    object.put("offer_id", "");
                                }

                                if (od.getBill_amt_discount() != null) {
                                    object.put("bill_amt_dis", od.getBill_amt_discount());
                                } else {
                                    object.put("bill_amt_dis", "");
                                }
                                if (od.getService_charge() != null) {
                                    object.put("service_charge", od.getService_charge());
                                } else {
                                    object.put("service_charge", "");
                                }
                                if (od.getCust_name() != null && !od.getCust_name().isEmpty()) {
                                    object.put("cust_nm", od.getCust_name());
                                }
                                if (od.getCust_phone() != null && !od.getCust_phone().isEmpty()) {
                                    object.put("cust_ph", od.getCust_phone());
                                }
                                if (od.getIsmerge() != null && !od.getIsmerge().isEmpty()) {
                                    object.put("is_merge", od.getIsmerge());
                                }
                                if (od.getTransjson() != null && !od.getTransjson().isEmpty()) {
                                    object.put("trans_json", od.getTransjson());
                                }
                                object.put("token", od.getToken_number());
                                object.put("order_no", od.getOrder_no());
                                object.put("order_time", od.getStarttime());
                                object.put("userid", userid);
                            }
                            json.put("key", WifiHelper.api_get_order_detail_response);
                            json.put("success", WifiHelper.TXT_SUCCESS);
                            json.put("msg", object + "");
                            json.put("user_id", userid);
                            json.put("order_id", orderid);
                            if (jmain.has("user_ip")) {
                                json.put("client_ip", jmain.getString("user_ip"));
                            }
                            localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                        } else if (key.equals(WifiHelper.api_update_order)) {
                            JSONArray dishlist = new JSONArray(msg);
                            if (dishlist.length() > 0) {
                                JSONArray kitchenArray = new JSONArray();
                                DBOfflineOrderDetail dbOfflineOrderDetail = new DBOfflineOrderDetail(context);
                                for (int i = 0; i < dishlist.length(); i++) {
                                    JSONObject jObj = dishlist.getJSONObject(i);
                                    // Despite the variable name, this value is the dish id taken
                                    // from "dish_id".
                                    String order_id = jObj.getString("dish_id");
                                    DishOrderPojo dishOrderPojo = new DishOrderPojo();
                                    dishOrderPojo.setDishid(order_id);

                                    dishOrderPojo.setDishname(jObj.getString("dish_name"));
                                    dishOrderPojo.setPrice(jObj.getString("price"));
                                    dishOrderPojo.setPriceperdish(jObj.getString("priceperdish"));
                                    dishOrderPojo.setPrice_without_tax(jObj.getString("price_wt")); //* price without tax*//*
                                    if (jObj.has("priceper_wt")) {
                                        dishOrderPojo.setPriceper_without_tax(jObj.getString("priceper_wt")); //* price per without tax*//*
                                    }
                                    dishOrderPojo.setTot_tax(jObj.getString("tot_tax"));
                                    dishOrderPojo.setSold_by(jObj.getString("soldby")); //* sold_by *//*
                                    dishOrderPojo.setQty(jObj.getString("qty")); //* Qty *//*
                                    dishOrderPojo.setPrenm(jObj.getString("pre_nm"));
                                    dishOrderPojo.setPrefid(jObj.getString("pre_id"));
                                    if (jObj.has("tot_disc")) {
                                        dishOrderPojo.setTot_disc(jObj.getString("tot_disc"));
                                    }
                                    dishOrderPojo.setTax_amt(jObj.getString("tax_amt"));
                                    dishOrderPojo.setPreflag(jObj.getString("pref_flag"));
                                    if (jObj.has("comment")) {
                                        dishOrderPojo.setDish_comment(jObj.getString("comment")); //* dish comment *//*
                                    }
                                    // Items not sold by "each" are weighed or measured, so they
                                    // must also carry weight and unit fields; for "each" items
                                    // those fields stay unset and are sent as null to the kitchen.
                                    if (!dishOrderPojo.getSold_by().equals("each")) {
                                        dishOrderPojo.setWeight(jObj.getString("weight"));

                                        dishOrderPojo.setUsed_unit_name(jObj.getString("uu_nm"));
                                        dishOrderPojo.setUsed_unit_id(jObj.getString("uu_id"));
                                        dishOrderPojo.setUnitname(jObj.getString("u_nm"));
                                        dishOrderPojo.setUnitid(jObj.getString("u_id"));
                                        dishOrderPojo.setSort_nm(jObj.getString("sortnm"));

                                        dishOrderPojo.setPurchased_unit_name(jObj.getString("pu_nm"));
                                        dishOrderPojo.setPurchased_unit_id(jObj.getString("pu_id"));

                                    }
                                    if (jObj.has("offer")) {
                                        dishOrderPojo.setOffer(jObj.getString("offer"));
                                    }
                                    dishOrderPojo.setCusineid(jObj.getString("cuisine_id"));
                                    if (jObj.has("tax")) {
                                        // "tax" holds a JSON string whose "taxdata" is itself a
                                        // JSON string of an array, hence the two nested parses.
                                        JSONObject taxobj = new JSONObject(jObj.getString("tax"));
                                        ArrayList<TaxData> taxlist = new ArrayList<>();
                                        if (taxobj.has("taxdata")) {
                                            JSONArray taxarray = new JSONArray(taxobj.getString("taxdata"));
                                            for (int k = 0; k < taxarray.length(); k++) {
                                                JSONObject objtax = taxarray.getJSONObject(k);
                                                TaxData taxData = new TaxData();
                                                taxData.setId(objtax.getString("id"));
                                                taxData.setText(objtax.getString("txt"));
                                                taxData.setValue(objtax.getString("val"));
                                                taxData.setTax_amount(objtax.getString("tax_amt"));
                                                taxData.setTax_value(objtax.getString("tax_val"));
                                                taxlist.add(taxData);
                                            }
                                            dishOrderPojo.setTax_data(taxlist);
                                        }
                                    }
                                    // Joins variant names with commas for the kitchen ticket; for
                                    // variants "Large" then "Extra Cheese" the result is
                                    // "Large,Extra Cheese". It stays "" when no var_array is sent.
                                    String prenm = "";
                                    if (jObj.has("var_array")) {
                                        JSONArray array = jObj.getJSONArray("var_array");
                                        if (array != null && array.length() > 0) {
                                            List<VarPojo> varPojos = new ArrayList<>();
                                            for (int k = 0; k < array.length(); k++) {
                                                JSONObject objV = array.getJSONObject(k);
                                                VarPojo pojo = new VarPojo();
                                                pojo.setId(objV.getString("id"));
                                                pojo.setName(objV.getString("name"));
                                                pojo.setAmount(objV.getString("amount"));
                                                pojo.setAmount_wt(objV.getString("amount_wt"));
                                                // A variant without a quantity counts as one.
                                                if (objV.has("quantity")) {
                                                    pojo.setQuantity(objV.getString("quantity"));
                                                } else {
                                                    pojo.setQuantity("1");
                                                }
                                                varPojos.add(pojo);
                                                if (prenm.trim().length() == 0) {
                                                    prenm = pojo.getName();
                                                } else {
                                                    prenm = prenm + "," + pojo.getName();
                                                }
                                            }
                                            dishOrderPojo.setVarPojoList(varPojos);
                                        }
                                    }
                                    if (jObj.has("oi_time")) {
                                        dishOrderPojo.setTm(jObj.getString("oi_time"));
                                    }
                                    // Only items for which checkOrderItem returns true go on the
                                    // kitchen ticket; the rest are stored without being sent to
                                    // the kitchen.
                                    if (dbOfflineOrderDetail.checkOrderItem(jmain.getString("oid"), dishOrderPojo)) {

                                        JSONObject kitchenObj = new JSONObject();
                                        kitchenObj.put("dishid", dishOrderPojo.getDishid());
                                        kitchenObj.put("dishname", dishOrderPojo.getDishname());
                                        kitchenObj.put("quantity", dishOrderPojo.getQty());

                                        kitchenObj.put("prenm", prenm);
                                        kitchenObj.put("dish_comment", dishOrderPojo.getDish_comment());

                                        kitchenObj.put("weight", dishOrderPojo.getWeight());
                                        kitchenObj.put("unit_name", dishOrderPojo.getUnitname());
                                        kitchenObj.put("unit_sort_name", dishOrderPojo.getSort_nm());
                                        kitchenArray.put(kitchenObj);
                                    }
                                }
                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                // The order's stored payment-transaction data is updated with null
                                // after the items change.
                                dbOfflineOrder.updatePhonePe(jmain.getString("oid"), null);

                                updateData();
                                // A table_id marks a self-ordering client. Instead of a plain
                                // acknowledgement, it is sent the refreshed order detail through
                                // sendSelfOrdering, which routes to the devices assigned to that
                                // table.
                                if (jmain.has("table_id")) {
                                    JSONObject js = new JSONObject();
                                    JSONObject sobj = new JSONObject();
                                    sobj.put("userid", M.getWaiterid(context));
                                    sobj.put("orderid", jmain.getString("oid"));
                                    js.put("key", WifiHelper.api_get_order_detail);
                                    js.put("msg", sobj + "");
                                    sendSelfOrdering(js, jmain.getString("table_id"), WifiHelper.api_get_order_detail);
                                } else {
                                    JSONObject json = new JSONObject();
                                    json.put("key", WifiHelper.api_update_order_response);
                                    json.put("success", WifiHelper.TXT_SUCCESS);
                                    json.put("order_id", jmain.getString("oid"));
                                    if (jmain.has("user_ip")) {
                                        json.put("client_ip", jmain.getString("user_ip"));
                                    }
                                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                                }
                                // Called even when no item qualified, in which case the kitchen
                                // record carries an empty order array.
                                sendToKDS(kitchenArray, jmain.getString("oid"), null);
                            }
                        } else if (key.equals(WifiHelper.api_cancel_order_item)) {

                            // Without orderdetail_id nothing is cancelled and no reply is sent.
                            if (jmain.has("orderdetail_id")) {
                                String order_detail_id = jmain.getString("orderdetail_id");
                                DBOfflineOrderDetail dbOfflineOrderDetail = new DBOfflineOrderDetail(context);
                                dbOfflineOrderDetail.cancelItem(order_detail_id);

                                JSONObject json = new JSONObject();
                                json.put("key", WifiHelper.api_cancel_order_item_response);
                                json.put("orderdetail_id", order_detail_id);
                                if (jmain.has("user_ip")) {
                                    json.put("client_ip", jmain.getString("user_ip"));
                                }
                                // An order_id, when sent and non-empty, also resets that order's
                                // stored payment-transaction data, as after adding items.
                                if (jmain.has("order_id")) {
                                    String order_id = jmain.getString("order_id");
                                    if (order_id != null && !order_id.isEmpty()) {
                                        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                        dbOfflineOrder.updatePhonePe(order_id, null);
                                    }
                                }

                                localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                                updateData();
                            }
                        } else if (key.equals(WifiHelper.api_cancel_order)) {
                            // Both ids are required; an empty table_id is treated as "0", a custom
                            // sitting, which leaves table states untouched.
                            if (jmain.has("order_id") && jmain.has("table_id")) {
                                String order_id = jmain.getString("order_id");
                                String table_id = jmain.getString("table_id");

                                if (table_id == null || table_id.isEmpty()) {
                                    table_id = "0";
                                }

                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                // The order is read before cancelling so its merge flag is still
                                // known afterwards.
                                OfflineOrder offlineOrder = dbOfflineOrder.getOrderData(order_id);
                                dbOfflineOrder.cancelorder(order_id);

                                if (!table_id.equals("0")) {
                                    DBTable dbTable = new DBTable(context);
                                    // A merged order releases every table merged with the main
                                    // table before the main table itself is set back to inactive.
                                    if (offlineOrder != null && offlineOrder.getIsmerge() != null && offlineOrder.getIsmerge().equals("yes")) {
                                        ArrayList<String> marge = dbTable.getMergeTbl(table_id);
                                        for (String tblid : marge) {
                                            dbTable.removeMerge(tblid);
                                        }
                                    }
                                    dbTable.updateStatus(table_id, AppConst.tbl_inactive_status);
                                }

                                JSONObject json = new JSONObject();
                                json.put("key", WifiHelper.api_cancel_order_response);
                                json.put("order_id", order_id);
                                localServer.sendLocalSessionEvent(new Payload<>(json + ""));

                                updateData();
                            }
                        } else if (key.equals(WifiHelper.api_update_discount_offer)) {
                            String order_id = jmain.getString("order_id");

                            String disc_json = "";
                            String offer_id = "";
                            String offer_name = "";
                            String bill_disc_amt = "";
                            String service_charge = "";
                            if (jmain.has("disc_json")) {
                                disc_json = jmain.getString("disc_json");
                            }
                            if (jmain.has("offer_id")) {
                                offer_id = jmain.getString("offer_id");
                            }
                            if (jmain.has("offer_name")) {
                                offer_name = jmain.getString("offer_name");
                            }
                            if (jmain.has("bill_disc_amt")) {
                                bill_disc_amt = jmain.getString("bill_disc_amt");
                            }
                            if (jmain.has("service_charge")) {
                                service_charge = jmain.getString("service_charge");
                            }

                            DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                            dbOfflineOrder.updateDiscount(order_id, disc_json, offer_id, offer_name, bill_disc_amt, service_charge);

                            JSONObject json = new JSONObject();
                            json.put("key", WifiHelper.api_update_discount_offer_response);
                            json.put("order_id", order_id);
                            json.put("offer_id", offer_id);
                            json.put("disc_json", disc_json);
                            json.put("service_charge", service_charge);
                            if (jmain.has("user_ip")) {
                                json.put("client_ip", jmain.getString("user_ip"));
                            }
                            localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                            updateData();

                        } else if (key.equals(WifiHelper.api_finish_order)) {
                            if (jmain.has("msg")) {
                                JSONObject mobj = new JSONObject(jmain.getString("msg"));

                                OfflineOrder offlineOrder = new OfflineOrder();
                                if (mobj.has("cash")) {
                                    offlineOrder.setCash(mobj.getString("cash"));
                                }
                                if (mobj.has("cust_address")) {
                                    offlineOrder.setCust_address(mobj.getString("cust_address"));
                                }
                                if (mobj.has("cust_email")) {
                                    offlineOrder.setCust_email(mobj.getString("cust_email"));
                                }
                                if (mobj.has("cust_name")) {
                                    offlineOrder.setCust_name(mobj.getString("cust_name"));
                                }
                                if (mobj.has("cust_phone")) {
                                    offlineOrder.setCust_phone(mobj.getString("cust_phone"));
                                }
                                if (mobj.has("cust_tax_no")) {
                                    offlineOrder.setCust_tax_no(mobj.getString("cust_tax_no"));
                                }
                                if (mobj.has("grand_total")) {
                                    offlineOrder.setGrand_total(mobj.getString("grand_total"));
                                }
                                if (mobj.has("order_comment")) {
                                    offlineOrder.setOrder_comment(mobj.getString("order_comment"));
                                }
                                if (mobj.has("pay_mode")) {
                                    offlineOrder.setPay_mode(mobj.getString("pay_mode"));
                                }
                                if (mobj.has("return_cash")) {
                                    offlineOrder.setReturn_cash(mobj.getString("return_cash"));
                                }
                                if (mobj.has("total_amt")) {
                                    offlineOrder.setTotal_amt(mobj.getString("total_amt"));
                                }
                                if (mobj.has("tableid")) {
                                    offlineOrder.setTable_id(mobj.getString("tableid"));
                                }

                                if (mobj.has("taxes")) {
                                    offlineOrder.setTax(mobj.getJSONArray("taxes") + "");
                                }
                                if (mobj.has("issplit")) {
                                    offlineOrder.setIssplit(mobj.getString("issplit"));
                                }

                                if (mobj.has("split_array")) {
                                    offlineOrder.setSplitarray(mobj.getString("split_array"));
                                }

                                if (mobj.has("rounding_json")) {
                                    offlineOrder.setRoundingjson(mobj.getString("rounding_json"));
                                }

                                if (mobj.has("redeem_points")) {
                                    offlineOrder.setRedeem_points(mobj.getString("redeem_points"));
                                }

                                if (mobj.has("trans_id")) {
                                    offlineOrder.setTxn_id(mobj.getString("trans_id"));
                                }

                                if (mobj.has("tip")) {
                                    offlineOrder.setTip(mobj.getString("tip"));
                                }


                                String orderid = mobj.getString("order_id");
                                String table_id = mobj.getString("tabel_id");
                                String is_merge = "";
                                if (mobj.has("is_merge")) {
                                    is_merge = mobj.getString("is_merge");
                                }

                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                dbOfflineOrder.finishorder(offlineOrder, orderid);

                                DBTable dbTable = new DBTable(context);

                                // Table "0" is a custom sitting with no table record, so only real
                                // tables are released, first undoing any merge.
                                if (!table_id.equals("0")) {

                                    if (is_merge != null && is_merge.equals("yes")) {
                                        ArrayList<String> marge = dbTable.getMergeTbl(table_id);
                                        for (String tblid : marge) {
                                            dbTable.removeMerge(tblid);
                                        }
                                    }

                                    dbTable.updateStatus(table_id, AppConst.tbl_inactive_status);
                                }

                                JSONObject json = new JSONObject();
                                json.put("key", WifiHelper.api_finish_order_response);
                                json.put("order_id", orderid);
                                if (jmain.has("user_ip")) {
                                    json.put("client_ip", jmain.getString("user_ip"));
                                }
                                localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                                updateData();

                                // Finished orders are pushed online by UploadOrderService. It is
                                // started only if it is not already running and a network
                                // connection is available, and otherwise waits for a later
                                // trigger.
                                ConnectionDetector connectionDetector = new ConnectionDetector(context);
                                if (!AppConst.isMyServiceRunning(UploadOrderService.class, context) && connectionDetector.isConnectingToInternet()) {
                                    Log.d(TAG, "WaiterService start:");
                                    Intent serviceIntent = new Intent(context, UploadOrderService.class);
                                    serviceIntent.setAction("dinein");
                                    try {
                                        Log.d("startService", TAG);
                                        // From Android O, background starts must use
                                        // startForegroundService; any start failure is only
                                        // logged.
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            context.startForegroundService(serviceIntent);
                                        } else {
                                            context.startService(serviceIntent);
                                        }
                                    } catch (Exception e) {
                                        Log.d(TAG, "error:" + e.getMessage());
                                    }
                                }
                            }
                        } else if (key.equals(WifiHelper.api_change_table)) {
                            String old_tbl = jmain.getString("old_table_id");
                            String new_tbl = jmain.getString("new_table_id");
                            String order_id = jmain.getString("order_id");


                            DBTable dbTable = new DBTable(context);
                            if (dbTable.getTableStatus(new_tbl).equals(AppConst.tbl_inactive_status)) {
                                String msg1 = dbTable.changeTable(old_tbl + "", new_tbl, order_id);
                                JSONObject json = new JSONObject();
                                json.put("key", WifiHelper.api_change_table_response);
                                json.put("msg", msg1);
                                if (jmain.has("user_id")) {
                                    json.put("user_id", jmain.getString("user_id"));
                                }

                                if (jmain.has("user_ip")) {
                                    json.put("client_ip", jmain.getString("user_ip"));
                                }
                                localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                                // A non-blank result from changeTable is treated as success; table
                                // lists are then re-broadcast so every client sees both tables'
                                // new states.
                                if (msg1 != null && msg1.trim().length() > 0) {
                                    receiveRequest(WifiHelper.api_active_table);
                                    updateData();
                                }
                            }

                        } else if (key.equals("Disconnect")) {
                            String device_id = jmain.getString("device_id");

                            if (idlist.contains(device_id)) {
                                int posn = idlist.indexOf(device_id);
                                if (posn < connectedlist.size()) {
                                    Toast.makeText(context, getString(R.string.disconnect_user) + connectedlist.get(posn).getUser_name(), Toast.LENGTH_SHORT).show();
                                    connectedlist.remove(posn);
                                    idlist.remove(posn);
                                    tblids.remove(posn);
                                }
                            }
                        } else if (key.equals(WifiHelper.api_assign_table)) {

                            // Binds a connected self-ordering device to a table. The device's full
                            // name becomes JSON holding ip, table name and table id, which
                            // sendSelfOrdering reads later, and its tblids slot gets the table id.
                            String device_id = jmain.getString("device_id");

                            if (idlist.contains(device_id)) {
                                int posn = idlist.indexOf(device_id);
                                if (posn < connectedlist.size()) {
                                    JSONObject jm = new JSONObject();

                                    jm.put("ip", jmain.getString("ip"));
                                    jm.put("table_name", jmain.getString("tbl_nm"));
                                    jm.put("table_id", jmain.getString("tbl_id"));

                                    Waiter waiter = connectedlist.get(posn);
                                    waiter.setUser_name(jmain.getString("tbl_nm") + " - " + jmain.getString("ip")+" (Self Ordering)");
                                    waiter.setFull_name(jm + "");

                                    connectedlist.set(posn, waiter);
                                    tblids.set(posn, jmain.getString("tbl_id"));

                                    JSONObject json = new JSONObject();
                                    json.put("key", WifiHelper.api_assign_table_response);
                                    json.put("client_ip", jmain.getString("ip"));
                                    json.put("success", WifiHelper.TXT_SUCCESS);

                                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));

                                    DBTable dbTable = new DBTable(context);
                                    // If the table already has a running order, the device is
                                    // immediately sent that order's details so it shows the
                                    // current items.
                                    if (dbTable.getTableStatus(jmain.getString("tbl_id")).equals(AppConst.tbl_active_status)) {
                                        DBOfflineOrder offlineOrder = new DBOfflineOrder(context);
                                        String oorderid = offlineOrder.getOrderByTbl(jmain.getString("tbl_id"));
                                        if (oorderid != null) {


                                            JSONObject js = new JSONObject();
                                            JSONObject sobj = new JSONObject();
                                            sobj.put("userid", M.getWaiterid(context));
                                            sobj.put("orderid", oorderid);
                                            js.put("key", WifiHelper.api_get_order_detail);
                                            js.put("msg", sobj + "");
                                            sendSelfOrdering(js, jmain.getString("tbl_id"), WifiHelper.api_get_order_detail);
                                        }
                                    }
                                }
                            }
                        } else if (key.equals(WifiHelper.api_update_setting_response)) {


                            JSONObject json = new JSONObject();
                            json.put("key", WifiHelper.api_update_setting_response);
                            json.put("sort_category", M.isCatAlpha(context));
                            json.put("sort_item", M.isItemAlpha(context));
                            json.put("presentation_url", M.retriveVal(M.key_presentation_url, context));

                            localServer.sendLocalSessionEvent(new Payload<>(json + ""));

                        } else if (key.equals(WifiHelper.api_request_help)) {
                            // Notification id is 300 plus the numeric table id, so table "7" gives
                            // 307. A tbl_id that is not a plain integer makes parseInt throw a
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            int nid = 300;
                            if (jmain.has("tbl_id")) {
                                nid = 300 + Integer.parseInt(jmain.getString("tbl_id"));
                            }
                            WifiHelper.sendNotification("Self Ordering", "Help Request: Table#" + jmain.getString("tbl_nm"), nid, context);

                            JSONObject obj = new JSONObject();
                            obj.put("title", "Self Ordering");
                            obj.put("body", "Table#" + jmain.getString("tbl_nm"));
                            obj.put("notify_id", nid);

                            // Forced true so that sendToKDS forwards the help alert through
                            // LocalClient whenever ClientService is running.
                            isConnected = true;
                            sendToKDS(null, null, obj);
                        } else if (key.equals(WifiHelper.api_close_table)) {

                            // The original request text is broadcast unchanged to all clients.
                            localServer.sendLocalSessionEvent(new Payload<>(request));

                        } else if (key.equals(WifiHelper.api_print_bill)) {
                            String order_id = jmain.getString("orderid");

                            SelfOrderingHelper selfOrderingHelper = new SelfOrderingHelper(context);
                            selfOrderingHelper.printBill(order_id);

                        } else if (key.equals(WifiHelper.api_send_bill_email)) {
                            String order_id = jmain.getString("orderid");
                            String email = jmain.getString("email");

                            SelfOrderingHelper selfOrderingHelper = new SelfOrderingHelper(context);
                            selfOrderingHelper.sendEmail(order_id, email);

                        } else if (key.equals(WifiHelper.api_check_connction)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", WifiHelper.api_check_connction_response);
                            jsonObject.put("client_ip", jmain.getString("ip"));
                            localServer.sendLocalSessionEvent(new Payload<>(jsonObject + ""));
                        } else if (key.equals(WifiHelper.api_split_order)) {
                            JSONObject jobjt = new JSONObject(msg);

                            String rest_id = jobjt.getString("rest_id");
                            String rest_uniq_id = jobjt.getString("rest_uniq_id");

                            if (rest_id.equals(M.getRestID(context)) && rest_uniq_id.equals(M.getRestUniqueID(context))) {
                                String tbl_id = jobjt.getString("table_id");
                                String tokenno = jobjt.getString("token_number");
                                String order_no = jobjt.getString("order_no");
                                String userid = jobjt.getString("userid");
                                String noppl = "";
                                if (jobjt.has("noppl")) {
                                    noppl = jobjt.getString("noppl");
                                }

                                String custnm = "";
                                if (jobjt.has("cust_nm")) {
                                    custnm = jobjt.getString("cust_nm");
                                }

                                String custphone = "";
                                if (jobjt.has("cust_ph")) {
                                    custphone = jobjt.getString("cust_ph");
                                }

                                // Defaults to active so custom sittings always proceed; for real
                                // tables the stored status decides, and only an active table can
                                // be split.
                                String status = AppConst.tbl_active_status;
                                DBTable dbTable = new DBTable(context);
                                String sitting = null;

                                if (jobjt.has("sitting") && tbl_id.equals("0")) {
                                    sitting = jobjt.getString("sitting");
                                } else {
                                    status = dbTable.getTableStatus(tbl_id);
                                }

                                JSONObject json = new JSONObject();

                                if (status.equals(AppConst.tbl_active_status)) {

                                    String order_id = "";

                                    if (!jobjt.has("order_id")) {
                                        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                        OfflineOrder offlineOrder = new OfflineOrder();
                                        offlineOrder.setUserid(userid);
                                        offlineOrder.setUsername(jobjt.getString("usernm"));
                                        offlineOrder.setToken_number(tokenno);
                                        offlineOrder.setTable_id(tbl_id);
                                        offlineOrder.setRestaurantid(M.getRestID(context));
                                        offlineOrder.setRuniqueid(M.getRestUniqueID(context));
                                        offlineOrder.setOrder_no(order_no);
                                        offlineOrder.setSend_status("no");
                                        offlineOrder.setOrder_status("0");
                                        offlineOrder.setNo_of_people(noppl);
                                        offlineOrder.setCust_name(custnm);
                                        offlineOrder.setCust_phone(custphone);
                                        if (tbl_id.equals("0")) {
                                            offlineOrder.setSitting(sitting);
                                        }
                                        Date curruntdate = new Date();

                                        offlineOrder.setStarttime(AppConst.arabicToEng(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curruntdate)));
                                        offlineOrder.setOtimestamp(curruntdate.getTime() + "");


                                        if (tbl_id.equals("0")) {
                                            order_id = dbOfflineOrder.startCustomOrder(offlineOrder) + "";
                                        } else {
                                            order_id = dbOfflineOrder.startOrder(offlineOrder) + "";
                                        }


                                        String orderdetail_ids = jobjt.getString("order_detail_ids");
                                        // order_detail_ids is a comma-separated list, so "12,15"
                                        // moves detail 12 and detail 15 to the new order.
                                        String[] array = orderdetail_ids.split(",");
                                        DBOfflineOrderDetail dbOfflineOrderDetail = new DBOfflineOrderDetail(context);
                                        for (String id : array) {
                                            dbOfflineOrderDetail.changeOrderId(id, order_id);
                                        }
                                    } else {
                                        order_id = jobjt.getString("order_id");
                                    }


                                    OfflineOrder offlineOrder = new OfflineOrder();
                                    if (jobjt.has("cash")) {
                                        offlineOrder.setCash(jobjt.getString("cash"));
                                    }
                                    if (jobjt.has("cust_address")) {
                                        offlineOrder.setCust_address(jobjt.getString("cust_address"));
                                    }
                                    if (jobjt.has("cust_email")) {
                                        offlineOrder.setCust_email(jobjt.getString("cust_email"));
                                    }
                                    if (jobjt.has("cust_name")) {
                                        offlineOrder.setCust_name(jobjt.getString("cust_name"));
                                    }
                                    if (jobjt.has("cust_phone")) {
                                        offlineOrder.setCust_phone(jobjt.getString("cust_phone"));
                                    }
                                    if (jobjt.has("cust_tax_no")) {
                                        offlineOrder.setCust_tax_no(jobjt.getString("cust_tax_no"));
                                    }
                                    if (jobjt.has("grand_total")) {
                                        offlineOrder.setGrand_total(jobjt.getString("grand_total"));
                                    }
                                    if (jobjt.has("order_comment")) {
                                        offlineOrder.setOrder_comment(jobjt.getString("order_comment"));
                                    }
                                    if (jobjt.has("pay_mode")) {
                                        offlineOrder.setPay_mode(jobjt.getString("pay_mode"));
                                    }
                                    if (jobjt.has("return_cash")) {
                                        offlineOrder.setReturn_cash(jobjt.getString("return_cash"));
                                    }
                                    if (jobjt.has("total_amt")) {
                                        offlineOrder.setTotal_amt(jobjt.getString("total_amt"));
                                    }
                                    if (jobjt.has("tableid")) {
                                        offlineOrder.setTable_id(jobjt.getString("tableid"));
                                    }
                                    if (jobjt.has("taxes")) {
                                        offlineOrder.setTax(jobjt.getJSONArray("taxes") + "");
                                    }
                                    if (jobjt.has("issplit")) {
                                        offlineOrder.setIssplit(jobjt.getString("issplit"));
                                    }
                                    if (jobjt.has("split_array")) {
                                        offlineOrder.setSplitarray(jobjt.getString("split_array"));
                                    }

                                    DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                    dbOfflineOrder.finishorder(offlineOrder, order_id);

                                    // The table is released only when an existing order was
                                    // finished. A split into a new order leaves the table active
                                    // for the rest of the bill.
                                    if (!tbl_id.equals("0") && jobjt.has("order_id")) {
                                        dbTable.updateStatus(tbl_id, AppConst.tbl_inactive_status);
                                    }

                                    json.put("key", WifiHelper.api_split_order_response);
                                    json.put("success", WifiHelper.TXT_SUCCESS);
                                    json.put("msg", "" + jobjt);
                                }
                                // If the table was not active, json is still empty here; that
                                // empty object, plus client_ip if present, is what gets broadcast.
                                if (jmain.has("user_ip")) {
                                    json.put("client_ip", jmain.getString("user_ip"));
                                }
                                localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                                updateData();

                                ConnectionDetector connectionDetector = new ConnectionDetector(context);
                                if (!AppConst.isMyServiceRunning(UploadOrderService.class, context) && connectionDetector.isConnectingToInternet()) {
                                    Log.d(TAG, "WaiterService start:");
                                    Intent serviceIntent = new Intent(context, UploadOrderService.class);
                                    serviceIntent.setAction("dinein");
                                    try {
                                        Log.d("startService", TAG);
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            context.startForegroundService(serviceIntent);
                                        } else {
                                            context.startService(serviceIntent);
                                        }
                                    } catch (Exception e) {
                                        Log.d(TAG, "error:" + e.getMessage());
                                    }
                                }
                            }
                        } else if (key.equals(WifiHelper.api_add_merge)) {
                            String sel_tbl = jmain.getString("sel_tbl");
                            JSONObject mobj = new JSONObject(jmain.getString("main_tbl"));
                            DBTable dbTable = new DBTable(context);
                            String serverid = dbTable.getOrderTbl(sel_tbl);

                            DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                            dbOfflineOrder.addMerged(sel_tbl, mobj.getString("table_id"), mobj.getString("order_id"), serverid);

                            updateData();

                        } else if (key.equals(WifiHelper.api_update_item_status)) {
                            DBOfflineOrderDetail dbOfflineOrderDetail = new DBOfflineOrderDetail(context);
                            JSONObject mobj = new JSONObject(msg);
                            JSONObject json = new JSONObject();

                            // msg must hold "status" and "id"; the same msg string is echoed back
                            // so clients can apply the change locally.
                            dbOfflineOrderDetail.updateItemStatus(mobj.getString("status"), mobj.getString("id"));

                            if (jmain.has("user_ip")) {
                                json.put("client_ip", jmain.getString("user_ip"));
                            }

                            json.put("key", WifiHelper.api_update_item_status_response);
                            json.put("success", WifiHelper.TXT_SUCCESS);
                            json.put("msg", msg);
                            localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                            updateData();

                        } else if (key.equals(WifiHelper.api_update_payment_trans)) {

                            JSONObject json = new JSONObject();

                            JSONObject mobj = new JSONObject();
                            mobj.put("trans_id", jmain.getString("trans_id"));
                            mobj.put("merchant_id", jmain.getString("merchant_id"));
                            mobj.put("qr_string", jmain.getString("qr_string"));

                            DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                            dbOfflineOrder.updatePhonePeJSON(jmain.getString("order_id"), mobj);

                            if (jmain.has("user_ip")) {
                                json.put("client_ip", jmain.getString("user_ip"));
                            }

                            json.put("key", WifiHelper.api_update_payment_trans_response);
                            json.put("success", WifiHelper.TXT_SUCCESS);
                            json.put("order_id", jmain.getString("order_id"));
                            json.put("trans_json", mobj);

                            localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                            updateData();
                        } else if (key.equals(KitchenHelper.updateItemStatus)) {
                            String orderdetailid = jmain.getString("orderdetailid");

                            DBMultiKitchenOrderDetail dbMultiKitchenOrderDetail = new DBMultiKitchenOrderDetail(context);
                            dbMultiKitchenOrderDetail.serverItem(orderdetailid);

                            receiveRequest(KitchenHelper.getData);
                        } else if (key.equals(KitchenHelper.updateOrderStatus)) {
                            String order_id = jmain.getString("order_id");

                            DBMultiKitchenOrder dbMultiKitchenOrder = new DBMultiKitchenOrder(context);
                            dbMultiKitchenOrder.serverItem(order_id);
                            receiveRequest(KitchenHelper.getData);
                        } else if (key.equals(KitchenHelper.serverItemList)) {
                            String order_id = jmain.getString("order_id");
                            String orderdetailids = jmain.getString("orderdetailids");

                            DBMultiKitchenOrder dbMultiKitchenOrder = new DBMultiKitchenOrder(context);
                            dbMultiKitchenOrder.serverItemList(orderdetailids, order_id);
                            receiveRequest(KitchenHelper.getData);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d(TAG, "wifi error json:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a device's join request. If both restaurant ids match, it replies with a connection
     * success and registers or refreshes the device in the parallel lists. Otherwise it broadcasts
     * a failure reply. A payload with user_id is treated as a staff login; one without it is shown
     * by its user_ip and labelled as self ordering.
     */
    private void connectDevice(String payload) {
        if (localServer != null) {
            try {

                JSONObject object = new JSONObject(payload);
                String rest_id = object.getString("rest_id");
                String rest_unique_id = object.getString("rest_uniq_id");
                String device_module = object.getString("device_model");
                String device_id = object.getString("device_id");

                String user_id = null;
                String user_name = null;
                String user_role = null;


                // user_name is required whenever user_id is sent; user_role stays optional.
                if (object.has("user_id")) {
                    user_id = object.getString("user_id");
                    user_name = object.getString("user_name");
                    if (object.has("user_role")) {
                        user_role = object.getString("user_role");
                    }

                }


                if (M.getRestID(context).equals(rest_id) && M.getRestUniqueID(context).equals(rest_unique_id)) {

                    JSONObject reply = null;
                    if (user_id != null) {
                        Toast.makeText(context, user_name + "  " + getString(R.string.txt_connect), Toast.LENGTH_SHORT).show();
                        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                        // Staff devices get getLastOrder's object as the base of their reply, so
                        // it carries their last order plus the connection fields added below.
                        reply = dbOfflineOrder.getLastOrder(user_id);
                    } else {
                        Toast.makeText(context, object.getString("user_ip") + "  " + getString(R.string.txt_connect), Toast.LENGTH_SHORT).show();
                    }

                    // Tested before this device is added. With 0 or 1 devices already connected,
                    // setSession runs again; from the third device on it is skipped.
                    if (connectedlist != null && connectedlist.size() > 1) {
                        isFirstTime = false;
                    } else {
                        isFirstTime = true;
                    }

                    if (isFirstTime) {
                        localServer.setSession(GameSession.class);
                    }

                    JSONObject json = new JSONObject();
                    // When there is no last order, or for self-ordering devices, the reply carries
                    // the sort and presentation settings instead.
                    if (reply != null) {
                        reply.put("user_id", user_id);
                        reply.put("show_sitting", M.isCustomAllow(M.key_show_sitting, context));
                    } else {
                        reply = json;
                        reply.put("sort_category", M.isCatAlpha(context));
                        reply.put("sort_item", M.isItemAlpha(context));
                        reply.put("presentation_url", M.retriveVal(M.key_presentation_url, context));
                    }

                    reply.put("key", WifiHelper.KEY_CONNECTION);
                    reply.put("success", WifiHelper.TXT_SUCCESS);
                    reply.put("msg", "Join : " + device_module);
                    if (object.has("user_ip")) {
                        reply.put("client_ip", object.getString("user_ip"));
                    }
                    localServer.sendLocalSessionEvent(new Payload<>(reply + ""));

                    // A new device is appended to all three lists, with tblids "0" meaning no
                    // table yet, keeping the lists the same length.
                    if (idlist.contains(device_id) == false) {
                        Waiter waiter = new Waiter();
                        if (user_id != null) {
                            // user_id must be a numeric string; parseInt throws
                            // NumberFormatException otherwise, which the JSONException catch does
                            // not cover.
                            waiter.setUser_id(Integer.parseInt(user_id));
                            waiter.setUser_name(user_name);
                            if (user_role != null && !user_role.isEmpty()) {
                                waiter.setUser_name(waiter.getUser_name() + "(" + user_role + ")");
                                waiter.setRole(user_role);
                            }
                        } else {
                            waiter.setUser_id(0);
                            waiter.setUser_name(object.getString("user_ip")+" (Self Ordering)");
                            waiter.setFull_name(object + "");
                        }

                        connectedlist.add(waiter);
                        idlist.add(device_id);
                        tblids.add("0");

                    } else {

                        Waiter waiter = new Waiter();
                        if (user_id != null) {
                            waiter.setUser_id(Integer.parseInt(user_id));
                            waiter.setUser_name(user_name);
                            if (user_role != null && !user_role.isEmpty()) {
                                waiter.setUser_name(waiter.getUser_name() + "(" + user_role + ")");
                                waiter.setRole(user_role);
                            }
                        } else {
                            waiter.setUser_id(0);
                            waiter.setUser_name(object.getString("user_ip")+" (Self Ordering)");
                            waiter.setFull_name(object + "");
                        }
                        int posn = idlist.indexOf(device_id);
                        if (posn < connectedlist.size()) {
                            connectedlist.set(posn, waiter);
                        }
                    }
                    // Staff devices are sent the current active and inactive table lists right
                    // away, plus custom sittings when allowed. These go out as broadcasts to every
                    // client.
                    if (user_id != null) {
                        receiveRequest(WifiHelper.api_active_table);
                        receiveRequest(WifiHelper.api_inactive_table);
                        if (M.isCustomAllow(M.key_show_sitting, context)) {
                            receiveRequest(WifiHelper.api_custom_table);
                        }
                    }
                } else {
                    JSONObject json = new JSONObject();
                    json.put("key", WifiHelper.KEY_CONNECTION);
                    json.put("success", WifiHelper.TXT_FAIL);
                    json.put("msg", context.getString(R.string.not_allow_to_connect));
                    if (object.has("user_ip")) {
                        json.put("client_ip", object.getString("user_ip"));
                    }
                    localServer.sendLocalSessionEvent(new Payload<>(json + ""));
                }
            } catch (JSONException e) {
                Log.d(TAG, "json error " + e.getMessage());
            }
        }

    }

    /**
     * Two modes. With obj null it builds a kitchen ticket for order_id from the stored order and
     * saves it through KitchenHelper as "finedine". With obj set it broadcasts a self-ordering
     * help alert. Either payload is also forwarded through LocalClient when a client session is
     * running and isConnected is true. A JSONException stops both the save and the forward
     * silently.
     */
    private void sendToKDS(JSONArray jsonArray, String order_id, JSONObject obj) {
        try {

            JSONObject customobj = new JSONObject();
            KitchenHelper kitchenHelper = new KitchenHelper(context,this,true);

            String msgtype = "";
            if (obj == null) {
                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                OfflineOrder de = dbOfflineOrder.getOrderData(order_id);

                customobj = new JSONObject();
                customobj.put("order", jsonArray);
                customobj.put("rest_unique_id", M.getRestUniqueID(context));
                customobj.put("restaurant_id", M.getRestID(context));
                customobj.put("orderid", order_id);
                customobj.put("token", de.getToken_number());
                customobj.put("order_time", de.getStarttime());
                customobj.put("user_name", de.getUsername());
                customobj.put("user_id", de.getUserid());
                customobj.put("order_no", de.getOrder_no());
                customobj.put("tbl_id", de.getTable_id());

                // Custom sittings (table "0") show their sitting name on the ticket; real tables
                // use the stored table name.
                if (de.getTable_id().equals("0") && de.getSitting() != null && !de.getSitting().isEmpty()) {
                    customobj.put("tbl_nm", de.getSitting());
                } else {
                    customobj.put("tbl_nm", de.getTblnm());
                }
                msgtype = "finedine";
                kitchenHelper.addToDb(customobj.toString(), msgtype);
            } else {
                msgtype = "help_selfordering";
                customobj.put("key", "help_selfordering");
                customobj.put("msg", obj + "");
                localServer.sendLocalSessionEvent(new Payload<>(customobj + ""));

            }

            // Forwarding needs both a running ClientService and isConnected; the client is created
            // on first use.
            if (isServiceRunning(ClientService.class, context) && isConnected) {
                if (localClient == null) {
                    localClient = new LocalClient(context);
                }
                if (localClient != null && !msgtype.isEmpty()) {
                    localClient.sendSessionMessage(new Payload<>(new MyMessage(customobj + "", msgtype)));
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Fire-and-forget broadcast; it does not wait for or know about any receiver.
     */
    private void updateData() {
        sendBroadcast(new Intent(refreshData));
    }

    /**
     * Compares class names against the system's running-service list; returns false when no entry
     * matches.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            //Check if the service is running
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the whole server on the KEY_EXIT_SERVER broadcast. Clients get that token first, then
     * the server is shut down and dropped, ServerService is stopped, and the service stops itself.
     * Afterwards receiveRequest ignores everything because localServer is null.
     */
    BroadcastReceiver broadcastReceiverExit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connectedlist = null;
            idlist = null;
            if (localServer != null) {
                localServer.sendLocalSessionEvent(new Payload<>(WifiHelper.KEY_EXIT_SERVER));
                localServer.shutdown();
            }
            localServer = null;
            if (AppConst.isMyServiceRunning(ServerService.class, context)) {
                stopService(new Intent(context, ServerService.class));
            }
            stopSelf();
        }
    };

    /**
     * Releases what onCreate set up: the timer and the exit receiver. The server is shut down only
     * while ServerService still runs.
     */
    @Override
    public void onDestroy() {
        mTimer.cancel();
        if (localServer != null) {
            if (AppConst.isMyServiceRunning(ServerService.class, context)) {
                localServer.shutdown();
            }
        }
        unregisterReceiver(broadcastReceiverExit);
        localServer = null;
        connectedlist = null;
        idlist = null;
        super.onDestroy();
    }

    /**
     * Runs when the app's task is removed. The server reference is cleared so pending dispatches
     * stop, and then the service is stopped.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        localServer = null;
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Timer period in milliseconds: 60000 ms is one minute between connection-check replies.
     */
    public static final int notify = 60000;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the service.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    /**
     * Timer task fired every notify ms. The work is posted to mHandler so the dispatcher runs on
     * that looper thread instead of the Timer's own background thread.
     */
    class TimeDisplay extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "running:" + new Date());

                    // Goes through the normal dispatcher, so nothing is sent once localServer is
                    // null.
                    receiveRequest(WifiHelper.KEY_CHECK_CONNECTION);
                }
            });
        }
    }
}
