/*
 * A full-screen dialog that collects a PhonePe payment for an invoice, by QR code or by collection
 * request, and reports the result to its caller. setData must run before any button is used,
 * because it stores the TransactionPojo whose transaction id checkStatus and cancelPayment send.
 * Success is signalled by filling transJson and clicking btnSuccess, a button never placed in the
 * layout that forwards to the caller's success listener. This happens whether the server confirms
 * the payment or a reference is typed into the manual confirm dialog. Closing asks the server to
 * cancel; on a CDSActivity every control is hidden and the dialog only displays details.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.localnetwork.CDSActivity;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TransactionPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineTransDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView tvorderno, tvamount, tvcollection, tvtitle;
    ImageView ivqrcode, ivclose;
    Button btnphpe, btnSuccess, btnprint, btnclose, btnmanual;
    LinearLayout llqrcode;
    /**
     * JSON passed to the caller at success time. It carries "type" ("phonepe_upi" when the QR
     * block is visible, "phonepe" otherwise) and "token". It is null after a manual confirmation
     * with an empty field.
     */
    public String transJson;
    TransactionPojo transactionPojo;
    /**
     * The manual confirmation dialog, kept in a field so onDismiss can close it.
     */
    Dialog mDialog;
    String TAG = "OnlineTransDialog";

    public OnlineTransDialog(Context context, View.OnClickListener printClick, View.OnClickListener successListener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phonepe);
        this.context = context;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ivqrcode = findViewById(R.id.ivqrcode);
        ivclose = findViewById(R.id.ivclose);
        btnphpe = findViewById(R.id.btndone);
        btnphpe.setTypeface(AppConst.font_regular(context));
        btnprint = findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_regular(context));
        btnclose = findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_regular(context));
        btnmanual = findViewById(R.id.btnmanual);
        btnmanual.setTypeface(AppConst.font_regular(context));
        tvorderno = findViewById(R.id.tvorderno);
        tvamount = findViewById(R.id.tvamount);
        tvcollection = findViewById(R.id.tvcollection);
        tvtitle = findViewById(R.id.tvtitle);
        tvtitle.setText(R.string.title_phonepe);
        llqrcode = findViewById(R.id.llqrcode);

        // Created in code and never added to the view tree, so the user never sees it;
        // performClick on it is how success reaches successListener.
        btnSuccess = new Button(context);

        // On the customer display no control is visible or wired, so the dialog only mirrors the
        // invoice number, amount and QR code.
        if (context instanceof CDSActivity) {
            btnphpe.setVisibility(View.GONE);
            btnSuccess.setVisibility(View.GONE);
            btnprint.setVisibility(View.GONE);
            btnclose.setVisibility(View.GONE);
            ivclose.setVisibility(View.GONE);
            btnmanual.setVisibility(View.GONE);
        } else {
            // Without a print listener the print button is hidden rather than left doing nothing.
            if (printClick != null)
                btnprint.setOnClickListener(printClick);
            else
                btnprint.setVisibility(View.GONE);

            btnSuccess.setOnClickListener(successListener);


            btnphpe.setOnClickListener(this);
            btnclose.setOnClickListener(this);
            ivclose.setOnClickListener(this);
            btnmanual.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both close controls go through cancelPayment, so the dialog closes only after the server
        // answers, not at once.
        if (v == ivclose || v == btnclose) {
            cancelPayment();
        } else if (v == btnphpe) {
            checkStatus();
        } else if (v == btnmanual) {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_confirm_trans);
            EditText ettrans = mDialog.findViewById(R.id.ettrans);
            ettrans.setTypeface(AppConst.font_regular(context));
            TextView tvyes = mDialog.findViewById(R.id.tvyes);
            TextView tvno = mDialog.findViewById(R.id.tvno);
            tvyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A typed reference becomes the token. An empty field still reports success,
                    // but with transJson null, so the success listener has to handle a missing
                    // record.
                    if (!ettrans.getText().toString().isEmpty()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Whether the QR block is visible, as set by setData, decides the
                            // payment type written into the JSON.
                            if (llqrcode.getVisibility() == View.VISIBLE)
                                jsonObject.put("type", "phonepe_upi");
                            else
                                jsonObject.put("type", "phonepe");

                            jsonObject.put("token", ettrans.getText().toString());
                            transJson = jsonObject.toString();
                            // performClick runs the caller's listener right away, which is why
                            // transJson is assigned first.
                            btnSuccess.performClick();
                        } catch (JSONException ignored) {
                        }
                    } else {
                        transJson = null;
                        btnSuccess.performClick();
                    }
                    // The confirm dialog closes after either branch; if a JSONException is thrown,
                    // the success click is skipped but the dialog still closes.
                    mDialog.dismiss();
                }
            });
            tvno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    /**
     * A non-null bitmap shows the QR block and hides the collection text; null does the reverse.
     * That choice later decides the "type" value in transJson.
     */
    public void setData(String orderno, String amount, Bitmap bitmap, TransactionPojo jsonObject) {
        transactionPojo = jsonObject;
        tvorderno.setText(context.getString(R.string.invoice_no) + " # " + orderno);
        tvamount.setText(AppConst.currency + amount);
        if (bitmap != null) {
            ivqrcode.setImageBitmap(bitmap);
            llqrcode.setVisibility(View.VISIBLE);
            tvcollection.setVisibility(View.GONE);
        } else {
            tvcollection.setVisibility(View.VISIBLE);
            llqrcode.setVisibility(View.GONE);
        }
    }

    /**
     * A payment counts as done only when the body has "success" true and data.paymentState equals
     * "COMPLETED", ignoring case.
     */
    private void checkStatus() {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).checkPhonePeStatus(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    transactionPojo.getData().getTransactionId())
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            JsonObject json = response.body();
                            String status = "";
                            // status stays empty when the body, "data" or "paymentState" is
                            // missing, so the completion test below fails.
                            if (json != null && json.has("data")) {
                                JsonObject objectData = json.get("data").getAsJsonObject();
                                if (objectData.has("paymentState")) {
                                    status = objectData.get("paymentState").getAsString();
                                }
                            }
                            if (status != null && json != null && json.get("success").getAsBoolean() &&
                                    status.equalsIgnoreCase("COMPLETED")) {

                                try {
                                    // The whole response is copied and extended: "type" is added
                                    // at the top level, and data.providerReferenceId, when
                                    // present, is copied in as "token". For example,
                                    // {"success":true,"data":{"providerReferenceId":"R1"}} with
                                    // the QR shown gains "type":"phonepe_upi" and "token":"R1".
                                    JSONObject jsonObject = new JSONObject(json.toString());

                                    JSONObject dataObject = jsonObject.getJSONObject("data");

                                    if (llqrcode.getVisibility() == View.VISIBLE)
                                        jsonObject.put("type", "phonepe_upi");
                                    else
                                        jsonObject.put("type", "phonepe");
                                    if (dataObject != null && dataObject.has("providerReferenceId")) {
                                        String tokenid = dataObject.getString("providerReferenceId");
                                        jsonObject.put("token", tokenid);
                                    }
                                    transJson = jsonObject.toString();
                                    Log.d(TAG, "phone res:" + transJson);
                                    btnSuccess.performClick();
                                } catch (JSONException ignored) {
                                }
                            } else if (json != null && json.has("message")) {
                                Toast.makeText(context, json.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                            }
                        }


                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A network failure only hides the loader; the dialog and transJson
                            // are left as they were.
                            M.hideLoadingDialog();
                        }
                    });


        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelPayment() {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).cancelPayment(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    transactionPojo.getData().getTransactionId())
                    .enqueue(new Callback<TransactionPojo>() {
                        @Override
                        public void onResponse(Call<TransactionPojo> call, Response<TransactionPojo> response) {
                            M.hideLoadingDialog();
                            TransactionPojo temp = response.body();
                            // A null body changes nothing and leaves the dialog open.
                            if (temp != null) {
                                // A success code of "4" runs checkStatus instead of closing, which
                                // leaves the outcome to that status check. Every other code
                                // dismisses the dialog, first showing the server's message when
                                // there is one.
                                if (temp.getSuccess().equals("4")) {
                                    checkStatus();
                                } else {
                                    if (temp.getMessage() != null && !temp.getMessage().isEmpty()) {
                                        Toast.makeText(context, temp.getMessage(), Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    } else {
                                        dismiss();
                                    }
                                }
                            }
                        }


                        @Override
                        public void onFailure(Call<TransactionPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });


        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes no parameters, so it is not a DialogInterface dismiss callback. It closes the manual
     * confirmation dialog only when one was created and is still showing.
     */
    public void onDismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
        }
    }
}
