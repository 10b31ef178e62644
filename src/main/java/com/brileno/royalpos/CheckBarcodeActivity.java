/*
 * Checks a scanned code against the server and shows the result on screen. Codes arrive in two
 * ways. A hardware scanner types into etscan and ends each code with a newline. The camera path
 * uses a ZXing scan started from btncheck, whose result comes back in onActivityResult. Both paths
 * end in checkTmOrder, which shows the server message as a toast and in the status text.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckBarcodeActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    ConnectionDetector connectionDetector;
    Button btncheck;
    EditText etscan;
    TextView txtstatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_barcode);
        context = this;
        connectionDetector = new ConnectionDetector(this);
        etscan = findViewById(R.id.etscan);
        txtstatus = findViewById(R.id.txtstatus);
        btncheck = findViewById(R.id.btncheck);
        btncheck.setOnClickListener(this);
        // The scan field takes focus with the soft keyboard hidden, so hardware scanner keystrokes
        // land in the field without the on-screen keyboard appearing.
        etscan.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etscan.getWindowToken(), 0);
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
            etscan.requestFocus();
        }
        etscan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // a hardware scanner ends each code with a newline
                if (editable.toString().length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
                    // The trimmed text, without the trailing newline, is the code sent for
                    // checking.
                    if (etscan.getText().toString() != null && etscan.getText().toString().trim().length() > 0) {
                        checkTmOrder(etscan.getText().toString().trim());
                    }
                    // Clearing the field fires afterTextChanged again with empty text, which the
                    // length check ignores, so the field is ready for the next scan.
                    etscan.setText("");
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == btncheck) {
            // Portrait scans use CaptureActivityPortrait so the camera view matches the locked
            // orientation; landscape uses the library's default capture screen.
            if (AppConst.isPortrait(context)) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(CheckBarcodeActivity.this);
                scanIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                //This is for portrait
                scanIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
                scanIntegrator.initiateScan();
            } else {

                try {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(CheckBarcodeActivity.this);
                    scanIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                    //This is for landscape
                    scanIntegrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Asks OrderAPI to check the code for the current restaurant. A message equal to "success",
     * ignoring case, shows "Valid...", and any other non-empty message is shown as the status. A
     * null or empty message leaves the status unchanged. A network failure shows "Scan Again", and
     * no connection gives only a toast.
     */
    void checkTmOrder(String code) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI service = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> cal = service.checkOrder(M.getRestID(context), M.getRestUniqueID(context), code);
            cal.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null && pojo.getMessage() != null && !pojo.getMessage().isEmpty()) {
                            Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                            if(pojo.getMessage().equalsIgnoreCase("success")){
                                txtstatus.setText("Valid...");
                            }else {
                                txtstatus.setText(""+pojo.getMessage());
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    txtstatus.setText("Scan Again");
                    M.hideLoadingDialog();


                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scan, and those
        // go to the superclass. A cancelled scan returns null contents, so nothing is checked.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                checkTmOrder(scanningResult.getContents().toString().trim());
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
