/*
 * Shows one purchase order and, when the server allows it, lets the user enter accepted quantities
 * for the dispatched items and submit them. getData loads the order header for the orderid given
 * in the arguments. When show_accept_btn is "yes" it chains to getDispatchData, which fills the
 * list field and builds editable rows through setItems. Otherwise setItem builds read-only rows,
 * with delete icons when action is "history". setItems adds one EditText per dispatched line to
 * etQtyList in the same order as list, and onClick relies on that index match to pair them into
 * the JSON sent by sendJSON. A successful delete or acceptance reloads through getData and posts
 * "updatePO" on the default EventBus.
 */
package com.brileno.royalpos.inventory;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.POPojo;
import com.brileno.royalpos.model.PurchaseDetailPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PODetailFragment extends Fragment implements View.OnClickListener {

    Context context;
    String TAG = "LocalOrderDetail";

    PrintFormat pf;
    ConnectionDetector connectionDetector;
    /**
     * Both values are read from the fragment arguments in onCreate. action must be present before
     * setItem runs, because setItem calls equals on it directly.
     */
    String orderid, action;

    TextView tvpono, tvtime, tvunit;
    LinearLayout llrow, llrow1, lldata;

    View rootView;
    /**
     * Header of the most recently loaded order. onClick reads its id, and the accept button only
     * becomes visible after this has been set.
     */
    POPojo pojo;
    /**
     * One quantity field per dispatched line, added in setItems in the same order as list, so the
     * index in one matches the other.
     */
    List<EditText> etQtyList = new ArrayList<>();
    List<PurchaseDetailPojo> list = new ArrayList<>();
    Button btnaccept;


    public PODetailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderid = getArguments().getString("orderid");
            action = getArguments().getString("action");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_po_detail, container, false);
        context = getActivity();
        MemoryCache memoryCache = new MemoryCache();
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);


        btnaccept = (Button) rootView.findViewById(R.id.btnaccept);
        btnaccept.setTypeface(AppConst.font_medium(context));
        btnaccept.setOnClickListener(this);

        tvpono = (TextView) rootView.findViewById(R.id.tvpono);
        tvtime = (TextView) rootView.findViewById(R.id.tvtime);

        lldata = (LinearLayout) rootView.findViewById(R.id.lldata);
        llrow = (LinearLayout) rootView.findViewById(R.id.llrow);
        llrow.setVisibility(View.GONE);

        llrow1 = (LinearLayout) rootView.findViewById(R.id.llrow1);

        llrow1.setVisibility(View.GONE);
        tvunit = (TextView) rootView.findViewById(R.id.txtunit);

        // In portrait the unit column header is hidden.
        if (AppConst.isPortrait(context)) {

            tvunit.setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.tvname)).setTypeface(AppConst.font_medium(context));
        ((TextView) rootView.findViewById(R.id.tvprice)).setTypeface(AppConst.font_medium(context));
        ((TextView) rootView.findViewById(R.id.tvqty)).setTypeface(AppConst.font_medium(context));
        ((TextView) rootView.findViewById(R.id.tvtotal)).setTypeface(AppConst.font_medium(context));


        // The data is reloaded every time the view is created, for example when the fragment
        // returns from the back stack.
        getData();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Builds one stock_dispatch entry per quantity field. cnt walks list in step with
        // etQtyList. A single empty field aborts the whole submission with a toast, and nothing is
        // sent.
        if (view == btnaccept) {

            JsonArray jsonArray = new JsonArray();
            int cnt = 0;

            JsonObject jPoData = new JsonObject();


            for (EditText etQty : etQtyList) {
                if (etQty.getText().toString().isEmpty()) {
                    Toast.makeText(context, getString(R.string.txt_fill_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejected is dispatched minus accepted, e.g. qty "2.5" and accepted "2" gives 0.5.
                double rejectedQty = (Double.parseDouble(list.get(cnt).getQty()) - Double.parseDouble(etQty.getText().toString()));
                JsonObject jItem = new JsonObject();
                jItem.addProperty("id", list.get(cnt).getId());
                jItem.addProperty("item_id", list.get(cnt).getItem_id());
                jItem.addProperty("accepted_qty", etQty.getText().toString());
                // The accepted quantity goes out as the raw typed text, and the rejected quantity
                // as the string form of the double, for example "0.5".
                jItem.addProperty("rejected_qty", "" + rejectedQty);


                jsonArray.add(jItem);
                cnt++;

            }

            jPoData.addProperty("restaurant_id", M.getRestID(context));
            jPoData.addProperty("purchase_order_id", pojo.getId());

            // The acceptance date is today's date from the device clock, in year-month-day form.
            jPoData.addProperty("accepted_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

            jPoData.add("stock_dispatch", jsonArray);

            sendJSON(jPoData);

        }
    }

    /**
     * Resets the screen before each load: it hides the accept button and both table headers and
     * clears the rows and quantity fields. A failed or offline load therefore leaves an empty
     * view, not stale rows.
     */
    public void getData() {

        btnaccept.setVisibility(View.GONE);
        lldata.removeAllViews();
        etQtyList.clear();
        llrow.setVisibility(View.GONE);
        llrow1.setVisibility(View.GONE);
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<POPojo> callData = cuisineDishAPI.poDetail(M.getRestID(context), M.getRestUniqueID(context), orderid);
            callData.enqueue(new Callback<POPojo>() {
                @Override
                public void onResponse(Call<POPojo> call, Response<POPojo> response) {
                    // The dialog is closed before the result is examined, because getDispatchData
                    // opens its own dialog for the second request.
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {


                        pojo = response.body();
                        if (pojo != null) {

                            tvpono.setText(pojo.getPurchase_order_no());
                            tvtime.setText(context.getString(R.string.order_date) + ":" + pojo.getOrder_date());

                            // Only the exact string "yes" switches to accept mode. A null or any
                            // other value shows the order's purchase_details read-only.
                            if (pojo.getShow_accept_btn() != null && pojo.getShow_accept_btn().equals("yes")) {
                                btnaccept.setVisibility(View.VISIBLE);
                                getDispatchData();
                            } else
                                setItem(pojo.getPurchase_details());


                        }

                    }

                }

                @Override
                public void onFailure(Call<POPojo> call, Throwable t) {
                    M.hideLoadingDialog();

                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void getDispatchData() {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<PurchaseDetailPojo>> listCall = cuisineDishAPI.poDispatch(M.getRestID(context), M.getRestUniqueID(context), orderid);
            listCall.enqueue(new Callback<List<PurchaseDetailPojo>>() {
                @Override
                public void onResponse(Call<List<PurchaseDetailPojo>> call, Response<List<PurchaseDetailPojo>> response) {
                    if (response.isSuccessful()) {
                        List<PurchaseDetailPojo> listRes = response.body();
                        if (listRes != null) {
                            // The shared list is replaced only when a body arrives, and it is then
                            // passed to setItems so the rows and list stay in the same order.
                            list.clear();
                            list.addAll(listRes);
                            setItems(listRes);
                        }


                    }

                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<PurchaseDetailPojo>> call, Throwable t) {
                    M.hideLoadingDialog();

                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * cnt is the number of rows on screen when the delete icon was tapped. A value of 1 means the
     * order's last line was removed, and only then is "updatePO" posted.
     */
    public void deleteData(String itemid, final int cnt) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SuccessPojo> call = cuisineDishAPI.deleteStockReq(M.getRestID(context), M.getRestUniqueID(context), orderid, itemid);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null && pojo.getSuccess() == 1) {
                            Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                            // The order is reloaded after deletion, so the rows and headers are
                            // rebuilt from the server.
                            getData();
                            if (cnt == 1)
                                EventBus.getDefault().post("updatePO");
                        }
                    }


                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();

                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the editable dispatch rows. Each quantity field starts empty, so the user must fill
     * every row before onClick will submit.
     */
    private void setItems(List<PurchaseDetailPojo> listRes) {
        lldata.removeAllViews();
        etQtyList.clear();
        llrow.setVisibility(View.GONE);
        llrow1.setVisibility(View.VISIBLE);
        for (PurchaseDetailPojo pDetailPojo : listRes) {

            // The row is inflated with no parent, so addView on lldata supplies default layout
            // params instead of the row root's own.
            View view = LayoutInflater.from(context).inflate(R.layout.po_item_row, null);


            TextView tvname = (TextView) view.findViewById(R.id.tvname);
            TextView tvprice = (TextView) view.findViewById(R.id.tvprice);
            TextView tvorderqty = (TextView) view.findViewById(R.id.tvorderqty);
            TextView tvdispatchqty = (TextView) view.findViewById(R.id.tvdispatchqty);
            TextView tvunitname = (TextView) view.findViewById(R.id.tvunit);
            TextView tvtotal = (TextView) view.findViewById(R.id.tvtotal);

            final EditText etqty = view.findViewById(R.id.etqty);
            etqty.setTypeface(AppConst.font_regular(context));


            tvname.setText(pDetailPojo.getItem_name());

            tvprice.setText(pf.setFormat(pDetailPojo.getPrice()));
            tvorderqty.setText(pDetailPojo.getMain_qty());
            tvdispatchqty.setText(pDetailPojo.getQty());
            tvunitname.setText(pDetailPojo.getUnit_name());


            etqty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {


                    // Non-numeric text counts as empty for the total. A value above the dispatched
                    // quantity is clamped: with a dispatched quantity of 3, typing 5 sets the text
                    // to "3". That re-enters this watcher once with 3, which is not above 3, so
                    // the loop stops.
                    String value = etqty.getText().toString();
                    try {
                        Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        value = "";
                    }

                    if (!value.isEmpty() && Double.parseDouble(value) > Double.parseDouble(pDetailPojo.getQty())) {
                        value = pDetailPojo.getQty();
                        etqty.setText(pDetailPojo.getQty());
                    }
                    if (value.isEmpty()) {
                        tvtotal.setText(pf.setFormat("0"));
                    } else {

                        // The line total is quantity times unit price, for example 2 × 15.5 =
                        // 31.0, and is passed through PrintFormat.
                        double totalDouble = Double.parseDouble(value) * Double.parseDouble(pDetailPojo.getPrice());
                        tvtotal.setText(pf.setFormat("" + totalDouble));
                    }
                }
            });

            // Fields are added in listRes order, which matches list, so onClick's index lines up
            // with them.
            etQtyList.add(etqty);

            lldata.addView(view);

        }
    }

    /**
     * Builds read-only order lines. In "history" mode each row also gets a delete icon that calls
     * deleteData with that line's id.
     */
    private void setItem(final List<PurchaseDetailPojo> listRes) {
        lldata.removeAllViews();
        etQtyList.clear();
        llrow.setVisibility(View.VISIBLE);
        llrow1.setVisibility(View.GONE);
        for (final PurchaseDetailPojo pDetailPojo : listRes) {

            View view = LayoutInflater.from(context).inflate(R.layout.po_items_row, null);


            TextView tvname = (TextView) view.findViewById(R.id.tvname);
            TextView tvprice = (TextView) view.findViewById(R.id.tvprice);
            TextView tvqty = (TextView) view.findViewById(R.id.tvqty);
            TextView tvtotal = (TextView) view.findViewById(R.id.tvtotal);


            if (action.equals("history")) {
                ImageView ivdel = (ImageView) view.findViewById(R.id.ivdel);
                ivdel.setVisibility(View.VISIBLE);
                // listRes.size() is read when the icon is tapped, which gives deleteData the row
                // count used to detect removal of the last line.
                ivdel.setOnClickListener(v -> deleteData(pDetailPojo.getId(), listRes.size()));
            }


            tvname.setText(pDetailPojo.getItem_name());
            tvprice.setText(pf.setFormat(pDetailPojo.getPrice()));

            tvtotal.setText(pf.setFormat(pDetailPojo.getTotal()));
            // Read-only rows show order_qty, while dispatch rows use main_qty for the ordered
            // amount and qty for the dispatched amount.
            tvqty.setText(pDetailPojo.getOrder_qty());


            lldata.addView(view);

        }
    }

    /**
     * Posts the acceptance JSON. A null payload or no connection sends nothing, and unlike the
     * other calls here no toast is shown when offline.
     */
    private void sendJSON(JsonObject jPoData) {

        if (jPoData != null) {

            if (connectionDetector.isConnectingToInternet()) {
                M.showLoadingDialog(context);

                CuisineDishAPI dishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
                Call<SuccessPojo> callData = dishAPI.sendAcceptPO(jPoData);
                callData.enqueue(new Callback<SuccessPojo>() {

                    @Override
                    public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {

                            SuccessPojo pojo = response.body();
                            // Success 1 reloads the order, which hides the accept button unless
                            // the server still asks for it, and notifies listeners. Any other
                            // value shows the server message when it is non-empty.
                            if (pojo.getSuccess() == 1) {
                                getData();
                                EventBus.getDefault().post("updatePO");

                            } else {
                                if (pojo.getMessage() != null && !pojo.getMessage().isEmpty())
                                    Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<SuccessPojo> call, Throwable t) {
                        M.hideLoadingDialog();
                    }
                });

            }

        }
    }

}
