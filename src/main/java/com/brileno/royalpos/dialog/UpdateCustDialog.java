/*
 * Reuses the customer form layout, hides its search, selection, birth date and landmark parts, and
 * prefills the rest from the order that TodaysOrderDetailFragment holds statically. Submit needs a
 * non-empty name and phone, then, when online, posts every field plus the custom fields string.
 * Only a response with success 1 copies the values into that same order object and sets isUpdate
 * before dismissing. Any other click dismisses without saving.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailFragment;
import com.brileno.royalpos.ui.CustomCustFields;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the customer of the order shown in TodaysOrderDetailFragment (its static order): name,
 * phone, e-mail, address, tax id and the outlet's custom customer fields, sent with
 * update_order_customer. On success the order object takes the new values and isUpdate tells the
 * caller, on dismiss, that the order changed.
 */
public class UpdateCustDialog extends Dialog implements View.OnClickListener {

    Context context;
    Activity activity;
    /**
     * This is the same instance as TodaysOrderDetailFragment.order, so the setters in the success
     * callback change the fragment's order directly. It must be set before this dialog is built,
     * or the prefill calls throw on null.
     */
    Order_DetailsPojo order;
    ConnectionDetector connectionDetector;
    EditText etname, etphone, etemail, etaddress, ettax;
    TextView btnsubmit;
    CustomCustFields customCustFields;
    /**
     * Stays false after a close, a failed request or a rejected update; callers read it once the
     * dialog is dismissed.
     */
    public boolean isUpdate = false;

    public UpdateCustDialog(@NonNull Context context, Activity activity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer);
        // The width comes from DimenHelper for this activity; the height wraps the form.
        getWindow().setLayout(new DimenHelper().getWidth(activity, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the soft keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.context = context;
        this.activity = activity;
        this.order = TodaysOrderDetailFragment.order;
        connectionDetector = new ConnectionDetector(context);

        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.customer_details));
        // update_order_customer takes no birth date or landmark, so those fields are hidden along
        // with the search and selection controls.
        findViewById(R.id.btnsearch).setVisibility(View.GONE);
        findViewById(R.id.etsearch).setVisibility(View.GONE);
        findViewById(R.id.tvselect).setVisibility(View.GONE);
        findViewById(R.id.etbirthdt).setVisibility(View.GONE);
        findViewById(R.id.tilbirthdt).setVisibility(View.GONE);
        findViewById(R.id.etlandmark).setVisibility(View.GONE);
        findViewById(R.id.tillandmark).setVisibility(View.GONE);
        // The close icon shares this listener; onClick treats every view other than btnsubmit as a
        // close.
        findViewById(R.id.ivclose).setOnClickListener(this);

        etname = findViewById(R.id.etcustomername);
        etname.setTypeface(AppConst.font_regular(context));
        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        etemail = findViewById(R.id.etemail);
        etemail.setTypeface(AppConst.font_regular(context));
        etaddress = findViewById(R.id.etaddress);
        etaddress.setTypeface(AppConst.font_regular(context));
        ettax = findViewById(R.id.etgstno);
        ettax.setTypeface(AppConst.font_regular(context));
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setOnClickListener(this);

        etname.setText(order.getCust_name());
        etphone.setText(order.getCust_phone());
        etemail.setText(order.getCust_email());
        etaddress.setText(order.getCust_address());
        ettax.setText(order.getCust_tax_id());

        LinearLayout llcustom = findViewById(R.id.llcustom);
        customCustFields = new CustomCustFields(context, llcustom);
        // The order's custom fields go through a new CustomerPojo because setCustomer takes a
        // customer. With a null or empty list, setCustomer is not called.
        if (order.getCustomer_custom_fields() != null && !order.getCustomer_custom_fields().isEmpty()) {
            CustomerPojo pojo = new CustomerPojo();
            pojo.setCustomer_custom_fields(order.getCustomer_custom_fields());
            customCustFields.setCustomer(pojo);
        }
    }

    @Override
    public void onClick(View v) {
        // Name is checked before phone, and only the first empty one gets an error; for example,
        // both empty shows the name error only. Text that is only spaces counts as empty because
        // of trim.
        if (v == btnsubmit) {
            if (etname.getText().toString().trim().isEmpty())
                etname.setError(context.getString(R.string.empty_name));
            else if (etphone.getText().toString().trim().isEmpty())
                etphone.setError(context.getString(R.string.empty_phone));
            else
                updateCustomer();
        } else
            dismiss();
    }

    private void updateCustomer() {
        // Offline, this returns before the loading dialog is shown, so there is nothing to hide.
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimmed values are captured once, so the success callback stores exactly what was sent.
        final String name = etname.getText().toString().trim();
        final String phone = etphone.getText().toString().trim();
        final String email = etemail.getText().toString().trim();
        final String address = etaddress.getText().toString().trim();
        final String tax = ettax.getText().toString().trim();
        String fields = customCustFields.getString();
        // Both callback paths call hideLoadingDialog first, so the loader closes on any outcome.
        M.showLoadingDialog(context);
        APIServiceHeader.createService(context, OrderAPI.class).updateOrderCustomer(M.getRestID(context),
                M.getRestUniqueID(context), order.getOrder_id(), name, phone, email, address, tax, fields)
                .enqueue(new Callback<SuccessPojo>() {
                    @Override
                    public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                        M.hideLoadingDialog();
                        SuccessPojo pojo = response.body();
                        // Success needs an HTTP success, a body and success equal to 1. For
                        // example, a 200 response with success 0 and a message shows that message
                        // as a toast and leaves the dialog open to retry. A failure with no body
                        // or message shows nothing.
                        if (response.isSuccessful() && pojo != null && pojo.getSuccess() == 1) {
                            order.setCust_name(name);
                            order.setCust_phone(phone);
                            order.setCust_email(email);
                            order.setCust_address(address);
                            order.setCust_tax_id(tax);
                            // The custom fields are read back from the form as a list, the form in
                            // which the order keeps them.
                            order.setCustomer_custom_fields(customCustFields.getList());
                            // Set before dismiss so an on-dismiss listener already sees true.
                            isUpdate = true;
                            dismiss();
                        } else if (pojo != null && pojo.getMessage() != null)
                            Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<SuccessPojo> call, Throwable t) {
                        // A network failure shows the no-internet toast and keeps the dialog open
                        // with the entered values.
                        M.hideLoadingDialog();
                        Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
