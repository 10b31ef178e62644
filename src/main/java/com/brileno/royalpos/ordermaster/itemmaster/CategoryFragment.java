/*
 * Shows the category list in a RecyclerView, loaded from the server by getAllCategory. It opens
 * CategoryDialog in add mode from the button. It opens the same dialog in edit mode when the
 * EventBus delivers an EventPojo with action "modifyCat", whose pos indexes cuisineList. Either
 * dialog's dismiss listener reloads the list only when isUpdate is true. The fragment registers
 * with the EventBus in onCreateView and unregisters in onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.CategoryAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment implements View.OnClickListener {
    View view;
    Context context;
    Button btnadd;
    RecyclerView rvlist;
    String TAG = "CategoryFragment";
    ConnectionDetector connectionDetector;
    List<CuisineListPojo> cuisineList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when the hosting activity has this collapsing toolbar.
        CollapsingToolbarLayout ctb = getActivity().findViewById(R.id.toolbar_layout);
        if (ctb != null) {
            ctb.setTitle(getString(R.string.title_category_list));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);
        // The guard avoids registering twice, since onCreateView can run again for the same
        // instance while registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        btnadd = (Button) view.findViewById(R.id.btnadd_category);
        rvlist = (RecyclerView) view.findViewById(R.id.rvcategory);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);
        getAllCategory();
        btnadd.setOnClickListener(this);
        return view;
    }

    /**
     * Greenrobot EventBus calls onEventMainThread on the main thread, so the dialog can be built
     * here directly.
     */
    public void onEventMainThread(EventPojo event) {
        if (event.getAction().equals("modifyCat")) {
            CategoryDialog categoryDialog = new CategoryDialog(context, getActivity(),
                    cuisineList.get(Integer.parseInt(event.getPos())));
            // The list is refetched only after a save or delete that the server reported as a
            // success.
            categoryDialog.setOnDismissListener(dialog -> {
                if (categoryDialog.isUpdate) {
                    getAllCategory();
                }
            });
            categoryDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnadd) {
            CategoryDialog categoryDialog = new CategoryDialog(context, getActivity(), null);
            categoryDialog.setOnDismissListener(dialog -> {
                if (categoryDialog.isUpdate) {
                    getAllCategory();
                }
            });
            categoryDialog.show();
        }
    }

    private void getAllCategory() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .getCuisines(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<CuisineListPojo>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<CuisineListPojo>> call, @NonNull Response<List<CuisineListPojo>> response) {
                            if (response.isSuccessful()) {
                                List<CuisineListPojo> cuisines = response.body();
                                // A null body keeps the current list and adapter
                                // unchanged.
                                if (cuisines != null) {
                                    // cuisineList mirrors what the adapter shows, so event
                                    // positions resolve to the same category.
                                    cuisineList.clear();
                                    cuisineList.addAll(cuisines);
                                    // Each load installs a new adapter rather than updating the
                                    // old one.
                                    CategoryAdapter categoryAdapter = new CategoryAdapter(cuisines, context);
                                    rvlist.setAdapter(categoryAdapter);
                                }
                            }
                            M.hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<CuisineListPojo>> call, @NonNull Throwable t) {
                            M.hideLoadingDialog();
                            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a loader left open by a pending request, so it does not outlive the fragment.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
