/*
 * Lists a restaurant's tables or its sections in one RecyclerView, and a pair of toggle buttons
 * switches between the two, starting in table mode. Each mode fetches its list over the network,
 * refills tblList or sectionList, and sets a fresh adapter. Add buttons open TableDialog or
 * SectionDialog empty, while EventBus events open them with an existing entry picked by position.
 * In every case the list is reloaded on dismiss only when the dialog's isUpdate flag is set. The
 * fragment registers on the bus when its view is created and unregisters in onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.SectionAdapter;
import com.brileno.royalpos.adapter.outletitems.TableAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.TableAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TablesFragment extends Fragment implements View.OnClickListener {
    View view;
    Context context;
    Button btnadd, btnaddsection, btnsection, btntable;
    RecyclerView rvlist;

    /**
     * Holds the last fetched rows; event positions index into these, so they must stay in the same
     * order as the rows the adapter shows.
     */
    List<TablePojo> tblList = new ArrayList<>();
    List<SectionPojo> sectionList = new ArrayList<>();

    ConnectionDetector connectionDetector;
    String TAG = "TablesFragment";
    boolean viewTbl = true;

    public TablesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title goes on the host activity's collapsing toolbar; the null check lets the
        // fragment sit in an activity whose layout has no such toolbar.
        CollapsingToolbarLayout collapsingToolbar = getActivity().findViewById(R.id.toolbar_layout);
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(getString(R.string.title_activity_table_list));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tables, container, false);

        // Checked first because EventBus throws when an already registered subscriber registers
        // again, and onCreateView can run more than once for the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        context = getActivity();
        connectionDetector = new ConnectionDetector(context);

        btnadd = (Button) view.findViewById(R.id.btnadd_table);
        btnadd.setTypeface(AppConst.font_medium(context));

        btnaddsection = (Button) view.findViewById(R.id.btnadd_section);
        btnaddsection.setTypeface(AppConst.font_medium(context));

        btnsection = (Button) view.findViewById(R.id.btnsection);
        btnsection.setTypeface(AppConst.font_regular(context));
        btntable = (Button) view.findViewById(R.id.btntable);
        btntable.setTypeface(AppConst.font_regular(context));

        rvlist = (RecyclerView) view.findViewById(R.id.rvlist);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);

        btnadd.setOnClickListener(this);
        btnaddsection.setOnClickListener(this);
        btnsection.setOnClickListener(this);
        btntable.setOnClickListener(this);

        // Simulating a click on the table button puts the screen in table mode (add-table and
        // section buttons shown) and triggers the first getAll load.
        btntable.performClick();
        return view;
    }

    // method for modify table or section on update or delete table/section
    public void onEventMainThread(EventPojo event) {
        // EventBus calls this on the main thread because of the onEventMainThread name. The pos
        // string is parsed as an index, so "2" opens the third entry of tblList; a non-numeric or
        // out-of-range pos throws.
        if (event.getAction().equals("modifyTbl")) {
            TableDialog dialog = new TableDialog(context, getActivity(), tblList.get(Integer.parseInt(event.getPos())));
            // The lambda reads isUpdate from the dialog, so the list reloads only after a save the
            // server accepted, not after a plain close.
            dialog.setOnDismissListener(dialog1 -> {
                if (dialog.isUpdate)
                    getAll();
            });
            dialog.show();
        } else if (event.getAction().equals("modifySec")) {
            // Same flow for sections: the index goes into sectionList, and getSections reloads
            // after a successful dismiss.
            SectionDialog dialog = new SectionDialog(context, getActivity(), sectionList.get(Integer.parseInt(event.getPos())));
            dialog.setOnDismissListener(dialog12 -> {
                if (dialog.isUpdate)
                    getSections();
            });
            dialog.show();
        }
    }

    // method for get all tables
    private void getAll() {
        // When offline, only a toast is shown and the current list stays as it is.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // The list is hidden while loading and shown again only when the response holds at
            // least one table; an empty or null body leaves it hidden with tblList cleared.
            rvlist.setVisibility(View.GONE);
            TableAPI tableAPI = APIServiceHeader.createService(context, TableAPI.class);
            Call<List<TablePojo>> tablePojoCall = tableAPI.getAllTables(M.getRestID(context), M.getRestUniqueID(context));
            tablePojoCall.enqueue(new Callback<List<TablePojo>>() {
                @Override
                public void onResponse(Call<List<TablePojo>> call, Response<List<TablePojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<TablePojo> tables = response.body();
                        tblList.clear();
                        if (tables != null && tables.size() > 0) {
                            tblList.addAll(tables);
                            // The adapter is built over the response list, whose items were just
                            // copied into tblList, so adapter position n and tblList index n refer
                            // to the same table.
                            TableAdapter adapter = new TableAdapter(tables, context);
                            rvlist.setAdapter(adapter);
                            rvlist.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<TablePojo>> call, Throwable t) {
                    // Any transport failure, not only lost connectivity, reports the no-internet
                    // message.
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    // method for get all sections
    private void getSections() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // Same loading pattern as getAll; sectionList is cleared on every successful response,
            // even when the body is empty.
            rvlist.setVisibility(View.GONE);
            TableAPI tableAPI = APIServiceHeader.createService(context, TableAPI.class);
            tableAPI.getSection(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<SectionPojo>>() {
                @Override
                public void onResponse(Call<List<SectionPojo>> call, Response<List<SectionPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<SectionPojo> sections = response.body();
                        sectionList.clear();
                        if (sections != null && !sections.isEmpty()) {
                            sectionList.addAll(sections);
                            SectionAdapter adapter = new SectionAdapter(sections, context);
                            rvlist.setAdapter(adapter);
                            rvlist.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<SectionPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    @Override
    public void onClick(View v) {
        // The add buttons pass null so the dialogs open in create mode.
        if (v == btnadd) {
            TableDialog dialog = new TableDialog(context, getActivity(), null);
            dialog.setOnDismissListener(dialog1 -> {
                if (dialog.isUpdate)
                    getAll();
            });
            dialog.show();
        } else if (v == btnaddsection) {
            SectionDialog dialog = new SectionDialog(context, getActivity(), null);
            dialog.setOnDismissListener(dialog1 -> {
                if (dialog.isUpdate)
                    getSections();
            });
            dialog.show();
        } else if (v == btnsection) {
            // In section mode, only the add-section button and the button back to tables stay
            // visible, then the sections are loaded; the table branch below mirrors this.
            viewTbl = false;
            btnadd.setVisibility(View.GONE);
            btnaddsection.setVisibility(View.VISIBLE);
            btntable.setVisibility(View.VISIBLE);
            btnsection.setVisibility(View.GONE);
            getSections();
        } else if (v == btntable) {
            viewTbl = true;
            btnadd.setVisibility(View.VISIBLE);
            btnaddsection.setVisibility(View.GONE);
            btntable.setVisibility(View.GONE);
            btnsection.setVisibility(View.VISIBLE);
            getAll();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // If M.pDialog is still showing, for example because a request has not yet answered,
        // hideLoadingDialog is called so it does not outlive the fragment.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
