/*
 * Collects an email address and asks the order web service to email the given order to it. The
 * field starts with a passed-in address when one is given. Submit either runs this dialog's own
 * check-and-send or, when a listener is passed in, hands the click to the caller, which can read
 * et and tilmail because they are public. isSend turns true only after the server confirms, just
 * before the dialog closes.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendEmailDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView ivclose;
    Button btn;
    public EditText et;
    public TextInputLayout tilmail;
    ConnectionDetector connectionDetector;
    String orderid;
    /**
     * Set only on a confirmed send; it stays false on close, error or failure.
     */
    public boolean isSend = false;

    public SendEmailDialog(Context context, Activity activity, String email, View.OnClickListener btnListener, String orderid) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DimenHelper dimenHelper = new DimenHelper();
        setContentView(R.layout.dialog_report_emails);
        this.getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        this.orderid = orderid;
        TextView tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText(context.getString(R.string.txt_send_email));
        et = findViewById(R.id.etemail);
        et.setTypeface(AppConst.font_regular(context));
        tilmail = findViewById(R.id.tilmail);
        tilmail.setTypeface(AppConst.font_regular(context));
        btn = findViewById(R.id.btnsubmit);
        btn.setTypeface(AppConst.font_medium(context));
        ivclose = findViewById(R.id.ivclose);
        if (email!=null && !email.isEmpty()){
            et.setText(email);
            // The cursor goes to the end of the prefilled address so the user can edit from there.
            et.setSelection(email.length());
        }
        // With an outside listener, the submit button never reaches onClick, so the validation and
        // send below run only when no listener is given.
        if (btnListener == null) {
           btn.setOnClickListener(this);
        } else {
            btn.setOnClickListener(btnListener);
        }
        ivclose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            hideKeyboard();
            this.dismiss();
        } else {
            // Any earlier error is cleared first so only the current one shows.
            tilmail.setError("");
            // The emptiness check trims spaces, so an address of only spaces counts as empty.
            if (et.getText().toString().trim().length() <= 0) {
                tilmail.setError(context.getString(R.string.empty_email));
            } else if (!(et.getText().toString().contains("@") && et.getText().toString().contains("."))) {
                tilmail.setError(context.getString(R.string.invalid_email));
            } else {
                hideKeyboard();
                sendEmail();
            }
        }
    }

    private void sendEmail() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).
                    sendEmail(M.getRestID(context), M.getRestUniqueID(context), orderid,
                            et.getText().toString()).
                    enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            M.hideLoadingDialog();
                            // Only an HTTP success whose body has success equal to 1 shows the
                            // toast and closes; any other reply just hides the loader and keeps
                            // the dialog open.
                            if (response.isSuccessful()) {
                                SuccessPojo successPojo = response.body();
                                if (successPojo != null && successPojo.getSuccess() == 1) {
                                    Toast.makeText(context, R.string.send_email_success, Toast.LENGTH_SHORT).show();
                                    isSend = true;
                                    dismiss();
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

    /**
     * Hides the soft keyboard from whichever view has focus; with no focused view there is no
     * window token to use, so it does nothing.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
