/*
 * Records recipe stock consumption: the available recipe items load from get_recipe_item into the
 * upper list (rv), and the entries being recorded sit in RecipeListAdapter (rvrecipe). A
 * SearchView filters the item list, and an "updateRecipe" EventBus string redraws the entry list.
 * Done collects every entry with a non-blank amount into a ConsumptionRecipePojo and posts it
 * through damage_recipe. On a reply with success 1, the screen finishes and relaunches itself to
 * start empty. Static AppConst fields (type, slist, sidlist) are reset on each creation, and the
 * loading dialog lives in the static M.pDialog.
 */
package com.brileno.royalpos.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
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
import com.brileno.royalpos.model.ConsumptionRecipePojo;
import com.brileno.royalpos.model.Consumption_recipe_data;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipeConsumptionActivity extends AppCompatActivity implements  View.OnClickListener {

    RecyclerView rv,rvrecipe;
    Button btndone;
    Context context;
    ConnectionDetector connectionDetector;
    private SearchView searchView;
    RecipeItemAdapter recipeItemAdapter;
    RecipeListAdapter recipeListAdapter;
    String TAG="RecipeConsumptionActivity";
    /**
     * Set just before the self-relaunch. This keeps onDestroy from hiding the static loading
     * dialog, which the new instance may already be showing while it loads items.
     */
    private boolean restarting = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_recipe_consumption);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        connectionDetector = new ConnectionDetector(context);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // These static AppConst values are shared beyond this screen. Setting "minus" and clearing
        // both lists at creation keeps leftovers from an earlier visit from carrying over.
        AppConst.type = "minus";
        if (AppConst.slist != null)
            AppConst.slist.clear();
        if (AppConst.sidlist != null)
            AppConst.sidlist.clear();

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvheading.setText(getString(R.string.Recipe_Stock_Consumption));

        initview();
    }
    /**
     * recipeListAdapter is created during onCreate, so it exists before any event can arrive here.
     */
    public void onEventMainThread(String ev) {
        if (ev.equals("updateRecipe")) {
            recipeListAdapter.notifyDataSetChanged();
        }

    }
    private void initview() {

        LinearLayout lldata=(LinearLayout)findViewById(R.id.lldata);
        // In portrait the data panel becomes full width with no margins and 15-pixel padding on
        // every side.
        if (AppConst.isPortrait(context)) {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, 0, 0);
            lldata.setLayoutParams(params2);
            lldata.setPadding(15,15,15,15);
        }

        searchView = (SearchView) findViewById(R.id.sv);

        btndone=(Button)findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));

        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        rvrecipe = (RecyclerView) findViewById(R.id.rvrecipe);
        LinearLayoutManager llm1 = new LinearLayoutManager(context);
        rvrecipe.setLayoutManager(llm1);
        rvrecipe.setHasFixedSize(true);
        // The entry adapter is created at once, unlike recipeItemAdapter, which exists only after
        // getItems succeeds.
        recipeListAdapter=new RecipeListAdapter(context,this);
        rvrecipe.setAdapter(recipeListAdapter);

        // Items are requested before the search listener is attached, but the reply is
        // asynchronous, so searches can happen while recipeItemAdapter is still null.
        getItems();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Queries typed before the item list arrives are dropped rather than remembered.
                if (recipeItemAdapter != null)
                    recipeItemAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (recipeItemAdapter != null)
                    recipeItemAdapter.getFilter().filter(s);
                return false;
            }
        });

        btndone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == btndone){
            // An empty entry list is rejected with a toast, and nothing is sent.
            if(recipeListAdapter.getItemCount() == 0){
                Toast.makeText(context,R.string.txt_fill_data,Toast.LENGTH_SHORT).show();
            }else{
                // disable the button
                btndone.setClickable(false);

                ArrayList<Consumption_recipe_data> reclist =new ArrayList<>();
                reclist.clear();
                for (ReceipeStockPojo ss:recipeListAdapter.getItems()) {
                    // Entries whose amount is null or blank are skipped entirely. If every entry
                    // is blank, the request is still sent with an empty list.
                    if(ss.getAdd_stock()!=null&&ss.getAdd_stock().trim().length()>0) {
                        Consumption_recipe_data consumption_recipe_data = new Consumption_recipe_data();
                        consumption_recipe_data.setUnit_id(ss.getUnit_id());
                        // The date passes through AppConst.arabicToEng before it is sent.
                        consumption_recipe_data.setDamage_date(AppConst.arabicToEng(ss.getStock_date()));
                        consumption_recipe_data.setRecipe_item_id(ss.getRecipe_item_id());
                        // A missing comment is sent as an empty string instead of null.
                        if (ss.getComment()!=null)
                            consumption_recipe_data.setComment(ss.getComment());
                        else
                            consumption_recipe_data.setComment("");

                        if(ss.getAdd_stock()!=null&&ss.getAdd_stock().trim().length()>0) {
                            // The amount typed into add_stock is sent as minus_stock.
                            consumption_recipe_data.setMinus_stock(ss.getAdd_stock());
                            reclist.add(consumption_recipe_data);
                            continue;
                        }
                        consumption_recipe_data.setMinus_stock("0");
                    }
                }

                // The request wraps the collected entries with the restaurant ID and unique ID
                // stored for this context.
                ConsumptionRecipePojo consumptionRecipePojo =new ConsumptionRecipePojo();
                consumptionRecipePojo.setRest_unique_id(M.getRestUniqueID(context));
                consumptionRecipePojo.setRestaurant_id(M.getRestID(context));
                consumptionRecipePojo.setDamage_minus_recipe_stock(reclist);

                addStock(consumptionRecipePojo);
            }
        }
    }
    /**
     * Shows the loading dialog and posts the request asynchronously. Only a body with success
     * equal to 1 resets the screen. Any other reply, an HTTP error or a failure hides the dialog
     * and keeps the entries, so the user can submit again.
     */
    public void addStock(ConsumptionRecipePojo consumptionRecipePojo){
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);

            Call<SuccessPojo> call = apiService.damage_recipe(consumptionRecipePojo);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        //enable the button
                        btndone.setClickable(true);

                        SuccessPojo successItem = response.body();
                        if (successItem != null) {
                            if (successItem.getSuccess() == 1) {
                                M.hideLoadingDialog();
                                // restarting must be true before finish so that onDestroy leaves
                                // the dialog alone. startActivity then opens a fresh copy of this
                                // screen with empty entries.
                                Intent intent=new Intent(context,RecipeConsumptionActivity.class);
                                restarting = true;
                                finish();
                                startActivity(intent);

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
    private void getItems() {
        Log.d(TAG,M.getRestID(context)+" "+M.getRestUniqueID(context));
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI testItemAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);

            // The server returns the recipe items for this restaurant. A null body leaves rv
            // without an adapter. The loading dialog is hidden whether or not the call succeeds.
            Call<List<ReceipeStockPojo>> call = testItemAPI.get_recipe_item(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<ReceipeStockPojo>>() {
                @Override
                public void onResponse(Call<List<ReceipeStockPojo>> call, Response<List<ReceipeStockPojo>> response) {
                    if (response.isSuccessful()) {
                        List<ReceipeStockPojo> itemsList = response.body();

                        if (itemsList != null) {
                            recipeItemAdapter = new RecipeItemAdapter(itemsList, context,RecipeConsumptionActivity.this);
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
        } else {
            // With no connection no dialog was shown, so there is nothing to hide.
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // On a normal close, any dialog still showing is hidden. During a self-relaunch it is left
        // for the new instance.
        if (!restarting && M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        // Unregistering here matches the registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
