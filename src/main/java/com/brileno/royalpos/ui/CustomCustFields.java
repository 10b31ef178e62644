/*
 * Builds a form of customer custom fields inside a given LinearLayout and collects what the user
 * enters. getCustom loads field definitions from DBCustFields and creates a text input, a set of
 * check boxes or a radio group for each field. Each control is filled with the customer's saved
 * value, or else the field's default. Listeners write every edit back into the matching FieldPojo
 * in fieldlist, which getString and getList later read to produce JSON or a list of filled fields.
 * Those two methods also record the names of empty required fields in invalidList. setCustomer
 * rebuilds the views so saved values appear, and setEditable only affects views built after it.
 */
package com.brileno.royalpos.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCustFields;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.FieldPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomCustFields {
    Context context;
    LinearLayout llcustom;
    CustomerPojo cust;
    /**
     * Read only while views are being built, so changing it does not alter existing controls.
     */
    boolean isEditable;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Holds the field definitions and, through the listeners, the live values. Its order matches
     * the order in which views are built, which the listeners rely on through their captured
     * index.
     */
    List<FieldPojo> fieldlist = new ArrayList<>();
    /**
     * Names of required fields that had no value at the last getString or getList call; each of
     * those calls clears it first.
     */
    public List<String> invalidList;
    String TAG = "CustomCustFields";

    /**
     * Builds the views at once, before any customer is set, so fields show only their defaults
     * until setCustomer is called.
     */
    public CustomCustFields(Context context, LinearLayout llcustom) {
        this.context = context;
        this.llcustom = llcustom;
        isEditable = true;
        invalidList = new ArrayList<>();
        getCustom();
    }

    public void setCustomer(CustomerPojo cust) {
        this.cust = cust;
        getCustom();
    }

    /**
     * Replaces fieldlist with a fresh list from the database, so any values entered before a
     * rebuild are not carried over. When the database returns no fields, it returns before
     * touching the layout.
     */
    private void getCustom() {
        fieldlist.clear();
        fieldlist = new DBCustFields(context).getList();
        if (fieldlist.isEmpty())
            return;
        llcustom.removeAllViews();
        // These field types are shown as a single text input. Any other type gets a label, then
        // check boxes or a radio group; a type that matches neither gets only the label.
        List<String> listeditable = new ArrayList<>();

        listeditable.add("input");
        listeditable.add("number");
        listeditable.add("textarea");
        listeditable.add("date_picker");
        listeditable.add("date_time_picker");

        for (int i = 0; i < fieldlist.size(); i++) {
            final FieldPojo fp = fieldlist.get(i);
            // Captured index so each listener updates the same slot in fieldlist that this view
            // was built from.
            final int finalI = i;
            FieldPojo pr = null;
            // Looks up a saved value only when the customer has saved custom fields; otherwise
            // prefilled stays null and the field's default is used.
            if (cust != null && cust.getCustomer_custom_fields() != null && !cust.getCustomer_custom_fields().isEmpty()) {
                pr = preFillData(fp.getId());
            }
            final FieldPojo prefilled = pr;
            if (listeditable.contains(fp.getField_type())) {
                View v = LayoutInflater.from(context).inflate(R.layout.custom_edittext, null);
                v.setPadding(0, 0, 0, 10);
                TextInputLayout til = v.findViewById(R.id.til);
                til.setTypeface(AppConst.font_regular(context));
                TextInputEditText edt = v.findViewById(R.id.tie);
                edt.setTypeface(AppConst.font_regular(context));
                til.setHint(fp.getField_name());
                if (!isEditable)
                    edt.setFocusable(false);
                // The watcher is attached before any saved or default text is set, so that text is
                // copied into fieldlist as well and counts as a value in getString and getList.
                edt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        FieldPojo fd = fieldlist.get(finalI);
                        // Date fields store the tag, which holds the value in the storage pattern
                        // (ymdhms or yyyyMMdd), not the visible text in the display pattern.
                        if (fp.getField_type().equalsIgnoreCase("date_picker") || fp.getField_type().equalsIgnoreCase("date_time_picker"))
                            fd.setValue(edt.getTag().toString());
                        else
                            fd.setValue(edt.getText().toString());
                        fieldlist.set(finalI, fd);
                    }
                });
                if (fp.getField_type().equalsIgnoreCase("number")) {
                    edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (prefilled != null && prefilled.getValue() != null && !prefilled.getValue().isEmpty())
                        edt.setText(prefilled.getValue());
                    else if (fp.getDefault_value() != null && !fp.getDefault_value().isEmpty())
                        edt.setText(fp.getDefault_value());
                } else if (fp.getField_type().equalsIgnoreCase("textarea")) {
                    edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    edt.setSingleLine(false);
                    edt.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    edt.setMaxLines(5);
                    edt.setMinLines(3);
                    if (prefilled != null && prefilled.getValue() != null && !prefilled.getValue().isEmpty())
                        edt.setText(prefilled.getValue());
                    else if (fp.getDefault_value() != null && !fp.getDefault_value().isEmpty())
                        edt.setText(fp.getDefault_value());
                } else if (fp.getField_type().equalsIgnoreCase("date_picker") || fp.getField_type().equalsIgnoreCase("date_time_picker")) {
                    // Keyboard input is blocked for date fields; values only arrive through the
                    // picker opened on click, and only when the form is editable.
                    edt.setFocusable(false);
                    if (isEditable)
                        edt.setOnClickListener(view -> {
                            Calendar calendar = Calendar.getInstance();
                            // Opens the picker at the current tagged value when one is set,
                            // otherwise at the current time.
                            if (edt.getTag() != null && !edt.getTag().toString().isEmpty()) {
                                Date dt = dateTimeFormat.convertStringToDate(edt.getTag().toString(),
                                        fp.getField_type().equalsIgnoreCase("date_time_picker") ? dateTimeFormat.ymdhms : dateTimeFormat.yyyyMMdd);
                                calendar.setTime(dt);
                            }
                            if (fp.getField_type().equalsIgnoreCase("date_time_picker"))
                                dateTimeFormat.openDateTimePicker(context, edt, dateTimeFormat.dmyhm, dateTimeFormat.ymdhms, new Date().getTime(), 0, calendar, true);
                            else
                                dateTimeFormat.openDateTimePicker(context, edt, dateTimeFormat.ddMMyyyy, dateTimeFormat.yyyyMMdd, new Date().getTime(), 0, calendar, false);
                        });
                    // As with the other types, a saved value wins over the default.
                    String selectedDate = "";
                    if (prefilled != null && prefilled.getValue() != null && !prefilled.getValue().isEmpty())
                        selectedDate = prefilled.getValue();
                    else if (fp.getDefault_value() != null && !fp.getDefault_value().isEmpty())
                        selectedDate = fp.getDefault_value();
                    if (selectedDate != null && !selectedDate.isEmpty()) {
                        // The tag must be set before setText, because setText fires the watcher
                        // above, which reads the tag for date fields.
                        edt.setTag(selectedDate);
                        if (fp.getField_type().equalsIgnoreCase("date_time_picker")) {
                            // Parses with the storage pattern and shows the result with the
                            // display pattern, while the tag keeps the original string.
                            Date oldDate = dateTimeFormat.convertStringToDate(selectedDate, dateTimeFormat.ymdhms);
                            edt.setText(dateTimeFormat.dmyhm.format(oldDate));
                        } else {
                            Date oldDate = dateTimeFormat.convertStringToDate(selectedDate, dateTimeFormat.yyyyMMdd);
                            edt.setText(dateTimeFormat.ddMMyyyy.format(oldDate));
                        }
                    }
                } else {
                    if (prefilled != null && prefilled.getValue() != null && !prefilled.getValue().isEmpty())
                        edt.setText(prefilled.getValue());
                    else if (fp.getDefault_value() != null && !fp.getDefault_value().isEmpty())
                        edt.setText(fp.getDefault_value());
                }
                llcustom.addView(v);

            } else {
                // Label for the options, since check boxes and radio groups have no hint.
                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_size));
                tv.setText(fp.getField_name());
                tv.setTypeface(AppConst.font_regular(context));
                llcustom.addView(tv);
                if (fp.getField_type().equalsIgnoreCase("checkbox")) {
                    for (int j = 0; j < fp.getOptions_data().size(); j++) {
                        final FieldPojo.OptionPojo op = fp.getOptions_data().get(j);
                        CheckBox cb = new CheckBox(context);
                        cb.setId(j + 10);
                        cb.setTypeface(AppConst.font_regular(context));
                        cb.setText(op.getOption_text());
                        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.text_size));
                        // Rebuilds the comma-separated value from the current one. For example,
                        // with "Red,Blue", unchecking Blue leaves "Red" and checking Green gives
                        // "Red,Green".
                        cb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            List<String> checkedlist = new ArrayList<>();
                            FieldPojo fd = fieldlist.get(finalI);
                            if (fd.getValue() != null && !fd.getValue().isEmpty())
                                checkedlist = new ArrayList<String>(Arrays.asList(fd.getValue().split(",")));
                            if (isChecked)
                                checkedlist.add(compoundButton.getText().toString());
                            else
                                checkedlist.remove(compoundButton.getText().toString());
                            fd.setValue(TextUtils.join(",", checkedlist));
                            fieldlist.set(finalI, fd);
                        });
                        String haschecklist = "";
                        if (prefilled != null && prefilled.getValue() != null && !prefilled.getValue().isEmpty())
                            haschecklist = prefilled.getValue();
                        else if (fp.getDefault_value() != null && !fp.getDefault_value().isEmpty())
                            haschecklist = fp.getDefault_value();
                        // A box is ticked when its text appears among the comma-split saved or
                        // default options. setChecked fires the listener above, which adds the
                        // option to this field's value.
                        if (haschecklist != null && !haschecklist.isEmpty()) {
                            List<String> list = new ArrayList<>(Arrays.asList(haschecklist.split(",")));
                            if (list.contains(op.getOption_text()))
                                cb.setChecked(true);
                        }
                        if (!isEditable)
                            cb.setClickable(false);
                        llcustom.addView(cb);
                    }
                } else if (fp.getField_type().equalsIgnoreCase("radio_button")) {
                    RadioGroup rgp = new RadioGroup(context);
                    rgp.setId(i);
                    for (int k = 0; k < fp.getOptions_data().size(); k++) {
                        final FieldPojo.OptionPojo op = fp.getOptions_data().get(k);
                        RadioButton radioButton = new RadioButton(context);
                        radioButton.setId(k);
                        radioButton.setText(op.getOption_text());
                        radioButton.setTypeface(AppConst.font_regular(context));
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.text_size));
                        // Only the newly checked button writes, and the group unchecks the others,
                        // so the value is the single selected option text.
                        radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            if (isChecked) {
                                FieldPojo fd = fieldlist.get(finalI);
                                fd.setValue(op.getOption_text());
                                fieldlist.set(finalI, fd);
                            }
                        });
                        if (!isEditable)
                            radioButton.setClickable(false);
                        String haschecklist = "";
                        if (prefilled != null && prefilled.getValue() != null && !prefilled.getValue().isEmpty())
                            haschecklist = prefilled.getValue();
                        else if (fp.getDefault_value() != null && !fp.getDefault_value().isEmpty())
                            haschecklist = fp.getDefault_value();
                        // Exact, case-sensitive match against the saved or default text. Checking
                        // the button fires its listener and stores the value.
                        if (haschecklist != null && !haschecklist.isEmpty() && haschecklist.equals(op.getOption_text())) {
                            radioButton.setChecked(true);
                        }
                        rgp.addView(radioButton);
                    }
                    llcustom.addView(rgp);
                }
            }
        }


    }

    /**
     * Linear search of the customer's saved fields by id; returns the first match, or null when
     * none match. Saved field ids must be non-null, since equals is called on them.
     */
    private FieldPojo preFillData(String fid) {
        FieldPojo prefilled = null;
        for (FieldPojo field : cust.getCustomer_custom_fields()) {
            if (field.getId().equals(fid)) {
                prefilled = field;
                break;
            }
        }
        return prefilled;
    }

    /**
     * Turns each field with a non-empty value into {field_id, field_belongs_to, value} in a JSON
     * array string. Empty fields whose is_required is 1 go into invalidList instead, so callers
     * check that list after the call.
     */
    public String getString() {
        invalidList.clear();
        String str = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (FieldPojo fd : fieldlist) {
                if (fd.getValue() != null && !fd.getValue().isEmpty()) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("field_id", fd.getId());
                    jobj.put("field_belongs_to", fd.getField_belongs_to());
                    jobj.put("value", fd.getValue());
                    jsonArray.put(jobj);
                } else if (fd.getIs_required() == 1) {
                    if (fd.getValue() == null)
                        invalidList.add(fd.getField_name());
                    else if (fd.getValue().isEmpty())
                        invalidList.add(fd.getField_name());
                }
            }
            // Returns null rather than an empty array string when nothing was filled. A
            // JSONException also leaves it null.
            if (jsonArray.length() > 0)
                str = jsonArray + "";
        } catch (JSONException e) {
        }
        return str;
    }

    /**
     * Same pass as getString, but it returns the filled FieldPojo objects themselves. These are
     * the same instances held in fieldlist, so later edits show through them.
     */
    public List<FieldPojo> getList() {
        invalidList.clear();
        List<FieldPojo> listPojo = new ArrayList<>();
        for (FieldPojo fd : fieldlist) {
            if (fd.getValue() != null && !fd.getValue().isEmpty()) {
                listPojo.add(fd);
            } else if (fd.getIs_required() == 1) {
                if (fd.getValue() == null)
                    invalidList.add(fd.getField_name());
                else if (fd.getValue().isEmpty())
                    invalidList.add(fd.getField_name());
            }
        }
        return listPojo;
    }

    /**
     * Only stores the flag. Existing views keep their state until getCustom runs again through
     * setCustomer.
     */
    public void setEditable(boolean isEditable) {
        if (this.isEditable != isEditable)
            this.isEditable = isEditable;
    }
}
