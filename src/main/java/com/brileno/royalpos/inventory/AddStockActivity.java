/*
 * Runs the screen that either adds received stock or, when started with the "request_stock"
 * action, sends a stock request to a supplier or to another outlet location. onCreate reads the
 * intent, may connect a Bluetooth weighing scale, and then calls initview. initview clears the
 * static StockItemAdapter lists, loads inventory categories, and then fetches suppliers or
 * locations. Barcodes from the camera scanner or from a hardware scanner typing into etscan go
 * through searchItem, which adds or increments rows in the static stlist/stidlist pair and posts
 * "updateStock" on EventBus so the list and total refresh. The done button confirms through
 * AddInvDialog; setSendData then builds a SendStockPojo, and addStock posts it and restarts the
 * screen on success.
 */
package com.brileno.royalpos.inventory;

import static com.brileno.royalpos.adapter.inventory.StockItemAdapter.stidlist;
import static com.brileno.royalpos.adapter.inventory.StockItemAdapter.stlist;
import static com.brileno.royalpos.helper.AppConst.arabicToEng;
import static com.brileno.royalpos.helper.AppConst.font_regular;
import static com.brileno.royalpos.helper.AppConst.isPortrait;
import static com.brileno.royalpos.helper.AppConst.type;
import static com.brileno.royalpos.model.M.key_bluetooth_scale;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brileno.royalpos.adapter.CatInventoryAdapter;
import com.brileno.royalpos.adapter.inventory.StockItemAdapter;
import com.brileno.royalpos.adapter.inventory.StockListAdapter;
import com.brileno.royalpos.dialog.inventory.AddInvDialog;
import com.brileno.royalpos.dialog.inventory.LocationDialog;
import com.brileno.royalpos.dialog.inventory.SupplierDialog;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CatInventoryPojo;
import com.brileno.royalpos.model.LocationPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendStockPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.model.Stock_update;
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

public class AddStockActivity extends AppCompatActivity implements View.OnClickListener {

    // region Declaration
    public String TAG = "AddStockActivity", action = "", send_to = "supplier";
    /**
     * Set just before finish() after a successful save, so onDestroy of the finishing instance
     * does not hide the shared M.pDialog, which the restarted instance may already be showing
     * while it loads items.
     */
    private boolean restarting = false;

    Context context;
    RecyclerView rvstock, rv;
    SearchView searchView;
    CatInventoryAdapter stockItemAdapter;
    StockListAdapter stockListAdapter;
    Button btndone;
    /**
     * Full category list from the server; searchItem looks up scanned barcodes here, and scans are
     * ignored while it is null or empty.
     */
    List<CatInventoryPojo> resp;
    /**
     * tvsupplier's tag holds the chosen supplier or location id, and "0" means nothing is chosen
     * yet; onClick and setSendData both test for this value.
     */
    TextView tvsupplier, tvtotqty;
    /**
     * llsupplier's tag is "1" when a tap on tvsupplier started a fetch, so the fetch callback
     * opens the selection dialog as soon as data arrives; a successful response sets it back to
     * "0".
     */
    LinearLayout llsupplier, lltotqty;
    ConnectionDetector connectionDetector;
    List<SupplierPojo> supplier_list;
    List<LocationPojo> location_list;
    ImageView btnbarcode;
    EditText etscan;
    /**
     * Characters typed through dispatchKeyEvent are collected here and cleared when Enter is
     * released.
     */
    String barcode = "";


    Bluetooth bluetooth;
    Connection connection;
    /**
     * Receives state changes from the scale connection. A disconnected state or any failure code,
     * including codes not listed in the switch, ends in disconnect().
     */
    private final BluetoothListener.onConnectionListener connectionListener = new BluetoothListener.onConnectionListener() {
        @Override
        public void onConnectionStateChanged(BluetoothSocket arg0, int state) {
            switch (state) {
                case 101: // connecting
                    logMsg("Connecting...");
                    break;
                case 102: // connected
                    logMsg("Connected");
                    break;
                case 103: // disconnected
                    logMsg("Disconnected");

                    disconnect();
                    break;
            }
        }

        @Override
        public void onConnectionFailed(int error) {
            switch (error) {
                case 202: // socket not found
                    logMsg("Socket not found");
                    break;
                case 201: // connection failed
                    logMsg("Connect Failed");
                    break;
            }
            disconnect();

        }
    };

// endregion

