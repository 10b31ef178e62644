/*
 * Provides a dialog that creates, edits or deletes a category through DataAPI. A null cat opens
 * add mode; a non-null cat opens edit mode with the name and status filled in and the edit and
 * delete controls shown. Saving checks the name and reads the radio status, then calls
 * addCategory, which chooses the add call or the edit call depending on cat. Delete asks for
 * confirmation first and then calls delcat. Either request sets isUpdate and dismisses the dialog
 * only when the server returns success 1, so the owner can reload its list in a dismiss listener.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CFCategoryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IECatDialog extends Dialog implements View.OnClickListener
{
    String TAG = "CategoryDialog";
    /**
     * Set to true only after the server reports success for an add, edit or delete. Close, cancel
     * and failed requests leave it false.
     */
    public boolean isUpdate = false;

    DimenHelper dimenHelper = new DimenHelper();
    Context context;
    EditText etcnm;
    LinearLayout lledit;
    Button btnadd, btnedit, btndelete;
    RadioButton rbactive, rbinactive;
    TextInputLayout til1;
    ConnectionDetector connectionDetector;
    /**
     * The null or non-null state of cat chooses the heading, which controls are shown, and which
     * API call addCategory makes.
     */
    CFCategoryPojo cat;
    ImageView ivclose, ivadd, ivdel;

    public IECatDialog(Context context, Activity activity, CFCategoryPojo cat)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ie_category);
        // Width comes from DimenHelper and height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.cat = cat;
        connectionDetector = new ConnectionDetector(context);

        etcnm = findViewById(R.id.etcnm);
        etcnm.setTypeface(AppConst.font_regular(context));
        btnadd = findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_medium(context));
        btnadd.setOnClickListener(this);
        btnedit = findViewById(R.id.btnupdte);
        btnedit.setTypeface(AppConst.font_medium(context));
        btnedit.setOnClickListener(this);
        btndelete = findViewById(R.id.btndelete);
        btndelete.setTypeface(AppConst.font_medium(context));
        btndelete.setOnClickListener(this);

        TextView tvheading = findViewById(R.id.tvheading);
        if(cat==null) tvheading.setText(context.getString(R.string.add_new_ie_category));
        else tvheading.setText(context.getString(R.string.modify_ie_category));

        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        ivadd = findViewById(R.id.ivadd);
        ivadd.setOnClickListener(this);
        // The add icon is shown in both modes. In edit mode it goes through the same save path, so
        // it sends an edit.
        ivadd.setVisibility(View.VISIBLE);
        ivdel = findViewById(R.id.ivdel);
        ivdel.setOnClickListener(this);

        lledit = findViewById(R.id.lledit);
        // The edit and delete button row starts hidden and is shown only in edit mode.
        lledit.setVisibility(View.GONE);
        rbactive = findViewById(R.id.rbactive);
        rbactive.setTypeface(AppConst.font_regular(context));
        rbinactive = findViewById(R.id.rvinactive);
        rbinactive.setTypeface(AppConst.font_regular(context));

        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));

        if(cat!=null)
        {
            lledit.setVisibility(View.VISIBLE);
            btnadd.setVisibility(View.GONE);
            ivdel.setVisibility(View.VISIBLE);
            etcnm.setText(cat.getCategory_name());
            // Only the exact, case-sensitive string "inactive" checks the inactive button. Any
            // other or null status keeps the layout's default radio state.
            if(cat.getStatus()!=null && cat.getStatus().equals("inactive"))
            {
                rbinactive.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view==ivclose)
        {
            hideKeyboard();
            dismiss();
        }else if(view==ivadd || view==btnadd || view==btnedit)
        {
            String category = etcnm.getText().toString();
            // Clears the previous error before validating again.
            til1.setError("");
            // Stays "" when neither radio button is checked, and the empty value is sent to the
            // server as it is.
            String status = "";
            // isEmpty does not trim, so a name made only of spaces passes this check.
            if(category.isEmpty())
            {
                til1.setError(context.getString(R.string.empty_category_name));
            }
            else {
                hideKeyboard();
                if(rbactive.isChecked()) status = "active";
                else if(rbinactive.isChecked()) status = "inactive";
                addCategory(category, status);
            }
        } else if(view==ivdel || view==btndelete)
        {
            hideKeyboard();
            new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(context.getString(R.string.txt_are_sure))
                    .setMessage(context.getString(R.string.you_want_delete) + " "+ cat.getCategory_name() + " ?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog, which) ->
                            delcat(cat.getId()))
                    .create()
                    .show();
        }
    }

    /**
     * Checks connectivity, shows the shared loading dialog and sends the request asynchronously.
     * Both callbacks hide the loading dialog, so it never stays on screen after a reply or a
     * failure.
     */
    private void addCategory(String category, String status) {
        if (connectionDetector.isConnectingToInternet())
        {
            M.showLoadingDialog(context);
            DataAPI apiService = APIServiceHeader.createService(context, DataAPI.class);
            Call<SuccessPojo> call;
            if(cat==null) call = apiService.addIECategory(category, status);
            else call = apiService.editIECategory(cat.getId(), category, status);
            call.enqueue(new Callback<SuccessPojo>()
            {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response)
                {
                    M.hideLoadingDialog();
                    // When the response is not successful, the loading dialog is hidden with no
                    // message, and this dialog stays open so the user can retry.
                    if (response.isSuccessful())
                    {
                        SuccessPojo res = response.body();
                        // Any non-blank server message is shown whether or not success is 1. A
                        // rejection message therefore appears while the dialog stays open.
                        if(res.getMessage()!=null && res.getMessage().trim().length()>0){
                            Toast.makeText(context, res.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        if(res.getSuccess()==1)
                        {
                            isUpdate = true;
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same flow as addCategory but calls deleteIECategory, and uses its own
     * ConnectionDetector instead of the field.
     */
    private void delcat(String id) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet())
        {
            M.showLoadingDialog(context);
            DataAPI apiService = APIServiceHeader.createService(context, DataAPI.class);
            Call<SuccessPojo> call;
            call = apiService.deleteIECategory(id);
            call.enqueue(new Callback<SuccessPojo>()
            {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response)
                {
                    M.hideLoadingDialog();
                    if (response.isSuccessful())
                    {
                        SuccessPojo res = response.body();
                        if(res.getMessage()!=null && res.getMessage().trim().length()>0){
                            Toast.makeText(context, res.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        if(res.getSuccess()==1)
                        {
                            isUpdate = true;
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the view that has focus. When nothing has
     * focus, it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() !=null) inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
