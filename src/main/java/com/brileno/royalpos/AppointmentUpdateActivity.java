/*
 * Reschedules an existing appointment held in the static order field by letting the user pick a
 * service provider, a date and one of the free time slots the server offers, then sending the new
 * start and end times back. onCreate reads order at once, so the caller must set it before
 * starting this activity. Each date and time field shows a display format while its tag holds the
 * format sent to the server, and all later logic reads the tags. Changing the date or provider
 * clears the time and calls getTimingSlot, whose chip selection writes back into ettime. The
 * continue button then builds the end time from tot_ser_tm and calls updateAppointment.
 */
package com.brileno.royalpos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TimingSlotPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentUpdateActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = AppointmentUpdateActivity.class.getSimpleName();
    Context context;
    EditText etdate, ettime;
    Button btncontinue;
    ConnectionDetector connectionDetector;
    LinearLayout llservices, lltm;
    Spinner spnsp;
    ImageView ivsp;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Combined date-time format used to parse order.getAppointment_start_time() and to build the
     * from and to strings passed to updateAppointment.
     */
    SimpleDateFormat dtfmt = dateTimeFormat.ymdhms;
    TextInputLayout tildt, tiltm;
    /**
     * Must hold at least one order detail, because onCreate reads getOrder_details().get(0) to
     * preselect the provider.
     */
    public static Order_DetailsPojo order;
    /**
     * One hidden spinner per order detail, used only to carry that detail's id in its tag for the
     * JSON built in onClick.
     */
    List<Spinner> sList = new ArrayList<>();
    /**
     * Index 0 is a placeholder with user id 0, followed by the providers from DBWaiter.getSPs(),
     * so indexes match positions in spnsp.
     */
    List<Waiter> wList = new ArrayList<>();
    /**
     * Dish id of each order detail, joined with commas as the service list sent with the timing
     * slot request.
     */
    List<String> sidList = new ArrayList<>();
    ChipCloud cctm;
    /**
     * Total minutes of service plus buffer over all booked dishes; for example, services of 30 and
     * 45 minutes, each with a 15 minute buffer, give 105.
     */
    int tot_ser_tm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation to portrait, or to sensor-driven landscape, as AppConst decides
        // for this device.
        if (AppConst.isPortrait(AppointmentUpdateActivity.this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_appointment_update);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.btn_reschedule));


        context = AppointmentUpdateActivity.this;
        connectionDetector = new ConnectionDetector(context);

        llservices = findViewById(R.id.llitems);

        etdate = findViewById(R.id.etdate);
        etdate.setTypeface(AppConst.font_regular(context));
        ettime = findViewById(R.id.ettime);
        ettime.setTypeface(AppConst.font_regular(context));

        btncontinue = findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_regular(context));

        spnsp = findViewById(R.id.spnsp);
        ivsp = findViewById(R.id.spn);
        tiltm = findViewById(R.id.tiltm);
        tiltm.setTypeface(AppConst.font_regular(context));

        tildt = findViewById(R.id.tildt);
        tildt.setTypeface(AppConst.font_regular(context));

        lltm = findViewById(R.id.lltm);
        lltm.setVisibility(View.GONE);

        cctm = findViewById(R.id.cc_tm);

        etdate.setOnClickListener(this);
        ettime.setOnClickListener(this);

        btncontinue.setOnClickListener(this);

        // Tags receive the server formats (yyyyMMdd and hms) and texts the display formats
        // (ddMMyyyy and hm), all parsed from the same stored start time.
        etdate.setTag(dateTimeFormat.yyyyMMdd.format(dateTimeFormat.convertStringToDate(order.getAppointment_start_time(), dtfmt)));
        ettime.setTag(dateTimeFormat.hms.format(dateTimeFormat.convertStringToDate(order.getAppointment_start_time(), dtfmt)));
        etdate.setText(dateTimeFormat.ddMMyyyy.format(dateTimeFormat.convertStringToDate(order.getAppointment_start_time(), dtfmt)));
        ettime.setText(dateTimeFormat.hm.format(dateTimeFormat.convertStringToDate(order.getAppointment_start_time(), dtfmt)));

        // Clears the rows and spinner list so the loop below starts from empty.
        llservices.removeAllViews();
        sList.clear();
        DBWaiter db = new DBWaiter(context);
        // The placeholder at position 0 makes the adapter list non-empty and lets the listeners
        // treat position 0 as no provider chosen.
        Waiter w = new Waiter();
        w.setUser_id(0);
        w.setUser_name(context.getString(R.string.btn_select));
        wList.add(w);
        wList.addAll(db.getSPs());
        List<String> userids = new ArrayList<>();
        List<String> users = new ArrayList<>();
        // userids and users are filled in the same order, so a user id's index is also its spinner
        // position; the label falls back to the user name when the full name is null or blank.
        for (Waiter wi : wList) {
            userids.add(wi.getUser_id().toString());
            if (wi.getFull_name() != null && wi.getFull_name().trim().length() > 0)
                users.add(wi.getFull_name());
            else
                users.add(wi.getUser_name());
        }
        // Always true because of the placeholder, so the first-detail lookup below always runs.
        if (users.size() > 0) {

            ArrayAdapter<String> s = new ArrayAdapter<String>(context, R.layout.business_type_row, R.id.txt, users);
            spnsp.setAdapter(s);
            // Preselects the provider of the first order detail only when that id is non-empty and
            // present among the loaded providers; otherwise the placeholder stays selected.
            if (order.getOrder_details().get(0).getUser_id() != null && !order.getOrder_details().get(0).getUser_id().isEmpty() && userids.contains(order.getOrder_details().get(0).getUser_id()))
                spnsp.setSelection(userids.indexOf(order.getOrder_details().get(0).getUser_id()));
        }

        for (int k = 0; k < order.getOrder_details().size(); k++) {
            OrderDetailPojo od = order.getOrder_details().get(k);
            // Each service row shows the dish name; its own spinner and container are hidden, and
            // this local spnsp shadows the provider spinner field.
            View v = LayoutInflater.from(context).inflate(R.layout.service_row, null);
            TextView tvservice = v.findViewById(R.id.tvservice);
            tvservice.setText(od.getDishname());
            Spinner spnsp = v.findViewById(R.id.spnsp);
            spnsp.setTag(od.getOrderdetailid());
            spnsp.setVisibility(View.GONE);
            LinearLayout llspn = v.findViewById(R.id.llspn);
            llspn.setVisibility(View.GONE);
            sidList.add(od.getDishid());

            sList.add(spnsp);
            llservices.addView(v);

            // Durations come from the local dish table; null or empty values add nothing, and
            // Integer.parseInt throws NumberFormatException on non-numeric text.
            DBDishes db_d = new DBDishes(context);
            DishPojo dp = db_d.getDishData(od.getDishid(), context, null);
            if (dp.getService_duration() != null && !dp.getService_duration().isEmpty())
                tot_ser_tm += Integer.parseInt(dp.getService_duration());
            if (dp.getBuffer_duration() != null && !dp.getBuffer_duration().isEmpty())
                tot_ser_tm += Integer.parseInt(dp.getBuffer_duration());
        }

        etdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Falls back to the current day when the date tag is empty; cal is used only to
                // get the weekday name sent with the request.
                Calendar cal = Calendar.getInstance();
                if (etdate.getTag() != null && !etdate.getTag().toString().isEmpty())
                    cal.setTime(dateTimeFormat.convertStringToDate(etdate.getTag().toString(), dateTimeFormat.yyyyMMdd));

                // Only reloads slots once a real provider is chosen; the old time is cleared first
                // because it may not be free on the new date.
                if (spnsp.getSelectedItemPosition() != 0) {
                    ettime.setText("");
                    ettime.setTag("");
                    getTimingSlot(cctm, wList.get(spnsp.getSelectedItemPosition()).getUser_id().toString(), etdate.getTag().toString(), dateTimeFormat.eeee.format(cal.getTime()), ettime);
                }
            }
        });

        spnsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ettime.setText("");
                ettime.setTag("");
                // Position 0 shows the plain time field and hides the slot chips; any other
                // position hides the plain field, shows the chips and fetches that provider's
                // slots for the chosen date.
                if (position == 0) {
                    tiltm.setVisibility(View.VISIBLE);
                    lltm.setVisibility(View.GONE);
                } else {
                    tiltm.setVisibility(View.GONE);
                    lltm.setVisibility(View.VISIBLE);
                    // Skips the request while no date tag is set, since both the date and its
                    // weekday are derived from that tag.
                    if (etdate.getTag() != null && !etdate.getTag().toString().isEmpty()) {
                        getTimingSlot(cctm, wList.get(position).getUser_id().toString(), etdate.getTag().toString(),
                                dateTimeFormat.eeee.format(dateTimeFormat.convertStringToDate(etdate.getTag().toString(), dateTimeFormat.yyyyMMdd)), ettime);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == etdate) {
            Calendar mcurrentDate = Calendar.getInstance();
            // The picker opens on the currently chosen date, or on today when the tag is blank.
            if (etdate.getTag() != null && etdate.getTag().toString().trim().length() > 0)
                mcurrentDate.setTime(dateTimeFormat.convertStringToDate(etdate.getTag().toString(), dateTimeFormat.yyyyMMdd));
            dateTimeFormat.openDateTimePicker(context, etdate, dateTimeFormat.ddMMyyyy, dateTimeFormat.yyyyMMdd, 0, new Date().getTime(), mcurrentDate, false);

        } else if (v == ettime) {
            Calendar mcurrentDate = Calendar.getInstance();
            // Same idea for time: the picker starts at the chosen slot parsed from the hms tag,
            // otherwise at the current time.
            if (ettime.getTag() != null && ettime.getTag().toString().trim().length() > 0)
                mcurrentDate.setTime(dateTimeFormat.convertStringToDate(ettime.getTag().toString(), dateTimeFormat.hms));
            dateTimeFormat.openTimePicker(context, ettime, dateTimeFormat.hm, dateTimeFormat.hms, mcurrentDate);

        } else if (v == btncontinue) {
            // Checks the date first, then the time, and marks only the first empty field with an
            // error.
            if (etdate.getText().toString().trim().length() == 0)
                etdate.setError(getString(R.string.empty_appointment_date));
            else if (ettime.getText().toString().trim().length() == 0)
                ettime.setError(getString(R.string.empty_appointment_time));
            else {
                JSONArray ja = new JSONArray();
                try {
                    // Every service row gets the single provider chosen in the top spinner, so all
                    // services in the appointment go to the same provider.
                    for (Spinner s : sList) {
                        JSONObject jo = new JSONObject();
                        jo.put("order_detail_id", s.getTag().toString());
                        jo.put("user_id", wList.get(spnsp.getSelectedItemPosition()).getUser_id());
                        ja.put(jo);
                    }

                    // Joins the date and time tags with a space so the result parses with dtfmt;
                    // this relies on both tags holding server-format values.
                    String from_tm = etdate.getTag().toString() + " " + ettime.getTag().toString();

                    // end time = start time plus total service and buffer minutes
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateTimeFormat.convertStringToDate(from_tm, dtfmt));
                    // Adds the total duration to the start; for example, a 10:00:00 start with
                    // tot_ser_tm of 105 gives an end of 11:45:00 on the same day.
                    cal.add(Calendar.MINUTE, tot_ser_tm);

                    Log.d(TAG, from_tm + " " + dtfmt.format(cal.getTime()));
                    Log.d(TAG, "" + ja);
                    updateAppointment(from_tm, dtfmt.format(cal.getTime()), ja.toString());
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Sends the order id, the new start and end and the JSON list of detail-to-provider pairs;
     * only a body with success 1 sets RESULT_OK with the launching intent and closes the screen,
     * while other outcomes just hide the loading dialog and leave the form open.
     */
    void updateAppointment(String from_dt, String to_dt, String items) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AppointmentAPI.class).updateAppointment(M.getRestID(context), M.getRestUniqueID(context), order.getOrder_id(), from_dt, to_dt, items).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo sSuccess = response.body();
                        if (sSuccess != null && sSuccess.getSuccess() == 1) {
                            setResult(RESULT_OK, getIntent());
                            AppointmentUpdateActivity.this.finish();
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
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Asks the server for free slots of provider spid on the given date and weekday for the booked
     * dishes, then renders them as single-choice chips whose selection fills ettm.
     */
    void getTimingSlot(ChipCloud cc_tm, String spid, String date, String day, EditText ettm) {
        String csidlist = TextUtils.join(",", sidList);
        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            APIServiceHeader.createService(context, AppointmentAPI.class).getTimingSlot(M.getRestID(context), M.getRestUniqueID(context), spid, date, day, csidlist).enqueue(new Callback<TimingSlotPojo>() {
                @Override
                public void onResponse(Call<TimingSlotPojo> call, Response<TimingSlotPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        TimingSlotPojo timingSlotPojo = response.body();
                        if (timingSlotPojo != null) {
                            // The comma-separated timing string becomes the chip labels;
                            // getSuccess() is compared with equals, so a null success value would
                            // throw here.
                            if (timingSlotPojo.getSuccess().equals("1") && timingSlotPojo.getTiming() != null && !timingSlotPojo.getTiming().isEmpty()) {
                                String[] tms = timingSlotPojo.getTiming().split(",");
                                new ChipCloud.Configure().chipCloud(cc_tm)
                                        .selectedFontColor(getResources().getColor(R.color.white))
                                        .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                                        .selectTransitionMS(500)
                                        .deselectTransitionMS(250)
                                        .mode(ChipCloud.Mode.SINGLE)
                                        .labels(tms)
                                        .typeface(AppConst.font_medium(context))
                                        .allCaps(false)
                                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                                        .gravity(FlowLayout.Gravity.CENTER)
                                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                                        .chipListener(new ChipListener() {
                                            @Override
                                            public void chipSelected(int index) {
                                                // The chosen slot label is stored as both tag and
                                                // text, so the submitted time uses the server's own
                                                // slot format.
                                                ettm.setTag(tms[index]);
                                                ettm.setText(tms[index]);
                                            }

                                            @Override
                                            public void chipDeselected(int index) {
                                                ettm.setTag("");
                                                ettm.setText("");
                                            }
                                        })
                                        .build();
                                cc_tm.setVisibility(View.VISIBLE);
                                // If the original start time, formatted as hms, is among the
                                // offered slots, its chip is selected so an unchanged provider and
                                // date keep the current booking highlighted.
                                List<String> tm_list = new ArrayList<>(Arrays.asList(timingSlotPojo.getTiming().split(",")));
                                if (tm_list.contains(dateTimeFormat.hms.format(dateTimeFormat.convertStringToDate(order.getAppointment_start_time(), dtfmt))))
                                    cc_tm.setSelectedChip(tm_list.indexOf(dateTimeFormat.hms.format(dateTimeFormat.convertStringToDate(order.getAppointment_start_time(), dtfmt))));
                            } else {
                                // When no slots are returned, the server's message is shown in a
                                // dialog, or a default toast if there is none, and the time and
                                // chips are cleared so a stale slot cannot be submitted.
                                if (timingSlotPojo.getMessage() != null && !timingSlotPojo.getMessage().isEmpty()) {
                                    new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                            .setTitle("")
                                            .setMessage(timingSlotPojo.getMessage())
                                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                            })
                                            .create().show();
                                } else
                                    Toast.makeText(context, getString(R.string.empty_timeslot_alert), Toast.LENGTH_SHORT).show();
                                ettm.setTag("");
                                ettm.setText("");
                                cc_tm.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TimingSlotPojo> call, Throwable t) {
                    // Network failures only close the loading dialog and leave the previous chips
                    // and time as they were.
                    M.hideLoadingDialog();
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, returning without a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog still shown by a pending request so it does not outlive this
        // activity.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
