package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.adapter.WaiterAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.Waiter;

import java.util.ArrayList;

public class WaiterListActivity extends AppCompatActivity {
    String title = "", subtype = "";
    RecyclerView rvlist;
    /**
     * Callers fill this shared list before starting the screen. The adapter shows it directly, and
     * onDestroy empties it when the screen closes, so it must be filled again before each launch.
     */
    public static ArrayList<Waiter> list;
    WaiterAdapter adapter;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to the orientation it was opened in.
        if (AppConst.isPortrait(WaiterListActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_waiter_list);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = WaiterListActivity.this;
        DimenHelper dimenHelper = new DimenHelper();
        TextView textView = findViewById(R.id.tvheading);

        rvlist = findViewById(R.id.rvwaiter);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);

        // Only landscape replaces the layout's width with the one from dimenHelper.
        if (!AppConst.isPortrait(context)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    dimenHelper.getWidth(WaiterListActivity.this, context, "min"),
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rvlist.setLayoutParams(layoutParams);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            textView.setText(title = getIntent().getStringExtra("title"));
            // The extra is read under the key "subtype", the key MainActivity.setWaiterList puts.
            subtype = getIntent().getStringExtra("subtype");

            // With a null or empty list no adapter is attached and the screen stays blank.
            if (list != null && list.size() > 0) {
                adapter = new WaiterAdapter(list, context, null, subtype, this);
                rvlist.setAdapter(adapter);
            }

        } else {
            // Without extras there is no title or subtype to show, so the screen closes at once.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Makes the toolbar home arrow behave the same as the back key.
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
        // When the screen closes, this empties the shared list object itself, so anything else
        // holding a reference to it also sees an empty list afterwards. A recreation keeps it.
        if (list != null && isFinishing())
            list.clear();
        super.onDestroy();
    }
}
