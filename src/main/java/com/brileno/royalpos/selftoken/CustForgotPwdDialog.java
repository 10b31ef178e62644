/*
 * Dialog that sets a new PIN for the account named by the entered code. onClick checks the three
 * fields in a fixed order and, only if every check passes, calls resetPwd, which sends the code
 * and new PIN through SelfTokenAPI.forgotPwdCust. A reply with success 1 dismisses the dialog and
 * opens CustLoginActivity. Any other outcome shows the server's message or a generic failure
 * toast. The loading dialog shown before the request is hidden in both callbacks, and no request
 * is made when ConnectionDetector reports no connection.
 */
package com.brileno.royalpos.selftoken;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.UserPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.SelfTokenAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustForgotPwdDialog extends Dialog implements View.OnClickListener {
    Button btnreset;
    ImageView ivclose;
    EditText etempcode, etpassword, etconfirmpassword;
    TextInputLayout tilempcode, tilpwd, tilconfirmpwd;
    Context context;
    ConnectionDetector connectionDetector;

    /**
     * The Activity is used only by DimenHelper to size the window width with the "max" option. The
     * Context drives the layout, fonts, strings and network service.
     */
    public CustForgotPwdDialog(@NonNull Context context, Activity activity) {
        super(context);
        DimenHelper helper = new DimenHelper();
        // This must come before setContentView, because Android refuses window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cust_forgot_pwd);
        getWindow().setLayout(helper.getWidth(activity, context, "max"), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText("Reset Password");
        ivclose = (ImageView) findViewById(R.id.ivclose);
        btnreset = (Button) findViewById(R.id.btnreset);
        btnreset.setTypeface(AppConst.font_medium(context));
        tilempcode = (TextInputLayout) findViewById(R.id.tilempcode);
        tilpwd = (TextInputLayout) findViewById(R.id.tilpwd);
        tilconfirmpwd = (TextInputLayout) findViewById(R.id.tilconfirmpwd);
        tilempcode.setTypeface(AppConst.font_regular(context));
        tilpwd.setTypeface(AppConst.font_regular(context));
        tilconfirmpwd.setTypeface(AppConst.font_regular(context));

        etempcode = (EditText) findViewById(R.id.etempcode);
        etpassword = (EditText) findViewById(R.id.etpassword);
        etconfirmpassword = (EditText) findViewById(R.id.etconfirmpassword);

        etempcode.setTypeface(AppConst.font_regular(context));
        etpassword.setTypeface(AppConst.font_regular(context));
        etconfirmpassword.setTypeface(AppConst.font_regular(context));

        ivclose.setOnClickListener(this);
        btnreset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            dismiss();
        } else if (v == btnreset) {
            // Earlier errors are cleared first, so a field the user has since corrected stops
            // showing its message. Then only the first failing check below sets a new error.
            tilempcode.setError("");
            tilpwd.setError("");
            tilconfirmpwd.setError("");
            // Emptiness is checked first, field by field, then PIN length, then whether the two
            // PINs match. Each check returns at the first failure, so at most one field shows an
            // error.
            if (etempcode.getText().toString().isEmpty()) {
                tilempcode.setError(context.getString(R.string.empty_value));
                return;
            } else if (etpassword.getText().toString().isEmpty()) {
                tilpwd.setError(context.getString(R.string.empty_value));
                return;
            } else if (etconfirmpassword.getText().toString().isEmpty()) {
                tilconfirmpwd.setError(context.getString(R.string.empty_value));
                return;
            }
            // This counts characters, not digits. "12a" fails, while "abcd" passes as far as this
            // code is concerned.
            if (etpassword.getText().toString().length() < 4) {
                tilpwd.setError("Required min 4 Digit PIN");
                return;
            } else if (etconfirmpassword.getText().toString().length() < 4) {
                tilconfirmpwd.setError("Required min 4 Digit PIN");
                return;
            }
            // The comparison is exact and case-sensitive. For example, "1234" against "1243"
            // passes both length checks but stops here with the error on the confirm field.
            if (!etpassword.getText().toString().equals(etconfirmpassword.getText().toString())) {
                tilconfirmpwd.setError("Password mismatch");
                return;
            }
            resetPwd();
        }
    }

    private void resetPwd() {

        // When there is no connection, only a toast is shown and no loading dialog appears.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // The raw, untrimmed text of the code and first PIN field is sent. The confirmation
            // value is only compared locally and never sent.
            APIServiceHeader.createService(context, SelfTokenAPI.class).forgotPwdCust(etempcode.getText().toString(),
                    etpassword.getText().toString())
                    .enqueue(new Callback<UserPojo>() {
                        @Override
                        public void onResponse(Call<UserPojo> call, Response<UserPojo> response) {
                            // The loader is hidden before any branch, so it closes whatever the
                            // reply holds.
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                UserPojo pojo = response.body();
                                // Only success value 1 counts as a reset. The dialog dismisses
                                // itself before starting the login screen.
                                if (pojo != null && pojo.getSuccess() == 1) {
                                    Intent i = new Intent(context, CustLoginActivity.class);
                                    dismiss();
                                    context.startActivity(i);
                                    return;
                                }
                                // For a non-success reply, the server's message is preferred over
                                // the generic toast when one is present.
                                if (pojo != null && pojo.getMessage() != null) {
                                    Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // This is reached for an unsuccessful HTTP status, a null body, or a
                            // non-success reply with no message.
                            Toast.makeText(context, "Password reset failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Call<UserPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                            // This covers any network or conversion failure, reported with the
                            // same generic text as a rejected reset.
                            Toast.makeText(context, "Password reset failed", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();

        }
    }

}
