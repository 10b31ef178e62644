/*
 * Shows an order's customer details in a dialog whose contact fields cannot be focused. Only the
 * landmark can be typed, and the address is picked through the Places autocomplete screen. The
 * constructor fills the fields from the order, including the address JSON kept in the order's
 * customer data. The submit handler writes the combined address and an updated customer-data JSON
 * back into the same order object, then sets isupdate and dismisses. The address field's tag
 * carries the address JSON between these steps, so submitting only goes ahead once something has
 * put a non-empty JSON string there.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.AddressPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.ui.CustomCustFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that edits the passed order in place rather than returning a copy.
 */
public class CustomerDialog extends Dialog implements View.OnClickListener {

    Context context;
    Activity activity;
    /**
     * The same instance the caller passed in, so the changes made on submit are visible to the
     * caller.
     */
    public Order_DetailsPojo order;
    ConnectionDetector connectionDetector;
    LinearLayout llcustom;
    ImageView ivclose;
    EditText etsearch, etname, etphone, etemail, ettax, etbirthdate, etlandmark;
    /**
     * Public, so code outside this class can set its text and its tag, which the submit handler
     * reads as the address JSON.
     */
    public EditText etaddress;
    TextView tvselect;
    CustomCustFields customCustFields;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Created lazily by setBday or the birth-date click, so it is null until a birth date is known
     * or the picker is first opened.
     */
    Calendar birthdateCal;
    /**
     * Source for setAddress; when it is empty, no chooser is shown.
     */
    ArrayList<AddressPojo> addressList = new ArrayList<>();
    DimenHelper dimenHelper = new DimenHelper();
    /**
     * JSON text of the address (including landmark) stored by the last successful submit; null
     * until then.
     */
    public String addressObj;
    String TAG = "CustomerDialog";
    /**
     * Set to true only by a completed submit, so after dismissal it tells the caller whether the
     * order changed or the dialog was just closed.
     */
    public boolean isupdate = false;

