/*
 * Builds a list of recipe stock lines and sends it to the server, either as a plain stock purchase
 * or, once a supplier or outlet location is chosen, as a purchase or request. onCreate loads the
 * recipe items and then the supplier or location list. Codes from the scan field or a ZXing scan
 * go through searchItem, which merges or appends lines in the shared AppConst.slist and its
 * parallel id list AppConst.sidlist, then posts "updateRecipe" so onEventMainThread refreshes
 * recipeListAdapter. The done button opens a confirmation dialog, setSendData turns the lines into
 * a SendRecipePojo, and addRecipe or addRecipeSupplier posts it and relaunches the activity on
 * success. When the weight-scale option is allowed and a scale address is stored, a Bluetooth
 * connection is opened in onCreate and closed in onStop.
 */
package com.brileno.royalpos.inventory;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.RecipeItemAdapter;
import com.brileno.royalpos.adapter.RecipeListAdapter;
import com.brileno.royalpos.dialog.inventory.AddInvDialog;
import com.brileno.royalpos.dialog.inventory.LocationDialog;
import com.brileno.royalpos.dialog.inventory.SupplierDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.LocationPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.model.Recipe_data;
import com.brileno.royalpos.model.SendRecipePojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.SupplierPojo;
import com.brileno.royalpos.print.bluetooth.Bluetooth;
import com.brileno.royalpos.print.bluetooth.BluetoothListener;
import com.brileno.royalpos.print.bluetooth.Connection;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for both btndone and tvsupplier; onClick tells them apart by
 * comparing the view reference.
 */
public class AddRecipeActivity extends AppCompatActivity implements View.OnClickListener {


