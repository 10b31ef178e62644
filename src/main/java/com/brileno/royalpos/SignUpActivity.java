/*
 * Sign-up screen that collects a business's brand, contact, type, address and city details, checks
 * them, and posts them through Retrofit to the brand_signup endpoint, opening
 * SignupSuccessActivity when the server accepts. onCreate reads the network country code and calls
 * initview, which wires the views, starts the business-type and settings requests, builds the
 * country dial-code lists from a bundled JSON asset, and asks for device details in the
 * background. The activity's fields hold the shared state: the city picker fills lat, lng, city
 * and country, the country dialog sets selcountrypos, and the signup click copies the form into
 * fields before register reads them all.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.android.device.DeviceName;
import com.brileno.royalpos.dialog.alertdialog.CustomAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CountryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SettingPojo;
import com.brileno.royalpos.model.SignupSuccess;
import com.brileno.royalpos.model.TypePojo;
import com.brileno.royalpos.webservices.APIServiceN;
import com.brileno.royalpos.webservices.AdminAPI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles the signup button, the city field, the country label and the type field,
 * choosing a branch by comparing the clicked view reference.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    ConnectionDetector cd;
    Context context;
    TextView tvcountry;
    Spinner spntype;
    Button btnsignup;
    /**
     * These layouts show the per-field validation messages; txt5 and txt8 only receive the
     * typeface and are never given an error.
     */
    TextInputLayout tilbrandnm, tilbrandmail, tilphone, tilname, tiltype, tiladderss, tilcity, txt5, txt8;
    DimenHelper dimenHelper;
    String TAG = SignUpActivity.this.getClass().getSimpleName();
    /**
     * Kept parallel to the spinner entries: getType puts the locally built entry first and then
     * the server's types in the same order as the spinner labels, so a spinner position indexes
     * this list directly.
     */
    ArrayList<TypePojo> typelist = new ArrayList<>();
    /**
     * onActivityResult compares against this value to recognise the result coming back from the
     * Places autocomplete screen.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    TextView tvtrial;
    EditText etbemail, etaddress, etcity, etbnm, etpersonnm, etpersonphone, etphone, etnooutlet, ettype;
    /**
     * Index shared by codelist and countrylist, which are filled in lockstep, so one value picks
     * both the display string and its CountryPojo; it stays 0 (the first asset entry) when the
     * network country code matches no entry.
     */
    int selcountrypos = 0;
    /**
     * lat, lng and city stay empty until a city is picked; country starts as the upper-cased
     * network ISO code and is replaced by a country name after a pick, and register sends
     * whichever value is current.
     */
    String lat = "", lng = "", country = "", city = "";
    /**
     * Filled from the form only after validation passes; no_outlet keeps "1" when the outlet field
     * is left blank.
     */
    String email = "",
            brandname = "",
            brandphone = "",
            type = "",
            name = "",
            phone = "",
            address = "",
            code = "",
            no_outlet = "1";
    /**
     * Display strings of the form "dial_code (name)", built in the same order as countrylist.
     */
    ArrayList<String> codelist = new ArrayList<>();
    ArrayList<CountryPojo> countrylist = new ArrayList<>();
    /**
     * Replaced each time the country dialog opens or its filter runs, so the item-click handler
     * reads the label from the list currently shown.
     */
    ArrayAdapter<String> adapter;
    /**
     * If the submitted email appears here, the signup is treated as verified and the confirmation
     * dialog is skipped.
     */
    ArrayList<String> emaillist = new ArrayList<>();
    CheckBox cbterms;
    /**
     * Once set to true it is never reset while the activity lives; register sends it as "yes" or
     * "no" and the success screen receives it as is_verify.
     */
    Boolean isverified = false;
    /**
     * Filled asynchronously by the DeviceName callback; it stays null until that callback runs, or
     * becomes null if building it throws, and register then sends an empty string.
     */
    JSONObject device_info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the orientation to portrait or sensor landscape depending on what AppConst reports
        // for this device.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_sign_up);

        MemoryCache memoryCache = new MemoryCache();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Allows every operation on this thread under StrictMode, so blocking work done on the
        // main thread, such as the Geocoder lookups in onActivityResult, is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        context = this;
        cd = new ConnectionDetector(context);
        dimenHelper = new DimenHelper();

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Upper-cased so it can be compared with the asset's "code" values; for example a network
        // ISO of "us" becomes "US".
        country = tm.getNetworkCountryIso().toUpperCase();


        // Must run after cd and dimenHelper are created, because initview uses dimenHelper
        // directly and cd through getType and getSettings.
        initview();
    }

    private void initview() {

        // Initialize the SDK
        Places.initialize(getApplicationContext(), AppConst.PLACES_API_KEY);

        LinearLayout llmain = findViewById(R.id.llmain);
        dimenHelper.setWidth(llmain, this, context);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.title_activity_sign_up));

        tilbrandnm = findViewById(R.id.tilbrandnm);
        tilbrandnm.setTypeface(AppConst.font_regular(context));
        tilbrandmail = findViewById(R.id.tilbrandmail);
        tilbrandmail.setTypeface(AppConst.font_regular(context));
        tilphone = findViewById(R.id.tilphone);
        tilphone.setTypeface(AppConst.font_regular(context));
        tilname = findViewById(R.id.tilname);
        tilname.setTypeface(AppConst.font_regular(context));
        txt5 = findViewById(R.id.txt5);
        txt5.setTypeface(AppConst.font_regular(context));
        tiladderss = findViewById(R.id.tiladderss);
        tiladderss.setTypeface(AppConst.font_regular(context));
        tilcity = findViewById(R.id.tilcity);
        tilcity.setTypeface(AppConst.font_regular(context));
        txt8 = findViewById(R.id.txt8);
        txt8.setTypeface(AppConst.font_regular(context));
        tiltype = findViewById(R.id.tiltype);
        tiltype.setTypeface(AppConst.font_regular(context));
        tvcountry = findViewById(R.id.tvcountry);
        spntype = findViewById(R.id.spntype);
        tvtrial = findViewById(R.id.tvtrial);

        etbemail = findViewById(R.id.etemail);
        etbemail.setTypeface(AppConst.font_regular(context));
        etaddress = findViewById(R.id.etaddress);
        etaddress.setTypeface(AppConst.font_regular(context));
        etcity = findViewById(R.id.etcity);
        etcity.setTypeface(AppConst.font_regular(context));
        etbnm = findViewById(R.id.etbrandname);
        etbnm.setTypeface(AppConst.font_regular(context));
        etpersonnm = findViewById(R.id.etpersonnm);
        etpersonnm.setTypeface(AppConst.font_regular(context));
        etpersonphone = findViewById(R.id.etpersonphone);
        etpersonphone.setTypeface(AppConst.font_regular(context));
        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        etnooutlet = findViewById(R.id.etno);
        etnooutlet.setTypeface(AppConst.font_regular(context));
        ettype = findViewById(R.id.ettype);
        ettype.setTypeface(AppConst.font_regular(context));
        // Clicking the type text field opens the hidden spinner's list (see the last branch of
        // onClick).
        ettype.setOnClickListener(this);

        cbterms = findViewById(R.id.cbterms);
        cbterms.setTypeface(AppConst.font_medium(context));
        cbterms.setClickable(true);
        String text = getString(R.string.txt_terms);
        // The terms string is parsed as HTML and LinkMovementMethod makes the links inside it
        // tappable without toggling the checkbox text handling.
        cbterms.setText(Html.fromHtml(text));
        cbterms.setMovementMethod(LinkMovementMethod.getInstance());

        btnsignup = findViewById(R.id.btnsignup);
        btnsignup.setTypeface(AppConst.font_regular(context));

        btnsignup.setOnClickListener(this);
        etcity.setOnClickListener(this);

        tvcountry.setOnClickListener(this);

        // Both the type and settings requests run asynchronously, so the spinner and the
        // trial-days text fill in after initview has returned.
        getType();

        String json = null;
        try {
            json = loadJSONFromAsset();
            JSONObject obj = new JSONObject(json);

            JSONArray m_jArry = obj.getJSONArray("country_code");

            codelist.clear();
            countrylist.clear();

            // For an entry with code "IN", name "India" and dial_code "+91", codelist gets "+91
            // (India)" and countrylist gets a matching CountryPojo at the same index.
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String code = jo_inside.getString("code");
                String name = jo_inside.getString("name");
                String dial_code = jo_inside.getString("dial_code");
                codelist.add(dial_code + " (" + name + ")");

                CountryPojo countryPojo = new CountryPojo();
                countryPojo.setName(name);
                countryPojo.setSortname(code);
                countryPojo.setPhonecode(dial_code);
                countrylist.add(countryPojo);

                // Preselects the entry matching the network country, showing for example "+91
                // (IN)"; if several entries share that code, the last one wins.
                if (code.equals(country)) {
                    tvcountry.setText(String.format("%s (%s)", dial_code, code));
                    selcountrypos = i;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback builds a JSON object with device_name, manufacturer and market_name; any
        // exception leaves device_info null rather than half-filled.
        DeviceName.with(context).request((info, error) -> {
            try {
                device_info = new JSONObject();
                String manufacturer = info.manufacturer;
                String marketName = info.marketName;
                String model = info.model;
                String marketname = info.marketName;
                String codename = info.getName();
                device_info.put("device_name", codename);
                device_info.put("manufacturer", manufacturer);
                device_info.put("market_name", marketname);
            } catch (JSONException e) {
                device_info = null;
            }catch (Exception ex){
                device_info = null;
            }

        });
        // Copies the chosen type label into the visible text field; position i is valid in
        // typelist because the spinner's labels were built in the same order.
        spntype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ettype.setText(typelist.get(i).getType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

    }


    @Override
    public void onClick(View view) {
        // All errors are cleared first, and the else-if chain then flags only the first failing
        // field, so the user sees one message per attempt.
        if (view == btnsignup) {

            tilbrandnm.setError("");
            tilbrandmail.setError("");
            tilphone.setError("");
            tilname.setError("");
            tiltype.setError("");
            tiladderss.setError("");
            tilcity.setError("");

            if (etbnm.getText().toString().trim().isEmpty()) {
                tilbrandnm.setError(getString(R.string.empty_brand_name));
            }
            else if (etbemail.getText().toString().trim().isEmpty()) {
                tilbrandmail.setError(getString(R.string.empty_email));
            } else if (!etbemail.getText().toString().contains("@") ||
                    !etbemail.getText().toString().contains(".")) {
                tilbrandmail.setError(getString(R.string.invalid_email));
            } else if (etphone.getText().toString().trim().isEmpty()) {
                tilphone.setError(getString(R.string.empty_phone));
            } else if (etpersonnm.getText().toString().trim().isEmpty()) {
                tilname.setError(getString(R.string.empty_person_name));
            } else if (spntype.getSelectedItemPosition() == -1) {
                tiltype.setError(context.getString(R.string.empty_business_type));
            }  else if (etaddress.getText().toString().trim().length() <= 0) {
                tiladderss.setError(getString(R.string.empty_address));
            }  else if (etcity.getText().toString().trim().length() <= 0) {
                tilcity.setError(getString(R.string.empty_city));
            } else {
                email = etbemail.getText().toString();
                name = etpersonnm.getText().toString();
                brandname = etbnm.getText().toString();
                // The server receives the type's id, not its label; position 0 sends "1", the
                // entry built locally in getType.
                type = typelist.get(spntype.getSelectedItemPosition())
                        .getId();
                phone = etphone.getText().toString();
                // The same number is sent as both the brand phone and the contact phone.
                brandphone = phone;
                address = etaddress.getText().toString();
                // This local shadows the country field, so the field is reached through
                // this.country below.
                CountryPojo country = countrylist.get(selcountrypos);
                code = country.getPhonecode();
                // When neither the network code nor the city picker supplied a country, the name
                // of the selected dial-code country is sent instead.
                if (this.country == null || this.country.trim().isEmpty()) {
                    this.country = country.getName();
                }
                if (etnooutlet.getText().toString().trim().length() > 0) {
                    no_outlet = etnooutlet.getText().toString();
                }

                Log.d(TAG, email + " " + brandname);
                Log.d(TAG, brandphone + " " + type + " " + name + " " + code + " " + phone);
                Log.d(TAG, address + " " + lat + " " + lng + " " + this.country + " " + city);

                if (emaillist.contains(email)) {
                    this.isverified = true;
                }
                // Unverified e-mail: ask the user to confirm before registering
                if (!this.isverified) {
                    // The first handler only dismisses, leaving the form open for edits; the
                    // second dismisses and then registers the account as unverified.
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(context, this, context.getString(R.string.alert_msg_email_verify));
                    customAlertDialog.setButton(context.getString(R.string.btn_update), context.getString(R.string.ok), null);
                    customAlertDialog.setBtnClick(v -> {
                        customAlertDialog.dismiss();
                    }, v -> {
                        customAlertDialog.dismiss();
                        register();
                    }, null);
                    customAlertDialog.show();
                } else {
                    register();
                }
            }
        }

        else if (view == etcity) {
            try {
                // Only the place ID, name and coordinates are requested; onActivityResult reads
                // the coordinates and name from the result.
                List<Place.Field> fieldList = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                Intent intent =
                        new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fieldList)
                                .setTypeFilter(TypeFilter.CITIES)
                                .build(this);

                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (view == tvcountry) {

            // Dial-code picker: a list of every codelist entry with a search box that narrows it
            // as the user types.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_country_code);

            ListView lv = dialog.findViewById(R.id.lv);
            SearchView sv = dialog.findViewById(R.id.sv);
            adapter = new ArrayAdapter<String>(context, R.layout.business_type_row, R.id.txt, codelist);
            lv.setAdapter(adapter);
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    filterCountry(lv, s);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    filterCountry(lv, s);
                    return false;
                }
            });
            // The tapped label comes from the adapter currently shown and is mapped back to its
            // full-list index with indexOf, which also indexes countrylist; identical labels would
            // resolve to the first one.
            lv.setOnItemClickListener((adapterView, view1, i, l) -> {
                String name = adapter.getItem(i);
                selcountrypos = codelist.indexOf(name);
                tvcountry.setText(countrylist.get(selcountrypos).getPhonecode() + "(" + countrylist.get(selcountrypos).getSortname() + ")");

                dialog.dismiss();
            });

            dialog.show();
        }

        else if (ettype == view) {
            spntype.performClick();
        }
    }

    /**
     * Case-insensitive substring match over the display strings; "ind" keeps "+91 (India)" and any
     * other label containing it, and a blank query restores the full list. The new adapter is
     * stored in the field so the click handler resolves positions against the filtered list.
     */
    private void filterCountry(ListView lv,String newText) {
        ArrayList<String> newlist = new ArrayList<>();
        if (codelist != null && codelist.size() > 0) {
            if (newText != null && newText.trim().length() > 0) {
                for (String c : codelist) {
                    if (c.toLowerCase().contains(newText.toLowerCase())) {
                        newlist.add(c);
                    }
                }
            } else {
                newlist = codelist;
            }
        } else {
            newlist = codelist;
        }
        adapter = new ArrayAdapter<String>(context, R.layout.business_type_row, R.id.txt, newlist);
        lv.setAdapter(adapter);
    }

    private void register() {
        // Sent to the server as the string "yes" or "no".
        String isverify = isverified ? "yes" : "no";
        // Device default time zone ID, for example "Europe/London".
        String timeZoneId = TimeZone.getDefault()
                                    .getID();
        String deviceInfo = device_info != null ? String.valueOf(device_info) : "";
        // Without a connection only a toast is shown and nothing is sent.
        if (cd.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            // Arguments are positional and must follow the order of the brand_signup declaration;
            // "yes" and "android" are fixed values passed on every call.
            Call<SignupSuccess> call = APIServiceN.createService(context, AdminAPI.class).brand_signup(email,
                    brandname,
                    brandphone,
                    type,
                    name,
                    phone,
                    address,
                    lat,
                    lng,
                    country,
                    city,
                    "yes",
                    code,
                    no_outlet,
                    isverify,
                    timeZoneId,
                    "android",
                    deviceInfo);
            call.enqueue(new Callback<SignupSuccess>() {
                @Override
                public void onResponse(Call<SignupSuccess> call, Response<SignupSuccess> response) {
                    // With success 1, a message of "new" or "existing" opens the success screen
                    // with the email and verified flag; any other message is toasted and the
                    // screen closes, and a null message just closes it. Any other success value
                    // toasts the message or a generic failure and keeps the form open for another
                    // try.
                    if (response.isSuccessful()) {

                        SignupSuccess cm = response.body();

                        if (cm != null) {

                            if (cm.getSuccess() == 1) {

                                if (cm.getMsg() != null && (cm.getMsg().equals("new") || cm.getMsg().equals("existing"))) {

                                    Intent intent = new Intent(context, SignupSuccessActivity.class);
                                    intent.putExtra("email", email);
                                    intent.putExtra("is_verify", isverified);
                                    M.hideLoadingDialog();
                                    // finish only schedules closing, so startActivity on the next
                                    // line still launches from this context and the user cannot go
                                    // back to the form.
                                    finish();
                                    startActivity(intent);
                                } else if (cm.getMsg() != null) {
                                    Toast.makeText(context, cm.getMsg(), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    finish();
                                }

                            } else {

                                if (cm.getMsg() != null) {

                                    Toast.makeText(context, cm.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.txt_register_fail, Toast.LENGTH_SHORT).show();

                                }
                                M.hideLoadingDialog();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.txt_server_error, Toast.LENGTH_SHORT).show();

                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SignupSuccess> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context,getString(R.string.no_internet_error));
        }
    }

    /**
     * The locally built entry with id "1" is always placed first, followed by the server's types;
     * the spinner adapter is set only when the server returns at least one type, otherwise
     * validation stops at the business-type check.
     */
    private void getType() {

        if (cd.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            Call<List<TypePojo>> call = APIServiceN.createService(context, AdminAPI.class).getTypes();
            call.enqueue(new Callback<List<TypePojo>>() {
                @Override
                public void onResponse(Call<List<TypePojo>> call, Response<List<TypePojo>> response) {
                    if (response.isSuccessful()) {
                        if (typelist == null) {
                            typelist = new ArrayList<>();
                        }
                        typelist.clear();
                        List<TypePojo> cm = response.body();
                        TypePojo _self = new TypePojo();
                        _self.setId("1");
                        _self.setType(getString(R.string.self_order_finedine_restaurant_cafe));
                        typelist.add(_self);
                        if (cm != null)
                            typelist.addAll(cm);
                        M.hideLoadingDialog();

                        if (cm != null && cm.size() > 0) {
                            ArrayList<String> typeList = new ArrayList<>();
                            typeList.add(_self.getType());
                            for (TypePojo typePojo : cm) {
                                typeList.add(typePojo.getType());
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.business_type_row, R.id.txt, typeList);
                            spntype.setAdapter(dataAdapter);
                        }
                    } else {

                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<List<TypePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

        // Runs whatever the connection state is, because getSettings does its own connectivity
        // check.
        getSettings();
    }

    /**
     * Looks for the "free_trial_days" key, case-insensitively; a value of "14" gives "*14"
     * followed by the string resource. Failures and missing keys leave tvtrial with its layout
     * text.
     */
    private void getSettings() {
        if (cd.isConnectingToInternet()) {

            Call<List<SettingPojo>> call = APIServiceN.createService(context, AdminAPI.class).getSettings();
            call.enqueue(new Callback<List<SettingPojo>>() {
                @Override
                public void onResponse(Call<List<SettingPojo>> call, Response<List<SettingPojo>> response) {
                    if (response.isSuccessful()) {
                        List<SettingPojo> cm = response.body();

                        if (cm != null && cm.size() > 0) {
                            for (SettingPojo s : cm) {
                                if (s.getKey()
                                     .equalsIgnoreCase("free_trial_days")) {
                                    tvtrial.setText(String.format("*%s%s", s.getValue(), getString(R.string.txt_free_trial_days)));
                                }
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<List<SettingPojo>> call, Throwable t) {
                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The old location values are cleared first so nothing from an earlier pick survives; the
        // Places coordinates and name are then stored and the name is shown in the city field.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == RESULT_OK) {
            lat = "";
            lng = "";
            city = "";
            country = "";
            Place place = Autocomplete.getPlaceFromIntent(data);

            lat = String.valueOf(place.getLatLng().latitude);
            lng = String.valueOf(place.getLatLng().longitude);
            city = place.getName();
            etcity.setText(city);

            // English locale, so the country name sent to the server is in English whatever the
            // device language.
            Geocoder gcd = new Geocoder(context, new Locale("en"));
            try {
                // The reverse lookup can replace the place name with the locality; when the
                // locality is null the name already written to etcity is kept.
                List<Address> addresses = gcd.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    city = addresses.get(0).getLocality();
                    if (city == null) {
                        city = etcity.getText().toString();
                    }
                    country = addresses.get(0).getCountryName();
                }
            } catch (IOException e) {
                // Reverse geocoding failed; fall back to looking up the place's address
                if (place != null && place.getAddress() != null) {
                    try {
                        List<Address> addresses = gcd.getFromLocationName(place.getAddress(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            country = addresses.get(0).getCountryName();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads country_phones.json into one buffer sized by available() and decodes it as UTF-8; it
     * returns null when opening or reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_phones.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Hides the soft keyboard for whichever view holds focus; it does nothing when no view is
     * focused.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to the same path as the system back action.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before the window is torn down, while getCurrentFocus can still
        // return a view.
        hideKeyboard();
        super.onDestroy();
    }
}
