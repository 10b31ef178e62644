/*
 * Lists the records returned by the server's poList call for a chosen date range and status, and
 * shows them in a RecyclerView through POAdapter. onCreate builds the views, defaults the range to
 * the first of the month through today, wires the status spinner to status codes and then calls
 * getData once. Each date field holds two values: human-readable text for display and a yyyyMMdd
 * tag, and only the tag is sent or compared. Later fetches happen only when the search button is
 * tapped or an "updatePO" string arrives on EventBus; changing the spinner or dates alone does not
 * reload the list.
 */
package com.brileno.royalpos.inventory;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.inventory.POAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.POPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class POListActivity extends AppCompatActivity implements View.OnClickListener {

    Spinner spnstatus;
    EditText etstart,etend;
    ImageView ivspn;
    /**
     * Stays false unless the inflated layout contains po_detail_container; the value is handed to
     * every POAdapter that getData creates.
     */
    boolean mTwoPane;
    RecyclerView rv;
    Context context;
    /**
     * Both come from intent extras. action "history" hides the status filter and is passed to the
     * adapter, and stockType "history" makes getData send status "1" whatever the spinner shows.
     */
    String stockType,action;
    TextView tvnodata,ivsearch1;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * These initializers read dateTimeFormat, so they must stay below its declaration. defaultfmt
     * produces the tags that are parsed and sent to the server, and dtfmt produces the visible
     * text.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_po_list);
        context = this;

        new MemoryCache();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.stock_accept));

        tvnodata = (TextView) findViewById(R.id.tvnodata);

        rv = (RecyclerView) findViewById(R.id.rvlist);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        spnstatus = (Spinner) findViewById(R.id.spnstatus);
        // Starts at "1", the pending code, to match the pending entry selected at the end of
        // onCreate, so getData has a valid status even before the spinner listener fires.
        spnstatus.setTag("1");

        ivspn=(ImageView)findViewById(R.id.ivspn);
        ivspn.setOnClickListener(this);

        etstart=(EditText)findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);

        etend=(EditText)findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);

        ivsearch1=(TextView)findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);

        LinearLayout llstatus=(LinearLayout)findViewById(R.id.llstatus);

        action =getIntent().getStringExtra("action");
        stockType =getIntent().getStringExtra("stockType");
        if(action.equals("history")){
            tvheading.setText(context.getString(R.string.stock_request_history));
            llstatus.setVisibility(View.GONE);

        }

        // by default start date is 1st date of the month
        Calendar cal = Calendar.getInstance();
        // Only the day changes; for example the 17th of a month becomes the 1st of that same
        // month, with the time of day kept.
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // The text is what the user sees and the tag is what getData sends. Both are set here,
        // before getData runs, because getData reads the tags directly.
        etstart.setText(dtfmt.format(cal.getTime()));
        etstart.setTag(defaultfmt.format(cal.getTime()));

        // by default end date is today
        etend.setText(dtfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));

        // The guard avoids registering twice; onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (findViewById(R.id.po_detail_container) != null) {
            mTwoPane = true;
        }

        // The watcher is attached after the default dates are written, so those first setText
        // calls do not trigger it.
        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison is skipped until both tags hold text, because each tag is parsed
                // with defaultfmt.
                if (etstart.getTag()!=null && etend.getTag()!=null &&
                    !etstart.getTag().toString().isEmpty() && !etend.getTag().toString().isEmpty()){
                    Date dateStart = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                    Date dateEnd = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);


                    // If the new start is later than the end, the end is pulled up to match. For
                    // example, start moved to the 20th with end on the 10th makes both the 20th.
                    // Only etstart is watched, so this write to etend does not loop.
                    if(dateEnd.before(dateStart)){
                        etend.setText(etstart.getText().toString());
                        etend.setTag(etstart.getTag().toString());
                    }
                }
            }
        });

        final List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.txt_all));
        list.add(context.getString(R.string.txt_pending));
        list.add(context.getString(R.string.txt_dispatched));
        list.add(getString(R.string.partially_received));
        list.add(getString(R.string.closed));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_end_row, R.id.txt, list);
        adapter.setDropDownViewResource(R.layout.spinner_row);

        spnstatus.setAdapter(adapter);
        spnstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {


                // Maps the chosen label to the server status code by comparing strings: all→"all",
                // pending→"1", dispatched→"5", partially received→"2", closed→"3". The tag only
                // changes here; the list is reloaded later when search is tapped.
                if (list.get(position).equals(context.getString(R.string.txt_all))) {
                    spnstatus.setTag("all");
                } else if (list.get(position).equals(context.getString(R.string.txt_pending))) {
                    spnstatus.setTag("1");
                } else if (list.get(position).equals(context.getString(R.string.txt_dispatched))) {
                    spnstatus.setTag("5");
                } else if (list.get(position).equals(context.getString(R.string.partially_received))) {
                    spnstatus.setTag("2");
                } else if (list.get(position).equals(context.getString(R.string.closed))) {
                    spnstatus.setTag("3");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Index 1 is the pending entry, which agrees with the "1" tag set earlier.
        spnstatus.setSelection(1);

        getData();
    }

    /**
     * EventBus delivers posted String events to this method on the main thread. Only "updatePO"
     * causes a reload; any other string is ignored.
     */
    public void onEventMainThread(String ev) {
        if (ev.equals("updatePO")) {
            getData();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == etstart){
            Calendar cal = Calendar.getInstance();

            // The picker opens on the field's current date, or on today if the tag is empty.
            if(etstart.getTag()!=null && !etstart.getTag().toString().isEmpty()){
                cal.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            }

            // The picker receives the field together with both formats, so it has what it needs to
            // update the text and the tag that the watcher and getData read.
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, (new Date().getTime()), 0, cal, false);
        }
        else if(view == etend){
            Calendar cal = Calendar.getInstance();

            if(etend.getTag()!=null && !etend.getTag().toString().isEmpty()){
                cal.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            }

            // end date cannot be before the start date
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt,
                    defaultfmt, 0,
                    dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt)
                            .getTime(), cal, false);
        }
        else if(view == ivsearch1){
            getData();
        }
        else if(view == ivspn){
            // The arrow icon beside the spinner opens the spinner's dropdown.
            spnstatus.performClick();
        }
    }

    /**
     * Returns nothing; all results arrive asynchronously through the callback. Each successful
     * non-empty reply builds a fresh POAdapter that replaces the previous one. An empty or null
     * body shows the no-data text. A non-successful HTTP status leaves the current views as they
     * were.
     */
    public void getData(){
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            String rest_ID = M.getRestID(context);
            String uniqueID = M.getRestUniqueID(context);

            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<POPojo>> call = apiService.poList(rest_ID, uniqueID,
                    etstart.getTag().toString(), etend.getTag().toString(), stockType.equals("history")?"1":spnstatus.getTag().toString(), stockType);
            call.enqueue(new Callback<List<POPojo>>() {
                @Override
                public void onResponse(Call<List<POPojo>> call, Response<List<POPojo>> response) {
                    if (response.isSuccessful()) {
                        List<POPojo> list = response.body();
                        if (list != null && list.size() > 0) {
                            POAdapter itemHistoryAdapter = new POAdapter(list, context, mTwoPane,action);
                            rv.setAdapter(itemHistoryAdapter);
                            rv.setVisibility(View.VISIBLE);
                            tvnodata.setVisibility(View.GONE);

                        } else {
                            rv.setVisibility(View.GONE);
                            tvnodata.setVisibility(View.VISIBLE);

                        }
                    }
                }

                @Override
                public void onFailure(Call<List<POPojo>> call, Throwable t) {
                    // A failed call hides any earlier results rather than keeping stale rows on
                    // screen.
                    rv.setVisibility(View.GONE);
                    tvnodata.setVisibility(View.VISIBLE);
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so events stop reaching this
        // screen after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
