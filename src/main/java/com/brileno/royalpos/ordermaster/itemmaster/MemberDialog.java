/*
 * Collects a new staff member's details in a dialog and submits them through DataAPI.addMember.
 * The constructor inflates the layout, styles the fields and fills the role spinner. A tap on the
 * add button or the add icon checks the password and passes the field values to addMember, which
 * sends the request asynchronously. When the reply carries success equal to 1, the public isUpdate
 * flag is set and the dialog dismisses itself, so the opener's dismiss listener can read the flag
 * to decide whether to reload. Closing with the close icon, or any failed request, leaves the flag
 * false.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberDialog extends Dialog implements View.OnClickListener {
   String TAG = "MemberDialog";
    ConnectionDetector cd;
    /**
     * Starts false and becomes true only after a successful add, just before the dialog dismisses
     * itself.
     */
    public boolean isUpdate = false;
    /**
     * Backs the spinner adapter, so a selected position indexes straight back into this list.
     */
    ArrayList<String> roles = new ArrayList<>();
    Waiter member;
    Context context;
   EditText etfullnm, etphone, etpwd, etaddress, etrole;
    Spinner spnrole;
    TextInputLayout til1, til2, til3, til4, tilrole;
    Button btnadd;
    ImageView ivadd, ivclose;
    DimenHelper dimenHelper = new DimenHelper();

    public MemberDialog(Context context, Activity activity, Waiter member) {
        super(context);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_member);
        // DimenHelper sets the width for the given activity, and the height wraps the form.
        getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.member = member;
        cd = new ConnectionDetector(context);
        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.add_new_member));
        etfullnm = (EditText) findViewById(R.id.etnm);
        etfullnm.setTypeface(AppConst.font_regular(context));
        etphone = (EditText) findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        etpwd = (EditText) findViewById(R.id.etpwd);
        etpwd.setTypeface(AppConst.font_regular(context));
        etaddress = (EditText) findViewById(R.id.etaddress);
        etaddress.setTypeface(AppConst.font_regular(context));
        etrole = (EditText) findViewById(R.id.etrole);
        etrole.setTypeface(AppConst.font_regular(context));
        // A tap on the role text field is routed through onClick to open the spinner's dropdown.
        etrole.setOnClickListener(this);
        spnrole = (Spinner) findViewById(R.id.spnrole);
        btnadd = (Button) findViewById(R.id.btnaddmember);
        btnadd.setOnClickListener(this);
        btnadd.setTypeface(AppConst.font_medium(context));
        ivadd = (ImageView) findViewById(R.id.ivadd);
        ivadd.setOnClickListener(this);
        ivadd.setVisibility(View.VISIBLE);
        ivclose = (ImageView) findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        til1 = (TextInputLayout) findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til2 = (TextInputLayout) findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        til3 = (TextInputLayout) findViewById(R.id.til3);
        til3.setTypeface(AppConst.font_regular(context));
        til4 = (TextInputLayout) findViewById(R.id.til4);
        til4.setTypeface(AppConst.font_regular(context));
        tilrole = (TextInputLayout) findViewById(R.id.tilrole);
        tilrole.setTypeface(AppConst.font_regular(context));
        // These two entries are the only roles offered, and the selected entry's text is sent as
        // the role.
        roles.add("Cashier");
        roles.add("Driver");
        // Each row uses the spn_category_row layout and shows its role string in that layout's
        // R.id.txt view.
        ArrayAdapter ad = new ArrayAdapter<>(context, R.layout.spn_category_row, R.id.txt, roles);
        spnrole.setAdapter(ad);
        spnrole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the chosen role into the text field so it shows the current selection.
                etrole.setText(roles.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view == ivclose) {
            dismiss();
        } else if (view == btnadd || view == ivadd) {
            // Clears any earlier password error, so a resubmit with a filled password no longer
            // shows it.
            til2.setError("");
            // Only the password is checked. Whitespace alone counts as empty, but the untrimmed
            // text is what gets sent.
            if (etpwd.getText().toString().trim().isEmpty()) {
                til2.setError(context.getString(R.string.empty_password));
            } else {
                String fnm = etfullnm.getText().toString();
                String pwd = etpwd.getText().toString();
                String mobile = etphone.getText().toString();
                String address = etaddress.getText().toString();
                // Concatenating with an empty string turns a null selection into the text "null"
                // instead of throwing.
                String role = "" + spnrole.getSelectedItem();
                // Name, address and phone go through as typed, even when empty.
                addMember(pwd, role, fnm, address, mobile);
            }
        } else if (view == etrole) {
            // Opens the role dropdown from code.
            spnrole.performClick();
        }
    }


    /**
     * Sends only when a connection is reported. Otherwise it shows the no-internet toast, and the
     * dialog stays open.
     */
    void addMember(String password, String role, String fullnm, String address, String phone) {
        if (cd.isConnectingToInternet()) {
            // Each callback starts with hideLoadingDialog, pairing with this call on every
            // outcome.
            M.showLoadingDialog(context);
            // The two leading arguments come from stored values, and the third is a fixed literal
            // passed unchanged. Retrofit on Android delivers these callbacks on the main thread,
            // so they can touch views directly.
            APIServiceHeader.createService(context, DataAPI.class).addMember(M.getRestID(context), M.getRestUniqueID(context), "mmm", password, role, fullnm, address, phone).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    // An HTTP error status or a null body produces no message, and the dialog
                    // stays open for another try.
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            // Only the value 1 means success. Any other value keeps the dialog
                            // open and shows the server message if it has non-blank text.
                            if (successPojo.getSuccess() == 1) {
                                // Set before dismiss, so the dismiss listener that dismiss
                                // triggers already sees true.
                                isUpdate = true;
                                dismiss();
                            } else {
                                if (successPojo.getMessage() != null && successPojo.getMessage().trim().length() > 0) {
                                    Toast.makeText(context, successPojo.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Every transport failure, not only lost connectivity, is reported with the
                    // no-internet message.
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hides the soft keyboard using the focused view's window token. With no focused view there is
     * no token, so nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {

            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }
    }

}
