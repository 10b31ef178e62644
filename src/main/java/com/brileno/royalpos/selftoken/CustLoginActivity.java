/*
 * Two-step sign-in screen. The first panel, lllogin, offers guest and self buttons. Tapping one
 * stores that button's tag on lllogin, switches to the llselflogin panel, and shows the
 * guest-count field only when the tag is "guest". Sign-in validates the code, the PIN and, for
 * guests, the count; login then sends code and PIN through SelfTokenAPI.loginCust and keeps the
 * reply in pojo. After a successful reply, getWaiters makes sure the local DBWaiter table has
 * rows, and successLogin then stores the first waiter in M, sets AppConst.selfTokenUser and opens
 * EmployeeActivity with the tag and guest count.
 */
package com.brileno.royalpos.selftoken;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.UserPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.SelfTokenAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustLoginActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    /**
     * lllogin's view tag holds the chosen mode. onClick and successLogin both read it, and the up
     * button resets it to an empty string.
     */
    LinearLayout lllogin, llselflogin;
    Button btnguest, btnself, btnsignin;
    ConnectionDetector connectionDetector;
    TextInputLayout tilnoguest, tilempcode, tilpin;
    EditText etnoguest, etempcode, etpin;
    TextView tvheading;
    /**
     * Reply from the last login call. successLogin reads pojo.getUser, and it runs only after a
     * reply whose success is 1.
     */
    UserPojo pojo;
    String TAG = CustLoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_login);
        this.context = this;
        connectionDetector = new ConnectionDetector(context);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.btn_sign_in));

        DimenHelper helper = new DimenHelper();
        lllogin = findViewById(R.id.lllogin);
        // The screen always starts on the mode-choice panel, with the sign-in form hidden.
        lllogin.setVisibility(View.VISIBLE);
        llselflogin = findViewById(R.id.llselflogin);
        llselflogin.setVisibility(View.GONE);

        // This cast works because context was set to this activity above.
        helper.setWidth(llselflogin, (CustLoginActivity) context, context);
        btnself = findViewById(R.id.btnself);
        btnself.setTypeface(AppConst.font_medium(context));
        btnguest = findViewById(R.id.btnguest);
        btnguest.setTypeface(AppConst.font_medium(context));
        btnsignin = findViewById(R.id.btnsignin);
        btnsignin.setTypeface(AppConst.font_medium(context));

        tilnoguest = findViewById(R.id.tilnoguest);
        tilnoguest.setTypeface(AppConst.font_regular(context));
        tilnoguest.setVisibility(View.GONE);

        tilempcode = findViewById(R.id.tilempcode);
        tilempcode.setTypeface(AppConst.font_regular(context));
        tilpin = findViewById(R.id.tilpin);
        tilpin.setTypeface(AppConst.font_regular(context));

        etnoguest = findViewById(R.id.etnoguest);
        etnoguest.setTypeface(AppConst.font_regular(context));

        etempcode = findViewById(R.id.etempcode);
        etempcode.setTypeface(AppConst.font_regular(context));

        etpin = findViewById(R.id.etpin);
        etpin.setTypeface(AppConst.font_regular(context));

        btnguest.setOnClickListener(this);
        btnself.setOnClickListener(this);
        btnsignin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnguest || view == btnself) {
            // The clicked button's tag is read directly with toString, so each of btnguest and
            // btnself must carry a tag in the layout.
            lllogin.setTag(view.getTag().toString());
            lllogin.setVisibility(View.GONE);
            llselflogin.setVisibility(View.VISIBLE);
            tvheading.setText("Self Login");
            // Only the exact tag "guest" shows the guest-count field; every other tag hides it.
            if (lllogin.getTag().toString().equals("guest"))
                tilnoguest.setVisibility(View.VISIBLE);
            else
                tilnoguest.setVisibility(View.GONE);
        } else if (view == btnsignin) {
            tilempcode.setError("");
            tilpin.setError("");
            if (etempcode.getText().toString().isEmpty()) {
                tilempcode.setError(context.getString(R.string.empty_value));
                return;
            } else if (etpin.getText().toString().isEmpty()) {
                tilpin.setError(context.getString(R.string.empty_value));
                return;
            }
            // The guest count is required only in guest mode, and only its emptiness is checked.
            if (lllogin.getTag().toString().equals("guest")) {
                if (etnoguest.getText().toString().isEmpty()) {
                    tilnoguest.setError(context.getString(R.string.empty_value));
                    return;
                }
            }
            login();
        }
    }

    /**
     * The first waiter from getWaiterList("no", null) becomes the signed-in waiter. If that list
     * is empty, nothing is stored and the screen stays open with no message.
     */
    private void successLogin() {
        DBWaiter dbWaiter = new DBWaiter(context);
        ArrayList<Waiter> waiters = (ArrayList<Waiter>) dbWaiter.getWaiterList("no", null);
        if (!waiters.isEmpty()) {
            RoleHelper.scheduleOrderAlarm(context);
            M.setWaiterid(String.valueOf(waiters.get(0).getUser_id()), context);
            M.setWaitername(waiters.get(0).getFull_name(), context);
            // Display tokens are allowed, and the 2-digit display-token option is switched off for
            // this session.
            M.setAllowDT(true, context);
            M.setCustomAllow(M.key_2digit_displaytoken, false, context);
            AppConst.selfTokenUser = pojo.getUser();
            Intent i = new Intent(context, EmployeeActivity.class);
            // EmployeeActivity receives the mode tag, and receives the guest count as a string
            // only in guest mode.
            i.putExtra("tag", lllogin.getTag().toString());
            if (lllogin.getTag().toString().equals("guest"))
                i.putExtra("no_of_guest", etnoguest.getText().toString());
            // finish runs before startActivity, so pressing back from EmployeeActivity does not
            // return to this screen.
            finish();
            startActivity(i);
        }
    }

    private void login() {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, SelfTokenAPI.class).loginCust(etempcode.getText().toString(),
                    etpin.getText().toString())
                    .enqueue(new Callback<UserPojo>() {
                        @Override
                        public void onResponse(Call<UserPojo> call, Response<UserPojo> response) {
                            M.hideLoadingDialog();
                            // An unsuccessful HTTP status, or a failure reply without a message,
                            // ends with the loader hidden and no toast shown.
                            if (response.isSuccessful()) {
                                pojo = response.body();
                                if (pojo != null && pojo.getSuccess() == 1) {
                                    // A successful login does not open the next screen directly.
                                    // It first goes through getWaiters.
                                    getWaiters();
                                } else if (pojo != null && pojo.getMessage() != null)
                                    Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                            // Every call failure is reported with the no-internet error text.
                            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();

        }
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(INPUT_METHOD_SERVICE);

        // Only a focused view has a window token to hide the keyboard from
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the sign-in form is visible, the up button returns to the mode-choice panel and
        // clears the tag. Otherwise it acts as back.
        if (item.getItemId() == android.R.id.home) {
            if (llselflogin.getVisibility() == View.VISIBLE) {
                llselflogin.setVisibility(View.GONE);
                lllogin.setVisibility(View.VISIBLE);
                lllogin.setTag("");
                tvheading.setText(context.getString(R.string.btn_sign_in));
            } else
                onBackPressed();
        }
        // The item is still passed to the superclass after it has been handled here.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before the activity's views are torn down, while getCurrentFocus
        // can still return a view.
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * Makes sure DBWaiter has rows before successLogin runs. A non-zero count goes straight to
     * successLogin. With zero rows and a connection, it downloads waiters using the stored rest ID
     * and unique ID. An HTTP error, a failed call or having no connection each fall back to
     * copying AppConst.waiters when it has entries. Offline with no cached waiters shows
     * no_internet_error, while the fallbacks on the online paths stay silent when there is nothing
     * to copy.
     */
    private void getWaiters() {

        final DBWaiter dbcreateWaiter = new DBWaiter(context);
        int c = dbcreateWaiter.getCounts();
        if (c == 0) {
            if (connectionDetector.isConnectingToInternet()) {
                M.showLoadingDialog(context);
                // These two stored values identify the account whose waiters are requested.
                String sq = M.getRestID(context);
                String key = M.getRestUniqueID(context);
                APIServiceHeader.createService(context, WaiterAPI.class).getWaiters(sq, key).enqueue(new Callback<List<Waiter>>() {
                    @Override
                    public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            List<Waiter> waiters = response.body();
                            if (waiters != null) {
                                if (!waiters.isEmpty()) {
                                    // A non-empty download replaces the table's contents, clearing
                                    // it before each waiter is added. A null or empty body shows
                                    // empty_userlist instead.
                                    dbcreateWaiter.deleteall();
                                    for (Waiter w : waiters) {
                                        dbcreateWaiter.addwaiting(w);
                                    }
                                    successLogin();
                                } else Toast.makeText(context, R.string.empty_userlist, Toast.LENGTH_SHORT).show();
                            } else Toast.makeText(context, R.string.empty_userlist, Toast.LENGTH_SHORT).show();
                        } else {
                            // The fallback adds without deleting first, since the table had no
                            // rows when it was counted.
                            if (AppConst.waiters != null && AppConst.waiters.size() > 0) {
                                for (Waiter w : AppConst.waiters) {
                                    dbcreateWaiter.addwaiting(w);
                                }
                                successLogin();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Waiter>> call, Throwable t) {
                        M.hideLoadingDialog();
                        if (AppConst.waiters != null && AppConst.waiters.size() > 0) {
                            for (Waiter w : AppConst.waiters) {
                                dbcreateWaiter.addwaiting(w);
                            }
                            successLogin();
                        }
                    }
                });
            }
            else {
                if (AppConst.waiters != null && AppConst.waiters.size() > 0) {
                    for (Waiter w : AppConst.waiters) {
                        dbcreateWaiter.addwaiting(w);
                    }
                    successLogin();
                }
                else {
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            successLogin();
        }

    }
}
