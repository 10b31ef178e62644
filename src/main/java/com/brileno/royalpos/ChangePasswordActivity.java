/*
 * Lets a signed-in user change a password and, when no waiter id is stored, also adjust shop
 * settings. A non-blank waiter id from M.getWaiterid switches the screen into a four-digit numeric
 * PIN form that posts to WaiterAPI. Without a waiter id, the same form posts to AuthenticationAPI
 * with the restaurant user name, and extra rows are shown for two PIN switches, the slideshow
 * duration and the language. Each switch toggle sends both flags to the server through
 * changePinSetting and snaps the switches back to the stored values whenever the update is not
 * confirmed.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.SelectLanguage;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "ChangePasswordActivity";
    Context context;
    ConnectionDetector connectionDetector;
    EditText etcurr, etconfirm, etnew;
    Button btnsubmit;
    TextInputLayout til1, til2, til3;
    TextView tvheading, tvtm, tvlang;
    LinearLayout llmain, llhelp, lltm, llcashierhelp, llang;
    SwitchCompat sw,swcashierpin;
    /**
     * Checks every character of an inserted chunk against a digit pattern; returning "" drops the
     * whole insertion and returning null keeps it as typed, so pasting "12a4" inserts nothing
     * while typing "7" goes through.
     */
    InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            if (!Pattern.compile("[1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                return "";
            }
        }
        return null;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed from AppConst.isPortrait before the layout is set, so the screen
        // does not rotate while it is open.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_change_password);

        MemoryCache cache = new MemoryCache();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        connectionDetector = new ConnectionDetector(context);
        DimenHelper dimenHelper = new DimenHelper();
        llmain = (LinearLayout) findViewById(R.id.llmain);
        // The card width is bounded by DimenHelper's "min" and "max" widths so the form does not
        // stretch across wide landscape screens.
        llmain.setMinimumWidth(dimenHelper.getWidth(this, context, "min"));
        llmain.setLayoutParams(new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT));
        tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        etcurr = (EditText) findViewById(R.id.etcurrpwd);
        etconfirm = (EditText) findViewById(R.id.etconfirmpwd);
        etnew = (EditText) findViewById(R.id.etnewpwd);
        llhelp = (LinearLayout) findViewById(R.id.llhelp);
        llcashierhelp = (LinearLayout) findViewById(R.id.llcashierhelp);
        // The settings rows start hidden; only the branch for an empty waiter id below reveals
        // them.
        llhelp.setVisibility(View.GONE);
        lltm = (LinearLayout) findViewById(R.id.lltm);
        lltm.setVisibility(View.GONE);
        llang = (LinearLayout) findViewById(R.id.llang);
        llang.setVisibility(View.GONE);
        tvlang = (TextView) findViewById(R.id.tvlang);
        tvtm = (TextView) findViewById(R.id.tvtm);
        sw = (SwitchCompat) findViewById(R.id.swpin);
        swcashierpin = (SwitchCompat) findViewById(R.id.swcashierpin);


        // Same non-null, non-blank waiter id test that onClick uses to choose the endpoint, so the
        // form mode and the request target always agree.
        if (M.getWaiterid(context) != null && M.getWaiterid(context).trim().length() > 0) {
            tvheading.setText(R.string.activity_title_change_password);
            llhelp.setVisibility(View.GONE);
            // Filters run in array order, digits-only first and then a length cap of 4, so each
            // field holds at most four digits.
            InputFilter[] filterArray = new InputFilter[2];
            filterArray[0] = filter;
            filterArray[1] = new InputFilter.LengthFilter(4);
            etcurr.setFilters(filterArray);
            etcurr.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            etconfirm.setFilters(filterArray);
            etconfirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            etnew.setFilters(filterArray);
            etnew.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            tvheading.setText(R.string.txt_settings);
            llhelp.setVisibility(View.VISIBLE);
            llcashierhelp.setVisibility(View.VISIBLE);
            lltm.setVisibility(View.VISIBLE);
            // The switches are set here, before their listeners are attached further down, so
            // restoring the stored state does not send an update to the server.
            sw.setChecked(M.getPin(context));
            swcashierpin.setChecked(M.getcashierPin(context));
            if (AppConst.choose_lang)
                llang.setVisibility(View.VISIBLE);
        }
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        til1 = (TextInputLayout) findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til2 = (TextInputLayout) findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        til3 = (TextInputLayout) findViewById(R.id.til3);
        til3.setTypeface(AppConst.font_regular(context));
        btnsubmit.setOnClickListener(this);
        llang.setOnClickListener(this);
        tvlang.setText(SelectLanguage.getLang(context));
        // The listener only fires a request when the new state differs from the stored one; when
        // changePinSetting resets a switch to the stored value, nothing is sent again. The cashier
        // flag is passed unchanged from storage.
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != M.getPin(context))
                changePinSetting(isChecked,M.getcashierPin(context));
        });

        // Mirror of the admin switch: only the cashier flag changes, and the stored admin flag is
        // sent with it.
        swcashierpin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != M.getcashierPin(context))
                changePinSetting(M.getPin(context),isChecked);
        });
        // The stored duration is a millisecond string, shown here in whole seconds; for example
        // "5000" becomes 5, and the tag keeps "5" to prefill the dialog.
        int sec = (Integer.parseInt(M.getslideShowDuration(context))) / 1000;
        String tm = sec + " " + getString(R.string.txt_seconds);
        tvtm.setText(tm);
        tvtm.setTag("" + sec);
        // Opens a small dialog to edit the slideshow duration in seconds, starting from the value
        // held in the tvtm tag.
        lltm.setOnClickListener(v -> {
            Dialog dailog = new Dialog(context);
            dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailog.setContentView(R.layout.dialog_ad_duration);
            dailog.getWindow().setLayout(dimenHelper.getWidth(this, context), ViewGroup.LayoutParams.WRAP_CONTENT);
            EditText ettm = dailog.findViewById(R.id.ettm);
            ettm.setTypeface(AppConst.font_regular(context));
            ettm.setText(tvtm.getTag().toString());
            TextView btnsubmit = dailog.findViewById(R.id.btnsubmit);
            ImageView ivclose = dailog.findViewById(R.id.ivclose);
            TextView tvheading = dailog.findViewById(R.id.tvheading);
            tvheading.setText(context.getString(R.string.ads_slide_show_duration));
            TextInputLayout tiltm = dailog.findViewById(R.id.tiltm);
            tiltm.setTypeface(AppConst.font_regular(context));
            ivclose.setOnClickListener(view1 -> dailog.dismiss());
            btnsubmit.setOnClickListener(view12 -> {
                // The error is cleared first, so a message from an earlier bad entry does not stay
                // after a valid one.
                tiltm.setError("");

                // Empty text and the exact text "0" are refused; any other entry is stored in
                // milliseconds, so 8 is saved as "8000", and both the label and its tag are
                // updated to match.
                if (ettm.getText().toString().trim().length()>0 && !ettm.getText().toString().equals("0")) {
                    M.setslideShowDuration("" + (Integer.parseInt(ettm.getText().toString())) * 1000, context);
                    String tm1 = ettm.getText().toString() + " " + getString(R.string.txt_seconds);
                    tvtm.setText(tm1);
                    tvtm.setTag(ettm.getText().toString());
                    dailog.dismiss();
                } else
                    tiltm.setError(getString(R.string.empty_duration));

            });
            dailog.show();

        });

    }

    @Override
    public void onClick(View view) {
        // The three errors are cleared, then the fields are checked in order: current, new,
        // confirm, then match. Only the first failure is shown and nothing is sent.
        if (view == btnsubmit) {
            til1.setError("");
            til2.setError("");
            til3.setError("");

            if (etcurr.getText().toString().trim().length() <= 0) {
                til1.setError(getString(R.string.empty_current_pwd));
            } else if (etnew.getText().toString().trim().length() <= 0) {
                til2.setError(getString(R.string.empty_new_pwd));
            } else if (etconfirm.getText().toString().trim().length() <= 0) {
                til3.setError(getString(R.string.empty_new_confirm_pwd));
            } else if (!etconfirm.getText().toString().equals(etnew.getText().toString())) {
                til3.setError(getString(R.string.mismatch_new_pwd));
            } else {
                // The keyboard is hidden before the request so the loading dialog and the result
                // toast are not covered.
                hideKeyboard();
                String curr = etcurr.getText().toString();
                String newpwd = etnew.getText().toString();
                String waiterid = M.getWaiterid(context);
                // Routing matches the mode chosen in onCreate: a waiter id means the cashier PIN
                // endpoint, otherwise the restaurant account endpoint.
                if (waiterid != null && waiterid.trim().length() > 0) {
                    cashierpwd(curr, newpwd);
                } else {
                    restpwd(curr, newpwd);
                }
            }

        }else if (view == llang) {
            Intent i = new Intent(context, ChooseLangActivity.class);
            startActivity(i);
        }

    }

    /**
     * Sends the restaurant id, unique id, current and new PIN, and waiter id to WaiterAPI. A
     * success value of 1 shows a toast and closes the screen. Any other value shows the server
     * message. An unsuccessful HTTP status, a null body or a network failure only hides the
     * loading dialog, and the form stays as it was.
     */
    private void cashierpwd(String curr, String newpwd) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(this);
            WaiterAPI changePassword = APIServiceHeader.createService(context, WaiterAPI.class);

            Call<SuccessPojo> cal = changePassword.changepwd(M.getRestID(context), M.getRestUniqueID(context), curr, newpwd, M.getWaiterid(context));
            cal.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null) {
                            if (pojo.getSuccess() == 1) {
                                Toast.makeText(context, R.string.success_change_pwd, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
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
     * Same flow as cashierpwd, but it calls AuthenticationAPI and identifies the account by the
     * stored restaurant user name instead of a waiter id.
     */
    private void restpwd(String curr, String newpwd) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(this);
            AuthenticationAPI changePassword = APIServiceHeader.createService(context, AuthenticationAPI.class);

            Call<SuccessPojo> cal = changePassword.changepwd(M.getRestID(context), M.getRestUniqueID(context), curr, newpwd, M.getRestUserName(context));
            cal.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null) {
                            if (pojo.getSuccess() == 1) {
                                Toast.makeText(context, R.string.success_change_pwd, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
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
     * Sends both PIN flags in one request, together with the stored decimal value. Only a success
     * value of 1 saves the new flags. Every other outcome resets both switches from storage:
     * another success value, a null body, an HTTP error, a network failure or no connection. The
     * listener guard keeps those resets from sending another request.
     */
    private void changePinSetting(Boolean admin_pin,Boolean cashier_pin) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI service = APIServiceHeader.createService(context, CuisineDishAPI.class);
            // String concatenation turns each Boolean into "true" or "false" for the request.
            Call<SuccessPojo> cal = service.updateDecimalVal(M.getDecimalVal(context),"" + admin_pin,""+cashier_pin);
            cal.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null) {
                            if (pojo.getSuccess() == 1) {
                                Toast.makeText(context, R.string.update_success_msg, Toast.LENGTH_SHORT).show();
                                // The flags are saved only after the server confirms, so storage
                                // and the server stay in step and later resets restore the
                                // confirmed state.
                                M.setPin(admin_pin, context);
                                M.setcashierPin(cashier_pin, context);

                            } else {
                                sw.setChecked(M.getPin(context));
                                swcashierpin.setChecked(M.getcashierPin(context));
                            }
                        } else {
                            sw.setChecked(M.getPin(context));
                            swcashierpin.setChecked(M.getcashierPin(context));
                        }
                    } else {
                        sw.setChecked(M.getPin(context));
                        swcashierpin.setChecked(M.getcashierPin(context));
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    sw.setChecked(M.getPin(context));
                    swcashierpin.setChecked(M.getcashierPin(context));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
            sw.setChecked(M.getPin(context));
            swcashierpin.setChecked(M.getcashierPin(context));
        }
    }

    /**
     * getCurrentFocus can be null when no view has focus, and then there is no window token to
     * hide the keyboard from.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen, going back to whichever screen opened it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog still open from a pending request so it is not left behind when
        // the activity is torn down.
        hideKeyboard();
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();


    }

}
