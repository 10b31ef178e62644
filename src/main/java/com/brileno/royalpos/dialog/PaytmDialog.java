/*
 * Shows a full-screen payment-collection screen for one invoice and lets the cashier confirm that
 * a Paytm, BharatPe, NMI or Razorpay payment went through. setData fills in the invoice, the
 * amount, an optional QR code and the transaction details. It must run before any status check,
 * because every check reads transactionPojo and orderno. Pressing the done button picks a status
 * endpoint from type. Each check runs asynchronously behind a loading dialog, and on a reply it
 * counts as paid it stores a JSON string in transJson and clicks the hidden btnSuccess so the
 * caller's listener can read it.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.localnetwork.CDSActivity;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaytmDialog extends Dialog implements View.OnClickListener {

    String TAG = "PaytmDialog";
    ImageView ivqrcode;
    ImageView ivclose;
    Button btnphpe, btnprint, btnclose, btnmanual;
    TextView tvorderno, tvamount, tvcollection, tvtitle;
    LinearLayout llqrcode;
    Context context;
    String terminalId;
    String orderno;
    /**
     * Never placed in the layout; it only carries the caller's success listener, which the status
     * checks and the manual path fire through performClick.
     */
    Button btnSuccess;
    ConnectionDetector connectionDetector;
    /**
     * Selects both the heading and the status endpoint, and setData overwrites it. Left at
     * "paytm", checkStatus never treats a reply as paid, because it only accepts "paytm_upi",
     * "paytm_edc" and "paytm_paymentrequest".
     */
    String type = "paytm";
    /**
     * Payment result handed to the success listener. It is either the gateway reply with "type"
     * and "token" added, a Razorpay object holding only "token", or the manual entry followed by "
     * Manual". It is written just before btnSuccess is clicked, so the listener reads the current
     * value.
     */
    public String transJson;
    EditText etmanualtransaction;
    /**
     * Details from the payment start. When this object has "transactionId", that value replaces
     * the order number as the id sent to every status and cancel call.
     */
    JsonObject transactionPojo;

    public PaytmDialog(Context context, View.OnClickListener printListener, View.OnClickListener onclick) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phonepe);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen along with
        // its fullscreen theme.
        getWindow().setLayout(-1, -1);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        ivqrcode = (ImageView) findViewById(R.id.ivqrcode);
        ivclose = (ImageView) findViewById(R.id.ivclose);
        btnphpe = (Button) findViewById(R.id.btndone);
        btnphpe.setTypeface(AppConst.font_regular(context));

        btnprint = (Button) findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_regular(context));

        btnclose = (Button) findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_regular(context));

        btnmanual = (Button) findViewById(R.id.btnmanual);
        etmanualtransaction = (EditText) findViewById(R.id.etmanualtransaction);

        etmanualtransaction.setTypeface(AppConst.font_regular(context));
        etmanualtransaction.setVisibility(View.GONE);
        btnmanual.setTypeface(AppConst.font_regular(context));

        tvorderno = (TextView) findViewById(R.id.tvorderno);

        tvamount = (TextView) findViewById(R.id.tvamount);
        tvcollection = (TextView) findViewById(R.id.tvcollection);
        tvtitle = (TextView) findViewById(R.id.tvheading);
        llqrcode = (LinearLayout) findViewById(R.id.llqrcode);
        btnSuccess = new Button(context);
        // Inside CDSActivity every action control is hidden and no click listener is attached, so
        // the dialog only displays the invoice, the amount and the QR code.
        if (context instanceof CDSActivity) {
            btnphpe.setVisibility(View.GONE);
            btnSuccess.setVisibility(View.GONE);
            btnprint.setVisibility(View.GONE);
            btnclose.setVisibility(View.GONE);
            ivclose.setVisibility(View.GONE);
            btnmanual.setVisibility(View.GONE);
        } else {
            // A null printListener removes the print button instead of leaving it without an
            // action.
            if (printListener != null) {
                btnprint.setOnClickListener(printListener);
            } else {
                btnprint.setVisibility(View.GONE);
            }
            // The caller's onclick goes only to the hidden btnSuccess; every visible control
            // except print is handled by this dialog's own onClick.
            btnSuccess.setOnClickListener(onclick);
            btnphpe.setOnClickListener(this);
            btnclose.setOnClickListener(this);
            ivclose.setOnClickListener(this);
            btnmanual.setOnClickListener(this);
        }
    }

    /**
     * Stores the payment context and fills the screen. The heading is chosen in this order:
     * exactly "nmi", any type starting with "bharatpe", exactly "razorpay", otherwise the Paytm
     * title string. For example, "bharatpe_upi" shows BharatPe. The amount is prefixed with
     * AppConst.currency exactly as passed, with no formatting.
     */
    public void setData(String orderNo, String amount, Bitmap qrCode, JsonObject transactionPojo, String type, String terminalId) {
        this.type = type;
        this.transactionPojo = transactionPojo;
        this.orderno = orderNo;
        this.terminalId = terminalId;
        tvorderno.setText(context.getString(R.string.invoice_no) + " # " + orderNo);
        tvamount.setText(AppConst.currency + amount);
        if (type.equals("nmi")) {
            tvtitle.setText("nmi");
        } else if (type.startsWith("bharatpe")) {
            tvtitle.setText("BharatPe");
        } else if (type.equals("razorpay")) {
            tvtitle.setText("Razorpay");
        } else {
            tvtitle.setText(R.string.title_paytm);
        }
        // With a QR bitmap the QR block is shown; with null the collection text takes its place,
        // so exactly one of the two is visible.
        if (qrCode != null) {
            ivqrcode.setImageBitmap(qrCode);
            llqrcode.setVisibility(View.VISIBLE);
            tvcollection.setVisibility(View.GONE);
        } else {
            tvcollection.setVisibility(View.VISIBLE);
            llqrcode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The close icon and close button only dismiss the dialog; no cancel request is sent from
        // here.
        if (view == ivclose || view == btnclose) {
            dismiss();
        } else if (view == btnphpe) {
            if (type.equals("nmi")) {
                checkNMIStatus();
            } else if (type.startsWith("bharatpe")) {
                if (type.equals("bharatpe_upi")) {
                    checkQRBharatPeStatus();
                } else {
                    checkBharatPeStatus();
                }
            } else if (type.equals("razorpay")) {
                checkRazorpay();
            } else {
                checkStatus();
            }
        } else if (view == btnmanual) {
            if (etmanualtransaction.getText().toString() != null) {
                // An empty field shows a toast and fires nothing. Otherwise input "1234" makes
                // transJson "1234 Manual", and the success listener runs without any server check.
                if (etmanualtransaction.getText().toString().length() > 0) {
                    transJson = etmanualtransaction.getText().toString() + " Manual";
                    btnSuccess.performClick();
                } else {
                    M.showToast(context, "Enter Last 4 Digit");
                }
            }
        }
    }

    /**
     * Asks the server for the status of transid and reads body.resultInfo.resultStatus and
     * resultMsg from the reply. The status must match the type, case ignored: "TXN_SUCCESS" for
     * "paytm_upi", and "SUCCESS" for "paytm_edc" and "paytm_paymentrequest".
     */
    private void checkStatus() {
        // The id sent defaults to the order number and is replaced by transactionPojo's
        // transactionId when present; every other check repeats this rule.
        String transid = orderno;
        if (transactionPojo.has("transactionId")) {
            transid = transactionPojo.get("transactionId").getAsString();
        }
        // Without a connection only a toast appears; no request is queued and no loader is shown.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).checkPaytmStatus(M.getRestID(context), M.getRestUniqueID(context), transid, terminalId)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // The loader is hidden first on every response, so it also closes when
                            // the body is null or the payment is not confirmed.
                            M.hideLoadingDialog();
                            JsonObject jsonObject = response.body();
                            JsonObject body = new JsonObject();
                            JsonObject transaction = new JsonObject();
                            String status = "",messgae ="";
                            // A missing body, resultInfo or field leaves status and message as
                            // empty strings, which fall through to the not-paid branch.
                            if (jsonObject != null && jsonObject.has("body")) {
                                body = jsonObject.get("body").getAsJsonObject();
                                if (body.has("resultInfo")){
                                    transaction = body.get("resultInfo").getAsJsonObject();
                                    if (transaction.has("resultStatus")) {
                                        status = transaction.get("resultStatus").getAsString();
                                    }
                                    if (transaction.has("resultMsg")) {
                                        messgae = transaction.get("resultMsg").getAsString();
                                    }
                                }
                            }
                            if (status != null) {
                                if (((type.equals("paytm_upi")) && status.equalsIgnoreCase("TXN_SUCCESS")) || ((type.equals("paytm_edc")) && status.equalsIgnoreCase("SUCCESS")) || ((type.equals("paytm_paymentrequest")) && status.equalsIgnoreCase("SUCCESS"))) {
                                    try {

                                        // The whole server reply is copied, then "type" and
                                        // "token" are added on top of it.
                                        JSONObject paytmObj = new JSONObject(jsonObject.toString());
                                        paytmObj.put("type", type);
                                        // Token preference is body.txnId for any accepted type.
                                        // For "paytm_edc" only, it falls back to
                                        // merchantTransactionId and then retrievalReferenceNo. If
                                        // none of these exists, the object has no "token" key.
                                        if (body.has("txnId")) {
                                            paytmObj.put("token", body.get("txnId").getAsString());
                                        } else if (type.equals("paytm_edc") && (body.has("merchantTransactionId") && body.get("merchantTransactionId") != null)) {
                                            paytmObj.put("token", body.get("merchantTransactionId").getAsString());
                                        } else if (type.equals("paytm_edc") && (body.has("retrievalReferenceNo") && body.get("retrievalReferenceNo") != null)) {
                                            paytmObj.put("token", body.get("retrievalReferenceNo").getAsString());
                                        }
                                        transJson = paytmObj.toString();
                                        btnSuccess.performClick();
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    // A not-paid result shows the gateway's resultMsg. With no
                                    // message nothing appears, and the dialog stays open for
                                    // another check.
                                    if (messgae != null && !messgae.isEmpty()){
                                        Toast.makeText(context, messgae, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        // A network failure only hides the loader; nothing is shown and transJson
                        // keeps its previous value.
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries BharatPe terminal status for transid. The reply is an array and only its first
     * element is read. Success needs type "bharatpe_edc" and a transactionStatus of "approved" in
     * any case; any other bharatpe type routed here can only show the gateway message.
     */
    private void checkBharatPeStatus() {
        String transid = orderno;
        if (transactionPojo.has("transactionId")) {
            transid = transactionPojo.get("transactionId").getAsString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).checkStatusBharatPe(M.getRestID(context), M.getRestUniqueID(context), transid)
                    .enqueue(new Callback<JsonArray>() {
                        @Override
                        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                            M.hideLoadingDialog();
                            JsonArray jsonArray = response.body();
                            JsonObject jsonObject = null;
                            String statuscode= "";
                            String messgae = "";
                            JsonObject transaction = new JsonObject();
                            // A null or empty array leaves jsonObject null and statuscode empty,
                            // so the reply is treated as not paid.
                            if (jsonArray != null && !jsonArray.isJsonNull() && jsonArray.size() > 0) {
                                jsonObject = jsonArray.get(0).getAsJsonObject();
                            }
                            if (jsonObject != null) {
                                if (jsonObject.has("gatewayResponseMessage")) {
                                     messgae = jsonObject.get("gatewayResponseMessage").getAsString();
                                }
                                if (jsonObject.has("transactionStatus")) {
                                    statuscode = jsonObject.get("transactionStatus").getAsString();
                                    // transaction is filled only when a status exists, so
                                    // otherwise the transactionNum lookup below sees an empty
                                    // object.
                                    transaction = jsonObject;
                                }
                            }
                            if (statuscode != null) {
                                if ((type.equals("bharatpe_edc")) && statuscode.equalsIgnoreCase("approved")) {

                                    try {
                                        JSONObject paytmObj = new JSONObject(jsonObject.toString());
                                        paytmObj.put("type", type);
                                        // The token comes from transactionNum; without that field
                                        // the stored JSON has no token.
                                        if (transaction.has("transactionNum")){
                                            paytmObj.put("token", transaction.get("transactionNum").getAsString());
                                        }
                                        transJson = paytmObj.toString();
                                        btnSuccess.performClick();
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    if (messgae != null && !messgae.isEmpty()){
                                        Toast.makeText(context, messgae, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonArray> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same flow as the terminal check, but this endpoint returns a single object
     * instead of an array. Success requires type "bharatpe_upi" and a transactionStatus of
     * "Approved", case ignored. Otherwise gatewayResponseMessage is shown as a toast when present.
     */
    private void checkQRBharatPeStatus() {
        String transid = orderno;
        if (transactionPojo.has("transactionId")) {
            transid = transactionPojo.get("transactionId").getAsString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).checkStatusQRBharatPe(M.getRestID(context), M.getRestUniqueID(context), transid)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            JsonObject jsonObject = response.body();
                            String statuscode= "";
                            JsonObject transaction = new JsonObject();
                            String message ="";
                            if (jsonObject != null) {
                                if (jsonObject.has("gatewayResponseMessage")) {
                                    message = jsonObject.get("gatewayResponseMessage").getAsString();
                                }
                                if (jsonObject.has("transactionStatus")) {
                                    statuscode = jsonObject.get("transactionStatus").getAsString();
                                    transaction = jsonObject;
                                }
                            }
                            if (statuscode != null) {
                                if ((type.equals("bharatpe_upi")) && statuscode.equalsIgnoreCase("Approved")) {

                                    try {
                                        JSONObject paytmObj = new JSONObject(jsonObject.toString());
                                        paytmObj.put("type", type);
                                        if (transaction.has("transactionNum")){
                                            paytmObj.put("token", transaction.get("transactionNum").getAsString());
                                        }
                                        transJson = paytmObj.toString();
                                        btnSuccess.performClick();
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    if (message != null && ! message.isEmpty()){
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads transaction.condition and transaction.id from the reply. Unlike the other checks, any
     * non-empty condition other than "failed" (case ignored) is taken as paid, for example
     * "complete" or "pending". The token is transaction.id, or an empty string when id is absent.
     */
    private void checkNMIStatus() {
        String transid = orderno;
        if (transactionPojo.has("transactionId")) {
            transid = transactionPojo.get("transactionId").getAsString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).checkStatusNMI(M.getRestID(context), M.getRestUniqueID(context), transid)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            JsonObject jsonObject = response.body();
                            JsonObject transaction = new JsonObject();
                            String statuscode="";
                            String transId = "";
                            // Gson's getAsJsonObject returns null when "transaction" is absent, so
                            // such a reply keeps statuscode empty.
                            if (jsonObject != null && jsonObject.getAsJsonObject("transaction") != null) {
                               transaction = jsonObject.getAsJsonObject("transaction");
                                if (transaction.has("condition")) {
                                    statuscode = transaction.get("condition").getAsString();
                                }
                                if (transaction.has("id")) {
                                    transId = transaction.get("id").getAsString();
                                }
                            }
                            // An empty condition also lands here, so this toast then shows empty
                            // text.
                            if (statuscode == null || statuscode.isEmpty() || statuscode.equalsIgnoreCase("failed")) {
                                Toast.makeText(context, statuscode, Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject paytmObj = new JSONObject(jsonObject.toString());
                                    paytmObj.put("type", type);
                                    paytmObj.put("token", transId);
                                    transJson = paytmObj.toString();
                                    btnSuccess.performClick();
                                } catch (JSONException e) {
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts as paid only when the reply's "success" value reads as "1"; a JSON number 1 and the
     * string "1" both do. transJson then holds only the token, which is the id that was sent
     * rather than anything from the reply, and has no "type" key. Any other reply shows nothing.
     */
    private void checkRazorpay() {
        String transid = orderno;
        if (transactionPojo.has("transactionId")) {
            transid = transactionPojo.get("transactionId").getAsString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // Copied into an effectively final local so the anonymous callback can capture it.
            String finalTransid = transid;
            APIServiceHeader.createService(context, OrderAPI.class).checkStatusRazorpay(M.getRestID(context), M.getRestUniqueID(context), transid)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            JsonObject jsonObject = response.body();
                            String statuscode="";
                            if (jsonObject != null) {
                                if (jsonObject.has("success")){
                                    statuscode = jsonObject.get("success").getAsString();
                                }
                            }
                            if (statuscode.equals("1")) {
                                try {
                                    JSONObject paytmObj = new JSONObject();
                                    paytmObj.put("token", finalTransid);
                                    transJson = paytmObj.toString();
                                    btnSuccess.performClick();
                                } catch (JSONException e) {
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public cancel request for the same transaction id chosen as in the checks. It shows no
     * loader and both callbacks are empty, so the outcome never reaches the screen or transJson.
     */
    public void cancelRazorpay() {
        String transid = orderno;
        if (transactionPojo.has("transactionId")) {
            transid = transactionPojo.get("transactionId").getAsString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context, OrderAPI.class).cancelRazorpay(M.getRestID(context), M.getRestUniqueID(context), transid)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    public void onDismiss() {

    }
}
