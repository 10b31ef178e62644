/*
 * Shows the server's item list and variation list in two tabs. Two buttons switch the tabs, and
 * each button's view tag is compared with the action field. Loading runs as a chain: getData
 * fetches items under a loading indicator, then calls getVarData for variations whether or not the
 * item request succeeded. Each list has its own SearchView that filters its adapter as the user
 * types. While the fragment exists it is registered on the default EventBus, reloading on the
 * string events "refreshItem" or "refreshVar", and it unregisters in onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.CategoryItemAdapter;
import com.brileno.royalpos.adapter.OnlineVarAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OnlineItemsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineMenuFragment extends Fragment implements View.OnClickListener {
    String TAG = "OnlineMenuFragment";
    Context context;
    RecyclerView rv, rvvar;
    View view;
    ConnectionDetector connectionDetector;
    private SearchView searchView, svvar;
    /**
     * Created on the first non-empty item response and then reused through updateList, so later
     * refreshes keep the same instance.
     */
    CategoryItemAdapter adapter;
    Button btnitem, btnvariation;
    LinearLayout llvar, llitem;
    /**
     * Holds the selected tab and starts on the item tab. The button tags must match these strings
     * for switching to work.
     */
    String action = "item";
    /**
     * Replaced with a new instance on every non-empty variation response, unlike the item adapter.
     */
    OnlineVarAdapter onlineVarAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_online_menu, container, false);
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        // Registration lasts until onDestroy, so a recreated view would register twice without
        // this check, and EventBus rejects duplicate registration with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        btnitem = (Button) view.findViewById(R.id.btnitem);
        btnitem.setTypeface(AppConst.font_medium(context));
        btnvariation = (Button) view.findViewById(R.id.btnvariation);
        btnvariation.setTypeface(AppConst.font_medium(context));
        llitem = (LinearLayout) view.findViewById(R.id.llitem);
        llvar = (LinearLayout) view.findViewById(R.id.llvar);
        searchView = (SearchView) view.findViewById(R.id.sv);
        svvar = (SearchView) view.findViewById(R.id.svvar);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        rvvar = (RecyclerView) view.findViewById(R.id.rvvar);
        rvvar.setLayoutManager(new LinearLayoutManager(context));
        rvvar.setHasFixedSize(true);
        // Styles the buttons before any data arrives, so the item tab shows first.
        updateUI();
        // Variations load here too, because getData ends by calling getVarData.
        getData();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filtering is skipped while the adapter is missing or empty. Returning false
                // keeps the SearchView's default submit handling.
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, including when the query is cleared to an empty
                // string.
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        svvar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Same checks for the variation list, which has its own adapter and search box.
                if (onlineVarAdapter != null && onlineVarAdapter.getItemCount() > 0) {
                    onlineVarAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (onlineVarAdapter != null && onlineVarAdapter.getItemCount() > 0) {
                    onlineVarAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        btnitem.setOnClickListener(this);
        btnvariation.setOnClickListener(this);
        return view;
    }

    /**
     * Greenrobot EventBus calls methods named onEventMainThread on the main thread for each posted
     * event of the parameter type, here any String. "refreshItem" reloads items and then
     * variations, and other strings are ignored.
     */
    public void onEventMainThread(String fragTag) {
        if (fragTag.equals("refreshVar")) {
            getVarData();
        } else if (fragTag.equals("refreshItem")) {
            getData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnvariation || view == btnitem) {
            // Tapping the tab that is already active does nothing. Another tag becomes the action,
            // and the tabs are restyled.
            if (!view.getTag().toString().equals(action)) {
                action = view.getTag().toString();
                updateUI();
            }
        }
    }

    /**
     * Resets both buttons and hides both panels, then highlights and shows only the one for
     * action. Any value other than "item" shows the variation panel.
     */
    private void updateUI() {
        btnvariation.setBackgroundColor(context.getResources().getColor(R.color.white));
        btnvariation.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        btnitem.setBackgroundColor(context.getResources().getColor(R.color.white));
        btnitem.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        llitem.setVisibility(View.GONE);
        llvar.setVisibility(View.GONE);
        if (action.equals("item")) {
            btnitem.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnitem.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            llitem.setVisibility(View.VISIBLE);
        } else {
            btnvariation.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnvariation.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            llvar.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // The loading indicator covers only the item request, and variations load without one.
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, DataAPI.class).getItems(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<OnlineItemsPojo>>() {
                @Override
                public void onResponse(Call<List<OnlineItemsPojo>> call, Response<List<OnlineItemsPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<OnlineItemsPojo> itemsPojoList = response.body();
                        // A null or empty response leaves the list showing its previous contents.
                        if (itemsPojoList != null && itemsPojoList.size() > 0) {
                            if (adapter != null) {
                                adapter.updateList(itemsPojoList);
                                // Reattaches the kept adapter when the RecyclerView no longer
                                // holds it, for example after the view was created again.
                                if (rv.getAdapter() != adapter) {
                                    rv.setAdapter(adapter);
                                }
                            } else {
                                adapter = new CategoryItemAdapter(itemsPojoList, context);
                                // The action is set only when the adapter is first created.
                                adapter.setAction("edit");
                                rv.setAdapter(adapter);
                            }
                        }
                    }
                    // Runs after the item response whatever its outcome, so one item load also
                    // refreshes variations.
                    getVarData();
                }

                @Override
                public void onFailure(Call<List<OnlineItemsPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    // A failed item request still goes on to load variations.
                    getVarData();
                }
            });
        } else {
            // Offline, neither list is requested.
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Public and callable on its own, for example from the "refreshVar" event. It shows no loading
     * indicator and drops failures without a message.
     */
    public void getVarData() {
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context, DataAPI.class).onlineVariation(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<PreModel>>() {
                @Override
                public void onResponse(Call<List<PreModel>> call, Response<List<PreModel>> response) {
                    if (response.isSuccessful()) {
                        List<PreModel> varItemsPojos = response.body();
                        if (varItemsPojos != null && varItemsPojos.size() > 0) {
                            onlineVarAdapter = new OnlineVarAdapter(varItemsPojos, context);
                            onlineVarAdapter.setAction("edit");
                            rvvar.setAdapter(onlineVarAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<PreModel>> call, Throwable t) {
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onDestroy() {
        // Only unregisters if registered, which holds when onCreateView never ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
