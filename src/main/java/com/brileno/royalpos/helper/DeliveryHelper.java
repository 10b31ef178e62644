/*
 * Moves a delivery or online order through its statuses. performListClick fetches the order, then,
 * depending on the action tag, accepts, cancels, marks it ready, dispatches it or delivers it,
 * using dialogs for cancel reasons, drivers and payment. Every dialog and request reads the order
 * object and the payment fields that getData stores, so getData must succeed first. Each action
 * ends in one of two senders: changeStatus, which picks one of three REST calls by order type, or
 * updateStatus, a single call that also carries payment, part-payment and refund data. Accepting
 * an order prints kitchen tickets and, optionally, a bill.
 */
package com.brileno.royalpos.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.dialog.CustWalletDialog;
import com.brileno.royalpos.dialog.OutofStockItemDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.PreparationTimeDialog;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.RejectionPojo;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WeraFoodAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one order at a time. The fields below are overwritten by each getData response and each
 * opened dialog, so an instance serves one action flow at a time, and its view fields point at the
 * most recently opened dialog.
 */
public class DeliveryHelper {
    Context context;
    private SharedPreferences sharedPrefs = null;
    PrintFormat pf;
    DateTimeFormat dateTimeFormat;
    ConnectionDetector connectionDetector;
    Activity activity;
    /**
     * Row index of the driver picked in the dispatch list. -1 means none; it is reset each time
     * the dispatch dialog opens and checked before a driver is used.
     */
    int selpos = -1;
    String cashprintermodel, cashprintertarget, kitchenprintermodel, kitchenprintertarget;
    RoundHelper roundHelper;
    /**
     * Set only from a successful getData response. Every dialog and status call below dereferences
     * it, so none of them may run before that response arrives.
     */
    Order_DetailsPojo order;
    /**
     * payment_mode holds the chosen payment type id ("-6" for the wallet entry that setchips adds)
     * and payment_mode_text its label. cash and return_cash carry the tendered amount and change
     * as strings, empty when not paying cash. orderid is the id sent with every status request.
     */
    String payment_mode, payment_mode_text, cash, return_cash, orderid;
    /**
     * When true, delivering skips the payment dialog and sends status "3" as paid, using the
     * order's own pay mode.
     */
    boolean isOnlineOrder = false;
    /**
     * paymentMode recreates paydialog and payClick dismisses it. cancelDialog is kept so that a
     * successful cancel in changeStatus or updateStatus can close it.
     */
    Dialog paydialog, cancelDialog;
    EditText editText;
    /**
     * Change due, computed as the entered amount minus the grand total. It is recomputed on every
     * amount edit and sent as return_cash for cash payments.
     */
    double retamount;
    CustWalletDialog custWalletDialog;
    /**
     * The payment dialog's total views keep their raw numeric values in their view tags; the text
     * is for display only. Rounding, change and the sent totals are all computed from the tags.
     */
    TextView txtreturnamt, tvamt, tvgrand, tvpay, tvrounding;
    String TAG = "DeliveryHelper", last4digit = "";
    LinearLayout llcal, llamount, llrounding;
    /**
     * chip_cloud_preset shows quick cash amounts.
     */
    ChipCloud chip_cloud_preset;
    /**
     * Built by the payment dialog's done handler only for cash when rounding format is on. It is
     * cleared at the start of every done press, so a null value means no rounding data is sent.
     */
    JSONObject roundingJson = null;
    /**
     * Both the cancel dialog and the payment dialog reassign this field, so setchips always
     * configures the chips of whichever dialog opened last. In the cancel dialog its tag holds the
     * selected refund payment type id, empty when none is chosen.
     */
    ChipCloud chipCloud;

    /**
     * Prepares printing before any order is handled: it reads the printer models and targets,
     * calls AidlUtil.connectPrinterService, and loads Globals and KitchenGlobals from the default
     * shared preferences. sharedPrefs is fetched first because both loadPreferences calls take it.
     */
    public DeliveryHelper(Context context, Activity activity) {
        cash = "";
        return_cash = "";
        this.context = context;
        this.activity = activity;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        dateTimeFormat = new DateTimeFormat();
        roundHelper = new RoundHelper(context);
        connectionDetector = new ConnectionDetector(context);

        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        kitchenprintermodel = M.getKitchenPrinterModel(context);
        kitchenprintertarget = M.getKitchenPrinterIP(context);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        AidlUtil.getInstance().connectPrinterService(context);
        Globals.loadPreferences(sharedPrefs);
        KitchenGlobals.loadPreferences(sharedPrefs);
        AppConst.checkSame(context);
    }

    /** The wallet top-up started from the open wallet dialog came back (DeliverOrderListActivity). */
    public void walletToppedUp() {
        // custWalletDialog stays assigned after it is dismissed, so the isShowing check keeps a
        // closed dialog from searching again.
        if (custWalletDialog != null && custWalletDialog.isShowing())
            custWalletDialog.search_cust();
    }

    /**
     * Entry point from the order list. It stores the id for the later status calls, then getData
     * loads the order and runs the action named by StatusTag: "acceptOrder", "cancelOrder",
     * "deliverOrder", "readyOrder" or "dispatchOrder". Any other tag only loads the order.
     */
    public void performListClick(String orderid, String StatusTag) {
        this.orderid = orderid;
        getData(orderid, StatusTag);
    }

