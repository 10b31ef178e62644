/*
 * Shows current stock per dish, fetched from the server, with pull-to-refresh, and lets the user
 * print or email the report. getData stores the response list in pojo, and both print builders
 * read that same list, so printing does nothing until a non-empty list has arrived.
 * createOtherReceiptDataAdv builds JSON for PrintActivityNew. createOtherReceiptData builds a
 * tagged text receipt and either hands it to PrintActivity or prints it through AidlUtil,
 * depending on Globals.deviceType. The email action sends the chosen addresses with the report key
 * "item_stock_report".
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.report.RstockAdapter;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RStockPojo;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StockReportFragment extends Fragment {

    Context context;

    RecyclerView rv;
    View view;

    DialogReportEmail dialogReportEmail;
    PrintFormat pf;
    ConnectionDetector connectionDetector;

    String cashprintermodel, cashprintertarget;

    /**
     * Last successful response body, shared by getData and the two print builders. It is null
     * until the first successful response and is replaced on every refresh, including with null or
     * an empty list.
     */
    List<RStockPojo> pojo;

    SwipeRefreshLayout srl;

    String TAG = StockReportFragment.this.getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, so the print and email items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stock_report, container, false);

        context = getActivity();
        connectionDetector = new ConnectionDetector(context);

        pf = new PrintFormat(context);
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

        // Globals is loaded from the default shared preferences here, before the print paths read
        // Globals.deviceType.
        Globals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

        rv = view.findViewById(R.id.rvstock);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        srl = view.findViewById(R.id.srl);
        // A swipe reruns the same request. Every callback branch and the offline branch clear the
        // refreshing indicator.
        srl.setOnRefreshListener(() -> getData());

        getData();

        return view;
    }


    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // A refresh can start while an earlier request is still pending, so an already showing
            // dialog is hidden before a new one is shown.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();

            M.showLoadingDialog(context);

            AdminAPI api = APIServiceHeader.createService(context, AdminAPI.class);
            Call<List<RStockPojo>> call = api.stockReport(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<RStockPojo>>() {
                @Override
                public void onResponse(Call<List<RStockPojo>> call, Response<List<RStockPojo>> response) {
                    if (response.isSuccessful()) {
                        pojo = response.body();
                        // A null body and an empty list both hide the RecyclerView. pojo is still
                        // assigned, so the print action then finds no data and does nothing.
                        if (pojo != null) {
                            if (pojo.size() > 0) {
                                rv.setVisibility(View.VISIBLE);
                                RstockAdapter adapter = new RstockAdapter(pojo, context);
                                rv.setAdapter(adapter);
                            } else rv.setVisibility(View.GONE);
                        } else rv.setVisibility(View.GONE);
                        M.hideLoadingDialog();
                    } else M.hideLoadingDialog();

                    // The refreshing indicator is cleared after both success and HTTP error
                    // responses.
                    if (srl.isRefreshing()) srl.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<List<RStockPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    if (srl.isRefreshing()) srl.setRefreshing(false);
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
            if (srl.isRefreshing()) srl.setRefreshing(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_stock_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_print) {
            if (pojo != null && pojo.size() > 0) {
                // The JSON path runs only when advanced printing is enabled for bills and
                // deviceType is below 5. Every other case uses the text path, which branches again
                // on deviceType.
                if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType < 5) createOtherReceiptDataAdv();
                else createOtherReceiptData();
            }
        } else if (item.getItemId() == R.id.item_email) {
            // The listener reads elist when the dialog's action fires, not when the dialog is
            // created. For example, entries a and b are sent as "a,b"; an empty or null list only
            // shows a toast.
            dialogReportEmail = new DialogReportEmail(context, getActivity(), view -> {
                if (dialogReportEmail.elist != null && dialogReportEmail.elist.size() > 0) sendEmail(TextUtils.join(",", dialogReportEmail.elist));
                else Toast.makeText(context, R.string.min_1_email, Toast.LENGTH_SHORT).show();
            });
            dialogReportEmail.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail(String emailids) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            AdminAPI api = APIServiceHeader.createService(context, AdminAPI.class);
            // Only the restaurant ids, the joined addresses and the report key are filled in; the
            // other six arguments are null.
            Call<SendEmailPojo> call = api.sendReportEmail(M.getRestID(context), M.getRestUniqueID(context), null, null, null, null, null,
                    emailids, "item_stock_report", null);
            call.enqueue(new Callback<SendEmailPojo>() {
                @Override
                public void onResponse(Call<SendEmailPojo> call, Response<SendEmailPojo> response) {
                    if (response.isSuccessful()) {
                        SendEmailPojo pojo = response.body();
                        // The server's send_email text is shown to the user as a toast.
                        if (pojo != null) Toast.makeText(context, pojo.getSend_email(), Toast.LENGTH_SHORT).show();
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendEmailPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }


    /**
     * Flattens every dish of every stock group into {dishnm, stock} objects; groups with null or
     * empty dish_data are skipped. For example, groups holding 2 and 1 dishes give a stock_items
     * array of 3 entries. It returns true even when a JSONException stops the build.
     */
    public boolean createOtherReceiptDataAdv() {
        try {
            JSONArray jarr = new JSONArray();
            for (RStockPojo rpojo : pojo) {
                if (rpojo.getDish_data() != null && rpojo.getDish_data().size() > 0) {
                    for (RStockPojo.RItemPojo ipojo : rpojo.getDish_data()) {
                        JSONObject jitem = new JSONObject();
                        jitem.put("dishnm", ipojo.getDish_name());
                        jitem.put("stock", ipojo.getIn_stock());
                        jarr.put(jitem);
                    }
                }
            }

            JSONObject jo = new JSONObject();
            jo.put("stock_items", jarr);

            // The receipt type "4" and the JSON are stored in GlobalsNew, and the same JSON also
            // travels as EXTRA_TEXT to PrintActivityNew.
            GlobalsNew.setReceipttype("4");
            GlobalsNew.setJsonObject(jo);

            Intent sendIntent = new Intent(context, PrintActivityNew.class);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + jo);
            sendIntent.putExtra("internal", "1");
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    public boolean createOtherReceiptData() {
        // The print timestamp uses the device's default time zone and locale at the moment of
        // printing, not the fetch time.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date2 = df.format(new Date());

        StringBuilder others = new StringBuilder();

        try {
            // The paper size is read again here, so a width changed after the view was created
            // still applies.
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

            // When deviceType is below 5, the header carries dollar-delimited printer tags. All
            // other device types get the brand line as plain text.
            if (Globals.deviceType < 5) {
                others.append("$codepage3$");
                others.append("$al_center$$al_center$");

                // The header tag set depends on whether M.getPapersize equals
                // PrintFormat.smallsize.
                if (M.getPapersize(context) != PrintFormat.smallsize) {
                    others.append("$bighw$ $al_center$");
                    others.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                } else {
                    others.append("$bold$$bigh$ $al_center$");
                    others.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
                }
            } else others.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");


            if (M.getCustomPrint(M.key_location, context))
                others.append(pf.padLine2(M.getRestName(context), "") + "\n");

            // When PrintFormat.setSize is not small, the waiter name and timestamp share one
            // padded line; on small paper each gets its own line.
            if (PrintFormat.setSize != PrintFormat.smallsize)
                others.append(pf.padLine2(M.getWaitername(context), date2) + "\n");
            else {
                others.append(pf.padLine2(M.getWaitername(context), "") + "\n");
                others.append(pf.padLine2(date2, "") + "\n");
            }

            others.append(pf.divider() + "\n");

            // Uses the same flattening as the JSON path: one padded line per dish, with its stock
            // on the right.
            for (RStockPojo rpojo : pojo) {
                if (rpojo.getDish_data() != null && rpojo.getDish_data().size() > 0) {
                    for (RStockPojo.RItemPojo ipojo : rpojo.getDish_data()) {
                        others.append(pf.padLine2(ipojo.getDish_name(), ipojo.getIn_stock()) + "\n");
                    }
                }
            }

            others.append(pf.divider() + "\n");

            others.append(pf.defFooterTxt());

            Log.d(TAG, "other data");
            Log.d(TAG, "" + others);

            // When deviceType is 5, the receipt is printed directly through AidlUtil and followed
            // by a paper cut. When it is below 5 or equal to 11, feed and cut tags are appended
            // and the text goes to PrintActivity. Any other value of 5 or more prints nothing.
            if (Globals.deviceType >= 5 && Globals.deviceType != 11) {
                if (Globals.deviceType == 5) {
                    others.append("\n\n\n");
                    AidlUtil.getInstance().printText(others.toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            } else {
                others.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");

                Intent sendIntent = new Intent(context, PrintActivity.class);
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, others.toString());
                sendIntent.putExtra("internal", "1");
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
