/*
 * Lets staff build a list of stock items and either record them as added stock or send them as a
 * stock request to a supplier, which is chosen when the intent action is "request_stock". The
 * category item list comes from the server in getItems, whose callbacks then always start
 * getSupplier, so the two calls run one after the other. Items reach the selection through the row
 * adapters or through searchItem (scanned barcodes), and both paths write the static parallel
 * lists StockItemAdapter.stlist and stidlist. They then post the "updateStock" string on EventBus,
 * which onEventMainThread handles by refreshing the lower list and the total. The Done button
 * confirms in a dialog, setSendData turns the selection into a SendStockPojo, and addStock posts
 * it to one of two endpoints depending on whether tvsupplier's tag holds a supplier id.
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
import android.view.inputmethod.InputMethodManager;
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
import com.brileno.royalpos.adapter.CatInventoryAdapter;
import com.brileno.royalpos.adapter.StockItemAdapter;
import com.brileno.royalpos.adapter.StockListAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CatInventoryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendStockPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.model.Stock_update;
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

/**
 * Adds stock items, optionally from a supplier, or sends a stock request to a supplier.
 **/
public class AddStockActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the activity itself in onCreate before initview runs, and used by every helper and
     * callback below.
     */
    Context context;
    Button btndone;
    LinearLayout llsupplier;
    TextView tvsupplier;
    LinearLayout lltotqty;
    TextView tvtotqty;
    /**
     * rv shows the server's category inventory through CatInventoryAdapter; rvstock shows the
     * chosen entries through StockListAdapter.
     */
    RecyclerView rv, rvstock;
    /**
     * Receives input typed by a keyboard-style scanner; a trailing newline marks the end of one
     * code.
     */
    EditText etscan;
    StockListAdapter stockListAdapter;
    ConnectionDetector connectionDetector;
    /**
     * Stays null until the first successful item response; the search listener checks for null
     * before filtering.
     */
    CatInventoryAdapter stockItemAdapter;
    /**
     * Taken from the launching intent; onClick, setSendData and addStock compare it with
     * "request_stock" to pick request mode, and the restart after a successful send passes it on
     * unchanged.
     */
    public String action;
    public String TAG = "AddStockActivity";
    private SearchView searchView;
    /**
     * Kept as a field so a supplier row click can dismiss it and onDestroy can close it if it is
     * still showing.
     */
    Dialog dialog_supplier;
    /**
     * Set only when getSupplier receives a non-empty list, so it is either null or non-empty. Null
     * makes a tap on the supplier row fetch the list again instead of opening the picker.
     */
    List<SupplierPojo> supplier_list;
    /**
     * Full category list from the last successful item response; searchItem scans it for barcode
     * matches.
     */
    List<CatInventoryPojo> resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stock);
        // A resource boolean picks the orientation, so only portrait on devices where it is true
        // and sensor landscape otherwise.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The guard stops a second registration, which EventBus would reject; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.item_manage_stock));
        tvheading.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        context = this;
        connectionDetector = new ConnectionDetector(AddStockActivity.this);
        // Sets the shared static AppConst.type to "add" before initview creates the adapters.
        AppConst.type = "add";
        action = getIntent().getAction();
        if (action != null) {
            // Only the heading changes here; the mode itself is checked again later from the
            // action field.
            if (action.equals("request_stock")) {//stock request
                tvheading.setText(context.getString(R.string.item_stock_request));
            }
        }
        // Runs after the EventBus registration, so "updateStock" events posted while the lists are
        // being built are already received.
        initview();
    }

    // refreshes the stock list and the total quantity when "updateStock" is posted
    public void onEventMainThread(String ch) {
        if (ch.equals("updateStock")) {
            stockListAdapter.notifyDataSetChanged();
            // Reads the static list, not the adapter, and adds each add_stock parsed as a double.
            // For example, entries "1" and "2.0" give 3.0, shown as "3.0" because of the string
            // concatenation.
            List<StockItemPojo> myList = StockItemAdapter.stlist;
            if (myList != null && myList.size() > 0) {
                double totqty = 0;
                for (StockItemPojo qty : myList) {
                    totqty = totqty + Double.parseDouble(qty.getAdd_stock());
                }
                tvtotqty.setText("" + totqty);
                // The total row is hidden when the sum is zero or when nothing is selected.
                if (totqty > 0) {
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
        // start with empty selected stock lists
        if (StockItemAdapter.stidlist != null) {
            StockItemAdapter.stidlist.clear();
        }
        if (StockItemAdapter.stlist != null) {
            StockItemAdapter.stlist.clear();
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
        tvsupplier = (TextView) findViewById(R.id.tvsupplier);
        // Tag "0" means no supplier chosen; otherwise the tag holds the chosen supplier id, which
        // onClick, setSendData and the supplier rows all read.
        tvsupplier.setTag("0");
        tvtotqty = (TextView) findViewById(R.id.tvtotqty);
        btndone.setOnClickListener(this);
        tvsupplier.setOnClickListener(this);
        llsupplier = (LinearLayout) findViewById(R.id.llsupplier);
        // Tag "1" marks a tap that arrived before the supplier list existed; getSupplier opens the
        // picker when it sees it and then resets the tag to "0".
        llsupplier.setTag("0");
        lltotqty = (LinearLayout) findViewById(R.id.lltotqty);
        // onClick uses this adapter's item count to require at least one entry, and setSendData
        // reads its items to build the request.
        stockListAdapter = new StockListAdapter(context);
        rvstock.setAdapter(stockListAdapter);
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextChange(String newText) {
                        // Filtering runs only once the item adapter exists and has rows; returning
                        // false leaves the SearchView's default handling in place.
                        if (stockItemAdapter != null && stockItemAdapter.getItemCount() > 0) {
                            stockItemAdapter.getFilter().filter(newText);
                        }
                        return false;
                    }

                    public boolean onQueryTextSubmit(String query) {
                        if (stockItemAdapter != null && stockItemAdapter.getItemCount() > 0) {
                            stockItemAdapter.getFilter().filter(query);
                        }
                        return false;
                    }
                });
        // Starts the network chain; getSupplier is called from this call's callbacks, not from
        // here.
        getItems();
        etscan = findViewById(R.id.etscan);
        // Focus goes to the scan field with the soft keyboard hidden, so a hardware scanner types
        // into it without the on-screen keyboard covering the lists.
        etscan.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etscan.getWindowToken(), 0);
        // With a physical QWERTY keyboard attached, focus is requested again for the same field.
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
                // Only text ending in a newline is treated as a finished code. For example,
                // "12345\n" calls searchItem("12345") and then clears the field. Text without a
                // newline is left to accumulate.
                if (s != null && s.length() > 0) {
                    if (s.charAt(s.length() - 1) == '\n') {
                        //Enter key
                        if (etscan.getText().toString() != null && etscan.getText().toString().trim().length() > 0) {
                            searchItem(etscan.getText().toString().trim());
                        }
                        // Clearing the field fires afterTextChanged again with empty text, which
                        // the length check above ignores.
                        etscan.setText("");
                    }
                }
            }
        });
    }

    private void searchItem(String barcode) {
        // Does nothing before the item list has loaded or for an empty code.
        if (resp != null && !resp.isEmpty() && !barcode.isEmpty()) {
            Boolean additemFlag = true;
            // Every item in every category whose barcode equals the code is handled, so one code
            // that appears under several categories adds a quantity for each match.
            for (CatInventoryPojo models : resp) {
                if (models.getInventory_item_data() != null && models.getInventory_item_data().size() > 0) {
                    for (StockItemPojo pojo : models.getInventory_item_data()) {
                        if (pojo.getBarcode_no() != null && pojo.getBarcode_no().equals(barcode)) {

                            additemFlag = false;
                            Date curDate = new Date();
                            // Today's date in yyyy-MM-dd is compared with each entry's stock_date,
                            // so only entries dated today are merged with a new scan.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String todaydate = df.format(curDate);
                            String unit_id = "", unit_name = "";
                            /* items sold by weight carry their purchased unit */
                            if (pojo.getSold_by().equals("weight")) {
                                unit_id = pojo.getPurchased_unit_id();
                                unit_name = pojo.getPurchased_unit_name();
                            }

                            Boolean flag = true;
                            // stidlist and stlist are parallel: the id at index i belongs to the
                            // entry at index i. Every add or change must keep them aligned,
                            // because the index from one list is used on the other.
                            if (StockItemAdapter.stidlist.contains(Integer.parseInt(pojo.getStock_item_id()))) {
                                int count = Collections.frequency(StockItemAdapter.stidlist, Integer.parseInt(pojo.getStock_item_id()));
                                // With exactly one entry for this id, it is merged only if it is
                                // dated today and the units agree. Otherwise flag stays true and a
                                // new entry is appended. For example, an entry at "1" becomes 1+1
                                // = 2.0, stored as "2.0".
                                if (count == 1) {
                                    int position = StockItemAdapter.stidlist.indexOf(Integer.parseInt(pojo.getStock_item_id()));
                                    StockItemPojo listPojo = StockItemAdapter.stlist.get(position);
                                    if (listPojo.getStock_date().equals(todaydate)) {
                                        if (pojo.getSold_by().equals("weight") && !unit_id.equals(listPojo.getUnit_id())) {
                                            flag = true;
                                        } else {
                                            float newqty = Float.parseFloat(listPojo.getAdd_stock()) + Float.parseFloat("1");
                                            listPojo.setAdd_stock(newqty + "");
                                            // The entered total price is reset to "0" on each
                                            // increment, so setSendData then sends zero prices for
                                            // this entry until a total is entered again.
                                            listPojo.setTotal_price("0");
                                            StockItemAdapter.stlist.set(position, listPojo);
                                            flag = false; // qty update so new item don't add
                                            EventBus.getDefault().post("updateStock");
                                        }
                                    } else {
                                        flag = true;
                                    }
                                } else {
                                    // With several entries for the same id, the loop does not stop
                                    // at the first hit: every entry dated today with a matching
                                    // unit (or any unit for non-weight items) is incremented by
                                    // one.
                                    for (int i = 0; i < StockItemAdapter.stidlist.size(); i++) {

                                        int id = StockItemAdapter.stidlist.get(i);
                                        StockItemPojo listPojo = StockItemAdapter.stlist.get(i);

                                        if (id == Integer.parseInt(pojo.getStock_item_id())) {
                                            if (listPojo.getStock_date().equals(todaydate)) {
                                                if (!pojo.getSold_by().equals("weight") || unit_id.equals(listPojo.getUnit_id())) {
                                                    float newqty = Float.parseFloat(listPojo.getAdd_stock()) + Float.parseFloat("1");
                                                    listPojo.setAdd_stock(newqty + "");
                                                    listPojo.setTotal_price("0");
                                                    StockItemAdapter.stlist.set(i, listPojo);
                                                    flag = false; // qty update so new item don't add
                                                    EventBus.getDefault().post("updateStock");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // flag is still true only when no entry was merged; a new entry with
                            // quantity "1" is then appended to the end of both lists, keeping them
                            // aligned.
                            if (flag == true) { // new item add so check enter qty
                                if (Float.parseFloat("1") == 0) {
                                    return;
                                }
                                StockItemPojo stock_item = new StockItemPojo();
                                stock_item.setStock_item_id(pojo.getStock_item_id());
                                stock_item.setStock_item_name(pojo.getStock_item_name());
                                stock_item.setAdd_stock("" + "1");
                                stock_item.setIn_stock(pojo.getIn_stock());
                                stock_item.setStock_date(todaydate);
                                stock_item.setBarcode_no(pojo.getBarcode_no());
                                stock_item.setUnit_id(pojo.getPurchased_unit_id());
                                stock_item.setSold_by(pojo.getSold_by());
                                stock_item.setPurchased_unit_name(pojo.getPurchased_unit_name());
                                stock_item.setPurchased_unit_id(pojo.getPurchased_unit_id());
                                stock_item.setUsed_unit_name(pojo.getUsed_unit_name());
                                stock_item.setUsed_unit_id(pojo.getUsed_unit_id());
                                stock_item.setComment("");
                                stock_item.setUnit_name(unit_name);
                                // This replaces the purchased unit id set a few lines above, so
                                // items not sold by weight end up with an empty unit id and unit
                                // name.
                                stock_item.setUnit_id(unit_id);
                                stock_item.setTotal_price("0");
                                StockItemAdapter.stlist.add(stock_item);
                                StockItemAdapter.stidlist.add(Integer.parseInt(stock_item.getStock_item_id()));
                                // onEventMainThread handles this event to refresh rvstock and
                                // recompute the total.
                                EventBus.getDefault().post("updateStock");
                            }
                        }
                    }
                }
            }
        }
    }

    private void getItems() {
        // When offline only a toast appears, and getSupplier is not started either, so the
        // supplier row keeps its layout default.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<CatInventoryPojo>> call = APIServiceHeader.createService(context, CuisineDishAPI.class).getCatInventoryItem(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<CatInventoryPojo>>() {
                @Override
                public void onResponse(Call<List<CatInventoryPojo>> call, Response<List<CatInventoryPojo>> response) {
                    if (response.isSuccessful()) {
                        // The list is stored for barcode search even before the adapter is set; a
                        // null body leaves resp null and rv without an adapter.
                        resp = response.body();
                        if (resp != null) {
                            stockItemAdapter = new CatInventoryAdapter(resp, context);
                            rv.setAdapter(stockItemAdapter);
                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                    M.hideLoadingDialog();
                    // Called on both success and HTTP error, and again in onFailure, so the
                    // supplier list is always requested once the item call ends.
                    getSupplier();
                }

                @Override
                public void onFailure(Call<List<CatInventoryPojo>> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                    getSupplier();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btndone) {
            // Done requires at least one selected entry; otherwise only a toast is shown.
            if (stockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {

                // Request mode needs a supplier. If none is chosen yet, performClick runs the
                // tvsupplier branch below, which opens the picker or fetches the list first.
                if (action != null && action.equals("request_stock")) {//===stock request
                    if (supplier_list == null || supplier_list.size() == 0) {
                        Toast.makeText(context, "Sorry, Supplier not found", Toast.LENGTH_SHORT).show();
                    } else {
                        if (tvsupplier.getTag().toString().equals("0")) {
                            //=======select supplier first
                            tvsupplier.performClick();
                        } else {
                            //==========popup message
                            btndone.setClickable(false);
                            final Dialog dialog;
                            dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_stock_supplier);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView tvmsg = (TextView) dialog.findViewById(R.id.tvmsg);
                            TextView btnyes = (TextView) dialog.findViewById(R.id.btnok);
                            btnyes.setText(context.getString(R.string.btn_continue));
                            TextView tvno = (TextView) dialog.findViewById(R.id.btncancel);
                            tvno.setText(context.getString(R.string.close));
                            final EditText etnote = (EditText) dialog.findViewById(R.id.etnote);
                            etnote.setTypeface(AppConst.font_regular(context));

                            tvmsg.setText(getString(R.string.req_stock_alert_msg));
                            etnote.setVisibility(View.VISIBLE);

                            btnyes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The note typed in the dialog is passed on; setSendData
                                    // attaches it only when a supplier is chosen.
                                    setSendData(etnote.getText().toString());
                                }
                            });

                            tvno.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    dialog.dismiss();
                                    //==close dialog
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
                    }
                } else {
                    // Add mode builds one of three dialogs. With no suppliers it asks to confirm a
                    // plain add. With suppliers but none chosen, "yes" opens the picker and "no"
                    // completes without a supplier. With a supplier chosen, the note field is
                    // shown and sent.
                    btndone.setClickable(false);
                    final Dialog dialog;
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_stock_supplier);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvmsg = (TextView) dialog.findViewById(R.id.tvmsg);
                    TextView btnyes = (TextView) dialog.findViewById(R.id.btnok);
                    TextView tvno = (TextView) dialog.findViewById(R.id.btncancel);
                    final EditText etnote = (EditText) dialog.findViewById(R.id.etnote);
                    etnote.setTypeface(AppConst.font_regular(context));
                    if (supplier_list == null || supplier_list.size() == 0) {
                        tvmsg.setText(getString(R.string.add_stock_alert_msg));
                        etnote.setVisibility(View.GONE);
                    } else {
                        if (tvsupplier.getTag().toString().equals("0")) {
                            etnote.setVisibility(View.GONE);
                            tvmsg.setText(getString(R.string.add_stock_select_supplier_alert_msg));
                            tvno.setText(getString(R.string.no_complete));
                        } else {
                            tvmsg.setText(getString(R.string.add_stock_alert_msg));
                            etnote.setVisibility(View.VISIBLE);
                        }
                    }
                    btnyes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (supplier_list == null || supplier_list.size() == 0) {
                                setSendData("");
                            } else {
                                if (tvsupplier.getTag().toString().equals("0")) {
                                    tvsupplier.performClick();
                                } else {
                                    setSendData(etnote.getText().toString());
                                }
                            }
                        }
                    });

                    tvno.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            dialog.dismiss();
                            // The button's text tells which dialog was built; only the
                            // "no_complete" case sends on "no", with an empty note and no
                            // supplier.
                            if (tvno.getText().toString().equals(getString(R.string.no_complete))) {
                                // no supplier selected: "no" completes without a supplier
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
            }
        } else if (v == tvsupplier) {
            // A loaded list opens the picker at once. Otherwise tag "1" asks getSupplier to open
            // it as soon as a non-empty list arrives.
            if (supplier_list != null) {
                openSupplierDialog();
            } else {
                llsupplier.setTag("1");
                getSupplier();
            }
        }
    }

    private void openSupplierDialog() {
        // A new dialog is built on each call and reuses the inactive-table layout with its title
        // replaced.
        dialog_supplier = new Dialog(context);
        dialog_supplier.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_supplier.setContentView(R.layout.dialog_inactive_table);
        dialog_supplier.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView lvtable = (ListView) dialog_supplier.findViewById(R.id.lvtable);
        TextView tvtitle = (TextView) dialog_supplier.findViewById(R.id.tvtitle);
        tvtitle.setText(getString(R.string.select_supplier));
        // Rows compare their supplier id with tvsupplier's tag to mark the current choice.
        CustomListAdapter adapter = new CustomListAdapter(context, supplier_list);
        lvtable.setAdapter(adapter);
        dialog_supplier.show();
    }

    /**
     * method sen DATA when button DONE clicked on layout
     **/
    private void setSendData(String note) {
        // Entries come from the adapter backing rvstock; an empty or null list ends in the toast
        // at the bottom.
        List<StockItemPojo> stlist = stockListAdapter.getItems();
        if (stlist != null && stlist.size() > 0) {
            SendStockPojo sp = new SendStockPojo();
            ArrayList<Stock_update> strlist = new ArrayList<>();
            for (StockItemPojo item : stlist) {
                Stock_update st = new Stock_update();
                st.setStock_item_id(item.getStock_item_id());
                // Purchase fields are filled only when action is set and differs from
                // "request_stock"; a null action falls through to the request branch below.
                if (action != null && !action.equals("request_stock")) {
                    st.setPurchase_date(AppConst.arabicToEng(item.getStock_date()));
                    if (item.getMfg_date() != null && !item.getMfg_date().isEmpty()) {
                        st.setMfg_date(AppConst.arabicToEng(item.getMfg_date()));
                    }
                    if (item.getExpiry_date() != null && !item.getExpiry_date().isEmpty()) {
                        st.setExp_date(AppConst.arabicToEng(item.getExpiry_date()));
                    }
                    if (item.getBatchno() != null && !item.getBatchno().isEmpty()) {
                        st.setBatch_no(item.getBatchno());
                    }
                    // An entry with a blank quantity gets stock "0" but is not added to strlist,
                    // so it is left out of what is sent.
                    if (item.getAdd_stock() != null && item.getAdd_stock().trim().length() > 0) {
                        st.setStock("" + item.getAdd_stock());
                        st.setStock_comment(item.getComment());
                        // The price per unit is the total divided by the quantity. For example,
                        // total "50" with add_stock "4" sends "12.5" per unit and "50" as the
                        // total. An empty or "0" total sends "0" for both.
                        if (item.getTotal_price().trim().length() > 0 && !item.getTotal_price().equals("0")) {
                            Double qty = Double.parseDouble(item.getAdd_stock());
                            Double totalprice = Double.parseDouble(item.getTotal_price());
                            Double newp = 0.0;
                            if (totalprice != 0)
                            {
                                newp = totalprice / qty;
                                st.setPurchase_price_total(item.getTotal_price());
                                st.setPurchase_price_per_each("" + newp);
                            } else {
                                st.setPurchase_price_per_each("0");
                                st.setPurchase_price_total("0");
                            }
                        } else {
                            st.setPurchase_price_per_each("0");
                            st.setPurchase_price_total("0");
                        }

                        strlist.add(st);
                    } else {
                        st.setStock("0");
                    }
                } else { // ==== for stock request
                    // Requests send only the quantity and comment with zero prices; entries with
                    // an empty quantity are skipped.
                    if (item.getAdd_stock() != null && !item.getAdd_stock().isEmpty()) {
                        st.setStock("" + item.getAdd_stock());
                        st.setPurchase_price_total("0");
                        st.setPurchase_price_per_each("0");
                        st.setStock_comment(item.getComment());
                        strlist.add(st);
                    }
                }
            }
            sp.setStock_update(strlist);
            sp.setRestaurant_id(M.getRestID(context));
            Boolean supplierstock = false;
            // Supplier fields are set only when the tag holds a non-empty id other than "0". The
            // same check makes supplierstock true, which picks the supplier endpoint in addStock.
            if (tvsupplier.getTag() != null && !tvsupplier.getTag().toString().equals("0") && tvsupplier.getTag().toString().trim().length() > 0) {
                supplierstock = true;
                Date curDate = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                // The order date is the device's current date in yyyy-MM-dd, not the entries' own
                // stock dates.
                sp.setPurchase_date(df.format(curDate));
                sp.setNotes(note);
                sp.setShipping_address(M.getRestAddress(context));
                sp.setSupplier_id(tvsupplier.getTag().toString());
                if (action != null && action.equals("request_stock")) {
                    // Request mode sends status "1"; adding stock from a supplier sends "3".
                    sp.setStatus("1");
                } else {
                    sp.setStatus("3");
                }
            }
            addStock(sp, supplierstock);
        } else {
            Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * service call for add stock item
     **/
    public void addStock(SendStockPojo sp, Boolean supplierstock) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI api = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SendSuccessPojo> call;
            // The supplier endpoint is used only when setSendData found a chosen supplier;
            // otherwise the plain add endpoint gets the same payload without supplier fields.
            if (supplierstock)
                call = api.add_stock_supplier(sp);
            else
                call = api.add_stock(sp);
            call.enqueue(new Callback<SendSuccessPojo>() {
                @Override
                public void onResponse(Call<SendSuccessPojo> call, Response<SendSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SendSuccessPojo result = response.body();
                        if (result != null) {
                            // Success requires a body whose status equals 200. Any other outcome
                            // keeps the selection lists, so the user can press Done again.
                            if (result.getStatus() != null && result.getStatus() == 200) {
                                StockItemAdapter.stidlist.clear();
                                StockItemAdapter.stlist.clear();
                                if (action != null && action.equals("request_stock")) {//===stock request
                                    Toast.makeText(context, R.string.request_sent, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.txt_add_success, Toast.LENGTH_SHORT).show();
                                }
                                M.hideLoadingDialog();
                                // The activity finishes and restarts itself with the same action,
                                // so onCreate runs again, clears the static selection and reloads
                                // items and suppliers.
                                Intent it = new Intent(context, AddStockActivity.class);
                                it.setAction(action);
                                finish();
                                startActivity(it);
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
                    Log.d("response:", "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * service call for Get Supplier List
     **/
    public void getSupplier() {
        // When offline only a toast appears; the supplier row keeps whatever visibility it had.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<SupplierPojo>> call = APIServiceHeader.createService(context, CuisineDishAPI.class).getSuppliers("");
            call.enqueue(new Callback<List<SupplierPojo>>() {
                @Override
                public void onResponse(Call<List<SupplierPojo>> call, Response<List<SupplierPojo>> response) {
                    if (response.isSuccessful()) {
                        List<SupplierPojo> result = response.body();
                        // A non-empty list is stored and the supplier row shown. An empty list
                        // hides the row and leaves supplier_list unchanged.
                        if (result != null && result.size() > 0) {
                            supplier_list = result;
                            llsupplier.setVisibility(View.VISIBLE);
                            if (llsupplier.getTag().toString().equals("1")) {
                                openSupplierDialog();
                            }
                        } else {
                            llsupplier.setVisibility(View.GONE);
                        }
                    } else {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    }
                    M.hideLoadingDialog();
                    // The pending-open tag is reset after any HTTP response, success or error, but
                    // not in onFailure.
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
        // IntentIntegrator returns a result only for its own request code; other results go to
        // super. Null contents come from a cancelled scan and are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                // Scanned codes go through the same searchItem path as codes typed into etscan.
                searchItem(result.getContents().toString().trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the guarded register in onCreate, so no events reach a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        // The supplier picker is dismissed before the activity goes away, since its window belongs
        // to this activity.
        if (dialog_supplier != null && dialog_supplier.isShowing()) {
            dialog_supplier.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Feeds the supplier picker's ListView. Each row shows one supplier name, and the row whose id
     * equals tvsupplier's tag is drawn blue with a check mark.
     */
    public class CustomListAdapter extends BaseAdapter {
        List<SupplierPojo> list;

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
            return i;
        }

        /**
         * The adapter's own context, set in the constructor; inside the adapter it shadows the
         * activity's field of the same name.
         */
        private Context context;

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled row views are reused, so every field below is set again for each position,
            // including the color and check visibility.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.lang_row, viewGroup, false);
            }

            final String currentItem = list.get(position).getSupplier_name();
            final String currentItemid = list.get(position).getSupplier_id();
            ImageView ivcheck = (ImageView) view.findViewById(R.id.ivcheck);
            TextView TVname = (TextView) view.findViewById(R.id.tvlang);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
            TVname.setText(currentItem);
            if (currentItemid.equals(tvsupplier.getTag().toString())) {
                TVname.setTextColor(context.getResources().getColor(R.color.blue1));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                TVname.setTextColor(context.getResources().getColor(R.color.primary_text));
                ivcheck.setVisibility(View.GONE);
            }
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the chosen supplier clears the choice (tag back to "0") and keeps
                    // the dialog open. Tapping another supplier selects it, updates the label and
                    // closes the dialog.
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

            return view;
        }
    }
}
