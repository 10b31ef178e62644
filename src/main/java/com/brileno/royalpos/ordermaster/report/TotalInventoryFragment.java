/*
 * Fetches the restaurant's inventory valuation once, when the view is created, and shows two
 * totals, stock costing value and stock value, each prefixed with AppConst.currency. getData sends
 * only the restaurant id, and the text views are filled only for a successful response whose
 * success field is "1".
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RInvValuationPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TotalInventoryFragment extends Fragment {

    Context context;
    ConnectionDetector connectionDetector;

    View view;

    TextView tvstockcosting, tvstockval;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_total_inventory, container, false);

        context = getActivity();
        connectionDetector = new ConnectionDetector(context);

        tvstockcosting = view.findViewById(R.id.tvstockcosting);
        tvstockval = view.findViewById(R.id.tvstockval);

        // There is no refresh control, so the values are loaded only when the view is created.
        getData();

        return view;
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            AdminAPI api = APIServiceHeader.createService(context, AdminAPI.class);
            Call<RInvValuationPojo> call = api.getInvValuation(M.getRestID(context));
            call.enqueue(new Callback<RInvValuationPojo>() {
                @Override
                public void onResponse(Call<RInvValuationPojo> call, Response<RInvValuationPojo> response) {
                    if (response.isSuccessful()) {
                        RInvValuationPojo pojo = response.body();
                        // Unless success equals "1", the text views keep their layout defaults.
                        // For example, a stock value of "250" is shown as the currency string
                        // followed by "250".
                        if (pojo != null && pojo.getSuccess().equals("1")) {
                            tvstockcosting.setText(AppConst.currency + pojo.getTotal_stock_costing_value());
                            tvstockval.setText(AppConst.currency + pojo.getTotal_stock_value());
                        }
                    }
                    // The hide call runs whether or not the response was usable, so an HTTP error
                    // ends the loading state without a message.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<RInvValuationPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Any transport failure is reported with the same text as the offline branch
                    // below.
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

}
