/*
 * Replaces the local customer table with the restaurant's customers from the wallet API while a
 * full-screen progress dialog is shown. getData fetches one page at a time and calls itself again
 * from the response callback for the next page. It stops when a page is empty, the server returns
 * an error, the request fails or no connection is found, and every stop dismisses the dialog. The
 * page and cnt fields carry the progress between these calls.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WalletAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncCustomerDialog extends Dialog {

    Context context;
    ConnectionDetector connectionDetector;
    String TAG = "SyncCustomerDialog";
    /**
     * page is the next page to request, starting at 1; cnt is the running total of customers
     * received.
     */
    int page = 1, cnt = 0;

    public SyncCustomerDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);

        TextView tvtxt = findViewById(R.id.tvtxt);
        AppConst.animation(context.getString(R.string.progress_dialog_txt), tvtxt, context);
        page = 1;
        cnt = 0;
        getData();
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            final DBCustomer dbCustomer = new DBCustomer(context);
            APIServiceHeader.createService(context, WalletAPI.class)
                    .getCustomers(M.getRestID(context), page).enqueue(new Callback<List<CustomerPojo>>() {
                @Override
                public void onResponse(Call<List<CustomerPojo>> call, Response<List<CustomerPojo>> response) {
                    // A successful response with a null or empty body counts as the end of the
                    // data.
                    if (response.isSuccessful()) {
                        List<CustomerPojo> list = response.body();
                        if (list != null && !list.isEmpty()) {
                            cnt = cnt + list.size();
                            // Local customers are cleared only when page 1 returns data, so an
                            // empty first page leaves the existing customers in place.
                            if (page == 1)
                                dbCustomer.deleteAllCust();
                            for (CustomerPojo pojo : list)
                                dbCustomer.checkCust(pojo);
                            page++;
                            // The next page is requested only while the dialog is still showing,
                            // so dismissing it ends the paging after the current page.
                            if (isShowing())
                                getData();
                        } else {
                            dismiss();
                        }
                    } else {
                        // An HTTP error shows its status code and stops the sync, keeping any
                        // pages already saved.
                        Toast.makeText(context, "Error " + response.code(), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<List<CustomerPojo>> call, Throwable t) {
                    Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
