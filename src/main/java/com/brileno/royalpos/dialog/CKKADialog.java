/*
 * Lets the user look up the reward points a phone number can redeem against the current bill, and
 * hands the result to the caller through the public resultObj. The search icon starts the lookup.
 * The skip and apply buttons run listeners supplied by the caller, so this class never decides
 * what happens after a lookup. The apply button only becomes visible once a lookup has filled
 * resultObj. The static initCKKA sends a separate transaction request and needs no dialog
 * instance.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CKKADialog extends Dialog implements View.OnClickListener {

   Button btnskip,btnapply;
   AutoCompleteTextView etsearch;
   LinearLayout ivsearch,llresult;
   ImageView ivclose;
   TextView tvtitle,tvdiscount;
   Context context;
   ConnectionDetector connectionDetector;
   String billAmt;
   /**
    * Null until a lookup succeeds, and reset to null at the start of every search so a result for
    * an earlier number cannot be applied; once set it holds the keys redeem_point and phone.
    */
   public JSONObject resultObj;

    /**
     * The bill amount is sent unchanged with every lookup; skip and apply are bound straight to
     * the caller's listeners, so their clicks never reach onClick.
     */
    public CKKADialog(Context context, String billAmt,View.OnClickListener skipClickListener,
                      View.OnClickListener applyClickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ckka);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        this.billAmt= billAmt;

        ivclose = findViewById(R.id.ivclose);
        tvtitle = findViewById(R.id.tvheading);
        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        llresult = findViewById(R.id.llresult);
        llresult.setVisibility(View.GONE);
        tvdiscount = findViewById(R.id.tvdiscount);
        btnskip = findViewById(R.id.btnskip);
        btnskip.setTypeface(AppConst.font_regular(context));
        btnapply = findViewById(R.id.btnapply);
        btnapply.setTypeface(AppConst.font_regular(context));
        // Hidden until a successful lookup builds resultObj, so apply cannot be pressed with
        // nothing to apply.
        btnapply.setVisibility(View.GONE);
        llresult = findViewById(R.id.llresult);
        ivsearch = findViewById(R.id.ivsearch);

        tvtitle.setText(context.getString(R.string.ckka));
        ivclose.setOnClickListener(this);
        btnskip.setOnClickListener(skipClickListener);
        btnapply.setOnClickListener(applyClickListener);
        ivsearch.setOnClickListener(this);
    }

    /**
     * Only the close and search icons route here; other views registered elsewhere use their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
       if (v==ivclose){
           dismiss();
       }else if (v==ivsearch){
           searchCust();
       }
    }

    /* search customer reward points */
    private void searchCust() {
        // With no connection nothing happens and no message is shown.
        if (connectionDetector.isConnectingToInternet()) {
            // Previous results are cleared before the request so a failed or empty response leaves
            // the dialog in the "no result" state.
            llresult.setVisibility(View.GONE);
            btnapply.setVisibility(View.GONE);
            llresult.setTag("");
            resultObj = null;
            M.showLoadingDialog(context);
            // Captured now so the phone stored in resultObj is the number that was actually
            // searched, even if the field changes before the response arrives.
            String ph = etsearch.getText().toString();
            OrderAPI service = APIServiceHeader.createService(context, OrderAPI.class);
            Call<JsonObject> call = service.getCKKAInfo(etsearch.getText().toString(),
                    M.getRestID(context),billAmt);
            // Asynchronous; the callbacks below run later, after this method has returned.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    // A non-success HTTP status or empty body leaves the result area hidden and
                    // resultObj null.
                    if (response.isSuccessful()) {
                        JsonObject object = response.body();
                        if (object != null) {
                            llresult.setVisibility(View.VISIBLE);
                            // Example: a body of
                            // {"reward_information":{"redeemable_points":"120"}} shows 120 and
                            // yields resultObj {"redeem_point":"120","phone":<searched number>}.
                            JsonObject jbody = object.get("reward_information").getAsJsonObject();
                            tvdiscount.setText(jbody.get("redeemable_points").getAsString());
                            try {
                                resultObj = new JSONObject();
                                resultObj.put("redeem_point", jbody.get("redeemable_points").getAsString());
                                resultObj.put("phone", ph);
                            } catch (JSONException e) {
                            }
                            // Shown only after resultObj has been built.
                            btnapply.setVisibility(View.VISIBLE);
                        }
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a network failure the result area stays hidden and resultObj stays null.
                    M.hideLoadingDialog();
                }
            });

        }

    }
    /**
     * Static fire-and-forget request that returns nothing to the caller and is silently skipped
     * when offline; note the service takes the reference number before points and amount, unlike
     * this method's parameter order.
     */
    public static void initCKKA(Context context,String phoneNo,String amount, String points, String referenceNo) {
        ConnectionDetector connectionDetector=new ConnectionDetector(context);
        if (connectionDetector.isConnectingToInternet()) {
            OrderAPI service = APIServiceHeader.createService(context, OrderAPI.class);
            Call<JsonObject> call = service.initCKKATrans(phoneNo,
                    M.getRestID(context), referenceNo,points, amount);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        JsonObject object = response.body();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });

        }

    }
}
