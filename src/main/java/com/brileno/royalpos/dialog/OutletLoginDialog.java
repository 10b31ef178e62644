/*
 * Asks for the password of an outlet whose name appears as the title and whose username,
 * restUserNm, is fixed by the caller, then logs in through AuthenticationAPI.login. The request is
 * asynchronous. A success value of "1" together with a returned username equal to restUserNm sets
 * the public isLogin field to true and dismisses, and the caller reads isLogin and loginModel
 * afterwards. Other replies show the server's message and keep the dialog open for another try. A
 * checkbox switches the password between masked and plain text.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MasterLoginPojo;
import com.brileno.royalpos.webservices.APIServiceN;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutletLoginDialog extends Dialog implements View.OnClickListener {

    EditText etpwd;
    TextInputLayout til1;
    Context context;
    ImageView ivclose;
    Button btn;
    /**
     * Set to true only in onResponse. Closing the dialog leaves it as it was, so it stays false
     * unless a login was accepted.
     */
    public boolean isLogin = false;
    String TAG = "", restNm, restUserNm;
    DimenHelper dimenHelper = new DimenHelper();
    ConnectionDetector connectionDetector;
    TextView tvtitle;
    /**
     * Overwritten by the body of every HTTP-successful reply, whether or not the login was
     * accepted.
     */
    public MasterLoginPojo loginModel;
    CheckBox cbopwd;

    public OutletLoginDialog(@NonNull Context context, Activity activity, String restNm, String restUserNm) {
        super(context);
        // The title bar is removed before setContentView, as Android requires for window features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rest_login);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        this.restNm = restNm;
        this.restUserNm = restUserNm;
        tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText(restNm);
        tvtitle.setAllCaps(false);
        etpwd = findViewById(R.id.etpwd);
        etpwd.setTypeface(AppConst.font_regular(context));
        ivclose = findViewById(R.id.ivclose);
        btn = findViewById(R.id.btnsubmit);
        btn.setTypeface(AppConst.font_medium(context));
        til1=findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        cbopwd=findViewById(R.id.cbpwd);

        ivclose.setOnClickListener(this);
        btn.setOnClickListener(this);

        // Checked shows plain text and unchecked masks it. Afterwards the cursor is put back at
        // the end of the text.
        cbopwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked)
                etpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            else
                etpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etpwd.setSelection(etpwd.getText().length());
        });
    }

    @Override
    public void onClick(View view) {
        if (view == ivclose) {
            hideKeyboard();
            dismiss();
        } else if (view == btn) {
            til1.setError("");
            // Whitespace-only input is rejected, but the untrimmed password is what gets sent.
            if (etpwd.getText().toString().trim().length() <= 0)
                til1.setError(context.getString(R.string.empty_password));
            else {
                hideKeyboard();
                login(etpwd.getText().toString());
            }
        }

    }

    private void login(String password) {
        // When offline, only a toast appears and the dialog stays open.
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<MasterLoginPojo> call = APIServiceN.createService(context, AuthenticationAPI.class).login(restUserNm, password);
            call.enqueue(new Callback<MasterLoginPojo>() {
                @Override
                public void onResponse(Call<MasterLoginPojo> call, Response<MasterLoginPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        loginModel = response.body();
                        if (loginModel != null) {
                            // Both the "1" value and a matching username are required. A "1" for a
                            // different username falls through to the last branch and shows the
                            // message. Every other value, including "2", shows the server message
                            // and keeps the dialog open.
                            if (loginModel.getSuccess().equals("1")&&restUserNm.equals(loginModel.getUsername())) {
                                isLogin = true;
                                OutletLoginDialog.this.dismiss();
                            }else if(loginModel.getSuccess().equals("2"))
                                M.showToast(context, "" + loginModel.getMessage());
                            else
                                M.showToast(context, "" + loginModel.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<MasterLoginPojo> call, Throwable t) {
                    // A transport failure only calls M.hideLoadingDialog. isLogin stays false and
                    // the dialog stays open.
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }
    /**
     * Does nothing when no view has focus, for example before the password field was touched.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
