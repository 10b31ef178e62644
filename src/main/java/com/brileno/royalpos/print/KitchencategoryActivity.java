/*
 * Screen that lists categories and kitchen printers from DBPrinter and opens
 * KPCategoryMainActivity to set up a printer for chosen categories. getCategory rebuilds both
 * lists and the buttons' visibility from the database. It runs on create, when an "updateprinter"
 * string arrives over EventBus, and when the launched screen returns. The add button sends the
 * names in the static selcategory list as a comma-separated "category" extra, while the
 * all-categories button sends "-1". Both buttons null KPCategoryMainActivity.kpPojo before
 * launching and again on return.
 */
package com.brileno.royalpos.print;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.CatPrinterAdapter;
import com.brileno.royalpos.adapter.CategoryAdapter;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.ui.CustomActivityResultHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class KitchencategoryActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    RecyclerView rv, rvprinters;
    Button btnadd, btnallcat;
    TextView tvheading;
    String TAG = "KitchencategoryActivity";
    /**
     * Public and static, so it is shared by all instances and lives as long as the process. This
     * class only reads and clears it, and getCategory empties it on every refresh.
     */
    public static ArrayList<String> selcategory = new ArrayList<>();
    LinearLayout llkp;

    /**
     * Set up in a field initialiser, so the launcher exists before onCreate runs.
     */
    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_kitchencategory);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = KitchencategoryActivity.this;
        // The isRegistered check avoids EventBus's error when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(KitchencategoryActivity.this))
            EventBus.getDefault().register(KitchencategoryActivity.this);
        tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(R.string.txt_category_kitchen);
        tvheading.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        llkp = (LinearLayout) findViewById(R.id.llkp);

        rv = (RecyclerView) findViewById(R.id.rvcat);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);

        rvprinters = (RecyclerView) findViewById(R.id.rvprinters);
        rvprinters.setLayoutManager(new LinearLayoutManager(context));
        rvprinters.setHasFixedSize(true);
        rvprinters.setNestedScrollingEnabled(false);

        btnadd = (Button) findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_medium(context));

        btnallcat = (Button) findViewById(R.id.btnallcat);
        btnallcat.setTypeface(AppConst.font_medium(context));
        // Must run after every view lookup above, because it changes the visibility of rv, btnadd,
        // btnallcat and llkp.
        getCategory();

        btnadd.setOnClickListener(KitchencategoryActivity.this);
        btnallcat.setOnClickListener(this);
    }

    /**
     * EventBus delivers every posted String to this method on the main thread; only
     * "updateprinter" triggers a reload, and other strings are ignored.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updateprinter")) {
            getCategory();
        }
    }

    private void getCategory() {
        if (selcategory == null)
            selcategory = new ArrayList<>();

        // The selection is emptied before new adapters are built, so choices made on the old rows
        // do not carry over.
        selcategory.clear();

        DBPrinter dbPrinter = new DBPrinter(context);
        ArrayList<CuisineListPojo> cuisineslist = new ArrayList<>();
        cuisineslist.clear();
        cuisineslist = (ArrayList<CuisineListPojo>) dbPrinter.getcusines();
        // A null or empty list hides both the category list and the add button, since there is
        // nothing to select.
        if (cuisineslist != null && cuisineslist.size() > 0) {
            btnadd.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
            CategoryAdapter catadpter = new CategoryAdapter(cuisineslist, context);
            rv.setAdapter(catadpter);
        } else {
            rv.setVisibility(View.GONE);
            btnadd.setVisibility(View.GONE);
        }

        // The all-categories button shows only while DBPrinter.isAllCat returns false.
        if (dbPrinter.isAllCat()) {
            btnallcat.setVisibility(View.GONE);
        } else {
            btnallcat.setVisibility(View.VISIBLE);
        }

        ArrayList<KitchenPrinterPojo> printerlist = new ArrayList<>();
        printerlist.clear();
        printerlist = (ArrayList<KitchenPrinterPojo>) dbPrinter.getPrinters();
        // Without printers, the whole printer section llkp is hidden, not just its list.
        if (printerlist != null && !printerlist.isEmpty()) {
            llkp.setVisibility(View.VISIBLE);
            CatPrinterAdapter printadpter = new CatPrinterAdapter(printerlist, context);
            rvprinters.setAdapter(printadpter);
        } else {
            llkp.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == btnadd) {
            // Joining an empty list gives "", which the check below rejects; ["A","B"] becomes
            // "A,B".
            String cats = TextUtils.join(",", selcategory);
            if (cats != null && !cats.trim().isEmpty()) {
                // kpPojo is static on the other screen, so clearing it here and in the callback
                // keeps each visit from starting or ending with an old value.
                KPCategoryMainActivity.kpPojo = null;
                Intent f = new Intent(context, KPCategoryMainActivity.class);
                f.putExtra("category", cats);

                // The callback ignores the result; whenever it runs, it clears the selection and
                // reloads from the database.
                activityLauncher.launch(f, result -> {
                    selcategory.clear();
                    KPCategoryMainActivity.kpPojo = null;
                    getCategory();
                });

            } else {
                Toast.makeText(context, R.string.select_min_1_category, Toast.LENGTH_SHORT).show();
            }

        } else if (v == btnallcat) {
            KPCategoryMainActivity.kpPojo = null;
            Intent f = new Intent(context, KPCategoryMainActivity.class);
            // "-1" in place of a name list tells the next screen that all categories are meant.
            f.putExtra("category", "-1");

            activityLauncher.launch(f, result -> {
                selcategory.clear();
                KPCategoryMainActivity.kpPojo = null;
                getCategory();
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding this destroyed activity and delivering events
        // to it.
        if (EventBus.getDefault().isRegistered(KitchencategoryActivity.this))
            EventBus.getDefault().unregister(KitchencategoryActivity.this);
        super.onDestroy();
    }
}
