/*
 * Fetches one order's delivery details from the server, then prints its bill or kitchen order
 * ticket (KOT), or first changes its status to "1" and prints after that succeeds. The constructor
 * loads printer preferences and starts the request; the Retrofit callback in getData picks the
 * branch; changeStatus posts the new status and reuses the same print choice. createReceiptData
 * builds the bill as one text buffer with inline $...$ markup, then sends it to AidlUtil or to a
 * print activity, and can schedule KOTs afterwards. printKOT and createReceiptData queue delayed
 * kitchenreciept calls through Handlers, one per category printer or one for the single kitchen
 * printer. The shared pf field is re-sized by each receipt builder before it lays out lines.
 */
package com.brileno.royalpos.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WeraFoodAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifyOrderHelper {

    /**
     * Work starts as soon as the object is built: the caller only constructs it with an order id,
     * and the network request is sent from inside this constructor.
     */
    public NotifyOrderHelper(String orderid, Context context) {
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        // Printer models, targets and the static Globals/KitchenGlobals preferences are loaded
        // only when M.isCustomAllow(M.autoPrint) is true; otherwise these fields stay null and no
        // printer setup happens here.
        if (M.isCustomAllow(M.autoPrint, context)) {
            cashprintermodel = M.getCashPrinterModel(context);
            cashprintertarget = M.getCashPrinterIP(context);
            kitchenprintermodel = M.getKitchenPrinterModel(context);
            kitchenprintertarget = M.getKitchenPrinterIP(context);
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // AidlUtil's printer service is connected here, before any print path runs, because
            // createReceiptData and kitchenreciept call AidlUtil directly when the device type is
            // 5.
            AidlUtil.getInstance().connectPrinterService(context);
            Globals.loadPreferences(sharedPrefs);
            KitchenGlobals.loadPreferences(sharedPrefs);
            AppConst.checkSame(context);
        }
        // pf is created on every path, and before getData, because every later receipt path
        // formats its lines through this one instance.
        pf = new PrintFormat(context);

        // The request is asynchronous, so the constructor returns before any status change or
        // printing happens.
        getData(orderid);
    }

    /**
     * These four values are assigned only inside the auto-print branch of the constructor; when
     * that flag is off they remain null.
     */
    String kitchenprintermodel, kitchenprintertarget, cashprintermodel, cashprintertarget;
    Context context;
    String TAG = "NotifyOrderHelper";
    /**
     * Field initializers run before the constructor body even though these declarations come after
     * it in the file, so the null set here does not overwrite the preference instance assigned in
     * the constructor.
     */
    private SharedPreferences sharedPrefs = null;
    PrintFormat pf;
    ConnectionDetector connectionDetector;

    /**
     * Without a connection the request is never sent and nothing else happens: no retry, no
     * message, and no printing.
     */
    private void getData(String orderid) {
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context,
                    OrderAPI.class).orderDeliveryDetail(M.getRestID(context),
                    M.getRestUniqueID(context), orderid).enqueue(new Callback<Order_DetailsPojo>() {
                @Override
                public void onResponse(Call<Order_DetailsPojo> call, Response<Order_DetailsPojo> response) {
                    // Unsuccessful HTTP responses are dropped silently, with the same result as a
                    // network failure.
                    if (response.isSuccessful()) {
                        Order_DetailsPojo pojo = response.body();
                        // The id is copied onto the response object because changeStatus reads it
                        // back through getOrder_id() when it builds the status request.
                        pojo.setOrder_id(orderid);
                        // The branches are exclusive and tried in order: auto-accept applies only
                        // to status "6" and postpones printing until changeStatus succeeds. The
                        // bill branch covers the KOT as well, because printBill passes the
                        // autoPrintKOT flag on to createReceiptData, so printKOT is reached here
                        // only when bill printing is off.
                        if (M.isCustomAllow(M.autoAccept, context) && pojo.getStatus().equals("6")) {
                            acceptOrder(pojo);
                        } else if (M.isCustomAllow(M.autoPrint, context)
                                && M.isCustomAllow(M.autoPrintBill, context)) {
                            printBill(pojo);
                        } else if (M.isCustomAllow(M.autoPrint, context)
                                && M.isCustomAllow(M.autoPrintKOT, context)) {
                            printKOT(pojo);
                        }
                    }
                }

                // Transport failures are ignored, so the order is neither accepted nor printed.
                @Override
                public void onFailure(Call<Order_DetailsPojo> call, Throwable t) {

                }
            });
        }
    }

    /**
     * GenerateToken supplies the next order number and token as JSON. If it returns null the order
     * is not accepted, and nothing is printed either.
     */
    private void acceptOrder(Order_DetailsPojo pojo) {
        GenerateToken generateToken = new GenerateToken();
        JSONObject object = generateToken.generateToken(context);
        if (object != null) {
            try {
                // Missing keys fall back to empty strings instead of throwing. The status is "1"
                // and the time argument "0"; changeStatus may still replace the number and token
                // for kiosk orders.
                changeStatus("1", object.has("orderno") ? object.getString("orderno") : "", object.has("token") ? object.getString("token") : ""
                , "0", pojo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a new status for one order to one of three endpoints chosen by order type, and on a
     * success flag of 1 updates the order in memory and runs the same bill/KOT choice as getData.
     * Parameters order_no and token are reassigned below, so effectively-final copies are taken
     * before the callback.
     */
    void changeStatus(final String status, String order_no, String token, String time, final Order_DetailsPojo order) {
        final String order_id = order.getOrder_id();
        if (connectionDetector.isConnectingToInternet()) {
            // kiosk orders keep their own order number and token
            if (status.equals("1") && order.getPlatform_type().startsWith("kiosk")) {
                order_no = order.getOrder_no();
                token = order.getToken();
            }
            // Order type "zomato" (any case) goes to onlineOrderUpdateStatus, which takes no time
            // argument; "werafood" (exact case) goes to WeraFoodAPI.changeStatusOrderApp; any
            // other type, including a null one, goes to changeStatusCustApp. The trailing nulls
            // fill each endpoint's remaining parameters.
            Call<SuccessPojo> call = (order.getOrder_type() != null && order.getOrder_type().equalsIgnoreCase("zomato")) ? APIServiceHeader.createService(context,
                    OrderAPI.class).onlineOrderUpdateStatus(M.getRestID(context), M.getRestUniqueID(context), order_id, status,
                    order_no, M.getWaiterid(context), token, null,
                    null, null, null, null, null, null,
                    null) : (order.getOrder_type() != null && order.getOrder_type().equals("werafood")) ?
                    APIServiceHeader.createService(context,
                            WeraFoodAPI.class).changeStatusOrderApp(M.getRestID(context), M.getRestUniqueID(context), order_id, status,
                            order_no, M.getWaiterid(context), token, time,
                            null, null, null, null, null,
                            null, null, null, null, null,
                            null, null, null, null,
                            null, null) :
                    APIServiceHeader.createService(context,
                            OrderAPI.class).changeStatusCustApp(M.getRestID(context), M.getRestUniqueID(context), order_id, status,
                            order_no, M.getWaiterid(context), token, time,
                            null, null, null, null,
                            null, null, null,
                            null, null, null, null,
                            null, null);

            // The anonymous Callback can only capture effectively final locals, and order_no and
            // token may have been reassigned above, so they are copied here.
            String finalToken = token;
            String finalOrderNo = order_no;
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        // The loading dialog is closed on success, on HTTP error and on failure
                        // alike, so a dialog opened by the caller is never left showing.
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();
                        SuccessPojo ordersPojo = response.body();

                        // A null body or a success value other than 1 leaves the order unchanged
                        // and prints nothing.
                        if (ordersPojo != null && ordersPojo.getSuccess() == 1) {
                            // Only non-kiosk accepted orders take the generated number and token.
                            // Kiosk orders already carry their own values, copied in before the
                            // call, so there is nothing to store or regenerate for them.
                            if (status.equals("1") && !order.getPlatform_type().startsWith("kiosk")) {
                                order.setToken(finalToken);
                                order.setOrder_no(finalOrderNo);
                                // The stored value is the new order number, and the
                                // "regenerateToken" string event tells EventBus subscribers that
                                // the generated number has been used.
                                M.setToken(finalOrderNo, context);
                                EventBus.getDefault().post("regenerateToken");
                            }

                            // The status is set before printing so the bill builder sees the
                            // accepted state; createReceiptData, for example, compares getStatus()
                            // with "4" to decide on the amount-due line.
                            order.setStatus(status);
                            // Same exclusive choice as in getData: the bill path also triggers the
                            // KOT when autoPrintKOT is set, so printKOT runs here only when bill
                            // printing is disabled.
                            if (M.isCustomAllow(M.autoPrint, context) && M.isCustomAllow(M.autoPrintBill, context)) {
                                printBill(order);
                            } else if (M.isCustomAllow(M.autoPrint, context) && M.isCustomAllow(M.autoPrintKOT, context)) {
                                printKOT(order);
                            }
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
            // Offline status changes are not queued; the user only sees a toast and the order
            // keeps its old status.
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    private void printBill(Order_DetailsPojo dataBean) {
        // A bill is built only when a cash printer is set and Globals.deviceType is non-zero;
        // device type 0 is treated as no printer, and the KOT is skipped with it on this path.
        if (M.isCashPrinter(context) && Globals.deviceType != 0) {
            createReceiptData(M.isCustomAllow(M.autoPrintKOT, context), dataBean);

        }
    }

    private void printKOT(Order_DetailsPojo dataBean) {
        // The first delay scales with the order size: 1000 ms per order line, so 3 lines wait 3000
        // ms. An empty or missing list waits 1500 ms.
        int kms = dataBean.getOrder_details() != null && !dataBean.getOrder_details().isEmpty()
                ? dataBean.getOrder_details().size() * 1000 : 1500;
        // KOTs are printed only when M.getType is "1" or "3" and a kitchen or category-kitchen
        // printer is configured; other types get no KOT.
        if ((M.getType(context).equals("1") || M.getType(context).equals("3")) &&
                (M.isKitchenPrinter(context) || M.isKitchenCatPrinter(context))) {
            // A no-argument Handler posts to the calling thread's Looper; this method is reached
            // from Retrofit callbacks, which on Android run on the main thread.
            new Handler().postDelayed(() -> {
                int i;
                // Category printers take priority over the single kitchen printer whenever
                // AppConst.kplist has entries; an empty or null list falls back to the single
                // printer.
                if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && !AppConst.kplist.isEmpty()) {
                    i = 0;
                    int delay = 0;
                    for (KitchenPrinterPojo item : AppConst.kplist) {
                        Log.d(TAG, i + "kms:" + delay);
                        // Printers with a missing, blank or "0" device type get no ticket, but
                        // their slot in totlist still adds to the running delay below.
                        if (item.getDeviceType() != null && !item.getDeviceType().trim().isEmpty()) {
                            if (!item.getDeviceType().equals("0")) {
                                // delay keeps changing inside the loop, so its current value is
                                // frozen into itemDelay for the lambda.
                                int itemDelay = delay;
                                new Handler().postDelayed(() -> kitchenreciept(item.getCategoryid(), item.getId(), Integer.parseInt(item.getDeviceType())
                                        , item.isAdv(), item.getPaper_width(), dataBean), itemDelay);
                            }
                        }
                        // kplist and totlist are walked in step by index, so totlist must have at
                        // least as many entries as kplist. With totlist [2, 3], the first printer
                        // fires at 0 ms and the second 2000 ms later, both after the outer kms
                        // delay.
                        delay += AppConst.totlist.get(i) * 1000;
                        i++;
                    }
                } else {
                    // With no category list, one ticket covering every item goes to the kitchen
                    // printer described by KitchenGlobals.deviceType and the advance-print and
                    // width values read through M.
                    kitchenreciept(null, null, KitchenGlobals.deviceType
                            , M.isadvanceprint(M.key_kitchen, context),
                            M.retriveVal(M.key_kitchen_width, context), dataBean);
                }
            }, kms);
        }
    }

    /**
     * Builds the bill text section by section, each gated by a getCustomPrint flag, then prints
     * it. Returns false when any exception occurs while building or sending; in that case the KOT
     * below is skipped as well. Returns true once the bill was handed off, even if no KOT was
     * scheduled.
     */
    private boolean createReceiptData(Boolean printKot, Order_DetailsPojo pojo) {
        File logoFile, footerFile;
        Bitmap footerbmp = null, logobmp = null;
        StringBuilder textData = new StringBuilder();

        // The logo and footer images are optional: a missing file or a disabled flag leaves the
        // bitmap null and only skips that image.
        logoFile = new File(AppConst.folder_dir + "logo.png");
        footerFile = new File(AppConst.folder_dir + "footerimg.png");
        if (logoFile.exists() && M.getCustomPrint(M.key_logo, context)) {
            logobmp = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
        }

        if (footerFile.exists() && M.getCustomPrint(M.key_footer_img, context)) {
            footerbmp = BitmapFactory.decodeFile(footerFile.getAbsolutePath());
        }

        // pf is shared with kitchenreciept, which sets its own kitchen width, so the bill width
        // must be set again here before any line is padded.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        String custTax = "";
        try {
            boolean brandname = M.getCustomPrint(M.key_brandName, context);
            // Device types below 5 take inline markup tags such as $bold$ and $al_center$ in the
            // text itself; type 5 prints the logo bitmap at once through AidlUtil; higher types
            // get plain text and no logo.
            if (Globals.deviceType < 5) {
                textData.append("$codepage3$");
                textData.append("$al_center$$al_center$");

                if (brandname) {
                    if (PrintFormat.setSize == PrintFormat.smallsize) {
                        textData.append("$bold$$bigl$ $al_center$");
                        textData.append(pf.padLine2(M.getBrandName(context), "")
                                + " $big$ $unbold$\n\n");
                    } else {
                        textData.append("$bigh$ $al_center$");
                        textData.append(pf.padLine2(M.getBrandName(context), "")
                                + " $big$ \n\n");
                    }
                }
            } else if (Globals.deviceType == 5) {
                // On type 5 the logo is sent to AidlUtil before the text, which is only sent at
                // the end, so in call order the image precedes the receipt body.
                if (logobmp != null) {
                    AidlUtil.getInstance().printBitmap(logobmp);
                }
                if (brandname) {
                    textData.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            } else {
                if (brandname) {
                    textData.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }

            }
            if (M.getCustomPrint(M.key_location, context)) {
                textData.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_address, context)) {
                textData.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            }

            if (M.getCustomPrint(M.key_outlet_phone, context)) {
                textData.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context)
                        , "") + "\n");
            }

            if (M.getCustomPrint(M.key_outlet_tax_no, context) &&
                    M.getGST(context) != null
                    && M.getGST(context).trim().length() > 0) {
                textData.append(pf.padLine2(context.getString(R.string.txt_tax) + " # "
                        + M.getGST(context), "") + "\n");
            }

            textData.append(pf.divider() + "\n");

            String orderby = context.getString(R.string.txt_order_by);
            String dttime = pojo.getOrder_time();
            // Types "2" and "4" label the waiter as salesman instead of order-by.
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                orderby = context.getString(R.string.txt_salesman);
            }

            // The stored time is converted from the ymdhms pattern to dmyhms; an empty or null
            // time is printed as it is.
            if (dttime != null && !dttime.isEmpty()) {
                DateTimeFormat format = new DateTimeFormat();
                dttime = format.dmyhms.format(format.convertStringToDate(dttime, format.ymdhms));
            }
            // The waiter line appears only for "delivery" order types. Wide paper puts waiter and
            // time on one line; the small size splits them into two lines so neither is cut.
            if (M.getCustomPrint(M.key_order_by, context) &&
                    pojo.getOrder_type().equalsIgnoreCase("delivery")) {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    textData.append(pf.padLine2(orderby + " : " + M.getWaitername(context),
                            dttime) + "\n");
                } else {
                    textData.append(
                            pf.padLine2(orderby + " : " + M.getWaitername(context), "")
                                    + "\n");
                    textData.append(pf.padLine2(dttime, "") + "\n");
                }
            } else {
                // For "customer_app" and "delivery" orders the delivery type is printed as
                // DELIVERY, or as take-away for any other delivery_type value, beside or under the
                // time depending on paper size.
                if (M.getCustomPrint(M.key_order_type, context) && (pojo.getOrder_type().equalsIgnoreCase("customer_app") ||
                        pojo.getOrder_type().equalsIgnoreCase("delivery"))) {
                    String deliverytype;
                    if (pojo.getDelivery_type().equalsIgnoreCase("delivery")) {
                        deliverytype = context.getString(R.string.delivery).toUpperCase();
                    } else {
                        deliverytype = context.getString(R.string.txt_take_away).toUpperCase();
                    }
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        textData.append(pf.padLine2(dttime, deliverytype) + "\n");
                    } else {

                        textData.append(pf.padLine2(dttime, "") + "\n");
                        textData.append(pf.padLine2(deliverytype, "") + "\n");
                    }

                } else {
                    textData.append(pf.padLine2(dttime, "") + "\n");
                }

            }
            textData.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_token, context)) {
                if (Globals.deviceType < 5) {
                    textData.append("$bigw$ $al_center$");
                    textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token)
                            + " # " + pojo.getToken(), "") + " $big$\n");
                } else {
                    textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token)
                            + " # " + pojo.getToken(), "") + "\n");
                }
                textData.append(pf.divider() + "\n");

            }

            if (M.getCustomPrint(M.key_invoice_no, context)) {
                textData.append(pf.padLine2(context.getString(R.string.invoice_no) + " # "
                        + pojo.getOrder_no(), "") + "\n");
            }

            // Urban Piper and WeraFood orders show the channel's order number, paired on one line
            // with the payment mode when that is printed.
            if ((pojo.getOrder_type().equals("urban_piper") ||
                    pojo.getOrder_type().equals("werafood"))
                    && pojo.getChannel_order_id() != null && !pojo.getChannel_order_id().trim().isEmpty()) {

                String string1 = context.getString(R.string.channel_order_no) + " # " +
                        pojo.getChannel_order_id();
                // With the channel flag off the label becomes empty but may still hold the left
                // column, so the payment mode keeps its right-hand position.
                if (!M.getCustomPrint(M.key_channelno, context)) {
                    string1 = "";
                }
                // If only the channel number survives, it is printed alone; if both are off,
                // nothing is added for this block.
                if (M.getCustomPrint(M.key_payment_type, context) &&
                        pojo.getPayment_mode() != null && !pojo.getPayment_mode().trim().isEmpty()) {
                    textData.append(pf.padLine2(string1, pojo.getPayment_mode()) + "\n");
                } else if (!string1.isEmpty()) {
                    textData.append(pf.padLine2(string1, "") + "\n");
                }
            } else {
                if (M.getCustomPrint(M.key_payment_type, context) &&
                        pojo.getPayment_mode() != null && !pojo.getPayment_mode().trim().isEmpty()) {
                    // An "unpaid" payment status (any case) overrides the stored mode and prints
                    // UNPAID.
                    if (pojo.getPayment_status().equalsIgnoreCase("unpaid")) {
                        textData.append(pf.padLine2(context.getResources().getString(R.string.payment_by)
                                + " : " + context.getString(R.string.txt_unpaid).toUpperCase(), "") + "\n");
                    } else {
                        textData.append(pf.padLine2(context.getResources().getString(R.string.payment_by)
                                + " : " + pojo.getPayment_mode(), "") + "\n");
                    }
                }
            }
            textData.append(pf.divider() + "\n");

            // The bold tag opened here is closed after the customer fields, so the whole block is
            // bold on markup printers.
            if (Globals.deviceType < 5) {
                textData.append("$bold$ $al_center$");
            }
            if (M.getCustomPrint(M.key_cust_name, context) && !pojo.getCust_name().isEmpty()) {
                textData.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " "
                        + pojo.getCust_name(), "") + "\n");

            }
            if (M.getCustomPrint(M.key_cust_address, context) && !pojo.getCust_address().trim().isEmpty()) {
                textData.append(pf.padLine2(pojo.getCust_address(), "") + " \n");
            }

            if (M.getCustomPrint(M.key_cust_phone, context) && !pojo.getCust_phone().isEmpty()) {
                textData.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " "
                        + pojo.getCust_phone(), "") + "\n");
            }
            // This closing tag pairs with the bold tag opened above and must stay after the last
            // customer field.
            if (Globals.deviceType < 5) {
                textData.append(" $unbold$");
            }
            textData.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_order_note, context) &&
                    pojo.getOrder_comment() != null && !pojo.getOrder_comment().trim().isEmpty()) {
                textData.append(pf.padLine2(pojo.getOrder_comment(), "") + "\n");
                textData.append(pf.divider() + "\n");
            }

            // The customer tax id is also kept in custTax for the QR code text and the
            // advanced-print JSON built later.
            if (M.getCustomPrint(M.key_cust_taxno, context) && pojo.getCust_tax_id() != null
                    && !pojo.getCust_tax_id().isEmpty()) {
                custTax = pojo.getCust_tax_id();
                textData.append(pf.padLine2(pojo.getCust_tax_id(), "") + "\n");
                textData.append(pf.divider() + "\n");

            }

            if (M.getCustomPrint(M.key_transid, context)
                    && pojo.getTxn_id() != null && !pojo.getTxn_id().trim().isEmpty()) {
                String txnid = pojo.getTxn_id();
                textData.append(pf.padLine2(txnid, "") + "\n");
                textData.append(pf.divider() + "\n");
            }

            textData.append(pf.padLine1(context.getString(R.string.item),
                    context.getString(R.string.txt_qty), context.getString(R.string.txt_rate),
                    context.getString(R.string.txt_amount)) + "\n");
            textData.append(pf.divider() + "\n");

            // items counts order lines and totalqty sums their quantities; both feed the totals
            // line after the loop.
            long totalqty = 0;
            long items = 0;
            for (int i = 0; i < pojo.getOrder_details().size(); i++) {
                String taxdetails = "";
                final OrderDetailPojo orderDetailPojo = pojo.getOrder_details().get(i);
                items++;
                final String qty = orderDetailPojo.getQuantity();
                // Quantities must be whole numbers: a value such as "1.5" makes Long.parseLong
                // throw, which ends the whole bill through the outer catch and returns false.
                totalqty += Long.parseLong(qty);
                String itemnm = orderDetailPojo.getDishname();
                String price = orderDetailPojo.getPrice();
                String perdish = orderDetailPojo.getPriceperdish();
                // Tax-exclusive prices replace the normal ones only when M.isPriceWT is true and
                // both tax-exclusive fields are non-blank; otherwise the inclusive prices stay.
                if (M.isPriceWT(context)
                        && orderDetailPojo.getPrice_without_tax() != null
                        && orderDetailPojo.getPrice_per_dish_without_tax() != null
                        && orderDetailPojo.getPrice_without_tax().trim().length() > 0
                        && orderDetailPojo.getPrice_per_dish_without_tax().trim().length() > 0) {
                    price = orderDetailPojo.getPrice_without_tax();
                    perdish = orderDetailPojo.getPrice_per_dish_without_tax();
                }

                // A zero per-dish price is derived from the line total: price "150" with quantity
                // "3" gives "50.0", which setFormat then formats.
                if (Double.parseDouble(perdish) == 0.0) {
                    perdish = Double.valueOf(Double.parseDouble(price) /
                            Long.parseLong(qty)).toString();
                }
                String sqmt = "";
                // A positive weight is appended to the item name with its display unit, such as a
                // name followed by "2" plus the unit text; a zero or blank weight adds nothing.
                if (orderDetailPojo.getWeight() != null
                        && orderDetailPojo.getWeight().trim().length() > 0
                        && Double.parseDouble(orderDetailPojo.getWeight()) > 0) {
                    String weight = orderDetailPojo.getWeight() + orderDetailPojo.getDisplay_name();
                    sqmt = weight;
                    itemnm = itemnm + " " + sqmt;
                }

                textData.append(pf.padLine1(itemnm, qty,
                        pf.setFormat(perdish), pf.setFormat(price)) + "\n");
                // Preferences come from preferences_json when present, which prints quantity, name
                // and amount; only if that list is empty or missing does the older pre list print
                // name-price pairs.
                if (orderDetailPojo.getPreferences_json() != null && orderDetailPojo.getPreferences_json().size() > 0) {
                    for (VarPojo varPojo : orderDetailPojo.getPreferences_json()) {
                        String prename = varPojo.getName();
                        String preqty = varPojo.getQuantity();
                        String preprice = varPojo.getAmount();
                        if (M.isPriceWT(context)) {
                            preprice = varPojo.getAmount_wt();
                        }
                        textData.append(pf.padLine2("    " + preqty + " X " +
                                prename + "-" + pf.setFormat(preprice), "   ") + "\n");
                    }
                } else if (orderDetailPojo.getPre() != null && orderDetailPojo.getPre().size() > 0) {
                    for (PreModel preModel : orderDetailPojo.getPre()) {
                        String prenm = preModel.getPrenm() + "-" + preModel.getPreprice();
                        textData.append(pf.padLine2("    " + prenm, "   ") + "\n");
                    }
                }

                if (M.getCustomPrint(M.key_hsn_no, context) && orderDetailPojo.getHsn_no() != null &&
                        orderDetailPojo.getHsn_no().trim().length() > 0) {
                    textData.append(pf.padLine1(context.getString(R.string.txt_hsn)
                            + orderDetailPojo.getHsn_no(), "", "", "") + "\n");
                }
                // Combo contents print only when combo_flag is the string "true"; package items
                // below print whenever the list has entries.
                if (orderDetailPojo.getCombo_flag().equals("true")) {
                    if (orderDetailPojo.getCombo_item() != null && orderDetailPojo.getCombo_item().size() > 0) {
                        for (ComboModel comboModel : orderDetailPojo.getCombo_item()) {
                            String itemname = comboModel.getItem_name();
                            textData.append(pf.padLine1(itemname, "", "",
                                    "") + "\n");
                        }
                    }
                }
                if (orderDetailPojo.getPackage_item() != null && orderDetailPojo.getPackage_item().size() > 0) {
                    for (ComboModel comboModel : orderDetailPojo.getPackage_item()) {
                        String itemname = comboModel.getItem_name();
                        textData.append(pf.padLine1(itemname, "", "",
                                "") + "\n");
                    }
                }

                if (M.getCustomPrint(M.key_item_taxes, context) &&
                        orderDetailPojo.getTaxes_data() != null && !orderDetailPojo.getTaxes_data().isEmpty()) {
                    List<String> values = new ArrayList<>();
                    for (Tax tax : orderDetailPojo.getTaxes_data()) {
                        values.add(tax.getTax_name() + "@" + tax.getTax_per()
                                + "%-" + pf.setFormat(tax.getTax_value()));
                    }
                    taxdetails = TextUtils.join("\t", values);
                    textData.append(pf.padLine2(taxdetails, "") + "\n");
                }

                // Item discounts print only when the value parses to more than zero; a blank or
                // zero discount adds no line.
                if (M.getCustomPrint(M.key_item_discount, context) &&
                        orderDetailPojo.getDiscount() != null && orderDetailPojo.getDiscount().trim().length() > 0
                        && Double.parseDouble(orderDetailPojo.getDiscount()) > 0) {
                    textData.append(pf.padLine2("    ", context.getString(R.string.txt_discount) + " " +
                            pf.setFormat(orderDetailPojo.getDiscount())) + "\n");
                }

                if (M.getCustomPrint(M.key_item_comment, context) &&
                        orderDetailPojo.getComment() != null && !orderDetailPojo.getComment().isEmpty()) {
                    textData.append(pf.padLine2("   " + orderDetailPojo.getComment(), "") + "\n");
                }

            }
            textData.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                textData.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + items,
                        context.getString(R.string.txt_qty) + ":" + totalqty) + "\n");

                textData.append(pf.divider() + "\n");
            }

            if (M.getCustomPrint(M.key_subtotal, context)) {
                textData.append(pf.padLine2(context.getString(R.string.txt_subtotal),
                        pf.setFormat(pojo.getAmount())) + "\n");
            }

            // redeem_points holds a JSON object; its redeem_points, redeem_amount and
            // points_per_one_currency keys must all exist or getString throws and the bill is
            // abandoned.
            if (M.getCustomPrint(M.key_loyalty_points, context) &&
                    pojo.getRedeem_points() != null && !pojo.getRedeem_points().isEmpty()) {
                JSONObject loyalty = new JSONObject(pojo.getRedeem_points());
                textData.append(pf.padLine2(context.getString(R.string.redeem_point)
                        + "(" + loyalty.getString("redeem_points") + ")",
                        pf.setFormat(loyalty.getString("redeem_amount"))) + "\n");
                if (Globals.deviceType < 5) {
                    textData.append("$small$" + pf.padLine2("(" + loyalty.getString("points_per_one_currency") +
                            " Points=1)", "  ") + "$big$\n");
                } else {
                    textData.append(pf.padLine2("(" + loyalty.getString("points_per_one_currency") +
                            " Points=1)", "  ") + "\n");
                }
            }

            // total collects the order-level tax sum for the QR code and the advanced-print JSON.
            // It is summed even when the tax list itself is not printed.
            double grandtotal;
            double total = 0.0;
            String extracharge = "", discountamt = "0", discount_per = "";

            // Each tax value is added to total whether or not it is shown; a non-numeric value
            // throws and abandons the bill.
            if (pojo.getTaxes_data() != null && pojo.getTaxes_data().size() > 0) {
                for (Tax tax : pojo.getTaxes_data()) {
                    total += Double.parseDouble(tax.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context)) {
                        textData.append(pf.padLine2(tax.getTax_name() + " @"
                                + tax.getTax_per() + "%", pf.setFormat(tax.getTax_value())) + "\n");
                    }
                }
            }
            // The service-charge label is read through M.retriveVal with key_custom_service_charge
            // instead of a fixed string resource.
            if (M.getCustomPrint(M.key_service_charge, context) &&
                    pojo.getService_charge() != null && pojo.getService_charge().trim().length() > 0) {
                String service_charge = M.retriveVal(M.key_custom_service_charge,
                        context);
                textData.append(pf.padLine2(service_charge,
                        pf.setFormat(pojo.getService_charge())) + "\n");
            }

            // Packaging and delivery charges print only when positive, so "0" or "0.00" from the
            // server adds no line.
            if (M.getCustomPrint(M.key_packaging_charge, context) &&
                    pojo.getPackaging_charge() != null && !pojo.getPackaging_charge().isEmpty()) {
                Double packagingtax = Double.parseDouble(pojo.getPackaging_charge());
                if (packagingtax > 0) {
                    textData.append(pf.padLine2(context.getString(R.string.txt_packaging_charge),
                            pf.setFormat(pojo.getPackaging_charge())) + "\n");
                }
            }

            if (M.getCustomPrint(M.key_delivery_charge, context) &&
                    pojo.getDelivery_charge() != null && pojo.getDelivery_charge().trim().length() > 0) {
                Double delivery_charge = Double.parseDouble(pojo.getDelivery_charge());
                if (delivery_charge > 0) {
                    textData.append(pf.padLine2(context.getString(R.string.delivery_charges),
                            pf.setFormat(delivery_charge.toString())) + "\n");
                }
            }

            // extra_charges is a JSON array; each element must carry payment_mode_name,
            // charges_per and charges_value and prints as name(percent%) with its value.
            if (M.getCustomPrint(M.key_extra_charge, context) &&
                    pojo.getExtra_charges() != null && !pojo.getExtra_charges().isEmpty()) {

                JSONArray jsonArray = new JSONArray(pojo.getExtra_charges());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    extracharge = jsonObject1.getString("payment_mode_name") + "(" +
                            jsonObject1.getString("charges_per") + "%)";
                    String additional_tax_value = pf.setFormat(
                            jsonObject1.getString("charges_value"));
                    textData.append(pf.padLine2(extracharge, additional_tax_value) + "\n");
                }
            }

            // RoundHelper extracts the rounding amount from rounding_json; a null or zero result
            // prints nothing.
            if (pojo.getRounding_json() != null && pojo.getRounding_json().trim().length() > 0) {
                RoundHelper roundHelper = new RoundHelper(context);
                String round = roundHelper.extractRoundJSON(pojo.getRounding_json());
                if (M.getCustomPrint(M.key_cash_rounding, context) && round != null
                        && Double.parseDouble(round) != 0) {
                    textData.append(pf.padLine2(context.getString(R.string.cash_rounding),
                            pf.setFormat(round)) + "\n");
                }
            }


            if (M.getCustomPrint(M.key_tip, context) &&
                    pojo.getTip() != null && !pojo.getTip().isEmpty()) {
                JSONObject tips = new JSONObject(pojo.getTip());
                if (tips.has("tip_amount")) {
                    textData.append(pf.padLine2(context.getString(R.string.txt_tip),
                            pf.setFormat(tips.getString("tip_amount"))) + "\n");
                }
            }

            // discount holds a JSON object unless it is empty or the plain string "0". discountamt
            // stays "0" unless discount_amount is positive, and discount_per is wrapped as "(10%)"
            // when present.
            if (pojo.getDiscount() != null && !pojo.getDiscount().isEmpty() &&
                    !pojo.getDiscount().equals("0")) {
                JSONObject discount_total = new JSONObject(pojo.getDiscount());
                String discount = discount_total.getString("discount_amount");
                if (discount != null && discount.trim().length() > 0 &&
                        Double.parseDouble(discount) > 0) {
                    discountamt = discount_total.getString("discount_amount");
                }
                if (discount_total.has("discount_per")) {
                    discount_per = discount_total.getString("discount_per");
                    if (discount_per != null && !discount_per.isEmpty()) {
                        discount_per = "(" + discount_per + "%)";
                    }
                }
            }
            // The grand total already has the discount taken off, so adding it back gives the
            // pre-discount Amount line. Example: grand_total 90 with discount 10 prints Amount
            // 100, Discount 10 and Total 90.
            grandtotal = Double.parseDouble(pojo.getGrand_total()) + Double.parseDouble(discountamt);


            // This line shows the pre-discount figure computed above, not the server's
            // grand_total.
            if (M.getCustomPrint(M.key_amount, context)) {
                textData.append(pf.padLine2(context.getString(R.string.amount),
                        pf.setFormat(String.valueOf(grandtotal))
                ) + "\n");
            }
            // The discount line is skipped when discountamt is still "0", which also covers orders
            // whose discount JSON is absent.
            if (M.getCustomPrint(M.key_discount, context) &&
                    (discountamt != null &&
                            !discountamt.isEmpty() && Double.parseDouble(discountamt) != 0)) {
                textData.append(pf.padLine2(context.getString(R.string.txt_discount) + discount_per,
                        pf.setFormat(discountamt))
                        + "\n");
            }

            // Markup printers get the total in the $bighw$ size, then $big$ restores the normal
            // size for the lines that follow.
            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType < 5) {
                    textData.append("$bighw$" + pf.padLine3(context.getString(R.string.txt_total),
                            pf.setFormat(pojo.getGrand_total())) + "$big$");
                } else {
                    textData.append(pf.padLine3(context.getString(R.string.txt_total),
                            pf.setFormat(pojo.getGrand_total())));
                }
                textData.append("\n");
            }

            // Each split payment prints an amount line and a payment-type line; the split amounts
            // are printed as received, without setFormat.
            if (pojo.getSplit_data() != null && pojo.getSplit_data().size() > 0) {
                for (SplitPojo splitPojo : pojo.getSplit_data()) {
                    String splitamt = splitPojo.getSplit_amount();
                    String paymentmode = splitPojo.getPayment_mode();
                    textData.append(pf.padLine2(context.getString(R.string.amount_due),
                            splitamt) + "\n");
                    textData.append(pf.padLine2(context.getString(R.string.payment_type),
                            paymentmode) + "\n");
                }
            }
            // Pay mode "-2" reads part payments from a JSON array of amount and payment_mode_text
            // entries, printing each payment made.
            if (pojo.getPay_mode().equals("-2") && pojo.getPart_payment_amt() != null
                    && pojo.getPart_payment_amt().trim().length() > 0) {
                JSONArray jsonArray = new JSONArray(pojo.getPart_payment_amt());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String partialamt = pf.setFormat(jsonObject1.getString("amount"));
                    String paymentmode = jsonObject1.getString("payment_mode_text");
                    textData.append(pf.padLine2(context.getString(R.string.txt_amount_paid),
                            partialamt) + "\n");
                    textData.append(pf.padLine2(context.getString(R.string.payment_type),
                            paymentmode) + "\n");
                }
                // A remaining amount is printed only for exactly one part payment and a status
                // other than "4". Example: grand total 100 and one payment of 60 print an amount
                // due of 40.
                if (!(pojo.getStatus().equals("4")) && jsonArray.length() == 1) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    Double due = Double.parseDouble(pojo.getGrand_total()) - Double.parseDouble(jsonObject1.getString("amount"));
                    textData.append(pf.padLine2(context.getString(R.string.amount_due),
                            pf.setFormat(String.valueOf(due))) + "\n");
                }

            } else if (pojo.getPayment_status().equalsIgnoreCase("unpaid")) {
                // Unpaid orders without part payments show the full grand total as the amount due.
                String unpaid = pf.setFormat(pojo.getGrand_total());
                textData.append(pf.padLine2(context.getString(R.string.amount_due), unpaid) + "\n");
            }
            String cash = pojo.getCash();
            String change = pojo.getChange_cash();
            // Cash and change appear only when the change parses to a non-zero value, so exact
            // payments print no cash block.
            if (M.getCustomPrint(M.key_change_cash, context) &&
                    cash != null && change != null && change.trim().length() > 0 &&
                    Double.parseDouble(change) != 0) {
                textData.append("\n");
                textData.append(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(cash))
                        + "\n");
                textData.append(pf.padLine2(context.getString(R.string.txt_change),
                        pf.setFormat(change)) + "\n");
            }
            // The all-zero datetime string is treated as "no delivery time" and skipped.
            if (M.getCustomPrint(M.key_delivery_time, context) &&
                    pojo.getDelivery_pickup_datetime() != null && !pojo.getDelivery_pickup_datetime().isEmpty() &&
                    !pojo.getDelivery_pickup_datetime().equals("0000-00-00 00:00:00")) {
                textData.append(pf.padLine2(context.getString(R.string.delivery_time) + " " +
                        pojo.getDelivery_pickup_datetime(), "") + "\n");
            }
            textData.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_footer_text, context)) {
                // An empty custom footer falls back to two resource lines, a thank-you and a
                // visit-again line.
                if (M.getreceipt_footer(context).length() == 0) {
                    String line1 = context.getString(R.string.txt_thanku);
                    textData.append(pf.padLine4(line1) + "\n");
                    String line2 = context.getString(R.string.txt_visitagain);
                    textData.append(pf.padLine4(line2) + "\n");
                } else {
                    textData.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
            }
            textData.append(pf.defFooterTxt());

            Bitmap bmp = null;
            // The QR code replaces the footer image: when the QR flag is on the footer image is
            // never printed, even if the QR bitmap fails to generate.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                String qrcodeTxt = pf.generateQRCodeTxt(custTax, pojo.getOrder_time(),
                        pf.setFormat(String.valueOf(total)),
                        pf.setFormat(pojo.getGrand_total()));
                bmp = pf.generateQRCode(qrcodeTxt);
                if (bmp != null) {
                    // Type 5 sends the QR bitmap to AidlUtil straight away; types below 5 embed
                    // its printer image data in the text, centred unless the small size is set;
                    // higher types print no image.
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(bmp);
                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize == PrintFormat.smallsize) {
                            textData.append(Globals.getImageDataPosPrinterLogo(bmp));
                        } else {
                            textData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(bmp));
                        }
                    }
                }
            } else {
                if (footerbmp != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(footerbmp);
                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize == PrintFormat.smallsize) {
                            textData.append(Globals.getImageDataPosPrinterLogo(footerbmp));
                        } else {
                            textData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerbmp));
                        }
                    }
                }
            }

            // Type 5 prints everything through AidlUtil: the text with three trailing newlines,
            // then drawer open, paper cut and an LCD message with the payment mode and total.
            if (Globals.deviceType == 5) {
                textData.append("\n\n\n");
                AidlUtil.getInstance().printText(textData.toString(), PrintFormat.sunmi_font, true,
                        false);
                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().lcdmessage(pojo.getPayment_mode(),
                        "Total : " + pojo.getGrand_total());

            } else {
                // Advanced bill printing hands over a JSON copy of the text and QR inputs through
                // GlobalsNew, with receipt type "2", before PrintActivityNew is started.
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", textData.toString());
                    jsonObject.put("orderTime", pojo.getOrder_time());
                    jsonObject.put("taxAmount", pf.setFormat(String.valueOf(total)));
                    jsonObject.put("custTax", custTax);
                    jsonObject.put("grandTotal", pojo.getGrand_total());

                    GlobalsNew.setJsonObject(jsonObject);
                }
                final Intent intent;
                // The classic PrintActivity path gets feed ($intro$) and cut ($cutt$) tags
                // appended; the advanced path gets none here.
                if (M.isadvanceprint(M.key_bill, context)) {
                    intent = new Intent(context, PrintActivityNew.class);
                } else {
                    textData.append("\n\n" +
                            "" + "$intro$" + "" + "$intro$" + "" +
                            "$intro$" + "" + "$intro$" + "" + "$cutt$" + "" +
                            "$intro$" + "");
                    intent = new Intent(context, PrintActivity.class);
                }
                intent.setAction(android.content.Intent.ACTION_SEND);
                // FLAG_ACTIVITY_NEW_TASK is required because the context passed in may not be an
                // Activity, and starting an activity from a non-activity context without it fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, textData.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            }

        } catch (Exception e) {
            // Any failure, such as a number format or JSON error, logs a message and returns false
            // without printing the KOT.
            Log.d(TAG, "print error:" + e.getMessage());
            return false;
        }

        // This repeats the scheduling in printKOT for the bill path: the same per-line delay, type
        // and printer checks, and staggered category printers.
        if (printKot) {
            //kot print
            int kms = pojo.getOrder_details() != null && pojo.getOrder_details().size() > 0
                    ? pojo.getOrder_details().size() * 1000 : 1500;
            // Only types "1" and "3" with a kitchen or category printer get KOTs; otherwise the
            // bill is the only output and true is still returned.
            if ((M.getType(context).equals("1") || M.getType(context).equals("3")) &&
                    (M.isKitchenPrinter(context) || M.isKitchenCatPrinter(context))) {
                new Handler().postDelayed(() -> {
                    int i;
                    if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && AppConst.kplist.size() > 0) {
                        i = 0;
                        int delay = 0;
                        // Skipped printers still add their totlist entry to delay, and totlist is
                        // indexed in step with kplist, so it needs at least as many entries.
                        for (KitchenPrinterPojo item : AppConst.kplist) {
                            Log.d(TAG, i + "kms:" + delay);
                            if (item.getDeviceType() != null && !item.getDeviceType().trim().isEmpty()) {
                                if (!item.getDeviceType().equals("0")) {
                                    int itemDelay = delay;
                                    new Handler().postDelayed(() ->
                                            kitchenreciept(item.getCategoryid(), item.getId(),
                                                    Integer.parseInt(item.getDeviceType()), item.isAdv(),
                                                    item.getPaper_width(), pojo), itemDelay);
                                }
                            }
                            // Example: totlist [1, 4] sends the first ticket at 0 ms and the
                            // second at 1000 ms after the outer delay.
                            delay += AppConst.totlist.get(i) * 1000;
                            i++;
                        }
                    } else {
                        // Without category printers a single ticket for all items goes to the
                        // kitchen printer's device type, advance flag and width.
                        kitchenreciept(null, null, KitchenGlobals.deviceType,
                                M.isadvanceprint(M.key_kitchen, context),
                                M.retriveVal(M.key_kitchen_width, context), pojo);
                    }
                }, kms);
            }
        }
        return true;
    }

    /**
     * Builds one kitchen ticket as markup text plus a parallel JSON object, stores the JSON in
     * DBKP, sends a label through KitchenGlobalsNew and then prints. A non-empty categoryid limits
     * the ticket to items of those categories. JSON errors are ignored and still return true;
     * other exceptions return false.
     */
    private boolean kitchenreciept(String categoryid, String printerid,
                                   int kitdeviceType, boolean adv,
                                   String paperwidth, Order_DetailsPojo pojo) {
        // firstCategoryid starts as the full category string and is cut to its first entry only
        // when the string contains commas.
        String firstCategoryid = categoryid;
        StringBuilder textData = new StringBuilder();
        // Markup tags are added only for device types below 5; type 5 and higher get plain text.
        if (kitdeviceType < 5) {
            textData.append("$al_center$$al_center$");
        }

        JSONObject jsonObject = new JSONObject();
        // The shared pf is resized to this printer's width, which overrides the bill width set in
        // createReceiptData.
        pf.setPaperSize(paperwidth);
        try {

            if (M.getCustomPrint(M.key_top_space, context)) {
                textData.append("\n\n\n");
            }

            // A multi-category printer is headed by the name of its first category only, looked up
            // through DBCusines.
            if (categoryid != null && !categoryid.isEmpty() &&
                    M.getCustomPrint(M.key_kot_cuisine, context)) {
                if (categoryid.contains(",")) {
                    firstCategoryid = categoryid.split(",")[0];
                }

                if (firstCategoryid != null && !firstCategoryid.isEmpty()) {
                    DBCusines cusines = new DBCusines(context);
                    String category = cusines.getCategorynm(firstCategoryid);
                    textData.append(pf.padLine2(category, "") + "\n");

                }
            }


            // The token prints in the $bigw$ size on markup printers, then $big$ restores the
            // normal size.
            if (kitdeviceType < 5) {
                textData.append("$bigw$ $al_center$");
                textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # "
                        + pojo.getToken(), "") + " $big$\n");
            } else {
                textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # "
                        + pojo.getToken(), "") + "\n");
            }
            if (kitdeviceType < 5) {
                textData.append("$smallw$ $al_center$");
            }
            textData.append(pf.padLine2(M.getRestName(context), "") + "\n");
            jsonObject.put("restname", M.getRestName(context));

            textData.append(pf.divider() + "\n");
            String orderby = context.getString(R.string.txt_order_by);
            String dttime = pojo.getOrder_time();
            // Unlike the bill, this layout checks the order-by flag first: with it off only the
            // time prints, and with it on only "delivery" orders get the waiter line.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                textData.append(pf.padLine2(dttime, "") + "\n");
            } else if (pojo.getOrder_type().equalsIgnoreCase("delivery")) {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    textData.append(pf.padLine2(orderby + " : " + M.getWaitername(context),
                            dttime) + "\n");
                } else {
                    textData.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "")
                            + "\n");
                    textData.append(pf.padLine2(dttime, "") + "\n");
                }
            } else {
                textData.append(pf.padLine2(dttime, "") + "\n");
            }

            jsonObject.put("orderby", M.getWaitername(context));
            jsonObject.put("time", dttime);
            textData.append(pf.padLine2(context.getString(R.string.invoice_no) + " # "
                    + pojo.getOrder_no(), "") + "\n");
            // Channel orders print the channel order number with the payment mode; other orders
            // print the payment mode with the order type, or the order type alone when there is no
            // payment mode.
            if ((pojo.getOrder_type().equals("urban_piper") ||
                    pojo.getOrder_type().equals("werafood"))
                    && pojo.getChannel_order_id() != null && pojo.getChannel_order_id().trim().length() > 0) {
                textData.append(pf.padLine2(context.getString(R.string.channel_order_no)
                                + " # " + pojo.getChannel_order_id(),
                        pojo.getPayment_mode()) + "\n");
                jsonObject.put("paymentmode", pojo.getPayment_mode());
                jsonObject.put("channelorderid", pojo.getChannel_order_id());
            } else if (pojo.getPayment_mode() != null && !pojo.getPayment_mode().isEmpty()) {
                textData.append(pf.padLine2(context.getString(R.string.payment_by) + " : " +
                        pojo.getPayment_mode(), pojo.getOrder_type()) + "\n");

                jsonObject.put("paymentmode", pojo.getPayment_mode());
            } else {
                textData.append(pf.padLine2("", pojo.getOrder_type()) + "\n");
            }

            textData.append(pf.divider() + "\n");

            jsonObject.put("token", pojo.getToken());
            jsonObject.put("ordertype", pojo.getOrder_type());

            // Name and phone are joined with a tab, and the customer line is printed only if
            // either one passes its flag.
            String custnm = "";
            if (M.getCustomPrint(M.key_kot_custnm, context) &&
                    (pojo.getCust_name() != null && !pojo.getCust_name().isEmpty())) {
                custnm = pojo.getCust_name();
            }
            if (M.getCustomPrint(M.key_kot_custph, context) &&
                    (pojo.getCust_phone() != null && !pojo.getCust_phone().isEmpty())) {
                custnm = custnm + "\t" + pojo.getCust_phone();
            }

            // The trim check makes sure a custnm holding only a tab never prints an empty customer
            // line.
            if (custnm != null && custnm.trim().length() > 0) {
                textData.append(pf.padLine2(context.getString(R.string.customer) + "\t"
                        + custnm, "") + " \n");
                textData.append(pf.divider() + "\n");
            }
            jsonObject.put("custph", pojo.getCust_phone());
            jsonObject.put("custnm", pojo.getCust_name());

            if (pojo.getOrder_comment() != null && pojo.getOrder_comment().length() > 0) {
                textData.append(pf.padLine2(context.getString(R.string.order_cmt)
                        + " \t" + pojo.getOrder_comment(), "") + "\n");
                jsonObject.put("ordercmt", context.getString(R.string.order_cmt)
                        + " \t" + pojo.getOrder_comment());

                textData.append(pf.divider() + "\n");
            }


            // The large-font tag wraps the whole item block and is closed by " $big$" after the
            // loop; both tags depend on the same two conditions.
            boolean customAllows = M.isCustomAllow(M.key_large_font, context);
            if (customAllows && kitdeviceType < 5) {
                textData.append("$bigw$");
            }
            JSONArray jsonItem = new JSONArray();
            for (int i = 0; i < pojo.getOrder_details().size(); i++) {
                final OrderDetailPojo orderDetailPojo = pojo.getOrder_details().get(i);
                JSONObject jsonObject1 = new JSONObject();
                Boolean isvalid = false;
                // only items of this printer's categories, or all items when no category is set
                if ((categoryid != null && categoryid.trim().length() > 0)) {
                    // The category string is split on commas with any surrounding spaces, so "3,
                    // 7" matches an item whose cusineid is "7". Matching is exact string equality.
                    isvalid = Arrays
                            .asList(categoryid.split("\\s*,\\s*"))
                            .contains(orderDetailPojo.getCusineid());
                } else {
                    isvalid = true;
                }
                if (isvalid) {
                    final String qty = orderDetailPojo.getQuantity();
                    String itemnm = "";
                    if (M.getCustomPrint(M.key_kot_itemname, context)) {
                        itemnm = orderDetailPojo.getDishname();
                    }
                    // When both names are enabled, the second dish name prints first with the main
                    // name on the next line; if only one is available, that one is used.
                    if (M.getCustomPrint(M.key_kot_other_itemname, context) &&
                            (orderDetailPojo.getSecond_dish_name() != null
                                    && !orderDetailPojo.getSecond_dish_name().isEmpty())) {
                        if (itemnm.isEmpty()) {
                            itemnm = orderDetailPojo.getSecond_dish_name();
                        } else {
                            itemnm = orderDetailPojo.getSecond_dish_name() + "\n" + itemnm;
                        }
                    }

                    jsonObject1.put("qty", qty);
                    jsonObject1.put("name", itemnm);
                    jsonObject1.put("cusineid", orderDetailPojo.getCusineid());
                    String sqmt = "";
                    // A positive weight adds weight plus display unit to both the printed line and
                    // the JSON item.
                    if (orderDetailPojo.getWeight() != null
                            && orderDetailPojo.getWeight().trim().length() > 0
                            && Double.parseDouble(orderDetailPojo.getWeight()) > 0) {
                        String weight = orderDetailPojo.getWeight() + orderDetailPojo.getDisplay_name();
                        sqmt = weight;
                        jsonObject1.put("weight", weight);
                    }
                    if (kitdeviceType < 5) {
                        textData.append("$bold$");
                    }
                    textData.append(pf.padLine2(qty + " X " + itemnm + " " + sqmt, "   ") + "\n");
                    if (kitdeviceType < 5) {
                        textData.append("$unbold$");
                    }

                    // preferences_json entries print as quantity X name, one per line, and are
                    // joined with newlines into prenm for the JSON.
                    if (orderDetailPojo.getPreferences_json() != null && orderDetailPojo.getPreferences_json().size() > 0) {
                        List<String> values = new ArrayList<>();
                        for (VarPojo varPojo : orderDetailPojo.getPreferences_json()) {
                            String prenm = varPojo.getQuantity() + " X " + varPojo.getName();
                            textData.append(pf.padLine2("    " + prenm, "  ") + "\n");

                            values.add(prenm);
                        }
                        jsonObject1.put("prenm", TextUtils.join("\n", values));

                    } else if (orderDetailPojo.getPre() != null && orderDetailPojo.getPre().size() > 0) {
                        // Entries from the pre list are concatenated with no separator, and prenm
                        // in the JSON is overwritten on each pass, so it ends holding the full
                        // concatenation.
                        String prenm = "";
                        for (PreModel preModel : orderDetailPojo.getPre()) {
                            if (prenm.trim().length() > 0) {
                                prenm = prenm + preModel.getPrenm();
                            } else {
                                prenm = preModel.getPrenm();
                            }
                            jsonObject1.put("prenm", prenm);
                        }
                        if (prenm != null && prenm.length() > 0) {
                            textData.append(pf.padLine2("    " + prenm, "") + "\n");
                        }
                    }

                    if (orderDetailPojo.getComment() != null &&
                            orderDetailPojo.getComment().length() > 0) {
                        String comment = orderDetailPojo.getComment();
                        textData.append(pf.padLine2("    " + comment, " ") + "\n");
                        jsonObject1.put("dish_comment", comment);
                    }

                    // Combo contents are listed only when combo_flag is "true"; the JSON joins
                    // them with commas, for example "1 X A,2 X B".
                    if (orderDetailPojo.getCombo_flag().equals("true")) {
                        if (orderDetailPojo.getCombo_item() != null && orderDetailPojo.getCombo_item().size() > 0) {
                            String comboitem = "";
                            for (ComboModel comboModel : orderDetailPojo.getCombo_item()) {
                                String itemname = comboModel.getQty() + " X " + comboModel.getItem_name();
                                textData.append(pf.padLine2("   " + itemname, "  ") + "\n");
                                if (comboitem.trim().length() == 0) {
                                    comboitem = itemname;
                                } else {
                                    comboitem = comboitem + "," + itemname;
                                }
                            }
                            jsonObject1.put("combo", comboitem);
                        }
                    }

                    jsonItem.put(jsonObject1);

                }
            }
            // jsonItem holds only the items that passed the category filter, so each category
            // printer's JSON lists just its own lines.
            jsonObject.put("item", jsonItem);
            if (customAllows && kitdeviceType < 5) {
                textData.append(" $big$");
            }
            textData.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_bottom_space, context)) {
                textData.append("\n\n\n");
            }
            if (kitdeviceType < 5) {
                // The feed and cut tags are added only for markup printers; type 5 cuts through
                // AidlUtil below.
                textData.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
            }

            // The ticket JSON is stored and the label request is issued for every ticket, before
            // the printer checks, so this happens even when no kitchen printer is active.
            DBKP dbkp = new DBKP(context);
            dbkp.addData(pojo.getOrder_no(), dttime, String.valueOf(jsonObject));
            KitchenGlobalsNew.printLabel(context, jsonObject, pojo.getOrder_type());
            Log.d(TAG, "kitchen ");

            Log.d(TAG, String.valueOf(textData));
            // Printing needs either a kitchen printer with a non-zero device type or category
            // printers; otherwise the ticket is only stored and labelled.
            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0)
                    || M.isKitchenCatPrinter(context)) {
                if (kitdeviceType < 5) {
                    DBPrinter dbPrinter = null;
                    if (printerid != null) {
                        dbPrinter = new DBPrinter(context);
                        dbPrinter.getPrintersData(printerid);
                    }

                    final Intent intent;
                    // When M.isSamePrinter is true the markup text goes to the bill's
                    // PrintActivity instead of a kitchen activity.
                    if (M.isSamePrinter(context)) {
                        intent = new Intent(context, PrintActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, textData.toString());
                    } else {
                        // The static isKitchenAdv flag is set before the activity starts; the
                        // advanced path passes the JSON both through KitchenGlobalsNew and as the
                        // intent text.
                        AsyncNewPrintNew.isKitchenAdv = adv;
                        if (adv) {
                            KitchenGlobalsNew.setJsonObject(jsonObject);
                            intent = new Intent(context, KitchenPrintActivityNew.class);
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(jsonObject));
                        } else {
                            intent = new Intent(context, KitchenPrintActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, textData.toString());
                        }
                    }


                    // NEW_TASK is needed because the context may not be an Activity; printerid is
                    // passed along so the print activity knows which category printer this ticket
                    // is for.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.putExtra("printerid", printerid);
                    intent.putExtra("internal", "1");
                    intent.setType("text/plain");
                    context.startActivity(intent);

                } else if (kitdeviceType == 5) {
                    // Type 5 kitchen tickets print through AidlUtil with two trailing newlines and
                    // a cut; types above 5 are built and stored but not printed.
                    textData.append("\n\n");
                    AidlUtil.getInstance().printText(textData.toString(), PrintFormat.sunmi_font, true,
                            false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }

        } catch (JSONException ignored) {
        } catch (Exception ex) {
            // Non-JSON failures, such as a non-numeric weight or a failed activity start, log a
            // message and return false; JSON errors are caught separately above and fall through
            // to true.
            Log.d(TAG, "error:" + ex.getMessage());
            return false;
        }

        // True means the ticket was built and dispatched, or a JSON error was skipped; it does not
        // confirm that the printer produced output.
        return true;
    }

}
