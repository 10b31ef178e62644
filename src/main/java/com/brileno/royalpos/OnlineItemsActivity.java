/*
 * Drives a screen with three panels (items, platforms and variations) that tab buttons switch
 * between by storing their tag in action and calling updateUI. On creation it loads data as a
 * chain: getData, then getPlatforms, then getVarData, each starting the next once its request
 * finishes. Each step builds a fresh adapter only when its response is non-empty. Item stock,
 * platform, variation and category changes are sent back and, on success code 1, followed by a
 * reload. A flag checked through M.isCustomAllow picks WeraFoodAPI or DataAPI for the platform
 * list and the platform, item-stock and variation updates, while item selection is shared through
 * the static OnlineCategoryItemAdapter.ids.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brileno.royalpos.adapter.OnlineCategoryItemAdapter;
import com.brileno.royalpos.adapter.OnlineVarAdapter;
import com.brileno.royalpos.dialog.CuisineDialog;
import com.brileno.royalpos.dialog.DeliveryTimeDialog;
import com.brileno.royalpos.dialog.alertdialog.CustomAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OnlineItemsPojo;
import com.brileno.royalpos.model.PlatformPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;
import com.brileno.royalpos.webservices.WeraFoodAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves the three tab buttons, the menu button and both stock buttons, telling them
 * apart by reference rather than by view id.
 */
