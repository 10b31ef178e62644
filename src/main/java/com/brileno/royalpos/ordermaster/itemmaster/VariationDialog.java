/*
 * Shows a form for creating or editing a variation category: a name, a single- or multiple-choice
 * type with maximum and minimum selection counts, and any number of name-and-price option rows.
 * Passing a null SendVariationPojo opens it blank for adding, while passing one prefills every
 * field and row and later sends an update under that object's id. On save, onClick checks the name
 * and settles the counts, getdata gathers the filled rows into the request and caps the counts by
 * the option count, and addVariation posts it. A reply with success "1" sets isUpdate and
 * dismisses, and the caller's dismiss listener reads isUpdate to decide whether to reload.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pref_category_data;
import com.brileno.royalpos.model.SendVariationPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VariationDialog extends Dialog implements View.OnClickListener {
    Context context;
    Button btnpre, btnaddsingle, btnedit;
    EditText etcnm, etsel, etmin;
    String TAG = "VariationDialog";
    TextInputLayout til1;


    /**
     * Comma-joined option names and prices from the last getdata call, e.g. rows Small/2 and
     * Large/3.5 give "Small,Large" and "2,3.5".
     */
    String prenm, preprice;
    /**
     * Parallel lists where index i of each holds the name and price field of the same row;
     * addItemRow appends to both and a row's delete removes from both, which keeps getdata's index
     * pairing aligned.
     */
    ArrayList<EditText> etprenmlist = new ArrayList<>(), etpricelist = new ArrayList<>();
    ConnectionDetector connectionDetector;
    /**
     * Variation being edited, or null in add mode; its id is what addVariation puts on an update
     * request.
     */
    SendVariationPojo varCat;
    LinearLayout container1;

    /**
     * Set only after the server accepts the save, just before dismiss; it stays false when the
     * dialog is closed or the save fails, so the caller reloads only after a real change.
     */
    public boolean isUpdate = false;
    ImageView ivclose, ivadd;
    RadioGroup rg;
    RadioButton rb1, rb2;
    DimenHelper dimenHelper = new DimenHelper();

    public VariationDialog(@NonNull Context context, Activity activity, SendVariationPojo varCat) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_variation);
        // Portrait uses the helper's "max" width and landscape its default width; the height wraps
        // the content.
        if (AppConst.isPortrait(context)) {
            getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        this.context = context;
        this.varCat = varCat;
        connectionDetector = new ConnectionDetector(context);
        etcnm = findViewById(R.id.etvnm);
        etcnm.setTypeface(AppConst.font_regular(context));
        etsel = findViewById(R.id.etsel);
        etsel.setTypeface(AppConst.font_regular(context));
        etmin = findViewById(R.id.etmin);
        etmin.setTypeface(AppConst.font_regular(context));
        btnpre = findViewById(R.id.btnpre);
        btnpre.setTypeface(AppConst.font_medium(context));
        btnpre.setOnClickListener(this);
        TextView tvhead = findViewById(R.id.tvheading);

        if (varCat == null) {
            tvhead.setText(context.getString(R.string.add_new_variation));
        } else {
            tvhead.setText(context.getString(R.string.txt_modify_variation));
        }


        btnaddsingle = findViewById(R.id.btnaddrow);
        btnaddsingle.setTypeface(AppConst.font_medium(context));
        btnaddsingle.setOnClickListener(this);
        btnedit = findViewById(R.id.btnupdate);
        btnedit.setTypeface(AppConst.font_medium(context));
        btnedit.setOnClickListener(this);
        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        ivadd = findViewById(R.id.ivadd);
        ivadd.setOnClickListener(this);
        ivadd.setVisibility(View.VISIBLE);
        container1 = findViewById(R.id.container1);
        LinearLayout lledit = findViewById(R.id.lledit);

        // Edit controls start hidden and are shown only in the edit branch below, where they
        // replace btnpre.
        lledit.setVisibility(View.GONE);

        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        TextInputLayout til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        TextInputLayout til3 = findViewById(R.id.til3);
        til3.setTypeface(AppConst.font_regular(context));

        rg = findViewById(R.id.rgtype);
        rb1 = findViewById(R.id.rb1);
        rb1.setTypeface(AppConst.font_regular(context));
        rb2 = findViewById(R.id.rb2);
        rb2.setTypeface(AppConst.font_regular(context));


        // single selection hides the selection count fields
        rb1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                til2.setVisibility(View.GONE);
                til3.setVisibility(View.GONE);
            } else {
                til2.setVisibility(View.VISIBLE);
                til3.setVisibility(View.VISIBLE);
            }
        });


        // Edit mode prefills from varCat. rb1 is checked only when pref_type is exactly "Single",
        // and because the listener above is already attached, checking it here also hides the
        // count fields. Each saved option becomes a row that carries its pref_id.
        if (varCat != null) {
            btnpre.setVisibility(View.GONE);
            lledit.setVisibility(View.VISIBLE);
            etcnm.setText(varCat.getCategory_name());
            // Counts are written only when present, so missing values leave those fields empty.
            if (varCat.getMin_selection() != null) {
                etmin.setText(varCat.getMin_selection().toString());
            }
            if (varCat.getModifier_selection() != null) {
                etsel.setText(varCat.getModifier_selection().toString());
            }
            if (varCat.getPref_type() != null && varCat.getPref_type().equals("Single")) {
                rb1.setChecked(true);
            }

            for (Pref_category_data preflist : varCat.getPref_category_data()) {
                addItemRow(preflist.getPref_name(), preflist.getPref_price(), preflist.getPref_id());

            }

        }
    }

    /**
     * Routes clicks: close hides the keyboard and dismisses without saving, add row appends an
     * empty row, and the three save controls (btnpre, ivadd, btnedit) all run the same check and
     * build.
     */
    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            hideKeyboard();
            dismiss();
        } else if (v == btnaddsingle) {
            // Price "-1" tells addItemRow to leave the price field empty, and id "0" is stored as
            // the new row's delete-icon tag.
            addItemRow("", "-1", "0");
        } else if (v == btnpre || v == ivadd || v == btnedit) {
            // Clears any earlier error before checking again; a blank or whitespace-only name
            // stops the save here with the error shown.
            til1.setError("");
            if (etcnm.getText().toString().trim().isEmpty()) {
                til1.setError(context.getString(R.string.empty_name));
                return;
            }

            hideKeyboard();
            int selectedId = rg.getCheckedRadioButtonId();
            // The checked radio button's tag gives the type, and "Single" is the only value
            // handled specially.
            String respon = rg.findViewById(selectedId).getTag().toString();
            String sele, minsel;

            // Single choice forces both counts to "1", e.g. fields showing 3 and 2 still send 1
            // and 1. Otherwise blank fields become "0", because getdata passes these strings to
            // Integer.parseInt, which rejects an empty string.
            if (respon.equals("Single")) {
                sele = "1";
                minsel = "1";

            } else {
                sele = etsel.getText().toString();
                minsel = etmin.getText().toString();

                if (sele.isEmpty()) {
                    sele = "0";
                }
                if (minsel.isEmpty()) {
                    minsel = "0";
                }
            }

            SendVariationPojo vpojo = new SendVariationPojo();
            // The name is sent untrimmed; only the check above trims it.
            vpojo.setCategory_name(etcnm.getText().toString());
            vpojo.setModifier_selection(sele);
            vpojo.setMin_selection(minsel);
            vpojo.setPref_type(respon);
            vpojo.setRestaurant_id(M.getRestID(context));
            getdata(vpojo);
        }
    }

    /**
     * Adds one option row to container1 and registers its two fields in the parallel lists. s is
     * the name to prefill (null leaves it empty), s1 is the price ("-1" leaves it empty), and
     * pref_id becomes the delete icon's tag.
     */
    private void addItemRow(String s, String s1, String pref_id) {

        View view = getLayoutInflater().inflate(R.layout.add_variation_row, null);
        TextInputLayout tilnm = view.findViewById(R.id.tilnm);
        tilnm.setTypeface(AppConst.font_regular(context));
        TextInputLayout tilprice = view.findViewById(R.id.tilprice);
        tilprice.setTypeface(AppConst.font_regular(context));
        final EditText etprenm = view.findViewById(R.id.etprenm);
        etprenm.setTypeface(AppConst.font_regular(context));
        final EditText etpreprice = view.findViewById(R.id.etpreprice);
        etpreprice.setTypeface(AppConst.font_regular(context));
        ImageView ivdel = view.findViewById(R.id.ivdelpre);
        ivdel.setTag(pref_id);
        // Delete removes the name layout, the price layout and the icon from their parents one by
        // one, then drops both fields from the lists so the later rows shift down together and
        // stay paired.
        ivdel.setOnClickListener(v -> {
            ((LinearLayout) tilnm.getParent()).removeView(tilnm);
            ((LinearLayout) tilprice.getParent()).removeView(tilprice);
            ((LinearLayout) v.getParent()).removeView(v);
            etprenmlist.remove(etprenm);
            etpricelist.remove(etpreprice);
        });

        if (s != null) {
            etprenm.setText(s);
            etprenm.setSelection(etprenm.getText().length());
        }
        // s1 must not be null, since equals is called on it.
        if (!s1.equals("-1")) {
            etpreprice.setText(""+s1);
            etpreprice.setSelection(etpreprice.getText().length());
        }

        etprenmlist.add(etprenm);
        etpricelist.add(etpreprice);
        container1.addView(view);
    }

    /**
     * Pairs each name field with the price field at the same index and keeps only rows where both
     * are non-empty. It sets those rows on vpojo as Pref_category_data, caps the counts and sends
     * the request.
     */
    public void getdata(SendVariationPojo vpojo) {
        StringBuilder sbprenm = new StringBuilder();
        StringBuilder sbpreprice = new StringBuilder();

        ArrayList<Integer> order = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> prices = new ArrayList<>();

        int guestcount = 0;

        for (EditText view : etprenmlist) {
            String name = view.getText().toString();
            String price = etpricelist.get(guestcount).getText().toString();
            // A row with either field empty is left out, and its index is recorded in order.
            if (name.length() > 0 && price.length() > 0) {
                sbprenm.append(name).append(",");
                sbpreprice.append(price).append(",");
                names.add(name);
                prices.add(price);

            } else {
                order.add(guestcount);
            }
            guestcount++;
        }

        prenm = sbprenm.toString();

        // Drops the trailing comma, e.g. "Small,Large," becomes "Small,Large".
        if (prenm.length() > 0) {
            prenm = prenm.substring(0, prenm.length() - 1);
        }

        preprice = sbpreprice.toString();

        if (preprice.length() > 0) {
            preprice = preprice.substring(0, preprice.length() - 1);
        }
        // The option list is built only when at least one row was complete; otherwise the request
        // goes out without options set here.
        if (prenm.length() > 0) {
            String[] arrnm = names.toArray(new String[0]);
            String[] arrprice = prices.toArray(new String[0]);

            JSONArray jsonArray = null;
            try {
                if (arrnm.length > 0 && arrprice.length > 0) {
                    jsonArray = new JSONArray();

                    ArrayList<Pref_category_data> preflist = new ArrayList<>();
                    for (int i = 0; i < arrnm.length; i++) {
                        JSONObject jsonObject = new JSONObject();
                        String c = arrnm[i];
                        String price = arrprice[i];
                        // Normalises prices: ".5" becomes "0.5", and a trailing dot, as in "10.",
                        // is removed by deleting every dot, which gives "10".
                        if (price.startsWith(".")) {
                            price = "0" + price;
                        }

                        if (price.endsWith(".")) {
                            price = price.replace(".", "");
                        }

                        // A name made only of spaces passed the length check above but is dropped
                        // here.
                        if (c != null && c.trim().length() > 0 &&
                                price != null && price.trim().length() > 0) {
                            Pref_category_data pservicePojo =
                                    new Pref_category_data();
                            pservicePojo.setPref_name(c);
                            pservicePojo.setPref_price(price);
                            preflist.add(pservicePojo);
                            jsonObject.put("pref_name", c);
                            jsonObject.put("pref_price", price);
                            jsonArray.put(jsonObject);
                        }
                    }
                    vpojo.setPref_category_data(preflist);
                }
            } catch (JSONException e) {
            }
        }

        // Caps each count at the number of options, e.g. a maximum of 5 with 3 options is sent as
        // 3. The cap is skipped when vpojo carries no option list.
        if (vpojo.getPref_category_data() != null) {
            if (Integer.parseInt(vpojo.getModifier_selection()) > vpojo.getPref_category_data().size())
                vpojo.setModifier_selection("" + vpojo.getPref_category_data().size());

            if (Integer.parseInt(vpojo.getMin_selection()) > vpojo.getPref_category_data().size())
                vpojo.setMin_selection("" + vpojo.getPref_category_data().size());
        }
        addVariation(vpojo);

    }


    private void addVariation(SendVariationPojo object) {
        // With no connection only a toast is shown, and the dialog stays open with its input.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI api = APIServiceHeader.createService(context,
                            DataAPI.class);
            Call<DataSuccessPojo> call;
            // Add mode posts a new variation, while edit mode copies varCat's id onto the request
            // and posts an update.
            if (varCat == null) {
                call = api.addVariation(object);
            } else {
                object.setId(varCat.getId());
                call = api.updateVariation(object);
            }
            call.enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call,
                                       @NonNull Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    // Only success "1" closes the dialog; any other reply just hides the loader
                    // and leaves the form open for another try.
                    if (response.isSuccessful()) {
                        DataSuccessPojo data = response.body();
                        if (data.getSuccess().equals("1")) {
                            isUpdate = true;
                            dismiss();

                        }
                    }

                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    // A network failure shows the same no-internet toast and keeps the form open.
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hides the soft keyboard for whichever view in this dialog has focus, and does nothing when
     * no view does.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }
}
