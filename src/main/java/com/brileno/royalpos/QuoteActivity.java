/*
 * Collects a quote request (brand name, email, phone, address, city, country and business type),
 * validates it and posts it to the admin API, closing the screen once the server reports success.
 * initview wires the views, prefills some fields from the values M keeps for the current
 * restaurant, and starts the loading chain. getType fills the type spinner and then always calls
 * getCountry, so the two lists load one after the other. The spinners feed onItemSelected, which
 * copies each choice into etcountry and ettype. onClick validates the form, copies the input into
 * the string fields and calls addQuote. typelist and countrylist are the lists behind the spinners
 * and must stay aligned with the adapters' positions as described where they are used.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CountryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TypePojo;
import com.brileno.royalpos.webservices.APIServiceN;
import com.brileno.royalpos.webservices.AdminAPI;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for the submit button and the country field, and its own
 * item listener for both spinners, so each callback checks which view fired before acting.
 */
public class QuoteActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    String TAG = "QuoteActivity";

    ConnectionDetector connectionDetector;
    Context context;

    /**
     * Error targets used by onClick: til1 for brand name, til2 for email, tilphone for phone and
     * tilcountry for country.
     */
    TextInputLayout til1, til2, til3, til4, tilcountry, tilphone, tiltype;
    Button btnsubmit;
    EditText etbemail, etbnm, etphone, ettype,etaddress,etcity,etcountry;
    /**
     * Index 0 is the built-in default type added by getType, followed by the server's types, so a
     * type spinner position indexes this list directly with no offset.
     */
    ArrayList<TypePojo> typelist = new ArrayList<>();
    /**
     * Holds only the server's countries, while the country spinner has an extra hint row at
     * position 0, so spinner position p maps to entry p - 1.
     */
    ArrayList<CountryPojo> countrylist = new ArrayList<>();
    Spinner spntype, spncountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait or to sensor-driven landscape depending on
        // AppConst.isPortrait, so rotation can only switch between the two landscape sides, never
        // between modes.
        if (AppConst.isPortrait(QuoteActivity.this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_quote);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // context must be set before the ConnectionDetector and initview, since both use it.
        context = QuoteActivity.this;
        connectionDetector = new ConnectionDetector(context);
        initview();
    }

    private void initview() {
        DimenHelper dimenHelper = new DimenHelper();
        LinearLayout linearLayout = findViewById(R.id.llmain);
        dimenHelper.setWidth(linearLayout, QuoteActivity.this, context);

        spntype = findViewById(R.id.spntype);
        spncountry = findViewById(R.id.spncountry);

        etbemail = findViewById(R.id.etemail);
        etbemail.setTypeface(AppConst.font_regular(context));
        etaddress =findViewById(R.id.etaddress);
        etaddress.setTypeface(AppConst.font_regular(context));
        etcity =findViewById(R.id.etcity);
        etcity.setTypeface(AppConst.font_regular(context));

        etbnm = findViewById(R.id.etbrandname);
        etbnm.setTypeface(AppConst.font_regular(context));
        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        ettype = findViewById(R.id.ettype);
        ettype.setTypeface(AppConst.font_regular(context));
        etcountry = findViewById(R.id.etcountry);
        etcountry.setTypeface(AppConst.font_regular(context));

        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        til3 = findViewById(R.id.til3);
        til3.setTypeface(AppConst.font_regular(context));
        til4 = findViewById(R.id.til4);
        til4.setTypeface(AppConst.font_regular(context));
        tilphone = findViewById(R.id.tilphone);
        tilphone.setTypeface(AppConst.font_regular(context));
        tiltype = findViewById(R.id.tiltype);
        tiltype.setTypeface(AppConst.font_regular(context));
        tilcountry = findViewById(R.id.tilcountry);
        tilcountry.setTypeface(AppConst.font_regular(context));
        btnsubmit = findViewById(R.id.btnadd);
        btnsubmit.setTypeface(AppConst.font_regular(context));
        btnsubmit.setOnClickListener(this);
        etcountry.setOnClickListener(this);

        // When M holds a non-blank restaurant id, fills name, address and phone from M with the
        // cursor at the end of each, clears email and city, and disables the type spinner so the
        // type preselected later by getType cannot be changed.
        if(M.getRestID(context)!=null &&M.getRestID(context).trim().length()>0){
            etbemail.setText("");
            etaddress.setText(M.getRestAddress(context));
            etaddress.setSelection(etaddress.getText().length());
            etcity.setText("");
            etbnm.setText(M.getRestName(context));
            etbnm.setSelection(etbnm.getText().length());
            etphone.setText(M.getRestPhoneNumber(context));
            etphone.setSelection(etphone.getText().length());
            spntype.setFocusable(false);
            spntype.setEnabled(false);
        }
        // The lists load asynchronously, and getType hands over to getCountry when it finishes.
        getType();
        spncountry.setOnItemSelectedListener(this);
        spntype.setOnItemSelectedListener(this);
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: position 3 shows countrylist.get(2), while the hint row or an empty list clears
        // etcountry so no stale country remains.
        if (parent.getId() == R.id.spncountry) {
            // position 0 is the "select country" hint
            if (countrylist != null && !countrylist.isEmpty() && position > 0) {
                etcountry.setText(countrylist.get(position - 1).getName());
            } else {
                etcountry.setText("");
            }
        }else if (parent.getId() == R.id.spntype) {
            // No offset here because the type adapter's first row is the default type, which is
            // also typelist index 0; position 2 shows typelist.get(2).
            if (typelist != null && !typelist.isEmpty()) {
                ettype.setText(typelist.get(position).getType());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // Clears earlier errors, then checks brand name, email, email format, phone and country in
        // that order and shows only the first failure; the request is sent only when every check
        // passes.
        if (v == btnsubmit) {
            tilcountry.setError("");
            til1.setError("");
            til2.setError("");
            tilphone.setError("");
            if(etbnm.getText().toString().trim().isEmpty()){
                til1.setError(getString(R.string.empty_brand_name));
            }
            else if(etbemail.getText().toString().trim().isEmpty()){
                til2.setError(getString(R.string.empty_email));
            }
            else if(!etbemail.getText().toString().contains("@") || !etbemail.getText().toString().contains(".")){
                til2.setError(getString(R.string.invalid_email));
            }
            else if(etphone.getText().toString().trim().isEmpty()){
                tilphone.setError(getString(R.string.empty_phone));
            }else if(spncountry.getSelectedItemPosition()<=0){
                tilcountry.setError(context.getString(R.string.empty_country));
            }
            else{
                hideKeyboard();
                email= etbemail.getText().toString();
                brandname= etbnm.getText().toString();
                int typepos = spntype.getSelectedItemPosition();
                // Falls back to id "1", the default type's id, when the type spinner has no valid
                // position, e.g. -1 when no type adapter was set because the server returned no
                // types.
                type= typepos >= 0 && typepos < typelist.size() ? typelist.get(typepos).getId() : "1";
                brandphone= etphone.getText().toString();
                address= etaddress.getText().toString();
                city= etcity.getText().toString();
                // The country check above guarantees a position of at least 1, so position - 1 is
                // a valid countrylist index.
                countryid= countrylist.get(spncountry.getSelectedItemPosition()-1).getId();
                addQuote();
            }
        }else if (v == etcountry) {
            // Tapping the country text field opens the spinner's dropdown instead of editing the
            // text.
            spncountry.performClick();
        }
    }

    /**
     * Request values copied from the form by onClick just before addQuote reads them.
     */
    String email="",brandname="",brandphone="",type="",address="",countryid="",city="";
    private void addQuote() {
        // When offline, only a toast is shown and the form is left as it is for another attempt.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AdminAPI service = APIServiceN.createService(context, AdminAPI.class);
            Call<SuccessPojo> call = service.addQuote(brandname, brandphone, email, countryid, city, address, type);

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    // A non-2xx reply shows the server error toast. Otherwise the dialog is hidden
                    // and the success flag decides: only 1 shows the added message and closes the
                    // screen, any other value shows the failure message, and a null body shows
                    // nothing.
                    if (!response.isSuccessful()) {
                        Toast.makeText(context, R.string.txt_server_error, Toast.LENGTH_SHORT).show();
                        M.hideLoadingDialog();
                    } else {
                        SuccessPojo successPojo = response.body();
                        M.hideLoadingDialog();

                        if (successPojo != null) {
                            if (successPojo.getSuccess() == 1) {
                                Toast.makeText(context, R.string.quote_added, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, R.string.quote_add_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                // A network failure only hides the dialog, with no message, and the form stays
                // open.
                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Loads business types and then calls getCountry in every outcome (success, error reply,
     * network failure or offline), so the country list is still attempted.
     */
    private void getType() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AdminAPI service = APIServiceN.createService(context, AdminAPI.class);
            Call<List<TypePojo>> call = service.getTypes();
            call.enqueue(new Callback<List<TypePojo>>() {
                @Override
                public void onResponse(Call<List<TypePojo>> call, Response<List<TypePojo>> response) {
                    if (!response.isSuccessful()) {
                        M.hideLoadingDialog();
                    } else {
                        M.hideLoadingDialog();
                        // Rebuilds typelist from scratch on each response so repeated loads do not
                        // stack entries.
                        if (typelist == null) {
                            typelist = new ArrayList<>();
                        }
                        typelist.clear();
                        List<TypePojo> result = response.body();
                        // The default type with id "1" is inserted first even when the server
                        // returns nothing; onClick's fallback uses the same id.
                        TypePojo mypojo= new TypePojo();
                        mypojo.setId("1");
                        mypojo.setType(getString(R.string.self_order_finedine_restaurant_cafe));
                        typelist.add(mypojo);
                        if (result != null) typelist.addAll(result);
                        // The adapter is only set when the server returned at least one type;
                        // otherwise the spinner stays without items.
                        if (result != null && result.size() > 0) {
                            List<String> typenm = new ArrayList<>();
                            typenm.clear();
                            typenm.add(mypojo.getType());
                            int i = 0;
                            int selectedtypeindex = 0;
                            // entries are offset by one because of the default type added first
                            for (TypePojo r : result) {
                                typenm.add(r.getType());
                                // Preselects the type whose id equals the one stored by M; a match
                                // on result[2] gives index 3, the same position in both the
                                // adapter and typelist. Without a match the default at index 0
                                // stays selected.
                                if(M.getType(context) != null && M.getType(context).trim().equals(r.getId())) {
                                    selectedtypeindex = i + 1;
                                }
                                i++;
                            }

                            ArrayAdapter<String> countryadapter = new ArrayAdapter<>(context, R.layout.business_type_row, R.id.txt, typenm);
                            spntype.setAdapter(countryadapter);
                            spntype.setSelection( selectedtypeindex);
                        }
                    }
                    getCountry();
                }

                @Override
                public void onFailure(Call<List<TypePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    getCountry();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
            getCountry();
        }

    }

    /**
     * Loads the countries for the country spinner; getType calls it once its own request has
     * finished or been skipped.
     */
    private void getCountry() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AuthenticationAPI service = APIServiceN.createService(context, AuthenticationAPI.class);
            Call<List<CountryPojo>> countrycall = service.getCountry("");
            countrycall.enqueue(new Callback<List<CountryPojo>>() {
                @Override
                public void onResponse(Call<List<CountryPojo>> call, Response<List<CountryPojo>> response) {
                    if (!response.isSuccessful()) {
                        M.hideLoadingDialog();
                    } else {
                        if (countrylist == null) {
                            countrylist = new ArrayList<>();
                        }
                        countrylist.clear();
                        List<CountryPojo> result = response.body();
                        M.hideLoadingDialog();
                        // After a successful but empty response countrylist stays cleared and no
                        // adapter is set, so onClick's country check keeps blocking the request.
                        if (result != null && result.size() > 0) {
                            // countrylist becomes the response list itself, and the adapter names
                            // are built from that same list behind a leading hint row, which gives
                            // the one-row offset used in onItemSelected and onClick.
                            countrylist = (ArrayList<CountryPojo>) result;
                            List<String> countrynm = new ArrayList<>();
                            countrynm.clear();
                            countrynm.add(getString(R.string.select_country));
                            for (CountryPojo item : result) {
                                countrynm.add(item.getName());
                            }
                            ArrayAdapter<String> countryadapter = new ArrayAdapter<>(context, R.layout.business_type_row, R.id.txt, countrynm);
                            spncountry.setAdapter(countryadapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CountryPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

    }

    /**
     * Takes the window token from the focused view, so it does nothing when no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button; the event is still passed on to super
        // afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the screen goes away, so it is not left open over the
        // previous screen.
        hideKeyboard();
    }
}
