/*
 * Dialog that adds a table, or edits or deletes an existing one; each table belongs to a section
 * chosen from a list loaded from the server. The constructor sets the mode from whether a
 * TablePojo is passed, then calls getSections. getSections fills the spinner and, in edit mode,
 * preselects the table's current section. A spinner selection writes the section name into
 * etsection and the section id into its tag, and onClick requires that tag before addCategory
 * sends an add or edit request. Delete goes through a confirmation prompt to delcat. Saving and
 * deleting both set isUpdate and dismiss when the server replies success "1".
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;
import com.brileno.royalpos.webservices.TableAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TableDialog extends Dialog implements View.OnClickListener {
    Context context;
    ConnectionDetector cd;
    /**
     * etsection only displays the chosen section. Its tag holds the section id that is sent to the
     * server, and the tag stays null until the spinner reports a selection.
     */
    EditText etcnm, etsection;
    Spinner spnsection;
    Button btnadd, btnedit, btndelete;
    DimenHelper dimenHelper = new DimenHelper();
    TablePojo tbl;

    ImageView ivdel, ivadd, ivclose;
    TextInputLayout til1, tilsection;

    /**
     * Public so it can be read after dismissal. It is true only after the server answers success
     * "1" to an add, edit or delete.
     */
    public boolean isUpdate = false;

    String TAG = "TableDialog";

    public TableDialog(Context mContext, Activity activity, TablePojo tpj) {
        super(mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_table);

        getWindow().setLayout(dimenHelper.getWidth(activity, mContext), WindowManager.LayoutParams.WRAP_CONTENT);

        context = mContext;
        tbl = tpj;
        cd = new ConnectionDetector(context);

        etcnm = findViewById(R.id.etcnm);
        etcnm.setTypeface(AppConst.font_regular(context));

        etsection = findViewById(R.id.etsection);
        etsection.setTypeface(AppConst.font_regular(context));
        // Tapping the text field opens the spinner instead; see onClick.
        etsection.setOnClickListener(this);

        spnsection = findViewById(R.id.spnsection);

        btnadd = findViewById(R.id.btnaddtable);
        btnadd.setTypeface(AppConst.font_medium(context));
        btnadd.setOnClickListener(this);

        btnedit = findViewById(R.id.btnupdte);
        btnedit.setTypeface(AppConst.font_medium(context));
        btnedit.setOnClickListener(this);

        btndelete = findViewById(R.id.btndelete);
        btndelete.setTypeface(AppConst.font_medium(context));
        btndelete.setOnClickListener(this);

        ivadd = findViewById(R.id.ivadd);
        ivadd.setVisibility(View.VISIBLE);
        ivadd.setOnClickListener(this);

        ivdel = findViewById(R.id.ivdel);
        ivdel.setOnClickListener(this);

        TextView tvheading = findViewById(R.id.tvheading);
        if (tpj == null)
            tvheading.setText(mContext.getString(R.string.add_new_table));
        else
            tvheading.setText(context.getString(R.string.txt_modify_table));

        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);

        LinearLayout lledit = findViewById(R.id.lledit);
        lledit.setVisibility(View.GONE);

        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));

        tilsection = findViewById(R.id.tilsection);
        tilsection.setTypeface(AppConst.font_regular(context));

        // Edit mode shows the edit row with the delete button and the delete icon, and prefills
        // the table name. getSections preselects the section later.
        if (tpj != null) {
            lledit.setVisibility(View.VISIBLE);
            btnadd.setVisibility(View.GONE);
            ivdel.setVisibility(View.VISIBLE);
            etcnm.setText(tpj.getName());
        }

        // The request is asynchronous. Until it returns the spinner is empty, and saving is
        // blocked by the missing section tag.
        getSections();
    }

    @Override
    public void onClick(View v) {
        // The add button, add icon and update button share one path; addCategory chooses add or
        // edit from tbl.
        if (btnadd == v || v == ivadd || v == btnedit) {
            String name = etcnm.getText().toString();
            til1.setError("");
            tilsection.setError("");
            // Only an empty string is rejected here, so a name made of spaces passes.
            if (name.isEmpty()) {
                til1.setError(context.getString(R.string.empty_table_name));
            } else if (etsection.getTag() == null) {
                tilsection.setError(context.getString(R.string.empty_value));
            } else {
                hideKeyboard();
                addCategory(name);
            }
        } else if (v == btndelete || v == ivdel) {
            hideKeyboard();
            // The prompt reads tbl's name, so this branch needs tbl to be set. That holds in edit
            // mode, where the constructor makes the delete controls visible.
            new AlertDialog.Builder(context, R.style.AlertDialogTheme).setTitle(context.getString(R.string.txt_are_sure))
                    .setMessage(context.getString(R.string.you_want_delete) + " " + tbl.getName() + " ?").setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes,
                    (arg0, arg1) -> delcat()).create().show();
        } else if (v == ivclose) {
            hideKeyboard();
            dismiss();
        } else if (v == etsection) {
            // Forwards the tap to the spinner, so the section list opens from the text field.
            spnsection.performClick();
        }
    }

    private void addCategory(String name) {
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI orderAPI = APIServiceHeader.createService(context, DataAPI.class);
            Call<DataSuccessPojo> call = null;
            // Add sends the name and section id; edit also sends tbl's id to name the record being
            // changed.
            if (tbl == null)
                call = orderAPI.addTable(M.getRestID(context), M.getRestUniqueID(context), name, etsection.getTag().toString());
            else
                call = orderAPI.editTable(M.getRestID(context), M.getRestUniqueID(context), name, tbl.getId(), etsection.getTag().toString());
            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call, Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo data = response.body();

                        // A missing or blank message is skipped, so no empty toast appears.
                        if (data.getMsg() != null && data.getMsg().trim().length() > 0) {
                            Toast.makeText(context, data.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                        // Only the string "1" counts as success. Otherwise the dialog stays open
                        // with the server message for another try.
                        if (data.getSuccess().equals("1")) {
                            isUpdate = true;
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Every transport failure gets the same no-internet message.
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void delcat() {
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI orderAPI = APIServiceHeader.createService(context, DataAPI.class);
            // Deletion is keyed on tbl's id; no name or section is sent.
            Call<DataSuccessPojo> call = orderAPI.deleteTable(M.getRestID(context), M.getRestUniqueID(context), tbl.getId());
            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call, Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo data = response.body();

                        if (data.getMsg() != null && data.getMsg().trim().length() > 0) {
                            Toast.makeText(context, data.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                        // Same success rule as saving: "1" sets isUpdate and closes the dialog.
                        if (data.getSuccess().equals("1")) {
                            isUpdate = true;
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void getSections() {
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            TableAPI orderAPI = APIServiceHeader.createService(context, TableAPI.class);
            Call<List<SectionPojo>> call = orderAPI.getSection(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<SectionPojo>>() {
                @Override
                public void onResponse(Call<List<SectionPojo>> call, Response<List<SectionPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<SectionPojo> data = response.body();
                        // With no sections the spinner gets no adapter, the tag stays null, and
                        // saving keeps failing validation.
                        if (data != null && !data.isEmpty()) {
                            List<String> snmList = new ArrayList<>();
                            // sid is the spinner position of the table's current section, or -1
                            // when adding or when no id matches.
                            int sid = -1, i = 0;
                            for (SectionPojo spj : data) {
                                snmList.add(spj.getName());
                                // remember the position of the table's current section
                                if (tbl != null && sid == -1) {
                                    // Only the first match is kept, because sid stops changing
                                    // once it is set. With ids 4, 7 and 9 and a table in section
                                    // 7, sid becomes 1.
                                    if (spj.getId().equals(tbl.getSection_id()))
                                        sid = i;
                                }
                                i++;
                            }

                            // snmList and data share indexes because both follow the response
                            // order, which lets onItemSelected map a position back to an id.
                            ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.spn_category_row, R.id.txt, snmList);
                            spnsection.setAdapter(arrayAdapter);

                            spnsection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    etsection.setText(snmList.get(position));
                                    // The id, not the name, goes into the tag, and the id is what
                                    // addCategory sends.
                                    etsection.setTag(data.get(position).getId());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // With no match, no selection is forced and the spinner keeps its
                            // default position.
                            if (sid > -1)
                                spnsection.setSelection(sid);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<SectionPojo>> call, Throwable t) {
                    // No message is shown on failure, and the spinner stays empty.
                    M.hideLoadingDialog();
                }
            });

        } else {
            // Sections are requested only from the constructor, so opening the dialog offline
            // leaves it without sections and saving stays blocked.
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    private void hideKeyboard() {
        InputMethodManager imn =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        // Skips hiding when nothing in the dialog has focus, since there is no window token to
        // use.
        if (view != null) {
            imn.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
