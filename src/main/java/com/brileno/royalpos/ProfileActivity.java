/*
 * Shows the outlet's name, phone, address and tax values, lets the user edit them, and sends them
 * to the server. onCreate fills the four fields from M getters and wires the submit button.
 * onClick checks that the name is not blank and then calls updateData. updateData sends an
 * update_setting request through WaiterAPI. Only when the server replies with success 1 are the
 * edited values written back through the M setters and the screen closed, so a failed or rejected
 * request leaves the stored values as they were.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    String TAG = "ProfileActivity";
    EditText etname, etphone, etaddress, ettax;
    TextInputLayout til1, til2, til3, til4;
    Button btn;
    ConnectionDetector connectionDetector;

    ArrayList<String> codes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the orientation from AppConst.isPortrait: locked portrait, or landscape that may
        // flip with the sensor.
        if (AppConst.isPortrait(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        connectionDetector = new ConnectionDetector(context);
        DimenHelper dh = new DimenHelper();
        LinearLayout llmain = findViewById(R.id.llmain);
        // The form panel is bounded by DimenHelper widths: "min" becomes its minimum width and
        // "max" its fixed layout width, with height following its content.
        llmain.setMinimumWidth(dh.getWidth(this, context, "min"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dh.getWidth(this, context, "max"),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llmain.setLayoutParams(lp);

        etname = findViewById(R.id.etname);
        etname.setTypeface(AppConst.font_regular(context));

        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));

        etaddress = findViewById(R.id.etaddress);
        etaddress.setTypeface(AppConst.font_regular(context));

        ettax = findViewById(R.id.ettax);
        ettax.setTypeface(AppConst.font_regular(context));

        btn = findViewById(R.id.btnsubmit);
        btn.setTypeface(AppConst.font_regular(context));

        til1 = findViewById(R.id.tilnm);
        til1.setTypeface(AppConst.font_regular(context));

        til2 = findViewById(R.id.tilph);
        til2.setTypeface(AppConst.font_regular(context));

        til3 = findViewById(R.id.tiladdress);
        til3.setTypeface(AppConst.font_regular(context));

        til4 = findViewById(R.id.tiltax);
        til4.setTypeface(AppConst.font_regular(context));

        // Each field is prefilled and its cursor moved to the end of the text, so typing appends
        // instead of inserting at the start.
        etname.setText(M.getRestName(context));
        etname.setSelection(etname.getText().length());

        ettax.setText(M.getGST(context));
        ettax.setSelection(ettax.getText().length());

        etphone.setText(M.getRestPhoneNumber(context));
        etphone.setSelection(etphone.getText().length());

        etaddress.setText(M.getRestAddress(context));
        etaddress.setSelection(etaddress.getText().length());

        btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btn) {
            // Clears any earlier error first. Only the name is required, and only whitespace
            // counts as empty. Phone, address and tax may be blank, and all four values are sent
            // untrimmed.
            til1.setError("");
            if (etname.getText().toString().trim().length() <= 0)
                til1.setError(getString(R.string.empty_outlet_name));
            else {
                hideKeyboard();
                updateData(etname.getText().toString(),
                        etphone.getText().toString(),
                        etaddress.getText().toString(),
                        ettax.getText().toString());
            }
        }


    }

    /**
     * Needs a network connection before anything else: without one it shows a toast and sends no
     * request. With one, it shows the loading dialog and sends the request asynchronously.
     */
    private void updateData(final String nm, final String ph, final String address, final String tax) {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(this);
            WaiterAPI waiterAPI = APIServiceHeader.createService(context, WaiterAPI.class);
            // The two null arguments sit between the restaurant ids and the name. Only name,
            // address, phone and tax carry values from this screen.
            Call<SuccessPojo> call = waiterAPI.update_setting(M.getRestID(context), M.getRestUniqueID(context), null, null, nm, address, ph, tax);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    // Every reply path calls M.hideLoadingDialog, so the dialog opened above is
                    // closed whatever the server answers.
                    if (response.isSuccessful()) {
                        SuccessPojo m = response.body();
                        M.hideLoadingDialog();
                        // The values go to the M setters only after the server confirms, then the
                        // activity finishes. Any other success value shows the server's message
                        // and keeps the form open, so the user can retry.
                        if (m.getSuccess() == 1) {
                            Toast.makeText(context, R.string.update_success_msg, Toast.LENGTH_SHORT).show();
                            M.setRestName(nm, context);
                            M.setRestPhoneNumber(ph, context);
                            M.setRestAddress(address, context);
                            M.setGST(tax, context);
                            finish();
                        } else {
                            Toast.makeText(context, m.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An HTTP error status or a transport failure only closes the dialog. No
                        // message is shown, and nothing is stored.
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * The keyboard can only be hidden through a focused view's window token, so with nothing
     * focused this does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow behave like the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Checks M.pDialog before calling M.hideLoadingDialog, so a dialog from a request still in
        // flight is not left open after this activity is gone.
        hideKeyboard();
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
