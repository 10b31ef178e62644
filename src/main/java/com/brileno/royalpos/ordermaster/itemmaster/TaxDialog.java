/*
 * A dialog for creating or editing one tax, with a name, a value and a type chosen by one of two
 * radio buttons. Passing a PreferencePojo switches it to edit mode: the fields are prefilled, the
 * edit layout replaces the add button, and submitting sends an update for that tax's id instead of
 * an add. A submission validates the inputs and posts them through DataAPI. On a success flag of
 * "1" it sets the public isUpdate flag and dismisses, so the owner's dismiss listener can tell a
 * saved change from a plain close.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaxDialog extends Dialog implements View.OnClickListener {

    String TAG = "TaxDialog";
    Context context;
    EditText etcnm, etval;
    Button btnadd, btnedit;
    ImageView ivclose, ivadd;

    RadioButton rbin, rbex;
    PreferencePojo tax;
    ConnectionDetector connectionDetector;
    TextInputLayout til1, til2;
    /**
     * The caller's dismiss listener reads this flag; it stays false unless the server confirmed
     * the save.
     */
    public boolean isUpdate = false;
    DimenHelper dimenHelper = new DimenHelper();

    public TaxDialog(Context context, Activity activity, PreferencePojo pojo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tax);
        // The width comes from DimenHelper for the given activity; the height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);

        this.context = context;
        tax = pojo;
        connectionDetector = new ConnectionDetector(context);
        etcnm = (EditText) findViewById(R.id.ettnm);
        etcnm.setTypeface(AppConst.font_regular(context));
        etval = (EditText) findViewById(R.id.etval);
        etval.setTypeface(AppConst.font_regular(context));
        btnadd = (Button) findViewById(R.id.btnaddtax);
        btnadd.setTypeface(AppConst.font_medium(context));
        btnadd.setOnClickListener(this);

        rbin = (RadioButton) findViewById(R.id.rbin);
        rbin.setTypeface(AppConst.font_regular(context));
        rbex = (RadioButton) findViewById(R.id.rbex);
        rbex.setTypeface(AppConst.font_regular(context));

        btnedit = (Button) findViewById(R.id.btnupdte);
        btnedit.setTypeface(AppConst.font_medium(context));
        btnedit.setOnClickListener(this);
        TextView tvdheading = findViewById(R.id.tvheading);
        if (pojo == null)
            tvdheading.setText(context.getString(R.string.add_new_tax));
        else
            tvdheading.setText(context.getString(R.string.txt_modify_tax));

        ivclose = (ImageView) findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        ivadd = (ImageView) findViewById(R.id.ivadd);
        ivadd.setOnClickListener(this);
        // The header add icon stays visible in both modes and submits the same way the buttons do.
        ivadd.setVisibility(View.VISIBLE);

        LinearLayout lledit = (LinearLayout) findViewById(R.id.lledit);
        lledit.setVisibility(View.GONE);

        til1 = (TextInputLayout) findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til2 = (TextInputLayout) findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));

        // Edit mode. The stored tax_amount picks the radio button: "1" checks rbin, "0" checks
        // rbex, and any other value or null leaves both unchecked, so the user must pick one
        // before saving.
        if (pojo != null) {
            lledit.setVisibility(View.VISIBLE);
            btnadd.setVisibility(View.GONE);
            etcnm.setText(pojo.getText());
            etval.setText(pojo.getValue());

            if (pojo.getTax_amount() != null && pojo.getTax_amount().equals("1")) {
                rbin.setChecked(true);
            } else if (pojo.getTax_amount() != null && pojo.getTax_amount().equals("0")) {
                rbex.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == ivclose) {
            hideKeyboard();
            TaxDialog.this.dismiss();
        }
        else if (btnadd == v || v == btnedit || v == ivadd) {
            String cnm = etcnm.getText().toString();
            String val = etval.getText().toString();

            // Old errors are cleared on each click so that only the first failing check below
            // shows, in the order name, value, type; an empty name and an empty value flag only
            // the name.
            til1.setError("");
            til2.setError("");

            if (cnm.isEmpty())
                til1.setError(context.getString(R.string.empty_tax_name));
            else if (val.isEmpty())
                til2.setError(context.getString(R.string.empty_tax_value));
            else if ((!rbin.isChecked() && !rbex.isChecked())) {
                Toast.makeText(context, R.string.error_select_type, Toast.LENGTH_SHORT).show();
            }else {
                // The type sent is the tag of the checked radio button, set in the layout, not its
                // visible label.
                String tax_type = "";
                    if (rbin.isChecked())
                        tax_type = rbin.getTag().toString();
                    else if (rbex.isChecked())
                        tax_type = rbex.getTag().toString();

                addTax(cnm, val, tax_type);
            }
        }
    }

    private void addTax(String cnm, String val, String tax_type) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<DataSuccessPojo> recall;
            DataAPI apiInterface = APIServiceHeader.createService(context, DataAPI.class);
            // A non-null tax means edit mode, so the update call carries its id; otherwise a new
            // tax is added.
            if (tax != null) {
                recall = apiInterface.updateTax(cnm, val, tax_type, tax.getId());
            } else
                recall = apiInterface.addTax(cnm, val, tax_type);

            recall.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call, Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo success = response.body();
                        if (success != null) {
                            // The server message is shown whether or not the save succeeded.
                            if (success.getMsg() != null)
                                Toast.makeText(context, success.getMsg(), Toast.LENGTH_SHORT).show();
                            // Only a success value of "1" closes the dialog; any other value keeps
                            // it open with the entered data for another try.
                            if (success.getSuccess().equals("1")) {
                                isUpdate = true;
                                TaxDialog.this.dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    // On failure only hideLoadingDialog runs; the form stays open and no message
                    // is shown.
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // is done.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
