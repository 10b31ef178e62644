/*
 * Moves recipe stock from this outlet to another outlet the user picks in a spinner. onCreate
 * empties the static TSItemAdapter lists, and initview wires the views and calls getOutlets, which
 * fills the spinner. Picking an outlet sets restid, and getItems loads that outlet's stock items
 * into rv, filtered by the SearchView. Each "updateTStock" string on the EventBus refreshes the
 * stock list and recomputes the total from TSItemAdapter.tslist. The done button opens
 * TransferAlertDialog; when it is dismissed with a non-empty inv, sendData builds the payload and
 * transferStock posts it, relaunching the screen afterwards.
 */
package com.brileno.royalpos.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.TSItemAdapter;
import com.brileno.royalpos.adapter.TStockListAdapter;
import com.brileno.royalpos.dialog.inventory.TransferAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferRecipeActivity extends AppCompatActivity implements View.OnClickListener {

    ConnectionDetector connectionDetector;
    RecyclerView rv, rvstock;
    Button btndone;
    Context context;
    TextView tvtotqty;
    LinearLayout lltotqty;
    Spinner spnoutlet;
    ImageView ivspn;
    /**
     * restid is the id of the destination outlet taken from restList; it stays null until the
     * first spinner selection and is set back to null when the user declines an outlet switch.
     */
    String restid = null, TAG = "TransferRecipeActivity";
    /**
     * Set just before the activity finishes to relaunch itself after a transfer, so that onDestroy
     * does not hide the shared loading dialog.
     */
    private boolean restarting = false;
    TStockListAdapter tStockListAdapter;
    TSItemAdapter tsItemAdapter;
    List<RestaurantPojo> restList;
    SearchView searchView;
    /**
     * Spinner position whose items are loaded, or -1 before any load; it restores the spinner
     * after a declined switch and prevents reloading when the same position is reported again.
     */
    int selrest = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_transfer_recipe);

        // The guard avoids registering twice, which greenrobot EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.transfer_recipe_stock));
        tvheading.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        context = this;
        connectionDetector = new ConnectionDetector(this);

        // These lists are static, so they outlive earlier instances of this screen; clearing them
        // stops old selections from carrying over.
        TSItemAdapter.tsidlist.clear();
        TSItemAdapter.tslist.clear();
        initview();
    }

    /**
     * greenrobot EventBus calls this on the main thread for every String event posted, and only
     * "updateTStock" is acted on. Each transfer_stock is parsed as a double, so a null or
     * non-numeric value throws. Example: values "2" and "3.5" show "5.5"; a total of 0 or an empty
     * list hides the total panel.
     */
    public void onEventMainThread(String data) {
        if (data.equals("updateTStock")) {
            tStockListAdapter.notifyDataSetChanged();

            double totqty = 0;
            List<ItemPojo> list = TSItemAdapter.tslist;
            if (list != null && list.size() > 0) {
                for (ItemPojo g : list) {
                    String strqty = g.getTransfer_stock();
                    totqty += Double.parseDouble(strqty);
                }
                tvtotqty.setText("" + totqty);
                if (totqty > 0)
                    lltotqty.setVisibility(View.VISIBLE);
                else lltotqty.setVisibility(View.GONE);
            } else lltotqty.setVisibility(View.GONE);
        }
    }

    private void initview() {
        LinearLayout lldata = (LinearLayout) findViewById(R.id.lldata);
        // In portrait the data container fills the width with no margins and gets a small padding
        // instead.
        if (AppConst.isPortrait(context)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            lldata.setLayoutParams(params);
            lldata.setPadding(15, 15, 15, 15);
        }

        searchView = (SearchView) findViewById(R.id.sv);
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        rvstock = (RecyclerView) findViewById(R.id.rvstock);
        rvstock.setLayoutManager(new LinearLayoutManager(context));
        rvstock.setHasFixedSize(true);

        btndone = (Button) findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        tvtotqty = (TextView) findViewById(R.id.tvtotqty);
        btndone.setOnClickListener(this);
        lltotqty = (LinearLayout) findViewById(R.id.lltotqty);
        spnoutlet = (Spinner) findViewById(R.id.spnoutlet);
        ivspn = (ImageView) findViewById(R.id.ivspn);
        ivspn.setOnClickListener(this);

        lltotqty.setVisibility(View.GONE);
        tStockListAdapter = new TStockListAdapter(context);
        rvstock.setAdapter(tStockListAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The filter is applied only once items have loaded and the adapter is not empty.
                // Returning false leaves the SearchView's default handling in place.
                if (tsItemAdapter != null && tsItemAdapter.getItemCount() > 0) {
                    tsItemAdapter.getFilter().filter(query);
                }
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
        // The outlet request is asynchronous, so the listener attached below is in place before
        // the spinner adapter arrives.
        getOutlets();
        spnoutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Switching outlets while stock rows exist would discard them, so the user must
                // confirm first; the dialog cannot be cancelled by tapping outside it.
                if (restid != null && tStockListAdapter.getItemCount() > 0) {
                    new AlertDialog.Builder(context, R.style.AlertDialogCustom).setTitle(getString(R.string.item_remove_alert)).setMessage(getString(R.string.item_remove_alert_msg)).setNegativeButton(android.R.string.no, (dialog, which) -> {
                        // Declining clears restid and moves the spinner back to selrest. When that
                        // re-selection is reported, restid is null, so the else branch runs, finds
                        // selrest equal to the position and does not reload.
                        restid = null;
                        spnoutlet.setSelection(selrest);
                    }).setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Confirming clears both static lists and posts "updateTStock" so the
                        // stock list and total refresh, then loads the items of the new outlet.
                        selrest = position;
                        TSItemAdapter.tsidlist.clear();
                        TSItemAdapter.tslist.clear();
                        EventBus.getDefault().post("updateTStock");
                        restid = restList.get(position).getId();
                        getItems();
                    }).setCancelable(false).create().show();
                } else {
                    // This branch runs on the first selection or when no stock rows exist. restid
                    // is always updated, but items are fetched only when the position actually
                    // changed.
                    restid = restList.get(position).getId();
                    if (selrest != position) {
                        selrest = position;
                        getItems();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == ivspn) {
            // The arrow image opens the spinner's dropdown.
            spnoutlet.performClick();
        } else if (v == btndone) {
            // A transfer needs at least one row in the stock list.
            if (tStockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {
                hideKeyboard();
                TransferAlertDialog dialog = new TransferAlertDialog(context, this, context.getString(R.string.transfer_recipe_stock));
                // The transfer is sent only if the dialog's inv is non-empty when it is dismissed;
                // dismissing without it sends nothing. The comment comes from the dialog's etcmt
                // field.
                dialog.setOnDismissListener(dialog1 -> {
                    if (!dialog.inv.isEmpty()) {
                        sendData(dialog.etcmt.getText().toString(), dialog.inv);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Rows whose transfer_stock is null or blank are left out, and a blank unit id becomes "0".
     * Example: unit " " with stock "4" is sent as unit "0", stock "4", while a row with stock ""
     * is dropped. The source is M.getRestID and the destination is restid.
     */
    private void sendData(String comment, String inv) {
        List<ItemPojo> itemPojoList = tStockListAdapter.getItems();
        if (itemPojoList != null && itemPojoList.size() > 0) {

            SendTransferStockPojo sendstock = new SendTransferStockPojo();
            ArrayList<Transfer_stock> slist = new ArrayList<>();
            for (ItemPojo itemPojo : itemPojoList) {
                Transfer_stock transfer_stock = new Transfer_stock();
                transfer_stock.setStock_item_id(itemPojo.getItem_id());
                if (itemPojo.getUnit_id() == null || itemPojo.getUnit_id().trim().length() == 0)
                    transfer_stock.setUnit_id("0");
                else transfer_stock.setUnit_id(itemPojo.getUnit_id());
                if (itemPojo.getTransfer_stock() != null && itemPojo.getTransfer_stock().trim().length() > 0) {
                    transfer_stock.setStock("" + itemPojo.getTransfer_stock());
                    slist.add(transfer_stock);
                }
            }
            sendstock.setTransfer_stock(slist);
            sendstock.setTransfer_from_outlet(M.getRestID(context));
            sendstock.setTransfer_to_outlet(restid);
            sendstock.setComment(comment);

            transferStock(sendstock);
        } else {
            Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests outlets with the brand id and this outlet's unique id. A non-empty list fills the
     * spinner; an empty list shows a toast and closes the screen. A null body or an unsuccessful
     * response only hides the loading dialog.
     */
    private void getOutlets() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI api = APIServiceHeader.createService(context, CuisineDishAPI.class);
            String brand_id = M.getRestID(context);
            String outletid = M.getRestUniqueID(context);
            Call<List<RestaurantPojo>> call = api.getOutletsRecipe(brand_id, outletid);

            call.enqueue(new Callback<List<RestaurantPojo>>() {


                @Override
                public void onResponse(Call<List<RestaurantPojo>> call, Response<List<RestaurantPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<RestaurantPojo> restList1 = response.body();
                        if (restList1 != null) {
                            if (restList1.size() > 0) {
                                // Names are added in restList order, so a spinner position indexes
                                // restList directly in the selection listener.
                                restList = restList1;
                                List<String> nlist = new ArrayList<>();
                                for (RestaurantPojo r : restList) {
                                    nlist.add(r.getName());
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter(context, R.layout.spinner_end_row, R.id.txt, nlist);
                                adapter.setDropDownViewResource(R.layout.spinner_row);
                                spnoutlet.setAdapter(adapter);
                            } else {
                                Toast.makeText(context, getString(R.string.other_outlet_not_found), Toast.LENGTH_SHORT).show();
                                TransferRecipeActivity.this.finish();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<RestaurantPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    M.showToast(context, getString(R.string.no_internet_error));
                }
            });
        } else M.showToast(context, getString(R.string.no_internet_error));
    }


    /**
     * Loads stock items for the outlet in restid. An empty or null body still installs an empty
     * adapter, so the previous outlet's items disappear. An unsuccessful response keeps the old
     * adapter. Every callback path hides the loading dialog.
     */
    private void getItems() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI api = APIServiceHeader.createService(context, CuisineDishAPI.class);
            String brand_id = M.getRestID(context);
            String outlet_id = restid;
            Call<List<ItemPojo>> call = api.getStockRecipe(brand_id, outlet_id);

            call.enqueue(new Callback<List<ItemPojo>>() {


                @Override
                public void onResponse(Call<List<ItemPojo>> call, Response<List<ItemPojo>> response) {
                    if (response.isSuccessful()) {
                        List<ItemPojo> ilist = response.body();
                        if (ilist != null && ilist.size() > 0) {
                            tsItemAdapter = new TSItemAdapter(ilist, context, TransferRecipeActivity.this);
                            rv.setAdapter(tsItemAdapter);
                        } else {
                            tsItemAdapter = new TSItemAdapter(new ArrayList<>(), context, TransferRecipeActivity.this);
                            rv.setAdapter(tsItemAdapter);
                            Toast.makeText(context, getString(R.string.items_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<ItemPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else M.showToast(context, getString(R.string.no_internet_error));
    }


    /**
     * Posts the transfer. Status 200 clears the static lists and relaunches this screen in a fresh
     * state. Any other status that carries a message shows it, and pressing OK relaunches the
     * screen. An unsuccessful response or a failure only hides the loading dialog, and failure
     * also shows the network error toast.
     */
    public void transferStock(SendTransferStockPojo sendInfo) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI api = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SendSuccessPojo> call = api.transfer_recipe(sendInfo);
            call.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        M.hideLoadingDialog();
                        SendSuccessPojo data = response.body();
                        if (data != null) {
                            if (data.getStatus() == 200) {
                                TSItemAdapter.tsidlist.clear();
                                TSItemAdapter.tslist.clear();
                                Toast.makeText(context, getString(R.string.transfer_recipe_stock_success), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, TransferRecipeActivity.class);
                                // restarting must be true before finish so that onDestroy of this
                                // instance leaves the loading dialog alone.
                                restarting = true;
                                finish();
                                startActivity(intent);
                            } else if (data.getMessage() != null && data.getMessage().trim().length() > 0) {
                                new AlertDialog.Builder(context, R.style.AlertDialogCustom).setTitle("").setMessage(data.getMessage()).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    Intent intent = new Intent(context, TransferRecipeActivity.class);
                                    restarting = true;
                                    finish();
                                    startActivity(intent);
                                }).create().show();
                            }
                        }
                    } else M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard can only be dismissed through the window token of a focused view, so
        // nothing is done when no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() ==
                android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        // The shared loading dialog is dismissed here unless the screen is relaunching itself.
        if (!restarting && M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();

        // Unregistering stops EventBus from holding this instance and delivering events to it
        // after destruction.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // The static lists are emptied again so the next screen that uses TSItemAdapter starts
        // with no selections.
        TSItemAdapter.tsidlist.clear();
        TSItemAdapter.tslist.clear();
        super.onDestroy();
    }
}
