package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.InventoryHelper;
import com.brileno.royalpos.model.CardListPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WalletAPI;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {

    String TAG = "TodaysOrderDetailFrag";
    /**
     * This is static, so every instance shares it. It must be set before any method here runs,
     * since they all dereference it without a null check.
     */
    public static Order_DetailsPojo order;
    String orderid = null, order_no;
    Context context;

    ConnectionDetector connectionDetector;
    double part_amt = 0.0;
    /**
     * This is a JSON copy of the order that is kept in step with it. Cancel, part payment and
     * transaction-id changes are written into it.
     */
    JSONObject jsonObj = new JSONObject();

    //Cancel Order
    Dialog cancelDialog;

    Button btnrefund, btnpartial, btnupdate, btnchange;

    TextView tvstatus;
    EditText et;

    //Change Payment
    Dialog changePTDialog;
    ChipCloud cc_pt;

    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    ArrayList<String> pnmlist = new ArrayList<>();
    /**
     * This is passed unchanged to both cancel endpoints and is never assigned in this class.
     */
    String inventory_consume = null;
    /**
     * This stays -1 until a row is picked in the payment list dialog.
     */
    int sel_pt_pos = -1;

    boolean isCancel = false;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    BottomSheetDialog dialog = null;

    void refundOrder(String cancel_reason, String cancel_note, String cancelMode) {

        // For types "1" and "3", isCancel is set before kitchenPrint() is called. This runs before
        // the connectivity check, so it happens even when the cancel request is never sent.
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            isCancel = true;
            kitchenPrint();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call;

            // Orders with a B2B invoice use the e-invoice cancel endpoint. Both endpoints take the
            // same arguments in the same order.
            if (order.getB2b_invoice_available() != null
                    && order.getB2b_invoice_available().equals("yes")) {
                call = orderAPI.cancelEInvoiceorder(
                        M.getRestID(context),
                        M.getRestUniqueID(context),
                        cancel_reason,
                        inventory_consume,
                        cancelMode,
                        dateTimeFormat.ymdhms.format(new Date()),
                        order.getGrand_total(),
                        cancel_note);
            } else {
                call = orderAPI.cancelorder(
                        M.getRestID(context),
                        M.getRestUniqueID(context),
                        cancel_reason,
                        inventory_consume,
                        cancelMode,
                        dateTimeFormat.ymdhms.format(new Date()),
                        order.getGrand_total(),
                        cancel_note);
            }
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        M.hideLoadingDialog();
                        // Here a getSuccess() of 0 counts as a successful cancel. checkBal,
                        // changePT and updatePart all test for 1 instead.
                        if (pojo != null && pojo.getSuccess() == 0) {
                            InventoryHelper helper = new InventoryHelper(context);
                            // jsonObj is handed over while it still holds the previous status. "4"
                            // is written into it only afterwards.
                            helper.cancelOrder(jsonObj);

                            if (cancelDialog != null && cancelDialog.isShowing())
                                cancelDialog.dismiss();
                            order.setStatus("4");
                            try {
                                jsonObj.put("order_status", "4"); // order cancelled
                            } catch (JSONException exception) {
                            }
                            btnrefund.setVisibility(View.GONE);
                            btnupdate.setVisibility(View.GONE);
                            btnchange.setVisibility(View.GONE);
                            btnpartial.setVisibility(View.GONE);
                            tvstatus.setText(R.string.refund);
                            EventBus.getDefault().post("updatePT");
                            getData();

                            // && binds tighter than ||. An order with a non-blank table name or a
                            // non-empty sitting goes to the offline-order store. Otherwise only
                            // "Take Away" and "Dinein" orders are looked up in the local order
                            // store.
                            if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty() || order.getSitting() != null && !order.getSitting().isEmpty()) {
                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                OfflineOrder offlineOrder = dbOfflineOrder.fetchData(order);
                                if (offlineOrder != null)
                                    dbOfflineOrder.cancelorder(offlineOrder.getId());
                            } else if (order.getOrder_type() != null && (order.getOrder_type().equals("Take Away") || order.getOrder_type().equals("Dinein"))) {
                                DBOrder dborder = new DBOrder(context);
                                LocalOrderPojo localOrderPojo = dborder.getInfo(order_no);
                                if (localOrderPojo != null) {
                                    try {
                                        String localOrderPojo_order_json = localOrderPojo.getOrder();
                                        JSONObject object = new JSONObject(localOrderPojo_order_json);
                                        // The local record is marked cancelled only if order
                                        // number, order time, restaurant id and unique id all
                                        // match. A missing key makes getString throw, and the
                                        // record is then left unchanged.
                                        if (object.getString("order_no").equals(order_no) &&
                                                object.getString("order_time").equals(order.getOrder_time()) &&
                                                object.getString("restaurant_id").equals(M.getRestID(context)) &&
                                                object.getString("rest_unique_id").equals(M.getRestUniqueID(context))) {
                                            object.put("order_status", "4");
                                            localOrderPojo.setOrder(String.valueOf(object));
                                            dborder.updateOrder(localOrderPojo);
                                        }
                                    } catch (JSONException exception) {
                                    }

                                }
                            }

                            if (M.isCustomAllow(M.key_reelo, context))
                                ReeloDialog.cancelOrderReelo(order.getOrder_no(), context);

                            // Pay mode "-6" is the wallet mode (setPT labels it with the wallet
                            // name). The customer's stored balance is refreshed after a wallet
                            // order is refunded. getPay_mode() must be non-null here.
                            if (M.isCustomAllow(M.canteen, context) && order.getPay_mode().equals("-6")) {
                                // for canteen app
                                checkBal();
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }

            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    // for canteen app
    public void checkBal() {

        DBCustomer dbCustomer = new DBCustomer(context);
        // Customers are matched by phone number. The first match and its first card are used, so
        // card_data must be non-empty and hold CardListPojo items.
        List<CustomerPojo> customerPojos = dbCustomer.searchCustomer(order.getCust_phone());
        if (connectionDetector.isConnectingToInternet() && !customerPojos.isEmpty()) {

            WalletAPI walletAPI = APIServiceHeader.createService(context, WalletAPI.class);
            Call<SuccessPojo> call;
            call = walletAPI.checkBalance(
                    M.getRestID(context),
                    customerPojos.get(0).getId(),
                    ((CardListPojo) customerPojos.get(0).getCard_data().get(0)).getId());
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null && pojo.getSuccess() == 1) {
                            DBCustomer dbCustomer = new DBCustomer(context);
                            // The new balance is stored against the order's customer id, not the
                            // id of the matched customer.
                            dbCustomer.updateCustBal(pojo.getCurrent_balance(), order.getCust_id());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    void getPaymentMode() {
        DBPaymentType db = new DBPaymentType(context);
        List<PaymentModePojo> payment_details = db.getPaymenttype();

        if (payment_details != null && !payment_details.isEmpty()) {
            if (plist == null)
                plist = new ArrayList<>();
            plist.clear();
            plist.addAll(payment_details);
            pnmlist.clear();

            // The matching index is removed only after the loop, so the list is not changed while
            // it is being iterated. Removing it from both lists keeps plist and pnmlist
            // index-aligned.
            int index = 0;
            int remove_index = -1;
            for (PaymentModePojo pojo : plist) {
                pnmlist.add(pojo.getType());
                // The order's current mode is left out only while the change-payment dialog is
                // open, so the mode it already has is not offered again. This path compares ids
                // against getPay_mode().
                if (changePTDialog != null && changePTDialog.isShowing() &&
                        order.getPayment_mode() != null) {
                    if (pojo.getId().equals(order.getPay_mode()))
                        remove_index = index;
                }
                index++;
            }

            if (remove_index > -1) {
                plist.remove(remove_index);
                pnmlist.remove(remove_index);
            }
            setPT();
        } else {
            // Payment modes come from the network only when the local table has none.
            if (connectionDetector.isConnectingToInternet()) {
                OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
                Call<List<PaymentModePojo>> call;

                call = orderAPI.getPaymentMode(M.getRestID(context), M.getRestUniqueID(context));
                call.enqueue(new Callback<List<PaymentModePojo>>() {
                    @Override
                    public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {

                        if (response.isSuccessful()) {
                            List<PaymentModePojo> payment_details = response.body();

                            if (payment_details != null) {

                                if (plist == null) plist = new ArrayList<>();
                                plist.clear();
                                plist.addAll(payment_details);

                                if (plist != null && !plist.isEmpty()) {

                                    pnmlist.clear();

                                    int index = 0;
                                    int remove_index = -1;
                                    for (PaymentModePojo pojo : plist) {
                                        pnmlist.add(pojo.getType());
                                        // Unlike the local path, this one compares names against
                                        // getPayment_mode().
                                        if (changePTDialog != null && changePTDialog.isShowing() &&
                                                order.getPayment_mode() != null) {
                                            if (pojo.getType().equals(order.getPayment_mode()))
                                                remove_index = index;
                                        }
                                        index++;
                                    }
                                    // For pay mode "-2" the current mode stays in the list.
                                    if (remove_index > -1 && !order.getPay_mode().equals("-2")) {
                                        plist.remove(remove_index);
                                        pnmlist.remove(remove_index);
                                    }
                                    setPT();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {

                    }
                });
            }
        }
    }

    private void setPT() {

        if (plist != null && !plist.isEmpty()) {
            // A refund-button tag of "0" shows the choices as chips in the change-payment dialog.
            // Any other tag shows them in a list dialog.
            if (btnrefund.getTag() != null && btnrefund.getTag().toString().equals("0")) {

                // The wallet entry is appended to both lists together so chip and row indexes
                // still map to plist. Repeat calls don't duplicate it because getPaymentMode
                // clears plist first.
                if (order.getPay_mode().equals("-6")) {
                    // for canteen app
                    PaymentModePojo pojo = new PaymentModePojo();
                    pojo.setId("-6");
                    pojo.setType(M.retriveVal(M.key_wallet_name, context));
                    pojo.setIs_rounding_on("off");
                    plist.add(pojo);
                    pnmlist.add(pojo.getType());
                }
                String[] pit = new String[pnmlist.size()];
                for (int i = 0; i < pnmlist.size(); i++) pit[i] = pnmlist.get(i);

                new ChipCloud.Configure()
                        .chipCloud(cc_pt)
                        .selectedFontColor(ContextCompat.getColor(context, R.color.white))
                        .deselectedFontColor(ContextCompat.getColor(context, R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(pit)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int index) {
                                // The field's tag holds the mode id and its text holds the mode
                                // name. Deselecting clears both.
                                et.setTag(plist.get(index).getId());
                                et.setText(plist.get(index).getType());
                            }

                            @Override
                            public void chipDeselected(int index) {
                                et.setTag("");
                                et.setText("");
                            }
                        })
                        .build();
            } else {

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_inactive_table);

                Window window = dialog.getWindow();
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ImageView ivclose = (ImageView) dialog.findViewById(R.id.ivclose);
                ivclose.setOnClickListener(view -> dialog.dismiss());

                ListView lvtable = (ListView) dialog.findViewById(R.id.lvtable);
                TextView tvheading = (TextView) dialog.findViewById(R.id.tvheading);
                tvheading.setText(context.getString(R.string.txt_payment_list));
                lvtable.setAdapter(new ArrayAdapter(context, R.layout.inactive_table_row, R.id.txt, pnmlist));

                lvtable.setOnItemClickListener((adapterView, view, i, l) -> {
                    // For pay mode "-2", picking a row pays the outstanding balance with that mode
                    // right away. Otherwise it only fills the field.
                    if (order.getPay_mode().equals("-2")) {
                        sel_pt_pos = i;
                        dialog.dismiss();
                        payBill(null);
                    } else {
                        et.setText(plist.get(i).getType());
                        et.setTag(plist.get(i).getId());
                        et.setError(null);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    private void payBill(String txn_id) {

        try {
            // The new entry covers what is still owed. For example, a grand total of "500" with
            // part_amt 200.0 gives 300.0.
            Double amt = Double.parseDouble(order.getGrand_total()) - part_amt;
            String part_payment_amt = order.getPart_payment_amt();
            // The existing part payments must be a JSON array string. Otherwise the JSONException
            // is swallowed and no update is sent.
            JSONArray jsonArray = new JSONArray(part_payment_amt);

            JSONObject object = new JSONObject();
            String time = dateTimeFormat.ymdhms.format(new Date());
            // sel_pt_pos must already index plist. Only the list dialog sets it before calling
            // here.
            object.put("payment_mode_text", plist.get(sel_pt_pos).getType());
            object.put("payment_mode", plist.get(sel_pt_pos).getId());
            object.put("amount", amt);
            object.put("paid_at", time);
            if (txn_id != null)
                object.put("txn_id", txn_id);

            jsonArray.put(object);
            // The order and jsonObj are updated before the server confirms, so they hold the new
            // entry even if updatePart fails.
            order.setPart_payment_amt(String.valueOf(jsonArray));
            jsonObj.put("part_payment_amt", order.getPart_payment_amt());
            updatePart(String.valueOf(jsonArray), time);
        } catch (JSONException e) {
        }
    }

    public void changePT(String type, String val, String txn_id) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call;

            call = orderAPI.updateOrderPayment(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    orderid,
                    type,
                    M.getWaiterid(context),
                    txn_id);

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo.getSuccess() == 1) {
                            // The order keeps the mode name (val), while the request sends type.
                            // The dialog is assumed to be open when this succeeds.
                            order.setPayment_mode(val);
                            order.setTxn_id(txn_id);
                            try {
                                jsonObj.put("txn_id", txn_id);
                            } catch (JSONException e) {
                            }
                            EventBus.getDefault().post("updatePT");
                            Toast.makeText(context, R.string.update_success_msg, Toast.LENGTH_SHORT).show();
                            changePTDialog.dismiss();
                        } else {
                            Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    public void updatePart(String part_pay_txt, String paid_at) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call;

            call = orderAPI.updatePayment(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    orderid,
                    part_pay_txt, paid_at);

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo.getSuccess() == 1) {
                            // A "dinein" order with a table id is updated in the offline-order
                            // store by order number. All other orders are updated in the local
                            // order store by order_no.
                            if (order.getOrder_type() != null && order.getOrder_type().equals("dinein") &&
                                    order.getTable_id() != null && !order.getTable_id().isEmpty()) {
                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                dbOfflineOrder.updatePart(part_pay_txt, order.getOrder_no());

                            } else {
                                DBOrder dborder = new DBOrder(context);
                                LocalOrderPojo localOrderPojo = dborder.getInfo(order_no);
                                if (localOrderPojo != null) {
                                    try {
                                        String localOrderPojo_order_json = localOrderPojo.getOrder();
                                        JSONObject object = new JSONObject(localOrderPojo_order_json);
                                        object.put("part_payment_amt", part_pay_txt);
                                        // The flag is set to "no" together with the new payment
                                        // list.
                                        object.put("part_payment_flag", "no");
                                        Log.d(TAG, "json:" + object);
                                        localOrderPojo.setOrder(String.valueOf(object));
                                        dborder.updateOrder(localOrderPojo);
                                    } catch (JSONException exception) {
                                    }
                                }
                            }
                            // Once the payment list is saved, the partial-payment button is
                            // hidden.
                            btnpartial.setVisibility(View.GONE);
                            EventBus.getDefault().post("updatePT");
                            setPart(part_pay_txt);
                        }else{
                            Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }
}
