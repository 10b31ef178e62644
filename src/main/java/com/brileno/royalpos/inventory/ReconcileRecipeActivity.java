/*
 * Lets staff reconcile recipe-item stock against the server. onCreate fixes the orientation,
 * registers for EventBus String events, sets the shared AppConst.type to "reconcile" and empties
 * the shared AppConst.slist and sidlist. It then fetches recipe items into the upper list, which
 * the search box filters. The lower list (RecipeListAdapter) is redrawn on each "updateRecipe"
 * event. Done turns lower-list rows that have an entered stock into Reconcile_stock entries and
 * posts them. A status of 200 clears the shared lists and starts a fresh copy of this screen.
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
import com.brileno.royalpos.adapter.RecipeItemAdapter;
import com.brileno.royalpos.adapter.RecipeListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.model.ReconcileStockPojo;
import com.brileno.royalpos.model.Reconcile_stock;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReconcileRecipeActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    ConnectionDetector connectionDetector;
    String TAG = ReconcileRecipeActivity.this.getClass().getSimpleName();
    /**
     * Set to true only just before the activity finishes and restarts itself after a successful
     * reconcile. onDestroy then skips hiding the shared M loading dialog, because the new instance
     * may already be showing its own dialog by the time this one is destroyed.
     */
    private boolean restarting = false;
    RecyclerView rv, rvrecipe;
    Button btndone;
    RecipeItemAdapter recipeItemAdapter;
    RecipeListAdapter recipeListAdapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_recipe_consumption);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        connectionDetector = new ConnectionDetector(context);
        // Registers only if not already registered, so calling onCreate again on the same object
        // does not register it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Shared static mode value, set before initview builds the adapters, so any code that
        // reads it during setup sees "reconcile".
        AppConst.type = "reconcile";
        // Empties the shared selection lists so that picks made on an earlier screen do not appear
        // in this one.
        if (AppConst.slist != null)
            AppConst.slist.clear();
        if (AppConst.sidlist != null)
            AppConst.sidlist.clear();

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvheading.setText(getString(R.string.activity_title_recipe_reconcile));
        initview();

    }

    /**
     * EventBus calls this on the main thread for every posted String. Only "updateRecipe" has an
     * effect: it redraws the lower list. Any other string is ignored.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updateRecipe")) {
            recipeListAdapter.notifyDataSetChanged();
        }
    }

    private void initview() {
        LinearLayout lldata = (LinearLayout) findViewById(R.id.lldata);
        // In portrait the data container spans the full width with no margins and a 15px inner
        // padding. Landscape keeps the layout's own sizing.
        if (AppConst.isPortrait(context)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            lldata.setLayoutParams(params);
            lldata.setPadding(15, 15, 15, 15);
        }
        searchView = (SearchView) findViewById(R.id.sv);
        btndone = (Button) findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        rvrecipe = (RecyclerView) findViewById(R.id.rvrecipe);
        rvrecipe.setLayoutManager(new LinearLayoutManager(context));
        rvrecipe.setHasFixedSize(true);
        recipeListAdapter = new RecipeListAdapter(context, this);
        rvrecipe.setAdapter(recipeListAdapter);
        // The fetch is asynchronous, so the search listener below can fire before any items have
        // arrived.
        getItems();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // recipeItemAdapter stays null until getItems gets a non-null body. Typing before
                // then, or after a failed fetch, does nothing.
                if (recipeItemAdapter != null)
                    recipeItemAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (recipeItemAdapter != null)
                    recipeItemAdapter.getFilter().filter(newText);
                return false;
            }
        });
        btndone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty lower list only shows a toast. Otherwise the button is made unclickable to
        // block a second submission until reconcileStock re-enables it.
        if (v == btndone) {
            if (recipeListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {
                btndone.setClickable(false);
                ArrayList<Reconcile_stock> list = new ArrayList<>();
                list.clear();
                // Rows with a null or blank add_stock are left out. For example, rows {add_stock
                // "5", unit_id null, comment null} and {add_stock "  "} give one entry: unit "0",
                // comment "", stock "5". If no row has a stock value, an empty list is still sent.
                for (ReceipeStockPojo pojo : recipeListAdapter.getItems()) {
                    if (pojo.getAdd_stock() != null && pojo.getAdd_stock().trim().length() > 0) {
                        Reconcile_stock temp = new Reconcile_stock();
                        if (pojo.getUnit_id() != null && pojo.getUnit_id().trim().length() > 0)
                            temp.setUnit_id(pojo.getUnit_id());
                        else
                            temp.setUnit_id("0");

                        temp.setStock_item_id(pojo.getRecipe_item_id());
                        if (pojo.getComment() != null)
                            temp.setComment(pojo.getComment());
                        else
                            temp.setComment("");
                        if (pojo.getAdd_stock() != null && pojo.getAdd_stock().trim().length() > 0)
                            temp.setStock(pojo.getAdd_stock());
                        else
                            temp.setStock("0");

                        list.add(temp);
                    }
                }
                ReconcileStockPojo sendObject = new ReconcileStockPojo();
                // The payload carries the restaurant id and unique id read through M, in addition
                // to the item entries.
                sendObject.setRest_unique_id(M.getRestUniqueID(context));
                sendObject.setRestaurant_id(M.getRestID(context));
                sendObject.setReconcile_stock(list);
                reconcileStock(sendObject);
            }
        }
    }

    /**
     * Posts the payload to the reconcile_recipe endpoint. Every outcome re-enables the Done
     * button: a successful HTTP response, an unsuccessful one, a network failure and no
     * connection. When there is no connection the dialog is never shown and nothing is sent.
     */
    public void reconcileStock(ReconcileStockPojo reconcileStockPojo) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SendSuccessPojo> sendSuccessPojoCall = cuisineDishAPI.reconcile_recipe(reconcileStockPojo);
            sendSuccessPojoCall.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SendSuccessPojo sendSuccessPojo = response.body();
                        btndone.setClickable(true);
                        // A null body or a status other than 200 only hides the dialog. No message
                        // is shown and the current rows remain for another try.
                        if (sendSuccessPojo != null) {
                            if (sendSuccessPojo.getStatus() == 200) {
                                // These clears run before the restart, so the new instance starts
                                // with empty shared selections.
                                AppConst.slist.clear();
                                AppConst.sidlist.clear();
                                Toast.makeText(context, getString(R.string.reconcile_success), Toast.LENGTH_SHORT).show();
                                M.hideLoadingDialog();
                                Intent intent = new Intent(context, ReconcileRecipeActivity.class);
                                // restarting must be set before finish(), so that onDestroy sees
                                // it.
                                restarting = true;
                                ReconcileRecipeActivity.this.finish();
                                ReconcileRecipeActivity.this.startActivity(intent);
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
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            btndone.setClickable(true);
        }
    }

    /**
     * Loads the recipe items for this restaurant. The upper adapter is created only when the
     * response succeeds and the body is non-null. The loading dialog is hidden on every callback
     * path. Without a connection a toast is shown and no dialog appears.
     */
    private void getItems() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<ReceipeStockPojo>> receipeStockPojoCall = cuisineDishAPI.get_recipe_item(M.getRestID(context), M.getRestUniqueID(context));
            receipeStockPojoCall.enqueue(new Callback<List<ReceipeStockPojo>>() {
                @Override
                public void onResponse(Call<List<ReceipeStockPojo>> call, Response<List<ReceipeStockPojo>> response) {
                    if (response.isSuccessful()) {
                        List<ReceipeStockPojo> pojo = response.body();
                        if (pojo != null) {
                            recipeItemAdapter = new RecipeItemAdapter(pojo, context, ReconcileRecipeActivity.this);
                            rv.setAdapter(recipeItemAdapter);
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<ReceipeStockPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, getString(R.string.no_internet_error));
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
        // The toolbar home arrow acts like the back button. The super call still returns the
        // result.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the bus stops delivering events to the destroyed activity. It then
        // empties the shared lists that other screens read.
        hideKeyboard();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AppConst.slist.clear();
        AppConst.sidlist.clear();
        if (!restarting && M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
