/*
 * Stores kitchen order pushes in the local multi-kitchen tables and then asks the bound
 * WaiterService to resend the kitchen lists. addToDb parses one order JSON string. Finish or
 * cancel actions delete the order, and removeItem with detail_ids deletes single items. Everything
 * else adds or reuses an order row, then adds or updates one detail row per element of the "order"
 * array. After any message that parses without error, addToDb calls refreshKDS and sendKDSAlert,
 * which send only when the service is running and the bound flag is true.
 */
package com.brileno.royalpos.helper;

import android.content.Context;
import android.util.Log;

import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBMultiKitchenOrder;
import com.brileno.royalpos.database.DBMultiKitchenOrderDetail;
import com.brileno.royalpos.model.KitchenOrderPojo;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.services.WaiterService;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenHelper {
    /**
     * Command strings passed to WaiterService.sendData: refreshKDS sends getData, getProcessData,
     * gethistoryData and getPendingData, and sendKDSAlert sends addItemAlert.
     */
    public static String getData = "k_getOrders";
    public static String getDataResponse = "k_getOrders_res";
    public static String serverItemList = "k_items_status";
    public static String updateServerAll = "k_updateServerAll";
    public static String getProcessData = "k_getProcessOrders";
    public static String getProcessDataResponse = "k_getProcessOrders_res";
    public static String getPendingData = "k_getPendingOrders";
    public static String getPendingResponse = "k_getPendingOrders_res";
    public static String gethistoryData = "k_getHistoryOrders";
    public static String gethistoryDataResponse = "k_getHistoryOrders_res";
    public static String updateItemStatus = "k_update_itemStatus";
    public static String updateOrderStatus = "k_update_orderStatus";
    public static String addItemAlert = "k_add_item_alert";
    public static String mk_serve_view = "mkserveview";
    public static String mk_status_view = "mkstatusview";



    /**
     * Copied from the constructor; both send methods do nothing while it is false, even when the
     * service is running.
     */
    Boolean mBound = false;
    WaiterService mService;
    String TAG = "KitchenHelper";

    Context context;

    public KitchenHelper(Context context, WaiterService mService, Boolean mBound) {
        this.context = context;
        this.mBound = mBound;
        this.mService = mService;
    }

    /**
     * from selects the source: only "finedine" reads table fields and reuses an existing order
     * row. A JSONException anywhere, including a non-boolean "isnew", jumps to the catch, so the
     * remaining items and the refresh calls are skipped.
     */
    public void addToDb(String string, String from) {
        DBMultiKitchenOrder mDb = new DBMultiKitchenOrder(context);
        try {
            JSONObject jRoot = new JSONObject(string);
            String action = null;
            Boolean isPunch = true;
            if (jRoot.has("action"))
                action = jRoot.getString("action");
            // Missing keys fall back to "" for the order number and "0" for the order id, so
            // neither value passed to the database is null.
            String order_id = jRoot.has("order_no") ? jRoot.getString("order_no") : "";
            String order_time = jRoot.has("order_time") ? jRoot.getString("order_time") : "";
            String orderid = jRoot.has("orderid") ? jRoot.getString("orderid") : "0";

            // Finish and cancel only delete the order matched by orderid and order number; no row
            // is written for them, but the refresh at the end still runs.
            if (action != null && (action.equals("finishOrder") || action.equals("cancelOrder"))) {  //Cancel or Finish order
                if (orderid != null && order_id != null) {
                    mDb.deleteOrder(orderid, order_id);
                }
            } else {

                String token = jRoot.has("token") ? jRoot.getString("token") : "";
                String username = jRoot.has("user_name") ? jRoot.getString("user_name") : "";
                String user_id = jRoot.has("user_id") ? jRoot.getString("user_id") : "";
                String type = jRoot.has("order_type") ? jRoot.getString("order_type") : "";
                String cust_name = jRoot.has("cust_name") ? jRoot.getString("cust_name") : "";
                String tbl_id = "";
                String tbl_nm = "";
                if (from != null && from.equals("finedine")) {
                    tbl_id = jRoot.has("tbl_id") ? jRoot.getString("tbl_id") : "";
                    tbl_nm = jRoot.has("tbl_nm") ? jRoot.getString("tbl_nm") : "";
                }

                // With detail_ids, only those detail rows are deleted and nothing is punched.
                // Without it, the whole order is deleted and isPunch stays true, so the order is
                // rebuilt from the "order" array below.
                if (action != null && action.equals("removeItem")) {   //Punch Remove Item
                    if (jRoot.has("detail_ids")) {
                        if (!jRoot.getString("detail_ids").isEmpty()) {
                            String detail_ids = jRoot.getString("detail_ids");
                            DBMultiKitchenOrderDetail dbDoDisc = new DBMultiKitchenOrderDetail(context);
                            dbDoDisc.deleteById(detail_ids);
                        }
                        isPunch = false;
                    } else {
                        mDb.deleteOrder(orderid, order_id);
                    }
                }

                // A delivery order is deleted first, so the punch below writes it afresh.
                if (type.equalsIgnoreCase("delivery")) {
                    mDb.deleteOrder(orderid, order_id);
                }

                if (isPunch) {
                    KitchenOrderPojo kot = new KitchenOrderPojo();
                    kot.setToken(token);
                    kot.setUsername(username);
                    kot.setUserid(user_id);
                    kot.setOrder_time(order_time);
                    kot.setOrder_no(order_id);
                    kot.setTable_name(tbl_nm);
                    kot.setTable_id(tbl_id);
                    kot.setOrder_id(orderid);
                    kot.setCust_name(cust_name);
                    // For urban_piper and werafood orders that carry payment_mode, that value is
                    // stored as the order type in place of order_type.
                    if(type.equals("urban_piper") && jRoot.has("payment_mode") ){
                        kot.setOrder_type(jRoot.getString("payment_mode"));
                    }else  if(type.equals("werafood") && jRoot.has("payment_mode") ){
                        kot.setOrder_type(jRoot.getString("payment_mode"));
                    }else {
                        kot.setOrder_type(type);
                    }


                    if (jRoot.has("order")) {
                        JSONArray array = jRoot.getJSONArray("order");
                        if (array.length() > 0) {
                            // dbIdProcess is the local row id that the detail rows are attached
                            // to; -1 means no row yet.
                            long dbIdProcess = -1;
                            Boolean isAddOrder = true;

                            // For finedine, isOrderExist returns 0 when no row matches. A nonzero
                            // id is reused and its server status updated, so items added to a
                            // running table land on the same order. Other sources always get a new
                            // order row.
                            if (from != null && from.equals("finedine")) {
                                dbIdProcess = mDb.isOrderExist(orderid, order_id, context);
                                if (dbIdProcess == 0) {
                                    dbIdProcess = -1;
                                    isAddOrder = true;
                                } else {
                                    isAddOrder = false;
                                    mDb.updateServerStatus(dbIdProcess + "");
                                }
                            }

                            if (isAddOrder)
                                dbIdProcess = mDb.addOrder(kot);

                            DBDishes dbDish = new DBDishes(context);

                            for (int j = 0; j < array.length(); j++) {
                                OrderDetailPojo orderDetail = new OrderDetailPojo();
                                JSONObject jsonObjectorder = array.getJSONObject(j);
                                Log.d(TAG, "" + jsonObjectorder);

                                DBMultiKitchenOrderDetail obj = new DBMultiKitchenOrderDetail(context);

                                // An element with detail_id and isnew false updates the existing
                                // detail, quantity and preference only. Every other element,
                                // including one with isnew true or no isnew key, is added as a new
                                // detail.
                                if (jsonObjectorder.has("isnew") && jsonObjectorder.has("detail_id") &&  !jsonObjectorder.getBoolean("isnew")) {    //update item
                                    if (jsonObjectorder.has("quantity")) {
                                        orderDetail.setQuantity(jsonObjectorder.getString("quantity"));
                                    } else orderDetail.setQuantity("");

                                    if (jsonObjectorder.has("prenm")) {
                                        orderDetail.setPref(jsonObjectorder.getString("prenm"));
                                    } else orderDetail.setPref(null);

                                    if (jsonObjectorder.has("detail_id")) {
                                        orderDetail.setOrderdetailid(jsonObjectorder.getString("detail_id"));
                                    }

                                    obj.updateOrderDetail(orderDetail);
                                    Log.d(TAG, "update:" + orderDetail.getOrderdetailid());
                                } else {    //add item
                                    if (jsonObjectorder.has("dishid")) {
                                        orderDetail.setDishid(jsonObjectorder.getString("dishid"));
                                        // The cuisine id comes from the local dish table, looked
                                        // up by dishid.
                                        orderDetail.setCusineid(dbDish.getDishData(orderDetail.getDishid(), context, null).getCusineid());
                                    } else orderDetail.setDishid("");

                                    // The variant name is appended in brackets: dishname "Tea"
                                    // with dish_name "Large" gives "Tea(Large)", and with no
                                    // dishname the result is "(Large)".
                                    String dishName = jsonObjectorder.has("dishname") ? jsonObjectorder.getString("dishname") : "";
                                    if(jsonObjectorder.has("dish_name")){
                                        dishName += ("("+ jsonObjectorder.getString("dish_name")+")");
                                    }
                                    orderDetail.setDishname(dishName);

                                    if (jsonObjectorder.has("quantity")) {
                                        orderDetail.setQuantity(jsonObjectorder.getString("quantity"));
                                    } else orderDetail.setQuantity("");

                                    if (jsonObjectorder.has("dish_comment")) {
                                        orderDetail.setComment(jsonObjectorder.getString("dish_comment"));
                                    } else orderDetail.setComment("");

                                    if (jsonObjectorder.has("prenm")) {
                                        orderDetail.setPref(jsonObjectorder.getString("prenm"));
                                    } else orderDetail.setPref(null);

                                    // The unit is read only when a weight is present; without a
                                    // weight, weight is set to null and the unit is left unset.
                                    if (jsonObjectorder.has("weight")) {
                                        orderDetail.setWeight(jsonObjectorder.getString("weight"));
                                        if (jsonObjectorder.has("unit_sort_name")) {
                                            orderDetail.setUnit_name(jsonObjectorder.getString("unit_sort_name"));
                                        }
                                    } else {
                                        orderDetail.setWeight(null);
                                    }

                                    if (jsonObjectorder.has("detail_id")) {
                                        orderDetail.setOrderdetailid(jsonObjectorder.getString("detail_id"));
                                    }

                                    // The parent order id is passed as text; for finedine this is
                                    // the reused row id when one exists.
                                    long dbIdDetail = obj.addOrderDetail(orderDetail, dbIdProcess + "");
                                    Log.d(TAG, "add:" + dbIdDetail);
                                }
                            }
                        }
                    }
                }
            }

            // Listeners on the default EventBus get the plain string "refreshKDS". The service is
            // then asked to resend the lists and raise the new-item alert, and this happens for
            // deletions too.
            EventBus.getDefault().post("refreshKDS");
            refreshKDS();
            sendKDSAlert();

        } catch (JSONException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }
    }

    /**
     * Sends the four list requests in this fixed order; nothing is sent unless the service is
     * running and mBound is true.
     */
    public void refreshKDS(){
        if (AppConst.isMyServiceRunning(WaiterService.class, context) && mBound ) {
            mService.sendData(getData);
            mService.sendData(getProcessData);
            mService.sendData(gethistoryData);
            mService.sendData(getPendingData);
        }
    }

    /**
     * Same guard as refreshKDS, with the single alert command.
     */
    private void sendKDSAlert(){
        if (AppConst.isMyServiceRunning(WaiterService.class, context) && mBound ) {
            mService.sendData(addItemAlert);
        }
    }

}
