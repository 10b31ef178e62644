package com.brileno.royalpos.inventory;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;

/**
 * One-pane host of PODetailFragment: POAdapter opens it on a phone, where POListActivity has no
 * po_detail_container. The extras "orderid" and "action" go to the fragment as its arguments.
 */
public class PODetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_po_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.stock_accept));
        if ("history".equals(getIntent().getStringExtra("action")))
            tvheading.setText(getString(R.string.stock_request_history));

        // After a rotation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("orderid", getIntent().getStringExtra("orderid"));
            arguments.putString("action", getIntent().getStringExtra("action"));
            PODetailFragment fragment = new PODetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.po_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
