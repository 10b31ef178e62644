/*
 * Shows kitchen display orders from the local multi-kitchen database in a staggered grid, split
 * into tabs that are chosen by a string tag stored on the RecyclerView ("0", "1", "2" or "01"). A
 * saved preference picks one of two button rows: the status view (new, in process, served) or the
 * serve view (pending, history). Each tab switch, search edit, category change, EventBus message
 * and timed refresh ends in bindData. bindData reloads the lists, filters them by token search and
 * cuisine, and rebuilds the adapter. Item and order status messages update the kitchen tables;
 * when the change belongs to a main order, they also update offline order details and post a
 * "kdsstatus" message carrying the change as JSON.
 */
package com.brileno.royalpos.localnetwork.multikitchen;

import android.content.Context;
import android.media.Ringtone;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBMultiKitchenOrder;
import com.brileno.royalpos.database.DBMultiKitchenOrderDetail;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.KitchencategoryActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KDSPlaceOrder extends AppCompatActivity implements View.OnClickListener {

    Context context;
    String TAG = "KDSPlaceOrder";
    TextView tvcuisine, tvcuisinenm;
    EditText etsearch;
    RecyclerView rv;
    /**
     * orderList and processsOrderList are filled only in the status view, and list only in the
     * serve view; each keeps its last value while the other view is active. historyOrderList is
     * reloaded in both views.
     */
    JSONArray orderList, processsOrderList, historyOrderList, list;
    KitchenOrderAdapter adapter;
    Button btnnew, btnserved, btnprocess, btnpending, btnhistory;
    String catnm = "";
    LinearLayout lljoin, lldata,llhelp,  llserve,llstatus,llserver;
    Ringtone ringtone;
    /**
     * Cuisine ids chosen for this kitchen, split from the saved comma list. When it is empty,
     * bindData skips the category filter and every category is shown.
     */
    List<String> catids = new ArrayList<>();
    /**
     * Refresh interval of the background thread in milliseconds: 60000 ms, so the grid reloads
     * once a minute even when no event arrives.
     */
    long refreshtime = 60000;
    // Periodically reloads the order list until interrupted
    Thread thread = new Thread() {

        // Sleeps first, so the first timed reload comes one full interval after start. bindData
        // touches views, so it is posted to the UI thread. Interrupting the thread during the
        // sleep throws InterruptedException, which leaves the loop and ends the thread.
        @Override
        public void run() {
            try {
                while (!thread.isInterrupted()) {
                    Thread.sleep(refreshtime);
                    runOnUiThread(() -> {
                        bindData();
                    });
                }
            } catch (InterruptedException e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_kitchen);
        // The guard avoids registering the same instance twice; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading= findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.kds));
        llserver=findViewById(R.id.llserver);
        lljoin = findViewById(R.id.lljoin);
        lljoin.setVisibility(View.GONE);
        lldata = findViewById(R.id.lldata);
        llstatus = findViewById(R.id.llstatus);
        llserve = findViewById(R.id.llserve);
        tvcuisine = findViewById(R.id.tvcuisine);
        tvcuisine.setText(context.getString(R.string.all_category));
        tvcuisinenm = findViewById(R.id.tvcuisinenm);
        tvcuisinenm.setVisibility(View.GONE);
        rv = findViewById(R.id.rv);
        // Tag "0" selects the new-orders tab. bindData and performclick read this tag to pick the
        // list to show and the button to highlight.
        rv.setTag("0");
        // Two columns in portrait and three in landscape; bindData repeats this choice each time
        // it shows data.
        if (AppConst.isPortrait(this)) {
            rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            rv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        }
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        etsearch = findViewById(R.id.etsearch);
        llhelp = findViewById(R.id.llhelp);
        llhelp.setVisibility(View.GONE);
        btnnew = findViewById(R.id.btnnew);
        btnnew.setTypeface(AppConst.font_medium(context));
        btnprocess = findViewById(R.id.btnprocess);
        btnprocess.setTypeface(AppConst.font_medium(context));
        btnserved = findViewById(R.id.btnserved);
        btnserved.setTypeface(AppConst.font_medium(context));
        btnpending = findViewById(R.id.btnpending);
        btnpending.setTypeface(AppConst.font_medium(context));
        btnhistory = findViewById(R.id.btnhistory);
        btnhistory.setTypeface(AppConst.font_medium(context));
        tvcuisine.setOnClickListener(this);
        btnprocess.setOnClickListener(this);
        btnnew.setOnClickListener(this);
        btnserved.setOnClickListener(this);
        btnpending.setOnClickListener(this);
        btnhistory.setOnClickListener(this);
        // Loads the saved cuisine filter before the first tab is chosen. It also binds once if any
        // cuisines exist.
        setCategory();
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit to the search box rebuilds the grid, filtering orders by token
                // number.
                bindData();
            }
        });
        // The saved view mode decides which button row is visible. The status view calls
        // performclick directly and keeps tab "0". The serve view clicks the pending button
        // instead, so onClick first copies that button's tag into rv.
        String view= M.retriveVal(M.key_multikitchen_view,context);
        if(view.equals(KitchenHelper.mk_status_view)){
            llstatus.setVisibility(View.VISIBLE);
            llserve.setVisibility(View.GONE);
            performclick();
        }else{
            llstatus.setVisibility(View.GONE);
            llserve.setVisibility(View.VISIBLE);
            btnpending.performClick();
        }
    }

    // Handles item/order status messages posted on the EventBus
    public void onEventMainThread(String alive) {
        // Messages are strings with a prefix. "acceptItem" plus a detail id sets that item to
        // status "1"; "serverItem" plus an id calls serverItem and reports status "2". For
        // example, "acceptItem15" yields id "15". A JSONException ends the handler silently, and
        // any database update already made stays in place.
        try {
            if (alive.startsWith("serverItem") || alive.startsWith("acceptItem")) {
                DBMultiKitchenOrderDetail db = new DBMultiKitchenOrderDetail(context);
                String type = "2";
                String id = "";
                if(alive.startsWith("acceptItem")){
                    type ="1";
                    id = alive.replaceFirst("acceptItem", "");
                    db.updateItemStatus(id,"1");
                }else {
                    id = alive.replaceFirst("serverItem", "");
                    db.serverItem(id);
                }
                bindData();
                // Posted after the local update and rebind, so other listeners can refresh from
                // the changed tables.
                EventBus.getDefault().post("kdsrefresh");
                JSONObject jresp = db.getOrderDetailInfo(id);
                // Only details linked to a main order are echoed back. The offline order detail
                // gets the same status, and a "kdsstatus" message carries new_status, detail_id
                // and order_id as JSON text appended to the prefix.
                if (jresp.has("main_order_id")) {
                    DBOfflineOrderDetail dbo = new DBOfflineOrderDetail(context);
                    dbo.updateItemStatus(type, jresp.getString("detail_id"));
                    JSONObject joreq = new JSONObject();
                    joreq.put("new_status", type);
                    joreq.put("detail_id", jresp.getString("detail_id"));
                    joreq.put("order_id", jresp.getString("main_order_id"));
                    EventBus.getDefault().post("kdsstatus" + joreq);
                }
            } else if (alive.startsWith("serverOrder") || alive.startsWith("acceptOrder")) {
                // Order messages carry a JSON object after the prefix, holding order_id and
                // orderdetailids. If a "status" field is present, that status is set on the listed
                // details; without it the details are served and type stays "2".
                JSONObject jobj=null;
                if(alive.startsWith("serverOrder")) {
                    jobj = new JSONObject(alive.replaceFirst("serverOrder", ""));
                }else{
                    jobj = new JSONObject(alive.replaceFirst("acceptOrder", ""));
                }
                String order_id = jobj.getString("order_id");
                String orderdetailids = jobj.getString("orderdetailids");
                DBMultiKitchenOrder db = new DBMultiKitchenOrder(context);
                String type = "2";
                if (jobj.has("status")) {
                    type = jobj.getString("status");
                    db.updateOrderItemStatus(orderdetailids, order_id,jobj.getString("status"));
                } else {
                    db.serverItemList(orderdetailids, order_id);
                }
                bindData();
                EventBus.getDefault().post("kdsrefresh");
                // For an order linked to a main order, offline details are updated only when
                // orderitemdetailids is present. The kdsstatus message is posted either way;
                // without orderitemdetailids its detail_ids is the empty string.
                if (jobj.has("main_order_id")) {
                    String orderitemdetailids = "";
                    if(jobj.has("orderitemdetailids")){
                        orderitemdetailids = jobj.getString("orderitemdetailids");
                        DBOfflineOrderDetail dbo = new DBOfflineOrderDetail(context);
                        dbo.updateOrderItemStatus(type, orderitemdetailids);
                    }
                    JSONObject joreq = new JSONObject();
                    joreq.put("new_status", type);
                    joreq.put("detail_ids", orderitemdetailids);
                    joreq.put("order_id", jobj.getString("main_order_id"));
                    EventBus.getDefault().post("kdsstatus" + joreq);
                }
            }else if(alive.equals("refreshKDS")){
                bindData();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Resets the visible row's buttons to white, highlights the one that matches rv's tag, then
     * binds and starts the refresh thread. Tag "2" means served in the status view but history in
     * the serve view. That is why the first branch also checks the view mode; in the serve view,
     * tag "2" falls through to the history branch.
     */
    public void performclick() {
        if(M.retriveVal(M.key_multikitchen_view,context).equals(KitchenHelper.mk_status_view)) {
            btnnew.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnnew.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            btnserved.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnserved.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            btnprocess.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnprocess.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        }else{
            btnhistory.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnhistory.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            btnpending.setBackgroundColor(context.getResources().getColor(R.color.white));
            btnpending.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        }
        if (M.retriveVal(M.key_multikitchen_view,context).equals(KitchenHelper.mk_status_view) && rv.getTag().toString().equals("2")) {
            btnserved.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnserved.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if (rv.getTag().toString().equals("0")) {
            btnnew.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnnew.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        }  else if ( rv.getTag().toString().equals("1")) {
            btnprocess.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnprocess.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if( rv.getTag().toString().equals("01")) {
            btnpending.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnpending.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        }else if( rv.getTag().toString().equals("2")) {
            btnhistory.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnhistory.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        }
        bindData();
        // Starting a Thread that is already running throws IllegalThreadStateException, so start
        // is skipped while the thread is alive.
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Rebuilds the cuisine filter from the saved value, a JSON object with rest_id, rest_uniq_id
     * and cat_id. The value is used only when both ids match the current restaurant; otherwise it
     * is cleared. With cat_id "3,7", catids becomes ["3","7"], selcategory gets the same ids, and
     * the label shows the category text followed by "(2)", with the names shown below.
     */
    private void setCategory() {
        // Clears the static selcategory list before it is refilled below, so a missing or rejected
        // saved value leaves it empty.
        KitchencategoryActivity.selcategory = new ArrayList<>();
        catids = new ArrayList<>();
        catids.clear();
        tvcuisine.setText(context.getString(R.string.all_category));
        tvcuisinenm.setVisibility(View.GONE);
        DBCusines dbCusines = new DBCusines(context);
        if (dbCusines.getCuisineCount() > 0) {
            String multi_cat = M.retriveVal(M.key_multi_kitchen_cat, context);
            if (multi_cat != null && !multi_cat.isEmpty()) {
                try {
                    JSONObject resp = new JSONObject(multi_cat);
                    String rest_id = resp.getString("rest_id");
                    String rest_uniq_id = resp.getString("rest_uniq_id");
                    if (rest_id.equals(M.getRestID(context)) && rest_uniq_id.equals(M.getRestUniqueID(context))) {
                        String cat_id = resp.getString("cat_id");
                        if (cat_id != null && !cat_id.isEmpty()) {
                            catids = new ArrayList<>(Arrays.asList(cat_id.split(",")));
                            KitchencategoryActivity.selcategory.addAll(catids);
                            catnm = dbCusines.getCategorynmList(cat_id);
                            tvcuisine.setText(context.getString(R.string.txt_category) + "(" + catids.size() + ")");
                            tvcuisinenm.setText(catnm);
                            tvcuisinenm.setVisibility(View.VISIBLE);
                        }
                    } else {
                        M.saveVal(M.key_multi_kitchen_cat, "", context);
                    }
                } catch (JSONException e) {
                }
            }
            // Binding here happens only when at least one cuisine exists.
            bindData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tvcuisine) {
            // setCategory reruns on dismiss only when the dialog reports a change through
            // isUpdate.
            final CategoryDialog multiCategoryDialog = new CategoryDialog(context);
            multiCategoryDialog.setOnDismissListener(dialog -> {
                if (multiCategoryDialog.isUpdate) {
                    setCategory();
                }
            });
            multiCategoryDialog.show();
        } else if (view == btnnew || view == btnserved || view == btnprocess ||  view == btnhistory|| view == btnpending) {
            // Clicking the tab that is already active does nothing. Otherwise the button's tag
            // becomes the tab tag, and the grid stays hidden until bindData finds rows to show.
            if (!rv.getTag().toString().equals(view.getTag().toString())) {
                rv.setTag(view.getTag().toString());
                rv.setVisibility(View.GONE);
                performclick();
            }
        }
    }

    @Override
    protected void onPause() {
        stopRingTone();
        super.onPause();
    }

    /**
     * Loads the lists for the current view mode plus history, picks the one that matches the tab
     * tag, and filters it. The chosen list is copied by reparsing its JSON text, so trimming items
     * below never alters the loaded arrays. An empty or missing list hides the grid.
     */
    private void bindData() {
        String view=M.retriveVal(M.key_multikitchen_view,context);
        DBMultiKitchenOrder dbMultiKitchenOrder = new DBMultiKitchenOrder(context);
        if(view.equals(KitchenHelper.mk_status_view)) {
            orderList = dbMultiKitchenOrder.getData();
            processsOrderList = dbMultiKitchenOrder.getInProcess();
        }else{
            list = dbMultiKitchenOrder.getPending();
        }
        historyOrderList = dbMultiKitchenOrder.getHistory();
        JSONArray result = new JSONArray();
        try {
            String tabtag=rv.getTag().toString();
            if (tabtag.equals("0") && orderList != null && orderList.length() > 0) {
                result = new JSONArray(orderList.toString());
            }  else if (tabtag.equals("1") && processsOrderList != null && processsOrderList.length() > 0) {
                result = new JSONArray(processsOrderList.toString());
            }  else if (tabtag.equals("2") && historyOrderList != null && historyOrderList.length() > 0) {
                result = new JSONArray(historyOrderList.toString());
            } else if(tabtag.equals("01") && list != null &&  list.length() > 0){
                result = new JSONArray(list.toString());
            }
            if (result.length() > 0) {
                if (AppConst.isPortrait(this)) {
                    rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                } else {
                    rv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                }
                rv.setHasFixedSize(true);
                JSONArray finalres = new JSONArray();
                // With no search text and no category filter, the copy is shown as is. Otherwise
                // each order's token_number must contain the search text; for example, search "12"
                // matches token "112".
                if (etsearch.getText().toString().isEmpty() && catids.isEmpty()) {
                    adapter = new KitchenOrderAdapter(context, result,"kitchen");
                } else {
                    for (int i = 0; i < result.length(); i++) {
                        String search = etsearch.getText().toString();
                        JSONObject obj = result.getJSONObject(i);
                        String search_by = obj.getString("token_number");
                        if (search.isEmpty() || search_by.contains(search)) {
                            JSONArray cuisines = obj.getJSONArray("items");
                            // Items are kept only when their cuisine_id is in catids. The
                            // empty-items check below runs even when only search is set, so any
                            // order with no items is dropped in both cases.
                            if (!catids.isEmpty()) {
                                JSONArray finalcuisine = new JSONArray();
                                for (int j = 0; j < cuisines.length(); j++) {
                                    String cuisine_id = cuisines.getJSONObject(j).getString("cuisine_id");
                                    if (catids.contains(cuisine_id)) {
                                        finalcuisine.put(cuisines.getJSONObject(j));
                                    }
                                }
                            obj.put("items", finalcuisine);
                            }
                            if (obj.getJSONArray("items").length()>0) {
                                finalres.put(obj);
                            }
                        }
                    }
                    adapter = new KitchenOrderAdapter(context, finalres,"kitchen");
                }
                // The adapter receives the tab tag before it is attached to the grid.
                adapter.updateTab(rv.getTag().toString());
                rv.setAdapter(adapter);
                rv.setVisibility(View.VISIBLE);
            } else {
                rv.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Stops the ringtone only when one exists and is playing; onPause and onDestroy both call
     * this.
     */
    private void stopRingTone() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_kds, menu);
        // Portrait shows item_clear_all and landscape shows item_clear; onOptionsItemSelected
        // handles both ids the same way.
        if (AppConst.isPortrait(this)) {
            menu.findItem(R.id.item_clear_all).setVisible(true);
            menu.findItem(R.id.item_clear).setVisible(false);
        } else {
            menu.findItem(R.id.item_clear_all).setVisible(false);
            menu.findItem(R.id.item_clear).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        stopRingTone();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Interrupting the thread breaks its sleep and ends its refresh loop once the activity is
        // destroyed.
        if (thread.isAlive()) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.item_clear || item.getItemId() == R.id.item_clear_all) {
            DBMultiKitchenOrder dbMultiKitchenOrder = new DBMultiKitchenOrder(context);
            dbMultiKitchenOrder.serverAll();
            bindData();
        }else  if (item.getItemId() == R.id.item_status_view) {
            if(!M.retriveVal(M.key_multikitchen_view,context).equals(KitchenHelper.mk_status_view)){
                M.saveVal(M.key_multikitchen_view,KitchenHelper.mk_status_view,context);
                llstatus.setVisibility(View.VISIBLE);
                llserve.setVisibility(View.GONE);
                btnnew.performClick();
            }

        }else  if (item.getItemId() == R.id.item_serve_view) {
            if(!M.retriveVal(M.key_multikitchen_view,context).equals(KitchenHelper.mk_serve_view)){
                M.saveVal(M.key_multikitchen_view,KitchenHelper.mk_serve_view,context);
                llstatus.setVisibility(View.GONE);
                llserve.setVisibility(View.VISIBLE);
                btnpending.performClick();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
