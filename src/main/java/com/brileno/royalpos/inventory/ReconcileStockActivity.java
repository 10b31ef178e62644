/*
 * Lets staff reconcile inventory stock items against the server. The item catalogue is fetched
 * into the upper list with CatInventoryAdapter, which the search box filters. Chosen items appear
 * in the lower list through StockListAdapter. The shared static lists StockItemAdapter.stlist and
 * stidlist are emptied at setup, after a successful reconcile and on destroy. Each "updateStock"
 * event redraws the lower list and recomputes the quantity total from stlist. Done runs
 * setSendData, which builds the payload and calls reconcileStock; a status of 200 restarts this
 * screen.
 */
package com.brileno.royalpos.inventory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.CatInventoryAdapter;
import com.brileno.royalpos.adapter.inventory.StockItemAdapter;
import com.brileno.royalpos.adapter.inventory.StockListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CatInventoryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.ReconcileStockPojo;
import com.brileno.royalpos.model.Reconcile_stock;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReconcileStockActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    ConnectionDetector connectionDetector;
    String TAG = ReconcileStockActivity.this.getClass().getSimpleName();
    /**
     * Set to true only just before finish-and-restart after a successful reconcile, so that
     * onDestroy does not hide a loading dialog the new instance may already be showing.
     */
    private boolean restarting = false;

    RecyclerView rv, rvstock;
    StockListAdapter stockListAdapter;
    Button btndone;
