/*
 * Lets the user pick a date range, loads that range's per-day deposit rows from the server, and
 * totals cash sale minus cash expense into a net cash figure. The user can then submit a bank
 * deposit amount, which is accepted only if it is within 200 of that total. onCreate sets both
 * dates to today and calls getData, which replaces the shared list and the tvtotcash tag. The
 * submit handler reads that tag and list, asks for confirmation, then calls sendData. On a success
 * flag of "1", sendData closes the screen.
 */
package com.brileno.royalpos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.adapter.DepositDataAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.AdvDataPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendAdvDepositPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvBankDepositeActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "AdvBankDepositeActivity";
    Context context;
    ImageView ivclose;
    TextView tvtitle;
    EditText etstart, etend, etcash, etnote;
    TextInputLayout tilnote;
    TextView ivsearch, ivsearch1;
    TextView tvtotcash;
    RecyclerView rvlist;
    Button btnsubmit;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Each date field's tag holds its date in defaultfmt, while its visible text uses dtfmt. Only
     * the tags are parsed for comparisons and sent to the server.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;
    ConnectionDetector connectionDetector;
    PrintFormat pf;
    /**
     * Rows from the last successful fetch. getData replaces the whole list, with null if the body
     * was null, and submit sends it as the deposit data.
     */
    List<AdvDataPojo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed from AppConst.isPortrait, and the same check later decides which
        // search button stays visible.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_adv_bank_deposite);
        context = AdvBankDepositeActivity.this;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        ivclose = findViewById(R.id.ivclose);
        tvtitle = findViewById(R.id.tvheading);
        tvtitle.setText(context.getString(R.string.item_bank_transfer) + "\n" + M.getRestName(context));
        etstart = findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend = findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);
        etcash = findViewById(R.id.etcash);
        etcash.setTypeface(AppConst.font_regular(context));
        etnote = findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(context));


        tilnote = findViewById(R.id.tilnote);
        tilnote.setTypeface(AppConst.font_regular(context));
        ivsearch = findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1 = findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);

        // only one of the two search buttons is shown, depending on orientation
        if (AppConst.isPortrait(context))
            ivsearch.setVisibility(View.GONE);
        else
            ivsearch1.setVisibility(View.GONE);
        tvtotcash = findViewById(R.id.tvtotcash);
        rvlist = findViewById(R.id.rvlist);
        rvlist.setHasFixedSize(true);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setNestedScrollingEnabled(false);
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        // Submit stays hidden until getData receives a non-null row list, so no deposit can be
        // sent before a total exists.
        btnsubmit.setVisibility(View.GONE);
        btnsubmit.setOnClickListener(this);
        // Both fields start at today. The text and tag are set separately because the pickers and
        // getData read the tag, not the display text.
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(etstart.getText().toString());
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));
        getData();
        // Only the start field is watched. The end picker gets the start date as a bound, and this
        // watcher handles a start date moved past the end date.
        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Date startdt = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                Date enddt = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                // If the start moves to the 10th while the end is still the 5th, the end's text
                // and tag are both copied from the start, so the range becomes the 10th to the
                // 10th.
                if (enddt.before(startdt)) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag(etstart.getTag().toString());
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == etstart) {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            // The picker is seeded from the tag's date and is given the current time and 0 as its
            // two bound arguments. The end picker uses the opposite order: 0 and the start date's
            // time.
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0, newCalendar, false);
        } else if (view == etend) {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), newCalendar, false);
        } else if (view == ivsearch || view == ivsearch1) {
            // Either search button reloads the rows for the current tags.
            getData();
        } else if (view == btnsubmit) {
            // An empty amount is flagged on the field and nothing is sent.
            if (etcash.getText().toString().isEmpty()) {
                etcash.setError(context.getString(R.string.empty_value));
            } else {
                // The expected cash comes from the tvtotcash tag, not its formatted text. getData
                // sets that tag to "0" before each fetch and to the computed net after one.
                Double cash = Double.parseDouble(tvtotcash.getTag().toString());
                Double bankinp = Double.parseDouble(etcash.getText().toString());
                Double diff = cash - bankinp;
                // A difference from -200 to 200 inclusive is accepted. With a total of 1500, an
                // input of 1320 gives a diff of 180 and passes. An input of 1280 gives 220, and an
                // input of 1720 gives -220; both are rejected.
                if (diff > 200) {
                    etcash.setError(context.getString(R.string.invalid_amount));
                } else if (diff < -200) {
                    etcash.setError(context.getString(R.string.invalid_amount));
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                            .setTitle(R.string.txt_are_sure)
                            .setMessage(R.string.alert_msg_bank_deposite)
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // The payload is built only when the user confirms. It uses the
                                // diff computed at click time and the current list, so a fetch
                                // that finishes between the click and the confirmation changes the
                                // rows sent but not the diff.
                                SendAdvDepositPojo sendAdvDepositPojo = new SendAdvDepositPojo();
                                sendAdvDepositPojo.setBank_deposite_amt(etcash.getText().toString());
                                sendAdvDepositPojo.setNotes(etnote.getText().toString());
                                sendAdvDepositPojo.setDifference_amt("" + diff);
                                sendAdvDepositPojo.setUser_id(M.getWaiterid(context));
                                sendAdvDepositPojo.setRestaurant_id(M.getRestID(context));
                                sendAdvDepositPojo.setBank_deposit_data(list);
                                sendData(sendAdvDepositPojo);
                            })
                            .create();
                    alertDialog.show();
                }
            }

        }
    }

    /**
     * Loads deposit rows for the date range held in the two tags, shows them in rvlist and
     * recomputes the net cash total that the submit check depends on. Callbacks run
     * asynchronously, so the total and list change only after the response arrives.
     */
    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // Any loading dialog already showing is hidden before a new one is shown, so repeated
            // searches leave only one.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);
            // The total and submit button are reset before the request. An old total therefore
            // can't be submitted while the new range is loading, or after a failed or unsuccessful
            // response, which leaves the total at 0 and submit hidden.
            tvtotcash.setText(pf.setFormat("0"));
            tvtotcash.setTag("0");
            btnsubmit.setVisibility(View.GONE);
            WaiterAPI getservice = APIServiceHeader.createService(context, WaiterAPI.class);
            Call<List<AdvDataPojo>> call = getservice.getDepositData(M.getRestID(context), M.getRestUniqueID(context), etstart.getTag().toString(), etend.getTag().toString());
            call.enqueue(new Callback<List<AdvDataPojo>>() {
                @Override
                public void onResponse(@NonNull Call<List<AdvDataPojo>> call, @NonNull Response<List<AdvDataPojo>> response) {
                    if (response.isSuccessful()) {
                        List<AdvDataPojo> advDataPojoList = response.body();
                        // The shared list is replaced even when the body is null, and submit is
                        // then never shown for it.
                        list = advDataPojoList;
                        if (advDataPojoList != null) {
                            btnsubmit.setVisibility(View.VISIBLE);
                            DepositDataAdapter adapter = new DepositDataAdapter(advDataPojoList, context);
                            rvlist.setAdapter(adapter);
                            // For rows with sale 1000 and expense 200, and sale 500 and expense 0,
                            // the net is 800 + 500 = 1300. That value becomes both the displayed
                            // text and the tag.
                            Double net = 0.0;
                            for (AdvDataPojo pojo : advDataPojoList) {
                                net += (Double.parseDouble(pojo.getCash_sale()) - Double.parseDouble(pojo.getCash_expense()));
                            }
                            tvtotcash.setText(pf.setFormat("" + net));
                            tvtotcash.setTag("" + net);
                        } else {
                            DepositDataAdapter adapter = new DepositDataAdapter(new ArrayList<>(), context);
                            rvlist.setAdapter(adapter);
                        }
                    }

                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(@NonNull Call<List<AdvDataPojo>> call, @NonNull Throwable t) {
                    // A network failure clears the table. The total and submit button keep the
                    // reset state.
                    M.hideLoadingDialog();
                    DepositDataAdapter adapter = new DepositDataAdapter(new ArrayList<>(), context);
                    rvlist.setAdapter(adapter);
                }
            });

        } else {
            // Without a connection nothing is reset, so the previous table and total stay on
            // screen.
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Posts the confirmed deposit and leaves the screen only when the server's success field
     * equals "1".
     */
    private void sendData(SendAdvDepositPojo depositPojo) {
        if (connectionDetector.isConnectingToInternet()) {
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);
            WaiterAPI getservice = APIServiceHeader.createService(context, WaiterAPI.class);
            Call<SendSuccessPojo> call = getservice.sendBankDeposit(depositPojo);
            call.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(@NonNull Call<SendSuccessPojo> call, @NonNull Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SendSuccessPojo succpojo = response.body();
                        if (succpojo != null) {
                            // Success closes the activity through onBackPressed. Any other value
                            // shows the server's message if it is non-empty, and leaves the form
                            // so the user can retry.
                            if (succpojo.getSuccess().equals("1")) {
                                onBackPressed();
                            } else {
                                if (succpojo.getMessage() != null && !succpojo.getMessage().isEmpty()) {
                                    Toast.makeText(context, succpojo.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    // The loading dialog is hidden for every response, including unsuccessful HTTP
                    // status codes, which otherwise show nothing.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(@NonNull Call<SendSuccessPojo> call, @NonNull Throwable t) {
                    // A failed call is reported with the same no-internet message as the offline
                    // case.
                    M.hideLoadingDialog();
                    M.showToast(context, getString(R.string.no_internet_error));
                }
            });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }
}
