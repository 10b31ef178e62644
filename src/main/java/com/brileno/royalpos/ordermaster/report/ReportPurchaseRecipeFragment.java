/*
 * Shows a report of recipe purchases for a chosen date range. It loads today's range when the view
 * is built, and again on search, on pull-to-refresh and after date changes followed by a search.
 * getData sends the start and end tags to purchaseRecipeReport and shows the rows through
 * RStockPurchaseAdapter, or a no-data label. Each date field keeps its display text in dtfmt and
 * its request value in its tag in defaultfmt. The email menu sends the same tagged range, with the
 * typed addresses, as the recipe item purchase report.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.RStockPurchaseAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RPurchaseStockPojo;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportPurchaseRecipeFragment extends Fragment implements View.OnClickListener {

    String TAG = ReportPurchaseRecipeFragment.class.getSimpleName();
    View view;
    Menu menu;
    Context context;
    ConnectionDetector connectionDetector;
    SwipeRefreshLayout srl;
    TextView tvnodata, ivsearch, ivsearch1;
    RecyclerView rv;
    /**
     * Loaded from M in onCreateView before any request is built, and sent with every request from
     * this screen.
     */
    String restid, runid;
    DialogReportEmail dialogReportEmail;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd, dtfmt = dateTimeFormat.ddMMMMyyyy;
    /**
     * For both fields, text is only for display and the tag is what the server receives, so any
     * change to one must be made to the other.
     */
    EditText etstart, etend;

    public ReportPurchaseRecipeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add the email report item to the options menu.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_purchase_recipe, container, false);
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);

        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        tvnodata = (TextView) view.findViewById(R.id.tvnodata);
        ivsearch = (TextView) view.findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);

        ivsearch1 = (TextView) view.findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);

        // Hides the search button that does not fit the current orientation; whichever one remains
        // calls getData.
        if (AppConst.isPortrait(context))
            ivsearch.setVisibility(View.GONE);

        else
            ivsearch1.setVisibility(View.GONE);

        rv = (RecyclerView) view.findViewById(R.id.rvpur_recipe);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        etstart = (EditText) view.findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);

        etend = (EditText) view.findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);

        // The tags hold today in the request format. getData below reads them right away, so they
        // must exist first.
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));

        etstart.setText(dtfmt.format(new Date()));
        etend.setText(dtfmt.format(new Date()));

        getData();
        // Added only after the fields hold today's date, so setting them does not trigger this
        // watcher.
        this.etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // when start date changes, if end date is smaller, set to same as start
                Date dateStart = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                Date dateEnd = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                // Tags are parsed with defaultfmt and compared as dates. With start on the 10th
                // and end on the 8th, the end is reset to the 10th in both text and tag. A later
                // end is left alone.
                if (dateEnd.before(dateStart)) {
                    etend.setText(etstart.getText().toString());
                    etend.setTag(etstart.getTag().toString());
                }
            }
        });
        // Pull-to-refresh reruns getData with whatever the tags hold now.
        srl.setOnRefreshListener(() -> getData());
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == etstart) {
            // Seeded from the field's current tag, so reopening the picker shows the last chosen
            // date.
            Calendar minDateCal = Calendar.getInstance();
            minDateCal.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0, minDateCal, false);
        }

        else if (view == etend) {
            Calendar minDateCal = Calendar.getInstance();
            minDateCal.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // The start field's tag is read again here, so this call always uses the latest start
            // date.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), minDateCal, false);
        }
        else if (view == ivsearch || view == ivsearch1) {
            getData();
        }
    }


    /**
     * Each successful non-empty response replaces the adapter with a new one rather than updating
     * the old list. An empty or null body shows tvnodata and hides the list.
     */
    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // Closes a loading dialog still open from an earlier call, since M keeps one shared
            // dialog.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();

            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AdminAPI.class)
                    .purchaseRecipeReport(restid,runid, etstart.getTag().toString(), etend.getTag().toString())
                    .enqueue(new Callback<List<RPurchaseStockPojo>>() {
                @Override
                public void onResponse(Call<List<RPurchaseStockPojo>> call, Response<List<RPurchaseStockPojo>> response) {

                    if (response.isSuccessful()) {
                        List<RPurchaseStockPojo> stock = response.body();
                        // A server error status skips this block, so the list keeps its previous
                        // contents.
                        if (stock != null && stock.size() > 0) {
                            tvnodata.setVisibility(View.GONE);
                            rv.setVisibility(View.VISIBLE);
                            RStockPurchaseAdapter adapter = new RStockPurchaseAdapter(stock, context);
                            rv.setAdapter(adapter);
                        } else {
                            tvnodata.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                        }
                    }
                    // Reached for both successful and unsuccessful HTTP statuses.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<RPurchaseStockPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Shown on any failure of the call, such as a timeout or a parse error.
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });

        } else
            M.showToast(context, getString(R.string.no_internet_error));
        // Reached right after the request is queued, so the spinner stops before results come
        // back.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items so the menu holds only what menu_email_report adds.
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.menu_email_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_email) {
            // The dialog is stored in a field because the lambda reads its elist when the user
            // confirms.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), (view) -> {
                if (dialogReportEmail.elist != null && dialogReportEmail.elist.size() > 0) {
                    // Joins the entries with commas and no spaces: "a" and "b" give "a,b".
                    String emailcs = TextUtils.join(",", dialogReportEmail.elist);
                    sendEmail(etstart.getTag().toString(), etend.getTag().toString(), null, null, null, emailcs);
                } else
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
            });
            dialogReportEmail.show();

        }
        // Falls through to super even after handling the email item.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Sends with nulls for category, brand and item; only the range and addresses come from this
     * screen. The fixed type string names the recipe item purchase report.
     */
    private void sendEmail(String startdate, String endate, String cat_id, String brand_id, String itemid, String email_ids) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AdminAPI.class)
                    .sendReportEmail(restid,runid, startdate, endate, cat_id, brand_id, itemid, email_ids, "recipe_item_purchase_report", null)
                    .enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo data = response.body();
                        if (data != null) {
                            // The toast text is the server's send_email value.
                            Toast.makeText(context, data.getSend_email(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });

        } else
            M.showToast(context, getString(R.string.no_internet_error));
        // Stops a spinner only if a pull already started one; sendEmail itself never sets it.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // Prevents the shared loading dialog from staying on screen after the fragment is gone.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
}
