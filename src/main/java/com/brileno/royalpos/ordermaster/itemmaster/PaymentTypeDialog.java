/*
 * Dialog for adding, renaming or deleting one payment type through DataAPI. A null PaymentModePojo
 * gives add mode with the add button. A non-null one prefills its name, hides the add button and
 * shows the edit row and the delete icon. The save controls validate the name and call addPT,
 * which chooses addMode or updateMode by whether pm is null; the delete controls confirm first and
 * then call deletePT. Either request sets the public isUpdate flag and dismisses only when the
 * response's success field equals "1", and the owner's dismiss listener checks that flag to decide
 * whether to reload.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentTypeDialog extends Dialog implements View.OnClickListener {
    Context context;
    String TAG = PaymentTypeDialog.class.getSimpleName();
    /**
     * Stays false unless a server call reports success, so closing with the close icon or after a
     * failed request leaves it false.
     */
    public boolean isUpdate = false;
    ConnectionDetector connectionDetector;
    EditText etcnm;
    DimenHelper dimenHelper = new DimenHelper();
    Button btnadd, btnedit, btndelete;
    ImageView ivadd, ivclose, ivdel;
    TextInputLayout til1;
    PaymentModePojo pm;
    /**
     * The number of payment types the caller currently lists; a value of 1 blocks deletion, so at
     * least one type remains.
     */
    int cnt;

    public PaymentTypeDialog(Context context, Activity activity, PaymentModePojo pm, int cnt) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_type);
        Window window = getWindow();
        // The width comes from DimenHelper for the given activity, and the height wraps the
        // dialog's content.
        window.setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.pm = pm;
        this.cnt = cnt;
        connectionDetector = new ConnectionDetector(context);
        etcnm = (EditText) findViewById(R.id.etpnm);
        etcnm.setTypeface(AppConst.font_regular(context));
        btnadd = findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_medium(context));
        btnadd.setOnClickListener(this);
        btnedit = findViewById(R.id.btnupdte);
        btnedit.setTypeface(AppConst.font_medium(context));
        btnedit.setOnClickListener(this);
        btndelete = findViewById(R.id.btndelete);
        btndelete.setTypeface(AppConst.font_medium(context));
        btndelete.setOnClickListener(this);
        ivadd = findViewById(R.id.ivadd);
        // The add icon is visible in both modes, so in modify mode it also saves and, through
        // addPT, sends an update rather than an add.
        ivadd.setVisibility(View.VISIBLE);
        ivadd.setOnClickListener(this);
        ivdel = findViewById(R.id.ivdel);
        ivdel.setOnClickListener(this);
        TextView tvheading = findViewById(R.id.tvheading);
        if (pm == null)
            tvheading.setText(context.getString(R.string.add_new_payment_type));
        else
            tvheading.setText(context.getString(R.string.txt_modify_payment_type));
        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        // The edit row starts hidden and is shown only in modify mode, below.
        LinearLayout lledit = findViewById(R.id.lledit);
        lledit.setVisibility(View.GONE);
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        if (pm != null) {
            btnadd.setVisibility(View.GONE);
            lledit.setVisibility(View.VISIBLE);
            etcnm.setText(pm.getType());
            ivdel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // All three save controls share one path, and the request sent depends on pm, not on which
        // button was pressed. Example: a name of "  " trims to empty, so the error is set and
        // nothing is sent.
        if (view == btnadd || view == ivadd || view == btnedit) {
            String nm = etcnm.getText().toString();
            // The error is cleared first, so an earlier message disappears once a valid name is
            // entered.
            til1.setError("");
            if (nm.trim().isEmpty())
                til1.setError(context.getString(R.string.empty_payment_type));
            else {
                hideKeyboard();
                addPT();
            }
        } else if (view == ivclose) {
            hideKeyboard();
            dismiss();
        } else if (view == ivdel || view == btndelete) {
            hideKeyboard();
            // Example: with cnt 1 a toast refuses the delete; with cnt 2 a confirmation naming the
            // type appears, and deletePT runs only on yes.
            if (cnt == 1)
                Toast.makeText(context, R.string.txt_min_one_payment_type, Toast.LENGTH_SHORT).show();
            else {
                new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setTitle(R.string.txt_are_sure)
                        .setMessage(context.getString(R.string.you_want_delete) + " " + pm.getType() + "?")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> deletePT())
                        .create()
                        .show();
            }
        }
    }

    /**
     * Sends the field text untrimmed. Blank names never reach this method because onClick checks
     * the trimmed value first.
     */
    private void addPT() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<DataSuccessPojo> call;
            DataAPI dataAPI = APIServiceHeader.createService(context, DataAPI.class);
            // pm decides the endpoint: when it is null a new mode is added, otherwise its id is
            // sent so that mode is renamed.
            if (pm == null)
                call = dataAPI.addMode(M.getRestID(context), M.getRestUniqueID(context), etcnm.getText().toString());
            else
                call = dataAPI.updateMode(M.getRestID(context), M.getRestUniqueID(context), etcnm.getText().toString(), pm.getId());

            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call, Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo dataSuccess = response.body();
                        if (dataSuccess != null) {
                            // The server's message is shown whether or not the call succeeded, so
                            // a failure that carries a message still informs the user while the
                            // dialog stays open.
                            if (dataSuccess.getMsg() != null)
                                M.showToast(context, dataSuccess.getMsg());
                            // Only the exact string "1" counts as success; any other value keeps
                            // the dialog open for another try.
                            if (dataSuccess.getSuccess().equals("1")) {
                                // Set before dismiss so the owner's dismiss listener already sees
                                // true.
                                isUpdate = true;
                                dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Deletes the mode identified by pm's id, using the same success handling as addPT.
     */
    private void deletePT() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<DataSuccessPojo> call;
            DataAPI dataAPI = APIServiceHeader.createService(context, DataAPI.class);
            call = dataAPI.deleteMode(M.getRestID(context), M.getRestUniqueID(context), pm.getId());
            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call, Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo dataSuccess = response.body();
                        if (dataSuccess != null) {
                            if (dataSuccess.getMsg() != null)
                                M.showToast(context, dataSuccess.getMsg());
                            if (dataSuccess.getSuccess().equals("1")) {
                                // A successful delete also sets isUpdate, so the owner reloads its
                                // list after the dialog closes.
                                isUpdate = true;
                                dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Hides the soft keyboard for whichever view in this dialog has focus; when no view has focus
     * nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