    public CustomerDialog(@NonNull Context context, Activity activity, Order_DetailsPojo orderDetailsPojo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.context = context;
        this.activity = activity;
        this.order = orderDetailsPojo;
        connectionDetector = new ConnectionDetector(context);
        LinearLayout btnSearch = findViewById(R.id.btnsearch);
        llcustom = findViewById(R.id.llcustom);
        btnSearch.setVisibility(View.GONE);
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.customer_details));
        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        etsearch.setVisibility(View.GONE);
        etname = findViewById(R.id.etcustomername);
        etname.setTypeface(AppConst.font_regular(context));
        etname.setFocusable(false);
        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        etphone.setFocusable(false);
        etemail = findViewById(R.id.etemail);
        etemail.setTypeface(AppConst.font_regular(context));
        etemail.setFocusable(false);
        etaddress = findViewById(R.id.etaddress);
        etaddress.setTypeface(AppConst.font_regular(context));
        etaddress.setVisibility(View.VISIBLE);
        etaddress.setFocusable(false);
        etaddress.setOnClickListener(this);
        // An empty tag means no address JSON is present yet; the submit handler checks for this.
        etaddress.setTag("");
        ettax = findViewById(R.id.etgstno);
        ettax.setTypeface(AppConst.font_regular(context));
        ettax.setFocusable(false);
        etbirthdate = findViewById(R.id.etbirthdt);
        etbirthdate.setTypeface(AppConst.font_regular(context));
        // The tag holds the stored birth date string, while the text holds the display form.
        etbirthdate.setTag("");
        etbirthdate.setFocusable(false);
        etlandmark = findViewById(R.id.etlandmark);
        etlandmark.setTypeface(AppConst.font_regular(context));
        tvselect = findViewById(R.id.tvselect);
        tvselect.setVisibility(View.GONE);
        TextInputLayout layoutTax = findViewById(R.id.til_gst);
        layoutTax.setTypeface(AppConst.font_regular(context));
        layoutTax.setVisibility(View.VISIBLE);
        TextView btnSubmit = findViewById(R.id.btnsubmit);
        TextInputLayout titname = findViewById(R.id.til1);
        titname.setTypeface(AppConst.font_regular(context));
        TextInputLayout titphone = findViewById(R.id.til2);
        titphone.setTypeface(AppConst.font_regular(context));
        TextInputLayout tilemail = findViewById(R.id.til3);
        tilemail.setTypeface(AppConst.font_regular(context));
        TextInputLayout tiladdress = findViewById(R.id.til4);
        tiladdress.setTypeface(AppConst.font_regular(context));
        TextInputLayout tiltax = findViewById(R.id.til5);
        tiltax.setTypeface(AppConst.font_regular(context));
        tiltax.setVisibility(View.GONE);
        TextInputLayout tilbday = findViewById(R.id.til);
        tilbday.setTypeface(AppConst.font_regular(context));
        TextInputLayout tlbtbday = findViewById(R.id.tilbirthdt);
        tlbtbday.setTypeface(AppConst.font_regular(context));
        TextInputLayout tillandmark = findViewById(R.id.tillandmark);
        tillandmark.setTypeface(AppConst.font_regular(context));
        tillandmark.setVisibility(View.VISIBLE);

        if (orderDetailsPojo.getCust_name() != null) {
            etname.setText(orderDetailsPojo.getCust_name());
        }
        if (orderDetailsPojo.getCust_phone() != null) {
            etphone.setText(orderDetailsPojo.getCust_phone());
        }
        if (orderDetailsPojo.getCust_tax_id() != null) {
            ettax.setText(orderDetailsPojo.getCust_tax_id());
        }
        if (orderDetailsPojo.getCust_email() != null) {
            etemail.setText(orderDetailsPojo.getCust_email());
        }
        if (orderDetailsPojo.getCust_address() != null) {
            etaddress.setText(orderDetailsPojo.getCust_address());
        }

        // If the saved customer data has an "address" entry, its JSON is copied into the tag, and
        // its address and landmark replace the plain address set above. Any JSON error is
        // swallowed, so fields already filled keep their values. For example, a missing "landmark"
        // key leaves the address text set but the landmark empty.
        if (orderDetailsPojo.getCustomer_data() != null && !orderDetailsPojo.getCustomer_data().isEmpty()) {
            JSONObject object;
            try {
                object = new JSONObject(orderDetailsPojo.getCustomer_data());
                if (object.has("address")) {
                    // getString also returns nested objects as JSON text, so an address saved as
                    // an object by the submit handler reads back here as a string.
                    etaddress.setTag(object.getString("address"));
                    JSONObject jsonObject = new JSONObject(etaddress.getTag().toString());
                    etaddress.setText(jsonObject.getString("address"));
                    etlandmark.setText(jsonObject.getString("landmark"));
                }
            } catch (JSONException e) {
            }
        }

        setBday(orderDetailsPojo.getCust_birth_date());
        // The custom-field view is always built, but it is only given the order's custom-field
        // values when there are some.
        if (orderDetailsPojo.getCustomer_custom_fields() != null && !orderDetailsPojo.getCustomer_custom_fields().isEmpty()) {
            customCustFields = new CustomCustFields(context, llcustom);
            CustomerPojo pojo = new CustomerPojo();
            pojo.setCustomer_custom_fields(orderDetailsPojo.getCustomer_custom_fields());
            customCustFields.setCustomer(pojo);
        } else {
            customCustFields = new CustomCustFields(context, llcustom);
        }
        // Submitting without an address JSON in the tag opens the address picker instead of
        // saving.
        btnSubmit.setOnClickListener(v -> {
            titname.setError("");
            titphone.setError("");
            String adrs = "";

            if (etaddress.getTag().toString().isEmpty()) {
                etaddress.performClick();
            } else {
                if (etaddress != null && !etaddress.getText().toString().trim().isEmpty()) {
                    adrs = etaddress.getText().toString();
                }
                String landmark = "";
                if (etlandmark != null && !etlandmark.getText().toString().trim().isEmpty()) {
                    landmark = etlandmark.getText().toString() + " ";
                }
                // The landmark is joined in front of the address with one space. For example,
                // "Gate 2" and "12 Main St" become "Gate 2 12 Main St". With no landmark, the
                // address alone is stored.
                orderDetailsPojo.setCust_address(landmark + adrs);
                try {
                    // Existing customer-data keys are kept, and only "address" is replaced with
                    // the tag's JSON plus the current landmark text.
                    String custObj = orderDetailsPojo.getCustomer_data();
                    if (custObj == null) {
                        custObj = "";
                    }
                    JSONObject jobj = new JSONObject();
                    if (!custObj.isEmpty()) {
                        jobj = new JSONObject(custObj);
                    }
                    JSONObject jsonObject = new JSONObject(this.etaddress.getTag().toString());
                    jsonObject.put("landmark", etlandmark.getText().toString());
                    jobj.put("address", jsonObject);
                    addressObj = "" + jsonObject;
                    orderDetailsPojo.setCustomer_data("" + jobj);
                } catch (JSONException e) {
                }
                // Only reached after the JSON step, although a JSON error there still lets the
                // dialog close as updated.
                isupdate = true;
                dismiss();
            }
        });
        tvselect.setOnClickListener(v -> setAddress());
    }


    @Override
    public void onClick(View v) {
        // Opens a date picker seeded with the known birth date, or today. Future dates are blocked
        // by the max-date limit.
        if (v == etbirthdate) {
            if (birthdateCal == null) {
                birthdateCal = Calendar.getInstance();
            }
            DatePickerDialog.OnDateSetListener date = (view, year, month, dayOfMonth) -> {
                birthdateCal.set(Calendar.YEAR, year);
                // Calendar months are zero-based, matching what DatePickerDialog passes, so the
                // value is stored unchanged.
                birthdateCal.set(Calendar.MONTH, month);
                birthdateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                etbirthdate.setText(dateTimeFormat.ddMMyyyy.format(birthdateCal.getTime()));
                // The text shows the date in day-month-year order, while the tag keeps it in the
                // year-first form that setBday parses.
                etbirthdate.setTag(dateTimeFormat.yyyyMMdd.format(birthdateCal.getTime()));
            };
            DatePickerDialog picker = new DatePickerDialog(context, date, birthdateCal.get(Calendar.YEAR), birthdateCal.get(Calendar.MONTH),
                    birthdateCal.get(Calendar.DAY_OF_MONTH));
            picker.getDatePicker().setMaxDate(new Date().getTime());
            picker.show();
        } else if (v == etaddress) {
            try {
                // The place fields requested from the Places autocomplete screen.
                List<Place.Field> fieldList = Arrays.asList(Place.Field.ID, Place.Field.LOCATION,
                        Place.Field.SHORT_FORMATTED_ADDRESS, Place.Field.ADR_FORMAT_ADDRESS, Place.Field.FORMATTED_ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fieldList).build(context);
                // Started on the activity, so the picked place is delivered to that activity's
                // result handler under this request code, not to this dialog.
                activity.startActivityForResult(intent, PlaceOrder.PLACE_AUTOCOMPLETE_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == ivclose) {
            dismiss();
        }
    }

    /**
     * Builds one label per saved address as "home number, landmark, address", leaving out blank
     * parts. For example, "4B", "Near Park" and "Elm Rd" give "4B, Near Park, Elm Rd", and a blank
     * home number gives "Near Park, Elm Rd". Choosing a row replaces only the address text; the
     * tag holding the address JSON is left as it was.
     */
    private void setAddress() {
        ArrayList<String> addrLst = new ArrayList<>();
        if (addressList != null && !addressList.isEmpty()) {
            for (AddressPojo pojo : addressList) {
                String addr = pojo.getAddress();
                String ano = pojo.getHome_no();
                String landmark = pojo.getLandmark();
                // home number first, then landmark, then the address itself
                String prefix = "";
                if (ano != null && !ano.trim().isEmpty()) {
                    prefix = ano + ", ";
                }
                if (landmark != null && !landmark.trim().isEmpty()) {
                    prefix = prefix + landmark + ", ";
                }
                addrLst.add(prefix + addr);
            }
        }
        if (!addrLst.isEmpty()) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_address);
            dialog.getWindow().setLayout(dimenHelper.getWidth(activity, context), LinearLayout.LayoutParams.WRAP_CONTENT);
            ListView lv = dialog.findViewById(R.id.lv);
            lv.setAdapter(new ArrayAdapter<>(context, R.layout.spn_category_row, R.id.txt, addrLst));
            lv.setOnItemClickListener((adapterView, view, i, l) -> {
                dialog.dismiss();
                etaddress.setText(addrLst.get(i));
            });
            dialog.show();
        }
    }

    /**
     * A null or empty value leaves the birth-date field blank and the calendar unset. Otherwise
     * the value is parsed in year-first form, and that same date seeds the picker.
     */
    private void setBday(String custBday) {
        if (custBday != null && !custBday.isEmpty()) {
            etbirthdate.setTag(custBday);
            if (birthdateCal == null) {
                birthdateCal = Calendar.getInstance();
            }
            Date bdate = dateTimeFormat.convertStringToDate(etbirthdate.getTag().toString(), dateTimeFormat.yyyyMMdd);
            birthdateCal.setTime(bdate);
            etbirthdate.setText(dateTimeFormat.ddMMyyyy.format(bdate));
        }
    }
}
