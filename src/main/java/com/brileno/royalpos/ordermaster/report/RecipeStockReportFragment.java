/*
 * Shows a recipe stock report, fetched from the admin web service, in a scrolling list and lets
 * the user email the same report. onCreateView reads the restaurant IDs, wires the list and
 * pull-to-refresh, then calls getData, which the refresh gesture also calls. Both getData and
 * sendEmail show the shared loading dialog in M and hide it whether the request succeeds or fails;
 * getData also stops the refresh spinner in every outcome. The options menu opens an email dialog
 * whose confirm callback passes the collected addresses to sendEmail. restid and runid must be set
 * in onCreateView before either request runs.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.RecipeStockAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RecipeStockReportPojo;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipeStockReportFragment extends Fragment {
    /**
     * Read from M in onCreateView and sent as the first two arguments of both requests.
     */
    String restid, runid;
    Context context;
    RecyclerView rv;
    SwipeRefreshLayout srl;
    ConnectionDetector connectionDetector;
    View view;
    Menu menu;
    /**
     * Kept as a field so the confirm lambda can read the addresses the dialog collected in elist.
     */
    DialogReportEmail dialogReportEmail;
    String TAG = "RecipeStockReportFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the email item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recipe_stock_report, container, false);
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        restid = M.getRestID(context);
        runid = M.getRestUniqueID(context);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        srl = view.findViewById(R.id.srl);
        // The gesture reruns the same request; every branch of getData clears the spinner
        // afterwards.
        srl.setOnRefreshListener(()->getData());
        getData();
        return view;
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // Closes a loading dialog that is still open before a new one is shown.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AdminAPI.class)
                    .recipestockReport(restid, runid)
                    .enqueue(new Callback<List<RecipeStockReportPojo>>() {
                        @Override
                        public void onResponse(Call<List<RecipeStockReportPojo>> call, Response<List<RecipeStockReportPojo>> response) {
                            if (response.isSuccessful()){
                                List<RecipeStockReportPojo> plist = response.body();
                                if (plist!=null){
                                    // A null or empty body only hides the list; an adapter set by
                                    // an earlier load stays attached, just not visible.
                                    if (plist.size()>0){
                                        rv.setVisibility(View.VISIBLE);
                                        RecipeStockAdapter adapter = new RecipeStockAdapter(plist, context);
                                        rv.setAdapter(adapter);
                                    }else {
                                        rv.setVisibility(View.GONE);
                                    }
                                }else {
                                    rv.setVisibility(View.GONE);
                                }
                                M.hideLoadingDialog();
                            }else{
                                // An error status only closes the dialog, leaving the list as it
                                // was.
                                M.hideLoadingDialog();
                            }
                            // Checked in both paths because this load may come from the refresh
                            // gesture or from onCreateView.
                            if (srl.isRefreshing())
                                srl.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(Call<List<RecipeStockReportPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                            if (srl.isRefreshing()) {
                                srl.setRefreshing(false);
                            }
                        }
                    });
        } else {
            // When offline, no dialog is shown; only the toast appears and the spinner is stopped.
            M.showToast(context, getString(R.string.no_internet_error));
            if (srl.isRefreshing()) {
                srl.setRefreshing(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_email_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_email) {
            // Runs when the user confirms in the dialog: with two addresses "a@x" and "b@x" it
            // sends "a@x,b@x"; a null or empty list shows a toast and sends nothing.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), v -> {
                if (dialogReportEmail.elist!=null && dialogReportEmail.elist.size()>0)
                    sendEmail(TextUtils.join(",", dialogReportEmail.elist));
                else
                    Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
            });
            dialogReportEmail.show();
        }
        // The superclass result is returned even when the email item was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail(String elist) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // Only the IDs, the joined address string and the report name are filled in; every
            // other parameter is passed as null.
            APIServiceHeader.createService(context, AdminAPI.class)
                    .sendReportEmail(restid, runid, null, null,
                            null, null, null, elist, "recipe_stock_report", null)
                    .enqueue(new Callback<SendEmailPojo>() {
                        @Override
                        public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                            if (response.isSuccessful()) {
                                SendEmailPojo data = response.body();
                                if (data != null) {
                                    // Shows the message text the server returns; a null body or
                                    // error status shows nothing.
                                    Toast.makeText(context, data.getSend_email(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            M.hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                            // Any failure, not only a lost connection, is reported with the
                            // no-internet message.
                            M.showToast(context, context.getString(R.string.no_internet_error));
                        }
                    });
        } else
            M.showToast(context, getString(R.string.no_internet_error));
    }

    @Override
    public void onDestroy() {
        // Clears the spinner and the shared dialog so neither stays on screen after the fragment
        // is gone.
        if (srl.isRefreshing())
            srl.setRefreshing(false);
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
}