LinearLayout llsupplier,lltotqty;
    TextView tvtotqty;
    private SearchView searchView;
    /**
     * Stays null until the catalogue fetch returns a non-null body. The search listener checks for
     * this.
     */
    CatInventoryAdapter stockItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Registration happens before the views exist. Events are delivered on the main thread, so
        // none arrives before onCreate has finished and initview has set tvtotqty and lltotqty.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_add_stock);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        llsupplier = (LinearLayout) findViewById(R.id.llsupplier);
        // This layout is shared with stock entry. The supplier row has no role in reconciling, so
        // it is hidden.
        llsupplier.setVisibility(View.GONE);
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.activity_title_reconcile_stock));
        tvheading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        context = this;
        connectionDetector = new ConnectionDetector(context);
        // Shared static mode value, set before initview creates the adapters.
        AppConst.type = "reconcile";
        initview();
    }

    /**
     * Handles only the "updateStock" event. It redraws the lower list, then sums the entered
     * add_stock values of the shared stlist. For example, values "2", "" and "1.5" give 3.5: the
     * label shows "3.5" and the total row becomes visible. A total of 0, an empty list or a null
     * list hides the row.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updateStock")) {
            stockListAdapter.notifyDataSetChanged();
            List<StockItemPojo> pojo = StockItemAdapter.stlist;
            if (pojo != null && pojo.size() > 0) {
                double tot = 0;
                for (StockItemPojo p : pojo) {
                    // A null or blank add_stock is skipped. A non-numeric
                    // value throws here.
                    if (p.getAdd_stock() != null && p.getAdd_stock().trim().length() > 0)
                        tot += Double.parseDouble(p.getAdd_stock());
                }
                // The total is shown as Double.toString, so 3 appears as "3.0".
                tvtotqty.setText("" + tot);
                if (tot > 0) {
                    lltotqty.setVisibility(View.VISIBLE);
                } else
                    lltotqty.setVisibility(View.GONE);
            } else
                lltotqty.setVisibility(View.GONE);
        }
    }

    private void initview() {
        // Empties the shared selections left from an earlier screen before any adapter is built.
        if (StockItemAdapter.stidlist != null)
            StockItemAdapter.stidlist.clear();
        if (StockItemAdapter.stlist != null)
            StockItemAdapter.stlist.clear();
        LinearLayout lldata = (LinearLayout) findViewById(R.id.lldata);
        // In portrait the data container spans the full width with no margins and a 15px inner
        // padding.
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
       tvtotqty=(TextView)findViewById(R.id.tvtotqty) ;
        btndone.setOnClickListener(this);
        lltotqty = (LinearLayout) findViewById(R.id.lltotqty);
        stockListAdapter = new StockListAdapter(context, this);
        rvstock.setAdapter(stockListAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs only when the catalogue adapter exists and holds items. Typing
                // before the fetch finishes does nothing.
                if (stockItemAdapter != null && stockItemAdapter.getItemCount() > 0)
                    stockItemAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (stockItemAdapter != null && stockItemAdapter.getItemCount() > 0)
                    stockItemAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // Called last, after the lists, button and listeners are set up. The asynchronous result
        // then only needs to attach the upper adapter.
        getItems();
    }

    /**
     * Loads the category inventory for this restaurant. The adapter is created only when the
     * response succeeds and the body is non-null. The loading dialog is hidden on every callback
     * path. Without a connection a toast is shown and no dialog appears.
     */
    private void getItems() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<CatInventoryPojo>> catInventoryPojoCall = cuisineDishAPI.getCatInventoryItem(M.getRestID(context), M.getRestUniqueID(context));
            catInventoryPojoCall.enqueue(new Callback<List<CatInventoryPojo>>() {
                @Override
                public void onResponse(Call<List<CatInventoryPojo>> call, Response<List<CatInventoryPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CatInventoryPojo> items = response.body();
                        if (items != null) {
                            stockItemAdapter = new CatInventoryAdapter(items, context, ReconcileStockActivity.this);
                            rv.setAdapter(stockItemAdapter);
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<CatInventoryPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, getString(R.string.no_internet_error));
    }

    @Override
    public void onClick(View v) {
        if (v == btndone) {
            // An empty lower list only shows a toast. Otherwise the button is made unclickable
            // until reconcileStock re-enables it.
            if (stockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {
                btndone.setClickable(false);
                setSendData();
            }
        }
    }

    /**
     * Turns each selected item into a Reconcile_stock entry. The comment is copied as it is, with
     * no blank default, and a missing unit id becomes "0". For example, items {add_stock "4",
     * unit_id ""} and {add_stock null} give one entry with unit "0" and stock "4". If no item has
     * stock, the list sent is empty. A null or empty selection only shows a toast.
     */
    private void setSendData() {
        List<StockItemPojo> selectedList = stockListAdapter.getItems();
        if (selectedList != null && selectedList.size() > 0) {
            ReconcileStockPojo reconcileStockPojo = new ReconcileStockPojo();
            ArrayList<Reconcile_stock> list = new ArrayList<>();
            for (StockItemPojo p : selectedList) {
                Reconcile_stock reconcileItem = new Reconcile_stock();

                reconcileItem.setStock_item_id(p.getStock_item_id());
                reconcileItem.setComment(p.getComment());

                if (p.getUnit_id() != null && p.getUnit_id().trim().length() > 0)
                    reconcileItem.setUnit_id(p.getUnit_id());
                else
                    reconcileItem.setUnit_id("0");

                // only items with an entered stock value are sent
                if (p.getAdd_stock() != null && p.getAdd_stock().trim().length() > 0) {
                    reconcileItem.setStock(p.getAdd_stock());
                    list.add(reconcileItem);
                } else
                    reconcileItem.setStock("0");
            }
            reconcileStockPojo.setReconcile_stock(list);
            // The entries are sent with the restaurant id and unique id read through M.
            reconcileStockPojo.setRestaurant_id(M.getRestID(context));
            reconcileStockPojo.setRest_unique_id(M.getRestUniqueID(context));

            reconcileStock(reconcileStockPojo);

        } else
            Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the payload to the reconcile_item endpoint. The Done button is re-enabled on a
     * successful HTTP response, an unsuccessful one, a network failure and when there is no
     * connection. On a status of 200 the shared lists are cleared first, so the restarted instance
     * starts with empty selections.
     */
    public void reconcileStock(ReconcileStockPojo reconcileStockPojo) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SendSuccessPojo> sendSuccessPojoCall = cuisineDishAPI.reconcile_item(reconcileStockPojo);
            sendSuccessPojoCall.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        btndone.setClickable(true);
                        SendSuccessPojo sendSuccessPojo = response.body();
                        // A null body or a status other than 200 only hides the dialog. No message
                        // is shown and the selections remain for another try.
                        if (sendSuccessPojo != null) {
                            if (sendSuccessPojo.getStatus()==200) {
                                StockItemAdapter.stidlist.clear();
                                StockItemAdapter.stlist.clear();
                                Toast.makeText(context, getString(R.string.reconcile_success), Toast.LENGTH_SHORT).show();
                                M.hideLoadingDialog();
                                Intent intent = new Intent(context, ReconcileStockActivity.class);
                                // restarting must be set before finish(), so that onDestroy sees
                                // it.
                                restarting = true;
                                ReconcileStockActivity.this.finish();
                                ReconcileStockActivity.this.startActivity(intent);
                            } else {
                                M.hideLoadingDialog();
                            }
                        } else {
                            M.hideLoadingDialog();
                        }
                    } else {
                        M.hideLoadingDialog();
                        btndone.setClickable(true);
                    }
                }

                @Override
                public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    btndone.setClickable(true);
                }
            });
        } else {
            btndone.setClickable(true);
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the focused view's window token. When nothing has focus it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow closes this screen directly.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before clearing, so no "updateStock" event reaches this activity while the
        // shared lists are being emptied. The dialog check runs only when this instance is not
        // being replaced by a restart.
        hideKeyboard();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!restarting && M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        if (StockItemAdapter.stidlist != null)
            StockItemAdapter.stidlist.clear();
        if (StockItemAdapter.stlist != null)
            StockItemAdapter.stlist.clear();
        super.onDestroy();
    }
}
