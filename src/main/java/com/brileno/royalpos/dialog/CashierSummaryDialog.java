/*
 * A full-screen dialog that fetches per-cashier balance figures with Retrofit and shows them as
 * collapsible cards. The constructor hides both the data panel and the no-internet panel. It then
 * either starts the request or shows the no-internet panel, and try-again repeats the request.
 * When a response arrives with cashier entries, setRow builds one card per cashier from fixed
 * label/value rows plus per-payment-mode sales and cash-out rows, using setBalRow and
 * setBalHeader. If the request fails, the no-internet panel is shown when the connection is gone;
 * otherwise a toast appears and the dialog closes.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CashierSummaryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashierSummaryDialog extends Dialog implements View.OnClickListener {

    Context context;
    LinearLayout llnointernet, lldata;
    ImageView ivclose;
    TextView btntryagain;
    ConnectionDetector connectionDetector;
    String TAG = "CashierSummaryDialog";
    PrintFormat pf;

    public CashierSummaryDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cashier_summary);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        llnointernet = (LinearLayout) findViewById(R.id.llnointernet);
        llnointernet.setVisibility(View.GONE);
        lldata = (LinearLayout) findViewById(R.id.lldata);
        lldata.setVisibility(View.GONE);
        btntryagain = (TextView) findViewById(R.id.btntryagain);
        ivclose = (ImageView) findViewById(R.id.ivclose);
        btntryagain.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        if (connectionDetector.isConnectingToInternet()) {
            getBalInfo();
        } else {
            llnointernet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears lldata first, so a repeated load through try-again replaces the cards instead of
     * adding a second set.
     */
    private void setRow(List<CashierSummaryPojo.Cashier_wise_summary> cashier_wise_summaryArrayList) {
        lldata.removeAllViews();
        for (int i = 0; i < cashier_wise_summaryArrayList.size(); i++) {
            CashierSummaryPojo.Cashier_wise_summary cashier_wise_summary = cashier_wise_summaryArrayList.get(i);
            final View view = getLayoutInflater().inflate(R.layout.cashier_summary_row, null);
            TextView tvtitle = view.findViewById(R.id.tvtitle);
            LinearLayout llcontent = view.findViewById(R.id.llcontent);
            // The title uses the full name, then the user name. If both are empty, the title keeps
            // whatever text the layout gives it.
            if (cashier_wise_summary.getFull_name() != null && !cashier_wise_summary.getFull_name().isEmpty()) {
                tvtitle.setText(cashier_wise_summary.getFull_name());
            } else if (cashier_wise_summary.getUser_name() != null && !cashier_wise_summary.getUser_name().isEmpty()) {
                tvtitle.setText(cashier_wise_summary.getUser_name());
            }
            // The order count is shown as returned. Every money figure below goes through
            // pf.setFormat.
            setBalRow(llcontent, context.getString(R.string.total_orders), cashier_wise_summary.getTotal_order());
            setBalRow(llcontent, context.getString(R.string.total_sales), pf.setFormat(cashier_wise_summary.getTotal_sales()));
            setBalRow(llcontent, context.getString(R.string.todays_total_sales), pf.setFormat(cashier_wise_summary.getToday_sales()));
            setBalRow(llcontent, context.getString(R.string.refund_amt), pf.setFormat(cashier_wise_summary.getTotal_refund()));
            setBalRow(llcontent, context.getString(R.string.amount_due), pf.setFormat(cashier_wise_summary.getTotal_due()));
            setBalRow(llcontent, context.getString(R.string.txt_cash_in), pf.setFormat(cashier_wise_summary.getCash_in()));
            setBalRow(llcontent, context.getString(R.string.txt_cash_out), pf.setFormat(cashier_wise_summary.getCash_out()));
            if (cashier_wise_summary.getPay_mode_sales() != null && !cashier_wise_summary.getPay_mode_sales().isEmpty()) {
                for (int k = 0; k < cashier_wise_summary.getPay_mode_sales().size(); k++) {
                    Pay_mode_sale payModeSale = cashier_wise_summary.getPay_mode_sales().get(k);
                    setBalRow(llcontent, payModeSale.getType(), pf.setFormat(payModeSale.getSales()));
                }
            }
            // The "cash out:" header is added only when there is at least one cash-out entry to
            // list under it.
            if (cashier_wise_summary.getPay_mode_cash_out() != null && !cashier_wise_summary.getPay_mode_cash_out().isEmpty()) {
                setBalHeader(llcontent, context.getString(R.string.txt_cash_out) + ":");
                for (int k = 0; k < cashier_wise_summary.getPay_mode_cash_out().size(); k++) {
                    CashierSummaryPojo.Pay_mode_cash_out payModeCashOut = cashier_wise_summary.getPay_mode_cash_out().get(k);
                    setBalRow(llcontent, payModeCashOut.getType(), pf.setFormat(payModeCashOut.getCash_out()));
                }
            }
            // Expects the row layout to give the title an initial tag, because getTag() is
            // compared directly. Tag "0" means expanded, so a tap collapses the content, sets the
            // down arrow, and stores "1"; the next tap reverses this.
            tvtitle.setOnClickListener(view1 -> {
                if (view1.getTag().equals("0")) {
                    tvtitle.setTag("1");
                    tvtitle.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, context.getDrawable(R.drawable.ic_spn_down), null);
                    llcontent.setVisibility(View.GONE);
                } else {
                    llcontent.setVisibility(View.VISIBLE);
                    tvtitle.setTag("0");
                    tvtitle.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, context.getDrawable(R.drawable.ic_spn_up), null);
                }
            });
            lldata.addView(view);
        }
    }

    /**
     * Inflates a tax_row, fills its text and value, and appends the view found as ll to the given
     * container. The same method serves every label/value line of a card.
     */
    private void setBalRow(LinearLayout llmain, String txt1, String txt2) {
        View vi = getLayoutInflater().inflate(R.layout.tax_row, null);
        LinearLayout ll = (LinearLayout) vi.findViewById(R.id.ll);
        // The 5 here is in raw pixels, since setPadding takes pixels, not dp.
        ll.setPadding(0, 5, 0, 0);
        TextView tvtext = (TextView) vi.findViewById(R.id.tvtext);
        TextView tvvalue = (TextView) vi.findViewById(R.id.tvvalue);
        tvtext.setText(txt1);
        tvvalue.setText(txt2);
        llmain.addView(ll);
    }

    /**
     * Adds a plain text subheading in the regular font at 16dp with the primary text colour, used
     * above a card's cash-out list.
     */
    private void setBalHeader(LinearLayout llmain, String txt) {
        TextView tvtitle = new TextView(context);
        tvtitle.setTypeface(AppConst.font_regular(context));
        tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvtitle.setTextColor(context.getResources().getColor(R.color.primary_text));
        tvtitle.setText(txt);
        llmain.addView(tvtitle);
    }

    private void getBalInfo() {
        // Connectivity is checked again here because try-again calls this method directly, not
        // through the constructor.
        if (connectionDetector.isConnectingToInternet()) {
            // The request sends the restaurant id and unique id stored through M.
            Call<CashierSummaryPojo> call = APIServiceHeader.createService1(context, WaiterAPI.class).
                    cashierbalanceInfo(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<CashierSummaryPojo>() {
                @Override
                public void onResponse(@NonNull Call<CashierSummaryPojo> call, @NonNull Response<CashierSummaryPojo> response) {
                    // isSuccessful means an HTTP status in the 2xx range. A success with a null
                    // body is treated as an API error.
                    if (response.isSuccessful()) {
                        CashierSummaryPojo cashierSummaryPojo = response.body();
                        if (cashierSummaryPojo != null) {
                            lldata.setVisibility(View.VISIBLE);
                            llnointernet.setVisibility(View.GONE);
                            // An empty cashier list still shows the data panel, only with no cards
                            // in it.
                            if (cashierSummaryPojo.getCashier_wise_summary() != null && !cashierSummaryPojo.getCashier_wise_summary().isEmpty()) {
                                setRow(cashierSummaryPojo.getCashier_wise_summary());
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    } else {
                        // For an unsuccessful HTTP status, the current connection decides the
                        // outcome: the no-internet panel with try-again, or an error toast and
                        // dismiss.
                        if (!connectionDetector.isConnectingToInternet()) {
                            llnointernet.setVisibility(View.VISIBLE);
                            lldata.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CashierSummaryPojo> call, @NonNull Throwable t) {
                    if (!connectionDetector.isConnectingToInternet()) {
                        llnointernet.setVisibility(View.VISIBLE);
                        lldata.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            });
        } else {
            llnointernet.setVisibility(View.VISIBLE);
            lldata.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btntryagain) {
            getBalInfo();
        } else if (view == ivclose) {
            dismiss();
        }
    }
}
