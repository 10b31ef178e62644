/*
 * Lets the user create, edit or delete a category on the server, and pick the taxes tied to it.
 * When M.isCustomAllow(M.itemWiseTax) is false, the constructor loads all taxes through getAllTax
 * and splits them into inlist and exlist. The rbin and rbex radio buttons then choose which list
 * setTaxes draws as checkboxes, and ticking those boxes keeps tidlist current. onClick checks the
 * name, joins tidlist into a comma string and calls addCategory, or confirms and calls delcat. A
 * server success sets isUpdate and dismisses, so the caller's dismiss listener can read isUpdate
 * and reload.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryDialog extends Dialog implements View.OnClickListener {
    String TAG = "CategoryDialog";
    Button btnaddcuisine, btndelete, btnedit;
    EditText etcnm;
    Context context;
    /**
     * Filled only by getAllTax: entries whose tax_amount is "1" go to inlist, all others to
     * exlist; both stay empty until the tax response arrives.
     */
    ArrayList<PreferencePojo> inlist = new ArrayList<>();
    ArrayList<PreferencePojo> exlist = new ArrayList<>();
    LinearLayout lltax, lltaxui;
    /**
     * Ids of the ticked tax checkboxes; setTaxes resets it and the checkbox listeners add or
     * remove entries, and onClick joins it for the request.
     */
    ArrayList<String> tidlist = new ArrayList<>();
    RadioButton rbex, rbin;
    ImageView ivadd, ivdel, ivclose;
    /**
     * Read by the caller after dismissal; true only after a server reply with success "1" from
     * add, edit or delete.
     */
    public boolean isUpdate = false;
    TextInputLayout til1;
    ConnectionDetector connectionDetector;
    DimenHelper dimenHelper = new DimenHelper();
    /**
     * Null means add mode; otherwise the category being edited or deleted, and its id and saved
     * taxes drive the edit and delete calls.
     */
    CuisineListPojo cat;

    /**
     * The cat argument picks the mode: null shows the add button, and non-null shows the edit and
     * delete controls prefilled from cat.
     */
    public CategoryDialog(@NonNull Context context, Activity activity, CuisineListPojo cat) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_category);
        getWindow().setLayout(dimenHelper.getWidth(activity,context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.cat = cat;
        connectionDetector = new ConnectionDetector(context);
        etcnm = findViewById(R.id.etcnm);
        etcnm.setTypeface(AppConst.font_regular(context));
        btnaddcuisine = findViewById(R.id.btnaddcuisine);
        btnaddcuisine.setTypeface(AppConst.font_medium(context));
        btnaddcuisine.setOnClickListener(this);
        btnedit = findViewById(R.id.btnupdte);
        btnedit.setTypeface(AppConst.font_medium(context));
        btnedit.setOnClickListener(this);
        btndelete = findViewById(R.id.btndelete);
        btndelete.setTypeface(AppConst.font_medium(context));
        btndelete.setOnClickListener(this);
        TextView tvheading = findViewById(R.id.tvheading);
        if (cat == null) {
            tvheading.setText(R.string.add_new_category);
        } else {
            tvheading.setText(context.getString(R.string.txt_modify_category));
        }
        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);

        ivadd = findViewById(R.id.ivadd);
        ivadd.setVisibility(View.VISIBLE);
        ivadd.setOnClickListener(this);

        ivdel = findViewById(R.id.ivdel);
        ivdel.setVisibility(View.GONE);
        ivdel.setOnClickListener(this);

        LinearLayout lledit = findViewById(R.id.lledit);
        lledit.setVisibility(View.GONE);

        lltax = findViewById(R.id.lltax);
        lltaxui = findViewById(R.id.lltaxui);
        rbin = findViewById(R.id.rbin);
        rbin.setTypeface(AppConst.font_regular(context));
        rbex = findViewById(R.id.rbex);
        rbex.setTypeface(AppConst.font_regular(context));
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));

        // Edit mode prefills the name, hides the add button and reveals the update/delete row plus
        // the delete icon, so delete is reachable only here.
        if (cat != null) {
            ivdel.setVisibility(View.VISIBLE);
            etcnm.setText(cat.getCuisine_name());
            btnaddcuisine.setVisibility(View.GONE);
            lledit.setVisibility(View.VISIBLE);
            // item_pricing "1" ticks rbin and "0" ticks rbex; any other value, or a blank one,
            // leaves both unticked. These ticks happen before the listeners below are attached, so
            // they draw no checkboxes; the saved taxes are drawn later when getAllTax returns.
            if (!M.isCustomAllow(M.itemWiseTax,context)) {
                if (cat.getItem_pricing() != null && !cat.getItem_pricing().trim().isEmpty()) {
                    if (cat.getItem_pricing().equals("1")) {
                        rbin.setChecked(true);
                    } else if (cat.getItem_pricing().equals("0")) {
                        rbex.setChecked(true);
                    }
                }
            }
        }
        if (!M.isCustomAllow(M.itemWiseTax,context)) {
            lltaxui.setVisibility(View.VISIBLE);
            // The request runs asynchronously, so the radio listeners attached next can fire
            // before inlist and exlist are filled.
            getAllTax();
            // Picking a radio rebuilds the checkboxes from its list with nothing preselected,
            // which also empties tidlist.
            rbin.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    setTaxes(inlist, null);
                }
            });
            rbex.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    setTaxes(exlist, null);
                }
            });
        } else {
            lltaxui.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // All three views submit; addCategory chooses add or edit from whether cat is null, not
        // from which view was tapped.
        if (v == btnaddcuisine || v == btnedit || v == ivadd) {
            String catname = etcnm.getText().toString();
            String taxids = "";
            String itemprice = "";
            // Clears any earlier error before validating again.
            til1.setError("");
            if (catname.trim().isEmpty()) {
                til1.setError(context.getString(R.string.empty_category_name));
            } else {
                hideKeyboard();
                if (!M.isCustomAllow(M.itemWiseTax,context)) {
                    // For example, tidlist ["3","7"] becomes "3,7", and an empty tidlist becomes
                    // "". itemprice stays "" when neither radio is ticked or the tax UI is hidden.
                    taxids = TextUtils.join(",", tidlist);
                    if (rbin.isChecked()) {
                        itemprice = "1";
                    } else if (rbex.isChecked()) {
                        itemprice = "0";
                    }
                }
                addCategory(catname, taxids, itemprice);
            }
        } else if (v == ivclose) {
            hideKeyboard();
            dismiss();
        } else if (v == btndelete || v == ivdel) {
            // cat is non-null here because both delete views stay hidden in add mode.
            new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(context.getString(R.string.txt_are_sure))
                    .setMessage(context.getString(R.string.you_want_delete) + " " + cat.getCuisine_name() + " ?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> delcat(cat.getCuisine_id())).create().show();
        }
    }

    private void getAllTax() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .getAllPrefernces(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<PreferencePojo>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<PreferencePojo>> call, @NonNull Response<List<PreferencePojo>> response) {
                            // An unsuccessful response leaves the lists and the checkbox area as
                            // they were and only hides the loader.
                            if (response.isSuccessful()) {
                                List<PreferencePojo> preflist = response.body();
                                // Both lists are cleared before refilling, so each response
                                // replaces rather than appends.
                                if (inlist != null) {
                                    inlist.clear();
                                }
                                if (exlist != null) {
                                    exlist.clear();
                                }
                                if (preflist != null) {
                                    if (preflist != null && preflist.size() > 0) {
                                        lltax.setVisibility(View.VISIBLE);
                                        lltax.removeAllViews();
                                        for (PreferencePojo p : preflist) {
                                            // tax_amount is compared as a string: "1" goes to
                                            // inlist, and every other value, "0" included, goes to
                                            // exlist.
                                            if (p.getTax_amount().equals("1")) {
                                                inlist.add(p);
                                            } else {
                                                exlist.add(p);
                                            }
                                        }
                                        // Only an existing category with a saved item_pricing gets
                                        // its checkboxes drawn here, with its saved tax_id
                                        // preselected. For a new category the area stays empty
                                        // until a radio is picked.
                                        if (cat != null && cat.getItem_pricing() != null && cat.getItem_pricing().trim().length() > 0) {
                                            if (cat.getItem_pricing().equals("1")) {
                                                setTaxes(inlist, cat.getTax_id());
                                            } else if (cat.getItem_pricing().equals("0")) {
                                                setTaxes(exlist, cat.getTax_id());
                                            }
                                        }
                                    } else {
                                        lltax.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Runs for both successful and unsuccessful responses, so the loader
                            // never stays up after a reply.
                            M.hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<PreferencePojo>> call, @NonNull Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the checkbox area from taxlist and resets tidlist to the preselected ids that
     * actually occur in taxlist. A null or empty taxlist just leaves the area blank.
     */
    private void setTaxes(ArrayList<PreferencePojo> taxlist, String selectedtids) {
        List<String> arrTaxId = new ArrayList<>();
        if (tidlist != null) {
            tidlist.clear();
        }
        lltax.removeAllViews();
        if (selectedtids != null && !selectedtids.trim().isEmpty()) {
            // Splits on commas only, so matching is by exact string: "2,5" preselects ids "2" and
            // "5".
            arrTaxId = new ArrayList<>(Arrays.asList(selectedtids.split(",")));
        }
        if (taxlist != null && !taxlist.isEmpty()) {
            for (PreferencePojo p : taxlist) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size));
                checkBox.setTypeface(AppConst.font_regular(context));
                checkBox.setText(p.getText() + " (" + p.getValue() + "%)");
                // The tax id is stored on the view so the shared listener below can read it back.
                checkBox.setTag(p.getId());
                if (!arrTaxId.isEmpty()) {
                    if (arrTaxId.contains(p.getId())) {
                        // Added directly because the listener is attached only after setChecked,
                        // so the initial tick does not reach it.
                        tidlist.add(p.getId());
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    checkBox.setChecked(false);
                }
                // The contains checks keep tidlist free of duplicates and make removal a no-op for
                // ids not present.
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        if (!tidlist.contains(compoundButton.getTag().toString())) {
                            tidlist.add(compoundButton.getTag().toString());
                        }
                    } else {
                        if (tidlist.contains(compoundButton.getTag().toString())) {
                            tidlist.remove(compoundButton.getTag().toString());
                        }
                    }
                });
                lltax.addView(checkBox);
            }
        }
    }

    /**
     * Sends the category with its joined tax ids and pricing flag; on success, isUpdate is set and
     * the dialog closes.
     */
    private void addCategory(String catname, String taxids, String itemprice) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI dataAPI = APIServiceHeader.createService(context, DataAPI.class);
            Call<DataSuccessPojo> call;
            if (cat == null) {
                call = dataAPI.addCategory(M.getRestID(context), M.getRestUniqueID(context),
                        catname, taxids, itemprice);
            } else {
                // Note the argument order: editCategory takes itemprice before taxids, while
                // addCategory takes taxids before itemprice.
                call = dataAPI.editCategory(M.getRestID(context), M.getRestUniqueID(context),
                        catname, cat.getCuisine_id(), itemprice, taxids);
            }
            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(@NonNull Call<DataSuccessPojo> call, @NonNull Response<DataSuccessPojo> response) {
                    // The loader is hidden before the body is inspected, so it closes even when
                    // the reply is not a success.
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo dsuc = response.body();
                        // Any non-blank server message is shown, whether or not the operation
                        // succeeded.
                        if (dsuc.getMsg() != null && !dsuc.getMsg().trim().isEmpty()) {
                            Toast.makeText(context, dsuc.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Only success "1" closes the dialog; any other value keeps it open with
                        // its input intact, so the user can retry.
                        if (dsuc.getSuccess().equals("1")) {
                            isUpdate = true;
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<DataSuccessPojo> call, @NonNull Throwable t) {
                    // Every transport failure is reported with the no-internet message, whatever
                    // its cause.
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same request, message and dismiss pattern as addCategory, but with a fresh
     * ConnectionDetector.
     */
    private void delcat(String catid) {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, DataAPI.class)
                    .deleteCategory(M.getRestID(context), M.getRestUniqueID(context), catid)
                    .enqueue(new Callback<DataSuccessPojo>() {
                        @Override
                        public void onResponse(@NonNull Call<DataSuccessPojo> call, @NonNull Response<DataSuccessPojo> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                DataSuccessPojo dsuc = response.body();
                                if (dsuc.getMsg() != null && !dsuc.getMsg().trim().isEmpty()) {
                                    Toast.makeText(context, dsuc.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                if (dsuc.getSuccess().equals("1")) {
                                    isUpdate = true;
                                    dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<DataSuccessPojo> call, @NonNull Throwable t) {
                            M.hideLoadingDialog();
                            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the focused view's window token, and does nothing when no view in the dialog has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
