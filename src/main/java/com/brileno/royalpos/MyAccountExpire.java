/*
 * Shows the restaurant's membership status on the same layout as the account screen, without
 * wiring purchase buttons or redirecting anywhere. onCreate sets orientation and toolbar and then
 * calls getData, which fetches the status and writes an expired, purchased or free-trial message
 * with the end date. onDestroy hides a loading dialog still showing from an unfinished request.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.AccountPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountExpire extends AppCompatActivity {
    String TAG = "MyAccount";
    Context context;
    ConnectionDetector cd;
    TextView tv;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMyyyy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the account screen layout, but only the toolbar and status text view are used here.
        setContentView(R.layout.activity_my_account);

        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;

        cd = new ConnectionDetector(context);

        tv = findViewById(R.id.tv);
        // Loads the status once per creation; there is no refresh afterwards.
        getData();
    }

    private void getData() {

        // Offline, only a toast is shown and the text view keeps the layout's text.
        if (cd.isConnectingToInternet()) {

            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AuthenticationAPI.class)
                    .getACStatus(M.getRestID(context))
                    .enqueue(new Callback<AccountPojo>() {
                        @Override
                        public void onResponse(Call<AccountPojo> call,
                                               Response<AccountPojo> response) {

                            // The dialog is hidden before any checks, so it closes even when the
                            // response is an error.
                            M.hideLoadingDialog();

                            if (response.isSuccessful()) {

                                AccountPojo data = response.body();

                                // The server marks success with the string "1"; any other value
                                // leaves the text unchanged.
                                if (data.getSuccess().equals("1")) {
                                    String status = data.getStatus();
                                    Date endDt = null;
                                    // Each status converts the yyyyMMdd end date to ddMMMyyyy
                                    // under its own label; an unrecognized status writes nothing.
                                    if (data.getStatus().equals("expired")) {
                                        endDt = dateTimeFormat.convertStringToDate(data.getMembership_end_date(), defaultfmt);
                                        String str = getString(R.string.txt_membership_expire) + dtfmt.format(endDt);
                                        tv.setText(str);
                                    } else if (data.getStatus().equals("purchased")) {
                                        endDt = dateTimeFormat.convertStringToDate(data.getMembership_end_date(), defaultfmt);
                                        String str = getString(R.string.Membership_Expires_on) + "\n" + dtfmt.format(endDt);
                                        tv.setText(str);
                                    } else if (data.getStatus().equals("free")) {
                                        endDt = dateTimeFormat.convertStringToDate(data.getMembership_end_date(), defaultfmt);
                                        String str = getString(R.string.free_trial) + " \n" + getString(R.string.expires_on) + " \n" + dtfmt.format(endDt);
                                        tv.setText(str);
                                    }

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AccountPojo> call,
                                              Throwable t) {

                            // A failed request only closes the dialog and shows no message.
                            M.hideLoadingDialog();
                        }
                    });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like back.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Hides the shared loading dialog if the activity closes while the status request is still
        // running.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }

}
