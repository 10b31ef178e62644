/*
 * Fetches the outlet's cash-out entries from the server once, when the dialog is built, and shows
 * them through CashIOReportAdapter or through a no-data text. The constructor sets up the window
 * and its views, then ends by calling getData. The callback of getData then switches between the
 * list and the text depending on what came back.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.CashIOReportAdapter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CashIOReportPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "View expenses" of the cash-out screen: lists the cash-out entries the server holds for the
 * outlet (get_income_expense, type "dr", any category) with the report's cash-flow rows.
 */
public class ExpenseDialog extends Dialog {
    Context context;
    RecyclerView rvexpense;
    TextView tvnodata;
    ImageView ivclose;
    ConnectionDetector connectionDetector;
    DimenHelper dimenHelper = new DimenHelper();

    public ExpenseDialog(@NonNull Context context, Activity activity) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window fills the height and wraps its content's width; the inner layout's width is
        // then set through dimenHelper using the activity.
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_expense);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        LinearLayout llmain = findViewById(R.id.llmain);
        dimenHelper.setWidth(llmain, activity, context);
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.txt_cash_out));
        tvnodata = findViewById(R.id.tvnodata);
        // Stays hidden until a response decides. Offline, no request is made, so it is never
        // shown.
        tvnodata.setVisibility(View.GONE);
        rvexpense = findViewById(R.id.rvexpense);
        rvexpense.setLayoutManager(new LinearLayoutManager(context));
        rvexpense.setHasFixedSize(true);
        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(view -> dismiss());
        getData();
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            AdminAPI api = APIServiceHeader.createService(context, AdminAPI.class);
            // The arguments are the outlet id, the outlet's unique id, an empty category filter
            // and the "dr" entry type.
            Call<CashIOReportPojo> call = api.cashFlowList(M.getRestID(context), M.getRestUniqueID(context), "", "dr");
            call.enqueue(new Callback<CashIOReportPojo>() {
                @Override
                public void onResponse(Call<CashIOReportPojo> call, Response<CashIOReportPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        CashIOReportPojo pojo = response.body();
                        // No entries shows the no-data text instead of an empty list.
                        if (pojo != null && pojo.getCash_flow_data() != null && !pojo.getCash_flow_data().isEmpty()) {
                            // A new adapter is attached on each successful response rather than
                            // updating an existing one.
                            rvexpense.setAdapter(new CashIOReportAdapter(pojo.getCash_flow_data(), context));
                            rvexpense.setVisibility(View.VISIBLE);
                            tvnodata.setVisibility(View.GONE);
                        } else {
                            rvexpense.setVisibility(View.GONE);
                            tvnodata.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An HTTP error status is treated like an empty result and shows no
                        // message.
                        rvexpense.setVisibility(View.GONE);
                        tvnodata.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<CashIOReportPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // A network or parsing failure also shows the no-data text, plus the
                    // exception's message when it has one.
                    rvexpense.setVisibility(View.GONE);
                    tvnodata.setVisibility(View.VISIBLE);
                    if (t.getMessage() != null) {
                        M.showToast(context, t.getMessage());
                    }
                }
            });
        } else {
            // Offline, there is only a toast; the list is never filled and the dialog stays open.
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }
}