    /**
     * Works only online; offline it shows a toast and loads nothing. The request is asynchronous,
     * so the chosen action runs in onResponse after order, payment_mode, payment_mode_text, cash
     * and return_cash have been refreshed from the server copy.
     */
    private void getData(String orderid, String Tag) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).
                    orderDeliveryDetail(M.getRestID(context), M.getRestUniqueID(context), orderid)
                    .enqueue(new Callback<Order_DetailsPojo>() {
                        @Override
                        public void onResponse(Call<Order_DetailsPojo> call, Response<Order_DetailsPojo> response) {

                            // Every outcome hides the loading dialog, including an error response
                            // and a failure, so it never stays up.
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                Order_DetailsPojo order = response.body();
                                // A null body skips every action and leaves the previously loaded
                                // order in place.
                                if (order != null) {
                                    DeliveryHelper.this.order = order;
                                    // Both payment fields start as the order's payment mode
                                    // string. Selecting a payment chip later replaces them with
                                    // the chosen type's id and label.
                                    payment_mode = DeliveryHelper.this.order.getPayment_mode();
                                    payment_mode_text = DeliveryHelper.this.order.getPayment_mode();
                                    cash = DeliveryHelper.this.order.getCash();
                                    return_cash = DeliveryHelper.this.order.getChange_cash();
                                    // Accepting straight from the list passes no waiter, so
                                    // acceptOrder sends "0" as the assigned operator.
                                    if (Tag.equals("acceptOrder")) {
                                        acceptOrder(null);
                                    } else if (Tag.equals("cancelOrder")) {
                                        // When the cancel PIN setting is "enable", a PIN dialog
                                        // checked against the stored PIN guards the cancel;
                                        // otherwise a yes/no confirmation does. Either way,
                                        // "zomato" orders fetch the server's rejection reasons
                                        // first, because cancelOpenDialog reads them from its
                                        // varargs; other types open the cancel dialog directly.
                                        String key_pin_status = M.retriveVal(M.pin_status_cancelOrder, context);
                                        if (key_pin_status != null && key_pin_status.equals("enable")) {
                                            PinLoginDialog loginDialog = new PinLoginDialog(context);
                                            String key_pin = M.retriveVal(M.pin_cancelOrder, context);
                                            loginDialog.setResultPin(key_pin);
                                            loginDialog.setText(context.getString(R.string.cancel_order), "");
                                            loginDialog.setResult(() -> {
                                                if (DeliveryHelper.this.order.getOrder_type().equalsIgnoreCase("zomato")) {
                                                    fetchRejection();
                                                } else {
                                                    cancelOpenDialog();
                                                }
                                            });
                                            loginDialog.show();
                                        } else {
                                            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                                    .setTitle(context.getString(R.string.alert_titlecancel_order))
                                                    .setMessage(context.getString(R.string.alert_msg_cancel_order))
                                                    .setNegativeButton(android.R.string.no, null)
                                                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                                                        if (order.getOrder_type().equalsIgnoreCase("zomato")) {
                                                            fetchRejection();
                                                        } else {
                                                            cancelOpenDialog();
                                                        }
                                                    }).create().show();
                                        }

                                    } else if (Tag.equals("deliverOrder")) {

                                        // Paid customer_app orders are closed at once with status
                                        // "3", and the stored part-payment JSON goes into the
                                        // part_payment_amt slot. Other paid orders go through
                                        // updateStatus with their stored pay mode, cash and
                                        // change. Unpaid orders open the payment dialog, whose
                                        // done button ends in payClick.
                                        if (DeliveryHelper.this.order.getOrder_type().equals("customer_app") && DeliveryHelper.this.order.getPayment_status().equals("paid")) {

                                            changeStatus("3", null, null, null, DeliveryHelper.this.order.getGrand_total(), null, null, DeliveryHelper.this.order.getRounding_json(), DeliveryHelper.this.order.getPart_payment_amt(),
                                                    "paid", null, null, null, null, null, null, null, null, null, null, null, null);
                                        } else if (isOnlineOrder) {
                                            changeStatus("3", null, null, null, DeliveryHelper.this.order.getGrand_total(), null, null, DeliveryHelper.this.order.getRounding_json(), DeliveryHelper.this.order.getPay_mode(),
                                                    "paid", null, null, null, null, null, null, null, null, null, null, null, null);
                                        } else {
                                            if (DeliveryHelper.this.order.getPayment_status().equals("paid")) {
                                                updateStatus("3", DeliveryHelper.this.order.getPay_mode(), DeliveryHelper.this.order.getCash(), DeliveryHelper.this.order.getChange_cash(), null, null, DeliveryHelper.this.order.getGrand_total(),
                                                        null, null, null, null, null, null, null, null);
                                            } else {
                                                paymentMode();
                                            }
                                        }
                                    } else if (Tag.equals("readyOrder")) {
                                        // Marking an order ready sends status "7" with no other
                                        // data.
                                        changeStatus("7", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                                    } else if (Tag.equals("dispatchOrder")) {
                                        // Delivery orders of type takeaway need no driver, so they
                                        // follow the same paid/unpaid split as deliverOrder. Other
                                        // orders need a driver: a missing driver id (null, empty
                                        // or "0") loads the driver list, while an already assigned
                                        // driver goes straight to payment.
                                        if (DeliveryHelper.this.order.getOrder_type().equalsIgnoreCase("delivery") && DeliveryHelper.this.order.getDelivery_type() != null && DeliveryHelper.this.order.getDelivery_type().equals("takeaway")) {
                                            if (DeliveryHelper.this.order.getPayment_status().equals("paid")) {
                                                updateStatus("3", DeliveryHelper.this.order.getPay_mode(), DeliveryHelper.this.order.getCash(), DeliveryHelper.this.order.getChange_cash(), null, null, DeliveryHelper.this.order.getGrand_total(),
                                                        null, null, null, null, null, null, null, null);
                                            } else {
                                                paymentMode();
                                            }
                                        } else {
                                            if (DeliveryHelper.this.order.getDriver_id() == null || DeliveryHelper.this.order.getDriver_id().isEmpty() || DeliveryHelper.this.order.getDriver_id().equals("0")) {
                                                // The "5" arrives in dispatchDialog as its second
                                                // parameter and is sent as the status once a driver
                                                // is chosen.
                                                getDriverList("5");
                                            } else {
                                                paymentMode();
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (M.pDialog != null && M.pDialog.isShowing())
                                    M.hideLoadingDialog();
                            }

                        }

                        @Override
                        public void onFailure(Call<Order_DetailsPojo> call, Throwable t) {
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Needs GenerateToken to return an object; a null result accepts nothing. If the "orderno" or
     * "token" key is missing, an empty string is sent in its place. "werafood" orders wait for a
     * preparation time, and status "1" is sent only when that dialog closes with a non-empty tm,
     * so closing it without one leaves the order unaccepted. Other types send status "1" with the
     * waiter's user id as the assigned operator, or "0" when there is no waiter.
     */
    private void acceptOrder(Waiter waiter) {
        GenerateToken generateToken = new GenerateToken();
        JSONObject tokenObj = generateToken.generateToken(context);
        if (tokenObj != null) {
            try {
                String oid = "";
                if (tokenObj.has("orderno"))
                    oid = tokenObj.getString("orderno");
                String token = "";
                if (tokenObj.has("token"))
                    token = tokenObj.getString("token");
                if (order.getOrder_type().equalsIgnoreCase("werafood")) {
                    PreparationTimeDialog prepTimeDialog = new PreparationTimeDialog(context);
                    // These are copied into effectively final locals because the dismiss lambda
                    // captures them.
                    String finalOid = oid;
                    String finalToken = token;
                    prepTimeDialog.setOnDismissListener(dialogInterface -> {
                        if (prepTimeDialog.tm != null && !prepTimeDialog.tm.isEmpty())
                            changeStatus("1", finalOid, finalToken, null, null, null, null, null, null, null, null,
                                    null, null, null, null, null, prepTimeDialog.tm, null, null, null, null, null);
                    });
                    prepTimeDialog.show();

                } else {
                    if (waiter != null)
                        changeStatus("1", oid, token, String.valueOf(waiter.getUser_id()), null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null, null);
                    else
                        changeStatus("1", oid, token, "0", null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null, null);
                }
            } catch (JSONException e) {
                // On a JSON error only the stack trace is printed and no status is sent.
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads the rejection reasons used when cancelling "zomato" orders. Only a successful response
     * opens the cancel dialog, passing the list as its first vararg. A failure or going offline
     * just ends the flow.
     */
    void fetchRejection() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .getRejections("")
                    .enqueue(new Callback<List<RejectionPojo>>() {
                        @Override
                        public void onResponse(Call<List<RejectionPojo>> call, Response<List<RejectionPojo>> response) {
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();

                            if (response.isSuccessful()) {
                                List<RejectionPojo> list = response.body();
                                cancelOpenDialog(list);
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
     * Builds the cancel form. For "zomato" orders the first vararg must be the rejection list,
     * because both the reason adapter and the submitted rejection id index into it; other types
     * use string-array resources and ignore the varargs. chipCloud is pointed at this dialog's
     * chips before getPaymentMode("1") configures them, so the selected refund payment type ends
     * up in chipCloud's tag.
     */
    private void cancelOpenDialog(List<RejectionPojo>... rejectionPojoList) {
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        cancelDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final LinearLayout llInv = (LinearLayout) cancelDialog.findViewById(R.id.ll_inv);
        final LinearLayout llRefund = (LinearLayout) cancelDialog.findViewById(R.id.ll_refund);
        final Spinner spnreason = (Spinner) cancelDialog.findViewById(R.id.spnreason);
        final EditText etreason = (EditText) cancelDialog.findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));
        final TextView btnsubmit = (TextView) cancelDialog.findViewById(R.id.btnsubmit);
        final TextView refund_amt = (TextView) cancelDialog.findViewById(R.id.tvrefund_amt);
        final RadioButton rbyes = (RadioButton) cancelDialog.findViewById(R.id.rbyes);
        rbyes.setTypeface(AppConst.font_regular(context));
        final RadioButton rbno = (RadioButton) cancelDialog.findViewById(R.id.rbno);
        rbno.setTypeface(AppConst.font_regular(context));
        rbno.setChecked(true);
        ImageView ivClose = (ImageView) cancelDialog.findViewById(R.id.ivclose);
        chipCloud = (ChipCloud) cancelDialog.findViewById(R.id.cc_pt);
        // An empty tag means no refund payment type has been chosen; submit checks this for paid
        // non-"zomato" orders.
        chipCloud.setTag("");
        TextInputLayout tilr = (TextInputLayout) cancelDialog.findViewById(R.id.tilreason);
        tilr.setTypeface(AppConst.font_regular(context));
        final EditText etselreason = (EditText) cancelDialog.findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));
        LinearLayout lloutotstock = (LinearLayout) cancelDialog.findViewById(R.id.lloutofstock);
        TextView tvitems = (TextView) cancelDialog.findViewById(R.id.tvitems);
        boolean isZomato = order.getOrder_type().equalsIgnoreCase("zomato");
        // The refund block and its payment-type chips appear for paid non-"zomato" orders and for
        // any order whose part payment flag is "yes".
        if ((!isZomato && order.getPayment_status() != null && order.getPayment_status().equals("paid")) || order.getPart_payment_flag().equals("yes")) {
            getPaymentMode("1");
            llRefund.setVisibility(View.VISIBLE);
        } else {
            llRefund.setVisibility(View.GONE);
        }
        llInv.setVisibility(View.GONE);
        // The refund is the sum of the part-payment tenders, or else the grand total; for example,
        // [{"amount":"150"},{"amount":"50.5"}] gives 200.5. The raw number stays in the view's
        // tag, which is what submit sends. A zero amount or unparsable JSON hides the block, so no
        // refund amount is sent.
        try {
            if (order.getPart_payment_flag().equals("yes")) {
                JSONArray jsonArray = new JSONArray(order.getPart_payment_amt());
                Double amt = 0.0;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Double tender_amt = Double.parseDouble(jsonArray.getJSONObject(i).getString("amount"));
                        amt += tender_amt;
                    }
                }
                refund_amt.setText(AppConst.currency + pf.setFormat(String.valueOf(amt)));
                refund_amt.setTag(String.valueOf(amt));
            } else {
                refund_amt.setText(AppConst.currency + pf.setFormat(order.getGrand_total()));
                refund_amt.setTag(order.getGrand_total());
            }
            if (Double.parseDouble(refund_amt.getTag().toString()) == 0) {
                llRefund.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            llRefund.setVisibility(View.GONE);
        }


        // "zomato" reasons come from the server list in the same order, so a spinner position maps
        // back to a rejection id. "werafood" and all other types use fixed string arrays. The
        // "werafood" comparison is case-sensitive, while the "zomato" comparison ignores case.
        ArrayAdapter<String> aa;
        if (order.getOrder_type().equalsIgnoreCase("zomato")) {
            List<String> list1 = new ArrayList<String>();
            for (RejectionPojo pojo : rejectionPojoList[0]) {
                list1.add(pojo.getMessage());
            }

            aa = new ArrayAdapter<String>(context, R.layout.business_type_row, R.id.txt, list1);

        } else if (order.getOrder_type().equals("werafood")) {
            aa = new ArrayAdapter<String>(context,
                    R.layout.business_type_row, R.id.txt, context.getResources().getStringArray(R.array.wf_reason_list));
        } else {
            aa = new ArrayAdapter<String>(context,
                    R.layout.business_type_row, R.id.txt, context.getResources().getStringArray(R.array.reason_list));
        }

        spnreason.setAdapter(aa);
        ArrayAdapter<String> finalAa = aa;
        // Copies the choice into etselreason, the field the user taps to open the spinner. For
        // non-"zomato" types, the last list entry reveals the free-text reason. For "zomato", the
        // reason "Items out of stock" (compared ignoring case) reveals the out-of-stock item
        // picker.
        spnreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                etselreason.setText(spnreason.getSelectedItem().toString());
                if (!order.getOrder_type().equalsIgnoreCase("zomato")) {
                    if (position == finalAa.getCount() - 1) {
                        etreason.setVisibility(View.VISIBLE);
                    } else {
                        etreason.setVisibility(View.GONE);
                    }
                } else {
                    etreason.setVisibility(View.GONE);
                    if (etselreason.getText().toString().equalsIgnoreCase("Items out of stock"))
                        lloutotstock.setVisibility(View.VISIBLE);
                    else
                        lloutotstock.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Passes the previously chosen item ids, kept in tvitems' tag, into the picker. When the
        // picker closes with a selection, the item names go to tvitems, the item ids to tvitems'
        // tag, and the dish ids to lloutotstock's tag, which submit sends as outofstockdishid.
        lloutotstock.setOnClickListener(view -> {
            OutofStockItemDialog outofStockItemDialog = new OutofStockItemDialog(context, activity, order.getOrder_details()
                    , tvitems.getTag() != null ? tvitems.getTag().toString() : null);
            outofStockItemDialog.setOnDismissListener(dialogInterface -> {
                if (outofStockItemDialog.itemName != null) {
                    tvitems.setText(outofStockItemDialog.itemName);
                    tvitems.setTag(outofStockItemDialog.itemId);
                    lloutotstock.setTag(outofStockItemDialog.dishId);
                }
            });
            outofStockItemDialog.show();
        });
        etselreason.setOnClickListener(view -> spnreason.performClick());
        // The checks run in order and stop at the first failure: an empty free-text reason when
        // the last entry is chosen, then a missing refund payment type on a paid non-"zomato"
        // order, then a missing out-of-stock item for a "zomato" order.
        btnsubmit.setOnClickListener(v -> {

            if (etreason.getVisibility() == View.VISIBLE && spnreason.getSelectedItemPosition() == aa.getCount() - 1 && etreason.getText().toString().trim().length() == 0) {
                etreason.setError(context.getString(R.string.empty_reason));
            } else if (!order.getOrder_type().equalsIgnoreCase("zomato") && order.getPayment_status() != null && order.getPayment_status().equals("paid") && chipCloud.getTag().toString().length() == 0) {
                Toast.makeText(context, context.getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            } else if (order.getOrder_type().equalsIgnoreCase("zomato") && etselreason.getText().toString().equalsIgnoreCase("Items out of stock") && tvitems.getTag() == null)
                Toast.makeText(context, "Please select out of stock item", Toast.LENGTH_SHORT).show();
            else {
                String resn, selected_rejection_id = null, subreason = null;
                // "werafood" always sends the spinner text, even on its last entry, because its
                // sub-reason code is derived from that text's position. The other types send the
                // typed text when the last entry is chosen.
                if (etreason.getVisibility() == View.VISIBLE && !order.getOrder_type().equals("werafood") && spnreason.getSelectedItemPosition() == aa.getCount() - 1)
                    resn = etreason.getText().toString();
                else {
                    resn = String.valueOf(spnreason.getSelectedItem());
                    if (order.getOrder_type().equalsIgnoreCase("zomato")) {
                        // The spinner position indexes the same list that filled the adapter, so
                        // it yields the server's rejection id.
                        selected_rejection_id = rejectionPojoList[0].get(spnreason.getSelectedItemPosition()).getId();
                    }
                }
                String paymentmode = null;
                if (!order.getOrder_type().equalsIgnoreCase("zomato") && order.getPayment_status() != null && order.getPayment_status().equals("paid")) {
                    paymentmode = chipCloud.getTag().toString();
                }
                String amount_to_return = null;
                if (llRefund.getVisibility() == View.VISIBLE)
                    amount_to_return = refund_amt.getTag().toString();
                String inv_status = null;
                // Sent only when inventory tracking is "true". The value is the tag of the checked
                // radio button from the layout, and "no" is checked by default.
                if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                    if (rbyes.isChecked())
                        inv_status = rbyes.getTag().toString();
                    else if (rbno.isChecked())
                        inv_status = rbno.getTag().toString();
                }
                if (order.getOrder_type().equals("werafood")) {

                    // The sub-reason is the reason's 1-based position in the adapter; for example,
                    // the third entry gives "3". ArrayAdapter.getPosition returns -1 for text it
                    // does not hold, which would give "0".
                    subreason = String.valueOf(aa.getPosition(resn) + 1);
                    changeStatus("4", null, null, null, null, null, null, null, null, null,
                            null, inv_status, resn, dateTimeFormat.ymdhms.format(new Date()), amount_to_return, paymentmode,
                            null, subreason, null
                            , null, null, null);
                } else if (order.getOrder_type().equals("customer_app")) {
                    changeStatus("4", null, null, null, null, null, null, null, null, null,
                            null, inv_status, resn, dateTimeFormat.ymdhms.format(new Date()), amount_to_return, paymentmode,
                            null, null, null
                            , null, null, null);
                } else if (order.getOrder_type().equals("zomato")) {
                    // A "zomato" cancel sends only the reason, the timestamp, the rejection id and
                    // the out-of-stock dish ids; it sends no inventory, refund or payment-mode
                    // data.
                    String outofstockdishid = null;
                    if (tvitems.getTag() != null)
                        outofstockdishid = lloutotstock.getTag().toString();
                    changeStatus("4", null, null, null, null, null, null, null, null, null,
                            null, null, resn, dateTimeFormat.ymdhms.format(new Date()), null, null,
                            null, null, null, null, selected_rejection_id, outofstockdishid);
                } else {
                    // The remaining order types cancel through updateStatus, which also sends "no"
                    // as the part payment flag for status "4".
                    updateStatus("4", null, null, null, null, null, null, null, null, null,
                            inv_status, resn, dateTimeFormat.ymdhms.format(new Date()), amount_to_return, paymentmode);
                }
            }
        });


        ivClose.setOnClickListener(view -> {
            cancelDialog.dismiss();
        });
        cancelDialog.show();

    }

    /**
     * Reads payment types from the local DBPaymentType table. If none are stored, no chips are
     * built at all, not even the wallet entry, and for tag "0" the cash preset amounts are skipped
     * as well.
     */
    void getPaymentMode(String tag) {
        List<PaymentModePojo> list = new DBPaymentType(context).getPaymenttype();
        if (list != null && !list.isEmpty()) {
            setchips(list, tag);
        }
    }

    CustomerPojo walletCustomer;
    String wallet_bal;

    /**
     * When both wallet settings are "enable", adds a wallet pseudo-type with id "-6" to the
     * caller's list, so that chip indexes into plist line up with the labels. Tag "1" builds the
     * cancel dialog's chips, which only record the chosen id in chipCloud's tag. Any other tag
     * builds the payment dialog's chips, which update payment_mode, the rounding and the cash
     * views, and start on the first chip.
     */
    public void setchips(final List<PaymentModePojo> plist, String tag) {
        List<String> idlist = new ArrayList<>();
        List<String> nmlist = new ArrayList<>();
        String key_wallet = M.retriveVal(M.key_wallet, context);
        String key_wallet_setting = M.retriveVal(M.key_wallet_setting, context);
        if (key_wallet != null && key_wallet.equals("enable") && key_wallet_setting != null && key_wallet_setting.equals("enable")) {
            PaymentModePojo pmpojo = new PaymentModePojo();
            pmpojo.setId("-6");
            pmpojo.setType(M.retriveVal(M.key_wallet_name, context));
            pmpojo.setIs_rounding_on("off");
            plist.add(pmpojo);
        }
        if (plist.size() > 0) {
            for (PaymentModePojo pmpojo : plist) {
                String id = pmpojo.getId();
                String type = pmpojo.getType();
                idlist.add(id);
                nmlist.add(type);
            }

            // The labels keep plist's order, so the index a chip listener receives is also an
            // index into plist.
            final String[] labels = new String[nmlist.size()];
            for (int i = 0; i < nmlist.size(); i++) {
                labels[i] = nmlist.get(i);
            }
            if (tag.equals("1")) {
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .selectedFontColor(context.getResources().getColor(R.color.white))
                        .deselectedFontColor(context.getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(labels)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int index) {
                                chipCloud.setTag(plist.get(index).getId());
                            }

                            @Override
                            public void chipDeselected(int index) {
                                chipCloud.setTag("");
                            }
                        })
                        .build();
            } else {
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .selectedFontColor(context.getResources().getColor(R.color.white))
                        .deselectedFontColor(context.getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(labels)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int index) {
                                payment_mode = plist.get(index).getId();
                                payment_mode_text = plist.get(index).getType();
                                String is_rounding_on = plist.get(index).getIs_rounding_on();
                                // Rounding is recomputed from the unrounded totals each time a
                                // mode is picked: the previous rounding is first subtracted from
                                // the grand and payable tags. For example, a grand tag of 102.50
                                // with a rounding tag of 0.13 gives back 102.37 before the new
                                // mode's rounding is applied, so switching modes never stacks two
                                // roundings.
                                if (M.getRoundFormat(context)) {
                                    Double original_total = Double.parseDouble(tvgrand.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                                    Double pay_total = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                                    if (is_rounding_on != null && is_rounding_on.equals("on")) {
                                        llrounding.setVisibility(View.VISIBLE);
                                        String interval_grandtotal = roundHelper.applyRoundFormat(original_total);
                                        tvgrand.setText(AppConst.currency + " " + interval_grandtotal);
                                        tvgrand.setTag(interval_grandtotal);
                                        String interval_paytotal = roundHelper.applyRoundFormat(pay_total);
                                        tvpay.setText(AppConst.currency + interval_paytotal);
                                        tvpay.setTag(interval_paytotal);
                                        // The rounding difference keeps its sign in tvrounding's
                                        // tag. The done handler later subtracts it from the
                                        // payable amount to record original_total.
                                        Double grand_diff = Double.parseDouble(interval_grandtotal) - original_total;
                                        tvrounding.setText(":" + AppConst.currency + pf.setFormat(String.valueOf(grand_diff)));
                                        tvrounding.setTag(String.valueOf(grand_diff));
                                    } else {
                                        tvgrand.setText(AppConst.currency + pf.setFormat(String.valueOf(original_total)));
                                        tvgrand.setTag(pf.setFormat(String.valueOf(original_total)));
                                        tvpay.setText(AppConst.currency + pf.setFormat(String.valueOf(pay_total)));
                                        tvpay.setTag(pf.setFormat(String.valueOf(pay_total)));
                                        llrounding.setVisibility(View.INVISIBLE);
                                        tvrounding.setTag("0");
                                    }
                                } else {
                                    llrounding.setVisibility(View.INVISIBLE);
                                    tvrounding.setTag("0");
                                }
                                // Cash, matched by its label ignoring case, shows the quick-amount
                                // chips and the amount area. The wallet id "-6" opens the wallet
                                // dialog. Every other mode hides the cash views and resets the
                                // change text.
                                if (payment_mode_text.equalsIgnoreCase("cash")) {
                                    chip_cloud_preset.setVisibility(View.VISIBLE);
                                    llamount.setVisibility(View.VISIBLE);
                                } else if (payment_mode.equals("-6")) {
                                    // The wallet choice starts cleared and is set only when the
                                    // wallet dialog's button confirms; a "credit" tag also
                                    // requires an extra yes. The dialog is seeded with the order's
                                    // grand total and the customer's name and phone.
                                    wallet_bal = null;
                                    walletCustomer = null;
                                    CustomerPojo customer = new CustomerPojo();
                                    customer.setName(order.getCust_name());
                                    customer.setPhone_no(order.getCust_phone());
                                    custWalletDialog = new CustWalletDialog(context, activity, Double.parseDouble(order.getGrand_total()), customer, view -> {
                                        if (view.getTag().toString().equals("credit")) {
                                            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                                    .setTitle(R.string.txt_are_sure)
                                                    .setMessage(R.string.wallet_credit_alert_msg)
                                                    .setNegativeButton(android.R.string.no, null)
                                                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                                                        walletCustomer = custWalletDialog.walletCust;
                                                        wallet_bal = String.valueOf(custWalletDialog.ava_bal);
                                                        custWalletDialog.dismiss();

                                                    }).create().show();
                                        } else {
                                            walletCustomer = custWalletDialog.walletCust;
                                            wallet_bal = String.valueOf(custWalletDialog.ava_bal);
                                            custWalletDialog.dismiss();
                                        }
                                    });
                                    custWalletDialog.setOnDismissListener(dialogInterface -> {
                                        if (walletCustomer == null) {
                                            chipCloud.chipSelected(0);
                                            chipCloud.chipDeselected(0);
                                        }
                                    });
                                    custWalletDialog.show();
                                } else {
                                    chip_cloud_preset.setVisibility(View.INVISIBLE);
                                    llamount.setVisibility(View.GONE);
                                    txtreturnamt.setText(AppConst.currency + " " + "0.0");
                                }


                            }

                            // Deselecting clears both fields, and the done button then reports a
                            // missing payment type.
                            @Override
                            public void chipDeselected(int i) {
                                payment_mode = "";
                                payment_mode_text = "";
                            }
                        })
                        .build();
                chipCloud.setSelectedChip(0);
            }
        }

        // The cash presets are built only for the payment dialog, from the order's full grand
        // total rather than the amount still due after part payments.
        if (tag.equals("0"))
            setAmountChip(chip_cloud_preset, Double.parseDouble(order.getGrand_total()));

    }

    /**
     * Builds the dialog for collecting payment. The views are bound and their tags seeded with the
     * order's totals before getPaymentMode("0") runs, because the chip listeners and setAmountChip
     * read tvgrand, tvpay, tvrounding, txtreturnamt, llamount and chip_cloud_preset. Pressing done
     * ends in payClick, which sends the delivered status.
     */
    private void paymentMode() {
        paydialog = new Dialog(context);
        paydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paydialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paydialog.setContentView(R.layout.dialog_deliver_payment_mode);
        paydialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        tvamt = (TextView) paydialog.findViewById(R.id.tvdamt);
        tvamt.setText(": " + AppConst.currency + pf.setFormat(order.getAmount()));
        tvamt.setTag(order.getAmount());

        tvgrand = (TextView) paydialog.findViewById(R.id.tvgrand);
        tvgrand.setText(" " + AppConst.currency + pf.setFormat(order.getGrand_total()));
        // The grand and payable tags both start at the raw grand total; with part payments, tvpay
        // is replaced by the amount still due below.
        tvgrand.setTag(order.getGrand_total());

        tvpay = (TextView) paydialog.findViewById(R.id.tvpay);
        tvpay.setText(" " + AppConst.currency + pf.setFormat(order.getGrand_total()));
        tvpay.setTag(order.getGrand_total());

        tvrounding = (TextView) paydialog.findViewById(R.id.tvrounding);
        // The rounding tag starts at "0", so the first mode's rounding subtraction changes
        // nothing.
        tvrounding.setTag("0");
        Button button7 = (Button) paydialog.findViewById(R.id.buttonSeven);
        Button button8 = (Button) paydialog.findViewById(R.id.buttonEight);
        Button button9 = (Button) paydialog.findViewById(R.id.buttonNine);

        Button button4 = (Button) paydialog.findViewById(R.id.buttonFour);
        Button button5 = (Button) paydialog.findViewById(R.id.buttonFive);
        Button button6 = (Button) paydialog.findViewById(R.id.buttonSix);

        Button button1 = (Button) paydialog.findViewById(R.id.buttonOne);
        Button button2 = (Button) paydialog.findViewById(R.id.buttonTwo);
        Button button3 = (Button) paydialog.findViewById(R.id.buttonThree);

        Button buttonC = (Button) paydialog.findViewById(R.id.buttonClear);
        Button button0 = (Button) paydialog.findViewById(R.id.buttonZero);
        Button buttonCal = (Button) paydialog.findViewById(R.id.buttonEqual);
        editText = (EditText) paydialog.findViewById(R.id.editText);
        editText.setTypeface(AppConst.font_regular(context));
        llrounding = paydialog.findViewById(R.id.llrounding);
        llrounding.setVisibility(View.INVISIBLE);
        llcal = (LinearLayout) paydialog.findViewById(R.id.llcal);
        // The digit keypad stays hidden until the Custom preset chip is chosen.
        llcal.setVisibility(View.GONE);
        llamount = (LinearLayout) paydialog.findViewById(R.id.llamount);
        LinearLayout llpmode = (LinearLayout) paydialog.findViewById(R.id.llpmode);

        txtreturnamt = (TextView) paydialog.findViewById(R.id.txtreturnamt);
        txtreturnamt.setText(AppConst.currency + " " + "0.0");
        Button btndone = (Button) paydialog.findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        Button btnclose = (Button) paydialog.findViewById(R.id.btnclose);
        btndone.setTypeface(AppConst.font_regular(context));
        chip_cloud_preset = (ChipCloud) paydialog.findViewById(R.id.chip_cloud_mode);
        chipCloud = (ChipCloud) paydialog.findViewById(R.id.chip_cloud);

        // With part payments, the payable amount is the grand total minus all earlier tenders; for
        // example, 500 with one tender of 200 shows 300 to pay. A JSON parse error leaves the full
        // grand total.
        if (order.getPart_payment_flag().equals("yes")) {
            try {
                JSONArray jsonArray = new JSONArray(order.getPart_payment_amt());
                Double amt = 0.0;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Double tender_amt = Double.parseDouble(jsonArray.getJSONObject(i).getString("amount"));
                        amt += tender_amt;
                    }
                }
                Double due = Double.parseDouble(order.getGrand_total()) - amt;
                tvpay.setText(AppConst.currency + pf.setFormat(due + ""));
                tvpay.setTag(pf.setFormat(due + ""));

            } catch (JSONException e) {

            }
        }

        getPaymentMode("0");

        // The soft keyboard stays hidden, so the amount is entered only through the digit buttons
        // and the preset chips.
        paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Each digit button appends its digit to the amount text, which triggers the change
        // calculation in the watcher below.
        button0.setOnClickListener(view -> {
            editText.setText(editText.getText() + "0");

        });

        button1.setOnClickListener(view -> {
            editText.setText(editText.getText() + "1");

        });

        button2.setOnClickListener(view -> {
            editText.setText(editText.getText() + "2");
        });

        button3.setOnClickListener(view -> {
            editText.setText(editText.getText() + "3");
        });

        button4.setOnClickListener(view -> {
            editText.setText(editText.getText() + "4");
        });

        button5.setOnClickListener(view -> {
            editText.setText(editText.getText() + "5");
        });

        button6.setOnClickListener(view -> {
            editText.setText(editText.getText() + "6");
        });

        button7.setOnClickListener(view -> {
            editText.setText(editText.getText() + "7");
        });

        button8.setOnClickListener(view -> {
            editText.setText(editText.getText() + "8");
        });

        button9.setOnClickListener(view -> {
            editText.setText(editText.getText() + "9");
        });

        buttonCal.setOnClickListener(view -> {

        });
        // Removes the last character; an empty amount stays empty.
        buttonC.setOnClickListener(view -> {
            if (editText.getText().length() > 0) {
                CharSequence name = editText.getText();
                editText.setText(name.subSequence(0, name.length() - 1));
            } else {
                editText.setText("");
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Change is computed against the grand total tag, which includes any rounding but not
            // part payments. With a grand total of 438, typing 1000 shows 562 in black, and typing
            // 400 shows -38 in red. Empty text or a lone "." shows 0.00, and retamount keeps its
            // previous value.
            @Override
            public void afterTextChanged(Editable editable) {

                double grand = Double.parseDouble(tvgrand.getTag().toString());
                if (editText.getText().toString().length() > 0 && !editText.getText().toString().equals(".")) {
                    double etamt = Double.valueOf(editText.getText().toString());
                    retamount = etamt - grand;
                    txtreturnamt.setText((AppConst.currency + pf.setFormat(String.valueOf(retamount))));
                    if (retamount < 0) {
                        txtreturnamt.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        txtreturnamt.setTextColor(context.getResources().getColor(R.color.black));
                    }
                } else
                    txtreturnamt.setText((AppConst.currency + pf.setFormat("0.00")));
            }
        });
        // Resets cash, change and rounding on each press, so values from an earlier press do not
        // carry over. An empty payment_mode, left after a chip is deselected, only shows a toast.
        btndone.setOnClickListener(view -> {
            cash = "";
            return_cash = "";
            roundingJson = null;
            if (payment_mode.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            } else {
                // Only cash records a tendered amount and change. An empty amount leaves both
                // empty rather than sending the old retamount.
                if (payment_mode_text.equalsIgnoreCase("cash")) {
                    cash = editText.getText().toString();
                    return_cash = String.valueOf(retamount);
                    if (cash.trim().length() <= 0) {
                        cash = "";
                        return_cash = "";
                    }
                    // The rounding record holds RoundHelper's static rounding_id and interval_val,
                    // the signed rounding difference, and the payable amount before rounding. For
                    // example, a payable amount of 102.50 with a rounding of 0.13 records an
                    // original_total of 102.37.
                    if (M.getRoundFormat(context)) {
                        try {
                            roundingJson = new JSONObject();
                            Double original_total = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                            roundingJson.put("rounding_id", RoundHelper.rounding_id);
                            roundingJson.put("cash_rounding", pf.setFormat(String.valueOf(tvrounding.getTag())));
                            roundingJson.put("interval_val", RoundHelper.interval_val);
                            roundingJson.put("original_total", pf.setFormat(String.valueOf(original_total)));
                        } catch (JSONException e) {

                        }
                    }
                }
                payClick(null);
            }


        });

        btnclose.setOnClickListener(view -> paydialog.dismiss());
        paydialog.show();
    }

    /**
     * Builds quick-tender amounts for cash. The candidates are the total rounded, the next
     * multiples of 10, 25, 50 and 100, and the fixed amounts from 200 to 2000 that exceed the
     * total. They are parsed back to numbers, sorted and passed through
     * PlaceOrder.removeDuplicates, and a final Custom label opens the keypad.
     */
    void setAmountChip(final ChipCloud chipcloud1, final Double total) {
        txtreturnamt.setText(AppConst.currency + " " + "0.0");
        DecimalFormat format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
        List<String> list = new ArrayList<>();

        // The first amount is the total rounded half up; for example, 437.5 becomes 438.
        list.add(String.valueOf(Math.round(total)));

        // Each step value rounds (total + offset) / step to the nearest whole number and scales it
        // back. For 437.5, the steps of 10, 25, 50 and 100 give 440, 450, 500 and 500. This
        // DecimalFormat uses the default locale, so its output may contain grouping separators,
        // which are stripped before parsing below.
        double value5 = Math.round(((total + 5) / 10)) * 10;
        double value2 = Math.round(((total + 24) / 25)) * 25;
        double value3 = Math.round(((total + 49) / 50)) * 50;
        double value4 = Math.round(((total + 99) / 100)) * 100;
        list.add(format.format(value5));
        list.add(format.format(value2));
        list.add(format.format(value3));
        list.add(format.format(value4));
        // A fixed amount is offered only when it exceeds the total; 437.5 adds 500, 1000, 1500 and
        // 2000 but not 200.
        if (total < 200)
            list.add(String.valueOf(200));
        if (total < 500)
            list.add(String.valueOf(500));
        if (total < 1000)
            list.add(String.valueOf(1000));
        if (total < 1500)
            list.add(String.valueOf(1500));
        if (total < 2000)
            list.add(String.valueOf(2000));

        if (list.size() == 0)
            list.add("100");
        double[] arr = new double[list.size()];
        // normalise digits and grouping separators before parsing
        for (int i = 0; i < list.size(); i++) {
            String orderid_arabic = list.get(i);
            orderid_arabic = AppConst.arabicToEng(orderid_arabic);
            orderid_arabic = orderid_arabic.replaceAll(",", "");
            orderid_arabic = orderid_arabic.replaceAll(" ", "");
            orderid_arabic = orderid_arabic.replaceAll("٬", "");
            if (orderid_arabic.endsWith(".")) {
                orderid_arabic = orderid_arabic.substring(0, orderid_arabic.length() - 1);
            }
            arr[i] = Double.parseDouble(orderid_arabic);
        }


        boolean flag = false;
        double a = 0;
        a = arr[0];

        for (int i = 0; i < arr.length; i++) {

            if ((a == arr[i]) && (flag == false)) {
                flag = true;
            } else if (a != arr[i]) {
                flag = false;
                a = arr[i];
            }
        }
        // Sorting puts the amounts in ascending order before PlaceOrder.removeDuplicates, so the
        // chips run from the smallest to the largest amount.
        Arrays.sort(arr);
        double[] newarray = PlaceOrder.removeDuplicates(arr);
        List<String> nlist = new ArrayList<>();
        for (int j = 0; j < newarray.length; j++) {
            // String.valueOf(double) gives labels such as "440.0", and that label text is what a
            // preset chip writes into the amount field.
            nlist.add(String.valueOf(newarray[j]));
        }
        nlist.add(context.getString(R.string.custom));
        final String[] labels = nlist.toArray(new String[0]);
        new ChipCloud.Configure()
                .chipCloud(chipcloud1)
                .selectedFontColor(context.getResources().getColor(R.color.white))
                .deselectedFontColor(context.getResources().getColor(R.color.medium_grey))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(labels)
                .typeface(AppConst.font_medium(context))
                .allCaps(true)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // Custom clears the amount and shows the keypad. Any other chip writes its
                        // label into the amount, which triggers the change calculation. In both
                        // cases the amount field is disabled so only chips and keypad change it,
                        // and the cursor moves to the end.
                        if (labels[index].equalsIgnoreCase(context.getString(R.string.custom))) {
                            llcal.setVisibility(View.VISIBLE);
                            editText.setEnabled(false);
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setText("");
                        } else {
                            llcal.setVisibility(View.GONE);
                            String value = labels[index];
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setEnabled(false);
                            editText.setText(value);
                        }
                        editText.setSelection(editText.getText().length());
                    }

                    @Override
                    public void chipDeselected(int index) {
                        // Deselecting resets only the change text; the amount field keeps the last
                        // value.
                        txtreturnamt.setText(AppConst.currency + " " + "0.0");
                    }
                })
                .build();

    }

    /**
     * Closes the payment dialog and sends the delivered status "3". Part payment applies to
     * customer_app orders with any stored tenders, and to any order flagged "yes". In that case
     * the new tender is appended to the stored JSON array, and the whole array becomes the payment
     * record.
     */
    void payClick(String txnId) {
        paydialog.dismiss();
        String badge_updated_at = null;
        String part_payment = null;
        boolean part_pay = false;
        if ((order.getOrder_type().equals("customer_app") && order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0)
                || (order.getPart_payment_flag() != null && order.getPart_payment_flag().equals("yes")))
            part_pay = true;
        if (part_pay) {
            // The new tender holds the chosen mode and its label, the payable amount from tvpay's
            // tag (the amount still due), a paid_at timestamp, and txn_id when one is given.
            // payment_mode is then reset to the order's own pay mode, and txnId is cleared because
            // the tender now carries the transaction id. A JSON error leaves badge_updated_at null
            // and sends no part-payment data.
            try {
                JSONArray jsonArray = new JSONArray(order.getPart_payment_amt());
                JSONObject jsonObject = new JSONObject();
                badge_updated_at = dateTimeFormat.ymdhms.format(new Date());
                jsonObject.put("payment_mode_text", payment_mode_text);
                jsonObject.put("payment_mode", payment_mode);
                jsonObject.put("amount", tvpay.getTag().toString());
                jsonObject.put("paid_at", badge_updated_at);
                if (txnId != null && txnId.trim().length() > 0)
                    jsonObject.put("txn_id", txnId);
                jsonArray.put(jsonObject);
                order.setPart_payment_amt(String.valueOf(jsonArray));
                part_payment = jsonArray.toString();
                payment_mode = order.getPay_mode();
                txnId = "";
            } catch (JSONException e) {
                badge_updated_at = null;
            }
        }
        // customer_app orders go through changeStatus, sending the part-payment array in place of
        // the mode id when part-paying. Other types use updateStatus with the grand total from
        // tvgrand's tag, which includes any rounding.
        if (order.getOrder_type().equals("customer_app")) {
            String paymod = payment_mode;
            if (part_pay)
                paymod = part_payment;
            if (roundingJson != null) {
                changeStatus("3", null, null, null, order.getGrand_total(), cash, return_cash, String.valueOf(roundingJson), paymod,
                        "paid", txnId, null, null, null, null, null, null, null, null, null, null, null);
            } else {
                changeStatus("3", null, null, null, order.getGrand_total(), cash, return_cash, null, paymod,
                        "paid", txnId, null, null, null, null, null, null, null, null, null, null, null);
            }
        } else {
            if (roundingJson != null) {
                updateStatus("3", payment_mode, cash, return_cash, null, String.valueOf(roundingJson), pf.setFormat(tvgrand.getTag().toString()),
                        part_payment, badge_updated_at, txnId, null, null, null, null, null);
            } else {
                updateStatus("3", payment_mode, cash, return_cash, null, null, pf.setFormat(tvgrand.getTag().toString()),
                        part_payment, badge_updated_at, txnId, null, null, null, null, null);
            }

        }
    }

    /**
     * Fetches the assignable drivers while online and opens the dispatch dialog, passing status
     * through unchanged as dispatchDialog's second argument.
     */
    void getDriverList(String status) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .getDriverList(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<Waiter>>() {
                        @Override
                        public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();

                            if (response.isSuccessful()) {
                                List<Waiter> list = response.body();
                                dispatchDialog(list, status);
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
     * The dateTime parameter carries the status from getDriverList. Names are listed in response
     * order, so a clicked row index is also an index into waiterList.
     */
    private void dispatchDialog(List<Waiter> waiterList, String dateTime) {
        final List<String> list = new ArrayList<>();
        if (waiterList != null && !waiterList.isEmpty()) {
            for (Waiter pojo : waiterList) {
                list.add(pojo.getUser_name());
            }
        }
        final Dialog dispatchDialog = new Dialog(context);
        dispatchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dispatchDialog.setContentView(R.layout.dialog_dispatch);
        dispatchDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        final ListView listViewUnit = (ListView) dispatchDialog.findViewById(R.id.lvdriver);
        RadioGroup rg = dispatchDialog.findViewById(R.id.rg);
        RadioButton rbself = (RadioButton) dispatchDialog.findViewById(R.id.rbself);
        RadioButton rbdriver = (RadioButton) dispatchDialog.findViewById(R.id.rbdriver);
        LinearLayout llself = (LinearLayout) dispatchDialog.findViewById(R.id.llself);
        LinearLayout llselectdriver = (LinearLayout) dispatchDialog.findViewById(R.id.lldriver);
        Button btndone = (Button) dispatchDialog.findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        selpos = -1;
        // Switching away from self shows the driver list. With no drivers, it instead hides the
        // list and the done button and shows a toast.
        rbself.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                llself.setVisibility(View.VISIBLE);
                llselectdriver.setVisibility(View.GONE);
                btndone.setVisibility(View.VISIBLE);
            } else {
                llself.setVisibility(View.GONE);
                llselectdriver.setVisibility(View.VISIBLE);
                if (list != null && list.size() > 0)
                    btndone.setVisibility(View.VISIBLE);
                else {
                    llselectdriver.setVisibility(View.INVISIBLE);
                    btndone.setVisibility(View.GONE);
                    Toast.makeText(context, context.getString(R.string.empty_driver_list), Toast.LENGTH_SHORT).show();
                }

            }

        });

        // customer_app orders cannot pick self delivery. Orders with a delivery type hide the
        // choice and preselect it from that type, where takeaway means self.
        if (order.getOrder_type().equals("customer_app"))
            rbself.setVisibility(View.GONE);
        else if (order.getDelivery_type() != null && order.getDelivery_type().trim().length() > 0) {
            rg.setVisibility(View.GONE);
            if (order.getDelivery_type().equals("takeaway"))
                rbself.setChecked(true);
            else
                rbdriver.setChecked(true);
        } else
            rg.setVisibility(View.VISIBLE);

        // An empty driver list checks self. Because the listener above is already set, checking it
        // also updates the visible views.
        if (list.size() > 0) {
            listViewUnit.setAdapter(new ArrayAdapter<String>(context, R.layout.inactive_table_row, R.id.txt, list));
        } else
            rbself.setChecked(true);

        // Each row tap replaces the previous pick.
        listViewUnit.setOnItemClickListener((adapterView, view, i, l) -> selpos = i);
        btndone.setOnClickListener(view -> {
            // Self delivery skips driver assignment and goes straight to collecting payment.
            if (rbself.isChecked()) {
                dispatchDialog.dismiss();
                paymentMode();
            } else if (selpos == -1) {
                Toast.makeText(context, context.getString(R.string.driver_not_select), Toast.LENGTH_SHORT).show();
            } else {
                Waiter selobj = waiterList.get(selpos);
                String driver_id = String.valueOf(selobj.getUser_id());
                dispatchDialog.dismiss();
                // A status of "1" accepts the order with this driver as the assigned operator.
                // Otherwise status "5" is sent with the driver's id: "zomato" and "werafood" also
                // send the driver's name and an empty contact, customer_app sends only the id, and
                // other types pass the id to updateStatus as assignedop.
                if (dateTime == "1") {
                    acceptOrder(selobj);
                } else {
                    if (order.getOrder_type().equals("zomato"))
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(),
                                null, null, null, null, null, null, null, null,
                                null, selobj.getUser_name(), "", null, null);
                    else if (order.getOrder_type().equals("werafood"))
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(),
                                null, null, null, null, null, null, null, null,
                                null, selobj.getUser_name(), "", null, null);
                    else if (order.getOrder_type().equals("customer_app"))
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(),
                                null, null, null, null, null, null, null, null,
                                null, null, null, null, null);
                    else
                        updateStatus("5", null, null, null, driver_id, null, null, null, null,
                                null, null, null, null, null, null);
                }
            }
        });
        dispatchDialog.show();

    }

    /**
     * Sends a status change through one of three endpoints chosen by order type. "zomato"
     * (ignoring case) uses onlineOrderUpdateStatus, which takes only the order number, token,
     * payment status, rejection id and reason, driver details and dish ids. "werafood" uses
     * WeraFoodAPI with the full set, including the preparation time tm and sub_reason. All others
     * use changeStatusCustApp, which takes neither tm, sub_reason nor driver details. Parameters
     * the chosen endpoint does not take are dropped.
     */
    void changeStatus(String status, String oid, String token, String assignedop, String ft, String cash, String
            return_cash, String rounding_json, String part_payment_amt, String payment_status, String txn_id, String
                              track_inv, String reject_reason, String reject_timestamp, String returned_amt, String payment_mode, String tm,
                      String sub_reason, String driverName, String driverContact, String selected_rejection_id, String dishid) {
        if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equalsIgnoreCase("zomato"))) {
            if (status.equals("1")) {
            }

        }

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            String orderno;
            String tokenno;
            // Kiosk orders already carry an order number and token, so accepting one reuses them.
            // Every other call uses the oid and token arguments, which are null outside
            // acceptOrder.
            if (status.equals("1") && order.getPlatform_type().startsWith("kiosk")) {
                orderno = order.getOrder_no();
                tokenno = order.getToken();
            } else {
                orderno = oid;
                tokenno = token;
            }


            Call<SuccessPojo> call = null;
            if (order.getOrder_type() != null && order.getOrder_type().equalsIgnoreCase("zomato"))
                call = APIServiceHeader.createService(context, OrderAPI.class).onlineOrderUpdateStatus(M.getRestID(context),
                        M.getRestUniqueID(context), orderid, status, orderno,
                        M.getWaiterid(context), tokenno, payment_status, null, null, selected_rejection_id, reject_reason, driverName, driverContact, dishid);
            else if (order.getOrder_type() != null && order.getOrder_type().equals("werafood"))
                call = APIServiceHeader.createService(context, WeraFoodAPI.class).changeStatusOrderApp(M.getRestID(context),
                        M.getRestUniqueID(context), orderid, status, orderno,
                        M.getWaiterid(context), tokenno, assignedop, part_payment_amt,
                        ft, cash, return_cash, rounding_json, payment_status, txn_id, track_inv, reject_reason, reject_timestamp, returned_amt, payment_mode, tm, sub_reason, driverName, driverContact);
            else
                call = APIServiceHeader.createService(context, OrderAPI.class).changeStatusCustApp(M.getRestID(context),
                        M.getRestUniqueID(context), orderid, status, orderno,
                        M.getWaiterid(context), tokenno, assignedop, part_payment_amt,
                        ft, cash, return_cash, rounding_json, payment_status, txn_id, track_inv, reject_reason, reject_timestamp, returned_amt, payment_mode, null);
            String finalOrderno = orderno;
            String finalTokenno = tokenno;
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();
                        SuccessPojo sPojo = response.body();
                        // Only a body with success == 1 counts. Any other body, or an HTTP error,
                        // leaves the local order unchanged. On success, both list refresh events
                        // are posted first.
                        if (sPojo != null && sPojo.getSuccess() == 1) {
                            EventBus.getDefault().post("updateDeliveryOrder");
                            EventBus.getDefault().post("updateDeliverOrderList");
                            // On acceptance, non-kiosk orders adopt the generated token and number
                            // locally, and the number is passed to M.setToken before
                            // "regenerateToken" is posted.
                            if (status.equals("1")) {
                                if (!order.getPlatform_type().startsWith("kiosk")) {
                                    order.setToken(finalTokenno);
                                    order.setOrder_no(finalOrderno);
                                    M.setToken(finalOrderno, context);
                                    EventBus.getDefault().post("regenerateToken");
                                }
                                // Without the auto-bill setting, only the kitchen tickets print.
                                // With it, the bill prints first, and printKOT is skipped when
                                // printBill's own gate and the auto-KOT setting both hold, because
                                // createReceiptData then schedules the kitchen tickets itself
                                // after the bill; this keeps them from being scheduled twice.
                                if (!M.isCustomAllow(M.deliveryOrderAutoBill, context))
                                    printKOT(order);
                                else {
                                    printBill(order);
                                    if (!(M.isCashPrinter(context) && Globals.deviceType != 0 && M.isCustomAllow(M.autoPrintKOT, context)))
                                        printKOT(order);
                                }
                            }
                            // Both acceptance and cancellation send the "newonlineorder"
                            // broadcast.
                            if (status.equals("1") || status.equals("4")) {
                                Intent intent = new Intent("newonlineorder");
                                context.sendBroadcast(intent);
                            }
                            // Only status "4", the status the cancel form sends, closes the cancel
                            // dialog here.
                            if (status.equals("4") && cancelDialog != null && cancelDialog.isShowing())
                                cancelDialog.dismiss();

                            if (status.equals("7")) {

                            }

                            // The local order copy is updated to match what was sent: paid for
                            // status "3", the transaction id when one was given, and the new
                            // status.
                            if (status.equals("3")) {
                                order.setPayment_status("paid");
                            }
                            if (txn_id != null)
                                order.setTxn_id(txn_id);
                            order.setStatus(status);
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

        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    /**
     * A single endpoint for the remaining status updates. It carries payment type, cash and
     * change, rounding, grand total, the part-payment record and its time, transaction id,
     * inventory choice, rejection reason and time, refund amount and refund mode.
     */
    void updateStatus(String status, String payment_type, String cash, String
            return_cash, String assignedop, String rounding_json, String grand_total,
                      String ppamt, String ppd_at, String txn_id, String track_inv_status, String rejectreason, String
                              timestamp, String return_amount, String payment_mode) {

        // The part payment flag sent is the order's own, except for statuses "3" and "4", which
        // send "no".
        String payment_flag_status = order.getPart_payment_flag();
        if (status == "4")
            payment_flag_status = "no";
        if (status == "3")
            payment_flag_status = "no";
        // A wallet payment (payment_mode "-6" with a customer chosen in the wallet dialog) sends
        // the id of that customer's first card.
        String walletCustID = null;
        if (status == "3" && this.payment_mode.equals("-6") && walletCustomer != null)
            walletCustID = walletCustomer.getCard_data().get(0).getId();
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).updateStatus(M.getRestID(context),
                    M.getRestUniqueID(context), orderid, status, payment_type, cash,
                    return_cash, assignedop, rounding_json, grand_total, ppamt, payment_flag_status, ppd_at, txn_id, track_inv_status,
                    rejectreason, timestamp, return_amount, payment_mode, walletCustID)
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                SuccessPojo sPojo = response.body();
                                if (sPojo != null && sPojo.getSuccess() == 1) {
                                    // After success, the local order mirrors what was sent: a
                                    // part-payment record clears the flag and replaces the stored
                                    // JSON, and cash and change are copied when they were given.
                                    if (ppamt != null) {
                                        order.setPart_payment_flag("no");
                                        order.setPart_payment_amt(ppamt);
                                    }
                                    if (cash != null)
                                        order.setCash(cash);
                                    if (return_cash != null)
                                        order.setChange_cash(return_cash);
                                    if (cancelDialog != null && cancelDialog.isShowing())
                                        cancelDialog.dismiss();
                                    EventBus.getDefault().post("updateDeliveryOrder");
                                    EventBus.getDefault().post("updateDeliverOrderList");

                                    // When the key_reelo setting is allowed,
                                    // ReeloDialog.cancelOrderReelo receives the order number after
                                    // every successful update sent through here.
                                    if (M.isCustomAllow(M.key_reelo, context))
                                        ReeloDialog.cancelOrderReelo(order.getOrder_no(), context);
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
     * Prints a bill only when a cash printer is set and Globals.deviceType is non-zero. The
     * auto-KOT setting is passed on so that createReceiptData can follow the bill with kitchen
     * tickets.
     */
    private void printBill(Order_DetailsPojo order) {
        if (M.isCashPrinter(context) && Globals.deviceType != 0) {
            Boolean kotPrint = M.isCustomAllow(M.autoPrintKOT, context);
            createReceiptData(kotPrint, order);
        }
    }

    /**
     * Waits one second per order line, or 1.5 seconds when there are no lines, before printing. It
     * prints only when M.getType is "1" or "3" and a kitchen or category printer is set.
     */
    private void printKOT(Order_DetailsPojo order) {
        int delay = 1500;
        if (order.getOrder_details() != null && !order.getOrder_details().isEmpty()) {
            delay = order.getOrder_details().size() * 1000;
        }
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            if (M.isKitchenPrinter(context) || M.isKitchenCatPrinter(context)) {
                new Handler().postDelayed(() -> {
                    // With category printers, each printer whose device type is non-empty and not
                    // "0" gets its own ticket for its categories, started kms milliseconds after
                    // the base delay. kms grows by 1000 times AppConst.totlist's entry at the same
                    // index, so totlist needs an entry for every printer in kplist; skipped
                    // printers still add their share. For totlist [2, 0, 3], the three printers
                    // start after 0, 2000 and 2000 ms.
                    if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && !AppConst.kplist.isEmpty()) {
                        int kms = 0;
                        int i = 0;
                        for (KitchenPrinterPojo printer : AppConst.kplist) {
                            Log.d(TAG, i + "kms:" + kms);
                            if (printer.getDeviceType() != null && !printer.getDeviceType().trim().isEmpty() && !printer.getDeviceType().equals("0")) {
                                new Handler().postDelayed(() -> {
                                    kitchenreciept(printer.getCategoryid(),
                                            printer.getId(), Integer.parseInt(printer.getDeviceType()), printer.isAdv(), printer.getPaper_width(), order);
                                }, kms);
                            }
                            kms += AppConst.totlist.get(i) * 1000;
                            i++;
                        }
                    } else {
                        // Otherwise a single ticket with every line goes to the kitchen printer,
                        // using KitchenGlobals' device type and the kitchen width setting.
                        kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context), order);
                    }
                }, delay);


            }
        }


    }

    /**
     * Builds the bill text section by section, each section gated by its own M.getCustomPrint
     * setting. Device types below 5 get inline markup such as $bold$ and $big$, type 5 prints
     * through AidlUtil directly, and other types get plain text. Any exception is logged and
     * returns false before the auto-KOT step, so a failed bill also skips its kitchen tickets.
     */
    private boolean createReceiptData(Boolean autoPrintKot, Order_DetailsPojo orderobj) {
        final StringBuilder data = new StringBuilder();
        Bitmap bmp = null, footerbmp = null;

        // The logo and footer images are decoded only when their files exist in
        // AppConst.folder_dir and the matching print setting is on; otherwise the bitmaps stay
        // null and are skipped.
        File fileCreted = new File(AppConst.folder_dir + "logo.png");

        File filefooter = new File(AppConst.folder_dir + "footerimg.png");

        if (fileCreted.exists() && M.getCustomPrint(M.key_logo, context))
            bmp = BitmapFactory.decodeFile(fileCreted.getAbsolutePath());
        if (filefooter.exists() && M.getCustomPrint(M.key_footer_img, context))
            footerbmp = BitmapFactory.decodeFile(filefooter.getAbsolutePath());

        // The paper size is set from the bill width before any line is padded, because every
        // padLine and divider call below lays out text for it.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        try {
            Boolean brndnm = M.getCustomPrint(M.key_brandName, context);
            // Device type 5 prints the logo bitmap immediately, ahead of the text that is sent at
            // the end. Markup devices get a larger brand heading, with bold added on small paper.
            if (Globals.deviceType < 5) {
                data.append("$codepage3$");

                data.append("$al_center$$al_center$");
                if (brndnm) {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        data.append("$bigh$ $al_center$");
                        data.append(pf.padLine2(M.getBrandName(context), "") + " $big$" + "\n\n");
                    } else {
                        data.append("$bold$$bigl$ $al_center$");
                        data.append(pf.padLine2(M.getBrandName(context), "") + " $big$" + "$unbold$\n\n");
                    }
                }
            } else if (Globals.deviceType == 5) {
                if (bmp != null)
                    AidlUtil.getInstance().printBitmap(bmp);
                if (brndnm) {
                    data.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");

                }
            } else {
                if (brndnm) {
                    data.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");

                }
            }

            if (M.getCustomPrint(M.key_location, context)) {
                data.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_address, context)) {
                data.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_phone, context)) {
                data.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_tax_no, context)) {
                if (M.getGST(context) != null && M.getGST(context).trim().length() > 0) {
                    data.append(pf.padLine2(context.getString(R.string.txt_tax) + " # " + M.getGST(context), "") + "\n");

                }
            }
            data.append(pf.divider() + "\n");

            // The order-by label switches to salesman when M.getType is "2" or "4". A present
            // timestamp is reformatted from dtf.ymdhms to dtf.dmyhms.
            String orderby = context.getString(R.string.txt_order_by);
            String timestamp = orderobj.getOrder_time();
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                orderby = context.getString(R.string.txt_salesman);
            }
            if (timestamp != null && !timestamp.isEmpty()) {
                DateTimeFormat dtf = new DateTimeFormat();
                Date date_timestamp = dtf.convertStringToDate(timestamp, dtf.ymdhms);
                timestamp = dtf.dmyhms.format(date_timestamp);
            }
            // Only one header variant prints: order-by for delivery orders, otherwise the delivery
            // or takeaway tag for customer_app and delivery orders, otherwise the timestamp alone.
            // Small paper splits two-part lines onto separate lines.
            if (M.getCustomPrint(M.key_order_by, context) && orderobj.getOrder_type().equalsIgnoreCase("delivery")) {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), timestamp) + "\n");
                } else {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "") + "\n");
                    data.append(pf.padLine2(timestamp, "") + "\n");
                }
            } else if (M.getCustomPrint(M.key_order_type, context) && (orderobj.getOrder_type().equalsIgnoreCase("customer_app") || orderobj.getOrder_type().equalsIgnoreCase("delivery"))) {
                String tag;
                if (orderobj.getDelivery_type().equalsIgnoreCase("delivery"))
                    tag = context.getString(R.string.delivery).toUpperCase();
                else
                    tag = context.getString(R.string.txt_take_away).toUpperCase();
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    data.append(pf.padLine2(timestamp, tag) + "\n");
                } else {
                    data.append(pf.padLine2(timestamp, "") + "\n");
                    data.append(pf.padLine2(tag, "") + "\n");
                }
            } else {
                data.append(pf.padLine2(timestamp, "") + "\n");
            }

            data.append(pf.divider() + "\n");
            // On markup devices the token line is printed wide and centred, then the size returns
            // to normal.
            boolean token = M.getCustomPrint(M.key_token, context);
            if (token) {
                if (Globals.deviceType < 5) {
                    data.append("$bigw$ $al_center$");
                    data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + orderobj.getToken(), "") + " $big$" + "\n");
                } else {
                    data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + orderobj.getToken(), "") + "\n");
                }
                data.append(pf.divider() + "\n");
            }
            if (M.getCustomPrint(M.key_invoice_no, context)) {
                data.append(pf.padLine2(context.getString(R.string.invoice_no) + " # " + orderobj.getOrder_no(), "") + "\n");
            }

            // Channel orders ("urban_piper" or "werafood" with a channel id) print the channel
            // number and payment mode on one line, and either part can be switched off. Other
            // orders print the payment mode, or UNPAID when the payment status is unpaid.
            if ((orderobj.getOrder_type().equals("urban_piper") || orderobj.getOrder_type().equals("werafood"))
                    && orderobj.getChannel_order_id() != null && !orderobj.getChannel_order_id().trim().isEmpty()) {
                String txt = context.getString(R.string.channel_order_no) + " # " + orderobj.getChannel_order_id();
                if (!M.getCustomPrint(M.key_channelno, context))
                    txt = "";
                if (M.getCustomPrint(M.key_payment_type, context) && orderobj.getPayment_mode() != null && !orderobj.getPayment_mode().trim().isEmpty()) {
                    data.append(pf.padLine2(txt, orderobj.getPayment_mode()) + "\n");
                } else if (!txt.isEmpty())
                    data.append(pf.padLine2(txt, "") + "\n");
            } else {
                if (M.getCustomPrint(M.key_payment_type, context) && orderobj.getPayment_mode() != null && !orderobj.getPayment_mode().trim().isEmpty()) {
                    if (orderobj.getPayment_status().equalsIgnoreCase("unpaid"))
                        data.append(pf.padLine2(context.getResources().getString(R.string.payment_by) + " : " + context.getString(R.string.txt_unpaid).toUpperCase(), "") + "\n");
                    else
                        data.append(pf.padLine2(context.getResources().getString(R.string.payment_by) + " : " + orderobj.getPayment_mode(), "") + "\n");
                }
            }

            data.append(pf.divider() + "\n");
            // On markup devices the customer block is printed bold and centred, and the bold is
            // turned off after it.
            if (Globals.deviceType < 5)
                data.append("$bold$ $al_center$");
            if (M.getCustomPrint(M.key_cust_name, context)) {
                if (!orderobj.getCust_name().isEmpty()) {
                    data.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " " + orderobj.getCust_name(), "") + "\n");
                }
            }
            if (M.getCustomPrint(M.key_cust_address, context) && !orderobj.getCust_address().trim().isEmpty()) {
                data.append(pf.padLine2(orderobj.getCust_address(), "") + " \n");

            }
            if (M.getCustomPrint(M.key_cust_phone, context)) {
                if (!orderobj.getCust_phone().isEmpty()) {
                    data.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " " + orderobj.getCust_phone(), "") + "\n");
                }
            }

            if (Globals.deviceType < 5)
                data.append(" $unbold$");

            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_order_note, context) && orderobj.getOrder_comment() != null && !orderobj.getOrder_comment().trim().isEmpty()) {
                data.append(pf.padLine2(orderobj.getOrder_comment(), "") + "\n");

                data.append(pf.divider() + "\n");
            }
            String cust_tax = "";
            if (M.getCustomPrint(M.key_cust_taxno, context) && orderobj.getCust_tax_id() != null && !orderobj.getCust_tax_id().isEmpty()) {
                cust_tax = orderobj.getCust_tax_id();
                data.append(pf.padLine2(orderobj.getCust_tax_id(), "") + "\n");
                data.append(pf.divider() + "\n");
            }
            if (M.getCustomPrint(M.key_transid, context) && orderobj.getTxn_id() != null && !orderobj.getTxn_id().trim().isEmpty()) {
                String txnid = orderobj.getTxn_id();
                data.append(pf.padLine2(txnid, "") + "\n");

                data.append(pf.divider() + "\n");
            }
            data.append(pf.padLine1(context.getString(R.string.item),
                    context.getString(R.string.txt_qty),
                    context.getString(R.string.txt_rate),
                    context.getString(R.string.txt_amount)) + "\n");
            data.append(pf.divider() + "\n");
            // qty_tot counts lines and qty sums their quantities; lines of 2 and 3 print items 2
            // and qty 5. Quantities are parsed as long, so a fractional quantity throws into the
            // catch and no bill prints.
            long qty_tot = 0, qty = 0;
            for (int i = 0; i < orderobj.getOrder_details().size(); i++) {
                OrderDetailPojo data1 = orderobj.getOrder_details().get(i);

                qty_tot = qty_tot + 1;
                String s1 = data1.getQuantity();
                qty = Long.parseLong(s1) + qty;

                String name = data1.getDishname();
                String prc = data1.getPrice();
                String priceper = data1.getPriceperdish();
                // When price without tax is on and both untaxed prices are present, the untaxed
                // line price and unit price replace the taxed ones.
                if (M.isPriceWT(context) && data1.getPrice_without_tax() != null
                        && data1.getPrice_per_dish_without_tax() != null && data1.getPrice_without_tax().trim().length() > 0
                        && data1.getPrice_per_dish_without_tax().trim().length() > 0) {
                    prc = data1.getPrice_without_tax();
                    priceper = data1.getPrice_per_dish_without_tax();
                }
                double d = Double.parseDouble(priceper);
                // A zero unit price is derived as the line price divided by the quantity; for
                // example, 240 for 3 gives 80.0.
                if (d == 0) {
                    double a1 = Double.parseDouble(prc);
                    long b = Long.parseLong(data1.getQuantity());
                    Double c = a1 / b;
                    priceper = c.toString();
                }
                String wName = "";
                // Weighted lines append the weight and display name to the item name; for example,
                // weight "0.5" with display name "kg" adds " 0.5kg".
                if (data1.getWeight() != null && data1.getWeight().trim().length() > 0 && Double.parseDouble(data1.getWeight()) > 0) {
                    wName = data1.getWeight() + data1.getDisplay_name();
                    name = name + " " + wName;
                }
                data.append(pf.padLine1(name, s1, pf.setFormat(priceper), pf.setFormat(prc)) + "\n");

                // Preferences from preferences_json take priority over the older pre list; each
                // shows its quantity, name and price, untaxed when price without tax is on.
                if (data1.getPreferences_json() != null && data1.getPreferences_json().size() > 0) {

                    for (VarPojo pref : data1.getPreferences_json()) {
                        String price = pref.getAmount();
                        if (M.isPriceWT(context))
                            price = pref.getAmount_wt();
                        data.append(pf.padLine2("    " + pref.getQuantity() + " X " + pref.getName() + "-" + pf.setFormat(price), "   ") + "\n");

                    }
                } else if (data1.getPre() != null && data1.getPre().size() > 0) {
                    for (PreModel pre : data1.getPre()) {
                        String s = pre.getPrenm() + "-" + pre.getPreprice();
                        data.append(pf.padLine2("    " + s, "   ") + "\n");

                    }
                }
                if (M.getCustomPrint(M.key_hsn_no, context) && data1.getHsn_no() != null && data1.getHsn_no().trim().length() > 0) {

                    data.append(pf.padLine1(context.getString(R.string.txt_hsn) + data1.getHsn_no(), "", "", "") + "\n");
                }
                // Combo items are listed only when combo_flag is "true", while package items are
                // listed whenever present.
                if (data1.getCombo_flag().equals("true") && data1.getCombo_item() != null && data1.getCombo_item().size() > 0) {

                    for (ComboModel pre : data1.getCombo_item()) {
                        String itemname = pre.getItem_name();
                        data.append(pf.padLine1(itemname, "", "", "") + "\n");
                    }
                }
                if (data1.getPackage_item() != null && data1.getPackage_item().size() > 0) {
                    for (ComboModel pre : data1.getPackage_item()) {
                        String itemname = pre.getItem_name();
                        data.append(pf.padLine1(itemname, "", "", "") + "\n");
                    }
                }
                List<String> taxs = new ArrayList<>();
                // Per-line taxes are joined by tabs on one line, each in the form name@5%-2.50.
                if (M.getCustomPrint(M.key_item_taxes, context) && data1.getTaxes_data() != null && !data1.getTaxes_data().isEmpty()) {
                    for (Tax tax : data1.getTaxes_data()) {
                        taxs.add(tax.getTax_name() + "@" + tax.getTax_per() + "%-" + pf.setFormat(tax.getTax_value()));
                    }
                    data.append(pf.padLine2(TextUtils.join("\t", taxs), "") + "\n");
                }

                // An item discount prints only when it is positive.
                if (M.getCustomPrint(M.key_item_discount, context) && data1.getDiscount() != null && data1.getDiscount().trim().length() > 0 && Double.parseDouble(data1.getDiscount()) > 0) {
                    data.append(pf.padLine2("    ", context.getString(R.string.txt_discount) + " " + pf.setFormat(data1.getDiscount())) + "\n");
                }
                if (M.getCustomPrint(M.key_item_comment, context) && data1.getComment() != null && !data1.getComment().isEmpty()) {
                    data.append(pf.padLine2("   " + data1.getComment(), "") + "\n");
                }
            }

            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                data.append(pf.padLine2(
                        context.getString(R.string.txt_items) + ":" + qty_tot,
                        context.getString(R.string.txt_qty) + ":" + qty) + "\n");
                data.append(pf.divider() + "\n");
            }
            if (M.getCustomPrint(M.key_subtotal, context)) {
                data.append(pf.padLine2(context.getString(R.string.txt_subtotal), pf.setFormat(orderobj.getAmount())) + "\n");
            }
            if (M.getCustomPrint(M.key_loyalty_points, context)) {
                if (orderobj.getRedeem_points() != null && !orderobj.getRedeem_points().isEmpty()) {
                    JSONObject jsonredeem = new JSONObject(orderobj.getRedeem_points());
                    data.append(pf.padLine2(context.getString(R.string.redeem_point) + "(" + jsonredeem.getString("redeem_points") + ")", pf.setFormat(jsonredeem.getString("redeem_amount"))) + "\n");
                    if (Globals.deviceType < 5) {
                        data.append("$small$" + pf.padLine2("(" + jsonredeem.getString("points_per_one_currency") + " Points=1)", "  ") + "$big$" + "\n");
                    } else {
                        data.append(pf.padLine2("(" + jsonredeem.getString("points_per_one_currency") + " Points=1)", "  ") + "\n");
                    }

                }
            }
            // tax_tot is summed even when the tax list is not printed, because the QR text and the
            // advanced print JSON use it.
            Double tax_tot = 0.0;
            if (orderobj.getTaxes_data() != null && orderobj.getTaxes_data().size() > 0) {

                for (Tax tax : orderobj.getTaxes_data()) {
                    tax_tot = tax_tot + Double.parseDouble(tax.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context))
                        data.append(pf.padLine2(tax.getTax_name() + " @" + tax.getTax_per() + "%", pf.setFormat(tax.getTax_value())) + "\n");
                }

            }
            if (M.getCustomPrint(M.key_service_charge, context) && orderobj.getService_charge() != null && orderobj.getService_charge().trim().length() > 0) {
                String schargee = M.retriveVal(M.key_custom_service_charge, context);
                data.append(pf.padLine2(schargee, pf.setFormat(orderobj.getService_charge())) + "\n");
            }
            if (M.getCustomPrint(M.key_packaging_charge, context)) {
                if (orderobj.getPackaging_charge() != null && !orderobj.getPackaging_charge().isEmpty() && Double.valueOf(Double.parseDouble(orderobj.getPackaging_charge())) > 0) {
                    data.append(pf.padLine2(context.getString(R.string.txt_packaging_charge), pf.setFormat(orderobj.getPackaging_charge())) + "\n");
                }
            }
            if (M.getCustomPrint(M.key_delivery_charge, context) && orderobj.getDelivery_charge() != null && orderobj.getDelivery_charge().trim().length() > 0) {
                Double dcharge = Double.parseDouble(orderobj.getDelivery_charge());
                if (dcharge > 0) {
                    data.append(pf.padLine2(context.getString(R.string.delivery_charges), pf.setFormat(dcharge.toString())) + "\n");
                }
            }
            // Each extra charge in the JSON array prints its payment_mode_name with charges_per as
            // a percentage, followed by charges_value.
            if (M.getCustomPrint(M.key_extra_charge, context) && orderobj.getExtra_charges() != null && !orderobj.getExtra_charges().isEmpty()) {
                JSONArray jsonArray = new JSONArray(orderobj.getExtra_charges());
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String paytype = object.getString("payment_mode_name") + "(" + object.getString("charges_per") + "%)";
                        String charges_val = pf.setFormat(object.getString("charges_value"));
                        data.append(pf.padLine2(paytype, charges_val) + "\n");
                    }
                }
            }
            // Cash rounding comes from RoundHelper.extractRoundJSON and prints only when it is
            // non-zero.
            if (orderobj.getRounding_json() != null && orderobj.getRounding_json().trim().length() > 0) {
                RoundHelper roundHelper = new RoundHelper(context);
                String cash_round = roundHelper.extractRoundJSON(orderobj.getRounding_json());
                if (M.getCustomPrint(M.key_cash_rounding, context)) {
                    if (cash_round != null && Double.parseDouble(cash_round) != 0)
                        data.append(pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat(cash_round)) + "\n");
                }
            }
            if (M.getCustomPrint(M.key_tip, context) && orderobj.getTip() != null && !orderobj.getTip().isEmpty()) {
                JSONObject jo = new JSONObject(orderobj.getTip());
                if (jo.has("tip_amount"))
                    data.append(pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(jo.getString("tip_amount"))) + "\n");

            }
            // The discount JSON supplies discount_amount, counted only when positive, and an
            // optional discount_per. The Amount line is the grand total plus the discount: a grand
            // total of 450 with a discount of 50 prints Amount 500, and Discount(10%) 50 when
            // discount_per is "10".
            String disc_per = "", disc_amt = "0";
            if (orderobj.getDiscount() != null && !orderobj.getDiscount().isEmpty() && !orderobj.getDiscount().equals("0")) {
                JSONObject jobj = new JSONObject(orderobj.getDiscount());
                String dcount = jobj.getString("discount_amount");
                if (dcount != null && dcount.trim().length() > 0) {
                    if (Double.parseDouble(dcount) > 0)
                        disc_amt = jobj.getString("discount_amount");
                }
                if (jobj.has("discount_per")) {
                    disc_per = jobj.getString("discount_per");
                    if (disc_per != null && !disc_per.isEmpty()) {
                        disc_per = "(" + disc_per + "%" + ")";
                    }
                }
            }
            Double amt = Double.parseDouble(orderobj.getGrand_total()) + Double.parseDouble(disc_amt);
            if (M.getCustomPrint(M.key_amount, context)) {
                data.append(pf.padLine2(context.getString(R.string.amount), pf.setFormat(String.valueOf(amt))) + "\n");
            }
            if (M.getCustomPrint(M.key_discount, context)) {
                if (disc_amt != null && !disc_amt.isEmpty() && Double.parseDouble(disc_amt) != 0)
                    data.append(pf.padLine2(context.getString(R.string.txt_discount) + disc_per, pf.setFormat(disc_amt)) + "\n");
            }
            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType < 5) {
                    data.append("$bighw$" + pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(orderobj.getGrand_total())) + "$big$");
                } else {
                    data.append((pf.padLine3(context.getString(R.string.txt_total), pf.setFormat(orderobj.getGrand_total()))));
                }
                data.append("\n");
            }
            if (orderobj.getSplit_data() != null && orderobj.getSplit_data().size() > 0) {
                for (SplitPojo splitPojo : orderobj.getSplit_data()) {
                    data.append(pf.padLine2(context.getString(R.string.amount_due), splitPojo.getSplit_amount()) + "\n");
                    data.append(pf.padLine2(context.getString(R.string.payment_type), splitPojo.getPayment_mode()) + "\n");
                }
            }
            // With pay mode "-2" and a stored tender array, each tender prints its amount and
            // type. If the order is not at status "4", the status the cancel flow sends, and has
            // exactly one tender, the amount due is the grand total minus that tender: 500 minus
            // 200 prints 300. Otherwise an unpaid order prints the whole grand total as due.
            if (orderobj.getPay_mode().equals("-2") && orderobj.getPart_payment_amt() != null && orderobj.getPart_payment_amt().trim().length() > 0) {
                JSONArray jsonArray = new JSONArray(orderobj.getPart_payment_amt());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    data.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject.getString("amount"))) + "\n");
                    data.append(pf.padLine2(context.getString(R.string.payment_type), jsonObject.getString("payment_mode_text")) + "\n");
                }
                if (!orderobj.getStatus().equals("4")) {
                    if (jsonArray.length() == 1) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Double due_bal = Double.parseDouble(orderobj.getGrand_total()) - Double.parseDouble(jsonObject.getString("amount"));
                        data.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(String.valueOf(due_bal))) + "\n");
                    }

                }
            } else if (orderobj.getPayment_status().equalsIgnoreCase("unpaid")) {
                data.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(orderobj.getGrand_total())) + "\n");
            }
            // Cash and change print only when the change is non-zero and a cash amount is stored.
            String chngcash = "0", payamt = "0";
            payamt = orderobj.getCash();
            chngcash = orderobj.getChange_cash();
            if (M.getCustomPrint(M.key_change_cash, context) && payamt != null && chngcash != null && chngcash.trim().length() > 0 && Double.parseDouble(chngcash) != 0) {
                data.append("\n");
                data.append(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(payamt)) + "\n");
                data.append(pf.padLine2(context.getString(R.string.txt_change), pf.setFormat(chngcash)) + "\n");
            }
            if (M.getCustomPrint(M.key_delivery_time, context)) {
                // The all-zero datetime string is treated as no delivery time and is skipped.
                if (orderobj.getDelivery_pickup_datetime() != null && !orderobj.getDelivery_pickup_datetime().isEmpty() && !orderobj.getDelivery_pickup_datetime().equals("0000-00-00 00:00:00")) {
                    data.append(pf.padLine2(context.getString(R.string.delivery_time) + " " + orderobj.getDelivery_pickup_datetime(), "") + "\n");
                }
            }
            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_footer_text, context)) {
                if (M.getreceipt_footer(context).length() == 0) {
                    data.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    data.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else
                    data.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
            }
            data.append(pf.defFooterTxt());
            // Prints either the QR code or the footer image, never both. The QR text is built from
            // the customer tax id, order time, total tax and grand total. Type 5 prints the bitmap
            // immediately; markup devices embed the image data in the text, centred unless the
            // paper is small.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                String txt = pf.generateQRCodeTxt(cust_tax, orderobj.getOrder_time(), pf.setFormat(tax_tot.toString()), pf.setFormat(orderobj.getGrand_total()));
                Bitmap QRCode = pf.generateQRCode(txt);
                if (QRCode != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(QRCode);
                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(QRCode));
                        } else {
                            data.append(Globals.getImageDataPosPrinterLogo(QRCode));
                        }
                    }
                }
            } else {
                if (footerbmp != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(footerbmp);
                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            data.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerbmp));
                        } else {
                            data.append(Globals.getImageDataPosPrinterLogo(footerbmp));
                        }

                    }

                }
            }

            // Type 5 prints the finished text, then opens the drawer, cuts the paper and shows the
            // payment mode and total through AidlUtil.
            if (Globals.deviceType == 5) {
                data.append("\n\n\n");
                AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().lcdmessage(orderobj.getPayment_mode(), "Total : " + orderobj.getGrand_total());
            } else {
                // Advanced printing hands GlobalsNew receipt type "2" and a JSON of the text and
                // totals before PrintActivityNew starts. The plain path appends the feed and cut
                // tags for PrintActivity instead.
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", data.toString());
                    jsonObject.put("orderTime", orderobj.getOrder_time());
                    jsonObject.put("taxAmount", pf.setFormat(tax_tot.toString()));
                    jsonObject.put("custTax", cust_tax);
                    jsonObject.put("grandTotal", orderobj.getGrand_total());
                    GlobalsNew.setJsonObject(jsonObject);
                }
                Intent intent;
                if (M.isadvanceprint(M.key_bill, context))
                    intent = new Intent(context, PrintActivityNew.class);
                else {
                    data.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                    intent = new Intent(context, PrintActivity.class);
                }

                intent.setAction(Intent.ACTION_SEND);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context given to this helper is not
                // guaranteed to be an Activity, and Android requires the flag to start an activity
                // from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.d(TAG, "print error:" + e.getMessage());
            return false;
        }
        // Schedules kitchen tickets on the same schedule as printKOT; this is reached only after
        // the bill was built without an exception.
        if (autoPrintKot) {
            int delay = 1500;
            if (orderobj.getOrder_details() != null && orderobj.getOrder_details().size() > 0) {
                delay = orderobj.getOrder_details().size() * 1000;
            }
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                if (M.isKitchenPrinter(context) || M.isKitchenCatPrinter(context)) {
                    new Handler().postDelayed(() -> {
                        if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && AppConst.kplist.size() > 0) {
                            int kms = 0;
                            int i = 0;
                            for (KitchenPrinterPojo printer : AppConst.kplist) {
                                Log.d(TAG, i + "kms:" + kms);
                                if (printer.getDeviceType() != null && printer.getDeviceType().trim().length() > 0 && !printer.getDeviceType().equals("0")) {
                                    new Handler().postDelayed(() -> {
                                        kitchenreciept(printer.getCategoryid(),
                                                printer.getId(), Integer.parseInt(printer.getDeviceType()), printer.isAdv(), printer.getPaper_width(), orderobj);
                                    }, kms);
                                }
                                kms += AppConst.totlist.get(i) * 1000;
                                i++;
                            }
                        } else {
                            kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context), orderobj);
                        }
                    }, delay);


                }
            }
        }


        return true;
    }

    /**
     * Builds one kitchen ticket both as text and as a JSON object. cid, when given, is a comma
     * list of cuisine ids that limits which lines print, and id names a stored printer. The JSON
     * is saved with DBKP and passed to KitchenGlobalsNew.printLabel, then the text or JSON goes to
     * a print activity or to AidlUtil depending on the device type. JSON errors are swallowed and
     * still return true; any other exception returns false.
     */
    private boolean kitchenreciept(String cid, String id, int device, boolean isadv, String paper_width, Order_DetailsPojo orderobj) {
        String firstCid = cid;
        AppConst.iskitchenprint = true;
        final StringBuilder data = new StringBuilder();
        if (device < 5)
            data.append("$al_center$$al_center$");
        JSONObject jsonObject = new JSONObject();
        // Each ticket uses its own printer's paper width, so the padding matches that printer.
        pf.setPaperSize(paper_width);
        try {
            if (M.getCustomPrint(M.key_top_space, context)) {
                data.append("\n\n\n");
            }
            // The cuisine header uses only the first id; "3,7" prints the category name of "3".
            if (cid != null && !cid.isEmpty()) {
                if (M.getCustomPrint(M.key_kot_cuisine, context)) {
                    if (cid.contains(",")) {
                        firstCid = cid.split(",")[0];
                    }
                    if (firstCid != null && !firstCid.isEmpty()) {
                        String cuisineNm = new DBCusines(context).getCategorynm(firstCid);
                        data.append(pf.padLine2(cuisineNm, "") + "\n");
                    }
                }
            }
            // Markup devices print the token wide. Other devices first add, for channel ids longer
            // than four characters, a line with the payment mode and the id's last four
            // characters, so "ABC12345" gives "2345".
            if (device < 5) {
                data.append("$bigw$ $al_center$");
                data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + orderobj.getToken(), "") + " $big$" + "\n");
            } else {
                if (orderobj.getChannel_order_id() != null && !orderobj.getChannel_order_id().trim().isEmpty() && orderobj.getChannel_order_id().length() > 4) {
                    String channel_order_id = orderobj.getChannel_order_id();
                    if (channel_order_id != null && channel_order_id.length() >= 4)
                        last4digit = channel_order_id.substring(channel_order_id.length() - 4);
                    else
                        last4digit = channel_order_id;
                    data.append(pf.padLine2(orderobj.getPayment_mode().toUpperCase() + " # " + last4digit, "") + " $big$" + "\n");
                }
                data.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + orderobj.getToken(), "") + "\n");
            }
            if (device < 5)
                data.append("$smallw$ $al_center$");
            data.append(pf.padLine2(M.getRestName(context), "") + "\n");
            jsonObject.put("restname", M.getRestName(context));
            data.append(pf.divider() + "\n");

            String orderby = context.getString(R.string.txt_order_by);
            String timestamp = orderobj.getOrder_time();
            // Unlike the bill, the kitchen ticket prints the stored timestamp unconverted.
            // Order-by appears only for delivery orders, and only when its print setting is on.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                data.append(pf.padLine2(timestamp, "") + "\n");
            } else if (orderobj.getOrder_type().equalsIgnoreCase("delivery")) {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), timestamp) + "\n");
                } else {
                    data.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "") + "\n");
                    data.append(pf.padLine2(timestamp, "") + "\n");
                }
            } else
                data.append(pf.padLine2(timestamp, "") + "\n");
            jsonObject.put("orderby", M.getWaitername(context));
            jsonObject.put("time", timestamp);

            data.append(pf.padLine2(context.getString(R.string.invoice_no) + " # " + orderobj.getOrder_no(), "") + "\n");

            // Channel orders show the channel number with the payment mode. Other orders show the
            // payment mode, or just the order type when there is no payment mode.
            if ((orderobj.getOrder_type().equals("urban_piper") || orderobj.getOrder_type().equals("werafood"))
                    && orderobj.getChannel_order_id() != null && orderobj.getChannel_order_id().trim().length() > 0) {
                data.append(pf.padLine2(context.getString(R.string.channel_order_no) + " # " + orderobj.getChannel_order_id(), orderobj.getPayment_mode()) + "\n");
                jsonObject.put("paymentmode", orderobj.getPayment_mode());
                jsonObject.put("channelorderid", orderobj.getChannel_order_id());

            } else {
                if (orderobj.getPayment_mode() != null && !orderobj.getPayment_mode().isEmpty()) {
                    data.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + orderobj.getPayment_mode(), orderobj.getOrder_type()) + "\n");
                    jsonObject.put("paymentmode", orderobj.getPayment_mode());

                } else {
                    data.append(pf.padLine2("", orderobj.getOrder_type()) + "\n");
                }
            }


            data.append(pf.divider() + "\n");
            jsonObject.put("token", orderobj.getToken());
            jsonObject.put("ordertype", orderobj.getOrder_type());
            // Name and phone are joined by a tab and printed only when the result is non-empty,
            // while the JSON always gets both raw values.
            String custnm = "";
            if (M.getCustomPrint(M.key_kot_custnm, context) && orderobj.getCust_name() != null && !orderobj.getCust_name().isEmpty())
                custnm = orderobj.getCust_name();
            if (M.getCustomPrint(M.key_kot_custph, context) && orderobj.getCust_phone() != null && !orderobj.getCust_phone().isEmpty())
                custnm += "\t" + orderobj.getCust_phone();

            if (custnm != null && custnm.trim().length() > 0) {
                data.append(pf.padLine2(context.getString(R.string.customer) + "\t" + custnm, "") + " \n");
                data.append(pf.divider() + "\n");
            }

            jsonObject.put("custph", orderobj.getCust_phone());
            jsonObject.put("custnm", orderobj.getCust_name());
            if (orderobj.getOrder_comment() != null && orderobj.getOrder_comment().length() > 0) {
                data.append(pf.padLine2(context.getString(R.string.order_cmt) + " " + "\t" + orderobj.getOrder_comment(), "") + "\n");
                jsonObject.put("ordercmt", context.getString(R.string.order_cmt) + " " + "\t" + orderobj.getOrder_comment());
                data.append(pf.divider() + "\n");
            }
            // The large-font setting widens the item lines on markup devices until the closing "
            // $big$" after the loop.
            boolean largefont = M.isCustomAllow(M.key_large_font, context);
            if (largefont && device < 5)
                data.append("$bigw$");
            JSONArray itemjsonarray = new JSONArray();
            for (int i = 0; i < orderobj.getOrder_details().size(); i++) {
                OrderDetailPojo data1 = orderobj.getOrder_details().get(i);
                JSONObject jObject = new JSONObject();

                // A line prints only if its cuisine id is in the cid list. Splitting on commas
                // with surrounding spaces trimmed means "3, 7" matches the cuisine ids "3" and
                // "7". With no cid, every line prints.
                boolean cat_contains = true;
                if (cid != null && cid.trim().length() > 0) {
                    List<String> cat = Arrays.asList(cid.split("\\s*,\\s*"));
                    cat_contains = cat.contains(data1.getCusineid());
                }
                if (cat_contains) {
                    String s1 = data1.getQuantity();
                    // The printed name follows the two name settings; when both are on, the second
                    // dish name comes first, then a newline, then the first name. With both
                    // settings off, the name is empty.
                    String name = "";
                    if (M.getCustomPrint(M.key_kot_itemname, context))
                        name = data1.getDishname();
                    if (M.getCustomPrint(M.key_kot_other_itemname, context)) {
                        if (data1.getSecond_dish_name() != null && !data1.getSecond_dish_name().isEmpty()) {
                            if (name.isEmpty())
                                name = data1.getSecond_dish_name();
                            else
                                name = data1.getSecond_dish_name() + "\n" + name;
                        }
                    }
                    jObject.put("qty", s1);
                    jObject.put("name", name);
                    jObject.put("cusineid", data1.getCusineid());
                    String wNm = "";
                    if (data1.getWeight() != null && data1.getWeight().trim().length() > 0 && Double.parseDouble(data1.getWeight()) > 0) {
                        wNm = data1.getWeight() + data1.getDisplay_name();
                        jObject.put("weight", wNm);
                    }


                    if (device < 5)
                        data.append("$bold$");
                    data.append(pf.padLine2(s1 + " X " + name + " " + wNm, "   ") + "\n");
                    if (device < 5)
                        data.append("$unbold$");
                    // Preferences print as "quantity X name" lines and are joined by newlines into
                    // the JSON's prenm; otherwise the names from the pre list are used.
                    if (data1.getPreferences_json() != null && data1.getPreferences_json().size() > 0) {

                        List<String> prenm = new ArrayList<>();
                        for (VarPojo pref : data1.getPreferences_json()) {
                            String str1 = pref.getQuantity() + " X " + pref.getName();
                            data.append(pf.padLine2("    " + str1, "  ") + "\n");
                            prenm.add(str1);
                        }
                        jObject.put("prenm", TextUtils.join("\n", prenm));

                    } else if (data1.getPre() != null && data1.getPre().size() > 0) {
                        String pre = "";
                        for (PreModel model : data1.getPre()) {
                            if (pre.trim().length() > 0)
                                pre += model.getPrenm();
                            else
                                pre = model.getPrenm();
                            jObject.put("prenm", pre);
                        }
                        if (pre != null && pre.length() > 0)
                            data.append(pf.padLine2("    " + pre, "") + "\n");
                    }

                    if (data1.getComment() != null && data1.getComment().length() > 0) {
                        data.append(pf.padLine2("    " + data1.getComment(), " ") + "\n");
                        jObject.put("dish_comment", data1.getComment());
                    }
                    // Combo item names print on their own lines and are joined with commas for the
                    // JSON.
                    if (data1.getCombo_flag().equals("true")) {
                        if (data1.getCombo_item() != null && data1.getCombo_item().size() > 0) {
                            String combo = "";
                            for (ComboModel model : data1.getCombo_item()) {
                                String cblabel = model.getItem_name();
                                data.append(pf.padLine2("   " + cblabel, "  ") + "\n");
                                if (combo.trim().length() == 0)
                                    combo = cblabel;
                                else
                                    combo = combo + "," + cblabel;
                            }
                            jObject.put("combo", combo);
                        }
                    }
                    itemjsonarray.put(jObject);
                }
            }

            jsonObject.put("item", itemjsonarray);

            if (largefont && device < 5)
                data.append(" $big$");
            data.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space, context)) {
                data.append("\n\n\n");
            }
            if (device < 5)
                data.append("$intro$$intro$$intro$$intro$$cutt$$intro$");

            // The ticket JSON is stored with DBKP before any printer check, so it is kept even
            // when nothing prints.
            DBKP dbkp = new DBKP(context);
            dbkp.addData(orderobj.getOrder_no(), timestamp, String.valueOf(jsonObject));
            KitchenGlobalsNew.printLabel(context, jsonObject, orderobj.getOrder_type());
            Log.d(TAG, "kitchen ");
            Log.d(TAG, String.valueOf(data));
            // Printing happens when a kitchen printer is set with a non-zero KitchenGlobals device
            // type, or when any category printer is set.
            if (M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0 || M.isKitchenCatPrinter(context)) {
                if (device < 5) {
                    if (id != null) {
                        DBPrinter dbPrinter = new DBPrinter(context);
                        dbPrinter.getPrintersData(id);
                    }
                    Intent intent;
                    // When the bill and kitchen printer are the same, the text goes to
                    // PrintActivity. Otherwise AsyncNewPrintNew.isKitchenAdv records the mode:
                    // advanced tickets send the JSON to KitchenPrintActivityNew, and plain tickets
                    // send the text to KitchenPrintActivity. The printerid extra is null for the
                    // single kitchen printer.
                    if (M.isSamePrinter(context)) {
                        intent = new Intent(context, PrintActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                    } else {

                        AsyncNewPrintNew.isKitchenAdv = isadv;

                        if (isadv) {
                            KitchenGlobalsNew.setJsonObject(jsonObject);
                            intent = new Intent(context, KitchenPrintActivityNew.class);

                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(jsonObject));
                        } else {
                            intent = new Intent(context, KitchenPrintActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, data.toString());
                        }
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra("printerid", id);
                    intent.putExtra("internal", "1");
                    intent.setType("text/plain");
                    context.startActivity(intent);


                } else if (device == 5) {
                    data.append("\n\n");
                    AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }

        } catch (JSONException e) {
        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
            return false;
        }
        return true;
    }

}
