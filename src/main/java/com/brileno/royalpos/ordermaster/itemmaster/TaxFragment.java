/*
 * Shows the restaurant's taxes in a RecyclerView and loads them from OrderAPI when the view is
 * created. The add button opens an empty TaxDialog, and a "modifyTax" event on the EventBus opens
 * one with the taxList entry at the event's position. Either way, the list reloads on dismiss only
 * if the dialog saved. The fragment registers on the bus in onCreateView and unregisters in
 * onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.TaxAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaxFragment extends Fragment implements View.OnClickListener {
    View view;
    Context context;
    ConnectionDetector connectionDetector;
    RecyclerView rvlist;
    Button btnadd;
    /**
     * Holds the last loaded taxes; event positions are indexes into this list.
     */
    List<PreferencePojo> taxList = new ArrayList<>();
    String TAG = "TaxFragment";

    public TaxFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(getString(R.string.tax_list));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tax, container, false);

        // Guarded because registering an already registered subscriber throws, and onCreateView
        // can run again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        context = getActivity();

        connectionDetector = new ConnectionDetector(context);

        btnadd = (Button) view.findViewById(R.id.btnadd_tax);
        rvlist = (RecyclerView) view.findViewById(R.id.rvtax);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);
        getAllTax();
        btnadd.setOnClickListener(this);

        return view;
    }

    // method for update tax on update or delete tax
    public void onEventMainThread(EventPojo event) {
        // EventBus calls this on the main thread; pos is parsed as an index, so "0" edits the
        // first tax in taxList.
        if (event.getAction().equals("modifyTax")) {
            TaxDialog dialog = new TaxDialog(context, getActivity(), taxList.get(Integer.parseInt(event.getPos())));
            // isUpdate is true only after the server accepted the change, so closing without
            // saving skips the reload.
            dialog.setOnDismissListener(dialog1 -> {
                if (dialog.isUpdate)
                    getAllTax();
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnadd) {
            TaxDialog taxDialog = new TaxDialog(context, getActivity(), null);
            taxDialog.setOnDismissListener(dialog -> {
                if (taxDialog.isUpdate)
                    getAllTax();
            });
            taxDialog.show();
        }
    }

    // method to get all tax
    private void getAllTax() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            orderAPI.getAllPrefernces(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<PreferencePojo>>() {
                @Override
                public void onResponse(Call<List<PreferencePojo>> call, Response<List<PreferencePojo>> response) {
                    if (response.isSuccessful()) {
                        List<PreferencePojo> preferencePojos = response.body();
                        // The list is cleared on every successful response, so an empty or null
                        // body leaves no taxes.
                        taxList.clear();
                        if (preferencePojos != null && preferencePojos.size() > 0) {
                            taxList.addAll(preferencePojos);
                        }
                        // The adapter gets a copy of taxList, so later clears of taxList do not
                        // touch the rows on screen until a new adapter is set. It is set even when
                        // the result is empty, which removes the old rows.
                        TaxAdapter adapter = new TaxAdapter(new ArrayList<>(taxList), context);
                        rvlist.setAdapter(adapter);
                    }
                    // hideLoadingDialog runs after any response, including unsuccessful ones that
                    // leave the list unchanged.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<PreferencePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When offline, no request is made and the current list stays on screen.
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // If M.pDialog is still showing because a request has not answered, hideLoadingDialog is
        // called so it does not remain after the fragment.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }

        super.onDestroy();
    }
}
