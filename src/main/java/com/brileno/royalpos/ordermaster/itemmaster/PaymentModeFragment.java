/*
 * Shows the restaurant's payment types in a list and opens PaymentTypeDialog to add or modify one.
 * getAllPaymentType fetches the list from OrderAPI using the restaurant IDs, copies it into ptList
 * and binds a new PaymentModeAdapter. Adding starts from the button click. Modifying arrives as a
 * "modifyPT" EventBus event that carries a list position. Both paths pass ptList.size() to the
 * dialog, and the list reloads only when the dialog reports isUpdate after it is dismissed. The
 * fragment registers with EventBus when its view is created and unregisters in onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.PaymentModeAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentModeFragment extends Fragment implements View.OnClickListener {
    View view;
    String TAG = PaymentModeFragment.class.getSimpleName();
    ConnectionDetector connectionDetector;
    RecyclerView rvlist;
    Button btnadd;
    Context context;
    /**
     * Holds the last fetched list in server order. Event positions index into it, and its size
     * goes to the dialog, which refuses to delete when that size is 1.
     */
    List<PaymentModePojo> ptList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set on the hosting activity's collapsing toolbar; an activity without one
        // leaves its title unchanged.
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
        if (collapsingToolbarLayout != null)
            collapsingToolbarLayout.setTitle(getString(R.string.txt_payment_list));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_payment_mode, container, false);
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        // onCreateView can run more than once for the same instance when the view is recreated,
        // and EventBus rejects a second registration of the same subscriber, so the check comes
        // first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        btnadd = (Button) view.findViewById(R.id.btnadd_type);
        rvlist = (RecyclerView) view.findViewById(R.id.rvpaymenttype);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);
        // The list loads once for each view creation; after that, reloads come only from dialog
        // dismissals that reported a change.
        getAllPaymentType();
        btnadd.setOnClickListener(this);
        return view;
    }


    /**
     * EventBus calls this on the main thread for every posted EventPojo, and only the "modifyPT"
     * action is handled. Its position string is parsed as an index into ptList, which holds the
     * same items in the same order as the adapter's list.
     */
    public void onEventMainThread(EventPojo event) {
        if (event.getAction().equals("modifyPT")) {
            PaymentTypeDialog paymentTypeDialog = new PaymentTypeDialog(context, getActivity(), ptList.get(Integer.parseInt(event.getPos())), ptList.size());
            // isUpdate is read only when the dialog closes, so closing without a successful save
            // or delete skips the reload.
            paymentTypeDialog.setOnDismissListener(dialogInterface -> {
                if (paymentTypeDialog.isUpdate)
                    getAllPaymentType();
            });
            paymentTypeDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnadd) {
            // A null payment mode puts the dialog in add mode, and the current count still goes
            // along for its delete check.
            PaymentTypeDialog paymentTypeDialog = new PaymentTypeDialog(context, getActivity(), null, ptList.size());
            paymentTypeDialog.setOnDismissListener(dialogInterface -> {
                if (paymentTypeDialog.isUpdate)
                    getAllPaymentType();
            });
            paymentTypeDialog.show();
        }
    }

    private void getAllPaymentType() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI uploadAPIs = APIServiceHeader.createService(context, OrderAPI.class);
            uploadAPIs.getPaymentMode(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<PaymentModePojo>>() {
                @Override
                public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                    if (response.isSuccessful()) {
                        List<PaymentModePojo> list = response.body();
                        // Old items are dropped on every successful response, so an empty or null
                        // body leaves ptList empty and the count passed to a later dialog becomes
                        // 0.
                        ptList.clear();
                        if (list != null && !list.isEmpty()) {
                            ptList.addAll(list);
                            // A fresh adapter is built for each fetch rather than updating the
                            // previous one in place.
                            PaymentModeAdapter adapter = new PaymentModeAdapter(list, context);
                            rvlist.setAdapter(adapter);
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    @Override
    public void onDestroy() {
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
