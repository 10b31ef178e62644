/*
 * Shows stock items grouped by expiry window for one chosen category, fetched from the server
 * report call. On view creation the days spinner is filled locally and an async category request
 * starts; its callback prepends an "all" entry, fills the category spinner and loads the first
 * report. Spinner selections and swipe-to-refresh all go through getData, which reads both spinner
 * positions, turns the days label into a request value and swaps in a new list adapter on success.
 * categoryList doubles as a readiness flag: while it is empty getData returns at once, so nothing
 * can be requested before categories arrive.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.RExpiryStockAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RExpiryStockPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportExpiryDateStockFragment extends Fragment implements View.OnClickListener {

    String TAG = "ReportExpiryDateStockFragment";
    View view;
    Context context;
    RecyclerView rv;
    RExpiryStockAdapter adapter;
    ConnectionDetector connectionDetector;
    Spinner spncat, spndays;
    ImageView ivcat, ivdays;
    /**
     * Labels shown in the days spinner; getData turns the selected label back into the request
     * value, so labels must keep the "<number> <txt_days>" form.
     */
    ArrayList<String> daysList = new ArrayList<>();
    /**
     * Display names built in the same order as categoryList, so a category spinner position
     * indexes categoryList directly.
     */
    ArrayList<String> catList = new ArrayList<>();
    /**
     * Loaded categories, with the synthetic "all" entry at index 0; empty until the category
     * request succeeds with at least one item.
     */
    List<CuisineListPojo> categoryList = new ArrayList<>();
    SwipeRefreshLayout srl;

    public ReportExpiryDateStockFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_report_expiry_date_stock, container, false);
        context = getActivity();
        connectionDetector = new ConnectionDetector(getActivity());
        rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        spncat = (Spinner) view.findViewById(R.id.spncat);
        spndays = (Spinner) view.findViewById(R.id.spndays);
        ivcat = (ImageView) view.findViewById(R.id.ivspncat);
        ivdays = (ImageView) view.findViewById(R.id.ivspndays);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        setSpinner();
        ivcat.setOnClickListener(this);
        ivdays.setOnClickListener(this);
        // getData stops the refresh indicator itself on every path, including the early return
        // when categories are not loaded.
        srl.setOnRefreshListener(() -> getData());
        spncat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        spndays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The days spinner is filled before categories arrive, so its selections are
                // ignored until categoryList has entries.
                if (!categoryList.isEmpty())
                    getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        return view;
    }

    /**
     * Clears all three lists first so a rebuilt view does not append duplicates, then fires the
     * category request; the category spinner is only filled later in that request's callback,
     * while the days options are filled right away.
     */
    void setSpinner() {
        categoryList.clear();
        catList.clear();
        daysList.clear();
        getAllCategory();
        daysList.add("30 " + getString(R.string.txt_days));
        daysList.add("60 " + getString(R.string.txt_days));
        daysList.add("90 " + getString(R.string.txt_days));
        daysList.add("120 " + getString(R.string.txt_days));
        daysList.add("180 " + getString(R.string.txt_days));
        // The "all" option is last, so the final spinner position maps to "all" in getData and the
        // others to 30, 60, 90, 120 or 180.
        daysList.add(context.getString(R.string.txt_all));

        ArrayAdapter dataAdapter = new ArrayAdapter(context, R.layout.spinner_primary_row, R.id.txt, daysList);
        spndays.setAdapter(dataAdapter);

    }

    @Override
    public void onClick(View v) {
        if (v == ivcat)
            spncat.performClick();
        else if (v == ivdays)
            spndays.performClick();
    }

    private void getData() {
        // Categories not loaded yet, so there is nothing to select
        if (categoryList.isEmpty()) {
            if (srl.isRefreshing())
                srl.setRefreshing(false);
            return;
        }
        // Safe to index because categoryList and the spinner's catList were built in the same
        // order; position 0 is the "all" entry.
        String catid = categoryList.get(spncat.getSelectedItemPosition()).getCuisine_id();
        String days = daysList.get(spndays.getSelectedItemPosition());
        // Strips the localized suffix to leave the number, e.g. "90 " plus txt_days becomes "90";
        // the "all" label becomes the literal "all".
        days = days.equals(context.getString(R.string.txt_all)) ? "all" :
                days.replaceAll(" " + context.getString(R.string.txt_days), "");

        if (connectionDetector.isConnectingToInternet()) {
            // Closes a loading dialog still open from an earlier request before opening a new one.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AdminAPI.class)
                    .expiryStockReport(M.getRestID(context), M.getRestUniqueID(context), days, catid)
                    .enqueue(new Callback<List<RExpiryStockPojo>>() {
                        @Override
                        public void onResponse(Call<List<RExpiryStockPojo>> call, Response<List<RExpiryStockPojo>> response) {
                            if (response.isSuccessful()) {
                                List<RExpiryStockPojo> rExpiryStockPojoList = response.body();
                                if (rExpiryStockPojoList != null) {
                                    // Each successful response replaces the adapter, so rows from
                                    // the previous filter are dropped; an error or null body
                                    // leaves the old rows on screen.
                                    adapter = new RExpiryStockAdapter(rExpiryStockPojoList, context);
                                    rv.setAdapter(adapter);
                                }
                            }
                            M.hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(Call<List<RExpiryStockPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
        // Runs right after the request is queued, not when it completes; the loading dialog is
        // what covers the wait.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }

    private void getAllCategory() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .getCuisines(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<CuisineListPojo>>() {
                @Override
                public void onResponse(Call<List<CuisineListPojo>> call, Response<List<CuisineListPojo>> response) {
                    if (response.isSuccessful()) {

                        List<CuisineListPojo> cuisineListPojoList = response.body();

                        // A null or empty category response leaves categoryList empty, which keeps
                        // getData disabled and leaves the report blank.
                        if (cuisineListPojoList != null && cuisineListPojoList.size() > 0) {
                            // Added at index 0 so the first spinner position requests all
                            // categories.
                            categoryList.add(new CuisineListPojo("all", context.getString(R.string.txt_all), ""));
                            categoryList.addAll(cuisineListPojoList);
                            for (CuisineListPojo c : categoryList) {
                                catList.add(c.getCuisine_name());
                            }
                            ArrayAdapter dataAdapter = new ArrayAdapter(context, R.layout.spinner_primary_row, R.id.txt, catList);
                            spncat.setAdapter(dataAdapter);
                            // Loads the report for the default selections once category ids are
                            // available.
                            getData();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<CuisineListPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }
}
