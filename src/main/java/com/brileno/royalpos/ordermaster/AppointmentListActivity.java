/*
 * Shows a restaurant's appointments in a list, filtered by a pair of status chips and a period
 * spinner, and fetches them again from the appointment service whenever a filter or the custom
 * date changes. The chosen period becomes a lowercase key held in duration, and the chips store a
 * status code in btnpending's tag. getData sends both, plus a date when the period is custom, then
 * swaps in a new adapter on success. The spinner must produce a duration before any fetch runs, so
 * the chip click made during setup only repaints the chips. A string event posted on the default
 * EventBus closes the screen.
 */
package com.brileno.royalpos.ordermaster;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.AppointmentListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.AppointmentPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentListActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "AppointmentListActivity";
    ConnectionDetector connectionDetector;
    Context context;
    RecyclerView rv;
    /**
     * Whether or not the activity is in two-pane mode, i.e. a detail container
     * is present in the layout.
     */
    private boolean mTwoPane;
    Button btnpending, btnhistory;
    android.app.DatePickerDialog.OnDateSetListener dateSetListener;
    TextView tvdate;

    /**
     * The tag on tvdate holds the date in this machine form for the request, while dtfmt gives the
     * readable text shown in tvdate.
     */
    SimpleDateFormat defaultfmt = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dtfmt = new SimpleDateFormat("dd MMMM yyyy");
    LinearLayout llspn;
    Spinner spn;
    /**
     * Holds the custom date; it starts at the current moment, and the date picker both opens on it
     * and writes back into it.
     */
    Calendar dateAndTime = Calendar.getInstance();
    /**
     * dlist holds the localized spinner labels and en_dlist the English labels at the same
     * indices; the English label at the selected position is what becomes the request key.
     */
    ArrayList<String> dlist = new ArrayList<>();
    ArrayList<String> en_dlist = new ArrayList<>();
    /**
     * Null until the spinner first reports a selection; updateUI checks it so that no request goes
     * out before a period is known.
     */
    String duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(AppointmentListActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_appointment_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.activity_title_appointment_list));

        // Guarded so the same instance is not registered twice; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Only a layout that contains the detail container turns on two-pane mode, and the flag is
        // passed to every list adapter built later.
        if (findViewById(R.id.appointment_detail_container) != null) {
            mTwoPane = true;
        }
        context = this;
        connectionDetector = new ConnectionDetector(context);

        rv = findViewById(R.id.appointment_list);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        tvdate = findViewById(R.id.tvdate);
        btnhistory = findViewById(R.id.btnhistory);
        btnhistory.setTypeface(AppConst.font_medium(context));
        btnpending = findViewById(R.id.btnpending);
        btnpending.setTypeface(AppConst.font_medium(context));
        llspn = findViewById(R.id.llspn);
        spn = findViewById(R.id.spn);
        setSpinner();

        // Both start at today, so a custom fetch has a date even if the picker is never opened.
        tvdate.setText(dtfmt.format(dateAndTime.getTime()));
        tvdate.setTag(defaultfmt.format(dateAndTime.getTime()));

        dateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // unchanged.
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tvdate.setText(dtfmt.format(dateAndTime.getTime()));
                tvdate.setTag(defaultfmt.format(dateAndTime.getTime()));
                // The date field is only visible while Custom is selected, so duration is already
                // date_param here and the new tag date is sent.
                getData();

            }
        };

        btnhistory.setOnClickListener(this);
        btnpending.setOnClickListener(this);
        tvdate.setOnClickListener(this);
        // Selects the history chip at startup; duration is still null, so updateUI repaints
        // without fetching.
        btnhistory.performClick();

        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the English label into a request key: This Month becomes this_month and
                // Last Month becomes last_month. Custom is swapped for date_param and reveals the
                // date field, while every other period hides it.
                duration = en_dlist.get(spn.getSelectedItemPosition()).toString().toLowerCase().replace(" ", "_");
                if (duration.equals("custom")) {
                    duration = "date_param";
                    tvdate.setVisibility(View.VISIBLE);
                } else tvdate.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Called on the main thread for String events from the default bus; only addappointment
     * finishes the activity, and other strings are ignored.
     */
    public void onEventMainThread(String eventbusstr) {
        if (eventbusstr.equals("addappointment")) finish();
    }

    @Override
    public void onClick(View v) {
        if (v == tvdate) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.DatePickerTheme, dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } else if (v == btnhistory) {
            // btnpending's tag carries the status code sent to the server for both chips: 3 when
            // history is chosen, 6 when pending is chosen.
            btnpending.setTag("3");
            updateUI();
        } else if (v == btnpending) {
            btnpending.setTag("6");
            updateUI();

        }
    }

    /**
     * Resets both chips to the plain style and then highlights the one matching the tag, so
     * exactly one chip looks selected; a fetch follows only once duration is set.
     */
    void updateUI() {

        btnpending.setBackgroundResource(R.drawable.chip);
        btnpending.setTextColor(context.getResources().getColor(R.color.secondary_text));

        btnhistory.setBackgroundResource(R.drawable.chip);
        btnhistory.setTextColor(context.getResources().getColor(R.color.secondary_text));

        if (btnpending.getTag().toString().equals("6")) {

            btnpending.setBackgroundResource(R.drawable.chip_selected);
            btnpending.setTextColor(context.getResources().getColor(R.color.white));
        } else {

            btnhistory.setBackgroundResource(R.drawable.chip_selected);
            btnhistory.setTextColor(context.getResources().getColor(R.color.white));

        }
        if (duration != null)
            getData();

    }

    private void setSpinner() {
        if (dlist == null) dlist = new ArrayList<>();
        dlist.clear();
        en_dlist.clear();
        dlist.add(getString(R.string.today));
        en_dlist.add("Today");


        // For that one brand id only Today is offered; every other brand gets six periods ending
        // with Custom.
        if (!M.getBrandId(context).equals("schmi194")) {
            dlist.add(getString(R.string.yesterday));
            en_dlist.add("Yesterday");

            dlist.add(getString(R.string.txt_this_week));
            en_dlist.add("This week");

            dlist.add(getString(R.string.txt_this_month));
            en_dlist.add("This Month");

            dlist.add(getString(R.string.txt_last_month));
            en_dlist.add("Last Month");

            dlist.add(getString(R.string.custom));
            en_dlist.add("Custom");

        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_text_row, R.id.txt, dlist);
        spn.setAdapter(dataAdapter);
        // Preselects the last entry: Custom when all six are present (index 5), Today when the
        // list has one item (index 0). The listener attached in onCreate receives this initial
        // selection and issues the first fetch.
        spn.setSelection(dlist.size() - 1);
    }

    private void getData() {

        // startdate stays null for every named period, so only the custom choice sends the tag
        // date; duration must be non-null when this runs.
        String startdate = null;
        if (duration.equals("date_param")) startdate = tvdate.getTag().toString();

        if (connectionDetector.isConnectingToInternet()) {

            // Sends the restaurant id, the restaurant unique id, the status tag, the period key
            // and the optional date; Retrofit delivers the callback on the main thread, so it
            // touches views directly.
            APIServiceHeader.createService(context, AppointmentAPI.class).getAppointmentList("" + M.getRestID(context), "" + M.getRestUniqueID(context), btnpending.getTag().toString(), duration, startdate).enqueue(new Callback<List<AppointmentPojo>>() {
                @Override
                public void onResponse(Call<List<AppointmentPojo>> call, Response<List<AppointmentPojo>> response) {
                    if (response.isSuccessful()) {
                        List<AppointmentPojo> list = response.body();
                        if (list != null) {

                            if (list.size() > 0) {
                                rv.setVisibility(View.VISIBLE);
                                // A fresh adapter replaces the old one on each successful
                                // non-empty reply; empty, null, unsuccessful and failed replies
                                // all hide the list rather than clearing it.
                                AppointmentListAdapter adapter = new AppointmentListAdapter(list, context, mTwoPane);
                                rv.setAdapter(adapter);
                            } else rv.setVisibility(View.GONE);
                        } else {
                            rv.setVisibility(View.GONE);
                        }
                    } else {
                        rv.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<AppointmentPojo>> call, Throwable t) {
                    rv.setVisibility(View.GONE);
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a screen started with request code 401 reloads the list with the current
        // filters.
        if (requestCode == 401) {
            getData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {

        // Matches the registration in onCreate so the bus stops delivering events to this
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
