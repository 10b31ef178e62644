/*
 * Shows an expiry-date stock report that can be filtered by category and by a day window.
 * onCreateView binds the views and calls setSpinner, which fills the day spinner at once and
 * starts an asynchronous category fetch. When categories arrive, the category spinner is filled
 * and getData runs the first report request. After that, the search icon and swipe-to-refresh both
 * call getData again, which reads the two spinner positions and replaces the list adapter with the
 * rows returned.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.RExpiryStockAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RExpiryStockPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReportExpiryDateStockFragment extends Fragment implements View.OnClickListener {

    String TAG = "ReportExpiryDateStockFragment";
    Context context;
    ConnectionDetector connectionDetector;
    View view;
    RecyclerView rv;
    Spinner spncat, spndays;
    ImageView ivcat, ivdays, ivsearch;
    SwipeRefreshLayout srl;

    /**
     * Day labels in spinner order; getData reads the label at the day spinner's selected position
     * and turns it back into a request value.
     */
    ArrayList<String> daysList = new ArrayList<>();
    ArrayList<String> catList = new ArrayList<>();
    /**
     * categoryList and catList are filled together in the same order, so a category spinner
     * position indexes both; catList holds only the names shown in the spinner.
     */
    List<CuisineListPojo> categoryList = new ArrayList<>();

    RExpiryStockAdapter adapter;
    public ReportExpiryDateStockFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_report_expiry_date_stock, container, false);

        // The activity context taken here is used for every later string lookup, dialog, toast and
        // service call, including those in network callbacks.
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        spncat = view.findViewById(R.id.spncat);
        spndays = view.findViewById(R.id.spndays);

        ivcat = view.findViewById(R.id.ivspncat);
        ivdays = view.findViewById(R.id.ivspndays);
        ivsearch = view.findViewById(R.id.ivsearch);
        srl = view.findViewById(R.id.srl);
        setSpinner();


        ivcat.setOnClickListener(this);
        ivdays.setOnClickListener(this);
        ivsearch.setOnClickListener(this);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        return view;
    }

    /**
     * The three lists are fields, so they outlive the view; clearing them first stops entries from
     * doubling when the view is created again. The day spinner is ready when this returns, but the
     * category spinner only gets an adapter later, inside the category callback.
     */
    void setSpinner(){
        categoryList.clear();
        catList.clear();
        daysList.clear();

        getAllCategory();

        // Each label is the number, a space and the localized days word; getData strips exactly
        // that suffix to recover the number.
        daysList.add(30+" "+getString(R.string.txt_days));
        daysList.add(60+" "+getString(R.string.txt_days));
        daysList.add(90+" "+getString(R.string.txt_days));
        daysList.add(120+" "+getString(R.string.txt_days));
        daysList.add(180+" "+getString(R.string.txt_days));
        // The final "all" label is matched by getData and sent as the literal value all.
        daysList.add(context.getString(R.string.txt_all));

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text_row, R.id.txt, daysList);
        spndays.setAdapter(categoryAdapter);
    }

    @Override
    public void onClick(View view) {
        // The image views sit beside the spinners and open their dropdowns through performClick.
        if (view == ivcat){
            spncat.performClick();
        }
        else if (view == ivdays) {
            spndays.performClick();
        }
        else if (view == ivsearch) {
            getData();
        }
    }

    /**
     * Builds the report request from the current spinner selections; with no connection it only
     * shows a toast.
     */
    private void getData() {

        int catPos = spncat.getSelectedItemPosition();
        // Before the categories load, the category spinner has no adapter and its selected
        // position is -1, so the method stops here and only ends any swipe refresh.
        if (catPos < 0 || catPos >= categoryList.size()) {
            if (srl.isRefreshing())
                srl.setRefreshing(false);
            return;
        }
        String cuisineid = categoryList.get(catPos).getCuisine_id();
        String days = daysList.get(spndays.getSelectedItemPosition());
        String reportday = "";
        if (days.equals(context.getString(R.string.txt_all))){
            reportday = "all";
        }
        else{
            // For a label made of 90, a space and the days word, removing the suffix leaves 90,
            // which is sent as the day value.
            reportday = days.replaceAll(" "+context.getString(R.string.txt_days),"");
        }

        if (connectionDetector.isConnectingToInternet()) {
            //showing Loading
            if (M.pDialog != null) {
                // Any loading dialog still open is closed first, so that only one is shown at a
                // time.
                if (M.pDialog.isShowing()) {
                    M.hideLoadingDialog();
                }
            }
            M.showLoadingDialog(context);
            AdminAPI adminCall = APIServiceHeader.createService(context, AdminAPI.class);

            Call<List<RExpiryStockPojo>> call = adminCall
                    .expiryStockReport(M.getRestID(context), M.getRestUniqueID(context), reportday, cuisineid);

            call.enqueue(new Callback<List<RExpiryStockPojo>>() {
                @Override
                public void onResponse(Call<List<RExpiryStockPojo>> call, Response<List<RExpiryStockPojo>> response) {
                    if (response.isSuccessful()) {
                        List<RExpiryStockPojo> list = response.body();

                        if (list != null)
                        {
                            // Every successful response builds a new adapter that replaces the
                            // previous rows; a null body leaves the previous rows on screen.
                            adapter = new RExpiryStockAdapter(list,context);
                            rv.setAdapter(adapter);
                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);

                    }

                    // The dialog is closed on both successful and error responses, and in
                    // onFailure below.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<RExpiryStockPojo>> call, Throwable t) {
                    Log.d("response:", "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }

            });
        } else {

            M.showToast(context, getString(R.string.no_internet_error));
        }

        // The refresh indicator is stopped as soon as the request is queued, not when the response
        // arrives; the loading dialog covers the wait.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
    }


    /**
     * Loads the categories for the category spinner; on success it also triggers the first report
     * load through getData.
     */
    private void getAllCategory() {
        if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            return;
        }
        M.showLoadingDialog(context);

        CuisineDishAPI cuisineDishCall = APIServiceHeader.createService(context, CuisineDishAPI.class);

        Call<List<CuisineListPojo>> call = cuisineDishCall.getCuisines(M.getRestID(context), M.getRestUniqueID(context));
        call.enqueue(new Callback<List<CuisineListPojo>>() {
            @Override
            public void onResponse(Call<List<CuisineListPojo>> call, Response<List<CuisineListPojo>> response) {

                if (response.isSuccessful()) {

                    List<CuisineListPojo> betPojos = response.body();

                    // An empty or null list is handled like an error: the category spinner gets no
                    // adapter, so getData returns early until categories load.
                    if (betPojos != null && betPojos.size() > 0) {
                        // A leading entry for all categories is inserted, so position 0 of both
                        // lists is that choice and the server's categories follow from position 1.
                        categoryList.add(new CuisineListPojo("all",context.getString(R.string.txt_all),""));
                        categoryList.addAll(betPojos);

                        for (CuisineListPojo pojo : categoryList) {
                            catList.add(pojo.getCuisine_name());
                        }

                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text_row, R.id.txt, catList);
                        spncat.setAdapter(categoryAdapter);

                        M.hideLoadingDialog();
                        // The dialog is closed before getData, because getData opens its own.
                        getData();
                        return;
                    }
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    Log.d(TAG, "error:" + statusCode + " " + errorBody);
                }
                M.hideLoadingDialog();
            }

            @Override
            public void onFailure(Call<List<CuisineListPojo>> call, Throwable t) {
                Log.d("response:", "fail:" + t.getMessage());
                M.hideLoadingDialog();
            }
        });
    }

}
