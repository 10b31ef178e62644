/*
 * Search screen for menu items. Text in the search field is sent to CuisineDishAPI once it has at
 * least three characters, and the results replace the contents of a single DishAdapter. Picking a
 * result arrives as a "modifySearchItem" EventBus event. Non-service items open an ItemDialog that
 * is given the shared static cuisine and unit lists, and its callback starts a ZXing barcode scan.
 * When that dialog closes after a successful save, the search screen closes too. EventBus
 * registration happens in onCreate and is removed in onDestroy.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.outletitems.DishAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.UnitListPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchItemActivity extends AppCompatActivity implements View.OnClickListener {
    TextInputEditText etsearch;
    ImageView ivback, ivclear;
    Context context;
    RecyclerView rv;
    ConnectionDetector connectionDetector;
    DishAdapter adapter;
    /**
     * These are static, so they outlive this activity and are shared across instances. This class
     * only reads them and hands them to each ItemDialog.
     */
    public static ArrayList<UnitListPojo> unitlist = new ArrayList<>();
    public static ArrayList<CuisineListPojo> clist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked according to AppConst.isPortrait: either fixed portrait, or
        // landscape that the sensor may turn either way round.
        if (AppConst.isPortrait(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.fragment_search_dish);
        MemoryCache memoryCache = new MemoryCache();
        memoryCache.clear();
        context = SearchItemActivity.this;
        connectionDetector = new ConnectionDetector(context);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ivback = findViewById(R.id.ivback);
        ivback.setVisibility(View.VISIBLE);
        ivback.setOnClickListener(this);
        etsearch = findViewById(R.id.search_input);
        etsearch.setTypeface(AppConst.font_regular(context));
        ivclear = findViewById(R.id.clear_btn_search_view);
        rv = findViewById(R.id.rvresults);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        // The adapter is created once with an empty list and then fed through updateList, so every
        // search result and every clear reuses it.
        adapter = new DishAdapter(new ArrayList<>(), context, -1);
        rv.setAdapter(adapter);
        etsearch.setFocusable(true);
        initializerSearchView(etsearch, ivclear);
        ivclear.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == ivback) {
            onBackPressed();
        } else if (view == ivclear) {
            // Clearing already-empty text is skipped. Setting "" also fires afterTextChanged,
            // which hides the clear button.
            if (!etsearch.getText().toString().isEmpty()) {
                etsearch.setText("");
                adapter.updateList(new ArrayList<>());
            }
        }
    }

    /**
     * EventBus delivers EventPojo here on the main thread. The position is read from the adapter's
     * current list, so it refers to the results shown at that moment.
     */
    public void onEventMainThread(EventPojo event) {
        if (event.getAction().equals("modifySearchItem")) {
            DishPojo d = adapter.getItem(Integer.parseInt(event.getPos()));
            // service items are not edited from here
            if (d.getItem_type() == null || !d.getItem_type().equals("service")) {
                // The callback passed to ItemDialog starts a scan hosted by this activity.
                // Portrait devices use CaptureActivityPortrait as the capture screen, while
                // landscape ones use the library default, and any exception there is only printed.
                ItemDialog itemDialog = new ItemDialog(context, this, d, view -> {
                    if (AppConst.isPortrait(context)) {
                        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                        scanIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                        scanIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
                        scanIntegrator.initiateScan();
                    }else{
                        try {
                            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                            scanIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                            scanIntegrator.initiateScan();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                itemDialog.setData(clist, unitlist);
                // After a successful edit, the whole search screen closes rather than refreshing
                // its results.
                itemDialog.setOnDismissListener(dialogInterface -> {
                    if (itemDialog != null && itemDialog.isUpdate)
                        onBackPressed();
                });
                itemDialog.show();
            }
        }
    }


    /**
     * Hooks up the field so that losing focus hides the keyboard, and each text change drives both
     * the clear button and the search.
     */
    public void initializerSearchView(TextInputEditText etSearch, final ImageView clearSearchBtn) {
        etSearch.setOnFocusChangeListener((view, hasfocus) -> {
            if (!hasfocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // beforeTextChanged hides the clear button and onTextChanged shows it again, so
                // after any edit the button ends up visible unless afterTextChanged hides it for
                // empty text.
                clearSearchBtn.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearSearchBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: "" clears the results and hides the button, "ab" only clears the
                // results, and "abc" sends a search. From the third character on, each keystroke
                // sends its own request.
                if (editable.length() == 0) {
                    clearSearchBtn.setVisibility(View.GONE);
                    adapter.updateList(new ArrayList<>());
                } else if (editable.length() > 2) {
                    filter(editable.toString());
                } else
                    adapter.updateList(new ArrayList<>());
            }

        });
    }

    private void filter(String text) {
        // While offline, each qualifying keystroke shows a toast and the current results stay as
        // they are.
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            cuisineDishAPI.searchItem(M.getRestID(context), M.getRestUniqueID(context), text).enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                    // Drops replies for outdated text. Typing "abc" and then "abcd" fires two
                    // requests, and if the "abc" reply arrives after the field already reads
                    // "abcd", that reply is ignored.
                    if (response.isSuccessful() && etsearch.getText() != null
                            && text.equals(etsearch.getText().toString())) {
                        List<DishPojo> list = response.body();
                        // An empty result clears the list so that earlier matches don't linger.
                        if (!list.isEmpty())
                            adapter.updateList(list);
                        else
                            adapter.updateList(new ArrayList<>());
                    }
                }

                @Override
                public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            Toast.makeText(context, getString(R.string.no_internet_error), Toast.LENGTH_SHORT).show();
    }
}
