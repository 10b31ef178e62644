/*
 * Collects a customer's sign-up details, checks them in a fixed order and sends them to the server
 * through SelfTokenAPI.registerCust. onCreate binds and styles the form and fills a three-entry
 * role spinner whose choice is copied into the role field; tapping that field opens the spinner.
 * onClick validates when the sign-up button is pressed and only then calls register, which joins
 * first and last name, checks connectivity and enqueues the call. A reply with success 1 replaces
 * this screen with CustLoginActivity; any other outcome leaves the form filled in and shows a
 * toast.
 */
package com.brileno.royalpos.selftoken;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.UserPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.SelfTokenAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustSignUpActivity extends AppCompatActivity implements View.OnClickListener{
    Context context;
    ConnectionDetector connectionDetector;
    DimenHelper dimenHelper;
    LinearLayout llmain;
    /**
     * Each TextInputLayout wraps the EditText with the same suffix; validation messages are set on
     * the layout, not on the EditText.
     */
    TextInputLayout tilempcode, tilpwd,tilconfirmpwd, tilfirstnm, tillastnm, tilemail, tildepartment, tilcompany,tilrole;
    EditText etempcode,etpassword, etconfirmpassword, etfirstnm, etlastnm, etemail,etdepartment,etcompany,etrole;
    Spinner spnrole;
    CheckBox cb;
    Button btnsignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_sign_up);
        context= this;

        connectionDetector = new ConnectionDetector(context);
        dimenHelper = new DimenHelper();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        llmain = findViewById(R.id.llmain);
        dimenHelper.setWidth(llmain, this, context);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.title_activity_sign_up));

        tilempcode = findViewById(R.id.tilempcode);
        tilempcode.setTypeface(AppConst.font_regular(context));
        tilpwd = findViewById(R.id.tilpwd);
        tilpwd.setTypeface(AppConst.font_regular(context));
        tilconfirmpwd = findViewById(R.id.tilconfirmpwd);
        tilconfirmpwd.setTypeface(AppConst.font_regular(context));
        tilfirstnm = findViewById(R.id.tilfirstnm);
        tilfirstnm.setTypeface(AppConst.font_regular(context));
        tillastnm = findViewById(R.id.tillastnm);
        tillastnm.setTypeface(AppConst.font_regular(context));
        tilemail = findViewById(R.id.tilemail);
        tilemail.setTypeface(AppConst.font_regular(context));
        tildepartment = findViewById(R.id.tildepartment);
        tildepartment.setTypeface(AppConst.font_regular(context));
        tilcompany = findViewById(R.id.tilcompany);
        tilcompany.setTypeface(AppConst.font_regular(context));
        tilrole = findViewById(R.id.tilrole);
        tilrole.setTypeface(AppConst.font_regular(context));



        etempcode = findViewById(R.id.etempcode);
        etempcode.setTypeface(AppConst.font_regular(context));
        etpassword = findViewById(R.id.etpassword);
        etpassword.setTypeface(AppConst.font_regular(context));
        etconfirmpassword= findViewById(R.id.etconfirmpassword);
        etconfirmpassword.setTypeface(AppConst.font_regular(context));
        etfirstnm = findViewById(R.id.etfirstnm);
        etfirstnm.setTypeface(AppConst.font_regular(context));
        etlastnm = findViewById(R.id.etlastnm);
        etlastnm.setTypeface(AppConst.font_regular(context));
        etemail = findViewById(R.id.etemail);
        etemail.setTypeface(AppConst.font_regular(context));
        etdepartment = findViewById(R.id.etdepartment);
        etdepartment.setTypeface(AppConst.font_regular(context));
        etcompany = findViewById(R.id.etcompany);
        etcompany.setTypeface(AppConst.font_regular(context));
        etrole = findViewById(R.id.etrole);
        etrole.setTypeface(AppConst.font_regular(context));
        spnrole = findViewById(R.id.spnrole);
        cb = findViewById(R.id.cb);
        cb.setTypeface(AppConst.font_regular(context));
        btnsignup = findViewById(R.id.btnsignup);
        btnsignup.setTypeface(AppConst.font_medium(context));
        btnsignup.setOnClickListener(this);
        // etrole shares the click listener with the sign-up button, so a tap on it opens the
        // spinner drop-down (see onClick).
        etrole.setOnClickListener(this);


        // The role labels are fixed here, and their order sets the spinner positions: position 0
        // is "Employees", and onItemSelected maps a position back through this same list.
        final List<String> roleList = new ArrayList<>();
        roleList.add("Employees");
        roleList.add("Office Staff");
        roleList.add("Others");


        // Each spinner row is inflated from business_type_row, with the label placed in its txt
        // view.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.business_type_row, R.id.txt, roleList);
        spnrole.setAdapter(dataAdapter);

        spnrole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Copies the chosen label into etrole so the form shows it; register sends
                // spnrole's selected item, not this text.
                etrole.setText(roleList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });



    }

    @Override
    public void onClick(View view) {
        if (view == btnsignup) {
            // Clears the five errors that the checks below can set, so only the first failing
            // field of this attempt shows a message.
            tilempcode.setError("");
            tilpwd.setError("");
            tilconfirmpwd.setError("");
            tilfirstnm.setError("");
            tilemail.setError("");
            // The else-if chain stops at the first failure, and empty checks run before length and
            // match checks. For example, PIN "123" with an empty confirm flags the confirm field
            // as empty, while "123" in both fields gets the minimum-length error on the PIN field.
            if (etempcode.getText().toString().isEmpty()) {
                tilempcode.setError(context.getString(R.string.empty_value));
            } else if (etpassword.getText().toString().isEmpty()) {
                tilpwd.setError(context.getString(R.string.empty_value));
            } else if (etconfirmpassword.getText().toString().isEmpty()) {
                tilconfirmpwd.setError(context.getString(R.string.empty_value));
            }else if (etpassword.getText().toString().length()<4) {
                tilpwd.setError("Required min 4 Digit PIN");
            }else if (etconfirmpassword.getText().toString().length()<4) {
                tilconfirmpwd.setError("Required min 4 Digit PIN");
            }else if (!etpassword.getText().toString().equals(etconfirmpassword.getText().toString())) {
                tilconfirmpwd.setError("Password mismatch");
            } else if (etfirstnm.getText().toString().isEmpty()) {
                tilfirstnm.setError(context.getString(R.string.empty_value));
            } else if (etemail.getText().toString().isEmpty()) {
               tilemail.setError(context.getString(R.string.empty_value));
            } else if (!etemail.getText().toString().contains(".") || !etemail.getText().toString().contains("@")) {
               tilemail.setError(context.getString(R.string.invalid_email));
            } else if (!cb.isChecked()) {
                Toast.makeText(context, "Please confirm your information", Toast.LENGTH_SHORT).show();
            } else {
                register();
            }

        } else if (view == etrole) {
            spnrole.performClick();
        }
    }

    /**
     * Sends the form; it is called only from onClick after every check has passed.
     */
    private void register() {

        String fnm = etfirstnm.getText().toString();
        // Last name is optional: "Ana" with "Lee" gives "Ana Lee", and with an empty last name the
        // result is just "Ana".
        if (!etlastnm.getText().toString().isEmpty()) {
          fnm=fnm + " " + etlastnm.getText().toString();
        }

        // Without a connection no call is made and only a toast is shown.
        if (connectionDetector.isConnectingToInternet()) {
            // The loading dialog shown here is hidden in both callbacks below.
            M.showLoadingDialog(context);
            // Arguments go in this order: employee code, PIN, joined name, email, department,
            // company and the spinner's selected label. The call runs asynchronously and reports
            // back through the callback below.
            APIServiceHeader.createService(context, SelfTokenAPI.class).registerCust(etempcode.getText().toString(), etpassword.getText().toString(), fnm.toString(),etemail.getText().toString(),etdepartment.getText().toString(),etcompany.getText().toString(),spnrole.getSelectedItem().toString()).enqueue(new Callback<UserPojo>() {
                @Override
                public void onResponse(Call<UserPojo> call, Response<UserPojo> response) {
                    M.hideLoadingDialog();
                    // An HTTP error status skips the body and falls through to the generic toast.
                    if(response.isSuccessful()){
                        UserPojo userPojo = response.body();
                        // Only success == 1 leaves the form. Any other reply, or an empty body,
                        // keeps the user here and shows a message.
                        if (userPojo != null && userPojo.getSuccess() == 1) {
                        // Finishing this screen takes the sign-up form off the back stack, so Back
                        // from the login screen does not return to it.
                        Intent intent = new Intent(context, CustLoginActivity.class);
                            finish();
                            startActivity(intent);
                            return;
                        }
                        // A reply without success 1 shows the server's message when it carries
                        // one; otherwise the generic toast below is shown.
                        if (userPojo != null && userPojo.getMessage() != null) {
                            Toast.makeText(context, userPojo.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                    Toast.makeText(context, "Registration failed, please try again", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(Call<UserPojo> call, Throwable t) {
                    // A network failure dismisses the dialog and shows a message, and the form keeps its input.
                    M.hideLoadingDialog();
                    Toast.makeText(context, "Registration failed, please check your connection and try again", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the soft keyboard for whichever view holds focus; when no view is focused there is
     * nothing to hide.
     */
    private void hideKeyboard() {// hide keyboad if open
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before super.onDestroy() tears the activity down.
        hideKeyboard();
        super.onDestroy();
    }
}
