/*
 * Shows a full-screen wait screen for an order paid on a card terminal, in either Pine Labs or
 * Mosambee mode, and lets the cashier check the payment status or cancel it through the server.
 * The caller builds it with a success listener, then calls setData. setData stores the order
 * number and transaction JSON, and when its "type" is "mosambee" it tags the title view so every
 * later branch picks the Mosambee calls. Status and cancel requests run asynchronously through
 * Retrofit. An approved status fires the hidden success button so the caller's listener runs, and
 * a confirmed cancel dismisses the dialog. A timer started in the constructor runs one status
 * check after six minutes if the dialog is still showing.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.localnetwork.CDSActivity;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinelabDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    String TAG = "PinelabDialog";
    Context context;
    ConnectionDetector connectionDetector;
    ImageView ivqrcode, ivclose;
    Button btnphpe, btnprint, btnclose, btnmanual;
    TextView tvorderno, tvamount, tvcollection, tvtitle;
    LinearLayout llqrcode;
    Date starttime;
    /**
     * Set to the Pine Labs reference ID just before an approved status fires the success listener,
     * so that listener can read it here; the Mosambee path leaves it unchanged.
     */
    public String transJson;
    /**
     * Never added to the layout; it only carries the caller's listener, and calling performClick
     * on it is how success is reported.
     */
    Button btnSuccess;
    /**
     * Filled by setData; every status and cancel method reads it without a null check, so setData
     * must run before a button or the six-minute timer triggers them.
     */
    JsonObject transactionPojo;
    String orderno;

    /**
     * qrClicked is the caller's success callback; it is attached to btnSuccess rather than to any
     * visible view.
     */
    public PinelabDialog(@NonNull Context context, View.OnClickListener qrClicked) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // requestFeature has to come before setContentView, because Android rejects window
        // features requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phonepe);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        starttime = new Date();
        ivqrcode = findViewById(R.id.ivqrcode);
        ivclose = findViewById(R.id.ivclose);
        btnphpe = findViewById(R.id.btndone);
        btnphpe.setTypeface(AppConst.font_regular(context));

        btnprint = findViewById(R.id.btnprint);
        // The print, manual-entry and QR views of the shared layout are hidden, since this screen
        // only waits on the terminal.
        btnprint.setVisibility(View.GONE);
        btnprint.setTypeface(AppConst.font_regular(context));
        btnclose = findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_regular(context));
        btnmanual = findViewById(R.id.btnmanual);
        btnmanual.setTypeface(AppConst.font_regular(context));
        btnmanual.setVisibility(View.GONE);
        tvorderno = findViewById(R.id.tvorderno);
        tvamount = findViewById(R.id.tvamount);
        tvcollection = findViewById(R.id.tvcollection);
        tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText(R.string.title_pinelab);
        llqrcode = findViewById(R.id.llqrcode);
        llqrcode.setVisibility(View.GONE);

        btnSuccess = new Button(context);
        EditText etmanualTransactionId = findViewById(R.id.etmanualtransaction);
        etmanualTransactionId.setVisibility(View.GONE);

        // On the customer display activity no listeners are attached and the action controls are
        // hidden, so that screen shows the amount but cannot check, cancel or complete the
        // payment.
        if (context instanceof CDSActivity) {
            btnphpe.setVisibility(View.GONE);
            btnSuccess.setVisibility(View.GONE);
            btnclose.setVisibility(View.GONE);
            ivclose.setVisibility(View.GONE);
        } else {
            btnSuccess.setOnClickListener(qrClicked);
            btnphpe.setOnClickListener(this);
            btnclose.setOnClickListener(this);
            ivclose.setOnClickListener(this);
        }

        // check the payment status automatically after six minutes if still open
        new Handler().postDelayed(() -> {
            // The no-argument Handler posts to the constructing thread's looper; 6 * 60 * 1000 =
            // 360000 ms. The tag is read when the timer fires, so a setData call made after
            // construction still decides the provider.
            if (PinelabDialog.this.isShowing()) {
                if (tvtitle.getTag() != null && tvtitle.getTag().toString().equals("mosambee"))
                    checkMosabeeStatus();
                else
                    checkStatus();
            }
        }, 6 * 60 * 1000);

    }

    /**
     * The amount is shown as given with only the currency prefixed. Only a "type" of exactly
     * "mosambee" switches mode; any other or missing type keeps Pine Labs.
     */
    public void setData(String orderno, String amount, JsonObject transactionPojo) {
        this.transactionPojo = transactionPojo;
        this.orderno = orderno;
        tvorderno.setText(context.getString(R.string.invoice_no) + " # " + orderno);
        tvamount.setText(AppConst.currency + amount);
        tvcollection.setVisibility(View.VISIBLE);
        llqrcode.setVisibility(View.GONE);
        if (this.transactionPojo.has("type") && this.transactionPojo.get("type").getAsString().equals("mosambee")) {
            tvtitle.setText("Mosambee");
            tvtitle.setTag("mosambee");
        }

    }

    /**
     * Returning false leaves every key event to the default dialog handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Both close controls send a cancel and the done button checks status; the title's tag picks
     * the provider. Neither action dismisses right away, because dismissal waits for the server's
     * answer.
     */
    @Override
    public void onClick(View v) {
        if (ivclose == v || btnclose == v)
            if (tvtitle.getTag() != null && tvtitle.getTag().toString().equals("mosambee"))
                cancelMosambee();
            else
                cancelPineLab();
        if (btnphpe == v)
            if (tvtitle.getTag() != null && tvtitle.getTag().toString().equals("mosambee"))
                checkMosabeeStatus();
            else
                checkStatus();
    }

    /**
     * Missing IDs in the transaction JSON become empty strings. The IMEI and store POS code come
     * from the saved Pine Labs device JSON; if that fails to parse, whatever was not yet read
     * stays null and the request is still sent.
     */
    private void checkStatus() {
        String transactionId = transactionPojo.has("transactionId") ? transactionPojo.get("transactionId").getAsString() : "";
        String PlutusTransactionReferenceID = transactionPojo.has("PlutusTransactionReferenceID") ? transactionPojo.get("PlutusTransactionReferenceID").getAsString() : "";
        String merchant_store_pos_code = null, imei = null;
        try {
            JSONObject objectPineLab = new JSONObject(M.retriveVal(M.pineLabDevice, context));
            imei = objectPineLab.getString("imei");
            merchant_store_pos_code = objectPineLab.getString("merchant_store_pos_code");

        } catch (JSONException e) {

        }

        // With no connection only a toast appears and no request is queued.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).checkPinelabStatus(M.getRestID(context),
                    M.getRestUniqueID(context),
                    transactionId, PlutusTransactionReferenceID, imei, merchant_store_pos_code).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    String res = "", message = "";
                    JsonObject res_objects = new JsonObject(), res_object = new JsonObject();
                    // A missing body or a missing ResponseMessage leaves res and message empty, so
                    // neither branch below acts and the dialog stays open.
                    if (response.body() != null && response.body().has("ResponseMessage")) {
                        res = response.body().get("ResponseMessage").getAsString();
                        res_objects = response.body();
                        message = res;
                    }

                    // Only the exact text "TXN APPROVED" counts as success. transJson is set
                    // before performClick, so the success listener already sees the reference ID.
                    if (res != null && res.equals("TXN APPROVED")) {

                        try {
                            JSONObject jsonObject = new JSONObject(res_objects.toString());
                            jsonObject.put("type", "pinelab");
                            if (res_objects.has("PlutusTransactionReferenceID"))
                                jsonObject.put("token", res_objects.get("PlutusTransactionReferenceID").getAsString());
                            transJson = res_objects.has("PlutusTransactionReferenceID") ? res_objects.get("PlutusTransactionReferenceID").getAsString() : "";

                            Log.d(TAG, "pinelab res:" + transJson);
                            btnSuccess.performClick();

                        } catch (JSONException e) {
                        }
                    } else {
                        // Any other non-empty message is toasted. A ResponseCode of 1 also closes
                        // the dialog, while other codes keep it open for another check.
                        if (message != null && !message.isEmpty()) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            if (res_objects.get("ResponseCode").getAsInt() == 1)
                                dismiss();
                        }
                    }
                }

                // A network failure only hides the loader; no message is shown and the dialog
                // stays open.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();

    }

    /**
     * Sends the same IDs and device fields as checkStatus, but to the cancel call. A ResponseCode
     * of 0 or 1 dismisses the dialog. Any other code toasts ResponseMessage if present, and a body
     * without ResponseCode does nothing.
     */
    private void cancelPineLab() {
        String transactionId = transactionPojo.has("transactionId") ? transactionPojo.get("transactionId").getAsString() : "";
        String PlutusTransactionReferenceID = transactionPojo.has("PlutusTransactionReferenceID") ? transactionPojo.get("PlutusTransactionReferenceID").getAsString() : "";
        String merchant_store_pos_code = null, imei = null;
        try {
            JSONObject objectPineLab = new JSONObject(M.retriveVal(M.pineLabDevice, context));
            imei = objectPineLab.getString("imei");
            merchant_store_pos_code = objectPineLab.getString("merchant_store_pos_code");

        } catch (JSONException e) {

        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).cancelPineLab(M.getRestID(context),
                    M.getRestUniqueID(context),
                    transactionId, PlutusTransactionReferenceID, imei, merchant_store_pos_code).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    if (response.body() != null && response.body().has("ResponseCode")) {
                        int ResponseCode = response.body().get("ResponseCode").getAsInt();
                        if (ResponseCode == 0 || ResponseCode == 1)
                            dismiss();
                        else {
                            if (response.body().has("ResponseMessage"))
                                Toast.makeText(context, response.body().get("ResponseMessage").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    M.hideLoadingDialog();

                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();

    }

    /**
     * Mosambee needs only the restaurant ID and transactionId. A null body returns quietly. A
     * getSuccess() of 1 fires the success listener without setting transJson; otherwise a
     * non-empty message is toasted.
     */
    private void checkMosabeeStatus() {
        String transactionId = transactionPojo.has("transactionId") ? transactionPojo.get("transactionId").getAsString() : "";
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).checkMosambeeStatus(M.getRestID(context),
                    transactionId).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    SuccessPojo pojo = response.body();
                    if (pojo == null)
                        return;

                    String message = pojo.getMessage();
                    if (pojo.getSuccess() == 1)
                        btnSuccess.performClick();
                    else {
                        if (message != null && !message.isEmpty()) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();

    }

    /**
     * Uses the same request shape as the Mosambee status check. A success of 1 dismisses; anything
     * else toasts a non-empty message, and a null body or a failure leaves the dialog open.
     */
    private void cancelMosambee() {
        String transactionId = transactionPojo.has("transactionId") ? transactionPojo.get("transactionId").getAsString() : "";
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).cancelMosambee(M.getRestID(context),
                    transactionId).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    SuccessPojo pojo = response.body();
                    if (pojo == null)
                        return;

                    String message = pojo.getMessage();
                    if (pojo.getSuccess() == 1)
                        dismiss();
                    else {
                        if (message != null && !message.isEmpty()) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();

                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();

    }
}
