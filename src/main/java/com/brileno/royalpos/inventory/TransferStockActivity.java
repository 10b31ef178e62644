/*
 * Runs the screen that moves stock from the current outlet to another outlet and prints a receipt
 * for the transfer. On start it fetches the other outlets into a spinner, and picking one loads
 * the transferable items into a TSItemAdapter. The picked items live in the static
 * TSItemAdapter.tslist and tsidlist, which this class clears on create, on outlet change, after a
 * successful transfer and on destroy. An "updateTStock" EventBus string refreshes the transfer
 * list and its total quantity. The done button opens TransferAlertDialog; on dismiss, sendData
 * builds the request, transferStock posts it, and on success a receipt is printed and the activity
 * relaunches itself.
 */
package com.brileno.royalpos.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.brileno.royalpos.model.BatchPojo;
import com.brileno.royalpos.model.ItemPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SendTransferStockPojo;
import com.brileno.royalpos.model.Transfer_stock;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the single onClick handles both the spinner arrow icon and
 * the done button.
 */
public class TransferStockActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "TransferStockActivity";
    /**
     * Set to true just before the activity finishes and relaunches itself, so onDestroy leaves
     * M.pDialog alone during that restart.
     */
    private boolean restarting = false;
    Context context;
    ConnectionDetector connectionDetector;
    /**
     * Rebuilt by sendData with only the items that carry a transfer quantity; both receipt
     * builders read it, so sendData must run before them.
     */
    List<ItemPojo> tItemList;
    RecyclerView rv, rvstock;
    LinearLayout lltotqty;
    Button btndone;
    SearchView searchView;
    TextView tvtotqty;
    public Spinner spnoutlet;

    TStockListAdapter tStockListAdapter;
    TSItemAdapter tsItemAdapter;

    /**
     * Filled by getOutlets; spinner positions index straight into this list.
     */
    List<RestaurantPojo> restList;
    /**
     * Id and name of the destination outlet; null until an outlet is picked, and reset to null
     * when the user declines an outlet change.
     */
    String restid = null, restNm = null;
    /**
     * Spinner position of the outlet whose items are loaded; -1 means none yet, so the first
     * selection always loads items.
     */
    int selrest = -1;
    /**
     * Replaced by getBatch with the batches of the last sku queried; public so code holding this
     * activity can map a batch spinner position back to a BatchPojo.
     */
    public List<BatchPojo> batchList = new ArrayList<>();
    ImageView ivspn;
    EditText etscan;

    /**
     * Formats plain-text receipt lines to the stored bill width.
     */
    PrintFormat pf;
    String cashprintermodel;
    String cashprintertarget;

    /**
     * Orientation is fixed before setContentView, so the layout is inflated for the chosen mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(TransferStockActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_transfer_stock);
        // greenrobot EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.transfer_item_stock));
        tvheading.setGravity(Gravity.LEFT | Gravity.CENTER);

        context = TransferStockActivity.this;
        connectionDetector = new ConnectionDetector(context);
        // The selection lists are static and outlive an activity instance, so they are emptied
        // before anything can read them.
        TSItemAdapter.tsidlist.clear();
        TSItemAdapter.tslist.clear();


        pf = new PrintFormat(context);
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Loads printer settings into Globals; Globals.deviceType later decides which print path
        // runs.
        Globals.loadPreferences(preferences);

        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

        initview();
    }

    /**
     * EventBus 2 delivers every posted String to this method on the main thread; only
     * "updateTStock" is handled. It sums the transfer_stock of each selected item, for example "2"
     * and "1.5" give 3.5, shown as "3.5" (a whole sum such as 3 shows as "3.0"). Each
     * transfer_stock must be numeric text, as Double.parseDouble requires. A total of 0 or an
     * empty list hides the total bar.
     */
    public void onEventMainThread(String type) {
        if (type.equals("updateTStock")) {
            tStockListAdapter.notifyDataSetChanged();
            List<ItemPojo> tslist = TSItemAdapter.tslist;
            if (tslist != null && !tslist.isEmpty()) {
                double tot = 0;
                for (ItemPojo tsIds : tslist) {
                    tot += Double.parseDouble(tsIds.getTransfer_stock());
                }
                tvtotqty.setText(tot + "");
                if (tot > 0) {
                    lltotqty.setVisibility(View.VISIBLE);
                } else {
                    lltotqty.setVisibility(View.GONE);
                }
            } else {
                lltotqty.setVisibility(View.GONE);
            }
        }
    }

    private void initview() {
        LinearLayout lldata = findViewById(R.id.lldata);
        // In portrait the data panel drops its margins and spans the full width with 15px padding.
        if (AppConst.isPortrait(context)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            lldata.setLayoutParams(lp);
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

        // Submit and typing both filter the item list. The filter is skipped while no outlet's
        // items are loaded or the list is empty. Returning false keeps SearchView's default
        // handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                if (tsItemAdapter != null && tsItemAdapter.getItemCount() > 0) {
                    tsItemAdapter.getFilter().filter(s);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                if (tsItemAdapter != null && tsItemAdapter.getItemCount() > 0) {
                    tsItemAdapter.getFilter().filter(s);
                }

                return false;
            }
        });

        // The spinner adapter is set later in the async callback. Setting it makes the spinner
        // report position 0, and since restid is null and selrest is -1, the first outlet's items
        // load without a prompt.
        getOutlets();
        spnoutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Changing outlet after items are already picked would drop them, so the user is
                // asked first.
                if (restid != null && tStockListAdapter.getItemCount() > 0) {
                    new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                            .setTitle(context.getString(R.string.item_remove_alert))
                            .setMessage(context.getString(R.string.item_remove_alert_msg))
                            .setNegativeButton(android.R.string.no, (dialog, which) -> {
                                // Reverting to selrest fires onItemSelected again with restid
                                // null. The else branch then restores restid and restNm from
                                // selrest and, because selrest equals pos, does not reload items.
                                restid = null;
                                restNm = null;
                                spnoutlet.setSelection(selrest);
                            })
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // On confirm, the old picks are discarded and the update event is
                                // posted so the total bar hides before the new outlet's items
                                // load.
                                selrest = pos;
                                TSItemAdapter.tsidlist.clear();
                                TSItemAdapter.tslist.clear();
                                EventBus.getDefault().post("updateTStock");
                                restid = restList.get(pos).getId();
                                restNm = restList.get(pos).getName();
                                // The destination's stock expiry setting is kept on the spinner's
                                // tag for code that holds spnoutlet.
                                spnoutlet.setTag(restList.get(pos).getStock_expiry_module());
                                getItems();
                            })
                            .setOnCancelListener(dialog -> {
                                restid = null;
                                restNm = null;
                                spnoutlet.setSelection(selrest);
                            })
                            .create().show();
                } else {
                    restid = restList.get(pos).getId();
                    restNm = restList.get(pos).getName();
                    // Reselecting the already loaded outlet, as happens on the revert path, skips
                    // a second items request.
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

        etscan = findViewById(R.id.etscan);
        // The scan field takes focus with the soft keyboard hidden, so input from a barcode
        // scanner lands here without the on-screen keyboard opening.
        etscan.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etscan.getWindowToken(), 0);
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
                // Scanner input ends with a newline. When the last character is '\n', the trimmed
                // text is looked up as a barcode in the item adapter and the field is cleared. The
                // setText("") call re-enters this method with empty text, which the isEmpty check
                // ignores.
                if (!s.toString().isEmpty()) {
                    char lastChar = s.charAt(s.length() - 1);
                    if (lastChar == '\n') {
                        if (etscan.getText().toString() != null && !etscan.getText().toString().trim().isEmpty() && tsItemAdapter != null) {
                            tsItemAdapter.searchItemByBarcode(etscan.getText().toString().trim());
                        }
                        etscan.setText("");
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The arrow icon next to the outlet spinner opens its dropdown.
        if (v == ivspn) {
            spnoutlet.performClick();
        } else if (v == btndone) {
            // An empty transfer list shows a fill-data toast and opens no dialog.
            if (tStockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
                return;
            }
            hideKeyboard();
            TransferAlertDialog transferAlertDialog = new TransferAlertDialog(context, TransferStockActivity.this, context.getString(R.string.transfer_item_stock));
            // The transfer is sent only if the dialog's inv field is non-empty after it closes;
            // the comment text and inv go to sendData.
            transferAlertDialog.setOnDismissListener(d -> {
                if (!transferAlertDialog.inv.isEmpty()) {
                    sendData(transferAlertDialog.etcmt.getText().toString(), transferAlertDialog.inv);
                }
            });
            transferAlertDialog.show();
        }
    }

    /**
     * Builds the transfer request from the adapter's items. A blank unit id is sent as "0", and a
     * batch id only when present. Items with blank transfer_stock are left out of both the request
     * and tItemList. For example, three items with one quantity blank send two entries. The source
     * outlet is the current one from M and the destination is restid.
     */
    private void sendData(String cmt, String inv) {

        List<ItemPojo> list = tStockListAdapter.getItems();
        tItemList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            SendTransferStockPojo sendTransferStockPojo = new SendTransferStockPojo();
            ArrayList<Transfer_stock> transfer_stocks = new ArrayList<>();

            for (ItemPojo itemPojo : list) {
                Transfer_stock transfer_stock = new Transfer_stock();
                transfer_stock.setStock_item_id(itemPojo.getItem_id());
                if (itemPojo.getUnit_id() == null || itemPojo.getUnit_id().trim().length() == 0) {
                    transfer_stock.setUnit_id("0");
                } else {
                    transfer_stock.setUnit_id(itemPojo.getUnit_id());
                }
                if (itemPojo.getBatch_id() != null && !itemPojo.getBatch_id().isEmpty()) {
                    transfer_stock.setBatch_id(itemPojo.getBatch_id());
                }
                if (itemPojo.getTransfer_stock() != null && itemPojo.getTransfer_stock().trim().length() > 0) {
                    transfer_stock.setStock(itemPojo.getTransfer_stock());
                    transfer_stocks.add(transfer_stock);
                    tItemList.add(itemPojo);
                }
            }
            sendTransferStockPojo.setTransfer_stock(transfer_stocks);
            sendTransferStockPojo.setTransfer_from_outlet(M.getRestID(context));
            sendTransferStockPojo.setTransfer_to_outlet(restid);
            sendTransferStockPojo.setComment(cmt);
            sendTransferStockPojo.setMinus_raw_material_inventory(inv);
            transferStock(sendTransferStockPojo);
        } else {
            Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the outlets the stock can go to. The loading dialog is hidden in both callbacks. An
     * unsuccessful response or a null body leaves the spinner empty. An empty list shows a toast
     * and closes the screen, because there is no destination.
     */
    private void getOutlets() {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<RestaurantPojo>> call = APIServiceHeader.createService(context, CuisineDishAPI.class).getOutletsItem(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<RestaurantPojo>>() {
                @Override
                public void onResponse(Call<List<RestaurantPojo>> call, Response<List<RestaurantPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<RestaurantPojo> list = response.body();
                        if (list != null) {
                            if (list.size() > 0) {
                                restList = list;
                                List<String> catList = new ArrayList<>();
                                for (RestaurantPojo catPojo : list) {
                                    catList.add(catPojo.getName());
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_end_row, R.id.txt, catList);
                                adapter.setDropDownViewResource(R.layout.spinner_row);
                                spnoutlet.setAdapter(adapter);
                            } else {
                                Toast.makeText(context, context.getString(R.string.other_outlet_not_found), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<RestaurantPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Fetches stock items for the current outlet paired with restid. A null or empty result still
     * installs an empty adapter, so the previous outlet's items disappear. An unsuccessful
     * response keeps whatever adapter was set before.
     */
    private void getItems() {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<ItemPojo>> call = APIServiceHeader.createService(context, CuisineDishAPI.class).getStockItem(M.getRestID(context), restid);
            call.enqueue(new Callback<List<ItemPojo>>() {
                @Override
                public void onResponse(Call<List<ItemPojo>> call, Response<List<ItemPojo>> response) {
                    if (response.isSuccessful()) {
                        List<ItemPojo> list = response.body();
                        if (list != null && list.size() > 0) {
                            tsItemAdapter = new TSItemAdapter(list, context, TransferStockActivity.this);
                            rv.setAdapter(tsItemAdapter);
                        } else {
                            tsItemAdapter = new TSItemAdapter(new ArrayList<>(), context, TransferStockActivity.this);
                            rv.setAdapter(tsItemAdapter);
                            Toast.makeText(context, context.getString(R.string.items_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<ItemPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Fills the given batch spinner with labels made as batch number, "-", quantity and unit;
     * batch "B1" with quantity "10" and unit "kg" gives "B1-10kg". The spinner's tag holds the
     * previously chosen batch id, and its index is selected. With no match, or a match at index 0,
     * the first batch stays selected. A null or empty result leaves both the spinner and batchList
     * unchanged.
     */
    public void getBatch(String sku, Spinner spn, String unit) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<BatchPojo>> call = APIServiceHeader.createService(context, CuisineDishAPI.class).getBatches(M.getRestID(context), M.getRestUniqueID(context), sku);
            call.enqueue(new Callback<List<BatchPojo>>() {
                @Override
                public void onResponse(Call<List<BatchPojo>> call, Response<List<BatchPojo>> response) {
                    if (response.isSuccessful()) {
                        List<BatchPojo> list = response.body();
                        if (list != null && list.size() > 0) {
                            batchList = list;
                            List<String> sls = new ArrayList<>();
                            int pos = 0;
                            int q = 0;
                            for (BatchPojo pl : list) {
                                sls.add(pl.getBatch_no() + "-" + pl.getQuantity() + unit);
                                if (null != spn.getTag() && spn.getTag().toString().equals(pl.getId())) {
                                    pos = q;
                                }
                                q++;
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spn_category_row, R.id.txt, sls);
                            spn.setAdapter(adapter);
                            if (pos > 0) {
                                spn.setSelection(pos);
                            }
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<BatchPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Posts the transfer. Success is judged by status 200 in the response body, not by the HTTP
     * code alone. A non-200 body with a message shows a dialog whose OK restarts the screen; a
     * non-200 body without a message does nothing.
     */
    public void transferStock(SendTransferStockPojo sendTransferStockPojo) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SendSuccessPojo> call = APIServiceHeader.createService(context, CuisineDishAPI.class).transfer_item(sendTransferStockPojo);
            call.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SendSuccessPojo sp = response.body();
                        if (sp != null) {
                            if (sp.getStatus() == 200) {
                                TSItemAdapter.tsidlist.clear();
                                TSItemAdapter.tslist.clear();
                                Toast.makeText(context, getString(R.string.transfer_success_msg), Toast.LENGTH_SHORT).show();

                                // The advanced JSON receipt is used only when advanced bill
                                // printing is on and deviceType is below 5; otherwise the
                                // plain-text receipt is built.
                                if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType < 5) {
                                    createOtherReceiptDataAdv();
                                } else {
                                    createOtherReceiptData();
                                }
                                // The relaunch waits 2000 ms after the print activity is started.
                                // The no-arg Handler binds to the main looper here, since Retrofit
                                // delivers callbacks on the Android main thread. Finishing and
                                // restarting the same class gives a fresh screen, and onCreate
                                // clears the static lists again.
                                new Handler().postDelayed(() -> {
                                    Intent intent = new Intent(context, TransferStockActivity.class);
                                    restarting = true;
                                    finish();
                                    startActivity(intent);
                                }, 2000);
                            } else if (sp.getMessage() != null && sp.getMessage().trim().length() > 0) {
                                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                        .setTitle("")
                                        .setMessage(sp.getMessage())
                                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                            Intent intent = new Intent(context, TransferStockActivity.class);
                                            restarting = true;
                                            finish();
                                            startActivity(intent);
                                        })
                                        .create().show();
                            }
                        }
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

    /**
     * Hides the soft keyboard only when some view has focus, because the window token is taken
     * from that view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home finishes the screen and still passes the item to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        // The shared loading dialog is closed on destroy unless the screen is relaunching itself.
        if (!restarting && M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cleared again here so the static selections do not carry over to the next screen that
        // uses TSItemAdapter.
        TSItemAdapter.tsidlist.clear();
        TSItemAdapter.tslist.clear();
        super.onDestroy();
    }





    /**
     * Builds a JSON receipt with from_outlet, to_outlet and stock_items, each item holding
     * itemName, qty and unitName from tItemList. The JSON is stored in GlobalsNew with receipt
     * type "12" and also sent as the intent text to PrintActivityNew. A JSONException is printed
     * and the method still returns true.
     */
    public boolean createOtherReceiptDataAdv() {
        try {
            JSONObject objbill = new JSONObject();
            objbill.put("from_outlet", M.getRestName(context));
            objbill.put("to_outlet", restNm);

            JSONArray jsonArray = new JSONArray();
            for (ItemPojo p : tItemList) {

                JSONObject jOrder = new JSONObject();
                jOrder.put("itemName", p.getItem_name());
                jOrder.put("qty", p.getTransfer_stock());
                jOrder.put("unitName", p.getUnit_name());
                jsonArray.put(jOrder);
            }
            objbill.put("stock_items", jsonArray);

            GlobalsNew.setReceipttype("12");
            GlobalsNew.setJsonObject(objbill);

            Intent intent = new Intent(context, PrintActivityNew.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, objbill + "");
            intent.putExtra("internal", "1");
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Builds a plain-text receipt: title, timestamp, both outlet names, then one line per item in
     * tItemList between dividers and the default footer. An item line reads quantity, unit, " X ",
     * name; for example "5", "kg" and "Rice" give "5kg X Rice", and without a unit "5 X Rice".
     * deviceType below 5 or equal to 11 sends the text to PrintActivity, 5 prints through AidlUtil
     * and cuts the paper, and any other type prints nothing.
     */
    public boolean createOtherReceiptData() {
        // The timestamp is taken at print time in the device's default time zone.
        String dtstr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder sb = new StringBuilder();
        try {
            // The paper size is reapplied so the receipt follows the stored bill width at print
            // time, not the width read in onCreate.
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            sb.append(pf.padLine2("Transfer Stock", "") + "\n");
            sb.append(pf.padLine2(dtstr, "") + "\n");
            sb.append(pf.padLine2("From Outlet", M.getRestName(context)) + "\n");
            sb.append(pf.padLine2("To outlet", restNm) + "\n");
            sb.append(pf.divider() + "\n");

            for (ItemPojo p : tItemList) {
                if (p.getUnit_name() != null && !p.getUnit_name().isEmpty()) {
                    sb.append(pf.padLine2(p.getTransfer_stock() + p.getUnit_name() + " X " + p.getItem_name(), "") + "\n");
                } else {
                    sb.append(pf.padLine2(p.getTransfer_stock() + " X " + p.getItem_name(), "") + "\n");
                }
            }

            sb.append(pf.divider() + "\n");
            sb.append(pf.defFooterTxt());

            // The log shows the receipt before any printer control text is appended.
            Log.d(TAG, "other data");
            Log.d(TAG, sb + "");

            if (Globals.deviceType < 5 || Globals.deviceType == 11) {
                // The fixed control string is appended only for PrintActivity, after the text has
                // been logged.
                sb.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");

                Intent intent = new Intent(context, PrintActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            }
            else if(Globals.deviceType == 5){
                // Blank lines feed the paper past the cutter before the cut.
                sb.append("\n\n\n");
                AidlUtil.getInstance().printText(sb.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
            }
        } catch (Exception ex) {
            // Any failure is printed and the method still returns true, so callers cannot tell
            // that printing failed.
            ex.printStackTrace();
        }
        return true;
    }
}