public class OnlineItemsActivity extends AppCompatActivity implements View.OnClickListener {
    ConnectionDetector connectionDetector;
    Context context;
    FloatingActionButton fabmenu;
    String TAG = "OnlineItemsActivity";
    Button btnitem, btnplatform, btnvariation, btnoutofstock, btnavaliable;
    RecyclerView rv, rvplatform, rvvar;
    OnlineVarAdapter onlineVarAdapter;
    OnlineCategoryItemAdapter adapter;
    /**
     * Tag of the selected tab, starting as "item". updateUI treats "item" and "platform" specially
     * and shows the variation panel for any other value, and onClick compares button tags against
     * it to skip redundant redraws.
     */
    String action = "item";
    LinearLayout llitem, llvar;
    private SearchView searchView, svvar;
    /**
     * Holds the last item list from getData, separate from the list handed to the item adapter,
     * and is what CuisineDialog receives. It is cleared on every successful load, even when the
     * response is empty.
     */
    List<OnlineItemsPojo> catItemList = new ArrayList<>();
    /**
     * Handed to each new OnlineCategoryItemAdapter, and toggling it re-runs that adapter's filter.
     */
    CheckBox cboutofstock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed once from AppConst.isPortrait, and the landscape case still follows
        // the sensor between the two landscape directions.
        if (AppConst.isPortrait(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_online_items);
        context = this;
        connectionDetector = new ConnectionDetector(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        btnitem = findViewById(R.id.btnitem);
        btnplatform = findViewById(R.id.btnplatform);
        btnvariation = findViewById(R.id.btnvariation);
        btnoutofstock = findViewById(R.id.btnoutofstock);
        btnoutofstock.setTypeface(AppConst.font_medium(context));
        btnavaliable = findViewById(R.id.btnavaliable);
        btnavaliable.setTypeface(AppConst.font_medium(context));
        fabmenu = findViewById(R.id.fabmenu);
        cboutofstock = findViewById(R.id.cboutofstock);
        btnvariation.setTypeface(AppConst.font_medium(context));
        btnitem.setTypeface(AppConst.font_medium(context));
        btnplatform.setTypeface(AppConst.font_medium(context));


        llitem = findViewById(R.id.llitem);
        llvar = findViewById(R.id.llvar);
        searchView = (SearchView) findViewById(R.id.sv);
        svvar = (SearchView) findViewById(R.id.svvar);

        rv = findViewById(R.id.rv);
        // Each list gets its own vertical LinearLayoutManager, and the menu dialog's dismiss
        // handler later relies on rv's manager being set here.
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);

        rvplatform = findViewById(R.id.rvplatform);
        rvplatform.setLayoutManager(new LinearLayoutManager(context));
        rvplatform.setHasFixedSize(true);

        rvvar = findViewById(R.id.rvvar);
        rvvar.setLayoutManager(new LinearLayoutManager(context));
        rvvar.setHasFixedSize(true);

        // updateUI runs first so only the default "item" panel shows while loading, and getData
        // starts the chain that also fills platforms and then variations.
        updateUI();
        getData();

        // Both search boxes return false so SearchView keeps its default handling. The null checks
        // cover typing before a load has produced an adapter, since adapters are only built from
        // non-empty responses.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });

        svvar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (onlineVarAdapter != null)
                    onlineVarAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (onlineVarAdapter != null)
                    onlineVarAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // Re-filters with whatever text the item search box already holds, so toggling the
        // checkbox takes effect without retyping the query.
        cboutofstock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (adapter != null)
                adapter.getFilter().filter(searchView.getQuery());
        });


        btnplatform.setOnClickListener(this);
        btnitem.setOnClickListener(this);
        btnvariation.setOnClickListener(this);
        fabmenu.setOnClickListener(this);
        btnavaliable.setOnClickListener(this);
        btnoutofstock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tab's tag string becomes the new action. Clicking the already-selected tab does
        // nothing, and these buttons must carry a tag or toString throws.
        if (v == btnplatform || v == btnvariation || v == btnitem) {
            if (!v.getTag().toString().equals(action)) {
                action = v.getTag().toString();
                updateUI();
            }
        } else if (v == fabmenu) {
            // The dialog gets catItemList, and when it closes rv scrolls to whatever dialog.selPos
            // holds at that moment.
            CuisineDialog dialog = new CuisineDialog(context, catItemList);
            dialog.setOnDismissListener(dialog1 -> rv.getLayoutManager().scrollToPosition(dialog.selPos));
            dialog.show();
        } else if (v == btnavaliable || v == btnoutofstock) {
            // The selection lives in the static OnlineCategoryItemAdapter.ids, so it is shared
            // across adapter instances; with nothing selected only a toast appears.
            if (!OnlineCategoryItemAdapter.ids.isEmpty()) {
                String msg = v == btnavaliable ? "Item stock avaliable" : "Item out of stock";
                // When M.isCustomAllow returns true for M.outofstockTime, a time is collected
                // first and the update runs only if the dialog reports isUpdated; otherwise a
                // yes/no dialog confirms and sends a null time. Both paths send the clicked
                // button's tag as the status and join the ids with commas, so a selection of 4, 9
                // and 12 goes out as "4,9,12".
                if (M.isCustomAllow(M.outofstockTime, context)) {
                    DeliveryTimeDialog dialog = new DeliveryTimeDialog(context, null);
                    dialog.setTitle(getString(R.string.item_in_stock_expected_time), "online_item");
                    dialog.setOnDismissListener(dialog1 -> {
                        if (dialog.isUpdated)
                            updatestatus(TextUtils.join(",", OnlineCategoryItemAdapter.ids), v.getTag().toString(), dialog.tm);
                    });
                    dialog.show();
                } else {
                    CustomAlertDialog dialog = new CustomAlertDialog(context, OnlineItemsActivity.this, msg);
                    dialog.setButton(null, context.getString(R.string.txt_no), context.getString(R.string.txt_yes));
                    // Handlers follow the order of the labels set above: the one paired with the
                    // no label only dismisses, and the one paired with yes dismisses and then
                    // sends.
                    dialog.setBtnClick(null, v1 -> dialog.dismiss(), v1 -> {
                        dialog.dismiss();
                        updatestatus(TextUtils.join(",", OnlineCategoryItemAdapter.ids), v.getTag().toString(), null);
                    });
                    dialog.show();
                }
            } else
                Toast.makeText(context, "Item not selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets all three tab buttons to white with light text and hides all three panels before
     * highlighting one button and showing its panel, so exactly one tab looks selected after each
     * call.
     */
    private void updateUI() {
        btnvariation.setBackgroundColor(context.getResources().getColor(R.color.white));
        btnvariation.setTextColor(context.getResources().getColor(R.color.primary_text_light));

        btnitem.setBackgroundColor(context.getResources().getColor(R.color.white));
        btnitem.setTextColor(context.getResources().getColor(R.color.primary_text_light));

        btnplatform.setBackgroundColor(context.getResources().getColor(R.color.white));
        btnplatform.setTextColor(context.getResources().getColor(R.color.primary_text_light));

        llitem.setVisibility(View.GONE);
        llvar.setVisibility(View.GONE);
        rvplatform.setVisibility(View.GONE);
        if (action.equals("item")) {
            btnitem.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnitem.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            llitem.setVisibility(View.VISIBLE);
        } else if (action.equals("platform")) {
            btnplatform.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnplatform.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            rvplatform.setVisibility(View.VISIBLE);
        } else {
            btnvariation.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnvariation.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            llvar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner adapter showing one switch per platform. Its private updatestatus(int, String, String)
     * hides the activity's updatestatus inside this class, so the calls in onBindViewHolder reach
     * the platform version.
     */
    public class PlatformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;
        String TAG = "PlatformAdapter";
        private final List<PlatformPojo> list;
        Context context;

        public PlatformAdapter(List<PlatformPojo> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_item_row, parent, false);
            return new PlatformAdapter.ViewHolderPosts(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final PlatformPojo pojo = list.get(position);
            final PlatformAdapter.ViewHolderPosts posts = (PlatformAdapter.ViewHolderPosts) holder;
            posts.tvname.setText(pojo.getKitchen());
            posts.sw.setId(position);
            // isTouched separates a user toggle from the programmatic setChecked below. The touch
            // listener marks the holder and returns false so the switch still handles the touch
            // itself.
            posts.sw.setOnTouchListener((v, event) -> {
                posts.isTouched = true;
                return false;
            });

            // The flag is reset before setChecked because a recycled holder's switch may still
            // carry the change listener from its previous binding, and with the flag false that
            // old listener ignores the change. Only the exact string "enable" counts as checked.
            posts.isTouched = false;
            posts.sw.setChecked(pojo.getStatus().equals("enable"));
            // The flag is cleared on the first real change so one touch sends one update; position
            // and pojo are captured from this binding.
            posts.sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (posts.isTouched) {
                    posts.isTouched = false;
                    if (!isChecked)
                        updatestatus(position, pojo.getKitchen(), "disable");
                    else
                        updatestatus(position, pojo.getKitchen(), "enable");
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            Boolean isTouched = false;
            TextView tvname;
            SwitchCompat sw;

            public ViewHolderPosts(View itemView) {
                super(itemView);
                tvname = itemView.findViewById(R.id.tvname);
                sw = itemView.findViewById(R.id.sw);
            }
        }

        /**
         * Sends one platform's new status. The row's entry in list takes the new status only after
         * the server returns success 1. Every other outcome calls notifyDataSetChanged, so rows
         * rebind from list and the switch returns to its stored state.
         */
        private void updatestatus(int position, String kitchen, String status) {
            if (new ConnectionDetector(context).isConnectingToInternet()) {
                M.showLoadingDialog(context);
                Call<SuccessPojo> call;
                // With the WeraFoodAPI flag the kitchen argument is not sent; the full enabled set
                // is rebuilt instead, using the tapped row's new status in place of its stored
                // one.
                if (M.isCustomAllow(M.key_weraFoodOrder, context)) {
                    // WeraFood takes the comma-separated ids of all enabled platforms
                    List<PlatformPojo> platforms = new ArrayList<>();
                    // addAll copies references, so this list holds the same PlatformPojo objects
                    // as list. The tapped platform's new status is therefore only read here, and
                    // the entry in list keeps its stored status until the call succeeds.
                    platforms.addAll(list);
                    List<Object> enabledIds = new ArrayList<>();
                    for (int i = 0; i < platforms.size(); i++) {
                        // For ids 1, 2, 3 with statuses enable, disable, enable: switching
                        // position 1 on sends "1,2,3", and switching position 0 off sends "3". If
                        // nothing stays enabled, an empty string is sent.
                        String platformStatus = i == position ? status : platforms.get(i).getStatus();
                        if (platformStatus.equals("enable")) {
                            enabledIds.add(platforms.get(i).getId());
                        }
                    }
                    String joinedIds = !enabledIds.isEmpty() ? TextUtils.join(",", enabledIds) : "";
                    call = APIServiceHeader.createService(context, WeraFoodAPI.class).wf_updatePlatformStatus(M.getRestID(context), joinedIds,
                            M.retriveVal(M.key_weraFoodMerchantId, context));
                } else {
                    // Without the flag the platform is identified by its kitchen name, sent
                    // together with the status string.
                    call = APIServiceHeader.createService(context, DataAPI.class).updatePlatformStatus(M.getRestID(context), kitchen, status);
                }
                call.enqueue(new Callback<SuccessPojo>() {
                    @Override
                    public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            SuccessPojo pojo = response.body();
                            if (pojo != null) {
                                if (pojo.getSuccess() == 1)
                                    list.get(position).setStatus(status);
                                else
                                    notifyDataSetChanged();
                            } else
                                notifyDataSetChanged();
                        } else
                            notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<SuccessPojo> call, Throwable t) {
                        M.hideLoadingDialog();
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Offline, no request is made, and the rebind undoes the switch the user just
                // moved.
                Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Sends an item stock change for a comma-joined id list. Success code 1 triggers getData,
     * which reloads items, platforms and variations; every other outcome only rebinds the current
     * item adapter.
     */
    public void updatestatus(String ids, String status, String time) {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // The WeraFoodAPI branch sends the merchant id and drops time. The DataAPI branch
            // sends time, which is null from the confirmation path, plus a fixed "yes".
            Call<SuccessPojo> call = M.isCustomAllow(M.key_weraFoodOrder, context) ?
                    APIServiceHeader.createService(context, WeraFoodAPI.class).wf_update_online_items_status(M.getRestID(context),
                            M.retriveVal(M.key_weraFoodMerchantId, context), ids, status) :
                    APIServiceHeader.createService(context, DataAPI.class).update_online_items_status(M.getRestID(context),
                            M.getRestUniqueID(context), ids, status, time, "yes");
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null) {
                            if (pojo.getSuccess() == 1)
                                getData();
                            else
                                adapter.notifyDataSetChanged();
                        } else
                            adapter.notifyDataSetChanged();
                    } else
                        adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    adapter.notifyDataSetChanged();
                    M.hideLoadingDialog();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern for variations, except that success reloads only variations through getVarData,
     * and the other outcomes rebind onlineVarAdapter.
     */
    public void updateVarstatus(String ids, String status, String time) {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SuccessPojo> call = M.isCustomAllow(M.key_weraFoodOrder, context) ? APIServiceHeader.createService(context, WeraFoodAPI.class).wf_updateVarStatus(M.getRestID(context),
                    M.retriveVal(M.key_weraFoodMerchantId, context), ids, status) :
                    APIServiceHeader.createService(context, DataAPI.class).updateVarStatus(M.getRestID(context),
                            M.getRestUniqueID(context), ids, status, time);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null) {
                            if (pojo.getSuccess() == 1)
                                getVarData();
                            else
                                onlineVarAdapter.notifyDataSetChanged();
                        } else
                            onlineVarAdapter.notifyDataSetChanged();
                    } else
                        onlineVarAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    onlineVarAdapter.notifyDataSetChanged();
                    M.hideLoadingDialog();
                }
            });
        } else {
            onlineVarAdapter.notifyDataSetChanged();
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Category status always goes through DataAPI whatever the flag says. Only success code 1 has
     * an effect, reloading through getData; failures and other codes just hide the loading dialog
     * and leave the lists as they were.
     */
    public void updateCatstatus(String ids, String status, String time) {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, DataAPI.class).updateCatStatus(M.getRestID(context),
                    ids, status, time).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null)
                            if (pojo.getSuccess() == 1)
                                getData();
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
     * First step of the load chain. It continues to getPlatforms once its call completes,
     * successful or not. When offline it stops with a toast, so platforms and variations are not
     * loaded either.
     */
    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, DataAPI.class).getItems(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<OnlineItemsPojo>>() {
                        @Override
                        public void onResponse(Call<List<OnlineItemsPojo>> call, Response<List<OnlineItemsPojo>> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                List<OnlineItemsPojo> list = response.body();
                                // catItemList is cleared for any successful response, but the
                                // adapter is replaced only for a non-empty list. An empty body
                                // therefore leaves the previous rows in rv while the dialog's list
                                // is empty.
                                catItemList.clear();
                                if (list != null)
                                    catItemList.addAll(list);
                                if (list != null && !list.isEmpty()) {
                                    // The adapter gets the response list itself, so it and
                                    // catItemList are separate list objects holding the same
                                    // items.
                                    adapter = new OnlineCategoryItemAdapter(list, context, cboutofstock);
                                    rv.setAdapter(adapter);
                                }
                            }
                            getPlatforms();
                        }

                        @Override
                        public void onFailure(Call<List<OnlineItemsPojo>> call, Throwable t) {
                            M.hideLoadingDialog();
                            getPlatforms();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last step of the chain, run without the loading dialog. On failure or an empty list the
     * existing variation adapter stays, and onlineVarAdapter remains null until a non-empty
     * response arrives.
     */
    private void getVarData() {
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context, DataAPI.class).onlineVariation(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<PreModel>>() {
                @Override
                public void onResponse(Call<List<PreModel>> call, Response<List<PreModel>> response) {
                    if (response.isSuccessful()) {
                        List<PreModel> list = response.body();
                        if (list != null && !list.isEmpty()) {
                            onlineVarAdapter = new OnlineVarAdapter(list, context);
                            rvvar.setAdapter(onlineVarAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<PreModel>> call, Throwable t) {
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the platform list endpoint by the same flag used for platform updates, and always
     * moves on to getVarData once the call completes.
     */
    private void getPlatforms() {
        if (connectionDetector.isConnectingToInternet()) {
            (M.isCustomAllow( M.key_weraFoodOrder,context)?
                    APIServiceHeader.createService(context, WeraFoodAPI.class).wf_getPlatforms(M.getRestID(context)):
                    APIServiceHeader.createService(context, DataAPI.class).getPlatforms(M.getRestID(context)))
                    .enqueue(new Callback<List<PlatformPojo>>() {
                @Override
                public void onResponse(Call<List<PlatformPojo>> call, Response<List<PlatformPojo>> response) {
                    if (response.isSuccessful()) {
                        List<PlatformPojo> list = response.body();
                        if (list != null && !list.isEmpty()) {
                            // This local name shadows the item adapter field, which stays
                            // untouched; the new PlatformAdapter is held only by rvplatform.
                            PlatformAdapter adapter = new PlatformAdapter(list, context);
                            rvplatform.setAdapter(adapter);
                        }
                    }
                    getVarData();
                }

                @Override
                public void onFailure(Call<List<PlatformPojo>> call, Throwable t) {
                    getVarData();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A request may still be pending when the activity is destroyed, and hiding the loading
        // dialog here keeps it from outliving the window it was shown on.
        if (M.pDialog != null && M.pDialog.isShowing()) M.hideLoadingDialog();
        super.onDestroy();
    }
}
