/*
 * Lets staff finish an appointment by confirming its start and end times and choosing a waiter for
 * each ordered service, then posting the result to the server. onCreate reads the static order,
 * fills the two time fields and builds one spinner row per order detail from a placeholder plus
 * the waiters stored locally. onClick either opens a date-time picker for a time field or checks
 * the times and builds a JSON array of detail and user ids. updateAppointment sends that array
 * and, on success, closes with RESULT_OK. The order must be assigned before the activity starts,
 * because onCreate dereferences it right away.
 */
package com.brileno.royalpos;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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

import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentCompleteActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "AppointmentCompleteActivity";
    Button btncontinue;
    /**
     * Shared by onCreate and updateAppointment; if it is still null when the activity is created,
     * the first getter call throws NullPointerException.
     */
    public static Order_DetailsPojo order;
    LinearLayout llservices;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    /**
     * dtfmt is the form kept in each time field's tag and sent to the server, while dttmfmt is the
     * form shown as the field's text.
     */
    SimpleDateFormat dtfmt = dateTimeFormat.ymdhms;
    SimpleDateFormat dttmfmt = dateTimeFormat.dmyhm;

    String clicklayout;
    Context context;
    ConnectionDetector connectionDetector;
    /**
     * sList keeps spinners in row order; wList positions match each spinner adapter's positions,
     * so a selected position maps straight back to a Waiter.
     */
    List<Spinner> sList = new ArrayList<>();
    List<Waiter> wList = new ArrayList<>();
    EditText etstart, etend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {//protrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {//landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_complete_appointment);
        // initialize toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((TextView) findViewById(R.id.tvheading)).setText(getString(R.string.activity_title_complete_appointment));

        context = this;
        connectionDetector = new ConnectionDetector(context);
        llservices = findViewById(R.id.llitems);
        etstart = findViewById(R.id.etstart);
        etstart.setTypeface(AppConst.font_regular(context));
        etend = findViewById(R.id.etend);
        etend.setTypeface(AppConst.font_regular(context));
        btncontinue = findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_regular(context));
        btncontinue.setText(getString(R.string.btn_finish));

        etstart.setOnClickListener(this);
        etend.setOnClickListener(this);
        btncontinue.setOnClickListener(this);

        // The tag holds the machine-readable time that is later parsed and submitted, and the text
        // holds the display form of the same value.
        etstart.setTag(order.getAppointment_start_time());
        etend.setTag(order.getAppointment_end_time());
        etstart.setText(dttmfmt.format(dateTimeFormat.convertStringToDate(order.getAppointment_start_time(), dtfmt)));
        etend.setText(dttmfmt.format(dateTimeFormat.convertStringToDate(order.getAppointment_end_time(), dtfmt)));

        // the end time defaults to now
        Date cDate = new Date();
        etend.setText(dttmfmt.format(cDate));
        etend.setTag(dtfmt.format(cDate));

        llservices.removeAllViews();
        sList.clear();
        DBWaiter dbWaiter = new DBWaiter(context);
        // Position 0 is a placeholder with id 0, so a spinner left on it submits user_id 0.
        Waiter s = new Waiter();
        s.setUser_id(0);
        s.setUser_name(context.getString(R.string.btn_select));
        wList.add(s);
        wList.addAll(dbWaiter.getSPs());

        // Ids and Names are built in the same order as wList; a blank or null full name falls back
        // to the user name.
        List<String> Ids = new ArrayList<>();
        List<String> Names = new ArrayList<>();
        for (Waiter w : wList) {
            // Ids are kept as strings so they can be matched against the detail's string user id
            // below.
            Ids.add(w.getUser_id().toString());

            if (w.getFull_name() != null && w.getFull_name().trim().length() > 0)
                Names.add(w.getFull_name());
            else
                Names.add(w.getUser_name());
        }

        for (int i = 0; i < order.getOrder_details().size(); i++) {
            OrderDetailPojo od = order.getOrder_details().get(i);
            View rowView = LayoutInflater.from(context).inflate(R.layout.service_row, null);

            TextView tvservice = rowView.findViewById(R.id.tvservice);
            tvservice.setText(od.getDishname());
            Spinner spnsp = rowView.findViewById(R.id.spnsp);
            // The spinner tag carries the order detail id, which is read back as order_detail_id
            // when the form is submitted.
            spnsp.setTag(od.getOrderdetailid());
            ImageView ivdowno = rowView.findViewById(R.id.spn);

            if (Names.size() > 0) {
                ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(context,
                        R.layout.business_type_row, R.id.txt, Names);
                spnsp.setAdapter(catAdapter);
                // Preselects the waiter already assigned to the detail; for example, a detail user
                // id "7" found at Ids index 3 selects row 3, while an unknown or empty id leaves
                // the placeholder at 0.
                if (od.getUser_id() != null && !od.getUser_id().isEmpty() && Ids.contains(od.getUser_id()))
                    spnsp.setSelection(Ids.indexOf(od.getUser_id()));
            }
            // The arrow image opens the same dropdown as tapping the spinner.
            ivdowno.setOnClickListener(view -> {
                spnsp.performClick();
            });
            sList.add(spnsp);

            llservices.addView(rowView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == etstart) {
            clicklayout = "start";
            // The picker opens at the time stored in the tag, or at the current time when the tag
            // is blank.
            Calendar existingCal = Calendar.getInstance();
            if (etstart.getTag() != null && etstart.getTag().toString().trim().length() > 0)
                existingCal.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), dtfmt));
            dateTimeFormat.openDateTimePicker(context, etstart, dttmfmt, dtfmt, 0, 0, existingCal, true);

        } else if (view == etend) {
            clicklayout = "end";
            Calendar existingCal = Calendar.getInstance();
            if (etend.getTag() != null && etend.getTag().toString().trim().length() > 0)
                existingCal.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), dtfmt));
            // onCreate sets the button text to the finish label, so this yields the current time
            // in milliseconds as the picker's minimum, keeping the end from being earlier than
            // now; any other text would give 0.
            long mindate = btncontinue.getText().toString().equals(getString(R.string.btn_finish)) ? new Date().getTime() : 0;
            dateTimeFormat.openDateTimePicker(context, etend, dttmfmt, dtfmt, mindate, 0, existingCal, true);

        } else if (view == btncontinue) {
            JSONArray jarray = new JSONArray();
            try {
                // Both tags are parsed in dtfmt form; equal times pass, but a start of 10:30 with
                // an end of 10:00 shows the alert and sends nothing.
                Date sdt = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), dtfmt);
                Date edt = dateTimeFormat.convertStringToDate(etend.getTag().toString(), dtfmt);

                if (sdt.after(edt)) {
                    Toast.makeText(context, getString(R.string.time_validate_alert_msg), Toast.LENGTH_SHORT).show();
                } else {
                    for (Spinner sp : sList) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("order_detail_id", sp.getTag().toString());
                        // The selected position indexes wList directly, which works only because
                        // each adapter was built from Names in wList order.
                        jobj.put("user_id", wList.get(sp.getSelectedItemPosition()).getUser_id());
                        jarray.put(jobj);
                    }

                    // The tag values are sent, not the displayed text, so the server receives
                    // dtfmt strings.
                    updateAppointment(etstart.getTag().toString(), etend.getTag().toString(), jarray.toString());
                }
            } catch (JSONException e) {
            }

        }
    }

    void updateAppointment(String start, String end, String jarray) {
        // Without a connection no request is made and only a toast is shown.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            AppointmentAPI apiInterface = APIServiceHeader.createService(context, AppointmentAPI.class);
            Call<SuccessPojo> call = apiInterface.updateAppointment(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    order.getOrder_id(),
                    start, end, jarray);

            // The call runs asynchronously, and Retrofit delivers the callbacks on the Android
            // main thread, so they can touch the UI and finish the activity.
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo sp = response.body();
                        // Only a body with success equal to 1 returns RESULT_OK with the launching
                        // intent and closes the screen; any other reply just dismisses the dialog
                        // and leaves the form open.
                        if (sp != null && sp.getSuccess() == 1) {
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    } else M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) this.onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