    String TAG = "AddRecipeActivity";
    /**
     * Set just before finish() when the activity relaunches itself after a successful send, so
     * onDestroy leaves the shared loading dialog in M.pDialog alone.
     */
    private boolean restarting = false;
    Context context;
    ConnectionDetector connectionDetector;
    Button btndone;
    RecyclerView rv, rvrecipe;
    RecipeListAdapter recipeListAdapter;
    SearchView searchView;
    EditText etscan;
    RecipeItemAdapter recipeItemAdapter;
    /**
     * Recipe items fetched by getItems, which searchItem matches against scanned codes by product
     * number. It holds the raw response body, so it can be null or empty, and searchItem then
     * returns at once.
     */
    List<ReceipeStockPojo> resp;
    TextView tvsupplier;
    /**
     * Intent action: "request_recipe" switches the screen to request mode, and any other value or
     * null means plain stock adding.
     */
    String action;
    /**
     * Assigned by getSupplier only from a non-empty response, so null means no supplier list is
     * available to choose from.
     */
    List<SupplierPojo> supplier_list;
    /**
     * Assigned by getLocation only from a non-empty response, so null means no location list is
     * available to choose from.
     */
    List<LocationPojo> location_list;
    /**
     * A tag of "1" means a tap on tvsupplier is waiting for the list, so the fetch callback opens
     * the chooser when it arrives and then resets the tag to "0".
     */
    LinearLayout llsupplier;
    /**
     * Either "supplier" or "outlet". It is replaced from the intent extra only in request mode, so
     * in plain stock adding it always stays "supplier".
     */
    String send_to = "supplier";
    Bluetooth bluetooth;
    Connection connection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the orientation to whatever AppConst.isPortrait reports for this device.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_add_recipe);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.activity_title_recipe_stock));
        tvheading.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        context = this;
        AppConst.type = "add";
        action = getIntent().getAction();
        connectionDetector = new ConnectionDetector(context);
        // greenrobot EventBus throws if the same subscriber registers twice, hence the check;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (action != null && action.equals("request_recipe")) {
            tvheading.setText(context.getString(R.string.recipe_stock_request));

            // The extra is used only when it is present and non-null; otherwise the "supplier"
            // default stays.
            if (getIntent().getExtras() != null && getIntent().hasExtra("send_to") && getIntent().getStringExtra("send_to") != null)
                send_to = getIntent().getStringExtra("send_to");
        }

        // Every new instance, including the relaunch after a send, starts with an empty selection.
        // Both lists are cleared together because searchItem relies on matching indexes between
        // them.
        if (AppConst.slist != null) {
            AppConst.slist.clear();
        }
        if (AppConst.sidlist != null) {
            AppConst.sidlist.clear();
        }

        LinearLayout lldata = (LinearLayout) findViewById(R.id.lldata);
        if (AppConst.isPortrait(context)) {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, 0, 0, 0);
            lldata.setLayoutParams(lparams);
            // setPadding takes raw pixels, not dp.
            lldata.setPadding(15, 15, 15, 15);
        }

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
        recipeListAdapter = new RecipeListAdapter(context, this);
        rvrecipe.setAdapter(recipeListAdapter);


        tvsupplier = (TextView) findViewById(R.id.tvsupplier);
        if (send_to.equals("outlet"))
            tvsupplier.setText(getString(R.string.select_location));
        // Tag "0" stands for no supplier or location chosen; onClick and setSendData both test for
        // it, and openSupplierDialog replaces it with the chosen id.
        tvsupplier.setTag("0");
        tvsupplier.setOnClickListener(this);

        llsupplier = (LinearLayout) findViewById(R.id.llsupplier);
        llsupplier.setTag("0");


        // Starts the fetch chain: recipe items first, then suppliers or locations from within that
        // call's callback.
        getItems();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // recipeItemAdapter stays null until items load, so a query typed before then
                // filters nothing. Returning false keeps the SearchView's default handling.
                if (query != null && recipeItemAdapter != null) {
                    recipeItemAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                if (newText != null && recipeItemAdapter != null) {
                    recipeItemAdapter.getFilter().filter(newText);

                }
                return false;
            }
        });

        etscan = (EditText) findViewById(R.id.etscan);
        Configuration config = getResources().getConfiguration();
        // Focus goes to the scan field only when the configuration reports a hardware QWERTY
        // keyboard.
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
            etscan.requestFocus();
        }

        etscan.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a scanner ends its input with a newline
                if (s.toString().length() > 0) {
                    // Only text ending in a newline counts as a complete code. For example,
                    // "12345\n" is trimmed to "12345" and searched.
                    if (s.charAt((s.length() - 1)) == '\n') {
                        if (etscan.getText().toString().trim().length() > 0) {
                            searchItem(etscan.getText().toString().trim());
                        }
                        // Clearing the field fires afterTextChanged again with empty text, which
                        // the length check above ignores.
                        etscan.setText("");
                    }
                }
            }
        });


        // A scale connection is attempted only when the weight-scale option is allowed and an
        // address was stored under key_bluetooth_scale.
        if (M.isCustomAllow(M.key_weight_scale, context)) {
            bluetooth = new Bluetooth(context);
            connection = new Connection(context);

            if (M.retriveVal(M.key_bluetooth_scale, context) != null) {
                getDeviceAddressAndConnect();
            }
        }
    }

    /**
     * Adds one unit of every recipe item whose product number equals code; the loop does not stop
     * at the first match. A line is merged only when it has the same item id, today's date and the
     * same unit id; otherwise a new line is appended. Recipe item ids must be numeric strings, or
     * Integer.parseInt throws.
     */
    private void searchItem(String code) {

        if (resp == null || resp.isEmpty() || code.isEmpty()) {
            return;
        }

        for (ReceipeStockPojo pojo : resp) {
            if (pojo.getProduct_no() != null && pojo.getProduct_no().equals(code)) {

                String qty = "1";

                Boolean isadd = false;
                //Current date formatted as 'yyyy-MM-dd'.
                String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                // New lines take the purchased unit as their unit, and merging compares this id
                // with the unit id of the existing line.
                String unit_id = pojo.getPurchased_unit_id();
                String unit_name = pojo.getPurchased_unit_name();

                if (AppConst.sidlist.contains(Integer.parseInt(pojo.getRecipe_item_id()))) {


                    // With exactly one existing line for this item, indexOf finds it directly;
                    // more than one line for the item needs the full scan below.
                    if (Collections.frequency(AppConst.sidlist, Integer.parseInt(pojo.getRecipe_item_id())) == 1) {

                        int index = AppConst.sidlist.indexOf(Integer.parseInt(pojo.getRecipe_item_id()));
                        ReceipeStockPojo sPojo = AppConst.slist.get(index);


                        if (sPojo.getStock_date().equals(currentDate)) {

                            // A different unit keeps lines apart. For example, item 7 already
                            // stored with unit id 2, scanned with unit id 3, gets a second line
                            // instead of a merge.
                            if (!unit_id.equals(sPojo.getUnit_id())) {
                                isadd = true;
                            } else {

                                // Example: an existing add_stock of "2" plus qty "1" gives 3.0,
                                // stored as "3.0". The price is reset to "0" whenever a line is
                                // merged.
                                Float qt = Float.parseFloat(sPojo.getAdd_stock()) + Float.parseFloat(qty);
                                sPojo.setAdd_stock("" + qt);
                                sPojo.setPrice("0");
                                AppConst.slist.set(index, sPojo);
                                isadd = false;
                                EventBus.getDefault().post("updateRecipe");

                            }
                        } else {
                            // A line for this item from another date is never merged into, so a
                            // new line is appended for today.
                            isadd = true;
                        }


                    } else {
                        // Starts out as an append and switches to a merge if any line matches.
                        // Every matching line is incremented, not only the first one.
                        isadd = true;
                        for (int i = 0; i < AppConst.sidlist.size(); i++) {
                            int k = AppConst.sidlist.get(i);
                            ReceipeStockPojo sPojo = AppConst.slist.get(i);

                            if (k == Integer.parseInt(pojo.getRecipe_item_id()) && sPojo.getStock_date().equals(currentDate) && unit_id.equals(sPojo.getUnit_id())) {
                                Float qt = Float.parseFloat(sPojo.getAdd_stock()) + Float.parseFloat(qty);
                                sPojo.setAdd_stock("" + qt);
                                sPojo.setPrice("0");
                                AppConst.slist.set(i, sPojo);
                                isadd = false;
                                EventBus.getDefault().post("updateRecipe");

                            }
                        }

                    }
                } else {
                    isadd = true;
                }


                if (isadd) {
                    // Guards against appending a line with zero quantity.
                    if (Float.parseFloat(qty) != 0) {
                        ReceipeStockPojo p = new ReceipeStockPojo();
                        p.setRecipe_item_id(pojo.getRecipe_item_id());
                        p.setRecipe_item_name(pojo.getRecipe_item_name());
                        p.setAdd_stock(qty);
                        p.setStock_date(currentDate);
                        p.setPurchased_unit_name(pojo.getPurchased_unit_name());
                        p.setPurchased_unit_id(pojo.getPurchased_unit_id());
                        p.setUsed_unit_name(pojo.getUsed_unit_name());
                        p.setUsed_unit_id(pojo.getUsed_unit_id());
                        p.setComment("");
                        p.setUnit_name(unit_name);
                        p.setUnit_id(unit_id);
                        p.setPrice("0");
                        // setSendData later sends the id of getCustom_unit() when one has been set
                        // on the line.
                        p.setCustom_units(pojo.getCustom_units());

                        // slist and sidlist are appended together so that index i in sidlist stays
                        // the item id of line i in slist.
                        AppConst.slist.add(p);
                        AppConst.sidlist.add(Integer.parseInt(p.getRecipe_item_id()));
                        EventBus.getDefault().post("updateRecipe");

                    }
                }
            }
        }


    }

    /**
     * Receives String events from the default EventBus on the main thread; only "updateRecipe"
     * redraws the selected-lines list.
     */
    public void onEventMainThread(String s) {
        if (s.equals("updateRecipe")) {
            recipeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches this restaurant's recipe items. Whether the call succeeds or fails, it then fetches
     * suppliers or locations depending on send_to. Without a connection it only shows a toast, so
     * neither list is loaded.
     */
    private void getItems() {
        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .get_recipe_item(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<ReceipeStockPojo>>() {
                        @Override
                        public void onResponse(Call<List<ReceipeStockPojo>> call, Response<List<ReceipeStockPojo>> response) {

                            if (response.isSuccessful()) {
                                resp = response.body();

                                // An empty or missing body leaves rv without an adapter, and resp
                                // keeps that body, so searchItem returns early.
                                if (resp != null && resp.size() > 0) {
                                    recipeItemAdapter = new RecipeItemAdapter(resp, context, AddRecipeActivity.this);
                                    rv.setAdapter(recipeItemAdapter);
                                }
                            }
                            // The loading dialog is hidden before the follow-up fetch shows it
                            // again.
                            M.hideLoadingDialog();
                            if (send_to.equals("supplier")) {
                                getSupplier();
                            } else {
                                getLocation();
                            }

                        }

                        @Override
                        public void onFailure(Call<List<ReceipeStockPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                            if (send_to.equals("supplier")) {
                                getSupplier();
                            } else {
                                getLocation();
                            }


                        }
                    });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }


    /**
     * Posts stock lines without supplier or location through purchase_recipe. Only a body whose
     * success value is 200 counts as done. Every other outcome just hides the loading dialog and
     * leaves the lines in place.
     */
    public void addRecipe(SendRecipePojo pojo) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .purchase_recipe(pojo)
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {

                            if (response.isSuccessful()) {
                                SuccessPojo d = response.body();
                                if (d != null) {
                                    if (d.getSuccess() == 200) {
                                        Toast.makeText(context, R.string.txt_add_success, Toast.LENGTH_SHORT).show();
                                        M.hideLoadingDialog();


                                        // Relaunches with the same action and send_to, so the mode
                                        // carries over, and the new instance clears the shared
                                        // lists in its onCreate.
                                        Intent mintent = new Intent(context, AddRecipeActivity.class);
                                        mintent.setAction(action);
                                        mintent.putExtra("send_to", send_to);
                                        // Set before finish() so that onDestroy of this instance
                                        // skips hiding the loading dialog.
                                        restarting = true;
                                        finish();
                                        startActivity(mintent);
                                    } else {
                                        M.hideLoadingDialog();
                                    }
                                } else {
                                    M.hideLoadingDialog();
                                }
                            } else {
                                M.hideLoadingDialog();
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
     * Posts lines with purchase date, note, shipping address and the supplier or outlet id through
     * purchase_recipe_supplier. A status of 200 shows a request-sent or added message, depending
     * on mode, and relaunches the activity the same way addRecipe does. Otherwise a non-empty
     * server message is shown as a toast.
     */
    public void addRecipeSupplier(SendRecipePojo pojo) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .purchase_recipe_supplier(pojo)
                    .enqueue(new Callback<SendSuccessPojo>() {
                        @Override
                        public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {

                            if (response.isSuccessful()) {
                                SendSuccessPojo d = response.body();
                                if (d != null) {
                                    // getStatus() is checked for null first, since comparing a
                                    // null boxed value with 200 would throw when it is unboxed.
                                    if (d.getStatus() != null && d.getStatus() == 200) {
                                        if (action != null && action.equals("request_recipe")) {
                                            Toast.makeText(context, R.string.request_sent, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, R.string.txt_add_success, Toast.LENGTH_SHORT).show();
                                        }
                                        M.hideLoadingDialog();

                                        Intent mintent = new Intent(context, AddRecipeActivity.class);
                                        mintent.setAction(action);
                                        mintent.putExtra("send_to", send_to);
                                        restarting = true;
                                        finish();
                                        startActivity(mintent);
                                    } else if (d.getMessage() != null && !d.getMessage().isEmpty()) {
                                        M.hideLoadingDialog();
                                        Toast.makeText(context, d.getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        M.hideLoadingDialog();
                                    }

                                } else {
                                    M.hideLoadingDialog();
                                }
                            } else {
                                M.hideLoadingDialog();
                            }

                        }

                        @Override
                        public void onFailure(Call<SendSuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();

                        }
                    });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        if (v == btndone) {

            // Nothing is sent unless at least one line has been added.
            if (AppConst.slist != null && AppConst.slist.size() != 0) {

                if (action != null && action.equals("request_recipe")) {

                    // In request mode a destination is required, so an empty or unloaded list
                    // stops here with a message.
                    if (send_to.equals("supplier")) {
                        if (supplier_list == null || supplier_list.size() == 0) {
                            Toast.makeText(context, R.string.supplier_not_found, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (send_to.equals("outlet")) {
                        if (location_list == null || location_list.size() == 0) {
                            Toast.makeText(context, R.string.location_not_found, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    // With nothing chosen yet, the press opens the chooser instead of sending, and
                    // the user has to press done again after choosing.
                    if (tvsupplier.getTag().toString().equals("0")) {
                        tvsupplier.performClick();
                    } else {
                        // Disabled while the dialog is open so a second press cannot open another
                        // one; the dismiss listener turns it back on.
                        btndone.setClickable(false);
                        // In request mode, only the "yes" action sends, and the dialog's note text
                        // goes into the request.
                        AddInvDialog alert = new AddInvDialog(context, this, getString(R.string.req_recipe_stock_alert_msg), context.getString(R.string.txt_close), context.getString(R.string.btn_continue), true);
                        alert.setOnDismissListener(arg0 -> {

                            if (alert.action.equals("yes")) {
                                setSendData(alert.etnote.getText().toString());
                            }
                            btndone.setClickable(true);

                        });
                        alert.show();
                    }

                } else {

                    // Plain stock adding: send_to is always "supplier" here, because it is only
                    // changed in request mode.
                    btndone.setClickable(false);
                    String msg = getString(R.string.add_recipe_stock_alert_msg);
                    String ntxt = context.getString(R.string.txt_no);
                    boolean isYes = false;
                    // There are three cases: no suppliers loaded; suppliers loaded but none
                    // chosen, where the message and no-button text change; or a supplier chosen,
                    // which is the only case passing isYes as true.
                    if (supplier_list == null || supplier_list.size() == 0) {
                        ntxt = context.getString(R.string.txt_no);
                        isYes = false;
                    } else {


                        if (tvsupplier.getTag().toString().equals("0")) {
                            ntxt = getString(R.string.no_complete);
                            isYes = false;
                            msg = getString(R.string.add_stock_select_supplier_alert_msg);
                        } else {
                            isYes = true;
                        }
                    }
                    AddInvDialog alert = new AddInvDialog(context, this, msg, ntxt, null, isYes);
                    alert.setOnDismissListener(arg0 -> {

                        // On "yes": with no suppliers the lines go out with an empty note, with
                        // suppliers but none chosen the chooser opens, and otherwise they go out
                        // with the note. On "no" they go out with an empty note, still to the
                        // chosen supplier if the tag is set.
                        if (alert.action.equals("yes")) {

                            if (supplier_list == null || supplier_list.size() == 0) {
                                setSendData("");
                            } else {

                                if (tvsupplier.getTag().toString().equals("0")) {
                                    tvsupplier.performClick();
                                } else {
                                    setSendData(alert.etnote.getText().toString());
                                }
                            }
                        } else if (alert.action.equals("no")) {
                            setSendData("");
                        }
                        btndone.setClickable(true);

                    });
                    alert.show();
                }


            } else {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            }

        } else if (v == tvsupplier) {
            // Opens the chooser when the matching list is already loaded. Otherwise it marks
            // llsupplier with "1" and refetches, and the callback opens the chooser once the list
            // arrives.
            if (send_to.equals("supplier") && supplier_list != null) {
                openSupplierDialog();
            } else if (send_to.equals("outlet") && location_list != null) {
                openSupplierDialog();
            } else {
                llsupplier.setTag("1");
                if (send_to.equals("supplier")) {
                    getSupplier();
                } else {
                    getLocation();
                }
            }
        }
    }

    /**
     * Shows a SupplierDialog or LocationDialog depending on send_to. On dismissal, a selPOS of -1
     * means nothing was picked and the current choice is kept. Otherwise the picked item's id
     * becomes the tvsupplier tag and its name becomes the text.
     */
    private void openSupplierDialog() {
        if (send_to.equals("supplier")) {
            SupplierDialog supplierDialog = new SupplierDialog(context, this, supplier_list);
            supplierDialog.setOnDismissListener(arg0 -> {
                if (supplierDialog.selPOS != -1) {

                    SupplierPojo pojo = supplier_list.get(supplierDialog.selPOS);

                    tvsupplier.setTag(pojo.getSupplier_id());
                    tvsupplier.setText(pojo.getSupplier_name());
                }
            });
            supplierDialog.show();
        } else {

            LocationDialog supplierDialog = new LocationDialog(context, this, location_list);
            supplierDialog.setOnDismissListener(arg0 -> {
                if (supplierDialog.selPOS != -1) {

                    LocationPojo pojo = location_list.get(supplierDialog.selPOS);

                    tvsupplier.setTag(pojo.getId());
                    tvsupplier.setText(pojo.getName());
                }
            });
            supplierDialog.show();
        }
    }


    /**
     * Converts every line of AppConst.slist into a Recipe_data and picks the endpoint by the
     * tvsupplier tag. A null, "0" or blank tag goes to addRecipe with only the items and
     * restaurant ids; any other tag goes to addRecipeSupplier with the extra purchase fields. Does
     * nothing when slist is null or empty.
     */
    private void setSendData(String note) {
        if (AppConst.slist != null && AppConst.slist.size() > 0) {
            SendRecipePojo pojo = new SendRecipePojo();


            List<Recipe_data> recipe_data = new ArrayList<>();
            for (ReceipeStockPojo s : AppConst.slist) {
                Recipe_data rdata = new Recipe_data();
                rdata.setQuantity(s.getAdd_stock());
                rdata.setRecipe_item_id(s.getRecipe_item_id());
                rdata.setPurchase_date(AppConst.arabicToEng(s.getStock_date()));
                rdata.setPrice(s.getPrice());
                rdata.setStock_comment(s.getComment());

                if (s.getCustom_unit() != null)
                    rdata.setCustom_unit_id(s.getCustom_unit().getId());
                recipe_data.add(rdata);
            }


            pojo.setRecipe_stock_purchase(recipe_data);
            pojo.setRest_unique_id(M.getRestUniqueID(context));
            pojo.setRestaurant_id(M.getRestID(context));


            if (tvsupplier.getTag() == null || tvsupplier.getTag().toString().equals("0") || tvsupplier.getTag().toString().trim().length() <= 0) {
                addRecipe(pojo);
            } else {
                // Locale.ENGLISH keeps the date digits ASCII whatever the device locale is.
                pojo.setPurchase_date(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
                pojo.setNotes(note);
                pojo.setShipping_address(M.getRestAddress(context));

                if (send_to.equals("supplier")) {
                    pojo.setSupplier_id(tvsupplier.getTag().toString());
                } else {
                    pojo.setSend_to_outlet_id(tvsupplier.getTag().toString());
                }

                // Request mode also sends send_to and status "1"; a plain add to a supplier sends
                // status "3".
                if (action != null && action.equals("request_recipe")) {
                    pojo.setSend_to(send_to);
                    pojo.setStatus("1");
                } else {
                    pojo.setStatus("3");
                }


                addRecipeSupplier(pojo);
            }
        }
    }

    /**
     * Loads suppliers: a non-empty list is stored and shows llsupplier, while an empty one hides
     * it. If the llsupplier tag is "1", the chooser opens, and the tag is then reset to "0". A
     * failed call only hides the loading dialog.
     */
    public void getSupplier() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .getSuppliers("")
                    .enqueue(new Callback<List<SupplierPojo>>() {
                        @Override
                        public void onResponse(Call<List<SupplierPojo>> call, Response<List<SupplierPojo>> response) {
                            if (response.isSuccessful()) {

                                List<SupplierPojo> list = response.body();
                                if (list != null && list.size() > 0) {
                                    supplier_list = list;

                                    llsupplier.setVisibility(View.VISIBLE);
                                    if (llsupplier.getTag().toString().equals("1")) {
                                        openSupplierDialog();
                                    }
                                } else {
                                    llsupplier.setVisibility(View.GONE);
                                }
                            }

                            M.hideLoadingDialog();
                            llsupplier.setTag("0");
                        }

                        @Override
                        public void onFailure(Call<List<SupplierPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like getSupplier but for outlet locations, filling location_list and opening the
     * LocationDialog when a tap is waiting.
     */
    public void getLocation() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, CuisineDishAPI.class)
                    .getLocations("")
                    .enqueue(new Callback<List<LocationPojo>>() {
                        @Override
                        public void onResponse(Call<List<LocationPojo>> call, Response<List<LocationPojo>> response) {
                            if (response.isSuccessful()) {
                                List<LocationPojo> list = response.body();
                                if (list != null && list.size() > 0) {
                                    location_list = list;
                                    llsupplier.setVisibility(View.VISIBLE);

                                    if (llsupplier.getTag().toString().equals("1")) {
                                        openSupplierDialog();
                                    }
                                } else {
                                    llsupplier.setVisibility(View.GONE);
                                }
                            }

                            M.hideLoadingDialog();
                            llsupplier.setTag("0");

                        }

                        @Override
                        public void onFailure(Call<List<LocationPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * parseActivityResult returns null for results that do not come from a ZXing scan, and those
     * go to super. A cancelled scan has null contents and is ignored; any other scan is trimmed
     * and passed to searchItem.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                String code = result.getContents().toString().trim();
                searchItem(code);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Hides the soft keyboard for whichever view has focus; if no view has focus it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar home button behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Logs each connection state reported for the scale. The state logged as "Disconnected" also
     * tears the connection down, and every failure code, listed or not, ends in disconnect().
     */
    private final BluetoothListener.onConnectionListener connectionListener = new BluetoothListener.onConnectionListener() {
        @Override
        public void onConnectionStateChanged(BluetoothSocket socket, int state) {
            switch (state) {
                case 101:
                    logMsg("Connecting...");
                    break;

                case 102:
                    logMsg("Connected");
                    break;

                case 103:
                    logMsg("Disconnected");
                    disconnect();
                    break;
            }
        }

        @Override
        public void onConnectionFailed(int code) {
            switch (code) {

                case 201:
                    logMsg("Connect Failed");
                    break;

                case 202:
                    logMsg("Socket not found");
                    break;
            }


            disconnect();
        }
    };

    /**
     * connect only reports whether the connection process could be started; the actual outcome
     * arrives later through connectionListener.
     */
    private void getDeviceAddressAndConnect() {
        String deviceaddress = M.retriveVal(M.key_bluetooth_scale, context);

        Log.d("device---", "" + deviceaddress);
        if (deviceaddress != null) {
            if (connection.connect(deviceaddress, true, connectionListener, null))
                Log.d(TAG, "Start connection process");
            else
                logMsg("Start connection process failed");
        }
    }

    /**
     * Does nothing when connection was never created, which happens whenever the weight-scale
     * option is not allowed.
     */
    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            logMsg("Disconnect manual");
        }
    }


    private void logMsg(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Nothing reconnects here, so after onStop has disconnected the scale it stays disconnected
     * until a new instance runs onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (connection != null) {
            disconnect();
        }
    }


    /**
     * Unregisters from EventBus to match onCreate. It hides the shared loading dialog unless this
     * instance is being replaced by its own relaunch, in which case the send callback has already
     * hidden it.
     */
    @Override
    protected void onDestroy() {
        hideKeyboard();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (!restarting && M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }

        super.onDestroy();
    }
}
