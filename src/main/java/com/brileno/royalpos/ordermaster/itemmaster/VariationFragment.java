/*
 * Lists the restaurant's variation categories in a RecyclerView and opens VariationDialog to add
 * or edit them. The list is fetched when the view is created and again whenever a dialog closes
 * with isUpdate set, so data reloads only after a saved change. Edit requests arrive as
 * "modifyVarCat" events over the default EventBus, and their position indexes mlist, the same list
 * given to the adapter. The fragment registers with the bus when its view is created and
 * unregisters in onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.VarCatAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendVariationPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VariationFragment extends Fragment implements View.OnClickListener {

    Dialog adddialog;
    View view;
    Context context;
    Button btnadd;
    RecyclerView rv;
    String TAG = "VariationFragment";
    VarCatAdapter adapter;
    ConnectionDetector connectionDetector;
    LinearLayout container1;
    ArrayList<EditText> etprenmlist = new ArrayList<>(), etpricelist = new ArrayList<>();
    /**
     * Backing list shared with VarCatAdapter; the positions carried by modifyVarCat events index
     * into it, so it must match what the adapter shows.
     */
    ArrayList<SendVariationPojo> mlist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_variation, container, false);
        // Guarded so that a recreated view does not register the fragment with the bus a second
        // time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        btnadd = view.findViewById(R.id.btnadd_variation);
        rv = view.findViewById(R.id.rvvariation);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        btnadd.setOnClickListener(this);
        getAllData();
        return view;
    }

    /**
     * EventBus calls this on the main thread for each posted EventPojo, and only "modifyVarCat" is
     * handled. getPos is a string parsed as an index, e.g. "2" opens the third variation in edit
     * mode.
     */
    public void onEventMainThread(EventPojo eventPojo) {
        if (eventPojo.getAction().equals("modifyVarCat")) {

            VariationDialog variationDialog =
                    new VariationDialog(context, getActivity(), mlist.get(Integer.parseInt(eventPojo.getPos())));

            // Reloads only when the dialog saved; closing without saving leaves the list
            // unchanged.
            variationDialog.setOnDismissListener(dialog -> {
                if (variationDialog.isUpdate) {
                    getAllData();
                }
            });

            variationDialog.show();
        }

    }


    /**
     * Fetches every variation for the current restaurant id and rebuilds the adapter over mlist.
     * With no connection, or when the request fails, only a toast is shown and the current list
     * stays.
     */
    private void getAllData() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .getAllVariations(M.getRestID(context))
                    .enqueue(new Callback<List<SendVariationPojo>>() {
                        @Override
                        public void onResponse(Call<List<SendVariationPojo>> call,
                                               @NonNull Response<List<SendVariationPojo>> response) {

                            M.hideLoadingDialog();

                            if (response.isSuccessful()) {
                                List<SendVariationPojo> l = response.body();
                                // The list is cleared on every successful reply, and a new adapter
                                // is set for any reply with a body, so an empty one shows no rows.
                                mlist.clear();
                                if (l != null) {
                                    mlist.addAll(l);
                                    adapter = new VarCatAdapter(mlist, context);
                                    rv.setAdapter(adapter);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<List<SendVariationPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (btnadd == v) {

            // A null variation opens the dialog in add mode.
            VariationDialog variationDialog =
                    new VariationDialog(context, getActivity(), null);

            variationDialog.setOnDismissListener(dialog -> {
                if (variationDialog.isUpdate) {
                    getAllData();
                }
            });

            variationDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Hides the shared loading dialog if a request is still running when the fragment is
        // destroyed.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
