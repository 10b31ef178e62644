/*
 * Lets the user choose an expected delivery time for one order. The choice is either a preset
 * offset from now, taken from each radio button's tag in minutes, or a custom clock time entered
 * in a text field. The chosen moment is kept as a timestamp string in a view tag and shown as a
 * label. On submit it is copied into tm. It is then either returned to the caller directly (action
 * "online_item") or sent to the order API, and isUpdated is set only when that succeeds.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryTimeDialog extends Dialog implements View.OnClickListener {

    Context context;
    String TAG = "DeliveryTimeDialog";

    TextView tvheading;
    ImageView ivclose;
    Button btnclose, btnsubmit;
    TextView tvselect;
    EditText ettm;
    TextInputLayout til;
    RadioGroup rg;
    RadioButton rb1, rb2, rb3, rb4, rb5;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Storage format for the timestamps kept in the tags of tvselect and ettm and returned in tm.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.ymdhms;
    public String tm;
    SimpleDateFormat tmfmt = dateTimeFormat.hm;
    SimpleDateFormat dtmfmt = dateTimeFormat.dmYhm;
    /**
     * True only after a successful submit, so the caller can check it after dismissal.
     */
    public boolean isUpdated = false;
    /**
     * action stays null unless setTitle is called, and then submit always goes to the server.
     */
    String action, orderid;

    public DeliveryTimeDialog(@NonNull Context context, String oid) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delivery_time);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;
        orderid = oid;
        tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.delivery_time));
        ivclose = findViewById(R.id.ivclose);
        btnclose = findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_medium(context));
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        tvselect = findViewById(R.id.tvselected);
        ettm = findViewById(R.id.ettm);
        ettm.setTypeface(AppConst.font_regular(context));
        til = findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));
        til.setVisibility(View.GONE);
        rg = findViewById(R.id.rgtm);
        rb1 = findViewById(R.id.rb1);
        rb1.setTypeface(AppConst.font_regular(context));
        rb2 = findViewById(R.id.rb2);
        rb2.setTypeface(AppConst.font_regular(context));
        rb3 = findViewById(R.id.rb3);
        rb3.setTypeface(AppConst.font_regular(context));
        rb4 = findViewById(R.id.rb4);
        rb4.setTypeface(AppConst.font_regular(context));
        rb5 = findViewById(R.id.rb5);
        rb5.setTypeface(AppConst.font_regular(context));
        ivclose.setOnClickListener(this);
        btnclose.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
        ettm.setOnClickListener(this);
        // A preset button sets the expected time to now plus its tag's minutes. For example, tag
        // "30" at 14:10 gives 14:40. The custom button instead shows the time field and uses
        // whatever time the field already has in its tag.
        rg.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            RadioButton radioButton = rg.findViewById(checkedId);
            if (checkedId == R.id.rb5) {
                til.setVisibility(View.VISIBLE);
                if (ettm.getTag() != null && !ettm.getTag().toString().isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateTimeFormat.convertStringToDate(ettm.getTag().toString(), defaultfmt));
                    tvselect.setText(context.getString(R.string.expected_date_time) + ":" + dtmfmt.format(calendar.getTime()));
                    tvselect.setTag(defaultfmt.format(calendar.getTime()));
                }
            } else {
                til.setVisibility(View.GONE);
                int time = Integer.parseInt(radioButton.getTag().toString());
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, time);
                tvselect.setText(context.getString(R.string.expected_date_time) + ":" + dtmfmt.format(calendar.getTime()));
                tvselect.setTag(defaultfmt.format(calendar.getTime()));
            }
        });
        // Checked after the listener is attached, so the first preset's time and label are filled
        // in as soon as the dialog is built.
        rb1.setChecked(true);
        ettm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs when the custom time text changes. It rebuilds the moment from ettm's tag,
                // accepts it only if it is later than now, and otherwise clears the field. An
                // empty text is ignored, which is why the reset to "" does not loop.
                if (!ettm.getText().toString().isEmpty()) {
                    // Detached while the text is rewritten below, because the setText calls would
                    // otherwise re-enter this method.
                    ettm.removeTextChangedListener(this);
                    Calendar calendar = Calendar.getInstance();
                    if (ettm.getTag() != null && !ettm.getTag().toString().isEmpty()) {
                        calendar.setTime(dateTimeFormat.convertStringToDate(ettm.getTag().toString(), defaultfmt));
                    }
                    if (calendar.getTime().after(new Date())) {
                        ettm.setText(tmfmt.format(calendar.getTime()));
                        ettm.setTag(defaultfmt.format(calendar.getTime()));
                        tvselect.setText(context.getString(R.string.expected_date_time) + ":" + dtmfmt.format(calendar.getTime()));
                    } else {
                        ettm.setText("");
                        ettm.setTag("");
                        Toast.makeText(context, "Not allow", Toast.LENGTH_SHORT).show();
                    }
                    ettm.addTextChangedListener(this);
                }
            }
        });
    }

    /**
     * Differs from Dialog's own setTitle by also storing the action that decides how submit
     * finishes.
     */
    public void setTitle(String title, String action) {
        tvheading.setText(title);
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose || v == btnclose) {
            dismiss();
        } else if (v == ettm) {
            Calendar mcurrentTime = Calendar.getInstance();
            if (ettm.getTag() != null && !ettm.getTag().toString().isEmpty()) {
                // The picker starts at the previously chosen custom time if there is one,
                // otherwise at now.
                mcurrentTime.setTime(dateTimeFormat.convertStringToDate(ettm.getTag().toString(), defaultfmt));
            }
            dateTimeFormat.openTimePicker(context, ettm, tmfmt, defaultfmt, mcurrentTime);
        } else if (v == btnsubmit) {
            til.setError("");
            // Custom mode needs a time. Preset modes always have one in tvselect's tag from the
            // checked-change listener.
            if (rb5.isChecked() && ettm.getText().toString().trim().isEmpty()) {
                til.setError(context.getString(R.string.empty_time));
            } else {
                tm = "";
                if (rb5.isChecked()) {
                    tm = ettm.getTag().toString();
                } else {
                    tm = tvselect.getTag().toString();
                }
                if (action != null && action.equals("online_item")) {
                    isUpdated = true;
                    dismiss();
                } else {
                    updateTm(tm);
                }
            }
        }
    }

    /**
     * Sends the timestamp to the order API for this order. The dialog closes and isUpdated is set
     * only when the body reports success 1. An HTTP error, a failure or any other success value
     * just hides the loader and leaves the dialog open, and being offline shows a toast without a
     * request.
     */
    void updateTm(String tag) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .updateDeliveryTm(M.getRestID(context), M.getRestUniqueID(context), orderid, tag)
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            if (response.isSuccessful()) {
                                M.hideLoadingDialog();
                                SuccessPojo pojo = response.body();
                                if (pojo != null) {
                                    if (pojo.getSuccess() == 1) {
                                        isUpdated = true;
                                        dismiss();
                                    }
                                }
                            } else {
                                M.hideLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }
}
