package com.brileno.royalpos.ordermaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.CustomDialog;
import com.brileno.royalpos.dialog.CustomerDialog;
import com.brileno.royalpos.dialog.DeliveryTimeDialog;
import com.brileno.royalpos.dialog.ImageDialog;
import com.brileno.royalpos.dialog.OutofStockItemDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.PreparationTimeDialog;
import com.brileno.royalpos.dialog.RiderDialog;
import com.brileno.royalpos.dialog.placeorder.ChoosePorterDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.helper.InvoiceGenerator;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.services.RingtonePlayingService;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {

    Context context;
    ConnectionDetector connectionDetector;
    String orderid = null;
    TextView tvdriverphone, tvphone, tvtm, tvdeliverytm, tvviewimg, tvtrack;
    Button btnupdate, btncancel, btninvoice, btnzomatorider, btndeliverytm, btnaccept;
    Button btndeliver, btndispatch, btnitemoutofstock, btnkitchenprint, btnprint, btnready;
    ImageView ivadd, ivminus, ivdadd, ivdminus;
    /**
     * Static, so the order passed on for updating is shared beyond this fragment instance.
     */
    public static Order_DetailsPojo orderdata;
    ChoosePorterDialog choosePorterDialog;
    CustomerDialog customerDialog;
    Button btnporter;
    Order_DetailsPojo order;
    double without_item_dis;
    JSONObject jsonObj = new JSONObject();
    ArrayList<DishOrderPojo> itemlist = new ArrayList<>();
    ArrayList<Integer> idlist = new ArrayList<>();
    Boolean isOnlineOrder;

    @Override
    public void onClick(View view) {
        if (view == tvphone) {
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Dialing is offered only with a ready SIM. Otherwise only a toast is shown.
            if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + order.getCust_phone()));
                context.startActivity(callIntent);
            } else
                Toast.makeText(context, "Dial not alow", Toast.LENGTH_SHORT).show();

        } else if (view == tvdriverphone) {
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + order.getDriver_phone_no()));
                context.startActivity(callIntent);
            } else
                Toast.makeText(context, "Dial not alow", Toast.LENGTH_SHORT).show();

        } else if (view == btnupdate) {
            // orderdata is the same object as order, so the discount rewrite below also changes
            // order.
            orderdata = order;
            try {
                // replace the discount amount with the one that excludes item-level discounts
                if (orderdata.getDiscount() != null && orderdata.getDiscount().trim().length() > 0
                        && !orderdata.getDiscount().equals("0")) {
                    // If the discount is not valid JSON, the catch skips everything after this,
                    // and the update event is never posted.
                    JSONObject discountObj = new JSONObject(orderdata.getDiscount());
                    // Only discount_amount is replaced, with the total that leaves out item-level
                    // discounts. Other keys in the discount JSON are kept.
                    discountObj.put("discount_amount", String.valueOf(without_item_dis));
                    orderdata.setDiscount(String.valueOf(discountObj));
                }
                AppConst.dishorederlist = new ArrayList<>();
                AppConst.dishorederlist.clear();
                AppConst.selidlist = new ArrayList<>();
                AppConst.selidlist.clear();
                // The globals end up pointing at this fragment's own lists, not copies. They must
                // be set before the event is posted, because its subscribers read them.
                AppConst.dishorederlist = itemlist;
                AppConst.selidlist = idlist;
                AppConst.isDelivered = true;
                EventBus.getDefault().post("updateDeliverOrder");
            } catch (JSONException e) {
            }

        } else if (view == btncancel) {
            String val = M.retriveVal(M.pin_status_cancelOrder, context);
            // The PIN is asked only when the cancel-order PIN setting is exactly "enable". Zomato
            // orders then go through rejection reasons, and the rest open the cancel dialog.
            if (val != null && val.equals("enable")) {
                PinLoginDialog pinLogin = new PinLoginDialog(context);
                pinLogin.setResultPin(M.retriveVal(M.pin_cancelOrder, context));
                pinLogin.setText(context.getString(R.string.cancel_order), "");
                pinLogin.setResult(() -> {
                    if (order.getOrder_type().equalsIgnoreCase("zomato"))
                        fetchRejection();

                    else {
                        cancelOpenDialog();
                    }
                });
                pinLogin.show();
            } else {
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(context.getString(R.string.alert_titlecancel_order))
                        .setMessage(context.getString(R.string.alert_msg_cancel_order))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (order.getOrder_type().equalsIgnoreCase("zomato"))
                                fetchRejection();

                            else {
                                cancelOpenDialog();
                            }
                        }).create().show();

            }
        } else if (view == btndeliver) {

            // The branches are checked in order. Paid customer_app orders and then online orders
            // go through changeStatus with status 3. Other paid orders go through updateStatus,
            // and unpaid ones open payment mode. isOnlineOrder is a Boolean, so a null value
            // throws when it is unboxed here.
            if (order.getOrder_type().equals("customer_app") && order.getPayment_status().equals("paid"))
                changeStatus("3", null, null, null, order.getGrand_total(), null, null,
                        order.getRounding_json(), order.getPart_payment_amt(), "paid", null, null, null, null, null, null, null, null, null, null, null, null);
            else if (isOnlineOrder)
                changeStatus("3", null, null, null, order.getGrand_total(), null, null,
                        order.getRounding_json(), order.getPay_mode(), "paid", null, null, null, null, null, null, null, null, null, null, null, null);

            else if (order.getPayment_status().equals("paid"))
                updateStatus("3", order.getPay_mode(), order.getCash(), order.getChange_cash(), null, null, order.getGrand_total(),
                        null, null, null, null, null, null, null, null);
            else
                paymentMode();

        } else if (view == btndispatch) {

            // Takeaway delivery orders need no driver. Otherwise a driver id that is null, empty
            // or "0" counts as unassigned and opens the driver list first.
            if (order.getOrder_type().equalsIgnoreCase("delivery") && order.getDelivery_type() != null && order.getDelivery_type().equals("takeaway")) {

                if (order.getPayment_status().equals("paid"))
                    updateStatus("3", order.getPay_mode(), order.getCash(), order.getChange_cash(), null, null, order.getGrand_total(),
                            null, null, null, null, null, null, null, null);
                else
                    paymentMode();

            } else if (order.getDriver_id() == null || order.getDriver_id().isEmpty() || order.getDriver_id().equals("0"))
                getDriverList("5");
            else {
                paymentMode();
            }

        } else if (view == btnprint) {

            // Receipts print only with the cash printer on and a device type other than 0. Types 2
            // and 4 use the other receipt format.
            if (M.isCashPrinter(context) && Globals.deviceType != 0) {
                if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                    new OtherPrintReceipt(context, jsonObj).createOtherReceiptData();

                else {

                    // Without an auto cutter on a shared printer, the dialog is shown, and the
                    // receipt is still created right after.
                    if (!M.isAutoCutter(context) && (M.isSamePrinter(context)))
                        OpenPrintDialog();

                    createReceiptData(false);
                }
            }

        } else if (view == btnaccept) {
            acceptOrder(null);

        } else if (view == btnkitchenprint) {

            // Kitchen printing applies only to types 1 and 3. Per-category printers are used when
            // enabled and the list is non-empty, and otherwise the single kitchen printer is used.
            if ((M.getType(context).equals("1") || M.getType(context).equals("3")) && (M.isKitchenPrinter(context)
                    || M.isKitchenCatPrinter(context))) {
                if (M.isKitchenCatPrinter(context) && (AppConst.kplist != null && AppConst.kplist.size() > 0)) {
                    int counter = 0;
                    int index = 0;

                    for (KitchenPrinterPojo pojo : AppConst.kplist) {

                        if (pojo.getDeviceType() != null && pojo.getDeviceType().trim().length() > 0 && !pojo.getDeviceType().equals("0")) {
                            // The loop counter changes after this, so its current value is copied
                            // into a final local for the delayed lambda.
                            int delyTime = counter;
                            new Handler().postDelayed(() -> {
                                // The device type must parse as an int, or the delayed task
                                // throws.
                                kitchenreciept(pojo.getCategoryid(), pojo.getId(), Integer.parseInt(pojo.getDeviceType()), pojo.isAdv(), pojo.getPaper_width(), pojo.getStar_settings());
                            }, delyTime);
                        }

                        // Each printer's delay is the running sum of the earlier totlist entries
                        // times 1000 ms. For totlist [2, 3, 1] the printers start at 0, 2000 and
                        // 5000 ms. The counter still advances for skipped printers, and totlist
                        // must have at least as many entries as kplist.
                        counter += AppConst.totlist.get(index).intValue() * 1000;
                        index++;
                    }


                } else {
                    kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context)
                            , M.retriveVal(M.key_kitchen_width, context), null);
                }
            }
        } else if (view == btnready) {
            changeStatus("7", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);


        } else if (view == btninvoice) {
            // Delivered or status-4 orders pass the id as the first argument, and all others pass
            // it as the second.
            if (order.getStatus().equals("3") || order.getStatus().equals("4"))
                new InvoiceGenerator(context).getInvoiceById(order.getOrder_id(), null);
            else
                new InvoiceGenerator(context).getInvoiceById(null, order.getOrder_id());

        } else if (view == btndeliverytm) {
            DeliveryTimeDialog dialog = new DeliveryTimeDialog(context, orderid);
            dialog.setOnDismissListener(dialog1 -> {
                // The order is reloaded only when the delivery time was actually changed.
                if (dialog.isUpdated)
                    getData();
            });
            dialog.show();
        } else if (view == btnzomatorider) {
            RiderDialog dialog = new RiderDialog(context, order.getOrder_no(), order.getCust_phone());
            dialog.show();
        } else if (view == ivadd) {
            // The tag holds the minutes as a string and must parse as a long. Each press adds 5.
            long tm = Long.parseLong(tvtm.getTag().toString()) + 5;
            tvtm.setTag(String.valueOf(tm));
            tvtm.setText(tm + " Mins");
        } else if (view == ivminus) {
            long tm = Long.parseLong(tvtm.getTag().toString()) - 5;
            // A step that would reach 0 or below is ignored, so 5 stays 5.
            if (tm > 0) {
                tvtm.setTag(String.valueOf(tm));
                tvtm.setText(tm + " Mins");
            }
        } else if (view == tvtm) {
            CustomDialog dialog = new CustomDialog(context, getActivity(),
                    context.getString(R.string.set_preparation_time) + "(In Mins)", tvtm.getTag().toString(), context.getString(R.string.enter_value));
            dialog.setOnDismissListener(dialog12 -> {
                if (dialog.isUpdate) {
                    // The text and tag take whatever was entered, and the plus and minus buttons
                    // later parse that as a long.
                    tvtm.setText(dialog.etprice.getText().toString() + " Mins");
                    tvtm.setTag(dialog.etprice.getText().toString());
                }
            });
            dialog.show();
        } else if (view == tvdeliverytm) {
            CustomDialog dialog = new CustomDialog(context, getActivity(),
                    context.getString(R.string.delivery_time) + "(In Mins)", tvdeliverytm.getTag().toString(), context.getString(R.string.enter_value));
            dialog.setOnDismissListener(dialog12 -> {
                if (dialog.isUpdate) {
                    tvdeliverytm.setText(dialog.etprice.getText().toString() + " Mins");
                    tvdeliverytm.setTag(dialog.etprice.getText().toString());
                }
            });
            dialog.show();
        } else if (view == tvviewimg) {
            ImageDialog dialog = new ImageDialog(context);
            dialog.setUrl(order.getItem_album_img_url());
            dialog.show();
        } else if (view == ivdadd) {
            long tm = Long.parseLong(tvdeliverytm.getTag().toString()) + 5;
            tvdeliverytm.setTag(String.valueOf(tm));
            tvdeliverytm.setText(tm + " Mins");
        } else if (view == ivdminus) {
            long tm = Long.parseLong(tvdeliverytm.getTag().toString()) - 5;
            if (tm > 0) {
                tvdeliverytm.setTag(String.valueOf(tm));
                tvdeliverytm.setText(tm + " Mins");
            }
        } else if (view == btnitemoutofstock) {
            OutofStockItemDialog dialog = new OutofStockItemDialog(context, getActivity(), order.getOrder_details(), null);
            dialog.setOnDismissListener(di -> {
                // Item status is updated only when an item was picked in the dialog.
                if (dialog.itemName != null)
                    updateItemStatus(dialog.dishId);

            });
            dialog.show();
        } else if (view == tvtrack) {
            getTrack();
        } else if (view == btnporter) {
            customerDialog = new CustomerDialog(context, getActivity(), order);
            customerDialog.setOnDismissListener(dialog -> {
                if (customerDialog.isupdate) {
                    choosePorterDialog = new ChoosePorterDialog(context, getActivity(), customerDialog.addressObj, order.getCust_name(),
                            order.getCust_phone(), order.getGrand_total());
                    choosePorterDialog.setOnDismissListener(dialog1 -> {
                        try {
                            if (choosePorterDialog.action != null && choosePorterDialog.action.equals("apply")) {
                                // The charge is the order's existing delivery charge plus the
                                // porter fare's minor_amount, and the total adds that combined
                                // charge. For grand total 500, existing charge 40 and fare 60,
                                // this gives charge 100 and total 600. With no porter selection,
                                // both stay as the order's values.
                                Double deliverychrg = 0.0;
                                Double totalPrice = Double.parseDouble(order.getGrand_total());

                                if (order.getDelivery_charge() != null && !order.getDelivery_charge().isEmpty()) {
                                    deliverychrg = Double.parseDouble(order.getDelivery_charge());
                                }
                                if (choosePorterDialog.selObj != null) {

                                    String min_amount = choosePorterDialog.selObj.getJSONObject("fare").getString("minor_amount");

                                    deliverychrg += Double.parseDouble(min_amount);
                                    totalPrice += deliverychrg;
                                }


                                // The address comes from the order held by the customer dialog,
                                // because it may have been edited there. Any missing key or bad
                                // JSON is swallowed, and then no porter order is created.
                                JSONObject customerObj = new JSONObject(customerDialog.order.getCustomer_data());
                                JSONObject addressObj4 = new JSONObject(customerObj.getString("address"));
                                createPorterOrder(deliverychrg + "", totalPrice + "",
                                        addressObj4.getString("latitude"), addressObj4.getString("longitude"), addressObj4.getString("zipcode"));

                            }
                        } catch (JSONException e) {

                        }
                    });
                    choosePorterDialog.show();
                }
            });
            customerDialog.show();
        }


    }

    public void createPorterOrder(String deliveryCharge,
                                  String grandTotal,
                                  String latitude,
                                  String longitude,
                                  String pincode) {

        JsonObject object = new JsonObject();
        object.addProperty("restaurant_id", M.getRestID(context));
        object.addProperty("rest_unique_id", M.getRestUniqueID(context));
        object.addProperty("cust_latitude", latitude);
        object.addProperty("cust_longitude", longitude);
        object.addProperty("cust_name", order.getCust_name());
        object.addProperty("cust_phone", order.getCust_phone());
        object.addProperty("cust_address", customerDialog.order.getCust_address());
        object.addProperty("cust_pincode", pincode);
        object.addProperty("order_id", orderid);
        object.addProperty("grand_total", grandTotal);
        object.addProperty("delivery_charge", deliveryCharge);
        object.addProperty("customer_data", customerDialog.order.getCustomer_data());


        // The loading dialog is hidden on every response and failure, but the screen reloads only
        // when success is 1.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .createPorterOrder(object)
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful() && response.body() != null) {
                                SuccessPojo resp = response.body();

                                if (resp.getSuccess() == 1) {
                                    getData();

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Failures while stopping the service are ignored, so accepting an order is never blocked by
     * it.
     */
    private void stopRingTone() {
        try {
            if (AppConst.isMyServiceRunning(RingtonePlayingService.class, context)) {
                Intent intent = new Intent(context, RingtonePlayingService.class);
                context.stopService(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The ringtone stops before the token check, so it stops even when no token is generated and
     * nothing else happens.
     */
    private void acceptOrder(Waiter waiter) {
        JSONObject obj = new GenerateToken().generateToken(context);
        stopRingTone();
        if (obj != null) {
            try {
                String orderno = "";
                if (obj.has("orderno"))
                    orderno = obj.getString("orderno");
                String token = "";

                if (obj.has("token"))
                    token = obj.getString("token");

                // Werafood orders are accepted only after a preparation time is entered.
                // Dismissing that dialog without a time leaves the order unaccepted.
                if (order.getOrder_type().equalsIgnoreCase("werafood")) {
                    PreparationTimeDialog dialog = new PreparationTimeDialog(context);
                    String finalOrderNo = orderno;
                    String finalToken = token;
                    dialog.setOnDismissListener(di -> {
                        if (dialog.tm != null && !dialog.tm.isEmpty()) {
                            changeStatus("1", finalOrderNo, finalToken, null, null, null, null, null, null, null, null, null, null, null, null, null, dialog.tm, null, null, null, null, null);
                        }
                    });
                    dialog.show();
                } else if (waiter != null)
                    changeStatus("1", orderno, token, String.valueOf(waiter.getUser_id()), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);

                else
                    changeStatus("1", orderno, token, "0", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
