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
import com.brileno.royalpos.model.ConsumptionItemPojo;
import com.brileno.royalpos.model.Consumption_item_data;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Records item stock consumption (damage, wastage, own use). Items load by category into rv, the
 * chosen entries collect in rvstock through the static StockItemAdapter.stlist, and Done sends
 * them as minus stock. It works like the recipe consumption screen, on stock items.
 */
public class ConsumptionActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    ConnectionDetector connectionDetector;
    String TAG = "ConsumptionActivity";

    RecyclerView rv, rvstock;
    StockListAdapter stockListAdapter;
    Button btndone;
    LinearLayout llsupplier, lltotqty;
    TextView tvtotqty;
    private SearchView searchView;
    CatInventoryAdapter stockItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_add_stock);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Consumption has no supplier.
        llsupplier = (LinearLayout) findViewById(R.id.llsupplier);
        llsupplier.setVisibility(View.GONE);
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.Item_Stock_Consumption));
        tvheading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        context = this;
        connectionDetector = new ConnectionDetector(context);
        // ItemStockDialog reads this shared mode: "minus" asks for the quantity used and refuses
        // more than the stock on hand.
        AppConst.type = "minus";
        initview();
    }

    /**
     * Refreshes the chosen entries and their total quantity.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updateStock")) {
            stockListAdapter.notifyDataSetChanged();
            List<StockItemPojo> pojo = StockItemAdapter.stlist;
            if (pojo != null && pojo.size() > 0) {
                double tot = 0;
                for (StockItemPojo p : pojo) {
                    tot += Double.parseDouble(p.getAdd_stock());
                }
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
        if (StockItemAdapter.stidlist != null)
            StockItemAdapter.stidlist.clear();
        if (StockItemAdapter.stlist != null)
            StockItemAdapter.stlist.clear();
        LinearLayout lldata = (LinearLayout) findViewById(R.id.lldata);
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
        stockListAdapter = new StockListAdapter(context, this);
        rvstock.setAdapter(stockListAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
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

        getItems();
    }

    /**
     * Loads the stock items of the outlet, grouped by category.
     */
    private void getItems() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<CatInventoryPojo>> call = cuisineDishAPI.getCatInventoryItem(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<CatInventoryPojo>>() {
                @Override
                public void onResponse(Call<List<CatInventoryPojo>> call, Response<List<CatInventoryPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CatInventoryPojo> items = response.body();
                        if (items != null) {
                            stockItemAdapter = new CatInventoryAdapter(items, context, ConsumptionActivity.this);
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
            if (stockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {
                btndone.setClickable(false);
                // Entries with a blank quantity are skipped; a null comment is sent as "".
                ArrayList<Consumption_item_data> list = new ArrayList<>();
                for (StockItemPojo p : stockListAdapter.getItems()) {
                    if (p.getAdd_stock() != null && p.getAdd_stock().trim().length() > 0) {
                        Consumption_item_data data = new Consumption_item_data();
                        data.setStock_item_id(p.getStock_item_id());
                        if (p.getUnit_id() != null && p.getUnit_id().trim().length() > 0)
                            data.setUnit_id(p.getUnit_id());
                        else
                            data.setUnit_id("0");
                        data.setDamage_date(AppConst.arabicToEng(p.getStock_date()));
                        data.setComment(p.getComment() != null ? p.getComment() : "");
                        data.setMinus_stock(p.getAdd_stock());
                        list.add(data);
                    }
                }
                ConsumptionItemPojo consumptionItemPojo = new ConsumptionItemPojo();
                consumptionItemPojo.setRestaurant_id(M.getRestID(context));
                consumptionItemPojo.setRest_unique_id(M.getRestUniqueID(context));
                consumptionItemPojo.setDamage_minus_stock(list);
                minusStock(consumptionItemPojo);
            }
        }
    }

    /**
     * Sends the consumption. Success 1 reopens the screen with an empty form; any other result
     * keeps the entries.
     */
    public void minusStock(ConsumptionItemPojo consumptionItemPojo) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SuccessPojo> call = apiService.damage_item(consumptionItemPojo);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    btndone.setClickable(true);
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            if (successPojo.getSuccess() == 1) {
                                StockItemAdapter.stidlist.clear();
                                StockItemAdapter.stlist.clear();
                                Intent intent = new Intent(context, ConsumptionActivity.class);
                                finish();
                                startActivity(intent);
                            } else if (successPojo.getMessage() != null && successPojo.getMessage().trim().length() > 0) {
                                Toast.makeText(context, successPojo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    btndone.setClickable(true);
                }
            });
        } else {
            btndone.setClickable(true);
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        if (StockItemAdapter.stidlist != null)
            StockItemAdapter.stidlist.clear();
        if (StockItemAdapter.stlist != null)
            StockItemAdapter.stlist.clear();
        super.onDestroy();
    }
}
