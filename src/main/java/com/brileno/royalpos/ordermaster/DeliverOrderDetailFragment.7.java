package com.brileno.royalpos.ordermaster;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.trackInfoDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.InventoryHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.RejectionPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WeraFoodAPI;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail screen for a delivery or online order. Each action sends a server call, then updates the
 * local order, messages the KDS and prints as needed.
 */
public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {
    Button btnkitchenprint;
    TextView tvorderno;
    Context context;
    String token;
    LinearLayout lldeliverytm;
    String order_no;
    LinearLayout llpreptm;
    TextView tvtm;
    TextView tvdeliverytm;
    ConnectionDetector connectionDetector;
    JSONObject jsonObj = new JSONObject();
    String orderid = null;
    Dialog cancelDialog;
    int selpos = -1;
    Order_DetailsPojo order;

    /**
     * The endpoint depends on the order type: zomato (any case), werafood (exact case), or the
     * customer-app endpoint for everything else. Most arguments may be null. With no connection,
     * only a toast is shown.
     */
    void changeStatus(String status, String temp_orderno, String temp_token, String driver_id, String vehicleno, String bank_ref, String remark, String reason, String paymode, String amt, String txn_id, String rcash, String rounding, String grandtotal, String part_array, String order_f, String orders_r, String order_cancelled, String driver_name, String coupon_disc_total_ded, String roundoff_type, String roundoff_amount) {
        String time = null, deltime = null;
        // Prep and delivery times are sent only when accepting (status "1") an urban_piper or
        // zomato order, and only for rows that are visible. Their values are read from the view
        // tags, so a visible row must already have a tag set.
        if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equalsIgnoreCase("zomato")) && status.equals("1")) {
            if (llpreptm.getVisibility() == View.VISIBLE)
                time = tvtm.getTag().toString();
            if (lldeliverytm.getVisibility() == View.VISIBLE)
                deltime = tvdeliverytm.getTag().toString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // On accept, kiosk orders keep the order's own number and token and ignore the values
            // passed in. The platform type must be non-null here.
            if (status.equals("1") && order.getPlatform_type().startsWith("kiosk")) {
                temp_orderno = order.getOrder_no();
                temp_token = order.getToken();
            }
            Call<SuccessPojo> itemcall = null;
            if (order.getOrder_type() != null && order.getOrder_type().equalsIgnoreCase("zomato")) {
                itemcall = APIServiceHeader.createService(context, OrderAPI.class).onlineOrderUpdateStatus(M.getRestID(context), M.getRestUniqueID(context), orderid, status, temp_orderno, M.getWaiterid(context), temp_token, amt, time, deltime, roundoff_type, rounding, driver_name, coupon_disc_total_ded, roundoff_amount);
            } else if (order.getOrder_type() != null && order.getOrder_type().equals("werafood")) {
                itemcall = APIServiceHeader.createService(context, WeraFoodAPI.class).changeStatusOrderApp(M.getRestID(context), M.getRestUniqueID(context), orderid, status, temp_orderno, M.getWaiterid(context), temp_token, driver_id, paymode, vehicleno, bank_ref, remark, reason, amt, txn_id, rcash, rounding, grandtotal, part_array, order_f, orders_r, order_cancelled, driver_name, coupon_disc_total_ded);
            } else
                itemcall = APIServiceHeader.createService(context, OrderAPI.class).changeStatusCustApp(M.getRestID(context), M.getRestUniqueID(context), orderid, status, temp_orderno, M.getWaiterid(context), temp_token, driver_id, paymode, vehicleno, bank_ref, remark, reason, amt, txn_id, rcash, rounding, grandtotal, part_array, order_f, time);
            // These copies are needed because temp_token and temp_orderno may be reassigned above,
            // and the callback can only capture effectively final locals.
            String finalTemp_token = temp_token;
            String finalTemp_orderno = temp_orderno;
            itemcall.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();
                        SuccessPojo item = response.body();
                        // Local state changes only when the server reports success == 1. Any other
                        // body leaves the order unchanged and shows no message.
                        if (item != null && item.getSuccess() == 1) {
                            EventBus.getDefault().post("updateDeliveryOrder");
                            try {
                                if (status.equals("1")) {
                                    token = finalTemp_token;
                                    order_no = finalTemp_orderno;
                                    // For non-kiosk orders, the new number and token are written
                                    // back to the order and M.setToken is given the order number.
                                    // Listeners are then told to regenerate the token. The header
                                    // shows "invoice#no" and adds a token line only if the token
                                    // is non-empty.
                                    if (!order.getPlatform_type().startsWith("kiosk")) {
                                        order.setToken(finalTemp_token);
                                        order.setOrder_no(finalTemp_orderno);
                                        M.setToken(finalTemp_orderno, context);
                                        EventBus.getDefault().post("regenerateToken");
                                        String html = "";
                                        if (order_no != null)
                                            html += context.getString(R.string.invoice_no) + "#" + order_no;

                                        if (token != null && !token.isEmpty()) {
                                            html += "\n";
                                            html += context.getString(R.string.txt_token) + ":" + token;
                                        }

                                        tvorderno.setText(html);
                                    }

                                    // This is the field jsonObj, so keys written here stay for
                                    // later calls. The inventory step for status "3" reads this
                                    // same object.
                                    jsonObj.put("order_no", order_no);
                                    jsonObj.put("orderid", orderid);
                                    jsonObj.put("token", token);

                                    sendToKDS(String.valueOf(jsonObj));
                                    // Auto-billing needs a cash printer, a non-zero device type
                                    // and the deliveryOrderAutoBill permission. Types "2" and "4"
                                    // print through OtherPrintReceipt. If auto-billing is not
                                    // permitted, the kitchen print button is clicked instead. If
                                    // it is permitted but there is no printer, nothing is printed.
                                    if (M.isCashPrinter(context) && Globals.deviceType != 0 && M.isCustomAllow(M.deliveryOrderAutoBill, context)) {
                                        if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                                            new OtherPrintReceipt(context, jsonObj).createOtherReceiptData();
                                        else {
                                            createReceiptData(true);
                                        }
                                    } else if (!M.isCustomAllow(M.deliveryOrderAutoBill, context))
                                        btnkitchenprint.performClick();
                                }

                                // Accept and cancel both broadcast "newonlineorder" so order lists
                                // reload.
                                if (status.equals("1") || status.equals("4")) {
                                    Intent custlist = new Intent("newonlineorder");
                                    context.sendBroadcast(custlist);
                                }
                                if (status.equals("4")) {
                                    // This local object hides the field, so the KDS cancel message
                                    // carries only action, orderid and order_no.
                                    JSONObject jsonObj = new JSONObject();
                                    if (status.equals("4")) jsonObj.put("action", "cancelOrder");
                                    jsonObj.put("orderid", orderid);
                                    jsonObj.put("order_no", order_no);
                                    sendToKDS(String.valueOf(jsonObj));
                                    if (cancelDialog != null && cancelDialog.isShowing())
                                        cancelDialog.dismiss();
                                }

                                // Statuses "7" and "3" both tell the KDS to finish the order.
                                if (status.equals("7") || status.equals("3")) {
                                    JSONObject jsonObj = new JSONObject();
                                    jsonObj.put("action", "finishOrder");
                                    jsonObj.put("orderid", orderid);
                                    jsonObj.put("order_no", order_no);
                                    sendToKDS(String.valueOf(jsonObj));
                                }

                                if (status.equals("3")) {
                                    order.setPayment_status("paid");
                                    InventoryHelper inventoryHelper = new InventoryHelper(context);
                                    inventoryHelper.addOrder(jsonObj);
                                }

                                // The transaction id is stored after the inventory step above, so
                                // that step sees the object without this txn_id.
                                if (txn_id != null) {
                                    order.setTxn_id(txn_id);
                                    jsonObj.put("txn_id", txn_id);
                                }
                            } catch (JSONException e) {

                            }
                            // This runs even when a JSON step above threw, because the exception
                            // is caught with an empty handler. In that case the status still
                            // changes but the later steps in the try block are skipped.
                            order.setStatus(status);
                            checkstatus();

                        }

                    } else {
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Loads the driver list and opens the dispatch dialog with the given status. A successful
     * response with an empty body reaches dispatchDialog as null, which it handles.
     */
    void getDriverList(String newStatus) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<Waiter>> itemcall = APIServiceHeader.createService(context, OrderAPI.class).getDriverList(M.getRestID(context), M.getRestUniqueID(context));
            itemcall.enqueue(new Callback<List<Waiter>>() {
                @Override
                public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<Waiter> item = response.body();
                        dispatchDialog(item, newStatus);
                    }
                }

                @Override
                public void onFailure(Call<List<Waiter>> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Loads rejection reasons for the cancel dialog. A successful empty body is passed on as null.
     */
    void fetchRejection() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).getRejections("").enqueue(new Callback<List<RejectionPojo>>() {
                @Override
                public void onResponse(Call<List<RejectionPojo>> call, Response<List<RejectionPojo>> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<RejectionPojo> item = response.body();
                        cancelOpenDialog(item);
                    }
                }

                @Override
                public void onFailure(Call<List<RejectionPojo>> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * The tracking dialog opens only when extra_json holds "tracking_url". The Gson body is turned
     * into a string so org.json can parse it. A null body becomes "null", which fails to parse, so
     * no dialog is shown.
     */
    void getTrack() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).porterTrackOrder(M.getRestID(context), M.getRestUniqueID(context), orderid).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        JsonObject item = response.body();
                        if (order.getExtra_json() != null) {
                            try {
                                JSONObject json = new JSONObject(order.getExtra_json());
                                new trackInfoDialog(context, getActivity(), new JSONObject(item + ""), json.getString("tracking_url")).show();
                            } catch (JSONException e) {

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * driverList is built in the same order as item, so a list position is also an index into
     * item.
     */
    private void dispatchDialog(List<Waiter> item, String newStatus) {
        List<String> driverList = new ArrayList<>();
        if (item != null && !item.isEmpty()) {
            for (Waiter waiter : item) {
                driverList.add(waiter.getUser_name());
            }
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dispatch);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ListView lvdriver = (ListView) dialog.findViewById(R.id.lvdriver);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rg);
        RadioButton rbself = (RadioButton) dialog.findViewById(R.id.rbself);
        RadioButton rbdriver = (RadioButton) dialog.findViewById(R.id.rbdriver);
        LinearLayout llself = (LinearLayout) dialog.findViewById(R.id.llself);
        LinearLayout lldriver = (LinearLayout) dialog.findViewById(R.id.lldriver);
        Button btndone = (Button) dialog.findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        // Reset so a selection made in an earlier dialog is not reused.
        selpos = -1;
        // This listener is registered before the setChecked calls below so those calls also set
        // the section visibility. With no drivers, choosing driver mode hides the Done button.
        rbself.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                llself.setVisibility(View.VISIBLE);
                lldriver.setVisibility(View.GONE);
                btndone.setVisibility(View.VISIBLE);
            } else {
                llself.setVisibility(View.GONE);
                lldriver.setVisibility(View.VISIBLE);
                if (driverList != null && driverList.size() > 0)
                    btndone.setVisibility(View.VISIBLE);
                else {
                    lldriver.setVisibility(View.INVISIBLE);
                    btndone.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.empty_driver_list), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // getOrder_type() must be non-null here. Customer-app orders cannot be self-delivered.
        if (order.getOrder_type().equals("customer_app")) {
            rbself.setVisibility(View.GONE);
        } else if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty()) {
            rg.setVisibility(View.GONE);
            if (order.getDelivery_type().equals("takeaway"))
                rbself.setChecked(true);
            else
                rbdriver.setChecked(true);
        } else
            rg.setVisibility(View.VISIBLE);
        // With no drivers, self delivery is forced.
        if (driverList.size() > 0) {
            ArrayAdapter driverAdapter = new ArrayAdapter(context, R.layout.inactive_table_row, R.id.txt, driverList);
            lvdriver.setAdapter(driverAdapter);
        } else {
            rbself.setChecked(true);
        }
        lvdriver.setOnItemClickListener((parent, view, position, id) -> {
            selpos = position;
        });
        btndone.setOnClickListener(v -> {
            // Self delivery goes on to payment mode instead of changing the status here.
            if (rbself.isChecked()) {
                dialog.dismiss();
                paymentMode();
            } else {
                if (selpos == -1) {
                    Toast.makeText(context, getString(R.string.driver_not_select), Toast.LENGTH_SHORT).show();
                } else {
                    // selpos can only be set by tapping a row, and rows exist only when item is
                    // non-empty.
                    Waiter model = item.get(selpos);
                    String driver_id = String.valueOf(model.getUser_id());
                    dialog.dismiss();
                    // Status "1" accepts the order with this driver. Any other status dispatches
                    // it as "5" with the driver id. Zomato and werafood also send the driver name
                    // and an empty coupon value, and unlisted order types go through updateStatus.
                    if ("1".equals(newStatus))
                        acceptOrder(model);
                    else if (order.getOrder_type().equals("zomato")) {
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(), null, null, null, null, null, null, null, null, null, model.getUser_name(), "", null, null);
                    } else if (order.getOrder_type().equals("werafood")) {
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(), null, null, null, null, null, null, null, null, null, model.getUser_name(), "", null, null);
                    } else if (order.getOrder_type().equals("customer_app")) {
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(), null, null, null, null, null, null, null, null, null, null, null, null, null);
                    } else
                        updateStatus("5", null, null, null, driver_id, null, null, null, null, null, null, null, null, null, null);
                }
            }

        });
        dialog.show();
    }


}
