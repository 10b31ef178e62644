/*
 * Renews the outlet's plan from a card payment screen. onCreate wires the views, and the pay
 * button checks the card number before calling pay. pay turns the checked radio button into a plan
 * code and price, then, only when online, shows a loading dialog and sends the renewal with
 * renew_outlet. The callback closes the screen only when the server answers with success 1;
 * otherwise the screen stays open with the server's message or a payment-failed toast.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Renews the outlet's plan paid by card (MyAccount's "pay by card" button): the plan and the card
 * go to renew_outlet, and the server's answer decides; the plans and prices are MyAccount's.
 */
public class PayByCard extends AppCompatActivity {

    Context context;
    ConnectionDetector cd;
    RadioGroup rgplan;
    TextInputLayout til1;
    EditText etcardno;
    Button btnpay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait devices are locked to portrait; all others get landscape that still follows the
        // sensor.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_pay_by_card);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        cd = new ConnectionDetector(context);

        TextView tvrestname = findViewById(R.id.tvrestname);
        tvrestname.setText(M.getRestName(context));
        rgplan = findViewById(R.id.rgplan);
        til1 = findViewById(R.id.til1);
        etcardno = findViewById(R.id.etcardno);
        btnpay = findViewById(R.id.btnpay);
        btnpay.setTypeface(AppConst.font_medium(context));
        btnpay.setOnClickListener(v -> {
            // The old error is cleared first, so a message from an earlier bad entry does not stay
            // after a valid one.
            til1.setError("");
            String cardno = etcardno.getText().toString().trim();
            // Only the length is checked, after trimming. The 12-character minimum also ensures
            // that pay's substring for the last four characters never starts below zero.
            if (cardno.length() < 12)
                til1.setError(getString(R.string.invalid_card_no));
            else
                pay(cardno);
        });
    }

    private void pay(String cardno) {
        // The yearly plan at 99 is the default. It is used when neither the three- nor the
        // six-month button is checked, including when no button is checked at all.
        String plan = "year", price = "99";
        if (rgplan.getCheckedRadioButtonId() == R.id.rbthree) {
            plan = "3months";
            price = "29";
        } else if (rgplan.getCheckedRadioButtonId() == R.id.rbsix) {
            plan = "6months";
            price = "55";
        }
        // Offline, nothing is sent and no loading dialog is shown; only the toast below appears.
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // only the last four digits of the card leave the device
            String card = "Card XXXX" + cardno.substring(cardno.length() - 4);
            APIServiceHeader.createService(context, AuthenticationAPI.class)
                    .renew_outlet(M.getRestID(context), M.getRestUniqueID(context), "", card, price, plan, "")
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            // The dialog is hidden before any branch, so it never stays up
                            // whatever the server answers.
                            M.hideLoadingDialog();
                            if (response.isSuccessful() && response.body() != null) {
                                SuccessPojo temp = response.body();
                                // Only success 1 counts as paid and closes the screen. Any other
                                // value shows the server's message and leaves the form open for
                                // another try.
                                if (temp.getSuccess() == 1) {
                                    Toast.makeText(context, R.string.thank_u_for_subscript, Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(context, temp.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An HTTP error or an empty body is reported as a failed payment,
                                // the same as a network failure.
                                Toast.makeText(context, R.string.payment_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                            Toast.makeText(context, R.string.payment_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as Back; the superclass still receives the item.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
