/*
 * Collects an opening cash balance, plus a reason when the hosting context is EndDayActivity,
 * sends it to the server through one of two Retrofit requests, and closes. The constructor builds
 * the views and wires the submit and close buttons. Submit checks that the balance is not blank,
 * then calls updateOpeningBal for EndDayActivity or updateBal for any other context. Both requests
 * are asynchronous. On a reply whose success value is 1, they set the public isUpdate field to
 * true and dismiss, so the caller can read isUpdate after dismissal. The close icon clears
 * isUpdate and dismisses, and onKey sends the back key to that icon.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.EndDayActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpeningBalDialog extends Dialog implements DialogInterface.OnKeyListener {
    TextInputLayout til1, til2;
    EditText etbal, etreason;
    ImageView ivclose;
    Button btn;
    /**
     * Result flag for the caller. It becomes true only after a server reply with success 1. It is
     * set false by the close icon and by the offline paths of updateOpeningBal.
     */
    public boolean isUpdate = false;
    Context context;

    DimenHelper dimenHelper = new DimenHelper();
    ConnectionDetector connectionDetector;

    public OpeningBalDialog(@NonNull final Context context, Activity activity) {
        super(context);
        // The window feature is requested before setContentView, as Android requires. The window
        // then wraps its width and fills the height, and dimenHelper.setWidth adjusts the width of
        // llmain afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_opening_bal);

        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        LinearLayout llmain = findViewById(R.id.llmain);
        dimenHelper.setWidth(llmain, activity, context);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.txt_opening_balance));
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));

        til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));

        etbal = findViewById(R.id.etopeningbal);
        etreason=findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));
        // The reason field is shown only in EndDayActivity. The same instanceof test at submit
        // decides whether the reason is sent at all.
        if(context instanceof EndDayActivity){
            etreason.setVisibility(View.VISIBLE);
            til2.setVisibility(View.VISIBLE);
        }
        else
            til2.setVisibility(View.GONE);

        ivclose = findViewById(R.id.ivclose);
        btn = findViewById(R.id.btnsubmit);

        // Pre-fills 0 and moves the cursor to index 1, after the 0, so typed digits follow it
        // unless the user clears the field.
        etbal.setText("0");
        etbal.setSelection(etbal.getText().toString().length());

        btn.setOnClickListener(view -> {
            // Old errors are cleared first so that a corrected field stops showing its earlier
            // message.
            til1.setError("");
            til2.setError("");
            // Whitespace-only input counts as empty because of trim(), but the untrimmed text is
            // what gets sent. No numeric parsing happens here.
            if (etbal.getText().toString().trim().length() <= 0) {
                til1.setError(context.getString(R.string.empty_balance));
            } else {
                hideKeyboard();
                String bal = etbal.getText().toString();
                if (context instanceof EndDayActivity) {
                    updateOpeningBal(bal, etreason.getText().toString());
                }else
                    updateBal(bal, context);
            }
        });

        ivclose.setOnClickListener(view -> {
            isUpdate = false;
            dismiss();
        });
    }

    /**
     * Sends the type "opening" with the restaurant ids, waiter id and amount, followed by an empty
     * string and four nulls. On success 1, the returned daily balance id goes to
     * M.setdaily_balance_id before dismissal. Any other reply, or a failure, leaves the dialog
     * open with isUpdate unchanged, so the user can submit again.
     */
    private void updateBal(String opening, final Context context) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            String rest_id = M.getRestID(context);
            String rest_uid = M.getRestUniqueID(context);
            WaiterAPI taskService = APIServiceHeader.createService(context, WaiterAPI.class);

            Call<SuccessPojo> call = taskService.updateBalance(rest_id, rest_uid, "opening", M.getWaiterid(context), opening, "", null, null, null, null);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo tasks = response.body();
                        if (tasks != null && tasks.getSuccess() == 1) {

                            M.setdaily_balance_id(tasks.getDaily_balance_id(), context);

                            isUpdate = true;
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
            // When offline, only a toast appears and the dialog stays open, unlike in
            // updateOpeningBal.
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    /**
     * Used in EndDayActivity; it sends the balance together with the typed reason. A confirmation
     * toast precedes dismissal on success. Unlike updateBal, it closes the dialog with isUpdate
     * false when the device is offline.
     */
    private void updateOpeningBal(String openingBal, String reason) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            WaiterAPI taskService = APIServiceHeader.createService(context, WaiterAPI.class);
            Call<SuccessPojo> call = taskService.changeOpeningBal(M.getRestID(context), M.getRestUniqueID(context), M.getWaiterid(context),openingBal,reason);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo tasks = response.body();
                        if (tasks != null && tasks.getSuccess() == 1) {
                            Toast.makeText(context, context.getString(R.string.opening_bal_update_msg), Toast.LENGTH_SHORT).show();
                            isUpdate = true;
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Connectivity is checked again inside onFailure. Only a failure while offline
                    // closes the dialog; other failures leave it open for another attempt.
                    if (!connectionDetector.isConnectingToInternet()) {
                        isUpdate = false;
                        M.showToast(context, context.getString(R.string.no_internet_error));
                        dismiss();
                    }
                }
            });
        } else {
            isUpdate = false;
            M.showToast(context, context.getString(R.string.no_internet_error));
            dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key reuses the close icon's handler, so isUpdate is cleared the same way.
        // Returning true consumes the key, and other keys return false so they get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ivclose.performClick();
            return true;
        }
        return false;
    }

    /**
     * Uses the focused view's window token to hide the keyboard. Does nothing when no view has
     * focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Every dismissal, including those made from network callbacks, hides the soft keyboard before
     * the window goes away.
     */
    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();
    }
}