    // region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked according to the isPortrait helper, and initview and the scanner
        // choice in onClick branch on the same test.
        if (isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_add_stock);

        // The guard avoids registering twice. The greenrobot EventBus delivers posted strings to
        // onEventMainThread on the main thread, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.item_manage_stock));

        context = AddStockActivity.this;
        connectionDetector = new ConnectionDetector(context);
        // Sets the shared static AppConst.type to "add" for any code that reads it while this
        // screen is in use.
        type = "add";

        // check activity start with action then set data accordingly
        action = getIntent().getAction();
        if (action == null)
            action = "";
        if (action != null && action.equals("request_stock")) {
            tvheading.setText(context.getString(R.string.item_stock_request));
            // send_to is replaced only for a stock request that carries a non-null extra; a plain
            // add stays "supplier".
            if (getIntent().getExtras() != null && getIntent().hasExtra("send_to") && getIntent().getStringExtra("send_to") != null)
                send_to = getIntent().getStringExtra("send_to");
        }

        // Bluetooth scale connection
        if (M.isCustomAllow(M.key_weight_scale,context)) {
            bluetooth = new Bluetooth(context);
            connection = new Connection(context);
            if (M.retriveVal(M.key_bluetooth_scale,context) != null) {
                getDeviceAddressAndConnect();
            }
        }

