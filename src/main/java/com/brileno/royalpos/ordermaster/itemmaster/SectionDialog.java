/*
 * Dialog for creating a new section or renaming an existing one on the server. The constructor
 * sets the mode from whether a SectionPojo is passed: null shows the add button, and non-null
 * hides it, shows the edit row and prefills the name. Every save control goes through the
 * validation in onClick and then into addPT. addPT picks the insert or update call with the same
 * null check, and on a reply whose success is "1" it sets isUpdate and dismisses. The dialog uses
 * the payment-type layout, with the heading and hint set for sections.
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
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SectionDialog extends Dialog implements View.OnClickListener {
    Context context;
    ConnectionDetector cd;
    EditText etcnm;
    Button btnadd, btnedit, btndelete;
    DimenHelper dimenHelper = new DimenHelper();

    TextInputLayout til1;
    SectionPojo section;

    ImageView ivdel, ivadd, ivclose;
    /**
     * Public so it can be read after dismissal. It becomes true only when the server answers
     * success "1" to an insert or update, and stays false on close, validation error, failure or
     * offline.
     */
    public boolean isUpdate = false;

    String TAG = "PaymentTypeDialog";

    public SectionDialog(Context mContext, Activity activity, SectionPojo sectopn) {
        super(mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_type);

        // Width is computed by DimenHelper from the activity, and height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, mContext), WindowManager.LayoutParams.WRAP_CONTENT);

        context = mContext;
        section = sectopn;
        cd = new ConnectionDetector(context);

        etcnm = findViewById(R.id.etpnm);
        etcnm.setTypeface(AppConst.font_regular(context));

        btnadd = findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_medium(context));
        btnadd.setOnClickListener(this);

        btnedit = findViewById(R.id.btnupdte);
        btnedit.setTypeface(AppConst.font_medium(context));
        btnedit.setOnClickListener(this);

        btndelete = findViewById(R.id.btndelete);
        // onClick has no branch for deleting a section, so the delete button stays hidden in both
        // modes.
        btndelete.setVisibility(View.GONE);

        ivadd = findViewById(R.id.ivadd);
        ivadd.setVisibility(View.VISIBLE);
        ivadd.setOnClickListener(this);

        TextView tvheading = findViewById(R.id.tvheading);
        if (sectopn == null)
            tvheading.setText(mContext.getString(R.string.add_new_section));
        else
            tvheading.setText(R.string.modify_section);

        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);

        LinearLayout lledit = findViewById(R.id.lledit);
        lledit.setVisibility(View.GONE);

        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til1.setHint(context.getString(R.string.section_name));

        // Edit mode swaps the add button for the edit row and prefills the current name, so saving
        // without typing resends the same name.
        if (sectopn != null) {
            btnadd.setVisibility(View.GONE);
            lledit.setVisibility(View.VISIBLE);
            etcnm.setText(sectopn.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // All three save controls share one path. The choice between add and update is made later
        // in addPT from section, not from which control was tapped.
        if (v == btnadd || v == ivadd || v == btnedit) {
            String name = etcnm.getText().toString();
            // Clears any error left by an earlier attempt before validating again.
            til1.setError("");
            // Whitespace-only input is rejected, but addPT sends the untrimmed text, so " Bar " is
            // saved with its spaces.
            if (name.trim().isEmpty()) {
                til1.setError(context.getString(R.string.empty_value));
            } else {
                hideKeyboard();
                addPT();
            }
        } else if (v == ivclose) {
            hideKeyboard();
            dismiss();
        }
    }

    private void addPT() {
        // The connection check runs before any request; when it fails, only a toast appears and
        // the dialog stays open for another try.
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI orderAPI = APIServiceHeader.createService(context, DataAPI.class);

            Call<DataSuccessPojo> call = null;
            // section is null in add mode; in edit mode its id names the record that gets the new
            // name.
            if (section == null)
                call = orderAPI.insertSection(M.getRestID(context), etcnm.getText().toString());
            else
                call = orderAPI.updateSection(M.getRestID(context), etcnm.getText().toString(), section.getId());
            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call, Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    // An unsuccessful HTTP status or an empty body leaves the dialog open with no
                    // message.
                    if (response.isSuccessful()) {
                        DataSuccessPojo data = response.body();
                        if (data != null) {

                            if (data.getMsg() != null) {
                                M.showToast(context, data.getMsg());
                            }

                            // Success is a string flag compared with "1"; any other value keeps
                            // the dialog open after the server message is shown.
                            if (data.getSuccess().equals("1")) {
                                isUpdate = true;
                                dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    // Every transport failure, not only a lost connection, is reported with the
                    // no-internet message.
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });

        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }


    private void hideKeyboard() {
        InputMethodManager imn =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        // getCurrentFocus is null when no view in the dialog has focus, and then there is no
        // window token to hide the keyboard from.
        if (view != null) {
            imn.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
