/*
 * Lets the user pick a destination outlet, load that outlet's stock items into a searchable list,
 * and send a stock transfer with a comment and a raw-material choice. getOutlets fills the outlet
 * spinner, and its selection handler sets restid and calls getItems. Quantities collected in
 * TSItemAdapter's static tsidlist and tslist drive the total panel through the "updateTStock"
 * EventBus string. The done button opens a dialog whose submit runs sendData and then
 * transferStock, which restarts the activity after a transfer the server accepts. The static lists
 * outlive any one instance, so they are cleared on create, on an accepted outlet change, after a
 * successful transfer and on destroy.
 */
package com.brileno.royalpos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.adapter.TSItemAdapter;
import com.brileno.royalpos.adapter.TStockListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.BatchPojo;
import com.brileno.royalpos.model.ItemPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SendTransferStockPojo;
import com.brileno.royalpos.model.Transfer_stock;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferStockActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag used by every request callback's error and failure logging.
     */
    String TAG = "TransferStockActivity";
    Context context;
    LinearLayout lltotqty;
    ImageView ivspn;
    RecyclerView rv, rvstock;
    Button btndone;
    private SearchView searchView;
    ConnectionDetector connectionDetector;
    /**
     * Destination outlet id, null until the spinner handler sets it; it is the second argument of
     * getStockItem and becomes transfer_to_outlet in sendData.
     */
    String restid = null;
    /**
     * Assigned only from a non-empty outlet response, so spinner positions index straight into it.
     */
    List<RestaurantPojo> restList;
    public Spinner spnoutlet;
    TextView tvtotqty;
    /**
     * Position of the last accepted outlet; starting at -1 makes the first spinner selection
     * always differ and load items, and the cancel branch uses it to restore the spinner.
     */
    int selrest = -1;
    TStockListAdapter tStockListAdapter;
    TSItemAdapter tsItemAdapter;
    /**
     * Replaced by each non-empty getBatch response and left unchanged otherwise.
     */
    public List<BatchPojo> batchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_stock);
        // A resource boolean picks portrait or sensor landscape, so the layout variant decides the
        // orientation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Guarded so a second register call is not made for the same instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.transfer_item_stock));
        tvheading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        context = this;
        connectionDetector = new ConnectionDetector(context);

        // The static lists would otherwise carry selections from an earlier instance into the
        // totals and the submission.
        TSItemAdapter.tsidlist.clear();
        TSItemAdapter.tslist.clear();

        initview();
    }

    /**
     * Greenrobot EventBus calls this on the main thread for posted Strings; only "updateTStock" is
     * handled. It sums every tslist entry's transfer_stock, for example "2" and "3.5" give 5.5, so
     * each value must parse as a double or parseDouble throws.
     */
    public void onEventMainThread(String event) {

        if (event.equals("updateTStock")) {
            // The selected-stock list is refreshed before the total is recomputed, so both show
            // the same state of the static list.
            tStockListAdapter.notifyDataSetChanged();

            List<ItemPojo> tslist = TSItemAdapter.tslist;
            if (tslist != null && tslist.size() > 0) {

                double totstock = 0.0;
                for (ItemPojo pojo :
                        tslist) {
                    totstock += Double.parseDouble(pojo.getTransfer_stock());
                }

                // Java's double formatting is used, so a whole total shows as "5.0".
                tvtotqty.setText("" + totstock);
                // A list whose quantities sum to zero or less hides the panel just as an empty
                // list does.
                if (totstock > 0)
                    lltotqty.setVisibility(View.VISIBLE);
                else
                    lltotqty.setVisibility(View.GONE);
            } else {
                lltotqty.setVisibility(View.GONE);
            }
        }

    }

    private void initview() {
        searchView = findViewById(R.id.sv);

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        rv.setHasFixedSize(true);

        rvstock = findViewById(R.id.rvstock);
        rvstock.setLayoutManager(new LinearLayoutManager(context));
        rvstock.setHasFixedSize(true);

        btndone = findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        tvtotqty = findViewById(R.id.tvtotqty);

        btndone.setOnClickListener(this);

        lltotqty = findViewById(R.id.lltotqty);

        spnoutlet = findViewById(R.id.spnoutlet);
        ivspn = findViewById(R.id.ivspn);
        ivspn.setOnClickListener(this);

        lltotqty.setVisibility(View.GONE);

        tStockListAdapter = new TStockListAdapter(context);
        rvstock.setAdapter(tStockListAdapter);

        // Search filters only the item list, and does nothing before getItems has installed an
        // adapter or while it has no rows.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (tsItemAdapter != null && tsItemAdapter.getItemCount() > 0) {
                    tsItemAdapter.getFilter().filter(query);
                }
                // Returning false leaves SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (tsItemAdapter != null && tsItemAdapter.getItemCount() > 0) {
                    tsItemAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });


        // The request is asynchronous, so the listener below is already attached when the response
        // sets the spinner adapter, and the spinner's initial selection of position 0 then loads
        // that outlet's items.
        getOutlets();

        spnoutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // switching outlet while items are selected asks before discarding them
                if (restid != null && tStockListAdapter.getItemCount() > 0) {
                    // The dialog cannot be cancelled, so one of its two buttons always decides.
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.item_remove_alert))
                            .setCancelable(false)
                            .setMessage(context.getString(R.string.item_remove_alert_msg))
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Clearing restid first matters: setSelection(selrest) fires
                                    // this handler again, which then takes the else branch,
                                    // restores restid to the previous outlet, and skips the reload
                                    // because selrest equals pos.
                                    restid = null;
                                    spnoutlet.setSelection(selrest);
                                }
                            })
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Accepting discards the pending items: the static lists are
                                    // cleared and "updateTStock" is posted so the stock list and
                                    // total panel update before the new outlet's items are
                                    // fetched.
                                    selrest = pos;
                                    TSItemAdapter.tsidlist.clear();
                                    TSItemAdapter.tslist.clear();
                                    EventBus.getDefault().post("updateTStock");

                                    restid = restList.get(pos).getId();
                                    // The spinner's tag carries the chosen outlet's stock-expiry
                                    // value for code that reads it from the public spnoutlet
                                    // field.
                                    spnoutlet.setTag(restList.get(pos).getStock_expiry_module());
                                    getItems();
                                }
                            }).create().show();
                } else {
                    restid = restList.get(pos).getId();
                    // Items are fetched only when the position changes; reselecting the current
                    // outlet keeps the loaded list.
                    if (selrest != pos) {
                        selrest = pos;

                        spnoutlet.setTag(restList.get(pos).getStock_expiry_module());
                        getItems();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == ivspn) {
            // The arrow image opens the same dropdown as tapping the spinner.
            spnoutlet.performClick();
        } else if (view == btndone) {
            // Submission needs at least one row in the selected-stock list.
            if (tStockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_transfer_stock);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                final ImageView ivclose = dialog.findViewById(R.id.ivclose);
                TextView tvtitle = dialog.findViewById(R.id.tvtitle);
                tvtitle.setText(context.getString(R.string.transfer_item_stock));
                final RadioButton rbyes = dialog.findViewById(R.id.rbyes), rbno = dialog.findViewById(R.id.rbno);
                final EditText etcmt = dialog.findViewById(R.id.etcmt);
                etcmt.setTypeface(AppConst.font_regular(context));
                TextView btnsubmit = dialog.findViewById(R.id.btnsubmit);

                btnsubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment is mandatory; whitespace-only text counts as empty and keeps
                        // the dialog open.
                        if (etcmt.getText().toString().trim().length() == 0) {
                            etcmt.setError(context.getString(R.string.empty_comment));
                        } else {
                            // Empty when neither radio button is checked; otherwise the checked
                            // button's tag, as text, is sent as minus_raw_material_inventory.
                            String minimus_raw_stock = "";
                            if (rbyes.isChecked()) {
                                minimus_raw_stock = rbyes.getTag().toString();
                            } else if (rbno.isChecked()) {
                                minimus_raw_stock = rbno.getTag().toString();
                            }
                            // The dialog is closed before the request starts, so a failed send
                            // needs the done button again.
                            dialog.dismiss();
                            sendData(etcmt.getText().toString(), minimus_raw_stock);
                        }
                    }
                });
                ivclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Builds the transfer request from the selected-stock rows. Rows with a null or blank transfer
     * quantity are left out, a missing unit becomes "0", and batch_id is set only when present.
     * The source outlet is M.getRestID(context), the same value the other requests send as their
     * first argument.
     */
    private void sendData(String cmt, String min_raw_stk) {

        List<ItemPojo> list = tStockListAdapter.getItems();
        if (list != null && list.size() > 0) {

            SendTransferStockPojo pojo = new SendTransferStockPojo();

            ArrayList<Transfer_stock> transfer_stocks = new ArrayList<>();
            for (ItemPojo itemPojo : list) {
                Transfer_stock stock = new Transfer_stock();
                stock.setStock_item_id(itemPojo.getItem_id());
                if (itemPojo.getUnit_id() == null || itemPojo.getUnit_id().trim().length() == 0)
                    stock.setUnit_id("0");
                else
                    stock.setUnit_id(itemPojo.getUnit_id());
                if (itemPojo.getBatch_id() != null && !itemPojo.getBatch_id().isEmpty()) {

                    stock.setBatch_id(itemPojo.getBatch_id());
                }

                if (itemPojo.getTransfer_stock() != null && itemPojo.getTransfer_stock().trim().length() > 0) {
                    stock.setStock(itemPojo.getTransfer_stock() + "");

                    transfer_stocks.add(stock);
                }
            }

            pojo.setTransfer_stock(transfer_stocks);
            pojo.setTransfer_from_outlet(M.getRestID(context));
            pojo.setTransfer_to_outlet(restid);
            pojo.setComment(cmt);
            pojo.setMinus_raw_material_inventory(min_raw_stk);

            transferStock(pojo);
        } else {
            Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the outlets that can receive stock. An empty list shows a toast and closes the screen,
     * since there is no destination. A null body or an HTTP error leaves the spinner empty, and an
     * error is only logged.
     */
    private void getOutlets() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.
                    createService(context, CuisineDishAPI.class);

            Call<List<RestaurantPojo>> mCall = cuisineDishAPI.getOutletsItem(M.getRestID(context), M.getRestUniqueID(context));
            mCall.enqueue(new Callback<List<RestaurantPojo>>() {
                @Override
                public void onResponse(Call<List<RestaurantPojo>> call, Response<List<RestaurantPojo>> response) {
                    M.hideLoadingDialog();

                    if (response.isSuccessful()) {

                        List<RestaurantPojo> temp = response.body();
                        if (temp != null) {
                            if (temp.size() > 0) {
                                restList = temp;
                                List<String> list = new ArrayList<>();
                                for (RestaurantPojo pojo : temp) {

                                    list.add(pojo.getName());
                                }

                                // The closed spinner uses spn_rtl_row, while the open dropdown
                                // rows use spn_row.
                                ArrayAdapter<String> aa = new ArrayAdapter<>(context, R.layout.spn_rtl_row, R.id.txt, list);
                                aa.setDropDownViewResource(R.layout.spn_row);
                                spnoutlet.setAdapter(aa);
                            } else {
                                Toast.makeText(context, context.getString(R.string.other_outlet_not_found), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                }

                @Override
                public void onFailure(Call<List<RestaurantPojo>> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Fetches the items for the current restid and installs a new TSItemAdapter. A null or empty
     * body still installs an empty adapter, so items from the previous outlet are not left
     * showing, and a toast reports it. HTTP errors and failures leave the previous adapter in
     * place.
     */
    private void getItems() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.
                    createService(context, CuisineDishAPI.class);

            Call<List<ItemPojo>> mCall = cuisineDishAPI.getStockItem(M.getRestID(context), restid);
            mCall.enqueue(new Callback<List<ItemPojo>>() {
                @Override
                public void onResponse(Call<List<ItemPojo>> call, Response<List<ItemPojo>> response) {

                    if (response.isSuccessful()) {

                        List<ItemPojo> temp = response.body();
                        if (temp != null && temp.size() > 0) {
                            tsItemAdapter = new TSItemAdapter(temp, context);
                            rv.setAdapter(tsItemAdapter);
                        } else {
                            tsItemAdapter = new TSItemAdapter(new ArrayList<>(), context);
                            rv.setAdapter(tsItemAdapter);
                            Toast.makeText(context, context.getString(R.string.items_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<ItemPojo>> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Fills the given batch spinner with one row per batch, labelled number, dash, quantity and
     * unit name; batch "B1", quantity 10 and uomnm "kg" give "B1-10kg". The row whose id equals
     * the spinner's tag is preselected, and with no match the first row stays selected. An empty
     * or null response leaves both the spinner and batchList unchanged.
     */
    public void getBatch(String item_id, final Spinner spnbatch, final String uomnm) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.
                    createService(context, CuisineDishAPI.class);

            Call<List<BatchPojo>> mCall = cuisineDishAPI.getBatches(M.getRestID(context), M.getRestUniqueID(context), item_id);
            mCall.enqueue(new Callback<List<BatchPojo>>() {
                @Override
                public void onResponse(Call<List<BatchPojo>> call, Response<List<BatchPojo>> response) {

                    if (response.isSuccessful()) {

                        List<BatchPojo> temp = response.body();
                        if (temp != null && temp.size() > 0) {
                            batchList = temp;

                            List<String> list = new ArrayList<>();
                            int pos = 0;
                            int selpos = 0;
                            for (BatchPojo pojo : temp) {
                                list.add(pojo.getBatch_no() + "-" + pojo.getQuantity() + uomnm);
                                if (spnbatch.getTag() != null && spnbatch.getTag().toString().equals(pojo.getId()))
                                    selpos = pos;
                                pos++;
                            }

                            ArrayAdapter<String> aa = new ArrayAdapter<>(context, R.layout.spn_category_row, R.id.txt, list);
                            spnbatch.setAdapter(aa);

                            // Index 0 is already the adapter's default selection, so only a later
                            // match needs setSelection.
                            if (selpos > 0) {
                                spnbatch.setSelection(selpos);
                            }

                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<BatchPojo>> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Posts the transfer. Status 200 clears the static selections, shows a toast and restarts the
     * screen. Any other status with a message shows it in an alert whose OK also restarts. Without
     * a message the screen stays as it is. An HTTP error or a failure is only logged.
     */
    public void transferStock(SendTransferStockPojo pojo) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.
                    createService(context, CuisineDishAPI.class);

            Call<SendSuccessPojo> mCall = cuisineDishAPI.transfer_item(pojo);
            mCall.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {

                    if (response.isSuccessful()) {

                        SendSuccessPojo pojo = response.body();
                        if (pojo != null) {
                            if (pojo.getStatus() == 200) {
                                TSItemAdapter.tsidlist.clear();
                                TSItemAdapter.tslist.clear();
                                Toast.makeText(context, getString(R.string.transfer_success_msg), Toast.LENGTH_SHORT).show();
                                M.hideLoadingDialog();

                                // reopen the screen with a fresh state
                                Intent i = new Intent(context, TransferStockActivity.class);
                                finish();
                                startActivity(i);

                            } else {
                                if (pojo.getMessage() != null && pojo.getMessage().trim().length() > 0) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("")
                                            .setMessage(pojo.getMessage())
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent i = new Intent(context, TransferStockActivity.class);
                                                    finish();
                                                    startActivity(i);
                                                }
                                            }).create().show();
                                } else {
                                    M.hideLoadingDialog();
                                }
                            }
                        } else {
                            M.hideLoadingDialog();
                        }
                        M.hideLoadingDialog();
                    } else {
                        M.hideLoadingDialog();

                        int statusCode = response.code();

                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                }

                @Override
                public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen without asking, and the pending selections
        // are dropped in onDestroy.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }

        // Unregistering stops "updateTStock" posts from reaching a destroyed activity whose views
        // are gone.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // Cleared here as well, so the static lists hold no items once this screen is gone.
        TSItemAdapter.tsidlist.clear();
        TSItemAdapter.tslist.clear();

        super.onDestroy();
    }
}