        // initview runs last because it reads send_to to label tvsupplier and to choose between
        // the supplier and location fetch.
        initview();

    }

    /**
     * Handles the "updateStock" event posted by searchItem. It refreshes the selected-rows list,
     * then sums add_stock over the static stlist to show the total quantity.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updateStock")) {
            stockListAdapter.notifyDataSetChanged();

            List<StockItemPojo> slist = StockItemAdapter.stlist;
            if (slist != null && slist.size() > 0) {
                double subtotal = 0.0;
                for (StockItemPojo item : slist) {
                    // Every non-blank add_stock must parse as a number; an empty or null value is
                    // skipped. For example, rows of "1" and "0.75" show a total of 1.75.
                    if (item.getAdd_stock() == null || item.getAdd_stock().trim().isEmpty())
                        continue;
                    double addStock = Double.parseDouble(item.getAdd_stock().trim());
                    subtotal += addStock;
                }
                // The total is shown as a double string, for example "1.75". The total row is
                // hidden when the sum is 0 or the list is empty.
                tvtotqty.setText(subtotal + "");
                if (subtotal > 0)
                    lltotqty.setVisibility(View.VISIBLE);
                else
                    lltotqty.setVisibility(View.GONE);
            } else
                lltotqty.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the views
     */
    private void initview() {
        // The two lists are static, so they outlive an activity instance; clearing them makes a
        // new or restarted screen start with no rows.
        if (stidlist != null)
            stidlist.clear();
        if (stlist != null)
            stlist.clear();

        LinearLayout lldata = findViewById(R.id.lldata);
        if (isPortrait(context)) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setMargins(0, 0, 0, 0);
            lldata.setLayoutParams(ll);
            // In portrait the data area drops its margins and gets 15-pixel padding on every side.
            lldata.setPadding(15, 15, 15, 15);
        }

        searchView = findViewById(R.id.sv);

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        rvstock = findViewById(R.id.rvstock);
        rvstock.setLayoutManager(new LinearLayoutManager(context));
        rvstock.setHasFixedSize(true);

        btndone = findViewById(R.id.btndone);
        btndone.setTypeface(font_regular(context));

        tvsupplier = findViewById(R.id.tvsupplier);
        if (send_to != null && send_to.equals("outlet"))
            tvsupplier.setText(getString(R.string.select_location));
        // Marks that no supplier or location is selected yet.
        tvsupplier.setTag("0");
        tvtotqty = findViewById(R.id.tvtotqty);

        btndone.setOnClickListener(this);
        tvsupplier.setOnClickListener(this);

        llsupplier = findViewById(R.id.llsupplier);
        llsupplier.setTag("0");
        llsupplier.setVisibility(View.VISIBLE);

        lltotqty = findViewById(R.id.lltotqty);

        btnbarcode = findViewById(R.id.btnbarcode);
        btnbarcode.setOnClickListener(this);
        btnbarcode.setVisibility(View.VISIBLE);

        // rvstock shows the rows being added, and this adapter's getItems() is what setSendData
        // sends.
        stockListAdapter = new StockListAdapter(context, this);
        rvstock.setAdapter(stockListAdapter);

        // search item listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens only after getItems has created the category adapter and it
                // has rows; before that, typing in the search box does nothing.
                if (stockItemAdapter != null && stockItemAdapter.getItemCount() > 0)
                    stockItemAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (stockItemAdapter != null && stockItemAdapter.getItemCount() > 0)
                    stockItemAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // getItems also chains the supplier or location fetch once the item request finishes.
        getItems();

        etscan = findViewById(R.id.etscan);
        // Focus stays on etscan with the soft keyboard hidden, so a hardware scanner's keystrokes
        // land in this field.
        etscan.requestFocus();
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etscan.getWindowToken(), 0);
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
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
                String str = s.toString();
                // A scan ends when the text ends with a newline. For example, "8901234\n" calls
                // searchItem("8901234") and then clears the field. The setText("") fires this
                // watcher again with empty text, which the length check ignores.
                if (str.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    if (etscan.getText().toString() != null && etscan.getText().toString().trim().length() > 0)
                        searchItem(etscan.getText().toString().trim());
                    etscan.setText("");
                }
            }
        });
    }

    /**
     * Method used to search item by barcode
     */
    private void searchItem(String barcode) {
        // scbcode is the code matched against item barcodes. qty and isqty carry a weight read
        // from a weighed barcode.
        String scbcode = barcode;
        float qty = 0;
        int isqty = 0;
        if (resp != null && !resp.isEmpty() && !barcode.isEmpty()) {
            String qtyinkg = "";
            if (barcode.contains("#")) {
                qtyinkg = "0.00";
                // weighed barcode: "#" + 5-digit code + 5-digit quantity in grams
                if (barcode != null && !barcode.isEmpty() && barcode.startsWith("#") && barcode.length() > 10) {
                    String bcode = barcode.replaceFirst("#", "");
                    scbcode = bcode.substring(0, 5);
                    qtyinkg = bcode.substring(5, 10);
                    if (!qtyinkg.isEmpty()) {
                        qty = Float.parseFloat(qtyinkg) / 1000;
                    }
                    isqty = 1;
                }
            }

            // Every item in every category is checked, so each item whose barcode equals scbcode
            // is handled in turn.
            for (CatInventoryPojo pojo : resp) {
                if (pojo.getInventory_item_data() != null && pojo.getInventory_item_data().size() > 0) {
                    for (StockItemPojo item : pojo.getInventory_item_data()) {
                        if (item.getBarcode_no() != null && item.getBarcode_no().equals(scbcode)) {

                            Boolean isadd = false;
                            String dateFormat = "yyyy-MM-dd";
                            // Today's date groups rows: a scan adds to an existing row only if
                            // that row is dated today, and otherwise it starts a new row.
                            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                            String currentDate = sdf.format(new Date());

                            String unitid = "";
                            String unitname = "";
                            // Only items sold by weight carry the purchased unit; for other items
                            // unitid and unitname stay "".
                            if (item.getSold_by().equals("weight")) {
                                unitid = item.getPurchased_unit_id();
                                unitname = item.getPurchased_unit_name();
                            }

                            // stidlist runs parallel to stlist: entry i is the stock item id of
                            // row i. Lines that add or clear rows always touch both lists, which
                            // keeps the indexes aligned.
                            if (stidlist.contains(Integer.parseInt(item.getStock_item_id()))) {
                                int freq = Collections.frequency(stidlist, Integer.parseInt(item.getStock_item_id()));
                                // With exactly one row for this item, that row gains 1 when it is
                                // dated today and, for weight items, uses the same unit. Otherwise
                                // a new row is added.
                                if (freq == 1) {
                                    int pos = stidlist.indexOf(Integer.parseInt(item.getStock_item_id()));
                                    StockItemPojo stopj = stlist.get(pos);
                                    if (stopj.getStock_date().equals(currentDate)) {
                                        if (item.getSold_by().equals("weight") && !unitid.equals(stopj.getUnit_id())) {
                                            isadd = true;
                                        } else {
                                            // The row's quantity rises by one, for example "2.0"
                                            // to "3.0", and its total price is reset to "0".
                                            float addqty = Float.parseFloat(stopj.getAdd_stock()) + Float.parseFloat("1");
                                            stopj.setAdd_stock(addqty + "");
                                            stopj.setTotal_price("0");

                                            stlist.set(pos, stopj);
                                            isadd = false;
                                            EventBus.getDefault().post("updateStock");
                                        }
                                    } else
                                        isadd = true;
                                } else {
                                    // With several rows for this item, every row dated today with
                                    // a matching unit gains 1. isadd stays true, so a new row is
                                    // created, only if none of them matched.
                                    isadd = true;
                                    for (int i = 0; i < stidlist.size(); i++) {
                                        int stid = stidlist.get(i);
                                        StockItemPojo stopj = stlist.get(i);
                                        if (stid == Integer.parseInt(item.getStock_item_id()) && stopj.getStock_date().equals(currentDate)
                                                && (!item.getSold_by().equals("weight") || unitid.equals(stopj.getUnit_id()))) {
                                            float addqty = Float.parseFloat(stopj.getAdd_stock()) + Float.parseFloat("1");
                                            stopj.setAdd_stock(addqty + "");
                                            stopj.setTotal_price("0");
                                            stlist.set(i, stopj);
                                            isadd = false;
                                            EventBus.getDefault().post("updateStock");
                                        }
                                    }
                                }

                            } else
                                isadd = true;

                            Log.d("Quantity---", "Qtuantity---" + qtyinkg);

                            // A new row takes the weighed quantity for a weighed barcode, or "1"
                            // otherwise. It copies the item's units and custom units and has no
                            // price.
                            if (isadd && Float.parseFloat("1") != 0) {
                                StockItemPojo pojo1 = new StockItemPojo();
                                pojo1.setStock_item_id(item.getStock_item_id());
                                pojo1.setStock_item_name(item.getStock_item_name());
                                if (isqty != 0)
                                    pojo1.setAdd_stock(String.valueOf(qty));
                                else
                                    pojo1.setAdd_stock("1");
                                pojo1.setIn_stock(item.getIn_stock());
                                pojo1.setStock_date(currentDate);
                                pojo1.setBarcode_no(item.getBarcode_no());
                                pojo1.setUnit_id(item.getPurchased_unit_id());
                                pojo1.setSold_by(item.getSold_by());
                                pojo1.setPurchased_unit_name(item.getPurchased_unit_name());
                                pojo1.setPurchased_unit_id(item.getPurchased_unit_id());
                                pojo1.setUsed_unit_name(item.getUsed_unit_name());
                                pojo1.setUsed_unit_id(item.getUsed_unit_id());
                                pojo1.setComment("");
                                pojo1.setUnit_name(unitname);
                                pojo1.setUnit_id(unitid);
                                pojo1.setTotal_price("0");

                                pojo1.setCustom_units(item.getCustom_units());

                                // The row and its id are appended together to keep the two lists
                                // aligned, then the event refreshes the view.
                                stlist.add(pojo1);
                                stidlist.add(Integer.parseInt(pojo1.getStock_item_id()));
                                EventBus.getDefault().post("updateStock");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get Items By using API webserivces
     */
    private void getItems() {
        // Without a connection only a toast is shown and no supplier or location fetch is chained;
        // tapping tvsupplier later starts that fetch.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            cuisineDishAPI.getCatInventoryItem(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<CatInventoryPojo>>() {
                @Override
                public void onResponse(Call<List<CatInventoryPojo>> call, Response<List<CatInventoryPojo>> response) {
                    if (response.isSuccessful()) {
                        // The body may be null; the category adapter is created only from a
                        // non-null list.
                        resp = response.body();

                        if (resp != null) {
                            stockItemAdapter = new CatInventoryAdapter(resp, context, AddStockActivity.this);
                            rv.setAdapter(stockItemAdapter);
                        }
                    }
                    // Whether the item request succeeds or fails, the loading dialog is hidden
                    // before the supplier or location fetch shows its own.
                    M.hideLoadingDialog();
                    if (send_to.equals("supplier"))
                        getSupplier();
                    else
                        getLocation();
                }

                @Override
                public void onFailure(Call<List<CatInventoryPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    if (send_to.equals("supplier"))
                        getSupplier();
                    else
                        getLocation();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btndone) {
            // The done button does nothing beyond a toast while no row has been added.
            if (stockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {
                if (action != null && action.equals("request_stock")) {
                    // A request needs a loaded supplier or location list. When nothing is chosen
                    // yet, performClick runs the tvsupplier branch, which opens the selection.
                    if (send_to.equals("supplier") && (supplier_list == null || supplier_list.size() == 0)) {
                        Toast.makeText(context, R.string.supplier_not_found, Toast.LENGTH_SHORT).show();
                    } else if (send_to.equals("outlet") && (location_list == null || location_list.size() == 0)) {
                        Toast.makeText(context, R.string.location_not_found, Toast.LENGTH_SHORT).show();
                    } else if (tvsupplier.getTag().toString().equals("0")) {
                        tvsupplier.performClick();
                    } else {
                        // The button is disabled while the confirm dialog is open and re-enabled
                        // when the dialog is dismissed, so repeated taps cannot open several
                        // dialogs.
                        btndone.setClickable(false);
                        AddInvDialog dialog = new AddInvDialog(context, this, getString(R.string.req_stock_alert_msg), context.getString(R.string.txt_no), null, true);
                        dialog.setOnDismissListener(dialogInterface -> {
                            // Only a "yes" answer sends, and it passes the note typed in the
                            // dialog.
                            if (dialog.action.equals("yes"))
                                setSendData(dialog.etnote.getText().toString());
                            btndone.setClickable(true);
                        });
                        dialog.show();
                    }
                } else {
                    // There are three add cases. With no suppliers, the rows are sent without a
                    // supplier and the note field is hidden. With suppliers but none chosen, "yes"
                    // opens the selection and the no_complete button sends without a supplier.
                    // With a supplier chosen, "yes" sends with the note.
                    btndone.setClickable(false);
                    String alertmsg = getString(R.string.add_stock_alert_msg), negtxt = context.getString(R.string.txt_no);
                    boolean visibiltyetstock = true;
                    if (supplier_list == null || supplier_list.size() == 0) {
                        visibiltyetstock = false;
                        alertmsg = getString(R.string.add_stock_alert_msg);
                    } else if (tvsupplier.getTag().toString().equals("0")) {
                        alertmsg = getString(R.string.add_stock_select_supplier_alert_msg);
                        negtxt = getString(R.string.no_complete);
                        visibiltyetstock = false;
                    }

                    // finalNegtxt is an effectively final copy for the lambda; its value shows
                    // which of the three cases the dialog was opened for.
                    String finalNegtxt = negtxt;
                    AddInvDialog dialog = new AddInvDialog(context, this, alertmsg, negtxt, null, visibiltyetstock);
                    dialog.setOnDismissListener(dialogInterface -> {
                        if (dialog.action.equals("yes")) {
                            if (supplier_list == null || supplier_list.size() == 0)
                                setSendData("");
                            else if (tvsupplier.getTag().toString().equals("0"))
                                tvsupplier.performClick();
                            else
                            setSendData(dialog.etnote.getText().toString());
                        } else if (dialog.action.equals("no") && (finalNegtxt.equals(getString(R.string.no_complete)))) {
                            setSendData("");
                        }
                        btndone.setClickable(true);
                    });
                    dialog.show();
                }
            }
        } else if (v == tvsupplier) {
            // When the matching list is loaded, the dialog opens at once. Otherwise the tag is set
            // to "1" and a fetch starts, and its callback opens the dialog.
            if (send_to.equals("supplier") && supplier_list != null)
                openSupplierDialog();
            else if (send_to.equals("outlet") && location_list != null)
                openSupplierDialog();
            else {
                llsupplier.setTag("1");
                if (send_to.equals("supplier"))
                    getSupplier();
                else
                    getLocation();
            }
        } else if (v == btnbarcode) {
            // Portrait uses CaptureActivityPortrait for the camera scan; landscape uses the
            // default capture screen. Either result returns through onActivityResult.
            if (isPortrait(context)) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(AddStockActivity.this);
                intentIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                intentIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
                intentIntegrator.initiateScan();
            } else {
                try {
                    IntentIntegrator intentIntegrator = new IntentIntegrator(AddStockActivity.this);
                    intentIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                    intentIntegrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key-down appends its Unicode character, which Android reports as 0 for non-printing
        // keys. The Enter key-up clears the buffer. The event is always passed on, so etscan still
        // receives the keys.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Get the Unicode char for the key.
            char pressedkey = (char) event.getUnicodeChar();
            Log.d(TAG, "pressedkey:" + pressedkey);
            barcode = barcode + pressedkey;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (!barcode.isEmpty())
                barcode = "";
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Method used to display a alert dialog for spinner supplier data select
     */
    private void openSupplierDialog() {
        // Callers open this only after checking that the matching list is non-null. selPOS is an
        // index into that list, and -1 means the dialog closed without a choice, which leaves the
        // tag and the text unchanged.
        if (send_to.equals("supplier")) {
            SupplierDialog dialog = new SupplierDialog(AddStockActivity.this, AddStockActivity.this, supplier_list);
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.selPOS != -1) {
                    SupplierPojo pojo = supplier_list.get(dialog.selPOS);
                    tvsupplier.setTag(pojo.getSupplier_id());
                    tvsupplier.setText(pojo.getSupplier_name());
                }
            });
            dialog.show();
        } else {
            LocationDialog dialog = new LocationDialog(AddStockActivity.this, AddStockActivity.this, location_list);
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.selPOS != -1) {
                    LocationPojo pojo = location_list.get(dialog.selPOS);
                    tvsupplier.setTag(pojo.getId());
                    tvsupplier.setText(pojo.getName());
                }
            });
            dialog.show();
        }
    }

    /**
     * Method used to fetch data & pass to API to send out stock
     */
    private void setSendData(String note) {
        // Turns the adapter rows into Stock_update entries; rows without a quantity are left out
        // of the payload.
        List<StockItemPojo> slist = stockListAdapter.getItems();

        if (slist != null && slist.size() > 0) {
            SendStockPojo pojo = new SendStockPojo();

            ArrayList<Stock_update> sulist = new ArrayList<>();
            for (StockItemPojo pojo1 : slist) {
                Stock_update item = new Stock_update();
                item.setStock_item_id(pojo1.getStock_item_id());

                // A row carries a custom unit id only when a custom unit was chosen for it.
                if (pojo1.getCustom_unit() != null)
                    item.setCustom_unit_id(pojo1.getCustom_unit().getId());

                // Dates, batch numbers and prices are sent for any action other than
                // "request_stock". A null action takes this first branch.
                if (action == null || !action.equals("request_stock")) {
                    item.setPurchase_date(arabicToEng(pojo1.getStock_date()));
                    if (pojo1.getMfg_date() != null && !pojo1.getMfg_date().isEmpty())
                        item.setMfg_date(arabicToEng(pojo1.getMfg_date()));

                    if (pojo1.getExpiry_date() != null && !pojo1.getExpiry_date().isEmpty())
                        item.setExp_date(arabicToEng(pojo1.getExpiry_date()));

                    if (pojo1.getBatchno() != null && !pojo1.getBatchno().isEmpty())
                        item.setBatch_no(pojo1.getBatchno());
                    // A row with a blank add_stock is not added to sulist, so it is not sent.
                    if (pojo1.getAdd_stock() != null && pojo1.getAdd_stock().trim().length() > 0) {
                        item.setStock(pojo1.getAdd_stock() + "");
                        item.setStock_comment(pojo1.getComment());

                        // The per-unit price is the total divided by the quantity; for example, a
                        // total of "30" for a stock of "4" gives 7.5. A blank or "0" total sends
                        // "0" for both price fields.
                        if (pojo1.getTotal_price().trim().length() > 0 && !pojo1.getTotal_price().equals("0")) {
                            Double stk = Double.parseDouble(pojo1.getAdd_stock());
                            Double total_pprice = Double.parseDouble(pojo1.getTotal_price());
                            if (total_pprice != 0) {
                                Double per_pprice = total_pprice / stk;
                                item.setPurchase_price_total(pojo1.getTotal_price());
                                item.setPurchase_price_per_each(per_pprice + "");
                            } else {
                                item.setPurchase_price_per_each("0");
                                item.setPurchase_price_total("0");
                            }
                        } else {
                            item.setPurchase_price_per_each("0");
                            item.setPurchase_price_total("0");
                        }
                        sulist.add(item);
                    } else
                        item.setStock("0");

                } else {
                    // A request sends only the quantity and comment, with both prices set to "0".
                    if (pojo1.getAdd_stock() != null && !pojo1.getAdd_stock().isEmpty()) {
                        item.setStock(pojo1.getAdd_stock() + "");
                        item.setPurchase_price_total("0");
                        item.setPurchase_price_per_each("0");
                        item.setStock_comment(pojo1.getComment());
                        sulist.add(item);
                    }
                }
            }

            pojo.setStock_update(sulist);
            pojo.setRestaurant_id(M.getRestID(context));

            Boolean isSupplier = false;
            // Supplier or location fields are attached only when the tag holds a real id.
            // isSupplier then selects the supplier endpoint in addStock.
            if (tvsupplier.getTag() != null && !tvsupplier.getTag().toString().equals("0") && tvsupplier.getTag().toString().trim().length() > 0) {
                isSupplier = true;
                String dateFormat = "yyyy-MM-dd";
                // Locale.ENGLISH keeps this date in ASCII digits, while the per-row dates above
                // pass through arabicToEng.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                String currentDate = sdf.format(new Date());
                pojo.setPurchase_date(currentDate);
                pojo.setNotes(note);
                pojo.setShipping_address(M.getRestAddress(context));
                if (send_to.equals("supplier"))
                    pojo.setSupplier_id(tvsupplier.getTag().toString());
                else
                    pojo.setSend_to_outlet_id(tvsupplier.getTag().toString());

                // Status "1" marks a request and "3" marks a stock add with a supplier; sends
                // without a supplier set no status.
                if (action != null && action.equals("request_stock")) {
                    pojo.setSend_to(send_to);
                    pojo.setStatus("1");
                } else {
                    pojo.setStatus("3");
                }

            }
            addStock(pojo, isSupplier);

        } else {
            Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method used to add or request stock by using API services
     */
    public void addStock(SendStockPojo pojo, Boolean isSupplier) {
        // Succeeds only on an HTTP success whose body reports status 200. Any other outcome just
        // hides the loading dialog and keeps the rows, so the user can try again.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SendSuccessPojo> call;
            if (isSupplier)
                call = cuisineDishAPI.add_stock_supplier(pojo);
            else
                call = cuisineDishAPI.add_stock(pojo);
            call.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SendSuccessPojo sendSuccessPojo = response.body();
                        if (sendSuccessPojo != null) {
                            if (sendSuccessPojo.getStatus() != null && sendSuccessPojo.getStatus() == 200) {
                                // The static lists are cleared before the restart so the new
                                // instance starts empty, as initview also does.
                                stidlist.clear();
                                stlist.clear();
                                if (action != null && action.equals("request_stock")) {
                                    Toast.makeText(context, R.string.request_sent, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.txt_add_success, Toast.LENGTH_SHORT).show();
                                }
                                M.hideLoadingDialog();

                                // The screen restarts with the same action and send_to, so a
                                // request screen comes back as a request screen.
                                Intent it = new Intent(context, AddStockActivity.class);
                                it.setAction(action);
                                it.putExtra("send_to", send_to);
                                restarting = true;
                                finish();
                                startActivity(it);
                            } else
                                M.hideLoadingDialog();
                        } else
                            M.hideLoadingDialog();
                    } else
                        M.hideLoadingDialog();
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

    /**
     * Get Suppliers By using API webserivces
     */
    public void getSupplier() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            // Suppliers are fetched with an empty argument. A non-empty result is stored and shows
            // the selection row; an empty one hides it and leaves any earlier supplier_list
            // unchanged.
            cuisineDishAPI.getSuppliers("").enqueue(new Callback<List<SupplierPojo>>() {
                @Override
                public void onResponse(Call<List<SupplierPojo>> call, Response<List<SupplierPojo>> response) {
                    if (response.isSuccessful()) {
                        List<SupplierPojo> suppliers = response.body();

                        if (suppliers != null && suppliers.size() > 0) {
                            supplier_list = suppliers;
                            llsupplier.setVisibility(View.VISIBLE);
                            if (llsupplier.getTag().toString().equals("1")) {
                                openSupplierDialog();
                            }
                        } else {
                            llsupplier.setVisibility(View.GONE);
                        }
                    }
                    M.hideLoadingDialog();
                    // Only a response resets the tag; after onFailure it stays "1", so a later
                    // successful fetch still opens the dialog.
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
     * Does for outlet locations what getSupplier does for suppliers, filling location_list and
     * sharing the same llsupplier row and tag.
     */
    public void getLocation() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            cuisineDishAPI.getLocations("").enqueue(new Callback<List<LocationPojo>>() {
                @Override
                public void onResponse(Call<List<LocationPojo>> call, Response<List<LocationPojo>> response) {
                    if (response.isSuccessful()) {
                        List<LocationPojo> locations = response.body();

                        if (locations != null && locations.size() > 0) {
                            location_list = locations;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that do not belong to the scanner,
        // and those are handed to super. Null contents means the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null)
                searchItem(result.getContents().toString().trim());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the stored scale address. connect reports whether the connection process started;
     * later progress arrives through connectionListener.
     */
    private void getDeviceAddressAndConnect() {
        String addr = M.retriveVal(key_bluetooth_scale,context);
        Log.d("device---", "" + addr);
        if (addr != null) {
            if (connection.connect(addr, true, connectionListener, null)) {
                Log.d(TAG, "Start connection process");
            } else {
                logMsg("Start connection process failed");
            }
        }
    }

    /**
     * Called from the connection listener and from onStop; the null check covers screens where the
     * scale feature is off.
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

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        // The scale connection closes when the screen stops. onStart does not reconnect; only
        // onCreate starts a connection.
        if (connection != null) {
            disconnect();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The EventBus is unregistered here to match the registration in onCreate.
        hideKeyboard();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!restarting && M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }
    // endregion
}
