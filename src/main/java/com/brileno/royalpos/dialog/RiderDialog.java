/*
 * Records a rider's mask status and body temperature for one order by sending two server requests
 * in sequence. Submitting first sends the switch state. When that call returns any HTTP response,
 * the temperature request starts with the typed value and the customer phone. Only a successful
 * temperature update closes the dialog, while the close button and icon dismiss it at once. Either
 * request is skipped with a toast when the device reports no connection.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RiderDialog extends Dialog implements View.OnClickListener {

    ImageView ivclose;
    Button btnclose, btnsubmit;
    Context context;
    /**
     * The order id and customer phone are fixed at construction and sent with the requests.
     */
    String TAG = "RiderDialog", orderid,custph;
    ConnectionDetector connectionDetector;

    SwitchCompat swmask;
    TextInputLayout til1;
    EditText ettemp;


    public RiderDialog(@NonNull Context context,String orderid,String custph) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rider);
        // Full width, with the height sized to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        connectionDetector=new ConnectionDetector(context);
        this.orderid=orderid;
        this.custph=custph;

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.update_rider_info));

        ivclose = (ImageView) findViewById(R.id.ivclose);
        btnclose = (Button) findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_medium(context));
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));

        swmask = findViewById(R.id.swmask);
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        ettemp = findViewById(R.id.ettemp);
        ettemp.setTypeface(AppConst.font_regular(context));

        ivclose.setOnClickListener(this);
        btnclose.setOnClickListener(this);

        btnsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnclose || v == ivclose) {
            dismiss();
        }
        if (v == btnsubmit) {
            updateMask();
        }
    }

    /**
     * Sends the restaurant id, the order id, the temperature field's text as typed, and the
     * customer phone. Success shows a toast and closes the dialog. A non-success reply with a
     * message shows that message and leaves the dialog open for another submit. A transport
     * failure only hides the loading indicator.
     */
    private void updateTemp() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).riderBodyTemp(M.getRestID(context), orderid, ettemp.getText().toString(), custph).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            if (successPojo.getSuccess() == 1) {
                                Toast.makeText(context, R.string.rider_body_temp_success, Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else if (successPojo.getMessage() != null && !successPojo.getMessage().isEmpty()) {
                                Toast.makeText(context, successPojo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();

                }
            });
        }else {
            M.showToast(context,context.getString(R.string.no_internet_error));
        }

    }

    /**
     * The switch state goes out as the text "true" or "false", made by appending the boolean to an
     * empty string.
     */
    private void updateMask() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).riderWearMask(M.getRestID(context), orderid,swmask.isChecked()+"").enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    // Chains the temperature update from every response, successful or not, before
                    // the mask result is even checked. A transport failure in onFailure does not
                    // start it. The loading indicator is hidden just before updateTemp shows it
                    // again.
                    updateTemp();
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo=response.body();
                        // A null body ends here with no toast, but the temperature request has
                        // already been started above.
                        if (successPojo == null) {
                            return;
                        }
                        // A successful mask update only shows a toast. Closing the dialog is left
                        // to the temperature update's success path.
                        if (successPojo.getSuccess() == 1) {
                            Toast.makeText(context, R.string.rider_mask_success, Toast.LENGTH_SHORT).show();
                        } else if (successPojo.getMessage() != null && !successPojo.getMessage().isEmpty()) {
                            Toast.makeText(context, successPojo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        }else {
            M.showToast(context,context.getString(R.string.no_internet_error));
        }

    }

}
