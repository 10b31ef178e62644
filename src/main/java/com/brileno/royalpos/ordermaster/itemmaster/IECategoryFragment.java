/*
 * Lists categories fetched from CuisineDishAPI.getCFCategory in a RecyclerView. The add button
 * opens IECatDialog in add mode. An EventBus "modifyIECat" event carrying a position opens the
 * dialog in edit mode for that entry of ieCatList. Both dialogs get a dismiss listener that
 * fetches the list again only when the dialog reports isUpdate. The fragment registers with
 * EventBus in onCreateView and unregisters in onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Dialog;
import android.content.Context;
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
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.IECategoryAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CFCategoryPojo;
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

public class IECategoryFragment extends Fragment implements View.OnClickListener
{
    String TAG = "CategoryFragment";
    View view;
    Button btnadd;
    RecyclerView rvlist;
    Context context;
    Dialog adddialog;
    ConnectionDetector connectionDetector;
    /**
     * Holds the last fetched list so that event positions map to category objects. It is emptied
     * on every successful response before being refilled.
     */
    List<CFCategoryPojo> ieCatList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title is set only when the host activity's layout contains this toolbar.
        CollapsingToolbarLayout collapsingToolbarLayout = getActivity().findViewById(R.id.toolbar_layout);
        if (collapsingToolbarLayout != null)
        {
            collapsingToolbarLayout.setTitle(getString(R.string.incomeexpense_category));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_ie_category, container, false);
        // The guard prevents a second registration when onCreateView runs again for the same
        // fragment instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);

        btnadd = view.findViewById(R.id.btnadd_category);
        rvlist = view.findViewById(R.id.rvcategory);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);
        // Loads the list each time the view is created.
        getAllCategory();

        btnadd.setOnClickListener(this);

        return view;
    }

    /**
     * EventBus calls this main-thread handler by its name. The position arrives as a string: for
     * example, "2" selects the third entry. A non-numeric position or one outside ieCatList's size
     * throws.
     */
    public void onEventMainThread(EventPojo event)
    {
        if(event.getAction().equals("modifyIECat")) {
            IECatDialog editdialog = new IECatDialog(context, getActivity(), ieCatList.get(Integer.parseInt(event.getPos())));
            // Reloads only when the edit or delete succeeded on the server.
            editdialog.setOnDismissListener(dialog -> {
                if(editdialog.isUpdate) getAllCategory();
            });
            editdialog.show();
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view==btnadd) {
            IECatDialog dialog = new IECatDialog(context, getActivity(), null);
            dialog.setOnDismissListener(d -> {
                if(dialog.isUpdate) getAllCategory();
            });
            dialog.show();
        }
    }

    /**
     * Fetches all categories, refills ieCatList and swaps in a new adapter. The loading dialog is
     * hidden in both callbacks.
     */
    void getAllCategory()
    {
        if (connectionDetector.isConnectingToInternet())
        {
            M.showLoadingDialog(context);
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<CFCategoryPojo>> call;
            call = apiService.getCFCategory("");
            call.enqueue(new Callback<List<CFCategoryPojo>>()
            {
                @Override
                public void onResponse(Call<List<CFCategoryPojo>> call, Response<List<CFCategoryPojo>> response)
                {
                    M.hideLoadingDialog();
                    if (response.isSuccessful())
                    {
                        List<CFCategoryPojo> catlist = response.body();
                        ieCatList.clear();
                        if(catlist!=null && !catlist.isEmpty())
                        {
                            ieCatList.addAll(catlist);
                            // The adapter receives the same items in the same order as ieCatList,
                            // so a row position sent in an event picks the matching entry.
                            IECategoryAdapter adapter = new IECategoryAdapter(catlist, context);
                            rvlist.setAdapter(adapter);
                            rvlist.setVisibility(View.VISIBLE);
                        } else
                        {
                            // A null or empty result hides the list and leaves ieCatList empty.
                            rvlist.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CFCategoryPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {

        // Hides the shared loading dialog when a request is still pending as the fragment is
        // destroyed.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        // Pairs with the registration in onCreateView so that events stop reaching a destroyed
        // fragment.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
