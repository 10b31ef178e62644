/*
 * Records stock additions for recipe items, or, when started with the "request_recipe" action,
 * sends a stock request to a supplier. On start it clears the static AppConst.slist and
 * AppConst.sidlist, fetches the recipe items and then the suppliers, and shows the items in a
 * searchable list. Each matching search or scan adds one unit to a pending entry in those two
 * parallel lists and posts "updateRecipe" on EventBus so the pending list redraws. Done turns the
 * pending entries into a SendRecipePojo and posts it to one of two endpoints, depending on whether
 * a supplier is chosen. On success the activity restarts itself with the same action, which starts
 * it again with empty lists.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brileno.royalpos.adapter.RecipeItemAdapter;
import com.brileno.royalpos.adapter.RecipeListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.model.Recipe_data;
import com.brileno.royalpos.model.SendRecipePojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.SupplierPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddRecipeActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    RecyclerView rv, rvrecipe;
    RecipeItemAdapter recipeItemAdapter;
    RecipeListAdapter recipeListAdapter;
    /**
     * Recipe items from the server; searchItem matches scanned codes against it. It stays null
     * until getItems gets a successful response.
     */
    List<ReceipeStockPojo> resp;
    /**
     * Its tag holds the chosen supplier id, with "0" meaning none. onClick, setSendData and
     * CustomListAdapter all read this tag rather than a separate field.
     */
    TextView tvsupplier;
    ConnectionDetector connectionDetector;
    Button btndone;
    Dialog dialog_supplier;
    /**
     * Null until getSupplier receives a non-empty list. Tapping the supplier field opens the
     * picker when this is non-null, and fetches first when it is null.
     */
    List<SupplierPojo> supplier_list;
    /**
     * Its tag set to "1" asks getSupplier to open the picker once the fetch returns. Every
     * response, successful or not, resets it to "0".
     */
    LinearLayout llsupplier;
    String TAG = "AddRecipeActivity";
    private SearchView searchView;
    EditText etscan;
    /**
     * Intent action. "request_recipe" selects request mode, and the action is copied onto the
     * intent that restarts this activity after a save.
     */
    String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recipe);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.activity_title_recipe_stock));
        tvheading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        context = AddRecipeActivity.this;
        AppConst.type = "add";
        action = getIntent().getAction();
        connectionDetector = new ConnectionDetector(context);
        // Guarded because greenrobot EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (action != null && action.equals("request_recipe")) {
            tvheading.setText(context.getString(R.string.recipe_stock_request));
        }
        // The pending lists are static, so they outlive a finished instance. Clearing them here is
        // what empties the list after the post-save restart.
        if (AppConst.slist != null)
            AppConst.slist.clear();
        if (AppConst.sidlist != null)
            AppConst.sidlist.clear();
        searchView = (SearchView) findViewById(R.id.sv);
        btndone = (Button) findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        btndone.setOnClickListener(this);
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        rvrecipe = (RecyclerView) findViewById(R.id.rvrecipe);
        rvrecipe.setLayoutManager(new LinearLayoutManager(context));
        rvrecipe.setHasFixedSize(true);
        recipeListAdapter = new RecipeListAdapter(context);
        rvrecipe.setAdapter(recipeListAdapter);
        tvsupplier = (TextView) findViewById(R.id.tvsupplier);
        // "0" means no supplier is selected. Later code compares the tag to this string and does
        // not check for null.
        tvsupplier.setTag("0");
        tvsupplier.setOnClickListener(this);
        llsupplier = (LinearLayout) findViewById(R.id.llsupplier);
        llsupplier.setTag("0");
        // getItems calls getSupplier from both of its callbacks, so this one call loads both lists
        // when online.
        getItems();

        // The item adapter is null until getItems succeeds, so typing before then filters nothing.
        // Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && recipeItemAdapter != null)
                    recipeItemAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null && recipeItemAdapter != null)
                    recipeItemAdapter.getFilter().filter(newText);
                return false;
            }
        });

        etscan = (EditText) findViewById(R.id.etscan);
        // Only a hardware keyboard gets focus here, so typed or scanner-typed codes go straight
        // into the scan field.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
            etscan.requestFocus();
        }
        etscan.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // a trailing newline marks the end of a scanned code
                if (s.toString().length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    // The text still holds the trailing newline, so it is trimmed before the
                    // lookup. setText("") below fires afterTextChanged again with empty text, and
                    // the length check skips that call.
                    if (etscan.getText().toString() != null && etscan.getText().toString().trim().length() > 0) {
                        searchItem(etscan.getText().toString().trim());
                    }
                    etscan.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Adds one unit of every recipe item whose product number equals code; each match is handled,
     * not just the first. An entry is merged only when both the date (today) and the purchase unit
     * match. For example, scanning the same code twice on one day leaves one entry with quantity
     * "2.0".
     */
    private void searchItem(String code) {
        if (resp != null && !resp.isEmpty() && !code.isEmpty()) {
            for (ReceipeStockPojo receipeStockPojo : resp) {
                if (receipeStockPojo.getProduct_no() != null && receipeStockPojo.getProduct_no().equals(code)) {
                    Boolean newentry = false;
                    // Pending entries are keyed by day, so a date change starts a separate entry
                    // for the same item.
                    String sdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    String _selectedstockdate = sdate;

                    String purchase_unit_id = receipeStockPojo.getPurchased_unit_id();
                    String purchase_unit_name = receipeStockPojo.getPurchased_unit_name();

                    // sidlist[i] holds the parsed item id of slist[i]; the two lists must stay
                    // aligned by index. A non-numeric recipe_item_id makes parseInt throw
                    // NumberFormatException.
                    if (AppConst.sidlist.contains(Integer.parseInt(receipeStockPojo.getRecipe_item_id()))) {
                        // With exactly one entry for this item, it is merged only if it is from
                        // today and has the same unit. Otherwise a second entry is added.
                        if (Collections.frequency(AppConst.sidlist, Integer.parseInt(receipeStockPojo.getRecipe_item_id())) == 1) {
                            int idx = AppConst.sidlist.indexOf(Integer.parseInt(receipeStockPojo.getRecipe_item_id()));
                            ReceipeStockPojo pojo = AppConst.slist.get(idx);
                            if (pojo.getStock_date().equals(_selectedstockdate)) {
                                if (!purchase_unit_id.equals(pojo.getUnit_id())) {
                                    newentry = true;
                                } else {
                                    // Adds 1 to the stored quantity as a float string: "1" becomes
                                    // "2.0", and then "3.0". The price is reset to 0 on every
                                    // increment.
                                    pojo.setAdd_stock("" + (Float.parseFloat(pojo.getAdd_stock()) + Float.parseFloat("1")));
                                    pojo.setPrice("" + 0);
                                    AppConst.slist.set(idx, pojo);
                                    newentry = false;
                                    EventBus.getDefault().post("updateRecipe");
                                }
                            } else {
                                newentry = true;
                            }
                        } else {
                            // With several entries for this item, every one dated today with the
                            // same unit gets +1. If none qualifies, newentry stays true and a
                            // fresh entry is appended.
                            newentry = true;
                            for (int i = 0; i < AppConst.sidlist.size(); i++) {
                                int sid = AppConst.sidlist.get(i);
                                ReceipeStockPojo pojo = AppConst.slist.get(i);
                                if (sid == Integer.parseInt(receipeStockPojo.getRecipe_item_id())) {
                                    if (pojo.getStock_date().equals(_selectedstockdate) && purchase_unit_id.equals(pojo.getUnit_id())) {
                                        pojo.setAdd_stock("" + (Float.parseFloat(pojo.getAdd_stock()) + Float.parseFloat("1")));
                                        pojo.setPrice("" + 0);
                                        AppConst.slist.set(i, pojo);
                                        newentry = false;
                                        EventBus.getDefault().post("updateRecipe");
                                    }
                                }
                            }
                        }
                    } else {
                        newentry = true;
                    }

                    // A new entry starts at quantity "1" in the purchase unit, with price 0 and an
                    // empty comment. It copies both the purchase and used unit fields from the
                    // server item.
                    if (newentry) {
                        if (Float.parseFloat("1") != 0) {
                            ReceipeStockPojo pojo = new ReceipeStockPojo();
                            pojo.setRecipe_item_id(receipeStockPojo.getRecipe_item_id());
                            pojo.setRecipe_item_name(receipeStockPojo.getRecipe_item_name());
                            pojo.setAdd_stock("1" + "");
                            pojo.setStock_date(sdate);
                            pojo.setPurchased_unit_name(receipeStockPojo.getPurchased_unit_name());
                            pojo.setPurchased_unit_id(receipeStockPojo.getPurchased_unit_id());
                            pojo.setUsed_unit_name(receipeStockPojo.getUsed_unit_name());
                            pojo.setUsed_unit_id(receipeStockPojo.getUsed_unit_id());
                            pojo.setComment("");
                            pojo.setUnit_name(purchase_unit_name);
                            pojo.setUnit_id(purchase_unit_id);
                            pojo.setPrice("" + 0);
                            // Appended to both lists in the same call so their indices stay in
                            // step.
                            AppConst.slist.add(pojo);
                            AppConst.sidlist.add((Integer.parseInt(pojo.getRecipe_item_id())));
                            EventBus.getDefault().post("updateRecipe");
                        }
                    }

                }
            }
        }
    }

    /**
     * greenrobot EventBus delivers posted String events to this method on the main thread. Only
     * "updateRecipe" triggers a redraw of the pending list.
     */
    public void onEventMainThread(String str) {
        if (str.equals("updateRecipe")) {
            recipeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When offline it shows a toast and returns, so suppliers are not fetched either. An empty or
     * null body leaves rv with no adapter, and resp then holds that empty list or null.
     */
    private void getItems() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI apiInterface = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<List<ReceipeStockPojo>> responseCall = apiInterface.get_recipe_item(M.getRestID(context), M.getRestUniqueID(context));
            responseCall.enqueue(new Callback<List<ReceipeStockPojo>>() {
                @Override
                public void onResponse(Call<List<ReceipeStockPojo>> call, Response<List<ReceipeStockPojo>> response) {
                    if (response.isSuccessful()) {
                        resp = response.body();
                        if (resp != null && resp.size() > 0) {
                            recipeItemAdapter = new RecipeItemAdapter(resp, context);
                            rv.setAdapter(recipeItemAdapter);
                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                    // Suppliers are requested whatever the outcome of the item request, so
                    // supplier selection still works if items fail.
                    M.hideLoadingDialog();
                    getSupplier();
                }

                @Override
                public void onFailure(Call<List<ReceipeStockPojo>> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                    getSupplier();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Saves the stock without a supplier. Only a body whose success equals 200 counts as saved.
     * Every other outcome only hides the dialog and logs, and the pending entries stay in place so
     * the user can retry.
     */
    public void addRecipe(SendRecipePojo sendRecipePojo) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI apiInterface = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<SuccessPojo> addRecipe = apiInterface.purchase_recipe(sendRecipePojo);
            addRecipe.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo resp = response.body();
                        if (resp != null) {
                            if (resp.getSuccess() == 200) {
                                Toast.makeText(context, R.string.txt_add_success, Toast.LENGTH_SHORT).show();
                                // The dialog is hidden before finish() so it is not left attached
                                // to the closing window. Starting a new instance with the same
                                // action runs onCreate again, which clears the shared lists.
                                M.hideLoadingDialog();
                                Intent in = new Intent(context, AddRecipeActivity.class);
                                in.setAction(action);
                                finish();
                                startActivity(in);
                            } else {
                                M.hideLoadingDialog();
                            }
                        } else {
                            M.hideLoadingDialog();
                        }
                    } else {
                        M.hideLoadingDialog();
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as addRecipe, but for the supplier endpoint, which reports its result in status
     * rather than success. The toast text depends on whether this is a request or an addition.
     */
    public void addRecipeSupplier(SendRecipePojo sendRecipePojo) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI apiInterface = APIServiceHeader.createService(context, CuisineDishAPI.class);
            retrofit2.Call<SendSuccessPojo> addRecipe = apiInterface.purchase_recipe_supplier(sendRecipePojo);
            addRecipe.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SendSuccessPojo resp = response.body();
                        if (resp != null) {
                            if (resp.getStatus() == 200) {
                                if (action != null && action.equals("request_recipe")) {
                                    Toast.makeText(context, R.string.request_sent, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.txt_add_success, Toast.LENGTH_SHORT).show();
                                }
                                M.hideLoadingDialog();
                                Intent in = new Intent(context, AddRecipeActivity.class);
                                in.setAction(action);
                                finish();
                                startActivity(in);
                            } else {
                                M.hideLoadingDialog();
                            }
                        } else {
                            M.hideLoadingDialog();
                        }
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

    /**
     * Done needs at least one pending entry. The supplier field either opens the picker or fetches
     * suppliers first.
     */
    @Override
    public void onClick(View v) {
        if (v == btndone) {
            if (AppConst.slist != null && AppConst.slist.size() != 0) {
                if (action != null && action.equals("request_recipe")) {
                    // Request mode cannot go ahead without a supplier. With none selected,
                    // performClick sends the tap to the supplier field, which opens the picker.
                    if (supplier_list == null || supplier_list.size() == 0) {
                        Toast.makeText(context, "Sorry, Supplier not found", Toast.LENGTH_SHORT).show();
                    } else if (tvsupplier.getTag().toString().equals("0")) {
                        tvsupplier.performClick();
                    } else {
                        // Done is disabled while the confirm dialog is up, so it cannot stack a
                        // second dialog. The dismiss listener turns it back on whichever button
                        // closed the dialog.
                        btndone.setClickable(false);
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_stock_supplier);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView tvmsg = (TextView) dialog.findViewById(R.id.tvmsg);
                        TextView btnok = (TextView) dialog.findViewById(R.id.btnok);
                        btnok.setText(context.getString(R.string.btn_continue));
                        TextView btnno = (TextView) dialog.findViewById(R.id.btncancel);
                        btnno.setText(context.getString(R.string.close));
                        final EditText etnote = (EditText) dialog.findViewById(R.id.etnote);
                        etnote.setTypeface(AppConst.font_regular(context));
                        tvmsg.setText(getString(R.string.req_recipe_stock_alert_msg));
                        etnote.setVisibility(View.VISIBLE);
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The note typed here becomes the notes sent with the supplier
                                // request.
                                setSendData(etnote.getText().toString());
                            }
                        });

                        btnno.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                btndone.setClickable(true);
                            }
                        });

                        dialog.show();
                    }
                } else {
                    // Add mode has three dialog variants: no suppliers at all, which saves without
                    // a supplier; suppliers present but none chosen, which offers to pick one; and
                    // a supplier chosen, which takes a note.
                    btndone.setClickable(false);
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_stock_supplier);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvmsg = (TextView) dialog.findViewById(R.id.tvmsg);
                    TextView btnok = (TextView) dialog.findViewById(R.id.btnok);
                    final TextView tvno = (TextView) dialog.findViewById(R.id.btncancel);
                    final EditText etnote = (EditText) dialog.findViewById(R.id.etnote);
                    etnote.setTypeface(AppConst.font_regular(context));
                    if (supplier_list == null || supplier_list.size() == 0) {
                        tvmsg.setText(getString(R.string.add_recipe_stock_alert_msg));
                        etnote.setVisibility(View.GONE);
                    } else if (tvsupplier.getTag().toString().equals("0")) {
                        tvmsg.setText(getString(R.string.add_stock_select_supplier_alert_msg));
                        // Relabelling the cancel button is how the tvno handler below knows to
                        // save without a supplier.
                        tvno.setText(getString(R.string.no_complete));
                        etnote.setVisibility(View.GONE);
                    } else {
                        tvmsg.setText(getString(R.string.add_recipe_stock_alert_msg));
                        etnote.setVisibility(View.VISIBLE);
                    }
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The same three cases are checked again at click time, since the
                            // supplier tag can change while the dialog is open.
                            if (supplier_list == null || supplier_list.size() == 0) {
                                setSendData("");
                            } else if (tvsupplier.getTag().toString().equals("0")) {
                                tvsupplier.performClick();
                            } else {
                                setSendData(etnote.getText().toString());
                            }
                        }
                    });

                    tvno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Cancel saves only when its label is no_complete, which is set just
                            // in the "suppliers but none chosen" case. Otherwise it only closes
                            // the dialog.
                            if (tvno.getText().toString().equals(getString(R.string.no_complete))) {
                                setSendData("");
                            }
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            btndone.setClickable(true);
                        }
                    });
                    dialog.show();
                }
            } else {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            }
        } else if (v == tvsupplier) {
            // Before suppliers are loaded, the flag is set and a fetch starts; getSupplier then
            // opens the picker when the list arrives.
            if (supplier_list != null) {
                openSupplierDialog();
            } else {
                llsupplier.setTag("1");
                getSupplier();
            }
        }
    }

    /**
     * Builds a new dialog on every call and keeps it in dialog_supplier, so a row click in
     * CustomListAdapter can dismiss it.
     */
    private void openSupplierDialog() {
        dialog_supplier = new Dialog(context);
        dialog_supplier.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_supplier.setContentView(R.layout.dialog_inactive_table);
        dialog_supplier.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView lvtable = (ListView) dialog_supplier.findViewById(R.id.lvtable);
        TextView tvtitle = (TextView) dialog_supplier.findViewById(R.id.tvtitle);
        tvtitle.setText(getString(R.string.select_supplier));
        lvtable.setAdapter(new CustomListAdapter(context, supplier_list));
        dialog_supplier.show();
    }

    /**
     * Copies each pending entry into a Recipe_data with quantity, item id, date (passed through
     * AppConst.arabicToEng), price and comment. Nothing is sent when there are no pending entries.
     */
    private void setSendData(String comment) {
        if (AppConst.slist != null && AppConst.slist.size() > 0) {
            SendRecipePojo sendRecipePojo = new SendRecipePojo();
            List<Recipe_data> list = new ArrayList<>();
            for (ReceipeStockPojo pojo : AppConst.slist) {
                Recipe_data itemd = new Recipe_data();
                itemd.setQuantity(pojo.getAdd_stock());
                itemd.setRecipe_item_id(pojo.getRecipe_item_id());
                itemd.setPurchase_date(AppConst.arabicToEng(pojo.getStock_date()));
                itemd.setPrice(pojo.getPrice());
                itemd.setStock_comment(pojo.getComment());
                list.add(itemd);
            }
            sendRecipePojo.setRecipe_stock_purchase(list);
            sendRecipePojo.setRest_unique_id(M.getRestUniqueID(context));
            sendRecipePojo.setRestaurant_id(M.getRestID(context));
            // A real supplier id sends the supplier payload: today's date, notes, the restaurant
            // address and status "1" in request mode or "3" otherwise. Without one, comment is not
            // used and the plain endpoint is called.
            if (tvsupplier.getTag() != null && !tvsupplier.getTag().toString().equals("0") && tvsupplier.getTag().toString().trim().length() > 0) {
                sendRecipePojo.setPurchase_date(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                sendRecipePojo.setNotes(comment);
                sendRecipePojo.setShipping_address(M.getRestAddress(context));
                sendRecipePojo.setSupplier_id(tvsupplier.getTag().toString());
                if (action != null && action.equals("request_recipe")) {
                    sendRecipePojo.setStatus("1");
                } else {
                    sendRecipePojo.setStatus("3");
                }
                addRecipeSupplier(sendRecipePojo);
            } else {
                addRecipe(sendRecipePojo);
            }
        }
    }

    /**
     * Supplier picker rows. The selected row is found by comparing each supplier id with
     * tvsupplier's tag, so the list and the field share that one piece of state.
     */
    public class CustomListAdapter extends BaseAdapter {
        List<SupplierPojo> list;
        private Context context;

        public CustomListAdapter(Context context, List<SupplierPojo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; suppliers get no stable ids here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = view;
            // Recycled rows are reused, so each branch below must set both the color and the check
            // mark visibility.
            if (row == null) {
                LayoutInflater layoutInflate = LayoutInflater.from(context);
                row = layoutInflate.inflate(R.layout.lang_row, viewGroup, false);
            }
            final String currentItem = list.get(i).getSupplier_name();
            final String currentItemid = list.get(i).getSupplier_id();
            ImageView ivcheck = (ImageView) row.findViewById(R.id.ivcheck);
            TextView tvtitle = (TextView) row.findViewById(R.id.tvlang);
            LinearLayout ll = (LinearLayout) row.findViewById(R.id.ll);
            tvtitle.setText(currentItem);
            if (currentItemid.equals(tvsupplier.getTag().toString())) {
                tvtitle.setTextColor(context.getResources().getColor(R.color.blue1));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                tvtitle.setTextColor(context.getResources().getColor(R.color.primary_text));
                ivcheck.setVisibility(View.GONE);
            }

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected supplier clears the choice and keeps the dialog open.
                    // Tapping another selects it, updates the label and closes the dialog.
                    if (currentItemid.equals(tvsupplier.getTag().toString())) {
                        tvsupplier.setTag("0");
                        tvsupplier.setText(context.getString(R.string.select_supplier));
                        notifyDataSetChanged();
                    } else {
                        tvsupplier.setTag(currentItemid);
                        tvsupplier.setText(currentItem);
                        notifyDataSetChanged();
                        dialog_supplier.dismiss();
                    }
                }
            });
            return row;
        }
    }

    /**
     * A non-empty list is stored and the supplier section is shown. An empty list hides the
     * section and leaves supplier_list unchanged, so it stays null on first load. An error
     * response or failure leaves the section's visibility as it was.
     */
    public void getSupplier() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI apiInterface = APIServiceHeader.createService(context, CuisineDishAPI.class);
            // The empty string is passed as-is to getSuppliers.
            retrofit2.Call<List<SupplierPojo>> responseCall = apiInterface.getSuppliers("");
            responseCall.enqueue(new Callback<List<SupplierPojo>>() {
                @Override
                public void onResponse(Call<List<SupplierPojo>> call, Response<List<SupplierPojo>> response) {
                    if (response.isSuccessful()) {
                        List<SupplierPojo> list = response.body();
                        if (list != null && list.size() > 0) {
                            supplier_list = list;
                            llsupplier.setVisibility(View.VISIBLE);
                            // The flag is "1" only when this fetch was started from a supplier
                            // field tap.
                            if (llsupplier.getTag().toString().equals("1"))
                                openSupplierDialog();
                        } else {
                            llsupplier.setVisibility(View.GONE);
                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                    M.hideLoadingDialog();
                    // Resetting the flag here means a later automatic fetch will not open the
                    // picker. onFailure skips this step and leaves the flag as it was.
                    llsupplier.setTag("0");
                }

                @Override
                public void onFailure(Call<List<SupplierPojo>> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // ZXing returns null when the request was not its scan, which falls through to super. A
        // cancelled scan has null contents and is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                String contents = result.getContents().toString().trim();
                searchItem(contents);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding a reference to this finished activity and
        // calling it.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Any loading dialog still showing is hidden before the window goes away.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
}
