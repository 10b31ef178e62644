/*
 * Lists the item categories (combo categories left out) with their dishes and opens ItemDialog to
 * add or edit an item. Loading runs as a chain: getCuisine fills the three parallel category lists
 * and builds the adapter, then always calls getUnits, which fills the unit lists. Later changes
 * arrive as EventBus events: "modifyItem" opens the edit dialog for one dish, and "fetchDish"
 * reloads the dishes of one category. When a dialog closes with its isUpdate flag set, that
 * category's dishes are fetched again. A barcode scan started from the dialog returns through
 * onActivityResult, which writes the code into the open dialog.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.CategoryItemAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.UnitListPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.DataAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemFragment extends Fragment implements View.OnClickListener {

    String TAG = "ItemFragment";
    Context context;
    ConnectionDetector connectionDetector;

    Button btnadd, btnadd_service, btnsearch;
    Fragment fragment;
    String currency = "";

    /**
     * clist, cnmlist and ciIdList are filled together in one loop, so one index names the same
     * category in all three; getDishByCuisine finds a clist entry through its position in
     * ciIdList.
     */
    ArrayList<CuisineListPojo> clist = new ArrayList<>();
    ArrayList<String> cnmlist = new ArrayList<>();
    ArrayList<String> ciIdList = new ArrayList<>();

    /**
     * unmlist holds the unit names of unitlist in the same order and is rebuilt whenever unitlist
     * is replaced.
     */
    ArrayList<UnitListPojo> unitlist = new ArrayList<>();
    ArrayList<String> unmlist = new ArrayList<>();
    CategoryItemAdapter adapter;
    RecyclerView rvlist;
    View view;

    /**
     * The dialog that is open now, or null; onActivityResult only delivers a scanned code while
     * this is set and showing.
     */
    ItemDialog itemDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // Sets the title only when the host activity's layout has a collapsing toolbar; other
        // hosts are left unchanged.
        CollapsingToolbarLayout appBarLayout = activity.findViewById(R.id.toolbar_layout);
        if (appBarLayout != null) {
            appBarLayout.setTitle(getActivity().getString(R.string.title_placeorder_list));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_item, container, false);

        // The guard is needed because onCreateView can run again for the same fragment while
        // onDestroy unregisters only once, and registering the same subscriber twice makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Kept so the scanner lambdas can start the scan for this fragment, which sends the result
        // back to this fragment's onActivityResult rather than to the activity's.
        fragment = this;
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);

        btnadd = view.findViewById(R.id.btnadd_item);
        btnadd.setTypeface(AppConst.font_medium(context));

        btnadd_service = view.findViewById(R.id.btnadd_service);
        btnadd_service.setTypeface(AppConst.font_medium(context));
        // The service button stays hidden unless the stored type equals "4", which is checked
        // below.
        btnadd_service.setVisibility(View.GONE);

        btnsearch = view.findViewById(R.id.btnsearch);
        btnsearch.setTypeface(AppConst.font_medium(context));
        btnsearch.setOnClickListener(this);

        rvlist = view.findViewById(R.id.rvitem);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);

        if (M.getCurrency(context) != null) {
            currency = M.getCurrency(context);
        }

        if (M.getType(context).equals("4")) {
            btnadd_service.setVisibility(View.VISIBLE);
        }

        // Starts the loading chain: categories first, then units.
        getCuisine();

        btnadd.setOnClickListener(this);
        btnadd_service.setOnClickListener(this);

        return view;
    }

    /**
     * EventBus calls a method with this name on the main thread, so the dialog and adapter can be
     * touched directly.
     */
    public void onEventMainThread(EventPojo eventPojo) {

        if (eventPojo.getAction().equals("modifyItem")) {

            // pos has the form "dishIndex/categoryIndex"; for example "3/1" picks clist.get(1) and
            // then its fourth dish.
            String[] pos = eventPojo.getPos().split("/");
            DishPojo dishPojo = clist.get(Integer.parseInt(pos[1])).getDish_data().get(Integer.parseInt(pos[0]));

            // Items whose type is "service" do not get the edit dialog from this path.
            if (dishPojo.getItem_type() != null && dishPojo.getItem_type().equals("service")) {
                return;
            }

            // The lambda runs when the dialog asks for a barcode scan.
            itemDialog = new ItemDialog(context, getActivity(), dishPojo, view -> {

                //Based on the orientation, decides how to open the scanner
                if (AppConst.isPortrait(context)) {
                    // Portrait devices use the portrait capture activity; landscape uses the
                    // library's default scanner.
                    IntentIntegrator.forSupportFragment(fragment).setPrompt(context.getString(R.string.scan_qr_code)).setCaptureActivity(CaptureActivityPortrait.class).initiateScan();
                } else {
                    try {

                        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(fragment);
                        integrator.setPrompt(context.getString(R.string.scan_qr_code));
                        integrator.initiateScan();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The dialog gets the same list objects this fragment holds, not copies.
            itemDialog.setData(clist, unitlist);
            // After an edit that changed data, only the affected category is reloaded; the
            // reference is then cleared so a later scan result is not written into a closed
            // dialog.
            itemDialog.setOnDismissListener(dialog -> {
                if (itemDialog != null) {
                    if (itemDialog.isUpdate) {
                        getDishByCuisine(itemDialog.cuisineId);
                    }
                }
                itemDialog = null;

            });
            itemDialog.show();

        } else if (eventPojo.getAction().equals("fetchDish")) {
            getDishByCuisine(eventPojo.getPos());
        }
    }

    /**
     * Replaces the dish list of one category with the server's list and hands the whole category
     * list back to the adapter. A null or empty response leaves the current dishes in place, and a
     * failed call shows the no-internet toast.
     */
    private void getDishByCuisine(final String cuiId) {

        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);
            CuisineDishAPI dishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);

            Call<List<DishPojo>> call = dishAPI.getDishCuisine(M.getRestID(context), M.getRestUniqueID(context), cuiId);
            call.enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {

                        List<DishPojo> dishPojoList = response.body();
                        if (dishPojoList != null && !dishPojoList.isEmpty()) {

                            // Valid only because ciIdList and clist were built in the same order
                            // by getCuisine.
                            int i = ciIdList.indexOf(cuiId);
                            CuisineListPojo pojo = clist.get(i);
                            pojo.setDish_data(dishPojoList);
                            clist.set(i, pojo);
                            adapter.setData(clist);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, getString(R.string.no_internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the unit list and, when it is not empty, replaces unitlist with it and rebuilds
     * unmlist from its names. An empty or failed response keeps the previous units.
     */
    void getUnits() {

        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            DataAPI dataAPI = APIServiceHeader.createService(context, DataAPI.class);

            Call<List<UnitListPojo>> call = dataAPI.getUnits("");
            call.enqueue(new Callback<List<UnitListPojo>>() {
                @Override
                public void onResponse(Call<List<UnitListPojo>> call, Response<List<UnitListPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<UnitListPojo> unitListPojoList = response.body();

                        if (unitListPojoList != null) {
                            if (unitListPojoList.size() > 0) {
                                if (unitlist != null) {
                                    unitlist.clear();
                                }
                                if (unmlist != null) {
                                    unmlist.clear();
                                }

                                // unitlist now refers to the response list itself, so the cleared
                                // list above is dropped.
                                unitlist = (ArrayList<UnitListPojo>) unitListPojoList;
                                for (UnitListPojo units : unitListPojoList) {
                                    unmlist.add(units.getUnit_name());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<UnitListPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        if (btnadd == v) {
            // A new item needs at least one category to belong to, so the dialog does not open
            // while clist is empty.
            if (clist.isEmpty()) {
                Toast.makeText(context, R.string.empty_category, Toast.LENGTH_SHORT).show();
            } else {
                // Passing no dish opens the dialog for a new item; the edit path passes the
                // selected dish.
                itemDialog = new ItemDialog(context, getActivity(), null, view -> {

                    //Based on the orientation, decides how to open the scanner
                    if (AppConst.isPortrait(context)) {
                        IntentIntegrator.forSupportFragment(fragment).setPrompt(context.getString(R.string.scan_qr_code)).setCaptureActivity(CaptureActivityPortrait.class).initiateScan();
                    } else {
                        try {

                            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(fragment);
                            integrator.setPrompt(context.getString(R.string.scan_qr_code));
                            integrator.initiateScan();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                itemDialog.setData(clist, unitlist);
                itemDialog.setOnDismissListener(dialog -> {
                    if (itemDialog.isUpdate) {
                        getDishByCuisine(itemDialog.cuisineId);
                    }
                    itemDialog = null;
                });
                itemDialog.show();
            }
        } else if (v == btnsearch) {

            // Data reaches SearchItemActivity through its static lists: they are cleared first so
            // repeated searches do not pile up entries, and filled before startActivity so the new
            // screen finds them on start.
            SearchItemActivity.clist.clear();
            SearchItemActivity.unitlist.clear();
            Intent intent = new Intent(context, SearchItemActivity.class);
            SearchItemActivity.clist.addAll(clist);
            SearchItemActivity.unitlist.addAll(unitlist);

            startActivity(intent);
        }
    }

    /**
     * Rebuilds the category lists and a new adapter from the server's reply, skipping any category
     * whose type is "combo" in any letter case. For example, a reply of a plain "Drinks" category
     * and a combo "Meal deal" category leaves only Drinks in clist. Whether the call succeeds,
     * fails or cannot start because there is no connection, getUnits runs next, so units load even
     * without categories.
     */
    private void getCuisine() {

        if (connectionDetector.isConnectingToInternet()) {

            CuisineDishAPI dishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);

            Call<List<CuisineListPojo>> call = dishAPI.getCategory(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<CuisineListPojo>>() {
                @Override
                public void onResponse(Call<List<CuisineListPojo>> call, Response<List<CuisineListPojo>> response) {

                    if (response.isSuccessful()) {
                        List<CuisineListPojo> cuisineListPojoList = response.body();
                        // The lists are cleared on any successful reply, before its body is
                        // checked.
                        clist.clear();
                        cnmlist.clear();
                        ciIdList.clear();

                        if (cuisineListPojoList != null) {
                            for (CuisineListPojo c : cuisineListPojoList) {
                                if (!c.getType().equalsIgnoreCase("combo")) { //Skipping combo category
                                    cnmlist.add(c.getCuisine_name());
                                    ciIdList.add(c.getCuisine_id());
                                    clist.add(c);
                                }
                            }

                            adapter = new CategoryItemAdapter(clist, context);
                            rvlist.setAdapter(adapter);
                        }
                    }
                    // Closes any loading dialog before getUnits opens its own.
                    M.hideLoadingDialog();

                    getUnits();
                }

                @Override
                public void onFailure(Call<List<CuisineListPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    getUnits();
                }
            });
        } else {
            M.hideLoadingDialog();
            getUnits();
        }
    }

    @Override
    public void onDestroy() {

        // The loading dialog is shared through M, so it is closed here so that it does not outlive
        // this screen; unregistering stops EventBus from delivering events to a destroyed
        // fragment.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for request codes that did not come from the scanner,
        // and those go to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // A cancelled scan gives null contents and is ignored; otherwise the trimmed code goes
            // into the barcode field of the dialog, if it is still showing.
            if (result.getContents() != null) {
                String productCode = result.getContents().trim();
                if (productCode != null) {
                    if (itemDialog != null && itemDialog.isShowing()) {
                        itemDialog.etbarcode.setText(productCode);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
